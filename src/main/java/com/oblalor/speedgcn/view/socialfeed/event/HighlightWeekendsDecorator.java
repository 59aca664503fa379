/*
 * Shades each calendar day that falls on a Saturday or Sunday by giving it the same background
 * drawable.
 */
package com.oblalor.speedgcn.view.socialfeed.event;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Calendar;

/**
 * Shades Saturdays and Sundays of the event calendar with a light background.
 */
public class HighlightWeekendsDecorator implements DayViewDecorator {

    /**
     * One Calendar reused for every check; shouldDecorate overwrites its date each time, so
     * nothing carries over from one day to the next.
     */
    private final Calendar calendar = Calendar.getInstance();
    private final Drawable highlightDrawable;

    public HighlightWeekendsDecorator() {
        // Built once here and handed to every weekend day, instead of one drawable per cell.
        highlightDrawable = new ColorDrawable(Color.parseColor("#1424a5d0"));
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        day.copyTo(calendar);
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        return weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(highlightDrawable);
    }
}
