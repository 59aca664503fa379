/*
 * Listener contract for socket events: disconnect, leaving a room, errors, incoming chat JSON,
 * readiness and onConfuse.
 */
package com.oblalor.speedgcn.model.socket;

import org.json.JSONObject;

public interface SocketListener {

    void onDisconnect();

    void leavedRoom(JSONObject json);

    void onError();

    void recevieChat(JSONObject json);

    void onReady();

    void onConfuse();

}
