/*
 * Shows one picture or video item. It fills the caption and date from the intent's extras and
 * shows "imageUrl" as the single page of an ImagePagerAdapter, which loads it in the background.
 * It marks the footer tab passed as "footerButton", home when absent, and then scales the page's
 * text.
 */
package com.renronor.indyact.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.renronor.indyact.Actions;
import com.renronor.indyact.R;
import com.renronor.indyact.ViewResizing;
import com.renronor.indyact.adapters.ImagePagerAdapter;

import java.util.ArrayList;

/**
 * Shows one picture or video item: its caption, date and picture.
 */
public class DisplayActivity extends Activity {

	int footerButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display);

		Bundle bundle = getIntent().getExtras();
		((TextView) findViewById(R.id.image_caption)).setText(bundle.getString("caption"));
		((TextView) findViewById(R.id.date_textView)).setText(bundle.getString("date"));

		// The adapter takes a list, so the single URL goes into a one-item list and gives a pager
		// with one page.
		ArrayList<String> url = new ArrayList<String>();
		url.add(bundle.getString("imageUrl"));
		((ViewPager) findViewById(R.id.pager)).setAdapter(new ImagePagerAdapter(this, url));

		footerButton = getIntent().getIntExtra("footerButton", R.id.home);
		Actions.setFooterButtonState(this, footerButton);
		ViewResizing.setPageTextResizing(this);
	}

	public void backTo(View v) {
		finish();
	}

	public void onToggle(View v) {
		// Passing -1 instead of footerButton means even the highlighted tab opens its page.
		Actions.loadPage(v, this, -1);
	}

	public void search(View v) {
		onSearchRequested();
	}
}
