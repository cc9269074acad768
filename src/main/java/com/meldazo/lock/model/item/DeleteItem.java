package com.meldazo.lock.model.item;

public class DeleteItem extends SettingItem {

    private int count;

    /**
     * Passes position 6; count is fixed at construction and can only be read.
     */
    public DeleteItem(String title, boolean enabled, int count) {
        super(title, enabled, 6);
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
