/*
 * Robolectric tests of the signed-in user's own timeline screen, which is opened from the profile
 * tab's list. One test uploads a photo post and a video post as the user and a post as someone
 * else. It then checks that the timeline lists only the two own posts, newest first, and that the
 * picture and video screens serve back the uploaded bytes. The other test filters the home feed
 * down to no posts. It then comments on the timeline's fifth post and checks that the timeline
 * row's comment count updates. Both tests reuse the AppDriver and FeedDriver helpers, with a
 * random tag to pick out their own posts.
 */
package com.oblalor.speedgcn.view.socialfeed.home;

import static com.oblalor.speedgcn.AppDriver.*;
import static com.oblalor.speedgcn.view.socialfeed.FeedDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.view.LandingActivity;
import com.oblalor.speedgcn.view.socialfeed.PageCommentListActivity;
import com.oblalor.speedgcn.view.socialfeed.VideoSteamingActivity;
import com.oblalor.speedgcn.view.socialfeed.ViewFeedPictureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

	/** Lets the dialogs the screens closed finish closing before the next test starts. */
	@After
	public void settle() {
		// Runs the tasks queued on the main looper so that closing dialogs finish before the next
		// test.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	static View shownRow(ListView list, int position) {
		list.measure(0, 0);
		// Taller than the feed test's frame (6000 pixels), so rows down to position 4 are laid
		// out.
		list.layout(0, 0, 1000, 6000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Job 5: the user's own timeline lists only their posts; a picture opens full screen, a video plays. */
	@Test
	public void timelinePictureAndVideo() throws Exception {
		String tag = UUID.randomUUID().toString().substring(0, 6);
		LandingActivity landing = logInNewUser();
		// The uploaded file contents are short tagged strings. Fetching the served URLs must
		// return exactly these bytes.
		byte[] photo = ("photo " + tag).getBytes("UTF-8");
		byte[] video = ("video " + tag).getBytes("UTF-8");
		uploadAs(me(), "post.json", new String[]{"message", tag + " photo", "business", "false"}, "medias[0]", photo);
		uploadAs(me(), "post.json", new String[]{"message", tag + " clip", "business", "false"}, "videoFile", video);
		// A post by another user that must never appear on this timeline.
		postAs(newUser(), "post.json", "message", tag + " not mine", "business", "false");

		// Profile tab, "my statuses" (the first row under the header).
		((TabLayout) landing.findViewById(R.id.landing_tabs)).getTabAt(3).select();
		ListView profile = (ListView) landing.findViewById(R.id.listview);
		// Position 1 is the first row below the profile list's header.
		profile.performItemClick(null, 1, 1);
		HomeNewFeedActivity timeline = show(HomeNewFeedActivity.class, nextScreen(landing, HomeNewFeedActivity.class));
		ListView list = (ListView) timeline.findViewById(R.id.listView);
		waitUntil("the timeline", () -> list.getAdapter().getCount() >= 2);
		// Exactly two rows, with the clip (posted last) first.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(texts(row(list, 0)).contains(tag + " clip"));
		assertTrue(texts(row(list, 1)).contains(tag + " photo"));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			assertFalse(texts(row(list, i)).contains(tag + " not mine"));
		}

		((android.view.ViewGroup) shownRow(list, 1).findViewById(R.id.viewImageUpdate)).getChildAt(0).performClick();
		Intent picture = nextScreen(timeline, ViewFeedPictureActivity.class);
		String photoUrl = picture.getStringArrayExtra("imageUrl")[0];
		show(ViewFeedPictureActivity.class, picture);
		assertArrayEquals(photo, fetch(photoUrl));

		shownRow(list, 0).findViewById(R.id.userPostedImage).performClick();
		VideoSteamingActivity player = show(VideoSteamingActivity.class, nextScreen(timeline, VideoSteamingActivity.class));
		String videoUrl = shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString();
		// The player's URI must point at the server's viewVideo path.
		assertTrue(videoUrl.startsWith(Service.HOST + "viewVideo/"));
		assertArrayEquals(video, fetch(videoUrl));
	}

	/**
	 * A comment on a timeline post further down than the home feed's rows reaches the home feed
	 * (kept behind the profile tab), which is left as it is.
	 */
	@Test
	public void commentBelowTheHomeFeedsEnd() throws Exception {
		String tag = UUID.randomUUID().toString().substring(0, 6);
		LandingActivity landing = logInNewUser();
		for (int i = 0; i < 5; i++) {
			postAs(me(), "post.json", "message", tag + " " + i, "business", "false");
		}
		// The home feed filtered to page posts: none.
		ListView home = (ListView) landing.findViewById(R.id.listView);
		waitUntil("the feed", () -> home.getAdapter() != null);
		click(landing, R.id.total_filter);
		((ListView) landing.findViewById(R.id.categoryList)).performItemClick(null, 1, 1);
		waitUntil("no posts", () -> post(home, 0) < 0);

		((TabLayout) landing.findViewById(R.id.landing_tabs)).getTabAt(3).select();
		((ListView) landing.findViewById(R.id.listview)).performItemClick(null, 1, 1);
		HomeNewFeedActivity timeline = show(HomeNewFeedActivity.class, nextScreen(landing, HomeNewFeedActivity.class));
		ListView list = (ListView) timeline.findViewById(R.id.listView);
		waitUntil("the timeline", () -> list.getAdapter().getCount() >= 5);
		// Row 4 is the oldest of the five posts and lies beyond any row of the now empty home
		// feed.
		shownRow(list, 4).findViewById(R.id.commentIcon).performClick();
		PageCommentListActivity comments = show(PageCommentListActivity.class, nextScreen(timeline, PageCommentListActivity.class));
		type(comments, R.id.commentMessage, "first");
		click(comments, R.id.commentPost);
		// The timeline's row 4 must then show one comment.
		waitUntil("the comment counted", () -> texts(row(list, 4)).contains("1 comments"));
	}
}
