package com.meldazo.lock.model.packet;

import android.util.Log;

import com.meldazo.lock.util.ByteUtil;
import com.meldazo.lock.util.version.AppVersion;

/**
 * Seven-byte request that sets the lock time: six time bytes, then a force flag at byte 6.
 */
public class UpdateTimeData extends BaseData {
    private static final String TAG = "UpdateTimeData";

    private long time;
    private boolean force;

    /**
     * Constructor.
     *
     * @param version The Version of data.
     * @param time The time to be set.
     * @param force Whether the update is forced.
     */
    public UpdateTimeData(AppVersion version, long time, boolean force) {
        super(version);
        this.time = time;
        this.force = force;
    }

    /**
     * get Time.
     *
     * @return value of time.
     */
    public long getTime() {
        return time;
    }

    /**
     * get Force.
     *
     * @return value of force.
     */
    public boolean isForce() {
        return force;
    }

    @Override
    int getLength() {
        return 7;
    }

    /**
     * Serialize data in this object into byte array that can be sent to BLE.
     *
     * @return Corresponding byte array of this object's data.
     */
    public byte[] serialize() {
        Log.d(TAG, "updateTimeSerialize. " + toString());
        byte[] result = new byte[getLength()];

        byte[] bytesPacketTime = ByteUtil.timeToBytes(this.getTime());
        byte[] bytesForce = ByteUtil.booleanToBytes(this.isForce());

        // Only the first six bytes returned by timeToBytes are copied; AuthData reads its time
        // from six bytes as well.
        System.arraycopy(bytesPacketTime, 0, result, 0, 6);
        System.arraycopy(bytesForce, 0, result, 6, 1);

        Log.d(TAG, "updateTimeSerialize. result: " + ByteUtil.toHexString(result));
        return  result;
    }

    @Override
    public String toString() {
        return "[UpdateTimeData\n" +
                "version: " + version + "\n" +
                "time: " + time + "\n" +
                "force: " + force + "\n" +
                "]";
    }
}
