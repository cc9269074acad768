/*
 * Exercises the users page of HomeActivity against a SimulatedLock that starts with two users, 77
 * (this phone's admin account) and 88. start signs in an account and launches HomeActivity with a
 * given key and new-device flag, keeping every controller so tearDown can end each session.
 * openUsersPage starts as user 77, waits until UserDao holds as many users for the lock as the
 * lock has, and then opens the users tab. Member commands go through tapOnRow, which waits first
 * for the lock's own state and then for the resync and its success toast. Passcode tests store
 * Booking rows before the page opens and read them back from the passcode list.
 */
package com.meldazo.lock.view.main.list;

import com.meldazo.lock.RemoteData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.meldazo.lock.sim.SimulatedLock.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import com.meldazo.lock.MyApplication;
import com.meldazo.lock.R;
import com.meldazo.lock.dao.BookingDao;
import com.meldazo.lock.dao.DeviceDao;
import com.meldazo.lock.dao.UserDao;
import com.meldazo.lock.model.Account;
import com.meldazo.lock.model.Booking;
import com.meldazo.lock.model.Device;
import com.meldazo.lock.model.social_share.SharingData;
import com.meldazo.lock.sim.SimulatedLock;
import com.meldazo.lock.view.main.HomeActivity;
import com.meldazo.lock.view.main.passcode.GenPasscodeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The users page with the simulated lock: members and their commands, invitations, passcodes. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {
    /**
     * JUnit builds a new instance for each test, so the counter gives each test its own lock
     * address in the database tree.
     */
    private static int tests;
    /** One lock per test: the Realtime Database stand-in keeps its tree for the whole class. */
    private final String MAC = String.format("C4:4F:33:00:%02X:31", ++tests);

    private SimulatedLock lock;
    /**
     * A list is used because one test starts several activities, and each must be ended after the
     * test.
     */
    private final List<ActivityController<HomeActivity>> controllers = new ArrayList<>();
    private HomeActivity home;

    @After
    public void tearDown() {
        // Every started controller is ended, including ones the test left open.
        for (ActivityController<HomeActivity> controller : controllers) controller.pause().stop().destroy();
    }

    @Before
    public void setUp() {
        lock = SimulatedLock.install(MAC, "Lock-31", "123456");
        // The insertion order fixes the indexes: users().get(1) is user 88 in the later checks.
        lock.addUser(77); // this phone's account, the admin
        lock.addUser(88);
        // "acc77" is the id that start(77) builds, so only user 77's account has this Device
        // stored.
        DeviceDao.getInstance().saveDevice(new Device("acc77", MAC, 1, "Front door", 123456, "-", null, true));
    }

    private HomeActivity start(int userId, boolean newDevice, int key) {
        ((MyApplication) RuntimeEnvironment.getApplication()).setAccount(new Account("acc" + userId, userId, "U", null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("DEVICE_NAME", "Front door").putExtra("DEVICE_ADDRESS", MAC)
                .putExtra("DEVICE_KEY", key).putExtra("DEVICE_NEW", newDevice);
        controllers.add(Robolectric.buildActivity(HomeActivity.class, intent).setup());
        return controllers.get(controllers.size() - 1).get();
    }

    /** Opens the users page once this phone has synced the lock's users. */
    private void openUsersPage() {
        home = start(77, false, 123456);
        // The sync is complete when the local count equals the lock's count.
        await("user sync", () -> UserDao.getInstance().findAllByDevice(MAC).size() == lock.users().size());
        home.findViewById(R.id.action_user).performClick();
        // Runs the posted work of the tab switch before the page is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list(int id, int rows) {
        RecyclerView list = home.findViewById(id);
        // Both the adapter count and the laid-out children must match, since memberRow and
        // passcode read child views.
        await(rows + " rows", () -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }

    private View memberRow(int userId) {
        RecyclerView list = home.findViewById(R.id.rc_member);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each child is mapped to its adapter position to find its user, so the row order need
            // not follow the user order.
            if (((MemberAdapter) list.getAdapter()).getUser(list.getChildAdapterPosition(row)).getUser_id() == userId) return row;
        }
        throw new AssertionError("no row for " + userId);
    }

    private void tapOnRow(int userId, int id, BooleanSupplier done) {
        memberRow(userId).findViewById(id).performClick();
        // The lock's own state is checked first; the resync and toast come after the lock answers.
        await("the lock's answer", done);
        await("the users synced again", () -> ShadowToast.getTextOfLatestToast() != null
                && UserDao.getInstance().findAllByDevice(MAC).size() == lock.users().size());
        assertEquals(home.getString(R.string.update_user_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void membersAreBlockedUnblockedAndRemovedOnTheLock() {
        // Firmware 1.2 is set before the page opens, so the tab visibility is decided by the old
        // version.
        lock.setVersion(1, 2);
        openUsersPage();
        list(R.id.rc_member, 2);
        TextView keypad = memberRow(88).findViewById(R.id.tv_item_user_keypad);
        // User 88 was added second, and its row shows keypad ID 2.
        assertEquals("Keypad ID: 2", keypad.getText().toString());
        // firmware below 1.3.0 has no passcodes: the tabs are hidden
        assertEquals(View.GONE, home.findViewById(R.id.tl_user).getVisibility());

        // Index 1 is user 88, by the order set in setUp.
        tapOnRow(88, R.id.tv_item_user_block, () -> lock.users().get(1).blocked);
        await("blocked badge", () -> memberRow(88).findViewById(R.id.tv_item_user_blocked).getVisibility() == View.VISIBLE);
        assertEquals("Unblock", ((TextView) memberRow(88).findViewById(R.id.tv_item_user_block)).getText().toString());

        tapOnRow(88, R.id.tv_item_user_block, () -> !lock.users().get(1).blocked);
        await("badge gone", () -> memberRow(88).findViewById(R.id.tv_item_user_blocked).getVisibility() == View.GONE);

        // Removing 88 leaves only the admin 77 on the lock and one row in the list.
        tapOnRow(88, R.id.tv_item_user_remove, () -> lock.users().size() == 1);
        list(R.id.rc_member, 1);
    }

    /**
     * It looks through every dialog shown so far for one still showing with the "New key" title,
     * and returns null while none does, so the await retries.
     */
    private static Dialog newKeyDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = dialog.findViewById(R.id.tv_dialog_title);
            if (dialog.isShowing() && "New key".contentEquals(title.getText())) return dialog;
        }
        return null;
    }

    @Test
    public void anInvitationCarriesTheNewKeyWhichTheLockTakes() {
        openUsersPage();
        home.findViewById(R.id.btn_user_add).performClick();
        await("the new key", () -> newKeyDialog() != null);
        Dialog dialog = newKeyDialog();
        // The positive button starts the share chooser that carries the invitation.
        dialog.findViewById(R.id.tv_dialog_button_positive).performClick();

        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The link is the text after the last newline, parsed as a Uri into SharingData.
        SharingData invitation = SharingData.fromUri(Uri.parse(text.substring(text.lastIndexOf('\n') + 1)));
        assertEquals(MAC, invitation.getDeviceId());
        // The share text begins with the invitation string formatted with the device name and the
        // invitation's key.
        assertTrue(text.startsWith(home.getString(R.string.user_invitation_text, "Front door", invitation.getKey())));
        assertTrue(((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString().contains(invitation.getKey()));

        // the admin's phone connects again and reads the keys silently: the invitation's key stays
        Device stored = DeviceDao.getInstance().findByAccountAndDevice("acc77", MAC);
        // Clearing temp_key lets the wait below see the admin's reconnect write it again.
        stored.setTemp_key(null);
        DeviceDao.getInstance().saveDevice(stored);
        start(77, false, 123456);
        await("the keys read again", () -> DeviceDao.getInstance().findByAccountAndDevice("acc77", MAC).getTemp_key() != null);
        // This second admin session is ended before the other phone connects with the invitation.
        controllers.remove(controllers.size() - 1).pause().stop().destroy();

        // another phone opens the lock with the invitation's key and becomes a member
        start(99, true, Integer.parseInt(invitation.getKey()));
        // The new member is added third, at index 2, with id 99.
        await("the new member", () -> lock.users().size() == 3 && lock.users().get(2).userId == 99);
    }

    @Test
    public void passcodesAreListedNewestFirstSharedRemovedAndAdded() {
        // b0 is saved, then given created_at 1 and saved again, so it sorts after b1 in the
        // newest-first list.
        Booking older = new Booking("b0", MAC, 1000, 2000, 7, "Room", null, null, null, null, null, null);
        BookingDao.getInstance().saveBooking(older);
        older.setCreated_at(1);
        older.save();
        BookingDao.getInstance().saveBooking(new Booking("b1", MAC, 1000, 2000, 12345678, "Room", null, null, null, null, null, null));
        openUsersPage();
        TabLayout tabs = home.findViewById(R.id.tl_user);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // Tab 1 is the passcode list.
        tabs.getTabAt(1).select();
        RecyclerView list = list(R.id.rc_passcode, 2);
        // The passcode is shown in groups of three digits from the right: 12345678 becomes "12 345
        // 678", 4242 becomes "4 242", and 7 stays "7".
        assertEquals("12 345 678", passcode(list, 0));

        list.getChildAt(0).findViewById(R.id.tv_item_passcode_share).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(GenPasscodeActivity.ACTION_SHARE, share.getStringExtra(GenPasscodeActivity.EXTRA_ACTION));
        assertEquals("b1", ((Booking) share.getParcelableExtra(GenPasscodeActivity.EXTRA_BOOKING)).getBooking_id());

        // Removing b1 drops it from the list, the store and the database, leaving one row.
        list.getChildAt(0).findViewById(R.id.tv_item_passcode_remove).performClick();
        list(R.id.rc_passcode, 1);
        assertNull(BookingDao.getInstance().findByBookingId("b1"));
        assertNull(RemoteData.value("booking/" + MAC + "/b1")); // and in the Realtime Database

        home.findViewById(R.id.btn_user_add).performClick();
        Intent create = shadowOf(home).getNextStartedActivity();
        assertEquals(GenPasscodeActivity.class.getName(), create.getComponent().getClassName());
        Booking created = new Booking("b2", MAC, 3000, 4000, 4242, "Room", null, null, null, null, null, null);
        BookingDao.getInstance().saveBooking(created); // as GenPasscodeActivity does
        // The RESULT_OK result carrying b2 makes the page reload, and b2 becomes the newest row.
        shadowOf(home).receiveResult(create, Activity.RESULT_OK, new Intent().putExtra(GenPasscodeActivity.EXTRA_BOOKING, created));
        list = list(R.id.rc_passcode, 2);
        assertEquals("4 242", passcode(list, 0));
        assertEquals("7", passcode(list, 1));
    }

    private static String passcode(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_item_passcode)).getText().toString();
    }
}
