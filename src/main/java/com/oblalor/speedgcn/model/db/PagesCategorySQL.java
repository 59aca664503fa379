/*
 * Caches the category tree in the single ActiveAndroid table PagesCategory, where the type column
 * tells main-category rows from sub-category rows. Main rows fill the mainCategory columns. Sub
 * rows fill the subCategory columns and carry their parent's mainCategoryId, which is how children
 * are found. The insert and update methods take server objects, copy the one category name into
 * all three language columns, and save. Main rows are deleted all together, and sub rows one
 * parent at a time.
 */
package com.oblalor.speedgcn.model.db;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.oblalor.speedgcn.model.json.JMainCategories;
import com.oblalor.speedgcn.model.json.JSubCategories;

import java.util.List;
import java.util.Locale;

@Table(name = "PagesCategory")
public class PagesCategorySQL extends Model {

    /**
     * Values of the type column; every type-filtered query uses one of them, so a row with any
     * other type never matches those queries.
     */
    public static final int TYPE_CATEGORY_MAIN      = 0;
    public static final int TYPE_CATEGORY_SUB       = 1;

    /**
     * On sub rows this holds the parent's id, set by insertSubCategory and updateSubCategory.
     */
    @Column(name = "mainCategoryId")
    public String   mainCategoryId;
    @Column(name = "mainCategoryCN")
    public String   mainCategoryCN;
    @Column(name = "mainCategoryTW")
    public String   mainCategoryTW;
    @Column(name = "mainCategoryEN")
    public String   mainCategoryEN;
    @Column(name = "subCategoryId")
    public String   subCategoryId;
    @Column(name = "subCategoryCN")
    public String   subCategoryCN;
    @Column(name = "subCategoryTW")
    public String   subCategoryTW;
    @Column(name = "subCategoryEN")
    public String   subCategoryEN;
    /**
     * Written only by the insert methods; the update methods leave it as it is.
     */
    @Column(name = "type")
    public int      type;

    /**
     * ActiveAndroid needs this no-argument constructor to instantiate rows.
     */
    public PagesCategorySQL() {
        super();
    }

    // simply return all PagesCategory
    public static List<PagesCategorySQL> getAll() {
        return new Select()
                .from(PagesCategorySQL.class)
                .execute();
    }

    /**
     * Only main rows; sub rows share the table but the type filter excludes them.
     */
    public static List<PagesCategorySQL> getAllMainCategory() {
        return new Select()
                .from(PagesCategorySQL.class)
                .where("type = ?", TYPE_CATEGORY_MAIN)
                .execute();
    }

    /**
     * Children of one main category, found through the mainCategoryId that each sub row stores.
     */
    public static List<PagesCategorySQL> getAllSubCategoryByMainCategoryID(String mainCategoryID) {
        return new Select()
                .from(PagesCategorySQL.class)
                .where("mainCategoryId = ? AND type = ?", mainCategoryID, TYPE_CATEGORY_SUB)
                .execute();
    }

    /**
     * The type filter matters: sub rows hold the same mainCategoryId, and without it a child could
     * be returned instead of the parent.
     */
    public static PagesCategorySQL getDataByMainCategoryId(String mainCategoryID) {
        return new Select()
                .from(PagesCategorySQL.class)
                .where("mainCategoryId = ? AND type = ?", mainCategoryID, TYPE_CATEGORY_MAIN)
                .executeSingle();
    }

    /**
     * Returns the first sub row with this id, or null.
     */
    public static PagesCategorySQL getDataBySubCategoryId(String subCategoryID) {
        return new Select()
                .from(PagesCategorySQL.class)
                .where("subCategoryId = ? AND type = ?", subCategoryID, TYPE_CATEGORY_SUB)
                .executeSingle();
    }

    public static PagesCategorySQL deleteData(String pagesId, String ownerId) {
        return new Delete()
                .from(PagesCategorySQL.class)
                .where("pagesId = ? AND ownerId = ?", pagesId, ownerId)
                .executeSingle();
    }

