/*
 * Shows a full-screen, swipeable gallery of feed image URLs passed in the launching intent, along
 * with a like toggle, a comment count, a link to the comment screen and a download button for the
 * current image. onCreate reads the URL array and start page, then the feed id, counts and liked
 * flag, and wires the click handlers. Like changes go to the server through Service; when the
 * reply code is 0 they update the local count and icon and broadcast the new state. A receiver
 * registered in onResume and removed in onDestroy keeps the comment and like counts in step with
 * broadcasts from other screens.
 */
package com.oblalor.speedgcn.view.socialfeed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.constant.AppConstant;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SDService;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.Transporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;
import ru.truba.touchgallery.TouchView.TouchImageView;

public class ViewFeedPictureActivity extends MyActivity {
  /**
   * Bundle key for the page index written in onSaveInstanceState and read in onCreate, so a
   * recreated activity reopens on the page last shown instead of the intent's imagePosition.
   */
  private static final String STATE_POSITION = "STATE_POSITION";
  GalleryViewPager pager;
  UrlPagerAdapter adapter;
  DisplayImageOptions options;
  /**
   * URL list shared by the pager adapter and the download handler; the download button indexes it
   * with the adapter's current position, so both rely on the same order.
   */
  List<String> screenShotArray;
  ImageView mDownloadBtn;
  Context context;

