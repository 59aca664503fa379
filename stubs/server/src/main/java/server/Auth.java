/*
 * Sign-up and sign-in endpoints of the stand-in server (not the real service), doing the work on
 * the users in Store:
 *   auth/getCode.json     issues an approval code for a phone number (the "SMS" it would send)
 *   auth/matchCode.json   checks the code; a new number becomes a user with the password, a known
 *                         number gets the new password (the forgot-password flow uses this too)
 *   auth/login.json       checks the login id and password
 *   auth/socialLogin.json third-party sign-in: always refused here
 *   logout.json           clears the user's push token for refID
 *   standin/approveCode.json  for tests only: the code waiting for a phone number
 * Codes the screens handle: getCode 1006/1002 (error shown), 1007 (too often); matchCode 1006
 * (wrong code); login 1004 (no such account), 1007 (wrong password), 1000 (error shown).
 */
package server;

import java.util.regex.Pattern;

final class Auth {

	/** A phone number with its area code, e.g. +8613800000000. */
	private static final Pattern PHONE = Pattern.compile("\\+?[0-9]{6,16}");

	static final int LOGIN_MISSING = 1000;
	static final int WRONG_CODE = 1006;
	static final int TOO_OFTEN = 1007;
	static final int WRONG_PASSWORD = 1007;

	private Auth() {
	}

	static void register() {
		StandInServer.ROUTES.put("auth/getCode.json", Auth::getCode);
		StandInServer.ROUTES.put("auth/matchCode.json", Auth::matchCode);
		StandInServer.ROUTES.put("auth/login.json", Auth::login);
		StandInServer.ROUTES.put("auth/socialLogin.json", Auth::socialLogin);
		StandInServer.ROUTES.put("logout.json", Auth::logout);
		StandInServer.ROUTES.put("standin/approveCode.json", Auth::approveCode);
	}

	/** phoneNumber -> {code:0} once a code is issued. */
	static Object getCode(StandInServer.Request request) {
		String phone = Store.phone(request.get("phoneNumber"));
		if (Reply.blank(phone)) {
			return Reply.fail(Reply.BAD_PARAMS, "phoneNumber is required");
		}
		if (!PHONE.matcher(phone).matches()) {
			return Reply.fail(WRONG_CODE, "invalid phone number: " + phone);
		}
		String code = Store.issueCode(phone);
		if (code == null) {
			return Reply.fail(TOO_OFTEN, "too many code requests, please try again later");
		}
		System.out.println("approval code for " + phone + ": " + code);
		return Reply.ok();
	}

	/** phoneNumber, approveCode, password -> RegisterInfo {code, result: the user}. */
	static Object matchCode(StandInServer.Request request) {
		String phone = Store.phone(request.get("phoneNumber"));
		String code = request.get("approveCode");
		String password = request.get("password");
		if (Reply.blank(phone) || Reply.blank(code) || Reply.blank(password)) {
			return Reply.fail(Reply.BAD_PARAMS, "phoneNumber, approveCode and password are required");
		}
		synchronized (Store.class) {
			if (!Store.useCode(phone, code.trim())) {
				return Reply.fail(WRONG_CODE, "the approval code is wrong or has expired");
			}
			Store.User user = Store.userByLoginID(phone);
			if (user == null) {
				user = Store.addUser(phone, password);
			} else {
				Store.setPassword(user, password);
			}
			return Reply.ok("result", Users.registered(user));
		}
	}

	/**
	 * loginID, password, loginType -> UserInfo {code, result: the user, profile}. loginType is the
	 * kind of log-in, "ACCOUNT" (an id and password) as the app sends for a phone number too.
	 */
	static Object login(StandInServer.Request request) {
		String loginID = Store.phone(request.get("loginID"));
		String password = request.get("password");
		if (Reply.blank(loginID) || Reply.blank(password)) {
			return Reply.fail(LOGIN_MISSING, "loginID and password are required");
		}
		synchronized (Store.class) {
			Store.User user = Store.userByLoginID(loginID);
			if (user == null) {
				return Reply.fail(Reply.NOT_FOUND, "username or password error");
			}
			String loginType = request.get("loginType");
			if (loginType != null && !loginType.equals("ACCOUNT")) {
				return Reply.fail(Reply.NOT_FOUND, "username or password error");
			}
			if (!Store.checkPassword(user, password)) {
				return Reply.fail(WRONG_PASSWORD, "username or password error");
			}
			user.lastLoginAt = System.currentTimeMillis();
			return Reply.ok("result", Users.signedIn(user), "profile", Users.profile(user, user));
		}
	}

	/**
	 * socialInfo (the app's encrypted third-party token) -> refused: no third-party sign-in can be
	 * checked here, so it never succeeds.
	 */
	static Object socialLogin(StandInServer.Request request) {
		return Reply.fail(Reply.NOT_FOUND, "third-party sign-in is not available");
	}

	/** refID -> {code:0}: the signed-in user's push token for refID is dropped. */
	static Object logout(StandInServer.Request request) {
		Store.User user = Store.userByAuth(request.authUser);
		if (user == null) {
			return Reply.fail(Reply.NOT_SIGNED_IN, "not signed in");
		}
		synchronized (Store.class) {
			String refID = request.get("refID");
			if (Reply.blank(refID)) {
				user.tokens.clear();
			} else {
				user.tokens.remove(refID);
			}
		}
		return Reply.ok();
	}

	/** Tests only (the app never calls it): phoneNumber -> {code:0, approveCode}. */
	static Object approveCode(StandInServer.Request request) {
		String phone = Store.phone(request.get("phoneNumber"));
		String code = Reply.blank(phone) ? null : Store.pendingCode(phone);
		if (code == null) {
			return Reply.fail(Reply.NOT_FOUND, "no approval code is waiting for " + phone);
		}
		return Reply.obj("code", 0, "approveCode", code);
	}
}
