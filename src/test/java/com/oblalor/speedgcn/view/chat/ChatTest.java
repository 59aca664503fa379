package com.oblalor.speedgcn.view.chat;

import static com.oblalor.speedgcn.AppDriver.click;
import static com.oblalor.speedgcn.AppDriver.nextScreen;
import static com.oblalor.speedgcn.AppDriver.show;
import static com.oblalor.speedgcn.AppDriver.type;
import static com.oblalor.speedgcn.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.oblalor.speedgcn.AppDriver;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.db.ChatSQL;
import com.oblalor.speedgcn.model.db.HistorySQL;
import com.oblalor.speedgcn.model.socket.SocketService;
import com.oblalor.speedgcn.view.LandingActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	final List<ChatPeer> peers = new ArrayList<>();
	final java.util.TimeZone zone = java.util.TimeZone.getDefault();

	@After
	public void closeConnections() {
		java.util.TimeZone.setDefault(zone);
		for (ChatPeer peer : peers) {
			peer.close();
		}
		// the app's socket outlives the test's screens: closed without the screens reconnecting it
		SocketService.listener = null;
		SocketService.disconnect();
	}

	ChatPeer buddy(String me) throws Exception {
		ChatPeer peer = ChatPeer.signIn();
		peers.add(peer);
		peer.befriend(me);
		return peer;
	}

	/** The main screen's chat tab, then one of its pages (ChatHistoryFragment.TAB_*). */
	static Fragment chatPage(LandingActivity landing, int page) {
		((TabLayout) landing.findViewById(R.id.landing_tabs)).getTabAt(LandingActivity.TAB_CHAT).select();
		AppDriver.waitUntil("chat tab", () -> landing.getSupportFragmentManager().findFragmentByTag(ChatHistoryFragment.FRAGMENT_TAG).isVisible());
		ChatHistoryFragment chat = (ChatHistoryFragment) landing.getSupportFragmentManager().findFragmentByTag(ChatHistoryFragment.FRAGMENT_TAG);
		chat.selectTab(page);
		for (Fragment f : chat.getChildFragmentManager().getFragments()) {
			if (page == ChatHistoryFragment.TAB_PRIVATE && f instanceof PrivateChatHistoryFragment
					|| page == ChatHistoryFragment.TAB_GROUP && f instanceof GroupChatHistoryFragment
					|| page == ChatHistoryFragment.TAB_SPEEDCAST && f instanceof SpeedCastChatHistoryFragment) {
				return f;
			}
		}
		throw new AssertionError("no chat page " + page);
	}

	/** From the chat tab's contact list, the chat with the buddy named name. */
	static ChatActivity openChatWith(LandingActivity landing, String name) {
		Fragment page = chatPage(landing, ChatHistoryFragment.TAB_PRIVATE);
		page.getView().findViewById(R.id.no_history_btn).performClick();
		ContactListActivity contacts = show(ContactListActivity.class, nextScreen(landing, ContactListActivity.class));
		ExpandableListView list = (ExpandableListView) contacts.findViewById(R.id.listview);
		waitUntil("the buddy in the contact list", () -> list.getExpandableListAdapter().getGroupCount() > 0);
		assertEquals(name, ((com.oblalor.speedgcn.model.chat.FriendDetailInfo) list.getExpandableListAdapter().getChild(0, 0)).getUserName());
		list.performItemClick(null, 1, 0);
		ChatActivity chat = show(ChatActivity.class, nextScreen(contacts, ChatActivity.class));
		waitUntil("the room", () -> chat.room != null && HistorySQL.getDataByRoomId(chat.room, SaveData.getStringData("PREF_USER_ID")) != null
				|| chat.room != null && AppDriver.chatConnected());
		return chat;
	}

	/** How many messages the chat screen's list holds. */
	static int shownMessages(ChatActivity chat) {
		android.widget.ExpandableListAdapter adapter = ((ExpandableListView) chat.findViewById(R.id.listview)).getExpandableListAdapter();
		int shown = 0;
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			shown += adapter.getChildrenCount(g);
		}
		return shown;
	}

	/** Waits for the clock's next second: the app tells its messages apart by their second. */
	static void nextSecond() {
		long second = System.currentTimeMillis() / 1000;
		waitUntil("the next second", () -> System.currentTimeMillis() / 1000 != second);
	}

	/** A tap on the emoticon icon at the right end of the chat's text field. */
	static void tapEmoticonIcon(ChatActivity chat) {
		View field = chat.findViewById(R.id.chattext);
		long now = android.os.SystemClock.uptimeMillis();
		float x = field.getWidth() - field.getPaddingRight() - 1, y = field.getHeight() / 2f;
		field.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		field.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/** The emoticon page of the chat's emoticon and sticker pager. */
	static GridView emoticonGrid(ChatActivity chat) {
		android.view.ViewGroup pager = (android.view.ViewGroup) chat.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = (GridView) pager.getChildAt(i).findViewById(R.id.gridview);
			if (grid.getAdapter() instanceof com.oblalor.speedgcn.model.emo.AdapterEmoGridView) {
				return grid;
			}
		}
		throw new AssertionError("no emoticon page");
	}

	@Test
	public void job1_privateChatTextAndEmoticonReachTheBuddy() throws Exception {
		// a phone in China's zone; the server writes dates in Pacific time
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
		LandingActivity landing = AppDriver.logInNewUser();
		String me = SaveData.getStringData("PREF_USER_ID");
		ChatPeer peer = buddy(me);

		ChatActivity chat = openChatWith(landing, peer.name);

		type(chat, R.id.chattext, "Hello there");
		click(chat, R.id.send_btn);
		JSONObject first = peer.nextUpdate();
		assertEquals("Hello there", first.getString("msg"));
		assertEquals("text", first.getString("type"));
		assertEquals(me, first.getJSONObject("sender").getString("id"));
		assertEquals(chat.room, first.getString("room"));

		// a second later (a message's transID is its sender and second), a tap on the text field's
		// emoticon icon opens the emoticon page; an emoticon from it goes into the text, then out
		nextSecond();
		tapEmoticonIcon(chat);
		GridView emoticons = emoticonGrid(chat);
		View smile = emoticons.getAdapter().getView(0, null, emoticons);
		smile.performClick();
		assertEquals("[smile]", ((android.widget.EditText) chat.findViewById(R.id.chattext)).getText().toString());
		click(chat, R.id.send_btn);
		assertEquals("[smile]", peer.nextUpdate().getString("msg"));

		waitUntil("both sent (confirmed by the server)", () -> {
			for (ChatSQL row : ChatSQL.getList(chat.room, 20, 0)) {
				if (row.chatStatus != 1 && row.chatStatus != 2) return false;
			}
			return true;
		});
		// the buddy answers; the open chat shows it
		JSONObject reply = new JSONObject().put("room", chat.room).put("msg", "Hi!").put("type", "text").put("transID", peer.userId + "1");
		assertEquals(JSONObject.NULL, peer.emit("send-chat", reply)[0]);
		waitUntil("the answer in the chat", () -> ChatSQL.getList(chat.room, 20, 0).size() == 3);

		// both histories: the server's room, the app's rows (all sent) and history row
		JSONArray held = peer.messages(chat.room);
		assertEquals(3, held.length());
		assertEquals("Hello there", held.getJSONObject(0).getString("msg"));
		assertEquals("[smile]", held.getJSONObject(1).getString("msg"));
		assertEquals("Hi!", held.getJSONObject(2).getString("msg"));
		waitUntil("the three messages shown", () -> shownMessages(chat) == 3);
		HistorySQL history = HistorySQL.getDataByRoomId(chat.room, me);
		assertEquals("Hi!", history.msg);
		assertEquals(peer.userId, history.buddyId);

		// the user's next message goes after the answer, which stays in its place
		nextSecond();
		type(chat, R.id.chattext, "Bye");
		click(chat, R.id.send_btn);
		assertEquals("Bye", peer.nextUpdate().getString("msg"));
		waitUntil("the four in order, all sent", () -> String.join(" ", ChatRulesTest.shown(chat))
				.matches(".*Hello there\\(1\\).*\\[smile\\]\\(1\\).*Hi!\\(\\d\\).*Bye\\(1\\)"));
	}

	/** A small PNG written where the app keeps pictures; returns its bytes. */
	static byte[] png(java.io.File file, int color) throws Exception {
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, bytes);
		file.getParentFile().mkdirs();
		java.nio.file.Files.write(file.toPath(), bytes.toByteArray());
		return bytes.toByteArray();
	}

	@Test
	public void job2_imageAndLocationMessagesAndOpeningAnImage() throws Exception {
		LandingActivity landing = AppDriver.logInNewUser();
		ChatPeer peer = buddy(SaveData.getStringData("PREF_USER_ID"));
		ChatActivity chat = openChatWith(landing, peer.name);

		// the gallery opens; its pick comes back as the gallery broadcasts it
		click(chat, R.id.gallery_btn);
		nextScreen(chat, com.oblalor.speedgcn.custom.ui.gallery.CustomGalleryActivity.class);
		java.io.File picture = new java.io.File(chat.getFilesDir(), "picked.png");
		byte[] bytes = png(picture, 0xff3366cc);
		android.content.Intent picked = new android.content.Intent("ACTION_CUSTOM_GALLERY_SELECTED");
		picked.putExtra("className", "ChatActivity");
		picked.putExtra("isVideo", false);
		picked.putStringArrayListExtra("imagePathList", new ArrayList<>(java.util.Collections.singletonList(picture.getPath())));
		chat.sendBroadcast(picked);
		JSONObject image = peer.nextUpdate();
		assertEquals("img", image.getString("type"));
		assertTrue(java.util.Arrays.equals(bytes, ChatPeer.download(image.getString("msg"))));
		// the chat comes back from the gallery: later picks still go out once
		android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(chat);
		instrumentation.callActivityOnResume(chat);

		// the buddy sends a picture; the chat fetches it, and a tap opens it
		byte[] theirs = png(new java.io.File(chat.getFilesDir(), "theirs.png"), 0xffcc3333);
		String id = peer.upload(chat.room, theirs);
		assertEquals(JSONObject.NULL, peer.emit("send-chat", new JSONObject().put("room", chat.room).put("msg", id)
				.put("type", "img").put("transID", peer.userId + "2"))[0]);
		waitUntil("their picture in the chat", () -> shownMessages(chat) == 2);
		lastRow(chat);
		waitUntil("their picture fetched", () -> {
			ChatSQL row = ChatSQL.getDataByChatId(lastChatId(chat.room));
			return row != null && row.filePath != null && new java.io.File(row.filePath).length() == theirs.length;
		});
		lastRow(chat).findViewById(R.id.content_layout).performClick();
		android.content.Intent open = nextScreen(chat, ActivityShowImage.class);
		ActivityShowImage shown = show(ActivityShowImage.class, open);
		assertTrue(!shown.isFinishing());
		assertEquals(id, open.getStringExtra("msg"));
		assertTrue(java.util.Arrays.equals(theirs, java.nio.file.Files.readAllBytes(new java.io.File(open.getStringExtra("filePath").substring(7)).toPath())));

		// a location: a place found in the map picker, then "done"
		nextSecond();
		click(chat, R.id.share_location_btn);
		com.oblalor.speedgcn.view.post.event.MapEditActivity picker = show(com.oblalor.speedgcn.view.post.event.MapEditActivity.class,
				nextScreen(chat, com.oblalor.speedgcn.view.post.event.MapEditActivity.class));
		((android.widget.EditText) picker.findViewById(R.id.typeAddress)).setText("tower shanghai");
		click(picker, R.id.search);
		android.widget.ListView places = (android.widget.ListView) picker.findViewById(R.id.list);
		waitUntil("places found", () -> places.getAdapter().getCount() > 0);
		places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
		org.robolectric.Shadows.shadowOf(picker).setCurrentFocus(picker.findViewById(R.id.typeAddress));
		click(picker, R.id.done_btn);
		JSONObject shared = peer.nextUpdate();
		assertEquals("location", shared.getString("type"));
		assertEquals("31.2397,121.4998", shared.getString("msg"));

		// a video from the gallery goes out as it is (uploadVideo.json); the buddy fetches it where the chat reads it
		nextSecond();
		click(chat, R.id.gallery_btn);
		nextScreen(chat, com.oblalor.speedgcn.custom.ui.gallery.CustomGalleryActivity.class);
		java.io.File clip = new java.io.File(chat.getFilesDir(), "clip.mp4");
		java.nio.file.Files.write(clip.toPath(), bytes);
		chat.sendBroadcast(new android.content.Intent("ACTION_CUSTOM_GALLERY_SELECTED").putExtra("className", "ChatActivity")
				.putExtra("isVideo", true).putExtra("videoPath", clip.getPath()));
		JSONObject video = peer.nextUpdate();
		assertEquals("video", video.getString("type"));
		String url = com.oblalor.speedgcn.model.Service.getImageUrl(video.getString("msg"));
		assertTrue(url, java.util.Arrays.equals(bytes, ChatPeer.read(new java.net.URL(url).openStream())));
		waitUntil("all sent", () -> ChatSQL.getList(chat.room, 20, 0).stream().allMatch(r -> r.chatStatus == 1 || r.chatStatus == 2));
		assertEquals(4, peer.messages(chat.room).length());
	}

	/** The chat list's newest row, as the list shows it. */
	static View lastRow(ChatActivity chat) {
		ExpandableListView list = (ExpandableListView) chat.findViewById(R.id.listview);
		int group = list.getExpandableListAdapter().getGroupCount() - 1;
		int child = list.getExpandableListAdapter().getChildrenCount(group) - 1;
		return list.getExpandableListAdapter().getChildView(group, child, true, null, list);
	}

	/** The chat id of the room's newest stored message. */
	static String lastChatId(String room) {
		List<ChatSQL> rows = ChatSQL.getList(room, 1, 0);
		return rows.isEmpty() ? null : rows.get(0).chatId;
	}

	/** A message from the peer into room (send-chat), as its own client sends it. */
	static void say(ChatPeer peer, String room, String text) throws Exception {
		assertEquals(JSONObject.NULL, peer.emit("send-chat", new JSONObject().put("room", room).put("msg", text)
				.put("type", "text").put("transID", peer.userId + System.nanoTime()))[0]);
	}

	/** The texts a history page's row shows: name, last message, unread count (or "" when hidden). */
	static String[] historyRow(Fragment page, int position) {
		android.widget.ListView list = (android.widget.ListView) page.getView().findViewById(R.id.listview);
		View row = list.getAdapter().getView(position, null, list);
		android.widget.TextView unread = (android.widget.TextView) row.findViewById(R.id.unread_count);
		return new String[]{
				((android.widget.TextView) row.findViewById(R.id.name)).getText().toString(),
				((android.widget.TextView) row.findViewById(R.id.msg)).getText().toString(),
				unread.getVisibility() == View.VISIBLE ? unread.getText().toString() : ""};
	}

	/**
	 * A page of owner's that follower likes, with a post (name + " news"); cast (as the page's
	 * SpeedCast screen sends it, to its members and followers) when text is given. Returns the
	 * page's id, the post's id and the page's room.
	 */
	static String[] castPage(String owner, String follower, String name, String text) throws Exception {
		com.google.gson.JsonObject page = ChatPeer.post(owner, "pages/createPagesAccount.json", "pageName", name, "subCategoryID", "21").getAsJsonObject("page");
		String pageId = page.get("id").getAsString();
		assertEquals(true, ChatPeer.post(follower, "pages/updateLikePage.json", "pageID", pageId).get("isLiked").getAsBoolean());
		String feedId = ChatPeer.post(owner, "pages/postEvent.json", "pageID", pageId, "message", text != null ? text : name + " news",
				"date", "2030-01-01", "time", "12:00:00").getAsJsonObject("socialFeed").get("id").getAsString();
		if (text != null) {
			assertEquals(0, ChatPeer.post(owner, "pages/speedCast.json", "feedID", feedId, "toMemberType", "public").get("code").getAsInt());
		}
		return new String[]{pageId, feedId, page.get("roomID").getAsString()};
	}

	@Test
	public void job3_historyListsConversationsWithLastMessageAndUnreadCount() throws Exception {
		LandingActivity landing = AppDriver.logInNewUser();
		String me = SaveData.getStringData("PREF_USER_ID");
		ChatPeer peer = buddy(me);
		waitUntil("the app's socket", AppDriver::chatConnected);

		Object[] personal = peer.emit("create-room", new JSONObject().put("users", new JSONArray().put(me)));
		String privateRoom = ((JSONObject) personal[1]).getString("room");
		say(peer, privateRoom, "one");
		say(peer, privateRoom, "two");
		Object[] group = peer.emit("create-room", new JSONObject().put("users", new JSONArray().put(me)).put("roomName", "Team"));
		String groupRoom = ((JSONObject) group[1]).getString("room");
		say(peer, groupRoom, "group hi");
		waitUntil("the conversations stored", () -> HistorySQL.getDataByRoomId(privateRoom, me) != null
				&& HistorySQL.getDataByRoomId(privateRoom, me).unReadCount == 2 && HistorySQL.getDataByRoomId(groupRoom, me) != null);

		Fragment privates = chatPage(landing, ChatHistoryFragment.TAB_PRIVATE);
		waitUntil("the private list", () -> ((android.widget.ListView) privates.getView().findViewById(R.id.listview)).getAdapter().getCount() == 1);
		String[] row = historyRow(privates, 0);
		assertEquals("two", row[1]);
		assertEquals("2", row[2]);
		Fragment groups = chatPage(landing, ChatHistoryFragment.TAB_GROUP);
		waitUntil("the group list", () -> ((android.widget.ListView) groups.getView().findViewById(R.id.listview)).getAdapter().getCount() == 1);
		row = historyRow(groups, 0);
		assertEquals("Team", row[0]);
		assertTrue(row[1], row[1].endsWith("group hi"));
		assertEquals("1", row[2]);
		TabLayout tabs = (TabLayout) ((Fragment) landing.getSupportFragmentManager().findFragmentByTag(ChatHistoryFragment.FRAGMENT_TAG)).getView().findViewById(R.id.tabs);
		assertTrue(tabs.getTabAt(ChatHistoryFragment.TAB_PRIVATE).getText().toString().endsWith("(2)"));

		// a page the user follows casts a post (pages/speedCast.json, as the SpeedCast screen sends
		// it) to its room, the page's chat with its members and followers
		String castRoom = castPage(peer.userId, me, "Noodle Bar", "Lunch deal")[2];
		Fragment casts = chatPage(landing, ChatHistoryFragment.TAB_SPEEDCAST);
		waitUntil("the cast list", () -> ((android.widget.ListView) casts.getView().findViewById(R.id.listview)).getAdapter().getCount() == 1);
		row = historyRow(casts, 0);
		assertEquals("Noodle Bar", row[0]);
		assertEquals(landing.getString(R.string.type_broadcast), row[1]);
		assertEquals("Lunch deal", ChatSQL.getListByRoomId(castRoom).get(0).msg);
		assertEquals("1", row[2]);
		assertTrue(room(peer, castRoom).getJSONArray("users").toString().contains("\"" + me + "\""));
		// the user's own page casts from the app's SpeedCast screen (opened as a page post opens it);
		// the follower gets it, and the owner's cast list leaves the own page out
		String[] mine = castPage(me, peer.userId, "Tea House", null);
		peer.drain(); // the own cast of the peer's page
		com.oblalor.speedgcn.view.socialfeed.broadcast.BroadcastCastomUserLevelActivity cast = show(
				com.oblalor.speedgcn.view.socialfeed.broadcast.BroadcastCastomUserLevelActivity.class,
				new android.content.Intent().putExtra("EXTRA_PAGE_ID", mine[0]).putExtra("feedId", mine[1]));
		waitUntil("the audiences", () -> cast.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
		org.robolectric.Shadows.shadowOf(cast).clickMenuItem(R.id.item_menu_done);
		waitUntil("the cast sent", cast::isFinishing);
		JSONObject got = peer.nextUpdate();
		assertEquals(mine[2], got.getString("room"));
		assertEquals("Tea House news", got.getString("msg"));
		assertEquals(mine[1], got.getString("feedID"));
		waitUntil("the own cast stored", () -> HistorySQL.getDataByRoomId(mine[2], me) != null);
		assertEquals(1, ((android.widget.ListView) casts.getView().findViewById(R.id.listview)).getAdapter().getCount());

		// delete the private conversation: a long press, then yes
		android.widget.ListView list = (android.widget.ListView) privates.getView().findViewById(R.id.listview);
		list.getAdapter().getView(0, null, list).performLongClick();
		android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
		confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the conversation gone", () -> list.getAdapter().getCount() == 0);
		assertEquals(null, HistorySQL.getDataByRoomId(privateRoom, me));
		for (ChatSQL message : ChatSQL.getListByRoomId(privateRoom)) {
			assertEquals(3, message.chatStatus);
		}
	}

	/** The contact list's groups as shown: "HEADER: name, name". */
	static List<String> contactGroups(ExpandableListView list) {
		List<String> groups = new ArrayList<>();
		android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			View header = adapter.getGroupView(g, true, null, list);
			StringBuilder text = new StringBuilder(((android.widget.TextView) header.findViewById(R.id.friendheader_name)).getText() + ":");
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				com.oblalor.speedgcn.model.chat.FriendDetailInfo friend = (com.oblalor.speedgcn.model.chat.FriendDetailInfo) adapter.getChild(g, c);
				String edited = friend.getUserEditName();
				text.append(c == 0 ? " " : ", ").append(edited != null && edited.length() > 0 ? edited : friend.getUserName());
			}
			groups.add(text.toString());
		}
		return groups;
	}

	@Test
	public void job5_contactListGroupedByFirstLetterOfTheShownName() throws Exception {
		LandingActivity landing = AppDriver.logInNewUser();
		String me = SaveData.getStringData("PREF_USER_ID");
		ChatPeer anna = buddy(me);
		ChatPeer other = buddy(me);
		ChatPeer fan = buddy(me);
		ChatPeer stranger = ChatPeer.signIn();
		peers.add(stranger);

		chatPage(landing, ChatHistoryFragment.TAB_PRIVATE).getView().findViewById(R.id.no_history_btn).performClick();
		ContactListActivity contacts = show(ContactListActivity.class, nextScreen(landing, ContactListActivity.class));
		ExpandableListView list = (ExpandableListView) contacts.findViewById(R.id.listview);
		// only buddies (the stranger has exchanged no card with the user), all under "U" for "User ..."
		waitUntil("the buddies", () -> list.getExpandableListAdapter().getGroupCount() == 1
				&& list.getExpandableListAdapter().getChildrenCount(0) == 3);
		assertEquals(1, contactGroups(list).size());
		assertTrue(contactGroups(list).get(0), contactGroups(list).get(0).startsWith("U: User "));

		// names the user gave two buddies group them by their own first letter; a digit goes to "#"
		for (String[] rename : new String[][]{{anna.userId, "anna"}, {fan.userId, "9 lives"}}) {
			com.oblalor.speedgcn.model.db.BuddySQL buddy = com.oblalor.speedgcn.model.db.BuddySQL.getUserById(rename[0], me);
			buddy.userEditName = rename[1];
			buddy.save();
		}
		contacts.loadAgain();
		waitUntil("the regrouped list", () -> list.getExpandableListAdapter().getGroupCount() == 3);
		assertEquals(java.util.Arrays.asList("#: 9 lives", "A: anna", "U: " + other.name), contactGroups(list));

		// the search keeps the groups of the names that match
		contacts.filterData("ann");
		assertEquals(java.util.Arrays.asList("A: anna"), contactGroups(list));
		contacts.filterData(" ");
		assertEquals(3, contactGroups(list).size());
	}

	/** Taps the row of the user with that id in a contact-picking list (its row, as drawn). */
	static void tickUser(ExpandableListView list, String userId) {
		android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				if (String.valueOf(((com.oblalor.speedgcn.model.chat.FriendDetailInfo) adapter.getChild(g, c)).getUserId()).equals(userId)) {
					View row = adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, list);
					if (row.hasOnClickListeners()) {
						row.performClick();
					} else {
						list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
					}
					return;
				}
			}
		}
		throw new AssertionError("user " + userId + " not in the list");
	}

	/** The room as the server holds it, asked by a member. */
	static JSONObject room(ChatPeer member, String room) throws Exception {
		return (JSONObject) member.emit("find-room", new JSONObject().put("room", room))[1];
	}

	@Test
	public void job4_groupChatFromContactsRenamedMembersInvitedAndRemoved() throws Exception {
		LandingActivity landing = AppDriver.logInNewUser();
		String me = SaveData.getStringData("PREF_USER_ID");
		ChatPeer ann = buddy(me);
		ChatPeer bob = buddy(me);
		ChatPeer cat = buddy(me);

		// pick two buddies, name the group
		chatPage(landing, ChatHistoryFragment.TAB_SPEEDCAST).getView().findViewById(R.id.chatnow_btn).performClick();
		CreateChatUserListActivity pick = show(CreateChatUserListActivity.class, nextScreen(landing, CreateChatUserListActivity.class));
		ExpandableListView buddies = (ExpandableListView) pick.findViewById(R.id.listview);
		waitUntil("the buddies", () -> buddies.getExpandableListAdapter().getGroupCount() == 1
				&& buddies.getExpandableListAdapter().getChildrenCount(0) == 3);
		tickUser(buddies, ann.userId);
		tickUser(buddies, bob.userId);
		click(pick, R.id.chat_btn);
		CreateChatUserListDialog name = show(CreateChatUserListDialog.class, nextScreen(pick, CreateChatUserListDialog.class));
		// the group's picture, picked from the gallery
		click(name, R.id.avatar);
		nextScreen(name, com.oblalor.speedgcn.custom.ui.gallery.CustomGalleryActivity.class);
		java.io.File picture = new java.io.File(name.getFilesDir(), "group.png");
		png(picture, 0xff3366cc);
		android.content.Intent picked = new android.content.Intent("ACTION_CUSTOM_GALLERY_SELECTED");
		picked.putExtra("className", "CreateChatUserListDialog");
		picked.putStringArrayListExtra("imagePathList", new ArrayList<>(java.util.Collections.singletonList(picture.getPath())));
		name.sendBroadcast(picked);
		ShadowLooper.idleMainLooper();
		// the crop screen gives the square picture back
		android.content.Intent crop = org.robolectric.Shadows.shadowOf(name).getNextStartedActivity();
		org.robolectric.Shadows.shadowOf(name).receiveResult(crop, android.app.Activity.RESULT_OK, new android.content.Intent());
		click(name, R.id.ok_btn);
		assertEquals("Please enter a name", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		type(name, R.id.roomname, "Team");
		click(name, R.id.ok_btn);
		ChatActivity chat = show(ChatActivity.class, nextScreen(name, ChatActivity.class));
		JSONObject created = ann.nextUpdate();
		assertEquals("system", created.getString("type"));
		assertTrue(created.getString("msg").startsWith("create;"));
		assertEquals("Team", created.getString("roomName"));
		assertEquals("create;", bob.nextUpdate().getString("msg").substring(0, 7));
		JSONObject held = room(ann, chat.room);
		assertEquals("group", held.getString("type"));
		assertEquals(3, held.getJSONArray("users").length());
		assertEquals(chat.getIntent().getStringExtra("imgID"), held.getString("imgID"));

		// chat details: the room's name and members
		chat.onClick(chat.imgView);
		ChatDetailActivity details = show(ChatDetailActivity.class, nextScreen(chat, ChatDetailActivity.class));
		assertEquals("Team", ((android.widget.TextView) details.findViewById(R.id.room_name)).getText().toString());

		// rename
		click(details, R.id.edit_group);
		EditGroupActivity edit = show(EditGroupActivity.class, nextScreen(details, EditGroupActivity.class));
		android.widget.ListView members = (android.widget.ListView) edit.findViewById(R.id.listview);
		waitUntil("the members", () -> members.getAdapter().getCount() == 3);
		type(edit, R.id.groupname, "Team Two");
		click(edit, R.id.ok_btn);
		waitUntil("the new name", () -> "Team Two".equals(HistorySQL.getDataByRoomId(chat.room, me).roomName));
		assertEquals("Team Two", room(ann, chat.room).getString("name"));

		// invite the third buddy (the members are not offered)
		click(edit, R.id.invite_btn);
		InviteRoomActivity invite = show(InviteRoomActivity.class, nextScreen(edit, InviteRoomActivity.class));
		ExpandableListView offered = (ExpandableListView) invite.findViewById(R.id.listview);
		waitUntil("the buddies to invite", () -> offered.getExpandableListAdapter().getGroupCount() == 1
				&& offered.getExpandableListAdapter().getChildrenCount(0) == 1);
		// a reload builds its list in the background and hands it to the list on the main thread
		List<Runnable> background = new ArrayList<>();
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(background::add);
		invite.loadAgain();
		Object shownGroup = offered.getExpandableListAdapter().getGroup(0);
		background.remove(0).run();
		assertSame(shownGroup, offered.getExpandableListAdapter().getGroup(0));
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor());
		waitUntil("the reloaded list", () -> offered.getExpandableListAdapter().getGroup(0) != shownGroup
				&& offered.getExpandableListAdapter().getChildrenCount(0) == 1);
		tickUser(offered, cat.userId);
		click(invite, R.id.chat_btn);
		waitUntil("the invitation", () -> {
			try {
				return room(ann, chat.room).getJSONArray("users").toString().contains("\"" + cat.userId + "\"");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});

		// remove bob: tap him, "remove", yes; he is told, and the room no longer has him
		int bobAt = -1;
		for (int i = 0; i < members.getAdapter().getCount(); i++) {
			if (((com.oblalor.speedgcn.model.json.JUser) members.getAdapter().getItem(i)).userID.equals(bob.userId)) bobAt = i;
		}
		members.performItemClick(null, bobAt, 0);
		org.robolectric.shadows.ShadowAlertDialog actions = org.robolectric.Shadows.shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog());
		actions.clickOnItem(actions.getItems().length - 1);
		((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		JSONObject[] told = new JSONObject[1];
		waitUntil("bob told", () -> (told[0] = bob.leaved.poll()) != null);
		assertEquals(chat.room, told[0].getString("room"));
		JSONArray users = room(ann, chat.room).getJSONArray("users");
		assertEquals(3, users.length());
		assertTrue(!users.toString().contains("\"" + bob.userId + "\""));
	}
}
