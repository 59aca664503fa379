/*
 * Caches product categories in one table, with the type column separating main rows from sub rows;
 * a sub row points to its parent through mainCategoryId. A name is written only to the column for
 * the device locale: CN for Simplified Chinese, TW for Traditional Chinese and EN for any other
 * locale, so the other language columns keep their earlier values, or null on a new row.
 * insertMainCategory always adds a new row, while updateMainCategory edits a row the caller has
 * already fetched. insertSubCategory first looks the row up by subCategoryId and creates one only
 * when none is found.
 */
package com.oblalor.speedgcn.model.db;

import android.content.Context;
import android.text.Html;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.oblalor.speedgcn.model.json.JProductCategories;

import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;

@Table(name = "StoresCategory")
public class StoresCategorySQL extends Model {
    
    /**
     * These are the values stored in the type column, and every query below filters on one of them
     * to keep main and sub rows apart.
     */
    public final static int TYPE_CATEGORY_MAIN = 0;
    public final static int TYPE_CATEGORY_SUB = 1;
    
    @Column(name = "type")
    public int type;
    
    @Column(name = "mainCategoryId")
    public String mainCategoryId;
    
    @Column(name = "mainCategoryEN")
    public String mainCategoryEN;
    
    @Column(name = "mainCategoryTW")
    public String mainCategoryTW;
    
    @Column(name = "mainCategoryCN")
    public String mainCategoryCN;
    
    @Column(name = "subCategoryId")
    public String subCategoryId;
    
    @Column(name = "subCategoryEN")
    public String subCategoryEN;
    
    @Column(name = "subCategoryTW")
    public String subCategoryTW;
    
    @Column(name = "subCategoryCN")
    public String subCategoryCN;
    
    /**
     * Copied from the JSON for main rows only, as insertSubCategory never sets this field.
     */
    @Column(name = "subCategory")
    public boolean subCategory;

    public static List<StoresCategorySQL> getAll() {
        return new Select().from(StoresCategorySQL.class).execute();
    }
    
    public static List<StoresCategorySQL> getAllMainCategory() {
        return new Select().from(StoresCategorySQL.class).where("type = ?", TYPE_CATEGORY_MAIN).execute();
    }
    
    public static List<StoresCategorySQL> getAllSubCategoryByMainCategoryID(String mainCategoryId) {
        // Selects the children of one parent; a parent id with no sub rows gives an empty list.
        return new Select().from(StoresCategorySQL.class).where("mainCategoryId = ? AND type = ?", mainCategoryId, TYPE_CATEGORY_SUB).execute();
    }
    
    public static StoresCategorySQL getDataByMainCategoryId(String mainCategoryId) {
        // Returns the first main row with this id or null, and updateMainCategory ignores a null
        // row.
        return new Select().from(StoresCategorySQL.class).where("mainCategoryId = ? AND type = ?", mainCategoryId, TYPE_CATEGORY_MAIN).executeSingle();
    }
    
    public static StoresCategorySQL getDataBySubCategoryId(String subCategoryId) {
        return new Select().from(StoresCategorySQL.class).where("subCategoryId = ? AND type = ?", subCategoryId, TYPE_CATEGORY_SUB).executeSingle();
    }

    public static StoresCategorySQL deleteData(String pagesId, String ownerId) {
        return new Delete().from(StoresCategorySQL.class).where("pagesId = ? AND ownerId = ?", pagesId, ownerId).executeSingle();
    }
    
    public static List<StoresCategorySQL> deleteAllMainCategory() {
        // Deletes only main rows, so sub rows that pointed to them stay in the table.
        return new Delete().from(StoresCategorySQL.class).where("type = ?", TYPE_CATEGORY_MAIN).execute();
    }
    
    public static List<StoresCategorySQL> deleteAllSubCategoryByMainCategory(String mainCategoryId) {
        return new Delete().from(StoresCategorySQL.class).where("mainCategoryId = ? AND type = ?", mainCategoryId, TYPE_CATEGORY_SUB).execute();
    }
    
    public static StoresCategorySQL getPagesById(String pagesId) {
        return new Select().from(StoresCategorySQL.class).where("pagesId = ?", pagesId).executeSingle();
    }

    /**
     * No lookup happens first, so each call adds a row; to refresh an existing main category,
     * fetch it with getDataByMainCategoryId and pass it to updateMainCategory.
     */
    public static void insertMainCategory(Context context, JProductCategories itemValue) {
        StoresCategorySQL sql = new StoresCategorySQL();
        Locale locale = context.getResources().getConfiguration().locale;
        sql.mainCategoryId = itemValue.id.toString();
        // Html.fromHtml turns entities into characters, so "A &amp; B" is stored as "A & B".
        String name = Html.fromHtml(itemValue.name).toString();
        System.out.println("name: " + name);
        // Locale.equals compares language, country and variant, so zh_CN matches here but zh_HK or
        // a bare "zh" falls through to the EN column.
        if(locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            sql.mainCategoryCN = name;
        } else if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
            sql.mainCategoryTW = name;
        } else {
            sql.mainCategoryEN = name;
        }
        sql.type = TYPE_CATEGORY_MAIN;
        sql.subCategory = itemValue.subCategory;
        sql.save();
    }

    public static void updateMainCategory(Context context, StoresCategorySQL sql,
            JProductCategories itemValue) {
        // A null row makes the call a no-op, so nothing is inserted when the category is missing.
        if(sql != null) {
            Locale locale = context.getResources().getConfiguration().locale;
            
            // Update decodes differently from insert: URL-decoding first, then only &amp; is
            // replaced. For example, "A+%26amp;+B" becomes "A & B". A malformed % sequence throws,
            // and this method does not catch it.
            String name = URLDecoder.decode(itemValue.name);
            name = name.replace("&amp;", "&");
            // The type column is left as it was, so the row stays a main category.
            sql.mainCategoryId = itemValue.id.toString();
            
            if(locale.equals(Locale.SIMPLIFIED_CHINESE)) {
                sql.mainCategoryCN = name;
            } else if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
                sql.mainCategoryTW = name;
            } else {
                sql.mainCategoryEN = name;
            }
            sql.subCategory = itemValue.subCategory;
            sql.save();
        }
    }

    public static void insertSubCategory(Context context, String mainCategoryID,
            JProductCategories itemValue) {
        
        // Reuses any row that already has this sub id, which makes repeated calls update rather
        // than duplicate it; mainCategoryId is then overwritten, so the row can be moved to a
        // different parent.
        StoresCategorySQL sql = getDataBySubCategoryId(itemValue.id.toString());
        
        if(sql == null) {
            sql = new StoresCategorySQL();
        }
        
        Locale locale = context.getResources().getConfiguration().locale;
        String name = Html.fromHtml(itemValue.name).toString();
        sql.mainCategoryId = mainCategoryID;
        sql.subCategoryId = itemValue.id.toString();
        
        if(locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            sql.subCategoryCN = name;
        } else if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
            sql.subCategoryTW = name;
        } else {
            sql.subCategoryEN = name;
        }
        // Set on every write, so both a reused row and a new one end up marked as sub.
        sql.type = TYPE_CATEGORY_SUB;
        sql.save();
    }

}
