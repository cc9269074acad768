/*
 * Represents one booking on a device, with its time window, passcode, room details and guest
 * contact, stored as a row in the ActiveAndroid table Booking. Instances come from the
 * field-by-field constructor, from a BookingInfo API object, or from a Parcel through CREATOR.
 * copy overwrites an existing instance in place. writeToParcel and the Parcel constructor move an
 * instance between Android components, and toMap flattens it for the Firebase database.
 * @IgnoreExtraProperties lets Firebase skip stored keys that match no field.
 */
package com.meldazo.lock.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.meldazo.lock.api.model.BookingInfo;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@Table(name = "Booking")
@IgnoreExtraProperties
public class Booking extends BaseModel implements Parcelable {

    /**
     * createFromParcel receives data written by writeToParcel, so it depends on the Parcel
     * constructor reading the fields in the same order.
     */
    public static final Parcelable.Creator<Booking> CREATOR = new Parcelable.Creator<Booking>() {
        @Override
        public Booking createFromParcel(Parcel source) {
            return new Booking(source);
        }

        @Override
        public Booking[] newArray(int size) {
            return new Booking[size];
        }
    };
    /**
     * The column is indexed but not unique, so the table itself does not stop two rows from
     * sharing a booking_id.
     */
    @Column(name = "booking_id", index = true)
    private String booking_id;
    @Column(name = "device_id")
    private String device_id;
    @Column(name = "start_time")
    private long start_time;
    @Column(name = "end_time")
    private long end_time;
    /**
     * Held as a long, so any leading zeros of a numeric passcode are lost: 00123 is stored as 123.
     */
    @Column(name = "passcode")
    private long passcode;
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
    @Column(name = "link")
    private String link;
    /**
     * The guest fields are filled only through setters, copy or a Parcel, because neither
     * constructor that takes arguments sets them.
     */
    @Column(name = "guest_name")
    private String guest_name;
    @Column(name = "guest_email")
    private String guest_email;
    @Column(name = "guest_phone")
    private String guest_phone;

    public Booking() {
    }

    /**
     * Leaves guest_name, guest_email and guest_phone null, and created_at and modified_at come
     * from BaseModel's field initializers, which means the construction time.
     */
    public Booking(String booking_id, String device_id, long start_time, long end_time, long passcode, String room_name, String room_address, String room_wifi_name, String room_wifi_password, String room_hotline, String room_note, String link) {
        this.booking_id = booking_id;
        this.device_id = device_id;
        this.start_time = start_time;
        this.end_time = end_time;
        this.passcode = passcode;
        this.room_name = room_name;
        this.room_address = room_address;
        this.room_wifi_name = room_wifi_name;
        this.room_wifi_password = room_wifi_password;
        this.room_hotline = room_hotline;
        this.room_note = room_note;
        this.link = link;
    }

    /**
     * Reads the fifteen fields in exactly the order writeToParcel writes them: booking_id and
     * device_id, then three longs, then seven room strings, then three guest strings. Changing the
     * order or the count on one side without the other shifts every later value. The BaseModel
     * timestamps are not in the Parcel, so an unparcelled Booking has created_at and modified_at
     * set to the time it was unparcelled.
     */
    protected Booking(Parcel in) {
        booking_id = in.readString();
        device_id = in.readString();
        start_time = in.readLong();
        end_time = in.readLong();
        passcode = in.readLong();
        room_name = in.readString();
        room_address = in.readString();
        room_wifi_name = in.readString();
        room_wifi_password = in.readString();
        room_hotline = in.readString();
        room_note = in.readString();
        link = in.readString();
        guest_name = in.readString();
        guest_email = in.readString();
        guest_phone = in.readString();
    }

    /**
     * Takes the booking details from BookingInfo and attaches the given device. Guest fields
     * stay null and the timestamps are the construction time.
     */
    public Booking(BookingInfo newBoookingInfo, String device_id) {
        // Every field is read through a getter on newBoookingInfo, so a null argument throws
        // NullPointerException here.
        this.booking_id = newBoookingInfo.getBookingId();
        this.device_id = device_id;
        this.start_time = newBoookingInfo.getStartTime();
        this.end_time = newBoookingInfo.getEndTime();
        this.passcode = newBoookingInfo.getPasscode();
        this.room_name = newBoookingInfo.getRoomName();
        this.room_address = newBoookingInfo.getRoomAddress();
        this.room_wifi_name = newBoookingInfo.getRoomWifiName();
        this.room_wifi_password = newBoookingInfo.getRoomWifiPassword();
        this.room_hotline = newBoookingInfo.getRoomHotline();
        this.room_note = newBoookingInfo.getRoomNote();
        this.link = newBoookingInfo.getLink();
    }

