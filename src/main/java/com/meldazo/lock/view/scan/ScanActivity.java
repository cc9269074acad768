/*
 * Runs a Bluetooth scan while the screen is in the foreground and reacts to each lock BleScanner
 * reports. In normal mode each new lock is kept in devices and, in the same order, as a text row
 * in adapter; a tap opens the key dialog and then openHome. In sharing mode nothing is listed: the
 * lock whose MAC matches the invitation is opened straight away with the invitation's key.
 * Scanning starts in onResume and stops in onPause, on a scan failure and before leaving for
 * HomeActivity.
 */
package com.meldazo.lock.view.scan;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meldazo.lock.R;
import com.meldazo.lock.ble.BleScanner;
import com.meldazo.lock.constants.PageType;
import com.meldazo.lock.dao.DeviceDao;
import com.meldazo.lock.model.social_share.SharingData;
import com.meldazo.lock.util.ViewAnimationUtil;
import com.meldazo.lock.view.activity.BaseActivity;
import com.meldazo.lock.view.custom.BluetoothScanView;
import com.meldazo.lock.view.custom.CustomDialog;
import com.meldazo.lock.view.main.HomeActivity;
import com.meldazo.lock.view.manage.DeviceGridAdapter;
import com.polidea.rxandroidble.RxBleDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for locks and lists them; the chosen lock's key is asked for, then HomeActivity registers
 * it. With "SHARE_DATA" only the invitation's lock is looked for, and its key is used.
 */
public class ScanActivity extends BaseActivity implements BleScanner.ScanCallback {
    private BluetoothScanView scanView;
    private TextView statusText;
    private ListView deviceList;
    private ArrayAdapter<String> adapter;
    /**
     * Parallel to adapter's rows: each row was added together with the device at the same index,
     * which the item click relies on.
     */
    private List<RxBleDevice> devices = new ArrayList<>();
    private SharingData sharingData;

    private void setupToolbar() {
        setToolbarTitleRes(R.string.activity_scan_title);
        setToolbarLeftIcon(PageType.BACK);
        setToolbarLeftClickListener(view -> finish());
    }

    private void setupViews() {
        scanView = findViewById(R.id.bsv_scan);
        statusText = findViewById(R.id.tv_scan_status);
        deviceList = findViewById(R.id.lv_scan_devices);
        adapter = new ArrayAdapter<>(this, R.layout.item_scan_device, new ArrayList<>());
        deviceList.setAdapter(adapter);
        deviceList.setOnItemClickListener((parent, view, position, id) -> showKeyDialog(devices.get(position)));
        // A tap on the indicator scans again, e.g. after turning Bluetooth on.
        scanView.setOnClickListener(view -> startScan());
    }

    private void startScan() {
        // Guards against a second start, e.g. a tap on the indicator while the scan from onResume
        // is still running.
        if (scanView.isScanning()) return;
        statusText.setText(R.string.scan_searching);
        scanView.startScan();
        BleScanner.getInstance().startScan(this);
    }

    private void stopScan() {
        BleScanner.getInstance().stopScan();
        scanView.stopScan();
    }

    @Override
    public void onDeviceFound(RxBleDevice device, int rssi) {
        if (sharingData != null) {
            // MAC addresses are compared ignoring case, so the invitation's ID matches in either
            // upper or lower case.
            if (device.getMacAddress().equalsIgnoreCase(sharingData.getDeviceId())) {
                openHome(device, Integer.valueOf(sharingData.getKey()));
            }
            // In sharing mode every other lock is ignored and never listed.
            return;
        }
        // BleScanner reports a lock again when its signal changes; it is listed once.
        for (RxBleDevice known : devices) {
            if (known.getMacAddress().equals(device.getMacAddress())) return;
        }
        // Checked before the add, so the animation runs for the first lock only.
        if (devices.isEmpty()) {
            // The first lock makes room for the list under the indicator.
            ViewAnimationUtil.shrinkView(scanView, 300, 0.4f, null);
            deviceList.setVisibility(View.VISIBLE);
            ViewAnimationUtil.fadeIn(deviceList, 300, null);
        }
        devices.add(device);
        // Each row shows the name and, on a second line, the MAC address.
        adapter.add(device.getName() + "\n" + device.getMacAddress());
        statusText.setText(R.string.scan_choose_lock);
    }

    @Override
    public void onScanFailed(String message) {
        // Stopping lets a tap on the indicator start a new scan.
        stopScan();
        statusText.setText(message);
    }

    private void showKeyDialog(RxBleDevice device) {
        CustomDialog.InputDialog dialog = new CustomDialog.InputDialog(this, R.string.scan_key_title);
        dialog.setMessageRes(R.string.scan_key_message);
        // Number-only keyboard with the signed flag; the field's text becomes the key in the OK
        // handler.
        dialog.addField(R.string.input_key_hint, R.string.input_no_prefill, 6, 6)
                .setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        dialog.setPositiveButtonRes(R.string.btn_ok, (views, d) -> {
            int key = Integer.valueOf(((EditText) views.get(0)).getText().toString());
            d.dismiss();
            openHome(device, key);
        }).setNegativeButtonRes(R.string.btn_cancel, d -> d.dismiss()).show();
    }

    /**
     * HomeActivity builds the new device from these extras and registers it on the lock. An
     * avatar of 0 (none free) is given one by the device grid.
     */
    private void openHome(RxBleDevice device, int key) {
        // Ends the scan and the indicator before the next screen opens.
        stopScan();
        // The free avatar is chosen among the devices already saved for the signed-in account.
        int avatar = DeviceGridAdapter.findFreeAvatar(
                DeviceDao.getInstance().findByAccountId(getAccount().getAccount_id()));
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("DEVICE_NAME", device.getName());
        intent.putExtra("DEVICE_ADDRESS", device.getMacAddress());
        // Math.max turns any negative result into 0, e.g. -1 becomes 0.
        intent.putExtra("DEVICE_AVATAR", Math.max(avatar, 0));
        intent.putExtra("DEVICE_KEY", key);
        intent.putExtra("DEVICE_NEW", true);
        startActivity(intent);
        // Finishing removes the scan screen, so Back from HomeActivity does not return here.
        finish();
    }

    /*======================================LIFE CYCLE==================================*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        // Null unless the screen was opened for an invitation; onDeviceFound treats null as normal
        // mode.
        sharingData = (SharingData) getIntent().getSerializableExtra("SHARE_DATA");
        setupToolbar();
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanning restarts on every return to the foreground and is paired with stopScan in
        // onPause.
        startScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopScan();
    }
}
