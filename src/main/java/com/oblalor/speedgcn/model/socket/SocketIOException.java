package com.oblalor.speedgcn.model.socket;

/**
 * A failure of the chat socket (could not connect, the connection broke, the server reported an
 * error), handed to IOCallback.onError.
 */
public class SocketIOException extends Exception {

    private static final long serialVersionUID = 1L;

    public SocketIOException(String message) {
        super(message);
    }

    public SocketIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public SocketIOException(Throwable cause) {
        super(cause);
    }
}
