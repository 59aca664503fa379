/*
 * Shows the members who newly joined a page: cached rows from PagesUserLikeJoinSQL are listed
 * first, then listNewJoinedMembers fetches page 1 from Service and syncs the cache, and a scroll
 * listener calls loadMore for further pages of 20. The state shared between the two loaders is
 * page, currentSize and loadAgain; listNewJoinedMembers must run first because only it resets them
 * and installs the scroll listener. Kicking a member goes through the adapter's kickUser, a
 * confirm dialog and blockMember. A broadcast receiver redraws the list when an unread-count
 * update arrives while the screen is alive.
 */
package com.oblalor.speedgcn.view.page;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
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
import com.oblalor.speedgcn.model.db.PagesUserLikeJoinSQL;
import com.oblalor.speedgcn.model.json.JNotificationList;
import com.oblalor.speedgcn.model.json.JNotificationListCover;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.view.page.adapter.PagesNewLikeAndJoinAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PagesNewJoinActivity extends MyActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate and cast to Activity to find the focused view when hiding
     * the keyboard.
     */
    Context context;
    EditText mSearch;
    ListView mListView;
    Button mTryAgain;
    TextView mLoadMoreTryAgain;
    LinearLayout mLoadingLayout;
    LinearLayout mTryAgainLayout;
    ProgressBar mProgressBar;
    View mFooter;
    RelativeLayout loadingLayout;
    PagesNewLikeAndJoinAdapter adapter;
    ArrayList<PagesUserLikeJoinSQL> arrayList = new ArrayList<>();
    /**
     * Next server page to request; it starts at 1 and rises by one after each successful response.
     */
    int page = 1;
    /**
     * Page size sent to the server and also the step by which currentSize grows.
     */
    final int length = 20;
    /**
     * keyword stays null until the first search, so the first request is sent with a null keyword;
     * pagesId comes from the EXTRA_PAGE_ID extra.
     */
    String keyword, pagesId;
    /**
     * Rows expected if every page so far came back full; when arrayList holds fewer rows than
     * this, the last page has been reached.
     */
    int currentSize = 0;
    /**
     * Guards loadMore so that one request at a time is sent while the list bottom stays in view.
     */
    boolean loadAgain = true;
    private int lastVisibleIndex;

    @Override
    public void onDestroy() {
        // Exceptions from unregistering are swallowed, for example when the receiver was never
        // registered.
        super.onDestroy();
        System.out.println("ONDESTROY");
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Focus is read after super.onBackPressed, and the keyboard is hidden only if some view
        // still has focus.
        super.onBackPressed();
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (((Activity) context).getCurrentFocus() != null)
            inputManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_PAGES_UNREAD_COUNT");

        try {
            // The flag stops a second registration when the activity resumes again; it is never
            // cleared.
            if (broadcastReceiver != null && !receiverRegistered) {
                registerReceiver(broadcastReceiver, intentFilter);
                receiverRegistered = true;
            }
        } catch (Exception e) {
        }
    }

    private boolean receiverRegistered;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the unread-count action is handled; it redraws the rows so the adapter can show
            // current counts from its data.
            switch (intent.getAction()) {
                case "ACTION_UPDATE_PAGES_UNREAD_COUNT":
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView for it to apply to this
        // window.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pages_new_join);
        context = this;
        setToolBarsName(R.string.activity_new_join);
        context = this;
        pagesId = getIntent().getStringExtra("EXTRA_PAGE_ID");

        mSearch = (EditText) findViewById(R.id.search);
        mListView = (ListView) findViewById(R.id.listview);
        mTryAgain = (Button) findViewById(R.id.tryAgain);
        mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        // The footer shows either a spinner or a retry text for paging; both start hidden.
        mFooter = View.inflate(this, R.layout.footer_load_more, null);
        mLoadingLayout = (LinearLayout) mFooter.findViewById(R.id.loading_layout);
        mLoadMoreTryAgain = (TextView) mFooter.findViewById(R.id.loadmore_tryagain);

        mLoadingLayout.setVisibility(View.GONE);
        mLoadMoreTryAgain.setVisibility(View.GONE);

        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // A search restarts from page 1 with the new keyword; returning false lets the
                    // editor continue its default handling.
                    keyword = mSearch.getText().toString();
                    listNewJoinedMembers();

                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus is not checked for null here, unlike in onBackPressed.
                    inputManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                }
                return false;
            }
        });

        // The adapter shares arrayList, so changes to that list become visible after
        // notifyDataSetChanged.
        adapter = new PagesNewLikeAndJoinAdapter(this, arrayList, true) {
            @Override
            public void kickUser(final int position) {
                // The kick needs the canBlockMember permission; without it the permission dialog
                // is shown and nothing is sent.
                if (getData.canBlockMember) {
                    DialogValidation.showDialog(context, R.string.confirm_kick_member, new MyAction() {
                        @Override
                        public void onSuccess() {
                            super.onSuccess();
                            blockMember(position);
                        }
                    });

                } else {
                    getData.displayPermissionDialog(PagesNewJoinActivity.this);
                }
            }
        };
        // Cached rows are shown at once; the full-screen loading layout is visible only when the
        // cache for this page is empty.
        arrayList.clear();
        List<PagesUserLikeJoinSQL> pagesUserList = PagesUserLikeJoinSQL.getAllTypeJoinUser(pagesId);
        if (pagesUserList.size() != 0) {
            loadingLayout.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        for (PagesUserLikeJoinSQL pagesUser : pagesUserList) {
            arrayList.add(pagesUser);
            // Sorting inside the loop leaves the list in the natural order of PagesUserLikeJoinSQL
            // once the loop ends.
            Collections.sort(arrayList);
        }
        adapter.notifyDataSetChanged();

        mTryAgain.setOnClickListener(this);
        mLoadMoreTryAgain.setOnClickListener(this);
        listNewJoinedMembers();
    }

    void blockMember(final int position) {
        // With no network, the no-internet dialog is shown and no request is made.
        if (!InternetChecking.isNetworkAvailable(this)) {
            getData.noInternetDialog.show();
        } else {
            // The action passed here shows the error dialog and closes the loading dialog; every
            // response branch below stops this timer.
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(PagesNewJoinActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
            DialogValidation.loadingShow(this);
            // position is the row index taken when the kick was confirmed. The member at that
            // index is removed from arrayList only when the server returns code 0.
            final PagesUserLikeJoinSQL member = arrayList.get(position);
            Service.blockMember(member.userId, pagesId, new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                    if (data.code == 0) {
                        // Removal is by object rather than by index, so the member confirmed for
                        // the kick is the one removed.
                        arrayList.remove(member);
                        adapter.notifyDataSetChanged();
                    } else {
                        DialogValidation.showOneButtonDialog(PagesNewJoinActivity.this, R.string.unable_to_connect);
                    }
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    System.out.println("data error= " + throwable);
                    getData.stopAPICountDownTimer();
                    DialogValidation.showOneButtonDialog(PagesNewJoinActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }

    void listNewJoinedMembers() {
        // Resetting paging state and detaching the scroll listener keeps an older scroll from
        // calling loadMore with stale counters during this request.
        page = 1;
        currentSize = 0;
        loadAgain = true;
        mListView.setOnScrollListener(null);
        // Removing before adding leaves exactly one footer however many times a search runs; the
        // footer is added before setAdapter, as older Android versions require.
        mListView.removeFooterView(mFooter);
        mListView.addFooterView(mFooter);
        mListView.setAdapter(adapter);

        // The action shows the full-screen retry layout; each response branch stops the timer.
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
        Service.listNewJoinedMembers(pagesId, page, length, keyword, new DataHandler<JNotificationListCover>(JNotificationListCover.class) {
            @Override
            public void onSuccess(JNotificationListCover data) {
                if (data.code == 0) {
                    // Each returned member is upserted into the cache: an existing row is updated,
                    // a new one is inserted.
                    for (JNotificationList list : data.notificationList) {
                        pagesUserLikeJoinSQL = PagesUserLikeJoinSQL.getDataByTypeJoinUser(pagesId, list.user.userID);
                        if (pagesUserLikeJoinSQL != null) {
                            PagesUserLikeJoinSQL.updateTypeJoinUser(PagesNewJoinActivity.this, pagesId, pagesUserLikeJoinSQL, list);
                        } else {
                            PagesUserLikeJoinSQL.insertTypeJoinUser(PagesNewJoinActivity.this, pagesId, list);
                        }
                    }
                    // Delete local members that the server no longer returns
                    ArrayList<String> localID = new ArrayList();
                    List<PagesUserLikeJoinSQL> pagesUserList = PagesUserLikeJoinSQL.getAllTypeJoinUser(pagesId);
                    for (PagesUserLikeJoinSQL db : pagesUserList) {
                        localID.add(db.userId);
                    }
                    try {
                        // localID starts with every cached id and each id the server returned is
                        // taken out; at the last index the ids left over are deleted. For example,
                        // cache {A, B, C} and server {A, C} leaves {B}, so B is deleted.
                        for (int i = 0; i < data.notificationList.size(); i++) {
                            String serverUserID = data.notificationList.get(i).user.userID.toString();
                            if (localID.contains(serverUserID)) {
                                localID.remove(serverUserID);
                            }
                            try {
                                if (i == data.notificationList.size() - 1) {
                                    for (int j = 0; j < localID.size(); j++) {
                                        PagesUserLikeJoinSQL.deleteDataByTypeJoinUser(pagesId, localID.get(j));
                                    }
                                }
                            } catch (Exception e) {
                                System.out.println("Check Error = " + e);
                            }
                        }
                        // An empty server list never reaches the last-index branch, so the whole
                        // cache for this page is cleared instead.
                        if (data.notificationList.size() == 0) {
                            PagesUserLikeJoinSQL.deleteAllTypeJoinUser(pagesId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The list is rebuilt from the cache rather than from the response, so it
                    // shows the synced rows in sorted order.
                    arrayList.clear();
                    List<PagesUserLikeJoinSQL> pagesUserLikeJoin = PagesUserLikeJoinSQL.getAllTypeJoinUser(pagesId);
                    for (PagesUserLikeJoinSQL pagesUser : pagesUserLikeJoin) {
                        arrayList.add(pagesUser);
                        Collections.sort(arrayList);
                    }
                    adapter.notifyDataSetChanged();
                    page++;
                    // For example, after the first page currentSize is 20; 15 rows means the last
                    // page was reached and the footer is removed, while 20 or more rows installs
                    // the scroll listener.
                    currentSize = currentSize + length;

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
                                // The listener fires when the last item, which is the footer,
                                // comes into view: with firstVisibleItem 10, visibleItemCount 15
                                // and totalItemCount 25, 10 + 15 equals 25, so loadMore runs once
                                // and loadAgain turns false until its response.
                                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                                    if (loadAgain) {
                                        loadAgain = false;
                                        loadMore();
                                    }
                                }
                            }
                        });
                    }
                    loadingLayout.setVisibility(View.GONE);
                    // After a good first page, the join count of this page is cleared for the
                    // current user and ACTION_CLEAN_NEW_JOIN_UNREAD_COUNT is broadcast to other
                    // receivers.
                    pagesSQL = MyPagesSQL.getDataByPagesId(pagesId, SaveData.getStringData("PREF_USER_ID"));
                    MyPagesSQL.cleanJoinCount(pagesSQL);
                    Intent intent = new Intent();
                    intent.setAction("ACTION_CLEAN_NEW_JOIN_UNREAD_COUNT");
                    sendBroadcast(intent);
                } else {
                    // A non-zero code is handled like a network failure: the retry layout is
                    // shown.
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

    void loadMore() {
        // Shows the footer spinner for the request; the timer action switches the footer to its
        // retry text.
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
        // Requests the current value of page, which listNewJoinedMembers or an earlier loadMore
        // has already moved past the rows shown.
        Service.listNewJoinedMembers(pagesId, page, length, keyword, new DataHandler<JNotificationListCover>(JNotificationListCover.class) {
            @Override
            public void onSuccess(JNotificationListCover data) {
                if (data.code == 0) {
                    for (JNotificationList list : data.notificationList) {
                        pagesUserLikeJoinSQL = PagesUserLikeJoinSQL.getDataByTypeJoinUser(pagesId, list.user.userID);
                        if (pagesUserLikeJoinSQL != null) {
                            PagesUserLikeJoinSQL.updateTypeJoinUser(PagesNewJoinActivity.this, pagesId, pagesUserLikeJoinSQL, list);
                        } else {
                            PagesUserLikeJoinSQL.insertTypeJoinUser(PagesNewJoinActivity.this, pagesId, list);
                        }
                    }
                    // Only a first-page load deletes local members that the server no longer returns
                    ArrayList<String> localID = new ArrayList();
                    List<PagesUserLikeJoinSQL> pagesUserList = PagesUserLikeJoinSQL.getAllTypeJoinUser(pagesId);
                    for (PagesUserLikeJoinSQL db : pagesUserList) {
                        localID.add(db.userId);
                    }
                    try {
                        // This builds localID the same way as the first-page load; after the loop
                        // it still holds the cached ids that this response did not return, and the
                        // loop below uses it.
                        for (int i = 0; i < data.notificationList.size(); i++) {
                            String serverUserID = data.notificationList.get(i).user.userID.toString();
                            if (localID.contains(serverUserID)) {
                                localID.remove(serverUserID);
                            }
                            try {
                                if (page == 1 && i == data.notificationList.size() - 1) {
                                    for (int j = 0; j < localID.size(); j++) {
                                        PagesUserLikeJoinSQL.deleteDataByTypeJoinUser(pagesId, localID.get(j));
                                    }
                                }
                            } catch (Exception e) {
                                System.out.println("Check Error = " + e);
                            }
                        }
                        if (page == 1 && data.notificationList.size() == 0) {
                            PagesUserLikeJoinSQL.deleteAllTypeJoinUser(pagesId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    List<PagesUserLikeJoinSQL> pagesUserLikeJoin = PagesUserLikeJoinSQL.getAllTypeJoinUser(pagesId);
                    for (PagesUserLikeJoinSQL pagesUser : pagesUserLikeJoin) {
                        // Rows of earlier pages stay cached and are already shown
                        if (!localID.contains(pagesUser.userId))
                            arrayList.add(pagesUser);
                        Collections.sort(arrayList);
                    }
                    adapter.notifyDataSetChanged();
                    page++;
                    // The footer and scroll listener are kept only while the rows keep pace with
                    // currentSize, for example 40 rows after two pages; fewer rows ends paging.
                    currentSize = currentSize + length;

                    if (arrayList.size() < currentSize) {
                        // Setting loadAgain false and dropping the listener stops further loadMore
                        // calls once the last page has come in.
                        loadAgain = false;
                        mListView.removeFooterView(mFooter);
                        System.out.println("removeed");
                        mListView.setOnScrollListener(null);
                    } else {
                        // loadAgain is set true again only after a full page, so the next
                        // bottom-of-list scroll can fetch the following page.
                        loadAgain = true;
                    }
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mLoadMoreTryAgain.setVisibility(View.GONE);
                } else {
                    // On an error code or failure, page is not incremented, so the footer retry
                    // asks for the same page again.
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
        // The full-screen retry reloads from page 1; the footer retry calls loadMore for the page
        // that failed.
        switch (v.getId()) {
            case R.id.tryAgain:
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                listNewJoinedMembers();
                break;
            case R.id.loadmore_tryagain:
                loadMore();
        }
    }
}
