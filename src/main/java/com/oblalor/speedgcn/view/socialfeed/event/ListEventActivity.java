/*
 * Shows a page's events as a paged list that the user can filter by all, upcoming or passed, and
 * answer with going, maybe or not going. listPageEvents loads the first page for the current
 * filter into arrayList, copies it into getData.eventDataList, and installs a scroll listener that
 * calls loadMore whenever the reply carries a pagination cursor. Every request starts getData's
 * countdown timer, whose action shows a retry control, and every reply path stops it. Tapping a
 * row stores the event in getData.eventData for EventDetailActivity, and an ACTION_EVENT_UPDATE
 * broadcast later copies that object's event back into the row. Decision changes are posted to the
 * service and then shown locally by moving one unit between the three attendance counters.
 */
package com.oblalor.speedgcn.view.socialfeed.event;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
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
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JSocialFeed;
import com.oblalor.speedgcn.model.json.SocialFeedCovers;
import com.oblalor.speedgcn.model.json.Transporter;

import java.util.ArrayList;

public class ListEventActivity extends MyActivity implements View.OnClickListener {
    /**
     * Decision values sent to Service.updateEventDecision and compared with event.decision and
     * with the status the adapter reports through onEventStatusChange.
     */
    public final static String EVENT_STATUS_GOING = "AGREED";
    public final static String EVENT_STATUS_MAYBE = "CONSIDERING";
    public final static String EVENT_STATUS_NOT_GOING = "REJECTED";

    TextView mFilter;
    ImageView mFilterArrow;
    LinearLayout mFilterListLayout;
    TextView mAllEventBtn;
    TextView mUpcomingEventBtn;
    TextView mPassEventBtn;
    View mBlackPage;
    TextView mLoadMoreTryAgain;
    LinearLayout mLoadingLayout;
    /**
     * Footer row holding the load-more spinner and the load-more retry text; it is detached once a
     * reply carries no further cursor.
     */
    View mFooter;
    ProgressBar mProgressBar;

    /**
     * Full-screen retry control for the first page, shown when the first request fails, returns a
     * non-zero code, or the countdown timer's action runs.
     */
    Button mTryAgain;
    LinearLayout mTryAgainLayout;
    /**
     * Covers the list while the first page loads; it is hidden only on a reply with code 0.
     */
    RelativeLayout loadingLayout;

    boolean isUserView;
    ListEventAdapter adapter;
    ListView mListView;
    /**
     * Rows shown by the adapter; each load also adds the same objects to getData.eventDataList, so
     * the two are cleared and appended together.
     */
    ArrayList<JSocialFeed> arrayList = new ArrayList<>();
    /**
     * Tracks whether the filter drop-down is open, so a tap on the filter label can toggle it.
     */
    boolean isOpenedFilterList;
    /**
     * Guard for infinite scroll: cleared when a load-more starts so repeated onScroll callbacks
     * send no duplicate request, and set again only when a reply carries a new cursor.
     */
    boolean loadAgain = true;

    /**
     * Index of the last visible list item, recomputed on every scroll callback.
     */
    private int lastVisibleIndex;
    /**
     * Page size sent with the first-page request; later pages are fetched by the pagination cursor
     * alone.
     */
    final int length = 10;

    PopupMenu popup;

