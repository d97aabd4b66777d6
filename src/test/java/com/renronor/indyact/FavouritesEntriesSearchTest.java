package com.renronor.indyact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renronor.indyact.activities.DisplayActivity;
import com.renronor.indyact.activities.EventsDetailsActivity;
import com.renronor.indyact.activities.MyEntriesActivity;
import com.renronor.indyact.activities.MyFavoritesActivity;
import com.renronor.indyact.activities.NewsDetailsActivity;
import com.renronor.indyact.activities.SearchActivity;
import com.renronor.indyact.adapters.IndyactDbAdapter;
import com.renronor.indyact.classes.Event;
import com.renronor.indyact.classes.Media;
import com.renronor.indyact.classes.News;
import com.renronor.indyact.testsupport.ServerCase;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Robolectric tests for the favourites, my entries and search pages, all backed by the test server
 * and the local database. The favourites test seeds the database directly, then opens and deletes
 * rows through the context menu. The entries and search tests check that mixed results appear in
 * news, event and media sections with headers, and that each row opens the matching page. Each
 * flow also stops the server to check the unreachable-server dialog. The account dialog is
 * exercised through failure and then success.
 */
public class FavouritesEntriesSearchTest extends ServerCase {

	MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	/**
	 * Builds the view for one row and returns the visibility of one of its section headers.
	 */
	static int visible(ListView l, int row, int header) {
		return l.getAdapter().getView(row, null, l).findViewById(header).getVisibility();
	}

	/**
	 * Clicks a row, passing the row number as both position and id. It checks that the started
	 * intent targets the expected activity and returns that intent for further checks.
	 */
	static Intent open(Activity a, ListView l, int row, Class<?> page) {
		l.performItemClick(null, row, row);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(page.getName(), i.getComponent().getClassName());
		return i;
	}

	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void favouritesListOpenAndDeleteSavedNewsAndEvent() {
		// One news item and one event are written straight into the database, so the favourites
		// page has exactly two rows to show.
		IndyactDbAdapter db = new IndyactDbAdapter(app).open();
		db.createNews(215, "New bridge", "Footbridge", "2026-10-28", new ArrayList<String>(Arrays.asList("u")));
		db.createEvent(45, "Charity 5K run", "Run", "2026-12-12", "", "Riverside Park");
		db.close();
		MyFavoritesActivity fav = Robolectric.setupActivity(MyFavoritesActivity.class);
		runTasks();
		ListView list = fav.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// The news header is expected on row 0 and the events header on row 1, where each section
		// begins.
		assertEquals(View.VISIBLE, visible(list, 0, R.id.news_header));
		assertEquals(View.VISIBLE, visible(list, 1, R.id.events_header));
		assertEquals(215, open(fav, list, 0, NewsDetailsActivity.class).getIntExtra("newsId", 0));
		Intent event = open(fav, list, 1, EventsDetailsActivity.class);
		// An event opened from favourites carries its origin and location as extras.
		assertEquals("MyFavoritesActivity", event.getStringExtra("activity"));
		assertEquals("Riverside Park", event.getStringExtra("eventLocation"));

		// Deletes both favourites through the context menu, each time choosing its first entry.
		// The window is measured and laid out first so that the list has a child view at index 0
		// to long-press.
		for (int i = 0; i < 2; i++) {
			fav.getWindow().getDecorView().measure(0, 0);
			fav.getWindow().getDecorView().layout(0, 0, 480, 800);
			assertTrue(list.showContextMenuForChild(list.getChildAt(0)));
			ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
			runTasks();
		}
		// Once no rows remain, the list is left with no adapter at all, not an empty one.
		assertNull(list.getAdapter());
	}

