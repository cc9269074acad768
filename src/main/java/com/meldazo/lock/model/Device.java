/*
 * Holds a lock's identity, key state, battery and behaviour settings in one row that moves along
 * three paths: ActiveAndroid columns, a Parcel written and read field by field in a fixed order,
 * and a map for Firebase writes. Firebase snapshots are read back into it through the getters and
 * setters, and copy refreshes an existing row from another Device. A field added to the class must
 * also be added to writeToParcel, the Parcel constructor, toMap and copy, or that path silently
 * loses it.
 */
package com.meldazo.lock.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * A lock registered under an account: device_id is the lock's BLE MAC address, key its six-digit
 * key. Stored in the local Device table, written to Firebase through toMap, and passed between
 * screens as a Parcelable (the row id is not parcelled).
 */
@Table(name = "Device")
@IgnoreExtraProperties
public class Device extends BaseModel implements Parcelable {

    /**
     * Android finds this public static field by the name CREATOR and uses it to rebuild a Device
     * from a Parcel; newArray serves typed arrays.
     */
    public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel source) {
            return new Device(source);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    /**
     * account_id and device_id form the Firebase path device/<account_id>/<device_id>, and both
     * are indexed for local lookups.
     */
    @Column(name = "account_id", index = true)
    private String account_id;
    @Column(name = "device_id", index = true)
    private String device_id;
    @Column(name = "device_name")
    private String device_name;
    @Column(name = "device_avatar")
    private int device_avatar;
    /**
     * As an int, the key keeps no leading zeros: a key entered as 012345 is held as 12345.
     */
    @Column(name = "key")
    private int key;
    @Column(name = "temp_key")
    private String temp_key;
    @Column(name = "key_changed")
    private boolean key_changed;
    @Column(name = "pre_change_key_time")
    private long pre_change_key_time;
    @Column(name = "last_change_key_time")
    private long last_change_key_time;
    /**
     * Starts as an empty string, unlike the other text fields, which start as null.
     */
    @Column(name = "build_name")
    private String build_name = "";
    @Column(name = "serial_number")
    private String serial_number;
    @Column(name = "ble_version")
    private String ble_version;
    @Column(name = "admin")
    private boolean admin;
    @Column(name = "lock")
    private boolean lock;
    /**
     * battery is -1 until a value is set. This and the other initial values below (threshold 20,
     * auto_lock and active_touch true, volume and warning 1) also apply to rows made by either
     * constructor.
     */
    @Column(name = "battery")
    private int battery = -1;
    @Column(name = "battery_always_show")
    private boolean battery_always_show;
    @Column(name = "battery_threshold_alert")
    private int battery_threshold_alert = 20;
    @Column(name = "auto_lock")
    private boolean auto_lock = true;
    @Column(name = "active_touch")
    private boolean active_touch = true;
    @Column(name = "volume")
    private int volume = 1;
    @Column(name = "warning")
    private int warning = 1;
    @Column(name = "private_mode")
    private boolean private_mode;
    @Column(name = "link_lock_device_id")
    private String link_lock_device_id;
    @Column(name = "last_log_sync")
    private long last_log_sync;

    /**
     * Both ActiveAndroid, when loading rows, and Firebase's getValue(Device.class) build the
     * object with no arguments and then fill in its fields.
     */
    public Device() {
    }

    /**
     * device_avatar comes before device_name in this argument list. Fields not passed keep their
     * initial values.
     */
    public Device(String account_id, String device_id, int device_avatar, String device_name, int key, String serial_number, String ble_version, boolean admin) {
        this.account_id = account_id;
        this.device_id = device_id;
        this.device_avatar = device_avatar;
        this.device_name = device_name;
        this.key = key;
        this.serial_number = serial_number;
        this.ble_version = ble_version;
        this.admin = admin;
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected Device(Parcel in) {
        account_id = in.readString();
        device_id = in.readString();
        device_name = in.readString();
        device_avatar = in.readInt();
        key = in.readInt();
        temp_key = in.readString();
        // Each boolean travels as one byte, and any non-zero byte reads as true.
        key_changed = in.readByte() != 0;
        pre_change_key_time = in.readLong();
        last_change_key_time = in.readLong();
        build_name = in.readString();
        serial_number = in.readString();
        ble_version = in.readString();
        admin = in.readByte() != 0;
        lock = in.readByte() != 0;
        battery = in.readInt();
        battery_always_show = in.readByte() != 0;
        battery_threshold_alert = in.readInt();
        auto_lock = in.readByte() != 0;
        active_touch = in.readByte() != 0;
        volume = in.readInt();
        warning = in.readInt();
        private_mode = in.readByte() != 0;
        link_lock_device_id = in.readString();
        last_log_sync = in.readLong();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel holds no field names, so this order must match the Parcel constructor exactly;
        // one mismatch shifts every value read after it.
        dest.writeString(account_id);
        dest.writeString(device_id);
        dest.writeString(device_name);
        dest.writeInt(device_avatar);
        dest.writeInt(key);
        dest.writeString(temp_key);
        // Writes 1 or 0 for a boolean, matching the != 0 test on read.
        dest.writeByte((byte) (key_changed ? 1 : 0));
        dest.writeLong(pre_change_key_time);
        dest.writeLong(last_change_key_time);
        dest.writeString(build_name);
        dest.writeString(serial_number);
        dest.writeString(ble_version);
        dest.writeByte((byte) (admin ? 1 : 0));
        dest.writeByte((byte) (lock ? 1 : 0));
        dest.writeInt(battery);
        dest.writeByte((byte) (battery_always_show ? 1 : 0));
        dest.writeInt(battery_threshold_alert);
        dest.writeByte((byte) (auto_lock ? 1 : 0));
        dest.writeByte((byte) (active_touch ? 1 : 0));
        dest.writeInt(volume);
        dest.writeInt(warning);
        dest.writeByte((byte) (private_mode ? 1 : 0));
        dest.writeString(link_lock_device_id);
        dest.writeLong(last_log_sync);
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public int getDevice_avatar() {
        return device_avatar;
    }

    public void setDevice_avatar(int device_avatar) {
        this.device_avatar = device_avatar;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getTemp_key() {
        return temp_key;
    }

    public void setTemp_key(String temp_key) {
        this.temp_key = temp_key;
    }

    public boolean isKey_changed() {
        return key_changed;
    }

    public void setKey_changed(boolean key_changed) {
        this.key_changed = key_changed;
    }

    public long getPre_change_key_time() {
        return pre_change_key_time;
    }

    public void setPre_change_key_time(long pre_change_key_time) {
        this.pre_change_key_time = pre_change_key_time;
    }

    public long getLast_change_key_time() {
        return last_change_key_time;
    }

    public void setLast_change_key_time(long last_change_key_time) {
        this.last_change_key_time = last_change_key_time;
    }

    public String getBuild_name() {
        return build_name;
    }

    public void setBuild_name(String build_name) {
        this.build_name = build_name;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public String getBle_version() {
        return ble_version;
    }

    public void setBle_version(String ble_version) {
        this.ble_version = ble_version;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public boolean isBattery_always_show() {
        return battery_always_show;
    }

    public void setBattery_always_show(boolean battery_always_show) {
        this.battery_always_show = battery_always_show;
    }

    public int getBattery_threshold_alert() {
        return battery_threshold_alert;
    }

    public void setBattery_threshold_alert(int battery_threshold_alert) {
        this.battery_threshold_alert = battery_threshold_alert;
    }

    public boolean isAuto_lock() {
        return auto_lock;
    }

    public void setAuto_lock(boolean auto_lock) {
        this.auto_lock = auto_lock;
    }

    public boolean isActive_touch() {
        return active_touch;
    }

    public void setActive_touch(boolean active_touch) {
        this.active_touch = active_touch;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getWarning() {
        return warning;
    }

    public void setWarning(int warning) {
        this.warning = warning;
    }

    public boolean isPrivate_mode() {
        return private_mode;
    }

    public void setPrivate_mode(boolean private_mode) {
        this.private_mode = private_mode;
    }

    public String getLink_lock_device_id() {
        return link_lock_device_id;
    }

    public void setLink_lock_device_id(String link_lock_device_id) {
        this.link_lock_device_id = link_lock_device_id;
    }

    public long getLast_log_sync() {
        return last_log_sync;
    }

    public void setLast_log_sync(long last_log_sync) {
        this.last_log_sync = last_log_sync;
    }

    /**
     * The map written to Firebase, with the timestamps from BaseModel.
     */
    @Exclude
    public Map<String, Object> toMap() {
        // Holds every column plus created_at and modified_at. saveDevice replaces the whole node
        // with this map, so a key left out here disappears from the server copy.
        HashMap<String, Object> result = new HashMap<>();
        result.put("account_id", account_id);
        result.put("device_id", device_id);
        result.put("device_name", device_name);
        result.put("device_avatar", device_avatar);
        result.put("key", key);
        result.put("temp_key", temp_key);
        result.put("key_changed", key_changed);
        result.put("pre_change_key_time", pre_change_key_time);
        result.put("last_change_key_time", last_change_key_time);
        result.put("build_name", build_name);
        result.put("serial_number", serial_number);
        result.put("ble_version", ble_version);
        result.put("admin", admin);
        result.put("lock", lock);
        result.put("battery", battery);
        result.put("battery_always_show", battery_always_show);
        result.put("battery_threshold_alert", battery_threshold_alert);
        result.put("auto_lock", auto_lock);
        result.put("active_touch", active_touch);
        result.put("volume", volume);
        result.put("warning", warning);
        result.put("private_mode", private_mode);
        result.put("link_lock_device_id", link_lock_device_id);
        result.put("last_log_sync", last_log_sync);
        // The timestamps are sent to Firebase but are neither parcelled nor copied.
        result.put("created_at", getCreated_at());
        result.put("modified_at", getModified_at());
        return result;
    }

    /**
     * Overwrites every device field from the argument; the timestamps and the row id stay.
     */
    public void copy(Device device) {
        // account_id and device_id are copied along with the settings, so after the call this row
        // carries the argument's identity as well.
        this.account_id = device.getAccount_id();
        this.device_id = device.getDevice_id();
        this.device_name = device.getDevice_name();
        this.device_avatar = device.getDevice_avatar();
        this.key = device.getKey();
        this.temp_key = device.getTemp_key();
        this.key_changed = device.isKey_changed();
        this.pre_change_key_time = device.getPre_change_key_time();
        this.last_change_key_time = device.getLast_change_key_time();
        this.build_name = device.getBuild_name();
        this.serial_number = device.getSerial_number();
        this.ble_version = device.getBle_version();
        this.admin = device.isAdmin();
        this.lock = device.isLock();
        this.battery = device.getBattery();
        this.battery_always_show = device.isBattery_always_show();
        this.battery_threshold_alert = device.getBattery_threshold_alert();
        this.auto_lock = device.isAuto_lock();
        this.active_touch = device.isActive_touch();
        this.volume = device.getVolume();
        this.warning = device.getWarning();
        this.private_mode = device.isPrivate_mode();
        this.link_lock_device_id = device.getLink_lock_device_id();
        this.last_log_sync = device.getLast_log_sync();
    }
}
