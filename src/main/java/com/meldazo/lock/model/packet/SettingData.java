package com.meldazo.lock.model.packet;

import android.util.Log;

import com.meldazo.lock.util.ByteUtil;
import com.meldazo.lock.util.version.AppVersion;

import java.util.Arrays;

/**
 * The layout depends on version: four bytes below 1.6.0 and five from 1.6.0 on, with the fifth
 * holding private mode.
 */
public class SettingData extends BaseData {
    private static final String TAG = "SettingData";

    private boolean autoLock;
    private boolean activeTouch;
    private int warning;
    private int volume;
    private boolean privateMode = false;

    /**
     * Constructor.
     *
     * @param version The Version of data.
     * @param autoLock The auto lock setting.
     * @param activeTouch The active touch setting.
     * @param warning The warning setting.
     * @param volume The volume setting.
     * @param privateMode The private mode setting.
     */
    public SettingData(AppVersion version, boolean autoLock,
                       boolean activeTouch, int warning,
                       int volume, boolean privateMode) {
        super(version);

        this.autoLock = autoLock;
        this.activeTouch = activeTouch;
        this.warning = warning;
        this.volume = volume;
        this.privateMode = privateMode;

        // Versions below 1.6.0 carry no private-mode byte, so the flag is forced off and
        // isPrivateMode reports false.
        if (version.isOlderThan(AppVersion.VERSION_1_6_0)) {
            this.privateMode = false;
        }
    }

    /**
     * Constructor.
     *
     * @param version The Version of data.
     * @param data Response data in bytes.
     */
    public SettingData(AppVersion version, byte[] data) {
        super(version);

        if (data == null || data.length < getLength()) {
            // longer packets are tolerated, shorter ones cannot be parsed
            throw new IllegalArgumentException();
        }
        Log.d(TAG, "settingDeserialize. data: " + ByteUtil.toHexString(data));

        // Wire order is auto lock, warning, volume, active touch, which differs from the
        // constructor's parameter order.
        autoLock = ByteUtil.bytesToBoolean(Arrays.copyOfRange(data, 0, 1));
        warning = ByteUtil.bytesToInt(Arrays.copyOfRange(data, 1, 2), 1);
        volume = ByteUtil.bytesToInt(Arrays.copyOfRange(data, 2, 3), 1);
        activeTouch = ByteUtil.bytesToBoolean(Arrays.copyOfRange(data, 3, 4));
        // if support private mode
        if (!version.isOlderThan(AppVersion.VERSION_1_6_0)) {
            // Only 1.6.0 and newer read byte 4; older ones leave privateMode at its false default.
            privateMode = ByteUtil.bytesToBoolean(Arrays.copyOfRange(data, 4, 5));
        }

        Log.d(TAG, "settingDeserialize. " + toString());
    }

    /**
     * get AutoLock.
     *
     * @return status of autoLock.
     */
    public boolean isAutoLock() {
        return autoLock;
    }

    /**
     * get Active Touch.
     *
     * @return status of touch.
     */
    public boolean isActiveTouch() {
        return activeTouch;
    }

    @Override
    int getLength() {
        return version.isOlderThan(AppVersion.VERSION_1_6_0) ? 4 : 5;
    }

    /**
     * get Warning.
     *
     * @return status of warning.
     */
    public int getWarning() {
        return warning;
    }

    /**
     * get Volume.
     *
     * @return status of volume.
     */
    public int getVolume() {
        return volume;
    }

    /**
     * get Private mode.
     *
     * @return status of private mode.
     */
    public boolean isPrivateMode() {
        return privateMode;
    }

    /**
     * Serialize data in this object into byte array that can be sent to BLE.
     *
     * @return Corresponding byte array of this object's data.
     */
    public byte[] serialize() {
        Log.d(TAG, "settingSerialize. " + toString());
        // getLength gives 4 or 5 by version, so the private-mode copy below must stay under the
        // same version test or it writes past the buffer.
        byte[] result = new byte[getLength()];

        byte[] bytesAutoLock = ByteUtil.booleanToBytes(isAutoLock());
        byte[] bytesWarning = ByteUtil.intToBytes(getWarning(), 1);
        byte[] bytesVolume = ByteUtil.intToBytes(getVolume(), 1);
        byte[] bytesActiveTouch = ByteUtil.booleanToBytes(isActiveTouch());
        byte[] bytesPrivateMode = ByteUtil.booleanToBytes(isPrivateMode());

        System.arraycopy(bytesAutoLock, 0, result, 0, 1);
        System.arraycopy(bytesWarning, 0, result, 1, 1);
        System.arraycopy(bytesVolume, 0, result, 2, 1);
        System.arraycopy(bytesActiveTouch, 0, result, 3, 1);
        if (!version.isOlderThan(AppVersion.VERSION_1_6_0)) {
            System.arraycopy(bytesPrivateMode, 0, result, 4, 1);
        }

        Log.d(TAG, "settingSerialize. result: " + ByteUtil.toHexString(result));
        return result;
    }

    @Override
    public String toString() {
        return "[SettingData\n" +
                "version: " + version + "\n" +
                "autoLock: " + autoLock + "\n" +
                "activeTouch: " + activeTouch + "\n" +
                "warning: " + warning + "\n" +
                "volume: " + volume + "\n" +
                "privateMode: " + privateMode + "\n" +
                "]";
    }
}
