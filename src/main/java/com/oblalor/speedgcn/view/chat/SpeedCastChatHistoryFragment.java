/*
 * Shows the signed-in user's chat rooms from the local history table and keeps that list in step
 * with the server. getLocalList rebuilds the shared historyList that the adapter displays, and it
 * is re-run after any of seven broadcast actions and after the broadcast-group sync. Start-up in
 * init first fills the list locally. It then asks the server for buddies, broadcast groups and,
 * when a preference is set, notification messages, and those callbacks write to the local tables.
 * Tapping a row opens ChatActivity, and the adapter's remove callback leads to a confirm dialog
 * that deletes local history or leaves a broadcast group on the server.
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

public class SpeedCastChatHistoryFragment extends MyFragment {

    ListView listview;
    HistoryAdapter adapter;
    TextView chatNowBtn;
    View header;
    LinearLayout noChatLayout;

    /**
     * Stops onResume from registering broadcastReceiver a second time. onDestroy unregisters the
     * receiver but leaves this flag as it is.
     */
    private boolean receiverRegistered;
    /**
     * Any of the seven actions rebuilds historyList from the local tables and scrolls back to the
     * first row. The same actions are added to the filter built in onResume.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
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

    /**
     * The adapter gets this same list object, so getLocalList clears and refills it in place
     * instead of replacing it, and then calls notifyDataSetChanged.
     */
    List<HistorySQL> historyList = new ArrayList<>();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Errors from unregistering, such as a receiver that was never registered, are swallowed.
        try {
            if (getActivity() != null && broadcastReceiver != null)
                getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE_HISTORY");
        filter.addAction("ACTION_GROUP_CHAT_UPDATE");
        filter.addAction("ACTION_LEAVE_ROOM");
        filter.addAction("ACTION_LEAVE_BROADCAST");
        filter.addAction("ACTION_NOTIFICATION_UNREAD_COUNT_UPDATE");
        filter.addAction("ACTION_CLEAR_NOTIFICATION_UNREAD_COUNT");
        filter.addAction("ACTION_CLEAN_ALL_HISTORY");

        // Registration happens only while an activity is attached and only once per fragment
        // instance.
        try {
            if (getActivity() != null && broadcastReceiver != null && !receiverRegistered) {
                getActivity().registerReceiver(broadcastReceiver, filter);
                receiverRegistered = true;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_history, container, false);
        listview = (ListView) v.findViewById(R.id.listview);
        noChatLayout = (LinearLayout) v.findViewById(R.id.no_chat_layout);
        chatNowBtn = (TextView) v.findViewById(R.id.chatnow_btn);
        noChatLayout.setVisibility(View.GONE);

        init();
        return v;
    }

    /**
     * getLocalList runs before the adapter exists, so its notifyDataSetChanged call is skipped
     * here. The adapter then reads the already-filled list when it is constructed.
     */
    private void init() {

        getLocalList();
        adapter = new HistoryAdapter(getActivity(), historyList) {
            @Override
            public void onSelect(HistorySQL history) {

            }

            @Override
            public void removeHistory(int position, HistorySQL historyDB) {
                // roomType is non-null for every row getLocalList lists. Broadcast rows ask to
                // leave the group on the server, and all other rows only ask to remove local
                // history.
                if (!historyDB.roomType.equals("broadcast"))
                    removeHistoryDialog(position, historyDB);
                else
                    leaveGroupDialog(historyDB.broadcastId, historyDB.roomId);
            }
        };

        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes historyList directly, which assumes the list view has no header
                // rows ahead of the data.
                HistorySQL history = historyList.get(position);
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("roomId", history.roomId);
                intent.putExtra("userId", history.buddyId);

                // Group-like rooms use the stored room name as the title. One-to-one rooms look up
                // the buddy instead.
                if ((history.roomType != null && history.roomType.equals("publicGroup")) ||
                        (history.roomType != null && history.roomType.equals("group")) ||
                        (history.roomType != null && history.roomType.equals("broadcast")) ||
                        (history.roomType != null && history.roomType.equals("page"))) {
                    intent.putExtra("userName", history.roomName);
                } else {
                    try {
                        // An edited name wins over the nick name and user name. If the lookup or a
                        // trim fails, for example because a name field is null, the name stored on
                        // the history row is used.
                        BuddySQL buddy = BuddySQL.getUserById(history.buddyId, SaveData.getStringData("PREF_USER_ID"));
                        if (buddy.userEditName != null)
                            intent.putExtra("userName", buddy.userEditName.trim());
                        else
                            intent.putExtra("userName", getData.getUserName(buddy.userNickName.trim(), buddy.userName.trim()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        intent.putExtra("userName", history.buddyName);
                    }
                }

                intent.putExtra("roomType", history.roomType);


                // Only broadcast and page rooms pass their extra ids, so ChatActivity gets these
                // extras for those room types only.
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
        chatNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CreateChatUserListActivity.class);
                startActivity(intent);
            }
        });
        loadBuddyList();
        listBroadcastGroup();
        // The notification list is requested only when this stored flag is true, and the request
        // itself may overwrite the flag.
        if (SaveData.getBooleanData("PREF_NOTIFICATION_ROOM_OFF"))
            getNotificationMessageList();
    }

    /**
     * Starts getData's API timer with an action that does nothing beyond its super call, and stops
     * the timer in both server callbacks.
     */
    void getNotificationMessageList() {
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
            }
        });

        // lastId is the first non-blank notificationId in the order NotificationMsgSQL.getList
        // returns, or null when there is none.
        String lastId = null;
        List<NotificationMsgSQL> notificationList = NotificationMsgSQL.getList(SaveData.getStringData("PREF_USER_ID"));
        for (NotificationMsgSQL notification : notificationList
                ) {
            if (notification.notificationId != null && notification.notificationId.trim().length() != 0) {
                lastId = notification.notificationId;
                break;
            }

        }


        // Asks for page 1 with up to 10 items after lastId.
        Service.getNotificationMessageList(1, 10, lastId, new DataHandler<JNotificationMessageCover>(JNotificationMessageCover.class) {
            @Override
            public void onSuccess(JNotificationMessageCover data) {
                // On code 0 the server's block value replaces the PREF_NOTIFICATION_ROOM_OFF flag,
                // and the stored int under the unread-clear key is reset to 0.
                if (data.code == 0) {
                    SaveData.saveBooleanData("PREF_NOTIFICATION_ROOM_OFF", data.block);
                    SaveData.saveIntData("ACTION_CLEAR_NOTIFICATION_UNREAD_COUNT", 0);
                }
                getData.stopAPICountDownTimer();
            }

            @Override
            public void onFailure(Throwable throwable) {
                getData.stopAPICountDownTimer();
            }
        });

    }

    Calendar cal = Calendar.getInstance();
    final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    final SimpleDateFormat childFormat = new SimpleDateFormat("HH:mm");
    final SimpleDateFormat groupFormat = new SimpleDateFormat("EEE, MMM d");
    Date d = new Date(cal.getTimeInMillis());
    Date d2 = new Date(cal.getTimeInMillis());
    int totalUnreadCount = 0;
    /**
     * Scratch buffer reused for each page room's owner ids while getLocalList runs.
     */
    ArrayList<String> listdata = new ArrayList<>();

    /**
     * Rebuilds historyList and the unread total from the local history table, refreshes the
     * adapter, and broadcasts the total. Example: listed group rows with 3 and 2 unread plus a
     * one-to-one row with 5 unread give unreadCount 5.
     */
    void getLocalList() {
        totalUnreadCount = 0;
        historyList.clear();
        List<HistorySQL> list = HistorySQL.getAllPageRoomByOwnerId(SaveData.getStringData("PREF_USER_ID"));
        for (int i = 0; i < list.size(); i++) {

            // Rows with no room type or with a blank last message are never shown.
            if (list.get(i).roomType != null && list.get(i).msg != null && list.get(i).msg.trim().length() != 0) {

                // Duplicate rows are skipped, as judged by HistorySQL's equals.
                if (!historyList.contains(list.get(i))) {
                    if ((list.get(i).roomType.equals("publicGroup")) ||
                            (list.get(i).roomType.equals("group")) ||
                            (list.get(i).roomType.equals("broadcast")) ||
                            (list.get(i).roomType.equals("page"))) {
                        if (list.get(i).roomType.equals("page")) {

                            try {

                                // page rooms are listed only when the current user is not one of the page owners
                                listdata.clear();
                                // A missing or malformed pageOwners string throws here and is
                                // caught below. The room is then left out, and so is its unread
                                // count.
                                JSONArray array2 = new JSONArray(list.get(i).pageOwners);
                                if (array2 != null) {

                                    for (int j = 0; j < array2.length(); j++) {

                                        try {
                                            listdata.add(array2.get(j).toString());
                                        } catch (Exception e) {
                                        }
                                    }
                                    // Example: pageOwners of ["7","9"] while PREF_USER_ID is "9"
                                    // leaves the page room out.
                                    if (!listdata.contains(SaveData.getStringData("PREF_USER_ID")))
                                        historyList.add(list.get(i));
                                }
                                System.out.println("i = " + i + " : listdata 3= " + listdata);
                            } catch (Exception e) {
                                e.printStackTrace();

                            }

                        } else {
                            historyList.add(list.get(i));
                        }
                        // Only listed publicGroup, group, broadcast and page rooms add to the
                        // total. One-to-one rooms never add to it.
                        if (historyList.contains(list.get(i)))
                            totalUnreadCount += list.get(i).unReadCount;
                    } else {
                        // One-to-one rows are copied into a new HistorySQL carrying a freshly
                        // resolved buddy name. Fields not assigned below, such as cID, pageOwners
                        // and the broadcast ids, are not copied.
                        HistorySQL h = new HistorySQL();
                        h.buddyId = list.get(i).buddyId;

                        try {
                            BuddySQL buddy = BuddySQL.getUserById(h.buddyId, SaveData.getStringData("PREF_USER_ID"));
                            if (buddy.userEditName != null)
                                h.buddyName = buddy.userEditName;
                            else
                                h.buddyName = getData.getUserName(buddy.userNickName, buddy.userName);

                        } catch (Exception e) {
                            // If the buddy lookup throws, for example because no BuddySQL row
                            // exists, the name saved on the history row is kept.
                            h.buddyName = list.get(i).buddyName;
                        }

                        h.chatId = list.get(i).chatId;
                        h.chatRoomBg = list.get(i).chatRoomBg;
                        h.chatStatus = list.get(i).chatStatus;
                        h.date = list.get(i).date;
                        h.isNotificationOff = list.get(i).isNotificationOff;
                        h.msg = list.get(i).msg;
                        h.ownerId = list.get(i).ownerId;
                        h.roomId = list.get(i).roomId;
                        h.roomImgId = list.get(i).roomImgId;
                        h.roomName = list.get(i).roomName;
                        h.roomType = list.get(i).roomType;
                        h.isSetOnTop = list.get(i).isSetOnTop;
                        h.isBlock = list.get(i).isBlock;
                        h.type = list.get(i).type;
                        h.unReadCount = list.get(i).unReadCount;

                        // The copy is listed only with a non-blank buddyId and a roomId that is
                        // non-blank and not the literal text "null".
                        if (h.buddyId != null && h.buddyId.trim().length() != 0 && h.roomId != null && !h.roomId.equals("null") && h.roomId.trim().length() != 0)
                            historyList.add(h);
                    }
                }
            }
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();

        // Publishes the group and page unread total to any receiver of
        // ACTION_UPDATE_PAGE_CHAT_UNREAD_COUNT. Nothing is sent while the fragment is detached.
        Intent intent = new Intent();
        intent.setAction("ACTION_UPDATE_PAGE_CHAT_UNREAD_COUNT");
        intent.putExtra("unreadCount", totalUnreadCount);
        if (getActivity() != null)
            getActivity().sendBroadcast(intent);
    }

    /**
     * Syncs local broadcast rooms with the server's list. Local rows whose broadcastId the server
     * still has are renamed, and the rest are deleted. Example: local ids [A, B, C] and server
     * groups [A, C] rename A and C, and at the last server item remove B's history.
     */
    void listBroadcastGroup() {
        Service.listBroadcastGroup(new DataHandler<JBroadcastGroupCover>(JBroadcastGroupCover.class) {
            @Override
            public void onSuccess(JBroadcastGroupCover data) {
                if (data.code == 0) {
                    ArrayList<String> localID = new ArrayList<>();
                    // This local variable hides the historyList field. It holds every stored
                    // history row for the owner, not just the displayed ones.
                    List<HistorySQL> historyList = HistorySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
                    for (HistorySQL history : historyList
                            ) {
                        if (history.broadcastId != null)
                            localID.add(history.broadcastId);
                    }
                    try {
                        // A null BroadcastGroups throws here and is caught by the outer catch, so
                        // the sync is skipped but getLocalList still runs.
                        for (int i = 0; i < data.BroadcastGroups.size(); i++) {
                            String serverUserID = data.BroadcastGroups.get(i).broadcastGroupID;
                            if (localID.contains(serverUserID)) {
                                try {
                                    HistorySQL history = HistorySQL.getDataByBroadcastId(serverUserID);
                                    history.roomName = data.BroadcastGroups.get(i).broadcastGroupName;
                                    history.save();
                                } catch (Exception e) {
                                }
                                // All copies of the matched id are removed, so several history
                                // rows sharing one broadcastId are not deleted afterwards.
                                localID.removeAll(Collections.singleton(serverUserID));
                            }
                            try {
                                // Stale rows are deleted only after the last server item, once
                                // every server id has been taken out of localID.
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
                        // With no server groups the loop never runs, so every local broadcast room
                        // is deleted here instead.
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
                    // Refreshes the display only after a code 0 reply. Failures are ignored.
                    getLocalList();

                }
            }

            @Override
            public void onFailure(Throwable throwable) {

            }
        });
    }

    /**
     * Asks before deleting a room's local history and then updates the list. Non-page rooms also
     * mark every message of the room with chatStatus 3.
     */
    private void removeHistoryDialog(final int position, final HistorySQL historyDB) {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String removeName = "";
            // A page room whose cID is non-blank and differs from the current user is named by
            // buddyName. Otherwise a non-blank roomName is used, and buddyName is the fallback.
            if(historyDB.cID != null && historyDB.cID.trim().length()!=0 && !historyDB.cID.equals(SaveData.getStringData("PREF_USER_ID")) && historyDB.roomType.equals("page"))
                removeName = historyDB.buddyName;
            else if(historyDB.roomName != null && historyDB.roomName.trim().length() != 0)
                removeName = historyDB.roomName;
            else
                removeName = historyDB.buddyName;
            String scoreString = String.format(getString(R.string.history_remove_conform), removeName);
            // With setCancelable(false) the dialog closes only through one of its two buttons.
            builder.setMessage(scoreString).setCancelable(false)

                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Deletes the stored history by roomId, owner and cID.
                            HistorySQL.removeByRoomId(historyDB.roomId, SaveData.getStringData("PREF_USER_ID"), historyDB.cID);
                            // position is used only while it still points at historyDB in
                            // historyList. Otherwise the list is reloaded from the local tables.
                            if (position < historyList.size() && historyList.get(position) == historyDB)
                                historyList.remove(position);
                            else
                                getLocalList();


                            // Page rooms keep their chat rows. For other rooms, each message's
                            // chatId, or its transId when chatId is null, selects every ChatSQL
                            // row sharing it, and each of those rows is saved with chatStatus 3.
                            // Failures for one message are swallowed and the loop goes on.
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

                            // Runs after both the in-place remove and a getLocalList reload, so
                            // the list view shows the result either way.
                            adapter.notifyDataSetChanged();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * The group is left only after the user confirms. Cancel just closes the dialog.
     */
    private void leaveGroupDialog(final String broadcastId, final String roomId) {


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String scoreString = getString(R.string.delete_broadcast);
        builder.setMessage(scoreString).setCancelable(false)

                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        removeBroadcastGroup(broadcastId, roomId);

                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();

    }

    void removeBroadcastGroup(final String broadcastId, final String roomId) {
        // With no network only getData's no-internet dialog is shown, and no request is sent.
        if (!InternetChecking.isNetworkAvailable(getActivity()))
            getData.noInternetDialog.show();
        else {

            // The action given to getData's API timer shows the connection error and dismisses the
            // loading dialog. Both server callbacks stop the timer.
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
                    // On code 0 the local room history is deleted and ACTION_LEAVE_BROADCAST is
                    // sent. This fragment's own receiver handles that action and rebuilds the
                    // list.
                    if (data.code == 0) {
                        HistorySQL.removeHistory(roomId);
                        Intent intent = new Intent();
                        intent.setAction("ACTION_LEAVE_BROADCAST");
                        if (getActivity() != null)
                            getActivity().sendBroadcast(intent);
                    } else {
                        DialogValidation.showOneButtonDialog(getActivity(), R.string.unable_to_connect);

                    }
                    // Runs for both the success and error codes, so the timer stops and the
                    // loading dialog closes in either case.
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
     * Fetches the buddy list and mirrors it into BuddySQL. An empty server list deletes every
     * stored buddy for the owner, and a failure is only logged.
     */
    private void loadBuddyList() {


        Service.getBuddyList(new DataHandler<UserCovers>(UserCovers.class) {
            @Override
            public void onSuccess(UserCovers data) {
                if (data.code == 0) {
                    if (data.buddylist.size() != 0) {

                        for (JUser user : data.buddylist) {
                            // Removes each buddy's avatar from the image loader's memory and disk
                            // caches, keyed by icon URL plus "/" plus the avatar size, so the next
                            // display loads it again.
                            MemoryCacheUtils.removeFromCache(Host.getUserIconAbsoluteUrl(String.valueOf(user.userID)) + "/" + getData.getAvatarSize(), ImageLoader.getInstance().getMemoryCache());
                            DiskCacheUtils.removeFromCache(Host.getUserIconAbsoluteUrl(String.valueOf(user.userID)) + "/" + getData.getAvatarSize(), ImageLoader.getInstance().getDiscCache());
                        }
                        // Database writes run on an AsyncTask worker thread. Nothing follows on
                        // the UI thread when it finishes.
                        new loadBuddyAsync().execute(data.buddylist);
                    } else
                        BuddySQL.deleteAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
                }
            }


            @Override
            public void onFailure(Throwable throwable) {
                System.out.println("friend list throwable = " + throwable);

            }

        });
    }

    /**
     * Upserts each server buddy, then deletes local friends the server no longer returns. Example:
     * local friends [1, 2, 3] and server buddies [1, 3] leave localID as [2], and user 2 is
     * deleted.
     */
    public class loadBuddyAsync extends AsyncTask<List<JUser>, List<JUser>, List<JUser>> {
        @Override
        protected void onPostExecute(List<JUser> result) {
            super.onPostExecute(result);

        }


        @Override
        protected List<JUser> doInBackground(List<JUser>... params) {

            // A buddy already stored for the owner is updated. A new one is inserted only while an
            // activity is attached, since insert needs a Context.
            for (JUser user : params[0]) {

                BuddySQL buddySQL = BuddySQL.getUserById(user.userID.toString(), SaveData.getStringData("PREF_USER_ID"));
                if (buddySQL != null)
                    BuddySQL.update(buddySQL, user);
                else {
                    if (getActivity() != null)
                        BuddySQL.insert(getActivity(), user);
                }
            }

            // Only rows with isFriend == 1 are candidates for deletion. Other stored users are
            // kept.
            ArrayList<String> localID = new ArrayList<>();
            List<BuddySQL> buddySQLList = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
            for (BuddySQL db : buddySQLList) {
                if (db.isFriend == 1) {
                    localID.add(db.userID);
                }
            }

            try {
                for (int i = 0; i < params[0].size(); i++) {

                    String serverUserID = params[0].get(i).userID.toString();

                    // List.remove(Object) drops just the first matching id.
                    if (localID.contains(serverUserID)) {
                        localID.remove(serverUserID);
                    }
                    try {
                        // Deletion runs only at the last server item. It is never reached with an
                        // empty list, because loadBuddyList handles that case before starting the
                        // task.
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

            // The task returns null, and onPostExecute only calls super.
            return null;
        }
    }

}
