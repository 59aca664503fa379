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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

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

	/** Job 4: create an event with date, time and place; it tops the feed; open it, join it and edit it. */
	@Test
	public void createOpenJoinAndEditAnEvent() throws Exception {
		LandingActivity landing = logInNewUser();
		UserCreateEventActivity create = show(UserCreateEventActivity.class, choosePost(landing, 3, UserCreateEventActivity.class));
		String title = "picnic " + UUID.randomUUID();
		type(create, R.id.event_title, title);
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
	}

	static String message(String id) {
		try {
			return stored(id).get("message").getAsString();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
