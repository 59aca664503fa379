/*
 * Social feed endpoints of the stand-in server (not the real service): posts on the users' own
 * feeds (text, photos, a video, votes and events), likes, comments, shares, reports and hidden
 * posts, with the uploaded media served back at the path each post names (and a chat's video,
 * uploadVideo.json). Replies are in the
 * shapes of the app's model/json classes: SocialFeedCovers, JSocialFeed, JSocialFeedCommentCovers,
 * UserCovers, JUserCover. All need the Basic-auth name of a stored user and refuse others with
 * code 1001.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Feed {

	/** JSocialFeed.feedType: a status (text and photos), a video, an event, a single- and a multiple-choice vote. */
	static final int STATUS = 1;
	static final int VIDEO = 3;
	static final int EVENT = 7;
	static final int VOTE_SINGLE = 8;
	static final int VOTE_MULTIPLE = 9;

	/** The feed filters SocialFeedFragment sends as "type" (its filter rows in order). */
	static final int FILTER_ALL = 0;
	static final int FILTER_PAGE = 1;
	static final int FILTER_OPPORTUNITY = 2;
	static final int FILTER_VOTE = 3;
	static final int FILTER_EVENT = 4;

	/** Event decisions (JEvent.decision, updateEventDecision's "decision"). */
	static final List<String> DECISIONS = List.of("AGREED", "CONSIDERING", "REJECTED");

	/** The report reasons ReportFeedActivity sends as "option". */
	static final List<String> REPORT_REASONS = List.of("spam", "nudity", "hate", "violence", "fraud", "other");

	static final class Media {
		final long id;
		final String url;
		final String videoUrl;
		final String duration;

		Media(long id, String url, String videoUrl, String duration) {
			this.id = id;
			this.url = url;
			this.videoUrl = videoUrl;
			this.duration = duration;
		}
	}

	static final class Comment {
		final long id;
		final Store.User author;
		final String message;
		final long postedAt;
		boolean hidden;

		Comment(long id, Store.User author, String message, long postedAt) {
			this.id = id;
			this.author = author;
			this.message = message;
			this.postedAt = postedAt;
		}
	}

	static final class Option {
		final long id;
		final String text;
		/** Ids of the users who chose this option. */
		final Set<String> voters = new LinkedHashSet<>();

		Option(long id, String text) {
			this.id = id;
			this.text = text;
		}
	}

	static final class Post {
		final long id;
		final Store.User author;
		final long postedAt;
		int feedType;
		String message;
		boolean business;
		final List<Media> medias = new ArrayList<>();
		final Set<String> likers = new LinkedHashSet<>();
		final List<Comment> comments = new ArrayList<>();
		/** Users who shared this post, in order. */
		final List<Store.User> sharers = new ArrayList<>();
		/** For a share: the post shared. */
		Post sharedFrom;
		/** A share to friends: the ids of the friends it went to (it shows to them and the sharer only), else null. */
		Set<String> sharedWith;
		final List<Option> options = new ArrayList<>();
		/** Event: date yyyy-MM-dd, time HH:mm:ss, details, place; decisions by user id. */
		String eventDate;
		String eventTime;
		String eventDetails;
		String address;
		/** A page's event or post: the page's id, else null. */
		Long pageId;
		/** A page's post (pages/postCustom.json): who sees it (public, liked, joined, both), else null. */
		String audience;
		/** A page's post: users left out ("both"), levels it goes to ("joined"; none = every level). */
		final Set<String> leftOut = new LinkedHashSet<>();
		final Set<String> levelIds = new LinkedHashSet<>();
		double lat;
		double lng;
		final Map<String, String> decisions = new LinkedHashMap<>();
		/** Reports: reporter id -> option. */
		final Map<String, String> reports = new LinkedHashMap<>();
		final Set<String> hiddenFor = new LinkedHashSet<>();
		boolean deleted;

		Post(long id, Store.User author, long postedAt) {
			this.id = id;
			this.author = author;
			this.postedAt = postedAt;
		}
	}

	/** Every post, newest last. */
	private static final List<Post> POSTS = new ArrayList<>();
	private static long nextId = 1;
	private static long lastPostedAt;

	private Feed() {
	}

	static void register() {
		Map<String, StandInServer.Endpoint> r = StandInServer.ROUTES;
		r.put("pages/getPageFeed.json", Feed::getPageFeed);
		r.put("getHomeFeed.json", Feed::getHomeFeed);
		r.put("pages/getFeedById.json", Feed::getFeedById);
		r.put("post.json", Feed::post);
		r.put("editPost.json", Feed::editPost);
		r.put("hiddenPost.json", Feed::hiddenPost);
		r.put("likePost.json", request -> like(request, true));
		r.put("undoLikePost.json", request -> like(request, false));
		r.put("getLikeUserList.json", Feed::getLikeUserList);
		r.put("commentPost.json", Feed::commentPost);
		r.put("pages/commentPost.json", Feed::commentPost);
		r.put("listComment.json", Feed::listComment);
		r.put("hiddenComment.json", Feed::hiddenComment);
		r.put("shareToPublicPost.json", Feed::shareToPublicPost);
		r.put("getSharedUserList.json", Feed::getSharedUserList);
		r.put("getShareBuddyList.json", Feed::getShareBuddyList);
		r.put("shareToFriendsPost.json", Feed::shareToFriendsPost);
		r.put("postVote.json", Feed::postVote);
		r.put("votePost.json", Feed::votePost);
		r.put("postEvent.json", Feed::postEvent);
		r.put("pages/postEvent.json", Feed::postPageEvent);
		r.put("pages/postCustom.json", request -> postToPage(request, false));
		r.put("pages/postVote.json", request -> postToPage(request, true));
		r.put("pages/listPageEvents.json", Feed::listPageEvents);
		r.put("pages/editEvent.json", Feed::editEvent);
		r.put("pages/updateEventDecision.json", Feed::updateEventDecision);
		r.put("pages/listEventUsers.json", Feed::listEventUsers);
		r.put("reportFeed.json", Feed::reportFeed);
		r.put("standin/feedReports.json", Feed::feedReports);
		r.put("getHighScoreUser.json", Feed::getHighScoreUser);
		r.put("getHighScoreUserHighFollowPage.json", Pages::mostFollowedPage);
		r.put("uploadVideo.json", Feed::uploadVideo);
	}

	/** file (a chat's video) -> JVideoUrlCover {code, videoUrl: JMedia}, the video served back at "/viewVideo/<id>". */
	static Object uploadVideo(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		byte[] video = request.files.get("file");
		if (video == null || video.length == 0) {
			return Reply.fail(Reply.BAD_PARAMS, "file is required");
		}
		synchronized (Store.class) {
			long id = nextId++;
			return Reply.ok("videoUrl", Reply.obj("id", id, "mediaVideoUrl", storeMedia(id, "mp4", video),
					"date", Store.date(System.currentTimeMillis())));
		}
	}

	// ---- reading the feed ----

	/**
	 * type (a filter), viewUserId (only that user's posts), page (from 1), length ->
	 * SocialFeedCovers {data, pagination: the link to the next page or null, unreadInviteCount}.
	 */
	static Object getPageFeed(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		int type = number(request.get("type"), FILTER_ALL);
		int page = Math.max(1, number(request.get("page"), 1));
		int length = Math.max(1, number(request.get("length"), 10));
		String viewUserId = blankToNull(request.get("viewUserId"));
		List<Object> data = new ArrayList<>();
		boolean more;
		synchronized (Store.class) {
			List<Post> shown = new ArrayList<>();
			for (int i = POSTS.size() - 1; i >= 0; i--) {
				Post post = POSTS.get(i);
				if (visible(post, me) && post.audience == null && matches(post, type)
						&& (viewUserId == null || post.author.userID.equals(viewUserId))) {
					shown.add(post);
				}
			}
			int from = (page - 1) * length;
			for (int i = from; i < Math.min(shown.size(), from + length); i++) {
				data.add(json(shown.get(i), me));
			}
			more = shown.size() > from + length;
		}
		String next = null;
		if (more) {
			next = "/pages/getPageFeed.json?type=" + type + "&page=" + (page + 1) + "&length=" + length
					+ (viewUserId == null ? "" : "&viewUserId=" + viewUserId);
		}
		return Reply.ok("data", data, "pagination", next, "unreadInviteCount", 0);
	}

	/** Which posts each filter row shows: votes, events, business posts; pages have their own feeds. */
	static boolean matches(Post post, int type) {
		switch (type) {
			case FILTER_PAGE:
				return false;
			case FILTER_OPPORTUNITY:
				return post.business;
			case FILTER_VOTE:
				return post.feedType == VOTE_SINGLE || post.feedType == VOTE_MULTIPLE;
			case FILTER_EVENT:
				return post.feedType == EVENT;
			default:
				return true;
		}
	}

	static boolean visible(Post post, Store.User viewer) {
		return !post.deleted && !post.hiddenFor.contains(viewer.userID)
				&& (post.sharedWith == null || post.author == viewer || post.sharedWith.contains(viewer.userID));
	}

	/**
	 * userID, count, page -> one user's posts (and shares), newest first: SocialFeedCovers {data,
	 * pagination}. The next page's link carries page.
	 */
	static Object getHomeFeed(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		Store.User user = Store.user(blankToNull(request.get("userID")));
		if (user == null) {
			return Reply.fail(Reply.NOT_FOUND, "no such user");
		}
		int length = Math.max(1, number(request.get("count"), 10));
		int page = Math.max(1, number(request.get("page"), 1));
		List<Object> data = new ArrayList<>();
		boolean more;
		synchronized (Store.class) {
			List<Post> shown = new ArrayList<>();
			for (int i = POSTS.size() - 1; i >= 0; i--) {
				Post post = POSTS.get(i);
				if (post.author == user && post.audience == null && visible(post, me)) {
					shown.add(post);
				}
			}
			int from = (page - 1) * length;
			for (int i = from; i < Math.min(shown.size(), from + length); i++) {
				data.add(json(shown.get(i), me));
			}
			more = shown.size() > from + length;
		}
		String next = more ? "/getHomeFeed.json?userID=" + user.userID + "&count=" + length + "&page=" + (page + 1) : null;
		return Reply.ok("data", data, "pagination", next);
	}

	/** feedId -> SocialFeedCovers {getFeedInfo}. */
	static Object getFeedById(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Post post = find(request.get("feedId"));
			if (post == null || !visible(post, me)) {
				return Reply.fail(Reply.NOT_FOUND, "no such post");
			}
			return Reply.ok("getFeedInfo", json(post, me));
		}
	}

	// ---- posting ----

	/**
	 * message, business, medias[i] (photos), videoFile -> SocialFeedCovers {socialFeed}. A post
	 * with a video is a video post; one with neither text nor media is refused.
	 */
	static Object post(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		String message = request.get("message");
		List<byte[]> photos = files(request, "medias");
		byte[] video = request.files.get("videoFile");
		if (Reply.blank(message) && photos.isEmpty() && video == null) {
			return Reply.fail(Reply.BAD_PARAMS, "write something or add a picture");
		}
		synchronized (Store.class) {
			Post post = newPost(me, video != null ? VIDEO : STATUS);
			post.message = message == null ? "" : message;
			post.business = Boolean.parseBoolean(request.get("business"));
			if (video != null) {
				long id = nextId++;
				post.medias.add(new Media(id, storeMedia(id, "jpg", photos.isEmpty() ? new byte[0] : photos.get(0)),
						storeMedia(id, "mp4", video), null));
			} else {
				for (byte[] photo : photos) {
					long id = nextId++;
					post.medias.add(new Media(id, storeMedia(id, "jpg", photo), null, null));
				}
			}
			me.counts.merge("post", 1, Integer::sum);
			return Reply.ok("socialFeed", json(post, me));
		}
	}

	/** id, message, business, removeMediaIDs[i], medias[i] -> Transporter; only the author may edit. */
	static Object editPost(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Post post = find(request.get("id"));
			if (post == null || post.deleted) {
				return Reply.fail(Reply.NOT_FOUND, "no such post");
			}
			if (post.author != me) {
				return Reply.fail(Reply.BAD_PARAMS, "not your post");
			}
			if (request.get("message") != null) {
				post.message = request.get("message");
			}
			post.business = Boolean.parseBoolean(request.get("business"));
			Set<String> removed = new LinkedHashSet<>(indexed(request, "removeMediaIDs"));
			post.medias.removeIf(media -> removed.contains(String.valueOf(media.id)));
			for (byte[] photo : files(request, "medias")) {
				long id = nextId++;
				post.medias.add(new Media(id, storeMedia(id, "jpg", photo), null, null));
			}
			return Reply.ok();
		}
	}

	/** id -> Transporter: the author deletes the post; anyone else hides it from their own feed. */
	static Object hiddenPost(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Post post = find(request.get("id"));
			if (post == null) {
				return Reply.fail(Reply.NOT_FOUND, "no such post");
			}
			if (post.author == me) {
				post.deleted = true;
			} else {
				post.hiddenFor.add(me.userID);
			}
			return Reply.ok();
		}
	}

	// ---- likes, comments, shares ----

	/** id -> Transporter; liking twice or undoing a like never given changes nothing. */
	static Object like(StandInServer.Request request, boolean like) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Post post = find(request.get("id"));
			if (post == null || !visible(post, me)) {
				return Reply.fail(Reply.NOT_FOUND, "no such post");
			}
			boolean changed = like ? post.likers.add(me.userID) : post.likers.remove(me.userID);
			if (changed) {
				post.author.counts.merge("like", like ? 1 : -1, Integer::sum);
			}
			return Reply.ok("likeCount", post.likers.size());
		}
	}

	/** feedId -> UserCovers {users}: who liked the post, first liker first. */
	static Object getLikeUserList(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Post post = find(request.get("feedId"));
			if (post == null) {
				return Reply.fail(Reply.NOT_FOUND, "no such post");
			}
			List<Object> users = new ArrayList<>();
			for (String id : post.likers) {
				users.add(Users.jUser(Store.user(id), me));
			}
			return Reply.ok("users", users);
		}
	}

	/** feedID, message -> Transporter {code}; a blank comment is refused. */
	static Object commentPost(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		String message = request.get("message");
		if (Reply.blank(message)) {
			return Reply.fail(Reply.BAD_PARAMS, "message is required");
		}
		synchronized (Store.class) {
			Post post = find(request.get("feedID"));
			if (post == null || !visible(post, me)) {
				return Reply.fail(Reply.NOT_FOUND, "no such post");
			}
			Comment comment = new Comment(nextId++, me, message, now());
			post.comments.add(comment);
			return Reply.ok("comment", comment(comment, me));
		}
	}

	/**
	 * feedID, count, page -> JSocialFeedCommentCovers {data: newest first, commentCount,
	 * pagination: the link to the older comments or null}. The comment screen appends each next
	 * page and takes the first comment as the newest.
	 */
	static Object listComment(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Post post = find(request.get("feedID"));
			if (post == null) {
				return Reply.fail(Reply.NOT_FOUND, "no such post");
			}
			return commentPage(shownComments(post), post.id, request, me);
		}
	}

	/** listComment's reply for the comments (oldest first) of the post with feedId. */
	static Map<String, Object> commentPage(List<Comment> comments, long feedId, StandInServer.Request request, Store.User me) {
		int count = Math.max(1, number(request.get("count"), 10));
		int page = Math.max(1, number(request.get("page"), 1));
		List<Comment> newest = new ArrayList<>(comments);
		java.util.Collections.reverse(newest);
		int from = (page - 1) * count;
		List<Object> data = new ArrayList<>();
		for (int i = from; i < Math.min(newest.size(), from + count); i++) {
			data.add(comment(newest.get(i), me));
		}
		String next = newest.size() > from + count
				? "/listComment.json?feedID=" + feedId + "&count=" + count + "&page=" + (page + 1) : null;
		return Reply.ok("data", data, "commentCount", newest.size(), "pagination", next);
	}

	/** id -> Transporter: the comment's author or the post's author removes a comment. */
	static Object hiddenComment(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			for (Post post : POSTS) {
				for (Comment comment : post.comments) {
					if (String.valueOf(comment.id).equals(request.get("id"))) {
						if (comment.author != me && post.author != me) {
							return Reply.fail(Reply.BAD_PARAMS, "not your comment");
						}
						comment.hidden = true;
						return Reply.ok();
					}
				}
			}
			return Reply.fail(Reply.NOT_FOUND, "no such comment");
		}
	}

	/**
	 * feedId -> Transporter: a new post on the sharer's feed showing the shared one; a share of a
	 * share shares the original.
	 */
	static Object shareToPublicPost(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Post post = find(request.get("feedId"));
			if (post == null || !visible(post, me)) {
				return Reply.fail(Reply.NOT_FOUND, "no such post");
			}
			share(post, me);
			return Reply.ok();
		}
	}

	/** A new post of me's showing post (a share of a share shares the original), counted on the original. */
	private static Post share(Post post, Store.User me) {
		Post original = post.sharedFrom != null ? post.sharedFrom : post;
		Post share = newPost(me, original.feedType);
		share.sharedFrom = original;
		share.message = original.message;
		share.medias.addAll(original.medias);
		original.sharers.add(me);
		return share;
	}

	/** feedId -> UserCovers {buddylist}: the friends the signed-in user may share the post with. */
	static Object getShareBuddyList(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Post post = find(request.get("feedId"));
			if (post == null || !visible(post, me)) {
				return Reply.fail(Reply.NOT_FOUND, "no such post");
			}
		}
		return Session.getBuddy(request);
	}

	/**
	 * feedId, userId[0..] (the sharer's friends) -> Transporter: a share as shareToPublicPost makes,
	 * shown only to the sharer and those friends (the post shared with them, at the top of their feed).
	 */
	static Object shareToFriendsPost(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		List<String> friends = indexed(request, "userId");
		synchronized (Store.class) {
			Post post = find(request.get("feedId"));
			if (post == null || !visible(post, me)) {
				return Reply.fail(Reply.NOT_FOUND, "no such post");
			}
			if (friends.isEmpty() || !me.buddies.containsAll(friends)) {
				return Reply.fail(Reply.BAD_PARAMS, "choose among your friends");
			}
			share(post, me).sharedWith = new LinkedHashSet<>(friends);
			return Reply.ok();
		}
	}

	/** feedId -> UserCovers {users}: who shared the post, each once. */
	static Object getSharedUserList(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Post post = find(request.get("feedId"));
			if (post == null) {
				return Reply.fail(Reply.NOT_FOUND, "no such post");
			}
			Post original = post.sharedFrom != null ? post.sharedFrom : post;
			List<Object> users = new ArrayList<>();
			for (Store.User user : new LinkedHashSet<>(original.sharers)) {
				users.add(Users.jUser(user, me));
			}
			return Reply.ok("users", users);
		}
	}

	// ---- votes ----

	/** message, options[i], type (8 single, 9 multiple), business -> Transporter; at least two options. */
	static Object postVote(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		int type = number(request.get("type"), VOTE_SINGLE);
		List<String> options = new ArrayList<>();
		for (String option : indexed(request, "options")) {
			if (!Reply.blank(option)) {
				options.add(option);
			}
		}
		if (Reply.blank(request.get("message")) || options.size() < 2 || (type != VOTE_SINGLE && type != VOTE_MULTIPLE)) {
			return Reply.fail(Reply.BAD_PARAMS, "a question and at least two answers are required");
		}
		synchronized (Store.class) {
			Post post = newPost(me, type);
			post.message = request.get("message");
			post.business = Boolean.parseBoolean(request.get("business"));
			for (String option : options) {
				post.options.add(new Option(nextId++, option));
			}
			return Reply.ok("socialFeed", json(post, me));
		}
	}

	/**
	 * feedID, optionID[i] -> SocialFeedCovers {socialFeed}: the voter's choice replaces any earlier
	 * one; a single-choice vote takes exactly one option.
	 */
	static Object votePost(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		Set<String> chosen = new LinkedHashSet<>(indexed(request, "optionID"));
		synchronized (Store.class) {
			Post post = find(request.get("feedID"));
			if (post == null || !visible(post, me) || post.options.isEmpty()) {
				return Reply.fail(Reply.NOT_FOUND, "no such vote");
			}
			if (chosen.isEmpty() || (post.feedType == VOTE_SINGLE && chosen.size() != 1)) {
				return Reply.fail(Reply.BAD_PARAMS, post.feedType == VOTE_SINGLE ? "choose one answer" : "choose an answer");
			}
			for (String id : chosen) {
				if (post.options.stream().noneMatch(option -> String.valueOf(option.id).equals(id))) {
					return Reply.fail(Reply.BAD_PARAMS, "no such answer: " + id);
				}
			}
			for (Option option : post.options) {
				if (chosen.contains(String.valueOf(option.id))) {
					option.voters.add(me.userID);
				} else {
					option.voters.remove(me.userID);
				}
			}
			return Reply.ok("socialFeed", json(post, me));
		}
	}

	// ---- events ----

	/**
	 * message (title), details, date (y-M-d), time (H:m:s), address, lat, lng, medias[0] ->
	 * Transporter. The date and time are stored zero-padded (yyyy-MM-dd, HH:mm:ss).
	 */
	static Object postEvent(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		String date = eventDate(request.get("date"));
		String time = eventTime(request.get("time"));
		if (Reply.blank(request.get("message")) || date == null || time == null) {
			return Reply.fail(Reply.BAD_PARAMS, "a title, a date and a time are required");
		}
		synchronized (Store.class) {
			Post post = newPost(me, EVENT);
			setEvent(post, request, date, time);
			for (byte[] photo : files(request, "medias")) {
				long id = nextId++;
				post.medias.add(new Media(id, storeMedia(id, "jpg", photo), null, null));
			}
			return Reply.ok("socialFeed", json(post, me));
		}
	}

	/**
	 * A page's event: pageID (a page where the user may create events) and postEvent's fields ->
	 * Transporter. The audience fields (toMemberType, userIDs, memberTypeIDs) are not kept.
	 */
	static Object postPageEvent(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Pages.Page page = Pages.page(request.get("pageID"));
			if (page == null) {
				return Pages.noPage(request.get("pageID"));
			}
			if (!page.can(me.userID, "CREATE_EVENT")) {
				return Pages.notAllowed();
			}
			Object reply = postEvent(request);
			if (reply instanceof Map && Integer.valueOf(0).equals(((Map<?, ?>) reply).get("code"))) {
				POSTS.get(POSTS.size() - 1).pageId = page.id;
			}
			return reply;
		}
	}

	/**
	 * pageID, message, toMemberType (public, liked, joined, both), userIDs[i] (left out of "both"),
	 * memberTypeIDs[i] (the levels a "joined" post goes to), business, medias[i], videoFile ->
	 * Transporter. Needs the page's POST_PAGE permission; the post shows in the page's timeline.
	 * A page's vote (pages/postVote.json) takes postVote's fields instead of the message's media.
	 */
	static Object postToPage(StandInServer.Request request, boolean vote) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		String audience = request.get("toMemberType") == null ? "public" : request.get("toMemberType");
		if (!List.of("public", "liked", "joined", "both").contains(audience)) {
			return Reply.fail(Reply.BAD_PARAMS, "no such audience: " + audience);
		}
		synchronized (Store.class) {
			Pages.Page page = Pages.page(request.get("pageID"));
			if (page == null) {
				return Pages.noPage(request.get("pageID"));
			}
			if (!page.can(me.userID, "POST_PAGE")) {
				return Pages.notAllowed();
			}
			Object reply = vote ? postVote(request) : post(request);
			if (reply instanceof Map && Integer.valueOf(0).equals(((Map<?, ?>) reply).get("code"))) {
				Post post = POSTS.get(POSTS.size() - 1);
				if (!vote) {
					me.counts.merge("post", -1, Integer::sum);
				}
				post.pageId = page.id;
				post.audience = audience;
				post.leftOut.addAll(indexed(request, "userIDs"));
				post.levelIds.addAll(indexed(request, "memberTypeIDs"));
				return Reply.ok("socialFeed", json(post, me));
			}
			return reply;
		}
	}

	/**
	 * A page's timeline (pages/getHomeFeed.json): its posts that viewer may see, newest first,
	 * count of them posted before postedAt (a date in the app's format; none = from the newest).
	 * Those who may post to the page see every post; others by the post's audience.
	 */
	static List<Object> pageTimeline(Pages.Page page, Store.User viewer, java.util.Date postedAt, int count) {
		List<Object> data = new ArrayList<>();
		boolean poster = page.can(viewer.userID, "POST_PAGE");
		Pages.Level level = page.members.get(viewer.userID);
		boolean liked = page.likes.contains(viewer.userID);
		for (int i = POSTS.size() - 1; i >= 0 && data.size() < count; i--) {
			Post post = POSTS.get(i);
			if (post.audience == null || !Long.valueOf(page.id).equals(post.pageId) || !visible(post, viewer)
					|| postedAt != null && post.postedAt >= postedAt.getTime()) {
				continue;
			}
			boolean sees;
			switch (post.audience) {
				case "liked":
					sees = liked;
					break;
				case "joined":
					sees = level != null && (post.levelIds.isEmpty() || post.levelIds.contains(String.valueOf(level.id)));
					break;
				case "both":
					sees = (liked || level != null) && !post.leftOut.contains(viewer.userID);
					break;
				default:
					sees = true;
			}
			if (poster || sees) {
				data.add(json(post, viewer));
			}
		}
		return data;
	}

	/**
	 * pageID, count, displayBy (all, upcoming: from now on, soonest first; passed: before now,
	 * latest first), from (0 for the first page) -> SocialFeedCovers {data: count events (all: by
	 * date and time), pagination: the link to the next page, or null when none is left}.
	 */
	static Object listPageEvents(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		int count = Math.max(1, number(request.get("count"), 10));
		int from = Math.max(0, number(request.get("from"), 0));
		String displayBy = request.get("displayBy") == null ? "all" : request.get("displayBy");
		String now = java.time.LocalDateTime.now().toString().replace('T', ' ');
		List<Object> data = new ArrayList<>();
		boolean more;
		synchronized (Store.class) {
			Pages.Page page = Pages.page(request.get("pageID"));
			if (page == null) {
				return Pages.noPage(request.get("pageID"));
			}
			List<Post> events = new ArrayList<>();
			for (Post post : POSTS) {
				if (post.feedType == EVENT && Long.valueOf(page.id).equals(post.pageId) && visible(post, me)) {
					String at = post.eventDate + " " + post.eventTime;
					if ("upcoming".equals(displayBy) ? at.compareTo(now) >= 0
							: "passed".equals(displayBy) ? at.compareTo(now) < 0 : true) {
						events.add(post);
					}
				}
			}
			java.util.Comparator<Post> byTime = java.util.Comparator.comparing(post -> post.eventDate + " " + post.eventTime);
			events.sort("passed".equals(displayBy) ? byTime.reversed() : byTime);
			for (Post post : events.subList(Math.min(from, events.size()), Math.min(from + count, events.size()))) {
				data.add(json(post, me));
			}
			more = events.size() > from + count;
		}
		return Reply.ok("data", data, "pagination", more ? "/pages/listPageEvents.json?pageID=" + request.get("pageID")
				+ "&count=" + count + "&displayBy=" + displayBy + "&from=" + (from + count) : null, "unreadInviteCount", 0);
	}

	private static void setEvent(Post post, StandInServer.Request request, String date, String time) {
		post.message = request.get("message");
		post.eventDetails = request.get("details");
		post.eventDate = date;
		post.eventTime = time;
		post.address = request.get("address");
		post.lat = decimal(request.get("lat"));
		post.lng = decimal(request.get("lng"));
	}

	/** feedID, message, details, date, time, address, lat, lng -> Transporter; the author only. */
	static Object editEvent(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		String date = eventDate(request.get("date"));
		String time = eventTime(request.get("time"));
		synchronized (Store.class) {
			Post post = find(request.get("feedID") != null ? request.get("feedID") : request.get("id"));
			if (post == null || post.deleted || post.feedType != EVENT) {
				return Reply.fail(Reply.NOT_FOUND, "no such event");
			}
			if (post.author != me) {
				return Reply.fail(Reply.BAD_PARAMS, "not your event");
			}
			if (Reply.blank(request.get("message")) || date == null || time == null) {
				return Reply.fail(Reply.BAD_PARAMS, "a title, a date and a time are required");
			}
			setEvent(post, request, date, time);
			List<byte[]> photos = files(request, "medias");
			if (!photos.isEmpty()) {
				post.medias.clear();
				long id = nextId++;
				post.medias.add(new Media(id, storeMedia(id, "jpg", photos.get(0)), null, null));
			}
			return Reply.ok("socialFeed", json(post, me));
		}
	}

	/** feedID, decision (AGREED, CONSIDERING or REJECTED) -> Transporter; a new answer replaces the old. */
	static Object updateEventDecision(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		String decision = request.get("decision") == null ? null : request.get("decision").toUpperCase(Locale.ROOT);
		if (!DECISIONS.contains(decision)) {
			return Reply.fail(Reply.BAD_PARAMS, "decision must be one of " + DECISIONS);
		}
		synchronized (Store.class) {
			Post post = find(request.get("feedID"));
			if (post == null || !visible(post, me) || post.feedType != EVENT) {
				return Reply.fail(Reply.NOT_FOUND, "no such event");
			}
			post.decisions.put(me.userID, decision);
			return Reply.ok();
		}
	}

	/** feedID, decision -> JUserCover {eventUsers}: who gave that answer. */
	static Object listEventUsers(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Post post = find(request.get("feedID"));
			if (post == null || post.feedType != EVENT) {
				return Reply.fail(Reply.NOT_FOUND, "no such event");
			}
			List<Object> users = new ArrayList<>();
			for (Map.Entry<String, String> entry : post.decisions.entrySet()) {
				if (entry.getValue().equalsIgnoreCase(String.valueOf(request.get("decision")))) {
					users.add(Users.jUser(Store.user(entry.getKey()), me));
				}
			}
			return Reply.ok("eventUsers", users);
		}
	}

	// ---- reports, ranking ----

	/**
	 * feedId, option (one of REPORT_REASONS, the values of the app's array_page_report_value) ->
	 * Transporter; a user's later report of the same post replaces the earlier one.
	 */
	static Object reportFeed(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		String option = request.get("option");
		if (!REPORT_REASONS.contains(option)) {
			return Reply.fail(Reply.BAD_PARAMS, "choose a reason");
		}
		synchronized (Store.class) {
			Post post = find(request.get("feedId"));
			if (post == null || post.deleted) {
				return Reply.fail(Reply.NOT_FOUND, "no such post");
			}
			post.reports.put(me.userID, option);
			return Reply.ok();
		}
	}

	/** Stand-in only, for checking: feedId -> {code, reports: {userID: reason}}. */
	static Object feedReports(StandInServer.Request request) {
		synchronized (Store.class) {
			Post post = find(request.get("feedId"));
			if (post == null) {
				return Reply.fail(Reply.NOT_FOUND, "no such post");
			}
			return Reply.ok("reports", new LinkedHashMap<>(post.reports));
		}
	}

	/** page, length -> JUserCover {users}: users whose posts have the most likes, none without any. */
	static Object getHighScoreUser(StandInServer.Request request) {
		if (Session.me(request) == null) {
			return Session.notSignedIn();
		}
		int length = Math.max(1, number(request.get("length"), 10));
		List<Object> users = new ArrayList<>();
		synchronized (Store.class) {
			Map<Store.User, Integer> likes = new LinkedHashMap<>();
			for (Post post : POSTS) {
				if (!post.deleted && !post.likers.isEmpty()) {
					likes.merge(post.author, post.likers.size(), Integer::sum);
				}
			}
			List<Map.Entry<Store.User, Integer>> ranked = new ArrayList<>(likes.entrySet());
			ranked.sort((a, b) -> b.getValue() - a.getValue());
			for (Map.Entry<Store.User, Integer> entry : ranked.subList(0, Math.min(length, ranked.size()))) {
				users.add(Users.jUser(entry.getKey(), Session.me(request)));
			}
		}
		return Reply.ok("users", users);
	}

	// ---- the app's shapes ----

	/** model/json/JSocialFeed of post as viewer sees it. Call under the Store lock. */
	static Map<String, Object> json(Post post, Store.User viewer) {
		Post counted = post.sharedFrom != null ? post.sharedFrom : post;
		List<Object> medias = new ArrayList<>();
		for (Media media : post.medias) {
			medias.add(Reply.obj("id", media.id, "mediaUrl", media.url, "mediaVideoUrl", media.videoUrl,
					"videoDuration", media.duration, "date", Store.date(post.postedAt), "videoViewCount", 0L));
		}
		List<Object> likeUsers = new ArrayList<>();
		for (String id : post.likers) {
			likeUsers.add(Users.jUser(Store.user(id), viewer));
		}
		List<Comment> comments = shownComments(post);
		Map<String, Object> feed = Reply.obj(
				"id", post.id,
				"author", Users.jUser(post.author, viewer),
				"sharedFromAuthor", post.sharedFrom == null ? null : Users.jUser(post.sharedFrom.author, viewer),
				"message", post.message,
				"viewCount", 0L,
				"isLiked", post.likers.contains(viewer.userID),
				"likeCount", post.likers.size(),
				"likeUser", likeUsers,
				"isShare", post.sharedFrom != null,
				"shareCount", counted.sharers.size(),
				"isAllowPostStatus", post.author == viewer,
				"isAllowSpeedCast", false,
				"medias", medias,
				"postedAt", Store.date(post.postedAt),
				"commentCount", comments.size(),
				"socialFeedComment", comments.isEmpty() ? null : comment(comments.get(comments.size() - 1), viewer),
				"mediaType", post.feedType == VIDEO ? 2 : medias.isEmpty() ? 0 : 1,
				"feedType", post.feedType,
				"isBusiness", post.business,
				"isFav", Store.favFeeds(viewer).contains(post.id));
		if (!post.options.isEmpty()) {
			feed.put("options", options(post, viewer));
		}
		if (post.feedType == EVENT) {
			Map<String, Integer> totals = new LinkedHashMap<>();
			for (String decision : post.decisions.values()) {
				totals.merge(decision, 1, Integer::sum);
			}
			feed.put("event", Reply.obj(
					"date", post.eventDate,
					"time", post.eventTime,
					"details", post.eventDetails,
					// Never null: EventDetailActivity switches on it ("" = no answer yet).
					"decision", post.decisions.getOrDefault(viewer.userID, ""),
					"totalAgreed", totals.getOrDefault("AGREED", 0),
					"totalConsidering", totals.getOrDefault("CONSIDERING", 0),
					"totalRejected", totals.getOrDefault("REJECTED", 0)));
			feed.put("location", Reply.obj("address", post.address, "lat", post.lat, "lng", post.lng));
		}
		if (post.pageId != null && Pages.page(String.valueOf(post.pageId)) != null) {
			// JSocialFeed.page: EventDetailActivity lets the page's owner edit the event; the admin
			// screen's edit of a page post reads the page's id and image.
			feed.put("page", Pages.jPage(Pages.page(String.valueOf(post.pageId)), viewer));
		}
		return feed;
	}

	/**
	 * model/json/JOptions of a vote: voteCount, the voters, whether viewer chose it, and
	 * votePercentage, the share of the vote's voters who chose it (0 to 100, one decimal).
	 */
	static List<Object> options(Post post, Store.User viewer) {
		Set<String> voters = new LinkedHashSet<>();
		for (Option option : post.options) {
			voters.addAll(option.voters);
		}
		List<Object> options = new ArrayList<>();
		for (Option option : post.options) {
			List<Object> users = new ArrayList<>();
			for (String id : option.voters) {
				users.add(Users.jUser(Store.user(id), viewer));
			}
			double percent = voters.isEmpty() ? 0 : Math.round(option.voters.size() * 1000.0 / voters.size()) / 10.0;
			options.add(Reply.obj(
					"id", option.id,
					"option", option.text,
					"users", users,
					"selected", option.voters.contains(viewer.userID),
					"voteCount", option.voters.size(),
					"votePercentage", String.valueOf(percent)));
		}
		return options;
	}

	/** model/json/JSocialFeedComment. */
	static Map<String, Object> comment(Comment comment, Store.User viewer) {
		return Reply.obj(
				"id", comment.id,
				"message", comment.message,
				"author", Users.jUser(comment.author, viewer),
				"postedAt", Store.date(comment.postedAt),
				"isLiked", false,
				"likeCount", 0);
	}

	// ---- helpers ----

	private static List<Comment> shownComments(Post post) {
		List<Comment> shown = new ArrayList<>();
		for (Comment comment : post.comments) {
			if (!comment.hidden) {
				shown.add(comment);
			}
		}
		return shown;
	}

	static Post newPost(Store.User author, int feedType) {
		Post post = new Post(nextId++, author, now());
		post.feedType = feedType;
		POSTS.add(post);
		return post;
	}

	/** A time after every earlier one, so the newest post sorts first even within a millisecond. */
	private static long now() {
		lastPostedAt = Math.max(System.currentTimeMillis(), lastPostedAt + 1);
		return lastPostedAt;
	}

	/** Every post, oldest first. Call under the Store lock. */
	static List<Post> posts() {
		return new ArrayList<>(POSTS);
	}

	/** The post with this id (deleted ones too), or null. Call under the Store lock. */
	static Post find(String id) {
		if (id == null) {
			return null;
		}
		for (Post post : POSTS) {
			if (String.valueOf(post.id).equals(id.trim())) {
				return post;
			}
		}
		return null;
	}

	/** The values of name[0], name[1], ... in order. */
	static List<String> indexed(StandInServer.Request request, String name) {
		List<String> values = new ArrayList<>();
		for (int i = 0; request.params.containsKey(name + "[" + i + "]"); i++) {
			values.add(request.params.get(name + "[" + i + "]"));
		}
		return values;
	}

	/** The uploaded files name[0], name[1], ... in order. */
	static List<byte[]> files(StandInServer.Request request, String name) {
		List<byte[]> files = new ArrayList<>();
		for (int i = 0; request.files.containsKey(name + "[" + i + "]"); i++) {
			files.add(request.files.get(name + "[" + i + "]"));
		}
		return files;
	}

	static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static double decimal(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String blankToNull(String text) {
		return Reply.blank(text) || "null".equals(text) ? null : text.trim();
	}

	/**
	 * Stores uploaded bytes and serves them back (any method) where the app looks for them: a
	 * photo at "/viewImage/<id>" (the form PostStatusActivity's editing reads a media id from), a
	 * video at "/viewVideo/<id>". Returns that path, as the post's mediaUrl or mediaVideoUrl.
	 */
	static String storeMedia(long id, String ext, byte[] bytes) {
		String path = ("mp4".equals(ext) ? "viewVideo/" : "viewImage/") + id;
		byte[] copy = bytes.clone();
		StandInServer.ROUTES.put(path, request -> copy);
		return "/" + path;
	}

	/** An event date as y-M-d (the app sends "2030-3-7") made yyyy-MM-dd, or null if it is no date. */
	static String eventDate(String text) {
		try {
			java.time.LocalDate date = java.time.LocalDate.parse(text.trim(), java.time.format.DateTimeFormatter.ofPattern("y-M-d"));
			return date.toString();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** An event time as H:m:s (the app sends "9:5:00") made HH:mm:ss, or null if it is no time. */
	static String eventTime(String text) {
		try {
			java.time.LocalTime time = java.time.LocalTime.parse(text.trim(), java.time.format.DateTimeFormatter.ofPattern("H:m:s"));
			return time.format(java.time.format.DateTimeFormatter.ofPattern("HH:mm:ss"));
		} catch (RuntimeException e) {
			return null;
		}
	}
}
