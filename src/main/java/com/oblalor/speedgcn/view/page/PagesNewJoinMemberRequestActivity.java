/*
 * Shows the join requests a page has received, loading them from the server twenty at a time and
 * letting the user accept or reject each one. onCreate builds the views, a load-more footer and
 * the adapter, then listPageNotification fetches the first page; while pages come back full, a
 * scroll listener calls loadMore when the end of the list comes into view. Accept and reject share
 * arrayList, page and currentSize with the two loaders, removing a handled row and lowering
 * currentSize so the full-page test stays in step. Each server call is bracketed by
 * getData.startAPICountDownTimer and stopAPICountDownTimer.
 */
package com.oblalor.speedgcn.view.page;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.MyPagesSQL;
import com.oblalor.speedgcn.model.json.JPageJoinRequests;
import com.oblalor.speedgcn.model.json.JPageJoinRequestsCover;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.view.page.adapter.PagesNewJoinMemberRequestAdapter;

import java.util.ArrayList;

public class PagesNewJoinMemberRequestActivity extends MyActivity implements View.OnClickListener{

	PagesNewJoinMemberRequestAdapter adapter;
	/**
	 * The adapter is built on this same list, so it is changed in place and each change is
	 * followed by notifyDataSetChanged.
	 */
	ArrayList<JPageJoinRequests> arrayList = new ArrayList<JPageJoinRequests>();
	ListView mListView;

	Button mTryAgain;
	LinearLayout mTryAgainLayout;
	ProgressBar mProgressBar;
	RelativeLayout loadingLayout;
	
	View mFooter;
	TextView mLoadMoreTryAgain;
	LinearLayout mLoadingLayout;

	/**
	 * page is the zero-based page index sent to the server. currentSize is the number of rows
	 * expected if every page so far was full, less the rows accepted or rejected.
	 */
	int page = 0;
	/**
	 * Rows requested per call; also the amount currentSize grows by after each successful load.
	 */
	final int length = 20;
	int currentSize = 0;
	/**
	 * Guards the scroll listener: it is set false before each loadMore, so repeated onScroll
	 * callbacks at the list end start only one request, and set true again only when a full page
	 * arrives; after a failed or non-zero reply it stays false, so only the footer's try-again
	 * text restarts loading.
	 */
	boolean loadAgain = true;
	private int lastVisibleIndex;

	String pagesId,title;

