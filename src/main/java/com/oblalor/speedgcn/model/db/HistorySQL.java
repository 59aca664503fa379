/*
 * Stores the chat history list as HistorySQL rows keyed by roomId and ownerId, copying the latest
 * ChatSQL message, date and type along with a room name, unread count and flags. createHistory
 * builds a new row from a ChatSQL and resolves a display name for personal rooms through BuddySQL
 * and MyApplication; updateHistory refreshes an existing row the same way. Both save the row and
 * then send an ACTION_UPDATE_HISTORY broadcast. Readers filter by ownerId and roomType and sort by
 * date. Page rooms may hold several rows per roomId, told apart by cID, which the by-room lookup
 * and removal account for.
 */
package com.oblalor.speedgcn.model.db;

import android.content.Context;
import android.content.Intent;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;

import java.util.List;

@Table(name = "History")
public class HistorySQL extends Model {
    @Column(name = "buddyId")
    public String buddyId;
    @Column(name = "buddyName")
    public String buddyName;
    @Column(name = "broadcastId")
    public String broadcastId;
    @Column(name = "broadcastUserId")
    public String broadcastUserId;
    @Column(name = "broadcastContactId")
    public String broadcastContactId;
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
    @Column(name = "chatStatus")
    public int chatStatus;
    @Column(name = "unReadCount")
    public int unReadCount;
    @Column(name = "isNotificationOff")
    public int isNotificationOff;
    @Column(name = "isSetOnTop")
    public int isSetOnTop;
    @Column(name = "isBlock")
    public int isBlock;
    @Column(name = "chatRoomBg")
    public String chatRoomBg;
    @Column(name = "ownerId")
    public String ownerId;
    @Column(name = "pageID")
    public String pageID;
    @Column(name = "cID")
    public String cID;
    @Column(name = "pageOwners")
    public String pageOwners;
    @Column(name = "feedType")
    public String feedType;
    @Column(name = "feedId")
    public String feedId;

    /**
     * Created lazily on the first create or update, before PREF_USER_ID is read through SaveData's
     * static methods.
     */
    static SaveData saveData;

    public static List<HistorySQL> getAll() {
        return new Select().from(HistorySQL.class).execute();
    }

    public static List<HistorySQL> getAllByOwnerId(String ownerId) {
        // date is a text column, so DESC sorts by string comparison; newest-first holds only when
        // the stored format sorts that way.
        return new Select().from(HistorySQL.class).where("ownerId = ?", ownerId).orderBy("date DESC").execute();
    }

    public static List<HistorySQL> getAllPersonalRoomByOwnerId(String ownerId) {
        // Rows with a higher isSetOnTop come first, then by date within each group. For example, a
        // row with 1 and an older date lists above a row with 0 and a newer date.
        return new Select().from(HistorySQL.class).where("ownerId = ? AND roomType = ?", ownerId, "personal").orderBy("isSetOnTop DESC , date DESC").execute();
    }

    public static List<HistorySQL> getAllPageRoomByOwnerId(String ownerId) {
        return new Select().from(HistorySQL.class).where("ownerId = ? AND roomType = ?", ownerId, "page").orderBy("date DESC").execute();
    }

    public static List<HistorySQL> getAllByPagesIDWithOwnerId(String pageID, String ownerId) {
        // Returns only page-room rows for this page that have a cID. Rows whose cID is NULL are
        // left out, though an empty-string cID still passes.
        return new Select().from(HistorySQL.class).where("pageID = ? AND ownerId = ? AND roomType = ? AND cID NOT NULL", pageID, ownerId, "page").orderBy("date DESC").execute();
    }

    public static List<HistorySQL> getAllGroupByOwnerId(String ownerId) {
        // Covers both roomType values, group and publicGroup.
        return new Select().from(HistorySQL.class).where("ownerId = ? AND (roomType = ? OR roomType = ?)", ownerId, "group", "publicGroup").orderBy("date DESC").execute();
    }

    public static HistorySQL getDataByBroadcastId(String broadcastId) {
        return new Select().from(HistorySQL.class).where("broadcastId = ?", broadcastId).executeSingle();
    }

    public static HistorySQL getDataByTransId(String transId) {
        return new Select().from(HistorySQL.class).where("transId = ?", transId).executeSingle();
    }

