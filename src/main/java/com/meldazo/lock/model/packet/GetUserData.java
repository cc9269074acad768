package com.meldazo.lock.model.packet;

import android.util.Log;

import com.meldazo.lock.util.ByteUtil;
import com.meldazo.lock.util.version.AppVersion;

import java.util.Arrays;

/**
 * Eight-byte user record: count at byte 0, mapped BLE ID at byte 1, user ID at bytes 2-5, role at
 * byte 6, block flag at byte 7.
 */
public class GetUserData extends BaseData {
    private static final String TAG = "GetUserData";

    private int nOfUser;
    private int bleMappedId;
    private int userId;
    private int role;
    private boolean block;

    /**
     * Constructor.
     *
     * @param version The Version of data.
     * @param data Response data in bytes.
     */
    public GetUserData(AppVersion version, byte[] data) {
        super(version);

        // The reply must be exactly eight bytes long.
        if (data == null || data.length != getLength()) {
            throw new IllegalArgumentException();
        }
        Log.d(TAG, "getUserDeserialize. data: " + ByteUtil.toHexString(data));

        nOfUser = ByteUtil.bytesToInt(Arrays.copyOfRange(data, 0, 1), 1);
        bleMappedId = ByteUtil.bytesToInt(Arrays.copyOfRange(data, 1, 2), 1);
        // Unlike AuthData, this user ID is kept as read and is not split into a device type.
        userId = ByteUtil.bytesToInt(Arrays.copyOfRange(data, 2, 6), 4);
        role = ByteUtil.bytesToInt(Arrays.copyOfRange(data, 6, 7), 1);
        block = ByteUtil.bytesToBoolean(Arrays.copyOfRange(data, 7, 8));

        Log.d(TAG, "getUserDeserialize. " + toString());
    }

    /**
     * get Number of user.
     *
     * @return value of number of user.
     */
    public int getNumOfUser() {
        return nOfUser;
    }

    /**
     * get BLE mapped ID.
     *
     * @return value of BLE mapped ID.
     */
    public int getBleMappedId() {
        return bleMappedId;
    }

    @Override
    int getLength() {
        return 8;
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
     * get Role.
     *
     * @return value of role.
     */
    public int getRole() {
        return role;
    }

    /**
     * get Block.
     *
     * @return value of block.
     */
    public boolean isBlock() {
        return block;
    }

    @Override
    public String toString() {
        return "[GetUserData\n" +
                "version: " + version + "\n" +
                "nOfUser: " + nOfUser + "\n" +
                "bleMappedId: " + bleMappedId + "\n" +
                "userId: " + userId + "\n" +
                "role: " + role + "\n" +
                "block: " + block + "\n" +
                "]";
    }
}
