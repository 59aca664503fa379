/* Stand-in for the ActiveAndroid ORM (not the real library), written for this project: starts a
 * query that loads rows as models, e.g. new Select().from(ChatSQL.class).where("roomId = ?", id).execute(). */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    public Select() {
    }

    public From from(Class<? extends Model> type) {
        return new From(type, false);
    }
}
