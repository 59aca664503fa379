package com.oblalor.speedgcn.view.post;

import static com.oblalor.speedgcn.AppDriver.*;
import static com.oblalor.speedgcn.view.socialfeed.FeedDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.gallery.CustomGalleryActivity;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.view.LandingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PostTest {

	/** Lets the dialogs the screens closed finish closing before the next test starts. */
	@After
	public void settle() {
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	/** The device's media store as the gallery reads it: the rows put in images. */
	public static class MediaRows extends ContentProvider {
		static final List<Object[]> images = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.getPath().contains("images")) {
				for (Object[] row : images) {
					cursor.addRow(row);
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Opens the main screen's post panel, taps a kind of post and posts it as the user (not a page). */
	public static Intent choosePost(LandingActivity landing, int row, Class<? extends android.app.Activity> screen) {
		shadowOf(landing).clickMenuItem(0); // LandingActivity.MENU_POST
		RecyclerView panel = (RecyclerView) landing.findViewById(R.id.post_list);
		panel.measure(0, 0);
		panel.layout(0, 0, 1000, 1000);
		panel.findViewHolderForAdapterPosition(row).itemView.performClick();
		waitUntil("the post-as menu", () -> popupList() != null);
		// The first entry: post as the user.
		popupList().performItemClick(null, 0, 0);
		return nextScreen(landing, screen);
	}

	/** The list of the popup menu shown last (support library's PopupMenu draws it in its own window). */
	/** Writes the question and two answers on the vote screen and posts it. */
	public static void postVote(PostVoteActivity vote, String question, String first, String second) {
		type(vote, R.id.vote_question, question);
		click(vote, R.id.vote_add_on_btn);
		click(vote, R.id.vote_add_on_btn);
		android.widget.LinearLayout answers = (android.widget.LinearLayout) vote.findViewById(R.id.answer_layout);
		((android.widget.EditText) answers.getChildAt(0).findViewById(R.id.answer)).setText(first);
		((android.widget.EditText) answers.getChildAt(1).findViewById(R.id.answer)).setText(second);
		shadowOf(vote).clickMenuItem(0);
		waitUntil("the vote posted", vote::isFinishing);
	}

	public static ListView popupList() {
		android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
		String[] names = windows.getViewRootNames();
		for (int i = names.length - 1; i >= 0; i--) {
			android.view.View root = windows.getRootView(names[i]);
			ListView list = findList(root);
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	private static ListView findList(android.view.View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Job 2: a status with text and a photo from the gallery goes to the top of the feed; the photo is served back. */
	@Test
	public void statusWithPhotoTopsTheFeed() throws Exception {
		byte[] photo = ("photo " + UUID.randomUUID()).getBytes("UTF-8");
		File file = File.createTempFile("photo", ".jpg");
		Files.write(file.toPath(), photo);
		MediaRows.images.clear();
		MediaRows.images.add(new Object[]{file.getAbsolutePath(), System.currentTimeMillis() / 1000});
		Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);

		LandingActivity landing = logInNewUser();
		Intent photoPost = choosePost(landing, 1, PostStatusActivity.class);
		PostStatusActivity post = show(PostStatusActivity.class, photoPost);
		CustomGalleryActivity gallery = show(CustomGalleryActivity.class, nextScreen(post, CustomGalleryActivity.class));
		GridView grid = (GridView) gallery.findViewById(R.id.gridview);
		waitUntil("the gallery", () -> grid.getAdapter().getCount() == 1);
		// Several photos may be picked: tick one, then Done.
		grid.performItemClick(null, 0, 0);
		shadowOf(gallery).clickMenuItem(R.id.item_menu_done);
		waitUntil("the photo in the post", () -> ((GridView) post.findViewById(R.id.dynamic_grid)).getAdapter().getCount() == 1);

		String message = "status " + UUID.randomUUID();
		type(post, R.id.postMessage, message);
		// The field the user typed in has the focus (Robolectric keeps it apart from the view tree).
		shadowOf(post).setCurrentFocus(post.findViewById(R.id.postMessage));
		shadowOf(post).clickMenuItem(0);
		waitUntil("the post sent", post::isFinishing);

		ListView list = (ListView) landing.findViewById(R.id.listView);
		waitUntil("the post on top of the feed", () -> postTexts(list, 0).contains(message));
		JsonObject top = postAs(me(), "pages/getPageFeed.json", "type", "0", "page", "1", "length", "1")
				.getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals(message, top.get("message").getAsString());
		String mediaUrl = top.getAsJsonArray("medias").get(0).getAsJsonObject().get("mediaUrl").getAsString();
		assertArrayEquals(photo, fetch(Service.getImageUrl(mediaUrl)));
	}

	/** Job 2: a vote post goes to the top of the feed, and voting there counts the vote. */
	@Test
	public void votePostTopsTheFeedAndCountsAVote() throws Exception {
		LandingActivity landing = logInNewUser();
		PostVoteActivity vote = show(PostVoteActivity.class, choosePost(landing, 4, PostVoteActivity.class));
		String question = "lunch " + UUID.randomUUID();
		// Two answer rows but one answer: the screen asks for two instead of posting.
		type(vote, R.id.vote_question, question);
		click(vote, R.id.vote_add_on_btn);
		click(vote, R.id.vote_add_on_btn);
		((android.widget.EditText) ((android.widget.LinearLayout) vote.findViewById(R.id.answer_layout)).getChildAt(0).findViewById(R.id.answer)).setText("noodles");
		shadowOf(vote).clickMenuItem(0);
		assertEquals(vote.getString(R.string.warning_vote_post_4),
				shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		postVote(vote, question, "noodles", "rice");

		ListView list = (ListView) landing.findViewById(R.id.listView);
		waitUntil("the vote on top of the feed", () -> postTexts(list, 0).contains(question));
		// The row on screen: tick "rice", then vote.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 4000);
		android.view.View shown = list.getChildAt(post(list, 0) - list.getFirstVisiblePosition());
		android.view.ViewGroup options = (android.view.ViewGroup) shown.findViewById(R.id.vote_answer_layout);
		options.getChildAt(1).findViewById(R.id.radio_btn).performClick();
		shown.findViewById(R.id.vote_answer_submit_btn).performClick();
		waitUntil("the vote counted", () -> postTexts(list, 0).contains("1 votes"));

		JsonObject top = postAs(me(), "pages/getPageFeed.json", "type", "3", "page", "1", "length", "1")
				.getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals(question, top.get("message").getAsString());
		assertEquals(8, top.get("feedType").getAsInt());
		JsonObject rice = top.getAsJsonArray("options").get(1).getAsJsonObject();
		assertEquals("rice", rice.get("option").getAsString());
		assertEquals(1, rice.get("voteCount").getAsInt());
		assertTrue(rice.get("selected").getAsBoolean());
	}
}
