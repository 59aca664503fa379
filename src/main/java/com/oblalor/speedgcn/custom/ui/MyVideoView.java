package com.oblalor.speedgcn.custom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView for the post composer's video preview. playVideo either plays a file or URL, or only
 * loads it and shows its first frame; stopVideo ends playback and frees the player.
 */
public class MyVideoView extends VideoView {

	private String currentPath;

	public MyVideoView(Context context) {
		super(context);
	}

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Loads path (a file path or URL). With play true playback starts as soon as the video is
	 * ready; with play false the first frame is shown and the video waits. Asking to play the path
	 * that is already loaded resumes it instead of loading it again.
	 */
	public void playVideo(String path, boolean play) {
		if (path == null) return;
		if (!path.equals(currentPath)) {
			currentPath = path;
			setVideoPath(path);
		}
		if (play) {
			start();
		} else {
			// A seek before the player is prepared is kept until it is, which draws the frame.
			seekTo(1);
		}
	}

	public void stopVideo() {
		stopPlayback();
		currentPath = null;
	}
}
