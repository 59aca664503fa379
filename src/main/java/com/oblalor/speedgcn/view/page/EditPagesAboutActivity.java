/*
 * Drives a screen for editing a page's profile: its name, keyword, description, category, map
 * location, contact rows, icon and cover picture. onCreate fills the form from getData.pagesSQL or
 * getData.pages, chosen by getData.isPagesSQL. A broadcast receiver, registered in onResume, takes
 * in results that other screens send back: gallery picks, new contact labels, category choices,
 * location changes and edit success. The cover goes from camera or gallery through CropImage and a
 * confirm dialog to updateCover, which uploads it at once. The icon is cropped into avatarUri and
 * sent, with the form fields, by editPagesAccount when the done button is tapped.
 */
package com.oblalor.speedgcn.view.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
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
import com.oblalor.speedgcn.model.db.MyPagesSQL;
import com.oblalor.speedgcn.model.json.JPagesCover;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.view.GoogleMapEditActivity;
import com.oblalor.speedgcn.view.post.event.MapEditActivity;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the icon, cover, category label, add-more button, map image
 * and the done button in the menu. It reads and writes the shared getData state of the page being
 * edited.
 */
public class EditPagesAboutActivity extends MyActivity implements View.OnClickListener {
    ImageView mPagesIcon, mCover, mMapImage;
    Context context;
    /**
     * Static, so every instance shares it. Each ACTION_ADDED_NEW_LABEL broadcast turns every entry
     * into a new contact row. The list is not cleared here, so the rows come on top of those
     * already shown.
     */
    public static List<String> labelArray = new ArrayList<>();
    LayoutInflater infalInflater;
    CameraGalleryModel cameraGalleryModel;
    /**
     * Request codes for the cover path: camera capture, gallery pick and the 5:2 crop.
     * onActivityResult matches each of them. The icon path uses the literal codes 1002 to 1004.
     */
    public static final int activity_result_camara_with_data = 1006;
    public static final int activity_result_gallery_with_data = 1005;
    public static final int activity_result_cropimage_with_data = 1007;

