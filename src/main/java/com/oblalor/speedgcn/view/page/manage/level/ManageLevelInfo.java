/*
 * Shows each level of a page as a group in an ExpandableListView, with the level's permissions as
 * its children and every group kept open. onCreate reads EXTRA_PAGE_ID and then calls
 * prepareListData. prepareListData creates the empty header list and child map before calling
 * loadAgain, which fills them and installs a new ExpandableManageInfoAdapter. When the load fails,
 * the try-again button hides its layout, shows the spinner and calls loadAgain again.
 */
package com.oblalor.speedgcn.view.page.manage.level;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JMemberTypesCover;
import com.oblalor.speedgcn.model.json.JPageMemberPermission;
import com.oblalor.speedgcn.model.json.JPageMemberType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ManageLevelInfo extends MyActivity {
    ExpandableManageInfoAdapter listAdapter;
    ExpandableListView expListView;
    List<JPageMemberType> listDataHeader;
    HashMap<JPageMemberType, List<JPageMemberPermission>> listDataChild;

    RelativeLayout loadingLayout;
    Button mTryAgain;
    ProgressBar mProgressBar;
    LinearLayout mTryAgainLayout;

    String pageID;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        this.setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_level_role_info);
        setToolBarsName(R.string.level_info);

        expListView = (ExpandableListView) findViewById(R.id.lvExp);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        mTryAgain = (Button) findViewById(R.id.tryAgain);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);

        // pageID must be read before prepareListData, because loadAgain sends it to the service.
        pageID = getIntent().getStringExtra("EXTRA_PAGE_ID");

        // preparing list data
        prepareListData();

        // Returning true consumes the group click, so the list never collapses a group the load
        // expanded.
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });

        mTryAgain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The retry layout is hidden and the spinner shown before the request, so the
                // spinner stays visible until loadAgain hides it or brings the retry layout back.
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                loadAgain();
            }
        });
    }

    /**
     * Loads the member types for pageID. On a response with code 0 it fills the header list and
     * child map and installs a new adapter. Any other code shows the try-again layout.
     */
    void loadAgain() {
        Service.listMyMemberType(pageID, new DataHandler<JMemberTypesCover>(JMemberTypesCover.class) {

            @Override
            public void onSuccess(JMemberTypesCover data) {
                if (data.code == 0) {

                    // Each member type is appended as a header, and its permissions are copied
                    // into a new list stored in the map under that header. For example, two types
                    // with 3 and 0 permissions give 2 headers and map entries with 3 items and
                    // with none.
                    for (int i = 0; i < data.memberTypes.size(); i++) {
                        JPageMemberType memberTypes = data.memberTypes.get(i);
                        List<JPageMemberPermission> listData = new ArrayList<JPageMemberPermission>();
                        listDataHeader.add(memberTypes);
                        for (JPageMemberPermission permissions : memberTypes.permissions) {
                            listData.add(permissions);
                        }

                        listDataChild.put(listDataHeader.get(i), listData); // Header, Child data
                    }

                    // The adapter is created only after both collections are filled, so it sees
                    // every group on its first draw.
                    listAdapter = new ExpandableManageInfoAdapter(ManageLevelInfo.this, listDataHeader, listDataChild, pageID);
                    expListView.setAdapter(listAdapter);

                    // expandGroup is called only after setAdapter, because the list has no groups
                    // to expand before that. Every group index from 0 to getGroupCount() - 1 is
                    // opened.
                    for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                        expListView.expandGroup(i);
                    }

                    // The loading layout is hidden only on a successful reply. After a failure it
                    // stays, holding the retry controls.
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
     * The header list and child map must exist before loadAgain, because its success callback adds
     * to them rather than creating them.
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<JPageMemberType>();
        listDataChild = new HashMap<JPageMemberType, List<JPageMemberPermission>>();
        loadAgain();
    }
}
