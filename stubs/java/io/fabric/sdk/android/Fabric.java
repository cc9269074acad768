// Stand-in for Fabric's Fabric (io.fabric.sdk.android:fabric); this is a stand-in, not the library. It keeps the
// kits it is started with; no reports leave the device.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static Fabric singleton;
    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        // Each call replaces the kits, whereas Fabric keeps the first set and ignores later calls.
        singleton = new Fabric(new ArrayList<>(Arrays.asList(kits)));
        for (Kit kit : kits) Log.i("Fabric", "initialized " + kit.getIdentifier());
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }

    public List<Kit> getKits() {
        return kits;
    }
}
