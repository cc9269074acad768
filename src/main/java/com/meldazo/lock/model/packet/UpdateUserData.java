package com.meldazo.lock.model.packet;

import android.util.Log;

import com.meldazo.lock.util.ByteUtil;
import com.meldazo.lock.util.version.AppVersion;

/**
 * Six-byte request acting on one user: user ID at bytes 0-3, action at byte 4.
 */
public class UpdateUserData extends BaseData {
    private static final String TAG = "UpdateUserData";

    private int userId;
    private int action;
    private int option;

    /**
     * Constructor.
     *
     * @param version The Version of data.
     * @param userId The user ID.
     * @param action The action.
     * @param option The option.
     */
    public UpdateUserData(AppVersion version, int userId,
                          int action, int option) {
        super(version);

        this.userId = userId;
        this.action = action;
        this.option = option;
    }

    /**
     * get user ID.
     *
     * @return value of user ID.
     */
    public int getUserId() {
        return userId;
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
    int getLength() {
        return 6;
    }

    /**
     * Serialize data in this object into byte array that can be sent to BLE.
     *
     * @return Corresponding byte array of this object's data.
     */
    public byte[] serialize() {
        Log.d(TAG, "updateUserSerialize. " + toString());
        // Byte 5 is never written, so it is always zero.
        byte[] result = new byte[getLength()];

        // The user ID goes out as four bytes, the same width GetUserData reads.
        byte[] bytesUserId = ByteUtil.intToBytes(this.getUserId(), 4);
        byte[] bytesAction = ByteUtil.intToBytes(this.getAction(), 1);

        System.arraycopy(bytesUserId, 0, result, 0, 4);
        System.arraycopy(bytesAction, 0, result, 4, 1);

        Log.d(TAG, "updateUserSerialize. result: " + ByteUtil.toHexString(result));
        return  result;
    }

    @Override
    public String toString() {
        return "[UpdateUserData\n" +
                "version: " + version + "\n" +
                "userId: " + userId + "\n" +
                "action: " + action + "\n" +
                "option: " + option + "\n" +
                "]";
    }
}
