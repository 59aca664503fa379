/*
 * Collects a new page's icon, name, keywords, description and map location, sends them to the
 * server, and saves the created page in the local database. The icon comes in two ways: as a
 * gallery selection broadcast, or as an activity result. Either way it is fitted into avatar.jpg
 * and sent to a square crop (request 1004), and the crop result becomes the upload file. Location
 * arrives as a broadcast and is shown as a static map image. The receiver is registered in
 * onResume and unregistered in onDestroy. The done button checks icon, name and description before
 * createPagesAccount, whose server reply code decides which dialog appears.
 */
package com.oblalor.speedgcn.view.page;

import android.annotation.SuppressLint;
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
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.constant.AppConstant;
import com.oblalor.speedgcn.custom.ui.RoundedImageView;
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
import com.oblalor.speedgcn.model.db.MyPagesSQL;
import com.oblalor.speedgcn.model.json.JPagesCover;
import com.oblalor.speedgcn.view.GoogleMapEditActivity;
import com.oblalor.speedgcn.view.post.event.MapEditActivity;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class CreatePagesActivity extends MyActivity implements
    View.OnClickListener {

  TextView mAddLocation;
  EditText mPagesName;
  EditText mKeywords;
  EditText mDescription;
  ImageView mMapImage;
  RoundedImageView mPagesIcon;
  RelativeLayout mLocationBtn;

  // ===========================================================
  // Fields
  // ===========================================================
  Uri avatarUri;
  /**
   * Category and sub-category come from the launching intent in onCreate and are passed unchanged
   * to the server, possibly null if those extras were absent.
   */
  String subCategoryId;
  String category;
  /**
   * Stops onResume from registering the receiver again; it is only ever set to true, so the
   * receiver stays registered from the first resume until onDestroy.
   */
  boolean receiverRegistered;

  @Override
  public void onDestroy() {
    super.onDestroy();
    System.out.println("ONDESTROY");
    // Unregistering a receiver that was never registered throws IllegalArgumentException, which
    // this catch swallows.
    try {
      if (broadcastReceiver != null) {
        unregisterReceiver(broadcastReceiver);
      }
    } catch (Exception e) {

    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // These two actions match the two cases handled in the receiver's switch.
    IntentFilter filter = new IntentFilter();
    filter.addAction("ACTION_PAGES_UPDATE_LOCATION");
    filter.addAction("ACTION_CUSTOM_GALLERY_SELECTED");
    try {
      if (broadcastReceiver != null && !receiverRegistered) {
        // With a permission given, only senders holding AppConstant.BROADCAST_PERMISSION can reach
        // this receiver.
        registerReceiver(broadcastReceiver, filter, AppConstant.BROADCAST_PERMISSION, null);
        receiverRegistered = true;
      }
    } catch (Exception e) {

    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The theme must be set before super.onCreate so the window is built with it.
    setTheme(R.style.Theme_Example_No_ActionBar);
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_create_pages);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    TextView mActionBarTitle = (TextView) toolbar
        .findViewById(R.id.toolbar_title);
    mActionBarTitle.setText(getString(R.string.setup_page_title));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    setActionBarTitle(null);

    mPagesIcon = (RoundedImageView) findViewById(R.id.pages_icon);

    mPagesName = (EditText) findViewById(R.id.pagesname);
    mKeywords = (EditText) findViewById(R.id.keyword);

    mDescription = (EditText) findViewById(R.id.description);
    mMapImage = (ImageView) findViewById(R.id.map_image);

    mLocationBtn = (RelativeLayout) findViewById(R.id.location_btn);
    mAddLocation = (TextView) findViewById(R.id.add_location);

    category = getIntent().getStringExtra("category");
    subCategoryId = getIntent().getStringExtra("subCategoryId");

    // Both dialogs are created once per activity, so the isAdded checks in the server callback can
    // keep either from being shown twice.
    topupPackageDialog = new DialogValidation.TopupPackageCreatePageDialogFragment();
    createLevelFull = new DialogValidation.MaxCreatePageDialogFragment();
    cameraGalleryModel = new CameraGalleryModel(this, getData.getScreenW(),
        getData.getScreenH());

    // The icon is a square one third of the screen width, e.g. 360x360 on a 1080-pixel-wide
    // screen.
    LoadResImage.resizeImageView(mPagesIcon, getData.getScreenW() / 3,
        getData.getScreenW() / 3);

    // The map stays hidden until a non-zero location is received.
    mMapImage.setVisibility(View.GONE);
    mMapImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    mMapImage.setAdjustViewBounds(true);
    LoadResImage.resizeView(mMapImage, getData.getScreenW(), getData.getScreenW());

    mLocationBtn.setOnClickListener(this);
    mPagesIcon.setOnClickListener(this);

    // After the activity is recreated, this restores the pending photo URI and rebuilds picFile
    // from its path so a later crop result can still be read.
    if (savedInstanceState != null) {
      if (savedInstanceState.getString("photoUri") != null) {
        System.out.println("message = "
            + savedInstanceState.getString("photoUri"));
        cameraGalleryModel.photoUri = Uri.parse(savedInstanceState
            .getString("photoUri"));
        cameraGalleryModel.picFile = new File(cameraGalleryModel.photoUri
            .getPath());
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only a URI that was actually set is saved; onCreate restores it only when the key is
    // present.
    if (cameraGalleryModel.photoUri != null) {
      outState.putString("photoUri", cameraGalleryModel.photoUri.toString());
    }
  }

  /**
   * Opens the gallery for a single image; the className extra is compared in the receiver, so only
   * selections returned for this screen are used.
   */
  private void doPickPhotoAction() {
    Intent intent = new Intent(this, CustomGalleryActivity.class);
    intent.putExtra(MediaChooserConstants.CHOOSE_TYPE, MediaChooserConstants.CHOOSE_SINGLE);
    intent.putExtra(MediaChooserConstants.GALLERY_TYPE, MediaChooserConstants.GALLERY_IMAGE);
    intent.putExtra("className", getClass().getSimpleName());
    startActivity(intent);
  }

  /**
   * Asks the user to confirm the cropped icon. "No" clears avatarUri and restores the placeholder,
   * so the done button rejects the form until another picture is chosen; "yes" keeps everything as
   * it is.
   */
  private void selectConfirmPicture() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(getString(R.string.confirm_set_page_picture));
    builder.setNegativeButton(getString(R.string.no),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            avatarUri = null;
            mPagesIcon.setImageResource(R.mipmap.place_holder_pages);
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

  private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context arg0, Intent data) {
      switch (data.getAction()) {
      case "ACTION_PAGES_UPDATE_LOCATION":

        // A missing extra reads as 0, and 0/0 counts as no location: the map is hidden, but the
        // fields are still overwritten with zero.
        longitude = data.getDoubleExtra("longitude", 0);
        latitude = data.getDoubleExtra("latitude", 0);
        if (longitude != 0 || latitude != 0) {
          mMapImage.setVisibility(View.VISIBLE);
          // Loads a static map for the coordinates, sized screen width by screen width,
          // center-cropped, with a gray placeholder while loading.
          Glide
              .with(CreatePagesActivity.this)
              .load(getData.getMapImageUrlWithSize(String.valueOf(latitude),
                  String.valueOf(longitude), getData.getScreenW(), getData.getScreenW()))
              .centerCrop()
              .placeholder(android.R.color.darker_gray).crossFade()
              .diskCacheStrategy(DiskCacheStrategy.ALL).into(mMapImage);
        } else {
          mMapImage.setVisibility(View.GONE);
        }

        break;
      case "ACTION_CUSTOM_GALLERY_SELECTED":
        // Gallery broadcasts meant for other screens are ignored by matching the simple class name
        // sent back.
        if (CreatePagesActivity.this.getClass().getSimpleName().equals(data.getStringExtra("className"))) {
          ArrayList<String> imagePathList = data
              .getStringArrayListExtra("imagePathList");
          if (imagePathList != null && imagePathList.size() != 0) {
            // Only the first path is used. It is fitted into avatar.jpg, then a crop is started
            // with arguments 1, 1 and half the screen width twice (1080 >> 1 = 540).
            cameraGalleryModel.sampleSize = 0;
            cameraGalleryModel.imageFitter(Uri.fromFile(new File(imagePathList
                .get(0))), SDService.downloadPath("avatar.jpg"), new MyAction() {
              @Override
              public void onSuccess() {
                Intent cropImageIntenet = cameraGalleryModel
                    .getCropImageIntent(1, 1, getData.getScreenW() >> 1, getData.getScreenW() >> 1);
                startActivityForResult(cropImageIntenet, 1004);
              }
            });
          }
        }
        break;
      }
    }
  };

  void createPagesAccount() {
    // With no network, only the no-internet dialog is shown and nothing is sent.
    if (!InternetChecking.isNetworkAvailable(this)) {
      getData.noInternetDialog.show();
    } else {
      // The countdown's action dismisses the loading dialog and reports unable_to_connect. Both
      // server callbacks stop the countdown before dismissing loading.
      getData.startAPICountDownTimer(new MyAction() {
        @Override
        public void onSuccess() {
          super.onSuccess();
          DialogValidation.loadingDismiss();
          DialogValidation.showOneButtonDialog(CreatePagesActivity.this,
              R.string.unable_to_connect);
        }
      });
      DialogValidation.loadingShow(this);
      final String pageName = mPagesName.getText().toString();
      final String keyword = mKeywords.getText().toString();
      final String intro = mDescription.getText().toString();
      // With no location chosen, both coordinates are sent as "0.0".
      String lng = String.valueOf(longitude);
      String lat = String.valueOf(latitude);
      File file = null;
      // The file is null when no icon is set; the done button normally prevents reaching here in
      // that case.
      if (avatarUri != null && avatarUri.toString().trim().length() != 0) {
        file = new File(avatarUri.getPath());
      }
      Service.createPagesAccount(pageName, file, intro, keyword, lng,
          lat, category, subCategoryId, new DataHandler<JPagesCover>(
              JPagesCover.class) {
        @Override
        public void onSuccess(final JPagesCover data) {
          switch (data.code) {
          case 0: // success
            DialogValidation.showOneButtonDialog(CreatePagesActivity.this,
                R.string.create_pages_success, new MyAction() {
                  @Override
                  public void onSuccess() {
                    super.onSuccess();
                    // Runs only after the user acknowledges the success dialog. It updates the
                    // local row for this page id and stored user id if one exists, and inserts one
                    // otherwise.
                    pagesSQL = MyPagesSQL.getDataByPagesId(
                        String.valueOf(data.page.id),
                        SaveData.getStringData("PREF_USER_ID"));
                    if (pagesSQL != null) {
                      MyPagesSQL.update(saveData, pagesSQL, data.page, 2);
                    } else {
                      MyPagesSQL.insert(saveData, data.page, 2);
                    }

                    // Announces the creation to any registered receiver, closes this screen and
                    // opens the admin page with the new page's id and name.
                    Intent intent = new Intent();
                    intent.setAction("ACTION_PAGES_CREATE_SUCCESS");
                    CreatePagesActivity.this.sendBroadcast(intent);
                    CreatePagesActivity.this.finish();
                    Intent pageIntent = new Intent(CreatePagesActivity.this,
                        MyAdminPageActivity.class);
                    pageIntent.putExtra("EXTRA_PAGE_ID",
                        String.valueOf(data.page.id));
                    pageIntent.putExtra("EXTRA_PAGE_NAME",
                        data.page.accountName);
                    CreatePagesActivity.this.startActivity(pageIntent);
                  }
                });
            break;
          case 1001: // page creation limit reached
            if (!createLevelFull.isAdded()) {
              createLevelFull.show(getSupportFragmentManager(),
                  "maxPackageDialog");
            }
            break;
          // Reply code 1003 shows a fixed error message; any code not listed falls to the generic
          // connection error.
          case 1003:
            DialogValidation.showOneButtonDialog(CreatePagesActivity.this,
                R.string.error_edit_pages_1);
            break;
          case 1007: // topup package
            if (!topupPackageDialog.isAdded()) {
              topupPackageDialog.show(getSupportFragmentManager(),
                  "topupPackageDialog");
            }
            break;
          default:// unable connect
            DialogValidation.showOneButtonDialog(CreatePagesActivity.this,
                R.string.unable_to_connect);
            break;
          }

          // This runs after every reply code, so loading is dismissed even while a result dialog
          // stays open.
          getData.stopAPICountDownTimer();
          DialogValidation.loadingDismiss();

        }

        @Override
        public void onFailure(Throwable e) {
          // A transport failure gets the same cleanup and message as an unknown reply code.
          getData.stopAPICountDownTimer();
          DialogValidation.loadingDismiss();
          DialogValidation.showOneButtonDialog(CreatePagesActivity.this,
              R.string.unable_to_connect);
        }
      });
    }
  }

  /**
   * Handles three request codes: 1002 rotates avatar.jpg in place before cropping, 1003 fits a
   * chosen image URI into avatar.jpg before cropping, and 1004 takes the crop output as the page
   * icon.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);

    System.out.println("have call");
    Intent myIntent = new Intent();
    // Every result is broadcast with its request code as the action (e.g. "1004"), even cancelled
    // ones, before any other handling.
    myIntent.setAction(String.valueOf(requestCode));
    this.sendBroadcast(myIntent);
    // A cancelled result stops here after the broadcast.
    if (resultCode != RESULT_CANCELED) {

      // Request 1002 does not need result data: it reads avatar.jpg from the download path,
      // rotates it, saves it back to the same path, then starts the crop.
      if (requestCode == 1002) {
        try {
          cameraGalleryModel.saveImage(cameraGalleryModel
              .rotatedImage(SDService.downloadPath("avatar.jpg")), SDService
              .downloadPath("avatar.jpg"), new MyAction() {
            @Override
            public void onSuccess() {

              System.out.println("ERROR2");
              Intent cropImageIntenet = cameraGalleryModel
                  .getCropImageIntent(1, 1, getData.getScreenW() >> 1, getData.getScreenW() >> 1);
              startActivityForResult(cropImageIntenet, 1004);
            }
          });
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
      // Requests 1003 and 1004 need a non-null result intent.
      if (data != null) {
        if (requestCode == 1003) {

          cameraGalleryModel.sampleSize = 0;
          cameraGalleryModel.imageFitter(data.getData(),
              SDService.downloadPath("avatar.jpg"), new MyAction() {
                @Override
                public void onSuccess() {

                  Intent cropImageIntenet = cameraGalleryModel
                      .getCropImageIntent(1, 1, getData.getScreenW() >> 1, getData.getScreenW() >> 1);
                  startActivityForResult(cropImageIntenet, 1004);
                }
              });

        }

        try {
          // The cropped image is read from cameraGalleryModel.photoUri, not from the result
          // intent. avatarUri is set before decoding, but the preview and confirm dialog appear
          // only when a bitmap decodes.
          if (requestCode == 1004 && cameraGalleryModel.photoUri != null) {
            avatarUri = cameraGalleryModel.photoUri;
            Bitmap bmp = cameraGalleryModel.decodeUriAsBitmap(cameraGalleryModel.photoUri);
            if (bmp != null) {
              mPagesIcon.setImageBitmap(bmp);
              selectConfirmPicture();
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    }
  }

  @SuppressLint("NewApi")
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    // The menu_pages_done view replaces the menuitem_other action view, and taps on its done
    // button go to onClick.
    getMenuInflater().inflate(R.menu.chat_room, menu);
    MenuItem menuItem1 = menu.findItem(R.id.menuitem_other);
    View view = getLayoutInflater().inflate(R.layout.menu_pages_done, null);
    TextView mDoneBtn = (TextView) view.findViewById(R.id.done_btn);
    menuItem1.setActionView(view);
    mDoneBtn.setOnClickListener(this);
    // The first menu item is forced visible.
    menu.getItem(0).setVisible(true);

    return true;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.location_btn:
      Intent intent = null;
      // When APK_TYPE is 0 the MapEditActivity editor opens, otherwise the Google map one; the
      // current coordinates go along as its starting point.
      if (MyApplication.APK_TYPE == 0) {
        intent = new Intent(CreatePagesActivity.this, MapEditActivity.class);
      } else {
        intent = new Intent(CreatePagesActivity.this,
            GoogleMapEditActivity.class);
      }

      intent.putExtra("longitude", longitude);
      intent.putExtra("latitude", latitude);
      startActivity(intent);
      break;
    case R.id.pages_icon:
      doPickPhotoAction();
      break;
    case R.id.done_btn:
      // The checks run in order icon, name, description, and the first failure shows its own
      // message. Trimming makes whitespace-only text fail. Keywords and location are optional.
      if (avatarUri != null && avatarUri.toString().trim().length() != 0) {
        if (mPagesName.getText().toString().trim().length() != 0) {
          if (mDescription.getText().toString().trim().length() != 0) {
            createPagesAccount();
          } else {
            DialogValidation.showOneButtonDialog(this,
                R.string.edit_pages_error2);
          }
        } else {
          DialogValidation.showOneButtonDialog(this,
              R.string.edit_pages_error1);
        }
      } else {
        DialogValidation.showOneButtonDialog(this, R.string.edit_pages_error4);
      }
      break;

    }
  }

  DialogValidation.TopupPackageCreatePageDialogFragment topupPackageDialog;
  DialogValidation.MaxCreatePageDialogFragment createLevelFull;
  /**
   * Both coordinates start at 0.0, which this class treats as no location.
   */
  double longitude, latitude;
  /**
   * Created in onCreate. Its photoUri and picFile carry the photo across the camera, crop and
   * recreation steps.
   */
  CameraGalleryModel cameraGalleryModel;
}
