/*
 * Shows a user's favourited feed posts, which are kept in getJSocialFeedData; the adapter
 * callbacks and the scroll handler both read and change that list. onCreate picks the title and
 * whether entries may be removed, then calls loadAgain. loadAgain stores each fetched post through
 * PagesFeedSQL, replaces the list, builds a new adapter and attaches a scroll listener. When the
 * list is scrolled to its end while loadingMore is true, loadMore fetches the next page from the
 * pagination link and appends it. The try-again button reruns loadAgain after a failure.
 */
package com.oblalor.speedgcn.view.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.PagesFeedSQL;
import com.oblalor.speedgcn.model.json.JSocialFeed;
import com.oblalor.speedgcn.model.json.SocialFeedCovers;
import com.oblalor.speedgcn.view.post.PostStatusActivity;
import com.oblalor.speedgcn.view.socialfeed.adapter.MyFavoriteBusinessAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyFavoriteBusinessActivity extends MyActivity {

	String userId;
	/**
	 * Link to the next page from the most recent reply; it is null once a reply carries no further
	 * link.
	 */
	String pagination;

	@Bind(R.id.scrollDisabledListView) ListView listView;
	@Bind(R.id.progressBar1) ProgressBar mProgressBar;
	@Bind(R.id.tryAgain) Button mTryAgain;
	@Bind(R.id.tryAgainLayout) LinearLayout mTryAgainLayout;
	@Bind(R.id.loadingLayout) RelativeLayout loadingLayout;
	@Bind(R.id.empty_message) TextView emptyMessage;

	MyFavoriteBusinessAdapter adapter;
	/**
	 * Gate for loadMore: true only while a next page exists and no loadMore request is pending, so
	 * repeated onScroll calls at the bottom start just one request.
	 */
	boolean loadingMore;

	View footerView;
	String pagesId,imageIconUrl;

	List<JSocialFeed> getJSocialFeedData = new ArrayList<>();

	/**
	 * True when the list shown is the user's own; the adapter receives it and uses it to allow
	 * removing entries.
	 */
	boolean canRemoveFavourite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Example_No_ActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_favorite_business);
		ButterKnife.bind(this);

		userId = getIntent().getStringExtra("userId");

		// A missing userId, or one equal to the stored PREF_USER_ID, gives the own-list title and
		// removable entries; any other id gives the other-user title and read-only entries.
		if(userId != null) {
			if(userId != null){
				if(userId.equals(saveData.getStringData("PREF_USER_ID"))) {
					setToolBarsName(R.string.my_keep_chance);
					canRemoveFavourite = true;
				} else {
					setToolBarsName(R.string.other_keep_chance);
					canRemoveFavourite = false;
				}
			}else{
				setToolBarsName(R.string.other_keep_chance);
				canRemoveFavourite = false;
			}
		} else {
			setToolBarsName(R.string.my_keep_chance);
			canRemoveFavourite = true;
		}

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated once with no parent, so the same view can be added and removed as the list
		// footer across reloads.
		footerView = layoutInflater.inflate(R.layout.listfooter, null, false);

		mTryAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the error row for the spinner before retrying.
				mTryAgainLayout.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				loadAgain();
			}
		});

		loadAgain();
	}

	void loadAgain() {
		// Fetches the list for userId with the arguments 0 and 10; each reply with code 0 rebuilds
		// the list, adapter and footer.
		Service.listFavFeed(userId, 0, 10, new DataHandler<SocialFeedCovers>(SocialFeedCovers.class){

			@Override
			public void onSuccess(SocialFeedCovers data) {

				if(data.code == 0) {
					for(JSocialFeed socialFeed : data.results){
						// Upserts each post into the local feed table: it updates the row found by
						// feed id, or inserts one when none exists.
						pagesFeedSQL = PagesFeedSQL.getDataByFeedId(String.valueOf(socialFeed.id));
						if(pagesFeedSQL != null){
							PagesFeedSQL.update(saveData, pagesFeedSQL,socialFeed);
						}else{
							PagesFeedSQL.insert(saveData, socialFeed);
						}
					}
					// Clearing before adding keeps a retry from duplicating posts already shown.
					getJSocialFeedData.clear();
					getJSocialFeedData.addAll(data.results);
					pagination = data.pagination;
					// Scrolling can trigger loadMore only when the reply carried a next-page link.
					loadingMore = pagination != null;

					adapter = new MyFavoriteBusinessAdapter(MyFavoriteBusinessActivity.this, getJSocialFeedData,canRemoveFavourite) {
						@Override
						public void select(int position) {
							adapter.notifyDataSetChanged();
						}

						@Override
						public void remove(int position) {
							// Removing shifts every later position down by one; notifying redraws
							// the list.
							getJSocialFeedData.remove(position);
							adapter.notifyDataSetChanged();
						}

						@Override
						public void like(int position){
							JSocialFeed s = getJSocialFeedData.get(position);
							Integer i = getJSocialFeedData.get(position).likeCount;
							getJSocialFeedData.get(position).likeCount=getJSocialFeedData.get(position).likeCount+1;
							getJSocialFeedData.get(position).isLiked=true;
							adapter.notifyDataSetChanged();
						}

						@Override
						public void unlike(int position){
							// Never lowers likeCount below zero; isLiked is cleared either way.
							if(getJSocialFeedData.get(position).likeCount!=0){
								getJSocialFeedData.get(position).likeCount=getJSocialFeedData.get(position).likeCount-1;
							}
							getJSocialFeedData.get(position).isLiked=false;
							adapter.notifyDataSetChanged();
						}

						@Override
						public void edit(int position){
							// Any exception here, such as one from a null medias list, is printed
							// and the editor is not opened.
							try {
								Intent intent = new Intent();
								intent.putExtra("edit", true);
								intent.putExtra("isBusiness", getJSocialFeedData.get(position).isBusiness);
								intent.putExtra("message", getJSocialFeedData.get(position).message);
								intent.putExtra("postId", getJSocialFeedData.get(position).id.toString());
								if(getJSocialFeedData.get(position).page!=null){
									intent.putExtra("EXTRA_PAGE_ID", getJSocialFeedData.get(position).page.id.toString());
									intent.putExtra("imageIconUrl",getJSocialFeedData.get(position).page.accountImage);
								}
								// Read back from the intent, so pagesId and imageIconUrl are null
								// when the post has no page.
								pagesId = intent.getStringExtra("EXTRA_PAGE_ID");
								imageIconUrl = intent.getStringExtra("imageIconUrl");
								// The media arrays share indices, so entry j of each describes
								// media j. Video URLs and durations are filled only for feedType
								// 3, and a null videoDuration leaves its slot null.
								if (getJSocialFeedData.get(position).medias.size() != 0) {
									String[] meida = new String[getJSocialFeedData.get(position).medias.size()];
									String[] meidaId = new String[getJSocialFeedData.get(position).medias.size()];
									String[] videoUrl = new String[getJSocialFeedData.get(position).medias.size()];
									String[] videoDuration = new String[getJSocialFeedData.get(position).medias.size()];
									for (int j = 0; j < getJSocialFeedData.get(position).medias.size(); j++) {
										meida[j] = getJSocialFeedData.get(position).medias.get(j).mediaUrl;
										meidaId[j] = String.valueOf(getJSocialFeedData.get(position).medias.get(j).id);
										if (getJSocialFeedData.get(position).feedType==3) {
											videoUrl[j] = String.valueOf(getJSocialFeedData.get(position).medias.get(j).mediaVideoUrl);
											if (getJSocialFeedData.get(position).medias.get(j).videoDuration != null) {
												videoDuration[j] = String.valueOf(getJSocialFeedData.get(position).medias.get(j).videoDuration);
											}
										}

									}
									intent.putExtra("mediasArray", meida);
									intent.putExtra("mediasIdArray", meidaId);
									if (getJSocialFeedData.get(position).feedType==3) {
										intent.putExtra("videoUrlArray", videoUrl);
										intent.putExtra("videoDuration", videoDuration);
									}
								}
								intent.setClass(MyFavoriteBusinessActivity.this, PostStatusActivity.class);
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void business(int position){
							getJSocialFeedData.get(position).isFav = true;
							adapter.notifyDataSetChanged();
						}
					};



					// Removing before adding keeps at most one footer when loadAgain runs again.
					if(pagination != null) {
						listView.removeFooterView(footerView);
						listView.addFooterView(footerView);
					} else {
						listView.removeFooterView(footerView);
					}

					// Passes unreadInviteCount from the reply to any receiver registered for this
					// action.
					Intent intent = new Intent();
					intent.setAction("ACTION_UPDATE_PAGE_INVITE_UNREAD_COUNT");
					intent.putExtra("unreadInviteCount", data.unreadInviteCount);
					sendBroadcast(intent);

				} else {
					mTryAgainLayout.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
				}
				listView.setAdapter(adapter);
				listView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						int topRowVerticalPosition = (listView == null || listView.getChildCount() == 0) ?
								0 : listView.getChildAt(0).getTop();

						// Fires when the last row, footer included, is on screen. With 10 posts
						// plus the footer, totalItemCount is 11, so a first visible item of 5 with
						// 6 rows visible sums to 11 and loads the next page.
						if (firstVisibleItem+visibleItemCount ==totalItemCount && loadingMore ) {
							try {
								System.out.println("load more true");
								loadMore(pagination);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				// The loading overlay is hidden after every reply. onFailure leaves it up and only
				// shows the retry row.
				loadingLayout.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(Throwable throwable) {
				mTryAgainLayout.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
			}

		});
	}

	/**
	 * Fetches the page at url and appends its posts to the shown list.
	 */
	void loadMore(String url){

		// Cleared first so that onScroll cannot start a second request while this one is pending.
		loadingMore = false;
		try {
			// Drops the first character of the link and encodes spaces as %20; if this throws, url
			// is passed on as it was.
			url = url.substring(1).replaceAll(" ", "%20");
		}catch (Exception e){

		}
		System.out.println("load more = "+url);
		Service.loadMore(url, new DataHandler<SocialFeedCovers>(SocialFeedCovers.class) {
			@Override
			public void onSuccess(SocialFeedCovers data) {
				if (data.code == 0) {
					System.out.println("data.data = "+data.results.size());
					// Appends to the same list the adapter holds, so notifyDataSetChanged shows
					// the new rows.
					getJSocialFeedData.addAll(data.results);
					pagination = data.pagination;

					// With no further link, paging stops and the footer is removed.
					if (pagination == null) {
						loadingMore = false;
						System.out.println("removeFooterView");
						listView.removeFooterView(footerView);
					} else {
						loadingMore = true;
					}

					adapter.notifyDataSetChanged();
				} else {
					// An error code here, or onFailure below, re-enables paging, so the next
					// scroll to the bottom retries the same link.
					loadingMore = true;
				}

			}

			@Override
			public void onFailure(Throwable throwable) {
				loadingMore = true;
			}
		});
	}
}
