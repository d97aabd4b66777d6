package com.renronor.indyact.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renronor.indyact.Actions;
import com.renronor.indyact.MyApplication;
import com.renronor.indyact.R;
import com.renronor.indyact.ViewResizing;
import com.renronor.indyact.adapters.SearchArrayAdapter;
import com.renronor.indyact.adapters.SectionedListArrayAdapter;
import com.renronor.indyact.classes.Event;
import com.renronor.indyact.classes.Media;
import com.renronor.indyact.classes.News;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.parsers.ParserConfigurationException;

public class SearchActivity extends Activity{
	TextView noResult;
	View mainBar;
	View footer;
	String query;
	ProgressBar mProgressBar;
	SearchArrayAdapter adapter;
	ListView searchList; // search list
	MyApplication app;

	private final String searchNews = "http://203.0.113.10/indyact/IndyAct.WebServices/NewsServices.asmx/GetSearchNewsListing?searchQuery=";
	private final String searchEvents = "http://203.0.113.10/indyact/IndyAct.WebServices/eventservices.asmx/GetSearchEventsListing?searchQuery=";
	private final String searchMedia = "http://203.0.113.10/indyact/IndyAct.WebServices/mediaservices.asmx/GetSearchMediaListing?searchQuery=";

	protected void onCreate(Bundle savedInstanceState) {
		Log.d("passed here", "search activity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		
		app = (MyApplication) getApplicationContext();
		
		noResult = (TextView) findViewById(R.id.no_result_message);

		mainBar = findViewById(R.id.main_bar);

		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

		searchList = (ListView) findViewById(R.id.searchNewsList);
		//handles opening the details of a clicked row
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = null;
				Bundle bundle = new Bundle(); //carry needed variables

				//get reference to the clicked item
				Object object = searchList.getItemAtPosition(position);

				if (object instanceof News) {
					intent = new Intent(getApplicationContext(),NewsDetailsActivity.class);

					bundle.putInt("categoryPosition", -1);
					bundle.putInt("newsId", ((News) object).getId()); //put id in the bundle
					bundle.putString("newsTitle", ((News) object).getTitle()); //put title in the bundle
					bundle.putString("newsBody", ((News) object).getBody()); //put body in the bundle
					bundle.putString("newsDate", ((News) object).getDate()); //put date in the bundle
					bundle.putString("caller", "SearchActivity");
					bundle.putStringArrayList("newsImageUrl", ((News) object).getImageUrlToDisplay());
					bundle.putString("activity", "SearchActivity");
				}
				else if (object instanceof Event) {
					intent = new Intent(getApplicationContext(),EventsDetailsActivity.class);
					
					bundle.putInt("eventId", ((Event) object).getId()); //put id in the bundle
					bundle.putString("eventName", ((Event) object).getName()); //put title in the bundle
					bundle.putString("eventDescription", ((Event) object).getDescription()); //put body in the bundle
					bundle.putString("eventDate", ((Event) object).getDate()); //put date in the bundle
					bundle.putString("eventLocation", ((Event) object).getLocation());
					
					bundle.putString("caller", "SearchActivity");
					bundle.putStringArrayList("eventImageUrl", ((Event) object).getImageUrlToDisplay());
					bundle.putString("activity", "SearchActivity");
				}
				else if (object instanceof Media) {
					intent = new Intent(getApplicationContext(),DisplayActivity.class);

					bundle.putString("caption", ((Media) object).getcaption()); //put caption in the bundle
					bundle.putString("caller", "SearchActivity");
					bundle.putString("date", ((Media) object).getpublishingDate());
					bundle.putString("imageUrl", ((Media) object).getImageUrl());	
					bundle.putString("activity", "SearchActivity");
				}
				
				//pass bundle to intent
				intent.putExtras(bundle);
				// go to the detail page
				startActivity(intent);
			}
		});

		// modify text size
		ViewResizing.setPageTextResizing(this);

		//Get query from the user
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Call search once intent is received
	 * @param intent - Search intent
	 */
	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);

			doMySearch mySearch = new doMySearch(query);
			mySearch.execute();
		}
	}

	//searches news, events and media for the query and shows the results in the list
	protected class doMySearch extends AsyncTask<Void, Void, Integer> {
		String query;
		News [] n = null;
		Event [] e = null;
		Media [] m = null;
		com.renronor.indyact.classes.Error error;
		com.renronor.indyact.classes.Error error1;
		com.renronor.indyact.classes.Error error2;
		com.renronor.indyact.classes.Error error3;
		int nC = 0;
		int eC = 0;
		int mC = 0;
		ArrayList <Object> objects = new ArrayList<Object>();

		public doMySearch (String query) {
			this.query = query;
		}

		protected void onPreExecute() {
			// encode the query for use in the Web Service URL, spaces as %20
			try {
				query = URLEncoder.encode(query, "UTF-8").replace("+", "%20");
			} catch (UnsupportedEncodingException ex) {
				query = query.replaceAll(" ", "%20");
			}

			mainBar.setVisibility(View.VISIBLE);
			// show progress bar
			mProgressBar.setVisibility(View.VISIBLE);

			mProgressBar.bringToFront();
		}


		protected Integer doInBackground(Void... params) {
			AtomicReference<News[]> refN = new AtomicReference<News[]>(null);
			AtomicReference<Event[]> refE = new AtomicReference<Event[]>(null);
			AtomicReference<Media[]> refM = new AtomicReference<Media[]>(null);
			try {
				error1 = Actions.readNews(refN, searchNews + query);
				Log.d("passed after news", "events");
				error2 = Actions.readEvents(refE, searchEvents + query);
				Log.d("passed after events", "events");
				error3 = Actions.readMedia(refM, searchMedia + query);
				// the first of the three that failed is shown
				error = error1.getState() ? error1 : error2.getState() ? error2 : error3;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			n = refN.get();
			e = refE.get();
			m = refM.get();
			nC = n.length;
			eC = e.length;
			mC = m.length;
			objects.addAll(new ArrayList<Object>(Arrays.asList(n)));
			objects.addAll(new ArrayList<Object>(Arrays.asList(e)));
			objects.addAll(new ArrayList<Object>(Arrays.asList(m)));
			return 1;
		}

		protected void onPostExecute(Integer result) {
			if(error.getState()) {
				mProgressBar.setVisibility(View.GONE);
				Actions.onCreateDialog(SearchActivity.this, error.getMessage(), false);
			}
			else if (nC == 0 && mC == 0 && eC == 0){
				noResult.setText(R.string.no_result_message);
				searchList.setAdapter(null);
			}
			else {
				// pass data to the customized array adapter
				SectionedListArrayAdapter adapter = new SectionedListArrayAdapter(SearchActivity.this, objects.toArray(new Object[objects.size()]), nC, eC, mC);
				// associate list with the data source
				searchList.setAdapter(adapter);

			}
			// hide progress bar item
			mProgressBar.setVisibility(View.GONE);
		}

	}

	public void searchNews(View view){
		onSearchRequested();
	}

	public void backTo (View view) { this.finish(); }

	public void search(View view){
		onSearchRequested();
	}
}