	/**
	 * A registered author's entries come back as eight rows. The news section starts at row 0,
	 * events at row 3 and media at row 5.
	 */
	@Test
	public void entriesOfARegisteredAuthorInSectionsAndServerDown() {
		app.registered = true;
		app.userName = "Maya Stone";
		app.userEmail = "maya@example.org";
		MyEntriesActivity entries = Robolectric.setupActivity(MyEntriesActivity.class);
		runTasks();
		ListView list = entries.findViewById(R.id.list);
		assertEquals(8, list.getAdapter().getCount());
		assertEquals(221, ((News) list.getItemAtPosition(0)).getId());
		assertEquals(52, ((Event) list.getItemAtPosition(3)).getId());
		assertEquals("Parks & Trails", ((Media) list.getItemAtPosition(5)).getcaption());
		assertEquals(View.VISIBLE, visible(list, 3, R.id.events_header));
		assertEquals(View.VISIBLE, visible(list, 5, R.id.media_header));
		// The media row's picture is only set after the queued tasks run, which is why the bitmap
		// is checked after runTasks.
		View media = list.getAdapter().getView(5, null, list);
		runTasks();
		assertEquals("Parks & Trails", ((TextView) media.findViewById(R.id.image_caption)).getText().toString());
		assertTrue(((ImageView) media.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
		open(entries, list, 0, NewsDetailsActivity.class);
		open(entries, list, 3, EventsDetailsActivity.class);
		// A media row opens the display page and passes its caption along.
		assertEquals("Parks & Trails", open(entries, list, 5, DisplayActivity.class).getStringExtra("caption"));

		// With the server stopped, a fresh entries page reports that the server can't be reached.
		server.stop();
		Robolectric.setupActivity(MyEntriesActivity.class);
		runTasks();
		assertEquals("Can't reach the server, please check your connection and try again.", message());
	}

	/**
	 * An unregistered user is asked for an account through a dialog. Empty fields are refused
	 * first. A failed server call then leaves the app unregistered and writes no user file. Once
	 * the server is back, the account is saved as three newline-terminated lines and the email is
	 * no longer unique.
	 */
	@Test
	public void unregisteredUserRegistersThroughTheDialog() throws Exception {
		ActivityController<MyEntriesActivity> c = Robolectric.buildActivity(MyEntriesActivity.class).setup();
		submit("", "", "");
		assertEquals("Username, email and password can't be empty!", message());
		server.stop();
		// The activity is cycled before each retry, and submit then works on the latest dialog.
		c.pause().stop().restart();
		submit("Lena Park", "lena@example.org", "pw");
		assertEquals("Can't reach the server, please check your connection and try again.", message());
		assertFalse(app.registered);
		assertFalse(app.getFileStreamPath(MyApplication.USER_DATA).exists());
		startServer();
		c.pause().stop().restart();
		submit("Lena Park", "lena@example.org", "pw");
		assertTrue(app.registered);
		assertEquals("lena@example.org", app.userEmail);
		assertEquals("Lena Park\nlena@example.org\npw\n",
				new String(Files.readAllBytes(app.getFileStreamPath(MyApplication.USER_DATA).toPath()), "UTF-8"));
		assertFalse(c.get().isUnique("lena@example.org"));
	}

	/**
	 * Fills and confirms the latest dialog, then runs the queued tasks so the result is visible.
	 */
	void submit(String name, String email, String password) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.name)).setText(name);
		((EditText) d.findViewById(R.id.email)).setText(email);
		((EditText) d.findViewById(R.id.password)).setText(password);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runTasks();
	}

	/**
	 * Builds the intent a search delivers, with the query text under SearchManager.QUERY.
	 */
	static Intent query(String q) {
		return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, q);
	}

	/**
	 * A search for river gives five rows, with news from row 0, an event at row 3 and media at row
	 * 4. A query with no hits removes the adapter and shows the no-result text. With the server
	 * down, the same query shows the unreachable dialog.
	 */
	@Test
	public void searchShowsSectionsNothingFoundAndServerDown() {
		ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class, query("river")).setup();
		runTasks();
		ListView list = c.get().findViewById(R.id.searchNewsList);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals(215, ((News) list.getItemAtPosition(0)).getId());
		assertEquals(45, ((Event) list.getItemAtPosition(3)).getId());
		assertEquals("River walk at dusk", ((Media) list.getItemAtPosition(4)).getcaption());
		assertEquals(View.VISIBLE, visible(list, 4, R.id.media_header));

		// newIntent reruns the search on the same activity, so the list fetched earlier is reused
		// for the checks.
		c.newIntent(query("snow storm"));
		runTasks();
		assertNull(list.getAdapter());
		assertEquals("No result found", ((TextView) c.get().findViewById(R.id.no_result_message)).getText().toString());

		server.stop();
		c.newIntent(query("river"));
		runTasks();
		assertEquals("Can't reach the server, please check your connection and try again.", message());
	}
}
