/*
 * Lets the user name a new group chat room, optionally give it an avatar, and then creates the
 * room through the socket service and opens the chat screen. Tapping the avatar opens the custom
 * gallery, and the chosen image comes back as a broadcast. That image is resized and cropped with
 * request code 1004, and the crop result is shown in the avatar view. Request codes 1002 and 1003
 * in onActivityResult also end in that same 1004 crop step. On confirm, a non-blank
 * cameraGalleryModel.picFile is uploaded first and its id becomes the room picture; otherwise the
 * room is created without one. On success the room is saved locally, ACTION_CREATED_ROOM is
 * broadcast and the activity finishes.
 */
package com.oblalor.speedgcn.view.page.manage.level.newchat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.constant.AppConstant;
import com.oblalor.speedgcn.custom.ui.gallery.CustomGalleryActivity;
import com.oblalor.speedgcn.custom.ui.gallery.MediaChooserConstants;
import com.oblalor.speedgcn.model.CameraGalleryModel;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SDService;
import com.oblalor.speedgcn.model.ServiceHttpPost;
import com.oblalor.speedgcn.model.db.GroupListSQL;
import com.oblalor.speedgcn.model.json.JUpload;
import com.oblalor.speedgcn.model.socket.SocketAction;
import com.oblalor.speedgcn.model.socket.SocketService;
import com.oblalor.speedgcn.view.chat.ChatActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shown as a dialog-styled activity: onCreate removes the title, makes the background transparent
 * and sizes the window to full width and content height.
 */
public class DialogCreateGroupChat extends Activity implements View.OnClickListener {
    ImageView avatar;
    TextView cancelBtn, okBtn;
    EditText roomName;

    /**
     * The application object, used here for screen width and height and for hiding the keyboard.
     */
    MyApplication getData;
    GroupListSQL groupList;
    ProgressDialog dialog;
    /**
     * Carries state between steps: photoUri is the crop output read at request 1004, and picFile
     * is the file uploaded by createGroupChat.
     */
    CameraGalleryModel cameraGalleryModel;
    AlertDialog.Builder builder;

    /**
     * Guards against registering the receiver a second time when onResume runs again.
     */
    private boolean receiverRegistered;
    /**
     * Receives the selection that the gallery started by doPickPhotoAction sends back, since that
     * gallery is not started for a result.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_CUSTOM_GALLERY_SELECTED")) {
                // only handle selections requested by this page
                if (DialogCreateGroupChat.this.getClass().getSimpleName().equals(intent.getStringExtra("className"))) {
                    ArrayList<String> imagePathList = intent.getStringArrayListExtra("imagePathList");

                    // An empty or missing selection returns early and leaves the avatar unchanged.
                    if (imagePathList == null || imagePathList.size() == 0) {
                        return;
                    }
                    // Cleared before each fit, as is also done on the request 1003 path.
                    cameraGalleryModel.sampleSize = 0;
                    // Only the first path is used, matching the single-choice gallery mode. The
                    // crop starts only after fitting into avatar.jpg succeeds.
                    cameraGalleryModel.imageFitter(Uri.fromFile(new File(imagePathList.get(0))),
                            SDService.downloadPath("avatar.jpg"), new MyAction() {

                                @Override
                                public void onSuccess() {
                                    // Asks for a 1:1 crop whose output is half the screen width on
                                    // each side; for example, a 1080-pixel-wide screen gives 540
                                    // by 540, because >> 1 halves the integer.
                                    Intent intent = cameraGalleryModel.getCropImageIntent(1, 1,
                                            getData.getScreenW() >> 1, getData.getScreenW() >> 1);
                                    startActivityForResult(intent, 1004);
                                }
                            });
                }
            }
        }
    };

    /**
     * unregisterReceiver throws if the receiver was never registered, for example after a failed
     * registration; that exception is swallowed here.
     */
    protected void onDestroy() {
        try {
            if (broadcastReceiver != null) unregisterReceiver(broadcastReceiver);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Only the gallery selection action is delivered to the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_CUSTOM_GALLERY_SELECTED");
        try {
            if (broadcastReceiver != null && !receiverRegistered) {
                // From Android 13 the exported flag must be given. NOT_EXPORTED still delivers
                // broadcasts sent from inside this app; below 13 the app's signature permission
                // keeps other apps' broadcasts out.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(broadcastReceiver, intentFilter, AppConstant.BROADCAST_PERMISSION, null);
                }
                // Set only after registration returns; if registration throws, the flag stays
                // false and the next onResume tries again.
                receiverRegistered = true;
            }
        } catch (Exception ignored) {
        }

        super.onResume();
    }

