/*
 * Robolectric tests that drive the device grid the way a user reaches it. Each test signs a fresh
 * Firebase user in and stores its account locally, saves locks into DeviceDao, then launches
 * SplashActivity and builds DevicesActivity from the intent it starts. The helpers share the
 * account and controller fields, so signIn must run before save, find, remote, remoteRecord or
 * launch. Assertions read the started intents, the grid's tiles and dialogs, the local DeviceDao
 * and the Realtime Database tree under device/<account>/<mac>. The main looper is idled after each
 * step so posted work and listeners have run.
 */
package com.meldazo.lock.view.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.iid.FirebaseInstanceId;
import com.meldazo.lock.R;
import com.meldazo.lock.RemoteData;
import com.meldazo.lock.dao.AccountDao;
import com.meldazo.lock.dao.DeviceDao;
import com.meldazo.lock.firebase.FirebaseSyncManager;
import com.meldazo.lock.model.Account;
import com.meldazo.lock.model.Device;
import com.meldazo.lock.model.social_share.SharingData;
import com.meldazo.lock.util.AccountPreferences;
import com.meldazo.lock.util.CurrentDeviceStore;
import com.meldazo.lock.view.custom.CustomDialog;
import com.meldazo.lock.view.main.HomeActivity;
import com.meldazo.lock.view.profile.AccountActivity;
import com.meldazo.lock.view.scan.ScanActivity;
import com.meldazo.lock.view.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The device list from the app's start, signed in: grid, Realtime Database sync, lock menu, invitations. */
@RunWith(RobolectricTestRunner.class)
public class DevicesActivityTest {
    private static final String MAC1 = "C4:4F:33:00:00:01";
    private static final String MAC2 = "C4:4F:33:00:00:02";
    /**
     * Counts sign-ins across the class so every test gets a distinct email and numeric account
     * value; being static, it keeps growing from test to test in the same JVM.
     */
    private static int users;
    /**
     * Set by signIn and dereferenced by save, find, remote and remoteRecord, so those helpers need
     * signIn to have run first.
     */
    private Account account;
    /**
     * Kept so a test can drive the lifecycle of the activity that launch built, such as returning
     * to it from a lock screen or destroying it before a second launch.
     */
    private ActivityController<DevicesActivity> controller;

    /**
     * Runs the main looper's tasks that fall due within one simulated second, so delayed posts
     * such as sync listeners and adapter updates settle before an assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A new Firebase user whose account is remembered on this phone, as after a sign-in. */
    private void signIn() {
        // The counter makes each email unique; the third call, for instance, creates devices3.
        // Creating the user also signs it in, and the idle lets that finish before getCurrentUser
        // is read.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("devices" + (++users) + "@example.com", "secret1");
        idle();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The second value is 500 plus the counter, so it too differs per test.
        account = new Account(user.getUid(), 500 + users, "Tester", null);
        AccountDao.getInstance().saveAccount(account);
        AccountPreferences.updateAccount(account, user);
        // Clearing the default means launch opens the grid rather than a lock, unless the test
        // sets a default after signing in.
        CurrentDeviceStore.getInstance(RuntimeEnvironment.getApplication()).clearDefaultDeviceId();
    }

    private void save(String mac, String name, int avatar) {
        // The 123456 stored here is what the grid later sends as DEVICE_KEY when the tile is
        // opened.
        DeviceDao.getInstance().saveDevice(new Device(account.getAccount_id(), mac, avatar, name, 123456, "-", null, true));
    }

    private Device find(String mac) {
        return DeviceDao.getInstance().findByAccountAndDevice(account.getAccount_id(), mac);
    }

