/*
 * Runs the account screen: a profile header with photo, name and formatted id, a settings list for
 * name, password, help, hotline and language, a version label and a logout row. onCreate sends the
 * user to the splash screen in a cleared task when no account is stored. Otherwise it posts setup
 * that builds the Google sign-in client, loads the Firebase user and only then builds the list,
 * which needs both the header and the user's providers. Name and photo changes update the Firebase
 * Auth profile first and the account node in the database second, under one shared loading dialog.
 * Sign-out leaves Firebase, Google and Facebook, saves and deletes local device data and
 * geofences, and finishes with result code 1.
 */
package com.meldazo.lock.view.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.meldazo.lock.BuildInfo;
import com.meldazo.lock.MyApplication;
import com.meldazo.lock.R;
import com.meldazo.lock.constants.PageType;
import com.meldazo.lock.dao.AccountDao;
import com.meldazo.lock.dao.ActionLogDao;
import com.meldazo.lock.dao.DeviceDao;
import com.meldazo.lock.dao.UserDao;
import com.meldazo.lock.firebase.FirebaseSyncManager;
import com.meldazo.lock.model.Account;
import com.meldazo.lock.model.Device;
import com.meldazo.lock.util.AccountPreferences;
import com.meldazo.lock.util.ByteUtil;
import com.meldazo.lock.util.NetworkUtils;
import com.meldazo.lock.view.activity.BaseActivity;
import com.meldazo.lock.view.custom.CustomDialog;
import com.meldazo.lock.view.main.web.WebViewHelp;
import com.meldazo.lock.view.splash.SplashActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class AccountActivity extends BaseActivity {
    /**
     * Set by loadUserProfile; the profile, password and list methods read it as non-null.
     */
    private FirebaseUser firebaseUser;
    private GoogleApiClient googleClient;
    /**
     * Loaded in onCreate; its ids key the database node, the device query and the geofence ids.
     */
    private Account account;
    private GeofencingClient geofencingClient;

    private AccountAdapter settingsAdapter;
    private ProfileHeader profileHeader;

    private CustomDialog.TwoButtonDialog signOutDialog;
    private CustomDialog.InputDialog passwordDialog, nameDialog;
    private CustomDialog.LoadingDialog progressDialog;
    private CustomDialog.ListDialog languageDialog;
    /**
     * Position of the current language in R.array.app_language: 0 for English, 1 for "vi".
     */
    private int languageIndex;

    /**
     * Formats BuildInfo.buildDate for the version label.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");


    /**
     * The header is built for every signed-in user, with or without a photo URL. With no signed-in
     * user, this signs out.
     */
    private void loadUserProfile() {
        firebaseUser = firebaseHelper.getCurrentUser();
        if (firebaseUser != null) {
            Uri photoUrl = firebaseUser.getPhotoUrl();
            Log.d(tag, "PhotoUrl " + photoUrl);
            // The id line shows the account's user id after ByteUtil.permuteBits, placed into
            // R.string.id_format. Tapping the header opens the EasyImage chooser only when a
            // network is available, because the chosen file is uploaded at once; the choice comes
            // back through onActivityResult.
            profileHeader = new ProfileHeader(photoUrl, firebaseUser.getDisplayName(), String.format(getString(R.string.id_format), ByteUtil.permuteBits(account.getUser_id())), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.isNetworkAvailable(AccountActivity.this)) {
                        Toast.makeText(AccountActivity.this, AccountActivity.this.getResources().getString(R.string.error_network),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        EasyImage.openChooserWithGallery(AccountActivity.this,
                                AccountActivity.this.getString(R.string.dialog_change_avatar_title), 0);
                    }
                }
            });
        } else {
            // No Firebase user: signOut clears local data and finishes, and onCreate then returns
            // before building the list.
            signOut();
        }
    }

    /**
     * Upload avatar from file
     */
    private void uploadAvatar(File file) {
        // The loading dialog stays up until the chain ends: the failure listener hides it, and on
        // success updateAvatar hides it after its own requests. Every upload goes to the same
        // storage path, profile_avatar/<uid>.
        showProgress(R.string.processing);
        Uri localPhoto = Uri.fromFile(file);
        firebaseHelper.getStorageReference().child("profile_avatar").child(firebaseUser.getUid()).putFile(localPhoto).addOnFailureListener(e -> {
                    Log.d(tag, "Error upload avatar " + e);
                    Toast.makeText(this, R.string.change_avatar_fail, Toast.LENGTH_SHORT).show();
                    hideProgress();
                }
        ).addOnSuccessListener(taskSnapshot -> updateAvatar(taskSnapshot.getDownloadUrl())).addOnCompleteListener(task -> {
            Log.d(tag, "Complete upload avatar " + task.getException());
        });
    }

    /**
     * Called with the download URL of a successful upload.
     */
    private void updateAvatar(Uri uri) {
        UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                .setPhotoUri(uri)
                .build();

        // The Auth profile changes first; only on success does the header update and the URL go to
        // account/<account id>. The dialog is hidden in the database callback whatever its error,
        // and directly on Auth failure.
        firebaseUser.updateProfile(profileUpdates)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Log.d(tag, "User profile updated.");
                        settingsAdapter.updateAvatar(uri);
                        Toast.makeText(this, getResources().getString(R.string.change_avatar_success), Toast.LENGTH_SHORT).show();
                        Map<String, Object> childUpdates = new HashMap<>();
                        childUpdates.put("avatar", uri.toString());
                        firebaseHelper.getRootReference().child("account").child(account.getAccount_id()).updateChildren(childUpdates, (databaseError, databaseReference) -> {
                            Log.d(tag, "onFailure: update avatar success");
                            hideProgress();
                        });
                    } else {
                        Log.d(tag, "Fail " + task.getException());
                        Toast.makeText(this, R.string.change_avatar_fail, Toast.LENGTH_SHORT).show();
                        hideProgress();
                    }
                });
    }

    /**
     * Same order as updateAvatar, but the local Account is also saved through AccountDao before
     * the database write.
     */
    private void updateName(final String name) {

        showProgress(R.string.processing);
        UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                .setDisplayName(name)
                .build();

        firebaseUser.updateProfile(profileUpdates)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Log.d(tag, "User profile updated.");
                        Toast.makeText(AccountActivity.this, R.string.change_name_success, Toast.LENGTH_SHORT).show();
                        account.setName(name);
                        AccountDao.getInstance().saveAccount(account);
                        // Update profile
                        Map<String, Object> childUpdates = new HashMap<>();
                        childUpdates.put("name", name);
                        // The callback does not check databaseError, so the header's name changes
                        // even when the database write fails.
                        firebaseHelper.getRootReference().child("account").child(account.getAccount_id()).updateChildren(childUpdates, (databaseError, databaseReference)
                                -> {
                            Log.d(tag, "update name: " + databaseError);
                            settingsAdapter.updateName(name);
                        });
                        // The dialog closes only on success, so a failed name stays in the field
                        // for another try.
                        if (nameDialog != null) {
                            nameDialog.dismiss();
                        }
                    } else {
                        Log.d(tag, "Fail " + task.getException());
                        Toast.makeText(AccountActivity.this, R.string.change_name_fail, Toast.LENGTH_SHORT).show();
                    }
                    // Runs right after the Auth result, without waiting for the database write.
                    hideProgress();
                });
    }

    /**
     * Firebase asks for a recent sign-in before updatePassword, so the user is re-authenticated
     * with their email and old password first; a failed reauthentication shows the wrong-password
     * message and skips the update.
     */
    private void changePassword(String oldPassword, final String newPassword) {

        showProgress(R.string.changing_password);
        AuthCredential credential = EmailAuthProvider.getCredential(firebaseUser.getEmail(), oldPassword);
        firebaseUser.reauthenticate(credential).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                firebaseUser.updatePassword(newPassword).addOnCompleteListener(task1 -> {
                    if (task1.isSuccessful()) {
                        Log.d(tag, "Password updated");
                        Toast.makeText(AccountActivity.this, R.string.change_password_success, Toast.LENGTH_SHORT).show();
                        if (passwordDialog != null) {
                            passwordDialog.dismiss();
                        }
                    } else {
                        Log.d(tag, "Error password not updated " + task1.getException());
                        Toast.makeText(AccountActivity.this, R.string.change_password_fail, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Log.d(tag, "Error auth failed " + task.getException());
                Toast.makeText(AccountActivity.this, R.string.change_password_wrong, Toast.LENGTH_SHORT).show();
            }
            // Runs as soon as reauthentication finishes, so the dialog is gone before
            // updatePassword reports; that outcome appears only as a toast.
            hideProgress();
        });
    }

    /**
     * One LoadingDialog is created lazily and reused, with only its message changed per call.
     */
    private void showProgress(int message) {
        if (progressDialog == null) {
            progressDialog = new CustomDialog.LoadingDialog(this);
        }
        progressDialog.setMessageRes(message);
        progressDialog.show();
    }

    /**
     * Does nothing when no progress dialog was ever shown.
     */
    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void setupToolbar() {
        setToolbarTitleRes(R.string.activity_account_title);
        setToolbarLeftIcon(PageType.BACK);
        // Back passes result code 2 through firebaseHelper.finishWithResult; signOut passes 1 to
        // the same call.
        setToolbarLeftClickListener(v -> {
            firebaseHelper.finishWithResult(2, new Intent());
        });
    }

    /**
     * Reads firebaseUser and profileHeader from loadUserProfile, so it must run after it.
     */
    private void setupSettingsList() {
        final RecyclerView rvInfo = findViewById(R.id.rc_info);
        rvInfo.setLayoutManager(new LinearLayoutManager(this));
        List<SettingsItem> settingsItems = new ArrayList<>();
        settingsItems.add(new SettingsItem(getString(R.string.btn_change_name), "", R.drawable.ic_person, v -> {
            if (NetworkUtils.isNetworkAvailable(AccountActivity.this)) {
                showNameDialog();
            } else {
                Toast.makeText(AccountActivity.this, getResources().getString(R.string.error_network),
                        Toast.LENGTH_SHORT).show();
            }
        }));

        // The change-password item appears only when the user's providers include "password".
        if (firebaseUser.getProviders().contains("password")) {
            settingsItems.add(new SettingsItem(getString(R.string.btn_change_password), "", R.drawable.ic_lock, v -> {
                if (NetworkUtils.isNetworkAvailable(AccountActivity.this)) {
                    showPasswordDialog();
                } else {
                    Toast.makeText(AccountActivity.this, getResources().getString(R.string.error_network),
                            Toast.LENGTH_SHORT).show();
                }
            }));
        }

        settingsItems.add(new SettingsItem(getString(R.string.btn_help), "", R.drawable.ic_info, v -> {
            openHelp();
        }));
        // The number is shown as the item's subtitle and handed to ACTION_DIAL, which opens the
        // dialer without placing the call.
        settingsItems.add(new SettingsItem(getString(R.string.btn_hotline), "0900 000 000", R.drawable.ic_phone, v -> {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + "0900 000 000".trim()));
            startActivity(intent);
        }));

        // Kept in languageIndex for the language dialog's preselection and change check.
        languageIndex = currentLanguageIndex();
        String[] languages = getResources().getStringArray(R.array.app_language);
        settingsItems.add(new SettingsItem(getString(R.string.btn_language), languages[languageIndex], R.drawable.ic_language, v -> {
            showLanguageDialog();
        }));

        String versionLabel;
        if ("dev".equals("prod")) {
            versionLabel = "v.1.1.2-27\nBuild at: " + dateFormat.format(BuildInfo.buildDate);

        } else {
            versionLabel = "v.1.1.2-27";
        }
        ((TextView) findViewById(R.id.tv_account_version)).setText(versionLabel);
        ((LinearLayout) findViewById(R.id.ll_account_logout)).setOnClickListener(v -> {
            showSignOutDialog();
        });
        // The adapter holds the header and items; updateAvatar and updateName change them later
        // through it.
        settingsAdapter = new AccountAdapter(this, profileHeader, settingsItems);
        rvInfo.setAdapter(settingsAdapter);
    }

    /**
     * Built once and reused; each show refills the field with the stored account name and puts the
     * cursor at its end. OK does not dismiss; updateName does, on success.
     */
    private void showNameDialog() {
        if (nameDialog == null) {
            nameDialog = new CustomDialog.InputDialog(this, R.string.dialog_name_title);
            nameDialog.addField(R.string.name, R.string.input_no_prefill, 4, 20);
            nameDialog.setPositiveButtonRes(R.string.btn_ok, (fields, dialog) -> {
                        EditText edt = (EditText) fields.get(0);
                        updateName(edt.getText().toString());
                    })
                    .setNegativeButtonRes(R.string.btn_cancel, dialog -> {
                        dialog.dismiss();
                    });
        }
        EditText edtName = nameDialog.getInputFields().get(0);
        if(edtName != null) {
            edtName.setText(account.getName());
            edtName.setSelection(edtName.getText().length());
        }
        nameDialog.show();
    }

    /**
     * Field 0 holds the old password and field 1 the new, in the order changePassword takes them.
     */
    private void showPasswordDialog() {
        if (passwordDialog == null) {
            passwordDialog = new CustomDialog.InputDialog(this, R.string.dialog_change_password);
            passwordDialog.addPasswordFieldRes(R.string.old_password, R.string.input_no_prefill, 6, 20, InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordDialog.addPasswordFieldRes(R.string.new_password, R.string.input_no_prefill, 6, 20, InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordDialog.setClearOnShow(true);
            passwordDialog.setPositiveButtonRes(R.string.btn_ok, (fields, dialog) -> {
                        EditText edtOldPwd = (EditText) fields.get(0);
                        final String oldPassword = edtOldPwd.getText().toString();
                        EditText edtNewPwd = (EditText) fields.get(1);
                        final String newPassword = edtNewPwd.getText().toString();
                        changePassword(oldPassword, newPassword);
                    })
                    .setNegativeButtonRes(R.string.btn_cancel, dialog -> {
                        dialog.dismiss();
                    });
        }
        passwordDialog.show();
    }

    /**
     * Built once; OK runs the full signOut before dismissing.
     */
    private void showSignOutDialog() {
        if (signOutDialog == null) {
            signOutDialog = new CustomDialog.TwoButtonDialog(this, R.string.dialog_sign_out_title, R.string.sign_out_content)
                    .setPositiveButtonRes(R.string.btn_ok, dialog -> {
                        signOut();
                        dialog.dismiss();
                    })
                    .setNegativeButtonRes(R.string.btn_cancel, dialog -> {
                        dialog.dismiss();
                    });
        }
        signOutDialog.show();
    }

    /**
     * Index 0 maps to English and any other index to "vi". Picking the current language only
     * closes the dialog; a different one stores the code and recreates the activity, which
     * rebuilds the list with the new label.
     */
    private void showLanguageDialog() {
        if (languageDialog == null) {
            languageDialog = new CustomDialog.ListDialog(this, R.string.dialog_language_title, R.array.app_language)
                    .setSelectedPosition(languageIndex)
                    .setItemListener((pos, dialog) -> {
                        if (pos != languageIndex) {
                            String code = pos == 0 ? Locale.ENGLISH.getLanguage() : "vi";
                            localeHelper.setLanguageCode(code);
                            recreate();
                        }
                        if (languageDialog != null) {
                            languageDialog.dismiss();
                        }
                    });
        }
        languageDialog.show();
    }

    /**
     * Any code other than "vi" counts as English, index 0.
     */
    private int currentLanguageIndex() {
        final String lang = getLanguageCode();
        if (lang.equals("vi")) {
            return 1;
        }
        return 0;
    }

    /**
     * Order: Firebase sign-out, Google only while its client is connected, then Facebook; the
     * account's devices go to FirebaseSyncManager.saveDevices before any local rows are deleted.
     */
    private void signOut() {
        firebaseHelper.getAuth().signOut();
        Log.d(tag, "signOut: " + googleClient.isConnected());
        if (googleClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleClient).setResultCallback(status -> {
            });
        }
        LoginManager.getInstance().logOut();
        List<Device> devices = DeviceDao.getInstance().findByAccountId(account.getAccount_id());
        FirebaseSyncManager.getInstance().saveDevices(devices);
        List<String> deviceKeys = new ArrayList<>();
        for (Device device : devices) {
            // Each device's users, action logs and device row are deleted in one ActiveAndroid
            // transaction, committed only after setTransactionSuccessful; endTransaction in
            // finally closes it either way.
            ActiveAndroid.beginTransaction();
            try {
                UserDao.getInstance().deleteByDeviceId(device.getDevice_id());
                ActionLogDao.getInstance().deleteByDeviceId(device.getDevice_id());
                DeviceDao.getInstance().deleteDeviceWithSync(device, false);
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
            // Each geofence request id is the account id, a percent sign, then the device id.
            deviceKeys.add(account.getAccount_id() + "%" + device.getDevice_id());
        }

        // Removal errors are only logged, so sign-out still clears preferences and finishes.
        try {
            geofencingClient.removeGeofences(deviceKeys);
        } catch (Exception e) {
            Log.e(tag, "signOut: ", e);
        }

        AccountPreferences.clear();
        firebaseHelper.finishWithResult(1, new Intent());
    }

    public void openHelp() {
        Intent in = new Intent(this, WebViewHelp.class);
        in.putExtra("link_title", getResources().getString(R.string.layout_web_view_help));
        in.putExtra("link", "https://help.example");
        startActivity(in);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EasyImage matches the result against its own requests and calls back only for its
        // picker.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int requestCode) {
                // picker errors are ignored
            }

            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int requestCode) {
                uploadAvatar(imageFile);
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int requestCode) {
                // The camera may already have created a file for a canceled photo; it is deleted
                // here.
                if (source == EasyImage.ImageSource.CAMERA) {
                    File file = EasyImage.lastlyTakenButCanceledPhoto(AccountActivity.this);
                    if (file != null) {
                        file.delete();
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        // Without a stored account the screen cannot be built, so the splash screen starts in a
        // new task that replaces this one.
        account = getAccount();
        geofencingClient = LocationServices.getGeofencingClient(this);

        if (account == null) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            setupToolbar();
            // The rest of setup is posted to the toolbar icon, so it runs after onCreate returns.
            toolbarLeftIcon.post(() -> {
                app = (MyApplication) getApplication();

                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getResources().getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build();
                // enableAutoManage ties the client's connection to this activity's lifecycle;
                // signOut checks isConnected before using it.
                googleClient = new GoogleApiClient.Builder(this)
                        .enableAutoManage(this, connectionResult -> Log.w(tag, "onConnectionFailed:" + connectionResult))
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
                googleClient.connect();
                loadUserProfile();
                // loadUserProfile has already signed out and finished, so the list, which reads
                // firebaseUser, is not built.
                if (firebaseUser == null) return;
                setupSettingsList();
            });
        }
    }

}
