/*
 * Lets the user choose the audience for broadcasting an existing feed post of a page, then sends
 * it through Service.speedCast or shares the post's content to other apps. onCreate reads the page
 * id, feed id and audience counts from the intent, resets the shared selection state on getData
 * and calls loadAgain. loadAgain fetches the page's member types and builds six fixed groups for
 * an expandable list, of which only the fifth has children. Tapping a group stores its index in
 * getData.postSelected, and the menu's done item later branches on that index.
 */
package com.oblalor.speedgcn.view.socialfeed.broadcast;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.common.base.Functions;
import com.google.common.collect.Lists;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.SDService;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JMemberTypesCover;
import com.oblalor.speedgcn.model.json.JPageMemberType;
import com.oblalor.speedgcn.model.json.JSocialFeed;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.view.post.CustomUserPostActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BroadcastCastomUserLevelActivity extends MyActivity{
	
	
	ProgressDialog pd;
	
	/**
	 * The three counts default to 0 when the extra is missing and become the totalCount of the
	 * first three groups.
	 */
	int joinedAndLikeCount;
	int pageJoinedCount;
	int pageLikeCount;
	
	/**
	 * GroupInfo does not override equals or hashCode, so children are found only through the same
	 * header instance that was put in the map.
	 */
	HashMap<GroupInfo, List<JPageMemberType>> listDataChild;
	List<GroupInfo> listDataHeader;
	ExpandableListView mExList;
	BroadcastCustomUserLeverAdapter listAdapter;
	
	String pagesId;
	String feedId;
	
	RelativeLayout loadingLayout;
	LinearLayout mTryAgainLayout;
	ProgressBar mProgressBar;
	Button mTryAgain;
	/**
	 * Created once and reused. The isAdded checks in speedCast stop a second show while one is
	 * still attached.
	 */
	DialogValidation.MaxBroadcastDialogFragment broadcastFullDialog;
	DialogValidation.TopupPackageBroadcastDialogFragment topupPackageDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies to the views inflated next.
		setTheme(R.style.Theme_Example_No_ActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_broadcast_castom_user_level);
		setToolBarsName(R.string.custom_post_select);
		
		loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
		mTryAgain = (Button) findViewById(R.id.tryAgain);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
		
		topupPackageDialog = new DialogValidation.TopupPackageBroadcastDialogFragment();
		broadcastFullDialog = new  DialogValidation.MaxBroadcastDialogFragment();
		Intent intent = getIntent();
		
        pagesId = intent.getStringExtra("EXTRA_PAGE_ID");
		
        pageJoinedCount = intent.getIntExtra("pageJoinedCount", 0);
        pageLikeCount = intent.getIntExtra("pageLikeCount", 0);
        joinedAndLikeCount = intent.getIntExtra("joinedAndLikeCount", 0);
        feedId = intent.getStringExtra("feedId");
        
        mExList = (ExpandableListView)findViewById(R.id.exList);
        
        // Clears selections left over from an earlier use of this shared state. postSelected 0
        // preselects the first group, all joined and liked.
        getData.postLevelList.clear();
        getData.removePostUserList.clear();
        getData.postSelected = 0;
        
		pd = new ProgressDialog(BroadcastCastomUserLevelActivity.this);
		pd.setMessage(getString(R.string.loading));
		// Not cancelable, so the user cannot dismiss it while a speedCast request is pending.
		pd.setCancelable(false);
		
		mExList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// groupPosition follows the header order built in loadAgain: 0 all, 1 liked, 2
				// joined, 3 joined except members, 4 by level, 5 social network.
				getData.postSelected = groupPosition;
				
				switch (groupPosition) {
				case 0:
					getData.postLevelList.clear();
					getData.removePostUserList.clear();
					break;
				case 1:
					getData.postLevelList.clear();
					getData.removePostUserList.clear();
					break;
				case 2:
					getData.removePostUserList.clear();
					getData.postLevelList.clear();
					break;
				// Keeps removePostUserList and clears only the level list, then opens
				// CustomUserPostActivity for this page. The done action for index 3 reads
				// removePostUserList.
				case 3:
					getData.postLevelList.clear();
					Intent intent = new Intent();
					intent.setClass(BroadcastCastomUserLevelActivity.this, CustomUserPostActivity.class);
					intent.putExtra("EXTRA_PAGE_ID", pagesId);
					startActivity(intent);
					break;
				// Keeps postLevelList, which holds the level choices for this group's children,
				// and drops any excluded users.
				case 4:
					getData.removePostUserList.clear();
					break;
				default:
					break;
				}
				
				// Exactly one group is marked selected in the adapter's states: every key is
				// reset, then the tapped position is set.
				for (Integer key : listAdapter.states.keySet()) {
					listAdapter.states.put(key, false);
				}
				
				listAdapter.states.put(groupPosition, true);
				listAdapter.notifyDataSetChanged();
				
				// Returning false lets the list carry out its own expand or collapse.
				return false;
			}
		});
		
		mExList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses every other group, so at most one group is open at a time.
				for (int i = 0; i < listAdapter.getGroupCount(); i++) {
					if (groupPosition != i) {
						mExList.collapseGroup(i);
					}
				}
	
				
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
	 * Used both on first load and by the try-again button. Each success replaces the header list,
	 * the child map and the adapter.
	 */
	void loadAgain(){
		Service.listPageMemberType(pagesId,
                new DataHandler<JMemberTypesCover>(JMemberTypesCover.class) {

                    @Override
                    public void onSuccess(JMemberTypesCover data) {

                        // Any nonzero code is handled like a network failure and shows the
                        // try-again layout.
                        if (data.code == 0) {
                        	
                        	listDataHeader = new ArrayList<GroupInfo>();
                        	listDataChild = new HashMap<GroupInfo, List<JPageMemberType>>();
                        	List<JPageMemberType> dataName = new ArrayList<JPageMemberType>();
                        	
                        	
                        	GroupInfo item = new GroupInfo();
                        	item.groupName = getString(R.string.all_join_and_like);
        					item.isClick = false;
        					item.totalCount = joinedAndLikeCount;
        					listDataHeader.add(item);
        					
        					GroupInfo item1 = new GroupInfo();
        					item1.groupName = getString(R.string.people_who_like);
        					item1.isClick = false;
        					item1.totalCount = pageLikeCount;
        					listDataHeader.add(item1);
        					
        					GroupInfo item2 = new GroupInfo();
        					item2.groupName = getString(R.string.people_who_join);
        					item2.isClick = false;
        					item2.totalCount = pageJoinedCount;
        					listDataHeader.add(item2);
							
							// No totalCount is set here, so it stays 0.
							GroupInfo exceptMember = new GroupInfo();
							exceptMember.groupName = getString(R.string.joined_member_except);
							exceptMember.isClick = false;
							listDataHeader.add(exceptMember);
							
							
							GroupInfo memberByLever = new GroupInfo();
							memberByLever.groupName = getString(R.string.member_by_level);
							memberByLever.isClick = false;
                        	listDataHeader.add(memberByLever);
							
                        	
                        	GroupInfo memberBySocial = new GroupInfo();
                        	memberBySocial.groupName = getString(R.string.social_network);
                        	memberBySocial.isClick = false;
                        	listDataHeader.add(memberBySocial);
                        	

                            // data.memberTypes must not be null, or the loop throws inside
                            // onSuccess.
                            for (JPageMemberType pageMemberType : data.memberTypes) {
                            	dataName.add(pageMemberType);
                			}
                            
                            
                            // Index 4 is memberByLever, the only group given children. The other
                            // five have no entry in the map.
                            listDataChild.put(listDataHeader.get(4), dataName); // Header, Child data

                            listAdapter = new BroadcastCustomUserLeverAdapter(BroadcastCastomUserLevelActivity.this, pagesId, listDataHeader, listDataChild);
                            // Restores the highlight from postSelected, which is 0 after
                            // onCreate's reset.
                            listAdapter.states.put(getData.postSelected, true);
                            mExList.setAdapter(listAdapter);
                            
                            loadingLayout.setVisibility(View.GONE);
                        
                        } else {
                            
                            mTryAgainLayout.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Throwable exception) {
                        
                    	mTryAgainLayout.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.recommend_page, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// item_menu_done sends or shares. Every other item, the toolbar's home button included,
		// closes the screen.
		switch (item.getItemId()) {
		case R.id.item_menu_done:
			switch (getData.postSelected) {
			
			case 0:
				System.out.println("All join and like");
				speedCast("public", null, null);
				break;
			case 1:
				System.out.println("All like");
				speedCast("liked", null, null);
				break;
			case 2:
				System.out.println("All join ");
				speedCast("joined", null, null);
				
				break;
			case 3:
				// Sends "both" with the chosen users excluded. With none chosen, it only shows a
				// toast and sends nothing.
				if(getData.removePostUserList.size()!=0){
					System.out.println("getData.removePostUserList = " + getData.removePostUserList);
					speedCast("both", getData.removePostUserList, null);
				}else{
					Toast.makeText(this, getString(R.string.please_select_except_member), Toast.LENGTH_SHORT).show();
				}
				
				break;
			case 4:
				if(getData.postLevelList.size()!=0){
					System.out.println("getData.removePostLevelList = " + getData.postLevelList);
					// Lists.transform returns a view, so its elements are copied into a new
					// ArrayList, the type speedCast takes. Each level is converted with toString,
					// so levels 3 and 5 become "3" and "5".
					List<String> postLevelList = Lists.transform(getData.postLevelList, Functions.toStringFunction());
					speedCast("joined", null, new ArrayList<String>(postLevelList));
				}else{
					Toast.makeText(this, getString(R.string.you_havent_select_level), Toast.LENGTH_SHORT).show();
				}
				break;
			case 5:
				// Shares rather than broadcasts. A post with no media shares its text. One media
				// is shared from the cached file named by its id plus ".jpg", or downloaded first
				// if that file is missing. Several media go through downloadMultipleImage. Any
				// exception is printed, and nothing is shown.
				try {
					if(getData.socialFeed.medias == null || getData.socialFeed.medias.size() == 0){
						System.out.println("Send TEXT");
						getData.shareTextToIntent(BroadcastCastomUserLevelActivity.this, getData.socialFeed.message);
					}
					else{
						if(getData.socialFeed.medias.size() == 1){
							File file = new File(SDService.saveTimeLineImagePath(getData.socialFeed.medias.get(0).id.toString() + ".jpg"));
			    			if(file.exists()){
			    				//share image to intent
			    				getData.shareImageToIntent(BroadcastCastomUserLevelActivity.this, file, getData.socialFeed.message);
							}else{
								//download image first then share to intent
								downloadImage(getData.socialFeed, file);
							}
						}else{
							downloadMultipleImage(getData.socialFeed);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			break;

		default:
			finish();
			break;
		}
		// Returns true for every item, marking each one handled.
		return true;
	}
	
	// Post
	void speedCast(String type, ArrayList<String> removeUserIds, ArrayList<String> removeMemberTypeIds) {
		// Only shows the dialog when it is hidden, so repeated done taps do not stack it.
		if (!pd.isShowing()) {
			pd.show();
		}
		
		Service.speedCast(feedId, null, type, removeUserIds, removeMemberTypeIds,
				new DataHandler<Transporter>(Transporter.class) {
					@Override
					public void onSuccess(Transporter data) {
						// 0 closes the screen, 1001 shows the maximum-broadcast dialog, 1007 the
						// top-up dialog, and any other code the connection-failure message. The
						// progress dialog is dismissed in every case.
						switch (data.code) {
						case 0:
							
							BroadcastCastomUserLevelActivity.this.finish();
							
							break;
						case 1001:
							if (!broadcastFullDialog.isAdded()) {
								broadcastFullDialog.show(getSupportFragmentManager(), "broadcastFullDialog");
							}
							break;
						case 1007:
						    if (!topupPackageDialog.isAdded()) {
                                topupPackageDialog.show(getSupportFragmentManager(), "topupPackageDialog");   
                            }
							break;
						default:
							getData.displayConnectionFail();
							break;
						}
						
						pd.dismiss();
					}

					@Override
					public void onFailure(Throwable exception) {
						
						getData.displayConnectionFail();
						pd.dismiss();
					}
				});
	}
	
	// File share
    void downloadImage(final JSocialFeed feed, final File file) {
        // Without a network it only shows the no-internet dialog and starts no download.
        if (!InternetChecking.isNetworkAvailable(BroadcastCastomUserLevelActivity.this)) {
            getData.noInternetDialog.show();
        } else {
            DialogValidation.loadingShow(BroadcastCastomUserLevelActivity.this);
            // Downloads to the same path that onOptionsItemSelected checked, so a later share of
            // this media finds the cached file.
            getData.downloadFile(
            		Service.getImageUrl(feed.medias.get(0).mediaUrl),
            		SDService.saveTimeLineImagePath(feed.medias.get(0).id.toString() + ".jpg"),
                    new MyAction() {

                        @Override
                        public void onSuccess() {
                            super.onSuccess();
                            DialogValidation.loadingDismiss();
                            File file = new File(SDService.saveTimeLineImagePath(feed.medias.get(0).id.toString() + ".jpg"));
                            getData.shareImageToIntent(BroadcastCastomUserLevelActivity.this, file, feed.message);
                        }

                        @Override
                        public void onFail() {
                            super.onFail();
                            DialogValidation.loadingDismiss();
                            DialogValidation.showDialog(BroadcastCastomUserLevelActivity.this,
                                    R.string.unable_to_connect,
                                    new MyAction() {

                                        @Override
                                        public void onSuccess() {
                                            super.onSuccess();
                                            // The dialog's confirm action retries with the same
                                            // feed and file, repeating until a download succeeds
                                            // or the user declines.
                                            downloadImage(feed ,file);
                                        }
                                    });
                        }

                    });
        }
    }
    
 // File share
    void downloadMultipleImage(final JSocialFeed feed) {
        if (!InternetChecking.isNetworkAvailable(BroadcastCastomUserLevelActivity.this)) {
            getData.noInternetDialog.show();
        } else {
            DialogValidation.loadingShow(BroadcastCastomUserLevelActivity.this);

            // URIs are appended in the order that onDownloadSuccess fires, which need not match
            // the media order.
            final ArrayList<Uri> imageUris = new ArrayList<Uri>();
            // One false flag per media. Each download gets the shared list and its index j, and
            // onDownloadSuccess sets that index to true.
            final ArrayList<Boolean> isAllDownload = new ArrayList<Boolean>();
            for (int i = 0; i < feed.medias.size(); i++) {
				isAllDownload.add(false);
			}
            
            // Starts one download per media at once, each with its own MyAction.
            for (int j = 0; j < feed.medias.size(); j++) {
	            getData.downloadMultipleFile(
	            		isAllDownload,
	            		j,
	            		Service.getImageUrl(feed.medias.get(j).mediaUrl),
	            		SDService.saveTimeLineImagePath(feed.medias.get(j).id.toString() + ".jpg"),
	                    new MyAction() {
	                        @Override
	                        public void onSuccess() {
	                            super.onSuccess();
	                            // Shares whatever URIs have been collected when
	                            // downloadMultipleFile reports success, then hides the loading
	                            // indicator.
	                            getData.shareMultipleImageToIntent(BroadcastCastomUserLevelActivity.this, imageUris, feed.message);
	                            DialogValidation.loadingDismiss();
	                        }
	                        
	                        @Override
	                        public void onDownloadSuccess(int position, File file) {
	                        	super.onDownloadSuccess(position, file);
	                        	isAllDownload.set(position, true);
	                        	Uri uri = Uri.fromFile(file);
	                        	imageUris.add(uri);
	                        }
	
	                        @Override
	                        public void onFail() {
	                            super.onFail();
	                            DialogValidation.loadingDismiss();
	                            // Each failing download shows its own toast, so two failures show
	                            // two.
	                            Toast.makeText(BroadcastCastomUserLevelActivity.this, R.string.unable_to_connect, Toast.LENGTH_SHORT).show();
	                        }
	
	                    });
            }
        }
    }
    
    /**
     * Header data for one expandable group. Headers are built with isClick false. totalCount is
     * set only for the first three groups and is 0 for the rest.
     */
    class GroupInfo {
		public String groupName;
		public boolean isClick;
		public int totalCount;
    }
}
