/* Stand-in for Umeng's social SDK (com.umeng.socialize), written for this project; not the real
 * library. Share and third-party sign-in never succeed for real: there is no Umeng/WeChat/QQ/Weibo
 * behind it. The share and sign-in platforms that the app names. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SINA,
    TENCENT,
    SMS
}
