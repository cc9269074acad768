/*
 * Scans for BLE devices and performs GATT reads, writes and notifications through one RxAndroidBle
 * client. init must run before any scan or state call, because it sets the static client that the
 * getInstance singleton uses. startScan subscribes with low-latency settings and both filters and
 * moves results to the main thread. It forwards a device only when shouldReport sees a new address
 * or a large enough RSSI change, and a failure clears the scan state and reports a readable
 * reason. connect yields a shared connection observable that the read, write and notification
 * methods each subscribe to; they deliver data on the main thread and only log errors.
 */
package com.meldazo.lock.ble;

import android.content.Context;
import android.os.ParcelUuid;
import android.util.Log;

import com.meldazo.lock.util.ByteUtil;
import com.polidea.rxandroidble.exceptions.BleScanException;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.scan.ScanFilter;
import com.polidea.rxandroidble.scan.ScanSettings;
import com.polidea.rxandroidble.RxBleClient;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class BleScanner {
    private static final String TAG = "BleScanner";
    /**
     * onScanFailed has an empty default, so implementers need only onDeviceFound. It is called
     * only for BleScanException failures; other scan errors are just logged.
     */
    public interface ScanCallback {
        void onDeviceFound(RxBleDevice device, int rssi);
        default void onScanFailed(String message) {}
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
     * True from startScan until stopScan or a scan failure; it keeps a second startScan from
     * opening a parallel scan.
     */
    private boolean scanning;
    private Subscription scanSubscription;
    /**
     * Static and null until init runs; every scan, state and getRxBleClient call reads it.
     */
    private static RxBleClient rxBleClient;
    private static BleScanner instance;

    // Last reported RSSI per device address
    private Map<String, Integer> rssiByAddress = new HashMap<>();

    private ScanSettings scanSettings = new ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .build();
    private ScanFilter serviceFilter = new ScanFilter.Builder()
            .setServiceUuid(new ParcelUuid(UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb")))
            .build();
    // Manufacturer data filter (company id 76) with a byte mask
    private ScanFilter manufacturerFilter = new ScanFilter.Builder()
            .setManufacturerData(76,
                    ByteUtil.hexToBytes("02154749414F54484F412D303030303030310000000000"),
                    ByteUtil.hexToBytes("0101010101010101010101010101010101010000000000"))
            .build();

    private BleScanner() {}

    /**
     * Whole seconds from now until date, truncated toward zero and negative if date has passed;
     * for example, 4500 ms ahead gives 4.
     */
    private long secondsUntil(Date date) {
        return TimeUnit.MILLISECONDS.toSeconds(date.getTime() - System.currentTimeMillis());
    }

    /**
     * Creates the shared instance on first call; later calls return the same object and its scan
     * state.
     */
    public static BleScanner getInstance() {
        if (instance == null) {
            instance = new BleScanner();
        }
        return instance;
    }

    /**
     * Builds the client from the given context, and calling again replaces the client for all
     * later calls; debug raises the library's log level to DEBUG.
     */
    public static void init(Context context, boolean debug) {
        rxBleClient = RxBleClient.create(context);
        if (debug) {
            RxBleClient.setLogLevel(Log.DEBUG);
        }
    }

    /**
     * Turns the exception's reason into a user-facing message, logs it with the exception and
     * hands the message to the callback; reasons without a case fall to the default text.
     */
    private void logScanException(BleScanException throwable, ScanCallback scanCallback) {
        final String errorMessage;
        switch (throwable.getReason()) {
            default:
                errorMessage = "Unable to start scanning";
                break;
            case BleScanException.BLUETOOTH_DISABLED:
                errorMessage = "Enable bluetooth and try again";
                break;
            case BleScanException.BLUETOOTH_NOT_AVAILABLE:
                errorMessage = "Bluetooth is not available";
                break;
            case BleScanException.LOCATION_PERMISSION_MISSING:
                errorMessage = "On Android 6.0 location permission is required. Implement Runtime Permissions";
                break;
            case BleScanException.LOCATION_SERVICES_DISABLED:
                errorMessage = "Location services needs to be enabled on Android 6.0";
                break;
            case BleScanException.SCAN_FAILED_ALREADY_STARTED:
                errorMessage = "Scan with the same filters is already started";
                break;
            case BleScanException.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                errorMessage = "Failed to register application for bluetooth scan";
                break;
            case BleScanException.SCAN_FAILED_FEATURE_UNSUPPORTED:
                errorMessage = "Scan with specified parameters is not supported";
                break;
            case BleScanException.SCAN_FAILED_INTERNAL_ERROR:
                errorMessage = "Scan failed due to internal error";
                break;
            case BleScanException.SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES:
                errorMessage = "Scan cannot start due to limited hardware resources";
                break;
            case BleScanException.UNDOCUMENTED_SCAN_THROTTLE:
                // Scanning throttled by the system; report when a retry is possible
                errorMessage = String.format(Locale.getDefault(), "Android 7+ does not allow more scans. Try in %d seconds", secondsUntil(throwable.getRetryDateSuggestion()));
                break;
        }
        Log.e(TAG, errorMessage, throwable);
        scanCallback.onScanFailed(errorMessage);
    }

    // Reports named devices only when their RSSI changed by more than 5 since the last report
    private boolean shouldReport(RxBleDevice device, int rssi) {
        String name = device.getName();
        // Unnamed devices return before the map is touched, so they are never recorded or
        // reported.
        if (name == null) return false;
        Integer lastRssi = rssiByAddress.get(device.getMacAddress());

        // Compares against the last reported RSSI, not the last seen one. With -70 stored, -73
        // gives a change of 3 and is dropped, while -76 gives 6, is reported and becomes the
        // stored value; an address not yet in the map is always reported.
        if (lastRssi == null || Math.abs(rssi - lastRssi) > 5) {
            rssiByAddress.put(device.getMacAddress(), rssi);
            return true;
        }

        return false;
    }

    /**
     * Runs on the main thread from the scan subscription's error path; only BleScanException
     * failures reach the callback.
     */
    private void handleScanFailure(Throwable throwable, ScanCallback scanCallback) {
        // The failed scan is over, so the next startScan starts a new one.
        scanning = false;
        scanSubscription = null;
        if (throwable instanceof BleScanException) {
            logScanException((BleScanException) throwable, scanCallback);
        } else {
            Log.e(TAG, "onScanFailure: ", throwable);
        }
    }

    /**
     * This and the two handlers below only log, so callers of read, write or notification setup
     * get no callback on failure.
     */
    private void onReadError(String characteristicUID, Throwable throwable) {
        Log.e(TAG, "read " + characteristicUID + " failed", throwable);
    }

    private void onWriteError(String characteristicUID, Throwable throwable) {
        Log.e(TAG, "write " + characteristicUID + " failed", throwable);
    }

    private void onNotifyError(String characteristicUID, Throwable throwable) {
        Log.e(TAG, "notification " + characteristicUID + " failed", throwable);
    }

    /**
     * The connection ends when disconnectSignal emits; nothing connects until the returned
     * observable is subscribed.
     */
    public Observable<RxBleConnection> connect(RxBleDevice device, rx.subjects.PublishSubject<Void> disconnectSignal) {
        // autoConnect is false, so the connection attempt is direct. The sharing adapter lets
        // read, write and notification calls that subscribe to the same returned observable reuse
        // one connection instead of each opening their own.
        return device.establishConnection(false)
                .takeUntil(disconnectSignal)
                .compose(new com.polidea.rxandroidble.utils.ConnectionSharingAdapter());
    }

    /**
     * Does nothing while a scan is running, so a second caller's callback is never used; results
     * and errors are delivered on the main thread.
     */
    public void startScan(ScanCallback scanCallback) {
        if (!scanning) {
            Log.d(TAG, "BLE start scan");
            scanning = true;
            scanSubscription = rxBleClient.scanBleDevices(
                    scanSettings,
                    serviceFilter,
                    manufacturerFilter
            )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            scanResult -> onScanResult(scanResult, scanCallback),
                            throwable -> handleScanFailure(throwable, scanCallback)
                    );
        }
    }

    /**
     * Public but reached from the startScan subscription; every result is logged, and only those
     * passing shouldReport go to the callback.
     */
    public void onScanResult(com.polidea.rxandroidble.scan.ScanResult scanResult, ScanCallback scanCallback) {
        Log.d(TAG, "Found BLE: \n" + scanResult);
        RxBleDevice device = scanResult.getBleDevice();
        int rssi = scanResult.getRssi();
        if (shouldReport(device, rssi)) {
            scanCallback.onDeviceFound(device, rssi);
        }
    }

    /**
     * The callback sees only successful notifications; a failure goes to onNotifyError along with
     * the characteristic id.
     */
    public void setupNotification(Observable<RxBleConnection> connectionObservable,
                                          String characteristicUID,
                                          NotifyCallback notifyCallback) {
        // characteristicUID must be a UUID string; it is parsed each time the connection emits.
        // The subscription is not stored, so this class cannot cancel the notifications later.
        connectionObservable.flatMap(rxBleConnection -> rxBleConnection.setupNotification(UUID.fromString(characteristicUID)))
                .doOnNext((notificationObservable) -> {})
                .flatMap((notificationObservable) -> notificationObservable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(notifyCallback::onNotify, throwable -> onNotifyError(characteristicUID, throwable));
    }

    /**
     * Each call subscribes to the connection observable anew and reads once per emitted
     * connection. An invalid UUID string throws inside flatMap and so reaches onReadError rather
     * than the caller.
     */
    public void readCharacteristic(Observable<RxBleConnection> connectionObservable,
                                            String characteristicUID,
                                            ReadCallback readCallback) {
        connectionObservable.flatMap(rxBleConnection -> rxBleConnection.readCharacteristic(UUID.fromString(characteristicUID)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(readCallback::onRead, throwable -> onReadError(characteristicUID, throwable));
    }

    public void writeCharacteristic(Observable<RxBleConnection> connectionObservable,
                                           String characteristicUID,
                                           byte[] bytes,
                                           WriteCallback writeCallback) {
        // Writes the given bytes on each emitted connection, and the callback receives the bytes
        // the library reports as written. The subscription is not kept, so the write cannot be
        // cancelled from here.
        connectionObservable.flatMap(rxBleConnection -> rxBleConnection.writeCharacteristic(UUID.fromString(characteristicUID), bytes))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(writeCallback::onWritten, throwable -> onWriteError(characteristicUID, throwable));
    }

    /**
     * Returns null until init has run.
     */
    public RxBleClient getRxBleClient() {
        return rxBleClient;
    }

    /**
     * Emits changes of the client's readiness state; init must have run first.
     */
    public Observable<RxBleClient.State> observeState() {
        return rxBleClient.observeStateChanges();
    }

    /**
     * Ignored when no scan is running. Clearing the RSSI map means the next scan reports every
     * named device again, regardless of signal change.
     */
    public void stopScan() {
        if (scanning) {
            Log.d(TAG, "BLE stop scan");
            scanning = false;
            if (scanSubscription != null) {
                scanSubscription.unsubscribe();
                scanSubscription = null;
            }
            rssiByAddress.clear();
        }
    }
}
