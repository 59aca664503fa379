/*
 * Collects a contest entry form (child's name, birth date and age, guardian, IC number with an IC
 * image, a video title and a trimmed video, plus terms acceptance) and uploads it through
 * ServiceHttpPost. Picked media comes back by broadcast: CustomGalleryActivity answers with
 * ACTION_CUSTOM_GALLERY_SELECTED, and a chosen video is sent on to VideoTrimActivity, which
 * answers with ACTION_TRIM_VIDEO_SUCCESS and the trim bounds. The pay-and-submit button checks the
 * fields in a fixed order. It then uploads at once if the compressed file exists, or transcodes
 * through TrimVideo first. The form is written to a comma-separated preference string in onDestroy
 * and read back at the end of onCreate, so both methods must agree on field order.
 */
package com.oblalor.speedgcn.view.gb.page;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.oblalor.speedgcn.R;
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
import com.oblalor.speedgcn.model.ServiceHttpPost;
import com.oblalor.speedgcn.model.TrimVideo;
import com.oblalor.speedgcn.model.VideoFrame;
import com.oblalor.speedgcn.model.json.JPaymentMethods;
import com.oblalor.speedgcn.model.json.JPaymentMethodsCover;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.view.VideoTrimActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the single click listener for the form views and as the listener for the birth date
 * picker.
 */
