/*
 * Lets the user pick friends and contacts to add to an existing broadcast, then sends those picks
 * to the server. On create, it empties the shared static selection lists MyActivity.users and
 * MyActivity.contacts, builds an expandable list from the local database and asks the server for
 * the contact list. loadBuddyAsync syncs that reply into BuddySQL and rebuilds the list again.
 * People already named in the room's HistorySQL record are left out, and rows are grouped under
 * the upper-cased first character of their display name. Ticks add IDs to users or contacts, up to
 * 40 in total, and the invite button posts them and closes the screen on success.
 */
package com.oblalor.speedgcn.view.chat.boardcast;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.db.ExternalBuddiesSQL;
import com.oblalor.speedgcn.model.db.GroupListSQL;
import com.oblalor.speedgcn.model.db.HistorySQL;
import com.oblalor.speedgcn.model.json.JUser;
import com.oblalor.speedgcn.model.json.JUserCover;
import com.oblalor.speedgcn.model.json.Transporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Uses the support SearchView. The activity itself listens for query changes and for clicks on the
 * invite, retry and find-friend buttons.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class InviteBroadcastActivity extends MyActivity implements SearchView.OnQueryTextListener, View.OnClickListener {

    /**
     * Set to this in onCreate. It serves as the Context for the adapter and for the alert dialogs.
     */
    Context context;
    ExpandableListView listview;
    @Bind(R.id.progressBar1)
    ProgressBar mProgressBar;
    TextView findFriendBtn;
    LinearLayout noFriendLayout;
    TextView chatBtn;
    ImageView groupImg;
    EditText groupName;
    GroupListSQL grouplist;
    /**
     * Extra read in onCreate. It names the broadcast that the selected users and contacts are
     * invited to.
     */
    String broadcastId;
    Menu menu;
    /**
     * Keeps onResume from registering the receiver again on later resumes. It is never reset, so
     * registration happens at most once per instance.
     */
    private boolean receiverRegistered;
    /**
     * Closes this screen whenever an ACTION_CREATED_ROOM broadcast arrives while it is registered.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_CREATED_ROOM")) {
                finish();
            }
        }
    };
    SearchView mSearchView;
    /**
     * Extra read in onCreate. It picks the HistorySQL record whose broadcast member IDs are hidden
     * from the list.
     */
    String roomId;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver was never registered, for example when
        // onResume did not run. The empty catch absorbs that.
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The filter matches only ACTION_CREATED_ROOM, which is the one action the receiver checks
        // for.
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

    @Bind(R.id.tryAgain)
    Button mTryAgain;
    @Bind(R.id.loadingLayout)
    RelativeLayout loadingLayout;
    @Bind(R.id.tryAgainLayout)
    LinearLayout mTryAgainLayout;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that it applies to the views inflated
        // afterwards.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_groupchat);
        // Fills the @Bind fields. It must follow setContentView so the views exist, and it must
        // come before any use of mTryAgain, mProgressBar, loadingLayout or mTryAgainLayout.
        ButterKnife.bind(this);
        setToolBarsName(R.string.invite);
        // load variable
        context = this;
        // A null adapter makes loadData create and attach a fresh one.
        adapter = null;
        roomId = getIntent().getStringExtra("roomId");
        broadcastId = getIntent().getStringExtra("broadcastId");

        listview = (ExpandableListView) findViewById(R.id.listview);

        findFriendBtn = (TextView) findViewById(R.id.find_friend_btn);
        noFriendLayout = (LinearLayout) findViewById(R.id.no_friend_layout);
        chatBtn = (TextView) findViewById(R.id.chat_btn);


        noFriendLayout.setVisibility(View.GONE);

        chatBtn.setText(getString(R.string.invite));

        // These lists are static and shared across screens. Any earlier selection is emptied here
        // before this screen starts ticking.
        if (MyActivity.users.size() != 0) {
            MyActivity.users.removeAll(MyActivity.users);
        }
        if (MyActivity.contacts.size() != 0) {
            MyActivity.contacts.removeAll(MyActivity.contacts);
        }

        // The loading overlay appears only when the user has no stored buddies. Otherwise the
        // cached list stays visible while the server call runs.
        loadingLayout.setVisibility(View.GONE);
        // show loading when no friend is stored yet
        List<BuddySQL> buddyList = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
        if (buddyList.size() == 0) {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        chatBtn.setOnClickListener(this);
        mTryAgain.setOnClickListener(this);
        findFriendBtn.setOnClickListener(this);

        // Builds the list from the database first, then starts the server fetch.
        loadAgain();
    }

    /**
     * Sends the picked IDs to the server. A countdown timer runs alongside the call; if its action
     * fires, the unable-to-connect dialog is shown and the loading dialog dismissed. Both server
     * callbacks stop the timer.
     */
    void broadcastGroupInviteMember() {
        // Without a network, only the no-internet dialog is shown and nothing is sent.
        if (!InternetChecking.isNetworkAvailable(this)) {
            getData.noInternetDialog.show();
        } else {
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(InviteBroadcastActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
            DialogValidation.loadingShow(this);
            // On code 0 it broadcasts ACTION_INVITE_BROADCAST for any registered receivers, then
            // closes this screen. Any other code shows the connection error. The loading dialog is
            // dismissed in every branch.
            Service.broadcastGroupInviteMember(broadcastId, MyActivity.users, MyActivity.contacts, new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter transporter) {
                    if (transporter.code == 0) {
                        Intent transfer = new Intent();
                        transfer.setAction("ACTION_INVITE_BROADCAST");
                        sendBroadcast(transfer);
                        finish();
                    } else {
                        DialogValidation.showOneButtonDialog(InviteBroadcastActivity.this, R.string.unable_to_connect);
                    }
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable error) {
                    getData.stopAPICountDownTimer();
                    DialogValidation.showOneButtonDialog(InviteBroadcastActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }

    /**
     * Clears both list structures in place, rebuilds them from the database, then refreshes from
     * the server.
     */
    private void loadAgain() {
        friendArrayList.removeAll(friendArrayList);
        friendHashMap.clear();
        loadData();
        listBuddyGroup();
    }

    /**
     * Created once by loadData over friendArrayList itself. Every reload therefore changes that
     * list in place rather than replacing it, so the adapter keeps seeing the current data.
     */
    SelectBroadcastUserListAdapter adapter;

    private void loadData() {


        // The adapter and the child-click listener are created only on the first call. Later calls
        // just refresh and reload.
        if (adapter == null) {
            adapter = new SelectBroadcastUserListAdapter(context, friendArrayList) {
                // Toggles the tick on the child at the given positions. A BuddySQL row contributes
                // its userID to users. An external row contributes its UserID to users when it is
                // a member, and its ContactID to contacts otherwise. Unticking removes the same
                // string.
                @Override
                public void onSelect(int groupPosition, int childPosition) {
                    if (friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).isTick()) {
                        friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).setTick(false);
                        if (friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getBuddySQL() != null) {
                            MyActivity.users.remove(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getBuddySQL().userID));
                        } else {
                            if (friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getExternalBuddySQL().isMember) {
                                MyActivity.users.remove(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getExternalBuddySQL().UserID));
                            } else {
                                MyActivity.contacts.remove(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getExternalBuddySQL().ContactID));
                            }
                        }
                    } else {
                        // A new tick is allowed only while the combined selection is under 40.
                        // With 39 picked, a tick is accepted and makes 40; the next attempt shows
                        // the groupchat_limit dialog instead.
                        if (MyActivity.users.size() + MyActivity.contacts.size() < 40) {
                            friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).setTick(true);
                            if (friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getBuddySQL() != null) {
                                MyActivity.users.add(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getBuddySQL().userID));
                            } else {
                                if (friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getExternalBuddySQL().isMember) {
                                    MyActivity.users.add(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getExternalBuddySQL().UserID));
                                } else {
                                    MyActivity.contacts.add(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getExternalBuddySQL().ContactID));
                                }
                            }
                        } else {
                            // Any exception from building or showing the dialog is ignored, and
                            // the tick stays off.
                            try {
                                AlertDialog.Builder builder = new AlertDialog.Builder(InviteBroadcastActivity.this.context);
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
                    // Redraws the rows so the new tick state shows.
                    adapter.notifyDataSetChanged();
                }
            };
            listview.setAdapter(adapter);
            // Row taps apply the same toggle and 40-item limit as onSelect, so tapping the row and
            // using the adapter's select action behave alike.
            listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    if (friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).isTick()) {
                        friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).setTick(false);
                        if (friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getBuddySQL() != null) {
                            MyActivity.users.remove(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getBuddySQL().userID));
                        } else {
                            if (friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getExternalBuddySQL().isMember) {
                                MyActivity.users.remove(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getExternalBuddySQL().UserID));
                            } else {
                                MyActivity.contacts.remove(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getExternalBuddySQL().ContactID));
                            }
                        }
                    } else {
                        if (MyActivity.users.size() + MyActivity.contacts.size() < 40) {
                            friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).setTick(true);
                            if (friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getBuddySQL() != null) {
                                MyActivity.users.add(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getBuddySQL().userID));
                            } else {
                                if (friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getExternalBuddySQL().isMember) {
                                    MyActivity.users.add(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getExternalBuddySQL().UserID));
                                } else {
                                    MyActivity.contacts.add(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getExternalBuddySQL().ContactID));
                                }
                            }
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
                    // Returning false reports the click as not consumed by this listener.
                    return false;
                }
            });
        }

        // Runs on every call once the adapter exists. It then repopulates the list from the
        // database with the room's existing members filtered out.
        adapter.notifyDataSetChanged();
        expandAll();
        loadExternalBuddiesFromDB();
    }

    /**
     * Returns only the first character, which becomes the section header. An empty string makes
     * charAt throw StringIndexOutOfBoundsException.
     */
    private String getFirstWord(String text) {
        char firstChar = text.charAt(0);
        return String.valueOf(firstChar);
    }

    /**
     * Carrier passed to addToExpandable. The callers set exactly one of buddySQL or
     * externalBuddySQL, and a true isTick forces the row to start ticked.
     */
    public class FriendDetail {
        public BuddySQL buddySQL;
        public ExternalBuddiesSQL externalBuddySQL;
        public boolean isTick;
    }

    /**
     * Expands every group so all rows are visible without tapping a header. It is called after
     * each rebuild because the group count may change.
     */
    private void expandAll() {
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            listview.expandGroup(i);
        }
    }

    /**
     * Maps each header letter to its group so an existing group can be found by key. It is kept in
     * step with friendArrayList, the ordered list the adapter shows.
     */
    private LinkedHashMap<String, SelectBroadcastUserListHeader> friendHashMap = new LinkedHashMap<>();
    private ArrayList<SelectBroadcastUserListHeader> friendArrayList = new ArrayList<>();

    /**
     * Appends one row under the given header letter, creating the group on first use. The group
     * list is re-sorted only when a group is added, which requires SelectBroadcastUserListHeader
     * to be Comparable. A row starts ticked when FriendDetail asks for it or its ID is already in
     * users or contacts. That way a search or reload keeps earlier picks; for example, contact ID
     * 7 held in contacts still shows ticked after filtering.
     */
    private void addToExpandable(String header, FriendDetail friendDetail) {

        SelectBroadcastUserListHeader friendInfo = friendHashMap.get(header);
        if (friendInfo == null) {
            friendInfo = new SelectBroadcastUserListHeader();
            friendInfo.setGroupName(header);
            friendHashMap.put(header, friendInfo);
            friendArrayList.add(friendInfo);
            // sort header
            Collections.sort(friendArrayList);
        }

        ArrayList<SelectBroadcastUserListChild> friendDetailInfoList = friendInfo.getFriendDetailList();
        SelectBroadcastUserListChild friendDetailInfo = new SelectBroadcastUserListChild();
        friendDetailInfo.setBuddySQL(friendDetail.buddySQL);
        friendDetailInfo.setExternalBuddySQL(friendDetail.externalBuddySQL);
        boolean picked;
        // The ID checked mirrors the one added on tick: buddy userID, member UserID or non-member
        // ContactID, each as a string.
        if (friendDetail.buddySQL != null) {
            picked = MyActivity.users.contains(String.valueOf(friendDetail.buddySQL.userID));
        } else if (friendDetail.externalBuddySQL.isMember) {
            picked = MyActivity.users.contains(String.valueOf(friendDetail.externalBuddySQL.UserID));
        } else {
            picked = MyActivity.contacts.contains(String.valueOf(friendDetail.externalBuddySQL.ContactID));
        }
        friendDetailInfo.setTick(friendDetail.isTick || picked);
        friendDetailInfoList.add(friendDetailInfo);

        friendInfo.setFriendDetailList(friendDetailInfoList);
    }

    /**
     * Fetches the contact list from the server. With no local buddies, the loading overlay and
     * spinner are shown, and the countdown timer's action swaps the spinner for the retry layout
     * if it fires. A code-0 reply with results goes to loadBuddyAsync. An empty code-0 reply
     * deletes all local buddies for this owner and empties the list. A non-zero code or a failure
     * shows the retry layout.
     */
    void listBuddyGroup() {
        List<BuddySQL> buddyList = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
        if (buddyList.size() == 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            mTryAgainLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }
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
            public void onSuccess(JUserCover jBuddy) {
                if (jBuddy.code == 0) {
                    if (jBuddy.results.size() != 0) {
                        new loadBuddyAsync().execute(jBuddy.results);
                    } else {
                        BuddySQL.deleteAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
                        friendArrayList.clear();
                        friendHashMap.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // The overlay is hidden as soon as a code-0 reply arrives, before the
                    // background sync has finished.
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(Throwable error) {
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Syncs the server's users into BuddySQL off the main thread, then rebuilds the list in
     * onPostExecute on the main thread. Only the first argument list is read, and the returned
     * value is unused.
     */
    public class loadBuddyAsync extends AsyncTask<List<JUser>, List<JUser>, List<JUser>> {
        @Override
        protected void onPostExecute(List<JUser> result) {
            super.onPostExecute(result);
            loadExternalBuddiesFromDB();
        }

        @Override
        protected List<JUser> doInBackground(List<JUser>... item) {
            // Upsert: a row that already exists for this owner is updated from the reply;
            // otherwise a new row is inserted.
            for (JUser buddy : item[0]) {
                buddySQL = BuddySQL.getUserById(buddy.userID.toString(), SaveData.getStringData("PREF_USER_ID"));
                if (buddySQL != null) {
                    BuddySQL.update(buddySQL, buddy);
                } else {
                    BuddySQL.insert(InviteBroadcastActivity.this, buddy);
                }
            }
            // Collects the local rows marked isFriend == 1, strikes out each ID the server
            // returned, and deletes whatever is left at the last server entry. For example, local
            // friends 1, 2 and 3 with server entries 1 and 3 leave 2, which is deleted when i
            // reaches 1.
            ArrayList<String> userIdArray = new ArrayList<>();
            List<BuddySQL> buddyList = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
            for (BuddySQL db : buddyList) {
                if (db.isFriend == 1) {
                    userIdArray.add(db.userID);
                }
            }
            try {
                for (int i = 0; i < item[0].size(); i++) {
                    String sever_userID = item[0].get(i).userID.toString();
                    if (userIdArray.contains(sever_userID)) {
                        userIdArray.remove(sever_userID);
                    }
                    try {
                        // The deletion sits inside the loop at its last index, so it needs at
                        // least one server entry. listBuddyGroup starts this task only for
                        // non-empty results.
                        if (i == item[0].size() - 1) {
                            for (int j = 0; j < userIdArray.size(); j++) {
                                BuddySQL.deleteUser(userIdArray.get(j), SaveData.getStringData("PREF_USER_ID"));
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("Check Error = " + e);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Rebuilds the full list from the database, leaving out anyone already in the broadcast. The
     * room's HistorySQL record holds comma-separated IDs: broadcastUserId for members and
     * broadcastContactId for non-member contacts. For example, broadcastUserId "12,34" hides the
     * buddy and the member contact whose user ID is 34. If roomId has no record, nothing is added
     * and the list stays empty.
     */
    void loadExternalBuddiesFromDB() {
        friendArrayList.removeAll(friendArrayList);
        friendHashMap.clear();

        List<BuddySQL> buddyList = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
        List<ExternalBuddiesSQL> externalBuddyList = ExternalBuddiesSQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
        historySQL = HistorySQL.getDataByRoomId(roomId, SaveData.getStringData("PREF_USER_ID"));
        if (historySQL != null) {
            try {
                System.out.println("historySQL.broadcastUserId = " + historySQL.broadcastUserId);
                String[] user_items = historySQL.broadcastUserId.split(",");
                // The lists are walked from the end so that a removal does not shift the indices
                // still to be visited.
                for (int j = buddyList.size() - 1; j >= 0; j--) {
                    for (int m = 0; m < user_items.length; m++) {
                        try {
                            if (buddyList.get(j).userID.equals(user_items[m])) {
                                buddyList.remove(j);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                for (int k = externalBuddyList.size() - 1; k >= 0; k--) {
                    if (externalBuddyList.get(k).isMember) {
                        for (int m = 0; m < user_items.length; m++) {
                            try {
                                if (externalBuddyList.get(k).UserID.equals(user_items[m])) {
                                    externalBuddyList.remove(k);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }

                // A blank edited name falls back to the nickname for the header letter. An
                // exception in this block stops the remaining buddies from being added. The
                // external contacts run in a separate try, so they still load.
                for (BuddySQL buddy : buddyList) {
                    FriendDetail friendDetail = new FriendDetail();
                    friendDetail.buddySQL = buddy;
                    if (buddy.userEditName == null || buddy.userEditName.trim().length() == 0) {
                        addToExpandable(getFirstWord(buddy.userNickName).toUpperCase(), friendDetail);
                    } else {
                        addToExpandable(getFirstWord(buddy.userEditName).toUpperCase(), friendDetail);
                    }
                }
            } catch (Exception e) {
            }

            try {
                System.out.println("historySQL.broadcastContactId = " + historySQL.broadcastContactId);
                String[] contact_items = historySQL.broadcastContactId.split(",");
                // Only non-member contacts are checked against contact IDs; members were checked
                // against user IDs above.
                for (int k = externalBuddyList.size() - 1; k >= 0; k--) {
                    if (externalBuddyList.get(k).isMember == false) {
                        for (int m = 0; m < contact_items.length; m++) {
                            try {
                                if (externalBuddyList.get(k).ContactID.equals(contact_items[m])) {
                                    System.out.println("historySQL.broadcastUserId remove= " + externalBuddyList.get(k).ContactID);
                                    externalBuddyList.remove(k);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }

                for (ExternalBuddiesSQL externalBuddy : externalBuddyList) {
                    FriendDetail friendDetail = new FriendDetail();
                    friendDetail.externalBuddySQL = externalBuddy;
                    // Members are grouped by the first letter of their nickname, non-members by
                    // the first letter of their email.
                    if (externalBuddy.isMember) {
                        addToExpandable(getFirstWord(externalBuddy.usernickname).toUpperCase(), friendDetail);
                    } else {
                        addToExpandable(getFirstWord(externalBuddy.email).toUpperCase(), friendDetail);
                    }
                }
            } catch (Exception e) {
            }

        }
        // Expands again after the rebuild, since groups may have been added or removed.
        expandAll();
        adapter.notifyDataSetChanged();
    }

    // filter off existing member
    void loadExternalBuddiesFromDB(String filter) {
        // Applies the same exclusions as the unfiltered version, then keeps only rows whose
        // display name contains filter, ignoring case. Both sides are upper-cased, so "al" matches
        // "Alice" under header A. A null or blank filter adds no rows.
        friendArrayList.removeAll(friendArrayList);
        friendHashMap.clear();

        List<BuddySQL> buddyList = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
        List<ExternalBuddiesSQL> externalBuddyList = ExternalBuddiesSQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
        historySQL = HistorySQL.getDataByRoomId(roomId, SaveData.getStringData("PREF_USER_ID"));
        if (historySQL != null) {
            try {
                String[] user_items = historySQL.broadcastUserId.split(",");
                for (int k = externalBuddyList.size() - 1; k >= 0; k--) {
                    if (externalBuddyList.get(k).isMember) {
                        for (int m = 0; m < user_items.length; m++) {
                            try {
                                if (externalBuddyList.get(k).UserID.equals(user_items[m])) {
                                    externalBuddyList.remove(k);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                for (int j = buddyList.size() - 1; j >= 0; j--) {
                    for (int m = 0; m < user_items.length; m++) {
                        try {
                            if (buddyList.get(j).userID.equals(user_items[m])) {
                                buddyList.remove(j);
                            }
                        } catch (Exception e) {
                        }
                    }
                }

            } catch (Exception e) {
            }

            try {
                String[] contact_items = historySQL.broadcastContactId.split(",");
                // In this version every external contact is checked against broadcastContactId,
                // whether it is a member or not.
                for (int k = externalBuddyList.size() - 1; k >= 0; k--) {
                    for (int m = 0; m < contact_items.length; m++) {
                        try {
                            if (externalBuddyList.get(k).ContactID.equals(contact_items[m])) {
                                externalBuddyList.remove(k);
                            }
                        } catch (Exception e) {
                        }
                    }
                }

            } catch (Exception e) {
            }
        }
        // These loops run whether or not a HistorySQL record was found. Without one, nothing is
        // excluded before filtering.
        for (BuddySQL buddy : buddyList) {
            FriendDetail friendDetail = new FriendDetail();
            friendDetail.buddySQL = buddy;
            if (buddy.userEditName == null || buddy.userEditName.trim().length() == 0) {
                if (filter != null && filter.trim().length() != 0) {
                    if (buddy.userNickName.toUpperCase().contains(filter.toUpperCase())) {
                        addToExpandable(getFirstWord(buddy.userNickName).toUpperCase(), friendDetail);
                    }
                }
            } else {
                if (filter != null && filter.trim().length() != 0) {
                    if (buddy.userEditName.toUpperCase().contains(filter.toUpperCase())) {
                        addToExpandable(getFirstWord(buddy.userEditName).toUpperCase(), friendDetail);
                    }
                }
            }
        }
        for (ExternalBuddiesSQL externalBuddy : externalBuddyList) {
            FriendDetail friendDetail = new FriendDetail();
            friendDetail.externalBuddySQL = externalBuddy;
            if (externalBuddy.isMember) {
                if (filter != null && filter.trim().length() != 0) {
                    if (externalBuddy.usernickname.toUpperCase().contains(filter.toUpperCase())) {
                        addToExpandable(getFirstWord(externalBuddy.usernickname).toUpperCase(), friendDetail);
                    }
                }
            } else {
                if (filter != null && filter.trim().length() != 0) {
                    if (externalBuddy.email.toUpperCase().contains(filter.toUpperCase())) {
                        addToExpandable(getFirstWord(externalBuddy.email).toUpperCase(), friendDetail);
                    }
                }
            }

        }
        expandAll();
        adapter.notifyDataSetChanged();
    }

    /**
     * Inflates the search action and turns the SearchView's text, hint and icons white by looking
     * up its child views by ID. Those IDs must exist in the SearchView layout, or findViewById
     * returns null.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.options_menu, menu);
        final MenuItem searchViewMenuItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) searchViewMenuItem.getActionView();
        EditText searchEditText = (EditText) mSearchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(Color.WHITE);
        searchEditText.setHintTextColor(Color.WHITE);
        ImageView searchCloseIcon = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
        searchCloseIcon.setImageResource(R.mipmap.ic_search_white);

        ImageView voiceIcon = (ImageView) mSearchView.findViewById(R.id.search_voice_btn);
        voiceIcon.setImageResource(R.mipmap.ic_search_white);

        ImageView searchIcon = (ImageView) mSearchView.findViewById(R.id.search_mag_icon);
        searchIcon.setImageResource(R.mipmap.ic_search_white);

        // Searchable info is attached only when the search service is available.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        // From here on, each query change flows to onQueryTextChange.
        mSearchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        System.out.println("newText = " + s);
        filterData(s);
        return false;
    }

    /**
     * Lower-casing here does not change matching, because the filtered loader upper-cases both
     * sides. A blank query restores the full list; any other query runs the filtered loader.
     */
    public void filterData(String query) {
        query = query.toLowerCase();
        friendArrayList.clear();
        friendHashMap.clear();
        if (query.trim().length() == 0) {
            loadExternalBuddiesFromDB();
        } else {
            loadExternalBuddiesFromDB(query);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Inviting needs at least one pick. These users and contacts are the same static lists
            // as MyActivity.users and MyActivity.contacts; with none picked, the group_warning
            // dialog is shown instead.
            case R.id.chat_btn:
                if ((users.size() + contacts.size()) > 0) {
                    broadcastGroupInviteMember();
                } else {
                    try {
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
                break;
            // Retry hides the retry layout, shows the spinner and repeats the server fetch.
            case R.id.tryAgain:
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                listBuddyGroup();
                break;
        }
    }
}
