/*
 * Stores User rows, each tied to a device_id. Lookups go by user id or BLE id within a device,
 * name and avatar updates are applied in bulk, and a device's whole user list is replaced in one
 * transaction.
 */
package com.meldazo.lock.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.meldazo.lock.model.AccountDictionary;
import com.meldazo.lock.model.User;

import java.util.List;

public class UserDao {
    private static UserDao instance;

    private UserDao() {
    }

    public static UserDao getInstance() {
        if (instance == null) instance = new UserDao();
        return instance;
    }

    public User findByUserAndDevice(int userId, String deviceId) {
        return new Select()
                .from(User.class)
                .where("user_id = ?", userId)
                .and("device_id = ?", deviceId)
                .executeSingle();
    }

    /**
     * Takes deviceId first and bleId second, the reverse of the findByUserAndDevice argument
     * order.
     */
    public User findByBleIdAndDevice(String deviceId, int bleId) {
        return new Select()
                .from(User.class)
                .where("ble_id = ?", bleId)
                .and("device_id = ?", deviceId)
                .executeSingle();
    }

    public List<User> findAllByDevice(String deviceId) {
        return new Select()
                .from(User.class)
                .where("device_id = ?", deviceId)
                .execute();
    }

    public void updateUserInfo(int userId, AccountDictionary accountDictionary) {
        new Update(User.class)
                .set("user_name = ?, avatar = ?", accountDictionary.getName(), accountDictionary.getAvatar())
                .where("user_id = ?", userId)
                .execute();
    }

    /**
     * Deletes the device's users and saves the new list in one transaction, so if any save throws,
     * the old rows are kept; an empty list just clears the device. Each user is saved as given, so
     * it must carry deviceId to show up in later lookups for that device.
     */
    public void replaceUsersForDevice(String deviceId, List<User> users) {
        ActiveAndroid.beginTransaction();
        try {
            deleteByDeviceId(deviceId);
            for (User user : users) {
                user.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * groupBy user_id yields one row per user across all devices; SQLite picks which device's row
     * is returned.
     */
    public List<User> findDistinctUsers() {
        return new Select()
                .distinct()
                .from(User.class)
                .groupBy("user_id")
                .execute();
    }

    public void deleteByDeviceId(String deviceId) {
        new Delete()
                .from(User.class)
                .where("device_id = ?", deviceId)
                .execute();
    }
}
