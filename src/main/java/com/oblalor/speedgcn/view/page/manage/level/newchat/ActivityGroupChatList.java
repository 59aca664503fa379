/*
 * Lets the user tick up to 40 friends from a letter-grouped expandable list, then opens a personal
 * chat for one pick or the group-creation dialog for several. onCreate fills the list at once from
 * the local buddy table, then asks the server for the buddy list. A background task inserts or
 * updates each returned friend, deletes local friends the server no longer returns, and then
 * rebuilds the list or reapplies the current search keyword. Rows are grouped by addToExpandable,
 * which keeps friendHashMap for lookup and friendArrayList for display in step. The selection
 * lives in the shared users list of id strings and is copied into each row's tick flag on every
 * rebuild, so ticks survive searches and refreshes.
 */
package com.oblalor.speedgcn.view.page.manage.level.newchat;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.Host;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.chat.FriendDetailInfo;
import com.oblalor.speedgcn.model.chat.FriendHeaderInfo;
import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.db.GroupListSQL;
import com.oblalor.speedgcn.model.json.JUser;
import com.oblalor.speedgcn.model.json.UserCovers;
import com.oblalor.speedgcn.view.chat.ChatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class ActivityGroupChatList extends MyActivity implements SearchView.OnQueryTextListener, View.OnClickListener {

    LinearLayout noFriendLayout;
    ExpandableListView listview;
    Context context;
    AdapterGroupChatList adapter;
    TextView findFriendBtn, chatBtn;
    /**
     * Forwarded-message extras; they are read in onCreate only when action is "forwardChat", and
     * are handed to ChatActivity only on a single-friend chat.
     */
    String type, msg, filePath, duration, action;
    GroupListSQL grouplist;
    ImageView groupImg;
    EditText groupName;
    SearchView mSearchView;
    Menu menu;
    /**
     * Last keyword submitted from the search field, null until the first search; the server
     * refresh reads it to decide between a full reload and a filtered one.
     */
    String currentKeyword;
    /**
     * Set to 1 whenever the search field is shown in place of the search button.
     */
    int currentSearchStatus;
    ImageView mSearchBtn;
    EditText mSearch;
    private boolean receiverRegistered;
    /**
     * Finishes this picker whenever an ACTION_CREATED_ROOM broadcast arrives, which is how a group
     * chat started from here closes it.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_CREATED_ROOM")) {
                finish();
            }
        }
    };
    /**
     * Maps a header name to its header so addToExpandable can find an existing group;
     * friendArrayList holds the same headers in display order and is what the adapter shows. Both
     * are always cleared together, because a header left in the map but missing from the list
     * would collect children that never appear.
     */
    private LinkedHashMap<String, FriendHeaderInfo> friendHashMap = new LinkedHashMap<>();
    private ArrayList<FriendHeaderInfo> friendArrayList = new ArrayList<>();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so the catch covers the case where onResume did not register it.
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The receiver is registered on the first resume only, so each broadcast is handled once, and
     * unregistered only in onDestroy. Errors from either call are swallowed.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The filter is built on every resume but used only on the first one.
        IntentFilter filters = new IntentFilter();
        filters.addAction("ACTION_CREATED_ROOM");
        try {
            if (broadcastReceiver != null && !receiverRegistered) {
                registerReceiver(broadcastReceiver, filters);
                receiverRegistered = true;
            }
        } catch (Exception e) {
        }
    }

    @TargetApi(11)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that it applies to the
        // inflated layout.
        this.setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupchat);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mActionBarTitle = toolbar.findViewById(R.id.toolbar_title);
        mActionBarTitle.setText(getString(R.string.new_chat));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setActionBarTitle(null);
        // An absent or different action leaves type, msg, filePath and duration null.
        action = getIntent().getStringExtra("action");
        if (action != null){
            if (action.equals("forwardChat")){
                type = getIntent().getStringExtra("type");
                msg = getIntent().getStringExtra("msg");
                filePath = getIntent().getStringExtra("filePath");
                duration = getIntent().getStringExtra("duration");
            }
        }
        context = this;
        // Starting from null makes loadData create the adapter and attach the click listeners
        // exactly once.
        adapter = null;
        listview = (ExpandableListView) findViewById(R.id.listview);
        findFriendBtn = (TextView) findViewById(R.id.find_friend_btn);
        noFriendLayout = (LinearLayout) findViewById(R.id.no_friend_layout);
        chatBtn = (TextView) findViewById(R.id.chat_btn);
        noFriendLayout.setVisibility(View.GONE);
        // The counter shows selected/limit; 40 is the same cap the selection handlers enforce.
        chatBtn.setText(getString(R.string.chat) + "(0/40)");
        // users can already hold ids when this screen opens; emptying it keeps the counter at 0/40
        // and leaves every rebuilt row unticked.
        if (users.size() != 0) {
            users.removeAll(users);
            users.clear();
        }
        // Shows the local friends straight away, then starts the server refresh, which rebuilds
        // the list again when it completes.
        loadAgain();
        chatBtn.setOnClickListener(this);
        findFriendBtn.setOnClickListener(this);
    }

    /**
     * Clears both group structures before rebuilding from the local table and starting the network
     * request.
     */
    private void loadAgain() {
        friendArrayList.removeAll(friendArrayList);
        friendHashMap.clear();
        loadData();
        loadBuddyList();
    }

    /**
     * Creates and attaches the adapter on the first call only; later calls, from the refresh task,
     * just refresh, expand all groups and reload from the local table, whose rebuild refreshes and
     * expands again.
     */
    private void loadData() {
        if (adapter == null) {
            adapter = new AdapterGroupChatList(context, friendArrayList) {
                @Override
                public void onSelect(int groupPosition, int childPosition) {
                    if (friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).isTick()) {
                        friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).setTick(false);
                        // Ids are kept as decimal strings, so add, remove and the contains checks
                        // in the rebuild methods must all use this String.valueOf form to match.
                        users.remove(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getUserId()));
                        chatBtn.setText(getString(R.string.chat) + "(" + users.size() + "/40)");
                    } else {
                        if (users.size() < 40) {
                            friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).setTick(true);
                            users.add(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getUserId()));
                            chatBtn.setText(getString(R.string.chat) + "(" + users.size() + "/40)");
                        } else {
                            // Any exception while building or showing the dialog is dropped, so
                            // the tap then just does nothing.
                            try {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage(R.string.groupchat_limit)
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int id) {
                                                dialog.cancel();
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Redraws the rows so the changed tick mark shows.
                    adapter.notifyDataSetChanged();
                }
            };
            listview.setAdapter(adapter);
            // Child taps run the same toggle as onSelect; returning false reports the click as not
            // consumed.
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
                                            public void onClick(final DialogInterface dialog, final int id) {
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
        adapter.notifyDataSetChanged();
        expandAll();
        // The local table is read only when it has rows for the current owner id; otherwise the
        // list keeps what it already had, which is empty on first load.
        if (BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID")).size() != 0) {
            loadBuddyFromLocal();
        }
    }

    /**
     * Rebuilds the whole list from the local table, adding only rows with isFriend == 1. The label
     * is a non-blank edit name, or else the nickname, falling back to the user name when the
     * nickname is null or empty. Each row's tick is restored from users, so a re-sorted or
     * refetched list keeps the selection.
     */
    private void loadBuddyFromLocal() {
        friendArrayList.removeAll(friendArrayList);
        friendHashMap.clear();
        List<BuddySQL> buddyListAll = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
        for (int i = 0; i < buddyListAll.size();i++){
            // Re-reads the row by id into the buddySQL field (not a local) to get its
            // userEditName.
            buddySQL = BuddySQL.getUserById(String.valueOf(buddyListAll.get(i).userID), SaveData.getStringData("PREF_USER_ID"));
            if (buddyListAll.get(i).isFriend == 1) {
                if (buddySQL.userEditName != null && buddySQL.userEditName.trim().length() != 0) {
                    FriendDetail friends = new FriendDetail();
                    // The stored id is a string and is parsed into the long userId used for
                    // duplicate checks and the selection.
                    friends.userId = Integer.valueOf(buddyListAll.get(i).userID);
                    friends.userName = buddyListAll.get(i).userName;
                    try {
                        friends.userNickName = buddyListAll.get(i).userNickName;
                    } catch (Exception e) {
                        friends.userNickName = "";
                    }
                    friends.userEditName = buddySQL.userEditName;
                    friends.userRequestId = 0L;
                    friends.subTitle = "";
                    friends.roomId = buddyListAll.get(i).roomID;
                    if (users.contains(buddyListAll.get(i).userID.toString())){
                        friends.isTick = true;
                    }else{
                        friends.isTick = false;
                    }
                    try {
                        // The group is the uppercased first character of the edit name, and the
                        // hidden name is the whole uppercased name; for example "anna" is filed
                        // under "A" with hidden name "ANNA".
                        addToExpandable(0, buddySQL.userEditName.toUpperCase(), getFirstWord(buddySQL.userEditName).toUpperCase(), friends);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    FriendDetail friends = new FriendDetail();
                    friends.userId = Integer.valueOf(buddyListAll.get(i).userID);
                    friends.userName = buddyListAll.get(i).userName;
                    try {
                        friends.userNickName = buddyListAll.get(i).userNickName;
                    } catch (Exception e) {
                        friends.userNickName = "";
                    }
                    friends.userEditName = "";
                    friends.userRequestId = 0L;
                    friends.subTitle = "";
                    friends.roomId = buddyListAll.get(i).roomID;
                    if (users.contains(buddyListAll.get(i).userID.toString())){
                        friends.isTick = true;
                    }else{
                        friends.isTick = false;
                    }
                    try {
                        // All the arguments are evaluated before addToExpandable runs, so a null
                        // nickname (NullPointerException) or an empty one
                        // (StringIndexOutOfBoundsException from getFirstWord) reaches the catch
                        // with nothing added, and the row is filed once under the user name
                        // instead.
                        addToExpandable(0, buddyListAll.get(i).userNickName.toUpperCase(), getFirstWord(buddyListAll.get(i).userNickName).toUpperCase(), friends);
                    } catch (Exception e) {
                        addToExpandable(0, buddyListAll.get(i).userName.toUpperCase(), getFirstWord(buddyListAll.get(i).userName).toUpperCase(), friends);
                    }
                }
            }
        }
        // The adapter exists in the normal flow, because loadData creates it before any rebuild.
        if (adapter!=null) {
            adapter.notifyDataSetChanged();
            expandAll();
        }
    }

    /**
     * Builds rows the same way as loadBuddyFromLocal but adds a friend only when its displayed
     * name contains the query, compared by uppercasing both. For example, query "an" matches edit
     * name "Hannah". A friend with an edit name is matched on that name only, not on the nickname.
     * It does not clear the structures itself, because filterData does that first.
     */
    private void loadBuddyFromLocalFilter(String query) {
        List<BuddySQL> buddyListAll = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
        for (int i = 0; i < buddyListAll.size();i++){
            buddySQL = BuddySQL.getUserById(String.valueOf(buddyListAll.get(i).userID), SaveData.getStringData("PREF_USER_ID"));
            if (buddyListAll.get(i).isFriend == 1) {
                if (buddySQL.userEditName != null && buddySQL.userEditName.trim().length() != 0) {
                    FriendDetail friends = new FriendDetail();
                    friends.userId = Integer.valueOf(buddyListAll.get(i).userID);
                    friends.userName = buddyListAll.get(i).userName;
                    try {
                        friends.userNickName = buddyListAll.get(i).userNickName;
                    } catch (Exception e) {
                        friends.userNickName = "";
                    }
                    friends.userEditName = buddySQL.userEditName;
                    friends.userRequestId = 0L;
                    friends.subTitle = "";
                    friends.roomId = buddyListAll.get(i).roomID;
                    if (users.contains(buddyListAll.get(i).userID.toString())){
                        friends.isTick = true;
                    }else{
                        friends.isTick = false;
                    }
                    try {
                        if (buddySQL.userEditName.toUpperCase().contains(query.toUpperCase())) {
                            addToExpandable(0, buddySQL.userEditName.toUpperCase(), getFirstWord(buddySQL.userEditName).toUpperCase(), friends);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    FriendDetail friends = new FriendDetail();
                    friends.userId = Integer.valueOf(buddyListAll.get(i).userID);
                    friends.userName = buddyListAll.get(i).userName;
                    try {
                       friends.userNickName = buddyListAll.get(i).userNickName;
                    } catch (Exception e) {
                        friends.userNickName = "";
                    }
                    friends.userEditName = "";
                    friends.userRequestId = 0L;
                    friends.subTitle = "";
                    friends.roomId = buddyListAll.get(i).roomID;
                    if (users.contains(buddyListAll.get(i).userID.toString())){
                        friends.isTick = true;
                    }else{
                        friends.isTick = false;
                    }
                    try {
                        if (buddyListAll.get(i).userNickName.toUpperCase().contains(query.toUpperCase())) {
                            addToExpandable(0, buddyListAll.get(i).userNickName.toUpperCase(), getFirstWord(buddyListAll.get(i).userNickName).toUpperCase(), friends);
                        }
                    } catch (Exception e) {
                        // Reached when the nickname is null; the user name is then both matched
                        // and used as the label.
                        if (buddyListAll.get(i).userName.toUpperCase().contains(query.toUpperCase())) {
                            addToExpandable(0, buddyListAll.get(i).userName.toUpperCase(), getFirstWord(buddyListAll.get(i).userName).toUpperCase(), friends);
                        }
                    }
                }
            }
        }
        if (adapter!=null) {
            adapter.notifyDataSetChanged();
            expandAll();
        }
    }

    /**
     * A success with a non-zero code changes nothing, and a failure is only printed, so the list
     * stays as built from the local table.
     */
    private void loadBuddyList() {
        Service.getBuddyList(new DataHandler<UserCovers>(UserCovers.class) {
            @Override
            public void onSuccess(UserCovers data) {
                if (data.code == 0) {
                    if (data.buddylist.size() != 0) {
                        for (JUser user: data.buddylist){
                            // Evicts each friend's avatar from the memory and disk caches so
                            // refreshed icons load again; only entries stored under exactly this
                            // URL-plus-size key are removed.
                            MemoryCacheUtils.removeFromCache(Host.getUserIconAbsoluteUrl(String.valueOf(user.userID)) + "/" + getData.getAvatarSize(), ImageLoader.getInstance().getMemoryCache());
                            DiskCacheUtils.removeFromCache(Host.getUserIconAbsoluteUrl(String.valueOf(user.userID)) + "/" + getData.getAvatarSize(), ImageLoader.getInstance().getDiscCache());
                        }
                        // Only non-empty lists reach the task. The stale-row delete in
                        // doInBackground runs inside the loop, so an empty list deletes here.
                        new loadBuddyAsync().execute(data.buddylist);
                    } else {
                        // With no friends on the server, every local friend row for this owner is
                        // deleted and deselected, the counter is recomputed, and the list is
                        // rebuilt before the empty-state layout is shown.
                        for (BuddySQL db : BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"))) {
                            if (db.isFriend == 1) {
                                BuddySQL.deleteUser(db.userID, SaveData.getStringData("PREF_USER_ID"));
                                users.remove(db.userID);
                            }
                        }
                        chatBtn.setText(getString(R.string.chat) + "(" + users.size() + "/40)");
                        // A null keyword becomes "", which takes the full-reload branch of
                        // filterData.
                        filterData(currentKeyword != null ? currentKeyword : "");
                        noFriendLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                System.out.println("friend list throwable = " + throwable);
            }
        });
    }

    /**
     * Clears the groups, then reloads everything for a blank query or only the matching friends
     * otherwise. For example, "  " trims to empty and shows the full list. The adapter must
     * already exist, since the final refresh calls it; onCreate ensures this through loadData.
     * Lowercasing here does not change the result, because the matching uppercases both sides.
     */
    public void filterData(String query) {
        query = query.toLowerCase();
        friendArrayList.clear(); // We clear the array
        friendHashMap.clear();

        if (query.trim().length() == 0) {
            loadBuddyFromLocal();
        } else {
            if (BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID")).size() != 0) {
                loadBuddyFromLocalFilter(query);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Does the database sync off the main thread and rebuilds the list in onPostExecute on the
     * main thread; doInBackground always returns null, and onPostExecute does not use the result.
     */
    public class loadBuddyAsync extends AsyncTask<List<JUser>, List<JUser>, List<JUser>> {
        @Override
        protected void onPostExecute(List<JUser> result) {
            super.onPostExecute(result);
            // Reapplies a non-blank search so the user's filtered view is kept; otherwise it
            // reloads the full list.
            if (currentKeyword != null && currentKeyword.trim().length() != 0) {
                filterData(currentKeyword);
            } else {
                loadData();
            }
        }

        @Override
        protected List<JUser> doInBackground(List<JUser>... params) {
            // Upserts by id for the current owner: existing rows are updated from the server
            // entry, and new ones are inserted.
            for (JUser user : params[0]) {
                BuddySQL buddySQL = BuddySQL.getUserById(user.userID.toString(), SaveData.getStringData("PREF_USER_ID"));
                if (buddySQL != null) {
                    BuddySQL.update(buddySQL, user);
                } else {
                    BuddySQL.insert(ActivityGroupChatList.this, user);
                }
            }

            List<BuddySQL> buddyLists;
            ArrayList<String> localID = new ArrayList<>();
            // The local friend ids are collected after the upsert, so newly inserted friends are
            // included and then matched off in the loop below.
            buddyLists = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
            for (BuddySQL db: buddyLists){
                if (db.isFriend == 1) {
                    localID.add(db.userID);
                }
            }
            // Local friends no longer returned by the server are deleted after the last entry
            try {
                // Each server id is struck from localID, and whatever remains after the last entry
                // is deleted. For example, local friends {1,2,3} plus inserted 4 give {1,2,3,4}; a
                // server list [2,3,4] leaves {1}, which is deleted.
                for (int count = 0; count < params[0].size(); count++) {
                    String serverUserID = params[0].get(count).userID.toString();
                    if (localID.contains(serverUserID)) {
                        localID.remove(serverUserID);
                    }
                    try {
                        if (count == params[0].size() - 1) {
                            for (int x = 0; x < localID.size(); x++) {
                                BuddySQL.deleteUser(localID.get(x), SaveData.getStringData("PREF_USER_ID"));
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
     * Returns the first character as a string; an empty string throws
     * StringIndexOutOfBoundsException, which the nickname callers catch to fall back to the user
     * name.
     */
    private String getFirstWord(String userName) {
        char firstWord = userName.charAt(0);
        return String.valueOf(firstWord);
    }


    /**
     * Expands every group so all friends are visible; it must run after the adapter is refreshed
     * so that the group count is current.
     */
    private void expandAll() {
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            listview.expandGroup(i);
        }
    }

    /**
     * Finds or creates the header for groupName, using the name getData.getFriendValidName returns
     * as the key. A new header is added to both structures, and the list is re-sorted by
     * FriendHeaderInfo's own ordering. It skips a user already in the group and returns that
     * child's position; otherwise it appends the child and returns the header's position. The
     * callers in this class ignore the return value.
     */
    private int addToExpandable(int type, String hiddenName, String groupName, FriendDetail friendDetail) {
        String checkName = getData.getFriendValidName(groupName);
        FriendHeaderInfo headerInfo = friendHashMap.get(checkName);
        if (headerInfo == null) {
            headerInfo = new FriendHeaderInfo();
            headerInfo.setName(checkName);
            headerInfo.setHiddenName(hiddenName);
            headerInfo.setType(type);
            friendHashMap.put(checkName, headerInfo);
            friendArrayList.add(headerInfo);
            Collections.sort(friendArrayList);
        }
        ArrayList<FriendDetailInfo> friendDetailInfoList = headerInfo.getFriendDetailList();
        int listSize = friendDetailInfoList.size();
        listSize++;

        // Duplicates are matched by userId within this group only.
        for (int i = 0; i < friendDetailInfoList.size(); i++) {
            if (friendDetailInfoList.get(i).getUserId() == friendDetail.userId) {
                return i;
            }
        }
        // create a new child and add that to the group

        FriendDetailInfo detailInfo = new FriendDetailInfo();
        // Copies every FriendDetail field, including the tick, into the adapter's row type.
        detailInfo.setUserName(friendDetail.userName);
        detailInfo.setUserNickName(friendDetail.userNickName);
        detailInfo.setUserEditName(friendDetail.userEditName);
        detailInfo.setUserId(friendDetail.userId);
        detailInfo.setUserRequestId(friendDetail.userRequestId);
        detailInfo.setSubTitle(friendDetail.subTitle);
        detailInfo.setTick(friendDetail.isTick);
        detailInfo.setRoomId(friendDetail.roomId);
        friendDetailInfoList.add(detailInfo);
        headerInfo.setFriendDetailList(friendDetailInfoList);
        // The header's position is looked up after sorting, since the sort may have moved it.
        int index = friendArrayList.indexOf(headerInfo);
        return index;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.chat_room, menu);
        MenuItem add = menu.findItem(R.id.menuitem_other);
        View v = getLayoutInflater().inflate(R.layout.menu_search, null);
        mSearchBtn = (ImageView) v.findViewById(R.id.search_btn);
        mSearch = (EditText) v.findViewById(R.id.search);
        add.setActionView(v);
        mSearch.setVisibility(View.GONE);
        currentSearchStatus = 0;
        mSearchBtn.setOnClickListener(this);

        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyword is stored so that a later server refresh reapplies the same
                    // filter.
                    currentKeyword = mSearch.getText().toString();
                    filterData(currentKeyword);
                    handled = true;
                }
                return handled;
            }
        });

        currentSearchStatus = 1;
        mSearchBtn.setVisibility(View.GONE);
        mSearch.setVisibility(View.VISIBLE);
        mSearch.setFocusableInTouchMode(true);
        mSearch.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(mSearch, InputMethodManager.SHOW_IMPLICIT);

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        System.out.println("newText = " + newText);
        // Filters on each text change; returning false leaves the SearchView's default handling in
        // place.
        filterData(newText);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_btn:
                // No selection shows a warning, one selection opens a personal chat, and two or
                // more open DialogCreateGroupChat.
                if (users.size() > 0) {
                    if (users.size() == 1){
                        Intent toChatRoom = new Intent(this,ChatActivity.class);
                        // Looks up the single id in the local table. The title is the non-blank
                        // edit name, else getData.getUserName of the nickname and user name, and
                        // the raw user name if that throws.
                        BuddySQL buddySQL = BuddySQL.getUserById(users.get(0),SaveData.getStringData("PREF_USER_ID"));
                        System.out.println("buddySQL = " + buddySQL.userName);
                        System.out.println("buddySQL = " + buddySQL.userID);
                        toChatRoom.putExtra("roomType", "personal");
                        toChatRoom.putExtra("userId", buddySQL.userID);
                        try{
                            if(buddySQL.userEditName != null && buddySQL.userEditName.trim().length() != 0){
                                toChatRoom.putExtra("userName", buddySQL.userEditName);
                            }else {
                                toChatRoom.putExtra("userName", getData.getUserName(buddySQL.userNickName, buddySQL.userName));
                            }
                        } catch(Exception e){
                            toChatRoom.putExtra("userName", buddySQL.userName);
                        }
                        // The room id is passed only when the local row already has one.
                        if (buddySQL.roomID != null){
                            toChatRoom.putExtra("roomId", buddySQL.roomID);
                        }
                        // A forward hands its message on, and the chat sends it once the room is
                        // ready.
                        if (action != null && action.equals("forwardChat")){
                            toChatRoom.putExtra("action", action);
                            toChatRoom.putExtra("type", type);
                            toChatRoom.putExtra("msg", msg);
                            toChatRoom.putExtra("filePath", filePath);
                            toChatRoom.putExtra("duration", duration);
                        }
                        startActivity(toChatRoom);
                        // The picker is finished after a personal chat opens, so back does not
                        // return to it.
                        finish();
                    }else {
                        // No extras are passed, and this activity stays open until the
                        // room-created broadcast finishes it.
                        Intent i = new Intent(this, DialogCreateGroupChat.class);
                        startActivity(i);
                    }
                }else{
                    try{
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(R.string.group_warning)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } catch(Exception ex){
                    }
                }
                break;
            case R.id.search_btn:
                // Shows the search field in place of the button, but does not focus it or open the
                // keyboard.
                currentSearchStatus = 1;
                mSearchBtn.setVisibility(View.GONE);
                mSearch.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Holds one row's values while the rebuild methods assemble them, before addToExpandable
     * copies them into a FriendDetailInfo. isTick carries the selection state, and this class
     * always sets userRequestId to 0 and subTitle to "".
     */
    public class FriendDetail {
        public long userId;
        public String userName;
        public String userNickName;
        public String userEditName;
        public long userRequestId;
        public String subTitle;
        public boolean isTick;
        public String roomId;
    }
}
