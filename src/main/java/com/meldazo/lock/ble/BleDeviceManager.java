/*
 * Runs one Bluetooth LE lock session on top of a shared BleScanner, turning characteristic reads,
 * writes and notifications into device model updates, DAO saves and BleDeviceCallback events.
 * connect() opens the link and, on success, sendAuthRequest() and readAuthResult() run the
 * handshake, which then starts a chain of reads: device info, time sync, lock status, acks,
 * battery, settings and, for admins, temporary keys. A settled lock status or a control ack starts
 * the user sync, and a finished user sync starts the activity log read, so users are stored before
 * log entries are matched to them. Replies to commands arrive as ack notifications that readAck()
 * dispatches by characteristic UUID. Most callbacks are posted back through one Handler.
 */
package com.meldazo.lock.ble;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.meldazo.lock.dao.AccountDictionaryDao;
import com.meldazo.lock.dao.ActionLogDao;
import com.meldazo.lock.dao.DeviceDao;
import com.meldazo.lock.dao.UserDao;
import com.meldazo.lock.firebase.FirebaseSyncManager;
import com.meldazo.lock.model.Account;
import com.meldazo.lock.model.AccountDictionary;
import com.meldazo.lock.model.ActionLog;
import com.meldazo.lock.model.Device;
import com.meldazo.lock.model.User;
import com.meldazo.lock.model.packet.AckData;
import com.meldazo.lock.model.packet.AuthData;
import com.meldazo.lock.model.packet.BatteryData;
import com.meldazo.lock.model.packet.ChangeKeyData;
import com.meldazo.lock.model.packet.ControlData;
import com.meldazo.lock.model.packet.GetActivityData;
import com.meldazo.lock.model.packet.GetKeyData;
import com.meldazo.lock.model.packet.GetUserData;
import com.meldazo.lock.model.packet.SerialData;
import com.meldazo.lock.model.packet.SettingData;
import com.meldazo.lock.model.packet.UpdateTimeData;
import com.meldazo.lock.model.packet.UpdateUserData;
import com.meldazo.lock.constants.LockState;
import com.meldazo.lock.util.CipherUtil;
import com.meldazo.lock.util.ByteUtil;
import com.meldazo.lock.util.version.AppVersion;
import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;
import rx.Subscription;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Holds the per-connection state for one lock: the persisted Device, protocol version, session
 * key, user-sync counters and Rx subscriptions. Only the primitive session fields travel through
 * the Parcel.
 */
public class BleDeviceManager implements Parcelable {
    private static final String TAG = "BleDeviceManager";

    /**
     * Simplified connection states that subscribeConnectionState maps the Rx connection states
     * onto before reporting them.
     */
    public enum ConnectStatus {
        CONNECTING, CONNECTED, DISCONNECT, ERROR
    }

    /**
     * Receives every result of this manager. Most methods report through it, so it must be
     * non-null before the first reply or state change arrives.
     */
    public interface BleDeviceCallback {
        void onRxBleStateChanged(boolean enabled, RxBleClient.State rxState);
        void onTempKeyReceived(boolean success, int key);
        void onConnectStatusChanged(ConnectStatus newStatus);
        void onLockStateChanged(LockState state, boolean notify);
        void onControlAck(boolean success);
        void onUsersSynced(boolean success);
        void onActivityEnd(boolean success);
        void onKeyChanged(boolean success);
        void onAuthError(int error);
        void onSettingsUpdated();
        void onBatteryUpdated();
    }

    /**
     * Rebuilds instances through the Parcel constructor, which restores only what writeToParcel
     * wrote.
     */
    public static final Creator<BleDeviceManager> CREATOR = new Creator<BleDeviceManager>() {
        @Override
        public BleDeviceManager createFromParcel(Parcel in) {
            return new BleDeviceManager(in);
        }

        @Override
        public BleDeviceManager[] newArray(int size) {
            return new BleDeviceManager[size];
        }
    };

    /**
     * Persisted model that is updated from every parsed reply and saved through DeviceDao after
     * each change.
     */
    private Device device;
    /**
     * Protocol version passed to every packet constructor, so the packet layout follows it.
     */
    private AppVersion version;
    private Account account;

    /**
     * Set by the constructor when the device has no database id yet. The first successful auth
     * moves it into pendingSetup.
     */
    public boolean newDevice = false;
    public boolean keepLocalData;
    private boolean pendingSetup;
    /**
     * Time taken from the auth reply. Activity entry times are offsets from it, and for older
     * firmware it advances entry by entry.
     */
    private long baseTime;
    /**
     * Derived in readAuthResult from the device key and baseTime. changeKey and requestTempKeys
     * need it, so both depend on a completed auth.
     */
    private byte[] sessionKey;
    /**
     * Key value sent by changeKey that becomes the device key only when the ffaf ack reports
     * success.
     */
    private int tempKey;

