/*
 * Shows a paged list of users from Service.searchNearBy and lets each row be added or removed as a
 * contact. searchNearBy resets paging and fetches page 1; once a full page arrives, a scroll
 * listener calls loadMore as the footer comes into view, appending pages of 20 until a short page
 * removes the footer. The fields page, currentSize, loadAgain and searchId together decide the
 * next request and let replies from a replaced search be dropped. A search runs on view creation,
 * on swipe refresh, on the try-again button and on two broadcasts, and contact changes send one of
 * those broadcasts, tagged with this class's name so this fragment ignores its own.
 */
package com.oblalor.speedgcn.view.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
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
import com.oblalor.speedgcn.model.json.JUser;
import com.oblalor.speedgcn.model.json.JUserCover;
import com.oblalor.speedgcn.view.discovery.adapter.UserNameCardListAdapter;
import com.oblalor.speedgcn.view.profile.ProfileSelfInfoActivity;
import com.oblalor.speedgcn.view.profile.UserNameCardActivity;

import java.util.ArrayList;

/**
 * Implementing OnRefreshListener lets the swipe gesture call onRefresh, which reruns the search.
 */
public class UserNameCardListFragment extends MyFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The bound fields are filled by ButterKnife.bind in onCreateView and nulled by
     * ButterKnife.unbind in onDestroyView, so network callbacks that run later must check them for
     * null.
     */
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
     * The footer and its two child views are built by hand in onCreateView, so unbind does not
     * clear them.
     */
    View footer;
    LinearLayout mLoadingLayout;
    TextView mLoadMoreTryAgain;
    UserNameCardListAdapter adapter;
    private int lastVisibleIndex;
    /**
     * Any exception here, such as unregistering a receiver that is not registered, is ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (broadcastReceiver != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception x) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts until the next onResume or onDestroy, so broadcasts also reach the
        // fragment while it is paused.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_DISCOVERY_SEARCH");
        filter.addAction("ACTION_REFRESH_USER_LIST");

        // Drop an earlier registration first so the receiver is held only once.
        try {
            if (broadcastReceiver != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception x) {

        }
        try {
            if (broadcastReceiver != null) {
                getActivity().registerReceiver(broadcastReceiver, filter);
            }
        } catch (Exception x) {

        }
    }
    /**
     * This keyword is passed to every search and page request; it stays null until a search
     * broadcast for tab 3 arrives, and it is kept for later refreshes.
     */
    String currentKeyword;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_DISCOVERY_SEARCH acts only when tabPosition is 3; a missing extra reads as 0
            // and is ignored.
            switch (intent.getAction()) {
                case "ACTION_DISCOVERY_SEARCH":
                    int index = intent.getIntExtra("tabPosition", 0);

                    if (index == 3) {
                        currentKeyword = intent.getStringExtra("keyword");
                        searchNearBy();
                    }
                    break;
                case "ACTION_REFRESH_USER_LIST":
                    String className = intent.getStringExtra("className");
                    // Broadcasts sent by this class's own contactAdd or contactRemove carry its
                    // simple name and are skipped, so the list that made the change is not reset.
                    if(!className.equals(UserNameCardListFragment.this.getClass().getSimpleName())){
                        searchNearBy();
                    }
                    break;
            }
        }
    };


    /**
     * page is the 1-based number of the next page to request, and currentSize is the row count
     * there would be if every page had been full; a list shorter than currentSize means the last
     * page was short.
     */
    int page = 1;
    final int length = 20;
    int currentSize = 0;

    /**
     * The adapter holds this same list, so row positions from clicks and from onExchange and
     * onCancel index straight into it.
     */
    ArrayList<JUser> arrayList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_people_may_know, null);
        ButterKnife.bind(this, rootView);

        // The footer shows a loading row or a retry text below the list during loadMore; both
        // start hidden.
        footer = View.inflate(getActivity(), R.layout.footer_load_more, null);
        mLoadingLayout = (LinearLayout) footer.findViewById(R.id.loading_layout);
        mLoadMoreTryAgain = (TextView) footer.findViewById(R.id.loadmore_tryagain);
        mLoadingLayout.setVisibility(View.GONE);
        mLoadMoreTryAgain.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Tapping the retry text requests the same page again, because page only advances on
        // success.
        mLoadMoreTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        mSwipeRefreshLayout.setColorScheme(R.color.time_line_progress_bar, R.color.time_line_progress_bar2,
                R.color.time_line_progress_bar3, R.color.time_line_progress_bar4);

        // The adapter's per-row buttons are routed to contactAdd and contactRemove with the row
        // position.
        adapter = new UserNameCardListAdapter(getActivity(),arrayList){
            @Override
            public void onExchange(int position) {
                contactAdd(position);
            }

            @Override
            public void onCancel(int position) {
                contactRemove(position);
            }
        };
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the load-more footer has no user behind it
                if (position >= arrayList.size()) {
                    return;
                }
                // A row whose userID matches the saved PREF_USER_ID opens the own-profile screen;
                // any other row opens that user's card.
                String userId = arrayList.get(position).userID;
                if(userId.equals(SaveData.getStringData("PREF_USER_ID"))){
                    Intent intent = new Intent(getActivity(), ProfileSelfInfoActivity.class);
                    intent.putExtra("userId", userId);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(getActivity(), UserNameCardActivity.class);
                    intent.putExtra("userId", userId);
                    startActivity(intent);
                }
            }
        });

        // This also runs when the view is recreated after onDestroyView, so the list is fetched
        // again from page 1.
        searchNearBy();
        return rootView;
    }

    @OnClick(R.id.tryAgain)
    public void searchNearBy() {
        // No views to fill while the view is destroyed; onCreateView searches again.
        if (mListView == null) {
            return;
        }

        // Removing and then re-adding the footer leaves exactly one footer, even after a short
        // page removed it. setAdapter is called again because older ListView versions show only
        // footers added before setAdapter.
        mListView.removeFooterView(footer);
        mListView.addFooterView(footer);
        mListView.setAdapter(adapter);
        // Resetting paging makes the reply below a fresh first page; incrementing searchId makes
        // any loadMore reply still in flight drop itself.
        currentSize = 0;
        page = 1;
        loadAgain = true;
        searchId++;

        // While the swipe spinner is showing, the full-screen loading overlay is not shown as
        // well.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            loadingLayout.setVisibility(View.VISIBLE);
            mTryAgainLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }

        System.out.println("prinln keyword is = " + currentKeyword);
        // The action given to the timer shows the try-again panel and hides the spinner; both
        // reply handlers below call stopAPICountDownTimer.
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });

        Service.searchNearBy(currentKeyword, page, length, new DataHandler<JUserCover>(JUserCover.class) {
            @Override
            public void onSuccess(JUserCover data) {
                // The swipe spinner is stopped before the null check, so it clears even if the
                // list view is gone.
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // If the view was destroyed while the request was pending, the timer is stopped
                // and the reply is dropped.
                if (mListView == null) {
                    getData.stopAPICountDownTimer();
                    return;
                }

                System.out.println("code = =" + data.code);
                // Code 0 is handled as success; any other code shows the try-again panel.
                switch (data.code) {
                    case 0:
                        // The old rows are cleared only now, so they stay visible until the new
                        // first page arrives.
                        arrayList.clear();
                        page++;

                        arrayList.addAll(data.results);
                        adapter.notifyDataSetChanged();
                        // For example, after the first page currentSize is 20: if 20 rows came
                        // back, more may exist; if only 13 did, 13 < 20 and the footer is removed.
                        currentSize += length;

                        if (arrayList.size() < currentSize) {
                            mListView.removeFooterView(footer);
                        } else {
                            // The listener calls loadMore when the last item comes into view.
                            // loadAgain lets only one request be pending, and a full page from
                            // loadMore sets it back to true.
                            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(AbsListView view, int scrollState) {

                                }

                                @Override
                                public void onScroll(AbsListView view, int firstVisibleItem,
                                                     int visibleItemCount, int totalItemCount) {
                                    lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
                                    // totalItemCount includes the footer. With 20 rows plus the
                                    // footer it is 21, so a view showing items 12 to 20 (first 12,
                                    // count 9) makes 12 + 9 = 21 and triggers a load.
                                    if (firstVisibleItem + visibleItemCount == totalItemCount
                                            && totalItemCount > 0) {
                                        if (loadAgain) {
                                            loadAgain = false;
                                            System.out.println("test load more 1=========");
                                            loadMore();
                                        }
                                    }
                                }
                            });
                        }
                        loadingLayout.setVisibility(View.GONE);
                        break;
                    default:
                        mTryAgainLayout.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                        break;
                }
                getData.stopAPICountDownTimer();
            }

            @Override
            public void onFailure(Throwable error) {
                // The try block keeps a failure that arrives after the view is destroyed, when the
                // bound fields are null, from throwing.
                getData.stopAPICountDownTimer();
                try {
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    System.out.println("ERROR = " + error);

                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }catch (Exception x){

                }

            }
        });
    }

    /**
     * loadAgain is true when scrolling may start another loadMore; it is false while one is
     * pending, after a failed page, and after the last page.
     */
    boolean loadAgain = true;
    /** Bumped by each searchNearBy so older loadMore replies can be told apart. */
    int searchId;

    /**
     * Requests the page after the last one loaded and appends it. A reply is ignored if
     * searchNearBy has run since the request was sent.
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
        // searchId is captured now, so a reply can be compared with the value at reply time.
        final int requestId = searchId;
        Service.searchNearBy(currentKeyword, page, length, new DataHandler<JUserCover>(JUserCover.class) {
            @Override
            public void onSuccess(JUserCover data) {
                System.out.println("this is load more=================== " + data.code);
                // This reply belongs to a search that has since been replaced; appending its rows
                // would mix them into the new list, so it is dropped.
                if (requestId != searchId) {
                    return;
                }

                switch (data.code) {
                    case 0:
                        page++;
                        arrayList.addAll(data.results);
                        adapter.notifyDataSetChanged();
                        currentSize += length;
                        // A short page ends paging. For example, with 40 rows and a third page of
                        // 7, the list holds 47, which is less than 60, so the footer and the
                        // scroll listener are removed.
                        if (arrayList.size() < currentSize) {
                            loadAgain = false;
                            mListView.removeFooterView(footer);
                            System.out.println("removeed");
                            mListView.setOnScrollListener(null);
                        } else {
                            loadAgain = true;
                        }
                        // After success the footer keeps its loading row rather than the retry
                        // text.
                        mLoadingLayout.setVisibility(View.VISIBLE);
                        mLoadMoreTryAgain.setVisibility(View.GONE);
                        break;
                    // On a bad code loadAgain stays false, so further scrolling does not retry;
                    // only tapping the retry text does.
                    default:
                        mLoadingLayout.setVisibility(View.GONE);
                        mLoadMoreTryAgain.setVisibility(View.VISIBLE);
                        break;
                }
                getData.stopAPICountDownTimer();
            }

            @Override
            public void onFailure(Throwable error) {
                System.out.println("ERROR = " + error);
                if (requestId != searchId) {
                    return;
                }

                mLoadingLayout.setVisibility(View.GONE);
                mLoadMoreTryAgain.setVisibility(View.VISIBLE);
                getData.stopAPICountDownTimer();
            }
        });
    }


    /**
     * Adds the row's user as a contact. With no network, it shows a dialog whose action opens the
     * system settings, using the wireless screen below API 14, and sends nothing. Otherwise it
     * shows a loading dialog, starts the timer, and on code 0 replaces the row with the user
     * object the server returns, so the row's state matches the server.
     */
    void contactAdd(final int position) {
        if (!InternetChecking.isNetworkAvailable(getActivity())) {
            DialogValidation.noInternetDialog(getActivity(), new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    if (Build.VERSION.SDK_INT > 13) {
                        startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                    } else {
                        startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }
            });
            return;
        }

        // The timer's action shows the connection error and dismisses the loading dialog; each
        // reply handler stops the timer.
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                DialogValidation.showOneButtonDialog(getActivity(), R.string.unable_to_connect);
                DialogValidation.loadingDismiss();
            }
        });
        DialogValidation.loadingShow(getActivity());

        // The user is read from the row at the click position when the request is sent.
        Service.contactAdd(arrayList.get(position).userID.toString(), new DataHandler<JUserCover>(JUserCover.class) {
            @Override
            public void onSuccess(JUserCover data) {
                if (data.code == 0) {
                    arrayList.set(position, data.juser);
                    adapter.notifyDataSetChanged();

                    Intent intent = new Intent();
                    intent.setAction("ACTION_REFRESH_USER_LIST");
                    // The class name lets this fragment's receiver ignore the broadcast while
                    // other receivers of the action search again.
                    intent.putExtra("className",UserNameCardListFragment.this.getClass().getSimpleName());
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(intent);
                    }

                } else {
                    DialogValidation.showOneButtonDialog(getActivity(), R.string.unable_to_connect);
                }
                getData.stopAPICountDownTimer();
                DialogValidation.loadingDismiss();
            }

            @Override
            public void onFailure(Throwable error) {
                System.out.println("data error= " + error);
                getData.stopAPICountDownTimer();
                DialogValidation.showOneButtonDialog(getActivity(), R.string.unable_to_connect);
                DialogValidation.loadingDismiss();

            }
        });
    }


    /**
     * Removes the row's user as a contact, following the same steps as contactAdd: a network check
     * with a settings dialog, a loading dialog and timer, then row replacement and a refresh
     * broadcast on code 0.
     */
    void contactRemove(final int position) {
        if (!InternetChecking.isNetworkAvailable(getActivity())) {
            DialogValidation.noInternetDialog(getActivity(), new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    if (Build.VERSION.SDK_INT > 13) {
                        startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                    } else {
                        startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }
            });
            return;
        }

        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                DialogValidation.showOneButtonDialog(getActivity(), R.string.unable_to_connect);
                DialogValidation.loadingDismiss();
            }
        });
        DialogValidation.loadingShow(getActivity());

        Service.contactRemove(arrayList.get(position).userID.toString(), new DataHandler<JUserCover>(JUserCover.class) {
            @Override
            public void onSuccess(JUserCover data) {
                if (data.code == 0) {
                    // The returned user replaces the row, so the adapter redraws it in its new
                    // contact state.
                    arrayList.set(position, data.juser);
                    adapter.notifyDataSetChanged();

                    Intent intent = new Intent();
                    intent.setAction("ACTION_REFRESH_USER_LIST");
                    intent.putExtra("className",UserNameCardListFragment.this.getClass().getSimpleName());
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(intent);
                    }

                } else {
                    DialogValidation.showOneButtonDialog(getActivity(), R.string.unable_to_connect);
                }
                getData.stopAPICountDownTimer();
                DialogValidation.loadingDismiss();
            }

            @Override
            public void onFailure(Throwable error) {
                System.out.println("data error= " + error);
                getData.stopAPICountDownTimer();
                DialogValidation.showOneButtonDialog(getActivity(), R.string.unable_to_connect);
                DialogValidation.loadingDismiss();

            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the bound fields are null; searchNearBy and its reply handler check
        // mListView for that reason.
        ButterKnife.unbind(this);
    }


    @Override
    public void onRefresh() {
        // A swipe reruns the search from page 1; the reply handlers stop the refresh spinner.
        searchNearBy();
    }


}
