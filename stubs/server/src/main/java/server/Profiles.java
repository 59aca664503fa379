/*
 * Profile and settings endpoints of the stand-in server (not the real service), doing the work on
 * the users in Store:
 *   editProfile.json                 name, details and avatar; replies with the profile as viewProfile does
 *   viewAvatar/<userID>              the avatar's bytes (a route added when the avatar is uploaded)
 *   updatePhoneNumberPrivacy.json,
 *   updateEmailPrivacy.json          whether others see the user's phone number / email
 *   feedback/submit.json             a suggestion kept for the team
 *   contact/list.json                name cards taken and given (taking and giving back: Discovery)
 *   listFavFeed.json                 the feeds a user keeps (paged, with a next-page link)
 *   uploadMyVideo.json, listMyVideo.json, setDefaultVideo.json, removeVideo.json   profile videos
 *   media/video/<id>.mp4             a video's bytes (a route added when it is uploaded)
 *   userVerify/submitApprove.json    a photo for the identity check; the step (viewProfile's verifyStep)
 *                                    goes from NEW (or REJECT) to PENDING, for an operator to decide
 *   standin/feedback.json            for tests only: the suggestions a user sent
 * All but the media routes and standin/ need the Basic-auth name of a stored user (code 1001).
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Profiles {

	/** JUser.friendStatus on the contact list: I took their card, both took, they took mine. */
	static final int CONTACT_TAKEN = 2;
	static final int CONTACT_BOTH = 3;
	static final int CONTACT_GIVEN = 4;

	/** Avatar bytes and upload time by user id. */
	private static final Map<String, byte[]> AVATARS = new HashMap<>();
	private static final Map<String, Long> AVATAR_TIMES = new HashMap<>();
	/** Suggestions by user id: {date, content}. */
	private static final Map<String, List<Map<String, Object>>> FEEDBACK = new LinkedHashMap<>();
	/** Each user's videos (model/json/JMedia shape), newest first, and the default video's id. */
	private static final Map<String, List<Map<String, Object>>> VIDEOS = new HashMap<>();
	private static final Map<String, Long> DEFAULT_VIDEO = new HashMap<>();
	private static long nextVideoId = 1;
	/** Each user's identity check (model/json/JVerifyStep shape), made on first view. */
	private static final Map<String, Map<String, Object>> VERIFY = new HashMap<>();

	private Profiles() {
	}

	static void register() {
		StandInServer.ROUTES.put("editProfile.json", Profiles::editProfile);
		StandInServer.ROUTES.put("updatePhoneNumberPrivacy.json", r -> privacy(r, true));
		StandInServer.ROUTES.put("updateEmailPrivacy.json", r -> privacy(r, false));
		StandInServer.ROUTES.put("feedback/submit.json", Profiles::feedback);
		StandInServer.ROUTES.put("contact/list.json", Profiles::contactList);
		StandInServer.ROUTES.put("listFavFeed.json", Profiles::listFavFeed);
		StandInServer.ROUTES.put("uploadMyVideo.json", Profiles::uploadMyVideo);
		StandInServer.ROUTES.put("listMyVideo.json", Profiles::listMyVideo);
		StandInServer.ROUTES.put("setDefaultVideo.json", Profiles::setDefaultVideo);
		StandInServer.ROUTES.put("removeVideo.json", Profiles::removeVideo);
		StandInServer.ROUTES.put("standin/feedback.json", Profiles::sentFeedback);
		StandInServer.ROUTES.put("userVerify/submitApprove.json", Profiles::submitApprove);
	}

	// ---- profile ----

	/**
	 * realName, address, age, professionJson, workAddress, companyName, position, avatar (file,
	 * optional) -> JUserProfileCover, as viewProfile.json answers for the user. The name may not
	 * be blank; blank details are cleared.
	 */
	static Object editProfile(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		String name = request.get("realName");
		if (Reply.blank(name)) {
			return Reply.fail(Reply.BAD_PARAMS, "realName is required");
		}
		byte[] avatar = request.files.get("avatar");
		synchronized (Store.class) {
			me.displayName = name.trim();
			me.address = text(request.get("address"));
			me.age = text(request.get("age"));
			me.professionJson = text(request.get("professionJson"));
			me.workAddress = text(request.get("workAddress"));
			me.companyName = text(request.get("companyName"));
			me.position = text(request.get("position"));
			if (avatar != null && avatar.length > 0) {
				final String userID = me.userID;
				AVATARS.put(userID, avatar);
				AVATAR_TIMES.put(userID, System.currentTimeMillis());
				me.avatarUrl = "viewAvatar/" + userID;
				StandInServer.ROUTES.put(me.avatarUrl, r -> avatarBytes(userID));
			}
		}
		request.params.remove("userID");
		return Session.viewProfile(request);
	}

	static Object avatarBytes(String userID) {
		synchronized (Store.class) {
			return AVATARS.get(userID);
		}
	}

	/** model/json/JAvatar.date: when the avatar was uploaded (or the user joined, before that). */
	static String avatarDate(Store.User user) {
		synchronized (Store.class) {
			Long time = AVATAR_TIMES.get(user.userID);
			return Store.date(time == null ? user.createdAt : time);
		}
	}

	/** show ("true" or "false") -> Transporter {code}. */
	static Object privacy(StandInServer.Request request, boolean phone) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		String show = request.get("show");
		if (!"true".equals(show) && !"false".equals(show)) {
			return Reply.fail(Reply.BAD_PARAMS, "show must be true or false");
		}
		synchronized (Store.class) {
			if (phone) {
				me.showPhoneNumber = Boolean.parseBoolean(show);
			} else {
				me.showEmail = Boolean.parseBoolean(show);
			}
		}
		return Reply.ok();
	}

	/** content -> Transporter {code}; an empty suggestion is refused. */
	static Object feedback(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		String content = request.get("content");
		if (Reply.blank(content)) {
			return Reply.fail(Reply.BAD_PARAMS, "content is required");
		}
		synchronized (Store.class) {
			FEEDBACK.computeIfAbsent(me.userID, k -> new ArrayList<>())
					.add(Reply.obj("date", Store.date(System.currentTimeMillis()), "content", content.trim()));
		}
		return Reply.ok();
	}

	/** Tests only (the app never calls it): userID -> {code:0, feedback: the suggestions' texts}. */
	static Object sentFeedback(StandInServer.Request request) {
		List<Object> texts = new ArrayList<>();
		synchronized (Store.class) {
			for (Map<String, Object> item : FEEDBACK.getOrDefault(request.get("userID"), new ArrayList<>())) {
				texts.add(item.get("content"));
			}
		}
		return Reply.ok("feedback", texts);
	}

	// ---- identity check ----

	/** The user's identity check steps, as viewProfile.json's verifyStep: one, NEW until a photo is sent. */
	static List<Object> verifySteps(Store.User user) {
		synchronized (Store.class) {
			return new ArrayList<>(List.of(VERIFY.computeIfAbsent(user.userID, k -> Reply.obj("step", 1,
					"status", "NEW", "trackingID", VERIFY.size() + 1, "date", Store.date(System.currentTimeMillis())))));
		}
	}

	/**
	 * trackingID, fileBlob (a photo) -> JVerifyStepCover {code, result: the step, now PENDING with
	 * the photo served back as its file}; only a NEW or rejected step of the user's takes one.
	 */
	static Object submitApprove(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		final byte[] photo = request.files.get("fileBlob");
		if (photo == null || photo.length == 0) {
			return Reply.fail(Reply.BAD_PARAMS, "fileBlob is required");
		}
		verifySteps(me);
		synchronized (Store.class) {
			Map<String, Object> step = VERIFY.get(me.userID);
			if (!String.valueOf(step.get("trackingID")).equals(request.get("trackingID"))) {
				return Reply.fail(Reply.NOT_FOUND, "no such verification: " + request.get("trackingID"));
			}
			if (!"NEW".equals(step.get("status")) && !"REJECT".equals(step.get("status"))) {
				return Reply.fail(Reply.BAD_PARAMS, "the verification is " + step.get("status"));
			}
			String now = Store.date(System.currentTimeMillis());
			String path = "userVerify/viewFile/" + step.get("trackingID");
			StandInServer.ROUTES.put(path, r -> photo);
			step.put("status", "PENDING");
			step.put("date", now);
			step.put("file", Reply.obj("mediaUrl", path, "date", now));
			return Reply.ok("result", step);
		}
	}

	// ---- contacts ----

	/**
	 * keyword, page, length (all optional) -> JUserCover {code, results}: the users whose name
	 * card I took and those who took mine, each with friendStatus 2 (taken), 3 (both) or 4
	 * (given); a keyword keeps those whose name contains it; page (from 1) and length page them.
	 */
	static Object contactList(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		String keyword = request.get("keyword");
		List<Object> results = new ArrayList<>();
		synchronized (Store.class) {
			Set<String> ids = new LinkedHashSet<>(Store.contacts(me));
			for (Store.User other : allUsersWhoTook(me)) {
				ids.add(other.userID);
			}
			for (String id : ids) {
				Store.User user = Store.user(id);
				if (user == null || (!Reply.blank(keyword) && (user.displayName == null
						|| !user.displayName.toLowerCase().contains(keyword.trim().toLowerCase())))) {
					continue;
				}
				results.add(contact(me, user));
			}
		}
		int length = Session.number(request.get("length"), 0);
		if (length > 0) {
			int page = Math.max(1, Session.number(request.get("page"), 1));
			int from = Math.min(results.size(), (page - 1) * length);
			results = new ArrayList<>(results.subList(from, Math.min(results.size(), from + length)));
		}
		return Reply.ok("results", results);
	}

	private static Map<String, Object> contact(Store.User me, Store.User user) {
		Map<String, Object> jUser = Users.jUser(user, me);
		boolean taken = Store.contacts(me).contains(user.userID);
		boolean given = Store.contacts(user).contains(me.userID);
		jUser.put("friendStatus", taken && given ? CONTACT_BOTH : taken ? CONTACT_TAKEN : given ? CONTACT_GIVEN : 0);
		return jUser;
	}

	private static List<Store.User> allUsersWhoTook(Store.User me) {
		List<Store.User> users = new ArrayList<>();
		for (Store.User user : Store.users()) {
			if (user != me && Store.contacts(user).contains(me.userID)) {
				users.add(user);
			}
		}
		return users;
	}

	// ---- favourite feeds ----

	/**
	 * id (a user id; blank for me), page (from 0), length -> SocialFeedCovers {code, results,
	 * pagination: the path of the next page, or null on the last}.
	 */
	static Object listFavFeed(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		String id = request.get("id");
		Store.User user = Reply.blank(id) ? me : Store.user(id.trim());
		if (user == null) {
			return Reply.fail(Reply.NOT_FOUND, "no such user: " + id);
		}
		int page = Math.max(0, Session.number(request.get("page"), 0));
		int length = Session.number(request.get("length"), 10);
		if (length < 1) {
			return Reply.fail(Reply.BAD_PARAMS, "length must be positive");
		}
		synchronized (Store.class) {
			List<Object> all = new ArrayList<>();
			for (Long kept : Store.favFeeds(user)) {
				Feed.Post post = Feed.find(String.valueOf(kept));
				if (post != null && !post.deleted) {
					all.add(0, Feed.json(post, me));
				}
			}
			int from = Math.min(all.size(), page * length);
			int to = Math.min(all.size(), from + length);
			String next = to < all.size()
					? "/listFavFeed.json?id=" + user.userID + "&page=" + (page + 1) + "&length=" + length : null;
			return Reply.ok("results", new ArrayList<>(all.subList(from, to)), "pagination", next, "unreadInviteCount", 0);
		}
	}

	// ---- videos ----

	/** video (file) -> Transporter {code}; the first video a user uploads becomes the default. */
	static Object uploadMyVideo(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		final byte[] video = request.files.get("video");
		if (video == null || video.length == 0) {
			return Reply.fail(Reply.BAD_PARAMS, "video is required");
		}
		synchronized (Store.class) {
			long id = nextVideoId++;
			String path = "media/video/" + id + ".mp4";
			StandInServer.ROUTES.put(path, r -> video);
			Map<String, Object> media = Reply.obj(
					"id", id,
					"mediaVideoUrl", path,
					"date", Store.date(System.currentTimeMillis()),
					"videoViewCount", 0L);
			videos(me).add(0, media);
			if (!DEFAULT_VIDEO.containsKey(me.userID)) {
				setDefault(me, media);
			}
		}
		return Reply.ok();
	}

	/** page (from 1), length -> JMediaCover {code, results: the user's videos, newest first}. */
	static Object listMyVideo(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		int page = Session.number(request.get("page"), 1);
		int length = Session.number(request.get("length"), 20);
		if (page < 1 || length < 1) {
			return Reply.fail(Reply.BAD_PARAMS, "page and length must be positive");
		}
		synchronized (Store.class) {
			List<Map<String, Object>> all = videos(me);
			int from = Math.min(all.size(), (page - 1) * length);
			return Reply.ok("results", new ArrayList<>(all.subList(from, Math.min(all.size(), from + length))));
		}
	}

	/** videoID -> JUserCover {code}: one of the user's videos becomes the profile's video. */
	static Object setDefaultVideo(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Map<String, Object> media = video(me, request.get("videoID"));
			if (media == null) {
				return Reply.fail(Reply.NOT_FOUND, "no such video: " + request.get("videoID"));
			}
			setDefault(me, media);
		}
		return Reply.ok();
	}

	/**
	 * videoID -> JUserCover {code}: the video is gone and the newest left becomes the default,
	 * whichever was removed (as the video list shows it after a removal); none left, no default.
	 */
	static Object removeVideo(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Map<String, Object> media = video(me, request.get("videoID"));
			if (media == null) {
				return Reply.fail(Reply.NOT_FOUND, "no such video: " + request.get("videoID"));
			}
			videos(me).remove(media);
			StandInServer.ROUTES.remove((String) media.get("mediaVideoUrl"));
			DEFAULT_VIDEO.remove(me.userID);
			me.defaultVideoUrl = null;
			if (!videos(me).isEmpty()) {
				setDefault(me, videos(me).get(0));
			}
		}
		return Reply.ok();
	}

	/** model/json/JMedia of the user's default video, or null. */
	static Map<String, Object> defaultVideo(Store.User user) {
		synchronized (Store.class) {
			Long id = DEFAULT_VIDEO.get(user.userID);
			return id == null ? null : video(user, String.valueOf(id));
		}
	}

	private static void setDefault(Store.User user, Map<String, Object> media) {
		DEFAULT_VIDEO.put(user.userID, (Long) media.get("id"));
		user.defaultVideoUrl = (String) media.get("mediaVideoUrl");
	}

	private static List<Map<String, Object>> videos(Store.User user) {
		return VIDEOS.computeIfAbsent(user.userID, k -> new ArrayList<>());
	}

	private static Map<String, Object> video(Store.User user, String videoID) {
		for (Map<String, Object> media : videos(user)) {
			if (String.valueOf(media.get("id")).equals(videoID == null ? null : videoID.trim())) {
				return media;
			}
		}
		return null;
	}

	private static String text(String value) {
		return Reply.blank(value) ? null : value.trim();
	}
}