    /**
     * Guards startUserSync so only one read loop runs at a time. It is cleared when the loop ends
     * or a parse fails.
     */
    private boolean fetchingUsers;
    private int totalUsers;
    private int receivedUsers;
    /**
     * Users collected during one sync, keyed by user id, and written to UserDao in one replace
     * call at the end.
     */
    private Map<Integer, User> usersById = new HashMap<>();

    private BleDeviceCallback callback;

    private Subscription stateSubscription;
    private Subscription connectionSubscription;
    /**
     * Connection from the latest connect() call. Every read, write and notification setup goes
     * through it.
     */
    private Observable<RxBleConnection> connectionObservable;
    /**
     * Counts connect attempts since the last success. retryConnect uses it to allow a single
     * automatic retry.
     */
    private int retryCount;
    /**
     * Blocks toggleLock while a lock command is in flight. It is cleared on write and set again
     * when a status read parses.
     */
    private boolean commandReady = true;
    private final BleScanner bleClient = BleScanner.getInstance();
    /**
     * Handed to bleClient.connect on every connection. release() emits on it to end the link.
     */
    private PublishSubject<Void> disconnectSignal = PublishSubject.create();

    private SerialData deviceInfo;
    /**
     * Set from outside through setLastAckTime. The ping loop in readAck continues only while this
     * is less than 15 seconds old.
     */
    private Date lastAckTime = new Date();

    /**
     * When true, a successful auth skips the full setup chain and only reads the lock status and
     * enables the ack notifications.
     */
    private Boolean skipInit = false;
    /**
     * Created on the constructing thread's Looper, so delayed reads and retries run on that
     * thread.
     */
    private Handler handler = new Handler();
    private RxBleDevice rxDevice;

    /**
     * Maps the BLE user slot in an activity entry to a user id. It returns -1 for slots not tied
     * to a stored user, often rewriting the action to a negative code, and null when the entry
     * should be skipped. For example, on firmware 1.3.0 or newer, slot 0x65 with action 3 becomes
     * action -3 and user -1.
     */
    private Integer resolveUserId(GetActivityData activityData) {
        // Firmware older than 1.3.0 uses a different set of special slot values than newer
        // firmware.
        if (activityData.getVersion().isOlderThan(AppVersion.VERSION_1_3_0)) {
            if (activityData.getBleId2() == 0xaa) {
                activityData.setAction(-activityData.getAction());
                return -1;
            }
            if (activityData.getBleId2() == 0xbb) {
                activityData.setAction(-9);
                return -1;
            }
            User user = UserDao.getInstance().findByBleIdAndDevice(device.getDevice_id(), activityData.getBleId2());
            if (user == null) {
                return null;
            } else {
                return user.getUser_id();
            }
        } else {
            // Slot 0x65 keeps the action's magnitude but flips its sign.
            if (activityData.getBleId2() == 0x65) {
                activityData.setAction(-activityData.getAction());
                return -1;
            }
            // Slots 0x64 and 0x68 always yield -1. Only action 5 is rewritten, to -9, and other
            // actions keep their value.
            if (activityData.getBleId2() == 0x64) {
                if (activityData.getAction() == 0x05) {
                    activityData.setAction(-9);
                    return -1;
                }
                return -1;
            }
            if (activityData.getBleId2() == 0x68) {
                if (activityData.getAction() == 0x05) {
                    activityData.setAction(-9);
                    return -1;
                }
                return -1;
            }
            // Slot 0x67 rewrites action 6 to -11 and action 5 to -10.
            if (activityData.getBleId2() == 0x67) {
                if (activityData.getAction() == 0x06) {
                    activityData.setAction(-11);
                    return -1;
                }
                if (activityData.getAction() == 0x05) {
                    activityData.setAction(-10);
                    return -1;
                }
                // Any other action on slot 0x67 returns null, so readActivityLog drops the entry.
                return null;
            }
            // Ordinary slots are looked up per device. An unknown slot returns null and the entry
            // is not saved.
            User user = UserDao.getInstance().findByBleIdAndDevice(device.getDevice_id(), activityData.getBleId2());
            if (user == null) {
                return null;
            } else {
                return user.getUser_id();
            }
        }
    }

    /**
     * Sends a user-management command. The outcome arrives later as an ffa8 ack, which reports
     * onControlAck and starts a user sync. When the link is down, failure is reported at once.
     */
    private void sendControlPacket(int userId, int action, int wifiStatus) {
        if (isConnected()) {
            UpdateUserData packet = new UpdateUserData(version, userId, action, wifiStatus);
            bleClient.writeCharacteristic(connectionObservable, "0000ffa8-0000-1000-8000-00805f9b34fb", packet.serialize(), bytes -> {});
        } else {
            callback.onControlAck(false);
        }
    }

