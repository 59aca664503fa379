package com.oblalor.speedgcn.view.page;

import static com.oblalor.speedgcn.AppDriver.click;
import static com.oblalor.speedgcn.AppDriver.logInNewUser;
import static com.oblalor.speedgcn.AppDriver.nextScreen;
import static com.oblalor.speedgcn.AppDriver.show;
import static com.oblalor.speedgcn.AppDriver.waitUntil;
import static com.oblalor.speedgcn.view.page.PagesDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.db.MyPagesSQL;
import com.oblalor.speedgcn.view.LandingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pages jobs, each from the app's start with a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	/** Job 1: a page is created from My Pages and then shows there. */
	@Test
	public void createPageShowsInMyPages() throws Exception {
		LandingActivity landing = logInNewUser();
		Intent admin = createPage(landing, "Noodle Bar");
		String pageId = admin.getStringExtra("EXTRA_PAGE_ID");

		MyAdminPageActivity page = show(MyAdminPageActivity.class, admin);
		TextView name = (TextView) page.findViewById(R.id.pagesName);
		waitUntil("the page's name", () -> "Noodle Bar".equals(name.getText().toString()));
		assertEquals("Local Business - Restaurant", ((TextView) page.findViewById(R.id.pages_category)).getText().toString());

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
}
