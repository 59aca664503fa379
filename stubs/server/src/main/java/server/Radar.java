/*
 * Radar endpoints of the stand-in server (not the real service): who and what is near the user,
 * measured from the positions the app has sent (updateUserLocation.json) by great-circle distance.
 *   searchNearBy.json              people within NEARBY_KM of the user, nearest first (the radar's
 *                                  people cards and the discovery tab's name cards)
 *   pages/getAllOpportunity.json   business posts by people within NEARBY_KM, nearest first
 *   addFavFeed.json                keep a post as a favourite (1007 when already kept)
 *   post.json                      a status post with message and business flag, for as long as
 *                                  the social feed's own post.json is not registered
 * A user who has sent no position (still 0,0, which the app also reads as "no position") is near
 * nobody. All need a signed-in user (code 1001).
 */
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class Radar {

	/** How far "near" reaches, in km; standin.nearbyKm sets it. */
	static final double NEARBY_KM = Double.parseDouble(System.getProperty("standin.nearbyKm", "20"));
	static final double EARTH_RADIUS_KM = 6371.0088;
	/** addFavFeed.json: the post is already kept (BusinessActivity shows "business has been added"). */
	static final int ALREADY_KEPT = 1007;

	private Radar() {
	}

	static void register() {
		StandInServer.ROUTES.put("searchNearBy.json", Radar::searchNearBy);
		StandInServer.ROUTES.put("pages/getAllOpportunity.json", Radar::getAllOpportunity);
		StandInServer.ROUTES.put("addFavFeed.json", Radar::addFavFeed);
		StandInServer.ROUTES.putIfAbsent("post.json", Radar::post);
	}

	/** Great-circle distance in km between two points given in degrees (haversine). */
	static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	static boolean located(Store.User user) {
		synchronized (Store.class) {
			return user.latitude != 0 || user.longitude != 0;
		}
	}

	/** Distance between two users in km; infinite when either has sent no position. */
	static double distanceKm(Store.User a, Store.User b) {
		if (!located(a) || !located(b)) {
			return Double.POSITIVE_INFINITY;
		}
		synchronized (Store.class) {
			return distanceKm(a.latitude, a.longitude, b.latitude, b.longitude);
		}
	}

	/** keyword, page, length -> JUserCover {code, results: the people near the user}. */
	static Object searchNearBy(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		String keyword = Discovery.keyword(request);
		List<Store.User> near = new ArrayList<>();
		for (Store.User user : Store.users()) {
			if (user != me && distanceKm(me, user) <= NEARBY_KM && Discovery.matches(user, keyword)) {
				near.add(user);
			}
		}
		near.sort(Comparator.comparingDouble(u -> distanceKm(me, u)));
		return Discovery.users(request, me, near);
	}

	/** page, length -> SocialFeedCovers {code, data: business posts by people near the user}. */
	static Object getAllOpportunity(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		List<Store.Feed> near = new ArrayList<>();
		for (Store.Feed feed : Store.feeds()) {
			Store.User author = Store.user(feed.authorID);
			if (feed.business && author != null && author != me && distanceKm(me, author) <= NEARBY_KM) {
				near.add(feed);
			}
		}
		near.sort(Comparator.<Store.Feed>comparingDouble(f -> distanceKm(me, Store.user(f.authorID)))
				.thenComparing(f -> f.postedAt, Comparator.reverseOrder()));
		List<Object> data = new ArrayList<>();
		for (Object feed : Discovery.page(request, near)) {
			data.add(feed((Store.Feed) feed, me));
		}
		return Reply.ok("data", data);
	}

	/** feedID -> Transporter {code}: the post kept among the user's favourites. */
	static Object addFavFeed(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		Store.Feed feed;
		try {
			feed = Store.feed(Long.parseLong(request.get("feedID").trim()));
		} catch (RuntimeException e) {
			return Reply.fail(Reply.BAD_PARAMS, "feedID must be a number");
		}
		if (feed == null) {
			return Reply.fail(Reply.NOT_FOUND, "no such post: " + request.get("feedID"));
		}
		synchronized (Store.class) {
			if (!feed.favouredBy.add(me.userID)) {
				return Reply.fail(ALREADY_KEPT, "already kept");
			}
			me.counts.merge("favFeed", 1, Integer::sum);
		}
		return Reply.ok();
	}

	/** message, business -> {code, socialFeed}: a text post by the user. */
	static Object post(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		String message = request.get("message");
		if (Reply.blank(message) && request.files.isEmpty()) {
			return Reply.fail(Reply.BAD_PARAMS, "message is required");
		}
		Store.Feed feed = Store.addFeed(me, message == null ? "" : message, "true".equals(request.get("business")));
		return Reply.ok("socialFeed", feed(feed, me));
	}

	/** model/json/JSocialFeed as viewer sees it. */
	static Map<String, Object> feed(Store.Feed feed, Store.User viewer) {
		Store.User author = Store.user(feed.authorID);
		synchronized (Store.class) {
			return Reply.obj(
					"id", feed.id,
					"author", Users.jUser(author, viewer),
					"message", feed.message,
					"viewCount", feed.viewCount,
					"isLiked", feed.likedBy.contains(viewer.userID),
					"likeCount", feed.likedBy.size(),
					"isShare", false,
					"shareCount", 0,
					"medias", new ArrayList<>(),
					"postedAt", new Date(feed.postedAt),
					"commentCount", 0,
					"feedType", 0,
					"isBusiness", feed.business,
					"isFav", feed.favouredBy.contains(viewer.userID));
		}
	}
}
