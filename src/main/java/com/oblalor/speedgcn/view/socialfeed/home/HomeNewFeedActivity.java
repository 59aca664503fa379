/*
 * Shows one user's posts in a list with pull-to-refresh, paging on scroll and live updates from
 * other screens. getNewData replaces the list with the first page and stores the server's
 * next-page link; while that link exists a footer row is attached and loadingMore is true, and
 * reaching the bottom calls loadMore, which appends the next page. Every callback writes into
 * getJSocialFeedData, the list the adapter was built on, and then notifies the adapter. A
 * broadcast receiver registered in onResume and removed in onDestroy patches like and comment
 * counts or reloads the first page; a failed first load shows a try-again panel that restarts it.
 */
package com.oblalor.speedgcn.view.socialfeed.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.constant.AppConstant;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JSocialFeed;
import com.oblalor.speedgcn.model.json.SocialFeedCovers;
import com.oblalor.speedgcn.view.post.PostStatusActivity;
import com.oblalor.speedgcn.view.socialfeed.FeedStatus;
import com.oblalor.speedgcn.view.socialfeed.adapter.AllFeedTimelineAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One user's posts, for the user in the "userId" extra; the "userName" extra is the title. The
 * first page comes from getHomeFeed, later pages from the pagination link the server returns,
 * as on a page's timeline.
 */
public class HomeNewFeedActivity extends MyActivity implements SwipeRefreshLayout.OnRefreshListener {

    ListView mListView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    Button mTryAgain;
    LinearLayout mTryAgainLayout;
    ProgressBar mProgressBar;
    RelativeLayout loadingLayout;
    /**
     * One instance for the whole screen: getNewData removes it before adding it, and loadMore only
     * removes it, so at most one footer is ever attached.
     */
    View footerView;

    String userId;
    String userName;

