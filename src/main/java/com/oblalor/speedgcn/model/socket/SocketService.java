/*
 * Keeps one process-wide Socket.IO chat connection in static fields and exposes the chat server's
 * events as static methods. socketInit builds the handshake query from the stored user values and
 * creates the SocketIO, then connectChat opens it and routes the server events "ready", "confuse",
 * "update-chat" and "leaved-room" to the per-call SocketAction and the shared SocketListener. Each
 * request method emits a named event with a map packet when the socket is connected, parses the
 * acknowledgement into JSON and passes it to its action. When the socket is not connected, the
 * method rebuilds the connection and calls itself again from the action's onReady. Request methods
 * catch their own exceptions, so a failure shows up only as a missing callback or as
 * listener.onError.
 */
package com.oblalor.speedgcn.model.socket;

import android.content.Context;

import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SocketService {

	/**
	 * The single shared connection. Each socketInit replaces it with a new object, and it stays
	 * null if building the URL failed; reset and logout use it without a null check.
	 */
	static public SocketIO socket;
	/**
	 * Refreshed from stored preferences on every reconnect path; userName and name both hold the
	 * stored nickname.
	 */
	public static String userName, userID, name, email, device;

	/**
	 * Shared by all instances and created by the first constructor call only.
	 */
	public static SaveData saveData;
	Context context;
	/**
	 * App-wide receiver for connection and room events; while it is null those events are only
	 * logged.
	 */
	static public SocketListener listener;
	/**
	 * Handshake parameters from the latest socketInit call; each call rebuilds it from scratch.
	 */
	static public Properties query;

	public static final int STATUS_NONE = 0;
	public static final int STATUS_ONLINE = 1;
	public static final int STATUS_OFFLINE = 2;
	public static final int STATUS_CONNECTING = 3;
	public static final int STATUS_ERROR = 4;

	/**
	 * Connection phase marker: 0 before "ready" (and again after the first disconnect that
	 * follows it), 1 once the server has sent "ready", and 2 once the app is closed by Back
	 * (AutoLoginActivity). The listener's onDisconnect fires only on the 1 to 0 step, so it runs
	 * at most once per "ready".
	 */
	public static int flag = 0;

	/**
	 * Only the first instance creates the shared SaveData; later instances keep their own context
	 * but reuse the existing SaveData.
	 */
	public SocketService(Context context) {
		this.context = context;
		if (saveData == null) {
			saveData = new SaveData(this.context);
		}
	}

	/**
	 * The nickname is lowercased, trimmed and URL-encoded as UTF-8, so " Ann Lee " is sent as
	 * "ann+lee". userId is sent under the username, userID and email keys. A null nickname throws
	 * NullPointerException at toLowerCase, and a null userId or imei throws the same from
	 * Properties.setProperty. Neither is caught here because this catch only handles
	 * UnsupportedEncodingException, so the callers in this class absorb them in their own catch
	 * blocks.
	 */
	public static void socketInit(String nickName, String userId, String email, String imei) {
		try {
			query = null;


			query = new Properties();
			String temp_nickName = URLEncoder.encode(nickName.toLowerCase().trim(), "utf-8");


			query.setProperty("username", userId);
			query.setProperty("userID", userId);
			query.setProperty("name", temp_nickName);
			query.setProperty("email", userId);
			query.setProperty("device", imei);

			MyApplication.printLog("query = = = " + query);

			try {
				// Cleared before construction so that a MalformedURLException leaves socket null
				// rather than the previous connection; request methods then take their reconnect
				// branch.
				socket = null;
				socket = new SocketIO(Service.getChatAbsoluteUrl("/chat"),
						query);
			} catch (MalformedURLException e) {
				MyApplication.printLog("set = " + e);
				e.printStackTrace();
			}
		} catch (UnsupportedEncodingException e) {
			MyApplication.printLog("set = " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Closes the current socket, reloads the five stored values, builds a new socket and connects
	 * it with the given action, whose onReady fires when the server sends "ready". Request methods
	 * use this to defer themselves until the new connection is ready. Any exception is printed and
	 * swallowed.
	 */
	public static void reconnectWithAction(final SocketAction action) {
		try {
			// Disconnect comes first because socketInit drops the reference to the old socket,
			// which would otherwise be left connected.
			disconnect();
			userName = SaveData.getStringData("PREF_NICKNAME");
			userID = SaveData.getStringData("PREF_USER_ID");
			name = SaveData.getStringData("PREF_NICKNAME");
			email = SaveData.getStringData("PREF_EMAIL");
			device = SaveData.getStringData("PREF_IMEI");
			socketInit(userName, userID, email, device);
			connectChat(action);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same sequence as reconnectWithAction but with an empty SocketAction, so only the shared
	 * listener hears about "ready".
	 */
	public static void reconnect() {
		try {
			disconnect();
			userName = SaveData.getStringData("PREF_NICKNAME");
			userID = SaveData.getStringData("PREF_USER_ID");
			name = SaveData.getStringData("PREF_NICKNAME");
			email = SaveData.getStringData("PREF_EMAIL");
			device = SaveData.getStringData("PREF_IMEI");
			socketInit(userName, userID, email, device);
			connectChat(new SocketAction() {
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as reconnect except that the current socket is not disconnected before it is replaced.
	 */
	public static void resetReconnect() {
		try {
			userName = SaveData.getStringData("PREF_NICKNAME");
			userID = SaveData.getStringData("PREF_USER_ID");
			name = SaveData.getStringData("PREF_NICKNAME");
			email = SaveData.getStringData("PREF_EMAIL");
			device = SaveData.getStringData("PREF_IMEI");
			socketInit(userName, userID, email, device);
			connectChat(new SocketAction() {
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the query and the socket but never connects. Later request methods therefore see an
	 * unconnected socket and go through reconnectWithAction.
	 */
	public static void connectWithoutInternet() {
		try {
			userName = SaveData.getStringData("PREF_NICKNAME");
			userID = SaveData.getStringData("PREF_USER_ID");
			name = SaveData.getStringData("PREF_NICKNAME");
			email = SaveData.getStringData("PREF_EMAIL");
			device = SaveData.getStringData("PREF_IMEI");
			socketInit(userName, userID, email, device);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requires a socket built by socketInit; if it is null, the NullPointerException is swallowed
	 * by the empty catch and no callback ever fires. The action only receives onReady, and every
	 * other event goes to the shared listener.
	 */
	public static void connectChat(final SocketAction action) {
		try {
			socket.connect(new IOCallback() {
				@Override
				public void onMessage(JSONObject json, IOAcknowledge ack) {
					try {
						MyApplication.printLog(
								"Server  said:" + json.toString(2));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onMessage(String data, IOAcknowledge ack) {
					MyApplication.printLog("Server said: " + data);
				}

				@Override
				public void onError(SocketIOException socketIOException) {
					// Errors are forwarded to the listener without changing flag, so a later
					// disconnect still follows the flag rules.
					MyApplication.printLog("ONFAIL2 ???");
					MyApplication.printLog("an Error occured");
					MyApplication.printLog("socketIOException aaasss= " + socketIOException.getMessage());
					socketIOException.printStackTrace();
					if (listener != null) {
						listener.onError();
					}
				}

				@Override
				public void onDisconnect() {
					MyApplication.printLog("Connection terminated." + socket.isConnected());
					if (listener != null && flag == 1) {
						flag = 0;
						listener.onDisconnect();
					}
				}

				@Override
				public void onConnect() {
					MyApplication.printLog("Connection established");
				}

				@Override
				public void on(String event, IOAcknowledge ack, Object... args) {
					MyApplication.printLog("Server triggered event '" + event + "'");
					MyApplication.printLog("Server triggered event 2'" + args[0] + "'");
					// Event names not listed here are only logged.
					switch (event) {
						case "ready":
							// flag is set before the callbacks run. action.onReady runs before
							// listener.onReady, and for deferred requests that is where the
							// request is sent again.
							flag = 1;
							action.onReady();
							if (listener != null) {
								listener.onReady();
							}
							MyApplication.printLog("ready");
							break;

						// Forwarded without its payload.
						case "confuse":
							if (listener != null) {
								listener.onConfuse();
							}
							MyApplication.printLog("confuse");
							break;

						case "update-chat":
							{
								try {
									// The payload is turned into text and parsed again, so it may
									// arrive either as a JSON object or as its string form. If
									// parsing fails, the error is printed and the listener is not
									// called.
									JSONObject json = (JSONObject) new JSONTokener(
											String.valueOf(args[0]))
											.nextValue();
									MyApplication.printLog("json = " + json);
									if (listener != null) {
										listener.recevieChat(json);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							MyApplication.printLog("update-chat");
							MyApplication.printLog("args = " + args[0]);
							break;

						case "leaved-room":
							{
								try {
									// Parsed the same way as "update-chat"; a parse failure skips
									// listener.leavedRoom.
									JSONObject json = (JSONObject) new JSONTokener(
											String.valueOf(args[0]))
											.nextValue();
									MyApplication.printLog("leaved-room = " + json);
									if (listener != null) {
										listener.leavedRoom(json);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							MyApplication.printLog("leaved-room");
							MyApplication.printLog("args = " + args[0]);
							break;
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Has no connection check and no reconnect path; a null socket causes a NullPointerException
	 * that the empty catch swallows. The acknowledgement is only logged.
	 */
	public static void reset() {
		try {
			MyApplication.printLog("reset ==================================");
			socket.emit("reset", new IOAcknowledge() {
				@Override
				public void ack(Object... args) {
					Object error = args[0];
					Object data = args[1];
					MyApplication.printLog("error = " + error);
					MyApplication.printLog("data = " + data);
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * The socket reference is kept after disconnecting, so request methods see isConnected false
	 * and reconnect instead of failing on null.
	 */
	public static void disconnect() {
		try {
			MyApplication.printLog("disconnect ==================================");
			if (socket != null) {
				if (socket.isConnected()) {
					socket.disconnect();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sends the token and platform. When the error slot reads "null", the data is parsed as an
	 * object and passed to onSuccess(json); any other error calls nothing. When disconnected, the
	 * final parameters are captured and the same call is repeated once the new connection sends
	 * "ready".
	 */
	public static void touch(final String token, final String platform, final SocketAction action) {
		try {
			if (socket != null && socket.isConnected()) {
				Map<String, Object> packet = new HashMap<>();
				packet.put("token", token);
				packet.put("platform", platform);


				MyApplication.printLog("touch ==================================");
				socket.emit("touch", new IOAcknowledge() {
					@Override
					public void ack(Object... args) {
						Object error = args[0];
						Object data = args[1];

						MyApplication.printLog("[TOUCH]error = " + error);
						MyApplication.printLog("[TOUCH]data = " + data);

						try {
							// Success is recognised by the error argument's text being "null", so
							// a JSON null error counts as no error.
							if (error.toString().equals("null")) {
								JSONObject json = (JSONObject) new JSONTokener(
										String.valueOf(data)).nextValue();
								action.onSuccess(json);
							}
						} catch (JSONException e) {
							MyApplication.printLog("[TOUCH]Error =" + e);
							e.printStackTrace();
						}
					}
				}, packet);
			} else {
				reconnectWithAction(new SocketAction() {
					@Override
					public void onReady() {
						super.onReady();
						touch(token, platform, action);
					}
				});
			}

		} catch (Exception e) {
		}
	}


	/**
	 * imgID is added only when it is non-null; users and roomName are always put, even when null.
	 */
	public static void createRoom(final ArrayList<String> users, final String roomName, final String imgID, final SocketAction action) {
		try {

			if (socket != null && socket.isConnected()) {
				Map<String, Object> packet = new HashMap<>();
				packet.put("users", users);
				packet.put("roomName", roomName);
				if (imgID != null) {
					packet.put("imgID", imgID);
				}


				MyApplication.printLog("create room ==================================");
				// Acknowledgement handling matches touch: onSuccess(json) runs only when the error
				// reads "null" and the data parses as an object.
				socket.emit("create-room", new IOAcknowledge() {
					@Override
					public void ack(Object... args) {
						Object error = args[0];
						Object data = args[1];

						MyApplication.printLog("[CREATE ROOM]error = " + error);
						MyApplication.printLog("[CREATE ROOM]data = " + data);

						try {
							if (error.toString().equals("null")) {
								JSONObject json = (JSONObject) new JSONTokener(
										String.valueOf(data)).nextValue();
								action.onSuccess(json);
							}
						} catch (JSONException e) {
							MyApplication.printLog("[CREATE ROOM]Error =" + e);
							e.printStackTrace();
						}
					}
				}, packet);
			} else {
				reconnectWithAction(new SocketAction() {
					@Override
					public void onReady() {
						super.onReady();
						createRoom(users, roomName, imgID, action);
					}
				});
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Emits "createOrFind-broadcast" with both fields always present; the success path is the same
	 * as touch.
	 */
	public static void createBroadcast(final String broadcastID, final String roomName, final SocketAction action) {
		try {
			if (socket != null && socket.isConnected()) {
				Map<String, Object> packet = new HashMap<>();
				packet.put("broadcastID", broadcastID);
				packet.put("roomName", roomName);
				MyApplication.printLog("create broadcast==================================");
				socket.emit("createOrFind-broadcast", new IOAcknowledge() {
					@Override
					public void ack(Object... args) {
						Object error = args[0];
						Object data = args[1];

						MyApplication.printLog("[CREATE-BROADCAST ROOM]error = " + error);
						MyApplication.printLog("[CREATE-BROADCAST ROOM]data = " + data);

						try {
							if (error.toString().equals("null")) {
								JSONObject json = (JSONObject) new JSONTokener(
										String.valueOf(data)).nextValue();
								action.onSuccess(json);
							}
						} catch (JSONException e) {
							MyApplication.printLog("[CREATE-BROADCAST ROOM]Error =" + e);
							e.printStackTrace();
						}
					}
				}, packet);
			} else {
				reconnectWithAction(new SocketAction() {
					@Override
					public void onReady() {
						super.onReady();
						createBroadcast(broadcastID, roomName, action);
					}
				});
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Callback contract: data "[{a},{b}]" gives onSuccess(a), onSuccess(b), then onSuccess() as an
	 * end marker. Data "[]" gives only onSuccess(). An acknowledgement with fewer than two
	 * arguments also gives onSuccess(). A non-null error calls nothing at all.
	 */
	public static void touchRoom(final String roomID, final SocketAction action) {
		try {
			if (socket != null && socket.isConnected()) {
				Map<String, String> packet = new HashMap<>();
				packet.put("room", roomID);


				MyApplication.printLog(roomID + "= socket = " + socket);
				socket.emit("touch-room", new IOAcknowledge() {
					@Override
					public void ack(Object... args) {
						if (args.length > 1) {
							Object error = args[0];
							if (error.toString().equals("null")) {
								Object data = args[1];

								MyApplication.printLog("[TOUCH ROOM]error = " + error);
								MyApplication.printLog("[TOUCH ROOM]data = " + data);


								// An empty list is recognised by its text before any parsing, so
								// it skips the parser and goes straight to the end marker.
								if (!data.toString().equals("[]")) {
									try {
										JSONArray array = (JSONArray) new JSONTokener(
												String.valueOf(data)).nextValue();
										if (array != null) {
											int len = array.length();
											for (int i = 0; i < len; i++) {
												JSONObject json = (JSONObject) array
														.get(i);
												action.onSuccess(json);
											}
											action.onSuccess();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									action.onSuccess();

								}
							}
						} else {
							action.onSuccess();
						}
					}
				}, packet);
			} else {
				reconnectWithAction(new SocketAction() {
					@Override
					public void onReady() {
						super.onReady();
						touchRoom(roomID, action);
					}
				});
			}
		} catch (Exception e) {
		}
	}

	/**
	 * When the error reads "null" and data is non-null, the data is parsed and passed to
	 * onSuccess(json) before its fields are logged. A missing id, room, notificationBlocked or
	 * isMember field therefore only logs a JSONException after the callback has already run. Any
	 * other error is logged and no callback fires.
	 */
	public static void touchedRoom(final String roomID, final SocketAction action) {
		try {
			if (socket != null && socket.isConnected()) {
				Map<String, String> packet = new HashMap<>();
				packet.put("room", roomID);


				socket.emit("touched-room", new IOAcknowledge() {
					@Override
					public void ack(Object... args) {
						Object error = args[0];
						if (error.toString().equals("null")) {
							Object data = args[1];

							if (data != null) {
								try {
									JSONObject json = (JSONObject) new JSONTokener(
											String.valueOf(data)).nextValue();
									action.onSuccess(json);
									MyApplication.printLog("[TOUCHED ROOM]id = " + json.getString("id"));
									MyApplication.printLog("[TOUCHED ROOM]room = " + json.getString("room"));
									MyApplication.printLog("[TOUCHED ROOM]notificationBlocked = " + json.getString("notificationBlocked"));
									MyApplication.printLog("[TOUCHED ROOM]isMember = " + json.getString("isMember"));
								} catch (JSONException e) {
									MyApplication.printLog("[TOUCHED ROOM]Error =" + e);
									e.printStackTrace();
								}
							}
							MyApplication.printLog("[TOUCHED ROOM]Data =" + data);
						} else {
							MyApplication.printLog("[TOUCHED ROOM]Error =" + error);
						}

					}
				}, packet);
			} else {
				reconnectWithAction(new SocketAction() {
					@Override
					public void onReady() {
						super.onReady();
						touchedRoom(roomID, action);
					}
				});
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Packet example: roomType "page", toMemberType "custom" and cID " " give accountType "page",
	 * users and toMemberType "custom", but no cID because it is blank. roomType "page" with
	 * toMemberType "x" sends toMemberType without users. roomType "broadcast" always sends users.
	 * Any other roomType, including null, sends neither accountType nor users.
	 */
	public static void sendChat(final String feedId, final List<String> images, final String toMemberType, final String cID, final String roomType, final ArrayList<String> users, final String roomID, final String msg, final String type, final String transID,
								final SocketAction action) {
		try {
			if (socket != null && socket.isConnected()) {
				Map<String, Object> packet = new HashMap<>();
				packet.put("room", roomID);
				packet.put("msg", msg);
				packet.put("type", type);
				packet.put("transID", transID);
				if (roomType != null && roomType.equals("broadcast")) {
					packet.put("accountType", "broadcast");
					packet.put("users", users);

					MyApplication.printLog("users = " + users);
				} else if (roomType != null && roomType.equals("page")) {
					packet.put("accountType", "page");
					if (toMemberType != null) {
						if (toMemberType.trim().length() != 0) {
							if (toMemberType.equals("custom")) {
								packet.put("users", users);
							}
							packet.put("toMemberType", toMemberType);
						}
					}

					if (cID != null) {
						if (cID.trim().length() != 0) {
							packet.put("cID", cID);
						}
					}

				}

				// images and feedID are always present, even with null values, which HashMap
				// accepts.
				packet.put("images", images);
				packet.put("feedID", feedId);

				MyApplication.printLog("[SEND CHAT] ==================================");
				socket.emit("send-chat", new IOAcknowledge() {
					@Override
					public void ack(Object... args) {

						MyApplication.printLog("CHECKING");
						Object error = args[0];
						Object data = args[1];

						MyApplication.printLog("[SEND CHAT]error = " + error);
						MyApplication.printLog("[SEND CHAT]data = " + data);

						// Success depends only on data being non-null; the error slot is logged
						// but not checked.
						if (data != null) {
							try {
								JSONObject json = (JSONObject) new JSONTokener(
										String.valueOf(data)).nextValue();
								// onSuccess runs before the field logging, so a missing field only
								// logs a JSONException after the caller has the object.
								action.onSuccess(json);
								MyApplication.printLog("[SEND CHAT]id = " + json.getString("id"));
								MyApplication.printLog("[SEND CHAT]room = " + json.getString("room"));
								MyApplication.printLog("[SEND CHAT]sender = " + json.getString("sender"));
								MyApplication.printLog("[SEND CHAT]msg = " + json.getString("msg"));
								MyApplication.printLog("[SEND CHAT]type = " + json.getString("type"));

							} catch (JSONException e) {
								MyApplication.printLog("[SEND CHAT]Error =" + e);
								e.printStackTrace();
							}
						}
					}
				}, packet);
			} else {
				reconnectWithAction(new SocketAction() {
					@Override
					public void onReady() {
						super.onReady();
						sendChat(feedId, images, toMemberType, cID, roomType, users, roomID, msg, type, transID, action);
					}
				});
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sends nothing over the socket; it only parses the given payload as an object and hands it to
	 * the action. Fields are logged after the callback.
	 */
	public static void reveiceChat(Object object, SocketAction action) {
		try {

			MyApplication.printLog("receive Chat ==================================");
			try {
				JSONObject json = (JSONObject) new JSONTokener(String
						.valueOf(object)).nextValue();
				action.onSuccess(json);
				MyApplication.printLog("[RECEIVE CHAT]id = " + json.getString("id"));
				MyApplication.printLog("[RECEIVE CHAT]room = " + json.getString("room"));
				MyApplication.printLog("[RECEIVE CHAT]sender = " + json.getString("sender"));
				MyApplication.printLog("[RECEIVE CHAT]msg = " + json.getString("msg"));
				MyApplication.printLog("[RECEIVE CHAT]type = " + json.getString("type"));


			} catch (JSONException e) {
				MyApplication.printLog("[RECEIVE CHAT]Error =" + e);
				e.printStackTrace();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * room, last and size are included only when they are non-null. Each element of the returned
	 * array goes to onSuccess(json), with no end marker as touchRoom has. An empty list therefore
	 * produces no callback, just as an error does.
	 */
	public static void listChat(final String room, final String last,
								final String size, final SocketAction action) {
		try {
			if (socket != null && socket.isConnected()) {
				Map<String, Object> packet = new HashMap<>();
				if (room != null) {
					packet.put("room", room);
				}
				if (last != null) {
					packet.put("last", last);
				}
				if (size != null) {
					packet.put("size", size);
				}


				MyApplication.printLog("list chat ==================================");
				socket.emit("list-chat", new IOAcknowledge() {
					@Override
					public void ack(Object... args) {
						Object error = args[0];
						Object data = args[1];

						MyApplication.printLog("[LIST CHAT]error = " + error);
						MyApplication.printLog("[LIST CHAT]data = " + data);
						MyApplication.printLog("[LIST CHAT]length = " + args.length);
						try {
							if (error.toString().equals("null")) {
								JSONArray array = (JSONArray) new JSONTokener(
										String.valueOf(data)).nextValue();
								if (array != null) {
									int len = array.length();
									for (int i = 0; i < len; i++) {
										JSONObject json = (JSONObject) array
												.get(i);
										action.onSuccess(json);
									}
								}
							}
						} catch (JSONException e) {
							MyApplication.printLog("[LIST CHAT]Error =" + e);
							e.printStackTrace();
						}
					}
				}, packet);
			} else {
				reconnectWithAction(new SocketAction() {
					@Override
					public void onReady() {
						super.onReady();
						listChat(room, last, size, action);
					}
				});
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The user field is sent only when userID is non-null. onSuccess() with no argument runs
	 * whenever the data parses as JSON, whatever the error slot holds.
	 */
	public static void leaveRoom(final String roomID, final String userID, final SocketAction action) {
		try {
			if (socket != null && socket.isConnected()) {
				Map<String, Object> packet = new HashMap<>();
				packet.put("room", roomID);
				if (userID != null) {
					MyApplication.printLog("kickerId 3= " + userID);
					packet.put("user", userID);
				}

				MyApplication.printLog("Leave room==================================");
				socket.emit("leave-room", new IOAcknowledge() {
					@Override
					public void ack(Object... args) {
						Object error = args[0];
						Object data = args[1];

						MyApplication.printLog("[LEAVE ROOM]error leave room = " + error);
						MyApplication.printLog("[LEAVE ROOM]data = " + data);

						try {
							JSONObject object = (JSONObject) new JSONTokener(
									String.valueOf(data)).nextValue();
							action.onSuccess();
						} catch (JSONException e) {
							MyApplication.printLog("[LEAVE ROOM]Error =" + e);
							e.printStackTrace();
						}
						MyApplication.printLog("[LEAVE ROOM] ============================= ");
					}
				}, packet);
			} else {
				reconnectWithAction(new SocketAction() {
					@Override
					public void onReady() {
						super.onReady();
						leaveRoom(roomID, userID, action);
					}
				});
			}
		} catch (Exception e) {
		}
	}

	/**
	 * onSuccess(json) runs whenever the data parses as an object; the error slot is only logged.
	 */
	public static void findRoom(final String roomID, final SocketAction action) {
		try {
			if (socket != null && socket.isConnected()) {
				Map<String, Object> packet = new HashMap<>();
				packet.put("room", roomID);

				MyApplication.printLog("find room ==================================");
				socket.emit("find-room", new IOAcknowledge() {
					@Override
					public void ack(Object... args) {
						Object error = args[0];
						Object data = args[1];

						MyApplication.printLog("[FIND ROOM]error find room = " + error);
						MyApplication.printLog("[FIND ROOM]data = " + data);

						try {
							JSONObject json = (JSONObject) new JSONTokener(
									String.valueOf(data)).nextValue();
							action.onSuccess(json);
						} catch (JSONException e) {
							MyApplication.printLog("[FIND ROOM]Error =" + e);
							e.printStackTrace();
						}
						MyApplication.printLog("[FIND ROOM] ============================= ");
					}
				}, packet);
			} else {
				reconnectWithAction(new SocketAction() {
					@Override
					public void onReady() {
						super.onReady();
						findRoom(roomID, action);
					}
				});
			}
		} catch (Exception e) {
		}
	}

	/**
	 * users is sent only when it is non-null. Like leaveRoom, onSuccess() runs whenever the data
	 * parses, whatever the error holds.
	 */
	public static void inviteRoom(final String roomID, final ArrayList<String> users, final SocketAction action) {
		try {
			if (socket != null && socket.isConnected()) {
				Map<String, Object> packet = new HashMap<>();
				packet.put("room", roomID);
				if (users != null) {
					packet.put("users", users);
				}
				MyApplication.printLog("invite room ==================================");
				socket.emit("invite-room", new IOAcknowledge() {
					@Override
					public void ack(Object... args) {
						Object error = args[0];
						Object data = args[1];

						MyApplication.printLog("[INVITE ROOM]error invite room = " + error);
						MyApplication.printLog("[INVITE ROOM]data = " + data);

						try {
							JSONObject object = (JSONObject) new JSONTokener(
									String.valueOf(data)).nextValue();
							action.onSuccess();
						} catch (JSONException e) {
							MyApplication.printLog("[INVITE ROOM]Error =" + e);
							e.printStackTrace();
						}
						MyApplication.printLog("[INVITE ROOM] ============================= ");
					}
				}, packet);
			} else {
				reconnectWithAction(new SocketAction() {
					@Override
					public void onReady() {
						super.onReady();
						inviteRoom(roomID, users, action);
					}
				});
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Takes a MyAction rather than a SocketAction; the retry wrapper is still a SocketAction that
	 * calls editRoom again with the original action. The name and imgID fields are each sent only
	 * when non-null.
	 */
	public static void editRoom(final String roomID, final String roomName, final String imgID, final MyAction action) {
		try {
			if (socket != null && socket.isConnected()) {
				Map<String, Object> packet = new HashMap<>();
				packet.put("room", roomID);
				if (roomName != null) {
					packet.put("name", roomName);
				}
				if (imgID != null) {
					packet.put("imgID", imgID);
				}

				MyApplication.printLog("edit room ==================================");
				socket.emit("edit-room", new IOAcknowledge() {
					@Override
					public void ack(Object... args) {
						Object error = args[0];
						Object data = args[1];

						MyApplication.printLog("[EDIT ROOM]error create room = " + error);
						MyApplication.printLog("[EDIT ROOM]data = " + data);

						try {
							JSONObject object = (JSONObject) new JSONTokener(
									String.valueOf(data)).nextValue();
							action.onSuccess();
						} catch (JSONException e) {
							MyApplication.printLog("[EDIT ROOM]Error =" + e);
							e.printStackTrace();
						}
						MyApplication.printLog("[EDIT ROOM] ============================= ");
					}
				}, packet);
			} else {
				reconnectWithAction(new SocketAction() {
					@Override
					public void onReady() {
						super.onReady();
						editRoom(roomID, roomName, imgID, action);
					}
				});
			}
		} catch (Exception e) {
		}
	}


	/**
	 * Any acknowledgement triggers onSuccess(), whatever the error or data holds; a null action is
	 * allowed.
	 */
	public static void blockNotificationRoom(final String roomID, final SocketAction action) {
		try {
			if (socket != null && socket.isConnected()) {
				Map<String, Object> packet = new HashMap<>();
				packet.put("room", roomID);
				MyApplication.printLog("block notification room ==================================");
				socket.emit("blockNotification-room", new IOAcknowledge() {
					@Override
					public void ack(Object... args) {
						Object error = args[0];
						Object data = args[1];


						MyApplication.printLog("[BLOCK ROOM]error invite room = " + error);
						MyApplication.printLog("[BLOCK ROOM]data = " + data);

						MyApplication.printLog("[BLOCK ROOM] ============================= ");
						if (action != null) {
							action.onSuccess();
						}

					}
				}, packet);
			} else {
				reconnectWithAction(new SocketAction() {
					@Override
					public void onReady() {
						super.onReady();
						blockNotificationRoom(roomID, action);
					}
				});
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Convenience overload with no completion callback.
	 */
	public static void unBlockNotificationRoom(final String roomID) {
		unBlockNotificationRoom(roomID, null);
	}

	/**
	 * While connected, a null roomID sends nothing and fires no callback. While disconnected, the
	 * reconnect and retry still happen, and the retry then sends nothing if roomID is null.
	 */
	public static void unBlockNotificationRoom(final String roomID, final SocketAction action) {
		try {
			if (socket != null && socket.isConnected()) {
				if (roomID != null) {

					Map<String, Object> packet = new HashMap<>();
					packet.put("room", roomID);
					MyApplication.printLog("unblocknotificationroom ==================================");
					socket.emit("unBlockNotification-room", new IOAcknowledge() {
						@Override
						public void ack(Object... args) {
							Object error = args[0];
							Object data = args[1];


							MyApplication.printLog("[UNBLOCK ROOM]error invite room = " + error);
							MyApplication.printLog("[UNBLOCK ROOM]data = " + data);

							MyApplication.printLog("[UNBLOCK ROOM] ============================= ");
							if (action != null) {
								action.onSuccess();
							}
						}
					}, packet);
				}
			} else {
				reconnectWithAction(new SocketAction() {
					@Override
					public void onReady() {
						super.onReady();
						unBlockNotificationRoom(roomID, action);
					}
				});
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Fire-and-forget: the acknowledgement is only logged and there is no callback. A null userId
	 * while connected sends nothing.
	 */
	public static void pushMessage(final String userId, final String pushAction) {
		try {
			if (socket != null && socket.isConnected()) {
				if (userId != null) {

					Map<String, Object> packet = new HashMap<>();
					packet.put("user", userId);
					packet.put("action", pushAction);
					MyApplication.printLog("push message ==================================");
					socket.emit("push-message", new IOAcknowledge() {
						@Override
						public void ack(Object... args) {
							Object error = args[0];
							Object data = args[1];


							MyApplication.printLog("[pushMessage]error invite room = " + error);
							MyApplication.printLog("[pushMessage]data = " + data);

							MyApplication.printLog("[pushMessage] ============================= ");
						}
					}, packet);
				}
			} else {
				reconnectWithAction(new SocketAction() {
					@Override
					public void onReady() {
						super.onReady();
						pushMessage(userId, pushAction);
					}
				});
			}

		} catch (Exception e) {
		}
	}


	/**
	 * Emits without a packet, checks neither null nor connection state, and has no reconnect path.
	 * A null socket causes an exception that the empty catch swallows, and the acknowledgement is
	 * only logged.
	 */
	public static void logout() {
		try {
			socket.emit("logout", new IOAcknowledge() {
				@Override
				public void ack(Object... args) {
					Object error = args[0];
					MyApplication.printLog("args = " + args);
					if (error.toString().equals("null")) {
						Object data = args[1];
					}
				}
			});
		} catch (Exception e) {
		}

	}


}
