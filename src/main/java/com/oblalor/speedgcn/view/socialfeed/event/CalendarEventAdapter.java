/*
 * Abstract list adapter for the calendar screen's event rows, showing the day of month with an
 * English ordinal suffix, the time as hours and minutes, and the feed message as the title. It
 * reads each CalendarEventModel's raw event date and time strings and re-parses them with its own
 * formatters. If either parse fails, the date, suffix and time fields are blanked. Subclasses must
 * supply onViewClick.
 */
package com.oblalor.speedgcn.view.socialfeed.event;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public abstract class CalendarEventAdapter extends ArrayAdapter<CalendarEventActivity.CalendarEventModel> {
    Context context;
    private LayoutInflater mInflater;
    SaveData saveData;
    MyApplication getData;

    /**
     * "dd" always gives two digits, and the suffix switch depends on that zero padding.
     */
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd");
    SimpleDateFormat displayTimeFormat = new SimpleDateFormat("HH:mm");
    SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat serverTimeFormat = new SimpleDateFormat("HH:mm:ss");

    public CalendarEventAdapter(Context context, ArrayList<CalendarEventActivity.CalendarEventModel> calendarEventModels) {
        super(context, 0, calendarEventModels);
        this.context = context;
        saveData = new SaveData(context);
        // The context must be an Activity, or this cast throws ClassCastException.
        mInflater = ((Activity) context).getLayoutInflater();
        getData = (MyApplication) context.getApplicationContext();

    }

    /**
     * Subclass hook for a click on the row at this position.
     */
    public abstract void onViewClick(int position);

    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        ViewHolder holder;
        // Reuses a row only when it carries a holder tag; otherwise a new row is inflated.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_event_calendar, null);

            holder.mDate = convertView.findViewById(R.id.date);
            holder.mTime = convertView.findViewById(R.id.time);
            holder.mTitle = convertView.findViewById(R.id.title);
            holder.mTH = convertView.findViewById(R.id.th);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CalendarEventActivity.CalendarEventModel model = getItem(position);

        // The title is set before parsing, so it shows even when the date or time is malformed.
        holder.mTitle.setText(model.socialFeed.message);

        try {
            Date serverDate = serverDateFormat.parse(model.socialFeed.event.date);
            // Parsed separately and then formatted as HH:mm, so "14:05:30" is shown as "14:05".
            Date serverTime = serverTimeFormat.parse(model.socialFeed.event.time);

            holder.mDate.setText(displayDateFormat.format(serverDate));

            // ordinal suffix for the day of month
            switch (displayDateFormat.format(serverDate)) {
                case "01":
                case "21":
                case "31":
                    holder.mTH.setText("ST");
                    break;
                case "02":
                case "22":
                    holder.mTH.setText("ND");
                    break;
                case "03":
                case "23":
                    holder.mTH.setText("RD");
                    break;
                default:
                    holder.mTH.setText("TH");
                    break;
            }

            holder.mTime.setText(displayTimeFormat.format(serverTime));

        } catch (Exception e) {
            // All three fields are cleared so a recycled row never keeps the previous event's date
            // or time.
            e.printStackTrace();
            holder.mDate.setText("");
            holder.mTH.setText("");
            holder.mTime.setText("");
        }

        return convertView;
    }


    private static class ViewHolder {
        TextView mDate;
        TextView mTH;
        TextView mTime;
        TextView mTitle;
    }
}
