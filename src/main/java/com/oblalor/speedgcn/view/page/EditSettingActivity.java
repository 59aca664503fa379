/*
 * Shows a page's settings screen, with a link to the page's about screen and, for the page's owner
 * only, a switch for page notifications. On create it shows or hides the switch by comparing the
 * page's owner id with the stored user id. It then fetches the current notification state through
 * listPageNotification, which sets the getNotificationStatus flag and the switch image. Tapping
 * the switch calls updateNotificationAlert, which flips the flag and the image only after the
 * server answers with code 0. Both calls start the shared API countdown before the request and
 * stop it on every response path.
 */
package com.oblalor.speedgcn.view.page;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JNotificationListCover;
import com.oblalor.speedgcn.model.json.Transporter;

public class EditSettingActivity extends MyActivity implements View.OnClickListener{
	TextView mPageInfo;
	RelativeLayout mSwitchLayout;
	ImageView mSwitchBtn;
	Button mTryAgain;
	LinearLayout mTryAgainLayout;
	ProgressBar mProgressBar;
	RelativeLayout loadingLayout;
	
	/**
	 * Mirrors the image on mSwitchBtn, where true means ic_switch_on. It stays false when no page
	 * data is loaded, since no fetch runs then.
	 */
	boolean getNotificationStatus;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Example_No_ActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_setting);

		setToolBarsName(R.string.edit_setting);

		mPageInfo = (TextView)findViewById(R.id.page_info);
		mSwitchLayout = (RelativeLayout)findViewById(R.id.switch_layout);
		mSwitchBtn = (ImageView)findViewById(R.id.switch_btn);
		mTryAgain = (Button)findViewById(R.id.tryAgain);
		mTryAgainLayout = (LinearLayout)findViewById(R.id.tryAgainLayout);
		mProgressBar = (ProgressBar)findViewById(R.id.progressBar1);
		loadingLayout = (RelativeLayout)findViewById(R.id.loadingLayout);

		// The switch is shown only when page data exists and its owner matches the logged-in user
		// id. Otherwise it stays hidden and cannot be tapped.
		if(getData.pages != null){
			if(getData.pages.users.userID.equals(SaveData.getStringData("PREF_USER_ID"))){
				mSwitchLayout.setVisibility(View.VISIBLE);
			}else{
				mSwitchLayout.setVisibility(View.GONE);
			}
		}else{
			mSwitchLayout.setVisibility(View.GONE);
		}

		mPageInfo.setOnClickListener(this);
		mSwitchBtn.setOnClickListener(this);
		mTryAgain.setOnClickListener(this);


		// Without page data there is nothing to fetch, so the loading overlay is removed at once.
		if(getData.pages != null){
			listPageNotification();
		}else{
			loadingLayout.setVisibility(View.GONE);
		}
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.page_info:
			Intent intent = new Intent(EditSettingActivity.this, PagesAboutActivity.class);
			intent.putExtra("isAdmin", true);
			startActivity(intent);
			break;
		case R.id.switch_btn:
			updateNotificationAlert();
			break;
		// Swaps the retry prompt back to the spinner before refetching, undoing what the failure
		// paths of listPageNotification show.
		case R.id.tryAgain:
			mTryAgainLayout.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			listPageNotification();
			break;
		}
	}
	@SuppressWarnings("deprecation")
	void updateNotificationAlert(){
		if(!InternetChecking.isNetworkAvailable(this)){
			getData.noInternetDialog.show();
		}else{
			getData.startAPICountDownTimer(new MyAction() {
				@Override
				public void onSuccess() {
					super.onSuccess();
					DialogValidation.showOneButtonDialog(EditSettingActivity.this, R.string.unable_to_connect);
					DialogValidation.loadingDismiss();
				}
			});
			DialogValidation.loadingShow(this);
			// Only the page id is sent, not the wanted state, so the local flag is inverted on
			// success rather than read from the response. For example, false becomes true and the
			// image changes to ic_switch_on.
			Service.updateNotificationAlert(getData.pages.id.toString(),
					new DataHandler<Transporter>(Transporter.class) {
				@Override
				public void onSuccess(Transporter data) {
					if (data.code == 0) {
						if(getNotificationStatus){
							getNotificationStatus = false;
							mSwitchBtn.setImageResource(R.mipmap.ic_switch_off);
						}else{
							getNotificationStatus = true;
							mSwitchBtn.setImageResource(R.mipmap.ic_switch_on);
						}
					}else{
						DialogValidation.showOneButtonDialog(EditSettingActivity.this, R.string.unable_to_connect);
					}
					getData.stopAPICountDownTimer();
					DialogValidation.loadingDismiss();
				}

				@Override
				public void onFailure(Throwable throwable) {
					System.out.println("data error= " + throwable);
					getData.stopAPICountDownTimer();
					DialogValidation.showOneButtonDialog(EditSettingActivity.this, R.string.unable_to_connect);
					DialogValidation.loadingDismiss();
				}
			});
		}
	}
	@SuppressWarnings("deprecation")
	void listPageNotification(){
		// The action given to the countdown shows the retry prompt, the same outcome as a failed
		// fetch. Each response branch below stops that countdown.
		getData.startAPICountDownTimer(new MyAction() {
			@Override
			public void onSuccess() {
				super.onSuccess();
				mTryAgainLayout.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
			}
		});
		Service.listPageNotification(getData.pages.id.toString(), 0, 0,
				new DataHandler<JNotificationListCover>(JNotificationListCover.class) {
			@Override
			public void onSuccess(JNotificationListCover data) {
				if (data.code == 0) {
					// The flag and the image are both set from the server value, so they agree
					// after each successful load.
					getNotificationStatus = data.getNotification;
					if(!data.getNotification){
						mSwitchBtn.setImageResource(R.mipmap.ic_switch_off);
					}else{
						mSwitchBtn.setImageResource(R.mipmap.ic_switch_on);
					}

					loadingLayout.setVisibility(View.GONE);
				}else{
					mTryAgainLayout.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
				}
				getData.stopAPICountDownTimer();
			}

			@Override
			public void onFailure(Throwable throwable) {
				mTryAgainLayout.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				getData.stopAPICountDownTimer();
			}
		});
	}
}
