/*
 * Shows the vote categories of one group in a grid and opens the contestant screen for the tapped
 * category. onCreate binds the views and builds an adapter over getData.competitionCategorysList,
 * then calls goldenBellGetCompetitionList. That method refills the same list from the service and
 * notifies the adapter, so the grid and the click handler always read one shared list. While a
 * request is outstanding a countdown timer runs, and the timer and both service callbacks decide
 * whether the spinner or the retry layout is visible.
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

public class GBVotingCategoryActivity extends MyActivity {

    /**
     * Read from the "EXTRA_GROUP_ID" intent extra, so it is null if the caller did not set it; it
     * is sent with every fetch and passed on to the next screen.
     */
    String groupId;
    GBVotingCategoryAdapter adapter;

    // no internet
    LinearLayout mTryAgainLayout;
    ProgressBar mProgressBar;
    Button mTryAgain;
    // loading layout
    RelativeLayout loadingLayout;
    // grid view
    GridView mGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so that the layout inflated below uses it.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gb_voting_category);
        // action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mActionBarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mActionBarTitle.setText(getString(R.string.gb_vote));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(null);
        groupId = getIntent().getStringExtra("EXTRA_GROUP_ID");

        mGridView = (GridView) findViewById(R.id.gridview);
        mTryAgain = (Button) findViewById(R.id.tryAgain);
        mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);

        // ArrayAdapter keeps a reference to this list rather than a copy, so clearing and
        // refilling it in the fetch callback plus notifyDataSetChanged is enough to redraw the
        // grid.
        adapter = new GBVotingCategoryAdapter(GBVotingCategoryActivity.this, getData.competitionCategorysList);
        mGridView.setAdapter(adapter);
        // Runs after setAdapter so that the callback always has an adapter to notify.
        goldenBellGetCompetitionList();

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                Intent intent = new Intent(GBVotingCategoryActivity.this, GBVotingUserActivity.class);
                // The label gets an age range only when both ages are nonzero: startAge 6 and
                // endAge 12 format gb_age_between_type_2 with the title, "6" and "12"; if either
                // age is 0, the plain title is sent.
                if(getData.competitionCategorysList.get(position).startAge.intValue() != 0
                        && getData.competitionCategorysList.get(position).endAge.intValue() != 0){
                    intent.putExtra("category", getString(R.string.gb_age_between_type_2,
                            getData.competitionCategorysList.get(position).title,
                            getData.competitionCategorysList.get(position).startAge.toString(),
                            getData.competitionCategorysList.get(position).endAge.toString()));
                } else {
                    intent.putExtra("category", getData.competitionCategorysList.get(position).title);
                }
                // The category id is passed on as a string, next to the group id, for the
                // contestant screen.
                intent.putExtra("categoryId", getData.competitionCategorysList.get(position).id.toString());
                intent.putExtra("EXTRA_GROUP_ID", groupId);
                startActivity(intent);
            }
        });

        mTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides retry and shows the spinner straight away, before the fetch sets the same
                // state again.
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                goldenBellGetCompetitionList();
            }
        });
    }

    /**
     * Shows the loading state, starts the API timer and then issues the request. Each service
     * callback stops the timer when it ends.
     */
    void goldenBellGetCompetitionList() {
        mProgressBar.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        mTryAgainLayout.setVisibility(View.GONE);

        // The action passed to the timer shows the retry layout and hides the spinner when its
        // onSuccess runs.
        getData.startAPICountDownTimer(new MyAction(){
            @Override
            public void onSuccess(){
                super.onSuccess();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
        Service.goldenBellGetVoteCompetitionList(groupId, new DataHandler<JCompetitionCategorysCover>(JCompetitionCategorysCover.class) {
            @Override
            public void onSuccess(JCompetitionCategorysCover data) {
                // Code 0 is the only success case. Any other code leaves the list untouched and
                // shows retry, and loadingLayout stays visible behind it.
                if(data.code == 0) {
                    // An empty result keeps the categories already shown instead of clearing the
                    // grid.
                    if ((data.jCompetitionCategorys.size() != 0)) {
                        getData.competitionCategorysList.clear();
                        for (JCompetitionCategorys cc : data.jCompetitionCategorys) {
                            // Only entries whose displayType is "CATEGORY" are kept, so grid
                            // positions index this filtered list and not the raw response.
                            if(cc.displayType.equals("CATEGORY"))
                                getData.competitionCategorysList.add(cc);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }
                getData.stopAPICountDownTimer();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // On a transport failure the list is left as it was and only the retry layout is
                // shown.
                System.out.println("throwable = " + throwable);
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                getData.stopAPICountDownTimer();
            }
        });
    }

    // adapter
    public class GBVotingCategoryAdapter extends ArrayAdapter<JCompetitionCategorys> {
        /**
         * Inflater and context come from the Activity passed in; the cast in the constructor
         * requires that argument to be an Activity.
         */
        private LayoutInflater mInflater;
        Context context;
        SaveData saveData;
        /**
         * Application reference held by the adapter itself, used for the screen height and the
         * alpha helper.
         */
        MyApplication getData;

        public GBVotingCategoryAdapter(Context c, List<JCompetitionCategorys> uris) {
            super(c, 0, uris);
            context = c;
            saveData = new SaveData(c);
            mInflater = ((Activity)c).getLayoutInflater();
            getData = (MyApplication) context.getApplicationContext();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;

            // A recycled cell is reused only when it carries a ViewHolder tag; otherwise a new
            // cell is inflated and its views are looked up once.
            if(convertView != null && convertView.getTag() != null) {
                vh = (ViewHolder) convertView.getTag();
            } else {
                vh = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_gb_voting_category, null);

                vh.mTopLayout = (RelativeLayout) convertView.findViewById(R.id.top_layout);
                vh.mBottomLayout = (LinearLayout) convertView.findViewById(R.id.bottom_layout);
                vh.mLayout = (RelativeLayout) convertView.findViewById(R.id.layout);
                vh.mIcon = (ImageView) convertView.findViewById(R.id.icon);
                vh.mCategory = (TextView) convertView.findViewById(R.id.category);
                vh.mTotalContestants = (TextView) convertView.findViewById(R.id.total_contestants);
                vh.mGBAgeBetween = (TextView) convertView.findViewById(R.id.gb_age_between);

                // Sets the cell's layout height to a third of the screen height, for example 1920
                // / 3 = 640 px, so that three rows fill the screen.
                LoadResImage.resizeView(vh.mLayout,0, getData.getScreenH()/3 );
                convertView.setTag(vh);
            }

            JCompetitionCategorys uri = getItem(position);
            // Only "VOCAL" selects the music icon; any other value, null included, shows the dance
            // icon.
            if(uri.videoType!=null && uri.videoType.equals("VOCAL")) {
                vh.mIcon.setImageResource(R.mipmap.ic_gb_music);
            } else {
                vh.mIcon.setImageResource(R.mipmap.ic_gb_dance);
            }

            vh.mGBAgeBetween.setText(context.getString(R.string.gb_age_between_type_1,
                    uri.startAge.toString(), uri.endAge.toString()));
            // Both halves of the cell use the category's color code. The top half is drawn at 0.7
            // alpha and the bottom at full strength, and Color.parseColor throws
            // IllegalArgumentException on an unrecognised code.
            vh.mTopLayout.setBackgroundColor(getData.getAdjustAlpha(Color.parseColor(uri.backgroundColorCode), 0.7F));
            vh.mBottomLayout.setBackgroundColor(Color.parseColor(uri.backgroundColorCode));
            vh.mCategory.setText(uri.title);
            vh.mTotalContestants.setText(context.getString(R.string.gb_total_contestants,
                    uri.contestantsCount));

            return convertView;
        }
    }

    /**
     * Holds the views of one grid cell in its tag, so a recycled cell is bound without calling
     * findViewById again.
     */
    private static class ViewHolder {
        RelativeLayout mLayout;
        RelativeLayout mTopLayout;
        ImageView mIcon;
        TextView mGBAgeBetween;
        TextView mCategory;
        TextView mTotalContestants;
        LinearLayout mBottomLayout;
    }
}
