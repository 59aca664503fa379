/*
 * Runs a broadcast list end to end. A new user gets buddies, each a separately signed-in ChatPeer
 * with its own socket. The user creates a list from the main menu, renames it, invites a third
 * buddy and sends a message. Each step is checked in the app's screens and local tables and also
 * on the server through ChatPeer.post. The peers list is the shared state: buddy() adds to it and
 * the @After method disconnects every entry, so each peer must be made through buddy(). pick and
 * position find a buddy's row in an expandable picker by user id.
 */
package com.oblalor.speedgcn.view.chat;

import static com.oblalor.speedgcn.AppDriver.click;
import static com.oblalor.speedgcn.AppDriver.nextScreen;
import static com.oblalor.speedgcn.AppDriver.show;
import static com.oblalor.speedgcn.AppDriver.type;
import static com.oblalor.speedgcn.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.oblalor.speedgcn.AppDriver;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.db.ChatSQL;
import com.oblalor.speedgcn.model.db.HistorySQL;
import com.oblalor.speedgcn.model.socket.SocketAction;
import com.oblalor.speedgcn.model.socket.SocketService;
import com.oblalor.speedgcn.view.LandingActivity;
import com.oblalor.speedgcn.view.chat.boardcast.CreateBroadcastDialog;
import com.oblalor.speedgcn.view.chat.boardcast.EditBroadcastActivity;
import com.oblalor.speedgcn.view.chat.boardcast.InviteBroadcastActivity;
import com.oblalor.speedgcn.view.chat.boardcast.SelectBroadcastUserListActivity;
import com.oblalor.speedgcn.view.chat.boardcast.SelectBroadcastUserListChild;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {

	final List<ChatPeer> peers = new ArrayList<>();

	@After
	public void closePeers() {
		for (ChatPeer peer : peers) {
			peer.close();
		}
	}

	/**
	 * The peer joins the list before befriending, so its socket is still closed after the test
	 * even if a befriend assertion fails.
	 */
	ChatPeer buddy(String me) throws Exception {
		ChatPeer peer = ChatPeer.signIn();
		peers.add(peer);
		peer.befriend(me);
		return peer;
	}

	/** Ticks the buddy with that id in the broadcast member picker. */
	static void pick(android.app.Activity select, String userId) {
		ExpandableListView list = (ExpandableListView) select.findViewById(R.id.listview);
		// The picker fills its list asynchronously, so this polls until the id appears; the
		// position is then looked up again for the click.
		waitUntil("buddy " + userId + " in the picker", () -> position(list, userId) >= 0);
		// performItemClick takes a flat list position, which is why position converts from group
		// and child.
		list.performItemClick(null, position(list, userId), 0);
	}

	static int position(ExpandableListView list, String userId) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// A null adapter ends the loop and yields -1, so waitUntil keeps polling until the picker
		// has data.
		for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				SelectBroadcastUserListChild child = (SelectBroadcastUserListChild) adapter.getChild(g, c);
				// Children without a BuddySQL are skipped, and the first child whose userID
				// matches wins.
				if (child.getBuddySQL() != null && userId.equals(child.getBuddySQL().userID)) {
					return list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
				}
			}
		}
		return -1;
	}

	/** The name of the user's first broadcast list as the server lists it. */
	static String listedName(String me) {
		try {
			// Only the first group is read, which matches the one list this test creates.
			return ChatPeer.post(me, "listBroadcastGroup.json").getAsJsonArray("BroadcastGroups").get(0).getAsJsonObject()
					.get("broadcastGroupName").getAsString();
		} catch (Exception e) {
			// Checked failures are rethrown unchecked so the method can run inside a waitUntil
			// lambda.
			throw new AssertionError(e);
		}
	}

	@Test
	public void job2_createEditAndSendABroadcast() throws Exception {
		LandingActivity landing = AppDriver.logInNewUser();
		String me = SaveData.getStringData("PREF_USER_ID");
		ChatPeer ann = buddy(me);
		ChatPeer bob = buddy(me);

		// the main screen's menu: New broadcast; pick both buddies, then name the list
		shadowOf(landing).clickMenuItem(LandingActivity.MENU_BROADCAST);
		SelectBroadcastUserListActivity select = show(SelectBroadcastUserListActivity.class, nextScreen(landing, SelectBroadcastUserListActivity.class));
		pick(select, ann.userId);
		pick(select, bob.userId);
		// After two picks the button text shows the count 2, confirming that both clicks landed on
		// member rows.
		assertEquals("Create(2/40)", ((TextView) select.findViewById(R.id.chat_btn)).getText().toString());
		click(select, R.id.chat_btn);
		CreateBroadcastDialog create = show(CreateBroadcastDialog.class, nextScreen(select, CreateBroadcastDialog.class));
		type(create, R.id.roomname, "Weekend");
		click(create, R.id.ok_btn);
		Intent opened = nextScreen(create, ChatActivity.class);
		assertEquals("broadcast", opened.getStringExtra("roomType"));
		// The member ids arrive comma-joined in the order they were picked: ann, then bob.
		assertEquals(ann.userId + "," + bob.userId, opened.getStringExtra("broadcastUser"));
		String broadcastId = opened.getStringExtra("broadcastID");
		// The server, not only the screen, must hold the group with both members and the typed
		// name.
		JsonObject held = ChatPeer.post(me, "getBroadcastGroup.json", "broadcastGroupId", broadcastId);
		JsonArray members = held.getAsJsonArray("ExistingUsers");
		assertEquals(2, members.size());
		assertEquals("Weekend", held.get("groupName").getAsString());
		ChatActivity chat = show(ChatActivity.class, opened);
		// The screen sets its room asynchronously, and the history lookup below needs it.
		waitUntil("the broadcast room", () -> chat.room != null);
		HistorySQL history = HistorySQL.getDataByRoomId(chat.room, me);
		assertEquals("broadcast", history.roomType);
		assertEquals(broadcastId, history.broadcastId);

		// its details: rename it
		click(chat, R.id.dropdown_icon);
		ChatDetailActivity detail = show(ChatDetailActivity.class, nextScreen(chat, ChatDetailActivity.class));
		click(detail, R.id.edit_group);
		EditBroadcastActivity edit = show(EditBroadcastActivity.class, nextScreen(detail, EditBroadcastActivity.class));
		TextView total = (TextView) edit.findViewById(R.id.total_member);
		// Waits until the edit screen lists two members, so the rename is made on a loaded screen.
		waitUntil("the members listed", () -> total.getText().toString().equals(edit.getString(R.string.group_members, 2)));
		type(edit, R.id.groupname, "Weekend trip");
		click(edit, R.id.ok_btn);
		// The rename reaches the server asynchronously, so the server's listing is polled for the
		// new name.
		waitUntil("the new name on the server", () -> "Weekend trip".equals(listedName(me)));

		// invite a third buddy: the invite screen's search box narrows its list to the name
		ChatPeer cat = buddy(me);
		click(edit, R.id.invite_btn);
		InviteBroadcastActivity invite = show(InviteBroadcastActivity.class, nextScreen(edit, InviteBroadcastActivity.class));
		waitUntil("the search box", () -> invite.findViewById(R.id.search_src_text) != null);
		((android.widget.EditText) invite.findViewById(R.id.search_src_text)).setText(cat.name);
		pick(invite, cat.userId);
		click(invite, R.id.chat_btn);
		waitUntil("the third member on the server", () -> {
			try {
				// The invite counts as done only when the server lists three members in the group.
				return ChatPeer.post(me, "getBroadcastGroup.json", "broadcastGroupId", broadcastId).getAsJsonArray("ExistingUsers").size() == 3;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});

		// a message to the list reaches each member, in that member's chat with the sender
		type(chat, R.id.chattext, "Leaving at nine");
		click(chat, R.id.send_btn);
		// Only ann and bob are checked. Each gets the message as a personal chat from this user,
		// not as a broadcast room message.
		for (ChatPeer peer : new ChatPeer[]{ann, bob}) {
			JSONObject got = peer.nextUpdate();
			assertEquals("Leaving at nine", got.getString("msg"));
			assertEquals("personal", got.getString("roomType"));
			assertEquals(me, got.getJSONObject("sender").getString("id"));
		}

		// the chat history keeps the new name once the app has asked the chat host for the room
		// again, as the screen does after a message is sent (a second request is answered after it)
		waitUntil("sent", () -> ChatSQL.getListByRoomId(chat.room).stream().anyMatch(row -> row.chatStatus == 1));
		java.util.concurrent.CountDownLatch found = new java.util.concurrent.CountDownLatch(1);
		// This request is answered after the screen's earlier one, so once the latch opens, the
		// history row has been refreshed with the room's current name.
		SocketService.findRoom(chat.room, new SocketAction() {
			@Override
			public void onSuccess(JSONObject json) {
				found.countDown();
			}
		});
		assertTrue(found.await(10, java.util.concurrent.TimeUnit.SECONDS));
		assertEquals("Weekend trip", HistorySQL.getDataByRoomId(chat.room, me).roomName);
	}
}
