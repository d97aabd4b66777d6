/*
 * Shows one news item taken from its launching intent, and lets the user save it to the local
 * database or share it. When the caller extra is anything but "notification", onCreate fills the
 * title, HTML body, date and image pager from the intent extras. When it is "notification", those
 * views stay empty and onResume starts a LaunchingNotification task instead, using a URL built
 * from two string resources and the "idd" extra. The footer buttons call doAction, onToggle,
 * backTo and search. doAction reads the intent extras again rather than the views, except for the
 * share text, which uses the shown title and the newsId field.
 */
package com.renronor.indyact.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renronor.indyact.Actions;
import com.renronor.indyact.MyApplication;
import com.renronor.indyact.R;
import com.renronor.indyact.ViewResizing;
import com.renronor.indyact.adapters.ImagePagerAdapter;
import com.renronor.indyact.adapters.IndyactDbAdapter;
import com.renronor.indyact.asynctasks.LaunchingNotification;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class NewsDetailsActivity extends Activity {

	public TextView newsTitle;
	public TextView newsBody;
	ImageView imageView;
	public TextView newsDate;
	int categoryPosition, newsId;

	public ViewPager pager;
	public CirclePageIndicator mIndicator;
	/**
	 * Holder passed to Actions.detailsFooter on every toggle, so that call gets a value that
	 * outlives each click; onCreate sets it to 0.
	 */
	AtomicReference<Integer> counterRef;
	MyApplication app;

	protected void onCreate(Bundle savedInstanceState) {
		counterRef = new AtomicReference<Integer>();
		counterRef.set(0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_details);

		Bundle bundle = this.getIntent().getExtras();

		// Lifts every StrictMode thread check for the main thread, so blocking work done from it,
		// such as network or disk access in called code, is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		newsDate = (TextView) this.findViewById(R.id.news_date);
		newsTitle = (TextView) this.findViewById(R.id.news_title);
		newsBody = (TextView) this.findViewById(R.id.news_details);
		imageView = (ImageView) this.findViewById(R.id.news_image);

		View actionButton = findViewById(R.id.attendButton);
		actionButton.setVisibility(View.GONE);
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setImageResource(R.drawable.back_news);

		// The caller extra must be present, because equals is called on it. Only non-notification
		// launches carry the content extras read below.
		if (!bundle.getString("caller").equals("notification")) {

			ViewResizing.setPageTextResizing(this);

			pager = (ViewPager) findViewById(R.id.pager);
			mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

			// disallow parent to intercept touch event
			pager.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Stops parent views from taking over the gesture, so horizontal swipes reach
					// the pager; returning false leaves the event to the pager's own handling.
					pager.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});

			categoryPosition = bundle.getInt("categoryPosition");
			newsId = bundle.getInt("newsId");
			newsTitle.setText(bundle.getString("newsTitle"));
			// The body is read with get().toString() and rendered as HTML; the movement method set
			// next makes its links tappable.
			newsBody.setText(Html.fromHtml(bundle.get("newsBody").toString()));
			newsBody.setMovementMethod(LinkMovementMethod.getInstance());
			newsDate.setText(bundle.getString("newsDate"));

			if (newsId == 221) {// this news item always shows a fixed picture

				ArrayList<String> url = new ArrayList<String>();

				url.add("http://203.0.113.10/indyact/Temp/Media/6686f109-e1bb-4102-9c58-d940748069aa_NewsPicture.jpg");

				ImagePagerAdapter adapter = new ImagePagerAdapter(this, url);
				pager.setAdapter(adapter);
				mIndicator.setViewPager(pager);
			} else {
				// Every other item shows the image list supplied by the caller, one pager page per
				// URL.
				ArrayList<String> url = bundle
						.getStringArrayList("newsImageUrl");
				ImagePagerAdapter adapter = new ImagePagerAdapter(this, url);
				pager.setAdapter(adapter);
				mIndicator.setViewPager(pager);
			}

			// The activity extra must also be present here. When it names the favorites screen,
			// the add-to-favorites button is hidden and the back button gets the home icon.
			if (bundle.getString("activity").equals("MyFavoritesActivity")) {
				back.setImageResource(R.drawable.home_page_button);
				ImageButton btn = (ImageButton) findViewById(R.id.add_favorites);
				btn.setEnabled(false);
				btn.setVisibility(View.GONE);
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press finishes the screen; repeats from a held key and
		// other keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onPause() {
		super.onPause();
		// Finishing on every pause means the screen does not stay in the back stack once another
		// activity covers it, for example the share chooser.
		finish();
	}

	protected void onResume() {
		super.onResume();
		Bundle bundle = this.getIntent().getExtras();
		// The URL is root_url, then newsDetailsParam, then the idd extra appended as-is; for
		// example, an idd of "12" ends the URL with 12.
		if (bundle.getString("caller").equals("notification")) {
			String id = bundle.getString("idd");
			LaunchingNotification mLaunchingNotification = new LaunchingNotification(
					this, this.getResources().getString(R.string.root_url)
							+ this.getResources().getString(
									R.string.newsDetailsParam) + id);
			mLaunchingNotification.execute();
		}
	}

	protected void onStart() {
		super.onStart();
	}

	public void onToggle(View v) {
		Actions.detailsFooter(v, this, counterRef);
	}

	public void backTo(View v) {
		finish();
	}

	public void doAction(View v) {

		switch (v.getId()) {
		case R.id.add_favorites: {
			Bundle mbundle = getIntent().getExtras();
			Log.d("add favorite", "passed here");
			IndyactDbAdapter datasource = new IndyactDbAdapter(this);
			datasource.open();
			try {

				// A result below 0 is turned into an exception, so a failed insert and any
				// exception from createNews both end in the same "previously saved" dialog.
				long ln = datasource.createNews(mbundle.getInt("newsId"),
						mbundle.getString("newsTitle"),
						mbundle.getString("newsBody"),
						mbundle.getString("newsDate"),
						mbundle.getStringArrayList("newsImageUrl")

				);
				Log.d("ln=", ln + "");
				if (ln > -1) {
					Actions.onCreateDialog(this, "News saved successfully.",
							false);

				} else {
					throw new Exception();
				}
			} catch (Exception e) {
				Actions.onCreateDialog(this, "News had been previously saved.",
						false);
			}
			// Reached after either dialog, because the catch handles every Exception from the try.
			datasource.close();
		}
			break;
		case R.id.share: {
			Log.d("share", "pssing here");
			Bundle bundle = getIntent().getExtras();
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			// The share text is the shown title, a newline and a space, then the site's details
			// link with the newsId field appended.
			sharingIntent
					.putExtra(
							Intent.EXTRA_TEXT,
							newsTitle.getText()
									+ "\n "
									+ "http://news-portal.example/NewsDetails.aspx?id="
									+ newsId);
			startActivity(Intent.createChooser(sharingIntent, "Share using"));

		}
			break;
		default:
			break;
		}

	}

	public void search(View v) {
		onSearchRequested();
	}

}
