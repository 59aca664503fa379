/*
 * Shows and edits the user's profile, then uploads the result. onCreate fills the form from
 * jUserProfile, and tapping the age field opens a date picker whose chosen date is written back as
 * day-month-year text. To change the avatar, the screen opens a custom gallery. The gallery's
 * selection comes back as a broadcast, which leads to a fit step and then a crop activity (request
 * 1004); onActivityResult shows the cropped image and keeps its URI. updateProfile sends the text
 * fields and that image to the service, stores parts of the reply in preferences, closes the
 * screen and broadcasts ACTION_UPDATE_PROFILE. The broadcast receiver is registered in onResume
 * and removed in onDestroy.
 */
package com.oblalor.speedgcn.view.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.constant.AppConstant;
import com.oblalor.speedgcn.custom.ui.gallery.CustomGalleryActivity;
import com.oblalor.speedgcn.custom.ui.gallery.MediaChooserConstants;
import com.oblalor.speedgcn.model.CameraGalleryModel;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SDService;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JUserProfileCover;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EditProfileActivity extends MyActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Set to this in onCreate; it is used for Glide loads, dialogs and casts to Activity when
     * hiding the keyboard.
     */
    Context context;
    @Bind(R.id.confirm)
    TextView confirm;
    @Bind(R.id.arrow2)
    TextView confirmArrow;
    @Bind(R.id.realName)
    EditText mName;
    @Bind(R.id.address)
    EditText mAddress;
    @Bind(R.id.age)
    TextView mAge;
    @Bind(R.id.industry)
    EditText mIndustry;
    @Bind(R.id.company)
    EditText mCompany;
    @Bind(R.id.position)
    EditText mPosition;
    @Bind(R.id.workingLocation)
    EditText mWorkLocation;
    @Bind(R.id.avatar)
    ImageView avatar;
    @Bind(R.id.doneBtn)
    TextView done;

    File file;
    /**
     * Set only when a crop result (request 1004) arrives. If no crop has finished, it is null: the
     * exception this causes in updateProfile is caught, and the profile is sent without an avatar
     * file.
     */
    Uri avatarUri;
    /**
     * Built in onCreate with the screen size and used for fitting, rotating, cropping and decoding
     * the avatar image. doPickPhotoAction's camera branch replaces it with an 80 by 80 instance.
     */
    CameraGalleryModel cameraGalleryModel;
    String videoPath;
    List<String> imagePath;
    /**
     * Keeps onResume from registering the same receiver again each time the screen returns to the
     * foreground.
     */
    private boolean receiverRegistered;
    // Receives the image picked in the custom gallery and opens the crop screen for it
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the gallery-selection action is handled; any other action just falls through to
            // the intent reset below.
            if (intent.getAction().equals("ACTION_CUSTOM_GALLERY_SELECTED")) {
                // The gallery sends this broadcast to every registered screen, so a pick is acted
                // on only when its className extra matches this activity's simple name, which
                // chooseAvatar sends.
                if (EditProfileActivity.this.getClass().getSimpleName().equals(intent.getStringExtra("className"))) {
                    ArrayList<String> imagePathList = intent.getStringArrayListExtra("imagePathList");
                    // A null or empty list means nothing was picked, and then no crop is started.
                    // Only the first path is used, matching the single-choice gallery mode.
                    if (imagePathList != null && imagePathList.size() != 0) {
                        cameraGalleryModel.sampleSize = 0;
                        // Fits the picked image into avatar.jpg in the download folder. The crop
                        // screen opens only once that write reports success.
                        cameraGalleryModel.imageFitter(Uri.fromFile(new File(imagePathList.get(0))), SDService.downloadPath("avatar.jpg"), new MyAction() {
                            @Override
                            public void onSuccess() {
                                // The two size arguments are half the screen width, found by
                                // shifting right by one: a 1080-pixel-wide screen gives 540.
                                Intent intent = cameraGalleryModel.getCropImageIntent(1, 1, getData.getScreenW() >> 1, getData.getScreenW() >> 1);
                                startActivityForResult(intent, 1004);
                            }
                        });
                    }
                }
            }
            // Replaces the activity's intent with an empty one after every broadcast, so later
            // getIntent calls see none of the extras that first started the screen.
            setIntent(new Intent());
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver was never registered, for example when
        // registration failed in onResume; the empty catch absorbs that.
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {

        // The keyboard is hidden after the back press has been handled, using whatever view still
        // holds focus.
        super.onBackPressed();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (((Activity) context).getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onResume() {
        super.onResume();
        getData.removeChatNotification();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_CUSTOM_GALLERY_SELECTED");

        try {
            if (!receiverRegistered) {
                // Delivery is limited to senders that hold AppConstant.BROADCAST_PERMISSION. Any
                // failure to register is swallowed, and the flag then stays false, so the next
                // onResume tries again.
                registerReceiver(broadcastReceiver, intentFilter, AppConstant.BROADCAST_PERMISSION, null);
                receiverRegistered = true;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the views are
        // inflated with it.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // Must run before any bound field is touched below, since until then those fields are
        // null.
        ButterKnife.bind(this);

        context = this;
        setToolBarsName(R.string.my_profile);
        cameraGalleryModel = new CameraGalleryModel(EditProfileActivity.this, getData.getScreenW(), getData.getScreenH());
        // Deletes any leftover avatar.jpg so each visit starts without an image from an earlier
        // one.
        file = new File(SDService.downloadPath("avatar.jpg"));
        if (file.exists()) {
            file.delete();
        }
        LoadResImage.resizeImageView(avatar, getData.getAvatarSize(), getData.getAvatarSize());
        // done is not bound to a method by the view binder, so its click handler is set here.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateProfile();
            }
        });
        // With no cached profile, the form stays empty and datePickerDialog stays null until
        // selectDate creates it.
        if (jUserProfile != null) {
            initView(jUserProfile);
        }
    }


    /**
     * Fills the avatar and the seven text fields from the profile, then builds the date picker
     * from the age text.
     */
    public void initView(JUserProfileCover data) {
        Glide.clear(avatar);
        // The Glide signature is the avatar's date, so a cached image is reused until that date
        // changes. An empty string is used when there is no avatar.
        Glide.with(context)
                .load(Service.getUserIconAbsoluteUrl(data.result.user.userID))
                .signature(new StringSignature(data.result.user.avatar != null ? data.result.user.avatar.date : "")).placeholder(R.mipmap.placeholder_user)
                .centerCrop().crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideRoundTransform(context, 10)).into(avatar);

        // A null or empty value is passed as null, which leaves the field blank rather than
        // showing the text "null".
        mName.setText((data.result.user.displayName != null && data.result.user.displayName.length() != 0) ? data.result.user.displayName : null);
        mAddress.setText(data.result.address != null && data.result.address.length() != 0 ? data.result.address : null);
        mAge.setText(data.result.age != null && data.result.age.length() != 0 ? data.result.age : null);
        mIndustry.setText(data.result.professionJson != null && data.result.professionJson.length() != 0 ? data.result.professionJson : null);
        mWorkLocation.setText(data.result.workAddress != null && data.result.workAddress.length() != 0 ? data.result.workAddress : null);
        mCompany.setText(data.result.companyName != null && data.result.companyName.length() != 0 ? data.result.companyName : null);
        mPosition.setText(data.result.position != null && data.result.position.length() != 0 ? data.result.position : null);
        try {
            // The age text is read as dd-MM-yyyy. Date.getYear counts from 1900 and getMonth is
            // zero-based, which matches the picker's month index: "05-03-1990" gives year
            // 90+1900=1990, month index 2 and day 5.
            Date date = displayDateFormat.parse(mAge.getText().toString());
            datePickerDialog = DatePickerDialog.newInstance(this, date.getYear() + 1900, date.getMonth(), date.getDate(), false);
        } catch (ParseException e) {
            e.printStackTrace();
            // If the text can't be parsed, including when it is blank, the picker opens in the
            // current year with month index 1 and day 1.
            datePickerDialog = DatePickerDialog.newInstance(this, cal.get(Calendar.YEAR), 1, 1, false);
        } catch (Exception e) {
            // Any other exception falls back to the same default date.
            datePickerDialog = DatePickerDialog.newInstance(this, cal.get(Calendar.YEAR), 1, 1, false);
        }
    }

    DatePickerDialog datePickerDialog;
    /**
     * Captured once when the activity is created. It supplies the current year for the default
     * date, for the year range and for the age calculation.
     */
    Calendar cal = Calendar.getInstance();
    public final static String DATEPICKER_TAG = "datepicker";
    /**
     * Both initView and onDateSet read dates with this pattern, and onDateSet writes the field
     * text in the same day-month-year order.
     */
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd-MM-yyyy");

    @OnClick(R.id.age)
    void selectDate() {
        try{
            // A picker with no Dialog has not been shown yet, so it is set up and shown. Otherwise
            // it is shown only when not already visible, which keeps repeated taps from showing
            // the fragment twice.
            if (datePickerDialog == null || datePickerDialog.getDialog() == null) {
                if (datePickerDialog == null) {
                    datePickerDialog = DatePickerDialog.newInstance(this, cal.get(Calendar.YEAR), 1, 1, false);
                }
                datePickerDialog.setVibrate(true);
                // Limits the picker to the last hundred years: if cal's year is Y, years Y-100
                // through Y can be chosen.
                datePickerDialog.setYearRange(cal.get(Calendar.YEAR) - 100, cal.get(Calendar.YEAR));
                datePickerDialog.setCloseOnSingleTapDay(false);
                datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
            } else {
                if (!datePickerDialog.getDialog().isShowing()) {
                    datePickerDialog.setVibrate(true);
                    datePickerDialog.setYearRange(cal.get(Calendar.YEAR) - 100, cal.get(Calendar.YEAR));
                    datePickerDialog.setCloseOnSingleTapDay(false);
                    datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    String confirmDate;

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, year, monthOfYear, dayOfMonth, false);
        // Month indices are zero-based, so one is added, and no zero-padding is applied: day 5,
        // month index 2, year 1990 become "5-3-1990". displayDateFormat still parses that, because
        // its numeric fields accept fewer digits when parsing.
        confirmDate = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;

        try {
            // The text is parsed back first, and the field is updated only if that succeeds; an
            // exception leaves the old text in place.
            Date date = displayDateFormat.parse(confirmDate);
            Date currentDate = new Date(cal.getTimeInMillis());
            int age = currentDate.getYear() - date.getYear();
            mAge.setText(confirmDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @OnClick({R.id.confirm, R.id.arrow2})
    void confirmation() {
        // Both the confirm label and its arrow lead here, through the view binder.
        Intent intent = new Intent(this, ConfirmActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.avatar)
    void chooseAvatar() {
        // Asks for a single image. The className extra is what the broadcast receiver checks
        // before acting on the gallery's reply.
        Intent visionIntent = new Intent(this, CustomGalleryActivity.class);
        visionIntent.putExtra(MediaChooserConstants.CHOOSE_TYPE, MediaChooserConstants.CHOOSE_SINGLE);
        visionIntent.putExtra(MediaChooserConstants.GALLERY_TYPE, MediaChooserConstants.GALLERY_IMAGE);
        visionIntent.putExtra("className", getClass().getSimpleName());
        startActivity(visionIntent);
    }

    /**
     * Offers the choices from R.array.pick_image. Index 0 takes a photo into avatar.jpg when
     * external storage is mounted, and index 1 opens the custom gallery.
     */
    private void doPickPhotoAction() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(R.array.pick_image, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        String state = Environment.getExternalStorageState();
                        if (Environment.MEDIA_MOUNTED.equals(state)) {
                            System.out.println("cameraGalleryModel = " + cameraGalleryModel);
                            System.out.println("File = " + new File(SDService.downloadPath("avatar.jpg")));
                            // The model is rebuilt with an 80 by 80 size. Its picFile and photoUri
                            // point at avatar.jpg, so the camera writes its photo there.
                            cameraGalleryModel = new CameraGalleryModel(context, 80, 80);
                            cameraGalleryModel.picFile = new File(SDService.downloadPath("avatar.jpg"));
                            if (!cameraGalleryModel.picFile.exists()) {
                                try {
                                    // The file is created ahead of the capture so the camera's
                                    // output URI points at an existing file; a failure is only
                                    // logged.
                                    cameraGalleryModel.picFile.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            cameraGalleryModel.photoUri = Uri.fromFile(cameraGalleryModel.picFile);
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraGalleryModel.photoUri);
                            // Request 1002 is handled in onActivityResult, which rotates the saved
                            // photo and then starts the crop.
                            startActivityForResult(intent, 1002);
                            avatar.setImageURI(Uri.fromFile(cameraGalleryModel.picFile));
                        }
                        break;
                    case 1:
                        Intent intent = new Intent(EditProfileActivity.this, CustomGalleryActivity.class);
                        intent.putExtra("videoPath", videoPath);
                        intent.putExtra(MediaChooserConstants.CHOOSE_TYPE, MediaChooserConstants.CHOOSE_SINGLE);
                        intent.putExtra(MediaChooserConstants.GALLERY_TYPE, MediaChooserConstants.GALLERY_IMAGE);
                        intent.putStringArrayListExtra("imagePathList", (ArrayList<String>) imagePath);
                        intent.putExtra("className", EditProfileActivity.this.getClass().getSimpleName());
                        startActivity(intent);
                        break;
                }
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("have call");
        // Every result, even a cancelled one, is broadcast with the request code as its action
        // string; for example, a crop result goes out as action "1004".
        Intent myIntent = new Intent();
        myIntent.setAction(String.valueOf(requestCode));
        sendBroadcast(myIntent);
        // A cancelled result skips everything below, so the previous avatar and avatarUri stay as
        // they were.
        if (resultCode != RESULT_CANCELED) {
            // This branch sits outside the null check on data because the camera writes to
            // EXTRA_OUTPUT rather than returning the image in data. The photo is rotated and saved
            // over avatar.jpg before the crop starts.
            if (requestCode == 1002) {
                try {
                    cameraGalleryModel.saveImage(cameraGalleryModel.rotatedImage(SDService.downloadPath("avatar.jpg")), SDService.downloadPath("avatar.jpg"), new MyAction() {
                        @Override
                        public void onSuccess() {
                            System.out.println("ERROR2");
                            Intent intent = cameraGalleryModel.getCropImageIntent(1, 1, getData.getScreenW() >> 1, getData.getScreenW() >> 1);
                            startActivityForResult(intent, 1004);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (data != null) {

                // For request 1003, the returned content URI is fitted into avatar.jpg and then
                // cropped, the same way as the gallery broadcast.
                if (requestCode == 1003) {
                    cameraGalleryModel.sampleSize = 0;

                    cameraGalleryModel.imageFitter(data.getData(), SDService.downloadPath("avatar.jpg"), new MyAction() {
                        @Override
                        public void onSuccess() {
                            Intent intent = cameraGalleryModel.getCropImageIntent(1, 1, getData.getScreenW() >> 1, getData.getScreenW() >> 1);
                            startActivityForResult(intent, 1004);
                        }
                    });
                }
                try {
                    // The cropped image is read from cameraGalleryModel.photoUri, not from data.
                    // Decoding it checks that the image is readable, and only then is its URI
                    // shown; avatarUri is set even if decoding fails.
                    if (requestCode == 1004 && cameraGalleryModel.photoUri != null) {
                        avatarUri = cameraGalleryModel.photoUri;
                        Bitmap bitmap = cameraGalleryModel.decodeUriAsBitmap(cameraGalleryModel.photoUri);
                        MyApplication.printLog("avatarUri = " + avatarUri);
                        MyApplication.printLog("bitmap 1= " + bitmap);
                        if (bitmap != null) {
                            Glide.clear(avatar);
                            // The time-based signature makes Glide skip any cached copy stored for
                            // the same file path, so the newly cropped image is what appears.
                            Glide.with(context)
                                    .load(new File(avatarUri.getPath()))
                                    .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                                    .placeholder(R.mipmap.placeholder_user)
                                    .centerCrop()
                                    .crossFade()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(avatar);

                            MyApplication.printLog("bitmap 2= " + bitmap);
                            MyApplication.printLog("bitmap 3= " + bitmap);

                        }
                    }
                } catch (Exception e) {
                    MyApplication.printLog("bitmap error= " + e.toString());
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Without a network connection, it shows a dialog whose confirm action opens the device
     * settings. Otherwise it starts a timeout timer, shows a loading dialog and sends the edit
     * request.
     */
    public void updateProfile() {

            if (!InternetChecking.isNetworkAvailable(this)) {
            DialogValidation.noInternetDialog(this, new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    if (Build.VERSION.SDK_INT > 13) { //Api level 14
                        Intent intent = new Intent("android.settings.SETTINGS");
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }
            });
        } else {
            // If the timer fires before a reply, it shows the connection error and hides the
            // loading dialog. Both callbacks below stop it.
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(EditProfileActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
            DialogValidation.loadingShow(this);
            // A one-element array is used so the anonymous callback can read and later replace the
            // file reference, which a plain local variable would not allow.
            final File[] file = {null};
            try {
                // If avatarUri is null or its path is blank, file[0] stays null and no avatar is
                // sent.
                if (avatarUri.getPath() != null && avatarUri.getPath().trim().length() != 0) {
                    file[0] = new File(avatarUri.getPath());
                }
            } catch (Exception e) {

            }


            // Sends the raw text of the seven fields. The age goes in the day-month-year form the
            // date picker writes.
            Service.editProfile(mName.getText().toString(),
                    file[0],
                    mAddress.getText().toString(),
                    mAge.getText().toString(),
                    mIndustry.getText().toString(),
                    mWorkLocation.getText().toString(),
                    mCompany.getText().toString(),
                    mPosition.getText().toString(),
                    new DataHandler<JUserProfileCover>(JUserProfileCover.class) {
                        @Override
                        public void onSuccess(JUserProfileCover data) {
                            // Only code 0 counts as success; any other code shows the connection
                            // error and keeps the screen open.
                            if (data.code == 0) {
                                jUserProfile = data;
                                saveData.saveStringData("PREF_USER_ID", data.result.user.userID);
                                saveData.saveStringData("PREF_NICKNAME", data.result.user.displayName);
                                saveData.saveStringData("PREF_USERNAME", data.result.user.displayName);
                                // Assumes the reply has at least one login ID, since the first
                                // entry is read without a check.
                                saveData.saveStringData("PREF_LOGIN_ID", data.result.user.loginIDs.get(0).loginID);
                                saveData.saveStringData("PREF_LOGINTYPE", data.result.user.loginIDs.get(0).loginType);
                                saveData.saveStringData("PREF_SHOW_PHONE", String.valueOf(data.result.user.showPhoneNumber));
                                saveData.saveStringData("PREF_SHOW_EMAIL", String.valueOf(data.result.user.showEmail));
                                MyApplication.printLog("fill in = " + saveData.getBooleanData("PREF_FILL_IN_ALL_INFO"));
                                // The completeness check runs only until PREF_FILL_IN_ALL_INFO has
                                // been set once. It receives the file that was actually sent,
                                // before file[0] is reused below.
                                if (!saveData.getBooleanData("PREF_FILL_IN_ALL_INFO")) {
                                    checkFullyUpdate(file[0]);
                                }
                                // file[0] is reused here to delete avatar.jpg, so the next visit
                                // starts without it.
                                file[0] = new File(SDService.downloadPath("avatar.jpg"));
                                if (file[0].exists()) {
                                    file[0].delete();
                                }
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (((Activity) context).getCurrentFocus() != null)
                                    imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                // The screen closes first, and then ACTION_UPDATE_PROFILE is
                                // broadcast to announce that the profile changed.
                                finish();
                                Intent intent = new Intent();
                                intent.setAction("ACTION_UPDATE_PROFILE");
                                sendBroadcast(intent);
                            } else {
                                DialogValidation.showOneButtonDialog(EditProfileActivity.this, R.string.unable_to_connect);
                            }
                            getData.stopAPICountDownTimer();
                            DialogValidation.loadingDismiss();
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            getData.stopAPICountDownTimer();
                            DialogValidation.showOneButtonDialog(EditProfileActivity.this, R.string.unable_to_connect);
                            DialogValidation.loadingDismiss();
                        }
                    });
        }

    }

    /**
     * Sets PREF_FILL_IN_ALL_INFO when all seven fields are non-blank after trimming and an avatar
     * condition holds. That condition holds when a new file was sent, when there is no profile or
     * no avatar, or when the avatar's mediaUrl is non-null and non-blank. The inner null test
     * reduces to that last case. jUserProfile has already been replaced by the server's reply when
     * this runs. Example: every field filled, no new file and a mediaUrl of "  " gives false, so
     * the flag stays unset.
     */
    void checkFullyUpdate(File file) {
        if (mName.getText().toString().trim().length() != 0 &&
                mAddress.getText().toString().trim().length() != 0 &&
                mAge.getText().toString().trim().length() != 0 &&
                mIndustry.getText().toString().trim().length() != 0 &&
                mWorkLocation.getText().toString().trim().length() != 0 &&
                mCompany.getText().toString().trim().length() != 0 &&
                mPosition.getText().toString().trim().length() != 0 &&
                (
                        file != null ||
                                jUserProfile == null
                                || jUserProfile.result.user.avatar == null
                                || (jUserProfile.result.user.avatar.mediaUrl != null
                                && (jUserProfile.result.user.avatar.mediaUrl == null || jUserProfile.result.user.avatar.mediaUrl.trim().length() != 0)
                                )
                )) {
            MyApplication.printLog("Success");
            saveData.saveBooleanData("PREF_FILL_IN_ALL_INFO", true);
        }
    }

}
