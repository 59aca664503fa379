/*
 * Shows the abuse reasons as a checkable list, keeps one of them marked, and on submit asks for
 * confirmation before sending the matching report value for the post whose id came in the "feedId"
 * extra. The rows are ReportModel items built from one string array, while the value sent is read
 * from a second array at the same index. A tap writes the selection into the adapter's states map,
 * and the submit button reads that map back by position. reportFeed holds a progress dialog up
 * while the request runs and closes the screen only on success.
 */
package com.oblalor.speedgcn.view.socialfeed;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.model.page.ReportModel;
import com.oblalor.speedgcn.view.page.ReportIssueAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user pick one abuse reason and report the post in the "feedId" extra after confirming.
 * Same list of reasons and the same flow as the page report screen.
 */
public class ReportFeedActivity extends MyActivity {
    ReportIssueAdapter adapter;
    List<String> listDataValue;

    ListView mList;
    List<ReportModel> issueList = new ArrayList<ReportModel>();
    /**
     * Passed to Service.reportFeed exactly as read from the intent, null if the extra is missing.
     */
    String feedId;

    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_pages);
        setToolBarsName(R.string.report_abuse);

        feedId = getIntent().getStringExtra("feedId");

        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loading));
        // Not cancelable, so a back press cannot dismiss it while the request runs; both callbacks
        // of reportFeed dismiss it.
        pd.setCancelable(false);

        List<String> listData = Arrays.asList(getResources().getStringArray(R.array.array_page_report));
        // Parallel to array_page_report: the label at index i is sent as the value at index i.
        listDataValue = Arrays.asList(getResources().getStringArray(R.array.array_page_report_value));

        for (int i = 0; i < listData.size(); i++) {
            ReportModel issue = new ReportModel();
            issue.isClick = false;
            issue.issue = listData.get(i);
            issueList.add(issue);
        }

        mList = (ListView) findViewById(R.id.list);
        adapter = new ReportIssueAdapter(this, issueList);

        mList.setAdapter(adapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single selection: clear all, then mark the tapped item
                for (Integer key : adapter.states.keySet()) {
                    adapter.states.put(key, false);
                }
                // The tapped position is put even if the map had no entry for it yet, so after any
                // tap exactly one entry is true.
                adapter.states.put(position, true);
                adapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With nothing checked nothing happens.
                for (int w = 0; w < adapter.getCount(); w++) {
                    // Boolean.TRUE.equals counts a position with no entry (null) as unchecked
                    // instead of failing on unboxing.
                    if (Boolean.TRUE.equals(adapter.states.get(w))) {
                        // Copied into a final local so the anonymous confirm callback can capture
                        // the chosen index.
                        final int currentPosition = w;
                        DialogValidation.showDialog(ReportFeedActivity.this, R.string.confirm_report_this_post, new MyAction() {

                            @Override
                            public void onSuccess() {
                                super.onSuccess();
                                reportFeed(listDataValue.get(currentPosition));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Sends the chosen report value. The screen closes only when the server returns code 0.
     */
    void reportFeed(String option) {
        // Only shown when not already up, so a second confirmed submit does not call show again.
        if (!pd.isShowing()) {
            pd.show();
        }

        Service.reportFeed(feedId, option, new DataHandler<Transporter>(Transporter.class) {
            @Override
            public void onSuccess(Transporter data) {
                // Any other code leaves the screen open, so the user can pick a reason and submit
                // again.
                if (data.code == 0) {
                    finish();
                } else {
                    getData.displayConnectionFail();
                }
                pd.dismiss();
            }

            @Override
            public void onFailure(Throwable throwable) {
                pd.dismiss();
                getData.displayConnectionFail();
            }
        });
    }
}
