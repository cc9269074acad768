package com.meldazo.lock.model.item;

public class InfoItem extends SettingItem {

    private String value;

    /**
     * Passes view type 2 to SettingItem; value can be replaced later through setValue.
     */
    public InfoItem(String title, boolean enabled, String value) {
        super(title, enabled, 2);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
