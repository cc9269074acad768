/*
 * Connects the lock app to Firebase Authentication, Realtime Database, Storage, Cloud Messaging
 * and Analytics. The account methods offer three paths: a local lookup, a remote lookup and a
 * remote creation. The remote lookup and the remote creation both end in signIn, which stores the
 * account on the phone, sets it on the application and opens the device list. Devices, logs and
 * bookings are pushed as whole-node writes or removals. startSyncDeviceData, startSyncLogData and
 * startSyncAccountData attach live listeners and keep their handles in fields, so
 * stopSyncDeviceData, removeListener, stopAccountSync and release can detach them. The static
 * context is shared by every manager, and methods that touch app or activity need a manager built
 * by an activity rather than the getInstance() one.
 */
package com.meldazo.lock.firebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.meldazo.lock.MyApplication;
import com.meldazo.lock.dao.AccountDao;
import com.meldazo.lock.dao.AccountDictionaryDao;
import com.meldazo.lock.dao.ActionLogDao;
import com.meldazo.lock.dao.UserDao;
import com.meldazo.lock.model.Account;
import com.meldazo.lock.model.AccountDictionary;
import com.meldazo.lock.model.ActionLog;
import com.meldazo.lock.model.Booking;
import com.meldazo.lock.model.Device;
import com.meldazo.lock.util.AccountPreferences;
import com.meldazo.lock.view.manage.DevicesActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Joins the app to Firebase: sign-in state, the account record, and the Realtime Database copies of
 * devices, logs and bookings. Each activity makes its own manager (for opening and finishing screens);
 * getInstance() is the process-wide one that the DAOs and the sync listeners use.
 * Database layout: account/&lt;account_id&gt; {account_id, user_id, name, avatar}, user/&lt;user_id&gt; =
 * account_id, device/&lt;account_id&gt;/&lt;device_id&gt;, log/&lt;device_id&gt;/&lt;log_id&gt;,
 * booking/&lt;device_id&gt;/&lt;booking_id&gt;; Storage: profile_avatar/&lt;uid&gt;.
 */
public class FirebaseSyncManager {
    private static final String TAG = "FirebaseSyncManager";
    private static FirebaseSyncManager instance;
    /**
     * Static, so every manager shares it. It is set only when a manager is built with a non-null
     * application, which the getInstance() manager never is, so getPreferences on that manager
     * works only after some activity's manager has been made.
     */
    private static Context context;

    private final MyApplication app;
    private final Activity activity;
    /**
     * Log tag for this manager's warnings; the getInstance() manager uses TAG.
     */
    private final String tag;

    /**
     * Reference and listener of the single device sync that can run at a time; startSyncDeviceData
     * replaces both together.
     */
    private DatabaseReference deviceRef;
    private ChildEventListener deviceListener;
    /**
     * Maps a user id to its account/<account_id> reference. A key with a null value marks a
     * user/<user_id> lookup still in flight, which stops a second startSyncAccountData for the
     * same id from starting another lookup.
     */
    private final Map<Integer, DatabaseReference> accountRefs = new HashMap<>();
    /**
     * Holds only ids whose account listener is actually attached, so stopAccountSync detaches
     * exactly these.
     */
    private final Map<Integer, ValueEventListener> accountListeners = new HashMap<>();
    /**
     * Keyed by the listener itself, because startSyncLogData returns the listener as the handle
     * that removeListener later takes.
     */
    private final Map<ChildEventListener, DatabaseReference> logRefs = new HashMap<>();

    public FirebaseSyncManager(MyApplication app, Activity activity, String tag) {
        this.app = app;
        this.activity = activity;
        this.tag = tag;
        // The getInstance() manager passes null here, so building it neither sets context nor
        // initialises Firebase.
        if (app != null) {
            context = app.getApplicationContext();
            FirebaseApp.initializeApp(app);
        }
    }

    /**
     * Built lazily, once, under the class lock. Its app and activity are null, so
     * loadLocalAccount, signIn, openDevicesActivity and finishWithResult must not be called on it.
     */
    public static synchronized FirebaseSyncManager getInstance() {
        if (instance == null) instance = new FirebaseSyncManager(null, null, TAG);
        return instance;
    }

    public FirebaseAuth getAuth() {
        return FirebaseAuth.getInstance();
    }

