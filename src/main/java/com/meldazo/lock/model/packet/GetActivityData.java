/*
 * Parses a six-byte activity record into two BLE IDs, a time and an action, and gives these
 * records value equality. On the wire, action comes after time even though the fields declare it
 * earlier. equals and hashCode use the four parsed fields but not version, so two records that
 * differ only in version count as equal and collapse into one entry in a hash set.
 */
package com.meldazo.lock.model.packet;

import android.util.Log;

import com.meldazo.lock.util.ByteUtil;
import com.meldazo.lock.util.version.AppVersion;

import java.util.Arrays;

public class GetActivityData extends BaseData {
    private static final String TAG = "GetActivityData";

    private int bleId1;
    private int bleId2;
    private int action;
    private int time;

    /**
     * Constructor.
     *
     * @param version The Version of data.
     * @param data Response data in bytes.
     */
    public GetActivityData(AppVersion version, byte[] data) {
        super(version);

        // The length must be exactly 6; null or any other size throws IllegalArgumentException
        // before anything is parsed.
        if (data == null || data.length != getLength()) {
            throw new IllegalArgumentException();
        }
        Log.d(TAG, "getActivityDeserialize. data: " + ByteUtil.toHexString(data));

        bleId1 = ByteUtil.bytesToInt(Arrays.copyOfRange(data, 0, 1), 1);
        bleId2 = ByteUtil.bytesToInt(Arrays.copyOfRange(data, 1, 2), 1);
        // time comes from the three bytes at offsets 2–4, not from a full four-byte int.
        time = ByteUtil.bytesToInt(Arrays.copyOfRange(data, 2, 5), 3);
        action = ByteUtil.bytesToInt(Arrays.copyOfRange(data, 5, 6), 1);

        Log.d(TAG, "getActivityDeserialize. " + toString());
    }

    /**
     * get time.
     *
     * @return value of time.
     */
    public int getTime() {
        return time;
    }

    /**
     * Set action.
     *
     * @param action The action.
     */
    public void setAction(int action) {
        // action takes part in equals and hashCode, so changing it on a record already stored in a
        // hash-based collection leaves the record filed under its old hash.
        this.action = action;
    }

    /**
     * get BLE ID1.
     *
     * @return Value of BLE ID1.
     */
    public int getBleId1() {
        return bleId1;
    }

    @Override
    int getLength() {
        return 6;
    }

    /**
     * get BLE ID2.
     *
     * @return Value of BLE ID2.
     */
    public int getBleId2() {
        return bleId2;
    }

    /**
     * get Action.
     *
     * @return value of action.
     */
    public int getAction() {
        return action;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test comes first, so a null argument returns false.
        if (!(obj instanceof GetActivityData)) {
            return false;
        } else if (obj == this) {
            return true;
        } else {
            GetActivityData rhs = (GetActivityData) obj;
            return action == rhs.action
                    && time == rhs.time
                    && bleId1 == rhs.bleId1
                    && bleId2 == rhs.bleId2;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal records always get equal hash
        // codes.
        return Arrays.hashCode(new int[] {action, time, bleId1, bleId2});
    }

    public AppVersion getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "[GetActivityData\n" +
                "version: " + version + "\n" +
                "time: " + time + "\n" +
                "bleId1: " + bleId1 + "\n" +
                "bleId2: " + bleId2 + "\n" +
                "action: " + action + "\n" +
                "]";
    }
}
