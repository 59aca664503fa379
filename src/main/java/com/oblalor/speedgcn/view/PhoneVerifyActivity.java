/*
 * Second step of registration: takes a phone number and password from the launching intent, asks a
 * remote service to send a verification code, and submits the entered code along with both values.
 * The handler runs a one-second countdown on tvTime using the shared field second. onCreate and
 * the tvTime click both reset it to 50, send message 0 and request a code, and tvTime can only be
 * clicked again once the countdown ends. A server code of 0 on submission opens
 * VerifySuccessActivity with the same phone and password, and this screen closes.
 */
package com.oblalor.speedgcn.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.RegisterInfo;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.util.ShowProgressUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class PhoneVerifyActivity extends MyActivity implements View.OnClickListener
{
    /**
     * These fields are filled by ButterKnife.bind in onCreate and must not be read before it runs.
     */
    @Bind(R.id.verify_phonenumber)
    TextView verifyPhonenumber;
    @Bind(R.id.verify_number)
    AutoCompleteTextView verifyNumber;
    @Bind(R.id.text_commit_button)
    TextView textCommitButton;
    @Bind(R.id.tv_time)
    TextView tvTime;
    @Bind(R.id.linearLayout2)
    LinearLayout linearLayout2;
    @Bind(R.id.scrollview)
    ScrollView scrollview;

    @Bind(R.id.ivBack)
    ImageView btnBack;

    private Context context;

    private String mPhoneCode;
    private String mPassword;

    private boolean isClick = true;
    /**
     * Seconds left in the countdown. The handler decrements it, and it is reset to 50 before each
     * countdown starts.
     */
    private int second = 50;

    private String mVrifyNumber;
    private ShowProgressUtil mShowProgressUtil;



    private String mAreaCode;

    private Handler mHandler;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    // With second at 50, the first message shows 50 and leaves 49, then repeats
                    // every 1000 ms. About 50 s later second is 0 and the next message shows the
                    // resend text.
                    if (second > 0)
                    {
                        tvTime.setText(second + getString(R.string.verify_countdown));
                        second--;
                        handler.sendEmptyMessageDelayed(0, 1000);
                        // setOnClickListener makes tvTime clickable, so this call must come after
                        // initlistener, which onCreate ensures; clicks stay off until the
                        // countdown ends.
                        tvTime.setClickable(false);
                    }
                    else
                    {
                        tvTime.setText(getString(R.string.verify_resend));
                        tvTime.setClickable(true);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        // Binding must happen before initData and initlistener use the views.
        ButterKnife.bind(this);


        PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
        mPushAgent.onAppStart();


        // This local shadows the bound field. post runs after layout, so fullScroll acts on the
        // measured content.
        ScrollView scrollview = (ScrollView) findViewById(R.id.scrollview);
        scrollview.post(new Runnable() {

            @Override
            public void run() {
                scrollview.fullScroll(ScrollView.FOCUS_UP);
            }
        });

        context = this;
        try {
            // An exception here, for example when there is no action bar, is ignored.
            getSupportActionBar().hide();
        } catch (Exception e) {

        }

        // getCode calls trim on both values, so both extras must be present.
        mPassword = getIntent().getStringExtra("password");
        mPhoneCode = getIntent().getStringExtra("phoneCode");
        MyApplication.printLog("mPhoneCode" + mPhoneCode);

        initData();
        initlistener();

        // The countdown is started before the request, so the resend control is locked even if the
        // request fails.
        second = 50;
        handler.sendEmptyMessage(0);
        getCode();

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown messages so the handler cannot touch views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initData() {
        verifyPhonenumber.setText(mPhoneCode);

        mShowProgressUtil = new ShowProgressUtil(this);
    }

    private void initlistener() {
        tvTime.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        textCommitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Only reachable once the countdown has ended. It restarts the countdown and requests
            // a new code.
            case R.id.tv_time:
                System.out.println("点击了*********");
                second = 50;
                handler.sendEmptyMessage(0);
                getCode();
                break;

            case R.id.text_commit_button:
                PhoneVerify();
                break;

            case R.id.ivBack:
                finish();
                break;
        }
    }

    //验证码校验
    private void PhoneVerify() {
        mVrifyNumber = verifyNumber.getText().toString().trim();
        // trim() never returns null, so this returns whenever no network is reported.
        if (!getData.isNetworkAvailable() && mVrifyNumber != null){
            Toast toast = Toast.makeText(context, getString(R.string.no_internet_access), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        try {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty code shows a message and stops before the progress indicator appears.
        if (mVrifyNumber.trim().length() == 0) {
            Toast toast = Toast.makeText(context, getString(R.string.pls_keyin_user_name), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        // Each callback branch below dismisses this progress indicator.
        mShowProgressUtil.showProgress(R.string.loading);
        if (mVrifyNumber.trim().length() != 0) {
            // Code 0 opens the success screen and closes this one. Code 1006 means the entered
            // code is wrong. Any other code dismisses the progress and shows the connection message.
            Service.regist(mPhoneCode, mVrifyNumber, mPassword,new DataHandler<RegisterInfo>(RegisterInfo.class) {
                @Override
                public void onSuccess(RegisterInfo data) {
                    System.out.println("data is = " + data.code);
                    if (data.code == 0) {
                        // jump already calls finish, so the second finish below has no further
                        // effect.
                        jump();
                        mShowProgressUtil.dismissProgress();
                        finish();

                    }else if (data.code == 1006) {
                        Toast toast = Toast.makeText(context, "验证码错误", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        mShowProgressUtil.dismissProgress();

                    } else {
                        Toast toast = Toast.makeText(context, getString(R.string.unable_to_connect), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        mShowProgressUtil.dismissProgress();
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    System.out.println("Fail login = " + throwable);
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.unable_to_connect), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    mShowProgressUtil.dismissProgress();
                }
            });
        }
    }

    private void jump() {
        Intent intent = new Intent(this, VerifySuccessActivity.class);
        intent.putExtra("phoneCode", mPhoneCode);
        intent.putExtra("password", mPassword);
        startActivity(intent);
        finish();
    }

    //获取验证码
    private void getCode() {
        // The offline check applies only when both extras are non-null.
        if (!getData.isNetworkAvailable() && mPhoneCode != null && mPassword != null){
            Toast toast = Toast.makeText(context, getString(R.string.no_internet_access), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        //从注册也传递过来的手机号
        if (mPhoneCode.trim().length() != 0 && mPassword.trim().length() != 0) {
            // 获取验证码
            Service.getCode(mPhoneCode, new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                    System.out.println("data is = " + data.code);

                    // Code 0 only logs; the countdown is already running. Codes 1006 and 1002 show
                    // the server's error text, 1007 shows a fixed message, and any other code
                    // shows nothing.
                    if (data.code == 0) {
                        System.out.println("执行了onSuccess************");
                    }else if (data.code == 1006) {
                        Toast toast = Toast.makeText(context, data.error, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        mShowProgressUtil.dismissProgress();

                    }else if (data.code == 1007) {
                        Toast toast = Toast.makeText(context, "您的操作过于频繁，请稍候再试！", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    } else if (data.code == 1002){
                        Toast toast = Toast.makeText(context, data.error, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // The failure toast uses the application context, so it does not depend on
                    // this activity's window.
                    System.out.println("Fail login = " + throwable);
                    System.out.println("执行了onFailure************");
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.unable_to_connect), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });

        }
    }

}
