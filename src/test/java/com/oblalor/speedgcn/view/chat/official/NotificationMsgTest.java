/*
 * Covers the official-notice screen. Notices posted to the server for a user are listed in order
 * and stored on the phone, and a reply brings the account's automatic answer. One notice sent to
 * two users who log in on one phone reaches each of them. The adapter groups rows by minute and
 * picks each child's view type from its sender and kind. shown flattens the expandable list group
 * by group and is the tests' view of what the screen displays. row builds unsaved notice rows,
 * withId labels and saves them, and viewType swaps one row into the first group to ask the adapter
 * its type.
 */
package com.oblalor.speedgcn.view.chat.official;

import static com.oblalor.speedgcn.AppDriver.click;
import static com.oblalor.speedgcn.AppDriver.nextScreen;
import static com.oblalor.speedgcn.AppDriver.show;
import static com.oblalor.speedgcn.AppDriver.type;
import static com.oblalor.speedgcn.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.oblalor.speedgcn.AppDriver;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.chat.NotificationMsgDetailInfo;
import com.oblalor.speedgcn.model.chat.NotificationMsgHeaderInfo;
import com.oblalor.speedgcn.model.db.NotificationMsgSQL;
import com.oblalor.speedgcn.model.socket.SocketService;
import com.oblalor.speedgcn.view.LandingActivity;
import com.oblalor.speedgcn.view.chat.ChatHistoryFragment;
import com.oblalor.speedgcn.view.chat.PrivateChatHistoryFragment;
import com.oblalor.speedgcn.view.chat.official.adapter.NotificationMsgAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationMsgTest {

	/** The messages the notice screen lists, in order. */
	static List<NotificationMsgDetailInfo> shown(NotificationMsgActivity notices) {
		// When the adapter is not set yet, the loop adds nothing and an empty list comes back, so
		// the size waits just keep polling.
		ExpandableListAdapter adapter = ((ExpandableListView) notices.findViewById(R.id.listview)).getExpandableListAdapter();
		List<NotificationMsgDetailInfo> rows = new ArrayList<>();
		for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				rows.add((NotificationMsgDetailInfo) adapter.getChild(g, c));
			}
		}
		return rows;
	}

	@Test
	public void job3_readOfficialNoticesAndReply() throws Exception {
		LandingActivity landing = AppDriver.logInNewUser();
		String me = SaveData.getStringData("PREF_USER_ID");
		// Two notices are posted before the screen opens, and the later one is expected second in
		// the list.
		AppDriver.post("standin/sendNotificationMessage.json", "message", "Welcome to SpeedG", "userIDs[0]", me);
		AppDriver.post("standin/sendNotificationMessage.json", "message", "Maintenance tonight", "userIDs[0]", me);

		// an official account's message arrives as a push; its tap opens the notices
		com.oblalor.speedgcn.model.MyPushIntentService service = Robolectric.setupService(com.oblalor.speedgcn.model.MyPushIntentService.class);
		// Hands the service a push whose extra names an official account's message. The service
		// must post a notification, since the next lines read notification 0.
		com.umeng.message.PushAgent.handMessageTo(service, new org.json.JSONObject().put("extra", new org.json.JSONObject()
				.put("action", "PublicAccountMSG").put("param1", new org.json.JSONObject().put("accountID", "7").put("accountName", "SpeedG")
						.put("keywordType", "Text").put("Image", "").put("responseContent", "Maintenance tonight").put("withQuickMenu", "0")
						.put("accountType", "official").toString())).toString());
		android.app.NotificationManager manager = (android.app.NotificationManager) landing.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// The saved intent of notification 0's pending intent is what a tap would start. Landing
		// started with it must lead on to the notices screen.
		android.content.Intent tap = org.robolectric.Shadows.shadowOf(org.robolectric.Shadows.shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
		LandingActivity running = show(LandingActivity.class, tap);
		NotificationMsgActivity notices = show(NotificationMsgActivity.class, nextScreen(running, NotificationMsgActivity.class));

		// both notices, oldest first, stored on the phone
		waitUntil("the notices listed", () -> shown(notices).size() == 2);
		assertEquals("Welcome to SpeedG", shown(notices).get(0).getNotificationMsgSQL().msg);
		assertEquals("Maintenance tonight", shown(notices).get(1).getNotificationMsgSQL().msg);
		// The second notice comes from the account, not from the user.
		assertFalse(shown(notices).get(1).isOwner());
		assertEquals(2, NotificationMsgSQL.getList(me).size());

		// a reply gets the account's automatic answer, shown last and kept on the phone
		type(notices, R.id.chattext, "Thanks");
		click(notices, R.id.send_btn);
		String answer = notices.getString(R.string.notification_auto_reply_msg);
		waitUntil("the answer", () -> answer.equals(shown(notices).get(shown(notices).size() - 1).getNotificationMsgSQL().msg));
		assertFalse(shown(notices).get(shown(notices).size() - 1).isOwner());
		// kept becomes true when any stored row for this user is the answer and not the user's
		// own; |= keeps it true once found.
		boolean kept = false;
		for (NotificationMsgSQL row : NotificationMsgSQL.getList(me)) {
			kept |= answer.equals(row.msg) && !row.isOwner;
		}
		assertTrue(kept);
	}

	/** The notice screen, opened as a tapped notice push opens it. */
	static NotificationMsgActivity openNotices(LandingActivity landing) {
		// The openNotificationMsgPage action on LandingActivity is what forwards to the notice
		// screen.
		LandingActivity tapped = show(LandingActivity.class, new Intent(landing, LandingActivity.class).putExtra("action", "openNotificationMsgPage"));
		return show(NotificationMsgActivity.class, nextScreen(tapped, NotificationMsgActivity.class));
	}

	@Test
	public void job3_oneNoticeToTwoUsersOfOnePhoneReachesBoth() throws Exception {
		String phone = AppDriver.newPhone();
		AppDriver.registerUser(phone, "secret12");
		// Logs the second account in through the API only, to learn its user id; the app itself is
		// then logged in through logInNewUser.
		String second = AppDriver.post("auth/login.json", "loginID", "+86" + phone, "password", "secret12", "loginType", "ACCOUNT")
				.getAsJsonObject("result").get("userID").getAsString();
		LandingActivity landing = AppDriver.logInNewUser();
		// One notice is addressed to both ids, the app's current user at index 0 and the second
		// account at index 1.
		AppDriver.post("standin/sendNotificationMessage.json", "message", "Welcome to SpeedG",
				"userIDs[0]", SaveData.getStringData("PREF_USER_ID"), "userIDs[1]", second);
		NotificationMsgActivity notices = openNotices(landing);
		waitUntil("the first user's notice", () -> shown(notices).size() == 1);

		// the first user signs out (the phone keeps its database), the second signs in and sees it too
		SocketService.logout();
		// Clearing the login flag after logout lets logInByPhone sign the second account into the
		// app.
		SaveData.saveBooleanData("PREF_ISLOGIN", false);
		NotificationMsgActivity theirs = openNotices(AppDriver.logInByPhone(phone));
		// Confirms the phone now runs as the second account before its notices are checked.
		assertEquals(second, SaveData.getStringData("PREF_USER_ID"));
		waitUntil("the second user's notice", () -> shown(theirs).size() == 1);
		assertEquals("Welcome to SpeedG", shown(theirs).get(0).getNotificationMsgSQL().msg);
	}

	/**
	 * Builds an unsaved row with only a kind and an owner flag, which is enough for the view-type
	 * checks.
	 */
	static NotificationMsgDetailInfo row(String msgType, boolean owner) {
		NotificationMsgSQL sql = new NotificationMsgSQL();
		sql.msgType = msgType;
		NotificationMsgDetailInfo info = new NotificationMsgDetailInfo();
		info.setNotificationMsgSQL(sql);
		info.setOwner(owner);
		return info;
	}

	@Test
	public void rows_groupByMinuteAndTakeTheirViewTypeFromSenderAndKind() throws Exception {
		AppDriver.logInNewUser();
		NotificationMsgActivity notices = Robolectric.buildActivity(NotificationMsgActivity.class).setup().get();
		// Date(0) and Date(-60000) are one minute apart, so they give the headers of two adjacent
		// minutes.
		String minute = notices.groupFormat.format(new Date(0));
		String earlier = notices.groupFormat.format(new Date(-60000));
		// rows of one minute share a header; an older minute (paged in, not new) goes first
		notices.addToExpandable(true, false, minute, withId(row("text", false), 1));
		notices.addToExpandable(true, false, minute, withId(row("img", true), 2));
		notices.addToExpandable(false, false, earlier, withId(row("text", false), 3));
		NotificationMsgAdapter adapter = (NotificationMsgAdapter) ((ExpandableListView) notices.findViewById(R.id.listview)).getExpandableListAdapter();
		waitUntil("the rows", () -> adapter.getGroupCount() >= 2);
		// Groups may already be present, so only the last two are checked: index count-2 must hold
		// earlier and count-1 minute.
		int first = adapter.getGroupCount() - 2;
		assertEquals(earlier, ((NotificationMsgHeaderInfo) adapter.getGroup(first)).getDate());
		assertEquals(minute, ((NotificationMsgHeaderInfo) adapter.getGroup(first + 1)).getDate());
		assertEquals(2, adapter.getChildrenCount(first + 1));

		// view types: own 0-5 by kind, others 6-13, anything else (or no kind) 14 / 0
		assertEquals(6, viewType(adapter, row("text", false)));
		assertEquals(1, viewType(adapter, row("img", true)));
		assertEquals(11, viewType(adapter, row("location", false)));
		assertEquals(12, viewType(adapter, row("CREATE_APP", false)));
		assertEquals(13, viewType(adapter, row("CONTACT_US", false)));
		assertEquals(14, viewType(adapter, row("system", false)));
		// CREATE_APP gives 12 from others but falls to 14 when it is the user's own.
		assertEquals(14, viewType(adapter, row("CREATE_APP", true)));
		// A row with no kind gives 0, not the 14 used for unknown kinds.
		assertEquals(0, viewType(adapter, row(null, false)));
	}

	/**
	 * Gives the row the text m plus id (id 2 gives m2) and saves it, so each added row is distinct
	 * and stored.
	 */
	static NotificationMsgDetailInfo withId(NotificationMsgDetailInfo info, long id) {
		info.getNotificationMsgSQL().msg = "m" + id;
		info.getNotificationMsgSQL().save();
		return info;
	}

	/** The view type the adapter gives a row, asked as the list asks it (the row in a group of its own). */
	static int viewType(NotificationMsgAdapter adapter, NotificationMsgDetailInfo info) {
		// Needs at least one group. Group 0's child list is swapped for a one-row list so
		// getChildType(0, 0) classifies just this row, and finally puts the saved list back even
		// if the call throws.
		NotificationMsgHeaderInfo group = (NotificationMsgHeaderInfo) adapter.getGroup(0);
		ArrayList<NotificationMsgDetailInfo> saved = group.getChatDetailList();
		ArrayList<NotificationMsgDetailInfo> one = new ArrayList<>();
		one.add(info);
		group.setChatDetailList(one);
		try {
			return adapter.getChildType(0, 0);
		} finally {
			group.setChatDetailList(saved);
		}
	}
}
