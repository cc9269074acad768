/*
 * Immutable data for one settings row, read by AccountAdapter each time the row is bound.
 */
package com.meldazo.lock.view.profile;

import android.view.View;

/**
 * One row of the account list: icon, title, an optional value, and what a tap does.
 */
public class SettingsItem {
    private final String title;
    /**
     * A null or empty value makes the adapter hide the value text for this row.
     */
    private final String value;
    private final int iconRes;
    private final View.OnClickListener listener;

    public SettingsItem(String title, String value, int iconRes, View.OnClickListener listener) {
        this.title = title;
        this.value = value;
        this.iconRes = iconRes;
        // Set as the click listener of the whole row view, not only the icon or text.
        this.listener = listener;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public int getIconRes() {
        return iconRes;
    }

    public View.OnClickListener getListener() {
        return listener;
    }
}
