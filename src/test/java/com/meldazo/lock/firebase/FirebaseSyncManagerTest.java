/*
 * Tests FirebaseSyncManager against the test database and auth. login chains the three account
 * steps in order: a local lookup, then on a miss the remote lookup, then on a second miss creation
 * of the remote account. The first test checks creation, later lookups on the same phone and on a
 * new one, and distinct user ids. The second checks that name and avatar changes under account/
 * reach local users, the dictionary and logs while syncing runs.
 */
package com.meldazo.lock.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.meldazo.lock.MyApplication;
import com.meldazo.lock.dao.AccountDictionaryDao;
import com.meldazo.lock.dao.ActionLogDao;
import com.meldazo.lock.dao.UserDao;
import com.meldazo.lock.model.Account;
import com.meldazo.lock.model.ActionLog;
import com.meldazo.lock.model.User;
import com.meldazo.lock.util.AccountPreferences;
import com.meldazo.lock.view.manage.DevicesActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sync manager's account path (as BaseLoginActivity chains it) and the account-name sync. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseSyncManagerTest {
    /**
     * The Robolectric application, whose current account the manager sets.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Same single-value read as RemoteData, but returning the whole snapshot.
     */
    private static DataSnapshot read(DatabaseReference ref) {
        DataSnapshot[] out = new DataSnapshot[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return out[0];
    }

    private static void login(FirebaseSyncManager manager, FirebaseUser user) {
        manager.loadLocalAccount(user, new FirebaseSyncManager.AccountLoadCallback() {
            @Override
            public void onLoaded() {
            }

            @Override
            public void onNotFound() {
                // The remote miss callback creates the account, so a first login ends with
                // creation.
                manager.loadRemoteAccount(user, () -> manager.createRemoteAccount(user));
            }
        });
        // Runs the queued database callbacks so the whole chain finishes before the test checks.
        idle();
    }

    @Test
    public void firstLoginCreatesTheAccountAndLaterLoginsFindIt() {
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        FirebaseSyncManager manager = new FirebaseSyncManager(app, login, "test");
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("first@mail.example", "secret1");
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        login(manager, user);

        Account created = app.getAccount();
        assertEquals(user.getUid(), created.getAccount_id());
        // User ids fall between 1 and (1 << 29) - 1, i.e. below 536,870,912.
        assertTrue(created.getUser_id() > 0 && created.getUser_id() < (1 << 29));
        DatabaseReference root = manager.getRootReference();
        // The database gives whole numbers back as Long, hence the cast; the mapping is stored
        // both ways, account to user id and user id to account.
        assertEquals((long) created.getUser_id(), read(root.child("account/" + user.getUid() + "/user_id")).getValue());
        assertEquals(user.getUid(), read(root.child("user/" + created.getUser_id())).getValue());
        assertEquals(user.getUid(), AccountPreferences.getAccount().getAccount_id());
        // After creation the login activity starts DevicesActivity with LOGIN set and finishes
        // itself.
        Intent devices = shadowOf(login).getNextStartedActivity();
        assertEquals(DevicesActivity.class.getName(), devices.getComponent().getClassName());
        assertTrue(devices.getBooleanExtra("LOGIN", false));
        assertTrue(login.isFinishing());

        // The same phone finds it locally; a new phone (no local row) finds the remote one.
        app.setAccount(null);
        login(manager, user);
        // With a local row present, that same row is loaded again, as the equal ids show.
        assertEquals(created.getId(), app.getAccount().getId());
        created.delete();
        app.setAccount(null);
        // After the local row is deleted only the remote account remains, and the miss callback
        // must not run.
        manager.loadRemoteAccount(user, () -> fail("the remote account is there"));
        idle();
        assertEquals(created.getUser_id(), app.getAccount().getUser_id());

        // Another user gets another lock user id.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("second@mail.example", "secret1");
        login(manager, FirebaseAuth.getInstance().getCurrentUser());
        assertNotEquals(created.getUser_id(), app.getAccount().getUser_id());
    }

    @Test
    public void accountNamesReachUsersAndLogsUntilSyncStops() {
        DatabaseReference root = FirebaseSyncManager.getInstance().getRootReference();
        Map<String, Object> other = new HashMap<>();
        // Another user's account and its user-id mapping, written in one update.
        other.put("account/X1", new Account("X1", 77, "Lan", "https://avatar.example/lan.png"));
        other.put("user/77", "X1");
        root.updateChildren(other);
        new User("D1", 77, 3, 1, false).save();
        // A local user row and log for user 77 on D1 give the sync something to update.
        ActionLogDao.getInstance().saveActionLogWithSync(new ActionLog("D1", "0001", 77, 0, 1, 1000L), false);

        // Starts following user 77's account: its name reaches the dictionary and user rows, and
        // its avatar reaches the logs.
        FirebaseSyncManager.getInstance().startSyncAccountData(77);
        idle();
        assertEquals("Lan", AccountDictionaryDao.getInstance().findByUserId(77).getName());
        assertEquals("Lan", UserDao.getInstance().findByUserAndDevice(77, "D1").getUser_name());
        assertEquals("https://avatar.example/lan.png", ActionLogDao.getInstance().findByDeviceId("D1").get(0).getAvatar());

        // A later rename reaches the user rows while the sync runs.
        root.child("account/X1/name").setValue("Lan Anh");
        idle();
        assertEquals("Lan Anh", UserDao.getInstance().findByUserAndDevice(77, "D1").getUser_name());

        // After stopping, renames no longer reach local rows, and the dictionary keeps the last
        // synced name.
        FirebaseSyncManager.getInstance().stopAccountSync();
        root.child("account/X1/name").setValue("Someone else");
        idle();
        assertEquals("Lan Anh", AccountDictionaryDao.getInstance().findByUserId(77).getName());
    }
}
