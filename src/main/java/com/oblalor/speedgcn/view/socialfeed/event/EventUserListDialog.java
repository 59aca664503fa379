/*
 * Shows, in a dialog-styled activity, the people whose reply to the current event matches the
 * eventStatus intent extra, and lets the user add or remove each one as a contact. onCreate sizes
 * the window, sets the title and calls listEventUsers, which fills arrayList, the list the adapter
 * draws from. The adapter's button taps lead to contactAdd and contactRemove. These call the
 * service, replace the changed entry in arrayList with the user the reply returns, and broadcast
 * ACTION_REFRESH_USER_LIST. Each request starts the application's API countdown timer with an
 * action that shows an error or retry state, and each reply stops it.
 */
package com.oblalor.speedgcn.view.socialfeed.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JUser;
import com.oblalor.speedgcn.model.json.JUserCover;

import java.util.ArrayList;

public class EventUserListDialog extends Activity {
    AlertDialog.Builder builder;
    EventUserListAdapter adapter;
    /**
     * The adapter is built over this same list, so changes made here appear once
     * notifyDataSetChanged is called.
     */
    ArrayList<JUser> arrayList = new ArrayList<JUser>();
    MyApplication getData;
    SaveData saveData;
    ListView mListView;
    /**
     * Sent to the server as the filter and used to pick the title. A null or blank value means no
     * list is requested.
     */
    String eventStatus;
    TextView mTitle;
    Button mTryAgain;
    LinearLayout mTryAgainLayout;
    RelativeLayout loadingLayout;
    ProgressBar mProgressBar;

    @Override
    public void onCreate (Bundle savedInstanceState) {

        // The no-title feature must be requested before setContentView or Android throws. The
        // transparent background lets the layout draw its own dialog shape.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_event_userlist);

        saveData = new SaveData(EventUserListDialog.this);
        getData = (MyApplication)getApplication();
        // Each dimension is cut by a fifth using integer division: a 1080 by 1920 screen gives
        // 1080-216 = 864 wide and 1920-384 = 1536 high.
        getWindow().setLayout(getData.getScreenW()-getData.getScreenW()/5,getData.getScreenH()-getData.getScreenH()/5);

        eventStatus = getIntent().getStringExtra("eventStatus");

        mTitle = (TextView)findViewById(R.id.title);
        mListView = (ListView) findViewById(R.id.listview);
        mTryAgain = (Button) findViewById(R.id.tryAgain);
        mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);

        // Wires the row buttons to this activity: onExchange adds the contact and onCancel removes
        // it.
        adapter = new EventUserListAdapter(this, arrayList) {

            @Override
            public void onExchange(int position) {
                contactAdd(position);
            }

            @Override
            public void onCancel(int position) {
                contactRemove(position);
            }
        };

        // A switch on a null String throws, so null is mapped to an empty string. Any value other
        // than the three listed leaves the layout's own title.
        switch (eventStatus == null ? "" : eventStatus) {
            case "AGREED":
                mTitle.setText(getString(R.string.people_who_status, getString(R.string.event_status_going)));
                break;
            case "CONSIDERING":
                mTitle.setText(getString(R.string.people_who_status, getString(R.string.event_status_maybe)));
                break;
            case "REJECTED":
                mTitle.setText(getString(R.string.people_who_status, getString(R.string.event_status_not_going)));
                break;
        }

        mTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the retry controls for the spinner before reloading, the reverse of what
                // the failure paths show.
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);

                listEventUsers();
            }
        });

        // Fetches only for a non-blank status. Otherwise the list stays empty and the loading
        // layout stays visible.
        if(eventStatus != null && eventStatus.trim().length() != 0) {
            listEventUsers();
        }
    }

    void listEventUsers() {

        mListView.setAdapter(adapter);

        // Started before the request with an action that shows the retry controls. Every reply
        // path below calls stopAPICountDownTimer.
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });

        // The event id comes from the application's eventData. A data.code of 0 marks success, and
        // any other code is handled like a failure.
        Service.listEventUsers(getData.eventData.id.toString(), eventStatus, new DataHandler<JUserCover>(JUserCover.class) {
            @Override
            public void onSuccess(JUserCover data) {
                if (data.code == 0) {
                    // Clearing first makes a retry replace the entries rather than append to them.
                    arrayList.clear();
                    for (JUser item : data.eventUsers) {
                        arrayList.add(item);
                    }
                    adapter.notifyDataSetChanged();

                    // The loading layout is hidden only on success.
                    loadingLayout.setVisibility(View.GONE);

                } else {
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
     * With no network, a dialog offers to open system settings: the general settings screen above
     * API 13, the wireless settings screen otherwise.
     */
    void contactAdd(final int position) {
        if (!InternetChecking.isNetworkAvailable(this)) {
            DialogValidation.noInternetDialog(this, new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    if (Build.VERSION.SDK_INT > 13) {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    } else {
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }
            });

        } else {
            // The timer action shows the connection error and closes the loading dialog. Both
            // reply callbacks below stop the timer and close the dialog themselves.
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(EventUserListDialog.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
            DialogValidation.loadingShow(this);

            // The user id is read from arrayList at the tapped position when the tap happens.
            Service.contactAdd(arrayList.get(position).userID.toString(), new DataHandler<JUserCover>(JUserCover.class) {
                @Override
                public void onSuccess(JUserCover data) {
                    if (data.code == 0) {
                        // The returned user replaces the entry at the index captured at tap time,
                        // so that row redraws with its new friendStatus and button. This happens
                        // whatever the list holds when the reply arrives.
                        arrayList.set(position, data.juser);
                        adapter.notifyDataSetChanged();

                        // The broadcast carries the sender's simple class name,
                        // EventUserListDialog, in the className extra.
                        Intent intent = new Intent();
                        intent.setAction("ACTION_REFRESH_USER_LIST");
                        intent.putExtra("className", EventUserListDialog.this.getClass().getSimpleName());
                        sendBroadcast(intent);

                    } else {
                        // A non-zero code shows the same connection error as a network failure,
                        // and the list is left unchanged.
                        DialogValidation.showOneButtonDialog(EventUserListDialog.this, R.string.unable_to_connect);
                    }

                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    System.out.println("data error= " + throwable);
                    getData.stopAPICountDownTimer();
                    DialogValidation.showOneButtonDialog(EventUserListDialog.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }

    /**
     * Follows contactAdd step for step but calls Service.contactRemove. Offline handling, timer,
     * loading dialog, list update and broadcast are the same.
     */
    void contactRemove(final int position) {
        if (!InternetChecking.isNetworkAvailable(this)) {
            DialogValidation.noInternetDialog(this, new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    if (Build.VERSION.SDK_INT > 13) {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    } else {
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }
            });

        } else {
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(EventUserListDialog.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
            DialogValidation.loadingShow(this);

            Service.contactRemove(arrayList.get(position).userID.toString(), new DataHandler<JUserCover>(JUserCover.class) {
                @Override
                public void onSuccess(JUserCover data) {
                    if (data.code == 0) {
                        // The tapped entry is swapped for the returned user, so its button shows
                        // whatever status the server now reports.
                        arrayList.set(position, data.juser);
                        adapter.notifyDataSetChanged();

                        Intent intent = new Intent();
                        intent.setAction("ACTION_REFRESH_USER_LIST");
                        intent.putExtra("className", EventUserListDialog.this.getClass().getSimpleName());
                        sendBroadcast(intent);

                    } else {
                        DialogValidation.showOneButtonDialog(EventUserListDialog.this, R.string.unable_to_connect);
                    }

                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    System.out.println("data error= " + throwable);
                    // The timer is stopped before the error dialog, so its own action does not
                    // show a second one.
                    getData.stopAPICountDownTimer();
                    DialogValidation.showOneButtonDialog(EventUserListDialog.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }

}
