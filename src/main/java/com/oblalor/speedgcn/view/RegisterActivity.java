/*
 * Runs a registration screen. The user picks a dial-code region, types a phone number and a
 * password, and after local checks goes to PhoneVerifyActivity with the joined number and the
 * password. It can also sign in through QQ, WeChat or Sina via the Umeng social SDK, or through
 * the Facebook SDK. Each social path collects an id, token, name and avatar URL, encrypts them
 * into one auth code and posts it with Service.socialLogin. On a success reply with code 0 the
 * profile and pages are stored and AutoLoginActivity is started. The four social buttons stay
 * disabled while an authorization runs, and the static platforms string tells the shared Umeng
 * callbacks which platform started.
 */
package com.oblalor.speedgcn.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Calendar;
import java.util.Map;

/**
 * Acts as the click listener for all of its own buttons. The getData, saveData and pagesSQL
 * members used below are not declared in this class and come from MyActivity.
 */
public class RegisterActivity extends MyActivity implements View.OnClickListener{

	/**
	 * These fields are filled by ButterKnife.bind in onCreate through
	 * RegisterActivity$$ViewBinder, which assigns them directly, so they cannot be private.
	 */
	@Bind(R.id.actext_phonenumber)AutoCompleteTextView actextPhonenumber;
	@Bind(R.id.actext_password)AutoCompleteTextView actextPassword;
	@Bind(R.id.linearLayout2)LinearLayout linearLayout2;
	@Bind(R.id.scrollview)ScrollView scrollview;
	@Bind(R.id.text_qq_button)ImageView textQqButton;
	@Bind(R.id.text_facebook_button)ImageView textFacebookButton;
	@Bind(R.id.text_weixin_button)ImageView textWeixinButton;
	@Bind(R.id.imgView_sina)ImageView imgViewSina;
	@Bind(R.id.view_hide)View viewHide;
	@Bind(R.id.text_next_button)TextView textNextButton;
	@Bind(R.id.btnBack)ImageView btnBack;
	@Bind(R.id.iv_check_correct) TextView ivCheckCorrect;
	@Bind(R.id.iv_check_error) TextView ivCheckError;
	/**
	 * The selected item's text supplies the dial code that next, jump and the focus check read.
	 */
	@Bind(R.id.sp_area_code) Spinner mSpAreaCode;
	@Bind(R.id.iv_area_code_more) ImageView mIvAreaCodeMore;
	
	/**
	 * Set to this in onCreate; onClick and next cast it back to Activity to reach the focused
	 * view.
	 */
	private Context context;
	private String mHaveAreaCode;
	private String mPhoneNumber;
	private String mSubstring;
	private String mPwd;
	private String loginType;
	private String platformName;
	private String usid;
	private String accessToken;
	private String iconURL;
	private String expirationDate;
	private String profileURL;
	private String userName;
	/**
	 * Shows the loading indicator during social sign-in; the social callbacks dismiss it.
	 */
	private ShowProgressUtil mShowProgressUtil;
	private String mAreaCodes;
	/**
	 * Holds the selected spinner text split on spaces; index 1 is read as the dial code, for
	 * example "+852".
	 */
	private String[] mAreaCode;

	
	/**
	 * Umeng controller keyed "com.umeng.login". configPlatforms registers the SSO handlers on it,
	 * and login, getUserInfo and onActivityResult all go through it.
	 */
	UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	/**
	 * Because it is static, the value is shared by every instance and survives past this activity.
	 */
	private static String platforms = "";//用来区分是那个平台登陆的

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Must run before initView and initListener, since both use the bound fields.
		ButterKnife.bind(this);
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		mShowProgressUtil = new ShowProgressUtil(this);
		
		scrollview = (ScrollView)findViewById(R.id.scrollview);
		// Posting defers fullScroll until the ScrollView has been laid out, so the screen opens
		// scrolled to the top.
		scrollview.post(new Runnable() {
			@Override
			public void run() {
				scrollview.fullScroll(ScrollView.FOCUS_UP);//滚动到最上
			}
		});

		context=this;
		// Hide ActionBar
		try {
			getSupportActionBar().hide();
		} catch (Exception e) {

		}

		initView();
		initListener();

