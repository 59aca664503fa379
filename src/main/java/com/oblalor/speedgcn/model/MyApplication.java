package com.oblalor.speedgcn.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.Session;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.db.ChatSQL;
import com.oblalor.speedgcn.model.db.HistorySQL;
import com.oblalor.speedgcn.model.db.MyPagesSQL;
import com.oblalor.speedgcn.model.json.JCompetitionCategorys;
import com.oblalor.speedgcn.model.json.JGoldenBellVideo;
import com.oblalor.speedgcn.model.json.JPageMemberPermission;
import com.oblalor.speedgcn.model.json.JPages;
import com.oblalor.speedgcn.model.json.JSocialFeed;
import com.oblalor.speedgcn.model.json.JSocialFeedComment;
import com.oblalor.speedgcn.model.json.JUserProfile;
import com.oblalor.speedgcn.model.json.UserInfo;
import com.oblalor.speedgcn.model.socket.SocketService;
import com.oblalor.speedgcn.view.IntroActivity;
import com.oblalor.speedgcn.view.chat.ChatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.ocpsoft.prettytime.PrettyTime;

/**
 * The application object (".model.MyApplication" in the manifest). Every screen reaches it as
 * getData: it keeps the screen size, the objects handed from one screen to the next (the page,
 * feed, event or video being looked at), the current member's page permissions, the Volley
 * queue, and the helpers shared by all screens (API time-out timer, dialogs, sharing, downloads,
 * chat notifications).
 */
public class MyApplication extends Application {

    private static final String TAG = "speedgcn";

    /**
     * Build flavour: 0 is the China build (Baidu maps, app updates downloaded from the server),
     * any other value the international one (Google maps, Play store).
     */
    public static int APK_TYPE = 0;

    /** Logging switch for printLog. */
    public static boolean isDebug = true;

    /** Seconds an API call may take before startAPICountDownTimer gives up on it. */
    public static final int API_TIME_OUT = 30;

    /** Notification ids, the same ones MyPushIntentService posts under. */
    public static final int CHAT_NOTIFICATION_ID = 0;
    public static final int KICKED_ROOM_NOTIFICATION_ID = 100;

    /** Key shared with the server for encrypt (AES/ECB/PKCS5Padding, 128 bit). */
    private static final String ENCRYPT_KEY = "SpeedGAuthKey016";

    private static MyApplication instance;

    private RequestQueue mRequestQueue;

    private int screenW;
    private int screenH;

    private CountDownTimer apiCountDownTimer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The activity on screen, kept up to date by the lifecycle callbacks registered in onCreate. */
    private Activity currentActivity;
    /** Started and not yet stopped activities; zero means the app is in the background. */
    private int startedActivities;

    // ---- objects handed between screens ----
    public JPages pages;
    public MyPagesSQL pagesSQL;
    /** True when the page being edited is the stored pagesSQL, false when it is pages. */
    public boolean isPagesSQL;
    public JSocialFeed socialFeed;
    public JSocialFeedComment socialFeedComment;
    public JSocialFeed eventData;
    public ArrayList<JSocialFeed> eventDataList = new ArrayList<JSocialFeed>();
    public JGoldenBellVideo goldenBellVideo;
    public ArrayList<JCompetitionCategorys> competitionCategorysList = new ArrayList<JCompetitionCategorys>();
    /** Audience chosen for a page post (group position in CustomUserLevelPostActivity). */
    public int postSelected;
    public ArrayList<Long> postLevelList = new ArrayList<Long>();
    public ArrayList<String> removePostUserList = new ArrayList<String>();
    /** Media URLs of the feed being shared. */
    public ArrayList<String> medias = new ArrayList<String>();
    /** Store categories ticked in the feed filter. */
    public ArrayList<String> getStoreCategoryList = new ArrayList<String>();
    /** The manager MyPushIntentService posted comment notifications with, so they can be cleared. */
    public NotificationManager gcmNotification;

    // ---- the current member's permissions on the page being looked at ----
    public boolean canEditPage;
    public boolean canPostPage;
    public boolean canApproveMember;
    public boolean canBlockMember;
    public boolean canSpeedcast;
    public boolean canInsight;
    public boolean canAssignPageMember;
    public boolean canInviteMember;
    public boolean canReceiveSensitiveInfo;
    public boolean canReceiveCustomerService;
    public boolean canCreateEvent;

