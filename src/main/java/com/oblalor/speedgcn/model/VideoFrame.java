/*
 * Grabs one frame of a video file as a Bitmap with MediaMetadataRetriever, and saves a Bitmap as a
 * JPEG file. The overloads all funnel into getVideoFrame(rawPath, second, action), with second 0
 * and a null action as defaults. saveImage reports success through MyAction five seconds after
 * writing, using a CountDownTimer kept in the static countDownTimer field.
 */
package com.oblalor.speedgcn.model;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.CountDownTimer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoFrame {

	/**
	 * Holds only the most recent pending save timer; each saveImage call replaces it.
	 */
	public static CountDownTimer countDownTimer;

	public static Bitmap getVideoFrame(String rawPath) {
		return getVideoFrame(rawPath, 0);
	}

	public static Bitmap getVideoFrame(String rawPath, long second) {
		return getVideoFrame(rawPath, second, null);

	}

	public static Bitmap getVideoFrame(String rawPath, MyAction action) {
		return getVideoFrame(rawPath, 0, action);
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public static Bitmap getVideoFrame(String rawPath, long second,
			MyAction action) {
		System.out.println("path = " + rawPath);
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(rawPath);

			// Zero means no position: the no-argument getFrameAtTime leaves the choice of frame to
			// the retriever.
			if (second == 0) {
				return retriever.getFrameAtTime();
			}

			// Seconds become microseconds, e.g. 3 gives 3000000, and the sync frame closest to
			// that time is returned.
			return retriever.getFrameAtTime(second * 1000000,
					MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception ex) {
			}
		}
		// Reached only after an exception; a null frame returned without an exception skips
		// onFail.
		if (action != null) {
			action.onFail();
		}
		return null;
	}

	public static void saveImage(Bitmap myBitmap, String rawPath,
			final MyAction action) {

		try {
			FileOutputStream out = new FileOutputStream(
					getImageFileName(rawPath, action));
			try {
				// JPEG at quality 50; the stream is closed even if compress or flush throws.
				myBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
				out.flush();
			} finally {
				out.close();
			}

			// onSuccess fires when the 5000 ms timer finishes; the field is cleared only if a
			// newer save has not replaced it.
			countDownTimer = new CountDownTimer(5000, 1000) {
				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {
					action.onSuccess();
					if (countDownTimer == this) {
						countDownTimer = null;
					}
				}
			};
			if (countDownTimer != null) {
				countDownTimer.start();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while opening, writing or closing the file calls onFail instead, and no
			// timer is started.
			action.onFail();
		}
	}

	/**
	 * Creates an empty file at rawPath when none exists, so the returned absolute path normally
	 * names an existing file; a failure to create it is only logged.
	 */
	public static String getImageFileName(String rawPath, MyAction action) {
		File file = new File(rawPath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file.getAbsolutePath();
	}
}
