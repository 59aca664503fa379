/*
 * Shows the status of the first verification step in the user's profile and lets the user pick,
 * crop and upload a photo for it. onCreate shows the loading view and calls viewProfile, which
 * fetches the profile; on success reDrawView swaps the layout by status. Tapping the avatar opens
 * CustomGalleryActivity, whose selection arrives back as a broadcast; the image is fitted into
 * avatar.jpg and sent to a crop activity with request code 1004. onActivityResult keeps the
 * cropped Uri in avatarUri and previews it, and submitApprove uploads that file and redraws with
 * the returned step. Each request runs a getData count-down timer whose action shows a retry view
 * or an error dialog if no response arrives first.
 */
package com.oblalor.speedgcn.view.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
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
import com.oblalor.speedgcn.constant.AppConstant;
import com.oblalor.speedgcn.custom.ui.gallery.CustomGalleryActivity;
import com.oblalor.speedgcn.custom.ui.gallery.MediaChooserConstants;
import com.oblalor.speedgcn.model.CameraGalleryModel;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SDService;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JUserProfileCover;
import com.oblalor.speedgcn.model.json.JVerifyStepCover;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConfirmActivity extends MyActivity implements View.OnClickListener {

	Context context;

	ImageView mAvatar;
	TextView mUploadBtn;

	RelativeLayout loadingLayout;

	LinearLayout mTryAgainLayout;
	Button mTryAgain;
	ProgressBar mProgressBar;

	CameraGalleryModel cameraGalleryModel;

	File file, videoFile;
	String videoPath;
	/**
	 * Set only when a crop result (request 1004) comes back with a photoUri; until then
	 * submitApprove does nothing.
	 */
	Uri avatarUri;

	List<String> imagePath;
	String[] mediaUrlId;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered only here, so it stays registered while the screen is
		// paused; any exception from unregistering is ignored.
		try {
			if (broadcastReceiver != null) {
				unregisterReceiver(broadcastReceiver);
			}
		} catch (Exception e) {
		}

	}

	private boolean receiverRegistered;
	/**
	 * Acts only when the action matches and the className extra equals this class's simple name,
	 * which imageChooser puts into its request, so selections made for other screens are ignored.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"ACTION_CUSTOM_GALLERY_SELECTED")
					&& ConfirmActivity.this.getClass().getSimpleName()
							.equals(intent.getStringExtra("className"))) {
				ArrayList<String> imagePathList = intent
						.getStringArrayListExtra("imagePathList");
				// A missing or empty selection list does nothing.
				if (imagePathList == null || imagePathList.size() == 0) {

				} else {
					// sampleSize is reset before each fit, as in the request 1003 path.
					cameraGalleryModel.sampleSize = 0;
					// Only the first selected path is used. The fitted image goes to avatar.jpg,
					// then a 1:1 crop is requested with an output of half the screen width, e.g.
					// 1080 >> 1 = 540 px square.
					cameraGalleryModel.imageFitter(
							Uri.fromFile(new File(imagePathList.get(0))),
							SDService.downloadPath("avatar.jpg"),
							new MyAction() {
								@Override
								public void onSuccess() {
									Intent intent = cameraGalleryModel
											.getCropImageIntent(
													1,
													1,
													getData.getScreenW() >> 1,
													getData.getScreenW() >> 1);
									startActivityForResult(intent, 1004);
								}
							});
				}
			}
			// Runs for every broadcast received here, whether it matched or not.
			Intent pushIntent = new Intent();
			setIntent(pushIntent);
		}
	};
	List<String> removeVideoId = new ArrayList<String>();

	@Override
	public void onResume() {
		super.onResume();
		getData.removeChatNotification();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("ACTION_CUSTOM_GALLERY_SELECTED");
		try {
			// The flag stops a second registration on later resumes; only senders holding
			// AppConstant.BROADCAST_PERMISSION can deliver to this receiver.
			if (!receiverRegistered) {
				registerReceiver(broadcastReceiver, intentFilter, AppConstant.BROADCAST_PERMISSION, null);
				receiverRegistered = true;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so it applies to the window being created.
		setTheme(R.style.Theme_Example_No_ActionBar);
		super.onCreate(savedInstanceState);
		cameraGalleryModel = new CameraGalleryModel(this, getData.getScreenW(),
				getData.getScreenH());
		// The NEW layout is used first because it holds the loading and retry views that
		// viewProfile toggles.
		setContentView(R.layout.activity_waitting_confirm_status_new);

		mTryAgain = (Button) findViewById(R.id.tryAgain);
		mTryAgain.setOnClickListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
		mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);

		setToolBarsName(R.string.my_apply_confirm);
		viewProfile();

	}

	/**
	 * Needs jUserProfile to hold at least one verifyStep, and only index 0 is read. A status other
	 * than the four listed keeps the current content view.
	 */
	void reDrawView() {

		switch (jUserProfile.verifyStep.get(0).status) {
		case "NEW":
			setContentView(R.layout.activity_waitting_confirm_status_new);
			// Only the NEW case binds the loading and retry views again; the other layouts are not
			// searched for them.
			mTryAgain = (Button) findViewById(R.id.tryAgain);
			mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
			loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
			mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
			break;
		case "PENDING":
			setContentView(R.layout.activity_waitting_confirm_status_pending);

			break;
		case "APPROVE":
			setContentView(R.layout.activity_waitting_confirm_status_approve);

			break;
		case "REJECT":
			setContentView(R.layout.activity_waitting_confirm_status_reject);

			break;
		}
		// Looked up after each setContentView because the old views belong to the replaced layout.
		// mUploadBtn is only used in the NEW and REJECT cases.
		mAvatar = (ImageView) findViewById(R.id.avatar);
		mUploadBtn = (TextView) findViewById(R.id.upload_btn);

		loadingLayout.setVisibility(View.GONE);
		context = this;
		setToolBarsName(R.string.my_apply_confirm);

		// NEW makes the avatar and button clickable without loading an image; PENDING and APPROVE
		// show the stored photo with clicks removed; REJECT shows it and allows a new upload.
		switch (jUserProfile.verifyStep.get(0).status) {
		case "NEW":
			mAvatar.setOnClickListener(this);
			mUploadBtn.setOnClickListener(this);

			break;
		case "PENDING":
			mAvatar.setOnClickListener(null);
			// The file date is the cache signature, so Glide keeps the cached copy while the date
			// stays the same and fetches again once it changes.
			Glide.with(context)
					.load(Service.getImageUrl(jUserProfile.verifyStep.get(0).file.mediaUrl))
					.placeholder(R.mipmap.avatar)
					.centerCrop()
					.signature(
							new StringSignature(
									jUserProfile.verifyStep.get(0).file.date))
					.crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(mAvatar);
			break;
		case "APPROVE":
			mAvatar.setOnClickListener(null);
			Glide.with(context)
					.load(Service.getImageUrl(jUserProfile.verifyStep.get(0).file.mediaUrl))
					.placeholder(R.mipmap.avatar)
					.centerCrop()
					.signature(
							new StringSignature(
									jUserProfile.verifyStep.get(0).file.date))
					.crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(mAvatar);
			break;
		case "REJECT":
			mAvatar.setOnClickListener(this);
			mUploadBtn.setOnClickListener(this);
			Glide.with(context)
					.load(Service.getImageUrl(jUserProfile.verifyStep.get(0).file.mediaUrl))
					.placeholder(R.mipmap.avatar)
					.centerCrop()
					.signature(
							new StringSignature(
									jUserProfile.verifyStep.get(0).file.date))
					.crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(mAvatar);
			break;
		}

		// Square of a third of the screen width, e.g. 1080 / 3 = 360 px.
		LoadResImage.resizeImageView(mAvatar, getData.getScreenW() / 3,
				getData.getScreenW() / 3);
	}

	public void viewProfile() {
		loadingLayout.setVisibility(View.VISIBLE);
		mTryAgainLayout.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		// The timer action fires only if no response has stopped the timer first, and then it
		// offers the retry button; both callbacks stop the timer.
		getData.startAPICountDownTimer(new MyAction() {
			@Override
			public void onSuccess() {
				super.onSuccess();
				mTryAgainLayout.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
			};
		});
		// The profile is fetched for the user id stored under PREF_USER_ID.
		Service.viewProfile(SaveData.getStringData("PREF_USER_ID"),
				new DataHandler<JUserProfileCover>(JUserProfileCover.class) {

					@Override
					public void onSuccess(JUserProfileCover data) {
						// Code 0 means success; any other code shows the retry view, as a failure
						// does.
						if (data.code == 0) {
							jUserProfile = data;
							reDrawView();
							loadingLayout.setVisibility(View.GONE);
						} else {
							mTryAgainLayout.setVisibility(View.VISIBLE);
							mProgressBar.setVisibility(View.GONE);
						}
						getData.stopAPICountDownTimer();
					}

					@Override
					public void onFailure(Throwable throwable) {
						System.out.println("ERROR = " + throwable);
						mTryAgainLayout.setVisibility(View.VISIBLE);
						mProgressBar.setVisibility(View.GONE);
						getData.stopAPICountDownTimer();
					}
				});
	}

	/**
	 * Does nothing until a cropped avatar exists.
	 */
	void submitApprove() {
		if (avatarUri != null) {
			if (!InternetChecking.isNetworkAvailable(this)) {
				DialogValidation.noInternetDialog(this, new MyAction() {
					@Override
					public void onSuccess() {
						super.onSuccess();
						// Above API level 13 it opens the general settings screen, otherwise the
						// wireless settings screen.
						if (Build.VERSION.SDK_INT > 13) {
							startActivity(new Intent(
									android.provider.Settings.ACTION_SETTINGS));
						} else {
							startActivity(new Intent(
									android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						}
					}
				});
			} else {
				// If the timer fires first, it shows the connection error and hides the loading
				// dialog; both callbacks stop it.
				getData.startAPICountDownTimer(new MyAction() {
					@Override
					public void onSuccess() {
						super.onSuccess();
						DialogValidation.showOneButtonDialog(
								ConfirmActivity.this, R.string.unable_to_connect);
						DialogValidation.loadingDismiss();
					}
				});
				DialogValidation.loadingShow(this);
				// Uploads the cropped file for the trackingID of step 0.
				Service.userVerifySubmitApprove(
						jUserProfile.verifyStep.get(0).trackingID, new File(
								avatarUri.getPath()),
						new DataHandler<JVerifyStepCover>(JVerifyStepCover.class) {

							@Override
							public void onSuccess(JVerifyStepCover data) {
								if (data.code == 0) {
									// The returned step replaces step 0, so reDrawView shows its
									// new status; the ACTION_UPDATE_PROFILE broadcast tells other
									// receivers that the profile changed.
									jUserProfile.verifyStep.set(0, data.result);
									reDrawView();
									Intent intent = new Intent();
									intent.setAction("ACTION_UPDATE_PROFILE");
									sendBroadcast(intent);
								} else {
									DialogValidation.showOneButtonDialog(
											ConfirmActivity.this,
											R.string.unable_to_connect);
								}
								getData.stopAPICountDownTimer();
								DialogValidation.loadingDismiss();
							}

							@Override
							public void onFailure(Throwable throwable) {

								getData.stopAPICountDownTimer();
								DialogValidation.showOneButtonDialog(
										ConfirmActivity.this,
										R.string.unable_to_connect);
								DialogValidation.loadingDismiss();
							}
						});
			}
		}
	}

	void imageChooser() {
		Intent intent = new Intent(ConfirmActivity.this,
				CustomGalleryActivity.class);
		intent.putExtra(MediaChooserConstants.CHOOSE_TYPE, MediaChooserConstants.CHOOSE_SINGLE);
		intent.putExtra(MediaChooserConstants.GALLERY_TYPE, MediaChooserConstants.GALLERY_IMAGE);
		intent.putExtra("className", getClass().getSimpleName());
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("have call");

		// Every result, cancelled ones included, is first broadcast with the request code as its
		// action.
		Intent myIntent = new Intent();
		myIntent.setAction(String.valueOf(requestCode));
		sendBroadcast(myIntent);
		// A cancelled result stops here after that broadcast.
		if (resultCode != RESULT_CANCELED) {
			// Request 1002 rotates the image already at avatar.jpg, saves it back to the same
			// path, then requests the same 540 px square crop on a 1080 px screen.
			if (requestCode == 1002) {
				try {
					cameraGalleryModel.saveImage(
							cameraGalleryModel
									.rotatedImage(SDService
											.downloadPath("avatar.jpg")),
							SDService.downloadPath("avatar.jpg"),
							new MyAction() {
								@Override
								public void onSuccess() {
									System.out.println("ERROR2");
									Intent intent = cameraGalleryModel
											.getCropImageIntent(
													1,
													1,
													getData.getScreenW() >> 1,
													getData.getScreenW() >> 1);
									startActivityForResult(intent, 1004);
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Request 1002 does not read data, so it is handled before this check; requests 1003
			// and 1004 need non-null data.
			if (data != null) {
				// pick photo
				if (requestCode == 1003) {
					// Request 1003 fits the Uri returned in data, then starts the same crop as the
					// gallery broadcast does.
					cameraGalleryModel.sampleSize = 0;
					cameraGalleryModel.imageFitter(
							data.getData(),
							SDService.downloadPath("avatar.jpg"),
							new MyAction() {
								@Override
								public void onSuccess() {
									Intent intent = cameraGalleryModel
											.getCropImageIntent(
													1,
													1,
													getData.getScreenW() >> 1,
													getData.getScreenW() >> 1);
									startActivityForResult(intent, 1004);
								}
							});
				}

				// crop img
				try {
					if (requestCode == 1004) {
						// The cropped image is read from cameraGalleryModel.photoUri, not from the
						// returned intent.
						if (cameraGalleryModel.photoUri != null) {
							avatarUri = cameraGalleryModel.photoUri;
							Bitmap bitmap = cameraGalleryModel
									.decodeUriAsBitmap(cameraGalleryModel.photoUri);
							MyApplication.printLog("avatarUri = "
									+ avatarUri.toString());
							MyApplication.printLog("bitmap 1= " + bitmap);
							// The preview updates only if the cropped file decodes to a bitmap.
							if (bitmap != null) {
								// Clearing cancels any earlier load into mAvatar, and the
								// current-time signature keeps Glide from reusing a cached image
								// for the same file path.
								Glide.clear(mAvatar);
								Glide.with(context)
										.load(new File(avatarUri.getPath()))
										.signature(
												new StringSignature(String
														.valueOf(System
																.currentTimeMillis())))
										.placeholder(R.mipmap.placeholder_user)
										.centerCrop().crossFade()
										.diskCacheStrategy(DiskCacheStrategy.ALL)
										.into(mAvatar);
								MyApplication.printLog("bitmap 2= " + bitmap);

								MyApplication.printLog("bitmap 3= " + bitmap);
							}
						}
					}

				} catch (Exception e) {
					MyApplication.printLog("bitmap error= " + e.toString());
					e.printStackTrace();
				}
			}

		}

	}

	@Override
	public void onClick(View v) {
		// The avatar opens the gallery, the upload button submits the cropped photo and the retry
		// button fetches the profile again.
		switch (v.getId()) {
		case R.id.avatar:
			imageChooser();
			break;
		case R.id.upload_btn:
			submitApprove();
			break;
		case R.id.tryAgain:
			viewProfile();
			break;
		}
	}
}