    /**
     * Filter values sent as the display mode of the first-page request; currentDisplayBy holds one
     * of them and starts as all.
     */
    final String DISPLAY_BY_ALL = "all";
    final String DISPLAY_BY_UPCOMING = "upcoming";
    final String DISPLAY_BY_PASSED = "passed";
    String currentDisplayBy;
    /**
     * pagination is the cursor from the last successful reply and is passed to loadMore; pageId
     * comes from the launching intent and is only forwarded to CreateEventActivity.
     */
    String pagination,pageId;

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("ONDESTROY");
        // The exception is swallowed because unregisterReceiver throws IllegalArgumentException
        // for a receiver that is not registered.
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Set once the receiver is registered, so a later onResume does not register it a second time.
     */
    private boolean receiverRegistered;
    /**
     * Keeps the list in step with other screens: ACTION_EVENT_UPDATE with a position copies the
     * event held in getData.eventData into that row, without one it reloads the first page, and
     * ACTION_NEW_FEED_LIST_REFRESH always reloads.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_EVENT_UPDATE":
                    // -1 is the default when the sender put no position; it selects a full reload
                    // instead of a single-row update.
                    int position = intent.getIntExtra("position", -1);
                    if (position != -1) {
                        // Relies on getData.eventData being the object onViewClick stored for this
                        // row, and on the position still pointing at the same item in arrayList.
                        arrayList.get(position).event = getData.eventData.event;
                        adapter.notifyDataSetChanged();
                    } else {
                        listPageEvents();
                    }
                    break;
                case "ACTION_NEW_FEED_LIST_REFRESH":
                    listPageEvents();
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Registration happens on every resume, but the receiverRegistered flag lets it happen
        // only once over the activity's life.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_NEW_FEED_LIST_REFRESH");
        filter.addAction("ACTION_EVENT_UPDATE");
        try {
            if (broadcastReceiver != null && !receiverRegistered) {
                registerReceiver(broadcastReceiver, filter);
                receiverRegistered = true;
            }
        } catch (Exception e) {
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window and the inflated views pick it up.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_event);
        setToolBarsName(R.string.event);

        // isUserView is only forwarded to the detail and calendar screens; it does not change how
        // this list loads.
        isUserView = getIntent().getBooleanExtra("isUserView", false);
        pageId = getIntent().getStringExtra("EXTRA_PAGE_ID");
        System.out.println("isUserView = " + isUserView);


        mListView = (ListView) findViewById(R.id.listview);

        mFilter = (TextView) findViewById(R.id.filter);
        mFilterArrow = (ImageView) findViewById(R.id.filter_arrow);
        mFilterListLayout = (LinearLayout) findViewById(R.id.filter_list_layout);
        mAllEventBtn = (TextView) findViewById(R.id.all_event_btn);
        mUpcomingEventBtn = (TextView) findViewById(R.id.upcoming_event_btn);
        mPassEventBtn = (TextView) findViewById(R.id.pass_event_btn);
        mBlackPage = findViewById(R.id.blackPage);
        mTryAgain = (Button) findViewById(R.id.tryAgain);
        mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);

        // Inflated without a parent so listPageEvents and loadMore can attach and detach it as a
        // ListView footer.
        mFooter = View.inflate(this, R.layout.footer_load_more, null);
        mLoadingLayout = (LinearLayout) mFooter.findViewById(R.id.loading_layout);
        mLoadMoreTryAgain = (TextView) mFooter.findViewById(R.id.loadmore_tryagain);


        // Both footer states start hidden; loadMore reveals the spinner, and the failure paths
        // swap it for the retry text.
        mLoadingLayout.setVisibility(View.GONE);
        mLoadMoreTryAgain.setVisibility(View.GONE);

        mFilter.setOnClickListener(this);
        mAllEventBtn.setOnClickListener(this);
        mUpcomingEventBtn.setOnClickListener(this);
        mPassEventBtn.setOnClickListener(this);

        mBlackPage.setOnClickListener(this);

        mTryAgain.setOnClickListener(this);
        mLoadMoreTryAgain.setOnClickListener(this);

        // The drop-down has not been laid out yet, so closeFilterList reads a measured height of
        // zero and simply makes it GONE when its animation ends.
        currentDisplayBy = DISPLAY_BY_ALL;
        mFilter.setText(R.string.all_event);
        closeFilterList(mFilterListLayout);

        // A row tap stores the selected event in getData.eventData before opening the detail
        // screen, and the position extra lets that screen's update broadcast find the row again.
        adapter = new ListEventAdapter(this, arrayList) {
            @Override
            public void onViewClick(int position) {
                getData.eventData = ListEventActivity.this.arrayList.get(position);
                Intent intent = new Intent(ListEventActivity.this, EventDetailActivity.class);
                intent.putExtra("eventName", ListEventActivity.this.arrayList.get(position).message);
                intent.putExtra("position", position);
                intent.putExtra("isUserView", ListEventActivity.this.isUserView);
                startActivity(intent);
            }

            @Override
            public void onEventStatusChange(int position, String status) {
                updateEventDecision(position, status);
            }
        };

        // Starts the first-page request at once; the loading layout stays over the list until a
        // successful reply.
        listPageEvents();
    }

    @Override
    public void onClick(View v) {
        // Filter choices always update the label and close the drop-down, but reload only when the
        // choice differs from currentDisplayBy, so picking the current filter sends no request.
        switch (v.getId()) {
            case R.id.blackPage:
                closeFilterList(mFilterListLayout);
                break;
            case R.id.filter:
                if (!isOpenedFilterList) {
                    openFilterList(mFilterListLayout);
                } else {
                    closeFilterList(mFilterListLayout);
                }
                break;
            case R.id.all_event_btn:
                mFilter.setText(R.string.all_event);
                closeFilterList(mFilterListLayout);
                if(!currentDisplayBy.equals(DISPLAY_BY_ALL)) {
                    currentDisplayBy = DISPLAY_BY_ALL;
                    listPageEvents();
                }
                break;
            case R.id.upcoming_event_btn:
                mFilter.setText(R.string.upcoming_event);
                closeFilterList(mFilterListLayout);
                if(!currentDisplayBy.equals(DISPLAY_BY_UPCOMING)) {
                    currentDisplayBy = DISPLAY_BY_UPCOMING;
                    listPageEvents();
                }
                break;
            case R.id.pass_event_btn:
                mFilter.setText(R.string.pass_event);
                closeFilterList(mFilterListLayout);
                if(!currentDisplayBy.equals(DISPLAY_BY_PASSED)) {
                    currentDisplayBy = DISPLAY_BY_PASSED;
                    listPageEvents();
                }
                break;
            // Retries the failed page with the cursor saved from the last successful reply.
            case R.id.loadmore_tryagain:
                loadMore(pagination);
                break;
            // Swaps the retry control back to the progress bar before reloading the first page.
            case R.id.tryAgain:
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                listPageEvents();
                break;
        }
    }

    /**
     * Expands the drop-down from zero to its measured height over 300 ms, while the arrow plays
     * its rotate animation and the dark overlay appears to catch taps outside.
     */
    void openFilterList(final View v) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim
                .event_list_arrow_rotate_end);
        mFilterArrow.startAnimation(animation);
        isOpenedFilterList = true;
        mBlackPage.setVisibility(View.VISIBLE);

        // Measured first because the view may be GONE with no laid-out height; the result is the
        // height the expansion grows to.
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        // Reset to 0 before showing, so the first frame does not flash the full list and any
        // height left by a previous collapse is discarded.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // With a target of 300 px, interpolatedTime 0.5 gives 150; on the final frame the
                // height becomes WRAP_CONTENT so later content changes are not clipped to the
                // measured size.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(300);
        v.startAnimation(a);
    }

    /**
     * Reverse of openFilterList: clears the open flag and hides the overlay at once, then shrinks
     * the view from its current measured height.
     */
    void closeFilterList(final View v) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim
                .event_list_arrow_rotate_start);
        mFilterArrow.startAnimation(animation);
        isOpenedFilterList = false;
        mBlackPage.setVisibility(View.GONE);

        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // With an initial height of 300 px, interpolatedTime 0.25 gives 300 - 75 =
                    // 225; on the last frame the view is made GONE instead.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight *
                            interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(300);
        v.startAnimation(a);
    }

    /**
     * Reloads the first page for the current filter; only a reply with code 0 replaces arrayList
     * and getData.eventDataList.
     */
    void listPageEvents() {
        loadingLayout.setVisibility(View.VISIBLE);
        // Before API 19 a ListView accepts addFooterView only while no adapter is set, so the
        // adapter is detached, the footer added, and the adapter set again; removing it first
        // keeps the footer from being added twice.
        mListView.removeFooterView(mFooter);
        mListView.setAdapter(null);
        mListView.addFooterView(mFooter);
        mListView.setAdapter(adapter);
        // The timer's action shows the retry control; every reply path below calls
        // stopAPICountDownTimer.
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
        Service.listPageEvents(getData.pages.id.toString(), length, currentDisplayBy, new DataHandler<SocialFeedCovers>(SocialFeedCovers.class) {
            @Override
            public void onSuccess(SocialFeedCovers feedCovers) {
                // A code of 0 marks success; any other code is handled like a failure and shows
                // the retry control.
                if (feedCovers.code == 0) {
                    arrayList.clear();
                    getData.eventDataList.clear();
                    for (JSocialFeed sf : feedCovers.data) {
                        arrayList.add(sf);
                        getData.eventDataList.add(sf);
                    }
                    adapter.notifyDataSetChanged();
                    // A null or blank cursor means this is the last page, so the scroll listener
                    // and footer are removed; otherwise a listener is installed that uses the
                    // saved cursor.
                    if (feedCovers.pagination != null && feedCovers.pagination.trim().length() != 0) {
                        pagination = feedCovers.pagination;
                        loadAgain = true;
                        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {

                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int
                                    visibleItemCount, int totalItemCount) {
                                lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
                                // Fires when the last visible row is the last row; totalItemCount
                                // counts the footer, so with 11 rows and rows 5 to 10 visible, 5 +
                                // 6 == 11 triggers a load. loadAgain is cleared first so further
                                // scroll events wait for the reply.
                                if ((firstVisibleItem + visibleItemCount == totalItemCount) &&
                                        (totalItemCount > 0) && loadAgain) {
                                    loadAgain = false;
                                    loadMore(pagination);
                                }
                            }
                        });
                    } else {
                        mListView.setOnScrollListener(null);
                        mListView.removeFooterView(mFooter);
                    }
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
     * Appends the next page: substring(1) drops the cursor's first character and spaces become
     * %20, so a cursor xab c is sent as ab%20c; the cursor must be non-null.
     */
    void loadMore(final String pagination) {
        String feedCoverPagination = pagination.substring(1).replaceAll(" ", "%20");

        // Shows the footer spinner and hides the footer retry text while the request runs.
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
        Service.getNewFeed(feedCoverPagination, new DataHandler<SocialFeedCovers>
                (SocialFeedCovers.class) {
            @Override
            public void onSuccess(SocialFeedCovers feedCovers) {
                // Appends to both lists without clearing, so arrayList and getData.eventDataList
                // stay the same length.
                if (feedCovers.code == 0) {
                    for (JSocialFeed sf : feedCovers.data) {
                        arrayList.add(sf);
                        getData.eventDataList.add(sf);
                    }
                    adapter.notifyDataSetChanged();
                    // A new cursor re-arms the scroll listener through loadAgain; a missing one
                    // leaves loadAgain false and removes the footer, so no further page is
                    // requested.
                    if (feedCovers.pagination != null && feedCovers.pagination.trim()
                            .length() != 0) {
                        ListEventActivity.this.pagination = feedCovers.pagination;
                        loadAgain = true;
                    } else {
                        loadAgain = false;
                        mListView.removeFooterView(mFooter);
                    }
                    adapter.notifyDataSetChanged();
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mLoadMoreTryAgain.setVisibility(View.GONE);
                } else {
                    // A non-zero code shows the footer retry text, whose click calls loadMore
                    // again with the unchanged cursor.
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
    /**
     * With no network it shows the shared no-internet dialog and sends nothing; otherwise it shows
     * a loading dialog, posts the new status for the row's event, and on code 0 updates the counts
     * locally instead of reloading.
     */
    void updateEventDecision(final int position, final String status) {
        if (!InternetChecking.isNetworkAvailable(this)) {
            getData.noInternetDialog.show();
        } else {
            // If the timer's action runs, it closes the loading dialog and shows the connection
            // error.
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.loadingDismiss();
                    DialogValidation.showOneButtonDialog(ListEventActivity.this, R.string.unable_to_connect);
                }
            });
            DialogValidation.loadingShow(ListEventActivity.this);
            Service.updateEventDecision(arrayList.get(position).id.toString(), status, new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter transporter) {
                    // Only a code 0 reply changes local state; the counts are adjusted before the
                    // decision field is overwritten, because the switch reads the old decision.
                    if (transporter.code == 0) {
                        // Move the attendance count from the previous decision to the new one
                        switch (arrayList.get(position).event.decision) {
                            // Example: moving from going to maybe with 7 agreed and 4 considering
                            // leaves 6 and 5. Choosing the status already held matches no inner
                            // case, so the counts stay as they were.
                            case EVENT_STATUS_GOING:
                                switch (status) {
                                    case EVENT_STATUS_MAYBE:
                                        arrayList.get(position).event.totalAgreed--;
                                        arrayList.get(position).event.totalConsidering++;
                                        break;
                                    case EVENT_STATUS_NOT_GOING:
                                        arrayList.get(position).event.totalAgreed--;
                                        arrayList.get(position).event.totalRejected++;
                                        break;
                                }
                                break;
                            case EVENT_STATUS_MAYBE:
                                switch (status) {
                                    case EVENT_STATUS_GOING:
                                        arrayList.get(position).event.totalConsidering--;
                                        arrayList.get(position).event.totalAgreed++;
                                        break;
                                    case EVENT_STATUS_NOT_GOING:
                                        arrayList.get(position).event.totalConsidering--;
                                        arrayList.get(position).event.totalRejected++;
                                        break;
                                }
                                break;
                            case EVENT_STATUS_NOT_GOING:
                                switch (status) {
                                    case EVENT_STATUS_GOING:
                                        arrayList.get(position).event.totalRejected--;
                                        arrayList.get(position).event.totalAgreed++;
                                        break;
                                    case EVENT_STATUS_MAYBE:
                                        arrayList.get(position).event.totalRejected--;
                                        arrayList.get(position).event.totalConsidering++;
                                        break;
                                }
                                break;
                            // Any other previous decision, such as none yet, has no counter to
                            // lower, so only the new status's counter rises.
                            default:
                                switch (status) {
                                    case EVENT_STATUS_GOING:
                                        arrayList.get(position).event.totalAgreed++;
                                        break;
                                    case EVENT_STATUS_MAYBE:
                                        arrayList.get(position).event.totalConsidering++;
                                        break;
                                    case EVENT_STATUS_NOT_GOING:
                                        arrayList.get(position).event.totalRejected++;
                                        break;
                                }
                                break;
                        }
                        arrayList.get(position).event.decision = status;
                        adapter.notifyDataSetChanged();
                    } else {
                        DialogValidation.showOneButtonDialog(ListEventActivity.this, R.string.unable_to_connect);
                    }
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();

                }
                // Leaves the row untouched; the counts and decision change only on a successful
                // reply.
                @Override
                public void onFailure(Throwable throwable) {
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                    DialogValidation.showOneButtonDialog(ListEventActivity.this, R.string.unable_to_connect);
                }
            });
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.list_event_button, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // The calendar screen receives isUserView and the create screen receives pageId; any other
        // item id finishes the activity.
        switch (item.getItemId()){
            case R.id.calander:
                intent = new Intent(this, CalendarEventActivity.class);
                intent.putExtra("isUserView", isUserView);
                startActivity(intent);
                break;
            case R.id.create_event:
                intent = new Intent(this, CreateEventActivity.class);
                intent.putExtra("EXTRA_PAGE_ID", pageId);
                startActivity(intent);
                break;
            default:
                finish();
                break;

        }
        return true;
    }
}
