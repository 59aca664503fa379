/*
 * Broadcast lists of the stand-in server (not the real service): a user's named lists of users
 * (and phone contacts that are not members yet), kept in memory. The list itself is also in
 * Store.User.broadcastGroups as the app's JBroadcastGroup {broadcastGroupID, broadcastGroupName,
 * status, createDate}, which Session's listBroadcastGroup.json hands out. Messages to a list go
 * over the chat socket (ChatRooms' createOrFind-broadcast and send-chat with the members as
 * users); createBroadcastHistory.json records what was sent.
 *
 * List parameters arrive as the app's RequestParams writes them: userIDs[0], userIDs[1], ...
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Broadcasts {

	/** Lists may hold at most this many users and contacts together (the app's pickers stop at 40). */
	static final int MAX_MEMBERS = 40;

	static final class Group {
		final String id;
		final String owner;
		final Map<String, Object> json;
		final Set<String> users = new LinkedHashSet<>();
		final Set<String> contacts = new LinkedHashSet<>();
		/** What was sent to the list: {message, type, date}. */
		final List<Map<String, Object>> history = new ArrayList<>();

		Group(String id, String owner, Map<String, Object> json) {
			this.id = id;
			this.owner = owner;
			this.json = json;
		}
	}

	private static final Map<String, Group> GROUPS = new LinkedHashMap<>();
	private static long nextGroup = 1;

	private Broadcasts() {
	}

	static void register() {
		StandInServer.ROUTES.put("createBroadcastGroup.json", Broadcasts::create);
		StandInServer.ROUTES.put("getBroadcastGroup.json", Broadcasts::get);
		StandInServer.ROUTES.put("editBroadcastGroup.json", Broadcasts::edit);
		StandInServer.ROUTES.put("broadcastGroupInviteMember.json", request -> members(request, true));
		StandInServer.ROUTES.put("broadcastGroupRemoveMember.json", request -> members(request, false));
		StandInServer.ROUTES.put("removeBroadcastGroup.json", Broadcasts::remove);
		StandInServer.ROUTES.put("createBroadcastHistory.json", Broadcasts::history);
	}

	/** broadcastName, userIDs, contactIDs -> {code, broadcastGroup}. */
	static Object create(StandInServer.Request request) {
		Store.User me = Store.userByAuth(request.authUser);
		if (me == null) {
			return Reply.fail(Reply.NOT_SIGNED_IN, "not signed in");
		}
		String name = request.get("broadcastName");
		List<String> users = list(request, "userIDs");
		List<String> contacts = list(request, "contactIDs");
		if (Reply.blank(name)) {
			return Reply.fail(Reply.BAD_PARAMS, "broadcastName is required");
		}
		if (users.isEmpty() && contacts.isEmpty()) {
			return Reply.fail(Reply.BAD_PARAMS, "a broadcast list needs members");
		}
		if (users.size() + contacts.size() > MAX_MEMBERS) {
			return Reply.fail(Reply.BAD_PARAMS, "at most " + MAX_MEMBERS + " members");
		}
		for (String id : users) {
			if (Store.user(id) == null) {
				return Reply.fail(Reply.NOT_FOUND, "no such user: " + id);
			}
		}
		Group group;
		synchronized (Store.class) {
			String id = String.valueOf(nextGroup++);
			group = new Group(id, me.userID, Reply.obj("broadcastGroupID", id, "broadcastGroupName", name.trim(),
					"status", "1", "createDate", ChatRooms.date(System.currentTimeMillis())));
			group.users.addAll(users);
			group.users.remove(me.userID);
			group.contacts.addAll(contacts);
			GROUPS.put(id, group);
			me.broadcastGroups.add(group.json);
		}
		return Reply.ok("broadcastGroup", group.json);
	}

	/** broadcastGroupId -> UserCovers {code, ExistingUsers: [JUser], NotExistingUsers: [{ContactID}]}. */
	static Object get(StandInServer.Request request) {
		Store.User me = Store.userByAuth(request.authUser);
		Group group = own(me, request);
		if (group == null) {
			return me == null ? Reply.fail(Reply.NOT_SIGNED_IN, "not signed in") : Reply.fail(Reply.NOT_FOUND, "no such broadcast list");
		}
		List<Object> existing = new ArrayList<>();
		List<Object> contacts = new ArrayList<>();
		synchronized (Store.class) {
			for (String id : group.users) {
				Store.User user = Store.user(id);
				if (user != null) {
					existing.add(Users.jUser(user, me));
				}
			}
			for (String contact : group.contacts) {
				contacts.add(Reply.obj("ContactID", contact, "isMember", false));
			}
		}
		return Reply.ok("ExistingUsers", existing, "NotExistingUsers", contacts,
				"groupName", group.json.get("broadcastGroupName"));
	}

	/** broadcastGroupId, broadcastName -> {code}: the list renamed, and its room on the chat host. */
	static Object edit(StandInServer.Request request) {
		Store.User me = Store.userByAuth(request.authUser);
		Group group = own(me, request);
		if (group == null) {
			return me == null ? Reply.fail(Reply.NOT_SIGNED_IN, "not signed in") : Reply.fail(Reply.NOT_FOUND, "no such broadcast list");
		}
		String name = request.get("broadcastName");
		if (Reply.blank(name)) {
			return Reply.fail(Reply.BAD_PARAMS, "broadcastName is required");
		}
		synchronized (Store.class) {
			group.json.put("broadcastGroupName", name.trim());
		}
		ChatRooms.renameBroadcast(group.id, me.userID, name.trim());
		return Reply.ok();
	}

	/** broadcastGroupId, userIDs, contactIDs -> {code}: members added (invite) or taken out. */
	static Object members(StandInServer.Request request, boolean add) {
		Store.User me = Store.userByAuth(request.authUser);
		Group group = own(me, request);
		if (group == null) {
			return me == null ? Reply.fail(Reply.NOT_SIGNED_IN, "not signed in") : Reply.fail(Reply.NOT_FOUND, "no such broadcast list");
		}
		List<String> users = list(request, "userIDs");
		List<String> contacts = list(request, "contactIDs");
		if (users.isEmpty() && contacts.isEmpty()) {
			return Reply.fail(Reply.BAD_PARAMS, "userIDs or contactIDs are required");
		}
		synchronized (Store.class) {
			if (add) {
				for (String id : users) {
					if (Store.user(id) == null) {
						return Reply.fail(Reply.NOT_FOUND, "no such user: " + id);
					}
				}
				Set<String> allUsers = new LinkedHashSet<>(group.users);
				allUsers.addAll(users);
				allUsers.remove(me.userID);
				Set<String> allContacts = new LinkedHashSet<>(group.contacts);
				allContacts.addAll(contacts);
				if (allUsers.size() + allContacts.size() > MAX_MEMBERS) {
					return Reply.fail(Reply.BAD_PARAMS, "at most " + MAX_MEMBERS + " members");
				}
				group.users.addAll(allUsers);
				group.contacts.addAll(allContacts);
			} else {
				group.users.removeAll(users);
				group.contacts.removeAll(contacts);
			}
		}
		return Reply.ok();
	}

	/** broadcastGroupId -> {code}: the list deleted. */
	static Object remove(StandInServer.Request request) {
		Store.User me = Store.userByAuth(request.authUser);
		Group group = own(me, request);
		if (group == null) {
			return me == null ? Reply.fail(Reply.NOT_SIGNED_IN, "not signed in") : Reply.fail(Reply.NOT_FOUND, "no such broadcast list");
		}
		synchronized (Store.class) {
			GROUPS.remove(group.id);
			me.broadcastGroups.remove(group.json);
		}
		return Reply.ok();
	}

	/** broadcastGroupId, message, type -> {code}: a message sent to the list, recorded. */
	static Object history(StandInServer.Request request) {
		Store.User me = Store.userByAuth(request.authUser);
		Group group = own(me, request);
		if (group == null) {
			return me == null ? Reply.fail(Reply.NOT_SIGNED_IN, "not signed in") : Reply.fail(Reply.NOT_FOUND, "no such broadcast list");
		}
		if (request.get("message") == null || Reply.blank(request.get("type"))) {
			return Reply.fail(Reply.BAD_PARAMS, "message and type are required");
		}
		synchronized (Store.class) {
			group.history.add(Reply.obj("message", request.get("message"), "type", request.get("type"),
					"date", Store.date(System.currentTimeMillis())));
		}
		return Reply.ok();
	}

	/** The signed-in user's own list that broadcastGroupId names, or null. */
	private static Group own(Store.User me, StandInServer.Request request) {
		if (me == null) {
			return null;
		}
		synchronized (Store.class) {
			Group group = GROUPS.get(String.valueOf(request.get("broadcastGroupId")));
			return group != null && group.owner.equals(me.userID) ? group : null;
		}
	}

	/** A list parameter: name[0], name[1], ... (or name[] / name, one value). */
	static List<String> list(StandInServer.Request request, String name) {
		List<String> values = new ArrayList<>();
		for (Map.Entry<String, String> param : request.params.entrySet()) {
			String key = param.getKey();
			if (key.equals(name) || key.equals(name + "[]") || key.matches(java.util.regex.Pattern.quote(name) + "\\[\\d+\\]")) {
				if (!Reply.blank(param.getValue())) {
					values.add(param.getValue().trim());
				}
			}
		}
		return values;
	}
}
