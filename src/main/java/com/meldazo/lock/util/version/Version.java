/*
 * Three-part numeric version with field-by-field ordering, dotted-string parsing and printing.
 */
package com.meldazo.lock.util.version;

public class Version {

    int major = 0;
    int minor = 0;
    int patch = 0;

    public Version() {
    }

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /**
     * Compares major, then minor, then patch, and returns exactly 1, -1 or 0, which isOlderThan's
     * == -1 test depends on; for example, 1.10.0 against 1.9.5 returns 1 at the minor step.
     */
    public int compareTo(Version o) {
        if (this.major > o.major) return 1;
        if (this.major < o.major) return -1;
        if (this.minor > o.minor) return 1;
        if (this.minor < o.minor) return -1;
        if (this.patch > o.patch) return 1;
        if (this.patch < o.patch) return -1;
        return 0;
    }

    public boolean isEqualTo(Version o) {
        return this.compareTo(o) == 0;
    }

    public boolean isOlderThan(Version o) {
        return this.compareTo(o) == -1;
    }

    /**
     * Parses a version string.
     *
     * @param ver string version "1.1.1"
     */
    public Version(String ver) {
        try {
            // The parts between the dots are read as numbers; for example, "1.10.3" gives 1, 10, 3.
            String[] temp = ver.split("\\.");
            this.major = Integer.parseInt(temp[0]);
            this.minor = Integer.parseInt(temp[1]);
            this.patch = Integer.parseInt(temp[2]);

        } catch (Exception e) {
            // Any failure is only logged: fields already parsed keep their values and the rest
            // stay 0, so "1.2" yields 1.2.0 and null yields 0.0.0.
            e.printStackTrace();
        }

    }

    @Override
    public String toString() {
        return "" + major + "." + minor + "." + patch;
    }
}
