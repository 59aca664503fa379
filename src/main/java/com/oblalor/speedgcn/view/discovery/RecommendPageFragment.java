/*
 * Shows a paged list of pages that match a search keyword, and lets the user open, like or request
 * to join each one. listJoinedLikedPageAccount starts every fresh load, from view creation, a
 * search broadcast, pull-to-refresh or the retry button: it resets paging and fetches page 1.
 * After that, a scroll listener calls loadMore for each next page as long as the last page came
 * back full. Each fetched page is also saved to MyPagesSQL. The adapter draws arrayList, which
 * every handler changes in place and then calls notifyDataSetChanged. Each request starts
 * getData's countdown timer and stops it in both response paths.
 */
package com.oblalor.speedgcn.view.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyFragment;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.MyPagesSQL;
import com.oblalor.speedgcn.model.json.JPageJoinRequestsCover;
import com.oblalor.speedgcn.model.json.JPages;
import com.oblalor.speedgcn.model.json.JPagesCover;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.view.discovery.adapter.RecommendPageAdapter;
import com.oblalor.speedgcn.view.gb.GBActivity;
import com.oblalor.speedgcn.view.gb.page.GBUserTimelineActivity;
import com.oblalor.speedgcn.view.gb.page.MyGBPageDetailActivity;
import com.oblalor.speedgcn.view.page.MyAdminPageActivity;
import com.oblalor.speedgcn.view.socialfeed.home.UserTimelineActivity;

import java.util.ArrayList;

/**
 * Implements OnRefreshListener so that the swipe layout's pull gesture calls onRefresh.
 */
