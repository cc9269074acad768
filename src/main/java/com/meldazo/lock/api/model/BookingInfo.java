/*
 * Read-only model of a booking returned inside a passcode response. Gson fills the private fields
 * by reflection, matching each JSON key named in SerializedName, and the getters expose them.
 * There are no setters and no declared constructor, so values come only from deserialization.
 */
package com.meldazo.lock.api.model;

public class BookingInfo {
    @com.google.gson.annotations.SerializedName("room_note")
    private String roomNote;

    @com.google.gson.annotations.SerializedName("booking_id")
    private String bookingId;

    @com.google.gson.annotations.SerializedName("link")
    private String link;

    @com.google.gson.annotations.SerializedName("room_wifi_password")
    private String roomWifiPassword;

    @com.google.gson.annotations.SerializedName("room_hotline")
    private String roomHotline;

    /**
     * A missing key leaves a long at 0 and a String at null, because Gson does not fail on absent
     * keys; an end time of 0 can therefore mean the key was missing.
     */
    @com.google.gson.annotations.SerializedName("end_time")
    private long endTime;

    @com.google.gson.annotations.SerializedName("room_address")
    private String roomAddress;

    @com.google.gson.annotations.SerializedName("room_name")
    private String roomName;

    @com.google.gson.annotations.SerializedName("passcode")
    private long passcode;

    @com.google.gson.annotations.SerializedName("start_time")
    private long startTime;

    @com.google.gson.annotations.SerializedName("room_wifi_name")
    private String roomWifiName;

    public String getRoomNote() {
        return roomNote;
    }

    public String getBookingId() {
        return bookingId;
    }

    public String getLink() {
        return link;
    }

    public String getRoomWifiPassword() {
        return roomWifiPassword;
    }

    public String getRoomHotline() {
        return roomHotline;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getRoomAddress() {
        return roomAddress;
    }

    public String getRoomName() {
        return roomName;
    }

    public long getPasscode() {
        return passcode;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getRoomWifiName() {
        return roomWifiName;
    }

    @Override
    public String toString() {
        return
                "ClassPojo [room_note = " + roomNote + ", booking_id = " + bookingId + ", link = " + link + ", room_wifi_password = " + roomWifiPassword + ", room_hotline = " + roomHotline + ", end_time = " + endTime + ", room_address = " + roomAddress + ", room_name = " + roomName + ", passcode = " + passcode + ", start_time = " + startTime + ", room_wifi_name = " + roomWifiName + "]";
    }
}
