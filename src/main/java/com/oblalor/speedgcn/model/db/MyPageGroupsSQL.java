/*
 * Keeps a local ActiveAndroid cache of page groups for each signed-in user in the MyPageGroups
 * table. The table holds two lists, told apart by modelType: the user's own groups and favourites.
 * JPageGroup objects are copied in through insert or update helpers for each list, and those
 * helpers take ownerId from the stored PREF_USER_ID preference. The query and delete helpers
 * filter on ownerId and usually on modelType. A lookup by pageGroupID followed by an update helper
 * refreshes an existing row, whereas the insert helpers never check for one.
 */
package com.oblalor.speedgcn.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.json.JPageGroup;

import java.util.List;

@Table(name = "MyPageGroups")
public class MyPageGroupsSQL extends Model {

    /**
     * Values for modelType. The same group can be stored twice for one owner, once per value, and
     * each list is read, updated and deleted separately.
     */
    public static final int TYPE_0_MYGROUP = 0;
    public static final int TYPE_1_FAV = 1;

    @Column(name = "ownerId")
    public String ownerId;

    @Column(name = "pageGroupID")
    public String pageGroupID;

    @Column(name = "groupName")
    public String groupName;

    @Column(name = "groupImage")
    public String groupImage;

    @Column(name = "intro")
    public String intro;

    /**
     * Copied verbatim from JPageGroup.type; it is separate from modelType, which these helpers set
     * themselves.
     */
    @Column(name = "type")
    public String type;

    /**
     * These are primitive doubles, so a new row whose JSON had no coordinates keeps 0.0.
     */
    @Column(name = "longitude")
    public double longitude;

    @Column(name = "latitude")
    public double latitude;

    @Column(name = "keyword")
    public String keyword;

    @Column(name = "totalPages")
    public int totalPages;

    @Column(name = "totalFav")
    public int totalFav;

    @Column(name = "totalJoined")
    public int totalJoined;

    @Column(name = "totalLiked")
    public int totalLiked;

    @Column(name = "isFav")
    public boolean isFav;

    @Column(name = "modelType")
    public int modelType;

    @Column(name = "userId")
    public String userId;

    /**
     * Pending request counter copied from the server; cleanRequestCount zeroes it locally.
     */
    @Column(name = "groupRequest")
    public int groupRequest;

    @Column(name = "groupType")
    public int groupType;

    public static List<MyPageGroupsSQL> getAll() {
        return new Select().from(MyPageGroupsSQL.class).execute();
    }

    public static List<MyPageGroupsSQL> getAllByOwnerId(String ownerId) {
        return new Select().from(MyPageGroupsSQL.class).where("ownerId = ?", ownerId).execute();
    }

    public static List<MyPageGroupsSQL> getAllByOwnerIdTypeMyGroup(String ownerId) {
        return new Select().from(MyPageGroupsSQL.class).where("ownerId = ? AND modelType = ?", ownerId, TYPE_0_MYGROUP).execute();
    }

    public static List<MyPageGroupsSQL> getAllByOwnerIdTypeFav(String ownerId) {
        return new Select().from(MyPageGroupsSQL.class).where("ownerId = ? AND modelType = ?", ownerId, TYPE_1_FAV).execute();
    }

    /**
     * Pages through one owner's rows newest first by Id. For example, limit 20 and offset 40 skip
     * the 40 newest rows and return the next 20. Both lists are included because modelType is not
     * filtered.
     */
    public static List<MyPageGroupsSQL> getAllByOwnerId(int type, String ownerId, int limit, int offset) {
        return new Select().from(MyPageGroupsSQL.class).where("type = ? AND ownerId = ?", type, ownerId)
                .limit(String.valueOf(limit))
                .offset(String.valueOf(offset))
                .orderBy("Id DESC")
                .execute();
    }

    public static MyPageGroupsSQL getDataByPageGroupIDTypeMyGroup(String pageGroupID, String ownerId) {
        return new Select().from(MyPageGroupsSQL.class).where("pageGroupID = ? AND ownerId = ? AND modelType = ?", pageGroupID, ownerId, TYPE_0_MYGROUP).executeSingle();
    }

    public static MyPageGroupsSQL getDataByPageGroupIDTypeFav(String pageGroupID, String ownerId) {
        return new Select().from(MyPageGroupsSQL.class).where("pageGroupID = ? AND ownerId = ? AND modelType = ?", pageGroupID, ownerId, TYPE_1_FAV).executeSingle();
    }

