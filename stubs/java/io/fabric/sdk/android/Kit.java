// Stand-in for Fabric's Kit (io.fabric.sdk.android:fabric); this is a stand-in, not the library.
package io.fabric.sdk.android;

public abstract class Kit {
    public abstract String getIdentifier();
}
