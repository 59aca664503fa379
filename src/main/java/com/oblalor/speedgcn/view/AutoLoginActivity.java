/*
 * Gates startup: it first looks for a newer build, either an already downloaded package file or a
 * version published by the server, and otherwise continues through updateLanguage and
 * socketConnect until it hands over to LandingActivity with the deep-link extras it received.
 * Before its request, each network step arms the getData timer with a callback that shows the
 * shared retry dialog, which reruns that step. The progress bar follows the chain: 20 after the
 * version check, 50 after the language update, 80 after the socket reconnect and 100 when onReady
 * finds a token. isLoadAgain marks a stalled chain so that onResume can restart it with
 * checkVersion. A broadcast receiver lets the token upload result either finish the flow or retry
 * from the socket step.
 */
package com.oblalor.speedgcn.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.HtmlTextView;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SDService;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JToolsControlCovers;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.model.socket.SocketService;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * getData, saveData, imei, setUpGCM and updateUserLocation come from MyActivity, and onReady and
 * onError override its hooks.
 */
public class AutoLoginActivity extends MyActivity {

    /**
     * Set once the receiver is registered, so repeated onResume calls do not register it a second
     * time; onDestroy unregisters without checking it.
     */
    private boolean receiverRegistered;
    /**
     * Handles the two token-upload actions registered in onResume. Success hands over to
     * LandingActivity, and failure offers a retry that resumes from the socket step.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent.getAction().equals("ACTION_SUCCESS_UPLOAD_TOKEN")) {
                toNextPage();
            } else if (intent.getAction().equals("ACTION_FAIL_UPLOAD_TOKEN")) {
                if (!builder.create().isShowing()) {
                    retryDialog(new MyAction() {
                        @Override
                        public void onSuccess() {
                            super.onSuccess();
                            // Repeats the tail of the updateLanguage success path by setting 50
                            // percent and calling socketConnect and updateUserLocation, with the
                            // socket step first here.
                            progressBar.setProgress(50);
                            socketConnect();
                            updateUserLocation();
                        }
                    }).show();
                }

            }

            // Replacing the activity's intent with an empty one means later getIntent() calls see
            // no action or extras; toNextPage forwards the values already copied into fields in
            // onCreate.
            setIntent(new Intent());
        }
    };

    /**
     * Package info of the installed app, read in onCreate; its versionName is the baseline that
     * checkVersion compares both the downloaded package and the server version against.
     */
    PackageInfo pinfo;
    /**
     * Shared builder that retryDialog reconfigures on each call. checkVersion declares a local
     * builder with the same name, so its failure callback reaches this one through
     * AutoLoginActivity.this.builder.
     */
    AlertDialog.Builder builder;
    /**
     * The single retry dialog that retryDialog() hands out. It is rebuilt on every call.
     */
    AlertDialog alert;
    ProgressDialog barProgressDialog;
    ProgressBar progressBar;
    /**
     * Holds the last version-check reply whose code was 0; it is stored before the version
     * comparison runs.
     */
    JToolsControlCovers toolsControlData;
    /**
     * True when the chain has stopped at a retry or no-network dialog. onResume then reruns
     * checkVersion, which first resets it to false.
     */
    boolean isLoadAgain;
    /**
     * Taken from the launching intent's extras; loginSpeedG overwrites them with saved values when
     * imei is null.
     */
    String loginEmail;
    String loginPassword;
    /**
     * Set only for the FromNotice action; getLongExtra gives 0 when the extra is missing.
     */
    long accountID;
    /**
     * Deep-link values copied from the intent in onCreate. Each is filled only for the actions
     * that use it and stays null otherwise, and toNextPage forwards them under the same extra
     * keys.
     */
    String action, roomId, roomType, userId, userName, cID, roomName, buddyId, Image, withQuickMenu, accountType, filePath, shareText, shareImageUri, pagesId, pageType;
    /**
     * Both default to false when their boolean extras are absent; isPageOwners belongs to
     * receiveChat, and isGroup to the two page-group actions.
     */
    boolean isPageOwners, isGroup;
    /**
     * Update panel, hidden in onCreate and shown by checkVersion only when the server reports a
     * version above pinfo's.
     */
    LinearLayout mUpdateLayout;
    HtmlTextView mDescription;
    RelativeLayout mDowbloadButton;
    ProgressBar mDownloadProgressBar;
    /**
     * Page id for the receiveChat action only, kept apart from pagesId, which the page actions
     * use; pagesName is shared by receiveChat and the page actions.
     */
    String pageId;
    String pagesName;
    String feedId;
    int current;
    int totalSize;
    ArrayList<String> fileList = new ArrayList<>();
    ArrayList<String> roomIdList = new ArrayList<>();


