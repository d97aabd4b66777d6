/*
 * Fetches the event listing from a web service on a background task and shows it in a list;
 * tapping a row opens EventsDetailsActivity with that event's fields packed into extras. onCreate
 * sets the footer state and then calls startMyActivity, which looks up the views, wires the row
 * listener and only then starts LaunchingEvent. LaunchingEvent shows the progress bar, reads the
 * events through Actions.readEvents, and either installs the adapter or shows the error in a
 * dialog.
 */
package com.renronor.indyact.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.renronor.indyact.Actions;
import com.renronor.indyact.MyApplication;
import com.renronor.indyact.R;
import com.renronor.indyact.ViewResizing;
import com.renronor.indyact.adapters.EventsListArrayAdapter;
import com.renronor.indyact.classes.Event;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.parsers.ParserConfigurationException;

public class EventsListActivity extends Activity {

	MyApplication app;
	ListView eventList;
	int footerButton;
	ArrayList<Event> events;
	boolean launching;
	ProgressBar mProgressBar;
	View mainBar;
	/**
	 * The top=10 query parameter limits how many events the listing returns.
	 */
	final String eventsSource = "http://203.0.113.10/indyact/IndyAct.WebServices/eventservices.asmx/"
			+ "GetEventsListing?top=10";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eventslist);

		// Falls back to R.id.home when the launching intent has no footerButton extra.
		footerButton = this.getIntent().getIntExtra("footerButton",
				R.id.home);

		Actions.setFooterButtonState(this, footerButton);
		ViewResizing.setPageTextResizing(this);

		startMyActivity();

	}

	private void startMyActivity() {

		initializeViews();

		launching = true;

		// The listener is attached here, but the list gets its adapter only later in
		// LaunchingEvent.onPostExecute.
		eventsList();
		LaunchingEvent eventLaunching = new LaunchingEvent();
		eventLaunching.execute();

	}

	private void initializeViews() {

		app = (MyApplication) getApplicationContext();
		launching = true;
		mainBar = findViewById(R.id.main_bar);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
	}

	private void eventsList() {
		eventList = (ListView) findViewById(R.id.events_list);

		eventList.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// These keys are exactly the ones EventsDetailsActivity reads. The caller
				// "eventslist" makes it fill its views, and the activity tag keeps the normal back
				// button and favorites button.
				Intent i = new Intent(getApplicationContext(),
						EventsDetailsActivity.class);
				Bundle bundle = new Bundle();
				Event event = (Event) eventList.getItemAtPosition(position);
				bundle.putInt("eventId", event.getId());
				bundle.putString("eventName", event.getName());
				bundle.putString("eventDescription", event.getDescription());
				bundle.putString("eventDate", event.getDate());
				bundle.putString("caller", "eventslist");
				bundle.putString("eventLocation", event.getLocation());
				bundle.putStringArrayList("eventImageUrl",
						event.getImageUrlToDisplay());
				bundle.putString("activity", "EventsListActivity");
				i.putExtras(bundle);
				startActivity(i);

			}
		});
	}

	public void backTo(View v) {
		finish();
	}

	public void onToggle(View v) {
		Actions.loadPage(v, this, -1);
	}

	public void search(View v) {

		this.onSearchRequested();
	}

	protected class LaunchingEvent extends AsyncTask<Void, Void, Integer> {

		Event[] eventArray;

		com.renronor.indyact.classes.Error error;

		@Override
		protected void onPreExecute() {
			// The main bar is shown only while launching; the progress bar is always shown and
			// raised above the list.
			if (launching)
				mainBar.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.bringToFront();
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			Log.d("launching", "passed here");
			AtomicReference<Event[]> ref = new AtomicReference<Event[]>(null);
			try {
				// readEvents fills ref with the parsed events and returns an Error describing the
				// outcome. If it throws, error and eventArray keep their earlier values.
				error = Actions.readEvents(ref, eventsSource);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			eventArray = ref.get();

			// The returned value is constant, and onPostExecute ignores it.
			return 1;
		}

		@Override
		protected void onPostExecute(Integer unused) {
			if (error.getState())
				Actions.onCreateDialog(EventsListActivity.this,
						error.getMessage(), false);
			else {
				EventsListArrayAdapter adapter = new EventsListArrayAdapter(
						EventsListActivity.this, eventArray);
				eventList.setAdapter(adapter);

			}
			// Hidden after both the error path and the success path.
			mProgressBar.setVisibility(View.GONE);
		}
	}

}
