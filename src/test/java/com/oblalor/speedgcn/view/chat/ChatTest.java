package com.oblalor.speedgcn.view.chat;

import static com.oblalor.speedgcn.AppDriver.click;
import static com.oblalor.speedgcn.AppDriver.nextScreen;
import static com.oblalor.speedgcn.AppDriver.show;
import static com.oblalor.speedgcn.AppDriver.type;
import static com.oblalor.speedgcn.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	final List<ChatPeer> peers = new ArrayList<>();

	@After
	public void closePeers() {
		for (ChatPeer peer : peers) {
			peer.close();
		}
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
				|| chat.room != null && SocketService.socket.isConnected());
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

		// a second later (a message's transID is its sender and second), an emoticon from the
		// emoticon page goes into the text, then out
		nextSecond();
		GridView emoticons = emoticonGrid(chat);
		View smile = emoticons.getAdapter().getView(0, null, emoticons);
		smile.performClick();
		assertEquals("[smile]", ((android.widget.EditText) chat.findViewById(R.id.chattext)).getText().toString());
		click(chat, R.id.send_btn);
		assertEquals("[smile]", peer.nextUpdate().getString("msg"));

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
		waitUntil("both sent", () -> {
			for (ChatSQL row : ChatSQL.getList(chat.room, 20, 0)) {
				if (row.chatStatus != 1 && row.chatStatus != 2) return false;
			}
			return true;
		});
		assertEquals(3, shownMessages(chat));
		HistorySQL history = HistorySQL.getDataByRoomId(chat.room, me);
		assertEquals("Hi!", history.msg);
		assertEquals(peer.userId, history.buddyId);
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

		// a location, as the location picker hands it to the chat
		nextSecond();
		android.content.Intent location = new android.content.Intent("ACTION_SHARE_LOCATION");
		location.putExtra("latitude", 22.3);
		location.putExtra("longitude", 114.1);
		chat.sendBroadcast(location);
		JSONObject shared = peer.nextUpdate();
		assertEquals("location", shared.getString("type"));
		assertEquals("22.3,114.1", shared.getString("msg"));

		// the buddy sends a picture; the chat fetches it, and a tap opens it
		byte[] theirs = png(new java.io.File(chat.getFilesDir(), "theirs.png"), 0xffcc3333);
		String id = peer.upload(chat.room, theirs);
		assertEquals(JSONObject.NULL, peer.emit("send-chat", new JSONObject().put("room", chat.room).put("msg", id)
				.put("type", "img").put("transID", peer.userId + "2"))[0]);
		waitUntil("their picture in the chat", () -> shownMessages(chat) == 3);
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
}
