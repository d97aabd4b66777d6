/*
 * Starts the splash activity against the server that ServerCase sets up, runs its queued work,
 * then builds the page the splash asked for from the captured intent. It prints the latest toast,
 * the page's class and each visible non-empty text, and draws the page's decor view into a PNG
 * under target.
 */
package com.renronor.indyact;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renronor.indyact.activities.MainActivity;
import com.renronor.indyact.testsupport.ServerCase;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command (mvn -B test -Dtest=StartApp): launches MainActivity against the
 * replacement server, lets the splash finish, prints the page then shown and saves it as
 * target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerCase {

	@Test
	public void start() throws Exception {
		Activity main = Robolectric.setupActivity(MainActivity.class);
		runTasks();
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(main).getNextStartedActivity();
		// The splash only records the start intent, so the page is built by hand from the class
		// named in it, with the same intent so its extras arrive; if the splash started nothing,
		// next is null and this line throws.
		Activity page = Robolectric
				.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		// The new page may queue its own loading work, so it is drained before its texts are read.
		runTasks();
		System.out.println("Page shown: " + page.getClass().getName());
		printTexts(page.getWindow().getDecorView());

		View root = page.getWindow().getDecorView();
		// Drawing relies on the native graphics mode set on the class; the bitmap takes the decor
		// view's laid-out size, and a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen saved as target/start.png");
	}

	/**
	 * Walks the tree depth first; a view that is not shown is skipped with its whole subtree,
	 * since isShown is false for every child of a hidden view.
	 */
	private void printTexts(View view) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
