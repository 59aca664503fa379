/*
 * Drives a chain of screens: each pass builds the activity the current intent names, lets its work
 * drain through settle, walks its decor view with collectText, draws it with save, then takes the
 * next intent it started. The step counter caps the chain at ten and prefixes each file name.
 */
package com.oblalor.speedgcn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app's host here (run by bin/start, not by the test suite): boots the manifest's launcher
 * activity with the real Application under Robolectric, follows each screen it opens, prints the
 * screen's class and visible text and saves a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Null when the manifest has no launcher activity, so the loop never runs.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		File screens = new File("target/screens");
		screens.mkdirs();
		for (int step = 1; intent != null && step <= 10; step++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup drives the activity through create, start and resume, so the decor view is
			// attached and laid out before it is read.
			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			settle();
			View root = activity.getWindow().getDecorView();
			List<String> texts = new ArrayList<>();
			collectText(root, texts);
			System.out.println("screen " + step + ": " + screen.getName());
			for (String text : texts) {
				System.out.println("  " + text);
			}
			save(root, new File(screens, step + "-" + screen.getSimpleName() + ".png"));
			// Advances the main looper three seconds of simulated time so work posted with a delay
			// can start the next activity.
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			// Null when nothing was started, which ends the loop.
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	/** Lets the screen's background work (AsyncTasks, image loads) finish and post its results. */
	private static void settle() throws InterruptedException {
		// Thirty rounds of 100 ms give background threads about three seconds of real time, and
		// each idle runs what they posted so far.
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		ShadowLooper.idleMainLooper();
	}

	private static void collectText(View view, List<String> texts) {
		// isShown is false if any ancestor is hidden too, so whole hidden subtrees are skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectText(group.getChildAt(i), texts);
			}
		}
	}

	private static void save(View root, File file) throws Exception {
		// A view never laid out has zero size, and createBitmap rejects that, so no file is
		// written.
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
