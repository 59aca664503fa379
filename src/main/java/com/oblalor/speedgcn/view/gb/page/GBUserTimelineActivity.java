/*
 * Shows one page's profile header and its paginated post feed in a ListView. From it the user can
 * like the page, request or cancel joining it, edit posts, and open the page's about, event and
 * report screens. onCreate builds the header, footer and adapter, then calls getPageInfo; on
 * success that stores the page in the shared getData.pages, draws the header and chains to
 * getNewData for the first feed batch, and scrolling to the end calls loadMore with the stored
 * pagination value. The like and join requests follow one pattern: check connectivity, start
 * getData's API countdown with an error action, show a loading dialog, then stop the countdown and
 * dismiss the dialog on every response. getJSocialFeedData is the single list every adapter wraps,
 * and a broadcast receiver registered in onResume patches it when other screens change comments,
 * likes or the cover.
 */
package com.oblalor.speedgcn.view.gb.page;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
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
import com.bumptech.glide.signature.StringSignature;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.constant.AppConstant;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.PagesFeedSQL;
import com.oblalor.speedgcn.model.json.JPageJoinRequestsCover;
import com.oblalor.speedgcn.model.json.JPagesCover;
import com.oblalor.speedgcn.model.json.JSocialFeed;
import com.oblalor.speedgcn.model.json.SocialFeedCovers;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.view.page.ReportPagesActivity;
import com.oblalor.speedgcn.view.post.PagePostStatusActivity;
import com.oblalor.speedgcn.view.socialfeed.FeedStatus;
import com.oblalor.speedgcn.view.socialfeed.adapter.AllFeedTimelineAdapter;
import com.oblalor.speedgcn.view.socialfeed.event.ListEventActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class GBUserTimelineActivity extends MyActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Guards loadMore. It is true only after a response that carried pagination, and is cleared as
     * soon as a load starts, so the repeated onScroll calls fired while the list sits at its end
     * start at most one request.
     */
    boolean loadingMore = false;
    ListView mListView;
    ProgressBar mProgressBar;
    View footerView;
    /**
     * pagesId comes from the EXTRA_PAGE_ID extra and is passed to every page request. pageName
     * only seeds the toolbar title until getPageInfo replaces it with the loaded account name.
     */
    String pagesId, pageName;
    /**
     * The one backing list for the feed. It is cleared and refilled in place rather than replaced,
     * so the adapter built in onCreate, the one built in getNewData and the broadcast receiver all
     * work on the same items.
     */
    List<JSocialFeed> getJSocialFeedData = new ArrayList<>();
    AllFeedTimelineAdapter adapter;
    TextView mTotalMemberAndLike;
    Button mTryAgain;
    LinearLayout mTryAgainLayout;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Value from the last feed response that loadMore turns into the next request path; null means
     * there are no further batches and the footer is removed.
     */
    String pagination;
    ImageView mPagesIcon,mCover;
    TextView mPagesName, mJoinPages, mLike, mAbout,mMore, mActionBarTitle;
    /**
     * Local copy of the page's relationship flags. getPageInfo fills them, the like and join
     * responses flip them, and onClick reads them to choose which request to send.
     */
    boolean isFollowed,isRequested,isLiked;
    private LinearLayout mIndicator;
    /**
     * Built lazily on the first tap of the more button and reused for every later tap.
     */
    PopupMenu popup;
    RelativeLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView so the views inflated below
        // pick it up.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pages_user_timeline);
        mListView = (ListView) findViewById(R.id.listView);
        // Clears any page left in the shared getData by an earlier screen. Until getPageInfo
        // succeeds, the null checks in updateLike, requestJoinPage, cancelJoinRequest and onClick
        // treat the page as not loaded.
        getData.pages=null;
        pagesId = getIntent().getStringExtra("EXTRA_PAGE_ID");
        pageName = getIntent().getStringExtra("EXTRA_PAGE_NAME");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mActionBarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mActionBarTitle.setText(pageName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(null);

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated without a parent so getNewData and loadMore can add it to and
        // remove it from the list as pagination changes.
        footerView = inflater.inflate(R.layout.listfooter, null, false);

        // The header holds the icon, cover, name, counters, member icons and action buttons. Its
        // views are looked up on the header itself, while the retry, progress and loading views
        // belong to the activity layout.
        View header = View.inflate(this, R.layout.item_gb_pages_user_timeline, null);
        mTotalMemberAndLike = (TextView) header.findViewById(R.id.total_member_and_like);
        mIndicator = (LinearLayout) header.findViewById(R.id.image_count);
        mPagesIcon = (ImageView) header.findViewById(R.id.pages_icon);
        mCover = (ImageView) header.findViewById(R.id.cover);
        mPagesName = (TextView) header.findViewById(R.id.pagesName);
        mJoinPages = (TextView) header.findViewById(R.id.leave);
        mLike = (TextView) header.findViewById(R.id.like);
        mAbout = (TextView) header.findViewById(R.id.about);
        mMore = (TextView) header.findViewById(R.id.more);
        mTryAgain = (Button) findViewById(R.id.tryAgain);
        mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);

        // The icon is a square a fifth of the screen width; for example, a 1080 px wide screen
        // gives 216 by 216.
        LoadResImage.resizeImageView(mPagesIcon, getData.getScreenW() / 5, getData.getScreenW() / 5);

        mAbout.setOnClickListener(this);
        mMore.setOnClickListener(this);

        //Cover
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The integer division runs first: 1080 / 5 = 216, and 216 * 2 = 432 px of cover height. A
        // 1084 px screen also gives 432, because the remainder is dropped.
        params3.height = getData.getScreenW() / 5 * 2;
        mCover.setLayoutParams(params3);
        mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The header is added before setAdapter, which older ListView versions require; it
        // therefore counts as the list's first row.
        mListView.addHeaderView(header);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorScheme(R.color.time_line_progress_bar, R.color.time_line_progress_bar2,
                R.color.time_line_progress_bar3, R.color.time_line_progress_bar4);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int newState) {

            }

            @SuppressLint("NewApi")
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // load the next page once the bottom of the list is visible
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // totalItemCount includes the header and any footer. For example, first visible 5
                // plus 6 visible rows equals a total of 11, so the last row is on screen and the
                // next batch is requested if loadingMore allows it.
                if (lastInScreen == totalItemCount ) {
                    if (loadingMore) {
                        try {
                            // Any exception raised while starting the request is printed and not
                            // rethrown, so the scroll listener keeps running.
                            loadMore(pagination);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // Each callback edits the post at the given index of getJSocialFeedData and then redraws
        // through the adapter. The same callbacks are rebuilt in getNewData for its replacement
        // adapter.
        adapter = new AllFeedTimelineAdapter(this, getJSocialFeedData, FeedStatus.PageFeed) {
            @Override
            public void select(int position) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void remove(int position) {
                // The post is removed only from the in-memory list; nothing here sends a delete
                // request or touches PagesFeedSQL.
                getJSocialFeedData.remove(position);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void like(int position) {
                // The like is applied locally only. The count is incremented by one and the flag
                // set, with nothing reread from the server here.
                getJSocialFeedData.get(position).likeCount++;
                getJSocialFeedData.get(position).isLiked = true;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void unlike(int position) {
                // The count is floored at zero: unliking a post that shows 0 leaves 0, and one
                // that shows 5 becomes 4.
                if (getJSocialFeedData.get(position).likeCount != 0) {
                    getJSocialFeedData.get(position).likeCount--;
                }
                getJSocialFeedData.get(position).isLiked = false;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void edit(int position) {
                // Any exception while reading the post, such as a null id or page, is printed and
                // the editor is not opened.
                try {
                    Intent postIntent = new Intent();
                    postIntent.putExtra("edit", true);
                    postIntent.putExtra("isBusiness", getJSocialFeedData.get(position).isBusiness);
                    postIntent.putExtra("message", getJSocialFeedData.get(position).message);
                    postIntent.putExtra("postId", getJSocialFeedData.get(position).id.toString());
                    postIntent.putExtra("EXTRA_PAGE_ID", getJSocialFeedData.get(position).page.id.toString());
                    postIntent.putExtra("imageIconUrl", getJSocialFeedData.get(position).page.accountImage);
                    pagesId=postIntent.getStringExtra("EXTRA_PAGE_ID");

                    // Media arrays are only added when the post has media. They are parallel, so
                    // index i in each one describes the same media item.
                    if (getJSocialFeedData.get(position).medias.size() != 0) {

                        String meida[] = new String[getJSocialFeedData.get(position).medias.size()];
                        String meidaId[] = new String[getJSocialFeedData.get(position).medias.size()];
                        String videoUrl[] = new String[getJSocialFeedData.get(position).medias.size()];
                        String videoDuration[] = new String[getJSocialFeedData.get(position).medias.size()];

                        for (int i = 0; i < getJSocialFeedData.get(position).medias.size(); i++) {

                            meida[i] = getJSocialFeedData.get(position).medias.get(i).mediaUrl;
                            meidaId[i] = String.valueOf(getJSocialFeedData.get(position).medias.get(i).id);

                            // Only feedType 3 posts fill the video URL and duration arrays. For a
                            // video post with 2 media all four arrays have length 2, and a
                            // duration slot stays null when that media has no duration.
                            if(getJSocialFeedData.get(position).feedType==3) {
                                videoUrl[i] = String.valueOf(getJSocialFeedData.get(position).medias.get(i).mediaVideoUrl);

                                if (getJSocialFeedData.get(position).medias.get(i).videoDuration != null) {
                                    videoDuration[i] = String.valueOf(getJSocialFeedData.get(position).medias.get(i).videoDuration);
                                }
                            }
                        }
                        postIntent.putExtra("mediasArray", meida);
                        postIntent.putExtra("mediasIdArray", meidaId);

                        if(getJSocialFeedData.get(position).feedType==3) {
                            postIntent.putExtra("videoUrlArray", videoUrl);
                            postIntent.putExtra("videoDuration", videoDuration);
                        }
                    }

                    postIntent.setClass(GBUserTimelineActivity.this, PagePostStatusActivity.class);
                    startActivity(postIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void business(int position) {
                // This only sets isFav to true; no path in this file sets it back to false.
                getJSocialFeedData.get(position).isFav = true;
                adapter.notifyDataSetChanged();
            }
        };

        mListView.setAdapter(adapter);

        getPageInfo();

        mJoinPages.setOnClickListener(this);
        mLike.setOnClickListener(this);
        mPagesIcon.setOnClickListener(this);
        mCover.setOnClickListener(this);
        mPagesName.setOnClickListener(this);
        mTryAgain.setOnClickListener(this);
    }

    /**
     * Toggles the page like on the server and updates the button and counter. The new state is
     * worked out from the local isLiked flag, not read from the response, so a code of 0 is taken
     * to mean the toggle went through.
     */
    void updateLike(){

        if (!InternetChecking.isNetworkAvailable(this)) {
            getData.noInternetDialog.show();
        }
        else {

            // The action handed to the countdown shows the same connection error and dismisses the
            // loader. Every response path below calls stopAPICountDownTimer, as do requestJoinPage
            // and cancelJoinRequest.
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(GBUserTimelineActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });

            DialogValidation.loadingShow(this);

            Service.updateLikePage(pagesId, new DataHandler<Transporter>(Transporter.class) {

                @Override
                public void onSuccess(Transporter data) {
                    // Only code 0 counts as success. Any other code shows the error dialog and
                    // leaves isLiked, the button and the counter unchanged.
                    if (data.code == 0) {
                        if (isLiked) {
                            isLiked = false;
                            mLike.setText(R.string.like);
                            mLike.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.like_page, 0, 0);
                            mLike.setCompoundDrawablePadding(10);
                            // The counter is only adjusted once getPageInfo has stored the page.
                            // For example, a liked page with 12 likes drops to 11, and the text is
                            // rebuilt with the unchanged memberCount.
                            if (getData.pages != null) {
                                getData.pages.likeCount--;
                                mTotalMemberAndLike.setText(getString(R.string.gb_fans_and_like, getData.pages.memberCount, getData.pages.likeCount));
                            }

                        } else {
                            isLiked = true;
                            mLike.setText(R.string.liked);
                            mLike.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.liked_page, 0, 0);
                            mLike.setCompoundDrawablePadding(10);
                            if (getData.pages != null) {
                                getData.pages.likeCount++;
                                mTotalMemberAndLike.setText(getString(R.string.gb_fans_and_like, getData.pages.memberCount, getData.pages.likeCount));
                            }
                        }
                        // ACTION_PAGES_UPDATE is sent after each successful like or join change to
                        // tell any registered receivers that this page changed.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("ACTION_PAGES_UPDATE");
                        sendBroadcast(broadcastIntent);
                    } else {
                        DialogValidation.showOneButtonDialog(GBUserTimelineActivity.this, R.string.unable_to_connect);
                    }
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable error) {
                    System.out.println("data error= " + error);
                    getData.stopAPICountDownTimer();
                    DialogValidation.showOneButtonDialog(GBUserTimelineActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }

    /**
     * Sends a join request and moves the button to the pending state. The request id in the
     * response is stored on getData.pages because cancelJoinRequest reads it from there.
     */
    void requestJoinPage() {

        if (!InternetChecking.isNetworkAvailable(this)) {
            getData.noInternetDialog.show();
        }
        else {

            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(GBUserTimelineActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });

            DialogValidation.loadingShow(this);

            Service.requestJoinPage(pagesId, new DataHandler<JPageJoinRequestsCover>(JPageJoinRequestsCover.class) {
                @Override
                public void onSuccess(JPageJoinRequestsCover data) {
                    if (data.code == 0) {

                        if (getData.pages != null) {
                            // When the page is not loaded the returned id is not kept anywhere,
                            // and a later cancel stops at its own null check.
                            getData.pages.pageJoinRequestID = data.pageJoinRequest.pageJoinRequestID;
                        }

                        isRequested = true;
                        mJoinPages.setText(R.string.pending);
                        mJoinPages.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_gb_pending, 0, 0);

                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("ACTION_PAGES_UPDATE");
                        sendBroadcast(broadcastIntent);
                    } else {
                        DialogValidation.showOneButtonDialog(GBUserTimelineActivity.this, R.string.unable_to_connect);
                    }
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable error) {
                    System.out.println("data error= " + error);
                    getData.stopAPICountDownTimer();
                    DialogValidation.showOneButtonDialog(GBUserTimelineActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }

    /**
     * Withdraws a pending join request using the pageJoinRequestID held on getData.pages. That id
     * comes either from the loaded page data or from a successful requestJoinPage.
     */
    void cancelJoinRequest(){

        // Without a loaded page there is no request id to send, so the error dialog is shown and
        // no request is made.
        if (getData.pages == null) {
            DialogValidation.showOneButtonDialog(GBUserTimelineActivity.this, R.string.unable_to_connect);
            return;
        }

        if (!InternetChecking.isNetworkAvailable(this)) {
            getData.noInternetDialog.show();
        }
        else {

            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(GBUserTimelineActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });

            DialogValidation.loadingShow(this);

            Service.cancelJoinRequest(getData.pages.pageJoinRequestID, new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                    if (data.code == 0) {
                        // Back to the not-requested state, so the next tap on the button sends a
                        // new join request.
                        isRequested = false;
                        mJoinPages.setText(R.string.gb_add_fans);
                        mJoinPages.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_gb_join, 0, 0);

                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("ACTION_PAGES_UPDATE");
                        sendBroadcast(broadcastIntent);
                    } else {
                        DialogValidation.showOneButtonDialog(GBUserTimelineActivity.this, R.string.unable_to_connect);
                    }
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable error) {
                    System.out.println("data error= " + error);
                    getData.stopAPICountDownTimer();
                    DialogValidation.showOneButtonDialog(GBUserTimelineActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }

    }

    /**
     * Pull-to-refresh reloads only the first feed batch; the page header is not fetched again.
     */
    @Override
    public void onRefresh() {
        getNewData();
    }

    /**
     * Loads the first batch of the feed, stores each post in PagesFeedSQL and replaces the list
     * contents. It runs after page info loads, on pull-to-refresh, and on the refresh and
     * comment-update broadcasts.
     */
    void getNewData() {

            // Passes the page id, null and "10". The pagination value in the response then drives
            // loadMore.
            Service.getPageHomeFeed(pagesId, null, "10", new DataHandler<SocialFeedCovers>(SocialFeedCovers.class) {
                @Override
                public void onSuccess(SocialFeedCovers data) {

                    if (data.code == 0) {

                        // The inherited pagesFeedSQL field is reused as a scratch value. A post
                        // already stored under its feed id is updated; otherwise it is inserted.
                        for (JSocialFeed socialFeed : data.data) {
                            pagesFeedSQL = PagesFeedSQL.getDataByFeedId(String.valueOf(socialFeed.id));
                            if (pagesFeedSQL != null) {
                                PagesFeedSQL.update(saveData, pagesFeedSQL, socialFeed);
                            } else {
                                PagesFeedSQL.insert(saveData, socialFeed);
                            }
                        }

                        // clear followed by addAll keeps the same list object, so references held
                        // elsewhere stay valid and the earlier batches are dropped.
                        getJSocialFeedData.clear();
                        getJSocialFeedData.addAll(data.data);
                        pagination = data.pagination;
                        // Re-enables loadMore after every successful first-batch load.
                        loadingMore = true;

                        // The replacement adapter has the same callbacks as the one built in
                        // onCreate and wraps the same list. It is bound to the list by the
                        // setAdapter call below.
                        adapter = new AllFeedTimelineAdapter(GBUserTimelineActivity.this, getJSocialFeedData, FeedStatus.PageFeed) {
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
                                try {
                                    Intent postIntent = new Intent();
                                    postIntent.putExtra("edit", true);
                                    postIntent.putExtra("isBusiness", getJSocialFeedData.get(position).isBusiness);
                                    postIntent.putExtra("message", getJSocialFeedData.get(position).message);
                                    postIntent.putExtra("postId", getJSocialFeedData.get(position).id.toString());
                                    postIntent.putExtra("EXTRA_PAGE_ID", getJSocialFeedData.get(position).page.id.toString());
                                    postIntent.putExtra("imageIconUrl", getJSocialFeedData.get(position).page.accountImage);
                                    pagesId=postIntent.getStringExtra("EXTRA_PAGE_ID");

                                    if (getJSocialFeedData.get(position).medias.size() != 0) {

                                        String meida[] = new String[getJSocialFeedData.get(position).medias.size()];
                                        String meidaId[] = new String[getJSocialFeedData.get(position).medias.size()];
                                        String videoUrl[] = new String[getJSocialFeedData.get(position).medias.size()];
                                        String videoDuration[] = new String[getJSocialFeedData.get(position).medias.size()];

                                        for (int i = 0; i < getJSocialFeedData.get(position).medias.size(); i++) {

                                            meida[i] = getJSocialFeedData.get(position).medias.get(i).mediaUrl;
                                            meidaId[i] = String.valueOf(getJSocialFeedData.get(position).medias.get(i).id);

                                            if(getJSocialFeedData.get(position).feedType==3) {
                                                videoUrl[i] = String.valueOf(getJSocialFeedData.get(position).medias.get(i).mediaVideoUrl);

                                                if (getJSocialFeedData.get(position).medias.get(i).videoDuration != null) {
                                                    videoDuration[i] = String.valueOf(getJSocialFeedData.get(position).medias.get(i).videoDuration);
                                                }
                                            }
                                        }
                                        postIntent.putExtra("mediasArray", meida);
                                        postIntent.putExtra("mediasIdArray", meidaId);

                                        if(getJSocialFeedData.get(position).feedType==3) {
                                            postIntent.putExtra("videoUrlArray", videoUrl);
                                            postIntent.putExtra("videoDuration", videoDuration);
                                        }
                                    }

                                    postIntent.setClass(GBUserTimelineActivity.this, PagePostStatusActivity.class);
                                    startActivity(postIntent);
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
                        // The footer is removed before it is added, so repeated refreshes never
                        // stack two footers; removeFooterView returns false without error when the
                        // footer is absent. When there is no pagination, the footer is only
                        // removed.
                        if (pagination != null) {
                            mListView.removeFooterView(footerView);
                            mListView.addFooterView(footerView);
                        } else {
                            mListView.removeFooterView(footerView);
                        }

                        loadingLayout.setVisibility(View.GONE);

                    }else {
                        // On a non-zero code the retry layout appears and the progress bar hides.
                        // The list contents and the current adapter are left as they were.
                        mTryAgainLayout.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                    }
                    // setAdapter runs in both branches, so the list is rebound even after an error
                    // code.
                    mListView.setAdapter(adapter);
                    // The refresh spinner is stopped on every path, including onFailure below.
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onFailure(Throwable error) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }
            });
    }


    /**
     * Fetches the next batch from the stored pagination value and appends it. It is called only
     * from onScroll and only while loadingMore is true.
     */
    void loadMore(String url) throws UnsupportedEncodingException {
        // Cleared before the request, so further scroll events do nothing until this response sets
        // the flag again.
        loadingMore = false;
        // The first character is dropped and each space is encoded. For example, "/feed?q=a b"
        // becomes "feed?q=a%20b"; all other characters are left as they are.
        final String s = url.substring(1).replaceAll(" ", "%20");

        System.out.println("load more = " + s);
        Service.getNewFeed(s, new DataHandler<SocialFeedCovers>(SocialFeedCovers.class) {
            @Override
            public void onSuccess(SocialFeedCovers data) {

                // On a non-zero code nothing changes, so loadingMore stays false and scrolling
                // stops loading until getNewData runs again.
                if(data.code==0){

                    // The same store-or-update into PagesFeedSQL as in getNewData, keyed by feed
                    // id.
                    for (JSocialFeed socialFeed : data.data) {
                        pagesFeedSQL = PagesFeedSQL.getDataByFeedId(String.valueOf(socialFeed.id));
                        if (pagesFeedSQL != null) {
                            PagesFeedSQL.update(saveData, pagesFeedSQL, socialFeed);
                        } else {
                            PagesFeedSQL.insert(saveData, socialFeed);
                        }
                    }

                    System.out.println("data.data = "+data.data.size());
                    // The batch is appended, not swapped in, so the earlier batches stay in the
                    // list and in the adapter.
                    getJSocialFeedData.addAll(data.data);
                    pagination = data.pagination;
                    // A null pagination marks the last batch: loading stays off and the footer is
                    // removed. Otherwise loading is re-enabled for the next scroll to the end.
                    if (pagination == null) {
                        loadingMore=false;
                        System.out.println("removeFooterView");
                        mListView.removeFooterView(footerView);
                    }else{
                        loadingMore=true;
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // After a failure loading stays off until the next getNewData sets it again.
                loadingMore = false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so the call is wrapped for the case where registration in onResume failed.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Keeps onResume from registering the same receiver again on later resumes of this activity.
     */
    private boolean receiverRegistered = false;

    /**
     * Registered on the first resume only and unregistered only in onDestroy. Any error from
     * registerReceiver is caught and ignored.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Lists the actions broadcastReceiver handles. Passing AppConstant.BROADCAST_PERMISSION
        // limits delivery to senders that hold that permission.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_NEW_FEED_LIST_UPDATE");
        intentFilter.addAction("ACTION_NEW_FEED_LIST_COMMENT_COUNT_UPDATE");
        intentFilter.addAction("ACTION_NEW_FEED_LIST_REFRESH");
        intentFilter.addAction("ACTION_NEW_FEED_LIST_COMMENT_COUNT");
        intentFilter.addAction("ACTION_NEW_FEED_LIST_COMMENT_REMOVE_COUNT");
        intentFilter.addAction("ACTION_UPDATE_COVER");
        intentFilter.addAction("ACTION_NEW_FEED_LIST_COMMENT_UPDATE");
        intentFilter.addAction("ACTION_NEW_FEED_LIST_LIKE_COUNT_UPDATE");
        try {
            if (!receiverRegistered) {
                registerReceiver(broadcastReceiver, intentFilter, AppConstant.BROADCAST_PERMISSION, null);
                receiverRegistered = true;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Applies changes made on other screens to the feed list or the cover. Position extras default
     * to 0, so an intent without one updates the first post.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {

                case "ACTION_NEW_FEED_LIST_UPDATE":
                    int position = intent.getIntExtra("position", 0);
                    // A position past the end of the list, for example after a refresh shortened
                    // it, is ignored.
                    if (position >= getJSocialFeedData.size()) break;
                    getJSocialFeedData.get(position).commentCount++;
                    adapter.notifyDataSetChanged();
                    break;

                case "ACTION_NEW_FEED_LIST_LIKE_COUNT_UPDATE":
                    int likePosition = intent.getIntExtra("position", 0);
                    int likeCount = intent.getIntExtra("likeCount", 0);
                    boolean liked = intent.getBooleanExtra("isLiked", false);
                    // likeCount and isLiked are replaced with the sender's values rather than
                    // incremented, so the list ends up matching the sender.
                    getJSocialFeedData.get(likePosition).likeCount = likeCount;
                    getJSocialFeedData.get(likePosition).isLiked = liked;
                    adapter.notifyDataSetChanged();
                    break;

                case "ACTION_NEW_FEED_LIST_COMMENT_COUNT":
                    int commentPosition = intent.getIntExtra("position", 0);
                    if (commentPosition >= getJSocialFeedData.size()) break;
                    // The comment shown is taken from the shared getData.socialFeedComment, not
                    // from the intent, and the count goes up by one.
                    getJSocialFeedData.get(commentPosition).socialFeedComment = getData.socialFeedComment;
                    getJSocialFeedData.get(commentPosition).commentCount++;
                    adapter.notifyDataSetChanged();
                    break;

                // The refresh action reloads only the first feed batch through onRefresh, the same
                // path as pull-to-refresh.
                case "ACTION_NEW_FEED_LIST_REFRESH":
                    onRefresh();
                    break;

                case "ACTION_NEW_FEED_LIST_COMMENT_REMOVE_COUNT":
                    int removePosition = intent.getIntExtra("position", 0);
                    if (removePosition >= getJSocialFeedData.size()) break;
                    getJSocialFeedData.get(removePosition).socialFeedComment = getData.socialFeedComment;
                    // The comment is again taken from getData.socialFeedComment, and the count
                    // goes down by one with no floor at zero.
                    getJSocialFeedData.get(removePosition).commentCount--;
                    adapter.notifyDataSetChanged();
                    break;

                case "ACTION_UPDATE_COVER":
                    // Loads the cover of the user saved under PREF_USER_ID into the header cover.
                    // The time-based StringSignature gives Glide a new cache key on every
                    // broadcast, so the image is fetched again rather than served from cache.
                    Glide.with(GBUserTimelineActivity.this)
                            .load(Service.getUserCoverAbsoluteUrl(SaveData.getStringData("PREF_USER_ID")))
                            .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                            .placeholder(R.mipmap.placeholder_pages_cover)
                            .centerCrop()
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(mCover);
                    break;

                case "ACTION_NEW_FEED_LIST_COMMENT_UPDATE":
                    // A comment update reloads the first feed batch, the same as a refresh.
                    onRefresh();
                    break;

                case "ACTION_NEW_FEED_LIST_COMMENT_COUNT_UPDATE":
                    try{
                        for (int i = 0; i < getJSocialFeedData.size(); i++) {
                            // Matches the post by its id as a string and stops at the first match.
                            // A missing commentCount extra sets the count to 0, and any exception
                            // in this case is swallowed.
                            if (String.valueOf(getJSocialFeedData.get(i).id).equals(intent.getStringExtra("feedId"))) {
                                getJSocialFeedData.get(i).commentCount = intent.getIntExtra("commentCount", 0);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }catch (Exception ex){

                    }
                    break;
            }
        }
    };

    /**
     * Loads the page account in the current locale's language and fills the header. On success it
     * also starts the feed load, so the feed only appears after the page info has been received.
     */
    void getPageInfo(){
        Service.getPageAccountByID(pagesId, getData.getLanguageByCurrentLocale(), new DataHandler<JPagesCover>(JPagesCover.class) {

                    @Override
                    public void onSuccess(JPagesCover data) {
                        if (data.code == 0) {
                            // Publishes the page in the shared getData, which the null checks in
                            // this class and other screens read, and clears getData.isPagesSQL.
                            getData.isPagesSQL = false;
                            getData.pages = data.page;
                            Glide.with(GBUserTimelineActivity.this)
                                    .load(Service.getImageUrl(data.page.accountImage))
                                    .placeholder(R.mipmap.place_holder_pages)
                                    .centerCrop()
                                    .crossFade()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .transform(new GlideRoundTransform(GBUserTimelineActivity.this, 10))
                                    .into(mPagesIcon);

                            mPagesName.setText(data.page.accountName);
                            mTotalMemberAndLike.setText(getString(R.string.gb_fans_and_like, data.page.memberCount, data.page.likeCount));
                            mActionBarTitle.setText(data.page.accountName);
                            setActionBarTitle(null);
                            // The flags are copied so that onClick and the like and join responses
                            // can work from local state afterwards.
                            isFollowed = data.page.isFollowed;
                            isRequested = data.page.isRequested;
                            isLiked = data.page.isLiked;

                            if (data.page.isLiked) {
                                mLike.setText(R.string.liked);
                                mLike.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.liked_page, 0, 0);
                                mLike.setCompoundDrawablePadding(10);
                            } else {
                                mLike.setText(R.string.like);
                                mLike.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.like_page, 0, 0);
                                mLike.setCompoundDrawablePadding(10);
                            }

                            // Being followed takes precedence over a pending request; a page that
                            // is neither shows the add button.
                            if (data.page.isFollowed) {
                                mJoinPages.setText(R.string.gb_added_fans);
                                mJoinPages.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_gb_joined, 0, 0);
                            } else if (data.page.isRequested) {
                                mJoinPages.setText(R.string.pending);
                                mJoinPages.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_gb_pending, 0, 0);
                            } else {
                                mJoinPages.setText(R.string.gb_add_fans);
                                mJoinPages.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_gb_join, 0, 0);
                            }

                            // The cover is only loaded for a non-blank path. Otherwise mCover
                            // keeps whatever it showed before, such as a cover loaded by
                            // ACTION_UPDATE_COVER.
                            if(data.page.imageCover!=null && data.page.imageCover.trim().length()!=0) {
                                Glide.with(GBUserTimelineActivity.this)
                                        .load(Service.getImageUrl(data.page.imageCover))
                                        .placeholder(R.mipmap.place_holder_pages)
                                        .centerCrop()
                                        .crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(mCover);
                            }

                            // The row is cleared first so that a retry does not add icons twice.
                            // Only the first 3 joined users get an icon: for example, 5 users give
                            // 3 icons.
                            mIndicator.removeAllViews();
                            System.out.println("data.page.joinedUsers = "+data.page.joinedUsers.size());
                            for (int i = 0; i < data.page.joinedUsers.size(); i++) {
                                if (i < 3) {
                                    LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService
                                            (Context.LAYOUT_INFLATER_SERVICE);
                                    View iconView = inflater.inflate(R.layout.item_user_icon, null);
                                    ImageView icon = (ImageView) iconView.findViewById(R.id.userIcon);

                                    MyApplication.printLog("data.page.joinedUsers.get(i).userID = "+data.page.joinedUsers.get(i).userID);

                                    // Member icons use a corner radius of 90 in
                                    // GlideRoundTransform, while the page icon above uses 10.
                                    Glide.with(GBUserTimelineActivity.this)
                                            .load(Service.getUserIconAbsoluteUrl(data.page.joinedUsers.get(i).userID))
                                            .placeholder(R.mipmap.placeholder_user)
                                            .centerCrop()
                                            .crossFade()
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .transform(new GlideRoundTransform(GBUserTimelineActivity.this, 90)).into(icon);

                                    mIndicator.addView(iconView);
                                }
                            }

                            // The feed is only requested after a successful page info response. On
                            // an error code or failure, getNewData is not called here.
                            getNewData();

                            // Broadcasts this page id with ACTION_UPDATE_PAGES_SELECT_FRAGMENT
                            // after each successful load.
                            updatePagesSelectFragment(pagesId);
                        }else{
                            // An error code shows the retry layout and hides the progress bar, the
                            // same as onFailure. The tryAgain button in onClick runs this method
                            // again.
                            mTryAgainLayout.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        mTryAgainLayout.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
        );
    }

    void updatePagesSelectFragment(String pageId) {
        Intent msg = new Intent();
        msg.setAction("ACTION_UPDATE_PAGES_SELECT_FRAGMENT");
        msg.putExtra("EXTRA_PAGE_ID", pageId);
        sendBroadcast(msg);
    }

    /**
     * Dispatches taps on the header views and the retry button by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pages_icon:
            case R.id.cover:
            case R.id.pagesName:
            case R.id.about:
                // The icon, cover, name and about views open the about screen, but only after the
                // page has loaded; before that the tap does nothing.
                if (getData.pages != null) {
                    Intent intent = new Intent(GBUserTimelineActivity.this, GBPagesAboutActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.more:

                // The popup is created on the first tap only. Later taps reuse it together with
                // its listener.
                if(popup!=null){
                    popup.show();
                }else {
                    popup = new PopupMenu(GBUserTimelineActivity.this, v);

                    //Inflating the Popup using xml file
                    popup.getMenuInflater().inflate(R.menu.view_pages_popout_menu, popup.getMenu());

                    // The titles of menu items 0 and 1 are replaced with upper-case event and
                    // report strings from resources.
                    popup.getMenu().getItem(0).setTitle(getString(R.string.event).toUpperCase());
                    popup.getMenu().getItem(1).setTitle(getString(R.string.report).toUpperCase());

                    //registering popup with OnMenuItemClickListener
                    popup.getMenu().getItem(0).setVisible(true);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {

                            switch (item.getItemId()) {
                                case R.id.action_1:

                                    Intent intent = new Intent(GBUserTimelineActivity.this, ListEventActivity.class);
                                    // The event list is opened with isUserView set to true; no
                                    // page id is passed with it.
                                    intent.putExtra("isUserView", true);
                                    startActivity(intent);
                                    break;

                                case R.id.action_2:
                                    Intent reportIntent = new Intent(GBUserTimelineActivity.this, ReportPagesActivity.class);
                                    // The report screen receives this page's id under
                                    // EXTRA_PAGE_ID.
                                    reportIntent.putExtra("EXTRA_PAGE_ID", pagesId);
                                    startActivity(reportIntent);
                                    break;
                            }

                            return true;
                        }
                    });
                    popup.show();
                }
                break;

            case R.id.leave:
                // A page the user already follows gets no action from this button. Otherwise a
                // pending request is cancelled, and with no request a join request is sent.
                if (!isFollowed) {
                    if (!isRequested) {
                        requestJoinPage();
                    } else {
                        cancelJoinRequest();
                    }
                }
                break;

            case R.id.like:
                // Each tap toggles the like; the direction is decided inside updateLike from
                // isLiked.
                updateLike();
                break;

            case R.id.tryAgain:
                // Swaps the retry layout for the progress bar and reloads the header, which in
                // turn reloads the feed when it succeeds.
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);

                getPageInfo();
            break;
        }
    }
}
