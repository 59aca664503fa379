package com.oblalor.speedgcn.view.gb.judge;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyActivity;

/**
 * A judge's videos of one competition category, in three tabs by status: waiting for a decision,
 * let through and turned down. The round ("categoryType" from the category screen) decides the
 * status names: the approval round uses AWAITING_APPROVAL / APPROVAL / REJECT, the judging round
 * PENDING / IN / OUT. Each tab is a GBJudgeWaittingApproveFragment that loads its own list.
 */
public class GBJudgeStatusTabActivity extends MyActivity {

    ViewPager pager;
    TabLayout tabLayout;
    StatusPagerAdapter adapter;

    String category;
    String categoryId;
    String groupId;
    String categoryType;

    String[] statuses;
    String[] titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gb_judge_status_tab);

        category = getIntent().getStringExtra("category");
        categoryId = getIntent().getStringExtra("categoryId");
        groupId = getIntent().getStringExtra("EXTRA_GROUP_ID");
        categoryType = getIntent().getStringExtra("categoryType");

        setToolBarsName(category != null ? category : getString(R.string.gb_judge_title));

        if ("PENDING".equals(categoryType)) {
            statuses = new String[]{"PENDING", "IN", "OUT"};
            titles = new String[]{getString(R.string.gb_my_art_work_status_pending),
                    getString(R.string.gb_judge_status_in),
                    getString(R.string.gb_my_art_work_status_out)};
        } else {
            statuses = new String[]{"AWAITING_APPROVAL", "APPROVAL", "REJECT"};
            titles = new String[]{getString(R.string.gb_my_art_work_status_awaiting_approval),
                    getString(R.string.gb_my_art_work_status_approval),
                    getString(R.string.gb_my_art_work_status_reject)};
        }

        pager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        adapter = new StatusPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Every tab stays loaded, so an approval in one tab shows in the others without reloading
        // them by hand (the fragments also reload on ACTION_GB_JUDGE_APPROVED_OR_REJECTED).
        pager.setOffscreenPageLimit(statuses.length - 1);
        tabLayout.setupWithViewPager(pager);
    }

    class StatusPagerAdapter extends FragmentPagerAdapter {

        StatusPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return statuses.length;
        }

        @Override
        public Fragment getItem(int position) {
            return GBJudgeWaittingApproveFragment.newInstance(groupId, categoryId, statuses[position]);
        }
    }
}
