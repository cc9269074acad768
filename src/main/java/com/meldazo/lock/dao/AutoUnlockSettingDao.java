/*
 * Singleton for AutoUnlockSetting rows, looked up per device_id and saved with created and
 * modified timestamps.
 */
package com.meldazo.lock.dao;

import com.activeandroid.query.Select;
import com.meldazo.lock.model.AutoUnlockSetting;

public class AutoUnlockSettingDao {
    private static AutoUnlockSettingDao instance;

    private AutoUnlockSettingDao() {
    }

    public static AutoUnlockSettingDao getInstance() {
        if (instance == null) instance = new AutoUnlockSettingDao();
        return instance;
    }

    /**
     * Returns the first setting for the device, or null if the device has none.
     */
    public AutoUnlockSetting findByDeviceId(String deviceId) {
        return new Select()
                .from(AutoUnlockSetting.class)
                .where("device_id = ?", deviceId)
                .executeSingle();
    }

    /**
     * created_at is set only before the first insert, while getId() is still null; modified_at is
     * set on every save.
     */
    public Long saveAutoUnlockSetting(AutoUnlockSetting autoUnlockSetting) {
        autoUnlockSetting.setModified_at(System.currentTimeMillis());
        if (autoUnlockSetting.getId() == null) {
            autoUnlockSetting.setCreated_at(System.currentTimeMillis());
        }
        return autoUnlockSetting.save();
    }
}