		//友盟
		configPlatforms();
	}

	private void initView() {
		// Entries come from R.array.area_code, and their displayed text is later split on spaces.
		// Each entry therefore needs the dial code as its second space-separated token.
		String[] cur = getResources().getStringArray(R.array.area_code);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.area_code_spinner, cur);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpAreaCode.setAdapter(adapter);

		mSpAreaCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				position++;
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	private void initListener() {
		btnBack.setOnClickListener(this);
		
		//Next Button
		textNextButton.setOnClickListener(this);
		
		//platforms login button
		textQqButton.setOnClickListener(this);
		textFacebookButton.setOnClickListener(this);
		textWeixinButton.setOnClickListener(this);
		imgViewSina.setOnClickListener(this);
		
		mIvAreaCodeMore.setOnClickListener(this);

		// Validates the number when the phone field loses focus and shows either the correct or
		// the error indicator.
		actextPhonenumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {//实现失去焦点效果
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					mAreaCodes = mSpAreaCode.getSelectedItem().toString().trim();
					// For an entry "X +86", split gives ["X", "+86"]. An entry with no space has
					// no index 1 and throws here.
					mAreaCode = mAreaCodes.split(" ");
					System.out.println("失去焦点执行了*****"  + mAreaCode[1]);

					mPhoneNumber = actextPhonenumber.getText().toString().trim();

					// Each dial code has its own validator: +852 is checked by
					// isValidatePhoneHongKong, +853 by isValidatePhoneMaCao and +86 by
					// isValidatePhone.
					if("+852".equals(mAreaCode[1]) && !mPhoneNumber.isEmpty() && ValidateUtil.isValidatePhoneHongKong(mPhoneNumber)){
						System.out.println("满足手机条件********" +mPhoneNumber);
						ivCheckCorrect.setVisibility(View.VISIBLE);
						ivCheckError.setVisibility(View.GONE);
					}
					else if("+853".equals(mAreaCode[1]) && !mPhoneNumber.isEmpty() && ValidateUtil.isValidatePhoneMaCao(mPhoneNumber)){
						System.out.println("满足手机条件********" +mPhoneNumber);
						ivCheckCorrect.setVisibility(View.VISIBLE);
						ivCheckError.setVisibility(View.GONE);
					}
					else if("+86".equals(mAreaCode[1]) && !mPhoneNumber.isEmpty() && ValidateUtil.isValidatePhone(mPhoneNumber)){
						System.out.println("满足手机条件********" +mPhoneNumber);
						ivCheckCorrect.setVisibility(View.VISIBLE);
						ivCheckError.setVisibility(View.GONE);
					}
					else{
						ivCheckCorrect.setVisibility(View.GONE);
						ivCheckError.setVisibility(View.VISIBLE);
					}
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		final int id=v.getId();
		switch(id){
		case R.id.btnBack:
			// Hides the keyboard only when a view has focus, since there is otherwise no window
			// token to pass.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
			if (((Activity) context).getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
			finish();
			break;
		case R.id.text_next_button:
			next();
			System.out.println("phoneNumber****"+"+86" + mPhoneNumber);
			break;

		case R.id.text_qq_button:
			// Starts Umeng OAuth and records the platform. All four social buttons are then
			// disabled so a second authorization cannot start; the callbacks of login, getUserInfo
			// and socialAppLogin re-enable them.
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
		case R.id.text_facebook_button:
			Toast.makeText(RegisterActivity.this, "授权开始", Toast.LENGTH_SHORT).show();
			// Logs out of Facebook first, then opens a session with the login UI allowed.
			getData.callFacebookLogout(this);
			Session.openActiveSession(this, true, new Session.StatusCallback() {
				@Override
				public void call(final Session session, SessionState state, Exception exception) {
					System.out.println("session = " + session);
					// Only an opened session goes on to fetch the user. Any other state dismisses
					// the validation loading dialog.
					if (session.isOpened()) {
						// Runs an asynchronous Graph "me" request. The callback stores the user's
						// id and name, the session token and a Graph picture URL built from the
						// id.
						Request.newMeRequest(session, new Request.GraphUserCallback() {
							@Override
							public void onCompleted(GraphUser user, Response response) {
								if (user != null && user.getId() != null) {
									Calendar.getInstance();
									loginType = "FB";
									accessToken = session.getAccessToken();
									platformName = "FB";
									usid = user.getId();
									userName = user.getName();
									iconURL="https://graph.facebook.com/" + user.getId() + "/picture?type=normal";
									profileURL="https://graph.facebook.com/" + user.getId() + "/picture?type=normal";

									// The eight values are joined with "|" in a fixed order: type,
									// token, icon, expiry, platform, profile, name and id.
									// getUserInfo uses the same order. After encryption, "+"
									// becomes "-", "/" becomes "_" and spaces are dropped.
									String authCode= getData.encrypt(loginType+"|"+accessToken+"|"+iconURL+"|"+expirationDate+"|"+platformName+"|"+profileURL+"|"+userName+"|"+usid)
											.replace("+", "-")
											.replace("/", "_")
											.replace(" ", "");
									socialAppLogin(authCode);
								}
							}
						}).executeAsync();
					}
					else {
						DialogValidation.loadingDismiss();
					}
				}
			});
	}
	}

	//下一步跳转
	private void next() {
		 // Re-reads the spinner, because the user may change the region after the focus check ran.
		 mAreaCodes = mSpAreaCode.getSelectedItem().toString().trim();
		 mAreaCode = mAreaCodes.split(" ");
		System.out.println("选中了*****"  + mAreaCode[1]);
		 mPwd=actextPassword.getText().toString().trim();
		 mPhoneNumber=actextPhonenumber.getText().toString().trim();
		// Offline, a centered toast is shown and nothing else happens.
		if(!getData.isNetworkAvailable() && mPhoneNumber!=null && mPwd!=null){
			Toast toast=Toast.makeText(context,getString(R.string.no_internet_access), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		else{
			try{
				// getCurrentFocus can be null here; the resulting exception is caught and printed
				// so validation still runs.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
			} 
			catch(Exception ex){
				ex.printStackTrace();
			}
			// Both fields must be non-empty after trim; otherwise the user is asked to enter them.
			if(!TextUtils.isEmpty(mPhoneNumber) &&!TextUtils.isEmpty(mPwd) ){
				// Each branch fires only when the region matches and its validator rejects the
				// number. A valid number, or a dial code outside the three, falls through to the
				// password check.
				if("+852".equals(mAreaCode[1]) && !mPhoneNumber.isEmpty() && !ValidateUtil.isValidatePhoneHongKong(mPhoneNumber)){
					Toast toast=Toast.makeText(context, getString(R.string.verify_phone_number), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					ivCheckCorrect.setVisibility(View.GONE);
					ivCheckError.setVisibility(View.VISIBLE);
				}
				else if("+853".equals(mAreaCode[1]) && !mPhoneNumber.isEmpty() && !ValidateUtil.isValidatePhoneMaCao(mPhoneNumber)){
					Toast toast=Toast.makeText(context, getString(R.string.verify_phone_number), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					ivCheckCorrect.setVisibility(View.GONE);
					ivCheckError.setVisibility(View.VISIBLE);
				}
				else if("+86".equals(mAreaCode[1]) && !mPhoneNumber.isEmpty() && !ValidateUtil.isValidatePhone(mPhoneNumber)){
					Toast toast=Toast.makeText(context, getString(R.string.verify_phone_number), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					ivCheckCorrect.setVisibility(View.GONE);
					ivCheckError.setVisibility(View.VISIBLE);
				}
				else if(!ValidateUtil.isValidatePassword(mPwd)){
					Toast toast=Toast.makeText(context, getString(R.string.verify_pass_word), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				else if (mPhoneNumber.trim().length() != 0 && mPwd.trim().length() !=0){
					ivCheckCorrect.setVisibility(View.VISIBLE);
					ivCheckError.setVisibility(View.GONE);
					jump();
				}
			}
			else{
				Toast toast=Toast.makeText(context, getString(R.string.pls_keyin_user_name), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

		}
	}
	private void configPlatforms() {
		// Adds Sina SSO directly, then QQ, QZone and WeChat through their helper methods.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		addQQQZonePlatform();//添加QQ,QZone平台
		addWXPlatform();//添加微信平台
	}

	private void login(SHARE_MEDIA platform) {
		// Umeng calls back into one of these four methods. Every outcome except success re-enables
		// the social buttons; success hands over to getUserInfo, which re-enables them later.
		mController.doOauthVerify(RegisterActivity.this, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				Toast.makeText(RegisterActivity.this, "授权开始", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				Toast.makeText(RegisterActivity.this, "授权失败", Toast.LENGTH_SHORT).show();

				imgViewSina.setClickable(true);
				textWeixinButton.setClickable(true);
				textQqButton.setClickable(true);
				textFacebookButton.setClickable(true);
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// The platforms value set in onClick picks which keys to read: QQ gives uid, token
				// and profileURL; WeChat gives uid and token; Sina gives only uid.
				platformName=platforms;
				loginType=platforms;

				Toast.makeText(RegisterActivity.this, "授权成功.", Toast.LENGTH_SHORT).show();
				if(platforms=="QQ"){
					usid = value.getString("uid");
					accessToken=value.getString("access_token");
					profileURL=value.getString("profileURL");
				}
				else if(platforms=="WXSESSION"){//微信
					usid = value.getString("uid");
					accessToken=value.getString("access_token");
				}
				else if(platforms=="SINA"){
					usid = value.getString("uid");
				}

				// getUserInfo is only called when a uid came back. Without one, the attempt is
				// reported as failed.
				if( !TextUtils.isEmpty(usid) ) {
					getUserInfo(platform);
				} else {
					Toast.makeText(RegisterActivity.this, "授权失败...", Toast.LENGTH_LONG).show();

					imgViewSina.setClickable(true);
					textWeixinButton.setClickable(true);
					textQqButton.setClickable(true);
					textFacebookButton.setClickable(true);
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				Toast.makeText(RegisterActivity.this, "授权取消", Toast.LENGTH_SHORT).show();

				imgViewSina.setClickable(true);
				textWeixinButton.setClickable(true);
				textQqButton.setClickable(true);
				textFacebookButton.setClickable(true);
			}
		});
	}

	private void getUserInfo(SHARE_MEDIA platform) {
		// Fetches the platform profile, builds the auth code and posts it with
		// Service.socialLogin.
		mController.getPlatformInfo(RegisterActivity.this, platform, new SocializeListeners.UMDataListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				// A null info map is treated as a failed authorization.
				if(info != null) {
					// expirationDate and profileURL are reset to "" before the platform-specific
					// reads; only the Sina branch sets profileURL again.
					expirationDate="";
					profileURL="";
					mShowProgressUtil.showProgress(R.string.loading);

					if(platforms=="QQ"){
						userName = info.get("screen_name").toString();
						iconURL = info.get("profile_image_url").toString();
					}
					if(platforms=="WXSESSION"){
						System.out.println("info***********"+info);
						userName = info.get("nickname").toString();
						iconURL = info.get("headimgurl").toString();
					}
					if(platforms=="SINA"){
						userName = info.get("screen_name").toString();
						iconURL = info.get("profile_image_url").toString();
						accessToken=info.get("access_token").toString();
						profileURL=info.get("profile_image_url").toString();
						// Sina also supplies its access token here, because login stored only its
						// uid.
						System.out.println("授权执行了**********"+loginType  +  platformName + usid + "**" +iconURL+"**"+userName+"**"+profileURL  +"**"+ platformName+ "**" +loginType + "**" +profileURL );
					}

					// Uses the same field order and character replacement as the Facebook path.
					String authCode= getData.encrypt(loginType+"|"+accessToken+"|"+iconURL+"|"+expirationDate+"|"+platformName+"|"+profileURL+"|"+userName+"|"+usid)
							.replace("+", "-")
							.replace("/", "_")
							.replace(" ", "");
					Service.socialLogin(authCode,  new DataHandler<UserInfo>(UserInfo.class) {
						@Override
						public void onSuccess(UserInfo data) {
							System.out.println("data is = " + data.code);
							// Code 0 means success. Any other code re-enables the buttons and
							// dismisses progress without saving anything.
							if(data.code ==0) {
								saveData.saveStringData("PREF_USER_ID", data.result.userID);
								saveData.saveStringData("PREF_NICKNAME", data.result.displayName);
								saveData.saveStringData("PREF_USERNAME", data.result.displayName);
								// Reads the first login id, so the reply must contain at least
								// one.
								saveData.saveStringData("PREF_LOGIN_ID", data.result.loginIDs.get(0).loginID);
								saveData.saveStringData("PREF_LOGINTYPE", data.result.loginIDs.get(0).loginType);
								saveData.saveStringData("PREF_SHOW_PHONE", String.valueOf(data.result.showPhoneNumber));
								saveData.saveStringData("PREF_SHOW_EMAIL", String.valueOf(data.result.showEmail));
								saveData.saveStringData("PREF_TimeZone", data.result.serverTimeZone);

								if(data.result.goldenBellUserPage != null){
									saveData.saveStringData("PREF_GOLDEN_BELL_PAGE_ID", String.valueOf(data.result.goldenBellUserPage.id));
								}
								// If reading or saving the video length throws, "20" is stored
								// instead.
								try{
									saveData.saveStringData("PREF_GOLDEN_BELL_VIDEO_LENGTH", String.valueOf(data.result.goldenBellVideoLength));
								} catch(Exception e){
									saveData.saveStringData("PREF_GOLDEN_BELL_VIDEO_LENGTH", "20");
								}
								
								saveData.saveStringData("PREF_SUBROLE", data.result.role);
								saveData.saveBooleanData("PREF_UPLOAD_VIDEO", false);
								saveData.saveBooleanData("PREF_FILL_IN_ALL_INFO", false);
								// PREF_UPLOAD_VIDEO becomes true only when the profile has a
								// default video whose URL is not blank after trim.
								if(data.profile !=null &&  data.profile.defaultVideo !=null && data.profile.defaultVideo.mediaVideoUrl!=null && data.profile.defaultVideo.mediaVideoUrl.trim().length() != 0){
									saveData.saveBooleanData("PREF_UPLOAD_VIDEO", true);
								}
								getData.checkFullyUpdate(data);
								// Later requests use basic auth, with the md5 of the saved user id
								// as the user name and an empty password.
								Service.client.setBasicAuth(getData.md5(saveData.getStringData("PREF_USER_ID")), "");
								// Each returned page is inserted, or updated when a row for that
								// page id and user already exists.
								for(JPages pages : data.result.pages) {
									pagesSQL = MyPagesSQL.getDataByPagesId(String.valueOf(pages.id), saveData.getStringData("PREF_USER_ID"));
									if(pagesSQL == null){
										MyPagesSQL.insert(saveData, pages, 2);
									} else {
										MyPagesSQL.update(saveData, pagesSQL, pages, 2);
									}
								}

								startActivity(new Intent(RegisterActivity.this, AutoLoginActivity.class));
								
								imgViewSina.setClickable(true);
								textWeixinButton.setClickable(true);
								textQqButton.setClickable(true);
								textFacebookButton.setClickable(true);

								mShowProgressUtil.dismissProgress();
								finish();
							} else {
								imgViewSina.setClickable(true);
								textWeixinButton.setClickable(true);
								textQqButton.setClickable(true);
								textFacebookButton.setClickable(true);

								mShowProgressUtil.dismissProgress();
							}
						}

						@Override
						public void onFailure(Throwable throwable) {
							System.out.println("Fail login = " + throwable);

							imgViewSina.setClickable(true);
							textWeixinButton.setClickable(true);
							textQqButton.setClickable(true);
							textFacebookButton.setClickable(true);

							mShowProgressUtil.dismissProgress();
						}
					});
				} else {
					Toast.makeText(RegisterActivity.this, "授权失败", Toast.LENGTH_SHORT).show();

					imgViewSina.setClickable(true);
					textWeixinButton.setClickable(true);
					textQqButton.setClickable(true);
					textFacebookButton.setClickable(true);
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try{
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		/**使用SSO授权必须添加如下代码 */
		try{
			// Only the handler registered for this request code receives the result.
			UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
			if(ssoHandler != null){
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}

	}

	/**
	 * @功能描述 :添加QQ、QZone平台支持
	 */
	private void addQQQZonePlatform() {
		// Registers QQ and QZone handlers using the same app id and key.
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// 添加QQ支持
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(RegisterActivity.this, appId, appKey);
		qqSsoHandler.addToSocialSDK();

		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(RegisterActivity.this, appId, appKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * @功能描述 : 添加微信平台
	 */
	private void addWXPlatform() {
		String appId = "YOUR_WX_APP_ID";
		String appSecret = "YOUR_WX_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(RegisterActivity.this, appId, appSecret);
		// Registers the WeChat handler with refresh tokens turned off and the compress toast
		// enabled.
		wxHandler.addToSocialSDK();
		wxHandler.setRefreshTokenAvailable(false);
		wxHandler.showCompressToast(true);
	}

	private void jump() {
		// The "phoneCode" extra is the dial code followed by the number: "+852" and "91234567"
		// give "+85291234567". The password is passed unchanged.
		Intent intent=new Intent(this,PhoneVerifyActivity.class);
		intent.putExtra("phoneCode", mAreaCode[1] + mPhoneNumber);
		intent.putExtra("password",mPwd);
		startActivity(intent);
	}
	private void addCustomPlatforms() {
		// 自定义平台情况
		// -------------------------------------------------------
		// 添加微信平台
		addWXPlatform();
		// 添加QQ空间与QQ平台的支持
		addQQQZonePlatform();
		
		// 设置分享平台
		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, 
				SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
				SHARE_MEDIA.SINA);

		mController.openShare(RegisterActivity.this, false);
	}

	// 国家电话区号
	private String isHaveAreaCode(String phoneNumber) {
		String substring=phoneNumber.substring(0, 3);
		if("+86".equals(substring)){
			return mPhoneNumber;
		}
		else{
			return "+86"+mPhoneNumber;
		}
	}
	
	/**
	 * Used by the Facebook path. When offline, it only shows the progress indicator and sends no
	 * request.
	 */
	void socialAppLogin(String authCode) {
		if(!InternetChecking.isNetworkAvailable(this)) {
			mShowProgressUtil.showProgress(R.string.loading);
		} else {
			// When the count-down timer's action fires, it re-enables the social buttons and
			// dismisses progress.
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
			});

			// Saves the reply the same way getUserInfo does. Here, though, the buttons and
			// progress are reset after every reply, whether or not the code is 0.
			Service.socialLogin(authCode,  new DataHandler<UserInfo>(UserInfo.class) {
				@Override
				public void onSuccess(UserInfo data) {
					System.out.println("data is = " + data.code);
					if(data.code ==0) {
						saveData.saveStringData("PREF_USER_ID", data.result.userID);
						saveData.saveStringData("PREF_NICKNAME", data.result.displayName);
						saveData.saveStringData("PREF_USERNAME", data.result.displayName);
						saveData.saveStringData("PREF_LOGIN_ID", data.result.loginIDs.get(0).loginID);
						saveData.saveStringData("PREF_LOGINTYPE", data.result.loginIDs.get(0).loginType);
						saveData.saveStringData("PREF_SHOW_PHONE", String.valueOf(data.result.showPhoneNumber));
						saveData.saveStringData("PREF_SHOW_EMAIL", String.valueOf(data.result.showEmail));
						saveData.saveStringData("PREF_TimeZone", data.result.serverTimeZone);

						if(data.result.goldenBellUserPage != null){
							saveData.saveStringData("PREF_GOLDEN_BELL_PAGE_ID", String.valueOf(data.result.goldenBellUserPage.id));
						}
						try{
							saveData.saveStringData("PREF_GOLDEN_BELL_VIDEO_LENGTH", String.valueOf(data.result.goldenBellVideoLength));
						} catch(Exception e){
							saveData.saveStringData("PREF_GOLDEN_BELL_VIDEO_LENGTH", "20");
						}

						saveData.saveStringData("PREF_SUBROLE", data.result.role);
						saveData.saveBooleanData("PREF_UPLOAD_VIDEO", false);
						saveData.saveBooleanData("PREF_FILL_IN_ALL_INFO", false);
						if(data.profile !=null &&  data.profile.defaultVideo !=null && data.profile.defaultVideo.mediaVideoUrl!=null && data.profile.defaultVideo.mediaVideoUrl.trim().length() != 0){
							saveData.saveBooleanData("PREF_UPLOAD_VIDEO", true);
						}
						getData.checkFullyUpdate(data);
						Service.client.setBasicAuth(getData.md5(saveData.getStringData("PREF_USER_ID")), "");
						for(JPages pages : data.result.pages) {
							pagesSQL = MyPagesSQL.getDataByPagesId(String.valueOf(pages.id), saveData.getStringData("PREF_USER_ID"));
							if(pagesSQL == null){
								MyPagesSQL.insert(saveData, pages, 2);
							} else {
								MyPagesSQL.update(saveData, pagesSQL, pages, 2);
							}
						}

						startActivity(new Intent(RegisterActivity.this, AutoLoginActivity.class));
						finish();
					}

					// Runs for every reply, including code 0, after AutoLoginActivity has been
					// started and finish called.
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
