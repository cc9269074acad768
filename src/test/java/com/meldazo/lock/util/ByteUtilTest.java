/*
 * Checks ByteUtil's time codec, its little-endian and hex helpers, user-id bit packing and
 * permutation, battery clamping and integer-list joining, together with the two firmware version
 * classes. All calls are static helpers or constructors, so no Android runtime is needed.
 */
package com.meldazo.lock.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.meldazo.lock.util.version.AppVersion;
import com.meldazo.lock.util.version.Version;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;

public class ByteUtilTest {

    @Test
    public void lockTimeBytesRoundTripToTheSecond() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.FEBRUARY, 29, 23, 59, 58);
        // The extra 999 ms is dropped because the six bytes hold whole seconds; the leap day on 29
        // February survives the round trip.
        byte[] bytes = ByteUtil.timeToBytes(c.getTimeInMillis() + 999);
        assertArrayEquals(new byte[]{24, 2, 29, 23, 59, 58}, bytes);
        assertEquals(c.getTimeInMillis(), ByteUtil.bytesToTimeMillis(bytes));
        // Fewer than six bytes decode to -1 rather than throwing.
        assertEquals(-1, ByteUtil.bytesToTimeMillis(new byte[4]));
    }

    @Test
    public void littleEndianFields() {
        assertArrayEquals(new byte[]{0x34, 0x12, 0}, ByteUtil.intToBytes(0x1234, 3));
        // a 3-byte key with its top bit set stays positive; 4 bytes read as unsigned into a long
        assertEquals(0xABCDEF, ByteUtil.bytesToInt(new byte[]{(byte) 0xEF, (byte) 0xCD, (byte) 0xAB}, 3));
        // Only the first four bytes are read; the trailing 5, 5 are ignored.
        assertEquals(0xFFFFFFFFL, ByteUtil.bytesToLong(new byte[]{-1, -1, -1, -1, 5, 5}));
        // Hex output is upper case, with a space after every byte, while parsing accepts either
        // case.
        assertEquals("0A FF ", ByteUtil.toHexString(new byte[]{10, -1}));
        assertArrayEquals(new byte[]{0x0A, (byte) 0xFF}, ByteUtil.hexToBytes("0aFF"));
    }

    @Test
    public void userIdsSplitAtBit29AndPermuteBackAndForth() {
        int combined = ByteUtil.packTopBits(5, 3);
        // 3 shifted left by 29 is 0x60000000, and adding the low part 5 gives 0x60000005.
        assertEquals(0x60000005, combined);
        assertEquals(5, ByteUtil.getLowBits(combined));
        assertEquals(3, ByteUtil.getTopBits(combined));
        assertNotEquals(123456789, ByteUtil.permuteBits(123456789));
        // permuteBits changes the value but is its own inverse, so applying it twice restores
        // 123456789.
        assertEquals(123456789, ByteUtil.permuteBits(ByteUtil.permuteBits(123456789)));
    }

    @Test
    public void batteryIsClampedAndKeyListsRoundTrip() {
        // With 50 as the reference, 52 snaps down to 50 while 53 is kept, and results are bounded
        // to 0 to 100.
        assertEquals(50, ByteUtil.clampValue(52, 50));
        assertEquals(53, ByteUtil.clampValue(53, 50));
        assertEquals(100, ByteUtil.clampValue(150, 50));
        assertEquals(0, ByteUtil.clampValue(-3, 50));
        assertEquals(Arrays.asList(1, 22, 333), ByteUtil.parseIntList(ByteUtil.joinIntegers(Arrays.asList(1, 22, 333))));
        assertTrue(ByteUtil.parseIntList(null).isEmpty());
    }

    @Test
    public void firmwareVersionsCompare() {
        assertTrue(new AppVersion(new byte[]{1, 5}).isOlderThan(AppVersion.VERSION_1_6_0));
        assertFalse(new AppVersion(new byte[]{1, 6}).isOlderThan(AppVersion.VERSION_1_6_0));
        assertFalse(new AppVersion(new byte[]{2, 0}).isOlderThan(AppVersion.VERSION_1_6_0));
        assertTrue(new AppVersion(new byte[]{45, 71}).isEqualTo(AppVersion.VERSION_1_0_0));
        assertTrue(new Version("1.3.0").isOlderThan(new Version("1.4.0")));
        // An empty byte array cannot make a version.
        assertThrows(IllegalArgumentException.class, () -> new AppVersion(new byte[0]));
    }
}
