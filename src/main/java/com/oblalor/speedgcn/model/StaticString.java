/*
 * Holds the string constants that other code shares as identifiers, grouped by the prefixes
 * ACTION_, PREF_, EXTRA_, BUNDLE_ and ARGUMENT_. The class has no methods and no state beyond
 * these public static final fields. Every value but one is the exact text of its own field name,
 * so a string seen at run time points straight back to its constant. ACTION_CHANGE_LANGUAGE is the
 * exception: it carries the same text as ACTION_CHANGED_LANGUAGE. Each field is a compile-time
 * constant, so the Java compiler copies its text into every class that reads it, and a changed
 * value reaches those classes only after they are recompiled too.
 */
package com.oblalor.speedgcn.model;

/**
 * Everything here is a static constant, so callers read a value as StaticString.NAME and never
 * need an instance.
 */
public class StaticString {

    /**
     * Values are compared as plain strings, so two constants collide only when their text is
     * equal. Keeping each value identical to its field name makes accidental collisions unlikely
     * and keeps the field's identity visible in the value itself.
     */
    public static final String ACTION_EXAMPLE = "ACTION_EXAMPLE";
    public static final String ACTION_LOGOUT = "ACTION_LOGOUT";
    public static final String ACTION_FINISH = "ACTION_FINISH";
    public static final String ACTION_NEW_FEED_LIST_UPDATE = "ACTION_NEW_FEED_LIST_UPDATE";
    public static final String ACTION_NEW_FEED_LIST_FINISH = "ACTION_NEW_FEED_LIST_FINISH";
    public static final String ACTION_NEW_FEED_LIST_REFRESH = "ACTION_NEW_FEED_LIST_REFRESH";
    public static final String ACTION_NEW_FEED_LIST_COMMENT_UPDATE = "ACTION_NEW_FEED_LIST_COMMENT_UPDATE";
    public static final String ACTION_NEW_FEED_LIST_COMMENT_COUNT = "ACTION_NEW_FEED_LIST_COMMENT_COUNT";
    public static final String ACTION_NEW_FEED_LIST_COMMENT_REMOVE_COUNT = "ACTION_NEW_FEED_LIST_COMMENT_REMOVE_COUNT";
    public static final String ACTION_NEW_FEED_LIST_COMMENT_COUNT_UPDATE = "ACTION_NEW_FEED_LIST_COMMENT_COUNT_UPDATE";
    public static final String ACTION_NEW_FEED_LIKE_COUNT_UPDATE = "ACTION_NEW_FEED_LIKE_COUNT_UPDATE";
    public static final String ACTION_UPDATE_COVER = "ACTION_UPDATE_COVER";
    public static final String ACTION_UPDATE_PROFILE = "ACTION_UPDATE_PROFILE";
    public static final String ACTION_START_NEW_CHAT = "ACTION_START_NEW_CHAT";
    public static final String ACTION_LEVEL_UPDATE = "ACTION_LEVEL_UPDATE";
    public static final String ACTION_ADDED_FRIEND = "ACTION_ADDED_FRIEND";
    public static final String ACTION_ADDED_NEW_LABEL = "ACTION_ADDED_NEW_LABEL";

    /**
     * The finish-login and finish-register actions hold separate texts, so code that matches one
     * of them is not triggered by the other.
     */
    public static final String ACTION_FINISH_LOGIN = "ACTION_FINISH_LOGIN";
    public static final String ACTION_FINISH_REGISTER = "ACTION_FINISH_REGISTER";

