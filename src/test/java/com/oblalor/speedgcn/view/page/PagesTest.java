package com.oblalor.speedgcn.view.page;

import static com.oblalor.speedgcn.AppDriver.click;
import static com.oblalor.speedgcn.AppDriver.waitUntil;
import static com.oblalor.speedgcn.view.page.PagesDriver.*;
import static com.oblalor.speedgcn.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.request.GenericRequest;
import com.google.gson.JsonObject;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.MyPagesSQL;
import com.oblalor.speedgcn.view.LandingActivity;
import com.oblalor.speedgcn.view.page.manage.level.AssignMemberActivity;
import com.oblalor.speedgcn.view.page.manage.level.CreateLevelActivity;
import com.oblalor.speedgcn.view.page.manage.level.ManageLevelRole;
import com.oblalor.speedgcn.view.page.manage.level.MemberLevelListActivity;

import eu.janmuller.android.simplecropimage.CropImage;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The pages jobs, each from the app's start with a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	/**
	 * The app keeps its loading dialog in a static field; it is closed while this test's screens
	 * still exist, so that the next test doesn't close a dialog of a window that is gone.
	 */
	@org.junit.After
	public void closeLoading() {
		com.oblalor.speedgcn.model.DialogValidation.loadingDismiss();
	}

	/** Job 1: a page is created from My Pages and then shows there. */
	@Test
	public void createPageShowsInMyPages() throws Exception {
		LandingActivity landing = logIn(newUser());
		Intent admin = createPage(landing, "Noodle Bar");
		String pageId = admin.getStringExtra("EXTRA_PAGE_ID");

		MyAdminPageActivity page = show(MyAdminPageActivity.class, admin);
		TextView name = (TextView) page.findViewById(R.id.pagesName);
		waitUntil("the page's name", () -> "Noodle Bar".equals(name.getText().toString()));
		assertEquals("Local Business - Restaurant", ((TextView) page.findViewById(R.id.pages_category)).getText().toString());
		// A page that is gone shows no info, and its more button does nothing.
		click(show(MyAdminPageActivity.class, new Intent(admin).putExtra("EXTRA_PAGE_ID", "0")), R.id.more);

		JsonObject held = serverPage(pageId);
		assertEquals("Noodle Bar", held.get("accountName").getAsString());
		assertEquals("Noodles all day", held.get("intro").getAsString());
		assertTrue(held.has("accountImage"));
		assertEquals("OWNER", held.getAsJsonObject("userPermission").getAsJsonObject("memberType").get("type").getAsString());
		assertEquals(1, MyPagesSQL.getAllByOwnerId(MyPagesSQL.TYPE_PAGES_ADMIN, me()).size());

		// Back on the profile tab, My Pages lists it.
		click(landing, R.id.myPages);
		MyPagesActivity myPages = show(MyPagesActivity.class, nextScreen(landing, MyPagesActivity.class));
		row((ListView) myPages.findViewById(R.id.listview), "Noodle Bar");
	}

	/**
	 * Job 2: the owner changes the page's cover (gallery, crop screen, save) and avatar (gallery,
	 * crop) and edits its about, turns its notifications off in the settings, and posts to the page
	 * from the main screen's post panel; the post shows in the page's timeline.
	 */
	@Test
	public void adminEditsAboutAndSettings() throws Exception {
		LandingActivity landing = logIn(newUser());
		Intent adminIntent = createPage(landing, "Corner Shop");
		String pageId = adminIntent.getStringExtra("EXTRA_PAGE_ID");
		MyAdminPageActivity admin = show(MyAdminPageActivity.class, adminIntent);
		waitUntil("the page", () -> "Corner Shop".equals(((TextView) admin.findViewById(R.id.pagesName)).getText().toString()));

		EditPagesAboutActivity about = show(EditPagesAboutActivity.class, more(admin, R.id.action_2, EditPagesAboutActivity.class));
		assertEquals("Corner Shop", ((TextView) about.findViewById(R.id.name)).getText().toString());

		// A new cover from the gallery (a 64x48 green photo, the media store's row 1), cut to 5:2 on
		// the crop screen, then saved.
		MediaRow.path = picture("cover.jpg", Color.GREEN).getPath();
		Robolectric.setupContentProvider(MediaRow.class, MediaStore.AUTHORITY);
		click(about, R.id.cover);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(about).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(about).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)));
		CropImage crop = show(CropImage.class, nextScreen(about, CropImage.class));
		button(crop, "Save").performClick();
		waitUntil("the crop saved", crop::isFinishing);
		shadowOf(about).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		dialogText(about.getString(R.string.save_backgound_image));
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		assertColor(Color.GREEN, 64, 25, ((BitmapDrawable) ((ImageView) about.findViewById(R.id.cover)).getDrawable()).getBitmap());
		waitUntil("the cover on the server", () -> pageText(pageId, "imageCover") != null);

		// A new avatar (red), then the about; Done sends them together.
		pickPageImage(about, picture("avatar.jpg", Color.RED));
		type(about, R.id.name, "Corner Shop & Cafe");
		type(about, R.id.description, "Open late");
		focus(about, R.id.description);
		click(about, R.id.done_btn);
		dialogText(about.getString(R.string.edit_pages_success));
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		JsonObject held = serverPage(pageId);
		assertEquals("Corner Shop & Cafe", held.get("accountName").getAsString());
		assertEquals("Open late", held.get("intro").getAsString());
		assertColor(Color.GREEN, 64, 25, served(held.get("imageCover").getAsString()));
		assertColor(Color.RED, 64, 48, served(held.get("accountImage").getAsString()));
		TextView name = (TextView) admin.findViewById(R.id.pagesName);
		waitUntil("the new name on the page", () -> "Corner Shop & Cafe".equals(name.getText().toString()));
		ImageView cover = (ImageView) admin.findViewById(R.id.cover);
		ImageView avatar = (ImageView) admin.findViewById(R.id.pages_icon);
		waitUntil("the new cover and avatar on the page", () -> shows(cover, held.get("imageCover").getAsString())
				&& shows(avatar, held.get("accountImage").getAsString()));

		EditSettingActivity settings = show(EditSettingActivity.class, more(admin, R.id.action_3, EditSettingActivity.class));
		waitUntil("the settings", () -> settings.findViewById(R.id.loadingLayout).getVisibility() != android.view.View.VISIBLE);
		click(settings, R.id.switch_btn);
		waitUntil("notifications off", () -> pageField(pageId, "isReceiveMsg") == 0);

		// Post as the page: the post panel's status row, then the page in the post-as menu.
		com.oblalor.speedgcn.view.post.PagePostStatusActivity post = show(com.oblalor.speedgcn.view.post.PagePostStatusActivity.class,
				postAsPage(landing, 0, com.oblalor.speedgcn.view.post.PagePostStatusActivity.class));
		type(post, R.id.postMessage, "Half price on Friday");
		focus(post, R.id.postMessage);
		shadowOf(post).clickMenuItem(0);
		waitUntil("the post sent", post::isFinishing);
		row((ListView) admin.findViewById(R.id.scrollDisabledListView), "Half price on Friday");
		com.google.gson.JsonArray timeline = asMe("pages/getHomeFeed.json", "pageID", pageId, "count", "10").getAsJsonArray("data");
		assertEquals(1, timeline.size());
		assertEquals(pageId, timeline.get(0).getAsJsonObject().getAsJsonObject("page").get("id").getAsString());
		// A visitor who neither likes nor joined sees a public post too; it is not on the owner's own timeline.
		assertEquals(1, PagesDriver.as(newUserId(), "pages/getHomeFeed.json", "pageID", pageId, "count", "10").getAsJsonArray("data").size());
		assertEquals(0, asMe("getHomeFeed.json", "userID", me(), "count", "10").getAsJsonArray("data").size());
	}

	/** Job 2b: the owner posts a vote as the page from the post panel; it shows in the page's timeline and a visitor votes on it. */
	@Test
	public void voteAsPageShowsInItsTimeline() throws Exception {
		LandingActivity landing = logIn(newUser());
		Intent adminIntent = createPage(landing, "Tea House");
		String pageId = adminIntent.getStringExtra("EXTRA_PAGE_ID");
		MyAdminPageActivity admin = show(MyAdminPageActivity.class, adminIntent);
		com.oblalor.speedgcn.view.post.PostVoteActivity vote = show(com.oblalor.speedgcn.view.post.PostVoteActivity.class,
				postAsPage(landing, 4, com.oblalor.speedgcn.view.post.PostVoteActivity.class));
		com.oblalor.speedgcn.view.post.PostTest.postVote(vote, "Green or black?", "green", "black");
		row((ListView) admin.findViewById(R.id.scrollDisabledListView), "Green or black?");

		String visitor = newUserId();
		JsonObject posted = PagesDriver.as(visitor, "pages/getHomeFeed.json", "pageID", pageId, "count", "10").getAsJsonArray("data")
				.get(0).getAsJsonObject();
		assertEquals(8, posted.get("feedType").getAsInt());
		assertEquals(pageId, posted.getAsJsonObject("page").get("id").getAsString());
		String black = posted.getAsJsonArray("options").get(1).getAsJsonObject().get("id").getAsString();
		JsonObject voted = PagesDriver.as(visitor, "votePost.json", "feedID", posted.get("id").getAsString(), "optionID[0]", black)
				.getAsJsonObject("socialFeed");
		assertEquals(1, voted.getAsJsonArray("options").get(1).getAsJsonObject().get("voteCount").getAsInt());
	}

	/** The picture is w x h and of that colour in its centre (give or take what JPEG changes). */
	static void assertColor(int color, int w, int h, Bitmap picture) {
		assertEquals(w + "x" + h, picture.getWidth() + "x" + picture.getHeight());
		assertTrue(Integer.toHexString(picture.getPixel(w / 2, h / 2)), near(color, picture.getPixel(w / 2, h / 2)));
	}

	static boolean near(int color, int pixel) {
		return Math.abs(Color.red(color) - Color.red(pixel)) < 8 && Math.abs(Color.green(color) - Color.green(pixel)) < 8
				&& Math.abs(Color.blue(color) - Color.blue(pixel)) < 8;
	}

	/**
	 * The image view shows a picture Glide has loaded from the server's path (or a sized copy of
	 * it). Robolectric draws no pixels through a Canvas, so the transformed picture can't be told
	 * by its colour: the view's finished Glide request names what it shows.
	 */
	static boolean shows(ImageView view, String path) {
		if (!(view.getTag() instanceof GenericRequest) || !((GenericRequest<?, ?, ?, ?>) view.getTag()).isComplete()) {
			return false;
		}
		try {
			java.lang.reflect.Field model = GenericRequest.class.getDeclaredField("model");
			model.setAccessible(true);
			String shown = String.valueOf(model.get(view.getTag()));
			return shown.equals(Service.getImageUrl(path)) || shown.startsWith(Service.getImageUrl(path) + "/");
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A text the server holds for the page, or null while it holds none. */
	static String pageText(String pageId, String name) {
		try {
			JsonObject page = serverPage(pageId);
			return page.has(name) && !page.get(name).isJsonNull() && !page.get(name).getAsString().isEmpty()
					? page.get(name).getAsString() : null;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The button of the screen showing that text. */
	static Button button(Activity screen, String text) {
		ArrayList<View> found = new ArrayList<>();
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return (Button) found.get(0);
	}

	/** The admin screen's "more" menu item, opening the expected screen. */
	static Intent more(MyAdminPageActivity admin, int item, Class<? extends android.app.Activity> screen) {
		click(admin, R.id.more);
		admin.popup.getMenu().performIdentifierAction(item, 0);
		return nextScreen(admin, screen);
	}

	/**
	 * Job 3: another user finds the page in the search, likes it and asks to join; the owner
	 * accepts the request, then sees who joined and who liked.
	 */
	@Test
	public void membersFindLikeJoinAndAreAccepted() throws Exception {
		String ownerPhone = newUser();
		Intent admin = createPage(logIn(ownerPhone), "Tea House");
		String pageId = admin.getStringExtra("EXTRA_PAGE_ID");
		String ownerId = me();

		LandingActivity other = logIn(newUser());
		String otherId = me();
		SearchPagesActivity search = searchPages(other, "tea");
		ListView results = (ListView) search.findViewById(R.id.listview);
		int at = row(results, "Tea House");
		rowView(results, at).findViewById(R.id.like_btn).performClick();
		waitUntil("the like", () -> pageField(pageId, "likeCount") == 1);
		rowView(results, at).findViewById(R.id.join_btn).performClick();
		waitUntil("the join request", () -> pageField(pageId, "isRequested") == 1);

		// The owner accepts it from the page's join requests.
		MyAdminPageActivity page = show(MyAdminPageActivity.class, adminIntent(logIn(ownerPhone), "Tea House"));
		MyPageDetailActivity hub = openDetail(page);
		PagesNewJoinMemberRequestActivity requests = openHubRow(hub, R.string.activity_new_join_member_request,
				PagesNewJoinMemberRequestActivity.class);
		ListView requestList = (ListView) requests.findViewById(R.id.listview);
		int request = row(requestList, displayName(otherId));
		rowView(requestList, request).findViewById(R.id.accept_btn).performClick();
		waitUntil("the new member", () -> pageField(pageId, "memberCount") == 2);
		assertEquals("MEMBER", PagesDriver.as(otherId, "pages/getPageAccountByID.json", "pageID", pageId)
				.getAsJsonObject("page").getAsJsonObject("userPermission").getAsJsonObject("memberType").get("type").getAsString());

		PagesNewJoinActivity joined = openHubRow(hub, R.string.activity_new_join, PagesNewJoinActivity.class);
		row((ListView) joined.findViewById(R.id.listview), displayName(otherId));
		PagesNewLikeActivity liked = openHubRow(hub, R.string.activity_new_like, PagesNewLikeActivity.class);
		row((ListView) liked.findViewById(R.id.listview), displayName(otherId));
		assertEquals(ownerId, me());
	}

	/**
	 * Job 4: the owner creates a level with a permission, puts two members on it, renames it, and
	 * opens the level's group chat.
	 */
	@Test
	public void levelsCreatedAssignedAndChatted() throws Exception {
		Intent admin = createPage(logIn(newUser()), "Book Club");
		String pageId = admin.getStringExtra("EXTRA_PAGE_ID");
		String ann = newUserId();
		String bob = newUserId();
		joinAccepted(ann, pageId);
		joinAccepted(bob, pageId);

		MyPageDetailActivity hub = openDetail(show(MyAdminPageActivity.class, admin));
		ManageLevelRole levels = openHubRow(hub, R.string.manage_level, ManageLevelRole.class);
		row((ListView) levels.findViewById(R.id.lvExp), "Member");
		waitUntil("the create item", () -> ((android.support.v7.widget.Toolbar) levels.findViewById(R.id.toolbar)).getMenu().findItem(R.id.manageCreate) != null
				&& ((android.support.v7.widget.Toolbar) levels.findViewById(R.id.toolbar)).getMenu().findItem(R.id.manageCreate).isVisible());
		// The up arrow, with no field focused, just closes the create screen.
		shadowOf(levels).clickMenuItem(R.id.manageCreate);
		CreateLevelActivity left = show(CreateLevelActivity.class, nextScreen(levels, CreateLevelActivity.class));
		shadowOf(left).clickMenuItem(android.R.id.home);
		assertTrue(left.isFinishing());
		shadowOf(levels).clickMenuItem(R.id.manageCreate);
		CreateLevelActivity create = show(CreateLevelActivity.class, nextScreen(levels, CreateLevelActivity.class));
		ListView permissions = (ListView) create.findViewById(R.id.list);
		clickRow(permissions, row(permissions, "Post"));
		type(create, R.id.levelName, "Editors");
		focus(create, R.id.levelName);
		shadowOf(create).clickMenuItem(R.id.item_menu_done);
		waitUntil("the new level", create::isFinishing);

		JsonObject editors = level(pageId, "Editors");
		assertEquals("CUSTOM", editors.get("type").getAsString());
		assertTrue(selected(editors, "POST_PAGE"));
		assertFalse(selected(editors, "EDIT_PAGE"));

		// The level's members: both assigned from the page's members.
		ListView levelList = (ListView) levels.findViewById(R.id.lvExp);
		clickRow(levelList, row(levelList, "Editors"));
		MemberLevelListActivity members = show(MemberLevelListActivity.class, nextScreen(levels, MemberLevelListActivity.class));
		click(members, R.id.assignMember);
		AssignMemberActivity assign = show(AssignMemberActivity.class, nextScreen(members, AssignMemberActivity.class));
		ListView candidates = (ListView) assign.findViewById(R.id.list);
		rowView(candidates, row(candidates, displayName(ann))).findViewById(R.id.item_checkBox).performClick();
		rowView(candidates, row(candidates, displayName(bob))).findViewById(R.id.item_checkBox).performClick();
		shadowOf(assign).clickMenuItem(R.id.item_menu_done);
		waitUntil("the assignment", assign::isFinishing);
		assertEquals("2", level(pageId, "Editors").get("totalMembers").getAsString());
		TextView chat = (TextView) members.findViewById(R.id.chatButton);
		waitUntil("the level's members", () -> chat.getText().toString().equals(members.getString(R.string.chat_to_this_level, "2")));

		// Renamed from its member list.
		shadowOf(members).clickMenuItem(R.id.editLevel);
		CreateLevelActivity edit = show(CreateLevelActivity.class, nextScreen(members, CreateLevelActivity.class));
		ListView editPermissions = (ListView) edit.findViewById(R.id.list);
		waitUntil("the level's permissions", () -> editPermissions.getCount() > editPermissions.getHeaderViewsCount());
		type(edit, R.id.levelName, "Writers");
		focus(edit, R.id.levelName);
		shadowOf(edit).clickMenuItem(R.id.item_menu_done);
		waitUntil("the rename", edit::isFinishing);
		assertEquals("2", level(pageId, "Writers").get("totalMembers").getAsString());

		// The level's group chat: both members picked, a room named, the chat opens.
		click(members, R.id.chatButton);
		com.oblalor.speedgcn.view.page.manage.level.newchat.LevelGroupChatUserListActivity pick =
				show(com.oblalor.speedgcn.view.page.manage.level.newchat.LevelGroupChatUserListActivity.class,
						nextScreen(members, com.oblalor.speedgcn.view.page.manage.level.newchat.LevelGroupChatUserListActivity.class));
		type(pick, R.id.search_src_text, displayName(ann));
		assertEquals(1, ((android.widget.ExpandableListView) pick.findViewById(R.id.listview)).getExpandableListAdapter().getChildrenCount(0));
		click(pick, R.id.chat_btn);
		com.oblalor.speedgcn.view.chat.CreateChatUserListDialog name = show(com.oblalor.speedgcn.view.chat.CreateChatUserListDialog.class,
				nextScreen(pick, com.oblalor.speedgcn.view.chat.CreateChatUserListDialog.class));
		type(name, R.id.roomname, "Writers' room");
		click(name, R.id.ok_btn);
		Intent room = nextScreen(name, com.oblalor.speedgcn.view.chat.ChatActivity.class);
		assertEquals("group", room.getStringExtra("roomType"));
		JsonObject held = PagesDriver.asMe("standin/chatRoom.json", "room", room.getStringExtra("roomId")).getAsJsonObject("room");
		assertEquals("Writers' room", held.get("roomName").getAsString());
		assertEquals(3, held.getAsJsonArray("users").size());
	}

	/**
	 * Job 5: the page's notifications show who liked it and whose join was accepted; a fan's
	 * message to the page shows under its Messages; a visitor who finds the page sees its post and
	 * reports it from the page's "more" menu.
	 */
	@Test
	public void notificationsAndReport() throws Exception {
		Intent adminIntent = createPage(logIn(newUser()), "Night Market");
		String pageId = adminIntent.getStringExtra("EXTRA_PAGE_ID");
		String ownerId = me();
		String fan = newUserId();
		PagesDriver.as(fan, "pages/updateLikePage.json", "pageID", pageId);
		joinAccepted(fan, pageId);

		MyPageDetailActivity hub = openDetail(show(MyAdminPageActivity.class, adminIntent));
		PagesNotificationActivity notes = openHubRow(hub, R.string.activity_notification, PagesNotificationActivity.class);
		ListView list = (ListView) notes.findViewById(R.id.listview);
		int liked = row(list, notes.getString(R.string.activity_action_pageliked, displayName(fan)));
		// The row's picture is the fan's avatar (Glide's request names it), not the owner's cover.
		java.lang.reflect.Field model = GenericRequest.class.getDeclaredField("model");
		model.setAccessible(true);
		assertEquals(Service.getUserIconAbsoluteUrl(fan) + "/" + ((com.oblalor.speedgcn.model.MyApplication) notes.getApplication()).getAvatarSize(),
				model.get(rowView(list, liked).findViewById(R.id.avatar).getTag()));
		row(list, notes.getString(R.string.activity_action_accept_join, displayName(ownerId), displayName(fan)));

		// The fan messages the page; the owner finds the fan's row with it under Messages.
		assertEquals(org.json.JSONObject.NULL, messagePage(fan, pageId, "Open tonight?")[0]);
		PagesMessageActivity messages = openHubRow(hub, R.string.activity_message, PagesMessageActivity.class);
		ListView chats = (ListView) messages.findViewById(R.id.listview);
		assertTrue(texts(rowView(chats, row(chats, "Open tonight?"))).contains(displayName(fan)));

		// A visitor finds the page, opens it and sees its post under the header (whose cover reaches
		// down to the header's bottom line), and reports it from the page's menu.
		PagesDriver.as(ownerId, "pages/postCustom.json", "pageID", pageId, "message", "Stalls open at six");
		SearchPagesActivity search = searchPages(logIn(newUser()), "night");
		ListView results = (ListView) search.findViewById(R.id.listview);
		clickRow(results, row(results, "Night Market"));
		com.oblalor.speedgcn.view.socialfeed.home.UserTimelineActivity visit = show(com.oblalor.speedgcn.view.socialfeed.home.UserTimelineActivity.class,
				nextScreen(search, com.oblalor.speedgcn.view.socialfeed.home.UserTimelineActivity.class));
		row((ListView) visit.findViewById(R.id.listView), "Stalls open at six");
		View cover = visit.findViewById(R.id.cover);
		waitUntil("the cover down to the bottom line", () -> !cover.isLayoutRequested()
				&& cover.getHeight() == visit.findViewById(R.id.bottom_line).getTop());
		click(visit, R.id.more);
		com.oblalor.speedgcn.view.post.PostTest.popupList().performItemClick(null, 1, 1);
		ReportPagesActivity report = show(ReportPagesActivity.class, nextScreen(visit, ReportPagesActivity.class));
		ListView reasons = (ListView) report.findViewById(R.id.list);
		clickRow(reasons, 0);
		click(report, R.id.submit);
		dialogText(report.getString(R.string.confirm_report_this_page));
		pressDialog(android.content.DialogInterface.BUTTON_POSITIVE);
		waitUntil("the report", report::isFinishing);
		com.google.gson.JsonArray reports = PagesDriver.asMe("standin/pageReports.json", "pageID", pageId).getAsJsonArray("reports");
		assertEquals(1, reports.size());
		assertEquals(report.getResources().getStringArray(R.array.array_page_report_value)[0],
				reports.get(0).getAsJsonArray().get(2).getAsString());
	}

	/** The page's level of that name, as the server lists it to the signed-in user. */
	static JsonObject level(String pageId, String name) throws Exception {
		for (com.google.gson.JsonElement level : PagesDriver.asMe("pageMembers/listMyMemberType.json", "pageID", pageId)
				.getAsJsonArray("memberTypes")) {
			if (level.getAsJsonObject().get("memberType").getAsString().equals(name)) {
				return level.getAsJsonObject();
			}
		}
		throw new AssertionError("no level " + name);
	}

	static boolean selected(JsonObject level, String code) {
		for (com.google.gson.JsonElement permission : level.getAsJsonArray("permissions")) {
			if (permission.getAsJsonObject().get("permissionCode").getAsString().equals(code)) {
				return permission.getAsJsonObject().get("selected").getAsBoolean();
			}
		}
		throw new AssertionError("no permission " + code);
	}

	/** Job 3: the owner invites a friend from the page and someone by e-mail; the friend accepts from the page invitations. */
	@Test
	public void friendInvitedAndAccepts() throws Exception {
		String[] friend = newUserWithId();
		Intent adminIntent = createPage(logIn(newUser()), "Chess Club");
		String pageId = adminIntent.getStringExtra("EXTRA_PAGE_ID");
		com.oblalor.speedgcn.AppDriver.post("standin/befriend.json", "userID", me(), "buddyID", friend[1]);

		MyAdminPageActivity admin = show(MyAdminPageActivity.class, adminIntent);
		waitUntil("the page", () -> "Chess Club".equals(((TextView) admin.findViewById(R.id.pagesName)).getText().toString()));
		click(admin, R.id.inviteFriendToJoin);
		InviteMemberJoinPageActivity invite = show(InviteMemberJoinPageActivity.class, nextScreen(admin, InviteMemberJoinPageActivity.class));
		ListView friends = (ListView) invite.findViewById(R.id.list);
		rowView(friends, row(friends, displayName(friend[1]))).findViewById(R.id.item_checkBox).performClick();
		waitUntil("the invitation", () -> invitations(friend[1]) == 1);

		SendInvitationByEmailActivity email = show(SendInvitationByEmailActivity.class, more(admin, R.id.action_5, SendInvitationByEmailActivity.class));
		type(email, R.id.email, "ann@example.com");
		click(email, R.id.send_btn);
		dialogText(email.getString(R.string.success_send_email_to_user, "[ann@example.com]"));
		com.google.gson.JsonArray sent = PagesDriver.asMe("standin/pageReports.json", "pageID", pageId).getAsJsonArray("reports");
		assertEquals("ann@example.com", sent.get(0).getAsJsonArray().get(2).getAsString());
		// A list typed with ", " goes out trimmed.
		type(email, R.id.email, "bob@example.com, cy@example.com");
		click(email, R.id.send_btn);
		dialogText(email.getString(R.string.success_send_email_to_user, "[bob@example.com, cy@example.com]"));

		LandingActivity landing = logIn(friend[0]);
		openProfileTab(landing);
		clickRow((ListView) landing.findViewById(R.id.listview), 2);
		JoinedLikedListActivity mine = show(JoinedLikedListActivity.class, nextScreen(landing, JoinedLikedListActivity.class));
		click(mine, R.id.pages_invite_layout);
		PagesInviteActivity invites = show(PagesInviteActivity.class, nextScreen(mine, PagesInviteActivity.class));
		ListView list = (ListView) invites.findViewById(R.id.listview);
		rowView(list, row(list, "Chess Club")).findViewById(R.id.join_btn).performClick();
		waitUntil("the friend's membership", () -> pageField(pageId, "isFollowed") == 1);
		assertEquals(0, invitations(friend[1]));
	}

	/**
	 * Job 3b: the contest's page group invites the page; the owner finds it in the page's hub and
	 * removes it, then accepts a second one, and the page is the group's.
	 */
	@Test
	public void groupInvitationRemovedThenAccepted() throws Exception {
		Intent adminIntent = createPage(logIn(newUser()), "Dance Studio");
		String pageId = adminIntent.getStringExtra("EXTRA_PAGE_ID");
		com.oblalor.speedgcn.AppDriver.post("standin/inviteToPageGroup.json", "groupID", "9001", "pageID", pageId);
		MyPageDetailActivity hub = openDetail(show(MyAdminPageActivity.class, adminIntent));
		waitUntil("the group invitation counted", () -> hub.countOf(MyPageDetailActivity.ROW_GROUP_INVITE) == 1);
		GroupInviteActivity invites = openHubRow(hub, R.string.activity_groups_invite_your_page_to_join, GroupInviteActivity.class);
		ListView list = (ListView) invites.findViewById(R.id.listview);
		rowView(list, row(list, "Golden Bell")).findViewById(R.id.reject_btn).performClick();
		waitUntil("the invitation removed", () -> pageField(pageId, "groupRequestCount") == 0 && list.getAdapter().getCount() == 0);

		com.oblalor.speedgcn.AppDriver.post("standin/inviteToPageGroup.json", "groupID", "9001", "pageID", pageId);
		GroupInviteActivity again = openHubRow(hub, R.string.activity_groups_invite_your_page_to_join, GroupInviteActivity.class);
		ListView list2 = (ListView) again.findViewById(R.id.listview);
		rowView(list2, row(list2, "Golden Bell")).findViewById(R.id.join_btn).performClick();
		waitUntil("the invitation accepted", again::isFinishing);
		assertEquals(9001, pageField(pageId, "subPageGroup"));
		assertEquals(0, pageField(pageId, "groupRequestCount"));

		// Opened from the invitation's notice, the admin screen forwards to the hub once only.
		org.robolectric.android.controller.ActivityController<MyAdminPageActivity> noticed = Robolectric.buildActivity(
				MyAdminPageActivity.class, new Intent(adminIntent).putExtra("action", "openPageInvitePage")).setup();
		nextScreen(noticed.get(), MyPageDetailActivity.class);
		noticed.pause().resume();
		for (Intent started; (started = shadowOf(noticed.get()).getNextStartedActivity()) != null; )
			assertFalse(String.valueOf(started.getComponent()).contains("MyPageDetailActivity"));
	}

	static int invitations(String userId) {
		try {
			return PagesDriver.as(userId, "pages/pageInviteRequestList.json").getAsJsonArray("pageInviteRequestList").size();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** From the profile tab: my pages list, its search, the keyword typed and searched. */
	static SearchPagesActivity searchPages(LandingActivity landing, String keyword) {
		openProfileTab(landing);
		ListView profile = (ListView) landing.findViewById(R.id.listview);
		clickRow(profile, 2);
		JoinedLikedListActivity mine = show(JoinedLikedListActivity.class, nextScreen(landing, JoinedLikedListActivity.class));
		click(mine, R.id.search_btn);
		SearchPagesActivity search = show(SearchPagesActivity.class, nextScreen(mine, SearchPagesActivity.class));
		waitUntil("the search field", () -> search.findViewById(R.id.search) != null);
		android.widget.EditText field = (android.widget.EditText) search.findViewById(R.id.search);
		field.setText(keyword);
		focus(search, R.id.search);
		field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		return search;
	}

	/** The admin screen's Intent for the signed-in user's page of that name, from My Pages. */
	static Intent adminIntent(LandingActivity landing, String name) {
		openProfileTab(landing);
		click(landing, R.id.myPages);
		MyPagesActivity myPages = show(MyPagesActivity.class, nextScreen(landing, MyPagesActivity.class));
		ListView list = (ListView) myPages.findViewById(R.id.listview);
		clickRow(list, row(list, name));
		return nextScreen(myPages, MyAdminPageActivity.class);
	}

	/** A number (or boolean as 0/1) of the page as the signed-in user sees it on the server. */
	static int pageField(String pageId, String name) {
		try {
			JsonObject page = serverPage(pageId);
			return page.get(name).getAsJsonPrimitive().isBoolean() ? (page.get(name).getAsBoolean() ? 1 : 0) : page.get(name).getAsInt();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static String displayName(String userId) throws Exception {
		return PagesDriver.as(userId, "viewProfile.json", "userID", userId).getAsJsonObject("result").getAsJsonObject("user")
				.get("displayName").getAsString();
	}
}
