/*
 * Describes a device; it is sent inside a passcode request and read back in the response, with its
 * fields mapped to JSON keys by Gson.
 */
package com.meldazo.lock.api.model;

public class DeviceInfo {
    @com.google.gson.annotations.SerializedName("device_id")
    private String deviceId;

    @com.google.gson.annotations.SerializedName("ble_version")
    private String bleVersion;

    @com.google.gson.annotations.SerializedName("build_name")
    private String buildName;

    @com.google.gson.annotations.SerializedName("serial")
    private String serial;

    /**
     * Used by Gson when deserializing, so the fields start as null and are set from the matching
     * keys.
     */
    public DeviceInfo() {

    }

    /**
     * There are no getters, so the fields can only be reached through serialization and toString.
     */
    public DeviceInfo(String deviceId, String bleVersion, String buildName, String serial) {
        this.deviceId = deviceId;
        this.bleVersion = bleVersion;
        this.buildName = buildName;
        this.serial = serial;
    }

    @Override
    public String toString() {
        return
                "ClassPojo [device_id = " + deviceId + ", ble_version = " + bleVersion + ", build_name = " + buildName + ", serial = " + serial + "]";
    }
}
