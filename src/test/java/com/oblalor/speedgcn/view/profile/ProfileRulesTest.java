/*
 * Robolectric tests of rules on the profile screens. They cover what the edit screen sends back
 * when only some fields change and how it treats a blank name. They check how the two privacy rows
 * change what another user sees, and that the rows are read back from the server at log-in. They
 * also check that blank feedback is refused. Each test registers a new user, drives the real
 * screens through AppDriver and ProfileDriver, and checks the outcome by querying the server, as
 * the owner for stored values or as a second user for what others see.
 */
package com.oblalor.speedgcn.view.profile;

import static com.oblalor.speedgcn.AppDriver.click;
import static com.oblalor.speedgcn.AppDriver.nextScreen;
import static com.oblalor.speedgcn.AppDriver.post;
import static com.oblalor.speedgcn.AppDriver.show;
import static com.oblalor.speedgcn.AppDriver.waitUntil;
import static com.oblalor.speedgcn.view.profile.ProfileTest.text;
import static com.oblalor.speedgcn.view.profile.ProfileTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.view.LandingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {

	/** Lets ButterKnife's click debounce re-arm (a posted task) before the next test's clicks. */
	@After
	public void idle() {
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	/**
	 * viewProfile for userId as seen by viewerId; passing the same id twice gives the owner's own
	 * view.
	 */
	static JsonObject profile(String viewerId, String userId) throws Exception {
		return ProfileDriver.asUser(viewerId, "viewProfile.json", "userID", userId).getAsJsonObject("result");
	}

	/**
	 * getChildAt counts only rows laid out in the list and returns null past them, so row must be
	 * one of the visible children.
	 */
	static boolean ticked(PrivacySettingActivity privacy, int row) {
		return ((RadioButton) ((ListView) privacy.findViewById(R.id.listview)).getChildAt(row).findViewById(R.id.radio_btn)).isChecked();
	}

	static void tap(PrivacySettingActivity privacy, int row, boolean ticks) {
		((ListView) privacy.findViewById(R.id.listview)).getChildAt(row).performClick();
		// The tap's effect is awaited rather than assumed: the wait polls until the radio matches
		// ticks, and its message names the row that failed.
		waitUntil("row " + row + " to follow", () -> ticked(privacy, row) == ticks);
	}

	@Test
	public void editingKeepsUntouchedDetailsAndABlankNameIsRefused() throws Exception {
		LandingActivity landing = ProfileDriver.logIn(ProfileDriver.newUser(), ProfileDriver.PASSWORD).get();
		String userId = ProfileDriver.userId();
		// The details are set on the server directly, so the edit screen opens with them already
		// filled in.
		ProfileDriver.asUser(userId, "editProfile.json", "realName", "Ada", "companyName", "Analytical Engines",
				"position", "Programmer");
		ProfileFragment tab = ProfileDriver.profileTab(landing);
		tab.introLayout.performClick();
		ProfileSelfInfoActivity card = show(ProfileSelfInfoActivity.class, nextScreen(landing, ProfileSelfInfoActivity.class));
		// The edit button is tapped only once the card shows the stored name, that is, after the
		// profile has loaded.
		waitUntil("the card", () -> text(card, R.id.name).equals("Ada"));
		click(card, R.id.exchange_btn);
		EditProfileActivity edit = show(EditProfileActivity.class, nextScreen(card, EditProfileActivity.class));
		assertEquals("Analytical Engines", text(edit, R.id.company));

		// A blank name: the server refuses, the screen says it could not save and stays.
		type(edit, R.id.realName, "   ");
		click(edit, R.id.doneBtn);
		// The refusal shows up only as an AlertDialog, so the wait keys on the dialog's type
		// before its message is read.
		waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals(edit.getString(R.string.unable_to_connect),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertFalse(edit.isFinishing());
		// The server still holds the old name, so the blank one was not stored.
		assertEquals("Ada", profile(userId, userId).getAsJsonObject("user").get("displayName").getAsString());

		// Only the name changed: the details shown on opening are sent back as they were.
		type(edit, R.id.realName, "Grace");
		click(edit, R.id.doneBtn);
		waitUntil("the edit to be saved", edit::isFinishing);
		JsonObject saved = profile(userId, userId);
		assertEquals("Grace", saved.getAsJsonObject("user").get("displayName").getAsString());
		// Company and position were never typed on this screen, yet both come back unchanged from
		// the server.
		assertEquals("Analytical Engines", saved.get("companyName").getAsString());
		assertEquals("Programmer", saved.get("position").getAsString());

		// Saved again untouched, with no field focused: the screen still closes.
		click(card, R.id.exchange_btn);
		EditProfileActivity again = show(EditProfileActivity.class, nextScreen(card, EditProfileActivity.class));
		// Saving is tried only once the fields show the stored name, so the save sends loaded
		// values.
		waitUntil("the profile", () -> text(again, R.id.realName).equals("Grace"));
		click(again, R.id.doneBtn);
		waitUntil("the untouched edit to be saved", again::isFinishing);
	}

	@Test
	public void privacyDecidesWhatOthersSeeAndComesBackAtLogIn() throws Exception {
		// The second user logs in over HTTP only, to get an id from which to view the first user's
		// profile.
		String otherId = SettingsTest.login(ProfileDriver.newUser(), ProfileDriver.PASSWORD)
				.getAsJsonObject("result").get("userID").getAsString();
		String phone = ProfileDriver.newUser();
		ProfileSettingActivity settings = SettingsTest.settings(ProfileDriver.logIn(phone, ProfileDriver.PASSWORD).get());
		String userId = ProfileDriver.userId();
		click(settings, R.id.privacyLayout);
		PrivacySettingActivity privacy = show(PrivacySettingActivity.class, nextScreen(settings, PrivacySettingActivity.class));
		// The phone starts hidden: the other user sees an empty loginID.
		assertEquals("", profile(otherId, userId).getAsJsonObject("user").getAsJsonArray("loginIDs")
				.get(0).getAsJsonObject().get("loginID").getAsString());

		// The email row reaches the email setting only; the phone row turns on, then off again.
		tap(privacy, 1, true);
		tap(privacy, 0, true);
		// With the phone shown, the other user sees it with the +86 prefix that logIn's area code
		// gives.
		assertEquals("+86" + phone, profile(otherId, userId).getAsJsonObject("user").getAsJsonArray("loginIDs")
				.get(0).getAsJsonObject().get("loginID").getAsString());
		tap(privacy, 0, false);
		JsonObject seen = profile(otherId, userId).getAsJsonObject("user");
		assertEquals("", seen.getAsJsonArray("loginIDs").get(0).getAsJsonObject().get("loginID").getAsString());
		// Turning the phone off leaves the email on; each row drives its own flag.
		assertFalse(seen.get("showPhoneNumber").getAsBoolean());
		assertTrue(seen.get("showEmail").getAsBoolean());

		// Changed elsewhere (another of the user's phones), then signing out and in here: the
		// screen shows the server's values, not the ones this phone saved.
		ProfileDriver.asUser(userId, "updatePhoneNumberPrivacy.json", "show", "true");
		ProfileDriver.asUser(userId, "updateEmailPrivacy.json", "show", "false");
		click(settings, R.id.logoutLayout);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		nextScreen(settings, com.oblalor.speedgcn.view.IntroActivity.class);
		ProfileSettingActivity again = SettingsTest.settings(ProfileDriver.logIn(phone, ProfileDriver.PASSWORD).get());
		click(again, R.id.privacyLayout);
		PrivacySettingActivity reopened = show(PrivacySettingActivity.class, nextScreen(again, PrivacySettingActivity.class));
		// The reopened screen ticks the phone row and not the email row, matching the server
		// rather than this phone.
		assertTrue(ticked(reopened, 0));
		assertFalse(ticked(reopened, 1));
	}

	@Test
	public void emptyFeedbackIsRefused() throws Exception {
		ProfileSettingActivity settings = SettingsTest.settings(ProfileDriver.logIn(ProfileDriver.newUser(), ProfileDriver.PASSWORD).get());
		click(settings, R.id.suggestBackLayout);
		SuggestionFeedbackActivity feedback = show(SuggestionFeedbackActivity.class, nextScreen(settings, SuggestionFeedbackActivity.class));
		// Two spaces count as blank: the refusal is the Save Failed toast, and the user's feedback
		// list on the server stays empty.
		type(feedback, R.id.feedBackContent, "  ");
		click(feedback, R.id.feedBackBtn);
		waitUntil("the refusal", () -> "Save Failed".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, post("standin/feedback.json", "userID", ProfileDriver.userId()).getAsJsonArray("feedback").size());
	}
}
