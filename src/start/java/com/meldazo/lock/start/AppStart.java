/*
 * Drives the app inside Robolectric from launch to the first screen that starts no other. Each
 * started activity is built and set up in turn with the Intent its predecessor started. The main
 * looper is idled after each one so that posted work, and any further start, happens. The last
 * screen's visible texts are printed, then its decor view is laid out at 480×800 and saved as a
 * PNG. The lock's MAC, name and key and the screenshot folder can be overridden with system
 * properties.
 */
package com.meldazo.lock.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldazo.lock.sim.PasscodeServer;
import com.meldazo.lock.sim.SimulatedLock;
import com.meldazo.lock.view.splash.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, with Robolectric as its host: it sets up the phone's surroundings (the simulated
 * lock advertising, the passcode server stand-in on 127.0.0.1), launches the launcher activity as a
 * phone would, follows the screens the app opens, prints the texts of the screen it reaches and saves
 * its screenshot. Run it with {@code mvn -B test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        SimulatedLock.install(System.getProperty("lock.mac", "C4:64:E3:00:00:01"),
                System.getProperty("lock.name", "Meldazo Lock"), System.getProperty("lock.key", "123456"));
        PasscodeServer server = PasscodeServer.startForApp();
        try {
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Runs the work the launcher posted to the main thread, which may include starting the
            // next activity.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            // Ends when the current activity started nothing; only the next started intent of each
            // activity is followed.
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("Screen: " + activity.getClass().getName());
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            // Measured and laid out at exactly the bitmap's 480×800 so the drawing fills it.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File(System.getProperty("screenshot.dir", "target"), "start.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screenshot: " + out.getAbsolutePath());
        } finally {
            // Runs even when a screen fails to start, so the server does not stay up.
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; output is depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
