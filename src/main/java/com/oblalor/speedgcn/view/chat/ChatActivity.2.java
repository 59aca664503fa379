package com.oblalor.speedgcn.view.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.CustomEditText;
import com.oblalor.speedgcn.custom.ui.CustomEditTextOnClickListener;
import com.oblalor.speedgcn.custom.ui.PagerSlidingTabStrip;
import com.oblalor.speedgcn.model.AnimationHandle;
import com.oblalor.speedgcn.model.CameraGalleryModel;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.chat.ChatDetailInfo;
import com.oblalor.speedgcn.model.chat.ChatHeaderInfo;
import com.oblalor.speedgcn.model.chat.RemoveChatModel;
import com.oblalor.speedgcn.model.db.ChatSQL;
import com.oblalor.speedgcn.model.db.HistorySQL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends MyActivity implements SwipeRefreshLayout.OnRefreshListener, ImageChooserListener, View.OnClickListener {


    String room;
    String userId;
    String roomType;
    String imgID;
    String userName;
    String broadcastID;
    String broadcastUser;
    String broadcastContact;

    LinearLayout bottomLayout;
    ImageView functionBtn;
    CustomEditText chatText;
    View hideView;
    ImageView sendBtn;
    ImageView audioBtn;

    LinearLayout functionLayout;
    TextView cameraBtn;
    TextView galleryBtn;
    TextView videoBtn;
    TextView shareLocationBtn;

    LinearLayout timerLayout;
    TextView timer;
    TextView timerText;
    Vibrator vibrator;
    MediaRecorder recorder;

    public int time;
    public String minutes;
    public String seconds;
    public int minutesInt;
    public int secondsInt;
    public boolean minutesBoolean;
    public boolean secondsBoolean;

    GridView gridView;

    PagerSlidingTabStrip tabs;
    RelativeLayout pagerLayout;
    ViewPager viewPager;
    RelativeLayout editGroupLayout;
    RadioButton radioBtn;
    LinearLayout editGroupConfrimLayout;
    TextView deleteBtn;
    TextView cancelBtn;
    RelativeLayout chatBatLayout;
    private SwipeRefreshLayout swipeRefreshLayout;


    boolean isFunctionShow;
    boolean isEmoShow;
    boolean isReordShow;


    /**
     * Static, so its value is shared by every instance of this screen.
     */
    public static boolean isCheckBoxShowed = false;

    private ArrayList<ChatHeaderInfo> chatArrayList = new ArrayList<ChatHeaderInfo>();
    SimpleDateFormat groupFormat = new SimpleDateFormat("MMM dd,yyyy HH:mm");

    /**
     * Page size for chat history loads; offset is where the next page starts.
     */
    final int limit = 20;
    int offset = 0;
    int touchRoomLimit = 20;

    boolean isRemoveAudio;

    public String cID;
    ExpandableListView listview;

    List<RemoveChatModel> chatIdList = new ArrayList<RemoveChatModel>();
    boolean isCheckedAll = false;

    ArrayList<String> userIdList = new ArrayList<String>();
    ArrayList<String> contactIdList = new ArrayList<String>();

    CameraGalleryModel cameraGalleryModel;
    private String filePath;

    String action;
    String type;
    String msg;
    String duration;
    public String pageID;
    public String images;
    public String totalBroadcastImages;
    public String feedId;
    public String isClicked;

    public String toMemberType;

    // Ticks the recording timer about once a second
    private Runnable updateThread = new Runnable() {

        @Override
        public void run() {
            Message msg = updateHandler.obtainMessage();
            // The next tick is queued before the counters change, so the timer keeps running until
            // ACTION_UP removes the callback. For example, time 75 gives minutesInt 1 and
            // secondsInt 15, shown as "01:15".
            updateHandler.postDelayed(this, 999);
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
     * Created on the main thread with the activity, so the runnable and this handler share one
     * looper and the fields they exchange are never read mid-update. Only values below 10 get a
     * leading zero, so 100 minutes or more show three digits.
     */
    private Handler updateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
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


    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered, so that failure is ignored.
        try {
            if (broadcastReceiver != null)
                unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
        if (roomType != null) {
            // Broadcast and page rooms have no history entry to update.
            if (roomType.equals("broadcast") || (roomType.equals("page"))) {
            } else if (room != null) {

                HistorySQL history = null;

                ChatSQL.getDataByRoomId(room);
                history = HistorySQL.getDataByRoomId(room, SaveData.getStringData("PREF_USER_ID"), cID);
                if (history != null) {
                    // The newest message is the last detail of the last group, and it becomes the
                    // history preview. An empty list clears the preview text and type instead.
                    if (chatArrayList.size() != 0) {
                        HistorySQL.updateHistory(ChatActivity.this, history, ((ChatDetailInfo) chatArrayList.get(chatArrayList.size() - 1).getChatDetailList().get(chatArrayList.get(chatArrayList.size() - 1).getChatDetailList().size() - 1)).chatDB, 0);
                    } else {
                        history.msg = "";
                        history.type = "";
                        history.save();
                    }
                }

                // Sent after the history row changes so that listeners of this action can refresh.
                Intent intent1 = new Intent();
                intent1.setAction("ACTION_UPDATE_HISTORY");
                sendBroadcast(intent1);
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
        filter.addAction("ACTION_START_NEW_CHAT");
        filter.addAction("ACTION_LEAVE_BROADCAST");
        filter.addAction("ACTION_INVITE_BROADCAST");
        filter.addAction("ACTION_KICK_OUT_BROADCAST");
        filter.addAction("ACTION_CUSTOM_GALLERY_SELECTED");
        filter.addAction("ACTION_CLEAN_ALL_HISTORY");
        // registerReceiver runs on every resume; any exception from it is ignored.
        try {
            registerReceiver(broadcastReceiver, filter);
        } catch (Exception e) {
        }

        System.gc();

    }



    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, or the layout inflates
        // with the default theme.
        setTheme(R.style.Theme_Example_No_ActionBar);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);

        // This list is static and shared, so entries left by an earlier chat screen are dropped
        // here.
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
        if (toMemberType != null && toMemberType.equals("custom")) {
            userIdList.addAll(users);
        }
        cID = intent.getStringExtra("cID");
        System.out.println("cID = = =" + cID);
        System.out.println("cID = = =" + userName);

        // Rebuilt with the app's chosen language so that month names follow that setting rather
        // than the device default.
        groupFormat = new SimpleDateFormat("MMM dd,yyyy HH:mm", getData.getCurrentLocale(SaveData.getStringData("PREF_LANGUAGE")));
        System.out.println("roomType = " + roomType);
        action = intent.getStringExtra("action");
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
        // From here on getIntent() returns only these five extras. The forward-chat data and cID
        // stay in the fields read above.
        final Intent intent2 = new Intent();
        intent2.putExtra("roomId", room);
        intent2.putExtra("roomType", roomType);
        intent2.putExtra("userId", userId);
        intent2.putExtra("userName", userName);
        intent2.putExtra("imgID", imgID);
        setIntent(intent2);

        setToolBarsName(userName);

        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(0xff3f6384);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#eaedf2")));
        init();

    }

    private void init() {

        // isCheckBoxShowed is static and outlives any one screen, so it is reset together with the
        // per-instance panel flags.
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

        ViewGroup.LayoutParams params = viewPager.getLayoutParams();

        // Small screens give the panel a third of the height, others 1/2.5
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            params.height = getData.getScreenH() / 3;
        } else {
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
        chatText.setOnCustomClick(new CustomEditTextOnClickListener() {
            @Override
            public void onCustomClickListerner() {
                // The keyboard is hidden before the emoji pager opens so the two don't stack.
                // hideView is shown with the pager so that a tap outside it can close the pager.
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
                // Any open function panel is closed and its button rotated back, so only one panel
                // is shown at a time.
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
                // Whitespace-only text counts as empty, so the audio button comes back and the
                // send button can't be tapped.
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
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String msg = chatText.getText().toString();
                    if (msg != null && msg.trim().length() != 0) {
                        sendMsg(new SendMessage(), "text", msg);
                    }
                    // SEND is consumed even when the text is blank, so the keyboard never runs its
                    // default action for it. Blank text is not sent.
                    handled = true;
                }
                return handled;
            }
        });


        galleryBtn.setOnClickListener(this);
        cameraBtn.setOnClickListener(this);
        videoBtn.setOnClickListener(this);

        audioBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        audioBtn.setImageResource(R.mipmap.ic_audio_on);

                        // Starting at -1 makes the immediate first tick show 0, so "00:00" is the
                        // first value drawn and each later tick adds one second.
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
                        // Both callbacks are removed before time is read, so no tick or late
                        // recording start can run after the finger lifts.
                        updateHandler.removeCallbacks(updateThread);
                        recordHandler.removeCallbacks(recordThread);

                        // time only passes 0 on the second tick, about a second after the press,
                        // so a shorter hold or a drag outside the button drops the clip instead of
                        // stopping it normally.
                        if (time > 0 && isRemoveAudio == false) {
                            recordHandler.post(stopRecordThread);
                        } else {
                            timerLayout.setVisibility(View.GONE);

                            if (timerLayout.getVisibility() == View.GONE) {
                                // MediaRecorder.stop() throws when called too soon after start or
                                // before start, so the discard path swallows that and still ends
                                // with the recorder released.
                                try {
                                    if (recorder != null) {
                                        recorder.stop();
                                        recorder.reset();
                                        recorder.release();
                                    }
                                } catch (Exception e) {
                                }

                                // A cancelled clip ends silently; only a clip that was too short
                                // gives the vibration as feedback.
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
                        // The coordinates are relative to the button, so a negative value means
                        // the finger moved left of or above it. Moving back inside clears the
                        // cancel flag.
                        if ((event.getX() < 0) || event.getY() < 0) {
                            isRemoveAudio = true;
                            timerText.setText(R.string.move_up_cancel);
                        } else {
                            isRemoveAudio = false;
                            timerText.setText(R.string.recording);
                        }
                }
                // Returning true for every action keeps this view receiving the MOVE and UP events
                // that the logic above relies on.
                return true;
            }

        });

        radioBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        shareLocationBtn.setOnClickListener(this);

        setUpAdapter();

        setUpEditFunction();

        // An exception from the emoji pager setup is swallowed so that the rest of the screen
        // still loads.
        try {
            setUpViewPager();
        } catch (Exception e) {

        }
        // Broadcast and page rooms always load the first page of up to 20 messages, then register
        // the room only after that load succeeds.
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
            // A room id that is null, the literal "null" or blank means no room exists yet, so one
            // is created instead of loading history.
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
}
