/*
 * Decrypts a key-list response and splits it into six 3-byte keys. Bytes 0–19 are the ciphertext
 * and bytes 20–27 the cipher key, both passed to CipherUtil.decryptGetKeyData. Only the first 18
 * bytes of the output are kept and cut into keys, and toString masks the keys.
 */
package com.meldazo.lock.model.packet;

import android.util.Log;

import com.meldazo.lock.util.ByteUtil;
import com.meldazo.lock.util.CipherUtil;
import com.meldazo.lock.util.version.AppVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetKeyData extends BaseData {
    private static final String TAG = "GetKeyData";

    private List<Integer> keys;

    /**
     * Constructor.
     *
     * @param version The Version of data.
     * @param data Response data in bytes.
     */
    public GetKeyData(AppVersion version, byte[] data) {
        super(version);

        // At least 28 bytes are needed (20 of data plus 8 of key), and bytes after offset 27 are
        // ignored. This check does not use getLength(), which returns 20.
        if (data == null || data.length < 28) {
            throw new IllegalArgumentException();
        }

        byte[] cipherData = Arrays.copyOfRange(data, 0, 20);
        byte[] cipherKey = Arrays.copyOfRange(data, 20, 28);

        // Arrays.copyOfRange pads with zeros if the decrypted output is shorter than 18 bytes.
        byte[] plainData =  Arrays.copyOfRange(
                CipherUtil.decryptGetKeyData(cipherData, cipherKey),
                0,
                18);

        Log.d(TAG, "getKeyDeserialize. data length: " + plainData.length);

        keys = new ArrayList<>();
        for (int i = 0; i < 6; ++i) {
            // Key i comes from plain bytes 3*i up to 3*i+3; for i = 5 that is bytes 15–17, the
            // last of the 18 kept.
            keys.add(ByteUtil.bytesToInt(Arrays.copyOfRange(plainData, 3 * i, 3 * (i + 1)), 3));
        }

        Log.d(TAG, "getKeyDeserialize. " + toString());
    }

    /**
     * get keys.
     *
     * @return value of keys.
     */
    public List<Integer> getKeys() {
        return keys;
    }

    @Override
    int getLength() {
        return 20;
    }

    @Override
    public String toString() {
        return "[GetKeyData\n" +
                "version: " + version + "\n" +
                "keys: ***\n" +
                "]";
    }
}
