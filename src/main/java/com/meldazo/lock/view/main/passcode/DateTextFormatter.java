/*
 * Turns times into display text. formatMillis builds a new formatter for each pattern, formatDate
 * reuses one shared day-month-year formatter, and formatTime uses Android's DateFormat with an
 * hour-and-marker pattern.
 */
package com.meldazo.lock.view.main.passcode;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateTextFormatter {

    private static String TIME_FORMAT = "hh a";
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

    public static String formatMillis(long millis, String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        return formatter.format(millis);
    }

    public static String formatDate(Calendar calendar) {
        return DATE_FORMAT.format(calendar.getTime());
    }

    /**
     * The "hh a" pattern gives a 12-hour hour and an AM/PM marker, so 14:30 shows as "02 PM".
     * String.valueOf turns DateFormat's CharSequence into a String.
     */
    public static String formatTime(Calendar calendar) {
        return String.valueOf(DateFormat.format(TIME_FORMAT, calendar.getTime()));
    }
}
