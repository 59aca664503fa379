/*
 * Official notification messages of the stand-in server (not the real service): what the
 * service's operators send to users' "System message" room, kept in Store.User.notificationMessages
 * as the app's JNotificationMessage {id, type, message, createDateBy, broadcastMessageReceiveBy}
 * and read back through Session's getNotificationMessageList.json.
 *
 * standin/sendNotificationMessage.json is the operators' console, which the real service has
 * outside the app: message, type (text when absent), userIDs[0..] (every user when none).
 */
package server;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class Notices {

	private static long nextId = 1;

	private Notices() {
	}

	static void register() {
		StandInServer.ROUTES.put("standin/sendNotificationMessage.json", Notices::send);
	}

	/** message, type, userIDs -> {code, id, receivers}: the message added to each receiver's list. */
	static Object send(StandInServer.Request request) {
		String message = request.get("message");
		String type = Reply.blank(request.get("type")) ? "text" : request.get("type").trim();
		if (Reply.blank(message)) {
			return Reply.fail(Reply.BAD_PARAMS, "message is required");
		}
		List<Store.User> receivers = new ArrayList<>();
		List<String> ids = Broadcasts.list(request, "userIDs");
		if (ids.isEmpty()) {
			receivers.addAll(Store.users());
		}
		for (String id : ids) {
			Store.User user = Store.user(id);
			if (user == null) {
				return Reply.fail(Reply.NOT_FOUND, "no such user: " + id);
			}
			receivers.add(user);
		}
		long id;
		synchronized (Store.class) {
			id = nextId++;
			for (Store.User user : receivers) {
				List<Object> receivedBy = new ArrayList<>();
				receivedBy.add(Reply.obj("userID", user.userID, "displayName", user.displayName));
				user.notificationMessages.add(Reply.obj("id", id, "type", type, "message", message,
						"createDateBy", new Date(), "broadcastMessageReceiveBy", receivedBy));
			}
		}
		return Reply.ok("id", id, "receivers", receivers.size());
	}
}
