/*
 * An activity styled as a dialog that creates a group chat from a room name and an optional avatar
 * picture. Tapping the avatar opens the custom gallery, whose selection comes back as a broadcast;
 * the image is scaled, sent to a crop activity under request 1004, and the crop result is shown in
 * the avatar view. Tapping OK uploads the picture file first, if cameraGalleryModel holds one, and
 * then asks SocketService to create the room for MyActivity.users. After that it saves the room
 * locally, opens ChatActivity, broadcasts ACTION_CREATED_ROOM and finishes. cameraGalleryModel
 * keeps photoUri and picFile between these steps, and photoUri is saved and restored when the
 * activity is recreated.
 */
package com.oblalor.speedgcn.view.chat;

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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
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

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateChatUserListDialog extends Activity implements View.OnClickListener{
	CameraGalleryModel cameraGalleryModel ;
	ImageView avatar;
	GroupListSQL groupList;
	TextView cancelBtn,okBtn;
	MyApplication getData;

	AlertDialog.Builder builder;
	
	ProgressDialog dialog;
	EditText roomName;
	/**
	 * onResume runs every time the activity returns to the foreground, so this flag stops a second
	 * registration; it is never cleared, so the receiver stays registered until onDestroy.
	 */
	private boolean receiverRegistered;
	/**
	 * The gallery broadcast is handled only when its className extra equals this class's simple
	 * name, which doPickPhotoAction sends, so selections made for other screens are ignored.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if(intent.getAction().equals("ACTION_CUSTOM_GALLERY_SELECTED")&&
				CreateChatUserListDialog.this.getClass().getSimpleName().equals(intent.getStringExtra("className"))){
				ArrayList<String> imagePathList = intent.getStringArrayListExtra("imagePathList");
				// A null or empty list is ignored, and only the first path is used because the
				// gallery is opened in single-choice mode.
				if(imagePathList!=null&&imagePathList.size()!=0){
					cameraGalleryModel.sampleSize = 0;
					cameraGalleryModel.imageFitter(Uri.fromFile(new File(imagePathList.get(0))),SDService.downloadPath("avatar.jpg"), new MyAction() {
						@Override
					public void onSuccess() {
							// The crop uses a 1:1 aspect and a square output of half the screen
							// width: on a 1080 px wide screen, 1080>>1 gives 540x540. The result
							// arrives in onActivityResult with request code 1004.
							Intent intent = cameraGalleryModel.getCropImageIntent(1, 1, getData.getScreenW()>>1, getData.getScreenW()>>1);
							startActivityForResult(intent, 1004);
					}});
				}
			}
		}
	};
	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, for example when registration failed in onResume, so the exception is
		// swallowed.
		try {
			if(broadcastReceiver!=null){
				unregisterReceiver(broadcastReceiver);
			}
		} catch (Exception e) {}
		super.onDestroy();
	}
	@Override
	public void onResume() {
		IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction("ACTION_CUSTOM_GALLERY_SELECTED");
		try {
			if(broadcastReceiver!=null && !receiverRegistered){
				// From API 33 the receiver is registered as not exported, so only this app can
				// reach it; older versions limit senders to holders of the app's broadcast
				// permission.
				if (Build.VERSION.SDK_INT >= 33) {
					registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					registerReceiver(broadcastReceiver, intentFilter, AppConstant.BROADCAST_PERMISSION, null);
				}
				receiverRegistered = true;
			}
		} catch (Exception e) {	}
		super.onResume();
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	super.onCreate(savedInstanceState);
    	this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    	setContentView(R.layout.dialog_create_chat_userlist);
        // Full width and wrap-content height, together with the transparent background, make the
        // activity look like a dialog.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	getData = (MyApplication) getApplication();
    	cameraGalleryModel = new CameraGalleryModel(this, getData.getScreenW(), getData.getScreenH());
    	init();
    	if(savedInstanceState != null){
			//Set photo uri if the activity is recreated
			if(savedInstanceState.getString("photoUri")!=null){
				System.out.println("message = "+savedInstanceState.getString("photoUri"));
				cameraGalleryModel.photoUri = Uri.parse(savedInstanceState.getString("photoUri"));
				// picFile is rebuilt from the restored URI's path, so a later upload or crop
				// result still finds the image after recreation.
				cameraGalleryModel.picFile = new File(cameraGalleryModel.photoUri.getPath());
			}
    	}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//Save photoUri for activity recreation
		if(cameraGalleryModel.photoUri!=null)
			outState.putString("photoUri", cameraGalleryModel.photoUri.toString());
	}
	
	private void init(){
    	
    	
		avatar = (ImageView) findViewById(R.id.avatar);
    	roomName = (EditText) findViewById(R.id.roomname);
    	cancelBtn = (TextView) findViewById(R.id.cancel_btn);
    	okBtn = (TextView) findViewById(R.id.ok_btn);

    	// The avatar is a square a quarter of the screen width: 1080 px gives 270x270.
    	LoadResImage.resizeImageView(avatar, getData.getScreenW()/4, getData.getScreenW()/4);
    	
		avatar.setOnClickListener(this);
    	cancelBtn.setOnClickListener(this);
    	okBtn.setOnClickListener(this);   	

	}
	
	private void createGroupChat(){
		// A name that is empty or only whitespace creates nothing and shows a warning instead.
		if(roomName.getText().toString().trim().length()>0){
			if(cameraGalleryModel.picFile!=null&&cameraGalleryModel.picFile.toString().trim().length()!=0){
				setUpLoading();
				// The upload runs first because the room needs the uploaded file's id; the loading
				// dialog covers the wait.
				ServiceHttpPost.sendFile(null,cameraGalleryModel.picFile, new DataHandler<JUpload>(JUpload.class) {
					@Override
					public void onSuccess(final JUpload data) {
						dismissLoading();
						getData.hideKeyboard(CreateChatUserListDialog.this);
						// The room is created only after the upload, so its id can go to the server
						// as the room's picture and to ChatActivity as imgID.
						SocketService.createRoom(MyActivity.users, roomName.getText().toString(), data.id, new SocketAction(){
							@Override
							public void onSuccess(JSONObject json) throws JSONException {
								super.onSuccess(json);
								GroupListSQL groupList = new GroupListSQL();
								groupList.roomType = "group";
								groupList.roomName = roomName.getText().toString();
								// getString throws JSONException when the reply has no "room" key,
								// and onSuccess declares that exception.
								groupList.roomId = json.getString("room");
								groupList.save();
								Intent intent = new Intent(CreateChatUserListDialog.this,ChatActivity.class);
								intent.putExtra("action", "createRoom");
								intent.putExtra("roomType", "group");
								intent.putExtra("roomId", json.getString("room"));
								intent.putExtra("userName", roomName.getText().toString() );
								intent.putExtra("imgID", data.id);
								startActivity(intent);
								Intent roomCreatedIntent = new Intent();
								roomCreatedIntent.setAction("ACTION_CREATED_ROOM");
								// Any registered receiver is told that a room now exists.
								sendBroadcast(roomCreatedIntent);
								// Finishing after starting ChatActivity means pressing back does
								// not return to this dialog.
								finish();
							}});
					}
					@Override
					public void onFailure(Throwable e) {
						// When the upload fails, no room is created and the dialog stays open, so
						// the user can press OK again.
						dismissLoading();
						Toast.makeText(CreateChatUserListDialog.this,getString(R.string.server_error), Toast.LENGTH_SHORT).show();
					}
				});
			}
			else{
				getData.hideKeyboard(CreateChatUserListDialog.this);
				// Without a picture the room is created with a null image id, and ChatActivity
				// receives no imgID extra.
				SocketService.createRoom(MyActivity.users, roomName.getText().toString(), null, new SocketAction(){
					@Override
					public void onSuccess(JSONObject json) throws JSONException {
						System.out.println("TESTING NO PICTURE JSON>>>>>>>>"+json);
						super.onSuccess(json);
							GroupListSQL groupList = new GroupListSQL();
							groupList.roomType = "group";
							groupList.roomName = roomName.getText().toString();
							groupList.roomId = json.getString("room");
							groupList.save();
							System.out.println("blabla");
							Intent intent = new Intent(CreateChatUserListDialog.this,ChatActivity.class);
							intent.putExtra("action", "createRoom");
							intent.putExtra("roomType", "group");
							intent.putExtra("roomId", json.getString("room"));
							intent.putExtra("userName", roomName.getText().toString());
							startActivity(intent);
							Intent roomCreatedIntent = new Intent();
							roomCreatedIntent.setAction("ACTION_CREATED_ROOM");
							sendBroadcast(roomCreatedIntent);
							finish();
					}});
			}
		}
		else {
			Toast.makeText(this, R.string.dialog_groupchat_warning, Toast.LENGTH_SHORT).show();
		}
	}
	public ProgressDialog setUpLoading(){
		// The dialog is indeterminate and can be cancelled by the user; it is kept in a field so
		// dismissLoading can close it.
		dialog =  ProgressDialog.show(this, null, getString(R.string.footer_loading_data), true);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setCancelable(true); 
		if(!dialog.isShowing()){dialog.show();}
		return dialog;
	}
	/**
	 * The dialog field must already be set by setUpLoading before this is called.
	 */
	public ProgressDialog dismissLoading(){
		if(dialog.isShowing()){dialog.dismiss();}
		return dialog;
	}
	private void doPickPhotoAction() {
		Intent i = new Intent(this, CustomGalleryActivity.class);
		i.putExtra(MediaChooserConstants.CHOOSE_TYPE,
				MediaChooserConstants.CHOOSE_SINGLE);
		i.putExtra(MediaChooserConstants.GALLERY_TYPE,
				MediaChooserConstants.GALLERY_IMAGE);
		i.putExtra("className",this.getClass().getSimpleName());
		// The activity is started with startActivity, not startActivityForResult, so the selection
		// comes back through the broadcast receiver and not onActivityResult.
		startActivity(i);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			System.out.println("have call");
			Intent myIntent = new Intent();
			// This broadcast, whose action is the request code as a string, is sent before the
			// cancel check, so it goes out even when the result is cancelled.
			myIntent.setAction(String.valueOf(requestCode));
			sendBroadcast(myIntent);
		if (resultCode == RESULT_CANCELED)
			return;
	
			
			if(requestCode == 1002){ 
			try {
					// For 1002 the image at the "avatar" download path is rotated, saved back to
					// the same path, and then sent to the crop step.
					cameraGalleryModel.saveImage(cameraGalleryModel.rotatedImage(SDService.downloadPath("avatar")), SDService.downloadPath("avatar"), new MyAction() {
						@Override
						public void onSuccess() {
							System.out.println("ERROR2");
								Intent intent = cameraGalleryModel.getCropImageIntent(1, 1, getData.getScreenW()>>1, getData.getScreenW()>>1);
								startActivityForResult(intent, 1004);
						}});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Requests 1003 and 1004 need a result intent; a null data skips both, while 1002 above
		// does not need one.
		if(data!=null){
			if (requestCode == 1003) {
					cameraGalleryModel.sampleSize = 0;
					// The picked content URI is fitted into the "avatar" download path and then
					// cropped like the gallery selection.
					cameraGalleryModel.imageFitter(data.getData(),SDService.downloadPath("avatar"), new MyAction() {
						@Override
					public void onSuccess() {
							Intent intent = cameraGalleryModel.getCropImageIntent(1, 1, getData.getScreenW()>>1, getData.getScreenW()>>1);
							startActivityForResult(intent, 1004);
					}});
			}
			try {
					// The bitmap is read from photoUri; when decoding returns null, the avatar
					// keeps its previous image.
					if(requestCode == 1004 && cameraGalleryModel.photoUri!=null){
						Bitmap bitmap = cameraGalleryModel.decodeUriAsBitmap(cameraGalleryModel.photoUri);
						if(bitmap != null){
							  avatar.setImageBitmap(bitmap);
						}
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar:
			doPickPhotoAction();
			break;
			
		case R.id.cancel_btn:
			// The keyboard is hidden before finishing so it does not stay open over the screen
			// underneath.
			getData.hideKeyboard(this);
			finish();
			break;
		case R.id.ok_btn:
			createGroupChat();
			break;
		default:
			break;
		}
	}

}
