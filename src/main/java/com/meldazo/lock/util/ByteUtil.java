/*
 * Static conversions between byte arrays and Java values for device data. Multi-byte integers are
 * little-endian: intToBytes writes that order and bytesToInt and bytesToLong read it back.
 * timeToBytes and bytesToTimeMillis pair up to store a local date and time as six one-byte fields,
 * and the top-bits helpers split or join an int at bit 29. The rest are small string, list and
 * bitmap helpers.
 */
package com.meldazo.lock.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ByteUtil {
    private static final String TAG = "ByteUtil";

    /**
     * Swaps two bits by flipping both when they differ. Example: n=2 (binary 10), p1=1, p2=3: bits
     * are 1 and 0, mask is 1010, result 1000 = 8.
     */
    private static int swapBits(int n, int p1, int p2) {
        // Bit at position p1
        int set1 = (n >> p1) & 1;

        // Bit at position p2
        int set2 = (n >> p2) & 1;

        if (set1 == set2) return n;

        // Create a mask with bits at specified positions.
        int mask = (1 << p1) | (1 << p2);

        // XOR bits with given masks.
        return (mask ^ n);
    }

    /**
     * The 15 swaps touch 30 distinct positions, leaving bits 11 and 31 alone; since no position
     * repeats, calling this twice returns the input.
     */
    public static int permuteBits(int b) {
        System.out.println("start " + System.currentTimeMillis());
        b = swapBits(b, 1, 30);
        b = swapBits(b, 2, 24);
        b = swapBits(b, 3, 16);
        b = swapBits(b, 4, 8);
        b = swapBits(b, 5, 21);
        b = swapBits(b, 6, 19);
        b = swapBits(b, 7, 20);
        b = swapBits(b, 9, 23);
        b = swapBits(b, 12, 27);
        b = swapBits(b, 13, 26);
        b = swapBits(b, 14, 25);
        b = swapBits(b, 15, 28);
        b = swapBits(b, 17, 29);
        b = swapBits(b, 18, 0);
        b = swapBits(b, 22, 10);
        System.out.println("end " + System.currentTimeMillis());
        return b;
    }

    /**
     * Copies the first min(4, destSize) bytes in reverse into the low end of a big-endian buffer,
     * so the input is read little-endian. Example: {0x34, 0x12} with destSize 2 gives 0x1234. A
     * destSize above the array length throws.
     */
    public static int bytesToInt(byte[] bytes, int destSize) {
        int lengthByte = Math.min(4, destSize);
        byte[] tmp = newZeroBytes(4);
        for (int i = 0; i < lengthByte; i++) {
            System.arraycopy(bytes, i, tmp, 3 - i, 1);
        }
        return ByteBuffer.wrap(tmp).getInt();
    }

    /**
     * Reads four bytes little-endian into the low half of a long, so the result is 0 to
     * 4294967295; shorter arrays throw.
     */
    public static long bytesToLong(byte[] bytes) {
        byte[] tmp = newZeroBytes(8);
        for (int i = 0; i < 4; i++) {
            System.arraycopy(bytes, i, tmp, 7 - i, 1);
        }
        return ByteBuffer.wrap(tmp).getLong();
    }

    /**
     * True only for a single byte equal to 1; {0x02} or {0x01, 0x00} give false.
     */
    public static boolean bytesToBoolean(byte[] data) {
        return data.length == 1 && data[0] == 0x01;
    }

    public static String toHexString(byte[] bytes) {
        return formatBytes(bytes, "%02X ");
    }

    /**
     * Formats byte by byte; with "%02X " a negative byte prints as unsigned hex, e.g. {0x0A,
     * (byte) 0xFF} gives "0A FF " with a trailing space.
     */
    public static String formatBytes(byte[] bytes, String format) {
        StringBuilder stringBuilder = new StringBuilder(bytes.length);
        for (byte byteChar : bytes)
            stringBuilder.append(String.format(format, byteChar));
        return stringBuilder.toString();
    }

    /**
     * For non-negative input this yields bits 29 and 30 as 0 to 3, and getLowBits yields bits 0 to
     * 28. Example: 0x60000005 gives top 3 and low 5, and packTopBits(5, 3) rebuilds it.
     */
    public static int getTopBits(int i) {
        return i / (1 << 29);
    }

    public static int getLowBits(int i) {
        return i % (1 << 29);
    }

    public static int packTopBits(int lowBits, int topBits) {
        return lowBits + (topBits * (1 << 29));
    }

    /**
     * A value one or two above favor_val snaps to favor_val, then the result is clamped to 0..100.
     * Example with favor_val 50: 52 gives 50, 53 stays 53, 120 gives 100.
     */
    public static int clampValue(int value, int favor_val) {
        if (value - favor_val < 3 && value > favor_val) {
            value = favor_val;
        }
        if (value > 100) {
            value = 100;
        }
        if (value < 0) {
            value = 0;
        }
        return value;
    }

    /**
     * Pieces that do not parse, such as "x" or " 2", are skipped; null gives an empty list. "1,2,"
     * gives [1, 2] because split drops trailing empty pieces.
     */
    public static List<Integer> parseIntList(String strArr) {
        List<Integer> list = new ArrayList<>();
        if (strArr != null) {
            for (String s : strArr.split(",")) {
                try {
                    list.add(Integer.valueOf(s));
                } catch (NumberFormatException ignored) {}
            }
        }
        return list;
    }

    /**
     * Leaves a trailing comma: [1, 2] gives "1,2,"; null or empty gives "".
     */
    public static String joinIntegers(List<Integer> list) {
        String strArr = "";
        if (list != null) {
            for (Integer i : list) {
                strArr = strArr + i + ",";
            }
        }
        return strArr;
    }

    /**
     * Surrounds each part with slashes: ("a", "b") gives "/a/b/"; no parts give "/".
     */
    public static String joinPath(String... list) {
        String path = "/";
        for (String p: list) {
            path += p + "/";
        }
        return path;
    }

    public static byte[] newZeroBytes(int size) {
        if (size <= 0) {
            return new byte[0];
        }

        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = 0x00;
        }
        return bytes;
    }

    /**
     * Reads two characters per byte, high nibble first: "0aFF" gives {0x0A, (byte) 0xFF}. Odd
     * length or null input throws inside the try and returns null.
     */
    public static byte[] hexToBytes(String s) {
        try {
            int len = s.length();
            byte[] data = new byte[len / 2];
            for (int i = 0; i < len; i += 2) {
                data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                        + Character.digit(s.charAt(i + 1), 16));
            }
            return data;
        } catch (Exception e) {
            Log.e(TAG, "hexToByte: ", e);
        }
        return null;
    }

    /**
     * Reverses in place and returns the same array, so the caller's array changes too.
     */
    public static byte[] reverseBytes(byte[] bytes) {
        for (int i = 0; i < bytes.length / 2; i++) {
            byte temp = bytes[i];
            bytes[i] = bytes[bytes.length - i - 1];
            bytes[bytes.length - i - 1] = temp;
        }
        return bytes;
    }

    /**
     * Writes little-endian, then keeps the first bytesLength bytes or pads with zeros. Example:
     * 0x1234 gives {0x34} for length 1 and {0x34, 0x12, 0, 0, 0, 0} for length 6.
     */
    public static byte[] intToBytes(int value, int bytesLength) {
        byte[] src = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
        byte[] dest = new byte[bytesLength];
        int minimum = Math.min(4, bytesLength);
        System.arraycopy(src, 0, dest, 0, minimum);
        return dest;
    }

    public static byte[] timeToBytes(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        byte[] timeBytes = ByteUtil.newZeroBytes(6);
        // Zero millis encodes as six zero bytes rather than the epoch time.
        if (timeInMillis == 0) {
            return timeBytes;
        }
        // Fields are year modulo 100, month 1 to 12, day, hour, minute and second in the default
        // time zone, one byte each.
        System.arraycopy(ByteUtil.intToBytes(calendar.get(Calendar.YEAR) % 100, 1), 0, timeBytes, 0, 1);
        System.arraycopy(ByteUtil.intToBytes(calendar.get(Calendar.MONTH) + 1, 1), 0, timeBytes, 1, 1);
        System.arraycopy(ByteUtil.intToBytes(calendar.get(Calendar.DAY_OF_MONTH), 1), 0, timeBytes, 2, 1);
        System.arraycopy(ByteUtil.intToBytes(calendar.get(Calendar.HOUR_OF_DAY), 1), 0, timeBytes, 3, 1);
        System.arraycopy(ByteUtil.intToBytes(calendar.get(Calendar.MINUTE), 1), 0, timeBytes, 4, 1);
        System.arraycopy(ByteUtil.intToBytes(calendar.get(Calendar.SECOND), 1), 0, timeBytes, 5, 1);
        return timeBytes;
    }

    public static byte[] booleanToBytes(boolean value) {
        if (value) {
            return new byte[]{(byte) 0x01};
        } else {
            return new byte[]{(byte) 0x00};
        }
    }

    public static long bytesToTimeMillis(byte[] bytes) {
        // Any length other than 6 returns -1. Each byte is read as 0 to 255, and the year is 2000
        // plus the first byte.
        if (bytes.length == 6) {
            int year = bytesToInt(Arrays.copyOfRange(bytes, 0, 1), 1) + 2000;
            int month = bytesToInt(Arrays.copyOfRange(bytes, 1, 2), 1);
            int day = bytesToInt(Arrays.copyOfRange(bytes, 2, 3), 1);
            int hour = bytesToInt(Arrays.copyOfRange(bytes, 3, 4), 1);
            int minutes = bytesToInt(Arrays.copyOfRange(bytes, 4, 5), 1);
            int second = bytesToInt(Arrays.copyOfRange(bytes, 5, 6), 1);

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DATE, day);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minutes);
            calendar.set(Calendar.SECOND, second);
            calendar.set(Calendar.MILLISECOND, 0);

            return calendar.getTimeInMillis();
        }
        return -1;
    }

    public static Bitmap drawableToBitmap(Context context, int resVectorId) {
        // convert vector icon to bitmap in different Build version
        Drawable mDrawable;
        // Below API 21 the drawable is wrapped and mutated; the bitmap takes its intrinsic size,
        // and Bitmap.createBitmap throws for a width or height of 0 or less.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mDrawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(ContextCompat.getDrawable(context, resVectorId)).mutate();
        } else {
            mDrawable = ContextCompat.getDrawable(context, resVectorId);
        }

        Bitmap bitmap = Bitmap.createBitmap(mDrawable.getIntrinsicWidth(),
                mDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        // Canvas
        Canvas canvas = new Canvas(bitmap);
        mDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        mDrawable.draw(canvas);

        return bitmap;
    }
}
