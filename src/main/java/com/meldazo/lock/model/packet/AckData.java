/*
 * Parses a four-byte acknowledgement response into an ack code, a UUID string and an option value.
 * The constructor rejects input of the wrong size, then reads fixed offsets: byte 0 for ack, bytes
 * 1–2 for the UUID and byte 3 for option.
 */
package com.meldazo.lock.model.packet;

import android.util.Log;

import com.meldazo.lock.util.ByteUtil;
import com.meldazo.lock.util.UuidFormatter;
import com.meldazo.lock.util.version.AppVersion;

import java.util.Arrays;

public class AckData extends BaseData {
    private static final String TAG = "AckData";

    private int ack;
    private String uuid;
    private int option;

    /**
     * Constructor.
     *
     * @param version The Version of data.
     * @param data Response data in bytes.
     */
    public AckData(AppVersion version, byte[] data) {
        super(version);

        // getLength() returns a constant, so it is safe to call here before any field is set. A
        // null array, or one of 3 or 5 bytes, throws IllegalArgumentException.
        if (data == null || data.length != getLength()) {
            throw new IllegalArgumentException();
        }
        Log.d(TAG, "controlDeserialize. data: " + ByteUtil.toHexString(data));

        ack = ByteUtil.bytesToInt(Arrays.copyOfRange(data, 0, 1), 1);
        // The two UUID bytes are reversed before they are formatted, so for bytes 0x0A at offset 1
        // and 0x0B at offset 2, the hex text lists 0x0B first. UuidFormatter then builds the
        // stored UUID from that text.
        String fixedUuid = ByteUtil.formatBytes(ByteUtil.reverseBytes(Arrays.copyOfRange(data, 1, 3)), "%02x");
        uuid = UuidFormatter.getInstance().format(fixedUuid);
        option = ByteUtil.bytesToInt(Arrays.copyOfRange(data, 3, 4), 1);

        Log.d(TAG, "controlDeserialize. " + toString());
    }

    /**
     * get Acknowledge.
     *
     * @return value of command.
     */
    public int getAck() {
        return ack;
    }

    /**
     * get UUID.
     *
     * @return value of UUID.
     */
    public String getUuid() {
        return uuid;
    }

    @Override
    int getLength() {
        return 4;
    }

    @Override
    public String toString() {
        return "[ACK Data\n" +
                "version: " + version + "\n" +
                "ack: " + ack + "\n" +
                "uuid: " + uuid + "\n" +
                "option: " + option + "\n" +
                "]";
    }
}
