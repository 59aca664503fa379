/* Stand-in for Umeng's social SDK (com.umeng.socialize), written for this project; not the real
 * library. Share and third-party sign-in never succeed for real: there is no Umeng/WeChat/QQ/Weibo
 * behind it. The SDK-wide configuration: the SSO handlers that were added (found again by their
 * request code) and the platforms the share panel lists. */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SocializeConfig {

    private static final SocializeConfig CONFIG = new SocializeConfig();

    private final Map<SHARE_MEDIA, UMSsoHandler> ssoHandlers = new LinkedHashMap<SHARE_MEDIA, UMSsoHandler>();
    private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();

    private SocializeConfig() {
    }

    /** The one configuration that every controller and handler shares. */
    public static SocializeConfig getSocializeConfig() {
        return CONFIG;
    }

    /** Adds a handler for its platform, replacing an earlier one of the same platform. */
    public synchronized void setSsoHandler(UMSsoHandler handler) {
        if (handler != null) {
            ssoHandlers.put(handler.getPlatform(), handler);
        }
    }

    /** The added handler that owns this request code, or null. */
    public synchronized UMSsoHandler getSsoHandler(int requestCode) {
        for (UMSsoHandler handler : ssoHandlers.values()) {
            if (handler.getRequestCode() == requestCode) {
                return handler;
            }
        }
        return null;
    }

    /** Sets the platforms, in order, that the share panel shows. */
    public synchronized void setPlatforms(SHARE_MEDIA... media) {
        platforms.clear();
        if (media != null) {
            platforms.addAll(Arrays.asList(media));
        }
    }

    public synchronized List<SHARE_MEDIA> getPlatforms() {
        return new ArrayList<SHARE_MEDIA>(platforms);
    }
}
