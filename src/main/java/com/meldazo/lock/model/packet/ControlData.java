package com.meldazo.lock.model.packet;

import android.util.Log;

import com.meldazo.lock.util.ByteUtil;
import com.meldazo.lock.util.version.AppVersion;

import java.util.Arrays;

/**
 * Two-byte lock control packet: motor status at byte 0, lock flag at byte 1, with the same layout
 * in both directions.
 */
public class ControlData extends BaseData {
    private static final String TAG = "ControlData";

    private int motorStatus;
    private boolean lock;

    /**
     * Constructor.
     *
     * @param version The Version of data.
     * @param motorStatus The status of motor.
     * @param lock The lock or unlock.
     */
    public ControlData(AppVersion version, int motorStatus, boolean lock) {
        super(version);
        this.motorStatus = motorStatus;
        this.lock = lock;
    }

    /**
     * Constructor.
     *
     * @param version The Version of data.
     * @param data Response data in bytes.
     */
    public ControlData(AppVersion version, byte[] data) {
        super(version);

        if (data == null || data.length != getLength()) {
            throw new IllegalArgumentException();
        }
        Log.d(TAG, "controlDeserialize. data: " + ByteUtil.toHexString(data));

        motorStatus = ByteUtil.bytesToInt(Arrays.copyOfRange(data, 0, 1), 1);
        lock = ByteUtil.bytesToBoolean(Arrays.copyOfRange(data, 1, 2));

        Log.d(TAG, "controlDeserialize. " + toString());
    }

    /**
     * Each known status is a single bit. Zero or a mix of bits falls to the default and prints the
     * raw number, so 0x03 gives "NONE DEFINE: 3".
     */
    private String describeMotorStatus(int motorStatus) {
        switch (motorStatus) {
            case 0x01: return "LOCK_STATE_DES_UNLOCK";
            case 0x02: return "LOCK_STATE_DES_LOCK";
            case 0x04: return "LOCK_STATE_ONGOING_LOCK";
            case 0x08: return "LOCK_STATE_ONGOING_UNLOCK";
            case 0x10: return "LOCK_STATE_BEGIN_UNLOCK";
            case 0x20: return "LOCK_STATE_BEGIN_LOCK";
            case 0x40: return "LOCK_STATE_ERROR";
            default:
                return "NONE DEFINE: " + motorStatus;
        }
    }

    /**
     * get Motor status.
     *
     * @return value of motor status.
     */
    public int getMotorStatus() {
        return motorStatus;
    }

    /**
     * get Lock.
     *
     * @return status of lock.
     */
    public boolean isLock() {
        return lock;
    }

    @Override
    int getLength() {
        return 2;
    }

    /**
     * Serialize data in this object into byte array that can be sent to BLE.
     *
     * @return Corresponding byte array of this object's data.
     */
    public byte[] serialize() {
        Log.d(TAG, "controlSerialize. " + toString());
        // The buffer is sized by getLength, so the two copies below must fill exactly bytes 0 and
        // 1.
        byte[] result = new byte[getLength()];

        byte[] bytesMotorStatus = ByteUtil.intToBytes(getMotorStatus(), 1);
        byte[] bytesLock = ByteUtil.booleanToBytes(isLock());

        System.arraycopy(bytesMotorStatus, 0, result, 0, 1);
        System.arraycopy(bytesLock, 0, result, 1, 1);

        Log.d(TAG, "controlSerialize. result: " + ByteUtil.toHexString(result));
        return  result;
    }

    @Override
    public String toString() {
        return "[ControlData\n" +
                "version: " + version + "\n" +
                "motorStatus: " + describeMotorStatus(motorStatus) + "\n" +
                "lock: " + lock + "\n" +
                "]";
    }
}
