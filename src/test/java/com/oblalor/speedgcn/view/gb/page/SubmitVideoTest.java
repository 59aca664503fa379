package com.oblalor.speedgcn.view.gb.page;

import static com.oblalor.speedgcn.AppDriver.*;
import static com.oblalor.speedgcn.view.gb.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.CheckBox;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.gallery.CustomGalleryActivity;
import com.oblalor.speedgcn.model.SDService;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.view.VideoTrimActivity;
import com.oblalor.speedgcn.view.gb.ContestServer;
import com.oblalor.speedgcn.view.gb.GBActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
// A tall screen, so that the home feed's list (and its banner header) has room on the main screen.
@Config(qualifiers = "h2000dp")
public class SubmitVideoTest {

	/** What the gallery screen broadcasts when the user picks a file there (CustomGalleryActivity's contract). */
	static void pickInGallery(boolean isVideo, String path) {
		Intent picked = new Intent("ACTION_CUSTOM_GALLERY_SELECTED");
		picked.putExtra("className", GBSubmitVideoActivity.class.getSimpleName());
		picked.putExtra("isVideo", isVideo);
		ArrayList<String> paths = new ArrayList<>();
		paths.add(path);
		picked.putStringArrayListExtra("imagePathList", paths);
		picked.putStringArrayListExtra("mRemovedImageList", new ArrayList<String>());
		if (isVideo) {
			picked.putExtra("videoPath", path);
			picked.putExtra("videoDuration", "30000");
		}
		org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(picked);
	}

