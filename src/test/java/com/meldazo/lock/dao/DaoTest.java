/*
 * Tests the DAO singletons on real tables. Saving inserts or updates by each table's key, and
 * duplicates are refused with -1. Queries filter by account, device or user, and user lists are
 * replaced as a whole per device.
 */
package com.meldazo.lock.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.activeandroid.ActiveAndroid;
import com.meldazo.lock.model.Account;
import com.meldazo.lock.model.AccountDictionary;
import com.meldazo.lock.model.ActionLog;
import com.meldazo.lock.model.AutoUnlockSetting;
import com.meldazo.lock.model.Device;
import com.meldazo.lock.model.RoomInformation;
import com.meldazo.lock.model.User;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The DAOs' queries on the app's database (ActiveAndroid stand-in over SQLite). */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    @Test
    public void devicesAreKeptPerAccountAndUpdatedInPlace() {
        DeviceDao dao = DeviceDao.getInstance();
        Device device = new Device("A1", "AA:BB", 2, "Front", 123456, "-", null, false);
        Long id = dao.saveDevice(device);
        dao.saveDevice(new Device("A2", "AA:BB", 1, "Shared", 111111, "-", null, false));
        device.setKey(654321);
        device.setLock(true);
        // Saving the same object again updates its row and returns the same id.
        assertEquals(id, dao.saveDevice(device));

        Device found = dao.findByAccountAndDevice("A1", "AA:BB");
        assertEquals(654321, found.getKey());
        assertTrue(found.isLock());
        assertEquals("", found.getBuild_name());
        assertEquals(1, dao.findByAccountId("A2").size());
        // A2's row with the same MAC is separate, so deleting A1's row leaves it in place.
        dao.deleteDevice(found);
        assertNull(dao.findByAccountAndDevice("A1", "AA:BB"));
        assertNotNull(dao.findByAccountAndDevice("A2", "AA:BB"));
    }

    @Test
    public void logsAreStoredOnceAndTakeTheUsersProfile() {
        ActionLogDao dao = ActionLogDao.getInstance();
        assertTrue(dao.saveActionLog(new ActionLog("D1", "0001", 7, 0, 1, 1000L)) > 0);
        // A second log with the same device and log id is refused with -1.
        assertEquals(Long.valueOf(-1), dao.saveActionLog(new ActionLog("D1", "0001", 7, 0, 1, 1000L)));
        dao.saveActionLog(new ActionLog("D1", "0002", 8, 0, 2, 2000L));
        dao.saveActionLog(new ActionLog("D2", "0001", 7, 0, 2, 3000L));
        // Only one D1 log matches time 2000.
        assertEquals(1, dao.countByDeviceAndTime("D1", 2000L));

        AccountDictionary profile = new AccountDictionary();
        profile.setUser_id(7);
        profile.setName("Lan");
        AccountDictionaryDao.getInstance().saveAccountDictionary(profile);
        // Copies the stored profile's name into user 7's logs; the avatar stays null because the
        // profile has none.
        dao.updateUserInfo(7, AccountDictionaryDao.getInstance().findByUserId(7));

        List<ActionLog> logs = dao.findByDeviceId("D1");
        // The log with the later time comes first.
        assertEquals("0002", logs.get(0).getLog_id());
        assertEquals("Lan", logs.get(1).getUser_name());
        assertNull(logs.get(1).getAvatar());
        // Two distinct users, 7 and 8, appear across all logs.
        assertEquals(2, dao.findDistinctByUser().size());
        dao.deleteByDeviceId("D1");
        assertTrue(dao.findByDeviceId("D1").isEmpty());
        assertTrue(dao.existsByDeviceAndLogId("D2", "0001"));
    }

    @Test
    public void usersAreReplacedPerDeviceInOneTransaction() {
        UserDao dao = UserDao.getInstance();
        // User lists are kept per device, so D2's list is untouched when D1's is replaced.
        dao.replaceUsersForDevice("D1", Arrays.asList(new User("D1", 7, 1, 1, false), new User("D1", 8, 2, 2, true)));
        dao.replaceUsersForDevice("D2", Arrays.asList(new User("D2", 7, 3, 2, false)));
        dao.replaceUsersForDevice("D1", Arrays.asList(new User("D1", 8, 2, 2, false)));
        // Replacing D1's list dropped user 7 there and took user 8's new unblocked flag.
        assertNull(dao.findByUserAndDevice(7, "D1"));
        assertFalse(dao.findByBleIdAndDevice("D1", 2).isBlock());
        // Distinct users across devices: 8 on D1 and 7 on D2.
        assertEquals(2, dao.findDistinctUsers().size());

        ActiveAndroid.beginTransaction();
        dao.deleteByDeviceId("D2");
        // Ending without setTransactionSuccessful rolls the delete back, so D2's row survives.
        ActiveAndroid.endTransaction();
        assertNotNull(dao.findByUserAndDevice(7, "D2"));
    }

    @Test
    public void accountRoomAndAutoUnlockRows() {
        AccountDao accounts = AccountDao.getInstance();
        assertTrue(accounts.saveAccount(new Account("uid1", 5, "An", null)) > 0);
        // A second account with the same account id is refused, and the first row, with user id 5,
        // is kept.
        assertEquals(Long.valueOf(-1), accounts.saveAccount(new Account("uid1", 6, "Copy", null)));
        assertEquals(5, accounts.findByAccountId("uid1").getUser_id());

        RoomInformationDao rooms = RoomInformationDao.getInstance();
        rooms.saveRoomInformation(new RoomInformation("D1", "101", "Street 1", "wifi", "pw", "0909", "", true));
        RoomInformation existing = rooms.findByDeviceId("D1");
        // copy overwrites the found row's fields, so the save that follows updates that row.
        existing.copy(new RoomInformation("D1", "202", "Street 2", "wifi2", "pw2", "0808", "", true));
        rooms.saveRoomInformation(existing);
        assertEquals("202", rooms.findByDeviceId("D1").getRoom_name());
        rooms.deleteByDeviceId("D1");
        assertFalse(rooms.existsByDeviceId("D1"));

        AutoUnlockSettingDao settings = AutoUnlockSettingDao.getInstance();
        settings.saveAutoUnlockSetting(new AutoUnlockSetting("D1", true, 10.836931, 106.716185, 200.0));
        AutoUnlockSetting setting = settings.findByDeviceId("D1");
        assertTrue(setting.isEnable());
        // A delta of 0 asks for the exact double back.
        assertEquals(106.716185, setting.getLongitude(), 0);
        // A device without a setting reads as null.
        assertNull(settings.findByDeviceId("D2"));
    }
}
