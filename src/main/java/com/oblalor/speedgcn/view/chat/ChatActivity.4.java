package com.oblalor.speedgcn.view.chat;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.CustomEditText;
import com.oblalor.speedgcn.custom.ui.PagerSlidingTabStrip;
import com.oblalor.speedgcn.model.AnimationHandle;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.chat.ChatDetailInfo;
import com.oblalor.speedgcn.model.chat.ChatHeaderInfo;
import com.oblalor.speedgcn.model.chat.ModelEditFunction;
import com.oblalor.speedgcn.model.chat.RemoveChatModel;
import com.oblalor.speedgcn.model.db.ChatSQL;
import com.oblalor.speedgcn.model.db.HistorySQL;
import com.oblalor.speedgcn.model.db.MyPagesSQL;
import com.oblalor.speedgcn.model.db.PagesFeedSQL;
import com.oblalor.speedgcn.model.emo.AdapterGridViewInViewPager;
import com.oblalor.speedgcn.model.socket.SocketAction;
import com.oblalor.speedgcn.model.socket.SocketService;
import com.oblalor.speedgcn.view.chat.adapter.AdapterEditFunction;
import com.oblalor.speedgcn.view.chat.adapter.ChatAdapter;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;
import org.json.JSONObject;

public class ChatActivity extends MyActivity implements SwipeRefreshLayout.OnRefreshListener, ImageChooserListener, View.OnClickListener {

    PagerSlidingTabStrip tabs;
    View hideView;
    ExpandableListView listview;
    ChatAdapter adapter;
    CustomEditText chatText;
    ImageView imgView;
    RelativeLayout chatBatLayout, pagerLayout, editGroupLayout;
    LinearLayout editGroupConfrimLayout;
    public static boolean isCheckBoxShowed = false;
    GridView gridView;
    List<ModelEditFunction> moreList = new ArrayList<>();
    ModelEditFunction moreModel;
    TypedArray icons;
    String[] titleArray;
    AdapterEditFunction adapterFunction;
    String room = null, roomType, userName, userId, msg;
    ViewPager viewPager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinkedHashMap<String, ChatHeaderInfo> chatHashMap = new LinkedHashMap<String, ChatHeaderInfo>();
    private ArrayList<ChatHeaderInfo> chatArrayList = new ArrayList<ChatHeaderInfo>();
    Calendar cal = Calendar.getInstance();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    SimpleDateFormat groupFormat = new SimpleDateFormat("MMM dd,yyyy HH:mm");
    Date d = new Date(cal.getTimeInMillis());
    Date d2 = new Date(cal.getTimeInMillis());
    AdapterGridViewInViewPager emoAdapter;
    public String feedId;
    File file;
    private String filePath;
    public String cID;
    int offset;
    LinearLayout functionLayout;
    List<RemoveChatModel> chatIdList;
    boolean isCheckedAll;