    private void notifyConnectStatus(ConnectStatus status) {
        Log.d(TAG, "change Connect Status: " + status);
        callback.onConnectStatusChanged(status);
    }

    /**
     * Builds a User from one sync packet and fills the name and avatar from the local account
     * dictionary. If no entry exists, it starts a Firebase sync for that account so the name can
     * arrive later.
     */
    private void saveUser(GetUserData getUserData) {
        User user = new User(device.getDevice_id()
                , getUserData.getUserId()
                , getUserData.getBleMappedId()
                , getUserData.getRole()
                , getUserData.isBlock());

        AccountDictionary dictionary = AccountDictionaryDao.getInstance().findByUserId(getUserData.getUserId());
        if (dictionary != null) {
            user.setUser_name(dictionary.getName());
            user.setAvatar(dictionary.getAvatar());
        } else {
            FirebaseSyncManager.getInstance().startSyncAccountData(user.getUser_id());
        }
        // Keying by user id makes a repeated packet replace the earlier entry instead of adding a
        // second one.
        usersById.put(user.getUser_id(), user);
    }

    /**
     * Connection errors only log and defer to retryConnect. They do not call
     * onConnectStatusChanged themselves.
     */
    private void onConnectionError(Throwable throwable) {
        Log.w(TAG, "connection failure: ", throwable);
        retryConnect();
    }

    /**
     * The null check keeps repeated resubscribe() calls from stacking subscribers. Each state
     * change also reports whether the system adapter is enabled.
     */
    private void subscribeBleState() {
        if (stateSubscription == null) {
            stateSubscription = bleClient.observeState().subscribe(state -> {
                Log.d(TAG, "Ble State: " + state);
                callback.onRxBleStateChanged(BluetoothAdapter.getDefaultAdapter().isEnabled(), state);
            });
        }
    }

    /**
     * Connection changes are observed on the main thread. States other than the three handled,
     * such as disconnecting, are logged but not reported.
     */
    private void subscribeConnectionState() {
        if (connectionSubscription == null) {
            connectionSubscription = rxDevice.observeConnectionStateChanges()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(s -> {
                        Log.d(TAG, "handle connection state: " + s);
                        switch (s) {
                            case CONNECTED:
                                notifyConnectStatus(ConnectStatus.CONNECTED);
                                break;
                            case CONNECTING:
                                notifyConnectStatus(ConnectStatus.CONNECTING);
                                break;
                            case DISCONNECTED:
                                notifyConnectStatus(ConnectStatus.DISCONNECT);
                                break;
                        }
                    }, throwable -> {
                        Log.e(TAG, "handle connection state: ", throwable);
                    });
        }
    }

    /**
     * Allows exactly one automatic retry. The first failed connect leaves retryCount at 1, so
     * connect(false) runs after 500 ms and raises it to 2. A second failure finds 2, fails the
     * check and resets the count to 0. A success anywhere sets the count back to 0.
     */
    private void retryConnect() {
        if (retryCount <= 1 && retryCount > 0) {
            Log.i(TAG, "retry Connect: " + retryCount);
            handler.postDelayed(() -> {
                connect(false);
            }, 500);
        } else {
            retryCount = 0;
        }
    }

    /**
     * Reads the serial and firmware version and saves them on the device. A malformed reply only
     * logs, and the previous version stays in use.
     */
    private void readDeviceInfo() {
        if (isConnected()) {
            bleClient.readCharacteristic(connectionObservable, "0000ffb2-0000-1000-8000-00805f9b34fb", bytes -> {
                try {
                    deviceInfo = new SerialData(bytes);
                    // The version read here replaces the one all later packets are built
                    // with.
                    version = deviceInfo.getVersion();
                    if (deviceInfo != null) {
                        device.setSerial_number(deviceInfo.getSerial());
                        device.setBle_version(deviceInfo.getVersion().toString());
                    }

                    DeviceDao.getInstance().saveDevice(device);
                } catch (IllegalArgumentException ex) {
                    Log.e(TAG, "cannot parse get info data", ex);
                }
            });
        }
    }

    /**
     * Opens the handshake with the account's user id and the stored device key. The result is not
     * in the write reply, so readAuthResult reads the same characteristic afterwards.
     */
    private void sendAuthRequest() {
        if (isConnected()) {
            AuthData authData = new AuthData(version, 0xFF, account.getUser_id(), device.getKey(), 0, 0, 0L);
            authData.setDeviceType(0);
            bleClient.writeCharacteristic(connectionObservable, "0000ffb0-0000-1000-8000-00805f9b34fb", authData.serialize(), bytes -> readAuthResult());
        }
    }

