/*
 * Shows a month calendar as the list header, with dots on days that have events in
 * getData.eventDataList, and lists below it the displayed month's events sorted by date and time.
 * onCreate sets the calendar's bounds and decorators and draws the first dots. onMonthChanged
 * refills arrayList for the month shown. An ACTION_EVENT_UPDATE broadcast rebuilds both the dots
 * and the list for the last month reported. arrayList backs the adapter and dates backs the event
 * decorator. Tapping a row puts the event in getData.eventData and opens EventDetailActivity. The
 * receiver is registered in onResume and unregistered in onDestroy.
 */
package com.oblalor.speedgcn.view.socialfeed.event;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.json.JSocialFeed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class CalendarEventActivity extends MyActivity implements OnDateSelectedListener, OnMonthChangedListener {

    /**
     * The calendar lives in a list header, so list positions are one higher than arrayList
     * indices.
     */
    View header;
    MaterialCalendarView mCalendarView;
    ListView mListView;
    CalendarEventAdapter adapter;
    CalendarEventModel model;
    /**
     * Set only in onMonthChanged; it stays null until that callback runs.
     */
    CalendarDay currentSelectDate;
    boolean isUserView;
    /**
     * Keeps the receiver from being registered again on each onResume.
     */
    private boolean receiverRegistered;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {
                case "ACTION_EVENT_UPDATE": {

                    // The dot list is rebuilt from scratch so removed events lose their dot.
                    dates.clear();

                    for (int i = 0; i < getData.eventDataList.size(); i++) {
                        try {
                            // Only the date part is parsed for dots, and an entry that fails to
                            // parse is skipped with a stack trace.
                            Date date = serverDateFormat.parse(getData.eventDataList.get(i).event.date);
                            CalendarDay day = new CalendarDay(date);
                            dates.add(day);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // This drops every decorator, not only the event dots, so the weekend, today
                    // and event decorators are all added again.
                    mCalendarView.removeDecorators();
                    // The same oneDayDecorator instance is added back so its state carries over.
                    mCalendarView.addDecorators(new HighlightWeekendsDecorator(), oneDayDecorator);
                    mCalendarView.addDecorator(new EventDecorator(Color.parseColor("#24a5d0"), dates));


                    arrayList.clear();
                    for (int i = 0; i < getData.eventDataList.size(); i++) {

                        try {
                            Date date = serverDateFormat.parse(getData.eventDataList.get(i).event.date);
                            // Date and time are joined with a space to match serverDateTimeFormat;
                            // this full value is the sort key.
                            Date newDate = serverDateTimeFormat.parse(getData.eventDataList.get(i).event.date + " " + getData.eventDataList.get(i).event.time);
                            // Date.getYear() counts from 1900, hence the +1900, and both months
                            // are zero-based, so March is 2 on each side. If currentSelectDate is
                            // still null, this throws inside the try and the event is skipped.
                            if (currentSelectDate.getYear() == (date.getYear() + 1900) && currentSelectDate.getMonth() == date.getMonth()) {
                                model = new CalendarEventModel();
                                model.socialFeed = getData.eventDataList.get(i);
                                model.currentDate = newDate;
                                arrayList.add(model);
                                model = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Sorts with CalendarEventModel.compareTo, so the earliest date and time comes
                    // first.
                    Collections.sort(arrayList);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    };

    ArrayList<CalendarEventModel> arrayList = new ArrayList<>();
    ArrayList<CalendarDay> dates = new ArrayList<>();
    private OneDayDecorator oneDayDecorator = new OneDayDecorator();

    /**
     * These formatters are not thread-safe. They are used in onCreate, onMonthChanged and
     * onReceive, which registerReceiver without a handler runs on the main thread.
     */
    SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat serverTimeFormat = new SimpleDateFormat("HH:mm:ss");
    SimpleDateFormat serverDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("ONDESTROY");
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // which is swallowed here.
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_EVENT_UPDATE");
        try {
            // The receiver stays registered while the activity is paused, so updates are applied
            // until onDestroy.
            if (broadcastReceiver != null && !receiverRegistered) {
                registerReceiver(broadcastReceiver, filter);
                receiverRegistered = true;
            }
        } catch (Exception e) {
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the views are built
        // with the old theme.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_calendar);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mActionBarTitle = toolbar.findViewById(R.id.toolbar_title);
        mActionBarTitle.setText(getString(R.string.calander));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setActionBarTitle(null);

        isUserView = getIntent().getBooleanExtra("isUserView", false);

        // Inflated without a parent because the ListView adds it as a header.
        header = View.inflate(this, R.layout.header_event_calendar, null);

        mListView = (ListView) findViewById(R.id.listview);
        mCalendarView = header.findViewById(R.id.calendarView);
        mCalendarView.setOnDateChangedListener(this);
        mCalendarView.setOnMonthChangedListener(this);
        mCalendarView.setShowOtherDates(MaterialCalendarView.SHOW_OTHER_MONTHS);

        // Row taps are handled by the list's item click listener below.
        adapter = new CalendarEventAdapter(this, arrayList) {
            @Override
            public void onViewClick(int position) {

            }
        };


        // Before API 19 a header had to be added before setAdapter, so this order must stay.
        mListView.addHeaderView(header);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position - 1 skips the calendar header row
                try {
                    // The event itself is handed over through the shared application object; the
                    // intent carries only the name and the flag. Tapping the header gives position
                    // 0, so index -1 throws and the exception is swallowed, doing nothing.
                    getData.eventData = arrayList.get(position - 1).socialFeed;
                    Intent intent = new Intent(CalendarEventActivity.this, EventDetailActivity.class);
                    intent.putExtra("eventName", arrayList.get(position - 1).socialFeed.message);
                    intent.putExtra("isUserView", isUserView);
                    startActivity(intent);
                } catch (Exception ex) {
                }

            }
        });

        Calendar calendar = Calendar.getInstance();
        // Today is selected first; the calendar below is then reused to build the bounds.
        mCalendarView.setSelectedDate(calendar.getTime());

        // calendar.set keeps the current time of day, so the minimum is January 1 of this year at
        // the present clock time.
        calendar.set(calendar.get(Calendar.YEAR), Calendar.JANUARY, 1);
        mCalendarView.state().edit().setMinimumDate(calendar.getTime()).commit();

        calendar.set(2028, Calendar.DECEMBER, 31);
        // The upper bound is fixed, not relative to today.
        mCalendarView.state().edit().setMaximumDate(calendar.getTime()).commit();

        mCalendarView.addDecorators(
                new HighlightWeekendsDecorator(),
                oneDayDecorator
        );

        // The initial dots are built the same way as in the update receiver.
        dates.clear();

        for (int i = 0; i < getData.eventDataList.size(); i++) {
            try {
                Date date = serverDateFormat.parse(getData.eventDataList.get(i).event.date);
                CalendarDay day = new CalendarDay(date);
                dates.add(day);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mCalendarView.addDecorator(new EventDecorator(Color.parseColor("#24a5d0"), dates));

    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {

        // Stored so that an update broadcast can refilter the same month.
        currentSelectDate = date;
        arrayList.clear();

        for (int i = 0; i < getData.eventDataList.size(); i++) {

            try {
                Date serverDate = serverDateFormat.parse(getData.eventDataList.get(i).event.date);
                Date newDate = serverDateTimeFormat.parse(getData.eventDataList.get(i).event.date + " " + getData.eventDataList.get(i).event.time);
                // Events are kept only when both the year and the zero-based month match the
                // displayed month.
                if (date.getYear() == (serverDate.getYear() + 1900) && date.getMonth() == serverDate.getMonth()) {
                    model = new CalendarEventModel();
                    model.socialFeed = getData.eventDataList.get(i);
                    model.currentDate = newDate;
                    arrayList.add(model);
                    model = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Collections.sort(arrayList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Pairs a feed item with its parsed event date and time. Models are added only after both
     * parses succeed, so currentDate is non-null when compareTo runs.
     */
    public class CalendarEventModel implements Comparable<CalendarEventModel> {
        public JSocialFeed socialFeed;
        public Date currentDate;

        @Override
        public int compareTo(CalendarEventModel another) {
            return this.currentDate.compareTo(another.currentDate);
        }
    }


}
