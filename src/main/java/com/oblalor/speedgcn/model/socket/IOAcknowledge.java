/*
 * Callback with one method, ack, which takes any number of arguments.
 */
package com.oblalor.speedgcn.model.socket;

public interface IOAcknowledge {
    void ack(Object... args);
}
