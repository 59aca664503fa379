package com.oblalor.speedgcn.view;

import static com.oblalor.speedgcn.AppDriver.click;
import static com.oblalor.speedgcn.AppDriver.nextScreen;
import static com.oblalor.speedgcn.AppDriver.show;
import static com.oblalor.speedgcn.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.oblalor.speedgcn.AppDriver;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.view.post.event.MapEditActivity;
import com.oblalor.speedgcn.view.socialfeed.event.UserCreateEventActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/** The maps the app uses on its builds (MyApplication.APK_TYPE 0: Baidu, 1: Google): picking a place and showing one. */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/** What the map stand-in keeps: its markers and camera (fields of the map, read as its renderer does). */
	static Object kept(MapView map, String field) throws Exception {
		BaiduMap baidu = map.getMap();
		Field f = BaiduMap.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(baidu);
	}

	@SuppressWarnings("unchecked")
	static List<MarkerOptions> markers(MapView map) throws Exception {
		return (List<MarkerOptions>) kept(map, "markers");
	}

	static LatLng camera(MapView map) throws Exception {
		return (LatLng) kept(map, "target");
	}

	static double lat(MarkerOptions marker) throws Exception {
		Field f = MarkerOptions.class.getDeclaredField("position");
		f.setAccessible(true);
		return ((LatLng) f.get(marker)).latitude;
	}

	/** The first list in a view tree (the rows of a popup menu). */
	static ListView firstList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = firstList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** From the app's start: log-in, the post menu, "create event", posting as myself. */
	static UserCreateEventActivity createEvent() throws Exception {
		LandingActivity landing = AppDriver.logInNewUser();
		shadowOf(landing).clickMenuItem(0); // LandingActivity.MENU_POST
		RecyclerView posts = (RecyclerView) landing.findViewById(R.id.post_list);
		shadowOf(Looper.getMainLooper()).idle();
		posts.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		posts.layout(0, 0, 480, 800);
		posts.findViewHolderForAdapterPosition(3).itemView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView asWho = firstList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
		asWho.performItemClick(asWho.getAdapter().getView(0, null, asWho), 0, 0);
		return show(UserCreateEventActivity.class, nextScreen(landing, UserCreateEventActivity.class));
	}

	@Test
	public void pickAPlaceForAnEventThenViewIt() throws Exception {
		assertEquals(0, MyApplication.APK_TYPE);
		UserCreateEventActivity event = createEvent();

		// The location button opens the map picker; a search lists the places the server finds.
		click(event, R.id.location_btn);
		MapEditActivity picker = show(MapEditActivity.class, nextScreen(event, MapEditActivity.class));
		EditText typed = (EditText) picker.findViewById(R.id.typeAddress);
		shadowOf(picker).setCurrentFocus(typed); // the user types in the search box
		typed.setText("tower shanghai");
		click(picker, R.id.search);
		ListView places = (ListView) picker.findViewById(R.id.list);
		waitUntil("places found", () -> places.getAdapter().getCount() > 0);
		View first = places.getAdapter().getView(0, null, places);
		assertEquals("Oriental Pearl Tower, 1 Century Avenue, Lujiazui, Pudong, Shanghai, China",
				((TextView) first.findViewById(R.id.txt_poi_map_name)).getText().toString());
		// Tapping it moves the map there and marks it; "done" hands the place back to the event.
		places.performItemClick(first, 0, 0);
		MapView pickMap = (MapView) picker.findViewById(R.id.map);
		assertEquals(31.2397, camera(pickMap).latitude, 1e-9);
		assertEquals(31.2397, lat(markers(pickMap).get(0)), 1e-9);
		picker.findViewById(R.id.done_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(picker.isFinishing());
		assertEquals("Oriental Pearl Tower, 1 Century Avenue, Lujiazui, Pudong, Shanghai, China",
				((TextView) event.findViewById(R.id.add_location)).getText().toString());

		// Viewing a place (as the event's address opens it): the map centres on it with a marker. The
		// phone's geocoder finds no address here, so the title stays the screen's own.
		Intent view = new Intent(event, MapViewActivity.class);
		view.putExtra("latitude", 31.2397);
		view.putExtra("longitude", 121.4998);
		MapViewActivity shown = show(MapViewActivity.class, view);
		MapView map = (MapView) shown.findViewById(R.id.map);
		assertEquals(1, markers(map).size());
		assertEquals(31.2397, lat(markers(map).get(0)), 1e-9);
		assertEquals(31.2397, camera(map).latitude, 1e-9);
		assertEquals(121.4998, camera(map).longitude, 1e-9);
		assertEquals(shown.getString(R.string.setup_location), ((TextView) shown.findViewById(R.id.toolbar_title)).getText().toString());
	}

	/** A picker opened with no place waits for the phone's position; one the geocoder can't name must not close the app. */
	@Test
	public void aPositionWithNoAddressLeavesThePickerWorking() throws Exception {
		UserCreateEventActivity event = createEvent();
		click(event, R.id.location_btn);
		MapEditActivity picker = show(MapEditActivity.class, nextScreen(event, MapEditActivity.class));
		android.location.LocationManager phone = (android.location.LocationManager) picker.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(phone).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
		android.location.Location here = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
		here.setLatitude(31.2397);
		here.setLongitude(121.4998);
		here.setTime(System.currentTimeMillis());
		here.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		shadowOf(phone).simulateLocation(here); // the phone's geocoder finds no address here
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!picker.isFinishing());
		assertEquals(0, ((ListView) picker.findViewById(R.id.list)).getAdapter().getCount());
	}

	/** What the Google map stand-in keeps: a field of the map of the screen's map fragment. */
	static Object keptByGoogle(android.support.v4.app.FragmentActivity screen, String field) throws Exception {
		Field f = GoogleMap.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap());
	}

	/** The Google build (APK_TYPE 1, set here alone): the same pick and view on the Google map screens. */
	@Test
	public void googleMapsPickAPlaceForAnEventThenViewIt() throws Exception {
		MyApplication.APK_TYPE = 1;
		try {
			UserCreateEventActivity event = createEvent();
			click(event, R.id.location_btn);
			GoogleMapEditActivity picker = show(GoogleMapEditActivity.class, nextScreen(event, GoogleMapEditActivity.class));
			((EditText) picker.findViewById(R.id.typeAddress)).setText("tower shanghai");
			click(picker, R.id.search);
			ListView places = (ListView) picker.findViewById(R.id.list);
			waitUntil("places found", () -> places.getAdapter().getCount() > 0);
			places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
			assertEquals(31.2397, ((com.google.android.gms.maps.model.LatLng) keptByGoogle(picker, "target")).latitude, 1e-9);
			assertEquals(31.2397, ((List<Marker>) keptByGoogle(picker, "markers")).get(0).getPosition().latitude, 1e-9);
			picker.findViewById(R.id.done_btn).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(picker.isFinishing());
			assertEquals("Oriental Pearl Tower, 1 Century Avenue, Lujiazui, Pudong, Shanghai, China",
					((TextView) event.findViewById(R.id.add_location)).getText().toString());

			Intent view = new Intent(event, GoogleMapViewActivity.class);
			view.putExtra("latitude", 22.2936);
			view.putExtra("longitude", 114.1688);
			GoogleMapViewActivity shown = show(GoogleMapViewActivity.class, view);
			List<Marker> markers = (List<Marker>) keptByGoogle(shown, "markers");
			assertEquals(1, markers.size());
			assertEquals(114.1688, markers.get(0).getPosition().longitude, 1e-9);
			assertEquals(22.2936, ((com.google.android.gms.maps.model.LatLng) keptByGoogle(shown, "target")).latitude, 1e-9);
		} finally {
			MyApplication.APK_TYPE = 0;
		}
	}
}
