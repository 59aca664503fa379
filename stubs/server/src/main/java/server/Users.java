/*
 * How the stand-in server (not the real service) writes a stored user in the app's JSON shapes:
 * model/json/JUser, JUserProfile, and the "result" of UserInfo / RegisterInfo. Field names are
 * exactly those of the app's classes.
 */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Users {

	/** The app's default Golden Bell video length in seconds (MyActivity.defaultGoldenBellVideoLength). */
	static final String GOLDEN_BELL_VIDEO_LENGTH = "20";

	/** JUser.friendStatus: 0 no request, 2 friend. */
	static final int FRIEND_NONE = 0;
	static final int FRIEND = 2;

	private Users() {
	}

	/** model/json/JUser, as viewer sees user (viewer may be null). */
	static Map<String, Object> jUser(Store.User user, Store.User viewer) {
		boolean self = viewer != null && viewer.userID.equals(user.userID);
		synchronized (Store.class) {
			return Reply.obj(
					"userID", user.userID,
					"displayName", user.displayName,
					"companyName", user.companyName,
					"position", user.position,
					"isVerify", user.isVerify,
					"avatar", avatar(user),
					"memberType", user.role,
					"createdDate", Store.date(user.createdAt),
					"role", user.role,
					"showEmail", user.showEmail,
					"showPhoneNumber", user.showPhoneNumber,
					"professionJson", user.professionJson,
					"goldenBellVideoLength", GOLDEN_BELL_VIDEO_LENGTH,
					"lastLoginDate", Store.date(user.lastLoginAt),
					"loginIDs", self || user.showPhoneNumber ? loginIDs(user) : new ArrayList<>(),
					"speedGNumber", user.speedGNumber,
					"userPackage", 0,
					"latitude", user.latitude,
					"longitude", user.longitude,
					"friendType", 0,
					"friendStatus", viewer != null && viewer.buddies.contains(user.userID) ? FRIEND : FRIEND_NONE);
		}
	}

	/** model/json/JUserProfile. */
	static Map<String, Object> profile(Store.User user, Store.User viewer) {
		Map<String, Object> jUser = jUser(user, viewer);
		synchronized (Store.class) {
			return Reply.obj(
					"user", jUser,
					"address", user.address,
					"age", user.age,
					"position", user.position,
					"companyName", user.companyName,
					"workAddress", user.workAddress,
					"defaultVideo", user.defaultVideoUrl == null ? null
							: Reply.obj("mediaVideoUrl", user.defaultVideoUrl, "date", "", "videoViewCount", 0L),
					"professionJson", user.professionJson);
		}
	}

	/** The "result" of UserInfo (login.json): the signed-in user. */
	static Map<String, Object> signedIn(Store.User user) {
		Map<String, Object> result = registered(user);
		synchronized (Store.class) {
			result.put("serverTimeZone", Store.SERVER_TIME_ZONE);
			result.put("isVerify", user.isVerify);
			result.put("pages", new ArrayList<>(user.pages));
			result.put("showEmail", user.showEmail);
			result.put("showPhoneNumber", user.showPhoneNumber);
		}
		return result;
	}

	/** The "result" of RegisterInfo (matchCode.json): the user just registered or reset. */
	static Map<String, Object> registered(Store.User user) {
		synchronized (Store.class) {
			return Reply.obj(
					"userID", user.userID,
					"displayName", user.displayName,
					"role", user.role,
					"avatar", Reply.obj("videoViewCount", 0),
					"createdDate", Store.date(user.createdAt),
					"latitude", user.latitude,
					"longitude", user.longitude,
					"goldenBellVideoLength", GOLDEN_BELL_VIDEO_LENGTH,
					"lastLoginDate", Store.date(user.lastLoginAt),
					"loginIDs", loginIDs(user));
		}
	}

	/** model/json/JLoginIDs list: the one login the user has. */
	static List<Object> loginIDs(Store.User user) {
		List<Object> ids = new ArrayList<>();
		ids.add(Reply.obj("loginID", user.loginID, "loginType", user.loginType));
		return ids;
	}

	/**
	 * model/json/JAvatar: always an object, with mediaUrl once the user has an avatar. Its date is
	 * never null: the feed rows use it as the avatar's image cache key.
	 */
	static Map<String, Object> avatar(Store.User user) {
		return Reply.obj("mediaUrl", user.avatarUrl, "date", Store.date(user.createdAt), "videoViewCount", 0, "id", 0);
	}
}
