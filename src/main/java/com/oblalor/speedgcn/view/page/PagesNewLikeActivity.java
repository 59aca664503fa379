package com.oblalor.speedgcn.view.page;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.MyPagesSQL;
import com.oblalor.speedgcn.model.db.PagesUserLikeJoinSQL;
import com.oblalor.speedgcn.model.json.JNotificationList;
import com.oblalor.speedgcn.model.json.JNotificationListCover;
import com.oblalor.speedgcn.view.page.adapter.PagesNewLikeAndJoinAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the users who newly liked a page: cached rows from the local table first, then server
 * pages of 20, kept in sync with the local table and fetched again on search, retry or scroll to
 * the end.
 */
public class PagesNewLikeActivity extends MyActivity implements View.OnClickListener {
	Context context;
	String pagesId;
	ArrayList<PagesUserLikeJoinSQL> arrayList = new ArrayList<PagesUserLikeJoinSQL>();
	PagesNewLikeAndJoinAdapter adapter;
	RelativeLayout loadingLayout;
	EditText mSearch;
	ListView mListView;
	Button mTryAgain;
	LinearLayout mTryAgainLayout;
	ProgressBar mProgressBar;
	private int lastVisibleIndex;
	String keyword;
	int page = 1, currentSize =0;
	/**
	 * Page size sent to the server. It is also the step added to currentSize.
	 */
	final int length = 20;
	boolean loadAgain = true;
	View mFooter;
	TextView mLoadMoreTryAgain;
	LinearLayout mLoadingLayout;

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Example_No_ActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pages_new_like);
		context = this;
		setToolBarsName(R.string.activity_new_like);

		pagesId = getIntent().getStringExtra("EXTRA_PAGE_ID");
		mSearch = (EditText) findViewById(R.id.search);
		mListView = (ListView) findViewById(R.id.listview);
		mTryAgain = (Button) findViewById(R.id.tryAgain);
		mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);

		mFooter = View.inflate(this, R.layout.footer_load_more, null);
		mLoadingLayout = (LinearLayout) mFooter.findViewById(R.id.loading_layout);
		mLoadMoreTryAgain = (TextView) mFooter.findViewById(R.id.loadmore_tryagain);
		mLoadingLayout.setVisibility(View.GONE);
		mLoadMoreTryAgain.setVisibility(View.GONE);

		mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					keyword = mSearch.getText().toString();
					listNewLikedMembers();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});

		adapter = new PagesNewLikeAndJoinAdapter(this, arrayList, false) {
			@Override
			public void kickUser(int position) {
			}

		};

		// Cached rows are shown before the network call. The full-screen loader is visible only
		// when the cache is empty.
		arrayList.clear();
		List<PagesUserLikeJoinSQL> pagesUserList = PagesUserLikeJoinSQL.getAllTypeLikeUser(pagesId);
		if (pagesUserList.size() != 0) {
			loadingLayout.setVisibility(View.GONE);
		} else {
			loadingLayout.setVisibility(View.VISIBLE);
		}
		for (PagesUserLikeJoinSQL pagesUser : pagesUserList) {
			arrayList.add(pagesUser);
			Collections.sort(arrayList);
		}
		adapter.notifyDataSetChanged();
		mTryAgain.setOnClickListener(this);
		mLoadMoreTryAgain.setOnClickListener(this);

		listNewLikedMembers();
	}

	void listNewLikedMembers() {
		// A search or retry always starts again from the first page.
		page = 1;
		currentSize = 0;
		loadAgain = true;
		mListView.setOnScrollListener(null);
		mListView.removeFooterView(mFooter);
		mListView.addFooterView(mFooter);
		mListView.setAdapter(adapter);
		// If the timer fires before a response, the retry view is shown. Every response path below
		// stops the timer.
		getData.startAPICountDownTimer(new MyAction() {
			@Override
			public void onSuccess() {
				super.onSuccess();
				mTryAgainLayout.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
			}
		});
		Service.listNewLikedMembers(pagesId, page, length, keyword, new DataHandler<JNotificationListCover>(JNotificationListCover.class) {
			@Override
			public void onSuccess(JNotificationListCover data) {
				if (data.code == 0) {
					for (JNotificationList notification : data.notificationList) {
						pagesUserLikeJoinSQL = PagesUserLikeJoinSQL.getDataByTypeLikeUser(pagesId, notification.user.userID);
						if (pagesUserLikeJoinSQL != null) {
							PagesUserLikeJoinSQL.updateTypeLikeUser(PagesNewLikeActivity.this, pagesId, pagesUserLikeJoinSQL, notification);
						} else {
							PagesUserLikeJoinSQL.insertTypeLikeUser(PagesNewLikeActivity.this, pagesId, notification);
						}
					}
					ArrayList<String> localID = new ArrayList<String>();
					// Reconcile the cache with this response: every local id the server did not
					// return is deleted after the last server entry. Example: local {a, b, c},
					// server {a, c} leaves {a, c}.
					List<PagesUserLikeJoinSQL> pagesUserList = PagesUserLikeJoinSQL.getAllTypeLikeUser(pagesId);
					for (PagesUserLikeJoinSQL db : pagesUserList) {
						localID.add(db.userId);
					}
					try {
						for (int i = 0; i < data.notificationList.size(); i++) {
							String serverUserID = data.notificationList.get(i).user.userID.toString();
							if (localID.contains(serverUserID)) {
								localID.remove(serverUserID);
							}
							try {
								if (i == data.notificationList.size() - 1) {
									for (int j = 0; j < localID.size(); j++) {
										PagesUserLikeJoinSQL.deleteDataByTypeLikeUser(pagesId, localID.get(j));
									}
								}
							} catch (Exception e) {
								System.out.println("Check Error = " + e);
							}
						}
						// An empty response never enters the loop above, so the whole cached list
						// for the page is cleared here instead.
						if (data.notificationList.size() == 0) {
							PagesUserLikeJoinSQL.deleteAllTypeLikeUser(pagesId);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					arrayList.clear();
					for (PagesUserLikeJoinSQL pagesUser : PagesUserLikeJoinSQL.getAllTypeLikeUser(pagesId)) {
						arrayList.add(pagesUser);
						Collections.sort(arrayList);
					}
					adapter.notifyDataSetChanged();
					page++;
					currentSize = currentSize + length;
					// currentSize grows by 20 per successful page, so a total below it means the
					// last page was short. Example: 15 rows after the first page is below 20, so
					// the footer goes and no scroll listener is set.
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
								// Fires when the last row is visible. loadAgain stays false until
								// loadMore gets a full page, so repeated scroll events cannot
								// start overlapping requests.
								if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
									if (loadAgain) {
										loadAgain = false;
										loadMore();
									}
								}
							}
						});
					}
					loadingLayout.setVisibility(View.GONE);
					// A successful load counts as reading the new likes: the stored unread count
					// is cleared and a broadcast tells other listeners to refresh.
					pagesSQL = MyPagesSQL.getDataByPagesId(pagesId, SaveData.getStringData("PREF_USER_ID"));
					MyPagesSQL.cleanLikeCount(pagesSQL);
					Intent intent = new Intent();
					intent.setAction("ACTION_CLEAN_NEW_LIKE_UNREAD_COUNT");
					sendBroadcast(intent);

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
		Service.listNewLikedMembers(pagesId, page, length, keyword, new DataHandler<JNotificationListCover>(JNotificationListCover.class) {
			@Override
			public void onSuccess(JNotificationListCover data) {
				if (data.code == 0) {
					for (JNotificationList notification : data.notificationList) {
						pagesUserLikeJoinSQL = PagesUserLikeJoinSQL.getDataByTypeJoinUser(pagesId, notification.user.userID);
						if (pagesUserLikeJoinSQL != null) {
							PagesUserLikeJoinSQL.updateTypeJoinUser(PagesNewLikeActivity.this, pagesId, pagesUserLikeJoinSQL, notification);
						} else {
							PagesUserLikeJoinSQL.insertTypeJoinUser(PagesNewLikeActivity.this, pagesId, notification);
						}
					}
					ArrayList<String> localID = new ArrayList<String>();
					List<PagesUserLikeJoinSQL> pagesUserList = PagesUserLikeJoinSQL.getAllTypeJoinUser(pagesId);
					for (PagesUserLikeJoinSQL db : pagesUserList) {
						localID.add(db.userId);
					}
					try {
						for (int i = 0; i < data.notificationList.size(); i++) {
							String serverUserID = data.notificationList.get(i).user.userID.toString();
							if (localID.contains(serverUserID)) {
								localID.remove(serverUserID);
							}
							try {
								if (i == data.notificationList.size() - 1) {
									for (int j = 0; j < localID.size(); j++) {
										PagesUserLikeJoinSQL.deleteDataByTypeJoinUser(pagesId, localID.get(j));
									}
								}
							} catch (Exception e) {
								System.out.println("Check Error = " + e);
							}
						}
						if (data.notificationList.size() == 0) {
							PagesUserLikeJoinSQL.deleteAllTypeJoinUser(pagesId);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Rows are appended without clearing, unlike the first-page load, which
					// rebuilds the list.
					for (PagesUserLikeJoinSQL pagesUser : PagesUserLikeJoinSQL.getAllTypeJoinUser(pagesId)) {
						arrayList.add(pagesUser);
						Collections.sort(arrayList);
					}
					adapter.notifyDataSetChanged();
					// page only advances on success, so the footer retry asks for the same page
					// again.
					page++;
					currentSize = currentSize + length;
					if (arrayList.size() < currentSize) {
						// A short page ends paging: the scroll listener is removed so onScroll
						// cannot start more requests.
						loadAgain = false;
						mListView.removeFooterView(mFooter);
						System.out.println("removeed");
						mListView.setOnScrollListener(null);
					} else {
						loadAgain = true;
					}
					mLoadingLayout.setVisibility(View.VISIBLE);
					mLoadMoreTryAgain.setVisibility(View.GONE);
				} else {
					mLoadingLayout.setVisibility(View.GONE);
					mLoadMoreTryAgain.setVisibility(View.VISIBLE);
				}
				getData.stopAPICountDownTimer();
			}

			@Override
			public void onFailure(Throwable throwable) {
				mLoadingLayout.setVisibility(View.GONE);
				mLoadMoreTryAgain.setVisibility(View.VISIBLE);
				getData.stopAPICountDownTimer();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tryAgain:
				mTryAgainLayout.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				listNewLikedMembers();
				break;
			case R.id.loadmore_tryagain:
				loadMore();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (((Activity) context).getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
