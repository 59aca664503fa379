/*
 * Shows a grid of competition categories for one group, loaded from the server, and opens
 * GBHierachyUserActivity for the tapped category. onCreate reads the group id from the intent,
 * binds the grid to an adapter backed by getData.competitionCategorysList, and starts the load.
 * goldenBellGetCompetitionList refills that shared list with only CATEGORY entries and notifies
 * the adapter. The loading, progress and retry views are toggled by the response callbacks, the
 * timer action and the retry button, which reruns the same load.
 */
package com.oblalor.speedgcn.view.gb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import java.util.List;

public class GBHierachyCategoryActivity extends MyActivity {
    LinearLayout mTryAgainLayout;
    /**
     * Group id from the EXTRA_GROUP_ID intent extra; it is sent with the server request and
     * forwarded unchanged on a tap.
     */
    String groupId;
    Button mTryAgain;
    ProgressBar mProgressBar;
    RelativeLayout loadingLayout;
    GridView mGridView;
    GBVotingCategoryAdapter adapter;
    String category = "";
    String categoryId;

    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra("EXTRA_GROUP_ID");
        setContentView(R.layout.activity_gb_voting_category);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mActionBarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mActionBarTitle.setText(getString(R.string.gb_choose_gb_group));

        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//Display home button
        setActionBarTitle(null);

