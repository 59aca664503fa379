/*
 * Shows a week of statistics for one page id as an expandable list of bar charts, with buttons
 * that step the week backward and forward. setUpDateRange turns the week offset range into from/to
 * dates, and getPageStatisticByDate then requests the statistics. A successful response whose
 * range still matches is passed to insertData, which rebuilds the adapter's shared header list in
 * a fixed twelve-row order and refreshes the list. get7Day fills the dayList and valueList fields,
 * which generateData and addToExpandable read afterwards, so it must run before them for each
 * metric. The load state and a broadcast decide whether the loading overlay is shown.
 */
package com.oblalor.speedgcn.view.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.oblalor.speedgcn.model.MyFragment;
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

public class ReportFragment extends MyFragment {

    ExpandableListView mListView;
    ReportAdapter adapter;
    TextView mLeftBtn, mRightBtn, mDate;
    Button mTryAgain;
    LinearLayout mTryAgainLayout;
    ProgressBar mProgressBar;
    RelativeLayout loadingLayout;
    /**
     * from and to are yyyy-MM-dd request dates; the topDisplay pair holds MM/dd/yyyy text for the
     * date header.
     */
    String from, to, topDisplayFrom, topDisplayTo, pagesId;
    /**
     * isLoadAPISuccess becomes true after a successful load and is reset only in onCreateView.
     * Once it is true, the loading overlay is no longer toggled.
     */
    boolean isLoadAPISuccess, isGroup;
    private boolean receiverRegistered;
    /**
     * While no load has succeeded, each ACTION_UPDATE_PAGES_UNREAD_COUNT broadcast shows the
     * loading overlay if getData.canInsight is true and hides it otherwise.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_UPDATE_PAGES_UNREAD_COUNT":
                    if (!isLoadAPISuccess) {
                        if (!getData.canInsight) {
                            loadingLayout.setVisibility(View.GONE);
                        } else {
                            loadingLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("ONDESTROY");
        // Any exception from unregistering is ignored, including the one thrown when the receiver
        // was never registered.
        try {
            if (getActivity() != null && broadcastReceiver != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_PAGES_UNREAD_COUNT");
        try {
            if (getActivity() != null && broadcastReceiver != null && !receiverRegistered) {
                // The receiver is registered on the first resume only, so each broadcast is handled
                // once, and removed only in onDestroy.
                getActivity().registerReceiver(broadcastReceiver, intentFilter);
                receiverRegistered = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Keyed by display name, so a later addToExpandable call with a name already present adds a
     * child to the existing header instead of creating a new row.
     */
    private LinkedHashMap<String, ReportHeaderModel> reportHashMap = new LinkedHashMap<String, ReportHeaderModel>();
    /**
     * The adapter holds this same list, so clearing and refilling it here changes what the list
     * shows once notifyDataSetChanged runs.
     */
    private ArrayList<ReportHeaderModel> reportArrayList = new ArrayList<ReportHeaderModel>();

