package com.renronor.indyact;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renronor.indyact.activities.*;
import com.renronor.indyact.testsupport.ServerCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Robolectric tests for the picture and video pages. They walk from home through the albums and
 * the grid to a single displayed item, checking counts, extras and loaded images along the way.
 * The last test checks that each listing page shows the unreachable-server dialog. Helpers build
 * an activity from an intent, read the intent a page started and click list rows.
 */
public class PicturesTest extends ServerCase {

	<T extends Activity> T open(Class<T> page, Intent intent) {
		// Each page fetches its data in the background, so tasks are run before the activity is
		// returned.
		T activity = Robolectric.buildActivity(page, intent).setup().get();
		runTasks();
		return activity;
	}

	/**
	 * Fails the test when the last started activity is not the expected page, otherwise returns
	 * its intent.
	 */
	Intent next(Activity from, Class<?> page) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(page.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Clicks with a real row view, built by the adapter, and uses the position as the id. Returns
	 * whatever intent that started.
	 */
	Intent click(Activity page, int id, int position) {
		AbsListView list = (AbsListView) page.findViewById(id);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(page).getNextStartedActivity();
	}

	/**
	 * Expects a drawable that was not created from a resource id, so the placeholder is ruled out.
	 */
	static void assertLoaded(ImageView image) {
		assertEquals(-1, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void homeToAlbumsToGridToOnePicture() {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		home.findViewById(R.id.picturesVideos_tableRow).performClick();
		Intent intent = next(home, PicturesVideosActivity.class);
		// The home page tells the next page where it was opened from through the activity extra.
		assertEquals("HomeActivity", intent.getStringExtra("activity"));
		PicturesVideosActivity pv = open(PicturesVideosActivity.class, intent);
		pv.findViewById(R.id.pictures_bar).performClick();
		PicturesAlbumsActivity albums = open(PicturesAlbumsActivity.class, next(pv, PicturesAlbumsActivity.class));
		AbsListView list = (AbsListView) albums.findViewById(R.id.album_list);
		// The pictures album list has two albums, and the second is Festival night.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Festival night", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.album_title)).getText());

		intent = click(albums, R.id.album_list, 0);
		// Tapping the first album passes album id 1 to the grid.
		assertEquals(1, intent.getIntExtra("albumId", 0));
		PicturesActivity grid = open(PicturesActivity.class, intent);
		AbsListView cells = (AbsListView) grid.findViewById(R.id.gridview);
		assertEquals(3, cells.getAdapter().getCount());
		ImageView cell = (ImageView) cells.getAdapter().getView(1, null, cells);
		// A cell's image is filled in by a queued task, so tasks are run before checking it.
		runTasks();
		assertLoaded(cell);

		// The second grid cell opens the display page with its caption, its date and a one-page
		// pager whose image is loaded.
		DisplayActivity shown = open(DisplayActivity.class, click(grid, R.id.gridview, 1));
		assertEquals("Bench by the lake", text(shown, R.id.image_caption));
		assertEquals("2026-10-29", text(shown, R.id.date_textView));
		ViewPager pager = (ViewPager) shown.findViewById(R.id.pager);
		assertEquals(1, pager.getAdapter().getCount());
		assertLoaded((ImageView) pager.getChildAt(0));
	}

	@Test
	public void videosRowToAlbumsToGridToOneItem() {
		// The pictures and videos page is opened directly with the same extra home would send.
		PicturesVideosActivity pv = open(PicturesVideosActivity.class, new Intent().putExtra("activity", "HomeActivity"));
		pv.findViewById(R.id.videos_bar).performClick();
		VideosAlbumsActivity albums = open(VideosAlbumsActivity.class, next(pv, VideosAlbumsActivity.class));
		Intent intent = click(albums, R.id.album_list, 0);
		// The first video album carries id 9 and its grid holds two items.
		assertEquals(9, intent.getIntExtra("albumId", 0));
		VideosActivity grid = open(VideosActivity.class, intent);
		assertEquals(2, ((AbsListView) grid.findViewById(R.id.gridview)).getAdapter().getCount());
		DisplayActivity shown = open(DisplayActivity.class, click(grid, R.id.gridview, 1));
		assertEquals("Market day tour", text(shown, R.id.image_caption));
		assertEquals("2026-10-03", text(shown, R.id.date_textView));
	}

	/**
	 * With the server stopped, each of the four listing pages is opened in turn.
	 */
	@Test
	public void serviceDownShowsDialogs() {
		server.stop();
		Intent album = new Intent().putExtra("albumId", 1);
		for (Class<? extends Activity> page : new Class[] { PicturesAlbumsActivity.class, VideosAlbumsActivity.class,
				PicturesActivity.class, VideosActivity.class }) {
			// Clearing the dialog record first makes sure the dialog checked belongs to the page
			// just opened. The page name is the failure message.
			ShadowAlertDialog.reset();
			open(page, album);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(page.getName(), "Can't reach the server, please check your connection and try again.",
					shadowOf(dialog).getMessage());
		}
	}
}
