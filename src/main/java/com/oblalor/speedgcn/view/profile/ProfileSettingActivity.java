/*
 * Shows the settings screen: onCreate applies a theme and calls init, which inflates the layout,
 * binds the rows through ButterKnife and registers share-platform handlers on mController. The row
 * handlers open sub-screens, open the invite share panel, show a timed progress dialog for the
 * update check, or ask for confirmation before logging out. A receiver registered in onResume and
 * removed in onDestroy finishes the screen on ACTION_VERIFY_SUCCESS and rebuilds it through init
 * on ACTION_CHANGED_LANGUAGE. Logout clears the token, closes the socket, stores the logged-out
 * flag, broadcasts ACTION_LOGOUT and moves to IntroActivity before sending the server logout
 * request.
 */
package com.oblalor.speedgcn.view.profile;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JUserCover;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.model.socket.SocketService;
import com.oblalor.speedgcn.view.IntroActivity;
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

public class ProfileSettingActivity extends MyActivity{


    /**
     * The generated binder assigns each of these fields in bind and sets it to null in unbind, so
     * they must stay non-private for it to reach them.
     */
    @Bind(R.id.changePasswordLayout)RelativeLayout changePassword;
    @Bind(R.id.aboutLayout)RelativeLayout about;
    @Bind(R.id.suggestBackLayout)RelativeLayout suggestionFeedback;
    @Bind(R.id.checkUpdateLayout)RelativeLayout update;
    @Bind(R.id.logoutLayout)RelativeLayout logout;
    @Bind(R.id.friendInviteLayout)RelativeLayout inviteFriend;
    @Bind(R.id.languageLayout)RelativeLayout language;
    @Bind(R.id.privacyLayout) RelativeLayout privacy;

    Context context;
    private String userID, displayName, loginID;

