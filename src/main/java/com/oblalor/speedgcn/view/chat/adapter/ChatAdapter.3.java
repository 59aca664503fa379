package com.oblalor.speedgcn.view.chat.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.BoundedRelativeLayout;
import com.oblalor.speedgcn.custom.ui.CircleImageView;
import com.oblalor.speedgcn.custom.ui.RoundedImageView;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SDService;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.chat.ChatDetailInfo;
import com.oblalor.speedgcn.model.chat.ChatHeaderInfo;
import com.oblalor.speedgcn.model.db.ChatSQL;
import com.oblalor.speedgcn.model.db.PagesFeedSQL;
import com.oblalor.speedgcn.model.json.SocialFeedCovers;
import com.oblalor.speedgcn.view.chat.ActivityShowImage;
import com.oblalor.speedgcn.view.chat.ViewChatMultipleImageActivity;
import com.oblalor.speedgcn.view.gb.page.GBUserTimelineActivity;
import com.oblalor.speedgcn.view.gb.page.MyGBPageDetailActivity;
import com.oblalor.speedgcn.view.page.MyAdminPageActivity;
import com.oblalor.speedgcn.view.socialfeed.VideoSteamingActivity;
import com.oblalor.speedgcn.view.socialfeed.event.EventDetailActivity;
import com.oblalor.speedgcn.view.socialfeed.home.UserTimelineActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expandable list of chat messages grouped under date headers. Subclasses build the message rows
 * and react to download, audio, forward, remove and feed-loading events through the abstract
 * callbacks below.
 */
public abstract class ChatAdapter extends BaseExpandableListAdapter {

    private Activity context;
    private ArrayList<ChatHeaderInfo> deptList;

    AlertDialog.Builder builder;
    String target;
    SaveData saveData;
    public boolean onDownload;
    boolean onCallAPI;
    int type;
    ClipboardManager clipboard;
    MediaPlayer mp;
    int audioPosition;
    File audio;
    File file;

