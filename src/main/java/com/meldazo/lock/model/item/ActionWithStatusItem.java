package com.meldazo.lock.model.item;

import com.meldazo.lock.R;

public class ActionWithStatusItem extends SettingItem {

    private int iconRes;
    private String value;

    /**
     * Passes view type 3 to SettingItem; value is the status text, changeable later through
     * setValue, and the icon is always ic_right.
     */
    public ActionWithStatusItem(String title, boolean enabled, String value) {
        super(title, enabled, 3);
        this.value = value;
        iconRes = R.drawable.ic_right ;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getIconRes() {
        return iconRes;
    }
}
