/*
 * Shows the signed-in user's friends as an expandable list grouped by initial letter and lets the
 * user tick friends as forward targets. Ticking and unticking keep the shared
 * ForwardChatActivity.forwardList and MyActivity.users in step, and each rebuild reads the ticks
 * back from users. onCreateView reads the forward extras and clears users, then loadAgain builds
 * the list from local BuddySQL rows and also asks the server for the contact list. The server
 * contacts are merged into the local table on a background task, and when that task ends it calls
 * loadData again to rebuild the groups. friendHashMap and friendArrayList hold the same header
 * objects and are cleared together.
 */
package com.oblalor.speedgcn.view.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyFragment;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.chat.ForwardModel;
import com.oblalor.speedgcn.model.chat.FriendDetailInfo;
import com.oblalor.speedgcn.model.chat.FriendHeaderInfo;
import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.json.JUser;
import com.oblalor.speedgcn.model.json.JUserCover;
import com.oblalor.speedgcn.view.chat.adapter.AdapterForwardFriendList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class FragmentForwardFriendList extends MyFragment {

    /**
     * Maps a group key to its header. The same header objects sit in friendArrayList, which is
     * sorted and is the list the adapter displays.
     */
    private LinkedHashMap<String, FriendHeaderInfo> friendHashMap = new LinkedHashMap<String, FriendHeaderInfo>();
    private ArrayList<FriendHeaderInfo> friendArrayList = new ArrayList<FriendHeaderInfo>();
    ForwardModel forwardModel;
    Context context;
    ExpandableListView listview;
    EditText groupName;
    Menu menu;
    ImageView groupImg;
    BuddySQL buddySQL;
    AlertDialog.Builder builder;
    AdapterForwardFriendList adapter;

    /**
     * Filled from the host activity's intent only when its action is forwardChat. The page, image,
     * feed and click extras are read only for the broadcast type.
     */
    String type, msg, images, duration, filePath, pageID, feedId, isClicked, action, totalBroadcastImages;

    @Bind(R.id.tryAgain)
    Button mTryAgain;
    @Bind(R.id.progressBar1)
    ProgressBar mProgressBar;
    @Bind(R.id.tryAgainLayout)
    LinearLayout mTryAgainLayout;
    @Bind(R.id.loadingLayout)
    RelativeLayout loadingLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_forward_friend, container, false);
        // Binding has to happen before loadingLayout and the other bound views are touched below.
        ButterKnife.bind(this, v);

        action = getActivity().getIntent().getStringExtra("action");
        // When the action is forwardChat, type is dereferenced, so that intent has to carry a type
        // extra.
        if (action != null && action.equals("forwardChat")) {
            type = getActivity().getIntent().getStringExtra("type");
            msg = getActivity().getIntent().getStringExtra("msg");
            filePath = getActivity().getIntent().getStringExtra("filePath");
            duration = getActivity().getIntent().getStringExtra("duration");
            if (type.equals("broadcast")) {
                pageID = getActivity().getIntent().getStringExtra("EXTRA_PAGE_ID");
                images = getActivity().getIntent().getStringExtra("images");
                totalBroadcastImages = getActivity().getIntent().getStringExtra("totalBroadcastImages");
                feedId = getActivity().getIntent().getStringExtra("feedId");
                isClicked = getActivity().getIntent().getStringExtra("isClicked");
            }
        }


        context = getActivity();
        // A null adapter makes loadData create a new adapter and child-click listener for this
        // fresh list view.
        adapter = null;
        listview = (ExpandableListView) v.findViewById(R.id.listview);

        // Emptying the shared users list means no friend is ticked when rows are built, because
        // each row's tick comes from users.
        if (MyActivity.users.size() != 0) {
            MyActivity.users.removeAll(MyActivity.users);
        }

        // The overlay stays visible only when no cached buddies exist for this owner. Otherwise
        // local rows can be shown at once.
        loadingLayout.setVisibility(View.GONE);
        List<BuddySQL> buddySQLList = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
        if (buddySQLList.size() == 0) {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        loadAgain();

        return v;
    }

    /**
     * Called from onCreateView and from the retry button. It empties both group holders, shows
     * local data, then starts the server request.
     */
    @OnClick(R.id.tryAgain)
    public void loadAgain() {

        friendArrayList.removeAll(friendArrayList);
        friendHashMap.clear();

        loadData();
        loadBuddyList();
    }

    /**
     * Creates the adapter and its listeners once, then refreshes and expands. If cached rows exist
     * it rebuilds the groups from them. It runs again after each server sync.
     */
    private void loadData() {
        if (adapter == null) {
            adapter = new AdapterForwardFriendList(context, friendArrayList) {
                @Override
                public void onSelect(int groupPosition, int childPosition) {
                    // Toggles the tick and keeps forwardList and users (which a rebuild reads
                    // the ticks from) in step. Untick removes every entry whose userId matches
                    // the id as a string; tick appends a new entry. The broadcast then tells
                    // receivers that forwardList changed.
                    if (friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).isTick()) {
                        friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).setTick(false);
                        // The i-- after a removal keeps the index on the element that moved into
                        // the freed slot. For forwardList [5,5,7] and id 5, index 0 is removed, i
                        // goes to -1 and then to 0, and the second 5 is removed as well.
                        for (int i = 0; i < ForwardChatActivity.forwardList.size(); i++) {
                            if (ForwardChatActivity.forwardList.get(i).userId != null
                                    && ForwardChatActivity.forwardList.get(i).userId.equals(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getUserId()))) {
                                ForwardChatActivity.forwardList.remove(i--);
                            }
                        }
                        MyActivity.users.remove(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getUserId()));
                    } else {
                        friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).setTick(true);
                        forwardModel = new ForwardModel();
                        forwardModel.userId = String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getUserId());
                        forwardModel.roomType = "personal";
                        ForwardChatActivity.forwardList.add(forwardModel); // Add user as forward target
                        MyActivity.users.add(forwardModel.userId);

                        forwardModel = null;
                    }
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent();
                    intent.setAction("ACTION_FORWARD_ARRAY_UPDATE");
                    getActivity().sendBroadcast(intent);
                }


            };
            listview.setAdapter(adapter);

            // Applies the same tick toggle, list updates and broadcast as onSelect when a child
            // row is tapped.
            listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    if (friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).isTick()) {
                        friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).setTick(false);
                        for (int i = 0; i < ForwardChatActivity.forwardList.size(); i++) {
                            if (ForwardChatActivity.forwardList.get(i).userId != null
                                    && ForwardChatActivity.forwardList.get(i).userId.equals(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getUserId()))) {
                                ForwardChatActivity.forwardList.remove(i--);
                            }
                        }
                        MyActivity.users.remove(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getUserId()));
                    } else {
                        friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).setTick(true);
                        forwardModel = new ForwardModel();
                        forwardModel.userId = String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getUserId());
                        forwardModel.roomType = "personal";
                        ForwardChatActivity.forwardList.add(forwardModel); // Add user as forward target
                        MyActivity.users.add(forwardModel.userId);

                        forwardModel = null;
                    }
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent();
                    intent.setAction("ACTION_FORWARD_ARRAY_UPDATE");
                    getActivity().sendBroadcast(intent);
                    // Returning false reports the click as not consumed by this listener.
                    return false;
                }
            });
        }
        // Runs on every call, including the first, so the groups already held are redrawn and
        // expanded.
        adapter.notifyDataSetChanged();
        expandAll();

        // With no cached rows the list stays in whatever state it is in now, which after loadAgain
        // is empty.
        if (BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID")).size() != 0) {
            loadBuddyFromLocal();
        }
    }

    private void loadBuddyFromLocal() {

        // Cleared here as well, because the background sync calls loadData without going through
        // loadAgain.
        friendArrayList.removeAll(friendArrayList);
        friendHashMap.clear();


        List<BuddySQL> buddySQLList = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
        for (int i = 0; i < buddySQLList.size(); i++) {
            // Each row is fetched again by its id and owner. That record supplies userEditName and
            // is stored on the detail.
            this.buddySQL = BuddySQL.getUserById(String.valueOf(buddySQLList.get(i).userID), SaveData.getStringData("PREF_USER_ID"));
            // Only rows with isFriend equal to 1 appear in the list.
            if (buddySQLList.get(i).isFriend == 1) {
                // A non-blank edit name decides the group. Otherwise the nickname decides it, with
                // the user name as fallback. For example, edit name "  " and nickname "amy" give
                // hidden name "AMY" in group "A".
                if (this.buddySQL.userEditName != null &&
                        this.buddySQL.userEditName.trim().length() != 0) {
                    FriendDetail friendDetail = new FriendDetail();
                    // userID is a string parsed as an int here, so it must hold a decimal integer.
                    friendDetail.userId = Integer.valueOf(buddySQLList.get(i).userID);
                    friendDetail.userName = buddySQLList.get(i).userName;
                    try {
                        friendDetail.userNickName = buddySQLList.get(i).userNickName;
                    } catch (Exception e) {
                        friendDetail.userNickName = "";
                    }
                    friendDetail.userEditName = this.buddySQL.userEditName;
                    friendDetail.userRequestId = 0L;
                    friendDetail.subTitle = "";
                    friendDetail.roomId = buddySQLList.get(i).roomID;
                    // The tick is restored from users, so selections made earlier survive a
                    // rebuild.
                    if (MyActivity.users.contains(buddySQLList.get(i).userID.toString())) {
                        friendDetail.isTick = true;
                    } else {
                        friendDetail.isTick = false;
                    }
                    friendDetail.buddySQL = this.buddySQL;

                    try {
                        // If building the entry throws here, the stack trace is printed and this
                        // friend is left out of the list.
                        addToExpandable(0, this.buddySQL.userEditName.toUpperCase(),
                                getFirstWord(this.buddySQL.userEditName).toUpperCase(), friendDetail);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    // Contact Name
                    FriendDetail friendDetail = new FriendDetail();
                    friendDetail.userId = Integer.valueOf(buddySQLList.get(i).userID);
                    friendDetail.userName = buddySQLList.get(i).userName;
                    try {
                        friendDetail.userNickName = buddySQLList.get(i).userNickName;
                    } catch (Exception e) {
                        friendDetail.userNickName = "";
                    }
                    friendDetail.userEditName = "";
                    friendDetail.userRequestId = 0L;
                    friendDetail.subTitle = "";
                    friendDetail.roomId = buddySQLList.get(i).roomID;
                    if (MyActivity.users.contains(buddySQLList.get(i).userID.toString())) {
                        friendDetail.isTick = true;
                    } else {
                        friendDetail.isTick = false;
                    }
                    friendDetail.buddySQL = this.buddySQL;
                    try {
                        // A null or empty nickname makes toUpperCase or charAt throw, and the
                        // catch then groups the friend by user name instead.
                        addToExpandable(0, buddySQLList.get(i).userNickName.toUpperCase(),
                                getFirstWord(buddySQLList.get(i).userNickName).toUpperCase(), friendDetail);
                    } catch (Exception e) {
                        addToExpandable(0, buddySQLList.get(i).userName.toUpperCase(),
                                getFirstWord(buddySQLList.get(i).userName).toUpperCase(), friendDetail);
                    }

                }
            }
        }

        // Only refreshes and expands when an adapter exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            expandAll();
        }
    }

    private void loadBuddyList() {

        List<BuddySQL> buddySQLList = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
        // The spinner overlay appears only when nothing is cached locally. With cached rows the
        // list is shown while the request runs.
        if (buddySQLList.size() == 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            mTryAgainLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }

        // When the action passed here is invoked, it swaps the spinner for the retry panel.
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
            public void onSuccess(JUserCover data) {
                // Code 0 is the success case. Any other code shows the retry panel instead.
                if (data.code == 0) {
                    if (data.results.size() != 0) {
                        new loadBuddyAsync().execute(data.results);
                    } else {
                        // An empty server list deletes every local buddy for this owner and
                        // empties the displayed list.
                        BuddySQL.deleteAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
                        friendArrayList.clear();
                        friendHashMap.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // The overlay is hidden as soon as a successful response arrives, before the
                    // background merge finishes.
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns only the first character, not a word. An empty string makes charAt throw, and the
     * callers in loadBuddyFromLocal catch that.
     */
    private String getFirstWord(String userName) {
        char firstWord = userName.charAt(0);
        return String.valueOf(firstWord);
    }

    /**
     * Expands every group so all friends are visible without tapping headers. It needs a non-null
     * adapter.
     */
    private void expandAll() {
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            listview.expandGroup(i);
        }
    }

    /**
     * Merges server contacts into the local table off the main thread, then rebuilds the list in
     * onPostExecute on the UI thread.
     */
    public class loadBuddyAsync extends AsyncTask<List<JUser>, List<JUser>, List<JUser>> {

        @Override
        protected void onPostExecute(List<JUser> result) {
            super.onPostExecute(result);


            loadData();
        }

        @Override
        protected List<JUser> doInBackground(List<JUser>... params) {

            for (JUser user : params[0]) {
                // Each server user updates its existing local row. A user with no local row is
                // inserted, but only while the fragment is attached, since insert needs the
                // activity.
                BuddySQL buddySQL = BuddySQL.getUserById(user.userID.toString(), SaveData.getStringData("PREF_USER_ID"));


                if (buddySQL != null) {
                    BuddySQL.update(buddySQL, user);
                } else {
                    if (getActivity() != null)
                        BuddySQL.insert(getActivity(), user);
                }
            }

            // Collects local friend ids. The loop below strikes out each id the server returned,
            // and whatever is left is deleted.
            ArrayList<String> localID = new ArrayList<String>();

            List<BuddySQL> buddySQLList = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
            for (BuddySQL db : buddySQLList) {
                if (db.isFriend == 1) {
                    localID.add(db.userID);
                }
            }


            try {

                for (int i = 0; i < params[0].size(); i++) {
                    String serverUserID = params[0].get(i).userID.toString();

                    if (localID.contains(serverUserID)) {
                        localID.remove(serverUserID);
                    }

                    try {
                        // Deletion waits for the last server entry so that every server id has
                        // been struck out first. With local {1,2,3} and server {1,3}, only 2 is
                        // deleted.
                        if (i == params[0].size() - 1) {

                            for (int j = 0; j < localID.size(); j++) {
                                BuddySQL.deleteUser(localID.get(j), SaveData.getStringData("PREF_USER_ID"));
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("Check Error = " + e);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The result is always null, and onPostExecute does not use it.
            return null;
        }
    }


    /**
     * Plain carrier filled in loadBuddyFromLocal and copied field by field into a FriendDetailInfo
     * by addToExpandable.
     */
    public class FriendDetail {
        public long userId;
        public String userName;
        public String userNickName;
        public String userEditName;
        public String roomId;
        public long userRequestId;
        public String subTitle;
        public boolean isTick;
        public BuddySQL buddySQL;
    }

    /**
     * Finds or creates the header for the given group name, then appends the friend unless the
     * same userId is already under it. It returns the child index on a duplicate and the group
     * index after an add. The callers shown ignore the result.
     */
    private int addToExpandable(int type, String hiddenName, String groupName, FriendDetail friendDetail) {
        // The normalized name serves as both the map key and the visible header name, so two
        // initials that normalize alike share one group.
        String checkName = getData.getFriendValidName(groupName);
        int index;
        FriendHeaderInfo headerInfo = friendHashMap.get(checkName);
        if (headerInfo == null) {
            headerInfo = new FriendHeaderInfo();
            headerInfo.setName(checkName);
            headerInfo.setHiddenName(hiddenName);
            headerInfo.setType(type);
            friendHashMap.put(checkName, headerInfo);
            friendArrayList.add(headerInfo);
            // Sorting happens only when a header is new, which keeps friendArrayList ordered by
            // FriendHeaderInfo's comparison. The map needs no reordering.
            Collections.sort(friendArrayList);
        }

        ArrayList<FriendDetailInfo> friendDetailInfoList = headerInfo.getFriendDetailList();
        int listSize = friendDetailInfoList.size();
        listSize++;

        // Duplicate data
        for (index = 0; index < friendDetailInfoList.size(); index++) {
            // A friend already present in this group, matched by userId, is not added twice.
            if (friendDetailInfoList.get(index).getUserId() == friendDetail.userId)
                return index;
        }

        // Add Data
        FriendDetailInfo detailInfo = new FriendDetailInfo();
        detailInfo.setUserName(friendDetail.userName);
        detailInfo.setUserNickName(friendDetail.userNickName);
        detailInfo.setUserEditName(friendDetail.userEditName);
        detailInfo.setUserId(friendDetail.userId);
        detailInfo.setUserRequestId(friendDetail.userRequestId);
        detailInfo.setSubTitle(friendDetail.subTitle);
        detailInfo.setRoomId(friendDetail.roomId);
        detailInfo.setTick(friendDetail.isTick);
        detailInfo.setBuddySQL(friendDetail.buddySQL);
        friendDetailInfoList.add(detailInfo);
        headerInfo.setFriendDetailList(friendDetailInfoList);
        index = friendArrayList.indexOf(headerInfo);
        return index;
    }

    /**
     * Builds a confirm dialog that runs action.onSuccess on confirm and does nothing on cancel.
     * The builder is kept in a field and reused on later calls.
     */
    private AlertDialog forwardMsgDialog(final MyAction action) {
        if (builder == null) {
            builder = new AlertDialog.Builder(getActivity());
        }
        // With setCancelable(false) the back key cannot close the dialog, so one of the two
        // buttons must be pressed.
        builder.setMessage(getString(R.string.confirm_forward_msg_dialog))
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        action.onSuccess();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        return builder.create();
    }
}
