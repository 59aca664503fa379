package com.oblalor.speedgcn.view.profile;

import static com.oblalor.speedgcn.AppDriver.click;
import static com.oblalor.speedgcn.AppDriver.nextScreen;
import static com.oblalor.speedgcn.AppDriver.show;
import static com.oblalor.speedgcn.AppDriver.type;
import static com.oblalor.speedgcn.AppDriver.waitUntil;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oblalor.speedgcn.AppDriver;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.view.AutoLoginActivity;
import com.oblalor.speedgcn.view.IntroActivity;
import com.oblalor.speedgcn.view.LandingActivity;
import com.oblalor.speedgcn.view.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Log-in that keeps the main screen's controller (to pause, resume and follow its rebuilds), and server queries as a user. */
final class ProfileDriver {

	static final String PASSWORD = "secret12";

	private ProfileDriver() {
	}

	/** Registers a new phone number with PASSWORD; returns the phone (without area code). */
	static String newUser() throws Exception {
		String phone = AppDriver.newPhone();
		AppDriver.registerUser(phone, PASSWORD);
		return phone;
	}

	/** Logs in from the intro screen with the China area code, as AppDriver.logInNewUser does. */
	static ActivityController<LandingActivity> logIn(String phone, String password) {
		IntroActivity intro = show(IntroActivity.class, new Intent());
		click(intro, R.id.login_button);
		LoginActivity login = show(LoginActivity.class, nextScreen(intro, LoginActivity.class));
		((Spinner) login.findViewById(R.id.sp_area_code)).setSelection(1);
		type(login, R.id.actext_phonenumber, phone);
		type(login, R.id.actext_password, password);
		click(login, R.id.text_login_button);
		AutoLoginActivity auto = show(AutoLoginActivity.class, nextScreen(login, AutoLoginActivity.class));
		return Robolectric.buildActivity(LandingActivity.class, nextScreen(auto, LandingActivity.class)).setup();
	}

	/** Taps the profile tab; returns its fragment once the profile has loaded. */
	static ProfileFragment profileTab(LandingActivity landing) {
		((TabLayout) landing.findViewById(R.id.landing_tabs)).getTabAt(LandingActivity.TAB_PROFILE).select();
		ProfileFragment fragment = (ProfileFragment) landing.getSupportFragmentManager().findFragmentByTag(ProfileFragment.FRAGMENT_TAG);
		waitUntil("the profile to load", () -> fragment.mSpeedGId.getText().toString().matches(".*[1-9].*"));
		return fragment;
	}

	static String userId() {
		return SaveData.getStringData("PREF_USER_ID");
	}

	/** Posts a form to the stand-in server signed in as the user with that id; returns its JSON reply. */
	static JsonObject asUser(String userId, String path, String... nameValues) throws Exception {
		HttpURLConnection connection = open(userId, path, nameValues);
		return JsonParser.parseString(new String(body(connection), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** The bytes the server serves at path (status 200), or null. */
	static byte[] bytes(String path) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.SERVER + path).openConnection();
		return connection.getResponseCode() == 200 ? body(connection) : null;
	}

	private static HttpURLConnection open(String userId, String path, String... nameValues) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < nameValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.SERVER + path).openConnection();
		connection.setRequestProperty("Authorization", "Basic "
				+ Base64.getEncoder().encodeToString((MyApplication.md5(userId) + ":").getBytes(StandardCharsets.UTF_8)));
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		return connection;
	}

	private static byte[] body(HttpURLConnection connection) throws Exception {
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		return body.toByteArray();
	}
}
