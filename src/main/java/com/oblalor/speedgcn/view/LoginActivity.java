/*
 * Presents the login screen and signs the user in either with a dial code, phone number and
 * password, or through QQ, WeChat, Sina or Facebook. Account login validates the input and calls
 * Service.playLogin. Social login first authorizes through the Umeng social SDK or a Facebook
 * session, collects profile values into shared instance fields, and packs and encrypts them into
 * one string for Service.socialLogin. A successful login stores the returned user data in
 * saveData, sets the client's basic auth, upserts the user's pages into MyPagesSQL, opens
 * AutoLoginActivity and finishes. The four social buttons stay disabled while a QQ, WeChat or Sina
 * attempt is pending.
 */
package com.oblalor.speedgcn.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.MyPagesSQL;
import com.oblalor.speedgcn.model.json.JPages;
import com.oblalor.speedgcn.model.json.UserInfo;
import com.oblalor.speedgcn.util.ShowProgressUtil;
import com.oblalor.speedgcn.util.ValidateUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Calendar;
import java.util.Map;

public class LoginActivity extends MyActivity implements View.OnClickListener {
    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * The four social-login buttons. They are disabled together when a QQ, WeChat or Sina attempt
     * starts, and re-enabled together when the SDK or the server answers.
     */
    @Bind(R.id.text_qq_button)
    ImageView textQqButton;
    @Bind(R.id.text_facebook_button)
    ImageView textFacebookButton;
    @Bind(R.id.text_weixin_button)
    ImageView textWeixinButton;
    @Bind(R.id.imgView_sina)
    ImageView imgViewSina;

    @Bind(R.id.btnBack)
    ImageView btnBack;
    /**
     * Paired indicators for the phone check: each check makes one of ivCheckCorrect and
     * ivCheckError visible and sets the other to GONE.
     */
    @Bind(R.id.iv_check_correct)
    TextView ivCheckCorrect;
    @Bind(R.id.iv_check_error)
    TextView ivCheckError;
    @Bind(R.id.text_forgotpassword)
    TextView textForgotpassword;
    @Bind(R.id.sp_area_code)
    Spinner mSpAreaCode;
    @Bind(R.id.actext_phonenumber)
    AutoCompleteTextView mACTextUserName;
    @Bind(R.id.actext_password)
    AutoCompleteTextView mACTextPassword;
    @Bind(R.id.text_login_button)
            TextView mTextLoginBtn;
    @Bind(R.id.linearLayout2)
    LinearLayout mLinearLayout;
    @Bind(R.id.scrollview)
    ScrollView mScrollView;
    @Bind(R.id.view_hide)
    View mViewHide;

    /**
     * Raw text of the selected area-code entry and its space-split tokens. Index 1 is the dial
     * code, used both to pick the phone validator and as the prefix of the login name.
     */
    private String mAreaCodes;
    private String[] mAreaCode;
    /**
     * Trimmed phone number and password, read from the inputs at the last focus change or login
     * click.
     */
    private String mName;
    private String mPass;
    private ShowProgressUtil mShowProgressUtil;

    /**
     * Social profile values, filled by whichever social login path ran last and packed in a fixed
     * order into the encrypted string sent to socialLogin.
     */
    private String loginType;
    private String accessToken;
    private String iconURL;
    private Paint paint;
    private Rect r;
    private String platformName;
    private String usid;
    private String userName;
    private Context context;
    private String expirationDate;
    private String profileURL;

