/*
 * Chat history entry with the same string fields as `JChatHistory`, except that its `msg` field is
 * named `message` here.
 */
package com.oblalor.speedgcn.model.json;

public class JHistoryItem {
	public String chatId;
	public String senderId;
	public String senderName;
	public String transId;
	public String roomId;
	public String roomName;
	public String roomImgId;
	public String date;
	public String type;
	public String roomType;
	public String message;
	public String videoFrame;
	public String filePath;
	public String audioDuration;
	
}
