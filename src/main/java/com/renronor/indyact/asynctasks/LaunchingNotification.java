/*
 * Loads one news item or event from a URL and fills in the detail screen of the activity that
 * started it. The activity's type chooses the branch: NewsDetailsActivity reads news and
 * EventsDetailsActivity reads events, each keeping only the first item. onPreExecute shows a
 * progress dialog, doInBackground stores the item and any Error in fields, and onPostExecute reads
 * those fields on the main thread. It then shows either an error dialog or the title, body, date
 * and an image pager, and dismisses the progress dialog last.
 */
package com.renronor.indyact.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.renronor.indyact.Actions;
import com.renronor.indyact.R;
import com.renronor.indyact.ViewResizing;
import com.renronor.indyact.activities.EventsDetailsActivity;
import com.renronor.indyact.activities.NewsDetailsActivity;
import com.renronor.indyact.adapters.ImagePagerAdapter;
import com.renronor.indyact.classes.Event;
import com.renronor.indyact.classes.News;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.parsers.ParserConfigurationException;

public class LaunchingNotification extends AsyncTask<Void, Void, Integer> {

	News news;
	Event event;
	ProgressDialog dialog;
	Activity activity;
	/**
	 * Starts as a fresh Error, so onPostExecute can call getState even when no read runs or the
	 * read throws.
	 */
	com.renronor.indyact.classes.Error error;
	String url;

	public LaunchingNotification(Activity activity, String url) {

		this.activity = activity;
		this.url = url;
		this.error = new com.renronor.indyact.classes.Error();
	}

	@Override
	protected void onPreExecute() {

		dialog = ProgressDialog.show(activity, "", "loading", false);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		Log.d("launching", "passed here");
		Actions.setScreenWidthHeight(activity);

		if (activity instanceof NewsDetailsActivity) {

			AtomicReference<News[]> rNews = new AtomicReference<News[]>(null);

			// Exceptions are only printed, so when the read throws, error keeps its earlier value
			// and news falls back to a blank item below.
			try {
				error = Actions.readNews(rNews, url);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			News[] newsArray = rNews.get();

			// A null or empty array makes this index throw. The throw is caught, so news becomes a
			// blank News rather than null, and onPostExecute can always dereference it.
			try {
				news = newsArray[0];
			} catch (Exception e) {

				news = new News();
			}
		}

		else if (activity instanceof EventsDetailsActivity) {

			AtomicReference<Event[]> rEvent = new AtomicReference<Event[]>(null);

			try {
				error = Actions.readEvents(rEvent, url);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Event[] events = rEvent.get();

			// Same fallback as for news: a missing first event yields a blank Event.
			try {
				event = events[0];
			} catch (Exception e) {
				event = new Event();
			}
		}

		// The result is always 1, and onPostExecute does not read it; the outcome travels through
		// error and the item fields.
		return 1;
	}

	@Override
	protected void onPostExecute(Integer result) {

		ViewResizing.setPageTextResizing(activity);

		// An error state wins, so the detail views are left unfilled, but the progress dialog is
		// still dismissed at the end.
		if (error.getState()) {
			Actions.onCreateDialog(activity, error.getMessage(), false);
		} else if (activity instanceof NewsDetailsActivity) {

			final NewsDetailsActivity nActivity = (NewsDetailsActivity) activity;
			// getImageUrlToDisplay gives a one-entry list of "" when there are no images, so the
			// pager still has one page.
			ArrayList<String> url = news.getImageUrlToDisplay();

			nActivity.pager = (ViewPager) nActivity.findViewById(R.id.pager);
			nActivity.mIndicator = (CirclePageIndicator) nActivity.findViewById(R.id.indicator);

			// Asks the pager's parent not to intercept touches so swipes reach the pager.
			// Returning false lets the pager handle the event itself.
			nActivity.pager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					nActivity.pager.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});

			ImagePagerAdapter adapter = new ImagePagerAdapter(activity, url);
			nActivity.pager.setAdapter(adapter);
			nActivity.mIndicator.setViewPager(nActivity.pager);

			nActivity.newsTitle.setText(news.getTitle());
			Log.d("news Title", news.getTitle());
			nActivity.newsBody.setText(Html.fromHtml(news.getBody()));
			Log.d("news body", news.getBody());
			nActivity.newsBody.setMovementMethod(LinkMovementMethod.getInstance());
			nActivity.newsDate.setText(news.getDate());
			Log.d("news date", news.getDate());

		}

		else if (activity instanceof EventsDetailsActivity) {
			final EventsDetailsActivity eActivity = (EventsDetailsActivity) activity;

			eActivity.newsTitle.setText(event.getName());
			eActivity.newsBody.setText(Html.fromHtml(event.getDescription()));
			eActivity.newsBody.setMovementMethod(LinkMovementMethod.getInstance());
			// Date and location are joined with two spaces, and the location is included even when
			// it is empty.
			eActivity.newsDate.setText(event.getDate() + "  " + event.getLocation());
			ArrayList<String> url = event.getImageUrlToDisplay();

			eActivity.pager = (ViewPager) eActivity.findViewById(R.id.pager);
			eActivity.mIndicator = (CirclePageIndicator) eActivity.findViewById(R.id.indicator);

			eActivity.pager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					eActivity.pager.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});

			ImagePagerAdapter adapter = new ImagePagerAdapter(eActivity, url);
			eActivity.pager.setAdapter(adapter);
			eActivity.mIndicator.setViewPager(eActivity.pager);

		}

		// The dialog is created in onPreExecute; the check also covers the case where it was
		// already closed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
