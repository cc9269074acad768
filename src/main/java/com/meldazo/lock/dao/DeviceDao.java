/*
 * Manages Device rows per account and keeps FirebaseSyncManager in step. New devices get a
 * subscription before their first insert, and saves and deletes are mirrored unless sync is false.
 * Deletion always updates the subscription.
 */
package com.meldazo.lock.dao;

import com.activeandroid.query.Select;
import com.meldazo.lock.firebase.FirebaseSyncManager;
import com.meldazo.lock.model.Device;

import java.util.List;

public class DeviceDao {
    private static final String TAG = "DeviceDao";
    private static DeviceDao instance;

    private DeviceDao() {
    }

    public static DeviceDao getInstance() {
        if (instance == null) instance = new DeviceDao();
        return instance;
    }

    public Device findByAccountAndDevice(String accountId, String deviceId) {
        return new Select()
                .from(Device.class)
                .where("account_id = ? AND device_id = ?", accountId, deviceId)
                .executeSingle();
    }

    public Long saveDevice(Device device) {
        return saveDeviceWithSync(device, true);
    }

    /**
     * For an unsaved device (getId() null), a nonzero created_at is kept, so a device that arrives
     * with its own time is not restamped; otherwise the current time is used. subscribeDevice runs
     * for every new device, even when sync is false.
     */
    public Long saveDeviceWithSync(Device device, boolean sync) {
        device.setModified_at(System.currentTimeMillis());
        if (device.getId() == null) {
            if (device.getCreated_at() == 0) device.setCreated_at(System.currentTimeMillis());
            FirebaseSyncManager.getInstance().subscribeDevice(device);
        }
        Long result = device.save();
        if (sync) {
            FirebaseSyncManager.getInstance().saveDevice(device);
        }
        return result;
    }

    public List<Device> findByAccountId(String accountId) {
        return new Select()
                .from(Device.class)
                .where("account_id = ?", accountId)
                .execute();
    }

    public void deleteDevice(Device device) {
        deleteDeviceWithSync(device, true);
    }

    /**
     * setDeviceSubscription runs after the delete whatever the sync flag is.
     */
    public void deleteDeviceWithSync(Device device, boolean sync) {
        device.delete();
        if (sync) {
            FirebaseSyncManager.getInstance().removeDevice(device);
        }
        FirebaseSyncManager.getInstance().setDeviceSubscription(device, true);
    }
}
