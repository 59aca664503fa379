/*
 * Turns each push message from the Umeng push service into a system notification, and for some
 * kinds also into database writes and in-app broadcasts. onMessage parses the message body into a
 * UMessage and reads string values from its extra map. A first switch maps the "action" value to a
 * NotificationStatic constant; without an action, the presence of "message" or "msg" decides
 * instead. A second switch on that constant builds and posts the notification, choosing the target
 * screen by whether SocketService.socket is connected. Chat messages may also update ChatSQL and
 * HistorySQL rows and use the inbox or big-picture helpers below.
 */
package com.oblalor.speedgcn.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.activeandroid.ActiveAndroid;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.constant.AppConstant;
import com.oblalor.speedgcn.model.db.AccountChatSQL;
import com.oblalor.speedgcn.model.db.AccountMenuSQL;
import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.db.ChatSQL;
import com.oblalor.speedgcn.model.db.HistorySQL;
import com.oblalor.speedgcn.model.emo.EmoticonEngine;
import com.oblalor.speedgcn.model.json.JUser;
import com.oblalor.speedgcn.model.socket.SocketService;
import com.oblalor.speedgcn.view.IntroActivity;
import com.oblalor.speedgcn.view.LandingActivity;
import com.oblalor.speedgcn.view.chat.ChatActivity;
import com.umeng.common.message.Log;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Most instance fields here, such as mNotificationStatic, buddySQL, historySQL and json, are
 * reassigned inside onMessage rather than passed as arguments. A value written by one message can
 * therefore still be present when the next message reaches a case that does not overwrite it.
 */
public class MyPushIntentService extends UmengBaseIntentService {
    private static final String TAG = MyPushIntentService.class.getName();

    String registration;
    /**
     * Set in onCreate by casting the application context. onMessage uses it to resolve a buddy's
     * display name in the chat case and to hand the NotificationManager to other code in the
     * post-comment case.
     */
    MyApplication getData;
    /**
     * json is assigned in the account-message case and set back to null in the left-room case. The
     * chat case declares its own local json, which hides this field there. jsonMenu holds the
     * "ResponseMenu" object of a menu-type account message.
     */
    JSONObject json, jsonMenu;
    /**
     * Created in onCreate. The stored user id is still read through the static
     * SaveData.getStringData(AppConstant.userId) throughout onMessage.
     */
    SaveData save;
    String type;

    /**
     * Public static values written by the account-message case from the JSON in param1, so other
     * classes can read the last account message received. The four Menu fields are only written
     * when keywordType is "Menu", so for other types they keep whatever an earlier message left.
     */
    public static String accountName, accountID, userName, userID, Image, responseContent, withQuickMenu, MenuID, MenuTitle, accountType, MenuIcon, MenuWebURL;
    /**
     * Assigned only in sendNotification; onMessage declares a local variable of the same name and
     * posts through that one.
     */
    private NotificationManager mNotificationManager;
    /**
     * The id sendNotification posts under. It is equal to the literal 1 used by the group and page
     * cases in onMessage, so all of those notifications share and replace one slot.
     */
    public static final int NOTIFICATION_ID = 1;
    public EmoticonEngine emoEngine;
    /**
     * Created lazily in the account-message case and then kept, so later account messages handled
     * by the same service object fill in the same AccountChatSQL instance instead of a fresh one.
     */
    AccountChatSQL accountChatSQL;

    /*RequestFriendNotification*/
    static final String actionRequestFriend = "requestfriend";
    /**
     * Each action constant is compared with the "action" extra in the first switch of onMessage.
     * The match is exact and case-sensitive, so any other spelling falls to the default branch and
     * nothing is posted.
     */
    static final String actionAcceptFriend = "acceptfriend";
    static final String actionRejectRequest = "rejectrequest";
    static final String actionCancelRequest = "cancelrequest";
    static final String actionUpdateVersion = "updateVersion";
    static final String actionAccountMsg = "PublicAccountMSG";
    /**
     * This action reads its room from the "id" extra and the display name from the "name" extra,
     * not from the numbered params.
     */
    static final String actionLeavedRoom = "leaved-room";

    /**
     * Written in the account-message case with the same value as accountID.
     */
    public static String roomID;

    /**
     * buddySQL and historySQL hold the last row looked up by whichever case ran most recently;
     * they are only meaningful inside that case.
     */
    BuddySQL buddySQL;
    HistorySQL historySQL;

    /**
     * Result of the first switch in onMessage. It chooses the branch of the second switch; null
     * means no notification is built at all.
     */
    NotificationStatic mNotificationStatic;

    NotificationCompat.Builder builder;

    /**
     * Used only as routing keys between the two switches. The numbers in the constant names are
     * not the ids passed to notify; those are the literals 0, 1 and 100 and, for comments, the
     * feed id.
     */
    public enum NotificationStatic {
        NOTIFICATION1_RequestFriend,
        NOTIFICATION2_AcceptFriend,
        NOTIFICATION3_RejectRequest,
        NOTIFICATION4_CancelRequst,
        NOTIFICATION5_Chat,
        NOTIFICATION6_None,
        NOTIFICATION7_UpdateVersion,
        NOTIFICATION8_AccountMsg,
        NOTIFICATION9_LeavedRoom,
        NOTIFICATION10_PostComment,
        NOTIFICATION11_SharePostToPublic,
        NOTIFICATION12_SharePostToCustom,
        NOTIFICATION13_ContactUs,
        NOTIFICATION14_CreateDonePushToAllFriend,
        NOTIFICATION15_CreateAppDone,
        NOTIFICATION16_GroupInviteGroupJoined,
        NOTIFICATION17_GroupInvitePageJoined,
        NOTIFICATION18_InviteMember,
        NOTIFICATION19_MemberAcceptPage,
        NOTIFICATION20_PageAcceptGroup,
        NOTIFICATION21_GroupAcceptGroup,
        NOTIFICATION22_RequestJoinPage,
        NOTIFICATION23_GBApprovalVideo,
        NOTIFICATION24_GBRejectVideo,
        NOTIFICATION25_ExchangedUser
    }

    String REF_CODE = "S04";
    /**
     * Keys of the push extra map. What each numbered param holds depends on the action. For
     * example, param3 is a feed id for post comments but a page id for group invites, and param1
     * is a JSON object for account messages.
     */
    String PARAM_CODE = "param1";
    String PARAM_CODE2 = "param2";
    String PARAM_CODE3 = "param3";
    String PARAM_CODE4 = "param4";
    String PARAM_CODE5 = "param5";
    String USER_ID_CODE = "userId";
    String RECEIVER_CODE = "action";
    String MESSAGE_CODE = "message";
    /**
     * Both keys are read for every message, but only the left-room case uses their values.
     */
    String LEAVEDROOM_NAME = "name";
    String LEAVEDROOM_ID = "id";

    /*PostComment*/
    static final String actionPostComment = "postComment";
    /**
     * Every one of these values has its own NotificationStatic constant. The contact-us,
     * create-done and create-app-done actions are recognised but reach cases that post nothing.
     */
    static final String actionSharePostToPublic = "sharePostToPublic";
    static final String actionSharePostToCustom = "sharePostToCustom";
    static final String actionContactUs = "notification_contact_us";
    static final String actionCreateDonePustNotificationToAllFirends = "createDonePustNotificationToAllFirends";
    static final String actionCreateAppDone = "createAppDone";
    static final String actionGroupInviteGroupJoined = "groupInviteGroupJoined";
    static final String actionGroupInvitePageJoined = "groupInvitePageJoined";
    static final String actionInviteMember = "inviteMember";
    static final String actionMemberAcceptPage = "memberAcceptPage";
    static final String actionPageAcceptGroup = "pageAcceptGroup";
    static final String actionGroupAcceptGroup = "groupAcceptGroup";
    static final String actionRequestJoinPage = "requestJoinPage";
    static final String actionGBApprovalVideo = "gbApprovalVideo";
    static final String actionGBRejectVideo = "gbRejectVideo";
    static final String actionExchangedUser = "exchangedUser";

    /**
     * Calendar.getInstance() fixes the instant when this service object is constructed. The
     * account-message case later changes only the zone of cal, not its time, so cal.getTime()
     * returns that construction instant, not the arrival time of the message.
     */
    Calendar cal = Calendar.getInstance();
    /**
     * sdf and sdf2 format without and with milliseconds and a numeric zone offset. The
     * account-message case sets both to the PST zone, and sdf2 produces the stored date string.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    SimpleDateFormat output = new SimpleDateFormat("hh:mm aaa");
    SimpleDateFormat date = new SimpleDateFormat("EEE, MMM dd, yyyy");
    SimpleDateFormat playSdf = new SimpleDateFormat("MMM d, yyyy HH:mm:ss aaa");
    /**
     * Both start at the construction instant of cal; d2 is reassigned from cal in the
     * account-message case before it is formatted.
     */
    Date d = new Date(cal.getTimeInMillis());
    Date d2 = new Date(cal.getTimeInMillis());


