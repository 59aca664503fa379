/*
 * Collects a phone number, an area code picked in a spinner, and a new password. It checks them
 * and then opens PhoneVerifyActivity with the full number and the password. Moving focus off the
 * phone field shows the correct or error marker for that number. Pressing next runs the full
 * checks, in order: empty fields, the number rules for "+852", "+853" or "+86", then the password
 * rule. A broadcast receiver closes the screen when "ACTION_VERIFY_SUCCESS" arrives. It is
 * registered on the first onResume and unregistered in onDestroy.
 */
package com.oblalor.speedgcn.view.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.util.ShowProgressUtil;
import com.oblalor.speedgcn.util.ValidateUtil;
import com.oblalor.speedgcn.view.PhoneVerifyActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class ChangePasswordAcitivy extends MyActivity implements View.OnClickListener {
    private static String platforms = "";
    private Context context;

    /**
     * Holds the chosen spinner entry split on spaces, with index 1 read as the dialing code. For
     * example, an entry "A +852" gives ["A", "+852"]. An entry with no space would throw when
     * index 1 is read.
     */
    private String[] mAreaCode;

    private String mPhoneNumber;
    private String mPwd;
    @Bind(R.id.btnBack)
    ImageView btnBack;

    @Bind(R.id.iv_check_correct)
    TextView ivCheckCorrect;
    @Bind(R.id.iv_check_error)
    TextView ivCheckError;
    @Bind(R.id.text_next_button)
    TextView textNextButton;
    @Bind(R.id.linearLayout2)
    LinearLayout linearLayout2;
    @Bind(R.id.scrollview)
    ScrollView scrollview;
    @Bind(R.id.view_hide)
    View viewHide;

    private String mSubstring;
    private String mAreaCodes;
    private String mHaveAreaCode;
    private ShowProgressUtil mShowProgressUtil;

    @Bind(R.id.sp_area_code)
    Spinner mSpAreaCode;

    private String loginType, usid, platformName, accessToken, expirationDate, profileURL, iconURL, userName;
    /**
     * Keeps onResume from registering the receiver twice, because onResume runs each time the
     * screen comes back.
     */
    private boolean receiverRegistered;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "ACTION_VERIFY_SUCCESS" closes the screen; any other action is ignored.
            switch (intent.getAction()) {
                case "ACTION_VERIFY_SUCCESS":
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // any error here is swallowed and destruction goes on.
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {

        }
    }

    @Bind(R.id.actext_phonenumber)
    AutoCompleteTextView actextPhonenumber;
    @Bind(R.id.actext_password)
    AutoCompleteTextView actextPassword;
    UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
    private int second = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // Binding must follow setContentView so the ids resolve, and must precede initView and
        // initListener, which use the bound fields.
        ButterKnife.bind(this);
        PushAgent.getInstance(getApplicationContext()).onAppStart();
        mShowProgressUtil = new ShowProgressUtil(this);
        ScrollView scrollview = ((ScrollView) findViewById(R.id.scrollview));
        // The scroll is posted so it runs after the first layout pass; before that, fullScroll has
        // no measured content to move to the top.
        scrollview.post(new Runnable() {
            @Override
            public void run() {
                scrollview.fullScroll(ScrollView.FOCUS_UP);
            }
        });
        context = this;
        try {
            // getSupportActionBar can return null under a no-action-bar theme, so the resulting
            // exception is caught and ignored.
            getSupportActionBar().hide();
        } catch (Exception e) {
        }
        // The order matters: initListener sets a second item-selected listener on the spinner,
        // which replaces the one set in initView.
        initView();
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // The receiver is registered on the first resume only, so each broadcast is handled once.
        // onPause does not unregister, so the receiver stays active while the screen is in the
        // background.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_VERIFY_SUCCESS");
        try {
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

    /*初始化View*/
    private void initView() {
        // The spinner's entries come from R.array.area_code, and the rest of the class reads each
        // entry's second space-separated token as the dialing code.
        String[] curs = getResources().getStringArray(R.array.area_code);//取得下来式选单(Spinner)
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.area_code_spinner, curs);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpAreaCode.setAdapter(adapter);
        // This listener stays in effect only until initListener replaces it.
        mSpAreaCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                int index = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /*设置监听事件*/
    private void initListener() {
        btnBack.setOnClickListener(this);
        textNextButton.setOnClickListener(this);

        actextPhonenumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks run only when the field loses focus, so the markers update when the user
                // moves to the password field.
                if (!hasFocus) {
                    mAreaCodes = mSpAreaCode.getSelectedItem().toString().trim();
                    mAreaCode = mAreaCodes.split(" ");
                    System.out.println("失去焦点执行了*****" + mAreaCode[1]);
                    mPhoneNumber = actextPhonenumber.getText().toString().trim();
                    // Each branch needs the area code to match, the number to be non-empty and
                    // that area's validator to accept it. For example, "+853" with a number its
                    // validator accepts shows the correct marker.
                    if ("+852".equals(mAreaCode[1]) && !mPhoneNumber.isEmpty()
                            && ValidateUtil.isValidatePhoneHongKong(mPhoneNumber)) {
                        System.out.println("满足手机条件********" + mPhoneNumber);
                        ivCheckCorrect.setVisibility(View.VISIBLE);
                        ivCheckError.setVisibility(View.GONE);

                    } else if ("+853".equals(mAreaCode[1]) && !mPhoneNumber.isEmpty() && ValidateUtil.isValidatePhoneMaCao(mPhoneNumber)) {
                        System.out.println("满足手机条件********" + mPhoneNumber);
                        ivCheckCorrect.setVisibility(View.VISIBLE);
                        ivCheckError.setVisibility(View.GONE);


                    } else if ("+86".equals(mAreaCode[1]) && !mPhoneNumber.isEmpty() &&
                            ValidateUtil.isValidatePhone(mPhoneNumber)) {

                        System.out.println("满足手机条件********" + mPhoneNumber);
                        ivCheckCorrect.setVisibility(View.VISIBLE);
                        ivCheckError.setVisibility(View.GONE);


                    } else {
                        // Reached for an empty number, a number the area's validator rejects, or
                        // an area code other than the three handled.
                        ivCheckCorrect.setVisibility(View.GONE);
                        ivCheckError.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mSpAreaCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // These local variables shadow the fields, so picking an area only logs it and
                // leaves the stored state unchanged.
                String mAreaCodes = mSpAreaCode.getSelectedItem().toString().trim();
                String[] mAreaCode = mAreaCodes.split(" ");
                System.out.println("选中了*****" + mAreaCode[1]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.btnBack:
                // The keyboard is hidden only when a view has focus, because the window token is
                // taken from that view.
                InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (((Activity) context).getCurrentFocus() != null)
                    inputMgr.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
                break;
            case R.id.text_next_button:
                // getCode checks the input and starts the verification screen only if every check
                // passes.
                getCode();
            default:
                break;
        }
    }

    /*跳转到下一页面*/
    private void getCode() {
        // The spinner and both fields are read again here, so the checks use what is on screen at
        // click time, not what the focus handler last saved.
        mAreaCodes = mSpAreaCode.getSelectedItem().toString().trim();
        mAreaCode = mAreaCodes.split(" ");
        System.out.println("选中了*****" + mAreaCode[1]);

        mPhoneNumber = actextPhonenumber.getText().toString().trim();
        mPwd = actextPassword.getText().toString().trim();
        // toString().trim() never returns null, so whenever the network is unavailable this branch
        // shows the toast and no checks run.
        if (!getData.isNetworkAvailable()
                && mPhoneNumber != null && mPwd != null) {
            Toast toast = Toast.makeText(context,
                    getString(R.string.no_internet_access),
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {//收起软键盘
            try {
                // getCurrentFocus can be null, and the resulting exception is caught so validation
                // still goes on.
                InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Checks run in order and the first failure shows its toast and stops. For example, a
            // valid number with a rejected password gets past the area branches and fails the
            // password check.
            if (TextUtils.isEmpty(mPhoneNumber) || TextUtils.isEmpty(mPwd)) {
                Toast toast = Toast.makeText(context,
                        getString(R.string.pls_keyin_user_name),
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            } else if ("+852".equals(mAreaCode[1]) && !mPhoneNumber.isEmpty()
                    && !ValidateUtil.isValidatePhoneHongKong(mPhoneNumber)) {
                Toast toast = Toast.makeText(context,
                        getString(R.string.verify_phone_number),
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                ivCheckCorrect.setVisibility(View.GONE);
                ivCheckError.setVisibility(View.VISIBLE);

            } else if ("+853".equals(mAreaCode[1]) && !mPhoneNumber.isEmpty() && !ValidateUtil.isValidatePhoneMaCao(mPhoneNumber)) {
                Toast toast = Toast.makeText(context,
                        getString(R.string.verify_phone_number),
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                ivCheckCorrect.setVisibility(View.GONE);
                ivCheckError.setVisibility(View.VISIBLE);


            } else if ("+86".equals(mAreaCode[1]) && !mPhoneNumber.isEmpty() && !ValidateUtil.isValidatePhone(mPhoneNumber)) {
                Toast toast = Toast.makeText(context,
                        getString(R.string.verify_phone_number),
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                ivCheckCorrect.setVisibility(View.GONE);
                ivCheckError.setVisibility(View.VISIBLE);

            } else if (!ValidateUtil.isValidatePassword(mPwd)) {
                Toast toast = Toast.makeText(context,
                        getString(R.string.verify_pass_word),
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {


                // Both values were trimmed and checked for emptiness earlier, so this test passes
                // whenever this branch is reached.
                if (mPhoneNumber.trim().length() != 0 && mPwd.trim().length() != 0) {
                    ivCheckCorrect.setVisibility(View.VISIBLE);
                    ivCheckError.setVisibility(View.GONE);

                    jump();
                }
            }
        }
    }

    private void jump() {
        Intent intent = new Intent(ChangePasswordAcitivy.this, PhoneVerifyActivity.class);
        // The dialing code and the number are joined with no separator; for example, "+852" and
        // "91234567" give "+85291234567".
        intent.putExtra("phoneCode", mAreaCode[1] + mPhoneNumber);
        intent.putExtra("password", mPwd);
        startActivity(intent);

    }


    //把非法的区号给去掉

    private String judgeAeraCode(String mPhoneNumber) {
        // Removes a leading "+86": "+8613800000000" becomes "13800000000". Any other prefix is
        // left as is.
        if (mPhoneNumber.startsWith("+86")) {
            System.out.println("phoneNumber****" + mPhoneNumber);
            mPhoneNumber = mPhoneNumber.substring(3, mPhoneNumber.length());
        }
        return mPhoneNumber;
    }


    //给前面补上区号("+86"),默认为中国区号
    private String startsWith(String phoneNumber) {
        // Adds "+86" when the number lacks it: "13800000000" becomes "+8613800000000". A number
        // that already has it comes back unchanged.
        if (!phoneNumber.startsWith("+86")) {
            phoneNumber = "+86" + phoneNumber;
        }
        return phoneNumber;
    }
}
