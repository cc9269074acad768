/*
 * Drives auto-unlock from start to finish under Robolectric. A geofence is registered through
 * LocationServices, a GPS fix inside it goes through the shadow LocationManager, and the resulting
 * explicit broadcast is handed to GeofenceService.onHandleWork. The outcome is read from the text
 * of the last notification and from SimulatedLock's state and log. Each test starts from one saved
 * account and device, and the geofence request id joins the account id and the device MAC with a
 * percent sign. One test replaces the RxJava schedulers to control time, and the hooks are reset
 * after every test.
 */
package com.meldazo.lock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static com.meldazo.lock.sim.SimulatedLock.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.JobIntentService;

import com.google.android.gms.location.LocationServices;
import com.meldazo.lock.R;
import com.meldazo.lock.dao.AccountDao;
import com.meldazo.lock.dao.DeviceDao;
import com.meldazo.lock.model.Account;
import com.meldazo.lock.model.AutoUnlockSetting;
import com.meldazo.lock.model.Device;
import com.meldazo.lock.sim.SimulatedLock;
import com.meldazo.lock.util.GeofenceHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

/** Auto-unlock on arrival: geofence stand-in -> GeofenceBroadcastReceiver -> GeofenceService -> the lock. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceServiceTest {
    /**
     * The saved device and the geofence name this MAC; a lock installed under another MAC is never
     * matched.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:21";
    /**
     * Centre of the geofence; buildGeofence is given a radius of 100.
     */
    private static final double LAT = 10.8, LNG = 106.7;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void accountWithLock() throws ReflectiveOperationException {
        // JobIntentService keeps an earlier test's JobScheduler in a static map
        java.lang.reflect.Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
        AccountDao.getInstance().saveAccount(new Account("acc1", 7, "Ann", null));
        // The stored key 123456 matches the key each SimulatedLock is installed with, which the
        // service needs to authenticate.
        DeviceDao.getInstance().saveDevice(new Device("acc1", MAC, 1, "Front door", 123456, "-", null, true));
    }

    @After
    public void resetRx() {
        // The hooks are global; without a reset, later tests would still run computation work on
        // the TestScheduler, whose clock only moves when advanced.
        RxJavaHooks.reset();
    }

    @Test
    public void arrivalUnlocksLockedLockOnce() {
        SimulatedLock lock = SimulatedLock.install(MAC, "Front door", "123456");
        runServiceOnArrival("acc1%" + MAC);
        await("unlocked", () -> lastNotification().equals(app.getString(R.string.auto_unlock_success)));

        assertFalse(lock.isLocked());
        // Exactly one log entry with action 6 shows the service sent that command once and did not
        // repeat it.
        assertEquals(1, lock.log().stream().filter(e -> e.action == 6).count());
    }

    @Test
    public void aScanThatFailedWithBluetoothOffDoesNotBlockTheNextArrival() {
        SimulatedLock lock = SimulatedLock.install(MAC, "Front door", "123456");
        // The first run happens with Bluetooth off, so its scan fails. The same intent is then
        // delivered again with Bluetooth on, and it must still unlock.
        SimulatedLock.setBluetooth(false);
        Intent arrival = runServiceOnArrival("acc1%" + MAC);
        SimulatedLock.setBluetooth(true);
        Robolectric.setupService(GeofenceService.class).onHandleWork(arrival);
        await("unlocked", () -> lastNotification().equals(app.getString(R.string.auto_unlock_success)));
        assertFalse(lock.isLocked());
    }

    @Test
    public void geofenceOfDeletedLockIsIgnored() {
        SimulatedLock.install(MAC, "Front door", "123456");
        // No device is saved under this MAC, so the service posts nothing and the text stays
        // empty.
        runServiceOnArrival("acc1%AA:BB:CC:DD:EE:99");

        assertEquals("", lastNotification());
    }

    @Test
    public void lockNotFoundIsReportedAfterTimeoutAndScanStops() {
        TestScheduler clock = new TestScheduler();
        // On the TestScheduler the 900-second advance below fires at once, and IO work runs on the
        // calling thread.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        SimulatedLock.install("AA:BB:CC:DD:EE:22", "Other door", "111111");
        runServiceOnArrival("acc1%" + MAC);
        // The trigger notification is posted before the scan begins.
        assertEquals(app.getString(R.string.auto_unlock_trigger), lastNotification());
        await("scanning", () -> !scanner().getActiveScans().isEmpty());

        clock.advanceTimeBy(900, TimeUnit.SECONDS);
        // Idling lets the main-looper callbacks queued by the timeout post the not-found
        // notification.
        idle();
        assertEquals(app.getString(R.string.auto_unlock_not_found), lastNotification());
        await("scan stopped", () -> scanner().getActiveScans().isEmpty());
    }

    /** Registers the geofence, walks in, runs the job GeofenceBroadcastReceiver enqueued with its intent. */
    private Intent runServiceOnArrival(String requestIdAccountDevice) {
        // Splits account id from MAC at the percent sign.
        String[] ids = requestIdAccountDevice.split("%");
        LocationServices.getGeofencingClient(app).addGeofences(
                GeofenceHelper.buildGeofence(ids[0], new AutoUnlockSetting(ids[1], true, LAT, LNG, 100)),
                GeofenceHelper.createPendingIntent(app, 1));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LAT + 0.0005);   // about 55 m north of the centre
        here.setLongitude(LNG);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        // Idling delivers the fix to the geofencing client and the transition broadcast it
        // produces.
        idle();

        // Only the broadcast with an explicit component is taken as the geofence event.
        Intent event = shadowOf(app).getBroadcastIntents().stream().filter(i -> i.getComponent() != null).findFirst().get();
        // The receiver must have enqueued job 573; the test then runs the service itself with the
        // same intent.
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(573));
        Robolectric.setupService(GeofenceService.class).onHandleWork(event);
        idle();
        // The intent is returned so a test can deliver it to the service again.
        return event;
    }

    private String lastNotification() {
        List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // An empty string stands for no notification yet, so callers can compare text directly.
        return all.isEmpty() ? "" : all.get(all.size() - 1).extras.getString(Notification.EXTRA_TEXT);
    }

    private static ShadowBluetoothLeScanner scanner() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
    }

    private static void idle() {
        // Runs every task already queued on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
