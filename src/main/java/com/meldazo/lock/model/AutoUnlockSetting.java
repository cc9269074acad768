/*
 * Stores, per device, whether the phone's arrival should unlock it and the circle that defines
 * arrival. It is a plain ActiveAndroid row with no logic of its own.
 */
package com.meldazo.lock.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Where a device unlocks itself when the phone arrives: a circle of radius metres around
 * latitude/longitude (-1 when no place is chosen yet).
 */
@Table(name = "AutoUnlockSetting")
public class AutoUnlockSetting extends BaseModel {

    /**
     * Links the setting to Device.device_id; the column is indexed for lookups by it.
     */
    @Column(name = "device_id", index = true)
    private String device_id;

    @Column(name = "enable")
    private boolean enable;

    @Column(name = "latitude")
    private double latitude;

    @Column(name = "longitude")
    private double longitude;

    @Column(name = "radius")
    private double radius;

    /**
     * ActiveAndroid builds rows through this no-argument constructor when loading them.
     */
    public AutoUnlockSetting() {
    }

    /**
     * Argument order is device, enable, latitude, longitude, radius. All three numbers are
     * doubles, so a swapped pair still compiles.
     */
    public AutoUnlockSetting(String device_id, boolean enable, double latitude, double longitude, double radius) {
        this.device_id = device_id;
        this.enable = enable;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}
