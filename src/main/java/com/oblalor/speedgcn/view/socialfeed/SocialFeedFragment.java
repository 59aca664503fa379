/*
 * Shows a home social feed: a list of posts whose header holds a banner carousel and profile
 * prompts, plus a category filter menu, pull-to-refresh and paging. onCreateView binds the views,
 * builds the header and the filter menu, then starts the first-page request (getPageFeed) and the
 * banner request (goldenBellListBanner). A feed response is saved to PagesFeedSQL, replaces
 * getJSocialFeedData and gets a new AllFeedTimelineAdapter. Scrolling to the end calls loadMore
 * with the saved pagination value. Two more requests insert placeholder rows with negative
 * feedType into that same list, and a receiver registered in onResume edits rows in place or
 * reloads them.
 */
package com.oblalor.speedgcn.view.socialfeed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.constant.AppConstant;
import com.oblalor.speedgcn.custom.ui.CircleImageView;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.MyFragment;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.PagesCategorySQL;
import com.oblalor.speedgcn.model.db.PagesFeedSQL;
import com.oblalor.speedgcn.model.json.JBanner;
import com.oblalor.speedgcn.model.json.JBannerCover;
import com.oblalor.speedgcn.model.json.JPagesCover;
import com.oblalor.speedgcn.model.json.JSocialFeed;
import com.oblalor.speedgcn.model.json.JUserCover;
import com.oblalor.speedgcn.model.json.SocialFeedCovers;
import com.oblalor.speedgcn.view.CustomBrowserActivity;
import com.oblalor.speedgcn.view.gb.GBActivity;
import com.oblalor.speedgcn.view.model.CategoryItem;
import com.oblalor.speedgcn.view.model.ChoosePagesCategoryModel;
import com.oblalor.speedgcn.view.post.PostStatusActivity;
import com.oblalor.speedgcn.view.profile.EditProfileActivity;
import com.oblalor.speedgcn.view.profile.ProfileSelfInfoActivity;
import com.oblalor.speedgcn.view.socialfeed.adapter.AllFeedTimelineAdapter;
import com.oblalor.speedgcn.view.socialfeed.adapter.HomeFeedPagesCategoryAdapter;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Swipe-to-refresh calls onRefresh, which reloads the first page. onTouch only logs, and its false
 * return never consumes an event.
 */
public class SocialFeedFragment extends MyFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener {

    public static final String FRAGMENT_TAG = SocialFeedFragment.class.getSimpleName();
    public PagesCategorySQL pagesCategorySQL;
    /**
     * A scratch holder reused by getPageFeed's save loop for the cached row of each incoming feed
     * id.
     */
    public PagesFeedSQL pagesFeedSQL;
    @Bind(R.id.changeCover)
    ImageView changeCover;
    @Bind(R.id.layoutCategoryHide)
    LinearLayout layoutCategoryHide;
    @Bind(R.id.categoryArrow)
    ImageView mCategoryArrow;
    @Bind(R.id.container)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @Bind(R.id.itemTop)
    RelativeLayout itemTop;
    @Bind(R.id.itemTopTwo)
    RelativeLayout itemTopTwo;
    @Bind(R.id.progressBar1)
    ProgressBar mProgressBar;
    @Bind(R.id.tryAgain)
    Button tryAgain;
    @Bind(R.id.tryAgainLayout)
    LinearLayout mTryAgainLayout;
    @Bind(R.id.empty_message)
    TextView emptyMessage;
    @Bind(R.id.loadingLayout)
    RelativeLayout loadingLayout;
    /**
     * Replaced by a new instance on each successful getPageFeed. It is null until the first
     * success, and every later notifyDataSetChanged call goes to whichever instance is current.
     */
    AllFeedTimelineAdapter adapter;
    @Bind(R.id.categoryList)
    ListView mCategotyListView;
    HomeFeedPagesCategoryAdapter categoryAdapter;
    @Bind(R.id.total_filter)
    TextView mTotalFilter;
    @Bind(R.id.listView)
    ListView listView;
    @Bind(R.id.userAvatar)
    CircleImageView userAvatar;
    @Bind(R.id.userName)
    TextView userName;
    @Bind(R.id.cover)
    ImageView cover;
    List<ChoosePagesCategoryModel> arrayListCategory = new ArrayList<>();
    ChoosePagesCategoryModel model;
    /**
     * The list shared with the adapter and edited in place: server posts plus placeholder rows
     * (feedType -1 for a high-score page, -2 for high-score users). Adapter callbacks and
     * broadcast "position" extras index into it.
     */
    List<JSocialFeed> getJSocialFeedData = new ArrayList<JSocialFeed>();
    /**
     * The next-page value from the server; null means there is no next page. loadMore drops its
     * first character before using it as a URL.
     */
    String pagination;
    /**
     * Gates scroll-triggered loadMore. It is cleared when a request starts, so further scroll
     * events send nothing, and set again after a non-final page, an error code or a failure.
     */
    boolean loadingMore;
    View footerView;
    boolean menuShow = false;
    /**
     * Whether the category menu is open or opening; filterViewOnClick flips it and
     * categoryCollapse sets it false.
     */
    boolean menuCategoryShow = false;
    /**
     * False while a menu reveal animation runs, so taps on the filter and collapse requests are
     * dropped until onAnimationEnd restores it.
     */
    boolean isOnClickable = true;
    /**
     * The index (0 to 4) of the chosen filter entry, sent as the first argument of
     * Service.getPageFeed.
     */
    int type = 0;
    /**
     * The single banner auto-advance timer. Every restart cancels and clears it first, so at most
     * one runs; onDestroyView stops it.
     */
    CountDownTimer countDownTimer;
    private ViewPager mViewPager;
    private RelativeLayout mBannerLayout;
    private LinearLayout mIndicator;
    ProgressBar mBannerProgressBar;
    Button mBannerTryAgain;
    LinearLayout mBannerTryAgainLayout;
    RelativeLayout mBannerloadingLayout;

