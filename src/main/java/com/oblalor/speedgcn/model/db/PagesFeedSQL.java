/*
 * Stores social feed posts in a local ActiveAndroid table, keeping every column as text. insert
 * and update copy a JSocialFeed into a row in the same way. Numbers and flags become strings
 * through String.valueOf, and nested objects become JSON through Gson. update takes a row that was
 * already read, such as one from getDataByFeedId, and does nothing when that row is null. The
 * static query methods build SQL WHERE clauses over the table and return either a list or a single
 * row.
 */
package com.oblalor.speedgcn.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.json.JSocialFeed;

import java.util.List;

@Table(name = "PageFeed")
public class PagesFeedSQL extends Model {

    @Column(name = "pageId")
    public String pageId;
    @Column(name = "feedId")
    public String feedId;
    @Column(name = "message")
    public String message;
    /**
     * Holds the post's media list as a Gson JSON string. It has to be parsed back with Gson to get
     * objects again.
     */
    @Column(name = "medias")
    public String medias;
    @Column(name = "mediaType")
    public String mediaType;
    @Column(name = "feedType")
    public String feedType;
    @Column(name = "postedAt")
    public String postedAt;
    @Column(name = "agoTime")
    public String agoTime;
    @Column(name = "likeCount")
    public String likeCount;
    @Column(name = "commentCount")
    public String commentCount;
    @Column(name = "isLiked")
    public String isLiked;
    @Column(name = "isShare")
    public String isShare;
    /**
     * Holds the post's comments as a Gson JSON string, written whole on every insert or update.
     */
    @Column(name = "socialFeedComment")
    public String socialFeedComment;
    @Column(name = "event")
    public String event;
    /**
     * Holds the whole page object as JSON, while pageId keeps only its id. On insert both stay
     * null when the feed has no page.
     */
    @Column(name = "page")
    public String page;
    @Column(name = "location")
    public String location;

    /**
     * Returns every stored row, with no ordering requested.
     */
    public static List<PagesFeedSQL> getAll(){
        return new Select().from(PagesFeedSQL.class).execute();
    }

    public static List<PagesFeedSQL> getAllByFeedId(String feedId){
        return new Select().from(PagesFeedSQL.class).where("feedId = ?", feedId).execute();
    }

    /**
     * Returns the first row whose feedId matches, or null when there is none. Nothing here makes
     * feedId unique, so if a post was inserted twice only one of its rows comes back.
     */
    public static PagesFeedSQL getDataByFeedId(String feedId) {
        PagesFeedSQL myPages = new Select().from(PagesFeedSQL.class)
                .where("feedId = ?", feedId)
                .executeSingle();
        return myPages;
    }

    public static List<PagesFeedSQL> getAllByOwnerId(int type, String ownerId){
        return new Select().from(PagesFeedSQL.class).where("type = ? AND ownerId = ?", type, ownerId).execute();
    }

    /**
     * Pages through the matches with the highest Id first. For example, limit 20 with offset 40
     * skips the 40 newest matches and returns the next 20.
     */
    public static List<PagesFeedSQL> getAllByOwnerId(int type, String ownerId, int limit, int offset){
        return new Select().from(PagesFeedSQL.class).where("type = ? AND ownerId = ?", type, ownerId).limit(String.valueOf(limit)).offset(String.valueOf(offset)).orderBy("Id DESC").execute();
    }

    public static PagesFeedSQL getDataByPagesId(String pagesId, String ownerId) {
        PagesFeedSQL myPages = new Select().from(PagesFeedSQL.class)
                .where("pagesId = ? AND ownerId = ?", pagesId, ownerId)
                .executeSingle();
        return myPages;
    }

    public static List<PagesFeedSQL> getListByRoom(String type, String roomId) {
        System.out.println("type = " + type);
        System.out.println("roomId = " + roomId);
        return new Select().from(PagesFeedSQL.class).where("type = ? AND roomId = ?", type, roomId).execute();
    }

    public static List<PagesFeedSQL> getList(String ownerId, int limit, int offset) {
        return new Select().from(PagesFeedSQL.class).where("ownerId = ?", ownerId).limit(String.valueOf(limit)).offset(String.valueOf(offset)).orderBy("date DESC").execute();
    }

