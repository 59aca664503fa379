package com.oblalor.speedgcn.constant;

public class AppConstant {
    public static String userId = "PREF_USER_ID";
    /**
     * International dialing prefix for China, including the leading plus sign.
     */
    public static final String CHINA_SERIAL_NUMBER = "+86";
    /**
     * Held only by apps signed like this one, so receivers registered with it take the app's own
     * broadcasts and no other app's.
     */
    public static final String BROADCAST_PERMISSION = "com.oblalor.speedgcn.permission.APP_BROADCAST";
}
