package com.oblalor.speedgcn.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.constant.AppConstant;
import com.oblalor.speedgcn.model.FragmentFactory;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyFragment;
import com.oblalor.speedgcn.model.PostItem;
import com.oblalor.speedgcn.view.chat.ChatActivity;
import com.oblalor.speedgcn.view.chat.ChatHistoryFragment;
import com.oblalor.speedgcn.view.chat.ContactListActivity;
import com.oblalor.speedgcn.view.chat.ForwardChatActivity;
import com.oblalor.speedgcn.view.chat.boardcast.SelectBroadcastUserListActivity;
import com.oblalor.speedgcn.view.chat.official.NotificationMsgActivity;
import com.oblalor.speedgcn.view.discovery.DiscoveryFragment;
import com.oblalor.speedgcn.view.gb.GBActivity;
import com.oblalor.speedgcn.view.gb.page.GBUserTimelineActivity;
import com.oblalor.speedgcn.view.page.JoinedLikedListActivity;
import com.oblalor.speedgcn.view.page.MyAdminPageActivity;
import com.oblalor.speedgcn.view.page.PagesNewJoinMemberRequestActivity;
import com.oblalor.speedgcn.view.post.PostAdapter;
import com.oblalor.speedgcn.view.profile.ProfileFragment;
import com.oblalor.speedgcn.view.profile.ProfileSettingActivity;
import com.oblalor.speedgcn.view.profile.UserNameCardActivity;
import com.oblalor.speedgcn.view.radar.RadarActivity;
import com.oblalor.speedgcn.view.socialfeed.SocialFeedFragment;
import com.oblalor.speedgcn.view.socialfeed.comment.NewFeedCommentActivity;
import com.oblalor.speedgcn.view.socialfeed.home.UserTimelineActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's main screen, opened after auto-login. Four tabs hold the fragments that
 * FragmentFactory builds: 0 social feed, 1 chats, 2 discovery, 3 profile. A launch "action" extra
 * (from a notification, forwarded by IntroActivity and AutoLoginActivity) selects a tab or opens
 * the screen it names on top of this one, once.
 */
public class LandingActivity extends MyActivity {

    public static final int TAB_SOCIAL_FEED = 0;
    public static final int TAB_CHAT = 1;
    public static final int TAB_DISCOVERY = 2;
    public static final int TAB_PROFILE = 3;

    /**
     * Fragment tags in tab order. Each tag is also the key FragmentFactory builds from.
     */
    static final String[] TAGS = {
            SocialFeedFragment.FRAGMENT_TAG,
            ChatHistoryFragment.FRAGMENT_TAG,
            DiscoveryFragment.FRAGMENT_TAG,
            ProfileFragment.FRAGMENT_TAG};

    /**
     * Set to 1001 by LanguageActivity after the user picks another language. The next resume of
     * this screen sees it, clears it and rebuilds the screen so every text is read again in the new
     * language.
     */
    public static int defaultCode;

    static final int CODE_LANGUAGE_CHANGED = 1001;

    static final int MENU_POST = 0;
    static final int MENU_RADAR = 1;
    static final int MENU_SETTING = 2;
    public static final int MENU_BROADCAST = 3;

    static final String STATE_TAB = "STATE_TAB";

    TabLayout mTabs;
    RecyclerView mPostList;
    int currentTab = TAB_SOCIAL_FEED;
    String[] tabTitles;

    /**
     * Unread totals reported by the three chat history pages: private, group, SpeedCast.
     */
    int privateUnread, groupUnread, pageUnread;

