/*
 * Keeps store records in the ActiveAndroid table MyStores, one row per store per signed-in owner,
 * with static helpers to query, write and delete them. insert turns a JStores server object into a
 * new row, update copies one onto an existing row, and each clean method resets one notification
 * counter; every write ends with save(). ownerId is always taken from the saved PREF_USER_ID
 * preference, never from the server object, so the owner-filtered queries return rows written
 * while that same user was signed in. The type column splits stores into lists using the
 * TYPE_PAGES constants.
 */
package com.oblalor.speedgcn.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.json.JStores;

import java.util.List;

@Table(name = "MyStores")
public class MyStoresSQL extends Model {

    /**
     * Values for the type column; update never stores TYPE_PAGES_NONE and reads it as "keep the
     * current type", and insert always stores TYPE_PAGES_ADMIN.
     */
    public static final int TYPE_PAGES_NONE             = -1;
    public static final int TYPE_PAGES_LIKE_JOIN        = 0;
    public static final int TYPE_PAGES_SUGGEST          = 1;
    public static final int TYPE_PAGES_ADMIN            = 2;


    /**
     * Server id of the store kept as text; insert and update write String.valueOf(jPages.id) here,
     * and getDataBystoreId and getPagesById look rows up by it.
     */
    @Column(name = "storeId")
    public String   storeId;
    /**
     * Filled from the PREF_USER_ID preference on every insert and update, so it marks which local
     * user the row belongs to.
     */
    @Column(name = "ownerId")
    public String   ownerId;
    @Column(name = "accountImage")
    public String   accountImage;
    @Column(name = "accountName")
    public String   accountName;
    @Column(name = "accountType")
    public String   accountType;
    @Column(name = "memberType")
    public String   memberType;
    @Column(name = "pageType")
    public String   pageType;

    @Column(name = "intro")
    public String   intro;
    @Column(name = "isFollowed")
    public boolean  isFollowed;
    @Column(name = "isLiked")
    public boolean  isLiked;
    @Column(name = "isReceiveMsg")
    public boolean  isReceiveMsg;
    @Column(name = "status")
    public String   status;
    @Column(name = "verifyAccount")
    public String   verifyAccount;
    @Column(name = "withQuickMenu")
    public String   withQuickMenu;
    @Column(name = "category")
    public String   category;
    @Column(name = "likeCount")
    public int      likeCount;
    @Column(name = "memberCount")
    public int      memberCount;
    @Column(name = "latitude")
    public double   latitude;
    @Column(name = "longitude")
    public double   longitude;
    @Column(name = "unread")
    public int      unread;
    @Column(name = "pageLikeCount")
    public int      pageLikeCount;
    @Column(name = "pageJoinedCount")
    public int      pageJoinedCount;
    @Column(name = "pageNotificationCount")
    public int      pageNotificationCount;
    @Column(name = "pageRequestCount")
    public int      pageRequestCount;
    @Column(name = "groupRequestCount")
    public int      groupRequestCount;
    // one of the TYPE_PAGES_* values
    @Column(name = "type")
    public int      type;
    @Column(name = "imageCover")
    public String   imageCover;
    @Column(name = "roomID")
    public String   roomID;
    @Column(name = "encodeID")
    public String   encodeID;
    @Column(name = "keyword")
    public String   keyword;
    @Column(name = "userId")
    public String   userId;
    @Column(name = "userNickName")
    public String   userNickName;
    @Column(name = "userEmail")
    public String   userEmail;
    /**
     * Holds jPages.joinedUsers serialized by Gson as one JSON string; readers must parse it back
     * with Gson into the matching type.
     */
    @Column(name = "joinedUsers")
    public String   joinedUsers;


    /**
     * ActiveAndroid needs a no-argument constructor to build instances when it loads rows.
     */
    public MyStoresSQL() {
        super();
    }

    // simply return all MyStores
    public static List<MyStoresSQL> getAll() {
        return new Select()
                .from(MyStoresSQL.class)
                .execute();
    }

    /**
     * Returns every row of one owner, whatever its type, in the database's default order.
     */
    public static List<MyStoresSQL> getAllByOwnerId(String ownerId) {
        return new Select()
                .from(MyStoresSQL.class)
                .where("ownerId = ?", ownerId)
                .execute();
    }

    /**
     * The same owner filter narrowed to one TYPE_PAGES value, bound as a parameter against the
     * integer type column.
     */
    public static List<MyStoresSQL> getAllByOwnerId(int type, String ownerId) {
        return new Select()
                .from(MyStoresSQL.class)
                .where("type = ? AND ownerId = ?", type, ownerId)
                .execute();
    }

