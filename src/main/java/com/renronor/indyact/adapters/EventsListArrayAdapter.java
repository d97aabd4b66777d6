package com.renronor.indyact.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.renronor.indyact.classes.Event;

/**
 * Custom Array Adapter for List of Events
 */
public class EventsListArrayAdapter extends ArrayAdapter<Event> { 
	private final Activity context;
	private final Event[] events;
	
	MyApplication app;

	public EventsListArrayAdapter(Activity context, Event[] events)
	{
		// The superclass takes the same array, so positions here match getCount.
		super(context, R.layout.eventslist_item, events);
		this.context = context;
		this.events = events;
		app = (MyApplication) context.getApplicationContext();
	}
	
	static class ViewHolder {
        public TextView titleTextView;
        public TextView dateTextView;
        public TextView bodyTextView;
        public ImageView imageView;
        /**
         * The URL of the event the row shows now; a task started for an earlier event of a
         * recycled row sees it changed.
         */
        public String thumbnailUrl;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;//convertView which is recycled from earlier
		// if not null then no need to inflate
		Log.d("position",""+position);
		if (rowView == null) {
	        LayoutInflater inflater = context.getLayoutInflater();
	        //Inflate the custom layout
	        rowView = inflater.inflate(R.layout.eventslist_item, null, true);
	        // Configure view holder
		    ViewHolder viewHolder = new ViewHolder();
		    viewHolder.titleTextView = (TextView) rowView
		            .findViewById(R.id.title_textView);
		    ViewResizing.textResize(context, viewHolder.titleTextView, (int) viewHolder.titleTextView.getTextSize());
		    
		    viewHolder.bodyTextView = (TextView) rowView
		            .findViewById(R.id.description_textView);
		    ViewResizing.textResize(context, viewHolder.bodyTextView, (int) viewHolder.bodyTextView.getTextSize());
		    
		    viewHolder.imageView = (ImageView) rowView.findViewById(R.id.news_image);
		    
		    viewHolder.dateTextView = (TextView) rowView.findViewById(R.id.date_textView);
		    ViewResizing.textResize(context, viewHolder.dateTextView, (int) viewHolder.dateTextView.getTextSize());
		    
		    rowView.setTag(viewHolder);
		}

		// Fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		
		holder.titleTextView.setText(events[position].getName());
		
		String dateMonth = events[position].getDate();
		
		// Throws if the location is null; only an empty string skips the prefix.
		if (!events[position].getLocation().equals(""))
			dateMonth = events[position].getLocation() + "   " + dateMonth;
		
		holder.dateTextView.setText(dateMonth);
		
		//set the thumbnailUrl
	    holder.thumbnailUrl = events[position].getThumbnailUrl();
		
		//Set the body of the event
        holder.bodyTextView.setText(Html.fromHtml(events[position].getDescription()));

	    //Start the thread load the thumbnail
		try
		{
			// A fresh task per bind; an older task still running for a recycled row leaves its
			// image alone.
			LoadImage mLoadImage = new LoadImage();
			// Called directly so the spinner shows at once on the UI thread; the framework's
			// no-argument onPreExecute is a separate method.
			mLoadImage.onPreExecute(holder);
			mLoadImage.execute(holder);
		}
		catch (Exception e) {}
		
		return rowView;
	}
	
	//Class to load thumbnails from server in a separate thread
	protected class LoadImage extends AsyncTask<ViewHolder, Void, Bitmap> {
		
		ViewHolder holder;
		String thumbnailUrl;
		
		protected void onPreExecute(ViewHolder h) {
			thumbnailUrl = h.thumbnailUrl;
			// Spinner rotates until onPostExecute clears the animation.
			Animation mRotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);
			h.imageView.setImageResource(R.drawable.spinner);
			h.imageView.startAnimation(mRotateAnimation);
		}

	    protected Bitmap doInBackground(ViewHolder... holder) {
	    	Bitmap img = null;
	    	// Saved for onPostExecute, which runs on the UI thread and needs the same holder.
	    	this.holder = holder[0];
	    	// A null URL skips the network read and ends with the default image.
	    	if (thumbnailUrl != null)
	    	{
	    		Connection conn = new Connection(thumbnailUrl);
	    		img = conn.readImage();
	    	}
	        return img;
	    }

	    /**
	     * Any failed or empty load falls back to default_image, so the spinner never stays.
	     */
	    protected void onPostExecute(Bitmap result) {
	    	if (!TextUtils.equals(holder.thumbnailUrl, thumbnailUrl))
	    		return;
	    	if (result!= null)
	    		holder.imageView.setImageBitmap(result);
	    	else
	    		holder.imageView.setImageResource(R.drawable.default_image);
	    	holder.imageView.clearAnimation();
	    }
	}
}
