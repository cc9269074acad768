/*
 * Shows the outcome of a booking: the formatted passcode, the booking link and the
 * check-in/check-out range, with controls to share the booking or copy its link. The host pushes
 * data in through showBooking and showDateRange, which store their values and draw them if the
 * views exist. onCreateView later draws whatever was stored. Until a range is set, both ends
 * default to the current hour.
 */
package com.meldazo.lock.view.main.passcode;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.meldazo.lock.R;
import com.meldazo.lock.model.Booking;
import com.meldazo.lock.model.Device;
import com.meldazo.lock.util.BookingSharer;
import com.meldazo.lock.util.PasscodeFormatter;

import java.util.Calendar;

public class PasscodeShareFragment extends Fragment implements View.OnClickListener {

    /**
     * Used only to tag the lifecycle log lines.
     */
    private final String tag = getClass().getSimpleName();

    private View rootView;

    private Button shareButton;

    private TextView passcodeView;
    private TextView linkPasscodeView;

    private TextView checkInDateView;
    private TextView checkInTimeView;
    private TextView checkOutDateView;
    private TextView checkOutTimeView;

    private Booking booking;

    private Calendar checkIn;
    private Calendar checkOut;

    private Device device;

    public PasscodeShareFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_passcode_share, container, false);
        bindViews();
        // Runs before the redraw below, so a range that was never set shows as the current hour
        // rather than failing inside the formatter.
        setupDefaults();
        // Redraws any range and booking that showDateRange and showBooking stored before the views
        // existed.
        showDateRange(checkIn, checkOut);
        if (booking != null)
            showBooking(booking);
        bindClickListeners();
        Log.d(tag, "onCreateView: lifecycle");
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            device = getArguments().getParcelable(GenPasscodeActivity.EXTRA_DEVICE);
        }
        Log.d(tag, "onCreate: lifecycle");
    }

    private void bindClickListeners() {
        shareButton.setOnClickListener(this);
        linkPasscodeView.setOnClickListener(this);
    }

    private void shareBooking() {
        // getActivity is null once the fragment is detached, and sharing needs it.
        if (getActivity() == null) return;
        BookingSharer.share(getActivity(), booking);
    }

    private void bindViews() {
        shareButton = (Button) rootView.findViewById(R.id.btn_share);

        checkInDateView = (TextView) rootView.findViewById(R.id.tv_check_in_date);
        checkInTimeView = (TextView) rootView.findViewById(R.id.tv_check_in_time);
        checkOutDateView = (TextView) rootView.findViewById(R.id.tv_check_out_date);
        checkOutTimeView = (TextView) rootView.findViewById(R.id.tv_check_out_time);

        passcodeView = (TextView) rootView.findViewById(R.id.tv_passcode);
        linkPasscodeView = (TextView) rootView.findViewById(R.id.tv_link_passcode);
    }

    private void setupDefaults() {
        // Now with the minutes zeroed, so 09:45:10 becomes 09:00:10 for both ends until
        // showDateRange supplies a real range.
        if (checkIn == null) {
            Calendar now = (Calendar) Calendar.getInstance().clone();
            now.set(Calendar.MINUTE, 0);
            checkIn = now;
        }
        if (checkOut == null) {
            Calendar now = (Calendar) Calendar.getInstance().clone();
            now.set(Calendar.MINUTE, 0);
            checkOut = now;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(tag, "onResume: lifecycle");
    }

    /**
     * The booking is kept even if the views are not built yet. The caught NullPointerException
     * then leaves the text empty until onCreateView draws it.
     */
    public void showBooking(Booking booking) {
        this.booking = booking;
        try {
            // The passcode is shown through PasscodeFormatter. The link is placed into an HTML
            // string resource and rendered with Html.fromHtml, so the view shows markup rather
            // than raw tags.
            passcodeView.setText(PasscodeFormatter.format(booking.getPasscode()));
            linkPasscodeView.setText(Html.fromHtml(getString(R.string.fragment_passcode_share_passcode_html, booking.getLink())));
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the range first, then draws it when the views exist; a range stored earlier is drawn
     * by onCreateView.
     */
    public void showDateRange(Calendar checkIn, Calendar checkOut) {
        this.checkIn = checkIn;
        this.checkOut = checkOut;
        try {
            checkInDateView.setText(DateTextFormatter.formatDate(checkIn));
            checkInTimeView.setText(DateTextFormatter.formatTime(checkIn));
            checkOutDateView.setText(DateTextFormatter.formatDate(checkOut));
            checkOutTimeView.setText(DateTextFormatter.formatTime(checkOut));
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_share:
                // Without a booking, the share button does nothing.
                if (booking != null) {
                    shareBooking();
                }
                break;
            case R.id.tv_link_passcode:
                // Like sharing, copying the link is a no-op until a booking has been set.
                if (booking == null) break;
                ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip holds only the plain link text, under the label "text".
                ClipData clipData = ClipData.newPlainText("text", booking.getLink());
                assert clipboardManager != null;
                clipboardManager.setPrimaryClip(clipData);
                // Confirms the copy, since copying has no other visible effect.
                Toast.makeText(getActivity(), R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
