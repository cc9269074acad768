/*
 * Round-trips each lock packet type. Requests are built for a firmware version and either compared
 * byte by byte or decrypted through LockCipher. LockCipher plays the lock's side, so app-side
 * CipherUtil results are checked against it using the same key and time bytes. Canned reply arrays
 * are fed to the parsing constructors and read back through getters. A payload that is too short
 * must throw IllegalArgumentException, and the version passed in decides whether optional trailing
 * bytes appear.
 */
package com.meldazo.lock.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.meldazo.lock.model.packet.AckData;
import com.meldazo.lock.model.packet.AuthData;
import com.meldazo.lock.model.packet.ChangeKeyData;
import com.meldazo.lock.model.packet.ControlData;
import com.meldazo.lock.model.packet.GetActivityData;
import com.meldazo.lock.model.packet.GetKeyData;
import com.meldazo.lock.model.packet.GetUserData;
import com.meldazo.lock.model.packet.SerialData;
import com.meldazo.lock.model.packet.SettingData;
import com.meldazo.lock.model.packet.UpdateTimeData;
import com.meldazo.lock.model.packet.UpdateUserData;
import com.meldazo.lock.sim.LockCipher;
import com.meldazo.lock.util.ByteUtil;
import com.meldazo.lock.util.CipherUtil;
import com.meldazo.lock.util.version.AppVersion;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lock's packets as the app writes and reads them, and the native cipher against the lock's side. */
@RunWith(RobolectricTestRunner.class)
public class PacketTest {
    /**
     * Every packet is built for firmware 1.6.0 unless a test passes an older AppVersion; the
     * SettingData test shows that the version changes the packet layout.
     */
    private static final AppVersion V = AppVersion.VERSION_1_6_0;
    /**
     * The same key bytes drive both the app's packets and LockCipher's checks, so a layout or
     * cipher mismatch shows up as a failed decrypt.
     */
    private static final byte[] KEY = LockCipher.keyBytes(123456);

    @Test
    public void authRequestOpensOnlyWithTheLockKey() {
        AuthData request = new AuthData(V, 0xFF, 4242, 123456, 0, 0, 0L);
        request.setDeviceType(0);
        byte[] packet = request.serialize();
        assertEquals(8, packet.length);
        assertEquals(Integer.valueOf(4242), LockCipher.authUserId(packet, KEY));
        // Opening the request with another key yields null rather than some other user id.
        assertNull(LockCipher.authUserId(packet, LockCipher.keyBytes(654321)));
    }

    @Test
    public void authReplyCarriesUserRoleResultAndLockTime() {
        // Layout traced from the asserts: bytes 0-3 are the little-endian combined user id (0x3039
        // = 12345), byte 4 is the role and byte 5 the result. Bytes 6-11 are the lock time as year
        // minus 2000, month, day, hour, minute, second.
        AuthData reply = new AuthData(V, new byte[]{0x39, 0x30, 0, 0, 1, 0, 19, 5, 14, 10, 30, 15});
        Calendar c = Calendar.getInstance();
        // clear() zeroes the milliseconds, so the expected value matches a time that holds whole
        // seconds only.
        c.clear();
        c.set(2019, Calendar.MAY, 14, 10, 30, 15);
        assertEquals(12345, reply.getCombinedUserId());
        assertEquals(1, reply.getRole());
        assertEquals(0, reply.getResult());
        assertEquals(c.getTimeInMillis(), reply.getTime());
        // A reply one byte short of the 12 it needs is rejected rather than partly parsed.
        assertThrows(IllegalArgumentException.class, () -> new AuthData(V, new byte[11]));
    }

    @Test
    public void sessionKeyGuardsKeyChangeAndTempKeys() {
        byte[] time = {19, 5, 14, 10, 30, 15};
        // App and lock must derive the same session key from the lock key and the six time bytes,
        // or every later encrypted packet fails.
        byte[] sessionKey = CipherUtil.calSpeckKey(KEY, time);
        assertArrayEquals(LockCipher.sessionKey(KEY, time), sessionKey);

        byte[] change = new ChangeKeyData(V, 123456, 777, sessionKey).serialize();
        // Decrypted, the packet holds the old key and then the new key, each as 3 bytes
        // little-endian: 0x01E240 = 123456 and 0x000309 = 777.
        assertArrayEquals(new byte[]{0x40, (byte) 0xE2, 0x01, 0x09, 0x03, 0x00}, LockCipher.decryptChangeKey(change, sessionKey));

        // Six 3-byte key slots make 18 bytes; only three slots are filled, so the other three
        // parse as 0.
        byte[] plain = new byte[18];
        System.arraycopy(ByteUtil.intToBytes(2, 3), 0, plain, 0, 3);
        System.arraycopy(ByteUtil.intToBytes(111111, 3), 0, plain, 3, 3);
        System.arraycopy(ByteUtil.intToBytes(999999, 3), 0, plain, 6, 3);
        // Arrays.copyOf pads the cipher text with zeros to 28 bytes, and the session key is then
        // written into bytes 20-27, the length GetKeyData insists on.
        byte[] inside = Arrays.copyOf(LockCipher.encryptTempKeys(plain, sessionKey), 28);
        System.arraycopy(sessionKey, 0, inside, 20, 8);
        assertEquals(Arrays.asList(2, 111111, 999999, 0, 0, 0), new GetKeyData(V, inside).getKeys());
        assertThrows(IllegalArgumentException.class, () -> new GetKeyData(V, new byte[27]));
    }

