/*
 * Maps the Chat table, one message per row with sender, room, status, media, feed and page
 * columns, and exposes static ActiveAndroid queries over it. Lookups filter on transId, chatId,
 * senderId, roomId, type or filePath, returning every match or the first one. The paged readers
 * sort by date descending and take a limit and offset window. getListByPage adds a cID filter that
 * falls back to the saved PREF_USER_ID when no page id is given.
 */
package com.oblalor.speedgcn.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.oblalor.speedgcn.model.SaveData;

import java.util.List;

@Table(name = "Chat")
public class ChatSQL extends Model {

    @Column(name = "chatId")
    public String chatId;
    @Column(name = "transId")
    public String transId;
    @Column(name = "senderId")
    public String senderId;
    @Column(name = "senderName")
    public String senderName;
    @Column(name = "roomId")
    public String roomId;
    @Column(name = "roomType")
    public String roomType;
    @Column(name = "roomName")
    public String roomName;
    @Column(name = "chatStatus")
    public int chatStatus;
    @Column(name = "isClicked")
    public int isClicked;
    @Column(name = "msg")
    public String msg;
    @Column(name = "type")
    public String type;
    @Column(name = "date")
    public String date;
    @Column(name = "filePath")
    public String filePath;
    @Column(name = "audioDuration")
    public String audioDuration;
    @Column(name = "feedType")
    public String feedType;
    @Column(name = "forwardFeedType")
    public String forwardFeedType;
    @Column(name = "feedId")
    public String feedId;
    @Column(name = "images")
    public String images;
    @Column(name = "roomImgId")
    public String roomImgId;
    @Column(name = "videoFrame")
    public String videoFrame;
    @Column(name = "totalBroadcastImages")
    public int totalBroadcastImages;
    @Column(name = "pageID")
    public String pageID;
    @Column(name = "cID")
    public String cID;





    public static List<ChatSQL> getAll() {
        return new Select().from(ChatSQL.class).execute();
    }

    public static List<ChatSQL> getAllBySenderId(String senderId) {
        return new Select().from(ChatSQL.class).where("senderId = ?", senderId).execute();
    }
    public static List<ChatSQL> getALLByTransId(String transId) {
        return new Select().from(ChatSQL.class).where("transId = ?", transId).execute();
    }

    /**
     * Returns only the first match even if several rows share the transId, or null when none;
     * getALLByTransId returns them all.
     */
    public static ChatSQL getDataByTransId(String transId) {
        return new Select().from(ChatSQL.class).where("transId = ?", transId).executeSingle();
    }

    public static ChatSQL getDataByFilePath(String filePath) {
        // A null path returns null without running a query.
        return filePath != null? new Select().from(ChatSQL.class).where("filePath = ?", filePath).executeSingle():null;
    }

    public static List<ChatSQL> getALLByChatId(String chatId) {
        return new Select().from(ChatSQL.class).where("chatId = ?", chatId).execute();
    }

    public static ChatSQL getDataByChatId(String chatId) {
        return new Select().from(ChatSQL.class).where("chatId = ?", chatId).executeSingle();
    }
    /**
     * Same query as getALLByChatId, returning every row with that chatId.
     */
    public static List<ChatSQL> getListByChatId(String chatId) {
        return new Select().from(ChatSQL.class).where("chatId = ?", chatId).execute();
    }

    public static List<ChatSQL> getDataByRoomId(String roomId) {
        return new Select().from(ChatSQL.class).where("roomId = ?", roomId).execute();
    }

    public static List<ChatSQL> getAllByRoomIdAndTypeImageOrVideo(String roomId) {
        // Only rows whose type is exactly img or video pass.
        return new Select().from(ChatSQL.class).where("roomId = ? AND (type = ? OR type = ?)", roomId, "img", "video").execute();
    }
    
    /**
     * Matches type and roomId exactly, and prints both arguments to standard output on each call.
     */
    public static List<ChatSQL> getListByRoom(String type, String roomId) {
        System.out.println("type = " + type);
        System.out.println("roomId = " + roomId);
        return new Select().from(ChatSQL.class).where("type = ? AND roomId = ?", type, roomId).execute();
    }

    /**
     * cID is matched against pageId, or against the logged-in user id when pageId is null or
     * blank; rows with a NULL or empty cID always pass. Example: a pageId of two spaces trims to
     * length 0, so the user id is used. Both branches run the same query and differ only in that
     * bound value.
     */
    public static List<ChatSQL> getListByPage(String roomId, String pageId, int limit, int offset){
        List<ChatSQL> chatSQLList;
        System.out.println("getList roomID === " + roomId);
        System.out.println("getList cID === " + pageId);
        if(pageId == null || pageId.trim().length() == 0){
            System.out.println("getList === 2");
            String loginUserId = SaveData.getStringData("PREF_USER_ID");

            // The builder emits ORDER BY before LIMIT and OFFSET, so the window is cut from
            // date-sorted rows. date is text, so the sort follows string order.
            chatSQLList = new Select()
                    .from(ChatSQL.class)
                    .where("roomId = ? AND (cID = ? OR cID ISNULL OR cID = ?) ", roomId, loginUserId, "")
                    .limit(String.valueOf(limit))
                    .offset(String.valueOf(offset))
                    .orderBy("date DESC")
                    .execute();
        }else { // if pagesId have value, query by pagesId
            System.out.println("getList === 1");
            chatSQLList = new Select()
                    .from(ChatSQL.class)
                    .where("roomId = ? AND (cID = ? OR cID ISNULL OR cID = ?) ", roomId, pageId, "")
                    .limit(String.valueOf(limit))
                    .offset(String.valueOf(offset))
                    .orderBy("date DESC")
                    .execute();
        }


        return chatSQLList;
    }

    /**
     * Example: limit 30 and offset 30 give the room's 31st to 60th rows in date-descending text
     * order.
     */
    public static List<ChatSQL> getList(String roomId, int limit, int offset) {
        return new Select().from(ChatSQL.class).where("roomId = ?", roomId).limit(String.valueOf(limit)).offset(String.valueOf(offset)).orderBy("date DESC").execute();
    }

    /**
     * Same windowed read as getList, but across all rooms.
     */
    public static List<ChatSQL> getAllByDESC(int limit, int offset) {
        return new Select().from(ChatSQL.class).limit(String.valueOf(limit)).offset(String.valueOf(offset)).orderBy("date DESC").execute();
    }

    public static List<ChatSQL> getListByRoomId(String roomId) {
        return new Select().from(ChatSQL.class).where("roomId = ?", roomId).execute();
    }
}
