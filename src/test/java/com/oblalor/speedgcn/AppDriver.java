package com.oblalor.speedgcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oblalor.speedgcn.model.socket.SocketService;
import com.oblalor.speedgcn.view.AutoLoginActivity;
import com.oblalor.speedgcn.view.IntroActivity;
import com.oblalor.speedgcn.view.LandingActivity;
import com.oblalor.speedgcn.view.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Drives the app in tests the way a user does: screens are started from the Intents the app
 * sends, and the main looper is idled while the app's real background work (Volley, AsyncTask)
 * reaches the stand-in server and posts its results back.
 */
public final class AppDriver {

	public static final String SERVER = "http://www.service.example/";
	private static final Random RANDOM = new Random();

	private AppDriver() {
	}

	/** Idles the main looper until the condition holds, failing after ten seconds. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		freshBackground();
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Whether the app's chat socket is connected (read once: a reconnect sets it anew, null first). */
	public static boolean chatConnected() {
		com.oblalor.speedgcn.model.socket.SocketIO socket = SocketService.socket;
		return socket != null && socket.isConnected();
	}

	/** The next screen the activity starts, waiting for it, checked against the expected class. */
	public static Intent nextScreen(Activity from, Class<? extends Activity> expected) {
		final Intent[] next = new Intent[1];
		waitUntil(expected.getSimpleName() + " to start", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Starts (creates, resumes and shows) the screen an Intent names. */
	public static <T extends Activity> T show(Class<T> screen, Intent intent) {
		freshBackground();
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Application testApplication;

	/**
	 * Gives each test its own serial executor for the app's AsyncTasks. A task that a finished test
	 * left waiting for the main looper (the intro's image loads wait so) would otherwise hold up
	 * every AsyncTask of the tests after it.
	 */
	private static void freshBackground() {
		if (testApplication != RuntimeEnvironment.getApplication()) {
			testApplication = RuntimeEnvironment.getApplication();
			ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
		}
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
		view.performClick();
		// ButterKnife's click debounce is re-enabled by a task posted to the main looper: run it, so
		// that no later click (in this test or the next) is swallowed.
		ShadowLooper.idleMainLooper();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** A phone number no other test has used: China's format, 11 digits starting 13. */
	public static String newPhone() {
		return "13" + String.format("%09d", RANDOM.nextInt(1000000000));
	}

	/** Posts a form to the stand-in server and returns its JSON reply. */
	public static JsonObject post(String path, String... nameValues) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < nameValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		return JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
	}

	/** Registers a user on the stand-in server the way the sign-up screens do; returns the login id. */
	public static String registerUser(String phone, String password) throws Exception {
		String loginId = "+86" + phone;
		post("auth/getCode.json", "phoneNumber", loginId);
		String code = post("standin/approveCode.json", "phoneNumber", loginId).get("approveCode").getAsString();
		JsonObject registered = post("auth/matchCode.json", "phoneNumber", loginId, "approveCode", code, "password", password);
		assertEquals(0, registered.get("code").getAsInt());
		return loginId;
	}

	/**
	 * Logs a new user in from the app's start: the intro's log-in button, the log-in form with the
	 * China area code, then auto-login, which opens the main screen.
	 */
	public static LandingActivity logInNewUser() throws Exception {
		// the app starts with no chat socket: one an earlier test left open is let go unheard
		SocketService.listener = null;
		SocketService.flag = 0;
		SocketService.disconnect();
		String phone = newPhone();
		registerUser(phone, "secret12");
		return logInByPhone(phone);
	}

	/** Logs the user with that phone number in from the intro screen, through auto-login; returns the main screen. */
	public static LandingActivity logInByPhone(String phone) {
		IntroActivity intro = show(IntroActivity.class, new Intent());
		click(intro, R.id.login_button);
		LoginActivity login = show(LoginActivity.class, nextScreen(intro, LoginActivity.class));
		((Spinner) login.findViewById(R.id.sp_area_code)).setSelection(1);
		type(login, R.id.actext_phonenumber, phone);
		type(login, R.id.actext_password, "secret12");
		click(login, R.id.text_login_button);
		AutoLoginActivity auto = show(AutoLoginActivity.class, nextScreen(login, AutoLoginActivity.class));
		return show(LandingActivity.class, nextScreen(auto, LandingActivity.class));
	}
}