    /**
     * Registered from onCreate to onDestroy, so unread counts and requests sent while another
     * screen covers this one are not lost.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_UPDATE_PRIVATE_CHAT_UNREAD_COUNT":
                    privateUnread = intent.getIntExtra("unreadCount", 0);
                    updateChatTabTitle();
                    break;
                case "ACTION_UPDATE_GROUP_CHAT_UNREAD_COUNT":
                    groupUnread = intent.getIntExtra("unreadCount", 0);
                    updateChatTabTitle();
                    break;
                case "ACTION_UPDATE_PAGE_CHAT_UNREAD_COUNT":
                    pageUnread = intent.getIntExtra("unreadCount", 0);
                    updateChatTabTitle();
                    break;
                case "ACTION_OPEN_GROUP_CHAT_HISTORY":
                    // Sent by the profile tab's group chat button.
                    selectTab(TAB_CHAT);
                    ChatHistoryFragment chat = (ChatHistoryFragment) findTabFragment(TAB_CHAT);
                    if (chat != null) chat.selectTab(ChatHistoryFragment.TAB_GROUP);
                    break;
                case "ACTION_OPEN_DISCOVERY_PUBLIC_GROUP":
                    // Sent by the group chat page's empty-list button.
                    selectTab(TAB_DISCOVERY);
                    DiscoveryFragment discovery = (DiscoveryFragment) findTabFragment(TAB_DISCOVERY);
                    if (discovery != null) discovery.selectTab(DiscoveryFragment.TAB_PUBLIC_GROUP);
                    break;
                case "ACTION_START_NEW_CHAT_TO_CHAT_ROOM": {
                    // A chat screen closed itself to start a chat with someone else, so the new
                    // room opens from here.
                    Intent chatIntent = new Intent(LandingActivity.this, ChatActivity.class);
                    chatIntent.putExtras(intent);
                    setChatUsers(intent.getStringExtra("roomType"), intent.getStringExtra("userId"));
                    startActivity(chatIntent);
                    break;
                }
                case "ACTION_FORWARD_CHAT_TO_CHAT_ROOM": {
                    // A forward finished; the target room opens with the forwarded message.
                    Intent chatIntent = new Intent(LandingActivity.this, ChatActivity.class);
                    chatIntent.putExtras(intent);
                    chatIntent.putExtra("action", "forwardChat");
                    setChatUsers(intent.getStringExtra("roomType"), intent.getStringExtra("userId"));
                    startActivity(chatIntent);
                    break;
                }
                case "ACTION_LOGOUT":
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);

        tabTitles = getResources().getStringArray(R.array.landing_tabs_name_list);
        setToolBarsName(tabTitles[TAB_SOCIAL_FEED]);
        // This is the root screen, so there is no up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } catch (Exception e) {
        }

        mPostList = (RecyclerView) findViewById(R.id.post_list);
        mPostList.setLayoutManager(new LinearLayoutManager(this));
        mPostList.setAdapter(new PostAdapter(this, postItems()));
        mPostList.setVisibility(View.GONE);

        // After a rebuild (language change, rotation) the fragment manager already holds the four
        // fragments, so they are looked up by tag before any is built.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (String tag : TAGS) {
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment == null) {
                MyFragment newFragment = FragmentFactory.getFragmentByTag(tag);
                ft.add(R.id.landing_container, newFragment, tag);
                ft.hide(newFragment);
            } else {
                ft.hide(fragment);
            }
        }
        ft.commit();
        fm.executePendingTransactions();

        mTabs = (TabLayout) findViewById(R.id.landing_tabs);
        mTabs.setTabTextColors(Color.parseColor("#9F9F9F"), Color.parseColor("#fcae4d"));
        for (String title : tabTitles) {
            mTabs.addTab(mTabs.newTab().setText(title), false);
        }
        mTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }
        });

        int tab = TAB_SOCIAL_FEED;
        if (savedInstanceState != null) {
            tab = savedInstanceState.getInt(STATE_TAB, TAB_SOCIAL_FEED);
            // A rebuilt screen gets its first launch intent back; that action was handled
            // already.
            setIntent(new Intent());
        }
        selectTab(tab);

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE_PRIVATE_CHAT_UNREAD_COUNT");
        filter.addAction("ACTION_UPDATE_GROUP_CHAT_UNREAD_COUNT");
        filter.addAction("ACTION_UPDATE_PAGE_CHAT_UNREAD_COUNT");
        filter.addAction("ACTION_OPEN_GROUP_CHAT_HISTORY");
        filter.addAction("ACTION_OPEN_DISCOVERY_PUBLIC_GROUP");
        filter.addAction("ACTION_START_NEW_CHAT_TO_CHAT_ROOM");
        filter.addAction("ACTION_FORWARD_CHAT_TO_CHAT_ROOM");
        filter.addAction("ACTION_LOGOUT");
        try {
            registerReceiver(broadcastReceiver, filter, AppConstant.BROADCAST_PERMISSION, null);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A notification tapped while this screen is open; onResume handles its action.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (defaultCode == CODE_LANGUAGE_CHANGED) {
            defaultCode = 0;
            recreate();
            return;
        }

        handleAction(getIntent());
        // The action is handled once. Coming back to this screen later does not open it again.
        setIntent(new Intent());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_TAB, currentTab);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens what the launch action names. The extras are the ones AutoLoginActivity and
     * MyPushIntentService put on the intent for that action. An unknown action does nothing.
     */
    void handleAction(Intent it) {
        String action = it.getStringExtra("action");
        Intent intent;
        if (action == null) {
            // "friendAccept" arrives with no action extra, only the new friend's id and name.
            if (it.getStringExtra("userId") != null) {
                selectTab(TAB_CHAT);
                setChatUsers("personal", it.getStringExtra("userId"));
                intent = new Intent(this, ChatActivity.class);
                intent.putExtra("action", "friendAccept");
                intent.putExtra("roomType", "personal");
                intent.putExtra("userId", it.getStringExtra("userId"));
                intent.putExtra("userName", it.getStringExtra("userName"));
                startActivity(intent);
            }
            return;
        }
        switch (action) {
            case "openFriendList":
                selectTab(TAB_CHAT);
                startActivity(new Intent(this, ContactListActivity.class));
                break;
            case "receiveChat":
                selectTab(TAB_CHAT);
                if (it.getStringExtra("EXTRA_PAGE_ID") != null && it.getBooleanExtra("isPageOwners", false)) {
                    // A message to a page the user owns opens through the page's admin screen,
                    // which hands the room on to the page chat.
                    intent = new Intent(this, MyAdminPageActivity.class);
                } else {
                    intent = new Intent(this, ChatActivity.class);
                    setChatUsers(it.getStringExtra("roomType"), it.getStringExtra("userId"));
                }
                intent.putExtra("action", "receiveChat");
                intent.putExtra("roomId", it.getStringExtra("roomId"));
                intent.putExtra("userId", it.getStringExtra("userId"));
                intent.putExtra("userName", it.getStringExtra("userName"));
                intent.putExtra("roomType", it.getStringExtra("roomType"));
                if (it.getStringExtra("cID") != null)
                    intent.putExtra("cID", it.getStringExtra("cID"));
                if (it.getStringExtra("EXTRA_PAGE_ID") != null)
                    intent.putExtra("EXTRA_PAGE_ID", it.getStringExtra("EXTRA_PAGE_ID"));
                if (it.getStringExtra("EXTRA_PAGE_NAME") != null)
                    intent.putExtra("EXTRA_PAGE_NAME", it.getStringExtra("EXTRA_PAGE_NAME"));
                startActivity(intent);
                break;
            case "receiveChatMoreThanOneRoom":
                // Several rooms have unread messages, so the chat list itself is the target.
                selectTab(TAB_CHAT);
                break;
            case "FromNotice":
                // A message from an official account; these are listed on the notice screen.
                selectTab(TAB_CHAT);
                startActivity(new Intent(this, NotificationMsgActivity.class));
                break;
            case "sendFile":
                // A file handed in from outside goes through the forward screen like a shared
                // image, as a file: URI.
                if (it.getStringExtra("filePath") != null) {
                    intent = new Intent(this, ForwardChatActivity.class);
                    intent.putExtra("action", "sendImageFromOtherApp");
                    intent.putExtra("shareImageUri", Uri.fromFile(new File(it.getStringExtra("filePath"))).toString());
                    intent.putExtra("type", "img");
                    startActivity(intent);
                }
                break;
            case "openTimeLineFeed":
                selectTab(TAB_SOCIAL_FEED);
                // With a feed id (a comment notification) that post's comments open; without one
                // (a share notification) the feed tab is the target.
                if (it.getStringExtra("feedId") != null) {
                    intent = new Intent(this, NewFeedCommentActivity.class);
                    intent.putExtra("commentId", it.getStringExtra("feedId"));
                    startActivity(intent);
                }
                break;
            case "openNotificationMsgPage":
                selectTab(TAB_CHAT);
                startActivity(new Intent(this, NotificationMsgActivity.class));
                break;
            case "sendTextFromOtherApp":
                intent = new Intent(this, ForwardChatActivity.class);
                intent.putExtra("action", "sendTextFromOtherApp");
                intent.putExtra("shareText", it.getStringExtra("shareText"));
                intent.putExtra("type", "text");
                startActivity(intent);
                break;
            case "sendImageFromOtherApp":
                intent = new Intent(this, ForwardChatActivity.class);
                intent.putExtra("action", "sendImageFromOtherApp");
                intent.putExtra("shareImageUri", it.getStringExtra("shareImageUri"));
                intent.putExtra("type", "img");
                startActivity(intent);
                break;
            case "openPageGroupNewJoinRequestPage":
                intent = new Intent(this, PagesNewJoinMemberRequestActivity.class);
                intent.putExtra("EXTRA_PAGE_ID", it.getStringExtra("EXTRA_PAGE_ID"));
                startActivity(intent);
                break;
            case "openPageInvitePage":
            case "openPageRequestJoinPage":
                // The admin screen of the page forwards these two actions to the page details.
                intent = new Intent(this, MyAdminPageActivity.class);
                intent.putExtra("action", action);
                intent.putExtra("EXTRA_PAGE_ID", it.getStringExtra("EXTRA_PAGE_ID"));
                intent.putExtra("EXTRA_PAGE_NAME", it.getStringExtra("EXTRA_PAGE_NAME"));
                intent.putExtra("pageType", it.getStringExtra("pageType"));
                startActivity(intent);
                break;
            case "openJoinLikeListPage":
                intent = new Intent(this, JoinedLikedListActivity.class);
                intent.putExtra("action", "openJoinLikeListPage");
                startActivity(intent);
                break;
            case "openPagesPage":
            case "openPageGroupPage":
                // Pages with a pageType are Golden Bell pages and have their own timeline.
                String pageType = it.getStringExtra("pageType");
                if (pageType != null && pageType.trim().length() != 0) {
                    intent = new Intent(this, GBUserTimelineActivity.class);
                } else {
                    intent = new Intent(this, UserTimelineActivity.class);
                }
                intent.putExtra("EXTRA_PAGE_ID", it.getStringExtra("EXTRA_PAGE_ID"));
                intent.putExtra("EXTRA_PAGE_NAME", it.getStringExtra("EXTRA_PAGE_NAME"));
                startActivity(intent);
                break;
            case "openGBMyArtWorkPage":
                intent = new Intent(this, GBActivity.class);
                intent.putExtra("action", "openGBMyArtWorkPage");
                intent.putExtra("EXTRA_PAGE_ID", it.getStringExtra("EXTRA_PAGE_ID"));
                startActivity(intent);
                break;
            case "openUserNameCard":
                intent = new Intent(this, UserNameCardActivity.class);
                intent.putExtra("userId", it.getStringExtra("userId"));
                startActivity(intent);
                break;
        }
    }

