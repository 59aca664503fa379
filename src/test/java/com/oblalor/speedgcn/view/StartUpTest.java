/*
 * Checks the launch path. The package's launcher intent must name the loading screen, which shows
 * its background and finishes itself once the main looper has run two seconds of delayed work. It
 * then starts the intro screen. The intro's pager gets its adapter later, so the test waits for it
 * before checking six pages and the login button's label.
 */
package com.oblalor.speedgcn.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.oblalor.speedgcn.AppDriver;
import com.oblalor.speedgcn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	@Test
	public void launcherShowsLoadingThenIntro() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(StartUpLoadingActivity.class.getName(), launch.getComponent().getClassName());

		StartUpLoadingActivity loading = Robolectric.buildActivity(StartUpLoadingActivity.class, launch).setup().get();
		assertTrue(loading.findViewById(R.id.bg).isShown());
		// Runs every main-looper task due within two seconds. The finishing check holds only if
		// the loading screen's delay fits inside that window.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(loading.isFinishing());

		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
		IntroActivity intro = AppDriver.show(IntroActivity.class, next);
		ViewPager pages = (ViewPager) intro.findViewById(R.id.viewPager);
		// The adapter is attached after the screen is shown, so reading the count right away could
		// dereference null.
		AppDriver.waitUntil("the intro pages", () -> pages.getAdapter() != null);
		assertEquals(6, pages.getAdapter().getCount());
		TextView login = (TextView) intro.findViewById(R.id.login_button);
		assertTrue(login.isShown());
		// The expected label is read from the string resources, so the check does not depend on
		// which language they resolve to.
		assertEquals(intro.getString(R.string.login_button), login.getText().toString());
	}
}
