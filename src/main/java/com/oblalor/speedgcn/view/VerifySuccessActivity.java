/*
 * Confirmation screen shown after phone verification: it shows the phone code passed in the Intent
 * and logs in with that code and password when the user taps enter. On a result code of 0, it
 * stores the user's profile values through saveData and sets the HTTP basic auth from a hash of
 * the stored user id. It then inserts or updates each returned page in MyPagesSQL, broadcasts
 * ACTION_VERIFY_SUCCESS, opens AutoLoginActivity and finishes. Codes 1007 and 1004 show a
 * credentials error, other codes show an unable-to-connect message, and a transport failure is
 * only logged. The progress dialog opened in enter() is dismissed on every one of these paths.
 */
package com.oblalor.speedgcn.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.MyPagesSQL;
import com.oblalor.speedgcn.model.json.JPages;
import com.oblalor.speedgcn.model.json.UserInfo;
import com.oblalor.speedgcn.util.ShowProgressUtil;

public class VerifySuccessActivity extends MyActivity {
	@Bind(R.id.verify_phonenumber)
	TextView verifyPhonenumber;
	@Bind(R.id.text_enter_button)
	TextView textEnterButton;
	private String mPassword;
	private String mPhoneCode;
	private ShowProgressUtil mShowProgressUtil;
	@Bind(R.id.linearLayout2)
	LinearLayout linearLayout2;
	@Bind(R.id.scrollview)
	ScrollView scrollview;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		this.getSupportActionBar().hide();
		setContentView(R.layout.activity_verify_success);
		// Binding must follow setContentView so the views exist; the generated binder assigns the
		// @Bind fields and the enter() click.
		ButterKnife.bind(this);
		mPhoneCode = getIntent().getStringExtra("phoneCode");
		mPassword = getIntent().getStringExtra("password");
		MyApplication.printLog("mPhoneCode" + mPhoneCode);
		mShowProgressUtil = new ShowProgressUtil(VerifySuccessActivity.this);
		// initData writes into verifyPhonenumber, so it must run after binding and after
		// mPhoneCode is read.
		initData();
	}

	private void initData() {
		verifyPhonenumber.setText(mPhoneCode);
	}

	@OnClick(R.id.text_enter_button)
	void enter() {
		// The progress dialog stays up until one of the callback branches below dismisses it.
		mShowProgressUtil.showProgress(R.string.loading);
        // The phone code serves as the user name, with "ACCOUNT" as the login type.
        Service.playLogin(mPhoneCode, mPassword, "ACCOUNT", new DataHandler<UserInfo>(UserInfo.class) {
            @Override
            public void onSuccess(UserInfo data) {
                System.out.println("data is = " + data.code);
                if (data.code == 0) {
                    saveData.saveStringData("PREF_USER_ID",
                            data.result.userID);
                    saveData.saveStringData("PREF_NICKNAME",
                            data.result.displayName);
                    saveData.saveStringData("PREF_USERNAME",
                            data.result.displayName);
                    // Only the first loginIDs entry is kept, and get(0) throws if the list is
                    // empty.
                    saveData.saveStringData("PREF_LOGIN_ID",
                            data.result.loginIDs.get(0).loginID);
                    saveData.saveStringData("PREF_LOGINTYPE",
                            data.result.loginIDs.get(0).loginType);
                    saveData.saveStringData("PREF_SHOW_PHONE",
                            String.valueOf(data.result.showPhoneNumber));
                    saveData.saveStringData("PREF_SHOW_EMAIL",
                            String.valueOf(data.result.showEmail));
                    saveData.saveStringData("PREF_TimeZone",
                            data.result.serverTimeZone);
                    // When no page object comes back, the stored page id is left as it was rather
                    // than cleared.
                    if (data.result.goldenBellUserPage != null) {

                        saveData.saveStringData("PREF_GOLDEN_BELL_PAGE_ID",
                                String.valueOf(data.result.goldenBellUserPage.id));
                    }
                    // If goldenBellVideoLength is a null reference, String.valueOf stores the text
                    // "null", which VideoTrimActivity treats as unset; if the conversion throws,
                    // 20 is stored instead.
                    try {
                        saveData.saveStringData("PREF_GOLDEN_BELL_VIDEO_LENGTH",
                                String.valueOf(data.result.goldenBellVideoLength));
                    } catch (Exception e) {
                        saveData.saveStringData("PREF_GOLDEN_BELL_VIDEO_LENGTH", "20");

                    }
                    saveData.saveStringData("PREF_SUBROLE", data.result.role);
                    // Both flags are reset to false first, so values left from an earlier login
                    // are overwritten; the upload flag turns true only for a non-blank default
                    // video URL.
                    saveData.saveBooleanData("PREF_UPLOAD_VIDEO", false);
                    saveData.saveBooleanData("PREF_FILL_IN_ALL_INFO", false);
                    if (data.profile != null
                            && data.profile.defaultVideo != null
                            && data.profile.defaultVideo.mediaVideoUrl != null
                            && data.profile.defaultVideo.mediaVideoUrl.trim().length() != 0)
                        saveData.saveBooleanData("PREF_UPLOAD_VIDEO", true);
                    getData.checkFullyUpdate(data);
                    // This must follow the PREF_USER_ID save because it reads that stored value
                    // back; the password part is empty.
                    Service.client.setBasicAuth(getData.md5(saveData.getStringData("PREF_USER_ID")), "");
                    // Each page is looked up by its id and the stored user id; a missing row is
                    // inserted, an existing one updated, both with the argument 2.
                    for (JPages pages : data.result.pages) {
                        pagesSQL = MyPagesSQL.getDataByPagesId(
                                String.valueOf(pages.id),
                                saveData.getStringData("PREF_USER_ID"));
                        if (pagesSQL == null) {
                            MyPagesSQL.insert(saveData, pages, 2);
                        } else {
                            MyPagesSQL.update(saveData, pagesSQL, pages, 2);
                        }
                    }
                    // The broadcast carries only the action, no extras.
                    Intent intent = new Intent();
                    intent.setAction("ACTION_VERIFY_SUCCESS");
                    sendBroadcast(intent);// 发送广播
                    // The progress dialog is dismissed after the next screen is started, then this
                    // screen finishes so back does not return to it.
                    startActivity(new Intent(VerifySuccessActivity.this, AutoLoginActivity.class));
                    mShowProgressUtil.dismissProgress();
                    VerifySuccessActivity.this.finish();
                } else if (data.code == 1007) {
                    Toast toast = Toast.makeText(context,
                            "username or password error", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    mShowProgressUtil.dismissProgress();
                } else if (data.code == 1004) {
                    Toast toast = Toast.makeText(context,
                            "username or password error", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    mShowProgressUtil.dismissProgress();
                } else {
                    Toast toast = Toast.makeText(context,
                            getString(R.string.unable_to_connect), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    mShowProgressUtil.dismissProgress();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A failure only logs and hides the progress dialog, with no message to the user;
                // the button can be tapped again.
                System.out.println("Fail login = " + throwable);
                mShowProgressUtil.dismissProgress();
            }
        });
	}

    /**
     * Tests the argument's prefix but builds the result from mPhoneCode: with a +86 prefix it
     * returns mPhoneCode unchanged, otherwise "+86" plus mPhoneCode. An argument shorter than
     * three characters makes substring throw.
     */
    private String isHaveAreaCode(String phoneNumber) {
        if ("+86".equals(phoneNumber.substring(0, 3))) {
            return mPhoneCode;
        } else {
            return "+86" + mPhoneCode;
        }
    }

    /**
     * With a +86 prefix on the argument, it strips the first three characters of mPhoneCode; for
     * example, "+8612345" becomes "12345". Otherwise mPhoneCode is returned unchanged.
     */
    private String judgeAeraCode(String phoneNumber) {
        if ("+86".equals(phoneNumber.substring(0, 3))) {
            return mPhoneCode.substring(3, mPhoneCode.length());
        } else {
            return mPhoneCode;
        }
    }

}