        mGridView = (GridView) findViewById(R.id.gridview);
        mTryAgain = (Button) findViewById(R.id.tryAgain);
        mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        // The adapter wraps this list object itself, so clearing and refilling
        // getData.competitionCategorysList and then calling notifyDataSetChanged updates the grid
        // without a new adapter.
        adapter = new GBVotingCategoryAdapter(this, getData.competitionCategorysList);
        mGridView.setAdapter(adapter);
        goldenBellGetCompetitionList();
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GBHierachyCategoryActivity.this, GBHierachyUserActivity.class);
                // An age range is shown only when both ages are non-zero: title "Dance" with
                // startAge 6 and endAge 10 formats gb_age_between_type_2 with "Dance", "6", "10",
                // while startAge 0 sends the bare title.
                if (getData.competitionCategorysList.get(position).startAge != 0 && getData.competitionCategorysList.get(position).endAge != 0)
                    intent.putExtra("category", getString(R.string.gb_age_between_type_2, getData.competitionCategorysList.get(position).title, getData.competitionCategorysList.get(position).startAge.toString(), getData.competitionCategorysList.get(position).endAge.toString()));
                else
                    intent.putExtra("category", getData.competitionCategorysList.get(position).title);
                // The category id travels as a string extra alongside the group id this screen was
                // opened with.
                intent.putExtra("categoryId", getData.competitionCategorysList.get(position).id.toString());
                intent.putExtra("EXTRA_GROUP_ID", groupId);
                startActivity(intent);
            }
        });
        mTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the retry row and shows the spinner at once; the reload call repeats these
                // states and also shows the loading overlay again.
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                goldenBellGetCompetitionList();
            }
        });
    }

    /**
     * Resets the screen to its loading state, arms getData's count-down timer, then requests the
     * group's competition list. Every response path calls stopAPICountDownTimer; a code-0 response
     * hides the overlay, while a non-zero code or a failure shows the retry row and hides the
     * spinner, leaving the overlay up.
     */
    void goldenBellGetCompetitionList() {
        mProgressBar.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        mTryAgainLayout.setVisibility(View.GONE);
        // When this action fires it shows the retry row and hides the spinner, the same state a
        // failed request produces.
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
        Service.goldenBellGetUserCompetitionList(groupId, new DataHandler<JCompetitionCategorysCover>(JCompetitionCategorysCover.class) {
            @Override
            public void onSuccess(JCompetitionCategorysCover data) {
                if (data.code == 0) {
                    // An empty result keeps whatever the list held before; only a non-empty result
                    // clears and refills it.
                    if (data.jCompetitionCategorys.size() != 0) {
                        getData.competitionCategorysList.clear();
                        // Entries whose displayType is not exactly "CATEGORY" are dropped, so of
                        // three entries where one has another type, two cells remain.
                        for (JCompetitionCategorys competitionCategory : data.jCompetitionCategorys)
                            if (competitionCategory.displayType.equals("CATEGORY")) {
                                getData.competitionCategorysList.add(competitionCategory);
                            }
                        adapter.notifyDataSetChanged();
                    }
                    // The overlay is hidden for any code-0 response, including an empty one, which
                    // leaves the grid showing its earlier contents or nothing.
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }
                getData.stopAPICountDownTimer();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // The failure is only printed to standard output; the user just sees the retry
                // row.
                System.out.println("throwable = " + throwable);
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                getData.stopAPICountDownTimer();
            }
        });
    }

    /**
     * Inner adapter over the shared category list; its own getData field, the application context
     * cast to MyApplication, shadows the activity's and supplies screen height and alpha
     * adjustment.
     */
    public class GBVotingCategoryAdapter extends ArrayAdapter<JCompetitionCategorys> {
        Context context;
        SaveData saveData;
        MyApplication getData;
        private LayoutInflater mInflater;

        public GBVotingCategoryAdapter(Context context, List<JCompetitionCategorys> categories) {
            super(context, 0, categories);
            this.context = context;
            saveData = new SaveData(context);
            // The context must be an Activity, since the inflater is taken from it through a cast.
            mInflater = ((Activity) context).getLayoutInflater();
            getData = (MyApplication) context.getApplicationContext();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled view without a ViewHolder tag is treated like a missing one and inflated
            // afresh.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_gb_voting_category, null);
                holder.mTopLayout = (RelativeLayout) convertView.findViewById(R.id.top_layout);
                holder.mBottomLayout = (LinearLayout) convertView.findViewById(R.id.bottom_layout);
                holder.mLayout = (RelativeLayout) convertView.findViewById(R.id.layout);
                holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
                holder.mCategory = (TextView) convertView.findViewById(R.id.category);
                holder.mTotalContestants = (TextView) convertView.findViewById(R.id.total_contestants);
                holder.mGBAgeBetween = (TextView) convertView.findViewById(R.id.gb_age_between);
                // Each cell's layout is resized once, at inflation, using a third of getScreenH(),
                // so 1920 gives 640; recycled cells keep that size.
                LoadResImage.resizeView(holder.mLayout, 0, getData.getScreenH() / 3);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            JCompetitionCategorys item = getItem(position);
            // Only videoType "VOCAL" gets the music icon; null or any other value gets the dance
            // icon.
            if (item.videoType == null || !item.videoType.equals("VOCAL"))
                holder.mIcon.setImageResource(R.mipmap.ic_gb_dance);
            else
                holder.mIcon.setImageResource(R.mipmap.ic_gb_music);
            // Unlike the click handler, the age text is always filled here, even when an age is 0.
            holder.mGBAgeBetween.setText(context.getString(R.string.gb_age_between_type_1, item.startAge.toString(), item.endAge.toString()));
            // Both halves use the same colour code; the top passes it through getAdjustAlpha with
            // 0.7, the bottom uses it as parsed.
            holder.mTopLayout.setBackgroundColor(getData.getAdjustAlpha(Color.parseColor(item.backgroundColorCode), 0.7f));
            holder.mBottomLayout.setBackgroundColor(Color.parseColor(item.backgroundColorCode));

            holder.mCategory.setText(item.title);
            holder.mTotalContestants.setText(context.getString(R.string.gb_total_contestants, item.contestantsCount));

            return convertView;
        }
    }

    /**
     * Caches one cell's views and is stored as the view's tag, so findViewById runs only when a
     * cell is inflated.
     */
    private static class ViewHolder {
        RelativeLayout mLayout, mTopLayout;
        LinearLayout mBottomLayout;
        ImageView mIcon;
        TextView mCategory, mTotalContestants, mGBAgeBetween;
    }
}
