/*
 * Runs a two-pass ffmpeg job on a video through the LoadJNI native loader: a trim pass writes
 * videoTrimPath, and a compress pass reads that file and writes videoCompressPath. The constructor
 * turns millisecond inputs into ffmpeg time strings and prepares the license in the shared
 * SDService.path folder. runTranscoding shows a ProgressDialog, runs runTranscodingUsingLoader on
 * a worker thread and polls vk.log on a second thread. Outcomes reach MyAction on the UI thread,
 * judged by the return code read from vk.log. currentType, progressBar, vk and status are shared
 * between these threads and the handler.
 */
package com.oblalor.speedgcn.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.ffmpeg4android.ProgressCalculator;
import com.netcompss.loader.LoadJNI;
import com.oblalor.speedgcn.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class TrimVideo {

	Context context;
	String workFolder = null;
	String demoVideoFolder = null;
	String videoTrimPath = null;
	String videoCompressPath = null;
	String vkLogPath = null;
	public ProgressDialog progressBar;
	private final int STOP_TRANSCODING_MSG = -1;
	private final int FINISHED_TRANSCODING_MSG = 0;
	static final int TYPE_TRIM = 0;
	static final int TYPE_COMPRESS = 1;
	LoadJNI vk;
	private String ffmpegLicense = "ffmpeglicense.lic";
	/**
	 * Reset at the start of each pass and set only when LoadJNI.run throws
	 * CommandValidationException, so that pass reports failure without reading the log.
	 */
	private boolean commandValidationFailedFlag = false;
	boolean isCancel;
	/**
	 * currentType picks which pass the next runTranscoding call starts and which dialog message it
	 * shows; it starts at TYPE_TRIM and is set to TYPE_COMPRESS before the compress pass is
	 * launched.
	 */
	int currentType, mWidth, mHeight;
	String videoTrimSec;
	String videoPath, startTime, endTime;
	String status;

	// Dismisses the trim dialog and stops the native transcoder on cancel.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both the finished and the stop message close the dialog, but only while currentType
			// is TYPE_TRIM; a stop message also asks the native run to exit through vk.fExit.
			if (currentType == TYPE_TRIM) {
				if (progressBar != null) {
					try {
						progressBar.dismiss();
					} catch (Exception e) {
					}
					if (msg.what == STOP_TRANSCODING_MSG) {
						vk.fExit(context);
					}
				}
			}

		}
	};

	public TrimVideo(Context context, String videoPath, String videoTrimPath,
			String videoCompressPath, String startTime, String endTime,
			int mVieoWidth, int mVideoHeight, String videoTrimSec) {
		this.context = context;
		this.mWidth = mVieoWidth;
		this.mHeight = mVideoHeight;
		this.videoPath = videoPath;
		this.videoTrimPath = videoTrimPath;
		this.videoCompressPath = videoCompressPath;
		this.isCancel = false;
		this.currentType = TYPE_TRIM;
		// videoTrimSec arrives in whole seconds; appending "000" turns it into milliseconds, so
		// "90" becomes "90000".
		this.videoTrimSec = videoTrimSec + "000";

		// Formats the duration as HH:MM:SS: 90000 ms gives 0 hours, 1 % 60 = 1 minute and 90 - 60
		// = 30 seconds, so "00:01:30". Long.valueOf throws NumberFormatException on non-numeric
		// input.
		this.videoTrimSec = String.format(
				"%02d:%02d:%02d",
				TimeUnit.MILLISECONDS.toHours(Long.valueOf(this.videoTrimSec)),
				TimeUnit.MILLISECONDS.toMinutes(Long
						.valueOf(this.videoTrimSec)) % 60,
				TimeUnit.MILLISECONDS.toSeconds(Long
						.valueOf(this.videoTrimSec))
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
								.toMinutes(Long.valueOf(this.videoTrimSec))));

		// startTime is already in milliseconds; 75000 becomes "00:01:15", later used as the -ss
		// seek value.
		this.startTime = String.format(
				"%02d:%02d:%02d",
				TimeUnit.MILLISECONDS.toHours(Long.valueOf(startTime)),
				TimeUnit.MILLISECONDS.toMinutes(Long.valueOf(startTime)) % 60,
				TimeUnit.MILLISECONDS.toSeconds(Long.valueOf(startTime))
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
								.toMinutes(Long.valueOf(startTime))));

		// Only minutes and seconds, with minutes not wrapped at 60: 3725000 ms gives 62 minutes
		// and 3725 - 3720 = 5 seconds, so "62:05".
		this.endTime = String.format(
				"%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(Long.valueOf(endTime)),
				TimeUnit.MILLISECONDS.toSeconds(Long.valueOf(endTime))
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
								.toMinutes(Long.valueOf(endTime))));

		System.out.println("start ==== " + this.startTime);
		System.out.println("end ==== " + this.endTime);

		// The working folder and the log both live in SDService.path, so vkLogPath is the same
		// file that the progress poller and the return-code reader use.
		demoVideoFolder = SDService.path;

		workFolder = SDService.path;

		vkLogPath = workFolder + "vk.log";

		// remove any ffmpeglicense.lic left from a previous session
		File ffl = new File(SDService.path + ffmpegLicense);
		// Any license file already in the folder is removed before the copy-from-assets step below
		// runs.
		if (ffl != null) {
			if (ffl.exists()) {
				ffl.delete();
			}
		}
		// These calls cast context to Activity, so the constructor needs an Activity as its
		// context.
		GeneralUtils.copyLicenseFromAssetsToSDIfNeeded((Activity) context,
				workFolder);
		GeneralUtils.copyDemoVideoFromAssetsToSDIfNeeded((Activity) context,
				demoVideoFolder);

		GeneralUtils.isLicenseValid(context, workFolder);

	}

	/**
	 * Blocking; runTranscoding runs it on a worker thread. The wake lock covers only the native
	 * run, and the finally block releases it whether run returns or throws. The outcome is then
	 * posted to the UI thread.
	 */
	private void runTranscodingUsingLoader(int type, final MyAction action) {
		// Holds a partial wake lock while the transcoder runs.

		PowerManager powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
		wakeLock.acquire();

		// This is where actual video transcoding is done.
		String rc = null;
		this.commandValidationFailedFlag = false;
		System.out.println("finish check license 1= ");
		switch (type) {
		case TYPE_TRIM:
			// -ss placed before -i seeks the input to startTime, and -t limits the output to
			// videoTrimSec, e.g. "00:01:30.000"; the output is re-encoded as mpeg4 at 15 fps and
			// 1024k, scaled to 360 pixels high with the width following the aspect ratio.
			String[] complexCommand = { "ffmpeg", "-ss", startTime, "-y", "-i",
					videoPath, "-strict", "experimental", "-t",
					videoTrimSec + ".000", "-r", "15", "-vcodec", "mpeg4",
					"-b:v", "1024k", "-ab", "48000", "-ac", "2", "-ar",
					"22050", "-preset", "ultrafast", "-vf", "scale=-1:360",
					"-b:a", "196k", videoTrimPath };
			vk = new LoadJNI();
			try {
				vk.run(complexCommand, workFolder, context);
				// Any other Throwable is only logged; the flag stays false, so the result then
				// comes from the log.
				GeneralUtils.copyFileToFolder(vkLogPath, demoVideoFolder);

			} catch (CommandValidationException e) {
				System.out.println("CommandValidationException 1= "
						+ e.toString());
				this.commandValidationFailedFlag = true;
			} catch (Throwable e) {
				System.out.println("CommandValidationException 2= "
						+ e.toString());
			} finally {
				if (wakeLock.isHeld()) {
					wakeLock.release();
				}
			}

			// rc is either the validation message or the status line parsed from vk.log; status
			// holds it so the UI-thread runnable can read it.
			if (this.commandValidationFailedFlag) {
				rc = "Command Vaidation Failed";
			} else {
				rc = GeneralUtils.getReturnCodeFromLog(vkLogPath);
			}

			status = rc;
			System.out.println("rc = " + rc);
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// "Transcoding Status: Unknown" counts as success along with "Finished OK";
					// any other string triggers neither callback and leaves the dialog to the
					// handler.
					if (status.equals("Transcoding Status: Failed") || status.equals("Command Vaidation Failed")) {
						try {
							progressBar.dismiss();
						} catch (Exception e) {
						}
						if (action != null) {
							action.onFail();
						}
					} else if (status.equals("Transcoding Status: Finished OK")
							|| status.equals("Transcoding Status: Unknown")) {
						switch (type) {
						case TYPE_TRIM:

							try {
								progressBar.dismiss();
							} catch (Exception e) {
							}
							// Once the user has pressed Cancel, isCancel suppresses onSuccess for
							// the trim pass, though the dialog is still dismissed.
							if (action != null && !isCancel) {
								action.onSuccess();
							}
							break;

						case TYPE_COMPRESS:
							try {
								progressBar.dismiss();
							} catch (Exception e) {
							}
							if (action != null) {
								action.onSuccess();
							}
							break;

						default:
							break;
						}
					}
				}
			});
			break;

		case TYPE_COMPRESS:
			// Second pass: re-encodes the trimmed file at 25 fps with a 512k video bitrate into
			// videoCompressPath.
			String[] complexCommand1 = { "ffmpeg", "-y", "-i", videoTrimPath,
					"-strict", "experimental", "-r", "25", "-vcodec", "mpeg4",
					"-b", "512k", "-ab", "48000", "-ac", "2", "-ar", "22050",
					"-preset", "faster", videoCompressPath };
			vk = new LoadJNI();
			try {
				vk.run(complexCommand1, workFolder, context);
				GeneralUtils.copyFileToFolder(vkLogPath, demoVideoFolder);

			} catch (CommandValidationException e) {
				System.out.println("CommandValidationException 1= "
						+ e.toString());
				this.commandValidationFailedFlag = true;
			} catch (Throwable e) {
				System.out.println("CommandValidationException 2= "
						+ e.toString());
			} finally {
				if (wakeLock.isHeld()) {
					wakeLock.release();
				}
			}

			if (this.commandValidationFailedFlag) {
				rc = "Command Vaidation Failed";
			} else {
				rc = GeneralUtils.getReturnCodeFromLog(vkLogPath);
			}

			status = rc;
			System.out.println("rc = " + rc);
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (status.equals("Transcoding Status: Failed") || status.equals("Command Vaidation Failed")) {
						try {
							progressBar.dismiss();
						} catch (Exception e) {
						}
						if (action != null) {
							action.onFail();
						}
					} else if (status.equals("Transcoding Status: Finished OK")
							|| status.equals("Transcoding Status: Unknown")) {
						switch (type) {
						case TYPE_TRIM:
							currentType = TYPE_COMPRESS;
							runTranscoding(action);
							break;

						case TYPE_COMPRESS:
							try {
								progressBar.dismiss();
							} catch (Exception e) {
							}
							if (action != null) {
								action.onSuccess();
							}
							break;

						default:
							break;
						}
					}
				}
			});

			break;

		default:
			break;
		}

	}

	/**
	 * Returns right after starting two threads; results arrive later through action.
	 */
	public void runTranscoding(final MyAction action) {
		// A dialog still on screen is reused, so a chained pass changes the message of the same
		// dialog instead of opening a second one.
		if (progressBar == null
				|| (progressBar != null && !progressBar.isShowing())) {
			progressBar = new ProgressDialog(context);
		}
		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		switch (currentType) {
		case TYPE_TRIM:
			progressBar.setMessage(context.getString(R.string.video_trimming));
			break;

		case TYPE_COMPRESS:
			progressBar
					.setMessage(context.getString(R.string.video_compressing));
			break;

		default:
			break;
		}

		progressBar.setMax(100);
		progressBar.setProgress(0);
		progressBar.setCancelable(false);
		// Back presses and outside touches are disabled, so this button is the only way out: it
		// sets isCancel and sends STOP_TRANSCODING_MSG, so the handler closes the dialog and ends
		// the native run.
		progressBar.setButton(DialogInterface.BUTTON_NEGATIVE,
				context.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						isCancel = true;
						handler.sendEmptyMessage(STOP_TRANSCODING_MSG);
					}
				});

		progressBar.show();

		final Thread one = new Thread() {
			public void run() {
				try {
					runTranscodingUsingLoader(currentType, action);
					// Sent even when the pass failed; the handler acts on it only for the trim
					// type.
					handler.sendEmptyMessage(FINISHED_TRANSCODING_MSG);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		one.start();

		// Polls the shared log every 300 ms. A 0 is skipped so the bar does not jump back, and the
		// loop exits when 100 is read or the transcoding thread ends.
		new Thread() {
			// Reads the same vkLogPath file that the native run writes.
			ProgressCalculator pc = new ProgressCalculator(vkLogPath);

			public void run() {
				try {
					while (one.isAlive()) {
						sleep(300);
						int prog = pc.calcProgress();
						if ((prog != 0) && (prog < 100)) {
							progressBar.setProgress(prog);
						} else if (prog == 100) {
							pc.initCalcParamsForNextInter();
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}
}
