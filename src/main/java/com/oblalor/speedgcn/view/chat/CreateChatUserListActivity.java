/*
 * Lets the user pick up to 40 friends from an expandable list grouped by name initial, then opens
 * a one-to-one chat or moves on to a group screen. Rows come from the local BuddySQL table:
 * loadAgain draws them at once, then asks the server for the contact list, which a background task
 * merges into the table before the list is rebuilt. Chosen ids live in users, and every rebuild
 * re-ticks rows whose id is in users, so choices survive refreshes and searching. friendHashMap
 * and friendArrayList hold the same group objects, by header and in display order, and are cleared
 * together before each rebuild.
 */
package com.oblalor.speedgcn.view.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.chat.FriendDetailInfo;
import com.oblalor.speedgcn.model.chat.FriendHeaderInfo;
import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.json.JUser;
import com.oblalor.speedgcn.model.json.JUserCover;
import com.oblalor.speedgcn.view.chat.adapter.CreateChatUserListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class CreateChatUserListActivity extends MyActivity implements
		 SearchView.OnQueryTextListener {


	@Bind(R.id.listview) ExpandableListView listview;
	@Bind(R.id.chat_btn) TextView chatBtn;
	@Bind(R.id.tryAgain) Button mTryAgain;
	@Bind(R.id.progressBar1) ProgressBar mProgressBar;
	@Bind(R.id.loadingLayout) RelativeLayout loadingLayout;
	@Bind(R.id.tryAgainLayout) LinearLayout mTryAgainLayout;

	private boolean receiverRegistered;
	/**
	 * Finishes this picker when an ACTION_CREATED_ROOM broadcast arrives; the group path in
	 * createChat does not call finish itself, unlike the single-user path.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			if(intent.getAction().equals("ACTION_CREATED_ROOM"))
			{
				CreateChatUserListActivity.this.finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		try {
			// Unregistering a receiver that was never registered throws, so the empty catch keeps
			// teardown going on to super.onDestroy.
			if(broadcastReceiver!=null)
				unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Registers on the first resume only, so each broadcast is handled once, and unregisters only
	 * in onDestroy.
	 */
	@Override
	public void onResume() {

		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_CREATED_ROOM");
		try {

			if(broadcastReceiver!=null && !receiverRegistered) {
				registerReceiver(broadcastReceiver, filter);
				receiverRegistered = true;
			}

		} catch (Exception e) {
		}
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Example_No_ActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_chat_userlist);
		ButterKnife.bind(this);
		// Kept so the search and home handlers can cast it to Activity and find the focused view
		// when hiding the keyboard.
		context = this;
		setToolBarsName(R.string.menu_create_chat);

		// Drops any earlier selection so no row starts ticked.
		users.clear();
		loadingLayout.setVisibility(View.GONE);
		// The loading overlay shows only when there are no local buddies to display while the
		// server request runs.
		List<BuddySQL> buddySQLList = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
		if (buddySQLList.size() == 0) {
			loadingLayout.setVisibility(View.VISIBLE);
		}

		loadAgain();

	}

	/**
	 * Used for the first load and for the retry button. It empties both group structures, rebuilds
	 * from the local table through loadData, then refreshes from the server through loadBuddyList,
	 * so cached friends appear before the network answers.
	 */
	@OnClick(R.id.tryAgain)
	public void loadAgain(){
		// removeAll with the list itself as the argument empties it, the same as clear().
		friendArrayList.removeAll(friendArrayList);
		friendHashMap.clear();
		loadData();
		loadBuddyList();
	}

	/**
	 * Creates the adapter and both tap handlers only on the first call. Every call then redraws,
	 * expands the groups and, when the owner has local rows, rebuilds the groups from them. Later
	 * calls, such as the one after a server sync, only refresh.
	 */
	private void loadData() {

		if (adapter == null) {

			adapter = new CreateChatUserListAdapter(
					CreateChatUserListActivity.this, friendArrayList) {
				// Toggles one friend. A ticked row is unticked and its id removed from users. An
				// unticked row is ticked only while fewer than 40 are chosen. With 40 chosen,
				// tapping another row shows the groupchat_limit dialog and changes nothing. After
				// three picks the button reads, for example, Chat(3/40).
				@Override
				public void onSelect(int groupPosition, int childPosition) {

					if (friendArrayList.get(groupPosition).getFriendDetailList()
							.get(childPosition).isTick()) {
						friendArrayList.get(groupPosition).getFriendDetailList()
								.get(childPosition).setTick(false);
						users.remove(String.valueOf(friendArrayList
								.get(groupPosition).getFriendDetailList()
								.get(childPosition).getUserId()));
						chatBtn.setText(getString(R.string.chat) + "("
								+ users.size() + "/40)");
					} else if (users.size() < 40) {
						friendArrayList.get(groupPosition).getFriendDetailList()
								.get(childPosition).setTick(true);
						users.add(String.valueOf(friendArrayList
								.get(groupPosition).getFriendDetailList()
								.get(childPosition).getUserId()));
						chatBtn.setText(getString(R.string.chat) + "("
								+ users.size() + "/40)");
					}else{
						try {
							AlertDialog.Builder builder=new AlertDialog.Builder(CreateChatUserListActivity.this);
							builder.setMessage(R.string.groupchat_limit)
									.setCancelable(false)
									.setPositiveButton(getString(R.string.yes),
											new DialogInterface.OnClickListener() {
												public void onClick(final DialogInterface dialog,
																	final int id) {
													dialog.cancel();
												}
											});
							AlertDialog alert = builder.create();
							alert.show();
						}catch (Exception e){

						}
					}
					adapter.notifyDataSetChanged();
				}
			};

			listview.setAdapter(adapter);

			// Row taps repeat the adapter's onSelect toggle, so either entry point keeps users and
			// the ticks in step.
			listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				public boolean onChildClick(ExpandableListView parent, View v,
											int groupPosition, int childPosition, long id) {

					if (friendArrayList.get(groupPosition).getFriendDetailList()
							.get(childPosition).isTick()) {
						friendArrayList.get(groupPosition).getFriendDetailList()
								.get(childPosition).setTick(false);
						users.remove(String.valueOf(friendArrayList
								.get(groupPosition).getFriendDetailList()
								.get(childPosition).getUserId()));
						chatBtn.setText(getString(R.string.chat) + "("
								+ users.size() + "/40)");
					} else if (users.size() < 40) {
						friendArrayList.get(groupPosition).getFriendDetailList()
								.get(childPosition).setTick(true);
						users.add(String.valueOf(friendArrayList
								.get(groupPosition).getFriendDetailList()
								.get(childPosition).getUserId()));
						chatBtn.setText(getString(R.string.chat) + "("
								+ users.size() + "/40)");
					}else{
						try {
							AlertDialog.Builder builder=new AlertDialog.Builder(CreateChatUserListActivity.this);
							builder.setMessage(R.string.groupchat_limit)
									.setCancelable(false)
									.setPositiveButton(getString(R.string.yes),
											new DialogInterface.OnClickListener() {
												public void onClick(final DialogInterface dialog,
																	final int id) {
													dialog.cancel();
												}
											});
							AlertDialog alert = builder.create();
							alert.show();
						}catch (Exception e){

						}
					}
					adapter.notifyDataSetChanged();

					// Returning false leaves the tap unconsumed, so the list's default child-click
					// handling still runs.
					return false;
				}
			});

		}

		// Redraws and expands even when the lists were just emptied, so a reload with no local
		// rows leaves no old groups on screen.
		adapter.notifyDataSetChanged();
		expandAll();

		if (BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID")).size() != 0) {
			loadBuddyFromLocal();
		}

	}

	// load buddy from local sql lite
	private void loadBuddyFromLocal() {

		// Both structures are cleared together so the header map never points at groups that are
		// no longer shown.
		friendArrayList.removeAll(friendArrayList);
		friendHashMap.clear();

		List<BuddySQL> buddySQLList = BuddySQL.getAllByOwnerId(SaveData
				.getStringData("PREF_USER_ID"));
		for (int i = 0; i < buddySQLList.size(); i++) {
			// The row is looked up again by id because the edit name is read from this per-user
			// record, not from the list row.
			buddySQL = BuddySQL.getUserById(
					String.valueOf(buddySQLList.get(i).userID),
					SaveData.getStringData("PREF_USER_ID"));
			if (buddySQLList.get(i).isFriend == 1) {

				// An edit name counts only when it has non-whitespace characters; a blank one
				// falls through to the nickname and user name.
				if (buddySQL.userEditName != null && buddySQL.userEditName.trim().length() != 0) {//has edit name

					FriendDetail getDetail = new FriendDetail();
					getDetail.userId = Integer
							.valueOf(buddySQLList.get(i).userID);
					getDetail.userName = buddySQLList.get(i).userName;
					try {
						getDetail.userNickName = buddySQLList.get(i).userNickName;
					} catch (Exception e) {
						getDetail.userNickName = "";
					}

					getDetail.userEditName = buddySQL.userEditName;
					getDetail.userRequestId = 0;
					getDetail.subTitle = "";

					getDetail.roomId = buddySQLList.get(i).roomID;

					// Keeps selections across rebuilds by re-ticking any friend whose id is
					// already in users.
					if (users.contains(buddySQLList.get(i).userID.toString())) {
						getDetail.isTick = true;
					} else {
						getDetail.isTick = false;
					}
					getDetail.buddySQL = buddySQL;

					try {
						addToExpandable(0, buddySQL.userEditName
										.toUpperCase(),
								getFirstWord(buddySQL.userEditName)
										.toUpperCase(), getDetail);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {

					FriendDetail getDetail = new FriendDetail();
					getDetail.userId = Integer
							.valueOf(buddySQLList.get(i).userID);
					getDetail.userName = buddySQLList.get(i).userName;
					try {
						getDetail.userNickName = buddySQLList.get(i).userNickName;
					} catch (Exception e) {
						getDetail.userNickName = "";
					}
					getDetail.userEditName = "";
					getDetail.userRequestId = 0;
					getDetail.subTitle = "";
					getDetail.roomId = buddySQLList.get(i).roomID;
					if (users.contains(buddySQLList.get(i).userID.toString())) {
						getDetail.isTick = true;
					} else {
						getDetail.isTick = false;
					}
					getDetail.buddySQL = buddySQL;

					if (buddySQLList.get(i).userNickName!=null) {

						// An empty nickname makes getFirstWord throw on charAt(0), and the catch
						// then files the friend by user name instead.
						try {
							addToExpandable(
									0,
									buddySQLList.get(i).userNickName
											.toUpperCase(),
									getFirstWord(
											buddySQLList.get(i).userNickName)
											.toUpperCase(), getDetail);
						} catch (Exception e) {
							addToExpandable(0, buddySQLList
											.get(i).userName.toUpperCase(),
									getFirstWord(buddySQLList.get(i).userName)
											.toUpperCase(), getDetail);
						}

					} else {
						addToExpandable(
								0,
								buddySQLList.get(i).userName
										.toUpperCase(),
								getFirstWord(buddySQLList.get(i).userName)
										.toUpperCase(), getDetail);
					}

				}

			}
		}

		if(adapter!=null){
			adapter.notifyDataSetChanged();
			expandAll();
		}
	}

	/**
	 * Uses the same grouping as loadBuddyFromLocal but adds a friend only when the chosen name
	 * contains filterStr, with both upper-cased so case is ignored. It does not clear the groups
	 * itself: filterData does that first, or matches would be appended to the previous list.
	 */
	private void loadBuddyFromLocalFilter(String filterStr) {

		List<BuddySQL> buddySQLList = BuddySQL.getAllByOwnerId(SaveData
				.getStringData("PREF_USER_ID"));
		for (int i = 0; i < buddySQLList.size(); i++) {
			buddySQL = BuddySQL.getUserById(
					String.valueOf(buddySQLList.get(i).userID),
					SaveData.getStringData("PREF_USER_ID"));
			if (buddySQLList.get(i).isFriend == 1) {

				if (buddySQL.userEditName != null && buddySQL.userEditName.trim().length() != 0) {//has edit name

					FriendDetail getDetail = new FriendDetail();
					getDetail.userId = Integer
							.valueOf(buddySQLList.get(i).userID);
					getDetail.userName = buddySQLList.get(i).userName;
					try {
						getDetail.userNickName = buddySQLList.get(i).userNickName;
					} catch (Exception e) {
						getDetail.userNickName = "";
					}

					getDetail.userEditName = buddySQL.userEditName;
					getDetail.userRequestId = 0;
					getDetail.subTitle = "";

					getDetail.roomId = buddySQLList.get(i).roomID;

					if (users.contains(buddySQLList.get(i).userID.toString())) {
						getDetail.isTick = true;
					} else {
						getDetail.isTick = false;
					}
					getDetail.buddySQL = buddySQL;

					try {
						if (buddySQL.userEditName.toUpperCase().contains(filterStr.toUpperCase())) {
							addToExpandable(0, buddySQL.userEditName
											.toUpperCase(),
									getFirstWord(buddySQL.userEditName)
											.toUpperCase(), getDetail);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {

					FriendDetail getDetail = new FriendDetail();
					getDetail.userId = Integer
							.valueOf(buddySQLList.get(i).userID);
					getDetail.userName = buddySQLList.get(i).userName;
					try {
						getDetail.userNickName = buddySQLList.get(i).userNickName;
					} catch (Exception e) {
						getDetail.userNickName = "";
					}
					getDetail.userEditName = "";
					getDetail.userRequestId = 0;
					getDetail.subTitle = "";
					getDetail.roomId = buddySQLList.get(i).roomID;
					if (users.contains(buddySQLList.get(i).userID.toString())) {
						getDetail.isTick = true;
					} else {
						getDetail.isTick = false;
					}
					getDetail.buddySQL = buddySQL;

					if (buddySQLList.get(i).userNickName!=null) {

						try {
							// An empty nickname passes this test but then throws in getFirstWord,
							// so the catch decides by user name: with filter "AN" and user name
							// "dan", the friend still appears.
							if (buddySQLList.get(i).userNickName.length() == 0 || buddySQLList.get(i).userNickName.toUpperCase().contains(filterStr.toUpperCase())) {
								addToExpandable(
										0,
										buddySQLList.get(i).userNickName
												.toUpperCase(),
										getFirstWord(
												buddySQLList.get(i).userNickName)
												.toUpperCase(), getDetail);
							}

						} catch (Exception e) {
							if (buddySQLList.get(i).userName.toUpperCase().contains(filterStr.toUpperCase())) {
								addToExpandable(0, buddySQLList
												.get(i).userName.toUpperCase(),
										getFirstWord(buddySQLList.get(i).userName)
												.toUpperCase(), getDetail);
							}
						}

					} else {
						if (buddySQLList.get(i).userName.toUpperCase().contains(filterStr.toUpperCase())) {
							addToExpandable(
									0,
									buddySQLList.get(i).userName
											.toUpperCase(),
									getFirstWord(buddySQLList.get(i).userName)
											.toUpperCase(), getDetail);
						}
					}

				}

			}
		}

		if(adapter!=null){
			adapter.notifyDataSetChanged();
			expandAll();
		}
	}

	// fetch the contact list from the server
	private void loadBuddyList() {

		List<BuddySQL> buddySQLList = BuddySQL.getAllByOwnerId(SaveData
				.getStringData("PREF_USER_ID"));
		if(buddySQLList.size()==0){
			loadingLayout.setVisibility(View.VISIBLE);
			mTryAgainLayout.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
		}

		// Prints the current search keyword to standard output before the request starts.
		System.out.println("prinln keyword is = "+currentKeyword);

		// When the timer's action runs, it switches to the retry layout and hides the spinner.
		getData.startAPICountDownTimer(new MyAction() {
			@Override
			public void onSuccess() {
				super.onSuccess();
				mTryAgainLayout.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
			}
		});

		Service.contactList(new DataHandler<JUserCover>(JUserCover.class){
			@Override
			public void onSuccess(JUserCover data) {
				if (data.code==0) {
					if (data.results.size() != 0) {
						new loadBuddyAsync().execute(data.results);
					} else {
						// An empty server list deletes every local buddy for this owner and
						// clears the selection.
						BuddySQL.deleteAllByOwnerId(SaveData
								.getStringData("PREF_USER_ID"));
						friendArrayList.clear();
						friendHashMap.clear();
						users.clear();
						chatBtn.setText(getString(R.string.chat) + "("
								+ users.size() + "/40)");
						adapter.notifyDataSetChanged();
					}

					// The overlay is hidden only for code 0; error paths leave it up with the
					// retry button showing.
					loadingLayout.setVisibility(View.GONE);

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
	 * Lower-casing here does not change matching, because the filter compares upper-cased strings.
	 * A blank query rebuilds the full list. Otherwise only matching friends are added, and only
	 * when the owner has local rows.
	 */
	public void filterData(String query) {

		query = query.toLowerCase();
		
		friendArrayList.clear();
		friendHashMap.clear();
		
		if(query.trim().length()==0) {

			loadBuddyFromLocal();
			
		} else {
			
			if (BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID")).size() != 0) {
				loadBuddyFromLocalFilter(query);
			}
			
		}
		
		adapter.notifyDataSetChanged();

	}

	/**
	 * Returns only the first character; an empty string throws StringIndexOutOfBoundsException,
	 * which some callers catch so they can fall back to the user name.
	 */
	private String getFirstWord(String userName) {
		char firstWord = userName.charAt(0);
		return String.valueOf(firstWord);
	}

	/**
	 * Holder built for each friend during a rebuild. addToExpandable copies every field into a new
	 * FriendDetailInfo, so the list keeps those values rather than this object.
	 */
	public class FriendDetail {

		public String userName;
		public String userNickName;
		public long userId;
		public long userRequestId;
		public String subTitle;
		public boolean isTick;
		public String userEditName;
		public String roomId;
		public BuddySQL buddySQL;

	}

	/**
	 * Expands every group so all friends show without tapping headers; it runs after each redraw
	 * because new groups in an ExpandableListView start collapsed.
	 */
	private void expandAll() {
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			listview.expandGroup(i);
		}
	}
	
	/**
	 * Finds or creates the group keyed by the normalized groupName, then appends the friend unless
	 * its userId is already in that group. A new group goes into both the map and the list, and
	 * the list is re-sorted by FriendHeaderInfo's natural ordering. Returns the existing child
	 * index for a duplicate, otherwise the group's position after sorting.
	 */
	private int addToExpandable(int type, String hiddenName, String groupName,
			FriendDetail child) {

		groupName = getData.getFriendValidName(groupName);

		FriendHeaderInfo group = friendHashMap.get(groupName);

		// Check if the group already exist
		if (group == null) {
			group = new FriendHeaderInfo();
			group.setName(groupName);
			group.setHiddenName(hiddenName);
			group.setType(type);

			friendHashMap.put(groupName, group);
			friendArrayList.add(group);

			Collections.sort(friendArrayList);
		}

		// Check for the item inside the group (username)
		ArrayList<FriendDetailInfo> friendDetailInfoList = group.getFriendDetailList();
		int listSize = friendDetailInfoList.size();
		listSize++;

		for (int i = 0; i < friendDetailInfoList.size(); i++) {

			if (friendDetailInfoList.get(i).getUserId() == child.userId) {
				return i;
			}
		}

		// Create friend detail to add
		FriendDetailInfo detailInfo = new FriendDetailInfo();
		detailInfo.setUserName(child.userName);
		detailInfo.setUserNickName(child.userNickName);
		detailInfo.setUserEditName(child.userEditName);
		detailInfo.setUserId(child.userId);
		detailInfo.setUserRequestId(child.userRequestId);
		detailInfo.setSubTitle(child.subTitle);
		detailInfo.setTick(child.isTick);
		detailInfo.setRoomId(child.roomId);
		detailInfo.setBuddySQL(child.buddySQL);

		// Add the friend detail
		friendDetailInfoList.add(detailInfo);

		// Update the friend detail list
		group.setFriendDetailList(friendDetailInfoList);

		// return the group position
		int groupPosition = friendArrayList.indexOf(group);
		return groupPosition;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_chat_room, menu);
		MenuItem add = menu.findItem(R.id.menuitem_other);
		View v = getLayoutInflater().inflate(R.layout.menu_search, null);
		mSearchBtn = (ImageView) v.findViewById(R.id.search_btn);
		mSearch = (EditText) v.findViewById(R.id.search);
		add.setActionView(v);


		mSearch.setVisibility(View.GONE);
		currentSearchStatus = 0;
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				currentSearchStatus = 1;
				mSearchBtn.setVisibility(View.GONE);
				mSearch.setVisibility(View.VISIBLE);

			}
		});

		mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					currentKeyword = mSearch.getText().toString();
					filterData(currentKeyword);
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					handled = true;
				}
				return handled;
			}
		});
		return true;
	}

	/**
	 * Merges the server list into the local table off the main thread. onPostExecute then rebuilds
	 * the list on the main thread and reapplies the text in the search field, so an active search
	 * stays in effect.
	 */
	public class loadBuddyAsync extends AsyncTask<List<JUser>, List<JUser>, List<JUser>> {

		@Override
		protected void onPostExecute(List<JUser> result) {
			super.onPostExecute(result);
			loadData();
			if (mSearch != null)
				filterData(mSearch.getText().toString());
		}

		@Override
		protected List<JUser> doInBackground(List<JUser>... params) {
			// Upserts each server user: a row that already exists for this owner is updated, any
			// other is inserted.
			for (JUser user : params[0]) {
				System.out.println("user == " + user);
				BuddySQL buddySQL = BuddySQL.getUserById(user.userID.toString(),
						SaveData.getStringData("PREF_USER_ID"));
				if (buddySQL != null) {
					BuddySQL.update(buddySQL, user);
				} else {

					BuddySQL.insert(CreateChatUserListActivity.this, user);
				}

			}

			// Collects local friend ids after the upsert, then strips every id the server
			// returned. The ids left are friends the server no longer lists, and they are deleted
			// on the last iteration. Example: local friends 1, 2 and 3 with server list 2 and 3
			// leave 1, which is deleted.
			ArrayList<String> localID = new ArrayList<String>();
			List<BuddySQL> buddyList = BuddySQL.getAllByOwnerId(SaveData.getStringData("PREF_USER_ID"));
			System.out.println("buddyList = " + buddyList.size());
			for (BuddySQL db : buddyList) {
				if (db.isFriend == 1) {
					localID.add(db.userID);
				}

			}

			try {

				// Check Server List
				for (int i = 0; i < params[0].size(); i++) {

					String serverUserID = params[0].get(i).userID.toString();

					if (localID.contains(serverUserID)) {
						localID.remove(serverUserID);
					}

					try {
						if (i == params[0].size()-1) {//LAST i value;

							// delete local friends that are no longer on the server list
							for (int j = 0; j < localID.size(); j++) {
								BuddySQL.deleteUser(localID.get(j),SaveData.getStringData("PREF_USER_ID"));
							}

						}
					} catch (Exception e) {
						System.out.println("Check Error = " + e);

					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Returns null; onPostExecute does not use its argument and reloads from the table
			// instead.
			return null;
		}

	}

	/**
	 * Filters on every text change from a SearchView; returning false leaves the view's default
	 * handling in place.
	 */
	public boolean onQueryTextChange(String newText) {
		System.out.println("newText = "+newText);

		filterData(newText);

		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {

		return false;
	}

	CreateChatUserListAdapter adapter;

	private LinkedHashMap<String, FriendHeaderInfo> friendHashMap = new LinkedHashMap<String, FriendHeaderInfo>();

	private ArrayList<FriendHeaderInfo> friendArrayList = new ArrayList<FriendHeaderInfo>();

	EditText mSearch;
	ImageView mSearchBtn;
	Context context;
	SearchView mSearchView;


	String currentKeyword;
	int currentSearchStatus;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isFunctionExecuted = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				View focus = ((Activity) context).getCurrentFocus();
				if (focus != null) {
					imm.hideSoftInputFromWindow(focus.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
			default:
				isFunctionExecuted = super.onOptionsItemSelected(item);
				break;
		}

		return isFunctionExecuted;
	}

	@OnClick(R.id.chat_btn)
	void createChat(){

		if(users.size()>0){
			if(users.size()==1){

				Intent chat = new Intent (this, ChatActivity.class);
				BuddySQL buddySQL = BuddySQL.getUserById(users.get(0),
						SaveData.getStringData("PREF_USER_ID"));

				System.out.println("buddySQL = "+buddySQL.userName);
				System.out.println("buddySQL = "+buddySQL.userID);
				chat.putExtra("roomType","personal");
				chat.putExtra("userId", buddySQL.userID);
				try {
					if (buddySQL.userEditName != null && buddySQL.userEditName.trim().length()!=0) {
						chat.putExtra("userName", buddySQL.userEditName);
					} else {

						chat.putExtra("userName", getData.getUserName(buddySQL.userNickName, buddySQL.userName));

					}
				} catch (Exception e) {
					chat.putExtra("userName", buddySQL.userName);
				}

				if(buddySQL.roomID !=null){
					chat.putExtra("roomId", buddySQL.roomID);
				}

				startActivity(chat);

				finish();
			}else{
				Intent chat = new Intent (this, CreateChatUserListDialog.class);
				startActivity(chat);
			}
		}else{
			try {
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setMessage(R.string.group_warning)
						.setCancelable(false)
						.setPositiveButton(getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog,
														final int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}catch (Exception e){

			}
		}

	}
}
