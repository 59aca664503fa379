/*
 * Caches pages for the signed-in user in the MyPages table through ActiveAndroid. The integer type
 * column sorts rows into liked or joined, suggested and admin lists. insert and update copy a
 * JPages object field by field, take ownerId from the stored PREF_USER_ID preference and serialise
 * joined users to JSON with Gson. Queries filter on ownerId plus type, and sometimes on an ACTIVE
 * status. getDataByPagesId finds one page so that update can refresh it in place, and the clean
 * helpers each zero a single badge counter.
 */
package com.oblalor.speedgcn.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.json.JPages;

import java.util.List;

@Table(name = "MyPages")
public class MyPagesSQL extends Model {

    @Column(name = "ownerId")
    public String ownerId;

    /**
     * Text form of JPages.id, filled in through String.valueOf.
     */
    @Column(name = "pagesId")
    public String pagesId;

    @Column(name = "userId")
    public String userId;

    @Column(name = "accountImage")
    public String accountImage;

    @Column(name = "imageCover")
    public String imageCover;

    @Column(name = "accountName")
    public String accountName;

    @Column(name = "accountType")
    public String accountType;

    @Column(name = "userNickName")
    public String userNickName;

    /**
     * Compared against the literal ACTIVE by getAllByActiveOwnerId and getMenuPages.
     */
    @Column(name = "status")
    public String status;

    @Column(name = "encodeID")
    public String encodeID;

    @Column(name = "verifyAccount")
    public String verifyAccount;

    @Column(name = "withQuickMenu")
    public String withQuickMenu;

    @Column(name = "keyword")
    public String keyword;

    @Column(name = "intro")
    public String intro;

    @Column(name = "category")
    public String category;

    @Column(name = "likeCount")
    public int likeCount;

    @Column(name = "memberCount")
    public int memberCount;

    @Column(name = "pageLikeCount")
    public int pageLikeCount;

    @Column(name = "pageJoinedCount")
    public int pageJoinedCount;

    @Column(name = "pageNotificationCount")
    public int pageNotificationCount;

    @Column(name = "pageRequestCount")
    public int pageRequestCount;

    @Column(name = "groupRequestCount")
    public int groupRequestCount;

    @Column(name = "memberType")
    public String memberType;

    @Column(name = "pageType")
    public String pageType;

    /**
     * Gson JSON text of JPages.joinedUsers rather than a list, so it has to be parsed back before
     * use.
     */
    @Column(name = "joinedUsers")
    public String joinedUsers;

    @Column(name = "isFollowed")
    public boolean isFollowed;

    @Column(name = "isLiked")
    public boolean isLiked;

    @Column(name = "isReceiveMsg")
    public boolean isReceiveMsg;

    /**
     * One of the TYPE_PAGES_ values below; it decides which list a row belongs to.
     */
    @Column(name = "type")
    public int type;

    @Column(name = "longitude")
    public double longitude;

    @Column(name = "latitude")
    public double latitude;

    @Column(name = "roomID")
    public String roomID;

    @Column(name = "unread")
    public int unread;

    /**
     * Set to an empty string whenever the JSON has a users object, and left untouched otherwise.
     */
    @Column(name = "userEmail")
    public String userEmail;

    /**
     * Sentinel for update that means keep the stored type; insert has no such check and stores -1
     * as given.
     */
    public static final int TYPE_PAGES_NONE = -1;

    public static final int TYPE_PAGES_LIKE_JOIN = 0;

    public static final int TYPE_PAGES_SUGGEST = 1;

    public static final int TYPE_PAGES_ADMIN = 2;

    public static List<MyPagesSQL> getAll() {
        return new Select().from(MyPagesSQL.class).execute();
    }

    public static List<MyPagesSQL> getAllByOwnerId(String ownerId) {
        return new Select().from(MyPagesSQL.class).where("ownerId = ?", ownerId).execute();
    }

    public static List<MyPagesSQL> getAllByOwnerId(int type, String ownerId) {
        return new Select().from(MyPagesSQL.class).where("type = ? AND ownerId = ?", type, ownerId).execute();
    }

    /**
     * Works like the overload above but keeps only rows whose status is ACTIVE.
     */
    public static List<MyPagesSQL> getAllByActiveOwnerId(int type, String ownerId) {
        return new Select().from(MyPagesSQL.class).where("type = ? AND ownerId = ? AND status = ?", type, ownerId, "ACTIVE").execute();
    }

    /**
     * Pages newest first by Id within one type and owner. For example, limit 10 with offset 10
     * returns rows 11 to 20, counting from the newest.
     */
    public static List<MyPagesSQL> getAllByOwnerId(int type, String ownerId, int limit, int offset) {
        return new Select().from(MyPagesSQL.class).where("type = ? AND ownerId = ?", type, ownerId).limit(String.valueOf(limit)).offset(String.valueOf(offset)).orderBy("Id DESC").execute();
    }

