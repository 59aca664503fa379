/* Stand-in for Umeng's social SDK (com.umeng.socialize), written for this project; not the real
 * library. Share and third-party sign-in never succeed for real: there is no Umeng/WeChat/QQ/Weibo
 * behind it. Hands out one UMSocialService per descriptor. */
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {

    private static final Map<String, UMSocialService> SERVICES = new HashMap<String, UMSocialService>();

    private UMServiceFactory() {
    }

    public static synchronized UMSocialService getUMSocialService(String descriptor) {
        UMSocialService service = SERVICES.get(descriptor);
        if (service == null) {
            service = new UMSocialService(descriptor);
            SERVICES.put(descriptor, service);
        }
        return service;
    }
}
