/*
 * Shows one page's profile header and its post timeline to a visitor. From here the visitor can
 * like the page, ask to join it or withdraw that request, open the page's about, event and report
 * screens, and edit a post. onCreate builds the header, the list and the listeners, then
 * getPageInfo loads the page into the shared getData.pages and fills the header. Only after that
 * does getPageInfo call getNewData for the first batch of posts; scrolling to the end of the list
 * pulls further batches through loadMore, using the pagination value the previous response
 * returned. Each batch of posts is also written to PagesFeedSQL, keyed by feed id. Like and join
 * changes send ACTION_PAGES_UPDATE, and a receiver registered in onResume applies comment, like,
 * cover and refresh broadcasts from other screens to the shown posts.
 */
package com.oblalor.speedgcn.view.socialfeed.home;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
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
import com.oblalor.speedgcn.constant.AppConstant;
import com.oblalor.speedgcn.custom.ui.PageBottomLine;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.PagesFeedSQL;
import com.oblalor.speedgcn.model.json.JPageJoinRequestsCover;
import com.oblalor.speedgcn.model.json.JPagesCover;
import com.oblalor.speedgcn.model.json.JSocialFeed;
import com.oblalor.speedgcn.model.json.SocialFeedCovers;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.view.model.MyCallBack;
import com.oblalor.speedgcn.view.page.PagesAboutActivity;
import com.oblalor.speedgcn.view.page.ReportPagesActivity;
import com.oblalor.speedgcn.view.socialfeed.FeedStatus;
import com.oblalor.speedgcn.view.socialfeed.PageCommentListActivity;
import com.oblalor.speedgcn.view.socialfeed.adapter.AllFeedTimelineAdapter;
import com.oblalor.speedgcn.view.socialfeed.event.ListEventActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnRefreshListener so a swipe-down on the container calls onRefresh, which reloads the
 * first batch of posts and replaces the list contents.
 */
public class UserTimelineActivity extends MyActivity implements SwipeRefreshLayout.OnRefreshListener {
    SwipeRefreshLayout mSwipeRefreshLayout;
    AllFeedTimelineAdapter adapter;
    /**
     * Gate for paging. It is cleared by loadMore before the request goes out, so the many onScroll
     * calls that fire while the end stays visible do not each start a request. Only a post
     * response or a failed load changes it again.
     */
    boolean loadingMore = false;
    /**
     * Next-batch value from the last post response. loadMore strips its first character and passes
     * the rest to Service.getNewFeed; a null value means there is nothing more to load, and the
     * footer is removed.
     */
    String pagination;
    LinearLayout mTryAgainLayout;
    private LinearLayout mIndicator;
    ProgressBar mProgressBar;
    Button mTryAgain;
    View footerView;
    ImageView mPagesIcon, mCover;
    PageBottomLine mBottomLine;
    TextView mPagesName, mJoinPages, mLike, mAbout, mMore,mPagesCategory,totalLike, business, totalMember;
    /**
     * Copies of the server's page state, set by getPageInfo. The join tap reads isFollowed and
     * isRequested to pick an action, and updateLike flips isLiked after each accepted response
     * instead of reading a new value back.
     */
    boolean isFollowed,isRequested, isLiked;
    RelativeLayout loadingLayout;
    /**
     * pagesId arrives as the EXTRA_PAGE_ID intent extra and is sent by the page info, post list,
     * like and join requests; the edit callback can overwrite it.
     */
    String pagesId, pageName;
    /**
     * Backing list shared by every adapter this screen creates. A refresh clears and refills it,
     * loadMore appends to it, and the adapter callbacks and the broadcast receiver edit entries in
     * it by index.
     */
    List<JSocialFeed> getJSocialFeedData = new ArrayList<>();

    ListView mListView;

