package com.oblalor.speedgcn.view.chat;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oblalor.speedgcn.AppDriver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * A second user for chat tests: registered and signed in on the stand-in server, its own chat
 * client a plain socket.io socket on the /chat namespace (as another phone would be), keeping
 * what the server sends it.
 */
final class ChatPeer {

	final String userId;
	final String name;
	final Socket socket;
	final BlockingQueue<JSONObject> updates = new LinkedBlockingQueue<>();
	final BlockingQueue<JSONObject> leaved = new LinkedBlockingQueue<>();

	private ChatPeer(String userId, String name) throws Exception {
		this.userId = userId;
		this.name = name;
		IO.Options options = new IO.Options();
		options.forceNew = true;
		options.reconnection = false;
		options.query = "userID=" + userId + "&device=peer";
		socket = IO.socket("http://chat.service.example:8080/chat", options);
		CountDownLatch ready = new CountDownLatch(1);
		socket.on("ready", args -> ready.countDown());
		socket.on("update-chat", args -> updates.add((JSONObject) args[0]));
		socket.on("leaved-room", args -> leaved.add((JSONObject) args[0]));
		socket.connect();
		if (!ready.await(10, TimeUnit.SECONDS)) {
			throw new AssertionError("peer's socket not ready");
		}
	}

	/** A new user, signed in, connected to the chat. */
	static ChatPeer signIn() throws Exception {
		String phone = AppDriver.newPhone();
		String loginId = AppDriver.registerUser(phone, "secret12");
		JsonObject login = AppDriver.post("auth/login.json", "loginID", loginId, "password", "secret12", "loginType", "ACCOUNT");
		JsonObject result = login.getAsJsonObject("result");
		return new ChatPeer(result.get("userID").getAsString(), result.get("displayName").getAsString());
	}

	/** This user and userId become buddies (each adds the other, as the add-friend buttons do). */
	void befriend(String otherId) throws Exception {
		assertEquals(0, post(userId, "contact/add.json", "userID", otherId).get("code").getAsInt());
		assertEquals(0, post(otherId, "contact/add.json", "userID", userId).get("code").getAsInt());
	}

	/** Emits event with packet and waits for the acknowledgement: {error, data}. */
	Object[] emit(String event, JSONObject packet) throws Exception {
		BlockingQueue<Object[]> reply = new LinkedBlockingQueue<>();
		socket.emit(event, new Object[]{packet}, (Ack) args -> reply.add(args));
		Object[] args = reply.poll(10, TimeUnit.SECONDS);
		if (args == null) {
			throw new AssertionError("no acknowledgement of " + event);
		}
		return args;
	}

	/** The room's messages as the server keeps them (list-chat). */
	JSONArray messages(String room) throws Exception {
		Object[] reply = emit("list-chat", new JSONObject().put("room", room).put("size", "100"));
		assertEquals(JSONObject.NULL, reply[0]);
		return (JSONArray) reply[1];
	}

	/** The next update-chat that reached this user (the app's main looper runs meanwhile). */
	JSONObject nextUpdate() {
		JSONObject[] update = new JSONObject[1];
		AppDriver.waitUntil("update-chat to user " + userId, () -> (update[0] = updates.poll()) != null);
		return update[0];
	}

	List<JSONObject> drain() {
		List<JSONObject> all = new ArrayList<>();
		updates.drainTo(all);
		return all;
	}

	/** Uploads a file to the chat host as this user (api/file/upload); returns its id. */
	String upload(String room, byte[] file) throws Exception {
		String boundary = "peer" + System.nanoTime();
		HttpURLConnection connection = (HttpURLConnection) new URL("http://chat.service.example:8080/api/file/upload").openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"room\"\r\n\r\n" + room + "\r\n"
					+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"peer.png\"\r\n"
					+ "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(file);
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		return JsonParser.parseString(new String(read(connection.getInputStream()), StandardCharsets.UTF_8)).getAsJsonObject().get("id").getAsString();
	}

	/** A chat file as anyone fetches it back (api/file/download/<id>). */
	static byte[] download(String id) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://chat.service.example:8080/api/file/download/" + id + "?api_key=special-key").openConnection();
		assertEquals(200, connection.getResponseCode());
		return read(connection.getInputStream());
	}

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		return body.toByteArray();
	}

	void close() {
		socket.disconnect();
	}

	/** A form POST to the main host as user asId (Basic auth, as the app signs its calls). */
	static JsonObject post(String asId, String path, String... nameValues) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < nameValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.SERVER + path).openConnection();
		connection.setDoOutput(true);
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(asId.getBytes(StandardCharsets.UTF_8))));
		connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((md5 + ":").getBytes(StandardCharsets.UTF_8)));
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		return JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
	}
}