    public FirebaseUser getCurrentUser() {
        return getAuth().getCurrentUser();
    }

    /**
     * Private preferences file named firebase_sync, reached through the shared static context.
     */
    public SharedPreferences getPreferences() {
        return context.getSharedPreferences("firebase_sync", Context.MODE_PRIVATE);
    }

    public DatabaseReference getRootReference() {
        return FirebaseDatabase.getInstance().getReference();
    }

    public StorageReference getStorageReference() {
        return FirebaseStorage.getInstance().getReference();
    }

    /**
     * Finds the account stored on this phone for the user; when found it becomes the application's
     * account.
     */
    public void loadLocalAccount(FirebaseUser user, AccountLoadCallback callback) {
        // The local lookup key is the Firebase uid, the same value the database uses as
        // account_id.
        Account account = AccountDao.getInstance().findByAccountId(user.getUid());
        if (account != null) {
            app.setAccount(account);
            callback.onLoaded();
        } else {
            callback.onNotFound();
        }
    }

    /**
     * Reads account/&lt;uid&gt;; when it exists it is stored on this phone, becomes the application's
     * account and the device list opens. Otherwise notFound runs.
     */
    public void loadRemoteAccount(FirebaseUser user, Runnable notFound) {
        getRootReference().child("account").child(user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // getValue returns null when account/<uid> does not exist, and that is the only
                // case that reaches notFound.
                Account remote = snapshot.getValue(Account.class);
                if (remote == null) {
                    notFound.run();
                    return;
                }
                // The record was read from under the uid, so the uid is written onto the account
                // to keep account_id matching the signed-in user.
                remote.setAccount_id(user.getUid());
                signIn(remote, user);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A failed read only logs: neither signIn nor notFound runs, so the caller gets no
                // callback.
                Log.w(tag, "loadRemoteAccount: " + error);
            }
        });
    }

    /**
     * Makes account/&lt;uid&gt; with a lock user id (29 bits, see ByteUtil.packTopBits) that no other
     * account holds, indexed under user/&lt;user_id&gt;, then signs in with it.
     */
    public void createRemoteAccount(FirebaseUser user) {
        // nextInt((1 << 29) - 1) yields 0 to 536870910, so userId falls in 1 to 536870911 and is
        // never 0.
        int userId = 1 + new Random().nextInt((1 << 29) - 1);
        getRootReference().child("user").child(String.valueOf(userId)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The id is taken, so the method calls itself with a fresh random id and keeps
                // retrying until it finds a free one.
                if (snapshot.exists()) {
                    createRemoteAccount(user);
                    return;
                }
                Account account = new Account(user.getUid(), userId, user.getDisplayName(),
                        user.getPhotoUrl() == null ? null : user.getPhotoUrl().toString());
                // Uses the same field names as the account record that loadRemoteAccount reads
                // back.
                Map<String, Object> record = new HashMap<>();
                record.put("account_id", account.getAccount_id());
                record.put("user_id", userId);
                record.put("name", account.getName());
                record.put("avatar", account.getAvatar());
                // Both paths go in one updateChildren call, so the account record and its
                // user/<user_id> index are written together.
                Map<String, Object> updates = new HashMap<>();
                updates.put("account/" + account.getAccount_id(), record);
                updates.put("user/" + userId, account.getAccount_id());
                getRootReference().updateChildren(updates);
                // signIn runs without waiting for the write to finish; the local save and the
                // screen change do not depend on the server accepting it.
                signIn(account, user);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // On failure only a warning is logged: no account is made and no retry happens.
                Log.w(tag, "createRemoteAccount: " + error);
            }
        });
    }

    private void signIn(Account account, FirebaseUser user) {
        // The account is stored and set before openDevicesActivity finishes this screen, so it is
        // in place when the device list starts.
        AccountDao.getInstance().saveAccount(account);
        app.setAccount(account);
        AccountPreferences.updateAccount(account, user);
        openDevicesActivity(true);
    }

    /**
     * Opens the device list in a new task; login tells it the user has just signed in.
     */
    public void openDevicesActivity(boolean login) {
        Intent intent = new Intent(activity, DevicesActivity.class);
        intent.putExtra("LOGIN", login);
        // CLEAR_TASK only takes effect together with NEW_TASK. Together they drop the current back
        // stack, so Back from the device list does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public void finishWithResult(int resultCode, Intent data) {
        // The result is set before finish so that the calling activity receives it.
        activity.setResult(resultCode, data);
        activity.finish();
    }

    private DatabaseReference deviceRef(Device device) {
        // Path device/<account_id>/<device_id>; both ids must be set before any save or remove.
        return getRootReference().child("device").child(device.getAccount_id()).child(device.getDevice_id());
    }

    public void saveDevice(Device device) {
        // setValue replaces the whole node, so any key left out of toMap is removed from the
        // server copy.
        deviceRef(device).setValue(device.toMap());
    }

    public void saveDevices(List<Device> devices) {
        // Issues one write per device without waiting for any of them; there is no combined update
        // across the devices.
        for (Device device : devices) {
            saveDevice(device);
        }
    }

    public void removeDevice(Device device) {
        deviceRef(device).removeValue();
    }

    /**
     * Push messages about a lock come on its topic (the device id without separators).
     */
    public void setDeviceSubscription(Device device, boolean remove) {
        // FCM topic names allow no colons, so a MAC such as AA:BB:CC:DD:EE:FF becomes the topic
        // AABBCCDDEEFF.
        String topic = device.getDevice_id().replace(":", "");
        if (remove) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        } else {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }

    public void subscribeDevice(Device device) {
        setDeviceSubscription(device, false);
    }

    public void subscribeDevices(List<Device> devices) {
        for (Device device : devices) {
            subscribeDevice(device);
        }
    }

    public void saveActionLog(ActionLog actionLog) {
        // Path log/<device_id>/<log_id>; the whole node is replaced, as in saveDevice.
        getRootReference().child("log").child(actionLog.getDevice_id()).child(actionLog.getLog_id()).setValue(actionLog.toMap());
    }

    public void saveBooking(Booking booking) {
        getRootReference().child("booking").child(booking.getDevice_id()).child(booking.getBooking_id()).setValue(booking.toMap());
    }

    public void removeBooking(Booking booking) {
        // Removes booking/<device_id>/<booking_id>, the same path that saveBooking writes.
        getRootReference().child("booking").child(booking.getDevice_id()).child(booking.getBooking_id()).removeValue();
    }

    /**
     * Keeps the name and avatar of the account holding a lock user id in the local dictionary, and
     * copies them onto that user's rows and logs, now and whenever the account changes.
     */
    public synchronized void startSyncAccountData(int userId) {
        // An id that is already present, whether pending or attached, is left alone, so repeated
        // calls attach at most one listener per user id.
        if (accountRefs.containsKey(userId)) return;
        accountRefs.put(userId, null);
        ValueEventListener accountListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Account remote = snapshot.getValue(Account.class);
                // A missing account record leaves the local dictionary and rows untouched.
                if (remote == null) return;
                AccountDictionary dictionary = AccountDictionaryDao.getInstance().findByUserId(userId);
                // The first time a user id is seen, a new dictionary row is made; later account
                // changes update that same row.
                if (dictionary == null) {
                    dictionary = new AccountDictionary();
                    dictionary.setUser_id(userId);
                }
                dictionary.setName(remote.getName());
                dictionary.setAvatar(remote.getAvatar());
                AccountDictionaryDao.getInstance().saveAccountDictionary(dictionary);
                // Every time the account node changes, both the user rows and the action logs get
                // the fresh name and avatar from the same dictionary.
                UserDao.getInstance().updateUserInfo(userId, dictionary);
                ActionLogDao.getInstance().updateUserInfo(userId, dictionary);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Log.w(tag, "syncAccount: " + error);
            }
        };
        getRootReference().child("user").child(String.valueOf(userId)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                String accountId = snapshot.getValue(String.class);
                synchronized (FirebaseSyncManager.this) {
                    // There is either no account for this id, or stopAccountSync cleared the
                    // placeholder while the lookup ran. In both cases the entry is dropped and no
                    // listener is attached, and a later call may try again.
                    if (accountId == null || !accountRefs.containsKey(userId)) {
                        accountRefs.remove(userId);
                        return;
                    }
                    DatabaseReference ref = getRootReference().child("account").child(accountId);
                    accountRefs.put(userId, ref);
                    // Recorded before attaching, under the same lock that stopAccountSync holds,
                    // so stopAccountSync always finds the listener it must detach.
                    accountListeners.put(userId, accountListener);
                    ref.addValueEventListener(accountListener);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                synchronized (FirebaseSyncManager.this) {
                    // Freeing the id lets a later call retry the lookup.
                    accountRefs.remove(userId);
                }
            }
        });
    }

    public synchronized void stopAccountSync() {
        // Only attached entries are walked. Pending placeholders have no listener and are removed
        // by accountRefs.clear(); their lookups then find the id missing and stop.
        for (Map.Entry<Integer, ValueEventListener> entry : accountListeners.entrySet()) {
            accountRefs.get(entry.getKey()).removeEventListener(entry.getValue());
        }
        accountListeners.clear();
        accountRefs.clear();
    }

    /**
     * Reports the account's devices in the database (each at start, then as they are added, changed or
     * removed), then onDevicesLoaded once the ones there at start are reported.
     */
    public void startSyncDeviceData(String accountId, DeviceListener listener) {
        // Detaches any earlier device listener first, so only one account's devices are reported
        // at a time.
        stopSyncDeviceData();
        deviceRef = getRootReference().child("device").child(accountId);
        deviceListener = deviceRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                listener.onDeviceAdded(snapshot.getValue(Device.class));
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
                // A change is reported through onDeviceAdded, so listeners must treat that call as
                // add-or-replace.
                listener.onDeviceAdded(snapshot.getValue(Device.class));
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
                // The snapshot holds the removed node's last value.
                listener.onDeviceRemoved(snapshot.getValue(Device.class));
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Log.w(tag, "syncDevices: " + error);
            }
        });
        // Firebase delivers a value event after the child events for the same data, which is why
        // this single read can mark the end of the initial devices.
        deviceRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                listener.onDevicesLoaded();
            }

            // If this read fails, onDevicesLoaded never runs.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    public void stopSyncDeviceData() {
        if (deviceListener != null) {
            // deviceRef stays set; clearing deviceListener is what marks the sync as stopped.
            deviceRef.removeEventListener(deviceListener);
            deviceListener = null;
        }
    }

    /**
     * Reports each log of the device in the database, and each one added later.
     */
    public ChildEventListener startSyncLogData(Device device, LogListener listener) {
        // Each call starts its own log sync, so several can run at once, unlike the single device
        // sync.
        DatabaseReference ref = getRootReference().child("log").child(device.getDevice_id());
        ChildEventListener logListener = ref.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                // Only additions reach the listener; changes to and removals of existing logs are
                // ignored.
                listener.onLogAdded(snapshot);
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Log.w(tag, "syncLogs: " + error);
            }
        });
        // The returned listener is the handle that removeListener needs.
        logRefs.put(logListener, ref);
        return logListener;
    }

    public void removeListener(ChildEventListener listener) {
        // An unknown or already removed listener finds no reference, and nothing happens.
        DatabaseReference ref = logRefs.remove(listener);
        if (ref != null) {
            ref.removeEventListener(listener);
        }
    }

    public void logScreenView(Activity activity, String screenName) {
        // Uses the activity passed in, not this manager's, so it also works on the getInstance()
        // manager.
        FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, screenName, null);
    }

    /**
     * Stops every listener this manager started.
     */
    public void release() {
        // Detaches the device, account and log listeners. All handles are cleared, so the same
        // manager can start new syncs afterwards.
        stopSyncDeviceData();
        stopAccountSync();
        for (Map.Entry<ChildEventListener, DatabaseReference> entry : logRefs.entrySet()) {
            entry.getValue().removeEventListener(entry.getKey());
        }
        logRefs.clear();
    }

    /**
     * Result of loadLocalAccount; exactly one of the two methods runs per call.
     */
    public interface AccountLoadCallback {
        void onLoaded();

        void onNotFound();
    }

    /**
     * onDeviceAdded also carries changes. onDevicesLoaded comes once per startSyncDeviceData, and
     * only if the initial read succeeds.
     */
    public interface DeviceListener {
        void onDevicesLoaded();

        void onDeviceAdded(Device device);

        void onDeviceRemoved(Device device);
    }

    /**
     * Receives the raw snapshot; turning it into a model object is left to the listener.
     */
    public interface LogListener {
        void onLogAdded(DataSnapshot snapshot);
    }
}
