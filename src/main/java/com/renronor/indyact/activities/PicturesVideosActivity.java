/*
 * Offers a picture and a video entry that either browse albums or, when opened from
 * TakeActionActivity, let the user pick a file to upload. In upload mode, goTo starts a system
 * chooser with request code 0 for an image or 1 for a video. onActivityResult resolves the picked
 * item to a local path through getPath, which also stores that path in imagePath. An Upload task
 * then runs executeMultipartPost off the main thread, sending a JPEG-compressed bitmap for
 * pictures or the file's raw bytes for videos, and shows a dialog with the outcome. Upload mode is
 * decided each time by re-reading the intent's "activity" extra.
 */
package com.renronor.indyact.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renronor.indyact.Actions;
import com.renronor.indyact.MyApplication;
import com.renronor.indyact.R;
import com.renronor.indyact.ViewResizing;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.SystemDefaultHttpClient;

public class PicturesVideosActivity extends Activity{
	MyApplication app;
	Bundle bundle;
	TextView picturesTitle;
	TextView videosTitle;
	String selectedImagePath;
	String filemanagerstring;
	String Logo;
	int newsId;
	int column_index;
	String logo;
	int footerButton;
	/**
	 * Last resolved file path, written by getPath and read afterwards by onActivityResult and
	 * executeMultipartPost, so each new pick replaces it.
	 */
	String imagePath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pictures_videos);

		app = (MyApplication) getApplicationContext();

		bundle = getIntent().getExtras();
		// The calling intent must carry an "activity" string extra; without extras or that key
		// this line throws a NullPointerException.
		if (bundle.getString("activity").equals("TakeActionActivity")) {
			picturesTitle = (TextView) findViewById(R.id.pictures_title);
			picturesTitle.setText("Upload an Image");
			videosTitle = (TextView) findViewById(R.id.videos_title);
			videosTitle.setText("Upload a Video");

			ImageButton backButton = (ImageButton) findViewById(R.id.back);
			backButton.setImageResource(R.drawable.back_takeaction);

		}else
			((ImageButton) findViewById(R.id.back)).setImageResource(R.drawable.home_page_button);

		// Falls back to the home button id when the caller passed no footer state.
		footerButton = getIntent().getIntExtra("footerButton", R.id.home);

		Actions.setFooterButtonState(this, footerButton);

		ImageButton backButton = (ImageButton) findViewById(R.id.back);
		backButton.setImageResource(R.drawable.back_takeaction);

		// modify text size
		ViewResizing.setPageTextResizing(this);
	}

	/**
	 * Dispatches on the tapped bar's view id; any other id does nothing.
	 */
	public void goTo (View view) {

		int id = view.getId();

		Intent i = new Intent();

		switch(id) {

		case R.id.pictures_bar:
			// if called by TakeActionActivity, go to upload file manager
			if (bundle.getString("activity").equals("TakeActionActivity")) {
				i.setType("image/*");
				i.setAction(Intent.ACTION_GET_CONTENT);

				// Request code 0 marks a picture pick, which onActivityResult uses to decide
				// whether to decode a bitmap.
				startActivityForResult(Intent.createChooser(i,"Select Picture"), 0);
			}
			// otherwise, handle normal functionality (view pictures)
			else {
				i.setClass(this, PicturesAlbumsActivity.class);
				// Brings an already running albums screen forward instead of stacking a new
				// instance.
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);
			}
			break;

		case R.id.videos_bar:
			// if called by TakeActionActivity, go to upload file manager
			if (bundle.getString("activity").equals("TakeActionActivity")) {
				i.setType("video/*");
				i.setAction(Intent.ACTION_GET_CONTENT);

				startActivityForResult(Intent.createChooser(i,"Select Video"), 1);
			}
			else {
				i.setClass(this, VideosAlbumsActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled picks and other request codes are ignored.
		if (resultCode == RESULT_OK) {

			if (requestCode == 0 || requestCode == 1) {
				Log.d("select pivture", "passed her");

				Uri selectedImageUri = data.getData();
				filemanagerstring = selectedImageUri.getPath();
				Log.d("select3", "passed her");

				// Must run before the decode below, because getPath is what sets imagePath.
				selectedImagePath = getPath(selectedImageUri);

				// The file name is the last path segment: "/sdcard/DCIM/a.jpg" splits into 4
				// pieces, so index 3 gives "a.jpg".
				int i = selectedImagePath.split("/").length;
				String imageName = selectedImagePath.split("/")[i - 1];


				// Only pictures are decoded; a video passes null, which executeMultipartPost takes
				// as the signal to send the file's raw bytes.
				Bitmap bm = requestCode == 0 ? BitmapFactory.decodeFile(imagePath) : null;
				Upload upload = new Upload(imageName);
				upload.execute(bm);

			} 

		}
	}

	public String getPath(Uri uri) {
		String[] projection ={MediaStore.Images.Media.DATA};
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		column_index=cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		// When the provider has no DATA column (index -1) or a null value there,
		// Actions.copyToCache supplies a path to read from instead.
		imagePath = column_index < 0 || cursor.isNull(column_index) ? Actions.copyToCache(this, uri) : cursor.getString(column_index);
		return imagePath;
	}

	public void executeMultipartPost(String imageName, Bitmap bi) throws Exception {
			// a picked video (no bitmap) is sent as the chosen file's bytes
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Pictures are re-encoded as JPEG at quality 75 out of 100, so the uploaded bytes are
			// not the original file's.
			if (bi != null) bi.compress(Bitmap.CompressFormat.JPEG, 75, bos);
			byte[] data = bi != null ? bos.toByteArray() : Files.readAllBytes(new File(imagePath).toPath());
			HttpClient httpClient = new SystemDefaultHttpClient();
			HttpPost postRequest = new HttpPost("http://203.0.113.10/indyact/IndyAct.WebServices/postData.aspx?returnformat=json&method=testUpload");
			ByteArrayBody bab = new ByteArrayBody(data, imageName);


			// Each part below becomes one form field; the file content goes in the "data" part,
			// named after imageName.
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

			reqEntity.addPart("filename", new StringBody(imageName));
			reqEntity.addPart("caption", new StringBody(imageName));
			reqEntity.addPart("typeId", new StringBody("1"));
			reqEntity.addPart("authorName", new StringBody(app.userName));
			reqEntity.addPart("authorEmail", new StringBody(app.userEmail));
			reqEntity.addPart("beAnonymous", new StringBody("true"));
			reqEntity.addPart("data", bab);
			reqEntity.addPart("newsId", new StringBody(""+newsId));
			reqEntity.addPart("eventId", new StringBody("0"));

			postRequest.setEntity(reqEntity);

			HttpResponse response = httpClient.execute(postRequest);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			String sResponse;

			// Only the first line of the reply is read and printed; the upload counts as
			// successful whenever no exception is thrown.
			sResponse = reader.readLine();
			reader.close();
			httpClient.getConnectionManager().shutdown();

			System.out.println("Response: " + sResponse);
	}

	public void backTo (View v) { this.finish(); }

	public void onToggle(View v) {Actions.loadPage(v, PicturesVideosActivity.this, footerButton);}

	protected class Upload extends AsyncTask<Bitmap, Void, Integer> {

		String imageName;

		public Upload (String imageName) {
			this.imageName = imageName;
		}

		/**
		 * Returns 1 when any exception occurred and 2 when the request completed; onPostExecute
		 * maps these to the two dialogs.
		 */
		protected Integer doInBackground(Bitmap... params)   {

			try {
				executeMultipartPost(imageName, params[0]);
			} catch (Exception e1) {
				e1.printStackTrace();
				return 1;
			}

			return 2;
		}

		protected void onPostExecute(Integer result) {
			
			switch(result) {
			case 1:
				Actions.onCreateDialog(PicturesVideosActivity.this, "Error in uploading!", false); 
				break;
			case 2:
				Actions.onCreateDialog(PicturesVideosActivity.this, "Media sent successfully!", true);
				break;
			}
		}
	}
}
