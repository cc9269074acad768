// Stand-in for the calendar date-range picker's DateRangeCalendarView (com.archit.calendardaterangepicker,
// not served here); this is a stand-in, not the library: one month with arrows to the next and previous,
// the first tapped day starts a range and the second ends it.
package com.archit.calendardaterangepicker.customviews;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

public class DateRangeCalendarView extends LinearLayout {

    public interface CalendarListener {
        void onFirstDateSelected(Calendar startDate);

        void onDateRangeSelected(Calendar startDate, Calendar endDate);
    }

    private final Calendar month = Calendar.getInstance();
    private final TextView title;
    private final GridLayout days;
    private Calendar start, end;
    private CalendarListener listener;

    public DateRangeCalendarView(Context context, AttributeSet attrs) {
        // The attrs only reach LinearLayout here, and the range colour is fixed; the library reads
        // its own styling attributes, such as colours and fonts, from them.
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.addView(arrow("<", -1));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(arrow(">", 1));
        addView(header);
        days = new GridLayout(context);
        days.setColumnCount(7);
        addView(days, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        month.set(Calendar.DAY_OF_MONTH, 1);
        for (int field : new int[]{Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND}) {
            month.set(field, 0);
        }
        showMonth();
    }

    public void setCalendarListener(CalendarListener listener) {
        this.listener = listener;
    }

    private TextView arrow(String text, int step) {
        TextView view = cell(text);
        view.setOnClickListener(v -> {
            month.add(Calendar.MONTH, step);
            showMonth();
        });
        return view;
    }

    private TextView cell(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(16, 16, 16, 16);
        return view;
    }

    private void showMonth() {
        title.setText(DateFormat.format("MMMM yyyy", month));
        days.removeAllViews();
        int blanks = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
        for (int i = 0; i < blanks; i++) {
            days.addView(cell(""), cellParams());
        }
        for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            Calendar day = (Calendar) month.clone();
            day.set(Calendar.DAY_OF_MONTH, d);
            TextView view = cell(String.valueOf(d));
            if (start != null && !day.before(start) && !day.after(end == null ? start : end)) {
                view.setBackgroundColor(Color.parseColor("#1E88E5"));
                view.setTextColor(Color.WHITE);
            }
            view.setOnClickListener(v -> select(day));
            days.addView(view, cellParams());
        }
    }

    private GridLayout.LayoutParams cellParams() {
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
        params.width = 0;
        return params;
    }

    private void select(Calendar day) {
        if (start == null || end != null) {
            start = day;
            end = null;
            showMonth();
            if (listener != null) listener.onFirstDateSelected((Calendar) day.clone());
        } else {
            end = day.before(start) ? start : day;
            start = day.before(start) ? day : start;
            showMonth();
            if (listener != null) listener.onDateRangeSelected((Calendar) start.clone(), (Calendar) end.clone());
        }
    }
}
