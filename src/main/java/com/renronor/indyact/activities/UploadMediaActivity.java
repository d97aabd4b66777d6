/*
 * Lets the user build a list of media items, each with a caption, a thumbnail and a local file
 * path, and then post them one by one as multipart forms. The add button puts a fresh Media in
 * currentMedia and opens a dialog. Its choose button starts the system content picker, and
 * onActivityResult fills currentMedia with a thumbnail, a timestamped name and a path. The
 * dialog's Add button then stores the item in myMedia. The list view is rebuilt from myMedia after
 * each add or context-menu delete. Submitting runs sendRequest off the UI thread, which reads each
 * item's file from its path and uploads it, stopping at the first failure.
 */
package com.renronor.indyact.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.renronor.indyact.Actions;
import com.renronor.indyact.MyApplication;
import com.renronor.indyact.R;
import com.renronor.indyact.ViewResizing;
import com.renronor.indyact.adapters.MediaListArrayAdapter;
import com.renronor.indyact.classes.Connection;
import com.renronor.indyact.classes.Media;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UploadMediaActivity extends Activity {
	// select media request code
	private static final int SELECT_PICTURE = 1;
	// store the selected thumbnails
	ArrayList<Bitmap> myImages = new ArrayList<Bitmap>();

	// used to build the media file names
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	// store image's names
	ArrayList<String> imagesName = new ArrayList<String>();

	/**
	 * Items waiting to be uploaded, in display order. add() always builds the adapter from this
	 * list, so a list-view position is also an index here, which the context-menu delete relies
	 * on.
	 */
	ArrayList<Media> myMedia=new ArrayList<Media>();
	ListView choosedMedia;
	ProgressBar progressBar;
	// User's caption of image
	String caption;
	/**
	 * Id of the footer button shown as active, taken from the launching intent (home when absent)
	 * and passed on by onToggle.
	 */
	int footerButton;
	Button choose;
	// decide if the user will be anonymous or not
	boolean showMe = false;
	int newsId;
	Cursor cursor;
	int column_index;
	String filemanagerstring;
	/**
	 * Local path of the last picked file, set as a side effect of getPath and copied into
	 * currentMedia in onActivityResult.
	 */
	String mediaPath;
	String selectedMediaPath;
	/**
	 * Item being built by the open dialog. addMedia replaces it before each dialog, so a picker
	 * result lands on the newest item.
	 */
	Media currentMedia;
	String logo;
	String postImageUrl = "http://203.0.113.10/indyact/IndyAct.WebServices/postData.aspx";
	String Logo;
	/**
	 * Application object that supplies the user name and email sent with each upload.
	 */
	MyApplication app;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_layout);
		app = (MyApplication)getApplicationContext();
		choosedMedia= (ListView)findViewById(R.id.media_to_upload);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		// Long-pressing a row opens the menu inflated in onCreateContextMenu; its delete entry is
		// handled in onContextItemSelected.
		registerForContextMenu(choosedMedia);
		ImageButton Back = (ImageButton) findViewById(R.id.back);
		Back.setImageResource(R.drawable.back_takeaction);

		// footer bottons
		footerButton = getIntent().getIntExtra("footerButton", R.id.home);
		Actions.setFooterButtonState(this, footerButton);
		ViewResizing.setPageTextResizing(this);
		}
		

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.fav_context_menu, menu);

	}

	public void onToggle(View v) {
		Actions.loadPage(v, this, footerButton);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu is registered on the list view, so this info is an adapter one whose position
		// is the long-pressed row.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Log.d("groupId",""+info.position);
		switch(item.getItemId()) {
		case R.id.delete:
			// The position indexes myMedia directly because the adapter is built from it in the
			// same order; add() then redraws the list without the item.
			myMedia.remove (info.position);
			add();
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}	
	/**
	 * Click handler for the dialog's choose button. The any-type, openable filter allows images or
	 * videos, and the reply comes back to onActivityResult under SELECT_PICTURE.
	 */
	public void chooseMedia(View view) {
		if (view.getId() == R.id.image_choosed) {
			Intent intent = new Intent();
			Log.d("passing here","choosing Media");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(Intent.createChooser(intent, "Select Media"), SELECT_PICTURE);
		}
	}

	public void addMedia(View view) {
		if (view.getId() == R.id.add_media) {
			Log.d("passing here","adding Media");
			// The Media is created before the dialog opens so the picker result and the caption
			// both land on the same object.
			currentMedia= new Media();
			showDialog();
		}
	}

	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View textEntryView = inflater.inflate(R.layout.dialog_add_media, null);
        // Kept in a field so onActivityResult can mark this button once a file is picked.
        choose =(Button) textEntryView.findViewById(R.id.image_choosed);
        final EditText captionEditText= (EditText)textEntryView.findViewById(R.id.caption);
        builder.setView(textEntryView)
		// Add action buttons
		.setPositiveButton("Add",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						caption = captionEditText.getText().toString();
						dialog.dismiss();
						currentMedia.setcaption(caption);
						// An item without a file name means no pick succeeded in this dialog, so
						// it is left out; the list is redrawn either way.
						if(currentMedia.getfileName()!=null)
							myMedia.add(currentMedia);
						add();
					}
				}).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		builder.create().show();
	}

	public void add(){
		// Builds a new adapter over an array copy of myMedia, so the view shows later list changes
		// only after this runs again.
		MediaListArrayAdapter adapter=	new MediaListArrayAdapter(this,myMedia.toArray(new Media[myMedia.size()]));
		choosedMedia.setAdapter(adapter);
	}
	public void upload(View view) {

		if (view.getId() == R.id.submit) {

			// An empty list only shows a message; otherwise a new sendRequest uploads every item
			// in order.
			if (myMedia.isEmpty()) {
				Actions.onCreateDialog(this, "You didn't choose any media!", false);
			} else {
					sendRequest sendR = new sendRequest();
					sendR.execute();
			}

		}
	}
	
	public void backTo(View v) {
		finish();
	}

	public void search(View v) {
		onSearchRequested();
		}


	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// check if the reault is OK
		if (resultCode == RESULT_OK && requestCode == SELECT_PICTURE) {
			Log.d("select pivture", "passed her");
			// get the URI of the chosen media
			Uri selectedMediaUri = data.getData();
	        filemanagerstring = selectedMediaUri.getPath();

			Log.d("select3", "passed her");
	        // Gives a readable local path, copying the content to the cache when the provider has
	        // none; this also sets mediaPath.
	        selectedMediaPath = getPath(selectedMediaUri);
			try {
				Bitmap thumb;
				// The choice goes by the extension of the resolved path, case-insensitive and over
				// the whole string. For example, /x/IMG.JPG becomes /x/img.jpg and is decoded as
				// an image, while clip.mp4 gets a video thumbnail.
				if(selectedMediaPath.toLowerCase().matches(".*\\.(jpe?g|png)")){
					Log.d("passed here", "it is an image");
					// decode image size and scale it fast
					thumb  = decodeUri(selectedMediaUri);
				}
				else{
					thumb =ThumbnailUtils.createVideoThumbnail(selectedMediaPath, MediaStore.Images.Thumbnails.MINI_KIND);
				}
				myImages.add(thumb);
				String now = sdf.format(new Date());
				// The name has no extension yet; uploadVideo appends the picked file's extension
				// before sending.
				String fileName =  "Media_" + now;
				currentMedia.setImage(thumb);
				currentMedia.setFileName(fileName);
				currentMedia.setPath(mediaPath);
				
			} catch (FileNotFoundException e) {
				// Reached when decodeUri cannot open the content; the setters above are skipped,
				// so this pick gives currentMedia no thumbnail, name or path.
				e.printStackTrace();
			}
			
			// Marks the choose button of the dialog made by the last showDialog call.
			choose.setHint("Choosed");
			choose.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);

		}
	}

	/**
	 * Asks the provider for the data column of the URI. If the column is missing or null,
	 * Actions.copyToCache supplies the path instead. The result is also stored in mediaPath, which
	 * onActivityResult copies into the item.
	 */
	public String getPath(Uri uri) {
        String[] projection = { MediaStore.Video.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null); 
        column_index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
        cursor.moveToFirst();
        mediaPath = column_index < 0 || cursor.isNull(column_index) ? Actions.copyToCache(this, uri) : cursor.getString(column_index);
        return mediaPath;
	}
	/**
	 * Sends one item with its thumbnail bitmap, recompressed as JPEG at quality 90, as the data
	 * part rather than the file. It logs any exception and returns false, and it reads only the
	 * first line of the reply.
	 */
	public boolean executeMultipartPost(Media media){
		 try {
	            ByteArrayOutputStream bos = new ByteArrayOutputStream();
	            Bitmap bm = media.getImage();
	            bm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
	            byte[] data = bos.toByteArray();
	           HttpClient httpClient = new SystemDefaultHttpClient();
	           HttpPost postRequest = new HttpPost(
	                 "http://203.0.113.10/indyact/IndyAct.WebServices/postData.aspx?returnformat=json&method=testUpload");
	            ByteArrayBody bab = new ByteArrayBody(data, media.getfileName());
	            MultipartEntity reqEntity = new MultipartEntity(
	                  HttpMultipartMode.BROWSER_COMPATIBLE);
	            reqEntity.addPart("filename", new StringBody(media.getfileName()));
	            reqEntity.addPart("caption", new StringBody(media.getcaption()));
	            reqEntity.addPart("typeId", new StringBody("1"));
	            reqEntity.addPart("authorName", new StringBody(app.userName));
	            reqEntity.addPart("authorEmail", new StringBody(app.userEmail));
	            reqEntity.addPart("beAnonymous", new StringBody(showMe + ""));
	            reqEntity.addPart("data", bab);
	            reqEntity.addPart("newsId", new StringBody("0"));
	            reqEntity.addPart("eventId", new StringBody("0"));
	            postRequest.setEntity(reqEntity);
	            HttpResponse response = httpClient.execute(postRequest);
	            BufferedReader reader = new BufferedReader(new InputStreamReader(
	                  response.getEntity().getContent(), "UTF-8"));
	            String sResponse = reader.readLine();
	            System.out.println("Response: " +sResponse);
	           return true;
	        } catch (Exception e) {
	            Log.e(e.getClass().getName(), e.getMessage());
	            return false;
	        }
	}
	/**
	 * Uploads one item from its local path. It reads the whole file into memory, then posts it as
	 * a browser-compatible multipart form with the caption, author and anonymity fields. It
	 * returns true whenever no exception escapes; the status and body are only printed. The item's
	 * file name is changed in place, so each call on the same item appends another extension.
	 */
	private boolean uploadVideo(final Media media) throws ParseException,
			IOException {
		int bytesRead, bytesAvailable, bufferSize;
		byte[] buffer;
		int maxBufferSize = 1 * 1024 * 1024;
		String urlString = "http://203.0.113.10/indyact/IndyAct.WebServices/postData.aspx?returnformat=json&method=testUpload";
		HttpClient httpclient = new SystemDefaultHttpClient();
		HttpPost httppost = new HttpPost(urlString);

		File file = new File(media.getPath());
		FileInputStream fileInputStream = new FileInputStream(file);
		// append the original file extension to the generated name
		media.setFileName(media.getfileName() + "."
				+ file.getName().substring(file.getName().lastIndexOf('.') + 1));
		Log.d("file name", media.getfileName());
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		reqEntity.addPart("filename", new StringBody(media.getfileName()));
		reqEntity.addPart("caption", new StringBody(media.getcaption()));
		reqEntity.addPart("typeId", new StringBody("1"));
		reqEntity.addPart("authorName", new StringBody(app.userName));
		reqEntity.addPart("authorEmail", new StringBody(app.userEmail));
		reqEntity.addPart("beAnonymous", new StringBody(showMe + ""));
		bytesAvailable = fileInputStream.available();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The buffer is sized once from the total available, capped at 1 MiB. Later reads ask for
		// at most the remaining bytes, which never exceeds that size.
		bufferSize = Math.min(bytesAvailable, maxBufferSize);
		buffer = new byte[bufferSize];

		// read file and write it into form...
		bytesRead = fileInputStream.read(buffer, 0, bufferSize);
		// For a 2.5 MiB file, reads of 1, 1 and 0.5 MiB follow. Then available() gives 0, a
		// zero-length read returns 0, and the loop ends.
		while (bytesRead > 0) {
			bos.write(buffer, 0, bytesRead);
			bytesAvailable = fileInputStream.available();
			bufferSize = Math.min(bytesAvailable, maxBufferSize);
			bytesRead = fileInputStream.read(buffer, 0, bufferSize);

		}
		fileInputStream.close();

		byte[] data = bos.toByteArray();
		ByteArrayBody bab = new ByteArrayBody(data, media.getfileName());
		reqEntity.addPart("data", bab);

		reqEntity.addPart("newsId", new StringBody("0"));
		reqEntity.addPart("eventId", new StringBody("0"));

		httppost.setEntity(reqEntity);

		System.out.println("executing request " + httppost.getRequestLine());
		HttpResponse response = httpclient.execute(httppost);
		HttpEntity resEntity = response.getEntity();

		System.out.println(response.getStatusLine());
		if (resEntity != null) {
			System.out.println(EntityUtils.toString(resEntity));
		}
		// The body is consumed so the connection is released before this call's own client is shut
		// down.
		if (resEntity != null) {
			resEntity.consumeContent();
		}
		httpclient.getConnectionManager().shutdown();
		return true;
	}
	//decodes image and scales it to reduce memory consumption
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o);

        // The new size we want to scale to
        final int REQUIRED_SIZE=140;

        // Find the correct scale value. It should be the power of 2.
        int width_tmp=o.outWidth, height_tmp=o.outHeight;
        int scale=1;
        // Halves while both sides would stay at least 140 after halving. For 1000x600: 500x300
        // (scale 2), then 250x150 (scale 4), then 125 is below 140, so scale stays 4 and the
        // result is about 250x150.
        while(true){
            if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE){
                break;
            }
            width_tmp/=2;
            height_tmp/=2;
            scale*=2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize=scale;
        // The stream is opened again because the bounds pass consumed the first one.
        return BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o2);
    }
    /**
     * Runs the uploads off the UI thread. Result 1 means every item was sent; 2 means one returned
     * false or threw, and later items are then not sent.
     */
    protected class sendRequest extends AsyncTask<Void, Void, Integer> {
		Connection conn;

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			for(int i=0;i<myMedia.size();i++){
				try {
					if(!uploadVideo(myMedia.get(i)))
						return 2;
				} catch (ParseException e) {
					e.printStackTrace();
					return 2;
				} catch (IOException e) {
					e.printStackTrace();
					return 2;
				}
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			progressBar.setVisibility(View.INVISIBLE);
			switch(result)
			{
			case 1:
				// Only the list view is emptied here; myMedia keeps its items.
				choosedMedia.setAdapter(null);
				Actions.onCreateDialog(UploadMediaActivity.this, "Media Submitted!", true);
				break;
			case 2:
				Actions.onCreateDialog(UploadMediaActivity.this, "Error in Submitting", false);
				break;
			default:
				break;
			}
		}
	}
}
