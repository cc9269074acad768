/*
 * Derives a booking passcode from the lock serial and the stay's two times through CipherUtil, and
 * returns it as decimal text.
 */
package com.meldazo.lock.util;

import java.nio.charset.StandardCharsets;
import java.util.Date;

public class PasscodeGenerator {

    /**
     * The booking's passcode from the native genPasscode: the key is the serial's bytes, the seed is
     * check-in then check-out as timeToBytes; the first four result bytes read as an unsigned number.
     */
    public static String generate(Date checkIn, Date checkOut, String serial) {
        // Twelve bytes: check-in fills bytes 0 to 5 and check-out fills bytes 6 to 11, so the
        // order of the two dates is part of the input.
        byte[] seed = new byte[12];
        System.arraycopy(ByteUtil.timeToBytes(checkIn.getTime()), 0, seed, 0, 6);
        System.arraycopy(ByteUtil.timeToBytes(checkOut.getTime()), 0, seed, 6, 6);
        byte[] result = CipherUtil.genPasscode(serial.getBytes(StandardCharsets.UTF_8), seed);
        return String.valueOf(ByteUtil.bytesToLong(result));
    }
}