    public static List<MyPageGroupsSQL> getListByRoom(String type, String roomId) {
        System.out.println("type = " + type);
        System.out.println("roomId = " + roomId);
        return new Select().from(MyPageGroupsSQL.class)
                .where("type = ? AND roomId = ?",
                        type, roomId)
                .execute();
    }

    /**
     * Uses the same newest-first paging as the overload above, but filters on ownerId alone.
     */
    public static List<MyPageGroupsSQL> getList(String ownerId, int limit, int offset) {
        return new Select().from(MyPageGroupsSQL.class)
                .where("ownerId = ?", ownerId)
                .limit(String.valueOf(limit))
                .offset(String.valueOf(offset)).orderBy("Id DESC")
                .execute();
    }

    /**
     * Deletes the owner's my-group row for this pageGroupID and leaves the favourite list alone.
     */
    public static MyPageGroupsSQL deleteDataTypeMyGroup(String pageGroupID, String ownerId) {
        return new Delete().from(MyPageGroupsSQL.class).where("pageGroupID = ? AND ownerId = ? AND modelType = ?", pageGroupID, ownerId, TYPE_0_MYGROUP).executeSingle();
    }

    public static MyPageGroupsSQL deleteDataTypeFav(String pageGroupID, String ownerId) {
        return new Delete().from(MyPageGroupsSQL.class).where("pageGroupID = ? AND ownerId = ? AND modelType = ?", pageGroupID, ownerId, TYPE_1_FAV).executeSingle();
    }

    /**
     * Clears the owner's whole my-group list and leaves favourites intact.
     */
    public static List<MyPageGroupsSQL> deleteAllDataTypeMyGroup(String ownerId) {
        return new Delete().from(MyPageGroupsSQL.class).where("ownerId = ? AND modelType = ?", ownerId, TYPE_0_MYGROUP).execute();
    }

    public static List<MyPageGroupsSQL> deleteAllDataTypeFav(String ownerId) {
        return new Delete().from(MyPageGroupsSQL.class).where("ownerId = ? AND modelType = ?", ownerId, TYPE_1_FAV).execute();
    }

    /**
     * Matches on pageGroupID only, so when several owners or both lists are cached it returns
     * whichever matching row comes first.
     */
    public static MyPageGroupsSQL getPagesById(String pagesId) {
        return new Select()
                .from(MyPageGroupsSQL.class)
                .where("pageGroupID = ?", pagesId)
                .executeSingle();
    }

    /**
     * Always creates a new my-group row from the JSON object and never looks for an existing one,
     * so calling it twice for the same group leaves two rows. pageGroupID and user.userID must be
     * non-null, because toString is called on them.
     */
    public static void insertTypeMyGroup(SaveData saveData, JPageGroup pageGroups) {
        MyPageGroupsSQL myPages = new MyPageGroupsSQL();

        myPages.pageGroupID = pageGroups.pageGroupID.toString();
        myPages.groupName = pageGroups.groupName;
        myPages.groupImage = pageGroups.groupImage;
        myPages.intro = pageGroups.intro;
        myPages.type = pageGroups.type;

        // A null coordinate is skipped, which leaves the field at its default 0.0.
        if (pageGroups.longitude != null) {
            myPages.longitude = pageGroups.longitude;
        }
        if (pageGroups.latitude != null) {
            myPages.latitude = pageGroups.latitude;
        }

        myPages.keyword = pageGroups.keyword;
        myPages.totalPages = pageGroups.totalPages;
        myPages.totalFav = pageGroups.totalFav;
        myPages.totalJoined = pageGroups.totalJoined;
        myPages.totalLiked = pageGroups.totalLiked;
        myPages.isFav = pageGroups.isFav;
        myPages.modelType = TYPE_0_MYGROUP;

        myPages.userId = pageGroups.user.userID.toString();
        myPages.groupRequest = pageGroups.groupRequest;
        myPages.groupType = pageGroups.groupType;

        // The owner comes from the stored preference, not from the saveData argument, so the row
        // belongs to whichever user id is saved at call time.
        myPages.ownerId = SaveData.getStringData("PREF_USER_ID");

        myPages.save();
    }

