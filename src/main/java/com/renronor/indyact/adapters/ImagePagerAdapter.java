package com.renronor.indyact.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.renronor.indyact.R;
import com.renronor.indyact.classes.Connection;

import java.util.ArrayList;

/**
 * One page per image URL of a details page; "" gives a page with the default image.
 */
public class ImagePagerAdapter extends PagerAdapter {

	private final Activity context;
	private final ArrayList<String> urls;

	public ImagePagerAdapter(Activity context, ArrayList<String> urls) {
		this.context = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(R.drawable.spinner);
		imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate));
		container.addView(imageView);
		new LoadImage(imageView).execute(urls.get(position));
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	//Class to load an image from server in a separate thread
	protected class LoadImage extends AsyncTask<String, Void, Bitmap> {

		ImageView imageView;

		LoadImage(ImageView imageView) {
			this.imageView = imageView;
		}

		protected Bitmap doInBackground(String... url) {
			// "" is no address, so it ends with the default image
			return new Connection(url[0]).readImage();
		}

		protected void onPostExecute(Bitmap result) {
			if (result != null)
				imageView.setImageBitmap(result);
			else
				imageView.setImageResource(R.drawable.default_image);
			imageView.clearAnimation();
		}
	}
}
