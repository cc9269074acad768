/*
 * Shared constants: a prefix string, payload bytes, a default map coordinate, and two mutable
 * lists of login scopes and unlock radii.
 */
package com.meldazo.lock.constants;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppConstants {
    /**
     * new String(byte[]) decodes the bytes with the platform default charset.
     */
    public static final String prefix = new String(new byte[]{71, 108, 111, 99, 107, 80, 114, 101, 102});
    public static final byte[] payload = new byte[]{2, 21, 71, 73, 65, 79, 84, 72, 79, 65, 45, 48, 48, 48, 48, 48, 48, 49};

    public static final LatLng defaultLocation = new LatLng(10.836931, 106.716185);

    /**
     * Copied into an ArrayList so the list can grow. Because it is public, static and not final,
     * any caller can change it for the whole process.
     */
    public static List<String> loginScopes = new ArrayList<String>(Arrays.asList(
            "email",
            "public_profile"));

    public static List<Double> unlockRadii = new ArrayList<Double>(Arrays.asList(
            50d,
            100d,
            200d,
            500d));
}
