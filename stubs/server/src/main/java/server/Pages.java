/*
 * Pages of the stand-in server (not the real service), data in memory: creating and editing a
 * page, its categories, likes, members and member levels (member types with permissions), join
 * requests and invitations, its notifications, reports and pictures, and the page with the most
 * members (the feed's high-follow row). A contestant's page in the video contest is a page here too
 * (pageType GOLDENBELL, made by Contest). (A level's group chat is an ordinary group room of the
 * chat, see ChatRooms.) Shapes are those of the app's model/json
 * classes (JPages, JPagesCover, JMemberTypesCover, JPageMemberType, JPageJoinRequestsCover,
 * JPageInviteRequestCover, JNotificationListCover, JMainCategoriesCover, JSubCategoriesCover).
 *
 * Rules: every page has three fixed levels, Owner (all permissions, its one member is the
 * creator), Admin (all but publishing, which only the owner may do) and Member (none), and up to
 * MAX_LEVELS levels in all; custom levels are added by a member holding ASSIGN_PAGE_MEMBER.
 * A user joins by a request that a member holding APPROVE_MEMBER accepts, or by accepting an
 * invitation from a member holding INVITE_MEMBER; a join request is PENDING until it is
 * ACCEPTED, REJECTED or CANCELLED (by its sender), and only a pending one can change. Members are
 * put on a level by a member holding ASSIGN_PAGE_MEMBER; the owner's level never changes, and
 * removing a member from a level puts the member back on Member.
 *
 * Page groups: the one page group here is the video contest's (Contest.GROUP_ID). The group's back
 * office (standin/inviteToPageGroup.json here) invites a page; a member holding EDIT_PAGE sees the
 * pending invitations (JPageGroupAcceptListCover) and accepts one, which makes the page the group's
 * (subPageGroup), or removes it.
 */
