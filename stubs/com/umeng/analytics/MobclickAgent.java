/* Stand-in for Umeng's analytics SDK (com.umeng.analytics), written for this project; not the real
 * library. Analytics is an outside service, so these calls record and send nothing. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private MobclickAgent() {
    }

    /** Called from an activity's onResume; the stand-in sends no session data. */
    public static void onResume(Context context) {
    }

    /** Called from an activity's onPause; the stand-in sends no session data. */
    public static void onPause(Context context) {
    }
}
