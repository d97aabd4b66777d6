/*
 * Shows one event's title, HTML description, date with location and image pager from the extras
 * the launching screen put in the intent, and lets the user share it, save it locally as a
 * favorite or register attendance with the server. Attendance runs through the inner Attend task.
 * Users not yet registered first get showDialog, which collects name, email and password; Attend
 * then checks the email with isUnique, stores the user in MyApplication and the private user file,
 * and calls the attend service. Registered users go straight to the service call. doInBackground
 * always returns a status from 1 to 5, which onPostExecute turns into a dialog message.
 */
package com.renronor.indyact.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renronor.indyact.Actions;
import com.renronor.indyact.MyApplication;
import com.renronor.indyact.R;
import com.renronor.indyact.ViewResizing;
import com.renronor.indyact.adapters.ImagePagerAdapter;
import com.renronor.indyact.adapters.IndyactDbAdapter;
import com.renronor.indyact.asynctasks.LaunchingNotification;
import com.renronor.indyact.classes.Connection;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.parsers.ParserConfigurationException;

public class EventsDetailsActivity extends Activity {

	MyApplication app;
	Bundle bundle;
	public TextView newsTitle, newsBody, newsDate;
	public ViewPager pager;
	public CirclePageIndicator mIndicator;
	Dialog alertDialog;

	/**
	 * Mutable count handed to Actions.detailsFooter on every onToggle call, so its value carries
	 * over from one click to the next; it is set to 0 before super.onCreate.
	 */
	AtomicReference<Integer> counterRef;
	TextView eventName, eventDate, eventBody;
	int categoryPosition;
    int newsId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		counterRef = new AtomicReference<Integer>();
		counterRef.set(0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_details);

		app = (MyApplication) getApplicationContext();
		bundle = this.getIntent().getExtras();

		newsDate = (TextView) findViewById(R.id.news_date);
		newsTitle = (TextView) findViewById(R.id.news_title);
		newsBody = (TextView) findViewById(R.id.news_details);
		// Lifts StrictMode checks for the main thread, so disk or network work done there is not
		// flagged or stopped.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();

		StrictMode.setThreadPolicy(policy);

		newsBody.setFocusable(true);

		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setImageResource(R.drawable.back_event);

		(findViewById(R.id.search_button)).setVisibility(View.GONE);
		(findViewById(R.id.attendButton)).setVisibility(View.VISIBLE);

		pager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

