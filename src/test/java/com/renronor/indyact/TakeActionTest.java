/*
 * Drives the take-action pages under Robolectric against the ServerCase server: registering an
 * author, sending an event and a story, and uploading media, then reading the results back through
 * the author's entries page. The helpers share one flow: login sets the application's author
 * fields directly, dialog, said and ok read and confirm the latest alert, entries opens the
 * entries page and collects its items, and choose answers the file chooser with a content URI that
 * Picker resolves to a real file. After each click that reaches the server, a test calls runTasks
 * so the queued work and its results on the main thread have run before the asserts.
 */
package com.renronor.indyact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renronor.indyact.activities.*;
import com.renronor.indyact.classes.Event;
import com.renronor.indyact.classes.Media;
import com.renronor.indyact.classes.News;
import com.renronor.indyact.testsupport.ServerCase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class TakeActionTest extends ServerCase {

	/**
	 * Provider the upload tests register under the authorities picker and docs; the URI path is
	 * taken as an absolute file path, as choose builds it, and openFile serves that file read-only
	 * for either authority.
	 */
	public static class Picker extends ContentProvider {
		public boolean onCreate() { return true; }
		// under "docs" it answers as a document provider: a display name and no file path
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			boolean docs = u.getAuthority().equals("docs");
			MatrixCursor c = new MatrixCursor(new String[] { docs ? "_display_name" : "_data" });
			c.addRow(new Object[] { docs ? new File(u.getPath()).getName() : u.getPath() });
			return c;
		}
		public ParcelFileDescriptor openFile(Uri u, String m) throws FileNotFoundException {
			return ParcelFileDescriptor.open(new File(u.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	MyApplication app() { return (MyApplication) RuntimeEnvironment.getApplication(); }

	/**
	 * Skips the registration dialog by setting the application fields that the registration test
	 * shows it fills, registered and userEmail among them.
	 */
	void login() {
		app().registered = true;
		app().userName = "Lena Park";
		app().userEmail = "lena@example.org";
	}

	/**
	 * The latest alert dialog shown in the test, or null if none was shown, which
	 * menuOpensEachPageOnceRegistered relies on.
	 */
	AlertDialog dialog() { return ShadowAlertDialog.getLatestAlertDialog(); }

	String said() { return shadowOf(dialog()).getMessage().toString(); }

	void ok() { press(dialog()); }

	/**
	 * Idling the main looper after the click lets the button's handler, and anything it posts, run
	 * before the next assert.
	 */
	void press(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

	void type(Activity a, int id, String s) { ((EditText) a.findViewById(id)).setText(s); }

	/**
	 * Each call opens a fresh entries page, which loads its list only once runTasks has run; items
	 * keep list order, and the tests take item 0 as the entry just sent.
	 */
	List<Object> entries() {
		ListView l = Robolectric.setupActivity(MyEntriesActivity.class).findViewById(R.id.list);
		runTasks();
		List<Object> out = new ArrayList<>();
		for (int i = 0; i < l.getCount(); i++)
			out.add(l.getItemAtPosition(i));
		return out;
	}

	/**
	 * Writes into the app's files directory, overwriting any earlier file of that name, so choose
	 * can hand the path to Picker.
	 */
	File file(String name, byte[] data) throws Exception {
		File f = new File(app().getFilesDir(), name);
		Files.write(f.toPath(), data);
		return f;
	}

	/**
	 * A real PNG of a blank 300x200 bitmap, so the upload carries image bytes that can be compared
	 * with what the server later serves.
	 */
	byte[] png() {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		return o.toByteArray();
	}

	void choose(Activity a, String from, File f) {
		Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://" + from + f.getPath())));
	}

	@Test
	public void menuOpensEachPageOnceRegistered() {
		login();
		TakeActionActivity t = Robolectric.setupActivity(TakeActionActivity.class);
		int[] rows = { R.id.start_event_bar, R.id.tell_story_bar, R.id.upload_bar, R.id.upload_picture_bar };
		Class<?>[] pages = { StartEventActivity.class, TellStoryActivity.class, UploadMediaActivity.class,
				PicturesVideosActivity.class };
		Intent next = null;
		for (int i = 0; i < 4; i++) {
			t.findViewById(rows[i]).performClick();
			next = shadowOf(t).getNextStartedActivity();
			assertEquals(pages[i].getName(), next.getComponent().getClassName());
		}
		// Only the last click's intent is left in next, so this checks the extra on the
		// PicturesVideosActivity start alone.
		assertEquals("TakeActionActivity", next.getStringExtra("activity"));
		// No dialog may appear, because login already marked the author registered.
		assertNull(dialog());
	}

	@Test
	public void unregisteredAuthorRegistersFirstThenThePageOpens() throws Exception {
		TakeActionActivity t = Robolectric.setupActivity(TakeActionActivity.class);
		String[][] tries = { { "Lena Park", "", "pw" }, { "Lena Park", "lena@example.org", "pw" },
				{ "Lena Park", "lena@example.org", "pw" } };
		// The server is stopped before the first try so that the complete second try cannot
		// connect; startServer then starts a new server with a new port and proxy setting, and the
		// third try succeeds.
		server.stop();
		for (String[] s : tries) {
			t.findViewById(R.id.upload_bar).performClick();
			// While unregistered, the upload row must open the registration dialog, not the page.
			assertNull(shadowOf(t).getNextStartedActivity());
			AlertDialog d = dialog();
			((EditText) d.findViewById(R.id.name)).setText(s[0]);
			((EditText) d.findViewById(R.id.email)).setText(s[1]);
			((EditText) d.findViewById(R.id.password)).setText(s[2]);
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			runTasks();
			if (s[1].isEmpty())
				assertEquals("Username, email and password can't be empty!", said());
			else if (s == tries[1]) {
				assertEquals("Can't reach the server, please check your connection and try again.", said());
				assertFalse(app().registered);
				startServer();
			}
		}
		// The page opens only after the third, successful try; this reads the intent that try
		// queued.
		assertEquals(UploadMediaActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
		assertTrue(app().registered);
		assertEquals("lena@example.org", app().userEmail);
		// Asks the restarted server directly whether the email is unique; false shows the
		// registration added the author there, not only in the app's fields.
		assertEquals("false", Actions.readEmail(
				"http://203.0.113.10/indyact/IndyAct.WebServices/CoreServices.asmx/IsAuthorEmailUnique?email=lena@example.org"));
	}

	@Test
	public void eventSentThenListedAmongTheAuthorsEntries() {
		login();
		StartEventActivity a = Robolectric.setupActivity(StartEventActivity.class);
		type(a, R.id.name_editText, "Seed swap");
		type(a, R.id.description_editText, "Bring seeds");
		type(a, R.id.location_editText, "Town hall");
		a.findViewById(R.id.pickDate).performClick();
		DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 2 is March: 2027, 2, 14 is displayed as
		// 2027-03-14.
		p.updateDate(2027, 2, 14);
		press(p);
		assertEquals("2027-03-14", text(a, R.id.dateDisplay));
		a.findViewById(R.id.send_button).performClick();
		runTasks();
		assertEquals("Event sent successfully!", said());
		ok();
		// Confirming the success alert must finish the page.
		assertTrue(a.isFinishing());
		// The new event must come first in the entries, with its date as the picked day and no
		// time part.
		Event e = (Event) entries().get(0);
		assertEquals("Seed swap", e.getName());
		assertEquals("Town hall", e.getLocation());
		assertEquals("2027-03-14", e.getDate());
	}

	@Test
	public void eventFormShowsErrorsAndResetPutsBackNow() {
		login();
		StartEventActivity a = Robolectric.setupActivity(StartEventActivity.class);
		type(a, R.id.description_editText, "Bring seeds");
		// With the name left empty, sending must stop before any request: the error goes on the
		// name field only, and hasQueuedTasks shows nothing was queued.
		a.findViewById(R.id.send_button).performClick();
		assertEquals("Please solve the errors then submit!", said());
		assertEquals("You must write the event name!", ((EditText) a.findViewById(R.id.name_editText)).getError().toString());
		assertNull(((EditText) a.findViewById(R.id.description_editText)).getError());
		assertFalse(background.hasQueuedTasks());
		a.findViewById(R.id.pickDate).performClick();
		DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
		p.updateDate(2030, 0, 1);
		press(p);
		// Reset must clear the fields and put the date display back to today, even after a 2030
		// date was picked; LocalDate.toString gives the same yyyy-MM-dd form.
		a.findViewById(R.id.reset_button).performClick();
		assertEquals("", text(a, R.id.description_editText));
		assertEquals(LocalDate.now().toString(), text(a, R.id.dateDisplay));
	}

	@Test
	public void storySentThenListedAmongTheAuthorsNews() {
		login();
		TellStoryActivity a = Robolectric.setupActivity(TellStoryActivity.class);
		type(a, R.id.title_editText, "River rises");
		type(a, R.id.story_editText, "The bridge is closed.");
		a.findViewById(R.id.send_button).performClick();
		runTasks();
		assertEquals("Story sent successfully!", said());
		ok();
		assertTrue(a.isFinishing());
		assertEquals("River rises", ((News) entries().get(0)).getTitle());
	}

	@Test
	public void twoMediaUploadedThenServed() throws Exception {
		login();
		// Both authorities use the same Picker class; the first file goes through picker, with a
		// path column, and the second through docs, with only a display name.
		Robolectric.setupContentProvider(Picker.class, "picker");
		Robolectric.setupContentProvider(Picker.class, "docs");
		UploadMediaActivity a = Robolectric.setupActivity(UploadMediaActivity.class);
		// The second file is plain text named .mp4, so the check is byte for byte, with no media
		// decoding.
		byte[][] data = { png(), "not really a video".getBytes() };
		String[] names = { "park.png", "clip.mp4" };
		for (int i = 0; i < 2; i++) {
			a.findViewById(R.id.add_media).performClick();
			AlertDialog d = dialog();
			((EditText) d.findViewById(R.id.caption)).setText("Caption " + i);
			// The chooser is started from inside the caption dialog; choose answers it before the
			// dialog's OK adds the item to the list.
			d.findViewById(R.id.image_choosed).performClick();
			choose(a, i == 0 ? "picker" : "docs", file(names[i], data[i]));
			press(d);
		}
		// Both files must be listed on the page before submit.
		assertEquals(2, ((ListView) a.findViewById(R.id.media_to_upload)).getCount());
		a.findViewById(R.id.submit).performClick();
		runTasks();
		assertEquals("Media Submitted!", said());
		ok();
		assertTrue(a.isFinishing());
		List<Object> media = entries();
		assertEquals(2, media.size());
		for (int i = 0; i < 2; i++) {
			// The entries list the newest upload first, so file i sits at index 1 - i: the PNG
			// sent first is item 1.
			Media m = (Media) media.get(1 - i);
			assertEquals("Caption " + i, m.getcaption());
			// Fetches the served file over HTTP through the proxy setting; it must equal the
			// uploaded bytes exactly.
			assertArrayEquals(data[i], new URL(m.getImageUrl()).openStream().readAllBytes());
		}
	}

	@Test
	public void submitWithNothingChosen() {
		login();
		UploadMediaActivity a = Robolectric.setupActivity(UploadMediaActivity.class);
		a.findViewById(R.id.add_media).performClick();
		// Confirming the add dialog with no file chosen must leave nothing to send.
		ok();
		a.findViewById(R.id.submit).performClick();
		assertEquals("You didn't choose any media!", said());
		// No background task is queued: the empty check stops before any upload.
		assertFalse(background.hasQueuedTasks());
	}

	@Test
	public void pictureAndVideoUploadedInTakeActionMode() throws Exception {
		login();
		Robolectric.setupContentProvider(Picker.class, "picker");
		Robolectric.setupContentProvider(Picker.class, "docs");
		// The activity extra switches the page into upload mode, which the row titles show.
		PicturesVideosActivity a = Robolectric.buildActivity(PicturesVideosActivity.class,
				new Intent().putExtra("activity", "TakeActionActivity")).setup().get();
		assertEquals("Upload an Image", text(a, R.id.pictures_title));
		assertEquals("Upload a Video", text(a, R.id.videos_title));
		// In this mode a row tap goes straight to the chooser, and the stored caption is the file
		// name.
		a.findViewById(R.id.pictures_bar).performClick();
		choose(a, "docs", file("night.png", png()));
		runTasks();
		assertEquals("Media sent successfully!", said());
		assertEquals("night.png", ((Media) entries().get(0)).getcaption());

		a.findViewById(R.id.videos_bar).performClick();
		choose(a, "picker", file("clip.mp4", "not really a video".getBytes()));
		runTasks();
		assertEquals("Media sent successfully!", said());
		Media m = (Media) entries().get(0);
		assertEquals("clip.mp4", m.getcaption());
		assertEquals("not really a video", new String(new URL(m.getImageUrl()).openStream().readAllBytes()));

		// With the server stopped, the same upload must report the upload error.
		server.stop();
		a.findViewById(R.id.pictures_bar).performClick();
		choose(a, "picker", file("night.png", png()));
		runTasks();
		assertEquals("Error in uploading!", said());
	}
}
