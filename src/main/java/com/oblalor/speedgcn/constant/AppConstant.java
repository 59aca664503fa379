package com.oblalor.speedgcn.constant;

public class AppConstant {
    public static String userId = "PREF_USER_ID";
    /**
     * International dialing prefix for China, including the leading plus sign.
     */
    public static final String CHINA_SERIAL_NUMBER = "+86";
}