    /**
     * Overwrites a row found earlier and does nothing when that row is null. modelType is forced
     * to my-group, so passing a favourite row moves it into that list.
     */
    public static void updateTypeMyGroup(SaveData saveData, MyPageGroupsSQL myPages, JPageGroup pageGroups) {
        if (myPages != null) {
            myPages.pageGroupID = pageGroups.pageGroupID.toString();
            myPages.groupName = pageGroups.groupName;
            myPages.groupImage = pageGroups.groupImage;
            myPages.intro = pageGroups.intro;
            myPages.type = pageGroups.type;

            // Here a null coordinate keeps the value already stored for the row.
            if (pageGroups.longitude != null) {
                myPages.longitude = pageGroups.longitude;
            }
            if (pageGroups.latitude != null) {
                myPages.latitude = pageGroups.latitude;
            }

            myPages.keyword = pageGroups.keyword;
            myPages.totalPages = pageGroups.totalPages;
            myPages.totalFav = pageGroups.totalFav;
            myPages.totalJoined = pageGroups.totalJoined;
            myPages.totalLiked = pageGroups.totalLiked;
            myPages.isFav = pageGroups.isFav;
            myPages.modelType = TYPE_0_MYGROUP;

            myPages.userId = pageGroups.user.userID.toString();
            myPages.groupRequest = pageGroups.groupRequest;
            myPages.groupType = pageGroups.groupType;

            // ownerId is set again here, so the row moves to the currently saved user if that has
            // changed.
            myPages.ownerId = SaveData.getStringData("PREF_USER_ID");

            System.out.println("myPages.groupName = " + myPages.groupName);

            myPages.save();
        }
    }

    /**
     * Makes the same copy as insertTypeMyGroup but tags the row as a favourite; it also adds a new
     * row on every call.
     */
    public static void insertTypeFav(SaveData saveData, JPageGroup pageGroups) {
        MyPageGroupsSQL myPages = new MyPageGroupsSQL();

        myPages.pageGroupID = pageGroups.pageGroupID.toString();
        myPages.groupName = pageGroups.groupName;
        myPages.groupImage = pageGroups.groupImage;
        myPages.intro = pageGroups.intro;
        myPages.type = pageGroups.type;

        if (pageGroups.longitude != null) {
            myPages.longitude = pageGroups.longitude;
        }
        if (pageGroups.latitude != null) {
            myPages.latitude = pageGroups.latitude;
        }

        myPages.keyword = pageGroups.keyword;
        myPages.totalPages = pageGroups.totalPages;
        myPages.totalFav = pageGroups.totalFav;
        myPages.totalJoined = pageGroups.totalJoined;
        myPages.totalLiked = pageGroups.totalLiked;
        myPages.isFav = pageGroups.isFav;
        myPages.modelType = TYPE_1_FAV;

        myPages.userId = pageGroups.user.userID.toString();
        myPages.groupRequest = pageGroups.groupRequest;
        myPages.groupType = pageGroups.groupType;

        myPages.ownerId = SaveData.getStringData("PREF_USER_ID");

        myPages.save();
    }

    /**
     * Favourite counterpart of updateTypeMyGroup: a null row is ignored and modelType is forced to
     * favourite.
     */
    public static void updateTypeFav(SaveData saveData, MyPageGroupsSQL myPages, JPageGroup pageGroups) {
        if (myPages != null) {
            myPages.pageGroupID = pageGroups.pageGroupID.toString();
            myPages.groupName = pageGroups.groupName;
            myPages.groupImage = pageGroups.groupImage;
            myPages.intro = pageGroups.intro;
            myPages.type = pageGroups.type;

            if (pageGroups.longitude != null) {
                myPages.longitude = pageGroups.longitude;
            }
            if (pageGroups.latitude != null) {
                myPages.latitude = pageGroups.latitude;
            }

            myPages.keyword = pageGroups.keyword;
            myPages.totalPages = pageGroups.totalPages;
            myPages.totalFav = pageGroups.totalFav;
            myPages.totalJoined = pageGroups.totalJoined;
            myPages.totalLiked = pageGroups.totalLiked;
            myPages.isFav = pageGroups.isFav;
            myPages.modelType = TYPE_1_FAV;

            myPages.userId = pageGroups.user.userID.toString();
            myPages.groupRequest = pageGroups.groupRequest;
            myPages.groupType = pageGroups.groupType;

            myPages.ownerId = SaveData.getStringData("PREF_USER_ID");

            myPages.save();
        }
    }

    /**
     * Zeroes the pending request count and saves at once; a null row is ignored.
     */
    public static void cleanRequestCount(MyPageGroupsSQL myPages) {
        if (myPages != null) {
            myPages.groupRequest = 0;
            myPages.save();
        }
    }

}
