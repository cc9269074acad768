/*
 * Drives the admin user page from two fragment arguments, the BLE manager and the device, which
 * every later step assumes are present. Two child lists share one container with one hidden at a
 * time, and the selected tab decides both which list shows and what the add button does. Member
 * actions become BLE commands, while removing a passcode touches only the local BookingDao and
 * adapter. New passcodes come back from GenPasscodeActivity through onActivityResult.
 */
package com.meldazo.lock.view.main.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.meldazo.lock.R;
import com.meldazo.lock.ble.BleDeviceManager;
import com.meldazo.lock.dao.BookingDao;
import com.meldazo.lock.dao.UserDao;
import com.meldazo.lock.model.Booking;
import com.meldazo.lock.model.Device;
import com.meldazo.lock.model.User;
import com.meldazo.lock.model.social_share.SharingData;
import com.meldazo.lock.util.version.AppVersion;
import com.meldazo.lock.util.version.Version;
import com.meldazo.lock.view.custom.CustomDialog;
import com.meldazo.lock.view.main.BaseFragment;
import com.meldazo.lock.view.main.passcode.GenPasscodeActivity;

/**
 * HomeActivity's user page (admins only): the lock's members and its passcodes, one tab each. Member
 * commands go to the lock; its ack is toasted by HomeActivity, which then re-syncs the users and
 * calls refresh().
 */
