/*
 * Holds one fixed build timestamp as a Date, created once at class load.
 */
package com.meldazo.lock;

import java.util.Date;

public final class BuildInfo {
    public static final Date buildDate = new Date(1537504756627L);
}