    /**
     * The arguments are stored under the same keys that onCreateView reads back, so they survive
     * when the system recreates the fragment.
     */
    public static ReportFragment newInstance(String pagesId, boolean isGroup) {
        ReportFragment fragment = new ReportFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_PAGE_ID", pagesId);
        bundle.putBoolean("isGroup", isGroup);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_report, container, false);
        pagesId = getArguments().getString("EXTRA_PAGE_ID");
        isGroup = getArguments().getBoolean("isGroup");
        mListView = (ExpandableListView) v.findViewById(R.id.listview);
        mLeftBtn = (TextView) v.findViewById(R.id.left_btn);
        mRightBtn = (TextView) v.findViewById(R.id.right_btn);
        mDate = (TextView) v.findViewById(R.id.date);
        mTryAgain = (Button) v.findViewById(R.id.tryAgain);
        mTryAgainLayout = (LinearLayout) v.findViewById(R.id.tryAgainLayout);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        loadingLayout = (RelativeLayout) v.findViewById(R.id.loadingLayout);
        isLoadAPISuccess = false;
        adapter = new ReportAdapter(getActivity(), reportArrayList) {
            @Override
            public void onGroupClick(int groupPosition) {
                // Positions 0 and 5 are the two title rows built by insertData. A click on any
                // other row collapses the last opened data row and opens the clicked one, so this
                // path keeps one data row open at a time.
                if (groupPosition == 0
                        || groupPosition == 5) {
                } else {
                    mListView.collapseGroup(currentGroup);
                    mListView.expandGroup(groupPosition);
                    currentGroup = groupPosition;
                }
            }
        };
        mListView.setAdapter(adapter);

        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each step back moves the window seven days earlier and fetches again; range has
                // no lower bound.
                range--;
                mRightBtn.setVisibility(View.VISIBLE);
                setUpDateRange();
            }
        });

        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // range never goes above 0, so the window cannot move past the current week, and
                // the button hides once range returns to 0.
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
            public void onClick(View view) {
                // Retry fetches again for the from and to already set, without recomputing the
                // window.
                mTryAgainLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                if (!isGroup) {
                    getPageStatisticByDate();
                } else {
                    getPageStatisticByDate();
                }
            }
        });

        setUpDateRange();
        // The current week has no later week to move to.
        mRightBtn.setVisibility(range == 0 ? View.INVISIBLE : View.VISIBLE);
        return v;
    }

    /**
     * Week offset: 0 is the seven days ending today, -1 is the seven days before those, and so on.
     */
    int range;
    /**
     * cal and d are scratch values that setUpDateRange and get7Day reassign.
     */
    Calendar cal = Calendar.getInstance();
    Date d = new Date(cal.getTimeInMillis());
    /**
     * This same pattern formats request dates and builds the strings matched against JReport.Date
     * in getReport, so both must use yyyy-MM-dd.
     */
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    final SimpleDateFormat displaySdf = new SimpleDateFormat("dd");
    final SimpleDateFormat topDisplaysdf = new SimpleDateFormat("MM/dd/yyyy");

    /**
     * Example: with range -1, to is today minus 7 days and from is today minus 13 days, giving
     * seven days counting both ends.
     */
    void setUpDateRange() {
        cal = Calendar.getInstance();
        if (range != 0) {
            cal.add(Calendar.DAY_OF_MONTH, range * 7);
        }
        d = cal.getTime();
        to = sdf.format(d);
        topDisplayTo = topDisplaysdf.format(d);
        // Going back six days rather than seven makes the window seven days including both ends.
        cal.add(Calendar.DAY_OF_MONTH, -6);
        d = cal.getTime();
        from = sdf.format(d);
        topDisplayFrom = topDisplaysdf.format(d);
        mDate.setText(topDisplayFrom + "-" + topDisplayTo);

        // Both branches fetch the same way; only the non-group branch updates the loading overlay
        // first.
        if (!isGroup) {
            if (!isLoadAPISuccess) {
                if (!getData.canInsight) {
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }
            getPageStatisticByDate();
        } else {
            getPageStatisticByDate();
        }
    }


    void getPageStatisticByDate() {
        // The action given to the timer shows the retry layout and hides the progress bar when its
        // onSuccess runs. Both response paths below call stopAPICountDownTimer.
        getData.startAPICountDownTimer(new MyAction() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mTryAgainLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });

        // The dates of this request are captured so that a response for an older window, arriving
        // after the user has moved to another week, is dropped.
        final String requestFrom = from, requestTo = to;
        Service.getPageStatisticByDate(pagesId, from, to, new DataHandler<JReportsCover>(JReportsCover.class) {

            @Override
            public void onSuccess(JReportsCover data) {
                if (!requestFrom.equals(from) || !requestTo.equals(to)) {
                    return;
                }
                // Code 0 marks success; any other code shows the retry layout, just as a network
                // failure does.
                if (data.code == 0) {
                    isLoadAPISuccess = true;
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

    /**
     * Filled by get7Day and read right after by generateData and addToExpandable; each get7Day
     * call overwrites both lists.
     */
    List<String> dayList = new ArrayList<>();
    List<Integer> valueList = new ArrayList<>();

    /**
     * Builds the seven yyyy-MM-dd dates of the current window, oldest first, and stores each day's
     * total in valueList at the same index, using 0 for days with no report. With range 0, the
     * list runs from six days ago up to today. If parsing to fails, the error is printed and both
     * lists stay empty. Returns the dayList field itself, not a copy.
     */
    List<String> get7Day(List<JReport> reportList) {
        try {
            int i;
            dayList.clear();
            valueList.clear();
            cal = Calendar.getInstance();
            Date date = sdf.parse(to);
            // The last day is to itself; the loop below inserts the six earlier days in front of
            // it.
            dayList.add(sdf.format(date));
            for (i = 1; i < 7; i++) {
                cal = Calendar.getInstance();
                // Recomputes the window end from range the same way setUpDateRange does, so the
                // dates line up with to.
                if (range != 0) {
                    cal.add(Calendar.DAY_OF_MONTH, range * 7);
                }
                cal.add(Calendar.DAY_OF_MONTH, -i);
                date = cal.getTime();
                dayList.add(0, sdf.format(date));
            }
            for (i = 0; i < dayList.size(); i++) {
                JReport report = getReport(reportList, dayList.get(i));
                if (report != null)
                    valueList.add(report.total);
                else {
                    valueList.add(0);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dayList;
    }

    /**
     * Linear scan that returns the first report whose Date equals search exactly, or null when
     * none matches.
     */
    JReport getReport(List<JReport> reportList, String search) {
        JReport report = null;
        int i;
        for (i = 0; i < reportList.size(); i++) {
            if (search.equals(reportList.get(i).Date)) {
                report = reportList.get(i);
                return report;
            }
        }
        return report;
    }

    /**
     * Rebuilds every row in a fixed order: title 0, page rows 1 to 4, title 5, and engagement rows
     * 6 to 11. onGroupClick and expandAll depend on the titles sitting at 0 and 5. Each metric
     * gets a total row followed by a new row.
     */
    void insertData(JReports reports) {
        reportArrayList.clear();
        reportHashMap.clear();
        addToExpandable(0, getString(R.string.pages), null, null, null, null, true, 0);
        // Java evaluates arguments left to right, so the get7Day call inside generateData's
        // arguments fills valueList before generateData reads it. The second get7Day refills both
        // lists with the same values for addToExpandable's percentage. Total rows pass true for
        // isShowTotal, so they show the server's total count.
        addToExpandable(1, getString(R.string.total_page_likes), reports.PAGELIKED, "0%", generateData(getString(R.string.total_page_likes), get7Day(reports.PAGELIKED), valueList), get7Day(reports.PAGELIKED), true, reports.pageLikeTotalCount);
        // New rows pass false, so their value is the sum of total across every report in the list.
        addToExpandable(1, getString(R.string.new_page_likes), reports.PAGELIKED, "0%", generateData(getString(R.string.new_page_likes), get7Day(reports.PAGELIKED), valueList), get7Day(reports.PAGELIKED), false, 0);
        addToExpandable(1, getString(R.string.total_join_member), reports.JOINED, "0%", generateData(getString(R.string.total_join_member), get7Day(reports.JOINED), valueList), get7Day(reports.JOINED), true, reports.joinedTotalCount);
        addToExpandable(1, getString(R.string.new_join_member), reports.JOINED, "0%", generateData(getString(R.string.new_join_member), get7Day(reports.JOINED), valueList), get7Day(reports.JOINED), false, 0);
        addToExpandable(0, getString(R.string.user_engagement), null, null, null, null, true, 0);
        addToExpandable(1, getString(R.string.total_reach), reports.REACHED, "0%", generateData(getString(R.string.total_reach), get7Day(reports.REACHED), valueList), get7Day(reports.REACHED), true, reports.reachedTotalCount);
        addToExpandable(1, getString(R.string.new_reach), reports.REACHED, "0%", generateData(getString(R.string.new_reach), get7Day(reports.REACHED), valueList), get7Day(reports.REACHED), false, 0);
        addToExpandable(1, getString(R.string.total_share), reports.SHARED, "0%", generateData(getString(R.string.total_share), get7Day(reports.SHARED), valueList), get7Day(reports.SHARED), true, reports.sharedTotalCount);
        addToExpandable(1, getString(R.string.new_share), reports.SHARED, "0%", generateData(getString(R.string.new_share), get7Day(reports.SHARED), valueList), get7Day(reports.SHARED), false, 0);
        addToExpandable(1, getString(R.string.total_comment), reports.COMMENTED, "0%", generateData(getString(R.string.total_comment), get7Day(reports.COMMENTED), valueList), get7Day(reports.COMMENTED), true, reports.commentedTotalCount);
        addToExpandable(1, getString(R.string.new_comment), reports.COMMENTED, "0%", generateData(getString(R.string.new_comment), get7Day(reports.COMMENTED), valueList), get7Day(reports.COMMENTED), false, 0);
        // Re-expands the remembered data row, which is row 1 until the user opens another.
        mListView.expandGroup(currentGroup);
        adapter.notifyDataSetChanged();
    }

    /**
     * Creates a header only for a display name not seen since the last clear, then adds one child
     * holding barData to it. Title rows get a child with null barData, which the adapter never
     * draws.
     */
    private void addToExpandable(int type, String displayName, List<JReport> reportList, String percentageCount, BarData barData, List<String> dayList, boolean isShowTotal, int totalReportsCount) {
        int totalValue = 0;
        ReportHeaderModel headerInfo = reportHashMap.get(displayName);
        double first6DayValue = 0, lastDayValue = 0, percentage;
        String percentageStr;
        int i;
        if (headerInfo == null) {
            headerInfo = new ReportHeaderModel();
            headerInfo.setType(type);
            headerInfo.setDisplayName(displayName);
            if (!isShowTotal) {
                // A null or empty list leaves the value at 0.
                if (reportList != null && reportList.size() != 0) {
                    for (i = 0; i < reportList.size(); i++) {
                        totalValue += reportList.get(i).total;
                    }
                }
            } else {
                totalValue = totalReportsCount;
            }
            headerInfo.setValue(String.valueOf(totalValue));
            headerInfo.setPercentageCount(percentageCount);
            reportHashMap.put(displayName, headerInfo);
            reportArrayList.add(headerInfo);
        }

        ArrayList<ReportChildModel> reportChildInfoList = headerInfo.getChildModelList();
        ReportChildModel childInfo = new ReportChildModel();
        childInfo.setBarData(barData);
        reportChildInfoList.add(childInfo);
        headerInfo.setChildModelList(reportChildInfoList);


        // Splits valueList into the sum of every day except the last, and the last day's value on
        // its own.
        for (i = 0; i < valueList.size(); i++) {
            if (i != valueList.size() - 1) {
                first6DayValue += valueList.get(i);
            } else {
                lastDayValue = valueList.get(i);
            }
        }
        // Example: if the first six days sum to 30 and the last day is 10, the result is -33.33%;
        // if they sum to 5 and the last day is 10, it is +50.00%. When the last day is 0, the text
        // is -100% if the earlier days sum above 0, and +100% otherwise.
        if (lastDayValue != 0) {
            if (first6DayValue > lastDayValue) {
                percentage = (lastDayValue / first6DayValue) * 100;
                // String.format uses the default locale, so the decimal separator can be a comma.
                percentageStr = "-" + String.format("%.2f", percentage) + "%";
            } else {
                percentage = (first6DayValue / lastDayValue) * 100;
                percentageStr = "+" + String.format("%.2f", percentage) + "%";
            }
        } else {
            if (first6DayValue > lastDayValue) {
                percentageStr = "-" + 100 + "%";
            } else {
                percentageStr = "+" + 100 + "%";
            }
        }

        // Sets the text on headerInfo itself, which is in the list whether it was just added or
        // found in the map.
        reportArrayList.get(reportArrayList.indexOf(headerInfo)).setPercentageCount(percentageStr);
        adapter.notifyDataSetChanged();
    }

    /**
     * Expands every row except the two titles at 0 and 5.
     */
    private void expandAll() {
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            if (i == 0
                    || i == 5) {
            } else {
                mListView.expandGroup(i);
            }
        }
    }

    /**
     * The data row expanded after each load and collapsed when another row is clicked; it starts
     * at the first data row.
     */
    int currentGroup = 1;

    private void collapseAll() {
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            mListView.collapseGroup(i);
        }
    }

    /**
     * Makes one bar per total, with the list index as its x position, labelled by the day-of-month
     * strings from getMonths. The bars cycle through the VORDIPLOM_COLORS palette and use a light
     * grey shadow color.
     */
    private BarData generateData(String barName, List<String> dayList, List<Integer> totalList) {

        ArrayList<BarEntry> entries = new ArrayList<>();

        for (int i = 0; i < totalList.size(); i++) {
            entries.add(new BarEntry(totalList.get(i), i));
        }

        BarDataSet d = new BarDataSet(entries, barName);
        // Leaves 20 percent of each bar's slot as the gap between bars.
        d.setBarSpacePercent(20f);
        d.setColors(ColorTemplate.VORDIPLOM_COLORS);
        d.setBarShadowColor(Color.rgb(203, 203, 203));

        ArrayList<BarDataSet> sets = new ArrayList<BarDataSet>();
        sets.add(d);

        return new BarData(getMonths(dayList), sets);
    }

    /**
     * Formats each yyyy-MM-dd date as its two-digit day of month. A date that fails to parse is
     * skipped, which leaves fewer labels than bars.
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