    /**
     * Builds the views and listeners, then starts loading with getPageInfo. getData.pages is
     * cleared first, so taps on About, the icon, the cover and the name do nothing until this
     * page's info arrives, instead of acting on a page stored there earlier.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_timeline);
        mListView = (ListView) findViewById(R.id.listView);
        getData.pages = null;
        Intent intent = getIntent();
        pagesId = intent.getStringExtra("EXTRA_PAGE_ID");
        pageName = intent.getStringExtra("EXTRA_PAGE_NAME");
        setToolBarsName(pageName);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated once and kept in a field, so getNewData and loadMore can remove
        // it and add it again by the same reference.
        footerView = inflater.inflate(R.layout.listfooter, null, false);

        View header = View.inflate(this, R.layout.item_pages_user_timeline, null);
        mIndicator = (LinearLayout) header.findViewById(R.id.image_count);
        mPagesIcon = (ImageView) header.findViewById(R.id.pages_icon);
        mCover = (ImageView) header.findViewById(R.id.cover);

        mPagesName = (TextView) header.findViewById(R.id.pagesName);
        mJoinPages = (TextView) header.findViewById(R.id.leave);
        mLike = (TextView) header.findViewById(R.id.like);
        mAbout = (TextView) header.findViewById(R.id.about);
        mMore = (TextView) header.findViewById(R.id.more);
        mPagesCategory = (TextView) header.findViewById(R.id.pages_category);
        totalLike = (TextView) header.findViewById(R.id.total_like);
        business = (TextView) header.findViewById(R.id.business);
        totalMember = (TextView) header.findViewById(R.id.total_member);

        // Counts read 0 until getPageInfo replaces them with the server values.
        totalLike.setText(getString(R.string.page_total_like, "0"));
        business.setText(getString(R.string.page_total_business, "0"));
        totalMember.setText(getString(R.string.page_total_member, "0"));

        mTryAgain = (Button) findViewById(R.id.tryAgain);
        mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);

        mBottomLine = (PageBottomLine) header.findViewById(R.id.bottom_line);
        // The cover height follows the top of the bottom line
        mBottomLine.setCallBack(new MyCallBack() {
            @Override
            public void onSuccess(int top) {
                Log.i("pagecover", " yes getTop = " + top);
                mCover.getLayoutParams().height = top;
                mCover.requestLayout();
            }
        });

        // Makes the page icon a square one fifth of the screen width; a 1080-pixel-wide screen
        // gives a 216 by 216 icon.
        LoadResImage.resizeImageView(mPagesIcon, getData.getScreenW() / 5, getData.getScreenW() / 5);

        mAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // About opens only once getPageInfo has stored this page in getData.pages, which
                // the about screen is started without any extra for.
                if ( getData.pages != null) {
                    startActivity(new Intent(UserTimelineActivity.this, PagesAboutActivity.class));
                }
            }
        });
        mMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is built on the first tap and kept in popup, so later taps only show it
                // again with the same listener.
                if (popup != null) {
                    popup.show();
                } else {
                    popup = new PopupMenu(UserTimelineActivity.this, v);
                    popup.getMenuInflater().inflate(R.menu.view_pages_popout_menu, popup.getMenu());
                    // Titles are set by item position: the first item shows the event string and
                    // the second the report string, both upper-cased.
                    popup.getMenu().getItem(0).setTitle(getString(R.string.event).toUpperCase());
                    popup.getMenu().getItem(1).setTitle(getString(R.string.report).toUpperCase());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.action_1:
                                    Intent intent = new Intent(UserTimelineActivity.this, ListEventActivity.class);
                                    intent.putExtra("EXTRA_PAGE_ID", pagesId);
                                    // Event list is opened for this page with isUserView set,
                                    // marking the visitor view.
                                    intent.putExtra("isUserView", true);
                                    startActivity(intent);
                                    break;
                                case R.id.action_2:
                                    Intent intent1 = new Intent(UserTimelineActivity.this, ReportPagesActivity.class);
                                    intent1.putExtra("EXTRA_PAGE_ID", pagesId);
                                    startActivity(intent1);
                                    break;
                            }
                            return true;
                        }
                    });
                    popup.show();
                }
            }
        });


        // The header goes in as the first list row before the adapter is set below, so it scrolls
        // with the posts.
        mListView.addHeaderView(header);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.time_line_progress_bar, R.color.time_line_progress_bar2,
                R.color.time_line_progress_bar3, R.color.time_line_progress_bar4);


        // Scroll listener drives paging; the state-change callback is left empty.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @SuppressLint("NewApi")
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Counts include the header and footer rows; with the first visible row at 8 and 5
                // rows visible, lastItem is 13.
                final int lastItem = firstVisibleItem + visibleItemCount;

                // lastItem equals totalItemCount only while the final row is on screen, for
                // example 13 of 13; loadMore then runs only if the gate is open.
                if (lastItem == totalItemCount) {
                    if (loadingMore) {
                        try {
                            // Any exception from building or sending the request is printed and
                            // the scroll continues.
                            loadMore(pagination);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // First adapter over getJSocialFeedData in FeedStatus.PageFeed mode. Its callbacks receive
        // a position into getJSocialFeedData and change only local state, then redraw; getNewData
        // later swaps in an adapter with the same callbacks.
        adapter = new AllFeedTimelineAdapter(UserTimelineActivity.this, getJSocialFeedData, FeedStatus.PageFeed) {
            @Override
            public void select(int groupPosition) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void remove(int groupPosition) {
                // Drops the post from the shared list by position, so later positions shift down
                // by one.
                getJSocialFeedData.remove(groupPosition);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void like(int groupPosition) {
                // Like is applied only locally here: the count goes up by one and the post is
                // marked liked.
                getJSocialFeedData.get(groupPosition).likeCount++;
                getJSocialFeedData.get(groupPosition).isLiked = true;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void unlike(int groupPosition) {
                // Unlike never takes the count below zero: 3 becomes 2, while 0 stays 0, and the
                // post is marked not liked either way.
                if (getJSocialFeedData.get(groupPosition).likeCount != 0) {
                    getJSocialFeedData.get(groupPosition).likeCount--;
                }
                getJSocialFeedData.get(groupPosition).isLiked = false;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void edit(int groupPosition) {
                // Builds an edit intent with the post's message, id, page id and page icon, plus
                // parallel media arrays, and opens PageCommentListActivity. Any exception while
                // reading the post is printed and nothing opens.
                try {
                    Intent intent = new Intent();
                    intent.putExtra("edit", true);
                    intent.putExtra("message", getJSocialFeedData.get(groupPosition).message);
                    intent.putExtra("postId", getJSocialFeedData.get(groupPosition).id.toString());
                    intent.putExtra("EXTRA_PAGE_ID", getJSocialFeedData.get(groupPosition).page.id.toString());
                    intent.putExtra("imageIconUrl", getJSocialFeedData.get(groupPosition).page.accountImage);
                    // Overwrites pagesId with the post's page id; later like, join and refresh
                    // requests from this screen send that value.
                    pagesId = intent.getStringExtra("EXTRA_PAGE_ID");
                    if (getJSocialFeedData.get(groupPosition).medias.size() != 0) {
                        // Four arrays of the same length where index i describes media entry i; a
                        // post with two media gets arrays of two.
                        String[] meida = new String[getJSocialFeedData.get(groupPosition).medias.size()];
                        String[] meidaId = new String[getJSocialFeedData.get(groupPosition).medias.size()];
                        String[] videoUrl = new String[getJSocialFeedData.get(groupPosition).medias.size()];
                        String[] videoDuration = new String[getJSocialFeedData.get(groupPosition).medias.size()];
                        for (int i = 0; i < getJSocialFeedData.get(groupPosition).medias.size(); i++) {
                            meida[i] = getJSocialFeedData.get(groupPosition).medias.get(i).mediaUrl;
                            meidaId[i] = String.valueOf(getJSocialFeedData.get(groupPosition).medias.get(i).id);
                            // Only feedType 3 fills the video URL and duration slots.
                            // String.valueOf turns a null mediaVideoUrl into the text "null", and
                            // a duration slot stays null when that media has none.
                            if (getJSocialFeedData.get(groupPosition).feedType == 3) {
                                String videoURL = String.valueOf(getJSocialFeedData.get(groupPosition).medias.get(i).mediaVideoUrl);
                                videoUrl[i] = videoURL;
                                if (getJSocialFeedData.get(groupPosition).medias.get(i).videoDuration != null) {
                                    String duration = String.valueOf(getJSocialFeedData.get(groupPosition).medias.get(i).videoDuration);
                                    videoDuration[i] = duration;
                                }
                            }
                        }
                        // Posts with no media get no media extras at all.
                        intent.putExtra("mediasArray", meida);
                        intent.putExtra("mediasIdArray", meidaId);
                        // Video arrays are attached only for feedType 3, matching how they were
                        // filled above.
                        if (getJSocialFeedData.get(groupPosition).feedType == 3) {
                            intent.putExtra("videoUrlArray", videoUrl);
                            intent.putExtra("videoDuration", videoDuration);
                        }
                    }

                    intent.setClass(UserTimelineActivity.this, PageCommentListActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void business(int position) {
                // Marks the post as a favourite locally and redraws; no request is sent from here.
                getJSocialFeedData.get(position).isFav = true;
                adapter.notifyDataSetChanged();
            }


        };
        mListView.setAdapter(adapter);

        // Starts the load chain: page info first, then the first batch of posts from inside its
        // success callback.
        getPageInfo();

        mJoinPages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A joined visitor's tap does nothing; a pending request is withdrawn; otherwise a
                // join request is sent.
                if (!isFollowed) {
                    if (!isRequested) {
                        requestJoinPage();
                    } else {
                        cancelJoinRequest();
                    }
                }
            }
        });

        mLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateLike();
            }
        });

        // Icon, cover and name taps share the About rule: each needs getData.pages to be loaded.
        mPagesIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getData.pages != null) {
                    startActivity(new Intent(UserTimelineActivity.this, PagesAboutActivity.class));
                }
            }
        });
        mCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getData.pages != null) {
                    startActivity(new Intent(UserTimelineActivity.this, PagesAboutActivity.class));
                }
            }
        });

        mPagesName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getData.pages != null) {
                    startActivity(new Intent(UserTimelineActivity.this, PagesAboutActivity.class));
                }
            }
        });

        mTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry hides itself, shows the progress bar and restarts from page info, since
                // the post list is loaded only after the page info succeeds.
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                getPageInfo();
            }
        });
    }

    /**
     * Toggles the page like through Service.updateLikePage. Without network only the no-internet
     * dialog shows. Otherwise a loading dialog and getData's API countdown timer start; the action
     * handed to the timer shows the unable-to-connect dialog and dismisses loading, and each
     * response branch stops the timer before dismissing loading itself.
     */
    void updateLike() {
        if (!InternetChecking.isNetworkAvailable(this)) {
            getData.noInternetDialog.show();
        } else {
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(UserTimelineActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });

            DialogValidation.loadingShow(this);
            Service.updateLikePage(pagesId, new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                    // Code 0 means the toggle was accepted. The new state is the opposite of the
                    // local isLiked rather than a value read from the response: with isLiked true
                    // and likeCount 12, the label becomes Like and the count shown becomes 11.
                    if (data.code == 0) {
                        if (isLiked) {
                            isLiked = false;
                            mLike.setText(R.string.like);
                            mLike.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_pages_like, 0, 0);
                            mLike.setCompoundDrawablePadding(10);
                            getData.pages.likeCount--;
                            // The member count is rewritten too, from the unchanged getData.pages
                            // value.
                            totalLike.setText(getString(R.string.page_total_like, getData.pages.likeCount));
                            totalMember.setText(getString(R.string.page_total_member,getData.pages.memberCount));

                        } else {
                            isLiked = true;
                            mLike.setText(R.string.liked);
                            mLike.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_pages_liked, 0, 0);
                            mLike.setCompoundDrawablePadding(10);
                            getData.pages.likeCount++;
                            totalLike.setText(getString(R.string.page_total_like, getData.pages.likeCount));
                            totalMember.setText(getString(R.string.page_total_member,getData.pages.memberCount));
                        }
                        // Sends ACTION_PAGES_UPDATE so receivers elsewhere can reload page data
                        // after the change.
                        Intent intent = new Intent();
                        intent.setAction("ACTION_PAGES_UPDATE");
                        sendBroadcast(intent);

                    } else {
                        // Any non-zero code shows the unable-to-connect dialog and leaves the like
                        // state and counts untouched.
                        DialogValidation.showOneButtonDialog(UserTimelineActivity.this, R.string.unable_to_connect);
                    }
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable e) {
                    System.out.println("data error= " + e);
                    getData.stopAPICountDownTimer();
                    DialogValidation.showOneButtonDialog(UserTimelineActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }

    /**
     * Sends a join request for pagesId, using the same network check, loading dialog and countdown
     * timer pattern as updateLike.
     */
    void requestJoinPage() {
        if (!InternetChecking.isNetworkAvailable(this)) {
            getData.noInternetDialog.show();
        } else {
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(UserTimelineActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });

            DialogValidation.loadingShow(this);
            Service.requestJoinPage(pagesId, new DataHandler<JPageJoinRequestsCover>(JPageJoinRequestsCover.class) {
                @Override
                public void onSuccess(JPageJoinRequestsCover data) {
                    if (data.code == 0) {
                        if ( getData.pages != null) {
                            // Stores the new request id on getData.pages so cancelJoinRequest can
                            // send it; this step is skipped when no page is stored.
                            getData.pages.pageJoinRequestID = data.pageJoinRequest.pageJoinRequestID;
                        }
                        // With isRequested true, the next join tap goes to cancelJoinRequest, and
                        // the label reads pending.
                        isRequested = true;
                        mJoinPages.setText(R.string.pending);
                        mJoinPages.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pending, 0, 0);

                        Intent intent = new Intent();
                        intent.setAction("ACTION_PAGES_UPDATE");
                        sendBroadcast(intent);
                    } else {
                        DialogValidation.showOneButtonDialog(UserTimelineActivity.this, R.string.unable_to_connect);
                    }
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable e) {
                    System.out.println("data error= " + e);
                    getData.stopAPICountDownTimer();
                    DialogValidation.showOneButtonDialog(UserTimelineActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }

    /**
     * Withdraws the pending join request using getData.pages.pageJoinRequestID. That id comes from
     * the page info or from requestJoinPage, so getData.pages must already be loaded. The join tap
     * reaches this method only while isRequested is true.
     */
    void cancelJoinRequest() {
        if (!InternetChecking.isNetworkAvailable(this)) {
            getData.noInternetDialog.show();
        } else {
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(UserTimelineActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });

            DialogValidation.loadingShow(this);
            Service.cancelJoinRequest(getData.pages.pageJoinRequestID, new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                    if (data.code == 0) {
                        // On success the button returns to the Join state, so the next tap sends a
                        // new request.
                        isRequested = false;
                        mJoinPages.setText(R.string.join);
                        mJoinPages.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.join, 0, 0);

                        Intent intent = new Intent();
                        intent.setAction("ACTION_PAGES_UPDATE");
                        sendBroadcast(intent);

                    } else {
                        DialogValidation.showOneButtonDialog(UserTimelineActivity.this, R.string.unable_to_connect);
                    }
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable e) {
                    System.out.println("data error= " + e);
                    getData.stopAPICountDownTimer();
                    DialogValidation.showOneButtonDialog(UserTimelineActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }

    /**
     * Called by the swipe gesture and by the refresh and comment-update broadcasts.
     */
    @Override
    public void onRefresh() {
        getNewData();
    }

    /**
     * Loads the first batch of posts for pagesId, passing null and "10" to getPageHomeFeed, and
     * rebuilds the list from it.
     */
    void getNewData() {
        Service.getPageHomeFeed(pagesId, null, String.valueOf(10), new DataHandler<SocialFeedCovers>(SocialFeedCovers.class) {
            @Override
            public void onSuccess(SocialFeedCovers data) {
                if (data.code == 0) {
                    for (JSocialFeed socialFeed : data.data) {
                        // Upserts each post into PagesFeedSQL: an existing row found by feed id is
                        // updated, and a missing one is inserted.
                        pagesFeedSQL = PagesFeedSQL.getDataByFeedId(String.valueOf(socialFeed.id));
                        if (pagesFeedSQL != null) {
                            PagesFeedSQL.update(saveData, pagesFeedSQL, socialFeed);
                        } else {
                            PagesFeedSQL.insert(saveData, socialFeed);
                        }
                    }
                    // The list is cleared before the posts are added, so a refresh replaces the
                    // posts rather than appending duplicates.
                    getJSocialFeedData.clear();
                    getJSocialFeedData.addAll(data.data);
                    // Keeps the next-batch value for loadMore and reopens the scroll gate.
                    pagination = data.pagination;
                    loadingMore = true;
                    // Builds a new adapter over the same list with the same callbacks as the one
                    // made in onCreate; it is attached to the list once the response code has been
                    // checked.
                    adapter = new AllFeedTimelineAdapter(UserTimelineActivity.this, getJSocialFeedData, FeedStatus.PageFeed) {
                        @Override
                        public void select(int groupPosition) {
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void remove(int groupPosition) {
                            getJSocialFeedData.remove(groupPosition);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void like(int groupPosition) {
                            getJSocialFeedData.get(groupPosition).likeCount++;
                            getJSocialFeedData.get(groupPosition).isLiked = true;
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void unlike(int groupPosition) {
                            if (getJSocialFeedData.get(groupPosition).likeCount != 0) {
                                getJSocialFeedData.get(groupPosition).likeCount--;
                            }
                            getJSocialFeedData.get(groupPosition).isLiked = false;
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void edit(int groupPosition) {
                            try {
                                Intent intent = new Intent();
                                intent.putExtra("edit", true);
                                intent.putExtra("message", getJSocialFeedData.get(groupPosition).message);
                                intent.putExtra("postId", getJSocialFeedData.get(groupPosition).id.toString());
                                intent.putExtra("EXTRA_PAGE_ID", getJSocialFeedData.get(groupPosition).page.id.toString());
                                intent.putExtra("imageIconUrl", getJSocialFeedData.get(groupPosition).page.accountImage);
                                pagesId = intent.getStringExtra("EXTRA_PAGE_ID");

                                if (getJSocialFeedData.get(groupPosition).medias.size() != 0) {
                                    String[] meida = new String[getJSocialFeedData.get(groupPosition).medias.size()];
                                    String[] meidaId = new String[getJSocialFeedData.get(groupPosition).medias.size()];
                                    String[] videoUrl = new String[getJSocialFeedData.get(groupPosition).medias.size()];
                                    String[] videoDuration = new String[getJSocialFeedData.get(groupPosition).medias.size()];
                                    for (int i = 0; i < getJSocialFeedData.get(groupPosition).medias.size(); i++) {
                                        meida[i] = getJSocialFeedData.get(groupPosition).medias.get(i).mediaUrl;
                                        meidaId[i] = String.valueOf(getJSocialFeedData.get(groupPosition).medias.get(i).id);
                                        if (getJSocialFeedData.get(groupPosition).feedType == 3) {
                                            String videoURL = String.valueOf(getJSocialFeedData.get(groupPosition).medias.get(i).mediaVideoUrl);
                                            videoUrl[i] = videoURL;
                                            if (getJSocialFeedData.get(groupPosition).medias.get(i).videoDuration != null) {
                                                String duration = String.valueOf(getJSocialFeedData.get(groupPosition).medias.get(i).videoDuration);
                                                videoDuration[i] = duration;
                                            }
                                        }
                                    }
                                    intent.putExtra("mediasArray", meida);
                                    intent.putExtra("mediasIdArray", meidaId);
                                    if (getJSocialFeedData.get(groupPosition).feedType == 3) {
                                        intent.putExtra("videoUrlArray", videoUrl);
                                        intent.putExtra("videoDuration", videoDuration);
                                    }
                                }

                                intent.setClass(UserTimelineActivity.this, PageCommentListActivity.class);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void business(int position) {
                            getJSocialFeedData.get(position).isFav = true;
                            adapter.notifyDataSetChanged();
                        }


                    };
                    // Removing before adding keeps at most one footer. The footer stays only while
                    // more posts can be loaded.
                    if (pagination != null) {
                        mListView.removeFooterView(footerView);
                        mListView.addFooterView(footerView);
                    } else {
                        mListView.removeFooterView(footerView);
                    }
                    // The loading overlay is hidden only when posts arrived; a non-zero code shows
                    // the retry layout instead.
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }
                // The adapter is set on both branches, so after a non-zero code the list keeps the
                // adapter it had; the refresh spinner stops either way.
                mListView.setAdapter(adapter);
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Throwable e) {
                // A failed request stops the spinner and offers retry, and the list keeps its
                // current posts.
                mSwipeRefreshLayout.setRefreshing(false);
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads the next batch of posts and appends it. The first character of newUrl is dropped and
     * spaces become %20, so a value of "/page 2" is sent as "page%202". The gate is closed before
     * the request, and a success with more to load opens it again.
     */
    void loadMore(String newUrl) throws UnsupportedEncodingException {
        loadingMore = false;
        String s = newUrl.substring(1);
        s = s.replaceAll(" ", "%20");
        System.out.println("load more = " + s);
        Service.getNewFeed(s, new DataHandler<SocialFeedCovers>(SocialFeedCovers.class) {
            @Override
            public void onSuccess(SocialFeedCovers data) {
                if (data.code == 0) {
                    // Same PagesFeedSQL upsert by feed id as in getNewData.
                    for (JSocialFeed socialFeed : data.data) {
                        pagesFeedSQL = PagesFeedSQL.getDataByFeedId(String.valueOf(socialFeed.id));
                        if (pagesFeedSQL != null) {
                            PagesFeedSQL.update(saveData, pagesFeedSQL, socialFeed);
                        } else {
                            PagesFeedSQL.insert(saveData, socialFeed);
                        }
                    }
                    System.out.println("data.data = " + data.data.size());
                    // Appends after the existing posts, so positions already held by the adapter
                    // stay valid.
                    getJSocialFeedData.addAll(data.data);
                    pagination = data.pagination;
                    // A null pagination ends paging: the gate stays closed and the footer is
                    // removed.
                    if (pagination == null) {
                        loadingMore = false;
                        System.out.println("removeFooterView");
                        mListView.removeFooterView(footerView);
                    } else {
                        loadingMore = true;
                    }

                    // A non-zero code changes nothing and leaves the gate closed.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // After a failure the gate stays closed, so further scrolling sends nothing until
                // a refresh reopens it.
                loadingMore = false;
            }
        });
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * which the empty catch absorbs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        // The receiver is registered on the first resume only, so each broadcast is handled once,
        // and unregistered only in onDestroy. Errors from either call are ignored.
        super.onResume();
        // These eight actions are the ones the receiver switch handles.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_NEW_FEED_LIST_UPDATE");
        filter.addAction("ACTION_NEW_FEED_LIKE_COUNT_UPDATE");
        filter.addAction("ACTION_NEW_FEED_LIST_REFRESH");
        filter.addAction("ACTION_NEW_FEED_LIST_COMMENT_COUNT");
        filter.addAction("ACTION_NEW_FEED_LIST_COMMENT_REMOVE_COUNT");
        filter.addAction("ACTION_UPDATE_COVER");
        filter.addAction("ACTION_NEW_FEED_LIST_COMMENT_UPDATE");
        filter.addAction("ACTION_NEW_FEED_LIST_COMMENT_COUNT_UPDATE");

        try {
            if (!receiverRegistered) {
                // Registering with AppConstant.BROADCAST_PERMISSION means only senders holding
                // that permission reach this receiver.
                registerReceiver(broadcastReceiver, filter, AppConstant.BROADCAST_PERMISSION, null);
                receiverRegistered = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Set true after the first registration and never reset in this class, so later resumes skip
     * registering again.
     */
    private boolean receiverRegistered;
    /**
     * Applies changes made on other screens to the shown posts, then redraws through the current
     * adapter.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position;
            switch (intent.getAction()) {
                // Positions come from the sender and index getJSocialFeedData directly. A missing
                // position defaults to 0, the first post. A position past the list's end comes
                // from another list and is ignored.
                case "ACTION_NEW_FEED_LIST_UPDATE":
                    position = intent.getIntExtra("position", 0);
                    if (position >= getJSocialFeedData.size()) break;
                    getJSocialFeedData.get(position).commentCount++;
                    adapter.notifyDataSetChanged();
                    break;
                case "ACTION_NEW_FEED_LIKE_COUNT_UPDATE":
                    position = intent.getIntExtra("position", 0);
                    if (position >= getJSocialFeedData.size()) break;
                    // Like count and liked state are copied from the extras, which default to 0
                    // and false when missing.
                    int likeCount = intent.getIntExtra("likeCount", 0);
                    boolean isLiked = intent.getBooleanExtra("isLiked", false);
                    getJSocialFeedData.get(position).likeCount = likeCount;
                    getJSocialFeedData.get(position).isLiked = isLiked;
                    adapter.notifyDataSetChanged();
                    try {
                        // A second pass matches the feedId extra against each post's id as text
                        // and sets that post's comment count; without a feedId extra, no post
                        // matches.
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
                case "ACTION_NEW_FEED_LIST_REFRESH":
                    // A refresh request reloads the first batch through getNewData.
                    onRefresh();
                    break;
                case "ACTION_NEW_FEED_LIST_COMMENT_COUNT":
                    position = intent.getIntExtra("position", 0);
                    if (position >= getJSocialFeedData.size()) break;
                    // Copies the comment held in getData.socialFeedComment onto the post, then
                    // adds one to its comment count.
                    getJSocialFeedData.get(position).socialFeedComment = getData.socialFeedComment;
                    getJSocialFeedData.get(position).commentCount++;
                    adapter.notifyDataSetChanged();
                    break;
                case "ACTION_NEW_FEED_LIST_COMMENT_REMOVE_COUNT":
                    position = intent.getIntExtra("position", 0);
                    if (position >= getJSocialFeedData.size()) break;
                    // Same as the comment-count case, but takes one off the count after copying
                    // the stored comment.
                    getJSocialFeedData.get(position).socialFeedComment = getData.socialFeedComment;
                    getJSocialFeedData.get(position).commentCount--;
                    adapter.notifyDataSetChanged();
                    break;
                case "ACTION_UPDATE_COVER":
                    // Reloads the page cover held in getData.pages, when it has a non-blank image name.
                    if (getData.pages != null && getData.pages.imageCover != null && getData.pages.imageCover.trim().length() != 0) {
                        Glide.with(UserTimelineActivity.this)
                                .load(Service.getImageUrl(getData.pages.imageCover))
                                .centerCrop()
                                .placeholder(R.mipmap.place_holder_pages)
                                .crossFade()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(mCover);
                    }
                    break;
                case "ACTION_NEW_FEED_LIST_COMMENT_UPDATE":
                    // A comment update also reloads the first batch of posts.
                    onRefresh();
                    break;
                case "ACTION_NEW_FEED_LIST_COMMENT_COUNT_UPDATE":
                    try {
                        for (int i = 0; i < getJSocialFeedData.size(); i++) {
                            // Finds the post by feed id rather than by position and replaces its
                            // comment count with the extra, which defaults to 0; any exception is
                            // ignored.
                            if (String.valueOf(getJSocialFeedData.get(i).id).equals(intent.getStringExtra("feedId"))) {
                                getJSocialFeedData.get(i).commentCount = intent.getIntExtra("commentCount", 0);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                    break;
            }

        }
    };

    /**
     * Loads the page by pagesId in the current locale's language and fills the header. Only a
     * success with code 0 goes on to load the posts, so a failed page load leaves the list empty
     * behind the retry layout.
     */
    void getPageInfo() {
        Service.getPageAccountByID(pagesId, getData.getLanguageByCurrentLocale(), new DataHandler<JPagesCover>(JPagesCover.class) {
            @Override
            public void onSuccess(JPagesCover data) {
                if (data.code == 0) {
                    // Marks the shared page as fetched from the server and stores it in
                    // getData.pages, where About, cover reloads and cancelJoinRequest read it.
                    getData.isPagesSQL = false;
                    getData.pages = data.page;

                    totalLike.setText(getString(R.string.page_total_like,  data.page.likeCount));
                    business.setText(getString(R.string.page_total_business, data.page.businessCount));
                    totalMember.setText(getString(R.string.page_total_member, data.page.memberCount));
                    // Category reads as main and sub category joined by " - ", for example "Food -
                    // Cafe".
                    mPagesCategory.setText(data.page.selectedCategory.mainCategory + " - " + data.page.selectedCategory.subCategory);


                    // Icon is loaded center-cropped with the page placeholder and passed through
                    // GlideRoundTransform with 10.
                    Glide.with(UserTimelineActivity.this)
                            .load(Service.getImageUrl(data.page.accountImage))
                            .centerCrop()
                            .placeholder(R.mipmap.place_holder_pages)
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .transform(new BitmapTransformation[]{new GlideRoundTransform(UserTimelineActivity.this, 10)})
                            .into(mPagesIcon);

                    mPagesName.setText(data.page.accountName);

                    totalLike.setText(getString(R.string.page_total_like, data.page.likeCount));
                    totalMember.setText(getString(R.string.page_total_member, data.page.memberCount));

                    // The toolbar title is replaced with the server's account name, which may
                    // differ from the name passed in the intent.
                    setToolBarsName(data.page.accountName);

                    // Local flags drive the join and like taps from here on.
                    isFollowed = data.page.isFollowed;
                    isRequested = data.page.isRequested;
                    isLiked = data.page.isLiked;

                    // Like label and icon follow isLiked: Liked with the filled icon, otherwise
                    // Like.
                    if (data.page.isLiked) {
                        mLike.setText(R.string.liked);
                        mLike.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_pages_liked, 0, 0);
                        mLike.setCompoundDrawablePadding(10);
                    } else {
                        mLike.setText(R.string.like);
                        mLike.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_pages_like, 0, 0);
                        mLike.setCompoundDrawablePadding(10);
                    }

                    // Join label priority: joined wins over pending, and pending wins over join.
                    if (data.page.isFollowed) {
                        mJoinPages.setText(R.string.joined);
                        mJoinPages.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.joined, 0, 0);
                    } else {
                        if (data.page.isRequested) {
                            mJoinPages.setText(R.string.pending);
                            mJoinPages.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pending, 0, 0);
                        } else {
                            mJoinPages.setText(R.string.join);
                            mJoinPages.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.join, 0, 0);
                        }
                    }

                    // The cover loads only for a non-blank image name; otherwise the cover keeps
                    // whatever it showed before.
                    if (data.page.imageCover != null && data.page.imageCover.trim().length() != 0) {
                        Glide.with(UserTimelineActivity.this)
                                .load(Service.getImageUrl(data.page.imageCover))
                                .centerCrop()
                                .placeholder(android.R.color.transparent)
                                .crossFade()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(mCover);
                    }

                    System.out.println("data.page.joinedUsers = " + data.page.joinedUsers.size());
                    // Posts load only after the page info succeeds, and the page id is then
                    // broadcast for the select fragment.
                    getNewData();
                    updatePagesSelectFragment(pagesId);
                } else {
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Created on the first More tap and reused for every later tap.
     */
    PopupMenu popup;

    /**
     * Broadcasts ACTION_UPDATE_PAGES_SELECT_FRAGMENT with the given page id under EXTRA_PAGE_ID;
     * it is called after each successful page load.
     */
    void updatePagesSelectFragment(String pagesId) {
        Intent intent1 = new Intent();
        intent1.setAction("ACTION_UPDATE_PAGES_SELECT_FRAGMENT");
        intent1.putExtra("EXTRA_PAGE_ID", pagesId);
        sendBroadcast(intent1);
    }

}
