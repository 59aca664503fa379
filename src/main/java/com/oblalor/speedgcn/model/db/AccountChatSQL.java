/*
 * Maps rows of the ActiveAndroid table ServiceChat, one message per row with account, menu, media
 * and status columns, and offers static queries over it. Most lookups filter on one column and
 * either return all matches or, via executeSingle, just the first. removeChat deletes by account,
 * and setList pages through one account's rows. Linked AccountMenuSQL rows point back through
 * their ActionID column and are read with items().
 */
package com.oblalor.speedgcn.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "ServiceChat")
public class AccountChatSQL extends Model {

    
    @Column(name = "ChatID")
    public String chatID;
    @Column(name = "RoomID")
    public String roomID;
    @Column(name = "Msg")
    public String msg;
    @Column(name = "AccountID")
    public String AccountID;
    @Column(name = "TypeSend")
    public String typeSend;
    @Column(name = "Type")
    public String type;
    @Column(name = "MenuID")
    public String MenuID;
    @Column(name = "MenuTitle")
    public String MenuTitle;
    @Column(name = "MenuIcon")
    public String MenuIcon;
    @Column(name = "MenuWebURL")
    public String MenuWebURL;
    @Column(name = "chatStatus")
    public int chatStatus;
    @Column(name = "AccountName")
    public String AccountName;
    @Column(name = "isLoading")
    public String isLoading;
    @Column(name = "trans_Id")
    public String transId;
    @Column(name = "duration")
    public String duration;
    @Column(name = "videoImage")
    public String videoImage;
    @Column(name = "FilePath")
    public String filePath;
    @Column(name = "Date")
    public String date;

    /**
     * Returns AccountMenuSQL rows whose ActionID column refers to this row's id.
     */
    public List<AccountMenuSQL> items() {
        return getMany(AccountMenuSQL.class, "ActionID");
    }

    public static List<AccountChatSQL> getAll() {
        return new Select().from(AccountChatSQL.class).execute();
    }

    public static AccountChatSQL getId(int  id) {
        return new Select().from(AccountChatSQL.class).where("id = ?", id).executeSingle();
    }

    /**
     * Matches the roomID argument against the AccountID column, so it returns every row of that
     * account.
     */
    public static List<AccountChatSQL> getRandom(String roomID) {
        return new Select().from(AccountChatSQL.class).where("AccountID = ?",roomID).execute();
    }

    public static AccountChatSQL getFromChatID(String chatID) {
        return new Select().from(AccountChatSQL.class).where("ChatID = ?", chatID).executeSingle();
    }
    /**
     * Returns the first row for the account, or null when none match; use setList or getRandom to
     * get all of them.
     */
    public static AccountChatSQL getFromAccountID(String AccountID) {
        return new Select().from(AccountChatSQL.class).where("AccountID = ?", AccountID).executeSingle();
    }

    public static AccountChatSQL getFilePath(String filePath) {
        return new Select().from(AccountChatSQL.class).where("FilePath = ?", filePath).executeSingle();
    }

    public static List<AccountChatSQL> removeChat(String AccountID){
        return new Delete().from(AccountChatSQL.class).where("AccountID = ?",AccountID).execute();
    }

    /**
     * Pages one account's rows: limit 20 and offset 40 give matches 41 to 60. No ORDER BY is set,
     * so a page follows the order in which SQLite returns matching rows.
     */
    public static List<AccountChatSQL> setList(String AccountID,int  limit, int offset) {

        return new Select()
                .from(AccountChatSQL.class)
                .where("AccountID = ?",AccountID)
                .limit(String.valueOf(limit))
                .offset(String.valueOf(offset)).execute();
    }

    /**
     * Sorts by SQLite's implicit ROWID ascending and keeps one row. The result is a list holding
     * the row with the lowest ROWID, or an empty list for an empty table.
     */
    public static List<AccountChatSQL> getRowID() {
        return new Select()
                .from(AccountChatSQL.class)
                .orderBy("ROWID")
                .limit("1")
                .execute();
    }

}
