/* Stand-in for Umeng push's log helper (com.umeng.common.message.Log), written for this project;
 * not the real library. Hands the lines on to android.util.Log. */
package com.umeng.common.message;

public class Log {

    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        // Callers pass e.getMessage(), which may be null; android.util.Log refuses a null message.
        android.util.Log.e(String.valueOf(tag), String.valueOf(msg));
    }
}
