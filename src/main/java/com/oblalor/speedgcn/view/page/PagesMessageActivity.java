/*
 * Lists the stored chat histories of one page, identified by the EXTRA_PAGE_ID extra, and opens a
 * ChatActivity for the row that is tapped. onCreate reads the page id, fills historyList from the
 * local tables, binds it to the adapter, and starts a server sync of broadcast groups that renames
 * or deletes local rows before reloading the list. A broadcast receiver, registered in onResume,
 * reloads the list whenever another screen reports a history change. Rows are removed through a
 * confirmation dialog, either locally or, for broadcast rooms, through a server call whose success
 * is announced by broadcast.
 */
package com.oblalor.speedgcn.view.page;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.db.ChatSQL;
import com.oblalor.speedgcn.model.db.HistorySQL;
import com.oblalor.speedgcn.model.json.JBroadcastGroupCover;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.view.chat.ChatActivity;
import com.oblalor.speedgcn.view.chat.adapter.HistoryAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PagesMessageActivity extends MyActivity {

    ListView listview;
    HistoryAdapter adapter;

    /**
     * Page whose conversations are listed. onCreate reads it before init, because getLocalList
     * filters by it; a missing extra leaves it null.
     */
    String pagesId;

    /**
     * Set once registerReceiver succeeds and never cleared, so later resumes skip registration.
     */
    private boolean receiverRegistered;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only these five actions reload the list. The two unread-count actions in the filter
            // also reach this method but match none of them, so they change nothing.
            if (intent.getAction().equals("ACTION_UPDATE_HISTORY") || intent.getAction().equals("ACTION_GROUP_CHAT_UPDATE")
                    || intent.getAction().equals("ACTION_LEAVE_ROOM") || intent.getAction().equals("ACTION_RESTORE_SUCCESS") || intent.getAction().equals("ACTION_LEAVE_BROADCAST")) {
                getLocalList();
                // After a reload the list scrolls back to its first row.
                listview.setSelection(0);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, for example when registration failed in onResume; the catch absorbs that.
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

        // When the activity was started for an incoming chat, it forwards the room, user, name and
        // type extras to ChatActivity. cID is copied only when present.
        String action = getIntent().getStringExtra("action");
        if (action != null) {
            switch (action) {
                case "receiveChat": {
                    Intent intent = new Intent(this, ChatActivity.class);
                    intent.putExtra("action", "receiveChat");
                    intent.putExtra("roomId", getIntent().getStringExtra("roomId"));
                    intent.putExtra("userId", getIntent().getStringExtra("userId"));
                    intent.putExtra("userName", getIntent().getStringExtra("userName"));
                    intent.putExtra("roomType", getIntent().getStringExtra("roomType"));
                    if (getIntent().getStringExtra("cID") != null)
                        intent.putExtra("cID", getIntent().getStringExtra("cID"));
                    startActivity(intent);
                    break;
                }
            }
        }

        // The receiver is registered on the first resume only, so each broadcast is handled once,
        // and unregistered only in onDestroy; exceptions from either call are ignored.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE_HISTORY");
        filter.addAction("ACTION_GROUP_CHAT_UPDATE");
        filter.addAction("ACTION_LEAVE_ROOM");
        filter.addAction("ACTION_RESTORE_SUCCESS");
        filter.addAction("ACTION_LEAVE_BROADCAST");
        filter.addAction("ACTION_NOTIFICATION_UNREAD_COUNT_UPDATE");
        filter.addAction("ACTION_CLEAR_NOTIFICATION_UNREAD_COUNT");
        try {
            if (broadcastReceiver != null && !receiverRegistered) {
                registerReceiver(broadcastReceiver, filter);
                receiverRegistered = true;
            }
        } catch (Exception e) {
        }
        // Clear the intent so the "receiveChat" action is handled only once
        Intent emptyIntent = new Intent();
        setIntent(emptyIntent);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that it applies to the
        // inflated layout.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pages_message);

        pagesId = getIntent().getStringExtra("EXTRA_PAGE_ID");

        setToolBarsName(R.string.activity_message);

        listview = (ListView) findViewById(R.id.listview);
        init();

    }

    /**
     * getLocalList runs before the adapter exists, so its notify step is skipped on this first
     * call. The adapter is then given the same historyList instance, so later refills appear after
     * notifyDataSetChanged. The server sync starts last.
     */
    private void init() {

        getLocalList();

        adapter = new HistoryAdapter(this, historyList) {
            @Override
            public void onSelect(HistorySQL history) {
            }

            @Override
            public void removeHistory(int position, HistorySQL historyDB) {
                // Broadcast rooms are removed through the server with leaveGroupDialog. Every
                // other room type is removed locally with removeHistoryDialog.
                if (!historyDB.roomType.equals("broadcast")) {
                    removeHistoryDialog(position, historyDB);
                } else {
                    leaveGroupDialog(historyDB.broadcastId, historyDB.roomId);
                }
            }
        };
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes historyList directly, which is valid because the adapter
                // was built on that same list.
                HistorySQL history = historyList.get(position);
                Intent intent = new Intent(PagesMessageActivity.this, ChatActivity.class);
                intent.putExtra("roomId", history.roomId);
                intent.putExtra("userId", history.buddyId);
                // && binds tighter than ||, so each pair null-checks roomType before comparing it.
                // Group, broadcast and page rooms are titled by roomName.
                if (history.roomType != null && history.roomType.equals("publicGroup") || history.roomType != null && history.roomType.equals("group") || history.roomType != null && history.roomType.equals("broadcast") || history.roomType != null && history.roomType.equals("page")) {
                    intent.putExtra("userName", history.roomName);
                } else {
                    String userName;
                    try {
                        // One-to-one rooms prefer the trimmed edited name, then the name built by
                        // getData.getUserName. Any exception, such as a failed lookup, falls back
                        // to the stored buddyName.
                        BuddySQL buddy = BuddySQL.getUserById(history.buddyId, SaveData.getStringData("PREF_USER_ID"));
                        if (buddy.userEditName != null) {
                            userName = buddy.userEditName.trim();
                            intent.putExtra("userName", userName);
                        } else {
                            userName = getData.getUserName(buddy.userNickName.trim(), buddy.userName.trim());
                            intent.putExtra("userName", userName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        intent.putExtra("userName", history.buddyName);
                    }
                }

                intent.putExtra("roomType", history.roomType);

                if (history.roomType != null && history.roomType.equals("broadcast")) {
                    intent.putExtra("broadcastID", history.broadcastId);
                    intent.putExtra("broadcastUser", history.broadcastUserId);
                    intent.putExtra("broadcastContact", history.broadcastContactId);
                }

                // For page rooms a non-blank cID replaces the userName set above, because a later
                // putExtra with the same key overwrites it. Example: roomName "Shop", buddyName
                // "Ann", cID "c1" gives userName "Ann".
                if (history.roomType != null && history.roomType.equals("page")) {
                    intent.putExtra("cID", history.cID);
                    if (history.cID != null && history.cID.trim().length() != 0) {
                        intent.putExtra("userName", history.buddyName);
                    }
                }

                startActivity(intent);
            }
        });

        listBroadcastGroup();

    }

    List<HistorySQL> historyList = new ArrayList<>();

    /**
     * Rebuilds historyList in place, keeping the order returned by HistorySQL, and then refreshes
     * the adapter.
     */
    void getLocalList() {
        historyList.clear();
        List<HistorySQL> list = HistorySQL.getAllByPagesIDWithOwnerId(pagesId, SaveData.getStringData("PREF_USER_ID"));
        for (int i = 0; i < list.size(); i++) {
            try {
                // A row is kept only if it is a page room with a non-blank cID, its buddy is not
                // getData.pages.users.userID, and it is not already in the list by HistorySQL's
                // equals. An exception on a row, such as a null along that chain, silently skips
                // the row.
                if (list.get(i).roomType != null && !historyList.contains(list.get(i)) && list.get(i).roomType.equals("page") && !getData.pages.users.userID.equals(list.get(i).buddyId) && list.get(i).cID != null && list.get(i).cID.trim().length() != 0)
                historyList.add(list.get(i));
            } catch (Exception e) {
            }
        }
        // The adapter is null on the first call, which comes from init before the adapter is
        // created.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    Calendar cal = Calendar.getInstance();
    final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    final SimpleDateFormat childFormat = new SimpleDateFormat("HH:mm");
    final SimpleDateFormat groupFormat = new SimpleDateFormat("EEE, MMM d");
    Date d = new Date(cal.getTimeInMillis());
    Date d2 = new Date(cal.getTimeInMillis());

    ArrayList<String> listdata = new ArrayList<>();

    /**
     * Syncs the local broadcast-group rows with the server's list. Groups present on both sides
     * are renamed to the server's name, and local broadcast ids missing from the server are
     * deleted. The page list is then reloaded.
     */
    void listBroadcastGroup() {
        Service.listBroadcastGroup(new DataHandler<JBroadcastGroupCover>(JBroadcastGroupCover.class) {
            @Override
            public void onSuccess(JBroadcastGroupCover data) {
                if (data.code == 0) {
                    ArrayList<String> localID = new ArrayList<>();
                    // localID is gathered from every history row of the current owner, not only
                    // this page's rows, so the sync covers all broadcast groups.
                    List<HistorySQL> replaceGroup = HistorySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
                    for (HistorySQL history : replaceGroup) {
                        if (history.broadcastId != null) {
                            localID.add(history.broadcastId);
                        }
                    }

                    try {
                        for (int i = 0; i < data.BroadcastGroups.size(); i++) {
                            String serverUserID = data.BroadcastGroups.get(i).broadcastGroupID;
                            if (localID.contains(serverUserID)) {
                                try {
                                    HistorySQL history = HistorySQL.getDataByBroadcastId(serverUserID);
                                    history.roomName = data.BroadcastGroups.get(i).broadcastGroupName;
                                    history.save();
                                } catch (Exception e) {
                                }
                                // removeAll drops every copy of the id. Example: local [A, B, A]
                                // with server [A, C] gives [B] after the first pass, and B is the
                                // one deleted on the last pass.
                                localID.removeAll(Collections.singleton(serverUserID));
                            }

                            try {
                                // Stale local rows are deleted on the last iteration; an empty
                                // server list deletes them after the loop. A null list throws and
                                // is caught below, so nothing is deleted.
                                if (i == data.BroadcastGroups.size() - 1) {
                                    for (int j = 0; j < localID.size(); j++) {
                                        try {
                                            HistorySQL.removeHistoryByBroadcastId(localID.get(j));
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                System.out.println("Check Error = " + e);
                            }

                        }
                        if (data.BroadcastGroups.size() == 0) {
                            for (int j = 0; j < localID.size(); j++) {
                                try {
                                    HistorySQL.removeHistoryByBroadcastId(localID.get(j));
                                } catch (Exception e) {
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The list is reloaded only for code 0. Other codes and onFailure leave both
                    // the tables and the list unchanged.
                    getLocalList();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });
    }


    /**
     * Picks the name shown in the prompt. A page row with a non-blank cID that differs from the
     * current user uses buddyName; otherwise a non-blank roomName is used, and buddyName is the
     * last fallback.
     */
    private void removeHistoryDialog(final int position, final HistorySQL historyDB) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String removeName;

        if (historyDB.cID != null && historyDB.cID.trim().length() != 0 && !historyDB.cID.equals(SaveData.getStringData("PREF_USER_ID")) && historyDB.roomType.equals("page")) {
            removeName = historyDB.buddyName;
        } else {
            if (historyDB.roomName != null && historyDB.roomName.trim().length() != 0) {
                removeName = historyDB.roomName;
            } else {
                removeName = historyDB.buddyName;
            }
        }

        // The resource string is a format template that takes the chosen name as its single
        // argument.
        String scoreString = String.format(getString(R.string.history_remove_conform), removeName);

        // setCancelable(false) stops the back key from closing the dialog, so only the two buttons
        // end it.
        builder.setMessage(
                scoreString)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // The row is removed by object, since the list may have been
                                // reloaded since the dialog was built. If it is no longer there,
                                // the list is reloaded from the local tables.
                                HistorySQL.removeByRoomId(historyDB.roomId, SaveData.getStringData("PREF_USER_ID"), historyDB.cID);
                                if (!historyList.remove(historyDB))
                                    getLocalList();
                                // For rooms other than page rooms, every chat row linked to the
                                // room is also saved with chatStatus 3.
                                if (!historyDB.roomType.equals("page")) {
                                    List<ChatSQL> chatSQList = ChatSQL.getListByRoomId(historyDB.roomId);

                                    // Each message in the room is matched to all rows sharing its
                                    // chatId, or its transId when chatId is null. A failure while
                                    // updating one group skips only the rest of that group.
                                    for (int i = 0; i < chatSQList.size(); i++) {
                                        if (chatSQList.get(i).chatId != null) {
                                            try {
                                                List<ChatSQL> chatList = ChatSQL.getALLByChatId(chatSQList.get(i).chatId);

                                                for (int j = 0; j < chatList.size(); j++) {
                                                    chatList.get(j).chatStatus = 3;
                                                    chatList.get(j).save();
                                                }
                                            } catch (Exception e) {
                                            }
                                        } else {
                                            try {
                                                List<ChatSQL> chatList = ChatSQL.getALLByTransId(chatSQList.get(i).transId);

                                                for (int j = 0; j < chatList.size(); j++) {
                                                    chatList.get(j).chatStatus = 3;
                                                    chatList.get(j).save();
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                }

                                // This refresh is needed after the direct historyList.remove,
                                // which does not notify the adapter by itself.
                                adapter.notifyDataSetChanged();
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Confirms before the server call. Cancel only closes the dialog.
     */
    private void leaveGroupDialog(final String broadcastId, final String roomId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String scoreString = getString(R.string.delete_broadcast);

        builder.setMessage(
                scoreString)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                removeBroadcastGroup(broadcastId, roomId);
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Without a network only the no-internet dialog appears and no request is sent. Otherwise a
     * countdown timer is started whose action shows the unable-to-connect dialog and hides the
     * loader, and then the loader is shown and the request is made.
     */
    void removeBroadcastGroup(final String broadcastId, final String roomId) {
        if (!InternetChecking.isNetworkAvailable(this)) {
            getData.noInternetDialog.show();
        } else {
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(PagesMessageActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
            DialogValidation.loadingShow(this);
            Service.removeBroadcastGroup(broadcastId, new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                    // On code 0 the room's local history is deleted and ACTION_LEAVE_BROADCAST is
                    // sent; this activity's receiver listens for that action and reloads the list.
                    if (data.code == 0) {
                        HistorySQL.removeHistory(roomId);
                        Intent intent = new Intent();
                        intent.setAction("ACTION_LEAVE_BROADCAST");
                        sendBroadcast(intent);
                    } else {
                        DialogValidation.showOneButtonDialog(PagesMessageActivity.this, R.string.unable_to_connect);
                    }
                    // Both response paths, and onFailure, stop the timer so its error action does
                    // not fire after an answer has arrived.
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    getData.stopAPICountDownTimer();
                    DialogValidation.showOneButtonDialog(PagesMessageActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }

}
