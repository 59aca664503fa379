/*
 * Checks the page rules the server enforces by calling its endpoints directly as different users
 * and comparing the numeric code or fields of each JSON reply. Before each test, a fresh owner
 * creates a page whose id the tests and helpers share through the pageId field. joinRequestStates
 * walks one user's requests through cancel, reject and accept, then an invitation. rolesAndLevels
 * creates a custom level, assigns and removes a member, and fills the level limit. The helpers
 * wrap common calls so each assertion reads as one user, one endpoint and one expected code, with
 * 0 meaning success.
 */
package com.oblalor.speedgcn.view.page;

import static com.oblalor.speedgcn.view.page.PagesDriver.as;
import static com.oblalor.speedgcn.view.page.PagesDriver.newUserId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the pages jobs rest on, as the stand-in server keeps them: join requests, roles, levels. */
@RunWith(RobolectricTestRunner.class)
public class PagesRulesTest {

	/**
	 * Reply codes these tests expect: NOT_ALLOWED when the caller lacks the role for an action,
	 * BAD_STATE when the request or user is not in a state that permits it.
	 */
	static final int NOT_ALLOWED = 1003;
	static final int BAD_STATE = 1005;

	/**
	 * Set anew by page() before every test, so no two tests share a page, its members or its
	 * levels.
	 */
	String owner;
	String pageId;

	@Before
	public void page() throws Exception {
		owner = newUserId();
		// The owner starts as the page's only member, which is why memberCount is 1 after the
		// second request is rejected.
		JsonObject created = as(owner, "pages/createPagesAccount.json", "pageName", "Rules", "subCategoryID", "21");
		pageId = created.getAsJsonObject("page").get("id").getAsString();
	}

	/** A join request is pending until accepted, rejected or cancelled, and only then changes. */
	@Test
	public void joinRequestStates() throws Exception {
		String ann = newUserId();
		String bob = newUserId();
		String first = request(ann);
		// Asking again while a request is pending returns the same id rather than a second
		// request.
		assertEquals("the same pending request again", first, request(ann));
		assertTrue(page(ann).get("isRequested").getAsBoolean());

		// Only the requester may cancel, and a cancelled request can no longer be accepted.
		assertEquals(NOT_ALLOWED, code(bob, "pages/cancelJoinRequest.json", "pageJoinRequestID", first));
		assertEquals(0, code(ann, "pages/cancelJoinRequest.json", "pageJoinRequestID", first));
		assertEquals(BAD_STATE, code(owner, "pages/acceptJoinRequest.json", "pageJoinRequestID", first));
		assertFalse(page(ann).get("isRequested").getAsBoolean());

		String second = request(ann);
		// Accepting needs a role that the requester lacks, even for their own request.
		assertEquals(NOT_ALLOWED, code(ann, "pages/acceptJoinRequest.json", "pageJoinRequestID", second));
		assertEquals(0, code(owner, "pages/rejectJoinRequest.json", "pageJoinRequestID", second));
		assertEquals(BAD_STATE, code(owner, "pages/acceptJoinRequest.json", "pageJoinRequestID", second));
		assertEquals(1, page(owner).get("memberCount").getAsInt());

		String third = request(ann);
		assertEquals(0, code(owner, "pages/acceptJoinRequest.json", "pageJoinRequestID", third));
		assertEquals(BAD_STATE, code(owner, "pages/rejectJoinRequest.json", "pageJoinRequestID", third));
		// Once the user is a member, a new join request is a state error, not a new pending
		// request.
		assertEquals(BAD_STATE, code(ann, "pages/requestJoinPage.json", "pageID", pageId));
		assertEquals("MEMBER", type(ann));

		// A plain member may not accept others, nor invite; an invitation is answered by the invitee.
		String bobs = request(bob);
		assertEquals(NOT_ALLOWED, code(ann, "pages/acceptJoinRequest.json", "pageJoinRequestID", bobs));
		assertEquals(NOT_ALLOWED, code(ann, "pages/inviteToJoinPage.json", "pageID", pageId, "userID", bob));
		String carl = newUserId();
		assertEquals(0, code(owner, "pages/inviteToJoinPage.json", "pageID", pageId, "userID", carl));
		// The list is paged, and the first entry is taken because the owner sent carl just one
		// invitation.
		JsonObject invites = as(carl, "pages/pageInviteRequestList.json", "page", "0", "length", "10");
		String invite = invites.getAsJsonArray("pageInviteRequestList").get(0).getAsJsonObject().get("pageJoinRequestID").getAsString();
		assertEquals(NOT_ALLOWED, code(owner, "pages/acceptJoinInvitation.json", "pageJoinRequestID", invite));
		assertEquals(0, code(carl, "pages/acceptJoinInvitation.json", "pageJoinRequestID", invite));
		assertEquals("MEMBER", type(carl));
		// Listed without paging fields, the accepted invitation is gone.
		assertEquals(0, as(carl, "pages/pageInviteRequestList.json").getAsJsonArray("pageInviteRequestList").size());
	}

