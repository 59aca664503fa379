package com.oblalor.speedgcn.view.discovery;

import static com.oblalor.speedgcn.AppDriver.nextScreen;
import static com.oblalor.speedgcn.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.oblalor.speedgcn.AppDriver;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.view.LandingActivity;
import com.oblalor.speedgcn.view.chat.ChatActivity;
import com.oblalor.speedgcn.view.profile.UserNameCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

	/** The discovery tab of the main screen, as the user opens it. */
	static DiscoveryFragment openDiscovery(LandingActivity landing) {
		((TabLayout) landing.findViewById(R.id.landing_tabs)).getTabAt(2).select();
		waitUntil("the discovery tab", () -> landing.getSupportFragmentManager().findFragmentByTag(DiscoveryFragment.FRAGMENT_TAG) != null
				&& landing.getSupportFragmentManager().findFragmentByTag(DiscoveryFragment.FRAGMENT_TAG).getView() != null);
		return (DiscoveryFragment) landing.getSupportFragmentManager().findFragmentByTag(DiscoveryFragment.FRAGMENT_TAG);
	}

	/** The list of the discovery page of that class, once it shows rows. */
	static ListView list(DiscoveryFragment discovery, Class<? extends Fragment> page) {
		ListView[] list = new ListView[1];
		waitUntil(page.getSimpleName() + " rows", () -> {
			java.util.List<Fragment> pages = discovery.getChildFragmentManager().getFragments();
			for (Fragment f : pages == null ? java.util.Collections.<Fragment>emptyList() : pages) {
				if (page.isInstance(f) && f.getView() != null) {
					list[0] = (ListView) f.getView().findViewById(R.id.listview);
				}
			}
			return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > list[0].getFooterViewsCount()
					&& !list[0].getAdapter().isEmpty() && list[0].getAdapter().getItem(0) != null;
		});
		return list[0];
	}

	/** The row of the list's user with that id, as the list draws it. */
	static int position(ListView list, String userID) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof com.oblalor.speedgcn.model.json.JUser && userID.equals(((com.oblalor.speedgcn.model.json.JUser) item).userID)) {
				return i;
			}
		}
		throw new AssertionError("no row for user " + userID);
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void discoveryListsComeFromTheServerAndAddingABuddyReachesIt() throws Exception {
		OtherUser other = OtherUser.register();
		LandingActivity landing = AppDriver.logInNewUser();
		OtherUser me = OtherUser.signedIn(SaveData.getStringData("PREF_USER_ID"));
		DiscoveryFragment discovery = openDiscovery(landing);

		// People you may know: the other user, with an exchange button.
		ListView people = list(discovery, PeopleMayKnowFragment.class);
		int at = position(people, other.userID);
		TextView exchange = (TextView) row(people, at).findViewById(R.id.exchange_btn);
		assertEquals(landing.getString(R.string.exchange_name_card_type_1), exchange.getText().toString());
		exchange.performClick();
		waitUntil("the name card sent", () -> ((TextView) row(people, at).findViewById(R.id.exchange_btn)).getText().toString()
				.equals(landing.getString(R.string.exchange_name_card_type_2)));
		// The server holds the new buddy: in my buddy list, and the other user sees my card came first.
		JsonArray buddies = me.post("getBuddy.json").getAsJsonArray("buddylist");
		assertEquals(1, buddies.size());
		assertEquals(other.userID, buddies.get(0).getAsJsonObject().get("userID").getAsString());
		JsonObject mine = other.post("discovery/userYouMayKnow.json", "page", "1", "length", "20")
				.getAsJsonArray("results").get(0).getAsJsonObject();
		assertEquals(me.userID, mine.get("userID").getAsString());
		assertEquals(4, mine.get("friendStatus").getAsInt());

		// A tap on the row opens that user's name card.
		people.performItemClick(row(people, at), at, at);
		Intent card = nextScreen(landing, UserNameCardActivity.class);
		assertEquals(other.userID, card.getStringExtra("userId"));

		// Career people and public groups load too; joining a group opens its chat room.
		position(list(discovery, CareerPeopleFragment.class), other.userID);
		discovery.selectTab(DiscoveryFragment.TAB_PUBLIC_GROUP);
		ListView groups = list(discovery, PublicGroupChatFragment.class);
		TextView join = (TextView) row(groups, 0).findViewById(R.id.join_btn);
		assertEquals(landing.getString(R.string.public_group_chat_join), join.getText().toString());
		join.performClick();
		Intent room = nextScreen(landing, ChatActivity.class);
		assertEquals("publicGroup", room.getStringExtra("roomType"));
		JsonObject group = other.post("discovery/publicGroup.json", "page", "1", "length", "20")
				.getAsJsonArray("results").get(0).getAsJsonObject();
		assertEquals(group.get("chatRoomID").getAsString(), room.getStringExtra("roomId"));
		assertTrue(group.getAsJsonArray("members").toString().contains("\"" + me.userID + "\""));
	}

	static String button(ListView list, int at) {
		return ((TextView) row(list, at).findViewById(R.id.exchange_btn)).getText().toString();
	}

	/** The app's requests not yet answered (Volley's queue walked, none cancelled). */
	static int inFlight() {
		int[] count = {0};
		com.oblalor.speedgcn.model.MyApplication.getInstance().getRequestQueue().cancelAll(request -> ++count[0] < 0);
		return count[0];
	}

	@Test
	public void nameCardStatesFollowBothSidesAndSearchFilters() throws Exception {
		OtherUser other = OtherUser.register();
		OtherUser quiet = OtherUser.register();
		while (other.post("discovery/userYouMayKnow.json", "page", "1", "length", "20").getAsJsonArray("results").size() < 20) {
			OtherUser.register(); // a full page of people to search through
		}
		LandingActivity landing = AppDriver.logInNewUser();
		OtherUser me = OtherUser.signedIn(SaveData.getStringData("PREF_USER_ID"));
		// The other user sends me a card first: I see them on top, "sent" by them.
		assertEquals(0, other.post("contact/add.json", "userID", me.userID).get("code").getAsInt());
		DiscoveryFragment discovery = openDiscovery(landing);
		ListView people = list(discovery, PeopleMayKnowFragment.class);
		assertEquals(0, position(people, other.userID));
		assertEquals(landing.getString(R.string.exchange_name_card_type_2), button(people, 0));

		// Sending mine back: exchanged on both sides; taking it back: theirs only again.
		row(people, 0).findViewById(R.id.exchange_btn).performClick();
		waitUntil("cards exchanged", () -> button(people, 0).equals(landing.getString(R.string.exchange_name_card_type_3)));
		assertEquals(3, other.post("contact/add.json", "userID", me.userID).getAsJsonObject("juser").get("friendStatus").getAsInt());
		row(people, 0).findViewById(R.id.exchange_btn).performClick();
		waitUntil("my card taken back", () -> button(people, 0).equals(landing.getString(R.string.exchange_name_card_type_2)));
		assertEquals(0, me.post("getBuddy.json").getAsJsonArray("buddylist").size());

		// A search sends the typed text; only matching people are listed, each once, also after a
		// search that matched a full page and one that matched nobody.
		android.widget.EditText search = (android.widget.EditText) discovery.getView().findViewById(R.id.discovery_search);
		shadowOf(landing).setCurrentFocus(search);
		for (String typed : new String[]{"User", "nobody by that name", quiet.displayName}) {
			search.setText(typed);
			search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
			org.robolectric.shadows.ShadowLooper.idleMainLooper(); // the search reaches the list, which asks the server
			waitUntil("the search answered", () -> inFlight() == 0);
		}
		assertEquals(1, people.getAdapter().getCount() - people.getFooterViewsCount());
		assertEquals(quiet.userID, ((com.oblalor.speedgcn.model.json.JUser) people.getAdapter().getItem(0)).userID);

		// Buddy requests: an unknown user can't be found, I can't ask myself, a real one waits.
		assertEquals(1001, me.post("requestBuddy.json", "userID", "999999", "greeting", "hi").get("code").getAsInt());
		assertEquals(1003, me.post("requestBuddy.json", "userID", me.userID, "greeting", "hi").get("code").getAsInt());
		assertEquals(0, me.post("requestBuddy.json", "userID", quiet.userID, "greeting", "hi").get("code").getAsInt());
	}
}
