/*
 * Edits an existing social-feed event held in the shared getData.eventData: onCreate fills the
 * title, description, date, time, cover image and map preview from it, and the Next menu item
 * sends the edited values through Service.editEvent. The date and time pickers write serverDate
 * and serverTime only when the chosen moment is later than now. Those two fields are the values
 * actually uploaded. A new cover goes from the custom gallery broadcast or from camera/gallery
 * results through imageFitter and a 5:2 crop (request 1004) into avatarUri. Location changes
 * arrive as a broadcast picked up by the receiver registered in onResume.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fourmob.datetimepicker.date.DatePickerDialog;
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
import com.oblalor.speedgcn.model.json.SocialFeedCovers;
import com.oblalor.speedgcn.view.GoogleMapEditActivity;
import com.oblalor.speedgcn.view.post.event.MapEditActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EditEventActivity extends MyActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    Context context;
    /**
     * Taken once at construction; supplies today's values for the first picker instances and the
     * start of the date picker's year range.
     */
    Calendar cal = Calendar.getInstance();
    /**
     * Display formats are rebuilt in onCreate with the user's chosen locale; the server formats
     * keep the default locale so uploaded strings stay numeric.
     */
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("EEE dd/MMM");
    SimpleDateFormat displayTimeFormat = new SimpleDateFormat("h:mm a");
    SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat serverTimeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Used to turn a picked date plus the kept time (or the reverse) into one Date, so it can be
     * checked against the current moment.
     */
    SimpleDateFormat compareDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat dateSdf = new SimpleDateFormat("dd");
    SimpleDateFormat monthSdf = new SimpleDateFormat("MMM");
    Date currentDate = new Date(cal.getTimeInMillis());
    public static final String DATEPICKER_TAG = "datepicker";
    public static final String TIMEPICKER_TAG = "timepicker";
    RelativeLayout mPlaceHolderLayout;
    ImageView mEventIcon;
    EditText mEventTitle;
    TextView mEventPlaceHolderDate,
            mEventPlaceHolderMonth;
    RelativeLayout mLocationBtn;
    TextView mDate, mTime;
    TextView mAddLocation;
    EditText mDescription;
    /**
     * Address sent to the server; it changes only when a non-blank address arrives, so a blank one
     * keeps the previous value.
     */
    String address;
    ImageView mMapImage;
    /**
     * Both stay 0 when no location is set; the receiver treats 0/0 as "no location".
     */
    double longitude, latitude;

    /**
     * serverDate and serverTime hold the accepted "yyyy-MM-dd" and "HH:mm:ss" strings sent by
     * editEvent; confirmDate and confirmTime hold the raw unpadded picker strings.
     */
    String pageId, confirmDate, confirmTime, serverDate, serverTime, compareDate;
    /**
     * Set only after a successful crop; when non-null, editEvent uploads this file as the new
     * cover.
     */
    Uri avatarUri;
    DatePickerDialog datePickerDialog;
    TimePickerDialog timePickerDialog;
    CameraGalleryModel cameraGalleryModel;

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("ONDESTROY");
        try {
            // The receiver is unregistered only here, so it keeps receiving while the activity is
            // paused and in the background.
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        // Both actions are handled by broadcastReceiver below: one carries a location, the other
        // the gallery selection.
        filter.addAction("ACTION_PAGES_UPDATE_LOCATION");
        filter.addAction("ACTION_CUSTOM_GALLERY_SELECTED");

        try {
            // receiverRegistered stops a second registration on each later resume; registering the
            // same receiver again would duplicate deliveries.
            if (broadcastReceiver != null && !receiverRegistered) {
                // From API 33 a dynamically registered receiver must declare whether it is
                // exported; older versions instead limit senders to holders of the app's broadcast
                // permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(broadcastReceiver, filter, AppConstant.BROADCAST_PERMISSION, null);
                }
                receiverRegistered = true;
            }
        } catch (Exception e) {
        }

    }

    private boolean receiverRegistered;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_PAGES_UPDATE_LOCATION":
                    // Missing extras default to 0, so an intent without coordinates is treated as
                    // clearing the location.
                    longitude = intent.getDoubleExtra("longitude", 0);
                    latitude = intent.getDoubleExtra("latitude", 0);
                    // This local shadows the field, which is why the field is assigned through
                    // EditEventActivity.this.address further down.
                    String address = intent.getStringExtra("address");

                    // Only the exact pair 0/0 hides the map; a location with one zero coordinate
                    // still shows a preview.
                    if (longitude == 0 && latitude == 0) {
                        mMapImage.setVisibility(View.GONE);
                        mAddLocation.setText(R.string.add_location);

                    } else {
                        mMapImage.setVisibility(View.VISIBLE);

                        // Loads a square static map image sized to the screen width, for example
                        // 1080×1080 on a 1080-pixel-wide screen.
                        Glide.with(EditEventActivity.this).
                            load(getData.getMapImageUrlWithSize(String.valueOf(latitude), String.valueOf(longitude), getData.getScreenW(), getData.getScreenW())).
                                centerCrop().
                                placeholder(android.R.color.darker_gray).
                                crossFade().
                                diskCacheStrategy(DiskCacheStrategy.ALL).
                                into(mMapImage);

                        // A null or blank address leaves the previous label and stored address as
                        // they were, while the coordinates are still replaced.
                        if (address != null && address.trim().length() != 0) {
                            mAddLocation.setText(address);
                            EditEventActivity.this.address = address;
                        }

                    }
                    break;

                case "ACTION_CUSTOM_GALLERY_SELECTED":
                    // The gallery broadcast reaches every registered listener; matching the
                    // className extra set by doPickPhotoAction makes only the screen that opened
                    // the gallery react.
                    if (EditEventActivity.this.getClass().getSimpleName().equals(intent.getStringExtra("className"))) {
                        ArrayList<String> imagePathList = intent.getStringArrayListExtra("imagePathList");
                        // Only the first path is used, since the gallery is opened in
                        // single-choice mode.
                        if (imagePathList != null && imagePathList.size() != 0) {
                            // sampleSize is reset so imageFitter recomputes the downscale for this
                            // image rather than reusing a value from an earlier pick.
                            cameraGalleryModel.sampleSize = 0;
                            cameraGalleryModel.imageFitter(
                                    Uri.fromFile(new File(imagePathList.get(0))),
                                    SDService.downloadPath("avatar.jpg"),
                                    new MyAction() {
                                        @Override
                                        public void onSuccess() {
                                            // Requests a 5:2 crop whose output is screen width by
                                            // (width/5)*2; with width 1082 integer division gives
                                            // 216*2 = 432 pixels high.
                                            Intent intent = cameraGalleryModel.getCropImageIntent(5, 2, getData.getScreenW(), (getData.getScreenW() / 5) * 2);
                                            startActivityForResult(intent, 1004);
                                        }
                                    }
                            );
                        }
                    }
                    break;
            }
        }
    };

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_event);

        context = this;

        // pageId is sent with the edit so the server knows which page posts the event.
        setToolBarsName(R.string.edit_event);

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

        mPlaceHolderLayout.setOnClickListener(this);

        mDate.setOnClickListener(this);
        mTime.setOnClickListener(this);
        mLocationBtn.setOnClickListener(this);
        mMapImage.setOnClickListener(this);

        // First picker instances start at today; they are replaced below by the event's own date
        // and time when those parse.
        datePickerDialog = datePickerDialog.newInstance(this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), false);
        timePickerDialog = timePickerDialog.newInstance(this, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false, false);

        int screenW = getData.getScreenW();
        int screenH = getData.getScreenH();

        cameraGalleryModel = new CameraGalleryModel(this, screenW, screenH);
		/* Image */

        displayDateFormat = new SimpleDateFormat("EEE dd/MMM", getData.getCurrentLocale(saveData.getStringData("PREF_LANGUAGE")));
        displayTimeFormat = new SimpleDateFormat("h:mm a", getData.getCurrentLocale(saveData.getStringData("PREF_LANGUAGE")));
        dateSdf = new SimpleDateFormat("dd", getData.getCurrentLocale(saveData.getStringData("PREF_LANGUAGE")));
        monthSdf = new SimpleDateFormat("MMM", getData.getCurrentLocale(saveData.getStringData("PREF_LANGUAGE")));
        mMapImage.setVisibility(View.GONE);
        mMapImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mMapImage.setAdjustViewBounds(true);

        // The cover area and icon are set to the same 5:2 shape used by the crop, so a cropped
        // image fills them exactly.
        LoadResImage.resizeView(mPlaceHolderLayout, getData.getScreenW(), (getData.getScreenW() / 5) * 2);
        LoadResImage.resizeView(mMapImage, getData.getScreenW(), getData.getScreenW());
        LoadResImage.resizeImageView(mEventIcon, getData.getScreenW(), (getData.getScreenW() / 5) * 2);

        mEventIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Only the first media item is shown as the cover; the width is appended to the URL path.
        if (getData.eventData.medias != null && getData.eventData.medias.size() != 0) {
            Glide.with(this).
                    load(Service.getImageUrl(getData.eventData.medias.get(0).mediaUrl) + "/" + (getData.getScreenW())).
                    centerCrop().
                    placeholder(android.R.color.transparent).
                    crossFade().
                    diskCacheStrategy(DiskCacheStrategy.ALL).
                    into(mEventIcon);
            mEventIcon.setVisibility(View.VISIBLE);
        } else mEventIcon.setVisibility(View.INVISIBLE);

        mEventTitle.setText(getData.eventData.message);

        //Time and Date
        try {
            // If either server string fails to parse, the catch skips the rest, so the labels stay
            // empty and serverDate/serverTime stay null.
            Date date = serverDateFormat.parse(getData.eventData.event.date);
            Date time = serverTimeFormat.parse(getData.eventData.event.time);

            mDate.setText(displayDateFormat.format(date));
            mTime.setText(displayTimeFormat.format(time));

            mEventPlaceHolderDate.setText(dateSdf.format(date).toString());
            mEventPlaceHolderMonth.setText(monthSdf.format(date).toString());

            // Re-formatting normalises the strings to the exact server patterns that onDateSet and
            // onTimeSet later combine.
            serverDate = serverDateFormat.format(date);
            serverTime = serverTimeFormat.format(time);

            // Date.getYear() counts from 1900, hence the +1900; getMonth() is zero-based, matching
            // what the picker expects.
            datePickerDialog = datePickerDialog.newInstance(this, date.getYear() + 1900, date.getMonth(), date.getDate(), false);
            timePickerDialog = timePickerDialog.newInstance(this, time.getHours(), time.getMinutes(), false, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }




        mDescription.setText(getData.eventData.event.details);

        // Here both coordinates must be non-zero to count as a set location; otherwise the setup
        // hint shows and longitude/latitude keep their default 0.
        if (getData.eventData.location != null && getData.eventData.location.lat != 0 && getData.eventData.location.lng != 0) {
            mMapImage.setVisibility(View.VISIBLE);
            mAddLocation.setText(getData.eventData.location.address);
            address = getData.eventData.location.address;

            Glide.with(EditEventActivity.this).
                load(getData.getMapImageUrlWithSize(String.valueOf(getData.eventData.location.lat), String.valueOf(getData.eventData.location.lng), getData.getScreenW(), getData.getScreenW())).
                    centerCrop().
                    placeholder(android.R.color.darker_gray).
                    crossFade().
                    diskCacheStrategy(DiskCacheStrategy.ALL).
                    into(mMapImage);

            // Copied into the fields so the map screen opens at the current spot and editEvent
            // resends it unchanged when not edited.
            longitude = getData.eventData.location.lng;
            latitude = getData.eventData.location.lat;
        } else {
            mAddLocation.setText(getString(R.string.setup_location));
            mMapImage.setVisibility(View.GONE);
        }

        // Restores the camera/crop target saved in onSaveInstanceState, so a crop result that
        // arrives after the activity is recreated still finds its file.
        if (savedInstanceState != null && savedInstanceState.getString("photoUri") != null) {
            System.out.println("message = " + savedInstanceState.getString("photoUri"));
            cameraGalleryModel.photoUri = Uri.parse(savedInstanceState.getString("photoUri"));
            cameraGalleryModel.picFile = new File(cameraGalleryModel.photoUri.getPath());
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the URI string is kept; onCreate rebuilds picFile from its path.
        if (cameraGalleryModel.photoUri != null)
            savedInstanceState.putString("photoUri", cameraGalleryModel.photoUri.toString());
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Tapping the cover area opens the in-app gallery; its choice comes back through the
            // ACTION_CUSTOM_GALLERY_SELECTED broadcast, not onActivityResult.
            case R.id.placeholder_layout:
                doPickPhotoAction();
                break;

            case R.id.date:
                try {
                    // The picker is shown only when it has no dialog yet or its dialog is not
                    // showing, so repeated taps do not stack a second copy.
                    if (datePickerDialog == null || (datePickerDialog != null && datePickerDialog.getDialog() == null)) {
                        datePickerDialog.setVibrate(true);
                        // Years run from the current year to the larger of a fixed final year and
                        // next year, so past years cannot be picked.
                        datePickerDialog.setYearRange(cal.get(Calendar.YEAR), Math.max(2028, cal.get(Calendar.YEAR) + 1));

                        datePickerDialog.setCloseOnSingleTapDay(false);
                        datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
                    } else
                    if (!datePickerDialog.getDialog().isShowing()) {
                        datePickerDialog.setVibrate(true);
                        datePickerDialog.setYearRange(cal.get(Calendar.YEAR), Math.max(2028, cal.get(Calendar.YEAR) + 1));

                        datePickerDialog.setCloseOnSingleTapDay(false);
                        datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case R.id.time:
                // Unlike the date branch, this shows the time picker without checking whether it
                // is already visible.
                timePickerDialog.setVibrate(true);
                timePickerDialog.setCloseOnSingleTapMinute(false);
                timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
                break;

            case R.id.map_image:
                Intent intent;
                // APK_TYPE picks between two map editors; both receive the current coordinates,
                // which are 0 when no location is set.
                if(MyApplication.APK_TYPE == 0)
                    intent = new Intent(this, MapEditActivity.class);
                else
                    intent = new Intent(this, GoogleMapEditActivity.class);
                intent.putExtra("longitude", longitude);
                intent.putExtra("latitude", latitude);

                // Started without a result request; a new location reaches this screen only
                // through the ACTION_PAGES_UPDATE_LOCATION broadcast handled by the receiver.
                startActivity(intent);
                break;

            // Same behaviour as tapping the map preview.
            case R.id.location_btn:

                if(MyApplication.APK_TYPE == 0)
                    intent = new Intent(this, MapEditActivity.class);
                else
                    intent = new Intent(this, GoogleMapEditActivity.class);
                intent.putExtra("longitude", longitude);
                intent.putExtra("latitude", latitude);

                startActivity(intent);
                break;
        }

    }

    void editEvent() {
        if (!InternetChecking.isNetworkAvailable(this)) {
            getData.noInternetDialog.show();

        } else {
            // The timer callback runs on timeout, closing the spinner and showing the connection
            // error; both result callbacks stop it.
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.loadingDismiss();
                    DialogValidation.showOneButtonDialog(EditEventActivity.this, R.string.unable_to_connect);
                }
            });
            DialogValidation.loadingShow(this);

            // Both stay null when no new cover was cropped, so the existing media is left
            // untouched.
            File file[] = null;
            ArrayList<String> removeMediaIDs = null;
            String title = mEventTitle.getText().toString();
            String description = mDescription.getText().toString();
            // With no location these become "0.0".
            String lng = String.valueOf(longitude);
            String lat = String.valueOf(latitude);

            if (avatarUri != null && avatarUri.toString().trim().length() != 0) {
                file = new File[]{
                        new File(avatarUri.getPath()),
                };

                // With a new cover, the first existing media id is listed for removal so the
                // upload replaces it instead of adding a second image.
                if (getData.eventData.medias != null && getData.eventData.medias.size() != 0) {
                    removeMediaIDs = new ArrayList<>();
                    removeMediaIDs.add(getData.eventData.medias.get(0).id.toString());
                }
            }

            // serverDate and serverTime are sent as last accepted by the pickers, so rejected past
            // choices never reach the server.
            Service.editEvent(getData.eventData.id.toString(), file, removeMediaIDs, title, description, serverDate, serverTime, pageId, address, lat, lng, new DataHandler<SocialFeedCovers>(SocialFeedCovers.class) {
                @Override
                public void onSuccess(SocialFeedCovers data) {
                    // Code 0 means success; any other code gets the same error dialog as a network
                    // failure.
                    if (data.code == 0) {
                        // The shared event data is replaced with the server's copy so other
                        // screens reading getData.eventData see the edit.
                        getData.eventData = data.socialFeed;
                        DialogValidation.showOneButtonDialog(EditEventActivity.this, R.string.edit_event_success, new MyAction() {
                            @Override
                            public void onSuccess() {
                                super.onSuccess();
                                finish();
                                Intent intent = new Intent();
                                // A refresh broadcast is sent at once below and again when the
                                // user closes the success dialog, so the feed list refreshes
                                // twice.
                                intent.setAction("ACTION_NEW_FEED_LIST_REFRESH");
                                sendBroadcast(intent);
                            }
                        });

                        Intent intent = new Intent();
                        intent.setAction("ACTION_NEW_FEED_LIST_REFRESH");
                        sendBroadcast(intent);
                        getData.hideKeyboard(EditEventActivity.this);
                    } else {
                        DialogValidation.showOneButtonDialog(EditEventActivity.this, R.string.unable_to_connect);
                    }

                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                    DialogValidation.showOneButtonDialog(EditEventActivity.this, R.string.unable_to_connect);
                }
            });
        }
    }

    /**
     * Single-image mode; the className extra lets the broadcast handler tell whether this screen
     * started the pick.
     */
    private void doPickPhotoAction() {
        Intent intent = new Intent(this, CustomGalleryActivity.class);
        intent.putExtra(MediaChooserConstants.CHOOSE_TYPE, MediaChooserConstants.CHOOSE_SINGLE);
        intent.putExtra(MediaChooserConstants.GALLERY_TYPE, MediaChooserConstants.GALLERY_IMAGE);

        intent.putExtra("className", this.getClass().getSimpleName());

        startActivity(intent);
    }

    private void selectConfirmPicture() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.confirm_set_page_picture));
        // Declining drops the cropped cover, so editEvent keeps the existing media; the icon is
        // cleared rather than restored to the old image.
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                avatarUri = null;
                mEventIcon.setImageBitmap(null);
            }
        });
        // Accepting needs no action because avatarUri is already set by the crop result.
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("have call");
        // Notice that we build the sending intent in here
        Intent myIntent = new Intent();
        // Every result, cancelled or not, is rebroadcast with the request code as its action.
        myIntent.setAction(String.valueOf(requestCode));
        sendBroadcast(myIntent);

        if (resultCode != RESULT_CANCELED) {
            // Camera capture
            if (requestCode == 1002) {
                try {
                    // The photo is rotated upright and saved back to the same file before
                    // cropping, so the crop starts from a correctly oriented image.
                    Bitmap bitmap = cameraGalleryModel.rotatedImage(SDService.downloadPath("avatar.jpg"));
                    cameraGalleryModel.saveImage(bitmap, SDService.downloadPath("avatar.jpg"), new MyAction() {
                                @Override
                                public void onSuccess() {

                                    System.out.println("ERROR2");
                                    Intent intent = cameraGalleryModel.getCropImageIntent(5, 2, getData.getScreenW(), (getData.getScreenW() / 5) * 2);

                                    startActivityForResult(intent, 1004);
                                }
                            }
                    );

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            if (data != null) {


                // Picked from gallery
                if (requestCode == 1003) {
                    cameraGalleryModel.sampleSize = 0;
                    cameraGalleryModel.imageFitter(data.getData(), SDService.downloadPath("avatar.jpg"), new MyAction() {
                        @Override
                        public void onSuccess() {
                            Intent intent = cameraGalleryModel.getCropImageIntent(5, 2, getData.getScreenW(), (getData.getScreenW() / 5) * 2);

                            startActivityForResult(intent, 1004);
                        }
                    });

                }

                try {

                    // Cropped image
                    if (requestCode == 1004 ) {
                        // The crop writes to cameraGalleryModel.photoUri, which onCreate may have
                        // restored after recreation; with no URI nothing changes.
                        if (cameraGalleryModel.photoUri != null) {
                            avatarUri = cameraGalleryModel.photoUri;

                            Bitmap bitmap = cameraGalleryModel.decodeUriAsBitmap(cameraGalleryModel.photoUri);

                            // avatarUri is set before decoding, so it stays set even when the
                            // bitmap cannot be decoded and no confirmation is asked.
                            if (bitmap != null) {
                                mEventIcon.setVisibility(View.VISIBLE);
                                mEventIcon.setImageBitmap(bitmap);
                                selectConfirmPicture();
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_event_button, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_menu_next:
                // The title is checked before the description, so a form with both blank reports
                // only the title error.
                if (mEventTitle.getText().toString().trim().length() != 0) {
                    if (mDescription.getText().toString().trim().length() != 0) {
                     editEvent();
                    } else {
                        DialogValidation.showOneButtonDialog(this, R.string.create_event_error2);
                    }
                } else {
                    DialogValidation.showOneButtonDialog(this, R.string.create_event_error1);
                }
                break;
            // Any other item, such as the toolbar back button, hides the keyboard and closes the
            // screen without saving.
            default:
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
                break;

        }
        // Every item is reported as handled, so no item reaches the default handling.
        return (true);

    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        datePickerDialog = DatePickerDialog.newInstance(this, year, month, day, false);
        // Picker months are zero-based, so month 0 becomes 1; parts are not zero-padded, so day 7
        // of month 3 gives "3-7", which the numeric parse still accepts.
        confirmDate = year + "-" + (month + 1) + "-" + day;

        try {
            // Combines the picked day with the current serverTime; if serverTime is null the parse
            // fails, the catch runs and nothing changes.
            Date date = compareDateFormat.parse(confirmDate + ' ' + serverTime);
            // Only a moment later than now is accepted; an earlier one shows the error and keeps
            // the previous date, and a moment exactly equal to now does neither.
            if (new Date().before(date)) {
                serverDate = serverDateFormat.format(date);
                mDate.setText(displayDateFormat.format(date));

                mEventPlaceHolderDate.setText(dateSdf.format(date).toString());
                mEventPlaceHolderMonth.setText(monthSdf.format(date).toString());
                System.out.println("compareDateFormat = " + compareDateFormat.format(date));
            } else if (new Date().after(date)) {
                DialogValidation.showOneButtonDialog(EditEventActivity.this, R.string.event_date_error);
                System.out.println("Error 111 = " + serverDate + serverTime);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        timePickerDialog = timePickerDialog.newInstance(this, hourOfDay, minute, false, false);
        System.out.println("hourOfDay = " + hourOfDay);
        // hourOfDay is on the 24-hour clock. Minutes are not padded, so 9 and 5 give "9:5:00",
        // which still parses; serverTime is re-formatted to the "HH:mm:ss" shape.
        confirmTime = hourOfDay + ":" + minute + ":00";
        try {
            // Checks the new time against the kept serverDate, so picking a past hour on today's
            // date is rejected while the same hour on a later day is accepted.
            Date date = compareDateFormat.parse(serverDate + ' ' + confirmTime);
            if (new Date().before(date)) {
                // Re-formatting through serverTimeFormat stores a zero-padded "HH:mm:ss" string
                // even though confirmTime is not padded.
                serverTime = serverTimeFormat.format(date);
                mTime.setText(displayTimeFormat.format(date));
                System.out.println("compareDateFormat = " + compareDateFormat.format(date));
            } else if (new Date().after(date)) {
                DialogValidation.showOneButtonDialog(EditEventActivity.this, R.string.event_date_error);
                System.out.println("Error 222 = " + serverDate + serverTime);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
