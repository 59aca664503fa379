/*
 * Stand-in for the app's servers, written for this project (see README): one small program with its
 * data in memory. It listens where the app's hosts point (an /etc/hosts line maps each name to this
 * machine): www.service.example and www.appserver.example on port 80, chat.service.example on 8080,
 * media.service.example on 90 (port 8080 also carries socket.io, see Chat). Each area of the app adds the endpoints its screens call to ROUTES.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandInServer {

	/** One endpoint: reads the request, returns the object sent back as JSON. */
	public interface Endpoint {
		Object handle(Request request) throws Exception;
	}

	/** What an endpoint gets: form and query parameters, uploaded files, the Basic-auth user. */
	public static class Request {
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, byte[]> files = new LinkedHashMap<>();
		public String authUser;

		Request(String path) {
			this.path = path;
		}

		public String get(String name) {
			return params.get(name);
		}
	}

	static final Gson GSON = new GsonBuilder().setDateFormat("MMM dd, yyyy hh:mm:ss a").create();
	static final Map<String, Endpoint> ROUTES = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		register();
		String bind = System.getProperty("standin.bind", "127.0.0.1");
		Chat.start(bind, Integer.parseInt(System.getProperty("standin.chatPort", "8080")));
		for (String port : System.getProperty("standin.ports", "80,90").split(",")) {
			HttpServer server = HttpServer.create(new InetSocketAddress(bind, Integer.parseInt(port.trim())), 0);
			server.createContext("/", StandInServer::serve);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			System.out.println("stand-in server listening on " + bind + ":" + port.trim());
		}
	}

	/** Each area's endpoints, added to ROUTES. */
	static void register() {
		Auth.register();
		Chat.register();
		Session.register();
		Discovery.register();
		Radar.register();
		Places.register();
		Profiles.register();
		ChatRooms.register();
		Contacts.register();
		Pages.register();
		Feed.register();
		Broadcasts.register();
		Notices.register();
		Contest.register();
		SpeedCast.register();
	}

	static void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
		Request request = new Request(path);
		Reply reply = answer(request, exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders().getFirst("Authorization"),
				exchange.getRequestHeaders().getFirst("Content-Type"), readAll(exchange.getRequestBody()));
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host")
				+ "/" + path + " -> " + reply.status);
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	/** A reply on the wire: status, content type, body. */
	static class Reply {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
	}

	/** Parses the request and runs the endpoint its path names (any of the app's hosts). */
	static Reply answer(Request request, String rawQuery, String auth, String contentType, byte[] body) {
		Reply reply = new Reply();
		Object result;
		try {
			parse(request, rawQuery, auth, contentType, body);
			Endpoint endpoint = ROUTES.get(request.path);
			if (endpoint == null && request.path.matches(".+/\\d+")) {
				// The screens ask for a sized copy of a stored picture by appending "/<width>".
				endpoint = ROUTES.get(request.path.substring(0, request.path.lastIndexOf('/')));
			}
			if (endpoint == null) {
				reply.status = 404;
				result = error(404, "no such endpoint: " + request.path);
			} else {
				result = endpoint.handle(request);
			}
		} catch (Exception e) {
			reply.status = 500;
			result = error(500, String.valueOf(e));
		}
		if (result instanceof byte[]) {
			reply.type = "application/octet-stream";
			reply.body = (byte[]) result;
		} else {
			reply.body = (result instanceof String ? (String) result : GSON.toJson(result)).getBytes(StandardCharsets.UTF_8);
		}
		return reply;
	}

	static Map<String, Object> error(int code, String message) {
		Map<String, Object> reply = new HashMap<>();
		reply.put("code", code);
		reply.put("message", message);
		return reply;
	}

	static void parse(Request request, String rawQuery, String auth, String type, byte[] body) {
		decodeForm(rawQuery, request.params);
		if (auth != null && auth.startsWith("Basic ")) {
			String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
			request.authUser = pair.contains(":") ? pair.substring(0, pair.indexOf(':')) : pair;
		}
		if (type != null && type.startsWith("multipart/form-data")) {
			decodeMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), request);
		} else if (body.length > 0) {
			decodeForm(new String(body, StandardCharsets.UTF_8), request.params);
		}
	}

	static void decodeForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	static void decodeMultipart(byte[] body, String boundary, Request request) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String headers = part.substring(0, split);
			String content = part.substring(split + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) {
				continue;
			}
			if (headers.contains("filename=")) {
				request.files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				request.params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
