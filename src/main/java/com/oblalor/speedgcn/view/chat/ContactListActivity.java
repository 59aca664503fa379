/*
 * Shows the signed-in user's friends grouped under initial-letter headers in an expandable list,
 * and opens a personal chat when one is tapped. Every list build reads the local BuddySQL store
 * for the owner id saved under PREF_USER_ID: loadBuddyFromLocal or loadBuddyFromLocalFilter feed
 * addToExpandable, which fills friendHashMap and friendArrayList, and then the adapter is notified
 * and every group expanded. loadBuddyList fetches the contact list from the server, and
 * loadBuddyAsync writes it into the store on a background thread before rebuilding the list and
 * re-applying the search text. The adapter must exist before filterData runs, which loadData
 * ensures on the first loadAgain.
 */
package com.oblalor.speedgcn.view.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.chat.FriendDetailInfo;
import com.oblalor.speedgcn.model.chat.FriendHeaderInfo;
import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.json.JUser;
import com.oblalor.speedgcn.model.json.JUserCover;
import com.oblalor.speedgcn.view.chat.adapter.ContactListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The SearchView callbacks filter on every text change, while the layout's EditText filters only
 * through its keyboard search action.
 */
public class ContactListActivity extends MyActivity implements SearchView.OnQueryTextListener {
    @Bind(R.id.listview)
    ExpandableListView listview;

    @Bind(R.id.search)
    EditText mSearch;

    @Bind((R.id.tryAgain))
    Button mTryAgain;

    @Bind((R.id.progressBar1))
    ProgressBar mProgressBar;

    @Bind((R.id.loadingLayout))
    RelativeLayout loadingLayout;

    @Bind((R.id.tryAgainLayout))
    LinearLayout mTryAgainLayout;


    /**
     * Created once in loadData and reused; later reloads only notify it.
     */
    ContactListAdapter adapter;
    Context context;

    /**
     * Maps a normalized group name to its header so addToExpandable finds an existing group
     * without scanning; it must be cleared together with friendArrayList or the two fall out of
     * step.
     */
    private LinkedHashMap<String, FriendHeaderInfo> friendHashMap = new LinkedHashMap<>();
    /**
     * Sorted group headers handed to the adapter; every reload empties and refills this same
     * instance instead of reassigning it.
     */
    private ArrayList<FriendHeaderInfo> friendArrayList = new ArrayList<>();

