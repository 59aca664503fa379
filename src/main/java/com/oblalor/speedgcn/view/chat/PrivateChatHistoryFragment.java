/*
 * Lists the signed-in user's personal chat rooms from local HistorySQL rows, opens ChatActivity
 * for a tapped row, and keeps local rooms, broadcast groups and buddies in line with the server.
 * onCreateView finds the views and calls init, which fills historyList, wires the adapter and
 * click handlers, and starts the buddy, broadcast group and (when PREF_NOTIFICATION_ROOM_OFF is
 * set) notification message requests. getLocalList is the one rebuild step: it runs from init,
 * from the broadcast receiver and after the broadcast group sync. Removing a row asks for
 * confirmation first; a broadcast row is removed on the server and then announced with
 * ACTION_LEAVE_BROADCAST, which this fragment's own receiver turns into a reload.
 */
package com.oblalor.speedgcn.view.chat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.CircleImageView;
import com.oblalor.speedgcn.custom.ui.MaterialRippleLayout;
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
import com.oblalor.speedgcn.view.chat.official.NotificationMsgActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PrivateChatHistoryFragment extends MyFragment {

    ListView listview;
    LinearLayout noHistoryLayout;
    TextView noHistoryContent, noHistoryBtn;
    /**
     * Created in init after the first getLocalList call, so it is still null during that call.
     */
    HistoryAdapter adapter;
    View header;

    /**
     * Set after the first successful registration and never cleared in the shown code, so later
     * resumes of the same instance skip registering.
     */
    private boolean receiverRegistered;
    /**
     * Every listed action gets the same handling: rebuild the list from the local tables and
     * scroll back to the first row. Any other action falls through the switch and is ignored.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and any such exception is swallowed here.
        try {
            if (getActivity() != null && broadcastReceiver != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Registers the receiver on the first resume only, so each broadcast is handled once, with the
     * same actions the receiver switches on. Adding an action means adding it in both places.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_HISTORY");
        intentFilter.addAction("ACTION_GROUP_CHAT_UPDATE");
        intentFilter.addAction("ACTION_LEAVE_ROOM");
        intentFilter.addAction("ACTION_LEAVE_BROADCAST");
        intentFilter.addAction("ACTION_NOTIFICATION_UNREAD_COUNT_UPDATE");
        intentFilter.addAction("ACTION_CLEAR_NOTIFICATION_UNREAD_COUNT");
        intentFilter.addAction("ACTION_CLEAN_ALL_HISTORY");
        try {
            if (getActivity() != null && broadcastReceiver != null && !receiverRegistered) {
                getActivity().registerReceiver(broadcastReceiver, intentFilter);
                receiverRegistered = true;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached by the fragment machinery,
        // not by this inflate call.
        View v = inflater.inflate(R.layout.fragment_history, container, false);
        listview = (ListView) v.findViewById(R.id.listview);
        noHistoryLayout = (LinearLayout) v.findViewById(R.id.no_history_layout);
        noHistoryContent = (TextView) v.findViewById(R.id.no_history_content);
        noHistoryBtn = (TextView) v.findViewById(R.id.no_history_btn);

        // The empty-state text and button label for private chats are set in code here.
        noHistoryContent.setText(getString(R.string.no_private_chat_history_content));
        noHistoryBtn.setText(getString(R.string.no_private_chat_history_button_text));
        // init must run after the lookups above, since getLocalList toggles noHistoryLayout and
        // init wires listview and noHistoryBtn.
        init();
        return v;
    }

    /**
     * Order matters: getLocalList fills historyList before the adapter exists, then the adapter is
     * given that same list instance, so later in-place refills show up after notifyDataSetChanged.
     */
    private void init() {
        getLocalList();
        adapter = new HistoryAdapter(getActivity(), historyList) {
            @Override
            public void onSelect(HistorySQL history) {

            }

            @Override
            public void removeHistory(int position, HistorySQL historyDB) {
                // Rows built by getLocalList always have a non-null roomType. Broadcast rows go to
                // the leave-group dialog, which needs the server; every other type is removed
                // locally.
                if (!historyDB.roomType.equals("broadcast"))
                    removeHistoryDialog(position, historyDB);
                else
                    leaveGroupDialog(historyDB.broadcastId, historyDB.roomId);

            }
        };
        createHeaderView();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is used directly as the index into historyList.
                HistorySQL history = historyList.get(position);
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("roomId", history.roomId);
                intent.putExtra("userId", history.buddyId);
                // Group, public group, broadcast and page rooms are titled by roomName; any other
                // room type, or a null one, is titled by the buddy's display name.
                if ((history.roomType != null && history.roomType.equals("publicGroup")) ||
                        (history.roomType != null && history.roomType.equals("group")) ||
                        (history.roomType != null && history.roomType.equals("broadcast")) ||
                        (history.roomType != null && history.roomType.equals("page"))) {
                    intent.putExtra("userName", history.roomName);
                } else {
                    try {
                        // Prefers the user's edited name, then getUserName of nickname and user
                        // name. If the buddy lookup yields null or any field is null, the
                        // exception is caught and the stored buddyName is used.
                        BuddySQL buddy = BuddySQL.getUserById(history.buddyId, SaveData.getStringData("PREF_USER_ID"));
                        if (buddy.userEditName != null) {
                            intent.putExtra("userName", buddy.userEditName.trim());
                        } else {
                            intent.putExtra("userName", getData.getUserName(buddy.userNickName.trim(), buddy.userName.trim()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        intent.putExtra("userName", history.buddyName);
                    }
                }
                intent.putExtra("roomType", history.roomType);
                // Broadcast rooms also need the group id, user and contact extras; page rooms need
                // cID.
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
        noHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-state button opens the contact list so a chat can be started.
                Intent intent = new Intent(getActivity(), ContactListActivity.class);
                startActivity(intent);
            }
        });
        // These requests finish later on their own callbacks; their results reach the list only
        // through getLocalList or the local tables.
        loadBuddyList();
        listBroadcastGroup();
        // The notification list is fetched only while this preference is true, and its success
        // callback may overwrite the preference.
        if (SaveData.getBooleanData("PREF_NOTIFICATION_ROOM_OFF"))
            getNotificationMessageList();
    }

    Calendar cal = Calendar.getInstance();
    final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    final SimpleDateFormat childFormat = new SimpleDateFormat("HH:mm");
    final SimpleDateFormat groupFormat = new SimpleDateFormat("EEE, MMM d");
    Date d = new Date(cal.getTimeInMillis());
    Date d2 = new Date(cal.getTimeInMillis());

    /**
     * Shared with the adapter and only cleared and refilled, never reassigned, so the adapter
     * always reads this instance. listBroadcastGroup declares a local of the same name that
     * shadows it.
     */
    List<HistorySQL> historyList = new ArrayList<>();
    /**
     * Reset to zero at the start of every getLocalList and summed again from the rows read.
     */
    int totalUnreadCount = 0;


    /**
     * Starts the API countdown timer with an action that does nothing beyond super, then asks the
     * server for page 1 of 10 notification messages after the first locally stored notification
     * id.
     */
    void getNotificationMessageList() {
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
            }
        });
        List<NotificationMsgSQL> list = NotificationMsgSQL.getList(SaveData.getStringData("PREF_USER_ID"));
        // First stored notification with a non-empty id
        String nID = null;
        for (NotificationMsgSQL no : list) {
            if (no.notificationId != null && no.notificationId.trim().length() != 0) {
                nID = no.notificationId;
                break;
            }
        }

        // nID stays null when no stored row has a non-blank id, for example on an empty local
        // list.
        Service.getNotificationMessageList(1, 10, nID, new DataHandler<JNotificationMessageCover>(JNotificationMessageCover.class) {
            @Override
            public void onSuccess(JNotificationMessageCover data) {

                // On code 0 the server's block flag replaces PREF_NOTIFICATION_ROOM_OFF, so a
                // false value makes the next init skip this request; the int stored under the
                // clear-count key is reset to 0.
                if (data.code == 0) {
                    SaveData.saveBooleanData("PREF_NOTIFICATION_ROOM_OFF", data.block);
                    SaveData.saveIntData("ACTION_CLEAR_NOTIFICATION_UNREAD_COUNT", 0);
                }
                // The timer is stopped on success whatever the code, and on failure below.
                getData.stopAPICountDownTimer();
            }

            @Override
            public void onFailure(Throwable throwable) {
                getData.stopAPICountDownTimer();
            }
        });

    }

    /**
     * Rebuilds historyList in place from the owner's personal rooms, copying each usable row into
     * a new HistorySQL with a freshly resolved buddy name, then refreshes the adapter, the empty
     * state and the unread total broadcast.
     */
    void getLocalList() {
        totalUnreadCount = 0;
        historyList.clear();
        List<HistorySQL> list = HistorySQL.getAllPersonalRoomByOwnerId(SaveData.getStringData("PREF_USER_ID"));
        for (int i = 0; i < list.size(); i++) {

            // A stored row is considered only with a non-null roomType and a message that is not
            // blank after trimming.
            if (list.get(i).roomType != null && list.get(i).msg != null && list.get(i).msg.trim().length() != 0 && !historyList.contains(list.get(i))) {
                HistorySQL history = new HistorySQL();

                history.buddyId = list.get(i).buddyId;
                try {
                    // Same name rule as the click handler; a missing buddy or null field falls
                    // back to the stored buddyName.
                    BuddySQL buddy = BuddySQL.getUserById(history.buddyId, SaveData.getStringData("PREF_USER_ID"));
                    if (buddy.userEditName != null) {
                        history.buddyName = buddy.userEditName;
                    } else {
                        history.buddyName = getData.getUserName(buddy.userNickName, buddy.userName);
                    }
                } catch (Exception e) {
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
                // The total adds each considered row's unread count, for example rows with 2 and 5
                // unread give 7 in the broadcast extra.
                totalUnreadCount = totalUnreadCount + list.get(i).unReadCount;
                // The row is listed only with a non-blank buddyId and a non-blank roomId that is
                // not the literal text "null".
                if (history.buddyId != null && history.buddyId.trim().length() != 0 && history.roomId != null && !history.roomId.equals("null") && history.roomId.trim().length() != 0)
                    historyList.add(history);
            }
        }
        // Null only on the first call from init; later calls refresh the adapter that wraps
        // historyList.
        if (adapter != null) adapter.notifyDataSetChanged();

        // The empty-state layout shows exactly when no row passed the filters.
        if (historyList.size() != 0) {
            noHistoryLayout.setVisibility(View.GONE);
        } else {
            noHistoryLayout.setVisibility(View.VISIBLE);
        }
        // The unread count is sent only while the fragment is attached. Calls from the receiver,
        // init and the broadcast group callback may run after it has been detached.
        Intent intent = new Intent();
        intent.setAction("ACTION_UPDATE_PRIVATE_CHAT_UNREAD_COUNT");
        intent.putExtra("unreadCount", totalUnreadCount);
        if (getActivity() != null)
            getActivity().sendBroadcast(intent);

    }

    ArrayList<String> listdata = new ArrayList<>();


    /**
     * On code 0, collects every local broadcastId for the owner, renames groups the server still
     * lists, deletes the local ones it does not, then rebuilds the list. A failed request or a
     * non-zero code leaves the local rows and the list unchanged.
     */
    void listBroadcastGroup() {
        Service.listBroadcastGroup(new DataHandler<JBroadcastGroupCover>(JBroadcastGroupCover.class) {
            @Override
            public void onSuccess(JBroadcastGroupCover data) {
                if (data.code == 0) {
                    ArrayList<String> localID = new ArrayList<String>();

                    // Reads all of the owner's rows, not only personal rooms, so broadcast rows
                    // stored elsewhere are included.
                    List<HistorySQL> historyList = HistorySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));

                    // Rows without a broadcastId take no part in the sync.
                    for (HistorySQL history : historyList) {
                        if (history.broadcastId != null)
                            localID.add(history.broadcastId);

                    }

                    // Rename groups known to the server; drop local ones it no longer lists
                    try {
                        // Each server group found locally is renamed and crossed off localID, and
                        // whatever is left is deleted once the last server entry is reached. Local
                        // [a, b, c] with server [b, d] renames b, then removes a and c. An empty
                        // server list skips the loop, so every local broadcast group is deleted
                        // after it.
                        for (int i = 0; i < data.BroadcastGroups.size(); i++) {
                            String serverUserID = data.BroadcastGroups.get(i).broadcastGroupID;
                            if (localID.contains(serverUserID)) {
                                try {
                                    // A failed lookup or save for one group is swallowed and the
                                    // loop moves on, but its id is still crossed off below, so
                                    // that row is kept.
                                    HistorySQL history = HistorySQL.getDataByBroadcastId(serverUserID);
                                    history.roomName = data.BroadcastGroups.get(i).broadcastGroupName;
                                    history.save();
                                } catch (Exception e) {
                                }
                                // Every occurrence is dropped, so a broadcast id held by two local
                                // rows is not deleted at the end.
                                localID.removeAll(Collections.singleton(serverUserID));
                            }
                            try {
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
                    // Runs only after a code 0 reply, once renames and deletions are done, so the
                    // rebuilt list reflects them.
                    getLocalList();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });
    }

    /**
     * Builds a system-message row from the item_history layout. The unread badge is shown when
     * PREF_NOTIFICATION_ROOM_UNREAD_COUNT is above 0, but its text is not set here; date, message
     * and silent icon are hidden, and a tap opens NotificationMsgActivity.
     */
    void createHeaderView() {
        header = View.inflate(getActivity(), R.layout.item_history, null);
        CircleImageView mAvatar = (CircleImageView) header.findViewById(R.id.avatar);
        TextView mName = (TextView) header.findViewById(R.id.name);
        TextView mMsg = (TextView) header.findViewById(R.id.msg);
        TextView mDate = (TextView) header.findViewById(R.id.date);
        TextView mUnReadCount = (TextView) header.findViewById(R.id.unread_count);
        MaterialRippleLayout mRippleLayout = (MaterialRippleLayout) header.findViewById(R.id.ripple_layout);
        ImageView mIconSilent = (ImageView) header.findViewById(R.id.icon_silent);

        // The ripple layout gets a white background.
        mRippleLayout.setRippleBackground(Color.parseColor("#ffffff"));

        int count = SaveData.getIntData("PREF_NOTIFICATION_ROOM_UNREAD_COUNT");
        if (count > 0) {
            mUnReadCount.setVisibility(View.VISIBLE);
        } else
            mUnReadCount.setVisibility(View.GONE);

        mIconSilent.setVisibility(View.GONE);
        mDate.setVisibility(View.GONE);
        mMsg.setVisibility(View.GONE);
        mName.setText(getString(R.string.system_message));

        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NotificationMsgActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Asks before removing a room's history.
     */
    private void removeHistoryDialog(final int position, final HistorySQL historyDB) {
        // Does nothing when the fragment is detached, since the builder needs an activity context.
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final String removeName;

            // A page room whose cID is non-blank and not the current user is named by buddyName;
            // otherwise a non-blank roomName wins, else buddyName. A page room with the user's own
            // cID and roomName "Shop" shows "Shop". The roomType check runs only after the cID
            // tests pass.
            if (historyDB.cID != null && historyDB.cID.trim().length() != 0 && !historyDB.cID.equals(SaveData.getStringData("PREF_USER_ID")) && historyDB.roomType.equals("page")) {
                removeName = historyDB.buddyName;
            } else if (historyDB.roomName != null && historyDB.roomName.trim().length() != 0) {
                removeName = historyDB.roomName;
            } else {
                removeName = historyDB.buddyName;
            }
            // The chosen name fills the placeholder in the confirmation string.
            final String message = String.format(getString(R.string.history_remove_conform), removeName);

            // Not cancelable, so back and outside taps do not dismiss it; only the two buttons
            // close it.
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Local rows are removed by room, owner and cID before the in-memory
                            // list is touched.
                            HistorySQL.removeByRoomId(historyDB.roomId, SaveData.getStringData("PREF_USER_ID"), historyDB.cID);
                            // The row is removed by object, since the list may have been
                            // reloaded since the dialog opened. If it is no longer there, the list
                            // is reloaded from the local tables.
                            if (!historyList.remove(historyDB))
                                getLocalList();
                            // Page rooms keep their messages; every other room type has its
                            // messages marked with status 3.
                            if (!historyDB.roomType.equals("page")) {
                                // Mark every message of the room as deleted
                                List<ChatSQL> chatSQList = ChatSQL.getListByRoomId(historyDB.roomId);
                                for (int i = 0; i < chatSQList.size(); i++) {
                                    // Each message of the room updates all rows sharing its
                                    // chatId, or its transId when it has no chatId; a failure for
                                    // one message is swallowed and the loop continues.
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

                            // Refreshes after the in-memory removal; when getLocalList ran above
                            // it has already refreshed, and a second call does no harm.
                            adapter.notifyDataSetChanged();
                            if (historyList.size() != 0) {
                                noHistoryLayout.setVisibility(View.GONE);
                            } else {
                                noHistoryLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // cancel dismisses the dialog and removes nothing.
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Confirms before leaving a broadcast group; yes hands both ids to removeBroadcastGroup, which
     * talks to the server.
     */
    private void leaveGroupDialog(final String broadcastId, final String roomId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final String message = getString(R.string.delete_broadcast);

        builder.setMessage(message)
                .setCancelable(false)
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
        AlertDialog alert = builder.create();
        alert.show();
    }

    void removeBroadcastGroup(final String broadcastId, final String roomId) {
        // With no network only the no-internet dialog is shown and no request, timer or loading
        // indicator is started.
        if (!InternetChecking.isNetworkAvailable(getActivity()))
            getData.noInternetDialog.show();
        else {
            // The timer's action shows the same connection error as a failure and dismisses the
            // loading indicator; both request callbacks stop the timer.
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
                    // On code 0 the local history for roomId is removed and ACTION_LEAVE_BROADCAST
                    // is sent, which this fragment's receiver handles by rebuilding the list. Any
                    // other code shows the connection error and changes nothing locally.
                    if (data.code == 0) {
                        HistorySQL.removeHistory(roomId);
                        Intent intent = new Intent();
                        intent.setAction("ACTION_LEAVE_BROADCAST");
                        if (getActivity() != null)
                            getActivity().sendBroadcast(intent);
                    } else {
                        DialogValidation.showOneButtonDialog(getActivity(), R.string.unable_to_connect);
                    }
                    // The timer is stopped and the loading indicator dismissed in both branches.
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
     * On code 0 a non-empty server list evicts each buddy's cached avatar, then writes the list to
     * BuddySQL in the background; an empty list deletes all of the owner's local buddies. A failed
     * request or a non-zero code changes nothing.
     */
    private void loadBuddyList() {
        Service.getBuddyList(new DataHandler<UserCovers>(UserCovers.class) {
            @Override
            public void onSuccess(UserCovers data) {
                if (data.code == 0) {
                    if (data.buddylist.size() != 0) {
                        // Drop cached avatars so they are fetched again
                        for (JUser user : data.buddylist) {
                            // The cache key is the user's icon URL, a "/" and the avatar size, so
                            // user 42 maps to the icon URL for "42" with "/" and the size
                            // appended. Both memory and disk entries must go, or the image loader
                            // would serve the old picture.
                            MemoryCacheUtils.removeFromCache(Host.getUserIconAbsoluteUrl(String.valueOf(user.userID)) + "/" + getData.getAvatarSize(), ImageLoader.getInstance().getMemoryCache());
                            DiskCacheUtils.removeFromCache(Host.getUserIconAbsoluteUrl(String.valueOf(user.userID)) + "/" + getData.getAvatarSize(), ImageLoader.getInstance().getDiscCache());
                        }
                        // The list passed here is never empty, which the background sync relies on
                        // to reach its deletion step.
                        new loadBuddyAsync().execute(data.buddylist);

                    } else {
                        BuddySQL.deleteAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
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
     * Syncs the server buddy list into BuddySQL off the main thread; it returns null and
     * onPostExecute does nothing beyond super, so no result flows back to the fragment.
     */
    public class loadBuddyAsync extends AsyncTask<List<JUser>, List<JUser>, List<JUser>> {

        @Override
        protected void onPostExecute(List<JUser> result) {
            super.onPostExecute(result);
        }

        @Override
        protected List<JUser> doInBackground(List<JUser>... params) {
            BuddySQL buddySQL;
            for (JUser user : params[0]) {
                // Existing buddies are updated from the server data; new ones are inserted only
                // while the fragment is attached, so a detached fragment skips inserts but still
                // updates and deletes.
                buddySQL = BuddySQL.getUserById(user.userID.toString(), SaveData.getStringData("PREF_USER_ID"));
                if (buddySQL != null) {
                    BuddySQL.update(buddySQL, user);
                } else {
                    if (getActivity() != null)
                        BuddySQL.insert(getActivity(), user);
                }
            }
            // Delete local friends that the server list no longer contains
            ArrayList<String> localID = new ArrayList<String>();
            // Only local rows marked isFriend == 1 are candidates for deletion.
            List<BuddySQL> buddySQLList = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
            for (BuddySQL db : buddySQLList) {
                if (db.isFriend == 1)
                    localID.add(db.userID);
            }
            try {
                for (int i = 0; i < params[0].size(); i++) {
                    String serverUserID = params[0].get(i).userID.toString();
                    if (localID.contains(serverUserID)) {
                        // List.remove(Object) drops only the first match. Local friends [1, 2, 3]
                        // with server [2] leave [1, 3], which are deleted when the last server
                        // entry is reached.
                        localID.remove(serverUserID);
                    }
                    try {
                        // The caller only passes non-empty lists, so this branch runs exactly
                        // once, at the last index.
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

            return null;
        }
    }
}
