/*
 * Shows a full-screen splash screen and then moves on to IntroActivity. onCreate reads the
 * PREF_ISLOGIN flag from SaveData. When the flag is set, it leaves at once. Otherwise it shows the
 * background image and lets a two-second CountDownTimer make the same move. The back key ends the
 * whole process.
 */
package com.oblalor.speedgcn.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;

public class StartUpLoadingActivity extends ActionBarActivity {
	ImageView mBg;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this runs before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApplication.printLog("startApp");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_startup_loading);
		boolean isLogin = SaveData.getBooleanData("PREF_ISLOGIN");
		if (isLogin) {
			finish();
			startActivity(new Intent(StartUpLoadingActivity.this,IntroActivity.class));
		}else{
			mBg = (ImageView) findViewById(R.id.bg);
			mBg.setImageResource(R.mipmap.bg_360);
			// The timer runs for 2000 ms with 1000 ms ticks; onTick is empty, so only onFinish
			// matters.
			CountDownTimer c = new CountDownTimer(2000, 1000) {

	            public void onTick(long millisUntilFinished) {

	            }

	            public void onFinish() {
	            	finish();
	    			startActivity(new Intent(StartUpLoadingActivity.this,IntroActivity.class));
	            }
	        };

	        c.start();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			StartUpLoadingActivity.this.finish();
			// System.exit ends the whole process, not only this activity.
			System.exit(0);
		}
		return false;
	}

}
