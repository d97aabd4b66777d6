/*
 * Lists news by category; categories are fetched first and then the news of the selected category,
 * both off the main thread. onCreate sets the footer state and runs LaunchingCategory. Its
 * onPostExecute either shows an error dialog or builds the horizontal category bar and the news
 * list, then starts LaunchingNews for category 0. categoryArray is shared by both tasks and the
 * click handlers, and it is also stored on the application object. Each Category keeps its fetched
 * news, so a later tap on it shows that news without a new request. Tapping a news row opens
 * NewsDetailsActivity with the item's fields as extras.
 */
package com.renronor.indyact.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.devsmart.android.ui.HorizontialListView;
import com.renronor.indyact.Actions;
import com.renronor.indyact.MyApplication;
import com.renronor.indyact.R;
import com.renronor.indyact.ViewResizing;
import com.renronor.indyact.adapters.ActionBarArrayAdapter;
import com.renronor.indyact.adapters.NewsListArrayAdapter;
import com.renronor.indyact.classes.Category;
import com.renronor.indyact.classes.News;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.parsers.ParserConfigurationException;

public class NewsListActivity extends Activity {
	/**
	 * Written on LaunchingCategory's background thread, and used on the UI thread only from its
	 * onPostExecute onward.
	 */
	public Category[] categoryArray;
	final String newsSource = "http://203.0.113.10/indyact/IndyAct.WebServices/NewsServices.asmx/GetNewsListing?categoryId=";
	final String categorySource = "http://203.0.113.10/indyact/IndyAct.WebServices/NewsServices.asmx/GetNewsCategories";
	/**
	 * Index of the selected category; it starts at 0, matching the first button highlighted in
	 * actionBar.
	 */
	int pos = 0;
	/**
	 * One flag per category, given to ActionBarArrayAdapter; after a tap only the tapped index is
	 * true.
	 */
	boolean[] mHighlightedPositions;
	ActionBarArrayAdapter actionBarAdapter;
	/**
	 * While true, LaunchingNews.onPreExecute makes the main bar and action bar visible.
	 */
	boolean launching;
	View mainBar;
	View actionBar;
	ImageView leftArrow;
	ImageView rightArrow;
	HorizontialListView categoryList;
	ListView newsList;
	ArrayList<News> newsList2;
	ProgressBar mProgressBar;
	MyApplication app;
	int footerButton;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.newslist);
		footerButton = getIntent().getIntExtra("footerButton", R.id.home);
		Actions.setFooterButtonState(this, footerButton);
		ViewResizing.setPageTextResizing(this);
		startMyActivity();

	}

	private void startMyActivity() {
		initializeViews();
		LaunchingCategory catLaunching = new LaunchingCategory();
		catLaunching.execute();
		launching = true;

	}

	private void initializeViews() {
		app = (MyApplication) this.getApplicationContext();
		launching = true;
		mainBar = findViewById(R.id.main_bar);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
	}

	/**
	 * Requires categoryArray to be non-null with at least one entry, because index 0 is
	 * highlighted unconditionally.
	 */
	private void actionBar() {

		actionBar = findViewById(R.id.action_bar);
		app.category = categoryArray;
		mHighlightedPositions = new boolean[categoryArray.length];

		rightArrow = (ImageView) findViewById(R.id.right_arrow);
		rightArrow.setAdjustViewBounds(true);
		leftArrow = (ImageView) findViewById(R.id.left_arrow);
		leftArrow.setAdjustViewBounds(true);

		categoryList = (HorizontialListView) findViewById(R.id.categoryList);
		mHighlightedPositions[0] = true;
		actionBarAdapter = new ActionBarArrayAdapter(this, categoryArray,
				mHighlightedPositions);
		categoryList.setAdapter(actionBarAdapter);
		categoryList.setleftArrow(leftArrow);
		categoryList.setRightArrow(rightArrow);

		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {

				pos = position;
				Category category = categoryArray[position];
				int i;
				// Flags are cleared for every category, but restyling below reaches only the child
				// views currently held by the list.
				for (i = 0; i < mHighlightedPositions.length; i++) {
					mHighlightedPositions[i] = false;
				}

				for (i = 0; i < categoryList.getChildCount(); i++) {
					Button btn = (Button) categoryList.getChildAt(i)
							.findViewById(R.id.category_button);
					btn.setBackgroundResource(R.drawable.unselected);
					btn.setTextColor(Color.BLACK);
				}

				Button btnChild = (Button) view
						.findViewById(R.id.category_button);

				btnChild.setTextColor(getResources().getColor(
						R.color.title_text_color));
				mHighlightedPositions[position] = true;
				btnChild.setBackgroundResource(R.drawable.selected);
				btnChild.refreshDrawableState();
				newsList.setVisibility(View.VISIBLE);
				// With no cached news, the list is cleared and a fetch starts; the new
				// LaunchingNews captures pos, which was set to this position above. Otherwise the
				// cached news is shown at once.
				if (category.isEmpty()) {

					newsList.setAdapter(null);
					newsList.refreshDrawableState();
					launching = true;

					LaunchingNews newsLaunching = new LaunchingNews();
					newsLaunching.execute();
				} else {
					NewsListArrayAdapter newsAdapter = new NewsListArrayAdapter(
							NewsListActivity.this, category.getNews(), position);
					newsList.setAdapter(newsAdapter);
				}

			}
		});

	}

	private void newsList() {

		newsList = (ListView) findViewById(R.id.news_list);
		newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {

				Intent intent = new Intent(getApplicationContext(),
						NewsDetailsActivity.class);
				Bundle bundle = new Bundle();
				// The adapter's items must be News objects; pos is the category currently
				// selected.
				News news = (News) newsList.getItemAtPosition(position);
				bundle.putInt("categoryPosition", pos);
				bundle.putInt("newsId", news.getId());
				bundle.putString("newsTitle", news.getTitle());
				// "newslist" as caller makes NewsDetailsActivity fill its views from these extras,
				// and this activity value keeps its add-to-favorites button.
				bundle.putString("caller", "newslist");
				bundle.putString("newsBody", news.getBody());
				bundle.putString("newsDate", news.getDate());
				bundle.putStringArrayList("newsImageUrl",
						news.getImageUrlToDisplay());
				bundle.putString("activity", "NewsListActivity");
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
	}

	public String getNewsSource() {
		return newsSource;
	}

	public String getCategorySource() {
		return categorySource;
	}

	public void backTo(View v) {
		finish();
	}

	public void onToggle(View v) {

		Actions.loadPage(v, this, -1);
	}

	public void search(View v) {
		onSearchRequested();
	}

	protected class LaunchingCategory extends AsyncTask<Void, Void, Integer> {

		com.renronor.indyact.classes.Error error;

		protected Integer doInBackground(Void... params) {
			AtomicReference<Category[]> ref = new AtomicReference<Category[]>(
					null);
			try {
				// readCategories fills ref; whatever ref holds afterwards, null if nothing was
				// set, becomes categoryArray.
				error = Actions.readCategories(ref, getCategorySource());
				Log.d("error", error.getState() + "");

			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			categoryArray = ref.get();

			return 1;
		}

		protected void onPostExecute(Integer result) {

			// A true state marks failure: show the message and hide the spinner. Otherwise, build
			// the category bar and list and load category 0.
			if (error.getState()) {
				Log.d("passed here", "getState");
				Actions.onCreateDialog(NewsListActivity.this, error.getMessage(), false);
				mProgressBar.setVisibility(View.GONE);

			} else {

				// Both views must exist before LaunchingNews runs: its onPreExecute shows
				// actionBar, and its onPostExecute sets the adapter on newsList.
				actionBar();
				newsList();

				LaunchingNews newsLaunching = new LaunchingNews();
				newsLaunching.execute();
			}
		}
	}

	protected class LaunchingNews extends AsyncTask<Void, Void, Integer> {

		com.renronor.indyact.classes.Error error;
		// the category chosen when the task starts; another may be chosen while it runs
		int pos = NewsListActivity.this.pos;

		protected void onPreExecute() {
			if (launching) {
				mainBar.setVisibility(View.VISIBLE);
				actionBar.setVisibility(View.VISIBLE);
			}

			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.bringToFront();
		}

		protected Integer doInBackground(Void... params) {
			Log.d("launching", "passed here");
			AtomicReference<News[]> ref = new AtomicReference<News[]>(null);
			try {
				// The request is newsSource, then the category id, then "&top=100"; for example,
				// id 5 gives a query ending in categoryId=5&top=100.
				error = Actions.readNews(ref, getNewsSource() + categoryArray[pos].getId() + "&top=100");
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			News[] news = ref.get();
			// News is cached only on success, so a failed fetch leaves the category empty and the
			// next tap on it fetches again.
			if (news != null && !error.getState()) {
				categoryArray[pos].setNews(news);
			}

			return 1;
		}

		protected void onPostExecute(Integer result) {

			if (error.getState()) {
				mProgressBar.setVisibility(View.GONE);
				Actions.onCreateDialog(NewsListActivity.this, error.getMessage(), false);
			} else if (pos == NewsListActivity.this.pos) {

				// Reached only while the selected category still matches the one this task
				// fetched. A result for a category the user has left stays cached in its Category
				// and is shown from there on the next tap.
				NewsListArrayAdapter adapter = new NewsListArrayAdapter(
						NewsListActivity.this, categoryArray[pos].getNews(),
						pos);

				newsList.setAdapter(adapter);
			}

			// Hides the spinner on every path; the error branch has already hidden it.
			mProgressBar.setVisibility(View.GONE);
		}
	}

}
