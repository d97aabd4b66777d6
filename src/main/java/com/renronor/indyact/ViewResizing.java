/*
 * Scales text by the screen width in dp against BASE_WIDTH. setPageTextResizing walks the page's
 * view tree depth-first and rescales each TextView from its current pixel size. For example,
 * 1080px at density 3 is 360dp, a factor of 1.125, so 16px becomes 18px. Because the current size
 * is the input, running it twice on one page compounds the factor.
 */
package com.renronor.indyact;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Scales text sizes by the screen width stored by Actions.setScreenWidthHeight, in dp, against one
 * base width.
 */
public class ViewResizing {

	static final int BASE_WIDTH = 320;

	public static void textResize(Activity activity, TextView view, int size) {
		int width = ((MyApplication) activity.getApplicationContext()).screenWidth;
		// A width of 0 means setScreenWidthHeight has not run, and the factor is then 1.
		float factor = width == 0 ? 1 : width / activity.getResources().getDisplayMetrics().density / BASE_WIDTH;
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * factor);
	}

	public static void setPageTextResizing(Activity activity) {
		resize(activity, activity.getWindow().getDecorView());
	}

	private static void resize(Activity activity, View view) {
		if (view instanceof TextView) {
			// The (int) cast drops any fraction of the current size before it is scaled.
			textResize(activity, (TextView) view, (int) ((TextView) view).getTextSize());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				resize(activity, ((ViewGroup) view).getChildAt(i));
		}
	}
}
