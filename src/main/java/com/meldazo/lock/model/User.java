/*
 * Maps one lock member to a row of the ActiveAndroid User table, each private field bound to the
 * column named in its annotation. The five-argument constructor sets what the lock reports and
 * leaves user_name and avatar null until their setters run, while user_id and device_id carry
 * column indexes for lookups by member or by lock.
 */
package com.meldazo.lock.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * One entry of a lock's user table as the lock reports it (ble_id is the lock's own slot), with
 * the name and avatar taken from the AccountDictionary when known.
 */
@Table(name = "User")
public class User extends BaseModel {

    /**
     * The id UserFragment sends to the lock when blocking, unblocking or removing this member.
     */
    @Column(name = "user_id", index = true)
    private int user_id;

    @Column(name = "device_id", index = true)
    private String device_id;

    @Column(name = "ble_id")
    private int ble_id;

    @Column(name = "role")
    private int role;

    @Column(name = "block")
    private boolean block;

    @Column(name = "user_name")
    private String user_name;

    @Column(name = "avatar")
    private String avatar;

    /**
     * The ORM builds instances through this no-argument constructor when reading rows, so it must
     * stay.
     */
    public User() {
    }

    /**
     * Argument order differs from field order: device_id comes first, then user_id.
     */
    public User(String device_id, int user_id, int ble_id, int role, boolean block) {
        this.device_id = device_id;
        this.user_id = user_id;
        this.ble_id = ble_id;
        this.role = role;
        this.block = block;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public int getBle_id() {
        return ble_id;
    }

    public void setBle_id(int ble_id) {
        this.ble_id = ble_id;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public boolean isBlock() {
        return block;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
