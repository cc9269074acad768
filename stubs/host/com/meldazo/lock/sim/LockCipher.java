// The lock's side of the app's cipher (src/main/c/native-lib.c) in Java, for the simulated lock (a stand-in
// for the device): the same Speck 64/96 construction, written from the app's callers.
package com.meldazo.lock.sim;

import java.util.Arrays;

/**
 * The lock's side of the app's cipher (src/main/c/native-lib.c, CipherUtil), in Java for the
 * simulated lock: Speck 64/96 (32-bit words, 26 rounds, rotations 8 and 3), words little-endian,
 * block = y (bytes 0-3) then x (bytes 4-7), key = the given bytes XOR-folded into 12 (byte i goes to
 * i mod 12; up to 12 bytes this is zero padding).
 */
public final class LockCipher {
    private static final int ROUNDS = 26;

    private LockCipher() {
    }

    /** The lock key as the app sends it: three bytes, little-endian (ByteUtil.intToBytes(key, 3)). */
    public static byte[] keyBytes(int key) {
        return new byte[]{(byte) key, (byte) (key >> 8), (byte) (key >> 16)};
    }

    /** calSpeckKey: E(key3, time6 || 00 00), 8 bytes. */
    public static byte[] sessionKey(byte[] key3, byte[] time6) {
        return encrypt(key3, Arrays.copyOf(time6, 8));
    }

    /** encryptAuthData: E(key3, userId4 || key3 || 00), 8 bytes. */
    public static byte[] authPacket(int combinedUserId, byte[] key3) {
        byte[] block = new byte[8];
        put32(block, 0, combinedUserId);
        System.arraycopy(key3, 0, block, 4, 3);
        return encrypt(key3, block);
    }

    /** The combined user id of an auth packet made with key3, or null when it was made with another key. */
    public static Integer authUserId(byte[] packet, byte[] key3) {
        if (packet == null || packet.length != 8) return null;
        byte[] plain = decrypt(key3, packet);
        if (plain[4] != key3[0] || plain[5] != key3[1] || plain[6] != key3[2] || plain[7] != 0) return null;
        return get32(plain, 0);
    }

    /** encryptChangeKeyData's inverse: D(sessionKey8, packet8) gives old key 3 bytes || new key 3 bytes || 00 00; returns those 6 bytes. */
    public static byte[] decryptChangeKey(byte[] packet, byte[] sessionKey8) {
        return Arrays.copyOf(decrypt(sessionKey8, packet), 6);
    }

    /** The temp-key reply (ffab): plain (18 bytes: count, then 5 keys, 3 bytes each) zero-padded to 20, XOR Speck-CTR keystream. */
    public static byte[] encryptTempKeys(byte[] plain, byte[] sessionKey8) {
        return ctr(sessionKey8, Arrays.copyOf(plain, 20));
    }

    /** genPasscode: the first 4 bytes of the CBC-MAC of the seed (zero-padded to whole 8-byte blocks, at least one) under key. */
    public static byte[] passcode(byte[] key, byte[] seed) {
        byte[] state = new byte[8];
        for (int off = 0; off == 0 || off < seed.length; off += 8) {
            for (int i = 0; i < 8 && off + i < seed.length; i++) state[i] ^= seed[off + i];
            state = encrypt(key, state);
        }
        return Arrays.copyOf(state, 4);
    }

    /** Speck-CTR: block i of keystream = E(key, i as 8 bytes little-endian); same call encrypts and decrypts. */
    public static byte[] ctr(byte[] key, byte[] data) {
        byte[] out = new byte[data.length];
        for (int off = 0; off < data.length; off += 8) {
            byte[] counter = new byte[8];
            put32(counter, 0, off / 8);
            byte[] stream = encrypt(key, counter);
            for (int i = 0; i < 8 && off + i < data.length; i++) out[off + i] = (byte) (data[off + i] ^ stream[i]);
        }
        return out;
    }

    /** One Speck 64/96 block (8 bytes) encrypted under key (folded to 12 bytes). */
    public static byte[] encrypt(byte[] key, byte[] block) {
        int[] k = schedule(key);
        int y = get32(block, 0), x = get32(block, 4);
        for (int i = 0; i < ROUNDS; i++) {
            x = (Integer.rotateRight(x, 8) + y) ^ k[i];
            y = Integer.rotateLeft(y, 3) ^ x;
        }
        return words(y, x);
    }

    public static byte[] decrypt(byte[] key, byte[] block) {
        int[] k = schedule(key);
        int y = get32(block, 0), x = get32(block, 4);
        for (int i = ROUNDS - 1; i >= 0; i--) {
            y = Integer.rotateRight(y ^ x, 3);
            x = Integer.rotateLeft((x ^ k[i]) - y, 8);
        }
        return words(y, x);
    }

    private static int[] schedule(byte[] key) {
        byte[] k12 = new byte[12];
        for (int i = 0; i < key.length; i++) k12[i % 12] ^= key[i];
        int[] k = new int[ROUNDS];
        int[] l = new int[ROUNDS + 1];
        k[0] = get32(k12, 0);
        l[0] = get32(k12, 4);
        l[1] = get32(k12, 8);
        for (int i = 0; i < ROUNDS - 1; i++) {
            l[i + 2] = (k[i] + Integer.rotateRight(l[i], 8)) ^ i;
            k[i + 1] = Integer.rotateLeft(k[i], 3) ^ l[i + 2];
        }
        return k;
    }

    private static byte[] words(int y, int x) {
        byte[] out = new byte[8];
        put32(out, 0, y);
        put32(out, 4, x);
        return out;
    }

    private static int get32(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
    }

    private static void put32(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }
}
