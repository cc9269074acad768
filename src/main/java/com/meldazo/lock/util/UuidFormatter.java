/*
 * Turns a short Bluetooth UUID string into the full form, through a single instance created on
 * first use.
 */
package com.meldazo.lock.util;

import java.util.Locale;

/**
 * Expands a 16-bit Bluetooth UUID ("ffa8") to the full lower-case 128-bit form on the Bluetooth
 * base UUID ("0000ffa8-0000-1000-8000-00805f9b34fb"), as BleDeviceManager names characteristics.
 */
public class UuidFormatter {
    private static UuidFormatter instance;

    private UuidFormatter() {
    }

    public static UuidFormatter getInstance() {
        if (instance == null) instance = new UuidFormatter();
        return instance;
    }

    public String format(String uuid16) {
        // %4s left-pads with spaces, which then become zeros: "a8" gives "00a8". Input longer than
        // four characters is kept whole.
        return String.format("0000%4s-0000-1000-8000-00805f9b34fb", uuid16).replace(' ', '0').toLowerCase(Locale.US);
    }
}
