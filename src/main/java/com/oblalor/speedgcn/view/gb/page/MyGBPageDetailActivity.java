package com.oblalor.speedgcn.view.gb.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.view.page.MyPageDetailActivity;

/**
 * Detail screen of a Golden Bell (contest) page for its owner and members. It hosts the page's
 * timeline (GBPagesTimelineFragment: cover, contest links, feed and posting) and, from the menu,
 * the page's management hub with the unread counts the timeline broadcasts.
 *
 * The page id comes as EXTRA_PAGE_ID (or pagesId, as the judge screen and chat send it), the name
 * as EXTRA_PAGE_NAME (or pagesName). action=openGBMyArtWorkPage (a video approved or rejected) and
 * isGoSubmitVideoPage=true (sent back from the category screen to submit another video) open the
 * user's art work screen on top.
 */
public class MyGBPageDetailActivity extends MyActivity {

    String pagesId;
    String pageName;
    String groupId;

    int groupRequestCount;
    int pageJoinedCount;
    int pageLikeCount;
    int pageNotificationCount;
    int pageRequestCount;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_UPDATE_PAGES_UNREAD_COUNT":
                    groupRequestCount = intent.getIntExtra("groupRequestCount", 0);
                    pageJoinedCount = intent.getIntExtra("pageJoinedCount", 0);
                    pageLikeCount = intent.getIntExtra("pageLikeCount", 0);
                    pageNotificationCount = intent.getIntExtra("pageNotificationCount", 0);
                    pageRequestCount = intent.getIntExtra("pageRequestCount", 0);
                    // The timeline sends the page name with the counts, so a launch without a
                    // name gets its title here.
                    String name = intent.getStringExtra("EXTRA_PAGE_NAME");
                    if (name != null && name.trim().length() != 0) {
                        pageName = name;
                        setToolBarsName(pageName);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gb_page_detail);

        pagesId = getIntent().getStringExtra("EXTRA_PAGE_ID");
        if (pagesId == null) {
            pagesId = getIntent().getStringExtra("pagesId");
        }
        pageName = getIntent().getStringExtra("EXTRA_PAGE_NAME");
        if (pageName == null) {
            pageName = getIntent().getStringExtra("pagesName");
        }
        groupId = getIntent().getStringExtra("EXTRA_GROUP_ID");
        if (groupId == null) {
            groupId = saveData.getStringData("PREF_GOLDEN_BELL_PAGE_GROUP_ID");
        }

        setToolBarsName(pageName != null ? pageName : "");

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE_PAGES_UNREAD_COUNT");
        try {
            registerReceiver(broadcastReceiver, filter);
        } catch (Exception e) {
        }

        if (savedInstanceState == null) {
            GBPagesTimelineFragment fragment = new GBPagesTimelineFragment();
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_PAGE_ID", pagesId);
            bundle.putString("EXTRA_PAGE_NAME", pageName);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded once; the intent is then emptied of these extras so returning here shows the
        // timeline only.
        String action = getIntent().getStringExtra("action");
        String isGoSubmitVideoPage = getIntent().getStringExtra("isGoSubmitVideoPage");
        if ("openGBMyArtWorkPage".equals(action) || "true".equals(isGoSubmitVideoPage)) {
            Intent intent = new Intent(this, GBMyArtWorkActivity.class);
            intent.putExtra("EXTRA_PAGE_ID", pagesId);
            intent.putExtra("EXTRA_GROUP_ID", groupId);
            if (isGoSubmitVideoPage != null) {
                intent.putExtra("isGoSubmitVideoPage", isGoSubmitVideoPage);
            }
            if (getIntent().getStringExtra("paymentAction") != null) {
                intent.putExtra("paymentAction", getIntent().getStringExtra("paymentAction"));
            }
            Intent keep = new Intent(getIntent());
            keep.removeExtra("action");
            keep.removeExtra("isGoSubmitVideoPage");
            keep.removeExtra("paymentAction");
            setIntent(keep);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_page, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.page_detail:
                Intent intent = new Intent(this, MyPageDetailActivity.class);
                intent.putExtra("EXTRA_PAGE_ID", pagesId);
                intent.putExtra("EXTRA_PAGE_NAME", pageName);
                intent.putExtra("groupRequestCount", groupRequestCount);
                intent.putExtra("pageJoinedCount", pageJoinedCount);
                intent.putExtra("pageLikeCount", pageLikeCount);
                intent.putExtra("pageNotificationCount", pageNotificationCount);
                intent.putExtra("pageRequestCount", pageRequestCount);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
