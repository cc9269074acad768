package com.meldazo.lock.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.meldazo.lock.MyApplication;
import com.meldazo.lock.R;
import com.meldazo.lock.constants.LockState;
import com.meldazo.lock.model.Account;
import com.meldazo.lock.sim.SimulatedLock;
import com.meldazo.lock.view.custom.LockControlView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    static final String MAC = "C4:4F:33:00:00:10";

    static void await(String what, BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        fail("timed out waiting for " + what);
    }

    @Test
    public void connects() {
        ShadowLog.stream = System.out;
        SimulatedLock lock = SimulatedLock.install(MAC, "Lock-10", "123456");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.setAccount(new Account("acc1", 77, "Tester", null));
        Intent intent = new Intent(app, HomeActivity.class)
                .putExtra("DEVICE_NAME", "Front door").putExtra("DEVICE_ADDRESS", MAC)
                .putExtra("DEVICE_KEY", 123456).putExtra("DEVICE_NEW", true);
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        HomeActivity home = c.get();
        LockControlView lcv = home.findViewById(R.id.lcv_fragment_control_lock);
        await("locked", () -> lcv.getStatus() == LockState.LOCK);
        System.out.println("STATUS " + ((TextView) home.findViewById(R.id.tv_home_status)).getText());
        assertEquals(1, lock.users().size());
    }
}
