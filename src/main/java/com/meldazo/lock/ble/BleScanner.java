package com.meldazo.lock.ble;

import android.content.Context;
import android.os.ParcelUuid;
import android.util.Log;

import com.meldazo.lock.util.ByteUtil;
import com.polidea.rxandroidble.a.m;
import com.polidea.rxandroidble.ab;
import com.polidea.rxandroidble.ac;
import com.polidea.rxandroidble.scan.ScanFilter;
import com.polidea.rxandroidble.scan.ScanSettings;
import com.polidea.rxandroidble.y;

import h.e_2;
import h.l;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Holds the scan state for the whole app behind getInstance; init must run first because
 * startScan, getRxBleClient and observeState all read the static rxBleClient without a null check.
 */
public class BleScanner {
    private static final String TAG = "af";
    public interface ScanCallback {
        void onDeviceFound(ac device, int rssi);
    }

    public interface ReadCallback {
        void onRead(byte[] data);
    }

    public interface WriteCallback {
        void onWritten(byte[] data);
    }

    public interface NotifyCallback {
        void onNotify(byte[] data);
    }
    /**
     * Guards startScan and stopScan, so a repeated start does not open a second scan and a
     * repeated stop does nothing.
     */
    private boolean scanning;
    private l scanSubscription;
    private static y rxBleClient;
    private static BleScanner instance;

    // Last reported RSSI per device address
    private Map<String, Integer> rssiByAddress = new HashMap<>();

