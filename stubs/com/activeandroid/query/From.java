/* Stand-in for the ActiveAndroid ORM (not the real library), written for this project: the body
 * of a Select or Delete on one model class. where() clauses are ANDed and their arguments bound
 * as ? parameters; orderBy, limit and offset shape a Select. The class's table is created the
 * first time it is queried. */
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class From {

    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private final List<String> mWhere = new ArrayList<String>();
    private final List<Object> mArgs = new ArrayList<Object>();
    private String mOrderBy;
    private Long mLimit;
    private Long mOffset;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    /** Adds a condition (ANDed with earlier ones); each ? takes the next argument. */
    public From where(String clause, Object... args) {
        mWhere.add(clause);
        if (args != null) {
            Collections.addAll(mArgs, args);
        }
        return this;
    }

    /** An ORDER BY expression, e.g. "date DESC". */
    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /** At most this many rows (a whole number). */
    public From limit(String limit) {
        mLimit = Long.parseLong(limit.trim());
        return this;
    }

    /** Skips this many rows (a whole number). */
    public From offset(String offset) {
        mOffset = Long.parseLong(offset.trim());
        return this;
    }

    /**
     * A Select returns the matching rows as models, in orderBy order. A Delete removes every
     * matching row and returns an empty list.
     */
    public <T extends Model> List<T> execute() {
        if (mDelete) {
            delete();
            return new ArrayList<T>();
        }
        return query(mLimit);
    }

    /**
     * A Select returns the first matching row, or null. A Delete removes every matching row and
     * returns null.
     */
    public <T extends Model> T executeSingle() {
        if (mDelete) {
            delete();
            return null;
        }
        List<T> list = query(1L);
        return list.isEmpty() ? null : list.get(0);
    }

    private <T extends Model> List<T> query(Long limit) {
        final TableInfo info = TableInfo.of(mType);
        SQLiteDatabase db = info.database();
        final List<Object> args = new ArrayList<Object>(mArgs);
        String sql = selectSql(info, limit, args);
        Cursor cursor = db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                TableInfo.bind(query, args.toArray());
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
        return info.loadAll(cursor);
    }

    /** SELECT * with the where, order, limit and offset parts; limit and offset are added to args. */
    private String selectSql(TableInfo info, Long limit, List<Object> args) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(TableInfo.quote(info.getTableName()));
        appendWhere(sql);
        if (mOrderBy != null) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        if (limit != null || mOffset != null) {
            sql.append(" LIMIT ?");
            args.add(limit != null ? limit : -1L);
        }
        if (mOffset != null) {
            sql.append(" OFFSET ?");
            args.add(mOffset);
        }
        return sql.toString();
    }

    private void appendWhere(StringBuilder sql) {
        for (int i = 0; i < mWhere.size(); i++) {
            sql.append(i == 0 ? " WHERE (" : " AND (").append(mWhere.get(i)).append(')');
        }
    }

    private void delete() {
        TableInfo info = TableInfo.of(mType);
        SQLiteDatabase db = info.database();
        String table = TableInfo.quote(info.getTableName());
        List<Object> args = new ArrayList<Object>(mArgs);
        StringBuilder sql = new StringBuilder("DELETE FROM ").append(table);
        if (mOrderBy != null || mLimit != null || mOffset != null) {
            // Only the rows that the same Select would return.
            sql.append(" WHERE ").append(TableInfo.quote(TableInfo.ID)).append(" IN (SELECT ")
                    .append(TableInfo.quote(TableInfo.ID)).append(selectSql(info, mLimit, args).substring("SELECT *".length()))
                    .append(')');
        } else {
            appendWhere(sql);
        }
        SQLiteStatement statement = db.compileStatement(sql.toString());
        try {
            TableInfo.bind(statement, args.toArray());
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }
}
