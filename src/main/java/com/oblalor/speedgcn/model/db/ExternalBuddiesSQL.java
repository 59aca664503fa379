/*
 * Keeps imported external contacts in the ExternalBuddies table, with each row scoped to an
 * account through ownerId. The insert methods copy a JExternalBuddies record into a new row and
 * stamp ownerId from the PREF_USER_ID preference, skipping the save when that preference reads as
 * the text "null". update copies newer values onto a row fetched earlier by one of the lookup
 * methods. Lookups and single deletes pair an identifier with ownerId, so they match only that
 * account's rows.
 */
package com.oblalor.speedgcn.model.db;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.json.JExternalBuddies;

import java.util.List;

@Table(name = "ExternalBuddies")
public class ExternalBuddiesSQL extends Model {

    @Column(name = "buddyImportID")
    public String buddyImportID;
    @Column(name = "ContactID")
    public String ContactID;
    @Column(name = "UserID")
    public String UserID;
    @Column(name = "usernickname")
    public String usernickname;
    @Column(name = "email")
    public String email;
    @Column(name = "phoneNum")
    public String phoneNum;
    @Column(name = "isMember")
    public boolean isMember;
    @Column(name = "friendStatus")
    public String friendStatus;
    @Column(name = "ownerId")
    public String ownerId;

    /**
     * Created once, on the first insert, before PREF_USER_ID is read; the reads themselves go
     * through static SaveData methods.
     */
    static SaveData saveData;

    public static List<ExternalBuddiesSQL> getAllByOwnerId(String ownerId) {
        return new Select().from(ExternalBuddiesSQL.class).where("ownerId = ?", ownerId).execute();
    }

    /**
     * Matches on buddyImportID and returns the first row, or null.
     */
    public static ExternalBuddiesSQL getUserById(String value, String ownerId) {
        return new Select().from(ExternalBuddiesSQL.class).where("buddyImportID = ? AND ownerId = ?", value, ownerId).executeSingle();
    }

    public static ExternalBuddiesSQL getUserByContactID(String value, String ownerId) {
        return new Select().from(ExternalBuddiesSQL.class).where("ContactID = ? AND ownerId = ?", value, ownerId).executeSingle();
    }

    public static ExternalBuddiesSQL getUserByUserID(String value, String ownerId) {
        return new Select().from(ExternalBuddiesSQL.class).where("UserID = ? AND ownerId = ?", value, ownerId).executeSingle();
    }


    /**
     * Clears the table for every owner, unlike deleteAllByOwnerId.
     */
    public static List<ExternalBuddiesSQL> DeleteDBAllUser() {
        return new Delete().from(ExternalBuddiesSQL.class).execute();
    }

    public static ExternalBuddiesSQL deleteUser(String id, String ownerId) {
        return new Delete().from(ExternalBuddiesSQL.class).where("buddyImportID = ? AND ownerId = ?", id, ownerId).executeSingle();
    }

    public static List<ExternalBuddiesSQL> deleteAllByOwnerId(String ownerId) {
        return new Delete().from(ExternalBuddiesSQL.class).where("ownerId = ?", ownerId).execute();
    }

    /**
     * Same as insert, but leaves UserID and usernickname null. Each call saves a new row; no
     * existing row with the same buddyImportID is looked up first.
     */
    public static void insertWithNotUser(Context context, JExternalBuddies info) {
        if (saveData == null)
            saveData = new SaveData(context);
        // When PREF_USER_ID reads as the text "null", nothing is saved.
        if (!SaveData.getStringData("PREF_USER_ID").equals("null")) {
            ExternalBuddiesSQL userDB = new ExternalBuddiesSQL();
            userDB.buddyImportID = info.buddyImportID;
            userDB.ContactID = info.ContactID;
            userDB.email = info.email;
            userDB.phoneNum = info.phoneNum;
            userDB.isMember = info.isMember;
            userDB.friendStatus = info.friendStatus;
            userDB.ownerId = SaveData.getStringData("PREF_USER_ID");
            userDB.save();
        }
    }

    public static void insert(Context context, JExternalBuddies info) {
        if (saveData == null)
            saveData = new SaveData(context);
        if (!SaveData.getStringData("PREF_USER_ID").equals("null")) {
            ExternalBuddiesSQL userDB = new ExternalBuddiesSQL();

            userDB.buddyImportID = info.buddyImportID;
            userDB.ContactID = info.ContactID;
            userDB.UserID = info.UserID;
            userDB.usernickname = info.usernickname;
            userDB.email = info.email;
            userDB.phoneNum = info.phoneNum;
            userDB.isMember = info.isMember;
            userDB.friendStatus = info.friendStatus;
            userDB.ownerId = SaveData.getStringData("PREF_USER_ID");
            userDB.save();
        }
    }

    /**
     * Overwrites an existing row in place. UserID and usernickname change only when the incoming
     * value is non-null, while phoneNum, isMember and friendStatus are always replaced, even by
     * null. buddyImportID, ContactID, email and ownerId keep their stored values.
     */
    public static void update(ExternalBuddiesSQL userDB, JExternalBuddies info) {
        System.out.println("ExternalBuddiesSQL db = " + userDB);
        if (info.UserID != null) {
            userDB.UserID = info.UserID;
        }
        if (info.usernickname != null) {
            userDB.usernickname = info.usernickname;
        }
        userDB.phoneNum = info.phoneNum;
        userDB.isMember = info.isMember;
        userDB.friendStatus = info.friendStatus;
        // When userDB was loaded from the table it already has an Id, so save() updates that row
        // instead of inserting a new one.
        userDB.save();


    }


}
