/*
 * Sets up the contest on the server from outside the app, acting as other users would, and reads
 * back what the server holds. signUp registers and logs in a Member; judge promotes one;
 * contestant chains signUp, the switch to a contest page, a multipart submission and a judge's
 * approval. Every request goes through send, which signs it with Basic auth built from the MD5 of
 * the member's user id and parses the reply as a JSON object. pageId is set only by contestant,
 * and submit and videoId both send it.
 */
package com.oblalor.speedgcn.view.gb;

import static com.oblalor.speedgcn.AppDriver.SERVER;
import static com.oblalor.speedgcn.AppDriver.newPhone;
import static com.oblalor.speedgcn.AppDriver.post;
import static com.oblalor.speedgcn.AppDriver.registerUser;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/**
 * The contest as other people take part in it, through the stand-in server's endpoints: users who
 * sign in elsewhere, become contestants, submit videos, judge them; and what the server holds.
 */
public final class ContestServer {

	/** The contest group the home banner opens. */
	public static final String GROUP = "9001";
	/**
	 * Category id the tests pass for the Junior category; the other category the tests use is
	 * passed as "3" directly.
	 */
	public static final String JUNIOR = "1";

	/** A signed-in user elsewhere: its id and, once a contestant, its contest page. */
	public static final class Member {
		public final String loginId;
		public final String userId;
		/**
		 * Stays null until contestant fills it from the changeToCompetitionUser reply.
		 */
		public String pageId;

		public Member(String loginId, String userId) {
			this.loginId = loginId;
			this.userId = userId;
		}
	}

	private ContestServer() {
	}

	/**
	 * The fixed password is used twice, to register and then to log in; the login reply's
	 * result.userID becomes userId, which send hashes for every later request.
	 */
	public static Member signUp() throws Exception {
		String loginId = registerUser(newPhone(), "secret12");
		JsonObject login = post("auth/login.json", "loginID", loginId, "password", "secret12", "loginType", "ACCOUNT");
		return new Member(loginId, login.getAsJsonObject("result").get("userID").getAsString());
	}

	public static Member judge() throws Exception {
		Member judge = signUp();
		// Promotion goes through standin/makeJudge.json, keyed by login id rather than user id,
		// and fails the test unless the reply code is 0.
		assertEquals(0, post("standin/makeJudge.json", "loginID", judge.loginId).get("code").getAsInt());
		return judge;
	}

	/** A contestant whose video in the category a judge has approved; returns the contestant. */
	public static Member contestant(String categoryId, String videoName, Member judge) throws Exception {
		Member member = signUp();
		// The page id must be stored before submit, which sends it as pageId, and before videoId,
		// which lists videos by it.
		member.pageId = as(member, "changeToCompetitionUser.json").getAsJsonObject("user")
				.getAsJsonObject("goldenBellUserPage").get("id").getAsString();
		JsonObject submitted = submit(member, categoryId, videoName);
		assertEquals(0, submitted.get("code").getAsInt());
		// For a fresh member the video list holds only the video just submitted, so the judge
		// approves that one.
		assertEquals(0, as(judge, "competition/updateVideoType.json", "id", videoId(member), "type", "APPROVAL").get("code").getAsInt());
		return member;
	}

	/** The id of the contestant's newest video. */
	public static String videoId(Member member) throws Exception {
		// Takes element 0 of jCompetitionVideos and throws if the list is empty.
		return as(member, "competition/getOwnVideoList.json", "id", member.pageId).getAsJsonArray("jCompetitionVideos")
				.get(0).getAsJsonObject().get("id").getAsString();
	}

	/** Submits a video as ServiceHttpPost.goldenBellSubmitVideo does (multipart form). */
	public static JsonObject submit(Member member, String categoryId, String videoName) throws Exception {
		// The boundary includes System.nanoTime() so it is unlikely to occur inside any field
		// value.
		String boundary = "contest" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String[] fields = {"pageId", member.pageId, "categoryId", categoryId, "fullName", "Amy Lee", "dateOfBirth", "2016-05-01",
				"age", "9", "guardianName", "Ben Lee", "guardianRelations", "Father", "icNumber", "A123", "videoName", videoName};
		// Fields are read in name/value pairs, each written as one part ending in CRLF.
		for (int i = 0; i < fields.length; i += 2) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1]
					+ "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"videoFile\"; filename=\"v.mp4\"\r\n"
				+ "Content-Type: video/mp4\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
		// The closing boundary has a leading CRLF to end the file bytes and a trailing "--".
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return send(member, "competition/submitVideo.json", "multipart/form-data; boundary=" + boundary, body.toByteArray());
	}

	/** Posts a form to the server signed in as the member (Basic auth: md5 of the user id). */
	public static JsonObject as(Member member, String path, String... nameValues) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < nameValues.length; i += 2) {
			// Only values are URL-encoded, so names must already be form-safe.
			form.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
					.append(java.net.URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		}
		return send(member, path, "application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static JsonObject send(Member member, String path, String type, byte[] body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", type);
		// BigInteger(1, ...) reads the digest as positive, and %032x pads to 32 hex digits so
		// leading zero bytes are kept.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(member.userId.getBytes(StandardCharsets.UTF_8))));
		// The credentials are the hash, a colon and an empty password.
		connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((md5 + ":").getBytes(StandardCharsets.UTF_8)));
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body);
		}
		// Status 400 and above is read from the error stream, so a failed call's JSON body is
		// still parsed and returned instead of the read throwing.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		in.transferTo(reply);
		return JsonParser.parseString(reply.toString("UTF-8")).getAsJsonObject();
	}
}
