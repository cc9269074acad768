/*
 * Tests BleDeviceManager against a simulated lock that is installed fresh before each test.
 * connect wraps the callback interface in a dynamic proxy that turns every call into a string,
 * e.g. onControlAck(true) becomes "onControlAck[true]". Tests wait for exact strings with
 * awaitEvent and then check the state of the lock and the Device.
 */
package com.meldazo.lock.ble;

import static com.meldazo.lock.sim.SimulatedLock.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meldazo.lock.dao.ActionLogDao;
import com.meldazo.lock.model.Account;
import com.meldazo.lock.model.ActionLog;
import com.meldazo.lock.model.Device;
import com.meldazo.lock.sim.SimulatedLock;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The session rules under the lock page: auth results, motor statuses, ack dispatch, the activity log. */
@RunWith(RobolectricTestRunner.class)
public class BleDeviceManagerTest {
    static final String MAC = "C4:4F:33:00:00:30";
    private SimulatedLock lock;
    /**
     * Copy-on-write so the test can search it while callbacks add to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        lock = SimulatedLock.install(MAC, "Lock-30", "123456");
    }

    /** A session as HomeActivity starts it, its callbacks recorded as "name[args]". */
    private BleDeviceManager connect(Device device, int userId, Consumer<String> onEvent) {
        BleDeviceManager.BleDeviceCallback callback = (BleDeviceManager.BleDeviceCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {BleDeviceManager.BleDeviceCallback.class}, (p, m, a) -> {
                    String event = m.getName() + Arrays.toString(a);
                    events.add(event);
                    onEvent.accept(event);
                    return null;
                });
        BleDeviceManager manager = new BleDeviceManager(device, new Account("acc", userId, "T", null), false, callback);
        manager.connect(true);
        return manager;
    }

    private static Device device() {
        return new Device("acc", MAC, 2, "Door", 123456, "-", null, false);
    }

    private void awaitEvent(String event) {
        // Waits through SimulatedLock.await until this exact event string has been recorded.
        await(event, () -> events.contains(event));
    }

    @Test
    public void aBusyLockIsReadAgainAndTheRoleDecidesAdmin() {
        lock.addUser(1);
        lock.answerBusy(2);
        Device device = device();
        connect(device, 77, e -> { });
        awaitEvent("onLockStateChanged[LOCK, false]");
        assertTrue(events.stream().noneMatch(e -> e.startsWith("onAuthError")));
        // Role 2 on the lock's second user goes with a device that is not admin.
        assertEquals(2, lock.users().get(1).role);
        assertFalse(device.isAdmin());
        assertNull(device.getTemp_key()); // only an admin fetches the invitation keys
    }

    @Test
    public void motionIsReportedUntilAFinalStateWhichAlreadyAcceptsTheNextToggle() {
        Device device = device();
        // A one-slot array lets the lambda reach the manager that connect has not yet returned.
        BleDeviceManager[] manager = new BleDeviceManager[1];
        // like GeofenceService's auto-unlock: a toggle asked for from the lock-state callback
        manager[0] = connect(device, 77, e -> {
            if (e.equals("onLockStateChanged[LOCK, false]")) manager[0].toggleLock();
        });
        awaitEvent("onLockStateChanged[UNLOCK, false]");
        assertEquals(Arrays.asList("LOCK", "UNLOCKING", "UNLOCK"), events.stream()
                .filter(e -> e.startsWith("onLockStateChanged")).map(e -> e.substring(19, e.indexOf(','))).toList());
        assertFalse(lock.isLocked());
        assertFalse(device.isLock());
        assertTrue(device.isAdmin());
        assertNotNull(device.getTemp_key());
    }

    @Test
    public void acksAreDispatchedByTheCharacteristicTheyName() {
        BleDeviceManager manager = connect(device(), 77, e -> { });
        awaitEvent("onLockStateChanged[LOCK, false]");
        lock.addUser(88);
        // Blocking a user the lock holds gets a positive control ack.
        manager.sendBlockUser(88);
        awaitEvent("onControlAck[true]");
        assertTrue(lock.users().get(1).blocked);
        // Waits for the second successful user sync of this session.
        await("user sync", () -> events.stream().filter(e -> e.equals("onUsersSynced[true]")).count() == 2);
        // User 99 was never added, so the lock answers with a negative control ack.
        manager.sendUnblockUser(99);
        awaitEvent("onControlAck[false]");
        // A turn by hand on the lock is reported as a state change without any call from the app.
        lock.turnByHand(false);
        awaitEvent("onLockStateChanged[UNLOCK, false]");
        manager.changeKey(111111, 222222); // not the lock's key
        awaitEvent("onKeyChanged[false]");
        assertEquals("123456", lock.getKey());
    }

    @Test
    public void logTimesStayRightOnALockWhoseClockStartedMonthsAgo() {
        // 90 days is 90 × 24 × 3600 × 1000 = 7,776,000,000 ms, past int's range, hence the long
        // literal.
        lock.setClockStart(System.currentTimeMillis() - 90L * 24 * 3600 * 1000);
        connect(device(), 77, e -> { });
        awaitEvent("onActivityEnd[true]");
        List<ActionLog> logs = ActionLogDao.getInstance().findByDeviceId(MAC);
        assertEquals(2, logs.size()); // registered, logged in
        for (ActionLog log : logs) {
            // Each log time must be within 120,000 ms, two minutes, of now.
            assertTrue(Math.abs(log.getAction_time() - System.currentTimeMillis()) < 120_000);
        }
    }
}
