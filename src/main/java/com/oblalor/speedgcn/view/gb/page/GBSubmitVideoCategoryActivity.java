/*
 * Shows a grid of competition categories for one group and lets the user pick one to submit a
 * video to. Loading is a chain: the group's terms are requested first, their markup is stored in
 * preferences, and only on success is the category list fetched. The category list lives on the
 * shared `getData` object and is cleared and refilled in place. The grid adapter wraps that same
 * list, so `notifyDataSetChanged` is enough to redraw it. Broadcasts from other screens either
 * close this one after a submission or reload the categories after a removal.
 */
package com.oblalor.speedgcn.view.gb.page;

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
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JCompetitionCategorys;
import com.oblalor.speedgcn.model.json.JCompetitionCategorysCover;
import com.oblalor.speedgcn.model.json.Transporter;

import java.util.List;

public class GBSubmitVideoCategoryActivity extends MyActivity {

    GridView mGridView;
    RelativeLayout loadingLayout;
    GBSubmitVideoCategoryAdapter adapter;
    /**
     * `groupId` comes only from the launching intent and is sent with both requests; `pagesId` is
     * only forwarded to the submission screen.
     */
    String pagesId,groupId;
    ProgressBar mProgressBar;
    /**
     * Retry panel, shown whenever a request fails, returns a non-zero code, or the timer action
     * fires.
     */
    LinearLayout mTryAgainLayout;
    Button mTryAgain;

    /**
     * After a submission this screen closes. After a removal only the category request is rerun;
     * the terms are not fetched again.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            switch (intent.getAction()) {
                case "ACTION_GB_SUBMIT_VIDEO_SUCCESS":
                    GBSubmitVideoCategoryActivity.this.finish();
                    break;
                case "ACTION_GB_REMOVE_VIDEO_SUCCESS":
                    goldenBellGetCompetitionList();
                    break;
            }
        }
    };
    /**
     * Caches the child views of one grid cell so recycled cells skip the `findViewById` lookups.
     */
    private static class ViewHolder {
        LinearLayout mBottomLayout;
        RelativeLayout mTopLayout,mLayout;
        ImageView mIcon;
        TextView mTotalContestants,mCategory,mGBAgeBetween;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("ONDESTROY");
        try {
            // `unregisterReceiver` throws if the receiver is not registered, for example when the
            // activity is destroyed without having resumed, so the exception is swallowed.
            if (broadcastReceiver != null) {unregisterReceiver(broadcastReceiver);}
        } catch (Exception e) {}
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_GB_SUBMIT_VIDEO_SUCCESS");
        intentFilter.addAction("ACTION_GB_REMOVE_VIDEO_SUCCESS");
        String data = saveData.getStringData("PREF_GOLDEN_BELL_SUBMIT_VIDEO_DATA");
        System.out.println("data = " + data);

        // Unregistering before registering keeps the receiver from being registered twice across
        // repeated resumes. The first call throws because nothing is registered yet, which is
        // ignored.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {}
        try {
            if (broadcastReceiver != null) {registerReceiver(broadcastReceiver, intentFilter);}
        } catch (Exception e) {}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before `super.onCreate` and `setContentView` so the inflated
        // layout uses it.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gb_voting_category);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);//setting a title
        setSupportActionBar(toolbar);
        TextView mActionBarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mActionBarTitle.setText(getString(R.string.gb_choose_gb_group));


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(null);

        groupId = getIntent().getStringExtra("EXTRA_GROUP_ID");
        pagesId = getIntent().getStringExtra("EXTRA_PAGE_ID");

        // fall back to the stored page id when none was passed in
        if(pagesId == null || (pagesId!=null && pagesId.trim().length()==0)) {
            pagesId = saveData.getStringData("PREF_GOLDEN_BELL_PAGE_ID");
        }
        MyApplication.printLog("pagesId = " + pagesId);

        mGridView = (GridView) findViewById(R.id.gridview);
        mTryAgain = (Button) findViewById(R.id.tryAgain);
        mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
        mProgressBar =(ProgressBar) findViewById(R.id.progressBar1);
        loadingLayout =(RelativeLayout) findViewById(R.id.loadingLayout);

