/*
 * Holds chat and trans ids with group and child positions.
 */
package com.oblalor.speedgcn.model.chat;

public class RemoveChatModel {
    public String chatId,transId;
    public int groupPosition,childPosition;
}