    @Override
    protected void onResume() {
        super.onResume();


        // Restarts the whole chain after it stalled, for example when the user comes back from the
        // settings screen that the no-internet dialog opens.
        if (isLoadAgain) {
            checkVersion();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SUCCESS_UPLOAD_TOKEN");
        intentFilter.addAction("ACTION_FAIL_UPLOAD_TOKEN");
        // A failed registration is ignored and leaves receiverRegistered false, so the next
        // onResume tries again.
        try {
            if (broadcastReceiver != null && !receiverRegistered) {
                this.registerReceiver(broadcastReceiver, intentFilter);
                receiverRegistered = true;
            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer that each network step arms.
        getData.stopAPICountDownTimer();
        try {
            if (broadcastReceiver != null) {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; the empty catch absorbs that case.
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {

        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_login);

        try {
            // getSupportActionBar returns null when the theme has no action bar, and the catch
            // absorbs the resulting exception.
            getSupportActionBar().hide();
        } catch (Exception e) {
        }

        mUpdateLayout = (LinearLayout) findViewById(R.id.layoutUpdate);
        mUpdateLayout.setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        mDescription = (HtmlTextView) findViewById(R.id.description);
        mDowbloadButton = (RelativeLayout) findViewById(R.id.downloadButton);
        mDownloadProgressBar = (ProgressBar) findViewById(R.id.downloadProgressBar);


        // Built once here, before any step can fail, because retryDialog reuses it rather than
        // creating its own.
        builder = new AlertDialog.Builder(this);

        try {
            // Flags 0 asks only for the basic package details, which include versionName.
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Credentials passed by the launcher; each is null when its extra is absent.
        loginEmail = getIntent().getStringExtra("email");
        loginPassword = getIntent().getStringExtra("password");
        action = getIntent().getStringExtra("action");

        // With a null action the switch is skipped, and toNextPage then starts LandingActivity
        // without extras.
        if (action != null) {
            // Each case copies only the extras that toNextPage forwards for that action. An action
            // not listed here copies nothing, and toNextPage forwards nothing for it either.
            switch (action) {
                case "openFriendList":
                    action = "openFriendList";
                    break;
                // friendAccept reads the user name and id, and toNextPage forwards them without an
                // action extra.
                case "friendAccept":
                    userName = getIntent().getStringExtra("userName");
                    userId = getIntent().getStringExtra("userId");
                    break;
                case "receiveChat":
                    action = "receiveChat";
                    userName = getIntent().getStringExtra("userName");
                    userId = getIntent().getStringExtra("userId");
                    roomId = getIntent().getStringExtra("roomId");
                    roomType = getIntent().getStringExtra("roomType");
                    // These optional extras are copied only when present, so a missing one leaves
                    // its field null and toNextPage forwards null.
                    if (getIntent().getStringExtra("cID") != null) {
                        cID = getIntent().getStringExtra("cID");
                    }
                    if (getIntent().getStringExtra("EXTRA_PAGE_ID") != null) {
                        pageId = getIntent().getStringExtra("EXTRA_PAGE_ID");
                    }
                    if (getIntent().getStringExtra("EXTRA_PAGE_NAME") != null) {
                        pagesName = getIntent().getStringExtra("EXTRA_PAGE_NAME");
                    }

                    isPageOwners = getIntent().getBooleanExtra("isPageOwners", false);
                    break;
                case "receiveChatMoreThanOneRoom":
                    action = "receiveChatMoreThanOneRoom";

                    break;

                case "FromNotice":
                    action = "FromNotice";
                    roomName = getIntent().getStringExtra("roomName");
                    buddyId = getIntent().getStringExtra("buddyId");
                    accountID = getIntent().getLongExtra("accountID", 0);
                    Image = getIntent().getStringExtra("Image");
                    withQuickMenu = getIntent().getStringExtra("withQuickMenu");
                    accountType = getIntent().getStringExtra("accountType");

                    break;
                case "sendFile":
                    action = "sendFile";
                    filePath = getIntent().getStringExtra("filePath");
                    break;
                case "openTimeLineFeed":
                    feedId = getIntent().getStringExtra("feedId");
                    break;
                case "openNotificationMsgPage":
                    action = "openNotificationMsgPage";
                    break;
                case "sendTextFromOtherApp":
                    action = "sendTextFromOtherApp";
                    shareText = getIntent().getStringExtra("shareText");
                    break;
                case "sendImageFromOtherApp":
                    action = "sendImageFromOtherApp";
                    shareImageUri = getIntent().getStringExtra("shareImageUri");
                    break;
                case "openPageGroupNewJoinRequestPage":
                    action = "openPageGroupNewJoinRequestPage";
                    pagesId = getIntent().getStringExtra("EXTRA_PAGE_ID");
                    isGroup = getIntent().getBooleanExtra("isGroup", false);
                    break;
                case "openPageInvitePage":
                    action = "openPageInvitePage";
                    pagesId = getIntent().getStringExtra("EXTRA_PAGE_ID");
                    pagesName = getIntent().getStringExtra("EXTRA_PAGE_NAME");
                    pageType = getIntent().getStringExtra("pageType");
                    break;
                case "openJoinLikeListPage":
                    action = "openJoinLikeListPage";
                    break;
                case "openPagesPage":
                    action = "openPagesPage";
                    pagesId = getIntent().getStringExtra("EXTRA_PAGE_ID");
                    pagesName = getIntent().getStringExtra("EXTRA_PAGE_NAME");
                    pageType = getIntent().getStringExtra("pageType");
                    break;
                case "openPageGroupPage":
                    action = "openPageGroupPage";
                    pagesId = getIntent().getStringExtra("EXTRA_PAGE_ID");
                    isGroup = getIntent().getBooleanExtra("isGroup", false);
                    break;
                case "openPageRequestJoinPage":
                    action = "openPageRequestJoinPage";
                    pagesId = getIntent().getStringExtra("EXTRA_PAGE_ID");
                    pagesName = getIntent().getStringExtra("EXTRA_PAGE_NAME");
                    pageType = getIntent().getStringExtra("pageType");
                    break;
                case "openGBMyArtWorkPage":
                    action = "openGBMyArtWorkPage";
                    pagesId = getIntent().getStringExtra("EXTRA_PAGE_ID");
                    break;
                case "openUserNameCard":
                    action = "openUserNameCard";
                    userId = getIntent().getStringExtra("userId");
                    break;
            }

        }


        // Starts the chain only after every field has been filled from the intent.
        checkVersion();

    }

    /**
     * Ends the flow. It dismisses loading, builds the LandingActivity intent from the fields
     * filled in onCreate, starts it, saves the intro and login flags, broadcasts
     * ACTION_FINISH_REGISTER and finishes. onReady calls it when a token is saved, and the
     * receiver calls it on ACTION_SUCCESS_UPLOAD_TOKEN.
     */
    void toNextPage() {
        DialogValidation.loadingDismiss();
        Intent it = new Intent(AutoLoginActivity.this, LandingActivity.class);
        // Mirrors the switch in onCreate case for case; a new action needs a case in both places,
        // or its extras are read but never passed on.
        if (action != null) {
            switch (action) {
                case "openFriendList":
                    it.putExtra("action", action);
                    break;
                case "friendAccept":
                    it.putExtra("userName", userName);
                    it.putExtra("userId", userId);
                    break;
                case "receiveChat":

                    it.putExtra("action", action);
                    it.putExtra("roomId", roomId);
                    it.putExtra("userId", userId);
                    it.putExtra("userName", userName);
                    it.putExtra("roomType", roomType);
                    it.putExtra("cID", cID);
                    it.putExtra("EXTRA_PAGE_ID", pageId);
                    it.putExtra("isPageOwners", isPageOwners);
                    it.putExtra("EXTRA_PAGE_NAME", pagesName);
                    break;
                case "receiveChatMoreThanOneRoom":
                    it.putExtra("action", action);
                    break;
                case "FromNotice":
                    it.putExtra("action", action);
                    it.putExtra("roomName", roomName);
                    it.putExtra("buddyId", buddyId);
                    it.putExtra("accountID", accountID);
                    it.putExtra("Image", Image);
                    it.putExtra("withQuickMenu", withQuickMenu);
                    it.putExtra("accountType", accountType);
                    break;
                case "sendFile":
                    it.putExtra("action", action);
                    it.putExtra("filePath", filePath);
                    break;
                case "openTimeLineFeed":
                    it.putExtra("action", "openTimeLineFeed");
                    it.putExtra("feedId", feedId);
                    break;
                case "openNotificationMsgPage":
                    it.putExtra("action", "openNotificationMsgPage");
                    break;
                case "sendTextFromOtherApp":
                    it.putExtra("action", "sendTextFromOtherApp");
                    it.putExtra("shareText", shareText);
                    break;
                case "sendImageFromOtherApp":
                    it.putExtra("action", "sendImageFromOtherApp");
                    it.putExtra("shareImageUri", shareImageUri);
                    break;
                case "openPageGroupNewJoinRequestPage":
                    it.putExtra("action", "openPageGroupNewJoinRequestPage");
                    it.putExtra("EXTRA_PAGE_ID", pagesId);
                    it.putExtra("isGroup", isGroup);
                    break;
                case "openPageInvitePage":
                    it.putExtra("action", "openPageInvitePage");
                    it.putExtra("EXTRA_PAGE_ID", pagesId);
                    it.putExtra("EXTRA_PAGE_NAME", pagesName);
                    it.putExtra("pageType", pageType);
                    break;
                case "openJoinLikeListPage":
                    it.putExtra("action", "openJoinLikeListPage");
                    break;
                case "openPagesPage":
                    it.putExtra("action", "openPagesPage");
                    it.putExtra("EXTRA_PAGE_ID", pagesId);
                    it.putExtra("EXTRA_PAGE_NAME", pagesName);
                    it.putExtra("pageType", pageType);

                    break;
                case "openPageGroupPage":
                    it.putExtra("action", "openPageGroupPage");
                    it.putExtra("EXTRA_PAGE_ID", pagesId);
                    it.putExtra("isGroup", isGroup);
                    break;
                case "openPageRequestJoinPage":
                    it.putExtra("action", "openPageRequestJoinPage");
                    it.putExtra("EXTRA_PAGE_ID", pagesId);
                    it.putExtra("EXTRA_PAGE_NAME", pagesName);
                    it.putExtra("pageType", pageType);
                    break;
                case "openGBMyArtWorkPage":
                    it.putExtra("action", "openGBMyArtWorkPage");
                    it.putExtra("EXTRA_PAGE_ID", pagesId);
                    break;
                case "openUserNameCard":
                    it.putExtra("action", "openUserNameCard");
                    it.putExtra("userId", userId);
                    break;
            }

        }
        startActivity(it);
        // Both flags are saved after startActivity; the retry dialog's No button is what sets
        // PREF_ISLOGIN back to false.
        saveData.saveBooleanData("PREF_INTRO_PAGE", true);
        saveData.saveBooleanData("PREF_ISLOGIN", true);

        // Sent with an action string only, so it reaches any receiver registered for
        // ACTION_FINISH_REGISTER.
        Intent intent = new Intent();
        intent.setAction("ACTION_FINISH_REGISTER");
        sendBroadcast(intent);

        finish();
    }

    /**
     * Arms the timeout, fills the credentials from saved preferences when imei is null, and then
     * calls loginPlay, which checks the network and arms the timeout again. Without a network it
     * only shows the shared no-internet dialog.
     */
    void loginSpeedG() {

        if (!InternetChecking.isNetworkAvailable(AutoLoginActivity.this)) {
            getData.noInternetDialog.show();
        } else {
            // The timeout callback dismisses loading, sets isLoadAgain so onResume restarts the
            // chain, and offers a retry of loginSpeedG itself.
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.loadingDismiss();
                    isLoadAgain = true;
                    if (!builder.create().isShowing()) {
                        retryDialog(new MyAction() {
                            @Override
                            public void onSuccess() {
                                super.onSuccess();
                                loginSpeedG();
                            }
                        }).show();
                    }
                }
            });

            if (imei == null) {

                // A saved value counts as missing when it is null or the literal text "null"; for
                // example, PREF_EMAIL holding "null" leaves loginEmail at the intent's value.
                if (saveData.getStringData("PREF_EMAIL") != null && !saveData.getStringData("PREF_EMAIL").equals("null")) {
                    loginEmail = saveData.getStringData("PREF_EMAIL");
                }

                if (saveData.getStringData("PREF_PASSWORD") != null && !saveData.getStringData("PREF_PASSWORD").equals("null")) {
                    loginPassword = saveData.getStringData("PREF_PASSWORD");
                }

            }
            loginPlay();

        }
    }

    void loginPlayWithoutAction(MyAction myAction) {
    }

    /**
     * With a network it only arms the timeout, whose retry reruns loginPlay; without one it shows
     * the no-internet dialog.
     */
    void loginPlay() {

        if (!InternetChecking.isNetworkAvailable(AutoLoginActivity.this)) {
            getData.noInternetDialog.show();
        } else {
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.loadingDismiss();
                    isLoadAgain = true;
                    if (!builder.create().isShowing()) {
                        retryDialog(new MyAction() {
                            @Override
                            public void onSuccess() {
                                super.onSuccess();
                                loginPlay();
                            }
                        }).show();
                    }
                }
            });

        }
    }

