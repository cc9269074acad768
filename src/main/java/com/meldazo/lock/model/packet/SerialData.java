/*
 * Parses a serial response: bytes 0–1 give the AppVersion and bytes 2–9 give the serial, written
 * as hex pairs joined by dashes. The version starts as VERSION_1_0_0 and is replaced only when
 * AppVersion accepts the two bytes.
 */
package com.meldazo.lock.model.packet;

import android.util.Log;

import com.meldazo.lock.util.ByteUtil;
import com.meldazo.lock.util.version.AppVersion;

import java.util.Arrays;

public class SerialData extends BaseData {
    private static final String TAG = "SerialData";

    private String serial;

    /**
     * Constructor.
     *
     * @param data Response data in bytes.
     */
    public SerialData(byte[] data) {
        super(AppVersion.VERSION_1_0_0);

        // Arrays shorter than 10 bytes throw; longer ones are accepted, and bytes past offset 9
        // are ignored.
        if (data == null || data.length < getLength()) {
            throw new IllegalArgumentException();
        }
        Log.d(TAG, "serialDeserialize. data: " + ByteUtil.formatBytes(data, "%02X"));

        byte[] bytesVersion = Arrays.copyOfRange(data, 0, 2);
        // An IllegalArgumentException from AppVersion is logged, not rethrown, so version stays
        // VERSION_1_0_0 and parsing continues.
        try {
            version = new AppVersion(bytesVersion);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "serialDeserialize: ", e);
        }

        serial = ByteUtil.formatBytes(Arrays.copyOfRange(data, 2, 10), "%02X-");
        // Each byte is formatted as "%02X-", so the text ends in a dash. Removing the last
        // character turns bytes 01 through 08 into "01-02-03-04-05-06-07-08".
        serial = serial.substring(0, serial.length() - 1);

        Log.d(TAG, "serialDeserialize. " + toString());
    }

    public AppVersion getVersion() {
        return version;
    }

    /**
     * get Serial.
     *
     * @return value of serial.
     */
    public String getSerial() {
        return serial;
    }

    @Override
    int getLength() {
        return 10;
    }

    @Override
    public String toString() {
        return "[SerialData\n" +
                "version: " + version + "\n" +
                "serial: " + serial + "\n" +
                "]";
    }
}
