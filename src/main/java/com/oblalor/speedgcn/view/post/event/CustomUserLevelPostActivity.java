/*
 * Lets the user choose who a page post goes to from five fixed groups in an expandable list:
 * everyone who joined or liked the page, those who liked it, those who joined it, a hand-picked
 * member selection, and members by level. The chosen group index is kept in getData.postSelected.
 * The selections are kept in MyApplication's postLevelList and removePostUserList, which a group
 * click resets as needed. loadAgain fetches the page's member types from Service, builds the
 * groups and creates CustomUserLeverPostAdapter; on error it shows a retry button that calls it
 * again. Leaving by back or by any menu item is refused while the level group is chosen and no
 * level is ticked.
 */
package com.oblalor.speedgcn.view.post.event;

import android.content.Intent;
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

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JMemberTypesCover;
import com.oblalor.speedgcn.model.json.JPageMemberType;
import com.oblalor.speedgcn.view.post.CustomUserPostActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomUserLevelPostActivity extends MyActivity {
    ExpandableListView mExList;
    RelativeLayout loadingLayout;
    LinearLayout mTryAgainLayout;
    Button mTryAgain;
    ProgressBar mProgressBar;
    String pagesId;
    int pageJoinedCount, pageLikeCount, joinedAndLikeCount;
    List<GroupInfo> listDataHeader;
    HashMap<GroupInfo, List<JPageMemberType>> listDataChild;
    /**
     * Header data for one group. It is also the key into listDataChild, matched by object identity
     * because equals and hashCode are not overridden.
     */
    class GroupInfo {
        public String groupName;
        public boolean isClick;
        public int totalCount;
    }
    CustomUserLeverPostAdapter listAdapter;

    @Override
    public void onBackPressed() {
        // Only group 4 can block leaving: if postLevelList is empty it shows a hint and the screen
        // stays open.
        switch (getData.postSelected) {
            case 3:
                finish();
                break;

            case 4:
                if (getData.postLevelList.size() == 0) {
                    Toast.makeText(this, getString(R.string.you_havent_select_level), Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
                break;
            default:
                finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_user_level_post);
        setActionBarTitle(getString(R.string.custom_post_select));
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        mTryAgain = (Button) findViewById(R.id.tryAgain);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
        Intent intent = getIntent();
        pagesId = intent.getStringExtra("EXTRA_PAGE_ID");
        // A missing extra gives 0, and that 0 then appears as the count in the first three group
        // headers.
        pageJoinedCount = intent.getIntExtra("pageJoinedCount", 0);
        pageLikeCount = intent.getIntExtra("pageLikeCount", 0);
        joinedAndLikeCount = intent.getIntExtra("joinedAndLikeCount", 0);
        System.out.println("pageJoinedCount = " + pageJoinedCount);
        mExList = (ExpandableListView) findViewById(R.id.exList);
        // Expanding one group collapses every other group, so at most one is open at a time. The
        // listener relies on listAdapter, which exists only after a successful load.
        mExList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                int len = listAdapter.getGroupCount();
                for (int i = 0; i < len; i++) {
                    if (groupPosition != i) {
                        mExList.collapseGroup(i);
                    }
                }
            }
        });
        mExList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Positions follow the header order built in loadAgain, so the cases below depend
                // on that order.
                getData.postSelected = groupPosition;
                switch (groupPosition) {
                    case 0: //All user and who like this page
                        // Picking any of the first three groups discards all level and member
                        // picks.
                        getData.postLevelList.clear();
                        getData.removePostUserList.clear();
                        break;
                    case 1: //Who like this page
                        getData.postLevelList.clear();
                        getData.removePostUserList.clear();
                        break;
                    case 2: //Who joined this page
                        getData.postLevelList.clear();
                        getData.removePostUserList.clear();
                        break;
                    case 3: //Custom select
                        // The custom group keeps removePostUserList, which the member list screen
                        // edits, and opens that screen for the same page.
                        getData.postLevelList.clear();
                        Intent intent = new Intent();
                        intent.setClass(CustomUserLevelPostActivity.this, CustomUserPostActivity.class);
                        intent.putExtra("EXTRA_PAGE_ID", pagesId);
                        startActivity(intent);
                        break;
                    case 4: //Members by level
                        // The level group keeps postLevelList, so earlier level ticks survive.
                        getData.removePostUserList.clear();
                        break;
                    default:
                        break;
                }
                // Every group known to states is unticked and then the clicked group is ticked.
                // The adapter shows the tick image only where states holds true.
                for (Integer key : listAdapter.states.keySet()) {
                    listAdapter.states.put(key, false);
                }
                listAdapter.states.put(groupPosition, true);
                listAdapter.notifyDataSetChanged();
                // Returning false lets the list carry on with its default expand or collapse.
                return false;
            }
        });
        loadAgain();
        mTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry swaps the retry panel for the spinner before sending the request again.
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                loadAgain();
            }
        });
    }

    void loadAgain() {
        Service.listPageMemberType(pagesId, new DataHandler<JMemberTypesCover>(JMemberTypesCover.class) {
            @Override
            public void onSuccess(JMemberTypesCover jMemberTypesCover) {
                // Only code 0 is handled as success. Any other code shows the retry panel, the
                // same as a failure.
                if (jMemberTypesCover.code == 0) {
                    //Generate list header group
                    listDataHeader = new ArrayList<GroupInfo>();
                    // The headers are rebuilt in a fixed order on each load. Groups 3 and 4 get no
                    // count, so their totalCount stays at 0.
                    listDataChild = new HashMap<GroupInfo, List<JPageMemberType>>();
                    List<JPageMemberType> dataName = new ArrayList<JPageMemberType>();
                    GroupInfo groupInfo = new GroupInfo();
                    groupInfo.groupName = getString(R.string.all_join_and_like);
                    groupInfo.isClick = false;
                    groupInfo.totalCount = joinedAndLikeCount;
                    listDataHeader.add(groupInfo);
                    groupInfo = new GroupInfo();
                    groupInfo.groupName = getString(R.string.people_who_like);
                    groupInfo.isClick = false;
                    groupInfo.totalCount = pageLikeCount;
                    listDataHeader.add(groupInfo);
                    groupInfo = new GroupInfo();
                    groupInfo.groupName = getString(R.string.people_who_join);
                    groupInfo.isClick = false;
                    groupInfo.totalCount = pageJoinedCount;
                    listDataHeader.add(groupInfo);
                    groupInfo = new GroupInfo();
                    groupInfo.groupName = getString(R.string.joined_member_except);
                    groupInfo.isClick = false;
                    listDataHeader.add(groupInfo);
                    groupInfo = new GroupInfo();
                    groupInfo.groupName = getString(R.string.member_by_level);
                    groupInfo.isClick = false;
                    listDataHeader.add(groupInfo);
                    // Only the level group gets children: one row per member type in the response,
                    // in response order.
                    for (JPageMemberType groupProperties : jMemberTypesCover.memberTypes) {
                        dataName.add(groupProperties);
                    }
                    // Index 4 is the level group, added last above. The other groups have no entry
                    // in listDataChild.
                    listDataChild.put(listDataHeader.get(4), dataName);
                    listAdapter = new CustomUserLeverPostAdapter(CustomUserLevelPostActivity.this, pagesId, listDataHeader, listDataChild);
                    // Ticks the group chosen earlier, so reopening the screen shows the previous
                    // choice.
                    listAdapter.states.put(getData.postSelected, true);
                    mExList.setAdapter(listAdapter);
                    // The loading overlay is removed only on success. On error it stays up, with
                    // the spinner hidden and the retry panel shown.
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.recommend_page, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item acts like back: it finishes the screen unless group 4 is chosen and no
        // level is ticked.
        switch (getData.postSelected) {
            case 0:
                finish();
                break;

            case 1:
                finish();
                break;

            case 2:
                finish();
                break;

            case 3:
                finish();
                break;

            case 4:
                if (getData.postLevelList.size() == 0) {
                    Toast.makeText(this, getString(R.string.you_havent_select_level), Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
                break;
            default:
                finish();
        }
        return true;
    }
}
