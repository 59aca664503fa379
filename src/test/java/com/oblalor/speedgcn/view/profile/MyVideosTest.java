/*
 * Robolectric tests of the user's video list screen, driven through the real app screens while the
 * test also talks to the server over HTTP as the same user. The server side is used to seed
 * uploads and to check what the server holds. Each test logs in a newly registered user and
 * reaches the list with myVideos. It then compares the grid rows' default-button colours and the
 * adapter's items with the listMyVideo and viewProfile replies. The helpers keep no fields of
 * their own, and every check reads the screen or the server afresh.
 */
package com.oblalor.speedgcn.view.profile;

import static com.oblalor.speedgcn.AppDriver.click;
import static com.oblalor.speedgcn.AppDriver.nextScreen;
import static com.oblalor.speedgcn.AppDriver.show;
import static com.oblalor.speedgcn.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oblalor.speedgcn.AppDriver;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.gallery.CustomGalleryActivity;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SDService;
import com.oblalor.speedgcn.view.LandingActivity;
import com.oblalor.speedgcn.view.VideoTrimActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {

	/**
	 * Background colour, as the ARGB int read from the row's ColorDrawable, that marks the row
	 * holding the default video; 0xffff0000 is opaque red.
	 */
	private static final int DEFAULT_RED = 0xffff0000;
	/**
	 * Background colour of a row that is not the default; colours are compared as exact ints, so
	 * any change of shade or alpha in the layout breaks these checks.
	 */
	private static final int OTHER_ORANGE = 0xfffaae3d;

	/** Lets ButterKnife's click debounce re-arm (a posted task) before the next test's clicks. */
	@After
	public void idle() {
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	/** Profile tab, the user's own card, then its videos row: the video list once it has loaded. */
	static MyVideoListActivity myVideos(LandingActivity landing) {
		// profileTab waits until the profile has loaded, so the intro layout clicked next belongs
		// to a filled-in tab.
		ProfileFragment tab = ProfileDriver.profileTab(landing);
		tab.introLayout.performClick();
		// nextScreen yields the intent the landing screen started, and show builds that activity
		// from it; each hop hands the new screen to the next step.
		ProfileSelfInfoActivity card = show(ProfileSelfInfoActivity.class, nextScreen(landing, ProfileSelfInfoActivity.class));
		click(card, R.id.short_video_layout);
		MyVideoListActivity videos = show(MyVideoListActivity.class, nextScreen(card, MyVideoListActivity.class));
		// Both conditions matter: an adapter must exist to read rows from, and the loading layout
		// must be hidden so the asserts that follow see the loaded list rather than an empty one.
		waitUntil("the videos to load", () -> videos.adapter != null && videos.loadingLayout.getVisibility() == View.GONE);
		return videos;
	}

	/** The row the grid shows for the video at that position (as the grid asks its adapter). */
	static View row(MyVideoListActivity videos, int position) {
		// A null convertView asks for a fresh row instead of a recycled one, so each call renders
		// the adapter's current data; the grid is the parent, as when the grid itself asks.
		return videos.adapter.getView(position, null, videos.mGridView);
	}

	static int defaultButtonColour(MyVideoListActivity videos, int position) {
		// The cast throws ClassCastException if the button's background is any other kind of
		// drawable, which fails the test rather than yielding a wrong colour.
		return ((ColorDrawable) row(videos, position).findViewById(R.id.default_btn).getBackground()).getColor();
	}

	/** The user's videos on the server, newest first. */
	static JsonArray serverVideos(String userId) throws Exception {
		// Page 1 with length 20 returns at most twenty videos; these tests upload at most three.
		return ProfileDriver.asUser(userId, "listMyVideo.json", "page", "1", "length", "20").getAsJsonArray("results");
	}

	static String serverDefaultVideoId(String userId) throws Exception {
		// A profile with no default may omit defaultVideo or send it as JSON null; both give null
		// here, which the last test relies on once every video is removed.
		JsonObject result = ProfileDriver.asUser(userId, "viewProfile.json").getAsJsonObject("result");
		return result.get("defaultVideo") == null || result.get("defaultVideo").isJsonNull() ? null
				: result.getAsJsonObject("defaultVideo").get("id").getAsString();
	}

	/** Uploads a video to uploadMyVideo.json as the user, as another of the user's clients would. */
	static JsonObject uploadAsUser(String userId, byte[] video) throws Exception {
		// System.nanoTime makes the boundary unlikely to occur inside the video bytes, where it
		// would cut the part short.
		String boundary = "----standin" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// ISO-8859-1 turns each character of these ASCII headers into exactly one byte, keeping
		// the multipart framing byte-exact around the raw video.
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"video\"; filename=\"clip.mp4\"\r\n"
				+ "Content-Type: video/mp4\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		// The video bytes go in unencoded between the part headers and the closing boundary; the
		// tests pass a few bytes of text, not a real clip.
		body.write(video);
		// The leading CRLF ends the file part, and the boundary followed by two dashes closes the
		// body.
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
		HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.SERVER + "uploadMyVideo.json").openConnection();
		// Basic auth with the md5 of the user id as the user name and an empty password, the same
		// header ProfileDriver.open builds, so the upload counts as that user's.
		connection.setRequestProperty("Authorization", "Basic "
				+ Base64.getEncoder().encodeToString((MyApplication.md5(userId) + ":").getBytes(StandardCharsets.UTF_8)));
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// setDoOutput(true) turns the default GET into a POST carrying the body written below.
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toByteArray());
		}
		// getInputStream throws IOException on an HTTP error status, so a refused upload fails the
		// test here instead of returning a JSON code.
		return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** Taps a row's delete button and confirms. */
	static void remove(MyVideoListActivity videos, int position) {
		// The count is taken before the click so the wait can tell that a row has gone; removing
		// the last video waits for zero.
		int count = videos.adapter.getCount();
		row(videos, position).findViewById(R.id.delete_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only the local count is awaited; callers query the server afterwards for its side.
		waitUntil("the video to go", () -> videos.adapter.getCount() == count - 1);
	}

	@Test
	public void myVideosAreListedSetAsDefaultAndRemoved() throws Exception {
		LandingActivity landing = ProfileDriver.logIn(ProfileDriver.newUser(), ProfileDriver.PASSWORD).get();
		String userId = ProfileDriver.userId();
		// Uploading outside the app first means the list screen finds both videos on its first
		// load.
		assertEquals(0, uploadAsUser(userId, "first clip".getBytes(StandardCharsets.UTF_8)).get("code").getAsInt());
		assertEquals(0, uploadAsUser(userId, "second clip".getBytes(StandardCharsets.UTF_8)).get("code").getAsInt());
		// The server lists newest first, so index 0 is the second upload and index 1 the first.
		JsonArray uploaded = serverVideos(userId);
		String second = uploaded.get(0).getAsJsonObject().get("id").getAsString();
		String first = uploaded.get(1).getAsJsonObject().get("id").getAsString();
		// The first upload became the default without any request to set it.
		assertEquals(first, serverDefaultVideoId(userId));

		// Newest first; the first upload is the default (its button red), its clip on top.
		MyVideoListActivity videos = myVideos(landing);
		assertEquals(videos.getString(R.string.my_short_video), ProfileTest.text(videos, R.id.toolbar_title));
		assertEquals(2, videos.adapter.getCount());
		assertEquals(second, videos.adapter.getItem(0).id.toString());
		// mVideoLayout, the area for the default clip, is visible once a default exists; the
		// second test sees it GONE for a user with no videos.
		assertEquals(View.VISIBLE, videos.mVideoLayout.getVisibility());
		// Row 0 holds the second upload (orange) and row 1 the first upload, the default (red).
		assertEquals(OTHER_ORANGE, defaultButtonColour(videos, 0));
		assertEquals(DEFAULT_RED, defaultButtonColour(videos, 1));

		row(videos, 0).findViewById(R.id.default_btn).performClick();
		// Setting the default goes to the server and back, so the wait polls until row 0 renders
		// red instead of asserting straight after the click.
		waitUntil("the newest to be the default", () -> defaultButtonColour(videos, 0) == DEFAULT_RED);
		assertEquals(OTHER_ORANGE, defaultButtonColour(videos, 1));
		assertEquals(second, serverDefaultVideoId(userId));
		// Tapping the clip area starts an activity whose videoUrl extra is a relative path built
		// from the default's id: for id X it is media/video/X.mp4.
		videos.mDefaultVideo.performClick();
		assertEquals("media/video/" + second + ".mp4", shadowOf(videos).getNextStartedActivity().getStringExtra("videoUrl"));

		// Removing the default asks first; then the one left is the default, here and on the server.
		row(videos, 0).findViewById(R.id.delete_btn).performClick();
		// The confirmation's message is checked before it is accepted, so a delete without asking
		// would fail here.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(videos.getString(R.string.comfirm_delete_video), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the video to go", () -> videos.adapter.getCount() == 1);
		// With the default removed, the first upload, the only one left, becomes the default: red
		// here, and viewProfile reports it.
		assertEquals(DEFAULT_RED, defaultButtonColour(videos, 0));
		assertEquals(1, serverVideos(userId).size());
		assertEquals(first, serverDefaultVideoId(userId));
		// ProfileDriver.bytes returns null for any status other than 200, so the removed clip's
		// file is no longer served.
		assertNull(ProfileDriver.bytes("media/video/" + second + ".mp4"));
	}

	@Test
	public void uploadingFromTheAppEndsWhereTheTranscoderRefuses() throws Exception {
		MyVideoListActivity videos = myVideos(ProfileDriver.logIn(ProfileDriver.newUser(), ProfileDriver.PASSWORD).get());
		String userId = ProfileDriver.userId();
		// A new user has no videos, so the default clip area starts hidden.
		assertEquals(View.GONE, videos.mVideoLayout.getVisibility());
		videos.mUploadBtn.performClick();
		UploadVideoActivity upload = show(UploadVideoActivity.class, nextScreen(videos, UploadVideoActivity.class));
		click(upload, R.id.uploadButton);
		Intent gallery = nextScreen(upload, CustomGalleryActivity.class);
		// The upload screen asks the gallery for a videoLength of 15000; the clip handed back
		// below reports a videoDuration of 20000, above that, and the next screen is the trimmer.
		assertEquals(15000, gallery.getIntExtra("videoLength", 0));

		// The gallery's pick of a clip on the phone, then the trimmer's Done.
		File clip = new File(SDService.downloadPath("clip.mp4"));
		Files.write(clip.toPath(), "a clip".getBytes(StandardCharsets.UTF_8));
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
		// The gallery's pick arrives as a broadcast that names the receiving screen by className,
		// with the path, duration and isVideo flag as extras.
		upload.sendBroadcast(new Intent("ACTION_CUSTOM_GALLERY_SELECTED").putExtra("className", "UploadVideoActivity")
				.putExtra("isVideo", true).putExtra("videoPath", clip.getPath()).putExtra("videoDuration", "20000"));
		VideoTrimActivity trim = show(VideoTrimActivity.class, nextScreen(upload, VideoTrimActivity.class));
		click(trim, R.id.done_btn);
		// Done finishes the trimmer, and the wait below sees the upload screen show the clip.
		assertTrue(trim.isFinishing());
		waitUntil("the clip to show", () -> upload.mVideoLayout.getVisibility() == View.VISIBLE);

		// Upload: the trimming dialog shows, the licence check refuses, the dialog closes, and the
		// screen stays with the clip: nothing was sent.
		click(upload, R.id.upload_btn);
		Dialog trimming = ShadowDialog.getLatestDialog();
		assertEquals(upload.getString(R.string.video_trimming), shadowOf((ProgressDialog) trimming).getMessage().toString());
		waitUntil("the trimming to end", () -> !trimming.isShowing());
		// The trimming ProgressDialog is still the latest dialog after it closes, so no other
		// dialog followed it.
		assertEquals(trimming, ShadowDialog.getLatestDialog());
		assertFalse(upload.isFinishing());
		assertEquals(View.VISIBLE, upload.mVideoLayout.getVisibility());
		// trimedVideo is the path the trimmed output would be written to; no file exists there.
		assertFalse(new File(upload.trimedVideo).exists());
		// The server still lists no videos for the user.
		assertEquals(0, serverVideos(userId).size());
	}

	@Test
	public void afterAnyRemovalTheNewestLeftIsTheDefaultAndWithNoneLeftTheClipGoes() throws Exception {
		LandingActivity landing = ProfileDriver.logIn(ProfileDriver.newUser(), ProfileDriver.PASSWORD).get();
		String userId = ProfileDriver.userId();
		// Uploads a, b and c in that order; the list then shows c, b, a, with a, the first, as the
		// default at position 2.
		for (String clip : new String[] {"a", "b", "c"}) {
			uploadAsUser(userId, clip.getBytes(StandardCharsets.UTF_8));
		}
		MyVideoListActivity videos = myVideos(landing);
		// Position 1 holds b, the middle upload, captured before any removal shifts the rows.
		String b = videos.adapter.getItem(1).id.toString();
		assertEquals(DEFAULT_RED, defaultButtonColour(videos, 2));

		// Removing a video that is not the default: the newest left becomes it, here and there.
		remove(videos, 0);
		assertEquals(b, videos.adapter.getItem(0).id.toString());
		assertEquals(DEFAULT_RED, defaultButtonColour(videos, 0));
		assertEquals(OTHER_ORANGE, defaultButtonColour(videos, 1));
		assertEquals(b, serverDefaultVideoId(userId));

		// Each removal takes the current top row; after these two the list is empty.
		remove(videos, 0);
		remove(videos, 0);
		// With nothing left, both the clip area and the list title are hidden.
		assertEquals(View.GONE, videos.mVideoLayout.getVisibility());
		assertEquals(View.GONE, videos.mVideoListTitle.getVisibility());
		assertEquals(0, serverVideos(userId).size());
		// viewProfile then carries no default video, which serverDefaultVideoId maps to null.
		assertNull(serverDefaultVideoId(userId));
	}
}
