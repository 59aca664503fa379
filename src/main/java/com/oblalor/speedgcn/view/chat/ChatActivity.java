/*
 * Stored messages of a chat room are loaded from local storage into an expandable list under
 * minute headers, new messages go out through the socket service after any local file is uploaded,
 * and incoming ones arrive through socket callbacks and broadcasts. onCreate reads the room
 * extras, then init either creates the room or loads the first page and calls touchRoom, which
 * rebuilds the list and sends any pending launch message. chatArrayList and chatHashMap hold the
 * same headers, and offset counts live rows so paging stays aligned. chatStatus 0 is pending, 1
 * acknowledged, 2 incoming, 3 removed and 4 failed.
 */
package com.oblalor.speedgcn.view.chat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.bumptech.glide.Glide;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.constant.AppConstant;
import com.oblalor.speedgcn.custom.ui.CustomEditText;
import com.oblalor.speedgcn.custom.ui.CustomEditTextOnClickListener;
import com.oblalor.speedgcn.custom.ui.PagerSlidingTabStrip;
import com.oblalor.speedgcn.custom.ui.gallery.CustomGalleryActivity;
import com.oblalor.speedgcn.custom.ui.gallery.MediaChooserConstants;
import com.oblalor.speedgcn.model.AnimationHandle;
import com.oblalor.speedgcn.model.CameraGalleryModel;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.view.GoogleMapEditActivity;
import com.oblalor.speedgcn.view.post.event.MapEditActivity;
import com.oblalor.speedgcn.model.SDService;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.ServiceHttpPost;
import com.oblalor.speedgcn.model.VideoFrame;
import com.oblalor.speedgcn.model.chat.ChatDetailInfo;
import com.oblalor.speedgcn.model.chat.ChatHeaderInfo;
import com.oblalor.speedgcn.model.chat.ModelEditFunction;
import com.oblalor.speedgcn.model.chat.RemoveChatModel;
import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.db.ChatSQL;
import com.oblalor.speedgcn.model.db.HistorySQL;
import com.oblalor.speedgcn.model.db.MyPagesSQL;
import com.oblalor.speedgcn.model.db.PagesFeedSQL;
import com.oblalor.speedgcn.model.emo.AdapterGridViewInViewPager;
import com.oblalor.speedgcn.model.json.JUpload;
import com.oblalor.speedgcn.model.json.JVideoUrlCover;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.model.json.UserCovers;
import com.oblalor.speedgcn.model.socket.SocketAction;
import com.oblalor.speedgcn.model.socket.SocketService;
import com.oblalor.speedgcn.view.chat.adapter.AdapterEditFunction;
import com.oblalor.speedgcn.view.chat.adapter.ChatAdapter;
import com.oblalor.speedgcn.view.profile.ProfileSelfInfoActivity;
import com.oblalor.speedgcn.view.profile.UserNameCardActivity;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Pull-to-refresh loads older pages through onRefresh, the image chooser reports through
 * onImageChosen and onError, and every button wired with setOnClickListener(this) is dispatched by
 * view id in onClick.
 */
public class ChatActivity extends MyActivity implements SwipeRefreshLayout.OnRefreshListener, ImageChooserListener, View.OnClickListener {
    /**
     * Static, so it is one flag for every instance of the activity; entering selection mode from
     * the function grid sets it, while init, delete and cancel clear it.
     */
    public static boolean isCheckBoxShowed = false;
    /**
     * Recording timer state: time counts ticks from -1, minutesInt and secondsInt are split from
     * it, the two booleans flag single digits, and minutes and seconds hold the zero-padded text
     * shown in timer.
     */
    public int minutesInt;
    public int secondsInt;
    public int time;
    public boolean minutesBoolean;
    public boolean secondsBoolean;
    public String minutes;
    public String seconds;
    /**
     * Conversation id inside the room. When it is null every message of the room is shown;
     * otherwise an incoming message is shown only when its own cID equals it. It is also the third
     * key of every HistorySQL.getDataByRoomId lookup.
     */
    public String cID;
    /**
     * These five fields carry a forwarded broadcast-type message; onCreate fills them only when
     * action is forwardChat and type is broadcast, and they are copied onto the outgoing row both
     * before sending and again when the server acknowledges it.
     */
    public String feedId;
    public String pageID;
    public String toMemberType;
    public String isClicked;
    public String images;
    /**
     * Held as text; totalBroadcastImages and isClicked go through Integer.valueOf when copied onto
     * a row, so there they must hold whole numbers.
     */
    public String totalBroadcastImages;
    TextView galleryBtn, cameraBtn, videoBtn, shareLocationBtn, deleteBtn, cancelBtn, timer;
    /**
     * isFunctionShow and isEmoShow say which bottom panel is open, isRemoveAudio marks a recording
     * the finger dragged away from to cancel, hasSendKickRoom lets a kick leave the room once, and
     * isStickerCanSend blocks stickers while one is waiting to go out.
     */
    boolean isFunctionShow, isEmoShow, isRecording, isReordShow, isRemoveAudio, hasSendKickRoom, isStickerCanSend,
            isCheckedAll, isSended;
    /**
     * room stays null until it comes from the launch intent or from createRoom or
     * createBroadcastRoom; action holds a pending launch action that touchRoom consumes once and
     * then sets to null.
     */
    String userId, userName, room, type, currentAudioPath, action, duration, roomType, msg,
            broadcastID, imgID, broadcastUser, broadcastContact;
    /**
     * Remaining seconds of the audio clip being played, shown and decreased once per tick by the
     * playback countdown.
     */
    long durationTime;
    /**
     * Last second used in a transId; sendMessage moves the next id past it, so two sends within
     * one second still get different ids.
     */
    long lastTransTs;
    /**
     * Keeps onResume from registering broadcastReceiver again on later resumes.
     */
    boolean receiverRegistered;
    TextView timerText;
    ExpandableListView listview;
    ImageView imgView, functionBtn, sendBtn, audioBtn;
    LinearLayout functionLayout, timerLayout, bottomLayout;
    RelativeLayout chatBatLayout, editGroupLayout;
    LinearLayout editGroupConfrimLayout;
    View hideView;
    CustomEditText chatText;
    GridView gridView;
    ViewPager viewPager;
    PagerSlidingTabStrip tabs;
    RelativeLayout pagerLayout;
    /**
     * Items of the function grid in title-array order; item 0 is the notification switch whose
     * title touchRoom and the grid handler rewrite.
     */
    List<ModelEditFunction> moreList = new ArrayList<ModelEditFunction>();
    /**
     * recorder lives only between startRecording and stopRecording or release; mp is reused to
     * measure clip lengths and is released in onDestroy.
     */
    MediaRecorder recorder;
    MediaPlayer mp;
    Vibrator vibrator;
    AdapterEditFunction adapterFunction;
    AdapterGridViewInViewPager emoAdapter;
    ModelEditFunction moreModel;
    TypedArray icons;
    String[] titleArray;
    /**
     * Output file of the current recording, set by startRecording and read by stopRecording to
     * check, send or delete it.
     */
    File file;
    CameraGalleryModel cameraGalleryModel;
    ChatAdapter adapter;
    RemoveChatModel chatIdData;
    RadioButton radioBtn;
    /**
     * Use SwipeRefreshLayout for pull to refresh
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * chooserType and filePath are written to and read back from the saved instance state so the
     * image chooser can be rebuilt after the activity is recreated; filePath also receives the
     * forwarded file path in onCreate.
     */
    private int chooserType;
    private ImageChooserManager imageChooserManager;
    private String filePath;
    /**
     * Handles every action registered in onResume. Most cases turn the broadcast into a chat
     * message, a socket call or a list change; the forward and new-chat cases pass the extras on
     * under a new action and close this screen.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String resendText;
            String userName = null;
            switch (intent.getAction()) {
                // The json extra carries a full message that is saved here with status 1; without
                // it, the message is read back from storage by its chatId. Either way it is shown
                // only when it belongs to this room and passes the cID check.
                case "ACTION_UPDATE_CHAT":
                    System.out.println("update update update?????");
                    final String chatJson = intent.getStringExtra("json");
                    try {
                        if (chatJson != null && chatJson.trim().length() != 0) {
                            final Object json = new JSONTokener(chatJson).nextValue();
                            JSONObject jsonListObj = ((JSONObject) json);

                            JSONObject senderObj = jsonListObj.getJSONObject("sender");
                            ChatSQL chatDB = new ChatSQL();
                            chatDB.senderId = senderObj.getString("id");
                            chatDB.senderName = senderObj.getString("name");
                            chatDB.chatId = jsonListObj.getString("id");
                            chatDB.transId = jsonListObj.getString("transID");
                            chatDB.roomType = jsonListObj.getString("roomType");
                            chatDB.roomName = jsonListObj.getString("roomName");
                            // roomImgID is optional in the payload; when it is missing the row
                            // keeps no image id.
                            try {
                                chatDB.roomImgId = jsonListObj.getString("roomImgID");
                            } catch (Exception e) {
                            }
                            chatDB.type = jsonListObj.getString("type");
                            chatDB.date = jsonListObj.getString("date");
                            chatDB.msg = jsonListObj.getString("msg");
                            chatDB.roomId = jsonListObj.getString("room");
                            // A missing cID is stored as an empty string, so when this screen has
                            // a cID the message is saved but not shown: screen cID "a1" and stored
                            // "" fail the equals check below.
                            try {
                                chatDB.cID = jsonListObj.getString("cID");
                            } catch (Exception e) {
                                chatDB.cID = "";
                            }
                            // Status 1 marks a message the server already has.
                            chatDB.chatStatus = 1;
                            chatDB.save();

                            // The message is saved whatever its room, but added to the list only
                            // for the open one.
                            if (room.equals(jsonListObj.getString("room"))) {
                                if (cID == null || (cID != null && chatDB.cID != null && cID.equals(chatDB.cID))) {
                                    try {
                                        ChatDetailInfo chatDetailInfo = new ChatDetailInfo();
                                        // For a row tied to a feed, feedType 7 marks an event; a
                                        // non-event forward also gets its feed row and, through
                                        // the id inside the feed's page JSON, this user's page row
                                        // attached for the adapter to render.
                                        if (chatDB.feedId != null) {
                                            if (chatDB.feedType != null && chatDB.feedType.equals("7")) {
                                                chatDetailInfo.setEvent(true);
                                            } else {
                                                chatDetailInfo.setEvent(false);
                                            }
                                            if (!chatDetailInfo.isEvent()) {
                                                if (chatDB.forwardFeedType != null && !chatDB.forwardFeedType.equals("")) {
                                                    pagesFeedSQL = PagesFeedSQL.getDataByFeedId(chatDB.feedId);
                                                    if (pagesFeedSQL != null) {
                                                        chatDetailInfo.setPagesFeedDB(pagesFeedSQL);
                                                        JSONObject pagesObj = new JSONObject(pagesFeedSQL.page);
                                                        pagesSQL = MyPagesSQL.getDataByPagesId(pagesObj.getString("id"), saveData.getStringData("PREF_USER_ID"));
                                                        if (pagesSQL != null) {
                                                            chatDetailInfo.setPagesDB(pagesSQL);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        chatDetailInfo.setChatDB(chatDB);
                                        // sdf reads the text as Pacific time, as the server writes
                                        // it. parse(String) ignores trailing text, so a
                                        // value with milliseconds still parses. A ParseException
                                        // skips display and the unread reset, but the message
                                        // stays saved.
                                        d = sdf.parse(jsonListObj.getString("date"));
                                        // offset counts rows added since the first load, so the
                                        // next pull-to-refresh page starts past them instead of
                                        // fetching rows already on screen.
                                        offset++;
                                        chatDetailInfo.setDateTime(d);
                                        if (!saveData.getStringData("PREF_USER_ID").equals(senderObj.getString("id"))) {
                                            chatDetailInfo.setOwner(false);
                                        } else {
                                            chatDetailInfo.setOwner(true);
                                        }
                                        // isNew true appends the row, and its header when new, at
                                        // the end and scrolls to the bottom; the header key is the
                                        // message time at minute precision.
                                        addToExpandable(true, false, groupFormat.format(d), chatDetailInfo);

                                        // The user is looking at this room, so its unread counter
                                        // goes back to zero.
                                        if (room != null) {
                                            historySQL = HistorySQL.getDataByRoomId(room, saveData.getStringData("PREF_USER_ID"), cID);
                                            if (historySQL != null) {
                                                historySQL.unReadCount = 0;
                                                historySQL.save();
                                            }
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            // No JSON payload: load the stored chat by its id
                            if (room.equals(intent.getStringExtra("roomId"))) {
                                // Loads the copy already saved in storage, then builds the row the
                                // same way as the json path above.
                                chatSQL = ChatSQL.getDataByChatId(intent.getStringExtra("chatId"));
                                System.out.println("CID = " + cID);
                                System.out.println("chatSQL.cID = " + chatSQL.cID);
                                if (cID == null || (cID != null && chatSQL.cID != null && cID.equals(chatSQL.cID))) {
                                    try {
                                        ChatDetailInfo chatDetailInfo = new ChatDetailInfo();
                                        // Unlike the json path, the event flag here is set only
                                        // for rows that also carry a non-empty forwardFeedType.
                                        if (chatSQL.feedId != null && chatSQL.forwardFeedType != null && !chatSQL.forwardFeedType.equals("")) {

                                            if (chatSQL.feedType != null && chatSQL.feedType.equals("7")) {
                                                chatDetailInfo.setEvent(true);
                                            } else {
                                                chatDetailInfo.setEvent(false);
                                            }
                                            pagesFeedSQL = PagesFeedSQL.getDataByFeedId(chatSQL.feedId);
                                            if (pagesFeedSQL != null) {
                                                chatDetailInfo.setPagesFeedDB(pagesFeedSQL);
                                                JSONObject pagesObj = new JSONObject(pagesFeedSQL.page);
                                                pagesSQL = MyPagesSQL.getDataByPagesId(pagesObj.getString("id"), saveData.getStringData("PREF_USER_ID"));
                                                if (pagesSQL != null) {
                                                    chatDetailInfo.setPagesDB(pagesSQL);
                                                }
                                            }
                                        }
                                        chatDetailInfo.setChatDB(chatSQL);
                                        d = sdf.parse(chatSQL.date);
                                        offset++;
                                        chatDetailInfo.setDateTime(d);
                                        if (!saveData.getStringData("PREF_USER_ID").equals(chatSQL.senderId)) {
                                            chatDetailInfo.setOwner(false);
                                        } else {
                                            chatDetailInfo.setOwner(true);
                                        }
                                        addToExpandable(true, false, groupFormat.format(d), chatDetailInfo);

                                        if (room != null) {
                                            historySQL = HistorySQL.getDataByRoomId(room, saveData.getStringData("PREF_USER_ID"), cID);
                                            if (historySQL != null) {
                                                historySQL.unReadCount = 0;
                                                historySQL.save();
                                            }
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "ACTION_SEND_VIDEO":
                    // A video arrives as a file path; sendVideoMsg stores the row, saves a cover
                    // frame and uploads the file before sending.
                    String videoPath = intent.getStringExtra("filePath");
                    sendVideoMsg(new SendMessage(), "video", videoPath);
                    break;
                case "ACTION_LEAVE_ROOM":
                    try {
                        // getUserName is given the nickname and username; if it throws, the plain
                        // username goes into the system text.
                        userName = getData.getUserName(saveData.getStringData("PREF_NICKNAME"), saveData.getStringData("PREF_USERNAME"));
                    } catch (Exception e) {
                        userName = saveData.getStringData("PREF_USERNAME");
                    }
                    // The system text has the form leave;<name> and is sent before leaving the
                    // room on the server.
                    sendSystemMsg(new SendMessage(), "leave;" + userName);

                    // Once the server confirms the leave, the room's history row is removed,
                    // history screens are told to refresh, and this screen closes.
                    SocketService.leaveRoom(room, saveData.getStringData("PREF_USER_ID"), new SocketAction() {
                        @Override
                        public void onSuccess() {
                            super.onSuccess();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    HistorySQL.removeHistory(room);
                                    Intent updateIntent = new Intent();
                                    updateIntent.setAction("ACTION_UPDATE_HISTORY");
                                    sendBroadcast(updateIntent);
                                    finish();
                                }
                            });
                        }
                    });
                    break;
                case "ACTION_GROUP_CHAT_UPDATE":
                    // A new, non-blank room name updates the toolbar; the name used in the update
                    // system text is only looked up in this branch.
                    if (intent.getStringExtra("roomName") != null && intent.getStringExtra("roomName").trim().length() != 0) {
                        setToolBarsName(intent.getStringExtra("roomName"));
                        try {
                            userName = getData.getUserName(saveData.getStringData("PREF_NICKNAME"), saveData.getStringData("PREF_USERNAME"));
                        } catch (Exception e) {
                            userName = saveData.getStringData("PREF_USERNAME");
                        }
                    }
                    // Broadcast and page rooms get no update message
                    if (!roomType.equals("broadcast") && !roomType.equals("page")) {
                        sendSystemMsg(new SendMessage(), "update;" + userName);
                    }
                    break;
                case "ACTION_INVITE_ROOM":
                    try {
                        userName = getData.getUserName(saveData.getStringData("PREF_NICKNAME"), saveData.getStringData("PREF_USERNAME"));
                    } catch (Exception e) {
                        userName = saveData.getStringData("PREF_USERNAME");
                    }
                    // Invite text has three parts separated by semicolons: the verb, this user's
                    // name and the invited buddy's name.
                    sendSystemMsg(new SendMessage(), "invite;" + userName + ";" + intent.getStringExtra("buddyName"));
                    break;
                case "ACTION_INVITE_BROADCAST":
                    // Broadcast membership changed, so the member lists are fetched again from the
                    // server.
                    listUserProfile();
                    break;
                case "ACTION_LEAVE_BROADCAST":
                    finish();
                    break;
                case "ACTION_KICK_OUT_BROADCAST":
                    listUserProfile();
                    break;
                case "ACTION_FORWARD_CHAT_DONE":
                    // The forward choice is re-sent under ACTION_FORWARD_CHAT_TO_CHAT_ROOM with
                    // the same extras, the broadcast-only ones included only for type broadcast,
                    // and this screen closes.
                    Intent forwardIntent = new Intent();
                    forwardIntent.setAction("ACTION_FORWARD_CHAT_TO_CHAT_ROOM");
                    forwardIntent.putExtra("roomId", intent.getStringExtra("roomId"));
                    forwardIntent.putExtra("userId", intent.getStringExtra("userId"));
                    forwardIntent.putExtra("userName", intent.getStringExtra("userName"));
                    forwardIntent.putExtra("roomType", intent.getStringExtra("roomType"));
                    forwardIntent.putExtra("type", intent.getStringExtra("type"));
                    forwardIntent.putExtra("msg", intent.getStringExtra("msg"));
                    forwardIntent.putExtra("filePath", intent.getStringExtra("filePath"));
                    forwardIntent.putExtra("duration", intent.getStringExtra("duration"));
                    if (intent.getStringExtra("type") != null && intent.getStringExtra("type").equals("broadcast")) {
                        forwardIntent.putExtra("EXTRA_PAGE_ID", intent.getStringExtra("EXTRA_PAGE_ID"));
                        forwardIntent.putExtra("images", intent.getStringExtra("images"));
                        forwardIntent.putExtra("totalBroadcastImages", intent.getStringExtra("totalBroadcastImages"));
                        forwardIntent.putExtra("feedId", intent.getStringExtra("feedId"));
                        forwardIntent.putExtra("isClicked", intent.getStringExtra("isClicked"));
                    }
                    System.out.println("[msg 111] = " + intent.getStringExtra("msg"));
                    sendBroadcast(forwardIntent);
                    finish();
                    break;
                case "ACTION_START_NEW_CHAT":
                    // Same pattern for starting a new chat: only the room identity extras are
                    // passed on, then this screen closes.
                    Intent newChatIntent = new Intent();
                    newChatIntent.setAction("ACTION_START_NEW_CHAT_TO_CHAT_ROOM");
                    newChatIntent.putExtra("roomId", intent.getStringExtra("roomId"));
                    newChatIntent.putExtra("userId", intent.getStringExtra("userId"));
                    newChatIntent.putExtra("userName", intent.getStringExtra("userName"));
                    newChatIntent.putExtra("roomType", intent.getStringExtra("roomType"));
                    sendBroadcast(newChatIntent);
                    finish();
                    break;
                case "ACTION_PAGES_UPDATE_LOCATION":
                case "ACTION_SHARE_LOCATION":
                    // Missing coordinates default to 0.0. The message is latitude and longitude
                    // joined by a comma, so 22.3 and 114.1 become "22.3,114.1".
                    double latitude = intent.getDoubleExtra("latitude", 0.0);
                    double longitude = intent.getDoubleExtra("longitude", 0.0);
                    sendLocationMsg(new SendMessage(), "location", latitude + "," + longitude);
                    break;
                case "ACTION_KICK_OUT_FROM_ROOM":
                    // Cleared before each kick so the callback below lets exactly one leaveRoom
                    // call through for this kick, even if onSuccess fires more than once.
                    hasSendKickRoom = false;

                    // Leave the room only once the system message has been sent
                    final String kickerId = intent.getStringExtra("kickerId");
                    System.out.println("kickerId 1= " + kickerId);
                    resendText = "leave;" + intent.getStringExtra("kickerName");
                    // The leave text uses the kicker name extra, and the leave waits for the
                    // system message's acknowledgement through the MyAction that sendChatToSocket
                    // runs.
                    sendSystemMsgWithAction(new SendMessage(), resendText, new MyAction() {
                        @Override
                        public void onSuccess() {
                            super.onSuccess();
                            if (!hasSendKickRoom) {
                                hasSendKickRoom = true;
                                System.out.println("kickerId 2= " + kickerId);
                                SocketService.leaveRoom(room, kickerId, new SocketAction() {
                                    @Override
                                    public void onSuccess() {
                                        super.onSuccess();
                                        // Only when the removed user id is this user is the local
                                        // history marked blocked, which later turns sends into
                                        // failed rows with a toast; broadcast rooms keep their
                                        // state.
                                        if (!kickerId.equals(saveData.getStringData("PREF_USER_ID"))) {
                                        } else {
                                            HistorySQL historySQLClick = HistorySQL.getDataByRoomId(room, saveData.getStringData("PREF_USER_ID"), cID);
                                            if (historySQLClick != null && !historySQLClick.roomType.equals("broadcast")) {
                                                historySQLClick.isBlock = 1;
                                                historySQLClick.save();
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                    break;
                case "ACTION_CUSTOM_GALLERY_SELECTED":
                    // The gallery tags its result with the class name the gallery_btn case put in,
                    // so a selection made for another screen is ignored here.
                    if (ChatActivity.this.getClass().getSimpleName().equals(intent.getStringExtra("className"))) {
                        boolean isVideo = intent.getBooleanExtra("isVideo", false);
                        ArrayList<String> imagePathList = intent.getStringArrayListExtra("imagePathList");
                        if (isVideo) {
                            String vp = intent.getStringExtra("videoPath");
                            sendVideoMsg(new SendMessage(), "video", vp);
                        } else {
                            // Only the first selected path is sent, as an image message.
                            if (imagePathList != null && imagePathList.size() != 0) {
                                cameraGalleryModel.picFile = new File(imagePathList.get(0));
                                sendImgMsg(new SendMessage(), "img", cameraGalleryModel.picFile.getAbsolutePath());
                            }
                        }
                    }
                    break;
                case "ACTION_CLEAN_ALL_HISTORY":
                    // Clears only the rows in memory; the stored messages are not touched here.
                    chatArrayList.clear();
                    chatHashMap.clear();
                    adapter.notifyDataSetChanged();
                    break;
            }
            // After every action the activity's intent is swapped for an empty one, so later
            // getIntent calls find none of the extras that launched it.
            Intent intentInit = new Intent();
            setIntent(intentInit);
        }
    };

    /**
     * Insertion order keeps group headers in the order they were added; keys are groupFormat
     * strings. Group headers are held both here, keyed by their groupFormat date, and in
     * chatArrayList in display order.
     */
    private LinkedHashMap<String, ChatHeaderInfo> chatHashMap = new LinkedHashMap<String, ChatHeaderInfo>();
    /**
     * setUpAdapter hands this same list to ChatAdapter, so any change followed by
     * notifyDataSetChanged is what redraws the screen.
     */
    private ArrayList<ChatHeaderInfo> chatArrayList = new ArrayList<>();
    /**
     * A Calendar keeps the instant it was created at, so getTime on it returns that instant until
     * sendMessage replaces it with a fresh one; setTimeZone does not move that instant.
     */
    Calendar cal = Calendar.getInstance();
    /**
     * sdf2 also expects milliseconds and a numeric zone; sdf below reads plain seconds as Pacific
     * time, the server's zone. One formatter is shared by every send. setTimeZone below changes it
     * for all later uses.
     */
    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    {
        sdf.setTimeZone(TimeZone.getTimeZone("PST"));
    }
    SimpleDateFormat childFormat = new SimpleDateFormat("HH:mm");
    /**
     * Header key and label at minute precision, so messages from the same minute share one header;
     * onCreate rebuilds it with the user's chosen locale.
     */
    SimpleDateFormat groupFormat = new SimpleDateFormat("MMM dd,yyyy HH:mm");
    /**
     * d and d2 are scratch dates shared by every parse and send in the activity; each use
     * overwrites them before reading.
     */
    Date d = new Date(cal.getTimeInMillis());
    Date d2 = new Date(cal.getTimeInMillis());
    /**
     * Page size of the first load; refresh pages also use 20.
     */
    final int limit = 20;
    /**
     * Grows by one for each row added live and by 20 for each refresh page, and is the start
     * position passed to the next page query.
     */
    int offset = 0;
    /**
     * Row count for the reload inside touchRoom: starts at one page and grows by one for each
     * message the touch reply stores.
     */
    int touchRoomLimit = 20;
    /**
     * Selected rows in selection mode, each with its ids and its group and child position at the
     * time it was checked.
     */
    List<RemoveChatModel> chatIdList = new ArrayList<RemoveChatModel>();
    /**
     * Recipient user ids passed to SocketService.sendChat; filled from users for a custom member
     * type, otherwise from the comma-separated broadcast member list.
     */
    ArrayList<String> userIdList = new ArrayList<String>();
    ArrayList<String> contactIdList = new ArrayList<String>();
    // Ticks the recording timer about once a second
    private Runnable updateThread = new Runnable() {

        @Override
        public void run() {
            // The next tick is scheduled before the counting, so the timer keeps its roughly
            // one-second pace until removeCallbacks on release stops it.
            Message msg = updateHandler.obtainMessage();
            updateHandler.postDelayed(this, 999);
            // time is set to -1 on press, so the first, immediate tick shows 00:00. For time 75,
            // minutesInt is 1 and secondsInt 75 - 60 = 15, shown as 01:15.
            time++;
            minutesInt = time / 60;
            secondsInt = time - (minutesInt * 60);

            if (minutesInt < 10) {
                minutesBoolean = true;
            } else {
                minutesBoolean = false;
            }

            if (secondsInt < 10) {
                secondsBoolean = true;
            } else {
                secondsBoolean = false;
            }

            updateHandler.sendMessage(msg);
        }
    };

