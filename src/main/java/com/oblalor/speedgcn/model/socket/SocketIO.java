package com.oblalor.speedgcn.model.socket;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * The chat socket: one connection to a socket.io namespace (SocketService uses
 * ChatHOST + "/chat"), carried by the io.socket socket.io client.
 * <ul>
 * <li>The identity given at construction (username, userID, name, email, device) goes with the
 * handshake both as HTTP headers and as query parameters.</li>
 * <li>connect(IOCallback) opens the connection once. The callback hears onConnect, onDisconnect,
 * onError (a failed connect), onMessage for "message" events (String or JSONObject payload) and
 * on(event, ack, args) for every other event the server emits; ack is non-null when the server
 * asked for an acknowledgement.</li>
 * <li>emit(event, ack, args) sends an event; Maps and Collections among the args are sent as JSON
 * objects and arrays, and the server's acknowledgement reaches ack.</li>
 * <li>JSON null in anything received arrives as JSONObject.NULL (its toString() is "null"), the
 * way SocketService tests the error slot of its acks.</li>
 * <li>The client does not reconnect by itself: SocketService builds a new SocketIO instead.</li>
 * </ul>
 */
public class SocketIO {

    private static final String TAG = "SocketIO";

    private final String url;
    private final Map<String, String> headers = new HashMap<String, String>();
    private Socket socket;
    private IOCallback callback;

    public SocketIO(String url) throws MalformedURLException {
        this(url, null);
    }

    /** Checks the URL; headers (may be null) are sent with the handshake. */
    public SocketIO(String url, Properties headers) throws MalformedURLException {
        if (url == null) throw new MalformedURLException("url is null");
        new URL(url);
        this.url = url;
        if (headers != null) {
            for (String name : headers.stringPropertyNames()) {
                this.headers.put(name, headers.getProperty(name));
            }
        }
    }

    /** Adds a handshake header; only before connect. */
    public SocketIO addHeader(String name, String value) {
        if (socket != null) {
            throw new IllegalStateException("Headers can only be added before connect");
        }
        headers.put(name, value);
        return this;
    }

    public String getHeader(String name) {
        return headers.get(name);
    }

    public String getUrl() {
        return url;
    }