public class GBSubmitVideoActivity extends MyActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    /**
     * Fragment tag under which the date picker is shown through the support fragment manager.
     */
    public static final String DATEPICKER_TAG = "datepicker";
    private static final float GESTURE_THRESHOLD_DIP = 12.0F;

    EditText mGBSubmitVideoName, mGBSubmitVideoGuardianName, mGBSubmitVideoGuardianRelations, mGBSubmitVideoICNum, mGBSubmitVideoVideoTitle;
    TextView mGBSubmitVideoDateOfBirth, mGBSubmitVideoAge, mGBSubmitVideoUploadICBtn,
            mGBSubmitVideoUploadVideoBtn, mGBSubmitVideoTnC, mGBPayAndSubmitBtn, mGBVideoUploadWarning;
    /**
     * Holds the video thumbnail and play icon. It stays hidden until a trim result arrives or a
     * stored draft has a video path, and tapping it reopens the trimmer.
     */
    RelativeLayout mVideoLauyout;
    ImageView mVideoThumbnail, mVideoPlayBtn, mICImage;
    CheckBox mCheckBox;


    /**
     * Read from the launching intent in onCreate; pagesId and categoryId are sent with the upload.
     */
    String categoryId, pagesId, videoType;

    /**
     * videoPath is the gallery source handed to the trimmer and trimVideoPath is the trimmer's
     * output. serverDate is the birth date in server format, and serverVideoLength is the length
     * limit as a digit string taken from preferences.
     */
    String videoPath, trimVideoPath, serverDate, serverVideoLength;
    /**
     * Boxed so that null can mean no trim has happened yet; storeLatestData writes "null" for a
     * null minimum and for a null or zero maximum.
     */
    Long videoTrimMin, videoTrimMax;
    /**
     * Set when an IC image has been fitted or restored; submission requires it to be non-null and
     * non-blank.
     */
    Uri avatarUri;

    DatePickerDialog datePickerDialog;
    CameraGalleryModel cameraGalleryModel;

    float scale;
    /**
     * Age bounds from the intent, defaulting to 3 and 7, which set the selectable birth years.
     */
    int startAge, endAge;

    /**
     * Unpadded year-month-day string built in onDateSet before it is parsed.
     */
    String confirmDate, title;

    /**
     * The payment method dialog, kept so commentListDialogBox can avoid opening a second one while
     * it is showing.
     */
    AlertDialog alert;
    /**
     * Keeps onResume from registering the receiver again after each pause.
     */
    boolean receiverRegistered;
    /**
     * The first format parses the picked date and shows it on screen; the second adds a time part
     * for the server.
     */
    SimpleDateFormat compareDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Captured once when the activity is created, so "today" for the age and year range does not
     * move while the screen is open.
     */
    Calendar cal = Calendar.getInstance();
    /**
     * Fixed output files: trimedVideo is the transcoder output that gets uploaded, and the
     * existence of videoCompressPath decides whether pay-and-submit transcodes again.
     */
    String trimedVideo = SDService.downloadPath("videoTrim.mp4");
    String videoCompressPath = SDService.downloadPath("videoCompress.mp4");


    /**
     * Span over the terms text: it colours the link without an underline and opens GBTnCActivity
     * with the terms link stored in preferences.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#1f96dd"));
            ds.setUnderlineText(false);    // set to false to remove underline
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(GBSubmitVideoActivity.this, GBTnCActivity.class);
            intent.putExtra("ViewLink", saveData.getStringData("PREF_GOLDEN_BELL_TNC"));
            startActivity(intent);
        }
    }

    /**
     * Registered in onResume and unregistered only in onDestroy, so gallery and trim results still
     * arrive while another activity covers this one.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {

            switch (intent.getAction()) {
                case "ACTION_PAYMENT_SUCCESS":

                    // The success and failure dialogs do the same thing on confirm: close the
                    // form, delete the compressed file and broadcast
                    // ACTION_GB_SUBMIT_VIDEO_SUCCESS.
                    DialogValidation.showOneButtonDialog(GBSubmitVideoActivity.this, R.string.payment_success, new MyAction() {
                        @Override
                        public void onSuccess() {
                            super.onSuccess();
                            finish();
                            File file = new File(videoCompressPath);
                            if (file.exists())
                                file.delete();
                            Intent intent = new Intent();
                            intent.setAction("ACTION_GB_SUBMIT_VIDEO_SUCCESS");
                            sendBroadcast(intent);
                        }
                    });
                    break;
                case "ACTION_PAYMENT_FAILED":

                    DialogValidation.showOneButtonDialog(GBSubmitVideoActivity.this, R.string.payment_failed, new MyAction() {
                        @Override
                        public void onSuccess() {
                            super.onSuccess();
                            finish();
                            File file = new File(videoCompressPath);
                            if (file.exists())
                                file.delete();
                            Intent intent = new Intent();
                            intent.setAction("ACTION_GB_SUBMIT_VIDEO_SUCCESS");
                            sendBroadcast(intent);
                        }
                    });
                    break;
                case "ACTION_CUSTOM_GALLERY_SELECTED":

                    // The gallery broadcast reaches every registered receiver, so the simple class
                    // name sent in the picker intent is compared here and only the screen that
                    // asked reacts.
                    if (GBSubmitVideoActivity.this.getClass().getSimpleName().equals(intent.getStringExtra("className"))) {
                        boolean isVideo = intent.getBooleanExtra("isVideo", false);
                        ArrayList<String> imagePathList = intent.getStringArrayListExtra("imagePathList");

                        if (isVideo) {
                            String videoDuration = intent.getStringExtra("videoDuration");
                            videoPath = intent.getStringExtra("videoPath");
                            System.out.println("videoPath = " + videoPath);


                            // The chosen video is not used directly; it goes to the trimmer, whose
                            // result comes back as ACTION_TRIM_VIDEO_SUCCESS.
                            if (videoPath != null) {
                                Intent trimIntent = new Intent(GBSubmitVideoActivity.this, VideoTrimActivity.class);
                                trimIntent.putExtra("videoPath", videoPath);
                                trimIntent.putExtra("videoDuration", videoDuration);
                                startActivity(trimIntent);
                            }
                        } else {
                            // Only the first path is used, matching the single-choice picker
                            // request.
                            if (imagePathList != null && imagePathList.size() != 0) {
                                // sampleSize is reset before each fit, and the old avatar.jpg is
                                // deleted so the fitted output takes its place.
                                cameraGalleryModel.sampleSize = 0;
                                File file = new File(SDService.downloadPath("avatar.jpg"));
                                if (file.exists())
                                    file.delete();

                                cameraGalleryModel.imageFitter(Uri.fromFile(new File(imagePathList.get(0))), SDService.downloadPath("avatar.jpg"), new MyAction() {
                                    @Override
                                    public void onSuccess() {
                                        // imageFitter leaves its result in photoUri; copying it to
                                        // avatarUri marks the IC image as present for validation.
                                        avatarUri = cameraGalleryModel.photoUri;
                                        Bitmap bitmap = cameraGalleryModel.decodeUriAsBitmap(cameraGalleryModel.photoUri);

                                        System.out.println("cameraGalleryModel.photoUri 1= " + cameraGalleryModel.photoUri);
                                        System.out.println("cameraGalleryModel.photoUri 2= " + bitmap);
                                        if (bitmap != null) {
                                            mICImage.setVisibility(View.VISIBLE);
                                            mICImage.setImageBitmap(bitmap);
                                        }
                                    }
                                });
                            }
                        }
                    }
                    break;


                case "ACTION_TRIM_VIDEO_SUCCESS":

                    // Missing extras give 0, which storeLatestData stores as "null" for the
                    // maximum.
                    videoTrimMin = intent.getLongExtra("videoTrimMin", 0);
                    videoTrimMax = intent.getLongExtra("videoTrimMax", 0);
                    trimVideoPath = intent.getStringExtra("trimVideoPath");
                    // Deleting the compressed file makes the next pay-and-submit transcode the new
                    // trim instead of reusing an earlier result.
                    new File(videoCompressPath).delete();

                    mVideoLauyout.setVisibility(View.VISIBLE);
                    // The thumbnail is the frame at videoTrimMin divided by 1000.
                    mVideoThumbnail.setImageBitmap(VideoFrame.getVideoFrame(trimVideoPath, videoTrimMin / 1000));
                    mVideoPlayBtn.setVisibility(View.VISIBLE);

                    break;

            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("ONDESTROY");

        // Saves the form as a draft before unregistering, so the next launch can restore it
        // through getLatestData.
        storeLatestData();

        // Any exception from unregistering is swallowed.
        try {
            if (broadcastReceiver != null)
                unregisterReceiver(broadcastReceiver);

        } catch (Exception e) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_CUSTOM_GALLERY_SELECTED");
        filter.addAction("ACTION_TRIM_VIDEO_SUCCESS");
        filter.addAction("ACTION_PAYMENT_SUCCESS");
        filter.addAction("ACTION_PAYMENT_FAILED");

        try {
            if (broadcastReceiver != null && !receiverRegistered) {
                registerReceiver(broadcastReceiver, filter);
                receiverRegistered = true;
            }

        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate for it to apply to this window.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gb_submit_video);


        pagesId = getIntent().getStringExtra("EXTRA_PAGE_ID");
        startAge = getIntent().getIntExtra("startAge", 3);
        endAge = getIntent().getIntExtra("endAge", 7);
        videoType = getIntent().getStringExtra("videoType");
        categoryId = getIntent().getStringExtra("categoryId");
        title = getIntent().getStringExtra("title");
        MyApplication.printLog("pagesId = " + pagesId);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView mActionBarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mActionBarTitle.setText(getString(R.string.gb_submit_actionbar_title));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(null);

        scale = getResources().getDisplayMetrics().density;

        mGBSubmitVideoName = (EditText) findViewById(R.id.gb_submit_video_name);
        mGBSubmitVideoDateOfBirth = (TextView) findViewById(R.id.gb_submit_video_date_of_birth);
        mGBSubmitVideoAge = (TextView) findViewById(R.id.gb_submit_video_age);
        mGBSubmitVideoGuardianName = (EditText) findViewById(R.id.gb_submit_video_guardian_name);
        mGBSubmitVideoGuardianRelations = (EditText) findViewById(R.id.gb_submit_video_guardian_relations);
        mGBSubmitVideoICNum = (EditText) findViewById(R.id.gb_submit_video_ic_num);
        mGBSubmitVideoUploadICBtn = (TextView) findViewById(R.id.gb_submit_video_upload_ic_btn);
        mICImage = (ImageView) findViewById(R.id.ic_image);
        mGBSubmitVideoVideoTitle = (EditText) findViewById(R.id.gb_submit_video_video_title);
        mGBSubmitVideoUploadVideoBtn = (TextView) findViewById(R.id.gb_submit_video_upload_video_btn);
        mVideoLauyout = (RelativeLayout) findViewById(R.id.video_layout);
        mVideoThumbnail = (ImageView) findViewById(R.id.video_thumbnail);
        mVideoPlayBtn = (ImageView) findViewById(R.id.video_play_btn);

        mGBSubmitVideoTnC = (TextView) findViewById(R.id.gb_submit_video_tnc);
        mGBPayAndSubmitBtn = (TextView) findViewById(R.id.gb_pay_and_submit_btn);
        mCheckBox = (CheckBox) findViewById(R.id.item_checkBox);
        mGBVideoUploadWarning = (TextView) findViewById(R.id.gb_video_upload_warning);


        // A missing preference and the literal string "null" both fall back to "20".
        if (saveData.getStringData("PREF_GOLDEN_BELL_VIDEO_LENGTH") != null && !saveData.getStringData("PREF_GOLDEN_BELL_VIDEO_LENGTH").equals("null")) {
            serverVideoLength = saveData.getStringData("PREF_GOLDEN_BELL_VIDEO_LENGTH");

        } else {
            serverVideoLength = "20";
        }

        // The limit is put into the warning text as stored, without any conversion.
        mGBVideoUploadWarning.setText(getString(R.string.gb_submit_video_upload_warning, serverVideoLength));

        // Removes a compressed file left over from an earlier session, so the first submit of this
        // session transcodes.
        File file = new File(videoCompressPath);

        if (file.exists())
            file.delete();

        // Sets the empty-form state first; getLatestData may change it afterwards from the draft.
        mCheckBox.setChecked(false);
        mICImage.setVisibility(View.GONE);
        mVideoLauyout.setVisibility(View.GONE);


        mGBSubmitVideoDateOfBirth.setOnClickListener(this);
        mGBSubmitVideoUploadICBtn.setOnClickListener(this);
        mGBSubmitVideoUploadVideoBtn.setOnClickListener(this);
        mVideoLauyout.setOnClickListener(this);
        mGBPayAndSubmitBtn.setOnClickListener(this);

        SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.gb_submit_video_tnc_1) + " " + getString(R.string.gb_submit_video_tnc_2));
        sb.setSpan(new Clickable(), getString(R.string.gb_submit_video_tnc_1).length(), getString(R.string.gb_submit_video_tnc_1).length() + getString(R.string.gb_submit_video_tnc_2).length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mGBSubmitVideoTnC.setText(sb);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        mGBSubmitVideoTnC.setMovementMethod(LinkMovementMethod.getInstance());


        // The IC preview is a square one fifth of the screen width wide. The thumbnail is full
        // width and 3/4 as tall, using integer division: 1080 gives 1080/4*3 = 810.
        LoadResImage.resizeImageView(mICImage, getData.getScreenW() / 5, getData.getScreenW() / 5);
        LoadResImage.resizeImageView(mVideoThumbnail, getData.getScreenW(), getData.getScreenW() / 4 * 3);

        // The picker starts in the current year minus startAge, with month and day arguments of 1.
        datePickerDialog = DatePickerDialog.newInstance(this, cal.get(Calendar.YEAR) - startAge, 1, 1, false);

        cameraGalleryModel = new CameraGalleryModel(this, getData.getScreenW(), getData.getScreenH());

        // After the activity is recreated, photoUri comes back from the saved state and picFile is
        // rebuilt from its string form.
        if (savedInstanceState != null) {
            if (savedInstanceState.getString("photoUri") != null) {
                cameraGalleryModel.photoUri = Uri.parse(savedInstanceState.getString("photoUri"));
                cameraGalleryModel.picFile = new File(cameraGalleryModel.photoUri.toString());
            }
        }

        // Has to run last, because it writes into the views and cameraGalleryModel created above.
        getLatestData();


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the photo URI survives recreation this way; the other fields rely on the preference
        // draft.
        if (cameraGalleryModel.photoUri != null)
            outState.putString("photoUri", cameraGalleryModel.photoUri.toString());

    }

    /**
     * Writes ten comma-separated fields whose order must match the case numbers in getLatestData.
     * Text is Uri.encode'd so a typed comma becomes %2C and cannot split a field, and empty values
     * become "null". With only the name "Ali" filled in and the box unchecked, it writes "Ali"
     * followed by nine "null" fields.
     */
    void storeLatestData() {
        try {

            // Clearing first means that if building the string throws, no older draft is left
            // behind.
            saveData.saveStringData("PREF_GOLDEN_BELL_SUBMIT_VIDEO_DATA", null);

            saveData.getStringData("PREF_GOLDEN_BELL_SUBMIT_VIDEO_DATA");
            String data = "";

            if (mGBSubmitVideoName.getText().toString().trim().length() != 0) {
                data += Uri.encode(mGBSubmitVideoName.getText().toString().trim()) + ",";
            } else {
                data += "null" + ",";
            }

            if (mGBSubmitVideoGuardianName.getText().toString().trim().length() != 0) {
                data += Uri.encode(mGBSubmitVideoGuardianName.getText().toString().trim()) + ",";
            } else {
                data += "null" + ",";
            }

            if (mGBSubmitVideoGuardianRelations.getText().toString().trim().length() != 0) {
                data += Uri.encode(mGBSubmitVideoGuardianRelations.getText().toString().trim()) + ",";
            } else {
                data += "null" + ",";
            }

            if (mGBSubmitVideoICNum.getText().toString().trim().length() != 0) {
                data += Uri.encode(mGBSubmitVideoICNum.getText().toString().trim()) + ",";
            } else {
                data += "null" + ",";
            }

            // The photo URI and video path are written as they are, without Uri.encode.
            if (cameraGalleryModel.photoUri != null) {
                data += cameraGalleryModel.photoUri + ",";
            } else {
                data += "null" + ",";
            }

            if (mGBSubmitVideoVideoTitle.getText().toString().trim().length() != 0) {
                data += Uri.encode(mGBSubmitVideoVideoTitle.getText().toString().trim()) + ",";
            } else {
                data += "null" + ",";
            }

            if (videoTrimMin != null) {
                data += videoTrimMin.toString() + ",";
            } else {
                data += "null" + ",";
            }

            // A zero maximum counts as no trim and is stored as "null".
            if (videoTrimMax != null && videoTrimMax != 0) {
                data += videoTrimMax.toString() + ",";
            } else {
                data += "null" + ",";
            }

            if (trimVideoPath != null && trimVideoPath.trim().length() != 0) {
                data += trimVideoPath.trim() + ",";
            } else {
                data += "null" + ",";
            }

            // The last field has no trailing comma: "true" when the terms box is ticked, otherwise
            // "null".
            if (mCheckBox.isChecked()) {
                data += "true";
            } else {
                data += "null";
            }

            saveData.saveStringData("PREF_GOLDEN_BELL_SUBMIT_VIDEO_DATA", data);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the draft and fills each field by its index, skipping "null" entries. Any exception,
     * for example a non-numeric trim bound, is swallowed and stops the restore of the fields after
     * it.
     */
    void getLatestData() {
        try {
            String data = saveData.getStringData("PREF_GOLDEN_BELL_SUBMIT_VIDEO_DATA");

            System.out.println("data = " + data);

            // Both a missing preference and the literal "null" mean there is no draft.
            if (data != null && !data.equals("null")) {
                String[] dataArray = data.split(",");

                for (int i = 0; i < dataArray.length; i++) {
                    if (!dataArray[i].equals("null")) {
                        switch (i) {
                            case 0:
                                mGBSubmitVideoName.setText(Uri.decode(dataArray[i]));
                                break;
                            case 1:
                                mGBSubmitVideoGuardianName.setText(Uri.decode(dataArray[i]));
                                break;
                            case 2:
                                mGBSubmitVideoGuardianRelations.setText(Uri.decode(dataArray[i]));
                                break;
                            case 3:
                                mGBSubmitVideoICNum.setText(Uri.decode(dataArray[i]));
                                break;
                            case 4:
                                // Restores both photoUri and avatarUri; the preview is shown only
                                // if the URI still decodes to a bitmap.
                                cameraGalleryModel.photoUri = Uri.parse(dataArray[i]);
                                avatarUri = cameraGalleryModel.photoUri;
                                System.out.println("cameraGalleryModel.photoUri = " + cameraGalleryModel.photoUri);

                                Bitmap bitmap = cameraGalleryModel.decodeUriAsBitmap(cameraGalleryModel.photoUri);
                                if (bitmap != null) {
                                    mICImage.setVisibility(View.VISIBLE);
                                    mICImage.setImageBitmap(bitmap);
                                }
                                break;
                            case 5:
                                mGBSubmitVideoVideoTitle.setText(Uri.decode(dataArray[i]));
                                break;
                            case 6:
                                videoTrimMin = Long.valueOf(dataArray[i]);
                                break;
                            case 7:
                                videoTrimMax = Long.valueOf(dataArray[i]);
                                break;
                            // Both paths get the trimmed file, so tapping the thumbnail reopens
                            // the trimmer on it. The thumbnail reads videoTrimMin, which index 6
                            // sets earlier because the loop runs in ascending order.
                            case 8:
                                videoPath = dataArray[i];
                                trimVideoPath = dataArray[i];

                                mVideoLauyout.setVisibility(View.VISIBLE);
                                mVideoThumbnail.setImageBitmap(VideoFrame.getVideoFrame(trimVideoPath, videoTrimMin / 1000));
                                mVideoPlayBtn.setVisibility(View.VISIBLE);
                                break;

                            // Only ever sets the box to checked; an unchecked draft keeps the
                            // false set in onCreate.
                            case 9:
                                mCheckBox.setChecked(true);
                                break;

                        }
                    } else {
                        // A "null" photo field removes any avatar.jpg, so an old image file is not
                        // kept without a draft entry.
                        switch (i) {
                            case 4:
                                File file = new File(SDService.downloadPath("avatar.jpg"));
                                if (file.exists())
                                    file.delete();
                                break;
                        }
                    }
                }
            } else {
                // nothing stored: remove any leftover avatar image
                File file = new File(SDService.downloadPath("avatar.jpg"));
                if (file.exists())
                    file.delete();
            }


        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatches on view id; the date-of-birth and age ids share the date picker case.
        switch (v.getId()) {
            case R.id.gb_submit_video_date_of_birth:
            case R.id.gb_submit_video_age:

                try {
                    // Shows the picker only if its dialog was never created or is not showing now,
                    // so repeated taps do not add a second fragment. Selectable years run from
                    // current year minus endAge to current year minus startAge; with the defaults
                    // that is seven to three years back.
                    if (datePickerDialog == null || datePickerDialog.getDialog() == null) {
                        datePickerDialog.setVibrate(true);

                        datePickerDialog.setYearRange(cal.get(Calendar.YEAR) - endAge, cal.get(Calendar.YEAR) - startAge);
                        datePickerDialog.setCloseOnSingleTapDay(false);
                        datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
                    } else if (!datePickerDialog.getDialog().isShowing()) {
                        datePickerDialog.setVibrate(true);

                        datePickerDialog.setYearRange(cal.get(Calendar.YEAR) - endAge, cal.get(Calendar.YEAR) - startAge);
                        datePickerDialog.setCloseOnSingleTapDay(false);
                        datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.gb_submit_video_upload_ic_btn:

                // Single image choice. The class name sent here is what the receiver compares
                // against when the result arrives.
                intent = new Intent(GBSubmitVideoActivity.this, CustomGalleryActivity.class);
                intent.putExtra(MediaChooserConstants.CHOOSE_TYPE, MediaChooserConstants.CHOOSE_SINGLE);
                intent.putExtra(MediaChooserConstants.GALLERY_TYPE, MediaChooserConstants.GALLERY_IMAGE);
                intent.putExtra("className", getClass().getSimpleName());
                startActivity(intent);
                break;
            case R.id.gb_submit_video_upload_video_btn:

                intent = new Intent(GBSubmitVideoActivity.this, CustomGalleryActivity.class);
                intent.putExtra(MediaChooserConstants.CHOOSE_TYPE, MediaChooserConstants.CHOOSE_SINGLE);
                intent.putExtra(MediaChooserConstants.GALLERY_TYPE, MediaChooserConstants.GALLERY_VIDEO);
                intent.putExtra("className", getClass().getSimpleName());
                // Turns seconds into milliseconds by appending "000" to the text: "20" becomes
                // 20000. The limit therefore has to be plain digits.
                int videoLength = Integer.valueOf(serverVideoLength + "000");
                intent.putExtra("videoLength", videoLength);
                startActivity(intent);
                break;
            case R.id.video_layout:

                // Reopens the trimmer on the current path with the previous bounds sent as
                // doubles, using 0 when there is no minimum.
                intent = new Intent(GBSubmitVideoActivity.this, VideoTrimActivity.class);
                intent.putExtra("videoPath", videoPath);
                intent.putExtra("videoTrimMin", videoTrimMin != null ? (double) videoTrimMin : 0d);
                intent.putExtra("videoTrimMax", (double) videoTrimMax);
                startActivity(intent);
                break;
            case R.id.gb_pay_and_submit_btn:

                // Checks run in a fixed order and the first failure shows its warning: name, birth
                // date, guardian name, relation, IC number, IC image, video title, video, then
                // terms.
                if (mGBSubmitVideoName.getText().toString().trim().length() == 0) {
                    DialogValidation.showOneButtonDialog(GBSubmitVideoActivity.this, R.string.warning_gb_submit_1);
                } else if (mGBSubmitVideoDateOfBirth.getText().toString().trim().length() == 0) {
                    DialogValidation.showOneButtonDialog(GBSubmitVideoActivity.this, R.string.warning_gb_submit_2);
                } else if (mGBSubmitVideoGuardianName.getText().toString().trim().length() == 0) {
                    DialogValidation.showOneButtonDialog(GBSubmitVideoActivity.this, R.string.warning_gb_submit_3);
                } else if (mGBSubmitVideoGuardianRelations.getText().toString().trim().length() == 0) {
                    DialogValidation.showOneButtonDialog(GBSubmitVideoActivity.this, R.string.warning_gb_submit_4);
                } else if (mGBSubmitVideoICNum.getText().toString().trim().length() == 0) {
                    DialogValidation.showOneButtonDialog(GBSubmitVideoActivity.this, R.string.warning_gb_submit_5);
                } else if (avatarUri != null && (avatarUri == null || avatarUri.toString().trim().length() != 0)) {
                    if (mGBSubmitVideoVideoTitle.getText().toString().trim().length() == 0) {
                        DialogValidation.showOneButtonDialog(GBSubmitVideoActivity.this, R.string.warning_gb_submit_7);
                    } else if (trimVideoPath != null && (trimVideoPath == null || trimVideoPath.trim().length() != 0)) {
                        if (!mCheckBox.isChecked()) {
                            DialogValidation.showOneButtonDialog(GBSubmitVideoActivity.this, R.string.warning_gb_submit_9);
                        } else {
                            // In effect this tests whether the compressed file exists: if it does,
                            // the upload starts at once; if not, the video is transcoded first and
                            // uploaded on success.
                            if (videoCompressPath != null && (videoCompressPath == null || new File(videoCompressPath).exists())) {
                                goldenBellSubmitVideo();
                            } else {
                                trimVideo();
                            }
                        }
                    } else {
                        DialogValidation.showOneButtonDialog(GBSubmitVideoActivity.this, R.string.warning_gb_submit_8);
                    }
                } else {
                    DialogValidation.showOneButtonDialog(GBSubmitVideoActivity.this, R.string.warning_gb_submit_6);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        datePickerDialog = DatePickerDialog.newInstance(this, year, month, day, false);
        // The picker month is zero-based, hence the +1. The string is unpadded, such as Y-3-5, and
        // the lenient "MM"/"dd" parse accepts it, so the display shows Y-03-05.
        confirmDate = year + "-" + (month + 1) + "-" + day;

        try {
            Date date = compareDateFormat.parse(confirmDate);
            Date currentDate = new Date(cal.getTimeInMillis());
            // The age is the difference of the year parts only; month and day are ignored.
            int currentAge = currentDate.getYear() - (date.getYear());

            mGBSubmitVideoDateOfBirth.setText(compareDateFormat.format(date));
            mGBSubmitVideoAge.setText(String.valueOf(currentAge));

            // The parsed date is at midnight, so the server receives the date followed by
            // 00:00:00.
            serverDate = serverDateFormat.format(date);

            System.out.println("serverDate = " + serverDate);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the trimmed file's width and height, then transcodes the trim bounds into trimedVideo
     * within the length limit, also passing videoCompressPath. Success goes straight to
     * goldenBellSubmitVideo; failure deletes the partial output.
     */
    void trimVideo() {
        try {
            MediaMetadataRetriever metaRetriver;
            metaRetriver = new MediaMetadataRetriever();
            metaRetriver.setDataSource(trimVideoPath);
            String height = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            // The retriever is released before transcoding starts, because only its two values are
            // needed.
            metaRetriver.release();

            if (trimVideoPath != null && trimVideoPath.trim().length() != 0) {
                // Missing metadata or a null videoTrimMin throws here, and the generic catch below
                // only prints it, so nothing is submitted.
                TrimVideo trimVideo = new TrimVideo(this, trimVideoPath, trimedVideo, videoCompressPath, videoTrimMin.toString(), videoTrimMax.toString(), Integer.valueOf(width), Integer.valueOf(height), serverVideoLength);
                trimVideo.runTranscoding(new MyAction() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        super.onSuccess();
                        goldenBellSubmitVideo();

                    }

                    @Override
                    public void onFail() {
                        super.onFail();

                        File file = new File(trimedVideo);

                        if (file.exists())
                            file.delete();
                    }
                });
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a network it shows the shared no-internet dialog. Otherwise it shows the loading
     * dialog and posts the form text, serverDate, the IC image file and the file at trimedVideo.
     * The loading dialog is dismissed in both callbacks.
     */
    void goldenBellSubmitVideo() {
        if (!InternetChecking.isNetworkAvailable(GBSubmitVideoActivity.this)) {
            getData.noInternetDialog.show();
        } else {
            DialogValidation.loadingShow(this);

            // The IC image is sent from the file path of avatarUri.
            File file = new File(avatarUri.getPath());
            File videoFile = new File(trimedVideo);

            MyApplication.printLog("gb file checking 1 =" + avatarUri.getPath());
            MyApplication.printLog("gb file checking 2 =" + trimedVideo);

            MyApplication.printLog("gb file checking 3 =" + file.exists());
            MyApplication.printLog("gb file checking 4 =" + videoFile.exists());

            ServiceHttpPost.goldenBellSubmitVideo(pagesId,
                    categoryId,
                    mGBSubmitVideoName.getText().toString(),
                    serverDate,
                    mGBSubmitVideoAge.getText().toString(),
                    mGBSubmitVideoGuardianName.getText().toString(),
                    mGBSubmitVideoGuardianRelations.getText().toString(),
                    mGBSubmitVideoICNum.getText().toString(),
                    file,
                    mGBSubmitVideoVideoTitle.getText().toString(),
                    videoFile,
                    new DataHandler<Transporter>(Transporter.class) {
                        @Override
                        public void onSuccess(Transporter data) {
                            // Code 0 means accepted: the screen closes, the uploaded file is
                            // deleted and ACTION_GB_SUBMIT_VIDEO_SUCCESS is broadcast. Any other
                            // code shows the connection error.
                            if (data.code == 0) {

                                finish();

                                File file = new File(trimedVideo);
                                if (file.exists())
                                    file.delete();

                                Intent intent = new Intent();
                                intent.setAction("ACTION_GB_SUBMIT_VIDEO_SUCCESS");
                                sendBroadcast(intent);

                            } else {
                                DialogValidation.showOneButtonDialog(GBSubmitVideoActivity.this, R.string.unable_to_connect);
                            }

                            DialogValidation.loadingDismiss();
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            DialogValidation.loadingDismiss();
                            DialogValidation.showOneButtonDialog(GBSubmitVideoActivity.this, R.string.unable_to_connect);
                        }
                    });
        }

    }

    /**
     * Payment methods from the last successful fetch, read by commentListDialogBox.
     */
    ArrayList<JPaymentMethods> paymentList = new ArrayList<>();

    /**
     * Starts the shared API countdown before the request. If the countdown fires, its callback
     * shows the connection error and reports failure to action. Both request callbacks stop the
     * countdown, and action.onFail is called on a non-zero code or a request failure.
     */
    void goldenBellGetPaymentMethodList(String paymentId, final MyAction action) {
        if (!InternetChecking.isNetworkAvailable(GBSubmitVideoActivity.this)) {
            getData.noInternetDialog.show();
        } else {
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(GBSubmitVideoActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                    if (action != null)
                        action.onFail();
                }
            });

            DialogValidation.loadingShow(this);


            Service.getPaymentMethodList(paymentId, new DataHandler<JPaymentMethodsCover>(JPaymentMethodsCover.class) {
                @Override
                public void onSuccess(JPaymentMethodsCover data) {
                    if (data.code == 0) {
                        // Cleared before filling so a repeated fetch does not duplicate entries.
                        paymentList.clear();

                        for (JPaymentMethods payment : data.jPaymentMethods)
                            paymentList.add(payment);

                        commentListDialogBox();
                    } else {
                        if (action != null)
                            action.onFail();
                    }

                    DialogValidation.loadingDismiss();
                    getData.stopAPICountDownTimer();
                }

                @Override
                public void onFailure(Throwable e) {
                    System.out.println("data error= " + e);
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                    if (action != null)
                        action.onFail();
                }
            });
        }
    }


    /**
     * Builds a list with one entry per payment method plus a final "pay later" entry, so the name
     * array is one longer than the value array. With two methods, items 0 and 1 pay and item 2 is
     * pay later.
     */
    void commentListDialogBox() {
        try {
            // Builds the dialog only if none exists or the previous one is no longer showing.
            if (alert == null || (alert != null && !alert.isShowing())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                final String[] mNameArray = new String[paymentList.size() + 1];
                final String[] mValueArray = new String[paymentList.size()];

                for (int i = 0; i < paymentList.size(); i++) {
                    mNameArray[i] = paymentList.get(i).name;
                    mValueArray[i] = paymentList.get(i).value;
                }

                mNameArray[paymentList.size()] = getString(R.string.pay_later);

                builder.setTitle(R.string.gb_payment_methods);

                builder.setItems(mNameArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        if (alert != null) {
                            alert.dismiss();
                        }

                        // A method item closes the form and opens GBPaymentBrowserActivity with
                        // that method's value as the URL and its name as the title.
                        if (item != paymentList.size()) {
                            finish();

                            Intent i = new Intent(GBSubmitVideoActivity.this, GBPaymentBrowserActivity.class);
                            i.putExtra("url", mValueArray[item]);
                            i.putExtra("title", mNameArray[item]);
                            startActivity(i);
                        } else {
                            // Pay later closes the form, deletes the compressed file and
                            // broadcasts ACTION_PAYMENT_LATER.
                            finish();

                            File file = new File(videoCompressPath);
                            if (file.exists())
                                file.delete();


                            Intent intent = new Intent();
                            intent.setAction("ACTION_PAYMENT_LATER");
                            sendBroadcast(intent);
                        }

                        // After either choice ACTION_GB_SUBMIT_VIDEO_SUCCESS is also broadcast.
                        Intent intent = new Intent();
                        intent.setAction("ACTION_GB_SUBMIT_VIDEO_SUCCESS");
                        sendBroadcast(intent);
                    }
                });

                alert = builder.create();
                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
