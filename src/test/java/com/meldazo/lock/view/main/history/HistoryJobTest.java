package com.meldazo.lock.view.main.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.meldazo.lock.MyApplication;
import com.meldazo.lock.R;
import com.meldazo.lock.dao.ActionLogDao;
import com.meldazo.lock.dao.DeviceDao;
import com.meldazo.lock.model.Account;
import com.meldazo.lock.model.Device;
import com.meldazo.lock.sim.SimulatedLock;
import com.meldazo.lock.view.main.HomeActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HistoryJobTest {
    static final String MAC = "C4:4F:33:00:00:21";

    static void await(String what, BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        fail("timed out waiting for " + what);
    }

    @Test
    public void probe() {
        ShadowLog.stream = System.out;
        SimulatedLock lock = SimulatedLock.install(MAC, "Lock-21", "123456");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Account account = new Account("acc1", 77, "Tester", null);
        app.setAccount(account);
        DeviceDao.getInstance().saveDevice(new Device("acc1", MAC, 1, "Front door", 123456, "-", null, true));
        Intent intent = new Intent(app, HomeActivity.class)
                .putExtra("DEVICE_NAME", "Front door").putExtra("DEVICE_ADDRESS", MAC)
                .putExtra("DEVICE_KEY", 123456).putExtra("DEVICE_NEW", false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        await("log synced", () -> ActionLogDao.getInstance().findByDeviceId(MAC).size() > 0);
        for (com.meldazo.lock.model.ActionLog l : ActionLogDao.getInstance().findByDeviceId(MAC)) System.out.println("LOG " + l.getLog_id() + " " + l.getAction_type() + " " + l.getUser_id() + " " + l.getUser_name());
        System.out.println("LOGS " + ActionLogDao.getInstance().findByDeviceId(MAC).size());
        shadowOf(home).clickMenuItem(R.id.action_log);
        home.findViewById(R.id.action_log).performClick();
        await("rows", () -> {
            RecyclerView rv = home.findViewById(R.id.rv_fragment_log_list);
            return rv != null && rv.getAdapter().getItemCount() > 0;
        });
        RecyclerView rv = home.findViewById(R.id.rv_fragment_log_list);
        System.out.println("ROWS " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount());
    }
}
