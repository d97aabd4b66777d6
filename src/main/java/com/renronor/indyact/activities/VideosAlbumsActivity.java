/*
 * Lists the video albums and opens VideosActivity for the one tapped. onCreate sets up the tap
 * handler and starts Launching, which fetches the album list off the UI thread. In onPostExecute
 * it either shows the error message or sets an adapter over the albums. The tap handler reads the
 * Album back from the adapter by position and passes its id, name and type id to VideosActivity as
 * intent extras.
 */
package com.renronor.indyact.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.renronor.indyact.Actions;
import com.renronor.indyact.MyApplication;
import com.renronor.indyact.R;
import com.renronor.indyact.ViewResizing;
import com.renronor.indyact.adapters.AlbumsListArrayAdapter;
import com.renronor.indyact.classes.Album;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.parsers.ParserConfigurationException;

public class VideosAlbumsActivity extends Activity {
	ListView albumsList;
	/**
	 * The album id in the query is fixed, so this list does not depend on any intent extra.
	 */
	final private String getAlbums = "http://203.0.113.10/indyact/IndyAct.WebServices/mediaservices.asmx/GetAlbums?albumid=2";
	ProgressBar mProgressBar;
	MyApplication app;
	int footerButton;
	View mainBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videos_albums);
		mainBar = findViewById(R.id.main_bar);
		ImageButton Back = (ImageButton) findViewById(R.id.back);
		Back.setImageResource(R.drawable.back_view);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		// Defaults to home when the launching intent names no footer button.
		footerButton = getIntent().getIntExtra("footerButton", R.id.home);
		Actions.setFooterButtonState(this, footerButton);
		app = (MyApplication) getApplicationContext();
		albumsList = (ListView) findViewById(R.id.album_list);
		albumsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getApplicationContext(),
						VideosActivity.class);
				Bundle bundle = new Bundle();
				// The adapter set in onPostExecute supplies the Album for the tapped row.
				Album album = (Album) albumsList
						.getItemAtPosition(position);
				// albumId and albumName are the keys VideosActivity reads in its onCreate.
				bundle.putInt("albumId", album.getId());
				bundle.putString("albumName", album.getName());
				bundle.putInt("albumTypeId", album.getTypeId());
				bundle.putString("activity", "VideosAlbumsActivity");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		Launching launching = new Launching();
		launching.execute();
		ViewResizing.setPageTextResizing(this);
	}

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
		Album[] albums;

		@Override
		protected void onPreExecute() {
			mainBar.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.bringToFront();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			Log.d("launching", "passed here");
			AtomicReference<Album[]> dataContainer = new AtomicReference<Album[]>(
					null);
			try {
				// The album array comes back through the container. It is read even after a caught
				// exception and is then null unless already set.
				error = Actions.readAlbums(dataContainer, getAlbums);
			} catch (IOException e) {
				e.printStackTrace();

			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			albums = dataContainer.get();
			// The result code is always 1; onPostExecute decides by the error state.
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A true state shows the error message; otherwise the fetched albums fill the list.
			if (error.getState()) {
				Actions.onCreateDialog(VideosAlbumsActivity.this,
						error.getMessage(), false);
			} else {
				AlbumsListArrayAdapter mAdapter = new AlbumsListArrayAdapter(
						VideosAlbumsActivity.this, albums);
				albumsList.setAdapter(mAdapter);
			}
			mProgressBar.setVisibility(View.GONE);
		}
	}
}
