package com.oblalor.speedgcn.view.chat;

import static com.oblalor.speedgcn.AppDriver.click;
import static com.oblalor.speedgcn.AppDriver.show;
import static com.oblalor.speedgcn.AppDriver.type;
import static com.oblalor.speedgcn.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.oblalor.speedgcn.AppDriver;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.chat.ChatDetailInfo;
import com.oblalor.speedgcn.model.chat.ChatHeaderInfo;
import com.oblalor.speedgcn.model.db.ChatSQL;
import com.oblalor.speedgcn.model.db.HistorySQL;
import com.oblalor.speedgcn.model.socket.SocketIO;
import com.oblalor.speedgcn.model.socket.SocketService;
import com.oblalor.speedgcn.view.LandingActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.socket.client.IO;
import io.socket.client.Socket;

@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

	final List<ChatPeer> peers = new ArrayList<>();

	@After
	public void closeConnections() {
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

	/** The room the peer and the user share, made by the peer's client. */
	static String personalRoom(ChatPeer peer, String me) throws Exception {
		return ((JSONObject) peer.emit("create-room", new JSONObject().put("users", new JSONArray().put(me)))[1]).getString("room");
	}

	/** The chat screen for room, opened as a history row opens it. */
	static ChatActivity open(String room, ChatPeer peer) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("roomId", room);
		intent.putExtra("roomType", "personal");
		intent.putExtra("userId", peer.userId);
		intent.putExtra("userName", peer.name);
		return show(ChatActivity.class, intent);
	}

	static ChatSQL row(String room, String transId, String msg, String date, int status) {
		ChatSQL row = new ChatSQL();
		row.roomId = room;
		row.roomType = "personal";
		row.transId = transId;
		row.chatId = msg == null ? null : "old-" + transId;
		row.senderId = SaveData.getStringData("PREF_USER_ID");
		row.type = "text";
		row.msg = msg;
		row.date = date;
		row.chatStatus = status;
		row.save();
		return row;
	}

	/** The chat list as shown: "header: msg(status), ...", one entry a group. */
	static List<String> shown(ChatActivity chat) {
		ExpandableListAdapter adapter = ((ExpandableListView) chat.findViewById(R.id.listview)).getExpandableListAdapter();
		List<String> groups = new ArrayList<>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			StringBuilder text = new StringBuilder(((ChatHeaderInfo) adapter.getGroup(g)).getDate() + ":");
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				ChatSQL row = ((ChatDetailInfo) adapter.getChild(g, c)).getChatDB();
				text.append(c == 0 ? " " : ", ").append(row.msg).append('(').append(row.chatStatus).append(')');
			}
			groups.add(text.toString());
		}
		return groups;
	}

	@Test
	public void storedMessagesShowOldestFirstGroupedByMinute() throws Exception {
		AppDriver.logInNewUser();
		String me = SaveData.getStringData("PREF_USER_ID");
		ChatPeer peer = buddy(me);
		String room = personalRoom(peer, me);
		// stored out of order; one still pending from long ago; one empty row
		row(room, "t3", "third", "2026-01-05T10:05:00.000-0800", 0);
		row(room, "t1", "first", "2026-01-05T10:00:10.000-0800", 1);
		row(room, "t2", "second", "2026-01-05T10:00:40.000-0800", 2);
		ChatSQL empty = row(room, "t4", null, "2026-01-05T10:06:00.000-0800", 1);
		// its history row, muted on this phone: the screen takes the server's setting (not muted)
		// once it has touched the room, then loads the rows again
		HistorySQL history = new HistorySQL();
		history.roomId = room;
		history.roomType = "personal";
		history.ownerId = me;
		history.buddyId = peer.userId;
		history.isNotificationOff = 1;
		history.save();

		// a slow network: the chat host's answers (all socket traffic runs on the client's one
		// event thread) reach the screen only after the user has sent
		waitUntil("the app's socket", AppDriver::chatConnected);
		CountDownLatch slow = new CountDownLatch(1);
		io.socket.thread.EventThread.exec(() -> {
			try {
				slow.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		ChatActivity chat = open(room, peer);
		waitUntil("the stored messages", () -> shown(chat).size() == 2);
		// headers are the minute in the device's zone; the stored dates are Pacific time
		java.text.SimpleDateFormat minute = new java.text.SimpleDateFormat("MMM dd,yyyy HH:mm");
		java.text.SimpleDateFormat stored = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		stored.setTimeZone(java.util.TimeZone.getTimeZone("PST"));
		assertEquals(java.util.Arrays.asList(
				minute.format(stored.parse("2026-01-05T10:00:10")) + ": first(1), second(2)",
				minute.format(stored.parse("2026-01-05T10:05:00")) + ": third(4)"), shown(chat));
		// a row with neither text nor file is dropped from the store
		assertTrue(ChatSQL.getListByRoomId(room).stream().noneMatch(r -> "t4".equals(r.transId)));
		assertEquals(4, ChatSQL.getDataByTransId("t3").chatStatus);

		// a new message goes last, under the minute it was sent; looked at before the main looper
		// runs again, so before the server's confirmation (posted to it) is handled
		type(chat, R.id.chattext, "fourth");
		chat.findViewById(R.id.send_btn).performClick();
		List<String> now = shown(chat);
		assertEquals(3, now.size());
		assertTrue(now.get(2), now.get(2).endsWith(": fourth(0)"));
		slow.countDown();
		// it stays there when the rows are loaded again, and is marked sent
		waitUntil("the room touched", () -> HistorySQL.getDataByRoomId(room, me).isNotificationOff == 0);
		waitUntil("sent", () -> shown(chat).size() == 3 && shown(chat).get(2).endsWith(": fourth(1)"));
	}

	@Test
	public void unreadCountsGrowForOtherRoomsAndClearWhenARoomIsOpened() throws Exception {
		LandingActivity landing = AppDriver.logInNewUser();
		String me = SaveData.getStringData("PREF_USER_ID");
		ChatPeer peer = buddy(me);
		waitUntil("the app's socket", AppDriver::chatConnected);
		String privateRoom = personalRoom(peer, me);
		String group = ((JSONObject) peer.emit("create-room", new JSONObject().put("users", new JSONArray().put(me))
				.put("roomName", "Team"))[1]).getString("room");
		ChatTest.say(peer, privateRoom, "a");
		ChatTest.say(peer, privateRoom, "b");
		waitUntil("two unread", () -> HistorySQL.getDataByRoomId(privateRoom, me) != null
				&& HistorySQL.getDataByRoomId(privateRoom, me).unReadCount == 2);

		// opening the room clears its count, here and on the server
		ChatActivity chat = open(privateRoom, peer);
		waitUntil("read", () -> HistorySQL.getDataByRoomId(privateRoom, me).unReadCount == 0);
		waitUntil("the server's mark", () -> {
			try {
				return serverUnread(chat, privateRoom) == 0;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});

		// while it is open, its messages stay read; another room's count grows
		ChatTest.say(peer, privateRoom, "c");
		ChatTest.say(peer, group, "g");
		waitUntil("the group's message", () -> HistorySQL.getDataByRoomId(group, me) != null);
		waitUntil("the open room's message", () -> ChatSQL.getListByRoomId(privateRoom).size() == 3);
		assertEquals(0, HistorySQL.getDataByRoomId(privateRoom, me).unReadCount);
		assertEquals(1, HistorySQL.getDataByRoomId(group, me).unReadCount);

		// the user's own messages never count: the peer has one unread until its client touches the room
		type(chat, R.id.chattext, "mine");
		click(chat, R.id.send_btn);
		JSONObject mine = peer.nextUpdate();
		assertEquals("mine", mine.getString("msg"));
		JSONObject touched = (JSONObject) peer.emit("touched-room", new JSONObject().put("room", privateRoom))[1];
		assertEquals(1, touched.getInt("unReadCount"));
		JSONArray handed = (JSONArray) peer.emit("touch-room", new JSONObject().put("room", privateRoom))[1];
		assertEquals(1, handed.length());
		assertEquals(0, ((JSONObject) peer.emit("touched-room", new JSONObject().put("room", privateRoom))[1]).getInt("unReadCount"));
		assertEquals(0, HistorySQL.getDataByRoomId(privateRoom, me).unReadCount);
	}

	/** The user's unread count for room as the server keeps it (touched-room through the app's socket). */
	static int serverUnread(ChatActivity chat, String room) throws Exception {
		int[] unread = {-1};
		CountDownLatch done = new CountDownLatch(1);
		SocketService.touchedRoom(room, new com.oblalor.speedgcn.model.socket.SocketAction() {
			@Override
			public void onSuccess(JSONObject json) throws org.json.JSONException {
				unread[0] = json.getInt("unReadCount");
				done.countDown();
			}
		});
		done.await(10, TimeUnit.SECONDS);
		return unread[0];
	}

	@Test
	public void theSocketComesBackAfterADropAndRequestsWaitForIt() throws Exception {
		LandingActivity landing = AppDriver.logInNewUser();
		String me = SaveData.getStringData("PREF_USER_ID");
		ChatPeer peer = buddy(me);
		String room = personalRoom(peer, me);
		ChatActivity chat = open(room, peer);
		waitUntil("the app's socket", AppDriver::chatConnected);

		// the connection drops: the screen's listener builds a new socket, and messages flow again
		SocketIO dropped = SocketService.socket;
		dropped.disconnect();
		waitUntil("a new socket", () -> SocketService.socket != dropped && AppDriver.chatConnected());
		ChatTest.say(peer, room, "after the drop");
		waitUntil("the message over the new socket", () -> ChatSQL.getListByRoomId(room).size() == 1);

		// a request made while not connected reconnects first, then goes out
		SocketService.connectWithoutInternet();
		SocketIO offline = SocketService.socket;
		ChatTest.nextSecond();
		type(chat, R.id.chattext, "while offline");
		click(chat, R.id.send_btn);
		assertEquals("while offline", peer.nextUpdate().getString("msg"));
		assertNotSame(offline, SocketService.socket);

		// the same user connecting from another device is "confused" until it resets; the app,
		// pushed out, is confused in turn and takes over again on "yes"
		IO.Options options = new IO.Options();
		options.forceNew = true;
		options.reconnection = false;
		options.query = "userID=" + me + "&device=other-phone";
		Socket other = IO.socket("http://chat.service.example:8080/chat", options);
		List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
		other.on("confuse", args -> heard.add("confuse"));
		other.on("ready", args -> heard.add("ready"));
		other.on(Socket.EVENT_DISCONNECT, args -> heard.add("disconnect"));
		other.connect();
		try {
			waitUntil("the other device confused", () -> heard.contains("confuse"));
			Object[][] ack = new Object[1][];
			other.emit("touch-room", new Object[]{new JSONObject().put("room", room)}, (io.socket.client.Ack) args -> ack[0] = args);
			waitUntil("refused", () -> ack[0] != null);
			assertEquals("confuse", ack[0][0]);
			other.emit("reset", new Object[]{}, (io.socket.client.Ack) args -> heard.add("reset"));
			waitUntil("the app confused", () -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()
					&& chat.confuseDialog == ShadowAlertDialog.getLatestDialog());
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitUntil("the other device pushed out", () -> heard.contains("disconnect"));
			waitUntil("the app back", AppDriver::chatConnected);
			ChatTest.say(peer, room, "back again");
			waitUntil("the message after taking over", () -> ChatSQL.getListByRoomId(room).size() == 3);
		} finally {
			other.disconnect();
		}
	}
}
