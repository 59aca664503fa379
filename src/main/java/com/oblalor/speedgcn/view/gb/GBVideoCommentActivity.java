/*
 * Shows one video post from a competition page and lets the user play its video, like it, share
 * it, open its comments and ask to join the page. onCreate binds the views and calls getFeedById,
 * which fetches the post, upserts it into PagesFeedSQL, replaces getData.socialFeed and calls init
 * to render every widget from that shared object. Later broadcasts and button callbacks change the
 * same object, then either call init again or update single widgets. Playback uses a downloaded
 * copy on the device when one exists and otherwise streams. Each network call starts a countdown
 * timer and shows a loading indicator before the request, and every response branch stops the
 * timer and hides the indicator again.
 */
package com.oblalor.speedgcn.view.gb;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.danikula.videocache.Cache;
import com.danikula.videocache.FileCache;
import com.danikula.videocache.HttpProxyCache;
import com.danikula.videocache.HttpUrlSource;
import com.danikula.videocache.ProxyCacheException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.constant.AppConstant;
import com.oblalor.speedgcn.custom.ui.CustomMediaController;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SDService;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.PagesFeedSQL;
import com.oblalor.speedgcn.model.emo.EmoticonEngine;
import com.oblalor.speedgcn.model.json.JPageJoinRequestsCover;
import com.oblalor.speedgcn.model.json.JSocialFeed;
import com.oblalor.speedgcn.model.json.SocialFeedCovers;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.model.json.UserCovers;
import com.oblalor.speedgcn.view.gb.page.GBUserTimelineActivity;
import com.oblalor.speedgcn.view.gb.page.MyGBPageDetailActivity;
import com.oblalor.speedgcn.view.page.MyAdminPageActivity;
import com.oblalor.speedgcn.view.socialfeed.PageCommentListActivity;
import com.oblalor.speedgcn.view.socialfeed.ReportFeedActivity;
import com.oblalor.speedgcn.view.socialfeed.VideoSteamingActivity;
import com.oblalor.speedgcn.view.socialfeed.home.UserTimelineActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Serves as the click listener for every tappable view, including the more button in the toolbar
 * menu, so all user actions are routed through the single switch in onClick.
 */
public class GBVideoCommentActivity extends MyActivity implements View.OnClickListener{

    TextView mPostDate;
    VideoView mVideoView;
    RelativeLayout mVideoLayout;
    ImageView mVideoThumbnail;
    ImageView mVideoPlayBtn;
    FrameLayout mVideoFrameLayout;
    ProgressBar mVideoLoadingBar;
    TextView mTotalView;
    TextView mTotalCommentCount;
    ImageView mPageIcon;
    TextView mPageName;
    TextView mTotalFansAndLike;
    TextView mJoinBtn;
    TextView mJoiningCategory;
    TextView mBottomTotalComment;
    RelativeLayout mLatestCommentLayout;
    ImageView mUserIcon;
    TextView mUserName;
    TextView mUserComment;
    TextView mCommentDate;
    TextView mLikeBtn;
    TextView mCommentBtn;
    TextView mShareBtn;

    Button mTryAgain;
    LinearLayout mTryAgainLayout;
    ProgressBar mProgressBar;
    RelativeLayout loadingLayout;

    /**
     * Assigned only in playWithCache; onDestroy shuts it down when it is non-null, so the local
     * proxy it serves video from stops together with the activity.
     */
    private HttpProxyCache proxyCache;
    Cache cache;
    /**
     * Both are derived in init from the first media of the post. The thumbnail click, the
     * full-screen broadcast and the download paths all read videoUrl, so they rely on init having
     * run with a non-empty medias list.
     */
    String videoCacheName;
    String videoUrl;

    /**
     * Created by whichever of videoStreaming or videoSDCard runs first and reused by both
     * afterwards, so switching between the stream and the local copy keeps a single controller
     * anchored to mVideoView.
     */
    CustomMediaController mediacontroller;
    ProgressDialog pDialog;
    /**
     * Horizontal 0 to 100 progress dialog used only for downloads started with a null action. It
     * is dismissed and reset to null on success, on failure, and before a new one is built in
     * onStart.
     */
    ProgressDialog barProgressDialog;

    /**
     * Replaced with a fresh PopupMenu every time setUpPopOutMenu runs.
     */
    PopupMenu popup;
    EmoticonEngine emoEngine;
    /**
     * Becomes true the first time a local copy fails to play and is downloaded again. After that,
     * a further local playback error only stops playback and hides the loading bar.
     */
    boolean localCopyRetried;
    /**
     * Guards onResume so that repeated resumes register the receiver once. onDestroy unregisters
     * it.
     */
    private boolean receiverRegistered = false;

