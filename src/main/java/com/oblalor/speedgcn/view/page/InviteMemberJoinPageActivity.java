/*
 * Shows the buddies found by a keyword search for one page, lets the list adapter collect users to
 * assign or remove, and sends those choices or an email invite to the server. onCreate wires the
 * views and runs a first search with the search box's current text. The search key and the
 * try-again button repeat that search. Each search result rebuilds jUsers and reapplies the
 * adapter's assignList and removeList, so pending choices survive a new search. The assign and
 * remove requests broadcast ACTION_REFRESH_LEVEL_USER and close the screen on code 0.
 */
package com.oblalor.speedgcn.view.page;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.oblalor.speedgcn.model.json.JExternalBuddies;
import com.oblalor.speedgcn.model.json.JUser;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.model.json.UserCovers;
import com.oblalor.speedgcn.view.page.adapter.InviteMemberJoinPageAdapter;

import java.util.ArrayList;
import java.util.List;

public class InviteMemberJoinPageActivity extends MyActivity implements SwipeRefreshLayout.OnRefreshListener {

	EditText mSearch;
	ListView mList;
	
	RelativeLayout loadingLayout;
	ProgressBar mProgressBar;
	Button mTryAgain;
	
	SwipeRefreshLayout mSwipeRefreshLayout;
	ProgressDialog pd;
	
	String pageID;
	LinearLayout mTryAgainLayout;
	