    /**
     * A personal chat reads its member from the shared MyActivity.users list, so it is reset to
     * just that user before the chat opens, as the name card screen does.
     */
    void setChatUsers(String roomType, String userId) {
        if (userId != null && "personal".equals(roomType)) {
            MyActivity.users.clear();
            MyActivity.users.add(userId);
        }
    }

    /**
     * Selects a tab in the tab bar, which shows its fragment.
     */
    public void selectTab(int position) {
        if (mTabs == null) return;
        TabLayout.Tab tab = mTabs.getTabAt(position);
        if (tab != null) {
            if (tab.isSelected()) {
                showTab(position);
            } else {
                tab.select();
            }
        }
    }

    void showTab(int position) {
        currentTab = position;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            Fragment fragment = fm.findFragmentByTag(TAGS[i]);
            if (fragment == null) continue;
            if (i == position) {
                ft.show(fragment);
            } else {
                ft.hide(fragment);
            }
        }
        ft.commitAllowingStateLoss();
        setToolBarsName(tabTitles[position]);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } catch (Exception e) {
        }
        mPostList.setVisibility(View.GONE);
    }

    Fragment findTabFragment(int position) {
        return getSupportFragmentManager().findFragmentByTag(TAGS[position]);
    }

    /**
     * The chat tab shows the sum of the three chat pages' unread counts, e.g. "Chats (5)".
     */
    void updateChatTabTitle() {
        if (mTabs == null) return;
        TabLayout.Tab tab = mTabs.getTabAt(TAB_CHAT);
        if (tab == null) return;
        int total = privateUnread + groupUnread + pageUnread;
        if (total > 0) {
            tab.setText(tabTitles[TAB_CHAT] + " (" + total + ")");
        } else {
            tab.setText(tabTitles[TAB_CHAT]);
        }
    }

    /**
     * The rows PostAdapter expects, in its order: status, photo, video, event, vote.
     */
    List<PostItem> postItems() {
        List<PostItem> items = new ArrayList<>();
        int[] titles = {R.string.write_post, R.string.type_img, R.string.type_video, R.string.create_event, R.string.post_vote};
        int[] icons = {R.mipmap.ic_post_status, R.mipmap.ic_post_photo, R.mipmap.ic_post_video, R.mipmap.ic_post_event, R.mipmap.ic_post_vote};
        for (int i = 0; i < titles.length; i++) {
            PostItem item = new PostItem();
            item.title = getString(titles[i]);
            item.icon = icons[i];
            items.add(item);
        }
        return items;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem post = menu.add(0, MENU_POST, 0, getString(R.string.post)).setIcon(R.mipmap.send_action_icon);
        post.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, MENU_RADAR, 1, getString(R.string.radar_title));
        menu.add(0, MENU_SETTING, 2, getString(R.string.setting));
        menu.add(0, MENU_BROADCAST, 3, getString(R.string.new_broadcast));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_POST:
                // The post panel lists the kinds of post; each row then asks whether to post as
                // the user or as one of the user's pages.
                mPostList.setVisibility(mPostList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                return true;
            case MENU_RADAR:
                startActivity(new Intent(this, RadarActivity.class));
                return true;
            case MENU_SETTING:
                startActivity(new Intent(this, ProfileSettingActivity.class));
                return true;
            case MENU_BROADCAST:
                // A broadcast list: pick its members, then name it (CreateBroadcastDialog).
                startActivity(new Intent(this, SelectBroadcastUserListActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes the post panel. Otherwise the app goes to the background and
            // keeps its chat connection, instead of closing the main screen.
            if (mPostList.getVisibility() == View.VISIBLE) {
                mPostList.setVisibility(View.GONE);
            } else {
                moveTaskToBack(true);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
