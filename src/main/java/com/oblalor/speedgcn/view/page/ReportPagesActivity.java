/*
 * Lets the user pick one report reason for a page and submit it. The labels and the values sent to
 * the server come from two parallel string arrays matched by index. Tapping a row marks that
 * single position in the adapter's states map. Submit asks for confirmation and then calls
 * reportPage, which shows a blocking progress dialog and closes the screen once the server returns
 * code 0.
 */
package com.oblalor.speedgcn.view.page;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReportPagesActivity extends MyActivity {
    ReportIssueAdapter adapter;
    List<String> listDataValue;

    ListView mList;
    List<ReportModel> issueList = new ArrayList<ReportModel>();
    String pagesId;

    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_pages);
        setToolBarsName(R.string.report_abuse);

        pagesId = getIntent().getStringExtra("EXTRA_PAGE_ID");

        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loading));
        pd.setCancelable(false);

        List<String> listData = Arrays.asList(getResources().getStringArray(R.array.array_page_report));
        // This array must match array_page_report in length and order, because the selected row's
        // index is used to look up the value that is sent.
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
                    // Only keys already in the map are reset; positions never bound by getView are
                    // absent and already count as unchecked.
                    adapter.states.put(key, false);
                }

                adapter.states.put(position, true);

                adapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Because a tap leaves exactly one position set to true, at most one confirmation
                // dialog opens; with nothing selected, submit does nothing.
                for (int w = 0; w < adapter.getCount(); w++) {
                    if (Boolean.TRUE.equals(adapter.states.get(w))) {
                        System.out.println("click - " + issueList.get(w).issue);

                        // A final copy of the loop index is needed so the anonymous MyAction can
                        // capture it.
                        final int currentPosition = w;
                        DialogValidation.showDialog(ReportPagesActivity.this, R.string.confirm_report_this_page, new MyAction() {

                            @Override
                            public void onSuccess() {
                                super.onSuccess();

                                reportPage(listDataValue.get(currentPosition));
                            }
                        });
                    }
                }
            }
        });
    }

    void reportPage(String option) {

        // The dialog is non-cancelable, and the check avoids calling show on a dialog that is
        // already showing after repeated submits.
        if (!pd.isShowing()) {
            pd.show();
        }

        Service.reportPage(pagesId, option, new DataHandler<Transporter>(Transporter.class) {
            @Override
            public void onSuccess(Transporter data) {
                // Code 0 closes the screen; any other code leaves it open and shows the
                // connection-failure message.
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
