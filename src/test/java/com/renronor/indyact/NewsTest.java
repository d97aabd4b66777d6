package com.renronor.indyact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontialListView;
import com.renronor.indyact.activities.NewsDetailsActivity;
import com.renronor.indyact.activities.NewsListActivity;
import com.renronor.indyact.classes.News;
import com.renronor.indyact.testsupport.ServerCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Robolectric tests for the news list and news details pages. They cover the category bar and the
 * news each category lists, links in the body text, the image pager, favourites, the text size
 * button and the unreachable-server dialog. The list activity is kept in a field so the helpers
 * can reach its ListView after a test has replaced it.
 */
public class NewsTest extends ServerCase {

	NewsListActivity list;

	/**
	 * Looked up again on each call, because tests replace the list activity.
	 */
	ListView news() {
		return (ListView) list.findViewById(R.id.news_list);
	}

	/**
	 * Lists the ids of the rows in order, separated by spaces, for example "221 215 204".
	 */
	String ids() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < news().getCount(); i++)
			s.append(((News) news().getItemAtPosition(i)).getId()).append(' ');
		return s.toString().trim();
	}

	/**
	 * Opens a fresh list, taps a row and builds the details page from the started intent, running
	 * tasks after each load.
	 */
	NewsDetailsActivity details(int row) {
		list = Robolectric.setupActivity(NewsListActivity.class);
		runTasks();
		shadowOf(news()).performItemClick(row);
		Intent intent = shadowOf(list).getNextStartedActivity();
		NewsDetailsActivity d = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
		runTasks();
		return d;
	}

	static String text(NewsDetailsActivity d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void listOpensDetailsOfTheServersNews() {
		NewsDetailsActivity d = details(1);
		HorizontialListView bar = (HorizontialListView) list.findViewById(R.id.categoryList);
		// The category bar holds three buttons, and the second one is World.
		assertEquals(3, bar.getChildCount());
		assertEquals("World", ((Button) bar.getChildAt(1).findViewById(R.id.category_button)).getText().toString());
		assertEquals("221 215 204", ids());
		assertEquals("New bridge opens on River Road", text(d, R.id.news_title));
		assertEquals("2026-10-28", text(d, R.id.news_date));
		TextView body = (TextView) d.findViewById(R.id.news_details);
		assertTrue(body.getText().toString().startsWith("The new footbridge links both banks"));
		// The body text carries clickable spans, and the first one points to the map link.
		URLSpan[] links = ((Spanned) body.getText()).getSpans(0, body.length(), URLSpan.class);
		assertEquals("http://example.org/bridge-map", links[0].getURL());
		// This news item has two images, so the pager has two pages.
		assertEquals(2, d.pager.getAdapter().getCount());
		// The back button finishes the details page.
		d.findViewById(R.id.back).performClick();
		assertTrue(d.isFinishing());
	}

	/**
	 * World and Culture are tapped before anything has run. After the tasks run, the list shows
	 * Culture's news. Going back to World and then to the first category queues no new work, so
	 * each category's news is kept once loaded.
	 */
	@Test
	public void secondCategoryListsItsOwnNewsAndServiceDownShowsTheMessage() {
		list = Robolectric.setupActivity(NewsListActivity.class);
		runTasks();
		HorizontialListView bar = (HorizontialListView) list.findViewById(R.id.categoryList);
		// Culture chosen while World still loads: each keeps its own news
		bar.performItemClick(bar.getChildAt(1), 1, 1);
		bar.performItemClick(bar.getChildAt(2), 2, 2);
		runTasks();
		assertEquals("233 228 210", ids());
		bar.performItemClick(bar.getChildAt(1), 1, 1);
		assertFalse(background.hasQueuedTasks());
		assertEquals("230 226 219", ids());
		bar.performItemClick(bar.getChildAt(0), 0, 0);
		assertFalse(background.hasQueuedTasks());
		assertEquals("221 215 204", ids());

		server.stop();
		list = Robolectric.setupActivity(NewsListActivity.class);
		runTasks();
		assertEquals("Can't reach the server, please check your connection and try again.", message());
	}

	/**
	 * With the server stopped, tapping a category fails. After the server restarts, tapping it
	 * again loads its news, so a failed load is not kept.
	 */
	@Test
	public void categoryWhoseLoadFailedIsAskedForAgain() throws Exception {
		list = Robolectric.setupActivity(NewsListActivity.class);
		runTasks();
		HorizontialListView bar = (HorizontialListView) list.findViewById(R.id.categoryList);
		server.stop();
		bar.performItemClick(bar.getChildAt(2), 2, 2);
		runTasks();
		assertEquals("Can't reach the server, please check your connection and try again.", message());
		startServer();
		bar.performItemClick(bar.getChildAt(2), 2, 2);
		runTasks();
		assertEquals("233 228 210", ids());
	}

	/**
	 * The second save of the same news item is refused as already saved.
	 */
	@Test
	public void favouriteIsSavedOnce() {
		NewsDetailsActivity d = details(0);
		d.findViewById(R.id.add_favorites).performClick();
		assertEquals("News saved successfully.", message());
		d.findViewById(R.id.add_favorites).performClick();
		assertEquals("News had been previously saved.", message());
	}

	/**
	 * News with no images still gives one pager page, and that page shows the default image
	 * resource.
	 */
	@Test
	public void pagerWithoutImagesHasOneDefaultPage() {
		NewsDetailsActivity d = details(2);
		ViewPager pager = d.pager;
		assertEquals(1, pager.getAdapter().getCount());
		ImageView page = (ImageView) pager.getChildAt(0);
		assertEquals(R.drawable.default_image, shadowOf(page.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Each tap on the text size button scales the title from its starting size: 1.25, then 1.5,
	 * then back to 1.
	 */
	@Test
	public void textSizeStepsThreeTimesAndWrapsBack() {
		NewsDetailsActivity d = details(0);
		TextView title = (TextView) d.findViewById(R.id.news_title);
		float size = title.getTextSize();
		float[] steps = { 1.25f, 1.5f, 1f };
		for (float step : steps) {
			d.findViewById(R.id.text_size).performClick();
			assertEquals(size * step, title.getTextSize(), 0.01f);
		}
	}
}
