/*
 * Keeps five unread counts in fields and shows them in a ListView whose items are row ids, not
 * data. rows fixes the display order, titleOf and countOf turn a row id into its title and count,
 * and DetailAdapter draws the badge from those fields. The counts are first set from the launch
 * intent, then overwritten by the ACTION_UPDATE_PAGES_UNREAD_COUNT receiver and by getPageInfo's
 * reply, each followed by a redraw. openRow and handleAction both start sub-screens with the page
 * id. The insight and level rows first check permission flags that getPageInfo sets.
 */
package com.oblalor.speedgcn.view.page;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JPagesCover;
import com.oblalor.speedgcn.view.page.manage.level.ManageLevelRole;
import com.oblalor.speedgcn.view.report.ReportActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The management hub of one page for its owner and members: messages, notifications, new likes,
 * new members, join requests, group invitations, insight and member levels, each row with its
 * unread count. The counts come from the launching intent (the admin screen passes them) and are
 * refreshed from the server on every resume, since each sub-screen clears its own count. The same
 * load sets getData.pages and the user's permissions, which the sub-screens read.
 *
 * An "action" extra, as a notification sends it, opens the matching sub-screen straight away:
 * receiveChat goes to the page's messages (which opens the chat room), openPageRequestJoinPage to
 * the join requests and openPageInvitePage to the group invitations.
 */
public class MyPageDetailActivity extends MyActivity {

    /**
     * These are row identifiers kept in rows. ROW_MESSAGE, ROW_INSIGHT and ROW_MANAGE_LEVEL have
     * no count in countOf, so they never show a badge.
     */
    static final int ROW_MESSAGE = 0;
    static final int ROW_NOTIFICATION = 1;
    static final int ROW_NEW_LIKE = 2;
    static final int ROW_NEW_JOIN = 3;
    static final int ROW_JOIN_REQUEST = 4;
    static final int ROW_GROUP_INVITE = 5;
    static final int ROW_INSIGHT = 6;
    static final int ROW_MANAGE_LEVEL = 7;

    ListView mListView;
    DetailAdapter adapter;
    /**
     * Holds the display order. A list position is turned into a row id through rows.get, so
     * reordering here reorders the screen without touching openRow, titleOf or countOf.
     */
    List<Integer> rows = new ArrayList<>();

    String pagesId;
    String pageName;

    /**
     * Through countOf these feed, in order, the group invite, new join, new like, notification and
     * join request rows.
     */
    int groupRequestCount;
    int pageJoinedCount;
    int pageLikeCount;
    int pageNotificationCount;
    int pageRequestCount;

