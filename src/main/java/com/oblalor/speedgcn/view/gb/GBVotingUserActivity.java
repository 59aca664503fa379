/*
 * Shows a paged list of contestants for one voting category, fetched with
 * Service.goldenBellListVoteContestants using the group and category ids from the launching
 * intent. goldenBellListVoteContestants loads page 1 and replaces the list. A scroll listener then
 * calls loadMore, which appends later pages until a short or empty page ends paging. The fields
 * arrayList, page, currentSize and loadAgain are shared by both loaders and the scroll listener.
 * The adapter picks a "voting" or "voted" row layout from isVoted, and comparePage marks which
 * page the user voted for. A broadcast receiver reloads the list on feed updates and switches the
 * rows to voted mode after a vote succeeds.
 */
package com.oblalor.speedgcn.view.gb;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.constant.AppConstant;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JContestants;
import com.oblalor.speedgcn.model.json.JContestantsCover;
import com.oblalor.speedgcn.model.json.JPages;
import com.oblalor.speedgcn.view.socialfeed.PageCommentListActivity;

import java.util.ArrayList;
import java.util.List;

public class GBVotingUserActivity extends MyActivity implements View.OnClickListener {

    View mFooter, mHeader;
    LinearLayout mTryAgainLayout, mLoadingLayout;
    ListView mListView;
    Button mTryAgain;
    ProgressBar mProgressBar;
    TextView mHeaderTitle, mLoadMoreTryAgain;
    RelativeLayout loadingLayout;
    String groupId, categoryId;
    private int lastVisibleIndex;
    GBVotingUserAdapter adapter;

    /**
     * Feed-update actions reload the list from page 1. ACTION_GB_VOTE_SUCCESS adds one vote to the
     * contestant at the "position" extra and shows the voted rows. onResume registers this
     * receiver with AppConstant.BROADCAST_PERMISSION, so only senders holding that permission
     * reach it.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "ACTION_NEW_FEED_LIST_COMMENT_UPDATE":
                case "ACTION_NEW_FEED_LIST_COMMENT_REMOVE_COUNT":
                case "ACTION_NEW_FEED_LIST_UPDATE":
                    goldenBellListVoteContestants();
                    break;

                case "ACTION_GB_VOTE_SUCCESS":

                    // getData.pages is set by the voted row's comment button before it opens the
                    // comment list. A missing "position" extra defaults to index 0.
                    if (getData.pages != null) {
                        int position = intent.getIntExtra("position", 0);
                        arrayList.get(position).socialFeed.page.totalVote += 1;
                        adapter.isVoted = true;
                        adapter.comparePage = getData.pages;
                        // setAdapter is called again because it drops recycled rows. getView
                        // chooses a row's layout only when it inflates a new row, so old voting
                        // rows would otherwise be reused without the voted-only views.
                        mListView.setAdapter(adapter);
                    }

                    break;
            }
        }

    };


    /**
     * Shown as the toolbar title.
     */
    String category = "";

    ArrayList<JContestants> arrayList = new ArrayList<JContestants>();
    /**
     * page is the next page number to request, and length is the page size. currentSize is the row
     * count expected if every page so far were full.
     */
    int page = 1;
    final int length = 20;
    int currentSize = 0;

    /**
     * loadAgain stops the scroll listener from starting a second loadMore while one is still in
     * flight.
     */
    boolean loadAgain = true;

