/*
 * Chat message record held entirely as strings: ids, sender, room fields, date, type, audio
 * duration, video frame and file path. It has no parsing or logic.
 */
package com.oblalor.speedgcn.model.json;

public class JChatHistory {

	public String chatId;
	public String senderId;
	public String senderName;
	public String transId;
	public String msg;
	public String roomId;
	public String roomName;
	public String roomImgId;
	public String date;
	public String type;
	public String roomType;
	public String audioDuration;
	public String videoFrame;
	public String filePath;
}
