package com.oblalor.speedgcn.view.chat;
import android.os.CountDownTimer;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Toast;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.ServiceHttpPost;
import com.oblalor.speedgcn.model.chat.ChatDetailInfo;
import com.oblalor.speedgcn.model.chat.ChatHeaderInfo;
import com.oblalor.speedgcn.model.db.ChatSQL;
import com.oblalor.speedgcn.model.db.HistorySQL;
import com.oblalor.speedgcn.model.json.JUpload;
import com.oblalor.speedgcn.model.socket.SocketAction;
import com.oblalor.speedgcn.model.socket.SocketService;
import com.oblalor.speedgcn.view.chat.adapter.ChatAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends MyActivity implements
        SwipeRefreshLayout.OnRefreshListener, ImageChooserListener, View.OnClickListener {

	ArrayList<String> userIdList;
	private ArrayList<ChatHeaderInfo> chatArrayList = new ArrayList<>();


	ChatAdapter adapter;


	private String filePath;
	public String cID,pageID,totalBroadcastImages,feedId,images,isClicked,toMemberType;
	String room,roomType,type;

	String userName,msg;

    public class SendMessage {

		ChatSQL chatDB;
		CountDownTimer countDownTimer ;

		int groupCount = 0,childCount = 0;

		/**
		 * The positions are stored on the instance. The timer and all callbacks read them when
		 * they fire, not when the send started, so a later retry changes which row they update.
		 */
		void retryMessage(int groupPosition,int childPosition,ChatSQL chatDB){
			this.groupCount = groupPosition;
			this.childCount = childPosition;

			// Status 4 marks the message failed and 0 marks it pending; the status is saved before
			// any send is tried.
			if(!getData.isNetworkAvailable()) {
				chatDB.chatStatus = 4;
			}else {
				chatDB.chatStatus = 0;
			}

			chatDB.save();
			try {
				// The positions may no longer match the list. The error is ignored, so the saved
				// status still stands and only the row refresh is lost.
				ChatDetailInfo chatDetailInfo =  chatArrayList.get(groupCount).getChatDetailList().get(childCount);
				chatDetailInfo.chatDB = chatDB;
			}catch (Exception e){}
			adapter.notifyDataSetChanged();

			if(room != null) {
				HistorySQL history = HistorySQL.getDataByRoomId(room, SaveData.getStringData("PREF_USER_ID"),cID);

				// Text messages, or any message with msg set, go straight to the socket. Otherwise
				// the file at filePath is uploaded first and the returned id is sent as the
				// message.
				if (chatDB.msg != null || chatDB.type.equals("text")) {
					if (history.isBlock == 0 && checkIsFriend()) {
						sendB4Checking(groupCount, childCount, chatDB.roomId, chatDB.msg, chatDB.type, chatDB.transId);
					}else{
						chatDB.chatStatus = 4;
						chatDB.save();
						if(!checkIsFriend()){
							Toast.makeText(ChatActivity.this,getString(R.string.non_fren_cannot_send_msg,userName), Toast.LENGTH_LONG).show();
						}else if(history.isBlock != 0){
							Toast.makeText(ChatActivity.this,getString(R.string.kick_out_from_room_cannot_send_msg,userName), Toast.LENGTH_LONG).show();
						}
					}
				} else {
					if (history.isBlock == 0 && checkIsFriend()) {
						ServiceHttpPost.uploadFile(chatDB.roomId, new File(chatDB.filePath), new DataHandler<JUpload>(JUpload.class) {
							@Override
							public void onSuccess(JUpload data) {
								// A reply without an id sends nothing, and the status stays as set
								// above.
								if (data.id != null) {
									sendB4Checking(groupCount, childCount, chatDB.roomId, data.id, chatDB.type, chatDB.transId);
								}
							}

							@Override
							public void onFailure(Throwable throwable) {
								chatDB.chatStatus = 4;
								chatDB.save();
								try {
									ChatDetailInfo chatDetailInfo = chatArrayList.get(groupCount).getChatDetailList().get(childCount);
									chatDetailInfo.chatDB = chatDB;
								}catch (Exception e){e.printStackTrace();}
								adapter.notifyDataSetChanged();
							}
						});
					}else{
						chatDB.chatStatus = 4;
						chatDB.save();
						if(!checkIsFriend()){
							Toast.makeText(ChatActivity.this,getString(R.string.non_fren_cannot_send_msg,userName), Toast.LENGTH_LONG).show();
						}else if(history.isBlock != 0){
							Toast.makeText(ChatActivity.this,getString(R.string.kick_out_from_room_cannot_send_msg,userName), Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}

		private void sendB4Checking(int groupPosition,int childPosition,String room,String message,String type,String transId){
			sendB4Checking(groupPosition,childPosition,room,message,type,transId,null);
		}


		void sendB4Checking(int groupPosition, int childPosition,final String room, final String message, final String type, final String transId, MyAction action){

			final MyAction myAction = action;

			// Without a network nothing is sent and no timer starts; retryMessage has already
			// saved status 4 in that case.
			if(getData.isNetworkAvailable()) {
				// Marks the message as failed if it is still pending after 60 seconds
				countDownTimer = new CountDownTimer(60000, 1000) {
					public void onTick(long millisUntilFinished) {
					}

					public void onFinish() {
						if(countDownTimer != null) {
							try {
								System.out.println("Count Down Done = " + chatArrayList.get(groupCount).getChatDetailList().get(childCount).chatDB.chatStatus);
								// Only a still-pending message is flipped to 4, and only the
								// in-memory copy changes; this chatDB is not saved here.
								if (chatArrayList.get(groupCount).getChatDetailList().get(childCount).chatDB.chatStatus == 0) {
									chatArrayList.get(groupCount).getChatDetailList().get(childCount).chatDB.chatStatus = 4;
									adapter.notifyDataSetChanged();
								}
							}catch(Exception e){}
							countDownTimer.cancel();
							countDownTimer = null;
						}
					}
				};

				if (countDownTimer != null)
					countDownTimer.start();

				if (SocketService.socket != null && SocketService.socket.isConnected()) {
					sendChatToSocket(room,message,type,transId,myAction);
				} else {
					// The timer is already running, so the time taken to reconnect counts toward
					// the 60 seconds.
					SocketService.reconnectWithAction(new SocketAction() {
						@Override
						public void onReady() {
							super.onReady();
							sendChatToSocket(room,message,type,transId,myAction);
						}
					});
				}
			}
		}


		void sendChatToSocket(final String room,final String message, final String type, final String transId, final MyAction action){

			// A broadcast history entry is created on every send, even when there are no
			// recipients.
			if (roomType != null && roomType.equals("broadcast")) {
				createBroadcastHistory(message,type);
			}

		    // With no recipients the message is marked sent locally at once, and execution still
		    // goes on to sendChat below.
		    if (roomType != null && roomType.equals("broadcast") && userIdList.size() == 0) {

			    ChatSQL chatDB = ChatSQL.getDataByTransId(transId);
				chatDB.chatStatus = 1;
				chatDB.save();

				try {
					if (countDownTimer != null) {
						countDownTimer.cancel();
						countDownTimer = null;
					}
					ChatDetailInfo chatDetailInfo = chatArrayList.get(groupCount).getChatDetailList().get(childCount);
					chatDetailInfo.chatDB = chatDB;
				}catch(Exception e){e.printStackTrace();}
				adapter.notifyDataSetChanged();

		    }

			List<String> broadcastTypeImagesList = null;
			String broadcastTypeFeedId = null;

		    // Here type is the parameter, not the field. If the JSONArray cannot be parsed the
		    // list stays null; if getString fails partway, earlier entries are kept.
		    if (roomType != null && type != null && !roomType.equals("page")  && type.equals("broadcast")) {
			    if (images != null) {

				    try {
					    JSONArray jsonArray = new JSONArray(images);
					    broadcastTypeImagesList = new ArrayList<>();
					    for (int i=0;i<jsonArray.length();i++){
						    broadcastTypeImagesList.add(jsonArray.getString(i));
					    }
				    }catch (JSONException ex){ex.printStackTrace();}

			    }

			    if (feedId != null) {
				    broadcastTypeFeedId = feedId;
			    }
		    }

			// A blank cID falls back to the user's own id, except for "custom" member types, where
			// it stays null.
			String currentCID = null;
			if (cID != null && cID.trim().length()!= 0) {
				currentCID = cID;
			} else {
				if(toMemberType == null || !toMemberType.equals("custom")){
					currentCID = SaveData.getStringData("PREF_USER_ID");
				}
			}

			SocketService.sendChat(broadcastTypeFeedId, broadcastTypeImagesList, toMemberType, currentCID, roomType, userIdList, room, message, type, transId, new SocketAction() {
					@Override
					public void onSuccess(final JSONObject json) throws JSONException {
					super.onSuccess(json);

					// The socket callback may arrive off the UI thread, and adapter changes must
					// run on it.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// A reply without "sender" throws here and skips the whole update,
								// so the message stays pending until the timer ends.
								json.getJSONObject("sender");


								ChatSQL chatDB = ChatSQL.getDataByTransId(transId);
								chatDB.chatId = json.getString("id");
								chatDB.roomType = json.getString("roomType");
								chatDB.roomName = json.getString("roomName");
								chatDB.chatStatus = 1;
								// roomImgID may be absent from the reply.
								try {
									chatDB.roomImgId = json.getString("roomImgID");
								} catch (Exception e) {}

								if(chatDB.type != null && chatDB.type.equals("broadcast")) {

									// For Broadcast Type

									if (pageID != null) {
										chatDB.pageID = pageID;
									}

									if (images != null) {
										chatDB.images = images;
									}

									if (totalBroadcastImages != null) {
										// totalBroadcastImages and isClicked must hold decimal
										// integers here.
										chatDB.totalBroadcastImages = Integer.valueOf(totalBroadcastImages);
									}

									if (feedId != null) {
										chatDB.feedId = feedId;
									}

									if (isClicked != null) {
										chatDB.isClicked = Integer.valueOf(isClicked);
									}
								}
								chatDB.save();

								try {
									if (countDownTimer != null) {
										countDownTimer.cancel();
										countDownTimer = null;
									}
									ChatDetailInfo chatDetailInfo = chatArrayList.get(groupCount).getChatDetailList().get(childCount);
									chatDetailInfo.chatDB = chatDB;
								} catch (Exception e) {
									e.printStackTrace();
								}

								adapter.notifyDataSetChanged();

								// The caller's action runs only after the row is saved and
								// refreshed.
								if(action != null){
									action.onSuccess();
								}

								findRoom();

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
		}
	}

}