  String url;
  int commentCount, likeCount;
  /**
   * Feed-row index passed back in every like broadcast and in the comment-screen intent; it is
   * unrelated to the pager page.
   */
  int position;
  String feedId;
  TextView mCommentCount, mLikeCount;
  ImageView mLikeIcon;
  RelativeLayout mCommentIcon;
  LinearLayout mLikeIconFunction;
  /**
   * Decides between like and undo-like on a tap and picks the icon; it changes only after a server
   * success or a received like broadcast.
   */
  boolean isLiked;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_view_feed_picture);
    // setStatusBarColor exists from API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for
    // the colour to be drawn.
    if (Build.VERSION.SDK_INT >= 21) {
      Window window = this.getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(Color.BLACK);

    }
    getSupportActionBar().hide();
    context = this;
    screenShotArray = new ArrayList<String>();
    // The extras must exist and hold an imageUrl array; if either is missing, this line or the
    // copy loop below throws.
    Bundle bundle = getIntent().getExtras();
    String[] urls = bundle.getStringArray("imageUrl");
    int pagerPosition = bundle.getInt("imagePosition", 0);
    // Saved state wins over the intent: for example, if the intent asks for page 0 and the user
    // swiped to page 3 before a rotation, the pager reopens on page 3.
    if (savedInstanceState != null) {
      pagerPosition = savedInstanceState.getInt(STATE_POSITION);
    }


    for (int i = 0; i < urls.length; i++) {
      screenShotArray.add(urls[i]);
    }

    pager = (GalleryViewPager) findViewById(R.id.pager);
    mDownloadBtn = (ImageView) findViewById(R.id.download_btn);

    adapter = new UrlPagerAdapter(context, screenShotArray);

    pager.setAdapter(adapter);

    // Called after setAdapter because the pager has no pages to select until the adapter is
    // attached.
    pager.setCurrentItem(pagerPosition);


    Intent intent = getIntent();
    url = intent.getStringExtra("url");

    commentCount = intent.getIntExtra("commentCount", 0);
    likeCount = intent.getIntExtra("likeCount", 0);
    position = intent.getIntExtra("position", 0);

    feedId = intent.getStringExtra("id");
    isLiked = intent.getBooleanExtra("isLiked", false);
    mLikeIcon = (ImageView) findViewById(R.id.likeIcon);
    mLikeCount = (TextView) findViewById(R.id.likeCount);
    mLikeIconFunction = (LinearLayout) findViewById(R.id.likeIconFunction);
    mCommentCount = (TextView) findViewById(R.id.commentCount);
    mCommentIcon = (RelativeLayout) findViewById(R.id.commentIcon);

    mLikeCount.setText(context.getString(R.string.like_count, String.valueOf(likeCount)));
    mCommentCount.setText(context.getString(R.string.comment_count, String.valueOf(commentCount)));

    if (isLiked) {
      mLikeIcon.setImageResource(R.mipmap.ic_action_love);
    } else {
      mLikeIcon.setImageResource(R.mipmap.ic_action_unlove);
    }

    mLikeIconFunction.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Reads the state at tap time; the state flips only inside onSuccess, once the
        // asynchronous request returns.
        if (isLiked) {
          Service.undoLikePost(feedId,
              new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                  if (data.code == 0) {
                    // Keeps the count from going below zero: an undo on a count of 0 leaves 0.
                    if (likeCount != 0) {
                      likeCount--;
                    }
                    mLikeCount.setText(getString(R.string.like_count, String.valueOf(likeCount)));
                    isLiked = false;
                    mLikeIcon.setImageResource(R.mipmap.ic_action_unlove);

                    // Carries the row index, new count and state so listening screens can update
                    // that row; this action is also in this activity's own receiver filter, where
                    // it only reapplies the same values.
                    Intent intent = new Intent();
                    intent.putExtra("position", position);
                    intent.setAction("ACTION_NEW_FEED_LIKE_COUNT_UPDATE");
                    intent.putExtra("likeCount", likeCount);
                    intent.putExtra("isLiked", isLiked);
                    context.sendBroadcast(intent);
                  }
                }

                @Override
                public void onFailure(Throwable throwable) {
                  // A failed request changes neither the count nor the icon; the user only sees a
                  // toast.
                  Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
              });
        } else {

          Service.likePost(feedId,
              new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                  if (data.code == 0) {
                    likeCount++;
                    mLikeCount.setText(getString(R.string.like_count, String.valueOf(likeCount)));
                    mLikeIcon.setImageResource(R.mipmap.ic_action_love);
                    isLiked = true;

                    Intent intent = new Intent();
                    intent.putExtra("position", position);
                    intent.setAction("ACTION_NEW_FEED_LIKE_COUNT_UPDATE");
                    intent.putExtra("likeCount", likeCount);
                    intent.putExtra("isLiked", isLiked);
                    context.sendBroadcast(intent);
                  }
                }

                @Override
                public void onFailure(Throwable throwable) {
                  Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
              });

        }
      }
    });

    mCommentIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {


        // Opens the comment list for this feed, with feedId sent as commentId along with the
        // current like state; comment additions and removals come back through the broadcasts
        // handled below.
        Intent intent = new Intent();
        intent.setClass(context, PageCommentListActivity.class);
        intent.putExtra("commentId", String.valueOf(feedId));
        intent.putExtra("position", position);
        intent.putExtra("likeCount", likeCount);
        intent.putExtra("isLiked", isLiked);

        context.startActivity(intent);

      }
    });

    mDownloadBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // The adapter's current page indexes the URL list. Any failure in this handler shows an
          // error message.
          String imageUrl = screenShotArray.get(adapter.getCurrentPosition());
          if (imageUrl.startsWith("http://www.backend.example/")) {
            imageUrl = imageUrl.substring("http://www.backend.example/".length());
          }
          File imageFile = new File(SDService.saveImageSystemPath(imageUrl + ".jpg"));
          if (imageFile.exists()) {
            imageFile.delete();
          }
          // The download itself is given the full, unstripped URL.
          downloadFile(screenShotArray.get(adapter.getCurrentPosition()));
        } catch (Exception e) {
          Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
        }
      }
    });

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(STATE_POSITION, pager.getCurrentItem());
  }

  /**
   * Inflates item_pager_image for each page and loads the URL into its TouchImageView with Glide,
   * caching on disk. Because getItemPosition returns POSITION_NONE, any notifyDataSetChanged
   * rebuilds every page.
   */
  private class ImagePagerAdapter extends PagerAdapter {
    private List<String> screenShotArray;
    private LayoutInflater inflater;

    ImagePagerAdapter(List<String> screenShotArray) {
      this.screenShotArray = screenShotArray;
      inflater = getLayoutInflater();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getCount() {
      return screenShotArray.size();
    }

    @Override
    public int getItemPosition(Object object) {
      return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
      // attachToRoot is false because the page is added to the pager by hand below; the layout
      // itself is returned as the page key, which matches the equals check in isViewFromObject.
      View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
      TouchImageView imageView = (TouchImageView) imageLayout.findViewById(R.id.image);
      final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

      Glide.with(context)
          .load(screenShotArray.get(position)).placeholder(R.mipmap.placeholder_user)
          .centerCrop()
          .crossFade()
          .diskCacheStrategy(DiskCacheStrategy.ALL)
          .into(imageView);

      ((ViewPager) view).addView(imageLayout, 0);
      return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
      return null;
    }

    @Override
    public void startUpdate(View container) {
    }
  }

  /**
   * Shows a loading dialog, saves the file under a name made from the current epoch seconds, and
   * swaps the loader for a result dialog when the download ends; a null URL does nothing and shows
   * no dialog.
   */
  private void downloadFile(String fileURL) {

    if (fileURL != null) {

      DialogValidation.loadingShowWithoutTouch(ViewFeedPictureActivity.this, getString(R.string.downloading));

      String imageUrl = fileURL;

      // strip the backend host prefix for logging
      if (imageUrl.startsWith("http://www.backend.example/")) {
        imageUrl = fileURL
            .substring("http://www.backend.example/".length());

      }
      System.out.println("imageUrl = " + imageUrl);

      Long tsLong = System.currentTimeMillis() / 1000;

      // For example, 12345 seconds gives saveImageSystemPath("12345.jpg"), so each download within
      // a new second gets a fresh name.
      final String target = SDService.saveImageSystemPath(tsLong.toString() +
          ".jpg");


      HttpUtils http = new HttpUtils();
      // Both the success and failure callbacks dismiss the loading dialog before showing their
      // one-button dialog, so the loader never outlives the request.
      http.download(fileURL,
          target,
          true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
          false, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
          new RequestCallBack<File>() {

            @Override
            public void onStart() {
              System.out.println("onStart");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
              System.out.println("downloading: current = " + current + "/total =" + total);

            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
              System.out.println("onSuccess = " + responseInfo.result.toString());

              DialogValidation.loadingDismiss();
              DialogValidation.showOneButtonDialog(ViewFeedPictureActivity.this, R.string.saved);

            }

            @Override
            public void onFailure(HttpException error, String msg) {
              System.out.println("onFailure  " + msg);
              // Deletes whatever partial file was written, so a failed download leaves nothing at
              // the target path.
              File tempFile = new File(target);
              if (tempFile.exists()) {
                tempFile.delete();
              }
              DialogValidation.loadingDismiss();
              DialogValidation.showOneButtonDialog(ViewFeedPictureActivity.this, R.string.server_error);
            }
          });
    }
  }


  /**
   * Set only once registration succeeds, so repeated onResume calls do not register the same
   * receiver twice.
   */
  private boolean receiverRegistered;
  private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Comment added and comment removed each move the count by one. A like update replaces the
      // count and state with the broadcast's values, falling back to 0 and false when the extras
      // are absent.
      if (intent.getAction().equals("ACTION_NEW_FEED_LIST_UPDATE")) {
          commentCount++;
          mCommentCount.setText(ViewFeedPictureActivity.this.context.getString(R.string.comment_count, String.valueOf(commentCount)));
      } else if (intent.getAction().equals("ACTION_NEW_FEED_LIST_COMMENT_REMOVE_COUNT")) {
        commentCount--;
        mCommentCount.setText(ViewFeedPictureActivity.this.context.getString(R.string.comment_count, String.valueOf(commentCount)));
      } else if (intent.getAction().equals("ACTION_NEW_FEED_LIKE_COUNT_UPDATE")) {
          likeCount = intent.getIntExtra("likeCount", 0);
          isLiked = intent.getBooleanExtra("isLiked", false);
          mLikeCount.setText(ViewFeedPictureActivity.this.context.getString(R.string.like_count, String.valueOf(likeCount)));
          if (isLiked) {
            mLikeIcon.setImageResource(R.mipmap.ic_action_love);
          } else {
            mLikeIcon.setImageResource(R.mipmap.ic_action_unlove);
          }

      }
    }
  };

  @Override
  protected void onResume() {
    super.onResume();

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("ACTION_NEW_FEED_LIST_UPDATE");
    intentFilter.addAction("ACTION_NEW_FEED_LIST_COMMENT_REMOVE_COUNT");
    intentFilter.addAction("ACTION_NEW_FEED_LIKE_COUNT_UPDATE");

    try {
      if (!receiverRegistered) {
        // The permission argument limits delivery to senders that hold
        // AppConstant.BROADCAST_PERMISSION. If registration throws, the flag stays false and the
        // next onResume tries again.
        this.registerReceiver(broadcastReceiver, intentFilter, AppConstant.BROADCAST_PERMISSION, null);
        receiverRegistered = true;
      }
    } catch (Exception e) {
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    try {
      // The receiver stays registered from the first resume until destruction, so counts keep
      // updating while the comment screen is in front; errors from unregistering are ignored.
      unregisterReceiver(broadcastReceiver);
    } catch (Exception e) {
    }
  }
}