    public static PagesFeedSQL deleteData(String pagesId, String ownerId) {
        PagesFeedSQL myPages = new Delete().from(PagesFeedSQL.class)
                .where("pagesId = ? AND ownerId = ?", pagesId, ownerId)
                .executeSingle();
        return myPages;
    }

    public static List<PagesFeedSQL> deleteAllData(int type, String ownerId) {
        return new Delete().from(PagesFeedSQL.class)
                .where("type = ? AND ownerId = ?", type, ownerId)
                .execute();
    }

    /**
     * Matches on the pageId column. When several feed rows share one page, only one of them is
     * returned.
     */
    public static PagesFeedSQL getPagesById(String pagesId) {
        PagesFeedSQL myPages = new Select().from(PagesFeedSQL.class)
                .where("pageId = ?", pagesId)
                .executeSingle();
        return myPages;
    }

    /**
     * Always creates a new row and never checks for an existing feedId. Calling it twice for the
     * same post therefore leaves two rows, which is why an existing row should go through update
     * instead.
     */
    public static void insert(SaveData saveData, JSocialFeed json){
        PagesFeedSQL myPages = new PagesFeedSQL();

        // pageId stays null when the post has no page.
        if (json.page != null) {
            myPages.pageId = String.valueOf(json.page.id);
        }
        // Any of these String.valueOf calls turns a null object into the text "null" rather than
        // storing SQL NULL.
        myPages.feedId = String.valueOf(json.id);
        myPages.message = json.message;
        // If medias is null, Gson writes the text "null".
        myPages.medias = new Gson().toJson(json.medias);
        myPages.mediaType = String.valueOf(json.mediaType);
        myPages.feedType = String.valueOf(json.feedType);
        myPages.postedAt = String.valueOf(json.postedAt);
        myPages.agoTime = json.agoTime;
        myPages.likeCount = String.valueOf(json.likeCount);
        myPages.commentCount = String.valueOf(json.commentCount);
        myPages.isLiked = String.valueOf(json.isLiked);
        myPages.isShare = String.valueOf(json.isShare);
        myPages.socialFeedComment = new Gson().toJson(json.socialFeedComment);
        if (json.page != null) {
            myPages.page = new Gson().toJson(json.page);
        }
        // location and event are written only when present, so a post without them keeps NULL in
        // those columns.
        if (json.location != null) {
            myPages.location = new Gson().toJson(json.location);
        }
        if (json.event != null) {
            myPages.event = new Gson().toJson(json.event);
        }

        myPages.save();
    }

    /**
     * Applies the same field copy as insert to a row that already exists. page, location and event
     * are overwritten only when the new JSON has them, so a post that loses one of them keeps its
     * old value.
     */
    public static void update(SaveData saveData, PagesFeedSQL myPages, JSocialFeed json){
        if (myPages != null){
            if (json.page != null) {
                myPages.pageId = String.valueOf(json.page.id);
            }
            myPages.feedId = String.valueOf(json.id);
            myPages.message = json.message;
            myPages.medias = new Gson().toJson(json.medias);
            myPages.mediaType = String.valueOf(json.mediaType);
            myPages.feedType = String.valueOf(json.feedType);
            myPages.postedAt = String.valueOf(json.postedAt);
            myPages.agoTime = json.agoTime;
            myPages.likeCount = String.valueOf(json.likeCount);
            myPages.commentCount = String.valueOf(json.commentCount);
            myPages.isLiked = String.valueOf(json.isLiked);
            myPages.isShare = String.valueOf(json.isShare);
            myPages.socialFeedComment = new Gson().toJson(json.socialFeedComment);
            if (json.page != null) {
                myPages.page = new Gson().toJson(json.page);
            }
            if (json.location != null) {
                myPages.location = new Gson().toJson(json.location);
            }
            if (json.event != null) {
                myPages.event = new Gson().toJson(json.event);
            }

            // The row already has an id, so save writes it in place instead of adding a new row.
            myPages.save();
        }
    }

}
