/*
 * Shows the signed-in user's profile screen: a ListView whose header holds avatar, name, ID,
 * points and totals, followed by five navigation rows whose counts come from the server.
 * onCreateView binds the views, builds the rows and wires the clicks, then calls viewInit.
 * viewInit loads the avatar and the local group-history count, then calls viewProfile, which
 * requests the profile and fills the header and the row counts. The same viewInit path runs on
 * resume, on pull-to-refresh and on an update broadcast, so each refresh reloads both the avatar
 * and the profile. The last successful response is kept in the static MyActivity.jUserProfile,
 * which the header's intro click checks before opening the detail screen.
 */
package com.oblalor.speedgcn.view.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyFragment;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.HistorySQL;
import com.oblalor.speedgcn.model.db.Profile;
import com.oblalor.speedgcn.model.json.JMeScore;
import com.oblalor.speedgcn.model.json.JUserProfileCover;
import com.oblalor.speedgcn.view.page.JoinedLikedListActivity;
import com.oblalor.speedgcn.view.page.MyPagesActivity;
import com.oblalor.speedgcn.view.profile.Adapter.ProfileAdapter;
import com.oblalor.speedgcn.view.socialfeed.home.HomeNewFeedActivity;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends MyFragment implements SwipeRefreshLayout.OnRefreshListener {
    public static final String FRAGMENT_TAG = ProfileFragment.class.getSimpleName();
    View headerView;
    PopupMenu popup;
    @Bind(R.id.listview)
    ListView mListView;
    @Bind(R.id.swipe_container)
    SwipeRefreshLayout mSwipeRefreshLayout;
    // head module
    TextView mUserName,
            mTotalPoint,
            mSpeedGId,
            mTotalMyPages,
            mPosition,
            mTotalContactList,
            mTotalMyGroupHistory;

    ImageView mAvatar;
    LinearLayout mGroupChatBtn,
            mContactListBtn;
    RelativeLayout introLayout;
    Context context;
    ProfileAdapter myProfileAdapter;
    RelativeLayout qrLayout;
    LinearLayout myPage;
    /**
     * Guards against registering the receiver a second time when onResume runs again.
     */
    private boolean receiverRegistered;
    /**
     * Lets other screens trigger a reload: a profile update reruns the full viewInit, while the
     * other two actions only refetch the profile data.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_UPDATE_PROFILE":
                    viewInit();
                    break;
                case "ACTION_REFRESH_USER_LIST":
                    String className = intent.getStringExtra("className");
                    // Reloads only when the sender's class name differs from the host activity's
                    // simple name, so a broadcast sent by the hosting activity itself is ignored
                    // here.
                    if (!className.equals(getActivity().getClass().getSimpleName())) {
                        viewProfile();
                    }
                    break;
                case "ACTION_PAGES_CREATE_SUCCESS":
                    viewProfile();
                    break;
            }
        }
    };
    List<Profile> profileList = new ArrayList<>();

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Unregistering throws if the receiver was never registered; that exception is swallowed
        // here.
        try {
            if (broadcastReceiver != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The filter must list every action handled in onReceive, or those broadcasts never
        // arrive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_PROFILE");
        intentFilter.addAction("ACTION_PAGES_CREATE_SUCCESS");
        intentFilter.addAction("ACTION_REFRESH_USER_LIST");
        try {
            if (broadcastReceiver != null && !receiverRegistered) {
                getActivity().registerReceiver(broadcastReceiver, intentFilter);
                receiverRegistered = true;
            }
        } catch (Exception ignored) {

        }
        // Refreshes the header and counts each time the fragment comes back to the foreground.
        viewInit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        ButterKnife.bind(this, rootView);
        context = getActivity();
        LayoutInflater infater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is inflated separately with no parent, so its child views are looked up on
        // headerView rather than rootView.
        headerView = infater.inflate(R.layout.adapter_header_profile, null, false);
        introLayout = (RelativeLayout) headerView.findViewById(R.id.introLayout);
        myPage = (LinearLayout) headerView.findViewById(R.id.myPages);
        mTotalPoint = (TextView) headerView.findViewById(R.id.total_point);
        mGroupChatBtn = (LinearLayout) headerView.findViewById(R.id.group_chat_btn);
        mContactListBtn = (LinearLayout) headerView.findViewById(R.id.contact_list_btn);
        mUserName = (TextView) headerView.findViewById(R.id.username);
        mAvatar = (ImageView) headerView.findViewById(R.id.avatar);
        mPosition = (TextView) headerView.findViewById(R.id.position);
        mTotalMyPages = (TextView) headerView.findViewById(R.id.total_my_page);
        mTotalMyGroupHistory = (TextView) headerView.findViewById(R.id.total_my_group_history);
        mTotalContactList = (TextView) headerView.findViewById(R.id.total_contact_list);
        mSpeedGId = (TextView) headerView.findViewById(R.id.speedg_id);
        // Forces the avatar into a square whose side is the size that getData supplies.
        LoadResImage.resizeImageView(mAvatar, getData.getAvatarSize(), getData.getAvatarSize());
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorScheme(R.color.time_line_progress_bar,
                R.color.time_line_progress_bar2,
                R.color.time_line_progress_bar3,
                R.color.time_line_progress_bar4);
        //header
        mListView.addHeaderView(headerView);
        // adapter
        myProfileAdapter = new ProfileAdapter(getActivity(), profileList);
        mListView.setAdapter(myProfileAdapter);
        // add data to adapter; the list outlives the view, so a recreated view starts it afresh
        profileList.clear();
        // Builds the five fixed rows in display order, each starting with a count of 0: statuses,
        // kept pages, kept chances, QR code and verification. Only the first three counts are
        // filled in later from the server.
        for (int i = 0; i < 5; i++) {
            Profile data = new Profile();
            if (i == 0) {
                data.setTitleName(getString(R.string.my_status));
                data.setCount(0);
            } else if (i == 1) {
                data.setTitleName(getString(R.string.my_keep_page));
                data.setCount(0);
            } else if (i == 2) {
                data.setTitleName(getString(R.string.my_keep_chance));
                data.setCount(0);
            } else if (i == 3) {
                data.setTitleName(getString(R.string.my_qr_code));
                data.setCount(0);
            } else if (i == 4) {
                data.setTitleName(getString(R.string.verification));
                data.setCount(0);
            }
            profileList.add(data);
        }
        myProfileAdapter.notifyDataSetChanged();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are offset by the header, so row index 0 (statuses) arrives as
                // position 1, and the verification row at index 4 arrives as position 5. Position
                // 0, the header itself, matches no case and does nothing.
                switch (position) {
                    case 1: // my statuses
                        Intent intent = new Intent();
                        // The feed screen is opened for the current user's own ID and name taken
                        // from saved preferences.
                        intent.putExtra("userId", saveData.getStringData("PREF_USER_ID"));
                        intent.putExtra("userName", saveData.getStringData("PREF_USERNAME"));
                        intent.setClass(getActivity(), HomeNewFeedActivity.class);
                        startActivity(intent);
                        break;
                    case 2: // my keep page
                        startActivity(new Intent(getActivity(), JoinedLikedListActivity.class));
                        break;
                    case 3: // my keep chance
                        startActivity(new Intent(getActivity(), MyFavoriteBusinessActivity.class));
                        break;
                    case 4:
                        startActivity(new Intent(getActivity(), MyQrCodeActivity.class));
                        break;
                    case 5:
                        startActivity(new Intent(getActivity(), ConfirmActivity.class));
                        break;

                }
            }
        });
        introLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen opens only after at least one successful profile load has
                // stored the response.
                if (MyActivity.jUserProfile != null)
                    startActivity(new Intent(getActivity(), ProfileSelfInfoActivity.class));
            }
        });
        myPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), MyPagesActivity.class));
            }
        });
        mTotalPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), PointActivity.class));
            }
        });
        mGroupChatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opening group chat history is not started here; it is sent as a broadcast to
                // whatever receiver handles that action.
                Intent i = new Intent();
                i.setAction("ACTION_OPEN_GROUP_CHAT_HISTORY");
                getActivity().sendBroadcast(i);
            }
        });
        mContactListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(getActivity(), MyContactListActivity.class));
            }
        });
        // set default data
        mSpeedGId.setText(getString(R.string.speedg_id, 0));
        mTotalPoint.setText(getString(R.string.total_point, 0));
        // init views
        viewInit();
        return rootView;
    }

    // init views
    public void viewInit() {
        // show user icon
        Glide.clear(mAvatar);
        // The signature is the current time, so each call forms a new cache key and Glide fetches
        // the image again instead of reusing the cached copy. A changed avatar therefore shows up
        // after a refresh.
        Glide.with(context)
                .load(Service.getUserIconAbsoluteUrl(saveData.getStringData("PREF_USER_ID")))
                .placeholder(R.mipmap.placeholder_user)
                .centerCrop()
                .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideRoundTransform(context, 10))
                .into(mAvatar);
        mUserName.setText(saveData.getStringData("PREF_USERNAME"));
        // get total group history
        List<HistorySQL> list = HistorySQL.getAllGroupByOwnerId(saveData.getStringData("PREF_USER_ID"));
        mTotalMyGroupHistory.setText(String.valueOf(list.size()));
        this.viewProfile();
    }

    // view profile
    public void viewProfile() {
        // The action given to the countdown timer also clears the refresh spinner when its
        // onSuccess runs. Both response paths below call stopAPICountDownTimer.
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        // Both callbacks check that the spinner exists and is still refreshing before stopping it,
        // because it may already have been stopped by the timer action.
        Service.viewProfile(saveData.getStringData("PREF_USER_ID"), new DataHandler<JUserProfileCover>(JUserProfileCover.class) {
            @Override
            public void onSuccess(JUserProfileCover data) {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                System.out.println("code = =" + data.code);
                // Only code 0 updates the screen. Any other code leaves the current values in
                // place and just stops the timer.
                switch (data.code) {
                    case 0:
                        MyActivity.jUserProfile = data;
                        // show verifcation icon
                        if (data.result.user.isVerify) {
                            mUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_verify, 0);
                            // the verification entry may already be gone after an earlier load
                            if (profileList.size() > 4) {
                                profileList.remove(4);
                            }
                        } else {
                            mUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                        // Company and position are joined with a single space, for example "Acme
                        // Engineer".
                        mPosition.setText(data.result.companyName + " " +
                                data.result.position);
                        mSpeedGId.setText(getString(R.string.speedg_id, data.result.user.speedGNumber));
                        // The point total is the sum computed by getTotalScore, not a single field
                        // of the response.
                        mTotalPoint.setText(getString(R.string.total_point, getTotalScore(data.meScore)));
                        mTotalMyPages.setText(String.valueOf(data.meInfo.totalPage));
                        mTotalContactList.setText(String.valueOf(data.meInfo.totalFriend));
                        // Only rows 0 to 2 receive server counts. The QR and verification rows
                        // keep 0, and the remove above is also shown by this notify.
                        profileList.get(0).setCount(data.meInfo.totalPost);
                        profileList.get(1).setCount(data.meInfo.totalFavPage);
                        profileList.get(2).setCount(data.meInfo.totalFavFeed);
                        myProfileAdapter.notifyDataSetChanged();
                        break;
                }
                getData.stopAPICountDownTimer();
            }

            @Override
            public void onFailure(Throwable error) {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                System.out.println("ERROR = " + error);
                getData.stopAPICountDownTimer();
            }
        });
    }

    // get total score of current user
    int getTotalScore(JMeScore item) {
        // Sums the four activity counters; for example 3 contacts, 2 likes, 5 posts and 10 views
        // give 20 points.
        return item.totalContact + item.totalLike + item.totalPost + item.totalView;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reuses the whole viewInit path, so the avatar, the group count and the
        // profile all reload. The spinner is stopped in the response or timer callbacks.
        this.viewInit();
    }
}
