package com.oblalor.speedgcn.view.gb;

import static com.oblalor.speedgcn.AppDriver.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.view.AutoLoginActivity;
import com.oblalor.speedgcn.view.IntroActivity;
import com.oblalor.speedgcn.view.LandingActivity;
import com.oblalor.speedgcn.view.LoginActivity;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** What the contest's tests do on screen: reach the contest, read and tap what a screen shows. */
public final class Screens {

	private Screens() {
	}

	/** Logs in from the intro screen as a user registered elsewhere (login id "+86" and the phone), password secret12. */
	public static LandingActivity logIn(String loginId) {
		IntroActivity intro = show(IntroActivity.class, new Intent());
		click(intro, R.id.login_button);
		LoginActivity login = show(LoginActivity.class, nextScreen(intro, LoginActivity.class));
		((Spinner) login.findViewById(R.id.sp_area_code)).setSelection(1);
		type(login, R.id.actext_phonenumber, loginId.substring(3));
		type(login, R.id.actext_password, "secret12");
		click(login, R.id.text_login_button);
		AutoLoginActivity auto = show(AutoLoginActivity.class, nextScreen(login, AutoLoginActivity.class));
		return show(LandingActivity.class, nextScreen(auto, LandingActivity.class));
	}

	/** Opens the contest from the home feed's banner, as a user does. */
	public static GBActivity openContest(LandingActivity landing) {
		View[] banner = new View[1];
		waitUntil("the home banner", () -> (banner[0] = clickable(frame(landing), R.id.icon)) != null);
		banner[0].performClick();
		return show(GBActivity.class, nextScreen(landing, GBActivity.class));
	}

	/**
	 * Runs the work the app posted, then lays this screen out (as a frame would) so that views
	 * whose content arrived (list rows, pager pages) are in place; returns its root view.
	 */
	public static View frame(Activity activity) {
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		int width = root.getWidth() > 0 ? root.getWidth() : 320;
		int height = root.getHeight() > 0 ? root.getHeight() : 470;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		return root;
	}

	/** The first shown view with this id that reacts to a click. */
	public static View clickable(View view, int id) {
		if (view.getId() == id && view.hasOnClickListeners()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = clickable(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(frame(activity), texts);
		return texts;
	}

	public static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	public static void clickRow(android.widget.AdapterView<?> list, int position) {
		frame((Activity) list.getContext());
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	public static void waitForText(Activity screen, String text) {
		waitUntil("\"" + text + "\" on " + screen.getClass().getSimpleName(), () -> texts(screen).contains(text));
	}

	/** A tap: finger down, then up (screens that act on touch rather than click). */
	public static void tap(View view) {
		long now = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The list row showing this text. */
	public static View row(android.widget.ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			List<String> found = new ArrayList<>();
			collect(list.getChildAt(i), found);
			if (found.contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** From the contest's categories (hierarchy) to the signed-in contestant's own contest page. */
	public static com.oblalor.speedgcn.view.gb.page.MyGBPageDetailActivity openOwnPage(GBActivity contest, String pageName) {
		org.junit.Assert.assertTrue(org.robolectric.Shadows.shadowOf(contest).clickMenuItem(R.id.hierachy));
		GBHierachyCategoryActivity categories = show(GBHierachyCategoryActivity.class, nextScreen(contest, GBHierachyCategoryActivity.class));
		waitForText(categories, "Junior");
		clickRow((android.widget.AdapterView<?>) categories.findViewById(R.id.gridview), 0);
		GBHierachyUserActivity junior = show(GBHierachyUserActivity.class, nextScreen(categories, GBHierachyUserActivity.class));
		View[] own = new View[1];
		waitUntil("the contestant's own row", () -> {
			frame(junior);
			return (own[0] = row((android.widget.ListView) junior.findViewById(R.id.listview), pageName)) != null;
		});
		own[0].findViewById(R.id.view_page_btn).performClick();
		return show(com.oblalor.speedgcn.view.gb.page.MyGBPageDetailActivity.class,
				nextScreen(junior, com.oblalor.speedgcn.view.gb.page.MyGBPageDetailActivity.class));
	}
}
