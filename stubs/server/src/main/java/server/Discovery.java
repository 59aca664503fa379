/*
 * Discovery and buddy endpoints of the stand-in server (not the real service), over the users,
 * buddy sets and public groups in Store:
 *   discovery/userYouMayKnow.json  people the user may know: those who added the user first, then
 *                                  by buddies in common, newest first; the user's own buddies left out
 *   discovery/careerPeople.json    people by career: same profession as the user first, then those
 *                                  with career details, then the rest
 *   discovery/publicGroup.json     the public group chats, with their members
 *   publicGroup/join.json, publicGroup/leave.json
 *   contact/add.json, contact/remove.json   exchange a name card (add a buddy) or take it back
 *   requestBuddy.json              a buddy request with a greeting (1001 no such user, 1003 can't add)
 * Lists take keyword (optional), page (from 1) and length. All need a signed-in user (code 1001).
 */
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Discovery {

	/** requestBuddy.json: the user can't be found / can't be added (the codes ActivityBuddyProfile reads). */
	static final int NO_SUCH_BUDDY = 1001;
	static final int CANNOT_ADD = 1003;

	private Discovery() {
	}

	static void register() {
		StandInServer.ROUTES.put("discovery/userYouMayKnow.json", Discovery::userYouMayKnow);
		StandInServer.ROUTES.put("discovery/careerPeople.json", Discovery::careerPeople);
		StandInServer.ROUTES.put("discovery/publicGroup.json", Discovery::publicGroup);
		StandInServer.ROUTES.put("publicGroup/join.json", r -> joinOrLeave(r, true));
		StandInServer.ROUTES.put("publicGroup/leave.json", r -> joinOrLeave(r, false));
		StandInServer.ROUTES.put("contact/add.json", r -> contact(r, true));
		StandInServer.ROUTES.put("contact/remove.json", r -> contact(r, false));
		StandInServer.ROUTES.put("requestBuddy.json", Discovery::requestBuddy);
	}

	/** keyword, page, length -> JUserCover {code, results}. */
	static Object userYouMayKnow(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		String keyword = keyword(request);
		List<Store.User> people = new ArrayList<>();
		for (Store.User user : Store.users()) {
			int status = Store.friendStatus(me, user);
			if (user != me && status != Store.STATUS_ADDED_BY_ME && status != Store.STATUS_BOTH && matches(user, keyword)) {
				people.add(user);
			}
		}
		people.sort(Comparator.<Store.User>comparingInt(u -> Store.friendStatus(me, u) == Store.STATUS_ADDED_BY_THEM ? 0 : 1)
				.thenComparing(Comparator.<Store.User>comparingInt(u -> common(me, u)).reversed())
				.thenComparing(Comparator.<Store.User>comparingLong(u -> u.createdAt).reversed()));
		return users(request, me, people);
	}

	/** keyword, page, length -> JUserCover {code, results}. */
	static Object careerPeople(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		String keyword = keyword(request);
		List<Store.User> people = new ArrayList<>();
		for (Store.User user : Store.users()) {
			if (user != me && (matches(user, keyword) || contains(user.companyName, keyword)
					|| contains(user.position, keyword) || contains(user.professionJson, keyword))) {
				people.add(user);
			}
		}
		people.sort(Comparator.<Store.User>comparingInt(u -> career(me, u)).thenComparing(u -> u.createdAt, Comparator.reverseOrder()));
		return users(request, me, people);
	}

	/** keyword, page, length -> JPublicGroupCover {code, results: JPublicGroup}. */
	static Object publicGroup(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		String keyword = keyword(request);
		List<Object> groups = new ArrayList<>();
		for (Store.PublicGroup group : Store.publicGroups()) {
			if (contains(group.groupName, keyword)) {
				groups.add(group(group, me));
			}
		}
		return Reply.ok("results", page(request, groups));
	}

	/** groupID -> Transporter {code}: the user joins (or leaves) the public group. */
	static Object joinOrLeave(StandInServer.Request request, boolean join) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		Store.PublicGroup group;
		try {
			group = Store.publicGroup(Long.parseLong(request.get("groupID").trim()));
		} catch (RuntimeException e) {
			return Reply.fail(Reply.BAD_PARAMS, "groupID must be a number");
		}
		if (group == null) {
			return Reply.fail(Reply.NOT_FOUND, "no such group: " + request.get("groupID"));
		}
		synchronized (Store.class) {
			if (join) {
				group.members.add(me.userID);
			} else {
				group.members.remove(me.userID);
			}
		}
		return Reply.ok();
	}

	/** userID -> JUserCover {code, juser: that user as the signed-in user now sees them}. */
	static Object contact(StandInServer.Request request, boolean add) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		String userID = request.get("userID");
		Store.User other = Reply.blank(userID) ? null : Store.user(userID.trim());
		if (other == null) {
			return Reply.fail(Reply.NOT_FOUND, "no such user: " + userID);
		}
		if (other == me) {
			return Reply.fail(Reply.BAD_PARAMS, "that is you");
		}
		if (add) {
			Store.addBuddy(me, other);
		} else {
			Store.removeBuddy(me, other);
		}
		return Reply.ok("juser", Users.jUser(other, me));
	}

	/** userID, greeting -> Transporter {code}: the request waits for the other user. */
	static Object requestBuddy(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		String userID = request.get("userID");
		Store.User other = Reply.blank(userID) ? null : Store.user(userID.trim());
		if (other == null) {
			return Reply.fail(NO_SUCH_BUDDY, "no such user: " + userID);
		}
		if (other == me || !Store.requestBuddy(me, other, request.get("greeting"))) {
			return Reply.fail(CANNOT_ADD, "can't add this user");
		}
		return Reply.ok();
	}

	// ---- helpers ----

	/** model/json/JPublicGroup as the user sees it. */
	static Map<String, Object> group(Store.PublicGroup group, Store.User me) {
		List<String> ids;
		synchronized (Store.class) {
			ids = new ArrayList<>(group.members);
		}
		List<Object> members = new ArrayList<>();
		for (String id : ids) {
			Store.User member = Store.user(id);
			if (member != null) {
				members.add(Users.jUser(member, me));
			}
		}
		return Reply.obj(
				"groupID", group.groupID,
				"groupName", group.groupName,
				"chatRoomID", group.chatRoomID,
				"members", members,
				"isJoined", ids.contains(me.userID),
				"groupImg", Reply.obj("id", group.groupID));
	}

	/** One page of users as JUserCover {code, results}. */
	static Map<String, Object> users(StandInServer.Request request, Store.User me, List<Store.User> people) {
		List<Object> results = new ArrayList<>();
		for (Object user : page(request, people)) {
			results.add(Users.jUser((Store.User) user, me));
		}
		return Reply.ok("results", results);
	}

	/** The page the request asks for (page from 1, length rows; 1 and 20 when not given). */
	static List<Object> page(StandInServer.Request request, List<?> all) {
		int page = Math.max(1, Session.number(request.get("page"), 1));
		int length = Math.max(1, Session.number(request.get("length"), 20));
		int from = Math.min(all.size(), (page - 1) * length);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + length)));
	}

	/** The keyword sent, or null when none (the app sends none, or the text "null" from a null value). */
	static String keyword(StandInServer.Request request) {
		String keyword = request.get("keyword");
		return Reply.blank(keyword) || "null".equals(keyword) ? null : keyword.trim().toLowerCase(Locale.ROOT);
	}

	/** Whether the keyword (lower case, or null for any) is in the user's name, SpeedG number or login id. */
	static boolean matches(Store.User user, String keyword) {
		synchronized (Store.class) {
			return contains(user.displayName, keyword) || contains(String.valueOf(user.speedGNumber), keyword)
					|| (keyword != null && contains(user.loginID, keyword));
		}
	}

	static boolean contains(String text, String keyword) {
		return keyword == null || (text != null && text.toLowerCase(Locale.ROOT).contains(keyword));
	}

	/** Buddies the two users have in common. */
	static int common(Store.User a, Store.User b) {
		synchronized (Store.class) {
			int n = 0;
			for (String id : a.buddies) {
				if (b.buddies.contains(id)) {
					n++;
				}
			}
			return n;
		}
	}

	/** 0 same profession as me, 1 some career details, 2 none. */
	static int career(Store.User me, Store.User user) {
		synchronized (Store.class) {
			if (!Reply.blank(me.professionJson) && me.professionJson.equals(user.professionJson)) {
				return 0;
			}
			return Reply.blank(user.professionJson) && Reply.blank(user.position) && Reply.blank(user.companyName) ? 2 : 1;
		}
	}
}
