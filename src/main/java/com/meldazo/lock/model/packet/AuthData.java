package com.meldazo.lock.model.packet;

import android.util.Log;

import com.meldazo.lock.util.ByteUtil;
import com.meldazo.lock.util.CipherUtil;
import com.meldazo.lock.util.version.AppVersion;

import java.util.Arrays;

/**
 * Carries the auth request sent to the lock and the 12-byte auth reply read from it; each
 * constructor fills only its own fields.
 */
public class AuthData extends BaseData {
    private static final String TAG = "AuthData";

    private int bleId;
    private int userId;
    private int deviceType;
    private int key;
    private int role;
    private int result;
    private long time;

    public AuthData(AppVersion version, int bleId,
                    int combinedUserId, int key, int role, int result, long time) {
        super(version);
        this.bleId = bleId;
        // The combined ID is split here and rebuilt by getCombinedUserId, so both halves must be
        // set before serialize.
        this.userId = ByteUtil.getLowBits(combinedUserId);
        this.deviceType = ByteUtil.getTopBits(combinedUserId);
        this.key = key;
        this.role = role;
        this.result = result;
        this.time = time;
    }

    /**
     * Constructor.
     *
     * @param version The Version of data.
     * @param data Response data in bytes.
     */
    public AuthData(AppVersion version, byte[] data) {
        super(version);

        if (data == null || data.length != getLength()) {
            throw new IllegalArgumentException();
        }
        Log.d(TAG, "authDeserialize. data: " + ByteUtil.toHexString(data));

        // The reply holds the plain four-byte user ID; deviceType, bleId and key stay 0 on this
        // path.
        userId = ByteUtil.bytesToInt(Arrays.copyOfRange(data, 0, 4), 4);
        role = ByteUtil.bytesToInt(Arrays.copyOfRange(data, 4, 5), 1);
        result = ByteUtil.bytesToInt(Arrays.copyOfRange(data, 5, 6), 1);
        // Time takes the last six bytes, 6 to 11.
        time = ByteUtil.bytesToTimeMillis(Arrays.copyOfRange(data, 6, 12));

        Log.d(TAG, "authDeserialize. " + toString());
    }

    /**
     * get the user ID combined with the device type.
     *
     * @return value of the combined user ID.
     */
    public int getCombinedUserId() {
        return ByteUtil.packTopBits(userId, deviceType);
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * get Key value.
     *
     * @return value of key.
     */
    public int getKey() {
        return key;
    }

    @Override
    int getLength() {
        return 12;
    }

    /**
     * get Role.
     *
     * @return value of role.
     */
    public int getRole() {
        return role;
    }

    /**
     * get Result.
     *
     * @return value of result.
     */
    public int getResult() {
        return result;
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
     * Serialize data in this object into byte array that can be sent to BLE.
     *
     * @return Corresponding byte array of this object's data.
     */
    public byte[] serialize() {
        Log.d(TAG, "authSerialize. " + toString());

        // Only the combined user ID as four bytes and the key as three bytes are encrypted; role,
        // result and time are not sent.
        byte[] result = CipherUtil.encryptAuthData(
                ByteUtil.intToBytes(getCombinedUserId(), 4),
                ByteUtil.intToBytes(getKey(), 3));

        Log.d(TAG, "authSerialize. result: " + ByteUtil.toHexString(result));
        return  result;
    }

    @Override
    public String toString() {
        // The key is masked so it never reaches the log.
        return "[AuthData\n" +
                "version: " + version + "\n" +
                "bleId: " + bleId + "\n" +
                "userId: " + userId + "\n" +
                "deviceType: " + deviceType + "\n" +
                "key: ***\n" +
                "role: " + role + "\n" +
                "result: " + result + "\n" +
                "time: " + time + "\n" +
                "]";
    }
}
