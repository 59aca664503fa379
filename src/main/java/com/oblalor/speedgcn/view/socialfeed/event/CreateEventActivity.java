/*
 * Lets a user compose an event for a page (title, description, date and time, an optional cover
 * image, an optional map location and an audience) and upload it. The date and time pickers report
 * back through onDateSet and onTimeSet, which keep serverDate and serverTime as the values sent
 * and reject any moment that is not after now. A cover image comes back from the gallery chooser
 * as a broadcast, is fitted and cropped, and is stored in avatarUri by onActivityResult. A
 * location arrives as a broadcast from the map editor. The audience choice lives in shared getData
 * fields: onCreate resets them, the chooser screen sets them, onResume shows them as a label, and
 * the menu handler turns them into postEvent arguments.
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
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.common.base.Functions;
import com.google.common.collect.Lists;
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
import java.util.List;

public class CreateEventActivity extends MyActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Fragment-manager tag for showing the date picker.
     */
    public static final String DATEPICKER_TAG = "datepicker";

    /**
     * Fragment-manager tag for showing the time picker.
     */
    public static final String TIMEPICKER_TAG = "timepicker";

    Context context;

    Uri avatarUri;
    CameraGalleryModel cameraGalleryModel;

    ImageView mEventIcon, mMapImage;
    TextView mDate, mTime, mPostStatus, mAddLocation;
    EditText mEventTitle, mDescription;
    RelativeLayout mLocationBtn;

    RelativeLayout mPlaceHolderLayout;
    TextView mEventPlaceHolderDate, mEventPlaceHolderMonth;

    String pageId;
    /**
     * Counts taken from the launching intent, 0 when the extra is absent; they are forwarded to
     * the audience chooser, and getData.pages is used instead wherever a count is zero.
     */
    int pageLikeCount, pageJoinedCount, joinedAndLikeCount;
    /**
     * Replaced in onCreate with a fresh instance; it seeds the pickers and sets the first year the
     * date picker offers.
     */
    Calendar cal = Calendar.getInstance();

    /**
     * The four display formats are rebuilt in onCreate with the locale from the language
     * preference; the server and compare formats keep the default locale.
     */
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("EEE dd/MMM");
    SimpleDateFormat displayTimeFormat = new SimpleDateFormat("h:mm a");
    SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat serverTimeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Parses the "date time" strings built in onDateSet and onTimeSet, so each new choice is
     * checked as one full moment.
     */
    SimpleDateFormat compareDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat dateSdf = new SimpleDateFormat("dd");
    SimpleDateFormat monthSdf = new SimpleDateFormat("MMM");
    /**
     * Overwritten in onCreate with the time at screen creation, which supplies the default date
     * and time.
     */
    Date d = new Date(cal.getTimeInMillis());

    DatePickerDialog datePickerDialog;
    TimePickerDialog timePickerDialog;

    /**
     * confirmDate and confirmTime hold raw picker output; serverDate and serverTime hold only
     * accepted values and are what postEvent uploads.
     */
    String confirmDate, confirmTime, compareDate;
    String serverDate, serverTime;

    /**
     * Null unless the map editor sent a non-blank address; it is passed to the upload as is.
     */
    String address;
    DisplayImageOptions optionsMap;
    ImageLoader imageLoaderMap = ImageLoader.getInstance();

    /**
     * Both stay 0 until a location broadcast arrives, and they are uploaded as strings even then.
     */
    double longitude;
    double latitude;

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("ONDESTROY");
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and the empty catch absorbs it.
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Registered on the first resume only. The audience label is refreshed here because the chooser
     * screen changes postSelected while this one is paused. Values outside 0–4 leave the label
     * unchanged.
     */
    @Override
    public void onResume() {
        super.onResume();
        // These two actions are sent by the map editor and the gallery chooser while this screen
        // is open.
        IntentFilter filter = new IntentFilter();

        filter.addAction("ACTION_PAGES_UPDATE_LOCATION");
        filter.addAction("ACTION_CUSTOM_GALLERY_SELECTED");
        try {
            if (broadcastReceiver != null && !receiverRegistered) {
                // From API 33, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app;
                // earlier versions require the sender to hold AppConstant.BROADCAST_PERMISSION.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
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

    private boolean receiverRegistered;
    /**
     * onReceive runs on the main thread, so it may update views directly.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_PAGES_UPDATE_LOCATION":
                    longitude = intent.getDoubleExtra("longitude", 0);
                    latitude = intent.getDoubleExtra("latitude", 0);

                    // This local hides the field, so the field is reached through
                    // CreateEventActivity.this.address.
                    String address = intent.getStringExtra("address");

                    // Exactly (0,0) is read as "no location", which is also the extra's default
                    // when it is missing. The map is hidden, the label reset and the address
                    // cleared, while the coordinates are still stored.
                    if ((longitude == 0) && (latitude == 0)) {
                        mMapImage.setVisibility(View.GONE);
                        mAddLocation.setText(R.string.add_location);
                        CreateEventActivity.this.address = null;

                    } else {
                        mMapImage.setVisibility(View.VISIBLE);

                        // Requests a square map image, screen width by screen width, centered on
                        // the received coordinates.
                        imageLoaderMap.displayImage(getData.getMapImageUrlWithSize(String.valueOf(latitude), String.valueOf(longitude), getData.getScreenW(), getData.getScreenW()), mMapImage, optionsMap);

                        // A null or blank address leaves the previous label and stored address in
                        // place, even though the coordinates have changed.
                        if (address != null && address.trim().length() != 0) {
                            mAddLocation.setText(address);
                            CreateEventActivity.this.address = address;
                        }
                    }
                    break;
                case ("ACTION_CUSTOM_GALLERY_SELECTED"):
                    // doPickPhotoAction puts this class's simple name in the request, so a
                    // selection made for another screen using the same chooser is ignored here.
                    if (CreateEventActivity.this.getClass().getSimpleName().equals(intent.getStringExtra("className"))) {
                        ArrayList<String> imagePathList = intent.getStringArrayListExtra("imagePathList");

                        if ((imagePathList != null) && (imagePathList.size() != 0)) {
                            cameraGalleryModel.sampleSize = 0;
                            // Only the first selected path is used. The fitted copy is written to
                            // avatar.jpg, and then a 5:2 crop is started whose output is the
                            // screen width by width/5*2 (for example 1080 gives 1080/5*2 = 432).
                            cameraGalleryModel.imageFitter(Uri.fromFile(new File(imagePathList.get(0))), SDService.downloadPath("avatar.jpg"), new MyAction() {
                                @Override
                                public void onSuccess() {
                                    Intent intent = cameraGalleryModel.getCropImageIntent(5, 2, getData.getScreenW(), getData.getScreenW() / 5 * 2);
                                    // The crop result comes back to onActivityResult as request
                                    // code 1004.
                                    startActivityForResult(intent, 1004);
                                }
                            });
                        }
                    }
                    break;
            }
        }
    };


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views use it.
        setTheme(com.oblalor.speedgcn.R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event);
        context = this;
        setToolBarsName(R.string.create_event);

        Intent intent = getIntent();
        // The page id is sent with the upload and forwarded to the audience chooser.
        pageId = intent.getStringExtra("EXTRA_PAGE_ID");
        pageLikeCount = intent.getIntExtra("pageLikeCount", 0);
        pageJoinedCount = intent.getIntExtra("pageJoinedCount", 0);
        joinedAndLikeCount = intent.getIntExtra("joinedAndLikeCount", 0);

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

        // Clears audience choices left from an earlier session; postSelected 0 means everyone who
        // joined or liked, which the menu handler sends as "public".
        getData.removePostUserList.clear();
        getData.postLevelList.clear();
        getData.postSelected = 0;

        // Both pickers open at the current date and time until a choice is made.
        datePickerDialog = DatePickerDialog.newInstance(this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), false);
        timePickerDialog = TimePickerDialog.newInstance(this, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false, false);

        int screenW = getData.getScreenW();
        int screenH = getData.getScreenH();

        this.cameraGalleryModel = new CameraGalleryModel(this, screenW, screenH);

        // The language preference decides month and weekday names in the labels, for example the
        // text of "MMM".
        displayDateFormat = new SimpleDateFormat("EEE dd/MMM", getData.getCurrentLocale(SaveData.getStringData("PREF_LANGUAGE")));
        displayTimeFormat = new SimpleDateFormat("h:mm a", getData.getCurrentLocale(SaveData.getStringData("PREF_LANGUAGE")));
        dateSdf = new SimpleDateFormat("dd", getData.getCurrentLocale(SaveData.getStringData("PREF_LANGUAGE")));
        monthSdf = new SimpleDateFormat("MMM", getData.getCurrentLocale(SaveData.getStringData("PREF_LANGUAGE")));

        // Initialize ImageLoader with configuration.
        optionsMap = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(android.R.color.darker_gray)
                .showImageOnFail(android.R.color.darker_gray)
                .cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(optionsMap).build();
        imageLoaderMap.init(imageLoaderConfiguration);

        // The map stays hidden until a location with non-zero coordinates arrives.
        mMapImage.setVisibility(View.GONE);
        mMapImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mMapImage.setAdjustViewBounds(true);

        // The placeholder and icon are sized to the same 5:2 banner as the crop output, so a
        // cropped image fills the icon without distortion.
        LoadResImage.resizeView(mPlaceHolderLayout, getData.getScreenW(), getData.getScreenW() / 5 * 2);
        LoadResImage.resizeView(mMapImage, getData.getScreenW(), getData.getScreenW());
        LoadResImage.resizeImageView(mEventIcon, getData.getScreenW(), getData.getScreenW() / 5 * 2);
        mEventIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

        /**
         * Display default Date and Time
         */
        cal = Calendar.getInstance();
        // serverDate and serverTime are seeded with the moment of creation, so an event posted
        // without touching the pickers uses that moment, and each picker callback has the other
        // half to combine with.
        d = cal.getTime();
        mDate.setText(displayDateFormat.format(d));
        mTime.setText(displayTimeFormat.format(d));
        mEventPlaceHolderDate.setText(dateSdf.format(d).toString());
        mEventPlaceHolderMonth.setText(monthSdf.format(d).toString());

        serverDate = serverDateFormat.format(d);
        serverTime = serverTimeFormat.format(d);

        /**
         * Load again on Change Configurations
         */
        if (savedInstanceState != null && savedInstanceState.getString("photoUri") != null) {
            System.out.println("message = " + savedInstanceState.getString("photoUri"));
            cameraGalleryModel.photoUri = Uri.parse(savedInstanceState.getString("photoUri"));
            cameraGalleryModel.picFile = new File(cameraGalleryModel.photoUri.getPath());
        }


        findViewById(R.id.chooseUser).setOnClickListener(this);
    }

    /**
     * Save on Change Configurations ( Preparation )
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Only the camera and crop photo URI survives recreation through this bundle.
        if (cameraGalleryModel.photoUri != null)
            savedInstanceState.putString("photoUri", cameraGalleryModel.photoUri.toString());
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.chooseUser:
                // The chooser writes its result into getData.postSelected and the lists, which
                // onResume and the menu handler read when the user returns.
                Intent intent = new Intent();
                intent.putExtra("EXTRA_PAGE_ID", pageId);
                try{
                    // A zero count is treated as not supplied, and the value comes from
                    // getData.pages. If that lookup throws, the catch skips the remaining extras
                    // and the chooser still opens.
                    if (pageLikeCount != 0){
                        intent.putExtra("pageLikeCount", pageLikeCount);
                    }else{
                        intent.putExtra("pageLikeCount", getData.pages.likeCount);
                    }

                    if (pageJoinedCount != 0){
                        intent.putExtra("pageJoinedCount", pageJoinedCount);
                    }else{
                        intent.putExtra("pageJoinedCount", getData.pages.memberCount);
                    }

                    if (joinedAndLikeCount != 0){
                        intent.putExtra("joinedAndLikeCount", joinedAndLikeCount);
                    }else{
                        intent.putExtra("joinedAndLikeCount", getData.pages.joinedAndLikeCount);
                    }
                }catch(Exception e){}
                intent.setClass(getBaseContext(), CustomUserLevelPostActivity.class);
                startActivity(intent);
                break;
            case (R.id.event_icon):
                // The chosen image returns as a broadcast, not through onActivityResult.
                doPickPhotoAction();
                break;

            case (R.id.date):
                try {

                    // Opens only when no dialog is already showing, so repeated taps don't stack
                    // copies. Years run from the current year to 2028, or to next year once that
                    // is later.
                    if (datePickerDialog == null || datePickerDialog.getDialog() == null) {
                        datePickerDialog.setVibrate(true);
                        datePickerDialog.setYearRange(cal.get(Calendar.YEAR), Math.max(2028, cal.get(Calendar.YEAR) + 1));
                        datePickerDialog.setCloseOnSingleTapDay(false);
                        datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
                    } else {
                        if (!datePickerDialog.getDialog().isShowing()) {
                            datePickerDialog.setVibrate(true);
                            datePickerDialog.setYearRange(cal.get(Calendar.YEAR), Math.max(2028, cal.get(Calendar.YEAR) + 1));
                            datePickerDialog.setCloseOnSingleTapDay(false);
                            datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case (R.id.time):
                // Unlike the date picker, this is shown without checking whether it is already on
                // screen.
                timePickerDialog.setVibrate(true);
                timePickerDialog.setCloseOnSingleTapMinute(false);
                timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
                break;

            case (R.id.map_image):
                Intent i;
                // APK_TYPE 0 selects MapEditActivity, and any other value selects
                // GoogleMapEditActivity. The current coordinates (0,0 before any choice) are
                // passed in, and the result comes back as the ACTION_PAGES_UPDATE_LOCATION
                // broadcast.
                if (MyApplication.APK_TYPE == 0)
                    i = new Intent(this, MapEditActivity.class);

                else
                    i = new Intent(this, GoogleMapEditActivity.class);

                i.putExtra("longitude", longitude);
                i.putExtra("latitude", latitude);
                startActivity(i);
                break;

            case (R.id.location_btn):
                Intent j;
                // Same editor launch as tapping the map image, so the button and the preview both
                // reopen the location editor.
                if (MyApplication.APK_TYPE == 0)
                    j = new Intent(this, MapEditActivity.class);

                else
                    j = new Intent(this, GoogleMapEditActivity.class);

                j.putExtra("longitude", longitude);
                j.putExtra("latitude", latitude);
                startActivity(j);
                break;
        }

    }

    /**
     * toMemberType and the two optional lists come from the audience mapping in
     * onOptionsItemSelected; unused lists are null.
     */
    void postEvent(String toMemberType, ArrayList<String> userIDs, ArrayList<String> memberTypeIDs) {

        // Offline, only the shared no-internet dialog appears and nothing is uploaded.
        if (!InternetChecking.isNetworkAvailable(this)) {

            getData.noInternetDialog.show();

        } else {
            // If the timer fires before a reply, its callback closes the loading dialog and shows
            // the connection error. Both reply callbacks below stop it.
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.loadingDismiss();
                    DialogValidation.showOneButtonDialog(CreateEventActivity.this, R.string.unable_to_connect);
                }
            });
            DialogValidation.loadingShow(this);

            // A one-element array whose entry stays null when no cover image was kept.
            File[] file = new File[1];

            String title = mEventTitle.getText().toString();
            String description = mDescription.getText().toString();
            String lng = String.valueOf(longitude);
            String lat = String.valueOf(latitude);

            // avatarUri is set only by a 1004 crop result and cleared by answering No in
            // selectConfirmPicture.
            if (avatarUri != null && avatarUri.toString().trim().length() != 0) {
                file[0] = new File(avatarUri.getPath()); // image
            }

            // The upload carries the accepted serverDate and serverTime, not the raw picker
            // strings.
            Service.postEvent(file, title, description, serverDate, serverTime, pageId, address, lat, lng, toMemberType, userIDs, memberTypeIDs, new DataHandler<Transporter>(Transporter.class) {

                @Override
                public void onSuccess(Transporter data) {

                    // Only code 0 counts as success; any other code shows the same error as a
                    // network failure.
                    if (data.code == 0) { // Success

                        DialogValidation.showOneButtonDialog(CreateEventActivity.this, R.string.create_event_success, new MyAction() {
                            @Override
                            public void onSuccess() {
                                super.onSuccess();
                                // After the success dialog is dismissed, the keyboard is hidden,
                                // the screen closes, and ACTION_NEW_FEED_LIST_REFRESH is broadcast
                                // so feed lists reload.
                                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                finish();

                                Intent intent = new Intent();
                                intent.setAction("ACTION_NEW_FEED_LIST_REFRESH");
                                sendBroadcast(intent);
                            }
                        });

                    } else { // Fail

                        DialogValidation.showOneButtonDialog(CreateEventActivity.this, R.string.unable_to_connect);
                    }

                    // The timer is stopped and the loading dialog closed after either result
                    // dialog has been queued.
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();

                }

                @Override
                public void onFailure(Throwable throwable) {
                    // A transport failure ends like an unsuccessful code: the timer is stopped,
                    // loading is closed and the connection error is shown.
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                    DialogValidation.showOneButtonDialog(CreateEventActivity.this, R.string.unable_to_connect);
                }
            });
        }
    }

    private void doPickPhotoAction() {
        // Opens the in-app chooser for one image. The className extra is echoed back in the
        // ACTION_CUSTOM_GALLERY_SELECTED broadcast, which the receiver checks.
        Intent intent = new Intent(this, CustomGalleryActivity.class);
        intent.putExtra(MediaChooserConstants.CHOOSE_TYPE, MediaChooserConstants.CHOOSE_SINGLE);
        intent.putExtra(MediaChooserConstants.GALLERY_TYPE, MediaChooserConstants.GALLERY_IMAGE);
        intent.putExtra("className", getClass().getSimpleName());

        startActivity(intent);
    }

    /**
     * Shown after a cropped image has been previewed. No clears avatarUri and the preview, so no
     * image is uploaded; Yes keeps both.
     */
    private void selectConfirmPicture() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.confirm_set_page_picture));

        builder.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        avatarUri = null;
                        mEventIcon.setImageBitmap(null);
                    }
                });

        builder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Open Camera & Gallery & Image Cropper
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("have call");
        // The request code is rebroadcast as an action string, so a 1004 result is sent with
        // action "1004" to any receiver registered for it.
        Intent myIntent = new Intent();
        myIntent.setAction(String.valueOf(requestCode));
        sendBroadcast(myIntent);

        // Cancelled results are dropped, including a cancelled crop, which keeps the earlier cover
        // image.
        if (resultCode != RESULT_CANCELED) {
            // 1002 is handled before the null-data check, so it proceeds when no intent is
            // returned. The image in avatar.jpg is rotated, saved back over the same file, and
            // then cropped.
            if (requestCode == 1002) {
                try {
                    cameraGalleryModel.saveImage(cameraGalleryModel.rotatedImage(SDService.downloadPath("avatar.jpg")), SDService.downloadPath("avatar.jpg"), new MyAction() {

                        @Override
                        public void onSuccess() {
                            System.out.println("ERROR2");
                            Intent intent = cameraGalleryModel.getCropImageIntent(5, 2, getData.getScreenW(), getData.getScreenW() / 5 * 2);
                            startActivityForResult(intent, 1004);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (data == null)
                return;

            // 1003 supplies the picked image as data.getData(), which is fitted into avatar.jpg
            // and sent to the same 5:2 crop.
            if (requestCode == 1003) {
                cameraGalleryModel.sampleSize = 0;
                cameraGalleryModel.imageFitter(data.getData(), SDService.downloadPath("avatar.jpg"), new MyAction() {
                    @Override
                    public void onSuccess() {
                        Intent intent = cameraGalleryModel.getCropImageIntent(5, 2, getData.getScreenW(), getData.getScreenW() / 5 * 2);
                        startActivityForResult(intent, 1004);
                    }
                });
            }

            try {
                // The crop result is read from cameraGalleryModel.photoUri, not from the returned
                // intent. avatarUri is set before decoding, so it stays set even when no bitmap
                // can be made, and the confirm dialog appears only when one is.
                if (requestCode == 1004 && cameraGalleryModel.photoUri != null) {
                    avatarUri = cameraGalleryModel.photoUri; // stand by for upload

                    Bitmap bitmap = cameraGalleryModel.decodeUriAsBitmap(cameraGalleryModel.photoUri); // display
                    System.out.println("cameraGalleryModel.photoUri 1= " + cameraGalleryModel.photoUri);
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.create_event_button, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.item_menu_next:

                // The title is checked first, then the description; whitespace-only text counts as
                // empty.
                if (mEventTitle.getText().toString().trim().length() == 0) {
                    DialogValidation.showOneButtonDialog(CreateEventActivity.this, R.string.create_event_error1);

                } else if (mDescription.getText().toString().trim().length() == 0) {
                    DialogValidation.showOneButtonDialog(CreateEventActivity.this, R.string.create_event_error2);

                } else {
                    // Mapping: 0 sends "public", 1 "liked" and 2 "joined", all without lists; 3
                    // sends "both" with the excluded users; 4 sends "joined" with the chosen
                    // levels. Any other value posts nothing.
                    switch (getData.postSelected) {
                        case 0:
                            System.out.println("All join and like");
                            postEvent("public", null, null);
                            break;

                        case 1:
                            System.out.println("All like");
                            postEvent("liked", null, null);
                            break;

                        case 2:
                            System.out.println("All join ");
                            postEvent("joined", null, null);
                            break;

                        case 3:
                            // Mode 3 needs at least one excluded member, and mode 4 below needs at
                            // least one level; otherwise a toast appears and nothing is sent.
                            if (getData.removePostUserList.size() != 0) {
                                System.out.println("getData.removePostUserList = " + getData.removePostUserList);
                                postEvent("both", getData.removePostUserList, null);
                            } else {
                                Toast.makeText(this, getString(R.string.please_select_except_member), Toast.LENGTH_SHORT).show();
                            }
                            break;

                        case 4:
                            if (getData.postLevelList.size() != 0) {
                                System.out.println("getData.removePostLevelList = " + getData.postLevelList);
                                // Lists.transform returns a lazy view that calls toString on each
                                // level. It is copied into an ArrayList because postEvent takes
                                // that type.
                                List<String> str = Lists.transform(getData.postLevelList, Functions.toStringFunction());
                                postEvent("joined", null, new ArrayList<>(str));
                            } else {
                                Toast.makeText(this, getString(R.string.you_havent_select_level), Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                }


                break;

            default:
                // Any other item, such as the home button, hides the keyboard if a view has focus
                // and then closes the screen without posting.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                View focus = ((Activity) context).getCurrentFocus();
                if (focus != null)
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
                break;
        }

        return true;
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {

        DatePickerDialog.newInstance(this, year, month, day, false);
        // The picker month is zero-based, hence the +1. Fields are not zero-padded (month index 2
        // and day 5 give "-3-5"), which the "yyyy-MM-dd" pattern still parses.
        confirmDate = year + "-" + (month + 1) + "-" + day;

        try {
            // The new date is joined with the accepted serverTime so that the full moment is
            // checked, not only the day.
            Date dd = compareDateFormat.parse(confirmDate + " " + serverTime);
            // Only a moment after now is accepted, and it updates serverDate and the labels. An
            // earlier one shows the error and leaves everything unchanged.
            if (new Date().before(dd)) {

                serverDate = serverDateFormat.format(dd);

                mDate.setText(displayDateFormat.format(dd));
                mEventPlaceHolderDate.setText(dateSdf.format(dd).toString());
                mEventPlaceHolderMonth.setText(monthSdf.format(dd).toString());

                System.out.println("compareDateFormat = " + compareDateFormat.format(dd));

            } else if (new Date().after(dd)) {
                DialogValidation.showOneButtonDialog(CreateEventActivity.this, R.string.event_date_error);
                System.out.println("Error 111 = " + serverDate + serverTime);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {

        // The dialog is replaced by a new instance preset to the chosen time, so the next tap
        // opens there.
        timePickerDialog = TimePickerDialog.newInstance(CreateEventActivity.this, hourOfDay, minute, false, false);
        System.out.println("hourOfDay = " + hourOfDay);
        // For example, 9 and 5 give "9:5:00"; the HH:mm:ss pattern parses the unpadded fields.
        confirmTime = hourOfDay + ":" + minute + ":00";

        try {
            // The time is checked against the accepted serverDate, so on the current date any time
            // before now is rejected.
            Date dd = compareDateFormat.parse(serverDate + " " + confirmTime);
            // As with dates, only a future moment updates serverTime and the label; otherwise the
            // error dialog appears and serverTime stays unchanged.
            if (new Date().before(dd)) {

                serverTime = serverTimeFormat.format(dd);

                mTime.setText(displayTimeFormat.format(dd));
                System.out.println("compareDateFormat = " + compareDateFormat.format(dd));

            } else if (new Date().after(dd)) {
                DialogValidation.showOneButtonDialog(CreateEventActivity.this, R.string.event_date_error);
                System.out.println("Error 222 = " + serverDate + serverTime);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
