/*
 * Version subclass that holds named constants and a constructor reading major, minor and patch
 * from a byte array, with one specific triple remapped.
 */
package com.meldazo.lock.util.version;

public class AppVersion extends Version {

    public static final AppVersion VERSION_45_71_0 = new AppVersion(45, 71, 0);
    public static final AppVersion VERSION_1_0_0 = new AppVersion(1, 0, 0);
    public static final AppVersion VERSION_1_1_0 = new AppVersion(1, 1, 0);
    public static final AppVersion VERSION_1_2_0 = new AppVersion(1, 2, 0);
    public static final AppVersion VERSION_1_3_0 = new AppVersion(1, 3, 0);
    public static final AppVersion VERSION_1_4_0 = new AppVersion(1, 4, 0);
    /**
     * Has the same numbers as VERSION_1_4_0, so isEqualTo treats the two as equal even though they
     * are separate objects.
     */
    public static final AppVersion VERSION_1_4_0_ALIAS = new AppVersion(1, 4, 0);
    public static final AppVersion VERSION_1_6_0 = new AppVersion(1, 6, 0);

    public AppVersion(int major, int minor, int patch) {
        super(major, minor, patch);
    }

    /**
     * Parses a version from bytes: major, then optional minor and patch.
     *
     * @param bytes version bytes
     */
    public AppVersion(byte[] bytes) {
        try {
            if (bytes.length <= 0) throw new IllegalArgumentException("Invalid Version Format");

            // Each byte is widened to int with its sign, so each part ranges from -128 to 127. A
            // missing minor or patch stays at the Version default of 0; for example, {2} gives
            // 2.0.0.
            this.major = Integer.valueOf(bytes[0]);
            if (bytes.length > 1)
                this.minor = Integer.valueOf(bytes[1]);
            if (bytes.length > 2)
                this.patch = Integer.valueOf(bytes[2]);

            // 45.71.0 is read as 1.0.0
            if (this.isEqualTo(VERSION_45_71_0)) {
                major = 1;
                minor = 0;
                patch = 0;
            }

        } catch (NullPointerException e) {
            // A null array fails at bytes.length and is reported as an IllegalArgumentException
            // with the same message as an empty array.
            throw new IllegalArgumentException("Invalid Version Format");
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid Version Format");
        }
    }
}
