// Stand-in for the smart lock (a device): a simulated Bluetooth LE lock at Robolectric's Bluetooth level,
// speaking the lock's side of the protocol; it is a stand-in, not the lock's firmware.
package com.meldazo.lock.sim;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.content.Intent;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.BooleanSupplier;
import java.time.Duration;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.junit.Assert;

/**
 * Stand-in for the device: a simulated Bluetooth smart lock at Robolectric's Bluetooth level. It
 * advertises into ShadowBluetoothLeScanner (a name and service ffa0), takes connectGatt through
 * ShadowBluetoothDevice's connection interceptor and serves the lock's GATT table through
 * ShadowBluetoothGatt, speaking the lock's side of the protocol (INVENTORY-ble.md): it checks the
 * auth packet against its 6-digit key with {@link LockCipher}, keeps a user table (the first user
 * to authenticate becomes admin), its lock state, battery, settings and an activity log, applies
 * toggles, key changes, setting writes and user commands, and acks on ffb1.
 *
 * <p>Reads are answered from the lock's state at the moment of the read. Notifications and the
 * ping ack are posted to the main looper ("later"): they arrive when the test idles it.
 */
public final class SimulatedLock {
  public static final int RESULT_OK = 0;
  public static final int RESULT_BLOCKED = 1;
  public static final int RESULT_EXPIRED = 2;
  public static final int RESULT_WRONG_KEY = 3;
  public static final int RESULT_FULL = 5;
  /** Delay before the lock acks a ping (ffb3), on the main looper's clock. */
  public static final long PING_ACK_DELAY_MS = 5000;

  static final UUID SERVICE = uuid16(0xffa0);
  static final UUID STATUS = uuid16(0xffa1);
  static final UUID USERS = uuid16(0xffa6);
  static final UUID TIME = uuid16(0xffa7);
  static final UUID USER_COMMAND = uuid16(0xffa8);
  static final UUID ACTIVITY = uuid16(0xffa9);
  static final UUID TEMP_KEYS = uuid16(0xffab);
  static final UUID CHANGE_KEY = uuid16(0xffaf);
  static final UUID AUTH = uuid16(0xffb0);
  static final UUID ACK = uuid16(0xffb1);
  static final UUID INFO = uuid16(0xffb2);
  static final UUID PING = uuid16(0xffb3);
  static final UUID SETTINGS = uuid16(0xffb4);
  static final UUID BATTERY_SERVICE = uuid16(0x180f);
  static final UUID BATTERY = uuid16(0x2a19);
  static final UUID CCCD = uuid16(0x2902);

  /** One row of the lock's user table. */
  public static final class User {
    public final int userId;
    public final int bleId;
    public int role; // 1 admin, 2 user
    public boolean blocked;
    public boolean expired;

    User(int userId, int bleId, int role) {
      this.userId = userId;
      this.bleId = bleId;
      this.role = role;
    }
  }

  /** One activity-log entry; action codes as the app's history shows them (5 lock, 6 unlock...). */
  public static final class LogEntry {
    public final int bleId1;
    public final int bleId2;
    public final int action;
    public final long time;

    public LogEntry(int bleId1, int bleId2, int action, long time) {
      this.bleId1 = bleId1;
      this.bleId2 = bleId2;
      this.action = action;
      this.time = time;
    }
  }

  private final String address;
  private final String name;
  private final Handler air = new Handler(Looper.getMainLooper());
  private long baseTime = System.currentTimeMillis() / 1000 * 1000; // the lock's log epoch

  // Lock state (survives connections).
  private int key;
  private final List<Integer> tempKeys = new ArrayList<>();
  private final List<User> users = new CopyOnWriteArrayList<>();
  private final List<LogEntry> log = new CopyOnWriteArrayList<>();
  private int logDelivered;
  private int maxUsers = 10;
  private volatile boolean locked = true;
  private int motionReads;
  private int battery = 90;
  private byte[] settings = {0, 1, 1, 1, 0}; // autoLock, warning, volume, activeTouch, privateMode
  private final byte[] version = {1, 6};
  private int busyReads;
  private int pings;

  // Per-connection state.
  private volatile BluetoothGatt gatt;
  private volatile BluetoothGattCallback central;
  private volatile BluetoothGattService service;
  private final Set<UUID> notifying = new CopyOnWriteArraySet<>();
  private User session;
  private byte[] sessionKey;
  private byte[] authReply;
  private int userCursor;
  private long logCursorTime;

