/*
 * Drives the forward screen end to end under Robolectric. The logged-in app user and two signed-in
 * chat peers who befriend them exchange messages. A chat bubble's Forward action and a shared-text
 * intent each open the forward screen. The peers' socket updates and the history the server holds
 * confirm what arrived. The static helpers find a page fragment by class, find a friend's flat row
 * or a conversation's row by id and click it, and skip peer updates until one inside or outside a
 * given room appears. Each peer made through buddy is collected so the @After hook closes it.
 */
package com.oblalor.speedgcn.view.chat;

import static com.oblalor.speedgcn.AppDriver.click;
import static com.oblalor.speedgcn.AppDriver.nextScreen;
import static com.oblalor.speedgcn.AppDriver.show;
import static com.oblalor.speedgcn.AppDriver.type;
import static com.oblalor.speedgcn.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalor.speedgcn.AppDriver;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.chat.FriendDetailInfo;
import com.oblalor.speedgcn.model.db.HistorySQL;
import com.oblalor.speedgcn.view.IntroActivity;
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

@RunWith(RobolectricTestRunner.class)
public class ForwardChatTest {

	final List<ChatPeer> peers = new ArrayList<>();

	@After
	public void closePeers() {
		for (ChatPeer peer : peers) {
			peer.close();
		}
	}

	/**
	 * Signs in a new chat peer and has it befriend the app user with id me. The peer is recorded
	 * before befriend, so it is closed even if befriending throws.
	 */
	ChatPeer buddy(String me) throws Exception {
		ChatPeer peer = ChatPeer.signIn();
		peers.add(peer);
		peer.befriend(me);
		return peer;
	}