    /**
     * Polls the auth result. Codes 1 to 5 are errors, code 0 is success, and any other code means
     * the lock is still working, so the read is issued again.
     */
    private void readAuthResult() {
        if (isConnected()) {
            bleClient.readCharacteristic(connectionObservable, "0000ffb0-0000-1000-8000-00805f9b34fb", bytes -> {
                try {
                    AuthData authData = new AuthData(version, bytes);
                    switch (authData.getResult()) {
                        case 0:
                        {
                            boolean isAdmin;
                            // Role 1 is admin and role 2 is a normal user. Any other role returns
                            // silently, with no callback and no follow-up reads.
                            switch (authData.getRole()) {
                                case 0x01:
                                    isAdmin = true;
                                    break;

                                case 0x02:
                                    isAdmin = false;
                                    break;

                                default:
                                    // This return leaves only the read callback, so the session
                                    // stays connected but idle.
                                    return;
                            }

                            if (!skipInit) {
                                device.setAdmin(isAdmin);

                                String bleName = rxDevice.getName();
                                if (bleName != null) {
                                    Log.d(TAG, "ble name: " + bleName);
                                    // The advertised BLE name is used only when the stored build
                                    // name is empty, so a name already set is kept.
                                    if (device.getBuild_name().equals("")) {
                                        device.setBuild_name(bleName);
                                    }
                                }

                                // Copies the last change-key time into the pre-change field each
                                // time a full auth succeeds.
                                device.setPre_change_key_time(device.getLast_change_key_time());
                                DeviceDao.getInstance().saveDevice(device);

                                // A device that was new at construction is marked for pending
                                // setup once, and newDevice is cleared so later auths do not
                                // repeat it.
                                if (!pendingSetup && newDevice) {
                                    pendingSetup = true;
                                    newDevice = false;
                                }

                                baseTime = authData.getTime();
                                Log.d(TAG, "baseTime: "  +baseTime);

                                // The session key must be computed before requestTempKeys or
                                // changeKey run, since both use it. It combines the device key as
                                // 3 bytes with baseTime.
                                sessionKey = CipherUtil.calSpeckKey(ByteUtil.intToBytes(device.getKey(), 3), ByteUtil.timeToBytes(baseTime));

                                // These requests are issued back to back without waiting for one
                                // another, so their replies can arrive in any order.
                                readDeviceInfo();
                                syncTime();
                                readLockStatus();
                                readAck();
                                subscribeActivityNotify();
                                readBattery();
                                readSettings();

                                // Only admins fetch temporary keys, and this fetch is silent, so
                                // the keys are stored without calling onTempKeyReceived.
                                if (isAdmin) {
                                    requestTempKeys(true);
                                }
                            } else {
                                readLockStatus();
                                readAck();
                            }
                            // The ping is sent after either branch. Its ack keeps the ping loop
                            // going in readAck.
                            sendPing();
                            break;
                        }

                        // Result codes 1 to 5 are passed to the callback unchanged, and no retry
                        // is made.
                        case 1: case 2: case 3: case 4: case 5:
                            callback.onAuthError(authData.getResult());
                            break;
                        default:
                            Log.d(TAG, "Processing ...");
                            readAuthResult();
                            break;
                    }
                } catch (IllegalArgumentException ex) {
                    Log.e(TAG, "cannot parse get auth data", ex);
                }
            });
        }
    }

    /**
     * Sends the phone's current time with the device's admin flag. The write reply is ignored.
     */
    private void syncTime() {
        if (isConnected()) {
            long currentTime = System.currentTimeMillis();
            UpdateTimeData updateTimeData = new UpdateTimeData(version, currentTime, device.isAdmin());
            bleClient.writeCharacteristic(connectionObservable, "0000ffa7-0000-1000-8000-00805f9b34fb", updateTimeData.serialize(), bytes -> {});
        }
    }

