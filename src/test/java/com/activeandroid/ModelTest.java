/*
 * Checks, through the app's model/db classes, how the ORM saves, updates, queries, pages and
 * deletes rows, with each test running against a database set up from its own Robolectric
 * application. The chat helper inserts most of the rows the tests query, and the tests compare
 * what they read back with what was saved.
 */
package com.activeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.activeandroid.query.Select;
import com.oblalor.speedgcn.model.db.AccountChatSQL;
import com.oblalor.speedgcn.model.db.AccountMenuSQL;
import com.oblalor.speedgcn.model.db.MyOrdersSQL;
import com.oblalor.speedgcn.model.db.ShakeUserSQL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.List;

/** The ORM stand-in's rules that the app's model/db classes rely on, through those classes. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, manifest = Config.NONE, application = Application.class)
public class ModelTest {

	@Before
	public void openDatabase() {
		// Runs before each test so that the ORM is bound to the application Robolectric created
		// for that test.
		ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
	}

	private static AccountChatSQL chat(String accountId, String msg, String date) {
		AccountChatSQL chat = new AccountChatSQL();
		chat.AccountID = accountId;
		chat.msg = msg;
		chat.date = date;
		// Every helper row gets status 2, which the later count of seven relies on: five A rows,
		// one B row and the quoted one.
		chat.chatStatus = 2;
		chat.save();
		return chat;
	}

	@Test
	public void saveOfASavedRowUpdatesItAndValuesComeBackTyped() {
		// The 123 milliseconds make the later equality check fail if the stored date lost its
		// sub-second part.
		Date created = new Date(1500000000123L);
		MyOrdersSQL first = MyOrdersSQL.createOrUpdate("o-1", "N1", created);
		// The same key o-1 again must update the row in place rather than add one, so both objects
		// share one id and getAll finds one row.
		MyOrdersSQL again = MyOrdersSQL.createOrUpdate("o-1", "N2", null);

		assertEquals(first.getId(), again.getId());
		List<MyOrdersSQL> all = MyOrdersSQL.getAll();
		assertEquals(1, all.size());
		assertEquals("N2", all.get(0).orderNum);
		// Passing null overwrote the stored date rather than keeping the old one.
		assertNull(all.get(0).createOn);

		MyOrdersSQL.createOrUpdate("o-1", "N3", created);
		assertEquals(created, MyOrdersSQL.getAll().get(0).createOn);
	}

	@Test
	public void whereBindsArgumentsAndOrderLimitOffsetPage() {
		for (int i = 1; i <= 5; i++) {
			chat("A", "a" + i, "2020-01-0" + i);
		}
		chat("B", "b1", "2020-01-09");
		// This id matches one row only if where binds it as a value. Pasted into the SQL text, it
		// would match all seven rows.
		chat("A' OR '1'='1", "quote", "2020-01-08");

		assertEquals(5, AccountChatSQL.getRandom("A").size());
		assertEquals(1, AccountChatSQL.getRandom("A' OR '1'='1").size());
		assertEquals("b1", AccountChatSQL.getFromAccountID("B").msg);
		assertNull(AccountChatSQL.getFromAccountID("C"));
		AccountChatSQL b = AccountChatSQL.getFromAccountID("B");
		assertEquals(2, b.chatStatus);
		assertEquals("b1", AccountChatSQL.getId(b.getId().intValue()).msg);
		// A number argument matches the integer column, a null argument matches nothing.
		assertEquals(7, new Select().from(AccountChatSQL.class).where("chatStatus = ?", 2).execute().size());
		assertEquals(0, new Select().from(AccountChatSQL.class).where("AccountID = ?", (Object) null).execute().size());

		List<AccountChatSQL> page = new Select().from(AccountChatSQL.class).where("AccountID = ?", "A")
				.limit("2").offset("1").orderBy("Date DESC").execute();
		assertEquals(2, page.size());
		assertEquals("a4", page.get(0).msg);
		assertEquals("a3", page.get(1).msg);
		assertEquals(3, AccountChatSQL.setList("A", 3, 0).size());
		assertEquals("a1", AccountChatSQL.getRowID().get(0).msg);
	}

	@Test
	public void deleteRemovesOnlyMatchingRows() {
		chat("A", "a1", "1");
		chat("A", "a2", "2");
		AccountChatSQL kept = chat("B", "b1", "3");
		// Only account A's rows are removed, and the B row keeps its id.
		AccountChatSQL.removeChat("A");
		List<AccountChatSQL> left = AccountChatSQL.getAll();
		assertEquals(1, left.size());
		assertEquals(kept.getId(), left.get(0).getId());

		kept.delete();
		assertTrue(AccountChatSQL.getAll().isEmpty());

		// Delete's executeSingle removes every row with the user_id, whatever the owner.
		for (long owner = 1; owner <= 2; owner++) {
			ShakeUserSQL user = new ShakeUserSQL();
			user.ownerId = owner;
			user.userId = 42L;
			user.save();
		}
		ShakeUserSQL other = new ShakeUserSQL();
		other.ownerId = 1L;
		other.userId = 7L;
		other.save();
		// Both user 42 rows are gone afterwards, while user 7, with the same owner as one of them,
		// stays.
		assertNull(ShakeUserSQL.removeOutOfTimeUser(42L));
		assertNull(ShakeUserSQL.getByUserID(42L));
		assertNotNull(ShakeUserSQL.getByUserID(7L));
	}

	@Test
	public void modelColumnStoresTheRowIdAndLoadsTheRow() {
		AccountChatSQL chat = chat("A", "menu owner", "1");
		AccountMenuSQL menu = new AccountMenuSQL();
		// The saved menu stores the chat's row id, and reading the menu back loads the whole chat
		// row, message included.
		menu.ActionID = chat;
		menu.Title = "Help";
		menu.save();

		List<Model> menus = AccountMenuSQL.getMenuListByID(chat.getId());
		assertEquals(1, menus.size());
		AccountMenuSQL loaded = (AccountMenuSQL) menus.get(0);
		assertEquals("Help", loaded.Title);
		assertEquals(chat.getId(), loaded.ActionID.getId());
		assertEquals("menu owner", loaded.ActionID.msg);
	}
}