    /**
     * Pages through one owner's rows of one type, newest insert first, since Id is ActiveAndroid's
     * auto-incrementing key; limit 20 and offset 40 return the 41st to 60th newest rows, and an
     * offset past the end returns an empty list.
     */
    public static List<MyStoresSQL> getAllByOwnerId(int type, String ownerId, int limit, int offset) {
        return new Select()
                .from(MyStoresSQL.class)
                .where("type = ? AND ownerId = ?", type, ownerId)
                .limit(String.valueOf(limit))
                .offset(String.valueOf(offset))
                .orderBy("Id DESC")
                .execute();
    }

    /**
     * Returns the first row with this storeId, or null if there is none; rows of every owner and
     * type are searched, so a store saved under two users matches whichever row SQLite returns
     * first.
     */
    public static MyStoresSQL getDataBystoreId(String storeId) {
        return new Select()
                .from(MyStoresSQL.class)
                .where("storeId = ?", storeId)
                .executeSingle();
    }

    /**
     * Both values are bound as text; SQLite applies the integer column's affinity to the bound
     * type, so "2" matches rows stored with 2.
     */
    public static List<MyStoresSQL> getListByRoom(String type, String roomId) {
        System.out.println("type = "+type);
        System.out.println("roomId = "+roomId);

        return new Select()
                .from(MyStoresSQL.class)
                .where("type = ? AND roomId = ?", type, roomId)
                .execute();
    }

    /**
     * Like the paged query above, but across every type, again newest Id first.
     */
    public static List<MyStoresSQL> getList(String ownerId, int limit, int offset) {
        return new Select()
                .from(MyStoresSQL.class)
                .where("ownerId = ?", ownerId)
                .limit(String.valueOf(limit))
                .offset(String.valueOf(offset))
                .orderBy("Id DESC")
                .execute();
    }

    /**
     * Deletes this owner's row for the store; rows of the same store saved under other owners are
     * kept.
     */
    public static MyStoresSQL deleteData(String storeId, String ownerId) {
        return new Delete()
                .from(MyStoresSQL.class)
                .where("storeId = ? AND ownerId = ?", storeId, ownerId)
                .executeSingle();
    }

    /**
     * Removes all of one owner's rows of one type; that owner's rows of other types are kept.
     */
    public static List<MyStoresSQL> deleteAllData(int type, String ownerId) {
        return new Delete().from(MyStoresSQL.class)
                .where("type = ? AND ownerId = ?", type, ownerId)
                .execute();
    }

    /**
     * Runs the same query as getDataBystoreId, so both return the same row.
     */
    public static MyStoresSQL getPagesById(String storeId) {
        return new Select()
                .from(MyStoresSQL.class)
                .where("storeId = ?", storeId)
                .executeSingle();
    }

    /**
     * Builds and saves a new row on each call without checking for an existing storeId, so calling
     * it twice for one store leaves two rows.
     */
    public static void insert(JStores jPages) {
        MyStoresSQL myPages = new MyStoresSQL();
        myPages.accountImage    = jPages.accountImage;
        myPages.accountName     = jPages.accountName;
        myPages.accountType     = jPages.accountType;
        myPages.intro           = jPages.intro;
        myPages.isFollowed      = jPages.isFollowed;
        myPages.isLiked         = jPages.isLiked;
        myPages.isReceiveMsg    = jPages.isReceiveMsg;
        myPages.status          = jPages.status;
        myPages.verifyAccount   = jPages.verifyAccount;
        myPages.withQuickMenu   = jPages.withQuickMenu;
        myPages.storeId         = String.valueOf(jPages.id);
        myPages.category        = jPages.category;
        myPages.likeCount       = jPages.likeCount;
        myPages.memberCount     = jPages.memberCount;
        // The owner comes from the stored preference, not from jPages.
        myPages.ownerId         = SaveData.getStringData("PREF_USER_ID");
        myPages.longitude       = jPages.longitude;
        myPages.latitude        = jPages.latitude;
        myPages.unread          = jPages.unread;
        // On a new object these null checks only skip assignments that would leave null anyway; in
        // update the same guards keep the stored value.
        if(jPages.imageCover != null) {
            myPages.imageCover  = jPages.imageCover;
        }
        if(jPages.roomID != null) {
            myPages.roomID      = jPages.roomID;
        }
        if(jPages.encodeID != null) {
            myPages.encodeID    = jPages.encodeID;
        }
        if(jPages.keyword != null) {
            myPages.keyword     = jPages.keyword;
        }
        // When users is present, its userID and displayName are copied; when it is null, those
        // columns stay null.
        if(jPages.users != null) {
            myPages.userId      = jPages.users.userID;
        }
        if(jPages.users != null) {
            myPages.userNickName      = jPages.users.displayName;
        }
        if(jPages.users != null) {
            myPages.userEmail      = "";
        }
        if(jPages.joinedUsers != null) {
            // Serialized to JSON text because the column holds a single string.
            myPages.joinedUsers     = new Gson().toJson(jPages.joinedUsers);
        }
        if(jPages.memberType != null) {
            myPages.memberType     = jPages.memberType;
        }
        if(jPages.pageType != null) {
            myPages.pageType     = jPages.pageType;
        }
        // Every row created here is tagged TYPE_PAGES_ADMIN whatever jPages holds; update can
        // change the type later.
        myPages.type = TYPE_PAGES_ADMIN;

        myPages.pageLikeCount = jPages.pageLikeCount;
        myPages.pageJoinedCount = jPages.pageJoinedCount;
        myPages.pageNotificationCount = jPages.pageNotificationCount;
        myPages.pageRequestCount  = jPages.pageRequestCount;
        myPages.groupRequestCount = jPages.groupRequestCount;

        // save() inserts the row and gives it an Id.
        myPages.save();
    }

