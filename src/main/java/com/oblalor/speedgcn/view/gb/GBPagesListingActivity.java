/*
 * Shows a group's contestants in a grid with the first result promoted to a header. Results load
 * 20 at a time from Service.goldenBellListContestants, and more are added when the user scrolls to
 * the end. The "sequence" extra picks one of two paths: TOP and NEW use the video list
 * (JCompetitionVideosCover, adapter, arrayList), and any other value uses the page list
 * (JPagesCover, adapterByOther, arrayListByOther). A first load resets the page counter and bumps
 * requestGeneration, so load-more responses from an earlier load are dropped. A tap on an item or
 * the header stores the selection in getData and opens a comment, page or timeline screen. The
 * search menu sets currentKeyword and restarts from page 1.
 */
package com.oblalor.speedgcn.view.gb;

import android.content.Context;
import android.content.Intent;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.GridViewWithHeaderAndFooter;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JCompetitionVideos;
import com.oblalor.speedgcn.model.json.JCompetitionVideosCover;
import com.oblalor.speedgcn.model.json.JPages;
import com.oblalor.speedgcn.model.json.JPagesCover;
import com.oblalor.speedgcn.view.gb.page.GBPagesListingByOtherAdapter;
import com.oblalor.speedgcn.view.gb.page.GBUserTimelineActivity;
import com.oblalor.speedgcn.view.gb.page.MyGBPageDetailActivity;
import com.oblalor.speedgcn.view.page.MyAdminPageActivity;
import com.oblalor.speedgcn.view.socialfeed.home.UserTimelineActivity;

import java.util.ArrayList;

/**
 * The activity is its own click listener for the search button, the footer retry text and the
 * full-screen retry button, and onClick routes each one by view id.
 */
public class GBPagesListingActivity extends MyActivity implements View.OnClickListener {
  /**
   * The search text sent with every list request; it stays null until the user submits a search,
   * and closing the search resets it to an empty string.
   */
  String                           currentKeyword;
  GridViewWithHeaderAndFooter      mGridView;
  Button                           mTryAgain;
  LinearLayout                     mTryAgainLayout;
  ProgressBar                      mProgressBar;
  RelativeLayout                   loadingLayout;
  //GRID HEADER
  View                             mHeader;
  ImageView                        mGBIcon;
  TextView                         mGBName, mGBTotalFans, mGBTotalLike;
  //GRID FOOTER
  View                             mFooter;
  LinearLayout                     mLoadingLayout;
  TextView                         mLoadMoreTryAgain;
  //SEARCH
  SearchView                       mSearchView;
  EditText                         mSearch;
  ImageView                        mSearchBtn;
  /**
   * Search UI state: 0 means the search field is hidden and Back finishes the activity, and 1
   * means the field is open and Back closes it and reloads without a keyword.
   */
  int                              currentSearchStatus;

