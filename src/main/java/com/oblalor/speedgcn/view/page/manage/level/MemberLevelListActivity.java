/*
 * Shows the members of one member level of a page in a list that loads ten members at a time
 * through Service.listMembersByType, and opens screens to edit the level, assign members or chat
 * with the level. loadAgain resets to page 1 and replaces the rows, while loadMore appends the
 * next page when the list is scrolled to its end. Both fill the adapter's members list and the
 * shared static MyActivity.pageMember, which leaves out the logged-in user. A broadcast receiver,
 * registered in onResume and unregistered in onDestroy, removes a member row, triggers a full
 * reload, or swaps in updated level JSON.
 */
package com.oblalor.speedgcn.view.page.manage.level;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JMemberTypesCover;
import com.oblalor.speedgcn.model.json.JPageMember;
import com.oblalor.speedgcn.model.json.JPageMemberType;
import com.oblalor.speedgcn.view.page.manage.level.newchat.LevelGroupChatUserListActivity;

import java.util.ArrayList;
import java.util.List;

public class MemberLevelListActivity extends MyActivity implements View.OnClickListener {

	String pageID;
	ListView mList;
	Context context;
	LevelUserListAdapter adapter;
	RelativeLayout loadingLayout;
	Button mTryAgain;
	ProgressBar mProgressBar;
	TextView mChatButton;
	/**
	 * Read from the "noPermission" extra and handed unchanged to the adapter.
	 */
	boolean permission;
	LinearLayout mTryAgainLayout, mBottomLayout;
	JPageMemberType pageMemberType;
	/**
	 * Level as JSON; it is forwarded to CreateLevelActivity and replaced by ACTION_LEVEL_UPDATE
	 * broadcasts, but pageMemberType is parsed from it only once in onCreate.
	 */
	String json;
	MenuItem buttonEdit;
	/**
	 * The same list instance is given to the adapter, so adding or removing here and calling
	 * notifyDataSetChanged updates the rows.
	 */
	public List<JPageMember> members = new ArrayList<JPageMember>();
	RelativeLayout relativeLayout1;
	/**
	 * Number of the next page to request; it starts at 1 and grows by one after each full page.
	 */
	int pageCount = 1;
	View footerView;
	/**
	 * True only while another page may exist and no load request is pending, so it works both as a
	 * "has more" flag and as a guard against duplicate requests.
	 */
	boolean loadingMore = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Example_No_ActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_level_list);

		// Clears the static shared list so members left from an earlier level screen do not mix
		// with this level's members.
		pageMember.clear();//very important

		Intent i = getIntent();
		pageID = i.getStringExtra("EXTRA_PAGE_ID");
		permission = i.getBooleanExtra("noPermission", false);
		json = i.getStringExtra("json");
		pageMemberType = new Gson().fromJson(json, JPageMemberType.class);

		context = this;

		setToolBarsName(pageMemberType.memberType);

		loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
		mTryAgain = (Button) findViewById(R.id.tryAgain);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
		mBottomLayout = (LinearLayout)findViewById(R.id.bottomLayout);

		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		mList = (ListView) findViewById(R.id.list);
		final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once; it is added before a load and removed once a short page shows there is
		// nothing more to fetch.
		footerView = inflater.inflate(R.layout.listfooter, null, false);

		mChatButton = (TextView) findViewById(R.id.chatButton);
		adapter = new LevelUserListAdapter(context, members, pageID, permission);

		mChatButton.setOnClickListener(this);
		mTryAgain.setOnClickListener(this);

		findViewById(R.id.assignMember).setOnClickListener(this);

		mList.setOnScrollListener(new AbsListView.OnScrollListener() {	
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
				if(mList != null && mList.getChildCount() != 0)
				    mList.getChildAt(0).getTop();

				// totalItemCount includes the footer, so with firstVisibleItem 5, 6 visible rows
				// and 11 items, lastInScreen is 11 and the end has been reached.
				int lastInScreen = firstVisibleItem + visibleItemCount;

				if((lastInScreen == totalItemCount) && loadingMore) {
					try{
						loadMore();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		loadAgain();
	}

	//Load More
	void loadMore(){
		// Cleared before the request so the many onScroll calls made while it is pending cannot
		// start the same page twice.
		loadingMore = false;
		Service.listMembersByType(pageID, pageMemberType.memberTypeID.toString(), String.valueOf(pageCount),"10" , new DataHandler<JMemberTypesCover>(JMemberTypesCover.class) {

			@Override
			public void onSuccess(JMemberTypesCover data) {

				if(data.code == 0){
					for(JPageMember pageMember: data.memberType.members) {

						// The logged-in user is left out of the shared list but still shown as a
						// row.
						if(!pageMember.user.userID.equals(saveData.getStringData("PREF_USER_ID")))
							MyActivity.pageMember.add(pageMember);

						members.add(pageMember);
					}

					mChatButton.setText(getString(R.string.chat_to_this_level, data.memberType.totalMembers));

					// A full page means more may follow. For example, 10 results move pageCount
					// from 2 to 3 for the next scroll, while 7 results remove the footer and stop
					// loading. When the total is an exact multiple of 10, one extra request
					// returns a short page and ends loading.
					if(data.memberType.members.size() >=10){
						loadingMore = true;
						pageCount += 1;
					}else{
						mList.removeFooterView(footerView); // Remove Footer
						loadingMore = false;//no more pages to load
					}

					adapter.notifyDataSetChanged();

				}else
					loadingMore = true;
			}

			@Override
			public void onFailure(Throwable e) {
				loadingMore = true;
			}
		});
	}

	//Load First Time
	void loadAgain(){

		pageCount = 1;
		loadingMore = false;

		// A short last page removes the footer, so a reload adds it back, and the count check
		// keeps it from being added twice.
		if(mList.getFooterViewsCount() == 0)
			mList.addFooterView(footerView); // add footer before add adapter
		mList.setAdapter(adapter);

		MyActivity.pageMember.clear();//very important

		Service.listMembersByType(pageID, pageMemberType.memberTypeID.toString(), String.valueOf(pageCount),"10" , new DataHandler<JMemberTypesCover>(JMemberTypesCover.class) {

			@Override
			public void onSuccess(JMemberTypesCover data) {

				if(data.code == 0){

					// The rows are cleared only after a successful reply, so a failed reload keeps
					// the old rows on screen.
					members.clear();

					for(JPageMember pageMember: data.memberType.members) {

						if(!pageMember.user.userID.equals(saveData.getStringData("PREF_USER_ID")))
							MyActivity.pageMember.add(pageMember);

						members.add(pageMember);
					}
					mChatButton.setText(getString(R.string.chat_to_this_level, data.memberType.totalMembers));

					if(data.memberType.members.size() >=10){
						getData.hideKeyboard(MemberLevelListActivity.this);
						loadingMore = true;
						pageCount += 1;						
					}else{
						loadingMore = false;//no more pages to load
						mList.removeFooterView(footerView); // Remove Footer
					}

					// The loading overlay is hidden only on success; on any other result the
					// try-again button replaces the spinner.
					loadingLayout.setVisibility(View.GONE);

				}else{					
					mTryAgainLayout.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);	
				}
			}

			@Override
			public void onFailure(Throwable error) {
				mTryAgainLayout.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.member_level, menu);
		buttonEdit = menu.findItem(R.id.editLevel);

		// Editing is offered only when the stored user ID equals getData.pages.users.userID.
		if(!getData.pages.users.userID.equals(saveData.getStringData("PREF_USER_ID")))
			buttonEdit.setVisible(false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.editLevel:
			Intent intent = new Intent();
			intent.setClass(MemberLevelListActivity.this, CreateLevelActivity.class);
			intent.putExtra("EXTRA_PAGE_ID", pageID);
			System.out.println("json = " + json);
			// Sends the latest JSON, which an ACTION_LEVEL_UPDATE broadcast may have replaced
			// after onCreate.
			intent.putExtra("json", json);
			intent.putExtra("isEdit", true);
			startActivity(intent);

			break;
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	/**
	 * Set on the first onResume and never reset, so the receiver is registered once per activity
	 * instance.
	 */
	private boolean receiverRegistered;
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if(intent.getAction().equals("ACTION_REMOVE_LEVEL_USER")){
				String userId = intent.getStringExtra("userId");

				for(int i=0; i < members.size(); i++){
					
					// Any member with the broadcast user ID is dropped from both the row list and
					// the shared list.
					if(members.get(i).user.userID.equals(userId)) {
						JPageMember removed = members.remove(i);
						MyActivity.pageMember.remove(removed);
						adapter.notifyDataSetChanged();
					}
				}
			}else if(intent.getAction().equals("ACTION_REFRESH_LEVEL_USER")){
				// The overlay is shown again before reloading because loadAgain only hides it on
				// success.
				loadingLayout.setVisibility(View.VISIBLE);
				mTryAgainLayout.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				loadAgain();
			}else if(intent.getAction().equals("ACTION_LEVEL_UPDATE")){
				// Only the stored JSON changes; the toolbar title and pageMemberType stay as
				// parsed in onCreate.
				json = intent.getStringExtra("json");
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (broadcastReceiver != null)
				unregisterReceiver(broadcastReceiver);
		} catch (Exception ignored) {}
	}

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_REMOVE_LEVEL_USER");
		filter.addAction("ACTION_REFRESH_LEVEL_USER");
		filter.addAction("ACTION_LEVEL_UPDATE");
		try {
			if (!receiverRegistered) {
				registerReceiver(broadcastReceiver, filter);
				receiverRegistered = true;
			}
		} catch (Exception ignored) {}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.assignMember:	
			// Collects only the members loaded so far; members on pages not yet scrolled to are
			// not passed on.
			final ArrayList<String> memberId = new ArrayList<String>();

			if(members != null) {
				for(int i = 0; i < members.size(); i++){
					memberId.add(members.get(i).user.userID);
				}
			}

			Intent assignMember = new Intent();
			assignMember.setClass(getBaseContext(), AssignMemberActivity.class);
			assignMember.putExtra("EXTRA_PAGE_ID", pageID);
			assignMember.putExtra("memberTypeID", pageMemberType.memberTypeID.toString());
			assignMember.putStringArrayListExtra("memberId", memberId);
			startActivity(assignMember);
			break;

		case R.id.chatButton:
			startActivity(new Intent(MemberLevelListActivity.this, LevelGroupChatUserListActivity.class));
			break;

		case R.id.tryAgain:
			// Hides the retry row and shows the spinner, then restarts from page 1.
			mTryAgainLayout.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			loadAgain();
			break;
		}
	}

}
