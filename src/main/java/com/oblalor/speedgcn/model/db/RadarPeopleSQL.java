/*
 * Keeps, for each owner, an ActiveAndroid table of people seen, keyed by user id and owner id,
 * storing the person's avatar date, display name and number. insertOrUpdate looks up the row for
 * the user and the current user id from SaveData, then calls update or insert. Both writers stamp
 * insertDate with the current time, so a person seen again moves to the front of the 30-row
 * newest-first list from getAllByOwnerId. saveData is built lazily from the first Context passed
 * to insert or insertOrUpdate.
 */
package com.oblalor.speedgcn.model.db;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.json.JUser;

import java.util.Date;
import java.util.List;

@Table(name = "RadarPeople")
public class RadarPeopleSQL extends Model {
    /**
     * Created once, the first time insert or insertOrUpdate runs, and shared by every later call.
     */
    static SaveData saveData;

    @Column(name = "userId")
    public String userId;

    @Column(name = "speedGID")
    public int speedGID;
    
    @Column(name = "name")
    public String name;
    
    @Column(name = "userAvatarDate")
    public String userAvatarDate;
    
    @Column(name = "insertDate")
    public Date insertDate;
    
    @Column(name = "ownerId")
    public String ownerId;
    
    public static List<RadarPeopleSQL> getAllByOwnerId(String ownerId) {
        // Newest first by insertDate, limited to 30 rows, so older people drop out of this list
        // while their rows remain in the table.
        return new Select().from(RadarPeopleSQL.class).where("ownerId = ?", ownerId).limit(String.valueOf(30)).offset(String.valueOf(0)).orderBy("insertDate DESC").execute();
    }
    
    public static List<RadarPeopleSQL> getAllByOwnerId(String query, String ownerId) {
        // Substring match on name, e.g. query "an" becomes "%an%"; there is no limit or ordering
        // here.
        return new Select().from(RadarPeopleSQL.class).where("name LIKE ? AND ownerId = ?", "%" + query + "%", ownerId).execute();
    }
    
    public static List<RadarPeopleSQL> getRandom(String userID) {
        return new Select().from(RadarPeopleSQL.class).where("UserID = ?", userID).execute();
    }
    
    public static List<RadarPeopleSQL> getAllBuddyIsFriend(String IsFriend) {
        return new Select().from(RadarPeopleSQL.class).where("IsFriend = ?", IsFriend).execute();
    }
    
    public static RadarPeopleSQL getUserById(String userId, String ownerId) {
        // Returns the first matching row or null, and that null drives the insert branch in
        // insertOrUpdate.
        return new Select().from(RadarPeopleSQL.class).where("userId = ? AND ownerId = ?", userId, ownerId).executeSingle();
    }

    public static List<RadarPeopleSQL> getID(String userName) {
        return new Select().from(RadarPeopleSQL.class).where("UserName = ?", userName).execute();
    }

    public static List<RadarPeopleSQL> DeleteDBAllUser() {
        return new Delete().from(RadarPeopleSQL.class).execute();
    }

    public static RadarPeopleSQL deleteUser(String userID, String ownerId) {
        return new Delete().from(RadarPeopleSQL.class).where("UserID = ? AND ownerId = ?", userID, ownerId).executeSingle();
    }
    
    public static List<RadarPeopleSQL> deleteAllByOwnerId(String ownerId) {
        return new Delete().from(RadarPeopleSQL.class).where("ownerId = ?", ownerId).execute();
    }

    /**
     * Needs user.avatar to be non-null: a null avatar throws when the date is read, the exception
     * is caught and printed, and nothing is saved.
     */
    public static void insert(Context context, JUser user) {
        try {
            if (saveData == null) {
                saveData = new SaveData(context);
            }
            if (!SaveData.getStringData("PREF_USER_ID").equals("null") && user != null) {
                RadarPeopleSQL sql = new RadarPeopleSQL();
                sql.userId = user.userID;
                sql.userAvatarDate = user.avatar.date;
                sql.name = user.displayName;
                sql.speedGID = user.speedGNumber;
                sql.insertDate = new Date();
                sql.ownerId = SaveData.getStringData("PREF_USER_ID");
                sql.save();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void update(RadarPeopleSQL sql, JUser user) {
        try {
            if (!SaveData.getStringData("PREF_USER_ID").equals("null") && user != null) {
                sql.userId = user.userID;
                sql.userAvatarDate = user.avatar.date;
                sql.name = user.displayName;
                sql.speedGID = user.speedGNumber;
                // Resetting insertDate here moves a person who is seen again to the front of the
                // list returned by getAllByOwnerId.
                sql.insertDate = new Date();
                sql.ownerId = SaveData.getStringData("PREF_USER_ID");
                sql.save();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void insertOrUpdate(Context context, JUser user) {
        try {
            if (saveData == null) {
                saveData = new SaveData(context);
            }
            // user.userID is read before any null check, so a null user throws here and the catch
            // prevents any write.
            String userId = user.userID;
            RadarPeopleSQL sql = getUserById(userId, SaveData.getStringData("PREF_USER_ID"));
            if (sql != null) {
                update(sql, user);
            } else {
                insert(context, user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
