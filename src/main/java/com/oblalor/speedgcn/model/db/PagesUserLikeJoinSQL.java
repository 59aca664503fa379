/*
 * Keeps the users who joined a page and the users who liked it in one table, told apart by the
 * type column: TYPE_JOIN (0) or TYPE_LIKE (1). Each query and delete pairs a pagesId, and a userId
 * where one is given, with one of those type values, so join and like rows for the same page never
 * mix. The insert and update methods copy the user id, display name and created date out of a
 * JNotificationList. compareTo lets a list be sorted newest first.
 */
package com.oblalor.speedgcn.model.db;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.oblalor.speedgcn.model.json.JNotificationList;

import java.util.Date;
import java.util.List;

@Table(name = "PagesUserLikeJoin")
public class PagesUserLikeJoinSQL extends Model implements java.lang.Comparable<PagesUserLikeJoinSQL> {

    /**
     * These values are what the type column stores. Changing them would misclassify rows that are
     * already saved.
     */
    public static final int TYPE_JOIN = 0;
    public static final int TYPE_LIKE = 1;

    @Column(name = "type")
    public int type;

    @Column(name = "pagesId")
    public String pagesId;

    @Column(name = "userId")
    public String userId;

    @Column(name = "userName")
    public String userName;

    @Column(name = "userEmail")
    public String userEmail;

    @Column(name = "createdDate")
    public String createdDate;

    public static List<PagesUserLikeJoinSQL> getAll() {
        return new Select().from(PagesUserLikeJoinSQL.class).execute();
    }

    // Join
    public static List<PagesUserLikeJoinSQL> getAllTypeJoinUser(String pagesId) {
        // Orders by the stored createdDate text, descending, as SQLite compares strings. compareTo
        // orders by parsed dates instead.
        return new Select().from(PagesUserLikeJoinSQL.class).where("pagesId = ? AND type = ?", pagesId, TYPE_JOIN).orderBy("createdDate DESC").execute();
    }

    public static List<PagesUserLikeJoinSQL> getAllTypeLikeUser(String pagesId) {
        return new Select().from(PagesUserLikeJoinSQL.class).where("pagesId = ? AND type = ?", pagesId, TYPE_LIKE).orderBy("createdDate DESC").execute();
    }

    /**
     * Returns the join row for this user on this page, or null when the user has not joined.
     */
    public static PagesUserLikeJoinSQL getDataByTypeJoinUser(String pagesId, String userId) {
        PagesUserLikeJoinSQL joinUser = new Select().from(PagesUserLikeJoinSQL.class)
                .where("pagesId = ? AND userId = ? AND type = ?", pagesId, userId, TYPE_JOIN)
                .executeSingle();
        return joinUser;
    }

    public static PagesUserLikeJoinSQL getDataByTypeLikeUser(String pagesId, String userId) {
        PagesUserLikeJoinSQL likeUser = new Select().from(PagesUserLikeJoinSQL.class)
                .where("pagesId = ? AND userId = ? AND type = ?", pagesId, userId, TYPE_LIKE)
                .executeSingle();
        return likeUser;
    }

    /**
     * Deletes only this user's join row on the page and leaves any like row they have.
     */
    public static PagesUserLikeJoinSQL deleteDataByTypeJoinUser(String pagesId, String userId) {
        PagesUserLikeJoinSQL joinUser = new Delete().from(PagesUserLikeJoinSQL.class)
                .where("pagesId = ? AND userId = ? AND type = ?", pagesId, userId, TYPE_JOIN)
                .executeSingle();
        return joinUser;
    }

    public static PagesUserLikeJoinSQL deleteDataByTypeLikeUser(String pagesId, String userId) {
        PagesUserLikeJoinSQL likeUser = new Delete().from(PagesUserLikeJoinSQL.class)
                .where("pagesId = ? AND userId = ? AND type = ?", pagesId, userId, TYPE_LIKE)
                .executeSingle();
        return likeUser;
    }

    /**
     * Deletes every join row for the page. Like rows for the same page remain.
     */
    public static List<PagesUserLikeJoinSQL> deleteAllTypeJoinUser(String pagesId) {
        return new Delete().from(PagesUserLikeJoinSQL.class)
                .where("pagesId = ? AND type = ?", pagesId, TYPE_JOIN)
                .execute();
    }

    public static List<PagesUserLikeJoinSQL> deleteAllTypeLikeUser(String pagesId) {
        return new Delete().from(PagesUserLikeJoinSQL.class)
                .where("pagesId = ? AND type = ?", pagesId, TYPE_LIKE)
                .execute();
    }

    /**
     * Adds a new row on every call and does not check for an existing one. json.user and
     * json.createdDate must be non-null. userEmail is always stored as an empty string.
     */
    public static void insertTypeJoinUser(Context context, String pagesId, JNotificationList json){
        PagesUserLikeJoinSQL user = new PagesUserLikeJoinSQL();
        user.pagesId = pagesId;
        user.userId = json.user.userID;
        user.userName = json.user.displayName;
        user.userEmail = "";
        user.createdDate = json.createdDate.toString();
        user.type = TYPE_JOIN;

        user.save();
    }

    /**
     * Does nothing when user is null. It also rewrites pagesId and type, so passing a like row
     * here turns it into a join row.
     */
    public static void updateTypeJoinUser(Context context, String pagesId, PagesUserLikeJoinSQL user, JNotificationList json){
        if (user != null) {
            user.pagesId = pagesId;
            user.userId = json.user.userID;
            user.userName = json.user.displayName;
            user.userEmail = "";
            user.createdDate = json.createdDate.toString();
            user.type = TYPE_JOIN;

            user.save();
        }
    }

    public static void insertTypeLikeUser(Context context, String pagesId, JNotificationList json){
        PagesUserLikeJoinSQL user = new PagesUserLikeJoinSQL();
        user.pagesId = pagesId;
        user.userId = json.user.userID;
        user.userName = json.user.displayName;
        user.userEmail = "";
        user.createdDate = json.createdDate.toString();
        user.type = TYPE_LIKE;

        user.save();
    }

    /**
     * The like-side counterpart of updateTypeJoinUser. It sets type to TYPE_LIKE on whatever row
     * it is given.
     */
    public static void updateTypeLikeUser(Context context, String pagesId, PagesUserLikeJoinSQL user, JNotificationList json){
        if (user != null) {
            user.pagesId = pagesId;
            user.userId = json.user.userID;
            user.userName = json.user.displayName;
            user.userEmail = "";
            user.createdDate = json.createdDate.toString();
            user.type = TYPE_LIKE;

            user.save();
        }
    }

    /**
     * Compares the other row's date to this one's, which reverses the natural order so that
     * sorting puts the latest createdDate first. For example, if this row is older, the result is
     * positive and this row sorts after the other. Both createdDate strings must be parseable by
     * the Date(String) constructor, or it throws IllegalArgumentException.
     */
    @Override
    public int compareTo(PagesUserLikeJoinSQL another) {
        return new Date(another.createdDate).compareTo(new Date(this.createdDate));
    }
}
