package com.oblalor.speedgcn.view.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.oblalor.speedgcn.custom.ui.CustomEditText;
import com.oblalor.speedgcn.custom.ui.PagerSlidingTabStrip;
import com.oblalor.speedgcn.model.CameraGalleryModel;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.chat.ChatDetailInfo;
import com.oblalor.speedgcn.model.chat.ChatHeaderInfo;
import com.oblalor.speedgcn.model.chat.ModelEditFunction;
import com.oblalor.speedgcn.model.chat.RemoveChatModel;
import com.oblalor.speedgcn.model.db.ChatSQL;
import com.oblalor.speedgcn.model.db.HistorySQL;
import com.oblalor.speedgcn.model.db.MyPagesSQL;
import com.oblalor.speedgcn.model.db.PagesFeedSQL;
import com.oblalor.speedgcn.model.emo.AdapterGridViewInViewPager;
import com.oblalor.speedgcn.model.socket.SocketAction;
import com.oblalor.speedgcn.model.socket.SocketService;
import com.oblalor.speedgcn.view.chat.adapter.AdapterEditFunction;
import com.oblalor.speedgcn.view.chat.adapter.ChatAdapter;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ChatActivity extends MyActivity implements SwipeRefreshLayout.OnRefreshListener, ImageChooserListener, View.OnClickListener {
    /**
     * Static, so the value is shared by every instance of this screen.
     */
    public static boolean isCheckBoxShowed = false;
    public int minutesInt;
    public int secondsInt;
    public int time;
    public boolean minutesBoolean;
    public boolean secondsBoolean;
    public String minutes;
    public String seconds;
    public String cID;
    public String feedId;
    public String pageID;
    public String toMemberType;
    public String isClicked;
    public String images;
    public String totalBroadcastImages;
    TextView galleryBtn, cameraBtn, videoBtn, shareLocationBtn, deleteBtn, cancelBtn, timer;
    boolean isFunctionShow, isEmoShow, isRecording, isReordShow, isRemoveAudio, hasSendKickRoom, isStickerCanSend,
            isCheckedAll, isSended;
    String userId, userName, room, type, currentAudioPath, action, duration, roomType, msg,
            broadcastID, imgID, broadcastUser, broadcastContact;
    long durationTime;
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
    List<ModelEditFunction> moreList = new ArrayList<ModelEditFunction>();
    MediaRecorder recorder;
    MediaPlayer mp;
    Vibrator vibrator;
    AdapterEditFunction adapterFunction;
    AdapterGridViewInViewPager emoAdapter;
    ModelEditFunction moreModel;
    TypedArray icons;
    String[] titleArray;
    File file;
    CameraGalleryModel cameraGalleryModel;
    ChatAdapter adapter;
    RemoveChatModel chatIdData;
    RadioButton radioBtn;
    /**
     * Use SwipeRefreshLayout for pull to refresh
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private int chooserType;
    private ImageChooserManager imageChooserManager;
    private String filePath;
    /**
     * Handles every chat-related broadcast for the open room and dispatches on the intent action.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String resendText;
            String userName = null;
            switch (intent.getAction()) {
                case "ACTION_UPDATE_CHAT":
                    System.out.println("update update update?????");
                    final String chatJson = intent.getStringExtra("json");
                    try {
                        // A null or blank payload is not an error. It switches to the branch that
                        // loads an already stored chat by its chatId extra.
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
                            // roomImgID is optional; when it is absent the field is left unset.
                            try {
                                chatDB.roomImgId = jsonListObj.getString("roomImgID");
                            } catch (Exception e) {
                            }
                            chatDB.type = jsonListObj.getString("type");
                            chatDB.date = jsonListObj.getString("date");
                            chatDB.msg = jsonListObj.getString("msg");
                            chatDB.roomId = jsonListObj.getString("room");
                            try {
                                // A missing cID is stored as "" rather than null.
                                chatDB.cID = jsonListObj.getString("cID");
                            } catch (Exception e) {
                                chatDB.cID = "";
                            }
                            chatDB.chatStatus = 1;
                            // The message is saved before the room check, so messages for rooms
                            // other than the open one are still stored, just not shown.
                            chatDB.save();

                            if (room.equals(jsonListObj.getString("room"))) {
                                // A null cID shows every message of the room. Otherwise only
                                // messages with an equal cID are shown, and a message saved
                                // without cID (stored as "") never matches a non-null cID.
                                if (cID == null || (cID != null && chatDB.cID != null && cID.equals(chatDB.cID))) {
                                    try {
                                        ChatDetailInfo chatDetailInfo = new ChatDetailInfo();
                                        if (chatDB.feedId != null) {
                                            // feedType "7" marks an event; events skip the page
                                            // feed lookup below.
                                            if (chatDB.feedType != null && chatDB.feedType.equals("7")) {
                                                chatDetailInfo.setEvent(true);
                                            } else {
                                                chatDetailInfo.setEvent(false);
                                            }
                                            if (!chatDetailInfo.isEvent()) {
                                                // Page data is attached only for forwarded feeds,
                                                // meaning forwardFeedType is non-empty.
                                                if (chatDB.forwardFeedType != null && !chatDB.forwardFeedType.equals("")) {
                                                    pagesFeedSQL = PagesFeedSQL.getDataByFeedId(chatDB.feedId);
                                                    if (pagesFeedSQL != null) {
                                                        chatDetailInfo.setPagesFeedDB(pagesFeedSQL);
                                                        // The stored page is a JSON string whose "id"
                                                        // selects the page for the current user.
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
                                        // sdf has no zone, so the text is read in the device's
                                        // default zone. parse(String) ignores trailing text, so a
                                        // value with milliseconds still parses. A ParseException
                                        // skips display and the unread reset, but the message
                                        // stays saved.
                                        d = sdf.parse(jsonListObj.getString("date"));
                                        // offset grows by one for each message appended live by
                                        // this receiver.
                                        offset++;
                                        chatDetailInfo.setDateTime(d);
                                        // A message is the user's own when the sender id equals
                                        // PREF_USER_ID.
                                        if (!saveData.getStringData("PREF_USER_ID").equals(senderObj.getString("id"))) {
                                            chatDetailInfo.setOwner(false);
                                        } else {
                                            chatDetailInfo.setOwner(true);
                                        }
                                        // The group key is the date in "MMM dd,yyyy HH:mm", so
                                        // messages sent in the same minute share one header. For
                                        // example, 10:15:03 and 10:15:59 land in one group, while
                                        // 10:16:00 starts a new one.
                                        addToExpandable(true, false, groupFormat.format(d), chatDetailInfo);

                                        if (room != null) {
                                            // The message is now on screen, so the room's unread
                                            // count drops to 0 for this user and cID.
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
                                chatSQL = ChatSQL.getDataByChatId(intent.getStringExtra("chatId"));
                                System.out.println("CID = " + cID);
                                System.out.println("chatSQL.cID = " + chatSQL.cID);
                                if (cID == null || (cID != null && chatSQL.cID != null && cID.equals(chatSQL.cID))) {
                                    try {
                                        ChatDetailInfo chatDetailInfo = new ChatDetailInfo();
                                        // Unlike the JSON branch, here the event flag is set only
                                        // for forwarded feeds, and page data is looked up for
                                        // events too.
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
                    String videoPath = intent.getStringExtra("filePath");
                    sendVideoMsg(new SendMessage(), "video", videoPath);
                    break;
                case "ACTION_LEAVE_ROOM":
                    try {
                        // If the display name cannot be built, the plain PREF_USERNAME is used.
                        userName = getData.getUserName(saveData.getStringData("PREF_NICKNAME"), saveData.getStringData("PREF_USERNAME"));
                    } catch (Exception e) {
                        userName = saveData.getStringData("PREF_USERNAME");
                    }
                    // System messages are ";"-separated: the kind first, then the names involved.
                    sendSystemMsg(new SendMessage(), "leave;" + userName);

                    // On success the history row is removed and ACTION_UPDATE_HISTORY is broadcast
                    // on the UI thread before the screen closes.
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
                    // The toolbar is renamed only for a non-blank roomName.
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
                    // Format is "invite;<inviter>;<invited buddy>".
                    sendSystemMsg(new SendMessage(), "invite;" + userName + ";" + intent.getStringExtra("buddyName"));
                    break;
                case "ACTION_INVITE_BROADCAST":
                    listUserProfile();
                    break;
                case "ACTION_LEAVE_BROADCAST":
                    finish();
                    break;
                case "ACTION_KICK_OUT_BROADCAST":
                    listUserProfile();
                    break;
                case "ACTION_FORWARD_CHAT_DONE":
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
                    // Only broadcast-type forwards carry the page, feed and image extras.
                    if (intent.getStringExtra("type") != null && intent.getStringExtra("type").equals("broadcast")) {
                        forwardIntent.putExtra("EXTRA_PAGE_ID", intent.getStringExtra("EXTRA_PAGE_ID"));
                        forwardIntent.putExtra("images", intent.getStringExtra("images"));
                        forwardIntent.putExtra("totalBroadcastImages", intent.getStringExtra("totalBroadcastImages"));
                        forwardIntent.putExtra("feedId", intent.getStringExtra("feedId"));
                        forwardIntent.putExtra("isClicked", intent.getStringExtra("isClicked"));
                    }
                    System.out.println("[msg 111] = " + intent.getStringExtra("msg"));
                    sendBroadcast(forwardIntent);
                    // This screen closes after handing the forward to
                    // ACTION_FORWARD_CHAT_TO_CHAT_ROOM.
                    finish();
                    break;
                case "ACTION_START_NEW_CHAT":
                    Intent newChatIntent = new Intent();
                    newChatIntent.setAction("ACTION_START_NEW_CHAT_TO_CHAT_ROOM");
                    newChatIntent.putExtra("roomId", intent.getStringExtra("roomId"));
                    newChatIntent.putExtra("userId", intent.getStringExtra("userId"));
                    newChatIntent.putExtra("userName", intent.getStringExtra("userName"));
                    newChatIntent.putExtra("roomType", intent.getStringExtra("roomType"));
                    sendBroadcast(newChatIntent);
                    finish();
                    break;
                case "ACTION_SHARE_LOCATION":
                    // Missing extras default to 0.0. The text is "lat,lng", for example 13.75 and
                    // 100.5 give "13.75,100.5".
                    double latitude = intent.getDoubleExtra("latitude", 0.0);
                    double longitude = intent.getDoubleExtra("longitude", 0.0);
                    sendLocationMsg(new SendMessage(), "location", latitude + "," + longitude);
                    break;
                case "ACTION_KICK_OUT_FROM_ROOM":
                    // The flag is reset per kick so leaveRoom runs at most once, even if the send
                    // callback fires more than once.
                    hasSendKickRoom = false;

                    // Leave the room only once the system message has been sent
                    final String kickerId = intent.getStringExtra("kickerId");
                    System.out.println("kickerId 1= " + kickerId);
                    resendText = "leave;" + intent.getStringExtra("kickerName");
                    // The leave notice is sent first; the socket leave happens only in its success
                    // callback.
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
                                        // Only when the kicked user is the current user is the
                                        // history row marked blocked, and never for broadcast
                                        // rooms.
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
                    // Other screens use the same gallery action, so only results tagged with this
                    // class's simple name are handled.
                    if (ChatActivity.this.getClass().getSimpleName().equals(intent.getStringExtra("className"))) {
                        boolean isVideo = intent.getBooleanExtra("isVideo", false);
                        ArrayList<String> imagePathList = intent.getStringArrayListExtra("imagePathList");
                        if (isVideo) {
                            String vp = intent.getStringExtra("videoPath");
                            sendVideoMsg(new SendMessage(), "video", vp);
                        } else {
                            if (imagePathList != null && imagePathList.size() != 0) {
                                // Only the first selected image is sent.
                                cameraGalleryModel.picFile = new File(imagePathList.get(0));
                                sendImgMsg(new SendMessage(), "img", cameraGalleryModel.picFile.getAbsolutePath());
                            }
                        }
                    }
                    break;
                case "ACTION_CLEAN_ALL_HISTORY":
                    // The list and the map are cleared together so headers and their lookup stay
                    // in step.
                    chatArrayList.clear();
                    chatHashMap.clear();
                    adapter.notifyDataSetChanged();
                    break;
            }
            // After any action the activity's intent is replaced with an empty one, so later reads
            // of getIntent() no longer see the launch extras.
            Intent intentInit = new Intent();
            setIntent(intentInit);
        }
    };

    /**
     * Insertion order keeps group headers in the order they were added; keys are groupFormat
     * strings.
     */
    private LinkedHashMap<String, ChatHeaderInfo> chatHashMap = new LinkedHashMap<String, ChatHeaderInfo>();
    private ArrayList<ChatHeaderInfo> chatArrayList = new ArrayList<>();
    Calendar cal = Calendar.getInstance();
    /**
     * sdf2 also expects milliseconds and a numeric zone; sdf below reads plain seconds with no
     * zone.
     */
    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    SimpleDateFormat childFormat = new SimpleDateFormat("HH:mm");
    /**
     * Minute resolution here is what splits messages into groups.
     */
    SimpleDateFormat groupFormat = new SimpleDateFormat("MMM dd,yyyy HH:mm");
    Date d = new Date(cal.getTimeInMillis());
    Date d2 = new Date(cal.getTimeInMillis());
    final int limit;
    int offset, touchRoomLimit;
    List<RemoveChatModel> chatIdList;
    ArrayList<String> userIdList, contactIdList;
    private Runnable updateThread;
    private Handler updateHandler;
    public Handler mUpdateHandler;
    public Runnable mUpdateRunnable;
    private Handler recordHandler;
    private Runnable recordThread;
    private Runnable stopRecordThread;
}
