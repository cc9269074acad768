package com.meldazo.lock.model.item;

public class DeleteItem extends SettingItem {

    private int iconRes;

    /**
     * Passes view type 6; iconRes is fixed at construction and can only be read.
     */
    public DeleteItem(String title, boolean enabled, int iconRes) {
        super(title, enabled, 6);
        this.iconRes = iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }
}
