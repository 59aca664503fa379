/*
 * Builds the golden bell competition home screen for one group: a banner carousel, four square
 * shortcut buttons and one row of videos per competition category. onCreate reads the page and
 * group ids from the intent, sizes the layout from the screen width, then starts the banner
 * request and the competition list request. Each category row that arrives starts its own video
 * request and fills itself from the reply. The banner callback, the pager adapter, the indicator
 * lines and the auto-advance timer all share mViewLists, dotImage, countDownTimer and
 * currentBanner. What the upload button, the vote button and the menu items show or do depends on
 * the PREF_SUBROLE value, and a receiver registered in onResume reloads the banners and categories
 * when a judge decision or a video removal is broadcast.
 */
package com.oblalor.speedgcn.view.gb;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.oblalor.speedgcn.R;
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
import com.oblalor.speedgcn.model.json.JBanner;
import com.oblalor.speedgcn.model.json.JBannerCover;
import com.oblalor.speedgcn.model.json.JCompetitionCategorys;
import com.oblalor.speedgcn.model.json.JCompetitionCategorysCover;
import com.oblalor.speedgcn.model.json.JGoldenBellVideo;
import com.oblalor.speedgcn.model.json.JGoldenBellVideoCover;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.model.json.UserCovers;
import com.oblalor.speedgcn.view.CustomBrowserActivity;
import com.oblalor.speedgcn.view.gb.judge.GBJudgeRoundSelectorActivity;
import com.oblalor.speedgcn.view.gb.page.GBSubmitVideoCategoryActivity;
import com.oblalor.speedgcn.view.gb.page.MyGBPageDetailActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class GBActivity extends MyActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    private LinearLayout mGBTopSingerBtn;
    private LinearLayout mGBNewSingerBtn;
    private LinearLayout mGBParticipantBtn;
    private LinearLayout mGBVoteBtn;

    private TextView mGBTopSingerText;
    private TextView mGBNewSingerText;
    private TextView mGBParticipantText;
    private TextView mGBVoteText;

    private static final int ALL = 5;

    private RelativeLayout mBannerLayout;
    private LinearLayout mGBBottomLayout;
    RelativeLayout mHeaderUploadBtn;
    TextView mHeaderUploadText;
    int iconSize;

    private ViewPager mViewPager;
    private LinearLayout mIndicator;
    RelativeLayout loadingLayout;
    LinearLayout mTryAgainLayout;
    Button mTryAgain;
    ProgressBar mProgressBar;
    /**
     * Indicator line views, one per banner and in the same order as mViewLists, so a pager
     * position indexes straight into this array. It is rebuilt by bannerControl each time the
     * banners load.
     */
    static View[] dotImage;

    LayoutInflater infalInflater;
    /**
     * Drives the banner auto-advance. Every path that starts a new timer cancels the old one
     * first, so at most one is pending through this field, and onDestroy cancels it so no tick
     * reaches a dead pager.
     */
    CountDownTimer countDownTimer;

    /**
     * Both ids come from intent extras in onCreate and are passed on to every request and every
     * screen opened from here.
     */
    String pagesId;
    String groupId;

    String groupName;
    Menu menu;
    /**
     * Starts from the "isFav" extra and is flipped only after the server accepts a like toggle in
     * updateFav.
     */
    boolean isFav;
    /**
     * onResume runs every time the screen returns to the front, so this flag stops the receiver
     * from being registered more than once.
     */
    boolean receiverRegistered;

    /**
     * Cancels the banner timer and unregisters the receiver. The unregister is wrapped because
     * Android throws IllegalArgumentException when the receiver is not registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        System.out.println("ONDESTROY");

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Forwards a one-shot "action" extra, reapplies the role-based state of the like menu item,
     * and registers the reload receiver once.
     */
    @Override
    public void onResume() {
        super.onResume();

        String action = getIntent().getStringExtra("action");

        System.out.println("action = " + action);

        if (action != null) {
            switch (action) {
                // Opens the contestant's own page detail. Replacing the intent with an empty one
                // afterwards consumes the action, so coming back to this screen does not open the
                // detail page again.
                case "openGBMyArtWorkPage":

                    Intent intent = new Intent(this, MyGBPageDetailActivity.class);
                    intent.putExtra("action", "openGBMyArtWorkPage");
                    intent.putExtra("EXTRA_PAGE_ID", getIntent().getStringExtra("EXTRA_PAGE_ID"));
                    startActivity(intent);

                    Intent emptyIntent = new Intent();
                    setIntent(emptyIntent);
                    break;
            }
        }

        // menu stays null until onCreateOptionsMenu has run, so on the first resume this block can
        // throw, and the catch skips it. onCreateOptionsMenu applies the same rules once the menu
        // exists.
        try {
            if (saveData.getStringData("PREF_SUBROLE").equals("GB_CONTESTANTS")
                    || saveData.getStringData("PREF_SUBROLE").equals("GB_JUDGE")) {

                if (saveData.getStringData("PREF_SUBROLE").equals("GB_CONTESTANTS")) {
                    menu.getItem(0).setVisible(false);
                } else {
                    menu.getItem(0).setVisible(false);
                }

            } else {

                if (!isFav) {
                    menu.getItem(0).setIcon(R.mipmap.ic_gb_actionbar_like);
                } else {
                    menu.getItem(0).setIcon(R.mipmap.ic_gb_actionbar_liked);
                }
            }
        } catch (Exception ignore) {

        }

        // These two actions match the cases handled in broadcastReceiver. Any other action would
        // not be delivered.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_GB_JUDGE_APPROVED_OR_REJECTED");
        filter.addAction("ACTION_GB_REMOVE_VIDEO_SUCCESS");

        try {
            if (broadcastReceiver != null && !receiverRegistered) {
                registerReceiver(broadcastReceiver, filter);
                receiverRegistered = true;
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Both handled actions reload the banners and rebuild every category row, so the screen shows
     * the changed approval or removal state.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {

            switch (intent.getAction()) {
                case "ACTION_GB_JUDGE_APPROVED_OR_REJECTED":
                case "ACTION_GB_REMOVE_VIDEO_SUCCESS":
                    goldenBellListBanner();
                    goldenBellGetCompetitionList();
                    break;
            }
        }
    };

    /**
     * Reads the intent extras, records the golden bell group if needed, wires the views, and
     * starts both network loads.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView so that the inflated layout
        // uses it.
        setTheme(R.style.Theme_Example_No_ActionBar);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gb);

        pagesId = getIntent().getStringExtra("EXTRA_PAGE_ID");
        groupId = getIntent().getStringExtra("EXTRA_GROUP_ID");

        groupName = getIntent().getStringExtra("groupName");

        isFav = getIntent().getBooleanExtra("isFav", false);

        // Store this group as the golden bell group when none is saved yet
        if (SaveData.getStringData("PREF_GOLDEN_BELL_PAGE_GROUP_ID") == null
                || (SaveData.getStringData("PREF_GOLDEN_BELL_PAGE_GROUP_ID") != null
                && SaveData.getStringData("PREF_GOLDEN_BELL_PAGE_GROUP_ID").equals("null"))) {

            // A stored literal text "null" counts the same as no value, so a value like that is
            // overwritten with this screen's group id.
            saveData.saveStringData("PREF_GOLDEN_BELL_PAGE_GROUP_ID", groupId);
            MyApplication.printLog("groupId = " + SaveData.getStringData("PREF_GOLDEN_BELL_PAGE_GROUP_ID"));
        }

        MyApplication.printLog("groupId = " + SaveData.getStringData("PREF_GOLDEN_BELL_PAGE_GROUP_ID"));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolBarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolBarTitle.setText(R.string.gb_competition_group);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(null);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mIndicator = (LinearLayout) findViewById(R.id.image_count);
        mBannerLayout = (RelativeLayout) findViewById(R.id.banner_layout);
        mTryAgain = (Button) findViewById(R.id.tryAgain);
        mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);

        mGBTopSingerBtn = (LinearLayout) findViewById(R.id.gb_top_singer_btn);
        mGBNewSingerBtn = (LinearLayout) findViewById(R.id.gb_new_singer_btn);
        mGBParticipantBtn = (LinearLayout) findViewById(R.id.gb_participant_btn);
        mGBVoteBtn = (LinearLayout) findViewById(R.id.gb_vote_btn);

        mGBTopSingerText = (TextView) findViewById(R.id.gb_top_singer_text);
        mGBNewSingerText = (TextView) findViewById(R.id.gb_new_singer_text);
        mGBParticipantText = (TextView) findViewById(R.id.gb_participant_text);
        mGBVoteText = (TextView) findViewById(R.id.gb_vote_text);

        mGBBottomLayout = (LinearLayout) findViewById(R.id.gb_bottom_layout);
        mHeaderUploadBtn = (RelativeLayout) findViewById(R.id.upload_btn);
        mHeaderUploadText = (TextView) findViewById(R.id.upload_text);

        iconSize = (int) getResources().getDimension(R.dimen.gb_icon_size);

        // Sizes come from the screen width. On a 1080 px wide screen the banner becomes 1080 by
        // 540 and each shortcut button 216 by 216.
        LoadResImage.resizeView(mBannerLayout, getData.getScreenW(), getData.getScreenW() / 2);
        LoadResImage.resizeView(mGBTopSingerBtn, getData.getScreenW() / 5, getData.getScreenW() / 5);
        LoadResImage.resizeView(mGBNewSingerBtn, getData.getScreenW() / 5, getData.getScreenW() / 5);
        LoadResImage.resizeView(mGBParticipantBtn, getData.getScreenW() / 5, getData.getScreenW() / 5);
        LoadResImage.resizeView(mGBVoteBtn, getData.getScreenW() / 5, getData.getScreenW() / 5);

        mGBTopSingerBtn.setOnClickListener(this);
        mGBNewSingerBtn.setOnClickListener(this);
        mGBParticipantBtn.setOnClickListener(this);

        // Judges cannot vote, so the vote button gets no listener and is greyed out. Everyone else
        // gets the clickable button in its normal color.
        if (saveData.getStringData("PREF_SUBROLE").equals("GB_JUDGE")) {
            mGBVoteBtn.setOnClickListener(null);
            mGBVoteBtn.setBackgroundColor(Color.GRAY);
        } else {
            mGBVoteBtn.setOnClickListener(this);
            mGBVoteBtn.setBackgroundColor(Color.parseColor("#4cd8cf"));
        }

        mTryAgain.setOnClickListener(this);
        mHeaderUploadBtn.setOnClickListener(this);
        // The button icons are sized in onGlobalLayout, which waits for the first layout pass and
        // then removes itself.
        mGBTopSingerBtn.getViewTreeObserver().addOnGlobalLayoutListener(this);

        mGBBottomLayout.removeAllViews();

        // Kept in a field because addBottomView, addBottomLoadingView and addBottomInsideView all
        // inflate with it.
        infalInflater = (LayoutInflater) getSystemService(

                Context.LAYOUT_INFLATER_SERVICE);

        // The two loads run independently. The banner load controls the header loading and
        // try-again views, and the competition list load controls the bottom area.
        goldenBellListBanner();
        goldenBellGetCompetitionList();

        // For judges the upload button text becomes the approve label, matching the branch in
        // onClick that opens the judge round selector.
        if (saveData.getStringData("PREF_SUBROLE").equals("GB_JUDGE")) {
            mHeaderUploadText.setText(R.string.gb_i_want_approve);
        }
    }

    /**
     * Inflates one category row, shows its spinner, and starts loading that category's videos into
     * it. The row is appended to the bottom area right away, and the video callback later finds
     * its children through v.
     */
    void addBottomView(final JCompetitionCategorys competitionCategory) {

        final View v = infalInflater.inflate(R.layout.item_gb_bottom_layout, null);

        final TextView mGBBottomTitle = (TextView) v.findViewById(R.id.gb_bottom_title);
        TextView mGBBottomLoadMore = (TextView) v.findViewById(R.id.gb_bottom_load_more);
        final LinearLayout layout = (LinearLayout) v.findViewById(R.id.gb_bottom_layout);
        final Button mTryAgain = (Button) v.findViewById(R.id.tryAgain);
        RelativeLayout mGBBottomTitleLayout = (RelativeLayout) v.findViewById(R.id.gb_bottom_title_layout);
        final ProgressBar mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        final RelativeLayout loadingLayout = (RelativeLayout) v.findViewById(R.id.loadingLayout);
        final LinearLayout mTryAgainLayout = (LinearLayout) v.findViewById(R.id.tryAgainLayout);

        loadingLayout.setVisibility(View.VISIBLE);
        mTryAgainLayout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        // An age range is shown only when both ages are non-zero. For example, startAge 6 and
        // endAge 12 pass the title, "6" and "12" to gb_age_between_type_2. If either age is 0,
        // only the title is shown.
        if (competitionCategory.startAge != 0 && competitionCategory.endAge != 0) {
            mGBBottomTitle.setText(getString(R.string.gb_age_between_type_2,
                    competitionCategory.title,
                    competitionCategory.startAge.toString(),
                    competitionCategory.endAge.toString()));
        } else {
            mGBBottomTitle.setText(competitionCategory.title);
        }

        // Tapping the row header opens the full video list for this category, with the title built
        // by the same age rule as the row title.
        mGBBottomTitleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(GBActivity.this, GBLoadMoreVideoActivity.class);
                intent.putExtra("competitionCategoryId", competitionCategory.id.toString());

                if (competitionCategory.startAge != 0 && competitionCategory.endAge != 0) {
                    intent.putExtra("competitionCategoryTitle",
                            getString(R.string.gb_age_between_type_2,
                                    competitionCategory.title,
                                    competitionCategory.startAge.toString(),
                                    competitionCategory.endAge.toString()));
                } else {
                    intent.putExtra("competitionCategoryTitle", competitionCategory.title);
                }

                intent.putExtra("EXTRA_GROUP_ID", groupId);
                startActivity(intent);
            }
        });

        // This retry belongs to the row, so it reloads only this category's videos, not the whole
        // list.
        mTryAgain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                loadingLayout.setVisibility(View.VISIBLE);
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                goldenBellGetGoldenBellVideoList(v, competitionCategory.id.toString());
            }

        });

        goldenBellGetGoldenBellVideoList(v, competitionCategory.id.toString());

        mGBBottomLayout.addView(v);
    }

    /**
     * Replaces the whole bottom area with one placeholder. With false it shows a spinner, as used
     * before the competition list request. With true it shows the try-again view, as used on
     * failure, timeout or a non-zero code.
     */
    void addBottomLoadingView(boolean isShowTryAgain) {

        mGBBottomLayout.removeAllViews();

        final View v = infalInflater.inflate(R.layout.item_loading_page_2, null);
        final Button mTryAgain = (Button) v.findViewById(R.id.tryAgain);
        final ProgressBar mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        final RelativeLayout loadingLayout = (RelativeLayout) v.findViewById(R.id.loadingLayout);
        final LinearLayout mTryAgainLayout = (LinearLayout) v.findViewById(R.id.tryAgainLayout);

        loadingLayout.setVisibility(View.VISIBLE);

        if (isShowTryAgain) {

            mTryAgainLayout.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);

        } else {

            mTryAgainLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }

        // Retrying from the placeholder reloads the full competition list, which puts the spinner
        // placeholder back first.
        mTryAgain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                loadingLayout.setVisibility(View.VISIBLE);
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                goldenBellGetCompetitionList();
            }

        });

        mGBBottomLayout.addView(v);
    }

    /**
     * Adds one video tile to a category row. Feed posts take priority over competition videos. If
     * a video has neither, an empty tile is still added.
     */
    void addBottomInsideView(LinearLayout mGBBottomInsideLayout, final JGoldenBellVideo goldenBellVideo) {

        final View v = infalInflater.inflate(R.layout.item_new_upload, null);

        ImageView mGBIcon = (ImageView) v.findViewById(R.id.gb_icon);
        TextView mGBName = (TextView) v.findViewById(R.id.gb_name);
        TextView mGBTotalLike = (TextView) v.findViewById(R.id.gb_total_like);
        LinearLayout mGBVideoLayout = (LinearLayout) v.findViewById(R.id.video_layout);

        // Tiles are a quarter of the screen width. On a 1080 px screen the image is 270 by 270,
        // and the same 270 is appended to the image URL as "/270".
        LoadResImage.resizeView(mGBVideoLayout, getData.getScreenW() / 4, 0);
        LoadResImage.resizeView(mGBIcon, getData.getScreenW() / 4, getData.getScreenW() / 4);

        // Uses only the first media item of the feed post for the thumbnail, and shows its message
        // and like count.
        if (goldenBellVideo.socialFeed != null) {

            Glide.with(this)
                    .load(Service.getImageUrl(goldenBellVideo.socialFeed.medias.get(0).mediaUrl) + "/" + getData.getScreenW() / 4)
                    .placeholder(R.mipmap.place_holder_pages)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideRoundTransform(this, 10))
                    .into(mGBIcon);

            mGBName.setText(goldenBellVideo.socialFeed.message);
            mGBTotalLike.setText(goldenBellVideo.socialFeed.likeCount.toString());
            mGBIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The post is handed to the comment screen through getData.socialFeed rather
                    // than through intent extras, so it must be set before startActivity.
                    getData.socialFeed = goldenBellVideo.socialFeed;
                    startActivity(new Intent(GBActivity.this, GBVideoCommentActivity.class));
                }
            });

        } else if (goldenBellVideo.jCompetitionVideo != null) {

            Glide.with(this)
                    .load(Service.getImageUrl(goldenBellVideo.jCompetitionVideo.videoFile.mediaUrl) + "/" + getData.getScreenW() / 4)
                    .placeholder(R.mipmap.place_holder_pages)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideRoundTransform(this, 10))
                    .into(mGBIcon);

            mGBName.setText(goldenBellVideo.jCompetitionVideo.videoName);
            mGBTotalLike.setText("0");
            mGBIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        mGBBottomInsideLayout.addView(v);
    }

    /**
     * Rebuilds the indicator from mViewLists: one line per banner, all drawn inactive first, then
     * the first one highlighted. Tapping a line jumps the pager to that position.
     */
    void bannerControl() {

        dotImage = new View[mViewLists.size()];

        mIndicator.removeAllViews();

        for (int i = 0; i < mViewLists.size(); i++) {

            LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_intro_lines, null);
            mIndicator.addView(view);
        }

        for (int i = 0; i < mViewLists.size(); i++) {

            final int num = i;

            dotImage[i] = new View(this);
            dotImage[i] = mIndicator.getChildAt(i).findViewById(R.id.viewLine);
            dotImage[i].setBackgroundColor(Color.parseColor("#4A4F57"));

            mIndicator.getChildAt(i).findViewById(R.id.click)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            mViewPager.setCurrentItem(num);
                        }
                    });
        }

        // When there are no banners the array is empty and no line is highlighted.
        if (dotImage.length != 0) {

            dotImage[0] = mIndicator.getChildAt(0).findViewById(R.id.viewLine);
            dotImage[0].setBackgroundColor(Color.parseColor("#F0F3F7"));

            mIndicator.getChildAt(0).findViewById(R.id.click)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            mViewPager.setCurrentItem(0);
                        }
                    });
        }
    }

    /**
     * Loads the banners for the group and, on success, rebuilds the carousel and starts
     * auto-advance. Every reply path calls stopAPICountDownTimer. The action passed to
     * startAPICountDownTimer shows the header try-again view.
     */
    void goldenBellListBanner() {

        getData.startAPICountDownTimer(new MyAction() {

            @Override
            public void onSuccess() {
                super.onSuccess();

                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });

        Service.goldenBellListBanner(groupId, new DataHandler<JBannerCover>(JBannerCover.class) {

            @Override
            public void onSuccess(JBannerCover data) {

                // A code of 0 with an empty banner list hides the loading view and leaves the
                // pager as it was. Only a non-zero code or a failure shows try again.
                if (data.code == 0) {

                    if (data.jBanners.size() != 0) {

                        // Every banner gets its view inflated in advance, and MyAdapter reuses
                        // these same views as the pager pages.
                        mViewLists.clear();

                        for (JBanner banner : data.jBanners) {

                            View view = getLayoutInflater().inflate(R.layout.layout_gb_banner, null);
                            mViewLists.add(new BannerViewModel(view, banner));
                        }

                        // The indicator must be rebuilt before the adapter and page listener are
                        // set, because onPageSelected indexes dotImage by position.
                        bannerControl();

                        mViewPager.setAdapter(new MyAdapter());
                        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                            @Override
                            public void onPageScrolled(int mPosition, float v,
                                                       int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {

                                // Colors every line inactive, then marks the selected one.
                                for (int i = 0; i < mViewLists.size(); i++) {

                                    dotImage[i].setBackgroundColor(Color
                                            .parseColor("#917e74"));
                                }
                                dotImage[position].setBackgroundColor(Color
                                        .parseColor("#ffffff"));

                                // Restarting the timer gives every page a full three seconds,
                                // including pages reached by swiping or by tapping an indicator
                                // line.
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                    countDownTimer = null;
                                }
                                bannerAutoRun();

                                currentBanner = position;
                            }

                            @Override
                            public void onPageScrollStateChanged(int i) {

                            }
                        });

                        bannerAutoRun();
                    }

                    // The loading view is hidden for any code 0 reply, with or without banners.
                    loadingLayout.setVisibility(View.GONE);

                } else {

                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }

                getData.stopAPICountDownTimer();
            }

            @Override
            public void onFailure(Throwable throwable) {

                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);

                getData.stopAPICountDownTimer();
            }
        });
    }

    /**
     * Puts up a spinner placeholder, then loads the group's competition categories and adds one
     * row per category.
     */
    void goldenBellGetCompetitionList() {

        addBottomLoadingView(false);

        getData.startAPICountDownTimer(new MyAction() {

            @Override
            public void onSuccess() {
                super.onSuccess();

                addBottomLoadingView(true);
            }
        });

        Service.goldenBellGetCompetitionList(groupId, null,
                new DataHandler<JCompetitionCategorysCover>(JCompetitionCategorysCover.class) {
                    @Override
                    public void onSuccess(JCompetitionCategorysCover data) {

                        // On code 0 the placeholder is cleared first. If the list is empty, the
                        // bottom area simply stays blank.
                        if (data.code == 0) {

                            mGBBottomLayout.removeAllViews();

                            if (data.jCompetitionCategorys.size() != 0) {

                                // Only the shared list is filtered: it keeps the "CATEGORY"
                                // entries, but a row is still built for every entry, whatever its
                                // displayType.
                                getData.competitionCategorysList.clear();

                                for (JCompetitionCategorys competitionCategory : data.jCompetitionCategorys) {

                                    if (competitionCategory.displayType.equals("CATEGORY")) {
                                        getData.competitionCategorysList.add(competitionCategory);
                                    }

                                    addBottomView(competitionCategory);
                                }
                            }

                        } else {

                            addBottomLoadingView(true);
                        }

                        getData.stopAPICountDownTimer();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {

                        addBottomLoadingView(true);
                        getData.stopAPICountDownTimer();
                    }
                }
        );
    }

    /**
     * Fills one category row with its approved videos. v is the row view, so each state change
     * looks up that row's own loading, spinner and try-again views by id.
     */
    void goldenBellGetGoldenBellVideoList(final View v, final String categoryId) {

        getData.startAPICountDownTimer(new MyAction() {

            @Override
            public void onSuccess() {
                super.onSuccess();

                v.findViewById(R.id.tryAgainLayout).setVisibility(View.VISIBLE);
                v.findViewById(R.id.progressBar1).setVisibility(View.GONE);
            }

        });

        Service.goldenBellGetCompetitionApprovalVideoList(groupId, null, 0, 0, categoryId,
                new DataHandler<JGoldenBellVideoCover>(JGoldenBellVideoCover.class) {
                    @Override
                    public void onSuccess(JGoldenBellVideoCover data) {

                        if (data.code == 0) {

                            // An empty list on code 0 still hides the loading view and leaves the
                            // row with no tiles.
                            if (data.jGoldenBellVideo.size() != 0) {

                                for (JGoldenBellVideo goldenBellVideo : data.jGoldenBellVideo) {

                                    addBottomInsideView((LinearLayout) v.findViewById(R.id.gb_bottom_layout), goldenBellVideo);
                                }
                            }

                            v.findViewById(R.id.loadingLayout).setVisibility(View.GONE);

                        } else {

                            v.findViewById(R.id.tryAgainLayout).setVisibility(View.VISIBLE);
                            v.findViewById(R.id.progressBar1).setVisibility(View.GONE);
                        }

                        getData.stopAPICountDownTimer();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {

                        v.findViewById(R.id.tryAgainLayout).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.progressBar1).setVisibility(View.GONE);
                        getData.stopAPICountDownTimer();
                    }
                }
        );
    }

    /**
     * Index of the banner on screen. onPageSelected sets it, and the timer advances it.
     */
    int currentBanner;

    /**
     * Starts a three-second countdown whose finish moves the pager one page ahead. onTick does
     * nothing, so only onFinish matters.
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

                // The timer is cleared and a new one started before the pager moves.
                // setCurrentItem then fires onPageSelected, which replaces that timer again and
                // stores the position.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }

                bannerAutoRun();

                // Wraps past the last banner. With 3 banners, index 2 becomes 3, which is greater
                // than 2, so it resets to 0. It is only reached after at least one banner has
                // loaded.
                currentBanner++;
                if (currentBanner > mViewLists.size() - 1) {
                    currentBanner = 0;
                }

                mViewPager.setCurrentItem(currentBanner);
            }
        }.start();
    }

    /**
     * Handles the shortcut buttons, the upload button and the header try-again button.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // The three listing buttons open the same screen and differ only in the "sequence"
            // extra: TOP, NEW or NEW_USER.
            case R.id.gb_top_singer_btn:

                Intent intent = new Intent(GBActivity.this, GBPagesListingActivity.class);
                intent.putExtra("sequence", "TOP");
                intent.putExtra("EXTRA_GROUP_ID", groupId);
                startActivity(intent);
                break;

            case R.id.gb_new_singer_btn:

                intent = new Intent(GBActivity.this, GBPagesListingActivity.class);
                intent.putExtra("sequence", "NEW");
                intent.putExtra("EXTRA_GROUP_ID", groupId);
                startActivity(intent);
                break;

            case R.id.gb_participant_btn:

                intent = new Intent(GBActivity.this, GBPagesListingActivity.class);
                intent.putExtra("sequence", "NEW_USER");
                intent.putExtra("EXTRA_GROUP_ID", groupId);
                startActivity(intent);
                break;

            case R.id.gb_vote_btn:

                intent = new Intent(GBActivity.this, GBVotingCategoryActivity.class);
                intent.putExtra("EXTRA_GROUP_ID", groupId);
                startActivity(intent);
                break;

            // The role decides the target. Judges go to the round selector, contestants go to
            // video submission for their page, and anyone else is first asked to confirm switching
            // to a competition user.
            case R.id.upload_btn:

                if (saveData.getStringData("PREF_SUBROLE").equals("GB_JUDGE")) {

                    startActivity(new Intent(this, GBJudgeRoundSelectorActivity.class));

                } else if (saveData.getStringData("PREF_SUBROLE").equals("GB_CONTESTANTS")) {

                    intent = new Intent(this, GBSubmitVideoCategoryActivity.class);
                    intent.putExtra("EXTRA_PAGE_ID", pagesId);
                    intent.putExtra("EXTRA_GROUP_ID", groupId);

                    startActivity(intent);
                } else {

                    DialogValidation.showDialog(GBActivity.this, R.string.gb_confirm_change_to_gb_type, new MyAction() {

                        @Override
                        public void onSuccess() {
                            super.onSuccess();

                            changeToCompetitionUser();
                        }
                    });
                }

                break;

            // This try-again button belongs to the header loading layout, so it reloads only the
            // banners.
            case R.id.tryAgain:

                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                goldenBellListBanner();
                break;
        }
    }

    /**
     * Gives each shortcut label its top icon at iconSize by iconSize. setCompoundDrawables draws
     * at the bounds already set on the drawable, so setBounds must come first.
     */
    @Override
    public void onGlobalLayout() {

        Drawable img = getResources().getDrawable(R.mipmap.ic_gb_top_singer);
        img.setBounds(0, 0, iconSize, iconSize);
        mGBTopSingerText.setCompoundDrawables(null, img, null, null);

        img = getResources().getDrawable(R.mipmap.ic_gb_new_singer);
        img.setBounds(0, 0, iconSize, iconSize);
        mGBNewSingerText.setCompoundDrawables(null, img, null, null);

        img = getResources().getDrawable(R.mipmap.ic_gb_participant);
        img.setBounds(0, 0, iconSize, iconSize);
        mGBParticipantText.setCompoundDrawables(null, img, null, null);

        img = getResources().getDrawable(R.mipmap.ic_gb_vote_page);
        img.setBounds(0, 0, iconSize, iconSize);
        mGBVoteText.setCompoundDrawables(null, img, null, null);

        // Removing the listener makes this run only once, after the first layout pass.
        mGBTopSingerBtn.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * Asks the server to turn the current user into a competition user, saves the returned golden
     * bell data, and opens video submission. Without a network connection it only shows the
     * no-internet dialog.
     */
    void changeToCompetitionUser() {

        if (!InternetChecking.isNetworkAvailable(this)) {

            getData.noInternetDialog.show();

        } else {

            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();

                    DialogValidation.showOneButtonDialog(GBActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });

            // The loading dialog is dismissed on every reply path and in the timer action.
            DialogValidation.loadingShow(this);

            Service.changeToCompetitionUser(saveData.getStringData("PREF_USER_ID"), new DataHandler<UserCovers>(UserCovers.class) {

                @Override
                public void onSuccess(UserCovers data) {

                    if (data.code == 0) {

                        // Without a page in the reply, the previously stored
                        // PREF_GOLDEN_BELL_PAGE_ID stays and is sent to the submit screen.
                        if (data.user.goldenBellUserPage != null) {

                            SaveData.saveStringData("PREF_GOLDEN_BELL_PAGE_ID", String.valueOf(data.user.goldenBellUserPage.id));
                        }

                        try {

                            // If reading or saving the length throws, "20" is stored instead.
                            SaveData.saveStringData("PREF_GOLDEN_BELL_VIDEO_LENGTH", String.valueOf(data.user.goldenBellVideoLength));
                        } catch (Exception ignore) {

                            SaveData.saveStringData("PREF_GOLDEN_BELL_VIDEO_LENGTH", "20");
                        }

                        // Storing the new role means that later role checks, such as the upload
                        // button, take the contestant path.
                        saveData.saveStringData("PREF_SUBROLE", data.user.role);

                        Intent intent = new Intent(GBActivity.this, GBSubmitVideoCategoryActivity.class);
                        intent.putExtra("EXTRA_PAGE_ID", saveData.getStringData("PREF_GOLDEN_BELL_PAGE_ID"));
                        intent.putExtra("EXTRA_GROUP_ID", groupId);
                        startActivity(intent);

                    } else {

                        DialogValidation.showOneButtonDialog(GBActivity.this, R.string.unable_to_connect);
                    }

                    getData.stopAPICountDownTimer();

                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    System.out.println("data error= " + throwable);

                    getData.stopAPICountDownTimer();

                    DialogValidation.showOneButtonDialog(GBActivity.this, R.string.unable_to_connect);

                    DialogValidation.loadingDismiss();
                }
            });
        }
    }

    /**
     * Keeps the menu in a field for onResume and updateFav. Item 0 is the one that carries the
     * like icon: it is hidden for contestants and judges, and otherwise its icon reflects isFav.
     * Item 1 is visible only to judges.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gb_activity_menu_button, menu);

        this.menu = menu;

        if (saveData.getStringData("PREF_SUBROLE").equals("GB_CONTESTANTS")
                || saveData.getStringData("PREF_SUBROLE").equals("GB_JUDGE")) {

            if (saveData.getStringData("PREF_SUBROLE").equals("GB_CONTESTANTS")) {

                menu.getItem(0).setVisible(false);
            } else {

                menu.getItem(0).setVisible(false);
            }

        } else {

            if (!isFav) {
                menu.getItem(0).setIcon(R.mipmap.ic_gb_actionbar_like);
            } else {
                menu.getItem(0).setIcon(R.mipmap.ic_gb_actionbar_liked);
            }
        }

        if (saveData.getStringData("PREF_SUBROLE").equals("GB_JUDGE")) {
            menu.getItem(1).setVisible(true);
        } else {
            menu.getItem(1).setVisible(false);
        }

        return true;
    }

    /**
     * Any item that is not listed, including the home/up button, closes the screen. Every item
     * counts as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.like_btn:

                updateFav(groupId);
                break;

            case R.id.judge:

                startActivity(new Intent(this, GBJudgeRoundSelectorActivity.class));
                break;

            case R.id.hierachy:

                Intent intent = new Intent(this, GBHierachyCategoryActivity.class);
                intent.putExtra("EXTRA_GROUP_ID", groupId);
                startActivity(intent);
                break;

            default:

                finish();
                break;
        }

        return true;
    }

    /**
     * Toggles the like on the group. The icon and isFav change only after the server answers with
     * code 0, never optimistically.
     */
    void updateFav(String groupId) {

        if (!InternetChecking.isNetworkAvailable(this)) {

            getData.noInternetDialog.show();

        } else {

            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();

                    DialogValidation.loadingDismiss();

                    DialogValidation.showOneButtonDialog(GBActivity.this, R.string.unable_to_connect);
                }
            });

            DialogValidation.loadingShow(this);

            Service.updateLikePage(groupId, new DataHandler<Transporter>(Transporter.class) {

                @Override
                public void onSuccess(Transporter data) {

                    switch (data.code) {
                        case 0:
                            if (isFav) {

                                isFav = false;
                                menu.getItem(0).setIcon(R.mipmap.ic_gb_actionbar_like);
                            } else {

                                isFav = true;
                                menu.getItem(0).setIcon(R.mipmap.ic_gb_actionbar_liked);
                            }

                            // Tells other screens that the like state changed.
                            Intent intent = new Intent();
                            intent.setAction("ACTION_UPDATE_FAV");
                            sendBroadcast(intent);
                            break;

                        default:
                            DialogValidation.showOneButtonDialog(GBActivity.this, R.string.unable_to_connect);
                            break;
                    }

                    getData.stopAPICountDownTimer();

                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {

                    getData.stopAPICountDownTimer();

                    DialogValidation.loadingDismiss();
                    DialogValidation.showOneButtonDialog(GBActivity.this, R.string.unable_to_connect);
                }
            });
        }
    }

    /**
     * Serves the views made in advance in mViewLists as pager pages. The page object is the view
     * itself, so identity decides isViewFromObject.
     */
    class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {

            return mViewLists.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {

            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The stored view is added back to the container each time its page is created, and
            // destroyItem removes it again.
            View v = mViewLists.get(position).mView;

            final JBanner banner = mViewLists.get(position).banner;

            ImageView mBanner = (ImageView) v.findViewById(R.id.icon);
            mBanner.setScaleType(ImageView.ScaleType.CENTER_CROP);

            Glide.with(GBActivity.this)
                    .load(Service.getImageUrl(banner.picture.mediaUrl))
                    .placeholder(android.R.color.transparent)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(mBanner);

            mBanner.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Only "URL" banners do anything: they open the in-app browser with
                    // banner.value. A null type makes the string switch throw, and the catch
                    // absorbs it.
                    try {

                        switch (banner.type) {

                            case "URL":

                                Intent i = new Intent(GBActivity.this, CustomBrowserActivity.class);
                                i.putExtra("url", banner.value);
                                i.putExtra("title", "");
                                startActivity(i);
                                break;

                            case "GROUP":
                            default:
                                break;
                        }
                    } catch (Exception ignore) {

                    }
                }

            });

            ((ViewPager) container).addView(v);
            return v;
        }
    }

    /**
     * Pairs an inflated banner view with the banner data it displays.
     */
    class BannerViewModel {

        View mView;
        JBanner banner;

        public BannerViewModel(View v, JBanner banner) {

            this.mView = v;
            this.banner = banner;
        }
    }

    /**
     * Field initializers run before onCreate, so this list already exists when the banner callback
     * first clears it.
     */
    private List<BannerViewModel> mViewLists = new ArrayList<BannerViewModel>();
}