    /**
     * Keeps repeated onResume calls from registering the receiver twice.
     */
    private boolean receiverRegistered = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("ONDESTROY");
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, and that exception is swallowed here.
        try {
            if (broadcastReceiver != null)
                unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();

        filter.addAction("ACTION_GB_VOTE_SUCCESS");

        filter.addAction("ACTION_NEW_FEED_LIST_UPDATE");
        filter.addAction("ACTION_NEW_FEED_LIST_COMMENT_REMOVE_COUNT");
        filter.addAction("ACTION_NEW_FEED_LIST_COMMENT_UPDATE");

        try {
            if (broadcastReceiver != null && !receiverRegistered) {
                registerReceiver(broadcastReceiver, filter, AppConstant.BROADCAST_PERMISSION, null);
                receiverRegistered = true;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the layout inflates with it.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);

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

        // The header and footer are only inflated here. goldenBellListVoteContestants attaches
        // them to the list.
        mHeader = View.inflate(this, R.layout.header_gb_voting_user, null);
        mHeaderTitle = (TextView) mHeader.findViewById(R.id.header_title);

        mFooter = View.inflate(this, R.layout.footer_load_more, null);
        mLoadingLayout = (LinearLayout) mFooter.findViewById(R.id.loading_layout);
        mLoadMoreTryAgain = (TextView) mFooter.findViewById(R.id.loadmore_tryagain);
        // The full-screen loading layout stays visible until the first successful response hides
        // it.
        loadingLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.GONE);
        mLoadMoreTryAgain.setVisibility(View.GONE);
        mListView.setBackgroundColor(Color.parseColor("#eaedf1"));

        mHeaderTitle.setText(R.string.gb_vote_title);

        // onVote copies the contestant's feed into getData.socialFeed before starting
        // GBVideoCommentActivity. The rows call onVote only while not in voted mode.
        adapter = new GBVotingUserAdapter(this, arrayList, false) {

            @Override
            public void onVote(int position) {
                getData.socialFeed = arrayList.get(position).socialFeed;
                startActivity(new Intent(GBVotingUserActivity.this, GBVideoCommentActivity.class));
            }
        };

        //Events
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {

            }

        });

        mTryAgain.setOnClickListener(this);
        mLoadMoreTryAgain.setOnClickListener(this);

        goldenBellListVoteContestants();
    }

    void goldenBellListVoteContestants() {

        // Removing before adding keeps exactly one header and one footer when the list is reloaded
        // by try-again or a broadcast.
        mListView.removeFooterView(mFooter);
        mListView.removeHeaderView(mHeader);

        mListView.addFooterView(mFooter);
        mListView.addHeaderView(mHeader);

        // The adapter is set after the header and footer are added, because older platform
        // versions reject addHeaderView once an adapter is set.
        mListView.setAdapter(adapter);

        // Paging restarts from the first page, so a reload replaces the list instead of extending
        // it.
        page = 1;
        currentSize = 0;
        loadAgain = true;

        // The action passed here reveals the try-again controls. Every response path below calls
        // stopAPICountDownTimer.
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });

        Service.goldenBellListVoteContestants(groupId, categoryId, page, length, new DataHandler<JContestantsCover>(JContestantsCover.class) {

            @Override
            public void onSuccess(JContestantsCover data) {
                if (data.code == 0) {

                    // When the first page is empty, the list and footer are left as they were, and
                    // only the loading layout is hidden.
                    if (data.jContestants.size() != 0) {

                        // A non-null jVotePage means the user has already voted in this category.
                        // Rows switch to the voted layout and compare their page against it.
                        if (data.jVotePage != null) {
                            adapter.isVoted = true;
                            adapter.comparePage = data.jVotePage;
                            mListView.setAdapter(adapter);
                        }

                        ++page;
                        // Clearing first makes a reload replace the old rows.
                        arrayList.clear();
                        for (JContestants contestants : data.jContestants) {
                            arrayList.add(contestants);
                        }
                        adapter.notifyDataSetChanged();
                        currentSize += length;

                        // A short page means there is nothing more to load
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

                                    // totalItemCount includes the header and footer. Example:
                                    // firstVisibleItem 10 + visibleItemCount 12 == 22 total means
                                    // the footer row is visible. loadAgain is cleared first so
                                    // later scroll events start no second request.
                                    if ((firstVisibleItem + visibleItemCount) == totalItemCount && (totalItemCount > 0) && loadAgain) {
                                        loadAgain = false;
                                        loadMore();
                                    }

                                }

                            });

                        }
                    }

                    // Hidden on any code 0 response, including an empty page.
                    loadingLayout.setVisibility(View.GONE);

                } else {

                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }

                getData.stopAPICountDownTimer();
            }

            @Override
            public void onFailure(Throwable error) {

                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);

                getData.stopAPICountDownTimer();
            }

        });

    }

    /**
     * Requests the current page number and appends it to arrayList, showing the footer spinner
     * meanwhile. The timer action swaps the spinner for the footer's retry text.
     */
    void loadMore() {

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

        Service.goldenBellListVoteContestants(groupId, categoryId, page, length, new DataHandler<JContestantsCover>(JContestantsCover.class) {
            @Override
            public void onSuccess(JContestantsCover data) {
                if (data.code == 0) {

                    if (data.jContestants.size() != 0) {
                        // Example: after a full first page, page is 2 and currentSize is 20. A
                        // second page of 20 makes size 40, not below 40, so loadAgain becomes true
                        // again. A second page of 7 makes 27 < 40, so paging stops.
                        ++page;

                        for (JContestants contestants : data.jContestants) {
                            arrayList.add(contestants);
                        }

                        adapter.notifyDataSetChanged();
                        currentSize += length;

                        // A short page means there is nothing more to load
                        if (arrayList.size() < currentSize) {
                            loadAgain = false;
                            mListView.removeFooterView(mFooter);
                            // Removing the listener means no later scroll can call loadMore.
                            mListView.setOnScrollListener(null);
                        } else {
                            loadAgain = true;
                        }
                    } else {
                        // An empty page also ends paging.
                        loadAgain = false;
                        mListView.removeFooterView(mFooter);
                        mListView.setOnScrollListener(null);
                    }

                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mLoadMoreTryAgain.setVisibility(View.GONE);
                } else {

                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }

                getData.stopAPICountDownTimer();
            }

            @Override
            public void onFailure(Throwable error) {

                // page is not advanced and loadAgain stays false, so scrolling does not retry.
                // Only the footer retry text calls loadMore again, and it asks for the same page.
                mLoadingLayout.setVisibility(View.GONE);
                mLoadMoreTryAgain.setVisibility(View.VISIBLE);

                getData.stopAPICountDownTimer();
            }

        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than item_menu_done, including the up arrow, finishes the activity.
        // item_menu_done does nothing.
        switch (item.getItemId()) {
            case R.id.item_menu_done:

                break;

            default:
                finish();
        }
        return true;
    }

    @Override
    public void onClick(View v) {

        // tryAgain reloads everything from page 1. loadmore_tryagain retries only the page that
        // failed.
        switch (v.getId()) {
            case R.id.tryAgain:

                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);

                goldenBellListVoteContestants();
                break;

            case R.id.loadmore_tryagain:
                loadMore();
                break;

        }
    }


    /**
     * Caches a row's views in its tag. The progress bar, comment and ticket fields are set only
     * for rows inflated with the voted layout, and stay null for voting rows.
     */
    private static class ViewHolder {

        // View Item
        ImageView mPageIcon;
        TextView mPageName;
        ImageView mVoteBtn;

        ProgressBar mProgressBarPercent;
        TextView mVotedCommentBtn;
        TextView mTotalTicket;
    }

    /**
     * isVoted picks the row layout, and comparePage is the page the user voted for. The owner
     * supplies onVote for icon and name clicks.
     */
    public abstract class GBVotingUserAdapter extends ArrayAdapter<JContestants> {

        private LayoutInflater mInflater;
        boolean isVoted;
        JPages comparePage;
        Context context;
        SaveData saveData;
        MyApplication getData;

        public GBVotingUserAdapter(Context context, List<JContestants> uris, boolean isVoted) {
            super(context, 0, uris);

            this.context = context;

            saveData = new SaveData(context);
            // The cast requires the context to be an Activity.
            mInflater = ((Activity) context).getLayoutInflater();
            getData = (MyApplication) context.getApplicationContext();
            this.isVoted = isVoted;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;

            // A recycled row keeps the layout it was inflated with. Callers therefore call
            // setAdapter after changing isVoted, which forces new rows.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();

                if (isVoted) {
                    convertView = mInflater.inflate(R.layout.item_gb_voted_user, null);

                    holder.mProgressBarPercent = (ProgressBar) convertView.findViewById(R.id.progress_bar_percent);
                    holder.mVotedCommentBtn = (TextView) convertView.findViewById(R.id.voted_comment_btn);
                    holder.mTotalTicket = (TextView) convertView.findViewById(R.id.total_ticket);

                } else {
                    convertView = mInflater.inflate(R.layout.item_gb_voting_user, null);
                }

                holder.mPageIcon = (ImageView) convertView.findViewById(R.id.page_icon);
                holder.mPageName = (TextView) convertView.findViewById(R.id.page_name);
                holder.mVoteBtn = (ImageView) convertView.findViewById(R.id.vote_btn);
                LoadResImage.resizeView(holder.mPageIcon
                        , getData.getAvatarSize()
                        , getData.getAvatarSize());

                convertView.setTag(holder);
            }

            final JContestants uri = getItem(position);

            if (isVoted) {

                // The header title follows the row mode, so every bound row rewrites it.
                mHeaderTitle.setText(R.string.gb_voted_title);

                holder.mProgressBarPercent.setMax(100);
                // votePercent is truncated to an int on a 0–100 bar, so 37.8 shows as 37.
                holder.mProgressBarPercent.setProgress((int) uri.socialFeed.page.votePercent);
                holder.mTotalTicket.setText(context.getString(R.string.gb_total_ticket, uri.socialFeed.page.totalVote));

                // Only the row whose page id matches comparePage shows the vote image and comment
                // count. The else branches hide both because recycled rows may still show them.
                if (comparePage != null) {
                    if (comparePage.id.equals(uri.socialFeed.page.id)) {
                        holder.mVoteBtn.setVisibility(View.VISIBLE);

                        holder.mVotedCommentBtn.setVisibility(View.VISIBLE);
                        holder.mVotedCommentBtn.setText(uri.socialFeed.commentCount.toString());
                        holder.mVotedCommentBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                try {
                                    // The comment list opens only when pageType is null or blank
                                    // or the page is followed. Otherwise the click does nothing.
                                    if (uri.socialFeed.page.pageType == null
                                            || uri.socialFeed.page.pageType.trim().length() == 0
                                            || uri.socialFeed.page.isFollowed) {
                                        // This page is what the ACTION_GB_VOTE_SUCCESS handler
                                        // checks before updating counts.
                                        getData.pages = uri.socialFeed.page;
                                        Intent intent = new Intent();
                                        intent.setClass(context, PageCommentListActivity.class);

                                        try {
                                            intent.putExtra("EXTRA_PAGE_ID", uri.socialFeed.page.id.toString());
                                        } catch (Exception e) {

                                        }

                                        intent.putExtra("commentId", String.valueOf(uri.socialFeed.id));
                                        intent.putExtra("likeCount", uri.socialFeed.likeCount);
                                        intent.putExtra("isLiked", uri.socialFeed.isLiked);

                                        try {
                                            intent.putExtra("pageType", uri.socialFeed.page.pageType);
                                            intent.putExtra("EXTRA_GROUP_ID", SaveData.getStringData("PREF_GOLDEN_BELL_PAGE_GROUP_ID"));
                                        } catch (Exception e) {
                                        }

                                        startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        holder.mVoteBtn.setVisibility(View.GONE);
                        holder.mVotedCommentBtn.setVisibility(View.GONE);
                    }
                } else {
                    holder.mVoteBtn.setVisibility(View.GONE);
                    holder.mVotedCommentBtn.setVisibility(View.GONE);
                }

            } else {

                mHeaderTitle.setText(R.string.gb_vote_title);
                holder.mVoteBtn.setVisibility(View.VISIBLE);
            }

            // The avatar size is appended after a slash to the image URL. The image is cropped,
            // cached on disk, and drawn with corners of radius 10.
            Glide.with(GBVotingUserActivity.this)
                    .load(Service.getImageUrl(uri.socialFeed.page.accountImage) + "/" + getData.getAvatarSize())
                    .placeholder(R.mipmap.place_holder_pages)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideRoundTransform(GBVotingUserActivity.this, 10))
                    .into(holder.mPageIcon);
            holder.mPageName.setText(uri.socialFeed.page.accountName);

            // Icon and name clicks go to onVote only in voting mode.
            holder.mPageIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!isVoted) {
                        onVote(position);
                    }
                }
            });

            holder.mPageName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (!isVoted) {
                        onVote(position);
                    }
                }
            });

            holder.mVoteBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // position is an arrayList index, because the adapter's positions exclude the
                    // header. The "position" key is the same one the ACTION_GB_VOTE_SUCCESS
                    // handler reads.
                    Intent intent = new Intent(GBVotingUserActivity.this, GBVotingUserConfirmDialog.class);
                    intent.putExtra("accountImage", arrayList.get(position).socialFeed.page.accountImage);
                    intent.putExtra("accountName", arrayList.get(position).socialFeed.page.accountName);
                    intent.putExtra("voteId", arrayList.get(position).id.toString());
                    intent.putExtra("position", position);
                    startActivity(intent);

                }
            });

            return convertView;
        }

        /**
         * Called with the arrayList index of the clicked contestant.
         */
        public abstract void onVote(int position);
    }

}
