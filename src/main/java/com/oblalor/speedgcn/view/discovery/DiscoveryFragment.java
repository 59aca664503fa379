/*
 * Shows the five discovery lists in a ViewPager linked to a TabLayout, and handles two kinds of
 * broadcast. A keyboard search action in the box goes out as an ACTION_DISCOVERY_SEARCH broadcast
 * that carries the pager's current position. An incoming ACTION_OPEN_DISCOVERY_PUBLIC_GROUP
 * broadcast switches the pager to the public group tab. The receiver lives from onCreate to
 * onDestroy, but the views live only from onCreateView to onDestroyView. When no pager exists,
 * selectTab stores the request in pendingTab, and the next onCreateView applies it.
 */
package com.oblalor.speedgcn.view.discovery;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.constant.AppConstant;
import com.oblalor.speedgcn.model.MyFragment;

/**
 * The discovery tab of the main screen: one search box over five lists. The tab positions are the
 * ones each list checks in its ACTION_DISCOVERY_SEARCH receiver: 0 people you may know, 1
 * recommended pages, 2 public groups, 3 name cards nearby, 4 people by career. A search is sent
 * to the list showing at the time, with the typed keyword.
 */
public class DiscoveryFragment extends MyFragment {

    public static final String FRAGMENT_TAG = DiscoveryFragment.class.getSimpleName();

    /**
     * These are pager positions. getItem maps each one to its list, and position 0 is reached
     * through the default branch.
     */
    public static final int TAB_PEOPLE_MAY_KNOW = 0;
    public static final int TAB_RECOMMEND_PAGE = 1;
    public static final int TAB_PUBLIC_GROUP = 2;
    public static final int TAB_NAME_CARD = 3;
    public static final int TAB_CAREER_PEOPLE = 4;

    ViewPager pager;
    TabLayout tabLayout;
    EditText mSearch;
    DiscoveryPagerAdapter adapter;

    /**
     * A tab asked for while the view does not exist yet; applied in onCreateView.
     */
    int pendingTab = -1;

    /**
     * It is registered with AppConstant.BROADCAST_PERMISSION, so only senders holding that
     * permission reach it. The filter admits this single action, which is the only case the switch
     * handles.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_OPEN_DISCOVERY_PUBLIC_GROUP":
                    selectTab(TAB_PUBLIC_GROUP);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_OPEN_DISCOVERY_PUBLIC_GROUP");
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
        View v = inflater.inflate(R.layout.fragment_discovery, container, false);
        pager = (ViewPager) v.findViewById(R.id.pager);
        tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        mSearch = (EditText) v.findViewById(R.id.discovery_search);

        // The child fragment manager makes the five lists belong to this fragment rather than to
        // the activity.
        adapter = new DiscoveryPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        // Every list stays alive, so each keeps its receiver registered and its loaded rows.
        pager.setOffscreenPageLimit(4);

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabTextColors(Color.parseColor("#9F9F9F"), Color.parseColor("#fcae4d"));
        // Tab titles come from the adapter's getPageTitle, and tab selection and pager position
        // stay in step both ways.
        tabLayout.setupWithViewPager(pager);

        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // A soft-keyboard Search or Done, or a hardware Enter press, starts a search. Only
                // the key-down event matches, so one Enter press searches once. Returning true
                // consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    search();
                    return true;
                }
                return false;
            }
        });

        // Applies a tab requested while the view was gone. For example,
        // selectTab(TAB_PUBLIC_GROUP) after onDestroyView leaves 2 here. It is then reset to -1 so
        // a later recreation does not jump again.
        if (pendingTab >= 0) {
            pager.setCurrentItem(pendingTab);
            pendingTab = -1;
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // selectTab relies on a null pager to know the view is gone and that it must store the
        // position in pendingTab.
        pager = null;
        tabLayout = null;
        mSearch = null;
    }

    /**
     * Sends the keyword to the list on screen. A blank box sends a null keyword, which makes that
     * list load its unfiltered first page again.
     */
    void search() {
        // Trimming means a box holding only spaces counts as blank and sends null.
        String keyword = mSearch.getText().toString().trim();
        Intent intent = new Intent();
        intent.setAction("ACTION_DISCOVERY_SEARCH");
        // The position is read at send time, so switching tabs after typing searches the newly
        // shown list.
        intent.putExtra("tabPosition", pager.getCurrentItem());
        intent.putExtra("keyword", keyword.length() == 0 ? null : keyword);
        getActivity().sendBroadcast(intent);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard through the search box's window token once the broadcast has gone
        // out.
        imm.hideSoftInputFromWindow(mSearch.getWindowToken(), 0);
    }

    /**
     * Shows the list at the given position (one of the TAB_ constants).
     */
    public void selectTab(int position) {
        // Either moves the live pager at once or keeps the position for the next onCreateView.
        if (pager != null) {
            pager.setCurrentItem(position);
        } else {
            pendingTab = position;
        }
    }

    class DiscoveryPagerAdapter extends FragmentPagerAdapter {

        /**
         * Read from the enclosing fragment's resources when the adapter is built, so it must be
         * built while attached, as onCreateView does. The array needs at least five entries, or
         * getPageTitle fails on the higher positions.
         */
        private final String[] TITLES = getResources().getStringArray(R.array.discovery_tabs_name_list);

        DiscoveryPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            // Fixed at five, matching the TAB_ constants 0 to 4 and the off-screen limit of 4.
            return 5;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the child manager holds no fragment for
            // the position yet. Each call builds a fresh instance.
            MyFragment fragment;
            switch (position) {
                case TAB_RECOMMEND_PAGE:
                    fragment = new RecommendPageFragment();
                    break;
                case TAB_PUBLIC_GROUP:
                    fragment = new PublicGroupChatFragment();
                    break;
                case TAB_NAME_CARD:
                    fragment = new UserNameCardListFragment();
                    break;
                case TAB_CAREER_PEOPLE:
                    fragment = new CareerPeopleFragment();
                    break;
                default:
                    fragment = new PeopleMayKnowFragment();
                    break;
            }
            return fragment;
        }
    }
}
