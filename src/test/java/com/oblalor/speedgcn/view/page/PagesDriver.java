package com.oblalor.speedgcn.view.page;

import static com.oblalor.speedgcn.AppDriver.click;
import static com.oblalor.speedgcn.AppDriver.type;
import static com.oblalor.speedgcn.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.oblalor.speedgcn.AppDriver;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.StaticString;
import com.oblalor.speedgcn.view.AutoLoginActivity;
import com.oblalor.speedgcn.view.IntroActivity;
import com.oblalor.speedgcn.view.LandingActivity;
import com.oblalor.speedgcn.view.LoginActivity;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.google.gson.JsonParser;
import com.oblalor.speedgcn.model.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Steps the page tests share: the profile tab, dialogs, list rows, creating a page. */
final class PagesDriver {

	private PagesDriver() {
	}

	/**
	 * The next screen of that class that the app starts, waiting for it; screens started before
	 * it (the started-activity queue is the application's) are passed over.
	 */
	static Intent nextScreen(Activity from, Class<? extends Activity> expected) {
		final Intent[] next = new Intent[1];
		waitUntil(expected.getSimpleName() + " to start", () -> {
			Intent intent;
			while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(expected.getName())) {
					next[0] = intent;
					return true;
				}
			}
			return false;
		});
		return next[0];
	}

	/**
	 * Starts the screen an Intent names and lets a frame pass, so that its toolbar menu (which
	 * AppCompat builds on the next animation frame) exists before the replies to its requests.
	 */
	static <T extends Activity> T show(Class<T> screen, Intent intent) {
		T activity = AppDriver.show(screen, intent);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		return activity;
	}

	/** The user taps into a field: it takes the focus (which Robolectric's activity reports apart). */
	static void focus(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.requestFocus();
		shadowOf(activity).setCurrentFocus(view);
	}

	/** The main screen's profile tab (the last one). */
	static void openProfileTab(LandingActivity landing) {
		TabLayout tabs = (TabLayout) landing.findViewById(R.id.landing_tabs);
		tabs.getTabAt(tabs.getTabCount() - 1).select();
		waitUntil("the profile tab", () -> landing.findViewById(R.id.myPages) != null);
	}

	/** The latest dialog's message, waiting for one showing text. */
	static String dialogText(String containing) {
		final String[] text = new String[1];
		waitUntil("a dialog saying " + containing, () -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog == null || !dialog.isShowing()) {
				return false;
			}
			text[0] = String.valueOf(shadowOf(dialog).getMessage());
			return text[0].contains(containing);
		});
		return text[0];
	}

	/** Presses the latest dialog's button (BUTTON_POSITIVE etc.). */
	static void pressDialog(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", dialog);
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Waits for the list to show a row with a text containing text, and returns its position. */
	static int row(ListView list, String text) {
		final int[] at = {-1};
		waitUntil("a row saying " + text, () -> {
			if (list.getAdapter() == null) {
				return false;
			}
			list.measure(0, 0);
			list.layout(0, 0, 1080, 10000);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View view = list.getAdapter().getView(i, null, list);
				if (texts(view).stream().anyMatch(t -> t.contains(text))) {
					at[0] = i;
					return true;
				}
			}
			return false;
		});
		return at[0];
	}

	/** The row view at position of the list, as the adapter builds it. */
	static View rowView(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static void clickRow(ListView list, int position) {
		list.performItemClick(rowView(list, position), position, list.getAdapter().getItemId(position));
		ShadowLooper.idleMainLooper();
	}

	/** The texts of a view and its children. */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	/** A small 64x48 picture of one colour in the app's storage, as the gallery would offer it. */
	static File picture(String name, int color) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** The device's media store holding one picture: every row it is asked for has that file's path. */
	public static class MediaRow extends android.content.ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{android.provider.MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[]{path});
			return cursor;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return "image/jpeg";
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** What the app's gallery broadcasts when the user picks file for the screen. */
	static void pickInGallery(Activity screen, File file) {
		Intent picked = new Intent(StaticString.ACTION_CUSTOM_GALLERY_SELECTED);
		picked.putExtra("className", screen.getClass().getSimpleName());
		ArrayList<String> paths = new ArrayList<>();
		paths.add(file.getPath());
		picked.putStringArrayListExtra("imagePathList", paths);
		screen.sendBroadcast(picked);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The page's picture on the create or edit screen: tap it, pick the file in the app's gallery,
	 * let the crop screen (the system's) answer with the crop written over the picked copy, and
	 * confirm it.
	 */
	static void pickPageImage(Activity screen, File file) {
		click(screen, R.id.pages_icon);
		nextScreen(screen, com.oblalor.speedgcn.custom.ui.gallery.CustomGalleryActivity.class);
		pickInGallery(screen, file);
		waitUntil("the crop screen", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
		dialogText(screen.getString(R.string.confirm_set_page_picture));
		pressDialog(DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * From the main screen: profile tab, My Pages, Create, the first category and sub-category,
	 * then the page's name, picture (picked and cropped) and description; Done. Returns the
	 * admin screen's Intent that the app opens once the page is created.
	 */
	static Intent createPage(LandingActivity landing, String name) throws Exception {
		openProfileTab(landing);
		click(landing, R.id.myPages);
		MyPagesActivity myPages = show(MyPagesActivity.class, nextScreen(landing, MyPagesActivity.class));
		click(myPages, R.id.done_btn);
		ChooseCategoryActivity category = show(ChooseCategoryActivity.class, nextScreen(myPages, ChooseCategoryActivity.class));
		row((ListView) category.findViewById(R.id.listview), "Local Business");
		shadowOf(category).clickMenuItem(R.id.item_menu_next);
		ChooseSubCategoryActivity sub = show(ChooseSubCategoryActivity.class, nextScreen(category, ChooseSubCategoryActivity.class));
		row((ListView) sub.findViewById(R.id.listview), "Restaurant");
		shadowOf(sub).clickMenuItem(R.id.item_menu_next);
		CreatePagesActivity create = show(CreatePagesActivity.class, nextScreen(sub, CreatePagesActivity.class));

		// Done asks for what is missing: the picture first, then (after the name) the description.
		click(create, R.id.done_btn);
		dialogText("Please choose a picture for the page");
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		pickPageImage(create, picture("page.jpg", Color.BLUE));

		type(create, R.id.pagesname, name);
		click(create, R.id.done_btn);
		dialogText("Please enter a description of the page");
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		type(create, R.id.description, "Noodles all day");
		type(create, R.id.keyword, "noodles");
		click(create, R.id.done_btn);
		dialogText(create.getString(R.string.create_pages_success));
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		return nextScreen(create, MyAdminPageActivity.class);
	}

	/** A new user on the server; returns the phone number to log in with. */
	static String newUser() throws Exception {
		String phone = AppDriver.newPhone();
		AppDriver.registerUser(phone, "secret12");
		return phone;
	}

	/** A new user registered on the server (not logged in on the app); returns its user id. */
	static String newUserId() throws Exception {
		return newUserWithId()[1];
	}

	/** A new user registered on the server: {phone number to log in with, user id}. */
	static String[] newUserWithId() throws Exception {
		String phone = AppDriver.newPhone();
		String loginId = "+86" + phone;
		AppDriver.post("auth/getCode.json", "phoneNumber", loginId);
		String code = AppDriver.post("standin/approveCode.json", "phoneNumber", loginId).get("approveCode").getAsString();
		return new String[]{phone, AppDriver.post("auth/matchCode.json", "phoneNumber", loginId, "approveCode", code,
				"password", "secret12").getAsJsonObject("result").get("userID").getAsString()};
	}

	/** The user asks to join the page and its owner (the signed-in user) accepts. */
	static void joinAccepted(String userId, String pageId) throws Exception {
		String request = as(userId, "pages/requestJoinPage.json", "pageID", pageId).getAsJsonObject("pageJoinRequest")
				.get("pageJoinRequestID").getAsString();
		assertEquals(0, asMe("pages/acceptJoinRequest.json", "pageJoinRequestID", request).get("code").getAsInt());
	}

	/** Logs the user with that phone number in from the intro screen; returns the main screen. */
	static LandingActivity logIn(String phone) {
		signOut();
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

	/** Signs out as the profile settings' log-out does locally (socket closed, login flag off). */
	static void signOut() {
		com.oblalor.speedgcn.model.socket.SocketService.logout();
		SaveData.saveBooleanData("PREF_ISLOGIN", false);
	}

	/** The main screen's post panel: that row, then the first page in the post-as menu; the screen it opens. */
	static Intent postAsPage(LandingActivity landing, int row, Class<? extends Activity> screen) {
		shadowOf(landing).clickMenuItem(0);
		android.support.v7.widget.RecyclerView panel = (android.support.v7.widget.RecyclerView) landing.findViewById(R.id.post_list);
		panel.measure(0, 0);
		panel.layout(0, 0, 1000, 1000);
		panel.findViewHolderForAdapterPosition(row).itemView.performClick();
		waitUntil("the post-as menu", () -> com.oblalor.speedgcn.view.post.PostTest.popupList() != null);
		com.oblalor.speedgcn.view.post.PostTest.popupList().performItemClick(null, 1, 1);
		return nextScreen(landing, screen);
	}

	/** From the admin screen: the menu's page detail (the management hub). */
	static MyPageDetailActivity openDetail(MyAdminPageActivity admin) {
		shadowOf(admin).clickMenuItem(R.id.page_detail);
		return show(MyPageDetailActivity.class, nextScreen(admin, MyPageDetailActivity.class));
	}

	/** From the hub: the row of that title, opening the expected screen. */
	static <T extends Activity> T openHubRow(MyPageDetailActivity hub, int title, Class<T> screen) {
		ListView list = (ListView) hub.findViewById(R.id.listview);
		clickRow(list, row(list, hub.getString(title)));
		return show(screen, nextScreen(hub, screen));
	}

	/** The page the server holds, as the signed-in user sees it. */
	static JsonObject serverPage(String pageId) throws Exception {
		return asMe("pages/getPageAccountByID.json", "pageID", pageId).getAsJsonObject("page");
	}

	/** Posts a form to the stand-in server as the signed-in user (the app's Basic-auth name). */
	static JsonObject asMe(String path, String... nameValues) throws Exception {
		return as(me(), path, nameValues);
	}

	static JsonObject as(String userId, String path, String... nameValues) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < nameValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.SERVER + path).openConnection();
		connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
				(MyApplication.md5(userId) + ":").getBytes(StandardCharsets.UTF_8)));
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		return JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
	}

	/**
	 * The user (a fan, on another phone) sends msg to the page's chat room ("page" + its id) with
	 * the user's own id as cID, over a plain socket.io connection; returns the acknowledgement.
	 */
	static Object[] messagePage(String userId, String pageId, String msg) throws Exception {
		io.socket.client.IO.Options options = new io.socket.client.IO.Options();
		options.forceNew = true;
		options.reconnection = false;
		options.query = "userID=" + userId + "&device=peer";
		io.socket.client.Socket socket = io.socket.client.IO.socket("http://chat.service.example:8080/chat", options);
		java.util.concurrent.CountDownLatch ready = new java.util.concurrent.CountDownLatch(1);
		socket.on("ready", args -> ready.countDown());
		socket.connect();
		try {
			if (!ready.await(10, java.util.concurrent.TimeUnit.SECONDS)) {
				throw new AssertionError("the fan's socket is not ready");
			}
			java.util.concurrent.BlockingQueue<Object[]> reply = new java.util.concurrent.LinkedBlockingQueue<>();
			org.json.JSONObject packet = new org.json.JSONObject().put("room", "page" + pageId).put("msg", msg)
					.put("type", "text").put("cID", userId).put("transID", "fan" + System.nanoTime());
			socket.emit("send-chat", new Object[]{packet}, (io.socket.client.Ack) args -> reply.add(args));
			Object[] args = reply.poll(10, java.util.concurrent.TimeUnit.SECONDS);
			if (args == null) {
				throw new AssertionError("no acknowledgement of send-chat");
			}
			return args;
		} finally {
			socket.disconnect();
		}
	}

	/** The picture the stand-in server serves at that path (e.g. a page's imageCover). */
	static Bitmap served(String path) throws Exception {
		try (InputStream in = new URL(AppDriver.SERVER + path).openStream()) {
			byte[] bytes = in.readAllBytes();
			return android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
	}

	static String me() {
		return SaveData.getStringData("PREF_USER_ID");
	}
}
