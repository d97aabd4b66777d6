/*
 * Supplies square thumbnails for an array of media items, fetching each image over the network off
 * the UI thread. getView builds a new image view per call and starts one LoadImage task for it.
 * The task shows a spinning placeholder first, downloads in doInBackground, then sets the bitmap
 * or a default image and stops the spin.
 */
package com.renronor.indyact.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renronor.indyact.R;
import com.renronor.indyact.classes.Connection;
import com.renronor.indyact.classes.Media;

/**
 * Adapter that loads media thumbnails into square image views.
 */
public class MediaAdapter extends BaseAdapter {

	    Context context;
	    Media[] media;

	    public MediaAdapter(Context context, Media[] media) {
	        this.context = context;
	        this.media = media;
	    }

	    public int getCount() {
	        return media.length;
	    }

	    /**
	     * Every position gives no item and id 0; only getCount and getView read the media array.
	     */
	    public Object getItem(int position) {
	        return null;
	    }

	    public long getItemId(int position) {
	        return 0;
	    }
	    
	    // create a new ImageView for each item referenced by the Adapter
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // convertView is never reused, so each task owns its own view and a late result cannot
	        // land on a view bound to another item; 200 by 200 is in pixels.
	        ImageView imageView = new ImageView(context);
	        imageView.setLayoutParams(new AbsListView.LayoutParams(200, 200));
	        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        imageView.setPadding(2, 2, 2, 2);

	        LoadImage load = new LoadImage(media[position].getThumbnailUrl());
	        // Called by hand: the framework calls only its no-argument onPreExecute.
	        load.onPreExecute(imageView);
	        load.execute(imageView);
	        return imageView;
	    }

	    protected class LoadImage extends AsyncTask<ImageView, Void, Bitmap> {
	    	
	    	String thumbnailUrl;
	    	ImageView i;

	    	public LoadImage(String thumbnailUrl){
	    		this.thumbnailUrl = thumbnailUrl;
	    	}

	    	/**
	    	 * A null URL hides the view; doInBackground then returns null without connecting, and
	    	 * onPostExecute still puts the default image on the hidden view.
	    	 */
	    	protected void onPreExecute(ImageView i) {
	    		if (thumbnailUrl == null)
	    			i.setVisibility(View.GONE);
	    		else
	    		{
	    			Animation mRotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);
	    			i.setImageResource(R.drawable.spinner);
	    			i.startAnimation(mRotateAnimation);
	    		}
	    	}

		    protected Bitmap doInBackground(ImageView... imageView) {
		    	Bitmap img = null;
		    	// Kept for onPostExecute, which receives only the bitmap and runs on the UI
		    	// thread.
		    	this.i = imageView[0];
		    	if (this.thumbnailUrl != null)
		    	{
		    		Connection conn = new Connection(this.thumbnailUrl);
		    		img = conn.readImage();
		    	}
		        return img;
		    }

		    protected void onPostExecute(Bitmap result) {
		    	if (result!= null)
		    		i.setImageBitmap(result);
		    	else
		    		i.setImageResource(R.drawable.default_image);
		    	i.clearAnimation();
		    }

	    }
}
