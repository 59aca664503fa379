package com.oblalor.speedgcn.view.socialfeed;

import static com.oblalor.speedgcn.view.socialfeed.FeedDriver.newUser;
import static com.oblalor.speedgcn.view.socialfeed.FeedDriver.postAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stand-in server's feed rules the feed screens rest on: paging, filters, vote counting, event dates. */
@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {

	static JsonObject feed(String viewer, String... params) throws Exception {
		return postAs(viewer, "pages/getPageFeed.json", params);
	}

	static String post(String user, String message) throws Exception {
		return postAs(user, "post.json", "message", message, "business", "false").getAsJsonObject("socialFeed").get("id").getAsString();
	}

	static String vote(String user, int type, String... options) throws Exception {
		String[] form = new String[4 + options.length * 2];
		form[0] = "message";
		form[1] = "which?";
		form[2] = "type";
		form[3] = String.valueOf(type);
		for (int i = 0; i < options.length; i++) {
			form[4 + 2 * i] = "options[" + i + "]";
			form[5 + 2 * i] = options[i];
		}
		return postAs(user, "postVote.json", form).getAsJsonObject("socialFeed").get("id").getAsString();
	}

	static JsonArray options(JsonObject reply) {
		return reply.getAsJsonObject("socialFeed").getAsJsonArray("options");
	}

	@Test
	public void feedPagesFiltersAndHides() throws Exception {
		String author = newUser();
		String reader = newUser();
		String first = post(author, "one");
		post(author, "two");
		post(author, "three");
		String poll = vote(author, 8, "a", "b");

		JsonObject page1 = feed(reader, "type", "0", "viewUserId", author, "page", "1", "length", "3");
		assertEquals(3, page1.getAsJsonArray("data").size());
		assertEquals(poll, page1.getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString());
		String next = page1.get("pagination").getAsString();
		assertTrue(next.startsWith("/pages/getPageFeed.json?"));
		// The app posts the link without its leading slash.
		JsonObject page2 = postAs(reader, next.substring(1));
		assertEquals(1, page2.getAsJsonArray("data").size());
		assertEquals(first, page2.getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString());
		assertTrue(page2.get("pagination") == null || page2.get("pagination").isJsonNull());

		// Filter rows: votes only, events only (none), business only (none).
		assertEquals(1, feed(reader, "type", "3", "viewUserId", author, "page", "1", "length", "10").getAsJsonArray("data").size());
		assertEquals(0, feed(reader, "type", "4", "viewUserId", author, "page", "1", "length", "10").getAsJsonArray("data").size());
		assertEquals(0, feed(reader, "type", "2", "viewUserId", author, "page", "1", "length", "10").getAsJsonArray("data").size());

		// Hiding takes a post out of the hider's feed only; the author's delete takes it out of all.
		assertEquals(0, postAs(reader, "hiddenPost.json", "id", first).get("code").getAsInt());
		assertEquals(3, feed(reader, "type", "0", "viewUserId", author, "page", "1", "length", "10").getAsJsonArray("data").size());
		assertEquals(4, feed(author, "type", "0", "viewUserId", author, "page", "1", "length", "10").getAsJsonArray("data").size());
		postAs(author, "hiddenPost.json", "id", poll);
		assertEquals(3, feed(author, "type", "0", "viewUserId", author, "page", "1", "length", "10").getAsJsonArray("data").size());
		// Comments page newest first; the link brings the older ones.
		String talk = post(author, "talk");
		for (String c : new String[]{"c1", "c2", "c3"}) {
			postAs(reader, "commentPost.json", "feedID", talk, "message", c);
		}
		JsonObject comments = postAs(reader, "listComment.json", "feedID", talk, "count", "2");
		assertEquals(3, comments.get("commentCount").getAsInt());
		assertEquals("c3", comments.getAsJsonArray("data").get(0).getAsJsonObject().get("message").getAsString());
		JsonObject older = postAs(reader, comments.get("pagination").getAsString().substring(1));
		assertEquals("c1", older.getAsJsonArray("data").get(0).getAsJsonObject().get("message").getAsString());
		assertTrue(older.get("pagination") == null || older.get("pagination").isJsonNull());
		// Not signed in.
		assertEquals(1001, postAs("nobody", "pages/getPageFeed.json", "type", "0").get("code").getAsInt());
	}

	@Test
	public void votesCountOneChoicePerVoter() throws Exception {
		String a = newUser();
		String b = newUser();
		String single = vote(a, 8, "red", "blue");
		JsonArray options = postAs(a, "pages/getFeedById.json", "feedId", single).getAsJsonObject("getFeedInfo").getAsJsonArray("options");
		String red = options.get(0).getAsJsonObject().get("id").getAsString();
		String blue = options.get(1).getAsJsonObject().get("id").getAsString();

		postAs(a, "votePost.json", "feedID", single, "optionID[0]", red);
		JsonArray after = options(postAs(b, "votePost.json", "feedID", single, "optionID[0]", blue));
		assertEquals(1, after.get(0).getAsJsonObject().get("voteCount").getAsInt());
		assertEquals("50.0", after.get(1).getAsJsonObject().get("votePercentage").getAsString());
		assertTrue(after.get(1).getAsJsonObject().get("selected").getAsBoolean());
		assertFalse(after.get(0).getAsJsonObject().get("selected").getAsBoolean());
		// A changes to blue: the earlier choice is replaced, not added.
		after = options(postAs(a, "votePost.json", "feedID", single, "optionID[0]", blue));
		assertEquals(0, after.get(0).getAsJsonObject().get("voteCount").getAsInt());
		assertEquals(2, after.get(1).getAsJsonObject().get("voteCount").getAsInt());
		assertEquals("100.0", after.get(1).getAsJsonObject().get("votePercentage").getAsString());
		// A single-choice vote takes one answer; an unknown answer or none is refused.
		assertEquals(1002, postAs(a, "votePost.json", "feedID", single, "optionID[0]", red, "optionID[1]", blue).get("code").getAsInt());
		assertEquals(1002, postAs(a, "votePost.json", "feedID", single, "optionID[0]", "999999").get("code").getAsInt());
		assertEquals(1002, postAs(a, "votePost.json", "feedID", single).get("code").getAsInt());

		// Multiple choice: percentages are shares of the voters, so they may add up to more than 100.
		String multiple = vote(a, 9, "x", "y");
		JsonArray m = postAs(a, "pages/getFeedById.json", "feedId", multiple).getAsJsonObject("getFeedInfo").getAsJsonArray("options");
		String x = m.get(0).getAsJsonObject().get("id").getAsString();
		String y = m.get(1).getAsJsonObject().get("id").getAsString();
		postAs(a, "votePost.json", "feedID", multiple, "optionID[0]", x, "optionID[1]", y);
		m = options(postAs(b, "votePost.json", "feedID", multiple, "optionID[0]", x));
		assertEquals(2, m.get(0).getAsJsonObject().get("voteCount").getAsInt());
		assertEquals("100.0", m.get(0).getAsJsonObject().get("votePercentage").getAsString());
		assertEquals("50.0", m.get(1).getAsJsonObject().get("votePercentage").getAsString());
		// A vote needs a question and two answers.
		assertEquals(1002, postAs(a, "postVote.json", "message", "q", "type", "8", "options[0]", "only").get("code").getAsInt());
	}

	@Test
	public void eventDatesAndAnswers() throws Exception {
		String host = newUser();
		String guest = newUser();
		// The create screen sends dates and times unpadded; they are stored padded.
		JsonObject event = postAs(host, "postEvent.json", "message", "party", "details", "cake", "date", "2031-1-2",
				"time", "7:3:00", "address", "Hall", "lat", "1.5", "lng", "2.5").getAsJsonObject("socialFeed");
		assertEquals("2031-01-02", event.getAsJsonObject("event").get("date").getAsString());
		assertEquals("07:03:00", event.getAsJsonObject("event").get("time").getAsString());
		assertEquals("", event.getAsJsonObject("event").get("decision").getAsString());
		assertEquals("Hall", event.getAsJsonObject("location").get("address").getAsString());
		assertEquals(1002, postAs(host, "postEvent.json", "message", "party", "date", "2031-13-40", "time", "7:3:00").get("code").getAsInt());
		assertEquals(1002, postAs(host, "postEvent.json", "message", "party", "date", "2031-1-2", "time", "25:00:00").get("code").getAsInt());

		String id = event.get("id").getAsString();
		postAs(guest, "pages/updateEventDecision.json", "feedID", id, "decision", "AGREED");
		postAs(guest, "pages/updateEventDecision.json", "feedID", id, "decision", "REJECTED");
		assertEquals(1002, postAs(guest, "pages/updateEventDecision.json", "feedID", id, "decision", "PERHAPS").get("code").getAsInt());
		JsonObject stored = postAs(host, "pages/getFeedById.json", "feedId", id).getAsJsonObject("getFeedInfo").getAsJsonObject("event");
		assertEquals(0, stored.get("totalAgreed").getAsInt());
		assertEquals(1, stored.get("totalRejected").getAsInt());
		assertEquals(1, postAs(host, "pages/listEventUsers.json", "feedID", id, "decision", "REJECTED").getAsJsonArray("eventUsers").size());
		// Only the host edits.
		assertEquals(1002, postAs(guest, "pages/editEvent.json", "feedID", id, "message", "mine", "date", "2031-1-3", "time", "8:00:00").get("code").getAsInt());
	}
}
