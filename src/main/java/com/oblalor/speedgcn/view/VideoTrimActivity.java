/*
 * Lets the user choose a start and end point in a video on a range seek bar, replays the chosen
 * span, and reports the choice by broadcast. onCreate first sets the longest allowed clip, taken
 * from an Intent extra, else the saved PREF_GOLDEN_BELL_VIDEO_LENGTH, else 15. It then reads the
 * video path, its duration and any earlier trim bounds, all in milliseconds. When the video is
 * prepared, the bar is set up in seconds and playback starts at the earlier start point.
 * startVideo posts a runnable that runs every 250 ms while the video plays: it stops at the
 * selected end and moves the progress marker. The done button converts the selection back to
 * milliseconds and broadcasts ACTION_TRIM_VIDEO_SUCCESS.
 */
package com.oblalor.speedgcn.view;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.RangeSeekBar;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SaveData;

import java.util.concurrent.TimeUnit;

public class VideoTrimActivity extends MyActivity implements View.OnClickListener {

    private VideoView video;
    private RangeSeekBar<Double> rangeSeekBar;
    private Button mDoneBtn;
    private ImageView playButton;
    /**
     * Playback start in milliseconds, set from the trim start or from the bar's minimum.
     */
    private int start_position;
    private int last_position;
    private Handler mHandler1;
    private Runnable mRunnable;
    /**
     * Trim bounds in milliseconds from the Intent; the bar works in seconds, so they are divided
     * by 1000 before use.
     */
    double videoTrimMin;
    double videoTrimMax;
    String videoPath;
    /**
     * Longest allowed clip; it feeds the bar's duration value, and times 1000 it is the default
     * trim end in milliseconds.
     */
    double serverVideoLength;
    String videoDuration;
    String intentVideoLength;
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trim);
        // Draw a black status bar background on Lollipop and above
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //状态bar 背景色
            window.setStatusBarColor(Color.BLACK);
        }
        // Any exception here, such as a missing action bar under the no-action-bar theme, is
        // ignored.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {

        }
        intentVideoLength = getIntent().getStringExtra("serverVideoLength");
        video = (VideoView) findViewById(R.id.video_view);
        rangeSeekBar = (RangeSeekBar<Double>) findViewById(R.id.video_slider);
        mDoneBtn = (Button) findViewById(R.id.done_btn);
        mHandler1 = new Handler();
        if(intentVideoLength != null) {
            // A non-numeric extra makes Double.valueOf throw, and nothing here catches it.
            serverVideoLength = Double.valueOf(intentVideoLength);
        } else {
            // Both a missing value and the text "null" count as unset and fall back to 15.
            if (SaveData.getStringData("PREF_GOLDEN_BELL_VIDEO_LENGTH") != null && !SaveData.getStringData("PREF_GOLDEN_BELL_VIDEO_LENGTH").equals("null"))
                serverVideoLength = Double.valueOf(SaveData.getStringData("PREF_GOLDEN_BELL_VIDEO_LENGTH"));
            else
                serverVideoLength = 15;
        }

        videoPath = getIntent().getStringExtra("videoPath");
        videoDuration = getIntent().getStringExtra("videoDuration");
        videoTrimMin = getIntent().getDoubleExtra("videoTrimMin", 0);
        // Without an extra, the end defaults to the full allowed length; for example, 15 gives
        // 15000 ms.
        videoTrimMax = getIntent().getDoubleExtra("videoTrimMax", serverVideoLength * 1000);

        try {
            // Formats the duration in milliseconds as mm:ss; for example, "95000" gives 1 minute
            // and 95 − 60 = 35 seconds, so "01:35". A null or non-numeric duration throws before
            // either label is set, leaving both as they were.
            rangeSeekBar.setMaxLabel(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(Long.valueOf(videoDuration)),
                    TimeUnit.MILLISECONDS.toSeconds(Long.valueOf(videoDuration)) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Long.valueOf(videoDuration)))));
            rangeSeekBar.setMinLabel("00:00");
        } catch (Exception e) {

        }

        // Without a path, no playback, play button or range listener is set up; only the done
        // button works.
        if (videoPath != null) {
            video.setVideoPath(videoPath);
            video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    long duration = video.getDuration();
                    // Long division drops the fractional second before the conversion to double;
                    // for example, 12800 ms gives 12.0.
                    rangeSeekBar.setRangeValues(0d, (double) (duration / 1000) * 1.0); // Displays length of video in seconds
                    rangeSeekBar.setDurationValue(serverVideoLength);
                    // Earlier bounds are converted from milliseconds to seconds; for example, 3500
                    // becomes 3.5.
                    rangeSeekBar.setSelectedMinValue(videoTrimMin / 1000 * 1.0);
                    rangeSeekBar.setSelectedMaxValue(videoTrimMax / 1000 * 1.0);
                    start_position = (int) videoTrimMin;
                    video.seekTo(start_position);
                    startVideo();
                }
            });

            playButton = (ImageView) findViewById(R.id.button);
            playButton.setOnClickListener(this);
            // Restart playback from the new start whenever the selected range changes
            rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Double>() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Double minValue, Double maxValue) {
                    Log.d("onRangeSeekBarValuesChanged minValue=", minValue.toString());
                    // The new minimum in seconds becomes a start in milliseconds; for example, 2.5
                    // gives 2500.
                    start_position = (int) Double.parseDouble(String.valueOf(Double.valueOf(minValue.toString()) * 1000));
                    last_position = (int) Double.parseDouble(String.valueOf(Double.valueOf(minValue.toString()) * 1000));
                    video.seekTo(start_position);
                    startVideo();
                }
            });
        }

        mDoneBtn.setOnClickListener(this);
    }

    /**
     * Hides the play button, starts playback and begins the polling loop that enforces the
     * selected end.
     */
    private void startVideo() {
        playButton.setVisibility(View.GONE);
        video.start();
        mRunnable = new Runnable() {

            public void run() {
                // The loop ends on the first tick after playback stops, so pausing stops the
                // polling and startVideo starts it again.
                if (video.isPlaying()) {
                    double max_value = Double.parseDouble(rangeSeekBar.getSelectedMaxValue().toString()) * 1000;
                    double min_value = Double.parseDouble(rangeSeekBar.getSelectedMinValue().toString()) * 1000;
                    // Reaching the selected end rewinds to the start and pauses, so the next tick
                    // finds the video stopped.
                    if (max_value <= video.getCurrentPosition()) {
                        video.seekTo((int) min_value);
                        video.pause();
                        playButton.setVisibility(View.VISIBLE);
                    }
                    // Position within the selection as a fraction; for example, start 2000, end
                    // 6000 and position 3000 give 0.25.
                    double dp = (video.getCurrentPosition() - min_value) / (max_value - min_value);
                    rangeSeekBar.setNormalizedProgressValue(dp);

                    mHandler1.postDelayed(this, 250);
                }
            }
        };
        mHandler1.post(mRunnable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.button:
                if (video.isPlaying()) {
                    video.pause();
                    playButton.setVisibility(View.VISIBLE);
                } else
                    startVideo();
                break;
            case R.id.done_btn:
                // Seconds become whole milliseconds; for example, 7.25 gives 7250.
                long max_value = (long) (Double.parseDouble(rangeSeekBar.getSelectedMaxValue().toString()) * 1000);
                long min_value = (long) (Double.parseDouble(rangeSeekBar.getSelectedMinValue().toString()) * 1000);
                // finish() only schedules the close, so the broadcast below is still sent.
                finish();
                Intent intent = new Intent();
                intent.setAction("ACTION_TRIM_VIDEO_SUCCESS");
                intent.putExtra("videoTrimMax", max_value);
                intent.putExtra("videoTrimMin", min_value);
                // The path goes back with the bounds so the receiver can tell which video the trim
                // applies to.
                intent.putExtra("trimVideoPath", videoPath);

                sendBroadcast(intent);// 发送广播

                break;

        }
    }

}
