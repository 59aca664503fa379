/*
 * Shows a page's members ten at a time, lets the user toggle each row's assigned flag, and sends
 * the pending changes to the server when the done item is picked. searchPageMembers loads the
 * first page or a new search and replaces the list, while loadMore appends the next page as the
 * list is scrolled to its end. Both share jUsers, pageCount and loadingMore, and both reapply the
 * adapter's pending assignList and removeList to each row they load. On done, assignMembers,
 * removeAssignedMember or allAssign (assign, then remove) sends the changes; on success each
 * broadcasts "ACTION_REFRESH_LEVEL_USER" and finishes.
 */
package com.oblalor.speedgcn.view.page.manage.level;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JUser;
import com.oblalor.speedgcn.model.json.JUserCover;
import com.oblalor.speedgcn.model.json.Transporter;

import java.util.ArrayList;
import java.util.List;

public class AssignMemberActivity extends MyActivity implements SwipeRefreshLayout.OnRefreshListener {
    ListView mList;
    View footerView;
    EditText mSearch;
    Context context;
    SearchMemberAdapter adapter;
    ProgressBar mProgressBar;
    Button mTryAgain;
    LinearLayout mTryAgainLayout;
    ProgressDialog pd;
    RelativeLayout loadingLayout;
    String pageID, memberTypeID;
    /**
     * Rows backing the adapter; it is changed in place and followed by notifyDataSetChanged, so
     * the adapter must keep this same list instance.
     */
    List<JUser> jUsers = new ArrayList<>();
    /**
     * One-based number of the next page to request; it goes up by one after each successful load
     * and is set back to 1 by a new search or a pull to refresh.
     */
    int pageCount = 1;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * True only while the last page came back full and no loadMore request is in flight; the
     * scroll listener fetches more only when it is set.
     */
    boolean loadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_assign_member);
        setToolBarsName(R.string.select_manage_member);
        mSearch = (EditText) findViewById(R.id.search);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        mTryAgain = (Button) findViewById(R.id.tryAgain);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.time_line_progress_bar, R.color.time_line_progress_bar2, R.color.time_line_progress_bar3, R.color.time_line_progress_bar4);

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = layoutInflater.inflate(R.layout.listfooter, null, false);

        pd = new ProgressDialog(AssignMemberActivity.this);
        pd.setMessage(getString(R.string.loading));
        mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
        mList = (ListView) findViewById(R.id.list);
        Intent intent = getIntent();
        pageID = intent.getStringExtra("EXTRA_PAGE_ID");
        memberTypeID = intent.getStringExtra("memberTypeID");
        intent.getStringArrayListExtra("memberId");

        adapter = new SearchMemberAdapter(this, jUsers);

        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a new search from page 1. Returning
                // false leaves the event to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mTryAgainLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.VISIBLE);
                    pageCount = 1;
                    searchPageMembers(true);
                }
                return false;
            }
        });

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggling keeps the pending lists minimal. Unassigning an ID that is waiting in
                // assignList just cancels that entry; otherwise the ID is queued in removeList.
                // Assigning works the other way round. For example, tapping a newly assigned user
                // twice leaves both lists as they were.
                if (jUsers.get(position).isAssigned) {
                    jUsers.get(position).isAssigned = false;
                    if (adapter.assignList.contains(jUsers.get(position).userID)) {
                        adapter.assignList.remove(jUsers.get(position).userID);
                    } else adapter.removeList.add(jUsers.get(position).userID);
                } else {
                    jUsers.get(position).isAssigned = true;
                    if (adapter.removeList.contains(jUsers.get(position).userID)) {
                        adapter.removeList.remove(jUsers.get(position).userID);
                    } else adapter.assignList.add(jUsers.get(position).userID);
                }
                adapter.notifyDataSetChanged();
            }
        });

        // Loads the first page using pageCount, which is still 1 here.
        loadAgain();
        mTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                loadAgain();
            }
        });

        mList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull to refresh is enabled only when the first row is visible and its top is not
                // scrolled above the list. Without this, a downward swipe in mid-list would
                // trigger a refresh.
                int topRowVerticalPosition = (mList == null || mList.getChildCount() == 0) ? 0 : mList.getChildAt(0).getTop();
                mSwipeRefreshLayout.setEnabled((firstVisibleItem == 0) && (topRowVerticalPosition >= 0));

                // load more list items:
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // The footer counts in totalItemCount, so the bottom is reached when the footer
                // row is on screen. For example, firstVisibleItem 5 plus visibleItemCount 6 gives
                // 11, which equals 10 users plus the footer.
                if (lastInScreen == totalItemCount && loadingMore) {
                    try {
                        loadMore();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Called at start and from the try-again button; it does not reset pageCount.
     */
    void loadAgain() {
        searchPageMembers(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.recommend_page, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Picking any item other than done hides the keyboard and closes the screen without
        // sending the pending changes.
        switch (item.getItemId()) {
            case R.id.item_menu_done:
                System.out.println("adapter.assignList = " + adapter.assignList);
                System.out.println("adapter.removeList = " + adapter.removeList);
                // When both lists hold changes, allAssign sends both, one after the other. With
                // only one list non-empty, the matching single request is made. With none, the
                // screen just closes.
                if (adapter.assignList.size() != 0 && adapter.removeList.size() != 0) {
                    if (!pd.isShowing()) pd.show();
                    allAssign();
                } else if (adapter.assignList.size() != 0) {
                    if (!pd.isShowing()) pd.show();
                    assignMembers();
                } else if (adapter.removeList.size() != 0) {
                    if (!pd.isShowing()) pd.show();
                    removeAssignedMember();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    finish();
                }
                break;
            default:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                finish();

        }
        return true;
    }

    void searchPageMembers(final boolean isSearch) {
        // The page size is sent as "10", and the full-page checks below compare against the same
        // 10. Both must change together, or loading more will stop early or keep requesting.
        Service.searchPageMembers(pageID, mSearch.getText().toString(), memberTypeID, String.valueOf(pageCount), "10", new DataHandler<JUserCover>(JUserCover.class) {
            @Override
            public void onSuccess(JUserCover data) {
                if (data.code == 0) {
                    // A first page or a new search replaces all rows. Rows whose userID equals
                    // getData.pages.users.userID are left out, so a full page may show fewer than
                    // ten rows.
                    jUsers.clear();
                    for (int i = 0; i < data.users.size(); i++) {
                        if (!data.users.get(i).userID.equals(getData.pages.users.userID)) {
                            jUsers.add(data.users.get(i));
                        }
                    }

                    // Pending changes survive a new search or refresh because each loaded row's
                    // flag is reset from the two lists. The removeList pass runs second, so
                    // removal wins if an ID is in both.
                    for (int i = 0; i < jUsers.size(); i++) {
                        for (int j = 0; j < adapter.assignList.size(); j++) {
                            if (jUsers.get(i).userID.equals(adapter.assignList.get(j))) {
                                jUsers.get(i).isAssigned = true;
                            }
                        }

                        for (int k = 0; k < adapter.removeList.size(); k++) {
                            if (jUsers.get(i).userID.equals(adapter.removeList.get(k))) {
                                jUsers.get(i).isAssigned = false;
                            }
                        }
                    }

                    // Removing before adding keeps only one copy of the footer. The footer is also
                    // attached before setAdapter, which older ListView versions require.
                    mList.removeFooterView(footerView);
                    mList.addFooterView(footerView);
                    mList.setAdapter(adapter);
                    // The test counts the users from the response, before any filtering. A full
                    // page means more may follow, so loading more is enabled. A short page is the
                    // last one, so the footer is dropped.
                    if (data.users.size() >= 10) {
                        getData.hideKeyboard(AssignMemberActivity.this);
                        loadingMore = true;
                    } else {
                        loadingMore = false;
                        mList.removeFooterView(footerView);
                    }
                    adapter.notifyDataSetChanged();

                    // Moves to the next page only after a successful load, so a failed page is
                    // asked for again on retry.
                    pageCount++;

                } else {
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    getData.hideKeyboard(AssignMemberActivity.this);
                    mProgressBar.setVisibility(View.GONE);


                }
                // Runs for both the success and the error code, so the refresh spinner and loading
                // overlay never stay up after a response.
                mSwipeRefreshLayout.setRefreshing(false);
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable throwable) {
                mSwipeRefreshLayout.setRefreshing(false);
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                getData.hideKeyboard(AssignMemberActivity.this);
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    void loadMore() {
        // Cleared before the request so that further scroll events cannot start a second load
        // while this one is in flight.
        loadingMore = false;
        Service.searchPageMembers(pageID, mSearch.getText().toString(), memberTypeID, String.valueOf(pageCount), "10", new DataHandler<JUserCover>(JUserCover.class) {
            @Override
            public void onSuccess(JUserCover data) {
                if (data.code == 0) {
                    // This reads the response's results list, while searchPageMembers reads users.
                    // It appends rather than replacing, and skips the same excluded userID.
                    for (int i = 0; i < data.results.size(); i++) {
                        if (!data.results.get(i).userID.equals(getData.pages.users.userID)) {
                            jUsers.add(data.results.get(i));
                        }
                    }

                    // Every row is reflagged from the pending lists, not just the new ones, so all
                    // rows stay consistent with the user's toggles.
                    for (int i = 0; i < jUsers.size(); i++) {
                        for (int j = 0; j < adapter.assignList.size(); j++) {
                            if (jUsers.get(i).userID.equals(adapter.assignList.get(j))) {
                                jUsers.get(i).isAssigned = true;
                            }
                        }

                        for (int k = 0; k < adapter.removeList.size(); k++) {
                            if (jUsers.get(i).userID.equals(adapter.removeList.get(k))) {
                                jUsers.get(i).isAssigned = false;
                            }
                        }
                    }

                    if (data.results.size() >= 10) {
                        loadingMore = true;
                    } else {
                        mList.removeFooterView(footerView);
                        loadingMore = false;
                    }
                    adapter.notifyDataSetChanged();

                    pageCount++;

                } else {
                    // Set again on an error code or a failure so the next scroll to the bottom
                    // retries the same page; pageCount was not advanced.
                    loadingMore = true;
                }
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable throwable) {
                loadingMore = true;
            }
        });
    }

    /**
     * Sends only the IDs queued for assignment. The dialog is dismissed whatever the outcome, but
     * the screen closes only when the code is 0.
     */
    void assignMembers() {
        Service.assignMembers(pageID, memberTypeID, adapter.assignList, new DataHandler<Transporter>(Transporter.class) {
            @Override
            public void onSuccess(Transporter data) {
                if (data.code == 0) {
                    Intent intent = new Intent();
                    intent.setAction("ACTION_REFRESH_LEVEL_USER");
                    sendBroadcast(intent);
                    finish();
                } else {
                    getData.displayConnectionFail();
                }
                pd.dismiss();
            }

            @Override
            public void onFailure(Throwable throwable) {
                getData.displayConnectionFail();
                pd.dismiss();
            }
        });
    }

    /**
     * Unlike assignment, this request sends no memberTypeID, only the page and the IDs to remove.
     */
    void removeAssignedMember() {
        Service.removeAssignedMember(pageID, adapter.removeList, new DataHandler<Transporter>(Transporter.class) {
            @Override
            public void onSuccess(Transporter data) {
                if (data.code == 0) {
                    Intent intent = new Intent();
                    intent.setAction("ACTION_REFRESH_LEVEL_USER");
                    sendBroadcast(intent);
                    finish();
                } else {
                    getData.displayConnectionFail();
                }
                pd.dismiss();
            }

            @Override
            public void onFailure(Throwable throwable) {
                getData.displayConnectionFail();
                pd.dismiss();
            }
        });
    }

    /**
     * The removal request starts only after the assignment returns code 0. If the removal then
     * fails, the assignments have already gone through. The lists are not cleared, so pressing
     * done again resends both.
     */
    void allAssign() {
        Service.assignMembers(pageID, memberTypeID, adapter.assignList, new DataHandler<Transporter>(Transporter.class) {
            @Override
            public void onSuccess(Transporter data) {
                if (data.code == 0) {
                    Service.removeAssignedMember(pageID, adapter.removeList, new DataHandler<Transporter>(Transporter.class) {
                        @Override
                        public void onSuccess(Transporter data) {
                            if (data.code == 0) {
                                Intent intent = new Intent();
                                intent.setAction("ACTION_REFRESH_LEVEL_USER");
                                sendBroadcast(intent);
                                finish();
                            } else {
                                getData.displayConnectionFail();
                            }
                            pd.dismiss();
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            getData.displayConnectionFail();
                            pd.dismiss();
                        }
                    });
                } else {
                    getData.displayConnectionFail();
                    pd.dismiss();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                getData.displayConnectionFail();
                pd.dismiss();
            }
        });
    }

    @Override
    public void onRefresh() {
        // A pull to refresh restarts from page 1 and replaces the rows. It keeps the pending
        // changes, which are reapplied to the reloaded rows.
        pageCount = 1;
        searchPageMembers(false);
    }
}
