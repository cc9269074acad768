/*
 * Keeps one device's room details in an ActiveAndroid row. The class has getters but no setters,
 * so values are set only through the full constructor or copy, and copy lets an existing row take
 * new values in place.
 */
package com.meldazo.lock.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * The room details kept for a device so that the next booking's form starts filled in.
 */
@Table(name = "RoomInformation")
public class RoomInformation extends BaseModel {

    /**
     * Ties the details to Device.device_id; the column is indexed for lookups by device.
     */
    @Column(name = "device_id", index = true)
    private String device_id;

    @Column(name = "room_name")
    private String room_name;

    @Column(name = "room_address")
    private String room_address;

    @Column(name = "room_wifi_name")
    private String room_wifi_name;

    @Column(name = "room_wifi_password")
    private String room_wifi_password;

    @Column(name = "room_hotline")
    private String room_hotline;

    @Column(name = "room_note")
    private String room_note;

    @Column(name = "saved")
    private boolean saved;

    /**
     * ActiveAndroid fills rows through this no-argument constructor when loading them.
     */
    public RoomInformation() {
    }

    /**
     * Takes eight arguments in column order. The six room values are all Strings, so the compiler
     * cannot catch two of them being swapped.
     */
    public RoomInformation(String device_id, String room_name, String room_address, String room_wifi_name, String room_wifi_password, String room_hotline, String room_note, boolean saved) {
        this.device_id = device_id;
        this.room_name = room_name;
        this.room_address = room_address;
        this.room_wifi_name = room_wifi_name;
        this.room_wifi_password = room_wifi_password;
        this.room_hotline = room_hotline;
        this.room_note = room_note;
        this.saved = saved;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getRoom_name() {
        return room_name;
    }

    public String getRoom_address() {
        return room_address;
    }

    public String getRoom_wifi_name() {
        return room_wifi_name;
    }

    public String getRoom_wifi_password() {
        return room_wifi_password;
    }

    public String getRoom_hotline() {
        return room_hotline;
    }

    public String getRoom_note() {
        return room_note;
    }

    public boolean isSaved() {
        return saved;
    }

    /**
     * Overwrites every room field from the argument; the row id stays, so saving updates this row.
     */
    public void copy(RoomInformation roomInformation) {
        // device_id and saved are copied too, so the row takes the argument's device and saved
        // flag along with the text fields.
        this.device_id = roomInformation.getDevice_id();
        this.room_name = roomInformation.getRoom_name();
        this.room_address = roomInformation.getRoom_address();
        this.room_wifi_name = roomInformation.getRoom_wifi_name();
        this.room_wifi_password = roomInformation.getRoom_wifi_password();
        this.room_hotline = roomInformation.getRoom_hotline();
        this.room_note = roomInformation.getRoom_note();
        this.saved = roomInformation.isSaved();
    }
}
