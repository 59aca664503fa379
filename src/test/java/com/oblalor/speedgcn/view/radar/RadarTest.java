package com.oblalor.speedgcn.view.radar;

import static com.oblalor.speedgcn.AppDriver.click;
import static com.oblalor.speedgcn.AppDriver.nextScreen;
import static com.oblalor.speedgcn.AppDriver.show;
import static com.oblalor.speedgcn.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.oblalor.speedgcn.AppDriver;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.db.RadarPeopleSQL;
import com.oblalor.speedgcn.model.json.JUser;
import com.oblalor.speedgcn.view.LandingActivity;
import com.oblalor.speedgcn.view.discovery.OtherUser;
import com.oblalor.speedgcn.view.profile.UserNameCardActivity;
import com.oblalor.speedgcn.view.radar.flingswipe.SwipeFlingAdapterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RadarTest {

	LandingActivity landing;
	OtherUser me;

	@Before
	public void grantLocation() {
		// Granted at install on the app's target SDK (25); the phone's network location is on.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	static final java.util.Random PLACES = new java.util.Random();

	/**
	 * A place of the test's own (latitude, longitude), picked at random: the users that other tests
	 * and other runs leave on the same server sit hundreds of km away, outside the radar's 20 km.
	 */
	static double[] placeOfItsOwn() {
		return new double[] {PLACES.nextDouble() * 120 - 60, PLACES.nextDouble() * 340 - 170};
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Logs in; the phone then reports its position, which the app sends to the server. */
	void logInAt(double latitude, double longitude) throws Exception {
		landing = AppDriver.logInNewUser();
		me = OtherUser.signedIn(SaveData.getStringData("PREF_USER_ID"));
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).simulateLocation(here);
		waitUntil("the position on the server", () -> {
			try {
				return me.post("viewProfile.json").getAsJsonObject("result").getAsJsonObject("user").get("latitude").getAsDouble() == latitude;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	/** From the main screen's menu to the radar, people or business chosen, then a tap on the radar. */
	<T extends android.app.Activity> T radar(Class<T> list, int choice) {
		shadowOf(landing).clickMenuItem(1); // LandingActivity.MENU_RADAR
		RadarActivity radar = show(RadarActivity.class, nextScreen(landing, RadarActivity.class));
		click(radar, choice);
		click(radar, R.id.iv_radar);
		return show(list, nextScreen(radar, list));
	}

	static List<Object> cards(SwipeFlingAdapterView frame) {
		List<Object> cards = new ArrayList<>();
		for (int i = 0; frame.getAdapter() != null && i < frame.getAdapter().getCount(); i++) {
			cards.add(frame.getAdapter().getItem(i));
		}
		return cards;
	}

	static List<String> userIds(SwipeFlingAdapterView frame) {
		List<String> ids = new ArrayList<>();
		for (Object card : cards(frame)) {
			ids.add(((JUser) card).userID);
		}
		return ids;
	}

	/** A tap (down and up in place) on the top card. */
	static void tapTopCard(SwipeFlingAdapterView frame) {
		View card = frame.getSelectedView();
		long now = SystemClock.uptimeMillis();
		card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	static void letAnimationsRun() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void radarFindsPeopleAndBusinessesNearAndKeepsTheChoices() throws Exception {
		// One user 3 km away posting an opportunity, one 1000 km away.
		double[] here = placeOfItsOwn();
		OtherUser near = OtherUser.register();
		near.at(north(here[0], -3), here[1]);
		near.post("post.json", "message", "Office space to share", "business", "true");
		OtherUser far = OtherUser.register();
		far.at(north(here[0], 1000), here[1]);
		far.post("post.json", "message", "Far away office", "business", "true");
		logInAt(here[0], here[1]);

		// People: the near user's card, not the far one's; a tap opens the name card.
		PeopleActivity people = radar(PeopleActivity.class, R.id.radar_rb_people);
		SwipeFlingAdapterView frame = (SwipeFlingAdapterView) people.findViewById(R.id.people_frame);
		waitUntil("people cards", () -> !cards(frame).isEmpty());
		assertTrue(userIds(frame).contains(near.userID));
		assertFalse(userIds(frame).contains(far.userID));
		assertEquals(near.displayName, ((TextView) frame.getSelectedView().findViewById(R.id.tv_business_name)).getText().toString());
		tapTopCard(frame);
		assertEquals(near.userID, nextScreen(people, UserNameCardActivity.class).getStringExtra("userId"));
		// "Not interested" throws the card out; it goes to the radar history on the phone.
		click(people, R.id.right);
		letAnimationsRun();
		assertFalse(userIds(frame).contains(near.userID));
		assertEquals(near.userID, RadarPeopleSQL.getAllByOwnerId(me.userID).get(0).userId);

		// Business: the near opportunity; "Keep" sends the choice to the server.
		BusinessActivity business = radar(BusinessActivity.class, R.id.radar_rb_business);
		SwipeFlingAdapterView deck = (SwipeFlingAdapterView) business.findViewById(R.id.business_frame);
		waitUntil("business cards", () -> !cards(deck).isEmpty());
		assertEquals(1, cards(deck).size());
		assertEquals("Office space to share", ((TextView) deck.getSelectedView().findViewById(R.id.tv_business_describe)).getText().toString());
		click(business, R.id.left);
		waitUntil("the kept dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog kept = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(business.getString(R.string.keeped_business), shadowOf(kept).getMessage().toString());
		assertTrue(cards(deck).isEmpty());
		JsonObject meInfo = me.post("viewProfile.json").getAsJsonObject("meInfo");
		assertEquals(1, meInfo.get("totalFavFeed").getAsInt());
	}

	/** A point due north of (latitude, longitude) by km, on the sphere the server measures on. */
	static double north(double latitude, double km) {
		return latitude + Math.toDegrees(km / 6371.0088);
	}

	@Test
	public void nearnessIsMeasuredFromTheReportedPositions() throws Exception {
		// 1, 5 and 19 km away are near (within 20 km), 21 km is not, nor is a phone that never
		// reported a position.
		double[] place = placeOfItsOwn();
		double lat = place[0], lng = place[1];
		OtherUser km5 = OtherUser.register();
		km5.at(north(lat, 5), lng);
		OtherUser km19 = OtherUser.register();
		km19.at(north(lat, 19), lng);
		OtherUser km21 = OtherUser.register();
		km21.at(north(lat, 21), lng);
		OtherUser nowhere = OtherUser.register();
		OtherUser km1 = OtherUser.register();
		km1.at(north(lat, 1), lng);

		// Before the phone reports where it is, the radar finds no one.
		landing = AppDriver.logInNewUser();
		me = OtherUser.signedIn(SaveData.getStringData("PREF_USER_ID"));
		PeopleActivity blind = radar(PeopleActivity.class, R.id.radar_rb_people);
		waitUntil("the empty radar", () -> blind.findViewById(R.id.tv_hint).isShown());
		assertEquals(blind.getString(R.string.radar_no_people), ((TextView) blind.findViewById(R.id.tv_hint)).getText().toString());

		// Once it has: the near ones, nearest first.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		shadowOf(locationManager()).simulateLocation(here);
		waitUntil("the position on the server", () -> {
			try {
				return me.post("viewProfile.json").getAsJsonObject("result").getAsJsonObject("user").get("latitude").getAsDouble() == lat;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		PeopleActivity people = radar(PeopleActivity.class, R.id.radar_rb_people);
		SwipeFlingAdapterView frame = (SwipeFlingAdapterView) people.findViewById(R.id.people_frame);
		waitUntil("people cards", () -> !cards(frame).isEmpty());
		assertEquals(java.util.Arrays.asList(km1.userID, km5.userID, km19.userID), userIds(frame));
		assertFalse(userIds(frame).contains(nowhere.userID));

		// Across the date line, 1 to 2 km apart by the great circle (not 360 degrees of longitude).
		double line = placeOfItsOwn()[0] * 5 / 6;
		OtherUser east = OtherUser.register();
		east.at(line, 179.99);
		OtherUser west = OtherUser.register();
		west.at(line, -179.99);
		assertEquals(west.userID, east.post("searchNearBy.json", "page", "1", "length", "30")
				.getAsJsonArray("results").get(0).getAsJsonObject().get("userID").getAsString());
	}

	/** A finger dragging the top card sideways by dx and letting go. */
	static void drag(SwipeFlingAdapterView frame, float dx) {
		View card = frame.getSelectedView();
		long now = SystemClock.uptimeMillis();
		card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int step = 1; step <= 5; step++) {
			card.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, 100 + dx * step / 5, 100, 0));
		}
		card.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, 100 + dx, 100, 0));
		letAnimationsRun();
	}

	@Test
	public void swipesStayOnThePhoneAndKeepingReachesTheServerOnce() throws Exception {
		// Two opportunities 1.5 km away.
		double[] here = placeOfItsOwn();
		OtherUser shop = OtherUser.register();
		shop.at(north(here[0], 1.5), here[1]);
		shop.post("post.json", "message", "Tea shop partner wanted", "business", "true");
		shop.post("post.json", "message", "Office to let", "business", "true");
		logInAt(here[0], here[1]);
		BusinessActivity business = radar(BusinessActivity.class, R.id.radar_rb_business);
		SwipeFlingAdapterView deck = (SwipeFlingAdapterView) business.findViewById(R.id.business_frame);
		waitUntil("business cards", () -> cards(deck).size() == 2);

		// A short drag springs back; a long one throws the card out, into the phone's history only.
		drag(deck, deck.getWidth() / 8f);
		assertEquals(2, cards(deck).size());
		drag(deck, -deck.getWidth() / 2f);
		assertEquals(1, cards(deck).size());
		List<com.oblalor.speedgcn.model.db.RadarBuinessSQL> history =
				com.oblalor.speedgcn.model.db.RadarBuinessSQL.getAllByOwnerId(me.userID);
		assertEquals(1, history.size());
		assertEquals(0, me.post("viewProfile.json").getAsJsonObject("meInfo").get("totalFavFeed").getAsInt());

		// Keeping the other reaches the server; keeping it again (the radar lists it anew) is refused.
		String kept = ((TextView) deck.getSelectedView().findViewById(R.id.tv_business_describe)).getText().toString();
		click(business, R.id.left);
		waitUntil("the kept dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(1, me.post("viewProfile.json").getAsJsonObject("meInfo").get("totalFavFeed").getAsInt());
		ShadowAlertDialog.reset();
		BusinessActivity again = radar(BusinessActivity.class, R.id.radar_rb_business);
		SwipeFlingAdapterView deck2 = (SwipeFlingAdapterView) again.findViewById(R.id.business_frame);
		waitUntil("business cards", () -> cards(deck2).size() == 2);
		while (!kept.equals(((TextView) deck2.getSelectedView().findViewById(R.id.tv_business_describe)).getText().toString())) {
			click(again, R.id.right);
			letAnimationsRun();
		}
		click(again, R.id.left);
		waitUntil("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(again.getString(R.string.error_1007_business_has_been_added),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, me.post("viewProfile.json").getAsJsonObject("meInfo").get("totalFavFeed").getAsInt());
	}
}