    @Override
    protected void onPause() {
        super.onPause();
        if(mVideoView != null){
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
            }
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (proxyCache != null) {
            proxyCache.shutdown();
        }

        // unregisterReceiver throws when the receiver was never registered, for example when
        // registration failed in onResume, so any exception here is swallowed.
        try{
            unregisterReceiver(broadcastReceiver);
        }catch(Exception e){
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_NEW_FEED_LIST_UPDATE");
        filter.addAction("ACTION_NEW_FEED_LIST_COMMENT_REMOVE_COUNT");
        filter.addAction("ACTION_NEW_FEED_LIST_COMMENT_UPDATE");
        filter.addAction("ACTION_VIDEO_FULL_SCREEN_ACTION");

        try{
            if (!receiverRegistered) {
                // Passing AppConstant.BROADCAST_PERMISSION means only senders holding that
                // permission can deliver these actions. The action strings must match exactly what
                // the senders use, or the switch in onReceive never matches.
                registerReceiver(broadcastReceiver, filter, AppConstant.BROADCAST_PERMISSION, null);
                receiverRegistered = true;
            }
        }catch(Exception e){
        }
    }

    /**
     * Each comment action copies getData.socialFeedComment into the post and calls init to redraw.
     * init copies the post's latest comment back into getData.socialFeedComment, so the two fields
     * stay in sync in both directions.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_NEW_FEED_LIST_UPDATE":
                    // A new comment adds one to the count before the redraw. For example,
                    // commentCount 4 becomes 5, and init then shows 5 in the top counter, the
                    // bottom total and the comment button.
                    getData.socialFeed.commentCount++;
                    getData.socialFeed.socialFeedComment = getData.socialFeedComment;
                    init();
                    break;
                case "ACTION_NEW_FEED_LIST_COMMENT_REMOVE_COUNT":
                    // A removed comment subtracts one. Nothing stops the count going below zero if
                    // more removals arrive than comments exist.
                    getData.socialFeed.commentCount--;
                    getData.socialFeed.socialFeedComment = getData.socialFeedComment;
                    init();
                    break;
                case "ACTION_NEW_FEED_LIST_COMMENT_UPDATE":
                    // An edited comment changes only the latest comment shown, not the count.
                    getData.socialFeed.socialFeedComment = getData.socialFeedComment;
                    init();
                    break;
                case "ACTION_VIDEO_FULL_SCREEN_ACTION":
                    // A blank or unset videoUrl is ignored, so full screen does nothing until init
                    // has found a media item.
                    if(videoUrl != null && videoUrl.trim().length() != 0){
                        Intent startIntent = new Intent(GBVideoCommentActivity.this, VideoSteamingActivity.class);
                        startIntent.putExtra("videoUrl", videoUrl);
                        GBVideoCommentActivity.this.startActivity(startIntent);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the inflated views
        // would use the manifest theme instead.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_comment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mActionBarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        // The toolbar title comes from the message already in getData.socialFeed, so the caller
        // must have placed at least the post, with its id and message, there before starting this
        // activity.
        mActionBarTitle.setText(getData.socialFeed.message);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.setActionBarTitle(null);

        mVideoLayout = (RelativeLayout)findViewById(R.id.video_layout);
        mVideoFrameLayout = (FrameLayout) findViewById(R.id.video_frame_layout);
        mVideoView = (VideoView) findViewById(R.id.videoview);
        mVideoThumbnail = (ImageView) findViewById(R.id.video_thumbnail);
        mVideoPlayBtn = (ImageView) findViewById(R.id.video_play_btn);
        mVideoLoadingBar = (ProgressBar) findViewById(R.id.video_loading_bar);

        mPostDate = (TextView) findViewById(R.id.post_date);
        mTotalView = (TextView) findViewById(R.id.total_view);
        mTotalCommentCount = (TextView) findViewById(R.id.total_comment);
        mPageIcon = (ImageView) findViewById(R.id.page_icon);
        mPageName = (TextView) findViewById(R.id.page_name);
        mTotalFansAndLike = (TextView) findViewById(R.id.total_fans_and_like);
        mJoinBtn = (TextView) findViewById(R.id.join_btn);
        mJoiningCategory = (TextView) findViewById(R.id.joining_category);
        mBottomTotalComment = (TextView) findViewById(R.id.bottom_total_comment);
        mLatestCommentLayout = (RelativeLayout) findViewById(R.id.lastest_comment_layout);
        mUserIcon = (ImageView) findViewById(R.id.user_icon);
        mUserName = (TextView) findViewById(R.id.username);
        mUserComment = (TextView) findViewById(R.id.comment);
        mCommentDate = (TextView) findViewById(R.id.comment_date);
        mLikeBtn = (TextView) findViewById(R.id.like_btn);
        mCommentBtn = (TextView) findViewById(R.id.comment_btn);
        mShareBtn = (TextView) findViewById(R.id.share_btn);

        mTryAgain = (Button) findViewById(R.id.tryAgain);
        mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        // The loading overlay stays visible until getFeedById succeeds with code 0. On failure the
        // overlay stays, and only its spinner is swapped for the retry button.
        loadingLayout.setVisibility(View.VISIBLE);


        //resize view for device size
        mVideoLoadingBar.setVisibility(View.GONE);
        // Sizes the player and the thumbnail to full screen width at a 4:3 ratio. With a width of
        // 1080 the height is (1080 / 4) * 3 = 810. Integer division drops the remainder first, so
        // a width of 1083 also gives 810.
        LoadResImage.resizeView(mVideoView, getData.getScreenW(), (getData.getScreenW() / 4) * 3);
        LoadResImage.resizeView(mVideoThumbnail, getData.getScreenW(), (getData.getScreenW() / 4) * 3);

        // Both avatars use the same square size from getData, which also matches the size suffix
        // that init appends to the avatar image URLs.
        LoadResImage.resizeImageView(mPageIcon, getData.getAvatarSize(), getData.getAvatarSize());
        LoadResImage.resizeImageView(mUserIcon, getData.getAvatarSize(), getData.getAvatarSize());

        // The joining category label gets its listener later, in init, once its text exists. The
        // toolbar more button is wired in onCreateOptionsMenu.
        mVideoView.setOnClickListener(this);
        mVideoThumbnail.setOnClickListener(this);
        mPageIcon.setOnClickListener(this);
        mPageName.setOnClickListener(this);
        mJoinBtn.setOnClickListener(this);
        mBottomTotalComment.setOnClickListener(this);
        mLikeBtn.setOnClickListener(this);
        mCommentBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mTryAgain.setOnClickListener(this);

        // The emoticon engine must be ready before getFeedById, because init uses it to render the
        // latest comment as soon as the fetch returns.
        emoEngine = new EmoticonEngine(this);
        emoEngine.emoInit();

        // Runs last, since its callbacks touch the views and the emoticon engine set up above.
        getFeedById();
    }

    /**
     * Fetches the latest version of the post by its id, stores it locally and redraws the screen.
     * The retry button calls it again.
     */
    void getFeedById(){
        loadingLayout.setVisibility(View.VISIBLE);
        mTryAgainLayout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        // The action given to the timer shows the retry controls. Every response branch below
        // calls stopAPICountDownTimer, so the action can only run if no response arrives first.
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });

        Service.getFeedById(getData.socialFeed.id.toString(), new DataHandler<SocialFeedCovers>(SocialFeedCovers.class) {
            @Override
            public void onSuccess(SocialFeedCovers data) {
                // Code 0 is treated as success. Any other code keeps the old post data and offers
                // a retry.
                if (data.code == 0) {

                    // Upserts the post into the local table keyed by feed id: it updates an
                    // existing row, or inserts one if none exists, so repeated fetches never
                    // create duplicate rows.
                    PagesFeedSQL pagesFeedSQL = PagesFeedSQL.getDataByFeedId(String.valueOf(data.getFeedInfo.id));
                    if (pagesFeedSQL != null){
                        PagesFeedSQL.update(saveData,pagesFeedSQL, data.getFeedInfo);
                    }
                    else {
                        PagesFeedSQL.insert(saveData,data.getFeedInfo);
                    }

                    // Replaces the shared post object as a whole, so any reference to the old
                    // object held elsewhere no longer reflects this screen.
                    getData.socialFeed = data.getFeedInfo;
                    init();

                    // The overlay is hidden only after init has filled the widgets, so the user
                    // never sees a half-drawn post.
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }

                getData.stopAPICountDownTimer();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A transport failure shows the same retry controls as a non-zero code.
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                getData.stopAPICountDownTimer();
            }
        });
    }

    /**
     * Renders every widget from getData.socialFeed. It can be called again at any time, as the
     * broadcast receiver does. Because the whole body sits in one try block, an exception at any
     * step, such as a null page or a null count, leaves all later widgets unchanged and is only
     * printed.
     */
    void init(){
        try{
            mPostDate.setText(getData.getPostDate(getData.socialFeed.postedAt));

            // A post with no media hides the whole video area and the view counter, and leaves
            // videoUrl as it was.
            if(getData.socialFeed.medias == null || getData.socialFeed.medias.size() == 0){
                mVideoLayout.setVisibility(View.GONE);
                mTotalView.setVisibility(View.GONE);
            }
            else {
                // Only the first media item is used. videoCacheName appends .mp4 to the URL, so a
                // URL ending in clip1 maps to the cache file name clip1.mp4.
                videoUrl = getData.socialFeed.medias.get(0).mediaVideoUrl;
                videoCacheName = videoUrl +".mp4";
                mVideoLayout.setVisibility(View.VISIBLE);

                mTotalView.setVisibility(View.VISIBLE);
                // Calling toString on the boxed count throws if the server omitted it, which stops
                // the rest of init through the outer catch.
                mTotalView.setText(getData.socialFeed.medias.get(0).videoViewCount.toString());

                // The thumbnail is loaded through Service.getImageUrl with a black placeholder,
                // centre crop and corners rounded by 10 through GlideRoundTransform.
                // DiskCacheStrategy.ALL keeps the image on disk for later visits.
                Glide.with(this)
                        .load(Service.getImageUrl(String.valueOf(getData.socialFeed.medias.get(0).mediaUrl)))
                        .placeholder(android.R.color.black)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(new GlideRoundTransform(this, 10))
                        .into(mVideoThumbnail);
            }

            mTotalCommentCount.setText(getData.socialFeed.commentCount.toString());

            //page info
            Glide.with(this)
                    .load(Service.getImageUrl(getData.socialFeed.page.accountImage) + "/" + getData.getAvatarSize())
                    .placeholder(R.mipmap.place_holder_pages)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideRoundTransform(this, 10))
                    .into(mPageIcon);
            mPageName.setText(getData.socialFeed.page.accountName);

            // Fills the fans-and-likes string from the page's member count and like count, in that
            // order.
            mTotalFansAndLike.setText(getString(R.string.gb_fans_and_like, getData.socialFeed.page.memberCount, getData.socialFeed.page.likeCount));

            System.out.println("getData.goldenBellVideo.socialFeed.page.isFollowed = " + getData.socialFeed.page.isFollowed);
            System.out.println("getData.goldenBellVideo.socialFeed.page.isRequested = " + getData.socialFeed.page.isRequested);
            // Chooses one of four button states. The page owner sees no button. A follower also
            // sees no button, although its text and colours are still set to the fans style.
            // Anyone else sees "pending" in grey while a join request is open, or "add fans" in
            // orange otherwise.
            if(getData.socialFeed.page.users.userID.equals(saveData.getStringData("PREF_USER_ID"))){
                mJoinBtn.setVisibility(View.GONE);
            }
            else if(getData.socialFeed.page.isFollowed){
                mJoinBtn.setVisibility(View.GONE);
                mJoinBtn.setText(getString(R.string.gb_type_fans));
                mJoinBtn.setBackgroundResource(R.drawable.button_join_cornerred);
                mJoinBtn.setTextColor(Color.parseColor("#ffffff"));
            }
            else{
                mJoinBtn.setVisibility(View.VISIBLE);
                if(getData.socialFeed.page.isRequested){
                    mJoinBtn.setText(getString(R.string.pending));
                    mJoinBtn.setBackgroundResource(R.drawable.button_cornerred_grey);
                    mJoinBtn.setTextColor(Color.parseColor("#ffffff"));
                }
                else{
                    mJoinBtn.setText(getString(R.string.gb_add_fans));
                    mJoinBtn.setBackgroundResource(R.drawable.button_unjoin_cornerred);
                    mJoinBtn.setTextColor(Color.parseColor("#e98210"));
                }
            }

            // Nests two string resources: the age-range text built from the category's title,
            // start age and end age is passed as the argument of the joining text.
            mJoiningCategory.setText(getString(R.string.gb_joining, getString(R.string.gb_age_between_type_2, getData.socialFeed.competitionCategory.title, getData.socialFeed.competitionCategory.startAge.toString(), getData.socialFeed.competitionCategory.endAge.toString())));
            mJoiningCategory.setOnClickListener(this);

            // The three counters on the bottom bar are formatted from the same post fields that
            // the broadcast receiver and the like handlers change.
            mBottomTotalComment.setText(getString(R.string.gb_total_comment, getData.socialFeed.commentCount));
            mLikeBtn.setText(getString(R.string.gb_like_count, getData.socialFeed.likeCount));
            mCommentBtn.setText(getString(R.string.gb_comment_count, getData.socialFeed.commentCount));
            mShareBtn.setText(getString(R.string.gb_share_count, getData.socialFeed.shareCount));

            // A post with a latest comment also stores that comment in getData.socialFeedComment,
            // the field the broadcast receiver copies back from.
            if(getData.socialFeed.socialFeedComment != null){
                getData.socialFeedComment = getData.socialFeed.socialFeedComment;
                mLatestCommentLayout.setVisibility(View.VISIBLE);
                //Latest Comment
                if(getData.socialFeed.socialFeedComment.author != null)
                    mUserName.setText(getData.socialFeed.socialFeedComment.author.displayName);
                else
                    mUserName.setText(getData.socialFeed.page.accountName);

                mCommentDate.setText(getData.getPostDate(getData.socialFeed.socialFeedComment.postedAt));

                // Comment text is URL-decoded before emoticons are turned into spans. A malformed
                // escape or a null message throws, and the general catch then shows the raw text
                // instead. An UnsupportedEncodingException only prints and leaves the previous
                // text in place.
                try {
                    mUserComment.setText(emoEngine.addSmileySpans(this, URLDecoder.decode(getData.socialFeed.socialFeedComment.message, "UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    mUserComment.setText(emoEngine.addSmileySpans(this, getData.socialFeed.socialFeedComment.message));
                }

                // User avatars are loaded through getUserIconAbsoluteUrl with the author's id, and
                // page avatars through getImageUrl with the page image. Both get the size suffix.
                if(getData.socialFeed.socialFeedComment.author != null){
                    Glide.with(this)
                            .load(Service.getUserIconAbsoluteUrl(String.valueOf(getData.socialFeed.socialFeedComment.author.userID)) + "/" + getData.getAvatarSize())
                            .placeholder(R.mipmap.placeholder_user)
                            .centerCrop()
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .transform(new GlideRoundTransform(this, 10))
                            .into(mUserIcon);
                }
                else{
                    Glide.with(this)
                            .load(Service.getImageUrl(String.valueOf(getData.socialFeed.page.accountImage)) + "/" + getData.getAvatarSize())
                            .placeholder(R.mipmap.place_holder_pages)
                            .centerCrop()
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .transform(new GlideRoundTransform(this, 10))
                            .into(mUserIcon);
                }
            }
            else{
                // Without a latest comment, the whole comment preview is hidden, and
                // getData.socialFeedComment keeps whatever value it had before.
                mLatestCommentLayout.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    //page join request
    void requestJoinPage(){
        if (!InternetChecking.isNetworkAvailable(this)){
            // Without a connection, only the shared no-internet dialog is shown. No timer is
            // started and no request is sent.
            getData.noInternetDialog.show();
        }
        else {

            // If the timer's action runs, it reports that the server could not be reached and
            // closes the loading dialog opened below.
            getData.startAPICountDownTimer(new MyAction(){
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(GBVideoCommentActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });

            DialogValidation.loadingShow(this);
            Service.requestJoinPage(getData.socialFeed.page.id.toString(), new DataHandler<JPageJoinRequestsCover>(JPageJoinRequestsCover.class) {
                @Override
                public void onSuccess(final JPageJoinRequestsCover data) {
                    if (data.code == 0) {
                        // Stores the server's request id on the page so that cancelJoinRequest can
                        // send it later. Without it, a cancel sends whatever id the fetched post
                        // carried.
                        getData.socialFeed.page.pageJoinRequestID = data.pageJoinRequest.pageJoinRequestID;
                        getData.socialFeed.page.isRequested = true;

                        // Repeats init's button logic. Because isRequested was just set to true, a
                        // user who is neither the owner nor a follower always ends up with the
                        // grey "pending" button.
                        if(getData.socialFeed.page.users.userID.equals(saveData.getStringData("PREF_USER_ID"))){
                            mJoinBtn.setVisibility(View.GONE);
                        }
                        else if(getData.socialFeed.page.isFollowed){
                            mJoinBtn.setVisibility(View.GONE);
                            mJoinBtn.setText(getString(R.string.gb_type_fans));
                            mJoinBtn.setBackgroundResource(R.drawable.button_join_cornerred);
                            mJoinBtn.setTextColor(Color.parseColor("#ffffff"));
                        }
                        else{
                            mJoinBtn.setVisibility(View.VISIBLE);

                            if(getData.socialFeed.page.isRequested){
                                mJoinBtn.setText(getString(R.string.pending));
                                mJoinBtn.setBackgroundResource(R.drawable.button_cornerred_grey);
                                mJoinBtn.setTextColor(Color.parseColor("#ffffff"));
                            }
                            else{
                                mJoinBtn.setText(getString(R.string.gb_add_fans));
                                mJoinBtn.setBackgroundResource(R.drawable.button_unjoin_cornerred);
                                mJoinBtn.setTextColor(Color.parseColor("#e98210"));
                            }
                        }
                    }
                    else{
                        // A non-zero code leaves isRequested and the button unchanged and shows
                        // the connection error dialog.
                        DialogValidation.showOneButtonDialog(GBVideoCommentActivity.this, R.string.unable_to_connect);
                    }

                    // Stops the timer and closes the dialog on both code paths, so neither the
                    // timeout message nor the spinner remains afterwards.
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable info) {
                    System.out.println("data error= " + info);
                    getData.stopAPICountDownTimer();
                    DialogValidation.showOneButtonDialog(GBVideoCommentActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }

    //page join cancel
    void cancelJoinRequest(){
        if (!InternetChecking.isNetworkAvailable(this)){
            getData.noInternetDialog.show();
        }
        else {

            getData.startAPICountDownTimer(new MyAction(){
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(GBVideoCommentActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });

            DialogValidation.loadingShow(this);
            Service.cancelJoinRequest(getData.socialFeed.page.pageJoinRequestID, new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(final Transporter data) {
                    if (data.code == 0) {
                        // With isRequested now false, the shared button logic below takes the
                        // orange "add fans" branch for anyone who is neither the owner nor a
                        // follower.
                        getData.socialFeed.page.isRequested = false;

                        if(getData.socialFeed.page.users.userID.equals(saveData.getStringData("PREF_USER_ID"))){
                            mJoinBtn.setVisibility(View.GONE);
                        }
                        else if(getData.socialFeed.page.isFollowed){
                            mJoinBtn.setVisibility(View.GONE);
                            mJoinBtn.setText(getString(R.string.gb_type_fans));
                            mJoinBtn.setBackgroundResource(R.drawable.button_join_cornerred);
                            mJoinBtn.setTextColor(Color.parseColor("#ffffff"));
                        }
                        else{
                            mJoinBtn.setVisibility(View.VISIBLE);

                            if(getData.socialFeed.page.isRequested){
                                mJoinBtn.setText(getString(R.string.pending));
                                mJoinBtn.setBackgroundResource(R.drawable.button_cornerred_grey);
                                mJoinBtn.setTextColor(Color.parseColor("#ffffff"));
                            }
                            else{
                                mJoinBtn.setText(getString(R.string.gb_add_fans));
                                mJoinBtn.setBackgroundResource(R.drawable.button_unjoin_cornerred);
                                mJoinBtn.setTextColor(Color.parseColor("#e98210"));
                            }
                        }
                    }
                    else{
                        DialogValidation.showOneButtonDialog(GBVideoCommentActivity.this, R.string.unable_to_connect);
                    }

                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable info) {
                    System.out.println("data error= " + info);
                    getData.stopAPICountDownTimer();
                    DialogValidation.showOneButtonDialog(GBVideoCommentActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }

    //Unlike Post
    void unLikePost(){
        if (!InternetChecking.isNetworkAvailable(this)){
            getData.noInternetDialog.show();
        }
        else {

            getData.startAPICountDownTimer(new MyAction(){
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(GBVideoCommentActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });

            DialogValidation.loadingShow(this);
            Service.undoLikePost(getData.socialFeed.id.toString(), new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(final Transporter data) {
                    if (data.code == 0) {
                        // For example, likeCount 8 becomes 7 and isLiked becomes false, so the
                        // next tap on the like button goes to likePost.
                        getData.socialFeed.likeCount--;
                        getData.socialFeed.isLiked = false;

                        mLikeBtn.setText(getString(R.string.gb_like_count, getData.socialFeed.likeCount));
                    }
                    else{
                        DialogValidation.showOneButtonDialog(GBVideoCommentActivity.this, R.string.unable_to_connect);
                    }

                    DialogValidation.loadingDismiss();
                    getData.stopAPICountDownTimer();
                }

                @Override
                public void onFailure(Throwable info) {
                    System.out.println("data error= " + info);
                    getData.stopAPICountDownTimer();
                    DialogValidation.showOneButtonDialog(GBVideoCommentActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }

    //Like Post
    void likePost(){
        if (!InternetChecking.isNetworkAvailable(this)){
            getData.noInternetDialog.show();
        }
        else {

            getData.startAPICountDownTimer(new MyAction(){
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(GBVideoCommentActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });

            DialogValidation.loadingShow(this);
            Service.likePost(getData.socialFeed.id.toString(), new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(final Transporter data) {
                    if (data.code == 0) {
                        // For example, likeCount 7 becomes 8 and the button text shows 8. The
                        // comment screen later receives these updated values through the intent
                        // extras.
                        getData.socialFeed.likeCount++;
                        getData.socialFeed.isLiked = true;

                        mLikeBtn.setText(getString(R.string.gb_like_count, getData.socialFeed.likeCount));
                    }
                    else{
                        DialogValidation.showOneButtonDialog(GBVideoCommentActivity.this, R.string.unable_to_connect);
                    }

                    DialogValidation.loadingDismiss();
                    getData.stopAPICountDownTimer();
                }

                @Override
                public void onFailure(Throwable info) {
                    getData.stopAPICountDownTimer();
                    DialogValidation.showOneButtonDialog(GBVideoCommentActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }

    /**
     * Reports one view of the first media item without any dialog or timer. Any exception while
     * building the call, such as an empty medias list, is swallowed.
     */
    void increaseViewVideoCount(){
        try{
            Service.goldenBellViewVideo(getData.socialFeed.medias.get(0).id.toString(), new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(final Transporter data) {
                    if(data.code == 0){
                        // Only a code 0 reply increments the count on the screen. A failed call
                        // shows nothing and leaves the counter as it was.
                        getData.socialFeed.medias.get(0).videoViewCount++;

                        mTotalView.setVisibility(View.VISIBLE);
                        mTotalView.setText(getData.socialFeed.medias.get(0).videoViewCount.toString());
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {

                }
            });
        }catch (Exception e){
        }
    }

    /**
     * Plays the video through a local caching proxy. The video is fetched from
     * Service.getImageUrl(videoUrl) and written to a FileCache named by videoCacheName in the
     * external cache directory. The VideoView reads from the proxy's local URL.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private void playWithCache(){


        try {

            DialogValidation.loadingShow(this);
            if(mVideoView != null){
                if (mVideoView.isPlaying()) {
                    // Any playback in progress is stopped before the source is replaced.
                    mVideoView.stopPlayback();
                }
            }

            cache = new FileCache(new File(getExternalCacheDir(),videoCacheName));
            HttpUrlSource source = new HttpUrlSource(Service.getImageUrl(videoUrl));
            proxyCache = new HttpProxyCache(source, cache);

            mVideoView.setVideoPath(proxyCache.getUrl());
            MediaController vidControl = new MediaController(this);
            vidControl.setAnchorView(mVideoView);

            mVideoView.setFocusable(true);
            mVideoView.setMediaController(vidControl);
            // The loading dialog shown at the top closes only when the player is prepared, and
            // playback then starts at once.
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    DialogValidation.loadingDismiss();
                    mVideoView.requestFocus();
                    mVideoView.start();
                }
            });
        } catch (ProxyCacheException e) {
            // A ProxyCacheException is only printed.
            e.printStackTrace();
        }
    }

    //STREAMING ONLINE VIDEO
    private void videoStreaming() {
        mVideoLoadingBar.setVisibility(View.VISIBLE);

        try {
            // On first use, builds the shared controller and attaches it to the VideoView. On
            // later calls, it hides the controller if it is showing, so that show below displays
            // it again for the new source.
            if (mediacontroller == null) {
                // Creating media controller
                mediacontroller = new CustomMediaController(this);

                // Set the videoView that acts as the anchor for the MediaController.
                mediacontroller.setAnchorView(mVideoView);

                // Set MediaController for VideoView
                mVideoView.setMediaController(mediacontroller);
            }
            else if(mediacontroller.isShowing()){
                mediacontroller.hide();
            }

            // Get the URL from String VideoURL
            Uri video = Uri.parse(Service.getImageUrl(videoUrl));
            // Setting the URI starts the asynchronous prepare. The prepared listener below starts
            // playback and hides the loading bar.
            mVideoView.setVideoURI(video);

            if (mediacontroller != null && !mediacontroller.isShowing()){
                mediacontroller.show();
            }
        } catch (Exception e) {
            // Log.e is passed the exception's message, and a null message would throw again from
            // inside this catch.
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        mVideoView.requestFocus();
        // The listeners are attached after setVideoURI, which works because preparation is
        // asynchronous and they are in place before it completes.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Close the progress bar and play the video
                mVideoView.start();
                mVideoLoadingBar.setVisibility(View.GONE);
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                System.out.println("what = " + what);
                System.out.println("extra = " + extra);
                // Only an extra code of -1004 switches to the device copy in videoSDCard, which
                // downloads the file first if it is missing. Any other error is absorbed by
                // returning true and leaves the loading bar visible.
                if(extra == -1004){
                    mVideoView.stopPlayback();
                    videoSDCard();
                }
                return true;
            }
        });
    }

    //PLAY LOCAL VIDEO IN SDCARD
    private void videoSDCard() {
        mVideoLoadingBar.setVisibility(View.VISIBLE);

        try {
            if (mediacontroller == null) {
                // Creating media controller
                mediacontroller = new CustomMediaController(this);

                // Set the videoView that acts as the anchor for the MediaController.
                mediacontroller.setAnchorView(mVideoView);

                // Set MediaController for VideoView
                mVideoView.setMediaController(mediacontroller);
            }
            else if(mediacontroller.isShowing()){
                mediacontroller.hide();
            }

            // Drops the fixed host prefix so that the local file is named after the remaining
            // path. A URL of that prefix plus clips/a1 is stored as saveVideoPath("clips/a1.mp4"),
            // the same path the thumbnail click and the popup menu check.
            String videosdCardPathName = videoUrl;
            if (videosdCardPathName.startsWith("http://www.videohost.example/")){
                videosdCardPathName = videosdCardPathName.substring("http://www.videohost.example/".length());
            }

            final File file = new File(SDService.saveVideoPath(videosdCardPathName + ".mp4"));
            // An existing file is trusted without checking its size or contents. A truncated file
            // reaches the error listener below.
            if (file.exists()){
                mVideoView.setVideoPath(SDService.saveVideoPath(videosdCardPathName + ".mp4"));
                mVideoView.requestFocus();

                mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Close the progress bar and play the video
                        mVideoView.start();
                        mVideoLoadingBar.setVisibility(View.GONE);
                    }
                });

                if (mediacontroller != null && !mediacontroller.isShowing()){
                    mediacontroller.show();
                }

                // Any error on the local file deletes it, downloads it again, and calls
                // videoSDCard once more. This is done only once, so a file that fails every time
                // does not go round this cycle again.
                mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        mVideoView.stopPlayback();
                        if(file.exists()){
                            file.delete();
                        }
                        if (localCopyRetried) {
                            mVideoLoadingBar.setVisibility(View.GONE);
                            return true;
                        }
                        localCopyRetried = true;
                        downloadFile(videoUrl, new MyAction(){
                            @Override
                            public void onSuccess() {
                                super.onSuccess();
                                videoSDCard();
                            }

                            @Override
                            public void onFail() {
                                super.onFail();
                            }
                        });

                        return true;
                    }
                });
            }
            else{
                // When the download fails, the empty onFail lets downloadFile's failure branch
                // hide the loading bar, and no further attempt is made.
                downloadFile(videoUrl, new MyAction(){
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        videoSDCard();
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                    }
                });
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
    }

    //SHARE POST DIALOG
    void shareDialog(final JSocialFeed uri){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.share)
                .setItems(R.array.share_picker, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Share to Public
                            case 0:
                                // Sharing to the public asks for confirmation first. Cancelling
                                // does nothing.
                                AlertDialog.Builder builder = new AlertDialog.Builder(GBVideoCommentActivity.this);
                                builder.setMessage(R.string.share_message)
                                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                DialogValidation.loadingShow(GBVideoCommentActivity.this);

                                                Service.shareToPublicPost(uri.id.toString(), new DataHandler<Transporter>(Transporter.class) {
                                                    @Override
                                                    public void onSuccess(Transporter data) {
                                                        // Any non-zero code shows the shared
                                                        // connection-failure message. Code 0 gives no
                                                        // feedback beyond the dialog closing.
                                                        if (data.code != 0) {
                                                            getData.displayConnectionFail();
                                                        }

                                                        DialogValidation.loadingDismiss();
                                                    }

                                                    @Override
                                                    public void onFailure(Throwable throwable) {
                                                        DialogValidation.loadingDismiss();
                                                        Toast.makeText(GBVideoCommentActivity.this, getString(R.string.connect_fail), Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        })

                                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                            }
                                        });
                                builder.show();
                                break;

                            // Share to Friends
                            case 1:
                                // Loads the friends the post can be shared to, then shows them as
                                // a multi-choice list whose indices match data.buddylist.
                                DialogValidation.loadingShow(GBVideoCommentActivity.this);
                                Service.getShareBuddyList(uri.id.toString(), new DataHandler<UserCovers>(UserCovers.class) {
                                    @Override
                                    public void onSuccess(final UserCovers data) {
                                        if (data.code == 0) {

                                            // An empty friend list shows a "not found" dialog
                                            // instead of an empty picker.
                                            if (data.buddylist.size() != 0) {
                                                final String[] userName = new String[data.buddylist.size()];
                                                for (int i = 0; i < userName.length; i++) {
                                                    userName[i] = data.buddylist.get(i).displayName;
                                                }
                                                // Raw list of boxed Integer indices, kept in the
                                                // order the items were ticked.
                                                final ArrayList mSelectedItems = new ArrayList();

                                                AlertDialog.Builder listBuilder = new AlertDialog.Builder(GBVideoCommentActivity.this);
                                                listBuilder.setTitle(R.string.share_to_friends)
                                                        .setMultiChoiceItems(userName, null, new DialogInterface.OnMultiChoiceClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                                                // Removal uses Integer.valueOf(which) so that
                                                                // ArrayList.remove(Object) deletes that index value.
                                                                // remove(int) would delete by position instead. For
                                                                // example, ticking 3, then 0, then unticking 3 must
                                                                // leave [0], while remove(3) on the two-element list
                                                                // [3, 0] would throw.
                                                                if (isChecked) {
                                                                    // If the user checked the item, add it to the selected items
                                                                    mSelectedItems.add(which);
                                                                } else if (mSelectedItems.contains(which)) {
                                                                    // Else, if the item is already in the array, remove it
                                                                    mSelectedItems.remove(Integer.valueOf(which));
                                                                }
                                                            }
                                                        })
                                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                // Pressing OK with nothing ticked shows a prompt
                                                                // asking the user to pick at least one friend, and
                                                                // sends nothing.
                                                                if (mSelectedItems.size() != 0) {
                                                                    System.out.println("select = " + String.valueOf(mSelectedItems));
                                                                    String[] userId = new String[mSelectedItems.size()];
                                                                    for (int i = 0; i < mSelectedItems.size(); i++) {
                                                                        // Maps each ticked index back to that friend's user
                                                                        // id. Ticks [2, 0] produce the ids of buddylist
                                                                        // entries 2 and 0, in that order.
                                                                        userId[i] = data.buddylist.get((Integer) mSelectedItems.get(i)).userID.toString();
                                                                    }

                                                                    DialogValidation.loadingShow(GBVideoCommentActivity.this);
                                                                    Service.shareToFriendsPost(uri.id.toString(), userId, new DataHandler<Transporter>(Transporter.class) {
                                                                        @Override
                                                                        public void onSuccess(Transporter data) {
                                                                            if (data.code == 0) {

                                                                            }

                                                                            DialogValidation.loadingDismiss();
                                                                        }

                                                                        @Override
                                                                        public void onFailure(Throwable throwable) {
                                                                            DialogValidation.loadingDismiss();
                                                                            Toast.makeText(GBVideoCommentActivity.this, getString(R.string.connect_fail), Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    });
                                                                } else {
                                                                    DialogValidation.showOneButtonDialog(GBVideoCommentActivity.this, R.string.please_select_at_least_one_friends);
                                                                }
                                                            }
                                                        })

                                                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {

                                                            }
                                                        });
                                                listBuilder.show();
                                            } else {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(GBVideoCommentActivity.this);
                                                builder.setMessage(R.string.friend_not_found)
                                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {

                                                            }
                                                        });
                                                builder.create();
                                                builder.show();
                                            }
                                        }

                                        // The loading dialog closes whether or not the list
                                        // request returned code 0. A non-zero code just shows
                                        // nothing.
                                        DialogValidation.loadingDismiss();
                                    }

                                    @Override
                                    public void onFailure(Throwable throwable) {
                                        DialogValidation.loadingDismiss();
                                        Toast.makeText(GBVideoCommentActivity.this, getString(R.string.connect_fail), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                break;

                            // Share to outside
                            case 2:
                                System.out.println("Medias SIZE = " + (uri.medias != null ? uri.medias.size() : 0));
                                // A post without media shares only its message as text.
                                if (uri.medias == null || uri.medias.size() == 0) {
                                    System.out.println("Send TEXT");
                                    getData.shareTextToIntent(GBVideoCommentActivity.this, uri.message);
                                } else {
                                    if (uri.medias.size() == 1) {
                                        // A single media item is shared as a jpg named after its
                                        // media id in the timeline image folder. An existing file
                                        // is reused, and otherwise the image is downloaded first.
                                        final File file = new File(SDService.saveTimeLineImagePath(uri.medias.get(0).id.toString()+".jpg"));
                                        if (file.exists()) {
                                            getData.shareImageToIntent(GBVideoCommentActivity.this, file, uri.message);
                                        } else {
                                            downloadImage(uri, file);
                                        }
                                    }
                                    else{
                                        // Posts with several media go through
                                        // downloadMultipleImage, which downloads every image and
                                        // shares them together.
                                        downloadMultipleImage(uri);
                                    }
                                }
                                break;
                        }
                    }
                });
        builder.show();
    }

    //DOWNLOAD SINGLE IMAGE
    void downloadImage(final JSocialFeed uri, final File file) {
        if (!InternetChecking.isNetworkAvailable(this)) {
            getData.noInternetDialog.show();
        } else {
            DialogValidation.loadingShow(GBVideoCommentActivity.this);
            getData.downloadFile(Service.getImageUrl(uri.medias.get(0).mediaUrl), SDService.saveTimeLineImagePath( uri.medias.get(0).id.toString() +".jpg"), new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();

                    DialogValidation.loadingDismiss();
                    // Builds a new File from the same path rather than using the parameter. Both
                    // point to the same location.
                    File file = new File(SDService.saveTimeLineImagePath( uri.medias.get(0).id.toString() +".jpg"));
                    getData.shareImageToIntent(GBVideoCommentActivity.this, file, uri.message);
                }

                @Override
                public void onFail() {
                    super.onFail();
                    DialogValidation.loadingDismiss();
                    DialogValidation.showDialog(GBVideoCommentActivity.this, R.string.unable_to_connect, new MyAction(){
                        @Override
                        public void onSuccess() {
                            super.onSuccess();
                            downloadImage(uri, file);
                        }
                    });
                }
            });
        }
    }

    //DOWNLOAD MULTIPLE IMAGES
    void downloadMultipleImage(final JSocialFeed uri){

        if (!InternetChecking.isNetworkAvailable(this)) {
            getData.noInternetDialog.show();
        } else {
            DialogValidation.loadingShow(GBVideoCommentActivity.this);

            final ArrayList<Uri> imageUris = new ArrayList<Uri>();
            final ArrayList<Boolean> isAllDownload = new ArrayList<Boolean>();

            // Fills isAllDownload with one false flag per media item. Each item's download gets
            // its position and sets its own flag to true on success, so index i always refers to
            // media i.
            for(int i = 0; i < uri.medias.size(); i++){
                isAllDownload.add(false);
            }

            for(int i = 0; i < uri.medias.size(); i++){
                // The same callback object serves every per-item download;
                // getData.downloadMultipleFile drives when its callbacks run.
                getData.downloadMultipleFile(isAllDownload, i ,Service.getImageUrl(uri.medias.get(i).mediaUrl), SDService.saveTimeLineImagePath(uri.medias.get(i).id.toString() +".jpg"), new MyAction() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        // Shares whatever imageUris holds when onSuccess is called. The URIs are
                        // in the order the onDownloadSuccess callbacks arrived, not necessarily in
                        // media order.
                        getData.shareMultipleImageToIntent(GBVideoCommentActivity.this, imageUris, uri.message);
                        DialogValidation.loadingDismiss();
                    }

                    @Override
                    public void onDownloadSuccess(int position, File imageFile) {
                        super.onDownloadSuccess(position, imageFile);

                        isAllDownload.set(position, true);
                        // This local variable named uri hides the JSocialFeed parameter of the
                        // same name inside this callback only.
                        Uri uri = Uri.fromFile(imageFile);
                        imageUris.add(uri);
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        DialogValidation.loadingDismiss();
                        // Any failure closes the loading dialog and shows a toast. Files already
                        // downloaded stay on disk.
                        Toast.makeText(GBVideoCommentActivity.this, R.string.unable_to_connect, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_icon:
            case R.id.page_name:
                try{
                    // The page is stored in getData.pages before any page screen opens, and the
                    // extras below carry its id and name.
                    getData.pages = getData.socialFeed.page;
                    Intent intent;
                    // Picks the destination from two facts. Owners and users with a member type
                    // open the admin screens, and everyone else opens the timeline screens. Within
                    // each pair, a non-blank pageType selects the GB variant. For example, a
                    // non-member viewing a page whose pageType is "  " trims it to empty and opens
                    // UserTimelineActivity.
                    if(getData.socialFeed.page.users.userID.equals(saveData.getStringData("PREF_USER_ID"))){
                        if(getData.socialFeed.page.pageType != null && getData.socialFeed.page.pageType.trim().length() != 0)
                            intent = new Intent(GBVideoCommentActivity.this, MyGBPageDetailActivity.class);
                        else
                            intent = new Intent(GBVideoCommentActivity.this, MyAdminPageActivity.class);
                    }
                    else if(getData.socialFeed.page.userPermission != null && getData.socialFeed.page.userPermission.memberType != null){
                        if(getData.socialFeed.page.pageType != null && getData.socialFeed.page.pageType.trim().length() != 0)
                            intent = new Intent(GBVideoCommentActivity.this, MyGBPageDetailActivity.class);
                        else
                            intent = new Intent(GBVideoCommentActivity.this, MyAdminPageActivity.class);
                    }
                    else{
                        if(getData.socialFeed.page.pageType != null && getData.socialFeed.page.pageType.trim().length() != 0)
                            intent = new Intent(GBVideoCommentActivity.this, GBUserTimelineActivity.class);
                        else
                            intent = new Intent(GBVideoCommentActivity.this, UserTimelineActivity.class);
                    }

                    intent.putExtra("EXTRA_PAGE_ID", String.valueOf(getData.socialFeed.page.id));
                    intent.putExtra("EXTRA_PAGE_NAME", String.valueOf(getData.socialFeed.page.accountName));
                    // Any exception while choosing or filling the intent, such as a null page, is
                    // swallowed and no screen opens.
                    startActivity(intent);
                }
                catch (Exception e){
                }
                break;

            case R.id.join_btn:
                // Followers get no action. Otherwise the tap toggles between sending a join
                // request and cancelling the pending one.
                if(!getData.socialFeed.page.isFollowed){
                    if(!getData.socialFeed.page.isRequested)
                        requestJoinPage();
                    else
                        cancelJoinRequest();
                }
                break;

            case R.id.video_thumbnail:
                // Hides the thumbnail and the play icon so the VideoView beneath can be seen.
                mVideoThumbnail.setVisibility(View.GONE);
                mVideoPlayBtn.setVisibility(View.GONE);

                // Uses the same prefix stripping and .mp4 naming as videoSDCard and downloadFile,
                // so a copy saved by either is found here. It needs videoUrl to be set, since
                // startsWith throws on null.
                String videosdCardPathName = videoUrl;
                if (videosdCardPathName.startsWith("http://www.videohost.example/")){
                    videosdCardPathName = videosdCardPathName.substring("http://www.videohost.example/".length());
                }

                File file = new File(SDService.saveVideoPath(videosdCardPathName + ".mp4"));
                // A device copy is played locally. Without one, the video streams, and videoSDCard
                // only comes into play later if streaming fails with the matching error code.
                if(file.exists()){
                    videoSDCard();
                }
                else{
                    videoStreaming();
                }

                // A view is counted each time the thumbnail is tapped, whichever playback path is
                // taken.
                increaseViewVideoCount();
                break;

            case R.id.joining_category:

                // Opens more videos from the same competition category, passing the group id, the
                // category id and the same age-range title init shows.
                Intent intent = new Intent(GBVideoCommentActivity.this, GBLoadMoreVideoActivity.class);
                intent.putExtra("EXTRA_GROUP_ID", saveData.getStringData("PREF_GOLDEN_BELL_PAGE_GROUP_ID"));
                intent.putExtra("competitionCategoryId", getData.socialFeed.competitionCategory.id.toString());
                intent.putExtra("competitionCategoryTitle", getString(R.string.gb_age_between_type_2, getData.socialFeed.competitionCategory.title, getData.socialFeed.competitionCategory.startAge.toString(), getData.socialFeed.competitionCategory.endAge.toString()));
                startActivity(intent);
                break;

            case R.id.bottom_total_comment:
            case R.id.comment_btn:
                try
                {
                    // Comments open for a judge sub-role, for pages with no pageType, or for
                    // followers. For example, a user who is not a judge and is not following a
                    // page that has a pageType gets the warning dialog instead.
                    if(saveData.getStringData("PREF_SUBROLE").equals("GB_JUDGE") || getData.socialFeed.page.pageType == null || getData.socialFeed.page.isFollowed){
                        getData.pages = getData.socialFeed.page;
                        intent = new Intent();
                        intent.setClass(GBVideoCommentActivity.this, PageCommentListActivity.class);
                        try{
                            // Each optional extra is added in its own try block, so a missing page
                            // id or pageType drops only that extra and the screen still opens.
                            intent.putExtra("EXTRA_PAGE_ID", getData.socialFeed.page.id.toString());
                        }catch(Exception e){
                        }
                        intent.putExtra("commentId", String.valueOf(getData.socialFeed.id));
                        intent.putExtra("likeCount", getData.socialFeed.likeCount);
                        intent.putExtra("isLiked", getData.socialFeed.isLiked);

                        try{
                            intent.putExtra("pageType", getData.socialFeed.page.pageType);
                            intent.putExtra("EXTRA_GROUP_ID", saveData.getStringData("PREF_GOLDEN_BELL_PAGE_GROUP_ID"));
                        }catch(Exception e){
                        }
                        startActivity(intent);
                    }
                    else
                        {
                        // The warning's confirm button is labelled "add fans". Its action sends a
                        // join request only when the user neither follows the page nor already has
                        // a request pending, which avoids a duplicate request.
                        DialogValidation.showDialog(GBVideoCommentActivity.this,
                                getString(R.string.gb_warning_comment_title),
                                getString(R.string.gb_warning_comment_desc),
                                getString(R.string.gb_add_fans),
                                getString(R.string.gb_close),
                                new MyAction() {
                                    @Override
                                    public void onSuccess() {
                                        super.onSuccess();
                                        if(!getData.socialFeed.page.isFollowed && !getData.socialFeed.page.isRequested){
                                            requestJoinPage();
                                        }
                                    }
                                });
                        break;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;

            case R.id.like_btn:
                // isLiked decides the call, and each call flips it again on success, so repeated
                // taps alternate between like and unlike.
                if(getData.socialFeed.isLiked){
                    unLikePost();
                }
                else{
                    likePost();
                }
                break;

            case R.id.share_btn:
                shareDialog(getData.socialFeed);
                break;

            case R.id.tryAgain:
                // Swaps the retry button back to the spinner before fetching again.
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                getFeedById();
                break;

            case R.id.suggestpage_btn:
                // Opened by the more button that onCreateOptionsMenu places in the toolbar.
                setUpPopOutMenu(v);
                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        View moreView = getLayoutInflater().inflate(R.layout.menu_suggested_pages_layout, null);

        ImageView moreBtn  = (ImageView) moreView.findViewById(R.id.suggestpage_btn);
        moreView.findViewById(R.id.unread_count).setVisibility(View.GONE);

        moreBtn.setImageResource(R.mipmap.ic_actionbar_more);
        // The button sends its clicks to this activity's onClick, where its id opens the popup
        // menu.
        moreBtn.setOnClickListener(this);

        // Item id 1 is never handled by an options handler here. Taps reach the custom view's
        // button instead.
        MenuItem add = menu.add(Menu.NONE, 1, 0, getString(R.string.more));
        add.setActionView(moreView);
        add.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    /**
     * Builds the popup anchored to the tapped more button, offering a fresh download of the video
     * and a report screen.
     */
    void setUpPopOutMenu(View v) {
        if (popup != null) {
            popup = null;
        }
        popup = new PopupMenu(GBVideoCommentActivity.this, v);

        popup.getMenuInflater().inflate(R.menu.video_comment_popout, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_one:
                        try{
                            // Deletes any existing device copy at the usual path before
                            // downloading again, so the saved file is always a new full copy.
                            String imageUrl = getData.socialFeed.medias.get(0).mediaVideoUrl;
                            if (imageUrl.startsWith("http://www.videohost.example/")){
                                imageUrl = imageUrl.substring("http://www.videohost.example/".length());
                            }

                            File file = new File(SDService.saveVideoPath(imageUrl + ".mp4"));
                            if (file.exists()) {
                                file.delete();
                            }

                            // A null action makes downloadFile show the blocking dialog and the
                            // progress bar and report "saved" at the end, instead of handing the
                            // result to a callback.
                            downloadFile(getData.socialFeed.medias.get(0).mediaVideoUrl, null);
                        }
                        catch (Exception e){

                        }
                        break;
                    case R.id.action_two:
                        // The report screen gets only the feed id.
                        Intent intent = new Intent(GBVideoCommentActivity.this, ReportFeedActivity.class);
                        intent.putExtra("feedId", getData.socialFeed.id.toString());
                        GBVideoCommentActivity.this.startActivity(intent);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        popup.show(); // showing popup menu
    }

    //download media to sdcard
    private void downloadFile(final String videoUrl, final MyAction action) {
        if(videoUrl != null){
            mVideoLoadingBar.setVisibility(View.VISIBLE);
            // Only a user-requested save shows the blocking "downloading" dialog, which stays
            // until success or failure.
            if(action == null)
                DialogValidation.loadingShowWithoutTouch(this, getString(R.string.downloading));

            String imageName = videoUrl;
            if(imageName.startsWith("http://www.videohost.example/")){
                imageName = videoUrl.substring("http://www.videohost.example/".length());
            }

            final String target = SDService.saveVideoPath(imageName + ".mp4");

            HttpUtils http = new HttpUtils();
            // The xUtils download writes straight to target, with the two flags given as true and
            // false.
            http.download(Service.getImageUrl(videoUrl), target, true, false, new RequestCallBack<File>() {
                @Override
                public void onStart() {
                    System.out.println("onStart");
                    // Any previous progress dialog is dismissed and a new one is built at 0 of
                    // 100, not cancelable, so the user waits for the download to finish.
                    if(action == null){
                        if(barProgressDialog != null){
                            barProgressDialog.dismiss();
                            barProgressDialog = null;
                        }

                        if(barProgressDialog == null)
                            barProgressDialog = new ProgressDialog(GBVideoCommentActivity.this);

                        barProgressDialog.setTitle(getString(R.string.gb_download_video));
                        barProgressDialog.setMessage(getString(R.string.gb_download_video_description));
                        barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        barProgressDialog.setProgress(0);
                        barProgressDialog.setMax(100);
                        barProgressDialog.setCancelable(false);
                        barProgressDialog.show();
                    }
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    System.out.println("downloading: current = " + current + "/total =" + total);
                    // Progress is shown only for user-requested saves. For example, current 250
                    // and total 1000 give (250 / 1000f) * 100 = 25. A total of 0 makes the float
                    // division give NaN or infinity instead of throwing.
                    if(action == null){
                        // current is the total downloaded so far, so the percentage is absolute
                        if(barProgressDialog != null)
                            barProgressDialog.setProgress((int) ((current / (float) total) * 100));
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    System.out.println("onSuccess = " + responseInfo.result.toString());
                    // A user-requested save closes both dialogs and confirms with a "saved"
                    // dialog. A background fetch hides the loading bar and calls the action, which
                    // for videoSDCard starts playback.
                    if(action == null){
                        if(barProgressDialog != null){
                            barProgressDialog.dismiss();
                            barProgressDialog = null;
                        }
                        DialogValidation.loadingDismiss();
                        DialogValidation.showOneButtonDialog(GBVideoCommentActivity.this, R.string.saved);
                    }
                    else{
                        mVideoLoadingBar.setVisibility(View.GONE);
                        action.onSuccess();
                    }

                }


                @Override
                public void onFailure(HttpException error, String msg) {
                    System.out.println("onFailure  " + msg);
                    if(action == null){
                        if(barProgressDialog != null){
                            barProgressDialog.dismiss();
                            barProgressDialog = null;
                        }

                        // Deletes any partial file at target, so a failed user-requested save
                        // leaves no truncated video that the existence checks would later mistake
                        // for a full copy.
                        File file = new File(target);
                        if (file.exists()) {
                            file.delete();
                        }

                        DialogValidation.loadingDismiss();
                        DialogValidation.showOneButtonDialog(GBVideoCommentActivity.this, R.string.server_error);
                    }
                    else{
                        // A background fetch only hides the loading bar and calls onFail, leaving
                        // any partial file at target in place.
                        mVideoLoadingBar.setVisibility(View.GONE);
                        action.onFail();
                    }
                }

            });
        }
    }
}
