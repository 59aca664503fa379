/*
 * Shows the page's members in an expandable list grouped by the uppercase first letter of each
 * display name, and lets the user tick members for a new chat. The ticked user IDs live in the
 * users list inherited from MyActivity; every tick, search and select-all change edits that list,
 * and refreshList then rebuilds the groups, reading each row's tick from users. Typing in the
 * search row calls onQueryTextChange, which rebuilds the list filtered by name. The chat button
 * opens a personal chat for one selection or CreateChatUserListDialog for several, and an
 * ACTION_CREATED_ROOM broadcast closes the screen.
 */
package com.oblalor.speedgcn.view.page.manage.level.newchat;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.json.JPageMember;
import com.oblalor.speedgcn.view.chat.ChatActivity;
import com.oblalor.speedgcn.view.chat.CreateChatUserListDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

public class LevelGroupChatUserListActivity extends MyActivity implements SearchView.OnQueryTextListener {
	SearchView mSearchView;
	EditText mSearch;
	ImageView mSearchBtn;
	ExpandableListView mListView;
	TextView mChatBtn;
	LevelGroupChatUserListAdapter adapter;
	RelativeLayout loadingLayout;
	ProgressBar mProgressBar;
	Button mTryAgain;
	LinearLayout mTryAgainLayout;
	private boolean receiverRegistered;
	/**
	 * Registered in onResume and unregistered only in onDestroy, so it still closes the screen if
	 * the broadcast arrives while paused.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_CREATED_ROOM"))
				finish();
		}
	};
	int currentSearchStatus;
	String currentKeyword;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered, for example when onResume did not run; the empty catch swallows that.
		try {
			if (broadcastReceiver != null)
				unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_CREATED_ROOM");
		try {
			// The flag is set once and never reset, so repeated onResume calls register the
			// receiver only once per instance.
			if (broadcastReceiver != null && !receiverRegistered) {
				registerReceiver(broadcastReceiver, filter);
				receiverRegistered = true;
			}
		} catch (Exception e) {
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Example_No_ActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupchat);
		setToolBarsName(R.string.new_chat);
		// users is shared through MyActivity, so it is emptied here to keep selections left by
		// another screen from being counted.
		MyActivity.users.clear();

		try {
			mListView = (ExpandableListView) findViewById(R.id.listview);
			mChatBtn = (TextView) findViewById(R.id.chat_btn);
			loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
			mTryAgain = (Button) findViewById(R.id.tryAgain);
			mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
			mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
			mSearch = (EditText) findViewById(R.id.search_src_text);
			// The search row filters the list as the user types.
			mSearch.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					onQueryTextChange(s.toString());
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			// The list is built synchronously from pageMember below, so the loading view is never
			// needed on this path.
			loadingLayout.setVisibility(View.GONE);
			mChatBtn.setMinimumWidth(getData.getScreenW() / 2);
			// onSelect and the child click listener below do the same toggle and must stay in
			// step. Ticking the member with userID 42 adds "42" to users, and the button then
			// reads chat(n+1).
			adapter = new LevelGroupChatUserListAdapter(this, arrayList) {
				@Override
				public void onSelect(int groupPosition, int childPosition) {
					if (arrayList.get(groupPosition).getDetailList().get(childPosition).isTick()) {
						arrayList.get(groupPosition).getDetailList().get(childPosition).setTick(false);
						users.remove(String.valueOf(arrayList.get(groupPosition).getDetailList().get(childPosition).getPageMember().user.userID));
					} else {
						arrayList.get(groupPosition).getDetailList().get(childPosition).setTick(true);
						users.add(String.valueOf(arrayList.get(groupPosition).getDetailList().get(childPosition).getPageMember().user.userID));
					}
					mChatBtn.setText(getString(R.string.chat) + "(" + users.size() + ")");
					adapter.notifyDataSetChanged();
				}
			};
			mListView.setAdapter(adapter);
			mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					if (arrayList.get(groupPosition).getDetailList().get(childPosition).isTick()) {
						arrayList.get(groupPosition).getDetailList().get(childPosition).setTick(false);
						users.remove(String.valueOf(arrayList.get(groupPosition).getDetailList().get(childPosition).getPageMember().user.userID));
					} else {
						arrayList.get(groupPosition).getDetailList().get(childPosition).setTick(true);
						users.add(String.valueOf(arrayList.get(groupPosition).getDetailList().get(childPosition).getPageMember().user.userID));
					}
					mChatBtn.setText(getString(R.string.chat) + "(" + users.size() + ")");
					adapter.notifyDataSetChanged();
					// Returning false leaves the click unconsumed, so the list's default
					// child-click handling still runs after the toggle.
					return false;
				}
			});
			// Consuming every group click stops the letter headers from collapsing, so the groups
			// that refreshList expands stay open.
			mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					return true;
				}
			});

			mChatBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// No selection shows a warning dialog, one opens a personal chat, and more
					// than one opens CreateChatUserListDialog while this screen stays open.
					if (users.size() > 0) {

						if (users.size() == 1) {
							Intent intent = null;
							final ArrayList<JPageMember> pageMemberList = pageMember;
							// Finds the member whose ID equals the single selected ID to get a
							// display name for the chat; if none matches, the click does nothing.
							for (int i = 0; i < pageMemberList.size(); i++) {
								if (pageMemberList.get(i).user.userID.equals(users.get(0))) {
									intent = new Intent(LevelGroupChatUserListActivity.this, ChatActivity.class);
									intent.putExtra("roomType", "personal");
									intent.putExtra("userId", users.get(0));
									intent.putExtra("userName", pageMemberList.get(i).user.displayName);

									startActivity(intent);
									finish();
									return;
								}
							}
						} else {
							Intent intent = new Intent(LevelGroupChatUserListActivity.this, CreateChatUserListDialog.class);
							startActivity(intent);
						}
					} else {
						try {
							AlertDialog.Builder builder = new AlertDialog.Builder(LevelGroupChatUserListActivity.this);
							builder.setMessage(R.string.group_warning)
									.setCancelable(false)
									.setPositiveButton(getString(R.string.yes),
											new DialogInterface.OnClickListener() {
												public void onClick(final DialogInterface dialog, final int id) {
													dialog.cancel();

												}
											}
									);
							final AlertDialog alert = builder.create();
							alert.show();
						} catch (final Exception ignored) {}
					}
				}
			});

			// Every member starts selected, which matches checkStatus = 1 and the "deselect all"
			// label on the menu button.
			ArrayList<JPageMember> pageMemberList = pageMember;
			for (final JPageMember pageMember : pageMemberList) {
				users.add(pageMember.user.userID);
			}
			mChatBtn.setText(getString(R.string.chat) + "(" + users.size() + ")");

			// A null filter builds the full, unfiltered list.
			refreshList(null);
		} catch (Exception e) {
			Log.e("LevelGroupChatUserList", "setup failed", e);
		}
	}

	/**
	 * hashMap looks up a group by its uppercase initial, and arrayList is the ordered group list
	 * the adapter shows. refreshList rebuilds both together, so they always hold the same headers.
	 */
	private LinkedHashMap<String, LevelHeaderInfo> hashMap = new LinkedHashMap<String, LevelHeaderInfo>();
	private ArrayList<LevelHeaderInfo> arrayList = new ArrayList<LevelHeaderInfo>();
	/**
	 * 1 means all members are selected and the menu button offers "deselect all"; 0 means the
	 * selection was cleared.
	 */
	int checkStatus = 1;

