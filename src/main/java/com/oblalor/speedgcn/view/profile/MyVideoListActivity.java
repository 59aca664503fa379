/*
 * Shows the videos of the user whose id is saved as PREF_USER_ID in a paged grid, with a header
 * showing the default video and a load-more footer. Startup runs viewProfile, which stores the
 * profile in the shared static MyActivity.jUserProfile and then calls listMyVideo for the first
 * page; scrolling to the end calls loadMore for each further page of 20. Adapter callbacks lead to
 * setDefaultVideo and removeVideo, which update the list, the static profile and the header image,
 * then broadcast ACTION_UPDATE_PROFILE. Each network call starts an API countdown timer whose
 * action shows a retry control, and every response path stops that timer.
 */
package com.oblalor.speedgcn.view.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.GridViewWithHeaderAndFooter;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JMedia;
import com.oblalor.speedgcn.model.json.JMediaCover;
import com.oblalor.speedgcn.model.json.JUserCover;
import com.oblalor.speedgcn.model.json.JUserProfileCover;
import com.oblalor.speedgcn.view.profile.Adapter.MyVideoListAdapter;
import com.oblalor.speedgcn.view.socialfeed.VideoSteamingActivity;

import java.util.ArrayList;

public class MyVideoListActivity extends MyActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	RelativeLayout loadingLayout;
	GridViewWithHeaderAndFooter mGridView;
	SwipeRefreshLayout mSwipeRefreshLayout;
	View footer;
	View header;
	ProgressBar mProgressBar;
	LinearLayout mTryAgainLayout, mLoadingLayout;
	Button mTryAgain;
	TextView mLoadMoreTryAgain, mUploadBtn, mVideoListTitle;
	RelativeLayout mVideoLayout;
	ImageView mDefaultVideo;

	/**
	 * Keeps the receiver from being registered twice, since onResume runs every time the screen
	 * returns to the foreground.
	 */
	private boolean receiverRegistered;
	/**
	 * Reloads the first page only when the broadcast carries isReLoad true. This screen's own
	 * broadcasts pass false, so they never reload it.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent i) {
			switch (i.getAction()) {
			case "ACTION_UPDATE_PROFILE":
				boolean isReLoad = i.getBooleanExtra("isReLoad", false);
				if (isReLoad) {
					listMyVideo();
				}
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering a receiver that was never registered throws, so any exception here is
		// ignored.
		try {
			if (broadcastReceiver != null)
				unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter updateProfile = new IntentFilter();
		updateProfile.addAction("ACTION_UPDATE_PROFILE");
		try {
			if (broadcastReceiver != null && !receiverRegistered) {
				registerReceiver(broadcastReceiver, updateProfile);
				receiverRegistered = true;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies to the layout inflated next.
		setTheme(R.style.Theme_Example_No_ActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_video_list);
		setToolBarsName(R.string.my_short_video);

		mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridview);
		mTryAgain = (Button) findViewById(R.id.tryAgain);
		// progressbar
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
		mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

		// loadmore
		footer = View.inflate(this, R.layout.footer_load_more, null);
		// The footer is inflated without a parent, and so is the header below. listMyVideo
		// attaches both to the grid before it sets the adapter.
		mLoadingLayout = (LinearLayout) footer.findViewById(R.id.loading_layout);
		mLoadMoreTryAgain = (TextView) footer.findViewById(R.id.loadmore_tryagain);

		// header
		header = View.inflate(this, R.layout.header_my_video_list, null);
		// The header holds the upload button, the default video image and the list title.
		mUploadBtn = (TextView) header.findViewById(R.id.upload_btn);
		mVideoLayout = (RelativeLayout) header.findViewById(R.id.video_layout);
		mDefaultVideo = (ImageView) header.findViewById(R.id.default_video);
		mVideoListTitle = (TextView) header.findViewById(R.id.video_list_title);


		// resize image
		LoadResImage.resizeImageView(mDefaultVideo, getData.getScreenW(), getData.getScreenH() / 3);

		// loadmore
		mLoadingLayout.setVisibility(View.GONE);
		// Both footer controls and the full-screen loading layout start hidden; each loader shows
		// only the parts it needs.
		mLoadMoreTryAgain.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);

		mTryAgain.setOnClickListener(this);
		mLoadMoreTryAgain.setOnClickListener(this);
		mUploadBtn.setOnClickListener(this);
		mDefaultVideo.setOnClickListener(this);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		// set colorscheme for list refresh
		mSwipeRefreshLayout.setColorScheme(R.color.time_line_progress_bar,
				R.color.time_line_progress_bar2,
				R.color.time_line_progress_bar3, R.color.time_line_progress_bar4);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

			}
		});

		// The profile must load first, because listMyVideo reads jUserProfile.result.defaultVideo.
		viewProfile();

	}

	/**
	 * Shows the full-screen spinner, then fetches the profile. On code 0 the result replaces the
	 * static MyActivity.jUserProfile and the first video page is requested. Any other code, or a
	 * failure, swaps the spinner for the try-again layout.
	 */
	public void viewProfile() {
		loadingLayout.setVisibility(View.VISIBLE);
		mTryAgainLayout.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);

		// The timer's action swaps the spinner for the try-again layout; both callbacks below stop
		// the timer once a response arrives.
		getData.startAPICountDownTimer(new MyAction() {
			public void onSuccess() {
				super.onSuccess();

				mTryAgainLayout.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
			}
		});
		// With no saved user id no request is made, so the spinner stays up and only the timer's
		// action can replace it.
		if (SaveData.getStringData("PREF_USER_ID") != null) {
			Service.viewProfile(SaveData.getStringData("PREF_USER_ID"),
					new DataHandler<JUserProfileCover>(JUserProfileCover.class) {
						public void onSuccess(JUserProfileCover data) {
							switch (data.code) {
								case 0:
									MyActivity.jUserProfile = data;
									listMyVideo();
									break;
								default:
									mTryAgainLayout.setVisibility(View.VISIBLE);
									mProgressBar.setVisibility(View.GONE);
									break;
							}
							getData.stopAPICountDownTimer();
						}

						@Override
						public void onFailure(Throwable error) {
							System.out.println("ERROR = " + error);
							mTryAgainLayout.setVisibility(View.VISIBLE);
							mProgressBar.setVisibility(View.GONE);
							getData.stopAPICountDownTimer();
						}
					});
		}

	}

	/**
	 * page is the next page to request. currentSize counts the slots requested so far, 20 per
	 * successful page, and is compared with arrayList.size() to detect the last page.
	 */
	int page = 1;//current page
	final int length = 20;
	int currentSize = 0;//current size of list
	private int lastVisibleIndex;

	MyVideoListAdapter adapter;
	ArrayList<JMedia> arrayList = new ArrayList<>();
	/**
	 * Gates the scroll listener. It is false while a load-more request is in flight or after the
	 * last page, so repeated onScroll calls start at most one request.
	 */
	boolean loadAgain = true;

	/**
	 * Restarts paging from page 1 and replaces the list with the first page. The full-screen
	 * spinner is skipped during a swipe refresh, because the swipe indicator already shows; both
	 * callbacks clear that indicator.
	 */
	public void listMyVideo() {
		currentSize = 0;
		page = 1;
		loadAgain = true;
		if (!mSwipeRefreshLayout.isRefreshing()) {
			loadingLayout.setVisibility(View.VISIBLE);
			mTryAgainLayout.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
		}

		getData.startAPICountDownTimer(new MyAction() {
			public void onSuccess() {
				super.onSuccess();
				mTryAgainLayout.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
			}
		});

		Service.listMyVideo(page, length,
				new DataHandler<JMediaCover>(JMediaCover.class) {
					public void onSuccess(JMediaCover data) {
						if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
							mSwipeRefreshLayout.setRefreshing(false);
						}
						System.out.println("code = =" + data.code);
						switch (data.code) {
							case 0:
								// clear followed by addAll makes a refresh replace the list rather
								// than append to it; page then points at page 2.
								arrayList.clear();
								page++;
								arrayList.addAll(data.results);
								// A new adapter is built on each reload, and its callbacks receive
								// positions into arrayList.
								adapter = new MyVideoListAdapter(MyVideoListActivity.this, arrayList) {
									@Override
									public void onDefault(int position) {
										setDefaultVideo(position);
									}

									@Override
									public void onDelete(final int position) {
										// The video is removed only after the user confirms the
										// dialog.
										DialogValidation.showDialog(MyVideoListActivity.this, R.string.comfirm_delete_video, new MyAction() {
											@Override
											public void onSuccess() {
												super.onSuccess();
												removeVideo(position);
											}
										});
									}

									@Override
									public void onOpenVideo(int position) {
										Intent startIntent = new Intent(MyVideoListActivity.this, VideoSteamingActivity.class);
										startIntent.putExtra("videoUrl", arrayList.get(position).mediaVideoUrl);
										startActivity(startIntent);
									}
								};
								// Any exception from adding the footer or header is ignored, so
								// setAdapter below still runs. Both are added before the adapter
								// is set.
								try {
									mGridView.addFooterView(footer);
								} catch (Exception e) {
								}
								try {
									mGridView.addHeaderView(header);
								} catch (Exception e) {
								}

								mGridView.setAdapter(adapter);
								// With at least one video, the header shows the profile's default
								// video. The StringSignature built from media.date is part of
								// Glide's cache key, so a new date loads a fresh image instead of
								// the cached one. With no videos, the header's video area and
								// title are hidden.
								if (arrayList.size()!=0) {
									adapter.media = jUserProfile.result.defaultVideo;
									Glide.clear(mDefaultVideo);
									Glide.with(MyVideoListActivity.this).
											load(Service.getImageUrl(adapter.media.mediaUrl)).
											signature(new StringSignature(adapter.media.date)).
											placeholder(android.R.color.darker_gray).
											centerCrop().
											crossFade().
											diskCacheStrategy(DiskCacheStrategy.ALL).
											into(mDefaultVideo);
									mVideoLayout.setVisibility(View.VISIBLE);
									mVideoListTitle.setVisibility(View.VISIBLE);
								}
								else {
									mVideoLayout.setVisibility(View.GONE);
									mVideoListTitle.setVisibility(View.GONE);
								}
								adapter.notifyDataSetChanged();
								// Last-page check. With 20 results, size 20 is not below
								// currentSize 20, so the scroll listener is installed. With 7
								// results, 7 < 20, so the footer is removed and no listener is
								// set.
								currentSize += length;
								if (arrayList.size() < currentSize) {
									mGridView.removeFooterView(footer);
								}
								else {
									mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
										@Override
										public void onScrollStateChanged(AbsListView view, int scrollState) {
										}

										@Override
										public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
											lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
											// Fires when the last visible position reaches the
											// item count, e.g. first 12 + visible 8 == total 20.
											// onScroll keeps firing while the grid sits at its
											// end, which is why loadAgain is cleared before
											// loadMore is called.
											if (((firstVisibleItem + visibleItemCount) == totalItemCount)
													&& totalItemCount > 0) {
												if (loadAgain) {
													loadAgain = false;
													System.out.println("test load more 1=========");
													loadMore();
												}
											}
										}
									});
								}
								// The full-screen loading layout is hidden only on success; on a
								// non-zero code it stays up with the try-again layout inside it.
								loadingLayout.setVisibility(View.GONE);
								break;
							default:
								mTryAgainLayout.setVisibility(View.VISIBLE);
								mProgressBar.setVisibility(View.GONE);
								break;
						}
						getData.stopAPICountDownTimer();
					}

					@Override
					public void onFailure(Throwable error) {
						// The same cleanup as a non-zero code, plus clearing the swipe indicator;
						// any exception during this UI work is ignored.
						try {
							if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
								mSwipeRefreshLayout.setRefreshing(false);
							}
							System.out.println("ERROR = " + error);
							mTryAgainLayout.setVisibility(View.VISIBLE);
							mProgressBar.setVisibility(View.GONE);
							getData.stopAPICountDownTimer();
						}
						catch (Exception e){}
					}
				});
	}

	/**
	 * Requests the next page and appends it. Only a success with code 0 sets loadAgain back to
	 * true. On any other code, or a failure, loadAgain stays false, so scrolling no longer
	 * triggers loads and only the footer's try-again text calls loadMore again.
	 */
	void loadMore() {
		mLoadingLayout.setVisibility(View.VISIBLE);
		mLoadMoreTryAgain.setVisibility(View.GONE);
		getData.startAPICountDownTimer(new MyAction() {
			public void onSuccess() {
				super.onSuccess();
				mLoadingLayout.setVisibility(View.GONE);
				mLoadMoreTryAgain.setVisibility(View.VISIBLE);
			}
		});
		Service.listMyVideo(page, length,
				new DataHandler<JMediaCover>(JMediaCover.class) {
					public void onSuccess(JMediaCover data) {
						System.out.println("this is load more=================== " + data.code);
						switch (data.code) {
							case 0:
								// page advances only on success, so a retry asks for the same page
								// again.
								page++;
								arrayList.addAll(data.results);
								adapter.notifyDataSetChanged();
								// Continuing the example, a second page of 7 gives size 27, below
								// currentSize 40, so paging ends and the footer and scroll
								// listener are removed. A full page of 20 re-arms loadAgain.
								currentSize += length;
								if (arrayList.size() < currentSize) {
									loadAgain = false;
									mGridView.removeFooterView(footer);
									System.out.println("removeed");
									mGridView.setOnScrollListener(null);
								}
								else {
									loadAgain = true;
								}
								mLoadingLayout.setVisibility(View.GONE);
								mLoadMoreTryAgain.setVisibility(View.GONE);
								break;
							default:
								mLoadingLayout.setVisibility(View.GONE);
								mLoadMoreTryAgain.setVisibility(View.VISIBLE);
								break;
						}
						getData.stopAPICountDownTimer();
					}

					@Override
					public void onFailure(Throwable error) {
						System.out.println("ERROR = " + error);
						mLoadingLayout.setVisibility(View.GONE);
						mLoadMoreTryAgain.setVisibility(View.VISIBLE);
						getData.stopAPICountDownTimer();
					}
				});
	}

	/**
	 * Asks the server to make the video at position the default. Without a network it shows a
	 * dialog whose action opens system settings. Otherwise a loading dialog stays up until a
	 * response arrives or the timer's action dismisses it.
	 */
	void setDefaultVideo(final int position) {
		if (!InternetChecking.isNetworkAvailable(this)) {
			DialogValidation.noInternetDialog(this, new MyAction() {
				public void onSuccess() {
					super.onSuccess();
					// Above API 13 (HONEYCOMB_MR2) the general settings screen opens; otherwise
					// the wireless settings screen opens.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
						startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
					} else {
						startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					}
				}
			});
		} else {
			getData.startAPICountDownTimer(new MyAction() {
				public void onSuccess() {
					super.onSuccess();
					DialogValidation.showOneButtonDialog(MyVideoListActivity.this, R.string.unable_to_connect);
					DialogValidation.loadingDismiss();
				}
			});
			DialogValidation.loadingShow(this);
			// position is read again in the success callback, so arrayList must still hold the
			// same item at that index when the response arrives.
			Service.setDefaultVideo(arrayList.get(position).id.toString(),
					new DataHandler<JUserCover>(JUserCover.class) {
						public void onSuccess(JUserCover data) {
							switch (data.code) {
								case 0:
									// The static profile, the adapter's media field and the header
									// image are updated together so that all three name the same
									// video.
									jUserProfile.result.defaultVideo = arrayList.get(position);
									// update default video
									adapter.media = MyActivity.jUserProfile.result.defaultVideo;
									adapter.notifyDataSetChanged();
									// display image for default video
									Glide.clear(mDefaultVideo);
									Glide.with(MyVideoListActivity.this).
											load(Service.getImageUrl(adapter.media.mediaUrl)).
											signature(new StringSignature(adapter.media.date)).
											placeholder(android.R.color.darker_gray).
											centerCrop().
											crossFade().
											diskCacheStrategy(DiskCacheStrategy.ALL).
											into(mDefaultVideo);
									// notify listeners of the profile update without reloading
									Intent intent = new Intent();
									intent.setAction("ACTION_UPDATE_PROFILE");
									// The false flag makes this activity's own receiver skip the
									// broadcast, so the list it has just updated is kept.
									intent.putExtra("isReLoad", false);
									sendBroadcast(intent);
									break;
								default:
									DialogValidation.showOneButtonDialog(MyVideoListActivity.this, R.string.unable_to_connect);
									break;
							}
							getData.stopAPICountDownTimer();
							DialogValidation.loadingDismiss();

						}

						@Override
						public void onFailure(Throwable error) {
							System.out.println("data error= " + error);
							getData.stopAPICountDownTimer();
							DialogValidation.showOneButtonDialog(MyVideoListActivity.this, R.string.unable_to_connect);
							DialogValidation.loadingDismiss();
						}
					});
		}
	}

	/**
	 * Deletes the video at position on the server after the user confirms. It uses the same
	 * network check, timer and loading dialog as setDefaultVideo.
	 */
	void removeVideo(final int position) {
		if (!InternetChecking.isNetworkAvailable(this)) {
			DialogValidation.noInternetDialog(this, new MyAction() {
				public void onSuccess() {
					super.onSuccess();
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
						startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
					} else {
						startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					}
				}
			});
		} else {
			getData.startAPICountDownTimer(new MyAction() {
				public void onSuccess() {
					super.onSuccess();
					DialogValidation.showOneButtonDialog(MyVideoListActivity.this, R.string.unable_to_connect);
					DialogValidation.loadingDismiss();
				}
			});
			DialogValidation.loadingShow(this);
			Service.removeVideo(arrayList.get(position).id.toString(),
					new DataHandler<JUserCover>(JUserCover.class) {
						public void onSuccess(JUserCover data) {
							switch (data.code) {
								case 0:
									// After removal, the first remaining video becomes the default
									// locally, with no server call for it. When no videos remain,
									// the header's video area and title are hidden.
									arrayList.remove(position);
									// update video
									if (arrayList.size()!=0) {
										MyActivity.jUserProfile.result.defaultVideo = arrayList.get(0);
										adapter.media = MyActivity.jUserProfile.result.defaultVideo;
										// display image video
										Glide.clear(mDefaultVideo);
										Glide.with(MyVideoListActivity.this).
												load(Service.getImageUrl(adapter.media.mediaUrl)).
												signature(new StringSignature(adapter.media.date)).
												placeholder(android.R.color.darker_gray).
												centerCrop().
												crossFade().
												diskCacheStrategy(DiskCacheStrategy.ALL).
												into(mDefaultVideo);
										mVideoLayout.setVisibility(View.VISIBLE);
										mVideoListTitle.setVisibility(View.VISIBLE);
									}
									else {
										mVideoLayout.setVisibility(View.GONE);
										mVideoListTitle.setVisibility(View.GONE);
									}
									// notify listeners of the profile update without reloading
									Intent intent = new Intent();
									intent.setAction("ACTION_UPDATE_PROFILE");
									intent.putExtra("isReLoad", false);
									sendBroadcast(intent);
									// update adapter
									adapter.notifyDataSetChanged();
									break;
								default:
									DialogValidation.showOneButtonDialog(MyVideoListActivity.this, R.string.unable_to_connect);
									break;
							}
							getData.stopAPICountDownTimer();
							DialogValidation.loadingDismiss();
						}

						@Override
						public void onFailure(Throwable error) {
							System.out.println("data error= " + error);
							getData.stopAPICountDownTimer();
							DialogValidation.showOneButtonDialog(MyVideoListActivity.this, R.string.unable_to_connect);
							DialogValidation.loadingDismiss();
						}
					});
		}
	}

	@Override
	public void onRefresh() {
		listMyVideo();
	}

	@Override
	public void onClick(View view) {
		// tryAgain restarts from viewProfile, so the profile is fetched before the list.
		// loadmore_tryagain retries only the next page. default_video plays the video url of the
		// static profile's default video.
		switch (view.getId()) {
			case R.id.upload_btn:
				startActivity(new Intent(this, UploadVideoActivity.class));
				break;
			case R.id.default_video:
				Intent startIntent = new Intent(this, VideoSteamingActivity.class);
				startIntent.putExtra("videoUrl", jUserProfile.result.defaultVideo.mediaVideoUrl);
				startActivity(startIntent);
				break;
			case R.id.loadmore_tryagain:
				loadMore();
				break;
			case R.id.tryAgain:
				viewProfile();
				break;
		}
	}
}
