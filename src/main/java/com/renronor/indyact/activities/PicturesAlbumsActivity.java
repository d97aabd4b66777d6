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

public class PicturesAlbumsActivity extends Activity{

	int footerButton; // save browsing-highlighted item
	View mainBar; // progress-bar-layout
	ProgressBar mProgressBar; // progress-bar item
	ListView albumsList;
	MyApplication app;

	private final String getAlbums = "http://203.0.113.10/indyact/IndyAct.WebServices/mediaservices.asmx/GetAlbums?albumid=1";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pictures_albums);

		// get latest settings from the calling intent
		footerButton = getIntent().getIntExtra("footerButton", R.id.home);

		// get progressbar view
		mainBar = findViewById(R.id.main_bar);

		((ImageButton) findViewById(R.id.back))
				.setImageResource(R.drawable.back_view);

		Actions.setFooterButtonState(this, footerButton);

		// find albums list view
		albumsList = (ListView) findViewById(R.id.album_list);

		app = (MyApplication) getApplicationContext();

		// get progressbar item
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

		//handles opening the pictures of a clicked album
		albumsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(),PicturesActivity.class);
				Bundle bundle = new Bundle(); //carry needed variables

				//get reference to the clicked item
				Album a = (Album) albumsList.getItemAtPosition(position);

				bundle.putInt("albumId", a.getId()); //put id in the bundle
				bundle.putString("albumName", a.getName()); //put name in the bundle
				bundle.putInt("albumTypeId", a.getTypeId()); //put type id in the bundle
				bundle.putString("activity", "PicturesAlbumsActivity"); //put caller activity name

				//pass bundle to intent
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// modify text size
		ViewResizing.setPageTextResizing(this);

		// launching the background thread
		Launching task = new Launching();
		task.execute();
	}

	protected class Launching extends AsyncTask<Void, Void, Integer> {
		Album[] albums;
		com.renronor.indyact.classes.Error error;
		protected void onPreExecute() {

			mainBar.setVisibility(View.VISIBLE);

			// show progress bar item
			mProgressBar.setVisibility(View.VISIBLE);

			mProgressBar.bringToFront();

		}

		protected Integer doInBackground(Void... params)   {
			Log.d("launching", "passed here");

			AtomicReference<Album[]> ref = new AtomicReference<Album[]>(null);

			try {
				error = Actions.readAlbums(ref, getAlbums);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			albums = ref.get();

			return 1;
		}

		protected void onPostExecute(Integer result) {

			if(error.getState()) {
				Actions.onCreateDialog(PicturesAlbumsActivity.this, error.getMessage(), false);
			}
			else {
				AlbumsListArrayAdapter adapter = new AlbumsListArrayAdapter(PicturesAlbumsActivity.this, albums);

				// associate list with the data source
				albumsList.setAdapter(adapter);
			}
			// hide progress bar item
			mProgressBar.setVisibility(View.GONE);
		}
	}

	public void backTo (View view) {
		this.finish();
	}

	public void onToggle(View view) {Actions.loadPage(view, PicturesAlbumsActivity.this, -1);}

	public void search(View view){
		onSearchRequested();
	}
}