    /**
     * Holds one indicator line per banner, at the same index as its pager page, and is rebuilt by
     * bannerControl.
     */
    static View dotImage[];

    /**
     * One page view and its banner data per banner. It is rebuilt on each non-empty banner
     * response and read by MyAdapter and the indicator code.
     */
    private List<BannerViewModel> mViewLists = new ArrayList<>();
    /**
     * Index of the banner shown. The timer advances it and wraps it to 0, and onPageSelected
     * overwrites it.
     */
    int currentBanner;
    /**
     * Keep each placeholder row to one insertion per load. getPageFeed resets both flags; they are
     * set when a placeholder is tried and cleared again on an error code or failure.
     */
    boolean isHighScorePageDisplay = false;
    boolean isHighScoreUserListDisplay = false;
    /**
     * The list size before the latest page's rows, plus any placeholders inserted since.
     * getHighScoreUserHighFollowPage uses it as the base of its random insert index.
     */
    int currentArraySize;
    View headerView;
    LinearLayout mUploadVideo;
    LinearLayout mFillInData;
    String pagesId,imageIconUrl;


    /**
     * Pairs a prebuilt page view with its banner, so MyAdapter can fill and reuse that same view
     * whenever the page is shown.
     */
    class BannerViewModel {
        View mView;
        JBanner banner;

        public BannerViewModel(View mView, JBanner banner) {
            this.mView = mView;
            this.banner = banner;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with no parent, so the binding below runs on this detached tree and the
        // fragment returns it at the end.
        View v = inflater.inflate(R.layout.fragment_social_feed, null);

        ButterKnife.bind(this, v);
        MyApplication.printLog("pagesID ???? = " + SaveData.getStringData("PREF_GOLDEN_BELL_PAGE_ID"));
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The refresh spinner cycles through these four colors.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.time_line_progress_bar, R.color.time_line_progress_bar2, R.color.time_line_progress_bar3, R.color.time_line_progress_bar4);

        LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The paging footer; getPageFeed and loadMore add or remove it depending on whether a next
        // page exists.
        footerView = inflater1.inflate(R.layout.listfooter, null, false);

        LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater2.inflate(R.layout.item_social_header_view, null, false);


        // The header views must be found before checkDisplayHeader and the listeners below use
        // them.
        mUploadVideo = (LinearLayout) headerView.findViewById(R.id.upload_video);
        mFillInData = (LinearLayout) headerView.findViewById(R.id.fill_in_data);

        mViewPager = (ViewPager) headerView.findViewById(R.id.viewPager);
        mIndicator = (LinearLayout) headerView.findViewById(R.id.image_count);
        mBannerLayout = (RelativeLayout) headerView.findViewById(R.id.banner_layout);
        mBannerTryAgain = (Button) headerView.findViewById(R.id.tryAgain);
        mBannerTryAgainLayout = (LinearLayout) headerView.findViewById(R.id.tryAgainLayout);
        mBannerProgressBar = (ProgressBar) headerView.findViewById(R.id.progressBar1);
        mBannerloadingLayout = (RelativeLayout) headerView.findViewById(R.id.loadingLayout);

        checkDisplayHeader();


        // Sizes the banner area at the screen width by half that width. For example, a width of
        // 1080 gives 1080 by 540.
        LoadResImage.resizeView(mBannerLayout, getData.getScreenW(), getData.getScreenW() / 2);


        // Retry swaps the retry row for the spinner before the banners are requested again.
        mBannerTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBannerTryAgainLayout.setVisibility(View.GONE);
                mBannerProgressBar.setVisibility(View.VISIBLE);

