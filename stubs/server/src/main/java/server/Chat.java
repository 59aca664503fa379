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

	static void register() {
		EVENTS.put("touch", (socket, userId, args) -> ack(args, null, new org.json.JSONObject()));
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

	/** A client joined: it is known by the user id its handshake carries, and told it is ready. */
	static void connected(SocketIoSocket socket) {
		String userId = socket.getInitialQuery().get("userID");
		if (userId != null) {
			SOCKETS.put(userId, socket);
		}
		socket.on("disconnect", args -> SOCKETS.remove(userId, socket));
		for (Map.Entry<String, SocketEvent> event : EVENTS.entrySet()) {
			socket.on(event.getKey(), args -> {
				try {
					event.getValue().handle(socket, userId, args);
				} catch (Exception e) {
					ack(args, String.valueOf(e), null);
				}
			});
		}
		socket.send("ready", userId == null ? "" : userId);
	}

	/** Answers an event's acknowledgement, if the client asked for one: (error or null, data). */
	static void ack(Object[] args, Object error, Object data) {
		if (args.length > 0 && args[args.length - 1] instanceof SocketIoSocket.ReceivedByLocalAcknowledgementCallback) {
			((SocketIoSocket.ReceivedByLocalAcknowledgementCallback) args[args.length - 1]).sendAcknowledgement(error, data);
		}
	}
}
