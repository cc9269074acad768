/*
 * Exercises the history page of HomeActivity against a SimulatedLock and the Realtime Database.
 * setUp installs a fresh lock and stores its Device. startAndSync starts the activity and waits
 * until ActionLogDao holds an exact entry count for the lock. openLogPage switches to the log list
 * and waits for its rows. Entries reach the lock through lockLogs before startAndSync, or reach
 * the database through remoteEntry while the page is open. pull runs the refresh listener.
 * tearDown ends the activity so each lock session closes before the next test installs another
 * lock.
 */
package com.meldazo.lock.view.main.history;

import com.meldazo.lock.RemoteData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static com.meldazo.lock.sim.SimulatedLock.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import com.meldazo.lock.MyApplication;
import com.meldazo.lock.R;
import com.meldazo.lock.dao.AccountDictionaryDao;
import com.meldazo.lock.dao.ActionLogDao;
import com.meldazo.lock.dao.DeviceDao;
import com.meldazo.lock.model.Account;
import com.meldazo.lock.model.AccountDictionary;
import com.meldazo.lock.model.ActionLog;
import com.meldazo.lock.model.Device;
import com.meldazo.lock.sim.SimulatedLock;
import com.meldazo.lock.view.main.HomeActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The history page with the simulated lock: sync, list, pull to refresh, live entries, and the log rules. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * JUnit builds a new instance for each test, so this static counter goes up once per test and
     * gives each test its own address; for example, the tenth test formats 10 as "0A".
     */
    private static int tests;
    /** One lock per test: the Realtime Database stand-in keeps its tree for the whole class. */
    private final String MAC = String.format("C4:4F:33:00:%02X:21", ++tests);
    /**
     * 86,400,000 milliseconds, used to place lock entries days ahead.
     */
    static final long DAY = 24 * 3600 * 1000L;

    private SimulatedLock lock;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @After
    public void tearDown() {
        // The controller is null when a test fails before startAndSync.
        if (controller != null) controller.pause().stop().destroy(); // ends the lock session
    }

    @Before
    public void setUp() {
        lock = SimulatedLock.install(MAC, "Lock-21", "123456");
        ((MyApplication) RuntimeEnvironment.getApplication()).setAccount(new Account("acc1", 77, "Tester", null));
        DeviceDao.getInstance().saveDevice(new Device("acc1", MAC, 1, "Front door", 123456, "-", null, true));
    }

    /** Starts HomeActivity for the stored lock and waits until the session's log is stored. */
    private void startAndSync(int entries) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("DEVICE_NAME", "Front door").putExtra("DEVICE_ADDRESS", MAC)
                .putExtra("DEVICE_KEY", 123456).putExtra("DEVICE_NEW", false);
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        home = controller.get();
        // The wait ends only when the stored count equals entries exactly, so one entry too many
        // also fails it.
        await("log sync", () -> logs().size() == entries);
    }

    private List<ActionLog> logs() {
        return ActionLogDao.getInstance().findByDeviceId(MAC);
    }

    private RecyclerView openLogPage(int rows) {
        home.findViewById(R.id.action_log).performClick();
        RecyclerView list = home.findViewById(R.id.rv_fragment_log_list);
        // It waits on the adapter count, not on laid-out children; the text helper reads children,
        // so rows must also be laid out by then.
        await(rows + " rows", () -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    /**
     * The row is a child index, so row 0 is the first laid-out row, which is the newest entry.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Pull to refresh: the layout shows its spinner and calls its listener when the spinner's
     * animation ends, an end Robolectric never reports to the view; so the listener is called here.
     */
    private void pull() throws ReflectiveOperationException {
        SwipeRefreshLayout layout = home.findViewById(R.id.sr_fragment_log);
        // The listener is read by reflection from the support library's private field; if the
        // field is absent, NoSuchFieldException is thrown, which pull declares.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on first, so the last assertion of the pull test can check that
        // the page turns it off again.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * The varargs are read in pairs of ble id and action, all at one time; for example, (1, 5)
     * adds one entry with ble id 1 and action 5. An odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private void lockLogs(long time, int... bleId2AndAction) {
        for (int i = 0; i < bleId2AndAction.length; i += 2) {
            lock.log().add(new SimulatedLock.LogEntry(0, bleId2AndAction[i], bleId2AndAction[i + 1], time));
        }
    }

    @Test
    public void listsTheLockLogNewestFirstNamedFromTheDictionary() {
        // The dictionary maps user 77 to "Tester", the name the row's avatar shows.
        AccountDictionary tester = new AccountDictionary();
        tester.setUser_id(77);
        tester.setName("Tester");
        AccountDictionaryDao.getInstance().saveAccountDictionary(tester);
        lock.turnByHand(false);
        startAndSync(3); // unlocked by hand, then this phone registered (2) and logged in (1)

        // Three entries are stored but two rows are shown, because the login is hidden.
        RecyclerView list = openLogPage(2); // a login is not shown
        assertEquals("Added a member", text(list, 0, R.id.tv_action));
        assertEquals("Tester", text(list, 0, R.id.tv_avatar));
        assertEquals("Unlocked by hand", text(list, 1, R.id.tv_action));
        // The hand-turned entry has no user, so its avatar is INVISIBLE.
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.tv_avatar).getVisibility());
        // each entry stored here is also written to the Realtime Database
        for (ActionLog log : logs()) {
            // Each entry is kept under log/<address>/<log id>.
            assertNotNull(RemoteData.value("log/" + MAC + "/" + log.getLog_id()));
        }
    }

    @Test
    public void pullToRefreshResyncsWhenConnectedAndReloadsWhenNot() throws Exception {
        // Register and login are stored (2), and the hidden login leaves one row.
        startAndSync(2);
        RecyclerView list = openLogPage(1);
        lockLogs(System.currentTimeMillis(), 1, 5); // locked by this phone (ble id 1)
        // While connected, the refresh reads the lock again and picks up the entry just added to
        // its log.
        pull();
        await("the new entry", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("Locked", text(list, 0, R.id.tv_action));

        // Once disconnected, the refresh cannot reach the lock, so it only reloads the store; the
        // entry saved directly below must then appear.
        lock.dropConnection();
        await("disconnected", () -> !lock.isConnected());
        // Its 13-digit time prefix is larger than any current time, so it is the newest entry and
        // lands in row 0.
        ActionLogDao.getInstance().saveActionLogWithSync(new ActionLog(MAC, "9999999999999:01", 77, 1, 6, System.currentTimeMillis()), false);
        pull();
        await("the stored entry", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("Unlocked", text(list, 0, R.id.tv_action));
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.sr_fragment_log)).isRefreshing());
    }

    @Test
    public void liveEntriesAreStoredOnceAndStillArriveAfterAPause() {
        startAndSync(2);
        openLogPage(1);
        // this phone's own entries come back from the Realtime Database and are not stored twice
        remoteEntry("0000000001000:01");
        // The count goes from 2 to 3 and stays there, so the entry is stored once.
        await("the remote entry", () -> logs().size() == 3);
        // it moves the lock's last_log_sync up to the entry's server time
        Object serverTime = RemoteData.value("log/" + MAC + "/0000000001000:01/server_time");
        // The server time is read from the database tree after the write, and the device's
        // last_log_sync must come to equal it.
        await("last_log_sync", () -> serverTime.equals(DeviceDao.getInstance().findByAccountAndDevice("acc1", MAC).getLast_log_sync()));

        // The entry written after pause and resume must still arrive, taking the count from 3 to
        // 4.
        controller.pause().resume();
        remoteEntry("0000000002000:01");
        await("an entry after the pause", () -> logs().size() == 4);
    }

    @Test
    public void logRules() {
        long now = System.currentTimeMillis();
        // firmware 1.6: markers 0x65 manual, 0x64/0x68 automatic, 0x67 passcode; unknown ble ids dropped
        lockLogs(now, 0x65, 6, 0x64, 5, 0x68, 6, 0x67, 6, 0x67, 5, 0x67, 7, 0x30, 6, 1, 5);
        lockLogs(now + 181 * DAY, 1, 6); // outside the 180-day window
        lockLogs(now + 179 * DAY, 1, 6);
        // Nine are stored: six from the first batch, the 179-day entry, and this phone's register
        // and login; the 181-day entry is not stored.
        startAndSync(9);
        List<ActionLog> logs = assertStored( // newest first: action, user
                6, 77, 1, 77, 2, 77, 5, 77, -10, -1, -11, -1, 6, -1, -9, -1, -6, -1);
        // log id: the 13-digit time, then a counter for entries already stored at that time
        String time = logs.get(8).getLog_id().substring(0, 13);
        // For i = 1, index 8 must end in ":01"; for i = 6, index 3 must end in ":06". The six
        // entries at one time are numbered in store order.
        for (int i = 1; i <= 6; i++) {
            assertEquals(String.format("%s:%02d", time, i), logs.get(9 - i).getLog_id());
        }
        // The newest id's time must be 179 days after the batch time, within a tolerance of 60,000
        // ms.
        assertEquals(Long.parseLong(time) + 179 * DAY, Long.parseLong(logs.get(0).getLog_id().substring(0, 13)), 60000);
    }

    @Test
    public void logRulesBeforeFirmware130() {
        // Sets the firmware version to 1.2, below 1.3.0, so the older markers apply.
        lock.setVersion(1, 2); // markers 0xaa manual, 0xbb automatic; 0x65 is a ble id there
        lockLogs(System.currentTimeMillis(), 0xaa, 6, 0xbb, 5, 0x65, 6);
        startAndSync(4);
        // Three lock entries give two rows, and the 0x65 entry is not stored; the other two rows
        // are this phone's register and login.
        assertStored(1, 77, 2, 77, -9, -1, -6, -1);
    }

    /**
     * The varargs pair an action with a user for each row, newest first, and the row count must
     * equal half their length.
     */
    private List<ActionLog> assertStored(int... actionAndUser) {
        List<ActionLog> logs = logs();
        assertEquals(actionAndUser.length / 2, logs.size());
        for (int i = 0; i < logs.size(); i++) {
            assertEquals("action " + i, actionAndUser[2 * i], logs.get(i).getAction_type());
            assertEquals("user " + i, actionAndUser[2 * i + 1], logs.get(i).getUser_id());
        }
        return logs;
    }

    private void remoteEntry(String logId) {
        // The time of 1000 equals the id's 13-digit prefix, and user 99 is not this phone's
        // account.
        ActionLog log = new ActionLog(MAC, logId, 99, 2, 6, 1000);
        // It writes under the same log/<address>/<log id> path that the listing test reads.
        FirebaseDatabase.getInstance().getReference().child("log").child(MAC).child(logId).setValue(log.toMap());
    }
}