    AllFeedTimelineAdapter adapter;
    /**
     * The adapter was constructed with this list; it is changed in place and never reassigned, so
     * notifyDataSetChanged is enough to show every edit.
     */
    List<JSocialFeed> getJSocialFeedData = new ArrayList<>();
    /**
     * The server's link to the next page; null on the last page.
     */
    String pagination;
    /**
     * Lets one scroll to the bottom start one page request.
     */
    boolean loadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_timeline);

        userId = getIntent().getStringExtra("userId");
        userName = getIntent().getStringExtra("userName");
        setToolBarsName(userName != null ? userName : getString(R.string.my_status));

        mListView = (ListView) findViewById(R.id.listView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.container);
        mTryAgain = (Button) findViewById(R.id.tryAgain);
        mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so it is attached nowhere until addFooterView.
        footerView = inflater.inflate(R.layout.listfooter, null, false);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.time_line_progress_bar, R.color.time_line_progress_bar2,
                R.color.time_line_progress_bar3, R.color.time_line_progress_bar4);

        adapter = newAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            // Runs on every scroll frame; for example firstVisibleItem 6 plus visibleItemCount 4
            // equals totalItemCount 10 (the footer row counted), so the end is reached. loadMore
            // clears loadingMore at once, so only the first such frame starts a request.
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last row (the footer while more pages exist) is on screen.
                if (firstVisibleItem + visibleItemCount == totalItemCount && loadingMore) {
                    // Exceptions while starting the request are printed and not rethrown out of
                    // the scroll callback.
                    try {
                        loadMore(pagination);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        mTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the screen into the same state onCreate sets before the first load: panel
                // hidden, spinner shown.
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                getNewData();
            }
        });

        mTryAgainLayout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        getNewData();
    }

    /**
     * The user's own posts can be edited and deleted from the row menu; the adapter decides that
     * from the post's author, the callbacks only keep the list in step.
     */
    AllFeedTimelineAdapter newAdapter() {
        // The callbacks use the adapter field, which onCreate assigns from this method's return
        // value; they run later on user actions, after that assignment.
        return new AllFeedTimelineAdapter(this, getJSocialFeedData, FeedStatus.HomeSocialFeed) {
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
                // Floors the count at zero: unliking a row that shows 0 leaves 0 and only clears
                // isLiked.
                if (getJSocialFeedData.get(position).likeCount != 0) {
                    getJSocialFeedData.get(position).likeCount--;
                }
                getJSocialFeedData.get(position).isLiked = false;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void edit(int position) {
                // Any exception while copying the post, for example a null medias list or id, is
                // printed and no edit screen opens.
                try {
                    JSocialFeed feed = getJSocialFeedData.get(position);
                    Intent intent = new Intent();
                    intent.putExtra("edit", true);
                    intent.putExtra("isBusiness", feed.isBusiness);
                    intent.putExtra("message", feed.message);
                    intent.putExtra("postId", feed.id.toString());
                    if (feed.page != null) {
                        // Page id and icon are sent only when the post carries a page object.
                        intent.putExtra("EXTRA_PAGE_ID", feed.page.id.toString());
                        intent.putExtra("imageIconUrl", feed.page.accountImage);
                    }
                    // Parallel arrays, one slot per media; video URL and duration only for
                    // video posts (feedType 3).
                    if (feed.medias.size() != 0) {
                        String[] media = new String[feed.medias.size()];
                        String[] mediaId = new String[feed.medias.size()];
                        String[] videoUrl = new String[feed.medias.size()];
                        String[] videoDuration = new String[feed.medias.size()];
                        for (int i = 0; i < feed.medias.size(); i++) {
                            media[i] = feed.medias.get(i).mediaUrl;
                            mediaId[i] = String.valueOf(feed.medias.get(i).id);
                            // For a video post with two medias all four arrays have length 2 and
                            // are all sent; for any other type videoUrl and videoDuration stay all
                            // null and are not put in the intent.
                            if (feed.feedType == 3) {
                                videoUrl[i] = String.valueOf(feed.medias.get(i).mediaVideoUrl);
                                // A missing duration leaves that slot null in the array sent.
                                if (feed.medias.get(i).videoDuration != null) {
                                    videoDuration[i] = String.valueOf(feed.medias.get(i).videoDuration);
                                }
                            }
                        }
                        intent.putExtra("mediasArray", media);
                        intent.putExtra("mediasIdArray", mediaId);
                        if (feed.feedType == 3) {
                            intent.putExtra("videoUrlArray", videoUrl);
                            intent.putExtra("videoDuration", videoDuration);
                        }
                    }
                    intent.setClass(HomeNewFeedActivity.this, PostStatusActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void business(int position) {
                // Only sets the local flag; nothing in this class sets isFav back to false.
                getJSocialFeedData.get(position).isFav = true;
                adapter.notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads only the first page; rows loaded by scrolling are dropped
        // because getNewData clears the list.
        getNewData();
    }

    /**
     * Loads the newest 10 posts of the user and replaces the list.
     */
    void getNewData() {
        Service.getHomeFeed(userId, null, String.valueOf(10), new DataHandler<SocialFeedCovers>(SocialFeedCovers.class) {
            @Override
            public void onSuccess(SocialFeedCovers data) {
                if (data.code == 0) {
                    // Cleared only when the server answers code 0, so a failed refresh keeps the
                    // rows already shown.
                    getJSocialFeedData.clear();
                    if (data.data != null) {
                        getJSocialFeedData.addAll(data.data);
                    }
                    // loadingMore follows the new link, so a refresh re-enables paging that an
                    // earlier last page had switched off.
                    pagination = data.pagination;
                    loadingMore = pagination != null;
                    // Removing first keeps a single footer over repeated refreshes.
                    mListView.removeFooterView(footerView);
                    if (pagination != null) {
                        mListView.addFooterView(footerView);
                    }
                    adapter.notifyDataSetChanged();
                    // The initial loading overlay is hidden only after a successful load;
                    // otherwise the try-again panel is shown in its place.
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    // Shown on a non-zero code even if rows from an earlier load are still on
                    // screen.
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }
                // The refresh spinner stops in both branches, and in onFailure below.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Throwable throwable) {
                mSwipeRefreshLayout.setRefreshing(false);
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the next page from the pagination link: its first character is dropped and spaces
     * are escaped, as the home feed does (Service.loadMore posts that link itself).
     */
    void loadMore(String newUrl) {
        // Cleared before the request so further onScroll calls at the bottom start nothing; every
        // outcome except a last page sets it back to true.
        loadingMore = false;
        // Example: a link "/feed?user=a b&page=2" becomes "feed?user=a%20b&page=2"; replaceAll
        // reads " " as a regex, which matches a literal space.
        String url = newUrl.substring(1).replaceAll(" ", "%20");
        Service.loadMore(url, new DataHandler<SocialFeedCovers>(SocialFeedCovers.class) {
            @Override
            public void onSuccess(SocialFeedCovers data) {
                if (data.code == 0) {
                    if (data.data != null) {
                        getJSocialFeedData.addAll(data.data);
                    }
                    pagination = data.pagination;
                    // On the last page the footer is removed and loadingMore stays false, so no
                    // further request starts until a refresh brings a new link.
                    if (pagination == null) {
                        mListView.removeFooterView(footerView);
                    } else {
                        loadingMore = true;
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // pagination is unchanged, so the next onScroll at the bottom asks for the
                    // same link again; onFailure below re-arms the same way.
                    loadingMore = true;
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                loadingMore = true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is not removed in onPause, so rows keep updating while another screen is on
        // top. Only broadcasts from senders holding AppConstant.BROADCAST_PERMISSION are delivered
        // to it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_NEW_FEED_LIST_UPDATE");
        filter.addAction("ACTION_NEW_FEED_LIKE_COUNT_UPDATE");
        filter.addAction("ACTION_NEW_FEED_LIST_REFRESH");
        filter.addAction("ACTION_NEW_FEED_LIST_COMMENT_COUNT");
        filter.addAction("ACTION_NEW_FEED_LIST_COMMENT_REMOVE_COUNT");
        filter.addAction("ACTION_NEW_FEED_LIST_COMMENT_UPDATE");
        filter.addAction("ACTION_NEW_FEED_LIST_COMMENT_COUNT_UPDATE");
        try {
            if (!receiverRegistered) {
                registerReceiver(broadcastReceiver, filter, AppConstant.BROADCAST_PERMISSION, null);
                receiverRegistered = true;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which the empty catch absorbs.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Stops repeated onResume calls from registering the same receiver more than once.
     */
    private boolean receiverRegistered;
    /**
     * Keeps the rows in step with likes and comments made on the comment screens. Positions are
     * the ones this list handed to those screens.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position;
            try {
                // When the sender omits "position" the default 0 is used, so that update lands on
                // the first row.
                switch (intent.getAction()) {
                    case "ACTION_NEW_FEED_LIST_UPDATE":
                        position = intent.getIntExtra("position", 0);
                        getJSocialFeedData.get(position).commentCount++;
                        adapter.notifyDataSetChanged();
                        break;
                    case "ACTION_NEW_FEED_LIKE_COUNT_UPDATE":
                        position = intent.getIntExtra("position", 0);
                        // Count and state are copied from the broadcast rather than incremented,
                        // so receiving the same broadcast twice gives the same row.
                        getJSocialFeedData.get(position).likeCount = intent.getIntExtra("likeCount", 0);
                        getJSocialFeedData.get(position).isLiked = intent.getBooleanExtra("isLiked", false);
                        adapter.notifyDataSetChanged();
                        break;
                    // Both reload the first page from the server instead of patching a single row.
                    case "ACTION_NEW_FEED_LIST_REFRESH":
                    case "ACTION_NEW_FEED_LIST_COMMENT_UPDATE":
                        onRefresh();
                        break;
                    case "ACTION_NEW_FEED_LIST_COMMENT_COUNT":
                        position = intent.getIntExtra("position", 0);
                        // The row takes whatever getData.socialFeedComment holds when the
                        // broadcast is received.
                        getJSocialFeedData.get(position).socialFeedComment = getData.socialFeedComment;
                        getJSocialFeedData.get(position).commentCount++;
                        adapter.notifyDataSetChanged();
                        break;
                    case "ACTION_NEW_FEED_LIST_COMMENT_REMOVE_COUNT":
                        position = intent.getIntExtra("position", 0);
                        getJSocialFeedData.get(position).socialFeedComment = getData.socialFeedComment;
                        getJSocialFeedData.get(position).commentCount--;
                        adapter.notifyDataSetChanged();
                        break;
                    case "ACTION_NEW_FEED_LIST_COMMENT_COUNT_UPDATE":
                        // Matched by post id rather than position, so it still finds the row after
                        // the list has been reloaded; only the first match is updated, none if no
                        // id matches, and a missing "commentCount" extra sets 0.
                        for (int i = 0; i < getJSocialFeedData.size(); i++) {
                            if (String.valueOf(getJSocialFeedData.get(i).id).equals(intent.getStringExtra("feedId"))) {
                                getJSocialFeedData.get(i).commentCount = intent.getIntExtra("commentCount", 0);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        break;
                }
            } catch (Exception e) {
                // A position from another list that is out of range here is ignored.
            }
        }
    };
}