	/* *************************************
	 * 				GROUP
	 ***************************************/

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<ChatDetailInfo> productList = deptList.get(groupPosition).getChatDetailList();
		return productList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return deptList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return deptList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isLastChild, View view, ViewGroup parent) {

		ChatHeaderInfo headerInfo = (ChatHeaderInfo) getGroup(groupPosition);
		if (view == null) {
			LayoutInflater inf = (LayoutInflater) context.getSystemService("layout_inflater");
			view = inf.inflate(R.layout.item_chat_group, null);
		}

		TextView date = (TextView) view.findViewById(R.id.date);
		date.setText(headerInfo.getDate());

		// Consume clicks on the date header
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/* *************************************
	 * 				DOWNLOAD
	 ***************************************/

	private static boolean hasParentSegment(String name) {
		// Splits on both '/' and '\', so "a/../b" and "a\..\b" count as climbing to a parent, but
		// "a..b" does not, because that segment is not exactly "..".
		for (String part : name.split("[/\\\\]")) {
			if (part.equals("..")) {
				return true;
			}
		}
		return false;
	}

	private void downloadFile(final ChatSQL ChatSQL , final int group , final int child, final String type , String msg){
		// A null name, or one with a ".." segment, returns without downloading and without setting
		// onDownload.
		if(msg != null && !hasParentSegment(msg)){

			onDownload = true;
			String fileURL = null;
			// Both sides are lowercased, so "/viewVideo" matches in any letter case. Only such
			// video links go through getImageUrl; every other type uses the file download API.
			if(type.equals("video") && msg.toLowerCase().contains("/viewVideo".toLowerCase())){
				fileURL = Service.getImageUrl(msg);
			} else {
				fileURL = Service.getChatAbsoluteUrl("/api/file/download/" + msg + "?api_key=special-key");
			}

			// The extension comes from the type, so "abc" of type img is saved as "abc.jpg".
			// Stickers keep their name unchanged.
			if(type.equals("img")){
				target = SDService.saveImagePath(msg+".jpg");
			} else if(type.equals("audio")){
				target = SDService.saveAudioPath(msg+".mp3");
			} else if(type.equals("video")){
				target = SDService.saveVideoPath(msg+".mp4");
			} else {
				target = SDService.saveStickerPath(msg);
			}
			MyApplication.printLog("target 0 = " + type);
			MyApplication.printLog("target 1 = " + fileURL);
			MyApplication.printLog("target 2 = "+target);

			HttpUtils http = new HttpUtils();
			// The two flags are the xUtils autoResume and autoRename options: an existing partial
			// file at target is resumed, and the file is not renamed from the server response.
			http.download(fileURL, target, true, false, new RequestCallBack<File>(){

				@Override
				public void onStart() {
					System.out.println("onStart");
				}

				@Override
				public void onLoading(long total, long current,boolean isUploading) {
					MyApplication.printLog("downloading: current = "+current + "/total ="+total);
					// total and current are longs narrowed to int for the callback.
					onDownload(group, child, (int) total, (int) current);
				}

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					// downloadOnSuccess receives the saved path first. getAudioDuration then opens
					// ChatSQL.filePath, so it must run after this call.
					downloadOnSuccess(ChatSQL, group, child, responseInfo.result.toString());
					MyApplication.printLog("onSuccess = " + responseInfo.result.toString());
					if(type.equals("audio")){
						getAudioDuration(ChatSQL, group , child);
					}
					notifyDataSetChanged();
					// Cleared on both success and failure, so the flag stays true only while a
					// transfer is running.
					onDownload = false;
				}

				@Override
				public void onFailure(HttpException error, String msg) {

					error.printStackTrace();
					MyApplication.printLog("onFailure  1 = "+error.toString());
					MyApplication.printLog("onFailure  2 = "+msg);

					// Removes the partial file so a later resumed download does not continue from
					// broken data.
					File file = new File(target);
					if(file.exists()){
						file.delete();
					}

					notifyDataSetChanged();
					onDownload = false;
				}
			});

		}
	}

	/* *************************************
	 * 				AUDIO
	 ***************************************/
	public void audioPlayer(String path) {

		try {
			if (mp != null) {
				if (mp.isPlaying()) {
					mp.stop();
				}
				mp = null;
			}

			mp = new MediaPlayer();
			mp.setDataSource(path);
			// prepare() is synchronous and blocks until the file is ready. Any failure here or in
			// start() is only printed, and nothing plays.
			mp.prepare();
			mp.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.stop();
					// -2 matches no child position (those start at 0), so after playback ends no
					// row counts as the current audio row.
					audioPosition = -2;
					notifyDataSetChanged();
					System.out.println("stop MP");
				}
			});

			mp.start();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void getAudioDuration(ChatSQL ChatSQL, int group , int child){

		try {

			mp = null;
			mp = new MediaPlayer();
			mp.setDataSource(ChatSQL.filePath);
			// The player is prepared only to read the length. The result, in milliseconds, is
			// stored on the row as "mm:ss" and saved before the subclass is told.
			mp.prepare();
			int seconds = mp.getDuration() / 1000;

			ChatSQL.audioDuration = getTimeString(mp.getDuration());
			ChatSQL.save();

			onGetAudioTimer(ChatSQL, group , child);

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
	 * Hours are dropped. 125000 ms gives "02:05", and 3725000 ms (1 h 2 min 5 s) also gives
	 * "02:05".
	 */
	private String getTimeString(long millis) {
		StringBuffer buf = new StringBuffer();
		int minutes = (int) ((millis % (1000 * 60 * 60)) / (1000 * 60));
		int seconds = (int) (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
		buf.append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds));
		return buf.toString();
	}

	/* *************************************
	 * 				BUBBLE TYPE
	 ***************************************/
	private void showBubbleDialog(final ChatSQL ChatSQL , final int groupPosition , final int childPosition) {

		builder = null;
		builder = new AlertDialog.Builder(context);

		// Only text messages get a Copy entry. The case numbers below must match the item order in
		// the array resource used for each dialog.
		if (ChatSQL.type.equals("text")) {

			builder.setItems(R.array.bubble_function_text,new DialogInterface.OnClickListener() {

				@TargetApi(11)
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:// COPY TEXT

						try {
							clipboard.setText(ChatSQL.msg);
						} catch (Exception e) {}
						break;
					case 1:// FORWARD
						onForward(ChatSQL, groupPosition, childPosition);
						break;
					case 2:// REMOVE
						onRemove(ChatSQL, groupPosition, childPosition);
						break;
					}
				}
			});

		} else {

			builder.setItems(R.array.bubble_function_other,new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:// FORWARD
						onForward(ChatSQL, groupPosition, childPosition);
						break;
					case 1:// REMOVE
						onRemove(ChatSQL, groupPosition, childPosition);
						break;
					}
				}
			});
		}
		builder.create();
		builder.show();
	}

	private void showRetryDialog(final ChatSQL ChatSQL , final int groupPosition , final int childPosition) {

		builder = null;
		builder = new AlertDialog.Builder(context);
		builder.setItems(R.array.bubble_function_retry,new DialogInterface.OnClickListener() {

			@TargetApi(11)
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:// RETRY
					onRetry(ChatSQL, groupPosition, childPosition);
					break;
				case 1:// REMOVE
					onRemove(ChatSQL, groupPosition, childPosition);
					break;
				}
			}
		});

		builder.create();
		builder.show();
	}

	/* *************************************
	 * 				TYPE LOAD FEED
	 ***************************************/
	void getFeedById(
            final ChatSQL chatSQL, final String feedId,
            final int group, final int child){
		// onCallAPI stays true while the request is running and is cleared on success and on
		// failure.
		onCallAPI = true;
		Service.getFeedById(feedId, new DataHandler<SocialFeedCovers>(SocialFeedCovers.class) {
			@Override
			public void onSuccess(SocialFeedCovers data) {
				// code 0 marks success. The feed is updated if a row with its id is already stored
				// and inserted otherwise, and only then is onLoadFeed called.
				if(data.code == 0){
					PagesFeedSQL pagesFeedSQL = PagesFeedSQL.getDataByFeedId(String.valueOf(data.getFeedInfo.id));
					if(pagesFeedSQL != null) {
						PagesFeedSQL.update(saveData, pagesFeedSQL, data.getFeedInfo);
					} else {
						PagesFeedSQL.insert(saveData, data.getFeedInfo);
					}
					onLoadFeed(chatSQL, feedId , group , child);
				}
				onCallAPI = false;
			}

			@Override
			public void onFailure(Throwable throwable) {
				onCallAPI = false;
			}
		});
	}

	/* *************************************
	 * 				ALL TYPE CLICK HERE
	 ***************************************/
	void loadImageMethod(final ImageView image , final View loadingView , String url , int placeholder){
		Glide.with(context)
				.load(url)
				.centerCrop()
				.placeholder(placeholder)
				.crossFade()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.listener(new RequestListener<String, GlideDrawable>() {
					// Returning false lets Glide still set the error or placeholder drawable
					// itself. Here only the scale type changes and the loading view stays visible.
					@Override
					public boolean onException(Exception e,
											   String model, com.bumptech.glide.request.target.Target<GlideDrawable> target,
											   boolean isFirstResource) {
						image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						loadingView.setVisibility(View.VISIBLE);
						return false;
					}

					@Override
					public boolean onResourceReady(GlideDrawable resource,
												   String model, com.bumptech.glide.request.target.Target<GlideDrawable> target,
												   boolean isFromMemoryCache, boolean isFirstResource) {
						// Returning false lets Glide put the image into the view. The loading view
						// is hidden once a resource is ready.
						image.setScaleType(ImageView.ScaleType.CENTER_CROP);
						loadingView.setVisibility(View.GONE);
						return false;
					}
				}).into(image);
	}

	void onTypeImageWithFileClick(View v , final ChatDetailInfo detailInfo) {
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context,ActivityShowImage.class);
				intent.putExtra("filePath", "file://" + detailInfo.getChatDB().filePath);
				intent.putExtra("msg", detailInfo.getChatDB().msg);
				intent.putExtra("roomId", detailInfo.getChatDB().roomId);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Tapping a new row starts its audio. Tapping the current row again stops playback if it is
	 * playing, or plays the file again if it is not. audioPosition is reset to -2 in both cases,
	 * so the next tap counts as a new row.
	 */
	void onTypeAudioClick(View v , final ChatDetailInfo detailInfo , final int childPosition) {
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Refreshes first so rows redraw before audioPosition changes.
				notifyDataSetChanged();

				if (audioPosition != childPosition) {

					audioPosition = childPosition;
					audio = new File(detailInfo.getChatDB().filePath);
					audioPlayer(audio.toString());

				} else {

					audioPosition = -2;	
					if (mp != null ) {
						if(mp.isPlaying()) {
							mp.stop();
						} else {

							audio = new File(detailInfo.getChatDB().filePath);
							audioPlayer(audio.toString());
						}
					}
				}
			}
		});
	}

	void onTypeVideoClick(View v , final ChatDetailInfo detailInfo) {
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context,ActivityShowImage.class);
				intent.putExtra("filePath", "file://" + detailInfo.getChatDB().filePath);
				intent.putExtra("msg", detailInfo.getChatDB().msg);
				intent.putExtra("roomId", detailInfo.getChatDB().roomId);
				context.startActivity(intent);
			}
		});
	}

	void onTypeMapClick(View v , final ChatDetailInfo detailInfo , final String[] latlng) {
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// latlng must hold latitude at index 0 and longitude at index 1. The request is a
				// directions URL with that point as the destination.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
						Uri.parse("http://maps.google.com/maps?f=d&daddr=" + latlng[0] + "," + latlng[1]));
				// Pins the intent to the Google Maps activity instead of letting the system choose
				// a handler.
				intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
				context.startActivity(intent);

			}
		});

	}

	void onTypeBroadcastMultipleImageClick(View v , final ChatDetailInfo detailInfo) {

		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context,ViewChatMultipleImageActivity.class);
                intent.putExtra("images", detailInfo.getChatDB().images);
				intent.putExtra("msg", detailInfo.getChatDB().msg);
				intent.putExtra("feedId", detailInfo.getChatDB().feedId);
				intent.putExtra("chatId", detailInfo.getChatDB().chatId);
				context.startActivity(intent);
			}
		});
	}

	void onTypeForwardBroadcastMultipleImageClick(View v , final ChatDetailInfo detailInfo) {
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context,ViewChatMultipleImageActivity.class);
				intent.putExtra("medias", detailInfo.getPagesFeedDB().medias);
				intent.putExtra("msg", detailInfo.getChatDB().msg);
				intent.putExtra("feedId", detailInfo.getChatDB().feedId);
				intent.putExtra("chatId", detailInfo.getChatDB().chatId);
				context.startActivity(intent);
			}
		});
	}

	void onTypeForwardBroadcastPageClick(View v , final ChatDetailInfo detailInfo) {
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// The page owner decides between the owner's own screens and the visitor screens.
				// A null pageType counts as not GOLDENBELL.
				if(detailInfo.getPagesDB().userId.equals(SaveData.getStringData("PREF_USER_ID"))){
					// My Page
					if(detailInfo.getPagesDB().pageType != null && detailInfo.getPagesDB().pageType.equals("GOLDENBELL")){
						intent = new Intent(context, MyGBPageDetailActivity.class);
					} else {
						intent = new Intent(context, MyAdminPageActivity.class);
					}
				} else {
					// Other Person
					if(detailInfo.getPagesDB().pageType != null && detailInfo.getPagesDB().pageType.equals("GOLDENBELL")){
						intent = new Intent(context, GBUserTimelineActivity.class);
					} else {
						intent = new Intent(context, UserTimelineActivity.class);
					}
				}
				intent.putExtra("pagesId", String.valueOf(detailInfo.getPagesDB().pagesId));
				intent.putExtra("pagesName", String.valueOf(detailInfo.getPagesDB().accountName));
				context.startActivity(intent);
			}
		});
	}

	void onTypeForwardBroadcastPageWithJsonClick(final View v , final JSONObject json) {
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				try {
					// "users" holds a JSON string that is parsed a second time. A missing key or
					// malformed value throws JSONException, and no screen opens.
					JSONObject user = new JSONObject(json.getString("users"));
					if(user.getString("id").equals(SaveData.getStringData("PREF_USER_ID"))){
						intent = new Intent(context, MyAdminPageActivity.class);
					} else {
						intent = new Intent(context, UserTimelineActivity.class);
					}
					intent.putExtra("pagesId", json.getString("id"));
					intent.putExtra("pagesName", json.getString("accountName"));
					context.startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	void onTypeForwardChat(View v , final ChatDetailInfo detailInfo , final int groupPosition , final int childPosition){
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onForward(detailInfo.getChatDB(), groupPosition, childPosition);
			}
		});

	}

	void onTypeEventClick(View v, final ChatDetailInfo detailInfo) {
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EventDetailActivity.class);
				intent.putExtra("eventName", detailInfo.getPagesFeedDB().message);
				intent.putExtra("feedId", detailInfo.getPagesFeedDB().feedId);
				context.startActivity(intent);
			}
		});
	}

	void onTypeBroadcastVideoClick(View v , final String  videoUrl) {
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(context, VideoSteamingActivity.class);
					intent.putExtra("videoUrl", videoUrl);
					context.startActivity(intent);
				} catch (Exception e){}
			}
		});
	}

	/* *************************************
	 * 				ABSTRACT
	 ***************************************/
	public abstract void onGetAudioTimer(final ChatSQL ChatSQL, int groupPosition, int childPosition);
	public abstract void downloadOnSuccess(final ChatSQL ChatSQL, int groupPosition, int childPosition, String path);
	public abstract void onRetry(final ChatSQL ChatSQL, final int groupPosition, final int childPosition);
	public abstract void onDownload(final int groupPosition, final int childPosition, int totalSize, int bytesRead);
	public abstract void onChecked(final String compareId , final int groupPosition , final int checkedPosition);
	public abstract void onForward(ChatSQL ChatSQL, final int groupPosition, final int childPosition);
	public abstract void onRemove(ChatSQL ChatSQL, final int groupPosition, final int childPosition);
	public abstract void onProfile(final ChatSQL ChatSQL, final int groupPosition, final int childPosition);
	public abstract void onLoadFeed(ChatSQL ChatSQL, String feedId, final int groupPosition, final int childPosition);
	public abstract void onVideoFrame(final ChatSQL ChatSQL, final int groupPosition, final int childPosition);
	public abstract void audioTimerCountDown(final ChatSQL ChatSQL, MediaPlayer mp, TextView textView);

	/**
	 * View references for one message row, so they are looked up once per inflated view. Each
	 * layout uses only the fields for its message type.
	 */
	private static class ViewHolder {

		TextView userName;
		CircleImageView avatar;
		ImageView statusImg;
		ImageView audioImg;
		TextView date;
		TextView text;
		RadioButton radioBtn;
		BoundedRelativeLayout contentLayout;

		// IMAGE , STICKER , EMOJI
		ImageView image;
		ProgressBar progressWheel;
		// BROADCAST MULTIPLE IMAGE
		ImageView image2;
		ImageView image3;
		TextView mTotalImages;

		// AUDIO
		LinearLayout audioLayout;
		TextView audioTime;

		// VIDEO
		ImageView playBtn;

		// EVENT
		LinearLayout mEventLayout;
		ImageView mEventImage;
		RelativeLayout mEventPlaceHolder;
		TextView mEventTitle;
		TextView mEventAddress;
		TextView mEventDate;
		TextView mEventPlaceHolderDate;
		TextView mEventPlaceHolderMonth;
		ImageView mFeedShare;
		TextView mViewEventBtn;

		// ADMIN SYSTEM MSG
		TextView systemMsg;

		// FORWARD BROADCAST PAGE PICTURE
		RelativeLayout mFeedLayout;
		RoundedImageView mFeedAvatar;
		TextView mFeedName;
		TextView mFeedDate;
		TextView mFeedMsg;
		TextView mFeedTotalLike;
		TextView mFeedTotalComment;

		// LOADING LAYOUT
		RelativeLayout mLoadingLayout;
		TextView mDuration;
	}

}
