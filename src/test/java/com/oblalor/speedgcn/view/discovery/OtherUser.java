package com.oblalor.speedgcn.view.discovery;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oblalor.speedgcn.AppDriver;
import com.oblalor.speedgcn.model.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Another user of the service, on another phone: registered on the stand-in server and calling it
 * the way the app on that phone does (Basic auth with the md5 of the user's id).
 */
public final class OtherUser {

	public final String userID;
	public final String displayName;

	private OtherUser(String userID, String displayName) {
		this.userID = userID;
		this.displayName = displayName;
	}

	public static OtherUser register() throws Exception {
		String loginId = "+86" + AppDriver.newPhone();
		AppDriver.post("auth/getCode.json", "phoneNumber", loginId);
		String code = AppDriver.post("standin/approveCode.json", "phoneNumber", loginId).get("approveCode").getAsString();
		JsonObject reply = AppDriver.post("auth/matchCode.json", "phoneNumber", loginId, "approveCode", code, "password", "secret12");
		assertEquals(0, reply.get("code").getAsInt());
		JsonObject result = reply.getAsJsonObject("result");
		return new OtherUser(result.get("userID").getAsString(), result.get("displayName").getAsString());
	}

	/** The user whose id the app stored at login, to query the server as that user. */
	public static OtherUser signedIn(String userID) {
		return new OtherUser(userID, null);
	}

	/** The user's phone reports where it is. */
	public void at(double latitude, double longitude) throws Exception {
		assertEquals(0, post("updateUserLocation.json", "latitude", String.valueOf(latitude),
				"longitude", String.valueOf(longitude)).get("code").getAsInt());
	}

	/** A form POST to the main host as this user; the JSON reply. */
	public JsonObject post(String path, String... nameValues) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < nameValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.SERVER + path).openConnection();
		connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
				(MyApplication.md5(userID) + ":").getBytes(StandardCharsets.UTF_8)));
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		return JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
	}
}