    /**
     * PREF_TimeZone keeps mixed case in both its name and its value. String comparison is
     * case-sensitive, so an all-uppercase spelling such as PREF_TIMEZONE would not match it.
     */
    public static final String PREF_TimeZone = "PREF_TimeZone";
    public static final String PREF_COOKIE = "PREF_COOKIE";
    public static final String PREF_SPEEDG_ID = "PREF_SPEEDG_ID";
    public static final String PREF_USER_ID = "PREF_USER_ID";
    public static final String PREF_IMEI = "PREF_IMEI";
    public static final String PREF_TOKEN = "PREF_TOKEN";
    public static final String PREF_INTRO_PAGE = "PREF_INTRO_PAGE";
    public static final String PREF_LOGINTYPE = "PREF_LOGINTYPE";
    public static final String PREF_USERNAME = "PREF_USERNAME";
    /**
     * The EXAMPLE constants in the different prefix groups have distinct texts, so they do not
     * stand in for each other even though they share a suffix.
     */
    public static final String PREF_EXAMPLE = "PREF_EXAMPLE";
    public static final String EXTRA_EXAMPLE = "EXTRA_EXAMPLE";
    public static final String BUNDLE_EXAMPLE = "BUNDLE_EXAMPLE";
    public static final String ARGUMENT_EXAMPLE = "ARGUMENT_EXAMPLE";
    /**
     * Latitude and longitude are two separate keys. These constants hold only the key text;
     * nothing here fixes the type or format of what is kept under them.
     */
    public static final String PREF_LATITUDE = "PREF_LATITUDE";
    public static final String PREF_LONGITUDE = "PREF_LONGITUDE";
    public static final String PREF_ISLOGIN = "PREF_ISLOGIN";
    public static final String PREF_SUBROLE = "PREF_SUBROLE";
    public static final String PREF_COVER_URL = "PREF_COVER_URL";
    public static final String PREF_LOGIN_ID = "PREF_LOGIN_ID";
    public static final String PREF_SHOW_PHONE = "PREF_SHOW_PHONE";
    public static final String PREF_SHOW_EMAIL = "PREF_SHOW_EMAIL";
    public static final String PREF_FILL_IN_ALL_INFO = "PREF_FILL_IN_ALL_INFO";
    public static final String PREF_NICKNAME = "PREF_NICKNAME";
    public static final String PREF_UPLOAD_VIDEO = "PREF_UPLOAD_VIDEO";
    public static final String PREF_EMAIL = "PREF_EMAIL";
    public static final String PREF_PASSWORD = "PREF_PASSWORD";

    public static final String ACTION_CATEGORY_COLLAPSE = "ACTION_CATEGORY_COLLAPSE";
    public static final String ACTION_SUB_CATEGORY_CHOOSED = "ACTION_SUB_CATEGORY_CHOOSED";
    public static final String ACTION_VIDEO_FULL_SCREEN_ACTION = "ACTION_VIDEO_FULL_SCREEN_ACTION";
    public static final String ACTION_FORWARD_ARRAY_UPDATE = "ACTION_FORWARD_ARRAY_UPDATE";
    public static final String ACTION_FORWARD_CHAT_TO_CHAT_ROOM = "ACTION_FORWARD_CHAT_TO_CHAT_ROOM";
    public static final String ACTION_FORWARD_CHAT_DONE = "ACTION_FORWARD_CHAT_DONE";

    /**
     * PREF_PAYMENT_URL and EXTRA_PAYMENT_URL further down have different texts, so a value kept
     * under one key is not found under the other.
     */
    public static final String PREF_PAYMENT_URL = "PREF_PAYMENT_URL";
    public static final String ACTION_PAYMENT_SUCCESS = "ACTION_PAYMENT_SUCCESS";
    public static final String ACTION_PAYMENT_SUCCESS_PAID_B4 = "ACTION_PAYMENT_SUCCESS_PAID_B4";
    public static final String ACTION_PAYMENT_FAILED = "ACTION_PAYMENT_FAILED";
    public static final String ACTION_PAYMENT_LATER = "ACTION_PAYMENT_LATER";

    public static final String EXTRA_PAGE_NAME = "EXTRA_PAGE_NAME";
    public static final String EXTRA_PAGE_ID = "EXTRA_PAGE_ID";
    public static final String EXTRA_GROUP_ID = "EXTRA_GROUP_ID";

