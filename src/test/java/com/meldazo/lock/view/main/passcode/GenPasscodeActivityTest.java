/*
 * Drives GenPasscodeActivity through Robolectric, from picking dates on the time page and filling
 * in the info page to confirming creation. It then checks the booking the server received, what
 * BookingDao stored, the share page and the result handed back to the caller. One PasscodeServer,
 * started once for the class, serves every test. Tests that stop it restart it on the same port in
 * a finally block, so later tests and stopServer still find it. The view helpers look pages up by
 * fragment class in the current activity, so each test first calls open or toInfoPage to set
 * controller and activity. waitUntil polls and idles the main looper so that work finishing on
 * another thread can post its results back before the assertions run.
 */
package com.meldazo.lock.view.main.passcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meldazo.lock.R;
import com.meldazo.lock.dao.BookingDao;
import com.meldazo.lock.model.Booking;
import com.meldazo.lock.model.Device;
import com.meldazo.lock.sim.PasscodeServer;
import com.meldazo.lock.util.PasscodeFormatter;
import com.meldazo.lock.view.custom.CustomDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The passcode job from GenPasscodeActivity (DEVICE_PARAM) against the passcode server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GenPasscodeActivityTest {
    /**
     * Put into the Device extra by open(), then expected as the stored booking's device id and
     * used to look up bookings by device.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    /**
     * Static so that one server lives across all tests; the tests that stop it reassign this field
     * with a server on the same port.
     */
    private static PasscodeServer server;
    /**
     * Set by open(); the recreate test replaces activity with the new instance taken from this
     * controller.
     */
    private ActivityController<GenPasscodeActivity> controller;
    private GenPasscodeActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test, so every test shares the bookings list this server collects.
        server = PasscodeServer.startForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Covers the whole path: create, check the stored data, copy the link, share it, leave with a
     * result, then reopen to find the saved room info offered again.
     */
    @Test
    public void createsSharesAndReturnsBooking() throws Exception {
        toInfoPage();
        type(R.id.edt_name, "Ann");
        type(R.id.edt_room_name, "Room 7");
        ((CheckBox) view(PasscodeInfoFragment.class, R.id.cb_save_room_info)).setChecked(true);
        createPasscode();
        // The share page appears only after the server has answered, so the test polls rather than
        // asserting at once.
        waitUntil(() -> shown(PasscodeShareFragment.class));

        // The last entry the server received is the booking just made; its booking_id is the key
        // for the local lookup.
        JsonObject sent = server.bookings().get(server.bookings().size() - 1);
        Booking saved = BookingDao.getInstance().findByBookingId(sent.get("booking_id").getAsString());
        assertEquals("Ann", saved.getGuest_name());
        assertEquals(MAC, saved.getDevice_id());
        assertEquals(sent.get("passcode").getAsLong(), saved.getPasscode());
        // Days 10 and 12, tapped in toInfoPage, must come back as the check-in and check-out day
        // of the month.
        Calendar checkIn = Calendar.getInstance();
        checkIn.setTimeInMillis(saved.getStart_time());
        assertEquals(10, checkIn.get(Calendar.DAY_OF_MONTH));
        Calendar checkOut = Calendar.getInstance();
        checkOut.setTimeInMillis(saved.getEnd_time());
        assertEquals(12, checkOut.get(Calendar.DAY_OF_MONTH));
        // The passcode is shown through PasscodeFormatter, so the expected text is formatted the
        // same way before comparing.
        assertEquals(PasscodeFormatter.format(saved.getPasscode()), text(PasscodeShareFragment.class, R.id.tv_passcode));
        assertEquals(DateTextFormatter.formatDate(checkIn), text(PasscodeShareFragment.class, R.id.tv_check_in_date));

        // Tapping the link text copies the booking's link to the clipboard as the first item of
        // the primary clip.
        view(PasscodeShareFragment.class, R.id.tv_link_passcode).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(saved.getLink(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        view(PasscodeShareFragment.class, R.id.btn_share).performClick();
        // Share starts a chooser; the ACTION_SEND intent it wraps is read from EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(saved.getLink()));

        // Waiting 2100 ms after the first press means the second press does not finish the
        // activity, while a third press made straight after it does; the test depends on this
        // timing.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // On finishing, the activity sets RESULT_OK and returns the booking under EXTRA_BOOKING,
        // matched here by booking id.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Booking returned = shadowOf(activity).getResultIntent().getParcelableExtra(GenPasscodeActivity.EXTRA_BOOKING);
        assertEquals(saved.getBooking_id(), returned.getBooking_id());

        open(); // the saved room information is offered again for this lock
        assertEquals("Room 7", text(PasscodeInfoFragment.class, R.id.edt_room_name));
    }

    /**
     * With one day tapped, start and end share the same date and hour, so the page must refuse
     * with a toast. With 14:00 to 10:00 it must refuse again. With 14:00 to 16:00 it passes to the
     * info page.
     */
    @Test
    public void timePageRefusesEndNotAfterStart() {
        open();
        tapDay(10); // one day: both ends on it, same hour
        // Toasts are counted from this snapshot, so only the toasts this test causes are compared.
        int toasts = ShadowToast.shownToastCount();
        view(PasscodeTimeFragment.class, R.id.btn_process).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.check_time_valid), ShadowToast.getTextOfLatestToast());
        assertFalse(shown(PasscodeInfoFragment.class));

        pickHour(R.id.icl_check_in_time, 14);
        pickHour(R.id.icl_check_out_time, 10);
        view(PasscodeTimeFragment.class, R.id.btn_process).performClick();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertFalse(shown(PasscodeInfoFragment.class));

        pickHour(R.id.icl_check_out_time, 16);
        view(PasscodeTimeFragment.class, R.id.btn_process).performClick();
        // The switch to the info page is posted, so the looper is idled before checking which page
        // is shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(PasscodeInfoFragment.class));
        // The info page must show the same check-out date the time page ended with.
        assertEquals(text(PasscodeTimeFragment.class, R.id.tv_check_out_date), text(PasscodeInfoFragment.class, R.id.tv_check_out_date));
    }

    /**
     * Checks the order of refusals on the info page: empty name, then empty room, then no network,
     * then a server that cannot be reached. None of them may leave the page or store a booking.
     */
    @Test
    public void infoPageNeedsNameRoomNetworkAndServer() throws Exception {
        toInfoPage();
        view(PasscodeInfoFragment.class, R.id.btn_create_passcode).performClick();
        assertEquals(activity.getString(R.string.fragment_passcode_info_guest_name_not_empty), ShadowToast.getTextOfLatestToast());
        type(R.id.edt_name, "Bob");
        view(PasscodeInfoFragment.class, R.id.btn_create_passcode).performClick();
        assertEquals(activity.getString(R.string.fragment_passcode_info_room_name_not_empty), ShadowToast.getTextOfLatestToast());
        // A missing room name also leaves the room info section expanded.
        assertEquals(View.VISIBLE, view(PasscodeInfoFragment.class, R.id.ctl_room_info_expand).getVisibility());
        type(R.id.edt_room_name, "Room 9");

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be restored after the offline case.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        view(PasscodeInfoFragment.class, R.id.btn_create_passcode).performClick();
        assertEquals(activity.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(online);

        // The port is remembered so the restart in finally listens where the app already sends its
        // requests.
        int port = server.port();
        server.stop(); // unreachable: the service answers null
        try {
            createPasscode();
            String error = activity.getString(R.string.create_passcode_error);
            waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(shown(PasscodeInfoFragment.class));
            // A failed request must leave no booking stored for this lock.
            assertTrue(BookingDao.getInstance().findByDeviceId(MAC).isEmpty());
        } finally {
            server = PasscodeServer.start(port);
        }
    }

    /**
     * The server is swapped for a socket that accepts connections into its backlog of 5 but never
     * answers. The page is destroyed while the request waits. The request may then fail only after
     * the page is gone, and the test just requires the loading dialog to end up hidden.
     */
    @Test
    public void failureAfterLeavingThePageIsDropped() throws Exception {
        toInfoPage();
        type(R.id.edt_name, "Cy");
        type(R.id.edt_room_name, "Room 3");
        int port = server.port();
        server.stop();
        // Bound to loopback on the freed port; closing it at the end of this block is what makes
        // the pending request fail.
        try (ServerSocket silent = new ServerSocket(port, 5, InetAddress.getLoopbackAddress())) {
            createPasscode(); // the request waits on a server that never answers
            controller.pause().stop().destroy();
        } // closed: the request fails after the page is gone
        // Taken after the confirm button, so this is the latest dialog shown for the pending
        // request.
        Dialog loading = ShadowDialog.getLatestDialog();
        try {
            waitUntil(() -> !loading.isShowing());
        } finally {
            server = PasscodeServer.start(port);
        }
    }

    /**
     * After recreate, restored pages must not be added twice: exactly three fragments sit in
     * fragment_container, and the time page is shown again with the info page hidden.
     */
    @Test
    public void recreatedActivityStartsOverWithOneSetOfPages() {
        toInfoPage();
        controller.recreate();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Only fragments in fragment_container are counted, which leaves out any other fragments
        // the manager holds.
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments().stream()
                .filter(page -> page.getId() == R.id.fragment_container).collect(Collectors.toList());
        assertEquals(3, pages.size());
        assertTrue(shown(PasscodeTimeFragment.class));
        assertFalse(shown(PasscodeInfoFragment.class));
    }

    /**
     * setup() runs the activity from create through resume, so its pages exist before any view
     * lookup.
     */
    private void open() {
        Device device = new Device("account1", MAC, 1, "Front door", 123456, "SN-0042", "1.6.0", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenPasscodeActivity.class)
                .putExtra(GenPasscodeActivity.EXTRA_DEVICE, device);
        controller = Robolectric.buildActivity(GenPasscodeActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * Tapping day 10 and then day 12 picks a range with the end after the start, so the time page
     * lets the flow through.
     */
    private void toInfoPage() {
        open();
        tapDay(10);
        tapDay(12);
        view(PasscodeTimeFragment.class, R.id.btn_process).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(PasscodeInfoFragment.class));
    }

    /**
     * Creating the passcode opens a CustomDialog first; only its positive button sends the
     * request.
     */
    private void createPasscode() {
        view(PasscodeInfoFragment.class, R.id.btn_create_passcode).performClick();
        CustomDialog confirm = (CustomDialog) ShadowDialog.getLatestDialog();
        confirm.getContentView().findViewById(R.id.tv_dialog_button_positive).performClick();
    }

    /**
     * Child 1 of the calendar holds the day cells. Every cell whose text equals the day number is
     * clicked, not just the first one found.
     */
    private void tapDay(int day) {
        ViewGroup days = (ViewGroup) ((ViewGroup) view(PasscodeTimeFragment.class, R.id.calendar)).getChildAt(1);
        for (int i = 0; i < days.getChildCount(); i++) {
            if (((TextView) days.getChildAt(i)).getText().toString().equals(String.valueOf(day))) {
                days.getChildAt(i).performClick();
            }
        }
    }

    /**
     * The time picker lives in the framework fragment manager, not the support one. Pending
     * transactions are run so that the tag lookup finds it. The listener is then called directly
     * with minute 0 and second 0, and the picker is dismissed.
     */
    private void pickHour(int include, int hour) {
        view(PasscodeTimeFragment.class, include).performClick();
        activity.getFragmentManager().executePendingTransactions();
        TimePickerDialog picker = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("TimePickerDialog");
        picker.getOnTimeSetListener().onTimeSet(picker, hour, 0, 0);
        picker.dismiss();
    }

    private void type(int id, String text) {
        ((TextView) view(PasscodeInfoFragment.class, id)).setText(text);
    }

    private String text(Class<? extends Fragment> page, int id) {
        return ((TextView) view(page, id)).getText().toString();
    }

    /**
     * Views are found inside the page's own view, so ids shared by several pages, such as
     * tv_check_out_date, resolve per page.
     */
    private View view(Class<? extends Fragment> page, int id) {
        return fragment(page).getView().findViewById(id);
    }

    /**
     * Pages are hidden and shown rather than replaced, so visibility is read from isHidden.
     */
    private boolean shown(Class<? extends Fragment> page) {
        return !fragment(page).isHidden();
    }

    /**
     * Returns the first fragment of the class and fails with the class name if there is none.
     */
    private Fragment fragment(Class<? extends Fragment> page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) return fragment;
        }
        throw new AssertionError(page.getSimpleName());
    }

    /**
     * Polls up to 400 times with 25 ms sleeps, about 10 s in all, and idles the main looper each
     * round. The final assert fails if the condition still does not hold.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
