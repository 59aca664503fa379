package com.oblalor.speedgcn.view.chat;

import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.CustomMediaController;
import com.oblalor.speedgcn.model.MyActivity;

import java.io.File;

/**
 * Plays a video that is already on the device, the file in the "viewPath" extra (a chat or
 * notification video that was recorded or downloaded). Same player screen as VideoSteamingActivity,
 * without the streaming: a missing or unplayable file shows a toast and closes the screen.
 */
public class ActivityVideoWatch extends MyActivity {

    private VideoView mVideoView;
    MediaController mediacontroller;
    ProgressBar mVideoLoadingBar;
    String viewPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
        }

        viewPath = getIntent().getStringExtra("viewPath");
        // Callers may hand over a "file://" URI string instead of a plain path.
        if (viewPath != null && viewPath.startsWith("file://")) {
            viewPath = viewPath.substring("file://".length());
        }

        setUpUi();

        if (viewPath == null || !new File(viewPath).exists()) {
            Toast.makeText(this, getString(R.string.file_not_support), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        playVideo();
    }

    private void setUpUi() {
        setContentView(R.layout.activity_video_steaming);
        mVideoView = (VideoView) findViewById(R.id.videoView);
        mVideoLoadingBar = (ProgressBar) findViewById(R.id.video_loading_bar);

        FrameLayout.LayoutParams param;
        // Landscape fills the height, portrait the width; centered either way.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        } else {
            param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        param.gravity = Gravity.CENTER;
        mVideoView.setLayoutParams(param);
    }

    private void playVideo() {
        mVideoLoadingBar.setVisibility(View.VISIBLE);
        mediacontroller = new CustomMediaController(this);
        mediacontroller.setAnchorView(mVideoView);
        mVideoView.setMediaController(mediacontroller);
        mVideoView.setVideoPath(viewPath);
        mVideoView.requestFocus();
        mVideoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mVideoLoadingBar.setVisibility(View.GONE);
                mVideoView.start();
                if (!mediacontroller.isShowing()) {
                    mediacontroller.show();
                }
            }
        });
        mVideoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mVideoLoadingBar.setVisibility(View.GONE);
                mVideoView.stopPlayback();
                Toast.makeText(ActivityVideoWatch.this, getString(R.string.file_not_support), Toast.LENGTH_SHORT).show();
                finish();
                return true;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }
}