  static UUID uuid16(int shortUuid) {
    return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortUuid));
  }

  /**
   * Sets up a phone's surroundings for the lock and starts it: Bluetooth on, a location provider
   * on, location permission granted, and the lock advertising under mac and name with key key6.
   */
  public static SimulatedLock install(String mac, String name, String key6) {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    shadowOf(app).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    LocationManager lm = app.getSystemService(LocationManager.class);
    shadowOf(lm).setLocationEnabled(true);
    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    SimulatedLock lock = new SimulatedLock(mac, name, Integer.parseInt(key6));
    lock.startAdvertising(-50);
    return lock;
  }

  private SimulatedLock(String address, String name, int key) {
    this.address = address;
    this.name = name;
    this.key = key;
    // Robolectric caches BluetoothDevice per address: the app's getRemoteDevice gets this one.
    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    shadowOf(device).setName(name);
    shadowOf(device).setGattConnectionInterceptor(this::onConnectGatt);
  }

  // ---------------------------------------------------------------- test-side API

  /** Turns the phone's Bluetooth on or off, with the broadcast the system sends for it. */
  public static void setBluetooth(boolean on) {
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
        .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
  }

  public synchronized String getKey() {
    return String.format("%06d", key);
  }

  public boolean isLocked() {
    return locked;
  }

  public List<User> users() {
    return users;
  }

  public List<LogEntry> log() {
    return log;
  }

  public synchronized void setBattery(int level) {
    battery = level;
  }

  public synchronized void setMaxUsers(int max) {
    maxUsers = max;
  }

  /** Adds a user row as if registered earlier (the first one added is the admin). */
  public synchronized User addUser(int userId) {
    User u = new User(userId, users.size() + 1, users.isEmpty() ? 1 : 2);
    users.add(u);
    return u;
  }

  /** The next reads of the auth reply answer "busy" (the app reads again). */
  public synchronized void answerBusy(int reads) {
    busyReads = reads;
  }

  /** Pings (ffb3) received so far. */
  public synchronized int pings() {
    return pings;
  }

  /** Where the lock's clock, and so its log's minute counter, started. */
  public synchronized void setClockStart(long millis) {
    baseTime = millis / 1000 * 1000;
  }

  /**
   * Runs the main looper, 10 ms of its clock a step, until condition holds (about 10 s of real
   * time at most): RxAndroidBle works on its own threads, the app's observeOn(mainThread) runs here.
   */
  public static void await(String what, BooleanSupplier condition) {
    for (int i = 0; i < 1000; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      if (condition.getAsBoolean()) {
        return;
      }
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    Assert.fail("timed out waiting for " + what);
  }

  /** The lock's stored settings: autoLock, warning, volume, activeTouch, privateMode. */
  public synchronized void setSettings(byte... settings) {
    this.settings = Arrays.copyOf(settings, 5);
  }

  /** The firmware version the lock reports on ffb2 (below 1.4.0 log minutes count from the previous entry). */
  public synchronized void setVersion(int major, int minor) {
    version[0] = (byte) major;
    version[1] = (byte) minor;
  }

  public synchronized byte[] getSettings() {
    return settings.clone();
  }

  /** Turned by hand (key or knob): logged as manual, and the app is told with an ffa1 ack. */
  public synchronized void turnByHand(boolean lock) {
    locked = lock;
    addLog(0, 0x65, lock ? 5 : 6);
    ack(0xffa1, true, 0);
  }

  /** Peripheral-initiated disconnect (out of range), delivered when the main looper runs. */
  public void dropConnection() {
    BluetoothGatt g = gatt;
    if (g != null) {
      air.post(() -> shadowOf(g).notifyDisconnection(address));
    }
  }

  public boolean isConnected() {
    BluetoothGatt g = gatt;
    return g != null && shadowOf(g).isConnected();
  }

  // ---------------------------------------------------------------- advertising

  public void startAdvertising(int rssi) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] n = name.getBytes(StandardCharsets.UTF_8);
    out.write(new byte[] {2, 0x01, 0x06, 3, 0x03, (byte) 0xa0, (byte) 0xff}, 0, 7);
    out.write(n.length + 1);
    out.write(0x09); // complete local name
    out.write(n, 0, n.length);
    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(out.toByteArray()), rssi,
        SystemClock.elapsedRealtimeNanos());
    ShadowBluetoothLeScanner scanner =
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
    scanner.addScanResult(result);
    for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
      if (scan.scanCallback() != null && (scan.scanFilters().isEmpty()
          || scan.scanFilters().stream().anyMatch(f -> f.matches(result)))) {
        scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
      }
    }
  }

  // ---------------------------------------------------------------- connection

  private synchronized void onConnectGatt(BluetoothGatt newGatt) {
    ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
    BluetoothGattCallback client = shadowGatt.getGattCallback();
    BluetoothGattService table = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    for (UUID u : new UUID[] {STATUS, USERS, USER_COMMAND, TEMP_KEYS, CHANGE_KEY, AUTH, INFO, PING, SETTINGS, TIME}) {
      table.addCharacteristic(characteristic(u, false));
    }
    table.addCharacteristic(characteristic(ACTIVITY, true));
    table.addCharacteristic(characteristic(ACK, true));
    BluetoothGattService batteryService =
        new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    batteryService.addCharacteristic(characteristic(BATTERY, false));
    shadowGatt.setGattCallback(new LockSide(client)); // sees reads and writes before the client
    shadowGatt.addDiscoverableService(table);
    shadowGatt.addDiscoverableService(batteryService);
    shadowGatt.allowCharacteristicNotification(table.getCharacteristic(ACTIVITY));
    shadowGatt.allowCharacteristicNotification(table.getCharacteristic(ACK));
    gatt = newGatt;
    central = client;
    service = table;
    notifying.clear();
    session = null;
    sessionKey = null;
    authReply = null;
    userCursor = 0;
    air.post(() -> shadowGatt.notifyConnection(address));
  }

  /** Every value is set: the shadow never answers a read of a null value. */
  private static BluetoothGattCharacteristic characteristic(UUID uuid, boolean notify) {
    int props = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
        | (notify ? BluetoothGattCharacteristic.PROPERTY_NOTIFY : 0);
    BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, props,
        BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
    c.setValue(new byte[] {0});
    if (notify) {
      BluetoothGattDescriptor cccd = new BluetoothGattDescriptor(CCCD,
          BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
      cccd.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
      c.addDescriptor(cccd);
    }
    return c;
  }

  // ---------------------------------------------------------------- the lock's side

  private synchronized void onWrite(UUID uuid, byte[] v) {
    if (AUTH.equals(uuid)) {
      authReply = authenticate(v);
    } else if (session == null) {
      return; // nothing but auth before a session
    } else if (STATUS.equals(uuid) && v.length == 2 && v[0] == 0x40) {
      boolean want = v[1] == 1;
      if (want != locked) {
        locked = want;
        motionReads = 1;
        addLog(session.bleId, session.bleId, want ? 5 : 6);
      }
    } else if (USER_COMMAND.equals(uuid) && v.length >= 5) {
      User u = find(le(v, 0, 4));
      boolean ok = session.role == 1 && u != null && u != session;
      if (ok && v[4] == 2) {
        u.blocked = true;
        addLog(session.bleId, u.bleId, 9);
      } else if (ok && v[4] == 1) {
        u.blocked = false;
        addLog(session.bleId, u.bleId, 4);
      } else if (ok && v[4] == 4) {
        users.remove(u);
        addLog(session.bleId, u.bleId, 3);
      }
      ack(0xffa8, ok, 0);
    } else if (CHANGE_KEY.equals(uuid)) {
      byte[] keys = LockCipher.decryptChangeKey(v, sessionKey);
      boolean ok = le(keys, 0, 3) == key;
      if (ok) {
        key = le(keys, 3, 3);
      }
      ack(0xffaf, ok, 0);
    } else if (PING.equals(uuid)) {
      pings++;
      ack(0xffb3, true, PING_ACK_DELAY_MS);
    } else if (SETTINGS.equals(uuid) && v.length >= 4) {
      int[] logged = {12, 13, 14};
      for (int i = 0; i < 3; i++) {
        if (v[i] != settings[i]) {
          addLog(session.bleId, session.bleId, logged[i]);
        }
      }
      settings = Arrays.copyOf(v, 5);
    }
  }

  private byte[] authenticate(byte[] packet) {
    int usedKey = key;
    Integer combined = LockCipher.authUserId(packet, LockCipher.keyBytes(key));
    for (int i = 0; combined == null && i < tempKeys.size(); i++) {
      usedKey = tempKeys.get(i);
      combined = LockCipher.authUserId(packet, LockCipher.keyBytes(usedKey));
    }
    if (combined == null) {
      return authReply(0, 0, RESULT_WRONG_KEY);
    }
    int userId = combined % (1 << 29);
    User u = find(userId);
    if (u == null) {
      if (users.size() >= maxUsers) {
        return authReply(userId, 0, RESULT_FULL);
      }
      u = addUser(userId);
      tempKeys.remove((Integer) usedKey); // a temporary key lets one new user in
      addLog(u.bleId, u.bleId, 2);
    }
    if (u.blocked || u.expired) {
      return authReply(userId, u.role, u.blocked ? RESULT_BLOCKED : RESULT_EXPIRED);
    }
    session = u;
    sessionKey = LockCipher.sessionKey(LockCipher.keyBytes(usedKey), timeBytes(baseTime));
    logCursorTime = baseTime;
    addLog(u.bleId, u.bleId, usedKey == key ? 1 : 7);
    return authReply(userId, u.role, RESULT_OK);
  }

  private byte[] authReply(int userId, int role, int result) {
    byte[] r = new byte[12];
    System.arraycopy(new byte[] {(byte) userId, (byte) (userId >> 8), (byte) (userId >> 16),
        (byte) (userId >> 24), (byte) role, (byte) result}, 0, r, 0, 6);
    System.arraycopy(timeBytes(baseTime), 0, r, 6, 6);
    return r;
  }

  private synchronized byte[] onRead(UUID uuid, byte[] current) {
    if (AUTH.equals(uuid)) {
      if (busyReads > 0) {
        busyReads--;
        return authReply(0, 0, 0x10);
      }
      if (authReply != null && authReply[5] != RESULT_OK) {
        BluetoothGatt g = gatt; // a refused phone is sent away a second after it read why
        air.postDelayed(() -> shadowOf(g).notifyDisconnection(address), 1000);
      }
      return authReply != null ? authReply : new byte[12];
    } else if (INFO.equals(uuid)) {
      byte[] info = new byte[10];
      info[0] = version[0];
      info[1] = version[1];
      byte[] mac = address.replace(":", "").getBytes(StandardCharsets.US_ASCII);
      for (int i = 0; i < 8; i++) {
        info[2 + i] = mac[mac.length - 8 + i];
      }
      return info;
    } else if (STATUS.equals(uuid)) {
      int status = motionReads > 0 ? (locked ? 0x04 : 0x08) : (locked ? 0x02 : 0x01);
      motionReads = Math.max(0, motionReads - 1);
      return new byte[] {(byte) status, (byte) (locked ? 1 : 0)};
    } else if (USERS.equals(uuid) && !users.isEmpty()) {
      User u = users.get(userCursor++ % users.size());
      byte[] id = {(byte) u.userId, (byte) (u.userId >> 8), (byte) (u.userId >> 16), (byte) (u.userId >> 24)};
      return new byte[] {(byte) users.size(), (byte) u.bleId, id[0], id[1], id[2], id[3], (byte) u.role,
          (byte) (u.blocked ? 1 : 0)};
    } else if (ACTIVITY.equals(uuid)) {
      if (logDelivered >= log.size()) {
        return new byte[] {0, 0, 0, 0, 0, (byte) 0xff};
      }
      LogEntry e = log.get(logDelivered++);
      // below 1.4.0 the minutes count from the previous entry
      int minutes = (int) ((e.time - (olderThan(1, 4) ? logCursorTime : baseTime)) / 60000);
      logCursorTime += minutes * 60000L;
      return new byte[] {(byte) e.bleId1, (byte) e.bleId2, (byte) minutes, (byte) (minutes >> 8),
          (byte) (minutes >> 16), (byte) e.action};
    } else if (TEMP_KEYS.equals(uuid) && sessionKey != null) {
      byte[] plain = new byte[18];
      for (int i = 0; i < 6; i++) {
        if (i == tempKeys.size()) { // unused keys stay valid until someone joins with them
          tempKeys.add(100000 + (int) ((System.nanoTime() / 7 + i * 104729L) % 900000));
        }
        System.arraycopy(LockCipher.keyBytes(tempKeys.get(i)), 0, plain, 3 * i, 3);
      }
      return LockCipher.encryptTempKeys(plain, sessionKey);
    } else if (SETTINGS.equals(uuid)) {
      return Arrays.copyOf(settings, olderThan(1, 6) ? 4 : 5);
    } else if (BATTERY.equals(uuid)) {
      return new byte[] {(byte) battery};
    }
    return current;
  }

  private boolean olderThan(int major, int minor) {
    return version[0] * 256 + version[1] < major * 256 + minor;
  }

  private User find(int userId) {
    for (User u : users) {
      if (u.userId == userId) {
        return u;
      }
    }
    return null;
  }

  private void addLog(int bleId1, int bleId2, int action) {
    log.add(new LogEntry(bleId1, bleId2, action, System.currentTimeMillis()));
  }

  /** Ack on ffb1: [ack, uuid16 little-endian, option], posted to the main looper. */
  private void ack(int uuid16, boolean ok, long delayMs) {
    byte[] value = {(byte) (ok ? 1 : 0), (byte) uuid16, (byte) (uuid16 >> 8), 0};
    BluetoothGatt g = gatt;
    air.postDelayed(() -> notifyClient(g, ACK, value), delayMs);
  }

  private void notifyClient(BluetoothGatt g, UUID uuid, byte[] value) {
    BluetoothGattService s = service;
    BluetoothGattCallback c = central;
    if (g == null || g != gatt || s == null || c == null || !notifying.contains(uuid) || !isConnected()) {
      return;
    }
    BluetoothGattCharacteristic ch = s.getCharacteristic(uuid);
    ch.setValue(value); // RxAndroidBle 1.x reads characteristic.getValue() in the callback
    c.onCharacteristicChanged(g, ch, value);
  }

  private static int le(byte[] b, int off, int len) {
    int v = 0;
    for (int i = len - 1; i >= 0; i--) {
      v = (v << 8) | (b[off + i] & 0xff);
    }
    return v;
  }

  /** YY MM DD hh mm ss in the default time zone, as the lock's clock reports it. */
  private static byte[] timeBytes(long millis) {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(millis);
    return new byte[] {(byte) (c.get(Calendar.YEAR) % 100), (byte) (c.get(Calendar.MONTH) + 1),
        (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
        (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)};
  }

  /**
   * Sits between ShadowBluetoothGatt and the client's callback; the shadow calls it synchronously
   * from inside BluetoothGatt#writeCharacteristic / #readCharacteristic / #writeDescriptor.
   */
  private final class LockSide extends BluetoothGattCallback {
    private final BluetoothGattCallback client;

    LockSide(BluetoothGattCallback client) {
      this.client = client;
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
      if (c.getValue() != null) {
        onWrite(c.getUuid(), c.getValue().clone());
      }
      client.onCharacteristicWrite(g, c, status); // RxAndroidBle echoes c.getValue() = written
    }

    @Override
    public void onCharacteristicRead(
        BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
      byte[] fresh = onRead(c.getUuid(), value);
      c.setValue(fresh);
      client.onCharacteristicRead(g, c, fresh, status);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
      c.setValue(onRead(c.getUuid(), c.getValue()));
      client.onCharacteristicRead(g, c, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
      if (CCCD.equals(d.getUuid())) {
        if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
          notifying.add(d.getCharacteristic().getUuid());
        } else {
          notifying.remove(d.getCharacteristic().getUuid());
        }
      }
      client.onDescriptorWrite(g, d, status);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
      client.onConnectionStateChange(g, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
      client.onServicesDiscovered(g, status);
    }

    @Override
    public void onCharacteristicChanged(
        BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
      client.onCharacteristicChanged(g, c, value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
      client.onCharacteristicChanged(g, c);
    }

    @Override
    public void onDescriptorRead(
        BluetoothGatt g, BluetoothGattDescriptor d, int status, byte[] value) {
      client.onDescriptorRead(g, d, status, value);
    }

    @Override
    public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
      client.onMtuChanged(g, mtu, status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
      client.onReadRemoteRssi(g, rssi, status);
    }
  }
}
