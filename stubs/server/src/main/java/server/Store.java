/*
 * The stand-in server's shared state, in memory (part of the stand-in server, not the real service):
 * users by id, by login id (the phone number with its area code) and by the Basic-auth name the app
 * sends (md5 of the user id), and the approval codes issued per phone number. Each area's endpoints
 * read and change it through these methods; every change is made under the class lock.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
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

final class Store {

	/** The zone the server's dates are written in; sent to the app as serverTimeZone. */
	static final String SERVER_TIME_ZONE = "UTC";
	/** The date text the app reads (model/DateDeserializer, and new Date(String) on string dates). */
	static final String DATE_PATTERN = "MMM dd, yyyy hh:mm:ss a";

	/** How long an approval code stays valid. */
	static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;
	/**
	 * A new request within this time gets the code already issued again, not a new one (so the
	 * two requests PhoneVerifyActivity sends on opening give one code). standin.codeReuseMs sets it.
	 */
	static final long CODE_REUSE_MS = Long.getLong("standin.codeReuseMs", 60 * 1000L);
	/** At most this many codes are issued to one phone number within CODE_WINDOW_MS. */
	static final int CODE_MAX_PER_WINDOW = 5;
	static final long CODE_WINDOW_MS = 10 * 60 * 1000L;
	/** A code is void after this many wrong tries. */
	static final int CODE_MAX_TRIES = 5;

	static final class User {
		final String userID;
		final int speedGNumber;
		final long createdAt;
		String loginID;
		/** Every user signs up by phone (auth/matchCode.json), so the login id is a phone number. */
		String loginType = "PHONENUMBER";
		String passwordSalt;
		String passwordHash;
		String displayName;
		String role = "USER";
		long lastLoginAt;
		double latitude;
		double longitude;
		String lang = "en";
		boolean isVerify;
		boolean showEmail;
		boolean showPhoneNumber;
		String address;
		String age;
		String position;
		String companyName;
		String workAddress;
		String professionJson;
		/** The avatar's media path once one is uploaded, else null. */
		String avatarUrl;
		/** The profile video's media path once one is uploaded, else null. */
		String defaultVideoUrl;
		/** Push tokens by refID: {token, mobileType}. */
		final Map<String, String[]> tokens = new LinkedHashMap<>();
		/** Ids of the user's buddies (friends). */
		final Set<String> buddies = new LinkedHashSet<>();
		/** The user's pages, broadcast groups and notification messages, in the app's JSON shapes. */
		final List<Object> pages = new ArrayList<>();
		final List<Object> broadcastGroups = new ArrayList<>();
		final List<Object> notificationMessages = new ArrayList<>();
		/** Whether the user turned the notification room off (JNotificationMessageCover.block). */
		boolean notificationsBlocked;
		/** Counts other areas keep: post, favPage, view, like. */
		final Map<String, Integer> counts = new HashMap<>();

		User(String userID, int speedGNumber, long createdAt) {
			this.userID = userID;
			this.speedGNumber = speedGNumber;
			this.createdAt = createdAt;
		}

		int count(String name) {
			Integer n = counts.get(name);
			return n == null ? 0 : n;
		}
	}

	static final class ApproveCode {
		final String code;
		final long issuedAt;
		int wrongTries;

		ApproveCode(String code, long issuedAt) {
			this.code = code;
			this.issuedAt = issuedAt;
		}
	}

	private static final Map<String, User> USERS = new LinkedHashMap<>();
	private static final Map<String, User> BY_LOGIN_ID = new HashMap<>();
	private static final Map<String, User> BY_AUTH = new HashMap<>();
	private static final Map<String, ApproveCode> CODES = new HashMap<>();
	private static final Map<String, List<Long>> CODE_REQUESTS = new HashMap<>();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static int nextUserNumber = 10001;

	private Store() {
	}

	// ---- users ----

	/** Adds a user signing in with loginID and password; its id is the next free number. */
	static synchronized User addUser(String loginID, String password) {
		long now = System.currentTimeMillis();
		int number = nextUserNumber++;
		User user = new User(String.valueOf(number), 80000000 + number, now);
		user.loginID = loginID;
		user.displayName = "User " + user.speedGNumber;
		setPassword(user, password);
		USERS.put(user.userID, user);
		BY_LOGIN_ID.put(loginID, user);
		BY_AUTH.put(md5(user.userID), user);
		return user;
	}

	static synchronized User user(String userID) {
		return userID == null ? null : USERS.get(userID);
	}

	static synchronized User userByLoginID(String loginID) {
		return loginID == null ? null : BY_LOGIN_ID.get(loginID);
	}

	/** The user whose id's md5 is the Basic-auth name the app sent, or null. */
	static synchronized User userByAuth(String authUser) {
		return authUser == null ? null : BY_AUTH.get(authUser.toLowerCase(Locale.ROOT));
	}

	static synchronized void setPassword(User user, String password) {
		byte[] salt = new byte[16];
		RANDOM.nextBytes(salt);
		user.passwordSalt = hex(salt);
		user.passwordHash = sha256(user.passwordSalt + password);
	}

	static synchronized boolean checkPassword(User user, String password) {
		return password != null && MessageDigest.isEqual(
				user.passwordHash.getBytes(StandardCharsets.US_ASCII),
				sha256(user.passwordSalt + password).getBytes(StandardCharsets.US_ASCII));
	}

	// ---- approval codes ----

	/**
	 * Issues an approval code for phone: the one issued less than CODE_REUSE_MS ago if it is still
	 * unused, else a new random 6-digit code. Returns null when the number has had
	 * CODE_MAX_PER_WINDOW codes within CODE_WINDOW_MS.
	 */
	static synchronized String issueCode(String phone) {
		long now = System.currentTimeMillis();
		ApproveCode current = CODES.get(phone);
		if (current != null && now - current.issuedAt < CODE_REUSE_MS && current.wrongTries < CODE_MAX_TRIES) {
			return current.code;
		}
		List<Long> requests = CODE_REQUESTS.computeIfAbsent(phone, k -> new ArrayList<>());
		requests.removeIf(t -> now - t >= CODE_WINDOW_MS);
		if (requests.size() >= CODE_MAX_PER_WINDOW) {
			return null;
		}
		requests.add(now);
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		CODES.put(phone, new ApproveCode(code, now));
		return code;
	}

	/** The code waiting for phone, if one is issued, unused and not expired; else null. */
	static synchronized String pendingCode(String phone) {
		ApproveCode current = CODES.get(phone);
		if (current == null || expired(current) || current.wrongTries >= CODE_MAX_TRIES) {
			return null;
		}
		return current.code;
	}

	/**
	 * Checks code against the one issued to phone. A match uses the code up; a wrong try counts
	 * towards CODE_MAX_TRIES.
	 */
	static synchronized boolean useCode(String phone, String code) {
		ApproveCode current = CODES.get(phone);
		if (current == null || expired(current) || current.wrongTries >= CODE_MAX_TRIES) {
			return false;
		}
		if (!current.code.equals(code)) {
			current.wrongTries++;
			return false;
		}
		CODES.remove(phone);
		return true;
	}

	private static boolean expired(ApproveCode code) {
		return System.currentTimeMillis() - code.issuedAt >= CODE_LIFETIME_MS;
	}

	// ---- helpers ----

	/**
	 * A phone number as the login id: spaces and dashes dropped. A leading space is a "+" that a
	 * query string left unencoded, so it becomes "+" again.
	 */
	static String phone(String raw) {
		if (raw == null) {
			return null;
		}
		if (raw.startsWith(" ")) {
			raw = "+" + raw.substring(1);
		}
		return raw.replaceAll("[\\s-]", "");
	}

	/** A time as the app reads dates, in SERVER_TIME_ZONE. */
	static String date(long millis) {
		if (millis == 0) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone(SERVER_TIME_ZONE));
		return format.format(new Date(millis));
	}

	/** Lower-case hex MD5, as the app's MyApplication.md5 makes the Basic-auth name. */
	static String md5(String text) {
		return hex(digest("MD5", text));
	}

	static String sha256(String text) {
		return hex(digest("SHA-256", text));
	}

	private static byte[] digest(String algorithm, String text) {
		try {
			return MessageDigest.getInstance(algorithm).digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	// ---- buddies (name cards exchanged), buddy requests, public groups ----
	// Shared by discovery, radar and chat.

	/** JUser.friendStatus as the app's lists read it: 0 none, 2 added by the viewer, 3 both, 4 added by the other. */
	static final int STATUS_NONE = 0;
	static final int STATUS_ADDED_BY_ME = 2;
	static final int STATUS_BOTH = 3;
	static final int STATUS_ADDED_BY_THEM = 4;

	/** friendStatus of user as viewer sees it, from both users' buddy sets. */
	static synchronized int friendStatus(User viewer, User user) {
		if (viewer == null || user == null || viewer == user) {
			return STATUS_NONE;
		}
		boolean mine = viewer.buddies.contains(user.userID);
		boolean theirs = user.buddies.contains(viewer.userID);
		return mine && theirs ? STATUS_BOTH : mine ? STATUS_ADDED_BY_ME : theirs ? STATUS_ADDED_BY_THEM : STATUS_NONE;
	}

	/** me adds other as a buddy (sends my name card); a buddy request from other to me is settled by it. */
	static synchronized boolean addBuddy(User me, User other) {
		Map<String, String> received = BUDDY_REQUESTS.get(me.userID);
		if (received != null) {
			received.remove(other.userID);
		}
		return me.buddies.add(other.userID);
	}

	static synchronized boolean removeBuddy(User me, User other) {
		return me.buddies.remove(other.userID);
	}

	/** Buddy requests waiting, by the id of the user asked: requester id -> greeting, oldest first. */
	private static final Map<String, Map<String, String>> BUDDY_REQUESTS = new HashMap<>();

	/** from asks to become to's buddy with a greeting; false when from already is to's buddy. */
	static synchronized boolean requestBuddy(User from, User to, String greeting) {
		if (to.buddies.contains(from.userID)) {
			return false;
		}
		BUDDY_REQUESTS.computeIfAbsent(to.userID, k -> new LinkedHashMap<>()).put(from.userID, greeting == null ? "" : greeting);
		return true;
	}

	/** The requests user has received and not yet answered: requester id -> greeting. */
	static synchronized Map<String, String> buddyRequests(User user) {
		Map<String, String> received = BUDDY_REQUESTS.get(user.userID);
		return received == null ? new LinkedHashMap<>() : new LinkedHashMap<>(received);
	}

	/** me accepts requester's request: each becomes the other's buddy. False when there was no request. */
	static synchronized boolean acceptBuddy(User me, User requester) {
		Map<String, String> received = BUDDY_REQUESTS.get(me.userID);
		if (received == null || received.remove(requester.userID) == null) {
			return false;
		}
		me.buddies.add(requester.userID);
		requester.buddies.add(me.userID);
		return true;
	}

	/** A public group chat the service runs (the app lists and joins them, it cannot create them). */
	static final class PublicGroup {
		final long groupID;
		final String groupName;
		final String chatRoomID;
		/** Member user ids, in joining order. */
		final Set<String> members = new LinkedHashSet<>();

		PublicGroup(long groupID, String groupName, String chatRoomID) {
			this.groupID = groupID;
			this.groupName = groupName;
			this.chatRoomID = chatRoomID;
		}
	}

	private static final Map<Long, PublicGroup> PUBLIC_GROUPS = new LinkedHashMap<>();

	static {
		String[] names = {"SpeedG Lounge", "Business Network", "Travel and Food", "Tech Talk"};
		for (int i = 0; i < names.length; i++) {
			PublicGroup group = new PublicGroup(i + 1, names[i], "public-" + (i + 1));
			PUBLIC_GROUPS.put(group.groupID, group);
		}
	}

	static synchronized List<PublicGroup> publicGroups() {
		return new ArrayList<>(PUBLIC_GROUPS.values());
	}

	static synchronized PublicGroup publicGroup(long groupID) {
		return PUBLIC_GROUPS.get(groupID);
	}

	// ---- contacts (name cards exchanged) and favourite feeds, shared by the profile, discovery
	// and feed areas ----

	/** For each user id, the ids of the feed's posts (Feed) the user keeps, newest last. */
	private static final Map<String, List<Long>> FAV_FEEDS = new HashMap<>();

	/** The ids of the users whose name card user took, the user's buddies (a live set: change it under the lock). */
	static synchronized Set<String> contacts(User user) {
		return user.buddies;
	}

	/** The ids of the posts user keeps as favourites (a live list: change it under the lock). */
	static synchronized List<Long> favFeeds(User user) {
		return FAV_FEEDS.computeIfAbsent(user.userID, k -> new ArrayList<>());
	}

	/** Every stored user, in the order they joined. */
	static synchronized List<User> users() {
		return new ArrayList<>(USERS.values());
	}
}