    EditText mName, mDescription, mKeyword;
    TextView mPageInfo;
    TextView mCategory, mPagesName;
    /**
     * Holds the cropped icon file. It is set only when request 1004 returns a crop, and cleared
     * when the user answers "no" in selectConfirmPicture. When it is non-null and not blank,
     * editPagesAccount uploads that file as the new icon. It survives recreation through
     * onSaveInstanceState.
     */
    Uri avatarUri;
    /**
     * Both start at 0 and are copied from the page data only when both of its coordinates are
     * non-zero. The location broadcast replaces them. editPagesAccount sends them as strings, so
     * an unset value goes out as "0.0".
     */
    double longitude, latitude;
    TextView mAddMoreBtn;
    /**
     * Keep the page's image paths as they were when the screen opened. imageCoverUrl is what the
     * cover reverts to when a new cover is cancelled or its upload is abandoned.
     */
    String imageIconUrl, imageCoverUrl;
    LinearLayout mContactLayout;
    /**
     * Parallel arrays: index j holds the display text and the code for the same label. Lookups
     * walk the display array's length but index the code array, so both resources must have the
     * same length.
     */
    String[] contactLabelArray, contactLabelCodeArray;
    /**
     * File URI of cover.png. The camera writes into it, saveMyBitmap writes the gallery image
     * there, and the crop step and updateCover read from it.
     */
    private Uri photoUri;
    boolean isAdmin;
    /**
     * Cover height in pixels, found by integer maths as width / 5 * 2. For a 1080 px screen that
     * is 216 * 2 = 432. Used as the crop output height, so the crop output of 1080 x 432 keeps the
     * 5:2 aspect.
     */
    int coverBarH;
    /**
     * Scratch reference, reassigned for each contact entry built in editPagesAccount.
     */
    Object object;
    /**
     * The cover file to upload. updateCover rebuilds it from photoUri when it is null, for example
     * after the activity was recreated with no pending capture.
     */
    private File picFile;
    /**
     * Non-cancellable progress dialog. It is shown while a gallery image is decoded and while a
     * cover uploads, and dismissed on both success and failure.
     */
    ProgressDialog pd;
    /**
     * Dispatches on the action string. Actions not listed in onResume's filter never reach it, and
     * an unmatched action does nothing.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_CUSTOM_GALLERY_SELECTED":
                    // Other screens can open the same gallery, so only selections tagged with this
                    // class's simple name are handled. That is the value doPickAvatarAction puts
                    // in the "className" extra.
                    if (EditPagesAboutActivity.this.getClass().getSimpleName().equals(intent.getStringExtra("className"))) {
                        ArrayList<String> imagePathList = intent.getStringArrayListExtra("imagePathList");
                        if (imagePathList != null && imagePathList.size() != 0) {
                            // sampleSize is reset to 0 before each fit, as in the 1003 result
                            // path.
                            cameraGalleryModel.sampleSize = 0;
                            // Only the first selected path is used. imageFitter writes the image
                            // to avatar.jpg. On success a square crop is started at half the
                            // screen width: 1080 >> 1 = 540, so 540 x 540. The crop result comes
                            // back as request 1004.
                            cameraGalleryModel.imageFitter(Uri.fromFile(new File(imagePathList.get(0))), SDService.downloadPath("avatar.jpg"), new MyAction() {
                                @Override
                                public void onSuccess() {
                                    MyApplication.printLog("customGallery ?? 3");
                                    Intent cropIntent = cameraGalleryModel.getCropImageIntent(1, 1, getData.getScreenW() >> 1, getData.getScreenW() >> 1);
                                    startActivityForResult(cropIntent, 1004);
                                }
                            });

                        }
                    }
                    break;
                case "ACTION_ADDED_NEW_LABEL":
                    // Only the first new row takes focus and raises the keyboard; the later rows
                    // are added without focus.
                    for (int i = 0; i < labelArray.size(); i++) {
                        if (i == 0) {
                            addNewContact(true, labelArray.get(i), null);
                        } else {
                            addNewContact(false, labelArray.get(i), null);
                        }
                    }
                    break;
                case "ACTION_SUB_CATEGORY_CHOOSED":
                    // Stored here and sent later as the sub-category by editPagesAccount. The
                    // display text is what goes out as the category string.
                    subCategoryID = intent.getStringExtra("subCategoryId");
                    String subCategoryName = intent.getStringExtra("subCategoryName");
                    mCategory.setText(subCategoryName);
                    break;
                case "ACTION_PAGES_EDIT_SUCCESS":
                    // Refreshes the form from whichever source is active, as onCreate does. Unlike
                    // onCreate, this does not copy the coordinates into longitude and latitude,
                    // and it does not rebuild the contact rows.
                    if (getData.isPagesSQL) {
                        Glide.with(context)
                                .load(Service.getImageUrl(getData.pagesSQL.accountImage))
                                .placeholder(R.mipmap.place_holder_pages)
                                .centerCrop()
                                .crossFade()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .transform(new GlideRoundTransform(context, 10))
                                .into(mPagesIcon);
                        mPagesName.setText(getData.pagesSQL.accountName);
                        mKeyword.setText(getData.pagesSQL.keyword);
                        mName.setText(getData.pagesSQL.accountName);
                        mCategory.setText(getData.pagesSQL.category);
                        mDescription.setText(getData.pagesSQL.intro);
                        // The map shows only when both coordinates are non-zero, so a page lying
                        // exactly on the equator or the prime meridian is treated as having no
                        // location. The image height is the width divided by 2.5: 1080 / 2.5 =
                        // 432.
                        if(getData.pagesSQL.latitude!=0&&getData.pagesSQL.longitude!=0){
                            mMapImage.setVisibility(View.VISIBLE);
                            Glide.with(context)
                                    .load(getData.getMapImageUrlWithSize(String.valueOf(getData.pagesSQL.latitude), String.valueOf(getData.pagesSQL.longitude), getData.getScreenW(), (int) (getData.getScreenW() / 2.5)))
                                    .placeholder(R.mipmap.place_holder_pages)
                                    .centerCrop()
                                    .crossFade()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(mMapImage);
                        }else{
                            mMapImage.setVisibility(View.GONE);
                        }
                    } else {
                        Glide.with(context)
                                .load(Service.getImageUrl(getData.pages.accountImage))
                                .placeholder(R.mipmap.place_holder_pages)
                                .centerCrop()
                                .crossFade()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .transform(new GlideRoundTransform(context, 10))
                                .into(mPagesIcon);
                        mPagesName.setText(getData.pages.accountName);
                        mKeyword.setText(getData.pages.keyword);
                        mName.setText(getData.pages.accountName);
                        mCategory.setText(getData.pages.category);
                        // This overwrites the category text set on the line above, so the
                        // sub-category name is what the label shows.
                        mCategory.setText(getData.pages.selectedCategory.subCategory);
                        subCategoryID = getData.pages.selectedCategory.subCategoryID;
                        mDescription.setText(getData.pages.intro);
                        if (getData.pages.imageCover != null && getData.pages.imageCover.trim().length() != 0) {
                        }
                        if(getData.pages.latitude!=0&&getData.pages.longitude!=0){
                            mMapImage.setVisibility(View.VISIBLE);
                            Glide.with(context)
                                    .load(getData.getMapImageUrlWithSize(String.valueOf(getData.pages.latitude), String.valueOf(getData.pages.longitude), getData.getScreenW(), (int) (getData.getScreenW() / 2.5)))
                                    .placeholder(R.mipmap.place_holder_pages)
                                    .centerCrop()
                                    .crossFade()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(mMapImage);
                        }else{
                            mMapImage.setVisibility(View.GONE);

                        }
                    }
                    break;
                case "ACTION_UPDATE_CATEGORY":
                    String category = intent.getStringExtra("category");
                    mCategory.setText(category);
                    break;
                case "ACTION_PAGES_UPDATE_LOCATION":
                    // A missing extra defaults to 0. The map is shown whatever the values are, and
                    // it is requested as a square of screen width by screen width rather than at
                    // the 2.5 ratio used elsewhere.
                    longitude = intent.getDoubleExtra("longitude", 0);
                    latitude = intent.getDoubleExtra("latitude", 0);
                    mMapImage.setVisibility(View.VISIBLE);
                    Glide.with(context)
                            .load(getData.getMapImageUrlWithSize(String.valueOf(latitude), String.valueOf(longitude), getData.getScreenW(), getData.getScreenW()))
                            .placeholder(R.mipmap.place_holder_pages)
                            .centerCrop()
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(mMapImage);
                    break;
            }
        }
    };
    /**
     * Rebuilt from the contact rows on every submit. It is cleared first so earlier attempts leave
     * nothing behind.
     */
    ArrayList<Object> objectArrayList = new ArrayList<>();
    /**
     * onResume runs every time the screen returns to the front. This flag makes registration
     * happen once, and the receiver stays registered while the screen is paused, until onDestroy.
     */
    private boolean receiverRegistered;