    /** Starts the app at its launcher (with an invitation link if given) and follows it to the device list. */
    private DevicesActivity launch(SharingData invitation) {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        // An invitation arrives as a VIEW intent whose data is the sharing data's URI.
        if (invitation != null) launch.setAction(Intent.ACTION_VIEW).setData(invitation.toUri());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash screen is not run further: the device list is built from the intent splash
        // started, so it gets whatever extras and data the launcher passed on.
        controller = Robolectric.buildActivity(DevicesActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        idle();
        return controller.get();
    }

    /**
     * Pops the next started intent and fails unless it targets the expected class; because it
     * pops, a later call sees the following start.
     */
    private static Intent next(DevicesActivity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private DatabaseReference remote(String mac) {
        // Remote records live at device/<account id>/<mac> under the sync manager's root
        // reference.
        return FirebaseSyncManager.getInstance().getRootReference().child("device").child(account.getAccount_id()).child(mac);
    }

    /**
     * Builds the map a remote write would carry. Its creation and modification times are explicit,
     * so a test can make the remote copy older than, equal to or newer than the local one.
     */
    private Object remoteRecord(String mac, String name, long createdAt, long modifiedAt) {
        Device device = new Device(account.getAccount_id(), mac, 2, name, 123456, "-", null, true);
        device.setCreated_at(createdAt);
        device.setModified_at(modifiedAt);
        return device.toMap();
    }

    /**
     * Reads the label from the laid-out child, so tile indexes follow on-screen order, not the
     * order locks were saved.
     */
    private static String name(GridView grid, int tile) {
        return ((TextView) grid.getChildAt(tile).findViewById(R.id.tv_item_device_name)).getText().toString();
    }

    /** Opens a tile's "more" menu and picks an entry. */
    private static ListView menu(GridView grid, int tile, int item) {
        grid.getChildAt(tile).findViewById(R.id.img_more_device).performClick();
        // The menu list is the last child of the dialog's content holder. As the menu test shows,
        // items 0 to 3 toggle the default, rename, change the picture and remove.
        ViewGroup holder = ((CustomDialog) ShadowDialog.getLatestDialog()).getContentView().findViewById(R.id.ln_dialog_view);
        ListView list = (ListView) holder.getChildAt(holder.getChildCount() - 1);
        // The list's listener is driven directly with no item view, and the idle lets the chosen
        // action finish.
        list.performItemClick(null, item, item);
        idle();
        return list;
    }

    @Test
    public void gridShowsLocksDefaultFirstAndOpensTheDefaultAtStart() {
        signIn();
        save(MAC1, "Zeta door", 3);
        save(MAC2, "Alpha door", 5);
        // The default is set after signIn cleared it, so the launch goes straight to this lock.
        CurrentDeviceStore.getInstance(RuntimeEnvironment.getApplication()).setDefaultDeviceId(MAC1);
        DevicesActivity activity = launch(null);
        // With a default lock, the device list opens HomeActivity for it at once.
        assertEquals(MAC1, next(activity, HomeActivity.class).getStringExtra("DEVICE_ADDRESS"));

        // Back from the lock: the grid, default lock first although its name sorts last, then "+".
        controller.pause().stop().restart().resume();
        idle();
        GridView grid = activity.findViewById(R.id.gv_device_list);
        // Two locks plus the trailing add tile make three adapter items.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Zeta door", name(grid, 0));
        assertEquals("Alpha door", name(grid, 1));
        // The favourite marker on tile 0 shows that tile is the default lock.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.img_favorite_device).getVisibility());
        ImageView picture = grid.getChildAt(1).findViewById(R.id.iv_item_device_image);
        // The tile image comes from AvatarGridAdapter's mapping of avatar 5, saved for MAC2. It is
        // checked by the resource id the drawable was created from.
        assertEquals(AvatarGridAdapter.getAvatarResource(5), shadowOf(picture.getDrawable()).getCreatedFromResId());

        // A long press on the picture opens the lock's menu, and the release does not open the lock.
        long down = SystemClock.uptimeMillis();
        // Down and up share the down time and coordinates. Between them the looper is advanced
        // past the long-press timeout plus 100 ms, so the long-press callback fires before the
        // release.
        picture.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        picture.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No recorded start means the release after the long press did not open the lock.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();

        // A plain click opens the lock with its stored key, and DEVICE_NEW is false because the
        // lock is already saved.
        grid.getChildAt(1).performClick();
        Intent home = next(activity, HomeActivity.class);
        assertEquals(MAC2, home.getStringExtra("DEVICE_ADDRESS"));
        assertEquals(123456, home.getIntExtra("DEVICE_KEY", -1));
        assertFalse(home.getBooleanExtra("DEVICE_NEW", true));
        // The toolbar's left control leads to the account screen, and the last tile, the add tile,
        // leads to scanning.
        activity.findViewById(R.id.ctl_toolbar_left).performClick();
        next(activity, AccountActivity.class);
        grid.getChildAt(2).performClick();
        next(activity, ScanActivity.class);
    }

    @Test
    public void realtimeDatabaseAddsAndRemovesLocksAndStoresTheNewToken() {
        signIn();
        save(MAC1, "Home", 1);
        DevicesActivity activity = launch(null);
        // On start the device list stores the current instance ID token under TOKEN in the sync
        // manager's preferences.
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                FirebaseSyncManager.getInstance().getPreferences().getString("TOKEN", ""));
        GridView grid = activity.findViewById(R.id.gv_device_list);

        // The record is stamped now. With no local copy of MAC2, it is added to DeviceDao and the
        // grid goes from two items to three.
        long now = System.currentTimeMillis();
        remote(MAC2).setValue(remoteRecord(MAC2, "Office", now, now));
        idle();
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Office", find(MAC2).getDevice_name());
        // Removing the remote record removes the lock from DeviceDao and from the grid, leaving
        // one lock plus the add tile.
        remote(MAC2).removeValue();
        idle();
        assertEquals(2, grid.getAdapter().getCount());
        assertNull(find(MAC2));
    }

    @Test
    public void remoteCopyWinsOnlyWhenNewerAndAStaleRemovalKeepsTheLock() {
        signIn();
        save(MAC1, "Local", 1);
        DevicesActivity activity = launch(null);
        Device local = find(MAC1);
        // A remote copy with the same modification time leaves the local name in place; one that
        // is one millisecond newer replaces it.
        remote(MAC1).setValue(remoteRecord(MAC1, "Same time", local.getCreated_at(), local.getModified_at()));
        idle();
        assertEquals("Local", find(MAC1).getDevice_name());
        remote(MAC1).setValue(remoteRecord(MAC1, "Newer", local.getCreated_at(), local.getModified_at() + 1));
        idle();
        assertEquals("Newer", find(MAC1).getDevice_name());

        // A removal of a record older than the local copy (the lock was added again here) keeps it.
        remote(MAC1).setValue(remoteRecord(MAC1, "Old", local.getCreated_at() - 1, 0));
        remote(MAC1).removeValue();
        idle();
        assertNotNull(find(MAC1));
        // The grid finds a lock by its id, whichever copy of it is asked about.
        DeviceGridAdapter adapter = (DeviceGridAdapter) ((GridView) activity.findViewById(R.id.gv_device_list)).getAdapter();
        // The lock is fetched afresh rather than taken from the adapter; it is the grid's only
        // lock, so its index is 0.
        assertEquals(0, adapter.indexOfDevice(find(MAC1)));
    }

    @Test
    public void lockMenuSetsDefaultRenamesChangesPictureAndRemoves() {
        signIn();
        save(MAC1, "Front", 3);
        save(MAC2, "Back", 4);
        DevicesActivity activity = launch(null);
        GridView grid = activity.findViewById(R.id.gv_device_list);
        // With no default set, tiles follow name order, so MAC1's name sorts after MAC2's and sits
        // at tile 1.
        assertEquals("Front", name(grid, 1));

        // Item 0 toggles the default: the first pick stores MAC1, the menu then labels that entry
        // as removing the default, and picking it clears the store.
        menu(grid, 1, 0);
        CurrentDeviceStore store = CurrentDeviceStore.getInstance(activity);
        assertEquals(MAC1, store.getDefaultDeviceId());
        assertEquals(activity.getString(R.string.item_device_remove_default), menu(grid, 1, 0).getAdapter().getItem(0));
        assertNull(store.getDefaultDeviceId());

        // Rename: 4 to 20 characters.
        menu(grid, 1, 1);
        CustomDialog.InputDialog rename = (CustomDialog.InputDialog) ShadowDialog.getLatestDialog();
        EditText field = rename.getInputFields().get(0);
        field.setText("abc");
        assertFalse(rename.getPositiveButtonView().isEnabled());
        // Longer input is cut to 20 characters rather than refused.
        field.setText("A name that is far too long");
        assertEquals(20, field.length());
        field.setText("Front door");
        assertTrue(rename.getPositiveButtonView().isEnabled());
        rename.getPositiveButtonView().performClick();
        idle();
        assertEquals("Front door", find(MAC1).getDevice_name());

        menu(grid, 1, 2);
        // The picture change is started for a result. The picker is built from that intent, tile 6
        // is chosen and done pressed, and the result is handed back by hand; the lock ends up with
        // avatar 7.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        DeviceChangePictureActivity picker = Robolectric.buildActivity(DeviceChangePictureActivity.class, pick).setup().get();
        idle();
        ((GridView) picker.findViewById(R.id.gv_device_change_list)).getChildAt(6).performClick();
        picker.findViewById(R.id.btn_device_done).performClick();
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        assertEquals(7, find(MAC1).getDevice_avatar());

        // Item 3 opens a confirmation and removes nothing yet.
        menu(grid, 1, 3);
        assertNotNull(find(MAC1));
        ((CustomDialog) ShadowDialog.getLatestDialog()).getContentView().findViewById(R.id.tv_dialog_button_positive).performClick();
        idle();
        assertNull(find(MAC1));
        // The removal also deletes the record from the Realtime Database, and the grid drops to
        // the other lock plus the add tile.
        assertNull(RemoteData.value("device/" + account.getAccount_id() + "/" + MAC1));
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void invitationOpensTheLockTheAccountHasElseScansForIt() {
        signIn();
        save(MAC1, "Shared", 1);
        // The invitation names a lock this account already has, so the device list opens it
        // directly instead of scanning.
        Intent home = next(launch(new SharingData(MAC1, "", "111111")), HomeActivity.class);
        assertEquals(MAC1, home.getStringExtra("DEVICE_ADDRESS"));
        controller.pause().stop().destroy();

        // For a lock the account lacks, the scan screen receives the invitation as the SHARE_DATA
        // extra, with its device id and key intact.
        Intent scan = next(launch(new SharingData(MAC2, "", "222222")), ScanActivity.class);
        SharingData invitation = (SharingData) scan.getSerializableExtra("SHARE_DATA");
        assertEquals(MAC2, invitation.getDeviceId());
        assertEquals("222222", invitation.getKey());
    }
}
