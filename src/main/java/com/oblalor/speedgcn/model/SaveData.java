/*
 * Thin wrapper over one private SharedPreferences file named "data" that holds strings, booleans
 * and ints. The context lives in a static field set by the constructor, so a SaveData must be
 * constructed before any static method is called, and every call uses the context of the most
 * recently constructed instance.
 */
package com.oblalor.speedgcn.model;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveData {
    public SaveData(Context context) {
        SaveData.context = context;
    }

    static Context context;

    /**
     * commit() writes synchronously on the calling thread before returning.
     */
    public static void saveStringData(String type, String data) {
        SharedPreferences.Editor sharedata = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        sharedata.putString(type, data);
        sharedata.commit();
    }

    public static String getStringData(String type) {
        SharedPreferences sharedata = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // A missing key returns the text "null", not null, so callers compare against "null";
        // missing booleans return false and missing ints return 0.
        return sharedata.getString(type, "null");
    }

    public static void saveBooleanData(String type, boolean data) {
        SharedPreferences.Editor sharedata = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        sharedata.putBoolean(type, data);
        sharedata.commit();
    }

    public static boolean getBooleanData(String type) {
        SharedPreferences sharedata = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sharedata.getBoolean(type, false);
    }

    public static void saveIntData(String type, int data) {
        SharedPreferences.Editor sharedata = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        sharedata.putInt(type, data);
        sharedata.commit();
    }

    public static int getIntData(String type) {
        SharedPreferences sharedata = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sharedata.getInt(type, 0);
    }
}
