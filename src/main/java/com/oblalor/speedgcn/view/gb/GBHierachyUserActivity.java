/*
 * Shows a paged, searchable list of competition-approval video entries for one group and category,
 * each row showing a page's icon and name and a button that opens that page. onCreate reads the
 * intent extras, builds the views and calls goldenBellGetGoldenBellVideoList, which resets paging
 * and fetches page 1 through Service. After a full first page, a scroll listener calls loadMore,
 * which appends later pages. The fields page, currentSize, loadAgain and requestGeneration carry
 * the paging state between these calls. Each request starts a countdown on getData whose action
 * shows retry controls, and every response path shown stops it.
 */
package com.oblalor.speedgcn.view.gb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JGoldenBellVideo;
import com.oblalor.speedgcn.model.json.JGoldenBellVideoCover;
import com.oblalor.speedgcn.view.gb.page.GBUserTimelineActivity;
import com.oblalor.speedgcn.view.gb.page.MyGBPageDetailActivity;
import com.oblalor.speedgcn.view.page.MyAdminPageActivity;
import com.oblalor.speedgcn.view.socialfeed.home.UserTimelineActivity;

import java.util.ArrayList;
import java.util.List;

public class GBHierachyUserActivity extends MyActivity implements View.OnClickListener {
    ListView mListView;
    View mFooter;
    LinearLayout mLoadingLayout;
    TextView mLoadMoreTryAgain;
    RelativeLayout loadingLayout;
    Button mTryAgain;
    LinearLayout mTryAgainLayout;
    ProgressBar mProgressBar;
    ImageView mSearchBtn;
    EditText mSearch;
    SearchView mSearchView;
    /**
     * Search term sent with every request; null until the user submits a search from the menu's
     * edit box.
     */
    String currentKeyword;
    /**
     * 0 while the search box is hidden, set to 1 once the search button has been tapped.
     */
    int currentSearchStatus;
    String groupId;
    String category = "";
    String categoryId;
    GBHierachyUserAdapter adapter;
    ArrayList<JGoldenBellVideo> arrayList = new ArrayList<JGoldenBellVideo>();

    /**
     * Next page number to request: reset to 1 for each fresh load and advanced only after a
     * successful response.
     */
    int page = 1;
    /**
     * Page size sent with every request; it is also the step added to currentSize for each page
     * received.
     */
    final int length = 20;
    /**
     * Row count the list would have if every page so far had been full. When arrayList.size()
     * falls below it, the last page was short and there is nothing more to fetch. For example,
     * after two full pages this is 40 with 40 rows; if a third page brings 7 rows, 47 < 60 ends
     * paging.
     */
    int currentSize = 0;
    /**
     * Gate for the scroll listener so only one loadMore runs at a time; it is cleared before
     * loadMore starts and set again only after a full page arrives.
     */
    boolean loadAgain = true;
    /**
     * Bumped by each fresh load. loadMore captures it and ignores any response whose value has
     * changed since, so an append from an older search is not mixed into a newer list.
     */
    int requestGeneration;