	/**
	 * Rebuilds all groups from scratch on each call. Each row's tick is taken from users, so
	 * selections survive filtering. A null or whitespace-only filter shows everyone; otherwise the
	 * match is a case-insensitive substring, so "an" keeps "Diana" under D and "ANNA" under A.
	 */
	void refreshList(String filterStr) {
		hashMap.clear();
		arrayList.clear();

		final ArrayList<JPageMember> pageMemberList = pageMember;
		System.out.println("pageMemberList = " + pageMemberList.size());

		for (final JPageMember pageMember : pageMemberList) {

			if (filterStr != null && filterStr.trim().length() != 0) {
				if (pageMember.user.displayName.toUpperCase().contains(filterStr.toUpperCase())) {

					addToExpandable(String.valueOf(pageMember.user.displayName.charAt(0)), pageMember);
				}
			} else {
				addToExpandable(String.valueOf(pageMember.user.displayName.charAt(0)), pageMember);
			}


		}
		adapter.notifyDataSetChanged();
		// The groups are expanded again after every rebuild; the loop over 1..count expands
		// indices 0..count-1.
		int count = adapter.getGroupCount();

		for (int position = 1; position <= count; position++) {
			mListView.expandGroup(position - 1);
		}
	}

	private void addToExpandable(String groupName, JPageMember pageMember) {
		// The key is uppercased, so names starting with "a" and "A" share one group.
		LevelHeaderInfo headerInfo = hashMap.get(groupName.toUpperCase());

		if (headerInfo == null) {
			headerInfo = new LevelHeaderInfo();
			headerInfo.setGroupName(groupName.toUpperCase());
			hashMap.put(groupName.toUpperCase(), headerInfo);
			arrayList.add(headerInfo);
			// The list is re-sorted only when a new group is added, using
			// LevelHeaderInfo.compareTo, so headers stay alphabetical. Members inside a group keep
			// the order of pageMember.
			Collections.sort(arrayList);
		}
		ArrayList<LevelDetailInfo> detailInfoList = headerInfo.getDetailList();
		LevelDetailInfo detailInfo = new LevelDetailInfo();
		// The tick mirrors users, so members selected before a search keep their ticks after it.
		if (users.contains(pageMember.user.userID)) {
			detailInfo.setTick(true);
		} else {
			detailInfo.setTick(false);
		}
		detailInfo.setPageMember(pageMember);
		detailInfoList.add(detailInfo);
		headerInfo.setDetailList(detailInfoList);
	}

