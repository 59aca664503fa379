/*
 * The video contest ("Golden Bell", GB) of the stand-in server (not the real service), data in
 * memory: one contest group with its categories, banners and default comments (set up when the
 * server starts, as the service's back office would), contestants' GB pages (pages of Pages, with
 * their fans, join requests and likes there), submitted videos with their likes, comments, shares
 * and reports, judging, votes, the payment page (which never takes a payment: it always answers
 * unpaid) and the page figures the report screens chart.
 *
 * A video's life: submitted -> AWAITING_APPROVAL; a judge's first round -> APPROVAL or REJECT; an
 * approved video is shown in the contest and can be voted for; once paid it enters the second
 * round as PENDING, where a judge puts it IN or OUT. Each user has one vote per category; a like
 * of a video is apart from votes (the video's likeCount, shown as likes; votes are the page's totalVote).
 */
package server;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Contest {

	/** The contest's page group (the official GB page the banners open). */
	static final long GROUP_ID = 9001;
	/** The longest video a contestant may submit, in seconds. */
	static final int VIDEO_LENGTH = 20;
	/** Refused: not a judge, not the owner, a second vote, a video not in the round the judgement belongs to. */
	static final int REFUSED = 1003;

	static final String SUBROLE_CONTESTANT = "GB_CONTESTANTS";
	static final String SUBROLE_JUDGE = "GB_JUDGE";

	static final class Category {
		final long id;
		final String title;
		final int startAge;
		final int endAge;
		/** The last day of the category's contest. */
		final LocalDate endDate;

		Category(long id, String title, int startAge, int endAge, LocalDate endDate) {
			this.id = id;
			this.title = title;
			this.startAge = startAge;
			this.endAge = endAge;
			this.endDate = endDate;
		}
	}

	/** A contestant's GB page: a page of Pages (its name, fans, likes and join requests are kept there). */
	static final class Page {
		final long id;
		final Store.User owner;
		final Pages.Page account;

		Page(Pages.Page account, Store.User owner) {
			this.id = account.id;
			this.owner = owner;
			this.account = account;
		}
	}

	static final class Video {
		final long id;
		final Page page;
		final Category category;
		final long submittedAt = System.currentTimeMillis();
		String name;
		String fullName;
		String dateOfBirth;
		String age;
		String guardianName;
		String guardianRelations;
		String icNumber;
		String videoUrl;
		String thumbnailUrl;
		/** First round: AWAITING_APPROVAL, APPROVAL, REJECT. */
		String status = "AWAITING_APPROVAL";
		/** Second round, once paid: PENDING, IN, OUT. */
		String round2;
		int views;
		final List<Feed.Comment> comments = new ArrayList<>();
		final Set<String> sharers = new LinkedHashSet<>();
		/** Who likes the video (apart from votes: any number of videos, and undone at will). */
		final Set<String> likers = new LinkedHashSet<>();
		/** Reports: reporter id -> option. */
		final Map<String, String> reports = new LinkedHashMap<>();

		Video(long id, Page page, Category category) {
			this.id = id;
			this.page = page;
			this.category = category;
		}

		/** The status the app shows (submitVideoStatus / videoType). */
		String shownStatus() {
			return round2 != null ? round2 : status;
		}

		/** Shown in the contest (listings, votes): approved and not put out. */
		boolean isPublic() {
			return "APPROVAL".equals(status) && !"OUT".equals(round2);
		}
	}

	/** The contest's terms, as markup (the terms screen shows it as a page). */
	static final String TERMS = "<html><body><h1>Golden Bell terms</h1><p>One entry per category; the entry fee is"
			+ " paid after a judge approves the video. Each user has one vote per category.</p></body></html>";

	private static final Map<Long, Category> CATEGORIES = new LinkedHashMap<>();
	private static final Map<Long, Page> PAGES = new LinkedHashMap<>();
	private static final Map<String, Page> PAGE_BY_USER = new HashMap<>();
	private static final Map<Long, Video> VIDEOS = new LinkedHashMap<>();
	/** Votes: category id -> voter's user id -> page voted for. */
	private static final Map<Long, Map<String, Long>> VOTES = new HashMap<>();
	/** Page figures: page id -> kind (LIKED, REACHED, ...) -> day (yyyy-MM-dd) -> count. */
	private static final Map<Long, Map<String, Map<String, Integer>>> FIGURES = new HashMap<>();
	/** The comments a viewer picks from to comment on a video (PageCommentListActivity), by group. */
	private static final Map<Long, List<String>> DEFAULT_COMMENTS = Map.of(GROUP_ID,
			List.of("What a voice!", "Well sung!", "Keep it up!", "You have my vote"));
	private static long nextVideoId = 1;
	private static long nextCommentId = 1;

	static {
		CATEGORIES.put(1L, new Category(1, "Junior", 6, 12, LocalDate.now().plusDays(30)));
		CATEGORIES.put(2L, new Category(2, "Youth", 13, 17, LocalDate.now().plusDays(45)));
		CATEGORIES.put(3L, new Category(3, "Open", 0, 0, LocalDate.now().plusDays(60)));
	}

	private Contest() {
	}

	static void register() {
		Map<String, StandInServer.Endpoint> r = StandInServer.ROUTES;
		r.put("banner/listBanner.json", Contest::homeBanners);
		r.put("competition/listBanner.json", Contest::groupBanners);
		r.put("competition/getCompetitionList.json", req -> categories(req, null));
		r.put("competition/getUserCompetitionList.json", req -> categories(req, null));
		r.put("competition/getVoteCompetitionList.json", req -> categories(req, null));
		r.put("competition/getJudgeCompetitionList.json", Contest::judgeCategories);
		r.put("competition/getCompetitionApprovalVideoList.json", Contest::approvedVideos);
		r.put("competition/getCompetitionVideoList.json", Contest::videosByStatus);
		r.put("competition/listContestants.json", Contest::listContestants);
		r.put("competition/listVoteContestants.json", Contest::listVoteContestants);
		r.put("competition/voteContestants.json", Contest::vote);
		r.put("competition/updateVideoType.json", Contest::judge);
		r.put("competition/submitVideo.json", Contest::submit);
		r.put("competition/getOwnVideoList.json", Contest::ownVideos);
		r.put("competition/removeOwnVideo.json", Contest::removeOwnVideo);
		r.put("competition/viewVideo.json", Contest::viewVideo);
		r.put("changeToCompetitionUser.json", Contest::becomeContestant);
		r.put("pageGroup/getTncByGroup.json", req -> Reply.ok("tncHtml", TERMS));
		r.put("gb/tnc.html", req -> TERMS);
		r.put("getPaymentMethodList.json", Contest::paymentMethods);
		r.put("stPay/pay", Contest::paymentPage);
		r.put("stPay/failed", req -> "<html><body>Payment failed</body></html>");
		r.put("pages/getPageStatisticByDate.json", Contest::figures);
		r.put("competition/getDefaultCommentList.json", Contest::defaultComments);
		// Likes, comments, reports and shares of a contest video (by its feed id); other posts' go on to Feed.
		onVideos("likePost.json", "id", (req, video, user) -> like(video, user, true));
		onVideos("undoLikePost.json", "id", (req, video, user) -> like(video, user, false));
		onVideos("getLikeUserList.json", "feedId", Contest::likers);
		onVideos("pages/commentPost.json", "feedID", Contest::comment);
		onVideos("listComment.json", "feedID", (req, video, user) -> Feed.commentPage(video.comments, FEED_BASE + video.id, req, user));
		onVideos("reportFeed.json", "feedId", Contest::report);
		onVideos("standin/feedReports.json", "feedId", (req, video, user) -> Reply.ok("reports", new LinkedHashMap<>(video.reports)));
		onVideos("shareToPublicPost.json", "feedId", Contest::share);
		onVideos("getShareBuddyList.json", "feedId", (req, video, user) -> Session.getBuddy(req));
		onVideos("shareToFriendsPost.json", "feedId", Contest::shareToFriends);
		StandInServer.Endpoint otherComments = r.get("hiddenComment.json");
		r.put("hiddenComment.json", req -> removeComment(req, otherComments));
		// A contest video is a post on the contestant's page: its feed is served here, other feeds
		// by the endpoint registered before (if any).
		StandInServer.Endpoint otherFeeds = r.get("pages/getFeedById.json");
		r.put("pages/getFeedById.json", req -> contestFeed(req, otherFeeds));
		StandInServer.Endpoint otherPages = r.get("pages/getPageAccountByID.json");
		r.put("pages/getPageAccountByID.json", req -> contestPage(req, otherPages));
		StandInServer.Endpoint otherHomeFeeds = r.get("pages/getHomeFeed.json");
		r.put("pages/getHomeFeed.json", req -> contestPageFeed(req, otherHomeFeeds));
		// The service's back office names the contest's judges; the tests do it through this.
		r.put("standin/makeJudge.json", Contest::makeJudge);
	}

	// ---- the contest ----

	static Object homeBanners(StandInServer.Request req) {
		List<Object> banners = new ArrayList<>();
		if ("HOME_FEED".equals(req.get("pageType"))) {
			banners.add(Reply.obj("id", 1L, "type", "PAGE", "value", String.valueOf(GROUP_ID),
					"picture", Reply.obj("id", 1L, "mediaUrl", "gb/banner.png")));
		}
		return Reply.ok("jBanners", banners);
	}

	static Object groupBanners(StandInServer.Request req) {
		List<Object> banners = new ArrayList<>();
		if (String.valueOf(GROUP_ID).equals(req.get("groupId"))) {
			banners.add(Reply.obj("id", 2L, "type", "URL", "value", Session.HOST + "gb/tnc.html",
					"picture", Reply.obj("id", 2L, "mediaUrl", "gb/banner.png")));
		}
		return Reply.ok("jBanners", banners);
	}

	/** The group's categories, each with its count of contestants (pages with a public video). */
	static synchronized Object categories(StandInServer.Request req, String pendingStatus) {
		Store.User user = Store.userByAuth(req.authUser);
		if (user == null) {
			return Reply.fail(Reply.NOT_SIGNED_IN, "sign in again");
		}
		List<Object> list = new ArrayList<>();
		for (Category c : CATEGORIES.values()) {
			int pending = 0;
			for (Video v : VIDEOS.values()) {
				if (v.category == c && pendingStatus != null && pendingStatus.equals(v.shownStatus())) {
					pending++;
				}
			}
			Map<String, Object> json = category(c, user);
			json.put("pendingVideoCount", pending);
			list.add(json);
		}
		return Reply.ok("jCompetitionCategorys", list, "videoLength", VIDEO_LENGTH);
	}

	/** The judge's categories for one round (type AWAITING_APPROVAL or PENDING), with the videos waiting in it. */
	static Object judgeCategories(StandInServer.Request req) {
		Store.User user = Store.userByAuth(req.authUser);
		if (user != null && !SUBROLE_JUDGE.equals(user.role)) {
			return Reply.fail(REFUSED, "only judges judge");
		}
		String type = req.get("type");
		if (!"AWAITING_APPROVAL".equals(type) && !"PENDING".equals(type)) {
			return Reply.fail(Reply.BAD_PARAMS, "no such round: " + type);
		}
		return categories(req, type);
	}

	static Object approvedVideos(StandInServer.Request req) {
		return goldenBellVideos(req, v -> v.isPublic());
	}

	/** The videos of a category in one status (a judge's tab). */
	static Object videosByStatus(StandInServer.Request req) {
		String status = req.get("type");
		return goldenBellVideos(req, v -> v.shownStatus().equals(status));
	}

	interface Filter {
		boolean keep(Video v);
	}

	static synchronized Object goldenBellVideos(StandInServer.Request req, Filter filter) {
		Store.User user = Store.userByAuth(req.authUser);
		if (user == null) {
			return Reply.fail(Reply.NOT_SIGNED_IN, "sign in again");
		}
		String categoryId = req.get("categoryId");
		String keyword = req.get("keyword");
		List<Video> found = new ArrayList<>();
		for (Video v : VIDEOS.values()) {
			if ((categoryId == null || categoryId.equals(String.valueOf(v.category.id))) && filter.keep(v)
					&& (Reply.blank(keyword) || v.name.contains(keyword) || v.page.account.name.contains(keyword))) {
				found.add(0, v);
			}
		}
		List<Object> list = new ArrayList<>();
		for (Video v : page(found, req)) {
			list.add(Reply.obj("id", v.id, "socialFeed", feed(v, user), "jCompetitionVideo", competitionVideo(v, user),
					"submitDate", Store.date(v.submittedAt)));
		}
		return Reply.ok("jGoldenBellVideo", list);
	}

	/** TOP: public videos by votes; NEW: newest public videos; otherwise (NEW_USER) the contestants' pages, newest first. */
	static synchronized Object listContestants(StandInServer.Request req) {
		Store.User user = Store.userByAuth(req.authUser);
		if (user == null) {
			return Reply.fail(Reply.NOT_SIGNED_IN, "sign in again");
		}
		String sequence = req.get("sequence");
		List<Object> list = new ArrayList<>();
		if ("TOP".equals(sequence) || "NEW".equals(sequence)) {
			List<Video> videos = new ArrayList<>();
			for (Video v : VIDEOS.values()) {
				if (v.isPublic()) {
					videos.add(0, v);
				}
			}
			if ("TOP".equals(sequence)) {
				videos.sort(Comparator.comparingInt((Video v) -> votes(v.category.id, v.page.id)).reversed());
			}
			for (Video v : page(videos, req)) {
				list.add(competitionVideo(v, user));
			}
		} else {
			List<Page> pages = new ArrayList<>();
			for (Page p : PAGES.values()) {
				for (Video v : VIDEOS.values()) {
					if (v.page == p && v.isPublic()) {
						pages.add(0, p);
						break;
					}
				}
			}
			for (Page p : page(pages, req)) {
				list.add(jPage(p, user, null));
			}
		}
		return Reply.ok("jGoldenBellContestants", list);
	}

	/** The contestants of a category to vote for, and the page this user voted for there (if any). */
	static synchronized Object listVoteContestants(StandInServer.Request req) {
		Store.User user = Store.userByAuth(req.authUser);
		if (user == null) {
			return Reply.fail(Reply.NOT_SIGNED_IN, "sign in again");
		}
		Category category = CATEGORIES.get(number(req.get("categoryId")));
		if (category == null) {
			return Reply.fail(Reply.BAD_PARAMS, "no such category");
		}
		List<Object> list = new ArrayList<>();
		for (Video v : page(contestants(category), req)) {
			list.add(Reply.obj("id", v.id, "socialFeed", feed(v, user)));
		}
		Long voted = VOTES.getOrDefault(category.id, new HashMap<>()).get(user.userID);
		return Reply.ok("jContestants", list, "jVotePage", voted == null ? null : jPage(PAGES.get(voted), user, category));
	}

	/** One entry per contestant page in the category: its newest public video. */
	static List<Video> contestants(Category category) {
		Map<Long, Video> byPage = new LinkedHashMap<>();
		for (Video v : VIDEOS.values()) {
			if (v.category == category && v.isPublic()) {
				byPage.put(v.page.id, v);
			}
		}
		return new ArrayList<>(byPage.values());
	}

	/** A vote for the contestant (the video id listVoteContestants gave): one per user and category. */
	static synchronized Object vote(StandInServer.Request req) {
		Store.User user = Store.userByAuth(req.authUser);
		if (user == null) {
			return Reply.fail(Reply.NOT_SIGNED_IN, "sign in again");
		}
		Video video = VIDEOS.get(number(req.get("contestantsId")));
		if (video == null || !video.isPublic()) {
			return Reply.fail(Reply.NOT_FOUND, "no such contestant");
		}
		Map<String, Long> votes = VOTES.computeIfAbsent(video.category.id, k -> new HashMap<>());
		if (votes.containsKey(user.userID)) {
			return Reply.fail(REFUSED, "you have voted in this category already");
		}
		votes.put(user.userID, video.page.id);
		count(video.page.id, "LIKED");
		return Reply.ok("jVotePage", jPage(video.page, user, video.category));
	}

	/** A judge's verdict: APPROVAL/REJECT in the first round, IN/OUT in the second. */
	static synchronized Object judge(StandInServer.Request req) {
		Store.User user = Store.userByAuth(req.authUser);
		if (user == null) {
			return Reply.fail(Reply.NOT_SIGNED_IN, "sign in again");
		}
		if (!SUBROLE_JUDGE.equals(user.role)) {
			return Reply.fail(REFUSED, "only judges judge");
		}
		Video video = VIDEOS.get(number(req.get("id")));
		if (video == null) {
			return Reply.fail(Reply.NOT_FOUND, "no such video");
		}
		String type = String.valueOf(req.get("type"));
		switch (type) {
			case "APPROVAL":
			case "REJECT":
				if (video.round2 != null) {
					return Reply.fail(REFUSED, "the video is in the second round");
				}
				video.status = type;
				break;
			case "IN":
			case "OUT":
				if (video.round2 == null) {
					return Reply.fail(REFUSED, "the video is not in the second round");
				}
				video.round2 = type;
				break;
			default:
				return Reply.fail(Reply.BAD_PARAMS, "no such verdict: " + type);
		}
		return Reply.ok();
	}

	/** The submission (ServiceHttpPost.goldenBellSubmitVideo): the owner's page, a category, the form and the video. */
	static synchronized Object submit(StandInServer.Request req) {
		Store.User user = Store.userByAuth(req.authUser);
		if (user == null) {
			return Reply.fail(Reply.NOT_SIGNED_IN, "sign in again");
		}
		Page page = PAGES.get(number(req.get("pageId")));
		if (page == null || page.owner != user) {
			return Reply.fail(REFUSED, "not your contest page");
		}
		Category category = CATEGORIES.get(number(req.get("categoryId")));
		byte[] file = req.files.get("videoFile");
		if (category == null || file == null || file.length == 0 || Reply.blank(req.get("videoName"))
				|| Reply.blank(req.get("fullName"))) {
			return Reply.fail(Reply.BAD_PARAMS, "category, name and video are needed");
		}
		int age = (int) number(req.get("age"));
		if (category.startAge != 0 && category.endAge != 0 && (age < category.startAge || age > category.endAge)) {
			return Reply.fail(Reply.BAD_PARAMS, "age outside the category");
		}
		Video video = new Video(nextVideoId++, page, category);
		video.name = req.get("videoName");
		video.fullName = req.get("fullName");
		video.dateOfBirth = req.get("dateOfBirth");
		video.age = req.get("age");
		video.guardianName = req.get("guardianName");
		video.guardianRelations = req.get("guardianRelations");
		video.icNumber = req.get("icNumber");
		video.videoUrl = "gb/video/" + video.id + ".mp4";
		video.thumbnailUrl = "gb/video/" + video.id + ".jpg";
		StandInServer.ROUTES.put(video.videoUrl, r -> file);
		byte[] picture = req.files.get("icPicture");
		StandInServer.ROUTES.put(video.thumbnailUrl, r -> picture == null ? new byte[0] : picture);
		VIDEOS.put(video.id, video);
		return Reply.ok();
	}

	static synchronized Object ownVideos(StandInServer.Request req) {
		Store.User user = Store.userByAuth(req.authUser);
		if (user == null) {
			return Reply.fail(Reply.NOT_SIGNED_IN, "sign in again");
		}
		Page page = PAGES.get(number(req.get("id")));
		List<Video> own = new ArrayList<>();
		for (Video v : VIDEOS.values()) {
			if (page != null && v.page == page) {
				own.add(0, v);
			}
		}
		List<Object> list = new ArrayList<>();
		for (Video v : page(own, req)) {
			list.add(competitionVideo(v, user));
		}
		return Reply.ok("jCompetitionVideos", list, "totalVideoCount", own.size());
	}

	static synchronized Object removeOwnVideo(StandInServer.Request req) {
		Store.User user = Store.userByAuth(req.authUser);
		Video video = VIDEOS.get(number(req.get("id")));
		if (user == null || video == null || video.page.owner != user) {
			return Reply.fail(REFUSED, "not your video");
		}
		VIDEOS.remove(video.id);
		return Reply.ok();
	}

	static synchronized Object viewVideo(StandInServer.Request req) {
		Video video = VIDEOS.get(number(req.get("medieId")));
		if (video == null) {
			return Reply.fail(Reply.NOT_FOUND, "no such video");
		}
		video.views++;
		count(video.page.id, "REACHED");
		return Reply.ok();
	}

	/** Makes the signed-in user a contestant with a GB page (kept if the user has one). */
	static synchronized Object becomeContestant(StandInServer.Request req) {
		Store.User user = Store.userByAuth(req.authUser);
		if (user == null) {
			return Reply.fail(Reply.NOT_SIGNED_IN, "sign in again");
		}
		if (SUBROLE_JUDGE.equals(user.role)) {
			return Reply.fail(REFUSED, "judges do not compete");
		}
		Page page = PAGE_BY_USER.get(user.userID);
		synchronized (Store.class) {
			if (page == null) {
				page = new Page(Pages.newPage(user.userID, user.displayName), user);
				page.account.pageType = "GOLDENBELL";
				PAGES.put(page.id, page);
				PAGE_BY_USER.put(user.userID, page);
			}
			user.role = SUBROLE_CONTESTANT;
		}
		Map<String, Object> json = Users.jUser(user, user);
		json.put("goldenBellUserPage", Reply.obj("id", page.id, "accountName", page.account.name, "pageType", page.account.pageType));
		return Reply.ok("user", json);
	}

	/** Feed ids of contest videos are their video ids offset by FEED_BASE, apart from other posts. */
	static final long FEED_BASE = 900000000L;

	static Object contestFeed(StandInServer.Request req, StandInServer.Endpoint otherFeeds) throws Exception {
		long id = number(req.get("feedId"));
		synchronized (Contest.class) {
			Video video = VIDEOS.get(id - FEED_BASE);
			Store.User user = Store.userByAuth(req.authUser);
			if (video != null && user != null) {
				return Reply.ok("getFeedInfo", feed(video, user));
			}
		}
		return otherFeeds != null ? otherFeeds.handle(req) : Reply.fail(Reply.NOT_FOUND, "no such post");
	}

	/** A contestant's GB page (pageID), as the page timeline shows it. */
	static Object contestPage(StandInServer.Request req, StandInServer.Endpoint otherPages) throws Exception {
		synchronized (Contest.class) {
			Page page = PAGES.get(number(req.get("pageID")));
			Store.User user = Store.userByAuth(req.authUser);
			if (page != null && user != null) {
				return Reply.ok("page", jPage(page, user, null));
			}
		}
		return otherPages != null ? otherPages.handle(req) : Reply.fail(Reply.NOT_FOUND, "no such page");
	}

	/** A contestant page's posts: its videos in the contest (all of them for its owner), newest first. */
	static Object contestPageFeed(StandInServer.Request req, StandInServer.Endpoint otherHomeFeeds) throws Exception {
		synchronized (Contest.class) {
			Page page = PAGES.get(number(req.get("pageID")));
			Store.User user = Store.userByAuth(req.authUser);
			if (page != null && user != null) {
				List<Object> feeds = new ArrayList<>();
				for (Video v : VIDEOS.values()) {
					if (v.page == page && (v.isPublic() || page.owner == user)) {
						feeds.add(0, feed(v, user));
					}
				}
				return Reply.ok("data", feeds);
			}
		}
		return otherHomeFeeds != null ? otherHomeFeeds.handle(req) : Reply.fail(Reply.NOT_FOUND, "no such page");
	}

	interface VideoEndpoint {
		Object handle(StandInServer.Request req, Video video, Store.User user);
	}

	/** Serves path for a contest video (the feed id in param names it); other requests go on to the endpoint registered before. */
	static void onVideos(String path, String param, VideoEndpoint endpoint) {
		StandInServer.Endpoint other = StandInServer.ROUTES.get(path);
		StandInServer.ROUTES.put(path, req -> {
			synchronized (Contest.class) {
				Video video = VIDEOS.get(number(req.get(param)) - FEED_BASE);
				Store.User user = Store.userByAuth(req.authUser);
				if (video != null && user != null) {
					return endpoint.handle(req, video, user);
				}
			}
			return other != null ? other.handle(req) : Reply.fail(Reply.NOT_FOUND, "no such post");
		});
	}

	/** groupId -> JDefaultReviewsCover {jDefaultReviews: [{comment}]}: the group's default comments. */
	static Object defaultComments(StandInServer.Request req) {
		List<String> comments = DEFAULT_COMMENTS.get(number(req.get("groupId")));
		if (comments == null) {
			return Reply.fail(Reply.NOT_FOUND, "no such contest group");
		}
		List<Object> list = new ArrayList<>();
		for (String comment : comments) {
			list.add(Reply.obj("comment", comment));
		}
		return Reply.ok("jDefaultReviews", list);
	}

	/** feedID, message -> the viewer's comment on the video; a blank one is refused. */
	static Object comment(StandInServer.Request req, Video video, Store.User user) {
		if (Reply.blank(req.get("message"))) {
			return Reply.fail(Reply.BAD_PARAMS, "message is required");
		}
		// Ids apart from the posts' comments (Feed's), as feed ids are.
		Feed.Comment comment = new Feed.Comment(FEED_BASE + nextCommentId++, user, req.get("message"), System.currentTimeMillis());
		video.comments.add(comment);
		count(video.page.id, "COMMENTED");
		return Reply.ok("comment", Feed.comment(comment, user));
	}

	/** id -> the comment's author or the video's owner removes a comment of a contest video; other comments go on to Feed. */
	static Object removeComment(StandInServer.Request req, StandInServer.Endpoint otherComments) throws Exception {
		synchronized (Contest.class) {
			Store.User user = Store.userByAuth(req.authUser);
			for (Video v : VIDEOS.values()) {
				for (Feed.Comment comment : v.comments) {
					if (comment.id == number(req.get("id")) && user != null) {
						if (comment.author != user && v.page.owner != user) {
							return Reply.fail(REFUSED, "not your comment");
						}
						v.comments.remove(comment);
						return Reply.ok();
					}
				}
			}
		}
		return otherComments.handle(req);
	}

	/** id -> Transporter {likeCount}; liking twice or undoing a like never given changes nothing. */
	static Object like(Video video, Store.User user, boolean like) {
		if (like) {
			video.likers.add(user.userID);
		} else {
			video.likers.remove(user.userID);
		}
		return Reply.ok("likeCount", video.likers.size());
	}

	/** feedId -> UserCovers {users}: who likes the video, first liker first. */
	static Object likers(StandInServer.Request req, Video video, Store.User user) {
		List<Object> users = new ArrayList<>();
		for (String id : video.likers) {
			users.add(Users.jUser(Store.user(id), user));
		}
		return Reply.ok("users", users);
	}

	/** feedId, option (one of Feed.REPORT_REASONS) -> the viewer's report of the video, replacing an earlier one. */
	static Object report(StandInServer.Request req, Video video, Store.User user) {
		if (!Feed.REPORT_REASONS.contains(req.get("option"))) {
			return Reply.fail(Reply.BAD_PARAMS, "choose a reason");
		}
		video.reports.put(user.userID, req.get("option"));
		return Reply.ok();
	}

	/** feedId -> the video shared to the sharer's feed (a video post there); each sharer counts once. */
	static Object share(StandInServer.Request req, Video video, Store.User user) {
		synchronized (Store.class) {
			Feed.Post post = Feed.newPost(user, Feed.VIDEO);
			post.message = video.name;
			post.medias.add(new Feed.Media(FEED_BASE + video.id, video.thumbnailUrl, video.videoUrl, null));
		}
		video.sharers.add(user.userID);
		count(video.page.id, "SHARED");
		return Reply.ok();
	}

	/** feedId, userId[0..] (the sharer's buddies) -> the video sent to those friends; each sharer counts once. */
	static Object shareToFriends(StandInServer.Request req, Video video, Store.User user) {
		List<String> friends = Broadcasts.list(req, "userId");
		synchronized (Store.class) {
			if (friends.isEmpty() || !user.buddies.containsAll(friends)) {
				return Reply.fail(Reply.BAD_PARAMS, "choose among your friends");
			}
		}
		video.sharers.add(user.userID);
		count(video.page.id, "SHARED");
		return Reply.ok();
	}

	// ---- payment ----

	/** The ways to pay the entry fee of an approved video (value: the payment page). */
	static synchronized Object paymentMethods(StandInServer.Request req) {
		Video video = VIDEOS.get(number(req.get("id")));
		if (video == null || !"APPROVAL".equals(video.status) || video.round2 != null) {
			return Reply.fail(REFUSED, "nothing to pay for");
		}
		List<Object> list = new ArrayList<>();
		list.add(Reply.obj("name", "Card", "value", Session.HOST + "stPay/pay?videoId=" + video.id));
		return Reply.ok("jPaymentMethods", list);
	}

	/** The payment page: no payment can be made here, so it always answers unpaid and goes to the failed page. */
	static Object paymentPage(StandInServer.Request req) {
		String failed = Session.HOST + "stPay/failed?videoId=" + req.get("videoId");
		return "<html><head><meta http-equiv=\"refresh\" content=\"0; url=" + failed + "\"></head>"
				+ "<body>Unpaid: no payment can be taken here.</body></html>";
	}

	// ---- reports ----

	/** A page's figures per day between from and to (yyyy-MM-dd), in JReports' shape. */
	static synchronized Object figures(StandInServer.Request req) {
		if (Store.userByAuth(req.authUser) == null) {
			return Reply.fail(Reply.NOT_SIGNED_IN, "sign in again");
		}
		String from = req.get("from");
		String to = req.get("to");
		if (Reply.blank(from) || Reply.blank(to)) {
			return Reply.fail(Reply.BAD_PARAMS, "from and to are needed");
		}
		Map<String, Map<String, Integer>> page = FIGURES.getOrDefault(number(req.get("pageID")), new HashMap<>());
		Map<String, Object> reports = new LinkedHashMap<>();
		String[][] kinds = {{"LIKED", "liked"}, {"CLICKED", "clicked"}, {"COMMENTED", "commented"}, {"SHARED", "shared"},
				{"REACHED", "reached"}, {"PAGELIKED", "pageLike"}, {"JOINED", "joined"}};
		for (String[] kind : kinds) {
			List<Object> days = new ArrayList<>();
			int total = 0;
			for (Map.Entry<String, Integer> day : page.getOrDefault(kind[0], new HashMap<>()).entrySet()) {
				if (day.getKey().compareTo(from) >= 0 && day.getKey().compareTo(to) <= 0) {
					days.add(Reply.obj("Date", day.getKey(), "total", day.getValue()));
					total += day.getValue();
				}
			}
			reports.put(kind[1] + "TotalCount", total);
			reports.put(kind[0], days);
		}
		return Reply.ok("reports", reports);
	}

	static void count(long pageId, String kind) {
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
		FIGURES.computeIfAbsent(pageId, k -> new HashMap<>()).computeIfAbsent(kind, k -> new LinkedHashMap<>())
				.merge(day, 1, Integer::sum);
	}

	static Object makeJudge(StandInServer.Request req) {
		Store.User user = Store.userByLoginID(Store.phone(req.get("loginID")));
		if (user == null) {
			return Reply.fail(Reply.NOT_FOUND, "no such user");
		}
		synchronized (Store.class) {
			user.role = SUBROLE_JUDGE;
		}
		return Reply.ok();
	}

	// ---- JSON shapes ----

	static Map<String, Object> category(Category c, Store.User viewer) {
		int contestants = contestants(c).size();
		Page own = PAGE_BY_USER.get(viewer.userID);
		boolean isContestant = false;
		for (Video v : VIDEOS.values()) {
			isContestant |= v.category == c && v.page == own;
		}
		long daysLeft = Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), c.endDate));
		return Reply.obj("id", c.id, "title", c.title, "videoType", "VIDEO", "displayType", "CATEGORY",
				"backgroundColorCode", "#4cd8cf", "isContestants", isContestant, "countdownDay", daysLeft,
				"startAge", c.startAge, "endAge", c.endAge, "contestantsCount", contestants, "pendingVideoCount", 0);
	}

	/** model/json/JPages of a contestant page (the page as Pages shows it, and the contest's figures); with a category, its votes there. */
	static Map<String, Object> jPage(Page p, Store.User viewer, Category category) {
		int votes = 0;
		double percent = 0;
		if (category != null) {
			votes = votes(category.id, p.id);
			int all = VOTES.getOrDefault(category.id, new HashMap<>()).size();
			percent = all == 0 ? 0 : votes * 100.0 / all;
		}
		Map<String, Object> json;
		synchronized (Store.class) {
			json = Pages.jPage(p.account, viewer);
		}
		json.putAll(Reply.obj("isOpenOfficialPage", false, "officialPageId", (int) GROUP_ID, "totalVote", votes, "votePercent", percent));
		return json;
	}

	/** model/json/JSocialFeed of a contest video, as posted on the contestant's page. */
	static Map<String, Object> feed(Video v, Store.User viewer) {
		List<Object> medias = new ArrayList<>();
		medias.add(Reply.obj("id", v.id, "mediaUrl", v.thumbnailUrl, "mediaVideoUrl", v.videoUrl, "date",
				Store.date(v.submittedAt), "videoViewCount", (long) v.views));
		Feed.Comment latest = v.comments.isEmpty() ? null : v.comments.get(v.comments.size() - 1);
		return Reply.obj("id", FEED_BASE + v.id, "author", Users.jUser(v.page.owner, viewer), "message", v.name,
				"viewCount", (long) v.views, "isLiked", v.likers.contains(viewer.userID), "likeCount", v.likers.size(),
				"commentCount", v.comments.size(), "socialFeedComment", latest == null ? null : Feed.comment(latest, viewer),
				"shareCount", v.sharers.size(), "isShare", false, "medias", medias, "postedAt", Store.date(v.submittedAt), "gbId", v.id,
				"page", jPage(v.page, viewer, v.category), "feedType", 3, "mediaType", 2, "submitVideo", true,
				"submitVideoStatus", v.shownStatus(), "competitionCategory", category(v.category, viewer));
	}

	/** model/json/JCompetitionVideos. */
	static Map<String, Object> competitionVideo(Video v, Store.User viewer) {
		return Reply.obj("id", v.id, "videoType", v.shownStatus(),
				"videoFile", Reply.obj("id", v.id, "mediaUrl", v.thumbnailUrl, "mediaVideoUrl", v.videoUrl),
				"socialFeed", feed(v, viewer), "videoName", v.name, "page", jPage(v.page, viewer, v.category),
				"jCompetitionCategory", category(v.category, viewer));
	}

	static int votes(long categoryId, long pageId) {
		int n = 0;
		for (Long voted : VOTES.getOrDefault(categoryId, new HashMap<>()).values()) {
			n += voted == pageId ? 1 : 0;
		}
		return n;
	}

	/** The request's page (page, length; 1-based) of a list; all of it when no length is sent. */
	static <T> List<T> page(List<T> all, StandInServer.Request req) {
		int length = (int) number(req.get("length"));
		if (length <= 0) {
			return all;
		}
		int page = Math.max(1, (int) number(req.get("page")));
		int from = Math.min(all.size(), (page - 1) * length);
		return all.subList(from, Math.min(all.size(), from + length));
	}

	static long number(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}
}