	/** Levels: who may make and assign them, the owner's level fixed, a level's permissions in force. */
	@Test
	public void rolesAndLevels() throws Exception {
		String ann = member();
		assertEquals(NOT_ALLOWED, code(ann, "pageMembers/addCustomMemberType.json", "pageID", pageId, "memberType", "Helpers"));
		JsonObject added = as(owner, "pageMembers/addCustomMemberType.json", "pageID", pageId, "memberType", "Helpers",
				"permissionIDs[0]", "3");
		// A duplicate name differing only in case still gets code 0 but carries a message, so name
		// clashes are checked without regard to case.
		assertFalse("no warning on success", added.has("message"));
		String helpers = added.getAsJsonObject("memberType").get("memberTypeID").getAsString();
		JsonObject again = as(owner, "pageMembers/addCustomMemberType.json", "pageID", pageId, "memberType", "helpers");
		assertEquals(0, again.get("code").getAsInt());
		assertTrue("a name in use is a warning", again.has("message"));

		// Only members go on a level; the owner and the Owner level stay as they are.
		String outsider = newUserId();
		// An outsider and the owner both fail as state errors. Assigning to the Owner level, or a
		// member placing themselves, fails as not allowed.
		assertEquals(BAD_STATE, code(owner, "pageMembers/assignMembers.json", "pageID", pageId, "memberTypeID", helpers,
				"userIDs[0]", outsider));
		assertEquals(BAD_STATE, code(owner, "pageMembers/assignMembers.json", "pageID", pageId, "memberTypeID", helpers,
				"userIDs[0]", owner));
		assertEquals(NOT_ALLOWED, code(owner, "pageMembers/assignMembers.json", "pageID", pageId, "memberTypeID",
				levelId("OWNER"), "userIDs[0]", ann));
		assertEquals(NOT_ALLOWED, code(ann, "pageMembers/assignMembers.json", "pageID", pageId, "memberTypeID", helpers,
				"userIDs[0]", ann));
		// The fixed Admin level cannot be renamed, even by the owner.
		assertEquals(NOT_ALLOWED, code(owner, "pageMembers/editCustomMemberType.json", "memberTypeID", levelId("ADMIN"),
				"memberType", "Bosses"));

		// On Helpers (APPROVE_MEMBER only) Ann accepts requests but still may not edit the page.
		assertEquals(0, code(owner, "pageMembers/assignMembers.json", "pageID", pageId, "memberTypeID", helpers, "userIDs[0]", ann));
		// Assignment shows in the member's own view as the level's name.
		assertEquals("Helpers", page(ann).get("memberType").getAsString());
		String carls = request(newUserId());
		assertEquals(0, code(ann, "pages/acceptJoinRequest.json", "pageJoinRequestID", carls));
		assertEquals(NOT_ALLOWED, code(ann, "pages/editPagesAccount.json", "pageID", pageId, "pageName", "Mine"));

		// Taken off the level: back on Member, and the permission is gone.
		assertEquals(0, code(owner, "pageMembers/removeAssignedMember.json", "pageID", pageId, "userIDs[0]", ann));
		assertEquals("MEMBER", type(ann));
		// A fresh request from a new user, so only ann's lost permission can make this fail.
		assertEquals(NOT_ALLOWED, code(ann, "pages/acceptJoinRequest.json", "pageJoinRequestID", request(newUserId())));

		// At most eight levels: three fixed, Helpers, four more.
		for (int i = 0; i < 4; i++) {
			assertEquals(0, code(owner, "pageMembers/addCustomMemberType.json", "pageID", pageId, "memberType", "L" + i));
		}
		// A fifth custom level would be the ninth in all. It is refused with code 1001, and the
		// list then reports allowCreate false.
		assertEquals(1001, code(owner, "pageMembers/addCustomMemberType.json", "pageID", pageId, "memberType", "L9"));
		assertFalse(as(owner, "pageMembers/listMyMemberType.json", "pageID", pageId).get("allowCreate").getAsBoolean());
	}

	/**
	 * Returns the id of the user's join request to this page; for a request already pending, that
	 * is the existing id.
	 */
	String request(String userId) throws Exception {
		return as(userId, "pages/requestJoinPage.json", "pageID", pageId).getAsJsonObject("pageJoinRequest")
				.get("pageJoinRequestID").getAsString();
	}

	/**
	 * Adds a new plain member by having the owner accept the user's request, failing the test
	 * unless that call succeeds.
	 */
	String member() throws Exception {
		String userId = newUserId();
		assertEquals(0, code(owner, "pages/acceptJoinRequest.json", "pageJoinRequestID", request(userId)));
		return userId;
	}

	/**
	 * The page as that viewer sees it; isRequested and userPermission depend on who asks.
	 */
	JsonObject page(String viewer) throws Exception {
		return as(viewer, "pages/getPageAccountByID.json", "pageID", pageId).getAsJsonObject("page");
	}

	/**
	 * The type of the user's level, such as MEMBER or OWNER, not its display name.
	 */
	String type(String userId) throws Exception {
		return page(userId).getAsJsonObject("userPermission").getAsJsonObject("memberType").get("type").getAsString();
	}

	/**
	 * Looks up a fixed level's id by its type in the owner's level list, failing the test when no
	 * level has that type.
	 */
	String levelId(String type) throws Exception {
		for (JsonElement level : as(owner, "pageMembers/listMyMemberType.json", "pageID", pageId).getAsJsonArray("memberTypes")) {
			if (level.getAsJsonObject().get("type").getAsString().equals(type)) {
				return level.getAsJsonObject().get("memberTypeID").getAsString();
			}
		}
		throw new AssertionError("no level " + type);
	}

	/**
	 * The reply code of one call; nameValues alternates field names and their values.
	 */
	static int code(String userId, String path, String... nameValues) throws Exception {
		return as(userId, path, nameValues).get("code").getAsInt();
	}
}