    /**
     * Reads the motor status and reports a LockState. While the motor is moving it polls every 100
     * ms. Once the status settles it starts a user sync after 1 s, which then leads into the
     * activity log read.
     */
    private void readLockStatus() {
        if (isConnected()) {
            bleClient.readCharacteristic(connectionObservable, "0000ffa1-0000-1000-8000-00805f9b34fb", bs -> {
                try {
                    // commandReady is cleared before parsing and set again in every switch branch.
                    // If parsing throws, it stays false and toggleLock is refused until a later
                    // read succeeds.
                    commandReady = false;
                    ControlData controlData = new ControlData(version, bs);
                    // Statuses 4 and 32 report LOCKING and 8 and 16 report UNLOCKING, both with
                    // another read 100 ms later. Statuses 1 and 2 report UNLOCK and LOCK.
                    switch (controlData.getMotorStatus()) {
                        case 4:
                        case 32:
                            commandReady = true;
                            device.setLock(controlData.isLock());
                            callback.onLockStateChanged(LockState.LOCKING, false);
                            handler.postDelayed(() -> readLockStatus(), 100);
                            break;

                        case 8:
                        case 16:
                            commandReady = true;
                            device.setLock(controlData.isLock());
                            callback.onLockStateChanged(LockState.UNLOCKING, false);
                            handler.postDelayed(() -> readLockStatus(), 100);
                            break;

                        case 1:
                            commandReady = true;
                            device.setLock(controlData.isLock());
                            callback.onLockStateChanged(LockState.UNLOCK, false);
                            handler.postDelayed(() -> startUserSync(), 1000);
                            break;

                        case 2:
                            commandReady = true;
                            device.setLock(controlData.isLock());
                            callback.onLockStateChanged(LockState.LOCK, false);
                            handler.postDelayed(() -> startUserSync(), 1000);
                            break;

                        // Unknown statuses fall back to the lock flag in the packet and are
                        // treated as settled.
                        default:
                            commandReady = true;
                            device.setLock(controlData.isLock());
                            callback.onLockStateChanged(controlData.isLock() ? LockState.LOCK : LockState.UNLOCK, false);
                            handler.postDelayed(() -> startUserSync(), 1000);
                            break;
                    }
                } catch (IllegalArgumentException ex) {
                    Log.e(TAG, "cannot parse get control data", ex);
                }
            });
        }
    }

    /**
     * Reads the battery characteristic, saves the value and notifies listeners. A malformed reply
     * only logs.
     */
    private void readBattery() {
        if (isConnected()) {
            bleClient.readCharacteristic(connectionObservable, "00002a19-0000-1000-8000-00805f9b34fb", bytes -> {
                try {
                    BatteryData batteryData = new BatteryData(version, bytes);
                    // The new reading and the stored value both go to ByteUtil.clampValue, and its
                    // result is what gets saved.
                    int safeBattery = ByteUtil.clampValue(batteryData.getBattery(), device.getBattery());
                    device.setBattery(safeBattery);
                    DeviceDao.getInstance().saveDevice(device);
                    callback.onBatteryUpdated();
                } catch (IllegalArgumentException ex) {
                    Log.e(TAG, "cannot parse get battery data", ex);
                }
            });
        }
    }

    /**
     * Copies the five lock settings into the device, saves it and notifies listeners.
     * updateSettings calls this again after a write to confirm what the lock accepted.
     */
    private void readSettings() {
        if (isConnected()) {
            bleClient.readCharacteristic(connectionObservable, "0000ffb4-0000-1000-8000-00805f9b34fb", bytes -> {
                try {
                    SettingData settingData = new SettingData(version, bytes);
                    device.setAuto_lock(settingData.isAutoLock());
                    device.setActive_touch(settingData.isActiveTouch());
                    device.setVolume(settingData.getVolume());
                    device.setWarning(settingData.getWarning());
                    device.setPrivate_mode(settingData.isPrivateMode());

                    DeviceDao.getInstance().saveDevice(device);
                    callback.onSettingsUpdated();
                } catch (IllegalArgumentException ex) {
                    Log.e(TAG, "cannot parse get setting data", ex);
                }
            });
        }
    }

    /**
     * Reads one user per read. The total is taken from each packet, and reading continues
     * while fewer packets than that total have arrived. A repeated user id overwrites its map
     * entry but still counts as received.
     */
    private void readUsers() {
        bleClient.readCharacteristic(connectionObservable, "0000ffa6-0000-1000-8000-00805f9b34fb", bytes -> {
            try {
                GetUserData getUserData = new GetUserData(version, bytes);
                saveUser(getUserData);

                // The total is overwritten by every packet, so the stop condition uses the count
                // from the latest packet.
                totalUsers = getUserData.getNumOfUser();
                receivedUsers += 1;

                // For example, with a total of 3, the third packet makes receivedUsers 3, the loop
                // stops and the collected users are stored.
                if (totalUsers > receivedUsers) {
                    readUsers();
                } else {
                    // Users stored for this device are replaced only when at least one user was
                    // collected.
                    if (usersById.size() > 0) {
                        UserDao.getInstance().replaceUsersForDevice(device.getDevice_id(), new ArrayList<User>(usersById.values()));
                    }

                    fetchingUsers = false;
                    callback.onUsersSynced(true);
                    // The activity log is read only after users are stored, so resolveUserId can
                    // match slots to the users from this sync.
                    readActivityLog();
                }
            } catch (IllegalArgumentException ex) {
                Log.e(TAG, "cannot parse get users data", ex);
                fetchingUsers = false;
                callback.onUsersSynced(false);
            }
        });
    }

