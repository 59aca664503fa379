/*
 * Lets the user pick up to 40 recipients for a broadcast from the locally stored buddies and
 * external contacts, shown in an expandable list grouped by the capital first letter of each
 * display name. Selections live in the shared users collection (user IDs of buddies and of
 * external contacts who are members) and the contacts collection (contact IDs of non-members). The
 * tick flag on each row and the count on the create button are kept in step with those
 * collections. On creation the screen clears the old selection, builds the adapter, and draws the
 * list from the database. It then fetches the contact list from the server, stores it on a
 * background task and redraws the list. The search field filters rows by substring, and the screen
 * closes itself when an ACTION_CREATED_ROOM broadcast arrives.
 */
package com.oblalor.speedgcn.view.chat.boardcast;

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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.db.ExternalBuddiesSQL;
import com.oblalor.speedgcn.model.db.GroupListSQL;
import com.oblalor.speedgcn.model.json.JUser;
import com.oblalor.speedgcn.model.json.JUserCover;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

@TargetApi(14)
public class SelectBroadcastUserListActivity extends MyActivity implements SearchView.OnQueryTextListener, View.OnClickListener {
    SelectBroadcastUserListAdapter adapter;
    Context context;
    ExpandableListView listview;
    LinearLayout noFriendLayout;
    TextView findFriendBtn;
    TextView chatBtn;
    Menu menu;
    ImageView mSearchBtn;
    EditText mSearch;
    EditText groupName;
    ImageView groupImg;
    SearchView mSearchView;
    String currentKeyword;
    /**
     * Written as 0 and then 1 while the menu is built, and as 1 when the search button is pressed.
     * No other code here reads it.
     */
    int currentSearchStatus;
    GroupListSQL grouplist;
    @Bind(R.id.loadingLayout)
    RelativeLayout loadingLayout;
    @Bind(R.id.progressBar1)
    ProgressBar mProgressBar;
    @Bind(R.id.tryAgain)
    Button mTryAgain;
    @Bind(R.id.tryAgainLayout)
    LinearLayout mTryAgainLayout;
    /**
     * Stops onResume from registering the receiver a second time. Nothing here sets it back to
     * false, so the receiver is registered once per activity instance.
     */
    private boolean receiverRegistered;
    /**
     * Closes this picker once a broadcast room has been created, so the user does not come back to
     * a stale selection screen.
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
     * Maps each group letter to its header so addToExpandable can find an existing group. It holds
     * the same header objects as friendArrayList, so the two must always be cleared together.
     */
    private LinkedHashMap<String, SelectBroadcastUserListHeader> friendHashMap = new LinkedHashMap<>();
    /**
     * The sorted group list the adapter was built on. It is cleared and refilled in place rather
     * than replaced, because the adapter keeps this same list instance.
     */
    private ArrayList<SelectBroadcastUserListHeader> friendArrayList = new ArrayList<>();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver was never registered, for example when
        // onResume failed. That exception is swallowed here so that destruction still completes.
        try {
            if (broadcastReceiver != null)
                unregisterReceiver(broadcastReceiver);
        } catch (Exception ex) {
        }
    }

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
        } catch (Exception ex) {
        }
    }

    @TargetApi(11)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so that it applies to the views inflated
        // below.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupchat);
        // Fills the four @Bind fields. This must follow setContentView, otherwise the views do not
        // exist yet.
        ButterKnife.bind(this);
        setToolBarsName(R.string.new_broadcast);
        context = this;
        // A null adapter makes loadData build the adapter and the click handlers once.
        adapter = null;
        listview = (ExpandableListView) findViewById(R.id.listview);
        findFriendBtn = (TextView) findViewById(R.id.find_friend_btn);
        noFriendLayout = (LinearLayout) findViewById(R.id.no_friend_layout);
        chatBtn = (TextView) findViewById(R.id.chat_btn);
        noFriendLayout.setVisibility(View.GONE);
        chatBtn.setText(getString(R.string.create) + "(0/40)");
        // Empties any selection left in the shared collections by an earlier screen, so the count
        // really starts at 0/40.
        if (users.size() != 0)
            users.removeAll(users);
        if (contacts.size() != 0)
            contacts.removeAll(contacts);
        loadingLayout.setVisibility(View.GONE);
        // The loading overlay only appears when nothing is cached locally. With cached buddies the
        // list is drawn at once, and the network refresh runs behind it.
        List<BuddySQL> buddies = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
        if (buddies.size() == 0) {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        // Draws from the database first, then starts the server refresh.
        loadAgain();

        chatBtn.setOnClickListener(this);
        findFriendBtn.setOnClickListener(this);
        mTryAgain.setOnClickListener(this);

    }

    private void loadAgain() {
        // Empties both group structures before rebuilding, so groups are never duplicated.
        friendArrayList.removeAll(friendArrayList);
        friendHashMap.clear();
        loadData();
        listBuddyGroup();
    }

    /**
     * Creates the adapter and the tap handlers on first use only, then redraws the groups from the
     * database.
     */
    private void loadData() {


        if (adapter == null) {
            adapter = new SelectBroadcastUserListAdapter(context, friendArrayList) {
                @Override
                public void onSelect(int groupPosition, int childPosition) {
                    if (friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).isTick()) {
                        friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).setTick(false);
                        // Buddy rows select by buddy userID into users. External rows go to users
                        // by UserID when they are members, and to contacts by ContactID otherwise.
                        if (friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getBuddySQL() != null)
                            users.remove(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getBuddySQL().userID));
                        else
                        if (friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getExternalBuddySQL().isMember) {
                            users.remove(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getExternalBuddySQL().UserID));
                        } else {
                            contacts.remove(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getExternalBuddySQL().ContactID));
                        }
                        chatBtn.setText(getString(R.string.create) + "(" + (users.size() + contacts.size()) + "/40)");
                    } else {
                        if ((users.size() + contacts.size()) < 40) {
                            friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).setTick(true);
                            if (friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getBuddySQL() != null)
                                users.add(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getBuddySQL().userID));
                            else {
                                if (friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getExternalBuddySQL().isMember) {
                                    users.add(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getExternalBuddySQL().UserID));
                                } else {
                                    contacts.add(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getExternalBuddySQL().ContactID));
                                }
                            }
                            chatBtn.setText(getString(R.string.create) + "(" + (users.size() + contacts.size()) + "/40)");
                        } else {
                            // Exceptions from building or showing the dialog are swallowed, so the
                            // list stays usable.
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
                            } catch (Exception ex) {
                            }

                        }
                    }
                    adapter.notifyDataSetChanged();
                }


            };

            listview.setAdapter(adapter);
            // Applies the same toggle rules as onSelect to taps on a child row. The selection
            // logic lives in both places, so both must be changed together.
            listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                            int childPosition, long id) {

                    if (friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).isTick()) {
                        friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).setTick(false);
                        if (friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getBuddySQL() != null)
                            users.remove(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getBuddySQL().userID));
                        else if (friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getExternalBuddySQL().isMember) {
                            users.remove(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getExternalBuddySQL().UserID));
                        } else {
                            contacts.remove(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getExternalBuddySQL().ContactID));
                        }
                        chatBtn.setText(getString(R.string.create) + "(" + (users.size() + contacts.size()) + "/40)");
                    } else {
                        if ((users.size() + contacts.size()) < 40) {
                            friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).setTick(true);
                            if (friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getBuddySQL() != null)
                                users.add(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getBuddySQL().userID));
                            else {
                                if (friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getExternalBuddySQL().isMember) {
                                    users.add(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getExternalBuddySQL().UserID));
                                } else {
                                    contacts.add(String.valueOf(friendArrayList.get(groupPosition).getFriendDetailList().get(childPosition).getExternalBuddySQL().ContactID));
                                }
                            }
                            chatBtn.setText(getString(R.string.create) + "(" + (users.size() + contacts.size()) + "/40)");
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
                            } catch (Exception ex) {

                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Returns false, which tells the list that the click was not consumed.
                    return false;
                }
            });
        }
        // Expands whatever groups exist, then rebuilds every group from the database, which
        // expands again and notifies the adapter.
        adapter.notifyDataSetChanged();
        expandAll();

        loadExternalBuddiesFromDB();
    }

    /**
     * Returns only the first character, not a word. For example, "Anna" gives "A", while null or
     * blank text gives "", which then becomes an empty group name.
     */
    private String getFirstWord(String text) {
        String result = "";
        if (text != null && text.trim().length() != 0) {
            result = String.valueOf(text.charAt(0));
        }
        return result;
    }

    /**
     * Expands every group so that all rows are visible. It runs after each rebuild because new
     * groups start out collapsed.
     */
    private void expandAll() {
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            listview.expandGroup(i);
        }
    }

    private void addToExpandable(String name, FriendDetail friendDetail) {
        // The group key is passed through getData.getFriendValidName before it is used to look up
        // or create a header.
        name = getData.getFriendValidName(name);
        SelectBroadcastUserListHeader headerInfo = friendHashMap.get(name);
        if (headerInfo == null) {
            headerInfo = new SelectBroadcastUserListHeader();
            headerInfo.setGroupName(name);
            friendHashMap.put(name, headerInfo);
            friendArrayList.add(headerInfo);
            // The list is re-sorted only when a new header is added. Rows inside a group keep
            // their insertion order.
            Collections.sort(friendArrayList);
        }
        ArrayList<SelectBroadcastUserListChild> friendDetailInfoList = headerInfo.getFriendDetailList();
        // Copies the holder's fields into a new child row, so the row keeps its own tick state.
        SelectBroadcastUserListChild detailInfo = new SelectBroadcastUserListChild();
        detailInfo.setBuddySQL(friendDetail.buddySQL);
        detailInfo.setExternalBuddySQL(friendDetail.externalBuddySQL);
        detailInfo.setTick(friendDetail.isTick);
        friendDetailInfoList.add(detailInfo);
        headerInfo.setFriendDetailList(friendDetailInfoList);
    }

    /**
     * Refreshes buddies from the server. A loading spinner shows only when no buddies are cached.
     * A timer action started through getData shows the try-again layout when it fires, and the
     * server response sets the final layout state.
     */
    void listBuddyGroup() {
        List<BuddySQL> buddies = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
        if (buddies.size() == 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            mTryAgainLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }
        System.out.println("prinln keyword is = " + currentKeyword);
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
                // Code 0 counts as success. A non-empty result is stored by the background task.
                // An empty result means the user has no buddies, so the buddies are dropped from
                // the selection, deleted locally, and the list is redrawn from external contacts
                // only.
                if (data.code == 0) {
                    if (data.results.size() != 0) {
                        new loadBuddyAsync().execute(data.results);
                    } else {
                        // The IDs are removed from the selection before the rows are deleted,
                        // because they are read from those same rows.
                        for (BuddySQL buddy : BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID")))
                            users.remove(String.valueOf(buddy.userID));
                        BuddySQL.deleteAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
                        friendArrayList.clear();
                        friendHashMap.clear();
                        loadExternalBuddiesFromDB();
                        chatBtn.setText(getString(R.string.create) + "(" + (users.size() + contacts.size()) + "/40)");

                    }
                    // The overlay is hidden as soon as the server replies, even though the
                    // background store may still be running.
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    // Any non-zero code is shown like a network failure: a try-again button
                    // instead of the spinner.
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
     * Rebuilds all groups from the local database: buddies first, then external buddies. A buddy
     * is grouped by its edited name when that is non-blank, otherwise by its nickname. External
     * members are grouped by nickname, others by email. Rows are ticked when their ID is already
     * in users or contacts, and users and contacts are left as they are.
     */
    void loadExternalBuddiesFromDB() {
        // Both structures are reset, so the rebuild starts from empty groups.
        friendArrayList.removeAll(friendArrayList);
        friendHashMap.clear();
        List<BuddySQL> buddies = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
        List<ExternalBuddiesSQL> externalBuddies = ExternalBuddiesSQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
        for (BuddySQL buddy : buddies) {
            FriendDetail friendDetail = new FriendDetail();
            friendDetail.buddySQL = buddy;
            friendDetail.isTick = users.contains(String.valueOf(buddy.userID));
            if (buddy.userEditName != null && buddy.userEditName.trim().length() != 0) {
                addToExpandable(getFirstWord(buddy.userEditName).toUpperCase(), friendDetail);
            } else {
                addToExpandable(getFirstWord(buddy.userNickName).toUpperCase(), friendDetail);
            }
        }
        for (ExternalBuddiesSQL externalBuddy : externalBuddies) {
            FriendDetail friendDetail = new FriendDetail();
            friendDetail.externalBuddySQL = externalBuddy;
            friendDetail.isTick = externalBuddy.isMember ? users.contains(String.valueOf(externalBuddy.UserID)) : contacts.contains(String.valueOf(externalBuddy.ContactID));
            if (externalBuddy.isMember)
                addToExpandable(getFirstWord(externalBuddy.usernickname).toUpperCase(), friendDetail);
            else
                addToExpandable(getFirstWord(externalBuddy.email).toUpperCase(), friendDetail);
        }
        expandAll();
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the same groups as the unfiltered version but keeps only rows whose display name
     * contains filterStr, ignoring case. For example, "an" keeps "Joanna" under "J". A null or
     * blank filter adds no rows at all.
     */
    void loadExternalBuddiesFromDB(String filterStr) {
        friendArrayList.removeAll(friendArrayList);
        friendHashMap.clear();
        List<BuddySQL> buddies = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
        List<ExternalBuddiesSQL> externalBuddies = ExternalBuddiesSQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
        for (BuddySQL buddy : buddies) {
            FriendDetail friendDetail = new FriendDetail();
            friendDetail.buddySQL = buddy;
            friendDetail.isTick = users.contains(String.valueOf(buddy.userID));
            if (buddy.userEditName != null && buddy.userEditName.trim().length() != 0) {
                // Both sides are upper-cased, so the match ignores case. The lower-case query from
                // filterData still matches.
                if (filterStr != null && filterStr.trim().length() != 0 && buddy.userEditName.toUpperCase().contains(filterStr.toUpperCase())) {
                    addToExpandable(getFirstWord(buddy.userEditName).toUpperCase(), friendDetail);
                }
            } else {
                if (filterStr != null && filterStr.trim().length() != 0 && buddy.userNickName.toUpperCase().contains(filterStr.toUpperCase())) {
                    addToExpandable(getFirstWord(buddy.userNickName).toUpperCase(), friendDetail);
                }
            }
        }
        for (ExternalBuddiesSQL externalBuddy : externalBuddies) {
            FriendDetail friendDetail = new FriendDetail();
            friendDetail.externalBuddySQL = externalBuddy;
            // The tick is restored from the current selection, so a filtered view still shows the
            // rows already chosen.
            friendDetail.isTick = externalBuddy.isMember ? users.contains(String.valueOf(externalBuddy.UserID)) : contacts.contains(String.valueOf(externalBuddy.ContactID));
            if (externalBuddy.isMember) {
                if (filterStr != null && filterStr.trim().length() != 0 && externalBuddy.usernickname.toUpperCase().contains(filterStr.toUpperCase())) {
                    addToExpandable(getFirstWord(externalBuddy.usernickname).toUpperCase(), friendDetail);
                }
            } else {
                if (filterStr != null && filterStr.trim().length() != 0 && externalBuddy.email.toUpperCase().contains(filterStr.toUpperCase())) {
                    addToExpandable(getFirstWord(externalBuddy.email).toUpperCase(), friendDetail);
                }
            }
        }
        expandAll();
        adapter.notifyDataSetChanged();
    }

    /**
     * Puts a custom search field into the menu item. Although the field starts hidden, it is then
     * shown, focused and given the soft keyboard straight away, so the search button never appears
     * at first.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.chat_room, menu);
        MenuItem searchItem = menu.findItem(R.id.menuitem_other);
        View v = getLayoutInflater().inflate(R.layout.menu_search, null);
        mSearchBtn = (ImageView) v.findViewById(R.id.search_btn);
        mSearch = (EditText) v.findViewById(R.id.search);
        searchItem.setActionView(v);
        mSearch.setVisibility(View.GONE);
        currentSearchStatus = 0;
        mSearchBtn.setOnClickListener(this);
        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action filters the list. Other editor actions return
                // false and fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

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
        filterData(newText);
        return false;
    }

    /**
     * Lowercases the query, which must be non-null, then clears the groups. A blank query, for
     * example "  ", redraws the full list; any other query goes through the filtered rebuild.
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
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // tryAgain repeats the server refresh, and search_btn swaps the button for the search
        // field. chat_btn opens CreateBroadcastDialog when at least one recipient is chosen and
        // shows a warning dialog otherwise.
        switch (v.getId()) {

            case R.id.tryAgain:
                listBuddyGroup();
                break;

            case R.id.search_btn:
                currentSearchStatus = 1;
                mSearchBtn.setVisibility(View.GONE);
                mSearch.setVisibility(View.VISIBLE);
                break;

            case R.id.chat_btn:
                // The selection is passed on through the shared users and contacts collections,
                // not through the intent.
                if ((users.size() + contacts.size()) > 0) {
                    Intent intent = new Intent(this, CreateBroadcastDialog.class);
                    startActivity(intent);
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
                    } catch (Exception ex) {
                    }
                }
                break;
        }
    }

    /**
     * Carries one row into addToExpandable. Each loader sets either buddySQL or externalBuddySQL
     * but never both, and isTick gives the row's starting tick state.
     */
    public class FriendDetail {
        public BuddySQL buddySQL;
        public ExternalBuddiesSQL externalBuddySQL;
        public boolean isTick;
    }

    /**
     * Saves the server contact list into the local buddy table off the UI thread. onPostExecute
     * then redraws the groups on the UI thread.
     */
    public class loadBuddyAsync extends AsyncTask<List<JUser>, List<JUser>, List<JUser>> {

        @Override
        protected void onPostExecute(List<JUser> result) {
            super.onPostExecute(result);
            loadExternalBuddiesFromDB();
        }

        @Override
        protected List<JUser> doInBackground(List<JUser>... params) {
            for (JUser user : params[0]) {

                // Each server user is looked up by its userID under the current owner, then
                // updated if found or inserted if not.
                buddySQL = BuddySQL.getUserById(user.userID.toString(), SaveData.getStringData("PREF_USER_ID"));
                if (buddySQL != null) {
                    BuddySQL.update(buddySQL, user);
                } else {
                    BuddySQL.insert(SelectBroadcastUserListActivity.this, user);
                }
            }
            // Gathers the user IDs of local rows marked as friends, so that any not returned by
            // the server can be found.
            ArrayList<String> localID = new ArrayList<String>();
            List<BuddySQL> buddies = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
            for (BuddySQL db : buddies) {
                if (db.isFriend == 1) {
                    localID.add(db.userID);
                }
            }
            try {
                // Crosses each server ID off the local friend list. For example, local friends 1,
                // 2 and 3 with server IDs 2 and 3 leave only 1 to delete. The task is only started
                // with a non-empty list, so the last index is always reached.
                for (int i = 0; i < params[0].size(); i++) {
                    String serverUserID = params[0].get(i).userID.toString();
                    if (localID.contains(serverUserID)) {
                        localID.remove(serverUserID);
                    }
                    try {
                        // Local friends no longer on the server list are deleted after the last entry
                        if (i == params[0].size() - 1) {
                            for (int y = 0; y < localID.size(); y++) {
                                BuddySQL.deleteUser(localID.get(y), SaveData.getStringData("PREF_USER_ID"));
                            }
                        }
                    } catch (Exception ex) {
                        System.out.println("Check Error = " + ex);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The result is unused: onPostExecute reads the database again instead.
            return null;
        }
    }

}
