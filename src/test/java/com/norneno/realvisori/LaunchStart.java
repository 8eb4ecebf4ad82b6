/*
 * Launches the app's launcher activity under Robolectric with native graphics, draws its window
 * into a PNG and prints each shown, non-empty text on the screen. The activity is found by
 * resolving the same MAIN/LAUNCHER intent a home screen sends for the package, then built with
 * that intent, set up and drawn once.
 */
package com.norneno.realvisori;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: the README's start command. It launches the app as a tap on its icon does, writes
 * the screen to target/start.png and prints the screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchStart {

	@Test
	public void launch() throws Exception {
		Intent tap = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first activity that answers the launcher intent; if none does, get(0) throws
		// and the run fails.
		ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(tap, 0).get(0);
		tap.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
		// The class comes from the resolved name, so whichever activity the manifest marks as
		// launcher is the one started.
		Activity a = Robolectric.buildActivity(Class.forName(ri.activityInfo.name).asSubclass(Activity.class), tap)
				.setup().get();
		View root = a.getWindow().getDecorView();
		// Math.max keeps each size at least 1, since createBitmap rejects a zero width or height
		// when the window has not been laid out.
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen of " + ri.activityInfo.name + " (target/start.png):");
		print_texts(root);
	}

	static void print_texts(View v) {
		// Walks the tree depth first; subclasses of TextView such as buttons are printed too, each
		// with two leading spaces.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print_texts(((ViewGroup) v).getChildAt(i));
	}
}
