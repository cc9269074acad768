/*
 * Lists the signed-in account's devices and keeps the local database in step with Firebase.
 * onCreate sends a user without an account back to the splash screen; otherwise it may jump
 * straight to a shared or last-used device. onStart builds the toolbar and grid once and on later
 * starts only reloads the list and avatar. The adapter is created in a posted task that then
 * starts the sync, whose add and remove callbacks merge remote devices into DeviceDao and redraw
 * through refreshDeviceList. Grid callbacks and results from the picture and account screens
 * update or delete devices.
 */
package com.meldazo.lock.view.manage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.widget.GridView;

import com.activeandroid.ActiveAndroid;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.meldazo.lock.R;
import com.meldazo.lock.constants.PageType;
import com.meldazo.lock.dao.ActionLogDao;
import com.meldazo.lock.dao.DeviceDao;
import com.meldazo.lock.dao.SharingDataHolder;
import com.meldazo.lock.dao.UserDao;
import com.meldazo.lock.firebase.FirebaseSyncManager;
import com.meldazo.lock.model.Account;
import com.meldazo.lock.model.ActionLog;
import com.meldazo.lock.model.Device;
import com.meldazo.lock.model.User;
import com.meldazo.lock.model.social_share.SharingData;
import com.meldazo.lock.util.CurrentDeviceStore;
import com.meldazo.lock.view.activity.BaseActivity;
import com.meldazo.lock.view.auth.login.LoginActivity;
import com.meldazo.lock.view.main.HomeActivity;
import com.meldazo.lock.view.profile.AccountActivity;
import com.meldazo.lock.view.scan.ScanActivity;
import com.meldazo.lock.view.splash.SplashActivity;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DevicesActivity extends BaseActivity implements DeviceGridAdapter
        .DeviceActionListener {
    private DeviceGridAdapter adapter;
    /**
     * True until the first onStart that is not skipped builds the toolbar and grid; later starts
     * only refresh.
     */
    private boolean firstStart = true;
    private Account account;
    /**
     * Set when onCreate opens another screen, so the next onStart returns at once; onStart clears
     * it, so the following start builds the screen.
     */
    private boolean navigatedToHome = false;
    private List<Device> devices = new ArrayList<>();

    /**
     * An empty list gives false. Otherwise a true or absent LOGIN extra gives true. With LOGIN
     * false, the result is true only when the Firebase token is non-null and differs from the one
     * stored under TOKEN; the new token is saved first, so the same token does not trigger again.
     */
    private boolean needsTokenSync(List<Device> devices) {
        if (devices.size() > 0) {
            boolean loggedIn = getIntent().getBooleanExtra("LOGIN", true);
            if (loggedIn) return true;
            String old = firebaseHelper.getPreferences().getString("TOKEN", "");
            String current = FirebaseInstanceId.getInstance().getToken();

            if (!old.equals(current) && current != null) {
                SharedPreferences.Editor editor = firebaseHelper.getPreferences().edit();
                editor.putString("TOKEN", current);
                editor.commit();
                return true;
            }
        }
        return false;
    }

    /**
     * An unknown device is stored under this account. A known one is overwritten only when the
     * remote modified_at is later, so local 500 and remote 500 change nothing. The list is redrawn
     * in every case.
     */
    private void mergeDevice(Device remoteDevice) {
        Device localDevice = DeviceDao.getInstance().findByAccountAndDevice(account.getAccount_id
                (), remoteDevice.getDevice_id());
        if (localDevice == null) {
            remoteDevice.setAccount_id(account.getAccount_id());
            DeviceDao.getInstance().saveDeviceWithSync(remoteDevice, false);
        } else if (remoteDevice.getModified_at() > localDevice.getModified_at()) {
            localDevice.copy(remoteDevice);
            DeviceDao.getInstance().saveDeviceWithSync(localDevice, false);
        }
        refreshDeviceList();
    }

    private void deleteRemovedDevice(Device remoteDevice) {
        Device localDevice = DeviceDao.getInstance().findByAccountAndDevice(account.getAccount_id
                (), remoteDevice.getDevice_id());
        // Deletes only when the remote record was created no earlier than the local one: local
        // created_at 200 with remote 100 keeps the device.
        if (localDevice != null && remoteDevice.getCreated_at() >= localDevice.getCreated_at()) {
            DeviceDao.getInstance().deleteDeviceWithSync(localDevice, false);
        }
        refreshDeviceList();
    }

    /**
     * Pending share data is cleared from the holder so it is handled once. The shared device opens
     * in HomeActivity if this account has it, and goes to ScanActivity for registration otherwise.
     * Without share data, the default device from CurrentDeviceStore opens if it belongs to this
     * account. Each path that starts a screen sets navigatedToHome.
     */
    private void openSharedOrLastDevice() {
        SharingData sharingData = SharingDataHolder.getInstance().getSharingData();
        Log.d(tag, "retrieveDataAndUpdate: " + sharingData);
        if (sharingData != null) {
            navigatedToHome = true;
            SharingDataHolder.getInstance().setSharingData(null);

            boolean openedHome = false;
            Device device = DeviceDao.getInstance().findByAccountAndDevice(account.getAccount_id(),
                    sharingData.getDeviceId());
            if (device != null) {
                openedHome = true;
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("DEVICE_NAME", device.getDevice_name());
                intent.putExtra("DEVICE_ADDRESS", device.getDevice_id());
                intent.putExtra("DEVICE_KEY", device.getKey());
                intent.putExtra("DEVICE_NEW", false);
                startActivity(intent);
            }

            if (!openedHome) {
                // Open the scan screen to register the shared device
                Intent intent = new Intent(this, ScanActivity.class);
                intent.putExtra("SHARE_DATA", sharingData);
                startActivity(intent);
            }
        } else {
            String deviceId = CurrentDeviceStore.getInstance(this).getDefaultDeviceId();
            if (deviceId != null) {
                Device device = DeviceDao.getInstance().findByAccountAndDevice(account.getAccount_id(), deviceId);
                if (device != null) {
                    navigatedToHome = true;
                    Intent intent = new Intent(this, HomeActivity.class);
                    intent.putExtra("DEVICE_NAME", device.getDevice_name());
                    intent.putExtra("DEVICE_ADDRESS", device.getDevice_id());
                    intent.putExtra("DEVICE_KEY", device.getKey());
                    intent.putExtra("DEVICE_NEW", false);
                    startActivity(intent);
                }
            }
        }
    }

    private void setupToolbar() {
        setToolbarTitleRes(R.string.activity_devices_title);
        setToolbarLeftIcon(PageType.IMAGE);
        setToolbarLeftClickListener(view -> {
            Intent intent = new Intent(DevicesActivity.this, AccountActivity.class);
            startActivityForResult(intent, 0);
        });
    }

    private void setupGridView() {
        GridView gridView = (GridView) findViewById(R.id.gv_device_list);
        // startFirebaseSync must run after the adapter exists, because its first step,
        // refreshDeviceList, writes into the adapter.
        gridView.post(() -> {
            adapter = new DeviceGridAdapter(DevicesActivity.this);
            gridView.setAdapter(adapter);
            startFirebaseSync();
        });
    }

    private void loadAvatar() {
        // Waits for the toolbar icon's queue. Without a Firebase user the icon is unchanged;
        // otherwise the photo is center-cropped and drawn as a circle.
        toolbarLeftIcon.post(() -> {
            FirebaseUser firebaseUser = firebaseHelper.getCurrentUser();
            if (firebaseUser != null) {
                Uri avatarUri = firebaseUser.getPhotoUrl();
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.ic_avatar)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(DevicesActivity.this)
                        .asBitmap()
                        .apply(options)
                        .load(avatarUri)
                        .into(new BitmapImageViewTarget(toolbarLeftIcon) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory
                                        .create(getResources(), resource);
                                drawable.setCircular(true);
                                toolbarLeftIcon.setImageDrawable(drawable);
                            }
                        });
            }
        });
    }

    private void refreshDeviceList() {
        devices = DeviceDao.getInstance().findByAccountId(account.getAccount_id());
        String selected = CurrentDeviceStore.getInstance(this).getDefaultDeviceId();

        // Place current device at first
        Collections.sort(devices, (a, b) -> {
            if (a.getDevice_id().equals(selected)) return -1;
            if (b.getDevice_id().equals(selected)) return 1;
            return a.getDevice_name().compareTo(b.getDevice_name());
        });
        adapter.setDevices(devices);
    }

    private void startFirebaseSync() {
        refreshDeviceList();

        // Subscribes devices only when needsTokenSync agrees.
        if (needsTokenSync(devices)) {
            FirebaseSyncManager.getInstance().subscribeDevices(devices);
        }

        FirebaseSyncManager.getInstance().startSyncDeviceData(account.getAccount_id(), new FirebaseSyncManager.DeviceListener() {
            @Override
            public void onDevicesLoaded() {
            }

            @Override
            public void onDeviceAdded(Device device) {
                mergeDevice(device);
            }

            @Override
            public void onDeviceRemoved(Device device) {
                deleteRemovedDevice(device);
            }
        });

        List<ActionLog> actionLogs = ActionLogDao.getInstance().findDistinctByUser();
        // Starts account sync for each user id in the action log and user tables; an id present in
        // both is passed twice.
        for (ActionLog actionLog : actionLogs) {
            FirebaseSyncManager.getInstance().startSyncAccountData(actionLog.getUser_id());
        }

        List<User> users = UserDao.getInstance().findDistinctUsers();
        for (User user : users) {
            FirebaseSyncManager.getInstance().startSyncAccountData(user.getUser_id());
        }
    }

    @Override
    public void onOpenDevice(Device device) {
        DeviceDao.getInstance().saveDevice(device);
    }

    @Override
    public void onDeviceChangePicture(Device device) {
        Intent intent = new Intent(this, DeviceChangePictureActivity.class);
        intent.putExtra("DEVICE_AVATAR", device.getDevice_avatar());
        // The grid position comes back in the result so onActivityResult can update the same tile.
        intent.putExtra("DEVICE_POSITION", adapter.indexOfDevice(device));
        startActivityForResult(intent, 1);
    }

    @Override
    public void onRemoveDevice(Device device) {
        DeviceDao.getInstance().deleteDevice(device);
        // Looks up the position in the adapter, which still holds the device after the database
        // delete.
        adapter.removeAt(adapter.indexOfDevice(device));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(tag, "onActivityResult: requestCode " + requestCode +
                " resultCode " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the account screen: result 1 clears this task's activities and opens login;
        // result 2 and other codes change nothing.
        if (requestCode == 0) {
            switch (resultCode) {
                case 1:
                    finishAffinity();
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    break;
                case 2:
                    break;
            }
        } else if (requestCode == 1) {
            try {
                int ava = data.getIntExtra("DEVICE_AVATAR", 0);
                int position = data.getIntExtra("DEVICE_POSITION", 0);
                if (ava != 0) {
                    adapter.setDeviceAvatar(position, ava);
                    Device device = adapter.getDevice(position);
                    DeviceDao.getInstance().saveDevice(device);
                }
            } catch (Exception e) {
            }
        }
    }
    /*======================================LIFE CYCLE==================================*/

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the listeners started in startFirebaseSync.
        FirebaseSyncManager.getInstance().stopSyncDeviceData();
        FirebaseSyncManager.getInstance().stopAccountSync();
    }

    private String initialSetting;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices);
        account = getAccount();
        initialSetting = getLanguageCode();
        // Without an account the splash screen replaces the whole task, and the return skips
        // database setup and device navigation.
        if (account == null) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }
        ActiveAndroid.initialize(this);
        openSharedOrLastDevice();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Skips one start after onCreate has opened another screen, so the grid and sync are set
        // up when the user comes back.
        if (navigatedToHome) {
            navigatedToHome = false;
            return;
        }
        if (firstStart) {
            setupToolbar();
            setupGridView();
            loadAvatar();
            firstStart = false;
        } else {
            refreshDeviceList();
            loadAvatar();
        }
        // If the language code changed since onCreate, the activity is rebuilt so its resources
        // load in the new language.
        if (!initialSetting.equals(getLanguageCode())) {
            recreate();
        }
    }
}
