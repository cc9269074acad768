/*
 * Robolectric tests for the account screen. Each test signs a Firebase user in, stores a matching
 * Account in AccountDao, AccountPreferences and the application, then builds AccountActivity and
 * idles the main looper. The settings are rows of the rc_info RecyclerView, and row() binds a
 * fresh holder for a position, so tests read and click that holder rather than a child on screen.
 * Results are checked on the Firebase user, the local account, the Realtime Database through
 * RemoteData, toasts, dialogs and the intents the screen starts.
 */
package com.meldazo.lock.view.profile;

import com.meldazo.lock.RemoteData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserProfileChangeRequest;


import com.meldazo.lock.MyApplication;
import com.meldazo.lock.R;
import com.meldazo.lock.dao.AccountDao;
import com.meldazo.lock.dao.DeviceDao;
import com.meldazo.lock.model.Account;
import com.meldazo.lock.model.Device;
import com.meldazo.lock.util.AccountPreferences;
import com.meldazo.lock.util.ByteUtil;
import com.meldazo.lock.util.CurrentDeviceStore;
import com.meldazo.lock.view.custom.CustomDialog;
import com.meldazo.lock.view.main.web.WebViewHelp;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screen, opened signed in as the device grid opens it. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {
    /**
     * Cast to MyApplication because open hands it the account through setAccount.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can fetch the activity from the controller again after a change, as the
     * language test does.
     */
    private ActivityController<AccountActivity> controller;
    private FirebaseUser user;
    private Account account;

    private AccountActivity signedIn() {
        // The nanosecond clock keeps emails distinct between tests. Creating the user signs it in,
        // and that current user is passed to open.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(System.nanoTime() + "@mail.example", "secret1");
        return open(FirebaseAuth.getInstance().getCurrentUser());
    }

    /**
     * Takes the user as a parameter so a test can pass one that is already signed out.
     */
    private AccountActivity open(FirebaseUser signedIn) {
        user = signedIn;
        // Gives the profile the same display name as the Account stored below, so both sources
        // agree before any edit.
        user.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName("Alice").build());
        account = new Account(user.getUid(), 4242, "Alice", null);
        AccountDao.getInstance().saveAccount(account);
        AccountPreferences.updateAccount(account, user);
        app.setAccount(account);
        // setup takes the activity through create, start and resume, so it reads the account
        // stored just above.
        controller = Robolectric.buildActivity(AccountActivity.class).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        // Runs only the tasks already due, without advancing the looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Binds a new holder for the position instead of reading a laid-out child, so rows outside the
     * visible area can still be checked and clicked. Each call returns a fresh holder.
     */
    private static RecyclerView.ViewHolder row(Activity a, int position) {
        RecyclerView.Adapter adapter = ((RecyclerView) a.findViewById(R.id.rc_info)).getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(a.findViewById(R.id.rc_info), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /**
     * The rename and password dialogs are both reached as the latest dialog, cast to the input
     * kind.
     */
    private static CustomDialog.InputDialog inputDialog() {
        return (CustomDialog.InputDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void headerShowsNameAndIdForAnAccountWithoutPhoto() {
        AccountActivity a = signedIn();
        RecyclerView.ViewHolder header = row(a, 0);
        assertEquals("Alice", ((TextView) header.itemView.findViewById(R.id.tv_account_name)).getText().toString());
        // The ID is shown as ByteUtil.permuteBits of the numeric account value 4242, formatted by
        // id_format, not as the raw number.
        assertEquals(String.format(a.getString(R.string.id_format), ByteUtil.permuteBits(4242)),
                ((TextView) header.itemView.findViewById(R.id.tv_account_id)).getText().toString());
    }

    @Test
    public void pickedAvatarIsUploadedAndSetOnProfileAndAccount() throws Exception {
        AccountActivity a = signedIn();
        // Tapping the avatar starts a chooser for a result. The test then writes a three-byte file
        // and returns it as the picked image.
        row(a, 0).itemView.findViewById(R.id.iv_account_avatar).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File picked = new File(a.getCacheDir(), "photo.png");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();

        // The upload lands at a path ending in profile_avatar/<uid> and keeps all three bytes. The
        // same URI becomes the profile photo and is stored under account/<uid>/avatar.
        Uri photo = user.getPhotoUrl();
        assertTrue(photo.getPath().endsWith("profile_avatar/" + user.getUid()));
        assertEquals(3, new File(photo.getPath()).length());
        assertEquals(photo.toString(), RemoteData.value("account/" + user.getUid() + "/avatar"));
        assertEquals(a.getString(R.string.change_avatar_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nameOfFourToTwentyIsSavedEverywhere() {
        AccountActivity a = signedIn();
        // Row 1 opens a rename dialog prefilled with the current name. A three-character name
        // disables confirm, and a longer one enables it.
        row(a, 1).itemView.performClick();
        EditText name = inputDialog().getInputFields().get(0);
        assertEquals("Alice", name.getText().toString());
        name.setText("Bob");
        assertFalse(inputDialog().getPositiveButtonView().isEnabled());
        name.setText("Bobby Tables");
        assertTrue(inputDialog().getPositiveButtonView().isEnabled());
        inputDialog().getPositiveButtonView().performClick();
        idle();

        // One confirm updates the Firebase profile, the local account, the remote
        // account/<uid>/name value and the header row.
        assertEquals("Bobby Tables", user.getDisplayName());
        assertEquals("Bobby Tables", AccountDao.getInstance().findByAccountId(user.getUid()).getName());
        assertEquals("Bobby Tables", RemoteData.value("account/" + user.getUid() + "/name"));
        assertEquals("Bobby Tables", ((TextView) row(a, 0).itemView.findViewById(R.id.tv_account_name)).getText().toString());
    }

    @Test
    public void passwordChangeNeedsTheOldPassword() {
        AccountActivity a = signedIn();
        // For an account with a password, row 2 is the password change.
        assertEquals(a.getString(R.string.btn_change_password),
                ((TextView) row(a, 2).itemView.findViewById(R.id.tv_account_setting_title)).getText().toString());
        row(a, 2).itemView.performClick();
        CustomDialog.InputDialog dialog = inputDialog();
        // A wrong current password gives the failure toast and leaves the dialog usable, so the
        // same dialog is retried with the right password.
        dialog.getInputFields().get(0).setText("wrong1");
        dialog.getInputFields().get(1).setText("newpass1");
        dialog.getPositiveButtonView().performClick();
        idle();
        assertEquals(a.getString(R.string.change_password_wrong), ShadowToast.getTextOfLatestToast());

        dialog.getInputFields().get(0).setText("secret1");
        dialog.getPositiveButtonView().performClick();
        idle();
        assertEquals(a.getString(R.string.change_password_success), ShadowToast.getTextOfLatestToast());
        // Signing in again with the new password shows the change reached Firebase Auth.
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(user.getEmail(), "newpass1").isSuccessful());
    }

    @Test
    public void accountWithoutPasswordHasNoPasswordRow() {
        // A credential from a Google sign-in intent's result signs in a user that has no password.
        GoogleApiClient client = new GoogleApiClient.Builder(app).build();
        String token = Auth.GoogleSignInApi.getSignInResultFromIntent(Auth.GoogleSignInApi.getSignInIntent(client))
                .getSignInAccount().getIdToken();
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null));
        AccountActivity a = open(FirebaseAuth.getInstance().getCurrentUser());
        RecyclerView rows = a.findViewById(R.id.rc_info);
        // Without the password row there are five rows and help moves to row 2; an account with a
        // password has help at row 3.
        assertEquals(5, rows.getAdapter().getItemCount());
        assertEquals(a.getString(R.string.btn_help),
                ((TextView) row(a, 2).itemView.findViewById(R.id.tv_account_setting_title)).getText().toString());
    }

    @Test
    public void helpHotlineAndVersion() {
        AccountActivity a = signedIn();
        // Row 3 starts the help web view with its link in the link extra, row 4 starts a dial
        // intent, and the version label is filled in when the screen starts.
        row(a, 3).itemView.performClick();
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewHelp.class.getName(), help.getComponent().getClassName());
        assertEquals("https://help.example", help.getStringExtra("link"));
        row(a, 4).itemView.performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0900 000 000", dial.getData().toString());
        assertEquals("v.1.1.2-27", ((TextView) a.findViewById(R.id.tv_account_version)).getText().toString());
    }

    @Test
    public void vietnameseIsStoredAndApplied() {
        AccountActivity a = signedIn();
        // For an account with a password, row 5 opens a language dialog whose first child is the
        // list. Item 1 stores language code vi, and the screen is then read in that language from
        // the controller.
        row(a, 5).itemView.performClick();
        ListView languages = (ListView) ((android.view.ViewGroup) ((CustomDialog) ShadowDialog.getLatestDialog())
                .getContentView().findViewById(R.id.ln_dialog_view)).getChildAt(0);
        shadowOf(languages).performItemClick(1);
        idle();
        assertEquals("vi", CurrentDeviceStore.getInstance(app).getLanguageCode());
        AccountActivity recreated = controller.get();
        assertEquals("Tài khoản", ((TextView) recreated.findViewById(R.id.tv_toolbar_title)).getText().toString());
    }

    @Test
    public void signOutSavesDevicesClearsLocalDataAndReturnsToLogin() {
        AccountActivity a = signedIn();
        // A lock saved locally before sign-out must reach the remote tree and then be removed
        // locally.
        DeviceDao.getInstance().saveDevice(new Device(account.getAccount_id(), "AA:BB:CC:DD:EE:13", 1, "Front", 123456, "-", null, true));
        a.findViewById(R.id.ll_account_logout).performClick();
        ((CustomDialog) ShadowDialog.getLatestDialog()).getContentView().findViewById(R.id.tv_dialog_button_positive).performClick();
        idle();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(DeviceDao.getInstance().findByAccountId(account.getAccount_id()).isEmpty());
        assertEquals("Front", RemoteData.value("device/" + account.getAccount_id() + "/AA:BB:CC:DD:EE:13/device_name"));
        assertNull(AccountPreferences.getAccount());
        // Result code 1 together with finishing is how the screen ends after a sign-out, as the
        // next test also checks.
        assertEquals(1, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void missingFirebaseUserSignsOutWithoutFailing() {
        // The user is signed out before the screen opens, so the Account refers to a Firebase user
        // that is no longer current. The screen must then end as after a sign-out instead of
        // throwing.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(System.nanoTime() + "@mail.example", "secret1");
        FirebaseUser gone = FirebaseAuth.getInstance().getCurrentUser();
        FirebaseAuth.getInstance().signOut();
        AccountActivity a = open(gone);
        assertEquals(1, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
