/*
 * Builds a plain-text message for one booking from a string resource and sends it through
 * Android's share sheet.
 */
package com.meldazo.lock.util;

import android.app.Activity;
import android.content.Intent;

import com.meldazo.lock.R;
import com.meldazo.lock.model.Booking;
import com.meldazo.lock.view.main.passcode.DateTextFormatter;

public class BookingSharer {

    /**
     * Day, short month name and year, then a 12-hour clock hour with an AM/PM marker; minutes are
     * not shown.
     */
    private static final String DATE_TIME_FORMAT = "dd MMM yyyy, hh a";

    /**
     * Sends the booking's guest, room, dates, passcode, Wi-Fi and link as plain text through the share sheet.
     */
    public static void share(Activity activity, Booking booking) {
        // The arguments fill share_booking_text's placeholders in this order, so reordering them
        // here or in the resource swaps the fields in the message.
        String text = activity.getString(R.string.share_booking_text, booking.getGuest_name(),
                booking.getRoom_name(), booking.getRoom_address(),
                DateTextFormatter.formatMillis(booking.getStart_time(), DATE_TIME_FORMAT),
                DateTextFormatter.formatMillis(booking.getEnd_time(), DATE_TIME_FORMAT),
                PasscodeFormatter.format(booking.getPasscode()),
                booking.getRoom_wifi_name(), booking.getRoom_wifi_password(),
                booking.getRoom_hotline(), booking.getLink());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_booking_title)));
    }
}
