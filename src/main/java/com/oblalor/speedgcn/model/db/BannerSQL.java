/*
 * Stores banners in the Banners table. create builds and saves one row at once, list reads all
 * rows by createdTime, GetByID finds one by bannerID, and getDelete empties the table.
 */
package com.oblalor.speedgcn.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Banners")
public class BannerSQL extends Model {


    @Column(name = "bannerID")
    public String bannerID;
    @Column(name = "bannerTitle")
    public String bannerTitle;
    @Column(name = "bannerDesc")
    public String bannerDesc;
    @Column(name = "bannerImage")
    public String bannerImage;
    @Column(name = "webUrl")
    public String webUrl;
    @Column(name = "createdTime")
    public String createdTime;
    @Column(name = "productID")
    public int productID;
    @Column(name = "storeID")
    public int storeID;

    /**
     * ActiveAndroid builds models through a no-argument constructor, so this must stay.
     */
    public BannerSQL() {
        super();
    }
    /**
     * Each call saves a new row without checking bannerID, so two calls with the same id leave two
     * rows, and GetByID then returns only one of them. The returned object already has its
     * database id.
     */
    public static BannerSQL create(String bannerID, String bannerTitle,String bannerDesc, String bannerImage,
                                   String webUrl,String createdTime,int productID,int storeID) {
        BannerSQL mBanner = new BannerSQL();
        mBanner.bannerID = bannerID;
        mBanner.bannerTitle = bannerTitle;
        mBanner.bannerDesc = bannerDesc;
        mBanner.bannerImage = bannerImage;
        mBanner.webUrl = webUrl;
        mBanner.createdTime = createdTime;
        mBanner.productID = productID;
        mBanner.storeID = storeID;

        mBanner.save();
        return mBanner;
    }

    /**
     * createdTime is text, so ASC sorts by string order, which matches time order only if every
     * value shares one fixed format.
     */
    public static List<BannerSQL> list() {
        return new Select()
                .from(BannerSQL.class)
                .orderBy("createdTime ASC")
                .execute();
    }

    public static BannerSQL GetByID(String ID) {
        return new Select()
                .from(BannerSQL.class)
                .where("bannerID = ? ", ID)
                .executeSingle();
    }

    public static List<BannerSQL> getDelete() {
        return new Delete()
                .from(BannerSQL.class)
                .execute();
    }


}