    /**
     * Returning 0 means the Parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getBooking_id() {
        return booking_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public long getEnd_time() {
        return end_time;
    }

    public String getGuest_email() {
        return guest_email;
    }

    public String getGuest_name() {
        return guest_name;
    }

    public String getGuest_phone() {
        return guest_phone;
    }

    public String getLink() {
        return link;
    }

    public long getPasscode() {
        return passcode;
    }

    public String getRoom_address() {
        return room_address;
    }

    public String getRoom_hotline() {
        return room_hotline;
    }

    public String getRoom_name() {
        return room_name;
    }

    public String getRoom_note() {
        return room_note;
    }

    public String getRoom_wifi_name() {
        return room_wifi_name;
    }

    public String getRoom_wifi_password() {
        return room_wifi_password;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setBooking_id(String booking_id) {
        this.booking_id = booking_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public void setGuest_email(String guest_email) {
        this.guest_email = guest_email;
    }

    public void setGuest_name(String guest_name) {
        this.guest_name = guest_name;
    }

    public void setGuest_phone(String guest_phone) {
        this.guest_phone = guest_phone;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPasscode(long passcode) {
        this.passcode = passcode;
    }

    public void setRoom_address(String room_address) {
        this.room_address = room_address;
    }

    public void setRoom_hotline(String room_hotline) {
        this.room_hotline = room_hotline;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public void setRoom_note(String room_note) {
        this.room_note = room_note;
    }

    public void setRoom_wifi_name(String room_wifi_name) {
        this.room_wifi_name = room_wifi_name;
    }

    public void setRoom_wifi_password(String room_wifi_password) {
        this.room_wifi_password = room_wifi_password;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        // String fields that are null are still added, as keys that map to null.
        result.put("booking_id", booking_id);
        result.put("device_id", device_id);
        result.put("start_time", start_time);
        result.put("end_time", end_time);
        result.put("passcode", passcode);
        result.put("room_name", room_name);
        result.put("room_address", room_address);
        result.put("room_wifi_name", room_wifi_name);
        result.put("room_wifi_password", room_wifi_password);
        result.put("room_hotline", room_hotline);
        result.put("room_note", room_note);
        result.put("link", link);
        result.put("guest_name", guest_name);
        result.put("guest_email", guest_email);
        result.put("guest_phone", guest_phone);
        result.put("created_at", getCreated_at());
        result.put("modified_at", getModified_at());
        return result;
    }

    /**
     * Overwrites all fifteen booking fields of this instance with the values from boking, and
     * leaves the ActiveAndroid Model identity untouched. created_at, modified_at and server_time
     * are not copied, so they keep this instance's own values. A null boking throws
     * NullPointerException at the first getter.
     */
    public void copy(Booking boking) {
        this.booking_id = boking.getBooking_id();
        this.device_id = boking.getDevice_id();
        this.start_time = boking.getStart_time();
        this.end_time = boking.getEnd_time();
        this.passcode = boking.getPasscode();
        this.room_name = boking.getRoom_name();
        this.room_address = boking.getRoom_address();
        this.room_wifi_name = boking.getRoom_wifi_name();
        this.room_wifi_password = boking.getRoom_wifi_password();
        this.room_hotline = boking.getRoom_hotline();
        this.room_note = boking.getRoom_note();
        this.link = boking.getLink();
        this.guest_name = boking.getGuest_name();
        this.guest_email = boking.getGuest_email();
        this.guest_phone = boking.getGuest_phone();
    }

    /**
     * This write order is the read order of the Parcel constructor. The three longs sit between
     * device_id and room_name, so writing a string in their place would misalign everything after
     * it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(booking_id);
        dest.writeString(device_id);
        dest.writeLong(start_time);
        dest.writeLong(end_time);
        dest.writeLong(passcode);
        dest.writeString(room_name);
        dest.writeString(room_address);
        dest.writeString(room_wifi_name);
        dest.writeString(room_wifi_password);
        dest.writeString(room_hotline);
        dest.writeString(room_note);
        dest.writeString(link);
        // The guest fields go last, after link, to match the last three reads in the Parcel
        // constructor.
        dest.writeString(guest_name);
        dest.writeString(guest_email);
        dest.writeString(guest_phone);
    }
}
