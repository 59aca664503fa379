/* Stand-in for the ActiveAndroid ORM (not the real library), written for this project: starts a
 * delete, e.g. new Delete().from(BannerSQL.class).where("bannerID = ?", id).execute(). */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {

    public Delete() {
    }

    public From from(Class<? extends Model> type) {
        return new From(type, true);
    }
}
