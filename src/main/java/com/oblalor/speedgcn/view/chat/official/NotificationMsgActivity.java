/*
 * Runs the system-notification chat room: it lists stored notification messages in an expandable
 * list grouped by minute, lets the user post text, stickers, photos, audio, video and locations
 * into it, and answers each post with a locally saved auto-reply. Rows come from two sources, a
 * page of the local NotificationMsgSQL table read in getChatList and a page from
 * Service.getNotificationMessageList handed to ReceiveMessage, and both end in addToExpandable,
 * which keeps chatHashMap and chatArrayList in step for NotificationMsgAdapter. Outgoing posts use
 * a fresh SendMessage per post, which saves the row, shows it, and moves its chatStatus through a
 * sixty-second timer and a socket check. The fields d, d2, cal, the date formats and offset are
 * shared scratch state written by most of these paths. Edit mode with multi-select deletion,
 * press-and-hold audio recording and a custom room background are driven from the same screen.
 */
package com.oblalor.speedgcn.view.chat.official;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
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
import com.oblalor.speedgcn.custom.ui.CustomEditText;
import com.oblalor.speedgcn.custom.ui.CustomEditTextOnClickListener;
import com.oblalor.speedgcn.custom.ui.PagerSlidingTabStrip;
import com.oblalor.speedgcn.model.AnimationHandle;
import com.oblalor.speedgcn.model.CameraGalleryModel;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SDService;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.VideoFrame;
import com.oblalor.speedgcn.model.chat.ModelEditFunction;
import com.oblalor.speedgcn.model.chat.NotificationMsgDetailInfo;
import com.oblalor.speedgcn.model.chat.NotificationMsgHeaderInfo;
import com.oblalor.speedgcn.model.chat.RemoveNotificationModel;
import com.oblalor.speedgcn.model.db.NotificationMsgSQL;
import com.oblalor.speedgcn.model.emo.AdapterGridViewInViewPager;
import com.oblalor.speedgcn.model.json.JNotificationMessage;
import com.oblalor.speedgcn.model.json.JNotificationMessageCover;
import com.oblalor.speedgcn.model.socket.SocketAction;
import com.oblalor.speedgcn.model.socket.SocketService;
import com.oblalor.speedgcn.view.chat.ActivityTakeVideo;
import com.oblalor.speedgcn.view.chat.ForwardChatActivity;
import com.oblalor.speedgcn.view.chat.adapter.AdapterEditFunction;
import com.oblalor.speedgcn.view.chat.official.adapter.NotificationMsgAdapter;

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

import org.json.JSONObject;

/**
 * Implements OnRefreshListener so a pull on the swipe container loads the next older local page,
 * and ImageChooserListener so gallery picks made through ImageChooserManager come back to
 * onImageChosen or onError.
 */
