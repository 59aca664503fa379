/* Stand-in for Umeng's social SDK (com.umeng.socialize), written for this project; not the real
 * library. Share and third-party sign-in never succeed for real: there is no Umeng/WeChat/QQ/Weibo
 * behind it. Base of the platform handlers: each has its platform and the request code that
 * onActivityResult finds it by; adding it registers it in the SDK-wide configuration. */
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

    public abstract SHARE_MEDIA getPlatform();

    public abstract int getRequestCode();

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    /**
     * Result of a platform's sign-in screen. The stand-in never starts one (sign-in reports its
     * error at once), so there is no pending sign-in to complete.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
