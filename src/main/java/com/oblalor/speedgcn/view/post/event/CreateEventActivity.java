/*
 * Lets a page's user compose an event post (title, description, date and time, optional map
 * location and 5:2 cover image, and an audience choice) and upload it through Service.postEvent.
 * onCreate wires the views, clears the audience selections held in the shared getData object and
 * seeds date and time with the current moment. onResume registers a receiver for location and
 * gallery-selection broadcasts and refreshes the audience label. A picked image is fitted, then
 * cropped with request 1004, and the crop result in onActivityResult sets avatarUri. The picker
 * callbacks keep serverDate and serverTime as the strings that the menu's next action sends.
 */
package com.oblalor.speedgcn.view.post.event;

import android.annotation.TargetApi;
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
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.view.GoogleMapEditActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CreateEventActivity extends MyActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener{
    ImageView mEventIcon,mMapImage;
    TextView mEventPlaceHolderDate,mEventPlaceHolderMonth,mDate,mTime,mAddLocation;
    RelativeLayout mPlaceHolderLayout,mLocationBtn;
    EditText mEventTitle,mDescription;
    /**
     * serverDate ("yyyy-MM-dd") and serverTime ("HH:mm:ss") are what gets uploaded; they start as
     * the current moment and are replaced only when a picker yields a moment after now. address
     * stays null until a location broadcast carries a non-blank address.
     */
    String address,serverDate,serverTime,pageId,confirmDate,confirmTime,compareDate;
    CameraGalleryModel cameraGalleryModel;
    /**
     * A pair of zeros is treated as no location by the receiver; both values are sent as strings
     * by postEvent.
     */
    double longitude,latitude;
    public static final String DATEPICKER_TAG = "datepicker";
    public static final String TIMEPICKER_TAG = "timepicker";
    TextView mPostStatus;
    DatePickerDialog datePickerDialog;
    TimePickerDialog timePickerDialog;
    Uri avatarUri;
    /**
     * Replaced with a fresh instance in onCreate; the date picker's year range is computed from
     * it.
     */
    Calendar cal = Calendar.getInstance();
    /**
     * The display, day and month formats are rebuilt with the user's language locale in onCreate,
     * while the server and compare formats keep the default locale.
     */
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("EEE dd/MMM");
    SimpleDateFormat displayTimeFormat = new SimpleDateFormat("h:mm a");
    SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat serverTimeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Used leniently to parse the unpadded strings built by the picker callbacks, so "9:5:00"
     * reads as 09:05:00.
     */
    SimpleDateFormat compareDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat dateSdf = new SimpleDateFormat("dd");
    SimpleDateFormat monthSdf = new SimpleDateFormat("MMM");
    Date d = new Date(cal.getTimeInMillis());
    DisplayImageOptions optionsMap;
    /**
     * ImageLoader is a process-wide singleton; it is initialised in onCreate with optionsMap as
     * its default options.
     */
    ImageLoader imageLoaderMap = ImageLoader.getInstance();

    /**
     * Guards onResume so the receiver is registered once even though onResume runs on every return
     * to the front.
     */
    private boolean receiverRegistered;
    /**
     * Handles two actions, a location chosen on the map screen and an image picked in the custom
     * gallery, and updates this screen's state from their extras.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_PAGES_UPDATE_LOCATION":
                    longitude = intent.getDoubleExtra("longitude", 0);
                    latitude = intent.getDoubleExtra("latitude", 0);
                    String address = intent.getStringExtra("address");
                    // Coordinates of exactly zero hide the map preview and restore the "add
                    // location" label.
                    if (longitude == 0 && latitude == 0) {
                        mMapImage.setVisibility(View.GONE);
                        mAddLocation.setText(R.string.add_location);
                    } else {
                        mMapImage.setVisibility(View.VISIBLE);
                        // Requests a static map image sized screen width by screen width, matching
                        // the square size given to mMapImage in onCreate.
                        imageLoaderMap.displayImage(getData.getMapImageUrlWithSize(String.valueOf(latitude), String.valueOf(longitude), getData.getScreenW(), getData.getScreenW()), mMapImage, optionsMap);
                        // A blank or missing address keeps the previous label and the previous
                        // address field, while the coordinates are still replaced.
                        if (address != null && address.trim().length() != 0) {
                            mAddLocation.setText(address);
                            CreateEventActivity.this.address = address;
                        }
                    }
                    break;
                case "ACTION_CUSTOM_GALLERY_SELECTED":
                    // The gallery broadcast may target other screens, so it is acted on only when
                    // the className extra equals the simple class name that doPickPhotoAction
                    // sent.
                    if (CreateEventActivity.this.getClass().getSimpleName().equals(intent.getStringExtra("className"))) {
                        ArrayList<String> imagePathList = intent.getStringArrayListExtra("imagePathList");
                        if (imagePathList != null && imagePathList.size() != 0) {
                            // Reset before fitting, the same way the 1003 path in onActivityResult
                            // does.
                            cameraGalleryModel.sampleSize = 0;
                            // Only the first selected path is used; the fitted image is written to
                            // avatar.jpg, then cropped at a 5:2 aspect with width screenW and
                            // height screenW / 5 * 2 in integer arithmetic, for example 1080 / 5 *
                            // 2 = 432.
                            cameraGalleryModel.imageFitter(Uri.fromFile(new File(imagePathList.get(0))), SDService.downloadPath("avatar.jpg"), new MyAction() {
                                @Override
                                public void onSuccess() {
                                    Intent intent = cameraGalleryModel.getCropImageIntent(5, 2, getData.getScreenW(), getData.getScreenW() / 5 * 2);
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
     * unregisterReceiver throws when the receiver is not registered, for example if registration
     * failed in onResume, so the call is wrapped and any exception is ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("ONDESTROY");
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception ex) {
        }
    }
    /**
     * On API 33 and above, registers the receiver as not exported; on older releases, registers it
     * so only senders holding AppConstant.BROADCAST_PERMISSION can reach it.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_PAGES_UPDATE_LOCATION");
        filter.addAction("ACTION_CUSTOM_GALLERY_SELECTED");
        try {
            if (broadcastReceiver != null && !receiverRegistered) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(broadcastReceiver, filter, AppConstant.BROADCAST_PERMISSION, null);
                }
                receiverRegistered = true;
            }
        } catch (Exception ex) {
        }

        // Read on each resume, so the label shows the value getData.postSelected holds when this
        // screen returns to the front; a value outside 0 to 4 leaves the text unchanged.
        switch (getData.postSelected){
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
    /**
     * Runs before onResume, so the views and cameraGalleryModel exist before the receiver can
     * fire.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event);
        getSupportActionBar().setTitle(R.string.create_event);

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
        mPostStatus = (TextView)findViewById(R.id.postStatus);

        mEventIcon.setOnClickListener(this);
        mDate.setOnClickListener(this);
        mTime.setOnClickListener(this);
        mLocationBtn.setOnClickListener(this);
        mMapImage.setOnClickListener(this);


        // Clears the shared audience lists and resets the selection to 0, so choices left from an
        // earlier post do not carry over to this event.
        getData.removePostUserList.clear();
        getData.postLevelList.clear();
        getData.postSelected = 0;
        // Both pickers open on the current date and time; onDateSet and onTimeSet validate
        // whatever the user confirms.
        datePickerDialog = DatePickerDialog.newInstance(this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), false);
        timePickerDialog = TimePickerDialog.newInstance(this, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false, false);

        int screenW = getData.getScreenW();
        int screenH = getData.getScreenH();
        cameraGalleryModel =  new CameraGalleryModel(this,screenW,screenH);

        displayDateFormat = new SimpleDateFormat("EEE dd/MMM", getData.getCurrentLocale(saveData.getStringData("PREF_LANGUAGE")));
        displayTimeFormat = new SimpleDateFormat("h:mm a", getData.getCurrentLocale(saveData.getStringData("PREF_LANGUAGE")));
        dateSdf = new SimpleDateFormat("dd", getData.getCurrentLocale(saveData.getStringData("PREF_LANGUAGE")));
        monthSdf = new SimpleDateFormat("MMM", getData.getCurrentLocale(saveData.getStringData("PREF_LANGUAGE")));

        optionsMap = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(android.R.color.darker_gray)
                .showImageOnFail(android.R.color.darker_gray)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Installs optionsMap as the loader's default display options before any map image is
        // requested.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(optionsMap).build();
        imageLoaderMap.init(config);

        mMapImage.setVisibility(View.GONE);
        mMapImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mMapImage.setAdjustViewBounds(true);
        // The placeholder and the event icon are sized as a 5:2 banner, which matches the crop
        // aspect used for the cover image; the map preview is square.
        LoadResImage.resizeView(mPlaceHolderLayout,getData.getScreenW(),getData.getScreenW()/5*2);
        LoadResImage.resizeView(mMapImage, getData.getScreenW(), getData.getScreenW());
        LoadResImage.resizeImageView(mEventIcon, getData.getScreenW(), getData.getScreenW() / 5 * 2);
        mEventIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);


        // The initial date and time labels, the day and month placeholders, and serverDate and
        // serverTime all come from this single instant, so they agree.
        cal = Calendar.getInstance();
        d = cal.getTime();
        mDate.setText(displayDateFormat.format(d));
        mTime.setText(displayTimeFormat.format(d));
        mEventPlaceHolderDate.setText(dateSdf.format(d).toString());
        mEventPlaceHolderMonth.setText(monthSdf.format(d).toString());
        serverDate = serverDateFormat.format(d);
        serverTime = serverTimeFormat.format(d);
        // Restores the crop target after the activity is recreated, for example while the camera
        // or crop screen was in front; picFile is rebuilt from the URI path so a later 1004 result
        // can still be read.
        if (savedInstanceState != null && savedInstanceState.getString("photoUri") != null) {
            System.out.println("message = " + savedInstanceState.getString("photoUri"));
            cameraGalleryModel.photoUri = Uri.parse(savedInstanceState.getString("photoUri"));
            cameraGalleryModel.picFile = new File(cameraGalleryModel.photoUri.getPath());
        }
        findViewById(R.id.chooseUser).setOnClickListener(this);
    }
    /**
     * Saves the crop target URI that onCreate restores; nothing is saved when no photo has been
     * started.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraGalleryModel.photoUri != null) {
            outState.putString("photoUri", cameraGalleryModel.photoUri.toString());
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the audience screen with the page id and the like, member and joined-and-like
            // counts read from getData.pages.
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
            case R.id.date:
                datePickerDialog.setVibrate(true);
                // The year range runs from the current year to the larger of 2028 and the next
                // year, so at least one year ahead is always offered.
                datePickerDialog.setYearRange(cal.get(Calendar.YEAR), Math.max(2028, cal.get(Calendar.YEAR) + 1));
                datePickerDialog.setCloseOnSingleTapDay(false);
                datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
                break;
            case R.id.time:
                timePickerDialog.setVibrate(true);
                timePickerDialog.setCloseOnSingleTapMinute(false);
                timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
                break;
            // Both map entry points open the same editor, chosen by MyApplication.APK_TYPE, and
            // pass the current coordinates; the receiver above applies the location broadcasts it
            // gets.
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
            case R.id.location_btn:
                Intent btnIntent;
                if (MyApplication.APK_TYPE == 0) {
                    btnIntent = new Intent(this, MapEditActivity.class);
                } else {
                    btnIntent = new Intent(this, GoogleMapEditActivity.class);
                }
                btnIntent.putExtra("longitude", longitude);
                btnIntent.putExtra("latitude", latitude);
                startActivity(btnIntent);
                break;
        }
    }

    /**
     * toMemberType names the audience, and userIDs or memberTypeIDs carry the excluded users or
     * the selected levels, or null. A countdown timer is started first; its callback dismisses the
     * loading dialog and shows a connection error, and both service callbacks stop it.
     */
    void postEvent(String toMemberType,ArrayList<String>userIDs,ArrayList<String>memberTypeIDs) {
        if (!InternetChecking.isNetworkAvailable(this)) {
            getData.noInternetDialog.show();
        } else {
            getData.startAPICountDownTimer(new MyAction(){
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.loadingDismiss();
                    DialogValidation.showOneButtonDialog(CreateEventActivity.this,R.string.unable_to_connect);
                }
            });
            DialogValidation.loadingShow(CreateEventActivity.this);
            // The array always has one slot, which stays null when no cover image was confirmed.
            File[] file = new File[1];
            String title = mEventTitle.getText().toString();
            String description = mDescription.getText().toString();
            String lng = String.valueOf(longitude);
            String lat = String.valueOf(latitude);
            // avatarUri is set only by a successful crop result and cleared by declining it in
            // selectConfirmPicture.
            if (avatarUri != null && avatarUri.toString().trim().length() != 0) {
                file[0]=new File(avatarUri.getPath());
            }
            Service.postEvent(file, title, description, serverDate, serverTime, pageId, address, lat, lng, toMemberType,userIDs,memberTypeIDs, new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                    // A code of 0 counts as success; the dialog's button closes this screen and
                    // then broadcasts a feed refresh, and any other code shows the generic
                    // connection error.
                    if (data.code == 0) {
                        DialogValidation.showOneButtonDialog(CreateEventActivity.this, R.string.create_event_success, new MyAction() {
                            @Override
                            public void onSuccess() {
                                super.onSuccess();
                                finish();
                                Intent intent = new Intent();
                                intent.setAction("ACTION_NEW_FEED_LIST_REFRESH");
                                sendBroadcast(intent);

                            }
                        });
                    } else {
                        DialogValidation.showOneButtonDialog(CreateEventActivity.this, R.string.unable_to_connect);
                    }
                    // Runs after either dialog is shown, so the timer is stopped and the loading
                    // dialog hidden whatever the response code.
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                    DialogValidation.showOneButtonDialog(CreateEventActivity.this, R.string.unable_to_connect);

                }
            });

        }
    }
    /**
     * The image comes back through the ACTION_CUSTOM_GALLERY_SELECTED broadcast rather than
     * onActivityResult, because the gallery is started with startActivity; the className extra
     * lets the receiver recognise its own request.
     */
    private void doPickPhotoAction() {
       Intent intent = new Intent(this,CustomGalleryActivity.class);
        intent.putExtra(MediaChooserConstants.CHOOSE_TYPE, MediaChooserConstants.CHOOSE_SINGLE);
        intent.putExtra(MediaChooserConstants.GALLERY_TYPE, MediaChooserConstants.GALLERY_IMAGE);
        intent.putExtra("className", getClass().getSimpleName());
        startActivity(intent);

    }

    /**
     * Shown after a cropped image is displayed; "no" clears both avatarUri and the icon so no
     * image is uploaded, while "yes" keeps both as they are.
     */
    private void selectConfirmPicture() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.confirm_set_page_picture));
        builder.setNegativeButton(
                getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        avatarUri = null;
                        mEventIcon.setImageBitmap(null);

                    }
                });
        builder.setPositiveButton(
                getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            System.out.println("have call");
        // Every result is rebroadcast with the request code as the action string before it is
        // handled, including cancelled ones.
        Intent myIntent = new Intent();
        myIntent.setAction(String.valueOf(requestCode));
            sendBroadcast(myIntent);
            if(resultCode != RESULT_CANCELED){
                    // 1002: camera photo, 1003: gallery pick, 1004: cropped image
                    if (requestCode == 1002) {
                        try {
                            // A camera photo is rotated and saved back over avatar.jpg, then sent
                            // to the same 5:2 crop as gallery images, with request 1004.
                            cameraGalleryModel.saveImage(cameraGalleryModel.rotatedImage(SDService.downloadPath("avatar.jpg")),SDService.downloadPath("avatar.jpg"), new MyAction() {
                                @Override
                                public void onSuccess() {
                                    System.out.println("ERROR2");
                                    Intent intent = cameraGalleryModel.getCropImageIntent(5,2, getData.getScreenW(),getData.getScreenW()/5*2);
                                    startActivityForResult(intent, 1004);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Only the 1002 camera path runs without result data; the 1003 and 1004 paths
                    // are skipped when data is null.
                    if (null != data) {
                        if (requestCode == 1003) {
                            cameraGalleryModel.sampleSize = 0;
                            cameraGalleryModel.imageFitter(data.getData(),SDService.downloadPath("avatar.jpg"), new MyAction() {
                                @Override
                                public void onSuccess() {
                                    Intent intent = cameraGalleryModel.getCropImageIntent(5,2, getData.getScreenW(),getData.getScreenW()/5*2);
                                    startActivityForResult(intent, 1004);
                                }
                            });
                        }
                        try {
                            // The crop writes to cameraGalleryModel.photoUri, so a null URI, for
                            // example one not restored after recreation, leaves the current image
                            // unchanged.
                            if (requestCode == 1004 && cameraGalleryModel.photoUri != null) {
                                avatarUri = cameraGalleryModel.photoUri;
                                Bitmap bitmap = cameraGalleryModel.decodeUriAsBitmap(cameraGalleryModel.photoUri);
                                System.out.println("cameraGalleryModel.photoUri 1= " + cameraGalleryModel.photoUri);
                                System.out.println("cameraGalleryModel.photoUri 2= " + bitmap);
                                // avatarUri is already updated even when decoding fails; the icon
                                // and the confirmation dialog appear only for a decoded bitmap.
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

/**
 * The next item first requires a non-blank title, then a non-blank description, then maps the
 * selection to the audience type: 0 "public", 1 "liked", 2 "joined", 3 "both" with the excluded
 * user list, and 4 "joined" with the level list.
 */
@Override
public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    switch (id) {
        case R.id.item_menu_next:
            if (mEventTitle.getText().toString().trim().length() != 0) {
                if (mDescription.getText().toString().trim().length() != 0) {
                    switch (getData.postSelected) {
                        case 0:
                            System.out.println("All join and like");
                            postEvent("public",null,null);
                            break;
                        case 1:
                            System.out.println("All like");
                            postEvent("liked",null,null);
                            break;
                        case 2:
                            System.out.println("All join ");
                            postEvent("joined",null,null);
                            break;
                        case 3:
                            // Options 3 and 4 need a non-empty list; otherwise a toast asks for a
                            // selection and nothing is posted.
                            if (getData.removePostUserList.size() != 0) {
                                System.out.println("getData.removePostUserList = " + getData.removePostUserList);
                                postEvent("both", getData.removePostUserList,null);
                            } else {
                                Toast.makeText(this, getString(R.string.please_select_except_member), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 4:
                            if (getData.postLevelList.size() != 0) {
                                System.out.println("getData.removePostLevelList = " + getData.postLevelList);
                                // Lists.transform returns a view of the levels converted to
                                // strings; copying it into a new ArrayList gives the concrete type
                                // that postEvent takes.
                                List<String> postLevelList = Lists.transform(getData.postLevelList, Functions.toStringFunction());
                                ArrayList <String> StringArray = new ArrayList<>(postLevelList);
                                postEvent("joined", null,StringArray );
                            } else {
                                Toast.makeText(this, getString(R.string.you_havent_select_level), Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                } else {
                    DialogValidation.showOneButtonDialog(this, R.string.create_event_error2);
                }

            } else {

                DialogValidation.showOneButtonDialog(this, R.string.create_event_error1);

            }

            break;

        // Any other item, including the action bar's home button, closes the screen without
        // posting.
        default:
            finish();
            break;
    }
    return true;
}


    /**
     * Builds an unpadded date (month index 0 becomes "1", because Calendar months start at 0) and
     * combines it with the current serverTime. The date is kept only if that combined moment is
     * after now; an earlier moment shows an error, and a moment equal to now changes nothing.
     */
    @Override
   public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // This assigns the method parameter, which shadows the field of the same name.
        datePickerDialog = DatePickerDialog.newInstance(this, year, month, day, false);
        confirmDate = year+"-"+(month+1)+"-"+day;
        try {
            // A parse failure is caught below and leaves serverDate and the labels unchanged.
            Date date = compareDateFormat.parse(confirmDate + " " + serverTime);
            if (new Date().before(date)) {
                serverDate = confirmDate;
                mDate.setText(displayDateFormat.format(date));
                mEventPlaceHolderDate.setText(dateSdf.format(date).toString());
                mEventPlaceHolderMonth.setText(monthSdf.format(date).toString());
                System.out.println("compareDateFormat = " + compareDateFormat.format(date));
            } else if (new Date().after(date)) {
                DialogValidation.showOneButtonDialog(CreateEventActivity.this, R.string.event_date_error);
                System.out.println("Error 111 = "+ serverDate+serverTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

   /**
    * Combines the chosen time, such as hour 9 and minute 5 giving "9:5:00", with the current
    * serverDate. The time is kept only when that moment is after now, so a time earlier than now
    * on today's date is refused.
    */
   @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        timePickerDialog = TimePickerDialog.newInstance(this,hourOfDay, minute, false, false);
        System.out.println("hourOfDay = "+hourOfDay);
        confirmTime = hourOfDay+":"+minute+":00";
        try {
            Date date = compareDateFormat.parse(serverDate + " " + confirmTime);
            // When the moment is after now, serverTime and the time label are updated; an earlier
            // moment shows the same date error as onDateSet.
            if (new Date().before(date)) {
                serverTime = confirmTime;
                mTime.setText(displayTimeFormat.format(date));
                System.out.println("compareDateFormat = " + compareDateFormat.format(date));
            } else if (new Date().after(date)) {
                DialogValidation.showOneButtonDialog(CreateEventActivity.this, R.string.event_date_error);
                System.out.println("Error 222 = "+ serverDate+serverTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
