/*
 * SpeedCast of the stand-in server (not the real service): a page's post cast by one of its
 * owners or admins (SpeedCast permission) into the page's chat room (ChatRooms.PAGE_ROOM + the
 * page's id), as a "broadcast" message that reaches the chosen audience's sockets as update-chat
 * (and the caster's own, as a message of the user's). Also the page's levels the SpeedCast
 * screen (BroadcastCastomUserLevelActivity) offers to cast to.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class SpeedCast {

	private SpeedCast() {
	}

	static void register() {
		StandInServer.ROUTES.put("pages/speedCast.json", SpeedCast::speedCast);
		StandInServer.ROUTES.put("pageMembers/listPageMemberType.json", SpeedCast::listPageMemberType);
	}

	/** pageID -> JMemberTypesCover {memberTypes}: the page's levels, for its SpeedCast casters. */
	static Object listPageMemberType(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Pages.Page page = Pages.page(request.get("pageID"));
			if (page == null) {
				return Pages.noPage(request.get("pageID"));
			}
			if (!page.can(me.userID, "SPEEDCAST")) {
				return Pages.notAllowed();
			}
			List<Object> list = new ArrayList<>();
			for (Pages.Level level : page.levels) {
				list.add(Pages.level(page, level, me, false));
			}
			return Reply.ok("memberTypes", list);
		}
	}

	/**
	 * feedID (a post of a page the user may SpeedCast for), toMemberType (public: members and
	 * followers; liked: followers; joined: members; both: members and followers but userIDs),
	 * userIDs, memberTypeIDs (joined: only members of those levels) -> Transporter {code, sent:
	 * how many users it went to}. Blocked users get nothing.
	 */
	static Object speedCast(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		String type = request.get("toMemberType");
		Set<String> audience = new LinkedHashSet<>();
		String roomId;
		JSONObject packet;
		synchronized (Store.class) {
			Feed.Post post = Feed.find(request.get("feedID"));
			if (post == null || post.deleted || post.pageId == null) {
				return Reply.fail(Reply.NOT_FOUND, "no page post " + request.get("feedID"));
			}
			Pages.Page page = Pages.page(String.valueOf(post.pageId));
			if (page == null) {
				return Pages.noPage(String.valueOf(post.pageId));
			}
			if (!page.can(me.userID, "SPEEDCAST")) {
				return Pages.notAllowed();
			}
			List<String> levels = Pages.list(request, "memberTypeIDs");
			if ("public".equals(type) || "both".equals(type)) {
				audience.addAll(page.members.keySet());
				audience.addAll(page.likes);
			} else if ("liked".equals(type)) {
				audience.addAll(page.likes);
			} else if ("joined".equals(type)) {
				for (Map.Entry<String, Pages.Level> member : page.members.entrySet()) {
					if (levels.isEmpty() || levels.contains(String.valueOf(member.getValue().id))) {
						audience.add(member.getKey());
					}
				}
			} else {
				return Reply.fail(Reply.BAD_PARAMS, "toMemberType must be public, liked, joined or both");
			}
			if ("both".equals(type)) {
				audience.removeAll(Pages.list(request, "userIDs"));
			}
			audience.removeAll(page.blocked);
			audience.remove(me.userID);
			JSONArray images = new JSONArray();
			for (Feed.Media media : post.medias) {
				images.put(media.url);
			}
			roomId = ChatRooms.PAGE_ROOM + page.id;
			packet = new JSONObject().put("type", "broadcast").put("msg", post.message).put("feedID", String.valueOf(post.id))
					.put("images", images).put("transID", me.userID + "cast" + post.id + "-" + System.nanoTime());
		}
		JSONObject message = ChatRooms.cast(roomId, me.userID, packet);
		if (message == null) {
			return Reply.fail(Reply.NOT_FOUND, "no room " + roomId);
		}
		for (String to : audience) {
			Chat.emit(to, "update-chat", message);
		}
		Chat.emit(me.userID, "update-chat", message);
		return Reply.ok("sent", audience.size());
	}
}
