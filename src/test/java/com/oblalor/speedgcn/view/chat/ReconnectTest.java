/*
 * Checks that the app's chat connection recovers after the network goes down and comes back.
 * network fakes each change in a fixed order. It swaps the process-wide default ProxySelector,
 * sets the shadow connectivity manager's active network, then broadcasts the connectivity change.
 * While DOWN is installed, connections to the chat host fail, and each failure bumps the shared
 * refused counter, which the test waits on as proof that a reconnect was tried. The @After hook
 * restores the default selector, so later code in the same JVM connects normally.
 */
package com.oblalor.speedgcn.view.chat;

import static com.oblalor.speedgcn.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.oblalor.speedgcn.AppDriver;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.db.HistorySQL;
import com.oblalor.speedgcn.model.socket.SocketIO;
import com.oblalor.speedgcn.model.socket.SocketService;
import com.oblalor.speedgcn.view.LandingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {

	ChatPeer peer;

	/** The way out while the network is up; while it is down, new connections to the chat host are refused. */
	static final ProxySelector UP = ProxySelector.getDefault();
	/**
	 * Static and never reset, so it keeps counting across tests run in one JVM.
	 */
	static final AtomicInteger refused = new AtomicInteger();
	/**
	 * Routes only the chat host's URIs to a local HTTP proxy address. Every other host gets
	 * whatever UP selects, so other connections in the test are unaffected.
	 */
	static final ProxySelector DOWN = new ProxySelector() {
		@Override
		public List<Proxy> select(URI uri) {
			return "chat.service.example".equals(uri.getHost())
					? Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)))
					: UP.select(uri);
		}

		@Override
		public void connectFailed(URI uri, SocketAddress address, IOException e) {
			refused.incrementAndGet();
		}
	};

	@After
	public void closePeer() {
		// Restored before the peer closes, because the selector is global to the JVM and would
		// otherwise outlive this test.
		ProxySelector.setDefault(UP);
		if (peer != null) {
			peer.close();
		}
	}

	/**
	 * What the system does when the network goes or comes: connections refused or let through,
	 * the manager's state, then the broadcast.
	 */
	static void network(Context context, boolean connected) {
		// The selector is switched first, so any reconnect that the broadcast triggers already
		// sees the new routing.
		ProxySelector.setDefault(connected ? UP : DOWN);
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, connected, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// With the network down the active network info is null, and with it up it is the
		// CONNECTED info built above.
		shadowOf(manager).setActiveNetworkInfo(connected ? info : null);
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
		// The no-connectivity extra is added only for the down case, alongside the DISCONNECTED
		// info.
		if (!connected) {
			change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
		}
		context.sendBroadcast(change);
	}

	@Test
	public void job5_losingAndRegainingTheNetworkReconnectsTheChat() throws Exception {
		LandingActivity landing = AppDriver.logInNewUser();
		String me = SaveData.getStringData("PREF_USER_ID");
		peer = ChatPeer.signIn();
		peer.befriend(me);
		waitUntil("the chat socket", AppDriver::chatConnected);
		// Kept to prove, after the network returns, that a different socket object replaced it.
		SocketIO before = SocketService.socket;

		// the network goes: the receiver lets the socket go, and the app's try to connect again
		// is refused
		network(landing, false);
		waitUntil("the socket closed", () -> !before.isConnected());
		waitUntil("a try refused", () -> refused.get() > 0);

		// it comes back: the chat has a new socket, and a message sent now reaches the app
		network(landing, true);
		// Waits for a new socket object and a connected chat together. A reconnect that reused the
		// old object would never satisfy this.
		waitUntil("a new socket", () -> SocketService.socket != before && AppDriver.chatConnected());
		assertNotSame(before, SocketService.socket);
		assertFalse(before.isConnected());
		// The peer opens a room with the app user and writes in it. The row appearing in the app's
		// history shows the new socket receives messages.
		JSONObject room = (JSONObject) peer.emit("create-room", new JSONObject().put("users", new org.json.JSONArray().put(me)))[1];
		peer.emit("send-chat", new JSONObject().put("room", room.getString("room")).put("msg", "Back online?").put("type", "text")
				.put("transID", peer.userId + "1"));
		waitUntil("the message in the app", () -> HistorySQL.getDataByRoomId(room.optString("room"), me) != null);
		assertEquals("Back online?", HistorySQL.getDataByRoomId(room.getString("room"), me).msg);
	}
}
