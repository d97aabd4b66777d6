/*
 * Binds a list of news items to search result rows that show each title, reusing recycled rows
 * through a view holder.
 */
package com.renronor.indyact.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renronor.indyact.R;
import com.renronor.indyact.ViewResizing;
import com.renronor.indyact.classes.News;

import java.util.ArrayList;

/**
 * Custom Array Adapter for search result lists
 */
public class SearchArrayAdapter extends ArrayAdapter<News> { 
	
	private final Activity context;
	private final ArrayList<News> news;
	
	public SearchArrayAdapter(Activity context, ArrayList<News> news)
	{
		// ArrayAdapter works on the list passed in, so items added to or removed from it show
		// after notifyDataSetChanged.
		super(context, R.layout.search_item, news);
		this.context = context;
		this.news = news;
	}
	
	static class ViewHolder {
        public TextView titleTextView;
        public ImageView bullet;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;//convertView which is recycled from earlier
		// if not null then no need to inflate

		if (rowView == null) {
	        LayoutInflater inflater = context.getLayoutInflater();
	        //Inflate the custom layout
	        rowView = inflater.inflate(R.layout.search_item, null, true);
	        // Configure view holder
		    ViewHolder viewHolder = new ViewHolder();
		    viewHolder.titleTextView = (TextView) rowView
		            .findViewById(R.id.news_title);
		    ViewResizing.textResize(context, viewHolder.titleTextView, (int) viewHolder.titleTextView.getTextSize());
		    // The bullet is looked up once, but getView never changes it, so it shows what the
		    // layout defines.
		    viewHolder.bullet = (ImageView) rowView.findViewById(R.id.news_bullet);
		    
		    rowView.setTag(viewHolder);
		}

		// Fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		
		// Only the title is set on each bind; a position outside the list makes get throw.
		holder.titleTextView.setText(news.get(position).getTitle());
		
		return rowView;
	}
}
