/*
 * Renders each report reason as a text label with a radio button. The checked state comes from the
 * public states map, which is keyed by list position and edited by the activity that owns the
 * list. getView reuses a row's ViewHolder through the view tag and records any position it has not
 * marked as checked as false.
 */
package com.oblalor.speedgcn.view.page;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.page.ReportModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportIssueAdapter extends ArrayAdapter<ReportModel> {
    Context context;
    SaveData saveData;
    MyApplication getData;
    ArrayList<String> assignIssueList = new ArrayList<String>();
    /**
     * Position-to-checked map; only entries equal to true count as checked, and a missing entry
     * means unchecked.
     */
    public HashMap<Integer, Boolean> states = new HashMap<Integer, Boolean>();
    private LayoutInflater mInflater;


    public ReportIssueAdapter(Context context, List<ReportModel> issueList) {
        super(context, 0, issueList);
        this.context = context;
        this.mInflater = ((Activity) context).getLayoutInflater();
        saveData = new SaveData(context);
        getData = (MyApplication) context.getApplicationContext();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder viewHolder;


        // Views without a ViewHolder tag are inflated fresh, so a recycled view is never cast
        // blindly.
        if ((view == null) || view.getTag() == null) {

            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_report, null);
            viewHolder.mIssue = (TextView) view.findViewById(R.id.issue);
            viewHolder.rdBtn = (RadioButton) view.findViewById(R.id.item_radio);

            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        ReportModel model = getItem(position);

        viewHolder.mIssue.setText(model.issue);

        boolean shouldCheck;

        // Positions not yet selected are recorded as unchecked
        if ((states.get(position) != null) && (states.get(position) == true)) {
            shouldCheck = true;
        } else {
            shouldCheck = false;
            states.put(position, false);
        }

        // The check state is set on every bind, because a recycled row still carries the radio
        // state of the position it showed before.
        viewHolder.rdBtn.setChecked(shouldCheck);

        return view;
    }

    private static class ViewHolder {
        TextView mIssue;
        RadioButton rdBtn;
    }
}
