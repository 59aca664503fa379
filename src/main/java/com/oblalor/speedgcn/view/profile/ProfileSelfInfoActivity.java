/*
 * Loads the signed-in user's profile from the service and fills the shared name card layout,
 * relabelling its two action buttons and adding entries for favourites, posts and videos.
 * viewProfile is the single loading path. It hides try-again, shows progress, starts the app's API
 * countdown timer with an action that reveals try-again, and then calls Service.viewProfile. On
 * success with code 0 it stores the result in MyActivity.jUserProfile and fills the views through
 * initView; any other outcome shows try-again, and both callbacks stop the timer. A receiver
 * registered in onCreate and unregistered in onDestroy calls viewProfile again on profile update
 * and verification broadcasts.
 */
package com.oblalor.speedgcn.view.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JUserProfileCover;
import com.oblalor.speedgcn.view.socialfeed.home.HomeNewFeedActivity;

/**
 * The signed-in user's own name card: the same card other users see on UserNameCardActivity,
 * with the exchange and chat buttons turned into "edit" (EditProfileActivity) and "my QR code".
 * The short video opens the user's video list, where videos are uploaded and chosen. Every
 * caller opens it for the signed-in user; a "userId" extra, when sent, is that same id.
 */
public class ProfileSelfInfoActivity extends MyActivity {
    /**
     * The activity itself, set in onCreate before the first load and used for Glide loads and
     * transforms.
     */
    Context context;
    TextView industryString;
    TextView workLocation;
    TextView company;
    TextView position;
    ImageView shortVideo;
    RelativeLayout shortVideoLayout;
    TextView phoneNumber;
    TextView homeAddress;
    TextView userName;
    TextView companyNameAndPosition;
    ImageView avatar;
    Button mTryAgain;
    ProgressBar mProgressBar;
    RelativeLayout loadingLayout;
    LinearLayout mTryAgainLayout;
    TextView mSpeedGId;
    TextView editBtn;
    TextView qrCodeBtn;
    TextView favFeedBtn;

    /**
     * This holds the userId extra when one is sent, otherwise the stored PREF_USER_ID. It is used
     * by viewProfile and passed to the favourites and posts screens.
     */
    String userId;

    /**
     * Edits made on the profile, video and verification screens reload the card.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_UPDATE_PROFILE":
                case "ACTION_VERIFY_SUCCESS":
                    viewProfile();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that it applies when the
        // layout is inflated.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_name_card);
        context = this;

        userId = getIntent().getStringExtra("userId");
        // With no extra, the id stored for the signed-in user is used.
        if (userId == null) {
            userId = SaveData.getStringData("PREF_USER_ID");
        }
        setToolBarsName(R.string.my_profile);

        industryString = (TextView) findViewById(R.id.industry);
        workLocation = (TextView) findViewById(R.id.workLocation);
        company = (TextView) findViewById(R.id.myCompany);
        position = (TextView) findViewById(R.id.myPosition);
        shortVideo = (ImageView) findViewById(R.id.short_video);
        shortVideoLayout = (RelativeLayout) findViewById(R.id.short_video_layout);
        phoneNumber = (TextView) findViewById(R.id.phoneNumber);
        homeAddress = (TextView) findViewById(R.id.address);
        userName = (TextView) findViewById(R.id.name);
        companyNameAndPosition = (TextView) findViewById(R.id.companyNamePosition);
        avatar = (ImageView) findViewById(R.id.avatarImage);
        mTryAgain = (Button) findViewById(R.id.tryAgain);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
        mSpeedGId = (TextView) findViewById(R.id.speedgId);
        // The layout's exchange and chat buttons are reused here: exchange_btn becomes edit and
        // chat_btn becomes my QR code.
        editBtn = (TextView) findViewById(R.id.exchange_btn);
        qrCodeBtn = (TextView) findViewById(R.id.chat_btn);
        favFeedBtn = (TextView) findViewById(R.id.fav_feed_btn);

        editBtn.setText(R.string.edit);
        // Removes the exchange icon so only the edit text shows.
        editBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileSelfInfoActivity.this, EditProfileActivity.class));
            }
        });
        qrCodeBtn.setText(R.string.my_qr_code);
        qrCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileSelfInfoActivity.this, MyQrCodeActivity.class));
            }
        });
        // Made visible on this screen and opens the favourite businesses for the same userId.
        favFeedBtn.setVisibility(View.VISIBLE);
        favFeedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileSelfInfoActivity.this, MyFavoriteBusinessActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
            }
        });
        findViewById(R.id.myShortVideoLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user's own posts.
                Intent intent = new Intent(ProfileSelfInfoActivity.this, HomeNewFeedActivity.class);
                intent.putExtra("userId", userId);
                // The name comes from stored preferences rather than the loaded profile, so this
                // entry works before viewProfile returns.
                intent.putExtra("userName", SaveData.getStringData("PREF_USERNAME"));
                startActivity(intent);
            }
        });
        shortVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileSelfInfoActivity.this, MyVideoListActivity.class));
            }
        });
        mTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewProfile();
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE_PROFILE");
        filter.addAction("ACTION_VERIFY_SUCCESS");
        // If registration throws, it is ignored and the card still loads; it just will not reload
        // on broadcasts.
        try {
            registerReceiver(broadcastReceiver, filter);
        } catch (Exception e) {
        }

        // The first load runs after every view is found, since viewProfile and initView write to
        // them.
        viewProfile();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering throws when the receiver was never registered, for example if registration
        // failed above, and that case is ignored here.
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Blank or missing values show as "-".
     */
    static String orDash(String value) {
        // For example, null and "  " both give "-", while " Main St " is returned unchanged,
        // spaces included.
        return (value == null || value.trim().length() == 0) ? "-" : value;
    }

