package com.meldazo.lock.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.h_2;
import com.facebook.login.g_2;
import com.meldazo.lock.R;
import com.meldazo.lock.constants.AppConstants;
import com.meldazo.lock.firebase.FirebaseSyncManager;
import com.meldazo.lock.util.AccountPreferences;
import com.meldazo.lock.util.NetworkUtils;
import com.meldazo.lock.view.custom.CustomDialog;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.b.c_2;
import com.google.android.gms.b.d_2;
import com.google.android.gms.common.api.f_2;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.j;
import com.google.firebase.auth.k;
import com.google.firebase.auth.l;
import com.google.firebase.auth.o;

/**
 * Base for login screens. Subclasses must implement LoginCallback, which is checked in onCreate.
 * Google results arrive with request code 0; any other code is handed to the Facebook callback
 * manager.
 */
public class LoginActivity2 extends BaseActivity {

    private LoginCallback loginCallback;
    private com.facebook.d_2 callbackManager;
    private com.facebook.login.f_2 facebookLoginManager;
    private f_2 googleApiClient;
    protected CustomDialog.LoadingDialog progressDialog;


    /**
     * Shared by both providers: it shows the mapped error, then dismisses the progress dialog.
     */
    protected c_2 failureListener = e -> {
        handleAuthError(e);
        progressDialog.dismiss();
    };


    // Asks for a password when the user has only a password provider, otherwise loads the account
    protected d_2 authResultListener = new d_2<com.google.firebase.auth.a_2>() {
        @Override
        public void a(com.google.firebase.auth.a_2 authResult) {
            l user = authResult.a();
            Log.d(tag, "Success You are " + user.f());
            if (!user.n() && user.c().contains("password")) {
                loginCallback.onPasswordRequired();
            } else {
                // A locally stored account updates preferences and opens the device list.
                // Otherwise loadRemoteAccount runs, with createRemoteAccount passed as its
                // callback.
                firebaseHelper.loadLocalAccount(user, new FirebaseSyncManager.AccountLoadCallback() {
                    @Override
                    public void onLoaded() {
                        AccountPreferences.updateAccount(app.getAccount(), user);
                        progressDialog.dismiss();
                        firebaseHelper.openDevicesActivity(true);
                    }

                    @Override
                    public void onNotFound() {
                        firebaseHelper.loadRemoteAccount(user, () -> firebaseHelper.createRemoteAccount(user));
                    }
                });
            }
        }
    };


    /**
     * Exchanges the Facebook token for a Firebase credential. The result goes to the same
     * listeners as Google sign-in.
     */
    private void firebaseAuthWithFacebook(AccessToken token) {
        Log.d(tag, "firebase Auth With Facebook:" + token);

        AuthCredential credential = com.google.firebase.auth.c_2.a(token.b());
        firebaseHelper.getFirebaseAuth().a(credential)
                .a(failureListener)
                .a(authResultListener);
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(tag, "firebase Auth With Google:" + acct.a());

        AuthCredential credential = o.a(acct.b(), null);
        firebaseHelper.getFirebaseAuth().a(credential)
                .a(failureListener)
                .a(authResultListener);
    }


    /**
     * progressDialog must exist before any sign-in callback can fire, since every result path
     * dismisses it.
     */
    private void initSignIn() {
        progressDialog = new CustomDialog.LoadingDialog(this);
        setupGoogleSignIn();
        setupFacebookSignIn();
    }

    private void setupGoogleSignIn() {
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.a_2(GoogleSignInOptions.f)
                .a(getResources().getString(R.string.default_web_client_id))
                .b()
                .d();
        googleApiClient = new f_2.a_2(this)
                .a(this, connectionResult -> Log.w(tag, "onConnectionFailed:" + String.valueOf(connectionResult)))
                .a(com.google.android.gms.auth.api.a_2.e, gso)
                .b();
    }

    private void setupFacebookSignIn() {
        // Configure Facebook Sign In
        callbackManager = com.facebook.d_2.a_2.a();
        facebookLoginManager = com.facebook.login.f_2.a();
        facebookLoginManager.a(callbackManager, new com.facebook.f_2<g_2>() {
            @Override
            public void a(g_2 result) {
                Log.d(tag, "facebook:onSuccess:" + result);
                firebaseAuthWithFacebook(result.a());
            }

            @Override
            public void a() {
                Log.d(tag, "facebook:onCancel");
                progressDialog.dismiss();
            }

            @Override
            public void a(h_2 error) {
                progressDialog.dismiss();
                handleAuthError(error);
            }
        });
    }

    /**
     * Rethrows e inside the try so the catch clauses pick the message by exception type. The final
     * Exception clause gives every other type the network error text. loginCallback must already
     * be set.
     */
    protected void handleAuthError(Exception e) {
        int error = R.string.error_network;
        try {
            Log.e(tag, e.getMessage(), e);
            throw e;
        } catch (k e1) {
            loginCallback.showError(getResources().getString(R.string.error_invalid_password));
        } catch (com.google.firebase.auth.g_2 e1) {
            loginCallback.showError(getResources().getString(R.string.error_login_fail));
        } catch (j e1) {
            loginCallback.showError(getResources().getString(R.string.error_signup_account_existed));
        } catch (com.google.firebase.auth.h_2 e1) {
            Log.d(tag, "FirebaseAuthInvalidUserException: ");
            loginCallback.showError(getResources().getString(R.string.error_login_fail));
        } catch (Exception e1) {
            loginCallback.showError(getResources().getString(error));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(tag, "onActivityResult: requestCode " + requestCode + " resultCode " + resultCode);
        // Request code 0 must match the code used in loginWithGoogle.
        if (requestCode == 0) { // Google login
            com.google.android.gms.auth.api.signin.b_2 result = com.google.android.gms.auth.api.a_2.h.a(data);
            if (result.c()) {
                GoogleSignInAccount account = result.a();
                firebaseAuthWithGoogle(account);
            } else {
                // A failed Google result only logs and dismisses the dialog; no error is shown.
                Log.e(tag, "onActivityResult: " + result.b().f());
                progressDialog.dismiss();
            }
        } else { // Facebook login
            callbackManager.a(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initSignIn runs before the LoginCallback check, so a subclass without the interface
        // fails only after sign-in setup. The rethrown exception names the activity.
        initSignIn();
        try {
            loginCallback = (LoginCallback) this;
        } catch (ClassCastException e) {
            throw new ClassCastException(toString() + " must implement LoginCallback");
        }
    }

    protected void loginWithFacebook() {
        // When offline, the network error is shown and no sign-in starts, so the progress dialog
        // never opens.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            loginCallback.showError(getResources().getString(R.string.error_network));
        } else {
            progressDialog.setMessage(getResources().getString(R.string.login));
            progressDialog.show();
            facebookLoginManager.a(this, AppConstants.loginScopes);
        }
    }

    protected void loginWithGoogle() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            loginCallback.showError(getResources().getString(R.string.error_network));
        } else {
            progressDialog.setMessage(getResources().getString(R.string.login));
            progressDialog.show();
            Intent signInIntent = com.google.android.gms.auth.api.a_2.h.a(googleApiClient);
            // Request code 0 is matched in onActivityResult.
            startActivityForResult(signInIntent, 0);
        }
    }


    public interface LoginCallback {
        void onPasswordRequired();

        void showError(String errorMsg);
    }
}
