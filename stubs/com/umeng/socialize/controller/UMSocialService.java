/* Stand-in for Umeng's social SDK (com.umeng.socialize), written for this project; not the real
 * library. Share and third-party sign-in never succeed for real: there is no Umeng/WeChat/QQ/Weibo
 * behind it. The controller: keeps the share text and media it is given; sign-in reports start and
 * then an error, the profile fetch reports no profile, and the share panel only lists the
 * platforms and says sharing is unavailable. A sign-in's error, like the real SDK's result, comes
 * later on the main thread (callers set up their state after starting it); the other listeners
 * are called on the calling thread. */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {

    static final String NOT_AVAILABLE = "Umeng social SDK is a stand-in in this build: %s is not available";

    /** Status handed to UMDataListener.onComplete when no profile could be fetched. */
    private static final int STATUS_NOT_AVAILABLE = -1;

    private final String descriptor;
    private String shareContent;
    private final List<UMediaObject> shareMedia = new ArrayList<UMediaObject>();

    UMSocialService(String descriptor) {
        this.descriptor = descriptor;
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    /** Keeps the media; a later one of the same class (one per platform) replaces the earlier. */
    public void setShareMedia(UMediaObject media) {
        if (media == null) {
            return;
        }
        for (int i = 0; i < shareMedia.size(); i++) {
            if (shareMedia.get(i).getClass() == media.getClass()) {
                shareMedia.set(i, media);
                return;
            }
        }
        shareMedia.add(media);
    }

    /**
     * Sign-in with a platform: onStart, then (posted to the main thread) onError, since no platform
     * can authorise here.
     */
    public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new SocializeException(String.format(NOT_AVAILABLE, "sign-in with " + platform)), platform);
            }
        });
    }

    /** Profile of the signed-in platform user: onStart, then onComplete with no profile. */
    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart();
        listener.onComplete(STATUS_NOT_AVAILABLE, null);
    }

    /** The share panel: lists the configured platforms; picking one says sharing is unavailable. */
    public void openShare(final Activity activity, boolean forceLogin) {
        List<SHARE_MEDIA> platforms = getConfig().getPlatforms();
        final String[] names = new String[platforms.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = platforms.get(i).name();
        }
        new AlertDialog.Builder(activity)
                .setTitle("Share")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(activity, String.format(NOT_AVAILABLE, "sharing to " + names[which]),
                                Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
