/*
 * Shows a paged, searchable list of videos for one group and competition category, and opens the
 * comment screen for a tapped row. goldenBellGetGoldenBellVideoList resets to page 1 and replaces
 * the list. After a full first page it installs a scroll listener that calls loadMore when the end
 * is reached, and loadMore appends the next page. requestGeneration rises on each reset, and
 * loadMore drops any response whose captured generation no longer matches. Each request is paired
 * with getData.startAPICountDownTimer, whose action shows the retry controls, and each response
 * path calls stopAPICountDownTimer.
 */
package com.oblalor.speedgcn.view.gb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JGoldenBellVideo;
import com.oblalor.speedgcn.model.json.JGoldenBellVideoCover;

import java.util.ArrayList;

public class GBLoadMoreVideoActivity extends MyActivity implements View.OnClickListener {
    /**
     * groupId and competitionCategoryId come from the intent extras and go with every request;
     * currentKeyword stays null until a search is submitted.
     */
    String groupId, competitionCategoryId, currentKeyword;
    GBLoadMoreVideoAdapter adapter;
    ListView mListView;
    Button mTryAgain;
    LinearLayout mTryAgainLayout;
    SearchView mSearchView;
    EditText mSearch;
    private int lastVisibleIndex;
    ImageView mSearchBtn;
    /**
     * 0 means the search box is hidden and 1 means it is open; onBackPressed checks it.
     */
    int currentSearchStatus;
    RelativeLayout loadingLayout;
    ProgressBar mProgressBar;
    ArrayList<JGoldenBellVideo> arrayList = new ArrayList<>();
    /**
     * Next page to request; it starts at 1 and advances only after a response with code 0 (in
     * loadMore, only when that page is non-empty).
     */
    int page = 1;
    final int length = 20;
    /**
     * Row count expected if every page so far was full, compared with arrayList.size() to detect
     * the last page.
     */
    int currentSize = 0;
    /**
     * Gate that lets onScroll start only one loadMore until the response re-arms it.
     */
    boolean loadAgain = true;
    /**
     * Incremented on every reset so that in-flight loadMore responses can tell they are stale.
     */
    int requestGeneration;
    /**
     * Footer row holding the load-more spinner (mLoadingLayout) and the load-more retry text.
     */
    View mFooter;
    LinearLayout mLoadingLayout;
    TextView mLoadMoreTryAgain;
    String competitionCategoryTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the layout inflates
        // with it.
        this.setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal_listview);
        groupId = getIntent().getStringExtra("EXTRA_GROUP_ID");
        competitionCategoryId = getIntent().getStringExtra("competitionCategoryId");
        competitionCategoryTitle = getIntent().getStringExtra("competitionCategoryTitle");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mActionBarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mActionBarTitle.setText(competitionCategoryTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(null);
        mListView = (ListView) findViewById(R.id.listview);
        mTryAgain = (Button) findViewById(R.id.tryAgain);
        mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        mFooter = View.inflate(this, R.layout.footer_load_more, null);
        mLoadingLayout = (LinearLayout) mFooter.findViewById(R.id.loading_layout);
        mLoadMoreTryAgain = (TextView) mFooter.findViewById(R.id.loadmore_tryagain);
        // The full-screen loader is shown for the first page, while both footer parts start
        // hidden.
        loadingLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.GONE);
        mLoadMoreTryAgain.setVisibility(View.GONE);
        mListView.setBackgroundColor(Color.parseColor("#eaedf1"));
        // The adapter is built on arrayList itself, so editing arrayList and then calling
        // notifyDataSetChanged updates the rows.
        adapter = new GBLoadMoreVideoAdapter(this, arrayList);
        mTryAgain.setOnClickListener(this);
        mLoadMoreTryAgain.setOnClickListener(this);
        // Stores the row's socialFeed in getData for GBVideoCommentActivity. A tap on the footer
        // gives position == arrayList.size(), so get throws, and the catch swallows it.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                try {
                    getData.socialFeed = arrayList.get(position).socialFeed;
                    startActivity(new Intent(GBLoadMoreVideoActivity.this, GBVideoCommentActivity.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        goldenBellGetGoldenBellVideoList();
    }

    /**
     * Starts a fresh search from page 1 with the current keyword; it runs at startup, on search
     * submit and on the main retry button.
     */
    void goldenBellGetGoldenBellVideoList() {
        try {
            // Removing before adding keeps exactly one footer attached across repeated resets, and
            // it is added before setAdapter below. Any exception is ignored.
            mListView.removeFooterView(mFooter);
            mListView.addFooterView(mFooter);
        } catch (Exception e1) {
        }
        mListView.setAdapter(adapter);
        loadingLayout.setVisibility(View.VISIBLE);
        mTryAgainLayout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        // Resetting page and currentSize and bumping requestGeneration makes loadMore calls still
        // in flight discard their results.
        page = 1;
        requestGeneration++;
        currentSize = 0;
        // If this action runs before a response arrives, the retry layout appears and the spinner
        // hides.
        getData.startAPICountDownTimer(new MyAction() {
            public void onSuccess() {
                super.onSuccess();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
        Service.goldenBellGetCompetitionApprovalVideoList(groupId, currentKeyword, page, length, competitionCategoryId, new DataHandler<JGoldenBellVideoCover>(JGoldenBellVideoCover.class) {
            public void onSuccess(JGoldenBellVideoCover data) {
                // Code 0 is the success case: the old rows are replaced by this page and page
                // moves to 2.
                if (data.code == 0) {
                    arrayList.clear();
                    page++;
                    for (int i = 0; i < data.jGoldenBellVideo.size(); i++) {
                        arrayList.add(data.jGoldenBellVideo.get(i));
                    }
                    adapter.notifyDataSetChanged();
                    // Example: 20 videos give currentSize 20, and 20 is not below it, so paging
                    // stays on; 7 videos give 7 < 20, so the footer goes and no scroll listener is
                    // set.
                    currentSize = currentSize + length;
                    if (arrayList.size() < currentSize) {
                        mListView.removeFooterView(mFooter);
                    } else {
                        loadAgain = true;
                        // totalItemCount counts the footer too. With 20 rows plus the footer (21),
                        // first=15 and visible=6 reach 21 and trigger loadMore.
                        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
                                if (((firstVisibleItem + visibleItemCount) == totalItemCount) && totalItemCount > 0 && loadAgain) {
                                    // Cleared before calling loadMore so that further onScroll
                                    // callbacks during the request start nothing.
                                    loadAgain = false;
                                    loadMore();
                                }
                            }
                        });
                    }
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }
                getData.stopAPICountDownTimer();
            }

            public void onFailure(Throwable throwable) {
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                getData.stopAPICountDownTimer();
            }
        });
    }

    /**
     * Appends the next page to arrayList, which paging from the first page's scroll listener or
     * the footer retry text triggers.
     */
    void loadMore() {
        // Captured so that a response arriving after a reset (a new search or retry) is ignored.
        final int generation = requestGeneration;
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadMoreTryAgain.setVisibility(View.GONE);
        getData.startAPICountDownTimer(new MyAction() {
            public void onSuccess() {
                super.onSuccess();
                mLoadingLayout.setVisibility(View.GONE);
                mLoadMoreTryAgain.setVisibility(View.VISIBLE);
            }
        });
        Service.goldenBellGetCompetitionApprovalVideoList(groupId, currentKeyword, page, length, competitionCategoryId, new DataHandler<JGoldenBellVideoCover>(JGoldenBellVideoCover.class) {
            public void onSuccess(JGoldenBellVideoCover data) {
                // A stale response returns before touching the list, footer or timer.
                if (generation != requestGeneration) {
                    return;
                }
                if (data.code == 0) {
                    // An empty page ends paging: the footer and scroll listener are removed, and
                    // page stays as it was.
                    if (data.jGoldenBellVideo.size() != 0) {
                        page++;
                        for (int i = 0; i < data.jGoldenBellVideo.size(); i++) {
                            arrayList.add(data.jGoldenBellVideo.get(i));
                        }
                        adapter.notifyDataSetChanged();
                        // Example: pages of 20, 20 and 12 give size 52 against currentSize 60, so
                        // the footer and listener are removed.
                        currentSize = currentSize + length;
                        if (arrayList.size() < currentSize) {
                            loadAgain = false;
                            mListView.removeFooterView(mFooter);
                            mListView.setOnScrollListener(null);
                        } else {
                            loadAgain = true;
                        }
                    } else {
                        mListView.removeFooterView(mFooter);
                        mListView.setOnScrollListener(null);
                    }
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mLoadMoreTryAgain.setVisibility(View.GONE);
                } else {
                    mLoadingLayout.setVisibility(View.GONE);
                    mLoadMoreTryAgain.setVisibility(View.VISIBLE);
                }
                getData.stopAPICountDownTimer();
            }

            public void onFailure(Throwable throwable) {
                if (generation != requestGeneration) {
                    return;
                }
                mLoadingLayout.setVisibility(View.GONE);
                mLoadMoreTryAgain.setVisibility(View.VISIBLE);
                getData.stopAPICountDownTimer();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The custom search layout becomes the action view of menuitem_other, with the icon shown
        // and the text box hidden.
        getMenuInflater().inflate(R.menu.chat_room, menu);
        MenuItem add = menu.findItem(R.id.menuitem_other);
        View v = (View) getLayoutInflater().inflate(R.layout.menu_search, null);
        mSearchBtn = (ImageView) v.findViewById(R.id.search_btn);
        mSearch = (EditText) v.findViewById(R.id.search);
        add.setActionView(v);
        mSearch.setVisibility(View.GONE);
        // Reset here because the menu, and with it a hidden search box, is rebuilt.
        currentSearchStatus = 0;
        mSearchBtn.setOnClickListener(this);
        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action submits. Empty text sends "" rather than null
                // as the keyword, and a full reset follows.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    currentKeyword = mSearch.getText().toString();
                    goldenBellGetGoldenBellVideoList();
                    handled = true;
                }
                return handled;
            }
        });
        return true;
    }

    /**
     * item_menu_done does nothing; any other item, including the up arrow, hides the keyboard and
     * behaves like back.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_menu_done:
                break;
            default:
                getData.hideKeyboard(this);
                onBackPressed();
        }
        return true;
    }

    /**
     * The first back with search open only closes the box and keeps currentKeyword, so the list
     * stays filtered; the next back finishes.
     */
    public void onBackPressed() {
        if (currentSearchStatus == 0) {
            finish();
        } else {
            currentSearchStatus = 0;
            mSearchBtn.setVisibility(View.VISIBLE);
            mSearch.setVisibility(View.GONE);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the search box in place of the icon, focuses it and asks for the soft
            // keyboard.
            case R.id.search_btn: {
                currentSearchStatus = 1;
                mSearchBtn.setVisibility(View.GONE);
                mSearch.setVisibility(View.VISIBLE);
                mSearch.setFocusableInTouchMode(true);
                mSearch.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(mSearch, 1);
                break;
            }
            // Retries the same page, because page advances only on success.
            case R.id.loadmore_tryagain: {
                loadMore();
                break;
            }
            // Retries the whole first-page load, showing the spinner instead of the retry button.
            case R.id.tryAgain: {
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                goldenBellGetGoldenBellVideoList();
                break;
            }
            default: {
                break;
            }
        }
    }
}
