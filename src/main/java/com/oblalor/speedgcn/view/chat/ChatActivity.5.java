package com.oblalor.speedgcn.view.chat;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.bumptech.glide.Glide;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.CameraGalleryModel;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SDService;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.chat.ChatHeaderInfo;
import com.oblalor.speedgcn.model.chat.ModelEditFunction;
import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.db.ChatSQL;
import com.oblalor.speedgcn.model.db.HistorySQL;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.model.socket.SocketAction;
import com.oblalor.speedgcn.model.socket.SocketService;
import com.oblalor.speedgcn.view.chat.adapter.AdapterEditFunction;
import com.oblalor.speedgcn.view.chat.adapter.ChatAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat screen for personal, group, public group, page and broadcast rooms. It handles
 * pull-to-refresh, image picking and the room background.
 */
public class ChatActivity extends MyActivity implements
        SwipeRefreshLayout.OnRefreshListener, ImageChooserListener,
        View.OnClickListener {
    //Broadcast
    String broadcastID;
    String broadcastUser;
    String broadcastContact;

    boolean isStickerCanSend;
    public String cID;

    ArrayList<String> userIdList;
    ArrayList<String> contactIdList;

    String room;
    String type;
    String msg;
    String action;
    String imgID;
    String roomType;
    String userId;

    String userName;

    CameraGalleryModel cameraGalleryModel;

    ChatAdapter adapter;
    AdapterEditFunction adapterFunction;
    List<ModelEditFunction> moreList = new ArrayList<>();
    private LinkedHashMap<String, ChatHeaderInfo> chatHashMap = new LinkedHashMap<>();
    private ArrayList<ChatHeaderInfo> chatArrayList = new ArrayList<>();
    int offset;
    int touchRoomLimit;

    //For Image in chat
    private String filePath;
    private int chooserType;
    private ImageChooserManager imageChooserManager;


    void createBroadcastRoom() {
        String sRoomName = null;
        // Only group-like room types send a room name. Personal rooms pass null.
        if ((roomType != null && roomType.equals("publicGroup")) || roomType != null && roomType.equals("group") || roomType != null && roomType.equals("broadcast")||roomType != null && roomType.equals("page")) {
            sRoomName = userName;
        }
        SocketService.createBroadcast(broadcastID, sRoomName, new SocketAction() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException {
                super.onSuccess(json);
                // This callback runs on the socket thread, so history and view work is posted to
                // the UI thread.
                room = json.getString("room");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (room != null) {
                            historySQL = HistorySQL.getDataByRoomId(room, SaveData.getStringData("PREF_USER_ID"), cID);
                            System.out.println("broadcast room = " + room);
                            System.out.println("broadcast history = " + historySQL);
                            if (historySQL != null) {

                                // The recipient lists are rebuilt from the comma-separated id
                                // strings only when the room already has a history row.
                                userIdList.clear();
                                contactIdList.clear();

                                try {
                                    // If broadcastUser is null, the exception is swallowed and
                                    // userIdList stays empty after the clear above.
                                    String[] broadcastUserId = broadcastUser.split(",");
                                    for (int i = 0; i < broadcastUserId.length; i++) {
                                        userIdList.add(broadcastUserId[i]);
                                        System.out.println("broadcast userIdList = " + userIdList.get(i));
                                    }
                                } catch (Exception ignored) {
                                }

                                try {
                                    String[] broadcastContactId = broadcastContact.split(",");
                                    for (int i = 0; i < broadcastContactId.length; i++) {
                                        contactIdList.add(broadcastContactId[i]);
                                        System.out.println("broadcast contactIdList = " + contactIdList.get(i));
                                    }
                                } catch (Exception ignored) {
                                }
                                listUserProfile();
                            }
                            // Runs whether or not a history row was found. getRoomBg does nothing
                            // when there is none.
                            getRoomBg();
                        }
                    }
                });

                // Called right after the UI work is posted, so it may run before that work
                // finishes. It only needs the room id set above.
                touchRoom();

            }
        });
    }

    public void createRoom() {
        String sRoomName = null;
        if ((roomType != null && roomType.equals("publicGroup"))
                || roomType != null && roomType.equals("group")
                || roomType != null && roomType.equals("broadcast")
                ||roomType != null && roomType.equals("page")) {
            sRoomName = userName;
        }
        SocketService.createRoom(users, sRoomName, imgID, new SocketAction() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException {
                super.onSuccess(json);
                room = json.getString("room");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getRoomBg();

                    }
                });

                HistorySQL.getDataByRoomId(room, SaveData.getStringData("PREF_USER_ID"), cID);

                touchRoom();

                //link the personal buddy to this room and refresh the buddy list
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only personal rooms link the buddy record to the new room id. The buddy
                        // list is then told to refresh.
                        if (roomType.equals("personal")) {
                            System.out.println("userId ERROR ERROR ERROR= " + userId);
                            buddySQL = BuddySQL.getUserById(userId, SaveData.getStringData("PREF_USER_ID"));
                            if (buddySQL != null) {
                                buddySQL.roomID = room;
                                buddySQL.save();
                            }
                            Intent intent = new Intent();
                            intent.setAction("ACTION_REFRESH_BUDDY_LIST");
                            sendBroadcast(intent);
                        }
                    }
                });


            }
        });
    }

    /**
     * Clears the unread count locally first, then asks the server to mark the room touched. Only
     * after that does touchedRoom return the notification and membership flags, so the chat list
     * reload and any pending action run last, once the history row is current.
     */
    private void touchRoom() {
        try {
            HistorySQL history = HistorySQL.getDataByRoomId(room,
                    SaveData.getStringData("PREF_USER_ID"), cID);
            // If no history row exists yet for this room, this throws. The catch skips both the
            // save and the ACTION_UPDATE_HISTORY broadcast.
            history.unReadCount = 0;
            history.save();

            Intent intent = new Intent();
            intent.setAction("ACTION_UPDATE_HISTORY");
            sendBroadcast(intent);
        } catch (Exception ignored) {
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (room != null) {
                    HistorySQL historySQL = HistorySQL.getDataByRoomId(room, SaveData.getStringData("PREF_USER_ID"), cID);
                    if (historySQL != null) {
                        if (historySQL.isNotificationOff == 1) {
                            // The first entry of moreList is the notification toggle. Its title
                            // names the action the user can take, so it offers "on" while
                            // notifications are off.
                            moreList.get(0).moreTitle = getString(R.string.notification_on);
                        } else {
                            moreList.get(0).moreTitle = getString(R.string.notification_off);
                        }

                        adapterFunction.notifyDataSetChanged();
                    }
                }
            }
        });

        SocketService.touchRoom(room, new SocketAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HistorySQL history = HistorySQL.getDataByRoomId(room, SaveData.getStringData("PREF_USER_ID"), cID);
                            if (history != null) {
                                history.unReadCount = 0;
                                history.save();
                            }

                            Intent intent = new Intent();
                            intent.setAction("ACTION_UPDATE_HISTORY");
                            sendBroadcast(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        SocketService.touchedRoom(room, new SocketAction() {
                            @Override
                            public void onSuccess(final JSONObject json) throws JSONException {
                                super.onSuccess(json);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        HistorySQL historySQL = HistorySQL.getDataByRoomId(room, SaveData.getStringData("PREF_USER_ID"), cID);
                                        if (historySQL != null) {
                                            try {
                                                // getString throws JSONException when a key is
                                                // absent. The catch below then skips the save and
                                                // the menu title update for this reply.
                                                if (json.getString("notificationBlocked") != null && json.getString("notificationBlocked").equals("true")) {
                                                    historySQL.isNotificationOff = 1;
                                                } else {
                                                    historySQL.isNotificationOff = 0;
                                                }
                                                // Broadcast rooms keep their stored isBlock value.
                                                // In other rooms, isMember "false" marks the room
                                                // blocked and any other value unblocks it.
                                                if (!historySQL.roomType.equals("broadcast")) {
                                                    if (json.getString("isMember") != null && json.getString("isMember").equals("false")) {
                                                        historySQL.isBlock = 1;
                                                    } else {
                                                        historySQL.isBlock = 0;
                                                    }
                                                }


                                                historySQL.save();

                                                if (historySQL.isNotificationOff == 1) {
                                                    moreList.get(0).moreTitle = getString(R.string.notification_on);
                                                } else {
                                                    moreList.get(0).moreTitle = getString(R.string.notification_off);
                                                }

                                                adapterFunction.notifyDataSetChanged();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Both the list and the header map are emptied before the
                                        // reload, so getChatList rebuilds them from scratch with
                                        // the current touchRoomLimit and offset.
                                        chatArrayList.clear();
                                        chatHashMap.clear();
                                        getChatList(false, touchRoomLimit, offset);
                                        adapter.notifyDataSetChanged();

                                        // Each pending action is cleared after it runs once, so a
                                        // later touchedRoom reply does not forward or announce
                                        // again.
                                        if (action != null && action.equals("forwardChat")) {

                                            forwardMsg(new SendMessage(), type, msg, filePath);
                                            action = null;
                                        } else if (action != null && action.equals("createRoom")) {
                                            if (roomType.equals("group")) {
                                                String userName;
                                                try {
                                                    userName = getData.getUserName(SaveData.getStringData("PREF_NICKNAME"), SaveData.getStringData("PREF_USERNAME"));
                                                } catch (Exception e) {
                                                    userName = SaveData.getStringData("PREF_USERNAME");
                                                }
                                                sendSystemMsg(new SendMessage(), "create;" + userName);
                                            }
                                            action = null;
                                        } else if (action != null && action.equals("joinedRoom")) {
                                            if (roomType.equals("publicGroup")) {
                                                String userName;
                                                try {
                                                    userName = getData.getUserName(SaveData.getStringData("PREF_NICKNAME"), SaveData.getStringData("PREF_USERNAME"));
                                                } catch (Exception e) {
                                                    userName = SaveData.getStringData("PREF_USERNAME");
                                                }
                                                sendSystemMsg(new SendMessage(), "joined;" + userName);
                                            }
                                            action = null;
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }

            // A message delivered through the touchRoom reply is stored only if its chat id is not
            // already in ChatSQL, so a repeated delivery is not saved twice.
            @Override
            public void onSuccess(final JSONObject json) throws JSONException {
                super.onSuccess(json);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json2 = json.getJSONObject("sender");
                            ChatSQL checkDB = ChatSQL.getDataByChatId(json.getString("id"));

                            if (checkDB == null) {
                                ChatSQL chatDB = new ChatSQL();
                                chatDB.senderId = json2.getString("id");
                                chatDB.senderName = json2.getString("name");
                                chatDB.chatId = json.getString("id");
                                chatDB.transId = json.getString("transID");

                                chatDB.roomType = json.getString("roomType");
                                chatDB.roomName = json.getString("roomName");
                                try {
                                    // roomImgID may be absent from the message, in which case the
                                    // field is left unset.
                                    chatDB.roomImgId = json.getString("roomImgID");
                                } catch (Exception ignored) {

                                }
                                chatDB.type = json.getString("type");
                                chatDB.date = json.getString("date");
                                chatDB.msg = json.getString("msg");
                                chatDB.roomId = json.getString("room");
                                chatDB.chatStatus = 1;
                                chatDB.save();

                                HistorySQL history = HistorySQL.getDataByRoomId(chatDB.roomId, SaveData.getStringData("PREF_USER_ID"), cID);
                                if (history != null) {
                                    HistorySQL.updateHistory(ChatActivity.this, history, chatDB, 0);
                                } else {
                                    // Broadcast rooms create their history with the broadcast id
                                    // and recipient lists, so the broadcast can be rebuilt later.
                                    if (roomType.equals("broadcast")){
                                        HistorySQL.createHistory(ChatActivity.this, chatDB, userId, userName, 0, broadcastID, broadcastUser, broadcastContact);
                                    }else{
                                        HistorySQL.createHistory(ChatActivity.this, chatDB, userId, userName, 0);
                                    }

                                }

                                // Each newly stored message raises the page size by one, so the
                                // reload in touchedRoom still shows the same older messages plus
                                // this one.
                                touchRoomLimit = touchRoomLimit + 1;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
            }
        });

    }

    public void sendMsg(SendMessage sendMessage, String type, String message) {
        sendMessage.sendMessage(type, message, null);

    }

    public void sendSystemMsg(SendMessage sendMessage, String message) {
        sendMessage.sendMessage("system", message, null);
    }

    public void sendSystemMsgWithAction(SendMessage sendMessage, String message, MyAction action) {
        sendMessage.sendMessage("system", message, null, action);
    }

    /**
     * Media messages carry a file path and no text. Text-like messages carry text and no path.
     */
    public void sendImgMsg(SendMessage sendMessage, String type, String path) {

        sendMessage.sendMessage(type, null, path);
    }

    public void sendAudioMsg(SendMessage sendMessage, String type, String path) {

        sendMessage.sendMessage(type, null, path);

    }

    public void sendVideoMsg(SendMessage sendMessage, String type, String path) {

        sendMessage.sendMessage(type, null, path);

    }

    /**
     * Sticker throttle. The first call sends after one second, and calls made during that second
     * are dropped rather than queued. For example, three taps within half a second send only the
     * first sticker.
     */
    public void sendStickerMsg(final SendMessage sendMessage, final String type, final String message) {
        if (!isStickerCanSend) {
            isStickerCanSend = true;
            new CountDownTimer(1000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    sendMessage.sendMessage(type, message, null);
                    isStickerCanSend = false;
                }
            }.start();
        }


    }

    public void sendLocationMsg(SendMessage sendMessage, String type, String message) {

        sendMessage.sendMessage(type, message, null);

    }

    public void sendRetryMsg(SendMessage sendMessage, int groupPosition, int childPosition, ChatSQL chatDB) {

        sendMessage.retryMessage(groupPosition, childPosition, chatDB);

    }

    public void forwardMsg(SendMessage sendMessage, String type, String message, String path) {
        sendMessage.sendMessage(type, message, path);
    }

    public void receiveMsg(ReceiveMessage receiveMessage, JSONObject json) {
        receiveMessage.receiveMessage(json);
    }

    /**
     * Always returns true.
     */
    boolean checkIsFriend() {
        return true;
    }

    /**
     * Maps chat types to the labels Service.createBroadcastHistory takes. Types not listed pass
     * through unchanged, and system messages are never recorded.
     */
    void createBroadcastHistory(String message, String type) {
        if (!type.equals("system")) {
            switch (type) {
                case "text":
                    type = "MESSAGE";
                    break;
                case "img":
                    type = "IMAGE";
                    break;
                case "audio":
                    type = "AUDIO";
                    break;
                case "video":
                    type = "VIDEO";
                    break;
                case "sticker":
                    type = "STICKER";
                    break;
            }
            Service.createBroadcastHistory(broadcastID, message, type, new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                    if (data.code == 0) {

                    }
                }

                @Override
                public void onFailure(Throwable throwable) {

                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // File names use the time in whole seconds, so two images saved within the same second get
        // the same name.
        Long tsLong = System.currentTimeMillis() / 1000;

        if (resultCode == RESULT_CANCELED) {
            cameraGalleryModel.picFile = null;
        } else {


            // 1001 is a camera photo sent into the chat. 1002 is a camera photo for the room
            // background, which goes on to the crop step with request 1004.
            if (requestCode == 1001) {
                try {
                    cameraGalleryModel.saveImage(
                            cameraGalleryModel.rotatedImage(
                                    SDService.saveImagePath("chatImg.jpg")),
                            SDService.saveImagePath(tsLong.toString() + ".jpg")
                            , new MyAction() {
                                @Override
                                public void onSuccess() {
                                    System.out.println("cameraGalleryModel.picFile.getAbsolutePath() = " + cameraGalleryModel.picFile
                                            .getAbsolutePath());
                                    sendImgMsg(new SendMessage(), "img", cameraGalleryModel.picFile
                                            .getAbsolutePath());

                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (requestCode == 1002) {
                try {
                    cameraGalleryModel.saveImage(
                            cameraGalleryModel.rotatedImage(
                                    SDService.saveImagePath("chatBg.jpg")),
                            SDService.saveImagePath(tsLong.toString() + ".jpg")
                            , new MyAction() {
                                @Override
                                public void onSuccess() {

                                    Intent intent = cameraGalleryModel.getCropImageIntent(1, 1, getData.getScreenW(), getData.getScreenH());
                                    startActivityForResult(intent, 1004);

                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Camera results 1001 and 1002 read their image from a fixed file path, so they are
            // handled above this check. Gallery and crop results need the returned Intent.
            if (data == null) {
                cameraGalleryModel.picFile = null;
            } else {
                // 1003 is a gallery pick for the room background. It is fitted to a new file and
                // then passed to the crop step with request 1004.
                if (requestCode == 1003) {
                    cameraGalleryModel.sampleSize = 0;
                    cameraGalleryModel.imageFitter(data.getData(),
                            SDService.saveImagePath(tsLong.toString() + ".jpg")
                            , new MyAction() {
                                @Override
                                public void onSuccess() {

                                    Intent intent = cameraGalleryModel.getCropImageIntent(1, 1, getData.getScreenW(), getData.getScreenH());
                                    startActivityForResult(intent, 1004);


                                }
                            });
                }
                try {
                    // 1004 is the crop result. The window background is set at once, and the
                    // cropped file path is saved on the room's history row.
                    if (requestCode == 1004 && cameraGalleryModel.photoUri != null) {
                        Bitmap bitmap = cameraGalleryModel.decodeUriAsBitmap(cameraGalleryModel.photoUri);
                        if (bitmap != null) {
                            BitmapDrawable ob = new BitmapDrawable(bitmap);
                            getWindow().setBackgroundDrawable(ob);
                            setRoomBg(new File(cameraGalleryModel.photoUri.getPath()).toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // For Image choose/capture
                if (resultCode == RESULT_OK && (requestCode == 291 || requestCode == 294)) {
                    System.out.println("image 4 = " + data);

                    // The chooser manager is rebuilt when missing, for example after the activity
                    // was recreated. It uses chooserType and filePath, which onSaveInstanceState
                    // stores.
                    if (imageChooserManager == null) {
                        reinitializeImageChooser();
                    }
                    imageChooserManager.submit(requestCode, data);
                }

            }
        }
    }


    /**
     * The path is stored only when a history row exists for the room. A null path also resets the
     * window to the default colour.
     */
    private void setRoomBg(String bgPath) {
        try {
            historySQL = HistorySQL.getDataByRoomId(room, SaveData.getStringData("PREF_USER_ID"), cID);
        } catch (Exception e) {
            historySQL = null;
        }
        if (historySQL != null) {
            historySQL.chatRoomBg = bgPath;
            historySQL.save();
            if (bgPath == null){
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#eaedf2")));
            }
        }
    }

    //get Room Bg
    private void getRoomBg() {
        // A one-element array lets the anonymous AsyncTask write the loaded bitmap from
        // doInBackground and read it in onPostExecute.
        final Bitmap[] theBitmap = {null};
        try {
            historySQL = HistorySQL.getDataByRoomId(room, SaveData.getStringData("PREF_USER_ID"), cID);
        } catch (Exception e) {
            historySQL = null;
        }
        if (historySQL != null) {

            // A stored background path is loaded from file. Without one, the default colour is
            // applied.
            if (historySQL.chatRoomBg != null) {

                new AsyncTask<Void, Void, Void>() {


                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // Looper.prepare throws if this worker thread already has a looper.
                            // AsyncTask threads can be reused, so the failure is ignored.
                            Looper.prepare();
                        } catch (Exception ignored) {

                        }
                        try {
                            // Glide's get() blocks until the bitmap is decoded, which is why this
                            // runs in doInBackground and not on the main thread.
                            theBitmap[0] = Glide.with(ChatActivity.this)
                                    .load(new File(historySQL.chatRoomBg))
                                    .asBitmap()
                                    .into(-1, -1)
                                    .get();
                        } catch (final InterruptedException e) {

                            MyApplication.printLog(e.getMessage());
                            e.printStackTrace();
                        } catch (final ExecutionException e) {

                            MyApplication.printLog(e.getMessage());
                            e.printStackTrace();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void dummy) {
                        // If loading failed, the window keeps its current background.
                        if (theBitmap[0] != null) {
                            BitmapDrawable ob = new BitmapDrawable(theBitmap[0]);
                            getWindow().setBackgroundDrawable(ob);
                            MyApplication.printLog("Image loaded");
                        }
                    }
                }.execute();
            } else {
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#eaedf2")));
            }

        }
    }

    // For Image choose/capture
    private void reinitializeImageChooser() {
        // The library's output file is named by the current time in seconds.
        Long tsLong = System.currentTimeMillis() / 1000;
        imageChooserManager = null;
        imageChooserManager = new ImageChooserManager(this, chooserType,
                SDService.imagePathForLibrary(tsLong + ".jpg"), true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These two values are what reinitializeImageChooser needs to rebuild the chooser after
        // the activity is recreated.
        outState.putInt("chooser_type", chooserType);
        outState.putString("media_path", filePath);
        super.onSaveInstanceState(outState);
    }

}
