/*
 * Tests the log-in screen from the intro: refusals for an empty form and a wrong password, then a
 * good log-in through auto-login to the main screen. It checks the saved preferences and the
 * server's own record of the user, read by authPost. It also tests Back on the log-in screen and
 * the main screen's four tabs. tap idles the main looper after a click so the same button can be
 * pressed again.
 */
package com.oblalor.speedgcn.view;

import static com.oblalor.speedgcn.AppDriver.click;
import static com.oblalor.speedgcn.AppDriver.nextScreen;
import static com.oblalor.speedgcn.AppDriver.show;
import static com.oblalor.speedgcn.AppDriver.type;
import static com.oblalor.speedgcn.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oblalor.speedgcn.AppDriver;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.view.chat.ChatHistoryFragment;
import com.oblalor.speedgcn.view.discovery.DiscoveryFragment;
import com.oblalor.speedgcn.view.profile.ProfileFragment;
import com.oblalor.speedgcn.view.socialfeed.SocialFeedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Job 2: the log-in form refuses empty fields and a wrong password with the code's messages,
	 * then the right password goes through auto-login to the main screen.
	 */
	@Test
	public void logInThenAutoLoginOpensMainScreen() throws Exception {
		String phone = AppDriver.newPhone();
		String loginId = AppDriver.registerUser(phone, "secret12");
		IntroActivity intro = show(IntroActivity.class, new Intent());
		click(intro, R.id.login_button);
		LoginActivity login = show(LoginActivity.class, nextScreen(intro, LoginActivity.class));
		((Spinner) login.findViewById(R.id.sp_area_code)).setSelection(1);

		// With both fields empty, the first refusal asks for the user name.
		tap(login, R.id.text_login_button);
		assertEquals(login.getString(R.string.pls_keyin_user_name), ShadowToast.getTextOfLatestToast());

		type(login, R.id.actext_phonenumber, phone);
		type(login, R.id.actext_password, "wrong123");
		tap(login, R.id.text_login_button);
		// The refusal comes from the server's reply, so the test polls for the toast instead of
		// asserting it at once.
		waitUntil("the refusal", () -> "username or password error".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		// The phone field keeps its value, so only the password is retyped.
		type(login, R.id.actext_password, "secret12");
		click(login, R.id.text_login_button);
		AutoLoginActivity auto = show(AutoLoginActivity.class, nextScreen(login, AutoLoginActivity.class));
		LandingActivity landing = show(LandingActivity.class, nextScreen(auto, LandingActivity.class));

		assertTrue(SaveData.getBooleanData("PREF_ISLOGIN"));
		assertEquals(loginId, SaveData.getStringData("PREF_LOGIN_ID"));
		// viewProfile is asked as this user, and a lastLoginDate shows the server recorded the
		// log-in.
		JsonObject me = authPost("viewProfile.json", SaveData.getStringData("PREF_USER_ID")).getAsJsonObject("result").getAsJsonObject("user");
		assertEquals(SaveData.getStringData("PREF_USER_ID"), me.get("userID").getAsString());
		assertNotNull(me.get("lastLoginDate"));
	}

	/** The log-in screen's back button closes it when no field has focus. */
	@Test
	public void backWithNoFocusClosesLogInScreen() throws Exception {
		IntroActivity intro = show(IntroActivity.class, new Intent());
		click(intro, R.id.login_button);
		LoginActivity login = show(LoginActivity.class, nextScreen(intro, LoginActivity.class));
		// Focus is cleared first because the test covers Back only when no field has focus.
		if (login.getCurrentFocus() != null) {
			login.getCurrentFocus().clearFocus();
		}
		click(login, R.id.btnBack);
		assertTrue(login.isFinishing());
	}

	/** The main screen: four tabs in FragmentFactory's order, a tap on a tab shows only its fragment. */
	@Test
	public void mainScreenTabsShowTheirFragments() throws Exception {
		LandingActivity landing = AppDriver.logInNewUser();
		TabLayout tabs = (TabLayout) landing.findViewById(R.id.landing_tabs);
		String[] titles = landing.getResources().getStringArray(R.array.landing_tabs_name_list);
		Class<?>[] fragments = {SocialFeedFragment.class, ChatHistoryFragment.class, DiscoveryFragment.class, ProfileFragment.class};
		assertEquals(4, tabs.getTabCount());
		// The walk ends on tab 0 again, so the first tab must come back after the others were
		// shown.
		for (int tab : new int[]{0, 1, 2, 3, 0}) {
			((ViewGroup) tabs.getChildAt(0)).getChildAt(tab).performClick();
			// Idling runs the posted fragment switch before visibility is read.
			ShadowLooper.idleMainLooper();
			assertEquals(titles[tab], tabs.getTabAt(tab).getText().toString());
			assertTrue(tabs.getTabAt(tab).isSelected());
			for (int i = 0; i < 4; i++) {
				// Each fragment is looked up by its class's simple name, and all four must exist
				// after every tap.
				Fragment fragment = landing.getSupportFragmentManager().findFragmentByTag(fragments[i].getSimpleName());
				assertTrue(fragments[i].isInstance(fragment));
				// Only the tapped tab's fragment may be visible; the message names the tab and
				// fragment that broke this.
				assertEquals("tab " + tab + " fragment " + i, i == tab, fragment.isVisible());
			}
		}
	}

	/** Clicks, then lets the main looper run what the click posted (ButterKnife re-enables clicks so). */
	static void tap(android.app.Activity activity, int id) {
		click(activity, id);
		ShadowLooper.idleMainLooper();
	}

	/** A form POST to the stand-in server as the signed-in user (Basic auth name: md5 of the user id). */
	static JsonObject authPost(String path, String userId) throws Exception {
		// The Basic credentials are the md5 of the user id with an empty password.
		HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.SERVER + path).openConnection();
		connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
				.encodeToString((MyApplication.md5(userId) + ":").getBytes(StandardCharsets.UTF_8)));
		// An empty body is written so the request goes out as a POST.
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(new byte[0]);
		}
		// Status 400 and above read the error stream, so a refusal's JSON is still parsed and
		// returned.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		return JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
	}
}
