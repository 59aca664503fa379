/*
 * Shows one person's card details, passed in through the launching Intent, and lets the user share
 * that card through the Umeng social SDK. onCreate sets the layout and binds views, then fills the
 * text views from three string extras before wiring clicks, so every later step reads fields that
 * initData has already set. configPlatforms and setShareContent register platform handlers and
 * per-platform share content on the single mController. A tap on either share icon re-registers
 * handlers, fixes the panel's platform list and opens the share panel. onActivityResult hands
 * authorization results back to the matching SSO handler.
 */
package com.oblalor.speedgcn.view.radar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class PeopleCardDetailsActivity extends Activity implements
        View.OnClickListener {
    // 本类成员
    private String mMDisplayName, mMUserID, mMLoginID;
    /**
     * Starts at -1 and becomes 1 after the card-share icon is tapped or 2 after the invite icon.
     * Both taps then open the same share panel.
     */
    private int checkedIds = -1;
    private SpannableString msp;

    private String titles;

    @Bind(R.id.bt_back)
    RelativeLayout btBack;
    @Bind(R.id.textView1)
    TextView textView1;
    @Bind(R.id.RelativeLayout1)
    RelativeLayout RelativeLayout1;
    @Bind(R.id.iv_people)
    ImageView ivPeople;
    @Bind(R.id.tv_business_name)
    TextView tvBusinessName;
    @Bind(R.id.tv_people_company)
    TextView tvPeopleCompany;
    @Bind(R.id.tv_people_position)
    TextView tvPeoplePosition;
    @Bind(R.id.tv_Personal_video_link)
    TextView tvPersonalVideoLink;
    @Bind(R.id.card_name)
    TextView cardName;
    @Bind(R.id.tv_speedg_id)
    TextView tvSpeedgId;
    @Bind(R.id.tv_phone_number)
    TextView tvPhoneNumber;
    @Bind(R.id.tv_mail)
    TextView tvMail;
    @Bind(R.id.tv_address)
    TextView tvAddress;
    @Bind(R.id.rly_my_vcr)
    RelativeLayout rlyMyVcr;
    @Bind(R.id.radar_share_card)
    ImageView radarShareCard;
    @Bind(R.id.radar_inviter_friends)
    ImageView radarInviterFriends;

    /**
     * Every configuration and content call in this activity goes through this one controller, so
     * the handlers and content registered in onCreate are what openShare later shows.
     */
    UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.login");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar_card_details);
        // Binding must follow setContentView, since the views are looked up in the inflated
        // layout, and must precede initData, which writes into them.
        ButterKnife.bind(this);

        initData();
        initView();
        initListener();

        configPlatforms();
        // Runs after initData because the share text is built from the display name, user ID and
        // login ID read there.
        setShareContent();
    }

    private void initView() {
        msp = new SpannableString("未有个人短片介绍,查看如何上载>");
        // The string has 16 characters and the span covers indices 0 to 14, so every character
        // except the trailing '>' is underlined. If the message changes, the end index must change
        // with it, or setSpan throws once the index passes the text length.
        msp.setSpan(new UnderlineSpan(), 0, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPersonalVideoLink.setText(msp);
    }

    private void initData() {
        // An extra missing from the Intent comes back null, and TextView.setText treats null as
        // empty text, so that view is simply left blank.
        mMDisplayName = getIntent().getStringExtra("mDisplayName");
        mMUserID = getIntent().getStringExtra("mUserID");
        mMLoginID = getIntent().getStringExtra("mLoginID");

        // The display name fills six views (name, company, position, card name, phone and
        // address). The user ID goes to the ID view and the login ID to the mail view.
        tvBusinessName.setText(mMDisplayName);
        tvPeopleCompany.setText(mMDisplayName);
        tvPeoplePosition.setText(mMDisplayName);
        cardName.setText(mMDisplayName);
        tvSpeedgId.setText(mMUserID);
        tvPhoneNumber.setText(mMDisplayName);
        tvMail.setText(mMLoginID);
        tvAddress.setText(mMDisplayName);

    }

    private void initListener() {
        // Only these five views get this listener, so onClick's switch handles exactly their ids
        // and sends anything else to default.
        tvPersonalVideoLink.setOnClickListener(this);
        btBack.setOnClickListener(this);
        rlyMyVcr.setOnClickListener(this);
        radarShareCard.setOnClickListener(this);
        radarInviterFriends.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;

            case R.id.tv_Personal_video_link:
                // 个人短片上载
                startActivity(new Intent(this, UploadVideoActivity.class));
                break;

            case R.id.rly_my_vcr:
                // 我的短片
                Toast toast = Toast.makeText(getApplicationContext(), "我的短片被点击了***",
                        Toast.LENGTH_LONG);
                // Gravity.CENTER moves the toast off its default position; the two zeros are x and
                // y offsets from the center.
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                break;

            case R.id.radar_share_card:
                // 名片分享
                checkedIds = 1;
                // Both share icons reach this call, so the card and invite actions show the same
                // panel and the same content.
                addCustomPlatforms();
                break;

            case R.id.radar_inviter_friends:
                // 邀请好友
                checkedIds = 2;
                addCustomPlatforms();
                break;

            default:
                break;
        }
    }

    /**
     * @功能描述 : 添加所有平台分享
     */
    private void configPlatforms() {
        // 添加新浪sso授权
        mController.getConfig().setSsoHandler(new SinaSsoHandler());

        // 添加QQ、QZone平台
        addQQQZonePlatform();

        // 添加微信
        addWXPlatform();

        // 添加微信朋友圈
        addWXFplatform();

        // 短信
        addSMS();
    }

    /**
     * @功能描述 : 设置分享平台并打开分享面板
     */
    private void addCustomPlatforms() {

        addWXPlatform();

        addQQQZonePlatform();
        // The panel lists platforms in the order passed here: WeChat, Moments, QQ, QZone, Tencent
        // Weibo, SMS, Sina.
        mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                SHARE_MEDIA.TENCENT, SHARE_MEDIA.SMS, SHARE_MEDIA.SINA);
        // Opens the share panel over this activity. What each platform sends is the content that
        // setShareContent registered during onCreate.
        mController.openShare(this, false);
    }

    /**
     * @功能描述 : 分享授权时，回调函数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Looks up the SSO handler registered for this request code. A result that no handler owns
        // is ignored after the super call.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
                requestCode);

        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);

        }
    }

    // 添加 QQ、QzOne平台
    private void addQQQZonePlatform() {
        // The QQ and QZone handlers below are both built from this one ID and key pair.
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";
        // 添加QQ支持
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
        qqSsoHandler.addToSocialSDK();

        // 添加QZone平台
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId,
                appKey);
        qZoneSsoHandler.addToSocialSDK();
    }

    // 添加微信平台分享
    private void addWXPlatform() {

        String appId = "YOUR_WX_APP_ID";
        String appSecret = "YOUR_WX_APP_SECRET";

        // The handler is registered before the two settings below are applied to the same object.
        UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
        wxHandler.addToSocialSDK();
        // 关闭刷新token
        wxHandler.setRefreshTokenAvailable(false);
        // 是否显示压缩Toast
        wxHandler.showCompressToast(true);
    }

    // 添加微信朋友圈平台分享
    private void addWXFplatform() {
        String appId = "YOUR_WX_APP_ID";
        String appSecret = "YOUR_WX_APP_SECRET";

        // 添加微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
        // The circle flag is set before addToSocialSDK, so the handler is already marked for the
        // circle when it is added.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    // 添加短信平台
    private void addSMS() {
        // 添加短信
        SmsHandler smsHandler = new SmsHandler();
        smsHandler.addToSocialSDK();
    }

    /**
     * @功能描述 : 根据不同的平台设置不同的分享内容</br>
     */
    private void setShareContent() {

        // 设置分享内容
        String contentStr = "名字 :" + "" + mMDisplayName + "   秒聚号 :" + "" + mMUserID
                + "   邮件 :" + "" + mMLoginID + "   职业 :" + "" + mMDisplayName;
        String title = "我的名片";
        String url = "http://www.umeng.com";
        // The bundled share_icon image is the picture set as the share image on every platform
        // content below.
        UMImage localImage = new UMImage(PeopleCardDetailsActivity.this,
                R.mipmap.share_icon);
        // 网络图片
        UMImage urlImage = new UMImage(PeopleCardDetailsActivity.this,
                "http://www.umeng.com/images/pic/social/integrated_3.png");

        // (一) 添加新浪sso授权
        mController.getConfig().setSsoHandler(new SinaSsoHandler());

        // 添加腾讯微博SSO授权
        mController.getConfig().setSsoHandler(new TencentWBSsoHandler());

        // QQ空间单独授权
        String appId = "YOUR_QZONE_APP_ID";
        String appKey = "YOUR_QZONE_APP_KEY";
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
                PeopleCardDetailsActivity.this, appId, appKey);
        qZoneSsoHandler.addToSocialSDK();

        // (一) 添加公共的分享内容
        mController.setShareContent(contentStr);

        // (二)微信分享内容
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        // 设置分享文字
        weixinContent.setShareContent(contentStr);
        // 设置title
        weixinContent.setTitle(title);
        // 设置分享内容跳转URL
        weixinContent.setTargetUrl(url);
        // 设置分享图片
        weixinContent.setShareMedia(localImage);
        // WeChat chat, Moments, QZone and QQ each receive the same text, title, bundled image and
        // target URL.
        mController.setShareMedia(weixinContent);

        // （三）朋友圈分享内容
        CircleShareContent circleMedia = new CircleShareContent();

        circleMedia.setShareContent(contentStr);
        // 设置朋友圈title
        circleMedia.setTitle(title);
        circleMedia.setShareImage(localImage);
        circleMedia.setTargetUrl(url);
        mController.setShareMedia(circleMedia);

        // （四）qq空间分享内容
        QZoneShareContent qzone = new QZoneShareContent();

        qzone.setShareContent(contentStr);
        qzone.setTargetUrl(url);
        qzone.setTitle(title);
        qzone.setShareImage(localImage);
        mController.setShareMedia(qzone);

        // （五）qq分享内容
        QQShareContent qqShareContent = new QQShareContent();

        qqShareContent.setShareContent(contentStr);
        qqShareContent.setTitle(title);
        qqShareContent.setShareImage(localImage);
        qqShareContent.setTargetUrl(url);
        mController.setShareMedia(qqShareContent);

        // （六）腾讯微博分享内容
        TencentWbShareContent tencent = new TencentWbShareContent();
        // Tencent Weibo and Sina append the social URL straight onto the text with no separator,
        // so the link appears inside the post text as well as in the target URL.
        tencent.setShareContent(contentStr + "http://www.umeng.com/social");
        tencent.setShareImage(localImage);
        tencent.setTargetUrl(url);
        mController.setShareMedia(tencent);

        // （七）短信平台分享内容
        SmsShareContent sms = new SmsShareContent();

        // The SMS content gets text and an image but no title or target URL.
        sms.setShareContent(contentStr);
        sms.setShareImage(localImage);
        mController.setShareMedia(sms);

        // （八）新浪微博分享内容
        SinaShareContent sinaContent = new SinaShareContent(urlImage);
        sinaContent.setShareContent(contentStr + "http://www.umeng.com/social");
        sinaContent.setShareImage(localImage);
        sinaContent.setTargetUrl(url);
        mController.setShareMedia(sinaContent);
    }
}
