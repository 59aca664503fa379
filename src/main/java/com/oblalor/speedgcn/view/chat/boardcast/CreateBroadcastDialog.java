/*
 * An Activity drawn as a full-width untitled dialog that asks for a room name and creates a
 * broadcast group for the members held in MyActivity.users and MyActivity.contacts. Creation runs
 * in stages: a REST call through Service.createBroadcastGroup, then on reply code 0 a socket
 * registration through SocketService.createBroadcast, whose reply triggers writing a history row
 * and a group list row, opening ChatActivity, sending an ACTION_CREATED_ROOM broadcast and closing
 * this screen. A countdown timer on MyApplication runs alongside the REST call and shows a
 * connection error if it fires before being stopped. The camera photo Uri held in
 * CameraGalleryModel is kept across activity recreation through the saved instance state.
 */
package com.oblalor.speedgcn.view.chat.boardcast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.CameraGalleryModel;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SDService;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.ChatSQL;
import com.oblalor.speedgcn.model.db.GroupListSQL;
import com.oblalor.speedgcn.model.db.HistorySQL;
import com.oblalor.speedgcn.model.json.JBroadcastGroupCover;
import com.oblalor.speedgcn.model.socket.SocketAction;
import com.oblalor.speedgcn.model.socket.SocketService;
import com.oblalor.speedgcn.view.chat.ChatActivity;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateBroadcastDialog extends Activity implements View.OnClickListener{
    EditText roomName;

    TextView cancelBtn;

    TextView okBtn;

    MyApplication getData;
    AlertDialog.Builder builder;
    CameraGalleryModel cameraGalleryModel;
    GroupListSQL groupList;

    ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is added, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_create_broadcast);
        // Applied after setContentView so the dialog window fills the screen width while its
        // height fits the layout.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        getData = (MyApplication) getApplication();
        // Built before the restore below, because the restore writes photoUri and picFile straight
        // into this model.
        cameraGalleryModel = new CameraGalleryModel(this, getData.getScreenW(), getData.getScreenH());

        init();

        // Rebuilds the camera target saved by onSaveInstanceState; picFile comes from the Uri
        // path, which matches the file Uris made with Uri.fromFile in doPickPhotoAction.
        if(savedInstanceState != null) {
            if (savedInstanceState.getString("photoUri") != null) {
                System.out.println("message = " + savedInstanceState.getString("photoUri"));
                cameraGalleryModel.photoUri = Uri.parse(savedInstanceState.getString("photoUri"));
                cameraGalleryModel.picFile = new File(cameraGalleryModel.photoUri.getPath());
            }
        }
    }

    /**
     * Initializing obj & Controls behaviour..
     */
    private void init() {
        roomName = (EditText) findViewById(R.id.roomname);
        cancelBtn = (TextView) findViewById(R.id.cancel_btn);
        okBtn = (TextView) findViewById(R.id.ok_btn);
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
    }


    /**
     * Saves the photo uri so it can be restored when the activity is recreated.
     *
     * @param savedInstanceState
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The key is written only for a non-null Uri, so onCreate finds no key when no photo was
        // requested.
        if(cameraGalleryModel.photoUri!= null)
            savedInstanceState.putString("photoUri", cameraGalleryModel.photoUri.toString());
    }


    /**
     * Runs when OK is tapped; every network step and screen change for creating the broadcast
     * starts here.
     */
    void createBroadcastMsg(){
        // A name that is empty or only whitespace shows a toast and nothing else; the name sent on
        // is the untrimmed text.
        if (roomName.getText().toString().trim().length() > 0) {
            getData.hideKeyboard(this);
            if (!InternetChecking.isNetworkAvailable(this))
                getData.noInternetDialog.show();
            else {
                // If this timer fires before stopAPICountDownTimer is called on either reply path,
                // it shows the unable-to-connect dialog and removes the loading spinner.
                getData.startAPICountDownTimer(new MyAction() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        DialogValidation.showOneButtonDialog(CreateBroadcastDialog.this, R.string.unable_to_connect);
                        DialogValidation.loadingDismiss();
                    }
                });
                DialogValidation.loadingShow(this);
                Service.createBroadcastGroup(roomName.getText().toString(), MyActivity.users, MyActivity.contacts, new DataHandler<JBroadcastGroupCover>(JBroadcastGroupCover.class) {
                    @Override
                    public void onSuccess(final JBroadcastGroupCover data) {
                        if (data.code == 0) {
                            getData.hideKeyboard(CreateBroadcastDialog.this);
                            // The socket room is registered under the group id the server has just
                            // returned, so this runs only after a code 0 reply.
                            SocketService.createBroadcast(data.broadcastGroup.broadcastGroupID, roomName.getText().toString(), new SocketAction() {
                                @Override
                                public void onSuccess(JSONObject json) throws JSONException {
                                    super.onSuccess(json);
                                    String broadcastUser = null;
                                    String broadcastContact = null;

                                    // Joins the users with commas and no trailing comma. For users
                                    // a, b and c: i=0 gives "a,", i=1 gives "a,b,", and the last
                                    // index gives "a,b,c". One user gives "a". An empty list
                                    // leaves the value null.
                                    if (MyActivity.users.size() == 1) {
                                        broadcastUser = MyActivity.users.get(0).toString();
                                    } else {
                                        for (int i = 0; i < MyActivity.users.size(); i++) {
                                            if (i == 0) {
                                                broadcastUser = MyActivity.users.get(i).toString() + ",";
                                            } else if (i != MyActivity.users.size() - 1) {
                                                broadcastUser += MyActivity
                                                        .users.get(i).toString() + ",";
                                            } else {
                                                broadcastUser += MyActivity
                                                        .users.get(i).toString();
                                            }
                                        }
                                    }

                                    // The same comma join as above, applied to contacts.
                                    if (MyActivity.contacts.size() == 1) {
                                        broadcastContact = MyActivity.contacts.get(0).toString();
                                    } else {
                                        for (int i = 0; i < MyActivity.contacts.size(); i++) {
                                            if (i == 0) {
                                                broadcastContact = MyActivity.contacts.get(i).toString() + ",";
                                            } else if (i != MyActivity.contacts.size() - 1) {
                                                broadcastContact += MyActivity
                                                        .contacts.get(i).toString() + ",";
                                            } else {
                                                broadcastContact += MyActivity
                                                        .contacts.get(i).toString();
                                            }
                                        }
                                    }

                                    // The first history entry for the new room has an empty text
                                    // message and takes its name and room id from the socket reply
                                    // and its date from the group's createDate.
                                    ChatSQL chatDB = new ChatSQL();
                                    chatDB.chatId = null;
                                    chatDB.roomType = "broadcast";
                                    chatDB.roomName = json.getString("name");
                                    chatDB.roomId = json.getString("room");
                                    chatDB.type = "text";
                                    chatDB.msg = "";
                                    chatDB.date = data.broadcastGroup.createDate;
                                    HistorySQL.createHistory(CreateBroadcastDialog.this, chatDB, null, null, 0,data.broadcastGroup.broadcastGroupID, broadcastUser, broadcastContact);

                                    GroupListSQL groupList = new GroupListSQL();
                                    groupList.roomType = "group";
                                    groupList.roomName = roomName.getText().toString();

                                    groupList.roomId = json.getString("room");
                                    groupList.save();
                                    // ChatActivity gets the room id from the socket reply, the
                                    // typed name and the joined member strings, so it can open the
                                    // new broadcast room directly.
                                    Intent intent = new Intent(CreateBroadcastDialog.this, ChatActivity.class);
                                    intent.putExtra("action", "createRoom");
                                    intent.putExtra("roomType", "broadcast");
                                    intent.putExtra("roomId", json.getString("room"));
                                    intent.putExtra("userName", roomName.getText().toString());
                                    intent.putExtra("broadcastID", data.broadcastGroup.broadcastGroupID);
                                    intent.putExtra("broadcastUser", broadcastUser);
                                    intent.putExtra("broadcastContact", broadcastContact);
                                    startActivity(intent);

                                    // An implicit broadcast with this action string tells any
                                    // registered receiver that a room was created.
                                    Intent createdIntent = new Intent();
                                    createdIntent.setAction("ACTION_CREATED_ROOM");

                                    sendBroadcast(createdIntent);

                                    // Closes this dialog after the chat screen has been started,
                                    // so Back from the chat does not return here.
                                    finish();
                                }
                            });
                        } else {
                            // A non-zero reply code shows the connection error instead of creating
                            // the room.
                            DialogValidation.showOneButtonDialog(CreateBroadcastDialog.this, R.string.unable_to_connect);
                        }
                        // Runs for both reply codes as soon as the socket call has been issued,
                        // before its reply arrives, so the spinner and timer end at that point.
                        getData.stopAPICountDownTimer();
                        DialogValidation.loadingDismiss();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // A transport failure stops the timer first so it cannot show a second
                        // error dialog, then shows one error and removes the spinner.
                        System.out.println("data error= " + throwable);
                        getData.stopAPICountDownTimer();
                        DialogValidation.showOneButtonDialog(CreateBroadcastDialog.this, R.string.unable_to_connect);
                        DialogValidation.loadingDismiss();
                    }
                });
            }
        }else
            Toast.makeText(this, R.string.dialog_groupchat_warning, Toast.LENGTH_SHORT).show();
    }



    /**
     * ProgressDialog.show creates and displays an indeterminate, cancelable spinner. It is kept in
     * the field so dismissLoading can close it, and dismissLoading therefore relies on this having
     * run first.
     */
    public ProgressDialog setUpLoading(){
        dialog = ProgressDialog.show(this, null, getString(R.string.footer_loading_data), true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        if (!dialog.isShowing())
            dialog.show();
        return dialog;
    }

    public ProgressDialog dismissLoading() {
        if (dialog.isShowing())
            dialog.dismiss();
        return dialog;
    }



    /**
     * Shows a chooser with two items. Item 0 starts the camera with its output directed at the
     * avatar file path from SDService, and only while external storage is mounted; otherwise that
     * item does nothing. Item 1 opens an image picker. Request codes 1002 and 1003 tell the two
     * results apart.
     */
    private void doPickPhotoAction() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.photo_way)
                .setItems(R.array.pick_image, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case 0:
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    cameraGalleryModel.picFile = new File(SDService.downloadPath("avatar"));
                                    if (!cameraGalleryModel.picFile.exists()) {
                                        try {
                                            // A failure to create the file is only printed, and
                                            // the camera is still launched with the file Uri.
                                            cameraGalleryModel.picFile.createNewFile();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Stored before the camera starts, so onSaveInstanceState can
                                    // keep it if this activity is recreated while the camera app
                                    // is in front.
                                    cameraGalleryModel.photoUri = Uri.fromFile(cameraGalleryModel.picFile);
                                    Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraGalleryModel.photoUri);
                                    startActivityForResult(takePicIntent, 1002);
                                }
                                break;
                            case 1:
                                Intent imageIntent = new Intent(Intent.ACTION_PICK, null);
                                imageIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                startActivityForResult(imageIntent, 1003);
                                break;
                        }
                    }
                });
        builder.create();
        builder.show();
    }


    @Override
    public void onClick(View v) {
        // Cancel hides the keyboard before finishing. OK starts the creation flow, which validates
        // the name itself.
        switch (v.getId()) {
            case R.id.cancel_btn: {
                getData.hideKeyboard(this);
                finish();
                break;
            }

            case R.id.ok_btn: {
                createBroadcastMsg();
                break;
            }
        }
    }
}
