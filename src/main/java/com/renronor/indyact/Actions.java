/*
 * Helpers shared by the activities: footer navigation, text-size stepping, alert dialogs, coloured
 * error text and the readers that fetch a web service's XML through Connection. Each read* method
 * makes its own SAX handler and passes it to the private read. It then stores an empty array on
 * error, or the handler's items otherwise, in the caller's AtomicReference, and returns the Error.
 * setScreenWidthHeight stores the width that ViewResizing scales by; until it runs, that width is
 * 0 and text is left unscaled. copyToCache turns picked content into a file in the app's cache
 * directory.
 */
package com.renronor.indyact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.renronor.indyact.activities.HomeActivity;
import com.renronor.indyact.activities.MyEntriesActivity;
import com.renronor.indyact.activities.MyFavoritesActivity;
import com.renronor.indyact.activities.SettingsActivity;
import com.renronor.indyact.classes.Album;
import com.renronor.indyact.classes.AlbumParserHandler;
import com.renronor.indyact.classes.Category;
import com.renronor.indyact.classes.CategoryParserHandler;
import com.renronor.indyact.classes.Connection;
import com.renronor.indyact.classes.Error;
import com.renronor.indyact.classes.Event;
import com.renronor.indyact.classes.EventParserHandler;
import com.renronor.indyact.classes.Media;
import com.renronor.indyact.classes.MediaParserHandler;
import com.renronor.indyact.classes.News;
import com.renronor.indyact.classes.NewsParserHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * What the pages share: the footer, the dialogs and the readers of the web services.
 */
public class Actions {

	/** Text size steps of the details pages' text-size button. */
	static final float[] TEXT_STEPS = { 1f, 1.25f, 1.5f };

	/**
	 * ViewResizing.textResize later reads screenWidth from the application object, so this must
	 * run on a page before its text is scaled.
	 */
	public static void setScreenWidthHeight(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		MyApplication app = (MyApplication) activity.getApplicationContext();
		app.screenWidth = metrics.widthPixels;
		app.screenHeight = metrics.heightPixels;
	}

	/**
	 * An id with no view on this page is ignored, so callers can pass any tab id.
	 */
	public static void setFooterButtonState(Activity activity, int id) {
		View tab = activity.findViewById(id);
		if (tab != null)
			tab.setSelected(true);
	}

	/** Opens the page of the footer tab v, unless it is the tab of the page shown. */
	public static void loadPage(View v, Activity activity, int footerButton) {
		Class<?> page;
		// Tapping the tab of the page already shown does nothing. Details pages pass -1, so their
		// tabs always navigate.
		if (v.getId() == footerButton)
			return;
		if (v.getId() == R.id.home)
			page = HomeActivity.class;
		else if (v.getId() == R.id.my_entries)
			page = MyEntriesActivity.class;
		else if (v.getId() == R.id.my_favorites)
			page = MyFavoritesActivity.class;
		else if (v.getId() == R.id.settings)
			page = SettingsActivity.class;
		else
			return;
		Intent intent = new Intent(activity, page);
		// REORDER_TO_FRONT brings a running instance of the page forward instead of stacking a new
		// one. The tab id travels as "footerButton" so that page can mark its own tab.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("footerButton", v.getId());
		activity.startActivity(intent);
	}