    /**
     * Reads one entry per read and reads again for the next. Action 0 means no entry
     * yet and is read again, and 0xFF ends the log. A parse error stops the loop without calling
     * onActivityEnd.
     */
    private void readActivityLog() {
        if (isConnected()) {
            bleClient.readCharacteristic(connectionObservable, "0000ffa9-0000-1000-8000-00805f9b34fb", bytes -> {
                try {
                    GetActivityData activityData = new GetActivityData(version, bytes);
                    // Every branch except 0xFF and a parse error issues the next read, so the loop
                    // runs until the lock sends the end marker.
                    if (activityData.getAction() != 0) {
                        if (activityData.getAction() == 0xFF) {
                            callback.onActivityEnd(true);
                        } else {
                            // Entries with a null user id are skipped but still advance the loop.
                            Integer userId = resolveUserId(activityData);
                            if (userId != null) {
                                // activity time is sent in minutes relative to baseTime
                                long actionTime = baseTime + activityData.getTime() * 60L * 1000;
                                // With a baseTime of 1,000,000,000,000 ms and an offset of 5,
                                // actionTime is 1,000,000,300,000 ms. Entries more than 259,200
                                // minutes, which is 180 days, away from the phone's clock are
                                // dropped.
                                long minutesDiff = Math.abs((actionTime - System.currentTimeMillis()) / 60L / 1000L);
                                if (minutesDiff < 259200L) {
                                    // On firmware older than 1.4.0 the offsets are chained, so
                                    // each saved entry becomes the base for the next one. Dropped
                                    // entries do not move the base.
                                    if (activityData.getVersion().isOlderThan(AppVersion.VERSION_1_4_0)) {
                                        baseTime = actionTime;
                                    }

                                    // The number of logs already stored at the same device and
                                    // time gives a suffix that keeps ids unique within that time.
                                    int subId = ActionLogDao.getInstance().countByDeviceAndTime(device.getDevice_id(), actionTime);
                                    // The time is zero-padded to 13 digits and the suffix to 2.
                                    // For example, 1234567890123 with no earlier match gives
                                    // "1234567890123:01".
                                    String logId = String.format(Locale.US, "%013d:%02d", actionTime, subId + 1);

                                    ActionLog log = new ActionLog(device.getDevice_id()
                                            , logId
                                            , userId
                                            , activityData.getBleId1()
                                            , activityData.getAction()
                                            , actionTime);

                                    Log.d(TAG, "actionLog: userid= " + userId + "action= "  + log.getAction_type());

                                    AccountDictionary dictionary = AccountDictionaryDao.getInstance().findByUserId(userId);
                                    if (dictionary != null) {
                                        log.setUser_name(dictionary.getName());
                                        log.setAvatar(dictionary.getAvatar());
                                    } else {
                                        FirebaseSyncManager.getInstance().startSyncAccountData(log.getUser_id());
                                    }

                                    ActionLogDao.getInstance().saveActionLog(log);
                                }
                            }

                            // Reads the next entry whether or not this one was saved.
                            readActivityLog();
                        }
                    } else {
                        // Action 0 means no entry is ready yet, so the same characteristic is read
                        // again.
                        readActivityLog();
                    }
                } catch (IllegalArgumentException ex) {
                    Log.e(TAG, "cannot parse get activity data", ex);
                }
            });
        }
    }

    /**
     * Writes a single 0x01 byte. The ffb3 ack in readAck decides whether to ping again.
     */
    private void sendPing() {
        if (isConnected()) {
            byte[] data = new byte[] {0x01};
            bleClient.writeCharacteristic(connectionObservable, "0000ffb3-0000-1000-8000-00805f9b34fb", data, bytes -> {});
        }
    }

    /**
     * Enables notifications on the activity characteristic that readActivityLog reads. Values
     * delivered through this notification are not processed here.
     */
    private void subscribeActivityNotify() {
        if (isConnected()) {
            bleClient.setupNotification(connectionObservable, "0000ffa9-0000-1000-8000-00805f9b34fb", bs -> {
            });
        }
    }

