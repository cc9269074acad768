/*
 * A fragment that lets the user pick a check-in and check-out date range on a calendar and an hour
 * for each, shown in four labels. The two Calendar fields are the shared state: calendar callbacks
 * replace their dates but keep their hours, and time-picker callbacks change only the hour. After
 * each change the labels are refreshed and both values go to the host's TimeRangeListener through
 * onTimesChanged. The process button calls onTimesConfirmed only when check-out is strictly later
 * than check-in, and otherwise shows a toast. The host context must implement TimeRangeListener,
 * which onAttach enforces.
 */
package com.meldazo.lock.view.main.passcode;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.archit.calendardaterangepicker.customviews.DateRangeCalendarView;
import com.meldazo.lock.R;
import com.meldazo.lock.model.Device;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

public class PasscodeTimeFragment extends Fragment implements View.OnClickListener, DateRangeCalendarView.CalendarListener {
	/**
	 * The listener receives these same instances. A later hour pick mutates them in place, while a
	 * date pick swaps in new clones.
	 */
	private Calendar checkInCalendar, checkOutCalendar, defaultCalendar;
	private TimePickerDialog timePickerDialog;
	/**
	 * Tags passed to showTimePicker that choose which calendar a picked hour is written to.
	 */
	private final int checkInIndex = 0, checkOutIndex = 1;
	private View rootView;
	private String tag = getClass().getSimpleName();
	private Button processButton;
	private DateRangeCalendarView calendarView;
	private TextView checkInDateText, checkInTimeText, checkOutDateText, checkOutTimeText;
	private ConstraintLayout checkInTimeLayout, checkOutTimeLayout;
	private TimeRangeListener listener;
	private Device device;
	
	
	/**
	 * All three views route to onClick, which dispatches by view id. The calendar view's listener
	 * is registered separately in initCalendars.
	 */
	private void bindClickListeners() {
		processButton.setOnClickListener(this);
		
		checkInTimeLayout.setOnClickListener(this);
		checkOutTimeLayout.setOnClickListener(this);
	}
	
	/**
	 * Called after every change so the four labels always match the two calendars.
	 */
	private void updateLabels() {
		checkInDateText.setText(DateTextFormatter.formatDate(checkInCalendar));
		checkInTimeText.setText(DateTextFormatter.formatTime(checkInCalendar));
		checkOutDateText.setText(DateTextFormatter.formatDate(checkOutCalendar));
		checkOutTimeText.setText(DateTextFormatter.formatTime(checkOutCalendar));
	}
	
	/**
	 * Both time layouts contain a view with the same id R.id.textView, so each text is looked up
	 * inside its own layout. Searching from rootView could return the check-in view for both.
	 */
	private void findViews() {
		processButton = (Button) rootView.findViewById(R.id.btn_process);
		calendarView = (DateRangeCalendarView) rootView.findViewById(R.id.calendar);
		
		checkInDateText = (TextView) rootView.findViewById(R.id.tv_check_in_date);
		checkInTimeLayout = (ConstraintLayout) rootView.findViewById(R.id.icl_check_in_time);
		checkInTimeText = (TextView) checkInTimeLayout.findViewById(R.id.textView);
		
		checkOutDateText = (TextView) rootView.findViewById(R.id.tv_check_out_date);
		checkOutTimeLayout = (ConstraintLayout) rootView.findViewById(R.id.icl_check_out_time);
		checkOutTimeText = (TextView) checkOutTimeLayout.findViewById(R.id.textView);
	}
	
	/**
	 * Strict comparison: for example, 10:00 to 10:00 on the same day gives false and is rejected.
	 */
	private boolean isEndAfterStart(Calendar start, Calendar end) {
		return end.getTimeInMillis() > start.getTimeInMillis();
	}
	
	/**
	 * Only fields that are still null are filled, so a repeated onCreateView on the same fragment
	 * keeps earlier picks. Minutes are zeroed because the picker edits hours only.
	 */
	private void initCalendars() {
		if (checkInCalendar == null) {
			checkInCalendar = (Calendar) Calendar.getInstance().clone();
			checkInCalendar.set(Calendar.MINUTE, 0);
		}
		if (checkOutCalendar == null) {
			checkOutCalendar = (Calendar) Calendar.getInstance().clone();
			checkOutCalendar.set(Calendar.MINUTE, 0);
		}
		if (defaultCalendar == null) {
			defaultCalendar = (Calendar) Calendar.getInstance().clone();
			defaultCalendar.set(Calendar.MINUTE, 0);
		}
		calendarView.setCalendarListener(this);
	}
	