  GBPagesListingAdapter            adapter;
  GBPagesListingByOtherAdapter     adapterByOther;
  /**
   * Backing list for adapterByOther, used when sequence is neither TOP nor NEW; it holds every
   * result except the first, which goes into the header.
   */
  ArrayList<JPages>                arrayListByOther = new ArrayList<>();
  /**
   * Backing list for adapter in the TOP and NEW modes; as with arrayListByOther, the first
   * contestant of the first page is shown in the header, not here.
   */
  ArrayList<JCompetitionVideos>    arrayList = new ArrayList<>();
  /**
   * Next page number to request; each first load sets it to 1, and each successful response adds
   * one.
   */
  int                              page = 1;
  /**
   * Page size sent to the service; currentSize grows by this amount per page to decide whether
   * another page may exist.
   */
  final int                        length = 20;
  String                           groupId, competitionCategoryId, sequence;
  /**
   * Running count of items requested so far (20 after the first page, 40 after the second),
   * compared against the list size to detect the last page.
   */
  int                              currentSize = 0;
  /**
   * Guards the scroll listener so only one load-more request runs at a time; it is cleared before
   * loadMore starts and set again only when a full page arrives.
   */
  boolean                          loadAgain = true;
  /**
   * Incremented by each first load; load-more calls capture it and ignore replies whose captured
   * value no longer matches, so a page fetched before a search or retry is not appended to the new
   * list.
   */
  int                              requestGeneration;
  String                           competitionCategoryTitle = "";
  private int                      lastVisibleIndex;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme has to be set before super.onCreate, so that it applies to the views inflated
    // afterwards.
    setTheme(R.style.Theme_Example_No_ActionBar);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_top_singer);

    // All four extras come from the launching Intent; sequence must be present, because the switch
    // statements below call on it directly.
    groupId = getIntent().getStringExtra("EXTRA_GROUP_ID");
    competitionCategoryId = getIntent().getStringExtra("competitionCategoryId");
    competitionCategoryTitle = getIntent().getStringExtra("competitionCategoryTitle");
    sequence = getIntent().getStringExtra("sequence");

    //ACTIONBAR
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    TextView mActionBarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // A null title is passed so that the custom toolbar_title TextView, set in the switch below,
    // is the visible title.
    setActionBarTitle(null);

    switch(sequence){
      case "TOP":
        mActionBarTitle.setText(getString(R.string.gb_top_singer));
        break;
      case "NEW":
        mActionBarTitle.setText(getString(R.string.gb_new_singer));
        break;
      default:
        mActionBarTitle.setText(getString(R.string.gb_participant));
        break;
    }

    mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridview);
    mTryAgain = (Button) findViewById(R.id.tryAgain);
    mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
    mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
    loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
    // TOP uses its own header layout; every other mode shares item_gb_pages_listing, and both are
    // expected to contain the gb_icon, gb_name, gb_total_fans and gb_total_like views.
    switch(sequence){
      case "TOP":
        mHeader = View.inflate(this, R.layout.item_gb_pages_listing_type_top, null);
        break;
      default:
        mHeader = View.inflate(this, R.layout.item_gb_pages_listing, null);
        break;
    }
      mGBIcon = (ImageView) mHeader.findViewById(R.id.gb_icon);
      mGBName = (TextView) mHeader.findViewById(R.id.gb_name);
      mGBTotalFans = (TextView) mHeader.findViewById(R.id.gb_total_fans);
      mGBTotalLike = (TextView) mHeader.findViewById(R.id.gb_total_like);
      mFooter = View.inflate(this, R.layout.footer_load_more, null);
      mLoadingLayout = (LinearLayout) mFooter.findViewById(R.id.loading_layout);
      mLoadMoreTryAgain = (TextView) mFooter.findViewById(R.id.loadmore_tryagain);
      // The full-screen loading overlay shows at once, and the footer's spinner and retry text
      // stay hidden until a load-more starts.
      loadingLayout.setVisibility(View.VISIBLE);
      mLoadingLayout.setVisibility(View.GONE);
      mLoadMoreTryAgain.setVisibility(View.GONE);


    // The header image is sized to the full screen width and a third of the screen height; for
    // example, a 1080x1920 screen gives a 1080x640 image.
    LoadResImage.resizeImageView(mGBIcon, getData.getScreenW(), getData.getScreenH() / 3);

    // Both adapters are created up front, but only one is attached to the grid, chosen by sequence
    // in the first-load method.
    adapter = new GBPagesListingAdapter(this, arrayList, sequence);
    adapterByOther = new GBPagesListingByOtherAdapter(this, arrayListByOther, sequence);
    mTryAgain.setOnClickListener(this);
    mLoadMoreTryAgain.setOnClickListener(this);
    // Grid positions are offset by 2 from list indices, so a tap at position 2 opens element 0;
    // any exception, such as an out-of-range index, is caught and logged instead of crashing.
    mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch(sequence){
          case "TOP":
            try{
              // In TOP mode, an item is a video post: the whole socialFeed is handed over through
              // getData, and the comment screen is opened.
              getData.socialFeed = arrayList.get(position-2).socialFeed;
              startActivity(new Intent(GBPagesListingActivity.this, GBVideoCommentActivity.class));
            }
            catch(Exception e){
              MyApplication.printLog("Error = "+e.toString());
              e.printStackTrace();
            }
            break;
          case "NEW":
            try{
              // In NEW mode, the item's page is stored in getData.pages before the target screen
              // is chosen, so the next screen can read it.
              getData.pages = arrayList.get(position - 2).socialFeed.page;
              Intent intent = null;
              // Routing for NEW mode: if the current user owns the page, or has a non-null
              // memberType on it, the management screens open; otherwise the timeline screens
              // open. A non-blank pageType selects the GB variant of each pair.
              if (arrayList.get(position - 2).socialFeed.page.users.userID.equals(SaveData.getStringData("PREF_USER_ID"))) {
                if (arrayList.get(position - 2).socialFeed.page.pageType != null && arrayList.get(position - 2).socialFeed.page.pageType.trim().length() != 0) {
                  intent = new Intent(GBPagesListingActivity.this, MyGBPageDetailActivity.class);
                } else {
                  intent = new Intent(GBPagesListingActivity.this, MyAdminPageActivity.class);
                }
              } else if (arrayList.get(position - 2).socialFeed.page.userPermission != null && arrayList.get(position - 2).socialFeed.page.userPermission.memberType != null) {
                if (arrayList.get(position - 2).socialFeed.page.pageType != null && arrayList.get(position - 2).socialFeed.page.pageType.trim().length() != 0) {
                  intent = new Intent(GBPagesListingActivity.this, MyGBPageDetailActivity.class);
                } else {
                  intent = new Intent(GBPagesListingActivity.this, MyAdminPageActivity.class);
                }
              } else {
                if (arrayList.get(position - 2).socialFeed.page.pageType != null && arrayList.get(position - 2).socialFeed.page.pageType.trim().length() != 0) {
                  intent = new Intent(GBPagesListingActivity.this, GBUserTimelineActivity.class);
                } else {
                  intent = new Intent(GBPagesListingActivity.this, UserTimelineActivity.class);
                }
              }
              // The page id and account name go along as string extras; String.valueOf turns a
              // missing name into the text "null" rather than failing.
              intent.putExtra("EXTRA_PAGE_ID", String.valueOf(arrayList.get(position - 2).socialFeed.page.id));
              intent.putExtra("EXTRA_PAGE_NAME", String.valueOf(arrayList.get(position - 2).socialFeed.page.accountName));
              startActivity(intent);
            }
            catch(Exception e){
              MyApplication.printLog("Error = "+e.toString());
              e.printStackTrace();
            }
            break;
          default:
            try {
              // In other modes each item is already a JPages, so the same owner, member and
              // visitor routing is applied to it directly, not through socialFeed.page.
              getData.pages = arrayListByOther.get(position - 2);
              Intent intent = null;
              if (arrayListByOther.get(position - 2).users.userID.equals(SaveData.getStringData("PREF_USER_ID"))) {
                if (arrayListByOther.get(position - 2).pageType != null && arrayListByOther.get(position - 2).pageType.trim().length() != 0) {
                  intent = new Intent(GBPagesListingActivity.this, MyGBPageDetailActivity.class);
                } else {
                  intent = new Intent(GBPagesListingActivity.this, MyAdminPageActivity.class);
                }
              } else if (arrayListByOther.get(position - 2).userPermission != null && arrayListByOther.get(position - 2).userPermission.memberType != null) {
                if (arrayListByOther.get(position - 2).pageType != null && arrayListByOther.get(position - 2).pageType.trim().length() != 0) {
                  intent = new Intent(GBPagesListingActivity.this, MyGBPageDetailActivity.class);
                } else {
                  intent = new Intent(GBPagesListingActivity.this, MyAdminPageActivity.class);
                }
              } else {
                if (arrayListByOther.get(position - 2).pageType != null && arrayListByOther.get(position - 2).pageType.trim().length() != 0) {
                  intent = new Intent(GBPagesListingActivity.this, GBUserTimelineActivity.class);
                } else {
                  intent = new Intent(GBPagesListingActivity.this, UserTimelineActivity.class);
                }
              }
              intent.putExtra("EXTRA_PAGE_ID", String.valueOf(arrayListByOther.get(position - 2).id));
              intent.putExtra("EXTRA_PAGE_NAME", String.valueOf(arrayListByOther.get(position - 2).accountName));
              startActivity(intent);
            }
            catch(Exception e){
              MyApplication.printLog("Error = "+e.toString());
              e.printStackTrace();
            }
            break;
        }
      }
    });
    // TOP and NEW load from the video endpoint, and all other sequences load from the pages
    // endpoint; both use the same service call but parse the result into different types.
    switch(sequence){
      case "TOP":
        goldenBellGetGoldenBellVideoList();
        break;
      case "NEW":
        goldenBellGetGoldenBellVideoList();
        break;
      default:
        goldenBellGetGoldenBellVideoListByOther();
        break;
    }
  }

  /**
   * Starts a fresh load for TOP and NEW: it attaches header, footer and adapter, resets page to 1,
   * and replaces arrayList with the first page. The scroll-driven loadMore is armed only if that
   * page came back full.
   */
  void goldenBellGetGoldenBellVideoList(){
    // Adding the header can be repeated when a search or retry reloads the list; any exception is
    // caught and printed, so the load still goes ahead.
    try{mGridView.addHeaderView(mHeader);}catch(Exception e){e.printStackTrace();}
    // The footer is removed before it is added, so a reload that had removed it after a short last
    // page gets it back exactly once.
    try{mGridView.removeFooterView(mFooter);mGridView.addFooterView(mFooter);}catch (Exception e){}
    mGridView.setAdapter(adapter);
    loadingLayout.setVisibility(View.VISIBLE);
    mTryAgainLayout.setVisibility(View.GONE);
    mProgressBar.setVisibility(View.VISIBLE);
    // Resetting page and bumping requestGeneration together makes any loadMore reply still in
    // flight count as stale.
    page = 1;
    requestGeneration++;
    // The action given to the API timer shows the full-screen retry button and hides the spinner
    // when it fires; the response handlers below call stopAPICountDownTimer.
    getData.startAPICountDownTimer(new MyAction(){
      @Override
      public void onSuccess() {
        super.onSuccess();
        mTryAgainLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
      }
    });
    // Requests the first page with the current keyword; the handler runs the UI updates below
    // directly on its callback.
    Service.goldenBellListContestants(groupId, currentKeyword, page, length, sequence, new DataHandler<JCompetitionVideosCover>(JCompetitionVideosCover.class) {
      @Override
      public void onSuccess(final JCompetitionVideosCover data) {
        // A code of 0 means success; any other code leaves the old list in place and shows the
        // retry button.
        if (data.code == 0) {
          // The list is cleared only once a good response arrives, so a failed reload still shows
          // the previous results.
          arrayList.clear();
          page++;
          //HEADER
          if(data.jGoldenBellContestants.size() != 0)
            mHeader.setVisibility(View.VISIBLE);
          else
            mHeader.setVisibility(View.GONE);
          // Index 0 fills the header instead of the grid, so a full page of 20 adds only 19 grid
          // items.
          for(int i=0; i < data.jGoldenBellContestants.size(); i++){
            if(i != 0)
              arrayList.add(data.jGoldenBellContestants.get(i));
            else {
              // In TOP, the header shows the first post's first media image, its message and its
              // like count, and hides the fan count. In NEW, it shows the page's account image,
              // name, member count and like count.
              switch (sequence){
                case "TOP":
                  mGBTotalFans.setVisibility(View.GONE);
                  Glide
                    .with(GBPagesListingActivity.this)
                    .load(Service.getImageUrl(data.jGoldenBellContestants.get(0).socialFeed.medias.get(0).mediaUrl))
                      .placeholder(R.mipmap.place_holder_pages)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideRoundTransform(GBPagesListingActivity.this, 10))
                    .into(mGBIcon);
                  mGBName.setText(data.jGoldenBellContestants.get(0).socialFeed.message);
                  mGBTotalLike.setText(String.valueOf(data.jGoldenBellContestants.get(0).socialFeed.likeCount));
                  // The header click reads from the captured response, not from arrayList, because
                  // the first contestant is never added to the list.
                  mHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      try{
                        getData.socialFeed = data.jGoldenBellContestants.get(0).socialFeed;
                        startActivity(new Intent(GBPagesListingActivity.this, GBVideoCommentActivity.class));
                      }
                      catch(Exception e){
                        e.printStackTrace();
                      }
                    }
                  });
                  break;
                case "NEW":
                  mGBTotalFans.setVisibility(View.VISIBLE);
                  Glide
                    .with(GBPagesListingActivity.this)
                    .load(Service.getImageUrl(data.jGoldenBellContestants.get(0).socialFeed.page.accountImage))
                      .placeholder(R.mipmap.place_holder_pages)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideRoundTransform(GBPagesListingActivity.this, 10))
                    .into(mGBIcon);
                  mGBName.setText(data.jGoldenBellContestants.get(0).socialFeed.page.accountName);
                  mGBTotalFans.setText(getString(R.string.gb_total_fans, String.valueOf(data.jGoldenBellContestants.get(0).socialFeed.page.memberCount)));
                  mGBTotalLike.setText(String.valueOf(data.jGoldenBellContestants.get(0).socialFeed.page.likeCount));
                  // This header click uses the same owner, member and visitor routing as a NEW
                  // grid item, applied to the first contestant's page; any exception is silently
                  // ignored.
                  mHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      try {
                        getData.pages = data.jGoldenBellContestants.get(0).socialFeed.page;
                        Intent intent = null;
                        if (data.jGoldenBellContestants.get(0).socialFeed.page.users.userID.equals(SaveData.getStringData("PREF_USER_ID"))) {
                          if (data.jGoldenBellContestants.get(0).socialFeed.page.pageType != null && data.jGoldenBellContestants.get(0).socialFeed.page.pageType.trim().length() != 0) {
                            intent = new Intent(GBPagesListingActivity.this, MyGBPageDetailActivity.class);
                          } else {
                            intent = new Intent(GBPagesListingActivity.this, MyAdminPageActivity.class);
                          }
                        } else if (data.jGoldenBellContestants.get(0).socialFeed.page.userPermission != null && data.jGoldenBellContestants.get(0).socialFeed.page.userPermission.memberType != null) {
                          if (data.jGoldenBellContestants.get(0).socialFeed.page.pageType != null && data.jGoldenBellContestants.get(0).socialFeed.page.pageType.trim().length() != 0) {
                            intent = new Intent(GBPagesListingActivity.this, MyGBPageDetailActivity.class);
                          } else {
                            intent = new Intent(GBPagesListingActivity.this, MyAdminPageActivity.class);
                          }
                        } else {
                          if (data.jGoldenBellContestants.get(0).socialFeed.page.pageType != null && data.jGoldenBellContestants.get(0).socialFeed.page.pageType.trim().length() != 0) {
                            intent = new Intent(GBPagesListingActivity.this, GBUserTimelineActivity.class);
                          } else {
                            intent = new Intent(GBPagesListingActivity.this, UserTimelineActivity.class);
                          }
                        }
                        intent.putExtra("EXTRA_PAGE_ID", String.valueOf(data.jGoldenBellContestants.get(0).socialFeed.page.id));
                        intent.putExtra("EXTRA_PAGE_NAME", String.valueOf(data.jGoldenBellContestants.get(0).socialFeed.page.accountName));
                        startActivity(intent);
                      }
                      catch(Exception e){}
                    }
                  });
                  break;
              }
            }
          }
          // The adapter is notified after the loop, so the grid redraws once for the whole page.
          adapter.notifyDataSetChanged();

          // Example of the last-page test: currentSize becomes 20, and a full page leaves 19
          // items, which is not below 19, so paging stays on. A page of 15 leaves 14, so the
          // footer is removed and no scroll listener is set.
          currentSize = length;
          if (arrayList.size() < currentSize - 1) {
            mGridView.removeFooterView(mFooter);
          }
          else {
            loadAgain = true;
            // This listener is set again on each successful first load, replacing any earlier one,
            // and is the only place that calls loadMore.
            mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
              @Override
              public void onScrollStateChanged(AbsListView view, int scrollState) {
              }

              @Override
              public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
                // Fires once the last adapter item, including the footer, is visible; the check on
                // totalItemCount skips the call made while the grid is still empty.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                  if (loadAgain) {
                    loadAgain = false;
                    loadMore();
                  }
                }
              }
            });
          }
          // The loading overlay is hidden only on success; on an error code, the retry button is
          // shown on top of it.
          loadingLayout.setVisibility(View.GONE);
        } else {
          mTryAgainLayout.setVisibility(View.VISIBLE);
          mProgressBar.setVisibility(View.GONE);
        }
        // The timer is stopped on both the success and the error-code branches.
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
   * Fetches the next page for TOP and NEW and appends it to arrayList, using the footer's spinner
   * and retry text for progress and errors.
   */
  void loadMore() {
    // The generation is captured before the request, so a first load started later (by search,
    // retry or closing the search) makes this reply stale.
    final int generation = requestGeneration;
    mLoadingLayout.setVisibility(View.VISIBLE);
    mLoadMoreTryAgain.setVisibility(View.GONE);
    // If the timer's action fires, the footer spinner is replaced with the footer retry text,
    // whose click calls loadMore again.
    getData.startAPICountDownTimer(new MyAction(){
      @Override
      public void onSuccess() {
        super.onSuccess();
        mLoadingLayout.setVisibility(View.GONE);
        mLoadMoreTryAgain.setVisibility(View.VISIBLE);
      }
    });
    // The same page counter is used, so a retry after a failure asks for the same page, because
    // page only goes up on success.
    Service.goldenBellListContestants(groupId, currentKeyword, page, length, sequence, new DataHandler<JCompetitionVideosCover>(JCompetitionVideosCover.class) {
      @Override
      public void onSuccess(final JCompetitionVideosCover data) {
        // A stale reply returns before touching the list, the UI or the timer.
        if (generation != requestGeneration) {
          return;
        }
        if (data.code == 0) {
          page++;
          // An empty page adds nothing and leaves loadAgain false, so scrolling does not trigger
          // another request.
          if(data.jGoldenBellContestants.size() != 0) {
            for (int r = 0; r < data.jGoldenBellContestants.size(); r++)
              arrayList.add(data.jGoldenBellContestants.get(r));
            adapter.notifyDataSetChanged();

            // Example: after the first page, currentSize is 20; here it becomes 40, and 20 more
            // items bring the list to 39, which is not below 39, so paging continues. Only 10 more
            // give 29, which ends paging.
            currentSize = currentSize + length;
            // When paging ends, the footer and the scroll listener are both removed, so loadMore
            // cannot be triggered again until a new first load sets them up.
            if (arrayList.size() < currentSize - 1) {
              loadAgain = false;
              mGridView.removeFooterView(mFooter);
              mGridView.setOnScrollListener(null);
            } else {
              loadAgain = true;
            }
          }
          mLoadingLayout.setVisibility(View.GONE);
          mLoadMoreTryAgain.setVisibility(View.GONE);
        } else {
          // An error code in load-more shows the full-screen retry controls instead of the footer
          // retry text, and it leaves loadAgain false.
          mTryAgainLayout.setVisibility(View.VISIBLE);
          mProgressBar.setVisibility(View.GONE);
        }
        getData.stopAPICountDownTimer();
      }

      @Override
      public void onFailure(Throwable throwable) {
        // A failed stale request is ignored in the same way as a stale success.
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
   * The first-load path for sequences other than TOP and NEW; it mirrors
   * goldenBellGetGoldenBellVideoList but fills arrayListByOther through adapterByOther and parses
   * JPagesCover.
   */
  void goldenBellGetGoldenBellVideoListByOther(){
    try{mGridView.addHeaderView(mHeader);}catch(Exception e){e.printStackTrace();}
    try{mGridView.removeFooterView(mFooter);mGridView.addFooterView(mFooter);}catch (Exception e){}
    mGridView.setAdapter(adapterByOther);
    loadingLayout.setVisibility(View.VISIBLE);
    mTryAgainLayout.setVisibility(View.GONE);
    mProgressBar.setVisibility(View.VISIBLE);
    page = 1;
    requestGeneration++;
    getData.startAPICountDownTimer(new MyAction(){
      @Override
      public void onSuccess() {
        super.onSuccess();
        mTryAgainLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
      }
    });
    // The request is the same as in the video path, but the response is parsed as JPagesCover,
    // whose contestant entries carry page fields directly.
    Service.goldenBellListContestants(groupId, currentKeyword, page, length, sequence, new DataHandler<JPagesCover>(JPagesCover.class) {
      @Override
      public void onSuccess(final JPagesCover data) {
        if (data.code == 0) {
          arrayListByOther.clear();
          page++;
          //HEADER
          if(data.jGoldenBellContestants.size() != 0)
            mHeader.setVisibility(View.VISIBLE);
          else
            mHeader.setVisibility(View.GONE);
          // As in the video path, element 0 is shown in the header and the rest go to the grid.
          for(int i=0; i < data.jGoldenBellContestants.size(); i++){
            if(i != 0)
              arrayListByOther.add(data.jGoldenBellContestants.get(i));
            else {
              // The TOP and NEW cases read socialFeed fields from JPages entries; this method is
              // only reached when sequence is neither TOP nor NEW, so in practice the default case
              // below fills the header.
              switch (sequence){
                case "TOP":
                  mGBTotalFans.setVisibility(View.GONE);
                  Glide
                    .with(GBPagesListingActivity.this)
                    .load(Service.getImageUrl(data.jGoldenBellContestants.get(0).socialFeed.medias.get(0).mediaUrl))
                      .placeholder(R.mipmap.place_holder_pages)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideRoundTransform(GBPagesListingActivity.this, 10))
                    .into(mGBIcon);
                  mGBName.setText(data.jGoldenBellContestants.get(0).socialFeed.message);
                  mGBTotalLike.setText(String.valueOf(data.jGoldenBellContestants.get(0).socialFeed.likeCount));
                  mHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      try{
                        getData.socialFeed = data.jGoldenBellContestants.get(0).socialFeed;
                        startActivity(new Intent(GBPagesListingActivity.this, GBVideoCommentActivity.class));
                      }
                      catch(Exception e){
                        e.printStackTrace();
                      }
                    }
                  });
                  break;
                case "NEW":
                  mGBTotalFans.setVisibility(View.VISIBLE);
                  Glide
                    .with(GBPagesListingActivity.this)
                    .load(Service.getImageUrl(data.jGoldenBellContestants.get(0).socialFeed.page.accountImage))
                      .placeholder(R.mipmap.place_holder_pages)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideRoundTransform(GBPagesListingActivity.this, 10))
                    .into(mGBIcon);
                  mGBName.setText(data.jGoldenBellContestants.get(0).socialFeed.page.accountName);
                  mGBTotalFans.setText(getString(R.string.gb_total_fans, String.valueOf(data.jGoldenBellContestants.get(0).socialFeed.page.memberCount)));
                  mGBTotalLike.setText(String.valueOf(data.jGoldenBellContestants.get(0).socialFeed.page.likeCount));
                  mHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      try {
                        getData.pages = data.jGoldenBellContestants.get(0).socialFeed.page;
                        Intent intent = null;
                        if (data.jGoldenBellContestants.get(0).socialFeed.page.users.userID.equals(SaveData.getStringData("PREF_USER_ID"))) {
                          if (data.jGoldenBellContestants.get(0).socialFeed.page.pageType != null && data.jGoldenBellContestants.get(0).socialFeed.page.pageType.trim().length() != 0) {
                            intent = new Intent(GBPagesListingActivity.this, MyGBPageDetailActivity.class);
                          } else {
                            intent = new Intent(GBPagesListingActivity.this, MyAdminPageActivity.class);
                          }
                        } else if (data.jGoldenBellContestants.get(0).socialFeed.page.userPermission != null && data.jGoldenBellContestants.get(0).socialFeed.page.userPermission.memberType != null) {
                          if (data.jGoldenBellContestants.get(0).socialFeed.page.pageType != null && data.jGoldenBellContestants.get(0).socialFeed.page.pageType.trim().length() != 0) {
                            intent = new Intent(GBPagesListingActivity.this, MyGBPageDetailActivity.class);
                          } else {
                            intent = new Intent(GBPagesListingActivity.this, MyAdminPageActivity.class);
                          }
                        } else {
                          if (data.jGoldenBellContestants.get(0).socialFeed.page.pageType != null && data.jGoldenBellContestants.get(0).socialFeed.page.pageType.trim().length() != 0) {
                            intent = new Intent(GBPagesListingActivity.this, GBUserTimelineActivity.class);
                          } else {
                            intent = new Intent(GBPagesListingActivity.this, UserTimelineActivity.class);
                          }
                        }
                        intent.putExtra("EXTRA_PAGE_ID", String.valueOf(data.jGoldenBellContestants.get(0).socialFeed.page.id));
                        intent.putExtra("EXTRA_PAGE_NAME", String.valueOf(data.jGoldenBellContestants.get(0).socialFeed.page.accountName));
                        startActivity(intent);
                      }
                      catch(Exception e){}
                    }
                  });
                  break;
                // The default header shows the page's own account image, name, member count and
                // like count. Its click stores that JPages in getData.pages and uses the owner,
                // member and visitor routing.
                default: //NORMAL
                   mGBTotalFans.setVisibility(View.VISIBLE);
                    Glide
                    .with(GBPagesListingActivity.this)
                    .load(Service.getImageUrl(data.jGoldenBellContestants.get(0).accountImage))
                      .placeholder(R.mipmap.place_holder_pages)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideRoundTransform(GBPagesListingActivity.this, 10))
                    .into(mGBIcon);
                   mGBName.setText(data.jGoldenBellContestants.get(0).accountName);
                   mGBTotalFans.setText(getString(R.string.gb_total_fans, String.valueOf(data.jGoldenBellContestants.get(0).memberCount)));
                   mGBTotalLike.setText(String.valueOf(data.jGoldenBellContestants.get(0).likeCount));
                  mHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      try {
                        getData.pages = data.jGoldenBellContestants.get(0);
                        Intent intent = null;
                        if (data.jGoldenBellContestants.get(0).users.userID.equals(SaveData.getStringData("PREF_USER_ID"))) {
                          if (data.jGoldenBellContestants.get(0).pageType != null && data.jGoldenBellContestants.get(0).pageType.trim().length() != 0) {
                            intent = new Intent(GBPagesListingActivity.this, MyGBPageDetailActivity.class);
                          } else {
                            intent = new Intent(GBPagesListingActivity.this, MyAdminPageActivity.class);
                          }
                        } else if (data.jGoldenBellContestants.get(0).userPermission != null && data.jGoldenBellContestants.get(0).userPermission.memberType != null) {
                          if (data.jGoldenBellContestants.get(0).pageType != null && data.jGoldenBellContestants.get(0).pageType.trim().length() != 0) {
                            intent = new Intent(GBPagesListingActivity.this, MyGBPageDetailActivity.class);
                          } else {
                            intent = new Intent(GBPagesListingActivity.this, MyAdminPageActivity.class);
                          }
                        } else {
                          if (data.jGoldenBellContestants.get(0).pageType != null && data.jGoldenBellContestants.get(0).pageType.trim().length() != 0) {
                            intent = new Intent(GBPagesListingActivity.this, GBUserTimelineActivity.class);
                          } else {
                            intent = new Intent(GBPagesListingActivity.this, UserTimelineActivity.class);
                          }
                        }
                        intent.putExtra("EXTRA_PAGE_ID", String.valueOf(data.jGoldenBellContestants.get(0).id));
                        intent.putExtra("EXTRA_PAGE_NAME", String.valueOf(data.jGoldenBellContestants.get(0).accountName));
                        startActivity(intent);
                      }
                      catch(Exception e){
                        MyApplication.printLog("Error = "+e.toString());
                      }
                    }
                  });
                  break;
              }
            }
          }
          adapterByOther.notifyDataSetChanged();

          // The same last-page rule as the video path: the first page must yield at least 19 grid
          // items, or the footer is dropped.
          currentSize = length;
          if (arrayListByOther.size() < currentSize - 1) {
            mGridView.removeFooterView(mFooter);
          }
          else {
            loadAgain = true;
            // This scroll listener calls loadMoreByOther, so the paging continues on the pages
            // endpoint.
            mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
              @Override
              public void onScrollStateChanged(AbsListView view, int scrollState) {
              }

              @Override
              public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                  if (loadAgain) {
                    loadAgain = false;
                    loadMoreByOther();
                  }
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

      @Override
      public void onFailure(Throwable throwable) {
        mTryAgainLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        getData.stopAPICountDownTimer();
      }
    });
  }

  /**
   * Fetches the next page for the other sequences and appends it to arrayListByOther. It uses the
   * same generation check, footer handling and currentSize arithmetic as loadMore.
   */
  void loadMoreByOther() {
    final int generation = requestGeneration;
    mLoadingLayout.setVisibility(View.VISIBLE);
    mLoadMoreTryAgain.setVisibility(View.GONE);
    getData.startAPICountDownTimer(new MyAction(){
      @Override
      public void onSuccess() {
        super.onSuccess();
        mLoadingLayout.setVisibility(View.GONE);
        mLoadMoreTryAgain.setVisibility(View.VISIBLE);
      }
    });
    Service.goldenBellListContestants(groupId, currentKeyword, page, length, sequence, new DataHandler<JPagesCover>(JPagesCover.class) {
      @Override
      public void onSuccess(final JPagesCover data) {
        // A reply from before the latest first load is discarded without stopping the timer.
        if (generation != requestGeneration) {
          return;
        }
        if (data.code == 0) {
          page++;
          if(data.jGoldenBellContestants.size() != 0) {
            for (int r = 0; r < data.jGoldenBellContestants.size(); r++)
              arrayListByOther.add(data.jGoldenBellContestants.get(r));
            adapterByOther.notifyDataSetChanged();

            currentSize = currentSize + length;
            // Fewer items than currentSize minus one means the server ran out, so the footer and
            // the listener are removed, and loadAgain stays false.
            if (arrayListByOther.size() < currentSize - 1) {
              loadAgain = false;
              mGridView.removeFooterView(mFooter);
              mGridView.setOnScrollListener(null);
            } else {
              loadAgain = true;
            }
          }
          mLoadingLayout.setVisibility(View.GONE);
          mLoadMoreTryAgain.setVisibility(View.GONE);
        } else {
          mTryAgainLayout.setVisibility(View.VISIBLE);
          mProgressBar.setVisibility(View.GONE);
        }
        getData.stopAPICountDownTimer();
      }

      @Override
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
  //ACTION BAR MENU -------------------------------------------------------------------------------------------------------
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The menu's menuitem_other entry gets a custom action view holding the search button and the
    // search field; that entry must exist in R.menu.chat_room.
    getMenuInflater().inflate(R.menu.chat_room, menu);
    //SEARCH
    MenuItem add = menu.findItem(R.id.menuitem_other);
    // The search views exist only after this method runs, so onBackPressed and onClick depend on
    // the menu having been created before they touch mSearchBtn or mSearch.
    View v = getLayoutInflater().inflate(R.layout.menu_search, null);
    mSearchBtn = (ImageView) v.findViewById(R.id.search_btn);
    mSearch = (EditText) v.findViewById(R.id.search);
    add.setActionView(v);
    mSearch.setVisibility(View.GONE);
    // Each time the menu is built, the search starts collapsed.
    currentSearchStatus = 0;
    mSearchBtn.setOnClickListener(this);
    mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the keyboard's search action submits; the typed text becomes currentKeyword, and
        // the list reloads from page 1 on the path that matches sequence.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          currentKeyword = mSearch.getText().toString();
          if ("TOP".equals(sequence) || "NEW".equals(sequence))
            goldenBellGetGoldenBellVideoList();
          else
            goldenBellGetGoldenBellVideoListByOther();
          handled = true;
        }
        return handled;
      }
    });
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // item_menu_done is consumed without doing anything; any other item, including the Up arrow,
    // hides the keyboard and acts as Back.
    switch (item.getItemId()) {
      case R.id.item_menu_done:
        break;
      default:
        getData.hideKeyboard(this);
        onBackPressed();
        break;
    }
    return true;
  }

  @Override
  public void onBackPressed() {
    // With the search collapsed, Back leaves the screen; with it open, Back closes the field
    // instead and drops the keyword.
    if (currentSearchStatus == 0) {
      finish();
    } else {
      currentSearchStatus = 0;
      mSearchBtn.setVisibility(View.VISIBLE);
      mSearch.setVisibility(View.GONE);
      mSearch.setText("");
      // The field has just been cleared, so this sets an empty keyword before the list reloads
      // without a filter.
      currentKeyword = mSearch.getText().toString();
      if ("TOP".equals(sequence) || "NEW".equals(sequence))
        goldenBellGetGoldenBellVideoList();
      else
        goldenBellGetGoldenBellVideoListByOther();
    }
  }

  @Override
  public void onClick(View v) {
    switch(v.getId()){
      case R.id.search_btn:
        // Opening the search swaps the button for the field, focuses it and asks for the soft
        // keyboard; this also makes the next Back close the search.
        currentSearchStatus = 1;
        mSearchBtn.setVisibility(View.GONE);
        mSearch.setVisibility(View.VISIBLE);
        mSearch.setFocusableInTouchMode(true);
        mSearch.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard to be shown without forcing it.
        inputMethodManager.showSoftInput(mSearch, InputMethodManager.SHOW_IMPLICIT);
        break;
      // The footer retry text retries only the next page, leaving the loaded items and the page
      // counter as they are.
      case R.id.loadmore_tryagain:
        switch(sequence){
          case "TOP":
            loadMore();
            break;
          case "NEW":
            loadMore();
            break;
          default:
            loadMoreByOther();
            break;
        }
        break;
      case R.id.tryAgain:
        // The full-screen retry hides its button and shows the spinner, then restarts from page 1
        // on the endpoint that matches sequence.
        mTryAgainLayout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        switch(sequence){
          case "TOP":
            goldenBellGetGoldenBellVideoList();
            break;
          case "NEW":
            goldenBellGetGoldenBellVideoList();
            break;
          default:
            goldenBellGetGoldenBellVideoListByOther();
            break;
        }
        break;
    }
  }
}
