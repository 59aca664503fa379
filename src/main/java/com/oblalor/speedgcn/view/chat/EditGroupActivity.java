/*
 * Shows one chat room's settings screen and lets the user rename it, change its picture and act on
 * its members. init reads the room's locally stored record, fills the name and avatar, and then
 * asks the socket layer for the room. The room callbacks show the creation date and read member
 * ids from the stored record, which listUserProfile turns into the sorted list behind the adapter.
 * Public groups get a read-only screen. A new avatar goes from the gallery broadcast through a
 * crop activity to onActivityResult, and the OK button uploads it before editing the room.
 * Outcomes such as leaving, kicking, starting a chat or updating the room reach other screens as
 * package-restricted broadcasts.
 */
package com.oblalor.speedgcn.view.chat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.constant.AppConstant;
import com.oblalor.speedgcn.custom.ui.CircleImageView;
import com.oblalor.speedgcn.custom.ui.gallery.CustomGalleryActivity;
import com.oblalor.speedgcn.custom.ui.gallery.MediaChooserConstants;
import com.oblalor.speedgcn.model.CameraGalleryModel;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SDService;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.ServiceHttpPost;
import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.db.HistorySQL;
import com.oblalor.speedgcn.model.json.JUpload;
import com.oblalor.speedgcn.model.json.JUser;
import com.oblalor.speedgcn.model.json.JUserCover;
import com.oblalor.speedgcn.model.socket.SocketAction;
import com.oblalor.speedgcn.model.socket.SocketService;
import com.oblalor.speedgcn.view.chat.adapter.EditGroupAdapter;
import com.oblalor.speedgcn.view.profile.ProfileSelfInfoActivity;
import com.oblalor.speedgcn.view.profile.UserNameCardActivity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the avatar, invite, OK and exit views; init attaches it only when
 * the room is not a public group, so in public groups onClick never fires for those views.
 */
public class EditGroupActivity extends MyActivity implements View.OnClickListener {
    /**
     * Holds this activity; it is cast back to Activity to read the focused view when the soft
     * keyboard is hidden.
     */
    Context context;
    ListView listview;
    CircleImageView avatar;
    EditText groupName;
    TextView okBtn;
    ImageView inviteBtn;
    TextView exitBtn;
    TextView totalMember;
    TextView createdDate;

    AlertDialog.Builder builder;
    /**
     * Rebuilt on every member tap. Each entry's index is the `which` value that the dialog's
     * switch handles, so the order of entries and the case numbers must change together.
     */
    String[] userActionArray;

    /**
     * Taken from the launching intent's "roomId" extra; it keys the local history lookups, the
     * socket room request and the invite screen.
     */
    String roomId;

    /**
     * Created in init with the screen size. Between the gallery, crop and upload steps it carries
     * photoUri and picFile, and photoUri also survives activity recreation through
     * onSaveInstanceState.
     */
    CameraGalleryModel cameraGalleryModel;

    // this is to display total room member
    List<JUser> userList = new ArrayList<>();
    /**
     * Wraps userList itself, so every change to userList must be followed by notifyDataSetChanged
     * for the rows to update.
     */
    EditGroupAdapter adapter;

