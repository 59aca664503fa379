/*
 * Shows one page to its administrators: a header with cover, icon, name, category and counts,
 * above a paginated feed of the page's posts. onCreate reads the page id and name from the intent,
 * clears the permission flags, builds the header and its click handlers, then calls getPageInfo;
 * its success stores the page in getData, loads the images, applies permissions and chains to
 * getNewData, which loads the first ten posts and caches them in PagesFeedSQL. Reaching the end of
 * the list calls loadMore with the server's pagination cursor, and a broadcast receiver registered
 * in onResume edits feed items in place or reloads. Changing the cover runs pick or capture, then
 * crop, then confirmation, then upload, and every step shares the single cover.png file held in
 * picFile and photoUri.
 */
package com.oblalor.speedgcn.view.page;

import android.annotation.SuppressLint;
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
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.constant.AppConstant;
import com.oblalor.speedgcn.custom.ui.PageBottomLine;
import com.oblalor.speedgcn.custom.ui.PagesListView;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SDService;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.MyPagesSQL;
import com.oblalor.speedgcn.model.db.PagesFeedSQL;
import com.oblalor.speedgcn.model.json.JPagesCover;
import com.oblalor.speedgcn.model.json.JSocialFeed;
import com.oblalor.speedgcn.model.json.SocialFeedCovers;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.view.model.MyCallBack;
import com.oblalor.speedgcn.view.page.manage.level.ManageLevelRole;
import com.oblalor.speedgcn.view.post.PostStatusActivity;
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements MyOnScrollListener so onScroll(int) can move the top layout with the list, and
 * OnRefreshListener so a swipe-down calls onRefresh, which reloads the first feed page.
 */
