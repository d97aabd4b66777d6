/*
 * Checks the splash and home pages under Robolectric, each test against a fresh server from
 * ServerCase. The splash tests prepare state before the activity starts, either an account file in
 * the app's private storage or the notification preference switched off, then assert on the
 * application's fields and the push registration. The home test clicks each row and the footer tab
 * and compares the activity each click starts.
 */
package com.renronor.indyact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.renronor.indyact.activities.EventsListActivity;
import com.renronor.indyact.activities.HomeActivity;
import com.renronor.indyact.activities.MainActivity;
import com.renronor.indyact.activities.MyEntriesActivity;
import com.renronor.indyact.activities.MyFavoritesActivity;
import com.renronor.indyact.activities.NewsListActivity;
import com.renronor.indyact.activities.PicturesVideosActivity;
import com.renronor.indyact.activities.SettingsActivity;
import com.renronor.indyact.activities.TakeActionActivity;
import com.renronor.indyact.testsupport.ServerCase;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends ServerCase {

	@Test
	public void splashReadsTheAccountShowsTheToastAndOpensHome() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		FileOutputStream out = app.openFileOutput(MyApplication.USER_DATA, 0);
		// The account file is three lines; the test later expects the second line as userEmail.
		out.write("Maya Stone\nmaya@example.org\nsecret\n".getBytes("UTF-8"));
		out.close();

		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// runTasks drains the paused background executor and the main looper until both are idle,
		// so the splash's queued work has finished before the asserts.
		runTasks();

		assertEquals("7", ShadowToast.getTextOfLatestToast());
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// The footer extra must be the home tab's id; 0 is only the fallback when the extra is
		// absent, which fails the check.
		assertEquals(R.id.home, home.getIntExtra("footerButton", 0));
		assertTrue(main.isFinishing());
		assertTrue(app.registered);
		assertEquals("maya@example.org", app.userEmail);
		assertTrue(PushNotificationActions.isRegistered(app));
	}

	@Test
	public void splashLeavesPushAloneWhenSwitchedOff() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// With the notification preference false, the splash must neither set registered nor store
		// a push registration.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.notification_key), false).commit();
		// There is no runTasks here, so the checks see only what setup itself did.
		Robolectric.setupActivity(MainActivity.class);
		assertFalse(app.registered);
		assertFalse(PushNotificationActions.isRegistered(app));
	}

	@Test
	public void homeRowsAndFooterTabsOpenTheirPages() {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		int[] rows = { R.id.news_tableRow, R.id.events_tableRow, R.id.takeAction_tableRow, R.id.picturesVideos_tableRow,
				R.id.my_entries, R.id.my_favorites, R.id.settings };
		Class<?>[] pages = { NewsListActivity.class, EventsListActivity.class, TakeActionActivity.class,
				PicturesVideosActivity.class, MyEntriesActivity.class, MyFavoritesActivity.class, SettingsActivity.class };
		// rows and pages are parallel arrays: clicking rows[i] must start pages[i]. Each
		// getNextStartedActivity call takes the intent off the queue, so every check sees only its
		// own click.
		for (int i = 0; i < rows.length; i++) {
			home.findViewById(rows[i]).performClick();
			assertEquals(pages[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		// Home is the selected tab on this page, and clicking it must start nothing, so the queue
		// stays empty.
		assertTrue(home.findViewById(R.id.home).isSelected());
		home.findViewById(R.id.home).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());

		// Clicking the menu item with id 1 must finish the home page.
		shadowOf(home).clickMenuItem(1);
		assertTrue(home.isFinishing());
	}
}
