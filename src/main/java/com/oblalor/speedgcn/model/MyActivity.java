/*
 * Base activity that ties subclasses to the app's shared services. On create it installs a crash
 * handler, enables the push agent, reads the push token, prepares SaveData, a SocketService and
 * the confuse dialog, and sets the HTTP client's basic auth from the stored user ID. Each resume
 * makes the activity the socket listener, so chat, disconnect, error, confuse and room-leave
 * callbacks reach the activity resumed last. Push registration runs through setUpGCM, which waits
 * for a token, and then updateToken, which uploads it, touches the socket and stores it.
 * updateUserLocation fetches one location fix and sends it to the server, and the toolbar helpers
 * set a custom title.
 */
package com.oblalor.speedgcn.model;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.gallery.CustomGalleryModel;
import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.db.ChatSQL;
import com.oblalor.speedgcn.model.db.ExternalBuddiesSQL;
import com.oblalor.speedgcn.model.db.HistorySQL;
import com.oblalor.speedgcn.model.db.MyPageGroupsSQL;
import com.oblalor.speedgcn.model.db.MyPagesSQL;
import com.oblalor.speedgcn.model.db.NotificationMsgSQL;
import com.oblalor.speedgcn.model.db.PagesCategorySQL;
import com.oblalor.speedgcn.model.db.PagesFeedSQL;
import com.oblalor.speedgcn.model.db.PagesUserLikeJoinSQL;
import com.oblalor.speedgcn.model.db.RadarBuinessSQL;
import com.oblalor.speedgcn.model.db.StoresCategorySQL;
import com.oblalor.speedgcn.model.json.JPageMember;
import com.oblalor.speedgcn.model.json.JUserProfileCover;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.model.socket.SocketAction;
import com.oblalor.speedgcn.model.socket.SocketListener;
import com.oblalor.speedgcn.model.socket.SocketService;
import com.oblalor.speedgcn.view.IntroActivity;
import com.oblalor.speedgcn.view.LoginActivity;
import com.oblalor.speedgcn.view.ProgressHUD;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity extends ActionBarActivity implements SocketListener {
    /**
     * Created in onCreate; its constructor also sets the static context that every SaveData call
     * uses.
     */
    public SaveData saveData;
    public String imei;
    public MyApplication getData;
    public SocketService socketService;
    public static final String TYPE_USER = "USER";
    public static final String TYPE_JUDGE = "GB_JUDGE";
    public static final String TYPE_CONTESTANTS = "GB_CONTESTANTS";

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Socket callbacks go to one static listener, so the activity resumed last receives them;
        // a paused activity stays registered until another one resumes.
        SocketService.listener = this;
        getData.hideKeyboard(this);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending one-shot location request so the listener cannot fire after the
        // activity is gone.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawableResource(R.color.all_bg_color);
        super.onCreate(savedInstanceState);
        // Replaces the process-wide handler for uncaught exceptions each time an instance is
        // created, so the most recently created activity owns it.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        mPushAgent = PushAgent.getInstance(getApplicationContext());
        mPushAgent.enable();

        // May be empty until push registration has completed; setUpGCM reads it again and waits if
        // so.
        token = UmengRegistrar.getRegistrationId(getApplicationContext());

        // Must run before the saveData and SaveData reads below, because this constructor sets the
        // static context they depend on.
        saveData = new SaveData(this);
        socketService = new SocketService(this);
        getData = (MyApplication) getApplicationContext();
        getData.getLanguageByLocal();
        confuseDialog = confuseDialog();

        // The basic auth user is the MD5 of the stored user ID, with an empty password; before any
        // ID is saved, getStringData returns the text "null", so the MD5 of "null" is used.
        Service.client.setBasicAuth(getData.md5(saveData.getStringData("PREF_USER_ID")), "");

        TelephonyManager tm = (TelephonyManager) MyActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId may return null; only a non-blank value is stored under PREF_IMEI, so
        // otherwise an earlier stored value is kept.
        imei = tm.getDeviceId();
        if (imei != null && imei.trim().length() > 0)
            SaveData.saveStringData("PREF_IMEI", imei);

        PackageManager m = getPackageManager();
        String s = getPackageName();
        try {
            PackageInfo p = m.getPackageInfo(s, 0);
            s = p.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("yourtag", "Error Package name not found ", e);
        }

        // Screen size is stored in the application object so other classes can read it from there.
        getData.setScreenW(getWindowManager().getDefaultDisplay().getWidth());
        getData.setScreenH(getWindowManager().getDefaultDisplay().getHeight());
        //action bar
        try {
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getSupportActionBar().setIcon(R.color.bg_actionbar_color);

        } catch (Exception e) {

        }


        String packageName = getPackageName();
        Context context = getApplicationContext();
        String actualClassNameUsedByMantis = context.getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName();
        Log.i("devlog", "start class = " + actualClassNameUsedByMantis.getClass());


    }


    @SuppressLint("NewApi")
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
    }

    /**
     * These static lists and the profile are shared by every instance of this class and last as
     * long as the process.
     */
    public static ArrayList<String> users = new ArrayList<String>();
    public static ArrayList<String> contacts = new ArrayList<String>();
    public static JUserProfileCover jUserProfile;

    /**
     * On success the caller's JSON callback is posted to the UI thread first. Then, for room types
     * other than personal and page, the local history row gets the room name and the users array
     * as text. Finally the no-argument callback is posted. A null roomId returns without calling
     * either callback.
     */
    public void findRoom(final String roomId, final SocketAction action) {
        if (roomId == null) return;
        SocketService.findRoom(roomId, new SocketAction() {
            @Override
            public void onSuccess(final JSONObject json) throws JSONException {
                super.onSuccess(json);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            action.onSuccess(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // A missing users or type key throws JSONException out of this callback before the
                // no-argument callback is posted.
                JSONArray array = json.getJSONArray("users");
                if (!json.getString("type").equals("personal") && !json.getString("type").equals("page")) {
                    // Any exception while updating the history row is ignored, so the no-argument
                    // callback is still posted.
                    try {
                        HistorySQL history = HistorySQL.getDataByRoomId(roomId, SaveData.getStringData("PREF_USER_ID"));
                        history.roomName = json.getString("name");
                        history.buddyId = array.toString();
                        history.save();
                    }catch(Exception e){

                    }
                }
                MyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        action.onSuccess();
                    }
                });

            }


        });
    }

    @Override
    public void recevieChat(JSONObject json) {
        // The same intent, carrying the chat JSON as text, is broadcast twice: first as a chat
        // update and, after its action is changed, as a history update.
        getData.chatPushNotification(json);
        Intent intent = new Intent();
        intent.setAction("ACTION_UPDATE_CHAT");
        intent.putExtra("json", json.toString());
        sendBroadcast(intent);

        intent.setAction("ACTION_UPDATE_HISTORY");
        sendBroadcast(intent);
    }

    /**
     * Built once in onCreate and shown again each time onConfuse is called.
     */
    public AlertDialog confuseDialog;

    @Override
    public void onConfuse() {
        try {
            // The dialog and the timer are handled on the UI thread; dismissing a dialog that is
            // already showing before show() leaves a single visible instance.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getData.stopAPICountDownTimer();
                    if (confuseDialog.isShowing()) confuseDialog.dismiss();
                    confuseDialog.show();
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public void onDisconnect() {
        System.out.println("disconnect????");
        // Reconnects only while the logged-in flag is stored as true, so after a logout the socket
        // stays down.
        if (saveData.getBooleanData("PREF_ISLOGIN")) {
            SocketService.reconnect();
        }
    }

    @Override
    public void onReady() {
        DialogValidation.loadingDismiss();
    }

    @Override
    public void onError() {
        System.out.println("ERROR ??? 2");
        // Reconnects only when SocketService.flag equals 1; for any other value the error is only
        // logged.
        if (SocketService.flag == 1) {
            SocketService.reconnect();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. Yes shows a loading indicator
     * (dismissed by onReady), resets the socket session and re-registers the push token; no logs
     * out.
     */
    public AlertDialog confuseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confuse)
                .setMessage(R.string.confirm_reset)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        DialogValidation.loadingShow(MyActivity.this);
                        SocketService.reset();
                        SocketService.resetReconnect();
                        setUpGCM();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Outside the login screen, no also stores the token as the text "null",
                        // which updateToken treats as no token, clears the login and intro flags
                        // and restarts at IntroActivity; the intent flags clear the whole task so
                        // back cannot return here.
                        if (!(MyActivity.this instanceof LoginActivity)) {
                            SocketService.logout();
                            finish();
                            saveData.saveStringData("PREF_TOKEN", "null");
                            saveData.saveBooleanData("PREF_ISLOGIN", false);
                            saveData.saveBooleanData("PREF_INTRO_PAGE", false);
                            Intent intent = new Intent(MyActivity.this, IntroActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }

                        // On every screen, the socket session is logged out and the socket, if
                        // there is one, is disconnected.
                        SocketService.logout();
                        if (SocketService.socket != null) SocketService.socket.disconnect();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void leavedRoom(JSONObject json) {
        getData.kickedRoomPushNotification(json);
    }

    /**
     * locationListener is null whenever no request is pending; updateUserLocation and onDestroy
     * rely on this to decide whether to call removeUpdates.
     */
    LocationManager locationManager;
    LocationListener locationListener;
    double latitude;
    double longitude;

    /**
     * Makes a one-shot request: any pending listener is cancelled, a new one is registered with
     * the network provider, and the first non-null fix is sent to the server and ends the request.
     */
    public void updateUserLocation() {
        // Acquire a reference to the system Location Manager
        System.out.println("updateUserLocation");
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }

        // Define a listener that responds to location updates
        locationListener = new LocationListener() {

            public void onStatusChanged(String provider, int status, Bundle extras) {
                System.out.println("onStatusChanged");
            }

            public void onProviderEnabled(String provider) {
                System.out.println("onProviderEnabled");
            }

            public void onProviderDisabled(String provider) {
                System.out.println("onProviderDisabled");
            }

            public void onLocationChanged(Location location) {
                System.out.println("Extra b4 call location = " + location);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    System.out.println("Extra b4 call latitude = " + latitude);
                    System.out.println("Extra b4 call longitude = " + longitude);
                    // The fix is saved to preferences only when the server answers with code 0; a
                    // failed call leaves the stored position unchanged.
                    Service.updateUserLocation(latitude, longitude, new DataHandler<Transporter>(Transporter.class) {

                        @Override
                        public void onSuccess(Transporter data) {
                            if (data.code == 0) {
                                System.out.println("Updated location Success");
                                SaveData.saveStringData("PREF_LATITUDE", String.valueOf(latitude));
                                SaveData.saveStringData("PREF_LONGITUDE", String.valueOf(longitude));
                                System.out.println("Extra.latitude = " + SaveData.getStringData("PREF_LATITUDE"));
                                System.out.println("Extra.longitude = " + SaveData.getStringData("PREF_LONGITUDE"));
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {

                        }
                    });
                    // when location get, then remove updates
                    if (locationListener != null) {
                        locationManager.removeUpdates(locationListener);
                        locationListener = null;
                    }

                }
            }
        };

// Register the listener with the Location Manager to receive location updates
        if (locationListener != null) {
            // The minimum interval is 50 * 1000 = 50000 ms and the minimum distance is 0 m; the
            // listener removes itself after the first fix in any case.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 50 * 1000, 0, locationListener);
        }
    }


    String SENDER_ID = "YOUR_SENDER_ID";
    String REF_CODE = "S01";

    public static ArrayList<CustomGalleryModel> customGalleryList = new ArrayList<CustomGalleryModel>();
    public static ArrayList<JPageMember> pageMember = new ArrayList<>();


    /**
     * Same as setUpGCM(null), so nothing is called back on success.
     */
    public void setUpGCM() {
        setUpGCM(null);
    }

    @SuppressLint("NewApi")
    public void setUpGCM(final MyAction action) {
        System.out.println("[GCM] setUP");
        if (token == null || token.trim().length() == 0) {
            try {
                mPushAgent.enable();
            } catch (Exception e) {
            }
            token = UmengRegistrar.getRegistrationId(getApplicationContext());
            if (token == null || token.trim().length() == 0) {
                // the push service hands the token over later: ask again after a while
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setUpGCM(action);
                    }
                }, 1000);
                return;
            }
        }
        updateToken(token, "Android", REF_CODE, action);
    }

    /**
     * Push registration ID, read in onCreate and refreshed by setUpGCM.
     */
    String token;

    private void sendRegistrationIdToBackend(String regid, MyAction action) {
        updateToken(regid, "Android", REF_CODE, action);
    }

    /**
     * Gets the current registration ID stored for the application, if there is one.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    @SuppressLint("NewApi")
    private String getRegistrationId(Context context) {
        // Reads from the preferences file named after LoginActivity, not the "data" file that
        // SaveData uses.
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // A missing stored version reads as Integer.MIN_VALUE, which differs from the app's
        // positive version code, so the stored ID counts as absent.
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return getSharedPreferences(LoginActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // This versionCode is the value that getRegistrationId compares with the stored one.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private static final String PROPERTY_APP_VERSION = "appVersion";

    public static final String PROPERTY_REG_ID = "registration_id";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * On server code 0 it touches the socket with the token, calls the action, broadcasts
     * ACTION_SUCCESS_UPLOAD_TOKEN only if no token was stored before, and then stores this token;
     * the check runs before the save, so only the first upload broadcasts. Any other code does
     * nothing.
     */
    void updateToken(final String token, String mobileType, String refID, final MyAction action) {
        System.out.println("token= " + token);
        Service.updateToken(token, mobileType, refID, new DataHandler<Transporter>(Transporter.class) {
            @Override
            public void onSuccess(Transporter data) {
                if (data.code == 0) {
                    SocketService.touch(token, "Android", null);
                    if (action != null) action.onSuccess();
                    System.out.println("upload toke done");

                    if (saveData.getStringData("PREF_TOKEN") == null || saveData.getStringData("PREF_TOKEN").equals("null")) {
                        Intent intent = new Intent();
                        intent.setAction("ACTION_SUCCESS_UPLOAD_TOKEN");
                        sendBroadcast(intent);

                    }
                    saveData.saveStringData("PREF_TOKEN", token);

                }

            }

            @Override
            public void onFailure(Throwable throwable) {
                // Failure broadcasts ACTION_FAIL_UPLOAD_TOKEN only while no token is stored; after
                // a token has been uploaded, later failures are silent, and the action is never
                // called on failure.
                if (saveData.getStringData("PREF_TOKEN") == null || saveData.getStringData("PREF_TOKEN").equals("null")) {

                    Intent intent = new Intent();
                    intent.setAction("ACTION_FAIL_UPLOAD_TOKEN");
                    sendBroadcast(intent);
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate and in the title helpers behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public PagesCategorySQL pagesCategorySQL;
    public PagesFeedSQL pagesFeedSQL;

    public MyPagesSQL pagesSQL;
    public StoresCategorySQL storesCategoriesSQL;
    public RadarBuinessSQL radarBuinessSQL;
    public HistorySQL historySQL;
    public BuddySQL buddySQL;
    public ChatSQL chatSQL;
    public PagesUserLikeJoinSQL pagesUserLikeJoinSQL;
    public MyPageGroupsSQL pageGroupsSQL;
    public ExternalBuddiesSQL externalBuddiesSQL;


    public NotificationMsgSQL notificationMsgSQL;

    PushAgent mPushAgent;

    public static final String defaultGoldenBellVideoLength ="20";



    private ProgressHUD Puhd;

    /**
     * Resolves the string resource and delegates to the String overload.
     */
    public void setToolBarsName(int toolBarResourceId) {
        setToolBarsName(getString(toolBarResourceId));
    }

    /**
     * Installs the layout's toolbar as the action bar and writes the name into its own title view;
     * the built-in title is then set to null so only the custom text shows. Any exception, such as
     * one from a layout without these views, is swallowed.
     */
    public void setToolBarsName(String toolBarName) {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);


            TextView mActionBarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            mActionBarTitle.setText(toolBarName);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setActionBarTitle(null);
        } catch (Exception e) {

        }

    }
}