package server;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Pages {

	/** Permissions: id, code (what MyApplication.setUpPermissionData reads), name, description. */
	static final String[][] PERMISSIONS = {
			{"1", "EDIT_PAGE", "Edit page", "Edit the page's about, pictures and settings"},
			{"2", "POST_PAGE", "Post", "Post to the page"},
			{"3", "APPROVE_MEMBER", "Approve members", "Accept or reject join requests"},
			{"4", "BLOCK_MEMBER", "Block members", "Block a member of the page"},
			{"5", "SPEEDCAST", "SpeedCast", "SpeedCast the page's posts"},
			{"6", "INSIGHT", "Insight", "See the page's statistics"},
			{"7", "ASSIGN_PAGE_MEMBER", "Manage levels", "Create levels and assign members to them"},
			{"8", "INVITE_MEMBER", "Invite members", "Invite friends to join the page"},
			{"9", "RECEIVE_SENSITIVE_INFO", "Sensitive information", "Receive the page's sensitive information"},
			{"10", "RECEIVE_CUSTOMER_SERVICE", "Customer service", "Receive the page's customer service messages"},
			{"11", "CREATE_EVENT", "Events", "Create events on the page"},
	};

	/** Main categories (id, name) and their sub-categories (id, name). */
	static final String[][] MAIN_CATEGORIES = {
			{"2", "Local Business"}, {"3", "Organization"}, {"4", "Brand"}, {"5", "Entertainment"}, {"6", "People"}};
	static final String[][][] SUB_CATEGORIES = {
			{{"21", "Restaurant"}, {"22", "Shop"}, {"23", "Hotel"}},
			{{"31", "School"}, {"32", "Club"}, {"33", "Charity"}},
			{{"41", "Product"}, {"42", "Website"}},
			{{"51", "Music"}, {"52", "Film"}, {"53", "Sport"}},
			{{"61", "Artist"}, {"62", "Public figure"}}};

	static final int MAX_LEVELS = 8;
	static final int MAX_PAGES_PER_USER = 5;
	/** Codes: no such page or request, not allowed, bad state. */
	static final int NOT_ALLOWED = 1003;
	static final int BAD_STATE = 1005;

	static final String OWNER = "OWNER", ADMIN = "ADMIN", MEMBER = "MEMBER", CUSTOM = "CUSTOM";
	static final String PENDING = "PENDING", ACCEPTED = "ACCEPTED", REJECTED = "REJECTED", CANCELLED = "CANCELLED";
	static final String REQUEST = "REQUEST", INVITE = "INVITE";

	static final class Level {
		final long id;
		String name;
		final String type;
		final Set<Long> permissions = new LinkedHashSet<>();

		Level(long id, String name, String type) {
			this.id = id;
			this.name = name;
			this.type = type;
		}
	}

	static final class JoinRequest {
		final long id;
		final Page page;
		final String userId;
		final String kind;
		final String byUserId;
		String status = PENDING;
		final Date on = new Date();

		JoinRequest(long id, Page page, String userId, String kind, String byUserId) {
			this.id = id;
			this.page = page;
			this.userId = userId;
			this.kind = kind;
			this.byUserId = byUserId;
		}
	}

	static final class Note {
		final long id;
		final String action;
		final String userId;
		/** Who accepted the user's join request, if someone did. */
		final String acceptUserId;
		final Date on = new Date();

		Note(long id, String action, String userId, String acceptUserId) {
			this.id = id;
			this.action = action;
			this.userId = userId;
			this.acceptUserId = acceptUserId;
		}
	}

	static final class Page {
		final long id;
		final String ownerId;
		String name, intro, keyword, mainCategoryID, subCategoryID, image, cover;
		/** A contestant's page in the video contest: GOLDENBELL (see Contest); else null. */
		String pageType;
		double latitude, longitude;
		String status = "ACTIVE";
		boolean alert = true;
		final List<String[]> contacts = new ArrayList<>();
		final List<Level> levels = new ArrayList<>();
		/** Members by user id: their level. */
		final Map<String, Level> members = new LinkedHashMap<>();
		final Set<String> likes = new LinkedHashSet<>();
		final Set<String> blocked = new LinkedHashSet<>();
		final List<Note> notes = new ArrayList<>();
		final List<String[]> reports = new ArrayList<>();
		/** Unread counts the admin screens clear: new likes, new joins, notifications. */
		int newLikes, newJoins, newNotes;
		String roomID;
		/** The page group the page belongs to (it accepted the group's invitation), else 0. */
		long group;

		Page(long id, String ownerId) {
			this.id = id;
			this.ownerId = ownerId;
		}

		Level level(String type) {
			for (Level level : levels) {
				if (level.type.equals(type)) {
					return level;
				}
			}
			return null;
		}

		Level levelById(String id) {
			for (Level level : levels) {
				if (String.valueOf(level.id).equals(id)) {
					return level;
				}
			}
			return null;
		}

		boolean can(String userId, String code) {
			Level level = members.get(userId);
			return level != null && level.permissions.contains(permissionId(code));
		}
	}

	private static final Map<Long, Page> PAGES = new LinkedHashMap<>();
	private static final Map<Long, JoinRequest> REQUESTS = new LinkedHashMap<>();
	/** Pending invitations of a page group: id -> {page id, group id, sent on}. */
	private static final Map<Long, Object[]> GROUP_INVITES = new LinkedHashMap<>();
	/** The page groups: id -> name. */
	static final Map<Long, String> PAGE_GROUPS = Map.of(Contest.GROUP_ID, "Golden Bell");
	private static final Map<String, byte[]> MEDIA = new LinkedHashMap<>();
	private static long nextId = 1;

	private Pages() {
	}

	static void register() {
		Map<String, StandInServer.Endpoint> r = StandInServer.ROUTES;
		r.put("pages/canCreatePage.json", Pages::canCreatePage);
		r.put("pages/listPageMainCategories.json", Pages::listPageMainCategories);
		r.put("pages/listSubCategoriesByMain.json", Pages::listSubCategoriesByMain);
		r.put("pages/createPagesAccount.json", Pages::createPagesAccount);
		r.put("pages/editPagesAccount.json", Pages::editPagesAccount);
		r.put("pages/updatePageCover.json", Pages::updatePageCover);
		r.put("pages/publishPagesAccount.json", request -> publish(request, "ACTIVE"));
		r.put("pages/unpublishPagesAccount.json", request -> publish(request, "INACTIVE"));
		r.put("pages/listMyPagesAccount.json", Pages::listMyPagesAccount);
		r.put("pages/getPageAccountByID.json", Pages::getPageAccountByID);
		r.put("pages/getHomeFeed.json", Pages::getHomeFeed);
		r.put("pages/searchPageAccount.json", Pages::searchPageAccount);
		r.put("pages/listJoinedLikedPageAccount.json", Pages::listJoinedLikedPageAccount);
		r.put("pages/updateLikePage.json", Pages::updateLikePage);
		r.put("pages/requestJoinPage.json", Pages::requestJoinPage);
		r.put("pages/cancelJoinRequest.json", Pages::cancelJoinRequest);
		r.put("pages/listReceivedRequest.json", Pages::listReceivedRequest);
		r.put("pages/acceptJoinRequest.json", request -> answerRequest(request, REQUEST, ACCEPTED));
		r.put("pages/rejectJoinRequest.json", request -> answerRequest(request, REQUEST, REJECTED));
		r.put("pages/searchBuddies.json", Pages::searchBuddies);
		r.put("pages/inviteToJoinPage.json", Pages::inviteToJoinPage);
		r.put("pages/cancelJoinInvitation.json", Pages::cancelJoinInvitation);
		r.put("pages/pageInviteRequestList.json", Pages::pageInviteRequestList);
		r.put("pages/acceptJoinInvitation.json", request -> answerRequest(request, INVITE, ACCEPTED));
		r.put("pages/rejectJoinInvitation.json", request -> answerRequest(request, INVITE, REJECTED));
		r.put("pages/inviteExternalImportFriendToPageByEmail.json", Pages::inviteByEmail);
		r.put("pages/listNewJoinedMembers.json", request -> listNew(request, "JOINED"));
		r.put("pages/listNewLikedMembers.json", request -> listNew(request, "PAGELIKED"));
		r.put("pages/blockMember.json", Pages::blockMember);
		r.put("pages/listPageNotification.json", Pages::listPageNotification);
		r.put("pages/updateNotificationAlert.json", Pages::updateNotificationAlert);
		r.put("pages/reportPage.json", Pages::reportPage);
		r.put("pageMembers/listAllPermissions.json", Pages::listAllPermissions);
		r.put("pageMembers/listMyMemberType.json", Pages::listMyMemberType);
		r.put("pageMembers/addCustomMemberType.json", Pages::addCustomMemberType);
		r.put("pageMembers/editCustomMemberType.json", Pages::editCustomMemberType);
		r.put("pageMembers/listMembersByType.json", Pages::listMembersByType);
		r.put("pageMembers/searchPageMembers.json", Pages::searchPageMembers);
		r.put("pageMembers/assignMembers.json", Pages::assignMembers);
		r.put("pageMembers/removeAssignedMember.json", Pages::removeAssignedMember);
		r.put("pageGroup/acceptList.json", Pages::groupInvitations);
		r.put("pageGroup/acceptRequest.json", request -> answerGroupInvitation(request, true));
		r.put("pageGroup/removeRequest.json", request -> answerGroupInvitation(request, false));
		r.put("standin/inviteToPageGroup.json", Pages::inviteToPageGroup);
		r.put("standin/pageReports.json", Pages::pageReports);
		// Tests only: two users become friends (the contacts area's flows make friends in the app).
		r.put("standin/befriend.json", request -> {
			synchronized (Store.class) {
				Store.User a = Store.user(request.get("userID"));
				Store.User b = Store.user(request.get("buddyID"));
				if (a == null || b == null) {
					return Reply.fail(Reply.NOT_FOUND, "no such user");
				}
				a.buddies.add(b.userID);
				b.buddies.add(a.userID);
				return Reply.ok();
			}
		});
		// For tests: a chat room as ChatRooms holds it (a level's group chat is an ordinary group
		// room made by create-room): {room: {roomName, users}}.
		r.put("standin/chatRoom.json", request -> {
			ChatRooms.Room room = ChatRooms.find(request.get("room"));
			if (room == null) {
				return Reply.fail(Reply.NOT_FOUND, "no such room");
			}
			synchronized (ChatRooms.class) {
				return Reply.ok("room", Reply.obj("roomName", room.name, "users", new ArrayList<>(room.members)));
			}
		});
	}

	// ---- helpers ----

	static Long permissionId(String code) {
		for (String[] p : PERMISSIONS) {
			if (p[1].equals(code)) {
				return Long.valueOf(p[0]);
			}
		}
		return null;
	}

	static Page page(String id) {
		try {
			return id == null ? null : PAGES.get(Long.valueOf(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static Map<String, Object> noPage(String id) {
		return Reply.fail(Reply.NOT_FOUND, "no such page: " + id);
	}

	static Map<String, Object> notAllowed() {
		return Reply.fail(NOT_ALLOWED, "you may not do this on this page");
	}

	/** The ids a list parameter carries: name[0], name[1], ... (or one plain name). */
	static List<String> list(StandInServer.Request request, String name) {
		List<String> values = new ArrayList<>();
		if (!Reply.blank(request.get(name))) {
			values.add(request.get(name).trim());
		}
		for (int i = 0; request.params.containsKey(name + "[" + i + "]"); i++) {
			values.add(request.get(name + "[" + i + "]").trim());
		}
		return values;
	}

	/** Keeps an uploaded picture and returns its media path (served back under that path). */
	static String keep(String kind, byte[] bytes) {
		String path = "pages/media/" + kind + (nextId++) + ".jpg";
		MEDIA.put(path, bytes);
		StandInServer.ROUTES.put(path, request -> MEDIA.get(path));
		return path;
	}

	static String[] mainCategory(String id) {
		for (String[] c : MAIN_CATEGORIES) {
			if (c[0].equals(id)) {
				return c;
			}
		}
		return null;
	}

	static String[] subCategory(String id) {
		for (int i = 0; i < SUB_CATEGORIES.length; i++) {
			for (String[] s : SUB_CATEGORIES[i]) {
				if (s[0].equals(id)) {
					return new String[]{MAIN_CATEGORIES[i][0], MAIN_CATEGORIES[i][1], s[0], s[1]};
				}
			}
		}
		return null;
	}

	static JoinRequest pending(Page page, String userId) {
		for (JoinRequest request : REQUESTS.values()) {
			if (request.page == page && request.userId.equals(userId) && request.status.equals(PENDING)) {
				return request;
			}
		}
		return null;
	}

	/**
	 * The chat room of the page with that id (ChatRooms.PAGE_ROOM + id) as the chat holds it:
	 * {name, owner, members (its members and followers), owners (its owners and admins)}, or null.
	 */
	static Object[] pageRoom(String pageId) {
		synchronized (Store.class) {
			Page page = page(pageId);
			if (page == null) {
				return null;
			}
			Set<String> members = new LinkedHashSet<>(page.members.keySet());
			members.addAll(page.likes);
			members.removeAll(page.blocked);
			List<String> owners = new ArrayList<>();
			for (Map.Entry<String, Level> member : page.members.entrySet()) {
				if (member.getValue().type.equals(OWNER) || member.getValue().type.equals(ADMIN)) {
					owners.add(member.getKey());
				}
			}
			return new Object[]{page.name, page.ownerId, members, owners};
		}
	}

	static void join(Page page, String userId, String acceptUserId) {
		if (!page.members.containsKey(userId)) {
			page.members.put(userId, page.level(MEMBER));
			page.notes.add(new Note(nextId++, "JOINED", userId, acceptUserId));
			page.newJoins++;
			page.newNotes++;
		}
	}

	// ---- JSON shapes ----

	/** JUser, its avatar dated (the page screens sign their avatar images with that date). */
	@SuppressWarnings("unchecked")
	static Map<String, Object> user(Store.User user, Store.User viewer) {
		Map<String, Object> json = Users.jUser(user, viewer);
		Object avatar = json.get("avatar");
		if (avatar instanceof Map) {
			((Map<String, Object>) avatar).put("date", Store.date(user.createdAt));
		}
		return json;
	}

	static Map<String, Object> permission(String[] p, boolean selected) {
		return Reply.obj("permissionID", Long.valueOf(p[0]), "permission", p[2], "permissionCode", p[1], "selected", selected);
	}

	/** JPageMemberType; with its members when members is true. */
	static Map<String, Object> level(Page page, Level level, Store.User viewer, boolean members) {
		// The whole catalogue, each marked selected when the level holds it (the level screens
		// index it alongside listAllPermissions).
		List<Object> permissions = new ArrayList<>();
		for (String[] p : PERMISSIONS) {
			permissions.add(permission(p, level.permissions.contains(Long.valueOf(p[0]))));
		}
		int total = 0;
		List<Object> list = new ArrayList<>();
		for (Map.Entry<String, Level> member : page.members.entrySet()) {
			if (member.getValue() == level) {
				total++;
				Store.User user = Store.user(member.getKey());
				if (members && user != null) {
					list.add(Reply.obj("user", user(user, viewer), "memberType", level(page, level, viewer, false)));
				}
			}
		}
		return Reply.obj(
				"memberTypeID", level.id,
				"memberType", level.name,
				"type", level.type,
				"totalMembers", String.valueOf(total),
				"allowAssign", !level.type.equals(OWNER) && viewer != null && page.can(viewer.userID, "ASSIGN_PAGE_MEMBER"),
				"members", list,
				"permissions", permissions);
	}

	/** JPages as viewer sees the page. */
	static Map<String, Object> jPage(Page page, Store.User viewer) {
		String[] sub = subCategory(page.subCategoryID);
		String[] main = sub != null ? new String[]{sub[0], sub[1]} : mainCategory(page.mainCategoryID);
		Store.User owner = Store.user(page.ownerId);
		Level level = viewer == null ? null : page.members.get(viewer.userID);
		JoinRequest request = viewer == null ? null : pending(page, viewer.userID);
		List<Object> contacts = new ArrayList<>();
		for (String[] c : page.contacts) {
			contacts.add(Reply.obj("contactID", c[0], "label", c[1], "value", c[2]));
		}
		List<Object> joined = new ArrayList<>();
		for (String memberId : page.members.keySet()) {
			Store.User member = Store.user(memberId);
			if (member != null) {
				joined.add(user(member, viewer));
			}
		}
		int pendingRequests = 0;
		for (JoinRequest r : REQUESTS.values()) {
			if (r.page == page && r.kind.equals(REQUEST) && r.status.equals(PENDING)) {
				pendingRequests++;
			}
		}
		boolean admin = level != null && !level.type.equals(MEMBER);
		int groupInvitations = 0;
		for (Object[] invitation : GROUP_INVITES.values()) {
			if (invitation[0].equals(page.id)) {
				groupInvitations++;
			}
		}
		return Reply.obj(
				"id", page.id,
				"accountName", page.name,
				"pageType", page.pageType,
				"category", main == null ? null : main[1],
				"imageCover", page.cover,
				"accountImage", page.image,
				"keyword", page.keyword,
				"intro", page.intro,
				"selectedCategory", Reply.obj(
						"mainCategoryID", main == null ? null : main[0],
						"mainCategory", main == null ? "" : main[1],
						"subCategoryID", sub == null ? null : sub[2],
						"subCategory", sub == null ? "" : sub[3]),
				"users", owner == null ? null : user(owner, viewer),
				"userPermission", level == null ? null : Reply.obj(
						"user", user(viewer, viewer),
						"memberType", level(page, level, viewer, false)),
				"memberType", level == null ? null : level.name,
				"status", page.status,
				"isLiked", viewer != null && page.likes.contains(viewer.userID),
				"isFollowed", level != null,
				"isRequested", request != null && request.kind.equals(REQUEST),
				"pageJoinRequestID", request == null ? null : String.valueOf(request.id),
				"isReceiveMsg", page.alert,
				"roomID", page.roomID,
				"latitude", page.latitude,
				"longitude", page.longitude,
				"memberCount", page.members.size(),
				"likeCount", page.likes.size(),
				"joinedAndLikeCount", page.members.size() + page.likes.size(),
				"joinedUsers", joined,
				"pageJoinedCount", admin ? page.newJoins : 0,
				"pageLikeCount", admin ? page.newLikes : 0,
				"pageNotificationCount", admin ? page.newNotes : 0,
				"pageRequestCount", admin ? pendingRequests : 0,
				"subPageGroup", page.group,
				"groupRequestCount", admin ? groupInvitations : 0,
				"contactList", contacts);
	}

	static Map<String, Object> joinRequest(JoinRequest request, Store.User viewer) {
		Store.User user = Store.user(request.userId);
		return Reply.obj(
				"pageJoinRequestID", String.valueOf(request.id),
				"requestedOn", request.on,
				"status", request.status,
				"user", user == null ? null : user(user, viewer));
	}

	static List<Object> page(List<Object> all, StandInServer.Request request) {
		return page(all, request, 1);
	}

	/** first is the number of the first page: 1 for most lists, 0 for those whose screens count from 0. */
	static List<Object> page(List<Object> all, StandInServer.Request request, int first) {
		int page = Math.max(first, Session.number(request.get("page"), first));
		int length = Session.number(request.get("length"), 0);
		if (length <= 0) {
			return all;
		}
		int from = Math.min(all.size(), (page - first) * length);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + length)));
	}

	// ---- creating and editing ----

	static Object canCreatePage(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			int owned = 0;
			for (Page page : PAGES.values()) {
				if (page.ownerId.equals(me.userID)) {
					owned++;
				}
			}
			if (owned >= MAX_PAGES_PER_USER) {
				return Reply.obj("code", 1006, "message", "you have created the most pages you may", "url", Session.HOST + "pages/packages");
			}
			return Reply.ok("createPages", true);
		}
	}

	static Object listPageMainCategories(StandInServer.Request request) {
		List<Object> list = new ArrayList<>();
		for (String[] c : MAIN_CATEGORIES) {
			list.add(Reply.obj("mainCategoryID", c[0], "mainCategory", c[1]));
		}
		return Reply.ok("mainCategories", list);
	}

	static Object listSubCategoriesByMain(StandInServer.Request request) {
		String main = request.get("mainCategoryID");
		for (int i = 0; i < MAIN_CATEGORIES.length; i++) {
			if (MAIN_CATEGORIES[i][0].equals(main)) {
				List<Object> list = new ArrayList<>();
				for (String[] s : SUB_CATEGORIES[i]) {
					list.add(Reply.obj("subCategoryID", s[0], "subCategory", s[1]));
				}
				return Reply.ok("subCategories", list);
			}
		}
		return Reply.fail(Reply.NOT_FOUND, "no such category: " + main);
	}

	static Object createPagesAccount(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		String name = request.get("pageName");
		String[] sub = subCategory(request.get("subCategoryID"));
		if (Reply.blank(name) || sub == null) {
			return Reply.fail(NOT_ALLOWED, "pageName and a known subCategoryID are required");
		}
		synchronized (Store.class) {
			int owned = 0;
			for (Page page : PAGES.values()) {
				if (page.ownerId.equals(me.userID)) {
					owned++;
				}
			}
			if (owned >= MAX_PAGES_PER_USER) {
				return Reply.fail(1001, "you have created the most pages you may");
			}
			Page page = newPage(me.userID, name.trim());
			page.intro = request.get("intro");
			page.keyword = request.get("keyword");
			page.mainCategoryID = sub[0];
			page.subCategoryID = sub[2];
			page.latitude = number(request.get("lat"));
			page.longitude = number(request.get("lng"));
			if (request.files.containsKey("pageImage")) {
				page.image = keep("avatar", request.files.get("pageImage"));
			}
			Map<String, Object> json = jPage(page, me);
			me.pages.add(json);
			return Reply.ok("page", json);
		}
	}

	/** A new page of ownerId's with the three fixed levels, the owner on Owner. Call under the Store lock. */
	static Page newPage(String ownerId, String name) {
		Page page = new Page(nextId++, ownerId);
		page.roomID = ChatRooms.PAGE_ROOM + page.id;
		page.name = name;
		Level owner = new Level(nextId++, "Owner", OWNER);
		Level admin = new Level(nextId++, "Admin", ADMIN);
		for (String[] p : PERMISSIONS) {
			owner.permissions.add(Long.valueOf(p[0]));
			admin.permissions.add(Long.valueOf(p[0]));
		}
		page.levels.add(owner);
		page.levels.add(admin);
		page.levels.add(new Level(nextId++, "Member", MEMBER));
		page.members.put(ownerId, owner);
		PAGES.put(page.id, page);
		return page;
	}

	static double number(String text) {
		try {
			return Reply.blank(text) ? 0 : Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static Object editPagesAccount(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Page page = page(request.get("pageID"));
			if (page == null) {
				return noPage(request.get("pageID"));
			}
			if (!page.can(me.userID, "EDIT_PAGE")) {
				return notAllowed();
			}
			if (Reply.blank(request.get("pageName"))) {
				return Reply.fail(NOT_ALLOWED, "pageName is required");
			}
			page.name = request.get("pageName").trim();
			page.intro = request.get("intro");
			page.keyword = request.get("keyword");
			page.latitude = number(request.get("lat"));
			page.longitude = number(request.get("lng"));
			String[] sub = subCategory(request.get("subCategoryID"));
			if (sub != null) {
				page.mainCategoryID = sub[0];
				page.subCategoryID = sub[2];
			}
			if (request.files.containsKey("pageImage")) {
				page.image = keep("avatar", request.files.get("pageImage"));
			}
			page.contacts.clear();
			for (int i = 0; request.params.containsKey("contacts[" + i + "].label"); i++) {
				page.contacts.add(new String[]{String.valueOf(nextId++), request.get("contacts[" + i + "].label"),
						request.get("contacts[" + i + "].value")});
			}
			return Reply.ok("page", jPage(page, me), "imgURL", page.image);
		}
	}

	static Object updatePageCover(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Page page = page(request.get("pageID"));
			if (page == null) {
				return noPage(request.get("pageID"));
			}
			if (!page.can(me.userID, "EDIT_PAGE")) {
				return notAllowed();
			}
			byte[] media = request.files.get("media");
			if (media == null || media.length == 0) {
				return Reply.fail(Reply.BAD_PARAMS, "media is required");
			}
			page.cover = keep("cover", media);
			return Reply.ok("imgURL", page.cover, "Cover", page.cover);
		}
	}

	/** Only the owner publishes or unpublishes. */
	static Object publish(StandInServer.Request request, String status) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Page page = page(request.get("pageID"));
			if (page == null) {
				return noPage(request.get("pageID"));
			}
			if (!page.ownerId.equals(me.userID)) {
				return notAllowed();
			}
			page.status = status;
			return Reply.ok();
		}
	}

	/** The pages the user owns or helps run (a level above Member). */
	static Object listMyPagesAccount(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			List<Object> list = new ArrayList<>();
			for (Page page : PAGES.values()) {
				Level level = page.members.get(me.userID);
				if (level != null && !level.type.equals(MEMBER)) {
					list.add(jPage(page, me));
				}
			}
			return Reply.ok("pages", list);
		}
	}

	static Object getPageAccountByID(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Page page = page(request.get("pageID"));
			if (page == null) {
				return noPage(request.get("pageID"));
			}
			Store.User owner = Store.user(page.ownerId);
			return Reply.ok("page", jPage(page, me), "pageGroupOwner", owner == null ? null : user(owner, me));
		}
	}

	/** The page's posts: none are kept here yet (posting is the feed's part). */
	static Object getHomeFeed(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		int count = Math.max(1, request.get("count") == null ? 10 : Integer.parseInt(request.get("count").trim()));
		java.util.Date postedAt = null;
		if (request.get("postedAt") != null && !request.get("postedAt").trim().isEmpty()) {
			try {
				java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(Store.DATE_PATTERN, Locale.ENGLISH);
				format.setTimeZone(java.util.TimeZone.getTimeZone(Store.SERVER_TIME_ZONE));
				postedAt = format.parse(request.get("postedAt"));
			} catch (java.text.ParseException e) {
				return Reply.fail(Reply.BAD_PARAMS, "postedAt: " + request.get("postedAt"));
			}
		}
		synchronized (Store.class) {
			Page page = page(request.get("pageID"));
			if (page == null) {
				return noPage(request.get("pageID"));
			}
			return Reply.ok("data", Feed.pageTimeline(page, me, postedAt, count));
		}
	}

	// ---- finding, liking, joining ----

	static Object searchPageAccount(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		String keyword = request.get("keyword") == null ? "" : request.get("keyword").trim().toLowerCase(Locale.ROOT);
		synchronized (Store.class) {
			List<Object> list = new ArrayList<>();
			List<Page> all = new ArrayList<>(PAGES.values());
			java.util.Collections.reverse(all);
			for (Page page : all) {
				if (!page.status.equals("ACTIVE") || page.blocked.contains(me.userID)) {
					continue;
				}
				String text = (page.name + " " + page.keyword + " " + page.intro).toLowerCase(Locale.ROOT);
				if (keyword.isEmpty() || text.contains(keyword)) {
					list.add(jPage(page, me));
				}
			}
			return Reply.ok("pages", page(list, request));
		}
	}

	/** JPagesCover {page}: the published page with the most members (its fans; the oldest of equals), none without pages. */
	static Object mostFollowedPage(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Page top = null;
			for (Page page : PAGES.values()) {
				if (page.status.equals("ACTIVE") && !page.blocked.contains(me.userID)
						&& (top == null || page.members.size() > top.members.size())) {
					top = page;
				}
			}
			return Reply.ok("page", top == null ? null : jPage(top, me));
		}
	}

	static Object listJoinedLikedPageAccount(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			List<Object> list = new ArrayList<>();
			for (Page page : PAGES.values()) {
				if (page.members.containsKey(me.userID) || page.likes.contains(me.userID)) {
					list.add(jPage(page, me));
				}
			}
			return Reply.ok("pages", page(list, request, 0));
		}
	}

	/** Likes the page, or takes the like back. */
	static Object updateLikePage(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Page page = page(request.get("pageID"));
			if (page == null) {
				return noPage(request.get("pageID"));
			}
			if (page.likes.remove(me.userID)) {
				return Reply.ok("isLiked", false);
			}
			page.likes.add(me.userID);
			page.notes.add(new Note(nextId++, "PAGELIKED", me.userID, null));
			page.newLikes++;
			page.newNotes++;
			return Reply.ok("isLiked", true);
		}
	}

	static Object requestJoinPage(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Page page = page(request.get("pageID"));
			if (page == null) {
				return noPage(request.get("pageID"));
			}
			if (page.members.containsKey(me.userID)) {
				return Reply.fail(BAD_STATE, "you are already a member of this page");
			}
			if (page.blocked.contains(me.userID)) {
				return notAllowed();
			}
			JoinRequest join = pending(page, me.userID);
			if (join != null && join.kind.equals(INVITE)) {
				// Asked to join while invited: the invitation is taken up.
				join.status = ACCEPTED;
				join(page, me.userID, null);
			} else if (join == null) {
				join = new JoinRequest(nextId++, page, me.userID, REQUEST, me.userID);
				REQUESTS.put(join.id, join);
			}
			return Reply.ok("pageJoinRequest", joinRequest(join, me));
		}
	}

	/** The sender takes back a pending request. */
	static Object cancelJoinRequest(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			JoinRequest join = REQUESTS.get((long) Session.number(request.get("pageJoinRequestID"), -1));
			if (join == null || !join.kind.equals(REQUEST)) {
				return Reply.fail(Reply.NOT_FOUND, "no such join request");
			}
			if (!join.userId.equals(me.userID)) {
				return notAllowed();
			}
			if (!join.status.equals(PENDING)) {
				return Reply.fail(BAD_STATE, "the request is " + join.status.toLowerCase(Locale.ROOT));
			}
			join.status = CANCELLED;
			return Reply.ok();
		}
	}

	static Object listReceivedRequest(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Page page = page(request.get("pageID"));
			if (page == null) {
				return noPage(request.get("pageID"));
			}
			if (!page.can(me.userID, "APPROVE_MEMBER")) {
				return notAllowed();
			}
			List<Object> list = new ArrayList<>();
			for (JoinRequest join : REQUESTS.values()) {
				if (join.page == page && join.kind.equals(REQUEST) && join.status.equals(PENDING)) {
					list.add(joinRequest(join, me));
				}
			}
			return Reply.ok("pageJoinRequests", page(list, request, 0));
		}
	}

	/**
	 * Accepts or rejects a pending request (kind REQUEST: a member holding APPROVE_MEMBER answers)
	 * or invitation (kind INVITE: the invited user answers). Accepting makes the user a Member.
	 */
	static Object answerRequest(StandInServer.Request request, String kind, String status) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			JoinRequest join = REQUESTS.get((long) Session.number(request.get("pageJoinRequestID"), -1));
			if (join == null || !join.kind.equals(kind)) {
				return Reply.fail(Reply.NOT_FOUND, "no such " + (kind.equals(REQUEST) ? "join request" : "invitation"));
			}
			boolean allowed = kind.equals(REQUEST) ? join.page.can(me.userID, "APPROVE_MEMBER") : join.userId.equals(me.userID);
			if (!allowed) {
				return notAllowed();
			}
			if (!join.status.equals(PENDING)) {
				return Reply.fail(BAD_STATE, "it is already " + join.status.toLowerCase(Locale.ROOT));
			}
			join.status = status;
			if (status.equals(ACCEPTED)) {
				join(join.page, join.userId, kind.equals(REQUEST) ? me.userID : null);
			}
			return Reply.ok("pageJoinRequest", joinRequest(join, me));
		}
	}

	/** The group's back office (for tests): groupID, pageID -> {pageGrpRequestID}, a pending invitation. */
	static Object inviteToPageGroup(StandInServer.Request request) {
		synchronized (Store.class) {
			Page page = page(request.get("pageID"));
			long group = Session.number(request.get("groupID"), -1);
			if (page == null || !PAGE_GROUPS.containsKey(group)) {
				return Reply.fail(Reply.NOT_FOUND, "no such page or group");
			}
			for (Object[] invitation : GROUP_INVITES.values()) {
				if (invitation[0].equals(page.id) && invitation[1].equals(group)) {
					return Reply.fail(BAD_STATE, "already invited");
				}
			}
			if (page.group == group) {
				return Reply.fail(BAD_STATE, "already in the group");
			}
			long id = nextId++;
			GROUP_INVITES.put(id, new Object[]{page.id, group, new Date()});
			return Reply.ok("pageGrpRequestID", id);
		}
	}

	/** pageID -> JPageGroupAcceptListCover {pageAcceptList}: the page's pending group invitations, for a member holding EDIT_PAGE. */
	static Object groupInvitations(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Page page = page(request.get("pageID"));
			if (page == null) {
				return noPage(request.get("pageID"));
			}
			if (!page.can(me.userID, "EDIT_PAGE")) {
				return notAllowed();
			}
			List<Object> list = new ArrayList<>();
			for (Map.Entry<Long, Object[]> invitation : GROUP_INVITES.entrySet()) {
				if (invitation.getValue()[0].equals(page.id)) {
					long group = (Long) invitation.getValue()[1];
					list.add(Reply.obj("pageGrpRequestID", invitation.getKey(),
							"pageGroup", Reply.obj("pageGroupID", group, "groupName", PAGE_GROUPS.get(group), "groupImage", "gb/banner.png"),
							"page", jPage(page, me), "lastUpdate", invitation.getValue()[2]));
				}
			}
			return Reply.ok("pageAcceptList", list);
		}
	}

	/** pageGrpRequestID -> Transporter: a member holding EDIT_PAGE accepts (the page joins the group) or removes it. */
	static Object answerGroupInvitation(StandInServer.Request request, boolean accept) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Object[] invitation = GROUP_INVITES.get((long) Session.number(request.get("pageGrpRequestID"), -1));
			if (invitation == null) {
				return Reply.fail(Reply.NOT_FOUND, "no such invitation");
			}
			Page page = PAGES.get((Long) invitation[0]);
			if (!page.can(me.userID, "EDIT_PAGE")) {
				return notAllowed();
			}
			GROUP_INVITES.values().remove(invitation);
			if (accept) {
				page.group = (Long) invitation[1];
			}
			return Reply.ok();
		}
	}

	/** The user's buddies matching keyword, as JUser with isInvited (a pending invitation) set. */
	static Object searchBuddies(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		String keyword = request.get("keyword") == null ? "" : request.get("keyword").trim().toLowerCase(Locale.ROOT);
		synchronized (Store.class) {
			Page page = page(request.get("pageID"));
			if (page == null) {
				return noPage(request.get("pageID"));
			}
			List<Object> list = new ArrayList<>();
			for (String id : me.buddies) {
				Store.User buddy = Store.user(id);
				if (buddy == null || page.members.containsKey(id)
						|| !(keyword.isEmpty() || String.valueOf(buddy.displayName).toLowerCase(Locale.ROOT).contains(keyword))) {
					continue;
				}
				Map<String, Object> user = user(buddy, me);
				JoinRequest join = pending(page, id);
				user.put("isInvited", join != null && join.kind.equals(INVITE));
				list.add(user);
			}
			return Reply.ok("buddylist", page(list, request));
		}
	}

	static Object inviteToJoinPage(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Page page = page(request.get("pageID"));
			if (page == null) {
				return noPage(request.get("pageID"));
			}
			if (!page.can(me.userID, "INVITE_MEMBER")) {
				return notAllowed();
			}
			Store.User user = Store.user(request.get("userID"));
			if (user == null) {
				return Reply.fail(Reply.NOT_FOUND, "no such user: " + request.get("userID"));
			}
			if (page.members.containsKey(user.userID)) {
				return Reply.fail(BAD_STATE, "already a member");
			}
			JoinRequest join = pending(page, user.userID);
			if (join != null && join.kind.equals(REQUEST)) {
				// Invited while asking to join: the request is accepted.
				join.status = ACCEPTED;
				join(page, user.userID, me.userID);
			} else if (join == null) {
				REQUESTS.put(nextId, new JoinRequest(nextId++, page, user.userID, INVITE, me.userID));
			}
			return Reply.ok();
		}
	}

	static Object cancelJoinInvitation(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Page page = page(request.get("pageID"));
			if (page == null) {
				return noPage(request.get("pageID"));
			}
			if (!page.can(me.userID, "INVITE_MEMBER")) {
				return notAllowed();
			}
			JoinRequest join = pending(page, String.valueOf(request.get("userID")));
			if (join == null || !join.kind.equals(INVITE)) {
				return Reply.fail(Reply.NOT_FOUND, "no pending invitation");
			}
			join.status = CANCELLED;
			return Reply.ok();
		}
	}

	/** The invitations waiting for the signed-in user. */
	static Object pageInviteRequestList(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			List<Object> list = new ArrayList<>();
			for (JoinRequest join : REQUESTS.values()) {
				if (join.kind.equals(INVITE) && join.userId.equals(me.userID) && join.status.equals(PENDING)) {
					Store.User by = Store.user(join.byUserId);
					list.add(Reply.obj(
							"pageJoinRequestID", join.id,
							"status", join.status,
							"requestDate", join.on,
							"requestedOn", join.on,
							"pages", jPage(join.page, me),
							"user", by == null ? null : user(by, me)));
				}
			}
			return Reply.ok("pageInviteRequestList", page(list, request, 0));
		}
	}

	/** Invitations by e-mail: kept per page (no mail leaves this machine). */
	static Object inviteByEmail(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Page page = page(request.get("pageId"));
			if (page == null) {
				return noPage(request.get("pageId"));
			}
			if (!page.can(me.userID, "INVITE_MEMBER")) {
				return notAllowed();
			}
			List<String> emails = list(request, "emails");
			if (emails.isEmpty()) {
				return Reply.fail(Reply.BAD_PARAMS, "emails are required");
			}
			for (String email : emails) {
				if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
					return Reply.fail(1006, "not an e-mail address: " + email);
				}
			}
			for (String email : emails) {
				page.reports.add(new String[]{"invite", me.userID, email});
			}
			return Reply.ok();
		}
	}

	/** New likes or joins (JNotificationListCover), newest first; reading them clears the count. */
	static Object listNew(StandInServer.Request request, String action) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		String keyword = request.get("keyword") == null ? "" : request.get("keyword").trim().toLowerCase(Locale.ROOT);
		synchronized (Store.class) {
			Page page = page(request.get("pageID"));
			if (page == null) {
				return noPage(request.get("pageID"));
			}
			Level level = page.members.get(me.userID);
			if (level == null || level.type.equals(MEMBER)) {
				return notAllowed();
			}
			List<Object> list = new ArrayList<>();
			for (int i = page.notes.size() - 1; i >= 0; i--) {
				Note note = page.notes.get(i);
				Store.User user = Store.user(note.userId);
				if (note.action.equals(action) && user != null
						&& (keyword.isEmpty() || String.valueOf(user.displayName).toLowerCase(Locale.ROOT).contains(keyword))) {
					list.add(note(note, me));
				}
			}
			if (action.equals("PAGELIKED")) {
				page.newLikes = 0;
			} else {
				page.newJoins = 0;
			}
			return Reply.ok("notificationList", page(list, request));
		}
	}

	static Map<String, Object> note(Note note, Store.User viewer) {
		Store.User user = Store.user(note.userId);
		Store.User accepter = note.acceptUserId == null ? null : Store.user(note.acceptUserId);
		return Reply.obj(
				"action", note.action,
				"acceptUser", accepter == null ? null : user(accepter, viewer),
				"createdDate", note.on,
				"notificationID", String.valueOf(note.id),
				"user", user == null ? null : user(user, viewer));
	}

	/** Blocks a member: out of the page, its likes and requests, and kept out of search. */
	static Object blockMember(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Page page = page(request.get("pageId"));
			if (page == null) {
				return noPage(request.get("pageId"));
			}
			String userId = request.get("userId");
			if (!page.can(me.userID, "BLOCK_MEMBER") || page.ownerId.equals(userId)) {
				return notAllowed();
			}
			page.members.remove(userId);
			page.likes.remove(userId);
			page.blocked.add(userId);
			return Reply.ok();
		}
	}

	/** All the page's notifications (likes and joins), and whether alerts are on; clears the count. */
	static Object listPageNotification(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Page page = page(request.get("pageID"));
			if (page == null) {
				return noPage(request.get("pageID"));
			}
			if (!page.members.containsKey(me.userID)) {
				return notAllowed();
			}
			List<Object> list = new ArrayList<>();
			for (int i = page.notes.size() - 1; i >= 0; i--) {
				list.add(note(page.notes.get(i), me));
			}
			page.newNotes = 0;
			return Reply.ok("notificationList", page(list, request), "getNotification", page.alert);
		}
	}

	/** Turns the page's notification alerts on or off. */
	static Object updateNotificationAlert(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Page page = page(request.get("pageID"));
			if (page == null) {
				return noPage(request.get("pageID"));
			}
			if (!page.can(me.userID, "EDIT_PAGE")) {
				return notAllowed();
			}
			page.alert = !page.alert;
			return Reply.ok("getNotification", page.alert);
		}
	}

	static Object reportPage(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Page page = page(request.get("pageID"));
			if (page == null) {
				return noPage(request.get("pageID"));
			}
			if (Reply.blank(request.get("option"))) {
				return Reply.fail(Reply.BAD_PARAMS, "option is required");
			}
			page.reports.add(new String[]{"report", me.userID, request.get("option")});
			return Reply.ok();
		}
	}

	/** Tests only (the app never calls it): pageID -> {code, reports: [[kind, userID, text]]}. */
	static Object pageReports(StandInServer.Request request) {
		synchronized (Store.class) {
			Page page = page(request.get("pageID"));
			return page == null ? noPage(request.get("pageID")) : Reply.ok("reports", new ArrayList<>(page.reports));
		}
	}

	// ---- levels ----

	static Object listAllPermissions(StandInServer.Request request) {
		List<Object> list = new ArrayList<>();
		for (String[] p : PERMISSIONS) {
			list.add(Reply.obj("permissionID", Long.valueOf(p[0]), "permission", p[2], "permissionInfo", p[3]));
		}
		return Reply.ok("permissions", list);
	}

	static Object listMyMemberType(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Page page = page(request.get("pageID"));
			if (page == null) {
				return noPage(request.get("pageID"));
			}
			if (!page.members.containsKey(me.userID)) {
				return notAllowed();
			}
			List<Object> list = new ArrayList<>();
			for (Level level : page.levels) {
				list.add(level(page, level, me, true));
			}
			return Reply.ok("memberTypes", list,
					"allowCreate", page.can(me.userID, "ASSIGN_PAGE_MEMBER") && page.levels.size() < MAX_LEVELS);
		}
	}

	static Set<Long> permissionIds(StandInServer.Request request) {
		Set<Long> ids = new LinkedHashSet<>();
		for (String id : list(request, "permissionIDs")) {
			try {
				Long value = Long.valueOf(id);
				for (String[] p : PERMISSIONS) {
					if (p[0].equals(id)) {
						ids.add(value);
					}
				}
			} catch (NumberFormatException ignored) {
			}
		}
		return ids;
	}

	static Object addCustomMemberType(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Page page = page(request.get("pageID"));
			if (page == null) {
				return noPage(request.get("pageID"));
			}
			if (!page.can(me.userID, "ASSIGN_PAGE_MEMBER")) {
				return notAllowed();
			}
			String name = request.get("memberType");
			if (Reply.blank(name)) {
				return Reply.fail(Reply.BAD_PARAMS, "memberType is required");
			}
			// A name in use is answered with code 0 and a message: the screen shows it as a
			// warning and stays open.
			for (Level level : page.levels) {
				if (level.name.equalsIgnoreCase(name.trim())) {
					return Reply.obj("code", 0, "message", "a level of that name exists");
				}
			}
			if (page.levels.size() >= MAX_LEVELS) {
				return Reply.fail(1001, "a page has at most " + MAX_LEVELS + " levels");
			}
			Level level = new Level(nextId++, name.trim(), CUSTOM);
			level.permissions.addAll(permissionIds(request));
			page.levels.add(level);
			return Reply.obj("code", 0, "memberType", level(page, level, me, false));
		}
	}

	static Page pageOfLevel(String memberTypeID) {
		for (Page page : PAGES.values()) {
			if (page.levelById(memberTypeID) != null) {
				return page;
			}
		}
		return null;
	}

	/** Renames a custom level and sets its permissions; the fixed levels don't change. */
	static Object editCustomMemberType(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Page page = pageOfLevel(request.get("memberTypeID"));
			if (page == null) {
				return Reply.fail(Reply.NOT_FOUND, "no such level: " + request.get("memberTypeID"));
			}
			Level level = page.levelById(request.get("memberTypeID"));
			if (!page.can(me.userID, "ASSIGN_PAGE_MEMBER") || !level.type.equals(CUSTOM)) {
				return notAllowed();
			}
			if (Reply.blank(request.get("memberType"))) {
				return Reply.fail(Reply.BAD_PARAMS, "memberType is required");
			}
			level.name = request.get("memberType").trim();
			level.permissions.clear();
			level.permissions.addAll(permissionIds(request));
			return Reply.ok("memberType", level(page, level, me, false));
		}
	}

	/** {memberType: the level with one page of its members}. */
	static Object listMembersByType(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Page page = page(request.get("pageID"));
			Level level = page == null ? null : page.levelById(request.get("memberTypeID"));
			if (level == null) {
				return Reply.fail(Reply.NOT_FOUND, "no such level");
			}
			if (!page.members.containsKey(me.userID)) {
				return notAllowed();
			}
			Map<String, Object> json = level(page, level, me, true);
			@SuppressWarnings("unchecked")
			List<Object> members = (List<Object>) json.get("members");
			json.put("members", page(members, request));
			return Reply.ok("memberType", json);
		}
	}

	/** The page's members but its owner, matching keyword; isAssigned: on memberTypeID. */
	static Object searchPageMembers(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		String keyword = request.get("keyword") == null ? "" : request.get("keyword").trim().toLowerCase(Locale.ROOT);
		synchronized (Store.class) {
			Page page = page(request.get("pageID"));
			if (page == null) {
				return noPage(request.get("pageID"));
			}
			if (!page.can(me.userID, "ASSIGN_PAGE_MEMBER")) {
				return notAllowed();
			}
			List<Object> list = new ArrayList<>();
			for (Map.Entry<String, Level> member : page.members.entrySet()) {
				Store.User user = Store.user(member.getKey());
				if (user == null || member.getValue().type.equals(OWNER)
						|| !(keyword.isEmpty() || String.valueOf(user.displayName).toLowerCase(Locale.ROOT).contains(keyword))) {
					continue;
				}
				Map<String, Object> json = user(user, me);
				json.put("memberType", member.getValue().name);
				json.put("isAssigned", String.valueOf(member.getValue().id).equals(request.get("memberTypeID")));
				list.add(json);
			}
			List<Object> one = page(list, request);
			return Reply.ok("results", one, "users", one);
		}
	}

	/**
	 * Puts members on a level. Without memberTypeID (the invite screen's form) the users are
	 * invited to join instead.
	 */
	static Object assignMembers(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Page page = page(request.get("pageID"));
			if (page == null) {
				return noPage(request.get("pageID"));
			}
			List<String> users = list(request, "userIDs");
			if (Reply.blank(request.get("memberTypeID"))) {
				if (!page.can(me.userID, "INVITE_MEMBER")) {
					return notAllowed();
				}
				for (String id : users) {
					if (Store.user(id) != null && !page.members.containsKey(id) && pending(page, id) == null) {
						REQUESTS.put(nextId, new JoinRequest(nextId++, page, id, INVITE, me.userID));
					}
				}
				return Reply.ok();
			}
			Level level = page.levelById(request.get("memberTypeID"));
			if (level == null) {
				return Reply.fail(Reply.NOT_FOUND, "no such level");
			}
			if (!page.can(me.userID, "ASSIGN_PAGE_MEMBER") || level.type.equals(OWNER)) {
				return notAllowed();
			}
			for (String id : users) {
				if (!page.members.containsKey(id) || page.ownerId.equals(id)) {
					return Reply.fail(BAD_STATE, "only the page's members other than its owner can be put on a level: " + id);
				}
			}
			for (String id : users) {
				page.members.put(id, level);
			}
			return Reply.ok();
		}
	}

	/** Takes members off their level: back on Member. */
	static Object removeAssignedMember(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Page page = page(request.get("pageID"));
			if (page == null) {
				return noPage(request.get("pageID"));
			}
			if (!page.can(me.userID, "ASSIGN_PAGE_MEMBER")) {
				return notAllowed();
			}
			for (String id : list(request, "userIDs")) {
				if (page.members.containsKey(id) && !page.ownerId.equals(id)) {
					page.members.put(id, page.level(MEMBER));
				}
			}
			return Reply.ok();
		}
	}
}