	/** The forward screen's page of the given class (friends or chats). */
	static <T extends Fragment> T page(ForwardChatActivity forward, Class<T> type) {
		// Returns the first fragment in the support manager that is an instance of type, so if two
		// pages share a class the earlier one wins.
		for (Fragment f : forward.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no page " + type.getSimpleName());
	}

	/** Ticks the friend with that user id on the forward screen's friend page. */
	static void tickFriend(ForwardChatActivity forward, String userId) {
		// The page's view must already exist, since getView is dereferenced directly.
		ExpandableListView list = (ExpandableListView) page(forward, FragmentForwardFriendList.class).getView().findViewById(R.id.listview);
		// The friend list fills asynchronously, so the row is awaited first, and its position is
		// computed again for the click after the wait.
		waitUntil("friend " + userId + " listed", () -> flatPosition(list, userId) >= 0);
		list.performItemClick(null, flatPosition(list, userId), 0);
	}

	/**
	 * Scans every group's children and compares getUserId by its string form, so a numeric id
	 * matches its decimal text. Returns -1 when there is no adapter or no child matches, which the
	 * waiting callers read as not listed yet. getFlatListPosition also gives -1 for a child of a
	 * collapsed group.
	 */
	static int flatPosition(ExpandableListView list, String userId) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				if (String.valueOf(((FriendDetailInfo) adapter.getChild(g, c)).getUserId()).equals(userId)) {
					return list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
				}
			}
		}
		return -1;
	}

	/** Ticks the conversation with that room id on the forward screen's chats page. */
	static void tickChat(ForwardChatActivity forward, String roomId) {
		// Unlike tickFriend this does not wait: the conversation must already be in the chats
		// page's adapter, or the test fails at once.
		ListView list = (ListView) page(forward, FragmentForwardHistoryList.class).getView().findViewById(R.id.listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((FragmentForwardHistoryList.GroupModel) list.getAdapter().getItem(i)).history.roomId.equals(roomId)) {
				list.performItemClick(null, i, 0);
				return;
			}
		}
		throw new AssertionError("no conversation " + roomId);
	}

	/** The next update-chat of the peer that is (or, with in false, is not) in that room. */
	static JSONObject updateIn(ChatPeer peer, String room, boolean in) {
		// Consumes updates in arrival order and drops the ones that fail the test, so those are
		// lost to later calls. For example, with room Team and in false, an update in Team is
		// skipped and one from a personal room is returned. An update with no room reads as an
		// empty string from optString, which counts as not in the room.
		while (true) {
			JSONObject update = peer.nextUpdate();
			if (room.equals(update.optString("room")) == in) {
				return update;
			}
		}
	}

	@Test
	public void job1_forwardAMessageAndSharedTextToAFriendAndAGroup() throws Exception {
		LandingActivity landing = AppDriver.logInNewUser();
		String me = SaveData.getStringData("PREF_USER_ID");
		ChatPeer friend = buddy(me);
		ChatPeer other = buddy(me);

		// other makes a group "Team" of the three and writes in it; the app keeps the conversation
		JSONObject team = (JSONObject) other.emit("create-room", new JSONObject().put("users", new JSONArray().put(me).put(friend.userId))
				.put("roomName", "Team"))[1];
		// The second element of emit's reply is the created room, and its room field names the
		// group for later sends and checks.
		String teamRoom = team.getString("room");
		other.emit("send-chat", new JSONObject().put("room", teamRoom).put("msg", "Hi team").put("type", "text").put("transID", other.userId + "1"));
		// tickChat does not wait, so the group must be in the app's history before the forward
		// screen opens.
		waitUntil("the group in the app's history", () -> HistorySQL.getDataByRoomId(teamRoom, me) != null);
		// Drains friend's copy of the group message, so the next update read from friend is the
		// forwarded one.
		assertEquals("Hi team", friend.nextUpdate().getString("msg"));

		// a message in the chat with friend, then its bubble's Forward
		ChatActivity chat = openChatWith(landing, friend.userId);
		type(chat, R.id.chattext, "Worth passing on");
		click(chat, R.id.send_btn);
		// Drains the direct message for the same reason, before forwarding.
		assertEquals("Worth passing on", friend.nextUpdate().getString("msg"));
		waitUntil("the message shown", () -> ChatTest.shownMessages(chat) == 1);
		// A long press on the last row's content opens the bubble menu, whose second item (index
		// 1) must read Forward.
		ChatTest.lastRow(chat).findViewById(R.id.content_layout).performLongClick();
		AlertDialog bubble = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Forward", bubble.getListView().getAdapter().getItem(1).toString());
		bubble.getListView().performItemClick(null, 1, 0);
		Intent forwardIntent = nextScreen(chat, ForwardChatActivity.class);
		assertEquals("forwardChat", forwardIntent.getStringExtra("action"));
		ForwardChatActivity forward = show(ForwardChatActivity.class, forwardIntent);

		// to other (a friend) and to the group Team
		tickFriend(forward, other.userId);
		// the friend list rebuilt (try again) keeps the tick
		click(forward, R.id.tryAgain);
		// Read again from the page after the rebuild: the row for other must still be ticked.
		ExpandableListView friends = (ExpandableListView) page(forward, FragmentForwardFriendList.class).getView().findViewById(R.id.listview);
		assertTrue(((FriendDetailInfo) friends.getItemAtPosition(flatPosition(friends, other.userId))).isTick());
		tickChat(forward, teamRoom);
		TextView forwardBtn = (TextView) forward.findViewById(R.id.forward_btn);
		// The button counts ticks across both pages: one friend plus one conversation gives 2
		// forwarded.
		waitUntil("the count on the button", () -> forwardBtn.getText().toString().equals("2 forwarded"));
		ChatTest.nextSecond();
		forwardBtn.performClick();
		// other receives the copy in a personal room, so its update is taken from outside
		// teamRoom. friend receives it in the group, so its update is the one inside teamRoom.
		JSONObject toOther = updateIn(other, teamRoom, false);
		JSONObject toTeam = updateIn(friend, teamRoom, true);
		assertEquals("Worth passing on", toOther.getString("msg"));
		assertEquals("personal", toOther.getString("roomType"));
		assertEquals(me, toOther.getJSONObject("sender").getString("id"));
		assertEquals("Worth passing on", toTeam.getString("msg"));
		assertEquals(teamRoom, toTeam.getString("room"));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Forwarded", org.robolectric.Shadows.shadowOf(done).getMessage().toString());
		// the server holds both: the group's last message, and the personal room with other
		JSONArray teamHeld = other.messages(teamRoom);
		// The group's newest stored message (index length minus one) is the forward, while in the
		// personal room it is at index 0.
		assertEquals("Worth passing on", teamHeld.getJSONObject(teamHeld.length() - 1).getString("msg"));
		assertEquals("Worth passing on", other.messages(toOther.getString("room")).getJSONObject(0).getString("msg"));

		// text shared from another app opens the forward screen through the intro screen
		ChatTest.nextSecond();
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, "Look at this");
		IntroActivity intro = show(IntroActivity.class, share);
		Intent shared = nextScreen(intro, ForwardChatActivity.class);
		assertEquals("sendTextFromOtherApp", shared.getStringExtra("action"));
		// The intro screen passes the share on to the forward screen and finishes itself.
		assertTrue(intro.isFinishing());
		ForwardChatActivity sharing = show(ForwardChatActivity.class, shared);
		tickFriend(sharing, friend.userId);
		sharing.findViewById(R.id.forward_btn).performClick();
		// The shared text goes to the room of the earlier chat with friend, so the update is
		// awaited in chat.room.
		JSONObject sharedText = updateIn(friend, chat.room, true);
		assertEquals("Look at this", sharedText.getString("msg"));
		assertEquals("text", sharedText.getString("type"));
	}

	/** From the chat tab's contact list, the chat with the buddy with that id. */
	static ChatActivity openChatWith(LandingActivity landing, String userId) {
		Fragment page = ChatTest.chatPage(landing, ChatHistoryFragment.TAB_PRIVATE);
		// A new user has no history, so the empty page's button is what opens the contact list.
		page.getView().findViewById(R.id.no_history_btn).performClick();
		ContactListActivity contacts = show(ContactListActivity.class, nextScreen(landing, ContactListActivity.class));
		ExpandableListView list = (ExpandableListView) contacts.findViewById(R.id.listview);
		waitUntil("the buddy in the contact list", () -> flatPosition(list, userId) >= 0);
		list.performItemClick(null, flatPosition(list, userId), 0);
		ChatActivity chat = show(ChatActivity.class, nextScreen(contacts, ChatActivity.class));
		// && binds tighter than ||, so both alternatives need chat.room set: either the history
		// holds that room or the chat socket is connected.
		waitUntil("the room", () -> chat.room != null && HistorySQL.getDataByRoomId(chat.room, SaveData.getStringData("PREF_USER_ID")) != null
				|| chat.room != null && AppDriver.chatConnected());
		return chat;
	}
}
