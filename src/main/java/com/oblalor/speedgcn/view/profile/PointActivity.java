/*
 * Shows the signed-in user's score header (contacts, likes, posts, views and their sum) above a
 * list, with the data fetched from the profile service. onCreate wires the views, attaches the
 * header and starts the first load. viewProfile is the single load path, and the retry button and
 * pull-to-refresh both call it again. Each load shows a loading overlay unless the swipe spinner
 * is already showing, and starts getData's countdown, whose action swaps in the retry layout.
 * Every reply or failure stops that countdown; a reply with code 0 fills the header and hides the
 * overlay, while other codes and failures show the retry layout and hide the spinner.
 */
package com.oblalor.speedgcn.view.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.Profile.Point;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JMeScore;
import com.oblalor.speedgcn.model.json.JUserProfileCover;
import com.oblalor.speedgcn.view.profile.Adapter.MyPointAdapter;

import java.util.ArrayList;
import java.util.List;

public class PointActivity extends MyActivity implements SwipeRefreshLayout.OnRefreshListener {

    Context context;
    View headerView;
    View footerView;
    /**
     * Handed to MyPointAdapter at creation; nothing in this class adds to it.
     */
    List<Point> arrayPoint = new ArrayList<>();
    MyPointAdapter myPointAdapter;

    TextView mTotalContact;
    TextView mTotalLike;
    TextView mTotalPost;
    TextView mTotalView;
    TextView mTotalPoint;
    ListView mListView;
    Button mTryAgain;
    ProgressBar mProgressBar;

    RelativeLayout loadingLayout;
    LinearLayout mTryAgainLayout;

    //Swipe Refresh
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the layout inflated here
        // picks up its attributes.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point);
        ButterKnife.bind(this);
        context = this;
        setToolBarsName(R.string.personal_info);

        mListView = (ListView) findViewById(R.id.pointListView);
        mTryAgain = (Button) findViewById(R.id.tryAgain);
        mProgressBar = (android.widget.ProgressBar) findViewById(R.id.progressBar1);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and handed to addHeaderView as is; the five total_* TextViews
        // are looked up inside this header, not in the activity layout.
        headerView = inflater.inflate(R.layout.adapter_header_point, null, false);
        footerView = inflater.inflate(R.layout.adapter_footer_point, null, false);

        mTotalContact = (TextView) headerView.findViewById(R.id.total_contact);
        mTotalLike = (TextView) headerView.findViewById(R.id.total_like);
        mTotalPost = (TextView) headerView.findViewById(R.id.total_post);
        mTotalView = (TextView) headerView.findViewById(R.id.total_view);
        mTotalPoint = (TextView) headerView.findViewById(R.id.total_point);


        //Refresh Listener
        mSwipeRefreshLayout.setOnRefreshListener(this);

        //Refresh Colors
        mSwipeRefreshLayout.setColorScheme(R.color.time_line_progress_bar,
                R.color.time_line_progress_bar2,
                R.color.time_line_progress_bar3,
                R.color.time_line_progress_bar4);

        // The header is added before setAdapter, the order older ListView versions require for
        // header views.
        mListView.addHeaderView(headerView);
        myPointAdapter = new MyPointAdapter(this, arrayPoint);
        mListView.setAdapter(myPointAdapter);

        mTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewProfile();
            }
        });

        // The first load runs straight from onCreate; the swipe layout is not refreshing yet, so
        // the full loading overlay is shown.
        viewProfile();

    }


    public void viewProfile() {
        // During pull-to-refresh the swipe spinner already shows progress, so the overlay appears
        // only for the first load and for retry taps.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            loadingLayout.setVisibility(View.VISIBLE);
            mTryAgainLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }
        // If the countdown's action fires before a reply arrives, the retry layout appears; both
        // service callbacks stop the countdown.
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);

            }
        });


        // The request uses the user ID stored under PREF_USER_ID.
        Service.viewProfile(SaveData.getStringData("PREF_USER_ID"),
                new DataHandler<JUserProfileCover>(JUserProfileCover.class) {
                    @Override
                    public void onSuccess(JUserProfileCover data) {
                        // The swipe spinner is cleared on every reply, whatever its code.
                        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        System.out.println("code = ="+data.code);
                        switch (data.code) {
                            case 0:

                                jUserProfile = data;


                                mTotalContact.setText(String.valueOf(data.meScore.totalContact));
                                mTotalLike.setText(String.valueOf(data.meScore.totalLike));
                                mTotalPost.setText(String.valueOf(data.meScore.totalPost));
                                mTotalView.setText(String.valueOf(data.meScore.totalView));
                                // The point line is the total_point string formatted with
                                // getTotalScore's sum, not a value sent by the service.
                                mTotalPoint.setText(getString(R.string.total_point, getTotalScore(data.meScore)));


                                // Only this branch hides the whole overlay; the default branch
                                // leaves the overlay up, with the retry layout in place of the
                                // spinner.
                                loadingLayout.setVisibility(View.GONE);

                                break;
                            default:
                                mTryAgainLayout.setVisibility(View.VISIBLE);
                                mProgressBar.setVisibility(View.GONE);

                                break;
                        }

                        // Reached after either branch, so the countdown action cannot fire once a
                        // reply has been handled.
                        getData.stopAPICountDownTimer();
                    }


                    @Override
                    public void onFailure(Throwable throwable) {
                        try {
                            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            System.out.println("ERROR = " + throwable);
                            mTryAgainLayout.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.GONE);
                            getData.stopAPICountDownTimer();
                        } catch (Exception ex) {
                        }

                    }
                }
        );
    }

    /**
     * Adds the four counts with plain int addition; for example 3 contacts, 10 likes, 2 posts and
     * 5 views give 20.
     */
    int getTotalScore(JMeScore jMeScore) {
        return jMeScore.totalContact + jMeScore.totalLike + jMeScore.totalPost + jMeScore.totalView;
    }


    @Override
    public void onRefresh() {
        // Called while the swipe layout is refreshing, so viewProfile skips the overlay and
        // reloads in place.
        viewProfile();
    }

}
