package com.renronor.indyact.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renronor.indyact.MyApplication;
import com.renronor.indyact.R;
import com.renronor.indyact.ViewResizing;
import com.renronor.indyact.classes.Album;

/**
 * Custom Array Adapter for List of Albums
 */
public class AlbumsListArrayAdapter extends ArrayAdapter<Album> { 
	private final Activity context;
	private final Album[] albums;
	
	MyApplication app;
	
	public AlbumsListArrayAdapter(Activity context, Album[] albums)
	{
		// The array is also handed to the superclass, so getCount follows its length.
		super(context, R.layout.abumlist_item, albums);
		this.context = context;
		this.albums = albums;
		// Casting fails unless the application object is a MyApplication.
		app = (MyApplication) context.getApplicationContext();
	}
	
	static class ViewHolder {
        public TextView titleTextView;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already carries its ViewHolder as tag, so lookups and resizing happen
		// once per row view.
		View rowView = convertView;//convertView which is recycled from earlier
		// if not null then no need to inflate
		Log.d("position",""+position);
		if (rowView == null) {
	        LayoutInflater inflater = context.getLayoutInflater();
	        //Inflate the custom layout
	        rowView = inflater.inflate(R.layout.abumlist_item, null, true);
		    // Configure view holder
		    ViewHolder viewHolder = new ViewHolder();
		    viewHolder.titleTextView = (TextView) rowView
		            .findViewById(R.id.album_title);
		    // Text is resized from its own current size, so it must run only once per inflated
		    // view.
		    ViewResizing.textResize(context, viewHolder.titleTextView, (int) viewHolder.titleTextView.getTextSize());
		    rowView.setTag(viewHolder);
		}

		// Fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		
		//Set the name of the album
		holder.titleTextView.setText(albums[position].getName());

	    return rowView;
	}
}
