/*
 * Binds an array of media items to list rows showing a caption and an image, reusing rows the list
 * recycles. Images come ready as bitmaps from each item, so no loading happens here.
 */
package com.renronor.indyact.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renronor.indyact.MyApplication;
import com.renronor.indyact.R;
import com.renronor.indyact.ViewResizing;
import com.renronor.indyact.classes.Media;

/**
 * Custom Array Adapter for List of Media Images
 */
public class MediaListArrayAdapter extends ArrayAdapter<Media> { 
	private final Activity context;
	private final Media[] media;
	
	MyApplication app;

	public MediaListArrayAdapter(Activity context, Media[] media)
	{
		super(context, R.layout.media_list_item, media);
		this.context = context;
		this.media = media;
		app = (MyApplication) context.getApplicationContext();
	}
	
	static class ViewHolder {
        public TextView titleTextView;
        public ImageView imageView;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;//convertView which is recycled from earlier
		// if not null then no need to inflate
		Log.d("position",""+position);
		// Only a freshly inflated row gets a holder and a resized caption; a recycled row already
		// carries both in its tag, so resizing runs once per view.
		if (rowView == null) {
	        LayoutInflater inflater = context.getLayoutInflater();
	        //Inflate the custom layout
	        rowView = inflater.inflate(R.layout.media_list_item, null, true);
	        // Configure view holder
		    ViewHolder viewHolder = new ViewHolder();
		    viewHolder.titleTextView = (TextView) rowView
		            .findViewById(R.id.image_caption);
		    ViewResizing.textResize(context, viewHolder.titleTextView, (int) viewHolder.titleTextView.getTextSize());
		    
		    viewHolder.imageView = (ImageView) rowView.findViewById(R.id.image);
		    
		    rowView.setTag(viewHolder);
		}

		// Fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		
		holder.titleTextView.setText(media[position].getcaption());

		// Caption and image are both set on every bind, so a recycled row never keeps what its
		// earlier item showed.
		holder.imageView.setImageBitmap(media[position].getImage());

		return rowView;
	}
}
