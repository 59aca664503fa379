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
		LandingActivity landing = ProfileDriver.logIn(ProfileDriver.newUser(), ProfileDriver.PASSWORD).get();
		ProfileFragment tab = ProfileDriver.profileTab(landing);
		String name = tab.mUserName.getText().toString();
		tab.mListView.performItemClick(null, 4, 0);
		MyQrCodeActivity qr = show(MyQrCodeActivity.class, nextScreen(landing, MyQrCodeActivity.class));
		assertEquals(name, text(qr, R.id.username));
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.image_view)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
		assertEquals(MyApplication.md5(ProfileDriver.userId()), read);

		tab.introLayout.performClick();
		ProfileSelfInfoActivity card = show(ProfileSelfInfoActivity.class, nextScreen(landing, ProfileSelfInfoActivity.class));
		waitUntil("the name card", () -> text(card, R.id.name).equals(name));
		assertEquals(tab.mSpeedGId.getText().toString(), text(card, R.id.speedgId));
		click(card, R.id.chat_btn);
		nextScreen(card, MyQrCodeActivity.class);
	}

	@Test
	public void contactsPointsStatusAndFavourites() throws Exception {
		String other = ProfileDriver.newUser();
		String otherId = SettingsTest.login(other, ProfileDriver.PASSWORD).getAsJsonObject("result").get("userID").getAsString();
		LandingActivity landing = ProfileDriver.logIn(ProfileDriver.newUser(), ProfileDriver.PASSWORD).get();
		String userId = ProfileDriver.userId();

		// Taking the other user's name card from that user's card screen.
		UserNameCardActivity otherCard = show(UserNameCardActivity.class, new Intent().putExtra("userId", otherId));
		waitUntil("the other card", () -> text(otherCard, R.id.speedgId).matches(".*[1-9].*"));
		click(otherCard, R.id.exchange_btn);
		waitUntil("the card to be taken", () -> text(otherCard, R.id.exchange_btn).equals(otherCard.getString(R.string.exchange_name_card_type_2)));

		ProfileFragment tab = ProfileDriver.profileTab(landing);
		tab.mContactListBtn.performClick();
		MyContactListActivity contacts = show(MyContactListActivity.class, nextScreen(landing, MyContactListActivity.class));
		ListView rows = (ListView) contacts.findViewById(R.id.listview);
		waitUntil("the contact row", () -> rows.getCount() == 1 && rows.getChildCount() == 1);
		assertEquals("User " + (80000000 + Integer.parseInt(otherId)), text(contacts, R.id.username));
		rows.getChildAt(0).findViewById(R.id.exchange_btn).performClick();
		waitUntil("the card to be given back", () -> rows.getCount() == 0);
		assertEquals(0, ProfileDriver.asUser(userId, "contact/list.json").getAsJsonArray("results").size());

		tab.mTotalPoint.performClick();
		PointActivity points = show(PointActivity.class, nextScreen(landing, PointActivity.class));
		waitUntil("the points", () -> points.mTotalPoint.getText().toString().equals(points.getString(R.string.total_point, 0)));

		tab.mListView.performItemClick(null, 1, 0);
		Intent status = nextScreen(landing, HomeNewFeedActivity.class);
		assertEquals(userId, status.getStringExtra("userId"));

		tab.mListView.performItemClick(null, 3, 0);
		MyFavoriteBusinessActivity favourites = show(MyFavoriteBusinessActivity.class, nextScreen(landing, MyFavoriteBusinessActivity.class));
		waitUntil("the favourites to load", () -> favourites.loadingLayout.getVisibility() == android.view.View.GONE);
		assertEquals(favourites.getString(R.string.my_keep_chance), text(favourites, R.id.toolbar_title));
	}
}
