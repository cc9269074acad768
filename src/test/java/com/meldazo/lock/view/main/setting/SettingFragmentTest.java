/*
 * Runs the settings tab of HomeActivity against a SimulatedLock. Before each test, the lock,
 * account and device are stored and the activity is opened with DEVICE_ADDRESS. The test then
 * waits until the lock is connected, the device has a BLE version and users are synced, and only
 * after that selects the settings tab. Rows are found by their title text among the list's
 * attached children, and device() re-reads DeviceDao so each assertion sees the latest stored
 * state. RemoteData is read to check the remote copy of device fields. The tall screen qualifier
 * gives the list room to lay out its rows as children, since row() only searches attached
 * children.
 */
package com.meldazo.lock.view.main.setting;

import com.meldazo.lock.RemoteData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.meldazo.lock.sim.SimulatedLock.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;


import com.meldazo.lock.MyApplication;
import com.meldazo.lock.R;
import com.meldazo.lock.dao.AccountDao;
import com.meldazo.lock.dao.DeviceDao;
import com.meldazo.lock.dao.UserDao;
import com.meldazo.lock.model.Account;
import com.meldazo.lock.model.Device;
import com.meldazo.lock.sim.SimulatedLock;
import com.meldazo.lock.util.version.Version;
import com.meldazo.lock.view.custom.CustomDialog;
import com.meldazo.lock.view.main.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The lock's settings page (HomeActivity, fourth tab) against the simulated lock. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class SettingFragmentTest {
    private static final String MAC = "AA:BB:CC:DD:EE:11";
    /**
     * A second lock in the same account, used as the only candidate for linking.
     */
    private static final String OTHER = "AA:BB:CC:DD:EE:12";
    private SimulatedLock lock;
    private HomeActivity home;
    private RecyclerView list;

    @Before
    public void openSettings() {
        // The device saved below carries the key 123456, matching the key the lock is installed
        // with.
        lock = SimulatedLock.install(MAC, "Front door", "123456");
        // The tests read index 0 as auto lock and index 1 as warning, and expect index 3 to stay 0
        // throughout.
        lock.setSettings((byte) 0, (byte) 1, (byte) 1, (byte) 0, (byte) 0);   // active touch off
        Account account = new Account("acc1", 7, "Ann", null);
        AccountDao.getInstance().saveAccount(account);
        ((MyApplication) RuntimeEnvironment.getApplication()).setAccount(account);
        Device device = new Device("acc1", MAC, 1, "Front door", 123456, "-", null, false);
        device.setKey_changed(true);
        DeviceDao.getInstance().saveDevice(device);
        home = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("DEVICE_ADDRESS", MAC)).setup().get();
        // Setup blocks until connection and syncing finish, so every test starts on a connected
        // page with rows enabled.
        await("connected", () -> lock.isConnected() && device().getBle_version() != null && !UserDao.getInstance().findAllByDevice(MAC).isEmpty());
        ((BottomNavigationView) home.findViewById(R.id.bn_home)).setSelectedItemId(R.id.action_setting);
        idle();
        list = home.findViewById(R.id.rc_setting);
    }

    @Test
    public void connectedPageShowsInfoAndKeypadId() {
        assertTrue(row(R.string.btn_change_device_key).findViewById(R.id.rl_item).isEnabled());
        assertEquals(device().getSerial_number(), text(R.string.btn_serial, R.id.tv_info));
        assertEquals(device().getBle_version(), text(R.string.btn_version, R.id.tv_info));
        // The keypad id is shown zero-padded as "01", while the dialog formats your_keypad_id with
        // the number 1.
        assertEquals("01", text(R.string.btn_keypad_id, R.id.tvStatus));
        row(R.string.btn_keypad_id).findViewById(R.id.rl_item).performClick();
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.your_keypad_id, 1),
                ((TextView) dialog.getContentView().findViewById(R.id.tv_keypa_id)).getText().toString());
    }

    @Test
    public void lockSettingsAreWrittenAndReadBackOnlyWhileConnected() {
        // The switch reacts to an ACTION_UP event rather than a click; that event opens a confirm
        // dialog, and the lock keeps value 0 until it is confirmed.
        row(R.string.btn_auto_lock).findViewById(R.id.sw_on).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        CustomDialog confirm = (CustomDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.btn_auto_lock),
                ((TextView) confirm.getContentView().findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals(0, lock.getSettings()[0]);
        confirm.getContentView().findViewById(R.id.tv_dialog_button_positive).performClick();
        // Waits until both the lock and the stored device show auto lock on before checking the
        // switch.
        await("auto lock", () -> lock.getSettings()[0] == 1 && device().isAuto_lock());
        assertTrue(((SwitchCompat) row(R.string.btn_auto_lock).findViewById(R.id.sw_on)).isChecked());

        row(R.string.btn_warning).findViewById(R.id.rl_item).performClick();
        // Picking item 2 must write 2 to the lock and the DAO and show warning_options[2] as the
        // row status.
        shadowOf(listOf((CustomDialog) ShadowDialog.getLatestDialog())).performItemClick(2);
        await("warning", () -> lock.getSettings()[1] == 2 && device().getWarning() == 2);
        assertEquals(home.getResources().getStringArray(R.array.warning_options)[2], text(R.string.btn_warning, R.id.tvStatus));
        assertEquals("active touch stays as the lock had it", 0, lock.getSettings()[3]);
        assertNotNull(row(R.string.btn_private_mode));

        // Once the connection drops, lock-dependent rows such as volume and change key become
        // disabled.
        lock.dropConnection();
        await("rows disabled", () -> !row(R.string.btn_volume).findViewById(R.id.rl_item).isEnabled());
        assertFalse(row(R.string.btn_change_device_key).findViewById(R.id.rl_item).isEnabled());
    }

    /**
     * The private mode row stays for 1.10.0 and 1.6.0 and goes for 1.5.9, so versions compare by
     * number: 1.10.0 is above 1.6.0, even though it would sort lower as text.
     */
    @Test
    public void privateModeNeedsFirmware160AndAdmin() {
        SettingFragment page = (SettingFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        page.removePrivateModeItem(new Version("1.10.0"), true);
        idle();
        assertNotNull(row(R.string.btn_private_mode));
        page.removePrivateModeItem(new Version("1.6.0"), true);
        idle();
        assertNotNull(row(R.string.btn_private_mode));
        page.removePrivateModeItem(new Version("1.5.9"), true);
        idle();
        assertNull(row(R.string.btn_private_mode));
    }

    /**
     * The first field takes the current key and the second the new one; both the stored device and
     * the lock must end up with 654321.
     */
    @Test
    public void changesKey() {
        row(R.string.btn_change_device_key).findViewById(R.id.rl_item).performClick();
        CustomDialog.InputDialog dialog = (CustomDialog.InputDialog) ShadowDialog.getLatestDialog();
        dialog.getInputFields().get(0).setText("123456");
        dialog.getInputFields().get(1).setText("654321");
        dialog.getPositiveButtonView().performClick();
        await("new key", () -> device().getKey() == 654321);
        assertEquals("654321", lock.getKey());
    }

    @Test
    public void linksAnotherLockAndControlPageShowsIt() {
        // The account holds this lock and OTHER, yet the grid shows one entry, so the lock being
        // set up is not offered as its own link.
        DeviceDao.getInstance().saveDevice(new Device("acc1", OTHER, 3, "Back door", 111111, "-", null, false));
        row(R.string.btn_link_lock).findViewById(R.id.rl_item).performClick();
        CustomDialog.InputDialog dialog = (CustomDialog.InputDialog) ShadowDialog.getLatestDialog();
        GridView grid = dialog.getContentView().findViewById(R.id.gv_link_lock);
        // populateItems makes the GridView create its children so that the first entry can be
        // clicked.
        shadowOf(grid).populateItems();
        assertEquals(1, grid.getCount());
        grid.getChildAt(0).performClick();
        dialog.getPositiveButtonView().performClick();
        idle();

        assertEquals(OTHER, device().getLink_lock_device_id());
        // The link is also written remotely under device/acc1/<MAC>/link_lock_device_id.
        assertEquals(OTHER, RemoteData.value("device/acc1/" + MAC + "/link_lock_device_id"));
        ((BottomNavigationView) home.findViewById(R.id.bn_home)).setSelectedItemId(R.id.action_control);
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_fragment_control_battery_link_lock_border).getVisibility());
    }

    @Test
    public void renamesWithin4To20Characters() {
        row(R.string.btn_change_device_name).findViewById(R.id.rl_item).performClick();
        CustomDialog.InputDialog dialog = (CustomDialog.InputDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.getInputFields().get(0);
        name.setText("Gat");
        assertFalse(dialog.getPositiveButtonView().isEnabled());
        name.setText("A gate with a long name");
        assertEquals(20, name.getText().length());
        name.setText("Gate");
        assertTrue(dialog.getPositiveButtonView().isEnabled());
        dialog.getPositiveButtonView().performClick();
        idle();

        assertEquals("Gate", device().getDevice_name());
        assertEquals("Gate", ((TextView) home.findViewById(R.id.tv_toolbar_title)).getText().toString());
    }

    @Test
    public void removesLockHereAndRemotely() {
        assertNotNull(RemoteData.value("device/acc1/" + MAC));
        row(R.string.section_remove).findViewById(R.id.iv_action).performClick();
        ((CustomDialog) ShadowDialog.getLatestDialog()).getContentView().findViewById(R.id.tv_dialog_button_positive).performClick();
        idle();

        assertNull(device());
        assertTrue(UserDao.getInstance().findAllByDevice(MAC).isEmpty());
        assertNull(RemoteData.value("device/acc1/" + MAC));
        assertTrue(home.isFinishing());
    }

    @Test
    public void autoUnlockRowOpensItsScreen() {
        row(R.string.btn_auto_unlock).findViewById(R.id.rl_item).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(AutoUnlockSettingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(MAC, started.getStringExtra("DEVICE_ID"));
        assertEquals("acc1", started.getStringExtra("ACCOUNT_ID"));
    }

    /**
     * Reads from DeviceDao on each call, so values written by the page are seen without caching.
     */
    private Device device() {
        return DeviceDao.getInstance().findByAccountAndDevice("acc1", MAC);
    }

    /**
     * Returns null when no attached row has the title, which the private mode test uses to assert
     * that a row is absent.
     */
    private View row(int titleRes) {
        String title = home.getString(titleRes);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private String text(int titleRes, int id) {
        return ((TextView) row(titleRes).findViewById(id)).getText().toString();
    }

    /**
     * The option list is the first child of the dialog's ln_dialog_view container.
     */
    private static ListView listOf(CustomDialog dialog) {
        return (ListView) ((ViewGroup) dialog.getContentView().findViewById(R.id.ln_dialog_view)).getChildAt(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