    /**
     * Returns admin-type pages whose status is ACTIVE, in table order with no sort applied.
     */
    public static List<MyPagesSQL> getMenuPages(String ownerId) {
        return new Select().from(MyPagesSQL.class).where("type = ? AND status = ? AND ownerId = ?", TYPE_PAGES_ADMIN, "ACTIVE", ownerId).execute();
    }

    /**
     * Owner-scoped lookup that returns the first match or null. A null result can be passed
     * straight to update, which then does nothing.
     */
    public static MyPagesSQL getDataByPagesId(String pagesId, String ownerId) {
        return new Select().from(MyPagesSQL.class).where("pagesId = ? AND ownerId = ?", pagesId, ownerId).executeSingle();
    }

    public static List<MyPagesSQL> getListByRoom(String type, String roomId) {
        System.out.println("type = " + type);
        System.out.println("roomId = " + roomId);
        return new Select().from(MyPagesSQL.class)
                .where("type = ? AND roomId = ?",
                        type, roomId)
                .execute();
    }

    public static List<MyPagesSQL> getList(String ownerId, int limit, int offset) {
        return new Select().from(MyPagesSQL.class)
                .where("ownerId = ?", ownerId)
                .limit(String.valueOf(limit))
                .offset(String.valueOf(offset)).orderBy("Id DESC")
                .execute();
    }

    /**
     * Removes this page from one owner's cache, whatever its type.
     */
    public static MyPagesSQL deleteData(String pagesId, String ownerId) {
        return new Delete().from(MyPagesSQL.class).where("pagesId = ? AND ownerId = ?", pagesId, ownerId).executeSingle();
    }

    /**
     * Clears one whole list, such as the suggestions, for an owner while the other types stay.
     */
    public static List<MyPagesSQL> deleteAllData(int type, String ownerId) {
        return new Delete().from(MyPagesSQL.class).where("type = ? AND ownerId = ?", type, ownerId).execute();
    }

    /**
     * Filters on pagesId alone, so when several owners are cached it returns the first matching
     * row regardless of owner.
     */
    public static MyPagesSQL getPagesById(String pagesId) {
        return new Select()
                .from(MyPagesSQL.class)
                .where("pagesId = ?", pagesId)
                .executeSingle();
    }

    /**
     * Always inserts a fresh row without checking for an existing pagesId, so repeated calls
     * duplicate a page. The type argument is stored as given.
     */
    public static void insert(SaveData saveData, JPages pages, int type) {
        MyPagesSQL myPages = new MyPagesSQL();

        myPages.accountImage = pages.accountImage;
        myPages.accountName = pages.accountName;
        myPages.accountType = pages.accountType;
        myPages.intro = pages.intro;
        myPages.isFollowed = pages.isFollowed;
        myPages.isLiked = pages.isLiked;
        myPages.isReceiveMsg = pages.isReceiveMsg;

        myPages.status = pages.status;
        myPages.verifyAccount = pages.verifyAccount;
        myPages.withQuickMenu = pages.withQuickMenu;
        myPages.pagesId = String.valueOf(pages.id);
        myPages.category = pages.category;
        myPages.likeCount = pages.likeCount;
        myPages.memberCount = pages.memberCount;
        // The owner comes from the stored preference rather than from any argument.
        myPages.ownerId = SaveData.getStringData("PREF_USER_ID");
        myPages.type = type;
        myPages.longitude = pages.longitude;
        myPages.latitude = pages.latitude;
        myPages.unread = pages.unread;

        // Optional strings are copied only when present, so on a new row a missing value stays
        // null.
        if (pages.imageCover != null) {
            myPages.imageCover = pages.imageCover;
        }
        if (pages.roomID != null) {
            myPages.roomID = pages.roomID;
        }
        if (pages.encodeID != null) {
            myPages.encodeID = pages.encodeID;
        }
        if (pages.keyword != null) {
            myPages.keyword = pages.keyword;
        }
        // users is checked three separate times; when it is null, userId, userNickName and
        // userEmail all stay null.
        if (pages.users != null) {
            myPages.userId = pages.users.userID;
        }
        if (pages.users != null) {
            myPages.userNickName = pages.users.displayName;
        }
        if (pages.users != null) {
            myPages.userEmail = "";
        }
        if (pages.joinedUsers != null) {
            // joinedUsers is stored as one JSON string rather than in a related table.
            myPages.joinedUsers = new Gson().toJson(pages.joinedUsers);
        }
        if (pages.memberType != null) {
            myPages.memberType = pages.memberType;
        }
        if (pages.pageType != null) {
            myPages.pageType = pages.pageType;
        }

        // Badge counters are copied unconditionally, replacing any local value with the server's.
        myPages.pageLikeCount = pages.pageLikeCount;
        myPages.pageJoinedCount = pages.pageJoinedCount;
        myPages.pageNotificationCount = pages.pageNotificationCount;
        myPages.pageRequestCount = pages.pageRequestCount;
        myPages.groupRequestCount = pages.groupRequestCount;

        myPages.save();
    }

