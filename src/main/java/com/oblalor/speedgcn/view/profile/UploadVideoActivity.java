/*
 * Lets the user pick a video, trim it and upload it as a profile video. chooseVideo opens a
 * gallery, and a broadcast from the gallery starts the trim screen. A second broadcast from that
 * screen stores the trim range and path and shows a thumbnail. trimVideo reads the trimmed file's
 * dimensions and transcodes it, and on success uploadProfileVideo sends the output file; a success
 * code saves a preference, closes the screen and broadcasts a profile update. The receiver
 * registered in onResume fills the trim fields that reviewVideo and trimVideo read, so the flow
 * cannot pass the gallery step without it.
 */
package com.oblalor.speedgcn.view.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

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
import com.oblalor.speedgcn.model.SDService;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.ServiceHttpPost;
import com.oblalor.speedgcn.model.TrimVideo;
import com.oblalor.speedgcn.model.VideoFrame;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.view.VideoTrimActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

public class UploadVideoActivity extends MyActivity{

    Context context;

    @Bind(R.id.upload_btn)
    TextView mUploadBtn;
    @Bind(R.id.video_play_btn)
    ImageView mVideoPlayBtn;
    @Bind(R.id.video_thumbnail)
    ImageView mVideoThumbnail;
    @Bind(R.id.video_layout)
    RelativeLayout mVideoLayout;
    TextView mDuration;
    RelativeLayout mVideoThumbnailLayout;
    ImageView mVideoImage;
    DynamicGridView mGridView;
    File videoFile;
    /**
     * videoPath comes from the gallery broadcast and trimVideoPath from the trim broadcast.
     * serverVideoLength is the length limit as a decimal string, set in onCreate.
     */
    String videoPath,trimVideoPath,serverVideoLength,serverDate;
    /**
     * Both stay null until the trim broadcast arrives. reviewVideo unboxes them, but it can only
     * be reached once that broadcast has made the video layout visible.
     */
    Long videoTrimMin,videoTrimMax;
    CameraGalleryModel cameraGalleryModel;
    String []mediaUrlId;
    List<String> imagePath;
    List<String> removeVideoId = new ArrayList<String>();
    /**
     * These are fixed paths reused on every run. The upload sends whatever file sits at
     * trimedVideo, so a failed transcode deletes it; otherwise a file from an earlier run could
     * remain there.
     */
    String trimedVideo=SDService.downloadPath("videoTrim.mp4");
    String videoCompressPath =SDService.downloadPath("videoCompress.mp4");

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("ONDESTROY");
        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, for example if registration in onResume failed, and the empty catch absorbs
        // it.
        try {
            if (broadcastReceiver != null)
                unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {

        }
    }


    @Override
    public void onResume(){
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_CUSTOM_GALLERY_SELECTED");
        intentFilter.addAction("ACTION_TRIM_VIDEO_SUCCESS");

        try {
            // The flag is set once and never cleared, so the receiver is registered at most once
            // per instance and stays registered across pause and resume.
            if (broadcastReceiver != null && !receiverRegistered) {
                // Passing the permission limits delivery to broadcasters that hold
                // AppConstant.BROADCAST_PERMISSION.
                registerReceiver(broadcastReceiver,intentFilter, AppConstant.BROADCAST_PERMISSION, null);
                receiverRegistered = true;
            }
        } catch (Exception e) {

        }
    }

