/*
 * Shows one chat image full screen with pinch zoom, or passes a stored video on to the video
 * screen. onCreate builds the layout in code and resolves a stored file from "filePath", falling
 * back to "msg". That one result picks the branch: play the video, load the stored image, download
 * by file id, or close with a toast. Both Glide listeners only hide the spinner and return false,
 * so Glide still applies its usual result. localFile and isVideo are the two helpers that decide
 * the branch.
 */
package com.oblalor.speedgcn.view.chat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.Service;

import java.io.File;

import ru.truba.touchgallery.TouchView.TouchImageView;

/**
 * Full-screen, zoomable view of one chat image. The chat list sends "filePath" as a "file://"
 * URI of the local copy, with the message's server file id in "msg"; the notification list sends
 * the local path in "msg" alone. A local file is shown when there is one; otherwise the file id is
 * loaded from the chat server's download API. A video file handed over the same way is played by
 * ActivityVideoWatch instead.
 */
public class ActivityShowImage extends MyActivity {

    TouchImageView image;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, and the status bar takes the color only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
        // If the theme gives no action bar, the exception is swallowed and the screen carries on
        // without hiding one.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
        }

        // The progress bar is added after the image, so it draws on top of it, centered, until a
        // Glide listener hides it.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        image = new TouchImageView(this);
        root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(this);
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        String filePath = getIntent().getStringExtra("filePath");
        String msg = getIntent().getStringExtra("msg");

        File localFile = localFile(filePath);
        if (localFile == null) {
            localFile = localFile(msg);
        }

        // The video check runs before any image load. finish() drops this screen, so back from the
        // video returns to the screen that opened the viewer.
        if (localFile != null && isVideo(localFile.getPath())) {
            Intent intent = new Intent(this, ActivityVideoWatch.class);
            intent.putExtra("viewPath", localFile.getPath());
            startActivity(intent);
            finish();
            return;
        }

        if (localFile != null) {
            Glide.with(this)
                    .load(localFile)
                    .placeholder(R.mipmap.chat_imageplaceholder_icon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<File, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            // Returning false leaves Glide's own handling in place, so the
                            // placeholder stays on failure; only the spinner is removed.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, File model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(image);
        } else if (msg != null && msg.trim().length() != 0 && !isVideo(filePath)) {
            // Same download address the chat list uses for files it has not stored yet.
            Glide.with(this)
                    .load(Service.getChatAbsoluteUrl("/api/file/download/" + msg + "?api_key=special-key"))
                    .placeholder(R.mipmap.chat_imageplaceholder_icon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(image);
        } else {
            Toast.makeText(this, getString(R.string.file_not_support), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // A single tap closes the viewer; double tap and pinch zoom.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The existing file a path or "file://" URI string names, or null.
     */
    private File localFile(String path) {
        // Null and blank input both yield null, which makes the caller fall back to the next extra
        // or to the download.
        if (path == null) {
            return null;
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        if (path.trim().length() == 0) {
            return null;
        }
        File file = new File(path);
        // isFile is false for directories and missing paths, so a stale path counts as no local
        // copy.
        return file.isFile() ? file : null;
    }

    private boolean isVideo(String path) {
        if (path == null) {
            return false;
        }
        // The suffix check ignores case, so "CLIP.MP4" is a video, but a path with anything after
        // the extension is not.
        String lower = path.toLowerCase();
        return lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".mov");
    }
}
