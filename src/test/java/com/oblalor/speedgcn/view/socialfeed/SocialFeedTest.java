/*
 * Robolectric tests that drive the feed screens of a signed-in new user and check the results both
 * on screen and through direct server calls made with postAs. Each test first seeds the server
 * with fresh users, posts, comments, pages or polls. It then logs in, waits with waitUntil for the
 * lists to fill, and taps row views that shownRow has laid out. The static helpers find rows by
 * feed id, open the share-to-friends dialog, and read share counts, vote counts and timelines back
 * from the server. Tests that show dialogs leave cleanup to settle, which runs after each test.
 */
package com.oblalor.speedgcn.view.socialfeed;

import static com.oblalor.speedgcn.AppDriver.logInNewUser;
import static com.oblalor.speedgcn.AppDriver.waitUntil;
import static com.oblalor.speedgcn.view.socialfeed.FeedDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.oblalor.speedgcn.AppDriver.nextScreen;
import static com.oblalor.speedgcn.AppDriver.show;
import static com.oblalor.speedgcn.AppDriver.type;
import static com.oblalor.speedgcn.AppDriver.click;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.oblalor.speedgcn.view.socialfeed.comment.LikedFeedUserListActivity;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.view.LandingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SocialFeedTest {

	/** Lets the dialogs the screens closed finish closing before the next test starts. */
	@After
	public void settle() {
		// Runs the tasks queued on the main looper so that dialog dismissals finish before the
		// next test.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	/** Job 1: the feed tab lists the newest posts, pulls to refresh and loads the next page at the bottom. */
	@Test
	public void feedTabListsRefreshesAndLoadsMore() throws Exception {
		// A short random tag marks this run's posts, so the assertions below match only them and
		// not posts from other users.
		String tag = UUID.randomUUID().toString().substring(0, 6);
		String other = newUser();
		// Twelve posts make one full page of ten (post 12 down to post 3) plus a second page
		// holding posts 2 and 1.
		for (int i = 1; i <= 12; i++) {
			postAs(other, "post.json", "message", tag + " post " + i, "business", "false");
		}
		LandingActivity landing = logInNewUser();
		ListView list = (ListView) landing.findViewById(R.id.listView);
		// post(list, n) gives the row position of the n-th post, or a negative number when there
		// is none, so this waits for a tenth post.
		waitUntil("the feed", () -> post(list, 9) >= 0);
		// The newest ten posts; the footer loads more.
		assertEquals(-1, post(list, 10));
		assertTrue(postTexts(list, 0).contains(tag + " post 12"));
		assertTrue(postTexts(list, 9).contains(tag + " post 3"));

		postAs(other, "post.json", "message", tag + " fresh", "business", "false");
		SocialFeedFragment feed = (SocialFeedFragment) landing.getSupportFragmentManager().findFragmentByTag(SocialFeedFragment.FRAGMENT_TAG);
		// What pulling the list down calls.
		feed.onRefresh();
		// After the refresh, "fresh" sits at post 0 and the first page ends at post 4 (post 9),
		// which is why post 3 appears at post 10 below.
		waitUntil("the refreshed feed", () -> postTexts(list, 0).contains(tag + " fresh"));

		// Scrolled to the bottom, the list is laid out again and reports the scroll.
		list.setSelection(list.getAdapter().getCount() - 1);
		// Laying out the list after moving the selection lets it report the scroll to the bottom.
		// Nothing else here asks for the next page.
		shownRow(list, list.getAdapter().getCount() - 1);
		// Expected after the load: post 10 is post 3, post 11 is post 2, and post 12 is post 1.
		waitUntil("the next page", () -> post(list, 12) >= 0);
		assertTrue(postTexts(list, 10).contains(tag + " post 3"));
		assertTrue(postTexts(list, 12).contains(tag + " post 1"));
	}

	/** The feed row at position as it is on screen (laid out, with its click handlers). */
	static View shownRow(ListView list, int position) {
		// A ListView only creates child views once it is measured and laid out. A 4000-pixel-tall
		// frame lets several rows exist at once.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 4000);
		// getChildAt counts from the first visible row, not from the adapter's start, so the first
		// visible position is subtracted.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static ListView loadedFeed(LandingActivity landing, String topMessage) {
		ListView list = (ListView) landing.findViewById(R.id.listView);
		// Waits until the adapter has more than one row and the first post contains the expected
		// message.
		waitUntil("the feed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1
				&& postTexts(list, 0).contains(topMessage));
		return list;
	}

	/** Job 3: like, comment on and share a post; the liked-by and shared-by lists show the user. */
	@Test
	public void likeCommentAndShareAPost() throws Exception {
		String message = "share me " + UUID.randomUUID();
		String other = newUser();
		String postId = postAs(other, "post.json", "message", message, "business", "false")
				.getAsJsonObject("socialFeed").get("id").getAsString();
		LandingActivity landing = logInNewUser();
		// The signed-in user's display name, read from the server, is what the liked-by and
		// shared-by rows are matched against.
		String myName = postAs(me(), "viewProfile.json", "userID", me()).getAsJsonObject("result")
				.getAsJsonObject("user").get("displayName").getAsString();
		ListView list = loadedFeed(landing, message);

		shownRow(list, post(list, 0)).findViewById(R.id.likeIcon).performClick();
		// The like counter on the row is expected to read "1 likes" once the like has reached the
		// server.
		waitUntil("the like counted", () -> postTexts(list, 0).contains("1 likes"));
		shownRow(list, post(list, 0)).findViewById(R.id.total_like_with_comment).performClick();
		LikedFeedUserListActivity liked = show(LikedFeedUserListActivity.class, nextScreen(landing, LikedFeedUserListActivity.class));
		ListView likers = (ListView) liked.findViewById(R.id.listview);
		waitUntil("the liked-by list", () -> likers.getAdapter() != null && likers.getAdapter().getCount() > 0
				&& texts(row(likers, 0)).contains(myName));

		shownRow(list, post(list, 0)).findViewById(R.id.commentIcon).performClick();
		PageCommentListActivity comments = show(PageCommentListActivity.class, nextScreen(landing, PageCommentListActivity.class));
		// The comment is typed and posted on the comment screen. It must then appear in that
		// screen's first row.
		type(comments, R.id.commentMessage, "nice one");
		click(comments, R.id.commentPost);
		ListView commentList = (ListView) comments.findViewById(R.id.listView);
		waitUntil("the comment listed", () -> commentList.getAdapter() != null && commentList.getAdapter().getCount() > 0
				&& texts(row(commentList, 0)).contains("nice one"));

		// To friends: the server's list of the user's friends; the share reaches the friend chosen
		// (on the user's timeline as the friend sees it) and no one else.
		String friend = newUser();
		// Creates the friendship on the server, so the share dialog has exactly one friend to
		// offer.
		postAs(me(), "standin/befriend.json", "userID", me(), "buddyID", friend);
		// OK with nobody ticked asks for a friend and shares nothing.
		friendsOffered(list);
		// Pressing OK with no friend ticked must raise the pick-a-friend message and must not send
		// a share, as the empty timeline below confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the pick asked for", () -> landing.getString(R.string.please_select_at_least_one_friends)
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals(0, timeline(friend).size());
		// Dismisses the prompt before the dialog is reopened.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		friendsOffered(list);
		// Ticks the only friend on offer before OK.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the share delivered", () -> timeline(friend).size() == 1);
		JsonObject received = timeline(friend).get(0).getAsJsonObject();
		assertTrue(received.get("isShare").getAsBoolean());
		assertEquals(message, received.get("message").getAsString());
		// The post's author sees nothing on the user's timeline, so the share reached only the
		// chosen friend.
		assertEquals(0, timeline(other).size());

		shownRow(list, post(list, 0)).findViewById(R.id.share_layout).performClick();
		// This share takes the first entry of the share choice. friendsOffered takes the second.
		// Together the two shares bring the server's share count to 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the share stored", () -> shareCount(other, postId) == 2);
		((SocialFeedFragment) landing.getSupportFragmentManager().findFragmentByTag(SocialFeedFragment.FRAGMENT_TAG)).onRefresh();
		// The shares now top the feed; the post itself is next, with its share count.
		waitUntil("the share on top", () -> postTexts(list, 2).contains(message)
				&& postTexts(list, 2).contains("2"));
		shownRow(list, post(list, 2)).findViewById(R.id.shareCount).performClick();
		SharedFeedUserListActivity shared = show(SharedFeedUserListActivity.class, nextScreen(landing, SharedFeedUserListActivity.class));
		ListView sharers = (ListView) shared.findViewById(R.id.listview);
		waitUntil("the shared-by list", () -> sharers.getAdapter() != null && sharers.getAdapter().getCount() > 0
				&& texts(row(sharers, 0)).contains(myName));

		// The server's copy of the post confirms one like, one comment and the comment's text.
		JsonObject post = postAs(other, "pages/getFeedById.json", "feedId", postId).getAsJsonObject("getFeedInfo");
		assertEquals(1, post.get("likeCount").getAsInt());
		assertEquals(1, post.get("commentCount").getAsInt());
		assertEquals("nice one", post.getAsJsonObject("socialFeedComment").get("message").getAsString());
	}

	/**
	 * The feed mixes in a row for the page with the most fans: a page given one fan more than the
	 * most any page has shows there, by name and category.
	 */
	@Test
	public void feedShowsTheMostFollowedPage() throws Exception {
		String owner = newUser();
		String name = "Crowd " + UUID.randomUUID().toString().substring(0, 6);
		String pageId = postAs(owner, "pages/createPagesAccount.json", "pageName", name, "subCategoryID", "51")
				.getAsJsonObject("page").get("id").getAsString();
		// Reads the highest member count any page has now. The loop then adds that many accepted
		// members to the new page.
		int most = postAs(owner, "getHighScoreUserHighFollowPage.json").getAsJsonObject("page").get("memberCount").getAsInt();
		for (int i = 0; i < most; i++) {
			String request = postAs(newUser(), "pages/requestJoinPage.json", "pageID", pageId).getAsJsonObject("pageJoinRequest")
					.get("pageJoinRequestID").getAsString();
			// Each acceptance must answer with code 0.
			assertEquals(0, postAs(owner, "pages/acceptJoinRequest.json", "pageJoinRequestID", request).get("code").getAsInt());
		}
		ListView list = (ListView) logInNewUser().findViewById(R.id.listView);
		// The row comes with the first page of posts or, by chance, with the next one.
		waitUntil("the page's row", () -> {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				Object item = list.getAdapter().getItem(i);
				// The item whose feedType is -1 is taken to be the page row. Its name and category
				// must appear in the row's texts.
				if (item instanceof com.oblalor.speedgcn.model.json.JSocialFeed && ((com.oblalor.speedgcn.model.json.JSocialFeed) item).feedType == -1) {
					return texts(row(list, i)).containsAll(java.util.List.of(name, "Entertainment - Music"));
				}
			}
			// If that row is not there yet, the list is scrolled to the bottom and laid out to
			// fetch the next page. Returning false makes waitUntil check again.
			if (list.getAdapter() != null && list.getAdapter().getCount() > 0) {
				list.setSelection(list.getAdapter().getCount() - 1);
				shownRow(list, list.getAdapter().getCount() - 1);
			}
			return false;
		});
	}

	/** A long press on the comment list's loading row (more comments to come) does nothing. */
	@Test
	public void longPressOnTheCommentsLoadingRow() throws Exception {
		String message = "talk " + UUID.randomUUID();
		String other = newUser();
		String postId = postAs(other, "post.json", "message", message, "business", "false")
				.getAsJsonObject("socialFeed").get("id").getAsString();
		// Eleven comments are posted. The list is expected to show ten comments followed by a
		// loading row at position 10.
		for (int i = 0; i < 11; i++) {
			postAs(other, "commentPost.json", "feedID", postId, "message", "c" + i);
		}
		LandingActivity landing = logInNewUser();
		ListView list = loadedFeed(landing, message);
		shownRow(list, post(list, 0)).findViewById(R.id.commentIcon).performClick();
		PageCommentListActivity comments = show(PageCommentListActivity.class, nextScreen(landing, PageCommentListActivity.class));
		ListView commentList = (ListView) comments.findViewById(R.id.listView);
		waitUntil("the comments", () -> commentList.getAdapter() != null && commentList.getAdapter().getCount() == 11);
		// The long press goes straight to the listener, on the loading row at position 10. The
		// test passes if this does not throw.
		commentList.getOnItemLongClickListener().onItemLongClick(commentList, null, 10, 10);
	}

	/** An answer picked in one poll is what its submit sends, after another poll (voted in) is drawn again. */
	@Test
	public void pollSubmitSendsItsOwnAnswer() throws Exception {
		String other = newUser();
		LandingActivity landing = logInNewUser();
		// Two polls posted by the other user, each created through FeedRulesTest.vote with the
		// same arguments.
		String first = FeedRulesTest.vote(other, 8, "red", "blue");
		String second = FeedRulesTest.vote(other, 8, "red", "blue");
		JsonObject seconds = postAs(me(), "pages/getFeedById.json", "feedId", second).getAsJsonObject("getFeedInfo");
		// On the server, the signed-in user votes for the second option of the second poll. Only
		// that poll has been voted in.
		postAs(me(), "votePost.json", "feedID", second, "optionID[0]", seconds.getAsJsonArray("options").get(1).getAsJsonObject().get("id").getAsString());
		((SocialFeedFragment) landing.getSupportFragmentManager().findFragmentByTag(SocialFeedFragment.FRAGMENT_TAG)).onRefresh();
		ListView list = (ListView) landing.findViewById(R.id.listView);
		waitUntil("the polls", () -> at(list, first) >= 0 && at(list, second) >= 0);

		// Ticks the first answer in the first poll's row, keeping a reference to that row view.
		View poll = shownRow(list, at(list, first));
		((ViewGroup) poll.findViewById(R.id.vote_answer_layout)).getChildAt(0).findViewById(R.id.radio_btn).performClick();
		// Draws the second poll's row again between the pick and the submit.
		row(list, at(list, second));
		poll.findViewById(R.id.vote_answer_submit_btn).performClick();
		// The first poll's first option must receive exactly one vote.
		waitUntil("the vote counted", () -> voteCount(other, first, 0) == 1);
	}

	static int at(ListView list, String feedId) {
		// Scans adapter items, not views, so rows off screen are found too. It returns -1 when the
		// adapter is null or no JSocialFeed has that id.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof com.oblalor.speedgcn.model.json.JSocialFeed && feedId.equals(String.valueOf(((com.oblalor.speedgcn.model.json.JSocialFeed) item).id))) {
				return i;
			}
		}
		return -1;
	}

	static int voteCount(String userId, String feedId, int option) {
		try {
			// Any failure, such as a request error or a missing field, becomes an AssertionError,
			// so callers need no throws clause.
			return postAs(userId, "pages/getFeedById.json", "feedId", feedId).getAsJsonObject("getFeedInfo")
					.getAsJsonArray("options").get(option).getAsJsonObject().get("voteCount").getAsInt();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void friendsOffered(ListView list) {
		// Opens the share choice on the first post and takes its second entry.
		shownRow(list, post(list, 0)).findViewById(R.id.share_layout).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choice).clickOnItem(1);
		// (The progress dialog shows first.)
		waitUntil("the friends offered", () -> ShadowAlertDialog.getLatestAlertDialog() != choice
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
	}

	static int shareCount(String userId, String postId) {
		try {
			// Returns the shareCount field of the post as the given user fetches it. Errors become
			// assertion failures.
			return postAs(userId, "pages/getFeedById.json", "feedId", postId).getAsJsonObject("getFeedInfo").get("shareCount").getAsInt();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The signed-in user's timeline as the user with that id sees it. */
	static com.google.gson.JsonArray timeline(String userId) {
		try {
			// Asks for the home feed of the signed-in user (me()) with userId as the caller, and
			// returns its data array.
			return postAs(userId, "getHomeFeed.json", "userID", me()).getAsJsonArray("data");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