    /**
     * Refreshes an existing row in place, and a null row makes it a no-op, so a lookup followed by
     * update never inserts. The field rules match insert, except that a missing optional value
     * keeps the old one instead of staying null.
     */
    public static void update(SaveData saveData, MyPagesSQL myPages, JPages pages, int type) {
        if (myPages != null) {

            myPages.pagesId = String.valueOf(pages.id);
            myPages.accountImage = pages.accountImage;
            myPages.accountName = pages.accountName;
            myPages.accountType = pages.accountType;
            myPages.intro = pages.intro;
            myPages.isFollowed = pages.isFollowed;
            myPages.isLiked = pages.isLiked;
            myPages.isReceiveMsg = pages.isReceiveMsg;

            myPages.status = pages.status;
            myPages.verifyAccount = pages.verifyAccount;
            myPages.withQuickMenu = pages.withQuickMenu;
            myPages.category = pages.category;
            myPages.likeCount = pages.likeCount;
            myPages.memberCount = pages.memberCount;
            // TYPE_PAGES_NONE lets a caller refresh the data without moving the row to another
            // list; any other value, for example TYPE_PAGES_ADMIN, reassigns it.
            if (type != TYPE_PAGES_NONE) {
                myPages.type = type;
            }
            myPages.longitude = pages.longitude;
            myPages.latitude = pages.latitude;
            myPages.unread = pages.unread;

            if (pages.imageCover != null) {
                myPages.imageCover = pages.imageCover;
            }
            if (pages.roomID != null) {
                myPages.roomID = pages.roomID;
            }
            if (pages.encodeID != null) {
                myPages.encodeID = pages.encodeID;
            }
            if (pages.keyword != null) {
                myPages.keyword = pages.keyword;
            }
            if (pages.users != null) {
                myPages.userId = pages.users.userID;
            }
            if (pages.users != null) {
                myPages.userNickName = pages.users.displayName;
            }
            if (pages.users != null) {
                myPages.userEmail = "";
            }
            // ownerId is set again on each update, so the row follows whichever user id is saved
            // in preferences.
            myPages.ownerId = SaveData.getStringData("PREF_USER_ID");

            if (pages.joinedUsers != null) {
                myPages.joinedUsers = new Gson().toJson(pages.joinedUsers);
            }
            if (pages.memberType != null) {
                myPages.memberType = pages.memberType;
            }
            if (pages.pageType != null) {
                myPages.pageType = pages.pageType;
            }
            // The counters are overwritten here too, so an earlier clean call is undone by the
            // next server update that carries a non-zero count.
            myPages.pageLikeCount = pages.pageLikeCount;
            myPages.pageJoinedCount = pages.pageJoinedCount;
            myPages.pageNotificationCount = pages.pageNotificationCount;
            myPages.pageRequestCount = pages.pageRequestCount;
            myPages.groupRequestCount = pages.groupRequestCount;
            myPages.save();
        }
    }

    /**
     * Each clean helper zeroes one badge counter and saves immediately, and a null row is ignored.
     * This one resets groupRequestCount.
     */
    public static void cleanGroupRequestCount(MyPagesSQL myPages) {
        if (myPages != null) {
            myPages.groupRequestCount = 0;
            myPages.save();
        }
    }

    /**
     * Resets pageJoinedCount and persists it.
     */
    public static void cleanJoinCount(MyPagesSQL myPages) {
        if (myPages != null) {
            myPages.pageJoinedCount = 0;
            myPages.save();
        }
    }

    /**
     * Resets pageLikeCount in the same way.
     */
    public static void cleanLikeCount(MyPagesSQL myPages) {
        if (myPages != null) {
            myPages.pageLikeCount = 0;
            myPages.save();
        }
    }

    public static void cleanNotificationCount(MyPagesSQL myPages) {
        if (myPages != null) {
            myPages.pageNotificationCount = 0;
            myPages.save();
        }
    }

    /**
     * Resets pageRequestCount, which is separate from groupRequestCount above.
     */
    public static void cleanRequestCount(MyPagesSQL myPages) {
        if (myPages != null) {
            myPages.pageRequestCount = 0;
            myPages.save();
        }
    }
}
