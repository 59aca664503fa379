package com.oblalor.speedgcn.view.gb.judge;

import static com.oblalor.speedgcn.AppDriver.*;
import static com.oblalor.speedgcn.view.gb.Screens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.view.gb.ContestServer;
import com.oblalor.speedgcn.view.gb.GBActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// A tall screen, so that the home feed's list (and its banner header) has room on the main screen.
@Config(qualifiers = "h2000dp")
public class JudgeTest {

	/** A contestant whose video waits for the first round's judgement. */
	static ContestServer.Member waitingContestant(String song) throws Exception {
		ContestServer.Member member = ContestServer.signUp();
		member.pageId = ContestServer.as(member, "changeToCompetitionUser.json").getAsJsonObject("user")
				.getAsJsonObject("goldenBellUserPage").get("id").getAsString();
		assertEquals(0, ContestServer.submit(member, ContestServer.JUNIOR, song).get("code").getAsInt());
		return member;
	}

	/** From the contest's judge button through a round and the Junior category to its status tabs. */
	static GBJudgeStatusTabActivity judgeRound(GBActivity contest, int round) {
		waitForText(contest, contest.getString(R.string.gb_i_want_approve));
		click(contest, R.id.upload_btn);
		GBJudgeRoundSelectorActivity rounds = show(GBJudgeRoundSelectorActivity.class, nextScreen(contest, GBJudgeRoundSelectorActivity.class));
		click(rounds, round);
		GBJudgeCategoryActivity categories = show(GBJudgeCategoryActivity.class, nextScreen(rounds, GBJudgeCategoryActivity.class));
		waitForText(categories, "Junior");
		clickRow((android.widget.AdapterView<?>) categories.findViewById(R.id.gridview), 0);
		return show(GBJudgeStatusTabActivity.class, nextScreen(categories, GBJudgeStatusTabActivity.class));
	}

	/**
	 * Job 4: a judge picks the first round and a category, sees the video waiting for approval and
	 * approves it; the server then shows it in the contest.
	 */
	@Test
	public void approveAWaitingVideo() throws Exception {
		String song = "Waiting Song " + System.nanoTime();
		ContestServer.Member singer = waitingContestant(song);
		ContestServer.Member judge = ContestServer.judge();

		GBActivity contest = openContest(logIn(judge.loginId));
		GBJudgeStatusTabActivity tabs = judgeRound(contest, R.id.tab_1);
		waitForText(tabs, song);
		ListView waiting = (ListView) tabs.findViewById(R.id.listview);
		View row = row(waiting, song);
		waiting.performItemClick(row, waiting.getPositionForView(row), 0);
		Intent info = nextScreen(tabs, GBJudgeVideoInfo.class);
		assertEquals("AWAITING_APPROVAL", info.getStringExtra("status"));
		GBJudgeVideoInfo video = show(GBJudgeVideoInfo.class, info);
		waitForText(video, song);
		click(video, R.id.approve_btn);
		waitUntil("the judgement to be sent", video::isFinishing);

		JsonObject own = ContestServer.as(singer, "competition/getOwnVideoList.json", "id", singer.pageId);
		assertEquals("APPROVAL", own.getAsJsonArray("jCompetitionVideos").get(0).getAsJsonObject().get("videoType").getAsString());
		JsonObject shown = ContestServer.as(singer, "competition/getCompetitionApprovalVideoList.json", "categoryId", ContestServer.JUNIOR);
		assertTrue(shown.toString().contains(song));
	}

	/**
	 * Round selection: a new entry waits in the first round only; approved but unpaid, it does not
	 * reach the second round, where verdicts on it are refused; only judges judge.
	 */
	@Test
	public void roundsHoldTheirOwnEntries() throws Exception {
		String song = "Round Song " + System.nanoTime();
		ContestServer.Member singer = waitingContestant(song);
		ContestServer.Member judge = ContestServer.judge();
		String video = ContestServer.videoId(singer);

		GBActivity contest = openContest(logIn(judge.loginId));
		GBJudgeStatusTabActivity second = judgeRound(contest, R.id.tab_2);
		waitUntil("the second round's list", () -> texts(second).contains(second.getString(R.string.gb_my_art_work_status_pending)));
		frame(second);
		assertFalse(texts(second).contains(song));
		assertEquals(1003, ContestServer.as(judge, "competition/updateVideoType.json", "id", video, "type", "IN").get("code").getAsInt());
		assertEquals(1003, ContestServer.as(singer, "competition/updateVideoType.json", "id", video, "type", "APPROVAL").get("code").getAsInt());

		GBJudgeStatusTabActivity first = judgeRound(contest, R.id.tab_1);
		waitForText(first, song);

		assertEquals(0, ContestServer.as(judge, "competition/updateVideoType.json", "id", video, "type", "APPROVAL").get("code").getAsInt());
		assertFalse(ContestServer.as(judge, "competition/getCompetitionVideoList.json", "categoryId", ContestServer.JUNIOR, "type", "PENDING")
				.toString().contains(song));
		assertEquals(1003, ContestServer.as(judge, "competition/updateVideoType.json", "id", video, "type", "OUT").get("code").getAsInt());
	}
}
