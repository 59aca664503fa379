/*
 * Holds a numeric id with group and child positions.
 */
package com.oblalor.speedgcn.model.chat;

public class RemoveNotificationModel {
    public long id;
    public int groupPosition,childPosition;
}