    /**
     * Set once the receiver is registered and never reset, so the receiver is registered at most
     * once per instance even though onResume runs on every return to the screen.
     */
    private boolean receiverRegistered;
    /**
     * Receives only the two actions added to the filter in onResume; any other action falls
     * through to the empty default.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_VERIFY_SUCCESS":
                    finish();
                    break;
                case "ACTION_CHANGED_LANGUAGE":
                    // init calls setContentView again, so a language change inflates fresh views
                    // with the new strings and rebinds every field to them.
                    init();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy () {
        super.onDestroy();

        // unregisterReceiver throws if the receiver was never registered, for example when the
        // screen is destroyed before its first onResume; the catch ignores that case.
        try{
            if(broadcastReceiver!=null){
                unregisterReceiver(broadcastReceiver);
            }
        }catch(Exception ex){}
    }

    @Override
    public void onResume () {
        super.onResume();

        IntentFilter filter = new IntentFilter();

        filter.addAction("ACTION_VERIFY_SUCCESS");
        filter.addAction("ACTION_CHANGED_LANGUAGE");

        try{
            // Registration lasts until onDestroy because nothing unregisters it in onPause; the
            // flag keeps later resumes from registering it again.
            if(broadcastReceiver!=null && !receiverRegistered){
                registerReceiver(broadcastReceiver, filter);
                receiverRegistered = true;
            }
        }catch(Exception ex){}
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setTheme runs before super.onCreate so the no-action-bar theme is in place before the
        // window is created.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        init();

    }
    void init(){
        setContentView(R.layout.activity_profile_setting);
        ButterKnife.bind(this);
        setToolBarsName(R.string.setting);
        context = this;
        configPlatforms();

    }
    @OnClick(R.id.privacyLayout)
    void privacyClick(){
        startActivity(new Intent(this, PrivacySettingActivity.class));
    }
    @OnClick(R.id.suggestBackLayout)
    void suggestion(){
        startActivity(new Intent(this, SuggestionFeedbackActivity.class));
    }
    @OnClick(R.id.changePasswordLayout)
    void changePassword(){
        startActivity(new Intent(this, ChangePasswordAcitivy.class));
    }
    @OnClick(R.id.aboutLayout)
    void about(){
        startActivity(new Intent(this, AboutActivity.class));
    }
    @OnClick(R.id.friendInviteLayout)
    void inviteFriend(){
        addCustomPlatformsShareNameCard();

    }
    @OnClick(R.id.languageLayout)
    void language(){
        startActivity(new Intent(this, LanguageActivity.class));
    }
    @OnClick(R.id.logoutLayout)
    void logoutButton(){

        DialogValidation.showDialog(this, R.string.confirm_signout, new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                ProfileSettingActivity.this.logout();
            }
        });


    }

    /**
     * Steps run in this order: the token-clear request is sent, the socket is closed and
     * PREF_ISLOGIN is saved as false, all before ACTION_LOGOUT is broadcast to other listeners.
     */
    void logout(){
        System.out.println("Logout now~~~~~~~~~~~BYE~~~~~~~~~~~~");
        clearToken();
        //### Close connection ###
        SocketService.logout();
        //### Save login state ###
        SaveData.saveBooleanData("PREF_ISLOGIN",false);

        Intent intent = new Intent();
        intent.setAction("ACTION_LOGOUT");
        sendBroadcast(intent);

        // finish only marks the activity to close and the method keeps running, so IntroActivity
        // still starts and the server logout request below is still sent.
        finish();
        startActivity(new Intent(this, IntroActivity.class));


        // The request runs asynchronously with an empty argument, and its callbacks only print, so
        // the local logout above stands whatever the server answers.
        Service.logout("", new DataHandler<JUserCover>(JUserCover.class) {

            @Override
            public void onSuccess(JUserCover data) {
                System.out.println("data is = " + data.code);
                if(data.code==0){

                }
            }

            @Override
            public void onFailure(Throwable throwable) {
            System.out.println("Fail login = " + throwable);

            }
        });
    }
    @OnClick(R.id.checkUpdateLayout)
    void checkUpdate(View view){

        // Shows an indeterminate, cancelable progress dialog. A background thread sleeps 3000 ms
        // and then dismisses it without making any request, so the dialog closes after about three
        // seconds unless the user cancels it first.
        final ProgressDialog ringProgressDialog = ProgressDialog.show(ProfileSettingActivity.this, getString(R.string.my_check_update), getString(R.string.my_check_update_wait), true);
        ringProgressDialog.setCancelable(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An interrupted sleep is ignored and the dialog is still dismissed.
                try {
                    Thread.sleep(3000);
                } catch (Exception e) {
                }
                ringProgressDialog.dismiss();
            }
        }).start();
    }
    /**
     * Both callbacks are empty, so the result of the token-clear request is ignored and logout
     * carries on without waiting for it.
     */
    void clearToken(){
        Service.clearToken(new DataHandler<Transporter>(Transporter.class) {
            @Override
            public void onSuccess(Transporter data) {

            }

            @Override
            public void onFailure(Throwable throwable) {

            }
        });
    }



    /**
     * Field initializers run before onCreate, so mController already exists when init calls
     * configPlatforms; every share method below works on this same instance.
     */
    UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
    /**
     * @功能描述 : 配置分享平台参数</br>
     */
    private void configPlatforms() {
        // 添加新浪SSO授权
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        // 添加QQ、QZone平台
        addQQQZonePlatform();
        // 添加微信、微信朋友圈平台
        addWXPlatform();
        // Registers a second Weixin handler, flagged for the circle target, alongside the plain
        // one added just above.
        addWXFplatform();
        // 添加短信
        addSMS();
    }

    /**
     * @功能描述 :添加自定义平台，并使用自定义平台分享文字和图片</br>
     */
    public void addCustomPlatformsShareNameCard() {
        // The content is rebuilt on each tap from string resources, so it follows the current
        // language; the Weixin and QQ handlers are then registered again before the panel opens.
        setShareContent();
        // 配置需要分享的相关平台
        addWXPlatform();
		addQQQZonePlatform();
        //配置自定义按钮的分享平台
        mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.TENCENT,SHARE_MEDIA.SMS,SHARE_MEDIA.SINA);
        // The panel offers the seven platforms passed to setPlatforms just above, in that order.
        mController.openShare(this, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**将SSO授权结果交给对应的处理器 */
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        // getSsoHandler returns null when requestCode does not belong to a registered SSO handler,
        // so results from other started activities pass through untouched.
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * @功能描述 : 添加QQ、QZone平台支持
     *
     *       </br>
     */
    private void addQQQZonePlatform() {
        // The QQ and QZone handlers are built with the same id and key pair.
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";
        // 添加QQ支持
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId,
                appKey);
        qqSsoHandler.addToSocialSDK();

        // 添加QZone平台
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId, appKey);
        qZoneSsoHandler.addToSocialSDK();
    }

    /**
     * @功能描述 :添加微信平台分享
     */
    private void addWXPlatform() {
        String appId = "YOUR_WEIXIN_APP_ID";
        String appSecret = "YOUR_WEIXIN_APP_SECRET";
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
        wxHandler.addToSocialSDK();

        //关闭刷新token，显示图片压缩提示
        wxHandler.setRefreshTokenAvailable(false);
        wxHandler.showCompressToast(true);
    }

    /**
     *
     * @功能描述：添加微信朋友圈平台
     *
     */

    private void addWXFplatform() {
        String appId = "YOUR_WEIXIN_APP_ID";
        String appSecret = "YOUR_WEIXIN_APP_SECRET";
        //添加微信朋友圈支持
        UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    /**
     *
     * @功能描述：添加短信平台
     *
     */
    private void addSMS(){
        SmsHandler smsHandler = new SmsHandler();
        smsHandler.addToSocialSDK();
    }

    /**
     * 根据不同的平台设置不同的分享内容</br>
     */
    private void setShareContent() {
        // All three strings come from resources, so they follow the locale in effect at the time
        // of the tap.
        String contentStr = getString(R.string.share_third_party_invite_content);
        String title     = getString(R.string.share_third_party_invite_title);
        String url        = getString(R.string.share_third_party_url);

        // The bundled icon is the image set on every platform's content below; urlImage is passed
        // only to the Sina content constructor.
        UMImage localImage = new UMImage(ProfileSettingActivity.this, R.mipmap.share_icon);
        UMImage urlImage   = new UMImage(ProfileSettingActivity.this, "http://www.umeng.com/images/pic/social/integrated_3.png");

        // 配置SSO
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        // The Sina and Tencent Weibo handlers are set through the config, while QZone is added
        // here with its own id and key, separate from the pair in addQQQZonePlatform.
        mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,
                "YOUR_QZONE_APP_ID", "YOUR_QZONE_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();

        // 设置分享内容
        mController.setShareContent(contentStr);

        /**设置微信好友分享内容**/
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        // Every platform gets its own typed content object carrying the same text; the Tencent
        // Weibo and SMS objects set no title, and SMS sets no url.
        weixinContent.setShareContent(contentStr);
        weixinContent.setTitle(title);
        weixinContent.setTargetUrl(url);
        weixinContent.setShareMedia(localImage);
        mController.setShareMedia(weixinContent);

        /**设置朋友圈分享内容*/
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(contentStr);
        circleMedia.setTitle(title);
        circleMedia.setShareImage(localImage);
        circleMedia.setTargetUrl(url);
        mController.setShareMedia(circleMedia);

        // 设置QZone分享内容
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setShareContent(contentStr);
        qzone.setTargetUrl(url);
        qzone.setTitle(title);
        qzone.setShareImage(localImage);
        mController.setShareMedia(qzone);

        // 设置QQ分享内容
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(contentStr);
        qqShareContent.setTitle(title);
        qqShareContent.setShareImage(localImage);
        qqShareContent.setTargetUrl(url);
        mController.setShareMedia(qqShareContent);

        // 设置腾讯微博分享内容
        TencentWbShareContent tencent = new TencentWbShareContent();
        tencent.setShareContent(contentStr);
        tencent.setShareImage(localImage);
        tencent.setTargetUrl(url);
        mController.setShareMedia(tencent);

        /**设置短信分享内容**/
        SmsShareContent sms  = new SmsShareContent();
        sms.setShareContent(contentStr);
        sms.setShareImage(localImage);
        mController.setShareMedia(sms);

        // 设置新浪微博分享内容
        SinaShareContent sinaContent = new SinaShareContent(urlImage);
        sinaContent.setShareContent(contentStr);
        sinaContent.setShareImage(localImage);
        sinaContent.setTargetUrl(url);
        mController.setShareMedia(sinaContent);
    }
}
