/*
 * Shows a paged list of suggested users, narrowed by a search keyword, and lets the user add or
 * remove each one as a contact. userYouMayKnow resets to page 1 and replaces the list. Once a full
 * page has arrived, a scroll listener calls loadMore as the footer comes into view, and loadMore
 * appends pages until one comes back short. Search keywords and reload requests arrive by
 * broadcast, and a contact change broadcasts a reload to the other lists. Each request starts
 * getData's timer with an action that shows a retry view, and each reply stops that timer.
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
import com.oblalor.speedgcn.model.json.JUser;
import com.oblalor.speedgcn.model.json.JUserCover;
import com.oblalor.speedgcn.view.discovery.adapter.UserNameCardListAdapter;
import com.oblalor.speedgcn.view.profile.ProfileSelfInfoActivity;
import com.oblalor.speedgcn.view.profile.UserNameCardActivity;

import java.util.ArrayList;

public class PeopleMayKnowFragment extends MyFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bound by the generated view binder in onCreateView and nulled again in onDestroyView, so a
     * network reply that arrives later checks for null before touching the views.
     */
    @Bind(R.id.listview)
    ListView mListView;
    UserNameCardListAdapter adapter;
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
     * Set only by the search broadcast. It stays null until one arrives and is sent as it is with
     * every page request.
     */
    String currentKeyword;
    /**
     * Inflated once and kept, so removeFooterView and addFooterView always act on the same view.
     * Its loading row and retry text report the state of loadMore.
     */
    View footer;
    LinearLayout mLoadingLayout;
    TextView mLoadMoreTryAgain;

    /**
     * Turns two broadcast actions into a fresh first-page load. onResume registers it and
     * onDestroy unregisters it.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                // Only tab 0 reacts. An intent without tabPosition also counts as tab 0.
                case "ACTION_DISCOVERY_SEARCH":
                    int tabPosition = intent.getIntExtra("tabPosition", 0);
                    if (tabPosition == 0) {
                        currentKeyword = intent.getStringExtra("keyword");
                        userYouMayKnow();
                    }
                    break;
                case "ACTION_REFRESH_USER_LIST":
                    String className = intent.getStringExtra("className");
                    // contactAdd and contactRemove put this class's simple name here. The fragment
                    // that made the change therefore skips a reload, since it has already replaced
                    // that row, while other lists reload.
                    if (!className.equals(PeopleMayKnowFragment.this.getClass().getSimpleName()))
                    {
                        userYouMayKnow();
                    }

                    break;
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (broadcastReceiver != null) {
                // unregisterReceiver throws for a receiver that was never registered, and the
                // empty catch absorbs that.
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
        // The receiver is registered on each resume, after dropping an earlier registration, and
        // only unregistered in onDestroy, so refreshes sent while paused (from a name card) arrive.
        try {
            if (broadcastReceiver != null) {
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

    public PeopleMayKnowFragment() {
    }


    /**
     * page is the next page to request, starting at 1, and length is the page size sent with each
     * request.
     */
    int page = 1;
    final int length = 20;

    /**
     * Grows by length for each page received. If the list ends up smaller than this, the last page
     * was short and there is nothing more to fetch.
     */
    int currentSize = 0;

    /**
     * Handed to the adapter. Every change to it is followed by notifyDataSetChanged.
     */
    ArrayList<JUser> arrayList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_people_may_know, null);
        ButterKnife.bind(this, v);

        // The footer's retry text calls loadMore for the same page that failed, because page is
        // only advanced on success.
        footer = View.inflate(getActivity(), R.layout.footer_load_more, null);
        mLoadingLayout = (LinearLayout) footer.findViewById(R.id.loading_layout);
        mLoadMoreTryAgain = (TextView) footer.findViewById(R.id.loadmore_tryagain);
        mLoadMoreTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMore();
            }
        });
        mLoadingLayout.setVisibility(View.GONE);
        mLoadMoreTryAgain.setVisibility(View.GONE);
        // The full-screen loading layout starts hidden. userYouMayKnow shows it unless a swipe
        // refresh is already showing its own spinner.
        loadingLayout.setVisibility(View.GONE);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.time_line_progress_bar, R.color.time_line_progress_bar2, R.color.time_line_progress_bar3, R.color.time_line_progress_bar4);
        // The adapter's exchange and cancel callbacks pass a list position on to contactAdd and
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer sits at position arrayList.size(), for example 20 with 20 rows, so a
                // tap on it is ignored here.
                if (position >= arrayList.size()) {
                    return;
                }
                String userId = arrayList.get(position).userID;
                String displayName = arrayList.get(position).displayName;
                Intent intent;
                // Tapping your own row opens your profile. Any other row opens that user's name
                // card, with the display name sent along.
                if (userId.equals(SaveData.getStringData("PREF_USER_ID"))) {
                    intent = new Intent(getActivity(), ProfileSelfInfoActivity.class);
                    intent.putExtra("userId", userId);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), UserNameCardActivity.class);
                    intent.putExtra("userId", userId);
                    intent.putExtra("userName", displayName);
                    startActivity(intent);
                }

            }
        });
        userYouMayKnow();
        return v;
    }

    /**
     * Starts the list again from page 1. The try-again button, a swipe refresh and both broadcasts
     * all call this method, and onCreateView calls it once.
     */
    @OnClick(R.id.tryAgain)
    public void userYouMayKnow() {

        // Removing before adding keeps the list to exactly one footer, even after the last load
        // removed it. The adapter is set again after the footer is added, since older platform
        // versions only show footers that were added before setAdapter.
        mListView.removeFooterView(footer);
        mListView.addFooterView(footer);
        mListView.setAdapter(adapter);

        currentSize = 0;
        page = 1;
        // Any loadMore still waiting for a reply then carries an old generation, and its page is
        // dropped instead of being appended to the new list.
        loadGeneration++;
        // Re-enables scroll-triggered loading, which loadMore turns off. The earlier list's scroll
        // listener goes, so no layout asks for more before this first page is in.
        mListView.setOnScrollListener(null);
        loadAgain = true;
        // A swipe refresh already shows a spinner, so the full-screen loading layout only appears
        // for the other callers.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            loadingLayout.setVisibility(View.VISIBLE);
            mTryAgainLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);

        }
        System.out.println("prinln keyword is = " + currentKeyword);
        // The action shows the try-again view in place of the progress bar. Every reply path below
        // stops this timer.
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });

        Service.userYouMayKnow(currentKeyword, page, length, new DataHandler<JUserCover>(JUserCover.class) {
            @Override
            public void onSuccess(JUserCover data) {
                // The view has already been unbound, so the timer is stopped and nothing else is
                // touched.
                if (mListView == null) {
                    getData.stopAPICountDownTimer();
                    return;
                }
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                System.out.println("code = =" + data.code);
                switch (data.code) {
                    case 0:

                        // The list is cleared here and not at the start of the method, so the old
                        // rows stay on screen until the new page arrives.
                        arrayList.clear();
                        page++;
                        arrayList.addAll(data.results);
                        adapter.notifyDataSetChanged();

                        // For example, 20 results give a list size of 20 against a currentSize of
                        // 20. That is not short, so the scroll listener goes on. 8 results give 8
                        // against 20, so the footer goes and no more pages are asked for.
                        currentSize += length;
                        if (arrayList.size() < currentSize) {
                            mListView.removeFooterView(footer);
                        } else {
                            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(AbsListView view, int scrollState) {

                                }

                                @Override
                                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                    // lastVisibleIndex is recorded on each scroll but not read
                                    // anywhere in this class.
                                    lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
                                    // totalItemCount counts the footer. With 20 rows the total is
                                    // 21, so the load fires once the first visible item plus the
                                    // visible count reaches 21, that is, once the footer shows.
                                    if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0 && loadAgain) {
                                        // onScroll fires many times while the footer stays
                                        // visible. Clearing the flag first means only one loadMore
                                        // goes out until its reply sets the flag again.
                                        loadAgain = false;

                                        System.out.println("test load more 1=========");
                                        loadMore();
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
            public void onFailure(Throwable throwable) {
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


    /**
     * Gate for scroll-triggered loading. loadMore's caller clears it, a full page sets it again,
     * and a short page or userYouMayKnow decides it from there.
     */
    boolean loadAgain = true;

    /**
     * Counts the calls to userYouMayKnow. loadMore keeps the value from when it started and
     * compares it when the reply comes.
     */
    int loadGeneration = 0;

    private int lastVisibleIndex;

    void loadMore() {
        // Shows the footer's loading row and hides its retry text. The timer action below swaps
        // the two if no reply stops it.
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
        final int generation = loadGeneration;
        Service.userYouMayKnow(currentKeyword, page, length, new DataHandler<JUserCover>(JUserCover.class) {
            @Override
            public void onSuccess(JUserCover data) {
                // The list was reset after this request went out, so appending these results would
                // mix the old list with the new first page.
                if (generation != loadGeneration) {
                    return;
                }
                System.out.println("this is load more=================== " + data.code);
                switch (data.code) {
                    case 0:
                        // Results are appended. page moves on only here, so after a failure the
                        // retry asks for the same page again.
                        page++;
                        arrayList.addAll(data.results);
                        adapter.notifyDataSetChanged();
                        currentSize += length;
                        // For example, after a first page of 20 and a second of 20, a third page
                        // of 5 gives 45 against 60. That is short, so the listener and footer are
                        // removed and loadAgain stays false.
                        if (arrayList.size() < currentSize) {

                            loadAgain = false;
                            mListView.removeFooterView(footer);
                            System.out.println("removeed");
                            mListView.setOnScrollListener(null);
                        } else {
                            loadAgain = true;
                        }
                        mLoadingLayout.setVisibility(View.VISIBLE);
                        mLoadMoreTryAgain.setVisibility(View.GONE);
                        break;
                    default:
                        mLoadingLayout.setVisibility(View.GONE);
                        mLoadMoreTryAgain.setVisibility(View.VISIBLE);
                        break;
                }
                getData.stopAPICountDownTimer();
            }

            // loadAgain stays false here, so scrolling does not retry. The footer's retry text
            // or userYouMayKnow loads again.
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
     * Asks the server to add the user at position as a contact. Without a network it only offers a
     * dialog. On success it replaces that row with the user object the server returned, so the
     * adapter can redraw the row's new state.
     */
    void contactAdd(final int position) {
        if (!InternetChecking.isNetworkAvailable(getActivity())) {
            DialogValidation.noInternetDialog(getActivity(), new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    // SDK_INT above 13, meaning API level 14 or higher, opens the general settings
                    // screen, while lower levels open the wireless settings.
                    if (Build.VERSION.SDK_INT > 13) {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    } else {
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }
            });
            return;
        }
        // If no reply stops the timer, its action reports the failure and closes the loading
        // dialog that is opened next.
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                DialogValidation.showOneButtonDialog(getActivity(), R.string.unable_to_connect);
                DialogValidation.loadingDismiss();
            }
        });
        DialogValidation.loadingShow(getActivity());
        Service.contactAdd(arrayList.get(position).userID.toString(), new DataHandler<JUserCover>(JUserCover.class) {
            @Override
            public void onSuccess(JUserCover data) {
                if (data.code == 0) {
                    // position is the one captured when the tap happened. The row at that index is
                    // overwritten with the returned user.
                    arrayList.set(position, data.juser);
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent();
                    intent.setAction("ACTION_REFRESH_USER_LIST");
                    // Tells the other user lists to reload. This fragment's own receiver skips the
                    // broadcast because the class name matches.
                    intent.putExtra("className", PeopleMayKnowFragment.this.getClass().getSimpleName());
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
            public void onFailure(Throwable throwable) {
                System.out.println("data error= " + throwable);
                getData.stopAPICountDownTimer();
                DialogValidation.showOneButtonDialog(getActivity(), R.string.unable_to_connect);
                DialogValidation.loadingDismiss();
            }
        });
    }

    /**
     * Mirrors contactAdd, but asks the server to remove the contact. Again the row at position is
     * replaced with the returned user, and the other lists are told to reload.
     */
    void contactRemove(final int position) {
        if (!InternetChecking.isNetworkAvailable(getActivity())) {
            DialogValidation.noInternetDialog(getActivity(), new MyAction() {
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
                    arrayList.set(position, data.juser);
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent();
                    intent.setAction("ACTION_REFRESH_USER_LIST");
                    intent.putExtra("className", PeopleMayKnowFragment.this.getClass().getSimpleName());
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
            public void onFailure(Throwable throwable) {
                System.out.println("data error= " + throwable);
                getData.stopAPICountDownTimer();
                DialogValidation.showOneButtonDialog(getActivity(), R.string.unable_to_connect);
                DialogValidation.loadingDismiss();
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields. Replies that arrive later find mListView null, or fall into
        // onFailure's try.
        ButterKnife.unbind(this);
    }

    @Override
    public void onRefresh() {
        // isRefreshing is already true at this point, so userYouMayKnow leaves the full-screen
        // loader hidden. The reply handlers then stop the swipe spinner.
        userYouMayKnow();
    }
}