    /**
     * Unregisters the receiver. unregisterReceiver throws when the receiver was never registered,
     * and that exception is swallowed here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("ONDESTROY");
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * The filter lists the six actions the receiver handles. Passing
     * AppConstant.BROADCAST_PERMISSION means only senders holding that permission reach the
     * receiver.
     */
    @Override
    public void onResume() {
        super.onResume();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_PAGES_EDIT_SUCCESS");
        filter.addAction("ACTION_ADDED_NEW_LABEL");
        filter.addAction("ACTION_UPDATE_CATEGORY");
        filter.addAction("ACTION_SUB_CATEGORY_CHOOSED");
        filter.addAction("ACTION_CUSTOM_GALLERY_SELECTED");
        filter.addAction("ACTION_PAGES_UPDATE_LOCATION");
        try {
            if (!receiverRegistered) {
                registerReceiver(broadcastReceiver, filter, AppConstant.BROADCAST_PERMISSION, null);
                receiverRegistered = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stays null in the pagesSQL case unless a sub-category broadcast arrives. In the pages case
     * it comes from selectedCategory.
     */
    String subCategoryID=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, so that the inflated
        // views use it.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_edit_pages_about);
        setToolBarsName(R.string.edit_pages);

        mPagesIcon = (ImageView) findViewById(R.id.pages_icon);
        mPageInfo = (TextView) findViewById(R.id.page_info);

        mCover = (ImageView) findViewById(R.id.cover);
        mPagesName = (TextView) findViewById(R.id.pagesName);
        mCategory = (TextView) findViewById(R.id.category);
        mName = (EditText) findViewById(R.id.name);
        mDescription = (EditText) findViewById(R.id.description);
        mMapImage = (ImageView) findViewById(R.id.map_image);
        mAddMoreBtn = (TextView) findViewById(R.id.add_more_btn);
        mContactLayout = (LinearLayout) findViewById(R.id.contact_layout);
        mKeyword = (EditText) findViewById(R.id.keyword);

        // The section header is shown in upper case whatever case the string resource has.
        mPageInfo.setText(getString(R.string.page_info).toUpperCase());
        contactLabelArray = getResources().getStringArray(R.array.contact_label_array);
        contactLabelCodeArray = getResources().getStringArray(R.array.contact_label_array_code);
        infalInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cameraGalleryModel = new CameraGalleryModel(this, getData.getScreenW(), getData.getScreenH());
        mMapImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mMapImage.setAdjustViewBounds(true);
        // The map image is sized to the full width and width / 2.5 in height, the same size
        // requested from getMapImageUrlWithSize below.
        LoadResImage.resizeView(mMapImage, getData.getScreenW(), (int) (getData.getScreenW() / 2.5));

        isAdmin = getIntent().getBooleanExtra("isAdmin", false);

        // The icon is a square one fifth of the screen width: 1080 / 5 = 216 px.
        LoadResImage.resizeImageView(mPagesIcon, getData.getScreenW() / 5, getData.getScreenW() / 5);
        // Same integer formula as coverBarH, so the view and the crop output share the 5:2 shape.
        LoadResImage.resizeImageView(mCover, getData.getScreenW(), (getData.getScreenW() / 5 * 2));
        mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverBarH = getData.getScreenW() / 5 * 2;
        // Built once and reused by the gallery decode and the cover upload.
        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loading));
        pd.setCancelable(false);
        Log.i("kiat3", "0.1." + getData.isPagesSQL);
        // Two data sources with the same fields. Only the getData.pages branch sets subCategoryID
        // and builds contact rows from contactList.
        if (getData.isPagesSQL) {
            imageIconUrl = getData.pagesSQL.accountImage;
            imageCoverUrl = getData.pagesSQL.imageCover;
            Glide.with(context)
                    .load(Service.getImageUrl(getData.pagesSQL.accountImage))
                    .placeholder(R.mipmap.place_holder_pages)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideRoundTransform(context, 10))
                    .into(mPagesIcon);
            mPagesName.setText(getData.pagesSQL.accountName);
            mKeyword.setText(getData.pagesSQL.keyword);
            mName.setText(getData.pagesSQL.accountName);
            mCategory.setText(getData.pagesSQL.category);
            mDescription.setText(getData.pagesSQL.intro);
            Log.i("kiat3", "0."+getData.pagesSQL.imageCover);
            Log.i("kiat3", "1."+(getData.pagesSQL.imageCover == null ? 0 : getData.pagesSQL.imageCover.trim().length()));
            // The cover loads only when its path is not blank; otherwise the view keeps its layout
            // image. The time-based StringSignature gives each load a new cache key, so Glide
            // fetches afresh and does not reuse a cached image stored under the same URL.
            if (getData.pagesSQL.imageCover != null && getData.pagesSQL.imageCover.trim().length() != 0) {
                Log.i("kiat3","2."+Service.getImageUrl(getData.pagesSQL.imageCover));
                Glide.with(context)
                        .load(Service.getImageUrl(getData.pagesSQL.imageCover))
                        .placeholder(R.mipmap.placeholder_pages_cover)
                        .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(mCover);
            }
            if(getData.pagesSQL.latitude!=0&&getData.pagesSQL.longitude!=0){
                mMapImage.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(getData.getMapImageUrlWithSize(String.valueOf(getData.pagesSQL.latitude), String.valueOf(getData.pagesSQL.longitude), getData.getScreenW(), (int) (getData.getScreenW() / 2.5)))
                        .placeholder(R.mipmap.place_holder_pages)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(mMapImage);
                // Copied only inside the non-zero check, so the fields stay 0 for a page with no
                // location.
                longitude = getData.pagesSQL.longitude;
                latitude = getData.pagesSQL.latitude;
            }else{
                mMapImage.setVisibility(View.GONE);
            }
        } else {
            imageIconUrl = getData.pages.accountImage;
            imageCoverUrl = getData.pages.imageCover;
            Log.i("kiat3","0.2"+Service.getImageUrl(getData.pages.accountImage));
            Glide.with(context)
                    .load(Service.getImageUrl(getData.pages.accountImage))
                    .placeholder(R.mipmap.place_holder_pages)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideRoundTransform(context, 10))
                    .into(mPagesIcon);
            mPagesName.setText(getData.pages.accountName);
            mKeyword.setText(getData.pages.keyword);
            mName.setText(getData.pages.accountName);
            mCategory.setText(getData.pages.category);
            // Sub-category text replaces the category text, as in the receiver.
            mCategory.setText(getData.pages.selectedCategory.subCategory);
            subCategoryID = getData.pages.selectedCategory.subCategoryID;
            mDescription.setText(getData.pages.intro);
            if (getData.pages.imageCover != null && getData.pages.imageCover.trim().length() != 0) {
                Glide.with(context)
                        .load(Service.getImageUrl(getData.pages.imageCover))
                        .placeholder(R.mipmap.placeholder_pages_cover)
                        .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(mCover);
            }
            if (getData.pages.latitude != 0 && getData.pages.longitude != 0) {
                mMapImage.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(getData.getMapImageUrlWithSize(String.valueOf(getData.pages.latitude), String.valueOf(getData.pages.longitude), getData.getScreenW(), (int) (getData.getScreenW() / 2.5)))
                        .placeholder(R.mipmap.place_holder_pages)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(mMapImage);
                longitude = getData.pages.longitude;
                latitude = getData.pages.latitude;
            } else {
                mMapImage.setVisibility(View.GONE);
            }

