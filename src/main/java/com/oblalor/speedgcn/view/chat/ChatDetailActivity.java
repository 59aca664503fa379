/*
 * Shows and edits one chat room's per-user settings: avatar, name, member count, notification and
 * pin switches, plus entry points to editing, inviting and clearing history. onCreate reads the
 * room and peer details from the launching intent. initView then fills the screen from the stored
 * HistorySQL record for this room and the current user, and falls back to the intent values when
 * no record exists. The switch handlers write that same shared historySQL record and broadcast
 * ACTION_UPDATE_HISTORY, while a receiver registered in onResume reruns initView on room updates
 * and leave events. Each initView ends with findRoom, which queries the room over the socket
 * (reconnecting first if needed) and then shows the member count.
 */
package com.oblalor.speedgcn.view.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.ChatSQL;
import com.oblalor.speedgcn.model.db.HistorySQL;
import com.oblalor.speedgcn.model.socket.SocketAction;
import com.oblalor.speedgcn.model.socket.SocketService;
import com.oblalor.speedgcn.view.chat.boardcast.EditBroadcastActivity;
import com.oblalor.speedgcn.view.chat.boardcast.InviteBroadcastActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatDetailActivity extends MyActivity {
    @Bind(R.id.avatar)
    ImageView mAvatar;
    @Bind(R.id.notification_btn)
    ImageView mNotificationBtn;
    @Bind(R.id.set_on_top_btn)
    ImageView mSetOnTopBtn;
    @Bind(R.id.room_name)
    TextView mRoomName;
    @Bind(R.id.edit_group)
    RelativeLayout mEditGroup;
    @Bind(R.id.invite_btn)
    RelativeLayout mInviteBtn;
    @Bind(R.id.total_user)
    TextView mTotalUser;
    @Bind(R.id.group_info_layout)
    RelativeLayout mGroupInfoLayout;

    /**
     * Launch extras read once in onCreate; any of them is null when the caller did not supply it.
     * roomType, userId and userName fill in for the stored record when none exists yet, and
     * broadcastID is read only by invite.
     */
    String roomId, roomType, userId, userName, cID, broadcastID;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws when the receiver was never registered, for example when the
        // activity is destroyed before its first onResume; the catch absorbs that.
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // These three actions are the only ones onReceive reacts to.
        final IntentFilter theFilter = new IntentFilter();

        theFilter.addAction("ACTION_GROUP_CHAT_UPDATE");
        theFilter.addAction("ACTION_LEAVE_ROOM");
        theFilter.addAction("ACTION_LEAVE_BROADCAST");

        try {
            // receiverRegistered is set once and never reset. Later resumes therefore skip
            // registration, and the receiver stays active from the first onResume until onDestroy,
            // including while the activity is paused.
            if (broadcastReceiver != null && !receiverRegistered) {
                this.registerReceiver(broadcastReceiver, theFilter);
                receiverRegistered = true;
            }
        } catch (Exception ignored) {
        }
    }

    private boolean receiverRegistered;
    /**
     * Every handled action rebuilds the screen through initView, which also reruns findRoom and so
     * refreshes the member count.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A switch on a String calls hashCode, so a null action would throw. The filter only
            // delivers intents whose action is one of the three registered.
            switch (action) {
                case "ACTION_GROUP_CHAT_UPDATE": {
                    initView();
                    break;
                }
                case "ACTION_LEAVE_ROOM": {
                    initView();
                    break;
                }
                case "ACTION_LEAVE_BROADCAST": {
                    initView();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView so the inflated
        // views pick it up.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_detail);
        // Binding right after setContentView fills the @Bind fields and click handlers, and every
        // later use of those fields depends on it.
        ButterKnife.bind(this);
        setToolBarsName(R.string.chat_detail);
        roomId = getIntent().getStringExtra("roomId");
        roomType = getIntent().getStringExtra("roomType");
        userId = getIntent().getStringExtra("userId");
        userName = getIntent().getStringExtra("userName");
        cID = getIntent().getStringExtra("cID");
        broadcastID = getIntent().getStringExtra("broadcastID");

        // The avatar view is made square, with the same size used for width and height.
        LoadResImage.resizeImageView(mAvatar, getData.getAvatarSize(), getData.getAvatarSize());

        // Only group and broadcast rooms show the edit, invite and member count rows; a null or
        // other type hides them. initView runs afterwards and can show mTotalUser again for group,
        // publicGroup and page records, so its choice wins.
        if (roomType != null && (roomType.equals("group") || roomType.equals("broadcast"))) {
            mEditGroup.setVisibility(View.VISIBLE);
            mInviteBtn.setVisibility(View.VISIBLE);
            mTotalUser.setVisibility(View.VISIBLE);
        } else {
            mEditGroup.setVisibility(View.GONE);
            mInviteBtn.setVisibility(View.GONE);
            mTotalUser.setVisibility(View.GONE);
        }

        // Shows 0 until findRoom reports the real member count.
        mTotalUser.setText(String.valueOf(0));

        initView();
    }

    /**
     * Rebuilds the switches, avatar and name from the stored record, then fetches the room from
     * the server. The lookup is keyed by roomId and the current user's id from preferences; unlike
     * editGroup and invite, it does not pass cID. The result goes into the shared historySQL
     * field, which the switch and clear handlers read and write.
     */
    void initView() {
        historySQL = HistorySQL.getDataByRoomId(roomId, SaveData.getStringData("PREF_USER_ID"));

        if (historySQL != null) {

            // isNotificationOff uses 0 for enabled, so the switch shows on for 0 and off for any
            // other value. isSetOnTop, by contrast, shows on only for 1.
            if (historySQL.isNotificationOff == 0) {
                mNotificationBtn.setImageResource(R.mipmap.ic_switch_on);
            } else {
                mNotificationBtn.setImageResource(R.mipmap.ic_switch_off);
            }

            if (historySQL.isSetOnTop == 1) {
                mSetOnTopBtn.setImageResource(R.mipmap.ic_switch_on);
            } else {
                mSetOnTopBtn.setImageResource(R.mipmap.ic_switch_off);
            }

            if ((historySQL.roomType != null && historySQL.roomType.equals("publicGroup")) ||
                    (historySQL.roomType != null && historySQL.roomType.equals("group"))) {
                mTotalUser.setVisibility(View.VISIBLE);

                if (historySQL.roomImgId != null && historySQL.roomImgId.trim().length() != 0) {
                    // The room image comes from the chat file download endpoint using the record's
                    // roomImgId. The group placeholder shows while it loads and whenever roomImgId
                    // is blank.
                    Glide.with(this)
                            .load(Service.getChatAbsoluteUrl("/api/file/download/" + historySQL.roomImgId + "?api_key=special-key"))
                            .centerCrop()
                            .placeholder(R.mipmap.placeholder_group)
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(mAvatar);
                } else {
                    mAvatar.setImageResource(R.mipmap.placeholder_group);
                }
            } else if (historySQL.roomType != null && historySQL.roomType.equals("personal")) {
                if (historySQL.buddyId != null && historySQL.buddyId.trim().length() != 0) {
                    // The timestamp signature gives every load a new cache key, so the buddy icon
                    // is fetched again on each initView rather than served from an earlier cached
                    // copy.
                    Glide.with(this)
                            .load(Service.getUserIconAbsoluteUrl(historySQL.buddyId) + "/" + getData.getAvatarSize())
                            .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                            .placeholder(R.mipmap.placeholder_user)
                            .centerCrop()
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .transform(new GlideRoundTransform(this, 10))
                            .into(mAvatar);
                } else {
                    mAvatar.setImageResource(R.mipmap.placeholder_user);
                }
            } else if (historySQL.roomType != null && historySQL.roomType.equals("page")) {
                // Applies to a page room whose cID is set and belongs to someone other than the
                // current user. Loading requires a non-blank buddyId, but the icon URL is built
                // from cID.
                if (historySQL.cID != null && historySQL.cID.trim().length() != 0 &&
                        !historySQL.cID.equals(SaveData.getStringData("PREF_USER_ID"))) {
                    if (historySQL.buddyId != null && historySQL.buddyId.trim().length() != 0) {
                        mTotalUser.setVisibility(View.VISIBLE);

                        Glide.with(this)
                                .load(Service.getUserIconAbsoluteUrl(historySQL.cID) + "/" + getData.getAvatarSize())
                                .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                                .placeholder(R.mipmap.placeholder_user)
                                .centerCrop()
                                .crossFade()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .transform(new GlideRoundTransform(this, 10))
                                .into(mAvatar);
                    } else {
                        mAvatar.setImageResource(R.mipmap.placeholder_user);
                    }
                } else {
                    // Reached when the page has no cID or the cID is the current user. The room
                    // image is then loaded by roomImgId through getImageUrl with the avatar size
                    // appended, under the broadcast placeholder.
                    if (historySQL.roomImgId != null && historySQL.roomImgId.trim().length() != 0) {
                        Glide.with(this)
                                .load(Service.getImageUrl(historySQL.roomImgId) + "/" + getData.getAvatarSize())
                                .centerCrop()
                                .placeholder(R.mipmap.placeholder_broadcast)
                                .crossFade()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(mAvatar);
                    } else {
                        mAvatar.setImageResource(R.mipmap.placeholder_broadcast);
                    }
                }
            } else {
                // Any other stored type, including broadcast, and a null type get the broadcast
                // placeholder with no network load.
                mAvatar.setImageResource(R.mipmap.placeholder_broadcast);
            }

            // The notification room gets a fixed title. Otherwise the name follows the same rule
            // as removeHistoryDialog: a page owned by another user shows buddyName, and everything
            // else prefers a non-blank roomName and falls back to buddyName.
            if (!historySQL.roomId.equals("notification_room")) {
                if (historySQL.cID != null && historySQL.cID.trim().length() != 0 &&
                        !historySQL.cID.equals(SaveData.getStringData("PREF_USER_ID")) && historySQL.roomType.equals("page")) {
                    mRoomName.setText(historySQL.buddyName);
                } else {
                    if (historySQL.roomName != null && historySQL.roomName.trim().length() != 0) {
                        mRoomName.setText(historySQL.roomName);
                    } else {
                        mRoomName.setText(historySQL.buddyName);
                    }
                }
            } else {
                mRoomName.setText(R.string.notification_msg);
            }
        } else {
            // With no record, notifications are treated as enabled, and the pin switch keeps its
            // layout image. Only personal rooms are drawn from the intent's userId and userName;
            // other types leave the avatar and name as laid out.
            mNotificationBtn.setImageResource(R.mipmap.ic_switch_on);

            if (roomType != null && roomType.equals("personal")) {
                if (userId != null && userId.trim().length() != 0) {
                    Glide.with(this)
                            .load(Service.getUserIconAbsoluteUrl(userId) + "/" + getData.getAvatarSize())
                            .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                            .placeholder(R.mipmap.placeholder_user)
                            .centerCrop()
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .transform(new GlideRoundTransform(this, 10))
                            .into(mAvatar);
                } else {
                    mAvatar.setImageResource(R.mipmap.placeholder_user);
                }

                mRoomName.setText(userName);
            }
        }

        // findRoom needs a connected socket. Otherwise reconnectWithAction is handed a callback
        // that calls findRoom from its onReady.
        if (SocketService.socket != null && SocketService.socket.isConnected()) {
            findRoom();
        } else {
            SocketService.reconnectWithAction(new SocketAction() {
                @Override
                public void onReady() {
                    super.onReady();
                    ChatDetailActivity.this.findRoom();
                }
            });
        }
    }

    /**
     * Looks up the record with cID as a third key. A record with isBlock set to 1 only shows a
     * toast naming userName. A stored type of broadcast opens the broadcast editor with the
     * record's broadcastId; anything else, including a missing record, opens the group editor with
     * only roomId. A null roomId does nothing.
     */
    @OnClick({R.id.edit_group, R.id.group_info_layout})
    void editGroup() {
        Intent mIntent = null;
        if (roomId != null) {
            HistorySQL historySQL = HistorySQL.getDataByRoomId(roomId,
                    SaveData.getStringData("PREF_USER_ID"), cID);
            if (historySQL != null && historySQL.isBlock == 1) {
                Toast.makeText(this, getString(R.string.kick_out_from_room_cannot_use_function_msg, userName), Toast.LENGTH_SHORT).show();
            } else {
                if (historySQL != null && "broadcast".equals(historySQL.roomType)) {
                    mIntent = new Intent(this, EditBroadcastActivity.class);
                    mIntent.putExtra("roomId", roomId);
                    mIntent.putExtra("broadcastId", historySQL.broadcastId);
                } else {
                    mIntent = new Intent(this, EditGroupActivity.class);
                    mIntent.putExtra("roomId", roomId);
                }

                if (mIntent != null) {
                    startActivity(mIntent);
                }
            }
        }
    }

    /**
     * Uses the same block check as editGroup, but picks the target screen from the intent's
     * roomType rather than the record. The broadcast id comes from the broadcastID extra instead
     * of the stored record.
     */
    @OnClick(R.id.invite_btn)
    void invite() {
        Intent mIntent = null;

        if (roomId != null) {

            HistorySQL historySQL = HistorySQL.getDataByRoomId(roomId,
                    SaveData.getStringData("PREF_USER_ID"), cID);

            if (historySQL != null && historySQL.isBlock == 1) {
                Toast.makeText(this, getString(R.string.kick_out_from_room_cannot_use_function_msg, userName), Toast.LENGTH_SHORT).show();
            } else {
                if (roomType.equals("broadcast")) {
                    mIntent = new Intent(this, InviteBroadcastActivity.class);
                    mIntent.putExtra("roomId", roomId);
                    mIntent.putExtra("broadcastId", broadcastID);
                } else {
                    mIntent = new Intent(this, InviteRoomActivity.class);
                    mIntent.putExtra("roomId", roomId);
                }

                if (mIntent != null) {
                    startActivity(mIntent);
                }
            }
        }
    }

    /**
     * Toggles notifications through the server first; the record and switch image change only
     * inside onSuccess. runOnUiThread moves the record write and the image change onto the main
     * thread, where view updates must happen.
     */
    @OnClick(R.id.notification_btn)
    void settingNotification() {
        if (historySQL != null) {
            // A value of 1 means notifications are currently off, so a tap unblocks them; any
            // other value blocks them.
            if (historySQL.isNotificationOff == 1) {
                SocketService.unBlockNotificationRoom(roomId, new SocketAction() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                historySQL.isNotificationOff = 0;
                                historySQL.save();
                                mNotificationBtn.setImageResource(R.mipmap.ic_switch_on);
                            }
                        });
                    }
                });
            } else {
                SocketService.blockNotificationRoom(roomId, new SocketAction() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                historySQL.isNotificationOff = 1;
                                historySQL.save();
                                mNotificationBtn.setImageResource(R.mipmap.ic_switch_off);
                            }
                        });
                    }
                });
            }
        } else {
            // Without a record, the first tap can only turn notifications off. The server is asked
            // to block, and a new record is built from the intent values with the current user as
            // owner. That record becomes historySQL, so the next tap toggles it.
            SocketService.blockNotificationRoom(roomId, new SocketAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HistorySQL history = new HistorySQL();
                            history.isNotificationOff = 1;
                            history.roomId = roomId;
                            history.roomType = roomType;
                            history.buddyId = userId;
                            history.buddyName = userName;
                            history.ownerId = SaveData.getStringData("PREF_USER_ID");
                            history.save();
                            historySQL = history;

                            mNotificationBtn.setImageResource(R.mipmap.ic_switch_off);
                        }
                    });
                }
            });
        }

        // This broadcast goes out right after the request is sent, not when onSuccess runs.
        // Listeners that read the record at once can therefore see the value from before this tap.
        Intent intent = new Intent();
        intent.setAction("ACTION_UPDATE_HISTORY");
        sendBroadcast(intent);
    }

    /**
     * Pinning is stored only locally, with no socket call: the record is saved and the switch
     * updated at once. A value of 1 flips to 0 and anything else to 1. With no record, a new one
     * is created already pinned from the intent values and kept as historySQL.
     */
    @OnClick(R.id.set_on_top_btn)
    void settingSetOnTop() {
        if (historySQL != null) {
            if (historySQL.isSetOnTop == 1) {
                historySQL.isSetOnTop = 0;
                historySQL.save();

                mSetOnTopBtn.setImageResource(R.mipmap.ic_switch_off);
            } else {
                historySQL.isSetOnTop = 1;
                historySQL.save();

                mSetOnTopBtn.setImageResource(R.mipmap.ic_switch_on);
            }
        } else {
            historySQL = new HistorySQL();
            historySQL.isSetOnTop = 1;
            historySQL.roomId = roomId;
            historySQL.roomType = roomType;
            historySQL.buddyId = userId;
            historySQL.buddyName = userName;
            historySQL.ownerId = SaveData.getStringData("PREF_USER_ID");
            historySQL.save();

            mSetOnTopBtn.setImageResource(R.mipmap.ic_switch_on);
        }

        // Other screens can re-read the record on ACTION_UPDATE_HISTORY; here the save has already
        // happened.
        Intent intent = new Intent();
        intent.setAction("ACTION_UPDATE_HISTORY");
        sendBroadcast(intent);
    }

    /**
     * Does nothing when the room has no stored record. The dialog cannot be dismissed by the back
     * key, so only Yes or Cancel closes it.
     */
    @OnClick(R.id.clean_history_btn)
    void removeHistoryDialog() {
        if (historySQL != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            String removeName;

            // removeName follows the same rule as the title in initView. Example: a group record
            // with a blank roomName and buddyName "Ann" gives "Ann".
            if (historySQL.cID != null && historySQL.cID.trim().length() != 0 &&
                    !historySQL.cID.equals(SaveData.getStringData("PREF_USER_ID")) && historySQL.roomType.equals("page")) {
                removeName = historySQL.buddyName;
            } else {
                if (historySQL.roomName != null && historySQL.roomName.trim().length() != 0) {
                    removeName = historySQL.roomName;
                } else {
                    removeName = historySQL.buddyName;
                }
            }

            String message = String.format(getString(R.string.history_remove_conform), removeName);

            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Deletes the history row matched by roomId, current user and cID. The
                            // historySQL object in this activity still holds the removed row's
                            // values, and the steps below read them.
                            HistorySQL.removeByRoomId(historySQL.roomId, SaveData.getStringData("PREF_USER_ID"), historySQL.cID);

                            // Page rooms keep their chat rows; for every other type, each message
                            // is set to chatStatus 3. For each row in the room, every row returned
                            // for its chatId is updated, or every row returned for its transId
                            // when chatId is null.
                            if (!historySQL.roomType.equals("page")) {
                                List<ChatSQL> chatSQList = ChatSQL.getListByRoomId(historySQL.roomId);

                                for (int k = 0; k < chatSQList.size(); k++) {
                                    if (chatSQList.get(k).chatId != null) {
                                        // A failure on one message is swallowed, so the loop
                                        // carries on with the rest.
                                        try {
                                            List<ChatSQL> chatSQL = ChatSQL.getALLByChatId(chatSQList.get(k).chatId);

                                            for (int i = 0; i < chatSQL.size(); i++) {
                                                chatSQL.get(i).chatStatus = 3;
                                                chatSQL.get(i).save();
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    } else {
                                        try {
                                            List<ChatSQL> chatSQL = ChatSQL.getALLByTransId(chatSQList.get(k).transId);

                                            for (int i = 0; i < chatSQL.size(); i++) {
                                                chatSQL.get(i).chatStatus = 3;
                                                chatSQL.get(i).save();
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            }

                            // ACTION_CLEAN_ALL_HISTORY is sent whether or not any chat rows
                            // changed.
                            Intent intent = new Intent();
                            intent.setAction("ACTION_CLEAN_ALL_HISTORY");
                            sendBroadcast(intent);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Calls the two-argument findRoom with this room's id. The JSON onSuccess override adds
     * nothing beyond super; the member count is handled in the no-argument onSuccess.
     */
    private void findRoom() {
        findRoom(roomId, new SocketAction() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException {
                super.onSuccess(json);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();

                // Re-reads the record once the request completes and replaces the shared
                // historySQL with it, so later switch taps act on this copy.
                historySQL = HistorySQL.getDataByRoomId(roomId, SaveData.getStringData("PREF_USER_ID"));

                // Here buddyId is read as a JSON array of member ids, and the count is its length.
                // Example: ["u1","u2","u3"] fills a three-slot array and shows the total-user text
                // with 3. A blank buddyId skips the update. A value that is not a JSON array, such
                // as one plain id, throws JSONException, which is printed and leaves the text
                // unchanged.
                if (historySQL != null && historySQL.buddyId != null && historySQL.buddyId.trim().length() != 0) {
                    try {
                        JSONArray array2 = new JSONArray(historySQL.buddyId);
                        String[] users = new String[array2.length()];

                        for (int i = 0; i < array2.length(); i++) {
                            users[i] = array2.getString(i);
                        }

                        mTotalUser.setText(ChatDetailActivity.this.getString(R.string.chat_deatail_total_user, String.valueOf(users.length)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
