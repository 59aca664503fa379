/*
 * Shows weekly insight statistics for one page: a seven-day window is requested from the service,
 * and each metric becomes a group in an expandable list with a total, a percentage and a bar chart
 * of its daily values. The left and right buttons shift the window by whole weeks through the
 * range offset, and every shift runs setUpDateRange, which requests the data again. When a
 * response for the window still shown arrives, insertData rebuilds all groups; get7Day fills the
 * shared dayList and valueList fields, which generateData and addToExpandable then read, so those
 * calls must keep that order. Only one data group stays expanded at a time.
 */
package com.oblalor.speedgcn.view.report;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JReport;
import com.oblalor.speedgcn.model.json.JReports;
import com.oblalor.speedgcn.model.json.JReportsCover;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class ReportActivity extends MyActivity {

    ReportAdapter adapter;
    ExpandableListView mListView;
    TextView mLeftBtn, mRightBtn, mDate;
    String pagesId;
    RelativeLayout loadingLayout;
    Button mTryAgain;
    LinearLayout mTryAgainLayout;
    ProgressBar mProgressBar;

    /**
     * Keyed by display name, so adding a name twice appends a child to the existing group instead
     * of making a new one; reportArrayList holds the same objects in display order for the
     * adapter.
     */
    private LinkedHashMap<String, ReportHeaderModel> reportHashMap = new LinkedHashMap<String, ReportHeaderModel>();
    private ArrayList<ReportHeaderModel> reportArrayList = new ArrayList<ReportHeaderModel>();

    /* variables */
    int currentGroup = 1;
    /**
     * Shared working calendar and date, reset by each method that uses them before use.
     */
    Calendar cal = Calendar.getInstance();
    Date d = new Date(cal.getTimeInMillis());
    /**
     * Request and lookup format; a report's Date string must match it exactly for that day to get
     * its value.
     */
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Bar labels show only the two-digit day of month.
     */
    final SimpleDateFormat displaySdf = new SimpleDateFormat("dd");
    final SimpleDateFormat topDisplaysdf = new SimpleDateFormat("MM/dd/yyyy");
    String from, to, topDisplayTo, topDisplayFrom;
    /**
     * Week offset of the window: 0 ends it today, -1 a week earlier. It never goes above 0, since
     * the right button only steps it up while it is below 0.
     */
    int range;
    /**
     * Refilled by get7Day and read right after by generateData and addToExpandable; oldest day
     * first, with valueList holding the count for the same index.
     */
    List<String> dayList = new ArrayList<String>();
    List<Integer> valueList = new ArrayList<Integer>();

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        getSupportActionBar().setTitle(R.string.insight);
        pagesId = getIntent().getStringExtra("EXTRA_PAGE_ID");

        // A missing or blank extra falls back to page id 1.
        if (pagesId == null || (pagesId != null && pagesId.trim().length() == 0)) {
            pagesId = 1 + "";
        }
        mListView = (ExpandableListView) findViewById(R.id.listview);
        mLeftBtn = (TextView) findViewById(R.id.left_btn);
        mRightBtn = (TextView) findViewById(R.id.right_btn);
        mDate = (TextView) findViewById(R.id.date);
        mTryAgain = (Button) findViewById(R.id.tryAgain);
        mTryAgainLayout = (LinearLayout) findViewById(R.id.tryAgainLayout);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        adapter = new ReportAdapter(this, reportArrayList) {
            @Override
            public void onGroupClick(int groupPosition) {
                // Data header rows take the tap themselves; the list's listener below never sees it.
                mListView.collapseGroup(currentGroup);
                mListView.expandGroup(groupPosition);
                currentGroup = groupPosition;
            }
        };
        mListView.setAdapter(adapter);
        mListView.setOnGroupClickListener((ExpandableListView.OnGroupClickListener) new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(final ExpandableListView parent, final View v,
                                        int groupPosition, final long id) {
                // Positions 0 and 5 are the section header rows insertData creates, so tapping
                // them changes nothing; any other tap collapses the open group and expands the
                // tapped one, even when it is already open.
                if (groupPosition != 0 && groupPosition != 5) {
                    mListView.collapseGroup(currentGroup);
                    mListView.expandGroup(groupPosition);
                    currentGroup = groupPosition;
                }
                // Returning true marks the click handled, so the list does not also toggle the
                // group on its own after the explicit collapse and expand.
                return true;
            }
        });

        mLeftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Steps the window back one week; there is no lower bound.
                range--;
                mRightBtn.setVisibility(View.VISIBLE);
                setUpDateRange();
            }
        });

        mRightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // At range 0 the window already ends today, so the tap does nothing; stepping up
                // to 0 hides the button again.
                if (range != 0) {
                    range++;
                    if (range == 0) {
                        mRightBtn.setVisibility(View.INVISIBLE);
                    }
                    setUpDateRange();
                }
            }
        });

        mTryAgain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                // Retries the same window, since from and to are unchanged.
                getPageStatisticByDate();
            }
        });

        // The first request runs at range 0, which is why the right button starts hidden.
        setUpDateRange();
        mRightBtn.setVisibility(View.INVISIBLE);
    }

    void setUpDateRange() {
        cal = Calendar.getInstance();
        if (range != 0) {
            // Moves the window end by whole weeks, e.g. range -2 puts it 14 days before today.
            cal.add(Calendar.DAY_OF_MONTH, range * 7);
        }
        d = cal.getTime();
        to = sdf.format(d);
        topDisplayTo = topDisplaysdf.format(d);
        // Going back six days gives a seven-day window counting both ends; for range -1 it runs
        // from 13 days ago to 7 days ago.
        cal.add(Calendar.DAY_OF_MONTH, -6);
        d = cal.getTime();
        from = sdf.format(d);
        topDisplayFrom = topDisplaysdf.format(d);
        mDate.setText(topDisplayFrom + "-" + topDisplayTo);
        getPageStatisticByDate();
    }


    void getPageStatisticByDate() {
        // The action given to the timer shows the retry layout and hides the spinner; the response
        // handlers below stop the timer once they have handled a result.
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });

        // The window at request time is captured so the response can be compared with the window
        // on screen when it arrives.
        final String requestFrom = from;
        final String requestTo = to;
        Service.getPageStatisticByDate(pagesId, from, to, new DataHandler<JReportsCover>(JReportsCover.class) {
            @Override
            public void onSuccess(JReportsCover data) {
                // A response for a date range that is no longer shown is ignored.
                if (!requestFrom.equals(from) || !requestTo.equals(to)) {
                    return;
                }
                // Only code 0 is treated as success; any other code shows the retry layout.
                if (data.code == 0) {
                    insertData(data.reports);
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    mTryAgainLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }
                getData.stopAPICountDownTimer();

            }

            @Override
            public void onFailure(Throwable throwable) {
                System.out.println("throwable = " + throwable.toString());
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                getData.stopAPICountDownTimer();
            }
        });
    }

    // find 7 day for bar chart
    List<String> get7Day(List<JReport> reportList) {
        try {
            // Clears and refills the shared lists: dayList becomes the seven yyyy-MM-dd dates
            // ending at to, and valueList the matching totals. The returned list is the dayList
            // field itself, so the next call overwrites it.
            dayList.clear();
            valueList.clear();
            cal = Calendar.getInstance();
            Date date = sdf.parse(to);
            // The end date goes in first and every earlier date is inserted at the front, so the
            // finished list runs oldest to newest.
            dayList.add(sdf.format(date));


            for (int i = 1; i < 7; i++) {
                cal = Calendar.getInstance();
                if (range != 0) {
                    cal.add(Calendar.DAY_OF_MONTH, range * 7);
                }
                // Recomputed from today with the same week offset as setUpDateRange, giving the
                // i-th day before to; e.g. with range -1, i = 6 is 13 days ago, which equals from.
                cal.add(Calendar.DAY_OF_MONTH, -i);
                date = cal.getTime();
                dayList.add(0, sdf.format(date));
            }

            // A day with no matching report gets 0, so each listed day has a value at the same
            // index.
            for (int i = 0; i < dayList.size(); i++) {
                JReport report = getReport(reportList, dayList.get(i));
                if (report != null) {
                    valueList.add(report.total);
                } else {
                    valueList.add(0);
                }
            }
        } catch (ParseException e) {
            // Parse errors and any other exception are printed, and whatever was filled so far is
            // returned.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dayList;
    }

    JReport getReport(List<JReport> reportList, String search) {
        // Linear search by exact Date string; the first match wins, and null means no report for
        // that day.
        for (int i = 0; i < reportList.size(); i++) {
            if (search.equals(reportList.get(i).Date)) {
                return reportList.get(i);
            }
        }
        return null;
    }

    /**
     * Rebuilds every group: indexes 0 and 5 are header rows with no reports or chart, 1 to 4 and 6
     * to 11 are data rows. Java evaluates arguments left to right, so each data row runs get7Day
     * inside generateData before the chart is built and again as the last argument, leaving
     * valueList holding that row's values when addToExpandable reads it.
     */
    void insertData(JReports reports) {
        reportArrayList.clear();
        reportHashMap.clear();
        // Header rows also go through the percentage step, using whatever valueList still holds
        // from earlier.
        addToExpandable(0, getString(R.string.pages), null, null, null, null);
        addToExpandable(1, getString(R.string.total_page_likes), reports.LIKED, "0%", generateData(getString(R.string.total_page_likes), get7Day(reports.LIKED), valueList), get7Day(reports.LIKED));
        addToExpandable(1, getString(R.string.new_page_likes), reports.LIKED, "0%", generateData(getString(R.string.new_page_likes), get7Day(reports.LIKED), valueList), get7Day(reports.LIKED));
        addToExpandable(1, getString(R.string.total_join_member), reports.JOINED, "0%", generateData(getString(R.string.total_join_member), get7Day(reports.JOINED), valueList), get7Day(reports.JOINED));
        addToExpandable(1, getString(R.string.new_join_member), reports.JOINED, "0%", generateData(getString(R.string.new_join_member), get7Day(reports.JOINED), valueList), get7Day(reports.JOINED));
        addToExpandable(0, getString(R.string.user_engagement), null, null, null, null);
        addToExpandable(1, getString(R.string.total_reach), reports.REACHED, "0%", generateData(getString(R.string.total_reach), get7Day(reports.REACHED), valueList), get7Day(reports.REACHED));
        addToExpandable(1, getString(R.string.new_reach), reports.REACHED, "0%", generateData(getString(R.string.new_reach), get7Day(reports.REACHED), valueList), get7Day(reports.REACHED));
        addToExpandable(1, getString(R.string.total_share), reports.SHARED, "0%", generateData(getString(R.string.total_share), get7Day(reports.SHARED), valueList), get7Day(reports.SHARED));
        addToExpandable(1, getString(R.string.new_share), reports.SHARED, "0%", generateData(getString(R.string.new_share), get7Day(reports.SHARED), valueList), get7Day(reports.SHARED));
        addToExpandable(1, getString(R.string.total_comment), reports.COMMENTED, "0%", generateData(getString(R.string.total_comment), get7Day(reports.COMMENTED), valueList), get7Day(reports.COMMENTED));
        addToExpandable(1, getString(R.string.new_comment), reports.COMMENTED, "0%", generateData(getString(R.string.new_comment), get7Day(reports.COMMENTED), valueList), get7Day(reports.COMMENTED));
        // Reopens the remembered group; on the first load that is index 1, the first data row,
        // since currentGroup starts at 1.
        mListView.expandGroup(currentGroup);
        adapter.notifyDataSetChanged();
    }

    private void addToExpandable(int type, String displayName, List<JReport> reportList, String percentageCount, BarData barData, List<String> dayList) {
        // Looked up by display name, so distinct groups need distinct names.
        ReportHeaderModel headerInfo = reportHashMap.get(displayName);

        if (headerInfo == null) {
            headerInfo = new ReportHeaderModel();
            headerInfo.setType(type);
            headerInfo.setDisplayName(displayName);
            // The shown value sums total over every report in the list, whatever its date, not
            // only the seven charted days.
            int totalValue = 0;
            if (reportList != null) {
                for (int i = 0; i < reportList.size(); i++) {
                    totalValue += reportList.get(i).total;
                }
            }
            headerInfo.setValue(String.valueOf(totalValue));
            headerInfo.setPercentageCount(percentageCount);
            reportHashMap.put(displayName, headerInfo);
            reportArrayList.add(headerInfo);
        }

        ArrayList<ReportChildModel> reportChildInfoList = headerInfo.getChildModelList();
        // Each call adds one child holding the chart; header rows get a child with null chart
        // data.
        ReportChildModel childInfo = new ReportChildModel();
        childInfo.setBarData(barData);
        reportChildInfoList.add(childInfo);
        headerInfo.setChildModelList(reportChildInfoList);

        // valueList runs oldest first, so its last entry is the newest day and the rest sum the
        // six days before it.
        double globalValue = 0;
        double newValue = 0;
        for (int i = 0; i < valueList.size(); i++) {
            if (i != valueList.size() - 1) {
                globalValue += valueList.get(i);
            } else {
                newValue = valueList.get(i);
            }
        }
        String percentageStr = "";
        // The ratio is always the smaller over the larger: six earlier days summing 6 with 4 on
        // the newest day give -66.67%, while 12 on the newest day gives +50.00%, and equal nonzero
        // values give +100.00%.
        if (newValue != 0) {
            if (globalValue > newValue) {
                double percentage = (newValue / globalValue) * 100;
                // String.format uses the default locale, so the decimal separator follows the
                // device settings.
                percentageStr = "-" + String.format("%.2f", percentage) + "%";
            } else {
                double percentage = (globalValue / newValue) * 100;
                percentageStr = "+" + String.format("%.2f", percentage) + "%";
            }
        } else {
            // With nothing on the newest day, any earlier activity gives -100% and none at all
            // gives +100%, which is also the result for an empty valueList.
            if (globalValue > newValue) {
                percentageStr = "-100%";
            } else {
                percentageStr = "+100%";
            }
        }

        // indexOf finds this same header object, so this replaces the percentageCount passed in;
        // for a repeated name the latest call's value wins.
        reportArrayList.get(reportArrayList.indexOf(headerInfo)).setPercentageCount(percentageStr);


        // Notifies once for each added row; insertData notifies again after the last one.
        adapter.notifyDataSetChanged();
    }

    private void expandAll() {
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            if (i != 0 && i != 5)
                mListView.expandGroup(i);
        }
    }

    private void collapseAll() {
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            mListView.collapseGroup(i);
        }
    }


    /**
     * Builds a one-set bar chart in which entry i takes the i-th total at x index i, with the x
     * labels made from dayList as day-of-month text.
     */
    private BarData generateData(String barName, List<String> dayList, List<Integer> totalList) {

        ArrayList<BarEntry> entries = new ArrayList<BarEntry>();

        for (int i = 0; i < totalList.size(); i++) {
            entries.add(new BarEntry(totalList.get(i), i));
        }
        BarDataSet d = new BarDataSet(entries, barName);
        d.setBarSpacePercent(20f);
        d.setColors(ColorTemplate.VORDIPLOM_COLORS);
        d.setBarShadowColor(Color.rgb(203, 203, 203));

        ArrayList<BarDataSet> sets = new ArrayList<BarDataSet>();
        sets.add(d);

        return new BarData(getMonths(dayList), sets);
    }

    /**
     * Turns each yyyy-MM-dd date into its two-digit day of month; a date that fails to parse is
     * printed and dropped, leaving fewer labels than bars.
     */
    private ArrayList<String> getMonths(List<String> dayList) {
        ArrayList<String> m = new ArrayList<String>();

        for (int i = 0; i < dayList.size(); i++) {
            try {
                Date date = sdf.parse(dayList.get(i));
                m.add(displaySdf.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return m;
    }
}
