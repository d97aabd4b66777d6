package com.renronor.indyact.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.renronor.indyact.R;
import com.renronor.indyact.ViewResizing;
import com.renronor.indyact.classes.Category;

/**
 * ArrayAdapter to customize the action bar buttons
 */
public class ActionBarArrayAdapter extends ArrayAdapter<Category> {
	/**
	 * Activity rather than Context because rows are inflated with its layout inflater.
	 */
	private final Activity context;
	private final Category[] category;
	/**
	 * Indexed by the same position as category; must be at least as long, or getView throws.
	 */
	private final boolean[] mHighlightedPositions;
	
	public ActionBarArrayAdapter(Activity context, Category[] category, boolean[] mHighlightedPositions)
	{
		super(context, R.layout.newslist_action_bar_item, category);
		this.context = context;
		this.category = category;
		this.mHighlightedPositions = mHighlightedPositions;
	}
	
	static class ViewHolder {
        public Button button;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("position= ", ""+ position);
		// Throws if the entry at this position is null, since toString is called on it.
		Log.d("category",category[position].toString());
		View rowView = convertView;//convertView which is recycled from earlier
		// if not null then no need to inflate
		if (rowView == null) {
	        LayoutInflater inflater = context.getLayoutInflater();
	        //Inflate the custom layout
	        rowView = inflater.inflate(R.layout.newslist_action_bar_item, null, true);
		    // Configure view holder
		    final ViewHolder viewHolder = new ViewHolder();
		    viewHolder.button = (Button) rowView.findViewById(R.id.category_button);
		    // Resizing runs only when the row is first inflated, so a recycled row is never
		    // resized twice.
		    ViewResizing.textResize(context, viewHolder.button, (int)viewHolder.button.getTextSize());
		    rowView.setTag(viewHolder);
		}
		
		// Fill data
		final ViewHolder holder = (ViewHolder) rowView.getTag();
		
		//set the text
		holder.button.setText(category[position].getName());
		
		//change the background depending on whether it is selected or not
		if (mHighlightedPositions[position])
		{
			holder.button.setBackgroundResource(R.drawable.selected);
			holder.button.setTextColor(context.getResources().getColor(R.color.title_text_color));
		}
		else
		{
			holder.button.setBackgroundResource(R.drawable.unselected);
			holder.button.setTextColor(Color.BLACK);
		}

	    return rowView;
	}
}
