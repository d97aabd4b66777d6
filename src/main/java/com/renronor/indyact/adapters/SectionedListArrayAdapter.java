/*
 * Builds the rows of one list that shows favourite news, then events, then media, each group under
 * its own header. The array must hold the three kinds in that order, and the counters give the
 * group sizes, so each header row is found by position alone. getView inflates a layout that
 * matches the item's type, fills a ViewHolder, and for media starts a LoadImage task. That task
 * shows a spinner, downloads the thumbnail off the main thread, and puts the bitmap into the row's
 * ImageView.
 */
package com.renronor.indyact.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Html;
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
import com.renronor.indyact.classes.Media;
import com.renronor.indyact.classes.News;

public class SectionedListArrayAdapter extends ArrayAdapter<Object> {

	private final Activity context;
	/**
	 * Kept beside the ArrayAdapter's own copy so getView can index and type-check items directly.
	 */
	private final Object[] objects;
	/**
	 * Group sizes used to place section headers: with 3 news and 2 events, the events header
	 * appears at position 3 and the media header at position 5.
	 */
	int counterNews = 0;
	int counterEvents = 0;
	int counterMedia = 0;
	MyApplication app;

	public SectionedListArrayAdapter(Activity context, Object[] objects, int counterNews, int counterEvents, int counterMedia) {
		super(context, R.layout.fav_newslist_item, objects);
		this.context = context;
		this.objects = objects;
		this.counterNews = counterNews;
		this.counterEvents = counterEvents;
		this.counterMedia = counterMedia;
		this.app = (MyApplication) context.getApplicationContext();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = null;
		Log.d("position", position + "");
		Log.d("conterNews", counterNews + "");
		Log.d("conterEvents", counterEvents + "");
		final ViewHolder holder = new ViewHolder();
		LayoutInflater inflater = context.getLayoutInflater();
		Log.d("object name=", objects[position].getClass().getName());
		if (objects[position] instanceof News) {
			rowView = inflater.inflate(R.layout.fav_newslist_item, null, true);
			// The news header is shown at position 0 and hidden explicitly on every other news
			// row.
			if (position == 0) {
				ViewResizing.textResize(context, ((TextView) rowView.findViewById(R.id.news_header)),
						(int) ((TextView) rowView.findViewById(R.id.news_header)).getTextSize());
				rowView.findViewById(R.id.news_header).setVisibility(View.VISIBLE);
			} else
				rowView.findViewById(R.id.news_header).setVisibility(View.GONE);

			holder.titleTextView = (TextView) rowView.findViewById(R.id.news_title);
			ViewResizing.textResize(context, holder.titleTextView, (int) holder.titleTextView.getTextSize());
			holder.dateTextView = (TextView) rowView.findViewById(R.id.news_date);
			ViewResizing.textResize(context, holder.dateTextView, (int) holder.dateTextView.getTextSize());

		} else if (objects[position] instanceof Event) {
			rowView = inflater.inflate(R.layout.fav_eventslist_item, null, true);
			// Only the first event row makes its header visible; other event rows keep the
			// visibility set in the layout.
			if (position == counterNews) {
				ViewResizing.textResize(context, (TextView) rowView.findViewById(R.id.events_header),
						(int) ((TextView) rowView.findViewById(R.id.events_header)).getTextSize());
				rowView.findViewById(R.id.events_header).setVisibility(View.VISIBLE);
			}

			holder.titleTextView = (TextView) rowView.findViewById(R.id.title_textView);
			holder.bodyTextView = (TextView) rowView.findViewById(R.id.description_textView);
			holder.dateTextView = (TextView) rowView.findViewById(R.id.date_textView);
		} else if (objects[position] instanceof Media) {
			rowView = inflater.inflate(R.layout.fav_medialist_item, null, true);
			// Media begins after both earlier groups, so with 3 news and 2 events the header shows
			// at position 5.
			if (position == (counterEvents + counterNews)) {
				ViewResizing.textResize(context, ((TextView) rowView.findViewById(R.id.media_header)),
						(int) ((TextView) rowView.findViewById(R.id.media_header)).getTextSize());
				rowView.findViewById(R.id.media_header).setVisibility(View.VISIBLE);
			}

			holder.titleTextView = (TextView) rowView.findViewById(R.id.image_caption);
			holder.image = (ImageView) rowView.findViewById(R.id.image);

		}

		rowView.setTag(holder);

		// The second pass fills in the text, now that the first pass has bound the holder's views
		// for this type.
		if (objects[position] instanceof News) {
			holder.titleTextView.setText(((News) objects[position]).getTitle());
			holder.dateTextView.setText(((News) objects[position]).getDate());
			// The news thumbnail URL is stored on the holder, but only media rows start an image
			// task.
			holder.thumbnailUrl = ((News) objects[position]).getThumbnailUrl();
		} else if (objects[position] instanceof Event) {
			holder.titleTextView.setText(((Event) objects[position]).getName());
			ViewResizing.textResize(context, holder.titleTextView, (int) holder.titleTextView.getTextSize());
			String text = ((Event) objects[position]).getDate();
			// The location is prefixed with three spaces only when it is non-empty: "Hall" becomes
			// "Hall" + "   " + date. getLocation must not return null.
			if (!((Event) objects[position]).getLocation().equals(""))
				text = ((Event) objects[position]).getLocation() + "   " + text;
			holder.dateTextView.setText(text);
			ViewResizing.textResize(context, holder.dateTextView, (int) holder.dateTextView.getTextSize());

			// The event description is HTML, so it is rendered rather than shown as raw tags.
			holder.bodyTextView.setText(Html.fromHtml(((Event) objects[position]).getDescription()));
			ViewResizing.textResize(context, holder.bodyTextView, (int) holder.bodyTextView.getTextSize());
		}

		else if (objects[position] instanceof Media) {
			holder.titleTextView.setText(((Media) objects[position]).getcaption());
			ViewResizing.textResize(context, holder.titleTextView, (int) holder.titleTextView.getTextSize());

			holder.thumbnailUrl = ((Media) objects[position]).getThumbnailUrl();
			LoadImage mLoadImage = new LoadImage();
			// This onPreExecute takes a ViewHolder, so it is an overload and not the AsyncTask
			// callback, and execute will not run it. Calling it here sets up the spinner, or hides
			// the image, on the main thread before the download begins.
			mLoadImage.onPreExecute(holder);
			mLoadImage.execute(holder);
		}

		return rowView;
	}

