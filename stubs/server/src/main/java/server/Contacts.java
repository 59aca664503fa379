/*
 * Endpoint of the stand-in server (not the real service) that gives users by id, as the chat
 * screens ask for a room's members: listUserProfiles.json. (Taking and giving back name cards, which
 * make users buddies, is served by Discovery; the contact list by Profiles.)
 */
package server;

import java.util.ArrayList;
import java.util.List;

final class Contacts {

	private Contacts() {
	}

	static void register() {
		StandInServer.ROUTES.put("listUserProfiles.json", Contacts::listUserProfiles);
	}

	/** userIDs[0], userIDs[1] ... -> JUserCover {code, results: those users as JUser}, in that order. */
	static Object listUserProfiles(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		List<Object> results = new ArrayList<>();
		for (int i = 0; request.get("userIDs[" + i + "]") != null; i++) {
			Store.User user = Store.user(request.get("userIDs[" + i + "]").trim());
			if (user != null) {
				results.add(Users.jUser(user, me));
			}
		}
		return Reply.ok("results", results);
	}
}