    private boolean receiverRegistered;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context receiverContext, Intent receiverIntent) {

            switch (receiverIntent.getAction()) {
                case "ACTION_CUSTOM_GALLERY_SELECTED":
                    // chooseVideo sends this class's simple name as "className", and the gallery
                    // echoes it back. Comparing the two ignores selections made for other screens.
                    if(UploadVideoActivity.this.getClass().getSimpleName().equals(receiverIntent.getStringExtra("className"))){
                        boolean isVideo = receiverIntent.getBooleanExtra("isVideo",false);
                        receiverIntent.getStringArrayListExtra("imagePathList");
                        if(isVideo){
                            String videoDuration=receiverIntent.getStringExtra("videoDuration");
                            videoPath =receiverIntent.getStringExtra("videoPath");
                            System.out.println("videoPath = "+ videoPath);
                            // A null path means no video came back, so the trim screen is not
                            // opened.
                            if(videoPath!=null){
                                Intent in = new Intent(UploadVideoActivity.this, VideoTrimActivity.class);
                                in.putExtra("videoPath", videoPath);
                                in.putExtra("videoDuration", videoDuration);
                                in.putExtra("serverVideoLength", serverVideoLength);
                                startActivity(in);
                            }
                        }
                    }
                    break;
                case "ACTION_TRIM_VIDEO_SUCCESS":
                    // A missing extra reads as 0.
                    videoTrimMin = receiverIntent.getLongExtra("videoTrimMin", 0);
                    videoTrimMax = receiverIntent.getLongExtra("videoTrimMax", 0);
                    trimVideoPath =receiverIntent.getStringExtra("trimVideoPath");

                    // mVideoLayout is GONE from onCreate until this point, so making it visible
                    // here is what makes reviewVideo clickable.
                    mVideoLayout.setVisibility(View.VISIBLE);
                    // videoTrimMin / 1000 is long division and truncates, so 4500 gives 4. That
                    // value picks the frame VideoFrame returns for the thumbnail.
                    mVideoThumbnail.setImageBitmap(VideoFrame.getVideoFrame(trimVideoPath, videoTrimMin / 1000));
                    mVideoPlayBtn.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_video);
        ButterKnife.bind(this);
        context = this;

        // This fixed limit is used by chooseVideo and passed unchanged to the trim screen and to
        // TrimVideo.
        serverVideoLength = "15";

        // Removes any compressed output left at the fixed path before a new transcode writes
        // there.
        File file = new File(videoCompressPath);
        if (file.exists()){
            file.delete();
        }

        mVideoLayout.setVisibility(View.GONE);
        // The height is width / 4 * 3 in integer arithmetic, so a width of 1082 gives 270 * 3 =
        // 810, which is a 4:3 box rounded down.
        LoadResImage.resizeImageView(mVideoThumbnail, getData.getScreenW(), getData.getScreenW() / 4 * 3);
        cameraGalleryModel = new CameraGalleryModel(this, getData.getScreenW(), getData.getScreenH());
    }

    @OnClick(R.id.uploadButton)
    void chooseVideo(){
        Intent in = new Intent(this, CustomGalleryActivity.class);
        in.putExtra(MediaChooserConstants.CHOOSE_TYPE, MediaChooserConstants.CHOOSE_SINGLE);
        in.putExtra(MediaChooserConstants.GALLERY_TYPE, MediaChooserConstants.GALLERY_VIDEO);
        in.putExtra("className", this.getClass().getSimpleName());
        // Appending "000" to the string multiplies the limit by 1000, so "15" becomes 15000. A
        // non-numeric serverVideoLength would throw NumberFormatException.
        int videoLength = Integer.valueOf(serverVideoLength+"000");
        in.putExtra("videoLength", videoLength);
        startActivity(in);
    }

    @OnClick(R.id.video_layout)
    void reviewVideo(){
        Intent in = new Intent(this, VideoTrimActivity.class);
        in.putExtra("videoPath", videoPath);
        // The trim bounds are sent as doubles here, although the trim broadcast delivered them as
        // longs.
        in.putExtra("videoTrimMin", (double)videoTrimMin);
        in.putExtra("videoTrimMax", (double)videoTrimMax);
        startActivity(in);
    }

    @OnClick(R.id.upload_btn)
    void trimVideo(){
        // With no trimmed clip yet, the upload button reopens the gallery instead of uploading.
        if (trimVideoPath == null || trimVideoPath.trim().length() == 0) {
            chooseVideo();
            return;
        }
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(trimVideoPath);
            // extractMetadata returns each dimension as a string, or null when the key is absent.
            // The null check below handles that case.
            String height = metaRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = metaRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (width != null && height != null) {
                // The width and height strings are parsed with Integer.valueOf, and the trim
                // bounds are passed as strings. The upload starts only from the transcoder's
                // onSuccess callback.
                new TrimVideo(this, trimVideoPath, trimedVideo, videoCompressPath, videoTrimMin.toString(), videoTrimMax.toString(), Integer.valueOf(width), Integer.valueOf(height), serverVideoLength).runTranscoding(new MyAction(){
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        uploadProfileVideo();
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        File file = new File(trimedVideo);
                        if (file.exists()){
                            file.delete();
                        }
                    }
                });
            } else {
                // Shown when either dimension is missing, in which case nothing is transcoded.
                DialogValidation.showOneButtonDialog(this, R.string.warning_gb_submit_8);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            // release runs in finally, so the retriever is freed whether the reads succeed or
            // throw; a failure in release itself is only logged.
            try {
                metaRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads the transcoded file at trimedVideo. When there is no network, it instead offers a
     * dialog that opens the device settings.
     */
    public void uploadProfileVideo() {
        if (!InternetChecking.isNetworkAvailable(this)) {
            DialogValidation.noInternetDialog(this, new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    // API level 14 and above open the general settings screen, and earlier levels
                    // open the wireless settings.
                    if (Build.VERSION.SDK_INT > 13) {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    } else {
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }
            });
        } else {
            // Every path through both callbacks below dismisses this loading dialog.
            DialogValidation.loadingShow(this);

            File videoFile = new File(trimedVideo);
            ServiceHttpPost.uploadProfileVideo(videoFile, new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                    // Code 0 means success: the preference records the upload, the screen closes,
                    // and ACTION_UPDATE_PROFILE is broadcast. Any other code shows the connection
                    // error and keeps the screen open.
                    if (data.code == 0){
                        SaveData.saveBooleanData("PREF_UPLOAD_VIDEO", true);
                        finish();
                        Intent intent = new Intent();
                        intent.setAction("ACTION_UPDATE_PROFILE");
                        sendBroadcast(intent);
                    }else {
                        DialogValidation.showOneButtonDialog(UploadVideoActivity.this, R.string.unable_to_connect);
                    }
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // A transport failure shows the same error as a non-zero code.
                    DialogValidation.showOneButtonDialog(UploadVideoActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }

    private void doPickPhotoAction() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(R.array.pick_image, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Only item index 1 acts. It opens the gallery for a single video, passing the
                // current videoPath and imagePath; every other index closes the dialog and does
                // nothing.
                switch (which) {
                    case 1:
                        Intent in = new Intent(UploadVideoActivity.this, CustomGalleryActivity.class);
                        in.putExtra("videoPath", videoPath);
                        in.putExtra(MediaChooserConstants.CHOOSE_TYPE, MediaChooserConstants.CHOOSE_SINGLE);
                        in.putExtra(MediaChooserConstants.GALLERY_TYPE, MediaChooserConstants.GALLERY_VIDEO);
                        in.putStringArrayListExtra("imagePathList", (ArrayList) imagePath);
                        in.putExtra("className", UploadVideoActivity.this.getClass().getSimpleName());
                        startActivity(in);
                        break;
                }
            }
        });

        builder.create();
        builder.show();
    }
}