    @Test
    public void nativeCipherIsSpeck6496AndMatchesTheLockSide() {
        // published Speck 64/96 vector; a one-block passcode MAC is that block's cipher text
        byte[] key = {0, 1, 2, 3, 8, 9, 10, 11, 16, 17, 18, 19};
        byte[] block = {0x65, 0x61, 0x6e, 0x73, 0x20, 0x46, 0x61, 0x74};
        assertArrayEquals(new byte[]{0x6c, (byte) 0x94, 0x75, 0x41}, CipherUtil.genPasscode(key, block));
        byte[] serial = "01-02-03-04-05-06-07-08".getBytes();
        byte[] seed = {24, 1, 2, 14, 0, 0, 24, 1, 5, 12, 0, 0};
        assertArrayEquals(LockCipher.passcode(serial, seed), CipherUtil.genPasscode(serial, seed));
    }

    @Test
    public void privateModeByteOnlyFromFirmware160() {
        // Traced from the read below: byte 0 is auto-lock, 1 the warning, 2 the volume, 3 active
        // touch and 4 private mode, with booleans written as 1 or 0.
        assertArrayEquals(new byte[]{1, 2, 3, 0, 1}, new SettingData(V, true, false, 2, 3, true).serialize());
        // Under 1.4.0 the private-mode argument is dropped: the getter reports false and the
        // packet stops at four bytes.
        SettingData old = new SettingData(AppVersion.VERSION_1_4_0, true, false, 2, 3, true);
        assertFalse(old.isPrivateMode());
        assertArrayEquals(new byte[]{1, 2, 3, 0}, old.serialize());
        SettingData read = new SettingData(V, new byte[]{0, 1, 2, 1, 1});
        assertTrue(read.isActiveTouch() && read.isPrivateMode() && !read.isAutoLock());
        assertEquals(1, read.getWarning());
        assertEquals(2, read.getVolume());
        assertThrows(IllegalArgumentException.class, () -> new SettingData(V, new byte[4]));
    }

    @Test
    public void repliesParseAndRequestsSerialize() {
        // Byte 0 is the ack code, and bytes 1-2 form the 16-bit UUID 0xFFA8, expanded into the
        // Bluetooth base UUID; three bytes are rejected.
        AckData ack = new AckData(V, new byte[]{1, (byte) 0xa8, (byte) 0xff, 0});
        assertEquals(1, ack.getAck());
        assertEquals("0000ffa8-0000-1000-8000-00805f9b34fb", ack.getUuid());
        assertThrows(IllegalArgumentException.class, () -> new AckData(V, new byte[3]));

        // SerialData reads the firmware version from bytes 0-1 and takes no AppVersion; bytes 2-9
        // become upper-case hex pairs joined by dashes.
        SerialData serial = new SerialData(new byte[]{1, 6, 0x0A, 0x0B, 0, 0, 0, 0, 0, (byte) 0xFF});
        assertEquals("0A-0B-00-00-00-00-00-FF", serial.getSerial());
        assertTrue(serial.getVersion().isEqualTo(V));

        GetActivityData activity = new GetActivityData(V, new byte[]{3, 0, 0x10, 0x27, 0, 1});
        assertEquals(10000, activity.getTime());
        assertEquals(1, activity.getAction());

        GetUserData user = new GetUserData(V, new byte[]{2, 1, 0x39, 0x30, 0, 0, 2, 1});
        assertEquals(12345, user.getUserId());
        assertTrue(user.isBlock());

        ControlData control = new ControlData(V, new byte[]{2, 1});
        assertTrue(control.isLock());
        // The int 64 goes out as the single byte 0x40 and false as 0.
        assertArrayEquals(new byte[]{0x40, 0}, new ControlData(V, 64, false).serialize());
        assertArrayEquals(new byte[]{0x39, 0x30, 0, 0, 4, 0}, new UpdateUserData(V, 12345, 4, 0).serialize());
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2019, Calendar.MAY, 14, 10, 30, 15);
        // The six time bytes, with 2019 as 19, are followed by 1 for true.
        assertArrayEquals(new byte[]{19, 5, 14, 10, 30, 15, 1}, new UpdateTimeData(V, c.getTimeInMillis(), true).serialize());
    }
}
