/*
 * Builds and posts a user's event from a title, a description, a date, a time, an optional
 * location and an optional 5:2 cover picture. The date and time pickers update serverDate and
 * serverTime, but only for moments after now. The location and the gallery choice come back as
 * broadcasts to the receiver registered in onResume. A chosen picture is fitted, cropped (request
 * 1004) and kept in avatarUri once onActivityResult has decoded it. The menu's next item checks
 * the title and description before postEvent uploads everything. On success the screen closes and
 * a feed refresh is broadcast.
 */
package com.oblalor.speedgcn.view.socialfeed.event;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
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
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.view.GoogleMapEditActivity;
import com.oblalor.speedgcn.view.post.event.CustomUserLevelPostActivity;
import com.oblalor.speedgcn.view.post.event.MapEditActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class UserCreateEventActivity extends MyActivity implements
		View.OnClickListener,
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

	Context context;
	TextView mPostStatus;
	TextView mEventPlaceHolderDate;
	TextView mEventPlaceHolderMonth;
	ImageView mEventIcon;
	TextView mDate;
	TextView mTime;
	EditText mEventTitle;
	EditText mDescription;
	RelativeLayout mLocationBtn;
	TextView mAddLocation;
	ImageView mMapImage;
	RelativeLayout mPlaceHolderLayout;
	String pageId;

	Uri avatarUri;
	CameraGalleryModel cameraGalleryModel;

	/**
	 * Read for the pickers' starting values and the date picker's year range; onCreate replaces it
	 * with a fresh instance.
	 */
	Calendar cal = Calendar.getInstance();
	/**
	 * The four display formats here are replaced in onCreate with versions in the locale from the
	 * saved language preference. The server and compare formats keep the default locale.
	 */
	SimpleDateFormat displayDateFormat = new SimpleDateFormat("EEE dd/MMM");
	SimpleDateFormat displayTimeFormat = new SimpleDateFormat("h:mm a");
	SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat serverTimeFormat = new SimpleDateFormat("HH:mm:ss");
	SimpleDateFormat compareDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat dateSdf =  new SimpleDateFormat("dd");
    SimpleDateFormat monthSdf =  new SimpleDateFormat("MMM");

	/**
	 * Replaced in onCreate with the time at which the screen was built.
	 */
	Date currentDate = new Date(cal.getTimeInMillis());
	/**
	 * confirmDate and confirmTime hold the raw picker text. serverDate and serverTime hold the
	 * normalized values that are shown and sent.
	 */
	String confirmDate;
	String confirmTime;
	String serverDate;
	String serverTime;
	String compareDate;
	DatePickerDialog datePickerDialog;
	TimePickerDialog timePickerDialog;
	/**
	 * Fragment tags used when the pickers are shown through the support fragment manager.
	 */
	public static final String DATEPICKER_TAG = "datepicker";
	public static final String TIMEPICKER_TAG = "timepicker";

	/**
	 * Both start at 0, which the receiver treats as no location. postEvent sends them as strings
	 * even when they are zero.
	 */
	double longitude, latitude;
	/**
	 * Null when there is no usable address. It is passed unchanged to Service.userPostEvent.
	 */
	String address;
	DisplayImageOptions optionsMap;
	/**
	 * A shared singleton, configured with optionsMap in onCreate.
	 */
	ImageLoader imageLoaderMap = ImageLoader.getInstance();

	/**
	 * unregisterReceiver throws when the receiver is not registered, for example after a failed
	 * registration, so the exception is swallowed here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("ONDESTROY");
		try {
			if (broadcastReceiver != null)
				unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Set after the first successful registration in onResume and not reset in this class, so
	 * later resumes skip registration.
	 */
	private boolean receiverRegistered;
	/**
	 * Handles the location result from the map editor and the picture choice from the custom
	 * gallery. Both arrive as broadcasts because those screens are started without a result.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			case "ACTION_PAGES_UPDATE_LOCATION":

				// Missing extras default to 0, so an intent without coordinates is handled like a
				// cleared location.
				longitude=intent.getDoubleExtra("longitude", 0);
				latitude=intent.getDoubleExtra("latitude", 0);
				// This local variable shadows the field, so the field is written through
				// UserCreateEventActivity.this.
				String address  =intent.getStringExtra("address");
				// A location of exactly 0,0 counts as no location. The map is hidden, and the label
				// and the address field are reset.
				if(longitude==0&&latitude==0){
					mMapImage.setVisibility(View.GONE);
					mAddLocation.setText(R.string.add_location);
					UserCreateEventActivity.this.address=null;
				}else{
					mMapImage.setVisibility(View.VISIBLE);
					// The map is requested as a square at screen width, which matches the square
					// size given to mMapImage in onCreate.
					imageLoaderMap.displayImage(getData.getMapImageUrlWithSize(String.valueOf(latitude), String.valueOf(longitude), getData.getScreenW(),getData.getScreenW()), mMapImage, optionsMap);

					// A blank address resets the label and clears the stored address, because the
					// coordinates have changed.
					if(address!=null&&address.trim().length()!=0){
						mAddLocation.setText(address);
						UserCreateEventActivity.this.address=address;
					}else{
						mAddLocation.setText(R.string.add_location);
						UserCreateEventActivity.this.address=null;
					}
				}
				break;

			case "ACTION_CUSTOM_GALLERY_SELECTED":
				// The gallery names its caller in the className extra, which doPickPhotoAction
				// fills with this simple class name. Other listeners of the same broadcast ignore
				// it.
				if (UserCreateEventActivity.this.getClass().getSimpleName().equals(
						intent.getStringExtra("className"))) {
					ArrayList<String> imagePathList = intent
							.getStringArrayListExtra("imagePathList");
					// Only the first path is used, since the gallery is opened in single-choice
					// mode.
					if (imagePathList != null && imagePathList.size()!=0) {
						cameraGalleryModel.sampleSize = 0;
						// The fitted picture is written to avatar.jpg, then a 5:2 crop is
						// requested at screen width. The height is computed with the division
						// first: a width of 1080 gives 1080/5*2 = 432, and 1081 also gives 432.
						cameraGalleryModel.imageFitter(Uri.fromFile(new File(
										imagePathList.get(0))),
								SDService.downloadPath("avatar.jpg"),
								new MyAction() {
									@Override
									public void onSuccess() {
										Intent intent = cameraGalleryModel
												.getCropImageIntent(5, 2,
														getData.getScreenW(),
														getData.getScreenW()
																/ 5 * 2);
										startActivityForResult(intent, 1004);
									}
								});
					}
				}
				break;
			}
		}
	};

	/**
	 * Registers the receiver and refreshes the audience label. The label is read again on each
	 * resume because getData.postSelected is shared state. A value outside 0 to 4 leaves the label
	 * as it was.
	 */
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_PAGES_UPDATE_LOCATION");
		filter.addAction("ACTION_CUSTOM_GALLERY_SELECTED");
		// A failed registration is swallowed and receiverRegistered stays false, so the next
		// resume tries again.
		try {
			if (broadcastReceiver != null && !receiverRegistered) {
				// The flag form of registerReceiver is only used from API 33. On older devices the
				// app's signature permission keeps other apps' broadcasts out.
				if (Build.VERSION.SDK_INT >= 33) {
					registerReceiver(broadcastReceiver, filter,
							Context.RECEIVER_NOT_EXPORTED);
				} else {
					registerReceiver(broadcastReceiver, filter, AppConstant.BROADCAST_PERMISSION, null);
				}
				receiverRegistered = true;
			}
		} catch (Exception e) {
		}

		switch (getData.postSelected) {
			case 0:
				mPostStatus.setText(getString(R.string.all_join_and_like));
				break;
			case 1:
				mPostStatus.setText(getString(R.string.people_who_like));
				break;
			case 2:
				mPostStatus.setText(getString(R.string.people_who_join));
				break;
			case 3:
				mPostStatus.setText(getString(R.string.joined_member_except));
				break;
			case 4:
				mPostStatus.setText(getString(R.string.member_by_level));
				break;
		}
	}

	@Override
	@TargetApi(11)
	public void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView, so the inflated views
		// pick it up.
		setTheme(R.style.Theme_Example_No_ActionBar);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_create_event);
		context = this;
		this.setToolBarsName(R.string.create_event);

		// Only forwarded to the audience screen opened from chooseUser.
		pageId = getIntent().getStringExtra("EXTRA_PAGE_ID");
		mPlaceHolderLayout = (RelativeLayout) findViewById(R.id.placeholder_layout);
		mEventPlaceHolderDate = (TextView) findViewById(R.id.event_placeholder_date);
		mEventPlaceHolderMonth = (TextView) findViewById(R.id.event_placeholder_month);
		mEventIcon = (ImageView) findViewById(R.id.event_icon);
		mDate = (TextView) findViewById(R.id.date);
		mTime = (TextView) findViewById(R.id.time);
		mEventTitle = (EditText) findViewById(R.id.event_title);
		mDescription = (EditText) findViewById(R.id.description);
		mLocationBtn = (RelativeLayout) findViewById(R.id.location_btn);
		mAddLocation = (TextView) findViewById(R.id.add_location);
		mMapImage = (ImageView) findViewById(R.id.map_image);
		mPostStatus = (TextView) findViewById(R.id.postStatus);


		mEventIcon.setOnClickListener(this);
		mDate.setOnClickListener(this);
		mTime.setOnClickListener(this);
		mLocationBtn.setOnClickListener(this);
		mMapImage.setOnClickListener(this);



		// Clears the shared audience selection so an earlier post's choices do not carry over. The
		// next onResume then shows the label for case 0.
		getData.removePostUserList.clear();
		getData.postLevelList.clear();
		getData.postSelected=0;

		// Both pickers start at the current date and time taken from cal.
		datePickerDialog = DatePickerDialog.newInstance(this,
				cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), false);

		timePickerDialog = TimePickerDialog.newInstance(this,
				cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false,
				false);

		int screenWidth = getData.getScreenW();
		int screenHeight = getData.getScreenH();

		// Must exist before the saved photoUri is restored below and before onSaveInstanceState
		// reads it.
		cameraGalleryModel = new CameraGalleryModel(this, screenWidth,
				screenHeight);


		displayDateFormat = new SimpleDateFormat("EEE dd/MMM",getData.getCurrentLocale(SaveData.getStringData("PREF_LANGUAGE")));
		displayTimeFormat = new SimpleDateFormat("h:mm a",getData.getCurrentLocale(SaveData.getStringData("PREF_LANGUAGE")));
		dateSdf =  new SimpleDateFormat("dd",getData.getCurrentLocale(SaveData.getStringData("PREF_LANGUAGE")));
		monthSdf =  new SimpleDateFormat("MMM",getData.getCurrentLocale(SaveData.getStringData("PREF_LANGUAGE")));

		// A gray placeholder is shown for an empty or failed map URL. RGB_565 stores two bytes per
		// pixel instead of four.
		optionsMap = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(android.R.color.darker_gray)
				.showImageOnFail(android.R.color.darker_gray).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(optionsMap).build();
		imageLoaderMap.init(config);

		// The map stays hidden until the receiver gets nonzero coordinates.
		mMapImage.setVisibility(View.GONE);
		mMapImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mMapImage.setAdjustViewBounds(true);

		// The placeholder and the event icon use the same 5:2 box as the crop; a screen width of
		// 720 gives 720/5*2 = 288.
		LoadResImage.resizeView(mPlaceHolderLayout, getData.getScreenW(),
				getData.getScreenW() / 5 * 2);
		LoadResImage.resizeView(mMapImage, getData.getScreenW(),
				getData.getScreenW());

		LoadResImage.resizeImageView(mEventIcon, getData.getScreenW(),
				getData.getScreenW() / 5 * 2);
		mEventIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// The event defaults to the current moment. onDateSet joins a new date with the stored
		// serverTime, and onTimeSet joins a new time with the stored serverDate.
		cal = Calendar.getInstance();
		currentDate = cal.getTime();
		mDate.setText(displayDateFormat.format(currentDate));
		mTime.setText(displayTimeFormat.format(currentDate));

		mEventPlaceHolderDate.setText(dateSdf.format(currentDate).toString());
		mEventPlaceHolderMonth.setText(monthSdf.format(currentDate).toString());
		serverDate = serverDateFormat.format(currentDate);
		serverTime = serverTimeFormat.format(currentDate);

		// Restores the photo URI and file saved in onSaveInstanceState, so a result that arrives
		// after the activity is recreated still finds them.
		if (savedInstanceState != null){
			if (savedInstanceState.getString("photoUri") != null) {
				System.out.println("message = "+savedInstanceState.getString("photoUri"));
				cameraGalleryModel.photoUri = Uri
						.parse(savedInstanceState.getString("photoUri"));
				cameraGalleryModel.picFile = new File(cameraGalleryModel.photoUri
						.getPath());
			}
		}

		findViewById(R.id.chooseUser).setOnClickListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);

		// Only a non-null URI is saved, so onCreate restores nothing when no photo URI was set.
		if (cameraGalleryModel.photoUri != null)
			bundle.putString("photoUri", cameraGalleryModel.photoUri.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Opens the audience screen with the page id and the like, member and joined-and-like
			// counts taken from getData.pages.
			case R.id.chooseUser:
				Intent intent = new Intent();
				intent.putExtra("EXTRA_PAGE_ID", pageId);
				intent.putExtra("pageLikeCount", getData.pages.likeCount);
				intent.putExtra("pageJoinedCount", getData.pages.memberCount);
				intent.putExtra("joinedAndLikeCount", getData.pages.joinedAndLikeCount);
				intent.setClass(getBaseContext(), CustomUserLevelPostActivity.class);
				startActivity(intent);
				break;
			case R.id.event_icon:
				doPickPhotoAction();
				break;

			// The years run from the current year to 2028 or to next year, whichever is later. In
			// 2025 that is 2025 to 2028; in 2030 it is 2030 to 2031.
			case R.id.date:
				datePickerDialog.setVibrate(true);
				datePickerDialog.setYearRange(cal.get(Calendar.YEAR),
						Math.max(2028, cal.get(Calendar.YEAR) + 1));
				// A single tap on a day does not close the dialog, so the user has to confirm.
				datePickerDialog.setCloseOnSingleTapDay(false);
				datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
				break;

			case R.id.time:
				timePickerDialog.setVibrate(true);
				timePickerDialog.setCloseOnSingleTapMinute(false);
				timePickerDialog
						.show(getSupportFragmentManager(), TIMEPICKER_TAG);
				break;

			// APK_TYPE 0 selects MapEditActivity; any other value selects GoogleMapEditActivity.
			// The current coordinates are passed in. A new location is applied only by the
			// receiver's ACTION_PAGES_UPDATE_LOCATION branch.
			case R.id.map_image:
				Intent mapIntent;
				if (MyApplication.APK_TYPE == 0) {
					mapIntent = new Intent(this, MapEditActivity.class);
				} else {
					mapIntent = new Intent(this, GoogleMapEditActivity.class);
				}
				mapIntent.putExtra("longitude", longitude);
				mapIntent.putExtra("latitude", latitude);
				startActivity(mapIntent);
				break;

			// Opens the same map editor in the same way as tapping the map image.
			case R.id.location_btn:



				Intent locationIntent;
				if (MyApplication.APK_TYPE == 0) {
					locationIntent = new Intent(this, MapEditActivity.class);
				} else {
					locationIntent = new Intent(this, GoogleMapEditActivity.class);
				}
				locationIntent.putExtra("longitude", longitude);
				locationIntent.putExtra("latitude", latitude);
				startActivity(locationIntent);
				break;
		}
	}

	/**
	 * Called from the next menu item only after the title and description are non-blank.
	 */
	void postEvent() {
		if (InternetChecking.isNetworkAvailable(this)) {
			// If the timer runs out first, its callback closes the loading dialog and shows
			// unable_to_connect. Both request callbacks stop the timer.
			getData.startAPICountDownTimer(new MyAction() {

				@Override
				public void onSuccess() {
					super.onSuccess();
					DialogValidation.loadingDismiss();
					DialogValidation.showOneButtonDialog(
							UserCreateEventActivity.this,
							R.string.unable_to_connect);
				}
			});

			DialogValidation.loadingShow(this);
			// Holds one slot, which stays null when no picture has been kept.
			File[] file = new File[1];
			String title = mEventTitle.getText().toString();
			String description = mDescription.getText().toString();
			String lng = String.valueOf(longitude);
			String lat = String.valueOf(latitude);
			// avatarUri is set by the crop result in onActivityResult and cleared by the No button
			// in selectConfirmPicture.
			if(avatarUri!=null&&avatarUri.toString().trim().length()!=0){
				file[0] = new File(avatarUri.getPath());
			}

			Service.userPostEvent(file, title,
					description,serverDate,serverTime,address, lat, lng,
					new DataHandler<Transporter>(Transporter.class) {
						@Override
						public void onSuccess(Transporter data) {
							// Only code 0 counts as success; any other code shows
							// unable_to_connect.
							if (data.code == 0) {
								DialogValidation.showOneButtonDialog(
										UserCreateEventActivity.this,
										R.string.create_event_success,
										new MyAction() {
											@Override
											public void onSuccess() {
												super.onSuccess();
												// Hides the keyboard before the screen closes.
												InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
												inputManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

												finish();
												Intent intent = new Intent();
												// Lets open feed lists reload so they include the
												// new event.
												intent.setAction("ACTION_NEW_FEED_LIST_REFRESH");
												sendBroadcast(intent);
											}
										});
							} else {
								DialogValidation.showOneButtonDialog(
										UserCreateEventActivity.this,
										R.string.unable_to_connect);
							}
							getData.stopAPICountDownTimer();
							DialogValidation.loadingDismiss();
						}

						@Override
						public void onFailure(Throwable e) {
							getData.stopAPICountDownTimer();
							DialogValidation.loadingDismiss();
							DialogValidation.showOneButtonDialog(
									UserCreateEventActivity.this,
									R.string.unable_to_connect);
						}
					});
		} else {
			// No request is made and no timer is started without a network.
			getData.noInternetDialog.show();
		}
	}

	/**
	 * Starts the gallery in single-image mode without a result. The choice comes back as
	 * ACTION_CUSTOM_GALLERY_SELECTED, matched in the receiver by className.
	 */
	private void doPickPhotoAction() {
		Intent intent = new Intent(this, CustomGalleryActivity.class);
		intent.putExtra(MediaChooserConstants.CHOOSE_TYPE,
				MediaChooserConstants.CHOOSE_SINGLE);
		intent.putExtra(MediaChooserConstants.GALLERY_TYPE,
				MediaChooserConstants.GALLERY_IMAGE);
		intent.putExtra("className", this.getClass().getSimpleName());
		startActivity(intent);
	}

	/**
	 * Shown after the cropped bitmap is displayed. No clears avatarUri and the icon, so postEvent
	 * sends no file. Yes keeps both.
	 */
	private void selectConfirmPicture() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.confirm_set_page_picture));
		builder.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						avatarUri=null;
						mEventIcon.setImageBitmap(null);
					}
				});
		builder.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Broadcasts every result, including cancelled ones, as an intent whose action is the request
	 * code as text, for example "1004".
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("have call");
		Intent myIntent = new Intent();
		myIntent.setAction(String.valueOf(requestCode));

		sendBroadcast(myIntent);

		// Nothing else is done when the result is RESULT_CANCELED.
		if (resultCode == RESULT_CANCELED) {
		} else {
			// Request 1002 does not read data. It rotates avatar.jpg, saves it back to the same
			// path and then starts the same 5:2 crop.
			if (requestCode == 1002) {
				try {
					cameraGalleryModel.saveImage(cameraGalleryModel
							.rotatedImage(SDService.downloadPath("avatar.jpg")),
							SDService.downloadPath("avatar.jpg"),
							new MyAction() {
								@Override
								public void onSuccess() {
									System.out.println("ERROR2");
									Intent intent = cameraGalleryModel
											.getCropImageIntent(5, 2,
													getData.getScreenW(),
													getData.getScreenW() / 5 * 2);
									startActivityForResult(intent, 1004);
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Requests 1003 and 1004 need result data. For 1003 the returned URI is fitted into
			// avatar.jpg and then cropped.
			if (data != null) {
				if (requestCode == 1003) {

					cameraGalleryModel.sampleSize = 0;
					cameraGalleryModel.imageFitter(data.getData(),
							SDService.downloadPath("avatar.jpg"),
							new MyAction() {
								@Override
								public void onSuccess() {
									Intent intent = cameraGalleryModel
											.getCropImageIntent(5, 2,
													getData.getScreenW(),
													getData.getScreenW() / 5 * 2);
									startActivityForResult(intent, 1004);
								}
							});
				}

				try {
					// The crop result is read from photoUri, not from data. avatarUri is assigned
					// before decoding, so it stays set even when the bitmap is null and no confirm
					// dialog appears.
					if (requestCode == 1004 && cameraGalleryModel.photoUri != null) {
						avatarUri = cameraGalleryModel.photoUri;
						Bitmap bitmap = cameraGalleryModel
								.decodeUriAsBitmap(cameraGalleryModel.photoUri);
						System.out.println("cameraGalleryModel.photoUri 1= "+cameraGalleryModel.photoUri);
						System.out.println("cameraGalleryModel.photoUri 2= " + bitmap);

						if (bitmap != null) {
							mEventIcon.setImageBitmap(bitmap);
							selectConfirmPicture();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.create_event_button, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Whitespace-only text counts as empty. The title is checked before the description, so at
		// most one error dialog appears.
		switch (item.getItemId()) {
			case R.id.item_menu_next:
				if (mEventTitle.getText().toString().trim().length() != 0) {
					if (mDescription.getText().toString().trim().length() != 0) {
						postEvent();

					} else {
						DialogValidation.showOneButtonDialog(this,
								R.string.create_event_error2);
					}
				} else {
					DialogValidation.showOneButtonDialog(this,
							R.string.create_event_error1);
				}

				break;
			// Any other item hides the keyboard if a view has focus and closes the screen without
			// posting.
			default:
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				View focus = ((Activity) context).getCurrentFocus();
				if (focus != null)
					inputManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
		}
		return true;
	}

	/**
	 * Joins the picked date with the current serverTime and accepts the result only if it is after
	 * now.
	 */
	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
						  int dayOfMonth) {
		DatePickerDialog.newInstance(this, year,
				monthOfYear, dayOfMonth, false);
		// Calendar months are 0-based, so 1 is added: March arrives as 2 and becomes "2025-3-7".
		// Like the time, this text is not zero-padded; serverDate is reformatted from the parsed date.
		confirmDate = (year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

		try {
			Date date = compareDateFormat.parse(confirmDate + " " + serverTime);
			// If the result is exactly now, neither branch runs. A past result shows
			// event_date_error and keeps the previous serverDate and labels.
			if (new Date().before(date)) {

				serverDate = serverDateFormat.format(date);
				mDate.setText(displayDateFormat.format(date));
				mEventPlaceHolderDate.setText(dateSdf.format(date).toString());
				mEventPlaceHolderMonth.setText(monthSdf.format(date).toString());
				System.out.println("compareDateFormat = "+compareDateFormat.format(date));
			}else if(new Date().after(date)){
				DialogValidation.showOneButtonDialog(this,R.string.event_date_error);
				System.out.println("Error 111 = "+serverDate+serverTime);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The dialog is replaced with one set to the picked time, so reopening it shows that time.
	 */
	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		timePickerDialog = TimePickerDialog.newInstance(this, hourOfDay,
				minute, false, false);
		System.out.println("hourOfDay = "+hourOfDay);
		// The time string is not zero-padded: 9:05 gives "9:5:00". The parse below still accepts
		// it because SimpleDateFormat is lenient by default. On success serverTime is formatted
		// from the parsed date and is sent with the event.
		confirmTime = (hourOfDay + ":" + minute + ":00");

		try {
			Date date = compareDateFormat.parse(serverDate + " " + confirmTime);
			// The picked time is checked against the stored date. If serverDate is today and it is
			// 15:00, picking 14:30 shows event_date_error and keeps the previous serverTime.
			if (new Date().before(date)) {

				serverTime = serverTimeFormat.format(date);
				mTime.setText(displayTimeFormat.format(date));
				System.out.println("compareDateFormat = "+compareDateFormat.format(date));
			}else if(new Date().after(date)){
				DialogValidation.showOneButtonDialog(this,R.string.event_date_error);
				System.out.println("Error 222 = "+serverDate+serverTime);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