    @Override
    public void onCreate() {
        super.onCreate();
        save = new SaveData(getApplicationContext());
        getData = (MyApplication) getApplicationContext();
        MyApplication.printLog("mPushAgent.isEnabled() 3 = ");
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        MyApplication.printLog("mPushAgent.isEnabled() 4 = ");
        Log.d("onMessage", "");
        super.onMessage(context, intent);
        try {
            // If "body" is missing or is not valid JSON, constructing the JSONObject throws and
            // the outer catch ends processing of this message.
            String receive_message = intent.getStringExtra("body");
            UMessage receiveIntent = new UMessage(new JSONObject(receive_message));
            android.util.Log.d(TAG, "-----------------------------");
            Log.d(TAG, "message=" + "----------------------------------");
            Log.d(TAG, "message=" + receive_message);
            Log.d(TAG, "custom=" + receiveIntent.custom);
            Log.d(TAG, "message=" + "----------------------------------");
            android.util.Log.d(TAG, "-----------------------------");

            String receiveMsg;
            String PARAM;
            String PARAM2;
            String PARAM3;
            String PARAM4;
            String PARAM5;
            String receiveIntentExtraUserID;
            String receiveIntentExtraName;
            String receiveIntentExtraID;

            // Each value is read from the extra map by key, so a key absent from the message
            // yields null. The cases below call methods on some of these values, so a missing
            // param can throw there.
            receiveMsg = receiveIntent.extra.get(RECEIVER_CODE);
            PARAM = receiveIntent.extra.get(PARAM_CODE);
            PARAM2 = receiveIntent.extra.get(PARAM_CODE2);
            PARAM3 = receiveIntent.extra.get(PARAM_CODE3);
            PARAM4 = receiveIntent.extra.get(PARAM_CODE4);
            PARAM5 = receiveIntent.extra.get(PARAM_CODE5);
            receiveIntentExtraUserID = receiveIntent.extra.get(USER_ID_CODE);
            receiveIntentExtraName = receiveIntent.extra.get(LEAVEDROOM_NAME);
            receiveIntentExtraID = receiveIntent.extra.get(LEAVEDROOM_ID);

            System.out.println("name = " + receiveIntentExtraName + ", id = " + receiveIntentExtraID);
            System.out.println("[MESSAGE 1] =" + receiveMsg);
            System.out.println("[RECEIVER_CODE 1] =" + receiveIntent.extra.get(RECEIVER_CODE));
            System.out.println("[PARAM 1] =" + PARAM);
            System.out.println("[PARAM 2] =" + PARAM2);
            System.out.println("[PARAM 3] =" + PARAM3);

            System.out.println("create msg = " + receiveMsg);
            // A String switch throws on null, hence this check. An action not listed below sets
            // mNotificationStatic to null, in which case nothing is posted.
            if (receiveMsg != null) {
                // For example, an "action" of "acceptfriend" selects NOTIFICATION2_AcceptFriend,
                // while "somethingElse" sets null and skips the second switch.
                switch (receiveMsg) {
                    case (actionRequestFriend):
                        mNotificationStatic = NotificationStatic.NOTIFICATION1_RequestFriend;
                        break;
                    case (actionAcceptFriend):
                        mNotificationStatic = NotificationStatic.NOTIFICATION2_AcceptFriend;
                        break;
                    case (actionRejectRequest):
                        mNotificationStatic = NotificationStatic.NOTIFICATION3_RejectRequest;
                        break;
                    case (actionCancelRequest):
                        mNotificationStatic = NotificationStatic.NOTIFICATION4_CancelRequst;
                        break;
                    case (actionUpdateVersion):
                        mNotificationStatic = NotificationStatic.NOTIFICATION7_UpdateVersion;
                        break;
                    case (actionAccountMsg):
                        mNotificationStatic = NotificationStatic.NOTIFICATION8_AccountMsg;
                        break;
                    case (actionLeavedRoom):
                        mNotificationStatic = NotificationStatic.NOTIFICATION9_LeavedRoom;
                        break;
                    case (actionPostComment):
                        mNotificationStatic = NotificationStatic.NOTIFICATION10_PostComment;
                        break;
                    case (actionSharePostToPublic):
                        mNotificationStatic = NotificationStatic.NOTIFICATION11_SharePostToPublic;
                        break;
                    case (actionSharePostToCustom):
                        mNotificationStatic = NotificationStatic.NOTIFICATION12_SharePostToCustom;
                        break;
                    case (actionContactUs):
                        mNotificationStatic = NotificationStatic.NOTIFICATION13_ContactUs;
                        break;
                    case (actionCreateDonePustNotificationToAllFirends):
                        mNotificationStatic = NotificationStatic.NOTIFICATION14_CreateDonePushToAllFriend;
                        break;
                    case (actionCreateAppDone):
                        mNotificationStatic = NotificationStatic.NOTIFICATION15_CreateAppDone;
                        break;
                    case (actionGroupInviteGroupJoined):
                        mNotificationStatic = NotificationStatic.NOTIFICATION16_GroupInviteGroupJoined;
                        break;
                    case (actionGroupInvitePageJoined):
                        mNotificationStatic = NotificationStatic.NOTIFICATION17_GroupInvitePageJoined;
                        break;
                    case (actionInviteMember):
                        mNotificationStatic = NotificationStatic.NOTIFICATION18_InviteMember;
                        break;
                    case (actionMemberAcceptPage):
                        mNotificationStatic = NotificationStatic.NOTIFICATION19_MemberAcceptPage;
                        break;
                    case (actionPageAcceptGroup):
                        mNotificationStatic = NotificationStatic.NOTIFICATION20_PageAcceptGroup;
                        break;
                    case (actionGroupAcceptGroup):
                        mNotificationStatic = NotificationStatic.NOTIFICATION21_GroupAcceptGroup;
                        break;
                    case (actionRequestJoinPage):
                        mNotificationStatic = NotificationStatic.NOTIFICATION22_RequestJoinPage;
                        break;
                    case (actionGBApprovalVideo):
                        mNotificationStatic = NotificationStatic.NOTIFICATION23_GBApprovalVideo;
                        break;
                    case (actionGBRejectVideo):
                        mNotificationStatic = NotificationStatic.NOTIFICATION24_GBRejectVideo;
                        break;
                    case (actionExchangedUser):
                        mNotificationStatic = NotificationStatic.NOTIFICATION25_ExchangedUser;
                        break;
                    default:
                        mNotificationStatic = null;
                        break;
                }
            } else {
                System.out.println("xxxxxxx");
                // Without an action, a "message" extra makes this a plain notice shown through the
                // NOTIFICATION6_None branch. If "message" is also absent, the "msg" extra is taken
                // and the message is handled as chat. For example, extras holding only "msg" and
                // "sender" take the chat route.
                receiveMsg = receiveIntent.extra.get(MESSAGE_CODE);
                mNotificationStatic = NotificationStatic.NOTIFICATION6_None;
                System.out.println("[MESSAGE 2] =" + receiveMsg);

                if (receiveMsg == null) {
                    receiveMsg = receiveIntent.extra.get("msg");
                    mNotificationStatic = NotificationStatic.NOTIFICATION5_Chat;
                    System.out.println("[MESSAGE 3] =" + receiveMsg);
                }
            }
            // This local manager is used by every case and hides the field of the same name. The
            // Notification built here, with the app icon, the app name as ticker text and the
            // current time, is filled in by most cases through setLatestEventInfo; the chat case
            // may replace it with one built by NotificationCompat.
            NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notifyDetails = new Notification(R.mipmap.app_icon, getApplicationContext().getString(R.string.app_name), System.currentTimeMillis());

            if (mNotificationStatic != null) {
                PendingIntent myIntent;
                Intent nextPage;
                // The label lets the chat case leave the whole switch from inside its nested
                // loops, so neither a row nor a notification is written for that message.
                notificationSwitch:
                switch (mNotificationStatic) {
                    case NOTIFICATION1_RequestFriend:
                        // When the socket is connected, the tap opens the in-app screen directly;
                        // otherwise it opens IntroActivity. The same extras are put on the intent
                        // in both cases, so IntroActivity receives the action to carry out. Most
                        // cases below repeat this choice.
                        if (SocketService.socket != null && SocketService.socket.isConnected()) {
                            nextPage = new Intent(getApplicationContext(), LandingActivity.class);
                        } else {
                            nextPage = new Intent(getApplicationContext(), IntroActivity.class);
                        }
                        // With FLAG_ACTIVITY_CLEAR_TOP, if the target activity is already in the
                        // task, the activities above it are closed rather than a second copy being
                        // stacked.
                        nextPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        nextPage.putExtra("action", "openFriendList");
                        // Request code 0 with FLAG_UPDATE_CURRENT makes Android reuse an existing
                        // PendingIntent for the same target activity and replace its extras. A
                        // newer notification of this kind therefore overrides the extras of an
                        // older one still shown.
                        myIntent = PendingIntent.getActivity(getApplicationContext(), 0, nextPage, PendingIntent.FLAG_UPDATE_CURRENT);
                        // The text is param1 followed directly by the localized string, with no
                        // separator added here.
                        notifyDetails.setLatestEventInfo(getApplicationContext(), getApplicationContext().getString(R.string.app_name), PARAM + getApplicationContext().getString(R.string.notification_requestfriend), myIntent);
                        intent = new Intent();
                        // Sent for each friend-request action so that any receiver registered for
                        // ACTION_REFRESH_BUDDY_LIST can reload its list.
                        intent.setAction("ACTION_REFRESH_BUDDY_LIST");
                        getApplicationContext().sendBroadcast(intent);
                        notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;
                        // A defaults value of -1 sets every default bit, so the system sound,
                        // vibration and lights all apply. Id 0 is shared with the other friend,
                        // version, account, share and plain notices, so each one replaces the
                        // last.
                        notifyDetails.defaults = -1;
                        mNotificationManager.notify(0, notifyDetails);
                        break;
                    case NOTIFICATION2_AcceptFriend:
                        if (SocketService.socket != null && SocketService.socket.isConnected()) {
                            nextPage = new Intent(getApplicationContext(), ChatActivity.class);
                        } else {
                            nextPage = new Intent(getApplicationContext(), IntroActivity.class);
                        }
                        // The shared MyActivity.users list is emptied and given only the new
                        // friend's id before the chat screen is opened.
                        if (MyActivity.users != null) {
                            MyActivity.users.clear();
                            MyActivity.users.add(receiveIntentExtraUserID);
                        }
                        nextPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        nextPage.putExtra("action", "friendAccept");
                        nextPage.putExtra("userName", PARAM);
                        nextPage.putExtra("userId", receiveIntentExtraUserID);
                        nextPage.putExtra("roomType", "personal");
                        System.out.println("userIdParam = " + receiveIntentExtraUserID);
                        try {
                            // The numeric user id is the request code, so each accepted friend
                            // gets a separate PendingIntent and tapping an older notification
                            // still opens the right chat. For example, a userId of "42" gives
                            // request code 42. A non-numeric id throws NumberFormatException and
                            // falls back to 0.
                            myIntent = PendingIntent.getActivity(getApplicationContext(), Integer.valueOf(receiveIntentExtraUserID), nextPage,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                        } catch (Exception e) {
                            myIntent = PendingIntent.getActivity(getApplicationContext(), 0, nextPage,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                        }
                        notifyDetails.setLatestEventInfo(getApplicationContext(), getApplicationContext().getString(R.string.app_name), PARAM + getApplicationContext().getString(R.string.notification_acceptfriend), myIntent);
                        // The friend is looked up for the current user. An existing row is updated
                        // and a missing one is inserted, each from a JUser carrying the id from
                        // the userId extra and param1 as the display name.
                        buddySQL = BuddySQL.getUserById(receiveIntentExtraUserID, SaveData.getStringData(AppConstant.userId));
                        JUser user = new JUser();
                        user.userID = receiveIntentExtraUserID.toString();
                        user.displayName = PARAM.toString();
                        user.displayName = PARAM.toString();
                        if (buddySQL != null) {
                            BuddySQL.update(buddySQL, user);
                        } else if (buddySQL == null) {
                            BuddySQL.insert(getApplicationContext(), user);
                        }

                        intent = new Intent();
                        intent.setAction("ACTION_REFRESH_BUDDY_LIST");
                        getApplicationContext().sendBroadcast(intent);
                        notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;
                        notifyDetails.defaults = -1;
                        mNotificationManager.notify(0, notifyDetails);
                        break;
                    // Handled like a friend request: it opens the friend list and refreshes the
                    // buddy list. Only the text string differs.
                    case NOTIFICATION3_RejectRequest:
                        if (SocketService.socket != null && SocketService.socket.isConnected()) {
                            nextPage = new Intent(getApplicationContext(), LandingActivity.class);
                        } else {
                            nextPage = new Intent(getApplicationContext(), IntroActivity.class);
                        }
                        nextPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        nextPage.putExtra("action", "openFriendList");
                        myIntent = PendingIntent.getActivity(getApplicationContext(), 0, nextPage, PendingIntent.FLAG_UPDATE_CURRENT);
                        notifyDetails.setLatestEventInfo(getApplicationContext(), getApplicationContext().getString(R.string.app_name), PARAM + getApplicationContext().getString(R.string.notification_rejectrequest), myIntent);
                        intent = new Intent();
                        intent.setAction("ACTION_REFRESH_BUDDY_LIST");
                        getApplicationContext().sendBroadcast(intent);
                        notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;
                        notifyDetails.defaults = -1;
                        mNotificationManager.notify(0, notifyDetails);
                        break;
                    // Same flow as the reject case, with the cancel-request text.
                    case NOTIFICATION4_CancelRequst:
                        if (SocketService.socket != null && SocketService.socket.isConnected()) {
                            nextPage = new Intent(getApplicationContext(), LandingActivity.class);
                        } else {
                            nextPage = new Intent(getApplicationContext(), IntroActivity.class);
                        }
                        nextPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        nextPage.putExtra("action", "openFriendList");
                        myIntent = PendingIntent.getActivity(getApplicationContext(), 0, nextPage, PendingIntent.FLAG_UPDATE_CURRENT);
                        notifyDetails.setLatestEventInfo(getApplicationContext(), getApplicationContext().getString(R.string.app_name), PARAM + getApplicationContext().getString(R.string.notification_cancelrequest), myIntent);
                        intent = new Intent();
                        intent.setAction("ACTION_REFRESH_BUDDY_LIST");
                        getApplicationContext().sendBroadcast(intent);
                        notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;
                        notifyDetails.defaults = -1;
                        mNotificationManager.notify(0, notifyDetails);
                        break;
                    case NOTIFICATION5_Chat:
                        // For chat, the row is saved and the history is updated only while the
                        // socket is not connected. The notification is posted only then too, and
                        // only when the sender is not the current user. Any exception inside this
                        // case, such as a missing "sender" or "roomType", is caught at its end and
                        // nothing further is done.
                        try {
                            String userId = "", userName = "";
                            boolean isPageOwners = false;

                            MyApplication.printLog("receiveIntent.extra.get(\"sender\") = " + receiveIntent.extra.get("sender"));
                            // "sender" must parse to a JSON object with "id" and "name". Any other
                            // value makes the cast or a later getString throw, which ends this
                            // case.
                            JSONObject json = (JSONObject) new JSONTokener(receiveIntent.extra.get("sender")).nextValue();
                            System.out.println("json = " + json);

                            // A chat id already stored means this message was handled before, so
                            // the case exits at once with no row and no notification.
                            ChatSQL chatDB = ChatSQL.getDataByChatId(receiveIntent.extra.get("id"));
                            if (chatDB != null) {
                                break;
                            } else {
                                chatDB = new ChatSQL();
                            }
                            try {
                                // Each roomMembers entry is itself a JSON string. Every member
                                // whose id differs from the current user overwrites userId and
                                // userName, so with several others the last one listed wins. The
                                // name prefers the buddy's edited name, then the buddy nickname,
                                // then the name in the JSON.
                                JSONArray users = new JSONArray(receiveIntent.extra.get("roomMembers"));
                                for (int i = 0; i < users.length(); i++) {
                                    System.out.println("lemon users[i] = " + users.getString(i));
                                    JSONObject userJson = (JSONObject) new JSONTokener(users.getString(i)).nextValue();
                                    if (!SaveData.getStringData(AppConstant.userId).equals(userJson.getString("id"))) {
                                        userId = userJson.getString("id");
                                        buddySQL = BuddySQL.getUserById(userJson.getString("id"), SaveData.getStringData(AppConstant.userId));
                                        if (buddySQL != null) {
                                            if (buddySQL.userEditName != null) {
                                                userName = buddySQL.userEditName;
                                            } else {
                                                userName = buddySQL.userNickName;
                                            }
                                        } else {
                                            userName = userJson.getString("name");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                // The first pass only checks whether the current user is among the
                                // page owners. The second exits the whole switch if the sender is
                                // also an owner. For example, owners ["5","9"] with current user
                                // "5" and sender "9" post nothing. An error here is only printed
                                // and processing continues.
                                JSONArray pageOwners = new JSONArray(receiveIntent.extra.get("pageOwners"));

                                boolean isSendInPage = false;
                                int i;
                                for (i = 0; i < pageOwners.length(); i++) {
                                    if (pageOwners.getString(i).equals(SaveData.getStringData(AppConstant.userId))) {
                                        isSendInPage = true;
                                    }
                                }
                                // a page owner sending in their own page gets no notification
                                for (i = 0; i < pageOwners.length(); i++) {
                                    if (isSendInPage) {
                                        if (pageOwners.getString(i).equals(json.getString("id"))) {
                                            break notificationSwitch;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The message fields are copied into a new ChatSQL row: sender from
                            // the parsed sender JSON, the rest from extras. A missing extra stores
                            // null in its field.
                            chatDB.senderId = json.getString("id");
                            chatDB.senderName = json.getString("name");
                            chatDB.chatId = receiveIntent.extra.get("id");
                            chatDB.transId = receiveIntent.extra.get("transID");
                            chatDB.roomType = receiveIntent.extra.get("roomType");
                            chatDB.roomName = receiveIntent.extra.get("roomName");
                            chatDB.roomImgId = receiveIntent.extra.get("roomImgID");
                            chatDB.type = receiveIntent.extra.get("type");
                            chatDB.date = receiveIntent.extra.get("date");
                            chatDB.msg = receiveIntent.extra.get("msg");
                            chatDB.roomId = receiveIntent.extra.get("room");

                            try {
                                chatDB.pageID = receiveIntent.extra.get("EXTRA_PAGE_ID");
                            } catch (Exception e) {
                            }

                            //[BC] send img array
                            try {
                                // "images" is expected to be a JSON array, and its length becomes
                                // totalBroadcastImages. For example, ["a","b"] gives 2. If it is
                                // missing or does not parse, the exception is ignored and the
                                // count keeps its default.
                                chatDB.images = (receiveIntent.extra.get("images"));
                                JSONArray jLenghtSendImgArray = new JSONArray(chatDB.images);
                                chatDB.totalBroadcastImages = jLenghtSendImgArray.length();

                            } catch (Exception e) {
                            }

                            //[TIMELINE] send feedID
                            try {
                                chatDB.feedId = (receiveIntent.extra.get("feedID"));
                                // A new timeline item starts as not clicked (0).
                                chatDB.isClicked = 0;
                            } catch (Exception e) {
                            }

                            //[PERSONAL] chat id
                            try {
                                chatDB.cID = (receiveIntent.extra.get("cID"));
                            } catch (Exception e) {
                                chatDB.cID = "";
                            }

                            //[TIMELINE] send feedType
                            try {
                                chatDB.feedType = (receiveIntent.extra.get("feedType"));
                            } catch (Exception e) {
                                chatDB.feedType = "";
                            }
                            // Status 1 marks the row as received. The inbox summary skips rows
                            // whose status is 2 or 3, so the value set here keeps this message in
                            // it.
                            chatDB.chatStatus = 1;


                            // Because && binds tighter than ||, this reads as "socket is null, or
                            // not connected". Only then is the row saved here.
                            if (SocketService.socket == null || SocketService.socket != null && !SocketService.socket.isConnected()) {
                                chatDB.save();
                            }

                            List<HistorySQL> historyList;
                            HistorySQL history = null;
                            String pageOwners = null;

                            try {
                                pageOwners = (receiveIntent.extra.get("pageOwners"));
                                // Each owner entry must equal the user id. If the array fails to
                                // parse, pageOwners is reset to null before it is passed to HistorySQL.
                                JSONArray jSenderIdNoticeChat = new JSONArray(pageOwners);
                                if (jSenderIdNoticeChat != null) {
                                    for (int i = 0; i < jSenderIdNoticeChat.length(); i++) {
                                        if (jSenderIdNoticeChat.get(i).toString().equals(SaveData.getStringData(AppConstant.userId))) {
                                            isPageOwners = true;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                pageOwners = null;
                            }

                            // history is this user's row for the room and cID, which may be null.
                            // historyList is every row stored for the room, and is used to update
                            // all of them in the page case.
                            history = HistorySQL.getDataByRoomId(chatDB.roomId, SaveData.getStringData(AppConstant.userId), chatDB.cID);
                            historyList = HistorySQL.getAllByRoomId(chatDB.roomId);

                            if (SocketService.socket == null || (SocketService.socket != null && !SocketService.socket.isConnected())) {
                                // For a page room with no cID that already has history rows: a row
                                // for this user is created if missing, then every row of the room
                                // has its unread count raised by one. Messages sent by the current
                                // user leave the count unchanged. For example, an unread count of
                                // 3 becomes 4. The pre-increment changes the loaded object before
                                // it is passed on.
                                if (chatDB.cID == null && receiveIntent.extra.get("roomType").equals("page") && historyList.size() != 0) {
                                    if (history == null) {
                                        /*History insert*/
                                        HistorySQL.createHistory(getApplicationContext(), chatDB, userId, userName, 0, pageOwners);
                                    }
                                    for (int i = 0; i < historyList.size(); i++) {
                                        /*History update*/
                                        int totalUnRead;
                                        if (json.getString("id").equals(SaveData.getStringData(AppConstant.userId))) {
                                            totalUnRead = historyList.get(i).unReadCount;
                                        } else {
                                            totalUnRead = ++historyList.get(i).unReadCount;
                                        }
                                        HistorySQL.updateHistory(getApplicationContext(), historyList.get(i), chatDB, totalUnRead, pageOwners);
                                    }
                                } else {
                                    // For any other room, an existing row is unblocked (isBlock 0)
                                    // and saved, then its unread count is raised unless the sender
                                    // is the current user. Without a row, one is created with
                                    // unread 1, or 0 for the user's own message.
                                    if (history != null) {
                                        history.isBlock = 0;
                                        history.save();
                                        /*History update*/
                                        int totalUnRead;
                                        if (json.getString("id").equals(SaveData.getStringData(AppConstant.userId))) {
                                            totalUnRead = history.unReadCount;
                                        } else {
                                            totalUnRead = ++history.unReadCount;
                                        }
                                        HistorySQL.updateHistory(getApplicationContext(), history, chatDB, totalUnRead, pageOwners);
                                    } else {
                                        if (json.getString("id").equals(SaveData.getStringData(AppConstant.userId))) {
                                            HistorySQL.createHistory(getApplicationContext(), chatDB, userId, userName, 0, pageOwners);
                                        } else {
                                            HistorySQL.createHistory(getApplicationContext(), chatDB, userId, userName, 1, pageOwners);
                                        }
                                    }
                                }
                                // ACTION_UPDATE_CHAT carries the room and chat ids, so an open
                                // screen can show the stored message; it is sent only when the
                                // history was written above.
                                intent = new Intent();
                                intent.setAction("ACTION_UPDATE_CHAT");
                                intent.putExtra("roomId", chatDB.roomId);
                                intent.putExtra("chatId", chatDB.chatId);
                                sendBroadcast(intent);
                            }

                            //Algorithm of Inbox Style
                            int totalUnReadCount = 0;
                            int totalUnReadRoomCount = 0;
                            List<HistorySQL> historyArray = HistorySQL.getAllByOwnerId(SaveData.getStringData(AppConstant.userId));
                            for (int i = 0; i < historyArray.size(); i++) {
                                totalUnReadCount += historyArray.get(i).unReadCount;
                                if (historyArray.get(i).unReadCount != 0) {
                                    totalUnReadRoomCount++;
                                }
                            }

                            // The inbox style is used on API 11 and above when more than one
                            // message is unread. It builds its own PendingIntent, so myIntent is
                            // not created on this path.
                            if (Build.VERSION.SDK_INT >= 11 && totalUnReadCount > 1) {
                                if (SocketService.socket != null && SocketService.socket.isConnected()) {
                                    nextPage = new Intent(getApplicationContext(), ChatActivity.class);
                                } else {
                                    nextPage = new Intent(getApplicationContext(), IntroActivity.class);
                                }

                                // With a single unread room, the tap opens that room directly with
                                // the same extras as a single chat. With several rooms, only the
                                // "receiveChatMoreThanOneRoom" action is passed.
                                if (totalUnReadRoomCount == 1) {
                                    nextPage.putExtra("action", "receiveChat");
                                    nextPage.putExtra("roomId", receiveIntent.extra.get("room"));
                                    nextPage.putExtra("userId", json.getString("id"));
                                    // Personal and page rooms show the buddy's edited name, or
                                    // else the result of getUserName for the nickname and sender
                                    // name. If the sender is not a buddy, buddySQL is null, the
                                    // access throws, and the catch uses the sender name from the
                                    // JSON.
                                    if (receiveIntent.extra.get("roomType").equals("personal") || receiveIntent.extra.get("roomType").equals("page")) {
                                        buddySQL = BuddySQL.getUserById(json.getString("id"), SaveData.getStringData(AppConstant.userId));
                                        try { //check existing on buddy list
                                            if (buddySQL.userEditName != null) {
                                                nextPage.putExtra("userName", buddySQL.userEditName);
                                            } else {
                                                nextPage.putExtra("userName", getData.getUserName(buddySQL.userNickName, json.getString("name")));
                                            }
                                        } catch (Exception e) { //stranger chat
                                            nextPage.putExtra("userName", json.getString("name"));
                                        }
                                    } else {
                                        // Other room types show the room name instead of a
                                        // person's name.
                                        nextPage.putExtra("userName", receiveIntent.extra.get("roomName"));
                                    }
                                    nextPage.putExtra("roomType", receiveIntent.extra.get("roomType"));
                                    nextPage.putExtra("cID", chatDB.cID);
                                    // The page id and room name go along only when the message
                                    // carried a page id.
                                    if (chatDB.pageID != null) {
                                        nextPage.putExtra("EXTRA_PAGE_ID", chatDB.pageID);
                                        //for send name
                                        nextPage.putExtra("EXTRA_PAGE_NAME", receiveIntent.extra.get("roomName"));
                                    }
                                    nextPage.putExtra("isPageOwners", isPageOwners);
                                } else {
                                    nextPage.putExtra("action", "receiveChatMoreThanOneRoom");
                                }

                                // notifyDetails is replaced by the NotificationCompat result; the
                                // flags and defaults set further down still apply to it.
                                notifyDetails = setInboxStyleNotification(nextPage, totalUnReadCount, totalUnReadRoomCount);
                            } else {
                                // With at most one unread message, or below API 11, a single
                                // notification is built for this message alone, using the same
                                // extras as the single-room inbox path.
                                if (SocketService.socket != null && SocketService.socket.isConnected()) {
                                    nextPage = new Intent(getApplicationContext(), ChatActivity.class);
                                } else {
                                    nextPage = new Intent(getApplicationContext(), IntroActivity.class);
                                }

                                nextPage.putExtra("action", "receiveChat");
                                nextPage.putExtra("roomId", receiveIntent.extra.get("room"));
                                nextPage.putExtra("userId", json.getString("id"));
                                if (receiveIntent.extra.get("roomType").equals("personal") || receiveIntent.extra.get("roomType").equals("page")) {
                                    buddySQL = BuddySQL.getUserById(json.getString("id"), SaveData.getStringData(AppConstant.userId));
                                    try { //check existing on buddy list
                                        if (buddySQL.userEditName != null) {
                                            nextPage.putExtra("userName", buddySQL.userEditName);
                                        } else {
                                            nextPage.putExtra("userName", getData.getUserName(buddySQL.userNickName, json.getString("name")));
                                        }
                                    } catch (Exception e) { //stranger chat
                                        nextPage.putExtra("userName", json.getString("name"));
                                    }
                                } else {
                                    nextPage.putExtra("userName", receiveIntent.extra.get("roomName"));
                                }
                                nextPage.putExtra("roomType", receiveIntent.extra.get("roomType"));
                                nextPage.putExtra("cID", chatDB.cID);
                                if (chatDB.pageID != null) {
                                    nextPage.putExtra("EXTRA_PAGE_ID", chatDB.pageID);
                                    //for send name
                                    nextPage.putExtra("EXTRA_PAGE_NAME", receiveIntent.extra.get("roomName"));
                                }
                                nextPage.putExtra("isPageOwners", isPageOwners);

                                myIntent = PendingIntent.getActivity(getApplicationContext(), 0, nextPage, PendingIntent.FLAG_UPDATE_CURRENT);
                                // The text depends on the message type. Personal rooms use the
                                // sender as title and the content as text. Other rooms use the
                                // room name as title and prefix the sender with " : ". A null type
                                // throws here and ends the case.
                                switch (receiveIntent.extra.get("type")) {
                                    case "text":
                                        if (receiveIntent.extra.get("roomType").equals("personal")) {
                                            notifyDetails.setLatestEventInfo(getApplicationContext(), json.getString("name"), receiveIntent.extra.get("msg"), myIntent);
                                        } else {
                                            notifyDetails.setLatestEventInfo(getApplicationContext(), receiveIntent.extra.get("roomName"), json.getString("name") + " : " + receiveIntent.extra.get("msg"), myIntent);
                                        }
                                        break;
                                    case "img":
                                        // Page images show the broadcast label. Personal and group
                                        // images try a big-picture notification on API 11 and
                                        // above, with the image id taken from "msg". Any failure
                                        // there, including a failed download, falls back to the
                                        // plain text label.
                                        if (receiveIntent.extra.get("roomType").equals("page")) {
                                            notifyDetails.setLatestEventInfo(getApplicationContext(), receiveIntent.extra.get("roomName"), getApplicationContext().getString(R.string.type_broadcast), myIntent);
                                        } else if (receiveIntent.extra.get("roomType").equals("personal")) {
                                            if (Build.VERSION.SDK_INT >= 11) {
                                                try {
                                                    notifyDetails = setBigPictureStyleNotification(nextPage, receiveIntent.extra.get("msg"), null, json.getString("name"));
                                                } catch (Exception e) {
                                                    notifyDetails.setLatestEventInfo(getApplicationContext(), json.getString("name"), getApplicationContext().getString(R.string.type_img), myIntent);
                                                }
                                            } else {
                                                notifyDetails.setLatestEventInfo(getApplicationContext(), json.getString("name"), getApplicationContext().getString(R.string.type_img), myIntent);
                                            }
                                        } else {
                                            if (Build.VERSION.SDK_INT >= 11) {
                                                try {
                                                    notifyDetails = setBigPictureStyleNotification(nextPage, receiveIntent.extra.get("msg"), receiveIntent.extra.get("roomName"), json.getString("name"));
                                                } catch (Exception e) {
                                                    notifyDetails.setLatestEventInfo(getApplicationContext(), receiveIntent.extra.get("roomName"), json.getString("name") + " : " + getApplicationContext().getString(R.string.type_img), myIntent);
                                                }
                                            } else {
                                                notifyDetails.setLatestEventInfo(getApplicationContext(), receiveIntent.extra.get("roomName"), json.getString("name") + " : " + getApplicationContext().getString(R.string.type_img), myIntent);
                                            }
                                        }
                                        break;
                                    case "audio":
                                        if (receiveIntent.extra.get("roomType").equals("personal")) {
                                            notifyDetails.setLatestEventInfo(getApplicationContext(), json.getString("name"), getApplicationContext().getString(R.string.type_audio), myIntent);
                                        } else {
                                            notifyDetails.setLatestEventInfo(getApplicationContext(), receiveIntent.extra.get("roomName"), json.getString("name") + " : " + getApplicationContext().getString(R.string.type_audio), myIntent);
                                        }
                                        break;
                                    case "video":
                                        if (receiveIntent.extra.get("roomType").equals("personal")) {
                                            notifyDetails.setLatestEventInfo(getApplicationContext(), json.getString("name"), getApplicationContext().getString(R.string.type_video), myIntent);
                                        } else {
                                            notifyDetails.setLatestEventInfo(getApplicationContext(), receiveIntent.extra.get("roomName"), json.getString("name") + " : " + getApplicationContext().getString(R.string.type_video), myIntent);
                                        }
                                        break;
                                    case "sticker":
                                        if (receiveIntent.extra.get("roomType").equals("personal")) {
                                            notifyDetails.setLatestEventInfo(getApplicationContext(), json.getString("name"), getApplicationContext().getString(R.string.type_sticker), myIntent);
                                        } else {
                                            notifyDetails.setLatestEventInfo(getApplicationContext(), receiveIntent.extra.get("roomName"), json.getString("name") + " : " + getApplicationContext().getString(R.string.type_sticker), myIntent);
                                        }
                                        break;
                                    case "broadcast":
                                        notifyDetails.setLatestEventInfo(getApplicationContext(), receiveIntent.extra.get("roomName"), getApplicationContext().getString(R.string.type_broadcast), myIntent);
                                        break;
                                    case "system":
                                        // A system message holds fields separated by ";": the
                                        // verb, then its arguments. For example, "invite;u1;u2"
                                        // formats invite_to_room_msg with u1 and u2. Too few
                                        // fields throw and are only printed, and an unknown verb
                                        // sets no text.
                                        try {
                                            String[] param = receiveIntent.extra.get("msg").split(";");
                                            switch (param[0]) {
                                                case "create":
                                                    notifyDetails.setLatestEventInfo(getApplicationContext(), receiveIntent.extra.get("roomName"), getApplicationContext().getString(R.string.create_room_msg, param[1]), myIntent);
                                                    break;
                                                case "leave":
                                                    notifyDetails.setLatestEventInfo(getApplicationContext(), receiveIntent.extra.get("roomName"), getApplicationContext().getString(R.string.user_leave_group_msg, param[1]), myIntent);
                                                    break;
                                                case "update":
                                                    notifyDetails.setLatestEventInfo(getApplicationContext(), receiveIntent.extra.get("roomName"), getApplicationContext().getString(R.string.edit_room_msg, param[1]), myIntent);
                                                    break;
                                                case "invite":
                                                    notifyDetails.setLatestEventInfo(getApplicationContext(), receiveIntent.extra.get("roomName"), getApplicationContext().getString(R.string.invite_to_room_msg, param[1], param[2]), myIntent);
                                                    break;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }
                            }
                            // Auto-cancel removes the notification when it is tapped, and -1 turns
                            // on every default alert.
                            notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;
                            notifyDetails.defaults = -1;
                            history = HistorySQL.getDataByRoomId(chatDB.roomId, SaveData.getStringData(AppConstant.userId), chatDB.cID);
                            System.out.println("notification1");
                            // Id 100 is shared by chat and left-room notifications, so the newest
                            // one replaces any earlier one still shown. Nothing is posted while
                            // the socket is connected.
                            if (!json.getString("id").equals(SaveData.getStringData(AppConstant.userId))) { /*check sender*/
                                if (SocketService.socket == null || SocketService.socket != null && !SocketService.socket.isConnected()) {
                                    mNotificationManager.notify(100, notifyDetails);
                                }
                            }

                        } catch (JSONException e) {

                            e.printStackTrace();

                        } catch (Exception e) {

                            e.printStackTrace();

                        }

                        break;

                    // Version updates always open LandingActivity, whatever the socket state, and
                    // param1 is formatted into the update text.
                    case NOTIFICATION7_UpdateVersion:

                        myIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), LandingActivity.class),
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        notifyDetails.setLatestEventInfo(getApplicationContext(), getApplicationContext().getString(R.string.app_name),
                                getApplicationContext().getString(R.string.update_notification, PARAM), myIntent);
                        notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;
                        notifyDetails.defaults = -1;
                        mNotificationManager.notify(0, notifyDetails);
                        break;


                    case NOTIFICATION8_AccountMsg:
                        // The account-message case first stores the message as AccountChatSQL
                        // rows, with menu rows for menu messages, then posts a notification that
                        // opens the account chat.
                        try {
                            // PARAM carries the account message as a JSON object. If parsing
                            // fails, nothing is stored or posted for this message.
                            json = (JSONObject) new JSONTokener(PARAM).nextValue();
                            System.out.println("json = " + json);
                            accountID = json.getString("accountID");
                            accountName = json.getString("accountName");
                            roomID = json.getString("accountID");
                            type = json.getString("keywordType");
                            Image = json.getString("Image");
                            responseContent = json.getString("responseContent");
                            withQuickMenu = json.getString("withQuickMenu");
                            accountType = json.getString("accountType");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            break;
                        }


                        try {
                            // ActiveAndroid is initialised here before any save in this case.
                            ActiveAndroid.initialize(getApplicationContext());

                            if (accountChatSQL == null) {
                                accountChatSQL = new AccountChatSQL();
                            }

                            // Setting the zone does not change the instant held by cal; it only
                            // changes how sdf2 renders it, including the offset at the end of the
                            // string.
                            cal.setTimeZone(TimeZone.getTimeZone("PST"));
                            sdf.setTimeZone(TimeZone.getTimeZone("PST"));
                            sdf2.setTimeZone(TimeZone.getTimeZone("PST"));

                            d2 = cal.getTime();
                            String formattedDateServer = sdf2.format(d2);

                            System.out.println("RoomID =" + roomID);
                            System.out.println("type =" + type);
                            System.out.println("accountName =" + accountName);
                            System.out.println("responseContent =" + responseContent);


                            // Each account message is stored with typeSend "1", roomID "0",
                            // isLoading "false" and chatStatus 1; the account id and name come
                            // from the parsed JSON.
                            accountChatSQL.type = type;
                            accountChatSQL.typeSend = "1";
                            accountChatSQL.msg = responseContent;
                            accountChatSQL.isLoading = "false";
                            accountChatSQL.roomID = "0";
                            accountChatSQL.chatStatus = 1;
                            accountChatSQL.AccountID = accountID;
                            accountChatSQL.AccountName = accountName;
                            accountChatSQL.date = formattedDateServer;

                            // For menus, the parent row is saved first so that each AccountMenuSQL
                            // row created below can reference a stored AccountChatSQL through
                            // ActionID.
                            if (type.equals("Menu")) {

                                jsonMenu = json.getJSONObject("ResponseMenu");
                                System.out.println("param1:" + PARAM);
                                System.out.println("jsonMenu:" + jsonMenu);

                                MenuID = jsonMenu.getString("id");
                                MenuTitle = jsonMenu.getString("title");
                                MenuIcon = jsonMenu.getString("titleIcon");
                                MenuWebURL = jsonMenu.getString("webURL");

                                accountChatSQL.MenuID = MenuID;
                                accountChatSQL.MenuTitle = MenuTitle;
                                accountChatSQL.MenuIcon = MenuIcon;
                                accountChatSQL.MenuWebURL = MenuWebURL;

                                accountChatSQL.save();

                                JSONArray menuLists = jsonMenu.getJSONArray("menuList");
                                System.out.println("jsonMenu 09: " + menuLists.length());

                                for (int i = 0; i < menuLists.length(); i++) {

                                    System.out.println("jsonMenu 10:");

                                    JSONObject menuList = menuLists.getJSONObject(i);
                                    AccountMenuSQL accountMenuSQL = new AccountMenuSQL();
                                    accountMenuSQL.ActionID = accountChatSQL;
                                    accountMenuSQL.Title = menuList.getString("title");
                                    // optString returns an empty string, not null, for a missing
                                    // key, so entries without "titleIcon" store an empty string. A
                                    // missing "title" or "webURL" throws JSONException, which
                                    // skips the remaining entries.
                                    if (menuList.optString("titleIcon") != null) {
                                        accountMenuSQL.titleIcon = menuList.optString("titleIcon");
                                    }
                                    accountMenuSQL.webURL = menuList.getString("webURL");
                                    accountMenuSQL.save();

                                    System.out.println("jsonMenu 11: " + accountMenuSQL.Title);

                                }
                            } else {
                                accountChatSQL.save();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (SocketService.socket != null && SocketService.socket.isConnected()) {
                            nextPage = new Intent(getApplicationContext(), LandingActivity.class);
                        } else {
                            nextPage = new Intent(getApplicationContext(), IntroActivity.class);
                        }
                        nextPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        nextPage.putExtra("roomName", accountName);
                        nextPage.putExtra("buddyId", accountID);
                        // accountID is also passed as a long. A non-numeric id throws
                        // NumberFormatException here, which reaches the outer catch, so nothing is
                        // posted.
                        nextPage.putExtra("accountID", Long.valueOf(accountID));
                        nextPage.putExtra("Image", Image);
                        nextPage.putExtra("withQuickMenu", withQuickMenu);
                        nextPage.putExtra("action", "FromNotice");
                        nextPage.putExtra("accountType", accountType);
                        System.out.println("accountID0: " + accountID);

                        myIntent = PendingIntent.getActivity(getApplicationContext(), 0, nextPage, PendingIntent.FLAG_UPDATE_CURRENT);
                        // Only "Text" and "Menu" set a text. The menu text uses the
                        // send_image_to_u string rather than the message content.
                        if (type.equals("Text")) {
                            notifyDetails.setLatestEventInfo(getApplicationContext(), getApplicationContext().getString(R.string.app_name), accountName + " : " + responseContent, myIntent);
                        } else if (type.equals("Menu")) {
                            notifyDetails.setLatestEventInfo(getApplicationContext(), getApplicationContext().getString(R.string.app_name), accountName + " " + getApplicationContext().getResources().getString(R.string.send_image_to_u), myIntent);
                        }
                        notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;
                        notifyDetails.defaults = -1;
                        mNotificationManager.notify(0, notifyDetails);
                        break;


                    case NOTIFICATION9_LeavedRoom:

                        // The room comes from the "id" extra. With no history row for this user,
                        // nothing happens. Otherwise the row is marked blocked (isBlock 1) and the
                        // notification names the room from the "name" extra.
                        historySQL = HistorySQL.getDataByRoomId(receiveIntentExtraID, SaveData.getStringData(AppConstant.userId));
                        if (historySQL != null) {
                            historySQL.isBlock = 1;
                            historySQL.save();
                            if (SocketService.socket != null && SocketService.socket.isConnected()) {
                                nextPage = new Intent(getApplicationContext(), LandingActivity.class);
                            } else {
                                nextPage = new Intent(getApplicationContext(), IntroActivity.class);
                            }
                            myIntent = PendingIntent.getActivity(getApplicationContext(), 0, nextPage, PendingIntent.FLAG_UPDATE_CURRENT);
                            notifyDetails.setLatestEventInfo(getApplicationContext(), getApplicationContext().getString(R.string.app_name), getApplicationContext().getString(R.string.kick_out_from_room_msg, receiveIntentExtraName), myIntent);
                            notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;
                            notifyDetails.defaults = -1;
                            mNotificationManager.notify(100, notifyDetails);
                            // Clears the json field, which the account-message case may have left
                            // set.
                            this.json = null;
                        }
                        break;

                    case NOTIFICATION10_PostComment:

                        // Stores the manager on the application object so other code can reach the
                        // notifications posted here.
                        getData.gcmNotification = mNotificationManager;

                        if (SocketService.socket != null && SocketService.socket.isConnected()) {
                            nextPage = new Intent(getApplicationContext(), LandingActivity.class);
                        } else {
                            nextPage = new Intent(getApplicationContext(), IntroActivity.class);
                        }
                        nextPage.putExtra("action", "openTimeLineFeed");
                        nextPage.putExtra("feedId", PARAM3);
                        // param3 is the feed id. As an integer it is both the request code and the
                        // notification id, and as a string it is the tag. For example, feed "1234"
                        // uses tag "1234" and id 1234, so each feed keeps its own notification and
                        // a later comment replaces only that one. A non-numeric param3 throws and
                        // ends processing.
                        myIntent = PendingIntent.getActivity(getApplicationContext(), Integer.valueOf(PARAM3), nextPage, PendingIntent.FLAG_UPDATE_CURRENT);
                        // param1 selects the text: "0" for a comment on the user's own post, "1"
                        // for a friend commenting on the user's post, and anything else for a
                        // friend's post. param2 is formatted into each text.
                        if (PARAM.equals("0")) {//own post
                            notifyDetails.setLatestEventInfo(getApplicationContext(), getApplicationContext().getString(R.string.app_name), getApplicationContext().getString(R.string.comment_own_post, PARAM2), myIntent);
                        } else if (PARAM.equals("1")) {//friend comment on your post
                            notifyDetails.setLatestEventInfo(getApplicationContext(), getApplicationContext().getString(R.string.app_name), getApplicationContext().getString(R.string.have_friend_comment_your_post, PARAM2), myIntent);
                        } else { //friend comment on your friend's post
                            notifyDetails.setLatestEventInfo(getApplicationContext(), getApplicationContext().getString(R.string.app_name), getApplicationContext().getString(R.string.friend_comment_your_friend_post, PARAM2), myIntent);
                        }
                        notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;
                        notifyDetails.defaults = -1;
                        mNotificationManager.notify(PARAM3, Integer.valueOf(PARAM3).intValue(), notifyDetails);
                        // The same status, name and feed id are broadcast so a visible feed list
                        // can update its comments.
                        intent = new Intent();
                        intent.setAction("ACTION_NEW_FEED_LIST_COMMENT_UPDATE");
                        intent.putExtra("status", PARAM);
                        intent.putExtra("username", PARAM2);
                        intent.putExtra("feedId", PARAM3);
                        sendBroadcast(intent);
                        break;

                    // Both share actions open the timeline with request code 0 and format param1
                    // into their text.
                    case NOTIFICATION11_SharePostToPublic:
                        if (SocketService.socket != null && SocketService.socket.isConnected()) {
                            nextPage = new Intent(getApplicationContext(), LandingActivity.class);
                        } else {
                            nextPage = new Intent(getApplicationContext(), IntroActivity.class);
                        }
                        nextPage.putExtra("action", "openTimeLineFeed");
                        myIntent = PendingIntent.getActivity(getApplicationContext(), 0, nextPage, PendingIntent.FLAG_UPDATE_CURRENT);
                        notifyDetails.setLatestEventInfo(getApplicationContext(), getApplicationContext().getString(R.string.app_name), getApplicationContext().getString(R.string.notification_timeline_share_to_public, PARAM), myIntent);
                        notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;
                        notifyDetails.defaults = -1;
                        mNotificationManager.notify(0, notifyDetails);
                        break;

                    case NOTIFICATION12_SharePostToCustom:
                        if (SocketService.socket != null && SocketService.socket.isConnected()) {
                            nextPage = new Intent(getApplicationContext(), LandingActivity.class);
                        } else {
                            nextPage = new Intent(getApplicationContext(), IntroActivity.class);
                        }
                        nextPage.putExtra("action", "openTimeLineFeed");
                        myIntent = PendingIntent.getActivity(getApplicationContext(), 0, nextPage, PendingIntent.FLAG_UPDATE_CURRENT);
                        notifyDetails.setLatestEventInfo(getApplicationContext(), getApplicationContext().getString(R.string.app_name), getApplicationContext().getString(R.string.notification_timeline_share_to_custom_fren, PARAM), myIntent);
                        notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;
                        notifyDetails.defaults = -1;
                        mNotificationManager.notify(0, notifyDetails);
                        break;
                    // These three actions are recognised but post nothing and change no state.
                    case NOTIFICATION13_ContactUs:
                        break;

                    case NOTIFICATION14_CreateDonePushToAllFriend:
                        break;

                    case NOTIFICATION15_CreateAppDone:
                        break;

                    // Group and page cases all post under id 1, so only the newest of them stays
                    // visible. Here param3 is the page id passed to the join-request page.
                    case NOTIFICATION16_GroupInviteGroupJoined:
                        if (SocketService.socket != null && SocketService.socket.isConnected()) {
                            nextPage = new Intent(getApplicationContext(), LandingActivity.class);
                        } else {
                            nextPage = new Intent(getApplicationContext(), IntroActivity.class);
                        }
                        nextPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        nextPage.putExtra("action", "openPageGroupNewJoinRequestPage");
                        nextPage.putExtra("EXTRA_PAGE_ID", PARAM3);
                        nextPage.putExtra("isGroup", true);
                        myIntent = PendingIntent.getActivity(getApplicationContext(), 0, nextPage,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        notifyDetails.setLatestEventInfo(getApplicationContext(), getApplicationContext().getString(R.string.app_name),
                                getString(R.string.notification_msg_group_invite_group_join, PARAM, PARAM2), myIntent);
                        notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;
                        notifyDetails.defaults = -1;
                        mNotificationManager.notify(1, notifyDetails);
                        break;

                    case NOTIFICATION17_GroupInvitePageJoined:
                        if (SocketService.socket != null && SocketService.socket.isConnected()) {
                            nextPage = new Intent(getApplicationContext(), LandingActivity.class);
                        } else {
                            nextPage = new Intent(getApplicationContext(), IntroActivity.class);
                        }
                        nextPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        nextPage.putExtra("action", "openPageInvitePage");
                        // Here param3 is the page id, param2 the page name and param4 the page
                        // type. ACTION_REFRESH_PAGE_INVITE_PAGE is broadcast before posting.
                        nextPage.putExtra("EXTRA_PAGE_ID", PARAM3);
                        nextPage.putExtra("EXTRA_PAGE_NAME", PARAM2);
                        nextPage.putExtra("pageType", PARAM4);
                        myIntent = PendingIntent.getActivity(getApplicationContext(), 0, nextPage,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        notifyDetails.setLatestEventInfo(getApplicationContext(), getApplicationContext().getString(R.string.app_name),
                                getString(R.string.notification_msg_group_invite_page_join, PARAM, PARAM2), myIntent);
                        intent = new Intent();
                        intent.setAction("ACTION_REFRESH_PAGE_INVITE_PAGE");
                        getApplicationContext().sendBroadcast(intent);
                        notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;
                        notifyDetails.defaults = -1;
                        mNotificationManager.notify(1, notifyDetails);
                        break;

                    case NOTIFICATION18_InviteMember:
                        if (SocketService.socket != null && SocketService.socket.isConnected()) {
                            nextPage = new Intent(getApplicationContext(), LandingActivity.class);
                        } else {
                            nextPage = new Intent(getApplicationContext(), IntroActivity.class);
                        }
                        nextPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        nextPage.putExtra("action", "openJoinLikeListPage");
                        myIntent = PendingIntent.getActivity(getApplicationContext(), 0, nextPage,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        // The format arguments are param2 then param1, the reverse of most other
                        // cases here.
                        notifyDetails.setLatestEventInfo(getApplicationContext(), getApplicationContext().getString(R.string.app_name),
                                getString(R.string.notification_msg_invite_member, PARAM2, PARAM), myIntent);
                        intent = new Intent();
                        intent.setAction("ACTION_REFRESH_JOIN_LIKE_LIST");
                        getApplicationContext().sendBroadcast(intent);
                        notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;
                        notifyDetails.defaults = -1;
                        mNotificationManager.notify(1, notifyDetails);
                        break;

                    case NOTIFICATION19_MemberAcceptPage:
                        if (SocketService.socket != null && SocketService.socket.isConnected()) {
                            nextPage = new Intent(getApplicationContext(), LandingActivity.class);
                        } else {
                            nextPage = new Intent(getApplicationContext(), IntroActivity.class);
                        }
                        nextPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        nextPage.putExtra("action", "openPagesPage");
                        // For member-accept, the page id comes from param4 and the page type from
                        // param5, not from param3.
                        nextPage.putExtra("EXTRA_PAGE_ID", PARAM4);
                        nextPage.putExtra("EXTRA_PAGE_NAME", PARAM2);
                        nextPage.putExtra("pageType", PARAM5);
                        myIntent = PendingIntent.getActivity(getApplicationContext(), 0, nextPage,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        notifyDetails.setLatestEventInfo(getApplicationContext(), getApplicationContext().getString(R.string.app_name),
                                getString(R.string.notification_msg_member_accept, PARAM, PARAM2), myIntent);
                        notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;
                        notifyDetails.defaults = -1;
                        mNotificationManager.notify(1, notifyDetails);
                        break;

                    case NOTIFICATION20_PageAcceptGroup:
                        if (SocketService.socket != null && SocketService.socket.isConnected()) {
                            nextPage = new Intent(getApplicationContext(), LandingActivity.class);
                        } else {
                            nextPage = new Intent(getApplicationContext(), IntroActivity.class);
                        }
                        nextPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Both accept-group cases open the same page with param3 as the page id
                        // and differ only in their text.
                        nextPage.putExtra("action", "openPageGroupPage");
                        nextPage.putExtra("EXTRA_PAGE_ID", PARAM3);
                        nextPage.putExtra("isGroup", true);
                        myIntent = PendingIntent.getActivity(getApplicationContext(), 0, nextPage,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        notifyDetails.setLatestEventInfo(getApplicationContext(), getApplicationContext().getString(R.string.app_name),
                                getString(R.string.notification_msg_page_accept_group, PARAM, PARAM2), myIntent);
                        notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;
                        notifyDetails.defaults = -1;
                        mNotificationManager.notify(1, notifyDetails);
                        break;

                    case NOTIFICATION21_GroupAcceptGroup:
                        if (SocketService.socket != null && SocketService.socket.isConnected()) {
                            nextPage = new Intent(getApplicationContext(), LandingActivity.class);
                        } else {
                            nextPage = new Intent(getApplicationContext(), IntroActivity.class);
                        }
                        nextPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        nextPage.putExtra("action", "openPageGroupPage");
                        nextPage.putExtra("EXTRA_PAGE_ID", PARAM3);
                        nextPage.putExtra("isGroup", true);
                        myIntent = PendingIntent.getActivity(getApplicationContext(), 0, nextPage,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        notifyDetails.setLatestEventInfo(getApplicationContext(), getApplicationContext().getString(R.string.app_name),
                                getString(R.string.notification_msg_group_accept_group, PARAM, PARAM2), myIntent);
                        notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;
                        notifyDetails.defaults = -1;
                        mNotificationManager.notify(1, notifyDetails);
                        break;

                    case NOTIFICATION22_RequestJoinPage:
                        if (SocketService.socket != null && SocketService.socket.isConnected()) {
                            nextPage = new Intent(getApplicationContext(), LandingActivity.class);
                        } else {
                            nextPage = new Intent(getApplicationContext(), IntroActivity.class);
                        }
                        System.out.println("param5 = " + PARAM5);
                        nextPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        nextPage.putExtra("action", "openPageRequestJoinPage");
                        // As with member-accept, the page id is param4 and the page type param5.
                        nextPage.putExtra("EXTRA_PAGE_ID", PARAM4);
                        nextPage.putExtra("EXTRA_PAGE_NAME", PARAM2);
                        nextPage.putExtra("pageType", PARAM5);
                        myIntent = PendingIntent.getActivity(getApplicationContext(), 0, nextPage,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        notifyDetails.setLatestEventInfo(getApplicationContext(), getApplicationContext().getString(R.string.app_name),
                                getString(R.string.notification_msg_request_join_page, PARAM, PARAM2), myIntent);
                        notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;
                        notifyDetails.defaults = -1;
                        mNotificationManager.notify(1, notifyDetails);
                        break;

                    case NOTIFICATION23_GBApprovalVideo:
                        if (SocketService.socket != null && SocketService.socket.isConnected()) {
                            nextPage = new Intent(getApplicationContext(), LandingActivity.class);
                        } else {
                            nextPage = new Intent(getApplicationContext(), IntroActivity.class);
                        }
                        System.out.println("param5 = " + PARAM5);
                        nextPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        nextPage.putExtra("action", "openGBMyArtWorkPage");
                        // Both video cases pass param2 as EXTRA_PAGE_ID and use fixed texts with
                        // no format arguments.
                        nextPage.putExtra("EXTRA_PAGE_ID", PARAM2);
                        myIntent = PendingIntent.getActivity(getApplicationContext(), 0, nextPage,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        notifyDetails.setLatestEventInfo(getApplicationContext(), getApplicationContext().getString(R.string.app_name),
                                getString(R.string.notification_msg_gb_approval_video), myIntent);
                        notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;
                        notifyDetails.defaults = -1;
                        mNotificationManager.notify(1, notifyDetails);
                        break;

                    case NOTIFICATION24_GBRejectVideo:
                        if (SocketService.socket != null && SocketService.socket.isConnected()) {
                            nextPage = new Intent(getApplicationContext(), LandingActivity.class);
                        } else {
                            nextPage = new Intent(getApplicationContext(), IntroActivity.class);
                        }
                        System.out.println("param5 = " + PARAM5);
                        nextPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        nextPage.putExtra("action", "openGBMyArtWorkPage");
                        nextPage.putExtra("EXTRA_PAGE_ID", PARAM2);
                        myIntent = PendingIntent.getActivity(getApplicationContext(), 0, nextPage,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        notifyDetails.setLatestEventInfo(getApplicationContext(), getApplicationContext().getString(R.string.app_name),
                                getString(R.string.notification_msg_gb_reject_video), myIntent);
                        notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;
                        notifyDetails.defaults = -1;
                        mNotificationManager.notify(1, notifyDetails);
                        break;

                    case NOTIFICATION25_ExchangedUser:
                        if (SocketService.socket != null && SocketService.socket.isConnected()) {
                            nextPage = new Intent(getApplicationContext(), LandingActivity.class);
                        } else {
                            nextPage = new Intent(getApplicationContext(), IntroActivity.class);
                        }
                        nextPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        nextPage.putExtra("action", "openUserNameCard");
                        // param2 is the user id whose card is opened, and param1 is formatted into
                        // the text.
                        nextPage.putExtra("userId", PARAM2);
                        myIntent = PendingIntent.getActivity(getApplicationContext(), 0, nextPage,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        notifyDetails.setLatestEventInfo(getApplicationContext(), getApplicationContext().getString(R.string.app_name),
                                getString(R.string.notification_exchange_user, PARAM), myIntent);
                        notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;
                        notifyDetails.defaults = -1;
                        mNotificationManager.notify(1, notifyDetails);
                        break;

                    case NOTIFICATION6_None:
                    // Reached for plain notices that had a "message" extra; that message is the
                    // notification text and the tap opens LandingActivity.
                    default:
                        myIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), LandingActivity.class),
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        notifyDetails.setLatestEventInfo(getApplicationContext(), getApplicationContext().getString(R.string.app_name), receiveMsg,
                                myIntent);
                        notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;
                        notifyDetails.defaults = -1;
                        mNotificationManager.notify(0, notifyDetails);
                        break;
                }
            }
        } catch (Exception e) {
            // Logs only the exception message and drops this push.
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Builds a big-text notification with the app icon, whose tap opens LandingActivity, and posts
     * it under NOTIFICATION_ID, so each call replaces the previous one. The PendingIntent uses
     * request code 0 and no flags.
     */
    private void sendNotification(String msg) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, LandingActivity.class), 0);

        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.mipmap.app_icon);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setLargeIcon(bm)
                .setSmallIcon(R.mipmap.app_icon)
                .setContentTitle("GCM Notification")
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg))
                .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Builds the summary notification for several unread chats. The summary text comes from the
     * counts passed in, and the lines come from stored ChatSQL rows. The tap intent is wrapped in
     * a back stack that has LandingActivity as its parent.
     */
    private Notification setInboxStyleNotification(Intent intent, int totalCount, int totalUnReadRoomCount) {
        NotificationCompat.InboxStyle notiStyle = new NotificationCompat.InboxStyle();
        notiStyle.setBigContentTitle(getString(R.string.app_name));
        String unReadMsgDisplay;
        // For example, totalCount 5 over 2 rooms uses the several-rooms string with "5" and "2",
        // while 3 messages in one room use the one-room string with "3".
        if (totalUnReadRoomCount != 1) {
            unReadMsgDisplay = getString(R.string.notification_chat_more_than_one_room, String.valueOf(totalCount), String.valueOf(totalUnReadRoomCount));
        } else {
            unReadMsgDisplay = getString(R.string.notification_chat_one_room, String.valueOf(totalCount));
        }
        notiStyle.setSummaryText(unReadMsgDisplay);

        List<ChatSQL> chatArray;
        // The rows come from getAllByDESC(7, 0), and the loop below walks them from last to first,
        // so they are added in the reverse of the order returned.
        chatArray = ChatSQL.getAllByDESC(7, 0);

        for (int i = chatArray.size() - 1; i >= 0; i--) {
            // Lines are only added for messages from other users whose chatStatus is neither 2 nor
            // 3.
            if (!chatArray.get(i).senderId.equals(SaveData.getStringData(AppConstant.userId))) {
                if (chatArray.get(i).chatStatus != 2 && chatArray.get(i).chatStatus != 3) {
                    try {
                        // Personal messages read "sender : text"; other rooms read "sender @ room
                        // : text". Page images and broadcasts show the room name instead of the
                        // sender. Any exception for one row is printed and that row is skipped.
                        switch (chatArray.get(i).type) {
                            case "text":
                                if (chatArray.get(i).roomType.equals("personal")) {
                                    notiStyle.addLine(chatArray.get(i).senderName + " : " + chatArray.get(i).msg);
                                } else {
                                    notiStyle.addLine(chatArray.get(i).senderName + " @ " + chatArray.get(i).roomName + " : " + chatArray.get(i).msg);
                                }
                                break;
                            case "img":
                                if (chatArray.get(i).roomType.equals("page")) {
                                    notiStyle.addLine(chatArray.get(i).roomName + " : " + getResources().getString(R.string.type_img));
                                } else if (chatArray.get(i).roomType.equals("personal")) {
                                    notiStyle.addLine(chatArray.get(i).senderName + " : " + getResources().getString(R.string.type_img));
                                } else {
                                    notiStyle.addLine(chatArray.get(i).senderName + " @ " + chatArray.get(i).roomName + " : " + getResources().getString(R.string.type_img));
                                }
                                break;
                            case "audio":
                                if (chatArray.get(i).roomType.equals("personal")) {
                                    notiStyle.addLine(chatArray.get(i).senderName + " : " + getResources().getString(R.string.type_audio));
                                } else {
                                    notiStyle.addLine(chatArray.get(i).senderName + " @ " + chatArray.get(i).roomName + " : " + getResources().getString(R.string.type_audio));
                                }
                                break;
                            case "video":
                                if (chatArray.get(i).roomType.equals("personal")) {
                                    notiStyle.addLine(chatArray.get(i).senderName + " : " + getResources().getString(R.string.type_video));
                                } else {
                                    notiStyle.addLine(chatArray.get(i).senderName + " @ " + chatArray.get(i).roomName + " : " + getResources().getString(R.string.type_video));
                                }
                                break;
                            case "sticker":
                                if (chatArray.get(i).roomType.equals("personal")) {
                                    notiStyle.addLine(chatArray.get(i).senderName + " : " + getResources().getString(R.string.type_sticker));
                                } else {
                                    notiStyle.addLine(chatArray.get(i).senderName + " @ " + chatArray.get(i).roomName + " : " + getResources().getString(R.string.type_sticker));
                                }
                                break;
                            case "broadcast":
                                notiStyle.addLine(chatArray.get(i).roomName + " : " + getResources().getString(R.string.type_broadcast));
                                break;
                            case "system":
                                try {
                                    // The same ";" format as in onMessage. For example, "leave;u1"
                                    // adds "room : " followed by user_leave_group_msg formatted
                                    // with u1.
                                    String[] param = chatArray.get(i).msg.split(";");
                                    switch (param[0]) {
                                        case "create":
                                            notiStyle.addLine(chatArray.get(i).roomName + " : " + getString(R.string.create_room_msg, param[1]));
                                            break;
                                        case "leave":
                                            notiStyle.addLine(chatArray.get(i).roomName + " : " + getString(R.string.user_leave_group_msg, param[1]));
                                            break;
                                        case "update":
                                            notiStyle.addLine(chatArray.get(i).roomName + " : " + getString(R.string.edit_room_msg, param[1]));
                                            break;
                                        case "invite":
                                            notiStyle.addLine(chatArray.get(i).roomName + " : " + getString(R.string.invite_to_room_msg, param[1], param[2]));
                                            break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // addParentStack adds LandingActivity and its declared parents beneath the target, so
        // going back from the opened screen leads to LandingActivity. Request code 0 with
        // FLAG_UPDATE_CURRENT reuses and refreshes the same PendingIntent.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addParentStack(LandingActivity.class);
        stackBuilder.addNextIntent(intent);

        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.mipmap.app_icon);
        return new NotificationCompat.Builder(getApplicationContext())
                .setLargeIcon(bm)
                .setSmallIcon(R.mipmap.app_icon)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(unReadMsgDisplay)
                .setStyle(notiStyle)
                .build();
    }


    /**
     * Downloads the chat image and shows it in a big-picture notification. A null groupName means
     * a personal chat: the sender is the title and the text is just the image label. Otherwise the
     * group is the title and the text is "sender : image label".
     */
    private Notification setBigPictureStyleNotification(Intent intent, String imgId, String groupName, String userName) {
        Bitmap remote_picture = null;
        NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
        String titleName;
        String titleContent;
        if (groupName != null) {
            titleName = groupName;
            titleContent = userName + " : " + getString(R.string.type_img);
        } else {
            titleName = userName;
            titleContent = getString(R.string.type_img);
        }
        notiStyle.setBigContentTitle(titleName);
        notiStyle.setSummaryText(titleContent);

        InputStream remoteStream = null;
        try {
            // The download is a blocking read on the calling thread, and its URL is built from the
            // image id. An IOException is printed and leaves the picture null.
            remoteStream = (InputStream) new URL(Service.getChatAbsoluteUrl("/api/file/download/" +
                    imgId + "?api_key=special-key")).getContent();
            // decodeStream returns null when the data is not a decodable image; the null picture
            // is still passed to the style.
            remote_picture = BitmapFactory.decodeStream(remoteStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream whether or not the decode succeeded; a failure while closing is
            // only printed.
            if (remoteStream != null) {
                try {
                    remoteStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        notiStyle.bigPicture(remote_picture);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addParentStack(LandingActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // The downloaded picture is also the large icon. The tap opens the given intent over
        // LandingActivity, as in the inbox helper.
        return new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.mipmap.app_icon)
                .setAutoCancel(true)
                .setLargeIcon(remote_picture)
                .setContentIntent(resultPendingIntent)
                .setContentTitle(titleName)
                .setContentText(titleContent)
                .setStyle(notiStyle)
                .build();
    }
}
