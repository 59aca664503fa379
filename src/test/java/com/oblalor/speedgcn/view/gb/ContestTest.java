/*
 * Robolectric tests that drive the app's contest screens while ContestServer prepares judges,
 * contestants and approved videos on the server. Each test creates its own members and a song
 * title suffixed with System.nanoTime(), so its video is told apart from other runs on the same
 * server. A test logs a new user into the app, opens the contest, walks screen to screen by
 * checking the intent each screen starts, then checks the server's state through ContestServer.as.
 * The static helpers openNewestVideo, voteIn, shownRow, vote and pageName are shared steps; vote
 * retries shownRow through waitUntil until the row is bound.
 */
package com.oblalor.speedgcn.view.gb;

import static com.oblalor.speedgcn.AppDriver.*;
import static com.oblalor.speedgcn.view.gb.Screens.*;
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
		// The name comes from the first contestant of the NEW sequence; later waits for it pass
		// only if that is the singer just approved.
		String singerName = ContestServer.as(singer, "competition/listContestants.json", "sequence", "NEW")
				.getAsJsonArray("jGoldenBellContestants").get(0).getAsJsonObject().getAsJsonObject("page").get("accountName").getAsString();

		// The app's user is a third account, separate from the judge and the singer.
		GBActivity contest = openContest(logInNewUser());
		// The category title and the song must both appear on the contest screen before anything
		// is clicked.
		waitForText(contest, "Junior (age 6 to 12)");
		waitForText(contest, song);

		click(contest, R.id.gb_new_singer_btn);
		Intent listing = nextScreen(contest, GBPagesListingActivity.class);
		// The new-singer button must ask for the NEW sequence before the listing is opened from
		// that intent.
		assertEquals("NEW", listing.getStringExtra("sequence"));
		GBPagesListingActivity newSingers = show(GBPagesListingActivity.class, listing);
		waitForText(newSingers, singerName);

		// clickMenuItem returns true only if the item exists and was handled.
		assertTrue(shadowOf(contest).clickMenuItem(R.id.hierachy));
		GBHierachyCategoryActivity categories = show(GBHierachyCategoryActivity.class, nextScreen(contest, GBHierachyCategoryActivity.class));
		waitForText(categories, "Junior");
		// Position 0 is taken as the Junior category, which the preceding wait only shows is
		// present somewhere on the grid.
		clickRow((android.widget.AdapterView<?>) categories.findViewById(R.id.gridview), 0);
		GBHierachyUserActivity junior = show(GBHierachyUserActivity.class, nextScreen(categories, GBHierachyUserActivity.class));
		waitForText(junior, singerName);

		// The contestant's page, with the contestant's videos.
		View[] viewPage = new View[1];
		// The one-element array carries the view out of the lambda; waitUntil keeps looking until
		// the row's page button is bound and clickable.
		waitUntil("the row's page button", () -> (viewPage[0] = clickable(frame(junior), R.id.view_page_btn)) != null);
		viewPage[0].performClick();
		Intent pageIntent = nextScreen(junior, com.oblalor.speedgcn.view.gb.page.GBUserTimelineActivity.class);
		// The contestant page must be opened with the singer's page id from the server.
		assertEquals(singer.pageId, pageIntent.getStringExtra("EXTRA_PAGE_ID"));
		com.oblalor.speedgcn.view.gb.page.GBUserTimelineActivity page = show(com.oblalor.speedgcn.view.gb.page.GBUserTimelineActivity.class, pageIntent);
		waitForText(page, song);

		// A video, with its comment panel, from the category's row.
		clickable(frame(contest), R.id.gb_icon).performClick();
		// The icon clicked belongs to the first category row, which shows the song waited for
		// earlier.
		GBVideoCommentActivity video = show(GBVideoCommentActivity.class, nextScreen(contest, GBVideoCommentActivity.class));
		waitForText(video, song);
		waitForText(video, "Joining: Junior (age 6 to 12)");
		// A freshly approved video starts with zero comments.
		assertTrue(texts(video).contains(video.getString(R.string.gb_total_comment, "0")));
	}

	/** The screen of the contest's newest video (the first of the categories' rows), with its comment panel. */
	static org.robolectric.android.controller.ActivityController<GBVideoCommentActivity> openNewestVideo(GBActivity contest, String song) {
		waitForText(contest, song);
		clickable(frame(contest), R.id.gb_icon).performClick();
		// Unlike show, this returns the controller, so a caller can pause, stop and destroy the
		// screen before opening the video again.
		org.robolectric.android.controller.ActivityController<GBVideoCommentActivity> video = org.robolectric.Robolectric
				.buildActivity(GBVideoCommentActivity.class, nextScreen(contest, GBVideoCommentActivity.class)).setup();
		waitForText(video.get(), song);
		return video;
	}

	/**
	 * Fans and comments: a viewer who is no fan is asked to become one before commenting and asks
	 * to join the contestant's page; once the contestant accepts, the viewer is a fan (counted on
	 * the page), picks one of the contest's comments and the video shows it with its count.
	 */
	@Test
	public void becomeAFanThenComment() throws Exception {
		String song = "Fan Song " + System.nanoTime();
		ContestServer.Member singer = ContestServer.contestant(ContestServer.JUNIOR, song, ContestServer.judge());
		GBActivity contest = openContest(logInNewUser());
		org.robolectric.android.controller.ActivityController<GBVideoCommentActivity> first = openNewestVideo(contest, song);
		GBVideoCommentActivity video = first.get();
		// The viewer is not yet a fan, so the comment button brings up a warning dialog rather
		// than the comment screen.
		click(video, R.id.comment_btn);
		android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(video.getString(R.string.gb_warning_comment_title), shadowOf(ask).getTitle().toString());
		// The positive button sends the join request; the join button's text then turns to the
		// pending string.
		ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		TextView join = (TextView) video.findViewById(R.id.join_btn);
		waitUntil("the request pending", () -> video.getString(R.string.pending).equals(join.getText().toString()));

		com.google.gson.JsonObject requests = ContestServer.as(singer, "pages/listReceivedRequest.json", "pageID", singer.pageId);
		// The singer's first received request is taken as the viewer's, since the singer's page is
		// new.
		String request = requests.getAsJsonArray("pageJoinRequests").get(0).getAsJsonObject().get("pageJoinRequestID").getAsString();
		// The singer accepts through the server, not through the app.
		assertEquals(0, ContestServer.as(singer, "pages/acceptJoinRequest.json", "pageJoinRequestID", request).get("code").getAsInt());

		// Back to the contest (the screen closes), and the video again.
		first.pause().stop().destroy();
		// The video must be reopened for the screen to show the viewer as a fan.
		GBVideoCommentActivity again = openNewestVideo(contest, song).get();
		// Expects the fans-and-likes text formatted with 2 and 0.
		waitForText(again, again.getString(R.string.gb_fans_and_like, 2, 0));
		// A fan no longer sees the join button.
		assertFalse(again.findViewById(R.id.join_btn).isShown());
		click(again, R.id.like_btn);
		// The like count on the video screen rises to 1.
		waitForText(again, again.getString(R.string.gb_like_count, "1"));
		click(again, R.id.comment_btn);
		com.oblalor.speedgcn.view.socialfeed.PageCommentListActivity comments = show(com.oblalor.speedgcn.view.socialfeed.PageCommentListActivity.class,
				nextScreen(again, com.oblalor.speedgcn.view.socialfeed.PageCommentListActivity.class));
		// Who likes the video: the viewer, from the comment screen's like count.
		click(comments, R.id.likeCount);
		com.oblalor.speedgcn.view.socialfeed.comment.LikedFeedUserListActivity likers = show(com.oblalor.speedgcn.view.socialfeed.comment.LikedFeedUserListActivity.class,
				nextScreen(comments, com.oblalor.speedgcn.view.socialfeed.comment.LikedFeedUserListActivity.class));
		android.widget.ListView likerList = (android.widget.ListView) likers.findViewById(R.id.listview);
		// The liker list must hold exactly one user, the viewer.
		waitUntil("the liker", () -> likerList.getAdapter().getCount() == 1);
		click(comments, R.id.gb_comment_btn);
		// The pick list belongs to a support-library AlertDialog, so the wait checks both its type
		// and that its list view exists.
		waitUntil("the contest's comments", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
				&& ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView() != null);
		android.widget.ListView picks = ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
		// Item 1 of the preset comments must be "Well sung!", which is then picked by position.
		assertEquals("Well sung!", picks.getAdapter().getItem(1));
		picks.performItemClick(null, 1, 1);
		waitForText(comments, "Well sung!");
		// The comment shows on the comment screen and updates the count on the video screen, which
		// stays open behind it.
		waitForText(again, again.getString(R.string.gb_total_comment, "1"));
		assertTrue(texts(again).contains("Well sung!"));

		// The viewer deletes the comment (a long press on it), and the video counts none.
		android.widget.ListView list = (android.widget.ListView) comments.findViewById(R.id.listView);
		// The listener is called directly with position 0 and a null view; the dialog's positive
		// button then confirms the deletion.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitForText(again, again.getString(R.string.gb_total_comment, "0"));
		// The feed id is the video id plus 900000000, so a video id of 42 gives "900000042".
		String feedId = String.valueOf(900000000L + Long.parseLong(ContestServer.videoId(singer)));
		// The server must report no comments left on that feed.
		assertEquals(0, ContestServer.as(singer, "listComment.json", "feedID", feedId).get("commentCount").getAsInt());
	}

	/**
	 * Likes and shares: a viewer likes a contest video and takes the like back (likes are apart
	 * from votes), then shares it to a friend; the server counts each.
	 */
	@Test
	public void likeAndShareAVideo() throws Exception {
		String song = "Liked Song " + System.nanoTime();
		ContestServer.Member singer = ContestServer.contestant(ContestServer.JUNIOR, song, ContestServer.judge());
		ContestServer.Member friend = ContestServer.signUp();
		LandingActivity landing = logInNewUser();
		// The app user as a Member, with no login id; send uses only userId, so this is enough to
		// query as the user the app signed in.
		ContestServer.Member me = new ContestServer.Member(null, com.oblalor.speedgcn.model.SaveData.getStringData("PREF_USER_ID"));
		// The friendship is made on the server so the share dialog has a friend to list.
		assertEquals(0, post("standin/befriend.json", "userID", me.userId, "buddyID", friend.userId).get("code").getAsInt());
		GBVideoCommentActivity video = openNewestVideo(openContest(landing), song).get();
		String feedId = String.valueOf(900000000L + Long.parseLong(ContestServer.videoId(singer)));

		click(video, R.id.like_btn);
		waitForText(video, video.getString(R.string.gb_like_count, "1"));
		com.google.gson.JsonObject feed = ContestServer.as(me, "pages/getFeedById.json", "feedId", feedId).getAsJsonObject("getFeedInfo");
		// After the first like the feed reports it liked with one like.
		assertTrue(feed.get("isLiked").getAsBoolean());
		assertEquals(1, feed.get("likeCount").getAsInt());
		// The page's vote total stays 0, so a like is not counted as a vote.
		assertEquals(0, feed.getAsJsonObject("page").get("totalVote").getAsInt());
		// A second tap takes the like back, and the server's count returns to 0.
		click(video, R.id.like_btn);
		waitForText(video, video.getString(R.string.gb_like_count, "0"));
		feed = ContestServer.as(me, "pages/getFeedById.json", "feedId", feedId).getAsJsonObject("getFeedInfo");
		assertFalse(feed.get("isLiked").getAsBoolean());
		assertEquals(0, feed.get("likeCount").getAsInt());

		click(video, R.id.share_btn);
		// Item 1 of the share menu leads to the friend list dialog.
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		// String.valueOf avoids a null title while the newest dialog is still the share menu.
		waitUntil("the friends to share with", () -> video.getString(R.string.share_to_friends).equals(
				String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		android.app.AlertDialog friends = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// The first friend is checked, then the positive button sends the share.
		friends.getListView().performItemClick(null, 0, 0);
		friends.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the share counted", () -> {
			try {
				return ContestServer.as(me, "pages/getFeedById.json", "feedId", feedId).getAsJsonObject("getFeedInfo").get("shareCount").getAsInt() == 1;
			} catch (Exception e) {
				// The lambda cannot throw checked exceptions, so a failed request becomes an
				// AssertionError that ends the wait.
				throw new AssertionError(e);
			}
		});
	}

	/** Reports: a viewer reports a contest video from its menu; the server holds the report. */
	@Test
	public void reportAContestVideo() throws Exception {
		String song = "Reported Song " + System.nanoTime();
		ContestServer.Member singer = ContestServer.contestant(ContestServer.JUNIOR, song, ContestServer.judge());
		GBVideoCommentActivity video = openNewestVideo(openContest(logInNewUser()), song).get();
		frame(video);
		// The toolbar item with id 1 holds the button that opens the video's popup menu.
		android.view.MenuItem more = ((android.support.v7.widget.Toolbar) video.findViewById(R.id.toolbar)).getMenu().findItem(1);
		View moreButton = more.getActionView().findViewById(R.id.suggestpage_btn);
		assertTrue(moreButton.isShown());
		moreButton.performClick();
		// action_two of the popup menu opens the report screen.
		video.popup.getMenu().performIdentifierAction(R.id.action_two, 0);
		com.oblalor.speedgcn.view.socialfeed.ReportFeedActivity report = show(com.oblalor.speedgcn.view.socialfeed.ReportFeedActivity.class,
				nextScreen(video, com.oblalor.speedgcn.view.socialfeed.ReportFeedActivity.class));
		((android.widget.ListView) report.findViewById(R.id.list)).performItemClick(null, 2, 2);
		click(report, R.id.submit);
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// The report screen finishes once the server accepts the report.
		waitUntil("the report sent", report::isFinishing);
		String feedId = String.valueOf(900000000L + Long.parseLong(ContestServer.videoId(singer)));
		// standin/feedReports.json returns the feed's reports keyed by the reporting user's id.
		com.google.gson.JsonObject reports = ContestServer.as(singer, "standin/feedReports.json", "feedId", feedId).getAsJsonObject("reports");
		// The reason at list position 2 must reach the server as "hate".
		assertEquals("hate", reports.get(com.oblalor.speedgcn.model.SaveData.getStringData("PREF_USER_ID")).getAsString());
	}

	/** From the contest's vote button to the category's contestants. */
	static GBVotingUserActivity voteIn(GBActivity contest, String category) {
		click(contest, R.id.gb_vote_btn);
		GBVotingCategoryActivity categories = show(GBVotingCategoryActivity.class, nextScreen(contest, GBVotingCategoryActivity.class));
		waitForText(categories, category);
		android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) categories.findViewById(R.id.gridview);
		int position = -1;
		// The loop keeps the last matching position; with no match, position stays -1 and clickRow
		// gets -1.
		for (int i = 0; i < grid.getCount(); i++) {
			if (category.equals(((com.oblalor.speedgcn.model.json.JCompetitionCategorys) grid.getItemAtPosition(i)).title)) {
				position = i;
			}
		}
		clickRow(grid, position);
		return show(GBVotingUserActivity.class, nextScreen(categories, GBVotingUserActivity.class));
	}

	/** The contestant's row, scrolled into view. */
	static View shownRow(Activity screen, android.widget.ListView list, String contestant) {
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof com.oblalor.speedgcn.model.json.JContestants
					&& contestant.equals(((com.oblalor.speedgcn.model.json.JContestants) item).socialFeed.page.accountName)) {
				// setSelection scrolls the matching row into view, and frame lets the list lay it
				// out before row looks it up by text.
				list.setSelection(i);
			}
		}
		frame(screen);
		// This can return null while the list is still loading, which is why vote retries it.
		return row(list, contestant);
	}

	/** Taps the vote button on the contestant's row and confirms; returns the confirm dialog. */
	static GBVotingUserConfirmDialog vote(GBVotingUserActivity voting, String contestant) {
		android.widget.ListView list = (android.widget.ListView) voting.findViewById(R.id.listview);
		View[] row = new View[1];
		waitUntil(contestant + "'s row", () -> (row[0] = shownRow(voting, list, contestant)) != null);
		row[0].findViewById(R.id.vote_btn).performClick();
		GBVotingUserConfirmDialog confirm = show(GBVotingUserConfirmDialog.class, nextScreen(voting, GBVotingUserConfirmDialog.class));
		// The confirm dialog must name the contestant before the vote is confirmed.
		waitForText(confirm, contestant);
		tap(confirm.findViewById(R.id.confirm_btn));
		return confirm;
	}

	static String pageName(ContestServer.Member member) throws Exception {
		// The server's account name for the member's page, which the rows display.
		return ContestServer.as(member, "pages/getPageAccountByID.json", "pageID", member.pageId).getAsJsonObject("page").get("accountName").getAsString();
	}

	/**
	 * Job 3: a user votes for a contestant in a category, confirming in the dialog; the list turns
	 * to the voted view with the contestant's count, and the server counts the vote.
	 */
	@Test
	public void voteForAContestant() throws Exception {
		ContestServer.Member judge = ContestServer.judge();
		ContestServer.Member first = ContestServer.contestant("3", "Early Song", judge);
		// Both contestants are in category "3", which the voting screen shows as "Open".
		ContestServer.Member second = ContestServer.contestant("3", "Late Song", judge);

		GBActivity contest = openContest(logInNewUser());
		GBVotingUserActivity voting = voteIn(contest, "Open");
		// Back to the list from another screen: it pauses and resumes once before the vote.
		android.app.Instrumentation screens = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		screens.callActivityOnPause(voting);
		screens.callActivityOnResume(voting);
		// The vote goes to the second contestant, so the first one's count shows the vote did not
		// spread.
		GBVotingUserConfirmDialog confirm = vote(voting, pageName(second));
		waitUntil("the dialog to close", confirm::isFinishing);

		// After the vote the list switches to its voted title.
		waitForText(voting, voting.getString(R.string.gb_voted_title));
		View row = shownRow(voting, (android.widget.ListView) voting.findViewById(R.id.listview), pageName(second));
		// The voted row shows one ticket, and its vote button stays visible.
		assertEquals(voting.getString(R.string.gb_total_ticket, "1"), ((TextView) row.findViewById(R.id.total_ticket)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.vote_btn).getVisibility());

		// The listing is read as the first contestant, not as the voter.
		com.google.gson.JsonObject held = ContestServer.as(first, "competition/listVoteContestants.json", "categoryId", "3");
		for (com.google.gson.JsonElement c : held.getAsJsonArray("jContestants")) {
			com.google.gson.JsonObject page = c.getAsJsonObject().getAsJsonObject("socialFeed").getAsJsonObject("page");
			if (page.get("id").getAsString().equals(second.pageId)) {
				// The voted page must hold one vote and the other none.
				assertEquals(1, page.get("totalVote").getAsInt());
			}
			if (page.get("id").getAsString().equals(first.pageId)) {
				assertEquals(0, page.get("totalVote").getAsInt());
			}
		}
	}

	/**
	 * Vote limits: one vote per user and category. A second vote in the category is refused and
	 * the count stays; a vote in another category counts.
	 */
	@Test
	public void oneVotePerCategory() throws Exception {
		ContestServer.Member judge = ContestServer.judge();
		ContestServer.Member open = ContestServer.contestant("3", "Open Song", judge);
		ContestServer.Member other = ContestServer.contestant("3", "Other Song", judge);
		ContestServer.Member junior = ContestServer.contestant(ContestServer.JUNIOR, "Junior Song", judge);
		// This voter exists only on the server; every vote below is sent through as.
		ContestServer.Member me = ContestServer.signUp();

		assertEquals(0, ContestServer.as(me, "competition/voteContestants.json", "contestantsId", ContestServer.videoId(open)).get("code").getAsInt());
		// A second vote in the same category must return code 1003, whether it is for another
		// contestant or for the same one again.
		assertEquals(1003, ContestServer.as(me, "competition/voteContestants.json", "contestantsId", ContestServer.videoId(other)).get("code").getAsInt());
		assertEquals(1003, ContestServer.as(me, "competition/voteContestants.json", "contestantsId", ContestServer.videoId(open)).get("code").getAsInt());
		com.google.gson.JsonObject held = ContestServer.as(me, "competition/listVoteContestants.json", "categoryId", "3");
		// jVotePage names the page this user voted for in the category, still with one vote.
		assertEquals(open.pageId, held.getAsJsonObject("jVotePage").get("id").getAsString());
		assertEquals(1, held.getAsJsonObject("jVotePage").get("totalVote").getAsInt());
		// A vote in the Junior category still succeeds, so the limit is one vote per category, not
		// one per user.
		assertEquals(0, ContestServer.as(me, "competition/voteContestants.json", "contestantsId", ContestServer.videoId(junior)).get("code").getAsInt());
	}
}
