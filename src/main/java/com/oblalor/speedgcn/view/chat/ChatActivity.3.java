package com.oblalor.speedgcn.view.chat;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SDService;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.VideoFrame;
import com.oblalor.speedgcn.model.chat.ChatDetailInfo;
import com.oblalor.speedgcn.model.chat.ChatHeaderInfo;
import com.oblalor.speedgcn.model.chat.RemoveChatModel;
import com.oblalor.speedgcn.model.db.ChatSQL;
import com.oblalor.speedgcn.model.db.MyPagesSQL;
import com.oblalor.speedgcn.model.db.PagesFeedSQL;
import com.oblalor.speedgcn.view.chat.adapter.ChatAdapter;
import com.oblalor.speedgcn.view.profile.ProfileSelfInfoActivity;
import com.oblalor.speedgcn.view.profile.UserNameCardActivity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends MyActivity implements SwipeRefreshLayout.OnRefreshListener, ImageChooserListener, View.OnClickListener {

    private String filePath;
    ExpandableListView listview;
    ChatAdapter adapter;
    String type;
    String msg;
    File file;
    MediaPlayer mp;
    RemoveChatModel chatIdData;
    List<RemoveChatModel> chatIdList;
    /**
     * Group headers are held both here, keyed by their groupFormat date, and in chatArrayList in
     * display order.
     */
    private LinkedHashMap<String, ChatHeaderInfo> chatHashMap = new LinkedHashMap<>();
    private ArrayList<ChatHeaderInfo> chatArrayList = new ArrayList<>();
    public String feedId;
    String currentAudioPath;
    Calendar cal = Calendar.getInstance();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    SimpleDateFormat groupFormat = new SimpleDateFormat("MMM dd,yyyy HH:mm");
    Date d = new Date(cal.getTimeInMillis());
    Date d2 = new Date(cal.getTimeInMillis());
    public String isClicked;
    public String images;
    public String pageID;
    public String totalBroadcastImages;

    /**
     * The adapter works directly on chatArrayList, so changes to that list show up after
     * notifyDataSetChanged. listview must be set before this is called.
     */
    private void setUpAdapter() {
        adapter = new ChatAdapter(ChatActivity.this, chatArrayList) {

            @Override
            public void downloadOnSuccess(ChatSQL chatDB, int groupPosition, int childPosition, String filePath) {
                chatDB.filePath = filePath;
                chatDB.save();
                // The row is already saved, so stale positions only skip the in-memory update.
                try {
                    chatArrayList.get(groupPosition).getChatDetailList().get(childPosition).chatDB = chatDB;
                } catch (Exception e) {
                }
                notifyDataSetChanged();
            }

            @Override
            public void onDownload(int groupPosition, int childPosition, int total, int current) {
            }

            @Override
            public void onVideoFrame(final ChatSQL chatDB, final int groupPosition, final int childPosition) {
                System.out.println("video Frame 1");
                // This value is in seconds and names the frame file. The same value is used for
                // the file written and the path stored, so the two match. Two frames taken within
                // the same second get the same name.
                Long tsLong = System.currentTimeMillis() / 1000;
                VideoFrame.saveImage(VideoFrame.getVideoFrame(chatDB.filePath, new MyAction() {
                    @Override
                    public void onFail() {
                        super.onFail();
                        // If no frame can be taken from the video, the downloaded video file is
                        // deleted.
                        File file = new File(chatDB.filePath);
                        if (file.exists()) {
                            file.delete();
                        }
                        notifyDataSetChanged();
                    }
                }), SDService.saveVideoPath(tsLong + ".jpg"), new MyAction() {
                    @Override
                    public void onFail() {
                        super.onFail();
                        System.out.println("video Frame 2");
                        // onDownload is cleared whether saving the frame fails or succeeds.
                        onDownload = false;
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        System.out.println("video Frame 3");
                        chatDB.videoFrame = SDService.saveVideoPath(String.valueOf(tsLong) + ".jpg");
                        chatDB.save();
                        try {
                            chatArrayList.get(groupPosition).getChatDetailList().get(childPosition).chatDB = chatDB;
                        } catch (Exception e) {
                        }
                        onDownload = false;
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onRemove(ChatSQL chatDB, int groupPosition, int childPosition) {
                // This changes the time zone on the shared sdf, so every later parse with sdf also
                // uses PST.
                sdf.setTimeZone(TimeZone.getTimeZone("PST"));
                try {
                    d = sdf.parse(chatArrayList.get(groupPosition).getChatDetailList().get(childPosition).chatDB.date);
                    d2 = cal.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Rows are matched by chatId when there is one, otherwise by transId. Every
                // matching row gets status 3. The rows are updated, not deleted.
                if (chatDB.chatId != null) {
                    try {
                        List<ChatSQL> chatList = ChatSQL.getALLByChatId(chatDB.chatId);
                        for (int j = 0; j < chatList.size(); j++) {
                            chatList.get(j).chatStatus = 3;
                            chatList.get(j).save();
                        }
                    } catch (Exception ignored) {
                    }
                } else {
                    try {
                        List<ChatSQL> chatList = ChatSQL.getALLByTransId(chatDB.transId);
                        for (int j = 0; j < chatList.size(); j++) {
                            chatList.get(j).chatStatus = 3;
                            chatList.get(j).save();
                        }
                    } catch (Exception e) {
                    }
                }
                // This removes the message from the in-memory list only. The database keeps it
                // with status 3.
                chatArrayList.get(groupPosition).getChatDetailList().remove(childPosition);
                if (chatArrayList.get(groupPosition).getChatDetailList().size() == 0) {
                    // An emptied group is dropped from both the map and the list, so the two stay
                    // in step and no header shows without children. The key is the parsed date in
                    // groupFormat, for example "Mar 05,2014 09:30".
                    chatHashMap.remove(groupFormat.format(d));
                    chatArrayList.remove(groupPosition);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onRetry(final ChatSQL chatDB, final int groupPosition, final int childPosition) {
                sendRetryMsg(new SendMessage(), groupPosition, childPosition, chatDB);
            }

            @Override
            public void audioTimerCountDown(final ChatSQL chatDB, final MediaPlayer mp, final TextView text) {
                // A new countdown starts only for a different clip. Any pending ticks of the old
                // runnable are removed first, so two countdowns never update the text at the same
                // time.
                if (chatDB.filePath != null && currentAudioPath != chatDB.filePath) {
                    currentAudioPath = chatDB.filePath;
                    if (mUpdateHandler != null && mUpdateRunnable != null) {
                        mUpdateHandler.removeCallbacks(mUpdateRunnable);
                    }
                    durationTime = 0;
                    // Integer division drops the milliseconds, so 65400 ms gives 65 seconds.
                    durationTime = Long.valueOf(mp.getDuration() / 1000);
                    mUpdateHandler = null;
                    mUpdateRunnable = null;
                    mUpdateHandler = new Handler();
                    mUpdateRunnable = new Runnable() {
                        public void run() {
                            // Counts the remaining playback time down once per second while playing
                            if (mp.isPlaying()) {
                                text.setText(getTimeString(durationTime * 1000));
                                durationTime--;
                                // The countdown ticks about once a second while playback
                                // continues.
                                mUpdateHandler.postDelayed(mUpdateRunnable, 999);
                            } else {
                                mUpdateHandler.removeCallbacks(mUpdateRunnable);
                                // Clearing the path lets the same clip start a fresh countdown the
                                // next time it plays.
                                currentAudioPath = null;
                                durationTime = 0;
                            }
                        }
                    };
                    mUpdateHandler.removeCallbacks(mUpdateRunnable);
                    mUpdateHandler.post(mUpdateRunnable);
                }
            }

            @Override
            public void onGetAudioTimer(ChatSQL chatDB, int groupPosition, int childPosition) {
                try {
                    chatArrayList.get(groupPosition).getChatDetailList().get(childPosition).chatDB = chatDB;
                } catch (Exception e) {
                }
                notifyDataSetChanged();
            }

            @Override
            public void onProfile(final ChatSQL chatDB, final int groupPosition, int childPosition) {
                Intent intent = null;
                // Your own messages open your profile. Messages from others open their name card.
                // senderId must not be null.
                if (chatDB.senderId.equals(saveData.getStringData("PREF_USER_ID"))) {
                    intent = new Intent(ChatActivity.this, ProfileSelfInfoActivity.class);
                    intent.putExtra("userId", chatDB.senderId);
                } else {
                    intent = new Intent(ChatActivity.this, UserNameCardActivity.class);
                    intent.putExtra("userId", chatDB.senderId);
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }

            @Override
            public void onChecked(String chatSqlID, int groupPosition, int childPosition) {
                if (chatArrayList.get(groupPosition).getChatDetailList().get(childPosition).isCheck()) {
                    chatArrayList.get(groupPosition).getChatDetailList().get(childPosition).setCheck(false);
                    // chatIdList holds the checked messages. Each entry records the positions they
                    // had when they were checked.
                    for (int i = 0; i < chatIdList.size(); i++) {
                        if (chatIdList.get(i).chatId == chatSqlID) {
                            chatIdList.remove(i);
                        }
                    }
                } else {
                    chatArrayList.get(groupPosition).getChatDetailList().get(childPosition).setCheck(true);
                    chatIdData = new RemoveChatModel();
                    chatIdData.transId = chatArrayList.get(groupPosition).getChatDetailList().get(childPosition).chatDB.transId;
                    chatIdData.chatId = chatSqlID;
                    chatIdData.groupPosition = groupPosition;
                    chatIdData.childPosition = childPosition;
                    chatIdList.add(chatIdData);
                    // Clearing the field means it no longer refers to the entry held in the list.
                    chatIdData = null;
                }
                notifyDataSetChanged();
            }

            @Override
            public void onForward(ChatSQL chatSQL, int groupPosition, int childPosition) {
                Intent intent = new Intent(ChatActivity.this, ForwardChatActivity.class);
                intent.putExtra("action", "forwardChat");
                intent.putExtra("type", chatSQL.type);
                intent.putExtra("msg", chatSQL.msg);
                intent.putExtra("filePath", chatSQL.filePath);
                intent.putExtra("duration", chatSQL.audioDuration);
                // Page and feed details are forwarded only for broadcasts. The numeric fields are
                // sent as strings.
                if (chatSQL.type.equals("broadcast")) {
                    intent.putExtra("EXTRA_PAGE_ID", chatSQL.pageID);
                    intent.putExtra("images", chatSQL.images);
                    intent.putExtra("totalBroadcastImages", String.valueOf(chatSQL.totalBroadcastImages));
                    intent.putExtra("feedId", chatSQL.feedId);
                    intent.putExtra("isClicked", String.valueOf(chatSQL.isClicked));

                }
                startActivity(intent);
            }

            @Override
            public void onLoadFeed(final ChatSQL chatDB, final String feedId, final int groupPosition, final int childPosition) {
                pagesFeedSQL = PagesFeedSQL.getDataByFeedId(feedId);
                try {
                    if (pagesFeedSQL != null) {
                        // The item counts as an event only when the event text is not blank.
                        if (pagesFeedSQL.event != null && pagesFeedSQL.event.trim().length() != 0) {
                            chatArrayList.get(groupPosition).getChatDetailList().get(childPosition).setEvent(true);
                        } else {
                            chatArrayList.get(groupPosition).getChatDetailList().get(childPosition).setEvent(false);
                        }

                        chatArrayList.get(groupPosition).getChatDetailList().get(childPosition).setPagesFeedDB(pagesFeedSQL);
                        // The page field is JSON with an "id". A JSONException skips the page
                        // lookup and the forward type, so chatDB is left unsaved.
                        JSONObject feedJson = new JSONObject(pagesFeedSQL.page);
                        pagesSQL = MyPagesSQL.getDataByPagesId(feedJson.getString("id"), saveData.getStringData("PREF_USER_ID"));

                        if (pagesSQL != null) {
                            chatArrayList.get(groupPosition).getChatDetailList().get(childPosition).setPagesDB(pagesSQL);
                        }
                        // Any feed type other than 2, 3 or 7 is forwarded as text.
                        switch (pagesFeedSQL.feedType) {
                            case "2":
                                chatDB.forwardFeedType = "forward_img";
                                break;
                            case "3":
                                chatDB.forwardFeedType = "forward_video";
                                break;
                            case "7":
                                chatDB.forwardFeedType = "forward_event";
                                break;
                            default:
                                chatDB.forwardFeedType = "forward_text";
                                break;
                        }
                        chatDB.save();
                        try {
                            chatArrayList.get(groupPosition).getChatDetailList().get(childPosition).chatDB = chatDB;
                        } catch (Exception e) {
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        listview.setAdapter(adapter);
    }

    /**
     * One shared handler and runnable, so only one audio countdown runs at a time.
     */
    public Handler mUpdateHandler;
    public Runnable mUpdateRunnable;
    long durationTime;
}