    /**
     * Guards registration in onResume so the receiver is registered only once per activity
     * instance.
     */
    private boolean receiverRegistered;
    /**
     * Handles a room invite by reloading the room if the socket is connected, and a gallery pick
     * by fitting and cropping the first chosen image. Any other action falls to default, which
     * reconnects the socket and reloads the room once it is ready.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_INVITE_ROOM":
                    // With no live socket the invite broadcast is dropped, and the member list
                    // stays as last loaded.
                    if (SocketService.socket != null && SocketService.socket.isConnected()) {
                        findRoom();
                    }
                    break;
                case "ACTION_CUSTOM_GALLERY_SELECTED":
                    // The gallery broadcast names the screen that opened it. doPickPhotoAction
                    // sends this class's simple name, so only this screen reacts to its own pick.
                    if (EditGroupActivity.this.getClass().getSimpleName().equals(
                            intent.getStringExtra("className"))) {
                        ArrayList<String> imagePathList = intent
                                .getStringArrayListExtra("imagePathList");

                        // A missing or empty selection leaves cameraGalleryModel untouched and
                        // shows no crop screen.
                        if (imagePathList == null
                                || imagePathList.size() == 0) {
                            return;
                        }
                        // Reset before fitting, just as the 1003 result path does, so every fit
                        // starts from the same value.
                        cameraGalleryModel.sampleSize = 0;
                        // Only the first path is used because the gallery was opened in
                        // single-choice mode; the fitted image is written to the download path
                        // "avatar.jpg".
                        cameraGalleryModel.imageFitter(
                                Uri.fromFile(new File(imagePathList.get(0))),
                                SDService.downloadPath("avatar.jpg"),
                                new MyAction() {

                                    @Override
                                    public void onSuccess() {
                                        // Passes 1, 1 and half the screen width twice; for
                                        // example, on a 1080-pixel-wide screen the last two
                                        // arguments are 540. The crop result returns under request
                                        // code 1004.
                                        Intent intent = cameraGalleryModel
                                                .getCropImageIntent(1, 1,
                                                        getData.getScreenW() >> 1,
                                                        getData.getScreenW() >> 1);
                                        startActivityForResult(
                                                intent,
                                                1004);
                                    }
                                });
                    }
                    break;
                default:
                    // Rebuilds the socket connection first, then reloads the room in onReady so
                    // that findRoom runs only on a ready connection.
                    SocketService.reconnectWithAction(new SocketAction() {
                        @Override
                        public void onReady() {
                            super.onReady();
                            findRoom();
                        }
                    });
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException, for
        // example when registration failed in onResume, so the exception is swallowed and
        // super.onDestroy still runs.
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // registered on the first resume only, so each broadcast is handled once
        IntentFilter filter = new IntentFilter();

        filter.addAction("ACTION_INVITE_ROOM");
        filter.addAction("ACTION_CUSTOM_GALLERY_SELECTED");

        try {
            if (broadcastReceiver != null && !receiverRegistered) {
                // From API 33 the receiver is registered as not exported, so only broadcasts from
                // inside the app reach it. Earlier versions instead require senders to hold the
                // app's broadcast permission. Every broadcast this class sends also sets its own
                // package.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(broadcastReceiver, filter, AppConstant.BROADCAST_PERMISSION, null);
                }
                // Set only after registration succeeds, so if registration throws, the next
                // onResume tries again.
                receiverRegistered = true;
            }
        } catch (Exception ignored) {

        }
        super.onResume();
    }

    /**
     * Parses the server's "since" value, which has no zone part; findRoom sets its zone before
     * each parse.
     */
    final SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Formats the creation time as hour and minute with an AM/PM marker, a dash, then
     * day/month/year, in the device's default zone.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa - dd/MM/yyyy");
    /**
     * Starts as the time the activity was built; if a "since" value fails to parse, this previous
     * value is shown instead.
     */
    Date d = new Date();

    @TargetApi(11)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the inflated views
        // would not use it.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editgroup);
        context = this;
        setToolBarsName(R.string.edit_group);

        // init creates cameraGalleryModel, so it must run before the saved photo URI is restored
        // into that model below.
        init();

        if (savedInstanceState != null
                && savedInstanceState.getString("photoUri") != null) {
            System.out.println("message = "
                    + savedInstanceState.getString("photoUri"));
            cameraGalleryModel.photoUri = Uri.parse(savedInstanceState
                    .getString("photoUri"));
            // picFile is rebuilt from the URI's path. A non-empty picFile makes the OK button take
            // the upload path.
            cameraGalleryModel.picFile = new File(
                    cameraGalleryModel.photoUri.getPath());
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The URI is saved only when a photo has been picked; onCreate restores it only when the
        // key is present.
        if (cameraGalleryModel.photoUri != null) {
            outState.putString("photoUri",
                    cameraGalleryModel.photoUri.toString());
        }

    }

