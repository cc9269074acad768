/*
 * Response body of the passcode endpoint; Gson deserializes it into a message, a nested booking
 * and a device.
 */
package com.meldazo.lock.api.model;

public class PasscodeResponse {
    @com.google.gson.annotations.SerializedName("message")
    private String message;

    @com.google.gson.annotations.SerializedName("booking")
    private BookingInfo booking;

    @com.google.gson.annotations.SerializedName("device")
    private DeviceInfo device;

    public String getMessage() {
        return message;
    }

    /**
     * Null when the JSON has no booking key.
     */
    public BookingInfo getBooking() {
        return booking;
    }

    @Override
    public String toString() {
        // device has no getter and is reachable only here.
        return "ClassPojo [message = " + message + ", bookingAPI = " + booking + ", deviceAPI = " + device + "]";
    }
}
