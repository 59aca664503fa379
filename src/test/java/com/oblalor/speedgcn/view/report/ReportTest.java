package com.oblalor.speedgcn.view.report;

import static com.oblalor.speedgcn.AppDriver.*;
import static com.oblalor.speedgcn.view.gb.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.view.gb.ContestServer;
import com.oblalor.speedgcn.view.gb.GBActivity;
import com.oblalor.speedgcn.view.gb.page.MyGBPageDetailActivity;
import com.oblalor.speedgcn.view.page.MyPageDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
// A tall screen, so that the home feed's list (and its banner header) has room on the main screen.
@Config(qualifiers = "h2000dp")
public class ReportTest {

	/**
	 * Job 5: a contestant opens the insight of the contest page (page, its details, Insight); the
	 * report shows today's vote as a page like, in the total and in the last bar of the week's chart.
	 */
	@Test
	public void insightOfAContestPage() throws Exception {
		ContestServer.Member judge = ContestServer.judge();
		ContestServer.Member singer = ContestServer.contestant(ContestServer.JUNIOR, "Report Song", judge);
		ContestServer.Member voter = ContestServer.signUp();
		assertEquals(0, ContestServer.as(voter, "competition/voteContestants.json", "contestantsId", ContestServer.videoId(singer)).get("code").getAsInt());
		String name = ContestServer.as(singer, "pages/getPageAccountByID.json", "pageID", singer.pageId).getAsJsonObject("page").get("accountName").getAsString();

		GBActivity contest = openContest(logIn(singer.loginId));
		MyGBPageDetailActivity page = openOwnPage(contest, name);
		assertTrue(shadowOf(page).clickMenuItem(R.id.page_detail));
		MyPageDetailActivity details = show(MyPageDetailActivity.class, nextScreen(page, MyPageDetailActivity.class));
		waitForText(details, details.getString(R.string.insight));
		ListView rows = (ListView) details.findViewById(R.id.listview);
		waitUntil("the page's rights", () -> { clickRow(rows, 6); return shadowOf(details).peekNextStartedActivity() != null; });
		ReportActivity report = show(ReportActivity.class, nextScreen(details, ReportActivity.class));
		waitForText(report, report.getString(R.string.total_page_likes));

		ExpandableListView list = (ExpandableListView) report.findViewById(R.id.listview);
		ReportHeaderModel likes = (ReportHeaderModel) list.getExpandableListAdapter().getGroup(1);
		assertEquals("1", likes.getValue());
		frame(report);
		BarChart chart = (BarChart) report.findViewById(R.id.chart);
		List<BarEntry> week = chart.getData().getDataSets().get(0).getEntries();
		assertEquals(7, week.size());
		assertEquals(1f, week.get(6).getVal(), 0);
		assertEquals(0f, week.get(0).getVal(), 0);
	}
}
