/*
 * Shows one competition video to a judge and lets the judge approve or reject it. init fills the
 * page, title and age-category views from the shared getData.goldenBellVideo, taking socialFeed
 * when present and jCompetitionVideo otherwise, and records videoUrl. The status intent extra
 * drives both the approve/cancel button visibility and the type each button sends to
 * Service.goldenBellUpdateVideoType. A successful update finishes the screen and broadcasts
 * ACTION_GB_JUDGE_APPROVED_OR_REJECTED with the list position. Tapping the thumbnail streams the
 * video; on an I/O error playback falls back to a local .mp4 under SDService's video path,
 * downloaded when absent and re-downloaded at most once when unplayable.
 */
package com.oblalor.speedgcn.view.gb.judge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.oblalor.speedgcn.R;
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
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.view.gb.page.GBUserTimelineActivity;
import com.oblalor.speedgcn.view.gb.page.MyGBPageDetailActivity;
import com.oblalor.speedgcn.view.page.MyAdminPageActivity;
import com.oblalor.speedgcn.view.socialfeed.VideoSteamingActivity;
import com.oblalor.speedgcn.view.socialfeed.home.UserTimelineActivity;

import java.io.File;

public class GBJudgeVideoInfo extends MyActivity implements View.OnClickListener {

    RelativeLayout mVideoLayout;
    VideoView mVideoView;
    ImageView mVideoThumbnail, mVideoPlayBtn, mPageIcon;
    ProgressBar mVideoLoadingBar;
    TextView mPageName, mTotalFansAndLike, mVideoName, mCategory, mApprove, mCancelBtn;

    /**
     * Index of the reviewed item in the launching list, defaulting to 0; it is sent back in the
     * result broadcast so the caller can locate that row.
     */
    int position;
    /**
     * Judging status from the launching intent; read by getVideoStatus, goldenBellAcceptVideo and
     * goldenBellRejectVideo, so it must be set before any of them runs.
     */
    String status;
    /**
     * Set by init from the first social-feed media or the competition video file, and left null
     * when neither exists; shared by streaming, the local-file path, downloading and the
     * full-screen receiver.
     */
    String videoUrl;

    /**
     * Created lazily by whichever playback path runs first and reused by later attempts, so the
     * controller stays anchored to the same VideoView.
     */
    CustomMediaController mediacontroller;

