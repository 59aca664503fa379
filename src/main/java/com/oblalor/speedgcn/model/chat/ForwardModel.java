/*
 * Holds a user id, room id and room type as strings.
 */
package com.oblalor.speedgcn.model.chat;

public class ForwardModel {
    public String userId, roomId, roomType;
}
