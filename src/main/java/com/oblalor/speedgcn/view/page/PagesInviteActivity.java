/*
 * Shows a paged list of page join and like invitations and lets the user accept one, reject one or
 * open its page. pageInviteRequestList fetches page 0 with 20 rows and replaces arrayList. While
 * rows keep arriving in full pages, a scroll listener calls loadMore, which appends the next page.
 * The fields page, currentSize and loadAgain carry the paging state between these calls. Accepting
 * marks a row as followed, rejecting removes it, and the adapter redraws from the same list. A
 * receiver registered in onResume reloads on ACTION_REFRESH_JOIN_LIKE_LIST, and each successful
 * first load broadcasts ACTION_CLEAN_PAGES_INVITE_UNREAD_COUNT.
 */
package com.oblalor.speedgcn.view.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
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
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JPageInviteRequest;
import com.oblalor.speedgcn.model.json.JPageInviteRequestCover;
import com.oblalor.speedgcn.model.json.JPages;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.view.gb.page.GBUserTimelineActivity;
import com.oblalor.speedgcn.view.gb.page.MyGBPageDetailActivity;
import com.oblalor.speedgcn.view.page.adapter.PagesInviteAdapter;
import com.oblalor.speedgcn.view.socialfeed.home.UserTimelineActivity;

import java.util.ArrayList;

public class PagesInviteActivity extends MyActivity implements View.OnClickListener{
    ListView mListView;
    PagesInviteAdapter adapter;
    Button mTryAgain;
    LinearLayout mTryAgainLayout;
    ProgressBar mProgressBar;
    RelativeLayout loadingLayout;
    View mFooter;
    LinearLayout mLoadingLayout;
    TextView mLoadMoreTryAgain;
    private int lastVisibleIndex;

    /**
     * Guards registerReceiver so that a later onResume does not register the same receiver again.
     * It is set once and never reset in this class.
     */
    private boolean receiverRegistered;
    /**
     * On the refresh action it reloads from page 0, which clears the current rows and resets the
     * paging state.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_REFRESH_JOIN_LIKE_LIST": {
                    pageInviteRequestList();
                    break;
                }
            }
        }
    };

    /**
     * Backing list handed to the adapter. Every change here is followed by
     * adapter.notifyDataSetChanged so the rows on screen match it.
     */
    ArrayList<JPageInviteRequest> arrayList = new ArrayList<>();

