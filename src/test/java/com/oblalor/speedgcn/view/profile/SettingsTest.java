/*
 * Robolectric tests of the settings screen opened from the main screen's menu. They cover changing
 * the password with a texted code, the privacy, about and feedback screens, the language switch,
 * and the invite panel. The shared helpers settings and login either reach the screen through the
 * menu or log in over HTTP with the +86 prefix; ProfileRulesTest uses them too. Server state is
 * checked with AppDriver.post and ProfileDriver queries. The language test keeps the main screen's
 * controller so it can pause and resume it and see it rebuilt.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.view.AutoLoginActivity;
import com.oblalor.speedgcn.view.LandingActivity;
import com.oblalor.speedgcn.view.PhoneVerifyActivity;
import com.oblalor.speedgcn.view.VerifySuccessActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Lets ButterKnife's click debounce re-arm (a posted task) before the next test's clicks. */
	@After
	public void idle() {
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}


	/** The settings screen, opened from the main screen's menu. */
	static ProfileSettingActivity settings(LandingActivity landing) {
		// clickMenuItem reports whether the item with id 2 was handled; the assert fails if the
		// main screen's menu does not handle it.
		assertTrue(shadowOf(landing).clickMenuItem(2));
		return show(ProfileSettingActivity.class, nextScreen(landing, ProfileSettingActivity.class));
	}

	static JsonObject login(String phone, String password) throws Exception {
		// Logs in over HTTP without the app, with the same +86 prefix the screens use; callers
		// read the reply's code, and result.userID on success.
		return post("auth/login.json", "loginID", "+86" + phone, "password", password, "loginType", "ACCOUNT");
	}

	@Test
	public void changePasswordNeedsTheTextedCodeThenTheNewOneLogsIn() throws Exception {
		String phone = ProfileDriver.newUser();
		ProfileSettingActivity settings = settings(ProfileDriver.logIn(phone, ProfileDriver.PASSWORD).get());
		click(settings, R.id.changePasswordLayout);
		ChangePasswordAcitivy change = show(ChangePasswordAcitivy.class, nextScreen(settings, ChangePasswordAcitivy.class));
		((Spinner) change.findViewById(R.id.sp_area_code)).setSelection(1);
		type(change, R.id.actext_phonenumber, phone);
		type(change, R.id.actext_password, "newpass34");
		click(change, R.id.text_next_button);
		PhoneVerifyActivity verify = show(PhoneVerifyActivity.class, nextScreen(change, PhoneVerifyActivity.class));
		assertEquals("+86" + phone, text(verify, R.id.verify_phonenumber));

		// A wrong code is refused: the screen says so and the old password still holds.
		String code = post("standin/approveCode.json", "phoneNumber", "+86" + phone).get("approveCode").getAsString();
		type(verify, R.id.verify_number, code.equals("000000") ? "111111" : "000000");
		click(verify, R.id.text_commit_button);
		// The refusal is a toast with exactly this text, compared as it stands.
		waitUntil("the wrong code to be refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal, the old password still logs in with code 0.
		assertEquals(0, login(phone, ProfileDriver.PASSWORD).get("code").getAsInt());

		type(verify, R.id.verify_number, code);
		click(verify, R.id.text_commit_button);
		VerifySuccessActivity success = show(VerifySuccessActivity.class, nextScreen(verify, VerifySuccessActivity.class));
		click(success, R.id.text_enter_button);
		AutoLoginActivity auto = show(AutoLoginActivity.class, nextScreen(success, AutoLoginActivity.class));
		nextScreen(auto, LandingActivity.class);
		// The change screen has finished by the time the app reaches the main screen.
		assertTrue(change.isFinishing());
		// The old password now gets code 1007 instead of 0.
		assertEquals(1007, login(phone, ProfileDriver.PASSWORD).get("code").getAsInt());
		assertEquals(0, login(phone, "newpass34").get("code").getAsInt());
	}

	@Test
	public void privacyAboutAndFeedbackFromSettings() throws Exception {
		ProfileSettingActivity settings = settings(ProfileDriver.logIn(ProfileDriver.newUser(), ProfileDriver.PASSWORD).get());
		String userId = ProfileDriver.userId();

		click(settings, R.id.privacyLayout);
		PrivacySettingActivity privacy = show(PrivacySettingActivity.class, nextScreen(settings, PrivacySettingActivity.class));
		ListView rows = (ListView) privacy.findViewById(R.id.listview);
		// The radio is read from the screen's row view, so this checks what the screen shows
		// rather than the server.
		RadioButton showPhone = (RadioButton) rows.getChildAt(0).findViewById(R.id.radio_btn);
		assertEquals("Show my phone number", text(privacy, R.id.set_privacy));
		assertEquals(false, showPhone.isChecked());
		rows.getChildAt(0).performClick();
		waitUntil("the phone number to be shown", () -> ((RadioButton) rows.getChildAt(0).findViewById(R.id.radio_btn)).isChecked());
		// The tick must also reach the server's showPhoneNumber flag.
		assertTrue(ProfileDriver.asUser(userId, "viewProfile.json").getAsJsonObject("result").getAsJsonObject("user")
				.get("showPhoneNumber").getAsBoolean());

		// The privacy screen stays open; the settings screen is still driven directly for the next
		// click.
		click(settings, R.id.aboutLayout);
		AboutActivity about = show(AboutActivity.class, nextScreen(settings, AboutActivity.class));
		assertEquals("1.0", text(about, R.id.current_version));

		click(settings, R.id.suggestBackLayout);
		SuggestionFeedbackActivity feedback = show(SuggestionFeedbackActivity.class, nextScreen(settings, SuggestionFeedbackActivity.class));
		type(feedback, R.id.feedBackContent, "Please add a dark theme");
		click(feedback, R.id.feedBackBtn);
		waitUntil("the feedback to be sent", () -> "Save Success".equals(ShadowToast.getTextOfLatestToast()));
		// The server keeps a user's feedback as a JSON array of strings; one send gives a
		// one-element array.
		assertEquals("[\"Please add a dark theme\"]",
				post("standin/feedback.json", "userID", userId).get("feedback").toString());
	}

	@Test
	public void languageSwitchRestartsTheMainScreenInChinese() throws Exception {
		// The controller, not only the activity, is kept so the main screen can be paused and
		// resumed below.
		ActivityController<LandingActivity> main = ProfileDriver.logIn(ProfileDriver.newUser(), ProfileDriver.PASSWORD);
		TabLayout tabs = (TabLayout) main.get().findViewById(R.id.landing_tabs);
		assertEquals("Profile", tabs.getTabAt(LandingActivity.TAB_PROFILE).getText().toString());
		ProfileSettingActivity settings = settings(main.get());
		click(settings, R.id.languageLayout);
		LanguageActivity language = show(LanguageActivity.class, nextScreen(settings, LanguageActivity.class));
		((ListView) language.findViewById(R.id.listview)).getChildAt(1).performClick();
		// Picking a language finishes the screen and starts it again, and the restarted one ticks
		// the chosen row.
		assertTrue(language.isFinishing());
		LanguageActivity restarted = show(LanguageActivity.class, nextScreen(language, LanguageActivity.class));
		assertTrue(((RadioButton) ((ListView) restarted.findViewById(R.id.listview)).getChildAt(1).findViewById(R.id.radio_btn)).isChecked());

		// Back on the main screen: it rebuilds itself, every text read again in the new language.
		LandingActivity before = main.get();
		// After the pause and resume, main.get() must return a new instance; the wait polls for
		// that rather than checking at once.
		main.pause().resume();
		waitUntil("the main screen to be rebuilt", () -> main.get() != before);
		TabLayout rebuilt = (TabLayout) main.get().findViewById(R.id.landing_tabs);
		// The tab and toolbar titles are compared with the exact strings the new language gives.
		assertEquals("我的", rebuilt.getTabAt(LandingActivity.TAB_PROFILE).getText().toString());
		assertEquals("动态", text(main.get(), R.id.toolbar_title));
	}

	@Test
	public void inviteFriendsOpensTheSharePanelWhichCannotShare() throws Exception {
		ProfileSettingActivity settings = settings(ProfileDriver.logIn(ProfileDriver.newUser(), ProfileDriver.PASSWORD).get());
		click(settings, R.id.friendInviteLayout);
		// The panel is the latest AlertDialog; its list holds seven entries, the first checked by
		// name.
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("WEIXIN", panel.getListView().getAdapter().getItem(0));
		assertEquals(7, panel.getListView().getAdapter().getCount());
		// Picking the first entry shows a toast containing not available instead of sharing.
		shadowOf(panel).clickOnItem(0);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("not available"));
	}
}