	Menu menu;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.chat_room, menu);
		MenuItem add = menu.findItem(R.id.menuitem_other);
		View donedView = getLayoutInflater().inflate(R.layout.menu_pages_done, null);
		final TextView mDoneBtn = (TextView) donedView.findViewById(R.id.done_btn);
		add.setActionView(donedView);
		mDoneBtn.setText(R.string.deselect_all);
		mDoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Toggles between clearing users and filling it. The fill adds only IDs that are
				// missing, so hand-ticked members are not duplicated and the count on the chat
				// button stays right. Both branches rebuild the list so the ticks redraw.
				if(checkStatus == 1){
					checkStatus = 0;
					mDoneBtn.setText(R.string.select_all);
					MyActivity.users.clear();
					refreshList(null);

				}else{
					checkStatus = 1;
					mDoneBtn.setText(R.string.deselect_all);
					final ArrayList<JPageMember> pageMemberList = pageMember;
					for (final JPageMember pageMember : pageMemberList) {
						// members ticked by hand are already in the list
						if (!users.contains(pageMember.user.userID)) {
							users.add(pageMember.user.userID);
						}
					}
					refreshList(null);

				}

				mChatBtn.setText(getString(R.string.chat) + "(" + users.size() + ")");
			}
		});
		// Shows the first menu item, which holds the select-all / deselect-all view.
		menu.getItem(0).setVisible(true);
		return true;
	}


	@Override
	public boolean onQueryTextChange(String newText) {
		// The search row's TextWatcher also calls this method, so every keystroke rebuilds the
		// list. Returning false leaves default SearchView handling in place.
		System.out.println("newText = " + newText);

		refreshList(newText);
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			// The toolbar's up arrow behaves like the back button.
			case android.R.id.home:
				onBackPressed();
				result = true;
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
}
