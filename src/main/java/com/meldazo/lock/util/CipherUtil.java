/*
 * Declares five native byte-array routines for key, passcode and authentication data; calls fail
 * with UnsatisfiedLinkError until their native library is loaded.
 */
package com.meldazo.lock.util;

public class CipherUtil {

    static public native byte[] decryptGetKeyData(byte[] sk, byte[] keydata);
    static public native byte[] genPasscode(byte[] sk, byte[] seed);
    static public native byte[] encryptChangeKeyData(byte[] sk, byte[] keydata, byte[] randomData);
    static public native byte[] encryptAuthData(byte[] key, byte[] randomData);
    static public native byte[] calSpeckKey(byte[] sk, byte[] randomData);

}