        // The adapter holds a reference to the shared list rather than a copy. Later `clear`/`add`
        // calls on that list therefore show up in the grid after a notify.
        adapter = new GBSubmitVideoCategoryAdapter(this,getData.competitionCategorysList);
        mGridView.setAdapter(adapter);
        pageGroupGetTncByGroup();

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {
                // A category opens the submission screen only if days remain and the user is not
                // already a contestant. `getView` uses the same test to grey out the cell, so grey
                // cells always lead to the dialog.
                if(getData.competitionCategorysList.get(position).countdownDay!=0 && !getData.competitionCategorysList.get(position).isContestants) {
                    Intent intent = new Intent(GBSubmitVideoCategoryActivity.this, GBSubmitVideoActivity.class);

                    intent.putExtra("EXTRA_PAGE_ID",pagesId);
                    intent.putExtra("startAge",(getData.competitionCategorysList.get(position).startAge));
                    intent.putExtra("endAge",(getData.competitionCategorysList.get(position).endAge));
                    intent.putExtra("videoType",(getData.competitionCategorysList.get(position).videoType));
                    intent.putExtra("categoryId", getData.competitionCategorysList.get(position).id.toString());
                    intent.putExtra("EXTRA_PAGE_ID",pagesId);

                    // The title joins the age-range text and the days-left text with a comma. For
                    // example, startAge 6, endAge 12 and countdownDay 5 give the formatted range
                    // for 6 and 12, then ",", then the formatted text for 5.
                    intent.putExtra("title",getString(R.string.gb_age_between_type_1,(getData.competitionCategorysList.get(position).startAge).toString(),(getData.competitionCategorysList.get(position).endAge).toString())+","+getString(R.string.gb_left_total_day,getData.competitionCategorysList.get(position).countdownDay));
                    startActivity(intent);
                } else {
                    // The positive action leaves this screen for the page detail screen with
                    // `isGoSubmitVideoPage` set. Its group and page ids come from preferences, not
                    // from this activity's fields.
                    DialogValidation.showDialog(GBSubmitVideoCategoryActivity.this,null,getString(R.string.warning_gb_category_max_upload),getString(R.string.warning_gb_category_max_upload_positive_text),getString(R.string.cancel), new MyAction() {
                        @Override
                        public void onSuccess() {
                            super.onSuccess();
                            try {
                                // `finish` only schedules the close, so the following
                                // `startActivity` still runs with this activity as the context.
                                GBSubmitVideoCategoryActivity.this.finish();
                                Intent intent = new Intent(GBSubmitVideoCategoryActivity.this, MyGBPageDetailActivity.class);
                                intent.putExtra("isGoSubmitVideoPage","true");
                                intent.putExtra("EXTRA_GROUP_ID", saveData.getStringData("PREF_GOLDEN_BELL_PAGE_GROUP_ID"));
                                intent.putExtra("EXTRA_PAGE_ID", saveData.getStringData("PREF_GOLDEN_BELL_PAGE_ID"));
                                intent.putExtra("EXTRA_PAGE_NAME","");
                                startActivity(intent);
                            } catch (Exception e) {}
                        }
                    });
                }
            }
        });
        mTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                // A retry restarts the whole chain from the terms request, not just the category
                // list.
                pageGroupGetTncByGroup();
            }
        });
        // Clears the pending submission data each time this screen is created.
        saveData.saveStringData("PREF_GOLDEN_BELL_SUBMIT_VIDEO_DATA", null);
    }
    /**
     * Shows the loading overlay and spinner, then starts the API timer. The action handed to the
     * timer shows the retry panel, and both response paths stop the timer.
     */
    void pageGroupGetTncByGroup() {
        mProgressBar.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        mTryAgainLayout.setVisibility(View.GONE);
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
        Service.pageGroupGetTncByGroup(groupId,new DataHandler<Transporter>(Transporter.class) {
            @Override
            public void onSuccess(Transporter data) {
                getData.stopAPICountDownTimer();
                // Code 0 means success. The terms markup is saved only when present, so a null
                // value leaves any earlier stored terms untouched.
                if(data.code == 0) {
                    if(data.tncHtml != null){
                        saveData.saveStringData("PREF_GOLDEN_BELL_TNC",data.tncHtml);
                    }
                    // The category request starts only after the terms succeed. This handler
                    // stopped its timer first, so the next call can start its own.
                    goldenBellGetCompetitionList();
                } else {
                    // On a non-zero code the spinner is hidden but `loadingLayout` stays visible.
                    // The retry panel is the only way forward.
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }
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
     * Uses the same overlay and timer pattern as the terms request. It asks for the group's
     * entries of type "CATEGORY".
     */
    void goldenBellGetCompetitionList() {
        mProgressBar.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        mTryAgainLayout.setVisibility(View.GONE);
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
        Service.goldenBellGetCompetitionList(groupId,"CATEGORY",new DataHandler<JCompetitionCategorysCover>(JCompetitionCategorysCover.class) {
            @Override
            public void onSuccess(JCompetitionCategorysCover data) {
                if(data.code == 0) {
                    try {
                        // If building the length string throws, "20" is stored instead.
                        saveData.saveStringData("PREF_GOLDEN_BELL_VIDEO_LENGTH",String.valueOf(data.videoLength));
                    } catch (Exception e) {
                        saveData.saveStringData("PREF_GOLDEN_BELL_VIDEO_LENGTH","20");
                    }

                    // The list is cleared in place so the adapter's reference stays valid. A
                    // successful reply with no entries leaves the grid empty.
                    getData.competitionCategorysList.clear();
                    if(data.jCompetitionCategorys.size()!=0) {
                        for (JCompetitionCategorys obj : data.jCompetitionCategorys) {
                            // Only entries whose `displayType` is "CATEGORY" are kept. For
                            // example, a reply with three entries of which two are "CATEGORY"
                            // shows two cells.
                            if(obj.displayType.equals("CATEGORY")) {
                                getData.competitionCategorysList.add(obj);
                            }
                        }
                    }
                    // The loading overlay is hidden only on this success path. Error paths keep it
                    // and show the retry panel.
                    adapter.notifyDataSetChanged();
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }
                // The timer is stopped after either code is handled, whereas the terms handler
                // stops it before handling.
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
     * Each instance builds its own `SaveData` and takes the application object from the context.
     * The constructor casts that context to `Activity`, so it must be one.
     */
    public class GBSubmitVideoCategoryAdapter extends ArrayAdapter<JCompetitionCategorys> {
        Context context;
        SaveData saveData;
        private LayoutInflater mInflater;
        MyApplication getData;

        public GBSubmitVideoCategoryAdapter(
                Context context,
                List<JCompetitionCategorys> items) {

            // Resource id 0 is passed because `getView` inflates its own layout instead of using
            // the default text view.
            super(context, 0, items);
            this.context = context;
            this.saveData = new SaveData(context);
            mInflater = ((Activity) context).getLayoutInflater();
            getData = (MyApplication) context.getApplicationContext();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder mHolder;
            // A recycled cell is reused only if it carries a holder tag. Otherwise a new cell is
            // inflated and tagged.
            if (convertView != null && convertView.getTag() != null)
            {
                mHolder = (ViewHolder) convertView.getTag();
            }
            else
            {
                mHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_gb_voting_category,	null);

                mHolder.mTopLayout = (RelativeLayout) convertView.findViewById(R.id.top_layout);
                mHolder.mBottomLayout = (LinearLayout) convertView.findViewById(R.id.bottom_layout);

                mHolder.mLayout = (RelativeLayout) convertView.findViewById(R.id.layout);
                mHolder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
                mHolder.mCategory = (TextView) convertView.findViewById(R.id.category);
                mHolder.mTotalContestants = (TextView) convertView.findViewById(R.id.total_contestants);
                mHolder.mGBAgeBetween = (TextView) convertView.findViewById(R.id.gb_age_between);

                // Sizing runs once per inflated cell and passes a third of the screen height. For
                // example, a 1920-pixel-tall screen gives 640.
                LoadResImage.resizeView(mHolder.mLayout, 0,getData.getScreenH() / 3);
                convertView.setTag(mHolder);
            }

            final JCompetitionCategorys obj = getItem(position);

            // "VOCAL" gets the music icon. Any other value, including null, gets the dance icon.
            if(obj.videoType!=null && obj.videoType.equals("VOCAL")) {
                mHolder.mIcon.setImageResource(R.mipmap.ic_gb_music);
            } else {
                mHolder.mIcon.setImageResource(R.mipmap.ic_gb_dance);
            }

            mHolder.mGBAgeBetween.setText(context.getString(R.string.gb_age_between_type_1,obj.startAge.toString(),obj.endAge.toString()));
            // Closed or already-entered categories are drawn in fixed grey. Open ones use the
            // server's colour code. In both cases the top strip is the colour with its alpha
            // adjusted by 0.7 and the bottom strip is the plain colour.
            if(obj.countdownDay==0 || obj.isContestants) {
                mHolder.mTopLayout.setBackgroundColor(getData.getAdjustAlpha(Color.parseColor("#a6a6a6"), 0.7f));
                mHolder.mBottomLayout.setBackgroundColor(Color.parseColor("#a6a6a6"));
            } else {
                mHolder.mTopLayout.setBackgroundColor(getData.getAdjustAlpha(Color.parseColor(obj.backgroundColorCode), 0.7f));
                mHolder.mBottomLayout.setBackgroundColor(Color.parseColor(obj.backgroundColorCode));
            }

            mHolder.mCategory.setText(obj.title);
            // Despite the view's name, it shows the days-left text built from `countdownDay`.
            mHolder.mTotalContestants.setText(context.getString(R.string.gb_left_total_day,obj.countdownDay));

            return convertView;
        }
    }
}
