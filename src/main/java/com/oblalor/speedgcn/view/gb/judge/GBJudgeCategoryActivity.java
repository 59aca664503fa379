/*
 * Lists the competition categories a judge can review and opens a status screen for the chosen
 * one. onCreate reads the review type from the intent and the group id from saved preferences,
 * binds a GridView to an ArrayAdapter over competitionCategorysList, and calls
 * goldenBellGetCompetitionList. That method refills the same list from
 * Service.goldenBellGetJudgeCompetitionList and switches between the loading, progress and retry
 * views. A broadcast receiver reloads the list whenever ACTION_GB_JUDGE_APPROVED_OR_REJECTED
 * arrives. Tapping a cell starts GBJudgeStatusTabActivity with the category label, id, group id
 * and type.
 */
package com.oblalor.speedgcn.view.gb.judge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JCompetitionCategorys;
import com.oblalor.speedgcn.model.json.JCompetitionCategorysCover;

import java.util.ArrayList;
import java.util.List;

public class GBJudgeCategoryActivity extends MyActivity {
    RelativeLayout loadingLayout;
    GridView mGridView;
    ProgressBar mProgressBar;
    Button mTryAgain;
    LinearLayout mTryAgainLayout;
    GBJudgeCategoryAdapter adapter;
    /**
     * The adapter wraps this list object itself, so it must be changed in place (clear and add)
     * rather than reassigned for notifyDataSetChanged to show new data.
     */
    public ArrayList<JCompetitionCategorys> competitionCategorysList = new ArrayList<>();
    /**
     * Read from the PREF_GOLDEN_BELL_PAGE_GROUP_ID preference on create, then sent both to the
     * list request and to the status screen.
     */
    String groupId;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Reloading refreshes the per-category pending counts shown in the grid after a judge
            // decision.
            switch (intent.getAction()){
                case "ACTION_GB_JUDGE_APPROVED_OR_REJECTED":
                    goldenBellGetCompetitionList();
                    break;
            }
        }
    };
    /**
     * Review type from the launching intent ("AWAITING_APPROVAL" or "PENDING" when started from
     * GBJudgeRoundSelectorActivity), sent as a request parameter and forwarded to the status
     * screen.
     */
    String type;

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("ONDESTROY");
        // unregisterReceiver throws IllegalArgumentException if the receiver was never registered,
        // for example when the activity is destroyed before its first resume; the empty catch
        // absorbs that.
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Set true after the first successful registration and never reset, so later onResume calls
     * skip registering again.
     */
    boolean receiverRegistered;

    /**
     * Registered on the first resume and only unregistered in onDestroy. Broadcasts sent while
     * another screen is on top, such as the status tabs, still trigger a reload here.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilters = new IntentFilter();
        intentFilters.addAction("ACTION_GB_JUDGE_APPROVED_OR_REJECTED");
        try {
            if(broadcastReceiver !=null && !receiverRegistered){
                registerReceiver(broadcastReceiver, intentFilters);
                receiverRegistered = true;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme comes before super.onCreate so the no-action-bar theme is in place before any
        // views exist. setSupportActionBar then installs the layout's Toolbar.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gb_voting_category);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final TextView mActionBarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mActionBarTitle.setText(getString(R.string.gb_judge_title));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(null);

        type = getIntent().getStringExtra("type");
        groupId = SaveData.getStringData("PREF_GOLDEN_BELL_PAGE_GROUP_ID");

        mGridView = (GridView) findViewById(R.id.gridview);
        mTryAgain = (Button) findViewById(R.id.tryAgain);
        mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);

        adapter = new GBJudgeCategoryAdapter(this,competitionCategorysList);
        mGridView.setAdapter(adapter);

        // The list starts empty, so the grid shows nothing until this first load succeeds.
        goldenBellGetCompetitionList();

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent( GBJudgeCategoryActivity.this, GBJudgeStatusTabActivity.class);
                intent.putExtra("category",competitionCategorysList.get(position).title);

                // If both ages are non-zero, the label joins the title and the age range through
                // gb_age_between_type_2; for example, a title with ages 6 and 12 is formatted with
                // "6" and "12". If either age is 0, only the title is sent. Both ages must be
                // non-null, because they are unboxed for this comparison.
                if(competitionCategorysList.get(position).startAge != 0 && competitionCategorysList.get(position).endAge != 0){
                    String category = getString(R.string.gb_age_between_type_2, competitionCategorysList.get(position).title,
                            competitionCategorysList.get(position).startAge.toString(), competitionCategorysList.get(position).endAge.toString());
                    intent.putExtra("category",category);
                }
                else{
                    intent.putExtra("category",competitionCategorysList.get(position).title);
                }

                // The id is converted to a String, so the status screen receives categoryId as a
                // string extra.
                intent.putExtra("categoryId",competitionCategorysList.get(position).id.toString());
                intent.putExtra("EXTRA_GROUP_ID", groupId);
                intent.putExtra("categoryType", type);
                startActivity(intent);
            }

        });

        mTryAgain.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                goldenBellGetCompetitionList();
            }
        });
    }

    void goldenBellGetCompetitionList() {

        // Each load starts in the loading state. The timer action and both failure paths show
        // retry and hide the progress bar but leave loadingLayout visible; only a successful
        // response hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility( View.VISIBLE );
        mTryAgainLayout.setVisibility(View.GONE);

        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });

        Service.goldenBellGetJudgeCompetitionList(groupId, "CATEGORY", type, new DataHandler<JCompetitionCategorysCover>(JCompetitionCategorysCover.class) {
            @Override
            public void onSuccess(JCompetitionCategorysCover data) {
                if (data.code == 0) {
                    // The list is cleared only on code 0, so a failed reload leaves the earlier
                    // entries on screen.
                    competitionCategorysList.clear();

                    if ( data.jCompetitionCategorys.size() != 0 ){
                        for (JCompetitionCategorys competitionCategory : data.jCompetitionCategorys) {
                            // Only entries whose displayType is "CATEGORY" are kept; entries of
                            // any other type from the response are dropped.
                            if(competitionCategory.displayType.equals("CATEGORY")) {
                                competitionCategorysList.add(competitionCategory);
                            }
                        }
                    }

                    adapter.notifyDataSetChanged();
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }
                // The timer is stopped for both success and error codes.
                getData.stopAPICountDownTimer();
            }

            @Override
            public void onFailure(Throwable throwable) {
                System.out.println("throwable = " + throwable);
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);

                getData.stopAPICountDownTimer();

            }
        });
    }

    /**
     * Each cell shows an icon chosen by video type, the age range, the title and pendingVideoCount
     * over the category's own background color.
     */
    public class GBJudgeCategoryAdapter extends ArrayAdapter<JCompetitionCategorys> {
        Context context;
        SaveData saveData;
        private LayoutInflater mInflater;
        MyApplication getData;

        public GBJudgeCategoryAdapter(Context context, List<JCompetitionCategorys> objects) {
            super(context, 0, objects);
            this.context = context;
            saveData = new SaveData(context);
            mInflater = ((Activity) context).getLayoutInflater();
            getData = (MyApplication) context.getApplicationContext();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A recycled view without a ViewHolder tag is treated like no view, so a fresh cell is
            // inflated.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.item_gb_voting_category, null);
                holder.mTopLayout = (RelativeLayout)convertView.findViewById(R.id.top_layout);
                holder.mBottomLayout = (LinearLayout)convertView.findViewById(R.id.bottom_layout);
                holder.mLayout = (RelativeLayout)convertView.findViewById(R.id.layout);
                holder.mIcon = (ImageView)convertView.findViewById(R.id.icon);
                holder.mCategory = (TextView)convertView.findViewById(R.id.category);
                holder.mTotalContestants = (TextView)convertView.findViewById(R.id.total_contestants);
                holder.mGBAgeBetween = (TextView)convertView.findViewById(R.id.gb_age_between);

                // The cell height is one third of the screen height from getData; for example,
                // 1920 gives 640. A width of 0 is passed.
                LoadResImage.resizeView(holder.mLayout, 0,getData.getScreenH() / 3);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            JCompetitionCategorys jCompetitionCategorys = getItem(position);

            // Only "VOCAL" selects the music icon; null or any other value gets the dance icon.
            if(jCompetitionCategorys.videoType != null && jCompetitionCategorys.videoType.equals("VOCAL")) {
                holder.mIcon.setImageResource(R.mipmap.ic_gb_music);
            }
            else{
                holder.mIcon.setImageResource(R.mipmap.ic_gb_dance);
            }

            // startAge and endAge must be non-null here, since toString is called on both.
            holder.mGBAgeBetween.setText(context.getString(R.string.gb_age_between_type_1,
                    jCompetitionCategorys.startAge.toString(), jCompetitionCategorys.endAge.toString()));

            // backgroundColorCode must be a string that Color.parseColor accepts, such as
            // "#RRGGBB", or it throws IllegalArgumentException. The top layer uses the color
            // passed through getAdjustAlpha with 0.7, and the bottom uses it unchanged.
            holder.mTopLayout.setBackgroundColor(getData.getAdjustAlpha(Color.parseColor(jCompetitionCategorys.backgroundColorCode),0.7f));
            holder.mBottomLayout.setBackgroundColor(Color.parseColor(jCompetitionCategorys.backgroundColorCode));
            holder.mCategory.setText(jCompetitionCategorys.title);
            holder.mTotalContestants.setText(context.getString(R.string.gb_total_waiting_approve, jCompetitionCategorys.pendingVideoCount));

            return convertView;
        }

    }

    /**
     * Caches a cell's child views on its tag so that recycled cells skip the findViewById lookups.
     */
    private static class ViewHolder {
        RelativeLayout mTopLayout, mLayout;
        LinearLayout mBottomLayout;
        ImageView mIcon;
        TextView mCategory;
        TextView mTotalContestants;
        TextView mGBAgeBetween;
    }
}
