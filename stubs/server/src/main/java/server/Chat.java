/*
 * Part of the stand-in server (see StandInServer): chat.service.example:8080, where the app's
 * SocketService speaks socket.io (namespace /chat, long-polling) and the chat HTTP endpoints
 * (the same ROUTES as the other hosts) answer beside it.
 */
package server;

import io.socket.engineio.server.EngineIoServer;
import io.socket.engineio.server.EngineIoServerOptions;
import io.socket.socketio.server.SocketIoNamespace;
import io.socket.socketio.server.SocketIoServer;
import io.socket.socketio.server.SocketIoSocket;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Chat {

	static final EngineIoServer ENGINE = new EngineIoServer(EngineIoServerOptions.newFromDefault().setAllowSyncPolling(true));
	static final SocketIoNamespace NAMESPACE = new SocketIoServer(ENGINE).namespace("/chat");
	/** Connected sockets by user id. */
	static final Map<String, SocketIoSocket> SOCKETS = new ConcurrentHashMap<>();

	/** One socket event the app emits: its arguments end with the acknowledgement, if any. */
	public interface SocketEvent {
		void handle(SocketIoSocket socket, String userId, Object[] args) throws Exception;
	}

	/** The socket events by name; each area adds the ones its screens emit. */
	static final Map<String, SocketEvent> EVENTS = new ConcurrentHashMap<>();

	/** The chat's own events are ChatRooms'; the HTTP download of chat files is answered here. */
	static void register() {
	}

	static void start(String bind, int port) {
		NAMESPACE.on("connection", args -> connected((SocketIoSocket) args[0]));
		Server server = new Server(new InetSocketAddress(bind, port));
		ServletContextHandler context = new ServletContextHandler();
		ServletHolder holder = new ServletHolder(new HttpServlet() {
			@Override
			protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
				if (request.getRequestURI().startsWith("/socket.io/")) {
					ENGINE.handleRequest(request, response);
					return;
				}
				if (request.getRequestURI().startsWith("/api/file/download/")) {
					download(request.getRequestURI().substring("/api/file/download/".length()), response);
					return;
				}
				StandInServer.Request parsed = new StandInServer.Request(request.getRequestURI().replaceFirst("^/+", ""));
				StandInServer.Reply reply = StandInServer.answer(parsed, request.getQueryString(), request.getHeader("Authorization"),
						request.getContentType(), StandInServer.readAll(request.getInputStream()));
				System.out.println(request.getMethod() + " chat/" + parsed.path + " -> " + reply.status);
				response.setStatus(reply.status);
				response.setContentType(reply.type);
				response.getOutputStream().write(reply.body);
			}
		});
		holder.setAsyncSupported(true);
		context.addServlet(holder, "/*");
		server.setHandler(context);
		try {
			server.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.out.println("stand-in server listening on " + bind + ":" + port + " (chat, socket.io /chat)");
	}

	/**
	 * A client joined: it is known by the user id its handshake carries, and told it is ready.
	 * While the same user is connected from another device, the new client is told "confuse"
	 * instead and may only send "reset" (take over: the other connection is closed) or "logout".
	 */
	static void connected(SocketIoSocket socket) {
		String userId = socket.getInitialQuery().get("userID");
		boolean confused = false;
		if (userId != null) {
			synchronized (SOCKETS) {
				SocketIoSocket other = SOCKETS.get(userId);
				confused = other != null && other.isConnected()
						&& !String.valueOf(other.getInitialQuery().get("device")).equals(String.valueOf(socket.getInitialQuery().get("device")));
				if (!confused) {
					SOCKETS.put(userId, socket);
				}
			}
		}
		socket.on("disconnect", args -> SOCKETS.remove(userId, socket));
		for (Map.Entry<String, SocketEvent> event : EVENTS.entrySet()) {
			socket.on(event.getKey(), args -> {
				System.out.println("socket.io /chat " + event.getKey() + " from user " + userId);
				if (userId != null && SOCKETS.get(userId) != socket && !"reset".equals(event.getKey()) && !"logout".equals(event.getKey())) {
					ack(args, "confuse", null);
					return;
				}
				try {
					event.getValue().handle(socket, userId, args);
				} catch (Exception e) {
					e.printStackTrace(System.out);
					ack(args, String.valueOf(e), null);
				}
			});
		}
		System.out.println("socket.io /chat connected: user " + userId + (confused ? " (confuse)" : ""));
		socket.send(confused ? "confuse" : "ready", userId == null ? "" : userId);
	}

	/** Sends event to the user's socket, if the user is connected. */
	static void emit(String userId, String event, Object data) {
		SocketIoSocket socket = userId == null ? null : SOCKETS.get(userId);
		if (socket != null && socket.isConnected()) {
			socket.send(event, data);
		}
	}

	/** api/file/download/<id>: the bytes of a chat upload (any query, e.g. api_key, is ignored). */
	static void download(String id, HttpServletResponse response) throws IOException {
		ChatRooms.Upload upload = ChatRooms.download(id);
		System.out.println("GET chat/api/file/download/" + id + " -> " + (upload == null ? 404 : 200));
		if (upload == null) {
			response.setStatus(404);
			return;
		}
		response.setContentType(upload.type);
		response.setContentLength(upload.bytes.length);
		response.getOutputStream().write(upload.bytes);
	}

	/** Answers an event's acknowledgement, if the client asked for one: (error or null, data), nulls as JSON null. */
	static void ack(Object[] args, Object error, Object data) {
		if (args.length > 0 && args[args.length - 1] instanceof SocketIoSocket.ReceivedByLocalAcknowledgementCallback) {
			((SocketIoSocket.ReceivedByLocalAcknowledgementCallback) args[args.length - 1]).sendAcknowledgement(
					error == null ? org.json.JSONObject.NULL : error, data == null ? org.json.JSONObject.NULL : data);
		}
	}
}