public class RecommendPageFragment extends MyFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Built in onCreateView over arrayList itself, so changes to that list show on screen after
     * notifyDataSetChanged.
     */
    RecommendPageAdapter adapter;
    @Bind(R.id.listview)
    ListView mListView;
    @Bind(R.id.tryAgain)
    Button mTryAgain;
    @Bind(R.id.progressBar1)
    ProgressBar mProgressBar;
    @Bind(R.id.loadingLayout)
    RelativeLayout loadingLayout;
    @Bind(R.id.tryAgainLayout)
    LinearLayout mTryAgainLayout;
    @Bind(R.id.swipe_container)
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The load-more row added under the list. It holds a spinner (mLoadingLayout) and a retry text
     * (mLoadMoreTryAgain), and the code shows one of them at a time.
     */
    View footer;
    LinearLayout mLoadingLayout;
    TextView mLoadMoreTryAgain;
    private int lastVisibleIndex;
    /**
     * The next page number to request. It is reset to 1 on each fresh load and raised by one after
     * every successful fetch, so it is 2 after the first page.
     */
    int page = 1;
    /**
     * The page size used when counting rows; it matches the 10 passed to searchPageAccount.
     */
    final int length = 10;
    /**
     * The number of rows the list would hold if every page so far were full, growing by length on
     * each successful fetch. A list shorter than this means the last page came back partial, and
     * paging stops.
     */
    int currentSize = 0;
    /**
     * The search text sent with every request. It stays null until a search broadcast sets it, and
     * it is kept across refreshes and load-more calls.
     */
    String currentKeyword;
    ArrayList<JPages> arrayList = new ArrayList<>();
    /**
     * Gate for the scroll listener. onScroll keeps firing while the bottom is visible, so this
     * flag is cleared before loadMore runs and set again only after a full page arrives, which
     * allows one request at a time.
     */
    boolean loadAgain = true;
    /**
     * Reacts only to the discovery search action aimed at tab position 1; a missing tabPosition
     * extra reads as 0 and is ignored. It stores the keyword and restarts the list from page 1.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_DISCOVERY_SEARCH":
                    if (intent.getIntExtra("tabPosition", 0) == 1) {
                        currentKeyword = intent.getStringExtra("keyword");
                        listJoinedLikedPageAccount();
                    }
                    break;
            }
        }
    };

    /**
     * Empty public constructor, which Android needs to recreate the fragment from saved state.
     */
    public RecommendPageFragment() {
    }

    @Override
    public void onPause() {
        super.onPause();

        try {

            // The receiver is registered in onResume, so unregistering it here keeps it active
            // only while the fragment is resumed.
            if (broadcastReceiver != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {

            // onPause has normally unregistered the receiver already. Unregistering it again
            // throws IllegalArgumentException, which the empty catch absorbs.
            if (broadcastReceiver != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered each time the fragment resumes, after onPause removed it, so broadcasts sent
        // while the fragment is paused are not received.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_DISCOVERY_SEARCH");

        try {

            if (broadcastReceiver != null) {
                getActivity().registerReceiver(broadcastReceiver, intentFilter);
            }
        } catch (Exception e) {

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, then bound so that the @Bind fields point into this view
        // before any of them is used below.
        View v = inflater.inflate(R.layout.fragment_recommend_pages, null);
        ButterKnife.bind(this, v);

        // The footer's views are looked up by hand because ButterKnife.bind covered only v. Both
        // footer states start hidden until a load needs them.
        footer = View.inflate(getActivity(), R.layout.footer_load_more, null);
        mLoadingLayout = (LinearLayout) footer.findViewById(R.id.loading_layout);
        mLoadMoreTryAgain = (TextView) footer.findViewById(R.id.loadmore_tryagain);
        // Tapping the retry text requests the same page again, since page advances only on
        // success.
        mLoadMoreTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMore();
            }
        });
        mLoadingLayout.setVisibility(View.GONE);
        mLoadMoreTryAgain.setVisibility(View.GONE);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorScheme(R.color.time_line_progress_bar,
                R.color.time_line_progress_bar2,
                R.color.time_line_progress_bar3,
                R.color.time_line_progress_bar4);

        // The adapter's like and join callbacks come back here with the row position.
        adapter = new RecommendPageAdapter(getActivity(), arrayList) {
            @Override
            public void onLike(int position) {
                RecommendPageFragment.this.updateLike(position);
            }

            @Override
            public void onClickJoin(int position) {
                // Join actions apply only to pages not yet followed. With no request pending it
                // sends one; otherwise it cancels the pending one, so the same control toggles
                // between the two.
                if (!RecommendPageFragment.this.arrayList.get(position).isFollowed) {
                    if (!RecommendPageFragment.this.arrayList.get(position).isRequested) {
                        RecommendPageFragment.this.requestJoinPage(position);
                    } else {
                        RecommendPageFragment.this.cancelJoinRequest(position);
                    }
                }
            }
        };
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // getData.pages is set to the tapped page before launching, so it holds that page
                // when the next activity starts.
                try {
                    getData.isPagesSQL = false;
                    getData.pages = arrayList.get(position);
                    Intent intent = null;

                    // The target screen depends on three tests: whether the page's owner is the
                    // current user, whether a permission with a member type exists, and whether
                    // pageType is blank. An owner or permitted user with a blank pageType gets
                    // MyAdminPageActivity, and other users with a blank pageType get
                    // UserTimelineActivity. A non-blank pageType goes to the group detail or group
                    // timeline screen, or to GBActivity with the group id when isOpenOfficialPage
                    // is set.
                    if (getData.pages.users.userID.equals(SaveData.getStringData(
                            "PREF_USER_ID"))) {
                        //if userID = current userID then mypageadmin/gb

                        if (getData.pages.pageType == null
                                || getData.pages.pageType.trim().length() == 0) {
                            //if pagetype null/ = "" then mypageadmin
                            intent = new Intent(getActivity(),
                                    MyAdminPageActivity.class);
                        } else {
                            //otherwise group
                            if (!getData.pages.isOpenOfficialPage) {
                                intent = new Intent(getActivity(),
                                        MyGBPageDetailActivity.class);
                            } else {
                                intent = new Intent(getActivity(),
                                        GBActivity.class);
                                intent.putExtra("EXTRA_GROUP_ID", getData.pages.officialPageId.toString());
                            }
                        }

                    } else {
                        //if user has a permission then mypageadmin/gb
                        if (getData.pages.userPermission != null
                                && getData.pages.userPermission.memberType != null
                                ) {
                            if (getData.pages.pageType == null
                                    || getData.pages.pageType.trim().length() == 0) {
                                //if pagetype null/ = "" then mypageadmin
                                intent = new Intent(getActivity(),
                                        MyAdminPageActivity.class);
                            } else {
                                //otherwise group
                                if (!getData.pages.isOpenOfficialPage) {
                                    intent = new Intent(getActivity(),
                                            MyGBPageDetailActivity.class);
                                } else {
                                    intent = new Intent(getActivity(),
                                            GBActivity.class);
                                    intent.putExtra("EXTRA_GROUP_ID", getData.pages.officialPageId.toString());
                                }
                            }
                        } else {
                            //without permission then usertimeline/gb
                            if (getData.pages.pageType == null
                                    || getData.pages.pageType.trim().length() == 0) {
                                //if pagetype null/ = "" then usertimeline
                                intent = new Intent(getActivity(),
                                        UserTimelineActivity.class);
                            } else {
                                //otherwise group timeline
                                if (!getData.pages.isOpenOfficialPage) {
                                    intent = new Intent(getActivity(),
                                            GBUserTimelineActivity.class);
                                } else {
                                    intent = new Intent(getActivity(),
                                            GBActivity.class);
                                    intent.putExtra("EXTRA_GROUP_ID", getData.pages.officialPageId.toString());
                                }
                            }

                        }

                    }
                    if (intent != null) {
                        // True in every case except a non-blank pageType with isOpenOfficialPage
                        // set, which means for every target except GBActivity. For example, a null
                        // pageType adds the page id and name extras, while pageType "x" on an open
                        // official page sends only EXTRA_GROUP_ID.
                        if ((getData.pages.pageType != null && getData.pages.pageType
                                .trim().length() != 0 && !getData.pages.isOpenOfficialPage) || (getData.pages.pageType != null && getData.pages.pageType
                                .trim().length() == 0) || getData.pages.pageType == null) {
                            intent.putExtra("EXTRA_PAGE_ID", String.valueOf(arrayList.get(position).id));
                            intent.putExtra("EXTRA_PAGE_NAME", String.valueOf(arrayList.get(position).accountName));
                        }

                        startActivity(intent);
                    }
                } catch (Exception e) {
                // Any exception along the way, such as a null users or officialPageId, is printed
                // and no screen opens.
                e.printStackTrace();                }

            }
        });
        listJoinedLikedPageAccount();
        return v;
    }

    /**
     * Toggles the like on one row, and changes the row only after the server answers with code 0.
     */
    void updateLike(final int position) {
        // Without a network the request is not sent. The dialog's confirm action opens the system
        // settings: the general screen above API 13, the wireless screen on older versions.
        if (!InternetChecking.isNetworkAvailable(getActivity())) {
            DialogValidation.noInternetDialog(getActivity(), new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    if (Build.VERSION.SDK_INT > 13) {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    } else {
                        startActivity(new Intent(
                                Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }
            });
        } else {
            // The timer starts before the loading dialog and the request. Its action shows the
            // connection error and closes the loading dialog, and both response paths below stop
            // it.
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();

                    DialogValidation
                            .showOneButtonDialog(
                                    getActivity(),
                                    R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
            DialogValidation.loadingShow(getActivity());

            Service.updateLikePage(arrayList.get(position).id.toString(), new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                    // On success the like state flips and likeCount moves with it. A liked row
                    // with 5 likes becomes unliked with 4; an unliked row with 5 becomes liked
                    // with 6.
                    if (data.code == 0) {
                        //0 => success
                        if (arrayList.get(position).isLiked) {
                            arrayList.get(position).isLiked = false;
                            arrayList.get(position).likeCount--;
                        } else {
                            arrayList.get(position).isLiked = true;
                            arrayList.get(position).likeCount++;
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        DialogValidation
                                .showOneButtonDialog(
                                        getActivity(),
                                        R.string.unable_to_connect);
                    }
                    // Stopping the timer and dismissing the dialog run whatever the code was, so
                    // the loading dialog closes once the response is handled.
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    System.out.println("data error= " + throwable);
                    getData.stopAPICountDownTimer();
                    DialogValidation
                            .showOneButtonDialog(
                                    getActivity(),
                                    R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }

    /**
     * Sends a join request for the row's page, with the same network check, timer and loading
     * dialog as updateLike.
     */
    void requestJoinPage(final int position) {
        if (!InternetChecking.isNetworkAvailable(getActivity())) {
            DialogValidation.noInternetDialog(getActivity(), new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    if (Build.VERSION.SDK_INT > 13) {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    } else {
                        startActivity(new Intent(
                                Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }
            });
        } else {
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();

                    DialogValidation
                            .showOneButtonDialog(
                                    getActivity(),
                                    R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
            DialogValidation.loadingShow(getActivity());

            Service.requestJoinPage(arrayList.get(position).id.toString(), new DataHandler<JPageJoinRequestsCover>(JPageJoinRequestsCover.class) {
                @Override
                public void onSuccess(JPageJoinRequestsCover data) {
                    if (data.code == 0) {
                        //0 => success
                        arrayList.get(position).pageJoinRequestID = data.pageJoinRequest.pageJoinRequestID;
                        arrayList.get(position).isRequested = true;
                        adapter.notifyDataSetChanged();
                    } else {
                        DialogValidation
                                .showOneButtonDialog(
                                        getActivity(),
                                        R.string.unable_to_connect);
                    }
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    System.out.println("data error= " + throwable);
                    getData.stopAPICountDownTimer();
                    DialogValidation
                            .showOneButtonDialog(
                                    getActivity(),
                                    R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }

    /**
     * Withdraws a pending join request using the id that requestJoinPage stored, with the same
     * network check, timer and loading dialog.
     */
    void cancelJoinRequest(final int position) {
        if (!InternetChecking.isNetworkAvailable(getActivity())) {
            DialogValidation.noInternetDialog(getActivity(), new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    if (Build.VERSION.SDK_INT > 13) {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    } else {
                        startActivity(new Intent(
                                Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }
            });
        } else {
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();

                    DialogValidation
                            .showOneButtonDialog(
                                    getActivity(),
                                    R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
            DialogValidation.loadingShow(getActivity());

            Service.cancelJoinRequest(arrayList.get(position).pageJoinRequestID, new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                    if (data.code == 0) {
                        //0 => success
                        arrayList.get(position).isRequested = false;
                        adapter.notifyDataSetChanged();
                    } else {
                        DialogValidation
                                .showOneButtonDialog(
                                        getActivity(),
                                        R.string.unable_to_connect);
                    }
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    System.out.println("data error= " + throwable);
                    getData.stopAPICountDownTimer();
                    DialogValidation
                            .showOneButtonDialog(
                                    getActivity(),
                                    R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }


    /**
     * Starts a fresh search from page 1. It is bound to the tryAgain button, and is also called
     * from onCreateView, the search broadcast and onRefresh.
     */
    @OnClick(R.id.tryAgain)
    void listJoinedLikedPageAccount() {
        // Removing before adding keeps exactly one footer even when an earlier load left it in
        // place. Putting it back also lets paging resume after an earlier load removed it.
        mListView.removeFooterView(footer);
        mListView.addFooterView(footer);
        // The adapter is set after the footer is added, because older ListView versions need
        // footers added before setAdapter.
        mListView.setAdapter(adapter);
        // Paging state returns to its start: no rows counted, page 1 next, and load-more allowed.
        currentSize = 0;
        page = 1;
        loadAgain = true;
        // During a pull-to-refresh the swipe spinner already shows progress, so the full-screen
        // loading view appears only for other loads.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            loadingLayout.setVisibility(View.VISIBLE);
            mTryAgainLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }
        System.out.println("prinln keyword is = " + currentKeyword);
        // If the timer's action runs, the full-screen view switches from its spinner to the
        // try-again button.
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
        // Requests page 1, with 10 rows, for the current keyword.
        Service.searchPageAccount(currentKeyword, page, 10, new DataHandler<JPagesCover>(JPagesCover.class) {
            @Override
            public void onSuccess(JPagesCover data) {
                if (mSwipeRefreshLayout != null) {
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
                System.out.println("code = =" + data.code);
                switch (data.code) {
                    case 0:
                        // The list is cleared only here, on a good response, so the old rows stay
                        // visible while loading and after an error.
                        arrayList.clear();
                        page++;
                        for (JPages pages : data.pages) {
                            arrayList.add(pages);
                            // Each page is cached for the current user. It is inserted with 1 when
                            // MyPagesSQL has no row for its id; otherwise the stored row is
                            // updated with -1.
                            pagesSQL = MyPagesSQL
                                    .getDataByPagesId(
                                            String.valueOf(pages.id),
                                            SaveData.getStringData("PREF_USER_ID"));
                            if (pagesSQL == null) {
                                MyPagesSQL.insert(saveData,
                                        pages, 1);
                            } else {
                                MyPagesSQL.update(saveData,
                                        pagesSQL, pages, -1);
                            }
                        }

                        adapter.notifyDataSetChanged();
                        // After the first page currentSize is 10. Fewer than 10 rows, say 7, means
                        // there is nothing more, so the footer goes. Exactly 10 rows installs the
                        // scroll listener that fetches page 2.
                        currentSize = currentSize + length;
                        if (arrayList.size() < currentSize) {
                            mListView.removeFooterView(footer);
                        } else {
                            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                public void onScrollStateChanged(AbsListView view, int scrollState) {

                                }

                                // totalItemCount includes the footer, so the test holds once the
                                // footer row comes into view. loadAgain is cleared first, so the
                                // repeated onScroll calls that follow start no more requests.
                                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                    lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
                                    if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0 && loadAgain) {
                                        loadAgain = false;
                                        System.out.println("test load more 1=========");
                                        loadMore();
                                    }
                                }
                            });
                        }
                        loadingLayout.setVisibility(View.GONE);
                        break;
                    // Code 1007 shows the search-limit message and hides the loading view, leaving
                    // the previous rows and the footer in place.
                    case 1007:
                        DialogValidation
                                .showOneButtonDialog(getActivity(), getString(R.string.reached_search_limit));
                        loadingLayout.setVisibility(View.GONE);
                        break;
                    // Any other code keeps the loading layout up but swaps its spinner for the
                    // try-again button.
                    default:
                        mTryAgainLayout.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                        break;
                }
                getData.stopAPICountDownTimer();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Same outcome as the default case: the swipe spinner stops, try-again shows and
                // the timer stops. Any exception raised while touching the views is swallowed.
                try {
                    if (mSwipeRefreshLayout != null) {
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                    System.out.println("ERROR = " + throwable);
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    getData.stopAPICountDownTimer();
                } catch (Exception e) {
                }
            }
        });
    }
    /**
     * Appends the next page to the list. It is called from the scroll listener, with loadAgain
     * already false, and from the footer's retry text.
     */
    void loadMore() {
        // The footer swaps to its spinner, and the timer's action swaps it back to the retry text.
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
        // page already points past the last fetched page, for example 2 after the first load.
        Service.searchPageAccount(currentKeyword, page, 10, new DataHandler<JPagesCover>(JPagesCover.class) {
            @Override
            public void onSuccess(JPagesCover data) {
                System.out.println("this is load more=================== " + data.code);
                switch (data.code) {
                    // New rows are added after the existing ones, not in their place, and cached
                    // the same way as in the first load.
                    case 0:
                        page++;
                        for (JPages pages : data.pages) {
                            arrayList.add(pages);
                            pagesSQL = MyPagesSQL
                                    .getDataByPagesId(
                                            String.valueOf(pages.id),
                                            SaveData.getStringData("PREF_USER_ID"));
                            if (pagesSQL == null) {
                                MyPagesSQL.insert(saveData,
                                        pages, 1);
                            } else {
                                MyPagesSQL.update(saveData,
                                        pagesSQL, pages, -1);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Example: with 20 rows and currentSize 20 beforehand, a page of 10 gives
                        // 30 rows against 30, so loadAgain turns true. A page of 4 gives 24
                        // against 30, so paging ends, the footer is removed and the scroll
                        // listener is detached.
                        currentSize = currentSize + length;
                        if (arrayList.size() < currentSize) {
                            loadAgain = false;
                            mListView.removeFooterView(footer);
                            System.out.println("removeed");
                            mListView.setOnScrollListener(null);
                        } else {
                            loadAgain = true;
                        }
                        // After a full page the footer keeps its spinner, so the bottom row reads
                        // as loading until the next scroll reaches it.
                        mLoadingLayout.setVisibility(View.VISIBLE);
                        mLoadMoreTryAgain.setVisibility(View.GONE);
                        break;
                    // At the search limit, paging stops until a fresh load: loadAgain is false,
                    // the footer and scroll listener are removed, and the full-screen loading view
                    // is hidden, with no message shown.
                    case 1007:
                        loadAgain = false;
                        mListView.removeFooterView(footer);
                        System.out.println("removeed");
                        mListView.setOnScrollListener(null);
                        loadingLayout.setVisibility(View.GONE);
                        break;
                    // loadAgain stays false here too, so only the retry text can continue paging.
                    default:
                        mLoadingLayout.setVisibility(View.GONE);
                        mLoadMoreTryAgain.setVisibility(View.VISIBLE);
                        break;
                }
                getData.stopAPICountDownTimer();
            }

            // After a failure loadAgain stays false, so scrolling does not retry on its own. The
            // footer shows its retry text instead, and tapping it loads the page again.
            @Override
            public void onFailure(Throwable throwable) {
                System.out.println("ERROR = " + throwable);
                mLoadingLayout.setVisibility(View.GONE);
                mLoadMoreTryAgain.setVisibility(View.VISIBLE);
                getData.stopAPICountDownTimer();
            }
        });
    }
    /**
     * Pull-to-refresh reloads from page 1. Because the swipe layout is refreshing, only its own
     * spinner shows, and the response turns it off.
     */
    @Override
    public void onRefresh() {
        listJoinedLikedPageAccount();
    }
}
