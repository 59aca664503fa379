/*
 * Displays one social-feed event held in the shared getData.eventData: its cover image, title,
 * date and time, address, description and the three attendance totals. It also lets the current
 * user change their own decision. onCreate either fetches the event from the server through
 * getFeedById, when a feedId extra is present, or renders the already set eventData at once; both
 * paths end in setEventData followed by eventStatusBtnControl. When the event's page owner matches
 * the stored user id, canCreateEvent turns on and generateMenu adds a calendar-note item and a
 * more button whose popup edits or hides the event. Leaving by back or up broadcasts
 * ACTION_EVENT_UPDATE with the list position, and a receiver redraws the texts on
 * ACTION_NEW_FEED_LIST_REFRESH.
 */
package com.oblalor.speedgcn.view.socialfeed.event;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.SocialFeedCovers;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.view.GoogleMapViewActivity;
import com.oblalor.speedgcn.view.MapViewActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as its own click listener, and onClick tells the views apart by id. Counters and the
 * decision are changed in place on getData.eventData rather than on a copy, so every change made
 * here lands on that shared object.
 */
public class EventDetailActivity extends MyActivity implements View.OnClickListener {
    RelativeLayout mPlaceHolderLayout;
    TextView mEventPlaceHolderDate, mEventPlaceHolderMonth;
    ImageView mEventIcon;
    TextView mDate, mEventTitle, mDescription, mAddress, mTotalGoing, mTotalMaybe, mTotalNotGoing;
    TextView mStatusGoingBtn, mStatusMaybeBtn, mStatusNotGoingBtn;
    LinearLayout mTotalGoingLayout, mTotalMaybeLayout, mTotalNotGoingLayout;
    Button mTryAgain;
    ProgressBar mProgressBar;
    /**
     * loadingLayout is shown while getFeedById runs and hidden only on a successful response; on
     * failure mTryAgainLayout is shown in place of mProgressBar.
     */
    LinearLayout mTryAgainLayout;
    RelativeLayout loadingLayout;

    /**
     * currentEventStatus is the decision as last rendered or confirmed, and updateEventDecision
     * compares the tapped status against it to know which totals to move. A non-empty feedId makes
     * onCreate load from the server, and a successful load overwrites it with the id returned.
     */
    String currentEventStatus, eventName, feedId;
    /**
     * Read from the intent, default false; when true, both popup actions do nothing.
     */
    boolean isEventUser;

    /**
     * Taken from the intent with -1 when absent; it is only sent back in ACTION_EVENT_UPDATE
     * broadcasts.
     */
    int position;

    PopupMenu popup;
    /**
     * Kept from onCreateOptionsMenu so generateMenu can rebuild the items later, when the owner
     * check passes after the menu exists; it stays null until then.
     */
    Menu menu;

