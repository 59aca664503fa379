/*
 * Lists a page's notifications in pages of 20 and, for the page owner, shows a switch that toggles
 * notification alerts. onCreate wires the views and calls listPageNotification, which loads page 1
 * into arrayList and, if that page came back full, installs a scroll listener that calls loadMore
 * when the last row comes into view. The two loaders share page, currentSize and the loadAgain
 * flag, so that only one loadMore request runs at a time. Each request first starts a countdown
 * timer whose action shows the same error UI as a failed request, and each response path calls
 * stopAPICountDownTimer.
 */
package com.oblalor.speedgcn.view.page;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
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
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.MyPagesSQL;
import com.oblalor.speedgcn.model.json.JNotificationList;
import com.oblalor.speedgcn.model.json.JNotificationListCover;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.view.page.adapter.PagesNotificationAdapter;

import java.util.ArrayList;

public class PagesNotificationActivity extends MyActivity implements
        View.OnClickListener {
    /**
     * Written on every scroll event as the index of the last visible row.
     */
    private int lastVisibleIndex;
    ListView mListView;
    RelativeLayout loadingLayout;
    PagesNotificationAdapter adapter;
    ArrayList<JNotificationList> arrayList = new ArrayList<>();
    ProgressBar mProgressBar;
    LinearLayout mTryAgainLayout;
    Button mTryAgain;
    String pagesId;
    RelativeLayout mNotificationAlertLayout;
    ImageView mSwitchBtn;
    boolean getNotificationStatus;
    /**
     * Next 1-based page number to request; each successful load increments it.
     */
    int page = 1;
    final int length = 20;
    /**
     * Number of items the list would hold if every page loaded so far had been full, used to
     * detect the last page.
     */
    int currentSize = 0;
    View mFooter;
    /**
     * Gate that stops onScroll from starting a second loadMore while one is in flight; it is
     * cleared on trigger and set again only after a full page arrives.
     */
    boolean loadAgain = true;
    TextView mLoadMoreTryAgain;
    LinearLayout mLoadingLayout;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pages_notificationlist);
        setToolBarsName(R.string.activity_notification);

        pagesId = getIntent().getStringExtra("EXTRA_PAGE_ID");

        mListView = (ListView) findViewById(R.id.listview);
        mNotificationAlertLayout = (RelativeLayout) findViewById(R.id.notification_alert_layout);
        mSwitchBtn = (ImageView) findViewById(R.id.switch_btn);
        mTryAgain = (Button) findViewById(R.id.tryAgain);
        mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        // The footer holds a spinner and a tap-to-retry label; both start hidden and loadMore
        // switches between them.
        mFooter = View.inflate(this, R.layout.footer_load_more, null);
        mLoadingLayout = (LinearLayout) mFooter.findViewById(R.id.loading_layout);
        mLoadMoreTryAgain = (TextView) mFooter.findViewById(R.id.loadmore_tryagain);

        mLoadingLayout.setVisibility(View.GONE);
        mLoadMoreTryAgain.setVisibility(View.GONE);

        adapter = new PagesNotificationAdapter(this, arrayList);

        // Only the page owner can toggle notification alerts
        if (getData.pages != null) {
            // The alert switch is shown only when the page's owner ID equals the signed-in user ID
            // saved in preferences.
            if (getData.pages.users.userID.equals(SaveData.getStringData("PREF_USER_ID"))) {
                mNotificationAlertLayout.setVisibility(View.VISIBLE);
            } else {
                mNotificationAlertLayout.setVisibility(View.GONE);
            }
        } else {
            // With no page data loaded, the switch stays hidden.
            mNotificationAlertLayout.setVisibility(View.GONE);
        }

        mSwitchBtn.setOnClickListener(this);
        mTryAgain.setOnClickListener(this);
        mLoadMoreTryAgain.setOnClickListener(this);

        listPageNotification();
    }

    void updateNotificationAlert() {
        if (!InternetChecking.isNetworkAvailable(this)) {
            getData.noInternetDialog.show();
        } else {
            // If the timer's action runs before the response arrives, it shows the connection
            // error and dismisses the loading dialog.
            getData.startAPICountDownTimer(new MyAction() {

                @Override
                public void onSuccess() {
                    super.onSuccess();

                    DialogValidation.showOneButtonDialog(PagesNotificationActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();

                }
            });

            DialogValidation.loadingShow(this);
            // The request carries only the page ID, so the screen flips its own copy of the state
            // when the server answers with code 0.
            Service.updateNotificationAlert(pagesId, new DataHandler<Transporter>(Transporter.class) {

                @Override
                public void onSuccess(Transporter data) {
                    if (data.code == 0) {
                        if (getNotificationStatus) {
                            getNotificationStatus = false;
                            mSwitchBtn.setImageResource(R.mipmap.ic_switch_off);
                        } else {
                            getNotificationStatus = true;
                            mSwitchBtn.setImageResource(R.mipmap.ic_switch_on);
                        }
                    } else {
                        DialogValidation.showOneButtonDialog(PagesNotificationActivity.this, R.string.unable_to_connect);
                    }

                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    System.out.println("data error= " + throwable);
                    getData.stopAPICountDownTimer();

                    DialogValidation.showOneButtonDialog(PagesNotificationActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }

    /**
     * Resets paging to page 1 and clears the list before filling it, so the same method serves
     * both the first load and the full-screen retry.
     */
    void listPageNotification() {
        page = 1;
        // The footer is removed before it is added so that a retry does not attach a second copy,
        // and it is attached before setAdapter is called.
        mListView.removeFooterView(mFooter);
        mListView.addFooterView(mFooter);
        mListView.setAdapter(adapter);

        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();

                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });

        Service.listPageNotification(pagesId, page, length, new DataHandler<JNotificationListCover>(JNotificationListCover.class) {
            @Override
            public void onSuccess(JNotificationListCover data) {
                if (data.code == 0) {
                    getNotificationStatus = data.getNotification;
                    if (!data.getNotification) {
                        mSwitchBtn.setImageResource(R.mipmap.ic_switch_off);
                    } else {
                        mSwitchBtn.setImageResource(R.mipmap.ic_switch_on);
                    }

                    // The list is replaced rather than appended to, because this is always page 1.
                    arrayList.clear();

                    for (JNotificationList notification : data.notificationList) {
                        arrayList.add(notification);
                    }

                    adapter.notifyDataSetChanged();

                    page++;

                    // Example: if the first page returns 20 items, currentSize becomes 20 and 20
                    // is not less than 20, so the scroll listener is installed; if it returns 13
                    // items, the footer is removed and no listener is set.
                    currentSize = currentSize + length;

                    // A short page means there is nothing more to load
                    if (arrayList.size() < currentSize) {
                        mListView.removeFooterView(mFooter);
                    } else {

                        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {

                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                lastVisibleIndex = (firstVisibleItem + visibleItemCount) - 1;
                                // totalItemCount includes the footer, so with 20 rows plus the
                                // footer the load starts once firstVisibleItem plus
                                // visibleItemCount reaches 21.
                                if (((firstVisibleItem + visibleItemCount) == totalItemCount) && (totalItemCount > 0)) {
                                    if (loadAgain) {
                                        // onScroll fires many times during one fling, so the flag
                                        // is cleared before the call so that loadMore starts only
                                        // once.
                                        loadAgain = false;
                                        loadMore();
                                    }
                                }
                            }
                        });

                    }


                    loadingLayout.setVisibility(View.GONE);

                    // After a successful load, the unread count stored locally for this page and
                    // user is cleared, and a broadcast announces this to any registered receiver.
                    pagesSQL = MyPagesSQL.getDataByPagesId(pagesId, SaveData.getStringData("PREF_USER_ID"));
                    MyPagesSQL.cleanNotificationCount(pagesSQL);

                    Intent intent = new Intent();
                    intent.setAction("ACTION_CLEAN_NOTIFICATION_UNREAD_COUNT");
                    sendBroadcast(intent);
                } else {
                    // A non-zero code shows the same full-screen retry as a network failure.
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

    /**
     * Requests the page number held in page and appends the results; a failed request leaves
     * loadAgain false, so only a tap on the footer's retry label starts loading again.
     */
    void loadMore() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadMoreTryAgain.setVisibility(View.GONE);

        getData.startAPICountDownTimer(new MyAction() {

            @Override
            public void onSuccess() {
                super.onSuccess();

                mLoadingLayout.setVisibility(View.GONE);
                mLoadMoreTryAgain.setVisibility(View.VISIBLE);
            }
        });

        Service.listPageNotification(pagesId, page, length, new DataHandler<JNotificationListCover>(JNotificationListCover.class) {

            @Override
            public void onSuccess(JNotificationListCover data) {
                if (data.code == 0) {
                    for (JNotificationList notification : data.notificationList) {
                        arrayList.add(notification);
                    }

                    adapter.notifyDataSetChanged();

                    page++;

                    // Example: after two full pages currentSize is 40; if the third page holds 5
                    // items, 45 is less than 60, so loading stops, the footer is removed and the
                    // scroll listener is cleared.
                    currentSize = currentSize + length;

                    if (arrayList.size() < currentSize) {
                        loadAgain = false;
                        mListView.removeFooterView(mFooter);
                        System.out.println("removeed");
                        mListView.setOnScrollListener(null);
                    } else {
                        // A full page re-arms the scroll trigger for the next page.
                        loadAgain = true;
                    }

                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mLoadMoreTryAgain.setVisibility(View.GONE);
                } else {
                    mLoadingLayout.setVisibility(View.GONE);
                    mLoadMoreTryAgain.setVisibility(View.VISIBLE);
                }

                getData.stopAPICountDownTimer();
            }

            @Override
            public void onFailure(Throwable throwable) {
                mLoadingLayout.setVisibility(View.GONE);
                mLoadMoreTryAgain.setVisibility(View.VISIBLE);
                getData.stopAPICountDownTimer();
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.switch_btn:
                // Users without edit rights get the permission dialog instead of a toggle request.
                if (getData.canEditPage) {
                    updateNotificationAlert();
                } else {
                    getData.displayPermissionDialog(this);
                }
                break;

            case R.id.loadmore_tryagain:
                loadMore();
                break;
            // Hides the retry panel, shows the spinner and reloads from page 1.
            case R.id.tryAgain:
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                listPageNotification();
                break;

            default:
                break;
        }
    }
}
