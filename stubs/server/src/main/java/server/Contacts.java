/*
 * Endpoints of the stand-in server (not the real service) for the user's contacts (buddies), as
 * the chat screens and the add-friend buttons call them: contact/add.json and requestBuddy.json
 * ask another user to be a buddy, or accept that user's request when one is waiting (then both
 * are buddies); contact/remove.json drops the buddy (or the request) on both sides;
 * contact/list.json lists the buddies. Buddies live in Store.User.buddies, the waiting requests
 * here.
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Contacts {

	/** JUser.friendStatus 1: the viewer asked this user; 3: this user asked the viewer. */
	static final int REQUESTED = 1;
	static final int RESPOND = 3;

	/** Waiting requests: requester id -> ids of the users asked. */
	private static final Map<String, Set<String>> REQUESTS = new HashMap<>();

	private Contacts() {
	}

	static void register() {
		StandInServer.ROUTES.put("contact/add.json", Contacts::add);
		StandInServer.ROUTES.put("requestBuddy.json", Contacts::requestBuddy);
		StandInServer.ROUTES.put("contact/remove.json", Contacts::remove);
		StandInServer.ROUTES.put("contact/list.json", Contacts::list);
	}

	/** userID -> JUserCover {code, juser: that user as the signed-in user now sees it}. */
	static Object add(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		Object failed = ask(me, request.get("userID"));
		if (failed != null) {
			return failed;
		}
		return Reply.ok("juser", jUser(Store.user(request.get("userID").trim()), me));
	}

	/** userID, greeting -> Transporter {code}; 1001 when there is no such user. */
	static Object requestBuddy(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		Object failed = ask(me, request.get("userID"));
		return failed != null ? failed : Reply.ok();
	}

	/** A request from me to userID, or the acceptance of userID's request; null when done. */
	private static Object ask(Store.User me, String userID) {
		if (Reply.blank(userID)) {
			return Reply.fail(Reply.BAD_PARAMS, "userID is required");
		}
		Store.User other = Store.user(userID.trim());
		if (other == null) {
			return Reply.fail(Reply.NOT_SIGNED_IN, "no such user: " + userID);
		}
		if (other == me) {
			return Reply.fail(Reply.BAD_PARAMS, "cannot add oneself");
		}
		synchronized (Store.class) {
			if (me.buddies.contains(other.userID)) {
				return null;
			}
			Set<String> theirs = REQUESTS.get(other.userID);
			if (theirs != null && theirs.remove(me.userID)) {
				me.buddies.add(other.userID);
				other.buddies.add(me.userID);
				Set<String> mine = REQUESTS.get(me.userID);
				if (mine != null) {
					mine.remove(other.userID);
				}
			} else {
				REQUESTS.computeIfAbsent(me.userID, k -> new LinkedHashSet<>()).add(other.userID);
			}
		}
		return null;
	}

	/** userID -> JUserCover {code, juser}: buddy or waiting request dropped on both sides. */
	static Object remove(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		String userID = request.get("userID");
		Store.User other = Reply.blank(userID) ? null : Store.user(userID.trim());
		if (other == null) {
			return Reply.fail(Reply.NOT_FOUND, "no such user: " + userID);
		}
		synchronized (Store.class) {
			me.buddies.remove(other.userID);
			other.buddies.remove(me.userID);
			for (String[] pair : new String[][]{{me.userID, other.userID}, {other.userID, me.userID}}) {
				Set<String> asked = REQUESTS.get(pair[0]);
				if (asked != null) {
					asked.remove(pair[1]);
				}
			}
		}
		return Reply.ok("juser", jUser(other, me));
	}

	/** (keyword, page, length optional) -> JUserCover {code, results: the buddies as JUser}. */
	static Object list(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		List<String> ids;
		synchronized (Store.class) {
			ids = new ArrayList<>(me.buddies);
		}
		String keyword = request.get("keyword");
		List<Object> results = new ArrayList<>();
		for (String id : ids) {
			Store.User buddy = Store.user(id);
			if (buddy != null && (Reply.blank(keyword) || String.valueOf(buddy.displayName).toLowerCase().contains(keyword.trim().toLowerCase()))) {
				results.add(jUser(buddy, me));
			}
		}
		if (request.get("page") != null) {
			int page = Math.max(1, Session.number(request.get("page"), 1));
			int length = Math.max(1, Session.number(request.get("length"), 20));
			int from = Math.min(results.size(), (page - 1) * length);
			results = new ArrayList<>(results.subList(from, Math.min(results.size(), from + length)));
		}
		return Reply.ok("results", results);
	}

	/** JUser with friendStatus telling requests apart from buddies. */
	static Map<String, Object> jUser(Store.User user, Store.User viewer) {
		Map<String, Object> json = Users.jUser(user, viewer);
		synchronized (Store.class) {
			if (!viewer.buddies.contains(user.userID)) {
				Set<String> mine = REQUESTS.get(viewer.userID);
				Set<String> theirs = REQUESTS.get(user.userID);
				if (mine != null && mine.contains(user.userID)) {
					json.put("friendStatus", REQUESTED);
				} else if (theirs != null && theirs.contains(viewer.userID)) {
					json.put("friendStatus", RESPOND);
				}
			}
		}
		return json;
	}
}
