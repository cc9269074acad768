/*
 * Runs an automatic unlock when the phone enters a geofence. onHandleWork reads the event,
 * resolves account and device from the triggering geofence ids, posts a notification and starts a
 * BLE scan with a 900-second timeout. When a scan result's MAC matches the device id, scan and
 * timer stop and a BleDeviceManager connects; of its callbacks only onLockStateChanged acts,
 * toggling the lock once if it reports LOCK and posting the success or failure notification. The
 * timeout instead stops the scan and posts a not-found notification. The device, account, manager,
 * timer and lockSent fields carry this state between steps.
 */
package com.meldazo.lock.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.meldazo.lock.R;
import com.meldazo.lock.ble.BleDeviceManager;
import com.meldazo.lock.ble.BleScanner;
import com.meldazo.lock.constants.LockState;
import com.meldazo.lock.dao.AccountDao;
import com.meldazo.lock.dao.DeviceDao;
import com.meldazo.lock.model.Account;
import com.meldazo.lock.model.Device;
import com.meldazo.lock.util.NotificationUtil;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.polidea.rxandroidble.RxBleClient;

import rx.Completable;
import rx.Subscription;
import rx.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class GeofenceService extends JobIntentService implements BleDeviceManager.BleDeviceCallback {
    private static final String TAG = GeofenceService.class.getSimpleName();

    /**
     * Allows at most one toggleLock per instance; a LOCK report after the toggle counts as
     * failure.
     */
    private boolean lockSent = false;
    private Subscription timeoutSubscription;

    private BleDeviceManager deviceManager;
    private Device device;
    private Account account;

    /**
     * JobIntentService expects one job id for all work of a class, so every event goes through id
     * 573.
     */
    public static void enqueueEvent(Context ctx, Intent intent) {
        enqueueWork(ctx, GeofenceService.class, 573, intent);
    }

    /**
     * Each request id is split on '%' into account id and device id, e.g. "acc%dev" gives parts
     * {acc, dev}. With several geofences the last one's lookups win. An id without '%' makes
     * parts[1] throw, which is caught and yields false, as does any lookup failure.
     */
    private boolean loadDeviceFromGeofences(List<Geofence> triggeringGeofences) {
        try {
            for (Geofence geofence : triggeringGeofences) {
                String uniqueId = geofence.getRequestId();
                String[] parts = uniqueId.split("%");

                AccountDao accountDao = AccountDao.getInstance();
                this.account = accountDao.findByAccountId(parts[0]);

                DeviceDao deviceDao = DeviceDao.getInstance();
                this.device = deviceDao.findByAccountAndDevice(parts[0], parts[1]);
            }
            // Only device decides the result; account may still be null.
            return device != null;
        } catch (Exception e) {
            Log.e(TAG, "getDeviceFromGeofence: ", e);
            return false;
        }
    }

    /**
     * Uses deviceManager, so it must run only after a scan match has created it; it notifies under
     * the device name, then drops the manager's subscriptions and releases it.
     */
    private void showUnlockResult(boolean success) {
        int resMsg = success ? R.string.auto_unlock_success : R.string.auto_unlock_control_error;
        NotificationUtil.showNotification(GeofenceService.this, device.getDevice_name(), getString(resMsg));
        deviceManager.unsubscribeAll();
        deviceManager.release();
    }

    private void startAutoUnlock() {
        // Always start with scan
        startScanning();
    }

    /**
     * Runs onTimeout on an io thread after 900 seconds unless stopScanning unsubscribes first.
     */
    private void startTimeoutTimer() {
        // 15 minutes
        timeoutSubscription = Completable.timer(900L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(this::onTimeout);
    }

    private void onTimeout() {
        stopScanning();
        NotificationUtil.showNotification(GeofenceService.this, device.getDevice_name(), getString(R.string.auto_unlock_not_found));
    }

    private void applyManagerAutoConnect() {
        deviceManager.connect(false);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // An errored event is only logged; the user sees nothing.
        if (event.hasError()) {
            String errorMessage = GeofenceErrorMessages.getErrorMessage(this,
                    event.getErrorCode());
            Log.e(TAG, errorMessage);
            return;
        }

        int transition = event.getGeofenceTransition();
        switch (transition) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                // Only enter transitions with a resolved device start the unlock; exit is ignored.
                if (loadDeviceFromGeofences(event.getTriggeringGeofences())) {
                    NotificationUtil.showNotification(this, device.getDevice_name(), getString(R.string.auto_unlock_trigger));
                    Log.i(TAG, "start auto unlock process");
                    startAutoUnlock();
                } else {
                    Log.i(TAG, "false to get data from geofence");
                }
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                break;
            default:
                Log.e(TAG, "not support this transition geofence: " + transition);
                break;
        }
    }

    @Override
    public void onAuthError(int errorCode) {

    }

    @Override
    public void onLockStateChanged(LockState lockState, boolean changeByLocal) {
        // A change made locally is treated as a failed unlock whatever the state.
        if (changeByLocal) {
            showUnlockResult(false);
            return;
        }

        // Trace: the first LOCK sets lockSent and toggles; a following UNLOCK reports success,
        // while a second LOCK reports failure.
        if (lockState == LockState.LOCK) {
            if (!lockSent) {
                lockSent = true;
                deviceManager.toggleLock();
            } else {
                // must error
                showUnlockResult(false);
            }
        } else if (lockState == LockState.UNLOCK) {
            showUnlockResult(true);
        }
    }

    @Override
    public void onKeyChanged(boolean isSuccess) {

    }

    @Override
    public void onConnectStatusChanged(BleDeviceManager.ConnectStatus connectStatus) {

    }

    @Override
    public void onActivityEnd(boolean isSuccess) {

    }

    @Override
    public void onControlAck(boolean isSuccess) {

    }

    @Override
    public void onBatteryUpdated() {

    }

    @Override
    public void onSettingsUpdated() {

    }

    @Override
    public void onUsersSynced(boolean isSuccess) {

    }

    @Override
    public void onTempKeyReceived(boolean success, int key) {

    }

    @Override
    public void onRxBleStateChanged(boolean isConnected, RxBleClient.State state) {

    }

    public void startScanning() {
        Log.d(TAG, "start scan");
        BleScanner.getInstance().startScan((bleDevice, rssi) -> {
            // MAC addresses are compared ignoring case, so "aa:bb" matches "AA:BB". On a match the
            // scan and timer stop before the manager is built and told to connect.
            if (bleDevice.getMacAddress().equalsIgnoreCase(device.getDevice_id())) {
                Log.d(TAG, "FOUND: " + device.getDevice_name());
                stopScanning();
                deviceManager = new BleDeviceManager(device, account, true, this);
                applyManagerAutoConnect();
            }

        });
        startTimeoutTimer();
    }

    /**
     * Stops the scan, then cancels the timeout subscription and nulls it.
     */
    public void stopScanning() {
        Log.d(TAG, "stop Scan");
        BleScanner.getInstance().stopScan();
        if (timeoutSubscription != null) {
            timeoutSubscription.unsubscribe();
            timeoutSubscription = null;
        }
    }

}
