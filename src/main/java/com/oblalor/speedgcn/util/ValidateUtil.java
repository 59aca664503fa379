package com.oblalor.speedgcn.util;

import java.util.regex.Pattern;

/**
 * Input rules of the login, register, forgot-password and change-password screens. Phone numbers
 * are checked without their area code, which the screens pick separately (+86, +852, +853).
 */
public class ValidateUtil {

    /** Mainland China mobile: 11 digits starting 13 to 19, e.g. "13800000000". */
    private static final Pattern PHONE_CHINA = Pattern.compile("^1[3-9]\\d{9}$");
    /** Hong Kong mobile: 8 digits starting 5, 6, 8 or 9, e.g. "91234567". */
    private static final Pattern PHONE_HONG_KONG = Pattern.compile("^[5689]\\d{7}$");
    /** Macau mobile: 8 digits starting 6, e.g. "66123456". */
    private static final Pattern PHONE_MACAU = Pattern.compile("^6\\d{7}$");
    /** Password: 6 to 16 letters or digits. */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

    public static boolean isValidatePhone(String phone) {
        return matches(PHONE_CHINA, phone);
    }

    public static boolean isValidatePhoneHongKong(String phone) {
        return matches(PHONE_HONG_KONG, phone);
    }

    public static boolean isValidatePhoneMaCao(String phone) {
        return matches(PHONE_MACAU, phone);
    }

    public static boolean isValidatePassword(String password) {
        return matches(PASSWORD, password);
    }

    private static boolean matches(Pattern pattern, String text) {
        return text != null && pattern.matcher(text).matches();
    }
}
