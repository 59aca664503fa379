/*
 * Shows the current owner's (PREF_USER_ID) stored friends in an expandable list grouped by first
 * letter, lets the user tick up to 40 of them, and invites the ticked ids into the room named by
 * the roomId extra. LoadFriendList and LoadFriendListFilter build the rows off the main thread
 * from BuddySQL. They leave out ids already listed in the room's HistorySQL record, then swap the
 * result into friendHashMap and friendArrayList. loadBuddyList refreshes the table from the server
 * through loadBuddyAsync, which then starts another LoadFriendList. The users list keeps the
 * selection across reloads and filtering.
 */
package com.oblalor.speedgcn.view.chat;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.chat.FriendDetailInfo;
import com.oblalor.speedgcn.model.chat.FriendHeaderInfo;
import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.db.HistorySQL;
import com.oblalor.speedgcn.model.json.JUser;
import com.oblalor.speedgcn.model.json.JUserCover;
import com.oblalor.speedgcn.model.socket.SocketAction;
import com.oblalor.speedgcn.model.socket.SocketService;
import com.oblalor.speedgcn.view.chat.adapter.InviteRoomAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class InviteRoomActivity extends MyActivity implements SearchView.OnQueryTextListener {

    SearchView mSearchView;
    Menu menu;

    /**
     * Room the ticked users are invited into. It also selects the HistorySQL record whose members
     * are dropped from the list.
     */
    String roomId;
    String action;
    Context context;
    String type, msg, filePath, duration;
    /**
     * Starts out null in onCreate. The first load to finish creates it and attaches it to
     * listview, and every later load only refreshes it.
     */
    InviteRoomAdapter adapter;
    /**
     * Serves as the invite button. After selections made through loadData's adapter, its label
     * shows a running count such as chat(3/40).
     */
    TextView chatBtn;
    ImageView groupImg;
    EditText groupName;

    /**
     * These four are filled by the generated ViewBinder during ButterKnife.bind in onCreate, and
     * they are null again after unbind.
     */
    @Bind(R.id.tryAgain)
    Button mTryAgain;
    @Bind(R.id.progressBar1)
    ProgressBar mProgressBar;
    @Bind(R.id.loadingLayout)
    RelativeLayout loadingLayout;
    @Bind(R.id.tryAgainLayout)
    LinearLayout mTryAgainLayout;

    /**
     * Stops the same receiver from being registered twice when onResume runs again after a pause.
     */
    private boolean receiverRegistered;
    /**
     * Closes this screen as soon as an ACTION_CREATED_ROOM broadcast arrives.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_CREATED_ROOM")) {
                finish();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for example if registration in onResume failed. That exception is swallowed
        // here.
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
        }

    }

    /**
     * The receiver is registered on the first resume only, so each broadcast is handled once.
     * Errors from registerReceiver are ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_CREATED_ROOM");

        try {
            if (broadcastReceiver != null && !receiverRegistered) {
                registerReceiver(broadcastReceiver, intentFilter);
                receiverRegistered = true;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Holds one group per header letter. Each load and rebuild ends by expanding every group
     * through expandAll.
     */
    ExpandableListView listview;
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated views use
        // it.
        setTheme(R.style.Theme_Example_No_ActionBar);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_groupchat);

        // Fills mTryAgain, mProgressBar, loadingLayout and mTryAgainLayout. loadAgain below reads
        // them, so binding has to come first.
        ButterKnife.bind(this);

        setToolBarsName(R.string.invite);

        roomId = getIntent().getStringExtra("roomId");
        action = getIntent().getStringExtra("action");
        // The forwarding extras are read only when action is exactly forwardChat. A missing action
        // or any other value leaves type, msg, filePath and duration null.
        if (action != null) {
            if (action.equals("forwardChat")) {
                type = getIntent().getStringExtra("type");
                msg = getIntent().getStringExtra("msg");
                filePath = getIntent().getStringExtra("filePath");
                duration = getIntent().getStringExtra("duration");
            }
        }

        context = this;
        adapter = null;

        listview = (ExpandableListView) findViewById(R.id.listview);
        chatBtn = (TextView) findViewById(R.id.chat_btn);
        chatBtn.setText(getString(R.string.invite));

        // Empties any earlier selection, so the screen opens with nothing ticked and the count
        // starts at zero.
        if (users.size() != 0) {
            users.removeAll(users);
        }

        // Shows cached friends right away when any are stored, and starts the server refresh
        // either way.
        loadAgain();

        chatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens while the owner has no stored buddies. With buddies but an empty
                // selection, the group_warning dialog is shown instead of sending an invite.
                if (BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID")).size() != 0) {
                    if (users.size() > 0) {
                        // Sends the ticked ids as strings. Closing the screen and broadcasting
                        // happen only in onSuccess, so without a success the screen stays open
                        // with the selection kept.
                        SocketService.inviteRoom(roomId, users, new SocketAction() {
                            @Override
                            public void onSuccess() {
                                // finish only schedules the close, so the rest of this callback
                                // still runs and can read users to build the names.
                                InviteRoomActivity.this.finish();

                                Intent intent = new Intent();
                                intent.setAction("ACTION_INVITE_ROOM");
                                String buddyName = null;

                                // Joins display names with commas and no spaces. Example with ids
                                // for A, B and C: i=0 gives "A,", i=1 gives "A,B," and i=2, the
                                // last index, gives "A,B,C". A single id skips the loop and yields
                                // just that name.
                                if (users.size() > 1) {
                                    for (int i = 0; i < users.size(); i++) {
                                        // Each name is looked up again in BuddySQL for the current
                                        // owner, so it reflects the stored row rather than the
                                        // list row.
                                        BuddySQL buddySQL = BuddySQL.getUserById(users.get(i), SaveData.getStringData("PREF_USER_ID"));
                                        if (i != (users.size() - 1)) {
                                            if (i == 0) {
                                                // If getData.getUserName throws for this buddy, its
                                                // raw userName is used for that entry instead.
                                                try {
                                                    buddyName = getData.getUserName(buddySQL.userNickName, buddySQL.userName) + ",";
                                                } catch (Exception e) {
                                                    buddyName = buddySQL.userName + ",";
                                                }

                                            } else {
                                                try {
                                                    buddyName = buddyName + getData.getUserName(buddySQL.userNickName, buddySQL.userName) + ",";
                                                } catch (Exception e) {
                                                    buddyName = buddyName + buddySQL.userName + ",";
                                                }

                                            }
                                        } else {
                                            try {
                                                buddyName = buddyName + getData.getUserName(buddySQL.userNickName, buddySQL.userName);
                                            } catch (Exception e) {
                                                buddyName = buddyName + buddySQL.userName;
                                            }
                                        }
                                    }
                                } else {
                                    BuddySQL buddySQL = BuddySQL.getUserById(users.get(0), SaveData.getStringData("PREF_USER_ID"));
                                    try {
                                        buddyName = getData.getUserName(buddySQL.userNickName, buddySQL.userName);
                                    } catch (Exception e) {
                                        buddyName = buddySQL.userName;
                                    }
                                }
                                // Receivers of ACTION_INVITE_ROOM find the joined names under the
                                // buddyName extra.
                                intent.putExtra("buddyName", buddyName);

                                InviteRoomActivity.this.sendBroadcast(intent);
                            }
                        });
                    } else {
                        try {
                            // Any exception while building or showing the warning dialog is caught
                            // and ignored, so the tap simply does nothing.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(R.string.group_warning)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } catch (Exception e) {

                        }
                    }
                }
            }
        });
    }

    /**
     * Runs from onCreate and from the try-again button. When the owner has stored buddies it lists
     * them from local data at once. When there are none, the loading layout stays up until the
     * server call fills the table. In both cases loadBuddyList then fetches the contact list
     * again.
     */
    @OnClick(R.id.tryAgain)
    public void loadAgain() {
        loadingLayout.setVisibility(View.GONE);

        List<BuddySQL> listBuddy = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));

        // loadingLayout is visible only when there is nothing local to show.
        if (listBuddy.size() == 0) {
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            // runOnUiThread runs the block at once when it is already called on the main thread,
            // as it is from onCreate and click handlers. AsyncTask.execute has to be called from
            // the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyApplication.printLog(InviteRoomActivity.this, SaveData.getStringData("PREF_USER_ID"));

                    MyApplication.printLog(InviteRoomActivity.this, Integer.valueOf(BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID")).size()));
                    // The table is checked again right before starting, so a load starts only
                    // while stored rows exist.
                    if (BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID")).size() != 0) {
                        new LoadFriendList().execute();
                    }
                }
            });
        }
        loadBuddyList();
    }

    /**
     * Creates the adapter if none exists yet, then refreshes the shown lists from the local table
     * on the main thread.
     */
    private void loadData() {
        if (adapter == null) {
            adapter = new InviteRoomAdapter(context, friendArrayList) {
                @Override
                public void onSelect(int groupPosition, int childPosition) {
                    // A tap toggles the row. A ticked friend is unticked and its id removed from
                    // users. An unticked friend is ticked and added only while fewer than 40 are
                    // chosen. Example: with 39 chosen, a tap makes 40 and the label reads
                    // chat(40/40); the next tap on an unticked row shows groupchat_limit and
                    // changes nothing.
                    if (friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).isTick()) {
                        friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).setTick(false);
                        users.remove(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getUserId()));
                        chatBtn.setText(getString(R.string.chat) + "(" + users.size() + "/40)");
                    } else {
                        if (users.size() < 40) {
                            friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).setTick(true);
                            users.add(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getUserId()));
                            chatBtn.setText(getString(R.string.chat) + "(" + users.size() + "/40)");
                        } else {
                            try {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage(R.string.groupchat_limit)
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } catch (Exception e) {

                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            };

            listview.setAdapter(adapter);
            // Child clicks apply the same toggle and 40-user cap as onSelect. Returning false
            // leaves the click unconsumed for ExpandableListView's own handling.
            listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                    if (friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).isTick()) {
                        friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).setTick(false);
                        users.remove(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getUserId()));
                        chatBtn.setText(getString(R.string.chat) + "(" + users.size() + "/40)");
                    } else {
                        if (users.size() < 40) {
                            friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).setTick(true);
                            users.add(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getUserId()));
                            chatBtn.setText(getString(R.string.chat) + "(" + users.size() + "/40)");
                        } else {
                            try {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage(R.string.groupchat_limit)
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } catch (Exception e) {

                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    return false;
                }
            });
        }

        // Refreshes and expands the current groups first. loadBuddyFromLocal then refreshes and
        // expands again with the rebuilt groups.
        adapter.notifyDataSetChanged();
        expandAll();

        if (BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID")).size() != 0) {
            loadBuddyFromLocal();
        }

    }

    /**
     * Rebuilds the shown groups on the main thread from every stored buddy whose isFriend is 1. A
     * friend is grouped by their edited name if it is not blank, otherwise by their nickname, or
     * by userName when the nickname is null or empty.
     */
    private void loadBuddyFromLocal() {
        friendArrayList.removeAll(friendArrayList);
        friendHashMap.clear();
        List<BuddySQL> listBuddy = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));

        for (int i = 0; i < listBuddy.size(); i++) {
            // A second lookup by id supplies userEditName and the BuddySQL row kept on the list
            // entry.
            buddySQL = BuddySQL.getUserById(String.valueOf(listBuddy.get(i).userID), SaveData.getStringData("PREF_USER_ID"));

            if (listBuddy.get(i).isFriend == 1) {

                // An edited name made only of whitespace counts as absent, so the nickname branch
                // is used.
                if (buddySQL.userEditName != null && buddySQL.userEditName.trim().length() != 0) {
                    FriendDetail friendDetail = new FriendDetail();

                    friendDetail.userId = Integer.valueOf(listBuddy.get(i).userID);
                    friendDetail.userName = listBuddy.get(i).userName;
                    try {
                        friendDetail.userNickName = listBuddy.get(i).userNickName;
                    } catch (Exception e) {
                        friendDetail.userNickName = "";
                    }
                    friendDetail.userEditName = buddySQL.userEditName;
                    friendDetail.userRequestId = 0;
                    friendDetail.subTitle = "";
                    // The tick comes from users, so a selection survives rebuilds and filtering:
                    // an id chosen earlier shows ticked again.
                    if (users.contains(listBuddy.get(i).userID.toString())) {
                        friendDetail.isTick = true;
                    } else {
                        friendDetail.isTick = false;
                    }
                    friendDetail.buddySQL = buddySQL;

                    try {
                        // hiddenName is the whole name in upper case and friendName is its first
                        // character. Example: edited name "bob" gives "BOB" and "B".
                        addToExpandable(0, buddySQL.userEditName.toUpperCase(), getFirstWord(buddySQL.userEditName).toUpperCase(), friendDetail);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    FriendDetail friendDetail = new FriendDetail();

                    friendDetail.userId = Integer.valueOf(listBuddy.get(i).userID);
                    friendDetail.userName = listBuddy.get(i).userName;
                    try {
                        friendDetail.userNickName = listBuddy.get(i).userNickName;
                    } catch (Exception e) {
                        friendDetail.userNickName = "";
                    }
                    friendDetail.userEditName = "";
                    friendDetail.userRequestId = 0;
                    friendDetail.subTitle = "";
                    if (users.contains(listBuddy.get(i).userID.toString())) {
                        friendDetail.isTick = true;
                    } else {
                        friendDetail.isTick = false;
                    }
                    friendDetail.buddySQL = buddySQL;

                    try {
                        // toUpperCase throws on a null nickname and getFirstWord throws on an
                        // empty one. Either case regroups the friend under userName.
                        addToExpandable(0, listBuddy.get(i).userNickName.toUpperCase(), getFirstWord(listBuddy.get(i).userNickName).toUpperCase(), friendDetail);
                    } catch (Exception e) {
                        addToExpandable(0, listBuddy.get(i).userName.toUpperCase(), getFirstWord(listBuddy.get(i).userName).toUpperCase(), friendDetail);
                    }
                }
            }
        }

        // adapter may still be null here, in which case the rebuilt lists are shown once an
        // adapter is attached to them.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            expandAll();
        }
    }

    /**
     * Builds rows the same way as loadBuddyFromLocal, but on the main thread and adding only
     * friends whose chosen name contains query in any case. It appends to the current lists
     * without clearing them first.
     */
    private void loadBuddyFromLocalFilter(String query) {
        List<BuddySQL> listBuddy = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));

        for (int i = 0; i < listBuddy.size(); i++) {
            buddySQL = BuddySQL.getUserById(String.valueOf(listBuddy.get(i).userID), SaveData.getStringData("PREF_USER_ID"));

            if (listBuddy.get(i).isFriend == 1) {

                if (buddySQL.userEditName != null && buddySQL.userEditName.trim().length() != 0) {
                    FriendDetail friendDetail = new FriendDetail();

                    friendDetail.userId = Integer.valueOf(listBuddy.get(i).userID);
                    friendDetail.userName = listBuddy.get(i).userName;
                    try {
                        friendDetail.userNickName = listBuddy.get(i).userNickName;
                    } catch (Exception e) {
                        friendDetail.userNickName = "";
                    }
                    friendDetail.userEditName = buddySQL.userEditName;
                    friendDetail.userRequestId = 0;
                    friendDetail.subTitle = "";
                    if (users.contains(listBuddy.get(i).userID.toString())) {
                        friendDetail.isTick = true;
                    } else {
                        friendDetail.isTick = false;
                    }
                    friendDetail.buddySQL = buddySQL;

                    try {
                        // Upper-casing both sides makes the match ignore case. Example: query
                        // "ann" matches an edited name "Joanna".
                        if (buddySQL.userEditName.toUpperCase().contains(query.toUpperCase())) {
                            addToExpandable(0, buddySQL.userEditName.toUpperCase(), getFirstWord(buddySQL.userEditName).toUpperCase(), friendDetail);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    FriendDetail friendDetail = new FriendDetail();
                    friendDetail.userId = Integer.valueOf(listBuddy.get(i).userID);
                    friendDetail.userName = listBuddy.get(i).userName;
                    try {
                        friendDetail.userNickName = listBuddy.get(i).userNickName;
                    } catch (Exception e) {
                        friendDetail.userNickName = "";
                    }
                    friendDetail.userEditName = "";
                    friendDetail.userRequestId = 0;
                    friendDetail.subTitle = "";
                    if (users.contains(listBuddy.get(i).userID.toString())) {
                        friendDetail.isTick = true;
                    } else {
                        friendDetail.isTick = false;
                    }
                    friendDetail.buddySQL = buddySQL;

                    try {
                        // A null or empty nickname throws here and falls back to matching
                        // userName, as in the unfiltered list.
                        getFirstWord(listBuddy.get(i).userNickName);
                        if (listBuddy.get(i).userNickName.toUpperCase().contains(query.toUpperCase())) {
                            addToExpandable(0, listBuddy.get(i).userNickName.toUpperCase(), getFirstWord(listBuddy.get(i).userNickName).toUpperCase(), friendDetail);
                        }
                    } catch (Exception e) {
                        if (listBuddy.get(i).userName.toUpperCase().contains(query.toUpperCase())) {
                            addToExpandable(0, listBuddy.get(i).userName.toUpperCase(), getFirstWord(listBuddy.get(i).userName).toUpperCase(), friendDetail);
                        }
                    }
                }
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
            expandAll();
        }
    }

    /**
     * Refreshes the local buddy table from the server. With no local rows it shows the spinner in
     * the loading layout. The try-again layout replaces the spinner when the timer's action fires,
     * when the server answers with a non-zero code, or when the call fails.
     */
    private void loadBuddyList() {
        List<BuddySQL> listBuddy = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));

        if (listBuddy.size() == 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            mTryAgainLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }

        // The timer's action only swaps the spinner for the try-again layout. It does not stop or
        // retry the contactList call.
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();

                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });

        Service.contactList(new DataHandler<JUserCover>(JUserCover.class) {

            @Override
            public void onSuccess(JUserCover re) {
                // Code 0 counts as success. A non-empty result is merged into the table in the
                // background, while an empty one removes every stored buddy of the owner and
                // empties the shown list.
                if (re.code == 0) {
                    if (re.results.size() != 0) {
                        loadBuddyAsync loadBuddyAsync = new loadBuddyAsync();
                        loadBuddyAsync.execute(re.results);
                    } else {
                        // loadBuddyAsync deletes stale rows only when it reaches the last server
                        // entry, so an empty result could not clear them there. This branch clears
                        // the table directly.
                        BuddySQL.deleteAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
                        friendArrayList.clear();
                        friendHashMap.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    loadingLayout.setVisibility(View.GONE);
                } else {
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Merges the server contact list into BuddySQL off the main thread, then reloads the shown
     * list from the updated table.
     */
    public class loadBuddyAsync extends AsyncTask<List<JUser>, List<JUser>, List<JUser>> {
        @Override
        protected void onPostExecute(List<JUser> result) {
            super.onPostExecute(result);

            // onPostExecute already runs on the main thread, so runOnUiThread runs this block at
            // once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyApplication.printLog(InviteRoomActivity.this, SaveData.getStringData("PREF_USER_ID"));

                    MyApplication.printLog(InviteRoomActivity.this, Integer.valueOf(BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID")).size()));
                    if (BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID")).size() != 0) {
                        new LoadFriendList().execute();
                    }
                }

            });
        }

        @Override
        protected List<JUser> doInBackground(List<JUser>... params) {
            // Each server user updates its existing row for this owner, or is inserted as a new
            // row when none is found.
            for (JUser data : params[0]) {
                BuddySQL buddySQL = BuddySQL.getUserById(data.userID.toString(), SaveData.getStringData("PREF_USER_ID"));
                if (buddySQL != null) {
                    BuddySQL.update(buddySQL, data);
                } else {
                    BuddySQL.insert(InviteRoomActivity.this, data);
                }
            }

            // Collects the ids of local rows marked as friends, before crossing off the ones the
            // server still sends.
            ArrayList<String> listUser = new ArrayList<>();
            List<BuddySQL> listBuddy = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
            for (BuddySQL db : listBuddy) {
                if (db.isFriend == 1) {
                    listUser.add(db.userID);
                }
            }

            // Local friends missing from the server list are deleted after the last entry
            try {
                // Example: local friends 1, 2 and 3, and server users 1 and 3. Crossing off 1 and
                // then 3 leaves 2, and at i = 1, the last index, user 2 is deleted for this owner.
                for (int i = 0; i < params[0].size(); i++) {
                    String friendUserId = params[0].get(i).userID.toString();

                    if (listUser.contains(friendUserId)) {
                        listUser.remove(friendUserId);
                    }

                    try {
                        if (i == (params[0].size() - 1)) {
                            for (int j = 0; j < listUser.size(); j++) {
                                BuddySQL.deleteUser(listUser.get(j), SaveData.getStringData("PREF_USER_ID"));
                            }
                        }
                    } catch (Exception e) {
                        // A failed delete is only printed. The remaining stale ids in that pass
                        // are skipped.
                        System.out.println("Check Error = " + e);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always returns null, and onPostExecute does not read the result.
            return null;
        }
    }

    /**
     * Called on each change of the search text. It empties the shown lists at once, then starts a
     * full LoadFriendList for blank text or LoadFriendListFilter otherwise. The task fills the
     * lists again when it finishes. With no stored buddies nothing starts and the list stays
     * empty.
     */
    public void filterData(final String query) {
        friendArrayList.clear();
        friendHashMap.clear();

        // Whitespace-only text counts as blank. Example: "  " reloads every friend.
        if (query.trim().length() == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID")).size() != 0) {
                        new LoadFriendList().execute();
                    }
                }
            });
        } else if (BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID")).size() != 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID")).size() != 0) {
                        new LoadFriendListFilter(query).execute();
                    }
                }
            });
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the matching groups into its own headers and groups in doInBackground, then swaps
     * them into the shown lists in onPostExecute.
     */
    public class LoadFriendListFilter extends AsyncTask<String, String, Void> {
        String query;

        public LoadFriendListFilter(String query) {
            // The query is lower-cased here but upper-cased again when compared, so matching
            // ignores case either way.
            this.query = query.toLowerCase();
        }

        // built off the main thread, then handed to the adapter's lists in onPostExecute
        LinkedHashMap<String, FriendHeaderInfo> headers = new LinkedHashMap<>();
        ArrayList<FriendHeaderInfo> groups = new ArrayList<>();

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The shown lists change only here on the main thread, so the adapter sees them only
            // once they are complete.
            friendArrayList.clear();
            friendHashMap.clear();
            friendHashMap.putAll(headers);
            friendArrayList.addAll(groups);

            // Creates the adapter when this is the first load to finish. This onSelect keeps users
            // and the ticks in step with the 40 cap but leaves the button label as it is.
            if (adapter == null) {
                adapter = new InviteRoomAdapter(context, friendArrayList) {
                    @Override
                    public void onSelect(int groupPosition, int childPosition) {
                        if (friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).isTick()) {
                            friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).setTick(false);
                            users.remove(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getUserId()));
                        } else {
                            if (users.size() < 40) {
                                friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).setTick(true);
                                users.add(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getUserId()));
                            } else {
                                try {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setMessage(R.string.groupchat_limit)
                                            .setCancelable(false)
                                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                } catch (Exception e) {

                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                };

                listview.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
            expandAll();
        }

        @Override
        protected Void doInBackground(String... param) {
            List<BuddySQL> listBuddy = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));

            // buddyId in the room's record is parsed as a JSON array of id strings. Each buddy
            // whose userID equals one of those strings is removed before rows are built.
            historySQL = HistorySQL.getDataByRoomId(roomId, SaveData.getStringData("PREF_USER_ID"));

            // Leave out buddies who are already in the room
            if (historySQL != null) {
                if (historySQL.buddyId != null && historySQL.buddyId.trim().length() != 0) {
                    try {
                        JSONArray json_array2 = new JSONArray(historySQL.buddyId);
                        String[] jsons2 = new String[json_array2.length()];
                        // Walking listBuddy backwards keeps the indexes still to be visited valid
                        // after remove(i).
                        for (int i = (listBuddy.size() - 1); i >= 0; i--) {
                            for (int j = 0; j < json_array2.length(); j++) {
                                try {
                                    if (listBuddy.get(i).userID.equals(json_array2.getString(j))) {
                                        listBuddy.remove(i);
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON leaves listBuddy whole, so nobody is excluded.
                        e.printStackTrace();
                    }
                }
            }

            for (int i = 0; i < listBuddy.size(); i++) {
                BuddySQL buddySQL = BuddySQL.getUserById(String.valueOf(listBuddy.get(i).userID), SaveData.getStringData("PREF_USER_ID"));

                if (listBuddy.get(i).isFriend == 1) {

                    if (buddySQL.userEditName != null && buddySQL.userEditName.trim().length() != 0) {
                        FriendDetail friendDetail = new FriendDetail();

                        friendDetail.userId = Integer.valueOf(listBuddy.get(i).userID);
                        friendDetail.userName = listBuddy.get(i).userName;
                        try {
                            friendDetail.userNickName = listBuddy.get(i).userNickName;
                        } catch (Exception e) {
                            friendDetail.userNickName = "";
                        }
                        friendDetail.userEditName = buddySQL.userEditName;
                        friendDetail.userRequestId = 0;
                        friendDetail.subTitle = "";
                        if (users.contains(listBuddy.get(i).userID.toString())) {
                            friendDetail.isTick = true;
                        } else {
                            friendDetail.isTick = false;
                        }
                        friendDetail.buddySQL = buddySQL;

                        try {
                            if (buddySQL.userEditName.toUpperCase().contains(query.toUpperCase())) {
                                // Writes into this task's own headers and groups, not the shown
                                // lists, because this code runs off the main thread.
                                addToExpandable(headers, groups, 0, buddySQL.userEditName.toUpperCase(), getFirstWord(buddySQL.userEditName).toUpperCase(), friendDetail);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        FriendDetail friendDetail = new FriendDetail();
                        friendDetail.userId = Integer.valueOf(listBuddy.get(i).userID);
                        friendDetail.userName = listBuddy.get(i).userName;
                        try {
                            friendDetail.userNickName = listBuddy.get(i).userNickName;
                        } catch (Exception e) {
                            friendDetail.userNickName = "";
                        }
                        friendDetail.userEditName = "";
                        friendDetail.userRequestId = 0;
                        friendDetail.subTitle = "";
                        if (users.contains(listBuddy.get(i).userID.toString())) {
                            friendDetail.isTick = true;
                        } else {
                            friendDetail.isTick = false;
                        }
                        friendDetail.buddySQL = buddySQL;

                        try {
                            // A null or empty nickname throws here and falls back to matching
                            // userName, as in the unfiltered list.
                            getFirstWord(listBuddy.get(i).userNickName);
                            if (listBuddy.get(i).userNickName.toUpperCase().contains(query.toUpperCase())) {
                                addToExpandable(headers, groups, 0, listBuddy.get(i).userNickName.toUpperCase(), getFirstWord(listBuddy.get(i).userNickName).toUpperCase(), friendDetail);
                            }
                        } catch (Exception e) {
                            if (listBuddy.get(i).userName.toUpperCase().contains(query.toUpperCase())) {
                                addToExpandable(headers, groups, 0, listBuddy.get(i).userName.toUpperCase(), getFirstWord(listBuddy.get(i).userName).toUpperCase(), friendDetail);
                            }
                        }
                    }
                }
            }

            return null;
        }
    }

    /**
     * Returns the first character as a string. Example: "bob" gives "b". It throws
     * StringIndexOutOfBoundsException on an empty name and NullPointerException on null, and
     * callers use those exceptions to fall back to another name.
     */
    private String getFirstWord(String name) {
        char temp = name.charAt(0);
        return String.valueOf(temp);
    }

    /**
     * getGroupCount is read from the adapter. Every caller here reaches this only after an adapter
     * has been assigned.
     */
    private void expandAll() {
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            listview.expandGroup(i);
        }
    }

    /**
     * Builds the full friend list, minus current room members, off the main thread and swaps it
     * into the shown lists when it finishes.
     */
    public class LoadFriendList extends AsyncTask<String, String, Void> {

        // built off the main thread, then handed to the adapter's lists in onPostExecute
        LinkedHashMap<String, FriendHeaderInfo> headers = new LinkedHashMap<>();
        ArrayList<FriendHeaderInfo> groups = new ArrayList<>();

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            friendArrayList.clear();
            friendHashMap.clear();
            friendHashMap.putAll(headers);
            friendArrayList.addAll(groups);

            // On the first completion it also creates the adapter and calls findRoom for this
            // room. findRoom's success runs one more LoadFriendList. The adapter already exists by
            // then, so that reload skips this branch and does not call findRoom again, and the
            // chain stops after one round.
            if (adapter == null) {
                adapter = new InviteRoomAdapter(context, friendArrayList) {
                    @Override
                    public void onSelect(int groupPosition, int childPosition) {
                        if (friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).isTick()) {
                            friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).setTick(false);
                            users.remove(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getUserId()));
                        } else {
                            if (users.size() < 40) {
                                friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).setTick(true);
                                users.add(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getUserId()));
                            } else {
                                try {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setMessage(R.string.groupchat_limit)
                                            .setCancelable(false)
                                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                } catch (Exception e) {

                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                };

                // The adapter wraps friendArrayList itself, so later swaps into that list appear
                // after notifyDataSetChanged.
                listview.setAdapter(adapter);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findRoom(roomId, new SocketAction() {
                            @Override
                            public void onSuccess() {
                                super.onSuccess();

                                if (BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID")).size() != 0) {
                                    new LoadFriendList().execute();
                                }
                            }
                        });
                    }
                });
            }
            // Runs on every completion, including the first, so the new groups show and expand at
            // once.
            adapter.notifyDataSetChanged();
            expandAll();
        }

        @Override
        protected Void doInBackground(String... params) {
            List<BuddySQL> listBuddy = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));

            historySQL = HistorySQL.getDataByRoomId(roomId, SaveData.getStringData("PREF_USER_ID"));

            // Leave out buddies who are already in the room
            if (historySQL != null) {
                if (historySQL.buddyId != null && historySQL.buddyId.trim().length() != 0) {
                    try {
                        JSONArray json_array2 = new JSONArray(historySQL.buddyId);
                        String[] jsons2 = new String[json_array2.length()];
                        for (int i = (listBuddy.size() - 1); i >= 0; i--) {
                            for (int j = 0; j < json_array2.length(); j++) {
                                try {
                                    if (listBuddy.get(i).userID.equals(json_array2.getString(j))) {
                                        listBuddy.remove(i);
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            for (int i = 0; i < listBuddy.size(); i++) {
                BuddySQL buddySQL = BuddySQL.getUserById(String.valueOf(listBuddy.get(i).userID), SaveData.getStringData("PREF_USER_ID"));

                if (listBuddy.get(i).isFriend == 1) {

                    if (buddySQL.userEditName != null && buddySQL.userEditName.trim().length() != 0) {
                        FriendDetail friendDetail = new FriendDetail();

                        friendDetail.userId = Integer.valueOf(listBuddy.get(i).userID);
                        friendDetail.userName = listBuddy.get(i).userName;
                        try {
                            friendDetail.userNickName = listBuddy.get(i).userNickName;
                        } catch (Exception e) {
                            friendDetail.userNickName = "";
                        }
                        friendDetail.userEditName = buddySQL.userEditName;
                        friendDetail.userRequestId = 0;
                        friendDetail.subTitle = "";
                        if (users.contains(listBuddy.get(i).userID.toString())) {
                            friendDetail.isTick = true;
                        } else {
                            friendDetail.isTick = false;
                        }
                        friendDetail.buddySQL = buddySQL;

                        try {
                            // Unlike the filter task, every friend that survives the room
                            // exclusion is added here.
                            addToExpandable(headers, groups, 0, buddySQL.userEditName.toUpperCase(), getFirstWord(buddySQL.userEditName).toUpperCase(), friendDetail);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        FriendDetail friendDetail = new FriendDetail();
                        friendDetail.userId = Integer.valueOf(listBuddy.get(i).userID);
                        friendDetail.userName = listBuddy.get(i).userName;
                        try {
                            friendDetail.userNickName = listBuddy.get(i).userNickName;
                        } catch (Exception e) {
                            friendDetail.userNickName = "";
                        }
                        friendDetail.userEditName = "";
                        friendDetail.userRequestId = 0;
                        friendDetail.subTitle = "";
                        if (users.contains(listBuddy.get(i).userID.toString())) {
                            friendDetail.isTick = true;
                        } else {
                            friendDetail.isTick = false;
                        }
                        friendDetail.buddySQL = buddySQL;

                        try {
                            // A null or empty nickname makes toUpperCase or getFirstWord throw,
                            // and the friend is grouped under userName instead.
                            addToExpandable(headers, groups, 0, listBuddy.get(i).userNickName.toUpperCase(), getFirstWord(listBuddy.get(i).userNickName).toUpperCase(), friendDetail);
                        } catch (Exception e) {
                            addToExpandable(headers, groups, 0, listBuddy.get(i).userName.toUpperCase(), getFirstWord(listBuddy.get(i).userName).toUpperCase(), friendDetail);
                        }
                    }
                }
            }

            return null;
        }
    }

    // Expandable list View/////////////////////////////////////////////////////

    private LinkedHashMap<String, FriendHeaderInfo> friendHashMap = new LinkedHashMap<>();
    /**
     * These hold the shown groups. friendHashMap finds a header by its name, and friendArrayList
     * holds the same header objects in sorted order for the adapter. Every load clears or refills
     * both together.
     */
    private ArrayList<FriendHeaderInfo> friendArrayList = new ArrayList<>();

    /**
     * Adds directly into the shown lists. It is used by the rebuilds that run on the main thread.
     */
    private int addToExpandable(int type, String hiddenName, String friendName, FriendDetail friendDetail) {
        return addToExpandable(friendHashMap, friendArrayList, type, hiddenName, friendName, friendDetail);
    }

    /** As above, into the given map and list (a load's own, built off the main thread). */
    private int addToExpandable(LinkedHashMap<String, FriendHeaderInfo> friendHashMap, ArrayList<FriendHeaderInfo> friendArrayList,
                                int type, String hiddenName, String friendName, FriendDetail friendDetail) {
        int index;
        // Headers are keyed by getData.getFriendValidName of the first letter. A new key creates a
        // header carrying hiddenName and type, and the list is re-sorted by FriendHeaderInfo's
        // natural order after each new header.
        String headerName = getData.getFriendValidName(friendName);

        FriendHeaderInfo friendHeaderInfo = friendHashMap.get(headerName);
        if (friendHeaderInfo == null) {
            friendHeaderInfo = new FriendHeaderInfo();
            friendHeaderInfo.setName(headerName);
            friendHeaderInfo.setHiddenName(hiddenName);
            friendHeaderInfo.setType(type);
            friendHashMap.put(headerName, friendHeaderInfo);
            friendArrayList.add(friendHeaderInfo);
            Collections.sort(friendArrayList);
        }

        ArrayList<FriendDetailInfo> friendDetailList = friendHeaderInfo.getFriendDetailList();
        int listSize = friendDetailList.size();
        listSize++;

        //check same friend id
        for (int i = 0; i < friendDetailList.size(); i++) {
            // A user id already in this group is not added twice. The call then returns that
            // entry's child position rather than the group's position.
            if (friendDetailList.get(i).getUserId() == friendDetail.userId) {
                return i;
            }
        }

        // The row is copied field by field from FriendDetail, so later changes to the FriendDetail
        // object's fields do not reach the shown row.
        FriendDetailInfo friendDetailInfo = new FriendDetailInfo();
        friendDetailInfo.setUserName(friendDetail.userName);
        friendDetailInfo.setUserNickName(friendDetail.userNickName);
        friendDetailInfo.setUserEditName(friendDetail.userEditName);
        friendDetailInfo.setUserId(friendDetail.userId);
        friendDetailInfo.setUserRequestId(friendDetail.userRequestId);
        friendDetailInfo.setSubTitle(friendDetail.subTitle);
        friendDetailInfo.setTick(friendDetail.isTick);
        friendDetailInfo.setBuddySQL(friendDetail.buddySQL);

        friendDetailList.add(friendDetailInfo);

        friendHeaderInfo.setFriendDetailList(friendDetailList);
        // Returns the header's position in the sorted list after the insert. The callers in this
        // class ignore the result.
        index = friendArrayList.indexOf(friendHeaderInfo);

        return index;
    }

    /**
     * Carries one friend row before addToExpandable copies it into a FriendDetailInfo. Every
     * builder in this class sets userRequestId to 0 and subTitle to an empty string.
     */
    public class FriendDetail {
        public long userId;
        public long userRequestId;
        public String userName;
        public String userNickName;
        public String userEditName;
        public String subTitle;
        public boolean isTick;
        public BuddySQL buddySQL;
    }

    // Search View/////////////////////////////////////////////////////

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true whatever the superclass returns, so the options menu is displayed.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every change of the text rebuilds the list through filterData. Returning false leaves
        // SearchView's default handling in place.
        System.out.println("newText = " + newText);
        filterData(newText);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing because the list already follows each change. Returning false
        // lets SearchView handle the submit itself.
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bool = false;
        switch (item.getItemId()) {
            // The toolbar's home button behaves like the back button and closes this screen.
            case android.R.id.home:
                onBackPressed();
                bool = true;

                break;

            default:
                bool = super.onOptionsItemSelected(item);
                break;
        }

        return bool;
    }
}
