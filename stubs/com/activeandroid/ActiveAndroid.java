/* Stand-in for the ActiveAndroid ORM (not the real library), written for this project: opens the
 * app's SQLite database ("Application.db" in the app's database folder). Tables are not scanned
 * for here; each Model class creates its own table the first time it is saved or queried (see
 * TableInfo). */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class ActiveAndroid {

    /** File name of the database, in the app's database folder. */
    public static final String DATABASE_NAME = "Application.db";

    private static SQLiteDatabase sDatabase;
    private static String sPath;

    private ActiveAndroid() {
    }

    /**
     * Opens the database. Calling it again with the same app is cheap and keeps the open
     * database; a context whose database folder differs (a new app instance) reopens it there.
     */
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String path = app.getDatabasePath(DATABASE_NAME).getPath();
        if (sDatabase != null && sDatabase.isOpen() && path.equals(sPath)) {
            return;
        }
        if (sDatabase != null && sDatabase.isOpen()) {
            sDatabase.close();
        }
        sDatabase = app.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        sPath = path;
        TableInfo.databaseOpened();
    }

    /** The open database; initialize(Context) must have been called. Used by Model and the queries. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (sDatabase == null || !sDatabase.isOpen()) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
        }
        return sDatabase;
    }
}
