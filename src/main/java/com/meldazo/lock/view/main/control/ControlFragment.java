/*
 * Drives the lock control screen: a lock button that toggles the lock over BLE, a horizontal
 * battery list and a shortcut to a linked lock. onCreate reads the BLE manager, device and account
 * from the arguments, and onCreateView binds the views and applies the stored lock status.
 * onResume then pushes the device's battery reading and linked lock into those views, so they must
 * already exist. A ready flag, cleared on every status change and set again a second later for
 * LOCK or UNLOCK, throttles toggle requests. Battery values use -1 for a missing source, and the
 * fragment's batteries list is the very list object the adapter holds.
 */
package com.meldazo.lock.view.main.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meldazo.lock.R;
import com.meldazo.lock.ble.BleDeviceManager;
import com.meldazo.lock.dao.DeviceDao;
import com.meldazo.lock.firebase.FirebaseSyncManager;
import com.meldazo.lock.model.Account;
import com.meldazo.lock.model.Device;
import com.meldazo.lock.constants.LockState;
import com.meldazo.lock.view.custom.CustomDialog;
import com.meldazo.lock.view.custom.LockControlView;
import com.meldazo.lock.view.custom.SquareImageView;
import com.meldazo.lock.view.main.BaseFragment;
import com.meldazo.lock.view.main.HomeActivity;
import com.meldazo.lock.view.manage.AvatarGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class ControlFragment extends BaseFragment {

    private View rootView;
    private LockControlView lockControl;
    /**
     * True only while a toggle request may be sent; onLockClicked clears it and setLockStatus sets
     * it again after a delay.
     */
    private boolean ready = true;
    private LockState lockStatus = LockState.DISCONNECT;
    private Handler handler = new Handler();
    private CustomDialog.SingleButtonDialog lowBatteryDialog;
    /**
     * Set once when the alert is scheduled and never reset in this class, so each fragment
     * instance shows the alert at most once.
     */
    private boolean lowBatteryShown = false;

    private BatteryListAdapter batteryAdapter;
    private List<BatteryListAdapter.BatteryItem> batteries = new ArrayList<>();

    /**
     * -1 marks a power source with no reading, which keeps it out of the list; showLowBatteryAlert
     * also reads mainPower.
     */
    private int mainPower = -1;
    private int subPower = -1;
    private int keypadPower = -1;

    /**
     * Clears the shared list, then adds main, sub and keypad in that order, so the first present
     * one becomes the adapter's header. For example, main 50, sub -1 and keypad 30 give two rows,
     * with main as the header and keypad below it.
     */
    private void refreshBatteries(int mainPower, int subPower, int keypadPower) {
        batteries.clear();
        this.mainPower = mainPower;
        this.subPower = subPower;
        this.keypadPower = keypadPower;
        if ( mainPower != -1 ) {
            batteries.add(new BatteryListAdapter.BatteryItem(getString(R.string.fragment_control_bottom_main_power), mainPower));
        }
        if ( subPower != -1 ) {
            batteries.add(new BatteryListAdapter.BatteryItem(getString(R.string.fragment_control_bottom_sub_power), subPower));
        }
        if ( keypadPower != -1 ) {
            batteries.add(new BatteryListAdapter.BatteryItem(getString(R.string.fragment_control_bottom_keypad_power), keypadPower));
        }
        // The list was changed in place, so the adapter has to be told to collapse the rows and
        // redraw.
        batteryAdapter.updateItems(batteries);
    }

    private void bindViews() {
        lockControl = rootView.findViewById(R.id.lcv_fragment_control_lock);

        linkLockBorder = rootView.findViewById(R.id.rl_fragment_control_battery_link_lock_border);
        linkLockButton = rootView.findViewById(R.id.rl_fragment_control_battery_link_lock);

        RecyclerView recycler = rootView.findViewById(R.id.rc_fragment_control_bottom_battery);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter receives this field's list itself, so clearing or filling it changes what
        // the adapter holds.
        batteryAdapter = new BatteryListAdapter(getActivity(), batteries);
        recycler.setAdapter(batteryAdapter);

        linkLockImage = rootView.findViewById(R.id.iv_fragment_control_link_lock);
    }

    private RelativeLayout linkLockBorder;
    private RelativeLayout linkLockButton;
    private SquareImageView linkLockImage;

    @Override
    public void onResume() {
        super.onResume();
        // The device's battery is passed as main power, while sub and keypad keep the values
        // already stored.
        updateBatteryState(device.getBattery(), device.isBattery_always_show(), device.getBattery_threshold_alert());
        setDevice(device, account);
    }

    private void loadArguments() {
        if (getArguments() != null) {
            bleManager = getArguments().getParcelable("EXTRA_BLE_DEVICE_MANAGER");
            device = getArguments().getParcelable("EXTRA_DEVICE");
            account = getArguments().getParcelable("EXTRA_ACCOUNT");
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_control, container, false);

        bindViews();

        // Acts only when a linked lock was found, opening HomeActivity for that device and
        // finishing the current activity.
        linkLockButton.setOnClickListener(view -> {
            if (linkLock != null) {
                // Go to HomeActivity
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                intent.putExtra("DEVICE_NAME", linkLock.getDevice_name());
                intent.putExtra("DEVICE_ADDRESS", linkLock.getDevice_id());
                intent.putExtra("DEVICE_KEY", linkLock.getKey());
                intent.putExtra("DEVICE_NEW", false);
                startActivity(intent);
                getActivity().finish();
            }
        });

        // update lock status
        setLockStatus(lockStatus);

        // register lock control button
        lockControl.setOnClickListener(view -> {
            onLockClicked();
        });

        return rootView;
    }

    private BleDeviceManager bleManager;
    private Device device;
    private Account account;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseSyncManager.getInstance().logScreenView(getActivity(), getClass().getSimpleName());
        loadArguments();
    }

    private void onLockClicked() {

        // if connected, allowed to click
        if (bleManager.isConnected()) {
            // A request is sent only when ready and the control shows LOCK or UNLOCK, and clearing
            // ready blocks repeated taps until the next status arrives.
            if (ready && (lockControl.getStatus() == LockState.LOCK || lockControl.getStatus() == LockState.UNLOCK)) {
                ready = false;
                bleManager.toggleLock();
            }
        }
        // if had error, retry
        else {
            // Any state other than connected triggers a reconnect with argument true.
            bleManager.connect(true);
        }
    }

    private Device linkLock;

    // ============================================================== //
    //  LOGIC CODE
    // ============================================================== //

    public void setLockStatus(LockState status) {
        lockStatus = status;
        // ready is cleared for every status, but it is set again only for LOCK or UNLOCK once the
        // control exists, so other states leave the button blocked.
        ready = false;
        if (lockControl != null) {

            if (lockStatus == LockState.LOCK || lockStatus == LockState.UNLOCK) {
                // After 1000 ms, taps on the button are accepted again.
                new Handler().postDelayed(() -> ready = true, 1000);
            }

            lockControl.setStatus(lockStatus);
        }
    }

    public void setDevice(Device device, Account account) {
        this.device = device;
        this.account = account;

        // show link lock
        updateLinkLock();
    }

    private void updateLinkLock() {

        // Looks the linked lock up by this device's account and the stored link id, and gets null
        // when there is no id or no match.
        linkLock = device.getLink_lock_device_id() != null ?
                DeviceDao.getInstance().findByAccountAndDevice(device.getAccount_id(), device.getLink_lock_device_id()) : null;

        if (linkLock == null) {
            // INVISIBLE hides the shortcut but keeps its space in the layout.
            linkLockBorder.setVisibility(View.INVISIBLE);
        } else {
            linkLockBorder.setVisibility(View.VISIBLE);
            linkLockImage.setImageResource(AvatarGridAdapter.getAvatarResource(linkLock.getDevice_avatar()));
            Log.d(TAG, "updateLinkLock: " + linkLock.getDevice_avatar());
        }
    }

    private void clearBatteries() {
        // Clearing this list also empties the adapter's list, since both are the same object.
        // mainPower keeps its last value.
        batteries.clear();
        batteryAdapter.updateItems(batteries);
    }

    public void showLowBatteryAlert(boolean remote) {
        // Runs only for a main power reading between 0 and 10, so 8 triggers it while -1 (no
        // reading) and 11 do not.
        if (!lowBatteryShown && mainPower >= 0 && mainPower <= 10) {
            lowBatteryShown = true;
            // Remote readings wait 5000 ms before the dialog shows, and local ones show it at
            // once.
            handler.postDelayed(() -> {
                // The fragment may have been detached during the delay, and then there is no
                // activity for the dialog.
                if (getActivity() == null) {
                    return;
                }
                // Main power
                lowBatteryDialog = new CustomDialog.SingleButtonDialog(getActivity(),
                        getString(R.string.dialog_battery_low_title),
                        mainPower + getString(R.string.battery_low_content))
                        .setPositiveButtonRes(R.string.btn_ok, dialog -> {
                            dialog.dismiss();
                        });
                lowBatteryDialog.show();
            }, remote ? 5000 : 0);
        }
    }

    public void updateBatteryState(int battery, boolean alwayShow, int threshold) {
        // With battery 15, threshold 20 and alwayShow false, 15 <= 20 shows the main power row;
        // with battery 50 the list is cleared instead.
        if (alwayShow || battery <= threshold) {
            refreshBatteries(battery, subPower, keypadPower);
        } else {
            clearBatteries();
        }
    }
}
