package com.renronor.indyact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renronor.indyact.activities.EventsDetailsActivity;
import com.renronor.indyact.activities.NewsDetailsActivity;
import com.renronor.indyact.activities.SettingsActivity;
import com.renronor.indyact.testsupport.ServerCase;

import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Robolectric tests for the settings page and for push messages. They check that the notification
 * switch registers and unregisters and is saved in preferences. They check that the account dialog
 * validates its fields, saves the account and refuses a known email. Push tests start the message
 * service with an intent and wait for its notification. They then check the intent behind the
 * notification and open the page it targets, which must show a loading dialog until its data
 * arrives.
 */
public class SettingsPushTest extends ServerCase {

	MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	/**
	 * Reads the saved notification setting, and returns the given default when it has never been
	 * written.
	 */
	boolean switched(boolean value) {
		return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.notification_key), value);
	}

	/**
	 * Turning the switch on registers for push and saves true. A fresh settings page then shows
	 * the switch checked, and turning it off unregisters and saves false.
	 */
	@Test
	public void switchShowsRegistrationAndRegistersBothWays() {
		ToggleButton enable = Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.enable);
		assertFalse(enable.isChecked());
		enable.performClick();
		assertTrue(PushNotificationActions.isRegistered(app));
		assertTrue(switched(false));
		enable = Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.enable);
		assertTrue(enable.isChecked());
		enable.performClick();
		assertFalse(PushNotificationActions.isRegistered(app));
		assertFalse(switched(true));
	}

	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Finds a field inside the latest alert dialog.
	 */
	EditText field(int id) {
		return ShadowAlertDialog.getLatestAlertDialog().findViewById(id);
	}

	/**
	 * Opens the account dialog through the done2 button and fills it with a fixed password.
	 */
	void submit(SettingsActivity settings, String name, String email) {
		settings.findViewById(R.id.done2).performClick();
		field(R.id.name).setText(name);
		field(R.id.email).setText(email);
		field(R.id.password).setText("pw");
		ok();
	}

	/**
	 * Confirms the latest dialog and runs the queued tasks so its result is visible.
	 */
	void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runTasks();
	}

	/**
	 * Empty fields are refused, a stopped server leaves the app unregistered, and a successful
	 * save writes three newline-terminated lines. Reopening the dialog shows the saved name and
	 * email, and confirming them again is refused because the email already exists.
	 */
	@Test
	public void accountDialogChecksSavesAndKnowsTheEmail() throws Exception {
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		submit(settings, "Lena Park", "");
		assertEquals("Username, email and password can't be empty!", message());
		server.stop();
		submit(settings, "Lena Park", "lena@example.org");
		assertEquals("Can't reach the server, please check your connection and try again.", message());
		assertFalse(app.registered);
		startServer();
		submit(settings, "Lena Park", "lena@example.org");
		assertEquals("Information saved successfully!", message());
		assertEquals("Lena Park\nlena@example.org\npw\n",
				new String(Files.readAllBytes(app.getFileStreamPath(MyApplication.USER_DATA).toPath()), "UTF-8"));
		assertTrue(app.registered);
		assertFalse(settings.isUnique("lena@example.org"));
		settings.findViewById(R.id.done2).performClick();
		assertEquals("Lena Park", field(R.id.name).getText().toString());
		assertEquals("lena@example.org", field(R.id.email).getText().toString());
		ok();
		assertEquals("This E-mail already exist!", message());
	}

	/**
	 * Sends a push of the given kind through the service and returns the page its notification
	 * opens.
	 */
	Activity push(String kind, String id, Class<? extends Activity> page) throws Exception {
		Intent message = new Intent().putExtra("kind", kind).putExtra("id", id).putExtra("message", "New " + kind);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing old notifications makes the one read below belong to this push.
		manager.cancelAll();
		Robolectric.buildService(GCMIntentService.class, message).create().startCommand(0, 1);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		// The notification may appear after startCommand returns, so the manager is polled up to
		// 50 times, 100 ms apart, about five seconds in all.
		for (int i = 0; i < 50 && posted.isEmpty(); i++) {
			Thread.sleep(100);
			posted = shadowOf(manager).getAllNotifications();
		}
		Notification n = posted.get(0);
		assertEquals("New " + kind, n.extras.getString(Notification.EXTRA_TEXT));
		// The notification's intent must target the right page and carry the caller marker and the
		// pushed id under idd.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(page.getName(), tap.getComponent().getClassName());
		assertEquals("notification", tap.getStringExtra("caller"));
		assertEquals(id, tap.getStringExtra("idd"));
		Activity details = Robolectric.buildActivity(page, tap).setup().get();
		// Right after setup the page shows a loading dialog, and it is closed once the page's
		// tasks have run.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals("loading", shadowOf(loading).getMessage().toString());
		runTasks();
		assertFalse(loading.isShowing());
		return details;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Pushed news id 215 opens its details with two pager pages. Event id 45 opens its page with
	 * date and location separated by two spaces and a single pager page.
	 */
	@Test
	public void newsAndEventPushesOpenTheirPages() throws Exception {
		Activity news = push("news", "215", NewsDetailsActivity.class);
		assertEquals("New bridge opens on River Road", text(news, R.id.news_title));
		assertTrue(text(news, R.id.news_details).startsWith("The new footbridge links both banks"));
		assertEquals("2026-10-28", text(news, R.id.news_date));
		assertEquals(2, ((ViewPager) news.findViewById(R.id.pager)).getAdapter().getCount());
		Activity event = push("event", "45", EventsDetailsActivity.class);
		assertEquals("Charity 5K run", text(event, R.id.news_title));
		assertEquals("2026-12-12  Riverside Park", text(event, R.id.news_date));
		assertEquals(1, ((ViewPager) event.findViewById(R.id.pager)).getAdapter().getCount());
	}

	/**
	 * A pushed id that the server does not know shows the reader's 404 message.
	 */
	@Test
	public void pushWithUnknownIdShowsTheReadersMessage() throws Exception {
		push("news", "999", NewsDetailsActivity.class);
		assertEquals("The server could not answer this request (error 404).", message());
	}
}