    /**
     * Set after a successful registerReceiver so that onResume registers only once per activity
     * instance.
     */
    private boolean receiverRegistered;
    // Refreshes the event info whenever the feed list changes.
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_NEW_FEED_LIST_REFRESH is in the filter. The null check skips the redraw
            // while getFeedById is loading, because it nulls eventData first. Only texts and
            // totals are redrawn; the button highlight is left as it was.
            switch (intent.getAction()) {
                case "ACTION_NEW_FEED_LIST_REFRESH":
                    if (getData.eventData != null) {
                        setEventData();
                    }
                    break;
            }
        }
    };

    /**
     * serverDateFormat and serverTimeFormat keep the default locale and only parse the server's
     * numeric strings. The other four are replaced in onCreate with formats in the app language,
     * so their initial values are only used before that.
     */
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("EEE dd/MMM");
    SimpleDateFormat displayTimeFormat = new SimpleDateFormat("h:mm a");
    SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat serverTimeFormat = new SimpleDateFormat("HH:mm:ss");
    SimpleDateFormat dateSdf = new SimpleDateFormat("dd");
    SimpleDateFormat monthSdf = new SimpleDateFormat("MMM");

    /**
     * Unregister the broadcast.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy and unregister the broadcast receiver
        System.out.println("ONDESTROY");
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, for example when the activity is destroyed before its first onResume; the
        // empty catch lets onDestroy finish in that case.
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Set the intent filter and register the broadcast receiver
     * when the activity is about to open/resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The first onResume registers, and only onDestroy unregisters, so the receiver also
        // listens while a later screen is on top and handles each broadcast once.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_NEW_FEED_LIST_REFRESH");

        // Register the broadcast receiver in order to listen to feed list refreshes.
        try {
            if (broadcastReceiver != null && !receiverRegistered) {
                registerReceiver(broadcastReceiver, filter);
                receiverRegistered = true;
            }
        } catch (Exception e) {
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the layout inflates
        // without the default action bar; the layout's Toolbar then takes that role through
        // setSupportActionBar.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_detail);

        // Retrieve the necessary data when the activity is created.
        isEventUser = getIntent().getBooleanExtra("isEventUser", false);
        eventName = getIntent().getStringExtra("eventName");
        position = getIntent().getIntExtra("position", -1);
        feedId = getIntent().getStringExtra("feedId");

        // Custom action bar, change the title according.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mActionBarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mActionBarTitle.setText(eventName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(null);

        // Layout views
        mPlaceHolderLayout = (RelativeLayout) findViewById(R.id.placeholder_layout);
        mEventPlaceHolderDate = (TextView) findViewById(R.id.event_placeholder_date);
        mEventPlaceHolderMonth = (TextView) findViewById(R.id.event_placeholder_month);
        mEventIcon = (ImageView) findViewById(R.id.event_icon);
        mDate = (TextView) findViewById(R.id.date);
        mEventTitle = (TextView) findViewById(R.id.event_title);
        mDescription = (TextView) findViewById(R.id.description);
        mAddress = (TextView) findViewById(R.id.address);
        mTotalGoing = (TextView) findViewById(R.id.total_going);
        mTotalMaybe = (TextView) findViewById(R.id.total_maybe);
        mTotalNotGoing = (TextView) findViewById(R.id.total_not_going);
        mStatusGoingBtn = (TextView) findViewById(R.id.event_status_going_btn);
        mStatusMaybeBtn = (TextView) findViewById(R.id.event_status_maybe_btn);
        mStatusNotGoingBtn = (TextView) findViewById(R.id.event_status_not_going_btn);

        mTotalGoingLayout = (LinearLayout) findViewById(R.id.total_going_layout);
        mTotalMaybeLayout = (LinearLayout) findViewById(R.id.total_maybe_layout);
        mTotalNotGoingLayout = (LinearLayout) findViewById(R.id.total_not_going_layout);

        mTryAgain = (Button) findViewById(R.id.tryAgain);
        mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);

        mTotalGoingLayout.setOnClickListener(this);
        mTotalMaybeLayout.setOnClickListener(this);
        mTotalNotGoingLayout.setOnClickListener(this);
        mStatusGoingBtn.setOnClickListener(this);
        mStatusMaybeBtn.setOnClickListener(this);
        mStatusNotGoingBtn.setOnClickListener(this);
        mTryAgain.setOnClickListener(this);

        // The locale comes from the PREF_LANGUAGE preference through getCurrentLocale, so day and
        // month names follow the app's language setting rather than the device.
        displayDateFormat = new SimpleDateFormat("EEE dd/MMM", getData.getCurrentLocale(SaveData.getStringData("PREF_LANGUAGE")));
        displayTimeFormat = new SimpleDateFormat("h:mm a", getData.getCurrentLocale(SaveData.getStringData("PREF_LANGUAGE")));
        dateSdf = new SimpleDateFormat("dd", getData.getCurrentLocale(SaveData.getStringData("PREF_LANGUAGE")));
        monthSdf = new SimpleDateFormat("MMM", getData.getCurrentLocale(SaveData.getStringData("PREF_LANGUAGE")));

        // Resize the image view and layout of the event.
        LoadResImage.resizeView(mPlaceHolderLayout, getData.getScreenW(), getData.getScreenW() / 5 * 2);
        LoadResImage.resizeImageView(mEventIcon, getData.getScreenW(), getData.getScreenW() / 5 * 2);

        // If the feed id is not null, then the activity need to retrieve the feed info from the server again
        // otherwise the activity will fill up the info with the feed info that has been set before.
        if (feedId != null && feedId.trim().length() != 0) {
            getFeedById();
        } else {
            // No server call on this path, so eventData must already be set by the screen that
            // opened this one; setEventData and eventStatusBtnControl dereference it directly.
            loadingLayout.setVisibility(View.GONE);

            setEventData();
            eventStatusBtnControl();

            try {
                // Any exception in the owner check, for example a missing page or users object, is
                // only logged and leaves canCreateEvent as it was.
                if (getData.eventData.page.users.userID.equals(SaveData.getStringData("PREF_USER_ID"))) {
                    getData.canCreateEvent = true;

                    // menu is normally still null during onCreate because onCreateOptionsMenu runs
                    // later, and that method builds the items itself when canCreateEvent is true.
                    if(menu!=null){
                        generateMenu();
                    }
                }
            } catch (Exception e) {
                MyApplication.printLog("Error = " + e.toString());
            }
        }

        // Registered on both paths, so a tap during loading reaches onClick; the handler's try
        // block absorbs the null eventData.
        mAddress.setOnClickListener(this);
    }

    /**
     * Set all the event info to the layout.
     */
    void setEventData() {
        // Load the medias of the event.
        if (getData.eventData.medias != null && getData.eventData.medias.size() != 0) {
            Glide.with(this).load(Service.getImageUrl(getData.eventData.medias.get(0).mediaUrl) + "/" + getData.getScreenW()).centerCrop()
                    .placeholder(android.R.color.transparent).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(mEventIcon);

            mEventIcon.setVisibility(View.VISIBLE);
        } else {
            mEventIcon.setVisibility(View.GONE);
        }

        mEventTitle.setText(getData.eventData.message);

        // Server date and time is to be in this format and later will convert to the new format. Example: Fri 16/Sep.
        try {
            // Example in an English locale: date "2017-03-05" and time "09:05:00" give "Sun
            // 05/Mar,9:05 AM", with the placeholder showing "05" and "Mar". A parse failure is
            // printed and leaves these three texts as they were.
            Date dateForDateSdf = serverDateFormat.parse(getData.eventData.event.date);
            Date dateForTimeSdf = serverTimeFormat.parse(getData.eventData.event.time);

            mDate.setText(displayDateFormat.format(dateForDateSdf) + "," + displayTimeFormat.format(dateForTimeSdf));

            mEventPlaceHolderDate.setText(dateSdf.format(dateForDateSdf).toString());
            mEventPlaceHolderMonth.setText(monthSdf.format(dateForDateSdf).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A null location throws inside the try, and the catch clears the address text
            // instead.
            mAddress.setText(getData.eventData.location.address);
        } catch (Exception e) {
            mAddress.setText(null);
        }

        mDescription.setText(getData.eventData.event.details);
        mTotalGoing.setText(String.valueOf(getData.eventData.event.totalAgreed));
        mTotalMaybe.setText(String.valueOf(getData.eventData.event.totalConsidering));
        mTotalNotGoing.setText(String.valueOf(getData.eventData.event.totalRejected));

        // Synced to the server's decision so the next updateEventDecision call moves the right
        // totals.
        currentEventStatus = getData.eventData.event.decision;
    }

    /**
     * Determine the highlighted going button.
     */
    void eventStatusBtnControl() {
        // The chosen button gets white text on #fcad54 and the other two get the inverse. Any
        // other value, such as a user with no decision yet, falls to default and shows all three
        // unhighlighted.
        switch (getData.eventData.event.decision) {
            case "AGREED":
                mStatusGoingBtn.setTextColor(Color.parseColor("#ffffff"));
                mStatusGoingBtn.setBackgroundColor(Color.parseColor("#fcad54"));

                mStatusMaybeBtn.setTextColor(Color.parseColor("#fcad54"));
                mStatusMaybeBtn.setBackgroundColor(Color.parseColor("#ffffff"));

                mStatusNotGoingBtn.setTextColor(Color.parseColor("#fcad54"));
                mStatusNotGoingBtn.setBackgroundColor(Color.parseColor("#ffffff"));
                break;
            case "CONSIDERING":
                mStatusGoingBtn.setTextColor(Color.parseColor("#fcad54"));
                mStatusGoingBtn.setBackgroundColor(Color.parseColor("#ffffff"));

                mStatusMaybeBtn.setTextColor(Color.parseColor("#ffffff"));
                mStatusMaybeBtn.setBackgroundColor(Color.parseColor("#fcad54"));

                mStatusNotGoingBtn.setTextColor(Color.parseColor("#fcad54"));
                mStatusNotGoingBtn.setBackgroundColor(Color.parseColor("#ffffff"));
                break;
            case "REJECTED":
                mStatusGoingBtn.setTextColor(Color.parseColor("#fcad54"));
                mStatusGoingBtn.setBackgroundColor(Color.parseColor("#ffffff"));

                mStatusMaybeBtn.setTextColor(Color.parseColor("#fcad54"));
                mStatusMaybeBtn.setBackgroundColor(Color.parseColor("#ffffff"));

                mStatusNotGoingBtn.setTextColor(Color.parseColor("#ffffff"));
                mStatusNotGoingBtn.setBackgroundColor(Color.parseColor("#fcad54"));
                break;
            default:
                mStatusGoingBtn.setTextColor(Color.parseColor("#fcad54"));
                mStatusGoingBtn.setBackgroundColor(Color.parseColor("#ffffff"));

                mStatusMaybeBtn.setTextColor(Color.parseColor("#fcad54"));
                mStatusMaybeBtn.setBackgroundColor(Color.parseColor("#ffffff"));

                mStatusNotGoingBtn.setTextColor(Color.parseColor("#fcad54"));
                mStatusNotGoingBtn.setBackgroundColor(Color.parseColor("#ffffff"));
                break;
        }
    }

    /*
     * Handling all the button clicks.
     */
    @Override
    public void onClick(View v) {
        // The three decision buttons send their server value. Each totals layout opens
        // EventUserListDialog with the matching status, passing no other extra.
        switch (v.getId()) {
            case R.id.event_status_going_btn:
                updateEventDecision("AGREED");
                break;
            case R.id.event_status_maybe_btn:
                updateEventDecision("CONSIDERING");
                break;
            case R.id.event_status_not_going_btn:
                updateEventDecision("REJECTED");
                break;
            case R.id.total_going_layout:
                Intent totalGoingIntent = new Intent(this, EventUserListDialog.class);
                totalGoingIntent.putExtra("eventStatus", "AGREED");
                startActivity(totalGoingIntent);
                break;
            case R.id.total_maybe_layout:
                Intent totalMaybeIntent = new Intent(this, EventUserListDialog.class);
                totalMaybeIntent.putExtra("eventStatus", "CONSIDERING");
                startActivity(totalMaybeIntent);
                break;
            case R.id.total_not_going_layout:
                Intent totalNotGoingIntent = new Intent(this, EventUserListDialog.class);
                totalNotGoingIntent.putExtra("eventStatus", "REJECTED");
                startActivity(totalNotGoingIntent);
                break;
            case R.id.address:
                try {
                    // A latitude or longitude of exactly 0 is taken as no coordinates and nothing
                    // opens. A null location throws here, and the empty catch makes the tap do
                    // nothing.
                    if(getData.eventData.location.lat!=0 && getData.eventData.location.lng!=0){
                        Intent intent = null;
                        // APK_TYPE 0 selects MapViewActivity and any other value selects
                        // GoogleMapViewActivity; both receive the same three extras.
                        if (MyApplication.APK_TYPE == 0) {
                            intent = new Intent(this, MapViewActivity.class);
                        } else {
                            intent = new Intent(this, GoogleMapViewActivity.class);
                        }

                        intent.putExtra("longitude", getData.eventData.location.lng);
                        intent.putExtra("latitude", getData.eventData.location.lat);
                        intent.putExtra("address", getData.eventData.location.address);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                }

                break;
            case R.id.tryAgain:
                // Swaps back to the progress bar before retrying; getFeedById shows loadingLayout
                // again and restarts the timer.
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);

                getFeedById();
                break;
        }
    }

    /**
     * This method will to update the event decision of the current user.
     *
     * @param status (AGREED, CONSIDERING, REJECTED).
     */
    void updateEventDecision(final String status) {
        // Without a network only noInternetDialog is shown and no request is sent.
        if (!InternetChecking.isNetworkAvailable(this)) {
            getData.noInternetDialog.show();
        } else {
            // If the action handed to the timer runs, it dismisses the loading dialog and reports
            // unable_to_connect. Both server callbacks stop the timer and dismiss the loading
            // dialog themselves.
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.loadingDismiss();
                    DialogValidation.showOneButtonDialog(EventDetailActivity.this, R.string.unable_to_connect);
                }
            });

            DialogValidation.loadingShow(this);
            Service.updateEventDecision(getData.eventData.id.toString(), status, new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                    // A non-zero code leaves the totals, decision and highlight unchanged and
                    // shows the error dialog.
                    if (data.code == 0) {
                        // Tapping the status already chosen skips all counting but still
                        // re-renders and re-highlights. Example: current AGREED with 5 going and 2
                        // maybe, then tapping maybe gives totalAgreed 4 and totalConsidering 3.
                        // The default branch covers a current status outside the three values and
                        // only increments the new total.
                        if (!currentEventStatus.equals(status)) {
                            switch (currentEventStatus) {
                                case "AGREED":
                                    switch (status) {
                                        case "CONSIDERING":
                                            getData.eventData.event.totalAgreed--;
                                            getData.eventData.event.totalConsidering++;
                                            break;
                                        case "REJECTED":
                                            getData.eventData.event.totalAgreed--;
                                            getData.eventData.event.totalRejected++;
                                            break;
                                    }
                                    break;
                                case "CONSIDERING":
                                    switch (status) {
                                        case "AGREED":
                                            getData.eventData.event.totalConsidering--;
                                            getData.eventData.event.totalAgreed++;
                                            break;
                                        case "REJECTED":
                                            getData.eventData.event.totalConsidering--;
                                            getData.eventData.event.totalRejected++;
                                            break;
                                    }
                                    break;
                                case "REJECTED":
                                    switch (status) {
                                        case "AGREED":
                                            getData.eventData.event.totalRejected--;
                                            getData.eventData.event.totalAgreed++;
                                            break;
                                        case "CONSIDERING":
                                            getData.eventData.event.totalRejected--;
                                            getData.eventData.event.totalConsidering++;
                                            break;
                                    }
                                    break;
                                default:
                                    switch (status) {
                                        case "AGREED":
                                            getData.eventData.event.totalAgreed++;
                                            break;
                                        case "CONSIDERING":
                                            getData.eventData.event.totalConsidering++;
                                            break;
                                        case "REJECTED":
                                            getData.eventData.event.totalRejected++;
                                            break;
                                    }
                                    break;
                            }
                        }

                        mTotalGoing.setText(String.valueOf(getData.eventData.event.totalAgreed));
                        mTotalMaybe.setText(String.valueOf(getData.eventData.event.totalConsidering));
                        mTotalNotGoing.setText(String.valueOf(getData.eventData.event.totalRejected));
                        // Both the field and the shared decision are updated so the next tap and
                        // eventStatusBtnControl start from the confirmed value.
                        currentEventStatus = status;
                        getData.eventData.event.decision = status;
                        eventStatusBtnControl();
                    } else {
                        DialogValidation.showOneButtonDialog(EventDetailActivity.this, R.string.unable_to_connect);
                    }

                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                    DialogValidation.showOneButtonDialog(EventDetailActivity.this, R.string.unable_to_connect);
                }
            });
        }
    }

    /**
     * This method will be executed if the current user want to hide the event.
     */
    void hiddenPost() {
        // Follows the same network check, timer and loading-dialog pattern as updateEventDecision,
        // sending only the event id.
        if (!InternetChecking.isNetworkAvailable(this)) {
            getData.noInternetDialog.show();
        } else {
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.loadingDismiss();
                    DialogValidation.showOneButtonDialog(EventDetailActivity.this, R.string.unable_to_connect);
                }
            });
            DialogValidation.loadingShow(this);
            Service.hiddenPost(getData.eventData.id.toString(), new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                    if (data.code == 0) {
                        // The activity closes only after the user acknowledges the success dialog;
                        // a failure code keeps it open with the error dialog.
                        DialogValidation.showOneButtonDialog(EventDetailActivity.this, R.string.delete_event_success, new MyAction() {
                            @Override
                            public void onSuccess() {
                                super.onSuccess();
                                finish();

                                // Ask the feed list to refresh its view.
                                Intent intent = new Intent();
                                intent.setAction("ACTION_NEW_FEED_LIST_REFRESH");
                                sendBroadcast(intent);
                            }
                        });
                    } else {
                        DialogValidation.showOneButtonDialog(EventDetailActivity.this, R.string.unable_to_connect);
                    }

                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                    DialogValidation.showOneButtonDialog(EventDetailActivity.this, R.string.unable_to_connect);
                }
            });

        }
    }

    /**
     * If the intent carries a feed id, then this method will be executed to retrieve the event data from the server.
     */
    void getFeedById() {
        // Nulling eventData first makes the receiver, the popup actions and the note item skip
        // while loading. After a failed response it stays null until a retry succeeds.
        getData.eventData = null;
        loadingLayout.setVisibility(View.VISIBLE);

        // Here the timer action only reveals the try-again button; no dialog is shown.
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });

        Service.getFeedById(feedId, new DataHandler<SocialFeedCovers>(SocialFeedCovers.class) {
            @Override
            public void onSuccess(SocialFeedCovers data) {
                if (data.code == 0) {
                    // feedId is replaced with the id the server returns, so a later retry requests
                    // that id.
                    EventDetailActivity.this.feedId = data.getFeedInfo.id.toString();
                    getData.eventData = data.getFeedInfo;

                    try {
                        // The response arrives after onCreate, possibly after onCreateOptionsMenu
                        // ran while canCreateEvent was false, so an existing menu is rebuilt here.
                        if (getData.eventData.page.users.userID.equals(SaveData.getStringData("PREF_USER_ID"))) {
                            getData.canCreateEvent = true;

                            if(menu!=null){
                                generateMenu();
                            }
                        }
                    } catch (Exception e) {
                        MyApplication.printLog("Error = " + e.toString());
                    }

                    // The event is rendered and highlighted before the overlay is hidden, so the
                    // old content never shows.
                    setEventData();
                    eventStatusBtnControl();
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    // On a non-zero code loadingLayout stays visible with the try-again button
                    // inside it.
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }

                getData.stopAPICountDownTimer();
            }

            @Override
            public void onFailure(Throwable throwable) {
                System.out.println("throwable = " + throwable);
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);

                getData.stopAPICountDownTimer();
            }
        });
    }

    /**
     * Create the more button and note button in the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu aMenu) {
        // When canCreateEvent is false the menu is left empty, and any exception while building it
        // is swallowed. Returning true still displays the menu.
        menu = aMenu;

        try {
            System.out.println("canCreateEvent = "+getData.canCreateEvent);

            if(getData.canCreateEvent && menu != null) {
                generateMenu();
            }
        } catch(Exception e) {}

        return true;
    }

    void generateMenu() {
        // Clearing first keeps repeated calls, from onCreate, onCreateOptionsMenu and getFeedById,
        // from duplicating items. Ids 0 and 1 tell the two items apart.
        menu.clear();
        LayoutInflater mInflater = getLayoutInflater();

        // Generate the note button in the action bar.
        MenuItem note = menu.add(Menu.NONE, 0, Menu.NONE, R.string.note).setIcon(R.mipmap.ic_event_detail_note);
        note.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // Generate the more button in the action bar.
        View moreButtonView = mInflater.inflate(R.layout.menu_suggested_pages_layout, null);
        final ImageView moreBtn = (ImageView) moreButtonView.findViewById(R.id.suggestpage_btn);
        moreBtn.setImageResource(R.mipmap.ic_event_detail_more);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreButtonPopOutMenu(moreBtn);
            }
        });
        MenuItem more = menu.add(Menu.NONE, 1, Menu.NONE, "more").setIcon(R.mipmap.ic_event_detail_more);
        more.setActionView(moreButtonView);
        more.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    /**
     * Each tap builds a new PopupMenu anchored to the more icon, inflated from
     * event_detail_button.
     */
    void moreButtonPopOutMenu(View v) {
        if (popup != null) {
            popup = null;
        }
        popup = new PopupMenu(this, v);
        //Inflating the Popup using xml file
        popup.getMenuInflater().inflate(R.menu.event_detail_button, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item1:
                        // Editing needs isEventUser false and a loaded event; without
                        // canCreateEvent the permission dialog appears. EditEventActivity is
                        // started with no extras.
                        if (!isEventUser && getData.eventData != null) {
                            if (getData.canCreateEvent) {
                                startActivity(new Intent(EventDetailActivity.this, EditEventActivity.class));
                            } else {
                                getData.displayPermissionDialog(EventDetailActivity.this);
                            }
                        }
                        break;
                    case R.id.item2:
                        if (!isEventUser && getData.eventData != null) {
                            if (getData.canCreateEvent) {
                                // Hiding asks for confirmation first, and only a confirmed dialog
                                // calls hiddenPost.
                                DialogValidation.showDialog(EventDetailActivity.this, R.string.confirm_delete_this_event, new MyAction() {
                                    @Override
                                    public void onSuccess() {
                                        super.onSuccess();

                                        hiddenPost();
                                    }
                                });
                            } else {
                                getData.displayPermissionDialog(EventDetailActivity.this);
                            }
                        }
                        break;
                }
                // Returning true marks every popup click as consumed, including ids not listed.
                return true;
            }
        });

        popup.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Item 0 is the note item. Its confirmation dialog builds a calendar insert from the
            // event's date and time.
            case 0:
                if (getData.eventData != null) {
                    DialogValidation.showDialog(EventDetailActivity.this, R.string.confirm_note_event_system_calander, new MyAction() {
                        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        @Override
                        public void onSuccess() {
                            super.onSuccess();

                            try {
                                // The deprecated Date getters are used: getYear counts years since
                                // 1900, hence the + 1900, and getMonth is zero-based like
                                // Calendar's month. Example: "2017-03-05" and "09:05:00" give 117
                                // + 1900 = 2017, month 2 (March), day 5, hour 9 and minute 5.
                                Date dateForDateSdf = serverDateFormat.parse(getData.eventData.event.date);
                                Date dateForTimeSdf = serverTimeFormat.parse(getData.eventData.event.time);

                                Calendar beginTime = Calendar.getInstance();
                                beginTime.set(dateForDateSdf.getYear() + 1900, dateForDateSdf.getMonth(), dateForDateSdf.getDate(), dateForTimeSdf.getHours(), dateForTimeSdf.getMinutes());
                                // End receives the same fields as begin, so the calendar entry
                                // starts and ends at the same minute.
                                Calendar endTime = Calendar.getInstance();
                                endTime.set(dateForDateSdf.getYear() + 1900, dateForDateSdf.getMonth(), dateForDateSdf.getDate(), dateForTimeSdf.getHours(), dateForTimeSdf.getMinutes());
                                // ACTION_INSERT on Events.CONTENT_URI opens a calendar app's
                                // editor prefilled with these extras, and the user saves the entry
                                // there. A parse failure or ActivityNotFoundException is caught
                                // and printed.
                                Intent intent = new Intent(Intent.ACTION_INSERT)
                                        .setData(CalendarContract.Events.CONTENT_URI)
                                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis())
                                        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis())
                                        .putExtra(CalendarContract.Events.TITLE, getData.eventData.message)
                                        .putExtra(CalendarContract.Events.DESCRIPTION, getData.eventData.event.details)
                                        .putExtra(CalendarContract.Events.EVENT_LOCATION, getData.eventData.location != null ? getData.eventData.location.address : null);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;
            // The up button does the same as the back key: it finishes and broadcasts
            // ACTION_EVENT_UPDATE with position, which is -1 when the extra was missing.
            case android.R.id.home:
                finish();

                Intent intent = new Intent();
                intent.setAction("ACTION_EVENT_UPDATE");
                intent.putExtra("position", position);
                sendBroadcast(intent);
                break;
        }
        // Returns true for every item, including ids not handled here.
        return true;
    }

    /**
     * Handles the Android back button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super runs first for every key. For back, its result is then ignored: the activity
        // finishes, broadcasts and returns true.
        boolean handled = super.onKeyDown(keyCode, event);

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Close the current window otherwise it will come to this view again
            finish();

            Intent intent = new Intent();
            intent.setAction("ACTION_EVENT_UPDATE");
            intent.putExtra("position", position);
            sendBroadcast(intent);
            return true;
        }

        return handled;
    }
}