    /** Shown by the screens when there is no network; see NoInternetDialog. */
    public NoInternetDialog noInternetDialog = new NoInternetDialog();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        new SaveData(this);
        ActiveAndroid.initialize(this);
        initImageLoader();
        getLanguageByLocal();

        Resources res = getResources();
        screenW = res.getDisplayMetrics().widthPixels;
        screenH = res.getDisplayMetrics().heightPixels;

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (startedActivities > 0) startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity == activity) currentActivity = null;
            }
        });
    }

    void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    // ---- Volley ----

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    // ---- logging and hashing ----

    public static void printLog(String msg) {
        if (isDebug) Log.d(TAG, String.valueOf(msg));
    }

    /** Logs under the caller's class name. */
    public static void printLog(Context context, Object msg) {
        if (isDebug) Log.d(context != null ? context.getClass().getSimpleName() : TAG, String.valueOf(msg));
    }

    /** Lower-case hex MD5 of the text; used as the Basic-auth user name. */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(String.valueOf(s).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * AES (ECB, PKCS5 padding) with ENCRYPT_KEY, Base64 without line breaks. Callers turn the
     * result URL-safe themselves ("+" to "-", "/" to "_").
     */
    public String encrypt(String text) {
        try {
            SecretKeySpec key = new SecretKeySpec(ENCRYPT_KEY.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // ---- screen and sizes ----

    public int getScreenW() {
        return screenW;
    }

    public void setScreenW(int screenW) {
        this.screenW = screenW;
    }

    public int getScreenH() {
        return screenH;
    }

    public void setScreenH(int screenH) {
        this.screenH = screenH;
    }

    /** Pixel size of the avatars in lists; also the size asked of the server in avatar URLs. */
    public int getAvatarSize() {
        return Math.max(screenW / 7, 1);
    }

    /** Pixel size of the larger avatars of the top-score users. */
    public int getTopScoreUserAvatarSize() {
        return Math.max(screenW / 4, 1);
    }

    /** Despite its name the callers use the result as pixels for a size given in dp (dip10 = 10dp). */
    public int px2dip(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /** The colour with its alpha multiplied by factor (0..1). */
    public int getAdjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    // ---- API time-out ----

    /**
     * Starts (or restarts) the single API timer. If stopAPICountDownTimer is not called within
     * API_TIME_OUT seconds, action.onSuccess() runs on the main thread: the caller's time-out
     * branch (dialog "unable to connect", try-again button...).
     */
    public void startAPICountDownTimer(final MyAction action) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (apiCountDownTimer != null) apiCountDownTimer.cancel();
                apiCountDownTimer = new CountDownTimer(API_TIME_OUT * 1000L, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        apiCountDownTimer = null;
                        printLog("API time out");
                        if (action != null) action.onSuccess();
                    }
                };
                apiCountDownTimer.start();
            }
        });
    }

    public void stopAPICountDownTimer() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (apiCountDownTimer != null) {
                    apiCountDownTimer.cancel();
                    apiCountDownTimer = null;
                }
            }
        });
    }

    // ---- network and dialogs ----

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The "no internet" dialog. It is kept by the application but shown on the activity that is
     * on screen when show() is called: the message and a button that opens the settings.
     */
    public class NoInternetDialog {
        private AlertDialog dialog;

        public void show() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    final Activity activity = currentActivity;
                    if (activity == null || activity.isFinishing()) {
                        Toast.makeText(MyApplication.this, R.string.no_internet_access, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (dialog != null && dialog.isShowing()) {
                        if (dialog.getOwnerActivity() == activity) return;
                        dialog.dismiss();
                    }
                    dialog = new AlertDialog.Builder(activity)
                            .setMessage(R.string.no_internet_access)
                            .setCancelable(true)
                            .setPositiveButton(R.string.internet_setting, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int id) {
                                    d.dismiss();
                                    Intent intent;
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                                        intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                                    } else {
                                        intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                                    }
                                    activity.startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int id) {
                                    d.dismiss();
                                }
                            })
                            .create();
                    dialog.setOwnerActivity(activity);
                    dialog.show();
                }
            });
        }

        public void dismiss() {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        }

        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }
    }

    /** Drops the dialog built for an earlier screen, so the next show() builds it for this one. */
    public void setUpNoInternetDialog() {
        noInternetDialog.dismiss();
        noInternetDialog = new NoInternetDialog();
    }

    /** A request failed or the server refused it: tells the user the connection failed. */
    public void displayConnectionFail() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApplication.this, R.string.unable_to_connect, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The member's role on the page does not allow what was tapped. */
    public void displayPermissionDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.no_permission)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View focus = activity.getCurrentFocus();
            if (imm != null && focus != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            activity.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception e) {
        }
    }

    /** True when no activity of the app is started (the user left the app). */
    public boolean isApplicationBroughtToBackground() {
        return startedActivities <= 0;
    }

    // ---- names, dates, languages ----

    /** The nickname when there is one, else the user name. */
    public String getUserName(String nickName, String userName) {
        if (nickName != null && nickName.trim().length() != 0 && !nickName.equals("null")) {
            return nickName;
        }
        return userName;
    }

    /** Header of the alphabetical friend list for a first letter: A-Z, else "#". */
    public String getFriendValidName(String name) {
        if (name != null && name.length() > 0) {
            char c = Character.toUpperCase(name.charAt(0));
            if (c >= 'A' && c <= 'Z') return String.valueOf(c);
        }
        return "#";
    }

    /** "3 minutes ago" style text in the chosen language. */
    public String getPostDate(Date date) {
        if (date == null) return "";
        PrettyTime prettyTime = new PrettyTime(getCurrentLocale(SaveData.getStringData("PREF_LANGUAGE")));
        return prettyTime.format(date);
    }

    /** Locale for a PREF_LANGUAGE value: "zh-cn", "zh-rTW", or "system"/unset for the device's. */
    public Locale getCurrentLocale(String language) {
        if ("zh-cn".equals(language)) return Locale.SIMPLIFIED_CHINESE;
        if ("zh-rTW".equals(language)) return Locale.TRADITIONAL_CHINESE;
        Locale system = Resources.getSystem().getConfiguration().locale;
        return system != null ? system : Locale.getDefault();
    }

    /** Applies the language chosen in PREF_LANGUAGE to the app's resources. */
    public void getLanguageByLocal() {
        Locale locale = getCurrentLocale(SaveData.getStringData("PREF_LANGUAGE"));
        Locale.setDefault(locale);
        Resources res = getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /** Language code the server takes: "cn", "tw" or "en" (as LanguageActivity sends it). */
    public String getLanguageByCurrentLocale() {
        Locale locale = getCurrentLocale(SaveData.getStringData("PREF_LANGUAGE"));
        if ("zh".equals(locale.getLanguage())) {
            String country = locale.getCountry();
            if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) return "tw";
            return "cn";
        }
        return "en";
    }

    /** Static map picture of a point: Baidu on the China build, Google otherwise. */
    public String getMapImageUrlWithSize(String latitude, String longitude, int width, int height) {
        if (APK_TYPE == 0) {
            return "http://api.map.baidu.com/staticimage?center=" + longitude + "," + latitude
                    + "&width=" + Math.min(width, 1024) + "&height=" + Math.min(height, 1024)
                    + "&zoom=16&markers=" + longitude + "," + latitude;
        }
        return "http://maps.googleapis.com/maps/api/staticmap?center=" + latitude + "," + longitude
                + "&zoom=16&size=" + Math.min(width, 640) + "x" + Math.min(height, 640)
                + "&markers=" + latitude + "," + longitude + "&sensor=false";
    }

    /** Resource name of a sticker message: the message holds the name, possibly with a path or extension. */
    public static String getStickerUrl(String message) {
        if (message == null) return "";
        String name = message;
        int slash = name.lastIndexOf('/');
        if (slash >= 0) name = name.substring(slash + 1);
        int dot = name.lastIndexOf('.');
        if (dot > 0) name = name.substring(0, dot);
        return name;
    }

    // ---- page permissions ----

    public void initPermissionData() {
        canEditPage = false;
        canPostPage = false;
        canApproveMember = false;
        canBlockMember = false;
        canSpeedcast = false;
        canInsight = false;
        canAssignPageMember = false;
        canInviteMember = false;
        canReceiveSensitiveInfo = false;
        canReceiveCustomerService = false;
        canCreateEvent = false;
    }

    /**
     * Grants each permission of the member type that is selected (the server lists the whole
     * catalogue, marking the ones the type holds). A permission is matched on its permissionCode
     * with case and separators ignored: EDIT_PAGE, POST_PAGE, APPROVE_MEMBER, BLOCK_MEMBER,
     * SPEEDCAST, INSIGHT, ASSIGN_PAGE_MEMBER, INVITE_MEMBER, RECEIVE_SENSITIVE_INFO,
     * RECEIVE_CUSTOMER_SERVICE, CREATE_EVENT.
     */
    public void setUpPermissionData(List<JPageMemberPermission> permissions) {
        if (permissions == null) return;
        for (JPageMemberPermission permission : permissions) {
            if (permission == null || permission.permissionCode == null || !permission.selected) continue;
            String code = permission.permissionCode.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.US);
            switch (code) {
                case "EDITPAGE":
                    canEditPage = true;
                    break;
                case "POSTPAGE":
                case "POST":
                    canPostPage = true;
                    break;
                case "APPROVEMEMBER":
                    canApproveMember = true;
                    break;
                case "BLOCKMEMBER":
                    canBlockMember = true;
                    break;
                case "SPEEDCAST":
                    canSpeedcast = true;
                    break;
                case "INSIGHT":
                    canInsight = true;
                    break;
                case "ASSIGNPAGEMEMBER":
                    canAssignPageMember = true;
                    break;
                case "INVITEMEMBER":
                    canInviteMember = true;
                    break;
                case "RECEIVESENSITIVEINFO":
                    canReceiveSensitiveInfo = true;
                    break;
                case "RECEIVECUSTOMERSERVICE":
                    canReceiveCustomerService = true;
                    break;
                case "CREATEEVENT":
                    canCreateEvent = true;
                    break;
            }
        }
    }

    /**
     * After login: marks PREF_FILL_IN_ALL_INFO when the profile already holds everything
     * EditProfileActivity asks for (name, address, age, industry, work place, company, position
     * and an avatar).
     */
    public void checkFullyUpdate(UserInfo data) {
        if (data == null || data.profile == null) return;
        JUserProfile profile = data.profile;
        String name = profile.user != null ? profile.user.displayName : (data.result != null ? data.result.displayName : null);
        boolean hasAvatar = profile.user != null && profile.user.avatar != null
                && profile.user.avatar.mediaUrl != null && profile.user.avatar.mediaUrl.trim().length() != 0;
        if (notBlank(name) && notBlank(profile.address) && notBlank(profile.age)
                && notBlank(profile.professionJson) && notBlank(profile.workAddress)
                && notBlank(profile.companyName) && notBlank(profile.position) && hasAvatar) {
            SaveData.saveBooleanData("PREF_FILL_IN_ALL_INFO", true);
        }
    }

    private static boolean notBlank(String s) {
        return s != null && s.trim().length() != 0 && !s.equals("null");
    }

    // ---- sharing ----

    public void shareTextToIntent(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startChooser(context, intent);
    }

    public void shareImageToIntent(Context context, File file, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        if (text != null) intent.putExtra(Intent.EXTRA_TEXT, text);
        startChooser(context, intent);
    }

    public void shareMultipleImageToIntent(Context context, ArrayList<Uri> imageUris, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        if (text != null) intent.putExtra(Intent.EXTRA_TEXT, text);
        startChooser(context, intent);
    }

    private void startChooser(Context context, Intent intent) {
        Intent chooser = Intent.createChooser(intent, getString(R.string.share));
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    // ---- downloads ----

    /** Downloads url into path on a worker thread; onSuccess or onFail then runs on the main thread. */
    public void downloadFile(final String url, final String path, final MyAction action) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = download(url, path);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) action.onSuccess();
                        else action.onFail();
                    }
                });
            }
        }).start();
    }

    /**
     * One download of a batch. On success onDownloadSuccess(index, file) runs first (callers mark
     * their flag in isAllDownload there); when every flag is then true, onSuccess runs once.
     */
    public void downloadMultipleFile(final ArrayList<Boolean> isAllDownload, final int index, final String url,
                                     final String path, final MyAction action) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = download(url, path);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ok) {
                            action.onFail();
                            return;
                        }
                        action.onDownloadSuccess(index, new File(path));
                        for (Boolean done : isAllDownload) {
                            if (done == null || !done) return;
                        }
                        action.onSuccess();
                    }
                });
            }
        }).start();
    }

    private boolean download(String url, String path) {
        HttpURLConnection connection = null;
        File target = new File(path);
        File part = new File(path + ".part");
        try {
            if (target.getParentFile() != null) target.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(API_TIME_OUT * 1000);
            connection.setReadTimeout(API_TIME_OUT * 1000);
            if (connection.getResponseCode() / 100 != 2) return false;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            if (target.exists()) target.delete();
            return part.renameTo(target);
        } catch (Exception e) {
            printLog("download failed " + url + " : " + e);
            part.delete();
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** Opens the package installer on a downloaded APK. */
    public void installApk(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /** Closes any Facebook session and clears its token, so a new sign-in starts clean. */
    public void callFacebookLogout(Context context) {
        Session session = Session.getActiveSession();
        if (session != null) {
            if (!session.isClosed()) {
                session.closeAndClearTokenInformation();
            }
        } else {
            session = new Session(context);
            Session.setActiveSession(session);
            session.closeAndClearTokenInformation();
        }
    }

    // ---- chat notifications ----

    public void removeChatNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) nm.cancel(CHAT_NOTIFICATION_ID);
    }

    /**
     * A chat message that came over the socket ("update-chat") and is not shown on an open chat
     * screen. A message not stored yet is stored with its room history (unread count raised for
     * messages of others), then, unless it is the user's own message or the room is muted, a
     * notification opens the room.
     */
    public void chatPushNotification(JSONObject json) {
        try {
            String myId = SaveData.getStringData("PREF_USER_ID");
            JSONObject sender = json.getJSONObject("sender");
            String senderId = sender.getString("id");
            String senderName = sender.optString("name");
            String roomId = json.getString("room");
            String roomType = json.optString("roomType");
            String cID = json.has("cID") && !json.isNull("cID") ? json.optString("cID") : null;
            boolean fromMe = senderId.equals(myId);

            ChatSQL chatDB = ChatSQL.getDataByChatId(json.getString("id"));
            if (chatDB == null) {
                chatDB = new ChatSQL();
                chatDB.senderId = senderId;
                chatDB.senderName = senderName;
                chatDB.chatId = json.getString("id");
                chatDB.transId = json.optString("transID");
                chatDB.roomType = roomType;
                chatDB.roomName = json.optString("roomName");
                if (json.has("roomImgID")) chatDB.roomImgId = json.optString("roomImgID");
                chatDB.type = json.optString("type");
                chatDB.date = json.optString("date");
                chatDB.msg = json.optString("msg");
                chatDB.roomId = roomId;
                if (json.has("EXTRA_PAGE_ID")) chatDB.pageID = json.optString("EXTRA_PAGE_ID");
                if (json.has("images")) {
                    chatDB.images = json.optString("images");
                    try {
                        chatDB.totalBroadcastImages = new JSONArray(chatDB.images).length();
                    } catch (Exception e) {
                    }
                }
                if (json.has("feedID")) {
                    chatDB.feedId = json.optString("feedID");
                    chatDB.isClicked = 0;
                }
                chatDB.cID = cID != null ? cID : "";
                chatDB.feedType = json.optString("feedType", "");
                chatDB.chatStatus = fromMe ? 1 : 2;
                chatDB.save();

                String pageOwners = json.has("pageOwners") ? json.optString("pageOwners") : null;
                // the other member of a personal room names the history row
                String buddyId = senderId;
                String buddyName = senderName;
                try {
                    JSONArray users = new JSONArray(json.getString("roomMembers"));
                    for (int i = 0; i < users.length(); i++) {
                        JSONObject user = (JSONObject) new JSONTokener(users.getString(i)).nextValue();
                        if (!myId.equals(user.getString("id"))) {
                            buddyId = user.getString("id");
                            BuddySQL buddy = BuddySQL.getUserById(buddyId, myId);
                            if (buddy != null && buddy.userEditName != null) {
                                buddyName = buddy.userEditName;
                            } else if (buddy != null) {
                                buddyName = getUserName(buddy.userNickName, buddy.userName);
                            } else {
                                buddyName = user.optString("name");
                            }
                        }
                    }
                } catch (Exception e) {
                }
                HistorySQL history = HistorySQL.getDataByRoomId(roomId, myId, chatDB.cID);
                if (history != null) {
                    history.isBlock = 0;
                    int unRead = fromMe ? history.unReadCount : history.unReadCount + 1;
                    history.unReadCount = unRead;
                    history.save();
                    HistorySQL.updateHistory(this, history, chatDB, unRead, pageOwners);
                } else {
                    HistorySQL.createHistory(this, chatDB, buddyId, buddyName, fromMe ? 0 : 1, pageOwners);
                }
            }

            if (fromMe) return;
            HistorySQL history = HistorySQL.getDataByRoomId(roomId, myId);
            if (history != null && history.isNotificationOff == 1) return;

            String title;
            if ("personal".equals(roomType) || "page".equals(roomType)) {
                title = senderName;
            } else {
                title = json.optString("roomName", senderName);
            }
            String text = getChatText(json.optString("type"), json.optString("msg"));
            if (!("personal".equals(roomType) || "page".equals(roomType))) {
                text = senderName + " : " + text;
            }

            Intent nextPage;
            if (SocketService.socket != null && SocketService.socket.isConnected()) {
                nextPage = new Intent(this, ChatActivity.class);
            } else {
                nextPage = new Intent(this, IntroActivity.class);
            }
            nextPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            nextPage.putExtra("action", "receiveChat");
            nextPage.putExtra("roomId", roomId);
            nextPage.putExtra("userId", senderId);
            nextPage.putExtra("userName", "personal".equals(roomType) || "page".equals(roomType) ? senderName : json.optString("roomName"));
            nextPage.putExtra("roomType", roomType);
            nextPage.putExtra("cID", cID);
            if (json.has("EXTRA_PAGE_ID")) {
                nextPage.putExtra("EXTRA_PAGE_ID", json.optString("EXTRA_PAGE_ID"));
                nextPage.putExtra("EXTRA_PAGE_NAME", json.optString("roomName"));
            }
            notify(CHAT_NOTIFICATION_ID, title, text, nextPage);
        } catch (Exception e) {
            printLog("chatPushNotification " + e);
        }
    }

    private String getChatText(String type, String msg) {
        switch (type) {
            case "img":
                return getString(R.string.type_img);
            case "audio":
                return getString(R.string.type_audio);
            case "video":
                return getString(R.string.type_video);
            case "sticker":
                return getString(R.string.type_sticker);
            case "broadcast":
                return getString(R.string.type_broadcast);
            default:
                return msg;
        }
    }

    /** The user was taken out of a room ("leaved-room"): the room is blocked and the user told. */
    public void kickedRoomPushNotification(JSONObject json) {
        try {
            String roomId = json.has("room") ? json.optString("room") : json.optString("id");
            String roomName = json.has("roomName") ? json.optString("roomName") : json.optString("name");
            HistorySQL history = HistorySQL.getDataByRoomId(roomId, SaveData.getStringData("PREF_USER_ID"));
            if (history == null) return;
            history.isBlock = 1;
            history.save();
            if (TextUtils.isEmpty(roomName)) roomName = history.roomName;

            Intent intent = new Intent();
            intent.setAction("ACTION_UPDATE_HISTORY");
            sendBroadcast(intent);

            Intent nextPage = new Intent(this, IntroActivity.class);
            nextPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notify(KICKED_ROOM_NOTIFICATION_ID, getString(R.string.app_name),
                    getString(R.string.kick_out_from_room_msg, roomName), nextPage);
        } catch (Exception e) {
            printLog("kickedRoomPushNotification " + e);
        }
    }

    private void notify(int id, String title, String text, Intent nextPage) {
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, nextPage, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.app_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(pendingIntent);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) nm.notify(id, builder.build());
    }
}