		// Keeps ancestors from stealing the touch so horizontal swipes reach the pager; returning
		// false still lets the pager handle the event itself.
		pager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				pager.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		// A notification launch carries no event fields, so the views are filled only for other
		// callers; onResume handles the notification case instead. Every caller must supply a
		// "caller" string, because it is dereferenced here without a check.
		if (!bundle.getString("caller").equals("notification")) {
			ViewResizing.setPageTextResizing(this);

			ImageButton attendButton = (ImageButton) findViewById(R.id.attendButton);
			attendButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// The dialog path builds Attend with firstTime true so the new credentials are
					// validated and stored; registered users reuse the credentials already held in
					// MyApplication.
					if (!app.registered) {
						showDialog();
					} else {
						Attend attend = new Attend(false, bundle
								.getInt("eventId"), app.userName, app.userEmail,
								app.userPassword);
						attend.execute();
					}
				}
			});

			newsTitle.setText(bundle.getString("eventName"));
			newsBody.setText(Html.fromHtml(bundle
					.getString("eventDescription")));
			newsBody.setMovementMethod(LinkMovementMethod.getInstance());
			newsDate.setText(bundle.getString("eventDate") + "    "
					+ bundle.getString("eventLocation"));

			// The first URL of this same list is the image that the favorites branch of doAction
			// saves.
			ArrayList<String> url = bundle.getStringArrayList("eventImageUrl");

			ImagePagerAdapter adapter = new ImagePagerAdapter(this, url);
			pager.setAdapter(adapter);
			mIndicator.setViewPager(pager);

			// When opened from MyFavoritesActivity, the back button shows the home icon and
			// add-to-favorites is disabled and hidden.
			if (bundle.getString("activity").equals("MyFavoritesActivity")) {
				back.setImageResource(R.drawable.home_page_button);
				ImageButton addToFavorites = (ImageButton) findViewById(R.id.add_favorites);
				addToFavorites.setEnabled(false);
				addToFavorites.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {

		// Adds a single item whose id is the long-pressed view's id, so the selection can be
		// traced back to that view.
		menu.add(0, // group id
				v.getId(), // item id
				0, // order (not used)
				"text that you want to show in the context menu - I use simply Copy");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the activity; auto-repeats from a held key fall
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The activity finishes whenever it leaves the foreground, so coming back to the event
		// means recreating it from an intent.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Bundle bundle = this.getIntent().getExtras();
		// Notification launches fetch the event through LaunchingNotification, using a URL made of
		// the root URL resource, the event-details parameter resource and the "idd" string extra.
		if (bundle.getString("caller").equals("notification")) {
			String id = bundle.getString("idd");

			LaunchingNotification mLaunchingNotification = new LaunchingNotification(
					this, getResources().getString(R.string.root_url)
							+ getResources().getString(R.string.eventDetailsParam)
							+ id);
			mLaunchingNotification.execute();

		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void onToggle(View v) {
		Actions.detailsFooter(v, this, counterRef);

	}

	public void backTo(View v) {
		finish();

	}

	public void doAction(View v) {

		switch (v.getId()) {

		case R.id.share:
			Log.d("share", "pssing here");
			Bundle bundle = this.getIntent().getExtras();
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			// The shared text is the event name, a newline, then the event's web page address
			// ending in the integer eventId, so id 42 ends in "?id=42".
			sharingIntent.putExtra(Intent.EXTRA_TEXT, bundle
					.getString("eventName")
					+ "\n "
					+ "http://events.example/EventDetails.aspx?id="
					+ bundle.getInt("eventId"));
			startActivity(Intent.createChooser(sharingIntent, "Share using"));

			break;
		case R.id.add_favorites:
			Bundle mbundle = this.getIntent().getExtras();
			Log.d("add favorite", "passed here");
			IndyactDbAdapter datasource = new IndyactDbAdapter(this);
			datasource.open();

			try {

				// A result of -1 or below is turned into an exception so it shares the catch path
				// with real failures; every failure is reported as an earlier save.
				if (datasource.createEvent(mbundle.getInt("eventId"),
						mbundle.getString("eventName"),
						mbundle.getString("eventDescription"),
						mbundle.getString("eventDate"),
						mbundle.getStringArrayList("eventImageUrl").get(0),
						mbundle.getString("eventLocation")) > -1) {
					Actions.onCreateDialog(this, "Event saved successfully.",
							false);
				} else {
					throw new Exception();
				}

			} catch (Exception e) {
				Actions.onCreateDialog(this, "Event had been previously saved.",
						false);
			}
			// Reached after either outcome, because the catch above swallows the exception.
			datasource.close();
			break;
		default:
			break;

		}

	}

	/**
	 * The positive button reads the three fields, dismisses the dialog and runs Attend with
	 * firstTime true. The negative button's empty listener leaves only the dialog's default
	 * dismissal.
	 */
	public void showDialog() {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_attend, null);
		final EditText name = (EditText) dialogView.findViewById(R.id.name);
		final EditText email = (EditText) dialogView.findViewById(R.id.email);
		final EditText password = (EditText) dialogView
				.findViewById(R.id.password);

		dialogBuilder
				.setView(dialogView)
				.setPositiveButton(R.string.attend,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								String userEmail = email.getText().toString();
								String userName = name.getText().toString();
								String userPassword = password.getText()
										.toString();

								dialog.dismiss();

								Attend attend = new Attend(true, bundle
										.getInt("eventId"), userName, userEmail,
										userPassword);
								attend.execute();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});

		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
	}

	/**
	 * Blocks on a network call and is run from Attend.doInBackground off the main thread.
	 * Exceptions are only printed, which leaves result as an empty string.
	 */
	public boolean isUnique(String email) {
		String myUrl = "http://203.0.113.10/indyact/IndyAct.WebServices/CoreServices.asmx/IsAuthorEmailUnique?email="
				+ encodeParam(email);
		String result = "";
		try {
			result = Actions.readEmail(myUrl);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// only the server's "false" means taken: a failed check leaves it to AttendEvent, which fails too and says why
		return !result.equals("false");
	}

	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	public void search(View v) {

		this.onSearchRequested();
	}

	/**
	 * conn is kept as a field so that onPostExecute can read the Connection's error message for
	 * statuses 4 and 5.
	 */
	public class Attend extends AsyncTask<String, Void, Integer> {

		Connection conn;
		String userName;
		String userEmail;
		String userPassword;
		int eventID;
		boolean firstTime;

		public Attend(boolean firstTime, int eventID, String userName,
				String userEmail, String userPassword) {
			this.eventID = eventID;
			this.userEmail = userEmail;
			this.userName = userName;
			this.userPassword = userPassword;
			this.firstTime = firstTime;
		}

		@Override
		protected Integer doInBackground(String... args) {
			// Status codes: 1 email already taken, 2 a field left empty, 3 request sent, 4 send
			// failed, 5 connection could not be set up.
			int status = 0;
			if (firstTime) {
				// All three fields must be non-empty, including the password, even though the
				// status 2 message names only username and email.
				if (!(userName.equals("")) && !(userEmail.equals(""))
						&& !(userPassword.equals(""))) {
					if (isUnique(userEmail)) {

						try {
							// Credentials are saved and registered is set before the service call,
							// so the user counts as registered even if attending then fails. The
							// file holds name, email and password, one per line, in the order
							// MainActivity reads them back.
							FileOutputStream fos = openFileOutput(
									MyApplication.USER_DATA, Context.MODE_PRIVATE);
							app.userEmail = userEmail;
							app.userName = userName;
							app.userPassword = userPassword;

							app.registered = true;
							BufferedWriter bw = new BufferedWriter(
									new OutputStreamWriter(fos));

							bw.write(userName);
							bw.newLine();
							bw.write(userEmail);
							bw.newLine();
							bw.write(userPassword);
							bw.newLine();
							bw.close();
							fos.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						String myUrl = "http://203.0.113.10/indyact/IndyAct.WebServices/eventservices.asmx/AttendEvent?eventid="
								+ eventID + "&attendeeName=" + encodeParam(userName)
								+ "&attendeeEmail=" + encodeParam(userEmail);

						conn = new Connection(myUrl);
						// Connection reports failures through getError().getState(). It is checked
						// once after construction (status 5) and again after send (4 failed, 3
						// succeeded).
						if (conn.getError().getState()) {
							status = 5;
						} else {
							conn.send();
							status = conn.getError().getState() ? 4 : 3;
						}
					} else {
						status = 1;
					}
				} else {
					status = 2;
				}
			} else {
				// Returning users send only the stored name and email; the password is not part of
				// this request.
				String myUrl = "http://203.0.113.10/indyact/IndyAct.WebServices/eventservices.asmx/AttendEvent?eventid="
						+ eventID + "&attendeeName=" + encodeParam(app.userName)
						+ "&attendeeEmail=" + encodeParam(app.userEmail);
				conn = new Connection(myUrl);
				if (conn.getError().getState()) {
					status = 5;
				} else {
					conn.send();
					status = conn.getError().getState() ? 4 : 3;
				}

			}
			return status;

		}

		@Override
		protected void onPostExecute(Integer status) {

			// Runs on the UI thread. Case 1 shows the message and still stores the entered
			// credentials and sets registered, so the next attend click skips the dialog.
			switch (status) {
			case 1:
				Actions.onCreateDialog(EventsDetailsActivity.this,
						"This E-mail already exist!", false);

				try {
					FileOutputStream fos = openFileOutput(MyApplication.USER_DATA,
							Context.MODE_PRIVATE);
					app.userEmail = userEmail;
					app.userName = userName;
					app.userPassword = userPassword;

					app.registered = true;
					BufferedWriter bw = new BufferedWriter(
							new OutputStreamWriter(fos));

					bw.write(userName);
					bw.newLine();
					bw.write(userEmail);
					bw.newLine();
					bw.write(userPassword);
					bw.newLine();
					bw.close();
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				break;
			case 2:
				Actions.onCreateDialog(EventsDetailsActivity.this,
						"Username and email can't be empty!", false);
				break;
			case 3:
				Actions.onCreateDialog(EventsDetailsActivity.this,
						"Event attended successfully!", false);
				break;
			case 4:
				// Cases 4 and 5 show the message carried by the Connection's error.
				Actions.onCreateDialog(EventsDetailsActivity.this, conn
						.getError().getMessage(), false);
				break;

			case 5:
				Actions.onCreateDialog(EventsDetailsActivity.this, conn
						.getError().getMessage(), false);
				break;
			}
		}
	}

}
