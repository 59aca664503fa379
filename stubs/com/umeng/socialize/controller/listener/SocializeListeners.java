/* Stand-in for Umeng's social SDK (com.umeng.socialize), written for this project; not the real
 * library. Share and third-party sign-in never succeed for real: there is no Umeng/WeChat/QQ/Weibo
 * behind it. The listener interfaces that the sign-in calls report to. */
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

public class SocializeListeners {

    private SocializeListeners() {
    }

    /** Reports an authorisation (third-party sign-in) with a platform. */
    public interface UMAuthListener {
        void onStart(SHARE_MEDIA platform);

        void onError(SocializeException e, SHARE_MEDIA platform);

        /** value holds the platform's "uid", "access_token" and the like. */
        void onComplete(Bundle value, SHARE_MEDIA platform);

        void onCancel(SHARE_MEDIA platform);
    }

    /** Reports a fetch of the signed-in user's profile; info is null when it failed. */
    public interface UMDataListener {
        void onStart();

        void onComplete(int status, Map<String, Object> info);
    }
}
