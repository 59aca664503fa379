/*
 * Stores contacts in the Buddy table, each row scoped to a signed-in user through ownerId, which
 * the insert paths fill from the saved PREF_USER_ID value. Reads and deletes filter by owner, user
 * id, name or friend flag. insertOrUpdate looks a JUser up by user and owner and either refreshes
 * that row through update or adds a new one through insert. The static saveData is created from
 * the first Context passed to a writer and kept for later calls.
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

import java.util.List;

@Table(name = "Buddy")
public class BuddySQL extends Model {

    static SaveData saveData;
    @Column(name = "UserID")
    public String userID;
    @Column(name = "UserName")
    public String userName;
    @Column(name = "UserNickName")
    public String userNickName;
    @Column(name = "UserEditName")
    public String userEditName;
    @Column(name = "IsFriend")
    public int isFriend;
    @Column(name = "speedGNumber")
    public int speedGNumber;
    @Column(name = "isVerify")
    public boolean isVerify;
    @Column(name = "friendType")
    public int friendType;
    @Column(name = "friendStatus")
    public int friendStatus;
    @Column(name = "professionJson")
    public String professionJson;
    @Column(name = "position")
    public String position;
    @Column(name="RoomID")
    public String roomID;
    @Column(name="ownerId")
    public String ownerId;

    public static List<BuddySQL> getAllByOwnerId(String userId) {
        return new Select().from(BuddySQL.class).where("ownerId = ?", userId).execute();
    }

    /**
     * Matches search anywhere in the nick or edit name: search an finds Dana or Ann. A % or _
     * inside search also acts as a LIKE wildcard, and the parentheses keep the owner filter
     * applied to both name tests.
     */
    public static List<BuddySQL> getAllByOwnerId(String search, String userId) {
        return new Select().from(BuddySQL.class).where("(UserNickName LIKE ? or UserEditName LIKE ?) AND ownerId = ?", "%" + search + "%", "%" + search + "%", userId).execute();
    }


    public static List<BuddySQL> getRandom(String userID) {
        return new Select().from(BuddySQL.class).where("UserID = ?", userID).execute();
    }

    public static List<BuddySQL> getAllBuddyIsFriend(String isFriend) {
        return new Select().from(BuddySQL.class).where("IsFriend = ?", isFriend).execute();
    }
    /**
     * Returns the first row for this user under this owner, or null when none exists;
     * insertOrUpdate relies on that null to choose insert.
     */
    public static BuddySQL getUserById(String userId, String ownerId) {
        return new Select().from(BuddySQL.class).where("UserID = ? AND ownerId = ?", userId, ownerId).executeSingle();

    }

    public static List<BuddySQL> getID(String name) {
        return new Select().from(BuddySQL.class).where("UserName = ?", name).execute();
    }

    public static List<BuddySQL> DeleteDBAllUser() {
        return new Delete().from(BuddySQL.class).execute();
    }

    /**
     * Scoped to one owner, so the same user stored under another owner is kept.
     */
    public static BuddySQL deleteUser(String userID, String ownerId) {
        return new Delete().from(BuddySQL.class).where("UserID = ? AND ownerId = ?", userID, ownerId).executeSingle();
    }

    public static List<BuddySQL> deleteAllByOwnerId(String userID) {
        return new Delete().from(BuddySQL.class).where("ownerId = ?", userID).execute();
    }

    /**
     * Writes the row with IsFriend 0 and is skipped entirely when PREF_USER_ID holds the text
     * null. displayName fills both name fields even when it is null, and userEditName and roomID
     * are left unset.
     */
    public static void insertWithNotFriend(Context context, JUser user){
        if (saveData == null) {
            saveData = new SaveData(context);
        }

        if (!SaveData.getStringData("PREF_USER_ID").equals("null")) {
            BuddySQL mBuddySQL = new BuddySQL();
            mBuddySQL.userID = user.userID.toString();
            mBuddySQL.userName = user.displayName;
            mBuddySQL.userNickName = user.displayName;
            mBuddySQL.isFriend = 0;
            mBuddySQL.speedGNumber = user.speedGNumber;
            mBuddySQL.isVerify = user.isVerify;
            mBuddySQL.friendType = user.friendType;
            mBuddySQL.friendStatus = user.friendStatus;
            mBuddySQL.professionJson = user.professionJson;
            mBuddySQL.position = user.position;
            mBuddySQL.ownerId = SaveData.getStringData("PREF_USER_ID"); // ownerId is current user Id
            mBuddySQL.save();
        }
    }
    /**
     * Same as insertWithNotFriend but with IsFriend 1, and the name fields are only set from a
     * non-null displayName. No lookup runs first, so calling it twice for one user adds two rows;
     * insertOrUpdate avoids that.
     */
    public static void insert(Context context, JUser user) {
        if (saveData == null) {
            saveData = new SaveData(context);
        }

        if (!SaveData.getStringData("PREF_USER_ID").equals("null")) {
            BuddySQL mBuddySQL = new BuddySQL();
            mBuddySQL.userID = user.userID.toString();
            if(user.displayName != null){
                mBuddySQL.userName = user.displayName;
            }
            if(user.displayName != null){
                mBuddySQL.userNickName = user.displayName;
            }
            mBuddySQL.isFriend = 1;
            mBuddySQL.speedGNumber = user.speedGNumber;
            mBuddySQL.isVerify = user.isVerify;
            mBuddySQL.friendType = user.friendType;
            mBuddySQL.friendStatus = user.friendStatus;
            mBuddySQL.professionJson = user.professionJson;
            mBuddySQL.position = user.position;
            mBuddySQL.ownerId = SaveData.getStringData("PREF_USER_ID"); // ownerId is current user Id
            mBuddySQL.save();
        }
    }

    /**
     * Refreshes an existing row in place, and a null displayName keeps the stored names. IsFriend,
     * ownerId, userEditName and roomID are not touched, so a row saved as a non-friend stays
     * IsFriend 0.
     */
    public static void update(BuddySQL buddySQL, JUser user) {
        System.out.println("buddy db = "+buddySQL);
        buddySQL.userID = user.userID.toString();
        if(user.displayName != null){
            buddySQL.userName = user.displayName;
        }
        if(user.displayName != null){
            buddySQL.userNickName = user.displayName;
        }
        buddySQL.speedGNumber = user.speedGNumber;
        buddySQL.isVerify = user.isVerify;
        buddySQL.friendType = user.friendType;
        buddySQL.friendStatus = user.friendStatus;
        buddySQL.professionJson = user.professionJson;
        buddySQL.position = user.position;
        buddySQL.save();
    }

    /**
     * Example: if user 42 under owner 7 is already stored, only update runs. Otherwise insert adds
     * a row with IsFriend 1, unless PREF_USER_ID is the text null, in which case nothing is saved.
     */
    public static void insertOrUpdate(Context context, JUser user){
        if(saveData == null){
            saveData = new SaveData(context);
        }

        String currentUserId = SaveData.getStringData("PREF_USER_ID");

        BuddySQL buddySQL = BuddySQL.getUserById(user.userID, currentUserId);

        if(buddySQL != null){ // if user data already exist, just update data
            BuddySQL.update(buddySQL, user);
        }else {
            BuddySQL.insert(context, user);
        }
    }
}
