/*
 * Singleton for RoomInformation rows keyed by device_id: save, existence check, single lookup and
 * delete.
 */
package com.meldazo.lock.dao;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.meldazo.lock.model.RoomInformation;

public class RoomInformationDao {
    private static RoomInformationDao instance;

    private RoomInformationDao() {
    }

    public static RoomInformationDao getInstance() {
        if (instance == null) instance = new RoomInformationDao();
        return instance;
    }

    /**
     * Unlike the other DAOs here, no created or modified timestamps are set; the object is saved
     * as it is.
     */
    public Long saveRoomInformation(RoomInformation roomInformation) {
        return roomInformation.save();
    }

    /**
     * Counts matching rows and tests for more than zero, so several rows for one device still
     * count as existing.
     */
    public boolean existsByDeviceId(String deviceId) {
        return new Select()
                .from(RoomInformation.class)
                .where("device_id = ?", deviceId)
                .count() > 0;
    }

    public RoomInformation findByDeviceId(String deviceId) {
        return new Select()
                .from(RoomInformation.class)
                .where("device_id = ?", deviceId)
                .executeSingle();
    }

    public void deleteByDeviceId(String deviceId) {
        new Delete()
                .from(RoomInformation.class)
                .where("device_id = ?", deviceId)
                .execute();
    }
}
