/*
 * Shows a searchable list of the members of the page whose id arrives in the "EXTRA_PAGE_ID"
 * extra, using the text in the search box as the query. The first load runs in onCreate. Later
 * loads run when the keyboard's search action fires or when the try-again button is tapped. Each
 * successful response refills the shared jUsers list, and the user list flags users whose ids
 * appear in getData.removePostUserList. A failed call, or a response with a non-zero code, swaps
 * the progress bar for the try-again layout.
 */
package com.oblalor.speedgcn.view.post;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JUser;
import com.oblalor.speedgcn.model.json.JUserCover;
import com.oblalor.speedgcn.view.post.event.CustomMemberAdapter;

import java.util.ArrayList;
import java.util.List;

public class CustomUserPostActivity extends MyActivity {

	RelativeLayout loadingLayout;
	ListView mList;
	Button mTryAgain;
	ProgressBar mProgressBar;
	LinearLayout mTryAgainLayout;
	ProgressDialog pd;
	String pagesId;
	/**
	 * The adapter holds this same list instance, so results are cleared and re-added in place;
	 * assigning a new list would leave the adapter showing stale rows.
	 */
	List<JUser> jUsers = new ArrayList<>();
	CustomMemberAdapter adapter;
	EditText mSearch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_user_post);
		setActionBarTitle(getString(R.string.joined_member_except));
		loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
		mTryAgain = (Button) findViewById(R.id.tryAgain);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
		pagesId = getIntent().getStringExtra("EXTRA_PAGE_ID");
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.loading));
		mList = (ListView) findViewById(R.id.list);
		mSearch = (EditText)findViewById(R.id.search);
		
		mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action triggers a query. Returning false leaves the
				// event unconsumed, so default editor handling still runs.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					searchPageMembers(mSearch.getText().toString());
				}
				return false;
			}
		});
		loadAgain();
		mTryAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The retry layout is hidden and the spinner shown before the request goes out, so
				// the callbacks can reverse them again on failure.
				mTryAgainLayout.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				loadAgain();
			}
		});
	}

	void loadAgain(){
		searchPageMembers(mSearch.getText().toString());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.recommend_page, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any selected item ends the activity, because finish is also called after the switch.
		switch (item.getItemId()) {
			case R.id.item_menu_done:
				finish();
				break;
		}
		finish();
		return true;
	}
	
	void searchPageMembers(String key){
		Service.searchPageMembers(pagesId, key, null, "1","10", new DataHandler<JUserCover>(JUserCover.class) {
			@Override
			public void onSuccess(JUserCover data) {
				// A code of 0 counts as success; any other code is handled like a network failure.
				if( data.code == 0 ){
					jUsers.clear();
					jUsers.addAll( data.users );
					//------------------------------------- check in post activity
					if(getData.removePostUserList.size() != 0){
						for(int i=0; i<jUsers.size(); i++){
							for(int k=0; k<getData.removePostUserList.size(); k++){
								if(jUsers.get(i).userID.equals(getData.removePostUserList.get(k))){
									jUsers.get(i).isPost = true;
								}
							}
						}
					}
					// The adapter is created on the first successful load only; later loads just
					// notify it of the refilled list.
					if( adapter == null ){
						adapter = new CustomMemberAdapter( CustomUserPostActivity.this , jUsers );
						mList.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}else{
					mTryAgainLayout.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
				}
				// The loading overlay is hidden on every success path, but never in onFailure.
				loadingLayout.setVisibility(View.GONE);
			}
			@Override
			public void onFailure(Throwable error) {
				mTryAgainLayout.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
			}
		} );	
	}
}
