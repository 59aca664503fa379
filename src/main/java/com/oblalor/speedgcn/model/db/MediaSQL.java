/*
 * Maps rows of the Medias table through ActiveAndroid and offers a lookup by owner plus an upsert
 * keyed on mediaId, which links each media row to a ProductsSQL row.
 */
package com.oblalor.speedgcn.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Medias")
public class MediaSQL extends Model {

    @Column(name = "mediaId")
    public Long mediaId;

    @Column(name = "mediaUrl")
    public String mediaUrl;

    @Column(name = "videoViewCount")
    public Long videoViewCount;

    @Column(name = "product")
    public ProductsSQL product;

    @Column(name = "about")
    public String about;

    public static List<MediaSQL> getAllByOwnerId(String ownerId) {
        return new Select().from(MediaSQL.class).where("ownerId = ?", ownerId).execute();
    }

    /**
     * Finds the first row with this mediaId or starts a new one, then overwrites all five columns,
     * nulls included, and saves. Calling it twice with the same mediaId updates one row instead of
     * adding a second.
     */
    public static void insertOrUpdate(Long mediaId, String mediaUrl, Long videoViewCount, String about, ProductsSQL product) {

        MediaSQL media = new Select().from(MediaSQL.class).where("mediaId = ?", mediaId).executeSingle();
        if (media == null) {
            media = new MediaSQL();
        }

        media.mediaId = mediaId;
        media.mediaUrl = mediaUrl;
        media.videoViewCount = videoViewCount;
        media.about = about;
        media.product = product;
        media.save();

    }

}
