/*
 * Robolectric tests that the profile tab shows the logged-in user and that edits and a
 * verification photo reach the server. Three helpers are reused by the sibling tests. text reads a
 * view's text, type focuses a field before typing, and pickAndCrop plays the gallery and crop
 * steps for a screen that asked for a picture. Each test compares what the screens show with
 * viewProfile replies fetched over HTTP as the user, and compares the uploaded bytes with what the
 * server serves back.
 */
package com.oblalor.speedgcn.view.profile;

import static com.oblalor.speedgcn.AppDriver.click;
import static com.oblalor.speedgcn.AppDriver.nextScreen;
import static com.oblalor.speedgcn.AppDriver.show;
import static com.oblalor.speedgcn.AppDriver.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.oblalor.speedgcn.AppDriver;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.gallery.CustomGalleryActivity;
import com.oblalor.speedgcn.model.SDService;
import com.oblalor.speedgcn.view.LandingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/** Lets ButterKnife's click debounce re-arm (a posted task) before the next test's clicks. */
	@After
	public void idle() {
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}


	static String text(Activity activity, int id) {
		// The cast throws if id is not a TextView, and a missing view gives a
		// NullPointerException; either fails the test.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps a field (it takes the focus, as the screens expect when they hide the keyboard) and types. */
	static void type(Activity activity, int id, String text) {
		// Both steps are needed: the view takes focus, and the shadow activity reports that view
		// as its current focus, so getCurrentFocus returns it.
		activity.findViewById(id).requestFocus();
		shadowOf(activity).setCurrentFocus(activity.findViewById(id));
		AppDriver.type(activity, id, text);
	}

	@Test
	public void profileTabShowsTheUserAndEditsAreSavedOnTheServer() throws Exception {
		LandingActivity landing = ProfileDriver.logIn(ProfileDriver.newUser(), ProfileDriver.PASSWORD).get();
		ProfileFragment tab = ProfileDriver.profileTab(landing);
		String userId = ProfileDriver.userId();
		// The server's copy is read before any edit, as the baseline the tab must show.
		JsonObject before = ProfileDriver.asUser(userId, "viewProfile.json").getAsJsonObject("result").getAsJsonObject("user");
		assertEquals(before.get("displayName").getAsString(), tab.mUserName.getText().toString());
		// The id line is the speedg_id format string filled with the integer speedGNumber.
		assertEquals(landing.getString(R.string.speedg_id, before.get("speedGNumber").getAsInt()), tab.mSpeedGId.getText().toString());
		// no company or position yet: the line under the name stays blank
		assertEquals("", tab.mPosition.getText().toString().trim());

		tab.introLayout.performClick();
		ProfileSelfInfoActivity card = show(ProfileSelfInfoActivity.class, nextScreen(landing, ProfileSelfInfoActivity.class));
		waitUntil("the name card", () -> text(card, R.id.name).equals(before.get("displayName").getAsString()));
		click(card, R.id.exchange_btn);
		EditProfileActivity edit = show(EditProfileActivity.class, nextScreen(card, EditProfileActivity.class));
		type(edit, R.id.realName, "Ada Lovelace");
		type(edit, R.id.company, "Analytical Engines");
		type(edit, R.id.position, "Programmer");
		type(edit, R.id.address, "12 St James's Square");

		// A new avatar: picked in the gallery, fitted, then cropped.
		click(edit, R.id.avatar);
		pickAndCrop(edit);
		// The cropped file at avatarUri is read before saving, to compare byte for byte with what
		// the server later serves.
		byte[] avatar = Files.readAllBytes(new File(edit.avatarUri.getPath()).toPath());

		click(edit, R.id.doneBtn);
		waitUntil("the edit to be saved", edit::isFinishing);
		// The tab and the card beneath the edit screen each refresh after the save and are awaited
		// separately.
		waitUntil("the tab to show the new name", () -> tab.mUserName.getText().toString().equals("Ada Lovelace"));
		waitUntil("the card to show the new company", () -> text(card, R.id.myCompany).equals("Analytical Engines"));

		JsonObject saved = ProfileDriver.asUser(userId, "viewProfile.json").getAsJsonObject("result");
		assertEquals("Ada Lovelace", saved.getAsJsonObject("user").get("displayName").getAsString());
		assertEquals("Programmer", saved.get("position").getAsString());
		assertEquals("12 St James's Square", saved.get("address").getAsString());
		// viewAvatar/ followed by the user id must serve exactly the cropped bytes.
		assertArrayEquals(avatar, ProfileDriver.bytes("viewAvatar/" + userId));
	}

	/** After a tap that opens the gallery: a picture picked there, fitted, then cropped, back on screen. */
	static void pickAndCrop(Activity screen) throws Exception {
		// Takes the gallery intent the tap started before the picture is handed over.
		nextScreen(screen, CustomGalleryActivity.class);
		File picked = new File(SDService.downloadPath("picked.png"));
		// A 40 by 40 bitmap filled with one colour is written as a PNG at the path a gallery pick
		// would give.
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
			bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		ArrayList<String> paths = new ArrayList<>();
		paths.add(picked.getPath());
		// className is the receiving screen's simple class name, so the same helper serves both
		// EditProfileActivity and ConfirmActivity.
		screen.sendBroadcast(new Intent("ACTION_CUSTOM_GALLERY_SELECTED").putExtra("className", screen.getClass().getSimpleName())
				.putStringArrayListExtra("imagePathList", paths));
		// A one-element array lets the lambda keep the intent it found, since a lambda may capture
		// only effectively final locals.
		org.robolectric.shadows.ShadowActivity.IntentForResult[] crop = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
		// Each poll takes the next intent started for a result; the wait ends on the first one
		// with request code 1004.
		waitUntil("the crop screen", () -> (crop[0] = shadowOf(screen).getNextStartedActivityForResult()) != null
				&& crop[0].requestCode == 1004);
		assertEquals("com.android.camera.action.CROP", crop[0].intent.getAction());
		// receiveResult delivers RESULT_OK with an empty Intent to the screen for that crop
		// request.
		shadowOf(screen).receiveResult(crop[0].intent, Activity.RESULT_OK, new Intent());
	}

	/** The profile's verification row, a photo sent for the check; the server holds it, pending, and the screen shows so again. */
	@Test
	public void verificationPhotoIsSentAndPendsOnTheServer() throws Exception {
		LandingActivity landing = ProfileDriver.logIn(ProfileDriver.newUser(), ProfileDriver.PASSWORD).get();
		ProfileFragment tab = ProfileDriver.profileTab(landing);
		// Its view made again (taken off the screen and put back): still the header and five rows.
		landing.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
		landing.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
		assertEquals(6, tab.mListView.getCount());
		// Position 5, the last of the six entries, is the verification row.
		tab.mListView.performItemClick(null, 5, 0);
		ConfirmActivity confirm = show(ConfirmActivity.class, nextScreen(landing, ConfirmActivity.class));
		// The check screen is ready when loading is hidden and an upload button exists; the later
		// waits treat a missing upload button as the sign of a pending check.
		waitUntil("the new check", () -> confirm.findViewById(R.id.loadingLayout).getVisibility() == android.view.View.GONE
				&& confirm.findViewById(R.id.upload_btn) != null);
		click(confirm, R.id.avatar);
		pickAndCrop(confirm);
		byte[] photo = Files.readAllBytes(new File(confirm.avatarUri.getPath()).toPath());
		click(confirm, R.id.upload_btn);
		waitUntil("the pending check", () -> confirm.findViewById(R.id.upload_btn) == null);

		// verifyStep sits at the top level of the viewProfile reply, beside result; its first step
		// holds the sent file's mediaUrl.
		JsonObject step = ProfileDriver.asUser(ProfileDriver.userId(), "viewProfile.json").getAsJsonArray("verifyStep").get(0).getAsJsonObject();
		assertEquals("PENDING", step.get("status").getAsString());
		assertArrayEquals(photo, ProfileDriver.bytes(step.getAsJsonObject("file").get("mediaUrl").getAsString()));
		// A second tap opens a fresh check screen, which must show the photo with no upload button
		// from the server's state alone.
		tab.mListView.performItemClick(null, 5, 0);
		ConfirmActivity again = show(ConfirmActivity.class, nextScreen(landing, ConfirmActivity.class));
		waitUntil("the check shown pending", () -> again.findViewById(R.id.avatar) != null && again.findViewById(R.id.upload_btn) == null);
	}
}