            // Each label and value is URL-decoded as UTF-8. If decoding fails, that entry is
            // logged and skipped and the rest still load. Every row is added without focus, so the
            // keyboard does not open on start.
            for (int i = 0; i < getData.pages.contactList.size(); i++) {

                try {
                    String label = URLDecoder.decode(getData.pages.contactList.get(i).label, "UTF-8");
                    String value = URLDecoder.decode(getData.pages.contactList.get(i).value, "UTF-8");

                    if (i == 0) {
                        addNewContact(false, label, value);
                    } else {
                        addNewContact(false, label, value);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        }
        // Listeners are attached only after the form is filled, so no tap can act on a half-loaded
        // page.
        mMapImage.setOnClickListener(this);
        mCover.setOnClickListener(this);
        mPagesIcon.setOnClickListener(this);
        mAddMoreBtn.setOnClickListener(this);
        mCategory.setOnClickListener(this);
        // Restores the cover and icon file URIs after the activity is recreated, for example while
        // the camera app is in front. This lets the pending camera or crop result find cover.png
        // again. picFile is rebuilt from the same path.
        if (savedInstanceState != null) {
            if (savedInstanceState.getString("photoUri") != null) {
                System.out.println("message = " + savedInstanceState.getString("photoUri"));
                photoUri = Uri.parse(savedInstanceState.getString("photoUri"));
                picFile = new File(photoUri.getPath());
            }
            if (savedInstanceState.getString("avatarUri") != null) {
                avatarUri = Uri.parse(savedInstanceState.getString("avatarUri"));
            }
        }
    }

    /**
     * Only non-null URIs are written. The keys match those read back in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoUri != null)
            outState.putString("photoUri", photoUri.toString());
        if (avatarUri != null)
            outState.putString("avatarUri", avatarUri.toString());
    }

    /**
     * Index 0 starts the camera, but only when external storage is mounted; otherwise the tap does
     * nothing. Index 1 opens the gallery picker.
     */
    private void doPickPhotoAction() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.change_cover)
                .setItems(R.array.pick_image, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                String status = Environment.getExternalStorageState();
                                if (status.equals(Environment.MEDIA_MOUNTED)) {
                                    doTakePhoto();
                                }
                                break;

                            case 1:
                                doCropPhoto();
                                break;
                        }
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * The picked image does not come back through onActivityResult. It arrives as an
     * ACTION_CUSTOM_GALLERY_SELECTED broadcast, which the receiver matches on the className extra
     * set here.
     */
    private void doPickAvatarAction() {
        Intent pickIntent = new Intent(this, CustomGalleryActivity.class);
        pickIntent.putExtra(MediaChooserConstants.CHOOSE_TYPE, MediaChooserConstants.CHOOSE_SINGLE);
        pickIntent.putExtra(MediaChooserConstants.GALLERY_TYPE, MediaChooserConstants.GALLERY_IMAGE);
        pickIntent.putExtra("className", getClass().getSimpleName());
        startActivity(pickIntent);
    }