    /**
     * Last text submitted with the keyboard search action; elsewhere it is only printed.
     */
    String currentKeyword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contactlist);
        // Binding must follow setContentView, since the required views are looked up in the
        // inflated layout.
        ButterKnife.bind(this);
        context = this;

        setToolBarsName(R.string.contact_list);

        // Clearing the inherited users list means no friend starts ticked when the list is first
        // built.
        users.clear();


        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search key filters; other editor actions return false and
                // get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    currentKeyword = mSearch.getText().toString();
                    filterData(currentKeyword);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    handled = true;

                }
                return handled;

            }
        });

        // The loading overlay is shown only when nothing is cached locally; with cached friends
        // the list appears at once while the server refresh runs.
        loadingLayout.setVisibility(View.GONE);
        List<BuddySQL> buddySQLList = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
        if (buddySQLList.size() == 0) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        loadAgain();
    }

    /**
     * Also the retry button's handler: empties both group structures, rebuilds from the local
     * store, then requests fresh data from the server.
     */
    @OnClick(R.id.tryAgain)
    public void loadAgain() {
        friendArrayList.removeAll(friendArrayList);
        friendHashMap.clear();
        loadData();
        loadBuddyList();
    }

    /**
     * On the first call creates the adapter over friendArrayList along with its tap handlers; on
     * every call notifies it, expands all groups and refills from the local store.
     */
    private void loadData() {
        if (adapter == null) {
            adapter = new ContactListAdapter(this, friendArrayList) {

                @Override
                public void onSelect(int groupPosition, int childPosition) {
                    users.clear();
                    users.add(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getUserId()));

                    Intent i = new Intent(ContactListActivity.this, ChatActivity.class);

                    BuddySQL buddySQL = BuddySQL.getUserById(users.get(0), SaveData.getStringData("PREF_USER_ID"));
                    System.out.println("buddySQL = " + buddySQL.userName);
                    System.out.println("buddySQL = " + buddySQL.userID);
                    i.putExtra("roomType", "personal");
                    i.putExtra("userId", buddySQL.userID);
                    // The display name is the non-blank edited name, else whatever
                    // getData.getUserName picks from nickname and name; if that step throws, the
                    // plain userName is sent.
                    try {
                        if (buddySQL.userEditName != null && buddySQL.userEditName.trim().length() != 0) {
                            i.putExtra("userName", buddySQL.userEditName);
                        } else {
                            i.putExtra("userName", getData.getUserName(buddySQL.userNickName, buddySQL.userName));
                        }
                    } catch (Exception e) {
                        i.putExtra("userName", buddySQL.userName);
                    }

                    // roomId is passed only when the buddy already has a room.
                    if (buddySQL.roomID != null)
                        i.putExtra("roomId", buddySQL.roomID);

                    startActivity(i);
                }

            };
            listview.setAdapter(adapter);
            // A child tap does the same as onSelect, opening a chat for that friend.
            listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                    users.clear();
                    users.add(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getUserId()));

                    Intent i = new Intent(ContactListActivity.this, ChatActivity.class);

                    BuddySQL buddySQL = BuddySQL.getUserById(users.get(0), SaveData.getStringData("PREF_USER_ID"));
                    System.out.println("buddySQL = " + buddySQL.userName);
                    System.out.println("buddySQL = " + buddySQL.userID);
                    i.putExtra("roomType", "personal");
                    i.putExtra("userId", buddySQL.userID);
                    try {
                        if (buddySQL.userEditName != null && buddySQL.userEditName.trim().length() != 0) {
                            i.putExtra("userName", buddySQL.userEditName);
                        } else {
                            i.putExtra("userName", getData.getUserName(buddySQL.userNickName, buddySQL.userName));
                        }
                    } catch (Exception e) {
                        i.putExtra("userName", buddySQL.userName);
                    }

                    if (buddySQL.roomID != null)
                        i.putExtra("roomId", buddySQL.roomID);

                    startActivity(i);
                    // Returning false reports the click as not consumed to the list view.
                    return false;
                }
            });
        }

        adapter.notifyDataSetChanged();

        expandAll();
        loadBuddyFromLocal();
    }

    /**
     * Rebuilds the full list from every stored buddy with isFriend == 1. Friends without a
     * non-blank edited name are grouped by nickname, those with one by the edited name, and each
     * is ticked when its id is in users.
     */
    private void loadBuddyFromLocal() {
        friendArrayList.removeAll(friendArrayList);
        friendHashMap.clear();
        List<BuddySQL> buddySQLList = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));

        for (int i = 0; i < buddySQLList.size(); i++) {
            // Each row is re-read by id into the inherited buddySQL field, and that copy supplies
            // the edited name.
            buddySQL = BuddySQL.getUserById(String.valueOf(buddySQLList.get(i).userID), SaveData.getStringData("PREF_USER_ID"));
            if (buddySQLList.get(i).isFriend == 1) {
                if (buddySQL.userEditName == null || buddySQL.userEditName.trim().length() == 0) {
                    FriendDetail friendDetail = new FriendDetail();
                    friendDetail.userId = Integer.valueOf(buddySQLList.get(i).userID);
                    friendDetail.userName = buddySQLList.get(i).userName;
                    try {
                        friendDetail.userNickName = buddySQLList.get(i).userNickName;
                    } catch (Exception e) {
                        friendDetail.userNickName = "";
                    }
                    friendDetail.userEditName = "";
                    friendDetail.userRequestId = 0;
                    friendDetail.subTitle = "";
                    friendDetail.roomId = buddySQLList.get(i).roomID;

                    if (users.contains(buddySQLList.get(i).userID.toString())) {
                        friendDetail.isTick = true;
                    } else {
                        friendDetail.isTick = false;
                    }
                    friendDetail.buddySQL = buddySQL;

                    // A null nickname makes toUpperCase throw and an empty one makes getFirstWord
                    // throw, so both fall back to userName; for example nickname "anna" goes under
                    // the group built from "A", while an empty nickname with userName "bob" goes
                    // under "B".
                    try {
                        addToExpandable(0, buddySQLList.get(i).userNickName.toUpperCase(), getFirstWord(buddySQLList.get(i).userNickName).toUpperCase(), friendDetail);
                    } catch (Exception e) {
                        addToExpandable(0, buddySQLList.get(i).userName.toUpperCase(), getFirstWord(buddySQLList.get(i).userName).toUpperCase(), friendDetail); //has not nickname
                    }

                } else {
                    FriendDetail friendDetail = new FriendDetail();
                    friendDetail.userId = Integer.valueOf(buddySQLList.get(i).userID);
                    friendDetail.userName = buddySQLList.get(i).userName;
                    try {
                        friendDetail.userNickName = buddySQLList.get(i).userNickName;
                    } catch (Exception e) {
                        friendDetail.userNickName = "";
                    }
                    friendDetail.userEditName = buddySQL.userEditName;
                    friendDetail.userRequestId = 0;
                    friendDetail.subTitle = "";
                    friendDetail.roomId = buddySQLList.get(i).roomID;

                    if (users.contains(buddySQLList.get(i).userID.toString())) {
                        friendDetail.isTick = true;
                    } else {
                        friendDetail.isTick = false;
                    }
                    friendDetail.buddySQL = buddySQL;

                    // Here a failure is only printed and the friend is left out of the list.
                    try {
                        addToExpandable(0, buddySQL.userEditName.toUpperCase(), getFirstWord(buddySQL.userEditName).toUpperCase(), friendDetail);
                    } catch (Exception e) {
                        e.printStackTrace();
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
     * Adds only matching friends and, unlike loadBuddyFromLocal, does not clear the group
     * structures, so the caller must clear them first as filterData does. Matching ignores case
     * because both sides are upper-cased: filter "jo" becomes "JO" and matches nickname "John".
     */
    private void loadBuddyFromLocalFilter(String filterStr) {
        List<BuddySQL> buddySQLList = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));

        for (int i = 0; i < buddySQLList.size(); i++) {
            buddySQL = BuddySQL.getUserById(String.valueOf(buddySQLList.get(i).userID), SaveData.getStringData("PREF_USER_ID"));
            if (buddySQLList.get(i).isFriend == 1) {
                if (buddySQL.userEditName == null || buddySQL.userEditName.trim().length() == 0) {
                    FriendDetail friendDetail = new FriendDetail();
                    friendDetail.userId = Integer.valueOf(buddySQLList.get(i).userID);
                    friendDetail.userName = buddySQLList.get(i).userName;
                    try {
                        friendDetail.userNickName = buddySQLList.get(i).userNickName;
                    } catch (Exception e) {
                        friendDetail.userNickName = "";
                    }
                    friendDetail.userEditName = "";
                    friendDetail.userRequestId = 0;
                    friendDetail.subTitle = "";
                    friendDetail.roomId = buddySQLList.get(i).roomID;
                    if (users.contains(buddySQLList.get(i).userID.toString())) {
                        friendDetail.isTick = true;
                    } else {
                        friendDetail.isTick = false;
                    }
                    friendDetail.buddySQL = buddySQL;
                    try {

                        // A non-empty nickname is the only name tested.
                        // userName is tested only when reading the nickname throws.
                        getFirstWord(buddySQLList.get(i).userNickName);
                        if (buddySQLList.get(i).userNickName.toUpperCase().contains(filterStr.toUpperCase())) {
                            addToExpandable(0, buddySQLList.get(i).userNickName.toUpperCase(), getFirstWord(buddySQLList.get(i).userNickName).toUpperCase(), friendDetail);
                        }
                    } catch (Exception e) {
                        if (buddySQLList.get(i).userName.toUpperCase().contains(filterStr.toUpperCase())) {
                            addToExpandable(0, buddySQLList.get(i).userName.toUpperCase(), getFirstWord(buddySQLList.get(i).userName).toUpperCase(), friendDetail); //has not nickname
                        }
                    }

                } else {
                    FriendDetail friendDetail = new FriendDetail();
                    friendDetail.userId = Integer.valueOf(buddySQLList.get(i).userID);
                    friendDetail.userName = buddySQLList.get(i).userName;
                    try {
                        friendDetail.userNickName = buddySQLList.get(i).userNickName;
                    } catch (Exception e) {
                        friendDetail.userNickName = "";
                    }
                    friendDetail.userEditName = buddySQL.userEditName;
                    friendDetail.userRequestId = 0;
                    friendDetail.subTitle = "";
                    friendDetail.roomId = buddySQLList.get(i).roomID;
                    if (users.contains(buddySQLList.get(i).userID.toString())) {
                        friendDetail.isTick = true;
                    } else {
                        friendDetail.isTick = false;
                    }
                    friendDetail.buddySQL = buddySQL;

                    try {
                        // Friends with an edited name are matched on that name alone.
                        if (buddySQL.userEditName.toUpperCase().contains(filterStr.toUpperCase())) {
                            addToExpandable(0, buddySQL.userEditName.toUpperCase(), getFirstWord(buddySQL.userEditName).toUpperCase(), friendDetail);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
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
     * With an empty local store the loading overlay is shown with the spinner instead of the retry
     * row; the timer and the server reply below decide when the retry row replaces it.
     */
    private void loadBuddyList() {
        List<BuddySQL> buddySQLList = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
        if (buddySQLList.size() == 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            mTryAgainLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }

        System.out.println("prinln keyword is = " + currentKeyword);


        // When the timer's action fires the spinner is swapped for the retry row; this runs
        // independently of the request below.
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

                if (data.code == 0) {
                    // Non-empty results are written to the store off the main thread, and the list
                    // is rebuilt in onPostExecute.
                    if (data.results.size() != 0) {//have friend
                        loadBuddyAsync loadBuddyAsync = new loadBuddyAsync();
                        loadBuddyAsync.execute(data.results);
                    } else {
                        // An empty result means no friends remain, so every stored buddy for this
                        // owner is deleted and the list emptied at once.
                        BuddySQL.deleteAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
                        friendArrayList.clear();
                        friendHashMap.clear();
                        adapter.notifyDataSetChanged();
                    }

                    // The overlay is hidden only for a code 0 reply.
                    loadingLayout.setVisibility(View.GONE);


                } else {
                    // Any non-zero code leaves the overlay up with the retry row in place of the
                    // spinner.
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
     * Syncs server users into the local store in the background; doInBackground returns null and
     * onPostExecute ignores its argument.
     */
    public class loadBuddyAsync extends AsyncTask<List<JUser>, List<JUser>, List<JUser>> {

        /**
         * Runs on the main thread after the sync, rebuilding the groups and then re-applying
         * whatever is typed in the search field, so an active filter survives the refresh.
         */
        @Override
        protected void onPostExecute(List<JUser> result) {
            super.onPostExecute(result);

            loadData();
            filterData(mSearch.getText().toString());
        }

        @Override
        protected List<JUser> doInBackground(List<JUser>... arrayLists) {
            // A user already stored for this owner is updated, any other is inserted.
            for (JUser user : arrayLists[0]) {
                System.out.println("user == " + user);
                BuddySQL buddySQL = BuddySQL.getUserById(user.userID.toString(), SaveData.getStringData("PREF_USER_ID"));
                if (buddySQL != null) {
                    BuddySQL.update(buddySQL, user);
                } else {
                    BuddySQL.insert(ContactListActivity.this, user);
                }
            }

            // Collects stored friend ids; each one also returned by the server is removed, and at
            // the last server entry the ids left over are deleted as no longer friends. For
            // example stored {1, 2, 3} and server {1, 3} leave {2}, which is deleted when i
            // reaches 1.
            ArrayList<String> localID = new ArrayList<>();
            List<BuddySQL> buddySQLList = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
            System.out.println("buddyList = " + buddySQLList.size());
            for (BuddySQL db : buddySQLList) {
                if (db.isFriend == 1)
                    localID.add(db.userID);
            }

            try {
                for (int i = 0; i < arrayLists[0].size(); i++) {
                    String serverUserID = arrayLists[0].get(i).userID.toString();
                    if (localID.contains(serverUserID)) {
                        localID.remove(serverUserID);
                    }
                    //delete unfriend
                    //if go to last one delete it
                    try {
                        // Deletion happens once, after the last server id has been removed from
                        // localID; a failure there is printed and the loop still ends normally.
                        if (i == arrayLists[0].size() - 1) {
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

            return null;
        }
    }

    /**
     * Blank or whitespace-only text shows all friends, anything else shows only matches, and
     * nothing is added when the store is empty. The adapter must already exist, since it is
     * notified at the end.
     */
    public void filterData(String query) {
        query = query.toLowerCase();
        friendArrayList.clear();
        friendHashMap.clear();

        if (query.trim().length() == 0) {
            loadBuddyFromLocal();
        } else {
            //load from local with filter
            if (BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID")).size() != 0)
                loadBuddyFromLocalFilter(query);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the first character as a string; an empty string throws
     * StringIndexOutOfBoundsException, which callers catch to fall back to another name.
     */
    private String getFirstWord(String userName) {
        char keyword = userName.charAt(0);
        return String.valueOf(keyword);
    }

    /**
     * Expands every group so all friends are visible without tapping headers.
     */
    private void expandAll() {
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            listview.expandGroup(i);
        }
    }

    /**
     * Puts a friend under the group whose key getData.getFriendValidName derives from groupName,
     * creating the header when the key is new; a new header is appended and the whole list
     * re-sorted, and hiddenName comes only from the friend that creates the group. If the group
     * already holds the same userId, nothing is added and that child's position is returned;
     * otherwise a FriendDetailInfo copy is appended and the header's index in friendArrayList is
     * returned. Callers ignore the result.
     */
    private int addToExpandable(int type, String hiddenName, String groupName, ContactListActivity.FriendDetail friendDetail) {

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

        for (int i = 0; i < friendDetailInfoList.size(); i++) {
            // The same user added twice under one group stays a single child.
            if (friendDetailInfoList.get(i).getUserId() == friendDetail.userId) {
                return i;
            }
        }

        FriendDetailInfo detailInfo = new FriendDetailInfo();
        detailInfo.setUserName(friendDetail.userName);
        detailInfo.setUserNickName(friendDetail.userNickName);
        detailInfo.setUserEditName(friendDetail.userEditName);
        detailInfo.setUserId(friendDetail.userId);
        detailInfo.setUserRequestId(friendDetail.userRequestId);
        detailInfo.setSubTitle(friendDetail.subTitle);
        detailInfo.setTick(friendDetail.isTick);
        detailInfo.setRoomId(friendDetail.roomId);
        detailInfo.setBuddySQL(friendDetail.buddySQL);

        friendDetailInfoList.add(detailInfo);
        headerInfo.setFriendDetailList(friendDetailInfoList);

        return friendArrayList.indexOf(headerInfo);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning true lets the menu be shown.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        System.out.println("newText = " + newText);
        // Every change re-filters; returning false leaves the search view's default handling in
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
            case android.R.id.home: {
                onBackPressed();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The focus check avoids reading a window token from a null focused view when
                // nothing has focus.
                if (((Activity) context).getCurrentFocus() != null)
                    imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Holder filled by the load methods and copied field by field into a FriendDetailInfo in
     * addToExpandable; isTick marks ids present in users, and the loaders always set userRequestId
     * to 0 and subTitle to empty.
     */
    public class FriendDetail {
        public long userId;
        public long userRequestId;
        public String subTitle;
        public String userName;
        public String userNickName;
        public String roomId;
        public String userEditName;
        public BuddySQL buddySQL;
        public boolean isTick;
    }
}
