package com.oblalor.speedgcn.view.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.constant.AppConstant;
import com.oblalor.speedgcn.model.MyFragment;

/**
 * The chat tab of the main screen. Three pages share one tab strip: private chats (0), group chats
 * (1) and SpeedCast (page) chats (2). Each page reports its unread total by broadcast, and the tab
 * title shows that number, e.g. "Group (3)".
 */
public class ChatHistoryFragment extends MyFragment {

    public static final String FRAGMENT_TAG = ChatHistoryFragment.class.getSimpleName();

    public static final int TAB_PRIVATE = 0;
    public static final int TAB_GROUP = 1;
    public static final int TAB_SPEEDCAST = 2;

    ViewPager pager;
    TabLayout tabLayout;
    ChatPagerAdapter adapter;

    /**
     * Unread totals per page, in tab order. They stay at 0 until a page reports its count.
     */
    int[] unreadCounts = new int[3];

    /**
     * A tab asked for before the view exists (for example ACTION_OPEN_GROUP_CHAT_HISTORY while
     * another tab is showing) is kept here and applied in onCreateView.
     */
    int pendingTab = -1;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_UPDATE_PRIVATE_CHAT_UNREAD_COUNT":
                    unreadCounts[TAB_PRIVATE] = intent.getIntExtra("unreadCount", 0);
                    updateTabTitles();
                    break;
                case "ACTION_UPDATE_GROUP_CHAT_UNREAD_COUNT":
                    unreadCounts[TAB_GROUP] = intent.getIntExtra("unreadCount", 0);
                    updateTabTitles();
                    break;
                case "ACTION_UPDATE_PAGE_CHAT_UNREAD_COUNT":
                    unreadCounts[TAB_SPEEDCAST] = intent.getIntExtra("unreadCount", 0);
                    updateTabTitles();
                    break;
                case "ACTION_OPEN_GROUP_CHAT_HISTORY":
                    selectTab(TAB_GROUP);
                    break;
            }
        }
    };

    /**
     * Registered from creation to destruction, not only while resumed, so the counts sent by the
     * pages while this tab is hidden still reach the tab titles.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE_PRIVATE_CHAT_UNREAD_COUNT");
        filter.addAction("ACTION_UPDATE_GROUP_CHAT_UNREAD_COUNT");
        filter.addAction("ACTION_UPDATE_PAGE_CHAT_UNREAD_COUNT");
        filter.addAction("ACTION_OPEN_GROUP_CHAT_HISTORY");
        try {
            getActivity().registerReceiver(broadcastReceiver, filter, AppConstant.BROADCAST_PERMISSION, null);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (broadcastReceiver != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_chat_history, container, false);
        pager = (ViewPager) v.findViewById(R.id.pager);
        tabLayout = (TabLayout) v.findViewById(R.id.tabs);

        // The pages live inside this fragment, so they belong to its child fragment manager.
        adapter = new ChatPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        // All three pages stay alive, so each keeps its receivers and keeps reporting its count.
        pager.setOffscreenPageLimit(2);

        tabLayout.setTabTextColors(Color.parseColor("#9F9F9F"), Color.parseColor("#fcae4d"));
        tabLayout.setupWithViewPager(pager);

        if (pendingTab >= 0) {
            pager.setCurrentItem(pendingTab);
            pendingTab = -1;
        }
        updateTabTitles();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pager = null;
        tabLayout = null;
    }

    /**
     * Shows the given page (TAB_PRIVATE, TAB_GROUP or TAB_SPEEDCAST).
     */
    public void selectTab(int position) {
        if (pager != null) {
            pager.setCurrentItem(position);
        } else {
            pendingTab = position;
        }
    }

    /**
     * Sum of the three unread totals last reported.
     */
    public int getTotalUnreadCount() {
        return unreadCounts[TAB_PRIVATE] + unreadCounts[TAB_GROUP] + unreadCounts[TAB_SPEEDCAST];
    }

    void updateTabTitles() {
        if (tabLayout == null || adapter == null) return;
        for (int i = 0; i < tabLayout.getTabCount() && i < adapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setText(adapter.getPageTitle(i));
            }
        }
    }

    class ChatPagerAdapter extends FragmentPagerAdapter {

        /**
         * Titles in tab order: private, group, SpeedCast.
         */
        private final String[] TITLES = getResources().getStringArray(R.array.chat_history_tabs_name_list);

        ChatPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (unreadCounts[position] > 0) {
                return TITLES[position] + " (" + unreadCounts[position] + ")";
            }
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            MyFragment fragment;
            switch (position) {
                case TAB_GROUP:
                    fragment = new GroupChatHistoryFragment();
                    break;
                case TAB_SPEEDCAST:
                    fragment = new SpeedCastChatHistoryFragment();
                    break;
                default:
                    fragment = new PrivateChatHistoryFragment();
                    break;
            }
            return fragment;
        }
    }
}
