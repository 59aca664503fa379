/*
 * Shows the users who liked one feed, passed in as the feedId extra, and opens a profile for
 * whichever user is tapped. onCreate binds the list to likedUserArray, and getLikeUserList then
 * fetches the likers through Service and refills that same list. An application-wide countdown
 * timer is started before each request and stopped on each reply, and its callback shows the retry
 * panel. Tapping a buddy found in BuddySQL opens that buddy's feed and broadcasts
 * ACTION_NEW_FEED_LIST_FINISH with the buddy's ID and name. Users not found there open a profile
 * screen, and every tap closes this activity.
 */
package com.oblalor.speedgcn.view.socialfeed.comment;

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

public class LikedFeedUserListActivity extends Activity {
    MyApplication getData;
    ListView mListView;
    /**
     * Shared with the adapter by reference, so it is refilled in place for the adapter to see new
     * data.
     */
    List<JUser> likedUserArray = new ArrayList<>();
    LikedFeedUserListAdapter adapter;
    String feedId;
    RelativeLayout loadingLayout;
    Button mTryAgain;
    LinearLayout mTryAgainLayout;
    ProgressBar mProgressBar;
    SaveData saveData;
    /**
     * Buddy record of the last tapped user; it is null when that user is not stored as a buddy of
     * the signed-in user.
     */
    BuddySQL buddySQL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_liked_feed_user_list);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getData = (MyApplication) this.getApplicationContext();
        saveData = new SaveData(this);
        feedId = getIntent().getStringExtra("feedId");
        System.out.println("feedId = " + feedId);

        mListView = (ListView) findViewById(R.id.listview);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        mTryAgain = (Button) findViewById(R.id.tryAgain);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
        // The loading overlay stays up until a request returns code 0.
        loadingLayout.setVisibility(View.VISIBLE);
        adapter = new LikedFeedUserListAdapter(this, likedUserArray);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent userIntent;
                Intent finishIntent = new Intent();
                finishIntent.setAction("ACTION_NEW_FEED_LIST_FINISH");
                // Tapping your own entry does nothing here and only falls through to finish().
                if (SaveData.getStringData("PREF_USER_ID").equals(likedUserArray.get(position).userID.toString())) {

                } else {
                    // Looks the tapped user up among the signed-in user's buddies, keyed by both
                    // IDs.
                    buddySQL = BuddySQL.getUserById(likedUserArray.get(position).userID.toString(), SaveData.getStringData("PREF_USER_ID"));
                    if (buddySQL != null) {
                        userIntent = new Intent(LikedFeedUserListActivity.this, HomeNewFeedActivity.class);
                        userIntent.putExtra("userId", likedUserArray.get(position).userID.toString());
                        // Name priority is edited name, then getUserName of nickname and name. The
                        // display name is used for both intents if that call throws.
                        if (buddySQL.userEditName != null) {
                            userIntent.putExtra("userName", buddySQL.userEditName);
                            finishIntent.putExtra("userName", buddySQL.userEditName);
                        } else {
                            try {
                                userIntent.putExtra("userName", getData.getUserName(buddySQL.userNickName, buddySQL.userName));
                                finishIntent.putExtra("userName", getData.getUserName(buddySQL.userNickName, buddySQL.userName));
                            } catch (Exception e) {
                                userIntent.putExtra("userName", likedUserArray.get(position).displayName);
                                finishIntent.putExtra("userName", likedUserArray.get(position).displayName);

                            }
                        }
                        // The finish broadcast is sent after the feed screen starts and carries
                        // the same name plus the buddy's ID.
                        startActivity(userIntent);
                        finishIntent.putExtra("userId", buddySQL.userID);
                        sendBroadcast(finishIntent);
                    } else {
                        // Failures building or starting the profile intent are only printed, and
                        // the activity still finishes below.
                        try {
                            if (likedUserArray.get(position).userID.toString().equals(SaveData.getStringData("PREF_USER_ID"))) {
                                userIntent = new Intent(LikedFeedUserListActivity.this, ProfileSelfInfoActivity.class);
                                userIntent.putExtra("userId", likedUserArray.get(position).userID.toString());
                                startActivity(userIntent);
                            } else {
                                userIntent = new Intent(LikedFeedUserListActivity.this, UserNameCardActivity.class);
                                userIntent.putExtra("userId", likedUserArray.get(position).userID.toString());
                                startActivity(userIntent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                // Runs for every tap, so the list closes whatever screen, if any, was opened.
                finish();
            }
        });
        mTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry swaps the retry panel for the spinner before asking the server again.
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                getLikeUserList();
            }
        });
        getLikeUserList();

    }

    void getLikeUserList() {
        // The timer's callback shows the retry panel and hides the spinner; both reply paths below
        // stop the timer.
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
        Service.getLikeUserList(feedId, new DataHandler<UserCovers>(UserCovers.class) {
            @Override
            public void onSuccess(UserCovers data) {
                System.out.println("data = " + data.code);
                // Code 0 is success; the list is cleared before adding, so a retry replaces users
                // instead of duplicating them. Any other code keeps the overlay up and shows the
                // retry panel.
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
                // A failed request takes the same retry path as a nonzero code and also stops the
                // timer.
                System.out.println("data error= " + e);
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                getData.stopAPICountDownTimer();
            }
        });
    }
}
