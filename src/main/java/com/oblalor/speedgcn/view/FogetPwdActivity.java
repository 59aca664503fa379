/*
 * Screen where the user enters a phone number and a password and the app checks both. On success
 * it opens PhoneVerifyActivity, passing the phone number, changed to start with "+86", and the
 * password as extras. ButterKnife binds the views, and a focus listener marks the phone field
 * valid or invalid when it loses focus. The next button runs the full check. A receiver registered
 * in onResume finishes the screen when an "ACTION_VERIFY_SUCCESS" broadcast arrives, and onDestroy
 * unregisters it. Page visits are reported through MobclickAgent in onResume and onPause.
 */
package com.oblalor.speedgcn.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.util.ShowProgressUtil;
import com.oblalor.speedgcn.util.ValidateUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class FogetPwdActivity extends MyActivity implements View.OnClickListener {
    private static String platforms = "";
    UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
    @Bind(R.id.btnBack)
    ImageView btnBack;
    @Bind(R.id.actext_hint)
    TextView actextHint;
    @Bind(R.id.actext_phonenumber)
    AutoCompleteTextView actextPhonenumber;
    @Bind(R.id.iv_check_correct)
    TextView ivCheckCorrect;
    @Bind(R.id.iv_check_error)
    TextView ivCheckError;
    @Bind(R.id.actext_password)
    AutoCompleteTextView actextPassword;
    @Bind(R.id.text_next_button)
    TextView textNextButton;
    @Bind(R.id.linearLayout2)
    LinearLayout linearLayout2;
    @Bind(R.id.scrollview)
    ScrollView scrollview;
    @Bind(R.id.view_hide)
    View viewHide;

    private String userName;
    private String loginType;
    private String expirationDate;
    private String profileURL;
    private String usid;
    private String platformName;
    private String iconURL;
    private String accessToken;
    private ShowProgressUtil mShowProgressUtil;
    /**
     * Holds the last phone text read from the field; getCode replaces it with the "+86"-prefixed
     * form before jump sends it.
     */
    private String mPhoneNumber;
    private Context context;
    private String mHaveAreaCode;
    private String mSubstring;
    private String mPwd;
    private String mAreaCode;

    /**
     * Set after the first successful registration, so later onResume calls don't register the
     * receiver again.
     */
    private boolean receiverRegistered;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "ACTION_VERIFY_SUCCESS" action closes this screen, and any other action
            // falls through with no effect.
            switch (intent.getAction()) {
                case "ACTION_VERIFY_SUCCESS":
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver was never registered, and the catch absorbs
        // that.
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
        }
    }

    private int second = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foget_pwd);
        // Must follow setContentView, because binding looks the views up in the inflated layout.
        ButterKnife.bind(this);
        PushAgent.getInstance(getApplicationContext()).onAppStart();

        mShowProgressUtil = new ShowProgressUtil(this);
        //初始化ScrollView位置
        final ScrollView scrollview = (ScrollView) findViewById(R.id.scrollview);
        // Posted so the scroll runs after layout, when sizes are known, and the form starts at its
        // top.
        scrollview.post(new Runnable() {
            public void run() {
                scrollview.fullScroll(ScrollView.FOCUS_UP);
            }
        });

        // Kept for the later toasts and for the casts to Activity that look up the focused view.
        context = this;
        // Any exception while hiding the action bar is ignored, so the screen still opens.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
        }
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_VERIFY_SUCCESS");
        //注册接收者
        try {
            // Registration lives in onResume, but the flag limits it to the first resume.
            if (broadcastReceiver != null && !receiverRegistered) {
                registerReceiver(broadcastReceiver, filter);
                receiverRegistered = true;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    // =======================初始化监听器========================================//
    private void initListener() {
        btnBack.setOnClickListener(this);
        textNextButton.setOnClickListener(this);

        // Validates only when focus leaves the field, and any leading "+86" is removed first, so
        // "+8612345" is tested as "12345". Empty or invalid input shows the error mark and hides
        // the correct mark.
        actextPhonenumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mPhoneNumber = actextPhonenumber.getText().toString().trim();
                    if (!mPhoneNumber.isEmpty()
                            && ValidateUtil.isValidatePhone(judgeAeraCode(mPhoneNumber))) {//判断手机是否合法的
                        System.out.println("满足手机条件********" + mPhoneNumber);
                        ivCheckCorrect.setVisibility(View.VISIBLE);
                        ivCheckError.setVisibility(View.GONE);
                    } else {
                        ivCheckCorrect.setVisibility(View.GONE);
                        ivCheckError.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    // ============================实现OnClick接口===================================================//
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                // getCurrentFocus can return null when no view has focus, so the keyboard is
                // hidden only when a focused view exists.
                InputMethodManager imm = (InputMethodManager) FogetPwdActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                View focused = ((Activity) context).getCurrentFocus();
                if (focused != null) {
                    imm.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                finish();
                break;
            case R.id.text_next_button:

                getCode();

                break;

        }

    }

    //校验输入后跳转到手机验证页
    private void getCode() {
        mPhoneNumber = actextPhonenumber.getText().toString().trim();
        //判断手机号和密码是否合法
        mPwd = actextPassword.getText().toString().trim();

        // With no network, a toast is shown and nothing is validated or sent.
        if (!getData.isNetworkAvailable() && mPhoneNumber != null && mPwd != null) {
            Toast toast = Toast.makeText(context, getString(R.string.no_internet_access), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            // A null focused view raises an exception inside the try, which is only logged, so
            // validation still goes on.
            try {
                InputMethodManager imm = (InputMethodManager) FogetPwdActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both fields must be non-empty before the format checks run, and either one being
            // empty shows the same prompt.
            if (mPhoneNumber.trim().length() == 0 || mPwd.trim().length() == 0) {
                Toast toast = Toast.makeText(context, getString(R.string.pls_keyin_user_name), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                // The phone is judged without its "+86" prefix, the same way as in the focus
                // listener, so typing it with or without the prefix gives the same result.
                if (!ValidateUtil.isValidatePhone(judgeAeraCode(mPhoneNumber))) {
                    Toast toast = Toast.makeText(context, getString(R.string.verify_phone_number), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    //手机号合法
                } else if (!ValidateUtil.isValidatePassword(mPwd)) {
                    // Reached only after the phone passes, so only the first failing rule is
                    // reported.
                    Toast toast = Toast.makeText(context, getString(R.string.verify_pass_word), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    if (mPhoneNumber.trim().length() != 0 && mPwd.trim().length() != 0) {
                        // Adds "+86" when it is missing, so "12345" becomes "+8612345" and
                        // "+8612345" stays unchanged; jump sends this prefixed form.
                        mPhoneNumber = startsWith(mPhoneNumber);
                        System.out.println("mPhoneNumber*******" + mPhoneNumber);
                    }
                    jump();
                }
            }
        }
    }

    /**
     * Sends the phone under "phoneCode" and the password under "password", so the receiving
     * activity must read the same keys. This screen stays open until back is pressed or the
     * success broadcast arrives.
     */
    private void jump() {
        //验证手机号
        Intent intent = new Intent(this, PhoneVerifyActivity.class);
        intent.putExtra("phoneCode", mPhoneNumber);
        intent.putExtra("password", mPwd);
        startActivity(intent);
    }

    //截取电话号码前的区号
    private String judgeAeraCode(String phoneNumber) {
        //是否包含区号
        if (phoneNumber.startsWith("+86")) {
            //中国区号
            System.out.println("phoneNumber****" + phoneNumber);
            // Removes exactly the three characters of "+86"; any other prefix, such as "+1", stays
            // in place and reaches the validator unchanged.
            phoneNumber = phoneNumber.substring(3, phoneNumber.length());
        }
        return phoneNumber;
    }

    //在手机号前加区号
    private String startsWith(String phoneNumber) {
        //没有加区号默认获取中国的区号
        //前缀
        String str = "";
        // A number that already starts with "+86" is returned as it is, so the prefix is never
        // added twice.
        if (phoneNumber.startsWith("+86")) {
            return phoneNumber;
        } else {
            phoneNumber = str + "+86" + phoneNumber;
        }

        return phoneNumber;
    }

}