    private ScanSettings scanSettings = new ScanSettings.a_2()
            .a(2)
            .a();
    private ScanFilter serviceFilter = new ScanFilter.a_2()
            .a(new ParcelUuid(UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb")))
            .a();
    // Manufacturer data filter (company id 76) with a byte mask
    private ScanFilter manufacturerFilter = new ScanFilter.a_2()
            .a(76,
                    ByteUtil.hexToBytes("02154749414F54484F412D303030303030310000000000"),
                    ByteUtil.hexToBytes("0101010101010101010101010101010101010000000000"))
            .a();

    private BleScanner() {}

    /**
     * Negative once the date has passed; toSeconds truncates toward zero, so 1500 ms left gives 1.
     */
    private long secondsUntil(Date date) {
        return TimeUnit.MILLISECONDS.toSeconds(date.getTime() - System.currentTimeMillis());
    }

    public static BleScanner getInstance() {
        if (instance == null) {
            instance = new BleScanner();
        }
        return instance;
    }

    public static void init(Context context, boolean debug) {
        rxBleClient = y.a(context);
        if (debug) {
            y.a(Log.DEBUG);
        }
    }

    /**
     * Any reason code without its own case falls through to the generic "Unable to start scanning"
     * text.
     */
    private void logScanException(m throwable) {
        final String errorMessage;
        switch (throwable.b()) {
            default:
                errorMessage = "Unable to start scanning";
                break;
            case 1:
                errorMessage = "Enable bluetooth and try again";
                break;
            case 2:
                errorMessage = "Bluetooth is not available";
                break;
            case 3:
                errorMessage = "On Android 6.0 location permission is required. Implement Runtime Permissions";
                break;
            case 4:
                errorMessage = "Location services needs to be enabled on Android 6.0";
                break;
            case 5:
                errorMessage = "Scan with the same filters is already started";
                break;
            case 6:
                errorMessage = "Failed to register application for bluetooth scan";
                break;
            case 8:
                errorMessage = "Scan with specified parameters is not supported";
                break;
            case 7:
                errorMessage = "Scan failed due to internal error";
                break;
            case 9:
                errorMessage = "Scan cannot start due to limited hardware resources";
                break;
            case 2147483646:
                // Scanning throttled by the system; report when a retry is possible
                errorMessage = String.format(Locale.getDefault(), "Android 7+ does not allow more scans. Try in %d seconds", secondsUntil(throwable.c()));
                break;
        }
        Log.e(TAG, errorMessage, throwable);
    }

    // Reports named devices only when their RSSI changed by more than 5 since the last report
    private boolean shouldReport(ac device, int advertisingData) {
        String name = device.c();
        // Unnamed devices are never stored, so they never report.
        if (name == null) return false;
        // The first sighting of an address always reports; after that, a change of exactly 5 is
        // skipped (from -60, -65 is ignored, -66 is reported and becomes the new baseline).
        Integer rssi = rssiByAddress.get(device.d());

        if (rssi == null || Math.abs(advertisingData - rssi) > 5) {
            rssiByAddress.put(device.d(), advertisingData);
            return true;
        }

        return false;
    }

    private void handleScanFailure(Throwable throwable) {
        if (throwable instanceof m) {
            logScanException((m) throwable);
        } else {
            Log.e(TAG, "onScanFailure: ", throwable);
        }
    }

    private void onReadError(String characteristicUID, Throwable throwable) {

    }

    private void onWriteError(String characteristicUID, Throwable throwable) {

    }

    private void onNotifyError(String characteristicUID, Throwable throwable) {

    }

    /**
     * The caller's transformer is applied before the final operator; nothing connects until the
     * returned observable is subscribed.
     */
    public e_2<ab> connect(ac device, h.i.b_2 transformer) {
        return device.a(false)
                .g(transformer)
                .a(new com.polidea.rxandroidble.d.a_2());
    }

    /**
     * A call made while scanning is ignored, so the first call's callback keeps receiving results
     * until stopScan.
     */
    public void startScan(ScanCallback scanCallback) {
        if (!scanning) {
            Log.d(TAG, "BLE start scan");
            scanning = true;
            scanSubscription = rxBleClient.a(
                    scanSettings,
                    serviceFilter,
                    manufacturerFilter
            )
                    .a(h.a.b.a_2.a())
                    .a(
                            scanResult -> onScanResult(scanResult, scanCallback),
                            this::handleScanFailure
                    );
        }
    }

    /**
     * Every result is logged, but only those passing shouldReport reach the callback.
     */
    public void onScanResult(com.polidea.rxandroidble.scan.c_2 scanResult, ScanCallback scanCallback) {
        Log.d(TAG, "Found BLE: \n" + scanResult);
        ac device = scanResult.a();
        int rssi = scanResult.b();
        if (shouldReport(device, rssi)) {
            scanCallback.onDeviceFound(device, rssi);
        }
    }

    /**
     * The callback sees only successful reads; a failure goes to onReadError along with the
     * characteristic id.
     */
    public void readCharacteristic(e_2<ab> connectionObservable,
                                          String characteristicUID,
                                          ReadCallback readCallback) {
        // characteristicUID must be a UUID string; it is parsed each time the connection emits.
        connectionObservable.c(rxBleConnection -> rxBleConnection.a(UUID.fromString(characteristicUID)))
                .b((bytes) -> {})
                .c((bytes) -> bytes)
                .a(h.a.b.a_2.a())
                .a(readCallback::onRead, throwable -> onReadError(characteristicUID, throwable));
    }

    public void subscribeCharacteristic(e_2<ab> connectionObservable,
                                            String characteristicUID,
                                            NotifyCallback notifyCallback) {
        // The subscription is not stored, so this class cannot cancel the notifications later.
        connectionObservable.c(rxBleConnection -> rxBleConnection.b(UUID.fromString(characteristicUID)))
                .a(h.a.b.a_2.a())
                .a(notifyCallback::onNotify, throwable -> onNotifyError(characteristicUID, throwable));
    }

    public void writeCharacteristic(e_2<ab> connectionObservable,
                                           String characteristicUID,
                                           byte[] bytes,
                                           WriteCallback writeCallback) {
        connectionObservable.c(rxBleConnection -> rxBleConnection.a(UUID.fromString(characteristicUID), bytes))
                .a(h.a.b.a_2.a())
                .a(writeCallback::onWritten, throwable -> onWriteError(characteristicUID, throwable));
    }

    public y getRxBleClient() {
        return rxBleClient;
    }

    public e_2<y.a_2> observeState() {
        return rxBleClient.a();
    }

    /**
     * Clearing the RSSI map makes the next scan report every named device again on first sighting.
     */
    public void stopScan() {
        if (scanning) {
            Log.d(TAG, "BLE stop scan");
            scanning = false;
            if (scanSubscription != null) {
                scanSubscription.x_();
                scanSubscription = null;
            }
            rssiByAddress.clear();
        }
    }
}