    /**
     * Limits the delete-and-redownload recovery for a broken local copy to one attempt per
     * activity instance; it is never reset.
     */
    boolean localCopyRetried;

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null)
            if (mVideoView.isPlaying())
                mVideoView.pause();

        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The filter matches only the full-screen action string that the receiver's switch
        // handles.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_VIDEO_FULL_SCREEN_ACTION");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Opens VideoSteamingActivity with the raw videoUrl, not the Service.getImageUrl form used for
     * streaming. A full-screen request before init has found a URL, or with a blank one, does
     * nothing.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_VIDEO_FULL_SCREEN_ACTION":
                    if (videoUrl != null) {
                        if (videoUrl.trim().length() != 0) {
                            Intent videoIntent = new Intent(GBJudgeVideoInfo.this, VideoSteamingActivity.class);
                            videoIntent.putExtra("videoUrl", videoUrl);
                            startActivity(videoIntent);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the layout is inflated
        // with it.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gb_judge_video_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mActionBarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mActionBarTitle.setText(getString(R.string.gb_judge_video_info));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(null);


        mVideoLayout = (RelativeLayout) findViewById(R.id.video_layout);
        mVideoView = (VideoView) findViewById(R.id.videoview);
        mVideoThumbnail = (ImageView) findViewById(R.id.video_thumbnail);
        mVideoPlayBtn = (ImageView) findViewById(R.id.video_play_btn);
        mVideoLoadingBar = (ProgressBar) findViewById(R.id.video_loading_bar);
        mPageIcon = (ImageView) findViewById(R.id.page_icon);
        mPageName = (TextView) findViewById(R.id.page_name);
        mTotalFansAndLike = (TextView) findViewById(R.id.total_fans_and_like);
        mVideoName = (TextView) findViewById(R.id.video_name);
        mCategory = (TextView) findViewById(R.id.category);
        mApprove = (TextView) findViewById(R.id.approve_btn);
        mCancelBtn = (TextView) findViewById(R.id.cancel_btn);

        // The loading bar stays hidden until a stream, local play or download starts.
        mVideoLoadingBar.setVisibility(View.GONE);

        // status is read before getVideoStatus runs because that switch needs it.
        position = getIntent().getIntExtra("position", 0);
        status = getIntent().getStringExtra("status");

        getVideoStatus();

        // The player keeps a 4:3 box at full screen width; integer division happens first, e.g.
        // width 1080 gives 1080 / 4 * 3 = 810 and width 1001 gives 250 * 3 = 750.
        LoadResImage.resizeView(mVideoView, getData.getScreenW(), getData.getScreenW() / 4 * 3);

        LoadResImage.resizeImageView(mPageIcon, getData.getAvatarSize(), getData.getAvatarSize());

        mVideoView.setOnClickListener(this);
        mVideoThumbnail.setOnClickListener(this);
        mApprove.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mPageIcon.setOnClickListener(this);
        mPageName.setOnClickListener(this);


        // init runs last, after every view is bound and the click listeners are set.
        init();
    }

    /**
     * Both waiting states show both buttons, the accepted states (IN, APPROVAL) show only cancel,
     * and the rejected states (OUT, REJECT) show only approve. Any other value leaves the layout
     * defaults. A null status throws here, because a switch on a String dereferences it.
     */
    void getVideoStatus() {
        switch (status) {
            case "PENDING":
            case "AWAITING_APPROVAL":
                mApprove.setVisibility(View.VISIBLE);
                mCancelBtn.setVisibility(View.VISIBLE);
                break;
            case "IN":
            case "APPROVAL":
                mApprove.setVisibility(View.GONE);
                mCancelBtn.setVisibility(View.VISIBLE);
                break;
            case "OUT":
            case "REJECT":
                mApprove.setVisibility(View.VISIBLE);
                mCancelBtn.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Any exception while reading the nested model, such as a null page or a null category age, is
     * caught and printed. Views already filled keep their values and the rest keep their layout
     * defaults.
     */
    void init() {
        try {
            if (getData.goldenBellVideo.socialFeed != null) {
                if (getData.goldenBellVideo.socialFeed.medias != null) {
                    if (getData.goldenBellVideo.socialFeed.medias.size() != 0) {
                        // Only the first media entry is used for playback and thumbnail.
                        videoUrl = getData.goldenBellVideo.socialFeed.medias.get(0).mediaVideoUrl;

                        mVideoLayout.setVisibility(View.VISIBLE);

                        // String.valueOf turns a null mediaUrl into the text "null" before it
                        // reaches Service.getImageUrl.
                        Glide.with(this)
                                .load(Service.getImageUrl(String.valueOf(getData.goldenBellVideo.socialFeed.medias.get(0).mediaUrl)))
                                .placeholder(android.R.color.black)
                                .centerCrop()
                                .crossFade()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .transform(new GlideRoundTransform(this, 10))
                                .into(mVideoThumbnail);

                    } else
                        mVideoLayout.setVisibility(View.GONE);
                } else
                    mVideoLayout.setVisibility(View.GONE);

                mVideoName.setText(getData.goldenBellVideo.socialFeed.message);

                // The avatar size is appended as a path segment, e.g. a size of 120 requests the
                // account image URL followed by "/120".
                Glide.with(this)
                        .load(Service.getImageUrl(getData.goldenBellVideo.socialFeed.page.accountImage) + "/" + getData.getAvatarSize())
                        .placeholder(R.mipmap.place_holder_pages)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(new GlideRoundTransform(this, 10))
                        .into(mPageIcon);

                mPageName.setText(getData.goldenBellVideo.socialFeed.page.accountName);

                mTotalFansAndLike.setText(getString(R.string.gb_fans_and_like, getData.goldenBellVideo.socialFeed.page.memberCount, getData.goldenBellVideo.socialFeed.page.likeCount));

                // startAge and endAge are dereferenced with toString, so a null age throws and
                // lands in the catch below.
                mCategory.setText(getString(R.string.gb_age_between_type_2, getData.goldenBellVideo.socialFeed.competitionCategory.title, getData.goldenBellVideo.socialFeed.competitionCategory.startAge.toString(), getData.goldenBellVideo.socialFeed.competitionCategory.endAge.toString()));

                System.out.println("getData.goldenBellVideo.socialFeed.page.isFollowed = " + getData.goldenBellVideo.socialFeed.page.isFollowed);
                System.out.println("getData.goldenBellVideo.socialFeed.page.isRequested = " + getData.goldenBellVideo.socialFeed.page.isRequested);

            } else {
                // Without a social feed, jCompetitionVideo is expected to be present; if it is
                // null the exception is caught below and no detail views are filled.
                if (getData.goldenBellVideo.jCompetitionVideo.videoFile != null) {
                    videoUrl = getData.goldenBellVideo.jCompetitionVideo.videoFile.mediaVideoUrl;

                    mVideoLayout.setVisibility(View.VISIBLE);

                    Glide.with(this)
                            .load(Service.getImageUrl(String.valueOf(getData.goldenBellVideo.jCompetitionVideo.videoFile.mediaUrl)))
                            .placeholder(android.R.color.black)
                            .centerCrop()
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .transform(new GlideRoundTransform(this, 10))
                            .into(mVideoThumbnail);

                } else
                    mVideoLayout.setVisibility(View.GONE);

                mVideoName.setText(getData.goldenBellVideo.jCompetitionVideo.videoName);

                Glide.with(this)
                        .load(Service.getImageUrl(getData.goldenBellVideo.jCompetitionVideo.page.accountImage) + "/" + getData.getAvatarSize())
                        .placeholder(R.mipmap.place_holder_pages)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(new GlideRoundTransform(this, 10))
                        .into(mPageIcon);

                mPageName.setText(getData.goldenBellVideo.jCompetitionVideo.page.accountName);

                mTotalFansAndLike.setText(getString(R.string.gb_fans_and_like, getData.goldenBellVideo.jCompetitionVideo.page.memberCount, getData.goldenBellVideo.jCompetitionVideo.page.likeCount));

                mCategory.setText(getString(R.string.gb_age_between_type_2, getData.goldenBellVideo.jCompetitionVideo.jCompetitionCategory.title, getData.goldenBellVideo.jCompetitionVideo.jCompetitionCategory.startAge.toString(), getData.goldenBellVideo.jCompetitionVideo.jCompetitionCategory.endAge.toString()));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading bar, points the VideoView at the streamed URL and attaches listeners:
     * prepared starts playback and hides the bar, and an I/O error hands over to videoSDCard.
     */
    private void videoStreaming() {
        mVideoLoadingBar.setVisibility(View.VISIBLE);

        try {
            // A reused controller is hidden before the source changes and shown again afterwards.
            if (mediacontroller == null) {
                mediacontroller = new CustomMediaController(this);
                mediacontroller.setAnchorView(mVideoView);
                mVideoView.setMediaController(mediacontroller);
            } else {
                if (mediacontroller.isShowing()) {
                    mediacontroller.hide();
                }
            }
            // Service.getImageUrl turns videoUrl into the full address. An exception here is
            // logged, but the focus request and listeners below are still set up.
            Uri video = Uri.parse(Service.getImageUrl(videoUrl));
            mVideoView.setVideoURI(video);
            if (mediacontroller != null) {
                if (!mediacontroller.isShowing()) {
                    mediacontroller.show();
                }
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        mVideoView.requestFocus();
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mVideoView.start();
                mVideoLoadingBar.setVisibility(View.GONE);
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                System.out.println("what = " + what);
                System.out.println("extra = " + extra);
                // Streaming failed with an I/O error: fall back to a local copy
                if (extra == -1004) {
                    mVideoView.stopPlayback();
                    videoSDCard();
                }
                return true;
            }
        });
    }

    /**
     * Plays the video from local storage. The path is videoUrl with a fixed host prefix removed
     * and ".mp4" appended, resolved by SDService.saveVideoPath; e.g. that prefix followed by
     * "abc/v1" becomes "abc/v1.mp4". A missing file is downloaded first, and this method then
     * calls itself again so the new file is found.
     */
    private void videoSDCard() {
        mVideoLoadingBar.setVisibility(View.VISIBLE);

        try {
            if (mediacontroller == null) {
                mediacontroller = new CustomMediaController(this);
                mediacontroller.setAnchorView(mVideoView);
                mVideoView.setMediaController(mediacontroller);
            } else {
                if (mediacontroller.isShowing()) {
                    mediacontroller.hide();
                }
            }

            // A null videoUrl throws at the startsWith check and ends in the catch at the bottom.
            String videosdCardPathName = videoUrl;
            if (videosdCardPathName.startsWith("http://www.videohost.example/")) {
                videosdCardPathName = videosdCardPathName.substring("http://www.videohost.example/".length());
            }

            // This derivation must match the one in downloadFile exactly, or a finished download
            // would never be found here.
            final File file = new File(SDService.saveVideoPath(videosdCardPathName + ".mp4"));

            if (file.exists()) {
                mVideoView.setVideoPath(SDService.saveVideoPath(videosdCardPathName + ".mp4"));
                mVideoView.requestFocus();
                mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mVideoView.start();
                        mVideoLoadingBar.setVisibility(View.GONE);
                    }
                });
                // The controller is shown only after the path and listeners are in place.
                if (mediacontroller != null) {
                    if (!mediacontroller.isShowing()) {
                        mediacontroller.show();
                    }
                }

                mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // The broken file is deleted before any retry, so the following download
                        // starts from scratch instead of resuming the corrupt data.
                        mVideoView.stopPlayback();
                        // The local copy is unplayable: delete it and download again
                        if (file.exists()) {
                            file.delete();
                        }

                        // On the second failure the bar is hidden and recovery stops, which
                        // prevents an endless delete, download and fail loop.
                        if (localCopyRetried) {
                            mVideoLoadingBar.setVisibility(View.GONE);
                            return true;
                        }
                        localCopyRetried = true;

                        // A successful download re-enters videoSDCard, which now finds the file
                        // and plays it. On failure downloadFile has already hidden the bar and
                        // nothing more happens.
                        downloadFile(videoUrl, new MyAction() {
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

            } else {
                // No retry flag is consumed on this path; only playback errors of an existing
                // local file count toward the single retry.
                downloadFile(videoUrl, new MyAction() {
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

    /**
     * Skips everything and shows the no-internet dialog when offline. Otherwise it maps status to
     * the accepted type: first-stage states (PENDING, IN, OUT) become "IN" and approval-stage
     * states become "APPROVAL". An unlisted status leaves type null and it is sent as is.
     */
    void goldenBellAcceptVideo() {
        if (!InternetChecking.isNetworkAvailable(this)) {
            getData.noInternetDialog.show();
        } else {
            try {
                String type = null;
                switch (status) {
                    case "PENDING":
                    case "IN":
                    case "OUT":
                        type = "IN";
                        break;
                    case "APPROVAL":
                    case "AWAITING_APPROVAL":
                    case "REJECT":
                        type = "APPROVAL";
                        break;
                }

                // Started before the request. Its action shows the connection error and dismisses
                // the loading dialog, so every server response path below calls
                // stopAPICountDownTimer to keep that action from running after a reply.
                getData.startAPICountDownTimer(new MyAction() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        DialogValidation.showOneButtonDialog(GBJudgeVideoInfo.this, R.string.unable_to_connect);
                        DialogValidation.loadingDismiss();
                    }
                });

                DialogValidation.loadingShow(this);
                // An exception while building the request, such as a null video id, is caught by
                // the outer catch, which only stops the timer.
                Service.goldenBellUpdateVideoType(getData.goldenBellVideo.id.toString(), type, new DataHandler<Transporter>(Transporter.class) {
                    @Override
                    public void onSuccess(Transporter data) {
                        // Code 0 is treated as success. finish only schedules closing, so the
                        // broadcast below still runs and tells the listing which position changed.
                        if (data.code == 0) {
                            finish();
                            Intent intent = new Intent();
                            intent.setAction("ACTION_GB_JUDGE_APPROVED_OR_REJECTED");
                            intent.putExtra("position", position);
                            sendBroadcast(intent);
                        } else
                            DialogValidation.showOneButtonDialog(GBJudgeVideoInfo.this, R.string.unable_to_connect);

                        getData.stopAPICountDownTimer();
                        DialogValidation.loadingDismiss();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        System.out.println("data error= " + throwable);

                        getData.stopAPICountDownTimer();
                        DialogValidation.showOneButtonDialog(GBJudgeVideoInfo.this, R.string.unable_to_connect);
                        DialogValidation.loadingDismiss();
                    }
                });
            } catch (Exception e) {
                getData.stopAPICountDownTimer();
            }
        }
    }

    /**
     * Mirrors goldenBellAcceptVideo, but first-stage states map to "OUT" and approval-stage states
     * map to "REJECT".
     */
    void goldenBellRejectVideo() {
        if (!InternetChecking.isNetworkAvailable(this)) {
            getData.noInternetDialog.show();
        } else {
            try {
                String type = null;
                switch (status) {
                    case "PENDING":
                    case "IN":
                    case "OUT":
                        type = "OUT";
                        break;
                    case "APPROVAL":
                    case "AWAITING_APPROVAL":
                    case "REJECT":
                        type = "REJECT";
                        break;
                }

                getData.startAPICountDownTimer(new MyAction() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        DialogValidation.showOneButtonDialog(GBJudgeVideoInfo.this, R.string.unable_to_connect);
                        DialogValidation.loadingDismiss();
                    }
                });

                DialogValidation.loadingShow(this);
                Service.goldenBellUpdateVideoType(getData.goldenBellVideo.id.toString(), type, new DataHandler<Transporter>(Transporter.class) {
                    @Override
                    public void onSuccess(Transporter data) {
                        if (data.code == 0) {
                            finish();
                            Intent intent = new Intent();
                            intent.setAction("ACTION_GB_JUDGE_APPROVED_OR_REJECTED");
                            intent.putExtra("position", position);
                            sendBroadcast(intent);
                        } else
                            DialogValidation.showOneButtonDialog(GBJudgeVideoInfo.this, R.string.unable_to_connect);

                        getData.stopAPICountDownTimer();
                        DialogValidation.loadingDismiss();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        System.out.println("data error= " + throwable);

                        getData.stopAPICountDownTimer();
                        DialogValidation.showOneButtonDialog(GBJudgeVideoInfo.this, R.string.unable_to_connect);
                        DialogValidation.loadingDismiss();
                    }
                });
            } catch (Exception e) {
                getData.stopAPICountDownTimer();
            }
        }
    }

    /**
     * Downloads videoUrl to the same local path that videoSDCard reads, and calls nothing when
     * videoUrl is null. With a null action a non-touch "downloading" dialog is shown and the
     * callbacks touch no UI; with an action, the bar is hidden before onSuccess or onFail is
     * forwarded.
     */
    private void downloadFile(String videoUrl, final MyAction action) {
        if (videoUrl != null) {
            mVideoLoadingBar.setVisibility(View.VISIBLE);

            if (action == null)
                DialogValidation.loadingShowWithoutTouch(this, getString(R.string.downloading));

            String imageName = videoUrl;

            if (imageName.startsWith("http://www.videohost.example/")) {
                imageName = videoUrl.substring("http://www.videohost.example/".length());
            }

            // Must stay in step with the path built in videoSDCard.
            final String target = SDService.saveVideoPath(imageName + ".mp4");

            HttpUtils http = new HttpUtils();
            http.download(
                    Service.getImageUrl(videoUrl),
                    target,
                    true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
                    false, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
                    new RequestCallBack<File>() {
                        @Override
                        public void onStart() {
                            System.out.println("onStart");
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            System.out.println("downloading: current = " + current + "/total =" + total);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            System.out.println("onSuccess = " + responseInfo.result.toString());
                            if (action != null) {
                                mVideoLoadingBar.setVisibility(View.GONE);
                                action.onSuccess();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            System.out.println("onFailure  " + msg);
                            if (action != null) {
                                mVideoLoadingBar.setVisibility(View.GONE);
                                action.onFail();
                            }
                        }
                    });

        }
    }

    /**
     * Cancel always rejects and approve always accepts; the buttons only differ in which status
     * mapping they use.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                goldenBellRejectVideo();
                break;
            case R.id.page_icon:
            case R.id.page_name:
                try {
                    Intent intent;
                    // Page navigation reads only socialFeed. For a competition-only video the null
                    // socialFeed throws, the exception is swallowed and no screen opens.
                    // getData.pages is set before the target activity starts so it can read it.
                    getData.pages = getData.goldenBellVideo.socialFeed.page;
                    // The page owner, compared with the stored PREF_USER_ID, and any user with a
                    // memberType permission get the management screens. Everyone else gets the
                    // timeline. Within each group, pageType "GOLDENBELL" selects the GB variant.
                    if (getData.goldenBellVideo.socialFeed.page.users.userID.equals(saveData.getStringData("PREF_USER_ID"))) {
                        if (getData.goldenBellVideo.socialFeed.page.pageType != null && getData.goldenBellVideo.socialFeed.page.pageType.equals("GOLDENBELL"))
                            intent = new Intent(this, MyGBPageDetailActivity.class);
                        else
                            intent = new Intent(this, MyAdminPageActivity.class);
                    } else if (getData.goldenBellVideo.socialFeed.page.userPermission != null && getData.goldenBellVideo.socialFeed.page.userPermission.memberType != null) {
                        if (getData.goldenBellVideo.socialFeed.page.pageType != null && getData.goldenBellVideo.socialFeed.page.pageType.equals("GOLDENBELL"))
                            intent = new Intent(this, MyGBPageDetailActivity.class);
                        else
                            intent = new Intent(this, MyAdminPageActivity.class);
                    } else {
                        if (getData.goldenBellVideo.socialFeed.page.pageType != null && getData.goldenBellVideo.socialFeed.page.pageType.equals("GOLDENBELL"))
                            intent = new Intent(this, GBUserTimelineActivity.class);
                        else
                            intent = new Intent(this, UserTimelineActivity.class);
                    }

                    // The id and name are passed through String.valueOf, so null values arrive as
                    // the text "null".
                    intent.putExtra("pagesId", String.valueOf(getData.goldenBellVideo.socialFeed.page.id));
                    intent.putExtra("pagesName", String.valueOf(getData.goldenBellVideo.socialFeed.page.accountName));
                    startActivity(intent);
                } catch (Exception e) {
                }
                break;
            case R.id.video_thumbnail:
                // The thumbnail and play icon are hidden for good once streaming starts; no path
                // here shows them again.
                mVideoThumbnail.setVisibility(View.GONE);
                mVideoPlayBtn.setVisibility(View.GONE);
                videoStreaming();
                break;
            case R.id.approve_btn:
                goldenBellAcceptVideo();
                break;
        }
    }
}
