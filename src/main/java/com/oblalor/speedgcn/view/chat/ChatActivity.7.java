package com.oblalor.speedgcn.view.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.CustomEditText;
import com.oblalor.speedgcn.custom.ui.gallery.CustomGalleryActivity;
import com.oblalor.speedgcn.custom.ui.gallery.MediaChooserConstants;
import com.oblalor.speedgcn.model.AnimationHandle;
import com.oblalor.speedgcn.model.CameraGalleryModel;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SDService;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.chat.ChatDetailInfo;
import com.oblalor.speedgcn.model.chat.ChatHeaderInfo;
import com.oblalor.speedgcn.model.chat.RemoveChatModel;
import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.db.ChatSQL;
import com.oblalor.speedgcn.model.db.HistorySQL;
import com.oblalor.speedgcn.model.db.MyPagesSQL;
import com.oblalor.speedgcn.model.db.PagesFeedSQL;
import com.oblalor.speedgcn.view.chat.adapter.ChatAdapter;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ChatActivity extends MyActivity implements SwipeRefreshLayout.OnRefreshListener, ImageChooserListener, View.OnClickListener {

	ChatAdapter adapter;
	CustomEditText chatText;
	RelativeLayout pagerLayout;
	private LinkedHashMap<String, ChatHeaderInfo> chatHashMap = new LinkedHashMap<String, ChatHeaderInfo>();
	private ArrayList<ChatHeaderInfo> chatArrayList = new ArrayList<ChatHeaderInfo>();
	
	ImageView functionBtn;
	LinearLayout functionLayout;
	View hideView;
	CameraGalleryModel cameraGalleryModel;
	
	Calendar cal = Calendar.getInstance();
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	SimpleDateFormat groupFormat = new SimpleDateFormat("MMM dd,yyyy HH:mm");
	Date d = new Date(cal.getTimeInMillis());
	Date d2 = new Date(cal.getTimeInMillis());
	
	String broadcastID;
	public String feedId;
	public String isClicked;
	public String cID;
	public String pageID;
	public String images;
	public String totalBroadcastImages;
	boolean isFunctionShow;
	boolean isEmoShow;
	
	RelativeLayout editGroupLayout;
	LinearLayout editGroupConfrimLayout;
	RelativeLayout chatBatLayout;
	RadioButton radioBtn;
	boolean isCheckedAll;
	/**
	 * Static, so the checkbox mode is shared by every instance of this activity.
	 */
	public static boolean isCheckBoxShowed = false;
	String room;
	int offset;
	String roomType;
	String userId,userName, type, msg;
	List<RemoveChatModel> chatIdList;
	RemoveChatModel chatIdData;
	
	public class ReceiveMessage{
		
		void receiveMessage(JSONObject jsonObject){
			try {
				JSONArray users;
				String buddyID = "";
				String buddyEditName = "";
				JSONObject sender = jsonObject.getJSONObject("sender");
				ChatSQL chatDB = ChatSQL.getDataByChatId(jsonObject.getString("id"));
				HistorySQL.getDataByRoomId(jsonObject.getString("room"), SaveData.getStringData("PREF_USER_ID"), cID);
				// Only a chat id not yet stored is processed, so a repeated message is skipped.
				// findRoom still runs for it.
				if (chatDB == null) {
					chatDB = new ChatSQL();
					
					try {
						
						users = new JSONArray(jsonObject.getString("roomMembers"));
						for (int i = 0; i < users.length(); i++) {
							System.out.println("lemon users[i] = " + users.getString(i));
							JSONTokener tokener = new JSONTokener(users.getString(i));
							// Each member entry is itself a JSON string holding an object, so it
							// is parsed a second time. If several members are not the current
							// user, the last one sets buddyID and buddyEditName.
							JSONObject obj = (JSONObject) tokener.nextValue();
							if (!SaveData.getStringData("PREF_USER_ID").equals(obj.getString("id"))) {
								
								buddyID = obj.getString("id");
								buddySQL = BuddySQL.getUserById(obj.getString("id"),SaveData.getStringData("PREF_USER_ID"));
								if (buddySQL != null) {
									// An edited name takes priority over the nickname. A member
									// not in BuddySQL falls back to the name sent in the message.
									if (buddySQL.userEditName != null) {
										buddyEditName = buddySQL.userEditName;
									} else {
										buddyEditName = buddySQL.userNickName;
									}
								} else {
									buddyEditName = obj.getString("name");
								}	
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					try {
						users = new JSONArray(jsonObject.getString("pageOwners"));
						boolean ownerBoolean = false;
						for (int i = 0; i < users.length(); i++) {
							if (users.getString(i).equals(SaveData.getStringData("PREF_USER_ID"))) {
								ownerBoolean = true;
							}
						}
						// a page admin ignores messages sent by another owner of the page
						for (int i = 0; i < users.length(); i++) {
							
							if (ownerBoolean && users.getString(i).equals(sender.getString("id"))) {
								return;
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}

					// sender, id, transID, roomType, roomName, type, date, msg and room are
					// required. A missing one throws JSONException before save, and the whole
					// message is dropped without calling findRoom.
					chatDB.senderId = sender.getString("id");
					chatDB.senderName = sender.getString("name");
					chatDB.chatId = jsonObject.getString("id");
					chatDB.transId = jsonObject.getString("transID");
					chatDB.roomType = jsonObject.getString("roomType");
					chatDB.roomName = jsonObject.getString("roomName");
					try {
						chatDB.roomImgId = jsonObject.getString("roomImgID");
					} catch (Exception e) {
						
					}
					chatDB.type = jsonObject.getString("type");
					chatDB.date = jsonObject.getString("date");
					chatDB.msg = jsonObject.getString("msg");
					chatDB.roomId = jsonObject.getString("room");
					try {
						chatDB.pageID = jsonObject.getString("EXTRA_PAGE_ID");
					} catch (Exception e) {
						
					}
					try {
						chatDB.images = jsonObject.getString("images");
						JSONArray imageArray = new JSONArray(jsonObject.getString("images"));
						chatDB.totalBroadcastImages = imageArray.length();
						
					} catch (Exception e) {
						
					}
					try {
						System.out.println("feedID = " + jsonObject.getString("feedID"));
						chatDB.feedId = jsonObject.getString("feedID");
						chatDB.isClicked = 0;
						
					} catch (Exception e) {
						
					}
					
					// cID and feedType default to an empty string rather than null when absent.
					try {
						chatDB.cID = jsonObject.getString("cID");
					} catch (Exception e) {
						chatDB.cID = "";
					}
					
					try {
						chatDB.feedType = jsonObject.getString("feedType");
					} catch (Exception e) {
						chatDB.feedType = "";
					}
					
					// Status 2 marks a message from someone else and 1 marks the user's own.
					if (!SaveData.getStringData("PREF_USER_ID").equals(sender.getString("id"))) {
						chatDB.chatStatus = 2;
					} else {
						chatDB.chatStatus = 1;
					}
					String pageOwners = null;
					// Saved before the history update so the history entry can refer to the stored
					// chat.
					chatDB.save();
					try {
						pageOwners = jsonObject.getString("pageOwners");
					} catch (Exception e) {
						
					}
					
					List<HistorySQL> historyDBs = HistorySQL.getAllByRoomId(chatDB.roomId);
					if (chatDB.cID == null && jsonObject.getString("roomType").equals("page") && historyDBs.size() != 0) {
						for (int i = 0; i < historyDBs.size(); i++) {
							
							int count;
							if (sender.getString("id").equals(SaveData.getStringData("PREF_USER_ID"))) {
								count = historyDBs.get(i).unReadCount;
							} else {
								historyDBs.get(i).unReadCount++;
								count = historyDBs.get(i).unReadCount;
							}
							HistorySQL.updateHistory(getApplicationContext(), historyDBs.get(i), chatDB, count, pageOwners);
						}
					} else {
						HistorySQL historyDB = HistorySQL.getDataByRoomId(chatDB.roomId, SaveData.getStringData("PREF_USER_ID"), cID);
						if (historyDB != null) {
							historyDB.isBlock = 0;
							historyDB.save();
							int count = 0;
							// The unread count only grows when the message is for a room other
							// than the open one. Otherwise 0 is passed.
							if (!room.equals(jsonObject.getString("room"))) {
								count = historyDB.unReadCount + 1;
								historyDB.unReadCount = count;
							}
							HistorySQL.updateHistory(ChatActivity.this,  historyDB, chatDB, count, pageOwners);
						} else {
							// A new history row starts with 1 unread unless its room is open.
							if (room.equals(jsonObject.getString("room"))) {
								HistorySQL.createHistory(ChatActivity.this,  chatDB , buddyID, buddyEditName, 0, pageOwners);
							} else {
								HistorySQL.createHistory(ChatActivity.this,  chatDB , buddyID, buddyEditName, 1, pageOwners);
							}	
						}
					}
					System.out.println("chatDB.date = " + chatDB.date);
					if (room.equals(jsonObject.getString("room"))) {
						System.out.println("chatDB.cID 1= " + cID);
						System.out.println("chatDB.cID 2= " + chatDB.cID);
						// the message belongs to another, non-empty cID
						if (chatDB.cID != null && cID != null && !cID.equals(chatDB.cID) && !chatDB.cID.equals("")) {
							System.out.println("chatDB.cID 3= " + chatDB.cID);
						} else {
							System.out.println("chatDB.cID 2= " + chatDB.cID);
							ChatDetailInfo chatDetailInfo = new ChatDetailInfo();
							if (chatDB.feedId != null) {
								// feedType "7" marks the detail as an event. Page and feed data
								// are only attached for non-event messages with a forwardFeedType.
								if (chatDB.feedType != null && chatDB.feedType.equals("7")) {
									chatDetailInfo.setEvent(true);
								} else {
									chatDetailInfo.setEvent(false);
								}
								if (!chatDetailInfo.isEvent() && chatDB.forwardFeedType != null && !chatDB.forwardFeedType.equals("")) {
										
									pagesFeedSQL = PagesFeedSQL.getDataByFeedId(chatDB.feedId);
			                        if (pagesFeedSQL != null) {
										chatDetailInfo.setPagesFeedDB(pagesFeedSQL);
										JSONObject jsonObject2 = new JSONObject(pagesFeedSQL.page);
										pagesSQL = MyPagesSQL.getDataByPagesId(jsonObject2.getString("id"), SaveData.getStringData("PREF_USER_ID"));
										if (pagesSQL != null) {
											chatDetailInfo.setPagesDB(pagesSQL);
										}
									}
								}
							}
							chatDetailInfo.setChatDB(chatDB);
							
							d = sdf.parse(jsonObject.getString("date"));
							
			                // Incremented once for each message appended to the list while the
			                // screen is open.
			                offset++;
			                
	                        chatDetailInfo.setDateTime(d);
	
			                if (!SaveData.getStringData("PREF_USER_ID").equals(sender.getString("id"))) {
			                	chatDetailInfo.setOwner(false);
			                } else {
			                	chatDetailInfo.setOwner(true);	
			                }
			                
	                        // Grouped under the date formatted to the minute, e.g. a message at
	                        // 2-digit hour 14:05 falls in a header like "Mar 03,2020 14:05".
	                        addToExpandable(true, false, groupFormat.format(d), chatDetailInfo);
						}
						
					}
					
				}
				
				findRoom();
				
			} catch (JSONException e) {
				e.printStackTrace();
				
			} catch (ParseException e) {
				e.printStackTrace();
			} 
		}
	}
	
	public class SendMessage{
		int groupCount = 0;
		int childCount = 0;
		ChatSQL chatDB;
		CountDownTimer countDownTimer;
		void sendMessage(String type, String msg, String transId) {
			sendMessage(type, msg, transId, null);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.radio_btn:
			// Acts as a select-all toggle. Selecting rebuilds chatIdList from scratch, with each
			// message's group and child position, so positions match the list at that moment.
			if (isCheckedAll) {
				isCheckedAll = false;
				radioBtn.setChecked(false);
				for (int i = 0; i < chatArrayList.size(); i++) {
					
					for (int j = 0; j < chatArrayList.get(i).getChatDetailList().size(); j++) {
						chatArrayList.get(i).getChatDetailList().get(j).setCheck(false);
					}
				}
				chatIdList.clear();
			} else {
				chatIdList.clear();
				isCheckedAll = true;
				radioBtn.setChecked(true);
				for (int i = 0; i < chatArrayList.size(); i++) {
					
					for (int j = 0; j < chatArrayList.get(i).getChatDetailList().size(); j++) {
						chatArrayList.get(i).getChatDetailList().get(j).setCheck(true);
						chatIdData = new RemoveChatModel();
						chatIdData.transId = chatArrayList.get(i).getChatDetailList().get(j).chatDB.transId;
						chatIdData.chatId = chatArrayList.get(i).getChatDetailList().get(j).chatDB.chatId;
						chatIdData.groupPosition = i;
						chatIdData.childPosition = j;
						chatIdList.add(chatIdData);
						chatIdData = null;
					}
				}
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.delete_btn:
			if (!getSupportActionBar().isShowing()) {
				getSupportActionBar().show();
			}
			AnimationHandle.topViewGone(editGroupLayout);

			AnimationHandle.bottomViewGone(editGroupConfrimLayout, new MyAction(){
				@Override
				public void onSuccess() {
					super.onSuccess();
					AnimationHandle.bottomViewVisible(chatBatLayout);
				}
			});
			isCheckBoxShowed = false;
			isCheckedAll = false;
			List<ChatSQL> listChang;
			// Rows are marked with status 3 rather than deleted. The lookup uses chatId when
			// present and transId otherwise.
			if (chatIdList.size() != 0) {
				try {
					// Walks the selection backwards so that, for lists built by select-all in
					// ascending group and child order, higher children and later groups go first
					// and the stored positions of earlier entries stay valid.
					for (int i = chatIdList.size() - 1; i >= 0 ; i--) {
						if (chatIdList.get(i).chatId != null) {
							try {
								listChang = ChatSQL.getALLByChatId(chatIdList.get(i).chatId);
								for (int j = 0; j < listChang.size(); j++) {
									listChang.get(j).chatStatus = 3;
									listChang.get(j).save();
								}
							} catch (Exception e) {
								
							}
							
						} else {
							try {
								listChang = ChatSQL.getALLByTransId(chatIdList.get(i).transId);
								for (int j = 0; j < listChang.size(); j++) {
									listChang.get(j).chatStatus = 3;
									listChang.get(j).save();
								}
							} catch (Exception e) {
								
							}
						}
						// sdf is a shared field, so this zone also applies to every later parse,
						// including incoming message dates in receiveMessage.
						sdf.setTimeZone(TimeZone.getTimeZone("PST"));
						try {
							d = sdf.parse(chatArrayList.get(chatIdList.get(i).groupPosition).getChatDetailList().get(chatIdList.get(i).childPosition).chatDB.date);
							d2 = cal.getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						chatArrayList.get(chatIdList.get(i).groupPosition).getChatDetailList().remove(chatIdList.get(i).childPosition);
						if (chatArrayList.get(chatIdList.get(i).groupPosition).getChatDetailList().size() == 0) {
							// The header key is rebuilt from the message date with groupFormat, so
							// it only matches if the same format and zone were used when the group
							// was added.
							chatHashMap.remove(groupFormat.format(d));
							chatArrayList.remove(chatIdList.get(i).groupPosition);
						}
					}
					
					// If anything above throws, the rest is skipped silently and chatIdList keeps
					// its remaining entries.
					chatIdList.clear();
					adapter.notifyDataSetChanged();
					radioBtn.setChecked(false);
				} catch (Exception e) {
					
				}
			}
			
			break;
		case R.id.cancel_btn:
			if (!getSupportActionBar().isShowing()) {
				getSupportActionBar().show();
			}
			AnimationHandle.topViewGone(editGroupLayout);

			AnimationHandle.bottomViewGone(editGroupConfrimLayout, new MyAction(){
				@Override
				public void onSuccess() {
					super.onSuccess();
					AnimationHandle.bottomViewVisible(chatBatLayout);
				}
			});
			
			isCheckBoxShowed = false;
			isCheckedAll = false;
			for (int i = 0; i < chatArrayList.size(); i++) {
				
				for (int j = 0; j < chatArrayList.get(i).getChatDetailList().size(); j++) {
					chatArrayList.get(i).getChatDetailList().get(j).setCheck(false);
				}
			}
			radioBtn.setChecked(false);
			adapter.notifyDataSetChanged();
			break;
		case R.id.function_btn:
			// Opening the panel hides the keyboard first. Either way the emoji pager is closed.
			if (!isFunctionShow) {
				
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(chatText.getWindowToken(), 0);
				isFunctionShow = true;
				Animation startRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.chat_function_rotate_start);
		        functionBtn.startAnimation(startRotateAnimation);
				functionLayout.setVisibility(View.VISIBLE);
				hideView.setVisibility(View.VISIBLE);
				
				
			}else {
				isFunctionShow = false;
				Animation endRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.chat_function_rotate_end);
		        functionBtn.startAnimation(endRotateAnimation);
		        functionLayout.setVisibility(View.GONE);
		        hideView.setVisibility(View.GONE);
			}
			if (isEmoShow) {
				isEmoShow = false;
				pagerLayout.setVisibility(View.GONE);
			}
			break;
			
		// Tapping the overlay closes both panels and brings the keyboard back.
		case R.id.hide_view:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(chatText,InputMethodManager.SHOW_IMPLICIT);
			
			isFunctionShow = false;
			isEmoShow = false;
			
			Animation endRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.chat_function_rotate_end);
	        functionBtn.startAnimation(endRotateAnimation);
	        functionLayout.setVisibility(View.GONE);
	        hideView.setVisibility(View.GONE);
	        pagerLayout.setVisibility(View.GONE);
	        break;
		case R.id.send_btn:
		{
			String msg = chatText.getText().toString();
			// Whitespace-only input is not sent.
			if (msg != null && msg.trim().length() != 0) {	
				sendMsg(new SendMessage(), "text",msg);	
			}
			break;
		}
		case R.id.camera_btn:
		{
			Long timestamp = System.currentTimeMillis()/1000;
			// Nothing happens when external storage is not mounted.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// The same file name is reused, so each capture overwrites the previous one. The
				// result comes back under request code 1001.
				cameraGalleryModel.picFile = new File(SDService.saveImagePath("chatImg.jpg"));
            	if(!cameraGalleryModel.picFile.exists()) {
                    try {
                    	cameraGalleryModel.picFile.createNewFile();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            	cameraGalleryModel.photoUri=Uri.fromFile(cameraGalleryModel.picFile);
            	Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent2.putExtra(MediaStore.EXTRA_OUTPUT, cameraGalleryModel.photoUri);
                startActivityForResult(intent2, 1001);
            }
			break;
		}
		case R.id.gallery_btn:
			intent = new Intent(this, CustomGalleryActivity.class);
			intent.putExtra(MediaChooserConstants.CHOOSE_TYPE, 1);
			intent.putExtra(MediaChooserConstants.GALLERY_TYPE, 0);
			// The gallery receives this activity's simple class name.
			intent.putExtra("className", this.getClass().getSimpleName());
			startActivity(intent);

			break;
		case R.id.video_btn:
			intent = new Intent(this, ActivityTakeVideo.class);
			startActivity(intent);
			
			break;
		case R.id.dropdown_icon:
			intent = new Intent(this, ChatDetailActivity.class);
			intent.putExtra("roomId", room);
			intent.putExtra("roomType", roomType);
			intent.putExtra("userId", userId);
			intent.putExtra("userName", userName);
			intent.putExtra("cID", cID);
			intent.putExtra("broadcastID", broadcastID);
			startActivity(intent);
			break;
		default:
			break;
		}
	}


}
