package com.renronor.indyact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renronor.indyact.activities.EventsDetailsActivity;
import com.renronor.indyact.activities.EventsListActivity;
import com.renronor.indyact.adapters.IndyactDbAdapter;
import com.renronor.indyact.testsupport.ServerCase;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Robolectric tests that drive the events pages against the test server. Each test opens the
 * events list, taps a row and builds the details page from the intent that tap started. The tests
 * then check what the page shows, the attend dialog and its effect on the server, and saving the
 * event as a favourite. Helpers read dialog messages and text views by id.
 */
public class EventsTest extends ServerCase {

	MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
	ListView list;

	/**
	 * Opens the list, waits for its queued work, taps the given row and builds the details
	 * activity from the intent the list started. It also keeps the ListView in the list field for
	 * later checks.
	 */
	EventsDetailsActivity details(int row) {
		EventsListActivity page = Robolectric.setupActivity(EventsListActivity.class);
		// The list is only filled after this, so the row tap below depends on it.
		runTasks();
		list = (ListView) page.findViewById(R.id.events_list);
		shadowOf(list).performItemClick(row);
		Intent intent = shadowOf(page).getNextStartedActivity();
		// The details page loads its own data, so tasks are run again before it is returned.
		EventsDetailsActivity d = Robolectric.buildActivity(EventsDetailsActivity.class, intent).setup().get();
		runTasks();
		return d;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the message of the most recent alert dialog, so it must be called after the dialog
	 * being checked was shown.
	 */
	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Taps attend and, when a name is given, fills the account dialog and confirms it. A null name
	 * skips the dialog, which is the path for a user who is already registered. Returns the
	 * message shown once the request has run.
	 */
	String attend(EventsDetailsActivity d, String name, String email, String password) {
		d.findViewById(R.id.attendButton).performClick();
		if (name != null) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.name)).setText(name);
			((EditText) dialog.findViewById(R.id.email)).setText(email);
			((EditText) dialog.findViewById(R.id.password)).setText(password);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		runTasks();
		return message();
	}

	@Test
	public void listOpensDetails() {
		EventsDetailsActivity d = details(2);
		// The server's answer holds four events. Row 0 joins location and date with three spaces,
		// while the details header below joins date and location with four.
		assertEquals(4, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Repair Café workshop", text(row, R.id.title_textView));
		assertEquals("Library Hall, 2 Book Lane   2027-01-09", text(row, R.id.date_textView));
		assertEquals("Charity 5K run", d.newsTitle.getText().toString());
		assertEquals("2026-12-12    Riverside Park", d.newsDate.getText().toString());
		assertEquals("A 5 km run along the river for the food bank.", d.newsBody.getText().toString());
		// The opened event is expected to give the image pager exactly one page.
		assertEquals(1, d.pager.getAdapter().getCount());
	}

	@Test
	public void registeredUserAttends() {
		app.registered = true;
		app.userName = "Omar Haddad";
		app.userEmail = "omar@example.org";
		assertEquals("Event attended successfully!", attend(details(1), null, null, null));
		// Row 1 corresponds to event 52 on the server, and the registered user's email is recorded
		// as its only attendee.
		assertEquals(Arrays.asList("omar@example.org"), server.attendees(52));
	}

	/**
	 * A first-time attendee fills the dialog and is recorded for event 58, the event at row 0.
	 */
	@Test
	public void firstTimeAttendWithNewEmailSavesTheAccount() throws Exception {
		assertEquals("Event attended successfully!", attend(details(0), "Lea Park", "lea@example.org", "pw1"));
		assertEquals(Arrays.asList("lea@example.org"), server.attendees(58));
		BufferedReader in = new BufferedReader(new InputStreamReader(app.openFileInput(MyApplication.USER_DATA)));
		// The account is written to the user file as three lines in the order name, email,
		// password. The app is then marked registered with that email.
		assertEquals(Arrays.asList("Lea Park", "lea@example.org", "pw1"), in.lines().toList());
		assertTrue(app.registered);
		assertEquals("lea@example.org", app.userEmail);
	}

	/**
	 * Both attempts are made on the same details page. The first fails on an empty email and the
	 * second on an email the server already knows. Neither is recorded as an attendee.
	 */
	@Test
	public void firstTimeAttendRefusesEmptyFieldsAndKnownEmail() {
		EventsDetailsActivity d = details(0);
		assertEquals("Username and email can't be empty!", attend(d, "Lea Park", "", "pw1"));
		assertEquals("This E-mail already exist!", attend(d, "Maya Stone", "maya@example.org", "pw2"));
		assertTrue(server.attendees(58).isEmpty());
		assertTrue(app.registered);
	}

	/**
	 * Saving the same event twice reports that it was already saved.
	 */
	@Test
	public void favouriteKeepsItsPicture() {
		EventsDetailsActivity d = details(3);
		d.findViewById(R.id.add_favorites).performClick();
		assertEquals("Event saved successfully.", message());
		d.findViewById(R.id.add_favorites).performClick();
		assertEquals("Event had been previously saved.", message());
		IndyactDbAdapter db = new IndyactDbAdapter(app).open();
		// Reads the event back from the local database and checks that its single image URL
		// survived the save.
		List<String> urls = db.getAllEvents().get(0).getImageUrl();
		db.close();
		assertEquals(Arrays.asList("http://203.0.113.10/indyact/Temp/Media/event_market.jpg"), urls);
	}
}
