/*
 * Lets the user pick one sub-category of the main category named in the starting intent, then
 * either opens page creation or reports the choice back by broadcast. The list is first filled
 * from the local sub-category table, with its first row chosen, and then a server request
 * refreshes that table and rebuilds the list while keeping the chosen id. The subCategoryId and
 * subCategoryName fields hold the current choice, and the adapter callback, both list builds and
 * the Next menu item read or write them. A receiver registered in onResume closes the screen once
 * a page or page group has been created.
 */
package com.oblalor.speedgcn.view.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import com.oblalor.speedgcn.model.db.PagesCategorySQL;
import com.oblalor.speedgcn.model.json.JSubCategories;
import com.oblalor.speedgcn.model.json.JSubCategoriesCover;
import com.oblalor.speedgcn.view.model.ChoosePagesCategoryModel;
import com.oblalor.speedgcn.view.page.adapter.ChooseSubCategoryAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChooseSubCategoryActivity extends MyActivity {
	ListView mListView;
	ChooseSubCategoryAdapter adapter;
	RelativeLayout loadingLayout;
	Button mTryAgain;
	LinearLayout mTryAgainLayout;
	ProgressBar mProgressBar;
	ChoosePagesCategoryModel model;
	boolean isCreateGroup;
	/**
	 * Set after the first successful registration so later onResume calls don't register the
	 * receiver again; onDestroy does not clear it.
	 */
	private boolean receiverRegistered;
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Either creation broadcast closes this screen; any other action is ignored.
			switch (intent.getAction()) {
			case "ACTION_PAGES_CREATE_SUCCESS":
			case "ACTION_PAGE_GROUP_CREATE_SUCCESS":
				finish();
				break;
			}
		}
	};

	/**
	 * The adapter holds this same list, so rows are replaced in place and the adapter is told
	 * through notifyDataSetChanged; the list object itself must not be swapped.
	 */
	List<ChoosePagesCategoryModel> arrayList = new ArrayList<>();
	String mainCategoryId = null;
	String mainCategoryName = null;
	/**
	 * Holds the current choice and stays null until some row exists; the Next item does nothing
	 * while it is null.
	 */
	String subCategoryId = null;
	String subCategoryName = null;
	boolean isPagesEdit = false;
	@Override
	public void onDestroy(){
		super.onDestroy();
		System.out.println("ONDESTROY");
		// Unregistering a receiver that was never registered throws, and the empty catch absorbs
		// that.
		try{
			if (broadcastReceiver != null) {
				unregisterReceiver(broadcastReceiver);
			}
		}catch(Exception e){

		}
	}

	@Override
	public void onResume(){
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_PAGES_CREATE_SUCCESS");
		filter.addAction("ACTION_PAGE_GROUP_CREATE_SUCCESS");
		try{
			if (broadcastReceiver != null && !receiverRegistered) {
				registerReceiver(broadcastReceiver, filter);
				receiverRegistered = true;
			}
		}catch(Exception e){

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be applied before super.onCreate and setContentView so the inflated
		// views use it.
		setTheme(R.style.Theme_Example_No_ActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_sub_category);
		mainCategoryId = getIntent().getStringExtra("mainCategoryId");
		mainCategoryName = getIntent().getStringExtra("mainCategoryName");
		isPagesEdit = getIntent().getBooleanExtra("isPagesEdit", false);
		isCreateGroup = getIntent().getBooleanExtra("isCreateGroup", false);

		// Sets the Toolbar to act as the ActionBar for this Activity window.
		// Make sure the toolbar exists in the activity and is not null
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		TextView mActionBarTitle = (TextView) toolbar
				.findViewById(R.id.toolbar_title);
		mActionBarTitle.setText(mainCategoryName);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setActionBarTitle(null);
		mListView = (ListView) findViewById(R.id.listview);
		mTryAgain = (Button) findViewById(R.id.tryAgain);
		mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
		adapter = new ChooseSubCategoryAdapter(ChooseSubCategoryActivity.this,
				arrayList) {
			@Override
			public void onCategoryChoose(int position) {
				// Only one row is chosen at a time, because every flag is cleared before the
				// tapped one is set. Tapping the row that is already chosen changes nothing but
				// still redraws.
				if (!arrayList.get(position).isChoose) {
					for (int i = 0; i < arrayList.size(); i++) {
						arrayList.get(i).isChoose = false;
					}
					arrayList.get(position).isChoose = true;
					subCategoryId = arrayList.get(position).pagesCategory.subCategoryId;
					// The name follows the device locale by exact match, so zh_CN gives the CN
					// text, zh_TW gives the TW text, and any other locale, zh_HK included, gives
					// the EN text.
					Locale current = getResources().getConfiguration().locale;
					if(current.equals(Locale.SIMPLIFIED_CHINESE)){
						subCategoryName = arrayList.get(position).pagesCategory.subCategoryCN;
					}else if(current.equals(Locale.TRADITIONAL_CHINESE)){
						subCategoryName = arrayList.get(position).pagesCategory.subCategoryTW;
					}else{
						subCategoryName = arrayList.get(position).pagesCategory.subCategoryEN;
					}
				}
				adapter.notifyDataSetChanged();
			}
		};
		mListView.setAdapter(adapter);

		List<PagesCategorySQL> categoryArray = PagesCategorySQL.getAllSubCategoryByMainCategoryID(mainCategoryId);
		// With no cached rows the loading layout stays up and no choice is made until the server
		// answer fills the list.
		if (categoryArray.size() != 0) {
			for (PagesCategorySQL category : categoryArray) {
				model = new ChoosePagesCategoryModel();
				model.pagesCategory = category;
				model.isChoose = false;
				arrayList.add(model);
				model = null;
			}
			// The first cached row starts out chosen so Next works without a tap.
			arrayList.get(0).isChoose = true;
			subCategoryId = arrayList.get(0).pagesCategory.subCategoryId;
			Locale current = getResources().getConfiguration().locale;
			if(current.equals(Locale.SIMPLIFIED_CHINESE)){
				subCategoryName = arrayList.get(0).pagesCategory.subCategoryCN;
			}else if(current.equals(Locale.TRADITIONAL_CHINESE)){
				subCategoryName = arrayList.get(0).pagesCategory.subCategoryTW;
			}else{
				subCategoryName = arrayList.get(0).pagesCategory.subCategoryEN;
			}
			adapter.notifyDataSetChanged();
			loadingLayout.setVisibility(View.GONE);
		} else {
			loadingLayout.setVisibility(View.VISIBLE);
		}

		mTryAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry hides its own layout and shows the spinner again before it reissues the
				// same request.
				mTryAgainLayout.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				listPageSubCategories();
			}
		});

		listPageSubCategories();
	}

	void listPageSubCategories() {
		// The timer starts before the request, and its action's onSuccess shows the retry layout;
		// both server callbacks stop it through stopAPICountDownTimer.
		getData.startAPICountDownTimer(new MyAction() {
			@Override
			public void onSuccess() {
				super.onSuccess();
				mTryAgainLayout.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
			}
		});
		Service.listSubCategoriesByMain(getData.getLanguageByCurrentLocale(), mainCategoryId, new DataHandler<JSubCategoriesCover>(JSubCategoriesCover.class) {
			@Override
			public void onSuccess(JSubCategoriesCover data) {
				// Only code 0 counts as success. Any other code shows the retry layout and leaves
				// the table and the list untouched.
				if (data.code == 0) {
					for (JSubCategories category : data.subCategories) {
						// Each server row either updates the cached row with the same sub-category
						// id or is inserted, so after this loop the table holds the server rows
						// plus any stale local ones.
						pagesCategorySQL = PagesCategorySQL.getDataBySubCategoryId(category.subCategoryID);
						if (pagesCategorySQL != null) {
							PagesCategorySQL.updateSubCategory(ChooseSubCategoryActivity.this, mainCategoryId, pagesCategorySQL, category);
						} else {
							PagesCategorySQL.insertSubCategory(ChooseSubCategoryActivity.this, mainCategoryId, category);
						}						
					}
					
					// *****************START SYNC LOCAL DATABASE TO SERVER DATABASE********************//
					ArrayList<String> localID = new ArrayList<>();
					List<PagesCategorySQL> pagesLikeList = PagesCategorySQL.getAllSubCategoryByMainCategoryID(mainCategoryId);
					for (PagesCategorySQL db : pagesLikeList) {
						localID.add(db.subCategoryId);
					}
					// Ids start from the local sub-categories of this main category, and every id the server returned
					// is removed. Anything left makes this main category's sub-categories be rebuilt
					// from the server list during the last pass, so this only runs for a non-empty
					// server list. An empty list deletes all main
					// categories instead. An exception skips the rest of this block but not the
					// list rebuild below.
					try {
						// Example: local ids a, b, c and server ids a, b leave c in localID at the
						// last index, so this main category's rows are deleted and a and b are
						// inserted again; local ids a, b leave nothing and no rebuild happens.
						// remove drops one occurrence only, so a duplicated local id also causes
						// the rebuild.
						for (int i = 0; i < data.subCategories.size(); i++) {
							String serverUserID = data.subCategories.get(i).subCategoryID.toString();
							if (localID.contains(serverUserID)) {
								localID.remove(serverUserID);
							}
							try{
								if(i == data.subCategories.size() - 1){
									if(!localID.isEmpty()){
										PagesCategorySQL.deleteAllSubCategoryByMainCategory(mainCategoryId);
										for(JSubCategories serverCategory : data.subCategories){
											PagesCategorySQL.insertSubCategory(ChooseSubCategoryActivity.this, mainCategoryId, serverCategory);
										}
									}
								}
							}catch(Exception e){
								System.out.println("Check Error = " + e);
							}
						}
						if(data.subCategories.size()==0){
							PagesCategorySQL.deleteAllMainCategory();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// ********************END SYNC LOCAL DATABASE TO SERVER DATABASE********************//
					
					arrayList.clear();
					List<PagesCategorySQL> categoryArray = PagesCategorySQL.getAllSubCategoryByMainCategoryID(mainCategoryId);
					for (PagesCategorySQL category : categoryArray) {
						model = new ChoosePagesCategoryModel();
						model.pagesCategory = category;
						if(subCategoryId != null && subCategoryId.equals(category.subCategoryId))
							model.isChoose = true;
						else
							model.isChoose = false;												
						arrayList.add(model);
						model = null;
					}
					
					// A first row is chosen only when nothing was chosen before, as when the cache
					// was empty at start; an existing choice keeps its id and name.
					if(subCategoryId == null && !arrayList.isEmpty()){
						arrayList.get(0).isChoose = true;
						subCategoryId = arrayList.get(0).pagesCategory.subCategoryId;
						Locale current = getResources().getConfiguration().locale;
						if(current.equals(Locale.SIMPLIFIED_CHINESE)){
							subCategoryName = arrayList.get(0).pagesCategory.subCategoryCN;
						}else if(current.equals(Locale.TRADITIONAL_CHINESE)){
							subCategoryName = arrayList.get(0).pagesCategory.subCategoryTW;
						}else{
							subCategoryName = arrayList.get(0).pagesCategory.subCategoryEN;
						}
					}
					adapter.notifyDataSetChanged();
					loadingLayout.setVisibility(View.GONE);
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.choose_page_button, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.item_menu_next:
			// Outside edit mode, once a choice exists, the chosen id and name go to the next
			// screen as extras.
			if(!isPagesEdit){
				if (subCategoryId != null) {
					Intent intent = new Intent();
					if(!isCreateGroup)
						intent.setClass(getBaseContext(), CreatePagesActivity.class);
					intent.putExtra("subCategoryId", subCategoryId);
					intent.putExtra("subCategoryName", subCategoryName);
					startActivity(intent);
				}
			}else{
				// In edit mode the screen closes and sends the choice as
				// ACTION_SUB_CATEGORY_CHOOSED with the same two extras, which may be null if no
				// row was ever loaded.
				finish();
				Intent intent = new Intent();
				intent.setAction("ACTION_SUB_CATEGORY_CHOOSED");
				intent.putExtra("subCategoryId", subCategoryId);
				intent.putExtra("subCategoryName", subCategoryName);
				sendBroadcast(intent);
			}
			break;
		default:
			// Any other item, including the up arrow enabled in onCreate, closes the screen.
			finish();
			break;
		}

		return true;
	}
}
