/*
 * Turns a log timestamp into a label in a TextView. The constructor works out how many calendar
 * days back the time lies, and showTime uses that number to pick today's, yesterday's or full-date
 * text, while it formats the clock from its own argument. Passing showTime a different time than
 * the constructor would put one day's label next to another time's clock.
 */
package com.meldazo.lock.util;

import android.content.Context;
import android.widget.TextView;

import com.meldazo.lock.R;
import com.meldazo.lock.view.main.passcode.DateTextFormatter;

import java.util.Calendar;

/**
 * Shows a log time: "Today, 14:05" and "Yesterday, 14:05" for the last two days, else
 * "03/12/2024 14:05". The day is taken from the time given at construction.
 */
public class DateTimeConverter {
    private final Context context;
    private final int daysAgo;

    public DateTimeConverter(Context context, long time) {
        this.context = context;
        // Measured against the clock at construction, so a converter kept across midnight keeps
        // its old label.
        this.daysAgo = daysBetween(time, System.currentTimeMillis());
    }

    public void showTime(TextView textView, long time) {
        String clock = DateTextFormatter.formatMillis(time, "HH:mm");
        if (daysAgo == 0) {
            textView.setText(context.getString(R.string.log_time_today, clock));
        } else if (daysAgo == 1) {
            textView.setText(context.getString(R.string.log_time_yesterday, clock));
        } else {
            textView.setText(DateTextFormatter.formatMillis(time, "dd/MM/yyyy HH:mm"));
        }
    }

    /** 0 for today, 1 for yesterday, 2 for any other day. */
    private static int daysBetween(long time, long now) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        Calendar other = Calendar.getInstance();
        other.setTimeInMillis(now);
        // Compares calendar days, not 24-hour spans. For example, 23:50 yesterday against 00:10
        // today fails the first check, then matches after now steps back one day, giving 1. Future
        // times and anything older than yesterday give 2.
        for (int days = 0; days < 2; days++) {
            if (day.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                    && day.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR)) {
                return days;
            }
            other.add(Calendar.DAY_OF_YEAR, -1);
        }
        return 2;
    }
}
