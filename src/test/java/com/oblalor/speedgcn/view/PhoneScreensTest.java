/*
 * Starts from the launcher intent and walks the screens by real touch events: intro, register,
 * log-in, forgot-password, auto-login and every main-screen tab and inner page tab. After each
 * screen or tab change, settle lets posted and background work finish, and checkControls walks the
 * view tree. Each app control with a click listener, and each text field, must have a size, lie
 * inside the window unless a scrolling parent holds it, and be reached by a touch at its centre,
 * found with viewAt. touch posts down and up events at a view's centre, so a covered control fails
 * here as it would on a phone.
 */
package com.oblalor.speedgcn.view;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.oblalor.speedgcn.AppDriver;
import com.oblalor.speedgcn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Walks from the launcher by touch on a phone of 360 x 740 dp, with native graphics: on each screen
 * every control the app listens to or types into must have a size, lie on the screen (or in a
 * scrolling parent) and be the view that a touch at its centre reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreensTest {

	@Test
	public void everyControlFromTheStartIsUsable() throws Exception {
		String phone = AppDriver.newPhone();
		AppDriver.registerUser(phone, "secret12");
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent is the one the launcher would send, so the walk starts at the loading
		// screen.
		Activity loading = AppDriver.show(StartUpLoadingActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// Runs two seconds of posted main-looper work, so the loading screen moves on to the
		// intro.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		IntroActivity intro = open(AppDriver.nextScreen(loading, IntroActivity.class), IntroActivity.class);
		touch(intro, R.id.createAccountButton);
		// The register screen is only checked; later touches go back to the intro activity.
		open(AppDriver.nextScreen(intro, RegisterActivity.class), RegisterActivity.class);
		touch(intro, R.id.login_button);
		LoginActivity login = open(AppDriver.nextScreen(intro, LoginActivity.class), LoginActivity.class);
		touch(login, R.id.text_forgotpassword);
		// After checking the forgot screen, the walk returns to the log-in screen to log in.
		open(AppDriver.nextScreen(login, FogetPwdActivity.class), FogetPwdActivity.class);
		((Spinner) login.findViewById(R.id.sp_area_code)).setSelection(1);
		AppDriver.type(login, R.id.actext_phonenumber, phone);
		AppDriver.type(login, R.id.actext_password, "secret12");
		touch(login, R.id.text_login_button);
		AutoLoginActivity auto = AppDriver.show(AutoLoginActivity.class, AppDriver.nextScreen(login, AutoLoginActivity.class));
		LandingActivity landing = open(AppDriver.nextScreen(auto, LandingActivity.class), LandingActivity.class);
		// The TabLayout's first child is the strip holding one view per tab, so each is touched as
		// a user would.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) landing.findViewById(R.id.landing_tabs)).getChildAt(0);
		for (int tab = 0; tab < tabs.getChildCount(); tab++) {
			touch(tabs.getChildAt(tab));
			settle();
			checkControls(landing.getWindow().getDecorView(), "tab " + tab);
			ViewGroup pages = pageTabs(landing.findViewById(R.id.landing_container));
			// pages is null when the shown tab has no inner tab strip, which skips the inner loop.
			for (int page = 0; pages != null && page < pages.getChildCount(); page++) {
				touch(pages.getChildAt(page));
				settle();
				checkControls(landing.getWindow().getDecorView(), "tab " + tab + " page " + page);
			}
		}
	}

	private static <T extends Activity> T open(Intent intent, Class<T> screen) throws InterruptedException {
		T activity = AppDriver.show(screen, intent);
		settle();
		checkControls(activity.getWindow().getDecorView(), screen.getSimpleName());
		return activity;
	}

	/**
	 * Ten rounds of idling with 100 ms real sleeps, about one second, let background threads post
	 * results and then run them.
	 */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
	}

	private static void touch(Activity activity, int id) {
		touch(activity.findViewById(id));
	}

	/** A tap at the view's centre, sent to its window as the screen would. */
	private static void touch(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Centre in window coordinates; for example, a view at (20, 100) sized 80 x 40 is touched
		// at (60, 120).
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 50 ms after the down at the same point, which the view takes as a tap.
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idling runs the click the up event posts.
		ShadowLooper.idleMainLooper();
	}

	private static void checkControls(View view, String screen) {
		// A hidden view is skipped with its whole subtree.
		if (!view.isShown()) {
			return;
		}
		View root = view.getRootView();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		boolean scrolled = inScrollingParent(view);
		// A view in a scrolling parent that lies wholly outside the window is skipped with its
		// children; a partly visible one is still checked.
		if (scrolled && (at[0] >= root.getWidth() || at[1] >= root.getHeight() || at[0] + view.getWidth() <= 0 || at[1] + view.getHeight() <= 0)) {
			return; // on a page or row scrolled away
		}
		// Only ids in the app's 0x7f package range count, so framework views with listeners are
		// not checked.
		if ((view.hasOnClickListeners() || view instanceof EditText) && (view.getId() >>> 24) == 0x7f) {
			String control = screen + ": " + view.getResources().getResourceEntryName(view.getId());
			assertTrue(control + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
			assertTrue(control + " is off the screen", scrolled || at[0] >= 0 && at[1] >= 0
					&& at[0] + view.getWidth() <= root.getWidth() && at[1] + view.getHeight() <= root.getHeight());
			// The centre is probed from the root, as a touch would find it.
			View top = viewAt(root, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
			View reached = top;
			// Climbing from the hit view to its ancestors accepts a hit on the control itself or
			// on any of its children; the climb stops at the root, whose parent is not a View.
			while (reached != view && reached.getParent() instanceof View) {
				reached = (View) reached.getParent();
			}
			assertTrue(control + " is covered by " + top, reached == view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				checkControls(((ViewGroup) view).getChildAt(i), screen);
			}
		}
	}

	/** The tab strip of the shown tab's own pages, if it has some. */
	private static ViewGroup pageTabs(View view) {
		// Depth-first, the first shown TabLayout wins; a hidden TabLayout is not returned but its
		// children are still searched.
		if (view.isShown() && view instanceof TabLayout) {
			return (ViewGroup) ((TabLayout) view).getChildAt(0);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ViewGroup tabs = pageTabs(((ViewGroup) view).getChildAt(i));
			if (tabs != null) {
				return tabs;
			}
		}
		return null;
	}

	private static boolean inScrollingParent(View view) {
		for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
			// Any ancestor that can scroll either way counts, and so does any AdapterView or
			// ViewPager even when it cannot scroll yet.
			if (((View) parent).canScrollVertically(1) || ((View) parent).canScrollVertically(-1)
					|| ((View) parent).canScrollHorizontally(1) || ((View) parent).canScrollHorizontally(-1)
					|| parent instanceof android.widget.AdapterView || parent instanceof android.support.v4.view.ViewPager) {
				return true;
			}
		}
		return false;
	}

	/** The topmost visible view under a point, as a touch finds it. */
	private static View viewAt(View view, float x, float y) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are tried last to first, because later children draw on top.
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				int[] at = new int[2];
				child.getLocationInWindow(at);
				// Bounds are half-open in window coordinates, and only VISIBLE children are hit.
				if (child.getVisibility() == View.VISIBLE && x >= at[0] && x < at[0] + child.getWidth() && y >= at[1] && y < at[1] + child.getHeight()) {
					return viewAt(child, x, y);
				}
			}
		}
		// When no child contains the point, the group itself is the view reached.
		return view;
	}
}
