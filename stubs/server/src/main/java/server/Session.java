/*
 * Endpoints of the stand-in server (not the real service) for the start of a signed-in session:
 * what AutoLoginActivity and MyActivity send after login (version check, language, push token,
 * location) and what the main screen's tabs load first (own profile, buddy list, broadcast groups,
 * notification messages). All but checkToolsVersion.json need the Basic-auth name of a stored user
 * (md5 of its id) and refuse others with code 1001.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Session {

	/** The app's main host (model/Service.HOST). */
	static final String HOST = "http://www.service.example/";

	/** model/json/JToolsControl rows by tool name: the released version of each app. */
	private static final Map<String, Map<String, Object>> TOOLS = new LinkedHashMap<>();

	static {
		// The version the app compares with its own versionName (1.0 in the manifest); a higher one
		// makes AutoLoginActivity show the update panel.
		TOOLS.put("SPEEDGIM", Reply.obj(
				"id", 1L,
				"name", "SPEEDGIM",
				"description", "SpeedG IM for Android",
				"dir", "apk",
				"path", HOST + "apk/speedgcn.apk",
				"version", System.getProperty("standin.appVersion", "1.0")));
	}

	private Session() {
	}

	static void register() {
		StandInServer.ROUTES.put("checkToolsVersion.json", Session::checkToolsVersion);
		StandInServer.ROUTES.put("updateLanguage.json", Session::updateLanguage);
		StandInServer.ROUTES.put("updateToken.json", Session::updateToken);
		StandInServer.ROUTES.put("clearToken.json", Session::clearToken);
		StandInServer.ROUTES.put("updateUserLocation.json", Session::updateUserLocation);
		StandInServer.ROUTES.put("viewProfile.json", Session::viewProfile);
		StandInServer.ROUTES.put("getBuddy.json", Session::getBuddy);
		StandInServer.ROUTES.put("listBroadcastGroup.json", Session::listBroadcastGroup);
		StandInServer.ROUTES.put("getNotificationMessageList.json", Session::getNotificationMessageList);
	}

	/** The signed-in user the request's Basic-auth name belongs to, or null. */
	static Store.User me(StandInServer.Request request) {
		return Store.userByAuth(request.authUser);
	}

	static Map<String, Object> notSignedIn() {
		return Reply.fail(Reply.NOT_SIGNED_IN, "not signed in");
	}

	/** name -> JToolsControlCovers {code, jToolsControl}; an unknown tool is code 1004. */
	static Object checkToolsVersion(StandInServer.Request request) {
		Map<String, Object> tool = TOOLS.get(request.get("name"));
		if (tool == null) {
			return Reply.fail(Reply.NOT_FOUND, "no such tool: " + request.get("name"));
		}
		return Reply.ok("jToolsControl", tool);
	}

	/** lang (cn, tw or en) -> Transporter {code}. */
	static Object updateLanguage(StandInServer.Request request) {
		Store.User me = me(request);
		if (me == null) {
			return notSignedIn();
		}
		String lang = request.get("lang");
		if (Reply.blank(lang)) {
			return Reply.fail(Reply.BAD_PARAMS, "lang is required");
		}
		synchronized (Store.class) {
			me.lang = lang.trim();
		}
		return Reply.ok();
	}

	/** token, mobileType, refID -> Transporter {code}: the push token kept for refID. */
	static Object updateToken(StandInServer.Request request) {
		Store.User me = me(request);
		if (me == null) {
			return notSignedIn();
		}
		String token = request.get("token");
		if (Reply.blank(token)) {
			return Reply.fail(Reply.BAD_PARAMS, "token is required");
		}
		String refID = request.get("refID") == null ? "" : request.get("refID");
		synchronized (Store.class) {
			me.tokens.put(refID, new String[]{token, request.get("mobileType")});
		}
		return Reply.ok();
	}

	/** refID -> Transporter {code}: the push token for refID dropped. */
	static Object clearToken(StandInServer.Request request) {
		Store.User me = me(request);
		if (me == null) {
			return notSignedIn();
		}
		synchronized (Store.class) {
			me.tokens.remove(request.get("refID") == null ? "" : request.get("refID"));
		}
		return Reply.ok();
	}

	/** latitude, longitude -> Transporter {code}: the user's position kept. */
	static Object updateUserLocation(StandInServer.Request request) {
		Store.User me = me(request);
		if (me == null) {
			return notSignedIn();
		}
		double latitude;
		double longitude;
		try {
			latitude = Double.parseDouble(request.get("latitude"));
			longitude = Double.parseDouble(request.get("longitude"));
		} catch (RuntimeException e) {
			return Reply.fail(Reply.BAD_PARAMS, "latitude and longitude must be numbers");
		}
		if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
			return Reply.fail(Reply.BAD_PARAMS, "latitude or longitude out of range");
		}
		synchronized (Store.class) {
			me.latitude = latitude;
			me.longitude = longitude;
		}
		return Reply.ok();
	}

	/**
	 * userID -> JUserProfileCover {code, result: JUserProfile, verifyStep, meScore, meInfo}, as the
	 * signed-in user sees that user.
	 */
	static Object viewProfile(StandInServer.Request request) {
		Store.User me = me(request);
		if (me == null) {
			return notSignedIn();
		}
		String userID = request.get("userID");
		Store.User user = Reply.blank(userID) ? me : Store.user(userID.trim());
		if (user == null) {
			return Reply.fail(Reply.NOT_FOUND, "no such user: " + userID);
		}
		Map<String, Object> profile = Users.profile(user, me);
		synchronized (Store.class) {
			return Reply.ok(
					"result", profile,
					"verifyStep", user == me ? Profiles.verifySteps(me) : new ArrayList<>(),
					"meScore", Reply.obj(
							"totalView", user.count("view"),
							"totalLike", user.count("like"),
							"totalPost", user.count("post"),
							"totalContact", user.buddies.size()),
					"meInfo", Reply.obj(
							"totalFriend", user.buddies.size(),
							"speedGNumber", user.speedGNumber,
							"totalPage", user.pages.size(),
							"totalFavFeed", Store.favFeeds(user).size(),
							"totalFavPage", user.count("favPage"),
							"totalGroup", user.broadcastGroups.size(),
							"totalPost", user.count("post")));
		}
	}

	/** (no params) -> UserCovers {code, buddylist: the user's buddies as JUser}. */
	static Object getBuddy(StandInServer.Request request) {
		Store.User me = me(request);
		if (me == null) {
			return notSignedIn();
		}
		List<String> ids;
		synchronized (Store.class) {
			ids = new ArrayList<>(me.buddies);
		}
		List<Object> buddies = new ArrayList<>();
		for (String id : ids) {
			Store.User buddy = Store.user(id);
			if (buddy != null) {
				buddies.add(Users.jUser(buddy, me));
			}
		}
		return Reply.ok("buddylist", buddies);
	}

	/** (no params) -> JBroadcastGroupCover {code, BroadcastGroups}. */
	static Object listBroadcastGroup(StandInServer.Request request) {
		Store.User me = me(request);
		if (me == null) {
			return notSignedIn();
		}
		synchronized (Store.class) {
			return Reply.ok("BroadcastGroups", new ArrayList<>(me.broadcastGroups));
		}
	}

	/**
	 * page, length, lastId -> JNotificationMessageCover {code, data, block, unReadCount}: the
	 * user's notification messages, newest first, one page of them; unReadCount counts those with
	 * an id above lastId (all of them when lastId is empty).
	 */
	static Object getNotificationMessageList(StandInServer.Request request) {
		Store.User me = me(request);
		if (me == null) {
			return notSignedIn();
		}
		int page = number(request.get("page"), 1);
		int length = number(request.get("length"), 10);
		long lastId = number(request.get("lastId"), -1);
		if (page < 1 || length < 1) {
			return Reply.fail(Reply.BAD_PARAMS, "page and length must be positive");
		}
		synchronized (Store.class) {
			List<Object> all = new ArrayList<>(me.notificationMessages);
			java.util.Collections.reverse(all);
			int unread = 0;
			for (Object message : all) {
				Object id = message instanceof Map ? ((Map<?, ?>) message).get("id") : null;
				if (lastId < 0 || (id instanceof Number && ((Number) id).longValue() > lastId)) {
					unread++;
				}
			}
			int from = Math.min(all.size(), (page - 1) * length);
			int to = Math.min(all.size(), from + length);
			return Reply.ok(
					"data", new ArrayList<>(all.subList(from, to)),
					"block", me.notificationsBlocked,
					"unReadCount", unread);
		}
	}

	static int number(String text, int otherwise) {
		try {
			return Reply.blank(text) ? otherwise : Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