    /**
     * Rebuilds the function menu for the current room type. The list is cleared and refilled in
     * place, and the same instance was handed to AdapterEditFunction. The adapter and its click
     * handler are created only once.
     */
    private void setUpEditFunction() {
        // Add function data into list
        moreList.clear();

        // publicGroup, group and broadcast share this branch. Any other type, null included, gets
        // the personal arrays.
        if ((roomType != null && roomType.equals("publicGroup"))
                || (roomType != null && roomType.equals("group"))
                || (roomType != null && roomType.equals("broadcast"))) {

            if ((roomType != null && roomType.equals("publicGroup"))
                    || (roomType != null && roomType.equals("group"))) {
                titleArray = getResources().getStringArray(R.array.group_chat_edit_function_title);
                // Icons
                icons = getResources().obtainTypedArray(R.array.group_chat_edit_function_image);

            } else if (roomType != null && roomType.equals("broadcast")) {
                titleArray = getResources().getStringArray(R.array.broadcast_edit_function_title);
                // Icons
                icons = getResources().obtainTypedArray(R.array.group_chat_edit_function_image);
            }

        } else {
            titleArray = getResources().getStringArray(R.array.personal_chat_edit_function_title);
            // Icons
            icons = getResources().obtainTypedArray(R.array.personal_chat_edit_function_image);
        }
        // The titles drive the loop, so the icon array must have at least as many entries as the
        // title array. Broadcast reuses the group icons.
        for (int i = 0; i < titleArray.length; i++) {
            moreModel = new ModelEditFunction();
            moreModel.moreResource = icons.getDrawable(i);
            moreModel.moreTitle = titleArray[i];
            moreList.add(moreModel);
            // Nulled so the field does not keep a reference to the last item added.
            moreModel = null;
        }
        if (adapterFunction == null) {
            adapterFunction = new AdapterEditFunction(this, moreList) {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onSelect(int position) {

                    Animation rotate = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.chat_top_function_rotate_end);
                    imgView.startAnimation(rotate);

                    AnimationHandle.topViewGone(gridView);
                    Intent intent = null;

                    // Positions follow the order of the title resource arrays, so reordering those
                    // arrays changes which action runs.
                    switch (position) {

                        // Toggles notifications for the room. The saved flag and menu title change
                        // only after the socket call reports success, and both are posted to the
                        // UI thread.
                        case 0:

                            if (room != null) {

                                final HistorySQL history = HistorySQL.getDataByRoomId(room, SaveData.getStringData("PREF_USER_ID"), cID);

                                // A blocked history row, isBlock == 1, stops positions 0, 2, 3 and
                                // 4 with the same toast.
                                if (history != null && history.isBlock == 1) {

                                    Toast.makeText(ChatActivity.this, getString(R.string.kick_out_from_room_cannot_use_function_msg, userName), Toast.LENGTH_SHORT).show();

                                } else {

                                    // With no history row, notifications count as on, so the first
                                    // tap turns them off and creates the row.
                                    if (history != null) {

                                        if (history.isNotificationOff == 1) {

                                            SocketService.unBlockNotificationRoom(room, new SocketAction() {
                                                @Override
                                                public void onSuccess() {
                                                    super.onSuccess();

                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            history.isNotificationOff = 0;
                                                            history.save();
                                                            // The title names the next action: after unblocking
                                                            // it reads as "off".
                                                            moreList.get(0).moreTitle = getString(R.string.notification_off);
                                                            adapterFunction.notifyDataSetChanged();
                                                        }
                                                    });
                                                }
                                            });

                                        } else {

                                            SocketService.blockNotificationRoom(room, new SocketAction() {
                                                @Override
                                                public void onSuccess() {
                                                    super.onSuccess();

                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            history.isNotificationOff = 1;
                                                            history.save();
                                                            moreList.get(0).moreTitle = getString(R.string.notification_on);
                                                            adapterFunction.notifyDataSetChanged();
                                                        }
                                                    });
                                                }
                                            });
                                        }

                                    } else {

                                        SocketService.blockNotificationRoom(room, new SocketAction() {
                                            @Override
                                            public void onSuccess() {
                                                super.onSuccess();

                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        HistorySQL history = new HistorySQL();
                                                        history.isNotificationOff = 1;
                                                        history.roomId = room;
                                                        history.roomType = roomType;
                                                        history.buddyId = userId;
                                                        history.buddyName = userName;
                                                        history.ownerId = SaveData.getStringData("PREF_USER_ID");
                                                        history.save();

                                                        moreList.get(0).moreTitle = getString(R.string.notification_on);
                                                        adapterFunction.notifyDataSetChanged();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }

                            }

                            break;

                        // Enters selection mode. The action bar is hidden, and the confirm bar
                        // slides in only after the chat bar's hide animation finishes.
                        // isCheckBoxShowed is static, so it outlives this instance until something
                        // resets it.
                        case 1:

                            if (getSupportActionBar().isShowing()) {
                                getSupportActionBar().hide();
                            }

                            AnimationHandle.topViewVisible(editGroupLayout);

                            AnimationHandle.bottomViewGone(chatBatLayout, new MyAction() {
                                @Override
                                public void onSuccess() {
                                    super.onSuccess();
                                    AnimationHandle.bottomViewVisible(editGroupConfrimLayout);
                                }
                            });

                            isCheckBoxShowed = true;
                            // Each selection session starts with nothing selected.
                            isCheckedAll = false;
                            chatIdList.clear();
                            pagerLayout.setVisibility(View.GONE);
                            gridView.setVisibility(View.GONE);
                            functionLayout.setVisibility(View.GONE);
                            hideView.setVisibility(View.GONE);
                            getData.hideKeyboard(ChatActivity.this);
                            adapter.notifyDataSetChanged();

                            break;

                        case 2:
                            if (room != null) {

                                HistorySQL history = HistorySQL.getDataByRoomId(room, SaveData.getStringData("PREF_USER_ID"), cID);

                                if (history != null && history.isBlock == 1) {

                                    Toast.makeText(ChatActivity.this, getString(R.string.kick_out_from_room_cannot_use_function_msg, userName), Toast.LENGTH_SHORT).show();

                                } else {
                                    doPickPhotoAction();
                                }

                            }
                            break;

                        case 3:

                            if (room != null) {

                                HistorySQL history = HistorySQL.getDataByRoomId(room, SaveData.getStringData("PREF_USER_ID"), cID);

                                if (history != null && history.isBlock == 1) {

                                    Toast.makeText(ChatActivity.this, getString(R.string.kick_out_from_room_cannot_use_function_msg, userName), Toast.LENGTH_SHORT).show();

                                } else {

                                    if (history == null || !history.roomType.equals("broadcast")) {
                                        intent = new Intent(ChatActivity.this, EditGroupActivity.class);
                                        intent.putExtra("roomId", room);
                                    }

                                    startActivity(intent);
                                }

                            }

                            break;

                        case 4:

                            if (room != null) {

                                HistorySQL history = HistorySQL.getDataByRoomId(room, SaveData.getStringData("PREF_USER_ID"), cID);

                                if (history != null && history.isBlock == 1) {

                                    Toast.makeText(ChatActivity.this, getString(R.string.kick_out_from_room_cannot_use_function_msg, userName), Toast.LENGTH_SHORT).show();

                                } else {

                                    if (!roomType.equals("broadcast")) {
                                        intent = new Intent(ChatActivity.this, InviteRoomActivity.class);
                                        intent.putExtra("roomId", room);
                                    }

                                    startActivity(intent);

                                }
                            }

                            break;

                        case 5:

                            // Broadcast rooms are deleted. Every other room type only has its
                            // history removed.
                            if (roomType.equals("broadcast")) {
                                deleteBroadcastDialog();
                            } else {
                                removeHistoryDialog();
                            }

                            break;
                    }

                }
            };

            gridView.setAdapter(adapterFunction);

        } else {
            adapter.notifyDataSetChanged();
        }

    }

    private void setUpViewPager() {
        // A sticker tap sends a sticker message named by its resource.
        emoAdapter = new AdapterGridViewInViewPager(this, chatText, 0) {
            @Override
            public void sendSticker(String resourceName) {
                sendStickerMsg(new SendMessage(), "sticker", resourceName);
            }
        };
        viewPager.setAdapter(emoAdapter);
        // Keeps every emoji page alive so swiping never rebuilds them.
        viewPager.setOffscreenPageLimit(emoAdapter.getCount());

        tabs.setViewFillParent(false);
        tabs.setTabSwitch(true);
        tabs.setTextWithIcon(true);
        tabs.setTypeface(null, Typeface.NORMAL);
        tabs.setTextWithIconPosition(1);
        tabs.setIndicatorColor(getResources().getColor(R.color.indicator_color));
        // A height of 0 hides the tab indicator even though a color is set.
        tabs.setIndicatorHeight(0);
        tabs.setAllCaps(false);
        tabs.setTabBackgroundSelector(getResources().getColor(R.color.tab_bg_selector));
        tabs.setTabBackgroundUnselector(getResources().getColor(R.color.tab_bg_unselector));
        // Attach the view pager to the tab strip
        tabs.setViewPager(viewPager);
    }

    private void getChatList(final boolean isRefresh, final int limit, final int offset) {
        getChatList(isRefresh, limit, offset, null);
    }

    /**
     * The body runs on the UI thread, database queries included. transIdList is cleared first so
     * duplicate checks start fresh for this load. Each row is passed with isNew false and goes to
     * the front of its header, so rows appear in the reverse of the order the query returns them.
     */
    private void getChatList(final boolean isRefresh, final int limit, final int offset, final MyAction action) {
        ChatHeaderInfo.transIdList.clear();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (room != null) {
                    List<ChatSQL> chatDBList;

                    System.out.println("roomType = " + roomType);

                    if (roomType != null && roomType.equals("page")) {
                        chatDBList = ChatSQL.getListByPage(room, cID, limit, offset);
                    } else {
                        chatDBList = ChatSQL.getList(room, limit, offset);
                    }

                    for (final ChatSQL chatDB : chatDBList) {

                        // Rows with status 3 are never shown or altered here.
                        if (chatDB.chatStatus != 3) {
                            ChatDetailInfo info = new ChatDetailInfo();
                            try {
                                // A date that fails to parse here jumps to the outer catch and the
                                // whole row is skipped. After the first row reaches the
                                // Pacific-zone lines below, sdf stays in that zone, so every later
                                // row is parsed as Pacific time here too.
                                d = sdf.parse(chatDB.date);

                                if (chatDB.feedId != null) {

                                    // Feed type "7" marks an event. Events skip the page lookups
                                    // below.
                                    if (chatDB.feedType != null && chatDB.feedType.equals("7")) {
                                        //Event
                                        info.setEvent(true);
                                    } else {
                                        info.setEvent(false);
                                    }
                                    if (!info.isEvent()) {
                                        if (chatDB.forwardFeedType != null && !chatDB.forwardFeedType.equals("")) {
                                            pagesFeedSQL = PagesFeedSQL.getDataByFeedId(chatDB.feedId);
                                            if (pagesFeedSQL != null) {
                                                info.setPagesFeedDB(pagesFeedSQL);

                                                // The page JSON must contain "id". If it does not,
                                                // the generic catch skips the whole row.
                                                JSONObject feedJson = new JSONObject(pagesFeedSQL.page);

                                                pagesSQL = MyPagesSQL.getDataByPagesId(feedJson.getString("id"), SaveData.getStringData("PREF_USER_ID"));
                                                if (pagesSQL != null) {
                                                    info.setPagesDB(pagesSQL);
                                                }
                                            }
                                        }
                                    }
                                }

                                info.chatDB = chatDB;

                                if (chatDB.senderId.equals(SaveData.getStringData("PREF_USER_ID"))) {
                                    info.setOwner(true);
                                } else {
                                    info.setOwner(false);
                                }
                                info.setDateTime(d);

                                // A file message whose file no longer exists on disk is deleted
                                // from the database.
                                if (chatDB.msg == null && chatDB.filePath != null) {
                                    File file = new File(chatDB.filePath);
                                    if (!file.exists()) {
                                        System.out.println("REMOVE CHAT");
                                        chatDB.delete();
                                    }
                                }

                                // A row with neither text nor file is deleted from the database
                                // and never shown.
                                if (chatDB.msg == null && chatDB.filePath == null) {
                                    System.out.println("REMOVE CHAT");
                                    chatDB.delete();
                                } else {

                                    // Stored dates are read as Pacific time. Setting the
                                    // calendar's zone does not change getTime(), which is the
                                    // current instant, so d2 minus d is the message age in
                                    // milliseconds. If this second parse fails, d keeps the value
                                    // from the first parse.
                                    cal.setTimeZone(TimeZone.getTimeZone("PST"));
                                    sdf.setTimeZone(TimeZone.getTimeZone("PST"));
                                    try {
                                        d = sdf.parse(chatDB.date);
                                        d2 = cal.getTime();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    // A message still pending after a minute is marked as failed
                                    if (chatDB.chatStatus == 0 && d2.getTime() - d.getTime() >= 60 * 1000) {
                                        chatDB.chatStatus = 4;
                                        chatDB.save();
                                    }

                                    // Incoming messages still at status 1 are moved to 2 and saved
                                    // when they are loaded.
                                    if (!chatDB.senderId.equals(SaveData.getStringData("PREF_USER_ID")) && chatDB.chatStatus == 1) {
                                        chatDB.chatStatus = 2;
                                        chatDB.save();
                                    }

                                    // The header key is the date formatted to the minute, so
                                    // messages sent in the same minute share one group.
                                    addToExpandable(false, isRefresh, groupFormat.format(d), info);
                                }

                            } catch (ParseException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    // The callback runs only when a room is set, so callers waiting on it get
                    // nothing for a null room.
                    if (action != null) {
                        action.onSuccess();
                    }
                }
            }

        });
    }

    /**
     * Every group is expanded after each change so new headers never appear collapsed.
     */
    private void expandAll() {
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            listview.expandGroup(i);
        }

    }

    /**
     * Adds one message under its minute header, skipping any transId already in the static
     * transIdList. A duplicate returns early, so the else branch below runs only when transIdList
     * lacks the id but the header map still holds it, for example after getChatList has cleared
     * transIdList. Exceptions during the duplicate check are ignored and the message is still
     * added.
     */
    public void addToExpandable(final boolean isNew, final boolean isRefresh, String groupName, ChatDetailInfo info) {
        ChatHeaderInfo headerInfo = chatHashMap.get(groupName);

        try {
            boolean isAdd = ChatHeaderInfo.transIdList.contains(info.chatDB.transId);

            if (isAdd) {
                return;
            } else {
                ChatHeaderInfo.transIdList.add(info.chatDB.transId);
            }
        } catch (Exception e) {
        }

        if (headerInfo == null) {
            headerInfo = new ChatHeaderInfo();
            headerInfo.setDate(groupName); // Header
            chatHashMap.put(groupName, headerInfo);
            if (isNew) {
                chatArrayList.add(headerInfo);
            } else {
                // A new header is placed first when loading, and last for a live message.
                chatArrayList.add(0, headerInfo); // First data
            }
        }
        // Detail
        ChatDetailInfo chatDetailInfo = headerInfo.chatChildHashMap.get(info.chatDB.transId);

        if (chatDetailInfo == null) {
            ArrayList<ChatDetailInfo> chatDetailInfoList = headerInfo.getChatDetailList();

            // Null feed types become "" so later string comparisons on them cannot throw.
            if (info.chatDB.feedType == null)
                info.chatDB.feedType = "";
            if (info.chatDB.forwardFeedType == null)
                info.chatDB.forwardFeedType = "";

            if (isNew) {
                chatDetailInfoList.add(info);
            } else {
                chatDetailInfoList.add(0, info); // First data
            }

            headerInfo.setChatDetailList(chatDetailInfoList);
            // Hashmap for both Header and Detail
            headerInfo.chatChildHashMap.put(info.chatDB.transId, info);

            if (adapter != null) {
                expandAll();
                adapter.notifyDataSetChanged();
                listview.post(new Runnable() {
                    @Override
                    public void run() {
                        // Scrolls to the bottom for new messages and for the first load. A
                        // pull-to-refresh, which prepends older rows, keeps the current position.
                        if (isNew || !isRefresh) {
                            listview.setSelection(listview.getCount());
                            listview.smoothScrollToPosition(listview.getCount());
                        }
                    }
                });
            }
        } else {

            // The message is already shown. When it is the user's own, its status is set to 1 on
            // the instance already in the list, so the adapter redraws it without adding a second
            // row.
            try {
                if (info.getChatDB().senderId.equals(SaveData.getStringData("PREF_USER_ID"))) {
                    int groupPosition = chatArrayList.indexOf(headerInfo);
                    int childPosition = chatArrayList.get(groupPosition).getChatDetailList().indexOf(chatDetailInfo);

                    ((ChatDetailInfo) chatArrayList.get(groupPosition).getChatDetailList().get(childPosition)).getChatDB().chatStatus = 1;
                    adapter.notifyDataSetChanged();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Called when a swipe gesture triggers a refresh.
     */
    @Override
    public void onRefresh() {
        // Each pull moves the window back another 20 rows. Starting from 0, the first pull reads
        // rows 20 to 39 and the second reads 40 to 59. isRefresh is true, so the list does not
        // jump to the bottom.
        offset = offset + 20;
        getChatList(true, 20, offset);

        // The spinner is stopped right away because the load is posted to the UI thread rather
        // than awaited.
        swipeRefreshLayout.setRefreshing(false);
    }

}
