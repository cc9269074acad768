/*
 * Spaces a numeric passcode into groups of three for display.
 */
package com.meldazo.lock.util;

public class PasscodeFormatter {

    /**
     * Digits in groups of three from the right, for reading out: 12345678 becomes "12 345 678".
     */
    public static String format(long passcode) {
        StringBuilder text = new StringBuilder(String.valueOf(passcode));
        // Starts three from the end and stops before index 0, so "123" gets no leading space.
        for (int i = text.length() - 3; i > 0; i -= 3) {
            text.insert(i, ' ');
        }
        return text.toString();
    }
}