    void initView(final JUserProfileCover data) {
        // Clears any pending or earlier load into the avatar before starting the new one.
        Glide.clear(avatar);
        // A fresh signature each time, so an avatar just changed on the edit screen is not served
        // from the cache.
        Glide.with(context).load(Service.getUserIconAbsoluteUrl(data.result.user.userID))
                .placeholder(R.mipmap.placeholder_user).centerCrop()
                .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideRoundTransform(context, 10)).into(avatar);

        // The default is " - " with spaces. Only the first login ID is checked, so with loginIDs
        // of [EMAIL, PHONENUMBER] the line stays " - ".
        String tempPhoneNumber = " - ";
        if (data.result.user.loginIDs != null && data.result.user.loginIDs.size() != 0
                && "PHONENUMBER".equals(data.result.user.loginIDs.get(0).loginType)) {
            tempPhoneNumber = orDash(data.result.user.loginIDs.get(0).loginID);
        }
        // Both branches set the drawable because a reload reuses the same view, so a removed
        // verification also removes the badge.
        if (data.result.user.isVerify) {
            userName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_verify, 0);
        } else {
            userName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        phoneNumber.setText(getString(R.string.my_phone_number) + " " + tempPhoneNumber);
        homeAddress.setText(getString(R.string.my_address) + " " + orDash(data.result.address));
        userName.setText(orDash(data.result.user.displayName));
        workLocation.setText(orDash(data.result.workAddress));
        company.setText(orDash(data.result.companyName));
        position.setText(orDash(data.result.position));
        industryString.setText(orDash(data.result.professionJson));
        // For example, a null companyName with position Manager shows "- / Manager".
        companyNameAndPosition.setText(orDash(data.result.companyName) + " / " + orDash(data.result.position));
        // The speedGNumber is formatted into the speedg_id string resource.
        mSpeedGId.setText(getString(R.string.speedg_id, data.result.user.speedGNumber));

        // The thumbnail shows only when a default video is set.
        if (data.result.defaultVideo != null && data.result.defaultVideo.mediaVideoUrl != null
                && data.result.defaultVideo.mediaVideoUrl.trim().length() != 0) {
            // Presence is checked on mediaVideoUrl, while the thumbnail is loaded from mediaUrl.
            // The video date serves as the cache signature, so a new default video replaces the
            // cached thumbnail.
            Glide.clear(shortVideo);
            Glide.with(context).load(Service.getImageUrl(data.result.defaultVideo.mediaUrl))
                    .signature(new StringSignature(String.valueOf(data.result.defaultVideo.date)))
                    .placeholder(android.R.color.darker_gray)
                    .centerCrop().crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(shortVideo);
        } else {
            // Clears the old thumbnail so that a video removed since the last load no longer
            // shows.
            Glide.clear(shortVideo);
            shortVideo.setImageDrawable(null);
        }
    }

    /**
     * Loads the card; also the try-again action and the reaction to profile updates.
     */
    public void viewProfile() {
        mTryAgainLayout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        // When the timer runs this action, it swaps the progress bar for try-again; both service
        // callbacks below stop the timer.
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
        Service.viewProfile(userId, new DataHandler<JUserProfileCover>(JUserProfileCover.class) {
            @Override
            public void onSuccess(JUserProfileCover data) {
                // Code 0 means success; any other code leaves the loading layout up and offers
                // try-again.
                if (data.code == 0) {
                    // Shared with the profile tab, which reads it for its own header.
                    MyActivity.jUserProfile = data;
                    initView(data);
                    // The loading layout covers the card until the first successful load and is
                    // hidden only here.
                    loadingLayout.setVisibility(View.GONE);
                } else {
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
}
