/*
 * Drives HomeActivity under Robolectric against a SimulatedLock to check the control page. setUp
 * installs the lock and signs in the account, and each test may change the Device or the lock
 * before open() saves the device. open() then starts the activity with the extras the device list
 * passes and waits until the LockControlView reports LOCK. Timed UI work, such as the low-battery
 * alert, is reached by idling the main looper, while state that the lock reports is waited for
 * with await.
 */
package com.meldazo.lock.view.main.control;

import static com.meldazo.lock.sim.SimulatedLock.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.meldazo.lock.MyApplication;
import com.meldazo.lock.R;
import com.meldazo.lock.constants.LockState;
import com.meldazo.lock.dao.DeviceDao;
import com.meldazo.lock.model.Account;
import com.meldazo.lock.model.Device;
import com.meldazo.lock.sim.SimulatedLock;
import com.meldazo.lock.view.custom.LockControlView;
import com.meldazo.lock.view.main.HomeActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The control page of an opened lock: lock/unlock, the battery list and its alert, the linked lock. */
@RunWith(RobolectricTestRunner.class)
public class ControlFragmentTest {
    /**
     * One address serves both the simulated lock and the stored Device, so the activity started
     * with DEVICE_ADDRESS reaches this lock.
     */
    static final String MAC = "C4:4F:33:00:00:20";
    private MyApplication app;
    private SimulatedLock lock;
    private Device device;
    private HomeActivity home;
    private LockControlView control;

    @Before
    public void setUp() {
        // The key given here matches the key in the Device below, which open() passes as
        // DEVICE_KEY.
        lock = SimulatedLock.install(MAC, "Lock-20", "123456");
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // The account id matches the first field of the Device, so the stored device belongs to
        // the signed-in account.
        app.setAccount(new Account("acc-ctl", 78, "Tester", null));
        device = new Device("acc-ctl", MAC, 2, "Gate", 123456, "-", null, true);
        device.setKey_changed(true);
    }

    /** Opens the stored lock from the device list and waits until it shows its state. */
    private void open() {
        // The device is saved here rather than in setUp, so changes a test makes to battery or
        // link before open() are the ones stored.
        DeviceDao.getInstance().saveDevice(device);
        Intent intent = new Intent(app, HomeActivity.class).putExtra("DEVICE_NAME", device.getDevice_name())
                .putExtra("DEVICE_ADDRESS", device.getDevice_id()).putExtra("DEVICE_KEY", device.getKey())
                .putExtra("DEVICE_NEW", false);
        // setup() takes the activity through create, start and resume before the view is looked
        // up.
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        control = home.findViewById(R.id.lcv_fragment_control_lock);
        // Every test begins from the LOCK status, so a first tap always means unlock.
        await("connected", () -> control.getStatus() == LockState.LOCK);
    }

    @Test
    public void aTapUnlocksThroughUnlockingVibratesAndASecondTapInFlightDoesNothing() {
        open();
        // Six seconds is past the five that the battery test needs before its alert shows, so no
        // dialog here means none was raised.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(ShadowDialog.getLatestDialog()); // a new lock at 90 %: no low-battery alert
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());
        // Two taps back to back: the second lands while the first command is in flight, and only
        // one action-6 entry may reach the lock's log.
        control.performClick();
        control.performClick();
        await("unlocking", () -> control.getStatus() == LockState.UNLOCKING);
        await("unlocked", () -> control.getStatus() == LockState.UNLOCK);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The unlock vibrates for 500 ms.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        assertFalse(lock.isLocked());
        assertEquals(1, lock.log().stream().filter(e -> e.action == 6).count());

        // Lets a second of posted main-looper work run before the next tap, so the tap is not
        // taken as one made during the unlock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        control.performClick();
        await("locking", () -> control.getStatus() == LockState.LOCKING);
        await("locked", () -> control.getStatus() == LockState.LOCK);
        assertTrue(lock.isLocked());
    }

    @Test
    public void theBatteryListShowsTheNormalisedLevelAndALowLevelRaisesTheAlert() {
        // The stored level 7 is what the row shows as "7%" and what the alert message begins with.
        device.setBattery(7);
        lock.setBattery(8); // within 2 above the stored level: the stored level is kept
        open();
        RecyclerView list = home.findViewById(R.id.rc_fragment_control_bottom_battery);
        await("battery row", () -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals(app.getString(R.string.fragment_control_bottom_main_power),
                ((TextView) row.findViewById(R.id.tv_fragment_control_battery_name)).getText().toString());
        assertEquals("7%", ((TextView) row.findViewById(R.id.tv_fragment_control_battery_status)).getText().toString());
        // The alert appears only after the main looper has advanced by five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await("low battery alert", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("7" + app.getString(R.string.battery_low_content), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.tv_dialog_message)).getText().toString());
    }

    @Test
    public void theLinkedLockTileOpensTheLinkedLock() {
        // The linked lock is stored for the same account with its own address and key, which the
        // started intent must carry.
        Device linked = new Device("acc-ctl", "C4:4F:33:00:00:21", 3, "Back door", 222222, "-", null, false);
        DeviceDao.getInstance().saveDevice(linked);
        // This is set before open() saves the device, so the page finds the link when it loads.
        device.setLink_lock_device_id(linked.getDevice_id());
        open();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_fragment_control_battery_link_lock_border).getVisibility());
        home.findViewById(R.id.rl_fragment_control_battery_link_lock).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("C4:4F:33:00:00:21", next.getStringExtra("DEVICE_ADDRESS"));
        assertEquals(222222, next.getIntExtra("DEVICE_KEY", -1));
        assertFalse(next.getBooleanExtra("DEVICE_NEW", true));
        // The current HomeActivity finishes, so the linked lock's page replaces it rather than
        // stacking on it.
        assertTrue(home.isFinishing());
    }
}
