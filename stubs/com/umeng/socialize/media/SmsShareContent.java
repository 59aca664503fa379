/* Stand-in for Umeng's social SDK (com.umeng.socialize), written for this project; not the real
 * library. Share and third-party sign-in never succeed for real: there is no Umeng/WeChat/QQ/Weibo
 * behind it. Share content for one platform. */
package com.umeng.socialize.media;

public class SmsShareContent extends BaseShareContent {
}