    /**
     * Removes main rows only; sub rows stay until deleteAllSubCategoryByMainCategory is called for
     * each parent.
     */
    public static List<PagesCategorySQL> deleteAllMainCategory() {
        return new Delete().from(PagesCategorySQL.class)
                .where("type = ?", TYPE_CATEGORY_MAIN)
                .execute();
    }

    /**
     * Deletes one parent's children and leaves the parent row.
     */
    public static List<PagesCategorySQL> deleteAllSubCategoryByMainCategory(String mainCategoryId) {
        return new Delete().from(PagesCategorySQL.class)
                .where("mainCategoryId = ? AND type = ?", mainCategoryId, TYPE_CATEGORY_SUB)
                .execute();
    }

    public static PagesCategorySQL getPagesById(String pagesId) {
        return new Select()
                .from(PagesCategorySQL.class)
                .where("pagesId = ?", pagesId)
                .executeSingle();
    }

    /**
     * Always creates a new row, so inserting the same main category twice leaves two rows, and
     * getDataByMainCategoryId returns only one of them.
     */
    public static void insertMainCategory(Context context, JMainCategories jCategories) {
        PagesCategorySQL myPages = new PagesCategorySQL();
        Locale current = context.getResources().getConfiguration().locale;

        myPages.mainCategoryId      = jCategories.mainCategoryID.toString();
        // The server sends one name, so CN, TW and EN all hold the same text; toString() throws
        // NullPointerException if mainCategory is null.
        myPages.mainCategoryCN      = jCategories.mainCategory.toString();
        myPages.mainCategoryTW      = jCategories.mainCategory.toString();
        myPages.mainCategoryEN      = jCategories.mainCategory.toString();

        myPages.type = TYPE_CATEGORY_MAIN;

        myPages.save();

    }

    /**
     * A null row is ignored; type is not changed, so the row stays a main category.
     */
    public static void updateMainCategory(Context context, PagesCategorySQL myPages, JMainCategories jCategories) {
        if(myPages != null) {
            Locale current = context.getResources().getConfiguration().locale;

            myPages.mainCategoryId      = jCategories.mainCategoryID.toString();
            myPages.mainCategoryCN      = jCategories.mainCategory.toString();
            myPages.mainCategoryTW      = jCategories.mainCategory.toString();
            myPages.mainCategoryEN      = jCategories.mainCategory.toString();

            myPages.save();
        }
    }

    /**
     * mainCategoryID links the new row to its parent and is stored as given, without checking that
     * the parent exists.
     */
    public static void insertSubCategory(Context context, String mainCategoryID, JSubCategories jCategories) {
        PagesCategorySQL myPages = new PagesCategorySQL();
        Locale current = context.getResources().getConfiguration().locale;

        myPages.mainCategoryId      = mainCategoryID;
        myPages.subCategoryId      = jCategories.subCategoryID.toString();
        myPages.subCategoryCN      = jCategories.subCategory.toString();
        myPages.subCategoryTW      = jCategories.subCategory.toString();
        myPages.subCategoryEN      = jCategories.subCategory.toString();

        myPages.type = TYPE_CATEGORY_SUB;

        myPages.save();

    }

    /**
     * Can also move the row to another parent, because mainCategoryId is overwritten with the
     * argument.
     */
    public static void updateSubCategory(Context context, String mainCategoryID, PagesCategorySQL myPages, JSubCategories jCategories) {
        if(myPages != null) {
            Locale current = context.getResources().getConfiguration().locale;

            myPages.mainCategoryId      = mainCategoryID;
            myPages.subCategoryId      = jCategories.subCategoryID.toString();
            myPages.subCategoryCN      = jCategories.subCategory.toString();
            myPages.subCategoryTW      = jCategories.subCategory.toString();
            myPages.subCategoryEN      = jCategories.subCategory.toString();

            myPages.save();
        }
    }

}