public class MyAdminPageActivity extends MyActivity implements MyOnScrollListener
        , SwipeRefreshLayout.OnRefreshListener {

    RelativeLayout loadingLayout;

    PagesListView listView;

    AllFeedTimelineAdapter adapter;
    /**
     * This one loader decodes the gallery pick, reloads the cropped file and draws the cover
     * preview in loadCoverImage.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Backs the adapter. Reloads clear and refill this same list object, so the adapter and the
     * receiver's position lookups always read the current items after notifyDataSetChanged.
     */
    List<JSocialFeed> getJSocialFeedData = new ArrayList<>();
    /**
     * The next-page cursor from the last feed response. A null value means there are no more
     * pages, and loadMore drops its first character before sending it.
     */
    String pagination;

    /**
     * Set from the intent in onCreate, but the adapter's edit callback overwrites it with the page
     * id of the post being edited.
     */
    String pagesId;
    String pageName;

    ImageView mPagesIcon;
    ImageView mCover;
    TextView mPagesName;
    TextView business;
    TextView totalLike;
    TextView totalMember;
    ProgressDialog pd;
    RelativeLayout mManageLevelRole;
    TextView mPagesCategory;
    PopupMenu popup;
    LinearLayout mTopBuyLayout;
    int mTopBuyLayoutH;
    /**
     * Height reported by the bottom line callback and then applied to the cover image.
     */
    int setImageHeight;
    LayoutInflater inflater;
    PageBottomLine mBottomLine;
    int topLayoutH = 0;
    DialogValidation.BuyPackageDialogFragment buyPackageDialog;

    int coverBarH;
    int vH2 = 0;
    /**
     * Gates loadMore. It is true only when a page has arrived and another may follow, and false
     * while a request is pending or after the last page, so repeated scroll callbacks at the list
     * end start at most one request.
     */
    boolean loadingMore = false;


    String imageCoverUrl;
    String imageIconUrl;
    /**
     * Stays null when the page response has no group owner, because reading that value is wrapped
     * in a try that ignores the error.
     */
    String pageGroupOwnerId;
    boolean subPageGroup;
    View footerView;
    /**
     * Set to true on every successful page load.
     */
    boolean hasBuyPackage;

    Button mTryAgain;
    LinearLayout mTryAgainLayout;
    ProgressBar mProgressBar;
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * These counts are copied from the last page response. They are forwarded to the detail screen
     * from the options menu and broadcast as unread counts, and they stay 0 until the first load
     * succeeds.
     */
    public int groupRequestCount;
    public int pageJoinedCount;
    public int pageLikeCount;
    public int pageNotificationCount;
    public int pageRequestCount;
    int joinedAndLikeCount;


    /**
     * photoUri and picFile both point at cover.png. The camera writes to it, a gallery pick is
     * saved into it, the cropper reads from it, and the crop result is loaded back from photoUri.
     */
    private Uri photoUri;
    private File picFile;
    /**
     * Three distinct request codes that route results in onActivityResult: gallery pick, camera
     * capture and crop.
     */
    public static final int activity_result_gallery_with_data = 1005;
    public static final int activity_result_camara_with_data = 1006;
    public static final int activity_result_cropimage_with_data = 1007;

    @Override
    public void onResume() {
        super.onResume();

        // getIntent() keeps its extras across resumes, so the action is removed right after it is
        // read; otherwise coming back from the opened detail screen would open it again.
        String openPage = getIntent().getStringExtra("action");
        if (openPage != null) {
            getIntent().removeExtra("action");

            // Unknown actions open nothing. The join-request and invite cases both open the detail
            // screen with just the page id and name, while receiveChat also passes the action and
            // the chat routing extras along.
            switch (openPage) {
                case "openPageRequestJoinPage":

                    Intent intent = new Intent(this, MyPageDetailActivity.class);
                    intent.putExtra("EXTRA_PAGE_ID", getIntent().getStringExtra("EXTRA_PAGE_ID"));
                    intent.putExtra("EXTRA_PAGE_NAME", getIntent().getStringExtra("EXTRA_PAGE_NAME"));
                    startActivity(intent);

                    break;
                case "openPageInvitePage":

                    intent = new Intent(this, MyPageDetailActivity.class);
                    intent.putExtra("EXTRA_PAGE_ID", getIntent().getStringExtra("EXTRA_PAGE_ID"));
                    intent.putExtra("EXTRA_PAGE_NAME", getIntent().getStringExtra("EXTRA_PAGE_NAME"));
                    startActivity(intent);

                    break;
                case "receiveChat":

                    intent = new Intent(this, MyPageDetailActivity.class);
                    intent.putExtra("action", "receiveChat");
                    intent.putExtra("EXTRA_PAGE_ID", getIntent().getStringExtra("EXTRA_PAGE_ID"));
                    intent.putExtra("EXTRA_PAGE_NAME", getIntent().getStringExtra("EXTRA_PAGE_NAME"));
                    intent.putExtra("roomId", getIntent().getStringExtra("roomId"));
                    intent.putExtra("userId", getIntent().getStringExtra("userId"));
                    intent.putExtra("userName", getIntent().getStringExtra("userName"));
                    intent.putExtra("roomType", getIntent().getStringExtra("roomType"));
                    // cID is copied only when it is present, whereas the other chat extras are
                    // copied even when they are null.
                    if (getIntent().getStringExtra("cID") != null) {
                        intent.putExtra("cID", getIntent().getStringExtra("cID"));
                    }
                    startActivity(intent);


                    break;
            }
        }

        // Registers the feed and page update actions on the first resume only, so each broadcast is
        // handled once. The receiver is unregistered in onDestroy, and a failure to register is
        // ignored.
        IntentFilter filter = new IntentFilter();
        // The feed actions patch or reload the timeline in the receiver, and the page actions
        // further down reload the header through getPageInfo.
        filter.addAction("ACTION_NEW_FEED_LIST_UPDATE");
        filter.addAction("ACTION_NEW_FEED_LIKE_COUNT_UPDATE");
        filter.addAction("ACTION_NEW_FEED_LIST_REFRESH");
        filter.addAction("ACTION_NEW_FEED_LIST_COMMENT_COUNT");
        filter.addAction("ACTION_NEW_FEED_LIST_COMMENT_REMOVE_COUNT");
        filter.addAction("ACTION_UPDATE_COVER");
        filter.addAction("ACTION_NEW_FEED_LIKE_COUNT_UPDATE");
        filter.addAction("ACTION_NEW_FEED_LIST_COMMENT_COUNT_UPDATE");

        filter.addAction("ACTION_PAGES_EDIT_SUCCESS");
        filter.addAction("ACTION_JOINED_GROUP");
        filter.addAction("ACTION_PAGE_GROUP_CREATE_SUCCESS");
        filter.addAction("ACTION_NEW_FEED_NEW_ADD");

        try {
            if (!receiverRegistered) {
                // Passing a permission limits delivery to senders that hold
                // AppConstant.BROADCAST_PERMISSION. The null handler makes onReceive run on the
                // main thread, where it touches views directly.
                registerReceiver(broadcastReceiver, filter, AppConstant.BROADCAST_PERMISSION, null);
                receiverRegistered = true;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView so that it applies when the
        // layout is inflated.
        setTheme(R.style.Theme_Example_No_ActionBar);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_page);
        ButterKnife.bind(this);

        // Every permission flag is cleared before this page's permissions arrive, so a value left
        // in getData from earlier use can't unlock actions here. The gated buttons show the
        // permission dialog until setUpPermissionData runs in getPageInfo.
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

        Intent intent = getIntent();
        pagesId = intent.getStringExtra("EXTRA_PAGE_ID");
        pageName = intent.getStringExtra("EXTRA_PAGE_NAME");
        listView = (PagesListView) findViewById(R.id.scrollDisabledListView);
        listView.setStickyBar(false);
        listView.setOnScrollListener(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated once, with a null root, and reused by every feed load. Callers
        // always remove it before adding it, so it is never attached twice.
        footerView = inflater.inflate(R.layout.listfooter, null, false);

        setToolBarsName(pageName);

        // Clearing the page makes the icon, cover, name and "more" handlers do nothing until
        // getPageInfo succeeds and stores a new one.
        getData.pages = null;

        buyPackageDialog = new DialogValidation.BuyPackageDialogFragment();


        //create Header
        View header = View.inflate(this, R.layout.item_pages_timeline_header, null);
        mPagesIcon = (ImageView) header.findViewById(R.id.pages_icon);
        mCover = (ImageView) header.findViewById(R.id.cover);
        mPagesName = (TextView) header.findViewById(R.id.pagesName);
        mTopBuyLayout = (LinearLayout) findViewById(R.id.mTopBuyLayout);
        mManageLevelRole = (RelativeLayout) header.findViewById(R.id.manageLevelRole);
        mPagesCategory = (TextView) header.findViewById(R.id.pages_category);
        totalLike = (TextView) header.findViewById(R.id.total_like);
        business = (TextView) header.findViewById(R.id.business);
        totalMember = (TextView) header.findViewById(R.id.total_member);
        totalLike.setText(getString(R.string.page_total_like, "0"));
        business.setText(getString(R.string.page_total_business, "0"));
        totalMember.setText(getString(R.string.page_total_member, "0"));
        mBottomLine = (PageBottomLine) header.findViewById(R.id.bottom_line);

        // The bottom line reports a height and the cover is resized to it 100 ms later. The
        // TimerTask runs on the Timer's background thread, so the layout change is posted back
        // with runOnUiThread, because views may only be changed on the UI thread.
        mBottomLine.setCallBack(new MyCallBack() {
            @Override
            public void onSuccess(int data) {
                Log.i("kiat", " yes getTop = " + data);
                setImageHeight = data;
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCover.getLayoutParams().height = setImageHeight;
                                mCover.requestLayout();
                            }
                        });

                    }
                }, 100);

            }
        });

        // The about screen opens in admin mode exactly when canEditPage is set; this header button
        // works even before the page has loaded.
        header.findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAdminPageActivity.this, PagesAboutActivity.class);
                if (getData.canEditPage) {
                    intent.putExtra("isAdmin", true);
                } else {
                    intent.putExtra("isAdmin", false);
                }
                startActivity(intent);
            }
        });
        // Makes the icon a square one fifth of the screen width; for example, a 1080 px wide
        // screen gives 216 × 216. getPageInfo repeats this and appends the same number to the icon
        // URL.
        LoadResImage.resizeImageView(mPagesIcon, getData.getScreenW() / 5, getData.getScreenW() / 5);

        // The header is added before any adapter is set, because ListView before API 19 accepts
        // header views only before setAdapter.
        listView.addHeaderView(header);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.time_line_progress_bar,
                R.color.time_line_progress_bar2,
                R.color.time_line_progress_bar3,
                R.color.time_line_progress_bar4);

        mTryAgain = (Button) findViewById(R.id.tryAgain);
        mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);

        // The retry button hides itself, shows the spinner and starts again from getPageInfo,
        // which reloads the feed too once it succeeds.
        mTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                getPageInfo();

            }
        });
        // The first load. The feed is fetched only from inside getPageInfo's success callback.
        getPageInfo();


        // Swipe refresh is allowed only when the list sits at its very top: the first item is at
        // index 0 and its top isn't negative. If the first row is scrolled up by 30 px, its top is
        // -30 and refresh is disabled, so a downward drag scrolls the list instead.
        listView.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Check if the first item is already reached to top.
                int topRowVerticalPosition = (listView == null || listView.getChildCount() == 0) ?
                        0 : listView.getChildAt(0).getTop();
                mSwipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);


                // The end counts as reached when the first visible index plus the visible count
                // equals the total, for example 8 + 5 == 13; the total includes the header and the
                // footer. loadingMore is cleared as soon as loadMore starts, which stops further
                // calls at the end from firing again.
                if (firstVisibleItem + visibleItemCount == totalItemCount && loadingMore) {
                    try {
                        loadMore(pagination);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });



        // Not cancelable; it is shown while a picked gallery image decodes, before the cropper
        // opens.
        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loading));
        pd.setCancelable(false);

        // The icon, cover and name all open the about screen, but only once getPageInfo has stored
        // the page; the admin flag again follows canEditPage.
        mPagesIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getData.pages != null) {
                    Intent intent = new Intent(MyAdminPageActivity.this, PagesAboutActivity.class);
                    if (getData.canEditPage) {
                        intent.putExtra("isAdmin", true);
                    } else {
                        intent.putExtra("isAdmin", false);
                    }
                    startActivity(intent);
                }
            }
        });
        mCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getData.pages != null) {
                    Intent intent = new Intent(MyAdminPageActivity.this, PagesAboutActivity.class);
                    if (getData.canEditPage) {
                        intent.putExtra("isAdmin", true);
                    } else {
                        intent.putExtra("isAdmin", false);
                    }
                    startActivity(intent);
                }
            }
        });

        mPagesName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getData.pages != null) {
                    Intent intent = new Intent(MyAdminPageActivity.this, PagesAboutActivity.class);
                    if (getData.canEditPage) {
                        intent.putExtra("isAdmin", true);
                    } else {
                        intent.putExtra("isAdmin", false);
                    }
                    startActivity(intent);
                }
            }
        });

        // This "about" view is looked up in the activity layout, not the header, and unlike the
        // icon handlers it does not wait for the page to load.
        findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAdminPageActivity.this, PagesAboutActivity.class);
                if (getData.canEditPage) {
                    intent.putExtra("isAdmin", true);
                } else {
                    intent.putExtra("isAdmin", false);
                }
                startActivity(intent);
            }
        });

        // Managing roles requires canAssignPageMember; without it the shared permission dialog is
        // shown.
        mManageLevelRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getData.canAssignPageMember) {
                    Intent intent = new Intent(MyAdminPageActivity.this, ManageLevelRole.class);
                    intent.putExtra("EXTRA_PAGE_ID", pagesId);
                    startActivity(intent);
                } else {
                    getData.displayPermissionDialog(MyAdminPageActivity.this);
                }
            }
        });

        findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returns until the page has loaded, because the menu titles below read
                // getData.pages.status.
                if (getData.pages == null) {
                    return;
                }
                if (popup != null) {
                    popup = null;
                }
                // A fresh PopupMenu is built on each tap, so its titles always reflect the current
                // page status.
                popup = new PopupMenu(MyAdminPageActivity.this, v);
                popup.getMenuInflater().inflate(R.menu.pages_edit_delete_popout_menu, popup.getMenu());
                // Titles are set by index, so the first four items of the menu resource must stay
                // in this order. Item 3 reads "unpublish" while the status is ACTIVE and "publish"
                // otherwise.
                popup.getMenu().getItem(0).setTitle(getString(R.string.event).toUpperCase());
                popup.getMenu().getItem(1).setTitle(getString(R.string.edit_pages).toUpperCase());
                popup.getMenu().getItem(2).setTitle(getString(R.string.edit_setting).toUpperCase());
                if (getData.pages.status.equals("ACTIVE")) {
                    popup.getMenu().getItem(3).setTitle(getString(R.string.unpublish_pages).toUpperCase());
                } else {
                    popup.getMenu().getItem(3).setTitle(getString(R.string.publish_pages).toUpperCase());
                }


                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        Intent intent = new Intent();

                        // Each item is matched by its id, not its index. Event list, invite by
                        // email and edit settings open directly; editing the page needs
                        // canEditPage.
                        switch (item.getItemId()) {
                            case R.id.action_1:

                                intent.setClass(MyAdminPageActivity.this, ListEventActivity.class);
                                intent.putExtra("EXTRA_PAGE_ID", pagesId);
                                startActivity(intent);

                                break;
                            case R.id.action_2:

                                if (getData.canEditPage) {
                                    startActivity(new Intent(MyAdminPageActivity.this, EditPagesAboutActivity.class));
                                } else {
                                    getData.displayPermissionDialog(MyAdminPageActivity.this);
                                }
                                break;
                            case R.id.action_3:
                                startActivity(new Intent(MyAdminPageActivity.this, EditSettingActivity.class));
                                break;
                            case R.id.action_5:
                                intent.setClass(MyAdminPageActivity.this, SendInvitationByEmailActivity.class);
                                intent.putExtra("EXTRA_PAGE_ID", pagesId);
                                startActivity(intent);
                                break;

                            case R.id.action_4:

                                // Publishing is open only to the page owner: the page's user id
                                // must equal the stored PREF_USER_ID. Other members get the
                                // permission dialog whatever their permissions are.
                                if (getData.pages.users.userID.equals(SaveData.getStringData("PREF_USER_ID"))) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MyAdminPageActivity.this);
                                    if (getData.pages.status.equals("ACTIVE")) {
                                        builder.setMessage(R.string.confirm_unpublish_pages);
                                    } else {
                                        builder.setMessage(R.string.confirm_publish_pages);
                                    }
                                    builder.setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {

                                            // The request is chosen from the status at the moment
                                            // of confirming. getData.pages.status itself changes
                                            // only in the publish or unpublish success callback.
                                            if (getData.pages.status.equals("ACTIVE")) {
                                                unPublishPagesAccount();
                                                popup.getMenu().getItem(3).setTitle(getString(R.string.unpublish_pages).toUpperCase());
                                            } else {
                                                publishPagesAccount();
                                                popup.getMenu().getItem(3).setTitle(getString(R.string.publish_pages).toUpperCase());
                                            }


                                        }
                                    })
                                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface dialog, final int id) {
                                                    dialog.cancel();
                                                }
                                            });

                                    AlertDialog alert = builder.create();
                                    alert.show();

                                } else {
                                    getData.displayPermissionDialog(MyAdminPageActivity.this);
                                }

                                break;

                        }
                        return true;
                    }
                });

                popup.show(); //showing popup menu
            }
        });

        // Inviting members requires canInviteMember; without it the permission dialog is shown.
        findViewById(R.id.inviteFriendToJoin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getData.canInviteMember) {
                    Intent intent = new Intent();
                    intent.setClass(MyAdminPageActivity.this, InviteMemberJoinPageActivity.class);
                    intent.putExtra("EXTRA_PAGE_ID", pagesId);
                    startActivity(intent);
                } else {
                    getData.displayPermissionDialog(MyAdminPageActivity.this);
                }

            }
        });


    }


    /**
     * Starts the camera with EXTRA_OUTPUT pointing at cover.png, so the full image goes to that
     * file and the result branch reads it through photoUri rather than from the returned data. The
     * file is created first if missing. If no camera app exists, the ActivityNotFoundException is
     * printed and nothing opens.
     */
    protected void doTakePhoto() {
        try {
            final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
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
     * Offers two sources. Index 0 opens the camera only when external storage is mounted and
     * otherwise does nothing, while index 1 opens the gallery flow.
     */
    private void doPickPhotoAction() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.change_cover)
                .setItems(R.array.pick_image, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    doTakePhoto();
                                }
                                break;
                            case 1:
                                doCropPhoto();
                                break;
                        }
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Opens the gallery picker, not a cropper. photoUri is set to cover.png first because the
     * picked image is saved there and the cropper then reads that same path.
     */
    protected void doCropPhoto() {
        try {
            picFile = new File(SDService.downloadPath("cover.png"));
            if (!picFile.exists()) {
                picFile.createNewFile();
            }
            photoUri = Uri.fromFile(picFile);

            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, activity_result_gallery_with_data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Moves mTopBuyLayout with the list. i estimates the scrolled distance as the rows above the
     * first visible one times its height plus the hidden part of that row, which assumes rows of
     * equal height. For example, at position 0 with top -40, i is 40 and the layout moves up 40
     * px. Errors such as an empty list with no first child are ignored.
     */
    @Override
    @SuppressLint("NewApi")
    public void onScroll(int scrollY) {




        if (listView.getStickyBar()) {
            try {
                View c = listView.getChildAt(0); //this is the first visible row
                int i = -c.getTop() + listView.getFirstVisiblePosition() * c.getHeight();
                // In sticky mode x is how much of topLayoutH is still showing. The layout follows
                // the header while x ≥ 0 and the header is the first row; otherwise it is pinned
                // fully up at -topLayoutH.
                int x = topLayoutH - i;


                if (x >= 0) {
                    if (listView.getFirstVisiblePosition() == 0) {
                        mTopBuyLayout.setTranslationY(-i);
                    } else {
                        mTopBuyLayout.setTranslationY(-topLayoutH);
                    }
                } else {
                    mTopBuyLayout.setTranslationY(-topLayoutH);
                }
            } catch (Exception e) {

            }
        } else {
            // In non-sticky mode, which onCreate selects with setStickyBar(false), the layout
            // follows only while the header is the first visible row. Past that it is moved 5000
            // px up, out of view.
            try {
                View c = listView.getChildAt(0); //this is the first visible row
                int i = -c.getTop() + listView.getFirstVisiblePosition() * c.getHeight();

                if (listView.getFirstVisiblePosition() == 0) {
                    mTopBuyLayout.setTranslationY(-i);
                } else {
                    mTopBuyLayout.setTranslationY(-5000);
                }
            } catch (Exception e) {

            }
        }


    }


    /**
     * Guards registration in onResume so the receiver is registered only once even though onResume
     * runs many times.
     */
    private boolean receiverRegistered;
    /**
     * Every position extra defaults to 0 and indexes straight into getJSocialFeedData. A position
     * past its end comes from another list and is ignored. The adapter is assigned only after the
     * first feed load.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Every change is local to the list and the adapter; no request is sent from here. The
            // count updates come from the intent extras or from getData.socialFeedComment, which
            // the sender must set before broadcasting.
            switch (intent.getAction()) {
                case "ACTION_NEW_FEED_LIST_UPDATE":


                    int pos = intent.getIntExtra("position", 0);
                    if (pos >= getJSocialFeedData.size()) break;

                    JSocialFeed updatedFeed = getJSocialFeedData.get(pos);
                    Integer previousCount = updatedFeed.commentCount;
                    // Adds one to the comment count at that position; the count is not taken from
                    // the intent.
                    updatedFeed.commentCount = updatedFeed.commentCount + 1;

                    adapter.notifyDataSetChanged();

                    break;

                case "ACTION_NEW_FEED_LIKE_COUNT_UPDATE":

                    int likePosition = intent.getIntExtra("position", 0);
                    if (likePosition >= getJSocialFeedData.size()) break;
                    // The like count and state are both replaced from the extras, which default to
                    // 0 and false when absent.
                    int likeCount = intent.getIntExtra("likeCount", 0);
                    boolean isLiked = intent.getBooleanExtra("isLiked", false);

                    getJSocialFeedData.get(likePosition).likeCount = likeCount;
                    getJSocialFeedData.get(likePosition).isLiked = isLiked;

                    adapter.notifyDataSetChanged();

                    break;

                case "ACTION_NEW_FEED_LIST_REFRESH":

                    // A full reload of the first page, which replaces the list and the adapter.
                    onRefresh();

                    break;
                case "ACTION_NEW_FEED_LIST_COMMENT_COUNT":

                    int commentPosition = intent.getIntExtra("position", 0);
                    if (commentPosition >= getJSocialFeedData.size()) break;

                    // The comment data is copied from getData.socialFeedComment, then the count
                    // goes up by one; the remove case below decrements it the same way.
                    getJSocialFeedData.get(commentPosition).socialFeedComment = getData.socialFeedComment;

                    JSocialFeed commentedFeed = getJSocialFeedData.get(commentPosition);
                    Integer previousCommentCount = commentedFeed.commentCount;
                    commentedFeed.commentCount = commentedFeed.commentCount + 1;

                    adapter.notifyDataSetChanged();

                    break;
                case "ACTION_NEW_FEED_LIST_COMMENT_REMOVE_COUNT":

                    int removedCommentPosition = intent.getIntExtra("position", 0);
                    if (removedCommentPosition >= getJSocialFeedData.size()) break;

                    getJSocialFeedData.get(removedCommentPosition).socialFeedComment = getData.socialFeedComment;

                    JSocialFeed removedCommentFeed = getJSocialFeedData.get(removedCommentPosition);
                    Integer previousRemovedCommentCount = removedCommentFeed.commentCount;
                    removedCommentFeed.commentCount = removedCommentFeed.commentCount - 1;

                    adapter.notifyDataSetChanged();

                    break;
                case "ACTION_UPDATE_COVER":

                    // Reloads from imageCoverUrl, which holds the cover path from the latest
                    // getPageInfo, with the page placeholder shown while it loads.
                    Glide.with(MyAdminPageActivity.this)
                            .load(Service.getImageUrl(imageCoverUrl))
                            .placeholder(R.mipmap.place_holder_pages)
                            .centerCrop()
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(mCover);
                    break;


                case "ACTION_NEW_FEED_LIST_COMMENT_UPDATE":

                    onRefresh();
                    break;
                case "ACTION_NEW_FEED_LIST_COMMENT_COUNT_UPDATE":
                    try {
                        // Finds the post by comparing its id as a string with the feedId extra,
                        // and only the first match is updated. Any error, including a missing
                        // adapter, is ignored.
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

                    // Edits and group creation reload the page header, and through getPageInfo's
                    // success the feed as well.
                    getPageInfo();
                    break;

                case "ACTION_PAGE_GROUP_CREATE_SUCCESS":

                    getPageInfo();

                    break;

                // Received, but it changes nothing on this screen.
                case "ACTION_JOINED_GROUP":

                    break;
                case "ACTION_NEW_FEED_NEW_ADD":
                    try {
                        // Prepends the post from getData.socialFeed. If notifying fails, for
                        // example before the first load has created the adapter, the fallback
                        // refresh clears the list, dropping the inserted item, and reloads it from
                        // the server.
                        getJSocialFeedData.add(0, getData.socialFeed);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {

                        onRefresh();
                    }

                    break;
            }

        }
    };


    /**
     * Called by the swipe gesture and by two broadcast actions. Each call replaces the list with
     * the newest page.
     */
    @Override
    public void onRefresh() {
        getNewData();
    }

    /**
     * Requests the first feed page with a null cursor and a limit of "10". A code of 0 means
     * success, and any other code or a failure shows the retry layout.
     */
    void getNewData() {
        Service.getPageHomeFeed(pagesId, null, "10", new DataHandler<SocialFeedCovers>(SocialFeedCovers.class) {
            @Override
            public void onSuccess(SocialFeedCovers data) {
                if (data.code == 0) {

                    // Upserts each post into PagesFeedSQL by feed id: an existing row is updated,
                    // otherwise a new one is inserted.
                    for (JSocialFeed socialFeed : data.data) {

                        pagesFeedSQL = PagesFeedSQL.getDataByFeedId(String.valueOf(socialFeed.id));
                        if (pagesFeedSQL != null) {
                            PagesFeedSQL.update(saveData, pagesFeedSQL, socialFeed);
                        } else {
                            PagesFeedSQL.insert(saveData, socialFeed);
                        }
                    }

                    // The list is refilled in place and loadingMore is re-armed even when
                    // pagination is null. In that case the next end-of-list scroll calls
                    // loadMore(null), which clears the flag and removes the footer.
                    getJSocialFeedData.clear();
                    getJSocialFeedData.addAll(data.data);
                    pagination = data.pagination;
                    loadingMore = true;
                    // A new adapter is built on every reload, and setting it on the list below
                    // returns the list to its top. Its callbacks edit getJSocialFeedData by the
                    // given position and redraw.
                    adapter = new AllFeedTimelineAdapter(MyAdminPageActivity.this, getJSocialFeedData, FeedStatus.OwnerPageFeed) {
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
                            JSocialFeed likedFeed = getJSocialFeedData.get(position);
                            Integer previousLikeCount = likedFeed.likeCount;
                            likedFeed.likeCount = likedFeed.likeCount + 1;
                            getJSocialFeedData.get(position).isLiked = true;
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void unlike(int position) {

                            // The count is lowered only when it isn't already 0, so unliking can't
                            // make it negative; isLiked is cleared either way.
                            if (getJSocialFeedData.get(position).likeCount != 0) {
                                JSocialFeed unlikedFeed = getJSocialFeedData.get(position);
                                Integer previousLikeCount = unlikedFeed.likeCount;
                                unlikedFeed.likeCount = unlikedFeed.likeCount - 1;
                            }

                            getJSocialFeedData.get(position).isLiked = false;
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void edit(int position) {

                            // Opens the post editor with the post's text, business flag, id, page
                            // id and icon. The media URL and id arrays keep the media order. Video
                            // URLs and durations are added only for feed type 3, and a missing
                            // duration leaves a null slot. Any error is printed and no screen
                            // opens.
                            try {
                                Intent intent = new Intent();
                                intent.putExtra("edit", true);
                                intent.putExtra("isBusiness", getJSocialFeedData.get(position).isBusiness);
                                intent.putExtra("message", getJSocialFeedData.get(position).message);
                                intent.putExtra("postId", getJSocialFeedData.get(position).id.toString());
                                intent.putExtra("EXTRA_PAGE_ID", getJSocialFeedData.get(position).page.id.toString());
                                intent.putExtra("imageIconUrl", getJSocialFeedData.get(position).page.accountImage);
                                // Reading the values back from the intent also overwrites this
                                // activity's pagesId and imageIconUrl with the edited post's page
                                // values.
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

                                intent.setClass(MyAdminPageActivity.this, PostStatusActivity.class);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void business(int position) {
                            // Only the local isFav flag is set before redrawing.
                            getJSocialFeedData.get(position).isFav = true;
                            adapter.notifyDataSetChanged();
                        }

                    };

                    // The footer is always removed first, so it is never attached twice, and it is
                    // added back only when another page exists.
                    if (pagination != null) {
                        listView.removeFooterView(footerView);
                        listView.addFooterView(footerView);
                    } else {
                        listView.removeFooterView(footerView);
                    }


                    // Set after the footer change because, before API 19, a footer can only be
                    // added to a ListView before setAdapter.
                    listView.setAdapter(adapter);


                    mSwipeRefreshLayout.setRefreshing(false);
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A failure stops the refresh spinner and offers the retry button; the current
                // list stays as it is.
                System.out.println("throwable = " + throwable);
                mSwipeRefreshLayout.setRefreshing(false);
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * With a null cursor it just stops paging and removes the footer. Otherwise loadingMore is
     * cleared at once so scroll callbacks during the request don't send it again.
     */
    void loadMore(String url) throws UnsupportedEncodingException {

        if (url != null) {

            loadingMore = false;
            // The cursor's first character is dropped and only spaces are encoded. For example,
            // "/feed?q=a b" becomes "feed?q=a%20b".
            String s = url.substring(1).replaceAll(" ", "%20");
            System.out.println("load more = " + s);
            Service.loadMore(s, new DataHandler<SocialFeedCovers>(SocialFeedCovers.class) {
                @Override
                public void onSuccess(SocialFeedCovers data) {
                    if (data.code == 0) {

                        for (JSocialFeed socialFeed : data.data) {

                            pagesFeedSQL = PagesFeedSQL.getDataByFeedId(String.valueOf(socialFeed.id));
                            if (pagesFeedSQL != null) {
                                PagesFeedSQL.update(saveData, pagesFeedSQL, socialFeed);
                            } else {
                                PagesFeedSQL.insert(saveData, socialFeed);
                            }
                        }

                        System.out.println("data.data = " + data.data.size());

                        // New posts are appended after the current ones. A null cursor stops
                        // paging and removes the footer, otherwise paging is re-armed.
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
                    }
                }

                // After a failure, or a non-zero code above, loadingMore stays false, so no
                // further page is requested until onRefresh re-arms it.
                @Override
                public void onFailure(Throwable throwable) {
                    loadingMore = false;
                }
            });
        } else {
            loadingMore = false;
            System.out.println("removeFooterView");
            listView.removeFooterView(footerView);
        }

    }

    /**
     * Decodes a non-empty URI asynchronously and shows the bitmap in the cover; a failed decode
     * leaves the current image. A null or empty URI shows the default background resource instead.
     */
    void loadCoverImage(String uri) {
        if (uri != null && !uri.equals("")) {
            System.out.println("my uri = " + uri);

            imageLoader.loadImage(uri, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    mCover.setImageBitmap(loadedImage);
                }
            });

        } else {

            mCover.setImageResource(R.mipmap.userbg);
        }
    }

    /**
     * Offline, it goes straight to the retry dialog without sending anything. Otherwise it uploads
     * cover.png; on code 0 it deletes the local file and stores the returned cover URL under
     * PREF_COVER_URL, and any other code or a failure leads to the retry dialog.
     */
    void updateCover() {

        if (!InternetChecking.isNetworkAvailable(this)) {
            uploadTryAgain();
        } else {
            Service.updatePageCover(pagesId, new File(picFile.getPath()), new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {

                    if (data.code == 0) {
                        if (picFile.exists()) {
                            picFile.delete();
                        }
                        SaveData.saveStringData("PREF_COVER_URL", data.Cover);
                    } else {
                        uploadTryAgain();
                    }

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
     * The dialog can't be dismissed by tapping outside it. Retry calls updateCover again, so the
     * user can loop until the upload succeeds. Cancel restores the server cover from imageCoverUrl
     * and deletes the local file.
     */
    void uploadTryAgain() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.internet_connection_error)).setCancelable(false)
                .setPositiveButton(getString(R.string.try_again_upload_cover),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                updateCover();
                            }
                        })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        Glide.with(MyAdminPageActivity.this)
                                .load(Service.getImageUrl(imageCoverUrl))
                                .placeholder(R.mipmap.place_holder_pages)
                                .centerCrop()
                                .crossFade()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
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

        // resultCode is checked only in the camera branch; the gallery branch only checks for null data.
        switch (requestCode) {
            // The picked image is decoded scaled to fit 320 × 480 and saved over cover.png. The
            // cropper then opens on that file, even if saving threw, since the error is only
            // printed. A failed decode just dismisses the progress dialog.
            case activity_result_gallery_with_data:

                if (data != null) {
                    pd.show();

                    ImageSize targetSize = new ImageSize(320, 480); // result Bitmap will fit this size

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
                                    saveMyBitmap(loadedImage);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                pd.dismiss();
                                Intent innerintent = new Intent(MyAdminPageActivity.this, CropImage.class);
                                innerintent.putExtra("image-path", new File(photoUri.getPath()).toString());

                                innerintent.putExtra("scale", true);
                                // A 5:2 aspect ratio; for example, a 1000 px wide selection gives
                                // a 400 px tall crop box. The output is the screen width by
                                // coverBarH.
                                innerintent.putExtra("aspectX", 5);
                                innerintent.putExtra("aspectY", 2);
                                innerintent.putExtra("outputX", getData.getScreenW());
                                innerintent.putExtra("outputY", coverBarH);
                                startActivityForResult(innerintent, activity_result_cropimage_with_data);
                            }
                        }
                    });

                }

                break;
            case activity_result_camara_with_data:

                // A cancelled camera leaves the cropper unopened; on success the camera has
                // already written cover.png, which is cropped in place.
                if (resultCode != RESULT_OK) {
                    break;
                }
                Intent innerintent = new Intent(MyAdminPageActivity.this, CropImage.class);
                innerintent.putExtra("image-path", new File(photoUri.getPath()).toString());

                innerintent.putExtra("scale", true);
                innerintent.putExtra("aspectX", 5);
                innerintent.putExtra("aspectY", 2);
                innerintent.putExtra("outputX", getData.getScreenW());
                innerintent.putExtra("outputY", coverBarH);
                startActivityForResult(innerintent, activity_result_cropimage_with_data);

                break;
            // Runs whenever photoUri is set. The cropped file is previewed with loadCoverImage and
            // the user confirms the upload. Cancel reloads the server cover and deletes the local
            // file, so an unsaved crop is not kept.
            case activity_result_cropimage_with_data:

                try {

                    if (photoUri != null) {
                        System.out.println("ya is run it = " + photoUri.toString());
                        imageLoader.loadImage(photoUri.toString(), new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                if (imageUri != null) {
                                    loadCoverImage(imageUri);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MyAdminPageActivity.this);
                                    builder.setMessage(getString(R.string.save_backgound_image)).setCancelable(false)
                                            .setPositiveButton(getString(R.string.yes),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(final DialogInterface dialog, final int id) {
                                                            updateCover();
                                                        }
                                                    })
                                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                                public void onClick(final DialogInterface dialog, final int id) {
                                                    dialog.cancel();
                                                    Glide.with(MyAdminPageActivity.this)
                                                            .load(Service.getImageUrl(imageCoverUrl))
                                                            .placeholder(R.mipmap.place_holder_pages)
                                                            .centerCrop()
                                                            .crossFade()
                                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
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

        // Called after the switch so the superclass, and any fragments, still receive every
        // result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Overwrites cover.png with the bitmap as a PNG. PNG is lossless, so the quality value 100 has
     * no effect. Errors from opening, flushing and closing the stream are printed rather than
     * thrown.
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

    /**
     * Unregistering a receiver that was never registered throws IllegalArgumentException; the
     * empty catch absorbs that case, for example when registration failed in onResume.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Fetches the page in the current locale's language. On code 0 it fills the header and
     * permissions, then chains to getNewData, so the feed loads only after the page does; a
     * non-zero code or a failure shows the retry layout.
     */
    void getPageInfo() {
        getData.isPagesSQL = false;
        Service.getPageAccountByID(pagesId, getData.getLanguageByCurrentLocale(), new DataHandler<JPagesCover>(JPagesCover.class) {
            @Override
            public void onSuccess(JPagesCover data) {

                if (data.code == 0) {

                    // Storing the page here is what unlocks the handlers that check getData.pages,
                    // such as the popup menu and the icon, cover and name taps.
                    getData.pages = data.page;

                    imageCoverUrl = data.page.imageCover;
                    imageIconUrl = data.page.accountImage;

                    mPagesCategory.setText(data.page.selectedCategory.mainCategory + " - " + data.page.selectedCategory.subCategory);
                    try {
                        pageGroupOwnerId = data.pageGroupOwner.userID.toString();
                    } catch (Exception ex) {

                    }

                    // The icon URL gets the same pixel size appended as a path segment; for
                    // example, a 1080 px screen requests ".../216". The icon is drawn with corners
                    // rounded by the value 10.
                    LoadResImage.resizeImageView(mPagesIcon, getData.getScreenW() / 5, getData.getScreenW() / 5);
                    Glide.with(MyAdminPageActivity.this)
                            .load(Service.getImageUrl(data.page.accountImage) + "/" + getData.getScreenW() / 5)
                            .placeholder(R.mipmap.place_holder_pages)
                            .centerCrop()
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .transform(new GlideRoundTransform(MyAdminPageActivity.this, 10))
                            .into(mPagesIcon);

                    mPagesName.setText(data.page.accountName);
                    // A signature built from the current time changes Glide's cache key on every
                    // load, so the cover is fetched again each time instead of reusing a cached
                    // copy of the same URL.
                    Glide.with(MyAdminPageActivity.this)
                            .load(Service.getImageUrl(data.page.imageCover))
                            .placeholder(R.mipmap.placeholder_pages_cover)
                            .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                            .centerCrop()
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(mCover);

                    // Replaces the flags cleared in onCreate with this member type's permissions.
                    getData.setUpPermissionData(data.page.userPermission.memberType.permissions);

                    hasBuyPackage = true;


                    // The server sends an int flag; 0 means false and any other value true.
                    if (data.page.subPageGroup == 0) {
                        subPageGroup = false;
                    } else {
                        subPageGroup = true;
                    }


                    getNewData();

                    totalLike.setText(getString(R.string.page_total_like, data.page.likeCount));
                    business.setText(getString(R.string.page_total_business, data.page.businessCount));
                    totalMember.setText(getString(R.string.page_total_member, data.page.memberCount));


                    joinedAndLikeCount = data.page.joinedAndLikeCount;
                    groupRequestCount = data.page.groupRequestCount;
                    pageJoinedCount = data.page.pageJoinedCount;
                    pageLikeCount = data.page.pageLikeCount;
                    pageNotificationCount = data.page.pageNotificationCount;
                    pageRequestCount = data.page.pageRequestCount;


                    // Sends the unread counts to other screens as
                    // ACTION_UPDATE_PAGES_UNREAD_COUNT; the fields above keep the same values for
                    // the options menu.
                    Intent intent = new Intent();
                    intent.setAction("ACTION_UPDATE_PAGES_UNREAD_COUNT");
                    intent.putExtra("groupRequestCount", data.page.groupRequestCount);
                    intent.putExtra("pageJoinedCount", data.page.pageJoinedCount);
                    intent.putExtra("pageLikeCount", data.page.pageLikeCount);
                    intent.putExtra("pageNotificationCount", data.page.pageNotificationCount);
                    intent.putExtra("pageRequestCount", data.page.pageRequestCount);
                    sendBroadcast(intent);

                } else {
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

    /**
     * Offline, it only shows the no-internet dialog. Otherwise a countdown is started whose
     * onSuccess hides the loader and reports a connection problem; both request callbacks stop it.
     * On code 0 the local status becomes ACTIVE at once.
     */
    void publishPagesAccount() {
        if (!InternetChecking.isNetworkAvailable(this)) {
            getData.noInternetDialog.show();
        } else {

            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.loadingDismiss();
                    DialogValidation.showOneButtonDialog(MyAdminPageActivity.this, R.string.unable_to_connect);
                }
            });

            DialogValidation.loadingShow(this);
            Service.publishPagesAccount(getData.pages.id.toString(), new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {

                    if (data.code == 0) {
                        getData.pages.status = "ACTIVE";

                        DialogValidation.showOneButtonDialog(MyAdminPageActivity.this, getString(R.string.success_publish_pages, getData.pages.accountName), new MyAction() {
                            @Override
                            public void onSuccess() {
                                // Runs when the user acknowledges the success dialog. It updates
                                // the cached MyPagesSQL row for this page and the current user, if
                                // one exists, then sends ACTION_SUCCESS_DELETE_PAGES.
                                super.onSuccess();

                                pagesSQL = MyPagesSQL.getDataByPagesId(getData.pages.id.toString(), SaveData.getStringData("PREF_USER_ID"));

                                if (pagesSQL != null) {

                                    pagesSQL.status = "ACTIVE";
                                    pagesSQL.save();
                                }

                                Intent intent = new Intent();
                                intent.setAction("ACTION_SUCCESS_DELETE_PAGES");
                                sendBroadcast(intent);
                            }
                        });

                    } else {

                        DialogValidation.showOneButtonDialog(MyAdminPageActivity.this, R.string.unable_to_connect);
                    }

                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                    DialogValidation.showOneButtonDialog(MyAdminPageActivity.this, R.string.unable_to_connect);
                }
            });
        }
    }

    /**
     * Mirrors publishPagesAccount with the unpublish request and INACTIVE status, including the
     * countdown, the cached row update and the same broadcast.
     */
    void unPublishPagesAccount() {
        if (!InternetChecking.isNetworkAvailable(this)) {
            getData.noInternetDialog.show();
        } else {

            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.loadingDismiss();
                    DialogValidation.showOneButtonDialog(MyAdminPageActivity.this, R.string.unable_to_connect);
                }
            });
            DialogValidation.loadingShow(this);
            Service.unpublishPagesAccount(getData.pages.id.toString(), new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {

                    if (data.code == 0) {
                        getData.pages.status = "INACTIVE";

                        DialogValidation.showOneButtonDialog(MyAdminPageActivity.this, getString(R.string.success_unpublish_pages, getData.pages.accountName), new MyAction() {
                            @Override
                            public void onSuccess() {
                                super.onSuccess();

                                pagesSQL = MyPagesSQL.getDataByPagesId(getData.pages.id.toString(), SaveData.getStringData("PREF_USER_ID"));

                                if (pagesSQL != null) {

                                    pagesSQL.status = "INACTIVE";
                                    pagesSQL.save();
                                }

                                Intent intent = new Intent();
                                intent.setAction("ACTION_SUCCESS_DELETE_PAGES");
                                sendBroadcast(intent);
                            }
                        });

                    } else {

                        DialogValidation.showOneButtonDialog(MyAdminPageActivity.this, R.string.unable_to_connect);
                    }

                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {

                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                    DialogValidation.showOneButtonDialog(MyAdminPageActivity.this, R.string.unable_to_connect);
                }
            });
        }
    }

    /**
     * isAdded stops a second tap from showing the dialog fragment while it is already attached,
     * since adding an attached fragment again throws IllegalStateException.
     */
    void buyPackageFunction(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!buyPackageDialog.isAdded()) {

                    FragmentTransaction mFragTransaction = getSupportFragmentManager().beginTransaction();
                    buyPackageDialog.show(mFragTransaction, "buyPackage");
                }
            }
        });
    }

    /**
     * Greys the view and removes its click listener so taps do nothing.
     */
    void unClickFunction(View view) {
        view.setBackgroundColor(Color.parseColor("#A3A7A7"));
        view.setOnClickListener(null);
    }


    /**
     * Formats the member and like counts and makes each half clickable. Both strings come from the
     * same resource and arguments, so the indexes found in filterStr fit spanableInfo. For a text
     * such as "12 members | 5 likes", the first span covers 0 to 11 and the second runs from the
     * bar to the end. A text with no bar gives -1 and setSpan throws.
     */
    private SpannableString getClickableSpan(JPagesCover data) {


        View.OnClickListener clickListener1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("view click 1");
            }
        };

        View.OnClickListener clickListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("view click 2");

            }
        };


        SpannableString spanableInfo = new SpannableString(getString(R.string.member_and_like, data.page.memberCount, data.page.likeCount));
        String filterStr = getString(R.string.member_and_like, data.page.memberCount, data.page.likeCount);
        // members part before "|", likes part after it
        spanableInfo.setSpan(new Clickable(), 0, filterStr.indexOf("|"), 256);
        spanableInfo.setSpan(new Clickable2(), filterStr.indexOf("|"), filterStr.length(), 256);

        return spanableInfo;
    }

    /**
     * Draws the span without an underline; a tap opens the new-members list for this page.
     * ClickableSpan's onClick(View) also satisfies View.OnClickListener.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View v) {
            System.out.println("view click 11");
            Intent intent = new Intent(MyAdminPageActivity.this, PagesNewJoinActivity.class);
            intent.putExtra("EXTRA_PAGE_ID", pagesId);
            startActivity(intent);
        }
    }

    /**
     * Same as Clickable, but the tap opens the new-likes list for this page.
     */
    class Clickable2 extends ClickableSpan implements View.OnClickListener {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View v) {
            System.out.println("view click 12");
            Intent intent = new Intent(MyAdminPageActivity.this, PagesNewLikeActivity.class);
            intent.putExtra("EXTRA_PAGE_ID", pagesId);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_page, menu);

        return true;
    }

    /**
     * Page detail receives the counts from the last page load, which are 0 until getPageInfo
     * succeeds. Any other item is passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.page_detail:

                Intent intent = new Intent();
                intent.setClass(this, MyPageDetailActivity.class);
                intent.putExtra("EXTRA_PAGE_ID", pagesId);
                intent.putExtra("EXTRA_PAGE_NAME", pageName);
                intent.putExtra("groupRequestCount", groupRequestCount);
                intent.putExtra("pageJoinedCount", pageJoinedCount);
                intent.putExtra("pageLikeCount", pageLikeCount);
                intent.putExtra("pageNotificationCount", pageNotificationCount);
                intent.putExtra("pageRequestCount", pageRequestCount);
                startActivity(intent);

                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;

    }
}
