/*
 * Parses a one-byte battery response into an int, which getBattery returns.
 */
package com.meldazo.lock.model.packet;

import android.util.Log;

import com.meldazo.lock.util.ByteUtil;
import com.meldazo.lock.util.version.AppVersion;

import java.util.Arrays;

public class BatteryData extends BaseData {
    private static final String TAG = "BatteryData";

    private int battery;

    /**
     * Constructor.
     *
     * @param version The Version of data.
     * @param data Response data in bytes.
     */
    public BatteryData(AppVersion version, byte[] data) {
        super(version);

        // A null array or any length other than exactly 1 throws IllegalArgumentException, so
        // callers must pass just the battery byte.
        if (data == null || data.length != getLength()) {
            throw new IllegalArgumentException();
        }
        Log.d(TAG, "batteryDeserialize. data: " + ByteUtil.toHexString(data));

        // Only byte 0 is read, as a one-byte value.
        battery = ByteUtil.bytesToInt(Arrays.copyOfRange(data, 0, 1), 1);

        Log.d(TAG, "batteryDeserialize. " + toString());
    }

    /**
     * get Battery.
     *
     * @return value of battery.
     */
    public int getBattery() {
        return battery;
    }

    @Override
    int getLength() {
        return 1;
    }

    @Override
    public String toString() {
        return "[BatteryData\n" +
                "version: " + version + "\n" +
                "battery: " + battery + "\n" +
                "]";
    }
}