                goldenBellListBanner();
            }
        });

        mUploadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ProfileSelfInfoActivity.class);
                startActivity(intent);
            }
        });

        mFillInData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                intent.setClass(getActivity(), EditProfileActivity.class);
                startActivity(intent);

            }
        });

        // stackFromBottom ends up false whatever it started as, and the header is added in
        // between.
        if (!listView.isStackFromBottom()) {
            listView.setStackFromBottom(true);
        }
        // The header is added before any adapter is set; the adapter only arrives in getPageFeed's
        // callback. The header also counts as a ListView row, which matters for totalItemCount in
        // onScroll.
        listView.addHeaderView(headerView);
        listView.setStackFromBottom(false);

        layoutCategoryHide.setVisibility(View.VISIBLE);


        // Five fixed filter entries. The position of a clicked entry becomes type, so their order
        // must match what the server expects for each type value.
        final List<CategoryItem> categoryItems = new ArrayList<>();

        CategoryItem categoryItem = new CategoryItem();
        categoryItem.title = getString(R.string.filter_all);
        categoryItem.icon = R.mipmap.storefront;
        categoryItems.add(categoryItem);

        CategoryItem categoryItem1 = new CategoryItem();
        categoryItem1.title = getString(R.string.filter_page_feed);
        categoryItem1.icon = R.mipmap.storefront;
        categoryItems.add(categoryItem1);

        CategoryItem categoryItem2 = new CategoryItem();
        categoryItem2.title = getString(R.string.filter_opportunity);
        categoryItem2.icon = R.mipmap.business;
        categoryItems.add(categoryItem2);


        CategoryItem categoryItem3 = new CategoryItem();
        categoryItem3.title = getString(R.string.filter_vote);
        categoryItem3.icon = R.mipmap.entertainment;
        categoryItems.add(categoryItem3);

        CategoryItem categoryItem4 = new CategoryItem();
        categoryItem4.title = getString(R.string.filter_event);
        categoryItem4.icon = R.mipmap.entertainment;
        categoryItems.add(categoryItem4);


        categoryAdapter = new HomeFeedPagesCategoryAdapter(getActivity(), categoryItems) {

            // Toggles the clicked category's main id in getData.getStoreCategoryList, then updates
            // the label and reloads. When the list holds only that id, nothing changes, so one id
            // always stays. For example, {A} with A chosen stays {A}; {A} with B chosen becomes
            // {A, B}; {A, B} with A chosen becomes {B}. notifyDataSetChanged runs in every case.
            @Override
            public void onCategoryChoose(int i) {
                System.out.println("list click");
                if (getData.getStoreCategoryList.size() == 1) {
                    if (getData.getStoreCategoryList.contains(arrayListCategory.get(i).pagesCategory.mainCategoryId)) {
                        // the last selected category cannot be deselected
                    } else {
                        //contains
                        if (getData.getStoreCategoryList.contains(arrayListCategory.get(i).pagesCategory.mainCategoryId)) {
                            getData.getStoreCategoryList.remove(arrayListCategory.get(i).pagesCategory.mainCategoryId);
                        } else {
                            getData.getStoreCategoryList.add(arrayListCategory.get(i).pagesCategory.mainCategoryId);
                        }
                        // The filter string is formatted with the selected count and the total
                        // category count.
                        mTotalFilter.setText(getString(R.string.filter, getData.getStoreCategoryList.size(), arrayListCategory.size()));
                        getPageFeed();
                    }
                } else {
                    //contains
                    if (getData.getStoreCategoryList.contains(arrayListCategory.get(i).pagesCategory.mainCategoryId)) {
                        getData.getStoreCategoryList.remove(arrayListCategory.get(i).pagesCategory.mainCategoryId);
                    } else {
                        getData.getStoreCategoryList.add(arrayListCategory.get(i).pagesCategory.mainCategoryId);
                    }
                    mTotalFilter.setText(getString(R.string.filter, getData.getStoreCategoryList.size(), arrayListCategory.size()));
                    getPageFeed();
                }
                categoryAdapter.notifyDataSetChanged();
            }
        };

        mCategotyListView.setAdapter(categoryAdapter);
        mCategotyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The label shows the chosen entry's title, and type records its index before the
                // reload. categoryCollapse only animates if no other reveal is running.
                mTotalFilter.setText(categoryItems.get(i).title);

                type = i;
                getPageFeed();

                categoryCollapse();
            }


        });
        // Feed and banner requests start together, and their callbacks may finish in either order.
        getPageFeed();

        goldenBellListBanner();

        // The menu starts hidden with the left arrow, which matches menuCategoryShow being false.
        mCategotyListView.setVisibility(View.INVISIBLE);
        mCategoryArrow.setImageResource(R.mipmap.arrow_left);
        return v;
    }

    /**
     * Rebuilds the indicator with one inflated item_intro_lines per banner. Each item's viewLine
     * is stored in dotImage at that index and colored, and each item's click view moves the pager
     * to that index. The first line then gets the selected color. This must run after mViewLists
     * is filled and before onPageSelected indexes dotImage.
     */
    void bannerControl() {


        dotImage = new View[mViewLists.size()];
        mIndicator.removeAllViews();
        for (int i = 0; i < mViewLists.size(); i++) {
            LayoutInflater li = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dotView = li.inflate(R.layout.item_intro_lines, null);
            mIndicator.addView(dotView);
        }

        for (int i = 0; i < mViewLists.size(); i++) {
            // The new View is replaced at once by the lookup on the next line, so each entry ends
            // up as child i's viewLine.
            dotImage[i] = new View(getActivity());
            dotImage[i] = mIndicator.getChildAt(i).findViewById(R.id.viewLine);
            dotImage[i].setBackgroundColor(Color.parseColor("#4A4F57"));

            final int num = i;
            mIndicator.getChildAt(i).findViewById(R.id.click).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(num);
                }
            });
        }

        // Guards the reads of child 0 against an empty banner list.
        if (dotImage.length != 0) {
            dotImage[0] = mIndicator.getChildAt(0).findViewById(R.id.viewLine);
            dotImage[0].setBackgroundColor(Color.parseColor("#F0F3F7"));


            mIndicator.getChildAt(0).findViewById(R.id.click).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(0);
                }
            });
        }


    }

    /**
     * Fetches the HOME_FEED banners and rebuilds the carousel. The MyAction given to
     * getData.startAPICountDownTimer shows the retry row when its onSuccess runs, and every
     * response path calls stopAPICountDownTimer.
     */
    void goldenBellListBanner() {

        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mBannerTryAgainLayout.setVisibility(View.VISIBLE);
                mBannerProgressBar.setVisibility(View.GONE);
            }
        });

        Service.listBanner("HOME_FEED", new DataHandler<JBannerCover>(JBannerCover.class) {
            @Override
            public void onSuccess(JBannerCover data) {
                // Only code 0 is treated as success; any other code shows the banner retry row.
                if (data.code == 0) {



                    // An empty banner list leaves the earlier pages and timer as they were, and
                    // still hides the loading layout.
                    if (data.jBanners.size() != 0) {

                        // Cleared first so that a retry replaces the pages instead of adding to
                        // them.
                        mViewLists.clear();
                        for (JBanner banner : data.jBanners) {
                            View view = (getActivity()).getLayoutInflater().inflate(R.layout.layout_gb_banner, null);

                            mViewLists.add(new BannerViewModel(view, banner));
                        }


                        // The indicator must exist before the page listener colors it.
                        bannerControl();
                        mViewPager.setAdapter(new MyAdapter());
                        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {

                                for (int i = 0; i < mViewLists.size(); i++) {
                                    dotImage[i].setBackgroundColor(Color.parseColor("#917e74"));
                                }

                                dotImage[position].setBackgroundColor(Color.parseColor("#ffffff"));
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                    countDownTimer = null;
                                }
                                bannerAutoRun();
                                currentBanner = position;
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                        bannerAutoRun();
                    }
                    // Hidden only in the code 0 branch; the else branch shows the retry row
                    // instead.
                    mBannerloadingLayout.setVisibility(View.GONE);
                } else {
                    mBannerTryAgainLayout.setVisibility(View.VISIBLE);
                    mBannerProgressBar.setVisibility(View.GONE);
                }

                getData.stopAPICountDownTimer();

            }

            @Override
            public void onFailure(Throwable throwable) {
                mBannerTryAgainLayout.setVisibility(View.VISIBLE);
                mBannerProgressBar.setVisibility(View.GONE);
                getData.stopAPICountDownTimer();
            }
        });
    }

    /**
     * Starts a 3000 ms timer (its 1000 ms ticks do nothing) whose onFinish starts the next timer
     * and then advances one page, wrapping to the start. For example, with 3 banners and
     * currentBanner 2, the value becomes 3, which is greater than 2, so it resets to 0. The chain
     * runs until onDestroyView cancels it.
     */
    void bannerAutoRun() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(3000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // The finished timer is cleared before bannerAutoRun creates the next one.
                // setCurrentItem then triggers onPageSelected, which restarts the timer again and
                // sets currentBanner.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                bannerAutoRun();
                currentBanner++;
                if (currentBanner > mViewLists.size() - 1) {
                    currentBanner = 0;
                }

                mViewPager.setCurrentItem(currentBanner);
            }
        }.start();
    }

    /**
     * Serves pages straight from mViewLists. Each page's View is its own key object, so
     * isViewFromObject compares identity.
     */
    class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViewLists.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

        /**
         * Removes the view from the pager but keeps it in mViewLists, so instantiateItem can add
         * the same view back later.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Takes the stored view for this position, loads the banner image into it and sets its
         * click action, then adds it to the pager and returns it as the key.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {


            View v = mViewLists.get(position).mView;
            final JBanner banner = mViewLists.get(position).banner;

            ImageView mBanner = (ImageView) v.findViewById(R.id.icon);
            mBanner.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // An exception while building the image request, such as from a null banner.picture,
            // is swallowed and the image stays transparent.
            try {
                Glide.with(getActivity())
                        .load(Service.getImageUrl(banner.picture.mediaUrl))
                        .placeholder(android.R.color.transparent)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(mBanner);
            } catch (Exception err) {

            }

            // Routes by banner.type. "URL" opens CustomBrowserActivity with banner.value as the
            // url and an empty title. "PAGE" opens GBActivity with the saved page id and
            // banner.value as the group id. Any other type does nothing, and exceptions, including
            // a null type, are swallowed.
            mBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        switch (banner.type) {
                            case "URL":

                                Intent i = new Intent(getActivity(), CustomBrowserActivity.class);
                                i.putExtra("url", banner.value);
                                i.putExtra("title", "");
                                startActivity(i);

                                break;
                            case "PAGE":
                                Intent j = new Intent(getActivity(), GBActivity.class);
                                j.putExtra("EXTRA_PAGE_ID", SaveData.getStringData("PREF_GOLDEN_BELL_PAGE_ID"));
                                j.putExtra("EXTRA_GROUP_ID", banner.value);
                                j.putExtra("isGroup", true);
                                startActivity(j);

                                break;


                        }
                    } catch (Exception err) {

                    }
                }
            });

            container.addView(v);

            return v;
        }
    }


    /**
     * Requests page "1" with size "10" for the current type, after resetting the placeholder
     * flags. On code 0 it saves each post, replaces the list, builds a new adapter, sets the
     * footer and broadcasts the unread invite count. On any response it then sets the adapter and
     * scroll listener, may add placeholders, and ends the refresh state.
     */
    void getPageFeed() {
        isHighScorePageDisplay = false;
        isHighScoreUserListDisplay = false;
        Service.getPageFeed(type, null, null, null, "1", "10", new DataHandler<SocialFeedCovers>(SocialFeedCovers.class) {
            @Override
            public void onSuccess(SocialFeedCovers data) {
                // listView is null once onDestroyView has unbound the fields, so a response
                // arriving after that returns at once.
                if (listView == null) {
                    return;
                }
                if (data.code == 0) {

                    for (JSocialFeed socialFeed : data.data) {
                        // Looks up the cached row by the post id as a string, then updates it or
                        // inserts a new one.
                        pagesFeedSQL = PagesFeedSQL.getDataByFeedId(String.valueOf(socialFeed.id));
                        if (pagesFeedSQL != null) {
                            PagesFeedSQL.update(saveData, pagesFeedSQL, socialFeed);
                        } else {
                            PagesFeedSQL.insert(saveData, socialFeed);
                        }
                    }

                    getJSocialFeedData.clear();
                    // Read just after clear, so this is 0 and this load's placeholder positions
                    // count from the top.
                    currentArraySize = getJSocialFeedData.size();
                    getJSocialFeedData.addAll(data.data);


                    pagination = data.pagination;
                    // Paging stays open only when the server sent a next-page value.
                    loadingMore = pagination != null;

                    // The anonymous overrides apply row actions to the shared list. remove deletes
                    // the row, like adds one and marks it liked, unlike subtracts one (never below
                    // 0) and clears the mark, and business sets isFav.
                    adapter = new AllFeedTimelineAdapter(getActivity(), getJSocialFeedData, FeedStatus.HomePageFeed) {
                        @Override
                        public void select(int position) {
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void remove(int position) {
                            getJSocialFeedData.remove(position);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void like(int position) {
                            getJSocialFeedData.get(position).likeCount++;
                            getJSocialFeedData.get(position).isLiked = true;
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void unlike(int position) {

                            if (getJSocialFeedData.get(position).likeCount != 0) {
                                getJSocialFeedData.get(position).likeCount--;
                            }
                            getJSocialFeedData.get(position).isLiked = false;
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void edit(int position) {
                            // Fills a PostStatusActivity intent from the post. Page id and icon
                            // are only added when the post has a page. The media url and id arrays
                            // are always as long as medias. Video url and duration arrays are only
                            // added for feedType 3, and an entry stays null when its duration is
                            // null. An exception prints and opens nothing.
                            try {
                                Intent intent = new Intent();
                                intent.putExtra("edit", true);
                                intent.putExtra("isBusiness", getJSocialFeedData.get(position).isBusiness);
                                intent.putExtra("message", getJSocialFeedData.get(position).message);
                                intent.putExtra("postId", getJSocialFeedData.get(position).id.toString());
                                if (getJSocialFeedData.get(position).page!=null) {
                                    intent.putExtra("EXTRA_PAGE_ID", getJSocialFeedData.get(position).page.id.toString());
                                    intent.putExtra("imageIconUrl", getJSocialFeedData.get(position).page.accountImage);
                                }
                                // Read back from the intent, so both stay null for a post without
                                // a page.
                                pagesId = intent.getStringExtra("EXTRA_PAGE_ID");
                                imageIconUrl = intent.getStringExtra("imageIconUrl");
                                if (getJSocialFeedData.get(position).medias.size() != 0) {
                                    String[] meida = new String[getJSocialFeedData.get(position).medias.size()];
                                    String[] meidaId = new String[getJSocialFeedData.get(position).medias.size()];
                                    String[] videoUrl = new String[getJSocialFeedData.get(position).medias.size()];
                                    String[] videoDuration = new String[getJSocialFeedData.get(position).medias.size()];
                                    for (int i = 0; i < getJSocialFeedData.get(position).medias.size(); i++) {
                                        meida[i] = getJSocialFeedData.get(position).medias.get(i).mediaUrl;
                                        meidaId[i] = String.valueOf(getJSocialFeedData.get(position).medias.get(i).id);
                                        if (getJSocialFeedData.get(position).feedType == 3) {
                                            videoUrl[i] = String.valueOf(getJSocialFeedData.get(position).medias.get(i).mediaVideoUrl);
                                            if (getJSocialFeedData.get(position).medias.get(i).videoDuration != null) {
                                                videoDuration[i] = String.valueOf(getJSocialFeedData.get(position).medias.get(i).videoDuration);
                                            }

                                        }
                                    }
                                    intent.putExtra("mediasArray", meida);
                                    intent.putExtra("mediasIdArray", meidaId);
                                    if (getJSocialFeedData.get(position).feedType == 3) {
                                        intent.putExtra("videoUrlArray", videoUrl);
                                        intent.putExtra("videoDuration", videoDuration);
                                    }
                                }

                                intent.setClass(getActivity(), PostStatusActivity.class);
                                startActivity(intent);
                            } catch (Exception err) {
                                err.printStackTrace();
                            }
                        }

                        @Override
                        public void business(int position) {
                            getJSocialFeedData.get(position).isFav = true;
                            adapter.notifyDataSetChanged();
                        }
                    };

                    // Removing first keeps the footer from being added twice across reloads.
                    if (pagination != null) {
                        listView.removeFooterView(footerView);
                        listView.addFooterView(footerView);
                    } else {

                        listView.removeFooterView(footerView);
                    }

                    // Tells any listening receiver the server's unread invite count.
                    Intent intent = new Intent();
                    intent.setAction("ACTION_UPDATE_PAGE_INVITE_UNREAD_COUNT");
                    intent.putExtra("unreadInviteCount", data.unreadInviteCount);
                    getActivity().sendBroadcast(intent);

                } else {
                    // On a non-zero code adapter keeps its earlier value, which is null before the
                    // first success, and the setAdapter below uses it.
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }

                listView.setAdapter(adapter);

                // A fresh listener replaces the old one on each load.
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int i) {

                    }


                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


                        // Refresh is allowed only when row 0 is first and its top is not above the
                        // list. For example, a header scrolled up 20 px has top -20, which turns
                        // refresh off.
                        int topRowVerticalPosition = (listView == null || listView.getChildCount() == 0) ? 0 : listView.getChildAt(0).getTop();
                        mSwipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);


                        // totalItemCount includes the header and footer. With a header, 10 posts
                        // and a footer it is 12, so showing rows 5 to 11 gives 5 + 7 = 12 and
                        // calls loadMore once paging is open.
                        final int lastInScreen = firstVisibleItem + visibleItemCount;

                        if (lastInScreen == totalItemCount && loadingMore) {
                            try {
                                System.out.println("load more true");
                                loadMore(pagination);
                            } catch (Exception err) {
                                err.printStackTrace();
                            }
                        }


                    }


                });

                // Adds the high-score page row with a 50% chance when more pages exist, and always
                // when this is the last page. If it is skipped here, loadMore adds it with a later
                // page.
                if (!isHighScorePageDisplay) {

                    Random random = new Random();
                    if (pagination != null) {
                        isHighScorePageDisplay = random.nextBoolean();
                    } else {
                        isHighScorePageDisplay = true;
                    }

                    if (isHighScorePageDisplay) {
                        // Passes this page's row count so the row lands at a random spot among the
                        // new rows.
                        getHighScoreUserHighFollowPage(data.data.size());
                    }

                }


                // The high-score user row is requested after every response to this call, whatever
                // its code.
                if (!isHighScoreUserListDisplay) {

                    isHighScoreUserListDisplay = true;

                    if (isHighScoreUserListDisplay) {
                        getHighScoreUser(data.data.size());
                    }

                }


                // The refresh spinner and loading overlay end on every response that reaches this
                // point.
                mSwipeRefreshLayout.setRefreshing(false);
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Same detached-view guard as onSuccess; a failure only ends the refresh and shows
                // retry.
                if (listView == null) {
                    return;
                }
                System.out.println("throwable = " + throwable);
                mSwipeRefreshLayout.setRefreshing(false);
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Swaps the retry row for the spinner and requests the first page again.
     */
    @OnClick(R.id.tryAgain)
    void tryAgain() {
        mTryAgainLayout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        getPageFeed();
    }

    /**
     * Opens or closes the category menu with a 400 ms circular reveal, and drops taps until it
     * ends. The center is x = getLeft() + getRight() and y = the top edge, and the radius is the
     * larger side; for example, a 300 by 800 list gives 800. Opening shows the list first and then
     * grows the circle. Closing plays the reverse and hides the list at the end.
     */
    @OnClick(R.id.total_filter)
    void filterViewOnClick() {
        if (isOnClickable) {
            isOnClickable = false;
            menuCategoryShow = !menuCategoryShow;

            // get the origin for the clipping circle
            int cx = (mCategotyListView.getLeft() + mCategotyListView.getRight());
            int cy = mCategotyListView.getTop();

            // get the final radius for the clipping circle
            int radius = Math.max(mCategotyListView.getWidth(), mCategotyListView.getHeight());

            SupportAnimator animator = ViewAnimationUtils.createCircularReveal(mCategotyListView, cx, cy, 0, radius);

            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(400);

            // The reverse of the same reveal, played from full radius back to 0 for closing.
            SupportAnimator animator_reverse = animator.reverse();

            if (menuCategoryShow) {
                mCategoryArrow.setImageResource(R.mipmap.arrow_down);
                mCategotyListView.setVisibility(View.VISIBLE);
                animator.addListener(new SupportAnimator.AnimatorListener() {
                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationEnd() {
                        isOnClickable = true;

                    }

                    @Override
                    public void onAnimationCancel() {

                    }

                    @Override
                    public void onAnimationRepeat() {

                    }
                });
                animator.start();

            } else {
                mCategoryArrow.setImageResource(R.mipmap.arrow_left);
                animator_reverse.addListener(new SupportAnimator.AnimatorListener() {
                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationEnd() {
                        mCategotyListView.setVisibility(View.INVISIBLE);
                        isOnClickable = true;
                    }

                    @Override
                    public void onAnimationCancel() {

                    }

                    @Override
                    public void onAnimationRepeat() {

                    }
                });
                animator_reverse.start();
            }
        }
    }


    /**
     * Stops the banner timer and unregisters the receiver before unbinding. receiverRegistered is
     * reset so that onResume can register again if a new view is built. The unbind nulls the
     * fields, which is why the request callbacks check listView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception ignored) {
        }
        receiverRegistered = false;
        ButterKnife.unbind(this);
    }

    @Override
    public void onRefresh() {
        getPageFeed();

    }

    /**
     * Clears loadingMore, drops the first character of the pagination value and turns spaces into
     * %20; for example, "?p=2&q=a b" becomes "p=2&q=a%20b". An exception there, such as from a
     * null url, is ignored. On code 0 the new rows are added to the end of the list and paging and
     * the footer are updated. An error code or a failure reopens paging, so the next scroll tries
     * again.
     */
    void loadMore(String url) {
        loadingMore = false;
        try {
            url = url.substring(1).replaceAll(" ", "%20");
        } catch (Exception err) {
        }
        System.out.println("load more = " + url);

        Service.loadMore(url, new DataHandler<SocialFeedCovers>(SocialFeedCovers.class) {
            @Override
            public void onSuccess(SocialFeedCovers data) {
                if (listView == null) {
                    return;
                }
                if (data.code == 0) {

                    // The size before adding, so a placeholder added for this page lands among the
                    // new rows.
                    currentArraySize = getJSocialFeedData.size();
                    System.out.println("data.data = " + data.data.size());
                    getJSocialFeedData.addAll(data.data);
                    pagination = data.pagination;
                    if (pagination == null) {
                        loadingMore = false;
                        System.out.println("removeFooterView");
                        listView.removeFooterView(footerView);
                    } else {
                        loadingMore = true;
                    }

                    adapter.notifyDataSetChanged();

                    // Adds the high-score page row on a later page if no earlier load added it.
                    if (!isHighScorePageDisplay) {

                        isHighScorePageDisplay = true;

                        if (isHighScorePageDisplay) {
                            getHighScoreUserHighFollowPage(data.data.size());
                        }

                    }


                } else {
                    loadingMore = true;
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                loadingMore = true;

            }
        });
    }

    /**
     * Plays the closing reveal and hides the list at its end, marking the menu closed. It does
     * nothing while another reveal is running, and it replays the close animation even when the
     * menu is already hidden.
     */
    void categoryCollapse() {
        if (isOnClickable) {
            isOnClickable = false;
            menuCategoryShow = false;

            // get the origin for the clipping circle
            int cx = (mCategotyListView.getLeft() + mCategotyListView.getRight());
            int cy = mCategotyListView.getTop();

            // get the final radius for the clipping circle
            int radius = Math.max(mCategotyListView.getWidth(), mCategotyListView.getHeight());

            SupportAnimator animator = ViewAnimationUtils.createCircularReveal(mCategotyListView, cx, cy, 0, radius);

            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(400);

            SupportAnimator animator_reverse = animator.reverse();

            animator_reverse.addListener(new SupportAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    mCategotyListView.setVisibility(View.INVISIBLE);
                    isOnClickable = true;
                }

                @Override
                public void onAnimationCancel() {

                }

                @Override
                public void onAnimationRepeat() {

                }
            });
            animator_reverse.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered once in onResume and removed in onDestroyView and onDestroy. Errors from these
        // calls are swallowed.
        // For example, unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        IntentFilter mIntentFilter = new IntentFilter();
        // Some of these actions have no case in onReceive, such as ACTION_UPDATE_COVER, so they
        // reach the switch and change nothing.
        mIntentFilter.addAction("ACTION_NEW_FEED_LIST_REFRESH");
        mIntentFilter.addAction("ACTION_CATEGORY_COLLAPSE");
        mIntentFilter.addAction("ACTION_UPDATE_PROFILE");

        mIntentFilter.addAction("ACTION_NEW_FEED_LIST_UPDATE");
        mIntentFilter.addAction("ACTION_NEW_FEED_LIKE_COUNT_UPDATE");
        mIntentFilter.addAction("ACTION_NEW_FEED_LIST_REFRESH");
        mIntentFilter.addAction("ACTION_NEW_FEED_LIST_COMMENT_COUNT");
        mIntentFilter.addAction("ACTION_NEW_FEED_LIST_COMMENT_REMOVE_COUNT");
        mIntentFilter.addAction("ACTION_UPDATE_COVER");
        mIntentFilter.addAction("ACTION_NEW_FEED_LIST_COMMENT_UPDATE");
        mIntentFilter.addAction("ACTION_NEW_FEED_LIST_COMMENT_COUNT_UPDATE");
        mIntentFilter.addAction("ACTION_PAGES_EDIT_SUCCESS");
        mIntentFilter.addAction("ACTION_JOINED_GROUP");
        mIntentFilter.addAction("ACTION_PAGE_GROUP_CREATE_SUCCESS");
        mIntentFilter.addAction("ACTION_NEW_FEED_NEW_ADD");

        try {
            if (!receiverRegistered) {
                // Registering with AppConstant.BROADCAST_PERMISSION limits delivery to senders
                // that hold that permission. The flag keeps repeated resumes from registering
                // twice.
                getActivity().registerReceiver(broadcastReceiver, mIntentFilter, AppConstant.BROADCAST_PERMISSION, null);
                receiverRegistered = true;
            }
        } catch (Exception ignored) {
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception ignored) {

        }
    }

    /**
     * True from registration in onResume until onDestroyView resets it.
     */
    private boolean receiverRegistered;
    /**
     * Dispatches on the action. Count updates change the row at the sender's "position", or the
     * row matching "feedId", in getJSocialFeedData and refresh the adapter. Other actions reload
     * the feed, collapse the menu or recheck the header prompts.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_NEW_FEED_LIST_REFRESH":
                    getPageFeed();
                    break;
                case "ACTION_CATEGORY_COLLAPSE":
                    categoryCollapse();
                    break;
                case "ACTION_UPDATE_PROFILE":
                    checkDisplayHeader();
                    break;
                case "ACTION_NEW_FEED_LIST_UPDATE":
                    // "position" is an index into getJSocialFeedData, which includes the inserted
                    // placeholder rows. A missing extra means 0 (a contest video's comments send
                    // none), which may be a placeholder row: those have no counts. A position past
                    // this list's end comes from another list (e.g. a timeline) and is ignored.
                    int position = intent.getIntExtra("position", 0);
                    if (position >= getJSocialFeedData.size()) break;
                    JSocialFeed socialFeed = getJSocialFeedData.get(position);
                    if (socialFeed.feedType >= 0) {
                        socialFeed.commentCount++;
                    }


                    adapter.notifyDataSetChanged();
                    break;
                case "ACTION_NEW_FEED_LIKE_COUNT_UPDATE":
                    // Sets the row's like count and liked state from the extras, which default to
                    // 0 and false.
                    int position1 = intent.getIntExtra("position", 0);
                    if (position1 >= getJSocialFeedData.size()) break;
                    int likeCount = intent.getIntExtra("likeCount", 0);
                    boolean isLiked = intent.getBooleanExtra("isLiked", false);

                    getJSocialFeedData.get(position1).likeCount = likeCount;
                    getJSocialFeedData.get(position1).isLiked = isLiked;
                    adapter.notifyDataSetChanged();
                    break;
                case "ACTION_NEW_FEED_LIST_COMMENT_COUNT":
                    int position2 = intent.getIntExtra("position", 0);
                    if (position2 >= getJSocialFeedData.size()) break;
                    // Copies getData.socialFeedComment onto the row and adds one to its comment
                    // count.
                    getJSocialFeedData.get(position2).socialFeedComment = getData.socialFeedComment;
                    JSocialFeed socialFeed2 = getJSocialFeedData.get(position2);
                    socialFeed2.commentCount++;
                    adapter.notifyDataSetChanged();
                    break;
                case "ACTION_NEW_FEED_LIST_COMMENT_REMOVE_COUNT":
                    int position3 = intent.getIntExtra("position", 0);
                    if (position3 >= getJSocialFeedData.size()) break;
                    getJSocialFeedData.get(position3).socialFeedComment = getData.socialFeedComment;
                    JSocialFeed socialFeed3 = getJSocialFeedData.get(position3);
                    // As in ACTION_NEW_FEED_LIST_UPDATE: a placeholder row has no counts.
                    if (socialFeed3.feedType >= 0) {
                        socialFeed3.commentCount--;
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case "ACTION_NEW_FEED_LIST_COMMENT_UPDATE":
                    // A comment update reloads the whole first page.
                    onRefresh();
                    break;
                case "ACTION_NEW_FEED_LIST_COMMENT_COUNT_UPDATE":

                    try {
                        // Finds the first row whose id, as a string, equals the "feedId" extra and
                        // sets its count from "commentCount", which defaults to 0. For example,
                        // "42" matches the row with id 42. Exceptions, such as a null adapter
                        // before the first load, are swallowed.
                        for (int i = 0; i < getJSocialFeedData.size(); i++) {
                            if (String.valueOf(getJSocialFeedData.get(i).id).equals(intent.getStringExtra("feedId"))) {
                                getJSocialFeedData.get(i).commentCount = intent.getIntExtra("commentCount", 0);
                                break;
                            }
                        }

                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                    break;
                // Received, but changes nothing.
                case "ACTION_JOINED_GROUP":

                    break;


            }
        }
    };

    /**
     * Hides each header prompt once its saved flag is true. It is run again on
     * ACTION_UPDATE_PROFILE.
     */
    void checkDisplayHeader() {


        if (SaveData.getBooleanData("PREF_UPLOAD_VIDEO")) {
            mUploadVideo.setVisibility(View.GONE);
        } else {
            mUploadVideo.setVisibility(View.VISIBLE);
        }


        if (SaveData.getBooleanData("PREF_FILL_IN_ALL_INFO")) {
            mFillInData.setVisibility(View.GONE);
        } else {
            mFillInData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Log.i("dev8", "1." + view.getId());
        Log.i("dev8", "2." + motionEvent.getAction());
        return false;
    }

    /**
     * On code 0 with a page, hands the page to the adapter and inserts a feedType -1 row at
     * currentArraySize plus a random number from 0 to serverDataSize - 1. For example, with 20
     * earlier rows and 10 new ones the index is 20 to 29, and a size of 0 gives index
     * currentArraySize. An error code or a failure clears the flag so that a later loadMore can
     * try again.
     */
    void getHighScoreUserHighFollowPage(final int serverDataSize) {
        Service.getHighScoreUserHighFollowPage(new DataHandler<JPagesCover>(JPagesCover.class) {
            @Override
            public void onSuccess(JPagesCover data) {
                if (data.code == 0) {
                    if (data.page != null) {
                        adapter.highScorePage = data.page;
                        isHighScorePageDisplay = true;

                        JSocialFeed socialFeed = new JSocialFeed();
                        socialFeed.feedType = -1;
                        Random randomGenerator = new Random();
                        int randomInt = serverDataSize > 0 ? randomGenerator.nextInt(serverDataSize) : 0;

                        getJSocialFeedData.add(currentArraySize + randomInt, socialFeed);
                        // Counts the inserted row, so a later insert relative to this size still
                        // lands among this page's rows.
                        currentArraySize++;
                        adapter.notifyDataSetChanged();

                    }

                } else {

                    isHighScorePageDisplay = false;

                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                isHighScorePageDisplay = false;
            }
        });
    }

    /**
     * Requests page 1 of 10 high-score users. On code 0 with a non-empty list, it hands them to
     * the adapter and inserts a feedType -2 row at index 0, the top of the list. currentArraySize
     * goes up by one because every row has moved down one place. An error code or a failure clears
     * the flag.
     */
    void getHighScoreUser(final int serverDataSize) {
        Service.getHighScoreUser(1, 10, new DataHandler<JUserCover>(JUserCover.class) {
            @Override
            public void onSuccess(JUserCover data) {
                if (data.code == 0) {
                    if (data.users != null) {
                        if (data.users.size() != 0) {
                            adapter.highScoreUsers = data.users;
                            isHighScoreUserListDisplay = true;

                            JSocialFeed socialFeed = new JSocialFeed();
                            socialFeed.feedType = -2;
                            Random randomGenerator = new Random();

                            int max;

                            if (serverDataSize < 5) {
                                max = serverDataSize;
                            } else {
                                max = 5;
                            }
                            getJSocialFeedData.add(0, socialFeed);
                            currentArraySize++;

                            int randomInt = max > 0 ? randomGenerator.nextInt(max) : 0;

                            adapter.notifyDataSetChanged();
                        }

                    }

                } else {

                    isHighScoreUserListDisplay = false;

                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                isHighScoreUserListDisplay = false;
            }
        });
    }


}
