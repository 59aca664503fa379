/*
 * Maps each row of the DownloadRecord table to an object through ActiveAndroid and offers static
 * queries and deletes keyed on appID, appName or the row Id.
 */
package com.oblalor.speedgcn.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "DownloadRecord")

public class DownloadAppTable extends Model {
    @Column(name = "appID")
    public String appID;    @Column(name = "appName")
    public String appName;    @Column(name = "downloadStatic")
    public String downloadStatic;


    public static List<DownloadAppTable> getAll(){
        return new Select().from(DownloadAppTable.class).execute();

    }

    /**
     * Despite the parameter name, the filter is on the appID column; the list holds every matching
     * row, so its size gives the count.
     */
    public static List<DownloadAppTable> getDownloadCount(String appname) {

        return new Select().from(DownloadAppTable.class).where("appID = ?", appname).execute();

    }

    public static DownloadAppTable removeId(Long ID) {
        // Id is the primary-key column that ActiveAndroid's Model adds to every table.
        return new Delete().from(DownloadAppTable.class).where("Id=?", ID).executeSingle();

    }

    /**
     * Looks up by appName and returns the first match, or null if there is none.
     */
    public static DownloadAppTable downloadStatic(String appName) {
        return new Select().from(DownloadAppTable.class).where("appName = ?", appName).executeSingle();
    }

    public static DownloadAppTable deleteAppId(String AppId) {
        return new Delete().from(DownloadAppTable.class).where("appID = ?", AppId).executeSingle();
    }
}
