package com.meldazo.lock.model.item;

public class SwitchItem extends SettingItem {

    private boolean locked;
    private boolean checked;
    private String description;
    private String hint;

    /**
     * Passes position 4. checked, description and hint have no setters in this class, so they stay
     * false and null.
     */
    public SwitchItem(String title, boolean enabled, boolean locked) {
        super(title, enabled, 4);
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    public String getHint() {
        return hint;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getDescription() {
        return description;
    }
}
