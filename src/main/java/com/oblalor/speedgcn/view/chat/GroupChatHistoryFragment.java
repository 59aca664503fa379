/*
 * Shows the current user's chat history rows from the local tables and keeps them in step with the
 * server. onCreateView finds the views and calls init, which fills the list, wires the adapter and
 * click handlers, and starts the buddy, broadcast-group and, when a stored flag is set,
 * notification requests. getLocalList rebuilds historyList in place, toggles the empty-state
 * layout and broadcasts the unread total; it runs at creation, after broadcast reconciliation, and
 * on each broadcast caught by the receiver registered in onResume. Removing a broadcast row goes
 * to the server first, and its success broadcast makes this fragment reload itself.
 */
package com.oblalor.speedgcn.view.chat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.Host;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyFragment;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.db.ChatSQL;
import com.oblalor.speedgcn.model.db.HistorySQL;
import com.oblalor.speedgcn.model.db.NotificationMsgSQL;
import com.oblalor.speedgcn.model.json.JBroadcastGroupCover;
import com.oblalor.speedgcn.model.json.JNotificationMessageCover;
import com.oblalor.speedgcn.model.json.JUser;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.model.json.UserCovers;
import com.oblalor.speedgcn.view.chat.adapter.HistoryAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class GroupChatHistoryFragment extends MyFragment {

    ListView listview;

    HistoryAdapter adapter;

    View header;

    /**
     * Backing list handed to the adapter in init; getLocalList clears and refills this same
     * instance, so the adapter only sees changes after notifyDataSetChanged.
     */
    List<HistorySQL> historyList = new ArrayList<HistorySQL>();

    Calendar cal = Calendar.getInstance();
    final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    final SimpleDateFormat childFormat = new SimpleDateFormat("HH:mm");
    final SimpleDateFormat groupFormat = new SimpleDateFormat("EEE, MMM d");
    Date d = new Date(cal.getTimeInMillis());
    Date d2 = new Date(cal.getTimeInMillis());

    TextView noHistoryContent, noHistoryBtn;
    LinearLayout noHistoryLayout;
    /**
     * Scratch list for page owner IDs, reused across rows in getLocalList and cleared before each
     * page row is parsed.
     */
    ArrayList<String> listdata = new ArrayList<String>();

    /**
     * Reset to 0 and re-summed on each getLocalList pass, then sent as the unreadCount extra of
     * ACTION_UPDATE_GROUP_CHAT_UNREAD_COUNT.
     */
    int totalUnreadCount;

    /**
     * Set once in onResume and never cleared, so one fragment instance registers the receiver at
     * most once.
     */
    private boolean receiverRegistered;
    /**
     * Every action it handles does the same thing: rebuild the list from the local tables and
     * scroll back to the first row. The cases must match the actions added to the filter in
     * onResume.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "ACTION_UPDATE_HISTORY":
                case "ACTION_GROUP_CHAT_UPDATE":
                case "ACTION_LEAVE_ROOM":
                case "ACTION_LEAVE_BROADCAST":
                case "ACTION_NOTIFICATION_UNREAD_COUNT_UPDATE":
                case "ACTION_CLEAR_NOTIFICATION_UNREAD_COUNT":
                case "ACTION_CLEAN_ALL_HISTORY":
                    getLocalList();
                    listview.setSelection(0);
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver was never registered, for example when
        // onResume never ran, and that exception is swallowed here.
        try {
            if (getActivity() != null && broadcastReceiver != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The seven actions here must stay in step with the cases in the receiver's switch; an
        // action added to only one of them is either never delivered or delivered and ignored.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE_HISTORY");
        filter.addAction("ACTION_GROUP_CHAT_UPDATE");
        filter.addAction("ACTION_LEAVE_ROOM");
        filter.addAction("ACTION_LEAVE_BROADCAST");
        filter.addAction("ACTION_NOTIFICATION_UNREAD_COUNT_UPDATE");
        filter.addAction("ACTION_CLEAR_NOTIFICATION_UNREAD_COUNT");
        filter.addAction("ACTION_CLEAN_ALL_HISTORY");
        try {
            if (getActivity() != null && broadcastReceiver != null && !receiverRegistered) {
                // Registration happens on the first resume only, so each broadcast is handled
                // once, and failures are ignored.
                getActivity().registerReceiver(broadcastReceiver, filter);
                receiverRegistered = true;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The views must be bound before init runs, because init calls getLocalList, which sets
        // the visibility of noHistoryLayout, and then attaches the adapter to listview.
        View v = inflater.inflate(R.layout.fragment_history, container, false);
        listview = (ListView) v.findViewById(R.id.listview);
        noHistoryLayout = (LinearLayout) v.findViewById(R.id.no_history_layout);
        noHistoryContent = (TextView) v.findViewById(R.id.no_history_content);
        noHistoryBtn = (TextView) v.findViewById(R.id.no_history_btn);
        // The layout is shared, so its empty-state texts are set here to the group-chat wording.
        noHistoryContent.setText(getString(R.string.no_group_chat_history_content));
        noHistoryBtn.setText(getString(R.string.no_group_chat_history_button_text));
        init();
        return v;
    }

    private void init() {
        // The list is filled before the adapter exists, so this first getLocalList call skips
        // notifyDataSetChanged, and the adapter is then built over the already-filled list.
        getLocalList();
        // onSelect does nothing. removeHistory sends broadcast rows to the server-side leave
        // dialog and every other row to the local removal dialog.
        adapter = new HistoryAdapter(getActivity(), historyList) {
            @Override
            public void onSelect(HistorySQL history) {

            }

            @Override
            public void removeHistory(int position, HistorySQL historyDB) {
                if (!historyDB.roomType.equals("broadcast"))
                    removeHistoryDialog(position, historyDB);
                else
                    leaveGroupDialog(historyDB.broadcastId, historyDB.roomId);
            }
        };
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes historyList directly because the adapter was built on that
                // same list.
                HistorySQL history = historyList.get(position);
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("roomId", history.roomId);
                intent.putExtra("userId", history.buddyId);

                // Group, public group, broadcast and page rows use the room name as the chat
                // title. Other rows look up the buddy: the edited name if set, otherwise
                // getUserName built from nickname and username. A missing buddy row makes
                // getUserById return null, the field access throws, and the stored buddyName is
                // used.
                if (history.roomType != null && history.roomType.equals("publicGroup")
                        || history.roomType != null && history.roomType.equals("group")
                        || history.roomType != null && history.roomType.equals("broadcast")
                        || history.roomType != null && history.roomType.equals("page")) {
                    intent.putExtra("userName", history.roomName);
                } else {
                    try {
                        BuddySQL buddy = BuddySQL.getUserById(history.buddyId, saveData.getStringData("PREF_USER_ID"));
                        if (buddy.userEditName != null)
                            intent.putExtra("userName", buddy.userEditName.trim());
                        else {
                            intent.putExtra("userName", getData.getUserName(buddy.userNickName.trim(), buddy.userName.trim()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        intent.putExtra("userName", history.buddyName);
                    }
                }
                intent.putExtra("roomType", history.roomType);
                // Broadcast chats also need the broadcast ID, its user and its contact, and page
                // chats need cID; other room types get neither.
                if (history.roomType != null && history.roomType.equals("broadcast")) {
                    intent.putExtra("broadcastID", history.broadcastId);
                    intent.putExtra("broadcastUser", history.broadcastUserId);
                    intent.putExtra("broadcastContact", history.broadcastContactId);
                }

                if (history.roomType != null && history.roomType.equals("page")) {
                    intent.putExtra("cID", history.cID);
                }
                startActivity(intent);
            }
        });

        // The empty-state button only sends ACTION_OPEN_DISCOVERY_PUBLIC_GROUP; whatever receives
        // that broadcast opens the discovery screen.
        noHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("ACTION_OPEN_DISCOVERY_PUBLIC_GROUP");
                getActivity().sendBroadcast(intent);
            }
        });
        // These requests start only after the adapter and listeners exist, because their callbacks
        // may reload the list or the local tables later.
        loadBuddyList();
        listBroadcastGroup();
        // The notification request runs only while PREF_NOTIFICATION_ROOM_OFF is true, and its
        // success handler overwrites that flag with the server's block value.
        if (saveData.getBooleanData("PREF_NOTIFICATION_ROOM_OFF"))
            getNotificationMessageList();
    }

    void getNotificationMessageList() {
        // The timer's success callback does nothing beyond the base call; both request callbacks
        // stop it.
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
            }
        });

        List<NotificationMsgSQL> notificationList = NotificationMsgSQL.getList(saveData.getStringData("PREF_USER_ID"));
        // lastId is the first non-blank notification ID in the order NotificationMsgSQL.getList
        // returns, or null when there is none or the list is empty.
        String lastId = null;
        for (NotificationMsgSQL notification : notificationList) {
            if (notification.notificationId != null && notification.notificationId.trim().length() != 0) {
                lastId = notification.notificationId;
                break;
            }
        }
        // The call passes 1, 10 and lastId. On code 0 only two preferences are written, the block
        // flag and a zero stored under the ACTION_CLEAR_NOTIFICATION_UNREAD_COUNT key; the
        // returned messages are not saved here.
        Service.getNotificationMessageList(1, 10, lastId, new DataHandler<JNotificationMessageCover>(JNotificationMessageCover.class) {
            @Override
            public void onSuccess(JNotificationMessageCover data) {
                if (data.code == 0) {
                    saveData.saveBooleanData("PREF_NOTIFICATION_ROOM_OFF", data.block);
                    saveData.saveIntData("ACTION_CLEAR_NOTIFICATION_UNREAD_COUNT", 0);
                }
                getData.stopAPICountDownTimer();
            }

            @Override
            public void onFailure(Throwable throwable) {
                getData.stopAPICountDownTimer();
            }
        });
    }

    /**
     * Rebuilds historyList from the stored rows for the current user. A row is considered only
     * when its roomType is set, its message is not blank, and an equal row is not already listed.
     */
    void getLocalList() {
        totalUnreadCount = 0;
        historyList.clear();
        List<HistorySQL> list = HistorySQL.getAllGroupByOwnerId(saveData.getStringData("PREF_USER_ID"));
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).roomType != null && list.get(i).msg != null && list.get(i).msg.trim().length() != 0 && !historyList.contains(list.get(i))) {

                // Group-type rows are listed as stored. Page rows are listed only when the current
                // user is not among the page's owners, and only these listed group-type rows add
                // to the unread total.
                if (list.get(i).roomType.equals("publicGroup") ||
                        list.get(i).roomType.equals("group") ||
                        list.get(i).roomType.equals("broadcast") ||
                        list.get(i).roomType.equals("page")) {
                    if (list.get(i).roomType.equals("page")) {
                        try {
                            // listdata is a field, so it is cleared here; otherwise owners of an
                            // earlier page row would leak into this check.
                            listdata.clear();
                            // If pageOwners is not a valid JSON array, the exception is caught
                            // below and the page row is left out of the list.
                            JSONArray array2 = new JSONArray(list.get(i).pageOwners);
                            if (array2 != null) {
                                for (int j = 0; j < array2.length(); j++) {
                                    try {
                                        // Each owner is taken as its toString text, so a numeric
                                        // owner 7 becomes "7" and can match the stored user ID
                                        // string.
                                        listdata.add(array2.get(j).toString());
                                    } catch (Exception e) {
                                    }
                                }
                                // With owners ["7","9"], user "7" owns the page and the row is
                                // skipped; user "5" does not, so the row is listed.
                                if (!listdata.contains(saveData.getStringData("PREF_USER_ID"))) {
                                    historyList.add(list.get(i));
                                }
                            }
                            System.out.println("i = " + i + " : listdata 3= " + listdata);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else
                        historyList.add(list.get(i));
                    // only listed group-type rooms count toward the group unread total
                    if (historyList.contains(list.get(i)))
                        totalUnreadCount += list.get(i).unReadCount;
                } else {
                    // Other room types are listed as a fresh copy, not the stored row, so the
                    // buddy name can be refreshed from the buddy table without touching the stored
                    // row. Broadcast fields, cID and pageOwners are not copied.
                    HistorySQL history = new HistorySQL();

                    history.buddyId = list.get(i).buddyId;
                    try {
                        BuddySQL buddy = BuddySQL.getUserById(history.buddyId, saveData.getStringData("PREF_USER_ID"));
                        if (buddy.userEditName != null)
                            history.buddyName = buddy.userEditName;
                        else
                            history.buddyName = getData.getUserName(buddy.userNickName, buddy.userName);
                    } catch (Exception e) {
                        // Any lookup failure, including a null buddy row, falls back to the name
                        // stored with the history row.
                        history.buddyName = list.get(i).buddyName;
                    }
                    history.chatId = list.get(i).chatId;
                    history.chatRoomBg = list.get(i).chatRoomBg;
                    history.chatStatus = list.get(i).chatStatus;
                    history.date = list.get(i).date;
                    history.isNotificationOff = list.get(i).isNotificationOff;
                    history.msg = list.get(i).msg;
                    history.ownerId = list.get(i).ownerId;
                    history.roomId = list.get(i).roomId;
                    history.roomImgId = list.get(i).roomImgId;
                    history.roomName = list.get(i).roomName;
                    history.roomType = list.get(i).roomType;
                    history.isSetOnTop = list.get(i).isSetOnTop;
                    history.isBlock = list.get(i).isBlock;
                    history.type = list.get(i).type;
                    history.unReadCount = list.get(i).unReadCount;
                    // The copy is listed only when buddyId is not blank and roomId is neither
                    // blank nor the text "null". These rows never add to totalUnreadCount.
                    if (history.buddyId != null && history.buddyId.trim().length() != 0 && history.roomId != null && !history.roomId.equals("null") && history.roomId.trim().length() != 0)
                        historyList.add(history);
                }
            }
        }

        // The adapter is null only on the first call from init.
        if (adapter != null)
            adapter.notifyDataSetChanged();

        // The empty-state layout is shown exactly when no row survived the filters.
        if (historyList.size() != 0) {
            noHistoryLayout.setVisibility(View.GONE);
        } else {
            noHistoryLayout.setVisibility(View.VISIBLE);
        }

        Intent intent = new Intent();
        intent.setAction("ACTION_UPDATE_GROUP_CHAT_UNREAD_COUNT");
        intent.putExtra("unreadCount", totalUnreadCount);
        // This needs an attached activity; the receiver and the broadcast reconciliation call
        // getLocalList only while the fragment is attached.
        getActivity().sendBroadcast(intent);
    }

    /**
     * Fetches the server's broadcast groups and reconciles the local history rows against them. A
     * failed request or a non-zero code leaves the local data unchanged.
     */
    void listBroadcastGroup() {
        Service.listBroadcastGroup(new DataHandler<JBroadcastGroupCover>(JBroadcastGroupCover.class) {
            @Override
            public void onSuccess(JBroadcastGroupCover data) {
                if (data.code == 0) {
                    ArrayList<String> localID = new ArrayList<String>();
                    // This local list shadows the field and covers all of the user's history rows,
                    // not only the group query used by getLocalList, so every stored broadcast ID
                    // is collected.
                    List<HistorySQL> historyList = HistorySQL.getAllByOwnerId(saveData.getStringData("PREF_USER_ID"));
                    for (HistorySQL history : historyList) {
                        if (history.broadcastId != null)
                            localID.add(history.broadcastId);
                    }
                    try {
                        // This reconciles the server with local data. Local broadcast groups that
                        // are also on the server get the server's name. Those left over are
                        // deleted on the last server entry. With local A, B, C and server A, C,
                        // both A and C are renamed, and B is deleted when i is 1. An empty server
                        // list skips the loop, so every local broadcast group is deleted after it.
                        for (int i = 0; i < data.BroadcastGroups.size(); i++) {
                            String serverUserID = data.BroadcastGroups.get(i).broadcastGroupID;
                            if (localID.contains(serverUserID)) {
                                try {
                                    HistorySQL history = HistorySQL.getDataByBroadcastId(serverUserID);
                                    history.roomName = data.BroadcastGroups.get(i).broadcastGroupName;
                                    history.save();
                                } catch (Exception e) {
                                }
                                // Every occurrence is dropped, so a broadcast ID that appears in
                                // two local rows is not deleted below.
                                localID.removeAll(Collections.singleton(serverUserID));
                            }
                            try {
                                // Removal of the leftover IDs runs inside the loop, so it happens
                                // once, when the last server entry has been processed.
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
                        // With no server entries the loop body never runs, so this separate pass
                        // deletes every local broadcast row.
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

                    // The reload only runs while the fragment is attached, because getLocalList
                    // sends its broadcast through the activity.
                    if (getActivity() != null)
                        getLocalList();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {

            }
        });
    }

    /**
     * Asks for confirmation and then removes a non-broadcast row from the local tables. The
     * position argument is not read; the row is identified by the HistorySQL object.
     */
    private void removeHistoryDialog(final int position, final HistorySQL historyDB) {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            String removeName;
            // A page row whose cID is set and is not the current user is named by its buddy name.
            // Otherwise the room name is used when it is not blank, and the buddy name is used
            // last.
            if (historyDB.cID != null && historyDB.cID.trim().length() != 0 && !historyDB.cID.equals(saveData.getStringData("PREF_USER_ID")) && historyDB.roomType.equals("page"))
                removeName = historyDB.buddyName;
            else if (historyDB.roomName != null && historyDB.roomName.trim().length() != 0)
                removeName = historyDB.roomName;
            else
                removeName = historyDB.buddyName;
            // The chosen name is inserted into the history_remove_conform string.
            String message = String.format(getString(R.string.history_remove_conform), removeName);

            builder.setMessage(message).setCancelable(false).setPositiveButton(getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Stored rows are removed by room ID, current user ID and cID.
                            HistorySQL.removeByRoomId(historyDB.roomId, saveData.getStringData("PREF_USER_ID"), historyDB.cID);
                            // The row is removed by object, since the list may have been
                            // reloaded since the dialog opened. If it is no longer there, the list
                            // is reloaded from the local tables.
                            if (!historyList.remove(historyDB))
                                getLocalList();
                            // Except for pages, every chat row in the room marks all rows sharing
                            // its chatId with status 3. Rows with no chatId are matched by
                            // transId. A failure on one group is ignored and the loop goes on.
                            if (!historyDB.roomType.equals("page")) {
                                List<ChatSQL> chatSQList = ChatSQL.getListByRoomId(historyDB.roomId);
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
                            // Only the adapter and the empty state are refreshed here. The unread
                            // total is broadcast again only if getLocalList ran above.
                            adapter.notifyDataSetChanged();
                            if (historyList.size() != 0) {
                                noHistoryLayout.setVisibility(View.GONE);
                            } else {
                                noHistoryLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Confirms before removing a broadcast group; only the positive button reaches the server
     * call.
     */
    private void leaveGroupDialog(final String broadcastId, final String roomId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String message = getString(R.string.delete_broadcast);

        builder.setMessage(message).setCancelable(false).setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        removeBroadcastGroup(broadcastId, roomId);
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    void removeBroadcastGroup(final String broadcastId, final String roomId) {
        // Offline, only the no-internet dialog is shown and nothing is changed.
        if (!InternetChecking.isNetworkAvailable(getActivity())) {
            getData.noInternetDialog.show();
        } else {
            // The timer's success callback shows the connection error and closes the loading
            // dialog. Both request callbacks stop the timer so that this error does not follow a
            // reply.
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(getActivity(), R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
            DialogValidation.loadingShow(getActivity());
            Service.removeBroadcastGroup(broadcastId, new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                    // On code 0 the local history rows for the room are removed, and
                    // ACTION_LEAVE_BROADCAST reaches this fragment's own receiver, which rebuilds
                    // the list.
                    if (data.code == 0) {
                        HistorySQL.removeHistory(roomId);
                        Intent intent = new Intent();
                        intent.setAction("ACTION_LEAVE_BROADCAST");
                        if (getActivity() != null)
                            getActivity().sendBroadcast(intent);
                    } else {
                        // A non-zero code keeps the local rows and shows the same connection error
                        // as a failed request.
                        DialogValidation.showOneButtonDialog(getActivity(), R.string.unable_to_connect);
                    }
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    getData.stopAPICountDownTimer();
                    DialogValidation.showOneButtonDialog(getActivity(), R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }

    /**
     * Syncs the buddy table with the server's buddy list. A failed request only prints the
     * throwable and leaves the table untouched.
     */
    private void loadBuddyList() {
        Service.getBuddyList(new DataHandler<UserCovers>(UserCovers.class) {
            @Override
            public void onSuccess(UserCovers data) {
                if (data.code == 0) {
                    if (data.buddylist.size() != 0) {
                        for (JUser user : data.buddylist) {
                            // Each buddy's avatar is evicted from Universal Image Loader's memory
                            // and disk caches, under the icon URL plus "/" plus the avatar size,
                            // so the next display downloads it again.
                            MemoryCacheUtils.removeFromCache(Host.getUserIconAbsoluteUrl(String.valueOf(user.userID))
                                    + "/" + getData.getAvatarSize(), ImageLoader.getInstance().getMemoryCache());
                            DiskCacheUtils.removeFromCache(Host.getUserIconAbsoluteUrl(String.valueOf(user.userID))
                                    + "/" + getData.getAvatarSize(), ImageLoader.getInstance().getDiscCache());
                        }
                        // The database work runs on a background thread; an empty server list
                        // never reaches the task and is handled below instead.
                        new loadBuddyAsync().execute(data.buddylist);
                    } else {
                        //delete all
                        BuddySQL.deleteAllByOwnerId(saveData.getStringData("PREF_USER_ID"));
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
     * Upserts the server buddies and then deletes local friends that the server no longer lists.
     * It returns null, and onPostExecute adds nothing to the base call.
     */
    public class loadBuddyAsync extends AsyncTask<List<JUser>, List<JUser>, List<JUser>> {
        @Override
        protected void onPostExecute(List<JUser> result) {
            super.onPostExecute(result);
        }

        @Override
        protected List<JUser> doInBackground(List<JUser>... params) {
            for (JUser user : params[0]) {
                // An existing row is updated in place. A new user is inserted only while the
                // fragment is attached, because insert needs the activity as a context.
                BuddySQL buddySQL = BuddySQL.getUserById(user.userID.toString(), saveData.getStringData("PREF_USER_ID"));
                if (buddySQL != null) {
                    BuddySQL.update(buddySQL, user);
                } else {
                    if (getActivity() != null) {
                        BuddySQL.insert(getActivity(), user);
                    }
                }
            }
            ArrayList<String> localID = new ArrayList<String>();
            List<BuddySQL> buddySQLList = BuddySQL.getAllByOwnerId(saveData.getStringData("PREF_USER_ID"));
            // Only rows with isFriend equal to 1 are candidates for deletion, so other buddy rows
            // survive even when absent from the server list.
            for (BuddySQL db : buddySQLList) {
                if (db.isFriend == 1)
                    localID.add(db.userID);
            }
            try {
                // With local friends 1, 2 and 3 and server users 1 and 3, IDs 1 and 3 are dropped
                // here and 2 is deleted at the last index. remove drops only the first occurrence,
                // so a repeated local ID is still deleted once.
                for (int i = 0; i < params[0].size(); i++) {
                    String serverUserID = params[0].get(i).userID.toString();
                    if (localID.contains(serverUserID)) {
                        localID.remove(serverUserID);
                    }
                    try {
                        if (i == params[0].size() - 1) {
                            for (int j = 0; j < localID.size(); j++) {
                                BuddySQL.deleteUser(localID.get(j), saveData.getStringData("PREF_USER_ID"));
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

}
