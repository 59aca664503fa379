package com.oblalor.speedgcn.view.chat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Toast;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.CustomEditText;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SDService;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.ServiceHttpPost;
import com.oblalor.speedgcn.model.VideoFrame;
import com.oblalor.speedgcn.model.chat.ChatDetailInfo;
import com.oblalor.speedgcn.model.chat.ChatHeaderInfo;
import com.oblalor.speedgcn.model.db.ChatSQL;
import com.oblalor.speedgcn.model.db.HistorySQL;
import com.oblalor.speedgcn.model.db.MyPagesSQL;
import com.oblalor.speedgcn.model.db.PagesFeedSQL;
import com.oblalor.speedgcn.model.json.JUpload;
import com.oblalor.speedgcn.model.json.JVideoUrlCover;
import com.oblalor.speedgcn.view.chat.adapter.ChatAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends MyActivity implements SwipeRefreshLayout.OnRefreshListener, ImageChooserListener, View.OnClickListener {
    private ArrayList<ChatHeaderInfo> chatArrayList = new ArrayList<>();
    private String filePath;
    Calendar cal = Calendar.getInstance();
    /**
     * One formatter is shared by every send. setTimeZone below changes it for all later uses.
     */
    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    SimpleDateFormat groupFormat = new SimpleDateFormat("MMM dd,yyyy HH:mm");
    /**
     * d is reassigned on each send or reply and holds the timestamp of the latest local message.
     */
    Date d = new Date(cal.getTimeInMillis());
    String userName, room, imgID;
    String userId;
    CustomEditText chatText;
    ChatAdapter adapter;
    int offset;
    String type, msg, broadcastID, broadcastUser, broadcastContact, roomType;

    public String images;
    public String totalBroadcastImages;
    public String feedId;
    public String isClicked;
    public String toMemberType;
    public String pageID;

    public String cID;

    /**
     * Builds a ChatSQL row for each outgoing message, saves it with history, and shows it at once.
     * Inline content is sent directly; file content is uploaded first. The chatDB, groupCount and
     * childCount fields are reused across calls.
     */
    public class SendMessage {
        ChatSQL chatDB;
        int groupCount = 0;
        int childCount = 0;

        void sendMessage(final String type, String message, final String path, final MyAction action) {
            // transId is the user id followed by epoch seconds, e.g. "42" + 1700000000 =
            // "421700000000". The upload callbacks find this row again only through
            // ChatSQL.getDataByTransId, so the id must match the saved row.
            Long tsLong = System.currentTimeMillis() / 1000;
            final String transId = SaveData.getStringData("PREF_USER_ID") + tsLong;

            cal = Calendar.getInstance();
            d = cal.getTime();
            chatDB = new ChatSQL();
            chatDB.senderId = SaveData.getStringData("PREF_USER_ID");
            chatDB.senderName = SaveData.getStringData("PREF_USERNAME");
            chatDB.transId = transId;
            chatDB.type = type;                   // db member
            chatDB.roomType = roomType;
            // d is an instant, so the Calendar zone change has no effect on it. Only sdf2's zone
            // shapes the stored string, which carries its offset through the Z pattern.
            // groupFormat below still uses the device zone.
            cal.setTimeZone(TimeZone.getTimeZone("PST"));
            sdf2.setTimeZone(TimeZone.getTimeZone("PST"));
            chatDB.date = sdf2.format(d);
            chatDB.roomId = room;
            chatDB.roomImgId = imgID;
            chatDB.roomName = userName;


            // Status 4 is also the value used below for blocked, non-friend and failed uploads. 0
            // is the pending state that sendB4Checking starts from.
            if (!getData.isNetworkAvailable()) {
                chatDB.chatStatus = 4;
            } else {
                chatDB.chatStatus = 0;
            }


            // An explicit cID wins. With none, "custom" recipients get a null cID and everyone
            // else gets the sender's own id. The same cID selects the history row further down.
            if (cID != null && cID.trim().length() != 0) {
                chatDB.cID = cID;
            } else {
                if (toMemberType != null && toMemberType.equals("custom"))
                    chatDB.cID = null;
                else
                    chatDB.cID = SaveData.getStringData("PREF_USER_ID");
            }

            // true when the content is a local file that has to be uploaded first
            boolean fileChecking = true;
            // Types listed here carry their content inline and never upload. A sticker counts as
            // inline only when its image passes LoadResImage.imageChecking. Every other type is
            // treated as a local file at path.
            switch (type) {
                case "text":
                case "system":
                case "location":
                case "broadcast":
                    fileChecking = false;
                    break;
                case "sticker":
                    if (LoadResImage.imageChecking(ChatActivity.this, MyApplication.getStickerUrl(message)))
                        fileChecking = false;
                    break;

            }

            if (!fileChecking) {

                if (chatDB.type != null && chatDB.type.equals("broadcast")) {
                    if (pageID != null)
                        chatDB.pageID = pageID;

                    if (images != null)
                        chatDB.images = images;

                    if (totalBroadcastImages != null)
                        chatDB.totalBroadcastImages = Integer.valueOf(totalBroadcastImages);

                    if (feedId != null)
                        chatDB.feedId = feedId;

                    if (isClicked != null)
                        chatDB.isClicked = Integer.valueOf(isClicked);
                }

                chatDB.msg = message;
                chatDB.save();
                if (chatDB.roomId != null) {
                    HistorySQL history = HistorySQL.getDataByRoomId(chatDB.roomId, SaveData.getStringData("PREF_USER_ID"), cID);
                    if (history != null) {
                        // Broadcast rooms pass the broadcast user and contact so history keeps
                        // them; other rooms use the shorter overload.
                        if (roomType.equals("broadcast"))
                            HistorySQL.updateHistory(ChatActivity.this, history, chatDB, 0, broadcastUser, broadcastContact);
                        else
                            HistorySQL.updateHistory(ChatActivity.this, history, chatDB, 0);
                    } else {
                        if (roomType.equals("broadcast"))
                            HistorySQL.createHistory(ChatActivity.this, chatDB, userId, userName, 0, broadcastID, broadcastUser, broadcastContact);
                        else
                            HistorySQL.createHistory(ChatActivity.this, chatDB, userId, userName, 0);
                    }
                }

                chatText.setText(null);

                // add to item
                ChatDetailInfo info = new ChatDetailInfo();

                // Page data is attached only for a non-event feed that has a non-empty
                // forwardFeedType. Feed type "7" is the event marker.
                if (chatDB.feedId != null) {
                    if (chatDB.feedType != null && chatDB.feedType.equals("7"))
                        info.setEvent(true);
                    else
                        info.setEvent(false);

                    if (!info.isEvent() && chatDB.forwardFeedType != null && !chatDB.forwardFeedType.equals("")) {
                        pagesFeedSQL = PagesFeedSQL.getDataByFeedId(chatDB.feedId);
                        if (pagesFeedSQL != null) {
                            info.setPagesFeedDB(pagesFeedSQL);
                            try {
                                JSONObject pages = new JSONObject(pagesFeedSQL.page);
                                pagesSQL = MyPagesSQL.getDataByPagesId(pages.getString("id"), SaveData.getStringData("PREF_USER_ID"));
                                if (pagesSQL != null)
                                    info.setPagesDB(pagesSQL);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                info.setChatDB(chatDB);
                info.setDateTime(d);
                // offset counts rows added on this screen, so every local insert raises it by one.
                offset++;
                info.setOwner(true);
                addToExpandable(true, false, groupFormat.format(d), info);

                // These point at the row just appended, assuming addToExpandable put it last in
                // the last group. The upload callbacks read these fields when they run, not when
                // they were created.
                groupCount = chatArrayList.size() - 1;
                childCount = chatArrayList.get(groupCount).getChatDetailList().size() - 1;

                if (room != null) {
                    HistorySQL history = HistorySQL.getDataByRoomId(room, SaveData.getStringData("PREF_USER_ID"), cID);
                    // && binds tighter than ||, so this reads as (blocked in a non-page room) OR
                    // not a friend. Either case marks the row failed (status 4) and skips the
                    // network send; the row stays in the list.
                    if (history != null && history.isBlock != 0 && !history.roomType.equals("page") || !checkIsFriend()) {
                        chatDB.chatStatus = 4;
                        chatDB.save();
                        // The non-friend notice wins when both conditions hold, so only one toast
                        // shows.
                        if (!checkIsFriend())
                            Toast.makeText(ChatActivity.this, getString(R.string.non_fren_cannot_send_msg, userName), Toast.LENGTH_LONG).show();
                        else if (history != null && history.isBlock != 0 && !history.roomType.equals("page"))
                            Toast.makeText(ChatActivity.this, getString(R.string.kick_out_from_room_cannot_send_msg, userName), Toast.LENGTH_LONG).show();
                    } else {
                        sendB4Checking(groupCount, childCount, room, message, type, transId, action);
                    }
                }

                // The shared field is cleared after each send. Callbacks fetch their own copy by
                // transId instead of relying on it.
                chatDB = null;
            } else {

                if (type.equals("video")) {
                    // The frame is written as "<seconds>.jpg", e.g. 1700000000.jpg, and the same
                    // path is stored on the row. Two videos in one second share that file.
                    VideoFrame.saveImage(VideoFrame.getVideoFrame(path), SDService.saveVideoPath(tsLong + ".jpg"), new MyAction() {
                    });
                    chatDB.videoFrame = SDService.saveVideoPath(tsLong + ".jpg");
                }

                chatDB.filePath = path;
                // Duration must be set before save so that the stored row carries it.
                if (type.equals("audio"))
                    saveAudioDuration(chatDB);

                chatDB.save();
                if (chatDB.roomId != null) {
                    HistorySQL history = HistorySQL.getDataByRoomId(chatDB.roomId, SaveData.getStringData("PREF_USER_ID"), cID);
                    if (history != null) {
                        if (roomType.equals("broadcast"))
                            HistorySQL.updateHistory(ChatActivity.this, history, chatDB, 0, broadcastUser, broadcastContact);
                        else
                            HistorySQL.updateHistory(ChatActivity.this, history, chatDB, 0);
                    } else {
                        if (roomType.equals("broadcast"))
                            HistorySQL.createHistory(ChatActivity.this, chatDB, userId, userName, 0, broadcastID, broadcastUser, broadcastContact);
                        else
                            HistorySQL.createHistory(ChatActivity.this, chatDB, userId, userName, 0);
                    }
                }

                // add to item
                ChatDetailInfo info = new ChatDetailInfo();
                if (chatDB.feedId != null) {
                    if (chatDB.feedType != null && chatDB.feedType.equals("7"))
                        info.setEvent(true);
                    else
                        info.setEvent(false);

                    // Unlike the inline branch, this lookup runs without checking forwardFeedType.
                    pagesFeedSQL = PagesFeedSQL.getDataByFeedId(chatDB.feedId);
                    if (pagesFeedSQL != null) {
                        info.setPagesFeedDB(pagesFeedSQL);
                        try {
                            JSONObject pages = new JSONObject(pagesFeedSQL.page);
                            pagesSQL = MyPagesSQL.getDataByPagesId(pages.getString("id"), SaveData.getStringData("PREF_USER_ID"));
                            if (pagesSQL != null)
                                info.setPagesDB(pagesSQL);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                info.setChatDB(chatDB);
                info.setDateTime(d);
                offset++;
                info.setOwner(true);
                addToExpandable(true, false, groupFormat.format(d), info);

                groupCount = chatArrayList.size() - 1;
                childCount = chatArrayList.get(groupCount).getChatDetailList().size() - 1;

                if (room != null) {
                    HistorySQL history = HistorySQL.getDataByRoomId(room, SaveData.getStringData("PREF_USER_ID"), cID);
                    // A null path also marks the row failed, but shows no toast.
                    if (history != null && history.isBlock != 0 && !history.roomType.equals("page") || path == null
                            || !checkIsFriend()) {
                        chatDB.chatStatus = 4;
                        chatDB.save();
                        if (!checkIsFriend())
                            Toast.makeText(ChatActivity.this, getString(R.string.non_fren_cannot_send_msg, userName), Toast.LENGTH_LONG).show();
                        else if (history != null && history.isBlock != 0 && !history.roomType.equals("page"))
                            Toast.makeText(ChatActivity.this, getString(R.string.kick_out_from_room_cannot_send_msg, userName), Toast.LENGTH_LONG).show();
                    } else {

                        System.out.println("[msg] = " + ChatActivity.this.msg);
                        // A non-empty activity-level msg is sent in place of the file, and no
                        // upload happens. Otherwise the file is uploaded and the returned
                        // reference becomes the message.
                        if ((ChatActivity.this.msg != null && ChatActivity.this.msg.length() != 0)) {
                            sendB4Checking(groupCount, childCount, room, ChatActivity.this.msg, type, transId, action);
                        } else {

                            if (type.equals("video")) {

                                ServiceHttpPost.uploadVideo(new File(path), new DataHandler<JVideoUrlCover>(JVideoUrlCover.class) {

                                    @Override
                                    public void onSuccess(JVideoUrlCover data) {
                                        // Only code 0 counts as success. The message text is
                                        // replaced by the server video URL before sending, so a
                                        // resend uses the URL rather than the local path.
                                        if (data.code == 0) {
                                            ChatSQL chatDB = ChatSQL.getDataByTransId(transId);
                                            chatDB.msg = data.videoUrl.mediaVideoUrl;
                                            chatDB.save();
                                            sendB4Checking(groupCount, childCount, room, data.videoUrl.mediaVideoUrl, type, transId, action);
                                        } else {
                                            ChatSQL chatDB = ChatSQL.getDataByTransId(transId);
                                            chatDB.chatStatus = 4;
                                            chatDB.save();
                                            try {
                                                // The row may no longer sit at these indexes when
                                                // the callback fires. The lookup failure is
                                                // swallowed, and the database row keeps the failed
                                                // status regardless.
                                                ChatDetailInfo cInfo = chatArrayList.get(groupCount).getChatDetailList().get(childCount);
                                                cInfo.chatDB = chatDB;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            adapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable throwable) {
                                        ChatSQL chatDB = ChatSQL.getDataByTransId(transId);
                                        chatDB.chatStatus = 4;
                                        chatDB.save();
                                        try {
                                            ChatDetailInfo cInfo = chatArrayList.get(groupCount).getChatDetailList().get(childCount);
                                            cInfo.chatDB = chatDB;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                });

                            } else {
                                ServiceHttpPost.uploadFile(room, new File(path), new DataHandler<JUpload>(JUpload.class) {

                                    @Override
                                    public void onSuccess(JUpload data) {
                                        // A null id leaves the row as saved above; neither status
                                        // nor list is touched.
                                        if (data.id != null) {
                                            ChatSQL chatDB = ChatSQL.getDataByTransId(transId);
                                            chatDB.msg = data.id;
                                            chatDB.save();
                                            sendB4Checking(groupCount, childCount, room, data.id, type, transId, action);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable throwable) {
                                        ChatSQL chatDB = ChatSQL.getDataByTransId(transId);
                                        chatDB.chatStatus = 4;
                                        chatDB.save();
                                        try {
                                            ChatDetailInfo cInfo = chatArrayList.get(groupCount).getChatDetailList().get(childCount);
                                            cInfo.chatDB = chatDB;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    }
                }
                chatDB = null;
            }
        }


        /**
         * Saves a local auto-reply with status 1 and shows it as not owned by the user. Nothing
         * here sends it over the network. pageID is copied from the room history when one exists.
         */
        void autoReplyMsg() {
            chatDB = new ChatSQL();
            if (room != null) {
                HistorySQL history = HistorySQL.getDataByRoomId(room, SaveData.getStringData("PREF_USER_ID"), cID);
                if (history != null) {
                    chatDB.pageID = history.pageID;
                }
            }
            Long tsLong = System.currentTimeMillis() / 1000;
            // String concatenation, not arithmetic: user "42" at 1700000000 s gives
            // "4217000000001", one digit longer than the send id "421700000000". A reply created
            // in the same second as a send therefore gets a different transId.
            final String transId = SaveData.getStringData("PREF_USER_ID") + tsLong + 1;

            cal = Calendar.getInstance();
            d = cal.getTime();
            chatDB.senderId = SaveData.getStringData("PREF_USER_ID");
            chatDB.senderName = SaveData.getStringData("PREF_USERNAME");
            chatDB.transId = transId;
            chatDB.type = "auto_reply";                   // db member
            chatDB.roomType = roomType;
            cal.setTimeZone(TimeZone.getTimeZone("PST"));
            sdf2.setTimeZone(TimeZone.getTimeZone("PST"));
            chatDB.date = sdf2.format(d);
            chatDB.roomId = room;
            chatDB.roomImgId = imgID;
            chatDB.roomName = userName;


            chatDB.chatStatus = 1;
            chatDB.msg = getString(R.string.notification_auto_reply_msg);
            chatDB.save();

            chatText.setText(null);


            if (chatDB.roomId != null) {
                HistorySQL history = HistorySQL.getDataByRoomId(chatDB.roomId,
                        SaveData.getStringData("PREF_USER_ID"), cID);
                if (history != null) {
                    HistorySQL.updateHistory(ChatActivity.this, history, chatDB, 0);
                } else {
                    HistorySQL.createHistory(ChatActivity.this, chatDB, userId, userName, 0);
                }
            }

            chatText.setText(null);

            // add to item
            ChatDetailInfo info = new ChatDetailInfo();

            if (chatDB.feedId != null) {
                if (chatDB.feedType != null && chatDB.feedType.equals("7"))
                    info.setEvent(true);
                else
                    info.setEvent(false);

                if (
                        !info.isEvent()
                                && chatDB.forwardFeedType != null && !chatDB.forwardFeedType.equals("") && !chatDB.forwardFeedType.equals("")) {
                    pagesFeedSQL = PagesFeedSQL.getDataByFeedId(chatDB.feedId);
                    if (pagesFeedSQL != null) {
                        info.setPagesFeedDB(pagesFeedSQL);
                        try {
                            JSONObject pages = new JSONObject(pagesFeedSQL.page);
                            pagesSQL = MyPagesSQL.getDataByPagesId(pages.getString("id"), SaveData.getStringData("PREF_USER_ID"));
                            if (pagesSQL != null)
                                info.setPagesDB(pagesSQL);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            info.setChatDB(chatDB);
            info.setDateTime(d);
            offset++;
            info.setOwner(false);
            addToExpandable(true, false, groupFormat.format(d), info);
            chatDB = null;


        }


    }

}
