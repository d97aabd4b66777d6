/*
 * Shows the media of one album in a grid. onCreate reads the album id and name from the intent
 * extras and makes a grid tap open DisplayActivity for that item. It then starts Launching, which
 * fetches the listing for the album off the UI thread. Launching stores the result in its own
 * field, which feeds the adapter, and in mediaList, which the tap handler indexes by grid
 * position.
 */
package com.renronor.indyact.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.renronor.indyact.Actions;
import com.renronor.indyact.MyApplication;
import com.renronor.indyact.R;
import com.renronor.indyact.ViewResizing;
import com.renronor.indyact.adapters.MediaAdapter;
import com.renronor.indyact.classes.Media;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.parsers.ParserConfigurationException;

public class VideosActivity extends Activity {
	GridView videos;
	/**
	 * Set on the background thread by Launching; it is the same array given to the adapter, so
	 * grid positions index into it.
	 */
	Media[] mediaList;
	Bundle bundle;
	int albumId;
	/**
	 * The album id is appended to this to form the listing request.
	 */
	final private String getVideos = "http://203.0.113.10/indyact/IndyAct.WebServices/mediaservices.asmx/GetMediaListing?albumid=";
	ProgressBar mProgressBar;
	MyApplication app;
	int footerButton;
	View mainBar;
	String albumName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pictures);

		footerButton = getIntent().getIntExtra("footerButton", R.id.home);
		mainBar = findViewById(R.id.main_bar);
		ImageButton Back = (ImageButton) findViewById(R.id.back);
		Back.setImageResource(R.drawable.back_albums);
		Actions.setFooterButtonState(this, footerButton);
		videos = (GridView) findViewById(R.id.gridview);
		app = (MyApplication)getApplicationContext();
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		bundle = getIntent().getExtras();
		// Needs extras on the launching intent; VideosAlbumsActivity supplies albumId and
		// albumName.
		albumId = bundle.getInt("albumId");
		albumName = bundle.getString("albumName");
		try {
			videos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {

	
					Intent intent = new Intent(getApplicationContext(),
							DisplayActivity.class);

					Bundle bundle = new Bundle();
					// Hands over the caption, date and image URL rather than the Media itself,
					// with this screen named as the source activity.
					Media m=mediaList[position];
					bundle.putString("caption",m.getcaption() );
					bundle.putString("date", m.getpublishingDate());
					bundle.putString("imageUrl", m.getImageUrl());
					bundle.putString("activity", "VideosActivity");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		} catch (Exception e) {
		}
		ViewResizing.setPageTextResizing(this);
		Launching launching = new Launching();
		launching.execute();	}

	public void backTo(View v) {
		finish();
	}

	public void onToggle(View v) {
		Actions.loadPage(v, this, -1);
	}

	public void search(View v) {
		onSearchRequested();
	}

	protected class Launching extends AsyncTask<Void, Void, Integer> {
		com.renronor.indyact.classes.Error error;
		Media[] media;

		@Override
		protected void onPreExecute() {
			mainBar.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.bringToFront();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			Log.d("launching", "passed here");
			// The parsed array comes back through this container. It is read below even after a
			// caught exception, and it holds null if nothing was set.
			AtomicReference<Media[]> dataContainer = new AtomicReference<Media[]>(
					null);
			try {
				error = Actions.readMedia(dataContainer, getVideos + albumId);
			} catch (IOException e) {
				e.printStackTrace();

			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			media = dataContainer.get();
			mediaList = media;
			// The result code is always 1; onPostExecute branches on the error state instead.
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// A true state shows the error message; otherwise the fetched array becomes the grid's
			// adapter.
			if (error.getState()) {
				Actions.onCreateDialog(VideosActivity.this,error.getMessage(), false);
			} else {
				MediaAdapter mAdapter = new MediaAdapter(VideosActivity.this,
						media);
				videos.setAdapter(mAdapter);
			}
			mProgressBar.setVisibility(View.GONE);
		}
	}
}