    /**
     * ACTION_CHANGE_LANGUAGE holds the same text as ACTION_CHANGED_LANGUAGE on the next line, so
     * the two compare equal with equals and any code matching either string matches both. Changing
     * just one of the two values would split them apart.
     */
    public static final String ACTION_CHANGE_LANGUAGE = "ACTION_CHANGED_LANGUAGE";
    public static final String ACTION_CHANGED_LANGUAGE = "ACTION_CHANGED_LANGUAGE";
    public static final String PREF_LANGUAGE = "PREF_LANGUAGE";
    public static final String EXTRA_SELECT = "EXTRA_SELECT";
    public static final String ACTION_DISCOVERY_SEARCH = "ACTION_DISCOVERY_SEARCH";
    public static final String ACTION_DISCOVERY_CHANGE = "ACTION_DISCOVERY_CHANGE";
    public static final String ACTION_CUSTOM_GALLERY_SELECTED = "ACTION_CUSTOM_GALLERY_SELECTED";

    /**
     * The room and broadcast forms of invite, kick-out and leave are six distinct texts that
     * differ only in their ROOM or BROADCAST ending.
     */
    public static final String ACTION_JOINED_GROUP = "ACTION_JOINED_GROUP";
    public static final String ACTION_INVITE_ROOM = "ACTION_INVITE_ROOM";
    public static final String ACTION_KICK_OUT_FROM_ROOM = "ACTION_KICK_OUT_FROM_ROOM";
    public static final String ACTION_LEAVE_ROOM = "ACTION_LEAVE_ROOM";
    public static final String ACTION_INVITE_BROADCAST = "ACTION_INVITE_BROADCAST";
    public static final String ACTION_KICK_OUT_BROADCAST = "ACTION_KICK_OUT_BROADCAST";
    public static final String ACTION_LEAVE_BROADCAST = "ACTION_LEAVE_BROADCAST";
    public static final String ACTION_CREATED_ROOM = "ACTION_CREATED_ROOM";
    public static final String ACTION_SHARE_LOCATION = "ACTION_SHARE_LOCATION";
    public static final String ACTION_OPEN_GROUP_CHAT_HISTORY = "ACTION_OPEN_GROUP_CHAT_HISTORY";
    public static final String EXTRA_POST_STATUS = "EXTRA_POST_STATUS";
    public static final String ACTION_CHANGE_VIEW = "ACTION_CHANGE_VIEW";
    /**
     * This value uses CLEAR, while ACTION_CLEAN_NOTIFICATION_UNREAD_COUNT further down uses CLEAN.
     * They are therefore different strings and never match each other.
     */
    public static final String ACTION_CLEAR_NOTIFICATION_UNREAD_COUNT = "ACTION_CLEAR_NOTIFICATION_UNREAD_COUNT";

    public static final String ACTION_SEND_EMOTICON = "ACTION_SEND_EMOTICON";
    public static final String ACTION_SEND_VIDEO = "ACTION_SEND_VIDEO";
    /**
     * The three room-notification keys share a prefix but are separate strings, each with its own
     * value.
     */
    public static final String PREF_NOTIFICATION_ROOM_OFF = "PREF_NOTIFICATION_ROOM_OFF";
    public static final String PREF_NOTIFICATION_ROOM_UNREAD_COUNT = "PREF_NOTIFICATION_ROOM_UNREAD_COUNT";
    public static final String PREF_NOTIFICATION_ROOM_BG = "PREF_NOTIFICATION_ROOM_BG";

    public static final String ACTION_OPEN_DISCOVERY_PUBLIC_GROUP = "ACTION_OPEN_DISCOVERY_PUBLIC_GROUP";
    public static final String EXTRA_PAGE_COVER = "EXTRA_PAGE_COVER";
    /**
     * Like every PREF_ constant here, this holds only the key text; this class does not set what
     * is kept under it.
     */
    public static final String PREF_SERVER_JSON_COMMENT_LIST = "PREF_SERVER_JSON_COMMENT_LIST";

    public static final String ACTION_VERIFY_SUCCESS = "ACTION_VERIFY_SUCCESS";
    public static final String ACTION_RESTORE_SUCCESS = "ACTION_RESTORE_SUCCESS";

