/*
 * Shows the pictures of one album in a grid. onCreate reads albumId and albumName from the intent
 * extras, sets up the grid's click handler, and starts Launching, which fetches the album's media
 * list off the main thread. On success the list fills a MediaAdapter and is kept in mediaList. The
 * click handler indexes mediaList by grid position to open DisplayActivity with the picture's
 * caption, date and image URL. On failure an error dialog is shown instead.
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

public class PicturesActivity extends Activity {
	GridView pictures;
	MyApplication app;
	/**
	 * Set from Launching's background thread; it stays null until that task finishes, so the grid
	 * has no items to click before then.
	 */
	Media[] mediaList;
	ProgressBar mProgressBar;
	private final String getPictures = "http://203.0.113.10/indyact/IndyAct.WebServices/mediaservices.asmx/GetMediaListing?albumId=";
	int albumId;
	String albumName;
	Bundle bundle;
	View mainBar;
	int footerButton;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pictures);

		footerButton = getIntent().getIntExtra("footerButton", R.id.home);
		mainBar = findViewById(R.id.main_bar);
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setImageResource(R.drawable.back_albums);

		Actions.setFooterButtonState(this, footerButton);
		pictures = (GridView) findViewById(R.id.gridview);
		app = ((MyApplication) this.getApplicationContext());
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		bundle = this.getIntent().getExtras();
		// Bundle.getInt gives 0 when the albumId extra is absent.
		albumId = bundle.getInt("albumId");
		albumName = bundle.getString("albumName");
		pictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				Intent intent = new Intent(getApplicationContext(),
						DisplayActivity.class);
				Bundle bundle = new Bundle();
				// The grid's adapter holds this same array, so the grid position indexes it
				// directly.
				Media media = mediaList[position];
				bundle.putString("caption", media.getcaption());
				bundle.putString("date", media.getpublishingDate());
				// One file name is mapped to a fixed image URL instead of media.getImageUrl(); it
				// is the same URL NewsDetailsActivity shows for newsId 221.
				if (media.getfileName().equals(
						"6686f109-e1bb-4102-9c58-d940748069aa.jpg")) {
					bundle.putString(
							"imageUrl",
							"http://203.0.113.10/indyact/Temp/Media/6686f109-e1bb-4102-9c58-d940748069aa_NewsPicture.jpg");
				} else {
					bundle.putString("imageUrl", media.getImageUrl());
				}
				bundle.putString("activity", "PicturesActivity");
				intent.putExtras(bundle);
				startActivity(intent);// show the selected picture

			}
		});
		ViewResizing.setPageTextResizing(this);

		Launching launching = new Launching();
		launching.execute();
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
		Media[] media;
		com.renronor.indyact.classes.Error error;

		protected void onPreExecute() {
			mainBar.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.bringToFront();
		}

		protected Integer doInBackground(Void... params) {
			Log.d("launching", "passed here");
			AtomicReference<Media[]> ref = new AtomicReference<Media[]>(null);
			try {
				// The listing URL ends with the album id; for example, albumId 7 ends the query
				// with albumId=7.
				error = Actions.readMedia(ref, getPictures + albumId);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}

			// The task and the activity share the same array: the task uses it for the adapter,
			// and the click handler uses it for lookups.
			media = ref.get();
			mediaList = media;
			return 1;
		}

		protected void onPostExecute(Integer result) {
			if (error.getState()) {
				Actions.onCreateDialog(PicturesActivity.this, error.getMessage(), false);
			} else {
				MediaAdapter adapter = new MediaAdapter(PicturesActivity.this,
						media);
				pictures.setAdapter(adapter);
			}
			// Hides the spinner after either the dialog or the adapter is set.
			mProgressBar.setVisibility(View.GONE);

		}
	}
}
