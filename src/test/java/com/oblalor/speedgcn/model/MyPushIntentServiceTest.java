package com.oblalor.speedgcn.model;

import static com.oblalor.speedgcn.AppDriver.nextScreen;
import static com.oblalor.speedgcn.AppDriver.show;
import static com.oblalor.speedgcn.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.oblalor.speedgcn.AppDriver;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.socket.SocketService;
import com.oblalor.speedgcn.view.AutoLoginActivity;
import com.oblalor.speedgcn.view.IntroActivity;
import com.oblalor.speedgcn.view.LandingActivity;
import com.oblalor.speedgcn.view.chat.ContactListActivity;
import com.oblalor.speedgcn.view.chat.official.NotificationMsgActivity;
import com.umeng.message.PushAgent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyPushIntentServiceTest {

	/** A push message as the push service hands it on: key/values in "extra". */
	static String push(String... extra) throws Exception {
		JSONObject values = new JSONObject();
		for (int i = 0; i < extra.length; i += 2) {
			values.put(extra[i], extra[i + 1]);
		}
		return new JSONObject().put("msg_id", "m" + System.nanoTime()).put("display_type", "custom").put("extra", values).toString();
	}

	/** Hands the message to the app's push service as the push service would. */
	static void deliver(String message) {
		MyPushIntentService service = Robolectric.setupService(MyPushIntentService.class);
		PushAgent.handMessageTo(service, message);
	}

	static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static String text(Notification notification) {
		CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
		return text == null ? null : text.toString();
	}

	/** What a tap on the notification starts. */
	static Intent tap(Notification notification) {
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	/** The app closed by Back (its socket let go for good), as AutoLoginActivity does it. */
	static void closeApp() {
		SocketService.flag = 2;
		SocketService.disconnect();
		waitUntil("the socket closed", () -> !SocketService.socket.isConnected());
	}

	@Test
	public void job4_pushNotificationsOpenTheScreensTheyName() throws Exception {
		LandingActivity landing = AppDriver.logInNewUser();
		Context app = RuntimeEnvironment.getApplication();

		// the app is closed: a friend request's tap goes through the intro and auto-login to
		// the main screen, which opens the contact list
		closeApp();
		deliver(push("action", "requestfriend", "param1", "Ann"));
		Notification request = shadowOf(notifications()).getNotification(0);
		assertEquals("Ann sent you a friend request", text(request));
		Intent tapped = tap(request);
		assertEquals(IntroActivity.class.getName(), tapped.getComponent().getClassName());
		IntroActivity intro = show(IntroActivity.class, tapped);
		AutoLoginActivity auto = show(AutoLoginActivity.class, nextScreen(intro, AutoLoginActivity.class));
		LandingActivity main = show(LandingActivity.class, nextScreen(auto, LandingActivity.class));
		nextScreen(main, ContactListActivity.class);
		waitUntil("the socket back", AppDriver::chatConnected);

		// closed again: a friend's acceptance opens the chat with the new friend the same way
		closeApp();
		deliver(push("action", "acceptfriend", "param1", "Ann", "userId", "12"));
		intro = show(IntroActivity.class, tap(shadowOf(notifications()).getNotification(0)));
		auto = show(AutoLoginActivity.class, nextScreen(intro, AutoLoginActivity.class));
		main = show(LandingActivity.class, nextScreen(auto, LandingActivity.class));
		assertEquals("12", nextScreen(main, com.oblalor.speedgcn.view.chat.ChatActivity.class).getStringExtra("userId"));
		waitUntil("the socket back", AppDriver::chatConnected);

		// the app is running: an official account's message opens its notices from the main screen
		notifications().cancelAll();
		deliver(push("action", "PublicAccountMSG", "param1", new JSONObject().put("accountID", "7").put("accountName", "SpeedG News")
				.put("keywordType", "Text").put("Image", "").put("responseContent", "Welcome aboard").put("withQuickMenu", "0")
				.put("accountType", "official").toString()));
		Notification notice = shadowOf(notifications()).getNotification(0);
		assertEquals("SpeedG News : Welcome aboard", text(notice));
		Intent open = tap(notice);
		assertEquals(LandingActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("FromNotice", open.getStringExtra("action"));
		LandingActivity running = show(LandingActivity.class, open);
		nextScreen(running, NotificationMsgActivity.class);

		// a chat message while the socket is up is the socket's to show: no notification
		notifications().cancelAll();
		deliver(push("id", "5", "name", "Ann", "room", "r1", "roomType", "personal", "type", "text", "msg", "hello",
				"sender", new JSONObject().put("id", "5").put("name", "Ann").toString()));
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
		assertNull(shadowOf(notifications()).getNotification(100));
	}

	/** The one notification posted, with its id (and tag), or null. */
	static Notification only(int id) {
		return shadowOf(notifications()).getNotification(id);
	}

	@Test
	public void routing_byMessageKind() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// no socket (the app not running): taps go through the intro screen
		SocketService.socket = null;
		SaveData.saveStringData("PREF_USER_ID", "1");

		deliver(push("action", "acceptfriend", "param1", "Ann", "userId", "12"));
		Intent accepted = tap(only(0));
		assertEquals(IntroActivity.class.getName(), accepted.getComponent().getClassName());
		assertEquals("friendAccept", accepted.getStringExtra("action"));
		assertEquals("12", accepted.getStringExtra("userId"));
		assertEquals("Ann accepted your friend request", text(only(0)));

		for (String kind : new String[]{"rejectrequest", "cancelrequest"}) {
			deliver(push("action", kind, "param1", "Bob"));
			assertEquals("openFriendList", tap(only(0)).getStringExtra("action"));
		}

		// an update always opens the main screen
		deliver(push("action", "updateVersion", "param1", "2.1"));
		assertEquals(LandingActivity.class.getName(), tap(only(0)).getComponent().getClassName());
		assertEquals(app.getString(R.string.update_notification, "2.1"), text(only(0)));

		// a comment: one notification per feed, under the feed's id
		deliver(push("action", "postComment", "param1", "1", "param2", "Cat", "param3", "42"));
		Notification comment = shadowOf(notifications()).getNotification("42", 42);
		assertEquals("openTimeLineFeed", tap(comment).getStringExtra("action"));
		assertEquals("42", tap(comment).getStringExtra("feedId"));
		assertEquals(app.getString(R.string.have_friend_comment_your_post, "Cat"), text(comment));

		// page and name card kinds share id 1
		deliver(push("action", "groupInviteGroupJoined", "param1", "A", "param2", "B", "param3", "9"));
		assertEquals("openPageGroupNewJoinRequestPage", tap(only(1)).getStringExtra("action"));
		assertEquals("9", tap(only(1)).getStringExtra("EXTRA_PAGE_ID"));
		deliver(push("action", "exchangedUser", "param1", "Dan", "param2", "33"));
		assertEquals("openUserNameCard", tap(only(1)).getStringExtra("action"));
		assertEquals("33", tap(only(1)).getStringExtra("userId"));
		deliver(push("action", "gbRejectVideo", "param2", "5"));
		assertEquals("openGBMyArtWorkPage", tap(only(1)).getStringExtra("action"));

		// a plain message (no action) shows its text and opens the main screen
		deliver(push("message", "Hello from SpeedG"));
		assertEquals("Hello from SpeedG", text(only(0)));
		assertEquals(LandingActivity.class.getName(), tap(only(0)).getComponent().getClassName());

		// a chat message while away: stored, and its tap opens that room through the intro
		deliver(push("id", "m1", "room", "r9", "roomType", "personal", "roomName", "Eve", "type", "text", "msg", "Are you there?",
				"date", "2026-01-01T10:00:00.000-0800", "sender", new JSONObject().put("id", "77").put("name", "Eve").toString(),
				"roomMembers", new org.json.JSONArray().put(new JSONObject().put("id", "77").put("name", "Eve").toString())
						.put(new JSONObject().put("id", "1").put("name", "Me").toString()).toString()));
		Notification chat = only(100);
		assertEquals("Eve", chat.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Are you there?", text(chat));
		assertEquals(IntroActivity.class.getName(), tap(chat).getComponent().getClassName());
		assertEquals("receiveChat", tap(chat).getStringExtra("action"));
		assertEquals("r9", tap(chat).getStringExtra("roomId"));
		assertEquals("Are you there?", com.oblalor.speedgcn.model.db.ChatSQL.getDataByChatId("m1").msg);

		// an official account's menu is stored with its items under the message
		deliver(push("action", "PublicAccountMSG", "param1", new JSONObject().put("accountID", "7").put("accountName", "News")
				.put("keywordType", "Menu").put("Image", "").put("responseContent", "Pick one").put("withQuickMenu", "1").put("accountType", "official")
				.put("ResponseMenu", new JSONObject().put("id", "3").put("title", "Menu").put("titleIcon", "").put("webURL", "")
						.put("menuList", new org.json.JSONArray().put(new JSONObject().put("title", "Deals").put("webURL", "u")))).toString()));
		assertEquals("Deals", com.oblalor.speedgcn.model.db.AccountChatSQL.getAll().get(0).items().get(0).Title);

		// kinds that post nothing: contact-us, and leaving a room the phone does not know
		notifications().cancelAll();
		deliver(push("action", "notification_contact_us"));
		deliver(push("action", "leaved-room", "id", "nowhere", "name", "Gone"));
		deliver(push("action", "noSuchKind"));
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}
}