    public static final String ACTION_PAGES_UPDATE = "ACTION_PAGES_UPDATE";
    public static final String ACTION_PAGES_UPDATE_LOCATION = "ACTION_PAGES_UPDATE_LOCATION";
    public static final String ACTION_GROUP_CHAT_UPDATE = "ACTION_GROUP_CHAT_UPDATE";
    public static final String ACTION_EVENT_UPDATE = "ACTION_EVENT_UPDATE";

    /**
     * The text of ACTION_START_NEW_CHAT_TO_CHAT_ROOM begins with the full text of
     * ACTION_START_NEW_CHAT. Code that tests by prefix rather than by equality would therefore
     * catch both, while equals keeps them distinct.
     */
    public static final String ACTION_START_NEW_CHAT_TO_CHAT_ROOM = "ACTION_START_NEW_CHAT_TO_CHAT_ROOM";
    public static final String ACTION_UPDATE_CHAT = "ACTION_UPDATE_CHAT";

    public static final String ACTION_UPDATE_PAGES_SELECT_FRAGMENT = "ACTION_UPDATE_PAGES_SELECT_FRAGMENT";
    public static final String ACTION_SUCCESS_DELETE_PAGES = "ACTION_SUCCESS_DELETE_PAGES";
    public static final String ACTION_REFRESH_PAGE_INVITE_PAGE = "ACTION_REFRESH_PAGE_INVITE_PAGE";
    public static final String ACTION_UPDATE_PAGE_INVITE_UNREAD_COUNT = "ACTION_UPDATE_PAGE_INVITE_UNREAD_COUNT";

    public static final String ACTION_REFRESH_USER_LIST = "ACTION_REFRESH_USER_LIST";
    public static final String ACTION_REFRESH_JOIN_LIKE_LIST = "ACTION_REFRESH_JOIN_LIKE_LIST";
    public static final String ACTION_REFRESH_BUDDY_LIST = "ACTION_REFRESH_BUDDY_LIST";

    /**
     * The unread-count actions come in UPDATE and CLEAN forms, with a distinct text for each area.
     * An area's update string and clean string are never equal to each other.
     */
    public static final String ACTION_UPDATE_PRIVATE_CHAT_UNREAD_COUNT = "ACTION_UPDATE_PRIVATE_CHAT_UNREAD_COUNT";
    public static final String ACTION_CLEAN_NEW_JOIN_UNREAD_COUNT = "ACTION_CLEAN_NEW_JOIN_UNREAD_COUNT";
    public static final String ACTION_CLEAN_NEW_LIKE_UNREAD_COUNT = "ACTION_CLEAN_NEW_LIKE_UNREAD_COUNT";
    public static final String ACTION_CLEAN_JOIN_MEMBER_REQUEST_UNREAD_COUNT = "ACTION_CLEAN_JOIN_MEMBER_REQUEST_UNREAD_COUNT";
    public static final String ACTION_CLEAN_GROUP_REQUEST_UNREAD_COUNT = "ACTION_CLEAN_GROUP_REQUEST_UNREAD_COUNT";
    public static final String ACTION_UPDATE_GROUP_CHAT_UNREAD_COUNT = "ACTION_UPDATE_GROUP_CHAT_UNREAD_COUNT";
    public static final String ACTION_UPDATE_PAGE_CHAT_UNREAD_COUNT = "ACTION_UPDATE_PAGE_CHAT_UNREAD_COUNT";
    public static final String ACTION_UPDATE_PAGES_UNREAD_COUNT = "ACTION_UPDATE_PAGES_UNREAD_COUNT";
    public static final String ACTION_NEW_FEED_NEW_ADD = "ACTION_NEW_FEED_NEW_ADD";
    public static final String ACTION_REMOVE_LEVEL_USER = "ACTION_REMOVE_LEVEL_USER";
    public static final String ACTION_REFRESH_LEVEL_USER = "ACTION_REFRESH_LEVEL_USER";
    public static final String ACTION_CLEAN_PAGES_INVITE_UNREAD_COUNT = "ACTION_CLEAN_PAGES_INVITE_UNREAD_COUNT";
    public static final String ACTION_NOTIFICATION_UNREAD_COUNT_UPDATE = "ACTION_NOTIFICATION_UNREAD_COUNT_UPDATE";

