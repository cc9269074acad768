/*
 * Exercises HomeActivity against a SimulatedLock installed under one MAC with key 123456, with an
 * account of user id 77 set on the application. Each test opens the activity with the extras the
 * device list and scan screen pass. Because connection work finishes asynchronously, the tests
 * then wait through SimulatedLock.await for the LockControlView state, a dialog title, a toast or
 * the lock's own records. Dialogs are answered by typing into the first input field and clicking
 * the positive button. The controller is kept in a field so tearDown can pause, stop and destroy
 * the activity a test opened last.
 */
package com.meldazo.lock.view.main;

import static com.meldazo.lock.sim.SimulatedLock.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.meldazo.lock.MyApplication;
import com.meldazo.lock.R;
import com.meldazo.lock.ble.BleDeviceManager;
import com.meldazo.lock.constants.LockState;
import com.meldazo.lock.dao.DeviceDao;
import com.meldazo.lock.model.Account;
import com.meldazo.lock.model.Device;
import com.meldazo.lock.sim.SimulatedLock;
import com.meldazo.lock.view.custom.CustomDialog;
import com.meldazo.lock.view.custom.LockControlView;

import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lock session from opening a lock: connection, status banner, prompts, key dialogs, keep-alive. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The lock is installed and the activity opened under this one address, so the connection can
     * only reach that lock.
     */
    static final String MAC = "C4:4F:33:00:00:10";
    private MyApplication app;
    private SimulatedLock lock;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() {
        lock = SimulatedLock.install(MAC, "Lock-10", "123456");
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // The lock records this user id 77 after connecting, as the tests check.
        app.setAccount(new Account("acc-ble", 77, "Tester", null));
    }

    @After
    public void tearDown() {
        // Pausing releases the lock connection, and destroying the activity keeps a session from
        // carrying into the next test.
        controller.pause().stop().destroy();
    }

    /** Opens the lock the way the device list and the scan screen do. */
    private HomeActivity open(Integer key, boolean isNew) {
        Intent intent = new Intent(app, HomeActivity.class).putExtra("DEVICE_NAME", "Front door")
                .putExtra("DEVICE_ADDRESS", MAC).putExtra("DEVICE_NEW", isNew);
        // Without a key extra the screen asks for the key before it connects.
        if (key != null) intent.putExtra("DEVICE_KEY", key);
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        return home = controller.get();
    }

    private void awaitLock(LockState state) {
        LockControlView view = home.findViewById(R.id.lcv_fragment_control_lock);
        // The view's status is polled until it reaches the state or await gives up.
        await("lock view " + state, () -> view.getStatus() == state);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void awaitDialog(int titleRes) {
        await("dialog " + app.getString(titleRes), () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && app.getString(titleRes).equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title)).getText().toString()));
    }

    private void answer(String key) {
        // The cast requires the latest dialog to be an input dialog; only its first field is
        // filled.
        CustomDialog.InputDialog dialog = (CustomDialog.InputDialog) ShadowDialog.getLatestDialog();
        dialog.getInputFields().get(0).setText(key);
        dialog.getPositiveButtonView().performClick();
    }

    @Test
    public void connectsWithTheKeyShowsTheBannerAndReleasesTheLockOnLeaving() {
        open(123456, true);
        awaitLock(LockState.LOCK);
        assertEquals(app.getString(R.string.status_connect_success), text(R.id.tv_home_status));
        // Connecting as a new device enrols user 77 on the lock with role 1 and marks the stored
        // device as admin.
        assertEquals(77, lock.users().get(0).userId);
        assertEquals(1, lock.users().get(0).role);
        assertTrue(DeviceDao.getInstance().findByAccountAndDevice("acc-ble", MAC).isAdmin());
        // The success banner hides once two seconds pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, home.findViewById(R.id.ll_home_status).getVisibility());

        // After the lock drops the link the view shows DISCONNECT with its banner, and retry
        // reconnects.
        lock.dropConnection();
        awaitLock(LockState.DISCONNECT);
        assertEquals(app.getString(R.string.status_disconnected), text(R.id.tv_home_status));
        home.findViewById(R.id.btn_home_retry).performClick();
        awaitLock(LockState.LOCK);
        // Pausing alone must release the connection.
        controller.pause();
        await("released", () -> !lock.isConnected());
    }

    @Test
    public void bluetoothOffAsksToTurnItOnThenConnects() {
        // With Bluetooth off at open, the activity asks ACTION_REQUEST_ENABLE for a result;
        // answering RESULT_OK once it is enabled starts the connection.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        open(123456, true);
        Intent ask = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(home).receiveResult(ask, Activity.RESULT_OK, null);
        awaitLock(LockState.LOCK);
        SimulatedLock.setBluetooth(false); // turned off during the session
        // Losing Bluetooth mid-session asks again and disconnects, and its return reconnects
        // without any answer to that request.
        await("asked again", () -> shadowOf(home).peekNextStartedActivityForResult() != null);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
        awaitLock(LockState.DISCONNECT);
        SimulatedLock.setBluetooth(true); // turned on again from the phone's settings
        awaitLock(LockState.LOCK);
    }

    @Test
    public void missingLocationPermissionIsAskedForAndARefusalOffersSettings() {
        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
        // With both location permissions denied, the activity requests fine location. A denial
        // leads to a Snackbar whose Settings action opens the app details screen.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        open(123456, true);
        assertEquals(fine[0], shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        home.onRequestPermissionsResult(3, fine, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        TextView action = home.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals(app.getString(R.string.settings), action.getText().toString());
        action.performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        // Granting the permission and reporting the result again lets the connection go ahead.
        shadowOf(app).grantPermissions(fine);
        home.onRequestPermissionsResult(3, fine, new int[] {PackageManager.PERMISSION_GRANTED});
        awaitLock(LockState.LOCK);
    }

    @Test
    public void aLockWithoutAKeyAsksForIt() {
        open(null, true);
        awaitDialog(R.string.dialog_re_input_key_title);
        answer("123456");
        awaitLock(LockState.LOCK);
    }

    @Test
    public void aKeyChangedOnAnotherPhoneAsksAgain() {
        // A stored device marked key_changed, with a change time, makes the screen ask for the key
        // with the other-phone message even though a key extra is passed.
        Device device = new Device("acc-ble", MAC, 2, "Front door", 111111, "-", null, true);
        device.setKey_changed(true);
        device.setLast_change_key_time(1000L);
        DeviceDao.getInstance().saveDevice(device);
        open(111111, false);
        awaitDialog(R.string.dialog_re_input_key_title);
        assertEquals(app.getString(R.string.dialog_change_key_on_other_phone_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message)).getText().toString());
        answer("123456");
        awaitLock(LockState.LOCK);
    }

    @Test
    public void aWrongKeyShowsTheWrongKeyDialogAndRetriesWithTheKeyTyped() {
        // 111111 does not match the lock's 123456, so the wrong-key dialog shows and the view
        // drops to DISCONNECT; the typed key then connects.
        open(111111, true);
        awaitDialog(R.string.dialog_wrong_key_title);
        awaitLock(LockState.DISCONNECT);
        answer("123456");
        awaitLock(LockState.LOCK);
        assertEquals(77, lock.users().get(0).userId);
    }

    @Test
    public void blockedExpiredAndFullShowTheirMessages() {
        // The lock holds user 1 and the account's user 77. The loop makes 77 blocked, then
        // expired, then removes it while the limit is one user, so the lock is full.
        lock.addUser(1);
        SimulatedLock.User me = lock.addUser(77);
        int[] titles = {R.string.dialog_user_blocked_title, R.string.dialog_user_expired_title, R.string.dialog_user_full_title};
        for (int i = 0; i < 3; i++) {
            me.blocked = i == 0;
            me.expired = i == 1;
            if (i == 2) lock.users().remove(me);
            lock.setMaxUsers(1);
            open(123456, true);
            awaitDialog(titles[i]);
            // The first two activities are torn down here, and the last is left for tearDown.
            if (i < 2) controller.pause().stop().destroy();
        }
    }

    @Test
    public void theFirstLockAskForANewKeyAndTheLocksAckStoresIt() {
        // Once locked, a new lock prompts for a new key. The lock's ack stores 654321 on the lock
        // and in the DAO and sets key_changed.
        open(123456, true);
        awaitLock(LockState.LOCK);
        awaitDialog(R.string.dialog_change_key);
        answer("654321");
        await("toast", () -> app.getString(R.string.change_key_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("654321", lock.getKey());
        Device stored = DeviceDao.getInstance().findByAccountAndDevice("acc-ble", MAC);
        assertEquals(654321, stored.getKey());
        assertTrue(stored.isKey_changed());
    }

    @Test
    public void pingsKeepTheSessionAliveOnlyWhileTheUserIsActive() {
        open(123456, true);
        awaitLock(LockState.LOCK);
        // One ping goes out on connect, and another follows after PING_ACK_DELAY_MS.
        assertEquals(1, lock.pings());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SimulatedLock.PING_ACK_DELAY_MS));
        await("second ping", () -> lock.pings() == 2);
        // The manager is taken from the first fragment's arguments so the test can age its
        // last-ack time.
        BleDeviceManager manager = home.getSupportFragmentManager().getFragments().get(0)
                .getArguments().getParcelable("EXTRA_BLE_DEVICE_MANAGER");
        // A last ack at the epoch makes the session look inactive, so no ping follows over two
        // more delays.
        manager.setLastAckTime(new Date(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * SimulatedLock.PING_ACK_DELAY_MS));
        assertEquals(2, lock.pings());
    }
}
