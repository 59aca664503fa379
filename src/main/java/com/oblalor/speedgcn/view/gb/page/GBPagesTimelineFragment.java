/*
 * Shows one page's header above a paginated feed list. The header holds the cover, icon, name,
 * member and like counts, up to three joined users' avatars and a competition-group shortcut. From
 * here the user can post, edit, publish or unpublish the page, and replace its cover. onCreateView
 * builds the views and calls getPageInfo; only a successful page response stores the page and its
 * permissions in getData and then calls getNewData, which replaces the feed and builds the
 * adapter, while loadMore appends later pages when the list bottom is reached. The feed list
 * getJSocialFeedData is shared by the adapter callbacks, the scroll handler and a broadcast
 * receiver that patches counts or reloads data. Changing the cover runs camera or gallery, then a
 * crop screen, then an upload the user confirms in a dialog.
 */
package com.oblalor.speedgcn.view.gb.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.constant.AppConstant;
import com.oblalor.speedgcn.custom.ui.PagesListView;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.MyFragment;
import com.oblalor.speedgcn.model.SDService;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.MyPagesSQL;
import com.oblalor.speedgcn.model.db.PagesFeedSQL;
import com.oblalor.speedgcn.model.json.JPagesCover;
import com.oblalor.speedgcn.model.json.JSocialFeed;
import com.oblalor.speedgcn.model.json.SocialFeedCovers;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.view.gb.GBActivity;
import com.oblalor.speedgcn.view.page.EditPagesAboutActivity;
import com.oblalor.speedgcn.view.page.EditSettingActivity;
import com.oblalor.speedgcn.view.page.InviteMemberJoinPageActivity;
import com.oblalor.speedgcn.view.page.MyOnScrollListener;
import com.oblalor.speedgcn.view.page.PagesNewJoinActivity;
import com.oblalor.speedgcn.view.page.PagesNewLikeActivity;
import com.oblalor.speedgcn.view.post.PagePostStatusActivity;
import com.oblalor.speedgcn.view.socialfeed.FeedStatus;
import com.oblalor.speedgcn.view.socialfeed.adapter.AllFeedTimelineAdapter;
import com.oblalor.speedgcn.view.socialfeed.event.ListEventActivity;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own swipe-refresh listener and its own click listener. onClick dispatches on view
 * id for each header and toolbar view wired in onCreateView, and onScroll(int) moves the overlaid
 * bar mTopBuyLayout as the list scrolls.
 */
