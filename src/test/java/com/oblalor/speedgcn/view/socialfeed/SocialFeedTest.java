package com.oblalor.speedgcn.view.socialfeed;

import static com.oblalor.speedgcn.AppDriver.logInNewUser;
import static com.oblalor.speedgcn.AppDriver.waitUntil;
import static com.oblalor.speedgcn.view.socialfeed.FeedDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.view.LandingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SocialFeedTest {

	/** Job 1: the feed tab lists the newest posts, pulls to refresh and loads the next page at the bottom. */
	@Test
	public void feedTabListsRefreshesAndLoadsMore() throws Exception {
		String tag = UUID.randomUUID().toString().substring(0, 6);
		String other = newUser();
		for (int i = 1; i <= 12; i++) {
			postAs(other, "post.json", "message", tag + " post " + i, "business", "false");
		}
		LandingActivity landing = logInNewUser();
		ListView list = (ListView) landing.findViewById(R.id.listView);
		waitUntil("the feed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// Header, the newest ten posts, the footer that loads more.
		assertEquals(12, list.getAdapter().getCount());
		assertTrue(texts(row(list, 1)).contains(tag + " post 12"));
		assertTrue(texts(row(list, 10)).contains(tag + " post 3"));

		postAs(other, "post.json", "message", tag + " fresh", "business", "false");
		SocialFeedFragment feed = (SocialFeedFragment) landing.getSupportFragmentManager().findFragmentByTag(SocialFeedFragment.FRAGMENT_TAG);
		feed.onRefresh();
		waitUntil("the refreshed feed", () -> texts(row(list, 1)).contains(tag + " fresh"));

		list.setSelection(list.getAdapter().getCount() - 1);
		waitUntil("the next page", () -> list.getAdapter().getCount() > 12);
		assertTrue(texts(row(list, 11)).contains(tag + " post 3"));
		assertTrue(texts(row(list, 13)).contains(tag + " post 1"));
	}
}
