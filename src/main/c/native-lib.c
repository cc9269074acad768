#include <jni.h>
#include <stdint.h>
#include <string.h>

/*
 * The app's cipher (util.CipherUtil): Speck 64/96, 32-bit words, 26 rounds, rotations 8 and 3.
 * Words are little-endian; a block is y (bytes 0-3) then x (bytes 4-7); a key is the given bytes
 * XOR-folded into 12 (byte i goes to i mod 12; up to 12 bytes this is zero padding). The lock's side is stubs/host/com/meldazo/lock/sim/LockCipher.java.
 */

#define ROUNDS 26
#define ROR(v, n) (((v) >> (n)) | ((v) << (32 - (n))))
#define ROL(v, n) (((v) << (n)) | ((v) >> (32 - (n))))

static uint32_t get32(const uint8_t *b) {
    return (uint32_t) b[0] | (uint32_t) b[1] << 8 | (uint32_t) b[2] << 16 | (uint32_t) b[3] << 24;
}

static void put32(uint8_t *b, uint32_t v) {
    b[0] = (uint8_t) v;
    b[1] = (uint8_t) (v >> 8);
    b[2] = (uint8_t) (v >> 16);
    b[3] = (uint8_t) (v >> 24);
}

static void schedule(const uint8_t *key, int key_len, uint32_t *k) {
    uint8_t k12[12] = {0};
    uint32_t l[ROUNDS + 1];
    for (int i = 0; i < key_len; i++) k12[i % 12] ^= key[i];
    k[0] = get32(k12);
    l[0] = get32(k12 + 4);
    l[1] = get32(k12 + 8);
    for (uint32_t i = 0; i < ROUNDS - 1; i++) {
        l[i + 2] = (k[i] + ROR(l[i], 8)) ^ i;
        k[i + 1] = ROL(k[i], 3) ^ l[i + 2];
    }
}

/* Encrypts one 8-byte block in place. */
static void encrypt_block(const uint32_t *k, uint8_t *block) {
    uint32_t y = get32(block), x = get32(block + 4);
    for (int i = 0; i < ROUNDS; i++) {
        x = (ROR(x, 8) + y) ^ k[i];
        y = ROL(y, 3) ^ x;
    }
    put32(block, y);
    put32(block + 4, x);
}

/* Copies a Java array into buf (zero-padded to size), returns the array's length. */
static int read_bytes(JNIEnv *env, jbyteArray array, uint8_t *buf, int size) {
    int len = (*env)->GetArrayLength(env, array);
    memset(buf, 0, size);
    (*env)->GetByteArrayRegion(env, array, 0, len < size ? len : size, (jbyte *) buf);
    return len;
}

static void schedule_array(JNIEnv *env, jbyteArray array, uint32_t *k) {
    int len = (*env)->GetArrayLength(env, array);
    jbyte *bytes = (*env)->GetByteArrayElements(env, array, NULL);
    schedule((const uint8_t *) bytes, len, k);
    (*env)->ReleaseByteArrayElements(env, array, bytes, JNI_ABORT);
}

static jbyteArray to_java(JNIEnv *env, const uint8_t *buf, int len) {
    jbyteArray out = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *) buf);
    return out;
}

/* Temp keys: cipher text (20 bytes) XOR Speck-CTR keystream under the session key; block i of
 * the keystream is E(sessionKey, i as 8 bytes little-endian). */
JNIEXPORT jbyteArray JNICALL
Java_com_meldazo_lock_util_CipherUtil_decryptGetKeyData(JNIEnv *env, jclass clazz, jbyteArray sk, jbyteArray keydata) {
    uint8_t data[24], stream[8];
    uint32_t k[ROUNDS];
    int len = read_bytes(env, sk, data, sizeof data);
    if (len > 20) len = 20;
    schedule_array(env, keydata, k);
    for (int off = 0; off < len; off += 8) {
        memset(stream, 0, 8);
        put32(stream, (uint32_t) (off / 8));
        encrypt_block(k, stream);
        for (int i = 0; i < 8; i++) data[off + i] ^= stream[i];
    }
    return to_java(env, data, len);
}

/* Passcode: the first 4 bytes of the CBC-MAC of the seed (zero-padded to whole 8-byte blocks, at
 * least one) under key. */
JNIEXPORT jbyteArray JNICALL
Java_com_meldazo_lock_util_CipherUtil_genPasscode(JNIEnv *env, jclass clazz, jbyteArray sk, jbyteArray seed) {
    uint8_t state[8] = {0};
    uint32_t k[ROUNDS];
    int len = (*env)->GetArrayLength(env, seed);
    jbyte *bytes = (*env)->GetByteArrayElements(env, seed, NULL);
    schedule_array(env, sk, k);
    for (int off = 0; off == 0 || off < len; off += 8) {
        for (int i = 0; i < 8 && off + i < len; i++) state[i] ^= (uint8_t) bytes[off + i];
        encrypt_block(k, state);
    }
    (*env)->ReleaseByteArrayElements(env, seed, bytes, JNI_ABORT);
    return to_java(env, state, 4);
}

/* Key change: E(sessionKey, old key 3 bytes || new key 3 bytes || 00 00). */
JNIEXPORT jbyteArray JNICALL
Java_com_meldazo_lock_util_CipherUtil_encryptChangeKeyData(JNIEnv *env, jclass clazz, jbyteArray sk, jbyteArray keydata, jbyteArray randomData) {
    uint8_t block[8];
    uint32_t k[ROUNDS];
    read_bytes(env, sk, block, 3);
    read_bytes(env, keydata, block + 3, 3);
    block[6] = block[7] = 0;
    schedule_array(env, randomData, k);
    encrypt_block(k, block);
    return to_java(env, block, 8);
}

/* Auth: E(lock key, combined user id 4 bytes || lock key 3 bytes || 00). */
JNIEXPORT jbyteArray JNICALL
Java_com_meldazo_lock_util_CipherUtil_encryptAuthData(JNIEnv *env, jclass clazz, jbyteArray key, jbyteArray randomData) {
    uint8_t block[8], lockKey[3];
    uint32_t k[ROUNDS];
    read_bytes(env, key, block, 4);
    read_bytes(env, randomData, lockKey, 3);
    memcpy(block + 4, lockKey, 3);
    block[7] = 0;
    schedule(lockKey, 3, k);
    encrypt_block(k, block);
    return to_java(env, block, 8);
}

/* Session key: E(lock key 3 bytes, time 6 bytes || 00 00). */
JNIEXPORT jbyteArray JNICALL
Java_com_meldazo_lock_util_CipherUtil_calSpeckKey(JNIEnv *env, jclass clazz, jbyteArray sk, jbyteArray randomData) {
    uint8_t block[8];
    uint32_t k[ROUNDS];
    schedule_array(env, sk, k);
    read_bytes(env, randomData, block, 6);
    block[6] = block[7] = 0;
    encrypt_block(k, block);
    return to_java(env, block, 8);
}
