/*
 * Shows the pages the user has joined or liked as an expandable list grouped by subcategory,
 * fetched from the service 20 at a time. listJoinedLikedPageAccount clears the shared hashMap and
 * arrayList and loads the first page. loadMore appends later pages once the list is scrolled to
 * its footer, and both feed rows through addToExpandable into the list the adapter reads. A
 * broadcast receiver registered in onResume reloads the list or updates the invite badge. Like,
 * join-request and cancel actions each show a loading dialog, start the getData timer, call
 * Service, then change the page object in place and refresh the adapter.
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
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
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
import com.oblalor.speedgcn.model.json.JPageJoinRequestsCover;
import com.oblalor.speedgcn.model.json.JPages;
import com.oblalor.speedgcn.model.json.JPagesCover;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.model.page.JoinedLikedListDetailInfo;
import com.oblalor.speedgcn.model.page.JoinedLikedListHeaderInfo;
import com.oblalor.speedgcn.view.gb.page.GBUserTimelineActivity;
import com.oblalor.speedgcn.view.gb.page.MyGBPageDetailActivity;
import com.oblalor.speedgcn.view.page.adapter.JoinedLikedListAdapter;
import com.oblalor.speedgcn.view.socialfeed.home.UserTimelineActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class JoinedLikedListActivity extends MyActivity implements View.OnClickListener {
    private int lastVisibleIndex;

    JoinedLikedListAdapter adapter;
    ExpandableListView mListView;
    TextView mSearchBtn;
    RelativeLayout mPagesInviteLayout;
    TextView mPagesInviteUnreadCount;
    Button mTryAgain;
    View mFooter;
    LinearLayout mLoadingLayout,mTryAgainLayout;
    TextView mLoadMoreTryAgain;
    RelativeLayout loadingLayout;
    ProgressBar mProgressBar;
    /**
     * Last unread invite count received by broadcast; a value of 0 hides the badge instead of
     * showing "0".
     */
    int totalPagesInviteCount;

    /**
     * onResume runs on every return to the screen, so this flag keeps the receiver from being
     * registered more than once.
     */
    private boolean receiverRegistered;
    /**
     * Reacts only to the three action strings added to the filter in onResume; any other action
     * falls through the switch and does nothing.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {

                case "ACTION_PAGES_UPDATE":
                    // A page update elsewhere triggers a full reload from page 0 rather than
                    // patching single rows.
                    listJoinedLikedPageAccount();
                    break;

                case "ACTION_UPDATE_PAGE_INVITE_UNREAD_COUNT":
                    // A missing extra defaults to 0, which takes the hide branch below.
                    totalPagesInviteCount = intent.getIntExtra("unreadInviteCount", 0);
                    if (totalPagesInviteCount != 0) {
                        mPagesInviteUnreadCount.setText(String.valueOf(totalPagesInviteCount));
                        mPagesInviteUnreadCount.setVisibility(View.VISIBLE);
                    } else {
                        mPagesInviteUnreadCount.setVisibility(View.GONE);
                    }
                    break;

                case "ACTION_CLEAN_PAGES_INVITE_UNREAD_COUNT":
                    totalPagesInviteCount = 0;
                    mPagesInviteUnreadCount.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Maps a subcategory name to its group, so pages from the same subcategory go into one group
     * even when they arrive in different pages of results.
     */
    private LinkedHashMap<String, JoinedLikedListHeaderInfo> hashMap = new LinkedHashMap<>();
    /**
     * Groups in first-seen order; the adapter is built on this same list, so it is cleared and
     * filled in place, never replaced.
     */
    private ArrayList<JoinedLikedListHeaderInfo> arrayList = new ArrayList<>();
    /**
     * Index of the next page to request; it only advances after a successful response, so a retry
     * asks for the same page again.
     */
    int page = 0;
    final int length = 20;
    int currentSize = 0;
    /**
     * Gates the scroll listener so that only one loadMore request is in flight; it is true only
     * after a full page has arrived.
     */
    boolean loadAgain = true;
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering a receiver that was never registered throws, so the exception is ignored.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The "openJoinLikeListPage" action forwards straight to the invite screen, with this list
        // left underneath it.
        String action = getIntent().getStringExtra("action");
        if (action != null) {
            switch (action) {
                case "openJoinLikeListPage":
                    startActivity(new Intent(this, PagesInviteActivity.class));
                    break;
            }
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_PAGES_UPDATE");
        filter.addAction("ACTION_UPDATE_PAGE_INVITE_UNREAD_COUNT");
        filter.addAction("ACTION_CLEAN_PAGES_INVITE_UNREAD_COUNT");
        try {
            if (!receiverRegistered) {
                registerReceiver(broadcastReceiver, filter);
                receiverRegistered = true;
            }
        } catch (Exception e) {
        }

        // Swapping in an empty intent drops the action extra, so returning from the invite screen
        // does not open it a second time.
        Intent intent = new Intent();
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the window is created with it.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joined_liked_list);

        // set toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        TextView mActionBarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mActionBarTitle.setText(getString(R.string.joined_liked_pages));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(null);

        // The invite row and its unread badge belong to this header view, so they are looked up in
        // the header and not in the activity layout.
        View header = getLayoutInflater().inflate(R.layout.header_suggestpage, null);
        mPagesInviteLayout = header.findViewById(R.id.pages_invite_layout);
        mPagesInviteUnreadCount = header.findViewById(R.id.pages_invite_unread_count);

        // set view
        mListView = (ExpandableListView) findViewById(R.id.listview);

        mSearchBtn = (TextView) findViewById(R.id.search_btn);
        mTryAgain = (Button) findViewById(R.id.tryAgain);
        mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        // The footer holds the loading spinner and the load-more retry text; it is added when a
        // load starts and removed once a short page shows there is no more data.
        mFooter = View.inflate(this, R.layout.footer_load_more, null);
        mLoadingLayout = mFooter.findViewById(R.id.loading_layout);
        mLoadMoreTryAgain = (TextView) mFooter.findViewById(R.id.loadmore_tryagain);
        mLoadingLayout.setVisibility(View.GONE);
        mLoadMoreTryAgain.setVisibility(View.GONE);
        mPagesInviteUnreadCount.setVisibility(View.GONE);
        // totalPagesInviteCount is still 0 at this point, so the badge starts hidden until a count
        // broadcast arrives.
        if (totalPagesInviteCount != 0) {
            mPagesInviteUnreadCount.setText(String.valueOf(totalPagesInviteCount));
            mPagesInviteUnreadCount.setVisibility(View.VISIBLE);
        } else {
            mPagesInviteUnreadCount.setVisibility(View.GONE);
        }

        // Callback positions are a group index and a child index into arrayList.
        adapter = new JoinedLikedListAdapter(this, arrayList) {
            @Override
            public void onViewClick(int headerPosition, int detailPosition) {

            }

            @Override
            public void onLike(int headerPosition, int detailPosition) {
                updateLike(headerPosition, detailPosition);
            }

            @Override
            public void onClickJoin(int headerPosition, int detailPosition) {

                JPages pages = arrayList.get(headerPosition).getDetailList().get(detailPosition).getPages();
                // Followed pages ignore the join button; otherwise it toggles: no request yet
                // sends one, and an open request is cancelled.
                if (!pages.isFollowed) {
                    if (!pages.isRequested) {
                        requestJoinPage(headerPosition, detailPosition);
                    } else {
                        cancelJoinRequest(headerPosition, detailPosition);
                    }
                }
            }
        };
        // The header is added here, before listJoinedLikedPageAccount calls setAdapter, because
        // older Android versions reject header views added after the adapter is set.
        mListView.addHeaderView(header);
        // Returning true consumes group clicks, so groups can't be collapsed; every load expands
        // all of them.
        mListView.setOnGroupClickListener((parent, v, groupPosition, id) -> true);
        mListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            try {
                JPages pages = arrayList
                        .get(groupPosition)
                        .getDetailList()
                        .get(childPosition).getPages();

                // The chosen page is placed in the shared getData object for the next screen, in
                // addition to the id and name extras.
                getData.isPagesSQL = false;
                getData.pages = pages;

                Intent intent = null;
                // Routing: the owner's pages, and pages where the user has a memberType, open a
                // detail screen, while all others open a timeline. A non-blank pageType selects
                // the GB variant of either screen, so a member viewing a page with pageType "x"
                // gets MyGBPageDetailActivity.
                if (pages.users.userID.equals(SaveData.getStringData("PREF_USER_ID"))) {
                    if (pages.pageType != null && pages.pageType.trim().length() != 0) {
                        intent = new Intent(JoinedLikedListActivity.this, MyGBPageDetailActivity.class);
                    } else {
                        intent = new Intent(JoinedLikedListActivity.this, MyPageDetailActivity.class);
                    }
                } else {
                    if (pages.userPermission != null && pages.userPermission.memberType != null) {
                        if (pages.pageType != null && pages.pageType.trim().length() != 0) {
                            intent = new Intent(JoinedLikedListActivity.this, MyGBPageDetailActivity.class);
                        } else {
                            intent = new Intent(JoinedLikedListActivity.this, MyPageDetailActivity.class);
                        }
                    } else {
                        if (pages.pageType != null && pages.pageType.trim().length() != 0) {
                            intent = new Intent(JoinedLikedListActivity.this, GBUserTimelineActivity.class);
                        } else {
                            intent = new Intent(JoinedLikedListActivity.this, UserTimelineActivity.class);
                        }
                    }
                }

                if (intent != null) {
                    // Both values are passed as strings; String.valueOf turns a null name into
                    // "null".
                    intent.putExtra("EXTRA_PAGE_ID", String.valueOf(pages.id));
                    intent.putExtra("EXTRA_PAGE_NAME", String.valueOf(pages.accountName));
                    startActivity(intent);
                }


            } catch (Exception e) {
            }

            return false;

        });


        // set listener
        mPagesInviteLayout.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
        mTryAgain.setOnClickListener(this);
        mLoadMoreTryAgain.setOnClickListener(this);

        // set data
        listJoinedLikedPageAccount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pages_invite_layout:
                startActivity(new Intent(this, PagesInviteActivity.class));
                break;

            case R.id.search_btn:
                startActivity(new Intent(this, SearchPagesActivity.class));
                break;

            case R.id.tryAgain:
                // Hides the retry view, shows the progress bar and reloads from the first page.
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                listJoinedLikedPageAccount();
                break;
            case R.id.loadmore_tryagain:
                // Retries the same page, since page was not advanced by the failed request.
                loadMore();
                break;
        }
    }

    /**
     * Toggles the like on one page. The new state is taken from the local isLiked flag, not from
     * the response: a liked page with a likeCount of 10 becomes unliked with 9.
     */
    void updateLike(int headerPosition, int detailPosition) {
        if (!InternetChecking.isNetworkAvailable(JoinedLikedListActivity.this)) {
            getData.noInternetDialog.show();
        } else {
            // The action given to the timer shows the same error dialog as onFailure, and every
            // response path below stops the timer so that action is not run as well.
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(JoinedLikedListActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
            DialogValidation.loadingShow(this);
            // Resolved before the call, so the callback updates this same object even if rows are
            // inserted meanwhile.
            JPages pages = arrayList.get(headerPosition).getDetailList().get(detailPosition).getPages();
            Service.updateLikePage(pages.id.toString(), new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                    if (data.code == 0) {
                        if (pages.isLiked) {
                            pages.isLiked = false;
                            arrayList.get(headerPosition).getDetailList().get(detailPosition).getPages().likeCount--;
                        } else {
                            pages.isLiked = true;
                            arrayList.get(headerPosition).getDetailList().get(detailPosition).getPages().likeCount++;
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        DialogValidation.showOneButtonDialog(JoinedLikedListActivity.this, R.string.unable_to_connect);
                    }
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    System.out.println("data error= " + throwable);
                    getData.stopAPICountDownTimer();
                    DialogValidation.showOneButtonDialog(JoinedLikedListActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }

    /**
     * Sends a join request for one page and marks it as requested on success.
     */
    void requestJoinPage(int headerPosition, int detailPosition) {
        if (!InternetChecking.isNetworkAvailable(JoinedLikedListActivity.this)) {
            getData.noInternetDialog.show();
        } else {
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(JoinedLikedListActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
            DialogValidation.loadingShow(this);
            JPages pages = arrayList.get(headerPosition).getDetailList().get(detailPosition).getPages();
            Service.requestJoinPage(pages.id.toString(), new DataHandler<JPageJoinRequestsCover>(JPageJoinRequestsCover.class) {
                @Override
                public void onSuccess(JPageJoinRequestsCover data) {
                    if (data.code == 0) {
                        // The returned request id is stored on the page because cancelJoinRequest
                        // sends this id, not the page id.
                        pages.pageJoinRequestID = data.pageJoinRequest.pageJoinRequestID;
                        pages.isRequested = true;
                        adapter.notifyDataSetChanged();
                    } else {
                        DialogValidation.showOneButtonDialog(JoinedLikedListActivity.this, R.string.unable_to_connect);
                    }
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    System.out.println("data error= " + throwable);
                    getData.stopAPICountDownTimer();
                    DialogValidation.showOneButtonDialog(JoinedLikedListActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }

    /**
     * Withdraws the pending join request saved by requestJoinPage and clears isRequested on
     * success.
     */
    void cancelJoinRequest(int headerPosition, int detailPosition) {
        if (!InternetChecking.isNetworkAvailable(JoinedLikedListActivity.this)) {
            getData.noInternetDialog.show();
        } else {
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(JoinedLikedListActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
            DialogValidation.loadingShow(this);
            JPages pages = arrayList.get(headerPosition).getDetailList().get(detailPosition).getPages();
            Service.cancelJoinRequest(pages.pageJoinRequestID, new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                    if (data.code == 0) {
                        pages.isRequested = false;
                        adapter.notifyDataSetChanged();
                    } else {
                        DialogValidation.showOneButtonDialog(JoinedLikedListActivity.this, R.string.unable_to_connect);
                    }
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    System.out.println("data error= " + throwable);
                    getData.stopAPICountDownTimer();
                    DialogValidation.showOneButtonDialog(JoinedLikedListActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }

    /**
     * Resets paging and reloads from page 0. loadAgain is set false first so a scroll listener
     * left from an earlier load cannot start loadMore while this request is running.
     */
    void listJoinedLikedPageAccount() {
        hashMap.clear();
        arrayList.clear();
        page=0;
        currentSize = 0;
        loadAgain = false;
        // Adds the footer back in case an earlier short page removed it.
        if (mListView.getFooterViewsCount() == 0) {
            mListView.addFooterView(mFooter);
        }
        // setAdapter is called again to rebind the list after the footer may have changed.
        mListView.setAdapter(adapter);
        // The timer action shows the full-screen retry view, the same as a failed first load.
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
        Service.listJoinedLikedPageAccount(page,length, new DataHandler<JPagesCover>(JPagesCover.class) {
            @Override
            public void onSuccess(JPagesCover data) {
                if (data.code == 0) {
                    // The list was already cleared before the request; clearing it again only
                    // matters if rows were added in the meantime.
                    arrayList.clear();
                    for (JPages pages : data.pages) {
                        addToExpandable(pages.selectedCategory.subCategory, pages);
                    }
                    adapter.notifyDataSetChanged();
                    int count = adapter.getGroupCount();
                    // Positions 1 to count expand groups 0 to count-1, so every group, old and
                    // new, is open.
                    for (int position = 1; position <= count; position++)
                    {
                        mListView.expandGroup(position - 1);
                    }
                    // After the first page, page becomes 1, so the next loadMore asks for the
                    // second page.
                    page++;
                    currentSize = currentSize + length;
                    // When the page returns fewer rows than length, the footer is removed and no
                    // scroll listener is attached, so no further pages are requested.
                    if(data.pages.size()<length) {
                        mListView.removeFooterView(mFooter);
                    } else {
                        loadAgain = true;
                        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                            }
                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                // Computed on every scroll event but not read anywhere else in
                                // this class.
                                lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;

                                // True when the last visible row is the last row, meaning the
                                // footer is visible. For example, first 35, visible 5 and total 40
                                // gives 40 == 40, so a load starts; loadAgain is cleared first so
                                // the repeated scroll events that follow don't send duplicate
                                // requests.
                                if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0 && loadAgain) {
                                    loadAgain=false;
                                    loadMore();
                                }
                            }


                        });
                    }
                    // Only a successful first load hides the initial loading overlay.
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
     * Appends the next page. page is not reset, and addToExpandable reuses hashMap, so a page in
     * an existing subcategory is added to the end of that group.
     */
    void loadMore()
    {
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

                // Uses the page counter as advanced by earlier successful loads.
                Service.listJoinedLikedPageAccount(page, length, new DataHandler<JPagesCover>(JPagesCover.class) {
                    @Override
                    public void onSuccess(JPagesCover data) {
                        if (data.code == 0) {

                            for (JPages pages : data.pages) {
                                addToExpandable(pages.selectedCategory.subCategory, pages);
                            }
                            adapter.notifyDataSetChanged();
                            int count = adapter.getGroupCount();
                            for (int position = 1; position <= count; position++)
                            {
                                mListView.expandGroup(position - 1);
                            }
                            page ++;
                            currentSize = currentSize + length;

                            // A short page, for example 7 rows out of 20, is the last one: the
                            // footer and the scroll listener are removed so no further requests go
                            // out.
                            if(data.pages.size()<length)
                            {
                                loadAgain=false;
                                mListView.removeFooterView(mFooter);
                                System.out.println("removeed");
                                mListView.setOnScrollListener(null);
                            } else {
                                // A full page re-arms the scroll listener for the next page.
                                loadAgain=true;
                            }
                            mLoadingLayout.setVisibility(View.VISIBLE);
                            mLoadMoreTryAgain.setVisibility(View.GONE);
                        } else {
                            // On an error code or failure, loadAgain stays false, so further
                            // scrolling does nothing until the retry text is tapped.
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
     * Files one page under its subcategory group, creating the group the first time a name is
     * seen. A new group is added to the end of arrayList, so group order follows first appearance
     * in the results.
     */
    private void addToExpandable(String subCategory, JPages pages) {

        // A null or blank subcategory, such as "  ", is grouped under "Others".
        if(subCategory==null)
            subCategory="Others";
        else if(subCategory.trim().length()==0)
            subCategory="Others";

        JoinedLikedListHeaderInfo headerInfo = hashMap.get(subCategory);
        if (headerInfo == null) {
            headerInfo = new JoinedLikedListHeaderInfo();
            headerInfo.setGroupName(subCategory);
            hashMap.put(subCategory, headerInfo);
            arrayList.add(headerInfo);
        }

        // The detail list is changed in place and then set back on the header.
        ArrayList<JoinedLikedListDetailInfo> cList = headerInfo.getDetailList();
        JoinedLikedListDetailInfo detailInfo = new JoinedLikedListDetailInfo();
        detailInfo.setPages(pages);
        cList.add(detailInfo);
        headerInfo.setDetailList(cList);

    }


}