	/*******************************************************
	 * 
	 * LoadImage an asynchronous task to fetch the image from its URL
	 * 
	 *****************************************************/
	protected class LoadImage extends AsyncTask<ViewHolder, Void, Bitmap> {

		/**
		 * Set in doInBackground and read in onPostExecute. AsyncTask runs these in that order, so
		 * the field is filled before it is read.
		 */
		ViewHolder holder;

		protected void onPreExecute(ViewHolder h) {
			// When the URL is null the image is hidden, but the task still runs and onPostExecute
			// then sets the default image on the hidden view.
			if (h.thumbnailUrl == null) {
				h.image.setVisibility(View.GONE);
			}
			else
			{
				Animation rotate = AnimationUtils.loadAnimation(context, R.anim.rotate);
				h.image.setImageResource(R.drawable.spinner);
				h.image.startAnimation(rotate);
			}
		}

		/**
		 * Runs on a background thread and uses only the first holder passed in. It returns null
		 * when there is no URL, and otherwise returns whatever Connection.readImage gives.
		 */
		protected Bitmap doInBackground(ViewHolder... holder) {
			Bitmap img = null;
			this.holder = holder[0];
			if (this.holder.thumbnailUrl != null) {
				Connection conn = new Connection(this.holder.thumbnailUrl);
				img = conn.readImage();
			}
			return img;
		}

		/**
		 * Runs on the main thread and falls back to default_image when the download gave null. The
		 * spinner's rotation is stopped in both cases.
		 */
		protected void onPostExecute(Bitmap result) {
			if (result != null)
				holder.image.setImageBitmap(result);
			else
				holder.image.setImageResource(R.drawable.default_image);
			holder.image.clearAnimation();
		}
	}

	/**
	 * Which fields are set depends on the row type: news sets title and date, events set title,
	 * body and date, and media sets title and image.
	 */
	static class ViewHolder {
		public TextView titleTextView;
		public TextView dateTextView;
		public TextView bodyTextView;
		public ImageView image;
		public String thumbnailUrl;
	}

}
