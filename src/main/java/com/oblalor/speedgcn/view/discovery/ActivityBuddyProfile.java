/*
 * Shows another user's profile from the userId and userName intent extras and lets the viewer send
 * a friend request with a greeting. A successful request pushes a socket notice to that user,
 * broadcasts ACTION_ADDED_FRIEND and closes the screen. Error codes 1001 and 1003 show a dialog
 * that closes the screen when confirmed. Other codes and network failures only hide the loading
 * indicator, leaving the screen open.
 */
package com.oblalor.speedgcn.view.discovery;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.signature.StringSignature;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.model.socket.SocketService;

public class ActivityBuddyProfile extends MyActivity {

	String userId;
	ImageView avatar;
	TextView userName;
	TextView addBtn;
	EditText greeting;
	String userNameStr;
	BuddySQL buddySQL;
	
	@TargetApi(11)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buddy_profile);
		
		// The userId extra builds both the avatar URL and the friend request.
		userId = getIntent().getStringExtra("userId");
		userNameStr = getIntent().getStringExtra("userName");
		setActionBarTitle(userNameStr);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// getData is not declared in this class, so this assigns an inherited field.
		getData = (MyApplication)getApplicationContext();
		
		avatar = (ImageView)findViewById(R.id.avatar);
		userName = (TextView)findViewById(R.id.username);
		addBtn = (TextView)findViewById(R.id.add_btn);
		greeting = (EditText)findViewById(R.id.greeting);

		userName.setText(userNameStr);
		
		// The avatar is a square a quarter of the screen width wide, so a 1080-pixel screen gives
		// 270 by 270.
		LoadResImage.resizeImageView(avatar, getData.getScreenW()/4, getData.getScreenW()/4);
		
		// The time-based signature gives each load a new cache key, so the avatar is fetched again
		// each time instead of coming from the disk cache.
		Glide.with(this)
			 .load(Service.getUserIconAbsoluteUrl(userId) + "/" + getData.getAvatarSize())
			 .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
			 .placeholder(R.mipmap.placeholder_user)
			 .centerCrop()
			 .crossFade()
			 .diskCacheStrategy(DiskCacheStrategy.ALL)
			 .transform(new BitmapTransformation[]{new GlideRoundTransform(this,10)})
			 .into(avatar);
		
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addFriend();
			}
		});
	}
	
	private void addFriend(){
		// Every branch of onSuccess and onFailure below dismisses this loading indicator.
		DialogValidation.loadingShow(this);
		String greedingStr = greeting.getText().toString();
		Service.requestBuddy(userId,greedingStr,new DataHandler<Transporter>(Transporter.class) {
			@Override
			public void onSuccess(Transporter data) {
				switch (data.code) {
					case 0:

						// The target user is notified over the socket before the broadcast goes
						// out and the screen closes.
						SocketService.pushMessage(userId, "requestfriend");

						Intent intent = new Intent();
						intent.setAction("ACTION_ADDED_FRIEND");
						sendBroadcast(intent);

						DialogValidation.loadingDismiss();
						finish();

						break;
					case 1001:
						DialogValidation.loadingDismiss();
						unSearchDialog(R.string.cant_search_this_friend_1012);
						break;
					case 1003:
						DialogValidation.loadingDismiss();
						unSearchDialog(R.string.cant_add_this_friend_1003);
						break;
					default:
						DialogValidation.loadingDismiss();
						break;
				}
			}
			@Override
			public void onFailure(Throwable throwable){
				System.out.println("Error = "+ throwable.toString());
				DialogValidation.loadingDismiss();
			}
		});
	}



	/**
	 * The dialog cannot be cancelled, so its only button, which closes the activity, is the only
	 * way out.
	 */
	private void unSearchDialog(int msgId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msgId)
				.setCancelable(false)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // The action bar's up arrow behaves like the back button.
	    case android.R.id.home:
	        onBackPressed();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
}