	static File file(String name, byte[] content) throws Exception {
		File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content);
		}
		return file;
	}

	/** Sends the form and reads the message it is refused with; closes the message. */
	static void refused(GBSubmitVideoActivity submit, String message) {
		click(submit, R.id.gb_pay_and_submit_btn);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Job 2: a user becomes a contestant from the contest's upload button, picks a category, reads
	 * the terms, fills the form (which names each part still missing), picks and trims a video and
	 * sends the form. Trimming is refused behind ffmpeg4android's licence check, so the code's
	 * failure path runs: the trimmed file is dropped, nothing is sent and the form stays open.
	 */
	@Test
	public void submitEndsAtTheRefusedTrim() throws Exception {
		GBActivity contest = openContest(logInNewUser());
		waitForText(contest, "Junior (age 6 to 12)");
		click(contest, R.id.upload_btn);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(contest.getString(R.string.gb_confirm_change_to_gb_type), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GBSubmitVideoCategoryActivity categories = show(GBSubmitVideoCategoryActivity.class, nextScreen(contest, GBSubmitVideoCategoryActivity.class));
		String pageId = SaveData.getStringData("PREF_GOLDEN_BELL_PAGE_ID");
		assertEquals("GB_CONTESTANTS", SaveData.getStringData("PREF_SUBROLE"));
		waitForText(categories, "Junior");
		// The grid may show the contest's categories before the terms and the list come back.
		waitUntil("the categories loaded", () -> categories.findViewById(R.id.loadingLayout).getVisibility() == android.view.View.GONE);
		clickRow((android.widget.AdapterView<?>) categories.findViewById(R.id.gridview), 0);
		Intent form = nextScreen(categories, GBSubmitVideoActivity.class);
		assertEquals(pageId, form.getStringExtra("EXTRA_PAGE_ID"));
		org.robolectric.android.controller.ActivityController<GBSubmitVideoActivity> formScreen = org.robolectric.Robolectric.buildActivity(GBSubmitVideoActivity.class, form).setup();
		GBSubmitVideoActivity submit = formScreen.get();

		// The terms, from the link under the form.
		android.widget.TextView terms = (android.widget.TextView) submit.findViewById(R.id.gb_submit_video_tnc);
		((android.text.Spanned) terms.getText()).getSpans(0, terms.length(), android.text.style.ClickableSpan.class)[0].onClick(terms);
		GBTnCActivity tnc = show(GBTnCActivity.class, nextScreen(submit, GBTnCActivity.class));
		assertTrue(shadowOf((android.webkit.WebView) tnc.findViewById(R.id.mybrowser)).getLastLoadDataWithBaseURL().data.contains("one vote per category"));

		// The form, filled in the order its checks go, each missing part named when sent without it.
		refused(submit, "Please enter the contestant's name");
		type(submit, R.id.gb_submit_video_name, "Lee, Amy");
		refused(submit, "Please choose the date of birth");
		submit.onDateSet(null, 2016, 4, 1);
		refused(submit, "Please enter the guardian's name");
		type(submit, R.id.gb_submit_video_guardian_name, "Ben Lee");
		refused(submit, "Please enter the guardian's relation to the contestant");
		type(submit, R.id.gb_submit_video_guardian_relations, "Father");
		refused(submit, "Please enter the ID number");
		type(submit, R.id.gb_submit_video_ic_num, "A123");
		refused(submit, "Please upload a photo of the ID card");

		// The ID card picture.
		File card = file("card.png", png());
		click(submit, R.id.gb_submit_video_upload_ic_btn);
		nextScreen(submit, CustomGalleryActivity.class);
		pickInGallery(false, card.getPath());
		waitUntil("the ID card on the form", () -> submit.findViewById(R.id.ic_image).isShown());
		refused(submit, "Please enter a title for the video");
		type(submit, R.id.gb_submit_video_video_title, "My first song");
		refused(submit, "Please choose a video");

		// The video: picked in the gallery, then trimmed; the terms ticked; then send.
		File video = file("song.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
		click(submit, R.id.gb_submit_video_upload_video_btn);
		nextScreen(submit, CustomGalleryActivity.class);
		pickInGallery(true, video.getPath());
		VideoTrimActivity trim = show(VideoTrimActivity.class, nextScreen(submit, VideoTrimActivity.class));
		click(trim, R.id.done_btn);
		waitUntil("the trimmed video on the form", () -> submit.findViewById(R.id.video_layout).isShown());
		refused(submit, "Please accept the terms and conditions");
		((CheckBox) submit.findViewById(R.id.item_checkBox)).setChecked(true);
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
		click(submit, R.id.gb_pay_and_submit_btn);

		File log = new File(SDService.path, "vk.log");
		waitUntil("the transcoder's answer", () -> log.exists());
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("Transcoding Status: Failed"));
		frame(submit);
		assertFalse(new File(SDService.downloadPath("videoTrim.mp4")).exists());
		assertFalse(submit.isFinishing());
		ContestServer.Member me = new ContestServer.Member(SaveData.getStringData("PREF_LOGIN_ID"), SaveData.getStringData("PREF_USER_ID"));
		assertEquals(0, ContestServer.as(me, "competition/getOwnVideoList.json", "id", pageId).get("totalVideoCount").getAsInt());

		// The form, left and opened again, comes back as it was filled.
		formScreen.pause().stop().destroy();
		GBSubmitVideoActivity again = show(GBSubmitVideoActivity.class, form);
		assertEquals("Lee, Amy", ((android.widget.TextView) again.findViewById(R.id.gb_submit_video_name)).getText().toString());
		assertEquals("Father", ((android.widget.TextView) again.findViewById(R.id.gb_submit_video_guardian_relations)).getText().toString());
		assertEquals("My first song", ((android.widget.TextView) again.findViewById(R.id.gb_submit_video_video_title)).getText().toString());
	}

	/**
	 * Job 2, payment: the contestant pays the entry fee of an approved video from the page's "My
	 * creations"; the payment page answers unpaid, so the app reports the payment failed and the
	 * video stays out of the second round.
	 */
	@Test
	public void paymentAnswersUnpaid() throws Exception {
		ContestServer.Member judge = ContestServer.judge();
		ContestServer.Member singer = ContestServer.contestant(ContestServer.JUNIOR, "Unpaid Song", judge);
		String name = ContestServer.as(singer, "pages/getPageAccountByID.json", "pageID", singer.pageId).getAsJsonObject("page").get("accountName").getAsString();

		MyGBPageDetailActivity page = openOwnPage(openContest(logIn(singer.loginId)), name);
		// The page's timeline shows the video; "My creations" is in its header.
		waitForText(page, "Unpaid Song");
		clickable(frame(page), R.id.gb_my_creation).performClick();
		GBMyArtWorkActivity works = show(GBMyArtWorkActivity.class, nextScreen(page, GBMyArtWorkActivity.class));
		waitForText(works, works.getString(R.string.gb_my_art_work_pay));
		clickable(frame(works), R.id.pay_status).performClick();
		waitUntil("the payment methods", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		GBPaymentBrowserActivity pay = show(GBPaymentBrowserActivity.class, nextScreen(works, GBPaymentBrowserActivity.class));

		// The payment page, as the browser gets it, and the page it goes on to.
		android.webkit.WebView browser = (android.webkit.WebView) pay.findViewById(R.id.webView);
		String payPage = shadowOf(browser).getLastLoadedUrl();
		String html = new String(new java.net.URL(payPage).openStream().readAllBytes(), "UTF-8");
		assertTrue(html.contains("Unpaid"));
		java.util.regex.Matcher next = java.util.regex.Pattern.compile("url=([^\"]+)\"").matcher(html);
		assertTrue(next.find());
		shadowOf(browser).getWebViewClient().onPageStarted(browser, next.group(1), null);
		assertTrue(pay.isFinishing());
		waitUntil("the payment's result", () -> works.getString(R.string.payment_failed).equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

		assertEquals("APPROVAL", ContestServer.as(singer, "competition/getOwnVideoList.json", "id", singer.pageId)
				.getAsJsonArray("jCompetitionVideos").get(0).getAsJsonObject().get("videoType").getAsString());
	}

	static byte[] png() {
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