	InviteMemberJoinPageAdapter adapter;
	/**
	 * Backing list shared by reference with the adapter, so it must be mutated in place
	 * (clear/add/remove) followed by notifyDataSetChanged rather than replaced.
	 */
	List<InviteUserListModel> jUsers = new ArrayList<InviteUserListModel>();
	InviteUserListModel model;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Example_No_ActionBar);
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_invite_member_join_page);

		setToolBarsName(R.string.invite_friend_to_join_this_page);

		mSearch = (EditText) findViewById(R.id.search);
		loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
		mTryAgain = (Button) findViewById(R.id.tryAgain);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.container);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(
				R.color.time_line_progress_bar, R.color.time_line_progress_bar2, R.color.time_line_progress_bar3,
				R.color.time_line_progress_bar4);
		
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.loading));

		mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
		mList = (ListView) findViewById(R.id.list);
		
		Intent intent = getIntent();
		pageID = intent.getStringExtra("EXTRA_PAGE_ID");
		intent.getStringArrayListExtra("memberId");
	
		// The adapter subclass reports back by row position: a request that is not found removes
		// that row locally, and an email invite is sent through
		// inviteExternalImportFriendToPageById for the same position.
		adapter = new InviteMemberJoinPageAdapter(this, pageID, jUsers) {
			
			@Override
			public void onRequestNotFound(int position) {
				jUsers.remove(position);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onInviteUserByEmail(int position) {
				inviteExternalImportFriendToPageById(position);
			}
		};
		
	
		mList.setAdapter(adapter);

		mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Only the keyboard's search action starts a query; returning false leaves the
				// editor's default handling in place for every action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					mTryAgainLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.VISIBLE);

					searchBuddies(mSearch.getText().toString());
				}
				return false;
			}
		});

		loadAgain();
		
		mTryAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTryAgainLayout.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				loadAgain();
				
			}
		});
		
		

	}

	/**
	 * Reruns the search with whatever is currently typed, so the first load and the retry use the
	 * same query as the search key.
	 */
	void loadAgain() {
		searchBuddies(mSearch.getText().toString());
	}
	
	void searchBuddies(String keyword) {
		// Only the keyword varies between calls; the other two string arguments are always the
		// same.
		Service.searchBuddies(pageID, keyword, "1", "10", new DataHandler<UserCovers>(UserCovers.class) {
			@Override
			public void onSuccess(UserCovers data) {
				// A non-zero code is treated like a network failure: the try-again layout appears
				// and the spinner stops.
				if (data.code == 0) {
					jUsers.clear();
					for (int i = 0; i < data.buddylist.size(); i++) {
						// Search results carry only a JUser, so externalBuddy stays null for these
						// rows.
						model = new InviteUserListModel(data.buddylist.get(i), null);
						jUsers.add(model);
						model = null;
					
					}

					// Re-apply pending assign/remove selections to the fresh result list
					for (int i = 0; i < jUsers.size(); i++) {
						// Rows without a user are skipped. The remove loop runs after the assign
						// loop, so an ID present in both lists ends with isAssigned false; an ID
						// in neither keeps the server's value.
						if (jUsers.get(i).user != null) {
							for (int j = 0; j < adapter.assignList.size(); j++) {
								if (jUsers.get(i).user.userID.equals(adapter.assignList.get(j))) {
									jUsers.get(i).user.isAssigned = true;
								}
							}
							
							for (int k = 0; k < adapter.removeList.size(); k++) {
								if (jUsers.get(i).user.userID.equals(adapter.removeList.get(k))) {
									jUsers.get(i).user.isAssigned = false;
								}
							}
						}
					}
					adapter.notifyDataSetChanged();
					
					// The keyboard is hidden only when something was found, so after an empty
					// result the user can keep typing.
					if (data.buddylist.size() != 0) {
					getData.hideKeyboard(InviteMemberJoinPageActivity.this);
					}
					loadingLayout.setVisibility(View.GONE);
				} else {
					mTryAgainLayout.setVisibility(View.VISIBLE);
					getData.hideKeyboard(InviteMemberJoinPageActivity.this);
					mProgressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(Throwable data) {
				mTryAgainLayout.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				getData.hideKeyboard(InviteMemberJoinPageActivity.this);
			}
		});
	}

	void assignMembers() {
		// Sends only the adapter's assignList; on code 0 listeners are told to refresh and the
		// screen closes, otherwise it stays open with a connection error.
		Service.assignMembers(pageID, null, adapter.assignList, new DataHandler<Transporter>(Transporter.class) {
			@Override
			public void onSuccess(Transporter data) {
				if (data.code == 0 ) {
					Intent intent = new Intent();
					intent.setAction("ACTION_REFRESH_LEVEL_USER");
					sendBroadcast(intent);
					finish();
				} else {
					getData.displayConnectionFail();
				}
				// Dismissed on both outcomes so the dialog never outlives the response.
				pd.dismiss();
			}
			@Override
			public void onFailure(Throwable data) {
				getData.displayConnectionFail();
				pd.dismiss();
			}

		});
	}
	
	void removeAssignedMember() {
		// Same flow as assignMembers but posts the adapter's removeList.
		Service.removeAssignedMember(pageID, adapter.removeList, new DataHandler<Transporter>(Transporter.class) {
			@Override
			public void onSuccess(Transporter data) {
				if (data.code == 0 ) {
					Intent intent = new Intent();
					intent.setAction("ACTION_REFRESH_LEVEL_USER");
					sendBroadcast(intent);
					finish();
				} else {
					getData.displayConnectionFail();
				}
				pd.dismiss();
			}
			@Override
			public void onFailure(Throwable data) {
				getData.displayConnectionFail();
				pd.dismiss();
			}

		});
	}
	
	/**
	 * Runs the two requests in sequence rather than in parallel: removal is sent only after the
	 * assign call returns code 0. If removal then fails, the assignments already made stay on the
	 * server and the screen remains open.
	 */
	void allAssign() {
		Service.assignMembers(pageID,  null, adapter.assignList, new DataHandler<Transporter>(Transporter.class) {
			@Override
			public void onSuccess(Transporter data) {
				if (data.code == 0 ) {
					Service.removeAssignedMember(pageID, adapter.removeList, new DataHandler<Transporter>(Transporter.class) {
						@Override
						public void onSuccess(Transporter data) {
							if (data.code == 0 ) {
								Intent intent = new Intent();
								intent.setAction("ACTION_REFRESH_LEVEL_USER");
								sendBroadcast(intent);
								finish();
							} else {
								getData.displayConnectionFail();
							}
							pd.dismiss();
						}
						@Override
						public void onFailure(Throwable data) {
							getData.displayConnectionFail();
							pd.dismiss();
						}

					});
				} else {
					getData.displayConnectionFail();
					pd.dismiss();
				}
			}
			@Override
			public void onFailure(Throwable data) {
				getData.displayConnectionFail();
				pd.dismiss();
			}

		});
		
	}
	
	void inviteExternalImportFriendToPageById(final int position) {
		// Without a network the shared no-internet dialog is shown and no request or timer is
		// started.
		if (!InternetChecking.isNetworkAvailable(this)) {
			getData.noInternetDialog.show();
		} else {
			// The action given to the timer shows the connection error and closes the loading
			// dialog; both response paths stop the timer first, so this action only runs if no
			// response has arrived before the timer fires.
			getData.startAPICountDownTimer(new MyAction() {
				@Override
				public void onSuccess() {
					super.onSuccess();
					DialogValidation.showOneButtonDialog(InviteMemberJoinPageActivity.this, R.string.unable_to_connect);
					DialogValidation.loadingDismiss();
				}
			});
			DialogValidation.loadingShow(this);
			// The row is read again by position when the response arrives, so the list should not
			// be reordered while the invite is pending.
			Service.inviteExternalImportFriendToPageById(pageID, jUsers.get(position).externalBuddy.ContactID,
					new DataHandler<Transporter>(Transporter.class) {

						@Override
						public void onSuccess(Transporter data) {
							if (data.code == 0) {
								DialogValidation.showOneButtonDialog(InviteMemberJoinPageActivity.this, InviteMemberJoinPageActivity.this.getString(R.string.success_send_email_to_user, jUsers.get(position).externalBuddy.email));
							} else {
								DialogValidation.showOneButtonDialog(InviteMemberJoinPageActivity.this, R.string.unable_to_connect);
							}
							// Stopping the timer before dismissing the loader keeps the timer's
							// error dialog from appearing after a reply.
							InviteMemberJoinPageActivity.this.getData.stopAPICountDownTimer();
								DialogValidation.loadingDismiss();
						}

						@Override
						public void onFailure(Throwable data) {
							System.out.println("data error= " + data);
							InviteMemberJoinPageActivity.this.getData.stopAPICountDownTimer();
							DialogValidation.showOneButtonDialog(InviteMemberJoinPageActivity.this, R.string.unable_to_connect);
							DialogValidation.loadingDismiss();
						}
					});
		}
	}

	@Override
	public void onRefresh() {

		// Pull-to-refresh only clears the spinner; it does not reload the list.
		mSwipeRefreshLayout.setRefreshing(false);

	}
	@Override
	public void onBackPressed() {
		// The keyboard is hidden after the default back handling, using the view that currently
		// holds focus; nothing is done when no view is focused.
		super.onBackPressed();
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focused = ((Activity) context).getCurrentFocus();
		if (focused != null) {
			inputManager.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Row model holding either a registered user or an external buddy; a null argument leaves the
	 * matching field null.
	 */
	public class InviteUserListModel {
		public JUser user;
		public JExternalBuddies externalBuddy;
		public InviteUserListModel(JUser user, JExternalBuddies externalBuddy) {
			if(user != null) {
				this.user = user;
			}
			if(externalBuddy != null) {
				this.externalBuddy = externalBuddy;
			}
		}
	}
}
