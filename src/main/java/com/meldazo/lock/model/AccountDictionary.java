/*
 * Cached profile of a user, keyed by lock user id. FirebaseSyncManager.startSyncAccountData fills
 * and refreshes it from the account record, then copies it onto that user's rows and logs.
 */
package com.meldazo.lock.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Local cache of other users' profiles (account/<account_id>/{name, avatar}), by user id.
 */
@Table(name = "AccountDictionary")
public class AccountDictionary extends BaseModel {

    /**
     * Indexed because findByUserId looks rows up by this id.
     */
    @Column(name = "user_id", index = true)
    private int user_id;

    @Column(name = "name")
    private String name;

    @Column(name = "avatar")
    private String avatar;

    public AccountDictionary() {
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