	/** The details pages' footer: the tabs, and the text-size button stepping through TEXT_STEPS. */
	public static void detailsFooter(View v, Activity activity, AtomicReference<Integer> counterRef) {
		if (v.getId() != R.id.text_size) {
			loadPage(v, activity, -1);
			return;
		}
		// counterRef holds the index into TEXT_STEPS of the size now shown and must already hold
		// 0, 1 or 2. The caller keeps it, so the step survives between taps.
		int step = counterRef.get();
		// Steps wrap around: 0 to 1, 1 to 2, 2 back to 0.
		int next = (step + 1) % TEXT_STEPS.length;
		for (int id : new int[] { R.id.news_title, R.id.news_details, R.id.news_date }) {
			TextView view = (TextView) activity.findViewById(id);
			// The current factor is divided out before the next is applied, so a full cycle
			// restores the original size. For example, 20px at step 0 becomes 25px at step 1, 30px
			// at step 2, and 30 / 1.5 * 1 = 20px back at step 0. All three views must exist on the
			// page.
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() / TEXT_STEPS[step] * TEXT_STEPS[next]);
		}
		counterRef.set(next);
	}

	/**
	 * With finish true, tapping OK also closes the activity.
	 */
	public static void onCreateDialog(final Activity activity, String message, final boolean finish) {
		new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						if (finish)
							activity.finish();
					}
				}).create().show();
	}

	/** The text for EditText.setError in the colour of the resource colour. */
	public static CharSequence errorMessage(String text, int colour) {
		SpannableString message = new SpannableString(text);
		// The span covers the whole text, from 0 to its length. It reads MyApplication.instance,
		// which is set in the application's onCreate.
		message.setSpan(new ForegroundColorSpan(MyApplication.instance.getResources().getColor(colour)), 0,
				text.length(), 0);
		return message;
	}

	public static Error readNews(AtomicReference<News[]> ref, String url)
			throws IOException, ParserConfigurationException {
		NewsParserHandler handler = new NewsParserHandler();
		Error error = read(url, handler);
		// On an error the reference gets an empty array, so items parsed before a failure are
		// dropped rather than shown.
		ref.set(error.getState() ? new News[0] : handler.getNews().toArray(new News[0]));
		return error;
	}

	public static Error readEvents(AtomicReference<Event[]> ref, String url)
			throws IOException, ParserConfigurationException {
		EventParserHandler handler = new EventParserHandler();
		Error error = read(url, handler);
		ref.set(error.getState() ? new Event[0] : handler.getEvents().toArray(new Event[0]));
		return error;
	}

	public static Error readMedia(AtomicReference<Media[]> ref, String url)
			throws IOException, ParserConfigurationException {
		MediaParserHandler handler = new MediaParserHandler();
		Error error = read(url, handler);
		ref.set(error.getState() ? new Media[0] : handler.getMedia().toArray(new Media[0]));
		return error;
	}

	public static Error readCategories(AtomicReference<Category[]> ref, String url)
			throws IOException, ParserConfigurationException {
		CategoryParserHandler handler = new CategoryParserHandler();
		Error error = read(url, handler);
		ref.set(error.getState() ? new Category[0] : handler.getCategories().toArray(new Category[0]));
		return error;
	}

	public static Error readAlbums(AtomicReference<Album[]> ref, String url)
			throws IOException, ParserConfigurationException {
		AlbumParserHandler handler = new AlbumParserHandler();
		Error error = read(url, handler);
		ref.set(error.getState() ? new Album[0] : handler.getAlbums().toArray(new Album[0]));
		return error;
	}

	/** The text of the service's answer ("true" or "false"), "" when it failed. */
	public static String readEmail(String url) throws ParserConfigurationException, IOException {
		Connection conn = new Connection(url);
		String answer = conn.send();
		// A failed connection and an unreadable answer both give "", so callers can only test for
		// "true" or "false".
		if (conn.getError().getState())
			return "";
		try {
			// The answer is parsed as XML and the root element's text is returned trimmed; a root
			// holding " false " gives "false".
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(answer.getBytes("UTF-8"))).getDocumentElement().getTextContent()
					.trim();
		} catch (SAXException e) {
			return "";
		}
	}

	/**
	 * Copies picked content that has no file path (from a document or cloud provider) into the cache,
	 * under its display name, and returns the copy's path.
	 */
	public static String copyToCache(Activity activity, Uri uri) {
		// Only the display name is queried, and the first row is taken as the content's.
		Cursor cursor = activity.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
		cursor.moveToFirst();
		// Wrapping the name in File and keeping getName drops any path parts, so the copy lands
		// directly in the cache directory.
		File file = new File(activity.getCacheDir(), new File(cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))).getName());
		cursor.close();
		try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
			// REPLACE_EXISTING lets a later pick with the same name overwrite the earlier copy.
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return file.getPath();
	}

	/**
	 * GETs url and parses the answer with handler; on any failure the handler is left empty and the
	 * Error says what went wrong.
	 */
	private static Error read(String url, DefaultHandler handler) throws IOException, ParserConfigurationException {
		Connection conn = new Connection(url);
		String answer = conn.send();
		// The connection's own Error is returned unchanged, so its message is what the user sees.
		if (conn.getError().getState())
			return conn.getError();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(answer.getBytes("UTF-8")),
					handler);
		} catch (SAXException | IOException | ParserConfigurationException | RuntimeException e) {
			return new Error("The answer of the server could not be read.");
		}
		// A new Error() has state false, which callers read as success.
		return new Error();
	}
}
