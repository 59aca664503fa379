/*
 * Robolectric tests that drive the profile tab of a freshly registered, logged-in user against the
 * live server, reading screens through ProfileDriver and ProfileTest helpers and checking results
 * both on screen and by calling the server directly. The first test decodes the QR image and opens
 * the user's own name card. The second prepares two other users on the server before opening any
 * screen, then walks through the contacts, points, status and favourites screens in turn. Popup
 * menus are found with PostTest.popupList, which searches every window for the newest ListView.
 */
package com.oblalor.speedgcn.view.profile;

import static com.oblalor.speedgcn.AppDriver.click;
import static com.oblalor.speedgcn.AppDriver.nextScreen;
import static com.oblalor.speedgcn.AppDriver.show;
import static com.oblalor.speedgcn.AppDriver.waitUntil;
import static com.oblalor.speedgcn.view.profile.ProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.view.LandingActivity;
import com.oblalor.speedgcn.view.socialfeed.home.HomeNewFeedActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyThingsTest {

	/** Lets ButterKnife's click debounce re-arm (a posted task) before the next test's clicks. */
	@After
	public void idle() {
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}


	@Test
	public void myQrCodeHoldsTheUserAndTheNameCardShows() throws Exception {
		String phone = ProfileDriver.newUser();
		LandingActivity landing = ProfileDriver.logIn(phone, ProfileDriver.PASSWORD).get();
		ProfileFragment tab = ProfileDriver.profileTab(landing);
		String name = tab.mUserName.getText().toString();
		tab.mListView.performItemClick(null, 4, 0);
		MyQrCodeActivity qr = show(MyQrCodeActivity.class, nextScreen(landing, MyQrCodeActivity.class));
		assertEquals(name, text(qr, R.id.username));
		// The drawable's pixels are copied row by row (stride equal to the width) into one int
		// array so that ZXing can read them as a luminance source; the binarizer then turns them
		// into black and white for the QR reader.
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.image_view)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
		// The code must hold the MD5 of the user id that ProfileDriver reports, not the phone
		// number or the display name.
		assertEquals(MyApplication.md5(ProfileDriver.userId()), read);

		tab.introLayout.performClick();
		ProfileSelfInfoActivity card = show(ProfileSelfInfoActivity.class, nextScreen(landing, ProfileSelfInfoActivity.class));
		waitUntil("the name card", () -> text(card, R.id.name).equals(name));
		assertEquals(tab.mSpeedGId.getText().toString(), text(card, R.id.speedgId));
		// Expected text is the label, a space, "+86" and the number that newUser returned.
		assertEquals(card.getString(R.string.my_phone_number) + " +86" + phone, text(card, R.id.phoneNumber));
		click(card, R.id.chat_btn);
		nextScreen(card, MyQrCodeActivity.class);
	}

	@Test
	public void contactsPointsStatusAndFavourites() throws Exception {
		// Only the ids of the other user and the giver are needed, so they log in through the
		// server alone; the app session is opened last and belongs to a third user.
		String other = ProfileDriver.newUser();
		String otherId = SettingsTest.login(other, ProfileDriver.PASSWORD).getAsJsonObject("result").get("userID").getAsString();
		String giverId = SettingsTest.login(ProfileDriver.newUser(), ProfileDriver.PASSWORD).getAsJsonObject("result").get("userID").getAsString();
		LandingActivity landing = ProfileDriver.logIn(ProfileDriver.newUser(), ProfileDriver.PASSWORD).get();
		String userId = ProfileDriver.userId();
		// The other user makes their number visible, and the giver adds this user as a contact,
		// before any screen loads.
		ProfileDriver.asUser(otherId, "updatePhoneNumberPrivacy.json", "show", "true");
		ProfileDriver.asUser(giverId, "contact/add.json", "userID", userId);

		// Taking the other user's name card from that user's card screen, which shows the number.
		UserNameCardActivity otherCard = show(UserNameCardActivity.class, new Intent().putExtra("userId", otherId));
		// A nonzero digit in the id field is taken as the sign that the card has loaded.
		waitUntil("the other card", () -> text(otherCard, R.id.speedgId).matches(".*[1-9].*"));
		assertEquals(otherCard.getString(R.string.my_phone_number) + " +86" + other, text(otherCard, R.id.phoneNumber));
		click(otherCard, R.id.exchange_btn);
		// The button's new label shows that the card was taken.
		waitUntil("the card to be taken", () -> text(otherCard, R.id.exchange_btn).equals(otherCard.getString(R.string.exchange_name_card_type_2)));

		ProfileFragment tab = ProfileDriver.profileTab(landing);
		tab.mContactListBtn.performClick();
		MyContactListActivity contacts = show(MyContactListActivity.class, nextScreen(landing, MyContactListActivity.class));
		ListView rows = (ListView) contacts.findViewById(R.id.listview);
		// Both the adapter count and the laid-out child views must reach two before any row is
		// tapped.
		waitUntil("the contact rows", () -> rows.getCount() == 2 && rows.getChildCount() == 2);
		// Default names are "User " plus 80000000 plus the numeric id, so id 12 gives "User
		// 80000012".
		assertEquals("User " + (80000000 + Integer.parseInt(otherId)), text(contacts, R.id.username));
		// The giver's row ("name card sent" by them): a tap sends mine back, so each holds the other's.
		rows.getChildAt(1).findViewById(R.id.exchange_btn).performClick();
		waitUntil("the cards exchanged", () -> ((android.widget.TextView) rows.getChildAt(1).findViewById(R.id.exchange_btn))
				.getText().toString().equals(contacts.getString(R.string.exchange_name_card_type_3)));
		// Row 0 is the other user's card; giving it back removes that row, leaving one.
		rows.getChildAt(0).findViewById(R.id.exchange_btn).performClick();
		waitUntil("the card to be given back", () -> rows.getCount() == 1);
		com.google.gson.JsonArray left = ProfileDriver.asUser(userId, "contact/list.json").getAsJsonArray("results");
		assertEquals(1, left.size());
		assertEquals(giverId, left.get(0).getAsJsonObject().get("userID").getAsString());
		// On the server only the giver is left, with friendStatus 3.
		assertEquals(3, left.get(0).getAsJsonObject().get("friendStatus").getAsInt());

		tab.mTotalPoint.performClick();
		PointActivity points = show(PointActivity.class, nextScreen(landing, PointActivity.class));
		// One point: the one contact whose card the user holds.
		waitUntil("the points", () -> points.mTotalPoint.getText().toString().equals(points.getString(R.string.total_point, 1)));

		// Row 1 of the profile list opens the feed screen with this user's id as an extra.
		tab.mListView.performItemClick(null, 1, 0);
		Intent status = nextScreen(landing, HomeNewFeedActivity.class);
		assertEquals(userId, status.getStringExtra("userId"));

		// A kept opportunity of the other user's; removing it from the row's menu drops it on the server.
		String kept = ProfileDriver.asUser(otherId, "post.json", "message", "Partner wanted", "business", "true")
				.getAsJsonObject("socialFeed").get("id").getAsString();
		ProfileDriver.asUser(userId, "addFavFeed.json", "feedID", kept);
		tab.mListView.performItemClick(null, 3, 0);
		MyFavoriteBusinessActivity favourites = show(MyFavoriteBusinessActivity.class, nextScreen(landing, MyFavoriteBusinessActivity.class));
		// The count includes footer views, so a single kept row means one plus the footer count.
		waitUntil("the kept row", () -> favourites.listView.getChildCount() > 0 && favourites.listView.getCount() == 1 + favourites.listView.getFooterViewsCount());
		assertEquals(favourites.getString(R.string.my_keep_chance), text(favourites, R.id.toolbar_title));
		favourites.listView.getChildAt(0).findViewById(R.id.option).performClick();
		waitUntil("the row menu", () -> com.oblalor.speedgcn.view.post.PostTest.popupList() != null);
		// The first menu entry removes the row; the confirmation dialog that follows must be
		// accepted with its positive button.
		com.oblalor.speedgcn.view.post.PostTest.popupList().performItemClick(null, 0, 0);
		((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the row removed", () -> favourites.listView.getCount() == favourites.listView.getFooterViewsCount());
		// Once removal is confirmed, the server's favourite list for this user must also be empty.
		assertEquals(0, ProfileDriver.asUser(userId, "listFavFeed.json").getAsJsonArray("results").size());
	}
}