    public static HistorySQL getDataByFilePath(String path) {
        // A null path returns null without touching the database.
        if (path != null)
            return new Select().from(HistorySQL.class).where("filePath = ?", path).executeSingle();
        else
            return null;
    }

    /**
     * Deletes history for one room and owner. When the first row found is a page row with a
     * non-blank cID and the caller passes a non-blank CID, only rows with that cID go; otherwise
     * every row for the room and owner is deleted. For example, roomId R with rows for cID A and
     * B: CID A removes one row, CID null removes both.
     */
    public static List<HistorySQL> removeByRoomId(String roomId, String ownerId, String CID) {
        // Only the first matching row is inspected to decide which delete to run.
        HistorySQL history = new Select().from(HistorySQL.class).where("roomId = ? AND ownerId = ?", roomId, ownerId).executeSingle();

        List<HistorySQL> delete;
        if (history != null && history.roomType != null && history.roomType.equals("page") && CID != null && CID.trim().length() != 0 &&
                history.cID != null && history.cID.trim().length() != 0) {
            delete = new Delete().from(HistorySQL.class).where("roomId = ? AND ownerId = ? AND cID = ?", roomId, ownerId, CID).execute();
        } else {
            System.out.println("roomID = " + roomId);
            System.out.println("ownerId = " + ownerId);
            delete = new Delete().from(HistorySQL.class).where("roomId = ? AND ownerId = ?", roomId, ownerId).execute();
        }
        return delete;
    }

    public static HistorySQL getDataByRoomId(String roomId, String ownerId) {
        return getDataByRoomId(roomId, ownerId, null);
    }

    /**
     * Uses the same rule as removeByRoomId: the cID filter applies only when the first row for the
     * room is a page row with a non-blank cID and CID is non-blank. Otherwise the first row for
     * roomId and ownerId is returned, or null.
     */
    public static HistorySQL getDataByRoomId(String roomId, String ownerId, String CID) {
        System.out.println("1roomId = " + roomId);
        System.out.println("1ownerId = " + ownerId);
        System.out.println("1cID = " + CID);
        HistorySQL history = new Select().from(HistorySQL.class).where("roomId = ? AND ownerId = ?", roomId, ownerId).executeSingle();
        if (history != null && history.roomType != null && history.roomType.equals("page") && CID != null && CID.trim().length() != 0 &&
                history.cID != null && history.cID.trim().length() != 0) {
            return new Select().from(HistorySQL.class).where("roomId = ? AND ownerId = ? AND cID = ?", roomId, ownerId, CID).executeSingle();
        } else {
            return new Select().from(HistorySQL.class).where("roomId = ? AND ownerId = ?", roomId, ownerId).executeSingle();
        }
    }

    public static List<HistorySQL> getList(String roomID, int limit, int offset) {
        // Pages through one room's rows, newest first by date text. For example, limit 20 with
        // offset 40 skips the first 40 rows and returns the next 20. No ownerId filter is applied.
        return new Select().from(HistorySQL.class).where("roomId = ?", roomID).limit(String.valueOf(limit)).offset(String.valueOf(offset)).orderBy("date DESC").execute();
    }

    public static HistorySQL removeHistory(String ID) {
        // Filters on roomId alone, with no ownerId or cID condition.
        return new Delete().from(HistorySQL.class).where("roomId = ?", ID).executeSingle();

    }

    public static HistorySQL removeHistoryByBroadcastId(String broadcastId) {
        return new Delete().from(HistorySQL.class).where("broadcastId = ?", broadcastId).executeSingle();

    }

    /**
     * Overloads pass null for the unused broadcast and pageOwners arguments, and null arguments
     * leave those columns unset.
     */
    public static void createHistory(Context mContext, ChatSQL chatDB, String buddyId, String buddyName, int unReadCount) {
        createHistory(mContext, chatDB, buddyId, buddyName, unReadCount, null, null, null, null);

    }

    public static void createHistory(Context mContext, ChatSQL chatDB, String buddyId, String buddyName, int unReadCount, String pageOwners) {
        createHistory(mContext, chatDB, buddyId, buddyName, unReadCount, null, null, null, pageOwners);

    }

    public static void createHistory(Context mContext, ChatSQL chatDB, String buddyId, String buddyName, int unReadCount, String broadcastId, String broadcastUserId, String broadcastContactId) {
        createHistory(mContext, chatDB, buddyId, buddyName, unReadCount, broadcastId, broadcastUserId, broadcastContactId, null);

    }