	@TargetApi(11)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Example_No_ActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pages_new_join_member_request);

		//get intent data
		pagesId = getIntent().getStringExtra("EXTRA_PAGE_ID");
		title = getIntent().getStringExtra("title");
		
		// A missing or blank title falls back to the string resource.
		if (title != null && title.trim().length() != 0) {
			setToolBarsName(title);
		} else {
			setToolBarsName(R.string.activity_new_join_member_request);
		}

		//initialize
		mListView = (ListView) findViewById(R.id.listview);
		mTryAgain = (Button) findViewById(R.id.tryAgain);
		mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);

		// The footer is inflated once and reused; both its loading view and try-again text start
		// hidden.
		mFooter = View.inflate(this, R.layout.footer_load_more, null);
		mLoadingLayout = (LinearLayout) mFooter.findViewById(R.id.loading_layout);
		mLoadMoreTryAgain = (TextView) mFooter.findViewById(R.id.loadmore_tryagain);
		mLoadingLayout.setVisibility(View.GONE);
		mLoadMoreTryAgain.setVisibility(View.GONE);

		adapter = new PagesNewJoinMemberRequestAdapter(PagesNewJoinMemberRequestActivity.this, arrayList) {

			@Override
			public void onReject(final int position) {
				// Both callbacks check canApproveMember before any network call; without it a
				// permission dialog is shown and the list is left as it is.
				if(getData.canApproveMember){
					rejectJoinRequest(position);
				} 
				else {
					getData.displayPermissionDialog(PagesNewJoinMemberRequestActivity.this);
				}
			}

			@Override
			public void onAccept(final int position) {
				if(getData.canApproveMember){
					acceptJoinRequest(position);
				} 
				else {
					getData.displayPermissionDialog(PagesNewJoinMemberRequestActivity.this);
				}
			}
		};

		mTryAgain.setOnClickListener(this);
		mLoadMoreTryAgain.setOnClickListener(this);

		listPageNotification();
	}

	void acceptJoinRequest(final int position){

		if (!InternetChecking.isNetworkAvailable(this))
		{
			getData.noInternetDialog.show();

		} else {
			// The action handed to the timer shows the unable-to-connect dialog and dismisses the
			// loading dialog when it runs; both reply paths below stop the timer.
			getData.startAPICountDownTimer(new MyAction(){
				@Override
				public void onSuccess(){
					super.onSuccess();
					DialogValidation.showOneButtonDialog(PagesNewJoinMemberRequestActivity.this, R.string.unable_to_connect);
					DialogValidation.loadingDismiss();
				}
			});

			DialogValidation.loadingShow(PagesNewJoinMemberRequestActivity.this);

			// position is read here to pick the request id and again in onSuccess to remove the
			// row.
			Service.acceptJoinRequest(arrayList.get(position).pageJoinRequestID,

					new DataHandler<Transporter>(Transporter.class) {
						@Override
						public void onSuccess(Transporter data) {
							if(data.code == 0 ) {
								// Lowering currentSize with the removal keeps the later full-page
								// test aligned; e.g. after a full first page of 20, accepting one
								// leaves 19 rows and currentSize 19, so a following full page of
								// 20 gives 39 and 39 and paging continues.
								arrayList.remove(position);
								currentSize--;
								adapter.notifyDataSetChanged();
							}
							else {
								DialogValidation.showOneButtonDialog(PagesNewJoinMemberRequestActivity.this, R.string.unable_to_connect);
							}
							getData.stopAPICountDownTimer();
							DialogValidation.loadingDismiss();
						}

						@Override
						public void onFailure(Throwable error)
						{
							System.out.println("data error= " + error);
							getData.stopAPICountDownTimer();
							DialogValidation.showOneButtonDialog(PagesNewJoinMemberRequestActivity.this, R.string.unable_to_connect);
							DialogValidation.loadingDismiss();
						}
					});
		}
	}

	/**
	 * Same flow as acceptJoinRequest, differing only in calling Service.rejectJoinRequest.
	 */
	void rejectJoinRequest(final int position){

		if (!InternetChecking.isNetworkAvailable(this))
		{
			getData.noInternetDialog.show();

		} else {
			getData.startAPICountDownTimer(new MyAction(){
				@Override
				public void onSuccess(){
					super.onSuccess();
					DialogValidation.showOneButtonDialog(PagesNewJoinMemberRequestActivity.this, R.string.unable_to_connect);
					DialogValidation.loadingDismiss();
				}
			});

			DialogValidation.loadingShow(PagesNewJoinMemberRequestActivity.this);

			Service.rejectJoinRequest(arrayList.get(position).pageJoinRequestID,

					new DataHandler<Transporter>(Transporter.class) {
						@Override
						public void onSuccess(Transporter data) {
							if(data.code == 0 ) {
								arrayList.remove(position);
								currentSize--;
								adapter.notifyDataSetChanged();
							}
							else {
								DialogValidation.showOneButtonDialog(PagesNewJoinMemberRequestActivity.this, R.string.unable_to_connect);
							}
							getData.stopAPICountDownTimer();
							DialogValidation.loadingDismiss();
						}

						@Override
						public void onFailure(Throwable error)
						{
							System.out.println("data error= " + error);
							getData.stopAPICountDownTimer();
							DialogValidation.showOneButtonDialog(PagesNewJoinMemberRequestActivity.this, R.string.unable_to_connect);
							DialogValidation.loadingDismiss();
						}
					});
		}
	}


	void listPageNotification()
	{
		// The footer is added only when absent, so a rerun from tryAgain does not add a second
		// one, and it is added before setAdapter, which older ListView versions require.
		if (mListView.getFooterViewsCount() == 0) {
			mListView.addFooterView(mFooter);
		}
		mListView.setAdapter(adapter);

		getData.startAPICountDownTimer(new MyAction()
		{
			@Override
			public void onSuccess()
			{
				super.onSuccess();
				mTryAgainLayout.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
			}
		});

		Service.listReceivedRequest(pagesId,page,length,

				new DataHandler<JPageJoinRequestsCover>(JPageJoinRequestsCover.class)
				{
					@Override
					public void onSuccess(JPageJoinRequestsCover data)
					{
						if(data.code == 0)
						{
							// Clearing first makes this call replace the list rather than append
							// to it.
							arrayList.clear();

							for(JPageJoinRequests eachJPageJoinRequests : data.pageJoinRequests)
							{
								arrayList.add(eachJPageJoinRequests);
							}

							adapter.notifyDataSetChanged();
							page++;
							currentSize = currentSize + length;

							// A short page means the server has nothing more. E.g. a first reply
							// of 7 rows makes page 1 and currentSize 20; 7 < 20, so the footer is
							// removed and no scroll listener is set. A reply of 20 rows fails the
							// test and installs the listener.
							if (arrayList.size() < currentSize)
							{
								mListView.removeFooterView(mFooter);

							}else {
								mListView.setOnScrollListener(new AbsListView.OnScrollListener()
								{
									public void onScrollStateChanged(AbsListView view, int scrollState) {
									}

									public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
										lastVisibleIndex = firstVisibleItem + visibleItemCount-1;
										// Triggers only when the last item is on screen, the list
										// is not empty and no load is running.
										if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0 && loadAgain){
											loadAgain = false;
											loadMore();
										}
									}
								});
							}

							loadingLayout.setVisibility(View.GONE);

							//clean join member request unread count
							pagesSQL = MyPagesSQL.getDataByPagesId(pagesId,saveData.getStringData("PREF_USER_ID"));

							MyPagesSQL.cleanRequestCount(pagesSQL);

							//refresh menu list
							Intent intent = new Intent();
							// The action string must match the filter of whatever receiver
							// refreshes the menu list.
							intent.setAction("ACTION_CLEAN_JOIN_MEMBER_REQUEST_UNREAD_COUNT");
							sendBroadcast(intent);	

						} else {
							// A non-zero code is treated like a failed request and shows the
							// try-again layout.
							mTryAgainLayout.setVisibility(View.VISIBLE);
							mProgressBar.setVisibility(View.GONE);
						}

						getData.stopAPICountDownTimer();
					}

					@Override
					public void onFailure(Throwable error)
					{
						mTryAgainLayout.setVisibility(View.VISIBLE);
						mProgressBar.setVisibility(View.GONE);
						getData.stopAPICountDownTimer();
					}

				});

	}

	/**
	 * Appends the next page instead of replacing the list; the page sent is the counter advanced
	 * by each earlier successful load.
	 */
	void loadMore(){
		mLoadingLayout.setVisibility(View.VISIBLE);
		mLoadMoreTryAgain.setVisibility(View.GONE);

		getData.startAPICountDownTimer(new MyAction()
		{
			@Override
			public void onSuccess()
			{
				super.onSuccess();
				mLoadingLayout.setVisibility(View.GONE);
				mLoadMoreTryAgain.setVisibility(View.VISIBLE);
			}
		});

		Service.listReceivedRequest(pagesId,page,length,

				new DataHandler<JPageJoinRequestsCover>(JPageJoinRequestsCover.class)
				{
					@Override
					public void onSuccess(JPageJoinRequestsCover data)
					{
						if(data.code == 0)
						{
							for(JPageJoinRequests eachJPageJoinRequests : data.pageJoinRequests)
							{
								arrayList.add(eachJPageJoinRequests);
							}
							adapter.notifyDataSetChanged();
							page++;
							currentSize = currentSize + length;

							if (arrayList.size() < currentSize)
							{
								// A short page ends paging: loadAgain stays false and the footer
								// and scroll listener are both removed.
								loadAgain = false;
								mListView.removeFooterView(mFooter);
								System.out.println("removeed");
								mListView.setOnScrollListener(null);

							}else {
								loadAgain = true;
							}

							mLoadingLayout.setVisibility(View.VISIBLE);
							mLoadMoreTryAgain.setVisibility(View.GONE);

						} else {
							// A non-zero code is handled like onFailure, showing the footer's
							// try-again text.
							mLoadingLayout.setVisibility(View.GONE);
							mLoadMoreTryAgain.setVisibility(View.VISIBLE);
						}
						getData.stopAPICountDownTimer();
					}

					@Override
					public void onFailure(Throwable error)
					{
						mLoadingLayout.setVisibility(View.GONE);
						mLoadMoreTryAgain.setVisibility(View.VISIBLE);
						getData.stopAPICountDownTimer();
					}

				});
	}

	@Override
	public void onClick(View v) {
		// loadmore_tryagain calls loadMore directly, bypassing loadAgain; tryAgain restores the
		// initial loading views and reruns listPageNotification, which keeps page and currentSize
		// as they are.
		switch (v.getId()) {
		case R.id.loadmore_tryagain:
			loadMore();
			break;
		case R.id.tryAgain:
			mTryAgainLayout.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			listPageNotification();
			break;
		}
	}
}