    /**
     * Asks the user to keep the just-cropped icon. "Yes" leaves avatarUri set, so the next save
     * uploads it. "No" clears avatarUri and puts back the stored icon, or the placeholder when the
     * stored path is blank.
     */
    private void selectConfirmPicture() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.confirm_set_page_picture));
        builder.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        avatarUri = null;
                        if (getData.isPagesSQL) {
                            if (getData.pagesSQL.accountImage == null || getData.pagesSQL.accountImage.trim().length() == 0) {
                                mPagesIcon.setImageResource(R.mipmap.place_holder_pages);
                            } else {
                                Glide.with(context)
                                        .load(Service.getImageUrl(getData.pagesSQL.accountImage))
                                        .placeholder(R.mipmap.place_holder_pages)
                                        .centerCrop()
                                        .crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .transform(new GlideRoundTransform(context, 10))
                                        .into(mPagesIcon);
                            }
                        } else {
                            if (getData.pages.accountImage == null || getData.pages.accountImage.trim().length() == 0) {
                                mPagesIcon.setImageResource(R.mipmap.place_holder_pages);
                            } else {
                                Glide.with(context)
                                        .load(Service.getImageUrl(getData.pages.accountImage))
                                        .placeholder(R.mipmap.place_holder_pages)
                                        .centerCrop()
                                        .crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .transform(new GlideRoundTransform(context, 10))
                                        .into(mPagesIcon);
                            }
                        }
                    }
                });
        builder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Creates cover.png if it is missing and passes its file URI as EXTRA_OUTPUT, so the camera
     * writes the full image there. When no camera app or file can be had, the error is logged and
     * nothing else happens.
     */
    protected void doTakePhoto() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            picFile = new File(SDService.downloadPath("cover.png"));
            if (!picFile.exists()) {
                picFile.createNewFile();
            }
            photoUri = Uri.fromFile(picFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, activity_result_camara_with_data);

        } catch (ActivityNotFoundException e) {

            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();

        }
    }

    /**
     * Opens the system image picker. It first points photoUri at cover.png, the file saveMyBitmap
     * later overwrites with the picked image before cropping.
     */
    protected void doCropPhoto() {
        try {
            picFile = new File(SDService.downloadPath("cover.png"));
            if (!picFile.exists()) {
                picFile.createNewFile();
            }
            photoUri = Uri.fromFile(picFile);
            Intent newIntent = new Intent(Intent.ACTION_PICK, null);
            newIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(newIntent, activity_result_gallery_with_data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The views of one contact row.
     */
    class ViewHolder {
        TextView mLabel;
        EditText mValue;
        ImageView mDeleteBtn;
    }

    /**
     * The live contact rows in on-screen order. Rows are added and removed together with their
     * views, and editPagesAccount reads this list to build the request.
     */
    List<ViewHolder> viewHolderArray = new ArrayList<ViewHolder>();

    /**
     * label is a code from contactLabelCodeArray. Its display text is looked up by index, and if
     * no code matches, the label view keeps its layout text. value may be null, which shows an
     * empty field.
     */
    void addNewContact(boolean needFocus, String label, String value) {

        ViewHolder holder = new ViewHolder();
        // Inflated without a parent; addView below attaches it to mContactLayout.
        final View contactView = infalInflater.inflate(R.layout.layout_edit_contact_view, null);
        holder.mLabel = (TextView) contactView.findViewById(R.id.label);
        holder.mValue = (EditText) contactView.findViewById(R.id.value);
        holder.mDeleteBtn = (ImageView) contactView.findViewById(R.id.delete_btn);

        for (int j = 0; j < contactLabelArray.length; j++) {
            if (contactLabelCodeArray[j].equals(label)) {
                holder.mLabel.setText(contactLabelArray[j]);
            }
        }

        // Focus is requested before the row is attached. showSoftInput uses SHOW_IMPLICIT, so the
        // keyboard may not open.
        if (needFocus) {
            final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            holder.mValue.setFocusableInTouchMode(true);
            holder.mValue.requestFocus();
            holder.mValue.setFocusable(true);
            inputMethodManager.showSoftInput(holder.mValue, InputMethodManager.SHOW_IMPLICIT);
        }

        // The keyboard follows the code: Phone gives the phone keypad, and Email and the code
        // after it give an email keyboard. Other codes keep the layout's input type.
        for (int j = 0; j < contactLabelArray.length; j++) {
            if (contactLabelCodeArray[j].equals(label)) {
                switch (contactLabelCodeArray[j]) {
                    case "Phone":
                        holder.mValue.setInputType(InputType.TYPE_CLASS_PHONE);
                        break;
                    case "Email":
                    case "Googleplus":
                        holder.mValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        break;
                }
            }
        }
        holder.mValue.setFocusable(true);
        holder.mValue.setText(value);
        // The click handler holds this row's view and holder, so deleting the row removes both and
        // keeps viewHolderArray in step with the layout.
        holder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContactLayout.removeView(contactView);
                viewHolderArray.remove(holder);
            }
        });
        mContactLayout.addView(contactView);
        viewHolderArray.add(holder);
    }

    /**
     * Requests 1002 to 1004 drive the icon path and the three named codes drive the cover path.
     * Only the camera case checks resultCode. The super call runs after every branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 1002:
                try {
                    // Corrects the rotation of avatar.jpg, saves it back to the same path, then
                    // starts the same 540 x 540 style square crop under request 1004. Any failure
                    // is only logged.
                    Bitmap bitmap = cameraGalleryModel.rotatedImage(SDService.downloadPath("avatar.jpg"));
                    cameraGalleryModel.saveImage(bitmap, SDService.downloadPath("avatar.jpg"), new MyAction() {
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

                break;
            case 1003:
                // Fits the image at data.getData() into avatar.jpg and then starts the square crop
                // under 1004.
                cameraGalleryModel.sampleSize = 0;
                cameraGalleryModel.imageFitter(data.getData(), SDService.downloadPath("avatar.jpg"), new MyAction() {
                    @Override
                    public void onSuccess() {
                        Intent cropIntent = cameraGalleryModel.getCropImageIntent(1, 1, getData.getScreenW() >> 1, getData.getScreenW() >> 1);
                        startActivityForResult(cropIntent, 1004);
                    }
                });
                break;
            // cameraGalleryModel.photoUri is where the crop was written. The bitmap is decoded
            // only to check that it is readable. Glide.clear and a fresh signature make the icon
            // show the new file rather than a cached one, and the confirm dialog follows.
            case 1004:

                try {
                    if (cameraGalleryModel.photoUri != null) {
                        avatarUri = cameraGalleryModel.photoUri;

                        Bitmap image = cameraGalleryModel.decodeUriAsBitmap(cameraGalleryModel.photoUri);
                        if (image != null) {
                            Glide.clear(mPagesIcon);
                            Glide.with(context)
                                    .load(new File(avatarUri.getPath()))
                                    .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                                    .placeholder(R.mipmap.placeholder_user)
                                    .centerCrop()
                                    .crossFade()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .transform(new GlideRoundTransform(context, 10))
                                    .into(mPagesIcon);
                            selectConfirmPicture();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Resolves the picked image to a file path through the MediaStore DATA column, falling
            // back to the content URI when no path comes back. Glide decodes it into a bitmap
            // bounded by 320 x 480, which is saved over cover.png. Then CropImage opens with a 5:2
            // aspect and an output of screen width by coverBarH.
            case activity_result_gallery_with_data:
                if (data != null) {
                    pd.show();
                    Log.i("kiat", "path = " + data.getData().toString());
                    final String realPath = getRealPathFromURI(data.getData());
                    Log.i("kiat", "path2 = " + realPath);
                    Glide.with(context)
                            .load(realPath != null ? Uri.fromFile(new File(realPath)) : data.getData())
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>(320, 480) {
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    Log.i("kiat3", "error ");
                                    pd.dismiss();
                                }

                                @Override
                                public void onResourceReady(Bitmap loadedImage, GlideAnimation glideAnimation) {
                                    //Get the bitmap from resource as a parameter
                                    Log.i("kiat3", "error 1 = " + loadedImage);
                                    if (loadedImage != null) {
                                        try {
                                            saveMyBitmap(loadedImage);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        pd.dismiss();
                                        Intent i = new Intent(EditPagesAboutActivity.this, CropImage.class);
                                        i.putExtra(CropImage.IMAGE_PATH, new File(photoUri.getPath()).toString());
                                        i.putExtra(CropImage.SCALE, true);
                                        i.putExtra("aspectX", 5);
                                        i.putExtra("aspectY", 2);
                                        i.putExtra(CropImage.OUTPUT_X, getData.getScreenW());
                                        i.putExtra(CropImage.OUTPUT_Y, coverBarH);
                                        startActivityForResult(i, activity_result_cropimage_with_data);


                                    }
                                }
                            });
                }
                break;
            // The camera already wrote cover.png through EXTRA_OUTPUT, so the crop reads that file
            // directly. A cancelled capture stops here.
            case activity_result_camara_with_data:
                if (resultCode != RESULT_OK) {
                    break;
                }
                Intent cropIntent = new Intent(this, CropImage.class);
                cropIntent.putExtra(CropImage.IMAGE_PATH, new File(photoUri.getPath()).toString());
                cropIntent.putExtra(CropImage.SCALE, true);
                cropIntent.putExtra("aspectX", 5);
                cropIntent.putExtra("aspectY", 2);
                cropIntent.putExtra(CropImage.OUTPUT_X, getData.getScreenW());
                cropIntent.putExtra(CropImage.OUTPUT_Y, coverBarH);
                startActivityForResult(cropIntent, activity_result_cropimage_with_data);
                break;
            case activity_result_cropimage_with_data:
                try {
                    if (photoUri != null) {
                        Log.i("kiat3", "ya is run it 0 = " + data.getDataString());
                        Log.i("kiat3", "ya is run it 1 = " + photoUri.toString());
                        Log.i("kiat3", "ya is run it 2 = " + photoUri.toString().substring(8));
                        Glide.with(context)
                                .load(new File(photoUri.toString().substring(7)))
                                .asBitmap()
                                .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                                .into(new SimpleTarget<Bitmap>(320, 480) {
                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        super.onLoadFailed(e, errorDrawable);
                                    }

                                    @Override
                                    public void onResourceReady(Bitmap imageUri, GlideAnimation glideAnimation) {
                                        //Get the bitmap from resource as a parameter
                                        if (imageUri != null) {
                                            mCover.setImageBitmap(imageUri);
                                            AlertDialog.Builder builder = new AlertDialog.Builder(EditPagesAboutActivity.this);
                                            builder.setMessage(getString(R.string.save_backgound_image))
                                                    .setCancelable(false)
                                                    .setPositiveButton(getString(R.string.yes),
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    if (getData.isPagesSQL) {
                                                                        updateCover(getData.pagesSQL.pagesId);
                                                                    } else {
                                                                        updateCover(String.valueOf(getData.pages.id));
                                                                    }
                                                                }
                                                            })
                                                    .setNegativeButton(getString(R.string.cancel),
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    dialog.cancel();
                                                                    Glide.with(context)
                                                                            .load(Service.getImageUrl(imageCoverUrl))
                                                                            .placeholder(R.mipmap.placeholder_pages_cover)
                                                                            .centerCrop()
                                                                            .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                                                                            .crossFade()
                                                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                                            .into(mCover);

                                                                }
                                                            });
                                            AlertDialog alert = builder.create();
                                            alert.show();
                                        }
                                    }
                                });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A null or empty uri shows the userbg image. Any other uri is loaded as a bitmap at a third
     * of the screen width, with a time-based signature so the cache is skipped.
     */
    void loadCoverImage(String uri) {
        Log.i("kiat3", "4." + uri);
        if (uri == null || uri.equals("")) {
            mCover.setImageResource(R.mipmap.userbg);
        } else {
            System.out.println("my uri = " + uri);
            Glide.with(context)
                    .load(uri)
                    .asBitmap()
                    .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                    .into(new SimpleTarget<Bitmap>(getData.getScreenW() / 3, getData.getScreenW() / 3) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            Log.i("kiat3", "5." + resource);
                            mCover.setImageBitmap(resource);

                        }
                    });
        }
    }

    /**
     * Overwrites cover.png with the bitmap as PNG. PNG is lossless, so the quality argument of 100
     * has no effect. This is the file the cover crop and updateCover read.
     */
    public void saveMyBitmap(Bitmap bitMap) throws IOException {
        File f = new File(SDService.downloadPath("cover.png"));
        f.createNewFile();

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        bitMap.compress(Bitmap.CompressFormat.PNG, 100, fOut);

        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the whole form in one request. Offline, it only shows the no-internet dialog.
     * Otherwise it shows the loading dialog and starts getData's API timer, whose action dismisses
     * the loading dialog and shows the connection error. Both response callbacks stop that timer.
     */
    void editPagesAccount() {
        if (!InternetChecking.isNetworkAvailable(this)) {

            getData.noInternetDialog.show();

        } else {

            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.loadingDismiss();
                    DialogValidation.showOneButtonDialog(EditPagesAboutActivity.this, R.string.unable_to_connect);
                }
            });
            DialogValidation.loadingShow(this);

            // The page id comes from whichever source is active: pagesId as stored, or the numeric
            // id turned into a string.
            String pageID;
            if (getData.isPagesSQL) {
                pageID = getData.pagesSQL.pagesId;
            } else {
                pageID = String.valueOf(getData.pages.id);
            }
            // The category sent is the text the label shows, which may be the sub-category name.
            String category = mCategory.getText().toString();
            String pageName = mName.getText().toString();
            String keyword = mKeyword.getText().toString();
            String intro = mDescription.getText().toString();
            String lng = String.valueOf(longitude);
            String lat = String.valueOf(latitude);

            File file = null;

            // A file is attached only when a cropped icon was kept; otherwise file stays null and
            // the icon is sent as null.
            if (avatarUri != null && avatarUri.toString().trim().length() != 0) {
                file = new File(avatarUri.getPath());
            }

            // Rows with blank values are skipped. A row's display text is turned back into its
            // code by matching against contactLabelArray, and if nothing matches, label stays
            // null. For example, a row showing the display text at index 2 sends
            // contactLabelCodeArray[2].
            objectArrayList.clear();
            for (int i = 0; i < viewHolderArray.size(); i++) {
                if (viewHolderArray.get(i).mValue.getText().toString() != null && viewHolderArray.get(i).mValue.getText().toString().trim().length() != 0) {
                    object = new Object();
                    for (int j = 0; j < contactLabelArray.length; j++) {
                        System.out.println("contactLabelArray 1= " + contactLabelArray[j]);
                        System.out.println("contactLabelArray 2= " + viewHolderArray.get(i).mLabel.getText().toString());
                        if (contactLabelArray[j].equals(viewHolderArray.get(i).mLabel.getText().toString())) {
                            object.label = contactLabelCodeArray[j];
                            System.out.println("contactLabelArray 3= " + contactLabelArray[j]);
                        }
                    }
                    object.value = viewHolderArray.get(i).mValue.getText().toString();
                    objectArrayList.add(object);
                }
            }


            // Response code 0 means success, 1003 shows its own error, and any other code shows
            // the connection error.
            Service.editPagesAccount(pageID, pageName, file, intro,keyword, lng, lat, category,objectArrayList,subCategoryID, new DataHandler<JPagesCover>(JPagesCover.class) {
                @Override
                public void onSuccess(JPagesCover data) {
                    if (data.code == 0) {

                        // Finds the page's stored row by page id and the saved PREF_USER_ID, then
                        // updates it or inserts a new one. It reads the row again so
                        // getData.pagesSQL holds what was stored.
                        if (getData.isPagesSQL) {
                            pagesSQL = MyPagesSQL.getDataByPagesId(String.valueOf(data.page.id), SaveData.getStringData("PREF_USER_ID"));
                            if (pagesSQL != null) {
                                MyPagesSQL.update(saveData, pagesSQL, data.page, 2);
                            } else {
                                MyPagesSQL.insert(saveData, data.page, 2);
                            }
                            //reload pages data from sql
                            pagesSQL = MyPagesSQL.getDataByPagesId(String.valueOf(data.page.id), SaveData.getStringData("PREF_USER_ID"));
                            getData.pagesSQL = pagesSQL;

                        } else {
                            // In this branch the local store is only kept in step; any failure
                            // there is ignored and does not block the success path.
                            try {
                                pagesSQL = MyPagesSQL.getDataByPagesId(String.valueOf(data.page.id), SaveData.getStringData("PREF_USER_ID"));
                                if (pagesSQL != null) {
                                    MyPagesSQL.update(saveData, pagesSQL, data.page, 2);
                                } else {
                                    MyPagesSQL.insert(saveData, data.page, 2);
                                }
                            } catch (Exception e) {
                            }
                        }

                        // In both branches getData.pages is replaced by the page the server
                        // returned.
                        getData.pages = data.page;
                        // Runs after the user dismisses the success dialog. It hides the keyboard
                        // from the focused view, broadcasts ACTION_PAGES_EDIT_SUCCESS, which this
                        // screen's receiver also handles, then finishes.
                        DialogValidation.showOneButtonDialog(EditPagesAboutActivity.this, R.string.edit_pages_success, new MyAction() {
                            @Override
                            public void onSuccess() {
                                super.onSuccess();
                                final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                Intent intent = new Intent();
                                intent.setAction("ACTION_PAGES_EDIT_SUCCESS");
                                sendBroadcast(intent);
                                finish();
                            }
                        });
                    } else if (data.code == 1003) {
                        DialogValidation.showOneButtonDialog(EditPagesAboutActivity.this, R.string.error_edit_pages_1);
                    } else {
                        DialogValidation.showOneButtonDialog(EditPagesAboutActivity.this, R.string.unable_to_connect);
                    }
                    // Timer and loading dialog end on every response code, after the matching
                    // dialog is shown.
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    System.out.println("throwable = " + throwable);
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                    DialogValidation.showOneButtonDialog(EditPagesAboutActivity.this, R.string.unable_to_connect);
                }
            });
        }

    }

    /**
     * Uploads picFile as the page cover. Offline, it goes straight to the retry dialog. On code 0
     * it saves the returned URL as PREF_COVER_URL and broadcasts ACTION_PAGES_EDIT_SUCCESS with
     * that URL. Any other code or a failure shows the retry dialog, and the progress dialog is
     * dismissed on every response.
     */
    void updateCover(String pagesId) {
        if (!InternetChecking.isNetworkAvailable(this)) {
            uploadTryAgain();
        } else {
            // Falls back to photoUri's path when picFile was not kept, which is still cover.png.
            if (picFile == null) {
                picFile = new File(photoUri.getPath());
            }

            Log.i("kiat4", "1." + pagesId);
            Log.i("kiat4", "2." + picFile.getPath());
            pd.show();
            Service.updatePageCover(pagesId, new File(picFile.getPath()), new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                    if (data.code == 0) {
                        SaveData.saveStringData("PREF_COVER_URL", data.imgURL);
                        Intent intent = new Intent();
                        intent.setAction("ACTION_PAGES_EDIT_SUCCESS");
                        intent.putExtra("EXTRA_PAGE_COVER", data.imgURL);
                        sendBroadcast(intent);
                    } else {
                        uploadTryAgain();
                    }
                    pd.dismiss();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    System.out.println("throwable = " + throwable);
                    DialogValidation.loadingDismiss();
                    pd.dismiss();
                    uploadTryAgain();
                }
            });
        }
    }

    /**
     * "Try again" calls updateCover again with the same page id, so the user can loop until the
     * upload works. "Cancel" puts back the original cover from imageCoverUrl.
     */
    void uploadTryAgain() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.internet_connection_error))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.try_again_upload_cover),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (getData.isPagesSQL) {
                                    updateCover(getData.pagesSQL.pagesId);
                                } else {
                                    updateCover(String.valueOf(getData.pages.id));
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Glide.with(context)
                                        .load(Service.getImageUrl(imageCoverUrl))
                                        .placeholder(R.mipmap.placeholder_pages_cover)
                                        .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                                        .centerCrop()
                                        .crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(mCover);
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Replaces the menu item's action view with the done layout. Its done_btn sends clicks to this
     * activity's onClick, where the form is checked and submitted.
     */
    @Override
    @SuppressLint("NewApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.chat_room, menu);
        MenuItem add = menu.findItem(R.id.menuitem_other);
        View mDonedView = getLayoutInflater().inflate(
                R.layout.menu_pages_done, null);

        TextView mDoneBtn = (TextView) mDonedView.findViewById(R.id.done_btn);
        add.setActionView(mDonedView);

        mDoneBtn.setOnClickListener(this);
        menu.getItem(0).setVisible(true);
        return true;
    }

    /**
     * Up navigation acts like back. The keyboard is hidden only when a view has focus, since
     * getCurrentFocus can return null.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (((Activity) context).getCurrentFocus() != null)
                    inputMethodManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Routes taps on the views given this listener in onCreate and onCreateOptionsMenu.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pages_icon:
                doPickAvatarAction();
                break;
            case R.id.done_btn:
                // Name is checked before description, and each must have text other than
                // whitespace. The first empty one shows its own error and blocks the request.
                if (mName.getText().toString().trim().length() == 0) {
                    DialogValidation.showOneButtonDialog(this, R.string.edit_pages_error1);
                } else if (mDescription.getText().toString().trim().length() == 0) {
                    DialogValidation.showOneButtonDialog(this, R.string.edit_pages_error2);
                } else {
                    editPagesAccount();
                }
                break;
            case R.id.cover:
                doPickPhotoAction();
                break;
            // isPagesEdit tells the category screen it was opened for an edit. This screen takes
            // category changes from the receiver, not from onActivityResult.
            case R.id.category:
                Intent intent = new Intent(this, ChooseCategoryActivity.class);
                intent.putExtra("isPagesEdit",true);
                startActivity(intent);
                break;
            // Labels picked in that dialog reach this screen through labelArray and the
            // ACTION_ADDED_NEW_LABEL broadcast.
            case R.id.add_more_btn:
                Intent buttonIntent = new Intent(this, DialogAddMoreContact.class);
                startActivity(buttonIntent);
                break;
            // MyApplication.APK_TYPE 0 picks MapEditActivity and any other value picks
            // GoogleMapEditActivity. Both get the current coordinates, which are 0 when unset. New
            // coordinates are taken in by the receiver's ACTION_PAGES_UPDATE_LOCATION case, and
            // any error opening the map is swallowed.
            case R.id.map_image:
                try {
                    Intent mapIntent;

                    if (MyApplication.APK_TYPE == 0) {
                        mapIntent = new Intent(this, MapEditActivity.class);

                    }else{
                          mapIntent = new Intent(this, GoogleMapEditActivity.class);
                    }
                    mapIntent.putExtra("longitude", longitude);
                    mapIntent.putExtra("latitude", latitude);
                    startActivity(mapIntent);
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Queries the MediaStore DATA column for the URI on the calling thread and returns the first
     * row's value. That value can be null, and the caller then loads the original URI instead.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};

        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();

        return result;
    }

    /**
     * One contact entry sent to the server: label holds the label code, not its display text, and
     * value holds the typed text.
     */
    public class Object {
        public String label;
        public String value;
    }
}
