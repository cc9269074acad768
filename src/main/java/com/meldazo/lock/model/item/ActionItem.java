package com.meldazo.lock.model.item;

import com.meldazo.lock.R;

/**
 * Passes 1 as the view type to SettingItem; the icon is always ic_right.
 */
public class ActionItem extends SettingItem {

    private int iconRes;

    public ActionItem(String title, boolean enabled) {
        super(title, enabled, 1);
        iconRes = R.drawable.ic_right;
    }

    public int getIconRes() {
        return iconRes;
    }
}