    /**
     * Umeng social service under the descriptor com.umeng.login. configPlatforms registers the SSO
     * handlers on it, and onActivityResult routes authorization results back through its config.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");

    /**
     * Set by onClick to QQ, WXSESSION or SINA after authorization starts. The SDK callbacks read
     * it to choose which keys to take from the returned data, and copy it into both platformName
     * and loginType.
     */
    private String platforms = "";//判断是哪个接口

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must follow setContentView, because the binder looks up views in the inflated layout.
        ButterKnife.bind(this);
        context = this;
        mShowProgressUtil = new ShowProgressUtil(this);
        // Prefills the user name with the stored PREF_EMAIL value, unless that value is the text
        // null.
        if (!saveData.getStringData("PREF_EMAIL").equals("null")) {
            mACTextUserName.setText(saveData.getStringData("PREF_EMAIL"));
        }
        final ScrollView scrollview = (ScrollView) findViewById(R.id.scrollview);
        // Posting the scroll defers it until after the view hierarchy has been laid out, so
        // fullScroll can actually move to the top.
        scrollview.post(new Runnable() {
            @Override
            public void run() {
                scrollview.fullScroll(ScrollView.FOCUS_UP);
            }
        });
        context = this;
        // getSupportActionBar returns null when the theme has no action bar. Any exception raised
        // while hiding it is ignored, so the screen still opens.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {

        }
        // initView must run before initListener. Both set a spinner selection listener, and the
        // one set later replaces the earlier one.
        initView();
        initListener();
        //添加第三方登陆
        configPlatforms();
        // Reports app start to the Umeng push agent, then prints the registration ID it holds.
        PushAgent.getInstance(context).onAppStart();
        String device_token = UmengRegistrar.getRegistrationId(context);
        System.out.println("device_token" + "************" + device_token);
    }

    private void initView() {
        // Fills the area-code spinner from the area_code string array. A custom layout shows the
        // closed spinner, and the platform's drop-down layout shows the list.
        String[] curs = getResources().getStringArray(R.array.area_code);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.area_code_spinner, curs);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 将adapter 添加到spinner中
        mSpAreaCode.setAdapter(adapter);

        // A spinner keeps a single selection listener, so the one initListener sets later replaces
        // this one.
        mSpAreaCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int mPosition = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initListener() {
        // The back, social and forgot-password views route to onClick. The login button is wired
        // separately through the binder.
        btnBack.setOnClickListener(this);
        textQqButton.setOnClickListener(this);
        textFacebookButton.setOnClickListener(this);
        textWeixinButton.setOnClickListener(this);
        imgViewSina.setOnClickListener(this);
        textForgotpassword.setOnClickListener(this);
        mACTextUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation runs only when the phone field loses focus, so the indicators reflect
                // the number as it was when the user left the field.
                if (!hasFocus) {
                    mAreaCodes = mSpAreaCode.getSelectedItem().toString().trim();
                    // The dial code is the second space-separated token of the entry, e.g. HK +852
                    // splits to [HK, +852]. An entry without a space would make index 1 throw
                    // ArrayIndexOutOfBoundsException.
                    mAreaCode = mAreaCodes.split(" ");
                    mName = mACTextUserName.getText().toString().trim();
                    // Each dial code has its own validator. An empty number, an unlisted dial code
                    // or a failed check falls through to the error indicator.
                    if ("+852".equals(mAreaCode[1]) && !mName.isEmpty() && ValidateUtil.isValidatePhoneHongKong(mName)) {
                        System.out.println("满足手机条件" + "********" + mName);
                        ivCheckCorrect.setVisibility(View.VISIBLE);
                        ivCheckError.setVisibility(View.GONE);
                    } else if ("+853".equals(mAreaCode[1]) && !mName.isEmpty() && ValidateUtil.isValidatePhoneMaCao(mName)) {
                        System.out.println("满足手机条件" + "********" + mName);
                        ivCheckCorrect.setVisibility(View.VISIBLE);
                        ivCheckError.setVisibility(View.GONE);
                    } else if ("+86".equals(mAreaCode[1]) && !mName.isEmpty() && ValidateUtil.isValidatePhone(mName)) {
                        System.out.println("满足手机条件" + "********" + mName);
                        ivCheckCorrect.setVisibility(View.VISIBLE);
                        ivCheckError.setVisibility(View.GONE);
                    } else {
                        ivCheckCorrect.setVisibility(View.GONE);
                        ivCheckError.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mSpAreaCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same split rule as the focus listener, so each entry again needs at
                // least two tokens.
                String[] mAreaCode = mSpAreaCode.getSelectedItem().toString().trim().split(" ");
                System.out.println("选中了*****" + mAreaCode[1]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @OnClick(R.id.text_login_button)
    void login() {
        // Re-reads the spinner and inputs on every click, so validation always uses the current
        // values rather than those stored on focus loss.
        mAreaCodes = mSpAreaCode.getSelectedItem().toString().trim();
        mAreaCode = mAreaCodes.split(" ");
        mName = mACTextUserName.getText().toString().trim();
        mPass = mACTextPassword.getText().toString().trim();
        System.out.println("选中了*****" + mAreaCode[1] + mName);
        //网络不好时点击提交按钮，
        if (!getData.isNetworkAvailable() && mName != null && mPass != null) {
            Toast toast = Toast.makeText(context, getString(R.string.no_internet_access), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            try {
                // getCurrentFocus can return null. The resulting exception is caught, so
                // validation still runs. HIDE_NOT_ALWAYS leaves open a keyboard that was shown
                // with SHOW_FORCED.
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty name or password is rejected before the format checks, so the validators
            // below never receive an empty string.
            if (mName.trim().length() == 0 || mPass.trim().length() == 0) {
                Toast toast = Toast.makeText(context, getString(R.string.pls_keyin_user_name), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            // The phone format is checked only for +852, +853 and +86. Any other dial code skips
            // straight to the password check.
            if ("+852".equals(mAreaCode[1]) && !mName.isEmpty() && (!ValidateUtil.isValidatePhoneHongKong(mName))) {
                Toast toast = Toast.makeText(context, getString(R.string.verify_phone_number), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                ivCheckCorrect.setVisibility(View.GONE);
                ivCheckError.setVisibility(View.VISIBLE);
                return;
            } else if ("+853".equals(mAreaCode[1]) && !mName.isEmpty() && (!ValidateUtil.isValidatePhoneMaCao(mName))) {
                Toast toast = Toast.makeText(context, getString(R.string.verify_phone_number), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                ivCheckCorrect.setVisibility(View.GONE);
                ivCheckError.setVisibility(View.VISIBLE);
                return;
            } else if ("+86".equals(mAreaCode[1]) && !mName.isEmpty() && (!ValidateUtil.isValidatePhone(mName))) {
                Toast toast = Toast.makeText(context, getString(R.string.verify_phone_number), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                ivCheckCorrect.setVisibility(View.GONE);
                ivCheckError.setVisibility(View.VISIBLE);
                return;
            } else if (!ValidateUtil.isValidatePassword(mPass)) {
                Toast toast = Toast.makeText(context, getString(R.string.verify_pass_word), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            if (mName.trim().length() != 0 && mPass.trim().length() != 0) {
                System.out.println("name");
                // This local loginType shadows the field, so account login leaves the social
                // loginType as it was.
                String loginType = "ACCOUNT";
                mShowProgressUtil.showProgress(R.string.loading);
                // The name sent is the dial code joined to the number, e.g. +852 and 91234567 give
                // +85291234567.
                Service.playLogin(mAreaCode[1] + mName, mPass, loginType, new DataHandler<UserInfo>(UserInfo.class) {
                    @Override
                    public void onSuccess(UserInfo data) {
                        System.out.println("data is = " + data.code);
                        // Code 0 is success. Codes 1007 and 1004 show the same credentials
                        // message, and 1000 shows the server's error text.
                        if (data.code == 0) {
                            System.out.println("isHaveAreaCode(mName)**" + isHaveAreaCode(mName));
                            // Stores the session data for later screens. loginIDs must hold at
                            // least one entry, because index 0 is read for the login ID and type.
                            saveData.saveStringData("PREF_USER_ID", data.result.userID);
                            saveData.saveStringData("PREF_NICKNAME", data.result.displayName);
                            saveData.saveStringData("PREF_USERNAME", data.result.displayName);
                            saveData.saveStringData("PREF_LOGIN_ID", data.result.loginIDs.get(0).loginID);
                            saveData.saveStringData("PREF_LOGINTYPE", data.result.loginIDs.get(0).loginType);
                            saveData.saveStringData("PREF_SHOW_PHONE", String.valueOf(data.result.showPhoneNumber));
                            saveData.saveStringData("PREF_SHOW_EMAIL", String.valueOf(data.result.showEmail));
                            saveData.saveStringData("PREF_TimeZone", data.result.serverTimeZone);
                            // When goldenBellUserPage is null, no page ID is written, so any value
                            // saved earlier stays in place.
                            if (data.result.goldenBellUserPage != null)
                                saveData.saveStringData("PREF_GOLDEN_BELL_PAGE_ID", String.valueOf(data.result.goldenBellUserPage.id));
                            // If turning the video length into text throws, 20 is stored instead.
                            try {
                                saveData.saveStringData("PREF_GOLDEN_BELL_VIDEO_LENGTH", String.valueOf(data.result.goldenBellVideoLength));
                            } catch (Exception e) {
                                saveData.saveStringData("PREF_GOLDEN_BELL_VIDEO_LENGTH", "20");

                            }


                            saveData.saveStringData("PREF_SUBROLE", data.result.role);

                            // Both flags are reset for the new user. The upload flag becomes true
                            // only when the profile's default video URL is present and not blank.
                            saveData.saveBooleanData("PREF_UPLOAD_VIDEO", false);
                            saveData.saveBooleanData("PREF_FILL_IN_ALL_INFO", false);
                            if (data.profile != null && data.profile.defaultVideo != null && data.profile.defaultVideo.mediaVideoUrl != null && data.profile.defaultVideo.mediaVideoUrl.trim().length() != 0)
                                saveData.saveBooleanData("PREF_UPLOAD_VIDEO", true);

                            getData.checkFullyUpdate(data);//put first time update
                            // Basic auth for later requests uses getData.md5 of the just-saved
                            // user ID with an empty password, so it must come after PREF_USER_ID
                            // is saved.
                            Service.client.setBasicAuth(getData.md5(saveData.getStringData("PREF_USER_ID")), "");
                            // Upserts each returned page for this user. An existing row is updated
                            // and a missing one is inserted, both with 2 as the last argument. The
                            // lookup result is kept in pagesSQL.
                            for (JPages jPages : data.result.pages) {
                                pagesSQL = MyPagesSQL.getDataByPagesId(String.valueOf(jPages.id), saveData.getStringData("PREF_USER_ID"));
                                if (pagesSQL == null)
                                    MyPagesSQL.insert(saveData, jPages, 2);
                                else MyPagesSQL.update(saveData, pagesSQL, jPages, 2);
                            }
                            startActivity(new Intent(LoginActivity.this, AutoLoginActivity.class));
                            // The progress dialog is dismissed before finish, so it does not
                            // outlive the activity's window.
                            mShowProgressUtil.dismissProgress();
                            finish();
                        } else if (data.code == 1007) {
                            Toast toast = Toast.makeText(context, "username or password error", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            mShowProgressUtil.dismissProgress();
                        } else if (data.code == 1004) {
                            Toast toast = Toast.makeText(context, "username or password error", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            mShowProgressUtil.dismissProgress();
                        } else if (data.code == 1000) {
                            Toast toast = Toast.makeText(context, data.error, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            mShowProgressUtil.dismissProgress();
                        }

                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // A transport failure only logs and hides the progress, with no toast.
                        System.out.println("Fail login = " + throwable);
                        mShowProgressUtil.dismissProgress();
                    }
                });
            }
        }
    }

    /**
     * Registers the Sina, QQ and WeChat SSO handlers. It must run before any social button can
     * start authorization.
     */
    private void configPlatforms() {
        // 添加新浪登陆
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        addQQQZonePlatform();
        addWXPlatform();
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks for the views registered in initListener.
        switch (v.getId()) {
            case R.id.btnBack:
                // Hides the keyboard only when a view has focus, since getCurrentFocus may return
                // null.
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                View focusView = ((Activity) context).getCurrentFocus();
                if (focusView != null)
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
                break;

            case R.id.text_qq_button:
                // Authorization starts first and platforms is set right after. The SDK callbacks
                // read platforms, so it must hold this value by the time they run. All four social
                // buttons stay disabled until a callback re-enables them.
                login(SHARE_MEDIA.QQ);
                platforms = "QQ";
                imgViewSina.setClickable(false);
                textWeixinButton.setClickable(false);
                textQqButton.setClickable(false);
                textFacebookButton.setClickable(false);
                break;
            case R.id.text_weixin_button:
                login(SHARE_MEDIA.WEIXIN);
                platforms = "WXSESSION";
                imgViewSina.setClickable(false);
                textWeixinButton.setClickable(false);
                textQqButton.setClickable(false);
                textFacebookButton.setClickable(false);
                break;
            case R.id.imgView_sina:
                login(SHARE_MEDIA.SINA);
                platforms = "SINA";
                imgViewSina.setClickable(false);
                textWeixinButton.setClickable(false);
                textQqButton.setClickable(false);
                textFacebookButton.setClickable(false);
                break;
            case R.id.text_forgotpassword:
                System.out.println("忘记密码点击了*************");
                // Opens the password-reset screen and closes this one.
                startActivity(new Intent(this, FogetPwdActivity.class));
                finish();
                break;
            case R.id.text_facebook_button:
                // Facebook login first logs out any previous session, then opens a new active
                // session with the login UI allowed. The social buttons are not disabled on this
                // path.
                Toast.makeText(LoginActivity.this, "授权开始", Toast.LENGTH_SHORT).show();
                getData.callFacebookLogout(this);
                Session.openActiveSession(LoginActivity.this, true, new Session.StatusCallback() {
                    @Override
                    public void call(final Session session, SessionState state, Exception exception) {
                        System.out.println("session = " + session);
                        // Only an opened session goes on to request the user's profile. Any other
                        // state dismisses the loading dialog.
                        if (session.isOpened()) {


                            Request.newMeRequest(session, new Request.GraphUserCallback() {
                                @Override
                                public void onCompleted(GraphUser user, Response response) {
                                    // A user with an ID fills the shared profile fields, using the
                                    // same Graph picture address for both the icon and the
                                    // profile. loginType and platformName are both FB.
                                    if (user != null && user.getId() != null) { // Logged in.
                                        Calendar cal = Calendar.getInstance();
                                        loginType = "FB";
                                        accessToken = session.getAccessToken();
                                        platformName = "FB";
                                        usid = user.getId();
                                        userName = user.getName();
                                        iconURL = "https://graph.facebook.com/" + user.getId() + "/picture?type=normal";
                                        profileURL = "https://graph.facebook.com/" + user.getId() + "/picture?type=normal";
                                        // Joins eight fields with |, encrypts the result, then
                                        // turns + into - and / into _ and removes spaces.
                                        // expirationDate is not assigned on this path.
                                        String data = getData.encrypt(loginType + "|" + accessToken + "|" + iconURL + "|" + expirationDate + "|" + platformName + "|" + profileURL + "|" + userName + "|" + usid).replace("+", "-").replace("/", "_").replace(" ", "");
                                        socialAppLogin(data);
                                    }
                                }
                            }).executeAsync();
                        } else {
                            DialogValidation.loadingDismiss();
                        }
                    }
                });
                break;
        }
    }

    /**
     * 授权。如果授权成功，则获取用户信息
     */
    private void login(final SHARE_MEDIA platform) {
        // Error and cancel re-enable the four social buttons. Completion shows progress and, if a
        // user ID came back, continues with getUserInfo.
        mController.doOauthVerify(LoginActivity.this, platform, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                Toast.makeText(LoginActivity.this, "授权开始", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                imgViewSina.setClickable(true);
                textWeixinButton.setClickable(true);
                textQqButton.setClickable(true);
                textFacebookButton.setClickable(true);
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                // Progress shown here is dismissed by whichever later step ends the attempt.
                mShowProgressUtil.showProgress(R.string.loading);
                // platformName and loginType both take the platform string, as the Facebook path
                // uses FB for both.
                platformName = platforms;
                loginType = platforms;
                Toast.makeText(LoginActivity.this, "授权成功.", Toast.LENGTH_SHORT).show();
                // The keys taken from the bundle depend on the platform. QQ gives uid, token and
                // profile URL; WeChat gives uid and token; Sina gives only uid, and its token is
                // read later from the profile info.
                if (platforms == "QQ") {
                    usid = value.getString("uid");
                    accessToken = value.getString("access_token");
                    profileURL = value.getString("profileURL");
                } else if (platforms == "WXSESSION") {
                    usid = value.getString("uid");
                    accessToken = value.getString("access_token");
                } else if (platforms == "SINA") {
                    usid = value.getString("uid");
                }
                // A missing or empty uid ends the attempt here, dismissing progress and
                // re-enabling the buttons.
                if (!TextUtils.isEmpty(usid)) {
                    getUserInfo(platform);
                } else {
                    Toast.makeText(LoginActivity.this, "授权失败...", Toast.LENGTH_LONG).show();
                    mShowProgressUtil.dismissProgress();
                    imgViewSina.setClickable(true);
                    textWeixinButton.setClickable(true);
                    textQqButton.setClickable(true);
                    textFacebookButton.setClickable(true);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(LoginActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
                imgViewSina.setClickable(true);
                textWeixinButton.setClickable(true);
                textQqButton.setClickable(true);
                textFacebookButton.setClickable(true);
            }
        });
    }

    /**
     * 获取授权平台的用户信息
     */
    private void getUserInfo(final SHARE_MEDIA platform) {
        mController.getPlatformInfo(LoginActivity.this, platform, new SocializeListeners.UMDataListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(int status, Map<String, Object> info) {

                // A null map counts as failure. Otherwise expirationDate and profileURL are reset
                // to empty before the platform-specific keys fill the profile fields.
                if (info != null) {
                    expirationDate = "";
                    profileURL = "";
                    if (platforms == "QQ") {
                        // Each key read must be present in info, since calling toString on a
                        // missing value throws.
                        userName = info.get("screen_name").toString();
                        iconURL = info.get("profile_image_url").toString();

                    }
                    if (platforms == "WXSESSION") {
                        userName = info.get("nickname").toString();
                        iconURL = info.get("headimgurl").toString();
                    }


                    if (platforms == "SINA") {
                        userName = info.get("screen_name").toString();
                        iconURL = info.get("profile_image_url").toString();
                        accessToken = info.get("access_token").toString();
                        profileURL = info.get("profile_image_url").toString();
                    }

                    // For QQ with token t, icon i, name n and uid 7, the plaintext is
                    // QQ|t|i||QQ||n|7, because expirationDate and profileURL are empty for QQ
                    // here. The field order matches the Facebook path.
                    String data = getData.encrypt(loginType + "|" + accessToken + "|" + iconURL + "|" + expirationDate + "|" + platformName + "|" + profileURL + "|" + userName + "|" + usid).replace("+", "-").replace("/", "_").replace(" ", "");


                    Service.socialLogin(data, new DataHandler<UserInfo>(UserInfo.class) {
                        @Override
                        public void onSuccess(UserInfo data) {
                            System.out.println("data is = " + data.code);
                            // The success path matches account login and also re-enables the
                            // buttons. Any nonzero code shows a failure toast.
                            if (data.code == 0) {
                                saveData.saveStringData("PREF_USER_ID", data.result.userID);
                                saveData.saveStringData("PREF_NICKNAME", data.result.displayName);
                                saveData.saveStringData("PREF_USERNAME", data.result.displayName);
                                saveData.saveStringData("PREF_LOGIN_ID", data.result.loginIDs.get(0).loginID);
                                saveData.saveStringData("PREF_LOGINTYPE", data.result.loginIDs.get(0).loginType);
                                saveData.saveStringData("PREF_SHOW_PHONE", String.valueOf(data.result.showPhoneNumber));
                                saveData.saveStringData("PREF_SHOW_EMAIL", String.valueOf(data.result.showEmail));
                                saveData.saveStringData("PREF_TimeZone", data.result.serverTimeZone);
                                if (data.result.goldenBellUserPage != null)
                                    saveData.saveStringData("PREF_GOLDEN_BELL_PAGE_ID", String.valueOf(data.result.goldenBellUserPage.id));
                                try {
                                    saveData.saveStringData("PREF_GOLDEN_BELL_VIDEO_LENGTH", String.valueOf(data.result.goldenBellVideoLength));
                                } catch (Exception e) {
                                    saveData.saveStringData("PREF_GOLDEN_BELL_VIDEO_LENGTH", "20");

                                }

                                saveData.saveStringData("PREF_SUBROLE", data.result.role);

                                saveData.saveBooleanData("PREF_UPLOAD_VIDEO", false);
                                saveData.saveBooleanData("PREF_FILL_IN_ALL_INFO", false);
                                if (data.profile != null && data.profile.defaultVideo != null && data.profile.defaultVideo.mediaVideoUrl != null && data.profile.defaultVideo.mediaVideoUrl.trim().length() != 0)
                                    saveData.saveBooleanData("PREF_UPLOAD_VIDEO", true);
                                getData.checkFullyUpdate(data);//put first time update
                                Service.client.setBasicAuth(getData.md5(saveData.getStringData("PREF_USER_ID")), "");
                                for (JPages jPages : data.result.pages) {
                                    pagesSQL = MyPagesSQL.getDataByPagesId(String.valueOf(jPages.id), saveData.getStringData("PREF_USER_ID"));
                                    if (pagesSQL == null)
                                        MyPagesSQL.insert(saveData, jPages, 2);
                                    else MyPagesSQL.update(saveData, pagesSQL, jPages, 2);
                                }
                                startActivity(new Intent(LoginActivity.this, AutoLoginActivity.class));
                                imgViewSina.setClickable(true);
                                textWeixinButton.setClickable(true);
                                textQqButton.setClickable(true);
                                textFacebookButton.setClickable(true);
                                mShowProgressUtil.dismissProgress();
                                finish();
                            } else {
                                Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                                imgViewSina.setClickable(true);
                                textWeixinButton.setClickable(true);
                                textQqButton.setClickable(true);
                                textFacebookButton.setClickable(true);
                                mShowProgressUtil.dismissProgress();
                            }


                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            // A transport failure re-enables the buttons and hides progress
                            // without a message.
                            imgViewSina.setClickable(true);
                            textWeixinButton.setClickable(true);
                            textQqButton.setClickable(true);
                            textFacebookButton.setClickable(true);
                            mShowProgressUtil.dismissProgress();
                        }
                    });
                } else {
                    Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                    imgViewSina.setClickable(true);
                    textWeixinButton.setClickable(true);
                    textQqButton.setClickable(true);
                    textFacebookButton.setClickable(true);
                    mShowProgressUtil.dismissProgress();
                }
            }
        });
    }

    // QQ登录后添加相应Qzone的Appid
    private void addQQQZonePlatform() {
        // Registers the QQ SSO handler with the social SDK using this app ID and key.
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
        qqSsoHandler.addToSocialSDK();
    }

    // 微信平台，添加微信支持
    private void addWXPlatform() {
        String appId = "YOUR_WX_APP_ID";
        String appSecret = "YOUR_WX_APP_SECRET";
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
        wxHandler.addToSocialSDK();
        wxHandler.setRefreshTokenAvailable(false);
        wxHandler.showCompressToast(true);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Forwards each result to both the Facebook session and the Umeng SSO handler registered
        // for requestCode. Each sits in its own try, so a failure in one, such as no active
        // Facebook session, does not skip the other.
        super.onActivityResult(requestCode, resultCode, data);

        // 将授权结果交给Facebook和友盟的SSO处理
        try {
            Session.getActiveSession().onActivityResult(this, requestCode,
                    resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
                    requestCode);
            // Only results whose request code matches a registered handler are passed on.
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Converts ASCII a-z bytes in bytes[offset, offset + length) to uppercase in place by adding
     * 'A' - 'a', which is -32. For example, q (113) becomes Q (81); digits and other bytes are
     * left unchanged.
     */
    private void toUpperCase(byte[] bytes, int offset, int length) {
        int until = offset + length;
        int diff = 'A' - 'a';
        for (int pos = offset; pos < until; pos++) {
            if (bytes[pos] >= 'a' && bytes[pos] <= 'z')
                bytes[pos] += diff;
        }
    }

    /**
     * Tests whether the argument begins with +86 but builds the result from mName: mName as is, or
     * mName with +86 in front. The argument needs at least three characters, or substring throws.
     */
    private String isHaveAreaCode(String areaCode) {
        if ("+86".equals(areaCode.substring(0, 3))) {
            return mName;
        } else return "+86" + mName;
    }

    /**
     * When the argument begins with +86, returns mName without its first three characters, e.g.
     * +8613912345678 becomes 13912345678. Otherwise it returns mName unchanged.
     */
    private String judgeAeraCode(String areaCode) {
        if ("+86".equals(areaCode.substring(0, 3))) {
            return mName.substring(3, mName.length());
        } else return mName;
    }

    void socialAppLogin(final String data) {
        // Without network access the method only shows progress and sends no request.
        if (!InternetChecking.isNetworkAvailable(this)) {
            mShowProgressUtil.showProgress(R.string.loading);
        } else {
            // Hands getData a countdown action that re-enables the social buttons and dismisses
            // progress, separate from the request's own callbacks.
            getData.startAPICountDownTimer(new MyAction() {
                        @Override
                        public void onSuccess() {
                            super.onSuccess();
                            imgViewSina.setClickable(true);
                            textWeixinButton.setClickable(true);
                            textQqButton.setClickable(true);
                            textFacebookButton.setClickable(true);
                            mShowProgressUtil.dismissProgress();
                        }
                    }
            );
            Service.socialLogin(data, new DataHandler<UserInfo>(UserInfo.class) {
                @Override
                public void onSuccess(UserInfo data) {
                    System.out.println("data is = " + data.code);
                    // Only code 0 stores the session and moves on. For any code, the buttons are
                    // then re-enabled and progress is dismissed.
                    if (data.code == 0) {
                        saveData.saveStringData("PREF_USER_ID", data.result.userID);
                        saveData.saveStringData("PREF_NICKNAME", data.result.displayName);
                        saveData.saveStringData("PREF_USERNAME", data.result.displayName);
                        saveData.saveStringData("PREF_LOGIN_ID", data.result.loginIDs.get(0).loginID);
                        saveData.saveStringData("PREF_LOGINTYPE", data.result.loginIDs.get(0).loginType);
                        saveData.saveStringData("PREF_SHOW_PHONE", String.valueOf(data.result.showPhoneNumber));
                        saveData.saveStringData("PREF_SHOW_EMAIL", String.valueOf(data.result.showEmail));
                        saveData.saveStringData("PREF_TimeZone", data.result.serverTimeZone);
                        if (data.result.goldenBellUserPage != null)
                            saveData.saveStringData("PREF_GOLDEN_BELL_PAGE_ID", String.valueOf(data.result.goldenBellUserPage.id));
                        try {
                            saveData.saveStringData("PREF_GOLDEN_BELL_VIDEO_LENGTH", String.valueOf(data.result.goldenBellVideoLength));
                        } catch (Exception e) {
                            saveData.saveStringData("PREF_GOLDEN_BELL_VIDEO_LENGTH", "20");

                        }

                        saveData.saveStringData("PREF_SUBROLE", data.result.role);

                        saveData.saveBooleanData("PREF_UPLOAD_VIDEO", false);
                        saveData.saveBooleanData("PREF_FILL_IN_ALL_INFO", false);
                        if (data.profile != null && data.profile.defaultVideo != null && data.profile.defaultVideo.mediaVideoUrl != null && data.profile.defaultVideo.mediaVideoUrl.trim().length() != 0)
                            saveData.saveBooleanData("PREF_UPLOAD_VIDEO", true);
                        getData.checkFullyUpdate(data);//put first time update
                        Service.client.setBasicAuth(getData.md5(saveData.getStringData("PREF_USER_ID")), "");
                        for (JPages jPages : data.result.pages) {
                            pagesSQL = MyPagesSQL.getDataByPagesId(String.valueOf(jPages.id), saveData.getStringData("PREF_USER_ID"));
                            if (pagesSQL == null)
                                MyPagesSQL.insert(saveData, jPages, 2);
                            else MyPagesSQL.update(saveData, pagesSQL, jPages, 2);
                        }
                        startActivity(new Intent(LoginActivity.this, AutoLoginActivity.class));
                        finish();
                    }
                    imgViewSina.setClickable(true);
                    textWeixinButton.setClickable(true);
                    textQqButton.setClickable(true);
                    textFacebookButton.setClickable(true);
                    mShowProgressUtil.dismissProgress();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    imgViewSina.setClickable(true);
                    textWeixinButton.setClickable(true);
                    textQqButton.setClickable(true);
                    textFacebookButton.setClickable(true);
                    mShowProgressUtil.dismissProgress();
                }
            });
        }
    }
}