    /**
     * Asks the socket layer for the room and gets two callbacks. The JSON callback shows or hides
     * the creation date. The no-argument callback reads the member ids from the local history
     * record and loads their profiles.
     */
    private void findRoom() {
        findRoom(roomId, new SocketAction() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException {
                super.onSuccess(json);
                // isNull is true both for a missing key and for a JSON null; in either case the
                // date line stays hidden.
                if (!json.isNull("since")) {
                    // The zone-less server value is read as Pacific time through the "PST" id.
                    // dateFormat keeps the device's zone, so the text shows the same instant in
                    // local time.
                    sdf.setTimeZone(TimeZone.getTimeZone("PST"));
                    try {
                        d = sdf.parse(json.getString("since"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    String formattedTime = dateFormat.format(d);
                    createdDate.setVisibility(View.VISIBLE);
                    createdDate.setText(getString(R.string.group_create_date, formattedTime));
                } else {
                    createdDate.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess() {
                super.onSuccess();

                // Reads the room record again from the local store at this point; its buddyId
                // holds a JSON array of member ids, each read as a string.
                historySQL = HistorySQL.getDataByRoomId(roomId, SaveData
                        .getStringData("PREF_USER_ID"));

                // A null, empty or blank buddyId skips the profile lookup, so the list and member
                // count keep their previous values.
                if (historySQL != null && historySQL.buddyId != null
                        && historySQL.buddyId.trim().length() != 0) {
                    try {
                        JSONArray array2 = new JSONArray(historySQL.buddyId);
                        // Copies the JSON array into the String[] that listUserProfile takes; for
                        // example, ["a","b","c"] becomes three ids.
                        String[] users = new String[array2.length()];
                        for (int i = 0; i < array2.length(); i++) {
                            users[i] = array2.getString(i);
                        }
                        // An empty array such as "[]" sends no profile request.
                        if (users.length != 0) {
                            listUserProfile(users);
                        }
                    } catch (JSONException e) {
                        // Malformed member JSON is only logged, and the screen keeps its current
                        // list.
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Binds the views, reads the room record, chooses the read-only or editable layout from the
     * room type, attaches the list adapter and finally starts the room load. The room load comes
     * last because its callbacks use createdDate, totalMember and adapter, which are set up
     * earlier here.
     */
    private void init() {
        cameraGalleryModel = new CameraGalleryModel(this, getData.getScreenW(),
                getData.getScreenH());

        roomId = getIntent().getStringExtra("roomId");

        listview = (ListView) findViewById(R.id.listview);
        avatar =  (CircleImageView) findViewById(R.id.avatar);
        groupName = (EditText) findViewById(R.id.groupname);
        okBtn = (TextView) findViewById(R.id.ok_btn);
        inviteBtn = (ImageView) findViewById(R.id.invite_btn);
        exitBtn = (TextView) findViewById(R.id.exit_btn);
        totalMember = (TextView) findViewById(R.id.total_member);
        createdDate = (TextView) findViewById(R.id.create_date);
        // The date stays hidden until findRoom supplies a "since" value, and the member count
        // shows zero until the profiles arrive.
        createdDate.setVisibility(View.GONE);
        totalMember.setText(getString(R.string.group_members, "0"));

        // Sizes the avatar to a fifth of the screen width on each side; for example, a 1080-pixel
        // screen gives 216 by 216.
        LoadResImage.resizeImageView(avatar, getData.getScreenW() / 5, getData.getScreenW() / 5);

        // The room must already have a history record for the current user, because roomName,
        // roomImgId and roomType are read from it directly.
        historySQL = HistorySQL.getDataByRoomId(roomId,
                SaveData.getStringData("PREF_USER_ID"));

        groupName.setText(historySQL.roomName);


        // With a stored image id, the picture is fetched from the chat server's file download URL;
        // Glide shows the group placeholder while loading and caches on disk. Without an id, the
        // placeholder alone is shown.
        if (historySQL.roomImgId != null
                && historySQL.roomImgId.trim().length() != 0) {
            Glide.with(this)
                    .load(Service.getChatAbsoluteUrl("/api/file/download/"
                            + historySQL.roomImgId + "?api_key=special-key"))
                    .centerCrop()
                    .placeholder(R.mipmap.placeholder_group)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(avatar);
        } else {
            avatar.setImageResource(R.mipmap.placeholder_group);
        }

        // Public groups are view-only. Invite and exit are removed, OK is made invisible so it
        // keeps its layout space, and its listener is cleared. The name field cannot be edited or
        // focused, and the avatar gets no click listener, so the picture cannot be changed.
        if (historySQL.roomType.equals("publicGroup")) {
            inviteBtn.setVisibility(View.GONE);
            okBtn.setVisibility(View.INVISIBLE);
            okBtn.setOnClickListener(null);
            exitBtn.setVisibility(View.GONE);

            groupName.setEnabled(false);
            groupName.setClickable(false);
            groupName.setFocusable(false);

        } else {
            // Attaching this activity as the listener here is what routes these views into
            // onClick.
            inviteBtn.setOnClickListener(this);
            inviteBtn.setVisibility(View.VISIBLE);

            avatar.setOnClickListener(this);

            okBtn.setOnClickListener(this);
            okBtn.setVisibility(View.VISIBLE);

            exitBtn.setOnClickListener(this);
            exitBtn.setVisibility(View.VISIBLE);
        }

        adapter = new EditGroupAdapter(this, userList);
        listview.setAdapter(adapter);
        // The room type chooses the dialog. Public-group taps offer only chat or view actions,
        // while other groups also allow removing members or leaving.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {

                if (historySQL.roomType.equals("publicGroup")) {
                    selectPublicGroupUserAction(position, userList.get(position));
                } else {
                    selectUserAction(position, userList.get(position));
                }
            }
        });

        // Loads at once when the socket is already connected; otherwise it reconnects and loads
        // from onReady.
        if (SocketService.socket != null && SocketService.socket.isConnected()) {
            findRoom();
        } else {
            SocketService.reconnectWithAction(new SocketAction() {
                @Override
                public void onReady() {
                    super.onReady();
                    findRoom();
                }
            });
        }
    }

    /**
     * Builds a per-member options dialog for editable groups. Tapping yourself offers only leave.
     * A saved buddy gets chat, view and remove. Anyone else gets a profile option, labelled with
     * the add string, and remove. The name shown is the buddy's edited name, else getUserName of
     * nickname and user name, else the member's display name if that call throws.
     */
    private void selectUserAction(final int position, final JUser user) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        userActionArray = null;

        if (user.userID.toString().equals(
                SaveData.getStringData("PREF_USER_ID"))) {
            userActionArray = new String[]{
                    getString(R.string.editgroup_leave)
            };
            builder.setItems(userActionArray,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    removeHistoryDialog(position, user);
                                    break;
                            }
                        }
                    });

        } else {
            // Stored in the shared buddySQL field. The click listeners below read this field when
            // an option is clicked, not a copy taken when the dialog was built.
            buddySQL = BuddySQL.getUserById(user.userID.toString(), SaveData
                    .getStringData("PREF_USER_ID"));

            if (buddySQL != null) {
                // The " " arguments are placeholders that are replaced immediately below with the
                // chosen display name.
                userActionArray = new String[]{
                        getString(R.string.editgroup_chat, " "),
                        getString(R.string.editgroup_view, " "),
                        getString(R.string.editgroup_remove, " ")
                };
                if (buddySQL.userEditName != null) {
                    userActionArray[0] = getString(R.string.editgroup_chat, buddySQL.userEditName);
                    userActionArray[1] = getString(R.string.editgroup_view, buddySQL.userEditName);
                    userActionArray[2] = getString(R.string.editgroup_remove, buddySQL.userEditName);
                } else {
                    try {
                        userActionArray[0] = getString(R.string.editgroup_chat, getData.getUserName(buddySQL.userNickName, buddySQL.userName));
                        userActionArray[1] = getString(R.string.editgroup_view, getData.getUserName(buddySQL.userNickName, buddySQL.userName));
                        userActionArray[2] = getString(R.string.editgroup_remove, getData.getUserName(buddySQL.userNickName, buddySQL.userName));
                    } catch (Exception ignored1) {
                        userActionArray[0] = getString(R.string.editgroup_chat, user.displayName);
                        userActionArray[1] = getString(R.string.editgroup_view, user.displayName);
                        userActionArray[2] = getString(R.string.editgroup_remove, user.displayName);
                    }
                }
                builder.setItems(userActionArray,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                switch (which) {
                                    case 0:
                                        // Asks another part of the app, through an in-package
                                        // broadcast, to open a personal chat with this buddy. It
                                        // passes the buddy's room id when known, the user id and
                                        // the chosen name, and then closes this screen.
                                        Intent intent = new Intent();
                                        intent.setAction("ACTION_START_NEW_CHAT");

                                        if (buddySQL.roomID != null) {
                                            intent.putExtra("roomId", buddySQL.roomID);
                                        }

                                        intent.putExtra("userId", user.userID.toString());


                                        if (buddySQL.userEditName != null) {
                                            intent.putExtra("userName", buddySQL.userEditName);
                                        } else {
                                            try {
                                                intent.putExtra("userName", getData.getUserName(buddySQL.userNickName, buddySQL.userName));
                                            } catch (Exception ignored) {
                                                intent.putExtra("userName", user.displayName);

                                            }
                                        }

                                        intent.putExtra("roomType", "personal");
                                        intent.setPackage(getPackageName());
                                        sendBroadcast(intent);

                                        finish();
                                        break;
                                    case 1:
                                        // Opens the user's own profile screen when the buddy is
                                        // the current user; otherwise it opens the name card with
                                        // the same name choice used for the labels.
                                        if (buddySQL.userID.toString().equals(
                                                SaveData
                                                        .getStringData("PREF_USER_ID"))) {
                                            intent = new Intent(EditGroupActivity.this, ProfileSelfInfoActivity.class);
                                            intent.putExtra("userId", buddySQL.userID.toString());
                                            startActivity(intent);
                                        } else {

                                            intent = new Intent(EditGroupActivity.this, UserNameCardActivity.class);
                                            intent.putExtra("userId", buddySQL.userID.toString());

                                            if (buddySQL.userEditName != null) {
                                                intent.putExtra("userName", buddySQL.userEditName);
                                            } else {
                                                try {
                                                    intent.putExtra("userName", getData.getUserName(buddySQL.userNickName, buddySQL.userName));
                                                } catch (Exception ignored) {
                                                    intent.putExtra("userName", user.displayName);
                                                }
                                            }
                                            startActivity(intent);
                                        }
                                        break;
                                    case 2:
                                        // Removal and leaving both go through the confirmation
                                        // dialog, which decides from the user id whether this is a
                                        // leave or a kick.
                                        removeHistoryDialog(position, user);
                                        break;
                                }
                            }
                        });

            } else {
                // Members who are not saved buddies have no edited name or nickname, so both
                // labels use getUserName with the display name passed twice, falling back to the
                // plain display name.
                userActionArray = new String[]{
                        getString(R.string.editgroup_add, " "),
                        getString(R.string.editgroup_remove, " ")
                };

                try {
                    userActionArray[0] = getString(R.string.editgroup_add, getData.getUserName(user.displayName, user.displayName));
                    userActionArray[1] = getString(R.string.editgroup_remove, getData.getUserName(user.displayName, user.displayName));
                } catch (Exception ignored1) {
                    userActionArray[0] = getString(R.string.editgroup_add, user.displayName);
                    userActionArray[1] = getString(R.string.editgroup_remove, user.displayName);
                }

                builder.setItems(userActionArray,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                switch (which) {
                                    // The first option opens the profile screen for the id, or the
                                    // name card without a userName extra.
                                    case 0:
                                        Intent intent;
                                        if (String.valueOf(user.userID).equals(
                                                SaveData
                                                        .getStringData("PREF_USER_ID"))) {
                                            intent = new Intent(EditGroupActivity.this, ProfileSelfInfoActivity.class);
                                            intent.putExtra("userId", String.valueOf(user.userID));
                                        } else {
                                            intent = new Intent(EditGroupActivity.this, UserNameCardActivity.class);
                                            intent.putExtra("userId", String.valueOf(user.userID));
                                        }
                                        startActivity(intent);
                                        break;
                                    case 1:
                                        removeHistoryDialog(position, user);
                                        break;
                                }
                            }
                        });
            }
        }
        // The result of create() is discarded; show() builds and shows its own dialog from the
        // builder.
        builder.create();
        builder.show();
    }

    /**
     * The public-group version of the member dialog. Tapping yourself shows nothing, since the
     * whole dialog is built and shown only inside the not-self branch, and no remove option is
     * offered.
     */
    private void selectPublicGroupUserAction(final int position, final JUser user) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        userActionArray = null;

        if (!user.userID.toString().equals(
                SaveData.getStringData("PREF_USER_ID"))) {

            buddySQL = BuddySQL.getUserById(user.userID.toString(), SaveData
                    .getStringData("PREF_USER_ID"));

            // Buddies get chat and view, with the same name order as in selectUserAction: edited
            // name, then nickname or user name, then display name.
            if (buddySQL != null) {
                userActionArray = new String[]{
                        getString(R.string.editgroup_chat, " "),
                        getString(R.string.editgroup_view, " ")
                };
                if (buddySQL.userEditName != null) {
                    userActionArray[0] = getString(R.string.editgroup_chat, buddySQL.userEditName);
                    userActionArray[1] = getString(R.string.editgroup_view, buddySQL.userEditName);
                } else {
                    try {
                        userActionArray[0] = getString(R.string.editgroup_chat, getData.getUserName(buddySQL.userNickName, buddySQL.userName));
                        userActionArray[1] = getString(R.string.editgroup_view, getData.getUserName(buddySQL.userNickName, buddySQL.userName));
                    } catch (Exception ignored1) {
                        userActionArray[0] = getString(R.string.editgroup_chat, user.displayName);
                        userActionArray[1] = getString(R.string.editgroup_view, user.displayName);
                    }
                }

                builder.setItems(userActionArray,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                switch (which) {
                                    case 0:
                                        Intent intent = new Intent();
                                        intent.setAction("ACTION_START_NEW_CHAT");

                                        if (buddySQL.roomID != null) {
                                            intent.putExtra("roomId", buddySQL.roomID);
                                        }
                                        intent.putExtra("userId", user.userID.toString());

                                        if (buddySQL.userEditName != null) {
                                            intent.putExtra("userName", buddySQL.userEditName);
                                        } else {
                                            try {
                                                intent.putExtra("userName", getData.getUserName(buddySQL.userNickName, buddySQL.userName));
                                            } catch (Exception ignored) {
                                                intent.putExtra("userName", user.displayName);

                                            }
                                        }
                                        intent.putExtra("roomType", "personal");
                                        intent.setPackage(getPackageName());
                                        sendBroadcast(intent);

                                        finish();
                                        break;
                                    case 1:
                                        Intent profileIntent;

                                        if (buddySQL.userID.toString().equals(
                                                SaveData
                                                        .getStringData("PREF_USER_ID"))) {
                                            profileIntent = new Intent(EditGroupActivity.this, ProfileSelfInfoActivity.class);
                                            profileIntent.putExtra("userId", buddySQL.userID.toString());
                                            startActivity(profileIntent);
                                        } else {
                                            profileIntent = new Intent(EditGroupActivity.this, UserNameCardActivity.class);
                                            profileIntent.putExtra("userId", buddySQL.userID.toString());

                                            if (buddySQL.userEditName != null) {
                                                profileIntent.putExtra("userName", buddySQL.userEditName);
                                            } else {
                                                try {
                                                    profileIntent.putExtra("userName", getData.getUserName(buddySQL.userNickName, buddySQL.userName));
                                                } catch (Exception ignored) {
                                                    profileIntent.putExtra("userName", user.displayName);
                                                }
                                            }
                                            startActivity(profileIntent);
                                        }
                                        break;
                                }
                            }
                        });
            } else {
                // A non-buddy gets a single option that opens a profile screen.
                userActionArray = new String[]{
                        getString(R.string.editgroup_add, " ")
                };

                try {
                    userActionArray[0] = getString(R.string.editgroup_add, getData.getUserName(user.displayName, user.displayName));
                } catch (Exception ignored1) {
                    userActionArray[0] = getString(R.string.editgroup_add, user.displayName);
                }

                builder.setItems(userActionArray,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                switch (which) {
                                    case 0:
                                        Intent intent;
                                        if (String.valueOf(user.userID).equals(
                                                SaveData
                                                        .getStringData("PREF_USER_ID"))) {
                                            intent = new Intent(EditGroupActivity.this, ProfileSelfInfoActivity.class);
                                            intent.putExtra("userId", String.valueOf(user.userID));
                                        } else {
                                            intent = new Intent(EditGroupActivity.this, UserNameCardActivity.class);
                                            intent.putExtra("userId", String.valueOf(user.userID));
                                        }
                                        startActivity(intent);
                                        break;
                                }
                            }
                        });
            }
            builder.create();
            builder.show();

        }
    }

    /**
     * Fetches profiles for the given ids. On result code 0 it replaces userList with the results
     * sorted by display name, updates the member count and refreshes the rows. A non-zero code
     * changes nothing, and a failure is only logged.
     */
    private void listUserProfile(String[] userIDs) {

        Service.listUserProfiles(userIDs, new DataHandler<JUserCover>(
                JUserCover.class) {
            @Override
            public void onSuccess(JUserCover data) {
                if (data.code == 0) {
                    // reset the original data first
                    userList.clear();
                    for (JUser user : data.results) {
                        userList.add(user);

                        // The sort runs after each insert, so the list is in order once the loop
                        // ends; for example, "bob", "Alice", "carol" ends as Alice, bob, carol.
                        Collections.sort(userList, new Comparator<JUser>() {
                            @Override
                            public int compare(JUser left, JUser right) {

                                // Names are lowercased before comparing, so the case of letters
                                // does not change the order.
                                if (left.displayName.toLowerCase() != null && left.displayName.toLowerCase() != null) {
                                    return left.displayName.toLowerCase()
                                            .compareTo(
                                                    right.displayName
                                                            .toLowerCase());
                                } else {
                                    return 0;
                                }


                            }
                        });
                    }
                    // The count is the size of the replaced list, so a repeated load does not add
                    // to the old total.
                    totalMember.setText(getString(R.string.group_members, userList.size()));
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                System.out.println("listUserProfile ????? 3 = " + t);
            }
        });
    }

    /**
     * Confirms a leave or kick. It cannot be dismissed by tapping outside, so one of the two
     * buttons must be pressed. For yourself, yes closes the screen and broadcasts a leave. For
     * others, yes drops the row locally, updates the count and broadcasts a kick with the member's
     * name and id.
     */
    private void removeHistoryDialog(final int position, final JUser user) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String scoreString = "";

        if (user.userID.toString().equals(
                SaveData.getStringData("PREF_USER_ID"))) {
            scoreString = getString(R.string.groupchat_leave);
        } else {
            // The resource string is used as a format pattern, with the member's name filling its
            // placeholder.
            scoreString = String.format(
                    getString(R.string.groupchat_remove_user),
                    getData.getUserName(user.displayName, user.displayName));
        }

        builder.setMessage(scoreString)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {


                                if (user.userID
                                        .toString()
                                        .equals(SaveData
                                                .getStringData("PREF_USER_ID"))) {
                                    // finish only schedules the close, so the leave broadcast
                                    // below is still sent.
                                    finish();
                                    Intent intent = new Intent();
                                    intent.setAction("ACTION_LEAVE_ROOM");
                                    intent.setPackage(getPackageName());
                                    sendBroadcast(intent);
                                } else {
                                    // position is the row index captured when the member was
                                    // tapped; it assumes userList has not been reloaded between
                                    // the tap and the confirmation.
                                    userList.remove(position);
                                    totalMember.setText(getString(R.string.group_members, userList.size()));
                                    adapter.notifyDataSetChanged();

                                    System.out.println("kickOutFromRoom kickOutFromRoom kickOutFromRoom");

                                    Intent intent = new Intent();
                                    intent.setAction("ACTION_KICK_OUT_FROM_ROOM");
                                    intent.putExtra("kickerName", getData.getUserName(user.displayName, user.displayName));
                                    intent.putExtra("kickerId", user.userID.toString());
                                    intent.setPackage(getPackageName());
                                    sendBroadcast(intent);
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Reached from the exit button; it gives the same confirmation and leave broadcast as choosing
     * yourself in the member dialog.
     */
    private void leaveGroupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String scoreString;
        scoreString = getString(R.string.groupchat_leave);

        builder.setMessage(scoreString)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                                Intent intent = new Intent();
                                intent.setAction("ACTION_LEAVE_ROOM");
                                intent.setPackage(getPackageName());
                                sendBroadcast(intent);
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Opens the custom gallery in single-image mode. It is not started for a result; the chosen
     * path comes back through the ACTION_CUSTOM_GALLERY_SELECTED broadcast, tagged with this
     * class's simple name.
     */
    private void doPickPhotoAction() {

        Intent intent = new Intent(this, CustomGalleryActivity.class);
        intent.putExtra(MediaChooserConstants.CHOOSE_TYPE, MediaChooserConstants.CHOOSE_SINGLE);
        intent.putExtra(MediaChooserConstants.GALLERY_TYPE, MediaChooserConstants.GALLERY_IMAGE);
        intent.putExtra("className", this.getClass().getSimpleName());

        startActivity(intent);
    }

    /**
     * Every result, including a cancel, is first rebroadcast in-package with the request code as
     * the action; for example, a crop result sends action "1004". Then 1002 handles a camera
     * photo, 1003 a gallery URI, and 1004 the cropped image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        System.out.println("have call");

        Intent myIntent;
        myIntent = new Intent();
        myIntent.setAction(String.valueOf(requestCode));
        myIntent.setPackage(getPackageName());
        sendBroadcast(myIntent);

        if (resultCode == RESULT_CANCELED) {
            return;
        }


        // camera picture
        if (requestCode == 1002) {
            try {
                cameraGalleryModel.saveImage(
                        cameraGalleryModel
                                .rotatedImage(SDService.downloadPath("avatar")),
                        SDService.downloadPath("avatar"),
                        new MyAction() {
                            @Override
                            public void onSuccess() {
                                System.out.println("ERROR2");

                                // Passes 5, 5 where the gallery broadcast path passes 1, 1; the
                                // last two arguments are again half the screen width.
                                Intent intent = cameraGalleryModel
                                        .getCropImageIntent(5, 5, getData
                                                .getScreenW() >> 1, getData
                                                .getScreenW() >> 1);

                                startActivityForResult(
                                        intent,
                                        1004);
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The gallery and crop branches run only when the result intent is present.
        if (intent != null) {

            if (requestCode == 1003) {
                cameraGalleryModel.sampleSize = 0;
                cameraGalleryModel.imageFitter(intent.getData(),
                        SDService.downloadPath("avatar"), new MyAction() {

                            @Override
                            public void onSuccess() {
                                Intent intent = cameraGalleryModel
                                        .getCropImageIntent(5, 5, getData
                                                .getScreenW() >> 1, getData
                                                .getScreenW() >> 1);

                                startActivityForResult(
                                        intent,
                                        1004);
                            }
                        });
            }

            // cropped image
            try {
                // The cropped image is decoded from cameraGalleryModel.photoUri, not from the
                // result intent, so a restored photoUri after recreation still works here.
                // CENTER_INSIDE keeps the whole crop visible inside the avatar.
                if (requestCode == 1004
                        && cameraGalleryModel.photoUri != null) {
                    Bitmap bitmap = cameraGalleryModel
                            .decodeUriAsBitmap(cameraGalleryModel.photoUri);

                    if (bitmap != null) {
                        avatar.setImageBitmap(bitmap);
                        avatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled here and returns true; every other item uses the
        // superclass's answer.
        boolean super_result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                // Hides the keyboard for whichever view still has focus; when nothing has focus
                // there is no window token, and the hide call is skipped.
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                View focus = ((Activity) context).getCurrentFocus();
                if (focus != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            default:
                super_result = super.onOptionsItemSelected(item);
                break;
        }
        return super_result;
    }


    @Override
    public void onClick(final View v) {
        // Only the four views given this listener in init arrive here, and they do so only for
        // groups that are not public.
        switch (v.getId()) {

            case R.id.avatar:

                doPickPhotoAction();

                break;

            case R.id.invite_btn:
                Intent intent = new Intent(this, InviteRoomActivity.class);
                intent.putExtra("roomId", roomId);
                startActivity(intent);
                break;
            case R.id.ok_btn:
                // A blank or spaces-only name is rejected with a toast and nothing is sent.
                if (groupName.getText().toString().trim().length() > 0) {
                    // With no picked file, only the name is sent, with a null image id. Otherwise
                    // the file is uploaded first and the returned id is sent along with the name.
                    if (cameraGalleryModel.picFile == null
                            || cameraGalleryModel.picFile.toString().trim()
                            .length() == 0) {
                        DialogValidation.loadingShow(this);

                        // The record is read fresh so that the save in the callback writes onto
                        // the stored copy.
                        historySQL = HistorySQL.getDataByRoomId(roomId,
                                SaveData.getStringData("PREF_USER_ID"));

                        SocketService.editRoom(historySQL.roomId,
                                groupName.getText().toString(), null,
                                new MyAction() {

                                    @Override
                                    public void onSuccess() {

                                        // The local record is updated only after the server
                                        // accepts the edit.
                                        historySQL.roomName = groupName.getText().toString();
                                        historySQL.save();

                                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                                Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                                        finish();


                                        // Tells other screens the new room name through an
                                        // in-package broadcast; this happens after finish, which
                                        // only schedules the close.
                                        Intent intent = new Intent();
                                        intent.setAction("ACTION_GROUP_CHAT_UPDATE");
                                        intent.putExtra("roomName", groupName.getText().toString());
                                        intent.setPackage(getPackageName());
                                        sendBroadcast(intent);

                                        DialogValidation.loadingDismiss();
                                    }
                                });

                    } else {
                        DialogValidation.loadingShow(this);
                        ServiceHttpPost.sendFile(null, cameraGalleryModel.picFile, new DataHandler<JUpload>(
                                JUpload.class) {
                            @Override
                            public void onSuccess(JUpload data) {
                                // The loading dialog is closed once the upload returns, before the
                                // room edit is sent, so no dialog shows during the second call.
                                DialogValidation.loadingDismiss();

                                historySQL = HistorySQL.getDataByRoomId(roomId,
                                        SaveData.getStringData("PREF_USER_ID"));

                                SocketService.editRoom(historySQL.roomId,
                                        groupName.getText().toString(),
                                        data.id, new MyAction() {

                                            @Override
                                            public void onSuccess() {

                                                // The follow-up work touches views, Glide and the
                                                // keyboard, so it is posted to the main thread
                                                // whatever thread the callback runs on.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Saves the uploaded file's id with the new name, so
                                                        // the record and the avatar URL both refer to the
                                                        // new picture.
                                                        historySQL.roomImgId = data.id;

                                                        historySQL.roomName = groupName.getText().toString();
                                                        historySQL.save();

                                                        Glide.with(context)
                                                                .load(Service.getChatAbsoluteUrl("/api/file/download/" + historySQL.roomImgId + "?api_key=special-key"))
                                                                .centerCrop()
                                                                .placeholder(R.mipmap.placeholder_group)
                                                                .crossFade()
                                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                                .into(avatar);

                                                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                                                Context.INPUT_METHOD_SERVICE);
                                                        imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                                                        finish();


                                                        Intent intent = new Intent();
                                                        intent.setAction("ACTION_GROUP_CHAT_UPDATE");
                                                        intent.putExtra("roomName", groupName.getText().toString());
                                                        intent.setPackage(getPackageName());
                                                        sendBroadcast(intent);
                                                    }
                                                });

                                            }
                                        });
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                // On an upload failure the record and the screen stay as they
                                // were, and picFile is kept, so pressing OK again uploads the same
                                // file.
                                DialogValidation.loadingDismiss();
                                Toast.makeText(EditGroupActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    Toast.makeText(this, getString(R.string.room_name_cannot_empty), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.exit_btn:
                // Leaving always goes through the confirmation dialog; nothing is sent until yes
                // is pressed.
                leaveGroupDialog();
                break;
        }
    }
}
