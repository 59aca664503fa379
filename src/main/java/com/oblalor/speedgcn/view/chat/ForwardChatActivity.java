/*
 * Lets the user pick recipients on two tabs and forward a chat message, shared text or a shared
 * image to each of them over the chat socket. The intent's "action" extra decides which payload
 * fields onCreate fills; the receiver keeps the button's counter in step with forwardList, the
 * static list of chosen recipients. On a click, group recipients are sent to through their stored
 * history room, and personal recipients first get a room from a socket createRoom call, with the
 * send done in its callback. Shared images are uploaded once before forwardToRoom runs, and the
 * upload id is sent as the message.
 */
package com.oblalor.speedgcn.view.chat;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyFragment;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.ServiceHttpPost;
import com.oblalor.speedgcn.model.chat.ForwardModel;
import com.oblalor.speedgcn.model.db.HistorySQL;
import com.oblalor.speedgcn.model.json.JUpload;
import com.oblalor.speedgcn.model.socket.SocketAction;
import com.oblalor.speedgcn.model.socket.SocketService;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForwardChatActivity extends MyActivity {

    /**
     * Static, so it outlives any one instance; onCreate clears it, so each new screen starts with
     * no recipients.
     */
    public static List<ForwardModel> forwardList = new ArrayList<>();
    private MyPagerAdapter adapter;
    private ViewPager pager;
    TextView mForwardBtn;
    /**
     * Base transaction id, user id plus seconds since the epoch, set on each click; forwardToRoom
     * appends loop indexes to it in place.
     */
    String transId;

    public static ForwardModel forwardModel;

    /**
     * Payload fields filled from intent extras in onCreate; any that the chosen action does not
     * set stay null.
     */
    public String type;
    public String action;
    public String msg;
    public String shareText;
    public String shareImageUri;
    public String images;
    public String feedId;
    public String filePath;
    public String isClicked;
    public String duration;
    public String totalBroadcastImages;
    public String pageID;

    private boolean receiverRegistered;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // Each ACTION_FORWARD_ARRAY_UPDATE broadcast redraws the button label from the current
            // size of forwardList, so the count is read fresh rather than tracked here.
            switch (intent.getAction()) {
                case "ACTION_FORWARD_ARRAY_UPDATE":
                    mForwardBtn.setText(getString(R.string.total_forward, String.valueOf(forwardList.size())));
                    break;
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("ONDESTROY");

        // Unregistering a receiver that was never registered throws, so the failure is caught and
        // ignored.
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            // already unregisterReceiver
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on the first resume only, so each broadcast is handled once, and unregistered
        // only in onDestroy, so the counter keeps updating while paused.
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("ACTION_FORWARD_ARRAY_UPDATE");

        try {
            if (broadcastReceiver != null && !receiverRegistered) {
                registerReceiver(broadcastReceiver, intentFilter);
                receiverRegistered = true;
            }
        } catch (Exception e) {
            // already registered
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in force when the layout is inflated.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forwardchat);

        setToolBarsName(R.string.forward);

        forwardList.clear();

        // A missing or unknown action leaves every payload field null.
        action = getIntent().getStringExtra("action");
        if (action != null) {
            switch (action) {
                case "forwardChat":
                    type = getIntent().getStringExtra("type");
                    msg = getIntent().getStringExtra("msg");
                    filePath = getIntent().getStringExtra("filePath");
                    duration = getIntent().getStringExtra("duration");

                    // Only broadcast-type forwards carry the page, image, feed and click extras;
                    // for other types those fields stay null.
                    if (type.equals("broadcast")) {
                        pageID = getIntent().getStringExtra("EXTRA_PAGE_ID");
                        images = getIntent().getStringExtra("images");
                        totalBroadcastImages = getIntent().getStringExtra("totalBroadcastImages");
                        feedId = getIntent().getStringExtra("feedId");
                        isClicked = getIntent().getStringExtra("isClicked");
                    }

                    break;
                case "sendTextFromOtherApp":
                    shareText = getIntent().getStringExtra("shareText");
                    type = getIntent().getStringExtra("type");
                    break;
                case "sendImageFromOtherApp":
                    shareImageUri = getIntent().getStringExtra("shareImageUri");
                    type = getIntent().getStringExtra("type");
                    break;
            }
        }

        pager = (ViewPager) findViewById(R.id.pager);
        mForwardBtn = (TextView) findViewById(R.id.forward_btn);

        adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabTextColors(Color.parseColor("#9F9F9F"), Color.parseColor("#fcae4d"));
        tabLayout.setupWithViewPager(pager);

        // Selecting or reselecting a tab moves the pager to that tab's position.
        tabLayout.setOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        pager.setCurrentItem(tab.getPosition());
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                        pager.setCurrentItem(tab.getPosition());
                    }
                });

        mForwardBtn.setText(getString(R.string.total_forward, "0"));

        // Converts 4 dp to pixels for the current screen, e.g. 8 px at a density of 2.0.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        mForwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!InternetChecking.isNetworkAvailable(ForwardChatActivity.this)) {
                    getData.noInternetDialog.show();
                } else {
                    // With no recipients chosen, the click does nothing.
                    if (forwardList.size() != 0) {
                        /* API CALL */
                        Long tsLong = System.currentTimeMillis() / 1000;
                        String timeStamp = tsLong.toString();

                        // E.g. user id "42" at 1000 seconds gives "421000".
                        transId = SaveData.getStringData("PREF_USER_ID") + timeStamp;

                        if (!action.equals("sendImageFromOtherApp")) {
                            forwardToRoom(null);
                        } else {
                            // The image is uploaded only once, into the room of the first chosen
                            // recipient; the upload id is then forwarded to every recipient.
                            if (forwardList.get(0).roomType.equals("publicGroup") || forwardList.get(0).roomType.equals("group")) {
                                uploadFile(forwardList.get(0).roomId);
                            } else {
                                // The action handed to the timer dismisses the loading dialog and
                                // shows the connection error; forwardToRoom and the upload failure
                                // paths stop this timer.
                                getData.startAPICountDownTimer(new MyAction() {
                                    @Override
                                    public void onSuccess() {
                                        super.onSuccess();
                                        DialogValidation.loadingDismiss();
                                        DialogValidation.showOneButtonDialog(ForwardChatActivity.this, R.string.unable_to_connect);
                                    }
                                });
                                DialogValidation.loadingShowWithoutTouch(ForwardChatActivity.this);
                                // The shared users list is reset to just the first recipient, so
                                // the created room is a one-to-one room with them.
                                users.clear();
                                users.add(forwardList.get(0).userId);

                                createRoom(new CreateRoom(), users, transId, new SocketAction() {
                                    @Override
                                    public void onSuccess(JSONObject json) throws JSONException {
                                        super.onSuccess(json);
                                        String room = json.getString("room");

                                        uploadFile(room);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }

    void forwardToRoom(final String data) {
        for (int i = 0; i < forwardList.size(); i++) {
            // The index is appended to the running value, not the base: with base "421000" the ids
            // are "4210000", "42100001", "421000012" for three recipients, so each send gets a
            // distinct id.
            transId = transId + i;
            if (forwardList.get(i).roomType.equals("publicGroup")
                    || forwardList.get(i).roomType.equals("group")) {
                // Group rooms are looked up in local history by room id and the current user's id;
                // without a stored record the recipient is skipped.
                historySQL = HistorySQL.getDataByRoomId(forwardList.get(i).roomId, SaveData.getStringData("PREF_USER_ID"));

                if (historySQL != null) {
                    switch (action) {
                        case "forwardChat":
                            sendMsg(new SendMessage(), feedId, images, "group", historySQL.roomId, type, transId, msg, new MyAction());
                            break;
                        case "sendTextFromOtherApp":
                            sendShareMsg(new SendMessage(), "group", historySQL.roomId, type, transId, shareText, new MyAction());
                            break;
                        case "sendImageFromOtherApp":
                            sendShareMsg(new SendMessage(), "group", historySQL.roomId, type, transId, data, new MyAction());
                            break;
                    }
                }
            } else {
                // Each personal recipient gets its own createRoom call; the shared users list is
                // refilled per loop pass before the call is made.
                users.clear();
                users.add(forwardList.get(i).userId);

                // The callback keeps this recipient's transId. It reads the action and payload
                // fields when the reply arrives.
                final String roomTransId = transId;
                createRoom(new CreateRoom(), users, transId, new SocketAction() {
                    @Override
                    public void onSuccess(JSONObject json) throws JSONException {
                        super.onSuccess(json);
                        String room = json.getString("room");

                        switch (action) {
                            case "forwardChat":
                                sendMsg(new SendMessage(), feedId, images, "personal", room, type, roomTransId, msg, new MyAction());
                                break;
                            case "sendTextFromOtherApp":
                                sendShareMsg(new SendMessage(), "personal", room, type, roomTransId, shareText, new MyAction());
                                break;
                            case "sendImageFromOtherApp":
                                sendShareMsg(new SendMessage(), "personal", room, type, roomTransId, data, new MyAction());
                                break;
                        }
                    }
                });
            }
        }

        // The done dialog is shown once the loop has issued every request, without waiting for the
        // socket replies; pressing its button closes the screen.
        DialogValidation.showOneButtonDialog(ForwardChatActivity.this, R.string.forward_done, new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                finish();
            }
        });

        // Ends the timer and loading dialog started by the click handler for the image path.
        getData.stopAPICountDownTimer();
        DialogValidation.loadingDismiss();
    }

    void uploadFile(String room) {
        try {
            // The share URI's path is made canonical, so "..", "." and links are resolved before
            // the location check below.
            File file = new File(new URI(shareImageUri).getPath()).getCanonicalFile();

            System.out.println("file = " + file);
            System.out.println("file.exists() = " + file.exists());

            // The file is sent only if it exists and lies outside this app's private data
            // directory; otherwise nothing is uploaded and no dialog is shown.
            if (file.exists() && !isInsideAppDataDir(file)) {
                ServiceHttpPost.uploadFile(room, file, new DataHandler<JUpload>(JUpload.class) {
                    @Override
                    public void onSuccess(JUpload data) {
                        System.out.println("upload Success");

                        // A reply without an id is treated like a failure: error dialog, timer
                        // stopped, loading dismissed.
                        if (data.id != null) {
                            System.out.println("data.id = " + data.id);

                            forwardToRoom(data.id);
                        } else {
                            DialogValidation.showOneButtonDialog(ForwardChatActivity.this, R.string.unable_to_connect);
                            getData.stopAPICountDownTimer();
                            DialogValidation.loadingDismiss();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        getData.stopAPICountDownTimer();
                        DialogValidation.loadingDismiss();
                        DialogValidation.showOneButtonDialog(ForwardChatActivity.this, R.string.unable_to_connect);
                    }
                });
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, so relative segments cannot move a path into or out of the data
     * directory.
     */
    private boolean isInsideAppDataDir(File file) throws IOException {
        String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
        String path = file.getCanonicalPath();
        // The separator check stops a sibling with a longer name from matching: with data dir
        // "/d/app", "/d/app/f" is inside but "/d/app2/f" is not.
        return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Tab titles come from a string array, so the number of tabs equals that array's length.
         */
        private final String[] TITLES = getResources().getStringArray(R.array.forward_tabs_name_list);

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            MyFragment fragment;

            // Position 1 is the history list; every other position, including 0, gets the friend
            // list.
            switch (position) {
                case 1:
                    fragment = new FragmentForwardHistoryList();
                    break;

                default:
                    fragment = new FragmentForwardFriendList();
                    break;
            }

            return fragment;
        }
    }

    /**
     * Indirection through a CreateRoom instance; the socket reply reaches socketAction on the UI
     * thread.
     */
    public void createRoom(CreateRoom createRoom, ArrayList<String> users, String transId, final SocketAction socketAction) {
        createRoom.createRoomB4SendChat(users, transId, socketAction);
    }

    public class CreateRoom {
        /**
         * Only the users list is passed to the socket; the transId parameter is not forwarded to
         * SocketService.createRoom.
         */
        void createRoomB4SendChat(ArrayList<String> users, String transId, final SocketAction socketAction) {
            SocketService.createRoom(users, null, null, new SocketAction() {
                @Override
                public void onSuccess(final JSONObject json) throws JSONException {
                    super.onSuccess(json);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null caller action is ignored; a JSONException thrown by the
                            // caller's handler is printed and not rethrown.
                            if (socketAction != null) {
                                try {
                                    socketAction.onSuccess(json);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Sends one chat message; for broadcast types the images JSON text becomes a list of strings
     * first.
     */
    public void sendMsg(SendMessage sendMessage, String feedId, String images, String roomType, String room, String type, String transId, String message, final MyAction action) {
        List<String> broadcastTypeImagesList = null;

        if (roomType != null && type != null) {
            // Image lists are built only for non-"page" rooms of broadcast type with images
            // present; e.g. "[\"a.jpg\",\"b.jpg\"]" becomes [a.jpg, b.jpg], and unparsable text
            // leaves the list null.
            if (!roomType.equals("page") && type.equals("broadcast") && images != null) {
                JSONArray jsonArray;
                try {
                    jsonArray = new JSONArray(images);
                    broadcastTypeImagesList = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        broadcastTypeImagesList.add(jsonArray.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        sendMessage.sendChatToSocket(feedId, broadcastTypeImagesList, roomType, room, message, type, transId, action);
    }

    public class SendMessage {
        /**
         * Sends through the socket with the unused fields as null; the reply is handled on the UI
         * thread.
         */
        void sendChatToSocket(String feedId, List<String> images, String roomType, String room, String message, String type, String transId, final MyAction action) {
            SocketService.sendChat(feedId, images, null, null, roomType, null, room, message, type, transId, new SocketAction() {
                @Override
                public void onSuccess(final JSONObject json) throws JSONException {
                    super.onSuccess(json);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // only succeeds when the reply carries a sender
                                json.getJSONObject("sender");
                                // If "sender" is missing the lookup throws, the exception is
                                // printed and the caller's action never runs.
                                if (action != null) {
                                    action.onSuccess();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Shared text or an upload id goes out as the message with no image list; feedId is read from
     * the activity field, not a parameter.
     */
    public void sendShareMsg(SendMessage sendMessage, String roomType, String room, String type, String transId, String message, final MyAction action) {
        sendMessage.sendChatToSocket(feedId, null, roomType, room, message, type, transId, action);
    }
}
