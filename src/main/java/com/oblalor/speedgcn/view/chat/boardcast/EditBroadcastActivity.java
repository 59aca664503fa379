/*
 * Lets the user edit a chat broadcast list. On creation it reads the room and broadcast ids from
 * the launching intent, shows the list's stored name from the local history table and fetches the
 * member list from the server into a ListView. Tapping a member opens either a chat, profile and
 * remove menu or a removal confirmation; the buttons rename the list, delete it or open the invite
 * screen. Each server call starts the shared API countdown timer, and each response path stops it.
 * Invite and kick-out broadcasts make this screen reload its members, while rename, chat and
 * delete events are broadcast to other screens.
 */
package com.oblalor.speedgcn.view.chat.boardcast;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.CameraGalleryModel;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SDService;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.db.ExternalBuddiesSQL;
import com.oblalor.speedgcn.model.db.HistorySQL;
import com.oblalor.speedgcn.model.json.JExternalBuddies;
import com.oblalor.speedgcn.model.json.JUser;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.model.json.UserCovers;
import com.oblalor.speedgcn.view.socialfeed.home.HomeNewFeedActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EditBroadcastActivity extends MyActivity implements View.OnClickListener{

	EditBroadcastAdapter adapter;
	/**
	 * Labels for the member menu, rebuilt on every tap. Index 0 is chat, 1 is view profile and 2
	 * is remove, matching the cases in the dialog's click handler.
	 */
	String[] userActionArray;
	ListView listview;
	CameraGalleryModel cameraGalleryModel;
	
	/**
	 * Temporary holder used only while userList is rebuilt; it is set back to null after each add.
	 */
	UserGroup userGroup;
	/**
	 * roomId keys the local history record, while broadcastId is the id sent to every server call
	 * for this list.
	 */
	String roomId, broadcastId;
	
	EditText groupName;
	TextView totalMember, createdDate, okBtn, exitBtn;
	ImageView inviteBtn;
	
	AlertDialog.Builder builder;
	
	Button mTryAgain;
	LinearLayout mTryAgainLayout;
	ProgressBar mProgressBar;
	RelativeLayout loadingLayout;

    /**
     * Set only after registerReceiver succeeds, so repeated onResume calls register once, and a
     * failed attempt is retried on the next resume.
     */
    private boolean receiverRegistered;

    /**
     * Reloads the member list from the server on invite or kick-out events. This includes the
     * kick-out broadcast this screen sends itself after a removal, so each removal is followed by
     * a fresh load.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	if(intent.getAction().equals("ACTION_INVITE_BROADCAST") || intent.getAction().equals("ACTION_KICK_OUT_BROADCAST")){
        		listUserProfile();
        	}
        }
    };

	/**
	 * Holds registered users first and then non-registered contacts, in server order. The adapter
	 * is built over this same list, so row positions equal indexes here and it must be changed in
	 * place.
	 */
	List<UserGroup> userList = new ArrayList<>();
	final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm aa - dd/MM/yyyy");
	Date d = new Date();

    @Override
    protected void onDestroy() {
    	// unregisterReceiver throws IllegalArgumentException for a receiver that was never
    	// registered, which happens if registration failed in onResume, so the call is guarded.
    	try {
    		if(broadcastReceiver!= null)
    			unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
		}
        
        super.onDestroy();
    }
    
    @Override
    public void onResume()
    {
     // The receiver is registered on the first resume and is only unregistered in onDestroy.
     IntentFilter filter = new IntentFilter();
     filter.addAction("ACTION_INVITE_BROADCAST");
     filter.addAction("ACTION_KICK_OUT_BROADCAST");
     
     try {
    	 if(broadcastReceiver!= null && !receiverRegistered) {
    		 registerReceiver(broadcastReceiver, filter);
    		 receiverRegistered = true;
    	 }
       } catch(Exception e) {
          /* ignore */
       }
     super.onResume();
    }
	
	@TargetApi(11)
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so that the inflated
        // views use it.
        setTheme(R.style.Theme_Example_No_ActionBar);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_editbroadcast);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		TextView mActionBarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		mActionBarTitle.setText(getString(R.string.edit_broadcast));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setActionBarTitle(null);
		// init must run before the restore block below, because it creates the cameraGalleryModel
		// that the restored Uri is written into.
		init();
		if (savedInstanceState != null) {

			if (savedInstanceState.getString("photoUri") != null) {

				System.out.println("message = " + savedInstanceState.getString("photoUri"));

				// Restores the camera output target saved in onSaveInstanceState. picFile is
				// rebuilt from the path of the file Uri, which points at the file created in
				// doPickPhotoAction.
				cameraGalleryModel.photoUri = Uri.parse(savedInstanceState.getString("photoUri"));
				cameraGalleryModel.picFile = new File(cameraGalleryModel.photoUri.getPath());

			}
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only a pending camera target is saved. Without it, a recreated activity would no longer
		// know which file the camera was told to write to.
		if (cameraGalleryModel.photoUri != null)
			outState.putString("photoUri", cameraGalleryModel.photoUri.toString());
	}

	private void init(){
		
		// The camera and gallery helper is sized to the screen dimensions that getData reports.
		cameraGalleryModel = new CameraGalleryModel(EditBroadcastActivity.this, getData.getScreenW(), getData.getScreenH());
		
    	// Both ids come only from the launching intent, and every later lookup and server call
    	// uses them as they are.
    	roomId = getIntent().getStringExtra("roomId");
    	broadcastId = getIntent().getStringExtra("broadcastId");

		listview = (ListView)findViewById(R.id.listview);
		groupName = (EditText)findViewById(R.id.groupname);
		okBtn = (TextView)findViewById(R.id.ok_btn);
		inviteBtn = (ImageView)findViewById(R.id.invite_btn);
		exitBtn = (TextView)findViewById(R.id.exit_btn);
		totalMember = (TextView)findViewById(R.id.total_member);
		createdDate = (TextView)findViewById(R.id.create_date);
		mTryAgain = (Button) findViewById(R.id.tryAgain);
		mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
		
		createdDate.setVisibility(View.GONE);
		// Shows a count of 0 until listUserProfile returns; the created date stays hidden on this
		// screen.
		totalMember.setText(getString(R.string.group_members, "0"));
		
		doPickPhotoAction();
				
        // Reads the history record for this room and the logged-in user. Its roomName fills the
        // edit box, and the same table is later updated by the rename and by the member load.
        historySQL = HistorySQL.getDataByRoomId(roomId, SaveData.getStringData("PREF_USER_ID"));
        groupName.setText(historySQL.roomName);
        
        inviteBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        exitBtn.setOnClickListener(this);
        
		adapter = new EditBroadcastAdapter(EditBroadcastActivity.this, userList);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
				// The position and the item come from the same list, and the position is passed on
				// so a confirmed removal can drop that row.
				selectUserAction(position, userList.get(position));
			}
		});
		
		mTryAgain.setOnClickListener(this);

        listUserProfile();
		
	}
	
	/**
	 * Chooses what a tap on a member does. A member found in the local buddy table gets a
	 * three-item menu; anyone else goes straight to the removal confirmation.
	 */
	private void selectUserAction(int position, UserGroup user)
	{
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        userActionArray = null;

        // Registered users are looked up by user id, first in the buddy table and then in the
        // external buddy table. Contacts are looked up in the external buddy table by contact id.
        if(user.ExistingUsers!=null)
        {
            buddySQL = BuddySQL.getUserById(user.ExistingUsers.userID.toString(), SaveData.getStringData("PREF_USER_ID"));
            if(buddySQL==null)
            {
                externalBuddiesSQL = ExternalBuddiesSQL.getUserByUserID(user.ExistingUsers.userID.toString(), SaveData.getStringData("PREF_USER_ID"));
            }
        }
        else
        {
            // buddySQL is reset so a buddy from an earlier tap cannot be reused. When a buddy is
            // found, externalBuddiesSQL keeps its old value, but removeHistoryDialog only reads it
            // when buddySQL is null.
            buddySQL = null;
            externalBuddiesSQL = ExternalBuddiesSQL.getUserByContactID(user.NotExistingUsers.ContactID, SaveData.getStringData("PREF_USER_ID"));
        }

		if (buddySQL != null)
        {
			userActionArray = new String[3];

			// Display name order: the user's own edit name, else getData.getUserName from the
			// nickname and name, and the nickname alone if that call throws. The chat and profile
			// cases below pick userName in the same order.
			if(buddySQL.userEditName!=null){
				userActionArray[0] = getString(R.string.editgroup_chat, buddySQL.userEditName);
				userActionArray[1] = getString(R.string.editgroup_view, buddySQL.userEditName);
				userActionArray[2] = getString(R.string.editgroup_remove, buddySQL.userEditName);
			}
			else{
                try{
                    userActionArray[0] = getString(R.string.editgroup_chat, getData.getUserName(buddySQL.userNickName, buddySQL.userName));
                    userActionArray[1] = getString(R.string.editgroup_view, getData.getUserName(buddySQL.userNickName, buddySQL.userName));
                    userActionArray[2] = getString(R.string.editgroup_remove, getData.getUserName(buddySQL.userNickName, buddySQL.userName));
                } catch (Exception e) {
                    userActionArray[0] = getString(R.string.editgroup_chat, buddySQL.userNickName);
                    userActionArray[1] = getString(R.string.editgroup_view, buddySQL.userNickName);
                    userActionArray[2] = getString(R.string.editgroup_remove, buddySQL.userNickName);
                }

			}
			
			// The click handler reads the buddySQL and externalBuddiesSQL fields when the item is
			// clicked, not when the dialog was built.
			builder.setItems(userActionArray, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						// Asks another screen, through a broadcast, to open a personal chat with
						// this buddy. The room id is added only when one is already known; finish
						// then closes this editor.
						Intent intent = new Intent();
						intent.setAction("ACTION_START_NEW_CHAT");
						if(buddySQL.roomID!=null){
                            intent.putExtra("roomId", buddySQL.roomID);
                        }
						intent.putExtra("userId", buddySQL.userID.toString());

                        if(buddySQL.userEditName!=null){
                            intent.putExtra("userName", buddySQL.userEditName);
                        }
                        else{
                            try{
                                intent.putExtra("userName", getData.getUserName(buddySQL.userNickName, buddySQL.userName));
                            } catch (Exception e){
                                intent.putExtra("userName", buddySQL.userNickName);
                            }
                        }
						intent.putExtra("roomType", "personal");
						sendBroadcast(intent);
						finish();

						break;
					case 1:
						// Opens the buddy's social feed and keeps this editor open underneath.
						Intent newsfeed = new Intent(EditBroadcastActivity.this, HomeNewFeedActivity.class);
						newsfeed.putExtra("userId", buddySQL.userID.toString());

                        if(buddySQL.userEditName!=null){
                            newsfeed.putExtra("userName", buddySQL.userEditName);
                        }
                        else{
                            try{
                                newsfeed.putExtra("userName", getData.getUserName(buddySQL.userNickName, buddySQL.userName));
                            } catch (Exception e){
                                newsfeed.putExtra("userName", buddySQL.userNickName);
                            }
                        }
						
						startActivity(newsfeed);
						break;
					case 2:						
						removeHistoryDialog(position, buddySQL, externalBuddiesSQL);
						break;
					default:
						break;
					}
				}
				
			});			
			
			builder.create();
			builder.show();
		}
		else
		{
			removeHistoryDialog(position, buddySQL, externalBuddiesSQL);
		}
	}

    /**
     * Renames the list on the server and then in the local history. Nothing is sent when no
     * network is available.
     */
    void editBroadcastGroup(String broadcastName){

        if(!InternetChecking.isNetworkAvailable(EditBroadcastActivity.this))
            getData.noInternetDialog.show();
        else{
            // The action given to the timer shows the connection error and dismisses the loading
            // dialog. Every response path below calls stopAPICountDownTimer.
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();

                    DialogValidation.showOneButtonDialog(EditBroadcastActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
            DialogValidation.loadingShow(EditBroadcastActivity.this);

        // This call sits inside the else branch, so it runs only when the network check passes.
        com.oblalor.speedgcn.model.Service.editBroadcastGroup(broadcastId, broadcastName, new DataHandler<Transporter>(Transporter.class) {
            @Override
            public void onSuccess(Transporter data) {
                // A code of 0 means success. The saved and broadcast name is read from the edit
                // box when the response arrives, not taken from broadcastName.
                if(data.code == 0){
                    historySQL = HistorySQL.getDataByRoomId(roomId, SaveData.getStringData("PREF_USER_ID"));

                    if(historySQL!=null){
                        historySQL.roomName = groupName.getText().toString();
                        historySQL.save();

                        Intent intent = new Intent();
                        // Other chat screens listening for ACTION_GROUP_CHAT_UPDATE receive the
                        // new name in the roomName extra.
                        intent.setAction("ACTION_GROUP_CHAT_UPDATE");
                        intent.putExtra("roomName", groupName.getText().toString());
                        sendBroadcast(intent);
                    }
                }
                else{
                    // On a non-zero code the local record keeps its old name.
                    DialogValidation.showOneButtonDialog(EditBroadcastActivity.this, R.string.unable_to_connect);
                }

                getData.stopAPICountDownTimer();
                DialogValidation.loadingDismiss();
            }

            @Override
            public void onFailure(Throwable throwable) {
                getData.stopAPICountDownTimer();
                DialogValidation.showOneButtonDialog(EditBroadcastActivity.this, R.string.unable_to_connect);
                DialogValidation.loadingDismiss();
            }
        });
        }
    }

	/**
	 * Loads the members and rewrites the stored member and contact id strings for this room. There
	 * is no network check; if the timer action runs, the try-again layout appears.
	 */
	private void listUserProfile(){
		getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();

                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
		
        com.oblalor.speedgcn.model.Service.getBroadcastGroup(broadcastId, new DataHandler<UserCovers>(UserCovers.class) {
            @Override
            public void onSuccess(UserCovers data) {
                if(data.code==0){
                    // The list is cleared only on a successful response, so failures leave the
                    // rows from the last load in place.
                    userList.clear();

                    // Build comma-separated member and contact id lists for the history record
                    String broadcastUser = null, broadcastContact = null;
                    // Joins ids with commas and no trailing comma. One user with id 7 gives "7",
                    // and ids 7, 9 and 12 give "7,", then "7,9,", then "7,9,12". An empty list
                    // leaves the value null.
                    if(data.ExistingUsers.size()==1){
                        broadcastUser = data.ExistingUsers.get(0).userID;
                    }
                    else{
                        for(int i=0; i<data.ExistingUsers.size(); i++){
                            if(i==0){
                                broadcastUser = data.ExistingUsers.get(i).userID.toString()+",";
                            }
                            else{
                                if(i!=data.ExistingUsers.size()-1){
                                    broadcastUser+=(data.ExistingUsers.get(i).userID.toString()+",");
                                }
                                else{
                                    broadcastUser+=(data.ExistingUsers.get(i).userID.toString());
                                }
                            }
                        }
                    }

                    // The contact ids are joined the same way; for example, contacts 4 and 5 give
                    // "4,5".
                    if(data.NotExistingUsers.size()==1){
                        broadcastContact = data.NotExistingUsers.get(0).ContactID.toString();
                    }
                    else{
                        for(int i=0; i<data.NotExistingUsers.size(); i++){
                            if(i==0){
                                broadcastContact = data.NotExistingUsers.get(i).ContactID.toString()+",";
                            }
                            else{
                                if(i!=data.NotExistingUsers.size()-1){
		                            broadcastContact+=(data.NotExistingUsers.get(i).ContactID.toString()+",");
                                }
                                else{
	                                broadcastContact+=(data.NotExistingUsers.get(i).ContactID.toString());
                                }
                            }
                        }
                    }

                    HistorySQL history = HistorySQL.getDataByRoomId(roomId, SaveData.getStringData("PREF_USER_ID"));

                    // A null join skips the assignment, so when the server returns no users or no
                    // contacts the previously stored ids for that kind stay in the record.
                    if(history!=null){
                        if(broadcastUser!=null){
                            history.broadcastUserId = broadcastUser;
                        }
                        if(broadcastContact!=null){
                            history.broadcastContactId = broadcastContact;
                        }
                        history.save();
                    }

                    // UserGroup rows are rebuilt with users before contacts, which fixes the row
                    // order the adapter and the removal position rely on.
                    for(JUser user : data.ExistingUsers){
                        userGroup = new UserGroup();
                        userGroup.ExistingUsers = user;
                        userList.add(userGroup);
                        userGroup = null;
                    }

                    for(JExternalBuddies externalBuddy : data.NotExistingUsers){
                        userGroup = new UserGroup();
                        userGroup.NotExistingUsers = externalBuddy;
                        userList.add(userGroup);
                        userGroup = null;
                    }

                    loadingLayout.setVisibility(View.GONE);

                    // The count covers both kinds; for example, 3 users and 2 contacts show 5.
                    totalMember.setText(getString(R.string.group_members, userList.size()));

                    adapter.notifyDataSetChanged();
                }
                else{
                    // A non-zero code shows the try-again layout with the spinner hidden, and the
                    // old rows stay in place.
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }
                getData.stopAPICountDownTimer();
            }

            @Override
            public void onFailure(Throwable throwable) {
            	mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                getData.stopAPICountDownTimer();
            }
        });	
	}
	
	/**
	 * Asks the user to confirm removing one member. The message names a buddy by edit name or
	 * display name, an external member by nickname, and a non-member by email.
	 */
	private void removeHistoryDialog(final int position, final BuddySQL buddySQL, final ExternalBuddiesSQL externalBuddySQL)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String scoreString;
		if(buddySQL!=null)
		{
			if(buddySQL.userEditName!=null){
				scoreString = String.format(getString(R.string.groupchat_remove_user), buddySQL.userEditName);
			}
			else{
                scoreString = String.format(getString(R.string.groupchat_remove_user), getData.getUserName(buddySQL.userNickName, buddySQL.userName));
			}
		}
		else
		{
            if(externalBuddySQL.isMember){
                scoreString = String.format(getString(R.string.groupchat_remove_user),externalBuddySQL.usernickname);
            }
            else{
                scoreString = String.format(getString(R.string.groupchat_remove_user),externalBuddySQL.email);
            }
		}

		builder.setMessage(scoreString)
		.setCancelable(false)
		.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
				// users and contacts are shared lists that the removal request reads. Clearing
				// them first makes each request carry only this one member.
				users.clear();
				contacts.clear();

				if(buddySQL!=null)
				{
					users.add(buddySQL.userID);
				}
				else
				{
					// External buddies who are app members are removed by user id, and non-members
					// by contact id.
					if(externalBuddySQL.isMember){
						users.add(externalBuddySQL.UserID);
					}
					else{
						contacts.add(externalBuddySQL.ContactID);
					}
				}
				
				// The tapped row's position is passed along so the row can be dropped locally once
				// the server accepts the removal.
				broadcastGroupRemoveMember(position);
			}
		})
		.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();	
	}

    /**
     * Removes the member held in users or contacts from the broadcast on the server. On success it
     * drops row position from userList, where the position is the one from when the member was
     * tapped.
     */
    void broadcastGroupRemoveMember(final int position){
    	
    	if(!InternetChecking.isNetworkAvailable(EditBroadcastActivity.this))
            getData.noInternetDialog.show();
        else{
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();

                    DialogValidation.showOneButtonDialog(EditBroadcastActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
            DialogValidation.loadingShow(EditBroadcastActivity.this);
    	
    	    // As in editBroadcastGroup, the request runs only inside the network-available branch.
    	    com.oblalor.speedgcn.model.Service.broadcastGroupRemoveMember(broadcastId, users, contacts, new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                    if(data.code == 0){
                	
                    	userList.remove(position);
    				
    				    // The count is refreshed from the shortened list before the adapter
    				    // redraws.
    				    totalMember.setText(getString(R.string.group_members, userList.size()));
    				
    				    adapter.notifyDataSetChanged();

                        Intent intent = new Intent();
	                    // Other screens hear this, and so does this activity's own receiver, which
	                    // then reloads the list from the server.
	                    intent.setAction("ACTION_KICK_OUT_BROADCAST");
	                    sendBroadcast(intent);
                    }
                    else{
                        DialogValidation.showOneButtonDialog(EditBroadcastActivity.this, R.string.unable_to_connect);
                    }
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    getData.stopAPICountDownTimer();
                    DialogValidation.showOneButtonDialog(EditBroadcastActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }
    
    /**
     * Confirms the deletion of the whole broadcast list; only the yes button reaches
     * removeBroadcastGroup.
     */
    private void leaveGroupDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String scoreString = getString(R.string.delete_broadcast);
        builder.setMessage(scoreString)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	removeBroadcastGroup();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * Deletes the broadcast on the server. On success it closes this screen, removes the local
     * history for the room and announces ACTION_LEAVE_BROADCAST.
     */
    void removeBroadcastGroup()
    {
    	if(!InternetChecking.isNetworkAvailable(EditBroadcastActivity.this))
            getData.noInternetDialog.show();
        else{
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();

                    DialogValidation.showOneButtonDialog(EditBroadcastActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
            DialogValidation.loadingShow(EditBroadcastActivity.this);
    	
    	    com.oblalor.speedgcn.model.Service.removeBroadcastGroup(broadcastId, new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                    if(data.code==0){
                    	// finish only schedules the activity to close, so the history removal and
                    	// the broadcast below still run.
                    	finish();
                    	HistorySQL.removeHistory(roomId);
                	
                    	Intent intent = new Intent();
                        intent.setAction("ACTION_LEAVE_BROADCAST");
                        sendBroadcast(intent);
                    }
                    else{
                        // On failure the activity stays open and the local history is kept.
                        DialogValidation.showOneButtonDialog(EditBroadcastActivity.this, R.string.unable_to_connect);
                	}
                
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {
                	getData.stopAPICountDownTimer();
                	DialogValidation.showOneButtonDialog(EditBroadcastActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }

	/**
	 * Prepares a two-item chooser: item 0 captures a photo with the camera using request code
	 * 1002, and item 1 picks one from the gallery using 1003.
	 */
	private void doPickPhotoAction() {
		builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.photo_way).setItems(R.array.pick_image, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:

						// The camera is started only when external storage is mounted; otherwise
						// choosing it does nothing.
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The capture target is SDService.downloadPath("avatar"). It is
							// created empty if missing, and a failure to create it is only logged.
							cameraGalleryModel.picFile = new File(
									SDService.downloadPath("avatar"));
							if (!cameraGalleryModel.picFile.exists()) {
								try {
									cameraGalleryModel.picFile.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							cameraGalleryModel.photoUri = Uri.fromFile(cameraGalleryModel.picFile);
							// EXTRA_OUTPUT makes the camera write the full image to this Uri. The
							// Uri is kept in cameraGalleryModel and survives recreation through
							// onSaveInstanceState.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraGalleryModel.photoUri);

							startActivityForResult(intent, 1002);
						}

						break;
					case 1:
						// Picks any image type from the shared external media store.
						Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
						pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");

						startActivityForResult(pickIntent, 1003);

						break;
				}
			}
		});

		builder.create();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {

			// The toolbar's up arrow behaves like the back key.
			case android.R.id.home:
				onBackPressed();
				break;
			default: {
				result = super.onOptionsItemSelected(item);
				break;
			}
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.invite_btn:
				// The invite screen gets both ids. Its result returns through the
				// ACTION_INVITE_BROADCAST event, which makes this screen reload.
				Intent i = new Intent(EditBroadcastActivity.this, InviteBroadcastActivity.class);
				i.putExtra("roomId", roomId);
				i.putExtra("broadcastId", broadcastId);
				startActivity(i);
				break;
			case R.id.ok_btn:
				// Blank names are ignored, so "   " sends nothing, while the untrimmed text is
				// what gets sent.
				if(groupName.getText().toString()!=null&&groupName.getText().toString().trim().length()!=0){
					editBroadcastGroup(groupName.getText().toString());
				}
				break;
			case R.id.exit_btn:
				leaveGroupDialog();
				break;
			case R.id.tryAgain:
				// The spinner replaces the try-again layout before the reload, and the load's
				// failure paths reverse this.
				mTryAgainLayout.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				listUserProfile();
				break;
		}
	}
	
	/**
	 * One list row. listUserProfile sets only one of the two fields, and selectUserAction checks
	 * ExistingUsers for null to tell a registered user from a contact.
	 */
	public class UserGroup{
		public JUser ExistingUsers;
		public JExternalBuddies NotExistingUsers;
	}
}
