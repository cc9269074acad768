package com.meldazo.lock.api.model;

/**
 * Device identity sent in a passcode request and also part of the response; all four values are
 * strings.
 */
public class DeviceInfo {
    @com.google.b.a.c_2(a = "device_id")
    private String deviceId;

    @com.google.b.a.c_2(a = "ble_version")
    private String bleVersion;

    @com.google.b.a.c_2(a = "build_name")
    private String buildName;

    @com.google.b.a.c_2(a = "serial")
    private String serial;

    /**
     * Leaves all four fields null.
     */
    public DeviceInfo() {

    }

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
