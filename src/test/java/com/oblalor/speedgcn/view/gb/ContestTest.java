package com.oblalor.speedgcn.view.gb;

import static com.oblalor.speedgcn.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.view.LandingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
// A tall screen, so that the home feed's list (and its banner header) has room on the main screen.
@Config(qualifiers = "h2000dp")
public class ContestTest {

	/** Opens the contest from the home feed's banner, as a user does. */
	static GBActivity openContest(LandingActivity landing) {
		View[] banner = new View[1];
		waitUntil("the home banner", () -> (banner[0] = clickable(frame(landing), R.id.icon)) != null);
		banner[0].performClick();
		return show(GBActivity.class, nextScreen(landing, GBActivity.class));
	}

	/** Lets the screen draw a frame (lays out views whose content arrived), returns its root view. */
	static View frame(Activity activity) {
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		return activity.getWindow().getDecorView();
	}

	/** The first shown view with this id that reacts to a click. */
	static View clickable(View view, int id) {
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

	static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(frame(activity), texts);
		return texts;
	}

	static void collect(View view, List<String> texts) {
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

	static void clickRow(android.widget.AdapterView<?> list, int position) {
		frame((Activity) list.getContext());
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	static void waitForText(Activity screen, String text) {
		waitUntil("\"" + text + "\" on " + screen.getClass().getSimpleName(), () -> texts(screen).contains(text));
	}

	/**
	 * Job 1: from the home banner into the contest; a category's row shows an approved video; the
	 * new singers' listing shows its contestant; the categories (hierarchy) lead to the category's
	 * contestants and their videos; a video opens with its comment panel.
	 */
	@Test
	public void browseTheContest() throws Exception {
		ContestServer.Member judge = ContestServer.judge();
		String song = "Moon River " + System.nanoTime();
		ContestServer.Member singer = ContestServer.contestant(ContestServer.JUNIOR, song, judge);
		String singerName = ContestServer.as(singer, "competition/listContestants.json", "sequence", "NEW")
				.getAsJsonArray("jGoldenBellContestants").get(0).getAsJsonObject().getAsJsonObject("page").get("accountName").getAsString();

		GBActivity contest = openContest(logInNewUser());
		waitForText(contest, "Junior (age 6 to 12)");
		waitForText(contest, song);

		click(contest, R.id.gb_new_singer_btn);
		Intent listing = nextScreen(contest, GBPagesListingActivity.class);
		assertEquals("NEW", listing.getStringExtra("sequence"));
		GBPagesListingActivity newSingers = show(GBPagesListingActivity.class, listing);
		waitForText(newSingers, singerName);

		assertTrue(shadowOf(contest).clickMenuItem(R.id.hierachy));
		GBHierachyCategoryActivity categories = show(GBHierachyCategoryActivity.class, nextScreen(contest, GBHierachyCategoryActivity.class));
		waitForText(categories, "Junior");
		clickRow((android.widget.AdapterView<?>) categories.findViewById(R.id.gridview), 0);
		GBHierachyUserActivity junior = show(GBHierachyUserActivity.class, nextScreen(categories, GBHierachyUserActivity.class));
		waitForText(junior, singerName);

		// The contestant's page, with the contestant's videos.
		View[] viewPage = new View[1];
		waitUntil("the row's page button", () -> (viewPage[0] = clickable(frame(junior), R.id.view_page_btn)) != null);
		viewPage[0].performClick();
		Intent pageIntent = nextScreen(junior, com.oblalor.speedgcn.view.gb.page.GBUserTimelineActivity.class);
		assertEquals(singer.pageId, pageIntent.getStringExtra("EXTRA_PAGE_ID"));
		com.oblalor.speedgcn.view.gb.page.GBUserTimelineActivity page = show(com.oblalor.speedgcn.view.gb.page.GBUserTimelineActivity.class, pageIntent);
		waitForText(page, song);

		// A video, with its comment panel, from the category's row.
		clickable(frame(contest), R.id.gb_icon).performClick();
		GBVideoCommentActivity video = show(GBVideoCommentActivity.class, nextScreen(contest, GBVideoCommentActivity.class));
		waitForText(video, song);
		waitForText(video, "Joining: Junior (age 6 to 12)");
		assertTrue(texts(video).contains(video.getString(R.string.gb_total_comment, "0")));
	}
}