	/**
	 * Shows time picker dialog
	 *
	 * @param calendarType either picker For start or end time
	 */
	private void showTimePicker(int calendarType) {
		// Only the hour is written, into the calendar chosen by calendarType, and the minute and
		// second arguments are ignored. The dialog opens at that calendar's current hour with
		// minute 0, in 12-hour mode.
		timePickerDialog = TimePickerDialog.newInstance((view, hourOfDay, minute, second) -> {
			Calendar selectedCalendar = calendarType == checkInIndex ? checkInCalendar : checkOutCalendar;
			selectedCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			updateLabels();
			listener.onTimesChanged(checkInCalendar, checkOutCalendar);
		}, calendarType == checkInIndex ? checkInCalendar.get(Calendar.HOUR_OF_DAY) : checkOutCalendar
				.get(Calendar.HOUR_OF_DAY), 0, false);
		// With minutes and seconds disabled the user can choose only an hour, matching the
		// hour-only write in the callback.
		timePickerDialog.enableMinutes(false);
		timePickerDialog.enableSeconds(false);
		// Shown through the activity's framework FragmentManager, not this fragment's support one.
		timePickerDialog.show(getActivity().getFragmentManager(), "TimePickerDialog");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(tag, "onResume: lifecycle");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// findViews must run first because initCalendars uses calendarView and updateLabels uses
		// the text views.
		rootView = inflater.inflate(R.layout.fragment_passcode_time, container, false);
		findViews();
		initCalendars();
		updateLabels();
		bindClickListeners();
		Log.d(tag, "onCreateView: lifecycle");
		return rootView;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Failing here at attach time means later listener calls can assume a host, until onDetach
		// clears it.
		if (context instanceof TimeRangeListener) {
			listener = (TimeRangeListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement OnTimeFragmentListener");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// device stays null when the fragment was created without arguments.
		if (getArguments() != null)
			device = getArguments().getParcelable(GenPasscodeActivity.EXTRA_DEVICE);
		Log.d(tag, "onCreate: lifecycle");
	}
	
	@Override
	public void onFirstDateSelected(Calendar day) {
		// Hours are read before the fields are replaced. For example, with check-in 9 and
		// check-out 18, picking a day makes both that day at 9:00 and 18:00, which passes the
		// end-after-start check. Smaller fields come from the clone of day.
		int checkInHours = checkInCalendar.get(Calendar.HOUR_OF_DAY);
		int checkOutHours = checkOutCalendar.get(Calendar.HOUR_OF_DAY);
		checkInCalendar = (Calendar) day.clone();
		checkInCalendar.set(Calendar.HOUR_OF_DAY, checkInHours);
		checkOutCalendar = (Calendar) day.clone();
		checkOutCalendar.set(Calendar.HOUR_OF_DAY, checkOutHours);
		updateLabels();
		listener.onTimesChanged(checkInCalendar, checkOutCalendar);
	}
	
	@Override
	public void onDateRangeSelected(Calendar start, Calendar end) {
		// Same hour carry-over as onFirstDateSelected, but start and end now come from the two
		// ends of the range.
		int checkInHours = checkInCalendar.get(Calendar.HOUR_OF_DAY);
		int checkOutHours = checkOutCalendar.get(Calendar.HOUR_OF_DAY);
		checkInCalendar = (Calendar) start.clone();
		checkInCalendar.set(Calendar.HOUR_OF_DAY, checkInHours);
		checkOutCalendar = (Calendar) end.clone();
		checkOutCalendar.set(Calendar.HOUR_OF_DAY, checkOutHours);
		updateLabels();
		listener.onTimesChanged(checkInCalendar, checkOutCalendar);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the host is not held after detach. onClick checks for null before using it.
		listener = null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_process:
				if (listener != null) {
					// An equal or earlier check-out is not confirmed. The user gets a toast and
					// the values stay as they are.
					if (isEndAfterStart(checkInCalendar, checkOutCalendar)) {
						listener.onTimesConfirmed(checkInCalendar, checkOutCalendar);
					} else {
						Toast.makeText(getActivity(), R.string.check_time_valid, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.icl_check_in_time:
				showTimePicker(checkInIndex);
				break;
			case R.id.icl_check_out_time:
				showTimePicker(checkOutIndex);
				break;
		}
	}
	
	/**
	 * onTimesChanged fires on every date or hour edit, and onTimesConfirmed only on a valid
	 * process click.
	 */
	public interface TimeRangeListener {
		void onTimesConfirmed(Calendar start, Calendar end);
		void onTimesChanged(Calendar start, Calendar end);
	}
}