    /**
     * Index of the next page to request. It is set or incremented only after a response with code 0.
     */
    int page = 0;
    /**
     * Page size sent with every list request. currentSize also grows by this amount for each page
     * accepted.
     */
    final int length = 20;
    /**
     * Rows there would be if every page so far had been full, less rejected rows. Comparing it with arrayList.size()
     * shows whether the last page was short.
     */
    int currentSize = 0;
    /**
     * Lets onScroll start only one loadMore at a time. It is cleared before each call and set back
     * to true only after a full page arrives.
     */
    boolean loadAgain = true;

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped in try because unregistering a receiver that was never registered throws.
            // The exception is ignored.
            unregisterReceiver(broadcastReceiver);
        }catch (Exception e){

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_REFRESH_JOIN_LIKE_LIST");
        try {
            if (!receiverRegistered) {
                registerReceiver(broadcastReceiver, intentFilter);
                receiverRegistered = true;
            }
        }catch (Exception e){

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so that the inflated
        // views use it.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pages_invite);


        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mActionBarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mActionBarTitle.setText(getString(R.string.joined_liked_pages_notification));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(null);


        mListView = (ListView) findViewById(R.id.listview);
        mTryAgain = (Button) findViewById(R.id.tryAgain);
        mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);

        // The load-more footer is inflated once and reused. pageInviteRequestList detaches it and
        // attaches it again on each reload.
        mFooter = View.inflate(this, R.layout.footer_load_more, null);
        mLoadingLayout = (LinearLayout) mFooter.findViewById(R.id.loading_layout);
        mLoadMoreTryAgain = (TextView) mFooter.findViewById(R.id.loadmore_tryagain);

        // Both footer parts stay hidden until loadMore shows the spinner or a failed reply shows
        // the retry text.
        mLoadingLayout.setVisibility(View.GONE);
        mLoadMoreTryAgain.setVisibility(View.GONE);

        // The adapter is given the same arrayList instance, so rows added or removed by the
        // network callbacks appear on the next notifyDataSetChanged.
        adapter = new PagesInviteAdapter(this, arrayList){
            @Override
            public void onViewClick(int position) {

                JPages pages = arrayList.get(position).pages;
                getData.isPagesSQL = false;
                getData.pages = pages;

                Intent intent = null;
                // Routing depends on two things: whether the current user owns the page or holds a
                // member type, and whether pageType is non-blank. Owners and members go to a
                // detail screen, everyone else to a timeline. For example, a pageType of "  "
                // trims to empty, so an owner lands on MyPageDetailActivity.
                if (pages.users.userID.equals(SaveData.getStringData("PREF_USER_ID"))) {
                    if (pages.pageType != null && pages.pageType.trim().length() != 0)
                        intent = new Intent(PagesInviteActivity.this, MyGBPageDetailActivity.class);
                    else
                        intent = new Intent(PagesInviteActivity.this, MyPageDetailActivity.class);
                } else if (pages.userPermission != null && pages.userPermission.memberType != null) {
                    if (pages.pageType != null && pages.pageType.trim().length() != 0)
                        intent = new Intent(PagesInviteActivity.this, MyGBPageDetailActivity.class);
                    else
                        intent = new Intent(PagesInviteActivity.this, MyPageDetailActivity.class);
                } else {
                    if (pages.pageType != null && pages.pageType.trim().length() != 0) {
                        intent = new Intent(PagesInviteActivity.this, GBUserTimelineActivity.class);
                    } else {
                        intent = new Intent(PagesInviteActivity.this, UserTimelineActivity.class);
                    }
                }

                if (intent != null) {
                    // Both extras pass through String.valueOf, so a null accountName arrives as
                    // the text "null".
                    intent.putExtra("EXTRA_PAGE_ID", String.valueOf(pages.id));
                    intent.putExtra("EXTRA_PAGE_NAME", String.valueOf(pages.accountName));
                    startActivity(intent);
                }

            }

            @Override
            public void onReject(final int position) {
                rejectJoinInvitation(position);
            }

            @Override
            public void onAccept(final int position) {
                // An unfollowed row triggers the accept request. An already followed row opens its
                // page instead.
                if (!arrayList.get(position).pages.isFollowed) {
                    acceptJoinInvitation(position);
                } else {

                    JPages pages = arrayList.get(position).pages;
                    getData.isPagesSQL = false;
                    getData.pages = pages;

                    Intent intent = null;
                    // This branch has no owner check, and it tests pageType with an exact match on
                    // "GOLDENBELL" rather than non-blank. For example, "goldenbell" in lower case
                    // goes to MyPageDetailActivity or UserTimelineActivity.
                    if (pages.userPermission != null && pages.userPermission.memberType != null) {
                        if (pages.pageType != null && pages.pageType.equals("GOLDENBELL"))
                            intent = new Intent(PagesInviteActivity.this, MyGBPageDetailActivity.class);
                        else
                            intent = new Intent(PagesInviteActivity.this, MyPageDetailActivity.class);
                    } else {
                        if (pages.pageType != null && pages.pageType.equals("GOLDENBELL")) {
                            intent = new Intent(PagesInviteActivity.this, GBUserTimelineActivity.class);
                        } else {
                            intent = new Intent(PagesInviteActivity.this, UserTimelineActivity.class);
                        }
                    }

                    if (intent != null) {
                        intent.putExtra("EXTRA_PAGE_ID", String.valueOf(pages.id));
                        intent.putExtra("EXTRA_PAGE_NAME", String.valueOf(pages.accountName));
                        startActivity(intent);
                    }

                }
            }
        };



        mTryAgain.setOnClickListener(this);
        mLoadMoreTryAgain.setOnClickListener(this);

        pageInviteRequestList();

    }

    /**
     * Sends the accept for the row at position. On code 0 it sets pages.isFollowed, so the next
     * tap on accept opens the page instead of sending again.
     */
    void acceptJoinInvitation(final int position) {
        // With no network it shows the no-internet dialog and returns before the timer starts or
        // the loading dialog appears.
        if (!InternetChecking.isNetworkAvailable(this)) {
            getData.noInternetDialog.show();
            return;
        }
        // The action passed here shows the unable-to-connect dialog and dismisses loading. Each
        // reply path below calls stopAPICountDownTimer.
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                DialogValidation.showOneButtonDialog(PagesInviteActivity.this, R.string.unable_to_connect);
                DialogValidation.loadingDismiss();
            }
        });
        DialogValidation.loadingShow(this);
        // pageJoinRequestID must be non-null because toString is called on it. The row is kept, so
        // the reply marks it even if the list changed meanwhile.
        final JPageInviteRequest request = arrayList.get(position);
        Service.acceptJoinInvitation(request.pageJoinRequestID.toString(), new DataHandler<Transporter>(Transporter.class) {
            @Override
            public void onSuccess(Transporter data) {

                // A non-zero code leaves the row unchanged and shows the same dialog as a failed
                // request.
                if (data.code == 0) {
                    request.pages.isFollowed = true;
                    adapter.notifyDataSetChanged();
                } else {
                    DialogValidation.showOneButtonDialog(PagesInviteActivity.this, R.string.unable_to_connect);
                }
                getData.stopAPICountDownTimer();
                DialogValidation.loadingDismiss();
            }

            @Override
            public void onFailure(Throwable throwable) {
                System.out.println("data error= " + throwable);
                getData.stopAPICountDownTimer();
                DialogValidation.showOneButtonDialog(PagesInviteActivity.this, R.string.unable_to_connect);
                DialogValidation.loadingDismiss();
            }
        });
    }

    /**
     * Sends the reject for the row at position and, on code 0, removes that row from the list.
     */
    void rejectJoinInvitation(final int position) {
        if (!InternetChecking.isNetworkAvailable(this)) {
            getData.noInternetDialog.show();
            return;
        }
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                DialogValidation.showOneButtonDialog(PagesInviteActivity.this, R.string.unable_to_connect);
                DialogValidation.loadingDismiss();
            }
        });
        DialogValidation.loadingShow(this);
        // The row object is kept rather than the index, so a list that shifted during the request
        // still loses the right row.
        final JPageInviteRequest request = arrayList.get(position);
        Service.rejectJoinInvitation(request.pageJoinRequestID.toString(), new DataHandler<Transporter>(Transporter.class) {
            @Override
            public void onSuccess(Transporter data) {

                if (data.code == 0) {
                    // remove returns false if a reload already dropped the row, and then
                    // currentSize is left alone. For example, after a first page of 20, rejecting
                    // one gives size 19 and currentSize 19, which stay equal, so more pages are
                    // still expected.
                    if (arrayList.remove(request))
                        currentSize--;
                    adapter.notifyDataSetChanged();
                } else {
                    DialogValidation.showOneButtonDialog(PagesInviteActivity.this, R.string.unable_to_connect);
                }
                getData.stopAPICountDownTimer();
                DialogValidation.loadingDismiss();
            }

            @Override
            public void onFailure(final Throwable throwable) {
                System.out.println("data error= " + throwable);
                getData.stopAPICountDownTimer();
                DialogValidation.showOneButtonDialog(PagesInviteActivity.this, R.string.unable_to_connect);
                DialogValidation.loadingDismiss();
            }
        });
    }

    /**
     * Loads the first page and resets the list and the paging state. It runs at creation, on the
     * refresh broadcast and from the tryAgain button.
     */
    void pageInviteRequestList() {
        // Removing the footer before adding it keeps exactly one footer attached across reloads.
        // setAdapter is called after the footer is added.
        mListView.removeFooterView(mFooter);
        mListView.addFooterView(mFooter);
        mListView.setAdapter(adapter);

        // If this action fires, it shows the full-screen try-again layout in place of the progress
        // bar.
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });

        // Always requests index 0. Later pages go through loadMore using the page field.
        Service.pageInviteRequestList(0, length, new DataHandler<JPageInviteRequestCover>(JPageInviteRequestCover.class) {
            @Override
            public void onSuccess(JPageInviteRequestCover data) {

                if (data.code == 0) {
                    // Replaces the old rows instead of appending to them. page becomes 1, so the
                    // next loadMore asks for the second page.
                    arrayList.clear();
                    for (JPageInviteRequest pageInviteRequest : data.pageInviteRequestList) {
                        arrayList.add(pageInviteRequest);
                    }
                    adapter.notifyDataSetChanged();
                    page = 1;
                    loadAgain = true;
                    currentSize = length;
                    // A short page means there is nothing more to load
                    if (arrayList.size() < currentSize)
                        mListView.removeFooterView(mFooter);
                    else
                        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {

                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;

                                // totalItemCount includes the footer, so this fires once the
                                // footer is in view. For example, 20 rows plus the footer make 21
                                // items, and with firstVisibleItem 12 and visibleItemCount 9 the
                                // sum is 21, so loadMore runs.
                                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                                    if (loadAgain) {
                                        loadAgain = false;
                                        loadMore();
                                    }
                                }
                            }
                        });

                    // The unread-count broadcast is sent only after a reply with code 0.
                    Intent intent = new Intent();
                    intent.setAction("ACTION_CLEAN_PAGES_INVITE_UNREAD_COUNT");
                    sendBroadcast(intent);

                    // loadingLayout is hidden only here. A bad code or a failure shows the
                    // try-again layout instead.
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
     * Requests the page at index page and appends it. Each call shows the footer spinner and hides
     * the retry text.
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

        Service.pageInviteRequestList(page, length, new DataHandler<JPageInviteRequestCover>(JPageInviteRequestCover.class) {
            @Override
            public void onSuccess(final JPageInviteRequestCover data) {

                if (data.code == 0) {
                    for (JPageInviteRequest pageInviteRequest : data.pageInviteRequestList) {
                        arrayList.add(pageInviteRequest);
                    }
                    adapter.notifyDataSetChanged();
                    // page and currentSize move forward only on code 0, so a retry after a failure
                    // asks for the same page again.
                    page++;
                    currentSize += length;

                    // For example, with 20 rows and currentSize 20, a next page of 7 gives size 27
                    // against 40. That short page ends paging: the footer and scroll listener are
                    // removed and loadAgain stays false.
                    if (arrayList.size() < currentSize) {
                        loadAgain = false;
                        mListView.removeFooterView(mFooter);
                        System.out.println("removeed");
                        mListView.setOnScrollListener(null);
                    } else
                        loadAgain = true;

                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mLoadMoreTryAgain.setVisibility(View.GONE);
                } else {
                    // loadAgain is still false here, so scrolling does not retry. Only tapping
                    // loadmore_tryagain calls loadMore again.
                    mLoadingLayout.setVisibility(View.GONE);
                    mLoadMoreTryAgain.setVisibility(View.VISIBLE);
                }
                getData.stopAPICountDownTimer();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Shows the footer retry text in place of the spinner and stops the timer, the
                // same as a non-zero code.
                mLoadingLayout.setVisibility(View.GONE);
                mLoadMoreTryAgain.setVisibility(View.VISIBLE);
                getData.stopAPICountDownTimer();
            }
        });
    }

    /**
     * loadmore_tryagain retries the next page only. tryAgain reloads everything from page 0.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loadmore_tryagain: {
                loadMore();
                break;
            }
            case R.id.tryAgain: {
                // Hides the try-again layout and shows the progress bar again before the reload,
                // since pageInviteRequestList does not change either of them when it starts.
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                pageInviteRequestList();
                break;
            }
        }
    }
}