    /**
     * Enables the ack notification that every command reply arrives through, and dispatches each
     * ack by the characteristic UUID it carries.
     */
    private void readAck() {
        if (isConnected()) {
            bleClient.setupNotification(connectionObservable, "0000ffb1-0000-1000-8000-00805f9b34fb", bytes -> {
                try {
                    AckData ackData = new AckData(version, bytes);
                    // Acks for UUIDs not listed are ignored.
                    switch (ackData.getUuid()) {
                        case "0000ffa8-0000-1000-8000-00805f9b34fb":
                            if (ackData.getAck() == 0x01) {
                                callback.onControlAck(true);
                            } else {
                                callback.onControlAck(false);
                            }
                            startUserSync();
                            break;

                        case "0000ffa1-0000-1000-8000-00805f9b34fb":
                            if (ackData.getAck() == 0x01) {
                                readLockStatus();
                            }
                            break;

                        case "0000ffb3-0000-1000-8000-00805f9b34fb":
                            // Pings again only on a positive ack and while lastAckTime is within
                            // the last 15,000 ms. If the caller stops refreshing lastAckTime, the
                            // loop ends.
                            if (ackData.getAck() == 0x01 && lastAckTime.after(new Date(new Date().getTime() - 15000L))) {
                                sendPing();
                            }
                            break;

                        // A positive ack commits the key sent by changeKey. Both change-time
                        // fields get the same current time, and the device is saved.
                        case "0000ffaf-0000-1000-8000-00805f9b34fb":
                            if (ackData.getAck() == 0x01) {
                                Log.d(TAG, "listenAck: tempKey = " + tempKey);
                                device.setKey(tempKey);
                                device.setKey_changed(true);

                                long currentTime = new Date().getTime();
                                device.setLast_change_key_time(currentTime);
                                device.setPre_change_key_time(currentTime);

                                DeviceDao.getInstance().saveDevice(device);
                                callback.onKeyChanged(true);
                            } else {
                                callback.onKeyChanged(false);
                            }
                            break;
                    }
                } catch (IllegalArgumentException ex) {
                    Log.e(TAG, "cannot parse get ack data", ex);
                }
            });
        }
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. Fields it does not write, such
     * as device, account, callback and rxDevice, keep their declared defaults or stay null.
     */
    protected BleDeviceManager(Parcel in) {
        newDevice = in.readByte() != 0;
        pendingSetup = in.readByte() != 0;
        baseTime = in.readLong();
        sessionKey = in.createByteArray();
        tempKey = in.readInt();
        fetchingUsers = in.readByte() != 0;
        totalUsers = in.readInt();
        receivedUsers = in.readInt();
        retryCount = in.readInt();
    }

    /**
     * Signals the connection to close first, then drops the state subscriptions. A later connect()
     * resubscribes them.
     */
    public void release() {
        disconnectSignal.onNext(null);
        unsubscribeAll();
    }

    public void sendUnblockUser(int userId) {
        sendControlPacket(userId, 1, 0);
    }

    /**
     * Requires the session key from a completed auth. The new key is held in tempKey and stored on
     * the device only when the ffaf ack reports success.
     */
    public void changeKey(int keyLastBle, int keyNextBle) {
        if (isConnected()) {
            ChangeKeyData changeKeyData = new ChangeKeyData(version, keyLastBle, keyNextBle, sessionKey);
            tempKey = keyNextBle;
            bleClient.writeCharacteristic(connectionObservable, "0000ffaf-0000-1000-8000-00805f9b34fb", changeKeyData.serialize(), bytes -> {
                tempKey = keyNextBle;
                Log.d(TAG, "changeKey: tempKey = " + tempKey);
            });
        } else {
            callback.onKeyChanged(false);
        }

    }

    public void setLastAckTime(Date lastAckTime) {
        this.lastAckTime = lastAckTime;
    }

    /**
     * rxDevice is resolved here from the device id, so every method that checks the connection
     * relies on this constructor having run.
     */
    public BleDeviceManager(Device device, Account account, Boolean skipInit, BleDeviceCallback callback) {
        this.device = device;
        this.account = account;
        this.skipInit = skipInit;
        this.callback = callback;

        // A device without a database id is treated as new. The first successful auth turns this
        // into pendingSetup.
        if (device.getId() == null) {
            newDevice = true;
        }

        rxDevice = bleClient.getRxBleClient().getBleDevice(device.getDevice_id());

        subscribeBleState();
        subscribeConnectionState();
    }

    /**
     * Connects only when the link is fully disconnected, so calls made while connecting or
     * connected do nothing. On success it resets retryCount and starts the handshake.
     */
    public void connect(boolean retry) {
        RxBleClient.State state = BleScanner.getInstance().getRxBleClient().getState();
        // Restores any subscriptions that unsubscribeAll removed before a new connection is made.
        resubscribe();
        Log.d(TAG, "state: " + state);
        if (rxDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.DISCONNECTED) {
            if (retry) {
                // An explicit retry first checks that the client is READY. If it is not, the
                // current state is reported and no attempt is counted.
                if (state != RxBleClient.State.READY) {
                    callback.onRxBleStateChanged(BluetoothAdapter.getDefaultAdapter().isEnabled(), state);
                    return;
                }
                retryCount++;
                connectionObservable = bleClient.connect(rxDevice, disconnectSignal);
                connectionObservable.subscribe(conn -> {
                    retryCount = 0;
                    sendAuthRequest();
                }, throwable -> onConnectionError(throwable));
            } else {
                // Automatic retries skip the readiness check but are counted the same way.
                retryCount++;
                connectionObservable = bleClient.connect(rxDevice, disconnectSignal);
                connectionObservable.subscribe(conn -> {
                    retryCount = 0;
                    sendAuthRequest();
                }, throwable -> onConnectionError(throwable));
            }
        }
    }

    /**
     * Sends all five settings in one packet, then reads them back so the device and listeners see
     * the values the lock applied.
     */
    public void updateSettings(boolean autoLock, boolean activeTouch, int volume, int warning, boolean privateMode) {
        if (isConnected()) {
            SettingData settingData = new SettingData(version, autoLock, activeTouch, warning, volume, privateMode);
            bleClient.writeCharacteristic(connectionObservable, "0000ffb4-0000-1000-8000-00805f9b34fb", settingData.serialize(), bytes -> {
                readSettings();
            });
        }
    }

    /**
     * Removes only the two state subscriptions. The connection itself is closed by release()
     * through disconnectSignal.
     */
    public void unsubscribeAll() {
        if (connectionSubscription != null) {
            connectionSubscription.unsubscribe();
            connectionSubscription = null;
        }
        if (stateSubscription != null) {
            stateSubscription.unsubscribe();
            stateSubscription = null;
        }
    }

    public void sendRemoveUser(int userId) {
        sendControlPacket(userId, 4, 0);
    }

    /**
     * Each read must carry at least 20 bytes, and a session key of at least 8 bytes must
     * exist from a successful auth. Only IllegalArgumentException is caught here. The first parsed
     * key is removed and reported; the remaining keys are joined and stored.
     */
    public boolean requestTempKeys(boolean isSylent) {
        // Returns true when the read was issued, not when keys arrived. The results come only
        // through the device save and the callback.
        if (isConnected()) {
            bleClient.readCharacteristic(connectionObservable, "0000ffab-0000-1000-8000-00805f9b34fb", bytes -> {
                try {
                    // The packet is parsed from 28 bytes: the first 20 bytes of the read followed
                    // by the first 8 bytes of the session key.
                    byte[] inside = new byte[28];
                    System.arraycopy(bytes, 0, inside, 0, 20);
                    System.arraycopy(sessionKey, 0, inside, 20, 8);

                    GetKeyData getKeyData = new GetKeyData(version, inside);
                    // The first parsed key is taken out of the list, so only the keys after it are
                    // joined and stored.
                    int numKey = getKeyData.getKeys().remove(0);

                    device.setTemp_key(ByteUtil.joinIntegers(getKeyData.getKeys()));
                    DeviceDao.getInstance().saveDevice(device);

                    if (!isSylent) {
                        // Reports the first key, or -1 when parsing fails.
                        callback.onTempKeyReceived(true, numKey);
                    }
                } catch (IllegalArgumentException ex) {
                    Log.e(TAG, "cannot parse get keys data", ex);
                    callback.onTempKeyReceived(false, -1);
                }
            });

            return true;
        }
        return false;
    }

    /**
     * Safe to call repeatedly, because each subscribe helper returns early when its subscription
     * already exists.
     */
    public void resubscribe() {
        subscribeBleState();
        subscribeConnectionState();
    }

    public void sendBlockUser(int userId) {
        sendControlPacket(userId, 2, 0);
    }

    /**
     * Ignored while disconnected or while an earlier command is unresolved. The target is the
     * opposite of the stored lock flag, sent with motor value 64.
     */
    public void toggleLock() {
        if (isConnected() && commandReady) {
            commandReady = false;
            ControlData controlData = new ControlData(version, 64, !device.isLock());
            bleClient.writeCharacteristic(connectionObservable, "0000ffa1-0000-1000-8000-00805f9b34fb", controlData.serialize(), bytes -> {
                // Polling starts 100 ms after the write, and readLockStatus keeps polling while
                // the motor is moving.
                handler.postDelayed(() -> readLockStatus(), 100);
            });
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns true both when a new sync starts and when one is already running, and false only
     * when disconnected. Counters and the user map are reset before the first read.
     */
    public boolean startUserSync() {
        if (isConnected()) {
            if (!fetchingUsers) {
                fetchingUsers = true;
                totalUsers = 0;
                receivedUsers = 0;
                usersById.clear();

                readUsers();
                return true;
            } else {
                Log.d(TAG, "get user is running");
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Reflects only the Rx connection state. Auth may not have completed yet when this returns
     * true.
     */
    public boolean isConnected() {
        return rxDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly, since fields are read back by
        // position.
        dest.writeByte((byte) (newDevice ? 1 : 0));
        dest.writeByte((byte) (pendingSetup ? 1 : 0));
        dest.writeLong(baseTime);
        dest.writeByteArray(sessionKey);
        dest.writeInt(tempKey);
        dest.writeByte((byte) (fetchingUsers ? 1 : 0));
        dest.writeInt(totalUsers);
        dest.writeInt(receivedUsers);
        dest.writeInt(retryCount);
    }
}
