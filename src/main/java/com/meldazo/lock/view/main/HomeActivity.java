/*
 * Runs the screen for one lock device. It loads the account and device, builds a single
 * BleDeviceManager, and turns that manager's callbacks into updates to a status banner, the
 * bottom-navigation items, several dialogs and four tab fragments. onCreate loads state and shows
 * the control tab. onStart checks the stored key and connects, and onPause releases the manager
 * and forces every view back to disconnected. Connection changes pass through updateConnectStatus,
 * which does its heavier work only when the status differs from the cached bleState. Tab fragments
 * are created on first use, receive the same manager, device and account as arguments, and are
 * hidden or shown inside one transaction.
 */
package com.meldazo.lock.view.main;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldazo.lock.R;
import com.meldazo.lock.constants.LockState;
import com.meldazo.lock.constants.PageType;
import com.meldazo.lock.ble.BleDeviceManager;
import com.meldazo.lock.dao.DeviceDao;
import com.meldazo.lock.model.Account;
import com.meldazo.lock.model.Device;
import com.meldazo.lock.util.version.Version;
import com.meldazo.lock.view.activity.BaseActivity;
import com.meldazo.lock.view.custom.BottomNavigationHelper;
import com.meldazo.lock.view.custom.CustomDialog;
import com.meldazo.lock.view.main.control.ControlFragment;
import com.meldazo.lock.view.main.history.LogFragment;
import com.meldazo.lock.view.main.list.UserFragment;
import com.meldazo.lock.view.main.setting.SettingFragment;
import com.meldazo.lock.view.splash.SplashActivity;
import com.polidea.rxandroidble.RxBleClient;

import java.util.Date;