    /**
     * Copies jPages onto an existing row and saves it; a null myPages does nothing and inserts
     * nothing, so a store that is not stored yet must go through insert.
     */
    public static void update(SaveData prefs, MyStoresSQL myPages, JStores jPages, int type) {
        if(myPages != null) {
            myPages.storeId         = String.valueOf(jPages.id);
            myPages.accountImage    = jPages.accountImage;
            myPages.accountName     = jPages.accountName;
            myPages.accountType     = jPages.accountType;
            myPages.intro           = jPages.intro;
            myPages.isFollowed      = jPages.isFollowed;
            myPages.isLiked         = jPages.isLiked;
            myPages.isReceiveMsg    = jPages.isReceiveMsg;
            myPages.status          = jPages.status;
            myPages.verifyAccount   = jPages.verifyAccount;
            myPages.withQuickMenu   = jPages.withQuickMenu;
            myPages.category        = jPages.category;
            myPages.likeCount       = jPages.likeCount;
            myPages.memberCount     = jPages.memberCount;
            // Passing TYPE_PAGES_NONE keeps the row's current type, so a caller can refresh the
            // data without moving the row to another list.
            if(type != TYPE_PAGES_NONE) {
                myPages.type = type;
            }
            myPages.longitude       = jPages.longitude;
            myPages.latitude        = jPages.latitude;
            myPages.unread          = jPages.unread;
            // These guards matter here: a field that jPages leaves null keeps the value already
            // stored, while the unguarded fields above are overwritten even with null.
            if(jPages.imageCover != null) {
                myPages.imageCover  = jPages.imageCover;
            }
            if(jPages.roomID != null) {
                myPages.roomID      = jPages.roomID;
            }
            if(jPages.encodeID != null) {
                myPages.encodeID    = jPages.encodeID;
            }
            if(jPages.keyword != null) {
                myPages.keyword     = jPages.keyword;
            }
            if(jPages.users != null) {
                myPages.userId      = jPages.users.userID;
            }
            if(jPages.users != null) {
                myPages.userNickName      = jPages.users.displayName;
            }
            if(jPages.users != null) {
                myPages.userEmail      = "";
            }
            // Reassigned from the preference, so updating a row while another user is signed in
            // hands the row to that user.
            myPages.ownerId = SaveData.getStringData("PREF_USER_ID");
            if(jPages.joinedUsers != null) {
                myPages.joinedUsers = new Gson().toJson(jPages.joinedUsers);
            }
            if(jPages.memberType != null) {
                myPages.memberType     = jPages.memberType;
            }
            if(jPages.pageType != null) {
                myPages.pageType     = jPages.pageType;
            }

            // The counters always take the server values, which undoes any earlier clean call.
            myPages.pageLikeCount = jPages.pageLikeCount;
            myPages.pageJoinedCount = jPages.pageJoinedCount;
            myPages.pageNotificationCount = jPages.pageNotificationCount;
            myPages.pageRequestCount  = jPages.pageRequestCount;
            myPages.groupRequestCount = jPages.groupRequestCount;

            myPages.save();
        }
    }

    /**
     * Sets the pending page request count to zero and saves; null is ignored. Each clean method
     * below zeroes exactly one counter in the same way and leaves the others as they are.
     */
    public static void cleanRequestCount(MyStoresSQL myPages) {
        if(myPages != null) {
            myPages.pageRequestCount = 0;
            myPages.save();
        }
    }

    public static void cleanLikeCount(MyStoresSQL myPages) {
        if(myPages != null) {
            myPages.pageLikeCount = 0;
            myPages.save();
        }
    }

    public static void cleanJoinCount(MyStoresSQL myPages) {
        if(myPages != null) {
            myPages.pageJoinedCount = 0;
            myPages.save();
        }
    }

    public static void cleanNotificationCount(MyStoresSQL myPages) {
        if(myPages != null) {
            myPages.pageNotificationCount = 0;
            myPages.save();
        }
    }

    public static void cleanGroupRequestCount(MyStoresSQL myPages) {
        if(myPages != null) {
            myPages.groupRequestCount = 0;
            myPages.save();
        }
    }

}
