package com.meldazo.lock.model.item;

/**
 * Section information
 */
public class SectionItem extends SettingItem {

    /**
     * Passes view type 5; a section carries only its title and enabled flag.
     */
    public SectionItem(String title, boolean enabled) {
        super(title, enabled, 5);
    }
}
