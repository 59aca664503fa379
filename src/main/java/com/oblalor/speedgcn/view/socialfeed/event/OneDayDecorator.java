package com.oblalor.speedgcn.view.socialfeed.event;

import android.graphics.Typeface;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Date;

/**
 * Marks a single day of the event calendar (today unless told otherwise) with bold, slightly
 * larger numbers.
 */
public class OneDayDecorator implements DayViewDecorator {

    private CalendarDay day;

    public OneDayDecorator() {
        day = CalendarDay.today();
    }

    @Override
    public boolean shouldDecorate(CalendarDay calendarDay) {
        return day != null && day.equals(calendarDay);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new StyleSpan(Typeface.BOLD));
        view.addSpan(new RelativeSizeSpan(1.3f));
    }

    /**
     * Moves the mark to another day; the calendar must then invalidateDecorators().
     */
    public void setDate(Date date) {
        this.day = CalendarDay.from(date);
    }
}