    /**
     * Created on the main thread with the default constructor, so handleMessage runs there and may
     * update the timer view.
     */
    private Handler updateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A single digit gets a leading zero: secondsInt 5 shows as 05, while 12 stays 12.
            if (secondsBoolean == false) {
                seconds = String.valueOf(secondsInt);
            } else {
                seconds = "0" + String.valueOf(secondsInt);
            }

            if (minutesBoolean == false) {
                minutes = String.valueOf(minutesInt);
            } else {
                minutes = "0" + String.valueOf(minutesInt);
            }

            timer.setText(minutes + ":" + seconds);
        }
    };

    /**
     * Countdown for the audio clip being played; both are replaced each time a different clip
     * starts.
     */
    public Handler mUpdateHandler;
    public Runnable mUpdateRunnable;

    /**
     * Posts recording start and stop onto the main thread so they run in order with the touch
     * handling.
     */
    private Handler recordHandler = new Handler();

    private Runnable recordThread = new Runnable() {

        @Override
        public void run() {
            startRecording();
        }
    };

    private Runnable stopRecordThread = new Runnable() {

        @Override
        public void run() {
            stopRecording();
        }
    };


    /**
     * On close, releases the player, unregisters the receiver, and for rooms other than broadcast
     * and page stores the newest shown message as the history preview, or blanks the preview when
     * nothing is shown, then asks history screens to refresh.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mp != null) {
            mp.release();
            mp = null;
        }
        // unregisterReceiver throws when the receiver was never registered; that error is ignored.
        try {
            if (broadcastReceiver != null)
                unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
        if (roomType != null) {
            if (roomType.equals("broadcast") || (roomType.equals("page"))) {
            } else if (room != null) {

                HistorySQL history = null;

                ChatSQL.getDataByRoomId(room);
                history = HistorySQL.getDataByRoomId(room, SaveData.getStringData("PREF_USER_ID"), cID);
                if (history != null) {
                    if (chatArrayList.size() != 0) {
                        // The last child of the last group is the newest row on screen, passed as
                        // the preview with an unread count of 0.
                        HistorySQL.updateHistory(ChatActivity.this, history, chatArrayList.get(chatArrayList.size() - 1).getChatDetailList().get(chatArrayList.get(chatArrayList.size() - 1).getChatDetailList().size() - 1).chatDB, 0);
                    } else {
                        history.msg = "";
                        history.type = "";
                        history.save();
                    }
                }

                Intent intent = new Intent();
                intent.setAction("ACTION_UPDATE_HISTORY");
                sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnimationHandle.isSlideAniEnd = true;
        getData.removeChatNotification();

        //Register Broadcast Receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_SEND_VIDEO");
        filter.addAction("ACTION_UPDATE_CHAT");
        filter.addAction("ACTION_FORWARD_CHAT_DONE");
        filter.addAction("ACTION_GROUP_CHAT_UPDATE");
        filter.addAction("ACTION_INVITE_ROOM");
        filter.addAction("ACTION_LEAVE_ROOM");
        filter.addAction("ACTION_KICK_OUT_FROM_ROOM");
        filter.addAction("ACTION_SHARE_LOCATION");
        filter.addAction("ACTION_PAGES_UPDATE_LOCATION");
        filter.addAction("ACTION_START_NEW_CHAT");
        filter.addAction("ACTION_LEAVE_BROADCAST");
        filter.addAction("ACTION_INVITE_BROADCAST");
        filter.addAction("ACTION_KICK_OUT_BROADCAST");
        filter.addAction("ACTION_CUSTOM_GALLERY_SELECTED");
        filter.addAction("ACTION_CLEAN_ALL_HISTORY");
        // registerReceiver runs on the first resume only, so each broadcast is handled once; any
        // exception from it is ignored.
        try {
            if (!receiverRegistered) {
                // Registered with AppConstant.BROADCAST_PERMISSION, so only senders holding that
                // permission reach the receiver.
                registerReceiver(broadcastReceiver, filter, AppConstant.BROADCAST_PERMISSION, null);
                receiverRegistered = true;
            }
        } catch (Exception e) {
        }

        System.gc();

    }



    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the window is built with
        // it.
        setTheme(R.style.Theme_Example_No_ActionBar);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);

        // ChatHeaderInfo.transIdList is static and shared, so it is emptied before this screen
        // adds rows; otherwise ids left from an earlier screen would make addToExpandable skip
        // them.
        ChatHeaderInfo.transIdList.clear();

        final Intent intent = getIntent();
        room = intent.getStringExtra("roomId");
        roomType = intent.getStringExtra("roomType");
        userId = intent.getStringExtra("userId");
        userName = intent.getStringExtra("userName");
        imgID = intent.getStringExtra("imgID");
        broadcastID = intent.getStringExtra("broadcastID");
        broadcastUser = intent.getStringExtra("broadcastUser");
        broadcastContact = intent.getStringExtra("broadcastContact");
        toMemberType = intent.getStringExtra("toMemberType");
        userIdList.clear();
        // For a custom member type, the recipient list starts from the inherited users list.
        if (toMemberType != null && toMemberType.equals("custom")) {
            userIdList.addAll(users);
        }
        cID = intent.getStringExtra("cID");
        System.out.println("cID = = =" + cID);
        System.out.println("cID = = =" + userName);

        // The header formatter uses the locale of the stored language preference.
        groupFormat = new SimpleDateFormat("MMM dd,yyyy HH:mm", getData.getCurrentLocale(SaveData.getStringData("PREF_LANGUAGE")));
        System.out.println("roomType = " + roomType);
        action = intent.getStringExtra("action");
        // Only a forwardChat launch carries a payload; touchRoom sends it once the room is ready.
        if (action != null) {
            if (action.equals("forwardChat")) {
                type = intent.getStringExtra("type");
                msg = intent.getStringExtra("msg");
                filePath = intent.getStringExtra("filePath");
                duration = intent.getStringExtra("duration");
                if (type != null && type.equals("broadcast")) {
                    pageID = intent.getStringExtra("EXTRA_PAGE_ID");
                    images = intent.getStringExtra("images");
                    totalBroadcastImages = intent.getStringExtra("totalBroadcastImages");
                    feedId = intent.getStringExtra("feedId");
                    isClicked = intent.getStringExtra("isClicked");
                }
                System.out.println("[type] = " + type);
                System.out.println("[msg] = " + msg);
                System.out.println("[filePath] = " + filePath);
                System.out.println("[duration] = " + duration);
                System.out.println("[pageID] = " + pageID);
                System.out.println("[images] = " + images);
                System.out.println("[totalBroadcastImages] = " + totalBroadcastImages);
                System.out.println("[feedId] = " + feedId);
                System.out.println("[isClicked] = " + isClicked);
            }
        }
        // The launch intent is replaced by one holding only the room identity, so the action and
        // forward payload are not seen again through getIntent.
        final Intent launchIntent = new Intent();
        launchIntent.putExtra("roomId", room);
        launchIntent.putExtra("roomType", roomType);
        launchIntent.putExtra("userId", userId);
        launchIntent.putExtra("userName", userName);
        launchIntent.putExtra("imgID", imgID);
        setIntent(launchIntent);

        setToolBarsName(userName);

        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(0xff3f6384);

        // Default background colour, replaced by getRoomBg when the room has a saved picture.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#eaedf2")));
        init();

    }

    /**
     * Resets the panel flags, binds every view, sizes the bottom panels, wires the listeners and
     * adapters, and then starts loading; it relies on room, roomType and cID already read in
     * onCreate.
     */
    private void init() {

        isCheckBoxShowed = false;
        isEmoShow = false;
        isFunctionShow = false;
        isReordShow = false;
        isRemoveAudio = false;

        cameraGalleryModel = new CameraGalleryModel(this, getData.getScreenW(), getData.getScreenH());

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        listview = (ExpandableListView) findViewById(R.id.listview);

        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        functionBtn = (ImageView) findViewById(R.id.function_btn);
        chatText = (CustomEditText) findViewById(R.id.chattext);
        hideView = findViewById(R.id.hide_view);
        sendBtn = (ImageView) findViewById(R.id.send_btn);
        audioBtn = (ImageView) findViewById(R.id.audio_btn);
        functionLayout = (LinearLayout) findViewById(R.id.function_layout);
        cameraBtn = (TextView) findViewById(R.id.camera_btn);
        galleryBtn = (TextView) findViewById(R.id.gallery_btn);
        videoBtn = (TextView) findViewById(R.id.video_btn);
        shareLocationBtn = (TextView) findViewById(R.id.share_location_btn);
        timerLayout = (LinearLayout) findViewById(R.id.timer_layout);
        timer = (TextView) findViewById(R.id.timer);
        timerText = (TextView) findViewById(R.id.timer_text);
        gridView = (GridView) findViewById(R.id.gridview);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pagerLayout = (RelativeLayout) findViewById(R.id.pager_layout);
        viewPager = (ViewPager) findViewById(R.id.pager);
        editGroupLayout = (RelativeLayout) findViewById(R.id.editgroup_layout);
        radioBtn = (RadioButton) findViewById(R.id.radio_btn);
        editGroupConfrimLayout = (LinearLayout) findViewById(R.id.editgroup_confirm_layout);
        deleteBtn = (TextView) findViewById(R.id.delete_btn);
        cancelBtn = (TextView) findViewById(R.id.cancel_btn);
        chatBatLayout = (RelativeLayout) findViewById(R.id.chatbar_layout);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorScheme(R.color.time_line_progress_bar, R.color.time_line_progress_bar2, R.color.time_line_progress_bar3, R.color.time_line_progress_bar4);


        /* Set first visibility */
        editGroupLayout.setVisibility(View.GONE);
        editGroupConfrimLayout.setVisibility(View.GONE);

        pagerLayout.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        functionLayout.setVisibility(View.GONE);
        hideView.setVisibility(View.GONE);

        chatBatLayout.setVisibility(View.VISIBLE);
        sendBtn.setVisibility(View.INVISIBLE);
        audioBtn.setVisibility(View.VISIBLE);
        sendBtn.setClickable(false);
        audioBtn.setClickable(true);

        // The emoji pager and the function panel follow the same height rule, so switching between
        // them keeps the chat area the same size.
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();

        // Small screens give the panel a third of the height, others 1/2.5
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            params.height = getData.getScreenH() / 3;
        } else {
            // On a 1920-pixel-tall screen this gives 768 (1920 / 2.5), against 640 for a small
            // screen.
            params.height = (int) (getData.getScreenH() / 2.5);
        }

        viewPager.setLayoutParams(params);

        ViewGroup.LayoutParams params3 = functionLayout.getLayoutParams();
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            params3.height = getData.getScreenH() / 3;
            functionLayout.setLayoutParams(params3);
        } else {
            params3.height = (int) (getData.getScreenH() / 2.5);
            functionLayout.setLayoutParams(params3);
        }


        hideView.setOnClickListener(this);
        // The custom click on chatText toggles the emoji pager: opening it hides the keyboard and
        // shows the overlay that closes it, and an open function panel is closed with its
        // rotate-back animation either way.
        chatText.setOnCustomClick(new CustomEditTextOnClickListener() {
            @Override
            public void onCustomClickListerner() {
                if (!isEmoShow) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(chatText.getWindowToken(), 0);
                    isEmoShow = true;
                    pagerLayout.setVisibility(View.VISIBLE);
                    hideView.setVisibility(View.VISIBLE);
                } else {
                    isEmoShow = false;
                    pagerLayout.setVisibility(View.GONE);
                    hideView.setVisibility(View.GONE);
                }
                if (isFunctionShow) {
                    isFunctionShow = false;
                    Animation animation = AnimationUtils.loadAnimation(ChatActivity.this,
                            R.anim.chat_function_rotate_end);

                    functionBtn.startAnimation(animation);

                    functionLayout.setVisibility(View.GONE);
                }

            }
        });

        functionBtn.setOnClickListener(this);


        chatText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty: the audio button then replaces the send
                // button, so only one of the two is visible and clickable.
                if (s.toString().trim().length() != 0) {
                    sendBtn.setVisibility(View.VISIBLE);
                    audioBtn.setVisibility(View.INVISIBLE);
                    sendBtn.setClickable(true);
                    audioBtn.setClickable(false);
                } else {
                    sendBtn.setVisibility(View.INVISIBLE);
                    audioBtn.setVisibility(View.VISIBLE);
                    sendBtn.setClickable(false);
                    audioBtn.setClickable(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sendBtn.setOnClickListener(this);
        chatText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's send key sends non-blank text as a text message and reports the
                // action handled either way, so the keyboard does not act on it further.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String msg = chatText.getText().toString();
                    if (msg != null && msg.trim().length() != 0) {
                        sendMsg(new SendMessage(), "text", msg);
                    }
                    handled = true;
                }
                return handled;
            }
        });


        galleryBtn.setOnClickListener(this);
        cameraBtn.setOnClickListener(this);
        videoBtn.setOnClickListener(this);

        // Hold to record: press starts the timer and recording, dragging above or left of the
        // button arms cancel, and release either sends the clip or throws it away.
        audioBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        audioBtn.setImageResource(R.mipmap.ic_audio_on);

                        // time starts at -1 so the tick that runs at once shows 00:00 and each
                        // later tick adds a second.
                        time = -1;
                        timer.setText("00:00");
                        timerLayout.setVisibility(View.VISIBLE);
                        if (timerLayout.getVisibility() == View.VISIBLE) {
                            updateHandler.post(updateThread);
                            recordHandler.post(recordThread);
                        }

                        break;

                    case MotionEvent.ACTION_UP:

                        audioBtn.setImageResource(R.mipmap.ic_audio);
                        updateHandler.removeCallbacks(updateThread);
                        recordHandler.removeCallbacks(recordThread);

                        // time > 0 means at least one full tick passed after the first, roughly a
                        // second of holding. A release after half a second leaves time at 0, so
                        // the clip is thrown away with a 500 ms vibration.
                        if (time > 0 && isRemoveAudio == false) {
                            recordHandler.post(stopRecordThread);
                        } else {
                            timerLayout.setVisibility(View.GONE);

                            if (timerLayout.getVisibility() == View.GONE) {
                                try {
                                    // recorder.stop throws when nothing usable was recorded, which
                                    // is why it is wrapped and ignored before reset and release.
                                    if (recorder != null) {
                                        recorder.stop();
                                    }
                                } catch (Exception e) {
                                }
                                if (recorder != null) {
                                    recorder.reset();
                                    recorder.release();
                                    recorder = null;
                                }

                                // The vibration marks a clip that was too short; a cancelled clip
                                // is dropped silently.
                                if (isRemoveAudio == false) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            vibrator.vibrate(500);
                                        }
                                    });
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Touch coordinates are relative to the button, so a negative x or y means
                        // the finger moved past its left or top edge.
                        if ((event.getX() < 0) || event.getY() < 0) {
                            isRemoveAudio = true;
                            timerText.setText(R.string.move_up_cancel);
                        } else {
                            isRemoveAudio = false;
                            timerText.setText(R.string.recording);
                        }
                }
                // Returning true for every event keeps this view receiving the move and up events
                // of the gesture.
                return true;
            }

        });

        radioBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        shareLocationBtn.setOnClickListener(this);

        setUpAdapter();

        setUpEditFunction();

        // A failure while building the emoji pager is ignored, so the screen still opens without
        // it.
        try {
            setUpViewPager();
        } catch (Exception e) {

        }
        // Broadcast and page rooms first show stored rows; then a broadcast creates or fetches its
        // room on the server, while a page room is touched directly.
        if ((roomType != null && roomType.equals("broadcast")) || (roomType != null && roomType.equals("page"))) {
            getRoomBg();
            getChatList(false, limit, offset, new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    if (roomType != null && roomType.equals("broadcast")) {
                        createBroadcastRoom();
                    } else {
                        touchRoom();
                    }
                }
            });
        } else {
            // A missing room id, including the text "null", means the room does not exist yet, so
            // it is created first and createRoom calls touchRoom itself.
            if (room == null || room.equals("null") || room.trim().length() == 0) {
                createRoom();
            } else {
                getRoomBg();
                getChatList(false, limit, offset, new MyAction() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        touchRoom();
                    }
                });
            }
        }


    }

    private void setUpAdapter() {
        // Every adapter callback addresses a row by group and child position in chatArrayList; the
        // try blocks around those lookups ignore positions that no longer exist after the list
        // changed.
        adapter = new ChatAdapter(ChatActivity.this, chatArrayList) {

            // A finished download stores the local path in the row and redraws it.
            @Override
            public void downloadOnSuccess(ChatSQL chatDB, int groupPosition, int childPosition, String filePath) {
                chatDB.filePath = filePath;
                chatDB.save();
                try {
                    chatArrayList.get(groupPosition).getChatDetailList().get(childPosition).chatDB = chatDB;
                } catch (Exception e) {
                }
                notifyDataSetChanged();
            }

            @Override
            public void onDownload(int groupPosition, int childPosition, int total, int current) {
            }

            // Extracts a frame of the downloaded video into a jpg named after the current second,
            // stores that path as the cover and clears the adapter's onDownload flag; a failed
            // frame read deletes the video file.
            @Override
            public void onVideoFrame(final ChatSQL chatDB, final int groupPosition, final int childPosition) {
                System.out.println("video Frame 1");
                Long tsLong = System.currentTimeMillis() / 1000;
                VideoFrame.saveImage(VideoFrame.getVideoFrame(chatDB.filePath, new MyAction() {
                    @Override
                    public void onFail() {
                        super.onFail();
                        File file = new File(chatDB.filePath);
                        if (file.exists()) {
                            file.delete();
                        }
                        notifyDataSetChanged();
                    }
                }), SDService.saveVideoPath(tsLong + ".jpg"), new MyAction() {
                    @Override
                    public void onFail() {
                        super.onFail();
                        System.out.println("video Frame 2");
                        onDownload = false;
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        System.out.println("video Frame 3");
                        chatDB.videoFrame = SDService.saveVideoPath(String.valueOf(tsLong) + ".jpg");
                        chatDB.save();
                        try {
                            chatArrayList.get(groupPosition).getChatDetailList().get(childPosition).chatDB = chatDB;
                        } catch (Exception e) {
                        }
                        onDownload = false;
                        notifyDataSetChanged();
                    }
                });
            }

            // Removing one row marks every stored copy with the same chatId, or with the same
            // transId when the row has no chatId yet, as status 3 so later loads skip it, then
            // drops the row and an emptied header.
            @Override
            public void onRemove(ChatSQL chatDB, int groupPosition, int childPosition) {
                sdf.setTimeZone(TimeZone.getTimeZone("PST"));
                try {
                    // d is parsed from the row's own date the way getChatList built its key, so
                    // for rows loaded from storage groupFormat.format(d) names the header to drop.
                    d = sdf.parse(chatArrayList.get(groupPosition).getChatDetailList().get(childPosition).chatDB.date);
                    d2 = cal.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (chatDB.chatId != null) {
                    try {
                        List<ChatSQL> chatList = ChatSQL.getALLByChatId(chatDB.chatId);
                        for (int j = 0; j < chatList.size(); j++) {
                            chatList.get(j).chatStatus = 3;
                            chatList.get(j).save();
                        }
                    } catch (Exception ignored) {
                    }
                } else {
                    try {
                        List<ChatSQL> chatList = ChatSQL.getALLByTransId(chatDB.transId);
                        for (int j = 0; j < chatList.size(); j++) {
                            chatList.get(j).chatStatus = 3;
                            chatList.get(j).save();
                        }
                    } catch (Exception e) {
                    }
                }
                // The header leaves both chatArrayList and chatHashMap when its last child goes,
                // keeping the two in step.
                chatArrayList.get(groupPosition).getChatDetailList().remove(childPosition);
                if (chatArrayList.get(groupPosition).getChatDetailList().size() == 0) {
                    chatHashMap.remove(groupFormat.format(d));
                    chatArrayList.remove(groupPosition);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onRetry(final ChatSQL chatDB, final int groupPosition, final int childPosition) {
                // A retry runs through a new SendMessage that reuses the row's existing transId.
                sendRetryMsg(new SendMessage(), groupPosition, childPosition, chatDB);
            }

            // Starts a per-second countdown for a clip only when its path differs from the one
            // already counting; any earlier countdown is cancelled first. A 95000 ms clip starts
            // at durationTime 95 and shows 01:35, then 01:34 on the next tick.
            @Override
            public void audioTimerCountDown(final ChatSQL chatDB, final MediaPlayer mp, final TextView text) {
                if (chatDB.filePath != null && currentAudioPath != chatDB.filePath) {
                    currentAudioPath = chatDB.filePath;
                    if (mUpdateHandler != null && mUpdateRunnable != null) {
                        mUpdateHandler.removeCallbacks(mUpdateRunnable);
                    }
                    durationTime = 0;
                    durationTime = Long.valueOf(mp.getDuration() / 1000);
                    mUpdateHandler = null;
                    mUpdateRunnable = null;
                    mUpdateHandler = new Handler();
                    mUpdateRunnable = new Runnable() {
                        public void run() {
                            // Counts the remaining playback time down once per second while playing
                            boolean isPlaying;
                            try {
                                isPlaying = mp.isPlaying();
                            } catch (IllegalStateException e) {
                                // The adapter releases this player when another audio row starts.
                                isPlaying = false;
                            }
                            if (isPlaying) {
                                text.setText(getTimeString(durationTime * 1000));
                                durationTime--;
                                mUpdateHandler.postDelayed(mUpdateRunnable, 999);
                            } else {
                                mUpdateHandler.removeCallbacks(mUpdateRunnable);
                                currentAudioPath = null;
                                durationTime = 0;
                            }
                        }
                    };
                    // Clearing before posting leaves a single pending run of the new countdown.
                    mUpdateHandler.removeCallbacks(mUpdateRunnable);
                    mUpdateHandler.post(mUpdateRunnable);
                }
            }

            // Stores a row whose clip length the adapter just measured.
            @Override
            public void onGetAudioTimer(ChatSQL chatDB, int groupPosition, int childPosition) {
                try {
                    chatArrayList.get(groupPosition).getChatDetailList().get(childPosition).chatDB = chatDB;
                } catch (Exception e) {
                }
                notifyDataSetChanged();
            }

            // Own messages open the self profile screen and anyone else's open their name card,
            // both keyed by the sender id.
            @Override
            public void onProfile(final ChatSQL chatDB, final int groupPosition, int childPosition) {
                Intent intent = null;
                if (chatDB.senderId.equals(saveData.getStringData("PREF_USER_ID"))) {
                    intent = new Intent(ChatActivity.this, ProfileSelfInfoActivity.class);
                    intent.putExtra("userId", chatDB.senderId);
                } else {
                    intent = new Intent(ChatActivity.this, UserNameCardActivity.class);
                    intent.putExtra("userId", chatDB.senderId);
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }

            // Toggles one row in selection mode. Checking appends a RemoveChatModel with the row's
            // ids and positions; unchecking removes every entry matching by chatId, or by transId
            // for rows that have no chatId.
            @Override
            public void onChecked(String chatSqlID, int groupPosition, int childPosition) {
                if (chatArrayList.get(groupPosition).getChatDetailList().get(childPosition).isCheck()) {
                    chatArrayList.get(groupPosition).getChatDetailList().get(childPosition).setCheck(false);
                    String checkTransId = chatArrayList.get(groupPosition).getChatDetailList().get(childPosition).chatDB.transId;
                    // The list is walked from the end so removing an entry does not shift entries
                    // still to be checked.
                    for (int i = chatIdList.size() - 1; i >= 0; i--) {
                        RemoveChatModel model = chatIdList.get(i);
                        if (chatSqlID != null ? chatSqlID.equals(model.chatId) : (model.chatId == null && checkTransId != null && checkTransId.equals(model.transId))) {
                            chatIdList.remove(i);
                        }
                    }
                } else {
                    chatArrayList.get(groupPosition).getChatDetailList().get(childPosition).setCheck(true);
                    chatIdData = new RemoveChatModel();
                    chatIdData.transId = chatArrayList.get(groupPosition).getChatDetailList().get(childPosition).chatDB.transId;
                    chatIdData.chatId = chatSqlID;
                    chatIdData.groupPosition = groupPosition;
                    chatIdData.childPosition = childPosition;
                    chatIdList.add(chatIdData);
                    chatIdData = null;
                }
                notifyDataSetChanged();
            }

            @Override
            public void onForward(ChatSQL chatSQL, int groupPosition, int childPosition) {
                // The forward picker gets the row's content; the receiver's
                // ACTION_FORWARD_CHAT_DONE case later passes the same extras on.
                Intent intent = new Intent(ChatActivity.this, ForwardChatActivity.class);
                intent.putExtra("action", "forwardChat");
                intent.putExtra("type", chatSQL.type);
                intent.putExtra("msg", chatSQL.msg);
                intent.putExtra("filePath", chatSQL.filePath);
                intent.putExtra("duration", chatSQL.audioDuration);
                if (chatSQL.type.equals("broadcast")) {
                    intent.putExtra("EXTRA_PAGE_ID", chatSQL.pageID);
                    intent.putExtra("images", chatSQL.images);
                    intent.putExtra("totalBroadcastImages", String.valueOf(chatSQL.totalBroadcastImages));
                    intent.putExtra("feedId", chatSQL.feedId);
                    intent.putExtra("isClicked", String.valueOf(chatSQL.isClicked));

                }
                startActivity(intent);
            }

            // When the feed row exists, the chat row gets the feed, the event flag from its event
            // text, this user's page row, and a forwardFeedType from the feed type: 2 becomes
            // forward_img, 3 forward_video, 7 forward_event and anything else forward_text.
            // Without a feed row nothing changes.
            @Override
            public void onLoadFeed(final ChatSQL chatDB, final String feedId, final int groupPosition, final int childPosition) {
                pagesFeedSQL = PagesFeedSQL.getDataByFeedId(feedId);
                try {
                    if (pagesFeedSQL != null) {
                        if (pagesFeedSQL.event != null && pagesFeedSQL.event.trim().length() != 0) {
                            chatArrayList.get(groupPosition).getChatDetailList().get(childPosition).setEvent(true);
                        } else {
                            chatArrayList.get(groupPosition).getChatDetailList().get(childPosition).setEvent(false);
                        }

                        chatArrayList.get(groupPosition).getChatDetailList().get(childPosition).setPagesFeedDB(pagesFeedSQL);
                        JSONObject feedJson = new JSONObject(pagesFeedSQL.page);
                        pagesSQL = MyPagesSQL.getDataByPagesId(feedJson.getString("id"), saveData.getStringData("PREF_USER_ID"));

                        if (pagesSQL != null) {
                            chatArrayList.get(groupPosition).getChatDetailList().get(childPosition).setPagesDB(pagesSQL);
                        }
                        switch (pagesFeedSQL.feedType) {
                            case "2":
                                chatDB.forwardFeedType = "forward_img";
                                break;
                            case "3":
                                chatDB.forwardFeedType = "forward_video";
                                break;
                            case "7":
                                chatDB.forwardFeedType = "forward_event";
                                break;
                            default:
                                chatDB.forwardFeedType = "forward_text";
                                break;
                        }
                        chatDB.save();
                        try {
                            chatArrayList.get(groupPosition).getChatDetailList().get(childPosition).chatDB = chatDB;
                        } catch (Exception e) {
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        listview.setAdapter(adapter);
    }

    /**
     * Builds the function grid from parallel title and icon arrays chosen by room type: group and
     * publicGroup use the group arrays, broadcast uses its own titles with the group icons, and
     * every other type uses the personal arrays.
     */
    private void setUpEditFunction() {
        // Add function data into list
        moreList.clear();

        if ((roomType != null && roomType.equals("publicGroup"))
                || (roomType != null && roomType.equals("group"))
                || (roomType != null && roomType.equals("broadcast"))) {

            if ((roomType != null && roomType.equals("publicGroup"))
                    || (roomType != null && roomType.equals("group"))) {
                titleArray = getResources().getStringArray(R.array.group_chat_edit_function_title);
                // Icons
                icons = getResources().obtainTypedArray(R.array.group_chat_edit_function_image);

            } else if (roomType != null && roomType.equals("broadcast")) {
                titleArray = getResources().getStringArray(R.array.broadcast_edit_function_title);
                // Icons
                icons = getResources().obtainTypedArray(R.array.group_chat_edit_function_image);
            }

        } else {
            titleArray = getResources().getStringArray(R.array.personal_chat_edit_function_title);
            // Icons
            icons = getResources().obtainTypedArray(R.array.personal_chat_edit_function_image);
        }
        // Titles and icons are paired by index, so the icon array must have at least as many
        // entries as the title array.
        for (int i = 0; i < titleArray.length; i++) {
            moreModel = new ModelEditFunction();
            moreModel.moreResource = icons.getDrawable(i);
            moreModel.moreTitle = titleArray[i];
            moreList.add(moreModel);
            moreModel = null;
        }
        // The grid adapter and its position switch are built only on the first call.
        if (adapterFunction == null) {
            adapterFunction = new AdapterEditFunction(this, moreList) {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onSelect(int position) {

                    // imgView is the toolbar dropdown icon from onCreateOptionsMenu; choosing any
                    // item rotates it back and hides the grid.
                    Animation rotate = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.chat_top_function_rotate_end);
                    imgView.startAnimation(rotate);

                    AnimationHandle.topViewGone(gridView);
                    Intent intent = null;

                    // Positions follow the title arrays: 0 notifications, 1 selection mode, 2
                    // background, 3 edit group, 4 invite, 5 leave or delete.
                    switch (position) {

                        case 0:

                            // Switches notifications for the room on the server and, once
                            // confirmed, locally; the title then names the opposite choice, so a
                            // muted room shows notification_on. A user marked blocked (isBlock 1)
                            // only sees a toast.
                            if (room != null) {

                                final HistorySQL history = HistorySQL.getDataByRoomId(room, SaveData.getStringData("PREF_USER_ID"), cID);

                                if (history != null && history.isBlock == 1) {

                                    Toast.makeText(ChatActivity.this, getString(R.string.kick_out_from_room_cannot_use_function_msg, userName), Toast.LENGTH_SHORT).show();

                                } else {

                                    if (history != null) {

                                        if (history.isNotificationOff == 1) {

                                            SocketService.unBlockNotificationRoom(room, new SocketAction() {
                                                @Override
                                                public void onSuccess() {
                                                    super.onSuccess();

                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            history.isNotificationOff = 0;
                                                            history.save();
                                                            moreList.get(0).moreTitle = getString(R.string.notification_off);
                                                            adapterFunction.notifyDataSetChanged();
                                                        }
                                                    });
                                                }
                                            });

                                        } else {

                                            SocketService.blockNotificationRoom(room, new SocketAction() {
                                                @Override
                                                public void onSuccess() {
                                                    super.onSuccess();

                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            history.isNotificationOff = 1;
                                                            history.save();
                                                            moreList.get(0).moreTitle = getString(R.string.notification_on);
                                                            adapterFunction.notifyDataSetChanged();
                                                        }
                                                    });
                                                }
                                            });
                                        }

                                    } else {

                                        // Without a history row, muting creates one holding the
                                        // room identity and the muted flag.
                                        SocketService.blockNotificationRoom(room, new SocketAction() {
                                            @Override
                                            public void onSuccess() {
                                                super.onSuccess();

                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        HistorySQL history = new HistorySQL();
                                                        history.isNotificationOff = 1;
                                                        history.roomId = room;
                                                        history.roomType = roomType;
                                                        history.buddyId = userId;
                                                        history.buddyName = userName;
                                                        history.ownerId = SaveData.getStringData("PREF_USER_ID");
                                                        history.save();

                                                        moreList.get(0).moreTitle = getString(R.string.notification_on);
                                                        adapterFunction.notifyDataSetChanged();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }

                            }

                            break;

                        case 1:

                            // Selection mode hides the action bar and chat bar, shows the edit
                            // bars, closes every panel and the keyboard, and starts with an empty
                            // selection.
                            if (getSupportActionBar().isShowing()) {
                                getSupportActionBar().hide();
                            }

                            AnimationHandle.topViewVisible(editGroupLayout);

                            // The confirm bar slides in only after the chat bar has finished
                            // sliding out.
                            AnimationHandle.bottomViewGone(chatBatLayout, new MyAction() {
                                @Override
                                public void onSuccess() {
                                    super.onSuccess();
                                    AnimationHandle.bottomViewVisible(editGroupConfrimLayout);
                                }
                            });

                            isCheckBoxShowed = true;
                            isCheckedAll = false;
                            chatIdList.clear();
                            pagerLayout.setVisibility(View.GONE);
                            gridView.setVisibility(View.GONE);
                            functionLayout.setVisibility(View.GONE);
                            hideView.setVisibility(View.GONE);
                            getData.hideKeyboard(ChatActivity.this);
                            adapter.notifyDataSetChanged();

                            break;

                        case 2:
                            if (room != null) {

                                HistorySQL history = HistorySQL.getDataByRoomId(room, SaveData.getStringData("PREF_USER_ID"), cID);

                                if (history != null && history.isBlock == 1) {

                                    Toast.makeText(ChatActivity.this, getString(R.string.kick_out_from_room_cannot_use_function_msg, userName), Toast.LENGTH_SHORT).show();

                                } else {
                                    // Opens the choice of camera, gallery or default colour for
                                    // the room background.
                                    doPickPhotoAction();
                                }

                            }
                            break;

                        case 3:

                            if (room != null) {

                                HistorySQL history = HistorySQL.getDataByRoomId(room, SaveData.getStringData("PREF_USER_ID"), cID);

                                if (history != null && history.isBlock == 1) {

                                    Toast.makeText(ChatActivity.this, getString(R.string.kick_out_from_room_cannot_use_function_msg, userName), Toast.LENGTH_SHORT).show();

                                } else {

                                    // Edit group opens only when there is no history row or the
                                    // room is not a broadcast.
                                    if (history == null || !history.roomType.equals("broadcast")) {
                                        intent = new Intent(ChatActivity.this, EditGroupActivity.class);
                                        intent.putExtra("roomId", room);
                                    }

                                    if (intent != null) {
                                        startActivity(intent);
                                    }
                                }

                            }

                            break;

                        case 4:

                            if (room != null) {

                                HistorySQL history = HistorySQL.getDataByRoomId(room, SaveData.getStringData("PREF_USER_ID"), cID);

                                if (history != null && history.isBlock == 1) {

                                    Toast.makeText(ChatActivity.this, getString(R.string.kick_out_from_room_cannot_use_function_msg, userName), Toast.LENGTH_SHORT).show();

                                } else {

                                    if (!roomType.equals("broadcast")) {
                                        intent = new Intent(ChatActivity.this, InviteRoomActivity.class);
                                        intent.putExtra("roomId", room);
                                    }

                                    if (intent != null) {
                                        startActivity(intent);
                                    }

                                }
                            }

                            break;

                        case 5:

                            // Position 5 deletes a broadcast on the server or leaves any other
                            // room, each after a confirmation dialog.
                            if (roomType.equals("broadcast")) {
                                deleteBroadcastDialog();
                            } else {
                                removeHistoryDialog();
                            }

                            break;
                    }

                }
            };

            gridView.setAdapter(adapterFunction);

        } else {
            adapter.notifyDataSetChanged();
        }

    }

    private void setUpViewPager() {
        // Emoji input writes into chatText; a sticker tap goes through sendStickerMsg and its
        // one-second throttle.
        emoAdapter = new AdapterGridViewInViewPager(this, chatText, 0) {
            @Override
            public void sendSticker(String resourceName) {
                sendStickerMsg(new SendMessage(), "sticker", resourceName);
            }
        };
        viewPager.setAdapter(emoAdapter);
        // Every page is kept alive, so swiping between tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(emoAdapter.getCount());

        tabs.setViewFillParent(false);
        tabs.setTabSwitch(true);
        tabs.setTextWithIcon(true);
        tabs.setTypeface(null, Typeface.NORMAL);
        tabs.setTextWithIconPosition(1);
        tabs.setIndicatorColor(getResources().getColor(R.color.indicator_color));
        tabs.setIndicatorHeight(0);
        tabs.setAllCaps(false);
        tabs.setTabBackgroundSelector(getResources().getColor(R.color.tab_bg_selector));
        tabs.setTabBackgroundUnselector(getResources().getColor(R.color.tab_bg_unselector));
        // Attach the view pager to the tab strip
        tabs.setViewPager(viewPager);
    }

    private void getChatList(final boolean isRefresh, final int limit, final int offset) {
        // Variant with no completion action, used by pull-to-refresh and the reload in touchRoom.
        getChatList(isRefresh, limit, offset, null);
    }

    /**
     * Reads one page of stored rows and inserts each at the top of the list, so rows end up in
     * reverse of the query order. Page rooms read by room and cID, others by room only; removed
     * rows are skipped, and rows with no message and no file, or whose file is gone, are deleted.
     * action runs after the page is added.
     */
    private void getChatList(final boolean isRefresh, final int limit, final int offset, final MyAction action) {
        // Clearing the dedupe list first lets rows already on screen be offered again;
        // addToExpandable then finds them in their header map.
        ChatHeaderInfo.transIdList.clear();

        // From the UI thread this runs inline; from a socket callback it is posted to the UI
        // thread, since it changes the adapter's list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (room != null) {
                    List<ChatSQL> chatDBList;

                    System.out.println("roomType = " + roomType);

                    if (roomType != null && roomType.equals("page")) {
                        chatDBList = ChatSQL.getListByPage(room, cID, limit, offset);
                    } else {
                        chatDBList = ChatSQL.getList(room, limit, offset);
                    }

                    for (final ChatSQL chatDB : chatDBList) {

                        if (chatDB.chatStatus != 3) {
                            ChatDetailInfo info = new ChatDetailInfo();
                            try {
                                // A date that fails to parse here jumps to the outer catch and the
                                // whole row is skipped. sdf reads it as Pacific time.
                                d = sdf.parse(chatDB.date);

                                if (chatDB.feedId != null) {

                                    if (chatDB.feedType != null && chatDB.feedType.equals("7")) {
                                        //Event
                                        info.setEvent(true);
                                    } else {
                                        info.setEvent(false);
                                    }
                                    if (!info.isEvent()) {
                                        if (chatDB.forwardFeedType != null && !chatDB.forwardFeedType.equals("")) {
                                            pagesFeedSQL = PagesFeedSQL.getDataByFeedId(chatDB.feedId);
                                            if (pagesFeedSQL != null) {
                                                info.setPagesFeedDB(pagesFeedSQL);

                                                JSONObject feedJson = new JSONObject(pagesFeedSQL.page);

                                                pagesSQL = MyPagesSQL.getDataByPagesId(feedJson.getString("id"), SaveData.getStringData("PREF_USER_ID"));
                                                if (pagesSQL != null) {
                                                    info.setPagesDB(pagesSQL);
                                                }
                                            }
                                        }
                                    }
                                }

                                info.chatDB = chatDB;

                                if (chatDB.senderId.equals(SaveData.getStringData("PREF_USER_ID"))) {
                                    info.setOwner(true);
                                } else {
                                    info.setOwner(false);
                                }
                                info.setDateTime(d);

                                // A media row with no server message and no local file left cannot
                                // be shown or resent, so it is deleted and skipped.
                                if (chatDB.msg == null && chatDB.filePath != null) {
                                    File file = new File(chatDB.filePath);
                                    if (!file.exists()) {
                                        System.out.println("REMOVE CHAT");
                                        chatDB.delete();
                                        continue;
                                    }
                                }

                                if (chatDB.msg == null && chatDB.filePath == null) {
                                    System.out.println("REMOVE CHAT");
                                    chatDB.delete();
                                } else {

                                    cal.setTimeZone(TimeZone.getTimeZone("PST"));
                                    sdf.setTimeZone(TimeZone.getTimeZone("PST"));
                                    try {
                                        d = sdf.parse(chatDB.date);
                                        // d2 comes from cal, which holds the time of the activity
                                        // start or of the last send.
                                        d2 = cal.getTime();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    // A message still pending after a minute is marked as failed
                                    if (chatDB.chatStatus == 0 && d2.getTime() - d.getTime() >= 60 * 1000) {
                                        chatDB.chatStatus = 4;
                                        chatDB.save();
                                    }

                                    // An incoming message, one not from this user, still at status
                                    // 1 moves to 2 once it is loaded here.
                                    if (!chatDB.senderId.equals(SaveData.getStringData("PREF_USER_ID")) && chatDB.chatStatus == 1) {
                                        chatDB.chatStatus = 2;
                                        chatDB.save();
                                    }

                                    // isNew false puts the row, and its header when new, at the
                                    // top; isRefresh decides whether the list scrolls to the
                                    // bottom.
                                    addToExpandable(false, isRefresh, groupFormat.format(d), info);
                                }

                            } catch (ParseException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    if (action != null) {
                        action.onSuccess();
                    }
                }
            }

        });
    }

    /**
     * ExpandableListView shows children only for expanded groups, so each group is expanded after
     * every change.
     */
    private void expandAll() {
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            listview.expandGroup(i);
        }

    }

    /**
     * Adds one row under the header named groupName, creating the header when needed. A transId
     * already in ChatHeaderInfo.transIdList returns at once; a transId already in the header's
     * child map only updates that row, turning this user's own row to status 1.
     */
    public void addToExpandable(final boolean isNew, final boolean isRefresh, String groupName, ChatDetailInfo info) {
        ChatHeaderInfo headerInfo = chatHashMap.get(groupName);

        try {
            // Rows are identified by transId across the whole screen, so a second arrival of the
            // same transId adds nothing.
            boolean isAdd = ChatHeaderInfo.transIdList.contains(info.chatDB.transId);

            if (isAdd) {
                return;
            } else {
                ChatHeaderInfo.transIdList.add(info.chatDB.transId);
            }
        } catch (Exception e) {
        }

        if (headerInfo == null) {
            headerInfo = new ChatHeaderInfo();
            headerInfo.setDate(groupName); // Header
            chatHashMap.put(groupName, headerInfo);
            if (isNew) {
                chatArrayList.add(headerInfo);
            } else {
                chatArrayList.add(0, headerInfo); // First data
            }
        }
        // Detail
        ChatDetailInfo chatDetailInfo = headerInfo.chatChildHashMap.get(info.chatDB.transId);

        // After getChatList clears transIdList on refresh without clearing the groups, a row
        // already shown reaches the else branch instead of being added twice.
        if (chatDetailInfo == null) {
            ArrayList<ChatDetailInfo> chatDetailInfoList = headerInfo.getChatDetailList();

            // Null feed types become empty strings before the row is handed to the adapter.
            if (info.chatDB.feedType == null)
                info.chatDB.feedType = "";
            if (info.chatDB.forwardFeedType == null)
                info.chatDB.forwardFeedType = "";

            if (isNew) {
                chatDetailInfoList.add(info);
            } else {
                chatDetailInfoList.add(0, info); // First data
            }

            headerInfo.setChatDetailList(chatDetailInfoList);
            // Hashmap for both Header and Detail
            headerInfo.chatChildHashMap.put(info.chatDB.transId, info);

            if (adapter != null) {
                expandAll();
                adapter.notifyDataSetChanged();
                listview.post(new Runnable() {
                    @Override
                    public void run() {
                        // Live rows and first loads scroll to the bottom; a refresh page of older
                        // rows keeps the current position.
                        if (isNew || !isRefresh) {
                            listview.setSelection(listview.getCount() - 1);
                            listview.smoothScrollToPosition(listview.getCount());
                        }
                    }
                });
            }
        } else {

            try {
                if (info.getChatDB().senderId.equals(SaveData.getStringData("PREF_USER_ID"))) {
                    int groupPosition = chatArrayList.indexOf(headerInfo);
                    int childPosition = chatArrayList.get(groupPosition).getChatDetailList().indexOf(chatDetailInfo);

                    chatArrayList.get(groupPosition).getChatDetailList().get(childPosition).getChatDB().chatStatus = 1;
                    adapter.notifyDataSetChanged();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Called when a swipe gesture triggers a refresh.
     */
    @Override
    public void onRefresh() {
        // After three live messages offset is 3, so this pull reads 20 rows starting at 23.
        offset = offset + 20;
        getChatList(true, 20, offset);

        // The load ran inline on the UI thread, so the rows are already in place when the spinner
        // stops.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Creates or fetches the server room for broadcastID. On the UI thread, if a history row
     * exists the comma-separated member lists are split into userIdList and contactIdList and
     * refreshed from the server, and the background is applied; touchRoom runs from the socket
     * callback.
     */
    void createBroadcastRoom() {
        String sRoomName = null;
        // Group-like types send the screen title as the room name; a personal room sends null.
        if ((roomType != null && roomType.equals("publicGroup")) || roomType != null && roomType.equals("group") || roomType != null && roomType.equals("broadcast")||roomType != null && roomType.equals("page")) {
            sRoomName = userName;
        }
        SocketService.createBroadcast(broadcastID, sRoomName, new SocketAction() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException {
                super.onSuccess(json);
                room = json.getString("room");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (room != null) {
                            historySQL = HistorySQL.getDataByRoomId(room, SaveData.getStringData("PREF_USER_ID"), cID);
                            System.out.println("broadcast room = " + room);
                            System.out.println("broadcast history = " + historySQL);
                            if (historySQL != null) {

                                userIdList.clear();
                                contactIdList.clear();

                                try {
                                    // A null member list makes split throw, which the empty catch
                                    // turns into an empty list.
                                    String[] broadcastUserId = broadcastUser.split(",");
                                    for (int i = 0; i < broadcastUserId.length; i++) {
                                        userIdList.add(broadcastUserId[i]);
                                        System.out.println("broadcast userIdList = " + userIdList.get(i));
                                    }
                                } catch (Exception ignored) {
                                }

                                try {
                                    String[] broadcastContactId = broadcastContact.split(",");
                                    for (int i = 0; i < broadcastContactId.length; i++) {
                                        contactIdList.add(broadcastContactId[i]);
                                        System.out.println("broadcast contactIdList = " + contactIdList.get(i));
                                    }
                                } catch (Exception ignored) {
                                }
                                listUserProfile();
                            }
                            getRoomBg();
                        }
                    }
                });

                touchRoom();

            }
        });
    }

    /**
     * Creates the room on the server with the inherited users list, the title and image id, then
     * sets room from the reply, applies the background and touches the room. A personal room also
     * links the buddy row to the new room and tells buddy lists to refresh.
     */
    public void createRoom() {
        String sRoomName = null;
        if ((roomType != null && roomType.equals("publicGroup"))
                || roomType != null && roomType.equals("group")
                || roomType != null && roomType.equals("broadcast")
                ||roomType != null && roomType.equals("page")) {
            sRoomName = userName;
        }
        SocketService.createRoom(users, sRoomName, imgID, new SocketAction() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException {
                super.onSuccess(json);
                room = json.getString("room");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getRoomBg();

                    }
                });

                HistorySQL.getDataByRoomId(room, SaveData.getStringData("PREF_USER_ID"), cID);

                touchRoom();

                //link the personal buddy to this room and refresh the buddy list
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (roomType.equals("personal")) {
                            System.out.println("userId ERROR ERROR ERROR= " + userId);
                            buddySQL = BuddySQL.getUserById(userId, SaveData.getStringData("PREF_USER_ID"));
                            if (buddySQL != null) {
                                buddySQL.roomID = room;
                                buddySQL.save();
                            }
                            Intent intent = new Intent();
                            intent.setAction("ACTION_REFRESH_BUDDY_LIST");
                            sendBroadcast(intent);
                        }
                    }
                });


            }
        });
    }

    /**
     * Marks the room read and syncs its state. It first resets the local unread count and sets the
     * notification title from the local flag, then asks the server; the plain reply syncs mute and
     * membership, rebuilds the list and runs any pending launch action, and the reply carrying a
     * message stores that message if new.
     */
    private void touchRoom() {
        try {
            HistorySQL history = HistorySQL.getDataByRoomId(room,
                    SaveData.getStringData("PREF_USER_ID"), cID);
            // With no history row the access throws and the catch skips the reset.
            history.unReadCount = 0;
            history.save();

            Intent intent = new Intent();
            intent.setAction("ACTION_UPDATE_HISTORY");
            sendBroadcast(intent);
        } catch (Exception ignored) {
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (room != null) {
                    HistorySQL historySQL = HistorySQL.getDataByRoomId(room, SaveData.getStringData("PREF_USER_ID"), cID);
                    if (historySQL != null) {
                        if (historySQL.isNotificationOff == 1) {
                            moreList.get(0).moreTitle = getString(R.string.notification_on);
                        } else {
                            moreList.get(0).moreTitle = getString(R.string.notification_off);
                        }

                        adapterFunction.notifyDataSetChanged();
                    }
                }
            }
        });

        SocketService.touchRoom(room, new SocketAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HistorySQL history = HistorySQL.getDataByRoomId(room, SaveData.getStringData("PREF_USER_ID"), cID);
                            if (history != null) {
                                history.unReadCount = 0;
                                history.save();
                            }

                            Intent intent = new Intent();
                            intent.setAction("ACTION_UPDATE_HISTORY");
                            sendBroadcast(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // touchedRoom reports the server's view: notificationBlocked "true" mutes,
                        // and for non-broadcast rooms isMember "false" marks the user blocked.
                        SocketService.touchedRoom(room, new SocketAction() {
                            @Override
                            public void onSuccess(final JSONObject json) throws JSONException {
                                super.onSuccess(json);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        HistorySQL historySQL = HistorySQL.getDataByRoomId(room, SaveData.getStringData("PREF_USER_ID"), cID);
                                        if (historySQL != null) {
                                            try {
                                                if (json.getString("notificationBlocked") != null && json.getString("notificationBlocked").equals("true")) {
                                                    historySQL.isNotificationOff = 1;
                                                } else {
                                                    historySQL.isNotificationOff = 0;
                                                }
                                                if (!historySQL.roomType.equals("broadcast")) {
                                                    if (json.getString("isMember") != null && json.getString("isMember").equals("false")) {
                                                        historySQL.isBlock = 1;
                                                    } else {
                                                        historySQL.isBlock = 0;
                                                    }
                                                }


                                                historySQL.save();

                                                if (historySQL.isNotificationOff == 1) {
                                                    moreList.get(0).moreTitle = getString(R.string.notification_on);
                                                } else {
                                                    moreList.get(0).moreTitle = getString(R.string.notification_off);
                                                }

                                                adapterFunction.notifyDataSetChanged();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Both the list and the header map are emptied before the
                                        // reload, so getChatList rebuilds them from scratch: the
                                        // newest touchRoomLimit rows plus the offset rows already
                                        // added on this screen (sent before this reply included).
                                        chatArrayList.clear();
                                        chatHashMap.clear();
                                        getChatList(false, touchRoomLimit + offset, 0);
                                        adapter.notifyDataSetChanged();

                                        // Each pending action runs once and is then cleared.
                                        if (action != null && action.equals("forwardChat")) {

                                            // forwardMsg passes msg and the field filePath; for
                                            // media, sendMessage sends a non-empty msg as is
                                            // instead of uploading the file again. msg is cleared
                                            // afterwards so later media sends upload normally.
                                            forwardMsg(new SendMessage(), type, msg, filePath);
                                            action = null;
                                            ChatActivity.this.msg = null;
                                        } else if (action != null && action.equals("createRoom")) {
                                            // Only a new group announces itself with
                                            // create;<name>, and only a joined public group with
                                            // joined;<name>.
                                            if (roomType.equals("group")) {
                                                String userName;
                                                try {
                                                    userName = getData.getUserName(SaveData.getStringData("PREF_NICKNAME"), SaveData.getStringData("PREF_USERNAME"));
                                                } catch (Exception e) {
                                                    userName = SaveData.getStringData("PREF_USERNAME");
                                                }
                                                sendSystemMsg(new SendMessage(), "create;" + userName);
                                            }
                                            action = null;
                                        } else if (action != null && action.equals("joinedRoom")) {
                                            if (roomType.equals("publicGroup")) {
                                                String userName;
                                                try {
                                                    userName = getData.getUserName(SaveData.getStringData("PREF_NICKNAME"), SaveData.getStringData("PREF_USERNAME"));
                                                } catch (Exception e) {
                                                    userName = SaveData.getStringData("PREF_USERNAME");
                                                }
                                                sendSystemMsg(new SendMessage(), "joined;" + userName);
                                            }
                                            action = null;
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }

            @Override
            public void onSuccess(final JSONObject json) throws JSONException {
                super.onSuccess(json);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json2 = json.getJSONObject("sender");
                            ChatSQL checkDB = ChatSQL.getDataByChatId(json.getString("id"));

                            if (checkDB == null) {
                                ChatSQL chatDB = new ChatSQL();
                                chatDB.senderId = json2.getString("id");
                                chatDB.senderName = json2.getString("name");
                                chatDB.chatId = json.getString("id");
                                chatDB.transId = json.getString("transID");

                                chatDB.roomType = json.getString("roomType");
                                chatDB.roomName = json.getString("roomName");
                                try {
                                    chatDB.roomImgId = json.getString("roomImgID");
                                } catch (Exception ignored) {

                                }
                                chatDB.type = json.getString("type");
                                chatDB.date = json.getString("date");
                                chatDB.msg = json.getString("msg");
                                chatDB.roomId = json.getString("room");
                                chatDB.chatStatus = 1;
                                chatDB.save();

                                HistorySQL history = HistorySQL.getDataByRoomId(chatDB.roomId, SaveData.getStringData("PREF_USER_ID"), cID);
                                if (history != null) {
                                    HistorySQL.updateHistory(ChatActivity.this, history, chatDB, 0);
                                } else {
                                    // Broadcast rooms create their history with the broadcast id
                                    // and both member lists.
                                    if (roomType.equals("broadcast")){
                                        HistorySQL.createHistory(ChatActivity.this, chatDB, userId, userName, 0, broadcastID, broadcastUser, broadcastContact);
                                    }else{
                                        HistorySQL.createHistory(ChatActivity.this, chatDB, userId, userName, 0);
                                    }

                                }

                                touchRoomLimit = touchRoomLimit + 1;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
            }
        });

    }

    /**
     * The send helpers differ only in which of message and file path they pass; each caller gives
     * a fresh SendMessage.
     */
    public void sendMsg(SendMessage sendMessage, String type, String message) {
        sendMessage.sendMessage(type, message, null);

    }

    /**
     * System texts are semicolon-separated with the verb first, as the leave;, update;, invite;,
     * create; and joined; texts above.
     */
    public void sendSystemMsg(SendMessage sendMessage, String message) {
        sendMessage.sendMessage("system", message, null);
    }

    /**
     * The action runs once the server acknowledges the system message.
     */
    public void sendSystemMsgWithAction(SendMessage sendMessage, String message, MyAction action) {
        sendMessage.sendMessage("system", message, null, action);
    }

    public void sendImgMsg(SendMessage sendMessage, String type, String path) {

        sendMessage.sendMessage(type, null, path);
    }

    public void sendAudioMsg(SendMessage sendMessage, String type, String path) {

        sendMessage.sendMessage(type, null, path);

    }

    public void sendVideoMsg(SendMessage sendMessage, String type, String path) {

        sendMessage.sendMessage(type, null, path);

    }

    /**
     * Throttles stickers: the first tap sets the flag and sends after one second, and taps during
     * that second are dropped. Two taps 300 ms apart send only the first sticker, about a second
     * after it was tapped.
     */
    public void sendStickerMsg(final SendMessage sendMessage, final String type, final String message) {
        if (!isStickerCanSend) {
            isStickerCanSend = true;
            new CountDownTimer(1000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    sendMessage.sendMessage(type, message, null);
                    isStickerCanSend = false;
                }
            }.start();
        }


    }

    public void sendLocationMsg(SendMessage sendMessage, String type, String message) {

        sendMessage.sendMessage(type, message, null);

    }

    /**
     * Resends a stored row in place at the given list position.
     */
    public void sendRetryMsg(SendMessage sendMessage, int groupPosition, int childPosition, ChatSQL chatDB) {

        sendMessage.retryMessage(groupPosition, childPosition, chatDB);

    }

    public void forwardMsg(SendMessage sendMessage, String type, String message, String path) {
        sendMessage.sendMessage(type, message, path);
    }

    public void receiveMsg(ReceiveMessage receiveMessage, JSONObject json) {
        receiveMessage.receiveMessage(json);
    }

    boolean checkIsFriend() {
        return true;
    }

    /**
     * Records a broadcast message on the server with an upper-case type name: text becomes
     * MESSAGE, img IMAGE, audio AUDIO, video VIDEO and sticker STICKER, other types pass through
     * unchanged, and system messages are not recorded. The reply is not acted on.
     */
    void createBroadcastHistory(String message, String type) {
        if (!type.equals("system")) {
            switch (type) {
                case "text":
                    type = "MESSAGE";
                    break;
                case "img":
                    type = "IMAGE";
                    break;
                case "audio":
                    type = "AUDIO";
                    break;
                case "video":
                    type = "VIDEO";
                    break;
                case "sticker":
                    type = "STICKER";
                    break;
            }
            Service.createBroadcastHistory(broadcastID, message, type, new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                    if (data.code == 0) {

                    }
                }

                @Override
                public void onFailure(Throwable throwable) {

                }
            });
        }
    }


    /**
     * Request codes: 1001 is a chat photo from the camera, 1002 a background photo from the
     * camera, 1003 a background from the gallery and 1004 the cropped background; 1002 and 1003
     * both lead to the crop request 1004.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The current second names every image file saved here.
        Long tsLong = System.currentTimeMillis() / 1000;

        if (resultCode == RESULT_CANCELED) {
            cameraGalleryModel.picFile = null;
        } else {


            if (requestCode == 1001) {
                try {
                    // The camera wrote to chatImg.jpg; a rotated copy is saved under a new name
                    // and then sent as an image message.
                    cameraGalleryModel.saveImage(
                            cameraGalleryModel.rotatedImage(
                                    SDService.saveImagePath("chatImg.jpg")),
                            SDService.saveImagePath(tsLong.toString() + ".jpg")
                            , new MyAction() {
                                @Override
                                public void onSuccess() {
                                    System.out.println("cameraGalleryModel.picFile.getAbsolutePath() = " + cameraGalleryModel.picFile
                                            .getAbsolutePath());
                                    sendImgMsg(new SendMessage(), "img", cameraGalleryModel.picFile
                                            .getAbsolutePath());

                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (requestCode == 1002) {
                try {
                    cameraGalleryModel.saveImage(
                            cameraGalleryModel.rotatedImage(
                                    SDService.saveImagePath("chatBg.jpg")),
                            SDService.saveImagePath(tsLong.toString() + ".jpg")
                            , new MyAction() {
                                @Override
                                public void onSuccess() {

                                    // Once the background photo is saved, a crop sized by the
                                    // screen is requested, and its result comes back as 1004.
                                    Intent intent = cameraGalleryModel.getCropImageIntent(1, 1, getData.getScreenW(), getData.getScreenH());
                                    startActivityForResult(intent, 1004);

                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Camera results with EXTRA_OUTPUT were handled above because they may come back with
            // no data; the remaining codes need it.
            if (data == null) {
                cameraGalleryModel.picFile = null;
            } else {
                if (requestCode == 1003) {
                    cameraGalleryModel.sampleSize = 0;
                    // The gallery image is fitted into a new file named by the second, then
                    // cropped like the camera photo.
                    cameraGalleryModel.imageFitter(data.getData(),
                            SDService.saveImagePath(tsLong.toString() + ".jpg")
                            , new MyAction() {
                                @Override
                                public void onSuccess() {

                                    Intent intent = cameraGalleryModel.getCropImageIntent(1, 1, getData.getScreenW(), getData.getScreenH());
                                    startActivityForResult(intent, 1004);


                                }
                            });
                }
                try {
                    // The crop result is read from cameraGalleryModel.photoUri, shown as the
                    // window background and stored as the room's background path.
                    if (requestCode == 1004 && cameraGalleryModel.photoUri != null) {
                        Bitmap bitmap = cameraGalleryModel.decodeUriAsBitmap(cameraGalleryModel.photoUri);
                        if (bitmap != null) {
                            BitmapDrawable ob = new BitmapDrawable(bitmap);
                            getWindow().setBackgroundDrawable(ob);
                            setRoomBg(new File(cameraGalleryModel.photoUri.getPath()).toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // For Image choose/capture
                if (resultCode == RESULT_OK && (requestCode == 291 || requestCode == 294)) {
                    System.out.println("image 4 = " + data);

                    if (imageChooserManager == null) {
                        reinitializeImageChooser();
                    }
                    // A chooser that was lost, as after recreation, is rebuilt from the saved
                    // state before the result is submitted.
                    imageChooserManager.submit(requestCode, data);
                }

            }
        }
    }


    /**
     * Stores a background path on the room's history row; a null path clears it and restores the
     * default colour. Without a history row nothing is stored.
     */
    private void setRoomBg(String bgPath) {
        try {
            historySQL = HistorySQL.getDataByRoomId(room, SaveData.getStringData("PREF_USER_ID"), cID);
        } catch (Exception e) {
            historySQL = null;
        }
        if (historySQL != null) {
            historySQL.chatRoomBg = bgPath;
            historySQL.save();
            if (bgPath == null){
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#eaedf2")));
            }
        }
    }

    //get Room Bg
    private void getRoomBg() {
        // Reads the saved background path from the room's history: a path is loaded as a bitmap,
        // no path restores the default colour, and no history row leaves the window as it is. The
        // one-element array lets the task pass the bitmap from doInBackground to onPostExecute.
        final Bitmap[] theBitmap = {null};
        try {
            historySQL = HistorySQL.getDataByRoomId(room, SaveData.getStringData("PREF_USER_ID"), cID);
        } catch (Exception e) {
            historySQL = null;
        }
        if (historySQL != null) {

            if (historySQL.chatRoomBg != null) {

                // Glide's get() blocks until the image is loaded, so it runs in doInBackground and
                // the window is updated in onPostExecute on the main thread.
                new AsyncTask<Void, Void, Void>() {


                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // Looper.prepare throws when the worker thread already has a looper,
                            // so that error is ignored.
                            Looper.prepare();
                        } catch (Exception ignored) {

                        }
                        try {
                            theBitmap[0] = Glide.with(ChatActivity.this)
                                    .load(new File(historySQL.chatRoomBg))
                                    .asBitmap()
                                    .into(-1, -1)
                                    .get();
                        } catch (final InterruptedException e) {

                            MyApplication.printLog(e.getMessage());
                            e.printStackTrace();
                        } catch (final ExecutionException e) {

                            MyApplication.printLog(e.getMessage());
                            e.printStackTrace();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void dummy) {
                        // A failed load leaves the current background.
                        if (theBitmap[0] != null) {
                            BitmapDrawable ob = new BitmapDrawable(theBitmap[0]);
                            getWindow().setBackgroundDrawable(ob);
                            MyApplication.printLog("Image loaded");
                        }
                    }
                }.execute();
            } else {
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#eaedf2")));
            }

        }
    }

    // For Image choose/capture
    private void reinitializeImageChooser() {
        // Rebuilds the chooser with the saved chooserType, a new output path named by the current
        // second, and the saved media path.
        Long tsLong = System.currentTimeMillis() / 1000;
        imageChooserManager = null;
        imageChooserManager = new ImageChooserManager(this, chooserType,
                SDService.imagePathForLibrary(tsLong + ".jpg"), true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Kept across recreation so a chooser result can still be handled after the activity comes
        // back.
        outState.putInt("chooser_type", chooserType);
        outState.putString("media_path", filePath);
        super.onSaveInstanceState(outState);
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("chooser_type")) {
				chooserType = savedInstanceState.getInt("chooser_type");
			}
			if (savedInstanceState.containsKey("media_path")) {
				filePath = savedInstanceState.getString("media_path");
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	

	/**
	 * Sends the chosen image's thumbnail file as an image message, on the UI thread because it
	 * changes the list.
	 */
	@Override 
	public void onImageChosen(final ChosenImage image) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				System.out.println("image 1= "+image.getFilePathOriginal());
				System.out.println("image 2= "+image.getFileThumbnail());
				System.out.println("image 3= "+image.getFileThumbnailSmall());
				if (image != null) {			
					sendImgMsg(new SendMessage(), "img",image.getFileThumbnail());
				}
			}
		});
	}

	/**
	 * Clears the pending capture and shows the chooser's reason.
	 */
	@Override
	public void onError(final String reason) {
		System.out.println("reason = "+ reason);
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cameraGalleryModel.picFile = null;
				cameraGalleryModel.photoUri = null;
				Toast.makeText(ChatActivity.this,reason,Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Socket delivery of a message. In the background it is stored and notified; in the
	 * foreground, a message for this room, or any message while room is null, is stored and shown,
	 * with a ringtone and vibration when the screen is locked, unless both cIDs exist and differ,
	 * which only notifies. Other rooms only notify.
	 */
	@Override
	public void recevieChat(final JSONObject json) {
		this.runOnUiThread(new Runnable() 
        {
        	public void run() 
    	    {
        		if (getData.isApplicationBroughtToBackground()) {
                	receiveMsg(new ReceiveMessage(), json);
                	getData.chatPushNotification(json);
                } else {  
                	try {
						if(room == null || room.equals(json.getString("room"))){
							String chatDBCID = null;
							try {
								chatDBCID = json.getString("cID");
							} catch (Exception e) {
							}
							// A message or screen without a cID is taken as part of this
							// conversation.
							if(chatDBCID == null || cID == null){
								KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
						        // inKeyguardRestrictedInputMode is true while the lock screen is
						        // up, and only then do the sound and vibration play.
						        if(myKM.inKeyguardRestrictedInputMode())
						        {
						        	try {
										Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		                				Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
		                				r.play();
		                				
		                				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		                				v.vibrate(300);
									} catch (Exception e) {
										e.printStackTrace();
									}
						        }
			                	receiveMsg(new ReceiveMessage(), json);
							} else if(cID == null || cID.equals(chatDBCID)){
								KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
						        if(myKM.inKeyguardRestrictedInputMode())
						        {
						        	try {
										Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		                				Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
		                				r.play();
		                				
		                				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		                				v.vibrate(300);
									} catch (Exception e) {
										e.printStackTrace();
									}
						        }
			                	receiveMsg(new ReceiveMessage(), json);
							} else {
			                	getData.chatPushNotification(json);	                		
							}
						} else {
		                	getData.chatPushNotification(json);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
                }
        	}
        });
	}
	
	
	/**
	 * Records AAC audio in an MPEG-4 container into a file named by the current second; the file
	 * field keeps the same path for stopRecording.
	 */
	private void startRecording() {
		Long tsLong = System.currentTimeMillis()/1000;
		recorder = null;
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(SDService.saveAudioPath(tsLong+".mp3"));
        file = new File(SDService.saveAudioPath(tsLong+".mp3"));
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				// Reaching the size cap shows a toast on the UI thread and stops the recording,
				// which then goes through the normal send checks.
				if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ChatActivity.this, "There is no more space available. Audio recording is stopped now." , Toast.LENGTH_LONG).show();
						}
					});
					stopRecording();
				}
			}
		});
        // Size cap of 15,700,000 bytes, just under the 3 * 5242880 = 15,728,640 byte limit that
        // stopRecording checks before sending.
        recorder.setMaxFileSize(15700000);
        try {
			recorder.prepare();
			recorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Stops and releases the recorder, hides the timer, then sends the file only if it lasts at
     * least one whole second and is under 15,728,640 bytes; otherwise it vibrates and deletes it.
     * Any failure, as from stopping a recorder with no data, releases everything and reports the
     * clip as too short.
     */
    private void stopRecording() {
    	try {
    		if(recorder != null){
				recorder.stop();
				recorder.reset();
				recorder.release();
				timerLayout.setVisibility(View.GONE);
	    		// getAudioDuration returns whole seconds, so a 900 ms clip gives 0 and is deleted.
	    		if(getAudioDuration(file.toString()) <= 0){
	    			runOnUiThread(new Runnable() {
						@Override
						public void run() {
							vibrator.vibrate(500);
						}
					});
	    			if(file.exists()){
	    				file.delete();
	    			}
	    		} else {
	    			if(file.length()< 3 * 5242880){
	    				sendAudioMsg(new SendMessage(), "audio",file.toString());
	    			} else {
		    			runOnUiThread(new Runnable() {
							@Override
							public void run() {
								vibrator.vibrate(500);
							}
						});
	    				if(file.exists()){
		    				file.delete();
		    			}
	    			}
	    		}
	    		// Clearing recorder lets a later press start fresh and lets the release handler
	    		// skip its cleanup.
	    		recorder = null;
	    		recordHandler.removeCallbacks(stopRecordThread);
    		}
    	} catch (Exception e){
    		if(recorder != null){
    			try {
    				recorder.reset();
    			} catch (Exception ignored){
    			}
    			recorder.release();
    			recorder = null;
    		}
    		timerLayout.setVisibility(View.GONE);
    		runOnUiThread(new Runnable() {
				@Override
				public void run() {
					vibrator.vibrate(500);
					if(file.exists()){
						file.delete();
	    			}
					Toast.makeText(ChatActivity.this,"Fail to send, audio duration too low",Toast.LENGTH_LONG).show();
				}
			});
    	}
    }
	
    /**
     * Opens the file in the shared player only to read its length, truncated to whole seconds:
     * 1900 ms gives 1. An IOException gives 0, which stopRecording treats as too short.
     */
    private int getAudioDuration(String fileName){
    	int audioDuration = 0;
        try {
            if(mp != null){
            	mp.release();
            	mp = null;
            }
    		mp= new MediaPlayer();
    		mp.setDataSource(fileName);
    		mp.prepare();
		 	audioDuration = mp.getDuration()/1000;
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return audioDuration;
    }
    
	/**
	 * Stores the clip length on the row as mm:ss text from getTimeString; a failure leaves
	 * audioDuration unset.
	 */
	private void saveAudioDuration(ChatSQL chatDB){
        try {
        	if(mp != null){
        		mp.release();
        	}
        	mp = null;
    		mp= new MediaPlayer();
    		mp.setDataSource(chatDB.filePath);
    		mp.prepare();
		 	int time = mp.getDuration()/1000;
		 	chatDB.audioDuration = getTimeString(mp.getDuration());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  
	}

    /**
     * Formats milliseconds as mm:ss, dropping whole hours: 3,725,000 ms is 125,000 ms past the
     * hour, giving 2 minutes and 5 seconds, shown as 02:05.
     */
    public static String getTimeString(long millis) {
	    StringBuffer buf=new StringBuffer();
	    int minutes = (int)((millis % (1000*60*60)) / (1000*60));
	    int seconds = (int)(((millis % (1000*60*60)) % (1000*60))/1000);
	    buf.append(String.format("%02d", minutes))   
	        .append(":") 
	        .append(String.format("%02d", seconds));
	    return buf.toString();
    }
    
	@Override
	public void onBackPressed() {
		// Back closes the function panel first, then the emoji pager, and only then the screen.
		if(isFunctionShow){
			isFunctionShow = false;
            Animation animation = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.chat_function_rotate_end);
            functionBtn.startAnimation(animation);
            functionLayout.setVisibility(View.GONE);
		} else if(isEmoShow){
			isEmoShow = false;
			pagerLayout.setVisibility(View.GONE);
		} else {
			finish();	
		}
	}
	
	
	/**
	 * Background options: 0 takes a photo into chatBg.jpg, only when external storage is mounted,
	 * with request 1002; 1 picks from the gallery with 1003; 2 goes back to the default colour.
	 */
	private void doPickPhotoAction() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.photo_way)
	     .setItems(R.array.change_chat_bg_array, new DialogInterface.OnClickListener() {
			@Override
	           public void onClick(DialogInterface dialog, int which) {
	               switch(which){
	               case 0:
		
	           			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	           			String state  = Environment.getExternalStorageState();
	           			if (state.equals(Environment.MEDIA_MOUNTED)){   
	           				cameraGalleryModel.picFile = new File(SDService.saveImagePath("chatBg.jpg"));
	           			    if (!cameraGalleryModel.picFile.exists()) { 
	           			        try {    		
	           			        	cameraGalleryModel.picFile.createNewFile();   
	           			        } catch (IOException e) {          	    
	           			            e.printStackTrace();     
	           			        } 
	           			    } 
	           			    cameraGalleryModel.photoUri = Uri.fromFile(cameraGalleryModel.picFile);  		            
	           			    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraGalleryModel.photoUri);   
	           			    startActivityForResult(intent, 1002);
	           			}
				          
	               break;
	               
	               case 1:
	            	   Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,null);
		               photoPickerIntent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		               startActivityForResult(photoPickerIntent, 1003);
	            	   break;
	               case 2:
	            	   setRoomBg(null);
	            	   
	            	   break;
	               }
	           }
	    });
		builder.create();
		builder.show();
	}
	
	/**
	 * 此方法用于Leave Group
	 */
    private void removeHistoryDialog() {
	    // Leaving asks first; on yes it sends leave;<name>, leaves on the server, and once that is
	    // confirmed removes the room's history, refreshes history screens and closes.
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(getString(R.string.groupchat_leave))
	    	   .setCancelable(false)
	    	   .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
	    		   @Override
	               public void onClick(DialogInterface dialog, int id) {
	            	   String userName = null;
	            	   try {
	            		   userName = getData.getUserName(SaveData.getStringData("PREF_NICKNAME"), SaveData.getStringData("PREF_USERNAME"));
	            	   } catch(Exception e){
	            		   userName = SaveData.getStringData("PREF_USERNAME");
	            	   }
	            	   sendSystemMsg(new SendMessage(), "leave;"+userName);
	            	   SocketService.leaveRoom(room, SaveData.getStringData("PREF_USER_ID"), new SocketAction(){

						@Override
						public void onSuccess() {
							super.onSuccess();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									HistorySQL.removeHistory(room);	
									Intent intent = new Intent();
									intent.setAction("ACTION_UPDATE_HISTORY");	
									sendBroadcast(intent);
									ChatActivity.this.finish();
								}
							});

						}
	            	   });
	            }
	    	})
	    	.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	               }
	    	});
	    AlertDialog alert = builder.create();
	    alert.show();
    }



    /**
     * Confirms before deleting the broadcast on the server.
     */
    private void deleteBroadcastDialog() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    String scoreString = getString(R.string.delete_broadcast);
	    builder.setMessage(scoreString)
	    	   .setCancelable(false)
	    	   .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
	    		   @Override
	               public void onClick(DialogInterface dialog, int id) {
					    removeBroadcastGroup();
	            }
	    	})
	    	.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	               }
	    	});
	    AlertDialog alert = builder.create();
	    alert.show();
    }
    
    /**
     * Without a connection a dialog is shown. Otherwise a loading dialog and getData's API timer
     * run until the server replies; the timer's action shows unable_to_connect and dismisses the
     * loading dialog. Code 0 removes the history, closes the screen and announces
     * ACTION_LEAVE_BROADCAST.
     */
    void removeBroadcastGroup(){
	    if(!InternetChecking.isNetworkAvailable(ChatActivity.this)){
			getData.noInternetDialog.show();
		} else {	
			getData.startAPICountDownTimer(new MyAction(){
				@Override
				public void onSuccess() {
					super.onSuccess();
					DialogValidation.showOneButtonDialog(ChatActivity.this,R.string.unable_to_connect);	
					DialogValidation.loadingDismiss();
				}
			});
			DialogValidation.loadingShow(ChatActivity.this);
	        Service.removeBroadcastGroup(broadcastID, new DataHandler<Transporter>(Transporter.class) {
	            
	            @Override
	            public void onSuccess(Transporter data) {
	            	if(data.code == 0){
			            HistorySQL.removeHistory(room);	
	    				ChatActivity.this.finish();
	    				Intent intent = new Intent();
						intent.setAction("ACTION_LEAVE_BROADCAST");	
						sendBroadcast(intent);
	            	} else {
	    				DialogValidation.showOneButtonDialog(ChatActivity.this,R.string.unable_to_connect);	
	            	}
	            	getData.stopAPICountDownTimer();
	            	DialogValidation.loadingDismiss();
	            }
	            @Override
	            public void onFailure(Throwable error) {
	            	getData.stopAPICountDownTimer();
					DialogValidation.showOneButtonDialog(ChatActivity.this,R.string.unable_to_connect);	
	            	DialogValidation.loadingDismiss();
	            }
	        });
	    }
    }
   
    /**
     * Asks the server about this room through the inherited findRoom; for group and publicGroup
     * rooms the returned name is stored and shown in the toolbar.
     */
    private void findRoom(){
    	findRoom(room, new SocketAction(){
			@Override
			public void onSuccess(JSONObject json) throws JSONException {
				super.onSuccess(json);
				
				historySQL = HistorySQL.getDataByRoomId(room,SaveData.getStringData("PREF_USER_ID"),cID);
				if(historySQL != null && (historySQL.roomType.equals("group") || historySQL.roomType.equals("publicGroup"))){
					//Group
					historySQL.roomName = json.getString("name");
					historySQL.save();
					setToolBarsName(historySQL.roomName);
				}
			}
    	});
	}

    /**
     * Fetches the broadcast's members and rebuilds both comma-separated lists: registered users
     * from ExistingUsers and contacts from NotExistingUsers. Non-null lists are stored on the
     * history row, and their split copies refill userIdList and contactIdList.
     */
    private void listUserProfile(){
    	getData.startAPICountDownTimer(new MyAction(){
			@Override
			public void onSuccess() {
				super.onSuccess();
			}
		});
        Service.getBroadcastGroup(broadcastID, new DataHandler<UserCovers>(UserCovers.class) {
            @Override
            public void onSuccess(UserCovers data) {
            	if(data.code == 0){
        			broadcastUser = null;
        			broadcastContact = null;
        			System.out.println("debug 18/09 0 ==="+data.ExistingUsers.size());
        			// One member gives its id with no comma; members a, b and c give "a,b,c". With
        			// none the list stays null.
        			if(data.ExistingUsers.size() == 1){
        				broadcastUser = data.ExistingUsers.get(0).userID;
        			} else {
		    			for(int i=0;i<data.ExistingUsers.size();i++){
		    				System.out.println("debug 18/09 1 ==="+data.ExistingUsers.get(i).userID);
		    				if(i==0){
		    					broadcastUser = data.ExistingUsers.get(i).userID.toString()+",";
		    				} else {   			
		    					if(i != data.ExistingUsers.size()-1){
		    						broadcastUser = broadcastUser + data.ExistingUsers.get(i).userID.toString()+",";	
		    					} else {
		    						broadcastUser = broadcastUser + data.ExistingUsers.get(i).userID.toString();
		    					}
		    				}
		    			}
        			}
        			if(data.NotExistingUsers.size() == 1){
        				broadcastContact = data.NotExistingUsers.get(0).ContactID.toString();
        			} else {
		    			for(int i=0;i<data.NotExistingUsers.size();i++){
		    				if(i==0){
		    					broadcastContact = data.NotExistingUsers.get(i).ContactID.toString()+",";
		    				} else {   			
		    					if(i != data.NotExistingUsers.size()-1){
		    						broadcastContact = broadcastContact + data.NotExistingUsers.get(i).ContactID.toString()+",";	
		    					} else {
		    						broadcastContact = broadcastContact + data.NotExistingUsers.get(i).ContactID.toString();
		    					}
		    				}
		    			}
        			}
        			// The history row keeps its old value for a list that came back null.
        			if(room != null){
        				System.out.println("debug 18/09 2 ==="+broadcastUser);
        				HistorySQL history = HistorySQL.getDataByRoomId(room,SaveData.getStringData("PREF_USER_ID"),cID);
                        		if(history != null){
		        			if(broadcastUser != null){
		        				history.broadcastUserId = broadcastUser;
		        			}
		        			if(broadcastContact != null){
		        				history.broadcastContactId = broadcastContact;
		        			}
		        			history.save();		
		        		}
        			}
            		userIdList.clear();
            		contactIdList.clear();
            		try {
                        String[] broadcastUserId = broadcastUser.split(",");
                        for(int i=0;i<broadcastUserId.length;i++){
                            userIdList.add(broadcastUserId[i]);
                        } 
                    } catch(Exception e){
                    }
                    try {
                        String[] broadcastContactId = broadcastContact.split(",");
                        for(int i=0;i<broadcastContactId.length;i++){
                            contactIdList.add(broadcastContactId[i]);
                        }
                    } catch(Exception e){
                    	
                    }

            		adapter.notifyDataSetChanged();
            	}
            	getData.stopAPICountDownTimer();
            }
            @Override
            public void onFailure(Throwable error) {
            	getData.stopAPICountDownTimer();
            }
        });
    }
	
	/**
	 * Puts a custom view into the menu item; its dropdown icon is handled in onClick and opens the
	 * room details.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.chat_room, menu);
		MenuItem add = menu.findItem(R.id.menuitem_other);
		View filterView=(View)getLayoutInflater().inflate(R.layout.menu_chat_dropdown, null);
		imgView=(ImageView) filterView.findViewById(R.id.dropdown_icon);
		add.setActionView(filterView);
		imgView.setOnClickListener(this);
		menu.getItem(0).setVisible(true);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {		
			// The toolbar's home button hides the keyboard and then behaves like back.
			case android.R.id.home:
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(chatText.getWindowToken(), 0);	
				onBackPressed();
				result = true;
			break;
			
			default:
				result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Stores and shows one incoming message; recevieChat creates one per message.
	 */
	public class ReceiveMessage{
		
		/**
		 * A chat id already stored skips everything but the findRoom refresh at the end. Otherwise
		 * the message is saved, the room's history is updated or created, and the row is shown
		 * when it belongs to the open room.
		 */
		void receiveMessage(JSONObject jsonObject){
			try {
				JSONArray users;
				String buddyID = "";
				String buddyEditName = "";
				JSONObject sender = jsonObject.getJSONObject("sender");
				ChatSQL chatDB = ChatSQL.getDataByChatId(jsonObject.getString("id"));
				HistorySQL.getDataByRoomId(jsonObject.getString("room"), SaveData.getStringData("PREF_USER_ID"), cID);
				if (chatDB == null) {
					chatDB = new ChatSQL();
					
					try {
						
						// The buddy for a new history row is the last member other than this user,
						// named by the local edit name, then the nickname, then the server name.
						users = new JSONArray(jsonObject.getString("roomMembers"));
						for (int i = 0; i < users.length(); i++) {
							System.out.println("lemon users[i] = " + users.getString(i));
							JSONTokener tokener = new JSONTokener(users.getString(i));
							JSONObject obj = (JSONObject) tokener.nextValue();
							if (!SaveData.getStringData("PREF_USER_ID").equals(obj.getString("id"))) {
								
								buddyID = obj.getString("id");
								buddySQL = BuddySQL.getUserById(obj.getString("id"),SaveData.getStringData("PREF_USER_ID"));
								if (buddySQL != null) {
									if (buddySQL.userEditName != null) {
										buddyEditName = buddySQL.userEditName;
									} else {
										buddyEditName = buddySQL.userNickName;
									}
								} else {
									buddyEditName = obj.getString("name");
								}	
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// A missing pageOwners field throws into the catch, so the message goes on
					// without the owner check.
					try {
						users = new JSONArray(jsonObject.getString("pageOwners"));
						boolean ownerBoolean = false;
						for (int i = 0; i < users.length(); i++) {
							if (users.getString(i).equals(SaveData.getStringData("PREF_USER_ID"))) {
								ownerBoolean = true;
							}
						}
						// a page admin ignores messages sent by another owner of the page
						for (int i = 0; i < users.length(); i++) {
							
							if (ownerBoolean && users.getString(i).equals(sender.getString("id"))) {
								return;
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}

					chatDB.senderId = sender.getString("id");
					chatDB.senderName = sender.getString("name");
					chatDB.chatId = jsonObject.getString("id");
					chatDB.transId = jsonObject.getString("transID");
					chatDB.roomType = jsonObject.getString("roomType");
					chatDB.roomName = jsonObject.getString("roomName");
					try {
						chatDB.roomImgId = jsonObject.getString("roomImgID");
					} catch (Exception e) {
						
					}
					chatDB.type = jsonObject.getString("type");
					chatDB.date = jsonObject.getString("date");
					chatDB.msg = jsonObject.getString("msg");
					chatDB.roomId = jsonObject.getString("room");
					try {
						chatDB.pageID = jsonObject.getString("EXTRA_PAGE_ID");
					} catch (Exception e) {
						
					}
					try {
						chatDB.images = jsonObject.getString("images");
						JSONArray imageArray = new JSONArray(jsonObject.getString("images"));
						// totalBroadcastImages is the length of the images JSON array; a missing
						// field leaves both unset, while a value that is not an array keeps images
						// but no count.
						chatDB.totalBroadcastImages = imageArray.length();
						
					} catch (Exception e) {
						
					}
					try {
						System.out.println("feedID = " + jsonObject.getString("feedID"));
						chatDB.feedId = jsonObject.getString("feedID");
						// A row with a feed starts as not clicked.
						chatDB.isClicked = 0;
						
					} catch (Exception e) {
						
					}
					
					try {
						chatDB.cID = jsonObject.getString("cID");
					} catch (Exception e) {
						chatDB.cID = "";
					}
					
					try {
						chatDB.feedType = jsonObject.getString("feedType");
					} catch (Exception e) {
						chatDB.feedType = "";
					}
					
					// Messages from others are stored as status 2, this user's own as status 1.
					if (!SaveData.getStringData("PREF_USER_ID").equals(sender.getString("id"))) {
						chatDB.chatStatus = 2;
					} else {
						chatDB.chatStatus = 1;
					}
					String pageOwners = null;
					chatDB.save();
					try {
						pageOwners = jsonObject.getString("pageOwners");
					} catch (Exception e) {
						
					}
					
					List<HistorySQL> historyDBs = HistorySQL.getAllByRoomId(chatDB.roomId);
					if (chatDB.cID == null && jsonObject.getString("roomType").equals("page") && historyDBs.size() != 0) {
						for (int i = 0; i < historyDBs.size(); i++) {
							
							int count;
							if (sender.getString("id").equals(SaveData.getStringData("PREF_USER_ID"))) {
								count = historyDBs.get(i).unReadCount;
							} else {
								historyDBs.get(i).unReadCount++;
								count = historyDBs.get(i).unReadCount;
							}
							HistorySQL.updateHistory(getApplicationContext(), historyDBs.get(i), chatDB, count, pageOwners);
						}
					} else {
						// Here the room's history row gets its blocked flag cleared, and its
						// unread count grows by one only when the message is for a room other than
						// the open one.
						HistorySQL historyDB = HistorySQL.getDataByRoomId(chatDB.roomId, SaveData.getStringData("PREF_USER_ID"), cID);
						if (historyDB != null) {
							historyDB.isBlock = 0;
							historyDB.save();
							int count = 0;
							if (!jsonObject.getString("room").equals(room)) {
								count = historyDB.unReadCount + 1;
								historyDB.unReadCount = count;
							}
							HistorySQL.updateHistory(ChatActivity.this,  historyDB, chatDB, count, pageOwners);
						} else {
							// A message for the open room starts a new history row with 0 unread,
							// any other with 1.
							if (jsonObject.getString("room").equals(room)) {
								HistorySQL.createHistory(ChatActivity.this,  chatDB , buddyID, buddyEditName, 0, pageOwners);
							} else {
								HistorySQL.createHistory(ChatActivity.this,  chatDB , buddyID, buddyEditName, 1, pageOwners);
							}	
						}
					}
					System.out.println("chatDB.date = " + chatDB.date);
					if (jsonObject.getString("room").equals(room)) {
						System.out.println("chatDB.cID 1= " + cID);
						System.out.println("chatDB.cID 2= " + chatDB.cID);
						// the message belongs to another, non-empty cID
						if (chatDB.cID != null && cID != null && !cID.equals(chatDB.cID) && !chatDB.cID.equals("")) {
							System.out.println("chatDB.cID 3= " + chatDB.cID);
						} else {
							System.out.println("chatDB.cID 2= " + chatDB.cID);
							ChatDetailInfo chatDetailInfo = new ChatDetailInfo();
							if (chatDB.feedId != null) {
								if (chatDB.feedType != null && chatDB.feedType.equals("7")) {
									chatDetailInfo.setEvent(true);
								} else {
									chatDetailInfo.setEvent(false);
								}
								if (!chatDetailInfo.isEvent() && chatDB.forwardFeedType != null && !chatDB.forwardFeedType.equals("")) {
										
									pagesFeedSQL = PagesFeedSQL.getDataByFeedId(chatDB.feedId);
			                        if (pagesFeedSQL != null) {
										chatDetailInfo.setPagesFeedDB(pagesFeedSQL);
										JSONObject jsonObject2 = new JSONObject(pagesFeedSQL.page);
										pagesSQL = MyPagesSQL.getDataByPagesId(jsonObject2.getString("id"), SaveData.getStringData("PREF_USER_ID"));
										if (pagesSQL != null) {
											chatDetailInfo.setPagesDB(pagesSQL);
										}
									}
								}
							}
							chatDetailInfo.setChatDB(chatDB);
							
							d = sdf.parse(jsonObject.getString("date"));
							
			                // As in the receiver, offset grows with each live row to keep paging
			                // aligned.
			                offset++;
			                
	                        chatDetailInfo.setDateTime(d);
	
			                if (!SaveData.getStringData("PREF_USER_ID").equals(sender.getString("id"))) {
			                	chatDetailInfo.setOwner(false);
			                } else {
			                	chatDetailInfo.setOwner(true);	
			                }
			                
	                        addToExpandable(true, false, groupFormat.format(d), chatDetailInfo);
						}
						
					}
					
				}
				
				// findRoom runs on every call, duplicates included, so a renamed group shows its
				// new name.
				findRoom();
				
			} catch (JSONException e) {
				e.printStackTrace();
				
			} catch (ParseException e) {
				e.printStackTrace();
			} 
		}
	}
	
    /**
     * Each send uses its own instance: chatDB is the row being sent, groupCount and childCount its
     * position in chatArrayList, and countDownTimer its 60-second failure timer, so overlapping
     * sends keep separate state.
     */
    public class SendMessage {
        ChatSQL chatDB;
        int groupCount = 0;
        int childCount = 0;

		CountDownTimer countDownTimer;

		/**
		 * The third argument becomes the file path in the four-argument form.
		 */
		void sendMessage(String type, String msg, String transId) {
			sendMessage(type, msg, transId, null);
		}

        /**
         * Builds and stores the outgoing row, shows it, updates the room's history, then sends it.
         * Text, system, location, broadcast and cached stickers are sent as the message itself;
         * anything else is a local file that is uploaded first, and its returned id or URL becomes
         * the message.
         */
        void sendMessage(final String type, String message, final String path, final MyAction action) {
            Long tsLong = System.currentTimeMillis() / 1000;
            // A send within the same second as the previous one takes the next second instead.
            if (tsLong <= lastTransTs) {
                tsLong = lastTransTs + 1;
            }
            lastTransTs = tsLong;
            // transId is the user id followed by the second: user u7 sending in second 1001 gets
            // u71001, and a second send in that same second gets u71002.
            final String transId = SaveData.getStringData("PREF_USER_ID") + tsLong;

            cal = Calendar.getInstance();
            // d is the current instant; it both dates the row and names its header.
            d = cal.getTime();
            chatDB = new ChatSQL();
            chatDB.senderId = SaveData.getStringData("PREF_USER_ID");
            chatDB.senderName = SaveData.getStringData("PREF_USERNAME");
            chatDB.transId = transId;
            chatDB.type = type;                   // db member
            chatDB.roomType = roomType;
            cal.setTimeZone(TimeZone.getTimeZone("PST"));
            sdf2.setTimeZone(TimeZone.getTimeZone("PST"));
            // The stored date is Pacific wall time with milliseconds and a numeric offset, from
            // the shared sdf2.
            chatDB.date = sdf2.format(d);
            chatDB.roomId = room;
            chatDB.roomImgId = imgID;
            chatDB.roomName = userName;


            // Offline rows are saved as failed at once, and sendB4Checking does nothing more for
            // them.
            if (!getData.isNetworkAvailable()) {
                chatDB.chatStatus = 4;
            } else {
                chatDB.chatStatus = 0;
            }


            // The row's cID is this screen's cID, else null for a custom member list, else the
            // user's own id; sendChatToSocket picks the socket cID by the same rule.
            if (cID != null && cID.trim().length() != 0) {
                chatDB.cID = cID;
            } else {
                if (toMemberType != null && toMemberType.equals("custom"))
                    chatDB.cID = null;
                else
                    chatDB.cID = SaveData.getStringData("PREF_USER_ID");
            }

            // true when the content is a local file that has to be uploaded first
            boolean fileChecking = true;
            switch (type) {
                case "text":
                case "system":
                case "location":
                case "broadcast":
                    fileChecking = false;
                    break;
                case "sticker":
                    // A sticker counts as inline when LoadResImage.imageChecking passes for its
                    // URL; otherwise it goes through the file branch.
                    if (LoadResImage.imageChecking(ChatActivity.this, MyApplication.getStickerUrl(message)))
                        fileChecking = false;
                    break;

            }

            if (!fileChecking) {

                // A forwarded broadcast-type message keeps its page, images, feed and click fields
                // from the launch payload.
                if (chatDB.type != null && chatDB.type.equals("broadcast")) {
                    if (pageID != null)
                        chatDB.pageID = pageID;

                    if (images != null)
                        chatDB.images = images;

                    if (totalBroadcastImages != null)
                        chatDB.totalBroadcastImages = Integer.valueOf(totalBroadcastImages);

                    if (feedId != null)
                        chatDB.feedId = feedId;

                    if (isClicked != null)
                        chatDB.isClicked = Integer.valueOf(isClicked);
                }

                chatDB.msg = message;
                chatDB.save();
                if (chatDB.roomId != null) {
                    HistorySQL history = HistorySQL.getDataByRoomId(chatDB.roomId, SaveData.getStringData("PREF_USER_ID"), cID);
                    if (history != null) {
                        if (roomType.equals("broadcast"))
                            HistorySQL.updateHistory(ChatActivity.this, history, chatDB, 0, broadcastUser, broadcastContact);
                        else
                            HistorySQL.updateHistory(ChatActivity.this, history, chatDB, 0);
                    } else {
                        if (roomType.equals("broadcast"))
                            HistorySQL.createHistory(ChatActivity.this, chatDB, userId, userName, 0, broadcastID, broadcastUser, broadcastContact);
                        else
                            HistorySQL.createHistory(ChatActivity.this, chatDB, userId, userName, 0);
                    }
                }

                // Clears the input once the row exists.
                chatText.setText(null);

                // add to item
                ChatDetailInfo info = new ChatDetailInfo();

                if (chatDB.feedId != null) {
                    if (chatDB.feedType != null && chatDB.feedType.equals("7"))
                        info.setEvent(true);
                    else
                        info.setEvent(false);

                    if (!info.isEvent() && chatDB.forwardFeedType != null && !chatDB.forwardFeedType.equals("")) {
                        pagesFeedSQL = PagesFeedSQL.getDataByFeedId(chatDB.feedId);
                        if (pagesFeedSQL != null) {
                            info.setPagesFeedDB(pagesFeedSQL);
                            try {
                                JSONObject pages = new JSONObject(pagesFeedSQL.page);
                                pagesSQL = MyPagesSQL.getDataByPagesId(pages.getString("id"), SaveData.getStringData("PREF_USER_ID"));
                                if (pagesSQL != null)
                                    info.setPagesDB(pagesSQL);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                info.setChatDB(chatDB);
                info.setDateTime(d);
                offset++;
                info.setOwner(true);
                addToExpandable(true, false, groupFormat.format(d), info);

                // The new row's position is taken as the last child of the last group; the failure
                // timer and the acknowledgement update the row at this position.
                groupCount = chatArrayList.size() - 1;
                childCount = chatArrayList.get(groupCount).getChatDetailList().size() - 1;

                if (room != null) {
                    HistorySQL history = HistorySQL.getDataByRoomId(room, SaveData.getStringData("PREF_USER_ID"), cID);
                    // && binds tighter than ||, so the send fails when the user is blocked in a
                    // non-page room or when checkIsFriend returns false.
                    if (history != null && history.isBlock != 0 && !history.roomType.equals("page") || !checkIsFriend()) {
                        chatDB.chatStatus = 4;
                        chatDB.save();
                        if (!checkIsFriend())
                            Toast.makeText(ChatActivity.this, getString(R.string.non_fren_cannot_send_msg, userName), Toast.LENGTH_LONG).show();
                        else if (history != null && history.isBlock != 0 && !history.roomType.equals("page"))
                            Toast.makeText(ChatActivity.this, getString(R.string.kick_out_from_room_cannot_send_msg, userName), Toast.LENGTH_LONG).show();
                    } else {
                        sendB4Checking(groupCount, childCount, room, message, type, transId, action);
                    }
                }

                chatDB = null;
            } else {

                if (type.equals("video")) {
                    // A video first gets a cover frame saved as a jpg named by the same second.
                    VideoFrame.saveImage(VideoFrame.getVideoFrame(path), SDService.saveVideoPath(tsLong + ".jpg"), new MyAction() {
                    });
                    chatDB.videoFrame = SDService.saveVideoPath(tsLong + ".jpg");
                }

                chatDB.filePath = path;
                // An audio row stores its mm:ss length from the file before saving.
                if (type.equals("audio"))
                    saveAudioDuration(chatDB);

                chatDB.save();
                if (chatDB.roomId != null) {
                    HistorySQL history = HistorySQL.getDataByRoomId(chatDB.roomId, SaveData.getStringData("PREF_USER_ID"), cID);
                    if (history != null) {
                        if (roomType.equals("broadcast"))
                            HistorySQL.updateHistory(ChatActivity.this, history, chatDB, 0, broadcastUser, broadcastContact);
                        else
                            HistorySQL.updateHistory(ChatActivity.this, history, chatDB, 0);
                    } else {
                        if (roomType.equals("broadcast"))
                            HistorySQL.createHistory(ChatActivity.this, chatDB, userId, userName, 0, broadcastID, broadcastUser, broadcastContact);
                        else
                            HistorySQL.createHistory(ChatActivity.this, chatDB, userId, userName, 0);
                    }
                }

                // add to item
                ChatDetailInfo info = new ChatDetailInfo();
                if (chatDB.feedId != null) {
                    if (chatDB.feedType != null && chatDB.feedType.equals("7"))
                        info.setEvent(true);
                    else
                        info.setEvent(false);

                    pagesFeedSQL = PagesFeedSQL.getDataByFeedId(chatDB.feedId);
                    if (pagesFeedSQL != null) {
                        info.setPagesFeedDB(pagesFeedSQL);
                        try {
                            JSONObject pages = new JSONObject(pagesFeedSQL.page);
                            pagesSQL = MyPagesSQL.getDataByPagesId(pages.getString("id"), SaveData.getStringData("PREF_USER_ID"));
                            if (pagesSQL != null)
                                info.setPagesDB(pagesSQL);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                info.setChatDB(chatDB);
                info.setDateTime(d);
                offset++;
                info.setOwner(true);
                addToExpandable(true, false, groupFormat.format(d), info);

                groupCount = chatArrayList.size() - 1;
                childCount = chatArrayList.get(groupCount).getChatDetailList().size() - 1;

                if (room != null) {
                    HistorySQL history = HistorySQL.getDataByRoomId(room, SaveData.getStringData("PREF_USER_ID"), cID);
                    // A missing path also fails the row.
                    if (history != null && history.isBlock != 0 && !history.roomType.equals("page") || path == null
                            || !checkIsFriend()) {
                        chatDB.chatStatus = 4;
                        chatDB.save();
                        if (!checkIsFriend())
                            Toast.makeText(ChatActivity.this, getString(R.string.non_fren_cannot_send_msg, userName), Toast.LENGTH_LONG).show();
                        else if (history != null && history.isBlock != 0 && !history.roomType.equals("page"))
                            Toast.makeText(ChatActivity.this, getString(R.string.kick_out_from_room_cannot_send_msg, userName), Toast.LENGTH_LONG).show();
                    } else {

                        System.out.println("[msg] = " + ChatActivity.this.msg);
                        // A non-empty activity msg means a forwarded file that already has a
                        // server message, so it is sent without uploading again.
                        if ((ChatActivity.this.msg != null && ChatActivity.this.msg.length() != 0)) {
                            sendB4Checking(groupCount, childCount, room, ChatActivity.this.msg, type, transId, action);
                        } else {

                            if (type.equals("video")) {

                                // Videos upload through uploadVideo and are sent as the returned
                                // video URL; any other code, or a failure, marks the row failed
                                // and redraws it.
                                ServiceHttpPost.uploadVideo(new File(path), new DataHandler<JVideoUrlCover>(JVideoUrlCover.class) {

                                    @Override
                                    public void onSuccess(JVideoUrlCover data) {
                                        if (data.code == 0) {
                                            // The row is read back by transId, since chatDB was
                                            // cleared when this method returned.
                                            ChatSQL chatDB = ChatSQL.getDataByTransId(transId);
                                            chatDB.msg = data.videoUrl.mediaVideoUrl;
                                            chatDB.save();
                                            sendB4Checking(groupCount, childCount, room, data.videoUrl.mediaVideoUrl, type, transId, action);
                                        } else {
                                            ChatSQL chatDB = ChatSQL.getDataByTransId(transId);
                                            chatDB.chatStatus = 4;
                                            chatDB.save();
                                            try {
                                                ChatDetailInfo cInfo = chatArrayList.get(groupCount).getChatDetailList().get(childCount);
                                                cInfo.chatDB = chatDB;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            adapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable throwable) {
                                        ChatSQL chatDB = ChatSQL.getDataByTransId(transId);
                                        chatDB.chatStatus = 4;
                                        chatDB.save();
                                        try {
                                            ChatDetailInfo cInfo = chatArrayList.get(groupCount).getChatDetailList().get(childCount);
                                            cInfo.chatDB = chatDB;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                });

                            } else {
                                // Other files upload into the room and are sent as the returned
                                // id.
                                ServiceHttpPost.uploadFile(room, new File(path), new DataHandler<JUpload>(JUpload.class) {

                                    @Override
                                    public void onSuccess(JUpload data) {
                                        if (data.id != null) {
                                            ChatSQL chatDB = ChatSQL.getDataByTransId(transId);
                                            chatDB.msg = data.id;
                                            chatDB.save();
                                            sendB4Checking(groupCount, childCount, room, data.id, type, transId, action);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable throwable) {
                                        ChatSQL chatDB = ChatSQL.getDataByTransId(transId);
                                        chatDB.chatStatus = 4;
                                        chatDB.save();
                                        try {
                                            ChatDetailInfo cInfo = chatArrayList.get(groupCount).getChatDetailList().get(childCount);
                                            cInfo.chatDB = chatDB;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    }
                }
                chatDB = null;
            }
        }


        /**
         * Adds a local auto-reply row shown as incoming, with status 1 and the auto-reply text; it
         * is stored and put in history but not sent to the server.
         */
        void autoReplyMsg() {
            chatDB = new ChatSQL();
            if (room != null) {
                HistorySQL history = HistorySQL.getDataByRoomId(room, SaveData.getStringData("PREF_USER_ID"), cID);
                if (history != null) {
                    chatDB.pageID = history.pageID;
                }
            }
            Long tsLong = System.currentTimeMillis() / 1000;
            // The trailing 1 is appended as text: user u7 at second 1000 gets u710001, distinct
            // from the u71000 a send in that second would use.
            final String transId = SaveData.getStringData("PREF_USER_ID") + tsLong + 1;

            cal = Calendar.getInstance();
            d = cal.getTime();
            chatDB.senderId = SaveData.getStringData("PREF_USER_ID");
            chatDB.senderName = SaveData.getStringData("PREF_USERNAME");
            chatDB.transId = transId;
            chatDB.type = "auto_reply";                   // db member
            chatDB.roomType = roomType;
            cal.setTimeZone(TimeZone.getTimeZone("PST"));
            sdf2.setTimeZone(TimeZone.getTimeZone("PST"));
            chatDB.date = sdf2.format(d);
            chatDB.roomId = room;
            chatDB.roomImgId = imgID;
            chatDB.roomName = userName;


            chatDB.chatStatus = 1;
            chatDB.msg = getString(R.string.notification_auto_reply_msg);
            chatDB.save();

            chatText.setText(null);


            if (chatDB.roomId != null) {
                HistorySQL history = HistorySQL.getDataByRoomId(chatDB.roomId,
                        SaveData.getStringData("PREF_USER_ID"), cID);
                if (history != null) {
                    HistorySQL.updateHistory(ChatActivity.this, history, chatDB, 0);
                } else {
                    HistorySQL.createHistory(ChatActivity.this, chatDB, userId, userName, 0);
                }
            }

            chatText.setText(null);

            // add to item
            ChatDetailInfo info = new ChatDetailInfo();

            if (chatDB.feedId != null) {
                if (chatDB.feedType != null && chatDB.feedType.equals("7"))
                    info.setEvent(true);
                else
                    info.setEvent(false);

                if (
                        !info.isEvent()
                                && chatDB.forwardFeedType != null && !chatDB.forwardFeedType.equals("") && !chatDB.forwardFeedType.equals("")) {
                    pagesFeedSQL = PagesFeedSQL.getDataByFeedId(chatDB.feedId);
                    if (pagesFeedSQL != null) {
                        info.setPagesFeedDB(pagesFeedSQL);
                        try {
                            JSONObject pages = new JSONObject(pagesFeedSQL.page);
                            pagesSQL = MyPagesSQL.getDataByPagesId(pages.getString("id"), SaveData.getStringData("PREF_USER_ID"));
                            if (pagesSQL != null)
                                info.setPagesDB(pagesSQL);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            info.setChatDB(chatDB);
            info.setDateTime(d);
            offset++;
            info.setOwner(false);
            addToExpandable(true, false, groupFormat.format(d), info);
            chatDB = null;


        }

		/**
		 * Resets the row to pending, or failed when offline, redraws it, then resends: rows with a
		 * message or of type text are sent as they are, others upload their file again first.
		 */
		void retryMessage(int groupPosition,int childPosition,ChatSQL chatDB){
			this.groupCount = groupPosition;
			this.childCount = childPosition;

			if(!getData.isNetworkAvailable()) {
				chatDB.chatStatus = 4;
			}else {
				chatDB.chatStatus = 0;
			}

			chatDB.save();
			try {
				ChatDetailInfo chatDetailInfo =  chatArrayList.get(groupCount).getChatDetailList().get(childCount);
				chatDetailInfo.chatDB = chatDB;
			}catch (Exception e){}
			adapter.notifyDataSetChanged();

			if(room != null) {
				HistorySQL history = HistorySQL.getDataByRoomId(room, SaveData.getStringData("PREF_USER_ID"),cID);

				if (chatDB.msg != null || chatDB.type.equals("text")) {
					if (history.isBlock == 0 && checkIsFriend()) {
						sendB4Checking(groupCount, childCount, chatDB.roomId, chatDB.msg, chatDB.type, chatDB.transId);
					}else{
						chatDB.chatStatus = 4;
						chatDB.save();
						if(!checkIsFriend()){
							Toast.makeText(ChatActivity.this,getString(R.string.non_fren_cannot_send_msg,userName), Toast.LENGTH_LONG).show();
						}else if(history.isBlock != 0){
							Toast.makeText(ChatActivity.this,getString(R.string.kick_out_from_room_cannot_send_msg,userName), Toast.LENGTH_LONG).show();
						}
					}
				} else {
					// File rows upload again into their stored room; an upload reply without an id
					// sends nothing.
					if (history.isBlock == 0 && checkIsFriend()) {
						ServiceHttpPost.uploadFile(chatDB.roomId, new File(chatDB.filePath), new DataHandler<JUpload>(JUpload.class) {
							@Override
							public void onSuccess(JUpload data) {
								if (data.id != null) {
									sendB4Checking(groupCount, childCount, chatDB.roomId, data.id, chatDB.type, chatDB.transId);
								}
							}

							@Override
							public void onFailure(Throwable throwable) {
								chatDB.chatStatus = 4;
								chatDB.save();
								try {
									ChatDetailInfo chatDetailInfo = chatArrayList.get(groupCount).getChatDetailList().get(childCount);
									chatDetailInfo.chatDB = chatDB;
								}catch (Exception e){e.printStackTrace();}
								adapter.notifyDataSetChanged();
							}
						});
					}else{
						chatDB.chatStatus = 4;
						chatDB.save();
						if(!checkIsFriend()){
							Toast.makeText(ChatActivity.this,getString(R.string.non_fren_cannot_send_msg,userName), Toast.LENGTH_LONG).show();
						}else if(history.isBlock != 0){
							Toast.makeText(ChatActivity.this,getString(R.string.kick_out_from_room_cannot_send_msg,userName), Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}

		private void sendB4Checking(int groupPosition,int childPosition,String room,String message,String type,String transId){
			sendB4Checking(groupPosition,childPosition,room,message,type,transId,null);
		}


		/**
		 * When online, starts a 60-second timer that turns a row still pending into failed, then
		 * sends through the socket, reconnecting first when needed. When offline it does nothing,
		 * as the row is already failed.
		 */
		void sendB4Checking(int groupPosition, int childPosition,final String room, final String message, final String type, final String transId, MyAction action){

			final MyAction myAction = action;

			if(getData.isNetworkAvailable()) {
				// Marks the message as failed if it is still pending after 60 seconds
				countDownTimer = new CountDownTimer(60000, 1000) {
					public void onTick(long millisUntilFinished) {
					}

					// The timer only changes the row in memory; the stored row is not saved here.
					public void onFinish() {
						if(countDownTimer != null) {
							try {
								System.out.println("Count Down Done = " + chatArrayList.get(groupCount).getChatDetailList().get(childCount).chatDB.chatStatus);
								if (chatArrayList.get(groupCount).getChatDetailList().get(childCount).chatDB.chatStatus == 0) {
									chatArrayList.get(groupCount).getChatDetailList().get(childCount).chatDB.chatStatus = 4;
									adapter.notifyDataSetChanged();
								}
							}catch(Exception e){}
							countDownTimer.cancel();
							countDownTimer = null;
						}
					}
				};

				if (countDownTimer != null)
					countDownTimer.start();

				if (SocketService.socket != null && SocketService.socket.isConnected()) {
					sendChatToSocket(room,message,type,transId,myAction);
				} else {
					// After reconnecting, the send waits for the socket's onReady.
					SocketService.reconnectWithAction(new SocketAction() {
						@Override
						public void onReady() {
							super.onReady();
							sendChatToSocket(room,message,type,transId,myAction);
						}
					});
				}
			}
		}


		/**
		 * Sends one message through the socket and, on acknowledgement, updates the stored row
		 * with the server id and room info, sets status 1, cancels the failure timer, redraws,
		 * runs action and refreshes the room.
		 */
		void sendChatToSocket(final String room,final String message, final String type, final String transId, final MyAction action){

			// Broadcast rooms also record the message in the server's broadcast history first.
			if (roomType != null && roomType.equals("broadcast")) {
				createBroadcastHistory(message,type);
			}

		    // A broadcast with no recipients is marked sent locally right away; the socket send
		    // below still runs.
		    if (roomType != null && roomType.equals("broadcast") && userIdList.size() == 0) {

			    ChatSQL chatDB = ChatSQL.getDataByTransId(transId);
				chatDB.chatStatus = 1;
				chatDB.save();

				try {
					if (countDownTimer != null) {
						countDownTimer.cancel();
						countDownTimer = null;
					}
					ChatDetailInfo chatDetailInfo = chatArrayList.get(groupCount).getChatDetailList().get(childCount);
					chatDetailInfo.chatDB = chatDB;
				}catch(Exception e){e.printStackTrace();}
				adapter.notifyDataSetChanged();

		    }

			List<String> broadcastTypeImagesList = null;
			String broadcastTypeFeedId = null;

		    // Outside page rooms, a broadcast-type message passes its image list, parsed from the
		    // images JSON array, and its feed id to the socket.
		    if (roomType != null && type != null && !roomType.equals("page")  && type.equals("broadcast")) {
			    if (images != null) {

				    try {
					    JSONArray jsonArray = new JSONArray(images);
					    broadcastTypeImagesList = new ArrayList<>();
					    for (int i=0;i<jsonArray.length();i++){
						    broadcastTypeImagesList.add(jsonArray.getString(i));
					    }
				    }catch (JSONException ex){ex.printStackTrace();}

			    }

			    if (feedId != null) {
				    broadcastTypeFeedId = feedId;
			    }
		    }

			String currentCID = null;
			if (cID != null && cID.trim().length()!= 0) {
				currentCID = cID;
			} else {
				if(toMemberType == null || !toMemberType.equals("custom")){
					currentCID = SaveData.getStringData("PREF_USER_ID");
				}
			}

			SocketService.sendChat(broadcastTypeFeedId, broadcastTypeImagesList, toMemberType, currentCID, roomType, userIdList, room, message, type, transId, new SocketAction() {
					@Override
					public void onSuccess(final JSONObject json) throws JSONException {
					super.onSuccess(json);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// Throws when the reply has no sender object, which skips the
								// whole update through the catch below.
								json.getJSONObject("sender");


								ChatSQL chatDB = ChatSQL.getDataByTransId(transId);
								chatDB.chatId = json.getString("id");
								chatDB.roomType = json.getString("roomType");
								chatDB.roomName = json.getString("roomName");
								chatDB.chatStatus = 1;
								try {
									chatDB.roomImgId = json.getString("roomImgID");
								} catch (Exception e) {}

								if(chatDB.type != null && chatDB.type.equals("broadcast")) {

									// For Broadcast Type

									if (pageID != null) {
										chatDB.pageID = pageID;
									}

									if (images != null) {
										chatDB.images = images;
									}

									if (totalBroadcastImages != null) {
										chatDB.totalBroadcastImages = Integer.valueOf(totalBroadcastImages);
									}

									if (feedId != null) {
										chatDB.feedId = feedId;
									}

									if (isClicked != null) {
										chatDB.isClicked = Integer.valueOf(isClicked);
									}
								}
								chatDB.save();

								try {
									if (countDownTimer != null) {
										countDownTimer.cancel();
										countDownTimer = null;
									}
									ChatDetailInfo chatDetailInfo = chatArrayList.get(groupCount).getChatDetailList().get(childCount);
									chatDetailInfo.chatDB = chatDB;
								} catch (Exception e) {
									e.printStackTrace();
								}

								adapter.notifyDataSetChanged();

								if(action != null){
									action.onSuccess();
								}

								// findRoom refreshes the group name after every acknowledged send.
								findRoom();

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
		}
    }

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Select all rebuilds chatIdList from every row with its current positions; pressing again
		// unchecks all rows and empties the list.
		case R.id.radio_btn:
			if (isCheckedAll) {
				isCheckedAll = false;
				radioBtn.setChecked(false);
				for (int i = 0; i < chatArrayList.size(); i++) {
					
					for (int j = 0; j < chatArrayList.get(i).getChatDetailList().size(); j++) {
						chatArrayList.get(i).getChatDetailList().get(j).setCheck(false);
					}
				}
				chatIdList.clear();
			} else {
				chatIdList.clear();
				isCheckedAll = true;
				radioBtn.setChecked(true);
				for (int i = 0; i < chatArrayList.size(); i++) {
					
					for (int j = 0; j < chatArrayList.get(i).getChatDetailList().size(); j++) {
						chatArrayList.get(i).getChatDetailList().get(j).setCheck(true);
						chatIdData = new RemoveChatModel();
						chatIdData.transId = chatArrayList.get(i).getChatDetailList().get(j).chatDB.transId;
						chatIdData.chatId = chatArrayList.get(i).getChatDetailList().get(j).chatDB.chatId;
						chatIdData.groupPosition = i;
						chatIdData.childPosition = j;
						chatIdList.add(chatIdData);
						chatIdData = null;
					}
				}
			}
			adapter.notifyDataSetChanged();
			break;
		// Delete leaves selection mode, marks each selected message and its stored copies as
		// status 3, and removes the rows from the list.
		case R.id.delete_btn:
			if (!getSupportActionBar().isShowing()) {
				getSupportActionBar().show();
			}
			AnimationHandle.topViewGone(editGroupLayout);

			// The chat bar comes back only after the confirm bar has slid away.
			AnimationHandle.bottomViewGone(editGroupConfrimLayout, new MyAction(){
				@Override
				public void onSuccess() {
					super.onSuccess();
					AnimationHandle.bottomViewVisible(chatBatLayout);
				}
			});
			isCheckBoxShowed = false;
			isCheckedAll = false;
			List<ChatSQL> listChang;
			if (chatIdList.size() != 0) {
				try {
					// The selection is sorted by group and child position and walked backwards,
					// so higher children and later groups go first and the stored positions of
					// earlier entries stay valid.
					Collections.sort(chatIdList, new Comparator<RemoveChatModel>() {
						@Override
						public int compare(RemoveChatModel a, RemoveChatModel b) {
							int diff = a.groupPosition - b.groupPosition;
							return diff != 0 ? diff : a.childPosition - b.childPosition;
						}
					});
					// Selections (0,2), (0,5) and (1,0) are handled as (1,0), (0,5), (0,2): the
					// group 1 row goes before any group 0 change, and child 5 before child 2.
					for (int i = chatIdList.size() - 1; i >= 0 ; i--) {
						if (chatIdList.get(i).chatId != null) {
							try {
								listChang = ChatSQL.getALLByChatId(chatIdList.get(i).chatId);
								for (int j = 0; j < listChang.size(); j++) {
									listChang.get(j).chatStatus = 3;
									listChang.get(j).save();
								}
							} catch (Exception e) {
								
							}
							
						} else {
							try {
								listChang = ChatSQL.getALLByTransId(chatIdList.get(i).transId);
								for (int j = 0; j < listChang.size(); j++) {
									listChang.get(j).chatStatus = 3;
									listChang.get(j).save();
								}
							} catch (Exception e) {
								
							}
						}
						sdf.setTimeZone(TimeZone.getTimeZone("PST"));
						try {
							// d comes from the row's date so groupFormat.format(d) names its
							// header if the group empties.
							d = sdf.parse(chatArrayList.get(chatIdList.get(i).groupPosition).getChatDetailList().get(chatIdList.get(i).childPosition).chatDB.date);
							d2 = cal.getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						chatArrayList.get(chatIdList.get(i).groupPosition).getChatDetailList().remove(chatIdList.get(i).childPosition);
						if (chatArrayList.get(chatIdList.get(i).groupPosition).getChatDetailList().size() == 0) {
							chatHashMap.remove(groupFormat.format(d));
							chatArrayList.remove(chatIdList.get(i).groupPosition);
						}
					}
					
					chatIdList.clear();
					adapter.notifyDataSetChanged();
					radioBtn.setChecked(false);
				} catch (Exception e) {
					
				}
			}
			
			break;
		// Cancel leaves selection mode and unchecks every row without removing anything.
		case R.id.cancel_btn:
			if (!getSupportActionBar().isShowing()) {
				getSupportActionBar().show();
			}
			AnimationHandle.topViewGone(editGroupLayout);

			AnimationHandle.bottomViewGone(editGroupConfrimLayout, new MyAction(){
				@Override
				public void onSuccess() {
					super.onSuccess();
					AnimationHandle.bottomViewVisible(chatBatLayout);
				}
			});
			
			isCheckBoxShowed = false;
			isCheckedAll = false;
			for (int i = 0; i < chatArrayList.size(); i++) {
				
				for (int j = 0; j < chatArrayList.get(i).getChatDetailList().size(); j++) {
					chatArrayList.get(i).getChatDetailList().get(j).setCheck(false);
				}
			}
			radioBtn.setChecked(false);
			adapter.notifyDataSetChanged();
			break;
		// Toggles the function panel with its rotate animation and the overlay, hiding the
		// keyboard when opening; an open emoji pager is closed in both cases.
		case R.id.function_btn:
			if (!isFunctionShow) {
				
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(chatText.getWindowToken(), 0);
				isFunctionShow = true;
				Animation startRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.chat_function_rotate_start);
		        functionBtn.startAnimation(startRotateAnimation);
				functionLayout.setVisibility(View.VISIBLE);
				hideView.setVisibility(View.VISIBLE);
				
				
			}else {
				isFunctionShow = false;
				Animation endRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.chat_function_rotate_end);
		        functionBtn.startAnimation(endRotateAnimation);
		        functionLayout.setVisibility(View.GONE);
		        hideView.setVisibility(View.GONE);
			}
			if (isEmoShow) {
				isEmoShow = false;
				pagerLayout.setVisibility(View.GONE);
			}
			break;
			
		// The overlay behind an open panel closes both panels and brings the keyboard back.
		case R.id.hide_view:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(chatText,InputMethodManager.SHOW_IMPLICIT);
			
			isFunctionShow = false;
			isEmoShow = false;
			
			Animation endRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.chat_function_rotate_end);
	        functionBtn.startAnimation(endRotateAnimation);
	        functionLayout.setVisibility(View.GONE);
	        hideView.setVisibility(View.GONE);
	        pagerLayout.setVisibility(View.GONE);
	        break;
		case R.id.send_btn:
		{
			String msg = chatText.getText().toString();
			if (msg != null && msg.trim().length() != 0) {	
				sendMsg(new SendMessage(), "text",msg);	
			}
			break;
		}
		// The camera writes into chatImg.jpg through EXTRA_OUTPUT, and the 1001 result sends it;
		// nothing happens when external storage is not mounted.
		case R.id.camera_btn:
		{
			Long timestamp = System.currentTimeMillis()/1000;
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				cameraGalleryModel.picFile = new File(SDService.saveImagePath("chatImg.jpg"));
            	if(!cameraGalleryModel.picFile.exists()) {
                    try {
                    	cameraGalleryModel.picFile.createNewFile();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            	cameraGalleryModel.photoUri=Uri.fromFile(cameraGalleryModel.picFile);
            	Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraGalleryModel.photoUri);
                startActivityForResult(cameraIntent, 1001);
            }
			break;
		}
		case R.id.gallery_btn:
			// Opens the media gallery in single-choice mode; the result comes back as
			// ACTION_CUSTOM_GALLERY_SELECTED, tagged with this class name.
			intent = new Intent(this, CustomGalleryActivity.class);
			intent.putExtra(MediaChooserConstants.CHOOSE_TYPE, MediaChooserConstants.CHOOSE_SINGLE);
			intent.putExtra(MediaChooserConstants.GALLERY_TYPE, MediaChooserConstants.GALLERY_ALL);
			intent.putExtra("className", this.getClass().getSimpleName());
			startActivity(intent);

			break;
		case R.id.video_btn:
			intent = new Intent(this, ActivityTakeVideo.class);
			startActivity(intent);
			
			break;
		case R.id.share_location_btn:
			// The map picker answers with ACTION_PAGES_UPDATE_LOCATION.
			startActivity(new Intent(this, MyApplication.APK_TYPE == 0 ? MapEditActivity.class : GoogleMapEditActivity.class));
			break;
		case R.id.dropdown_icon:
			// The room details screen gets the room identity, cID and broadcastID.
			intent = new Intent(this, ChatDetailActivity.class);
			intent.putExtra("roomId", room);
			intent.putExtra("roomType", roomType);
			intent.putExtra("userId", userId);
			intent.putExtra("userName", userName);
			intent.putExtra("cID", cID);
			intent.putExtra("broadcastID", broadcastID);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
