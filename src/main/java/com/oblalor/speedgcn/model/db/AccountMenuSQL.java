/*
 * Maps AccountMenu rows, each a title, icon and web URL tied to one AccountChatSQL row.
 */
package com.oblalor.speedgcn.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "AccountMenu")
public class AccountMenuSQL extends Model {

    /**
     * ActiveAndroid stores the referenced row's id here, which is what items() and getMenuListByID
     * match on.
     */
    @Column(name = "ActionID")
    public AccountChatSQL ActionID;
    /**
     * Queries must use the column name Tittle, not the field name.
     */
    @Column(name = "Tittle")
    public String Title;
    @Column(name = "titleIcon")
    public String titleIcon;
    @Column(name = "webURL")
    public String webURL;

    public static List<Model> getMenuListByID(Long ActionID) {

        return new Select()
                .from(AccountMenuSQL.class)
                .where("ActionID = ?", ActionID)
                .execute();
    }

}
