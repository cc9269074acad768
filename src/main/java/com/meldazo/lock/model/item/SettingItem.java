/*
 * Base model for one row of a settings list: keeps a title, an enabled flag, a layout code fixed
 * by each subclass, an optional subtitle with a placement code, child views, and click and check
 * listeners. The shown subclasses pass codes 1 to 6 and the subtitle setters use 7 and 8, so each
 * code is distinct. onClick and notifyChecked forward to a listener only once one has been set,
 * and the setters that return this can be chained after construction.
 */
package com.meldazo.lock.model.item;

import android.view.View;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

/**
 * View information
 */
public abstract class SettingItem {

    private String title;
    private boolean enabled;

    /**
     * Zero when the no-argument constructor is used; otherwise the value each subclass passes up.
     */
    private int viewType;

    /**
     * Stays 0 until a subtitle setter runs; the last setter called decides between 7 and 8.
     */
    private int subtitleType;
    private String subtitle;

    private CheckedChangeListener checkedListener;
    public ClickListener clickListener;

    private List<View> childViews = new ArrayList<>();

    public SettingItem() {
    }

    public SettingItem(String title, boolean enabled, int viewType) {
        this.title = title;
        this.enabled = enabled;
        this.viewType = viewType;
        childViews = new ArrayList<>();
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getViewType() {
        return viewType;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getSubtitleType() {
        return subtitleType;
    }

    public List<View> getChildViews() {
        return childViews;
    }

    public interface CheckedChangeListener {

        void onCheckedChanged(SettingItem sender, View v, CompoundButton buttonView, boolean isChecked);
    }


    public interface ClickListener {

        void onClick(SettingItem sender, View v);
    }

    public SettingItem setCheckedChangeListener(CheckedChangeListener checkedChangeListener) {
        this.checkedListener = checkedChangeListener;
        return this;
    }

    public SettingItem setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    /**
     * Does nothing when v or the listener is null, so rows without a listener ignore taps.
     */
    public void onClick(View v) {
        if (v != null) {
            if (clickListener != null) {
                clickListener.onClick(this, v);
            }
        }
    }

    /**
     * Only buttonView is checked for null here; v is passed through as given.
     */
    public void notifyChecked(View v, CompoundButton buttonView, boolean isChecked) {
        if (buttonView != null) {
            if (checkedListener != null) {
                checkedListener.onCheckedChanged(this, v, buttonView, isChecked);
            }
        }
    }

    /**
     * position here is the index in childViews, not the item's view type; an index above the list
     * size throws IndexOutOfBoundsException.
     */
    public void addChildView(View childView, int position) {
        childViews.add(position, childView);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public SettingItem setSubtitleAbove(String subtitle) {
        this.subtitle = subtitle;
        subtitleType = 7;
        return this;
    }

    public SettingItem setSubtitleBelow(String subtitle) {
        this.subtitle = subtitle;
        subtitleType = 8;
        return this;
    }
}
