/*
 * Shows the users who shared one feed post, whose id arrives as the "feedId" intent extra, and
 * lets the viewer open one of them. onCreate binds the adapter to likedUserArray, wires the row
 * and retry clicks, and calls getShareUserList. getShareUserList fetches UserCovers from Service,
 * fills that same list on code 0, and otherwise shows the retry layout. The row click reads the
 * list by position, chooses a screen from the local buddy table, and then closes this activity.
 */
package com.oblalor.speedgcn.view.socialfeed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.json.JUser;
import com.oblalor.speedgcn.model.json.UserCovers;
import com.oblalor.speedgcn.view.profile.ProfileSelfInfoActivity;
import com.oblalor.speedgcn.view.profile.UserNameCardActivity;
import com.oblalor.speedgcn.view.socialfeed.comment.adapter.LikedFeedUserListAdapter;
import com.oblalor.speedgcn.view.socialfeed.home.HomeNewFeedActivity;

import java.util.ArrayList;
import java.util.List;

public class SharedFeedUserListActivity extends Activity{

	ListView mListView;
	/**
	 * The click listener indexes this list by adapter position, so it must hold the same rows the
	 * adapter shows. getShareUserList refills it in place so the instance given to the adapter in
	 * onCreate stays the one with the data.
	 */
	List<JUser> likedUserArray = new ArrayList<>();
	LikedFeedUserListAdapter adapter;
	RelativeLayout loadingLayout;
	MyApplication getData;
	BuddySQL buddySQL;
	SaveData saveData;
	ProgressBar mProgressBar;
	Button mTryAgain;
	LinearLayout mTryAgainLayout;
	String feedId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_liked_feed_user_list);
		
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		
		getData= ((MyApplication)getApplicationContext());
		saveData = new SaveData(this);
		
		feedId = getIntent().getStringExtra("feedId");
		
		System.out.println("feedId = " + feedId);
		
		
		
	   	mListView =(ListView)findViewById(R.id.listview);
	   	loadingLayout = (RelativeLayout)findViewById(R.id.loadingLayout);
	   	
	   	mTryAgain = (Button)findViewById(R.id.tryAgain);
		mProgressBar = (ProgressBar)findViewById(R.id.progressBar1);
		mTryAgainLayout = (LinearLayout)findViewById(R.id.tryAgainLayout);

		loadingLayout.setVisibility(View.VISIBLE);
		adapter = new LikedFeedUserListAdapter(this, likedUserArray);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				
				// This broadcast is sent only on the buddy path, carrying the same display name as
				// the started activity plus buddySQL.userID.
				Intent i = new Intent();
				i.setAction("ACTION_NEW_FEED_LIST_FINISH");
				
				// A tap on the current user's own row skips every branch and only reaches
				// finish().
				if (!SaveData
						.getStringData("PREF_USER_ID").equals(
								likedUserArray.get(position).userID.toString())) {
					
					// Looks up the tapped user in the local buddy table for the signed-in user; a
					// non-null row selects the feed screen.
					buddySQL = BuddySQL.getUserById(
							likedUserArray.get(position).userID.toString(),
							SaveData.getStringData("PREF_USER_ID"));

					if (buddySQL != null) {
						
						
						Intent intent = new Intent(SharedFeedUserListActivity.this,
								HomeNewFeedActivity.class);
						intent.putExtra("userId", likedUserArray.get(position).userID.toString());
						
						// Name preference: the buddy's edited name, then getUserName built from
						// nickname and name, then the list row's displayName if that call throws.
						if(buddySQL.userEditName !=null){
							
							intent.putExtra("userName", buddySQL.userEditName);
							i.putExtra("userName", buddySQL.userEditName);
						}
						else{
							
							try {
								
								intent.putExtra("userName", getData.getUserName(buddySQL.userNickName, buddySQL.userName));
								i.putExtra("userName", getData.getUserName(buddySQL.userNickName, buddySQL.userName));
								
							} catch (Exception e) {
								
								
								intent.putExtra("userName", likedUserArray.get(position).displayName);
								i.putExtra("userName", likedUserArray.get(position).displayName);
							}
							
							
						}
						startActivity(intent);
						i.putExtra("userId", buddySQL.userID);
						sendBroadcast(i);
						
						
					} else {
						try {
							if (likedUserArray.get(position).userID.toString()
									.equals(SaveData.getStringData("PREF_USER_ID"))) {

								Intent intent = new Intent(SharedFeedUserListActivity.this,
										ProfileSelfInfoActivity.class);
								intent.putExtra("userId", likedUserArray.get(position).userID.toString());
								startActivity(intent);
																
							} else {

								// A user not in the buddy table opens the name card screen instead
								// of the feed.
								Intent intent = new Intent(SharedFeedUserListActivity.this,
										UserNameCardActivity.class);
								intent.putExtra("userId", likedUserArray.get(position).userID.toString());

								startActivity(intent);
							}
						} catch (Exception e) {

							e.printStackTrace();
						}
						
					}
		}
				
				// Runs after whichever branch handled the tap, so the list closes once a screen
				// has been chosen or nothing was opened.
				finish();
			}

	});
		
		
		// Hides the retry layout and shows the spinner again before repeating the same request for
		// the same feedId.
		mTryAgain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTryAgainLayout.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				
				getShareUserList();
				
			}
		});
		
	   	
	    getShareUserList();
	}
	
	
	
	void getShareUserList() {

		// The action given to the application's API countdown timer swaps the spinner for the
		// retry layout; both response callbacks below call stopAPICountDownTimer.
		getData.startAPICountDownTimer(new MyAction() {

			@Override
			public void onSuccess() {
				super.onSuccess();
				mTryAgainLayout.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);

			}
		});

		Service.getSharedUserList(feedId, new DataHandler<UserCovers>(UserCovers.class) {

			@Override
			public void onSuccess(UserCovers data) {
				System.out.println("data = " + data.code);
				// Only code 0 counts as a result. Clearing before addAll keeps a retry from
				// appending a second copy of the users; e.g. 3 users fetched twice still show 3
				// rows.
				if (data.code == 0) {
					likedUserArray.clear();
					likedUserArray.addAll(data.users);
					adapter.notifyDataSetChanged();
					loadingLayout.setVisibility(View.GONE);

				} else {
					mTryAgainLayout.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
				}
				getData.stopAPICountDownTimer();

			}

			@Override
			public void onFailure(Throwable e) {
				System.out.println("data error= " + e);

				mTryAgainLayout.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				getData.stopAPICountDownTimer();

			}

		});

	}
	
	
	
	
}
