/*
 * Radar endpoints of the stand-in server (not the real service): who and what is near the user,
 * measured from the positions the app has sent (updateUserLocation.json) by great-circle distance.
 *   searchNearBy.json              people within NEARBY_KM of the user, nearest first (the radar's
 *                                  people cards and the discovery tab's name cards)
 *   pages/getAllOpportunity.json   business posts (the feed's posts sent with business=true, see
 *                                  Feed) by people within NEARBY_KM, nearest first
 *   addFavFeed.json                keep a feed post as a favourite (1007 when already kept); the
 *                                  favourites are Store.favFeeds, listed by listFavFeed.json
 *   removeFavFeed.json             drop a post from the favourites (404 when not kept)
 * A user who has sent no position (still 0,0, which the app also reads as "no position") is near
 * nobody. All need a signed-in user (code 1001).
 */
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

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
		StandInServer.ROUTES.put("removeFavFeed.json", Radar::removeFavFeed);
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
		List<Object> data = new ArrayList<>();
		synchronized (Store.class) {
			List<Feed.Post> near = new ArrayList<>();
			for (Feed.Post post : Feed.posts()) {
				if (post.business && post.author != me && Feed.visible(post, me) && distanceKm(me, post.author) <= NEARBY_KM) {
					near.add(post);
				}
			}
			near.sort(Comparator.<Feed.Post>comparingDouble(p -> distanceKm(me, p.author))
					.thenComparing(p -> p.postedAt, Comparator.reverseOrder()));
			for (Object post : Discovery.page(request, near)) {
				data.add(Feed.json((Feed.Post) post, me));
			}
		}
		return Reply.ok("data", data);
	}

	/** feedID -> Transporter {code}: the post kept among the user's favourites. */
	static Object addFavFeed(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Feed.Post post = Feed.find(request.get("feedID"));
			if (post == null || post.deleted) {
				return Reply.fail(Reply.NOT_FOUND, "no such post: " + request.get("feedID"));
			}
			List<Long> kept = Store.favFeeds(me);
			if (kept.contains(post.id)) {
				return Reply.fail(ALREADY_KEPT, "already kept");
			}
			kept.add(post.id);
		}
		return Reply.ok();
	}

	/** feedID -> Transporter {code}: the post no longer among the user's favourites. */
	static Object removeFavFeed(StandInServer.Request request) {
		Store.User me = Session.me(request);
		if (me == null) {
			return Session.notSignedIn();
		}
		synchronized (Store.class) {
			Feed.Post post = Feed.find(request.get("feedID"));
			if (post == null || !Store.favFeeds(me).remove(Long.valueOf(post.id))) {
				return Reply.fail(Reply.NOT_FOUND, "not kept: " + request.get("feedID"));
			}
		}
		return Reply.ok();
	}
}
