/* Stand-in for the ActiveAndroid ORM (not the real library), written for this project: the base
 * class of the app's table classes (model/db). A model is one row of the table its @Table names;
 * save() inserts it, or updates its row once it has an id; delete() removes the row. */
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Select;

import java.util.List;

public abstract class Model {

    private Long mId;

    public Model() {
    }

    /** The row's primary key (column Id), or null while the model has not been saved. */
    public final Long getId() {
        return mId;
    }

    final void setId(Long id) {
        mId = id;
    }

    /**
     * Inserts the model as a new row and gives it its id, or, when it already has an id, writes
     * every column into that row (inserting it again under the same id if the row was deleted
     * meanwhile). Returns the id.
     */
    public final Long save() {
        TableInfo info = TableInfo.of(getClass());
        SQLiteDatabase db = info.database();
        ContentValues values = info.toValues(this);
        if (mId != null) {
            int updated = db.update(TableInfo.quote(info.getTableName()), values,
                    TableInfo.quote(TableInfo.ID) + " = ?", new String[]{mId.toString()});
            if (updated > 0) {
                return mId;
            }
            values.put(TableInfo.ID, mId);
        }
        mId = db.insertOrThrow(TableInfo.quote(info.getTableName()), null, values);
        return mId;
    }

    /** Deletes the model's row, if it has one. */
    public final void delete() {
        if (mId == null) {
            return;
        }
        TableInfo info = TableInfo.of(getClass());
        info.database().delete(TableInfo.quote(info.getTableName()),
                TableInfo.quote(TableInfo.ID) + " = ?", new String[]{mId.toString()});
    }

    /** The rows of another table whose column foreignKey holds this model's id. */
    protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(foreignKey + " = ?", getId()).execute();
    }
}
