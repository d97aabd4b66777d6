/*
 * Shows news items as rows with a title, a date and a thumbnail fetched from the network. getView
 * builds a fresh row and holder for each position, fills the text, then starts a LoadImage1 task
 * that shows a spinning placeholder, downloads the thumbnail in the background and finally sets
 * the bitmap or a default image. Because each row and holder are new, each task writes only to the
 * image view it was started for.
 */
package com.renronor.indyact.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renronor.indyact.MyApplication;
import com.renronor.indyact.R;
import com.renronor.indyact.ViewResizing;
import com.renronor.indyact.classes.Connection;
import com.renronor.indyact.classes.News;

/**
 * Custom Array Adapter for List of News
 */
public class NewsListArrayAdapter extends ArrayAdapter<News> { 
	private final Activity context;
	private final News[] news;
	private int categoryPosition;
	
	MyApplication app;
	
	public NewsListArrayAdapter(Activity context, News[] news, int categoryPosition)
	{
		super(context, R.layout.newslist_item, news);
		this.context = context;
		this.news = news;
		this.categoryPosition = categoryPosition;
		app = (MyApplication) context.getApplicationContext();
	}
	
	/**
	 * Tag of a single row; thumbnailUrl carries the item's URL to the background task.
	 */
	static class ViewHolder {
        public TextView titleTextView;
        public TextView dateTextView;
        public ImageView imageView;
        public String thumbnailUrl;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("position",""+position);
		// A new row is always inflated; convertView is not reused
		View rowView = context.getLayoutInflater().inflate(R.layout.newslist_item, null, true);
        // Configure view holder
	    ViewHolder holder = new ViewHolder();
	    holder.titleTextView = (TextView) rowView
	            .findViewById(R.id.news_title);
	    ViewResizing.textResize(context, holder.titleTextView, (int) holder.titleTextView.getTextSize());
	    
	    holder.imageView = (ImageView) rowView.findViewById(R.id.news_image);
	    
	    holder.dateTextView = (TextView) rowView.findViewById(R.id.news_date);
	    ViewResizing.textResize(context, holder.dateTextView, (int) holder.dateTextView.getTextSize());
	    
	    rowView.setTag(holder);
		
		holder.titleTextView.setText(news[position].getTitle());

		
		holder.dateTextView.setText(news[position].getDate());
		
		//Start the thread load the thumbnail
		holder.thumbnailUrl = news[position].getThumbnailUrl();

		// Any exception while starting the task is dropped, so the row is still returned with the
		// spinner showing.
		try
		{
			LoadImage1 mLoadImage = new LoadImage1();
			// Called directly with the holder because the framework's own onPreExecute takes no
			// argument; this puts the spinner up before the download starts.
			mLoadImage.onPreExecute(holder);
			mLoadImage.execute(holder);
		}
		catch (Exception e) {}

		return rowView;
	}
	
	//Class to load thumbnails from server in a separate thread
	protected class LoadImage1 extends AsyncTask<ViewHolder, Void, Bitmap> {
		
		ViewHolder holder;
		
		protected void onPreExecute(ViewHolder h) {
			Animation mRotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);
			h.imageView.setImageResource(R.drawable.spinner);
			h.imageView.startAnimation(mRotateAnimation);
		}

	    /**
	     * A null URL skips the connection and returns null, which onPostExecute turns into the
	     * default image.
	     */
	    protected Bitmap doInBackground(ViewHolder... holder) {
	    	Bitmap img = null;
	    	// Stored so onPostExecute, which gets only the bitmap, can reach this row's image
	    	// view.
	    	this.holder = holder[0];
	    	if (this.holder.thumbnailUrl != null)
	    	{
	    		Connection conn = new Connection(this.holder.thumbnailUrl);
	    		img = conn.readImage();
	    	}
	        return img;
	    }

	    protected void onPostExecute(Bitmap result) {
	    	if (result!= null)
	    		holder.imageView.setImageBitmap(result);
	    	else
	    		holder.imageView.setImageResource(R.drawable.default_image);
	    	holder.imageView.clearAnimation();
	    }

	}
	
}
