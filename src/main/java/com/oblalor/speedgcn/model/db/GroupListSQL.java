/*
 * Maps the GroupList table through ActiveAndroid, with columns for the buddy, the room, the latest
 * message and integer status values. Two static queries read the table back: one by row id, and
 * one that returns every row regardless of ownerId. The remaining methods are plain accessors,
 * which change only the in-memory object until save() writes it.
 */
package com.oblalor.speedgcn.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "GroupList")
public class GroupListSQL extends Model {
    @Column(name = "buddyId")
    public String buddyId;
    @Column(name = "buddyName")
    public String buddyName;
    @Column(name = "chatId")
    public String chatId;
    @Column(name = "roomType")
    public String roomType;
    @Column(name = "roomName")
    public String roomName;
    @Column(name = "roomImgId")
    public String roomImgId;
    @Column(name = "type")
    public String type;
    @Column(name = "date")
    public String date;
    @Column(name = "msg")
    public String msg;
    @Column(name = "roomId")
    public String roomId;
    /**
     * These four status columns are stored as SQLite integers, not text.
     */
    @Column(name = "chatStatus")
    public int chatStatus;
    @Column(name = "unReadCount")
    public int unReadCount;
    @Column(name = "isNotificationOff")
    public int isNotificationOff;
    @Column(name = "isBlock")
    public int isBlock;
    @Column(name = "chatRoomBg")
    public String chatRoomBg;
    /**
     * Set by callers; no query in this class filters on it.
     */
    @Column(name = "ownerId")
    public String ownerId;

    /**
     * Compares against lowercase id; SQLite column names ignore case, so this matches the Id
     * primary key that Model adds. Returns null when no row has that id.
     */
    public static GroupListSQL getId(int id) {
        return new Select().from(GroupListSQL.class).where("id = ?", id).executeSingle();
    }

    /**
     * Loads the whole table into memory, with no ordering and no owner filter.
     */
    public static List<GroupListSQL> ListItems() {
        return new Select().from(GroupListSQL.class).execute();
    }

    /**
     * Accessors mirror the public fields one to one, so either can be used; they add no checks or
     * conversion.
     */
    public String getBuddyId() {
        return buddyId;
    }

    public void setBuddyId(String buddyId) {
        this.buddyId = buddyId;
    }

    public String getBuddyName() {
        return buddyName;
    }

    public void setBuddyName(String buddyName) {
        this.buddyName = buddyName;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getRoomType() {
        return roomType;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomImgId() {
        return roomImgId;
    }

    public void setRoomImgId(String roomImgId) {
        this.roomImgId = roomImgId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getChatStatus() {
        return chatStatus;
    }

    public void setChatStatus(int chatStatus) {
        this.chatStatus = chatStatus;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    /**
     * Like every setter here, this only changes the field; call save() on the object to persist
     * it.
     */
    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int getIsNotificationOff() {
        return isNotificationOff;
    }

    public void setIsNotificationOff(int isNotificationOff) {
        this.isNotificationOff = isNotificationOff;
    }

    public int getIsBlock() {
        return isBlock;
    }

    public void setIsBlock(int isBlock) {
        this.isBlock = isBlock;
    }

    public String getChatRoomBg() {
        return chatRoomBg;
    }

    public void setChatRoomBg(String chatRoomBg) {
        this.chatRoomBg = chatRoomBg;
    }

    public String getOwnerId() {
        return ownerId;
    }

    /**
     * Changing ownerId takes effect only after save(), and ListItems still returns rows with any
     * owner.
     */
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }
}
