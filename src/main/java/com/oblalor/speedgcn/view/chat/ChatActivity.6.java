package com.oblalor.speedgcn.view.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.CustomEditText;
import com.oblalor.speedgcn.model.CameraGalleryModel;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SDService;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.ChatSQL;
import com.oblalor.speedgcn.model.db.HistorySQL;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.model.json.UserCovers;
import com.oblalor.speedgcn.model.socket.SocketAction;
import com.oblalor.speedgcn.model.socket.SocketService;
import com.oblalor.speedgcn.view.chat.adapter.ChatAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends MyActivity implements SwipeRefreshLayout.OnRefreshListener,ImageChooserListener,View.OnClickListener
{
	ImageView imgView;
	CustomEditText chatText;
	ImageView functionBtn;
	LinearLayout functionLayout;
	boolean isFunctionShow;
	
	CameraGalleryModel cameraGalleryModel;
	ChatAdapter adapter;
	String room;
	String roomType;
	String broadcastID;
	String broadcastUser;
    String broadcastContact;
    ArrayList<String> userIdList;
    ArrayList<String> contactIdList;
    MediaPlayer mp;	
    public String cID;
 	File file;
 	Vibrator vibrator;
 	LinearLayout timerLayout;
 	RelativeLayout pagerLayout;
 	boolean isEmoShow;
 	MediaRecorder recorder;
 	String userName;
 	private int chooserType;
 	private String filePath;
	
	/**
	 * Restores chooser_type and media_path before super, so a chooser result arriving after the
	 * activity is recreated still finds its type and path.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("chooser_type")) {
				chooserType = savedInstanceState.getInt("chooser_type");
			}
			if (savedInstanceState.containsKey("media_path")) {
				filePath = savedInstanceState.getString("media_path");
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	

	@Override 
	public void onImageChosen(final ChosenImage image) {
		// The chooser callback may arrive off the UI thread. Only the thumbnail path is sent as
		// the image message, not the original file.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				System.out.println("image 1= "+image.getFilePathOriginal());
				System.out.println("image 2= "+image.getFileThumbnail());
				System.out.println("image 3= "+image.getFileThumbnailSmall());
				if (image != null) {			
					sendImgMsg(new SendMessage(), "img",image.getFileThumbnail());
				}
			}
		});
	}

	@Override
	public void onError(final String reason) {
		System.out.println("reason = "+ reason);
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Clears the pending camera file and URI so a later result cannot pick up the
				// failed capture.
				cameraGalleryModel.picFile = null;
				cameraGalleryModel.photoUri = null;
				Toast.makeText(ChatActivity.this,reason,Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	public void recevieChat(final JSONObject json) {
		this.runOnUiThread(new Runnable() 
        {
        	public void run() 
    	    {
        		// In the background every message is stored and also raised as a push
        		// notification, whichever room it belongs to.
        		if (getData.isApplicationBroughtToBackground()) {
                	receiveMsg(new ReceiveMessage(), json);
                	getData.chatPushNotification(json);
                } else {  
                	try {
						// A null room means no room filter, so the message is shown here.
						if(room == null || room.equals(json.getString("room"))){
							String chatDBCID = null;
							try {
								chatDBCID = json.getString("cID");
							} catch (Exception e) {
							}
							// If either side has no cID, the message is shown without comparing
							// cIDs. Only two non-null, differing cIDs send it to a notification
							// instead.
							if(chatDBCID == null || cID == null){
								KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
						        // The ringtone and the 300 ms vibration play only while the lock
						        // screen is up; otherwise the open chat itself is the alert.
						        if(myKM.inKeyguardRestrictedInputMode())
						        {
						        	try {
										Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		                				Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
		                				r.play();
		                				
		                				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		                				v.vibrate(300);
									} catch (Exception e) {
										e.printStackTrace();
									}
						        }
			                	receiveMsg(new ReceiveMessage(), json);
							} else if(cID == null || cID.equals(chatDBCID)){
								KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
						        if(myKM.inKeyguardRestrictedInputMode())
						        {
						        	try {
										Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		                				Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
		                				r.play();
		                				
		                				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		                				v.vibrate(300);
									} catch (Exception e) {
										e.printStackTrace();
									}
						        }
			                	receiveMsg(new ReceiveMessage(), json);
							} else {
			                	getData.chatPushNotification(json);	                		
							}
						} else {
		                	getData.chatPushNotification(json);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
                }
        	}
        });
	}
	
	private Runnable stopRecordThread;
	private Handler recordHandler;
	
	/**
	 * Names the file after the current time in whole seconds, so two recordings started within the
	 * same second get the same name. The same path goes to the recorder and to file, so
	 * stopRecording can measure, send or delete exactly what was recorded.
	 */
	private void startRecording() {
		Long tsLong = System.currentTimeMillis()/1000;
		recorder = null;
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(SDService.saveAudioPath(tsLong+".mp3"));
        file = new File(SDService.saveAudioPath(tsLong+".mp3"));
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ChatActivity.this, "There is no more space available. Audio recording is stopped now." , Toast.LENGTH_LONG).show();
						}
					});
					stopRecording();
				}
			}
		});
        // Cap of 15,700,000 bytes. Reaching it raises MAX_FILESIZE_REACHED in onInfo, which stops
        // the recording and sends or discards it like a manual stop.
        recorder.setMaxFileSize(15700000);
        try {
			recorder.prepare();
			recorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Order matters: stop, then reset, then release, before the file is read. Once released,
     * recorder is set to null, so a second call does nothing.
     */
    private void stopRecording() {
    	try {
    		if(recorder != null){
				recorder.stop();
				recorder.reset();
				recorder.release();
				timerLayout.setVisibility(View.GONE);
	    		// getAudioDuration truncates to whole seconds, so any clip under 1000 ms counts as
	    		// 0. It is discarded with a 500 ms vibration instead of being sent.
	    		if(getAudioDuration(file.toString()) <= 0){
	    			runOnUiThread(new Runnable() {
						@Override
						public void run() {
							vibrator.vibrate(500);
						}
					});
	    			if(file.exists()){
	    				file.delete();
	    			}
	    		} else {
	    			// 3 * 5242880 = 15,728,640 bytes. This is just above the 15,700,000 recorder
	    			// cap, so a capped file still passes this check.
	    			if(file.length()< 3 * 5242880){
	    				sendAudioMsg(new SendMessage(), "audio",file.toString());
	    			} else {
		    			runOnUiThread(new Runnable() {
							@Override
							public void run() {
								vibrator.vibrate(500);
							}
						});
	    				if(file.exists()){
		    				file.delete();
		    			}
	    			}
	    		}
	    		recorder = null;
	    		recordHandler.removeCallbacks(stopRecordThread);
    		}
    	} catch (Exception e){
    		timerLayout.setVisibility(View.GONE);
    		runOnUiThread(new Runnable() {
				@Override
				public void run() {
					vibrator.vibrate(500);
					if(file.exists()){
						file.delete();
	    			}
					Toast.makeText(ChatActivity.this,"Fail to send, audio duration too low",Toast.LENGTH_LONG).show();
				}
			});
    	}
    }
	
    /**
     * Returns whole seconds, truncated (1999 ms gives 1). Returns 0 if the file cannot be opened
     * or prepared, which the caller treats as too short.
     */
    private int getAudioDuration(String fileName){
    	int audioDuration = 0;
        try {
            if(mp != null){
            	mp = null;
            }
    		mp= new MediaPlayer();
    		mp.setDataSource(fileName);
    		mp.prepare();
		 	audioDuration = mp.getDuration()/1000;
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return audioDuration;
    }
    
	/**
	 * Writes a "mm:ss" string built from the full millisecond duration into chatDB.audioDuration.
	 * On any failure the field is left as it was.
	 */
	private void saveAudioDuration(ChatSQL chatDB){
        try {
        	mp = null;
    		mp= new MediaPlayer();
    		mp.setDataSource(chatDB.filePath);
    		mp.prepare();
		 	int time = mp.getDuration()/1000;
		 	chatDB.audioDuration = getTimeString(mp.getDuration());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  
	}

    /**
     * Hours are dropped and only minutes and seconds within the hour remain. 65,000 ms gives
     * "01:05"; 3,725,000 ms (1 h 2 min 5 s) gives "02:05".
     */
    public static String getTimeString(long millis) {
	    StringBuffer buf=new StringBuffer();
	    int minutes = (int)((millis % (1000*60*60)) / (1000*60));
	    int seconds = (int)(((millis % (1000*60*60)) % (1000*60))/1000);
	    buf.append(String.format("%02d", minutes))   
	        .append(":") 
	        .append(String.format("%02d", seconds));
	    return buf.toString();
    }
    
	@Override
	public void onBackPressed() {
		// Back closes the function panel first, then the emoji pager, and only then finishes the
		// activity.
		if(isFunctionShow){
			isFunctionShow = false;
            Animation animation = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.chat_function_rotate_end);
            functionBtn.startAnimation(animation);
            functionLayout.setVisibility(View.GONE);
		} else if(isEmoShow){
			isEmoShow = false;
			pagerLayout.setVisibility(View.GONE);
		} else {
			finish();	
		}
	}
	
	
	private void doPickPhotoAction() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.photo_way)
	     .setItems(R.array.change_chat_bg_array, new DialogInterface.OnClickListener() {
			@Override
	           public void onClick(DialogInterface dialog, int which) {
	               // Item order must match R.array.change_chat_bg_array: 0 camera, 1 gallery, 2
	               // setRoomBg(null).
	               switch(which){
	               case 0:
		
	           			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	           			String state  = Environment.getExternalStorageState();
	           			// Without mounted external storage, choosing the camera does nothing.
	           			if (state.equals(Environment.MEDIA_MOUNTED)){   
	           				// Every capture overwrites the same chatBg.jpg. 1002 and 1003 are the
	           				// request codes that tell camera results from gallery results.
	           				cameraGalleryModel.picFile = new File(SDService.saveImagePath("chatBg.jpg"));
	           			    if (!cameraGalleryModel.picFile.exists()) { 
	           			        try {    		
	           			        	cameraGalleryModel.picFile.createNewFile();   
	           			        } catch (IOException e) {          	    
	           			            e.printStackTrace();     
	           			        } 
	           			    } 
	           			    cameraGalleryModel.photoUri = Uri.fromFile(cameraGalleryModel.picFile);  		            
	           			    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraGalleryModel.photoUri);   
	           			    startActivityForResult(intent, 1002);
	           			}
				          
	               break;
	               
	               case 1:
	            	   Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,null);
		               photoPickerIntent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		               startActivityForResult(photoPickerIntent, 1003);
	            	   break;
	               case 2:
	            	   setRoomBg(null);
	            	   
	            	   break;
	               }
	           }
	    });
		builder.create();
		builder.show();
	}
	
	/**
	 * 此方法用于Leave Group
	 */
    private void removeHistoryDialog() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(getString(R.string.groupchat_leave))
	    	   .setCancelable(false)
	    	   .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
	    		   @Override
	               public void onClick(DialogInterface dialog, int id) {
	            	   // Falls back to the raw username when getUserName throws.
	            	   String userName = null;
	            	   try {
	            		   userName = getData.getUserName(SaveData.getStringData("PREF_NICKNAME"), SaveData.getStringData("PREF_USERNAME"));
	            	   } catch(Exception e){
	            		   userName = SaveData.getStringData("PREF_USERNAME");
	            	   }
	            	   // The "leave;" notice is sent before leaveRoom is called. Local history is
	            	   // removed only when leaveRoom reports success.
	            	   sendSystemMsg(new SendMessage(), "leave;"+userName);
	            	   SocketService.leaveRoom(room, SaveData.getStringData("PREF_USER_ID"), new SocketAction(){

						@Override
						public void onSuccess() {
							super.onSuccess();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									HistorySQL.removeHistory(room);	
									Intent intent = new Intent();
									intent.setAction("ACTION_UPDATE_HISTORY");	
									sendBroadcast(intent);
									ChatActivity.this.finish();
								}
							});

						}
	            	   });
	            }
	    	})
	    	.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	               }
	    	});
	    AlertDialog alert = builder.create();
	    alert.show();
    }



    private void deleteBroadcastDialog() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    String scoreString = getString(R.string.delete_broadcast);
	    builder.setMessage(scoreString)
	    	   .setCancelable(false)
	    	   .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
	    		   @Override
	               public void onClick(DialogInterface dialog, int id) {
					    removeBroadcastGroup();
	            }
	    	})
	    	.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	               }
	    	});
	    AlertDialog alert = builder.create();
	    alert.show();
    }
    
    void removeBroadcastGroup(){
	    if(!InternetChecking.isNetworkAvailable(ChatActivity.this)){
			getData.noInternetDialog.show();
		} else {	
			// The countdown's onSuccess acts as a timeout: it reports no connection and dismisses
			// the loading dialog. Both server callbacks stop it first.
			getData.startAPICountDownTimer(new MyAction(){
				@Override
				public void onSuccess() {
					super.onSuccess();
					DialogValidation.showOneButtonDialog(ChatActivity.this,R.string.unable_to_connect);	
					DialogValidation.loadingDismiss();
				}
			});
			DialogValidation.loadingShow(ChatActivity.this);
	        Service.removeBroadcastGroup(broadcastID, new DataHandler<Transporter>(Transporter.class) {
	            
	            @Override
	            public void onSuccess(Transporter data) {
	            	// Code 0 is success. Only then is the local history removed and
	            	// ACTION_LEAVE_BROADCAST sent.
	            	if(data.code == 0){
			            HistorySQL.removeHistory(room);	
	    				ChatActivity.this.finish();
	    				Intent intent = new Intent();
						intent.setAction("ACTION_LEAVE_BROADCAST");	
						sendBroadcast(intent);
	            	} else {
	    				DialogValidation.showOneButtonDialog(ChatActivity.this,R.string.unable_to_connect);	
	            	}
	            	getData.stopAPICountDownTimer();
	            	DialogValidation.loadingDismiss();
	            }
	            @Override
	            public void onFailure(Throwable error) {
	            	getData.stopAPICountDownTimer();
					DialogValidation.showOneButtonDialog(ChatActivity.this,R.string.unable_to_connect);	
	            	DialogValidation.loadingDismiss();
	            }
	        });
	    }
    }
   
    private void findRoom(){
    	findRoom(room, new SocketAction(){
			@Override
			public void onSuccess(JSONObject json) throws JSONException {
				super.onSuccess(json);
				
				historySQL = HistorySQL.getDataByRoomId(room,SaveData.getStringData("PREF_USER_ID"),cID);
				// Only group and publicGroup rooms take their name from the server; other room
				// types keep the stored name.
				if(historySQL != null && (historySQL.roomType.equals("group") || historySQL.roomType.equals("publicGroup"))){
					//Group
					historySQL.roomName = json.getString("name");
					historySQL.save();
					setToolBarsName(historySQL.roomName);
				}
			}
    	});
	}

    private void listUserProfile(){
    	getData.startAPICountDownTimer(new MyAction(){
			@Override
			public void onSuccess() {
				super.onSuccess();
			}
		});
        Service.getBroadcastGroup(broadcastID, new DataHandler<UserCovers>(UserCovers.class) {
            @Override
            public void onSuccess(UserCovers data) {
            	if(data.code == 0){
        			// Reset to null so an empty list leaves the field null rather than keeping the
        			// previous value.
        			broadcastUser = null;
        			broadcastContact = null;
        			System.out.println("debug 18/09 0 ==="+data.ExistingUsers.size());
        			// Joins IDs with commas and no trailing comma. For example, IDs a, b and c
        			// give "a,b,c", and a single ID gives "a".
        			if(data.ExistingUsers.size() == 1){
        				broadcastUser = data.ExistingUsers.get(0).userID;
        			} else {
		    			for(int i=0;i<data.ExistingUsers.size();i++){
		    				System.out.println("debug 18/09 1 ==="+data.ExistingUsers.get(i).userID);
		    				if(i==0){
		    					broadcastUser = data.ExistingUsers.get(i).userID.toString()+",";
		    				} else {   			
		    					if(i != data.ExistingUsers.size()-1){
		    						broadcastUser = broadcastUser + data.ExistingUsers.get(i).userID.toString()+",";	
		    					} else {
		    						broadcastUser = broadcastUser + data.ExistingUsers.get(i).userID.toString();
		    					}
		    				}
		    			}
        			}
        			if(data.NotExistingUsers.size() == 1){
        				broadcastContact = data.NotExistingUsers.get(0).ContactID.toString();
        			} else {
		    			for(int i=0;i<data.NotExistingUsers.size();i++){
		    				if(i==0){
		    					broadcastContact = data.NotExistingUsers.get(i).ContactID.toString()+",";
		    				} else {   			
		    					if(i != data.NotExistingUsers.size()-1){
		    						broadcastContact = broadcastContact + data.NotExistingUsers.get(i).ContactID.toString()+",";	
		    					} else {
		    						broadcastContact = broadcastContact + data.NotExistingUsers.get(i).ContactID.toString();
		    					}
		    				}
		    			}
        			}
        			if(room != null){
        				System.out.println("debug 18/09 2 ==="+broadcastUser);
        				HistorySQL history = HistorySQL.getDataByRoomId(room,SaveData.getStringData("PREF_USER_ID"),cID);
                        		if(history != null){
		        			// Null fields are skipped, so an empty list on the server leaves the
		        			// stored broadcast IDs as they were.
		        			if(broadcastUser != null){
		        				history.broadcastUserId = broadcastUser;
		        			}
		        			if(broadcastContact != null){
		        				history.broadcastContactId = broadcastContact;
		        			}
		        			history.save();		
		        		}
        			}
            		// Both lists are rebuilt from the joined strings. A null string makes split
            		// throw; the exception is swallowed and the list stays empty.
            		userIdList.clear();
            		contactIdList.clear();
            		try {
                        String[] broadcastUserId = broadcastUser.split(",");
                        for(int i=0;i<broadcastUserId.length;i++){
                            userIdList.add(broadcastUserId[i]);
                        } 
                    } catch(Exception e){
                    }
                    try {
                        String[] broadcastContactId = broadcastContact.split(",");
                        for(int i=0;i<broadcastContactId.length;i++){
                            contactIdList.add(broadcastContactId[i]);
                        }
                    } catch(Exception e){
                    	
                    }

            		adapter.notifyDataSetChanged();
            	}
            	getData.stopAPICountDownTimer();
            }
            @Override
            public void onFailure(Throwable error) {
            	getData.stopAPICountDownTimer();
            }
        });
    }
	
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.chat_room, menu);
		MenuItem add = menu.findItem(R.id.menuitem_other);
		// A custom action view is used, so its icon's clicks go to this activity's onClick instead
		// of onOptionsItemSelected.
		View filterView=(View)getLayoutInflater().inflate(R.layout.menu_chat_dropdown, null);
		imgView=(ImageView) filterView.findViewById(R.id.dropdown_icon);
		add.setActionView(filterView);
		imgView.setOnClickListener(this);
		menu.getItem(0).setVisible(true);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {		
			case android.R.id.home:
				// Hides the keyboard before running the same panel-closing back logic as the
				// hardware back key.
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(chatText.getWindowToken(), 0);	
				onBackPressed();
				result = true;
			break;
			
			default:
				result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}


}