public class HomeActivity extends BaseActivity implements BleDeviceManager.BleDeviceCallback,
        SettingFragment.SettingListener {

    /**
     * Request codes that onActivityResult and onRequestPermissionsResult match against to tell
     * their two flows apart.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_LOCATION = 3;

    private RelativeLayout statusLayout;
    private Menu menu;
    private TextView statusText;
    private TextView retryButton;

    private Account account;
    private Device device;
    private BleDeviceManager bleManager;

    private FragmentManager fragmentManager;

    /**
     * Set by showListener the first time a dialog using it appears, and never cleared in this
     * class. Once it is set, later showings of those dialogs are dismissed at once, and
     * checkKeyAndConnect skips its dialogs and connects.
     */
    private boolean dialogShown = false;
    private CustomDialog.InputDialog wrongKeyDialog;
    private CustomDialog.SingleButtonDialog messageDialog;
    private CustomDialog.InputDialog reInputKeyDialog;
    private CustomDialog.InputDialog changeKeyOnOtherPhoneDialog;
    private CustomDialog.InputDialog changeKeyDialog;

    private DialogInterface.OnShowListener showListener;

    // Pages
    private ControlFragment controlFragment;
    private LogFragment logFragment;
    private UserFragment userFragment;
    private SettingFragment settingFragment;

    private Vibrator vibrator;

    /**
     * The last status applied to the UI. It starts at DISCONNECT, so an early DISCONNECT report
     * changes nothing in updateConnectStatus beyond the low-battery check.
     */
    private BleDeviceManager.ConnectStatus bleState = BleDeviceManager.ConnectStatus.DISCONNECT;

    private Handler handler = new Handler();
    /**
     * Hides the banner and the retry button. updateStatus posts it 2000 ms after CONNECTED.
     * Because visible is false, setStatus ignores the text and colour passed here.
     */
    private Runnable connectSuccessTask = () -> setStatus(false, false,
            R.string.status_connect_success, R.color.success_background);

    @Override
    public void onAuthError(int errorCode) {
        // Codes 1, 2 and 5 each show a fixed message. Any other code, for example 0 or 3, opens
        // the wrong-key dialog so the user can enter a different key.
        switch (errorCode) {
            case 1:
                showMessage(R.string.dialog_user_blocked_title, R.string.dialog_user_blocked_message);
                break;
            case 2:
                showMessage(R.string.dialog_user_expired_title, R.string.dialog_user_expired_message);
                break;
            case 5:
                showMessage(R.string.dialog_user_full_title, R.string.dialog_user_full_message);
                break;
            default:
                showWrongKeyDialog();
                return;
        }
    }

    @Override
    public void onLockStateChanged(LockState lockState, boolean isLowBattery) {
        // Vibration and the change-key prompt happen only for a definite LOCK or UNLOCK. The
        // prompt appears while the device still reports key_changed as false, but it shares
        // showListener, so it stays up only if no earlier shared dialog has set dialogShown.
        if (lockState == LockState.UNLOCK || lockState == LockState.LOCK) {
            if (vibrator == null) {
                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            }
            vibrator.vibrate(500);

            if (!device.isKey_changed()) {
                showChangeKeyDialog();
            }
        }

        // A lock-state report implies a live link, so it is passed on as CONNECTED. For example,
        // if the first such report has isLowBattery true, the warning banner is painted and then
        // replaced by the success banner. Later reports with the same status leave the warning in
        // place.
        updateConnectStatus(BleDeviceManager.ConnectStatus.CONNECTED, isLowBattery);
        updateLockState(lockState);
    }

    @Override
    public void onConnectStatusChanged(BleDeviceManager.ConnectStatus status) {
        // DISCONNECT and ERROR both show the lock as disconnected, but ERROR reaches the final
        // branch of updateStatus and shows the control-error warning. CONNECTED only logs; the
        // connected UI is applied when onLockStateChanged reports a lock state.
        switch (status) {
            case DISCONNECT:
                updateConnectStatus(status, false);
                updateLockState(LockState.DISCONNECT);
                Log.d(tag, "DISCONNECTED");
                break;
            case ERROR:
                updateConnectStatus(status, false);
                updateLockState(LockState.DISCONNECT);
                Log.d(tag, "ERROR");
                break;
            case CONNECTING:
                updateConnectStatus(status, false);
                updateLockState(LockState.CONNECTING);
                Log.d(tag, "CONNECTING");
                break;
            case CONNECTED:
                Log.d(tag, "CONNECTED");
                break;
        }
    }

    @Override
    public void onLinkLockSelected(Device linkDevice) {
        // A null selection clears the link. The control fragment is given the updated device so it
        // reflects the new link.
        device.setLink_lock_device_id(linkDevice == null ? null : linkDevice.getDevice_id());
        DeviceDao.getInstance().saveDeviceWithSync(device, true);
        if (controlFragment != null) {
            controlFragment.setDevice(device, account);
        }
    }

    @Override
    public void onDeviceRenamed(String name) {
        setToolbarTitle(name);
    }

    @Override
    public void onTempKeyReceived(boolean success, int newKey) {
        // The key is shown only on success and is zero-padded to six digits, for example 4273
        // becomes "004273". The release below runs on both success and failure.
        if (userFragment != null && success) {
            userFragment.showNewKey(device.getDevice_id(), device.getBuild_name(),
                    String.format("%06d", newKey));
        }
        
        // Reading the keys ends the current session. The UI is then forced to disconnected so
        // the user can retry.
        bleManager.release();

        updateConnectStatus(BleDeviceManager.ConnectStatus.DISCONNECT, false);
        updateLockState(LockState.DISCONNECT);
    }

    @Override
    public void onRxBleStateChanged(boolean isBleOn, RxBleClient.State rxState) {
        Log.d(tag, "onBluetoothAvailable: isBleEnalbe=" + isBleOn + "bleState=" + rxState);

        // On API 23 and above, a missing location permission triggers a request and returns. The
        // connection then starts from onRequestPermissionsResult. Below API 23, this case falls
        // through to connect(false). When location services are off, the method returns without
        // connecting or prompting.
        if (isBleOn) {
            if (rxState == RxBleClient.State.LOCATION_PERMISSION_NOT_GRANTED) {
                // request permission if not granted
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[] {
                            Manifest.permission.ACCESS_FINE_LOCATION }, REQUEST_LOCATION);
                    return;
                }
            } else if (rxState == RxBleClient.State.LOCATION_SERVICES_NOT_ENABLED) {
                return;
            }

            connect(false);
        } else {
            // Bluetooth is off. The UI is set to disconnected before the system enable prompt
            // opens, and onActivityResult connects only if the user accepts.
            updateLockState(LockState.DISCONNECT);
            updateConnectStatus(BleDeviceManager.ConnectStatus.DISCONNECT, false);

            // Ask the user to turn Bluetooth on
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, REQUEST_ENABLE_BT);
        }
    }

    @Override
    public void onKeyChanged(boolean isSuccess) {
        Toast.makeText(this, isSuccess ?
                R.string.change_key_success : R.string.change_key_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUsersSynced(boolean isSync) {
        // Each tab that exists is refreshed whatever the value of isSync. Tabs not yet created
        // read fresh data when switchFragment first creates them.
        if (userFragment != null) {
            userFragment.refresh();
        }

        if (settingFragment != null) {
            settingFragment.updateUser();
        }
    }

    @Override
    public void onActivityEnd(boolean isSuccess) {
        if (logFragment != null) {
            logFragment.refresh();
        }
    }

    @Override
    public void onControlAck(boolean isSuccess) {
        Toast.makeText(this, isSuccess ?
                R.string.update_user_success : R.string.update_user_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSettingsUpdated() {
        if (settingFragment != null) {
            // Copies the current values from this.device into the settings tab.
            settingFragment.setSettings(this.device.isAuto_lock(), this.device.isActive_touch(),
                    this.device.getVolume(), this.device.getWarning(), this.device.isPrivate_mode());
        }
    }

    @Override
    public void onBatteryUpdated() {
        if (controlFragment != null) {
            // Pushes the battery values to the control tab and then calls
            // showLowBatteryAlert(true) on every battery update, whatever the level.
            controlFragment.updateBatteryState(device.getBattery(), device.isBattery_always_show(),
                    device.getBattery_threshold_alert());
            controlFragment.showLowBatteryAlert(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_ENABLE_BT) {
            // If the user declines, nothing happens here; the banner stays disconnected with its
            // retry button.
            if (resultCode == Activity.RESULT_OK) {
                connect(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the account; without one, go back to the splash screen
        account = getAccount();
        setContentView(R.layout.activity_home);
        if (account == null) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        // The device must be loaded before the manager, because the manager's constructor receives
        // it. initViews assigns the banner views and the menu used by setStatus and
        // updateMenuItems, so it must finish before any status change reaches updateConnectStatus.
        loadDevice();
        this.bleManager = new BleDeviceManager(device, account, false, this);

        this.fragmentManager = getSupportFragmentManager();
        switchFragment(0);

        setupBackButton();
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause drops the link and resets the banner and lock state. The connection is
        // started again by onStart through checkKeyAndConnect, or by the retry button.
        bleManager.release();
        updateConnectStatus(BleDeviceManager.ConnectStatus.DISCONNECT, false);
        updateLockState(LockState.DISCONNECT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_LOCATION) {
            // An empty result array, as when the request is interrupted, does nothing. Otherwise
            // the permission is checked again with checkSelfPermission rather than read from
            // grantResults.
            if (grantResults.length > 0) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
                    connect(true);
                } else {
                    // Show dialog to suggest user allow access location from settings
                    Snackbar.make(findViewById(R.id.snackbar_view_pos),
                            Html.fromHtml(getString(R.string.permission_denied_explanation,
                                    getString(R.string.location))), Snackbar.LENGTH_LONG).setAction(R.string.settings,
                            view -> {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The Snackbar action opens this app's system details page, where
                                // the user can grant location access.
                                intent.setData(Uri.fromParts("package", "com.meldazo.lock", null));
                                startActivity(intent);
                            }).show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the toolbar title is refreshed here; connecting is handled in onStart.
        Log.d(tag, "onResume: " + device.getKey());
        setToolbarTitle(device.getDevice_name());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checks the key state first, which either opens a key dialog or connects. It then pushes
        // the BLE version to any tabs that already exist.
        checkKeyAndConnect();
        checkBleVersion();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch or key event records the current time in the manager through setLastAckTime.
        this.bleManager.setLastAckTime(new Date());
    }

    private void showMessage(int title, int message) {
        // Created once and reused. The title and message are set again on each call, so one dialog
        // serves all three auth-error messages.
        if (messageDialog == null) {
            messageDialog = new CustomDialog.SingleButtonDialog(this)
                    .setPositiveButtonRes(R.string.btn_ok, dialog -> dialog.dismiss());
        }

        messageDialog.setTitle(title);
        messageDialog.setMessageRes(message);
        messageDialog.show();
    }

    private void updateLockState(LockState lockState) {
        if (controlFragment != null) {
            controlFragment.setLockStatus(lockState);
        }
    }

    /**
     * The low-battery warning is applied on every call. For example, a repeated CONNECTED report
     * with isLowBattery true shows the warning and then stops, because the status equals bleState.
     */
    private void updateConnectStatus(BleDeviceManager.ConnectStatus status, boolean isLowBattery) {
        showControlError(isLowBattery);

        if (status != bleState) {
            updateMenuItems();
            updateStatus(status);
            checkBleVersion();

            if (settingFragment != null) {
                settingFragment.updateStatus(status);
            }

            // Assigned last, so the next call compares against the status that was just applied.
            bleState = status;
        }
    }

    /**
     * When hidden, the previous text and colour stay in the views. Retry visibility is set on its
     * own, even when the banner is hidden.
     */
    private void setStatus(boolean visible, boolean showRetry, int text, int background) {
        this.statusLayout.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (visible) {
            statusLayout.setBackgroundColor(ContextCompat.getColor(this, background));
            statusText.setText(getText(text));
        }

        retryButton.setVisibility(showRetry ? View.VISIBLE : View.GONE);
    }

    private void updateStatus(BleDeviceManager.ConnectStatus status) {
        // Only DISCONNECT offers retry. Any status other than the three named ones shows the
        // control-error warning. A new status cancels a pending hide of the connected banner.
        handler.removeCallbacks(connectSuccessTask);
        if (status == BleDeviceManager.ConnectStatus.DISCONNECT) {
            setStatus(true, true, R.string.status_disconnected,
                    R.color.error_background);
            // The log tab is refreshed on DISCONNECT and CONNECTING but not on CONNECTED.
            if (logFragment != null) {
                logFragment.refresh();
            }
        } else if (status == BleDeviceManager.ConnectStatus.CONNECTING) {
            setStatus(true, false, R.string.status_connecting,
                    R.color.info_background);
            if (logFragment != null) {
                logFragment.refresh();
            }
        } else if (status == BleDeviceManager.ConnectStatus.CONNECTED) {
            setStatus(true, false, R.string.status_connect_success,
                    R.color.success_background);
            // The success banner disappears after 2000 ms unless a newer status cancels the task
            // through removeCallbacks above.
            handler.postDelayed(connectSuccessTask, 2000);
        } else {
            setStatus(true, false, R.string.status_control_error,
                    R.color.warning_background);
        }
    }

    /**
     * Hides every tab that exists, then shows or creates the one at pos. An existing tab breaks
     * out to the asynchronous commit at the end, and its arguments are not sent again. A new
     * control tab also uses that commit. New log, user and setting tabs use commitNow, are
     * initialised and then return. Returning keeps the same transaction from being committed a
     * second time.
     */
    private void switchFragment(int pos) {
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();

        if (controlFragment != null) {
            transaction.hide(controlFragment);
        }

        if (logFragment != null) {
            transaction.hide(logFragment);
        }

        if (userFragment != null) {
            transaction.hide(userFragment);
        }

        if (settingFragment != null) {
            transaction.hide(settingFragment);
        }

        switch (pos) {
            case 0:
                // Show fragment nếu đã add rồi, nếu chưa thì add
                if (controlFragment != null) {
                    transaction.show(controlFragment);
                    break;
                } else {
                    controlFragment = new ControlFragment();
                    transaction.add(R.id.fragment_container, controlFragment);
                }

                // Arguments are attached before the transaction commits, while the fragment is
                // still only added to the transaction.
                sendArguments(pos);
                transaction.show(controlFragment);
                break;
            case 1:
                if (logFragment != null) {
                    transaction.show(logFragment);
                    break;
                } else {
                    logFragment = new LogFragment();
                    transaction.add(R.id.fragment_container, logFragment);
                }

                sendArguments(pos);
                // commitNow applies the add synchronously before refresh is called on the new tab.
                transaction.commitNow();
                logFragment.refresh();

                // Don't continue
                return;
            case 2:
                if (userFragment != null) {
                    transaction.show(userFragment);
                    break;
                } else {
                    userFragment = new UserFragment();
                    transaction.add(R.id.fragment_container, userFragment);
                }

                sendArguments(pos);
                transaction.commitNow();
                // checkBleVersion runs after userFragment is assigned, so the new tab receives the
                // current version.
                checkBleVersion();
                userFragment.refresh();

                // Don't continue
                return;
            case 3:
                if (settingFragment != null) {
                    transaction.show(settingFragment);
                    break;
                } else {
                    settingFragment = new SettingFragment();
                    transaction.add(R.id.fragment_container, settingFragment);
                }

                sendArguments(pos);
                transaction.commitNow();
                settingFragment.updateUser();
                // A new settings tab has missed earlier status updates, so it is given the cached
                // bleState and the device settings directly.
                settingFragment.updateStatus(bleState);
                settingFragment.setSettings(device.isAuto_lock(), device.isActive_touch(),
                        device.getVolume(), device.getWarning(), device.isPrivate_mode());
                checkBleVersion();

                // Don't continue
                return;
        }

        transaction.commit();
    }

    private void connect(boolean useCache) {
        // useCache is passed through unchanged. The Bluetooth-on callback passes false, and the
        // other callers pass true.
        bleManager.connect(useCache);
    }

    /**
     * Bundles the shared manager, device and account for the tab at pos. The caller must already
     * have assigned that tab's field. A pos outside 0–3 attaches nothing.
     */
    private void sendArguments(int pos) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_BLE_DEVICE_MANAGER", bleManager);
        bundle.putParcelable("EXTRA_DEVICE", device);
        bundle.putParcelable("EXTRA_ACCOUNT", account);

        switch (pos) {
            case 0:
                controlFragment.setArguments(bundle);
                break;
            case 1:
                logFragment.setArguments(bundle);
                break;
            case 2:
                userFragment.setArguments(bundle);
                break;
            case 3:
                settingFragment.setArguments(bundle);
                break;
        }
    }

    private void showControlError(boolean isLowBattery) {
        // This only ever shows the warning. It is cleared by a later status change or by
        // connectSuccessTask.
        if (isLowBattery) {
            setStatus(true, false, R.string.status_control_error,
                    R.color.warning_background);
        }
    }

    private void setupBackButton() {
        this.setToolbarLeftIcon(PageType.BACK);
        // The toolbar's left icon closes this screen.
        this.setToolbarLeftClickListener(view -> finish());
    }

    private void checkKeyAndConnect() {
        Log.d(tag, "connectOnResume: Pre_change_key_time" + device.getPre_change_key_time());
        Log.d(tag, "connectOnResume: Last_change_key_time" + device.getLast_change_key_time());
        // -1 matches the default loadDevice uses when no DEVICE_KEY extra is given. A missing key
        // is checked before mismatched key-change times. Once dialogShown is set, both checks
        // fail, for example with key -1, and the method connects anyway.
        if (device.getKey() == -1 && !dialogShown) {
            showReInputKeyDialog();
        } else if (device.getPre_change_key_time()
                != device.getLast_change_key_time() && !dialogShown) {
            showChangeKeyOnOtherPhoneDialog();
        } else {
            connect(true);
        }
    }

    private void initViews() {
        BottomNavigationView bottomNavigationView = findViewById(R.id.bn_home);
        this.statusLayout = findViewById(R.id.ll_home_status);
        statusText = findViewById(R.id.tv_home_status);
        retryButton = findViewById(R.id.btn_home_retry);

        // The menu is kept so updateMenuItems can toggle items by position.
        menu = bottomNavigationView.getMenu();
        bottomNavigationView.setOnNavigationItemSelectedListener(
                item -> {
                    // Disabled items are refused, so the selection does not change.
                    if (!item.isEnabled()) {
                        return false;
                    }

                    switch (item.getItemId()) {
                        case R.id.action_control:
                            switchFragment(0);
                            break;
                        case R.id.action_log:
                            switchFragment(1);
                            break;
                        case R.id.action_user:
                            // Kiểm tra link thiết bị mới
                            if (bleManager.newDevice
                                    && bleState == BleDeviceManager.ConnectStatus.DISCONNECT) {
                                return false;
                            }
                            // Only admins may open the user page
                            if (!device.isAdmin()) {
                                return false;
                            }

                            switchFragment(2);
                            break;
                        case R.id.action_setting:
                            switchFragment(3);
                            break;
                        default:
                            return false;
                    }

                    // Returning true marks the item as selected. Every false return above leaves
                    // the current tab in place.
                    return true;
                });

        // Retry reconnects with the cached option, as onStart does.
        this.retryButton.setOnClickListener(view -> connect(true));

        BottomNavigationHelper.disableShiftMode(bottomNavigationView);

        initShowListener();
    }

    private void initShowListener() {
        // Shared by three of the key dialogs. The first showing sets the flag, and any later
        // showing of any of them is dismissed immediately.
        showListener = dialog -> {
            if (dialogShown) {
                dialog.dismiss();
            } else {
                dialogShown = true;
            }
        };
    }

    private void showWrongKeyDialog() {
        if (wrongKeyDialog == null) {
            wrongKeyDialog = new CustomDialog.InputDialog(this, R.string.dialog_wrong_key_title);
            // Unlike the other key dialogs, this one clears its field on each show and has no
            // showListener. It can therefore reappear on every auth error.
            wrongKeyDialog.setClearOnShow(true);
            wrongKeyDialog.setMessageRes(R.string.input_re_key_content);

            wrongKeyDialog.addField(R.string.input_key_hint, R.string.input_no_prefill, 6, 6)
                    .setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            wrongKeyDialog.setPositiveButtonRes(R.string.btn_ok, (views, dialog) -> {
                String keyStr = ((EditText)views.get(0)).getText().toString();
                // The typed text is parsed as an int and stored only on the in-memory device
                // before reconnecting.
                int key = Integer.valueOf(keyStr);

                // Update key
                device.setKey(key);
                // Và connect lại
                connect(true);
                dialog.dismiss();
            }).setNegativeButtonRes(R.string.btn_cancel, dialog -> dialog.dismiss());
        }

        wrongKeyDialog.show();
    }

    private void showReInputKeyDialog() {
        if (reInputKeyDialog == null) {
            reInputKeyDialog = new CustomDialog.InputDialog(this, R.string.dialog_re_input_key_title);
            reInputKeyDialog.setMessageRes(R.string.dialog_enter_key_lock_be_used_message);
            reInputKeyDialog.addField(R.string.input_key_hint, R.string.input_no_prefill, 6, 6)
                    .setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            reInputKeyDialog.setPositiveButtonRes(R.string.btn_ok, (views, dialog) -> {
                String keyStr = ((EditText)views.get(0)).getText().toString();
                int key = Integer.valueOf(keyStr);

                // Update key
                device.setKey(key);
                // Và connect lại
                connect(true);
                dialog.dismiss();
            }).setNegativeButtonRes(R.string.btn_cancel, dialog -> {
                // Cancelling closes the screen, because there is no usable key to connect with.
                // The wrong-key dialog cancels without closing.
                dialog.dismiss();
                finish();
            }).setOnShowListener(showListener);
        }

        reInputKeyDialog.show();
    }

    private void showChangeKeyOnOtherPhoneDialog() {
        if (changeKeyOnOtherPhoneDialog == null) {
            // Same flow as the re-input dialog, with a message about the key having been changed
            // on another phone.
            changeKeyOnOtherPhoneDialog = new CustomDialog.InputDialog(this,
                    R.string.dialog_re_input_key_title, R.string.dialog_change_key_on_other_phone_message);
            changeKeyOnOtherPhoneDialog.addField(R.string.input_key_hint, R.string.input_no_prefill, 6, 6)
                    .setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            changeKeyOnOtherPhoneDialog.setPositiveButtonRes(R.string.btn_ok, (views, dialog) -> {
                String keyStr = ((EditText)views.get(0)).getText().toString();
                int key = Integer.valueOf(keyStr);

                // Update key
                device.setKey(key);
                // Và connect lại
                connect(true);
                dialog.dismiss();
            }).setNegativeButtonRes(R.string.btn_cancel, dialog -> {
                dialog.dismiss();
                finish();
            }).setOnShowListener(showListener);
        }

        changeKeyOnOtherPhoneDialog.show();
    }

    private void showChangeKeyDialog() {
        if (changeKeyDialog == null) {
            changeKeyDialog = new CustomDialog.InputDialog(this, R.string.dialog_change_key,
                    R.string.dialog_change_key_first_message);
            // The new key is entered in a numeric password field.
            changeKeyDialog.addPasswordFieldRes(R.string.new_key, R.string.input_no_prefill, 6, 6,
                    InputType.TYPE_CLASS_NUMBER,
                    InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            changeKeyDialog.setPositiveButtonRes(R.string.btn_ok, (views, dialog) -> {
                String newKeyStr = ((EditText) views.get(0)).getText().toString();
                int newKey = Integer.valueOf(newKeyStr);

                // The manager receives both the current key and the new one, and the change is
                // attempted only when the current key is non-zero. The result arrives through
                // onKeyChanged.
                if (device != null && device.getKey() != 0) {
                    this.bleManager.changeKey(device.getKey(), newKey);
                }

                dialog.dismiss();
            }).setNegativeButtonRes(R.string.btn_cancel, dialog -> dialog.dismiss())
                    .setOnShowListener(showListener);
        }

        changeKeyDialog.show();
    }

    private void updateMenuItems() {
        // Items are taken by position 1 to 3 in the bottom-navigation menu.
        MenuItem itemLog = this.menu.getItem(1);
        MenuItem itemUser = this.menu.getItem(2);
        MenuItem itemSetting = this.menu.getItem(3);

        // For a new device, all three items are disabled. Otherwise log and settings are enabled,
        // and the user page is enabled only for admins.
        if (this.bleManager.newDevice) {
            // A new device keeps the log, user and setting pages disabled
            itemLog.setEnabled(false);
            itemUser.setEnabled(false);
            itemSetting.setEnabled(false);
        } else {
            if (!device.isAdmin()) {
                itemLog.setEnabled(true);
                itemUser.setEnabled(false);
            } else {
                itemLog.setEnabled(true);
                itemUser.setEnabled(true);
            }

            itemSetting.setEnabled(true);
        }
    }

    private void checkBleVersion() {
        // Without a stored version nothing is pushed. Tabs not yet created get the version when
        // switchFragment creates them.
        if (this.device.getBle_version() != null) {
            Version version = new Version(this.device.getBle_version());
            Log.d(tag, "checkBleVersion: version= " + version.toString());
            if (settingFragment != null) {
                settingFragment.removePrivateModeItem(version, this.device.isAdmin());
            }

            if (userFragment != null) {
                userFragment.updateVersion(version, this.device.isAdmin());
            }
        }
    }

    private void loadDevice() {
        Intent intent = getIntent();
        // The launching intent supplies the MAC address that identifies the device, plus the
        // details used only when building a new device.
        String deviceName = intent.getStringExtra("DEVICE_NAME");
        String deviceMac = intent.getStringExtra("DEVICE_ADDRESS");
        int deviceAvatar = intent.getIntExtra("DEVICE_AVATAR", 0);
        int deviceKey = intent.getIntExtra("DEVICE_KEY", -1);

        boolean newDevice = intent.getBooleanExtra("DEVICE_NEW", false);
        // A new device is built from the intent extras. An existing one is looked up by account id
        // and MAC address.
        if (newDevice) {
            this.device = new Device(this.account.getAccount_id(), deviceMac, deviceAvatar, deviceName,
                    deviceKey, "-", null, false);
        } else {
            this.device = DeviceDao.getInstance().findByAccountAndDevice(this.account.getAccount_id(),
                    deviceMac);
        }
    }
}
