/*
 * Lists the group invitations received by one page and lets the user accept or reject each one;
 * the page id comes from the EXTRA_PAGE_ID intent extra. pageGroupAcceptList replaces the shared
 * arrayList with the server's list, which the adapter displays, and clears the page's unread
 * group-request count both in the local database and by broadcast. The adapter's accept and reject
 * callbacks pass a list position to acceptJoinRequest or rejectJoinRequest, which call the server
 * and remove that entry on success. Accepting also records the group on the current page, finishes
 * the screen and broadcasts that a group was joined. A receiver listening for
 * ACTION_REFRESH_PAGE_INVITE_PAGE reloads the list while the activity exists.
 */
package com.oblalor.speedgcn.view.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.MyPagesSQL;
import com.oblalor.speedgcn.model.json.JPageGroupAcceptList;
import com.oblalor.speedgcn.model.json.JPageGroupAcceptListCover;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.view.page.adapter.GroupInviteAdapter;

import java.util.ArrayList;

public class GroupInviteActivity extends MyActivity {
	GroupInviteAdapter adapter;
	private int lastVisibleIndex;
	ListView mListView;
	Button mTryAgain;
	LinearLayout mTryAgainLayout;
	ProgressBar mProgressBar;
	RelativeLayout loadingLayout;

	/**
	 * Keeps onResume from registering the receiver again on each return to the foreground. It is
	 * never reset, so registration happens at most once per instance.
	 */
	private boolean receiverRegistered;
	/**
	 * Any other action reaching this receiver is ignored, and the filter built in onResume only
	 * admits the refresh action.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action){
			case "ACTION_REFRESH_PAGE_INVITE_PAGE":
				pageGroupAcceptList();
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering a receiver that was never registered throws, so the exception is swallowed
		// to keep teardown from crashing when registration failed.
		try {
			unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_REFRESH_PAGE_INVITE_PAGE");
		try {
			if (!receiverRegistered) {
				registerReceiver(broadcastReceiver, filter);
				receiverRegistered = true;
			}
		} catch (Exception e) {}
	}
	String pagesId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Example_No_ActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_invite);

		setToolBarsName(R.string.activity_groups_invite_your_page_to_join);

		pagesId = getIntent().getStringExtra("EXTRA_PAGE_ID");
		mListView = (ListView)findViewById(R.id.listview);
		mTryAgain = (Button)findViewById(R.id.tryAgain);
		mTryAgainLayout = (LinearLayout)findViewById(R.id.tryAgainLayout);
		mProgressBar = (ProgressBar)findViewById(R.id.progressBar1);
		loadingLayout = (RelativeLayout)findViewById(R.id.loadingLayout);



		// The adapter holds the same arrayList that the request methods change, so every change to
		// that list must be followed by notifyDataSetChanged.
		adapter = new GroupInviteAdapter(this, arrayList){

			@Override
			public void onViewClick(int position) {

			}
			@Override
			public void onReject(int position) {
				rejectJoinRequest(position);
			}
			@Override
			public void onAccept(int position) {
				acceptJoinRequest(position);
			}
		};
		mTryAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTryAgainLayout.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				pageGroupAcceptList();
			}
		});

		pageGroupAcceptList();
	}

	@SuppressWarnings("deprecation")
	void acceptJoinRequest(final int position){
		if (!InternetChecking.isNetworkAvailable(GroupInviteActivity.this)) {
			getData.noInternetDialog.show();
		} else {
			getData.startAPICountDownTimer(new MyAction() {
				@Override
				public void onSuccess() {
					super.onSuccess();
					DialogValidation.showOneButtonDialog(GroupInviteActivity.this, R.string.unable_to_connect);
					DialogValidation.loadingDismiss();
				}
			});
			DialogValidation.loadingShow(GroupInviteActivity.this);
			// The entry is captured before the request, so the removal on success targets this
			// object rather than whatever sits at the position when the answer arrives.
			final JPageGroupAcceptList request = arrayList.get(position);
			Service.pageGroupAcceptRequest(request.pageGrpRequestID.toString(),
					new DataHandler<Transporter>(Transporter.class) {
				@Override
				public void onSuccess(Transporter data) {
					if (data.code == 0) {
						// The accepted group's id is parsed to an int and stored on the shared
						// page data. A non-numeric id would throw here.
						getData.pages.subPageGroup = Integer.valueOf(request.pageGroup.pageGroupID.toString());
						arrayList.remove(request);
						adapter.notifyDataSetChanged();
						// finish() only schedules the close, so the broadcast below still goes
						// out.
						GroupInviteActivity.this.finish();

						Intent intent = new Intent();
						intent.setAction("ACTION_JOINED_GROUP");
						sendBroadcast(intent);
					} else {
						DialogValidation.showOneButtonDialog(GroupInviteActivity.this, R.string.unable_to_connect);
					}

					getData.stopAPICountDownTimer();
					DialogValidation.loadingDismiss();
				}

				@Override
				public void onFailure(Throwable throwable) {
					System.out.println("data error= " + throwable);
					getData.stopAPICountDownTimer();
					DialogValidation.showOneButtonDialog(GroupInviteActivity.this, R.string.unable_to_connect);
					DialogValidation.loadingDismiss();
				}
			});
		}
	}
	@SuppressWarnings("deprecation")
	void rejectJoinRequest(final int position){
		if (!InternetChecking.isNetworkAvailable(GroupInviteActivity.this)) {
			getData.noInternetDialog.show();
		} else {
			getData.startAPICountDownTimer(new MyAction() {
				@Override
				public void onSuccess() {
					super.onSuccess();
					DialogValidation.showOneButtonDialog(GroupInviteActivity.this, R.string.unable_to_connect);
					DialogValidation.loadingDismiss();
				}
			});
			DialogValidation.loadingShow(GroupInviteActivity.this);
			final JPageGroupAcceptList request = arrayList.get(position);
			Service.pageGroupRemoveRequest(request.pageGrpRequestID.toString(),
					new DataHandler<Transporter>(Transporter.class) {
				@Override
				public void onSuccess(Transporter data) {
					// Rejecting only removes the entry locally. The screen stays open and the
					// shared page data is left untouched.
					if (data.code == 0) {
						arrayList.remove(request);
						adapter.notifyDataSetChanged();
					} else {
						DialogValidation.showOneButtonDialog(GroupInviteActivity.this, R.string.unable_to_connect);
					}

					getData.stopAPICountDownTimer();
					DialogValidation.loadingDismiss();
				}

				@Override
				public void onFailure(Throwable throwable) {
					System.out.println("data error= " + throwable);
					getData.stopAPICountDownTimer();
					DialogValidation.showOneButtonDialog(GroupInviteActivity.this, R.string.unable_to_connect);
					DialogValidation.loadingDismiss();
				}
			});
		}
	}


	ArrayList<JPageGroupAcceptList> arrayList = new ArrayList<JPageGroupAcceptList>();
	int page = 0;
	final int length = 20;
	int currentSize = 0;
	boolean loadAgain = true;
	@SuppressWarnings("deprecation")
	void pageGroupAcceptList(){
		// The adapter is attached again on every load, including retries and broadcast refreshes.
		mListView.setAdapter(adapter);

		// The action given to the countdown shows the retry prompt, like a failed load. Each
		// response branch below stops that countdown.
		getData.startAPICountDownTimer(new MyAction() {
			@Override
			public void onSuccess() {
				super.onSuccess();
				mTryAgainLayout.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
			}
		});
		Service.pageGroupAcceptList(null, pagesId,
				new DataHandler<JPageGroupAcceptListCover>(JPageGroupAcceptListCover.class) {
			@Override
			public void onSuccess(JPageGroupAcceptListCover data) {
				if (data.code == 0) {
					// The list is cleared and refilled rather than appended to, so a reload never
					// duplicates entries. An empty server list leaves the screen empty.
					arrayList.clear();
					for (JPageGroupAcceptList jPageGroupAcceptList : data.pageAcceptList) {
						arrayList.add(jPageGroupAcceptList);
					}
					adapter.notifyDataSetChanged();

					loadingLayout.setVisibility(View.GONE);


					// A successful load counts as reading the requests, so the stored unread count
					// for this page and user is zeroed and a broadcast announces the cleared
					// count.
					pagesSQL = MyPagesSQL.getDataByPagesId(pagesId, SaveData.getStringData("PREF_USER_ID"));
					MyPagesSQL.cleanGroupRequestCount(pagesSQL);

					Intent intent = new Intent();
					intent.setAction("ACTION_CLEAN_GROUP_REQUEST_UNREAD_COUNT");
					sendBroadcast(intent);

				}else{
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
}
