/*
 * Runs a three-page flow that creates a passcode booking for one device: a time page, an info page
 * and a share page. All three pages sit in one container and are switched by hiding and showing
 * them. The device comes from the launching intent and is handed to every page as arguments. Page
 * callbacks move forward (confirmed times lead to info, a created booking leads to share), and
 * onTimesChanged copies the chosen range into the other two pages. An intent that asks to share an
 * existing booking jumps straight to the share page. Every finish returns the current booking,
 * which may be null, as the result.
 */
package com.meldazo.lock.view.main.passcode;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Toast;

import com.meldazo.lock.R;
import com.meldazo.lock.constants.PageType;
import com.meldazo.lock.model.Booking;
import com.meldazo.lock.model.Device;
import com.meldazo.lock.view.activity.BaseActivity;

import java.util.Calendar;

public class GenPasscodeActivity extends BaseActivity implements PasscodeInfoFragment.OnBookingCreatedListener, PasscodeTimeFragment.TimeRangeListener {

    public static String EXTRA_DEVICE = "DEVICE_PARAM";
    public static String EXTRA_BOOKING = "BOOKING_PARAM";

    /**
     * When EXTRA_ACTION holds this value, onStart shows the booking from EXTRA_BOOKING on the
     * share page.
     */
    public static String ACTION_SHARE = "ACTION_SHARE";
    public static String EXTRA_ACTION = "ACTION";

    public static int RESULT_CODE_FAILED = 1;

    /**
     * Equal to RESULT_OK, so a caller that checks for RESULT_OK receives the booking extra.
     */
    public static int RESULT_CODE_BOOKING = RESULT_OK;

    private Device device;
    private Booking booking;

    private PasscodeTimeFragment dateTimeFragment;
    private PasscodeInfoFragment infoFragment;
    private PasscodeShareFragment shareFragment;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    private int currentPage = 0; // 0 - date time, 1 - info, 2 - share

    /**
     * Set by the first back press on the share page. A second press within 2000 ms finishes;
     * otherwise a delayed task clears it.
     */
    boolean exitPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyForwardTransition();
        setContentView(R.layout.activity_gen_passcode);
        Log.d(tag, "onCreate: lifecycle");
        Intent intent = getIntent();
        // Returns before any toolbar or page setup.
        if (intent == null) {
            return;
        }
        // May be null if the extra is missing; it is passed on to the pages as it is.
        device = intent.getParcelableExtra(EXTRA_DEVICE);