    /**
     * Arms a timeout whose retry reruns socketConnect, copies the saved user id, name and email
     * into SocketService's static fields, reconnects and moves the bar to 80.
     */
    private void socketConnect() {
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                DialogValidation.loadingDismiss();
                isLoadAgain = true;
                if (!builder.create().isShowing()) {
                    retryDialog(new MyAction() {
                        @Override
                        public void onSuccess() {
                            super.onSuccess();
                            socketConnect();
                        }
                    }).show();
                }
            }
        });

        SocketService.userID = SaveData.getStringData("PREF_USER_ID");
        // Both userName and name receive PREF_USERNAME.
        SocketService.userName = SaveData.getStringData("PREF_USERNAME");
        SocketService.name = SaveData.getStringData("PREF_USERNAME");
        SocketService.email = SaveData.getStringData("PREF_EMAIL");
        SocketService.reconnect();
        progressBar.setProgress(80);
    }

    /**
     * Sends the device language as a short code. On code 0 it sets 50 percent, calls
     * updateUserLocation and runs myAction. Any other code or a failure shows the retry dialog,
     * which calls updateLanguage again with the same myAction so the chain still continues after a
     * retry.
     */
    void updateLanguage(MyAction myAction) {
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                DialogValidation.loadingDismiss();
                isLoadAgain = true;
                if (!builder.create().isShowing()) {
                    retryDialog(new MyAction() {
                        @Override
                        public void onSuccess() {
                            super.onSuccess();
                            updateLanguage(myAction);
                        }
                    }).show();
                }
            }
        });


        Locale locale = getResources().getConfiguration().locale;
        String lan;
        // Locale.equals compares language, country and variant exactly, so zh_CN gives cn and
        // zh_TW gives tw, while zh_HK or a bare zh falls through to en.
        if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            lan = "cn";
        } else if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
            lan = "tw";
        } else {
            lan = "en";
        }

        // The timer is stopped on every outcome below. It is stopped before either branch runs.
        Service.updateLanguage(lan, new DataHandler<Transporter>(Transporter.class) {
            @Override
            public void onSuccess(Transporter data) {
                getData.stopAPICountDownTimer();
                // 0 is the only success code; a reply with code 1, for example, goes to the retry
                // branch.
                if (data.code == 0) {
                    progressBar.setProgress(50);
                    updateUserLocation();
                    // myAction may be null, and the step then ends after updateUserLocation.
                    if (myAction != null) {
                        myAction.onSuccess();
                    }
                } else {
                    DialogValidation.loadingDismiss();
                    isLoadAgain = true;
                    if (!builder.create().isShowing()) {
                        retryDialog(new MyAction() {
                            @Override
                            public void onSuccess() {
                                super.onSuccess();
                                updateLanguage(myAction);
                            }
                        }).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                getData.stopAPICountDownTimer();
                DialogValidation.loadingDismiss();
                isLoadAgain = true;
                if (!builder.create().isShowing()) {
                    retryDialog(new MyAction() {
                        @Override
                        public void onSuccess() {
                            super.onSuccess();
                            updateLanguage(myAction);
                        }
                    }).show();
                }
            }
        });
    }

    @Override
    public void onReady() {
        super.onReady();
        getData.stopAPICountDownTimer();

        if (saveData.getStringData("PREF_TOKEN") != null && !saveData.getStringData("PREF_TOKEN").equals("null")) {
            progressBar.setProgress(100);
            DialogValidation.loadingDismiss();
            toNextPage();
        }
        // finish() inside toNextPage does not end this method, so setUpGCM, the ACTION_FINISH
        // broadcast and the intent reset still run after the hand-over.
        setUpGCM(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                progressBar.setProgress(100);
            }
        });
        Intent intent = new Intent();
        intent.setAction("ACTION_FINISH");
        sendBroadcast(intent);
        // Clears the intent so its extras are not read again.
        setIntent(new Intent());
    }


    @Override
    public void onError() {
        DialogValidation.loadingDismiss();
        getData.stopAPICountDownTimer();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                retryDialog(new MyAction() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        socketConnect();
                    }
                }).show();
            }
        });

    }

    /**
     * Has three outcomes: an already downloaded newer package is offered for install; without a
     * network a settings dialog appears; otherwise the server's published version decides between
     * showing the update panel and continuing with updateLanguage, whose action connects the
     * socket. It clears isLoadAgain first, so onResume does not rerun it until some path sets the
     * flag again.
     */
    void checkVersion() {
        isLoadAgain = false;
        // This local builder shadows the field for the install and no-internet dialogs, so the
        // shared retry builder is left as it is.
        AlertDialog.Builder builder;
        File newApk = new File(SDService.appApkPath());
        PackageManager pm = getPackageManager();
        // getPackageArchiveInfo returns null when the file is missing or not a readable package,
        // which is why pi is checked before its versionName is read.
        PackageInfo pi = pm.getPackageArchiveInfo(newApk.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
        // Version names are compared part by part as whole numbers, so "1.10" is higher than
        // "1.9".
        if (newApk.exists() && pi != null && compareVersionNames(pi.versionName, pinfo.versionName) > 0) {
            builder = new AlertDialog.Builder(AutoLoginActivity.this);
            // Not cancelable, so back presses and outside touches leave it open; its only button
            // installs the file and closes this screen.
            builder.setMessage(getString(R.string.msg_install)).setCancelable(false)
                    .setPositiveButton(getString(R.string.installing), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            getData.installApk(SDService.appApkPath());
                            finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // A downloaded package that is not newer is deleted, so it is not offered again on
            // later launches.
            if (newApk.exists()) {
                newApk.delete();
            }
            if (!getData.isNetworkAvailable()) {
                // Set before the dialog so that coming back from the settings screen through
                // onResume runs checkVersion again.
                isLoadAgain = true;
                builder = new AlertDialog.Builder(AutoLoginActivity.this);
                builder.setMessage(getString(R.string.no_internet_access))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.internet_setting), new DialogInterface.OnClickListener() {
                            @SuppressWarnings("deprecation")
                            @SuppressLint("InlinedApi")
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                                // Above HONEYCOMB_MR2 (API 13) the general settings screen opens;
                                // older versions open the wireless settings.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                                    startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                                } else {
                                    startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // Cancel leaves the flow for IntroActivity.
                                startActivity(new Intent(AutoLoginActivity.this, IntroActivity.class));
                                finish();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

            } else {
                // Asks the server for the published version of the "SPEEDGIM" tool.
                Service.checkToolsVersion("SPEEDGIM", new DataHandler<JToolsControlCovers>(JToolsControlCovers.class) {
                    @Override
                    public void onSuccess(JToolsControlCovers data) {
                        // A non-zero code takes the same route as "no update", and the chain
                        // continues.
                        if (data.code == 0) {
                            toolsControlData = data;
                            System.out.println(pinfo.versionName + " version 1 = " + data.jToolsControl.version);
                            System.out.println(data.jToolsControl.description + " version 1 = " + data.jToolsControl.version);
                            // For example, server "2.1.0" against installed "2.0.9" compares 2
                            // with 2, then 1 with 0, so the panel shows. When it shows, the chain
                            // stops here: progress does not advance and no further step starts.
                            if (compareVersionNames(data.jToolsControl.version, pinfo.versionName) > 0) {
                                mUpdateLayout.setVisibility(View.VISIBLE);
                                try {
                                    // The description is rendered as HTML; a rendering failure
                                    // leaves the panel without text.
                                    mDescription.setHtmlFromString(data.jToolsControl.description, true);
                                } catch (Exception e) {

                                }
                                mDowbloadButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // APK_TYPE 0 opens the server-given download path in
                                        // CustomBrowserActivity; any other value opens the store
                                        // listing.
                                        if (MyApplication.APK_TYPE == 0) {
                                            Intent intent = new Intent(AutoLoginActivity.this, CustomBrowserActivity.class);
                                            intent.putExtra("url", data.jToolsControl.path);
                                            intent.putExtra("title", "");
                                            startActivity(intent);
                                        } else {
                                            String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                            try {
                                                // The market: URI needs an installed app that
                                                // handles it. Without one, startActivity throws
                                                // ActivityNotFoundException, and the web listing
                                                // opens in the in-app browser instead.
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                            } catch (ActivityNotFoundException anfe) {
                                                Intent intent = new Intent(AutoLoginActivity.this, CustomBrowserActivity.class);
                                                intent.putExtra("url", "https://play.google.com/store/apps/details?id=com.oblalor.speedgcn");
                                                intent.putExtra("title", "");
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                });
                            } else {
                                // 20 percent marks the passed version check; updateLanguage raises
                                // it to 50 and socketConnect to 80.
                                progressBar.setProgress(20);
                                updateLanguage(new MyAction() {
                                    @Override
                                    public void onSuccess() {
                                        super.onSuccess();
                                        socketConnect();
                                    }
                                });
                            }
                        } else {
                            System.out.println("fail check version 1");

                            progressBar.setProgress(20);
                            updateLanguage(new MyAction() {
                                @Override
                                public void onSuccess() {
                                    super.onSuccess();
                                    socketConnect();
                                }
                            });
                        }

                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        System.out.println("fail check version 2 =" + throwable);
                        // A failed request retries checkVersion itself rather than moving on.
                        DialogValidation.loadingDismiss();
                        isLoadAgain = true;
                        if (!AutoLoginActivity.this.builder.create().isShowing()) {
                            retryDialog(new MyAction() {
                                public void onSuccess() {
                                    super.onSuccess();
                                    checkVersion();
                                }
                            }).show();
                        }
                    }
                });

            }
        }
    }

    /**
     * Returns the shared retry dialog. Yes cancels it and runs myAction. No clears PREF_ISLOGIN
     * and returns to IntroActivity. Any previous instance is dismissed first, and the dialog is
     * built from the builder on every call.
     */
    AlertDialog retryDialog(final MyAction myAction) {
        if (alert != null) {
            try {
                alert.dismiss();
            } catch (Exception e) {
            }
        }
        // The shared builder is reconfigured on each call, so the message and both listeners are
        // set anew, and the Yes listener captures this call's myAction.
        builder.setMessage(getString(R.string.unable_to_connect))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // The dialog is cancelled before myAction runs, so a step that
                                // fails straight away can put up a fresh dialog.
                                dialog.cancel();
                                myAction.onSuccess();
                            }
                        })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveData.saveBooleanData("PREF_ISLOGIN", false);
                        startActivity(new Intent(AutoLoginActivity.this, IntroActivity.class));
                        finish();
                    }
                });

        alert = builder.create();
        return alert;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SocketService.flag = 2;
            SocketService.disconnect();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.gc();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns -1, 0 or 1. Every non-digit is removed from each dot-separated part, and the rest is
     * parsed as a long; a missing or digit-free part counts as 0. For "2.0.1b" against "2.0", the
     * third parts give 1 against 0, so the result is 1; "1.0" against "1" gives 0. A part too
     * large for a long makes Long.parseLong throw NumberFormatException.
     */
    private static int compareVersionNames(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        // Loops to the length of the longer name so that trailing parts of either one are compared
        // against 0.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i].replaceAll("\\D", "") : "";
            String q = i < y.length ? y[i].replaceAll("\\D", "") : "";
            long m = p.isEmpty() ? 0 : Long.parseLong(p);
            long n = q.isEmpty() ? 0 : Long.parseLong(q);
            if (m != n) {
                return m < n ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Turns each two-character sequence of a backslash and n into a real newline. The pattern
     * matches a literal backslash followed by n, and in the replacement the backslash escapes the
     * newline so that it is inserted as-is. For example, "a\nb" written with a literal backslash
     * becomes two lines.
     */
    private String unescape(String description) {
        return description.replaceAll("\\\\n", "\\\n");
    }
}