public class NotificationMsgActivity extends MyActivity implements SwipeRefreshLayout.OnRefreshListener,
        ImageChooserListener {

    /**
     * Fixed room id put into the replacement intent in onCreate and passed to every sendB4Checking
     * call; because it is a final literal, the room != null test in getChatList passes on every
     * call.
     */
    final String room = "notification_room";
    /**
     * Filled from the launching intent in onCreate; type, msg and duration are read only when
     * action is "forwardChat". The field msg is also read by SendMessage.sendMessage for file
     * messages, where a non-empty value makes the file row go through sendB4Checking instead of
     * being left at status 1.
     */
    String roomType, userId, userName, imgID, action, type, msg, duration;
    /**
     * Holds the forwarded file path or the path returned by ImageChooserManager.choose; it is
     * written to and read from the saved-instance bundle so reinitializeImageChooser can hand it
     * back after the activity is recreated.
     */
    private String filePath;
    View hideView;

    /**
     * Guards registration in onResume, so repeated resumes register the receiver once;
     * unregistering happens only in onDestroy.
     */
    private boolean isReceiverRegistered;

    // Handles video sending, chat forwarding, location sharing, new chats and list refresh
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        // Runs on the main thread for the five actions added to the filter in onResume; each
        // branch either sends a message from this room or relays the broadcast under a chat-room
        // action and closes this screen.
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_SEND_VIDEO":
                    String path = intent.getStringExtra("filePath");
                    // The video path arrives in the "filePath" extra and goes through the upload
                    // branch of sendMessage, since "video" is not one of the direct types.
                    sendVideoMsg(new SendMessage(), "video", path);
                    break;
                case "ACTION_FORWARD_CHAT_DONE":
                    // Copies every forward extra under a new action so a chat-room receiver can
                    // post the forwarded item, then finish() closes this room so it does not stay
                    // behind that chat.
                    Intent intentForward = new Intent();
                    intentForward.setAction("ACTION_FORWARD_CHAT_TO_CHAT_ROOM");
                    intentForward.putExtra("roomId", intent.getStringExtra("roomId"));
                    intentForward.putExtra("userId", intent.getStringExtra("userId"));
                    intentForward.putExtra("userName", intent.getStringExtra("userName"));
                    intentForward.putExtra("roomType", intent.getStringExtra("roomType"));
                    intentForward.putExtra("type", intent.getStringExtra("type"));
                    intentForward.putExtra("msg", intent.getStringExtra("msg"));
                    intentForward.putExtra("filePath", intent.getStringExtra("filePath"));
                    intentForward.putExtra("duration", intent.getStringExtra("duration"));
                    System.out.println("[msg 111] = " + intent.getStringExtra("msg"));
                    sendBroadcast(intentForward);
                    finish();
                    break;
                case "ACTION_SHARE_LOCATION":
                    // Missing extras default to 0; the pair becomes one comma-joined string, so
                    // latitude 25.5 and longitude 121.25 are sent as the text "25.5,121.25" with
                    // type "location".
                    double latitude = intent.getDoubleExtra("latitude", 0);
                    double longitude = intent.getDoubleExtra("longitude", 0);
                    sendLocationMsg(new SendMessage(), "location", latitude + "," + longitude);
                    break;
                case "ACTION_START_NEW_CHAT":
                    // Relays only the room and user extras under the chat-room action and closes
                    // this screen, the same pattern as the forward branch.
                    Intent chatRoomIntent = new Intent();
                    chatRoomIntent.setAction("ACTION_START_NEW_CHAT_TO_CHAT_ROOM");
                    chatRoomIntent.putExtra("roomId", intent.getStringExtra("roomId"));
                    chatRoomIntent.putExtra("userId", intent.getStringExtra("userId"));
                    chatRoomIntent.putExtra("userName", intent.getStringExtra("userName"));
                    chatRoomIntent.putExtra("roomType", intent.getStringExtra("roomType"));
                    sendBroadcast(chatRoomIntent);
                    finish();
                    break;
                case "ACTION_REFRESH_NOTIFICATION_LIST":
                    // Resets the stored unread count, empties the header map and the header list
                    // together so they cannot disagree, and rewinds both local paging (offset 0)
                    // and server paging (page 1) before reloading from scratch.
                    SaveData.saveIntData("PREF_NOTIFICATION_ROOM_UNREAD_COUNT", 0);
                    chatHashMap.clear();
                    chatArrayList.clear();
                    page = 1;
                    offset = 0;
                    // The callback passed here does nothing beyond the base onSuccess; getChatList
                    // itself fills the list.
                    getChatList(false, limit, offset, new MyAction() {
                        @Override
                        public void onSuccess() {
                            super.onSuccess();

                        }
                    });
                    getNotificationMessageList();
                    break;
                default:
                    break;
            }
            // Replaces the current intent with an empty one after each broadcast, so later
            // getIntent() calls in this activity no longer see the room extras set in onCreate.
            Intent emptyIntent = new Intent();
            setIntent(emptyIntent);
        }
    };

    /**
     * Edit Function
     */
    AdapterEditFunction adapterFunction;
    /**
     * Public and static so it can be read without an instance of this activity; set true when edit
     * mode opens (menu position 1) and false in init and in the delete and cancel handlers, so a
     * value left by an earlier instance is reset on creation.
     */
    public static boolean isCheckBoxShowed;
    /**
     * titleArray and icons are parallel resource arrays read by index in setUpEditFunction;
     * moreList is the list handed to AdapterEditFunction, and its entry 0 has its title rewritten
     * to show the notification on/off toggle.
     */
    String titleArray[];
    TypedArray icons;
    ModelEditFunction moreModel;
    List<ModelEditFunction> moreList = new ArrayList<>();
    LinearLayout editGroupConfrimLayout;
    RadioButton radioBtn;
    TextView deleteBtn, cancelBtn;


    // Chatting
    RemoveNotificationModel chatIdData;
    /**
     * Rows chosen for deletion, each with its database id and the group and child positions it had
     * when selected; the delete handler relies on these positions still matching chatArrayList.
     */
    List<RemoveNotificationModel> chatIdList = new ArrayList<>();
    /**
     * Tracks whether the select-all radio button is on; the radio click handler flips it and
     * rebuilds chatIdList to match.
     */
    boolean isCheckedAll;
    /**
     * hasSendKickRoom and isSended are not read or written by the code in this class.
     */
    boolean hasSendKickRoom;
    boolean isSended;
    /**
     * Attribute For ExpandableList
     */
    private LinkedHashMap<String, NotificationMsgHeaderInfo> chatHashMap = new LinkedHashMap<String, NotificationMsgHeaderInfo>();
    /**
     * Headers in display order, the list the adapter is built on. Each header is also stored in
     * chatHashMap under its groupFormat key, so two messages saved at 14:07:10 and 14:07:55 on the
     * same day share one header, while one at 14:08:00 gets a new one.
     */
    private ArrayList<NotificationMsgHeaderInfo> chatArrayList = new ArrayList<NotificationMsgHeaderInfo>();

    GridView gridView;

    AdapterGridViewInViewPager emoAdapter;

    Vibrator vibrator;
    /**
     * Used only to measure audio length in getAudioDuration and saveAudioDuration; both release it
     * and set it to null after reading the duration.
     */
    MediaPlayer mp;


    // Record Audio
    LinearLayout timerLayout;
    /**
     * timer shows elapsed recording time as mm:ss; recorder is the active MediaRecorder between
     * startRecording and stopRecording, and file is the output file stopRecording checks and
     * sends.
     */
    TextView timer;
    MediaRecorder recorder;
    File file;
    boolean isRecording;
    /**
     * minutes and seconds are the two-digit strings drawn by updateHandler; secondsInt and
     * minutesInt split the elapsed seconds in time; the two booleans mark one-digit values that
     * need a leading zero.
     */
    public String minutes, seconds;
    public int secondsInt, minutesInt, time;
    public boolean secondsBoolean, minutesBoolean;
    /**
     * Handler and runnable for the playback countdown in audioTimerCountDown; both are replaced
     * whenever a different audio file starts counting.
     */
    public Handler mUpdateHandler;
    public Runnable mUpdateRunnable;
    /**
     * Seconds left in the playing audio, decremented once per tick of mUpdateRunnable.
     */
    long durationTime;
    /**
     * Path of the audio whose countdown is running; a repeat call for the same path is ignored,
     * and the runnable clears it when playback stops so the same file can be counted again.
     */
    String currentAudioPath;

    // View
    ImageView imgView, audioBtn, sendBtn, functionBtn;
    LinearLayout functionLayout;
    LinearLayout bottomLayout;
    TextView timerText, videoBtn;
    TextView cameraBtn, galleryBtn, shareLocationBtn;
    private SwipeRefreshLayout swipeRefreshLayout;
    PagerSlidingTabStrip tabs;
    ViewPager viewPager;
    RelativeLayout editGroupLayout, pagerLayout, chatBatLayout;
    CustomEditText chatText;
    ExpandableListView listview;
    NotificationMsgAdapter adapter;

    CameraGalleryModel cameraGalleryModel;

    /**
     * isRemoveAudio is set while the finger is dragged off the audio button, which turns the
     * release into a cancel instead of a send.
     */
    boolean isEmoShow, isFunctionShow, isReordShow, isRemoveAudio;

    /**
     * sdf2 writes stored dates including milliseconds and zone offset. sdf reads them back;
     * DateFormat.parse(String) does not need to consume the whole text, so the part up to the
     * seconds is parsed and the milliseconds and offset that follow are ignored.
     */
    final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    final SimpleDateFormat playSdf = new SimpleDateFormat("MMM d, yyyy HH:mm:ss aaa");
    final SimpleDateFormat childFormat = new SimpleDateFormat("HH:mm");
    /**
     * Header key format with minute precision; the same string is the key into chatHashMap, so it
     * must be rebuilt the same way when a header is removed.
     */
    final SimpleDateFormat groupFormat = new SimpleDateFormat("MMM dd,yyyy HH:mm");
    /**
     * Shared scratch values: d usually holds a message's time and d2 the current time for the age
     * check in getChatList; many methods overwrite them, so neither holds a value between calls.
     */
    Calendar cal = Calendar.getInstance();
    Date d = new Date(cal.getTimeInMillis()); // Current Date
    Date d2 = new Date(cal.getTimeInMillis()); // Compare Date
    /**
     * limit is the page size for local reads. offset counts rows already taken into the list:
     * onRefresh adds limit to it, and each message added by sendMessage, autoReplyMsg or
     * receiveMessage adds 1 so the next older page does not repeat rows.
     */
    final int limit = 20;
    int offset = 0;
    int touchRoomLimit = 20;

    /**
     * Chooser type passed to ImageChooserManager; 291 is the only value assigned here, and it is
     * also the request code onActivityResult forwards to submit.
     */
    private int chooserType;
    private ImageChooserManager imageChooserManager;

    // SWIPE PAGE
    int page = 1;
    /**
     * page is the next server page to fetch, starting at 1 and advanced only when a page comes
     * back non-empty; length is the server page size.
     */
    final int length = 10;

    @Override
    public void onDestroy() {
        // The receiver registered in onResume is unregistered only here, so it keeps handling
        // broadcasts while the activity is paused behind another screen.
        super.onDestroy();

        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AnimationHandle.isSlideAniEnd = true;
        getData.removeChatNotification();

        // Lists the five actions handled by broadcastReceiver; an action missing here would never
        // reach onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SEND_VIDEO");
        intentFilter.addAction("ACTION_FORWARD_CHAT_DONE");
        intentFilter.addAction("ACTION_SHARE_LOCATION");
        intentFilter.addAction("ACTION_START_NEW_CHAT");
        intentFilter.addAction("ACTION_REFRESH_NOTIFICATION_LIST");
        if (!isReceiverRegistered) {
            registerReceiver(broadcastReceiver, intentFilter);
            isReceiverRegistered = true;
        }

        System.gc();
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so it applies to the window
        // and the inflated layout.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        roomType = getIntent().getStringExtra("roomType");
        userId = getIntent().getStringExtra("userId");
        userName = getIntent().getStringExtra("userName");
        imgID = getIntent().getStringExtra("imgID");
        action = getIntent().getStringExtra("action");

        // Forward data is captured only for the "forwardChat" action; the values stay in fields
        // because the intent is replaced a few lines below.
        if (action != null && action.equals("forwardChat")) {

            type = getIntent().getStringExtra("type");
            msg = getIntent().getStringExtra("msg");
            filePath = getIntent().getStringExtra("filePath");
            duration = getIntent().getStringExtra("duration");
            System.out.println("[msg] = " + msg);
        }


        // Builds a new intent holding only the room id and user fields and installs it as the
        // activity's intent, so later getIntent() readers see this room; the forward extras are
        // not copied into it.
        Intent intent = new Intent();
        intent.putExtra("roomId", room);
        intent.putExtra("roomType", roomType);
        intent.putExtra("userId", userId);
        intent.putExtra("userName", userName);
        intent.putExtra("imgID", imgID);
        setIntent(intent);

        setToolBarsName(R.string.system_message);
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(0xFF3F6384);

        // Plain background colour first; getRoomBg, called at the end of init, may replace it with
        // a saved picture once that loads.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#eaedf2")));

        init();
    }


    @SuppressWarnings("deprecation")
    private void init() {
        // Reset here because the static flag can still be true from an earlier instance that left
        // while in edit mode.
        isCheckBoxShowed = false;

        isEmoShow = false;
        isFunctionShow = false;
        isReordShow = false;
        isRemoveAudio = false;

        // The model keeps picFile and photoUri between starting a camera or crop activity and
        // reading the result in onActivityResult.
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
        swipeRefreshLayout.setColorScheme(R.color.time_line_progress_bar, R.color.time_line_progress_bar2,
                R.color.time_line_progress_bar3, R.color.time_line_progress_bar4);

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


        // Sizes the emoji pager from screen height: a third on small screens, otherwise height /
        // 2.5, so a 1920 px screen gives 768 px and a small 800 px screen gives 266 px.
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            params.height = getData.getScreenH() / 3;
        } else {
            params.height = (int) (getData.getScreenH() / 2.5);
        }
        viewPager.setLayoutParams(params);

        // The function panel gets the same height rule so switching between the two panels does
        // not resize the area above them.
        ViewGroup.LayoutParams paramsFunction = functionLayout.getLayoutParams();
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            paramsFunction.height = getData.getScreenH() / 3;
        } else {
            paramsFunction.height = (int) (getData.getScreenH() / 2.5);
        }
        functionLayout.setLayoutParams(paramsFunction);

        // hideView is shown whenever a panel is open; tapping it closes both panels, rotates the
        // function button back and asks for the keyboard again.
        hideView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(chatText, InputMethodManager.SHOW_IMPLICIT);

                isFunctionShow = false;
                isEmoShow = false;

                Animation animation = AnimationUtils.loadAnimation(NotificationMsgActivity.this, R.anim.chat_function_rotate_end);
                functionBtn.startAnimation(animation);

                functionLayout.setVisibility(View.GONE);
                hideView.setVisibility(View.GONE);
                pagerLayout.setVisibility(View.GONE);
            }
        });

        // Toggles the emoji panel: opening hides the keyboard first so the two do not overlap, and
        // an open function panel is closed, so at most one panel shows at a time.
        chatText.setOnCustomClick(new CustomEditTextOnClickListener() {

            @Override
            public void onCustomClickListerner() {
                if (isEmoShow == false) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(chatText.getWindowToken(), 0);

                    isEmoShow = true;
                    pagerLayout.setVisibility(View.VISIBLE);
                    hideView.setVisibility(View.VISIBLE);
                } else {
                    isEmoShow = false;
                    pagerLayout.setVisibility(View.GONE);
                    hideView.setVisibility(View.GONE);
                }

                if (isFunctionShow == true) {
                    isFunctionShow = false;
                    Animation animation = AnimationUtils.loadAnimation(NotificationMsgActivity.this, R.anim.chat_function_rotate_end);
                    functionBtn.startAnimation(animation);
                    functionLayout.setVisibility(View.GONE);
                }
            }
        });

        // Toggles the function panel with the start or end rotate animation on the button, hiding
        // the keyboard when opening and closing the emoji panel if it was open.
        functionBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isFunctionShow == false) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(chatText.getWindowToken(), 0);

                    isFunctionShow = true;
                    Animation animation = AnimationUtils.loadAnimation(NotificationMsgActivity.this, R.anim.chat_function_rotate_start);
                    functionBtn.startAnimation(animation);

                    functionLayout.setVisibility(View.VISIBLE);
                    hideView.setVisibility(View.VISIBLE);
                } else {
                    isFunctionShow = false;
                    Animation animation = AnimationUtils.loadAnimation(NotificationMsgActivity.this, R.anim.chat_function_rotate_end);
                    functionBtn.startAnimation(animation);

                    functionLayout.setVisibility(View.GONE);
                    hideView.setVisibility(View.GONE);
                }

                if (isEmoShow == true) {
                    isEmoShow = false;
                    pagerLayout.setVisibility(View.GONE);
                }
            }
        });


        chatText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only non-whitespace text shows the send button; empty text or text of only
                // spaces, such as "   ", shows the audio button again, and clickability is swapped
                // along with visibility.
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
            public void afterTextChanged(Editable s) {
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The trim is used only for the empty check; the untrimmed text is sent, and
                // sendMessage clears the input after saving the row.
                String text = chatText.getText().toString();
                if (text != null && text.trim().length() != 0) {
                    sendMsg(new SendMessage(), "text", text);
                }

            }
        });

        chatText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Returns true only for the IME send action, so other editor actions keep their
                // default handling; empty text is still reported as handled so the keyboard does
                // not act on it.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String text = chatText.getText().toString();
                    if (text != null && text.trim().length() != 0) {
                        sendMsg(new SendMessage(), "text", text);
                    }
                    handled = true;
                }
                return handled;
            }
        });

        galleryBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new manager is built on each tap with an output name from the current time in
                // seconds; choose() returns a path kept in filePath for reinitialization after the
                // activity is recreated.
                Long tsLong = System.currentTimeMillis() / 1000;

                chooserType = 291;
                imageChooserManager = null;
                imageChooserManager = new ImageChooserManager(NotificationMsgActivity.this, 291,
                        SDService.imagePathForLibrary(tsLong + ".jpg"), true);
                imageChooserManager.setImageChooserListener(NotificationMsgActivity.this);
                try {
                    filePath = imageChooserManager.choose();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });

        cameraBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Long tsLong = System.currentTimeMillis() / 1000;

                // Does nothing when external storage is not mounted. The camera writes to the
                // fixed file chatImg.jpg, created first if absent, and the result comes back under
                // request code 1001.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    cameraGalleryModel.picFile = new File(SDService.saveImagePath("chatImg.jpg"));
                    if (!cameraGalleryModel.picFile.exists()) {
                        try {
                            cameraGalleryModel.picFile.createNewFile();
                        } catch (IOException e) {

                            e.printStackTrace();
                        }
                    }

                    cameraGalleryModel.photoUri = Uri.fromFile(cameraGalleryModel.picFile);

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraGalleryModel.photoUri);
                    startActivityForResult(intent, 1001);
                }
            }
        });

        videoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts the video screen without waiting for a result; sending happens when an
                // ACTION_SEND_VIDEO broadcast reaches the receiver.
                Intent intent = new Intent(NotificationMsgActivity.this, ActivityTakeVideo.class);
                startActivity(intent);
            }
        });

        audioBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true consumes every event, so the button keeps receiving MOVE and UP
                // for the whole press.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        audioBtn.setImageResource(R.mipmap.ic_audio_on);
                        // time starts at -1 because updateThread increments before showing, so its
                        // first run, posted at once, shows 00:00.
                        time = -1;
                        timer.setText("00:00");
                        timerLayout.setVisibility(View.VISIBLE);

                        // Recording and the timer start together on press; both are stopped on
                        // release before deciding whether to keep the recording.
                        if (timerLayout.getVisibility() == View.VISIBLE) {
                            updateHandler.post(updateThread);
                            recordHandler.post(recordThread);
                        }

                        break;

                    case MotionEvent.ACTION_UP:
                        audioBtn.setImageResource(R.mipmap.ic_audio);
                        updateHandler.removeCallbacks(updateThread);
                        recordHandler.removeCallbacks(recordThread);

                        // A release before the second timer tick (time still 0) or after dragging
                        // off discards the recording. Releasing at about 0.5 s leaves time at 0
                        // and discards it; releasing at about 2.3 s leaves time at 2 and posts
                        // stopRecordThread.
                        if (time <= 0 || isRemoveAudio == true) {
                            timerLayout.setVisibility(View.GONE);
                            if (timerLayout.getVisibility() == View.GONE) {
                                try {
                                    // stop() is in a try because it can throw when the recorder
                                    // captured nothing; reset and release in finally still free
                                    // the recorder.
                                    if (recorder != null) {
                                        recorder.stop();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (recorder != null) {
                                        recorder.reset();
                                        recorder.release();
                                        recorder = null;
                                    }
                                }

                                // Vibration marks a recording that was too short; a deliberate
                                // cancel by dragging off gets none.
                                if (isRemoveAudio == false) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            vibrator.vibrate(500);
                                        }
                                    });
                                }
                            }


                        } else {
                            recordHandler.post(stopRecordThread);

                        }


                        break;

                    case MotionEvent.ACTION_MOVE:

                        // Coordinates are relative to the button, so a negative x or y means the
                        // finger has moved past its left or top edge; moving back inside clears
                        // the cancel and restores the recording hint.
                        if (event.getX() < 0 || event.getY() < 0) {
                            isRemoveAudio = true;
                            timerText.setText(R.string.move_up_cancel);
                        } else {
                            isRemoveAudio = false;
                            timerText.setText(R.string.recording);
                        }

                        break;
                }
                return true;
            }
        });

        radioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning select-all off unchecks every row and empties chatIdList.
                if (isCheckedAll) {
                    isCheckedAll = false;
                    radioBtn.setChecked(false);
                    // add group and child position here
                    for (int i = 0; i < chatArrayList.size(); i++) {
                        for (int j = 0; j < chatArrayList.get(i).getChatDetailList().size(); j++) {
                            chatArrayList.get(i).getChatDetailList().get(j).setCheck(false);
                        }
                    }

                    chatIdList.clear();

                } else {
                    // Turning it on clears chatIdList first and then adds one entry for each row,
                    // so rows picked one by one before are not listed twice.
                    chatIdList.clear();

                    isCheckedAll = true;
                    radioBtn.setChecked(true);
                    // add group and child position here
                    for (int i = 0; i < chatArrayList.size(); i++) {
                        for (int j = 0; j < chatArrayList.get(i).getChatDetailList().size(); j++) {
                            chatArrayList.get(i).getChatDetailList().get(j).setCheck(true);

                            chatIdData = new RemoveNotificationModel();
                            chatIdData.id = chatArrayList.get(i).getChatDetailList().get(j).notificationMsgSQL.getId();
                            chatIdData.groupPosition = i;
                            chatIdData.childPosition = j;
                            chatIdList.add(chatIdData);
                            chatIdData = null;
                        }
                    }

                }
                adapter.notifyDataSetChanged();
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onClick(View v) {
                // Leaves edit mode the same way as cancel: the action bar returns, the edit bars
                // slide away, and the chat bar slides back once the confirm bar is gone.
                if (!getSupportActionBar().isShowing()) {
                    getSupportActionBar().show();
                }

                AnimationHandle.topViewGone(editGroupLayout);
                AnimationHandle.bottomViewGone(editGroupConfrimLayout, new MyAction() {

                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        AnimationHandle.bottomViewVisible(chatBatLayout);
                    }
                });

                isCheckBoxShowed = false;
                isCheckedAll = false;
                // Nothing is removed when no row is selected, but edit mode is still closed.
                int size = chatIdList.size();
                try {
                    if (size != 0) {
                        // Sorting by group then child and walking from the end removes later rows
                        // first, so earlier positions stay valid. With (0,1) and (0,3) selected,
                        // removing child 3 first leaves child 1 in place; in forward order, child
                        // 3 would point past the shrunken list.
                        Collections.sort(chatIdList, new Comparator<RemoveNotificationModel>() {
                            @Override
                            public int compare(RemoveNotificationModel a, RemoveNotificationModel b) {
                                if (a.groupPosition < b.groupPosition) return -1;
                                if (a.groupPosition > b.groupPosition) return 1;
                                if (a.childPosition < b.childPosition) return -1;
                                if (a.childPosition > b.childPosition) return 1;
                                return 0;
                            }
                        });
                        for (int i = chatIdList.size() - 1; i >= 0; i--) {

                            // Set Chat Status to REMOVED
                            notificationMsgSQL = NotificationMsgSQL.getDataById(chatIdList.get(i).id);
                            // Status 3 is saved so getChatList skips this row on later loads; the
                            // database row itself is kept.
                            notificationMsgSQL.chatStatus = 3;
                            notificationMsgSQL.save();

                            // The row's own date is parsed into d so the header key can be rebuilt
                            // with groupFormat if the header ends up empty.
                            sdf.setTimeZone(TimeZone.getTimeZone("PST"));
                            try {
                                d = sdf.parse(chatArrayList.get(chatIdList.get(i).groupPosition).getChatDetailList()
                                        .get(chatIdList.get(i).childPosition).notificationMsgSQL.date);
                                d2 = cal.getTime();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            chatArrayList.get(chatIdList.get(i).groupPosition).getChatDetailList()
                                    .remove(chatIdList.get(i).childPosition);

                            // Check Header is null then remove header

                            if (chatArrayList.get(chatIdList.get(i).groupPosition).getChatDetailList().size() == 0) {
                                // remove chat header here

                                chatHashMap.remove(groupFormat.format(d));
                                // An emptied header is removed from both the map and the list,
                                // keeping the two collections in step.
                                chatArrayList.remove(chatIdList.get(i).groupPosition);
                            }
                        }

                        chatIdList.clear();

                        adapter.notifyDataSetChanged();

                        radioBtn.setChecked(false);
                    }
                } catch (Exception e) {

                }
            }
        });

        // Same UI exit as delete, but only unchecks the rows; chatIdList is emptied when edit mode
        // is next opened from menu position 1.
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onClick(View v) {
                if (!getSupportActionBar().isShowing()) {
                    getSupportActionBar().show();
                }

                AnimationHandle.topViewGone(editGroupLayout);
                AnimationHandle.bottomViewGone(editGroupConfrimLayout, new MyAction() {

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
            }
        });


        // setUpEditFunction must run before the moreList.get(0) lines below, since it fills
        // moreList and creates adapterFunction.
        setUpAdapter();
        setUpEditFunction();

        try {
            setUpViewPager();
        } catch (Exception e) {

        }

        // Restores the background saved by setRoomBg, or keeps the plain colour when none is
        // saved.
        getRoomBg();

        // Entry 0 shows the action a tap would take: when notifications are stored as off, the
        // title offers to turn them on.
        if (SaveData.getBooleanData("PREF_NOTIFICATION_ROOM_OFF")) {
            moreList.get(0).moreTitle = getString(R.string.notification_on);
        } else {
            moreList.get(0).moreTitle = getString(R.string.notification_off);
        }
        adapterFunction.notifyDataSetChanged();

        // onCreate runs on the UI thread, so runOnUiThread inside getChatList runs the local read
        // at once, before the server request below starts.
        getChatList(false, limit, offset, new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
            }
        });

        getNotificationMessageList();
    }

    /**
     * With no network, shows the no-internet dialog. Otherwise it starts the API countdown, whose
     * callback shows the unable-to-connect dialog and dismisses the loading dialog that is shown
     * right after.
     */
    void setNotificationBlock(boolean isBlock) {
        if (!InternetChecking.isNetworkAvailable(this)) {
            getData.noInternetDialog.show();
        } else {
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(NotificationMsgActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
            DialogValidation.loadingShow(this);
        }
    }

    void getNotificationMessageList() {
        // Starts the API countdown with a callback that does nothing extra; both server outcomes
        // stop it.
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
            }
        });
        // Requests server page page with length items. On code 0 a non-empty page advances page
        // and each item goes to receiveMsg from the last index to the first; items whose
        // notification id is already stored are skipped there, so fetching a page again adds no
        // duplicates.
        Service.getNotificationMessageList(page, length, null, new DataHandler<JNotificationMessageCover>(JNotificationMessageCover.class) {

            @Override
            public void onSuccess(JNotificationMessageCover data) {
                if (data.code == 0) {
                    if (data.data.size() != 0) {
                        page++;
                        for (int i = data.data.size() - 1; i >= 0; i--) {
                            receiveMsg(new ReceiveMessage(), data.data.get(i));
                        }
                    }

                    // The server's block flag becomes the stored on/off state, the unread count is
                    // zeroed, entry 0's title is refreshed and a broadcast asks other screens to
                    // clear their unread count.
                    SaveData.saveBooleanData("PREF_NOTIFICATION_ROOM_OFF", data.block);
                    SaveData.saveIntData("PREF_NOTIFICATION_ROOM_UNREAD_COUNT", 0);

                    if (SaveData.getBooleanData("PREF_NOTIFICATION_ROOM_OFF")) {
                        moreList.get(0).moreTitle = getString(R.string.notification_on);
                    } else {
                        moreList.get(0).moreTitle = getString(R.string.notification_off);
                    }
                    adapterFunction.notifyDataSetChanged();

                    Intent intent = new Intent();
                    intent.setAction("ACTION_CLEAR_NOTIFICATION_UNREAD_COUNT");
                    sendBroadcast(intent);
                }
                getData.stopAPICountDownTimer();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // On failure the countdown is stopped and the title is rebuilt from the stored
                // flag, leaving page unchanged so the same page is asked for next time.
                getData.stopAPICountDownTimer();
                if (SaveData.getBooleanData("PREF_NOTIFICATION_ROOM_OFF")) {
                    moreList.get(0).moreTitle = getString(R.string.notification_on);
                } else {
                    moreList.get(0).moreTitle = getString(R.string.notification_off);
                }
                adapterFunction.notifyDataSetChanged();
            }
        });
    }

    private void setUpAdapter() {
        // Adapter callbacks write changes back to the database row and then into chatArrayList at
        // the given group and child; those writes are wrapped in try blocks because the positions
        // can be stale after rows were removed.
        adapter = new NotificationMsgAdapter(this, chatArrayList) {
            @Override
            public void downloadOnSuccess(NotificationMsgSQL notificationMsgDB, int group, int child, String filePath) {
                notificationMsgDB.filePath = filePath;
                notificationMsgDB.save();

                try {
                    chatArrayList.get(group).getChatDetailList().get(child).notificationMsgSQL = notificationMsgDB;
                } catch (Exception e) {

                }
                notifyDataSetChanged();
            }

            @Override
            public void onDownload(int group, int child, int total, int current) {

            }

            @Override
            public void onVideoFrame(final NotificationMsgSQL notificationMsgDB, final int group, final int child) {

                System.out.println("video Frame 1");

                // The thumbnail name uses the current time in seconds. If no frame can be taken,
                // the downloaded video file is deleted; in both save outcomes the adapter's
                // onDownload flag is cleared before redrawing.
                final Long tsLong = System.currentTimeMillis() / 1000;
                VideoFrame.saveImage(VideoFrame.getVideoFrame(notificationMsgDB.filePath, new MyAction() {
                    @Override
                    public void onFail() {
                        super.onFail();
                        File file = new File(notificationMsgDB.filePath);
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
                        notificationMsgDB.videoFrame = SDService.saveVideoPath(tsLong + ".jpg");
                        notificationMsgDB.save();

                        try {
                            chatArrayList.get(group).getChatDetailList().get(child).notificationMsgSQL = notificationMsgDB;
                        } catch (Exception e) {

                        }
                        onDownload = false;
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onRemove(NotificationMsgSQL notificationMsgDB, int group, int child) {
                // Removes one row the same way the delete button does: parse its date for the
                // header key, mark it status 3, drop it from its header, and drop the header too
                // when it becomes empty.
                sdf.setTimeZone(TimeZone.getTimeZone("PST"));
                try {
                    d = sdf.parse(chatArrayList.get(group).getChatDetailList().get(child).notificationMsgSQL.date);
                    d2 = cal.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                notificationMsgDB.chatStatus = 3;
                notificationMsgDB.save();

                chatArrayList.get(group).getChatDetailList().remove(child);

                if (chatArrayList.get(group).getChatDetailList().size() == 0) {
                    chatHashMap.remove(groupFormat.format(d));
                    chatArrayList.remove(group);
                }

                notifyDataSetChanged();
            }

            @Override
            public void onRetry(NotificationMsgSQL notificationMsgDB, int group, int child) {
                // A fresh SendMessage holds this retry's group and child positions for its timer
                // and socket callbacks.
                sendRetryMsg(new SendMessage(), group, child, notificationMsgDB);
            }

            @Override
            public void audioTimerCountDown(final NotificationMsgSQL notificationMsgDB,
                                            final MediaPlayer mp, final TextView text) {
                // Starts a countdown only when the path differs from the one already counting, so
                // repeated calls while one file plays do not restart it. The previous runnable is
                // removed before its handler is replaced.
                if (notificationMsgDB.filePath != null && !notificationMsgDB.filePath.equals(currentAudioPath)) {

                    currentAudioPath = notificationMsgDB.filePath;

                    if (mUpdateHandler != null && mUpdateRunnable != null) {
                        mUpdateHandler.removeCallbacks(mUpdateRunnable);
                    }

                    durationTime = 0;
                    // Duration in whole seconds; a 65,400 ms file gives 65, so the first tick
                    // shows "01:05", the next "01:04", one tick every 999 ms.
                    durationTime = Long.valueOf(mp.getDuration() / 1000);

                    mUpdateHandler = null;
                    mUpdateRunnable = null;
                    mUpdateHandler = new Handler();
                    mUpdateRunnable = new Runnable() {

                        @Override
                        public void run() {
                            boolean isPlaying;
                            try {
                                isPlaying = mp.isPlaying();
                            } catch (IllegalStateException e) {
                                // The adapter releases this player when another audio row starts.
                                isPlaying = false;
                            }
                            // When the player is no longer playing, the loop stops, and clearing
                            // currentAudioPath lets the same file start a new countdown later.
                            if (isPlaying) {
                                text.setText(NotificationMsgActivity.getTimeString((durationTime) * 1000));
                                durationTime--;
                                mUpdateHandler.postDelayed(mUpdateRunnable, 999);
                            } else {
                                mUpdateHandler.removeCallbacks(mUpdateRunnable);
                                currentAudioPath = null;
                                durationTime = 0;
                            }
                        }
                    };

                    // Removing before posting leaves a single pending run of the new runnable.
                    mUpdateHandler.removeCallbacks(mUpdateRunnable);
                    mUpdateHandler.post(mUpdateRunnable);
                }
            }

            @Override
            public void onGetAudioTimer(NotificationMsgSQL notificationMsgDB, int group, int child) {
                try {
                    chatArrayList.get(group).getChatDetailList().get(child).notificationMsgSQL = notificationMsgDB;
                } catch (Exception e) {

                }
                notifyDataSetChanged();
            }

            @Override
            public void onChecked(long id, int groupPosition, int childPosition) {
                // Toggles one row: unchecking removes the chatIdList entries with this id,
                // checking adds an entry with the current positions for the delete handler.
                if (chatArrayList.get(groupPosition).getChatDetailList().get(childPosition).isCheck() == true) {
                    chatArrayList.get(groupPosition).getChatDetailList().get(childPosition).setCheck(false);
                    for (int i = 0; i < chatIdList.size(); i++) {
                        if (chatIdList.get(i).id == id) {
                            chatIdList.remove(i);
                        }
                    }
                } else {
                    chatArrayList.get(groupPosition).getChatDetailList().get(childPosition).setCheck(true);
                    chatIdData = new RemoveNotificationModel();
                    chatIdData.id = id;
                    chatIdData.groupPosition = groupPosition;
                    chatIdData.childPosition = childPosition;
                    chatIdList.add(chatIdData);
                    chatIdData = null;
                }

                notifyDataSetChanged();
            }

            @Override
            public void onForward(NotificationMsgSQL notificationMsgDB, int group, int child) {
                // Passes the same extras onCreate reads under the "forwardChat" action: type, msg,
                // filePath and duration.
                Intent intent = new Intent(NotificationMsgActivity.this, ForwardChatActivity.class);
                intent.putExtra("action", "forwardChat");
                intent.putExtra("type", notificationMsgDB.msgType);
                intent.putExtra("msg", notificationMsgDB.msg);
                intent.putExtra("filePath", notificationMsgDB.filePath);
                intent.putExtra("duration", notificationMsgDB.audioDuration);
                startActivity(intent);
            }
        };
        // The adapter holds chatArrayList itself, so later changes to that list are shown after
        // notifyDataSetChanged.
        listview.setAdapter(adapter);
    }

    /**
     * Rebuilds moreList from the title and icon arrays, indexed together by the title count;
     * clearing first keeps repeated calls from adding duplicates. The grid adapter is created once
     * and keeps this same list object, so refilling it updates the grid.
     */
    private void setUpEditFunction() {
        moreList.clear();
        titleArray = getResources().getStringArray(R.array.personal_chat_edit_function_title);
        icons = this.getResources().obtainTypedArray(R.array.personal_chat_edit_function_image);
        for (int i = 0; i < titleArray.length; i++) {
            moreModel = new ModelEditFunction();
            moreModel.moreResource = icons.getDrawable(i);
            moreModel.moreTitle = titleArray[i];
            moreList.add(moreModel);
            moreModel = null;
        }

        if (adapterFunction == null) {
            adapterFunction = new AdapterEditFunction(this, moreList) {

                @Override
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void onSelect(int position) {
                    // Every choice first rotates the top icon back, when one is set, and slides
                    // the function grid away.
                    Animation animation = AnimationUtils.loadAnimation(NotificationMsgActivity.this, R.anim.chat_top_function_rotate_end);
                    if (imgView != null) {
                        imgView.startAnimation(animation);
                    }

                    AnimationHandle.topViewGone(gridView);

                    switch (position) {
                        case 0:

                            // The direction follows the stored flag: with notifications on, the
                            // tap asks to block; with them off, to unblock.
                            if (!SaveData.getBooleanData("PREF_NOTIFICATION_ROOM_OFF")) {
                                setNotificationBlock(true);
                            } else {
                                setNotificationBlock(false);
                            }
                            adapterFunction.notifyDataSetChanged();
                            break;

                        case 1:

                            // Opens edit mode: hides the action bar, shows the select-all header,
                            // swaps the chat bar for the confirm bar after its slide ends, clears
                            // any old selection, closes panels and keyboard, and redraws so rows
                            // show checkboxes.
                            if (getSupportActionBar().isShowing()) {
                                getSupportActionBar().hide();
                            }

                            AnimationHandle.topViewVisible(editGroupLayout);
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

                            getData.hideKeyboard(NotificationMsgActivity.this);

                            adapter.notifyDataSetChanged();
                            break;

                        case 2:
                            // Position 2 opens the background picker dialog.
                            doPickPhotoAction();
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
        // Stickers chosen in the emoji pager are sent as "sticker" messages through a fresh
        // SendMessage.
        emoAdapter = new AdapterGridViewInViewPager(this, chatText, 0) {

            @Override
            public void sendSticker(String resourceName) {
                sendStickerMsg(new SendMessage(), "sticker", resourceName);
            }
        };

        viewPager.setAdapter(emoAdapter);
        // Keeping as many offscreen pages as the adapter has keeps every emoji page alive, so
        // switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(emoAdapter.getCount());

        tabs.setViewFillParent(false);
        tabs.setTabSwitch(true);
        tabs.setTextWithIcon(true);
        tabs.setTypeface(null, Typeface.NORMAL);
        tabs.setTextWithIconPosition(1);
        tabs.setIndicatorColor(getResources().getColor(R.color.indicator_color));
        // A zero indicator height hides the underline; the selected tab is marked by the
        // background selector colours set below.
        tabs.setIndicatorHeight(0);
        tabs.setAllCaps(false);
        tabs.setTabBackgroundSelector(getResources().getColor(R.color.tab_bg_selector));
        tabs.setTabBackgroundUnselector(getResources().getColor(R.color.tab_bg_unselector));

        tabs.setViewPager(viewPager);
    }

    private void getChatList(final boolean isRefresh, final int limit, final int offset) {
        getChatList(isRefresh, limit, offset, null);
    }

    /**
     * Reads up to limit rows from offset for the stored user id, skips status 3, prunes broken
     * rows, updates stale statuses and inserts each remaining row at the top of the list. Rows
     * returned as A, B, C end up shown as C, B, A, so the list holds the reverse of the query
     * order.
     */
    private void getChatList(final boolean isRefresh, final int limit, final int offset, final MyAction action) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (room != null) {
                    List<NotificationMsgSQL> chatDBList = NotificationMsgSQL
                            .getList(SaveData.getStringData("PREF_USER_ID"), limit, offset);

                    for (NotificationMsgSQL notificationMsgDB : chatDBList) {

                        if (notificationMsgDB.chatStatus != 3) {

                            NotificationMsgDetailInfo info = new NotificationMsgDetailInfo();

                            try {
                                d = sdf.parse(notificationMsgDB.date);
                                info.notificationMsgSQL = notificationMsgDB;
                                info.setOwner(notificationMsgDB.isOwner);
                                info.setDateTime(d);

                                // Check Data Exist Message In Database
                                if (notificationMsgDB.msg == null && notificationMsgDB.filePath != null) {
                                    File file = new File(notificationMsgDB.filePath);
                                    if (file.exists() == true) {

                                    } else {
                                        // if no remove
                                        System.out.println("REMOVE CHAT");
                                        notificationMsgDB.delete();
                                        continue;
                                    }
                                }

                                // A row with neither text nor a file path has nothing to show and
                                // is deleted.
                                if (notificationMsgDB.msg == null && notificationMsgDB.filePath == null) {
                                    System.out.println("REMOVE CHAT");
                                    notificationMsgDB.delete();
                                } else {
                                    // The date is parsed again with the format and calendar in the
                                    // PST zone, and d2 takes the current time for the age check.
                                    cal.setTimeZone(TimeZone.getTimeZone("PST"));
                                    sdf.setTimeZone(TimeZone.getTimeZone("PST"));
                                    try {
                                        d = sdf.parse(notificationMsgDB.date);
                                        d2 = cal.getTime();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    // A status 0 row at least 60 seconds old becomes status 4 and
                                    // is saved: one stored at 14:00:00 stays 0 when loaded at
                                    // 14:00:45 (45,000 ms) but becomes 4 at 14:01:05 (65,000 ms).
                                    if (notificationMsgDB.chatStatus == 0) {
                                        if (d2.getTime() - d.getTime() >= 60 * 1000) {
                                            notificationMsgDB.chatStatus = 4;
                                            notificationMsgDB.save();
                                        }
                                    }

                                    // Rows loaded with status 1 are moved to status 2 and saved.
                                    if (notificationMsgDB.chatStatus == 1) {
                                        notificationMsgDB.chatStatus = 2;
                                        notificationMsgDB.save();
                                    }

                                    // isNew false inserts at the top of the list, so this older
                                    // page goes above what is shown; isRefresh decides in
                                    // addToExpandable whether the list jumps to the bottom.
                                    addToExpandable(false, isRefresh, groupFormat.format(d), info);

                                }

                            } catch (ParseException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The callback runs after all rows of the page are added, and only when one
                    // was passed.
                    if (action != null) {
                        action.onSuccess();
                    }
                }

            }
        });
    }

    /**
     * ExpandableListView starts with groups collapsed, so every group is expanded after each
     * insert to keep all rows visible.
     */
    private void expandAll() {
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            listview.expandGroup(i);
        }
    }

    /**
     * Finds or creates the header for the date key. isNew true appends header and row at the end
     * for live messages; false prepends both for older pages. The row is also stored in the
     * header's map under its database id.
     */
    public void addToExpandable(final boolean isNew, final boolean isRefresh, String date, NotificationMsgDetailInfo notificationMsgChildInfo) {
        NotificationMsgHeaderInfo headerGroup = chatHashMap.get(date);
        if (headerGroup == null) {
            headerGroup = new NotificationMsgHeaderInfo();
            headerGroup.setDate(date);
            chatHashMap.put(date, headerGroup);

            if (isNew) {
                chatArrayList.add(headerGroup);
            } else {
                chatArrayList.add(0, headerGroup);
            }
        }

        NotificationMsgDetailInfo childInfo = headerGroup.chatChildHashMap.get(notificationMsgChildInfo.notificationMsgSQL.getId());

        ArrayList<NotificationMsgDetailInfo> childList = headerGroup.getChatDetailList();
        if (isNew) {
            childList.add(notificationMsgChildInfo);
        } else {
            childList.add(0, notificationMsgChildInfo);
        }

        headerGroup.setChatDetailList(childList);
        headerGroup.chatChildHashMap.put(notificationMsgChildInfo.notificationMsgSQL.getId(), notificationMsgChildInfo);

        if (adapter != null) {
            expandAll();
            adapter.notifyDataSetChanged();
            // Posted so it runs after the list has taken the new count. New messages and first
            // loads scroll to the last row; a pull-to-refresh load (isNew false, isRefresh true)
            // keeps the position so older rows appear above.
            listview.post(new Runnable() {

                @Override
                public void run() {
                    if (isNew || !isRefresh) {
                        listview.setSelection(listview.getCount() - 1);
                        listview.smoothScrollToPosition(listview.getCount());
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Advances before reading so the next older page starts after the rows already shown: the
        // first load reads rows 0-19, a pull reads 20-39; with two messages sent in between,
        // offset is 2 before the pull and 22 after.
        offset = offset + limit;
        getChatList(true, limit, offset);
        getNotificationMessageList();
        // The local read runs at once on the UI thread, so the spinner is stopped right away; the
        // server request continues on its own.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * One instance per outgoing message. groupCount and childCount remember where its row landed
     * so the timer and socket callbacks can update that row, and countDownTimer is the instance's
     * 60-second wait.
     */
    public class SendMessage {
        NotificationMsgSQL notificationMsgDB;
        int groupCount = 0;
        int childCount = 0;
        CountDownTimer countDownTimer;

        /**
         * Sends without a completion callback.
         */
        void sendMessage(String type, String message, String path) {
            sendMessage(type, message, path, null);
        }

        /**
         * Builds a row stamped with the current time in the PST zone, status 1 and owned by the
         * user, then takes the direct branch or the upload branch depending on type, and ends by
         * adding the auto-reply.
         */
        void sendMessage(String type, String message, String path, MyAction action) {
            Long tsLong = System.currentTimeMillis() / 1000;
            String transId = SaveData.getStringData("PREF_USER_ID") + tsLong;

            cal = Calendar.getInstance();
            d = cal.getTime(); // Current Date

            notificationMsgDB = new NotificationMsgSQL();
            notificationMsgDB.msgType = type;

            cal.setTimeZone(TimeZone.getTimeZone("PST"));
            sdf2.setTimeZone(TimeZone.getTimeZone("PST"));
            notificationMsgDB.date = sdf2.format(d);
            notificationMsgDB.chatStatus = 1;
            notificationMsgDB.ownerId = SaveData.getStringData("PREF_USER_ID");
            notificationMsgDB.isOwner = true; // Owner

            boolean isUpload = false;
            // text, system and location are stored directly. A sticker is stored directly when
            // LoadResImage finds its image; otherwise it takes the upload branch with its text
            // kept. Every other type (img, audio, video) takes the upload branch.
            switch (type) {
                case "text":
                case "system":
                case "location":

                    break;

                case "sticker":
                    if (LoadResImage.imageChecking(NotificationMsgActivity.this, MyApplication.getStickerUrl(message))) {

                    } else {
                        isUpload = true;
                        notificationMsgDB.msg = message;
                    }
                    break;

                default:
                    isUpload = true;
                    break;
            }

            // Direct branch: the text is saved, the input cleared and the row appended; since the
            // row was just appended, its position is the last child of the last header.
            if (isUpload == false) {
                notificationMsgDB.msg = message;
                notificationMsgDB.save();

                chatText.setText(null);

                NotificationMsgDetailInfo info = new NotificationMsgDetailInfo();
                info.setNotificationMsgSQL(notificationMsgDB);
                info.setDateTime(d);

                offset++;
                info.setOwner(true);

                addToExpandable(true, false, groupFormat.format(d), info);

                groupCount = chatArrayList.size() - 1;
                childCount = chatArrayList.get(groupCount).getChatDetailList().size() - 1;

                sendB4Checking(room, message, type, notificationMsgDB.getId(), action);
                notificationMsgDB = null;
            } else {

                // The thumbnail is saved under a name from the current time in seconds, and the
                // same path is stored on the row.
                if (type.equals("video")) {
                    VideoFrame.saveImage(VideoFrame.getVideoFrame(path), SDService.saveVideoPath(tsLong + ".jpg"), new MyAction() {

                    });
                    notificationMsgDB.videoFrame = SDService.saveVideoPath(tsLong + ".jpg");
                }

                notificationMsgDB.filePath = path;

                // Audio rows get their length stored as mm:ss before the first save.
                if (type.equals("audio")) {
                    saveAudioDuration(notificationMsgDB);
                }

                notificationMsgDB.save();

                NotificationMsgDetailInfo info = new NotificationMsgDetailInfo();
                info.setNotificationMsgSQL(notificationMsgDB);
                info.setDateTime(d);
                offset++;
                info.setOwner(true);
                addToExpandable(true, false, groupFormat.format(d), info);

                groupCount = chatArrayList.size() - 1;
                childCount = chatArrayList.get(groupCount).getChatDetailList().size() - 1;

                // With no path the row is left at status 1. With a path, an empty msg field, as on
                // a normal post, also leaves it at status 1; a non-empty msg, as on a forwarded
                // post, is handed to sendB4Checking.
                if (path == null) {
                    notificationMsgDB.chatStatus = 1;
                    notificationMsgDB.save();
                } else {
                    System.out.println("[msg] = " + msg);
                    if (msg == null || msg.length() == 0) {
                        NotificationMsgSQL notificationMsgDB = this.notificationMsgDB;
                        notificationMsgDB.chatStatus = 1;
                        notificationMsgDB.save();

                        try {
                            chatArrayList.get(groupCount).getChatDetailList().get(childCount).notificationMsgSQL = notificationMsgDB;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        adapter.notifyDataSetChanged();
                    } else {
                        sendB4Checking(room, msg, type, notificationMsgDB.getId(), action);
                    }
                }
                notificationMsgDB = null;
            }

            // Runs after both branches, so each sent message is followed by the auto-reply row.
            autoReplyMsg();
        }


        /**
         * Adds a text row not owned by the user, with its text from resources, at the bottom of
         * the list, and counts it in offset like any other added row.
         */
        void autoReplyMsg() {
            notificationMsgDB = new NotificationMsgSQL();
            notificationMsgDB.msgType = "text";

            cal = Calendar.getInstance();
            d = cal.getTime(); // Current Date

            cal.setTimeZone(TimeZone.getTimeZone("PST"));
            sdf2.setTimeZone(TimeZone.getTimeZone("PST"));
            notificationMsgDB.date = sdf2.format(d);
            notificationMsgDB.chatStatus = 1;
            notificationMsgDB.ownerId = SaveData.getStringData("PREF_USER_ID");
            notificationMsgDB.isOwner = false; // Owner
            notificationMsgDB.msg = getString(R.string.notification_auto_reply_msg);
            notificationMsgDB.save();

            chatText.setText(null);

            NotificationMsgDetailInfo info = new NotificationMsgDetailInfo();
            info.setNotificationMsgSQL(notificationMsgDB);
            info.setDateTime(d);

            offset++;
            info.setOwner(false);

            addToExpandable(true, false, groupFormat.format(d), info);

            notificationMsgDB = null;
        }

        /**
         * Stores the row's positions first so the timer and socket callbacks update the right row,
         * then sets status 4 without a network or 0 with one.
         */
        void retryMessage(int groupCount, int childCount, NotificationMsgSQL notificationMsgDB) {
            this.groupCount = groupCount;
            this.childCount = childCount;
            if (!getData.isNetworkAvailable()) {
                notificationMsgDB.chatStatus = 4;
            } else {
                notificationMsgDB.chatStatus = 0;
            }

            notificationMsgDB.save();
            try {
                chatArrayList.get(groupCount).getChatDetailList().get(childCount).notificationMsgSQL = notificationMsgDB;
            } catch (Exception e) {

            }
            adapter.notifyDataSetChanged();

            // A non-text row with no msg has nothing to resend and goes straight to status 4;
            // anything else goes to sendB4Checking.
            if (notificationMsgDB.msg == null && !notificationMsgDB.msgType.equals("text")) {
                notificationMsgDB.chatStatus = 4;
                notificationMsgDB.save();
                try {
                    chatArrayList.get(groupCount).getChatDetailList().get(childCount).notificationMsgSQL = notificationMsgDB;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
            } else {
                sendB4Checking(room, notificationMsgDB.msg, notificationMsgDB.msgType, notificationMsgDB.getId());
            }
        }

        /**
         * Same as the five-argument overload with no callback.
         */
        private void sendB4Checking(final String room, final String message, final String type, final long id) {
            sendB4Checking(room, message, type, id, null);
        }

        /**
         * Does nothing without a network. Otherwise it starts a 60-second timer that marks the row
         * status 4 when it runs out, then goes to sendChatToSocket at once when the socket is
         * connected, or after SocketService reconnects.
         */
        void sendB4Checking(final String room, final String message, final String type, final long id, final MyAction action) {

            if (getData.isNetworkAvailable()) {
                countDownTimer = new CountDownTimer(60 * 1000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        // The null check skips the timeout when sendChatToSocket has already
                        // cancelled the timer and cleared the field.
                        if (countDownTimer != null) {
                            System.out.println("Count Down Done");
                            NotificationMsgSQL notificationMsgDB = NotificationMsgSQL.getDataById(id);
                            notificationMsgDB.chatStatus = 4;
                            notificationMsgDB.save();

                            try {
                                chatArrayList.get(groupCount).getChatDetailList().get(childCount).notificationMsgSQL = notificationMsgDB;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            adapter.notifyDataSetChanged();


                            countDownTimer.cancel();
                            countDownTimer = null;
                        }

                    }
                };

                if (countDownTimer != null) {
                    countDownTimer.start();
                }

                // Socket Checking
                if (SocketService.socket != null && SocketService.socket.isConnected()) {
                    sendChatToSocket(room, message, type, id, action);
                } else {
                    SocketService.reconnectWithAction(new SocketAction() {
                        @Override
                        public void onReady() {
                            super.onReady();
                            sendChatToSocket(room, message, type, id, action);
                        }
                    });
                }
            }
        }

        /**
         * Reloads the row by id, sets status 1, cancels and clears the timer so it cannot later
         * mark the row status 4, and writes the row back at the remembered position.
         */
        void sendChatToSocket(final String room, final String message, final String type, final long id, final MyAction action) {
            NotificationMsgSQL notificationMsgDB = NotificationMsgSQL.getDataById(id);
            notificationMsgDB.chatStatus = 1;
            notificationMsgDB.save();

            try {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }

                chatArrayList.get(groupCount).getChatDetailList().get(childCount).notificationMsgSQL = notificationMsgDB;
            } catch (Exception e) {
                e.printStackTrace();
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores server notifications not yet saved for this user; matching uses the server id and the
     * stored user id.
     */
    public class ReceiveMessage {

        void receiveMessage(JNotificationMessage notificationMsg) {
            // An existing row means the notification was stored before, so nothing is added and
            // offset is not changed.
            NotificationMsgSQL notificationMsgDB = NotificationMsgSQL.getDataByNotificationId(notificationMsg.id.toString(), SaveData.getStringData("PREF_USER_ID"));
            if (notificationMsgDB == null) {

                notificationMsgDB = new NotificationMsgSQL();
                notificationMsgDB.notificationId = notificationMsg.id.toString();
                notificationMsgDB.msg = notificationMsg.message;
                notificationMsgDB.chatStatus = 1;
                notificationMsgDB.msgType = notificationMsg.type;
                notificationMsgDB.type = notificationMsg.type;

                Long tsLong = System.currentTimeMillis() / 1000;
                String transId = SaveData.getStringData("PREF_USER_ID") + tsLong;

                // The stored date is the local receive time in the PST zone, not a time taken from
                // the server payload; d gets the same instant so the header key matches.
                sdf2.setTimeZone(TimeZone.getTimeZone("PST"));
                d2 = Calendar.getInstance().getTime();
                d = d2;
                String formattedDateServer = sdf2.format(d2);

                notificationMsgDB.date = formattedDateServer;
                notificationMsgDB.isOwner = false;
                notificationMsgDB.ownerId = SaveData.getStringData("PREF_USER_ID");
                notificationMsgDB.save();

                NotificationMsgDetailInfo info = new NotificationMsgDetailInfo();
                info.setNotificationMsgSQL(notificationMsgDB);

                offset++;
                info.setDateTime(d);
                info.setOwner(notificationMsgDB.isOwner);
                // Appended at the bottom like a live message.
                addToExpandable(true, false, groupFormat.format(d), info);
            }
        }
    }

    /**
     * Text-like sends carry the message and a null path, so sendMessage stores the text directly;
     * file sends below carry the path and a null message.
     */
    public void sendMsg(SendMessage sendMessage, String type, String message) {
        sendMessage.sendMessage(type, message, null);
    }

    public void sendSystemMsg(SendMessage sendMessage, String message) {
        sendMessage.sendMessage("system", message, null);
    }

    public void sendSystemMsgWithAction(SendMessage sendMessage, String message, MyAction action) {
        sendMessage.sendMessage("system", message, null, action);
    }

    /**
     * Image, audio and video sends take the upload branch of sendMessage, and forwardMsg passes
     * both message and path.
     */
    public void sendImgMsg(SendMessage sendMessage, String type, String path) {
        sendMessage.sendMessage(type, null, path);
    }

    public void sendAudioMsg(SendMessage sendMessage, String type, String path) {
        sendMessage.sendMessage(type, null, path);
    }

    public void sendVideoMsg(SendMessage sendMessage, String type, String path) {
        sendMessage.sendMessage(type, null, path);
    }

    public void sendStickerMsg(SendMessage sendMessage, String type, String message) {
        sendMessage.sendMessage(type, message, null);
    }

    public void sendLocationMsg(SendMessage sendMessage, String type, String message) {
        sendMessage.sendMessage(type, message, null);
    }

    public void sendRetryMsg(SendMessage sendMessage, int groupCount, int childCount, NotificationMsgSQL notificationMsgDB) {
        sendMessage.retryMessage(groupCount, childCount, notificationMsgDB);
    }

    public void forwardMsg(SendMessage sendMessage, String type, String message, String path) {
        sendMessage.sendMessage(type, message, path);
    }

    /**
     * Thin wrapper so each received item uses its own ReceiveMessage instance.
     */
    public void receiveMsg(ReceiveMessage receiveMessage, JNotificationMessage notificationMsg) {
        receiveMessage.receiveMessage(notificationMsg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Long tsLong = System.currentTimeMillis() / 1000;
        // A cancelled result only clears picFile; nothing below runs.
        if (resultCode == RESULT_CANCELED) {
            //user cancelled Image capture
            cameraGalleryModel.picFile = null;
        } else {
            // Camera results are handled before the data == null check, since the picture is read
            // from the file the camera wrote, not from the result intent. 1001 re-saves the
            // rotated photo under a time-based name and sends the path held in picFile.
            if (requestCode == 1001) {
                try {
                    cameraGalleryModel.saveImage(cameraGalleryModel.rotatedImage(SDService.saveImagePath("chatImg.jpg")),
                            SDService.saveImagePath(tsLong.toString() + ".jpg"), new MyAction() {

                                @Override
                                public void onSuccess() {
                                    System.out.println("cameraGalleryModel.picFile.getAbsolutePath() = " + cameraGalleryModel.picFile.getAbsolutePath());
                                    sendImgMsg(new SendMessage(), "img", cameraGalleryModel.picFile.getAbsolutePath());
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Change Bg
            if (requestCode == 1002) {
                try {
                    cameraGalleryModel.saveImage(cameraGalleryModel.rotatedImage(SDService.saveImagePath("chatBg.jpg")),
                            SDService.saveImagePath(tsLong.toString() + ".jpg"), new MyAction() {

                                @Override
                                public void onSuccess() {
                                    Intent intent = cameraGalleryModel.getCropImageIntent(1, 1, getData.getScreenW(), getData.getScreenH());
                                    startActivityForResult(intent, 1004);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            if (data == null) {
                cameraGalleryModel.picFile = null;
            } else {
                // 1003 is a gallery pick for the background: the image is fitted into a time-based
                // file and then cropped, again returning as 1004.
                if (requestCode == 1003) {
                    cameraGalleryModel.sampleSize = 0;

                    cameraGalleryModel.imageFitter(data.getData(), SDService.saveImagePath(tsLong.toString() + ".jpg"), new MyAction() {

                        @Override
                        public void onSuccess() {
                            Intent intent = cameraGalleryModel.getCropImageIntent(1, 1, getData.getScreenW(), getData.getScreenH());
                            startActivityForResult(intent, 1004);
                        }
                    });
                }

                try {
                    // Save uri for bg selected
                    if (requestCode == 1004 && cameraGalleryModel.photoUri != null) {
                        Bitmap bitmap = cameraGalleryModel.decodeUriAsBitmap(cameraGalleryModel.photoUri);
                        System.out.println("cameraGalleryModel.photoUri = " + cameraGalleryModel.photoUri);
                        System.out.println("cameraGalleryModel.picFile = " + cameraGalleryModel.picFile);
                        if (bitmap != null) {
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                            getWindow().setBackgroundDrawable(bitmapDrawable);

                            String bgUri = new File(cameraGalleryModel.photoUri.getPath()).toString();
                            setRoomBg(bgUri);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (resultCode == RESULT_OK) {
                    // 291 and 294 go to ImageChooserManager; the manager is rebuilt first when the
                    // activity was recreated after the chooser was opened.
                    if (requestCode == 291 || requestCode == 294) {
                        System.out.println("image 4 = " + data);
                        if (imageChooserManager == null) {
                            reinitializeImageChooser();
                        }
                        imageChooserManager.submit(requestCode, data);
                    }
                }
            }
        }
    }

    /**
     * Stores the path, or null to reset; with null the plain colour is applied at once, and
     * getRoomBg treats both null and the text "null" as no saved background.
     */
    private void setRoomBg(String bgUri) {
        SaveData.saveStringData("PREF_NOTIFICATION_ROOM_BG", bgUri);
        System.out.println("saveData.getStringData(Extra.notificationRoomBg) 1= " + SaveData.getStringData("PREF_NOTIFICATION_ROOM_BG"));

        if (bgUri == null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#eaedf2")));
        }
    }

    /**
     * A saved path is decoded off the UI thread because Glide's get() blocks; the bitmap goes
     * through a one-element array to reach onPostExecute, which sets the window background on the
     * UI thread.
     */
    private void getRoomBg() {
        final Bitmap[] theBitmap = {null};
        System.out.println("saveData.getStringData(Extra.notificationRoomBg) 2= " + SaveData.getStringData("PREF_NOTIFICATION_ROOM_BG"));
        if (SaveData.getStringData("PREF_NOTIFICATION_ROOM_BG") != null && !SaveData.getStringData("PREF_NOTIFICATION_ROOM_BG").equals("null")) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // Looper.prepare throws when the worker thread already has a looper, so the
                    // error is ignored.
                    try {
                        Looper.prepare();
                    } catch (Exception e) {

                    }

                    try {
                        theBitmap[0] = Glide.with(NotificationMsgActivity.this)
                                .load(new File(SaveData.getStringData("PREF_NOTIFICATION_ROOM_BG"))).asBitmap()
                                .into(-1, -1) // Width and height
                                .get();
                    } catch (InterruptedException e) {
                        MyApplication.printLog(e.getMessage());
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        MyApplication.printLog(e.getMessage());
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void dummy) {
                    if (null != theBitmap[0]) {

                        BitmapDrawable bitmapDrawable = new BitmapDrawable(theBitmap[0]);
                        getWindow().setBackgroundDrawable(bitmapDrawable);
                        MyApplication.printLog("Image loaded");
                    }
                }
            }.execute();

        } else {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#eaedf2")));
        }
    }

    /**
     * Rebuilds the manager after the activity was recreated, using the restored chooserType and
     * filePath so submit can finish the pending pick.
     */
    private void reinitializeImageChooser() {
        Long tsLong = System.currentTimeMillis() / 1000;

        imageChooserManager = null;
        imageChooserManager = new ImageChooserManager(this, chooserType,
                SDService.imagePathForLibrary(tsLong + ".jpg"), true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the chooser type and pending path so a pick that finishes after the activity is
        // recreated can still be handled.
        outState.putInt("chooser_type", chooserType);
        outState.putString("media_path", filePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only keys that were saved are read back; missing ones leave the fields as they are.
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

    @Override
    public void onImageChosen(final ChosenImage image) {
        // The chooser may call back off the UI thread, so the send is moved onto it; the thumbnail
        // file is sent rather than the original.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                System.out.println("image 1= " + image.getFilePathOriginal());
                System.out.println("image 2= " + image.getFileThumbnail());
                System.out.println("image 3= " + image.getFileThumbnailSmall());
                if (image != null) {
                    sendImgMsg(new SendMessage(), "img", image.getFileThumbnail());
                }
            }
        });
    }

    @Override
    public void onError(final String reason) {
        System.out.println("reason = " + reason);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cameraGalleryModel.picFile = null;
                cameraGalleryModel.photoUri = null;
                Toast.makeText(NotificationMsgActivity.this, reason, Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void recevieChat(final JSONObject json) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

            }
        });

    }

    /**
     * Reposts itself every 999 ms before incrementing, so the count keeps running until ACTION_UP
     * removes the callback. time 75 gives minutesInt 1 and secondsInt 15, both flagged for a
     * leading zero, drawn as "01:15".
     */
    private Runnable updateThread = new Runnable() {
        @Override

        public void run() {
            Message msg = updateHandler.obtainMessage();
            updateHandler.postDelayed(this, 999); // 1초

            time++;
            minutesInt = time / 60;

            secondsInt = time - (60 * minutesInt);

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

    // 여기서 그렇게 복잡하지 않으므로 핸들러를 사용했지만 UI를 변경한다는 것에 주의^^
    private Handler updateHandler = new Handler() {
        // Builds the mm:ss text from the values updateThread just set; a flagged value gets a
        // leading "0", so 7 is shown as "07".
        @Override
        public void handleMessage(Message msg) {
            if (!secondsBoolean) {
                seconds = String.valueOf(secondsInt);
            } else {
                seconds = "0" + String.valueOf(secondsInt);
            }

            if (!minutesBoolean) {
                minutes = String.valueOf(minutesInt);
            } else {
                minutes = "0" + String.valueOf(minutesInt);
            }

            timer.setText(minutes + ":" + seconds);
        }
    };

    // 사운드 녹음
    private Handler recordHandler = new Handler();
    /**
     * Recording is started through recordHandler so it runs as a posted task rather than inside
     * the touch handler.
     */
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
     * Records from the microphone as MPEG-4 with AAC into a file named from the current time in
     * seconds; file keeps the same path so stopRecording can check and send it. Errors from
     * prepare or start are only printed.
     */
    private void startRecording() {
        Long tsLong = System.currentTimeMillis() / 1000;
        recorder = null;

        recorder = new MediaRecorder();

        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        recorder.setOutputFile(SDService.saveAudioPath(tsLong + ".mp3"));
        file = new File(SDService.saveAudioPath(tsLong + ".mp3"));

        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                // Reaching the size limit shows a message and then finishes the recording the
                // normal way.
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(NotificationMsgActivity.this,
                                    "There is no more space available. Audio recording is stopped now.", Toast.LENGTH_LONG).show();
                        }
                    });
                    stopRecording();
                }
            }
        });

        // Set below the 15,728,640-byte (15 MiB) send limit in stopRecording, so a recording
        // stopped at the size limit still passes that check.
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
     * Finishes the recorder, then decides: under one whole second of audio vibrates and deletes
     * the file, under 15 MiB sends it as an audio message, and anything larger vibrates and
     * deletes.
     */
    private void stopRecording() {
        try {
            if (recorder != null) {
                recorder.stop();
                recorder.reset();
                recorder.release();
                timerLayout.setVisibility(View.GONE);
                if (getAudioDuration(file.toString()) <= 0) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            vibrator.vibrate(500);
                        }
                    });

                    if (file.exists()) {
                        file.delete();
                    }
                } else if (file.length() < 15728640) { // 15MB
                    sendAudioMsg(new SendMessage(), "audio", file.toString());
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            vibrator.vibrate(500);
                        }
                    });

                    if (file.exists()) {
                        file.delete();
                    }
                }
                recorder = null;
                recordHandler.removeCallbacks(stopRecordThread);
            }
        } catch (Exception e) {
            timerLayout.setVisibility(View.GONE);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    vibrator.vibrate(500);
                    if (file.exists()) {
                        file.delete();
                    }
                    Toast.makeText(NotificationMsgActivity.this, "Fail to send, audio duration too low", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Returns length in whole seconds, or 0 when the file cannot be read; a 900 ms clip also gives
     * 0 and counts as too short.
     */
    private int getAudioDuration(String filePath) {
        int duration = 0;
        try {
            if (mp != null) {
                mp.release();
                mp = null;
            }

            mp = new MediaPlayer();
            mp.setDataSource(filePath);
            mp.prepare();

            duration = mp.getDuration() / 1000;
            mp.release();
            mp = null;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return duration;
    }

    /**
     * Stores the length as mm:ss on the row, so 65,400 ms is stored as "01:05"; read errors leave
     * audioDuration unset.
     */
    private void saveAudioDuration(NotificationMsgSQL notificationMsgDB) {
        try {
            if (mp != null) {
                mp.release();
            }
            mp = null;
            mp = new MediaPlayer();
            mp.setDataSource(notificationMsgDB.filePath);
            mp.prepare();
            int duration = mp.getDuration() / 1000;

            notificationMsgDB.audioDuration = getTimeString(mp.getDuration());
            mp.release();
            mp = null;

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
     * Minutes are taken within the hour, so hours drop out: 3,725,000 ms (1 h 2 min 5 s) gives
     * "02:05", and 65,400 ms gives "01:05".
     */
    public static String getTimeString(long millis) {
        StringBuffer buf = new StringBuffer();

        int minutes = (int) ((millis % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

        buf
                .append(String.format("%02d", minutes))
                .append(":")
                .append(String.format("%02d", seconds));

        return buf.toString();
    }

    @Override
    public void onBackPressed() {
        // Back closes the function panel first, then the emoji panel, and only then leaves the
        // room.
        if (isFunctionShow) {
            isFunctionShow = false;
            Animation animation = AnimationUtils.loadAnimation(NotificationMsgActivity.this, R.anim.chat_function_rotate_end);
            functionBtn.startAnimation(animation);
            functionLayout.setVisibility(View.GONE);
        } else if (isEmoShow) {
            isEmoShow = false;
            pagerLayout.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    private void doPickPhotoAction() {

        // Offers camera, gallery and reset by list position. The camera choice works only with
        // mounted storage and writes to chatBg.jpg under request 1002, the gallery uses 1003, and
        // reset clears the saved background.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.photo_way)
                .setItems(R.array.change_chat_bg_array, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            //CAMERA
                            case 0: {
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    cameraGalleryModel.picFile = new File(SDService.saveImagePath("chatBg.jpg"));
                                    if (!cameraGalleryModel.picFile.exists()) {
                                        try {
                                            cameraGalleryModel.picFile.createNewFile();
                                        } catch (IOException e) {

                                            e.printStackTrace();
                                        }
                                    }

                                    cameraGalleryModel.photoUri = Uri.fromFile(cameraGalleryModel.picFile);

                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraGalleryModel.photoUri);
                                    startActivityForResult(intent, 1002);
                                }
                            }
                            break;
                            //GALLERY
                            case 1: {
                                Intent pictureActionIntent = new Intent(
                                        Intent.ACTION_PICK, null);
                                pictureActionIntent.setDataAndType(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "image/*");
                                startActivityForResult(pictureActionIntent, 1003);

                            }
                            break;

                            case 2: {
                                // reset wall pape to default
                                setRoomBg(null);
                            }
                            break;
                        }

                    }
                });
        builder.create();
        builder.show();
    }

    // Setup Option Menu
    @Override
    @SuppressLint("NewApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu comes from the superclass; returning true lets it show.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Setup Item Click For option Menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home hides the keyboard and then runs onBackPressed, so an open panel is closed before
        // the room is left; other items go to the superclass.
        boolean value = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(chatText.getWindowToken(), 0);
                onBackPressed();
                value = true;
                break;

            default:
                value = super.onOptionsItemSelected(item);
                break;

        }

        return value;
    }
}