        setupToolbar();
        initViews();
        // Must run after device is read, because passDeviceArguments bundles it for the pages.
        initPages();
        initListeners();
    }

    protected void applyBackTransition() {
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    protected void applyForwardTransition() {
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d(tag, "onResume: lifecycle");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate, so the pages exist here. It also runs on each later start,
        // and each time it shows the intent's booking on page 2 again.
        handleShareIntent();
    }

    /**
     * Shows only the requested page and hides the other two in one transaction. Going to 0 slides
     * right only when coming from page 1. Page 1 always slides left. Page 2 slides only when
     * coming from page 1, so the direct jump from a share intent has no animation. Any other index
     * commits an empty transaction and leaves currentPage unchanged.
     */
    private void showPage(int pageIndex) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (pageIndex == 0) { // date time
            if (currentPage == 1) {
                transaction.setCustomAnimations(R.anim.right_in, R.anim.right_out);
            }
            transaction.hide(infoFragment);
            transaction.hide(shareFragment);
            transaction.show(dateTimeFragment);
            currentPage = 0;
        } else if (pageIndex == 1) { // info
            transaction.setCustomAnimations(R.anim.left_in, R.anim.left_out);
            transaction.hide(dateTimeFragment);
            transaction.hide(shareFragment);
            transaction.show(infoFragment);
            currentPage = 1;
        } else if (pageIndex == 2) { // share
            if (currentPage == 1) {
                transaction.setCustomAnimations(R.anim.left_in, R.anim.left_out);
            }
            transaction.hide(dateTimeFragment);
            transaction.hide(infoFragment);
            transaction.show(shareFragment);
            currentPage = 2;
        }
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Back on the share page needs two presses. Back on the first page finishes. Back on the
        // info page goes to the times page.
        if (currentPage == 2) {
            if (exitPending) {
                finish();
                return;
            }
            exitPending = true;
            Toast.makeText(this, R.string.please_click_again_to_exit, Toast.LENGTH_SHORT).show();
            // The Handler posts to the main thread, so the reset happens on the same thread that
            // reads the flag.
            new Handler().postDelayed(() -> exitPending = false, 2000);
            return;
        } else if (currentPage == 0) {
            finish();
            return;
        }
        // Only reached from page 1, so this shows page 0.
        showPage(currentPage - 1);
    }

    private void setupFragments() {
        dateTimeFragment = new PasscodeTimeFragment();
        infoFragment = new PasscodeInfoFragment();
        shareFragment = new PasscodeShareFragment();

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        // Pages restored with a recreated activity kept none of their choices, so they leave and
        // the three new pages start again from page 0.
        for (Fragment restored : fragmentManager.getFragments()) {
            if (restored.getId() == R.id.fragment_container) {
                fragmentTransaction.remove(restored);
            }
        }
        fragmentTransaction.add(R.id.fragment_container, dateTimeFragment);
        fragmentTransaction.add(R.id.fragment_container, infoFragment);
        fragmentTransaction.add(R.id.fragment_container, shareFragment);
        fragmentTransaction.commit();

        // This works after commit because commit only schedules the transaction. The pages read
        // these arguments in their own onCreate.
        passDeviceArguments();

        // Hides info and share in a second transaction, queued after the one that adds the pages.
        showPage(0);
    }

    private void passDeviceArguments() {
        Bundle bundle = new Bundle();
        // One Bundle instance is given to all three pages.
        bundle.putParcelable(EXTRA_DEVICE, device);
        dateTimeFragment.setArguments(bundle);
        infoFragment.setArguments(bundle);
        shareFragment.setArguments(bundle);
    }

    private void handleShareIntent() {
        Intent intent = getIntent();
        String action = intent.getStringExtra(EXTRA_ACTION);
        if (action != null && action.equals(ACTION_SHARE)) {
            booking = intent.getParcelableExtra(EXTRA_BOOKING);
            // Does nothing when the intent holds no booking or the pages were never built.
            if (booking == null || shareFragment == null) {
                return;
            }
            // The booking stores its start and end as millis; the share page takes Calendars for
            // display.
            Calendar checkIn = Calendar.getInstance();
            checkIn.setTimeInMillis(booking.getStart_time());
            Calendar checkOut = Calendar.getInstance();
            checkOut.setTimeInMillis(booking.getEnd_time());

            shareFragment.showBooking(booking);
            shareFragment.showDateRange(checkIn, checkOut);
            showPage(2);
        }
    }

    private void setupToolbar() {
        setToolbarLeftIcon(PageType.BACK);
        // The toolbar icon finishes at once, without the step-back or double-press behaviour of
        // onBackPressed.
        setToolbarLeftClickListener(view -> finish());
        setToolbarTitleRes(R.string.gen_passcode_title);
    }

    private void initViews() {

    }

    private void initPages() {
        setupFragments();
    }

    private void initListeners() {
    }

    @Override
    public void onBookingCreated(Booking booking) {
        // The page is shown before the booking is stored and drawn; showBooking works even while
        // the share page is hidden.
        showPage(2);
        this.booking = booking;

        if (shareFragment != null) {
            shareFragment.showBooking(booking);
        }
    }

    @Override
    public void onTimesConfirmed(Calendar checkIn, Calendar checkOut) {
        // The range itself is not used here; the other pages get it through onTimesChanged.
        showPage(1);
    }

    @Override
    public void onTimesChanged(Calendar checkIn, Calendar checkOut) {
        // The null checks cover calls made before setupFragments has created the pages.
        if (infoFragment != null) {
            infoFragment.showDateRange(checkIn, checkOut);
        }
        if (shareFragment != null) {
            shareFragment.showDateRange(checkIn, checkOut);
        }
    }

    @Override
    public void finish() {
        // The result is set before super.finish so the caller receives it. The back transition is
        // applied after finishing so that it becomes the exit animation.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_BOOKING, this.booking);
        setResult(RESULT_CODE_BOOKING, intent);
        super.finish();
        applyBackTransition();
    }
}