    /**
     * The admin screen and the GB timeline broadcast fresh counts after each page load.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_UPDATE_PAGES_UNREAD_COUNT":
                    // The current value is the default, so an extra missing from the broadcast
                    // leaves that count as it is. For example, a broadcast with only pageLikeCount
                    // = 3 changes just the new like badge.
                    groupRequestCount = intent.getIntExtra("groupRequestCount", groupRequestCount);
                    pageJoinedCount = intent.getIntExtra("pageJoinedCount", pageJoinedCount);
                    pageLikeCount = intent.getIntExtra("pageLikeCount", pageLikeCount);
                    pageNotificationCount = intent.getIntExtra("pageNotificationCount", pageNotificationCount);
                    pageRequestCount = intent.getIntExtra("pageRequestCount", pageRequestCount);
                    // The counts are not in the adapter's data; getView reads them through
                    // countOf, so a redraw is enough.
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_page_detail);

        pagesId = getIntent().getStringExtra("EXTRA_PAGE_ID");
        pageName = getIntent().getStringExtra("EXTRA_PAGE_NAME");
        groupRequestCount = getIntent().getIntExtra("groupRequestCount", 0);
        pageJoinedCount = getIntent().getIntExtra("pageJoinedCount", 0);
        pageLikeCount = getIntent().getIntExtra("pageLikeCount", 0);
        pageNotificationCount = getIntent().getIntExtra("pageNotificationCount", 0);
        pageRequestCount = getIntent().getIntExtra("pageRequestCount", 0);

        setToolBarsName(pageName != null ? pageName : getString(R.string.pages));

        rows.add(ROW_MESSAGE);
        rows.add(ROW_NOTIFICATION);
        rows.add(ROW_NEW_LIKE);
        rows.add(ROW_NEW_JOIN);
        rows.add(ROW_JOIN_REQUEST);
        rows.add(ROW_GROUP_INVITE);
        rows.add(ROW_INSIGHT);
        rows.add(ROW_MANAGE_LEVEL);

        mListView = (ListView) findViewById(R.id.listview);
        adapter = new DetailAdapter(this, rows);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openRow(rows.get(position));
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE_PAGES_UNREAD_COUNT");
        try {
            registerReceiver(broadcastReceiver, filter);
        } catch (Exception e) {
        }

        // Runs after the list and receiver are set up, so the forwarded sub-screen opens on top of
        // a ready hub that Back returns to.
        handleAction();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a sub-screen fetches the counts that screen may
        // have cleared.
        getPageInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Forwards a notification's action once; the intent is then replaced so that coming back here
     * does not forward again.
     */
    void handleAction() {
        String action = getIntent().getStringExtra("action");
        if (action == null) {
            return;
        }
        // An unknown action leaves this null, so nothing starts, but the extra is still removed
        // below.
        Intent intent = null;
        switch (action) {
            case "receiveChat":
                intent = new Intent(this, PagesMessageActivity.class);
                intent.putExtra("action", "receiveChat");
                intent.putExtra("EXTRA_PAGE_ID", pagesId);
                intent.putExtra("roomId", getIntent().getStringExtra("roomId"));
                intent.putExtra("userId", getIntent().getStringExtra("userId"));
                intent.putExtra("userName", getIntent().getStringExtra("userName"));
                intent.putExtra("roomType", getIntent().getStringExtra("roomType"));
                // Unlike the other four chat extras, cID is added only when the notification
                // carried one.
                if (getIntent().getStringExtra("cID") != null) {
                    intent.putExtra("cID", getIntent().getStringExtra("cID"));
                }
                break;
            case "openPageRequestJoinPage":
                intent = new Intent(this, PagesNewJoinMemberRequestActivity.class);
                intent.putExtra("EXTRA_PAGE_ID", pagesId);
                break;
            case "openPageInvitePage":
                intent = new Intent(this, GroupInviteActivity.class);
                intent.putExtra("EXTRA_PAGE_ID", pagesId);
                break;
        }
        // Later getIntent() calls on this instance see the copy without "action"; every other
        // extra, such as EXTRA_PAGE_ID, stays.
        Intent keep = new Intent(getIntent());
        keep.removeExtra("action");
        setIntent(keep);
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Each sub-screen gets only the page id. The insight and level rows stop at the permission
     * dialog when the flag is false. Those flags are set by getPageInfo's setUpPermissionData
     * call, so before the first successful load they hold whatever they held before.
     */
    void openRow(int row) {
        Intent intent;
        switch (row) {
            case ROW_MESSAGE:
                intent = new Intent(this, PagesMessageActivity.class);
                break;
            case ROW_NOTIFICATION:
                intent = new Intent(this, PagesNotificationActivity.class);
                break;
            case ROW_NEW_LIKE:
                intent = new Intent(this, PagesNewLikeActivity.class);
                break;
            case ROW_NEW_JOIN:
                intent = new Intent(this, PagesNewJoinActivity.class);
                break;
            case ROW_JOIN_REQUEST:
                intent = new Intent(this, PagesNewJoinMemberRequestActivity.class);
                break;
            case ROW_GROUP_INVITE:
                intent = new Intent(this, GroupInviteActivity.class);
                break;
            case ROW_INSIGHT:
                if (!getData.canInsight) {
                    getData.displayPermissionDialog(this);
                    return;
                }
                intent = new Intent(this, ReportActivity.class);
                break;
            case ROW_MANAGE_LEVEL:
                if (!getData.canAssignPageMember) {
                    getData.displayPermissionDialog(this);
                    return;
                }
                intent = new Intent(this, ManageLevelRole.class);
                break;
            default:
                return;
        }
        intent.putExtra("EXTRA_PAGE_ID", pagesId);
        startActivity(intent);
    }

    /**
     * Reloads the page: its name, permissions and unread counts.
     */
    void getPageInfo() {
        // Without a page id no request is made, and the intent's counts stay.
        if (pagesId == null) {
            return;
        }
        Service.getPageAccountByID(pagesId, getData.getLanguageByCurrentLocale(), new DataHandler<JPagesCover>(JPagesCover.class) {
            @Override
            public void onSuccess(JPagesCover data) {
                // Only code 0 with a page counts as success. Anything else, like a failure, leaves
                // the screen unchanged.
                if (data.code == 0 && data.page != null) {
                    // Sets the shared flag and page the same way MyPagesActivity.openPage does
                    // before opening a page, so sub-screens started from here read this fresh
                    // copy.
                    getData.isPagesSQL = false;
                    getData.pages = data.page;
                    try {
                        // Any null link in this field chain throws and is caught, so the earlier
                        // permissions remain.
                        getData.setUpPermissionData(data.page.userPermission.memberType.permissions);
                    } catch (Exception e) {
                        // Without a member type (e.g. a plain follower) the permissions stay as
                        // they were.
                    }
                    // Replaces the toolbar name only when the server sends one, so the intent's
                    // name stays otherwise.
                    if (data.page.accountName != null) {
                        pageName = data.page.accountName;
                        setToolBarsName(pageName);
                    }
                    // The server counts overwrite whatever came from the intent or a broadcast.
                    groupRequestCount = data.page.groupRequestCount;
                    pageJoinedCount = data.page.pageJoinedCount;
                    pageLikeCount = data.page.pageLikeCount;
                    pageNotificationCount = data.page.pageNotificationCount;
                    pageRequestCount = data.page.pageRequestCount;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // The counts from the intent stay on screen.
            }
        });
    }

    /**
     * Returns 0 for rows without a count, which hides their badge. For example, ROW_JOIN_REQUEST
     * gives pageRequestCount and ROW_INSIGHT gives 0.
     */
    int countOf(int row) {
        switch (row) {
            case ROW_NOTIFICATION:
                return pageNotificationCount;
            case ROW_NEW_LIKE:
                return pageLikeCount;
            case ROW_NEW_JOIN:
                return pageJoinedCount;
            case ROW_JOIN_REQUEST:
                return pageRequestCount;
            case ROW_GROUP_INVITE:
                return groupRequestCount;
            default:
                return 0;
        }
    }

    /**
     * The default branch serves ROW_MANAGE_LEVEL and also any unknown id.
     */
    int titleOf(int row) {
        switch (row) {
            case ROW_MESSAGE:
                return R.string.activity_message;
            case ROW_NOTIFICATION:
                return R.string.activity_notification;
            case ROW_NEW_LIKE:
                return R.string.activity_new_like;
            case ROW_NEW_JOIN:
                return R.string.activity_new_join;
            case ROW_JOIN_REQUEST:
                return R.string.activity_new_join_member_request;
            case ROW_GROUP_INVITE:
                return R.string.activity_groups_invite_your_page_to_join;
            case ROW_INSIGHT:
                return R.string.insight;
            default:
                return R.string.manage_level;
        }
    }

    class DetailAdapter extends ArrayAdapter<Integer> {
        private LayoutInflater mInflater;

        DetailAdapter(Context context, List<Integer> rows) {
            super(context, 0, rows);
            // The cast needs an Activity context; onCreate passes the activity itself.
            mInflater = ((Activity) context).getLayoutInflater();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view is reused only if it carries a holder set here; otherwise a fresh
            // row is inflated.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.item_my_page_detail, parent, false);
                holder = new ViewHolder();
                holder.mTitle = (TextView) convertView.findViewById(R.id.title);
                holder.mUnreadCount = (TextView) convertView.findViewById(R.id.unread_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            int row = getItem(position);
            holder.mTitle.setText(titleOf(row));
            int count = countOf(row);
            // A zero or negative count hides the badge. 42 shows "42", and anything above 99, such
            // as 150, shows "99+".
            if (count > 0) {
                holder.mUnreadCount.setVisibility(View.VISIBLE);
                holder.mUnreadCount.setText(count > 99 ? "99+" : String.valueOf(count));
            } else {
                holder.mUnreadCount.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    private static class ViewHolder {
        TextView mTitle, mUnreadCount;
    }
}
