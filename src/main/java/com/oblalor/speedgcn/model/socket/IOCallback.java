/*
 * Receiver contract for socket connect, disconnect and error events, string or JSON messages, and
 * named events, with each message paired with an IOAcknowledge.
 */
package com.oblalor.speedgcn.model.socket;

import org.json.JSONObject;

public interface IOCallback {

    void onError(final SocketIOException socketIOException);

    void onDisconnect();

    void onConnect();

    void onMessage(String data, IOAcknowledge ack);

    void onMessage(JSONObject json, IOAcknowledge ack);

    void on(String event, IOAcknowledge ack, Object... args);

}
