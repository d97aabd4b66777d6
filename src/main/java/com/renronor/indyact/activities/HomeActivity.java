/*
 * Home screen that hides the back button and the web view, sets the footer state from the
 * launching intent, and sends table-row taps to the news, events, take-action and pictures
 * screens. goToPage starts each screen with REORDER_TO_FRONT, so an instance already in the task
 * is brought forward instead of a new one being stacked. The options menu holds a single Exit item
 * that finishes the activity.
 */
package com.renronor.indyact.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.renronor.indyact.Actions;
import com.renronor.indyact.R;
import com.renronor.indyact.ViewResizing;

public class HomeActivity extends Activity {
	// any group identifier, used for menu classification
	private int group1Id = 1;

	// unique id for the menu
	int homeId = 1;
	int profileId = 2;
	int searchId = 3;
	int dealsId = 4;
	int helpId = 5;
	int contactusId = 6;
	int footerButton;

	WebView webView;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		ImageButton backButton = (ImageButton) findViewById(R.id.back);
		backButton.setVisibility(ImageButton.INVISIBLE);

		webView = (WebView) findViewById(R.id.webview_home);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVisibility(View.GONE);
		webView.setVerticalScrollBarEnabled(false);

		footerButton = this.getIntent().getIntExtra("footerButton",
				R.id.home);

		Actions.setFooterButtonState(this, footerButton);
		ViewResizing.setPageTextResizing(this);
	}

	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(group1Id, homeId, homeId, "Exit").setIcon(null);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Matches homeId, which is the id given to the Exit item.
		case 1:
			this.finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	

	public void goToPage(View v) {

		int id = v.getId();
		Intent intent = new Intent();
		switch (id) {
		case R.id.news_tableRow:
			intent.setClass(this, NewsListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;

		case R.id.events_tableRow:
			intent.setClass(this, EventsListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;

		case R.id.takeAction_tableRow:
			intent.setClass(this, TakeActionActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;

		case R.id.picturesVideos_tableRow:
			// Only the pictures screen receives an "activity" extra naming this screen as its
			// caller.
			Bundle bundle = new Bundle();
			bundle.putString("activity", "HomeActivity");
			intent.putExtras(bundle);
			intent.setClass(this, PicturesVideosActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;
		default:

		}

	}

	@Override
	public void onNewIntent(Intent intent) {
		// new intents are ignored
	}

	public void onToggle(View v) {
		// Passes the footer id taken from the launching intent, which defaults to R.id.home.
		Actions.loadPage(v, this, footerButton);

	}

	public void search(View v) {
		Log.d("passed here", "search");
		this.onSearchRequested();
	}

}