public class UserFragment extends BaseFragment implements MemberAdapter.OnMemberActionListener,
        PasscodeAdapter.OnPasscodeActionListener {
    /**
     * Matched in onActivityResult to pick up the booking that GenPasscodeActivity returns.
     */
    private static final int REQUEST_GEN_PASSCODE = 1;

    private BleDeviceManager bleManager;
    private Device device;

    private MemberFragment memberFragment;
    private PasscodeFragment passcodeFragment;
    private TabLayout tabLayout;
    private TextView addButton;

    public UserFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both arguments are required: the rest of the fragment uses these fields without null
        // checks.
        if (getArguments() != null) {
            bleManager = getArguments().getParcelable("EXTRA_BLE_DEVICE_MANAGER");
            device = getArguments().getParcelable("EXTRA_DEVICE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        tabLayout = view.findViewById(R.id.tl_user);
        addButton = view.findViewById(R.id.btn_user_add);

        // Each child list reports its actions back to this fragment through the listener it is
        // given.
        memberFragment = new MemberFragment();
        memberFragment.setListener(this);
        passcodeFragment = new PasscodeFragment();
        passcodeFragment.setListener(this);
        // Committed now, so both lists have their adapters before HomeActivity calls refresh().
        getChildFragmentManager().beginTransaction()
                .add(R.id.fl_user_list, memberFragment)
                .add(R.id.fl_user_list, passcodeFragment)
                .hide(passcodeFragment)
                .commitNow();

        // Tab 0 is members and tab 1 is passcodes; showPage and the add button both rely on this
        // order.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.user_tab_members));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.user_tab_passcodes));
        // Only onTabSelected acts, so reselecting the current tab changes nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        addButton.setOnClickListener(v -> {
            // Tab 0 asks the lock for a key to invite with; any other tab opens
            // GenPasscodeActivity for a new passcode.
            if (tabLayout.getSelectedTabPosition() == 0) {
                inviteMember();
            } else {
                startActivityForResult(new Intent(getActivity(), GenPasscodeActivity.class)
                        .putExtra(GenPasscodeActivity.EXTRA_DEVICE, device), REQUEST_GEN_PASSCODE);
            }
        });
        return view;
    }

    private void showPage(int pos) {
        if (pos == 0) {
            // commit rather than commitNow, so the swap runs asynchronously, unlike the first add
            // in onCreateView.
            getChildFragmentManager().beginTransaction().hide(passcodeFragment).show(memberFragment).commit();
            addButton.setText(R.string.user_invite);
        } else {
            getChildFragmentManager().beginTransaction().hide(memberFragment).show(passcodeFragment).commit();
            addButton.setText(R.string.user_new_passcode);
        }
    }

    /**
     * The lock answers with its temporary keys; HomeActivity hands the new key to showNewKey.
     */
    private void inviteMember() {
        // A false return from requestTempKeys is shown as a not-connected toast, and nothing else
        // happens.
        if (!bleManager.requestTempKeys(false)) {
            Toast.makeText(getActivity(), R.string.user_not_connected, Toast.LENGTH_SHORT).show();
        }
    }

    public void refresh() {
        // Both lists are reloaded whole from the local database for this lock, so changed rows
        // appear only when HomeActivity calls this again.
        memberFragment.setUsers(UserDao.getInstance().findAllByDevice(device.getDevice_id()));
        passcodeFragment.setBookings(BookingDao.getInstance().findByDeviceId(device.getDevice_id()));
    }

    /**
     * Passcodes are typed on the lock's keypad, whose use the lock logs from firmware 1.3.0 on
     * (BleDeviceManager.resolveUserId); only admins hand them out.
     */
    public void updateVersion(Version version, boolean isAdmin) {
        // Older firmware or a non-admin gets only the members page. Tab 0 is selected first, which
        // fires showPage(0) if passcodes were showing, and then the tabs are hidden.
        if (version.isOlderThan(AppVersion.VERSION_1_3_0) || !isAdmin) {
            tabLayout.getTabAt(0).select();
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the new key and shares an invitation to the lock with that key.
     */
    public void showNewKey(String deviceId, String buildName, String key6) {
        // The link is built before the dialog opens and carries the key as a query parameter.
        String link = new SharingData(deviceId, buildName, key6).toUri().toString();
        new CustomDialog.SingleButtonDialog(getActivity(), getString(R.string.user_new_key_title),
                getString(R.string.user_new_key_message, key6))
                .setPositiveButtonRes(R.string.user_share, dialog -> {
                    // The share button closes the dialog, then sends the invitation text plus the
                    // link through the share sheet.
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // The invitation names the device and the key, then puts the link on its own
                    // line.
                    intent.putExtra(Intent.EXTRA_TEXT,
                            getString(R.string.user_invitation_text, device.getDevice_name(), key6) + "\n" + link);
                    startActivity(Intent.createChooser(intent, getString(R.string.user_invite)));
                }).show();
    }

    @Override
    public void onBlockUser(User user) {
        // Only sends the command; the row is not changed here.
        bleManager.sendBlockUser(user.getUser_id());
    }

    @Override
    public void onUnblockUser(User user) {
        bleManager.sendUnblockUser(user.getUser_id());
    }

    @Override
    public void onRemoveUser(User user) {
        bleManager.sendRemoveUser(user.getUser_id());
    }

    @Override
    public void onSharePasscode(Booking booking) {
        // Opens GenPasscodeActivity in share mode for an existing booking without a request code,
        // so nothing returns here.
        startActivity(new Intent(getActivity(), GenPasscodeActivity.class)
                .putExtra(GenPasscodeActivity.EXTRA_DEVICE, device)
                .putExtra(GenPasscodeActivity.EXTRA_ACTION, GenPasscodeActivity.ACTION_SHARE)
                .putExtra(GenPasscodeActivity.EXTRA_BOOKING, booking));
    }

    @Override
    public void onRemovePasscode(Booking booking) {
        // The position is looked up before the row is deleted, and the adapter is trimmed by
        // position rather than reloaded. The lock itself is not told.
        int position = passcodeFragment.adapter.findPositionByBookingId(booking.getBooking_id());
        BookingDao.getInstance().deleteBooking(booking);
        passcodeFragment.adapter.removeBookingAt(position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // GenPasscodeActivity returns the booking it saved (null when none was made); the stored
        // row is listed, so a later remove deletes it.
        if (requestCode == REQUEST_GEN_PASSCODE && data != null) {
            Booking booking = data.getParcelableExtra(GenPasscodeActivity.EXTRA_BOOKING);
            if (booking != null) {
                passcodeFragment.addBooking(BookingDao.getInstance().findByBookingId(booking.getBooking_id()));
            }
        }
    }
}
