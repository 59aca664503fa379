package com.oblalor.speedgcn.view.socialfeed.event;

import static com.oblalor.speedgcn.AppDriver.*;
import static com.oblalor.speedgcn.view.post.PostTest.choosePost;
import static com.oblalor.speedgcn.view.post.PostTest.popupList;
import static com.oblalor.speedgcn.view.socialfeed.FeedDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.view.LandingActivity;

import android.support.design.widget.TabLayout;
import android.text.Spanned;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.oblalor.speedgcn.view.page.MyAdminPageActivity;
import com.oblalor.speedgcn.view.page.MyPagesActivity;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class EventTest {

	/** Lets the dialogs the screens closed finish closing before the next test starts. */
	@After
	public void settle() {
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	static View shownRow(ListView list, int position) {
		list.measure(0, 0);
		list.layout(0, 0, 1000, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static JsonObject stored(String id) throws Exception {
		return postAs(me(), "pages/getFeedById.json", "feedId", id).getAsJsonObject("getFeedInfo");
	}

	/**
	 * Job 4: create an event with date, time and place (a description is asked for first); it tops
	 * the feed; open it, join it and edit it.
	 */
	@Test
	public void createOpenJoinAndEditAnEvent() throws Exception {
		LandingActivity landing = logInNewUser();
		UserCreateEventActivity create = show(UserCreateEventActivity.class, choosePost(landing, 3, UserCreateEventActivity.class));
		String title = "picnic " + UUID.randomUUID();
		type(create, R.id.event_title, title);
		shadowOf(create).clickMenuItem(R.id.item_menu_next);
		assertEquals("Please enter a description of the event", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		type(create, R.id.description, "bring food");
		// The pickers hand the chosen date (March 7th, 2030) and time (9:05) back to the screen.
		click(create, R.id.date);
		create.onDateSet(null, 2030, 2, 7);
		create.onTimeSet(null, 9, 5);
		// The map screen's Done sends the place chosen there.
		create.sendBroadcast(new Intent("ACTION_PAGES_UPDATE_LOCATION")
				.putExtra("latitude", 22.3).putExtra("longitude", 114.2).putExtra("address", "Victoria Park"));
		waitUntil("the place shown", () -> ((TextView) create.findViewById(R.id.add_location)).getText().toString().equals("Victoria Park"));
		shadowOf(create).setCurrentFocus(create.findViewById(R.id.description));
		shadowOf(create).clickMenuItem(R.id.item_menu_next);
		waitUntil("the event created", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& create.getString(R.string.create_event_success).equals(
						String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the create screen closed", create::isFinishing);

		ListView list = (ListView) landing.findViewById(R.id.listView);
		waitUntil("the event on top of the feed", () -> postTexts(list, 0).contains(title));
		assertTrue(postTexts(list, 0).contains("Victoria Park"));
		JsonObject event = postAs(me(), "pages/getPageFeed.json", "type", "4", "page", "1", "length", "1")
				.getAsJsonArray("data").get(0).getAsJsonObject();
		String id = event.get("id").getAsString();
		assertEquals("2030-03-07", event.getAsJsonObject("event").get("date").getAsString());
		assertEquals("09:05:00", event.getAsJsonObject("event").get("time").getAsString());

		shownRow(list, post(list, 0)).findViewById(R.id.eventInfo).performClick();
		EventDetailActivity detail = show(EventDetailActivity.class, nextScreen(landing, EventDetailActivity.class));
		assertTrue(texts(detail.findViewById(R.id.event_title)).contains(title));
		click(detail, R.id.event_status_going_btn);
		waitUntil("joined", () -> "1".equals(((TextView) detail.findViewById(R.id.total_going)).getText().toString()));
		assertEquals("AGREED", stored(id).getAsJsonObject("event").get("decision").getAsString());

		shownRow(list, post(list, 0)).findViewById(R.id.option).performClick();
		waitUntil("the post menu", () -> popupList() != null);
		popupList().performItemClick(null, 0, 0);
		EditEventActivity edit = show(EditEventActivity.class, nextScreen(landing, EditEventActivity.class));
		type(edit, R.id.event_title, title + " moved");
		shadowOf(edit).clickMenuItem(R.id.item_menu_next);
		waitUntil("the event edited", () -> (title + " moved").equals(message(id)));
		// The place, left as it was, is kept.
		assertEquals("Victoria Park", stored(id).getAsJsonObject("location").get("address").getAsString());
	}

	/**
	 * Job 4: a page's admin lists its events (from the admin screen's menu), sees the calendar
	 * with the event's day marked, and opens the event from the list.
	 */
	@Test
	public void listAPagesEventsAndSeeTheCalendar() throws Exception {
		LandingActivity landing = logInNewUser();
		String pageId = postAs(me(), "pages/createPagesAccount.json", "pageName", "Dance Club", "subCategoryID", "32")
				.getAsJsonObject("page").get("id").getAsString();
		String title = "ball " + UUID.randomUUID();
		LocalDate day = LocalDate.now();
		assertEquals(0, postAs(me(), "pages/postEvent.json", "pageID", pageId, "message", title, "details", "dress up",
				"date", day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth(), "time", "23:30:00",
				"address", "Town Hall").get("code").getAsInt());
		// Ten more, later that day: the list's first page (ten) ends before the last.
		for (int i = 0; i < 10; i++) {
			postAs(me(), "pages/postEvent.json", "pageID", pageId, "message", "later " + i,
					"date", day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth(), "time", "23:45:00");
		}

		// Profile tab, My Pages, the page, then its menu's first entry: the events.
		TabLayout tabs = (TabLayout) landing.findViewById(R.id.landing_tabs);
		tabs.getTabAt(tabs.getTabCount() - 1).select();
		waitUntil("the profile tab", () -> landing.findViewById(R.id.myPages) != null);
		click(landing, R.id.myPages);
		MyPagesActivity myPages = show(MyPagesActivity.class, nextScreen(landing, MyPagesActivity.class));
		ListView pages = (ListView) myPages.findViewById(R.id.listview);
		int at = rowSaying(pages, "Dance Club");
		pages.performItemClick(pages.getAdapter().getView(at, null, pages), at, 0);
		MyAdminPageActivity admin = show(MyAdminPageActivity.class, nextScreen(myPages, MyAdminPageActivity.class));
		waitUntil("the page", () -> "Dance Club".equals(((TextView) admin.findViewById(R.id.pagesName)).getText().toString()));
		click(admin, R.id.more);
		waitUntil("the page menu", () -> popupList() != null);
		popupList().performItemClick(null, 0, 0);
		ListEventActivity events = show(ListEventActivity.class, nextScreen(admin, ListEventActivity.class));
		ListView list = (ListView) events.findViewById(R.id.listview);
		int row = rowSaying(list, title);
		assertTrue(texts(shownRow(list, row)).contains("Town Hall"));
		// At the bottom the list loads the next page through its link: the last event, then its end.
		list.setSelection(list.getAdapter().getCount() - 1);
		shownRow(list, list.getAdapter().getCount() - 1);
		waitUntil("the list's end", () -> list.getFooterViewsCount() == 0);
		assertEquals(11, list.getAdapter().getCount());
		// Two refreshes reload the first page with one footer, and its end loads again.
		events.sendBroadcast(new Intent("ACTION_NEW_FEED_LIST_REFRESH"));
		events.sendBroadcast(new Intent("ACTION_NEW_FEED_LIST_REFRESH"));
		waitUntil("the first page again", () -> list.getFooterViewsCount() == 1 && list.getAdapter().getCount() == 11);
		list.setSelection(list.getAdapter().getCount() - 1);
		shownRow(list, list.getAdapter().getCount() - 1);
		waitUntil("the list's end again", () -> list.getFooterViewsCount() == 0);

		// The calendar opens on this month with the event's day (and only it) marked.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
		shadowOf(events).clickMenuItem(R.id.calander);
		CalendarEventActivity calendar = show(CalendarEventActivity.class, nextScreen(events, CalendarEventActivity.class));
		ListView calendarList = (ListView) calendar.findViewById(R.id.listview);
		calendarList.measure(0, 0);
		calendarList.layout(0, 0, 1080, 4000);
		List<String> marked = new ArrayList<>();
		markedDays(calendarList, marked);
		assertTrue(marked.contains(String.valueOf(day.getDayOfMonth())));
		for (String shown : marked) {
			assertEquals(String.valueOf(day.getDayOfMonth()), shown);
		}

		shownRow(list, row).performClick();
		EventDetailActivity detail = show(EventDetailActivity.class, nextScreen(events, EventDetailActivity.class));
		assertTrue(texts(detail.findViewById(R.id.event_title)).contains(title));
		// The page's owner may edit it.
		android.support.v7.widget.Toolbar bar = (android.support.v7.widget.Toolbar) detail.findViewById(R.id.toolbar);
		waitUntil("the owner's menu", () -> bar.getMenu().size() > 0);
	}

	/** The position of the first row of the list showing a text containing text, waiting for it. */
	static int rowSaying(ListView list, String text) {
		final int[] at = {-1};
		waitUntil("a row saying " + text, () -> {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				View view = list.getAdapter().getView(i, null, list);
				if (view != null && texts(view).stream().anyMatch(t -> t.contains(text))) {
					at[0] = i;
					return true;
				}
			}
			return false;
		});
		return at[0];
	}

	/** The texts of the calendar's days that carry an event's dot. */
	static void markedDays(View view, List<String> marked) {
		if (view instanceof CheckedTextView && ((CheckedTextView) view).getText() instanceof Spanned) {
			Spanned text = (Spanned) ((CheckedTextView) view).getText();
			if (text.getSpans(0, text.length(), DotSpan.class).length > 0) {
				marked.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				markedDays(((ViewGroup) view).getChildAt(i), marked);
			}
		}
	}

	static String message(String id) {
		try {
			return stored(id).get("message").getAsString();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