    /**
     * Always inserts a new row; no existing row is looked up, so calling it twice for one room
     * saves two rows. Nothing happens, not even the broadcast, when PREF_USER_ID reads as the text
     * "null".
     */
    public static void createHistory(Context mContext, ChatSQL chatDB, String buddyId, String buddyName, int unReadCount, String broadcastId, String broadcastUserId, String broadcastContactId, String pageOwners) {
        System.out.println("debug" + buddyName);
        if (saveData == null)
            saveData = new SaveData(mContext);
        // The cast expects the application object to be a MyApplication; it is used only to build
        // a buddy display name.
        MyApplication myApplication = (MyApplication) mContext.getApplicationContext();

        if (!SaveData.getStringData("PREF_USER_ID").equals("null")) {
            HistorySQL db = new HistorySQL();
            if (buddyId != null)
                db.buddyId = buddyId;
            if (buddyName != null)
                db.buddyName = buddyName;
            if (broadcastId != null)
                db.broadcastId = broadcastId;
            if (broadcastUserId != null)
                db.broadcastUserId = broadcastUserId;
            if (broadcastContactId != null)
                db.broadcastContactId = broadcastContactId;
            if (chatDB.chatId != null)
                db.chatId = chatDB.chatId;
            if (chatDB.roomType != null)
                db.roomType = chatDB.roomType;
            // The room name is copied only when the chat carries one. Group, public group,
            // broadcast and page rooms keep the chat's name; any other room type uses the buddy's
            // name from BuddySQL.
            if (chatDB.roomName != null) {
                if (chatDB.roomType.equals("publicGroup") || chatDB.roomType.equals("group") || chatDB.roomType.equals("broadcast") || chatDB.roomType.equals("page")) {
                    db.roomName = chatDB.roomName;
                } else {
                    BuddySQL buddy = BuddySQL.getUserById(buddyId, SaveData.getStringData("PREF_USER_ID"));
                    if (buddy != null) {
                        // The name comes from userEditName first, then from
                        // MyApplication.getUserName with the nickname and user name. If that
                        // throws, the plain userName is used; with no BuddySQL row, the buddyName
                        // argument is used.
                        try {
                            if (buddy.userEditName != null) {
                                db.roomName = buddy.userEditName;
                            } else {
                                db.roomName = myApplication.getUserName(buddy.userNickName, buddy.userName);
                            }
                        } catch (Exception e) {
                            System.out.println("ERROR =" + e.toString());
                            db.roomName = buddy.userName;
                        }
                    } else {
                        db.roomName = buddyName;
                    }
                }
            }
            if (chatDB.roomImgId != null)
                db.roomImgId = chatDB.roomImgId;
            if (chatDB.type != null)
                db.type = chatDB.type;
            if (chatDB.date != null)
                db.date = chatDB.date;
            if (chatDB.msg != null)
                db.msg = chatDB.msg;
            if (chatDB.roomId != null)
                db.roomId = chatDB.roomId;
            // chatStatus is an int and is copied unconditionally, unlike the nullable fields
            // above.
            db.chatStatus = chatDB.chatStatus;
            if (chatDB.pageID != null)
                db.pageID = chatDB.pageID;
            if (chatDB.feedId != null)
                db.feedId = chatDB.feedId;
            if (chatDB.feedType != null)
                db.feedType = chatDB.feedType;
            // For rows with a cID, a message sent by someone other than the current user makes
            // that sender the row's buddy, replacing the buddyId and buddyName set above.
            if (chatDB.cID != null) {
                db.cID = chatDB.cID;
                if (!chatDB.senderId.equals(SaveData.getStringData("PREF_USER_ID"))) {
                    db.buddyId = chatDB.senderId;
                    db.buddyName = chatDB.senderName;
                }
                System.out.println("create history cID 1= " + db.cID);
                System.out.println("create history cID 2= " + chatDB.cID);
            }
            if (pageOwners != null)
                db.pageOwners = pageOwners;
            // unReadCount comes from the caller, not from chatDB, and ownerId is always the
            // current PREF_USER_ID.
            db.unReadCount = unReadCount;
            db.ownerId = SaveData.getStringData("PREF_USER_ID");
            db.save();

            // Sent only after save(), so receivers of ACTION_UPDATE_HISTORY read the new row.
            Intent intent = new Intent();
            intent.setAction("ACTION_UPDATE_HISTORY");
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Overloads fill unused arguments with null, which leaves those columns as stored.
     */
    public static void updateHistory(Context mContext, HistorySQL db, ChatSQL chatDB, int unReadCount) {
        updateHistory(mContext, db, chatDB, unReadCount, null, null, null);

    }

    public static void updateHistory(Context mContext, HistorySQL db, ChatSQL chatDB, int unReadCount, String pageOwners) {
        updateHistory(mContext, db, chatDB, unReadCount, null, null, pageOwners);

    }

    public static void updateHistory(Context mContext, HistorySQL db, ChatSQL chatDB, int unReadCount, String broadcastUserId, String broadcastContactId) {
        updateHistory(mContext, db, chatDB, unReadCount, broadcastUserId, broadcastContactId, null);

    }

    /**
     * Refreshes an existing row in place and always saves and broadcasts. Unlike createHistory, it
     * does not check PREF_USER_ID. roomType, ownerId and broadcastId are never changed, and
     * buddyId changes only through the cID branch below.
     */
    public static void updateHistory(Context mContext, HistorySQL db, ChatSQL chatDB, int unReadCount, String broadcastUserId, String broadcastContactId, String pageOwners) {
        if (saveData == null)
            saveData = new SaveData(mContext);

        MyApplication myApplication = (MyApplication) mContext.getApplicationContext();

        if (broadcastUserId != null)
            db.broadcastUserId = broadcastUserId;
        if (broadcastContactId != null)
            db.broadcastContactId = broadcastContactId;
        if (chatDB.chatId != null)
            db.chatId = chatDB.chatId;
        // Follows the same naming rule as createHistory, but the buddy is looked up by the row's
        // stored buddyId, and the room name stays unchanged when no BuddySQL row exists.
        if (chatDB.roomName != null) {
            if (chatDB.roomType.equals("publicGroup") || chatDB.roomType.equals("group") || chatDB.roomType.equals("broadcast") || chatDB.roomType.equals("page")) {
                db.roomName = chatDB.roomName;
            } else {
                BuddySQL buddy = BuddySQL.getUserById(db.buddyId, SaveData.getStringData("PREF_USER_ID"));
                if (buddy != null) {
                    try {
                        if (buddy.userEditName != null) {
                            db.roomName = buddy.userEditName;
                        } else {
                            db.roomName = myApplication.getUserName(buddy.userNickName, buddy.userName);
                        }
                    } catch (Exception e) {
                        db.roomName = buddy.userName;
                    }
                }
            }
        }
        if (chatDB.roomImgId != null)
            db.roomImgId = chatDB.roomImgId;
        if (chatDB.type != null)
            db.type = chatDB.type;
        if (chatDB.date != null)
            db.date = chatDB.date;
        if (chatDB.msg != null)
            db.msg = chatDB.msg;
        if (chatDB.roomId != null)
            db.roomId = chatDB.roomId;
        db.chatStatus = chatDB.chatStatus;
        if (chatDB.pageID != null)
            db.pageID = chatDB.pageID;
        if (chatDB.feedId != null)
            db.feedId = chatDB.feedId;
        if (chatDB.feedType != null)
            db.feedType = chatDB.feedType;

        // A row that already has a non-blank cID keeps it, and a message with a cID from another
        // sender becomes the row's buddy. A row without one adopts the chat's cID, without
        // changing the buddy.
        if (db.cID != null && db.cID.trim().length() != 0) {
            if (chatDB.cID != null) {
                if (!chatDB.senderId.equals(SaveData.getStringData("PREF_USER_ID"))) {
                    db.buddyId = chatDB.senderId;
                    db.buddyName = chatDB.senderName;
                }
            }
        } else {
            if (chatDB.cID != null)
                db.cID = chatDB.cID;
        }

        if (pageOwners != null)
            db.pageOwners = pageOwners;
        System.out.println("unReadCount = " + unReadCount);
        // The count is replaced outright with the argument, not incremented.
        db.unReadCount = unReadCount;

        db.save();

        Intent intent = new Intent();
        intent.setAction("ACTION_UPDATE_HISTORY");
        mContext.sendBroadcast(intent);
    }

    public static List<HistorySQL> getAllByRoomId(String roomId) {
        // Returns every row for the room across all owners and cIDs, unordered.
        return new Select().from(HistorySQL.class).where("roomId = ?", roomId).execute();
    }

}
