/*
 * Lists a page's levels with their member counts and lets the user open a level's member list,
 * view level info, or create a level. loadAgain calls Service.listMyMemberType. On code 0 it
 * updates noPermission and allowCreate from the reply and replaces the contents of
 * jPageMemberTypeList. It then installs a new ManageLevelRoleAdapter; any other result shows the
 * try-again layout. A row tap passes the tapped type to MemberLevelListActivity as Gson JSON. A
 * broadcast receiver reloads the list on the two level update actions.
 */
package com.oblalor.speedgcn.view.page.manage.level;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JMemberTypesCover;
import com.oblalor.speedgcn.model.json.JPageMemberType;

import java.util.ArrayList;
import java.util.List;

public class ManageLevelRole extends MyActivity {

    ListView expListView;
    ManageLevelRoleAdapter listAdapter;
    RelativeLayout loadingLayout;
    Button mTryAgain;
    ProgressBar mProgressBar;
    LinearLayout mTryAgainLayout;
    MenuItem createLevel;

    String pageID;
    boolean noPermission;
    boolean allowCreate;

    /**
     * The adapter and the row click listener both read this list, so a clicked position indexes
     * the same entry the row shows.
     */
    List<JPageMemberType> jPageMemberTypeList = new ArrayList<JPageMemberType>();

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        this.setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_level_role);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mActionBarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mActionBarTitle.setText(getString(R.string.manage_level));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(null);

        expListView = (ListView) findViewById(R.id.lvExp);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        mTryAgain = (Button) findViewById(R.id.tryAgain);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);

        pageID = getIntent().getStringExtra("EXTRA_PAGE_ID");
        expListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("EXTRA_PAGE_ID", pageID);
                Gson gson = new Gson();
                // The whole member type is passed as a JSON string, and the receiving activity
                // gets its data from this extra.
                String json = gson.toJson(jPageMemberTypeList.get(position));
                intent.putExtra("json", json);
                System.out.println("pass = " + jPageMemberTypeList.get(position).allowAssign);
                // The "noPermission" extra carries the tapped type's allowAssign flag, not the
                // noPermission field.
                intent.putExtra("noPermission", jPageMemberTypeList.get(position).allowAssign);
                intent.setClass(ManageLevelRole.this, MemberLevelListActivity.class);
                startActivity(intent);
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

    void loadAgain() {
        Service.listMyMemberType(pageID, new DataHandler<JMemberTypesCover>(JMemberTypesCover.class) {

            @Override
            public void onSuccess(JMemberTypesCover data) {
                if (data.code == 0) {

                    // With an empty reply, noPermission and allowCreate keep their earlier values.
                    // On the first load that leaves allowCreate false, so the create item stays
                    // hidden.
                    if (data.memberTypes.size() != 0) {
                        noPermission = data.memberTypes.get(0).allowAssign;
                        // The reply may come before the toolbar menu exists: the menu is
                        // rebuilt and shows the item from allowCreate.
                        allowCreate = data.allowCreate;
                        supportInvalidateOptionsMenu();
                    }
                    // The list is cleared and refilled rather than replaced, so the field keeps
                    // pointing at the list the new adapter and the click listener share.
                    jPageMemberTypeList.clear();
                    jPageMemberTypeList.addAll(data.memberTypes);
                    listAdapter = new ManageLevelRoleAdapter(ManageLevelRole.this, jPageMemberTypeList);
                    expListView.setAdapter(listAdapter);

                    // The loading layout is hidden only on a successful reply.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.manage_info, menu);
        createLevel = menu.findItem(R.id.manageCreate);
        // The create item follows allowCreate, which stays false until a successful load with at
        // least one member type sets it.
        createLevel.setVisible(allowCreate);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.manageInfo:
                Intent intent = new Intent();
                intent.putExtra("EXTRA_PAGE_ID", pageID);
                intent.setClass(getBaseContext(), ManageLevelInfo.class);
                startActivity(intent);
                break;
            case R.id.manageCreate:
                // Creating a level is refused with a dialog only when the list shows exactly 8
                // rows. For example, with 7 rows CreateLevelActivity opens.
                if (expListView.getCount() != 8) {
                    Intent createLevelIntent = new Intent();
                    createLevelIntent.setClass(getBaseContext(), CreateLevelActivity.class);
                    createLevelIntent.putExtra("EXTRA_PAGE_ID", pageID);
                    startActivity(createLevelIntent);
                } else {
                    DialogValidation.showOneButtonDialog(this, R.string.level_message);
                }
                break;
            // Any other item, such as the up button enabled in onCreate, closes the activity.
            default:
                finish();
                break;
        }
        // Returning true marks every selected item as handled.
        return true;
    }

    private boolean receiverRegistered;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {

            // Both actions reload the whole list from the service.
            switch (intent.getAction()) {
                case "ACTION_LEVEL_UPDATE":
                    loadAgain();
                    break;
                case "ACTION_REFRESH_LEVEL_USER":
                    loadAgain();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Exceptions from unregistering are swallowed. Android throws IllegalArgumentException if
        // the receiver was never registered, for example when the activity is destroyed before its
        // first resume.
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered on the first resume only, so each broadcast is handled once,
        // and removed only in onDestroy, so updates also reload the list while the activity is in
        // the background.
        IntentFilter f = new IntentFilter();
        f.addAction("ACTION_LEVEL_UPDATE");
        f.addAction("ACTION_REFRESH_LEVEL_USER");
        // If registration throws, receiverRegistered stays false, so the next onResume tries
        // again.
        try {
            if (!receiverRegistered) {
                registerReceiver(broadcastReceiver, f);
                receiverRegistered = true;
            }
        } catch (Exception e) {
        }
    }
}
