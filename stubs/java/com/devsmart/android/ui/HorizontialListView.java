/*
 * A small stand-in for the horizontal list view the news page's category bar uses,
 * written from its callers (NewsListActivity.actionBar() and ActionBarArrayAdapter).
 * The original widget is not available; this covers only what those callers use.
 */
package com.devsmart.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;

/** Lays out one child per adapter row, left to right, scrolled horizontally by dragging. */
public class HorizontialListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private ImageView mLeftArrow, mRightArrow;
	private int mOffset, mMaxOffset;
	private float mDownX, mLastX;
	private boolean mDragging;
	private final int mTouchSlop;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() { rebuild(); }

		@Override
		public void onInvalidated() { rebuild(); }
	};

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() { return mAdapter; }

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (mAdapter != null) mAdapter.registerDataSetObserver(mObserver);
		mOffset = 0;
		rebuild();
	}

	@Override
	public View getSelectedView() { return null; }

	@Override
	public void setSelection(int position) { }

	public void setleftArrow(ImageView arrow) { mLeftArrow = arrow; }

	public void setRightArrow(ImageView arrow) { mRightArrow = arrow; }

	/** Replaces the children with a fresh view for every adapter position. */
	private void rebuild() {
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			addViewInLayout(child, -1, lp, true);
		}
		requestLayout();
		invalidate();
	}

	/** Takes its own size as usual, then measures each row wrap-content wide and exactly as tall. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		layoutChildren();
	}

	/** Places the children side by side, shifted left by the clamped offset. */
	private void layoutChildren() {
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			total += getChildAt(i).getMeasuredWidth();
		}
		mMaxOffset = Math.max(0, total - getWidth());
		mOffset = Math.max(0, Math.min(mOffset, mMaxOffset));
		int x = -mOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), getHeight());
			x += child.getMeasuredWidth();
		}
		updateArrows();
	}

	/** Shows each arrow only while content lies beyond its edge. */
	private void updateArrows() {
		if (mLeftArrow != null) mLeftArrow.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
		if (mRightArrow != null) mRightArrow.setVisibility(mOffset < mMaxOffset ? VISIBLE : INVISIBLE);
	}

	/** Always takes the touch, so the row buttons do not consume it. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mLastX = x;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				mOffset += (int) (mLastX - x);
				layoutChildren();
				invalidate();
			}
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, i, mAdapter.getItemId(i));
						break;
					}
				}
			}
			break;
		}
		return true;
	}
}