    public void onCreate(Bundle savedInstanceState) {
        // Must run before any content is set, so it comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_create_group_chat);
        // Called after setContentView so the window spans the full width and wraps its height.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        getData = (MyApplication) getApplication();
        // Depends on getData being assigned on the line above for the screen size.
        cameraGalleryModel = new CameraGalleryModel(this, getData.getScreenW(), getData.getScreenH());

        init();

        // Restores the photo URI saved in onSaveInstanceState, so a crop result that arrives after
        // the activity is recreated still finds the file. picFile is built from the URI's
        // path.
        if (savedInstanceState != null
                && savedInstanceState.getString("photoUri") != null) {
            System.out.println("message = " + savedInstanceState.getString("photoUri"));
            cameraGalleryModel.photoUri = Uri.parse(savedInstanceState.getString("photoUri"));
            cameraGalleryModel.picFile = new File(cameraGalleryModel.photoUri.getPath());
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        /** RETAIN THE URI DATA **/
        if (cameraGalleryModel.photoUri != null) {
            // Saved as a string and parsed back into photoUri and picFile in onCreate.
            outState.putString("photoUri", cameraGalleryModel.photoUri.toString());
        }
    }


    private void init() {
        //*********** Set the content of the group chat page

        avatar = (ImageView) findViewById(R.id.avatar);
        roomName = (EditText) findViewById(R.id.roomname);
        cancelBtn = (TextView) findViewById(R.id.cancel_btn);
        okBtn = (TextView) findViewById(R.id.ok_btn);

        // Makes the avatar a square a quarter of the screen width wide, for example 270 by 270 on
        // a 1080-pixel-wide screen.
        LoadResImage.resizeImageView(avatar, getData.getScreenW() / 4, getData.getScreenW() / 4);

        avatar.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
    }

    /**
     * The trimmed name decides whether a room can be created, but the untrimmed text is what gets
     * sent and stored.
     */
    private void createGroupChat() {
        if (roomName.getText().toString().trim().length() > 0) {
            // A non-null file with a non-blank path selects the upload path; otherwise the room is
            // created without a picture.
            if (cameraGalleryModel.picFile != null && cameraGalleryModel.picFile.toString().trim().length() != 0) {

                // upload image to the server via ServiceHttpPost.sendFile
                setUpLoading();

                ServiceHttpPost.sendFile(
                        null,
                        cameraGalleryModel.picFile,
                        new DataHandler<JUpload>(JUpload.class) {
                            public void onSuccess(final JUpload data) {
                                    // The loading dialog is dismissed on both success and failure,
                                    // so it never stays up after the upload ends.
                                    dismissLoading();

                                    getData.hideKeyboard(DialogCreateGroupChat.this);

                                    // The upload's id goes to the server as the room's picture
                                    // and to the chat screen as imgID. If the upload fails, no
                                    // room is created.
                                    SocketService.createRoom(MyActivity.users, roomName.getText().toString(), data.id, new SocketAction() {

                                        @Override
                                        public void onSuccess(JSONObject json) throws JSONException {
                                            super.onSuccess(json);

                                            GroupListSQL groupList = new GroupListSQL();
                                            groupList.roomType = "group";
                                            groupList.roomName = roomName.getText().toString();
                                            // The reply's "room" field is the new room id;
                                            // getString throws JSONException if the field is
                                            // absent, and this method declares that exception.
                                            groupList.roomId = json.getString("room");
                                            // The room is stored locally as a group before the
                                            // chat screen opens.
                                            groupList.save();

                                            Intent intent = new Intent(DialogCreateGroupChat.this, ChatActivity.class);
                                            intent.putExtra("action", "createRoom");
                                            intent.putExtra("roomType", "group");
                                            intent.putExtra("roomId", json.getString("room"));
                                            intent.putExtra("userName", roomName.getText().toString());
                                            intent.putExtra("imgID", data.id);

                                            startActivity(intent);

                                            Intent myIntent = new Intent();
                                            myIntent.setAction("ACTION_CREATED_ROOM");
                                            // Broadcast before finish so that other listeners
                                            // learn of the new room.
                                            sendBroadcast(myIntent);
                                            finish();
                                        }
                                    });
                            }

                            // An upload failure only shows a toast, so the dialog stays open and
                            // the user can try again.
                            public void onFailure(Throwable error) {
                                dismissLoading();

                                Toast.makeText(DialogCreateGroupChat.this, DialogCreateGroupChat.this.getString(R.string.server_error), Toast.LENGTH_SHORT).show();

                            }
                        });
            } else {
                // Without a picture, no loading dialog is shown and null is sent as the picture
                // id.
                getData.hideKeyboard(this);
                // add room
                SocketService.createRoom(MyActivity.users, roomName.getText().toString(), null, new SocketAction() {

                    @Override
                    public void onSuccess(JSONObject json) throws JSONException {
                        System.out.println("TESTING NO PICTURE JSON>>>>>>>>" + json);
                        super.onSuccess(json);

                        GroupListSQL groupList = new GroupListSQL();
                        groupList.roomType = "group";
                        groupList.roomName = roomName.getText().toString();
                        groupList.roomId = json.getString("room");
                        groupList.save();

                        // intent change room
                        System.out.println("blabla");
                        Intent intent = new Intent(DialogCreateGroupChat.this, ChatActivity.class);
                        intent.putExtra("action", "createRoom");
                        intent.putExtra("roomType", "group");
                        intent.putExtra("roomId", json.getString("room"));
                        // The extras are the same as on the upload path, except that imgID is not
                        // set.
                        intent.putExtra("userName", roomName.getText().toString());

                        startActivity(intent);

                        Intent myIntent = new Intent();
                        myIntent.setAction("ACTION_CREATED_ROOM");
                        sendBroadcast(myIntent);
                        finish();
                    }
                });
            }
        } else {
            // A name that is empty or only whitespace shows a warning and creates nothing.
            Toast.makeText(this, R.string.dialog_groupchat_warning, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows an indeterminate spinner with a transparent background that back can cancel. It is
     * kept in the dialog field so that dismissLoading can close it.
     */
    public ProgressDialog setUpLoading() {
        dialog = ProgressDialog.show(this, null, getString(R.string.footer_loading_data), true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCancelable(true);

        // ProgressDialog.show already shows the dialog, so this is only a fallback.
        if (!dialog.isShowing()) {
            dialog.show();
        }

        return dialog;
    }

    /**
     * Uses the dialog field that setUpLoading sets, so setUpLoading must have run first.
     */
    public ProgressDialog dismissLoading() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        return dialog;
    }

    private void doPickPhotoAction() {
        Intent gallery = new Intent(this, CustomGalleryActivity.class);
        gallery.putExtra(MediaChooserConstants.CHOOSE_TYPE, MediaChooserConstants.CHOOSE_SINGLE);
        gallery.putExtra(MediaChooserConstants.GALLERY_TYPE, MediaChooserConstants.GALLERY_IMAGE);
        // The receiver matches this class name so that it handles only selections made for this
        // page.
        gallery.putExtra("className", getClass().getSimpleName());
        startActivity(gallery);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        System.out.println("have call");

        // Every result, cancelled ones included, is broadcast with the request code as its action;
        // for example, a crop result sends the action "1004".
        Intent myIntent = new Intent();
        myIntent.setAction(String.valueOf(requestCode));
        sendBroadcast(myIntent);

        // A cancelled result stops here after the broadcast.
        if (resultCode != RESULT_CANCELED) {

            // Request 1002 reads no intent data: it rotates the image already at
            // downloadPath("avatar"), saves it back to the same path, and then crops it.
            if (requestCode == 1002) {

                try {
                    cameraGalleryModel.saveImage(
                            cameraGalleryModel.rotatedImage(SDService.downloadPath("avatar")),
                            SDService.downloadPath("avatar"), new MyAction() {
                                public void onSuccess() {
                                    System.out.println("ERROR2");
                                    Intent intent = cameraGalleryModel.getCropImageIntent(1, 1,
                                            getData.getScreenW() >> 1, getData.getScreenW() >> 1);
                                    startActivityForResult(intent, 1004);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Requests 1003 and 1004 both need a non-null result intent.
            if (data != null) {

                if (requestCode == 1003) {

                    // resize width and height photo first
                    cameraGalleryModel.sampleSize = 0;
                    // The returned image URI is fitted into downloadPath("avatar") before
                    // cropping.
                    cameraGalleryModel.imageFitter(data.getData(), SDService.downloadPath("avatar"), new MyAction() {

                        @Override
                        public void onSuccess() {
                            Intent intent = cameraGalleryModel.getCropImageIntent(1, 1,
                                    getData.getScreenW() >> 1, getData.getScreenW() >> 1);
                            startActivityForResult(intent, 1004);
                        }
                    });
                }

                try {
                    // The cropped image is decoded from photoUri rather than from the intent; a
                    // null bitmap leaves the avatar unchanged.
                    if (requestCode == 1004
                            && cameraGalleryModel.photoUri != null) {
                        Bitmap bitmap = cameraGalleryModel.decodeUriAsBitmap(cameraGalleryModel.photoUri);

                        if (bitmap != null) {
                            avatar.setImageBitmap(bitmap);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.avatar: {
                doPickPhotoAction();

                break;
            }
            case R.id.cancel_btn: {
                // Cancel hides the keyboard and closes the dialog without creating anything.
                getData.hideKeyboard(this);

                finish();

                break;
            }
            case R.id.ok_btn: {
                createGroupChat();
                break;
            }
        }
    }
}