    /**
     * Adapter index of the last row on screen, rewritten on every scroll callback.
     */
    private int lastVisibleIndex;

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("ONDESTROY");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate so that it takes effect on the window.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);

        // groupId and categoryId go with every list request; category is only shown as the toolbar
        // title.
        groupId = getIntent().getStringExtra("EXTRA_GROUP_ID");
        category = getIntent().getStringExtra("category");
        categoryId = getIntent().getStringExtra("categoryId");


        setContentView(R.layout.normal_listview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mActionBarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mActionBarTitle.setText(category);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(null);

        mListView = (ListView) findViewById(R.id.listview);
        mTryAgain = (Button) findViewById(R.id.tryAgain);
        mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);

        // The footer is inflated once and reused. It holds a loading row and a "try again" text
        // for appends, and both stay hidden until loadMore shows one of them.
        mFooter = View.inflate(this, R.layout.footer_load_more, null);
        mLoadingLayout = (LinearLayout) mFooter.findViewById(R.id.loading_layout);
        mLoadMoreTryAgain = (TextView) mFooter.findViewById(R.id.loadmore_tryagain);

        loadingLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.GONE);
        mLoadMoreTryAgain.setVisibility(View.GONE);

        mListView.setBackgroundColor(Color.parseColor("#eaedf1"));

        adapter = new GBHierachyUserAdapter(this, arrayList);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        mTryAgain.setOnClickListener(this);
        mLoadMoreTryAgain.setOnClickListener(this);

        goldenBellGetGoldenBellVideoList();
    }

    /**
     * Starts a fresh load from page 1. It is used on first display, after a search submit and by
     * the full-screen retry button.
     */
    void goldenBellGetGoldenBellVideoList() {
        // Removing before adding keeps exactly one footer, whether or not an earlier load had
        // already removed it. The adapter is set after the footer is added, which older ListView
        // versions require.
        mListView.removeFooterView(mFooter);
        mListView.addFooterView(mFooter);
        mListView.setAdapter(adapter);

        loadingLayout.setVisibility(View.VISIBLE);
        mTryAgainLayout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        // Paging state goes back to its start so that the response below can treat the result as
        // the whole list.
        page = 1;
        currentSize = 0;
        loadAgain = true;
        // Any loadMore still in flight now holds an older generation and drops its result.
        requestGeneration++;

        // The action given to the timer shows the retry layout and hides the spinner. Both
        // response callbacks below call stopAPICountDownTimer.
        getData.startAPICountDownTimer(new MyAction() {
            public void onSuccess() {
                super.onSuccess();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
        Service.goldenBellGetCompetitionApprovalVideoList(groupId, currentKeyword, page, length, categoryId, new DataHandler<JGoldenBellVideoCover>(JGoldenBellVideoCover.class) {

            @Override
            public void onSuccess(final JGoldenBellVideoCover data) {
                // A code of 0 marks success. On any other code, or on failure, arrayList is left
                // untouched, so rows from an earlier load stay in the adapter.
                if (data.code == 0) {

                    // page becomes 2 here, so the first loadMore asks for the second page.
                    page++;
                    arrayList.clear();

                    if (data.jGoldenBellVideo.size() != 0) {
                        for (JGoldenBellVideo item : data.jGoldenBellVideo) {
                            arrayList.add(item);
                        }
                        // With 20 items, currentSize is 20 and size is 20, so scrolling can load
                        // more. With 12 items, 12 < 20 removes the footer and no scroll listener
                        // is installed.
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

                                    lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;

                                    // This fires when the last adapter row, which counts the
                                    // footer, is on screen. onScroll runs many times per gesture,
                                    // so loadAgain is cleared first to stop repeated calls.
                                    if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0 && loadAgain) {
                                        loadAgain = false;
                                        loadMore();
                                    }
                                }
                            });
                        }

                    }

                    adapter.notifyDataSetChanged();
                    loadingLayout.setVisibility(View.GONE);

                } else {
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }

                getData.stopAPICountDownTimer();
            }

            @Override
            public void onFailure(Throwable e) {
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);

                getData.stopAPICountDownTimer();
            }
        });


    }

    /**
     * Appends the next page to arrayList. It is called from the scroll listener and from the
     * footer's "try again" text.
     */
    void loadMore() {
        final int generation = requestGeneration;
        // The footer spinner shows while the request runs, and the retry text is hidden until it
        // is needed again.
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadMoreTryAgain.setVisibility(View.GONE);

        getData.startAPICountDownTimer(new MyAction() {
            public void onSuccess() {
                super.onSuccess();
                mLoadingLayout.setVisibility(View.GONE);
                mLoadMoreTryAgain.setVisibility(View.VISIBLE);
            }
        });

        Service.goldenBellGetCompetitionApprovalVideoList(groupId, currentKeyword, page, length, categoryId, new DataHandler<JGoldenBellVideoCover>(JGoldenBellVideoCover.class) {
            @Override
            public void onSuccess(final JGoldenBellVideoCover data) {
                // A fresh load started after this request, so this result belongs to an older list
                // and is discarded.
                if (generation != requestGeneration) {
                    return;
                }
                if (data.code == 0) {
                    if (data.jGoldenBellVideo.size() != 0) {
                        // page advances only when items came back, so a retry asks for the same
                        // page again.
                        page++;
                        for (JGoldenBellVideo item : data.jGoldenBellVideo) {
                            arrayList.add(item);
                        }
                        adapter.notifyDataSetChanged();
                        currentSize = currentSize + length;
                        // For example, with 40 rows and currentSize 40, a full page of 20 gives
                        // 60/60 and sets loadAgain true. A page of 5 gives 45 < 60, which removes
                        // the footer and the scroll listener so no further request is made.
                        if (arrayList.size() < currentSize) {
                            loadAgain = false;
                            mListView.removeFooterView(mFooter);
                            mListView.setOnScrollListener(null);
                        } else {
                            loadAgain = true;
                        }

                    } else {
                        // An empty page also ends paging. loadAgain stays false, and the listener
                        // is removed as well.
                        mListView.removeFooterView(mFooter);
                        mListView.setOnScrollListener(null);
                    }
                    // While the footer is still attached, it keeps showing the spinner for the
                    // next append.
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mLoadMoreTryAgain.setVisibility(View.GONE);
                } else {
                    // On an error code, loadAgain stays false, so scrolling does not retry by
                    // itself. Tapping the retry text calls loadMore for the same page.
                    mLoadingLayout.setVisibility(View.GONE);
                    mLoadMoreTryAgain.setVisibility(View.VISIBLE);
                }

                getData.stopAPICountDownTimer();
            }

            @Override
            public void onFailure(Throwable e) {
                if (generation != requestGeneration) {
                    return;
                }
                mLoadingLayout.setVisibility(View.GONE);
                mLoadMoreTryAgain.setVisibility(View.VISIBLE);

                getData.stopAPICountDownTimer();
            }
        });

    }


    /**
     * The chat_room menu is reused, and its menuitem_other item gets a custom view with a search
     * icon and a hidden edit box.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_room, menu);
        MenuItem item = menu.findItem(R.id.menuitem_other);
        View countView = getLayoutInflater().inflate(R.layout.menu_search, null);
        mSearchBtn = (ImageView) countView.findViewById(R.id.search_btn);
        mSearch = (EditText) countView.findViewById(R.id.search);

        item.setActionView(countView);
        mSearch.setVisibility(View.GONE);
        currentSearchStatus = 0;

        mSearchBtn.setOnClickListener(this);
        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action counts. The box's text becomes the keyword,
                // and the list reloads from page 1 with it.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // item_menu_done does nothing. Every other item, including the toolbar's up arrow, closes
        // the screen.
        switch (item.getItemId()) {
            case R.id.item_menu_done:
                break;
            default:
                finish();
                break;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:

                // The icon is swapped for the edit box, which then takes focus and asks for the
                // soft keyboard.
                currentSearchStatus = 1;
                mSearchBtn.setVisibility(View.GONE);
                mSearch.setVisibility(View.VISIBLE);
                mSearch.setFocusableInTouchMode(true);
                mSearch.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(mSearch, InputMethodManager.SHOW_IMPLICIT);

                break;
            case R.id.loadmore_tryagain:
                loadMore();
                break;
            case R.id.tryAgain:
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                goldenBellGetGoldenBellVideoList();
                break;
        }
    }


    /**
     * Child views of one row, cached once per inflated view and stored as its tag so rebinding
     * skips findViewById.
     */
    private static class ViewHolder {
        ImageView mPageIcon;
        TextView mPageName;
        TextView mViewPageBtn;
    }


    /**
     * Backed directly by the activity's arrayList, so any change to that list shows up after
     * notifyDataSetChanged. The resource id of 0 is never used, because getView inflates its own
     * layout.
     */
    public class GBHierachyUserAdapter extends ArrayAdapter<JGoldenBellVideo> {
        private LayoutInflater mInflater;
        Context context;
        MyApplication getData;
        SaveData saveData;

        public GBHierachyUserAdapter(Context context, List<JGoldenBellVideo> uris) {
            super(context, 0, uris);
            this.context = context;
            saveData = new SaveData(this.context);
            mInflater = ((Activity) context).getLayoutInflater();
            getData = (MyApplication) this.context.getApplicationContext();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            // A new row is inflated when there is no view to reuse, or when the reused view
            // carries no holder tag.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_gb_hierachy_user, null);

                holder.mPageIcon = (ImageView) convertView.findViewById(R.id.page_icon);
                holder.mPageName = (TextView) convertView.findViewById(R.id.page_name);
                holder.mViewPageBtn = (TextView) convertView.findViewById(R.id.view_page_btn);


                // The icon is sized to the application's avatar size once per inflated row, and
                // image URLs ask for that same size.
                LoadResImage.resizeView(holder.mPageIcon, getData.getAvatarSize(), getData.getAvatarSize());
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final JGoldenBellVideo uri = getItem(position);

            // Items come in two forms, with the page taken from socialFeed or from
            // jCompetitionVideo; socialFeed wins when both are present. If socialFeed has no page,
            // only the button listener is cleared, and the icon and name keep whatever the reused
            // view last showed.
            if (uri.socialFeed != null) {

                if (uri.socialFeed.page != null) {

                    if (uri.socialFeed.page.accountImage != null) {
                        // The URL is the image URL plus "/" and the avatar size. The image is
                        // cropped and gets rounded corners of radius 10, with the page placeholder
                        // shown until it loads.
                        Glide.with(context).load(Service.getImageUrl(uri.socialFeed.page.accountImage) + "/" + getData.getAvatarSize())
                                .placeholder(R.mipmap.place_holder_pages)
                                .centerCrop()
                                .crossFade()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .transform(new BitmapTransformation[]{new GlideRoundTransform(context, 10)})
                                .into(holder.mPageIcon);
                    } else {
                        // Clearing cancels any load still pending on this reused view, so an
                        // earlier row's image cannot land over the placeholder.
                        Glide.clear(holder.mPageIcon);
                        holder.mPageIcon.setImageResource(R.mipmap.place_holder_pages);
                    }

                    if (uri.socialFeed.page.accountName != null) {
                        holder.mPageName.setText(uri.socialFeed.page.accountName);
                    } else {
                        holder.mPageName.setText("");
                    }

                    // A new listener is made on each bind so that it captures this row's item and
                    // not one from a reused view.
                    holder.mViewPageBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent = null;

                                // The chosen page is stored on the application object for the
                                // target screen to pick up, with isPagesSQL marked false.
                                getData.isPagesSQL = false;
                                getData.pages = uri.socialFeed.page;

                                // The owner, or a user with a memberType permission, goes to an
                                // admin-style screen; anyone else goes to a timeline. A null or
                                // blank pageType picks the general screen in each case, and any
                                // other pageType picks the GB variant.
                                if (getData.pages.users.userID.equals(SaveData.getStringData("PREF_USER_ID"))) {
                                    if (getData.pages.pageType == null || getData.pages.pageType.trim().length() == 0) {
                                        intent = new Intent(context, MyAdminPageActivity.class);
                                    } else {
                                        intent = new Intent(context, MyGBPageDetailActivity.class);
                                    }
                                } else if (getData.pages.userPermission != null && getData.pages.userPermission.memberType != null) {
                                    if (getData.pages.pageType == null || getData.pages.pageType.trim().length() == 0) {
                                        intent = new Intent(context, MyAdminPageActivity.class);
                                    } else {
                                        intent = new Intent(context, MyGBPageDetailActivity.class);
                                    }
                                } else {
                                    if (getData.pages.pageType == null || getData.pages.pageType.trim().length() == 0) {
                                        intent = new Intent(context, UserTimelineActivity.class);
                                    } else {
                                        intent = new Intent(context, GBUserTimelineActivity.class);
                                    }
                                }

                                if (intent != null) {
                                    // The page id and name go as extras along with the page object
                                    // already stored on getData.
                                    intent.putExtra("EXTRA_PAGE_ID", getData.pages.id.toString());
                                    intent.putExtra("EXTRA_PAGE_NAME", getData.pages.accountName);
                                    startActivity(intent);
                                }

                            } catch (Exception mex) {
                                mex.printStackTrace();
                            }
                        }
                    });
                } else {
                    // The listener is cleared so that a reused view cannot open the page of a row
                    // it showed earlier.
                    holder.mViewPageBtn.setOnClickListener(null);
                }

            } else if (uri.jCompetitionVideo != null) {

                // Uses the same icon, name and routing as the socialFeed branch, but reads
                // jCompetitionVideo.page.
                if (uri.jCompetitionVideo.page.accountImage != null) {
                    Glide.with(context).load(Service.getImageUrl(uri.jCompetitionVideo.page.accountImage) + "/" + getData.getAvatarSize())
                            .placeholder(R.mipmap.place_holder_pages)
                            .centerCrop()
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .transform(new BitmapTransformation[]{new GlideRoundTransform(context, 10)})
                            .into(holder.mPageIcon);
                } else {
                    Glide.clear(holder.mPageIcon);
                    holder.mPageIcon.setImageResource(R.mipmap.place_holder_pages);
                }

                if (uri.jCompetitionVideo.page.accountName != null) {
                    holder.mPageName.setText(uri.jCompetitionVideo.page.accountName);
                } else {
                    holder.mPageName.setText("");
                }

                holder.mViewPageBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = null;

                            getData.isPagesSQL = false;
                            getData.pages = uri.jCompetitionVideo.page;

                            if (getData.pages.users.userID.equals(SaveData.getStringData("PREF_USER_ID"))) {
                                if (getData.pages.pageType == null || getData.pages.pageType.trim().length() == 0) {
                                    intent = new Intent(context, MyAdminPageActivity.class);
                                } else {
                                    intent = new Intent(context, MyGBPageDetailActivity.class);
                                }
                            } else if (getData.pages.userPermission != null && getData.pages.userPermission.memberType != null) {
                                if (getData.pages.pageType == null || getData.pages.pageType.trim().length() == 0) {
                                    intent = new Intent(context, MyAdminPageActivity.class);
                                } else {
                                    intent = new Intent(context, MyGBPageDetailActivity.class);
                                }
                            } else {
                                if (getData.pages.pageType == null || getData.pages.pageType.trim().length() == 0) {
                                    intent = new Intent(context, UserTimelineActivity.class);
                                } else {
                                    intent = new Intent(context, GBUserTimelineActivity.class);
                                }
                            }

                            if (intent != null) {
                                intent.putExtra("EXTRA_PAGE_ID", getData.pages.id.toString());
                                intent.putExtra("EXTRA_PAGE_NAME", getData.pages.accountName);
                                startActivity(intent);
                            }

                        } catch (Exception mex) {
                            mex.printStackTrace();
                        }
                    }
                });
            }

            return convertView;
        }

    }
}
