/*
 * Plays a video named by the "videoUrl" intent extra, first by streaming it and then from a copy
 * on storage. videoStreaming plays the network URI; on an I/O error it stops and calls
 * videoSDCard. videoSDCard plays the local file if present, otherwise calls downloadFile and
 * re-enters itself when the download succeeds. The local error path deletes the file and
 * re-downloads at most once, using localCopyRetried. isCanceled, set in onDestroy, makes download
 * callbacks return without touching the views.
 */
package com.oblalor.speedgcn.view.socialfeed;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.CustomMediaController;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SDService;
import com.oblalor.speedgcn.model.Service;

import java.io.File;

/**
 * This activity plays a video from a specified URI.
 */
public class VideoSteamingActivity extends MyActivity{
	
	private static final String LOG_TAG = "VideoActivity";
    private VideoView mVideoView;
    MediaController mediacontroller;
    String videoUrl,videoCacheName;
	boolean isCanceled,isPause;
	ProgressDialog pDialog;
	int duration=0;
	int current = 0;
	int currentCache;
	ProgressBar mVideoLoadingBar;
	/**
	 * Set on the first local playback error and never cleared, so within one activity instance a
	 * second local failure only hides the spinner.
	 */
	boolean localCopyRetried;
    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
 
    }
    
    @Override
	protected void onResume() {
		super.onResume();
	}

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
		System.out.println("onCreate");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			 Window window = this.getWindow();
			    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			    // change the status bar color
			    window.setStatusBarColor(Color.BLACK);

		}
		// Any exception from hiding the action bar, such as when none exists, is ignored so the
		// screen still opens.
		try {

			getSupportActionBar().hide();
		} catch (Exception e) {
		}
		videoUrl=getIntent().getStringExtra("videoUrl");
		videoCacheName=videoUrl+".mp4";
        System.out.println("videoUrl = " + videoUrl);
		setUpUi();
		videoStreaming();
    }
    
    @SuppressWarnings("deprecation")
	private void videoStreaming() {
    	mVideoLoadingBar.setVisibility(View.VISIBLE);

		try {
			if (mediacontroller != null) {
				mediacontroller = null;
			}
			// A fresh controller is anchored to the VideoView on each play attempt, replacing the
			// one from an earlier attempt.
			mediacontroller = new CustomMediaController(this);
			mediacontroller.setAnchorView(mVideoView);
			mVideoView.setMediaController(mediacontroller);
			// The stream address comes from Service.getImageUrl, the same mapping downloadFile
			// uses for its download URL.
			Uri video = Uri.parse(Service.getImageUrl(videoUrl));
			mVideoView.setVideoURI(video);

			if (mediacontroller != null && !mediacontroller.isShowing()) {
				mediacontroller.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

			mVideoView.requestFocus();
			mVideoView.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mVideoView.start();
					mVideoLoadingBar.setVisibility(View.GONE);
				}
			});
			mVideoView.setOnErrorListener(new OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {

					System.out.println("what = "+what);
					System.out.println("extra = "+extra);
					// on I/O error fall back to the copy on the SD card
					if(extra==-1004){
						mVideoView.stopPlayback();
						videoSDCard();
						
					}
					// Returning true marks the error as handled, so VideoView shows no error
					// dialog of its own; for codes other than the I/O one the spinner simply stays
					// visible.
					return true;
				}
			});
	
    }
    
    private void videoSDCard() {

		mVideoLoadingBar.setVisibility(View.VISIBLE);

		try {

			if (mediacontroller != null) {
				mediacontroller = null;
			}
			mediacontroller = new CustomMediaController(this);
			mediacontroller.setAnchorView(mVideoView);
			mVideoView.setMediaController(mediacontroller);
			// Cutting the fixed host prefix makes a full URL and a bare path map to one local
			// name; e.g. prefix plus "clips/a" and plain "clips/a" both become
			// saveVideoPath("clips/a.mp4").
			String videosdCardPathName=videoUrl;
			if(videosdCardPathName.startsWith("http://www.videohost.example/")){
				videosdCardPathName=videosdCardPathName.substring("http://www.videohost.example/".length());
			}
			final File file=new File(SDService.saveVideoPath(videosdCardPathName+".mp4"));
			// Only an existing file is played; otherwise the else branch fetches it first.
			if(file.exists()) {
				mVideoView.setVideoPath( SDService.saveVideoPath(videosdCardPathName+".mp4"));
				mVideoView.requestFocus();
				mVideoView.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mVideoView.start();
						mVideoLoadingBar.setVisibility(View.GONE);
					}
				});
				if (mediacontroller != null && !mediacontroller.isShowing()) {
					mediacontroller.show();
				}
				// If the local copy fails to play, it is deleted and downloaded again, and then
				// playback is tried again. This is done only once, not each time the new copy fails.
				mVideoView.setOnErrorListener(new OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						mVideoView.stopPlayback();
						if(file.exists()) {
							file.delete();
						}
						if (localCopyRetried) {
							mVideoLoadingBar.setVisibility(View.GONE);
							return true;
						}
						localCopyRetried = true;
						downloadFile(videoUrl,new MyAction(){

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

				// On a successful download videoSDCard runs again and now finds the file; on
				// failure only the spinner is hidden, so playback stops there.
				downloadFile(videoUrl,new MyAction(){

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
    
    private void setUpUi() {
		setContentView(R.layout.activity_video_steaming);
		mVideoView = (VideoView) findViewById(R.id.videoView);
		mVideoLoadingBar = (ProgressBar) findViewById(R.id.video_loading_bar);

		FrameLayout.LayoutParams param;
		// Landscape fills the height and wraps the width, portrait fills the width and wraps the
		// height, and the view is centred either way.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
		} else{
			param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		}
		param.gravity = Gravity.CENTER;
		mVideoView.setLayoutParams(param);
    }
 

    @Override
    public void onDestroy() {
    	super.onDestroy();
	    // Download callbacks check this flag and return early, so a download finishing after the
	    // screen closes does not restart playback.
	    isCanceled = true;
	}
    
    
    private void downloadFile(final String api_url, final MyAction action) {
    	// A null URL does nothing and leaves the spinner as it was.
    	if(api_url!=null){
		mVideoLoadingBar.setVisibility(View.VISIBLE);
    	if (action == null) {
			DialogValidation.loadingShowWithoutTouch(this, getString(R.string.downloading));
		}
		String  imageName=api_url;
    	if(imageName.startsWith("http://www.videohost.example/")) {
			imageName = api_url.substring("http://www.videohost.example/".length());
		}
		// The name is derived exactly as in videoSDCard, so the downloaded file lands at the path
		// that method checks with exists().
		String target= SDService.saveVideoPath(imageName+".mp4");
			HttpUtils http = new HttpUtils();
			http.download(Service.getImageUrl(api_url), target, true, false, new RequestCallBack<File>() {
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
					// Skipped once the activity is destroyed; otherwise the spinner is hidden
					// before the caller's action runs.
					if (isCanceled) {
						return;
					}
					if (action != null) {
						mVideoLoadingBar.setVisibility(View.GONE);
						action.onSuccess();
					}
				}


				@Override
				public void onFailure(HttpException error, String msg) {
					System.out.println("onFailure  " + msg);
					if (isCanceled) {
						return;
					}
					// A failed download hides the spinner and hands control to the caller's
					// onFail, which here only calls the superclass.
					if (action != null) {
						mVideoLoadingBar.setVisibility(View.GONE);
						action.onFail();
					}

				}
			});

		}
	}

}