    /**
     * This CLEAN notification action and the CLEAR one declared earlier are separate texts. Code
     * must match the exact constant it expects.
     */
    public static final String ACTION_CLEAN_NOTIFICATION_UNREAD_COUNT = "ACTION_CLEAN_NOTIFICATION_UNREAD_COUNT";
    public static final String ACTION_REFRESH_NOTIFICATION_LIST = "ACTION_REFRESH_NOTIFICATION_LIST";

    public static final String ACTION_UPDATE_CATEGORY = "ACTION_UPDATE_CATEGORY";
    public static final String ACTION_UPDATE_HISTORY = "ACTION_UPDATE_HISTORY";
    public static final String ACTION_CLEAN_ALL_HISTORY = "ACTION_CLEAN_ALL_HISTORY";
    public static final String ACTION_UPDATE_FAV = "ACTION_UPDATE_FAV";

    /**
     * The pages-create and page-group-create success actions are distinct strings, so each outcome
     * is matched on its own.
     */
    public static final String ACTION_PAGES_CREATE_SUCCESS = "ACTION_PAGES_CREATE_SUCCESS";
    public static final String ACTION_PAGE_GROUP_CREATE_SUCCESS = "ACTION_PAGE_GROUP_CREATE_SUCCESS";

    public static final String ACTION_PAGES_EDIT_SUCCESS = "ACTION_PAGES_EDIT_SUCCESS";

    /**
     * The GOLDEN_BELL keys spell the words out in full, while the actions below use the short GB
     * form. The two groups share no text, so matching on one spelling does not catch the other.
     */
    public static final String PREF_GOLDEN_BELL_TNC = "PREF_GOLDEN_BELL_TNC";
    public static final String PREF_GOLDEN_BELL_PAGE_ID = "PREF_GOLDEN_BELL_PAGE_ID";
    public static final String PREF_GOLDEN_BELL_PAGE_GROUP_ID = "PREF_GOLDEN_BELL_PAGE_GROUP_ID";
    public static final String PREF_GOLDEN_BELL_SUBMIT_VIDEO_DATA = "PREF_GOLDEN_BELL_SUBMIT_VIDEO_DATA";
    public static final String PREF_GOLDEN_BELL_VIDEO_LENGTH = "PREF_GOLDEN_BELL_VIDEO_LENGTH";
    public static final String ACTION_GB_SUBMIT_VIDEO_SUCCESS = "ACTION_GB_SUBMIT_VIDEO_SUCCESS";
    public static final String ACTION_GB_VOTE_SUCCESS = "ACTION_GB_VOTE_SUCCESS";
    public static final String ACTION_GB_JUDGE_APPROVED_OR_REJECTED = "ACTION_GB_JUDGE_APPROVED_OR_REJECTED";
    public static final String ACTION_GB_REMOVE_VIDEO_SUCCESS = "ACTION_GB_REMOVE_VIDEO_SUCCESS";

    /**
     * Success and failure of the token upload are two separate strings rather than one string plus
     * a status, so each outcome is matched by its own constant.
     */
    public static final String ACTION_SUCCESS_UPLOAD_TOKEN = "ACTION_SUCCESS_UPLOAD_TOKEN";
    public static final String ACTION_FAIL_UPLOAD_TOKEN = "ACTION_FAIL_UPLOAD_TOKEN";

    public static final String EXTRA_PAYMENT_URL = "EXTRA_PAYMENT_URL";
    public static final String ACTION_TRIM_VIDEO_SUCCESS = "ACTION_TRIM_VIDEO_SUCCESS";

    /**
     * The rule that a value equals its field name holds only because each line is written that
     * way. Nothing in this class enforces it for a constant added later.
     */
    public static final String PREF_TOTAL_PAGE_CAN_CREATE = "PREF_TOTAL_PAGE_CAN_CREATE";

}
