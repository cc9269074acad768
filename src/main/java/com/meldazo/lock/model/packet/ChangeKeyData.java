package com.meldazo.lock.model.packet;

import android.util.Log;

import com.meldazo.lock.util.ByteUtil;
import com.meldazo.lock.util.CipherUtil;
import com.meldazo.lock.util.version.AppVersion;

/**
 * Request that replaces the lock key; it is only serialized, never parsed from a reply.
 */
public class ChangeKeyData extends BaseData {
    private static final String TAG = "ChangeKeyData";

    private int oldKey;
    private int newKey;
    private byte[] cipherKey;

    /**
     * Constructor.
     *
     * @param version The Version of data.
     * @param oldKey The old key to be replaced.
     * @param newKey The new key to be set.
     * @param cipherKey The cipher key.
     */
    public ChangeKeyData(AppVersion version, int oldKey, int newKey, byte[] cipherKey) {
        super(version);
        this.oldKey = oldKey;
        this.newKey = newKey;
        // The array is kept by reference, so later changes to the caller's array affect serialize.
        this.cipherKey = cipherKey;
    }

    /**
     * get old key.
     *
     * @return value of the old key.
     */
    public int getOldKey() {
        return oldKey;
    }

    /**
     * get new key.
     *
     * @return value of the new key.
     */
    public int getNewKey() {
        return newKey;
    }

    @Override
    int getLength() {
        return 8;
    }

    /**
     * get cipher key.
     *
     * @return the value of cipher key.
     */
    public byte[] getCipherKey() {
        return cipherKey;
    }

    /**
     * Serialize data in this object into byte array that can be sent to BLE.
     *
     * @return Corresponding byte array of this object's data.
     */
    public byte[] serialize() {
        Log.d(TAG, "changeKeySerialize. " + toString());

        // Each key is packed into three bytes before encryption with the cipher key.
        byte[] result = CipherUtil.encryptChangeKeyData(
                ByteUtil.intToBytes(getOldKey(), 3),
                ByteUtil.intToBytes(getNewKey(), 3),
                getCipherKey());

        Log.d(TAG, "changeKeySerialize. result: " + ByteUtil.toHexString(result));
        return  result;
    }

    @Override
    public String toString() {
        // All three key values are masked so none reach the log.
        return "[ChangeKeyData\n" +
                "version: " + version + "\n" +
                "oldKey: ***\n" +
                "newKey: ***\n" +
                "speckKey: ***\n" +
                "]";
    }
}
