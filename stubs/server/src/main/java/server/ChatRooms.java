/*
 * The chat of the stand-in server (not the real service): rooms, their members and messages, in
 * memory, served over socket.io (namespace /chat, see Chat) with the events the app's
 * model/socket/SocketService emits, and the chat file endpoints beside them on port 8080
 * (api/file/upload, api/file/download/<id>).
 *
 * Each event's acknowledgement is (error or null, data), data in the shape SocketService's
 * callers read: a room as {room, id, name, type, imgID, users: [ids], since, owner,
 * notificationBlocked, isMember}; a message as {id, room, sender: {id, name}, transID, roomType,
 * roomName, roomImgID, type, msg, date, cID, images, feedID, roomMembers: [member objects as JSON
 * text]}. A message sent reaches the other members' sockets as "update-chat"; a member removed by
 * another gets "leaved-room". Each member's place in a room's messages marks what the member has
 * not seen yet (touch-room hands those over and moves the mark). A page's room ("page" + the
 * page's id, given as the page's roomID) follows the page's members and followers, and its
 * messages carry EXTRA_PAGE_ID and pageOwners (its owners and admins) for the app's cast list.
 */
package server;

import io.socket.socketio.server.SocketIoSocket;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class ChatRooms {

	/** The chat server writes dates as the app's chat screens parse them: Pacific time. */
	static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	static final String DATE_ZONE = "America/Los_Angeles";

	static final class Room {
		final String id;
		final String type;
		final String owner;
		final long since = System.currentTimeMillis();
		String name;
		String imgID;
		String broadcastID;
		/** A page's room: the page, and its owners and admins (see Pages.pageRoom). */
		String pageID;
		final List<String> pageOwners = new ArrayList<>();
		final Set<String> members = new LinkedHashSet<>();
		final List<JSONObject> messages = new ArrayList<>();
		/** Per user: how many of the messages the user has been handed (touch-room) or sent. */
		final Map<String, Integer> seen = new HashMap<>();
		final Set<String> muted = new LinkedHashSet<>();

		Room(String id, String type, String owner) {
			this.id = id;
			this.type = type;
			this.owner = owner;
		}

		int unread(String userId) {
			Integer mark = seen.get(userId);
			return messages.size() - (mark == null ? 0 : mark);
		}
	}

	static final class Upload {
		final String name;
		final String type;
		final byte[] bytes;

		Upload(String name, String type, byte[] bytes) {
			this.name = name;
			this.type = type;
			this.bytes = bytes;
		}
	}

	/** A page's room id is this and the page's id; the room follows the page's members. */
	static final String PAGE_ROOM = "page";

	private static final Map<String, Room> ROOMS = new LinkedHashMap<>();
	private static final Map<String, Upload> FILES = new HashMap<>();
	/** Push requests sent through push-message, per receiving user: {from, action, date}. */
	static final Map<String, List<Map<String, Object>>> PUSHES = new HashMap<>();
	/** Push tokens given through touch, per user. */
	static final Map<String, String> TOKENS = new HashMap<>();
	private static long nextRoom = 1;
	private static long nextMessage = 1;
	private static long nextFile = 1;

	private ChatRooms() {
	}

	static void register() {
		Chat.EVENTS.put("touch", ChatRooms::touch);
		Chat.EVENTS.put("create-room", ChatRooms::createRoom);
		Chat.EVENTS.put("createOrFind-broadcast", ChatRooms::createOrFindBroadcast);
		Chat.EVENTS.put("touch-room", ChatRooms::touchRoom);
		Chat.EVENTS.put("touched-room", ChatRooms::touchedRoom);
		Chat.EVENTS.put("send-chat", ChatRooms::sendChat);
		Chat.EVENTS.put("list-chat", ChatRooms::listChat);
		Chat.EVENTS.put("leave-room", ChatRooms::leaveRoom);
		Chat.EVENTS.put("find-room", ChatRooms::findRoom);
		Chat.EVENTS.put("invite-room", ChatRooms::inviteRoom);
		Chat.EVENTS.put("edit-room", ChatRooms::editRoom);
		Chat.EVENTS.put("blockNotification-room", (socket, userId, args) -> mute(userId, args, true));
		Chat.EVENTS.put("unBlockNotification-room", (socket, userId, args) -> mute(userId, args, false));
		Chat.EVENTS.put("push-message", ChatRooms::pushMessage);
		Chat.EVENTS.put("logout", ChatRooms::logout);
		Chat.EVENTS.put("reset", ChatRooms::reset);
		StandInServer.ROUTES.put("api/file/upload", ChatRooms::upload);
	}

	// ---- events ----

	/** {token, platform}: the user's push token kept. */
	static void touch(SocketIoSocket socket, String userId, Object[] args) {
		JSONObject packet = packet(args);
		synchronized (ChatRooms.class) {
			if (!packet.isNull("token")) {
				TOKENS.put(userId, packet.optString("token"));
			}
		}
		Chat.ack(args, null, new JSONObject().put("user", userId).put("token", packet.opt("token")).put("platform", packet.opt("platform")));
	}

	/**
	 * {users, roomName, imgID}: a room of the user and users. Without a name, the user and one
	 * other make a personal room, the same one each time; otherwise a group room is made.
	 */
	static void createRoom(SocketIoSocket socket, String userId, Object[] args) {
		JSONObject packet = packet(args);
		JSONArray users = packet.optJSONArray("users");
		if (userId == null || users == null || users.length() == 0) {
			Chat.ack(args, "users are required", null);
			return;
		}
		Set<String> members = new LinkedHashSet<>();
		members.add(userId);
		for (int i = 0; i < users.length(); i++) {
			String id = users.optString(i);
			if (Store.user(id) == null) {
				Chat.ack(args, "no such user: " + id, null);
				return;
			}
			members.add(id);
		}
		String name = text(packet, "roomName");
		Room room;
		synchronized (ChatRooms.class) {
			if (name == null && members.size() == 2) {
				room = personalRoom(members);
			} else {
				room = newRoom("group", userId);
				room.name = name != null ? name : names(members);
				room.members.addAll(members);
			}
			if (text(packet, "imgID") != null) {
				room.imgID = text(packet, "imgID");
			}
		}
		Chat.ack(args, null, roomJson(room, userId));
	}

	/** {broadcastID, roomName}: the user's room for that broadcast list, made on first use. */
	static void createOrFindBroadcast(SocketIoSocket socket, String userId, Object[] args) {
		JSONObject packet = packet(args);
		String broadcastID = text(packet, "broadcastID");
		if (userId == null || broadcastID == null) {
			Chat.ack(args, "broadcastID is required", null);
			return;
		}
		Room room = null;
		synchronized (ChatRooms.class) {
			for (Room r : ROOMS.values()) {
				if ("broadcast".equals(r.type) && broadcastID.equals(r.broadcastID) && userId.equals(r.owner)) {
					room = r;
				}
			}
			if (room == null) {
				room = newRoom("broadcast", userId);
				room.broadcastID = broadcastID;
				room.members.add(userId);
			}
			if (text(packet, "roomName") != null) {
				room.name = text(packet, "roomName");
			}
		}
		Chat.ack(args, null, roomJson(room, userId));
	}

	/** A broadcast list renamed (Broadcasts.edit): the owner's room for it takes the new name. */
	static void renameBroadcast(String broadcastID, String owner, String name) {
		synchronized (ChatRooms.class) {
			for (Room r : ROOMS.values()) {
				if ("broadcast".equals(r.type) && broadcastID.equals(r.broadcastID) && owner.equals(r.owner)) {
					r.name = name;
				}
			}
		}
	}

	/** {room}: the messages the user has not been handed yet, oldest first; all are seen then. */
	static void touchRoom(SocketIoSocket socket, String userId, Object[] args) {
		Room room = room(args);
		if (room == null) {
			Chat.ack(args, "no such room", null);
			return;
		}
		JSONArray unseen = new JSONArray();
		synchronized (ChatRooms.class) {
			if (room.members.contains(userId)) {
				Integer mark = room.seen.get(userId);
				for (int i = mark == null ? 0 : mark; i < room.messages.size(); i++) {
					unseen.put(room.messages.get(i));
				}
				room.seen.put(userId, room.messages.size());
			}
		}
		Chat.ack(args, null, unseen);
	}

	/** {room}: {id, room, notificationBlocked, isMember} for the user. */
	static void touchedRoom(SocketIoSocket socket, String userId, Object[] args) {
		Room room = room(args);
		if (room == null) {
			Chat.ack(args, "no such room", null);
			return;
		}
		JSONObject reply;
		synchronized (ChatRooms.class) {
			String last = room.messages.isEmpty() ? "" : room.messages.get(room.messages.size() - 1).optString("id");
			reply = new JSONObject()
					.put("id", last)
					.put("room", room.id)
					.put("notificationBlocked", room.muted.contains(userId))
					.put("isMember", room.members.contains(userId))
					.put("unReadCount", room.unread(userId));
		}
		Chat.ack(args, null, reply);
	}

	/**
	 * {room, msg, type, transID, cID, images, feedID, accountType, users, toMemberType}: the
	 * message stored and sent to the other members as update-chat. A broadcast room's message
	 * also goes to each listed user in that user's personal room with the sender.
	 */
	static void sendChat(SocketIoSocket socket, String userId, Object[] args) {
		JSONObject packet = packet(args);
		Room room = room(args);
		if (room == null) {
			Chat.ack(args, "no such room", null);
			return;
		}
		if (text(packet, "type") == null || packet.isNull("msg")) {
			Chat.ack(args, "type and msg are required", null);
			return;
		}
		JSONObject message;
		List<Object[]> deliveries = new ArrayList<>();
		synchronized (ChatRooms.class) {
			if (!room.members.contains(userId)) {
				Chat.ack(args, "not a member of the room", null);
				return;
			}
			message = store(room, userId, packet);
			for (String member : room.members) {
				if (!member.equals(userId)) {
					deliveries.add(new Object[]{member, message});
				}
			}
			JSONArray users = packet.optJSONArray("users");
			if ("broadcast".equals(room.type) && users != null) {
				for (int i = 0; i < users.length(); i++) {
					String to = users.optString(i);
					if (Store.user(to) == null || to.equals(userId)) {
						continue;
					}
					Set<String> pair = new LinkedHashSet<>();
					pair.add(userId);
					pair.add(to);
					Room personal = personalRoom(pair);
					deliveries.add(new Object[]{to, store(personal, userId, packet)});
				}
			}
		}
		for (Object[] delivery : deliveries) {
			Chat.emit((String) delivery[0], "update-chat", delivery[1]);
		}
		Chat.ack(args, null, message);
	}

	/** {room, last, size}: up to size (20) messages before the one with id last (or the newest). */
	static void listChat(SocketIoSocket socket, String userId, Object[] args) {
		JSONObject packet = packet(args);
		Room room = room(args);
		if (room == null) {
			Chat.ack(args, "no such room", null);
			return;
		}
		int size = 20;
		try {
			if (text(packet, "size") != null) {
				size = Integer.parseInt(text(packet, "size"));
			}
		} catch (NumberFormatException e) {
			Chat.ack(args, "size must be a number", null);
			return;
		}
		JSONArray page = new JSONArray();
		synchronized (ChatRooms.class) {
			if (!room.members.contains(userId) && !room.seen.containsKey(userId)) {
				Chat.ack(args, "not a member of the room", null);
				return;
			}
			int end = room.messages.size();
			String last = text(packet, "last");
			if (last != null) {
				for (int i = 0; i < room.messages.size(); i++) {
					if (last.equals(room.messages.get(i).optString("id"))) {
						end = i;
					}
				}
			}
			for (int i = Math.max(0, end - size); i < end; i++) {
				page.put(room.messages.get(i));
			}
		}
		Chat.ack(args, null, page);
	}

	/**
	 * {room, user}: the user leaves, or (user given, another member) that member is taken out of
	 * a group room and told with leaved-room.
	 */
	static void leaveRoom(SocketIoSocket socket, String userId, Object[] args) {
		JSONObject packet = packet(args);
		Room room = room(args);
		if (room == null) {
			Chat.ack(args, "no such room", null);
			return;
		}
		String target = text(packet, "user") != null ? text(packet, "user") : userId;
		JSONObject told = null;
		synchronized (ChatRooms.class) {
			if (!room.members.contains(userId)) {
				Chat.ack(args, "not a member of the room", null);
				return;
			}
			if (!target.equals(userId)) {
				if ("personal".equals(room.type)) {
					Chat.ack(args, "nobody can be taken out of a personal room", null);
					return;
				}
				if (!room.members.contains(target)) {
					Chat.ack(args, "not a member of the room: " + target, null);
					return;
				}
				told = new JSONObject().put("room", room.id).put("roomName", room.name).put("name", room.name)
						.put("user", target).put("by", userId);
			}
			room.members.remove(target);
		}
		if (told != null) {
			Chat.emit(target, "leaved-room", told);
		}
		Chat.ack(args, null, roomJson(room, userId));
	}

	/** {room}: the room as the user sees it. */
	static void findRoom(SocketIoSocket socket, String userId, Object[] args) {
		Room room = room(args);
		if (room == null) {
			Chat.ack(args, "no such room", null);
			return;
		}
		Chat.ack(args, null, roomJson(room, userId));
	}

	/** {room, users}: users added to a room the user is in. */
	static void inviteRoom(SocketIoSocket socket, String userId, Object[] args) {
		JSONArray users = packet(args).optJSONArray("users");
		Room room = room(args);
		if (room == null) {
			Chat.ack(args, "no such room", null);
			return;
		}
		synchronized (ChatRooms.class) {
			if (!room.members.contains(userId)) {
				Chat.ack(args, "not a member of the room", null);
				return;
			}
			if ("personal".equals(room.type)) {
				Chat.ack(args, "nobody can be invited to a personal room", null);
				return;
			}
			for (int i = 0; users != null && i < users.length(); i++) {
				if (Store.user(users.optString(i)) == null) {
					Chat.ack(args, "no such user: " + users.optString(i), null);
					return;
				}
			}
			for (int i = 0; users != null && i < users.length(); i++) {
				String id = users.optString(i);
				if (room.members.add(id)) {
					// a member joining (again) gets the messages from now on
					room.seen.put(id, room.messages.size());
				}
			}
		}
		Chat.ack(args, null, roomJson(room, userId));
	}

	/** {room, name, imgID}: the room renamed or given a picture by one of its members. */
	static void editRoom(SocketIoSocket socket, String userId, Object[] args) {
		JSONObject packet = packet(args);
		Room room = room(args);
		if (room == null) {
			Chat.ack(args, "no such room", null);
			return;
		}
		synchronized (ChatRooms.class) {
			if (!room.members.contains(userId)) {
				Chat.ack(args, "not a member of the room", null);
				return;
			}
			if (text(packet, "name") != null) {
				room.name = text(packet, "name");
			}
			if (text(packet, "imgID") != null) {
				room.imgID = text(packet, "imgID");
			}
		}
		Chat.ack(args, null, roomJson(room, userId));
	}

	/** {room}: the room's notifications off (or on) for the user. */
	static void mute(String userId, Object[] args, boolean off) {
		Room room = room(args);
		if (room == null) {
			Chat.ack(args, "no such room", null);
			return;
		}
		synchronized (ChatRooms.class) {
			if (off) {
				room.muted.add(userId);
			} else {
				room.muted.remove(userId);
			}
		}
		Chat.ack(args, null, new JSONObject().put("room", room.id).put("notificationBlocked", off));
	}

	/** {user, action}: a push (e.g. requestfriend) kept for that user. */
	static void pushMessage(SocketIoSocket socket, String userId, Object[] args) {
		JSONObject packet = packet(args);
		String to = text(packet, "user");
		if (to == null || Store.user(to) == null) {
			Chat.ack(args, "no such user: " + to, null);
			return;
		}
		Map<String, Object> push = Reply.obj("from", userId, "action", text(packet, "action"), "date", date(System.currentTimeMillis()));
		synchronized (ChatRooms.class) {
			PUSHES.computeIfAbsent(to, k -> new ArrayList<>()).add(push);
		}
		Chat.ack(args, null, new JSONObject(push));
	}

	/**
	 * A page's cast (SpeedCast.speedCast): the message from userId stored in the page's room
	 * roomId, or null when there is no such room. Delivering it is the caller's.
	 */
	static JSONObject cast(String roomId, String userId, JSONObject packet) {
		synchronized (ChatRooms.class) {
			Room room = find(roomId);
			return room == null ? null : store(room, userId, packet);
		}
	}

	/** The user's push token dropped and the socket no longer the user's. */
	static void logout(SocketIoSocket socket, String userId, Object[] args) {
		synchronized (ChatRooms.class) {
			TOKENS.remove(userId);
		}
		if (userId != null) {
			Chat.SOCKETS.remove(userId, socket);
		}
		Chat.ack(args, null, new JSONObject());
	}

	/** After "confuse": the user's other connection is closed and this one takes its place. */
	static void reset(SocketIoSocket socket, String userId, Object[] args) {
		if (userId != null) {
			SocketIoSocket other = Chat.SOCKETS.put(userId, socket);
			if (other != null && other != socket) {
				other.disconnect(true);
			}
		}
		Chat.ack(args, null, new JSONObject());
	}

	// ---- HTTP ----

	/** room, file -> JUpload {id, name, type, size}; the file is then at api/file/download/<id>. */
	static Object upload(StandInServer.Request request) {
		byte[] file = request.files.get("file");
		if (file == null) {
			return Reply.fail(Reply.BAD_PARAMS, "file is required");
		}
		String type = type(file);
		String id;
		synchronized (ChatRooms.class) {
			id = "f" + nextFile++;
			FILES.put(id, new Upload(id, type, file));
		}
		return Reply.obj("id", id, "name", id, "type", type, "size", file.length);
	}

	/** The upload with that id, or null. */
	static synchronized Upload download(String id) {
		return FILES.get(id);
	}

	static String type(byte[] file) {
		if (file.length > 3 && (file[0] & 0xff) == 0x89 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G') {
			return "image/png";
		}
		if (file.length > 2 && (file[0] & 0xff) == 0xff && (file[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		if (file.length > 7 && file[4] == 'f' && file[5] == 't' && file[6] == 'y' && file[7] == 'p') {
			return "video/mp4";
		}
		return "application/octet-stream";
	}

	// ---- helpers ----

	private static Room newRoom(String type, String owner) {
		Room room = new Room("r" + nextRoom++, type, owner);
		ROOMS.put(room.id, room);
		return room;
	}

	/** The personal room of exactly these two users; made when there is none. */
	private static Room personalRoom(Set<String> pair) {
		for (Room r : ROOMS.values()) {
			if ("personal".equals(r.type) && r.members.equals(pair)) {
				return r;
			}
		}
		Room room = newRoom("personal", pair.iterator().next());
		room.members.addAll(pair);
		return room;
	}

	/** A message from userId stored in room, the sender's mark moved past it. */
	private static JSONObject store(Room room, String userId, JSONObject packet) {
		Store.User sender = Store.user(userId);
		String senderName = sender == null ? userId : sender.displayName;
		JSONArray members = new JSONArray();
		for (String id : room.members) {
			Store.User member = Store.user(id);
			members.put(new JSONObject().put("id", id).put("name", member == null ? id : member.displayName).toString());
		}
		JSONObject message = new JSONObject()
				.put("id", "m" + nextMessage++)
				.put("room", room.id)
				.put("sender", new JSONObject().put("id", userId).put("name", senderName))
				.put("transID", packet.optString("transID", ""))
				.put("roomType", room.type)
				.put("roomName", room.name != null ? room.name : senderName)
				.put("type", text(packet, "type"))
				.put("msg", packet.optString("msg"))
				.put("date", date(System.currentTimeMillis()))
				.put("roomMembers", members);
		if (room.imgID != null) {
			message.put("roomImgID", room.imgID);
		}
		if (text(packet, "cID") != null) {
			message.put("cID", text(packet, "cID"));
		}
		if (room.pageID != null) {
			message.put("EXTRA_PAGE_ID", room.pageID).put("pageOwners", new JSONArray(room.pageOwners).toString());
		}
		if (packet.optJSONArray("images") != null) {
			message.put("images", packet.optJSONArray("images"));
		}
		if (text(packet, "feedID") != null) {
			message.put("feedID", text(packet, "feedID"));
		}
		room.messages.add(message);
		room.seen.put(userId, room.messages.size());
		return message;
	}

	static JSONObject roomJson(Room room, String userId) {
		synchronized (ChatRooms.class) {
			return new JSONObject()
					.put("room", room.id)
					.put("id", room.id)
					.put("name", room.name == null ? JSONObject.NULL : room.name)
					.put("type", room.type)
					.put("imgID", room.imgID == null ? JSONObject.NULL : room.imgID)
					.put("broadcastID", room.broadcastID == null ? JSONObject.NULL : room.broadcastID)
					.put("users", new JSONArray(room.members))
					.put("owner", room.owner)
					.put("since", date(room.since))
					.put("notificationBlocked", room.muted.contains(userId))
					.put("isMember", room.members.contains(userId))
					.put("unReadCount", room.unread(userId));
		}
	}

	private static String names(Set<String> members) {
		StringBuilder names = new StringBuilder();
		for (String id : members) {
			Store.User user = Store.user(id);
			names.append(names.length() == 0 ? "" : ", ").append(user == null ? id : user.displayName);
		}
		return names.toString();
	}

	private static JSONObject packet(Object[] args) {
		return args.length > 0 && args[0] instanceof JSONObject ? (JSONObject) args[0] : new JSONObject();
	}

	private static Room room(Object[] args) {
		return find(text(packet(args), "room"));
	}

	/** The room with this id, or null. */
	static Room find(String id) {
		synchronized (ChatRooms.class) {
			Room room = id == null ? null : ROOMS.get(id);
			if (id != null && id.startsWith(PAGE_ROOM)) {
				Object[] page = Pages.pageRoom(id.substring(PAGE_ROOM.length()));
				if (page == null) {
					return null;
				}
				if (room == null) {
					room = new Room(id, "page", (String) page[1]);
					room.pageID = id.substring(PAGE_ROOM.length());
					ROOMS.put(id, room);
				}
				room.name = (String) page[0];
				room.members.clear();
				room.members.addAll((java.util.Collection<String>) page[2]);
				room.pageOwners.clear();
				room.pageOwners.addAll((java.util.Collection<String>) page[3]);
			}
			return room;
		}
	}

	/** A packet's text value, null when absent, JSON null or blank. */
	private static String text(JSONObject packet, String name) {
		if (packet.isNull(name)) {
			return null;
		}
		String value = String.valueOf(packet.opt(name));
		return value.trim().isEmpty() ? null : value;
	}

	static String date(long millis) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone(DATE_ZONE));
		return format.format(new Date(millis));
	}
}
