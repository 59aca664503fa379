/*
 * Shows a paged, searchable list of users in a swipe-refreshable ListView and lets the user add or
 * remove each one as a contact. careerPeople loads page 1 and replaces the list. A scroll listener
 * then calls loadMore, which appends pages until one comes back short, while the footer shows
 * loading or retry. page, currentSize and loadAgain are the paging state that both methods update.
 * Broadcasts trigger reloads: a search for tab 4 sets the keyword, and a contact change sent by
 * another list reloads this one.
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
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.MyFragment;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JUser;
import com.oblalor.speedgcn.model.json.JUserCover;
import com.oblalor.speedgcn.view.discovery.adapter.UserNameCardListAdapter;
import com.oblalor.speedgcn.view.profile.ProfileSelfInfoActivity;
import com.oblalor.speedgcn.view.profile.UserNameCardActivity;

import java.util.ArrayList;

public class CareerPeopleFragment extends MyFragment
        implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The search action applies only when tabPosition is 4, or 0 if the extra is absent. It keeps
     * the keyword, so later pages and refreshes send it too.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_DISCOVERY_SEARCH":
                    if (intent.getIntExtra("tabPosition", 0) == 4) {
                        currentKeyword = intent.getStringExtra("keyword");
                        careerPeople();
                    }
                    break;
                case "ACTION_REFRESH_USER_LIST":
                    String className = intent.getStringExtra("className");
                    MyApplication.printLog("className = " + className);
                    // contactAdd and contactRemove send this action with this class's simple name.
                    // The list that made the change therefore skips the reload it caused, and
                    // other lists reload.
                    if (!className.equals(CareerPeopleFragment.this.getClass().getSimpleName())) {
                        careerPeople();
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered; the empty catch absorbs
        // that.
        try {
            if (broadcastReceiver != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_DISCOVERY_SEARCH");
        filter.addAction("ACTION_REFRESH_USER_LIST");
        try {
            if (broadcastReceiver != null) {
                // An earlier registration is dropped first, so the receiver is held once. It stays
                // until onDestroy, so refreshes sent while paused (from a name card) still arrive.
                getActivity().unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {

        }
        try {
            if (broadcastReceiver != null) {
                getActivity().registerReceiver(broadcastReceiver, filter);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Footer row holding a loading spinner and a retry text. It is added when a load starts and
     * removed once a short page shows there is no more data.
     */
    View footer;
    TextView mLoadMoreTryAgain;
    LinearLayout mLoadingLayout;
    UserNameCardListAdapter adapter;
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
     * Sent with every request, first page and later pages alike. It stays null until a search
     * broadcast for this tab arrives.
     */
    String currentKeyword;
    /**
     * Next page number to request, starting at 1. careerPeople resets it to 1, and each good page
     * increments it.
     */
    int page = 1;
    /**
     * Page size sent to the server, and also the step by which currentSize grows.
     */
    final int length = 20;
    /**
     * Item count the list would hold if every loaded page were full. A list shorter than this
     * means the last page was short, so no more data is requested.
     */
    int currentSize = 0;
    private int lastVisibleIndex;
    ArrayList<JUser> arrayList = new ArrayList<>();
    /**
     * Gate for the scroll listener. It is cleared before loadMore starts, so repeated onScroll
     * calls at the bottom send one request, and set again only when a full page arrives.
     */
    boolean loadAgain = true;

    public CareerPeopleFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_people_may_know, null);
        ButterKnife.bind(this, v);
        // Inflated once per view. careerPeople adds it to the list, and a short page removes it.
        footer = View.inflate(getActivity(), R.layout.footer_load_more, null);
        mLoadingLayout = (LinearLayout) footer.findViewById(R.id.loading_layout);
        mLoadMoreTryAgain = (TextView) footer.findViewById(R.id.loadmore_tryagain);
        mLoadMoreTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMore();
            }
        });
        // Nothing is loading yet, so both footer states and the full-screen loading overlay start
        // hidden.
        mLoadingLayout.setVisibility(View.GONE);
        mLoadMoreTryAgain.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorScheme(R.color.time_line_progress_bar,
                R.color.time_line_progress_bar2, R.color.time_line_progress_bar3,
                R.color.time_line_progress_bar4);
        // The adapter's exchange and cancel callbacks pass the row position to contactAdd and
        // contactRemove.
        adapter = new UserNameCardListAdapter(getActivity(), arrayList) {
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
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // While the footer is attached, its position equals arrayList.size(), so taps on
                // it are ignored here.
                if (position >= arrayList.size()) {
                    return;
                }
                String userId = arrayList.get(position).userID;
                // A row whose id matches the stored PREF_USER_ID opens ProfileSelfInfoActivity.
                // Any other row opens UserNameCardActivity; both receive the id.
                if (userId.equals(SaveData.getStringData("PREF_USER_ID"))) {
                    Intent intent = new Intent(getActivity(),
                            ProfileSelfInfoActivity.class);
                    intent.putExtra("userId", userId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(),
                            UserNameCardActivity.class);
                    intent.putExtra("userId", userId);
                    startActivity(intent);
                }
            }
        });
        careerPeople();
        return v;
    }

    @OnClick(R.id.tryAgain)
    public void careerPeople() {
        // No views to fill while the view is destroyed; onCreateView loads again.
        if (mListView == null) {
            return;
        }
        // Removing before adding keeps one footer however often this runs, and puts back a footer
        // that a short page removed.
        mListView.removeFooterView(footer);
        mListView.addFooterView(footer);
        // Setting the adapter again makes the list rebuild its wrapped adapter with the footer
        // just added.
        mListView.setAdapter(adapter);
        // Paging state restarts, so the first response replaces the list instead of appending to
        // it.
        currentSize = 0;
        page = 1;
        loadAgain = true;
        // During a pull-to-refresh the swipe spinner is the only indicator, so the overlay stays
        // hidden.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            loadingLayout.setVisibility(View.VISIBLE);
            mTryAgainLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }
        System.out.println("prinln keyword is = " + currentKeyword);
        // If this timer's action runs before a response, the overlay switches from the spinner to
        // the retry button. Each response path stops the timer.
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
        Service.careerPeople(currentKeyword, page, length, new DataHandler<JUserCover>(JUserCover.class) {
            @Override
            public void onSuccess(JUserCover data) {
                // Ends a pull-to-refresh before the null check, so the swipe spinner stops even
                // when the list view is gone.
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                if (mListView == null) {
                    getData.stopAPICountDownTimer();
                    return;
                }
                System.out.println("code = =" + data.code);
                // Code 0 is a good page. Any other code leaves the overlay up and swaps its
                // spinner for the retry button.
                switch (data.code) {
                    case 0:
                        // The first page replaces whatever the list held, for example results for
                        // an earlier keyword.
                        arrayList.clear();
                        page++;
                        arrayList.addAll(data.results);
                        adapter.notifyDataSetChanged();
                        // Example: 13 results give a size of 13, below currentSize 20, so there
                        // are no more pages and the footer goes. With 20 results the footer stays
                        // and the scroll listener is armed.
                        currentSize = currentSize + length;
                        if (arrayList.size() < currentSize) {
                            mListView.removeFooterView(footer);
                        } else {
                            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(AbsListView view, int scrollState) {
                                }

                                @Override
                                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                    lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
                                    // True when the last visible row is the last row, footer
                                    // included, meaning the user reached the bottom.
                                    // totalItemCount > 0 skips an empty list.
                                    if ((firstVisibleItem + visibleItemCount == totalItemCount)
                                            && (totalItemCount > 0)) {
                                        if (loadAgain) {
                                            loadAgain = false;
                                            System.out.println("test load more 1=========");
                                            loadMore();
                                        }
                                    }
                                }
                            });
                        }
                        // Only a good page hides the overlay. The retry button inside it was
                        // already hidden when loading began.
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
            public void onFailure(Throwable throwable) {
                // The try absorbs null-pointer errors from views that ButterKnife.unbind cleared,
                // if the failure arrives after the view was destroyed.
                try {
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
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

    void loadMore() {
        // Shows the footer spinner. Tapping the footer's retry text calls this method again.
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
        // page was already advanced past the pages held, so this requests the next one with the
        // same keyword.
        Service.careerPeople(currentKeyword, page, length, new DataHandler<JUserCover>(JUserCover.class) {
            @Override
            public void onSuccess(JUserCover data) {
                System.out.println("this is load more=================== " + data.code);
                switch (data.code) {
                    case 0:
                        page++;
                        arrayList.addAll(data.results);
                        adapter.notifyDataSetChanged();
                        // Example: a second page of 7 makes the size 27, below currentSize 40, so
                        // paging stops. A full second page makes 40, not below 40, and loadAgain
                        // reopens the gate.
                        currentSize = currentSize + length;
                        if (arrayList.size() < currentSize) {
                            loadAgain = false;
                            mListView.removeFooterView(footer);
                            System.out.println("removeed");
                            // With no data left, the listener is dropped, so reaching the bottom
                            // no longer calls loadMore.
                            mListView.setOnScrollListener(null);
                        } else {
                            loadAgain = true;
                        }
                        // The spinner stays shown in the footer, ready for the next page while the
                        // footer remains in the list.
                        mLoadingLayout.setVisibility(View.VISIBLE);
                        mLoadMoreTryAgain.setVisibility(View.GONE);
                        break;
                    default:
                        // loadAgain stays false after a failed page, so scrolling won't retry;
                        // only tapping the retry text does.
                        mLoadingLayout.setVisibility(View.GONE);
                        mLoadMoreTryAgain.setVisibility(View.VISIBLE);
                        break;
                }
                getData.stopAPICountDownTimer();
            }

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
     * Adds the user at position as a contact. The server's returned user then replaces that entry,
     * so the row shows the new state.
     */
    void contactAdd(final int position) {
        // Without a network, a dialog is shown whose action opens system settings: ACTION_SETTINGS
        // above API 13, the wireless settings screen otherwise.
        if (!InternetChecking.isNetworkAvailable(getActivity())) {
            DialogValidation.noInternetDialog(getActivity(), new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    if (Build.VERSION.SDK_INT > 13) {
                        startActivity(new Intent(
                                android.provider.Settings.ACTION_SETTINGS));
                    } else {
                        startActivity(new Intent(
                                android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }
            });
        } else {
            // If this timer's action runs first, it shows the unable-to-connect dialog and
            // dismisses the loading dialog, just as a failure does.
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(getActivity(), R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
            DialogValidation.loadingShow(getActivity());
            // position is the adapter row from the tap, and its user's id is sent.
            Service.contactAdd(arrayList.get(position).userID.toString(),
                    new DataHandler<JUserCover>(JUserCover.class) {
                        @Override
                        public void onSuccess(JUserCover data) {
                            if (data.code == 0) {
                                arrayList.set(position, data.juser);
                                adapter.notifyDataSetChanged();
                                Intent intent = new Intent();
                                intent.setAction("ACTION_REFRESH_USER_LIST");
                                // The class name lets this fragment ignore its own broadcast while
                                // other user lists reload.
                                intent.putExtra("className",CareerPeopleFragment.this.getClass().getSimpleName());
                                // getActivity returns null once the fragment is detached, and then
                                // the broadcast is skipped.
                                if (getActivity() != null) {
                                    getActivity().sendBroadcast(intent);
                                }
                            }else{
                                DialogValidation.showOneButtonDialog(getActivity(), R.string.unable_to_connect);
                            }
                            getData.stopAPICountDownTimer();
                            DialogValidation.loadingDismiss();
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            System.out.println("data error= " + throwable);
                            getData.stopAPICountDownTimer();
                            DialogValidation.showOneButtonDialog(getActivity(), R.string.unable_to_connect);
                            DialogValidation.loadingDismiss();
                        }
                    });
        }
    }

    /**
     * Works like contactAdd but calls Service.contactRemove. It uses the same no-network dialog,
     * timer, loading dialog and broadcast, and the returned user replaces the entry at position.
     */
    void contactRemove(final int position) {
        if (!InternetChecking.isNetworkAvailable(getActivity())) {
            DialogValidation.noInternetDialog(getActivity(), new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    if (Build.VERSION.SDK_INT > 13) {
                        startActivity(new Intent(
                                android.provider.Settings.ACTION_SETTINGS));
                    } else {
                        startActivity(new Intent(
                                android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }
            });
        } else {
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(getActivity(), R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
            DialogValidation.loadingShow(getActivity());
            Service.contactRemove(arrayList.get(position).userID.toString(),
                    new DataHandler<JUserCover>(JUserCover.class) {
                        @Override
                        public void onSuccess(JUserCover data) {
                            if (data.code == 0) {
                                arrayList.set(position, data.juser);
                                adapter.notifyDataSetChanged();
                                Intent intent = new Intent();
                                intent.setAction("ACTION_REFRESH_USER_LIST");
                                intent.putExtra("className",CareerPeopleFragment.this.getClass().getSimpleName());
                                if (getActivity() != null) {
                                    getActivity().sendBroadcast(intent);
                                }
                            }else{
                                DialogValidation.showOneButtonDialog(getActivity(),R.string.unable_to_connect);
                            }
                            getData.stopAPICountDownTimer();
                            DialogValidation.loadingDismiss();
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            System.out.println("data error= " + throwable);
                            getData.stopAPICountDownTimer();
                            DialogValidation.showOneButtonDialog(getActivity(),
                                    R.string.unable_to_connect);
                            DialogValidation.loadingDismiss();
                        }
                    });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views. Responses that arrive later rely on the null checks of mListView
        // and mSwipeRefreshLayout in careerPeople.
        ButterKnife.unbind(this);
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reloads from page 1 with the current keyword and keeps the overlay
        // hidden.
        careerPeople();
    }
}
