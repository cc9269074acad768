/*
 * Shows and edits the settings of one lock device as a RecyclerView list whose rows are built from
 * a parallel list of localized titles, so a row is located by finding its title's index. Arguments
 * supply the BLE manager, device and account in onCreate, onCreateView builds the rows and fills
 * them, and onResume pushes the device's stored options in and reapplies the connection state.
 * Switches and dialogs send option changes to the BLE manager rather than changing the local
 * fields, which change only through setSettings. Renames and link-lock choices are reported to the
 * host activity through SettingListener.
 */
package com.meldazo.lock.view.main.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.meldazo.lock.R;
import com.meldazo.lock.ble.BleDeviceManager;
import com.meldazo.lock.dao.ActionLogDao;
import com.meldazo.lock.dao.DeviceDao;
import com.meldazo.lock.dao.UserDao;
import com.meldazo.lock.firebase.FirebaseSyncManager;
import com.meldazo.lock.model.Account;
import com.meldazo.lock.model.Device;
import com.meldazo.lock.model.User;
import com.meldazo.lock.model.item.ActionItem;
import com.meldazo.lock.model.item.ActionWithStatusItem;
import com.meldazo.lock.model.item.DeleteItem;
import com.meldazo.lock.model.item.InfoItem;
import com.meldazo.lock.model.item.SectionItem;
import com.meldazo.lock.model.item.SettingItem;
import com.meldazo.lock.model.item.SwitchItem;
import com.meldazo.lock.util.version.AppVersion;
import com.meldazo.lock.util.version.Version;
import com.meldazo.lock.view.custom.CustomDialog;
import com.meldazo.lock.view.main.BaseFragment;
import com.meldazo.lock.view.main.control.LinkLockAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingFragment extends BaseFragment {
    private View rootView;

    /**
     * Row views and the dialogs below are all created lazily on first use and then reused.
     */
    private RecyclerView recyclerView;
    private SettingAdapter adapter;
    /**
     * Items and titles must stay in the same order, because indexOfTitle looks up a title and that
     * index is then used directly in items.
     */
    private List<SettingItem> items = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private CustomDialog.InputDialog nameDialog;
    private CustomDialog.ListDialog warningDialog;
    private CustomDialog.ListDialog volumeDialog;
    private CustomDialog.InputDialog changeKeyDialog;
    private CustomDialog.InputDialog keypadDialog;
    private TextView keypadIdText;
    private CustomDialog.TwoButtonDialog removeDialog;
    private CustomDialog.InputDialog linkDialog;
    private LinkLockAdapter linkAdapter;
    private BleDeviceManager bleManager;
    private Device device;
    private Account account;
    private User user;
    private SettingListener listener;

    /**
     * Last known lock options, used to fill rows and to resend the unchanged options when one
     * option is edited.
     */
    private boolean autoLock = true;
    private boolean privateMode;
    private boolean activeTouch = true;
    private int volume = 1;
    private int warning = 1;
    private List<Device> linkCandidates = new ArrayList<>();
    private Device linkedDevice;
    /**
     * Starts as DISCONNECT, so the first updateStatus(DISCONNECT) from onResume takes the
     * unchanged-state branch and disables the rows.
     */
    private BleDeviceManager.ConnectStatus connectionState = BleDeviceManager.ConnectStatus.DISCONNECT;

    /**
     * Drops the first entry whose id matches the current device, so a lock cannot be offered as
     * its own link; the passed list itself is changed and returned.
     */
    private List<Device> removeSelf(List<Device> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getDevice_id().equals(device.getDevice_id())) {
                list.remove(i);
                return list;
            }
        }
        return list;
    }

    /**
     * A null item clears the link; the id is set on the device object only, and any saving is left
     * to the listener.
     */
    private void setLinkLockDevice(Device item) {
        device.setLink_lock_device_id(item == null ? null : item.getDevice_id());
        listener.onLinkLockSelected(item);
    }

    private void setItemsEnabled(boolean enabled) {
        // Rows do not exist before onCreateView, so calls that come earlier do nothing.
        if (items.size() <= 0 || titles.size() <= 0) {
            return;
        }
        items.get(indexOfTitle(R.string.btn_change_device_key)).setEnabled(enabled);
        items.get(indexOfTitle(R.string.btn_auto_lock)).setEnabled(enabled);
        items.get(indexOfTitle(R.string.btn_warning)).setEnabled(enabled);
        items.get(indexOfTitle(R.string.btn_volume)).setEnabled(enabled);
        // The private mode row may have been removed by removePrivateModeItem, so its index can be
        // -1.
        if (indexOfTitle(R.string.btn_private_mode) != -1)
            items.get(indexOfTitle(R.string.btn_private_mode)).setEnabled(enabled);
        // Only rows tied to the lock's options are toggled here; the info, link and remove rows
        // stay as built.
        adapter.notifyDataSetChanged();
    }

    private void findViews() {
        recyclerView = rootView.findViewById(R.id.rc_setting);
    }

    private void setupList() {
        titles = buildTitles();
        items = buildItems();
        adapter = new SettingAdapter(getActivity(), items);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * The order here defines the row order and must match the order in which buildItems adds rows.
     */
    private List<String> buildTitles() {
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.section_device));
        titles.add(getString(R.string.btn_change_device_key));
        titles.add(getString(R.string.btn_auto_lock));
        titles.add(getString(R.string.btn_warning));
        titles.add(getString(R.string.btn_volume));
        titles.add(getString(R.string.btn_private_mode));
        titles.add(getString(R.string.btn_link_lock));
        titles.add(getString(R.string.btn_auto_unlock));
        titles.add(getString(R.string.section_info));
        titles.add(getString(R.string.btn_change_device_name));
        titles.add(getString(R.string.btn_build_name));
        titles.add(getString(R.string.btn_keypad_id));
        titles.add(getString(R.string.btn_serial));
        titles.add(getString(R.string.btn_version));
        titles.add(getString(R.string.section_remove));
        return titles;
    }

    private List<SettingItem> buildItems() {
        List<SettingItem> items = new ArrayList<>();
        items.add(new SectionItem(titles.get(indexOfTitle(R.string.section_device)), true));
        items.add(new ActionItem(titles.get(indexOfTitle(R.string.btn_change_device_key)), true)
                .setClickListener((item, view) -> showChangeKeyDialog()));
        // Switches pass the new value with the other current options to the lock; the local field
        // changes only when setSettings is called.
        items.add(new SwitchItem(titles.get(indexOfTitle(R.string.btn_auto_lock)), true, true)
                .setCheckedChangeListener((item, view, button, checked) ->
                        setLockOptions(checked, activeTouch, volume, warning, privateMode)));
        items.add(new ActionWithStatusItem(titles.get(indexOfTitle(R.string.btn_warning)), true, "")
                .setClickListener((item, view) -> showWarningDialog()));
        items.add(new ActionWithStatusItem(titles.get(indexOfTitle(R.string.btn_volume)), true, "")
                .setClickListener((item, view) -> showVolumeDialog()));
        items.add(new SwitchItem(titles.get(indexOfTitle(R.string.btn_private_mode)), true, true)
                .setCheckedChangeListener((item, view, button, checked) ->
                        setLockOptions(autoLock, activeTouch, volume, warning, checked)));
        items.add(new ActionItem(titles.get(indexOfTitle(R.string.btn_link_lock)), true)
                .setClickListener((item, view) -> showLinkLockDialog()));
        items.add(new ActionItem(titles.get(indexOfTitle(R.string.btn_auto_unlock)), true).setClickListener((item, view) -> startActivity(new Intent(getActivity(),
                AutoUnlockSettingActivity.class).putExtra("DEVICE_ID", device.getDevice_id()).putExtra("ACCOUNT_ID", account.getAccount_id()))));
        items.add(new SectionItem(titles.get(indexOfTitle(R.string.section_info)), true));
        items.add(new ActionItem(titles.get(indexOfTitle(R.string.btn_change_device_name)), true)
                .setClickListener((item, view) -> showNameDialog()));
        // Info rows are built with an empty value and filled by refreshItems through setBuildName,
        // setSerialNumber and setVersion.
        items.add(new InfoItem(titles.get(indexOfTitle(R.string.btn_build_name)), false, ""));
        items.add(new ActionWithStatusItem(titles.get(indexOfTitle(R.string.btn_keypad_id)), true, "")
                .setClickListener((item, view) -> showKeypadIdDialog()));
        items.add(new InfoItem(titles.get(indexOfTitle(R.string.btn_serial)), false, ""));
        items.add(new InfoItem(titles.get(indexOfTitle(R.string.btn_version)), false, ""));
        items.add(new DeleteItem(titles.get(indexOfTitle(R.string.section_remove)), true, R.drawable.ic_delete)
                .setClickListener((item, view) -> showRemoveDialog()));
        return items;
    }

    private void showWarningDialog() {
        if (warningDialog == null) {
            warningDialog = new CustomDialog.ListDialog(getActivity(), R.string.dialog_warning_title,
                    R.array.warning_options)
                    .setItemListener((selectedIndex, dialog) -> {
                        setLockOptions(autoLock, activeTouch, volume, selectedIndex, privateMode);
                        dialog.dismiss();
                    });
        }
        // Preselects the current value each time, since the dialog is reused between shows.
        warningDialog.setSelectedPosition(warning);
        warningDialog.show();
    }

    private void showVolumeDialog() {
        if (volumeDialog == null) {
            volumeDialog = new CustomDialog.ListDialog(getActivity(), R.string.dialog_volume_title,
                    R.array.volume_options)
                    .setItemListener((selectedIndex, dialog) -> {
                        setLockOptions(autoLock, activeTouch, selectedIndex, warning, privateMode);
                        dialog.dismiss();
                    });
        }
        volumeDialog.setSelectedPosition(volume);
        volumeDialog.show();
    }

    private void showNameDialog() {
        if (nameDialog == null) {
            nameDialog = new CustomDialog.InputDialog(getActivity(), R.string.dialog_name_title);
            nameDialog.setClearOnShow(true);
            // The entered text is read back by position, so this must stay the first field.
            nameDialog.addField(R.string.name, R.string.input_no_prefill, 4, 20);

            nameDialog.setPositiveButtonRes(R.string.btn_ok, (inputFields, dialog) -> {
                renameDevice(((EditText) inputFields.get(0)).getText().toString());
                dialog.dismiss();
            })
            .setNegativeButtonRes(R.string.btn_cancel, dialog -> dialog.dismiss());
        }
        nameDialog.show();
    }

    private void showRemoveDialog() {
        if (removeDialog == null) {
            removeDialog = new CustomDialog.TwoButtonDialog(getActivity(),
                    R.string.dialog_remove_lock_title, R.string.remove_lock_content)
                    .setPositiveButtonRes(R.string.btn_ok, dialog -> {
                        removeLock();
                        dialog.dismiss();
                    })
                    .setNegativeButtonRes(R.string.btn_cancel,
                            dialog -> dialog.dismiss());
        }
        removeDialog.show();
    }

    private void showChangeKeyDialog() {
        if (changeKeyDialog == null) {
            changeKeyDialog = new CustomDialog.InputDialog(getActivity(), R.string.dialog_change_key);
            changeKeyDialog.setClearOnShow(true);
            changeKeyDialog.addPasswordFieldRes(R.string.old_key, R.string.input_no_prefill, 6, 6, InputType.TYPE_CLASS_NUMBER,
                    InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            changeKeyDialog.addPasswordFieldRes(R.string.new_key, R.string.input_no_prefill, 6, 6, InputType.TYPE_CLASS_NUMBER,
                    InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

            // Field 0 is the old key and field 1 the new key, in the order they were added above.
            changeKeyDialog.setPositiveButtonRes(R.string.btn_ok, (inputFields, dialog) -> {
                changeKey(Integer.valueOf(((EditText) inputFields.get(0)).getText().toString()),
                        Integer.valueOf(((EditText) inputFields.get(1)).getText().toString()));
                dialog.dismiss();
            })
            .setNegativeButtonRes(R.string.btn_cancel, dialog -> dialog.dismiss());
        }
        changeKeyDialog.show();
    }

    /**
     * The keypad row is disabled whenever no user is found (see updateUser), so this is reached
     * only with a user.
     */
    private void showKeypadIdDialog() {
        if (keypadDialog == null) {
            keypadDialog = new CustomDialog.InputDialog(getActivity());
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // The view is inflated once; only its text is refreshed on each show.
            ConstraintLayout view = (ConstraintLayout) inflater.inflate(R.layout.layout_keypad_id, null);
            keypadIdText = view.findViewById(R.id.tv_keypa_id);

            keypadDialog.addCustomView(view);

            keypadDialog.setPositiveButtonRes(R.string.btn_ok, (inputFields, dialog) -> dialog.dismiss());
        }
        keypadIdText.setText(getString(R.string.your_keypad_id, user.getBle_id()));
        keypadDialog.show();
    }

    private void showLinkLockDialog() {
        if (linkDialog == null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_gv_link_lock, null);
            GridView lockGridView = view.findViewById(R.id.gv_link_lock);
            // Constructed with the current candidate list, which is replaced through setDevices on
            // every show.
            linkAdapter = new LinkLockAdapter(getActivity(), linkCandidates);
            linkAdapter.selectDevice(linkedDevice);
            lockGridView.setAdapter(linkAdapter);

            linkDialog = new CustomDialog.InputDialog(getActivity());
            linkDialog.setTitle(R.string.btn_link_lock);
            linkDialog.addCustomView(view);
            linkDialog.setNegativeButtonRes(R.string.btn_cancel, dialog -> dialog.dismiss());
            // Only OK commits the grid selection; Cancel leaves linkedDevice as it was.
            linkDialog.setPositiveButtonRes(R.string.btn_ok, (inputFields, dialog) -> {
                linkedDevice = linkAdapter.getSelectedDevice();
                setLinkLockDevice(linkedDevice);
                dialog.dismiss();
            });
            // Restores the committed choice on each show, so a selection made before a cancel does
            // not carry over.
            linkDialog.setOnShowListener(dialog -> linkAdapter.selectDevice(linkedDevice));
        }

        // Candidates and the current link are reloaded from the database on every show, after the
        // dialog exists, because refreshLinkedDevice and updateLinkCandidates use its adapter and
        // views.
        List<Device> devices = DeviceDao.getInstance().findByAccountId(device.getAccount_id());
        updateLinkCandidates(devices);
        refreshLinkedDevice();
        linkDialog.show();
    }

    /**
     * Copies the stored option fields, the user's keypad id and the device info into the row
     * objects, then redraws once.
     */
    private void refreshItems() {
        SwitchItem autoLockItem = (SwitchItem) items.get(indexOfTitle(R.string.btn_auto_lock));
        ActionWithStatusItem warningItem = (ActionWithStatusItem) items.get(indexOfTitle(R.string.btn_warning));
        ActionWithStatusItem volumeItem = (ActionWithStatusItem) items.get(indexOfTitle(R.string.btn_volume));

        updateUser();

        autoLockItem.setChecked(autoLock);
        warningItem.setValue(warningOption(warning));
        volumeItem.setValue(volumeOption(volume));

        // Skipped when the private mode row has been removed.
        if (indexOfTitle(R.string.btn_private_mode) != -1) {
            SwitchItem privateModeItem = (SwitchItem) items.get(indexOfTitle(R.string.btn_private_mode));
            privateModeItem.setChecked(privateMode);
        }

        setSerialNumber(device.getSerial_number());
        setBuildName(device.getBuild_name());
        setVersion(device.getBle_version());

        adapter.notifyDataSetChanged();
    }

    /**
     * Resolves the stored link id into a Device for the same account, or null when no link is set.
     */
    private void refreshLinkedDevice() {
        linkedDevice = device.getLink_lock_device_id() != null
                ? DeviceDao.getInstance().findByAccountAndDevice(device.getAccount_id(), device.getLink_lock_device_id())
                : null;
        linkAdapter.selectDevice(linkedDevice);
    }

    /**
     * Unless the manager asks to keep local data, the device's users, action logs and device
     * record are deleted together in one transaction.
     */
    private void removeLock() {
        if (!bleManager.keepLocalData) {
            ActiveAndroid.beginTransaction();
            try {
                UserDao.getInstance().deleteByDeviceId(device.getDevice_id());
                ActionLogDao.getInstance().deleteByDeviceId(device.getDevice_id());
                DeviceDao.getInstance().deleteDevice(device);
                // Marking success before endTransaction commits the deletes; if any delete throws,
                // endTransaction runs in finally without this mark and the transaction is not
                // committed.
                ActiveAndroid.setTransactionSuccessful();
            }
            finally {
                ActiveAndroid.endTransaction();
            }
        }
        // The activity closes whether or not local data was deleted.
        getActivity().finish();
    }

    private void changeKey(int oldKey, int newKey) {
        bleManager.changeKey(oldKey, newKey);
    }

    private void updateLinkCandidates(List<Device> devices) {
        linkCandidates = removeSelf(devices);
        // Layout rule changes stay on the reused dialog for later shows.
        if (linkCandidates != null && linkCandidates.size() > 4) {
            // Pin the button bar to the bottom and keep the grid above it
            View view = linkDialog.getContentView().findViewById(R.id.rl_dialog_bottom);
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams)view.getLayoutParams();
            params.removeRule(RelativeLayout.BELOW);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            view.setLayoutParams(params);

            LinearLayout container = linkDialog.getContainer();
            RelativeLayout.LayoutParams params2 =
                    (RelativeLayout.LayoutParams)container.getLayoutParams();
            params2.addRule(RelativeLayout.ABOVE, R.id.rl_dialog_bottom);
            container.setLayoutParams(params2);

        }
        // An empty candidate list shows a no-device message instead.
        if (linkCandidates != null && linkCandidates.size() <= 0) {
            linkDialog.setMessageRes(R.string.no_device);
        }
        linkAdapter.setDevices(linkCandidates);
    }

    /**
     * Sends all five options at once, so callers pass the current values for the ones not being
     * changed.
     */
    private void setLockOptions(boolean autoLock, boolean activeTouch, int volume,
                                int warning, boolean privateMode) {
        bleManager.updateSettings(autoLock, activeTouch, volume, warning, privateMode);
    }

    /**
     * Without arguments the device, account and manager stay null.
     */
    private void readArguments() {
        if (getArguments() != null) {
            bleManager = getArguments().getParcelable("EXTRA_BLE_DEVICE_MANAGER");
            device = getArguments().getParcelable("EXTRA_DEVICE");
            account = getArguments().getParcelable("EXTRA_ACCOUNT");
        }
    }

    /**
     * Returns -1 when the title is not in the list, for example after the private mode row has
     * been removed.
     */
    private int indexOfTitle(int resId) { return titles.indexOf(getString(resId)); }

    private String volumeOption(int index) {
        String[] options = getResources().getStringArray(R.array.volume_options);
        // Indexes outside the array fall back to the first option; with three options, index 5 or
        // -1 both show options[0].
        return options[index >= options.length || index < 0 ? 0 : index];
    }

    /**
     * Saves the new name locally before telling the host.
     */
    private void renameDevice(String newName) {
        device.setDevice_name(newName);
        DeviceDao.getInstance().saveDevice(device);
        listener.onDeviceRenamed(newName);
    }

    private String warningOption(int index){
        String[] options = getResources().getStringArray(R.array.warning_options);
        return options[index >= options.length || index < 0 ? 0 : index];
    }

    /**
     * Reapplies the device's stored options and the last connection state each time the fragment
     * becomes visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        setSettings(device.isAuto_lock(), device.isActive_touch(),
                device.getVolume(), device.getWarning(), device.isPrivate_mode());
        updateStatus(connectionState);

        Log.d(TAG, "onResume: ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs account and device, which readArguments set in onCreate.
        user = UserDao.getInstance().findByUserAndDevice(account.getUser_id(), device.getDevice_id());

        rootView = inflater.inflate(R.layout.fragment_setting, container, false);

        findViews();
        setupList();
        // Must follow setupList, since refreshItems reads rows by index and uses the adapter.
        refreshItems();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement SettingListener; otherwise attaching fails with a
            // ClassCastException naming the context.
            this.listener = (SettingListener)context;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SettingListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseSyncManager.getInstance().logScreenView(getActivity(), getClass().getSimpleName());

        readArguments();
    }

    /**
     * Rows are enabled only while CONNECTED; a repeated DISCONNECT disables them again, which also
     * covers rows rebuilt in their enabled state.
     */
    public void updateStatus(BleDeviceManager.ConnectStatus status) {
        if (this.connectionState != status) {
            setItemsEnabled(status == BleDeviceManager.ConnectStatus.CONNECTED);
            this.connectionState = status;
        }
        else if (this.connectionState == BleDeviceManager.ConnectStatus.DISCONNECT) {
            setItemsEnabled(false);
        }

        Log.d(TAG, "updateStatus: ");
    }

    /**
     * The private mode row is removed when the lock firmware is older than 1.6.0 or the lock
     * reports it cannot use private mode.
     */
    public void removePrivateModeItem(Version version, boolean isPrivateModeCompatible) {
        if (version.isOlderThan(AppVersion.VERSION_1_6_0) || !isPrivateModeCompatible) {
            int index = indexOfTitle(R.string.btn_private_mode);
            if (index != -1) {
                // Removing from both lists at the same index keeps them aligned for indexOfTitle.
                items.remove(index);
                titles.remove(index);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stores the options reported for the lock and redraws the rows from them.
     */
    public void setSettings(boolean autoLock, boolean activeTouch, int volume,
                            int warning, boolean privateMode) {
        this.autoLock = autoLock;
        this.activeTouch = activeTouch;
        this.volume = volume;
        this.warning = warning;
        this.privateMode = privateMode;

        refreshItems();
    }

    /**
     * Reloads the user for this account and device and updates the keypad row, but does not
     * redraw; refreshItems redraws after calling it.
     */
    public void updateUser() {
        user = UserDao.getInstance().findByUserAndDevice(account.getUser_id(), device.getDevice_id());
        if (items.size() <= 0 || titles.size() < 0) {
            return;
        }

        ActionWithStatusItem keypadItem =
                (ActionWithStatusItem) items.get(indexOfTitle(R.string.btn_keypad_id));
        if (user != null) {
            Log.d(TAG, "updateUser: !=null");
            keypadItem.setEnabled(true);
            // Shows the id as at least two digits, so 7 becomes "07"; the null Locale means no
            // localization is applied to the number.
            keypadItem.setValue(String.format((Locale) null, "%02d", user.getBle_id()));
        }
        else {
            keypadItem.setEnabled(false);
            Log.d(TAG, "updateUser: null");
        }
    }

    /**
     * Sets the value without redrawing; the caller must notify the adapter, as refreshItems does.
     */
    public void setBuildName(String buildName) {
        InfoItem buildNameItem = (InfoItem)items.get(indexOfTitle(R.string.btn_build_name));
        buildNameItem.setValue(buildName);
    }

    public void setSerialNumber(String serialNumber) {
        InfoItem serialNumberItem = (InfoItem)items.get(indexOfTitle(R.string.btn_serial));
        serialNumberItem.setValue(serialNumber);
    }

    public void setVersion(String version) {
        InfoItem versionItem = (InfoItem)items.get(indexOfTitle(R.string.btn_version));
        versionItem.setValue(version);
    }

    /**
     * Implemented by the host activity to receive the chosen link lock, null when cleared, and the
     * new device name.
     */
    public interface SettingListener {
        void onLinkLockSelected(Device device);
        void onDeviceRenamed(String newName);
    }
}
