/*
 * Stores, in an ActiveAndroid table, one row per feed and owner for the author or page behind a
 * social feed item. insertOrUpdate is the entry point: it looks up the row for the feed id and the
 * current user id read from SaveData, then refreshes it through update or creates it through
 * insert. Both writers take name, image URL and number from feed.author when it is present, and
 * otherwise from feed.page. getAllByOwnerId reads the list back, newest first, capped at 30 rows.
 * The static saveData is built once from the first Context given to insert or insertOrUpdate,
 * before the preference reads those methods make.
 */
package com.oblalor.speedgcn.model.db;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JSocialFeed;

import java.util.Date;
import java.util.List;

@Table(name = "RadarBuiness")
public class RadarBuinessSQL extends Model {
    /**
     * Created lazily in insert and insertOrUpdate and then reused by every later call, so only the
     * first Context passed in is used to build it.
     */
    static SaveData saveData;

    @Column(name = "feedId")
    public Long feedId;
    
    @Column(name = "speedGID")
    public int speedGID;
    
    @Column(name = "name")
    public String name;
    
    @Column(name = "imageURL")
    public String imageURL;
    
    @Column(name = "insertDate")
    public Date insertDate;
    
    @Column(name = "ownerId")
    public String ownerId;
    
    public static List<RadarBuinessSQL> getAllByOwnerId(String ownerId) {
        // Sorted newest first by insertDate and capped at 30 rows from offset 0, so an owner with
        // 45 rows gets back only the 30 most recently inserted.
        return new Select().from(RadarBuinessSQL.class).where("ownerId = ?", ownerId).limit(String.valueOf(30)).offset(String.valueOf(0)).orderBy("insertDate DESC").execute();
    }
    
    public static List<RadarBuinessSQL> getAllByOwnerId(String query, String ownerId) {
        // The query is wrapped as a substring pattern: "ca" becomes "%ca%", which matches a name
        // such as "Local Cafe". Unlike the single-argument overload, this one has no limit and no
        // ordering.
        return new Select().from(RadarBuinessSQL.class).where("name LIKE ? AND ownerId = ?", "%" + query + "%", ownerId).execute();
    }
    
    public static List<RadarBuinessSQL> getRandom(String userID) {
        return new Select().from(RadarBuinessSQL.class).where("UserID = ?", userID).execute();
    }
    
    public static List<RadarBuinessSQL> getAllBuddyIsFriend(String IsFriend) {
        return new Select().from(RadarBuinessSQL.class).where("IsFriend = ?", IsFriend).execute();
    }
    
    public static RadarBuinessSQL getFeedById(String feedId, String ownerId) {
        // executeSingle yields the first matching row or null, and insertOrUpdate uses that null
        // to choose insert over update.
        return new Select().from(RadarBuinessSQL.class).where("feedId = ? AND ownerId = ?", feedId, ownerId).executeSingle();
    }

    public static List<RadarBuinessSQL> getID(String userName) {
        return new Select().from(RadarBuinessSQL.class).where("UserName = ?", userName).execute();
    }

    public static List<RadarBuinessSQL> DeleteDBAllUser() {
        // Removes the rows of every owner, not just those of the current user.
        return new Delete().from(RadarBuinessSQL.class).execute();
    }

    public static RadarBuinessSQL deleteUser(String userID, String ownerId) {
        return new Delete().from(RadarBuinessSQL.class).where("UserID = ? AND ownerId = ?", userID, ownerId).executeSingle();
    }
    
    public static List<RadarBuinessSQL> deleteAllByOwnerId(String ownerId) {
        // Clears only this owner's rows and leaves other owners' rows in place.
        return new Delete().from(RadarBuinessSQL.class).where("ownerId = ?", ownerId).execute();
    }

    /**
     * Writes nothing when the stored user id is the text "null" or when feed is null. Any
     * exception, such as a feed with neither an author nor a page, is caught and printed, and no
     * row is saved.
     */
    public static void insert(Context context, JSocialFeed feed) {
        try {
            if (saveData == null) {
                saveData = new SaveData(context);
            }
            // If getStringData returned a real null, calling equals on it would throw, and the
            // catch below would swallow the error.
            if (!SaveData.getStringData("PREF_USER_ID").equals("null")) {
                if (feed != null && feed.author != null) {
                    RadarBuinessSQL sql = new RadarBuinessSQL();
                    sql.feedId = feed.id;
                    sql.imageURL = Service.getSpeedGAbsoluteUrl(feed.author.userID);
                    sql.name = feed.author.displayName;
                    sql.speedGID = feed.author.speedGNumber;
                    // insertDate is what getAllByOwnerId sorts on, so a new row lands at the front
                    // of the 30-row list.
                    sql.insertDate = new Date();
                    sql.ownerId = SaveData.getStringData("PREF_USER_ID");
                    sql.save();
                } else if (feed != null && feed.author == null) {
                    RadarBuinessSQL sql = new RadarBuinessSQL();
                    sql.feedId = feed.id;
                    sql.imageURL = Service.getImageUrl(feed.page.accountImage);
                    sql.name = feed.page.accountName;
                    sql.speedGID = feed.page.users.speedGNumber;
                    sql.insertDate = new Date();
                    sql.ownerId = SaveData.getStringData("PREF_USER_ID");
                    sql.save();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike insert, this leaves insertDate and ownerId untouched, so a refreshed row keeps its
     * original place in the newest-first list. It does not create saveData itself.
     */
    public static void update(RadarBuinessSQL sql, JSocialFeed feed) {
        try {
            if (!SaveData.getStringData("PREF_USER_ID").equals("null")) {
                if (feed != null && feed.author != null) {
                    sql.feedId = feed.id;
                    sql.imageURL = Service.getSpeedGAbsoluteUrl(feed.author.userID);
                    sql.name = feed.author.displayName;
                    sql.speedGID = feed.author.speedGNumber;
                    sql.save();
                } else if (feed != null && feed.author == null) {
                    sql.feedId = feed.id;
                    sql.imageURL = Service.getImageUrl(feed.page.accountImage);
                    sql.name = feed.page.accountName;
                    sql.speedGID = feed.page.users.speedGNumber;
                    sql.save();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void insertOrUpdate(Context context, JSocialFeed feed) {
        try {
            if (saveData == null) {
                saveData = new SaveData(context);
            }
            // A null feed or feed id throws here, and the catch then skips both the lookup and the
            // write.
            String feedId = feed.id.toString();
            // The lookup is scoped to the current user id, so the same feed can have a separate
            // row for each owner.
            RadarBuinessSQL sql = getFeedById(feedId, SaveData.getStringData("PREF_USER_ID"));
            if (sql != null) {
                update(sql, feed);
            } else {
                insert(context, feed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