    /** Opens the connection; an instance connects only once. */
    public synchronized void connect(final IOCallback callback) {
        if (callback == null) throw new IllegalArgumentException("callback is null");
        if (this.callback != null) {
            throw new IllegalStateException("A SocketIO instance connects only once; use a new one");
        }
        this.callback = callback;

        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.reconnection = false;
        // Each connection gets its own HTTP client: the library's shared default client allows
        // only five requests per host at once, and every open long-polling connection holds one,
        // so a few connections left open (replaced ones included) would stall every new one. Its
        // read timeout is the library default's (a minute): a poll the server holds until its next
        // ping outlasts OkHttp's own 10 seconds, which would drop an idle connection.
        okhttp3.OkHttpClient http = new okhttp3.OkHttpClient.Builder()
                .readTimeout(1, java.util.concurrent.TimeUnit.MINUTES).build();
        options.callFactory = http;
        options.webSocketFactory = http;
        StringBuilder query = new StringBuilder();
        Map<String, List<String>> extraHeaders = new HashMap<String, List<String>>();
        for (Map.Entry<String, String> h : headers.entrySet()) {
            if (h.getValue() == null) continue;
            // values the HTTP client cannot carry in a header still go with the query below
            if (h.getValue().matches("[\\t\\x20-\\x7e]*")) {
                extraHeaders.put(h.getKey(), Collections.singletonList(h.getValue()));
            }
            try {
                if (query.length() > 0) query.append('&');
                query.append(URLEncoder.encode(h.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(h.getValue(), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        if (query.length() > 0) options.query = query.toString();
        if (!extraHeaders.isEmpty()) {
            options.extraHeaders = extraHeaders;
        }

        try {
            socket = IO.socket(url, options);
        } catch (java.net.URISyntaxException e) {
            callback.onError(new SocketIOException("Bad socket url " + url, e));
            return;
        }

        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    callback.onConnect();
                } catch (RuntimeException e) {
                    Log.e(TAG, "onConnect failed", e);
                }
            }
        });
        socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    callback.onDisconnect();
                } catch (RuntimeException e) {
                    Log.e(TAG, "onDisconnect failed", e);
                }
            }
        });
        socket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Object cause = args.length > 0 ? args[0] : null;
                SocketIOException error = cause instanceof Throwable
                        ? new SocketIOException("Error while connecting to " + url + ": " + ((Throwable) cause).getMessage(), (Throwable) cause)
                        : new SocketIOException("Error while connecting to " + url + (cause != null ? ": " + cause : ""));
                try {
                    callback.onError(error);
                } catch (RuntimeException e) {
                    Log.e(TAG, "onError failed", e);
                }
            }
        });
        // every event the server emits, with the event name first and the server's Ack last
        socket.onAnyIncoming(new Emitter.Listener() {
            @Override
            public void call(Object... all) {
                if (all.length == 0) return;
                String event = String.valueOf(all[0]);
                int end = all.length;
                IOAcknowledge ack = null;
                if (end > 1 && all[end - 1] instanceof Ack) {
                    final Ack serverAck = (Ack) all[end - 1];
                    ack = new IOAcknowledge() {
                        @Override
                        public void ack(Object... args) {
                            serverAck.call(toJsonArgs(args));
                        }
                    };
                    end--;
                }
                Object[] args = fromJsonArgs(Arrays.copyOfRange(all, 1, end));
                try {
                    if ("message".equals(event)) {
                        Object data = args.length > 0 ? args[0] : null;
                        if (data instanceof JSONObject) {
                            callback.onMessage((JSONObject) data, ack);
                        } else {
                            callback.onMessage(String.valueOf(data), ack);
                        }
                    } else {
                        callback.on(event, ack, args);
                    }
                } catch (RuntimeException e) {
                    Log.e(TAG, "handling event " + event + " failed", e);
                }
            }
        });
        socket.connect();
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.connected();
    }

    /** Closes the connection; the callback hears onDisconnect. */
    public void disconnect() {
        Socket s = socket;
        if (s != null) s.disconnect();
    }

    /** Emits event with args; ack (may be null) receives the server's acknowledgement. */
    public void emit(String event, final IOAcknowledge ack, Object... args) {
        Socket s = socket;
        if (s == null) throw new IllegalStateException("SocketIO is not connected");
        Object[] payload = toJsonArgs(args);
        if (ack != null) {
            s.emit(event, payload, new Ack() {
                @Override
                public void call(Object... reply) {
                    try {
                        ack.ack(fromJsonArgs(reply));
                    } catch (RuntimeException e) {
                        Log.e(TAG, "ack failed", e);
                    }
                }
            });
        } else {
            s.emit(event, payload);
        }
    }

    /** Emits event with args and no acknowledgement. */
    public void emit(String event, Object... args) {
        emit(event, (IOAcknowledge) null, args);
    }

    /** Sends a "message" event. */
    public void send(String message) {
        emit("message", (IOAcknowledge) null, message);
    }

    public void send(JSONObject json) {
        emit("message", (IOAcknowledge) null, json);
    }

    public void send(IOAcknowledge ack, String message) {
        emit("message", ack, message);
    }

    public void send(IOAcknowledge ack, JSONObject json) {
        emit("message", ack, json);
    }

    // ---- value conversion ----

    private static Object[] toJsonArgs(Object[] args) {
        if (args == null) return new Object[0];
        Object[] out = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            out[i] = toJson(args[i]);
        }
        return out;
    }

    private static Object toJson(Object value) {
        if (value == null) return JSONObject.NULL;
        if (value instanceof JSONObject || value instanceof JSONArray) return value;
        if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                try {
                    json.put(String.valueOf(e.getKey()), toJson(e.getValue()));
                } catch (JSONException ex) {
                    throw new IllegalArgumentException(ex);
                }
            }
            return json;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        if (value instanceof Object[]) {
            return toJson(Arrays.asList((Object[]) value));
        }
        return value;
    }

    private static Object[] fromJsonArgs(Object[] args) {
        if (args == null) return new Object[0];
        List<Object> out = new ArrayList<Object>(args.length);
        for (Object a : args) {
            out.add(a == null ? JSONObject.NULL : a);
        }
        return out.toArray();
    }
}
