package com.meldazo.lock.model.item;

import android.view.View;
import android.widget.CompoundButton;

public class SwitchItem extends SettingItem {

    private boolean locked;
    private boolean checked;
    private String description;
    private String hint;

    /**
     * Passes view type 4. description and hint have no setters in this class, so they stay
     * null.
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

    private CompoundButton button;

    /**
     * Also turns the switch last toggled by the user, so a refused change is drawn off again.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (button != null) button.setChecked(checked);
    }

    @Override
    public void notifyChecked(View v, CompoundButton buttonView, boolean isChecked) {
        checked = isChecked;
        button = buttonView;
        super.notifyChecked(v, buttonView, isChecked);
    }

    public String getDialogTitle() {
        return getTitle();
    }

    public String getDialogMessage() {
        return getSubtitle();
    }
}
