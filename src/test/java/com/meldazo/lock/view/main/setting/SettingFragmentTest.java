package com.meldazo.lock.view.main.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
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

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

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
    private static final String OTHER = "AA:BB:CC:DD:EE:12";
    private SimulatedLock lock;
    private HomeActivity home;
    private RecyclerView list;

    @Before
    public void openSettings() {
        lock = SimulatedLock.install(MAC, "Front door", "123456");
        Account account = new Account("acc1", 7, "Ann", null);
        AccountDao.getInstance().saveAccount(account);
        ((MyApplication) RuntimeEnvironment.getApplication()).setAccount(account);
        Device device = new Device("acc1", MAC, 1, "Front door", 123456, "-", null, false);
        device.setKey_changed(true);
        DeviceDao.getInstance().saveDevice(device);
        home = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("DEVICE_ADDRESS", MAC).putExtra("DEVICE_NAME", "Front door")).setup().get();
        waitUntil(() -> lock.isConnected() && device().getBle_version() != null && !UserDao.getInstance().findAllByDevice(MAC).isEmpty());
        ((BottomNavigationView) home.findViewById(R.id.bn_home)).setSelectedItemId(R.id.action_setting);
        idle();
        list = home.findViewById(R.id.rc_setting);
    }

    @Test
    public void connectedPageShowsInfoAndKeypadId() {
        assertTrue(row(R.string.btn_change_device_key).findViewById(R.id.rl_item).isEnabled());
        assertEquals(device().getSerial_number(), text(R.string.btn_serial, R.id.tv_info));
        assertEquals(device().getBle_version(), text(R.string.btn_version, R.id.tv_info));
        assertEquals("01", text(R.string.btn_keypad_id, R.id.tvStatus));
        row(R.string.btn_keypad_id).findViewById(R.id.rl_item).performClick();
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.your_keypad_id, 1),
                ((TextView) dialog.getContentView().findViewById(R.id.tv_keypa_id)).getText().toString());
    }

    private Device device() {
        return DeviceDao.getInstance().findByAccountAndDevice("acc1", MAC);
    }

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

    private void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            SystemClock.sleep(10);
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
