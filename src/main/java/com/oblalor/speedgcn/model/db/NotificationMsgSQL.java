/*
 * Reads notification messages from the ActiveAndroid table NotificationMsg through static queries,
 * most of them filtered by ownerId, with newest-first paging ordered by the date column. Every
 * method here only selects; rows are written through the inherited save().
 */
package com.oblalor.speedgcn.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "NotificationMsg")
public class NotificationMsgSQL extends Model {

	@Column(name = "notificationId")
	public String       notificationId;
	@Column(name = "ownerId")
	public String       ownerId;
	@Column(name = "type")
	public String       type;
	@Column(name = "msgType")
	public String       msgType;
	@Column(name = "msg")
	public String       msg;
	@Column(name = "chatStatus")
	public int          chatStatus;
	@Column(name = "filePath")
	public String       filePath;
	@Column(name = "audioDuration")
	public String       audioDuration;
	@Column(name = "videoFrame")
	public String       videoFrame;
	@Column(name = "isOwner")
	public boolean      isOwner;
	/**
	 * Stored as text, so the date DESC ordering below compares strings character by character; it
	 * follows time only when every value uses the same zero-padded, year-first format.
	 */
	@Column(name = "date")
	public String      	date;

	/**
	 * ActiveAndroid needs this no-argument constructor to instantiate rows.
	 */
	public NotificationMsgSQL() {
		super();
	}

	// simply return all Notification
	public static List<NotificationMsgSQL> getAll() {
		return new Select()
				.from(NotificationMsgSQL.class)
				.execute();
	}

	/**
	 * All of one owner's rows, in the database's default order.
	 */
	public static List<NotificationMsgSQL> getAllByOwnerId(String ownerId) {
		return new Select()
				.from(NotificationMsgSQL.class)
				.where("ownerId = ?", ownerId)
				.execute();
	}

	/**
	 * Looks up by ActiveAndroid's primary key Id and returns null when no row has it.
	 */
	public static NotificationMsgSQL getDataById(long Id) {
		return new Select()
				.from(NotificationMsgSQL.class)
				.where("Id = ?", Id)
				.executeSingle();
	}

	public static List<NotificationMsgSQL> getAllBySenderId(String senderId) {
		return new Select()
				.from(NotificationMsgSQL.class)
				.where("senderId = ?", senderId)
				.execute();
	}

	public static List<NotificationMsgSQL> getALLById(String transId) {
		return new Select()
				.from(NotificationMsgSQL.class)
				.where("transId = ?", transId)
				.execute();
	}

	public static NotificationMsgSQL getDataByTransId(String transId) {
		return new Select()
				.from(NotificationMsgSQL.class)
				.where("transId = ?", transId)
				.executeSingle();
	}

	/**
	 * A null path returns null at once without a query; "filePath = ?" could not match an SQL NULL
	 * anyway.
	 */
	public static NotificationMsgSQL getDataByFilePath(String filePath) {
		return filePath != null ? new Select()
				.from(NotificationMsgSQL.class)
				.where("filePath = ?", filePath)
				.executeSingle() : null;
	}

	public static List<NotificationMsgSQL> getALLByChatId(String chatId) {
		return new Select()
				.from(NotificationMsgSQL.class)
				.where("chatId = ?", chatId)
				.execute();
	}

	/**
	 * Looks up by the server's notification id within one owner's rows (the server gives a notice
	 * the same id for every receiver) and returns the first match or null.
	 */
	public static NotificationMsgSQL getDataByNotificationId(String notificationId, String ownerId) {
		return new Select()
				.from(NotificationMsgSQL.class)
				.where("notificationId = ? AND ownerId = ?", notificationId, ownerId)
				.executeSingle();
	}

	/**
	 * Runs the same query as getListByRoomId.
	 */
	public static List<NotificationMsgSQL> getDataByRoomId(String roomId) {
		return new Select()
				.from(NotificationMsgSQL.class)
				.where("roomId = ?", roomId)
				.execute();
	}

	public static List<NotificationMsgSQL> getListByRoom(String type, String roomId) {
		System.out.println("type = "+type);
		System.out.println("roomId = "+roomId);

		return new Select()
				.from(NotificationMsgSQL.class)
				.where("type = ? AND roomId = ?", type, roomId)
				.execute();
	}

	/**
	 * Newest-first page for one owner: limit 10 with offset 0 returns the ten rows with the
	 * greatest date strings, and offset 10 returns the next ten.
	 */
	public static List<NotificationMsgSQL> getList(String ownerId, int limit, int offset) {
		return new Select()
				.from(NotificationMsgSQL.class)
				.where("ownerId = ?", ownerId)
				.limit(String.valueOf(limit))
				.offset(String.valueOf(offset))
				.orderBy("date DESC")
				.execute();
	}

	/**
	 * Same ordering without paging, so every row of the owner is loaded at once.
	 */
	public static List<NotificationMsgSQL> getList(String ownerId) {
		return new Select()
				.from(NotificationMsgSQL.class)
				.where("ownerId = ?", ownerId)
				.orderBy("date DESC")
				.execute();
	}

	/**
	 * Pages across all owners, not only the signed-in one.
	 */
	public static List<NotificationMsgSQL> getAllByDESC(int limit, int offset) {
		return new Select()
				.from(NotificationMsgSQL.class)
				.limit(String.valueOf(limit))
				.offset(String.valueOf(offset))
				.orderBy("date DESC")
				.execute();
	}

	public static List<NotificationMsgSQL> getListByRoomId(String roomId) {
		return new Select()
				.from(NotificationMsgSQL.class)
				.where("roomId = ?", roomId)
				.execute();
	}

}
