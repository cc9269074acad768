/*
 * Request body for the passcode endpoint: a nested DeviceInfo plus the booking time window, the
 * passcode and room details. Gson writes each field under its SerializedName key. The fields are
 * private and there are no setters, so the values are fixed by the constructor.
 */
package com.meldazo.lock.api.model;

public class PasscodeRequest {
    @com.google.gson.annotations.SerializedName("room_note")
    private String roomNote;

    @com.google.gson.annotations.SerializedName("room_address")
    private String roomAddress;

    @com.google.gson.annotations.SerializedName("end_time")
    private long endTime;

    @com.google.gson.annotations.SerializedName("room_name")
    private String roomName;

    @com.google.gson.annotations.SerializedName("passcode")
    private long passcode;

    /**
     * Serialized as a nested JSON object under device; a null device is left out, because the
     * default Gson skips null fields.
     */
    @com.google.gson.annotations.SerializedName("device")
    private DeviceInfo device;

    @com.google.gson.annotations.SerializedName("start_time")
    private long startTime;

    @com.google.gson.annotations.SerializedName("room_wifi_password")
    private String roomWifiPassword;

    @com.google.gson.annotations.SerializedName("room_wifi_name")
    private String roomWifiName;

    @com.google.gson.annotations.SerializedName("room_hotline")
    private String roomHotline;

    public PasscodeRequest() {

    }

    /**
     * Parameter order differs from field order: device, start, end, passcode, then six strings for
     * name, address, wifi name, wifi password, hotline and note. Swapping two strings still
     * compiles, so callers must keep this order.
     */
    public PasscodeRequest(DeviceInfo device, long startTime, long endTime, long passcode, String roomName, String roomAddress, String roomWifiName, String roomWifiPassword, String roomHotline, String roomNote) {
        this.device = device;
        this.startTime = startTime;
        this.endTime = endTime;
        this.passcode = passcode;
        this.roomName = roomName;
        this.roomAddress = roomAddress;
        this.roomWifiName = roomWifiName;
        this.roomWifiPassword = roomWifiPassword;
        this.roomHotline = roomHotline;
        this.roomNote = roomNote;
    }

    @Override
    public String toString() {
        return
                "ClassPojo [room_note = " + roomNote + ", room_address = " + roomAddress + ", end_time = " + endTime + ", room_name = " + roomName + ", passcode = " + passcode + ", deviceAPI = " + device + ", start_time = " + startTime + ", room_wifi_password = " + roomWifiPassword + ", room_wifi_name = " + roomWifiName + ", room_hotline = " + roomHotline + "]";
    }
}
