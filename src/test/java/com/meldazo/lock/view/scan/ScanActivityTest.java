/*
 * Robolectric tests for adding a lock through ScanActivity against simulated Bluetooth locks.
 * launch signs a fresh user in, starts the launcher and builds the device list from what it
 * starts. startScan builds the scan screen from the device list's next started intent, produced by
 * a tile click or an invitation. Locks are registered with SimulatedLock.install before launch,
 * and SimulatedLock.await waits on a labelled condition, so tests follow the asynchronous scan
 * rather than a fixed delay; awaitHome ends each successful flow.
 */
package com.meldazo.lock.view.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.meldazo.lock.R;
import com.meldazo.lock.dao.AccountDao;
import com.meldazo.lock.model.Account;
import com.meldazo.lock.model.social_share.SharingData;
import com.meldazo.lock.sim.SimulatedLock;
import com.meldazo.lock.util.AccountPreferences;
import com.meldazo.lock.view.custom.CustomDialog;
import com.meldazo.lock.view.main.HomeActivity;
import com.meldazo.lock.view.manage.DevicesActivity;
import com.meldazo.lock.view.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Adding a lock from the device list's "+" tile, scan errors, and the scan for an invitation's lock. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    private static final String MAC = "C4:4F:33:00:00:11";
    private static final String OTHER_MAC = "C4:4F:33:00:00:12";
    /**
     * Static, so every launch in the class uses a new email and account value.
     */
    private static int users;

    /** Signs a new user in, starts the app at its launcher and follows it to the device list. */
    private static DevicesActivity launch(SharingData invitation) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("scan" + (++users) + "@example.com", "secret1");
        // Idles so the new user is signed in before getCurrentUser is read.
        shadowOf(Looper.getMainLooper()).idle();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        Account account = new Account(user.getUid(), 700 + users, "Tester", null);
        AccountDao.getInstance().saveAccount(account);
        AccountPreferences.updateAccount(account, user);
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        if (invitation != null) launch.setAction(Intent.ACTION_VIEW).setData(invitation.toUri());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        DevicesActivity devices = Robolectric.buildActivity(DevicesActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // One simulated second lets the device list settle, including any start it makes at once
        // for an invitation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return devices;
    }

    /**
     * Fails unless the device list's next start targets ScanActivity, then takes the scan screen
     * through setup.
     */
    private static ActivityController<ScanActivity> startScan(DevicesActivity devices) {
        Intent intent = shadowOf(devices).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ScanActivity.class, intent).setup();
    }

    private static Intent awaitHome(ScanActivity scan) {
        Intent[] home = new Intent[1];
        // The one-slot array lets the lambda keep the intent it found; the wait ends once any
        // start is recorded, and that start is then checked to be HomeActivity.
        SimulatedLock.await("HomeActivity", () -> (home[0] = shadowOf(scan).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), home[0].getComponent().getClassName());
        assertTrue(scan.isFinishing());
        return home[0];
    }

    @Test
    public void addsTheChosenLockWithTheKeyTyped() {
        SimulatedLock.install(MAC, "Meldazo Lock", "123456");
        DevicesActivity devices = launch(null);
        GridView grid = devices.findViewById(R.id.gv_device_list);
        // The last tile is the add tile. With no locks saved it is also tile 0, which the error
        // test clicks.
        grid.getChildAt(grid.getAdapter().getCount() - 1).performClick();
        ScanActivity scan = startScan(devices).get();

        ListView list = scan.findViewById(R.id.lv_scan_devices);
        SimulatedLock.await("the lock listed", () -> list.getCount() == 1);
        // Picking the found lock asks for its key, and the key typed is the one installed on the
        // simulated lock.
        list.performItemClick(null, 0, 0);
        CustomDialog.InputDialog keyDialog = (CustomDialog.InputDialog) ShadowDialog.getLatestDialog();
        keyDialog.getInputFields().get(0).setText("123456");
        keyDialog.getPositiveButtonView().performClick();

        Intent home = awaitHome(scan);
        assertEquals("Meldazo Lock", home.getStringExtra("DEVICE_NAME"));
        assertEquals(MAC, home.getStringExtra("DEVICE_ADDRESS"));
        assertEquals(123456, home.getIntExtra("DEVICE_KEY", -1));
        // A newly added lock arrives with avatar 0 and DEVICE_NEW true.
        assertEquals(0, home.getIntExtra("DEVICE_AVATAR", -1));
        assertTrue(home.getBooleanExtra("DEVICE_NEW", false));
    }

    @Test
    public void showsTheScanErrorThenScansAgainOnATap() {
        SimulatedLock.install(MAC, "Meldazo Lock", "123456");
        // With Bluetooth off the scan shows its error. Turning Bluetooth back on and tapping the
        // scan view scans again and lists the lock.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        DevicesActivity devices = launch(null);
        GridView grid = devices.findViewById(R.id.gv_device_list);
        grid.getChildAt(0).performClick();
        ActivityController<ScanActivity> controller = startScan(devices);
        ScanActivity scan = controller.get();
        TextView status = scan.findViewById(R.id.tv_scan_status);
        SimulatedLock.await("the error", () -> "Enable bluetooth and try again".equals(status.getText().toString()));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        scan.findViewById(R.id.bsv_scan).performClick();
        ListView list = scan.findViewById(R.id.lv_scan_devices);
        SimulatedLock.await("the lock listed", () -> list.getCount() == 1);
        controller.pause();
    }

    @Test
    public void invitationScanOpensTheInvitedLockWithItsKey() {
        // Two locks are installed, and the invitation's MAC decides which one is opened.
        SimulatedLock.install(OTHER_MAC, "Neighbour", "111111");
        SimulatedLock.install(MAC, "Meldazo Lock", "123456");
        ScanActivity scan = startScan(launch(new SharingData(MAC, "", "654321"))).get();

        Intent home = awaitHome(scan);
        assertEquals(MAC, home.getStringExtra("DEVICE_ADDRESS"));
        // The key comes from the invitation, not the lock's installed key, and no key is typed on
        // this path.
        assertEquals(654321, home.getIntExtra("DEVICE_KEY", -1));
        assertTrue(home.getBooleanExtra("DEVICE_NEW", false));
    }
}
