/*
 * Persists ActionLog rows that are unique per device_id and log_id, optionally mirroring each
 * newly inserted log through FirebaseSyncManager, and answers per-device and per-user queries.
 * Saving goes through saveActionLogWithSync, while the user-info update rewrites existing rows in
 * place.
 */
package com.meldazo.lock.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.meldazo.lock.firebase.FirebaseSyncManager;
import com.meldazo.lock.model.AccountDictionary;
import com.meldazo.lock.model.ActionLog;

import java.util.List;

public class ActionLogDao {
    private static ActionLogDao instance;

    private ActionLogDao() {
    }

    public static ActionLogDao getInstance() {
        if (instance == null) instance = new ActionLogDao();
        return instance;
    }

    /**
     * Counts rows whose action_time equals time exactly, not a range.
     */
    public int countByDeviceAndTime(String deviceId, long time) {
        return new Select()
                .from(ActionLog.class)
                .where("device_id = ? AND action_time = ?", deviceId, time)
                .count();
    }

    public Long saveActionLog(ActionLog actionLog) {
        return saveActionLogWithSync(actionLog, true);
    }

    /**
     * The duplicate check and the insert share one transaction. A log whose device_id and log_id
     * already exist is skipped, returns -1 and is not synced, yet the transaction still commits.
     * If the sync call throws, endTransaction runs without success being set, so the insert rolls
     * back.
     */
    public Long saveActionLogWithSync(ActionLog actionLog, boolean sync) {
        Long result = -1L;
        ActiveAndroid.beginTransaction();
        try {
            if (!existsByDeviceAndLogId(actionLog.getDevice_id(), actionLog.getLog_id())) {
                actionLog.setModified_at(System.currentTimeMillis());
                if (actionLog.getId() == null) {
                    actionLog.setCreated_at(System.currentTimeMillis());
                }
                result = actionLog.save();
                if (sync) {
                    FirebaseSyncManager.getInstance().saveActionLog(actionLog);
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
        return result;
    }

    public List<ActionLog> findByDeviceId(String deviceId) {
        return new Select()
                .from(ActionLog.class)
                .where("device_id = ?", deviceId)
                .orderBy("log_id desc")
                .execute();
    }

    /**
     * Copies the dictionary's name and avatar onto every log of this user, across all devices.
     */
    public void updateUserInfo(int userId, AccountDictionary accountDictionary) {
        new Update(ActionLog.class)
                .set("user_name = ?, avatar = ?", accountDictionary.getName(), accountDictionary.getAvatar())
                .where("user_id = ?", userId)
                .execute();
    }

    public boolean existsByDeviceAndLogId(String deviceId, String logId) {
        return new Select()
                .from(ActionLog.class)
                .where("device_id = ? AND log_id = ?", deviceId, logId)
                .exists();
    }

    /**
     * groupBy user_id returns one log per user; SQLite chooses which of that user's rows is
     * returned.
     */
    public List<ActionLog> findDistinctByUser() {
        return new Select()
                .distinct()
                .from(ActionLog.class)
                .groupBy("user_id")
                .execute();
    }

    public void deleteByDeviceId(String deviceId) {
        new Delete()
                .from(ActionLog.class)
                .where("device_id = ?", deviceId)
                .execute();
    }
}
