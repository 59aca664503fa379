/*
 * Shows a paged, searchable list of public group chats in which each row can be joined or left.
 * publicGroup resets to page 1 and loads the first page, and a scroll listener then calls loadMore
 * when the list reaches bottom while loadAgain is true. Both loaders share page, currentSize,
 * arrayList, loadAgain and the footer row. A search broadcast for tab 2, pull-to-refresh and the
 * try-again button all restart from page 1. Each request passes startAPICountDownTimer an action
 * that shows a retry view, and the reply handlers call stopAPICountDownTimer.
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
import com.oblalor.speedgcn.model.db.HistorySQL;
import com.oblalor.speedgcn.model.json.JPublicGroup;
import com.oblalor.speedgcn.model.json.JPublicGroupCover;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.view.chat.ChatActivity;
import com.oblalor.speedgcn.view.discovery.adapter.PublicGroupChatAdapter;

import java.util.ArrayList;

public class PublicGroupChatFragment extends MyFragment implements SwipeRefreshLayout.OnRefreshListener {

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
     * Load-more footer row, inflated once in onCreateView and attached or detached from the list
     * as paging state changes.
     */
    View footer;
    LinearLayout mLoadingLayout;
    TextView mLoadMoreTryAgain;


    private int lastVisibleIndex;

    /**
     * onPause has normally unregistered the receiver already, and unregisterReceiver throws for a
     * receiver that is not registered, so the exception is swallowed here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {

            if (broadcastReceiver != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
            }

        }catch (Exception e){}
    }

    @Override
    public void onResume() {
        super.onResume();

        // The receiver is registered only while the fragment is resumed, so search broadcasts sent
        // while it is paused are not seen.
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("ACTION_DISCOVERY_SEARCH");

        try {
            if (broadcastReceiver != null) {
                getActivity().registerReceiver(broadcastReceiver,intentFilter);
            }

        } catch (Exception e) {
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Unregistered on every pause so each onResume can register it again without a
            // duplicate.
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {

                case "ACTION_DISCOVERY_SEARCH":
                    // A missing tabPosition extra defaults to 0, so only broadcasts that
                    // explicitly carry 2 trigger a search here.
                    int tabPosition = intent.getIntExtra("tabPosition",0);
                    if(tabPosition == 2) {
                        // The keyword is kept in the field because loadMore and refresh also send
                        // it, so later pages stay on the same search.
                        currentKeyword = intent.getStringExtra("keyword");
                        publicGroup();
                    }
                    break;
            }
        }
    };

    /**
     * page is the next page number to request, length the page size sent to the server, and
     * currentSize the row count there would be if every page so far were full. After two full
     * pages, page is 3 and currentSize is 40.
     */
    int page = 1, length = 20, currentSize = 0;

    PublicGroupChatAdapter adapter;


    /**
     * Null until a search broadcast sets it and passed unchanged to Service.publicGroup.
     */
    String currentKeyword;
    /**
     * The adapter is handed this list, and code here changes it and then calls
     * notifyDataSetChanged. First-page replies clear and refill it, and load-more replies append
     * to it.
     */
    ArrayList<JPublicGroup> arrayList = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_people_may_know, null);
        // Fills the @Bind fields; every use of those fields below depends on this having run, and
        // onDestroyView undoes it.
        ButterKnife.bind(this, v);

        footer = View.inflate(getActivity(), R.layout.footer_load_more, null);
        mLoadingLayout = (LinearLayout) footer.findViewById(R.id.loading_layout);
        mLoadMoreTryAgain = (TextView) footer.findViewById(R.id.loadmore_tryagain);

        // The footer starts with its spinner and its retry text both hidden; loadMore and its
        // replies switch between them.
        mLoadingLayout.setVisibility(View.GONE);
        mLoadMoreTryAgain.setVisibility(View.GONE);
        mLoadMoreTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMore();
            }
        });


        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorScheme(R.color.time_line_progress_bar, R.color.time_line_progress_bar2,
                R.color.time_line_progress_bar3, R.color.time_line_progress_bar4);


        // The adapter reports taps on a row's join control. The row's current isJoined decides
        // whether the tap leaves or joins.
        adapter = new PublicGroupChatAdapter(getActivity(),arrayList) {
            @Override
            public void onJoin(int position) {
                if(PublicGroupChatFragment.this.arrayList.get(position).isJoined) {
                    PublicGroupChatFragment.this.leave(position);
                }else {
                    PublicGroupChatFragment.this.join(position);
                }
            }
        };

        mListView.setAdapter(adapter);


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the footer row arrives with a position equal to the list size, and this
                // guard keeps it from indexing past arrayList.
                if (position >= arrayList.size()) return;
                // Only groups already joined open the chat; the others show an error dialog.
                if (arrayList.get(position).isJoined) {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("roomType", "publicGroup");
                    intent.putExtra("roomId", arrayList.get(position).chatRoomID);
                    intent.putExtra("userName", arrayList.get(position).groupName);
                    startActivity(intent);
                } else {
                    DialogValidation.showOneButtonDialog(getActivity(), R.string.public_group_chat_error);
                }
            }
        });

        // First load, run while the view is being created; currentKeyword is still null unless a
        // search broadcast arrived earlier.
        publicGroup();
        return v;
    }

    @OnClick(R.id.tryAgain)
    void publicGroup() {
        // Removing before adding keeps repeated reloads from stacking two footers. setAdapter is
        // called again afterwards because older ListView versions accept a footer only when it is
        // added before the adapter is set.
        mListView.removeFooterView(footer);
        mListView.addFooterView(footer);
        mListView.setAdapter(adapter);
        currentSize = 0;

        page = 1;

        // During pull-to-refresh the swipe spinner already shows progress, so the full-screen
        // loading layout appears only for the other triggers.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            loadingLayout.setVisibility(View.VISIBLE);
            mTryAgainLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);

        }
        System.out.println("prinln keyword is = " + currentKeyword);

        // If this action runs, it replaces the spinner with the try-again layout; the reply
        // handlers below stop the timer.
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });

        Service.publicGroup(currentKeyword,page,length, new DataHandler<JPublicGroupCover>(JPublicGroupCover.class) {
            @Override
            public void onSuccess(JPublicGroupCover data) {
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing())
                    mSwipeRefreshLayout.setRefreshing(false);

                // ButterKnife.unbind nulls mListView when the view is destroyed, so a reply that
                // arrives late only stops the timer and returns.
                if (mListView == null) {
                    getData.stopAPICountDownTimer();
                    return;
                }

                System.out.println("code = =" + data.code);
                switch (data.code) {
                    case 0:
                        // A first page replaces the list, and page becomes 2 so that the next
                        // loadMore asks for the following page.
                        arrayList.clear();
                        page++;
                        for (JPublicGroup list:data.results){
                            arrayList.add(list);
                        }
                        adapter.notifyDataSetChanged();
                        // With length 20, a reply of 20 rows leaves size 20, which is not below
                        // currentSize 20, so the footer stays and a scroll listener is installed.
                        // A reply of 12 rows gives 12 < 20, so the footer is removed because no
                        // further page exists.
                        currentSize += length;


                        /**
                         * handle listview and load more
                         */
                        if (arrayList.size() < currentSize) {
                            mListView.removeFooterView(footer);

                        } else  {
                            loadAgain = true;
                            // A new listener replaces any earlier one each time a full first page
                            // arrives.
                            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(AbsListView view, int scrollState) {
                                }

                                @Override
                                public void onScroll(AbsListView view, int firstVisibleItem,
                                                     int visibleItemCount, int totalItemCount) {

                                    lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
                                    // loadAgain stops the many onScroll calls at the bottom from
                                    // each starting a request. It stays false until a page
                                    // reply says more pages remain.
                                    if ((firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount > 0) && (loadAgain)) {
                                        loadAgain = false;
                                        System.out.println("test load more 1=========");
                                        loadMore();
                                    }
                                }
                            });
                        }

                        loadingLayout.setVisibility(View.GONE);
                        break;

                    // Code 1007 shows the reached-search-limit dialog and hides the loader; the
                    // list and page stay as they were.
                    case 1007:
                        DialogValidation.showOneButtonDialog(getActivity(), getString(R.string.reached_search_limit));
                        loadingLayout.setVisibility(View.GONE);
                        break;
                    default:
                        // Any other code leaves page unchanged and shows the retry layout, whose
                        // button reloads page 1.
                        mTryAgainLayout.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                        break;
                }
                getData.stopAPICountDownTimer();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // The try block covers a failure that arrives after the views were unbound and the
                // fields are null.
                try{
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing())
                        mSwipeRefreshLayout.setRefreshing(false);

                    System.out.println("ERROR = " + throwable);
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    getData.stopAPICountDownTimer();
                }catch (Exception e){}
            }
        });
    }

    /**
     * Starts true and is shared by publicGroup's scroll listener and loadMore's replies.
     */
    boolean loadAgain = true;
    /**
     * Requests page number page with the current keyword and appends the result. It relies on a
     * first-page reply having already advanced page and currentSize, and it is called from the
     * scroll listener and the footer's retry text.
     */
    void loadMore() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadMoreTryAgain.setVisibility(View.GONE);
        // If this action runs, the footer switches from its spinner to its retry text.
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mLoadingLayout.setVisibility(View.GONE);
                mLoadMoreTryAgain.setVisibility(View.VISIBLE);
            }
        });
        Service.publicGroup(currentKeyword,page,length, new DataHandler<JPublicGroupCover>(JPublicGroupCover.class) {
            @Override
            public void onSuccess(JPublicGroupCover data) {
                System.out.println("this is load more=================== " + data.code);
                switch (data.code) {
                    case 0:
                        // After a full first page, page is 2 and currentSize is 20. A second page
                        // of 20 rows makes the size 40, equal to the new currentSize of 40, so
                        // loadAgain turns true again. A page of 5 gives 25 < 40, so paging ends.
                        page++;
                        for (JPublicGroup list:data.results){
                            arrayList.add(list);
                        }
                        adapter.notifyDataSetChanged();
                        currentSize += length;


                        /**
                         * handle listview and load more
                         */
                        if (arrayList.size() < currentSize) {
                            loadAgain = false;
                            mListView.removeFooterView(footer);
                            System.out.println("removeed");
                            // Without the listener, scrolling to the bottom no longer calls
                            // loadMore for this search.
                            mListView.setOnScrollListener(null);

                        } else {
                            loadAgain = true;
                        }

                        // The footer keeps showing its spinner; when more pages remain, that is
                        // the row the user scrolls to next.
                        mLoadingLayout.setVisibility(View.VISIBLE);
                        mLoadMoreTryAgain.setVisibility(View.GONE);
                        break;

                    case 1007:
                        // Code 1007 ends paging for this search by clearing the trigger and
                        // removing both the footer and the scroll listener.
                        loadAgain = false;
                        mListView.removeFooterView(footer);
                        System.out.println("removeed");
                        mListView.setOnScrollListener(null);
                        loadingLayout.setVisibility(View.GONE);
                        break;

                    default:
                        // page is not advanced, so tapping the footer's retry text asks for the
                        // same page again.
                        mLoadingLayout.setVisibility(View.GONE);
                        mLoadMoreTryAgain.setVisibility(View.VISIBLE);
                        break;
                }
                getData.stopAPICountDownTimer();
            }

            @Override
            public void onFailure(Throwable throwable) {
                System.out.println("ERROR = " + throwable);
                // loadAgain stays false after a failure, so scrolling does not retry; only the
                // footer's retry text does.
                mLoadingLayout.setVisibility(View.GONE);
                mLoadMoreTryAgain.setVisibility(View.VISIBLE);

                getData.stopAPICountDownTimer();
            }
        });
    }


    /**
     * When offline, shows a dialog whose action opens the system settings screen (general settings
     * on API 14 and above, wireless settings below that). When online, it shows a blocking loader
     * and posts the join by group id. On code 0 it marks the row joined and opens the chat with
     * action joinedRoom.
     */
    void join(final int position) {
        if (!InternetChecking.isNetworkAvailable(getActivity())) {
            DialogValidation.noInternetDialog(getActivity(), new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    final int SDK_INT = Build.VERSION.SDK_INT;
                    if (SDK_INT > 13) {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    } else {
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }
            });
        } else {

            // If this action runs, it shows the unable-to-connect dialog and dismisses the loader,
            // so the screen is not left blocked.
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(getActivity(), R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });

            DialogValidation.loadingShow(getActivity());
            // The reply reads arrayList at the same position, so it assumes the list was not
            // reloaded while the request was pending.
            Service.publicGroupJoin(arrayList.get(position).groupID.toString(), new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                    // Only code 0 counts as success; any other code shows the unable-to-connect
                    // dialog.
                    if (data.code == 0) {
                        if (!arrayList.get(position).isJoined)
                            arrayList.get(position).isJoined = true;

                        adapter.notifyDataSetChanged();
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        intent.putExtra("action", "joinedRoom");
                        intent.putExtra("roomType", "publicGroup");
                        intent.putExtra("roomId", arrayList.get(position).chatRoomID);
                        intent.putExtra("userName", arrayList.get(position).groupName);
                        startActivity(intent);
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
    }


    /**
     * Mirrors join, but on success it clears isJoined, deletes the stored chat-history entry for
     * the room under the saved user id and broadcasts ACTION_UPDATE_HISTORY. Unlike join, it does
     * not open the chat.
     */
    void leave(final int position) {
        if (!InternetChecking.isNetworkAvailable(getActivity())) {
            DialogValidation.noInternetDialog(getActivity(), new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    final int SDK_INT = Build.VERSION.SDK_INT;
                    if (SDK_INT > 13) {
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
                    DialogValidation.showOneButtonDialog(getActivity(), R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });

            DialogValidation.loadingShow(getActivity());
            Service.publicGroupLeave(arrayList.get(position).groupID.toString(), new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                    if (data.code == 0) {
                        if (arrayList.get(position).isJoined)
                            arrayList.get(position).isJoined = false;

                        adapter.notifyDataSetChanged();
                        {
                            // The entry is looked up first because removeByRoomId also takes its
                            // cID; when no entry exists, nothing is removed.
                            HistorySQL historyDB = HistorySQL.getDataByRoomId(arrayList.get(position).chatRoomID, SaveData.getStringData("PREF_USER_ID"));
                            if (historyDB != null)
                                HistorySQL.removeByRoomId(arrayList.get(position).chatRoomID, SaveData.getStringData("PREF_USER_ID"), historyDB.cID);
                            Intent intent = new Intent();
                            intent.setAction("ACTION_UPDATE_HISTORY");
                            // getActivity returns null once the fragment is detached, which can
                            // happen before this reply arrives.
                            if (getActivity() != null) {
                                getActivity().sendBroadcast(intent);
                            }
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
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields; the reply handlers above check for those nulls.
        ButterKnife.unbind(this);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reuses the first-page load, and that load's replies turn the swipe
        // spinner off.
        publicGroup();
    }
}