public class GBPagesTimelineFragment extends MyFragment implements MyOnScrollListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. The camera
     * and gallery results each end by launching the crop screen with the crop code, whose result
     * drives the cover preview and upload prompt.
     */
    public static final int activity_result_camara_with_data = 1006;
    public static final int activity_result_gallery_with_data = 1005;
    public static final int activity_result_cropimage_with_data = 1007;
    /**
     * Non-cancelable loading dialog shown while a picked gallery image is decoded and saved to
     * disk, before the crop screen opens.
     */
    ProgressDialog pd;

    PagesListView listView;
    String pagesId;
    String pageName;
    AllFeedTimelineAdapter adapter;
    View footerView;
    /**
     * Cursor for the next feed page, taken from the last feed response. Null means there is
     * nothing more to load, and the list footer is removed. loadMore drops its first character and
     * escapes spaces before using it as a request path.
     */
    String pagination;
    SwipeRefreshLayout mSwipeRefreshLayout;
    LayoutInflater inflater;
    String imageCoverUrl;
    String imageIconUrl;

    PopupMenu popup;
    /**
     * The local cover.png file used for the whole cover-change flow: the camera writes into it,
     * saveMyBitmap overwrites it with a gallery image, and updateCover uploads it. It is deleted
     * after a successful upload or when the user cancels.
     */
    private File picFile;
    private Uri photoUri;

    DialogValidation.BuyPackageDialogFragment buyPackageDialog;

    /**
     * Cover height in pixels, computed as screen width / 5 * 2. It is also sent as the crop
     * outputY, so the cropped image matches the on-screen cover box.
     */
    int coverBarH;
    /**
     * Counts copied from the page-info response. The status-post click passes them on to the post
     * screen.
     */
    int pageLikeCount;
    int pageJoinedCount;
    int joinedAndLikeCount;

    /**
     * Gate for loadMore. getNewData and a successful loadMore set it to true when more can be
     * fetched. loadMore clears it before each request, so the scroll events that keep arriving
     * during the request don't start a second one.
     */
    boolean loadingMore = false;
    ImageView mCover, mPagesIcon;
    TextView mTotalMemberAndLike, mPagesName;
    private LinearLayout mIndicator;
    ImageLoader imageLoader = ImageLoader.getInstance();
    RelativeLayout mGBCompetitionGroup, mGBMyCreation;
    LinearLayout mTryAgainLayout, mGBCompetitionWayLayout;
    Button mTryAgain;
    RelativeLayout loadingLayout;
    /**
     * Feed items backing the adapter. The same list object is handed to each new adapter, so every
     * change here must be followed by adapter.notifyDataSetChanged() for the list to redraw.
     */
    List<JSocialFeed> getJSocialFeedData = new ArrayList<>();
    ProgressBar mProgressBar;
    String pageGroupOwnerId;
    ImageView mGroupIcon;
    TextView mGroupName, mGBPostBtn, mGBCompetitionWayOne;
    RelativeLayout topLayout;
    LinearLayout mTopBuyLayout;
    /**
     * Height of the header's top part minus the user icon height, measured once on first draw.
     * onScroll uses it as the scroll distance after which mTopBuyLayout stops moving. Zero means
     * not measured yet. It is kept in the fragment instance, so a recreated view of the same
     * fragment can apply the margins at once.
     */
    int topLayoutH = 0;
    int mTopBuyLayoutH;
    int vH2 = 0;
    /**
     * Prevents a second registerReceiver call. onResume runs on every resume, while the receiver
     * is only unregistered in onDestroy.
     */
    private boolean receiverRegistered = false;

    /**
     * Patches the shared feed list in place or reloads data when other screens broadcast a change.
     * The position-based actions read the "position" extra with default 0 and skip any position
     * outside the current list. Example: with 5 feeds, a position of 5 or -1 does nothing.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, final Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_NEW_FEED_LIST_UPDATE":
                    // Adds one to the comment count of the feed at that position, e.g. 4 becomes
                    // 5, then redraws.
                    int position = intent.getIntExtra("position", 0);
                    if (position < 0 || position >= getJSocialFeedData.size()) {
                        break;
                    }
                    JSocialFeed feed = getJSocialFeedData.get(position);
                    Integer commentCount = feed.commentCount;
                    feed.commentCount = feed.commentCount + 1;
                    adapter.notifyDataSetChanged();
                    break;
                case "ACTION_NEW_FEED_LIKE_COUNT_UPDATE":
                    int positionLike = intent.getIntExtra("position", 0);
                    if (positionLike < 0 || positionLike >= getJSocialFeedData.size()) {
                        break;
                    }
                    // Like count and liked flag are overwritten with the values sent, not
                    // incremented. The sender's state replaces the local one, and a missing extra
                    // sets the count to 0 and the flag to false.
                    int likeCount = intent.getIntExtra("likeCount", 0);
                    boolean isLiked = intent.getBooleanExtra("isLiked", false);
                    getJSocialFeedData.get(positionLike).likeCount = (likeCount);
                    getJSocialFeedData.get(positionLike).isLiked = isLiked;
                    adapter.notifyDataSetChanged();
                    break;
                case "ACTION_NEW_FEED_LIST_REFRESH":
                    onRefresh();
                    break;
                case "ACTION_NEW_FEED_LIST_COMMENT_COUNT":
                    int feedPosition = intent.getIntExtra("position", 0);
                    if (feedPosition < 0 || feedPosition >= getJSocialFeedData.size()) {
                        break;
                    }
                    // Copies getData.socialFeedComment onto the feed before adding one to its
                    // count, so the sender must fill that shared field before broadcasting.
                    getJSocialFeedData.get(feedPosition).socialFeedComment = getData.socialFeedComment;
                    JSocialFeed feed1 = getJSocialFeedData.get(feedPosition);
                    Integer commentCount1 = feed1.commentCount;
                    feed1.commentCount = feed1.commentCount + 1;
                    adapter.notifyDataSetChanged();
                    break;
                case "ACTION_NEW_FEED_LIST_COMMENT_REMOVE_COUNT":
                    int commentPositionRemove = intent.getIntExtra("position", 0);
                    if (commentPositionRemove < 0 || commentPositionRemove >= getJSocialFeedData.size()) {
                        break;
                    }
                    // Mirrors the comment-count action: copies getData.socialFeedComment onto the
                    // feed, then lowers its count by one, e.g. 4 becomes 3.
                    getJSocialFeedData.get(commentPositionRemove).socialFeedComment = getData.socialFeedComment;
                    JSocialFeed feed2 = getJSocialFeedData.get(commentPositionRemove);
                    Integer commentCount2 = feed2.commentCount;
                    feed2.commentCount = feed2.commentCount - 1;
                    adapter.notifyDataSetChanged();
                    break;
                case "ACTION_UPDATE_COVER":
                    // Reloads the cover from imageCoverUrl, the URL saved by the last page-info
                    // load, caching every size on disk.
                    Glide.with(getActivity()).load(Service.getImageUrl(imageCoverUrl)).placeholder(R.mipmap.place_holder_pages).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(mCover);
                    break;
                case "ACTION_NEW_FEED_LIST_COMMENT_UPDATE":
                    onRefresh();
                    break;
                case "ACTION_NEW_FEED_LIST_COMMENT_COUNT_UPDATE":
                    try {
                        // Finds the feed whose id, turned into a string, equals the "feedId"
                        // extra. Only the first match is changed, and its count is set to the sent
                        // value (0 if the extra is missing). An exception, such as adapter still
                        // being null before the first feed load, is swallowed.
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
                case "ACTION_PAGES_EDIT_SUCCESS":
                    //refresh pages
                    getPageInfo();
                    break;
                case "ACTION_PAGE_GROUP_CREATE_SUCCESS":
                    //refresh page
                    getPageInfo();
                    break;
                case "ACTION_NEW_FEED_NEW_ADD":
                    try {
                        // Puts getData.socialFeed at the top of the list. If anything throws, for
                        // example adapter is still null because no feed has loaded yet, a full
                        // refresh runs instead.
                        getJSocialFeedData.add(0, getData.socialFeed);
                        adapter.notifyDataSetChanged();
                        if (getJSocialFeedData.size() == 0) {
                            mGBCompetitionWayLayout.setVisibility(View.VISIBLE);
                        } else {
                            mGBCompetitionWayLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        onRefresh();
                    }
                    break;
                case "ACTION_JOINED_GROUP":
                    // ACTION_JOINED_GROUP is in the filter but is received without any effect.
                    break;
            }

        }

    };

    @Override
    public void onResume() {
        // The receiver stays registered through pause and stop until onDestroy, so broadcasts are
        // handled while the fragment is in the background. registerReceiver with
        // AppConstant.BROADCAST_PERMISSION accepts broadcasts only from senders holding that
        // permission. If registration throws, the flag stays false and the next onResume tries
        // again.
        super.onResume();
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("ACTION_NEW_FEED_LIST_UPDATE");
        localIntentFilter.addAction("ACTION_NEW_FEED_LIKE_COUNT_UPDATE");
        localIntentFilter.addAction("ACTION_NEW_FEED_LIST_REFRESH");
        localIntentFilter.addAction("ACTION_NEW_FEED_LIST_COMMENT_COUNT");
        localIntentFilter.addAction("ACTION_NEW_FEED_LIST_COMMENT_REMOVE_COUNT");
        localIntentFilter.addAction("ACTION_UPDATE_COVER");
        localIntentFilter.addAction("ACTION_NEW_FEED_LIST_COMMENT_UPDATE");
        localIntentFilter.addAction("ACTION_NEW_FEED_LIST_COMMENT_COUNT_UPDATE");
        localIntentFilter.addAction("ACTION_PAGES_EDIT_SUCCESS");
        localIntentFilter.addAction("ACTION_JOINED_GROUP");
        localIntentFilter.addAction("ACTION_PAGE_GROUP_CREATE_SUCCESS");
        localIntentFilter.addAction("ACTION_NEW_FEED_NEW_ADD");
        try {
            if (!receiverRegistered) {
                getActivity().registerReceiver(broadcastReceiver, localIntentFilter, AppConstant.BROADCAST_PERMISSION, null);
                receiverRegistered = true;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Stores the page id and name in the arguments bundle under the keys onCreateView reads.
     * onCreateView calls getArguments() without a null check, so instances need these arguments
     * set.
     */
    public static GBPagesTimelineFragment newInstance(String pagesId, String pageName) {
        GBPagesTimelineFragment noInternetFragment = new GBPagesTimelineFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_PAGE_ID", pagesId);
        args.putString("EXTRA_PAGE_NAME", pageName);
        noInternetFragment.setArguments(args);
        return noInternetFragment;
    }

    @SuppressLint({"NewApi", "ResourceAsColor"})
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_pages_timeline, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        this.inflater = inflater;

        // Every permission flag is cleared before the page loads, and getPageInfo sets them again
        // through setUpPermissionData. Until that succeeds, the post and invite clicks show the
        // permission dialog and About opens with isAdmin false.
        getData.canEditPage = false;
        getData.canPostPage = false;
        getData.canApproveMember = false;
        getData.canBlockMember = false;
        getData.canSpeedcast = false;
        getData.canInsight = false;
        getData.canAssignPageMember = false;
        getData.canInviteMember = false;
        getData.canReceiveSensitiveInfo = false;
        getData.canReceiveCustomerService = false;

        // Also read from these arguments: pagesId is used by every page, feed and cover request
        // below. The adapter's edit callback can later overwrite it.
        pagesId = getArguments().getString("EXTRA_PAGE_ID");
        pageName = getArguments().getString("EXTRA_PAGE_NAME");
        listView = (PagesListView) v.findViewById(R.id.scrollDisabledListView);
        // With the sticky bar off, onScroll takes its non-sticky branch, which moves mTopBuyLayout
        // out of view once the first row has scrolled away.
        listView.setStickyBar(false);
        listView.setOnScrollListener(this);

        // Footer view inflated once and reused. getNewData removes it before adding it, so it
        // appears at most once, and only while pagination is not null.
        footerView = ((LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.listfooter, null, false);

        // Clearing getData.pages makes the icon, cover, name, about and more clicks do nothing
        // until getPageInfo stores the new page.
        getData.pages = null;
        buyPackageDialog = new DialogValidation.BuyPackageDialogFragment();

        View header = View.inflate(getActivity(), R.layout.item_gb_pages_timeline_header, null);
        mPagesIcon = (ImageView) header.findViewById(R.id.pages_icon);
        mTotalMemberAndLike = (TextView) header.findViewById(R.id.total_member_and_like);
        mIndicator = (LinearLayout) header.findViewById(R.id.image_count);
        mCover = (ImageView) header.findViewById(R.id.cover);
        mPagesName = (TextView) header.findViewById(R.id.pagesName);
        topLayout = (RelativeLayout) header.findViewById(R.id.topLayout);
        mTopBuyLayout = (LinearLayout) v.findViewById(R.id.mTopBuyLayout);

        mGBCompetitionGroup = (RelativeLayout) header.findViewById(R.id.gb_competition_group);
        mGBMyCreation = (RelativeLayout) header.findViewById(R.id.gb_my_creation);
        mGBCompetitionWayLayout = (LinearLayout) header.findViewById(R.id.gb_competition_way_layout);
        mGBPostBtn = (TextView) header.findViewById(R.id.gb_post_btn);
        mGroupIcon = (ImageView) header.findViewById(R.id.group_icon);
        mGroupName = (TextView) header.findViewById(R.id.group_name);
        mGBCompetitionWayOne = (TextView) header.findViewById(R.id.gb_competition_way_1);
        // The group icon is sized to getData.getAvatarSize() in both directions, the same size
        // getPageInfo appends to the group icon URL.
        LoadResImage.resizeImageView(mGroupIcon, getData.getAvatarSize(), getData.getAvatarSize());
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Integer division runs first. Example: screen width 1080 gives 1080 / 5 = 216, times 2 =
        // 432 px tall, a 5:2 box matching the crop aspect below; width 1083 gives the same 432.
        params3.height = getData.getScreenW() / 5 * 2;
        mCover.setLayoutParams(params3);
        mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverBarH = getData.getScreenW() / 5 * 2;
        // Square page icon of screen width / 5, e.g. 216 px on a 1080 px screen. getPageInfo
        // requests the icon image at this same size.
        LoadResImage.resizeImageView(mPagesIcon, getData.getScreenW() / 5, getData.getScreenW() / 5);
        // The header must be added before setAdapter runs in getNewData. ListView positions
        // therefore count it as item 0, and the scroll handler's first row is this header.
        listView.addHeaderView(header);

        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Takes color resource ids for the refresh spinner's four colors.
        mSwipeRefreshLayout.setColorScheme(R.color.time_line_progress_bar, R.color.time_line_progress_bar2,
                R.color.time_line_progress_bar3, R.color.time_line_progress_bar4);

        mTryAgain = (Button) v.findViewById(R.id.tryAgain);
        mTryAgainLayout = (LinearLayout) v.findViewById(R.id.tryAgainLayout);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        loadingLayout = (RelativeLayout) v.findViewById(R.id.loadingLayout);

        // The try-again button shares this fragment's onClick, whose tryAgain case reruns
        // getPageInfo.
        mTryAgain.setOnClickListener(this);


        System.out.println("h1 = start run");
        // When both heights are already known (the same fragment instance with a new view), the
        // margins are applied at once. Otherwise they are measured on the first draw below.
        if (topLayoutH != 0 && mTopBuyLayoutH != 0) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The bar sits topLayoutH down in its FrameLayout. topLayout gets a bottom margin
            // equal to the bar's height, leaving room under it for the bar.
            layoutParams.topMargin = (topLayoutH);
            layoutParams.bottomMargin = (mTopBuyLayoutH);
            mTopBuyLayout.setLayoutParams(layoutParams);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams1.bottomMargin = mTopBuyLayoutH;
            topLayout.setLayoutParams(layoutParams1);
        } else {
            // The user icon height is subtracted from the measured header height, so the bar's top
            // offset sits that much above the bottom of topLayout.
            final float height = getResources().getDimension(R.dimen.userIconHeight);
            ViewTreeObserver vto = topLayout.getViewTreeObserver();
            vto.addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Pre-draw listeners are never removed. The zero checks make the
                            // measuring run once, and returning true lets each draw go ahead. The
                            // inner listener on mTopBuyLayout is only added after topLayoutH is
                            // known, so its margins always use both heights.
                            if (topLayoutH == 0) {
                                topLayoutH = (int) (topLayout.getMeasuredHeight() - height);
                                int width2 = topLayout.getMeasuredWidth();

                                ViewTreeObserver vto = mTopBuyLayout.getViewTreeObserver();
                                vto.addOnPreDrawListener(
                                        new ViewTreeObserver.OnPreDrawListener() {
                                            @Override
                                            public boolean onPreDraw() {
                                                if (mTopBuyLayoutH == 0) {
                                                    mTopBuyLayoutH = mTopBuyLayout.getMeasuredHeight();
                                                    int width2 = mTopBuyLayout.getMeasuredWidth();
                                                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                                    layoutParams.topMargin = (topLayoutH);
                                                    layoutParams.bottomMargin = (mTopBuyLayoutH);
                                                    mTopBuyLayout.setLayoutParams(layoutParams);
                                                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                                    layoutParams1.bottomMargin = mTopBuyLayoutH;
                                                    topLayout.setLayoutParams(layoutParams1);
                                                }
                                                return true;
                                            }
                                        });
                            }
                            return true;
                        }
                    });
        }

        getPageInfo();
        // Scroll callback that drives both pull-to-refresh enabling and paging.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only while item 0 is the first visible row and its
                // top is not above the list's top edge. Otherwise a downward swipe mid-list would
                // start a refresh instead of scrolling. An empty list counts as top 0, so refresh
                // stays enabled.
                int topRowVerticalPosition = (listView == null || listView.getChildCount() == 0) ? 0 : listView.getChildAt(0).getTop();
                mSwipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);

                // ListView counts the header and footer in totalItemCount. Example: first visible
                // 8, 4 visible, total 12 means the last row is on screen, and loadMore runs if
                // loadingMore is set. When pagination is null, loadMore clears loadingMore and
                // then throws on substring, and this catch logs it, so no more loads start.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if ((lastInScreen == totalItemCount) && loadingMore) {
                    try {
                        loadMore(pagination);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The post box, the two competition rows, the icon, cover, name, about, more, invite and
        // submit-video views all dispatch through onClick below.
        v.findViewById(R.id.statusPost).setOnClickListener(this);
        mGBCompetitionGroup.setOnClickListener(this);
        mGBMyCreation.setOnClickListener(this);

        // Created once per view. It is shown and dismissed around the gallery image load in
        // onActivityResult.
        pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.loading));
        pd.setCancelable(false);

        mPagesIcon.setOnClickListener(this);
        mCover.setOnClickListener(this);
        mPagesName.setOnClickListener(this);

        v.findViewById(R.id.about).setOnClickListener(this);
        v.findViewById(R.id.more).setOnClickListener(this);
        v.findViewById(R.id.inviteFriendToJoin).setOnClickListener(this);
        mGBPostBtn.setOnClickListener(this);
        return v;
    }

    /**
     * Points the camera at cover.png in the download folder via EXTRA_OUTPUT, creating the file if
     * needed, so the full-size photo lands there. photoUri is kept for the crop step in
     * onActivityResult. If no camera app exists, or the file can't be created, the error is logged
     * and nothing opens.
     */
    protected void doTakePhoto() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            picFile = new File(SDService.downloadPath("cover.png"));
            if (!picFile.exists()) {
                picFile.createNewFile();
            }
            photoUri = Uri.fromFile(picFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, activity_result_camara_with_data);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers the choices of R.array.pick_image by index. Index 0 opens the camera, but only when
     * external storage is mounted; otherwise the tap does nothing. Index 1 opens the gallery.
     */
    private void doPickPhotoAction() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.change_cover)
                .setItems(R.array.pick_image, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                if (Environment.getExternalStorageState().equals(
                                        Environment.MEDIA_MOUNTED)) {
                                    doTakePhoto();
                                }
                                break;
                            case 1:
                                doCropPhoto();
                                break;
                            default:
                                break;
                        }
                    }
                });

        builder.create();
        builder.show();
    }

    /**
     * Launches the gallery picker. photoUri is first pointed at cover.png because saveMyBitmap
     * writes the picked image to that same path, and the crop step reads it from photoUri.
     */
    protected void doCropPhoto() {
        try {
            picFile = new File(SDService.downloadPath("cover.png"));
            if (!picFile.exists()) {
                picFile.createNewFile();
            }
            photoUri = Uri.fromFile(picFile);
            // Pick an image from the gallery
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // Start the Intent
            startActivityForResult(intent, activity_result_gallery_with_data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onScroll(int scrollY) {
        // The scrollY argument is not used. The offset is recomputed from the first child, and the
        // branch depends on whether the list's sticky bar is on.
        if (listView.getStickyBar()) {
            //down is +
            //up is -
            try {
                View c = listView.getChildAt(0);
                // Approximate scroll offset, assuming every row has the first visible child's
                // height. Example: first position 0 with top at -120 gives i = 120; first position
                // 2, child height 400, top -50 gives 50 + 800 = 850.
                int i = -c.getTop() + listView.getFirstVisiblePosition() * c.getHeight();
                int x = topLayoutH - i;
                // Sticky case: the bar follows the scroll until the offset reaches topLayoutH,
                // then stays at -topLayoutH so it remains pinned. Example with topLayoutH 300: i =
                // 120 moves it by -120, i = 450 holds it at -300. Exceptions, such as no child
                // yet, are swallowed.
                if (x >= 0) {
                    if (listView.getFirstVisiblePosition() == 0) {
                        mTopBuyLayout.setTranslationY(-i);
                    } else {
                        mTopBuyLayout.setTranslationY(-topLayoutH);
                    }
                } else {
                    mTopBuyLayout.setTranslationY(-topLayoutH);
                }
            } catch (Exception ex) {
            }
        } else {
            //down is +
            //up is -
            try {
                View c = listView.getChildAt(0);
                int i = -c.getTop() + listView.getFirstVisiblePosition() * c.getHeight();
                // Non-sticky case: the bar moves with the header while row 0 is visible. After
                // that it is shifted 5000 px up so it leaves the screen whatever its height.
                if (listView.getFirstVisiblePosition() == 0) {
                    mTopBuyLayout.setTranslationY(-i);
                } else {
                    mTopBuyLayout.setTranslationY(-5000);
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onRefresh() {
        // A swipe or a refresh broadcast reloads only the first feed page. Header info is reloaded
        // through getPageInfo, not here.
        getNewData();
    }

    void getNewData() {
        // Requests the first page of this page's feed, 10 items, with a null cursor.
        Service.getPageHomeFeed(pagesId, null, "10", new DataHandler<SocialFeedCovers>(SocialFeedCovers.class) {
            @Override
            public void onSuccess(SocialFeedCovers data) {
                if (data.code == 0) {
                    // Looks up each feed by its id in PagesFeedSQL. A stored row is updated and an
                    // unknown feed is inserted, so a repeated refresh does not add the same feed
                    // again.
                    for (JSocialFeed socialFeed : data.data) {
                        pagesFeedSQL = PagesFeedSQL.getDataByFeedId(String.valueOf(socialFeed.id));
                        if (pagesFeedSQL != null) {
                            PagesFeedSQL.update(saveData, pagesFeedSQL, socialFeed);
                        } else {
                            PagesFeedSQL.insert(saveData, socialFeed);
                        }
                    }
                    // The list is refilled in place rather than replaced, because the receiver and
                    // the adapter callbacks all use this same object.
                    getJSocialFeedData.clear();
                    getJSocialFeedData.addAll(data.data);
                    // Shows the competition instructions layout only when the feed is empty.
                    if (getJSocialFeedData.size() == 0) {
                        mGBCompetitionWayLayout.setVisibility(View.VISIBLE);
                    } else {
                        mGBCompetitionWayLayout.setVisibility(View.GONE);
                    }
                    pagination = data.pagination;
                    // Set to true even when pagination is null; the scroll handler's comment
                    // covers that case.
                    loadingMore = true;
                    // A new adapter is built on every refresh. Its callbacks receive list
                    // positions and change getJSocialFeedData directly, then redraw.
                    adapter = new AllFeedTimelineAdapter(getActivity(),
                            getJSocialFeedData, FeedStatus.OwnerPageFeed) {
                        @Override
                        public void
                        select(int num) {
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void
                        remove(int num) {
                            // Removes the feed at that position and shows the instructions layout
                            // again once the last feed is gone.
                            getJSocialFeedData.remove(num);
                            adapter.notifyDataSetChanged();
                            if (getJSocialFeedData.size() == 0) {
                                mGBCompetitionWayLayout.setVisibility(View.VISIBLE);
                            } else {
                                mGBCompetitionWayLayout.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void like(int position) {
                            // Adds one to the like count and marks the feed liked, locally only.
                            // Example: 7 becomes 8.
                            JSocialFeed feed = getJSocialFeedData.get(position);
                            Integer likeCount = feed.likeCount;
                            feed.likeCount = feed.likeCount + 1;
                            getJSocialFeedData.get(position).isLiked = true;
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void unlike(int position) {
                            // Lowers the like count only when it is not zero, so 0 stays 0 and 3
                            // becomes 2. The liked flag is cleared either way.
                            if (getJSocialFeedData.get(position).likeCount != 0) {
                                JSocialFeed feed = getJSocialFeedData.get(position);
                                Integer likeCount = feed.likeCount;
                                feed.likeCount = feed.likeCount - 1;
                            }
                            getJSocialFeedData.get(position).isLiked = false;
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void edit(int position) {
                            try {
                                // Opens PagePostStatusActivity in edit mode with the post's text,
                                // id, business flag and its page's id and icon. It also overwrites
                                // this fragment's pagesId and imageIconUrl with the post's page
                                // values, which later refreshes and posts then use.
                                Intent intent = new Intent();
                                intent.putExtra("edit", true);
                                intent.putExtra("isBusiness", getJSocialFeedData.get(position).isBusiness);
                                intent.putExtra("message", getJSocialFeedData.get(position).message);
                                intent.putExtra("postId", getJSocialFeedData.get(position).id.toString());
                                intent.putExtra("EXTRA_PAGE_ID", getJSocialFeedData.get(position).page.id.toString());
                                intent.putExtra("imageIconUrl", getJSocialFeedData.get(position).page.accountImage);
                                pagesId = intent.getStringExtra("EXTRA_PAGE_ID");
                                imageIconUrl = intent.getStringExtra("imageIconUrl");
                                // Builds parallel arrays with one entry per media: image URL and
                                // id always. Video URL and duration are added only for feedType 3,
                                // and a duration entry stays null when the media has none. Any
                                // exception, such as a null page or media list, is logged and
                                // nothing opens.
                                if (getJSocialFeedData.get(position).medias.size() != 0) {
                                    String meida[] = new String[getJSocialFeedData.get(position).medias.size()];
                                    String meidaId[] = new String[getJSocialFeedData.get(position).medias.size()];
                                    String videoUrl[] = new String[getJSocialFeedData.get(position).medias.size()];
                                    String videoDuration[] = new String[getJSocialFeedData.get(position).medias.size()];
                                    for (int i = 0; i < (getJSocialFeedData.get(position).medias.size()); i++) {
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
                                intent.setClass(getActivity(), PagePostStatusActivity.class);
                                startActivity(intent);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void business(int position) {
                            // Marks the feed as a favourite in the local list only and redraws.
                            getJSocialFeedData.get(position).isFav = true;
                            adapter.notifyDataSetChanged();
                        }

                    };
                    // The footer is kept only while another page exists. It is removed before
                    // being added, so a refresh never attaches it twice.
                    if (pagination != null) {
                        listView.removeFooterView(footerView);
                        listView.addFooterView(footerView);
                    } else {
                        listView.removeFooterView(footerView);
                    }
                } else {
                    // A non-zero response code shows the try-again layout. The code below still
                    // hands the list whatever adapter it holds, which is null if no feed ever
                    // loaded.
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }

                listView.setAdapter(adapter);
                mSwipeRefreshLayout.setRefreshing(false);
                // Hides the initial loading layout and stops the refresh spinner after any
                // response with a body, whatever its code.
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable throwable) {
                System.out.println("throwable = " + throwable);
                // Network failure stops the spinner and shows the try-again layout. The list keeps
                // whatever it showed before.
                mSwipeRefreshLayout.setRefreshing(false);
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    void loadMore(String Url) throws UnsupportedEncodingException {
        // Cleared before the request so the scroll handler cannot start another load until this
        // one succeeds.
        loadingMore = false;
        // Drops the first character and escapes only spaces. Example: "/feed?p=2&q=a b" becomes
        // "feed?p=2&q=a%20b".
        String url = Url.substring(1).replaceAll(" ", "%20");
        System.out.println("load more = " + url);
        Service.getNewFeed(url, new DataHandler<SocialFeedCovers>(SocialFeedCovers.class) {

            @Override
            public void onSuccess(SocialFeedCovers data) {
                if (data.code == 0) {
                    // Same lookup-then-update-or-insert as getNewData, so each stored feed row
                    // matches the latest server copy.
                    for (JSocialFeed socialFeed : data.data) {
                        pagesFeedSQL = PagesFeedSQL.getDataByFeedId(String.valueOf(socialFeed.id));
                        if (pagesFeedSQL != null) {
                            PagesFeedSQL.update(saveData, pagesFeedSQL, socialFeed);
                        } else {
                            PagesFeedSQL.insert(saveData, socialFeed);
                        }
                    }
                    System.out.println("data.data = " + data.data.size());
                    // New items are appended after the ones already shown. The adapter reads the
                    // same list, so notifyDataSetChanged below is enough to show them.
                    getJSocialFeedData.addAll(data.data);
                    pagination = data.pagination;
                    if (getJSocialFeedData.size() == 0) {
                        mGBCompetitionWayLayout.setVisibility(View.VISIBLE);
                    } else {
                        mGBCompetitionWayLayout.setVisibility(View.GONE);
                    }
                    // A null cursor ends paging: loadingMore stays false and the footer is
                    // removed. Otherwise paging is turned back on for the next bottom reach. A
                    // non-zero code or a failure leaves loadingMore false, so no further page
                    // loads until a refresh.
                    if (pagination == null) {
                        loadingMore = false;
                        System.out.println("removeFooterView");
                        listView.removeFooterView(footerView);
                    } else {
                        loadingMore = true;
                    }
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(Throwable throwable) {
                loadingMore = false;
            }
        });
    }

    /**
     * A null or empty URI shows the default userbg image. Otherwise Universal Image Loader fetches
     * the bitmap and sets it on completion. There is no failure handler, so the cover keeps its
     * previous image on error.
     */
    void loadCoverImage(String uri) {
        if (uri != null && !uri.equals("")) {
            System.out.println("my uri = " + uri);
            imageLoader.loadImage(uri,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            mCover.setImageBitmap(loadedImage);
                        }
                    });
        } else {
            mCover.setImageResource(R.mipmap.userbg);
        }
    }

    /**
     * Uploads picFile as the new cover, so the camera or gallery step must have set it. Without a
     * network connection it goes straight to the retry dialog.
     */
    void updateCover() {
        if (!InternetChecking.isNetworkAvailable(getActivity())) {
            uploadTryAgain();
        } else {
            Service.updatePageCover(pagesId, new File(picFile.getPath()), new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                    if (data.code == 0) {
                        // On success the local file is deleted and the returned cover URL is saved
                        // under PREF_COVER_URL. imageCoverUrl is not changed, so later cover
                        // reloads here still use the URL from the last getPageInfo.
                        if (picFile.exists()) {
                            picFile.delete();
                        }
                        saveData.saveStringData("PREF_COVER_URL", data.Cover);
                    } else {
                        uploadTryAgain();
                    }
                    // Dismisses the shared loading dialog for any response, whatever its code.
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    System.out.println("throwable = " + throwable);
                    DialogValidation.loadingDismiss();
                    uploadTryAgain();
                }
            });
        }
    }

    /**
     * Retry dialog. Its positive button calls updateCover again, so uploads repeat until one
     * succeeds or the user cancels. Cancel restores the server cover from imageCoverUrl and
     * deletes the local cover file.
     */
    void uploadTryAgain() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setMessage(getString(R.string.internet_connection_error))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.try_again_upload_cover),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                                updateCover();
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                                dialog.cancel();

                                Glide.with(getActivity()).load(Service.getImageUrl(imageCoverUrl)).placeholder(R.mipmap.place_holder_pages)
                                        .centerCrop()
                                        .crossFade()
                                        .diskCacheStrategy(
                                                DiskCacheStrategy.ALL)
                                        .into(mCover);
                                if (picFile.exists()) {
                                    picFile.delete();
                                }
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result is handled by request code, and the chain is: camera or gallery, then crop,
        // then preview, then an optional upload.
        switch (requestCode) {
            case activity_result_gallery_with_data:
                // User picked an image. Transfer Uri to the Cropping Operation...
                if (data != null) {
                    pd.show();
                    ImageSize targetSize = new ImageSize(320, 480); // result Bitmap will be fit to this size
                    imageLoader.loadImage(data.getData().toString(), targetSize, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            pd.dismiss();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (loadedImage != null) {
                                try {
                                    // Saves the decoded image to cover.png, the file photoUri
                                    // points to, so the crop screen opens the saved copy. A failed
                                    // save is only logged and the crop still launches.
                                    saveMyBitmap(loadedImage);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                pd.dismiss();
                                Intent intent = new Intent(getActivity(), CropImage.class);
                                intent.putExtra("image-path", new File(photoUri.getPath()).toString());
                                intent.putExtra("scale", true);
                                // Crop settings: 5:2 aspect with output screen width by coverBarH,
                                // e.g. 1080 × 432, the same size as the cover view.
                                intent.putExtra("aspectX", 5);
                                intent.putExtra("aspectY", 2);
                                intent.putExtra("outputX", getData.getScreenW());
                                intent.putExtra("outputY", coverBarH);
                                startActivityForResult(intent, activity_result_cropimage_with_data);
                            }
                        }
                    });
                }
                break;

            case activity_result_camara_with_data:
                // The camera has already written the photo to photoUri's file, so only a RESULT_OK
                // result goes on to crop that path.
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                Intent cropIntent = new Intent(getActivity(), CropImage.class);
                cropIntent.putExtra("image-path", new File(photoUri.getPath()).toString());
                cropIntent.putExtra("scale", true);
                cropIntent.putExtra("aspectX", 5);
                cropIntent.putExtra("aspectY", 2);
                cropIntent.putExtra("outputX", getData.getScreenW());
                cropIntent.putExtra("outputY", coverBarH);
                startActivityForResult(cropIntent, activity_result_cropimage_with_data);
                break;
            case activity_result_cropimage_with_data:
                // Only a confirmed crop continues. The image is then read back from photoUri, and
                // a null photoUri skips the rest.
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                try {
                    if (photoUri != null) {
                        System.out.println("ya is run it = " + photoUri.toString());
                        imageLoader.loadImage(photoUri.toString(), new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                                if (imageUri != null) {
                                    // Shows the cropped image as a preview, then asks whether to
                                    // keep it. Yes uploads it through updateCover; cancel restores
                                    // the server cover from imageCoverUrl and deletes the local
                                    // file.
                                    loadCoverImage(imageUri);

                                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage(getString(R.string.save_backgound_image))
                                            .setCancelable(false)
                                            .setPositiveButton(getString(R.string.yes),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(final DialogInterface dialog, final int id) {
                                                            updateCover();
                                                        }
                                                    })
                                            .setNegativeButton(getString(R.string.cancel),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(final DialogInterface dialog, final int id) {
                                                            dialog.cancel();

                                                            Glide.with(getActivity()).load(Service.getImageUrl(imageCoverUrl)).placeholder(R.mipmap.place_holder_pages)
                                                                    .centerCrop()
                                                                    .crossFade()
                                                                    .diskCacheStrategy(
                                                                            DiskCacheStrategy.ALL)
                                                                    .into(mCover);
                                                            if (picFile.exists()) {
                                                                picFile.delete();
                                                            }
                                                        }
                                                    });
                                    AlertDialog alert = builder.create();
                                    alert.show();

                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes the bitmap as PNG to cover.png, replacing any earlier content. createNewFile does
     * nothing when the file exists, and FileOutputStream truncates it. PNG is lossless, so the
     * quality value 100 is ignored. Open, flush and close errors are logged, not rethrown.
     */
    public void saveMyBitmap(Bitmap bitMap) throws IOException {
        File f = new File(SDService.downloadPath("cover.png"));
        f.createNewFile();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        bitMap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onResume. Exceptions, such as the receiver never having
        // been registered, are swallowed, and the flag is reset for a new registration.
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
            receiverRegistered = false;
        } catch (Exception ex) {
        }
    }

    void getPageInfo() {
        // Requests the page account for pagesId in the language of the current locale. The flag on
        // getData is cleared before the request.
        getData.isPagesSQL = false;
        Service.getPageAccountByID(pagesId, getData.getLanguageByCurrentLocale(), new DataHandler<JPagesCover>(JPagesCover.class) {
            @Override
            public void onSuccess(JPagesCover data) {

                if (data.code == 0) {
                    // The page is stored in getData so onClick, the publish methods and the About
                    // screen can read it. The URLs are kept for later cover reloads and posting.
                    getData.pages = data.page;
                    imageCoverUrl = data.page.imageCover;
                    imageIconUrl = data.page.accountImage;
                    try {
                        mGroupIcon.setVisibility(View.VISIBLE);
                        mGroupName.setVisibility(View.VISIBLE);
                        // The group icon URL is the page-icon URL of the saved golden-bell group
                        // id plus "/" and the avatar size. If anything in this block throws, the
                        // group icon and name are hidden instead.
                        Glide
                                .with(getActivity())
                                .load(Service.getPageIconUrl(saveData.getStringData(
                                        "PREF_GOLDEN_BELL_PAGE_GROUP_ID")) + "/" + getData.getAvatarSize())
                                .placeholder(R.mipmap.placeholder_pagegroup)
                                .centerCrop()
                                .crossFade()
                                .diskCacheStrategy(
                                        DiskCacheStrategy.ALL)
                                .transform(
                                        new GlideRoundTransform(getActivity(), 10))
                                .into(mGroupIcon);
                        mPagesName.setText(data.page.accountName);
                        mGroupName.setText(R.string.gb_competition_group);

                        // Formats the competition rule with the saved video length. If that
                        // throws, "20" is used instead.
                        try {
                            mGBCompetitionWayOne.setText(getActivity()
                                    .getString(R.string.gb_competition_way_1,
                                            saveData.getStringData("PREF_GOLDEN_BELL_VIDEO_LENGTH")));
                        } catch (Exception ex) {
                            mGBCompetitionWayOne.setText(getActivity()
                                    .getString(R.string.gb_competition_way_1,
                                            "20"));
                        }

                    } catch (Exception ex) {
                        mGroupIcon.setVisibility(View.GONE);
                        mGroupName.setVisibility(View.GONE);
                    }

                    try {
                        // The owner id is optional. A missing owner leaves pageGroupOwnerId at its
                        // previous value.
                        pageGroupOwnerId = data.pageGroupOwner.userID.toString();
                    } catch (Exception ex) {
                    }
                    LoadResImage.resizeImageView(mPagesIcon, getData.getScreenW() / 5, getData.getScreenW() / 5);
                    // The page icon is requested at screen width / 5 pixels, the size the view was
                    // given, and drawn with rounded corners of radius 10.
                    Glide.with(getActivity()).load(Service.getImageUrl(data.page.accountImage)
                            + "/" + getData.getScreenW() / 5).placeholder(R.mipmap.place_holder_pages)
                            .centerCrop()
                            .crossFade()
                            .diskCacheStrategy(
                                    DiskCacheStrategy.ALL)
                            .transform(
                                    new GlideRoundTransform(getActivity(), 10))
                            .into(mPagesIcon);
                    mPagesName.setText(data.page.accountName);
                    // The member and like counts become two tappable halves. LinkMovementMethod is
                    // what routes taps on a TextView to its ClickableSpans.
                    mTotalMemberAndLike.setText(getClickableSpan(data));
                    mTotalMemberAndLike.setMovementMethod(LinkMovementMethod.getInstance());

                    // The cover is loaded only when its URL is not blank. The signature uses the
                    // current time, so each load gets a new cache key and Glide fetches again
                    // instead of reusing a cached image for the same URL after a cover change.
                    if (data.page.imageCover != null && data.page.imageCover.trim()
                            .length() != 0) {
                        Glide.with(getActivity())
                                .load(Service.getImageUrl(data.page.imageCover))
                                .placeholder(R.mipmap.placeholder_pages_cover)
                                .signature(
                                        new StringSignature(String.valueOf(System.currentTimeMillis())))
                                .centerCrop()
                                .crossFade()
                                .diskCacheStrategy(
                                        DiskCacheStrategy.ALL)
                                .into(mCover);
                    }
                    // Clears the avatar row, then adds one rounded icon for each of the first
                    // three joined users. Example: 5 users show 3 icons, 2 users show 2, 0 users
                    // leave the row empty. The inflater saved in onCreateView is used.
                    mIndicator.removeAllViews();
                    System.out.println("data.page. = " + data.page.joinedAndLikeCount);
                    for (int i = 0; i < data.page.joinedUsers.size(); i++) {
                        if (i < 3) {
                            LayoutInflater li = (LayoutInflater) getActivity()
                                    .getApplicationContext()
                                    .getSystemService(
                                            Context.LAYOUT_INFLATER_SERVICE);
                            final View view = inflater.inflate(R.layout.item_user_icon,
                                    null);
                            ImageView icon = (ImageView) view
                                    .findViewById(R.id.userIcon);
                            Glide.with(getActivity()).load(Service.getUserIconAbsoluteUrl(data.page.joinedUsers.get(i).userID))
                                    .placeholder(R.mipmap.placeholder_user)
                                    .centerCrop().crossFade()
                                    .diskCacheStrategy(
                                            DiskCacheStrategy.ALL)
                                    .transform(
                                            new GlideRoundTransform(getActivity(), 90))
                                    .into(icon);
                            mIndicator.addView(view);
                        }
                    }

                    // Permissions are set before getNewData, so the adapter and click handlers see
                    // the real rights. The feed is only requested after page info succeeds.
                    getData.setUpPermissionData(data.page.userPermission.memberType.permissions);
                    getNewData();
                    pageJoinedCount = data.page.memberCount;
                    pageLikeCount = data.page.likeCount;
                    joinedAndLikeCount = data.page.joinedAndLikeCount;

                    // Tells other screens the page's request, join, like and notification counts
                    // and its name through ACTION_UPDATE_PAGES_UNREAD_COUNT.
                    Intent intent = new Intent();
                    intent.setAction("ACTION_UPDATE_PAGES_UNREAD_COUNT");
                    intent.putExtra("groupRequestCount", data.page.groupRequestCount);
                    intent.putExtra("pageJoinedCount", data.page.pageJoinedCount);
                    intent.putExtra("pageLikeCount", data.page.pageLikeCount);
                    intent.putExtra("pageNotificationCount", data.page.pageNotificationCount);
                    intent.putExtra("pageRequestCount", data.page.pageRequestCount);
                    intent.putExtra("EXTRA_PAGE_NAME", data.page.accountName);
                    getActivity().sendBroadcast(intent);
                } else {
                    // A non-zero code or a failure shows the try-again layout, and the feed is not
                    // requested.
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(Throwable throwable) {
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    void publishPagesAccount() {
        // Without a network connection only the no-internet dialog is shown, and no request is
        // made.
        if (!InternetChecking.isNetworkAvailable(getActivity())) {
            getData.noInternetDialog.show();
        } else {
            // The action given to the countdown timer dismisses the loading dialog and reports a
            // connection failure. Both response paths below call stopAPICountDownTimer.
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.loadingDismiss();
                    DialogValidation.showOneButtonDialog(getActivity(), R.string.unable_to_connect);
                }
            });
            DialogValidation.loadingShow(getActivity());

            Service.publishPagesAccount(getData.pages.id.toString(), new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                    if (data.code == 0) {
                        // The status changes in memory at once. The local MyPagesSQL row and the
                        // ACTION_SUCCESS_DELETE_PAGES broadcast follow only when the success
                        // dialog's action runs.
                        getData.pages.status = "ACTIVE";
                        DialogValidation.showOneButtonDialog(getActivity(), getString(R.string.success_publish_pages, getData.pages.accountName),
                                new MyAction() {
                                    @Override
                                    public void onSuccess() {
                                        super.onSuccess();
                                        // Looks up the row by page id and current user id. If no
                                        // row is stored, the database step is skipped but the
                                        // broadcast is still sent.
                                        pagesSQL = MyPagesSQL.getDataByPagesId(getData.pages.id.toString(), saveData.getStringData("PREF_USER_ID"));
                                        if (pagesSQL != null) {
                                            pagesSQL.status = "ACTIVE";
                                            pagesSQL.save();
                                        }
                                        Intent intent = new Intent();
                                        intent.setAction("ACTION_SUCCESS_DELETE_PAGES");
                                        getActivity().sendBroadcast(intent);
                                    }
                                });
                    } else {
                        DialogValidation.showOneButtonDialog(getActivity(), R.string.unable_to_connect);
                    }
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                    DialogValidation.showOneButtonDialog(getActivity(), R.string.unable_to_connect);
                }
            });
        }
    }

    /**
     * Same flow as publishPagesAccount, calling unpublish and setting the status to INACTIVE in
     * memory and in the local row.
     */
    void unPublishPagesAccount() {
        if (!InternetChecking.isNetworkAvailable(getActivity())) {
            getData.noInternetDialog.show();
        } else {
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.loadingDismiss();
                    DialogValidation.showOneButtonDialog(getActivity(), R.string.unable_to_connect);
                }
            });
            DialogValidation.loadingShow(getActivity());
            Service.unpublishPagesAccount(getData.pages.id.toString(), new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                    if (data.code == 0) {
                        getData.pages.status = "INACTIVE";
                        DialogValidation.showOneButtonDialog(getActivity(), getString(R.string.success_unpublish_pages, getData.pages.accountName),
                                new MyAction() {
                                    @Override
                                    public void onSuccess() {
                                        super.onSuccess();
                                        pagesSQL = MyPagesSQL.getDataByPagesId(getData.pages.id.toString(), saveData.getStringData("PREF_USER_ID"));
                                        if (pagesSQL != null) {
                                            pagesSQL.status = "INACTIVE";
                                            pagesSQL.save();
                                        }
                                        Intent intent = new Intent();
                                        intent.setAction("ACTION_SUCCESS_DELETE_PAGES");
                                        getActivity().sendBroadcast(intent);
                                    }
                                });
                    } else {
                        DialogValidation.showOneButtonDialog(getActivity(), R.string.unable_to_connect);
                    }
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                    DialogValidation.showOneButtonDialog(getActivity(), R.string.unable_to_connect);
                }
            });
        }
    }

    /**
     * Gives the view a fixed background color and makes its click open the buy-package dialog.
     */
    void buyPackageFunction(View v) {
        v.setBackgroundColor(Color.parseColor("#A3A7A7"));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isAdded check keeps the same DialogFragment instance from being shown twice,
                // which the FragmentManager would reject.
                if (!buyPackageDialog.isAdded()) {
                    buyPackageDialog.show(getFragmentManager(), "buyPackage");
                }
            }
        });
    }

    /**
     * Gives the view the same fixed background color and removes its click handler.
     */
    void unClickFunction(View v) {
        v.setBackgroundColor(Color.parseColor("#A3A7A7"));
        v.setOnClickListener(null);
    }

    /**
     * Splits the formatted member/like text at its first "|" into two clickable ranges. The
     * formatted string must contain "|": indexOf returns -1 otherwise, and setSpan rejects that
     * range.
     */
    private SpannableString getClickableSpan(JPagesCover data) {

        View.OnClickListener textOnClickListener1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("view click 1");
            }
        };

        View.OnClickListener textOnClickListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("view click 2");
            }
        };

        SpannableString spanableInfo = new SpannableString(
                getString(R.string.gb_fans_and_like, data.page.memberCount, data.page.likeCount));
        String filterStr = getString(R.string.gb_fans_and_like, data.page.memberCount, data.page.likeCount);
        // Example: if the text were "12 fans | 30 likes", the first span covers [0, 8), "12 fans
        // ", and opens the joined list; the second covers [8, 18), including the "|", and opens
        // the likes list.
        spanableInfo.setSpan(new Clickable(), 0,
                filterStr.indexOf("|"),
                256);
        spanableInfo.setSpan(new Clickable2(), filterStr.indexOf("|"),
                filterStr.length(),
                256);
        return spanableInfo;
    }

    @Override
    public void onClick(View v) {
        // Icon, cover, name and About share one case. They open the About screen only after a page
        // has loaded, passing isAdmin as the current canEditPage value.
        switch (v.getId()) {
            case R.id.pages_icon:
            case R.id.cover:
            case R.id.pagesName:
            case R.id.about:
                if (getData.pages != null) {
                    Intent intent = new Intent(getActivity(), GBPagesAboutActivity.class);
                    if (getData.canEditPage) {
                        intent.putExtra("isAdmin", true);
                    } else {
                        intent.putExtra("isAdmin", false);
                    }
                    startActivity(intent);
                }

                break;
            case R.id.statusPost:
                // Posting needs canPostPage. The page id, icon URL and the three counts from the
                // last page-info load go to the post screen.
                if (getData.canPostPage) {
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_PAGE_ID", pagesId);
                    intent.putExtra("imageIconUrl", imageIconUrl);
                    intent.putExtra("pageLikeCount", pageLikeCount);
                    intent.putExtra("pageJoinedCount", pageJoinedCount);
                    intent.putExtra("joinedAndLikeCount", joinedAndLikeCount);
                    System.out.println("pageJoinedCount = " + pageJoinedCount);
                    intent.setClass(getActivity(), PagePostStatusActivity.class);
                    startActivity(intent);
                } else {
                    getData.displayPermissionDialog(getActivity());
                }
                break;
            case R.id.gb_my_creation:
                // Opens the user's creations with this page id and the golden-bell group id saved
                // in preferences.
                Intent intentMyCreation = new Intent(getActivity(), GBMyArtWorkActivity.class);
                intentMyCreation.putExtra("EXTRA_PAGE_ID", pagesId);
                intentMyCreation.putExtra("EXTRA_GROUP_ID", saveData.getStringData("PREF_GOLDEN_BELL_PAGE_GROUP_ID"));
                getActivity().startActivity(intentMyCreation);
                break;
            case R.id.gb_competition_group:
                // Opens the competition group with the golden-bell page and group ids from
                // preferences, not this fragment's pagesId.
                Intent intent = new Intent(getActivity(), GBActivity.class);
                intent.putExtra("EXTRA_PAGE_ID", saveData.getStringData("PREF_GOLDEN_BELL_PAGE_ID"));
                intent.putExtra("EXTRA_GROUP_ID", saveData.getStringData("PREF_GOLDEN_BELL_PAGE_GROUP_ID"));
                intent.putExtra("isGroup", true);
                startActivity(intent);
                break;
            case R.id.more:
                // Nothing opens before a page has loaded, since the menu titles and the owner
                // check read getData.pages.
                if (getData.pages == null) {
                    break;
                }
                if (popup != null) {
                    popup = null;
                }
                // A new popup is built on every tap, so the fourth title always reflects the
                // current status.
                popup = new PopupMenu(getActivity(), v);
                popup.getMenuInflater().inflate(R.menu.pages_edit_delete_popout_menu,
                        popup.getMenu());
                // Titles are set by index, so the menu resource must hold at least four items. The
                // fourth one reads unpublish when the page is ACTIVE and publish otherwise.
                popup.getMenu().getItem(0).setTitle(getString(R.string.gb_program).toUpperCase());
                popup.getMenu().getItem(1).setTitle(getString(R.string.edit_pages).toUpperCase());
                popup.getMenu().getItem(2).setTitle(getString(R.string.edit_setting).toUpperCase());
                if (getData.pages.status.equals("ACTIVE")) {
                    popup.getMenu().getItem(3).setTitle(getString(R.string.unpublish_pages).toUpperCase());
                } else {
                    popup.getMenu().getItem(3).setTitle(getString(R.string.publish_pages).toUpperCase());
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_1:
                                startActivity(new Intent(getActivity(), ListEventActivity.class));
                                break;

                            case R.id.action_2:
                                if (getData.canEditPage) {
                                    startActivity(new Intent(getActivity(),
                                            EditPagesAboutActivity.class));
                                } else {
                                    getData.displayPermissionDialog(getActivity());
                                }
                                break;
                            case R.id.action_3:
                                startActivity(new Intent(getActivity(),
                                        EditSettingActivity.class));
                                break;
                            case R.id.action_4:

                                // Only the page owner may publish or unpublish, checked by
                                // comparing the page's user id with PREF_USER_ID. Anyone else gets
                                // the permission dialog.
                                if (getData.pages.users.userID.equals(saveData
                                        .getStringData("PREF_USER_ID"))) {
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(
                                            getActivity());
                                    if (getData.pages.status.equals("ACTIVE")) {
                                        builder.setMessage(R.string.confirm_unpublish_pages);
                                    } else {
                                        builder.setMessage(R.string.confirm_publish_pages);
                                    }
                                    builder.setCancelable(false)
                                            .setPositiveButton(
                                                    getActivity().getString(R.string.yes),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(final DialogInterface dialog,
                                                                            final int id) {
                                                            // Chooses the call by the status at the moment of
                                                            // confirming: an ACTIVE page is unpublished, any
                                                            // other status is published.
                                                            if (getData.pages.status.equals("ACTIVE")) {
                                                                unPublishPagesAccount();
                                                                popup.getMenu().getItem(3).setTitle(getString(R.string.unpublish_pages).toUpperCase());
                                                            } else {
                                                                publishPagesAccount();
                                                                popup.getMenu().getItem(3).setTitle(getString(R.string.publish_pages).toUpperCase());
                                                            }
                                                        }
                                                    })
                                            .setNegativeButton(
                                                    getActivity().getString(R.string.cancel),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(final DialogInterface dialog,
                                                                            final int id) {
                                                            dialog.cancel();
                                                        }
                                                    });
                                    AlertDialog alert = builder.create();
                                    alert.show();

                                } else {
                                    getData.displayPermissionDialog(getActivity());
                                }
                                break;
                        }
                        return true;
                    }
                });
                popup.show();
                break;

            case R.id.inviteFriendToJoin:
                // Inviting needs canInviteMember and passes this fragment's pagesId to the invite
                // screen.
                if (getData.canInviteMember) {
                    Intent inviteIntent = new Intent();
                    inviteIntent.setClass(getActivity(),
                            InviteMemberJoinPageActivity.class);
                    inviteIntent.putExtra("EXTRA_PAGE_ID", pagesId);
                    startActivity(inviteIntent);
                } else {
                    getData.displayPermissionDialog(getActivity());
                }
                break;

            case R.id.gb_post_btn:
                // Opens video submission with this page id and the golden-bell group id saved in
                // preferences.
                Intent intentSubmitVideo = new Intent(getActivity(), GBSubmitVideoCategoryActivity.class);
                intentSubmitVideo.putExtra("EXTRA_PAGE_ID", pagesId);
                intentSubmitVideo.putExtra("EXTRA_GROUP_ID", saveData.getStringData("PREF_GOLDEN_BELL_PAGE_GROUP_ID"));
                MyApplication.printLog("groupID = " + saveData.getStringData("PREF_GOLDEN_BELL_PAGE_GROUP_ID"));
                startActivity(intentSubmitVideo);
                break;

            case R.id.tryAgain:
                // Swaps the retry layout for the progress bar and reruns getPageInfo, which
                // reloads the feed too on success.
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                getPageInfo();
                break;

            default:
                break;
        }
    }

    /**
     * Span over the member half of the counts text. It turns off the underline and, since super is
     * not called, skips the link color as well, so the text keeps the TextView's own style. A tap
     * opens the joined-members list for pagesId.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View v) {
            System.out.println("view click 11");
            Intent intent = new Intent(getActivity(), PagesNewJoinActivity.class);
            intent.putExtra("EXTRA_PAGE_ID", pagesId);
            startActivity(intent);
        }
    }

    /**
     * Span over the like half, styled the same way. A tap opens the page's likes list for pagesId.
     */
    class Clickable2 extends ClickableSpan implements View.OnClickListener {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View v) {
            System.out.println("view click 12");
            Intent intent = new Intent(getActivity(), PagesNewLikeActivity.class);
            intent.putExtra("EXTRA_PAGE_ID", pagesId);
            startActivity(intent);
        }
    }
}
