/*
 * Runs Google and Facebook sign-in for subclasses and turns both into a Firebase sign-in. A
 * subclass calls loginWithGoogle or loginWithFacebook, which shows the progress dialog and
 * launches the provider. The provider's answer comes back through onActivityResult, is exchanged
 * for a Firebase credential, and lands in authResultListener or failureListener. Each path either
 * dismisses progressDialog or hands off to FirebaseSyncManager, and errors reach the subclass only
 * through its LoginCallback.
 */
package com.meldazo.lock.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.meldazo.lock.R;
import com.meldazo.lock.constants.AppConstants;
import com.meldazo.lock.firebase.FirebaseSyncManager;
import com.meldazo.lock.util.AccountPreferences;
import com.meldazo.lock.util.NetworkUtils;
import com.meldazo.lock.view.custom.CustomDialog;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

/**
 * Base for login screens. Subclasses must implement LoginCallback, which is checked in onCreate.
 * Google results arrive with request code 0; any other code is handed to the Facebook callback
 * manager.
 */
public class BaseLoginActivity extends BaseActivity {

    /**
     * Set to this activity in onCreate; every error path reports through it.
     */
    private LoginCallback loginCallback;
    /**
     * Decodes the Facebook activity result and calls the callback registered in
     * setupFacebookSignIn.
     */
    private CallbackManager callbackManager;
    private LoginManager facebookLoginManager;
    /**
     * Built once in setupGoogleSignIn; loginWithGoogle asks it for the sign-in intent.
     */
    private GoogleApiClient googleApiClient;
    protected CustomDialog.LoadingDialog progressDialog;


    /**
     * Shared by both providers: it shows the mapped error, then dismisses the progress dialog.
     */
    protected OnFailureListener failureListener = e -> {
        handleAuthError(e);
        progressDialog.dismiss();
    };


    // Asks for a password when the user has only a password provider, otherwise loads the account
    protected OnSuccessListener<AuthResult> authResultListener = new OnSuccessListener<AuthResult>() {
        @Override
        public void onSuccess(AuthResult authResult) {
            FirebaseUser user = authResult.getUser();
            Log.d(tag, "Success You are " + user.getDisplayName());
            // A password-provider user whose email is not verified goes to onPasswordRequired and
            // gets no account load, while verified users and Google or Facebook users continue.
            // The dialog stays open on this branch, and the subclass decides what follows.
            if (!user.isEmailVerified() && user.getProviders().contains("password")) {
                loginCallback.onPasswordRequired();
            } else {
                // A locally stored account updates preferences and opens the device list.
                // Otherwise loadRemoteAccount runs, with createRemoteAccount passed as its
                // callback.
                firebaseHelper.loadLocalAccount(user, new FirebaseSyncManager.AccountLoadCallback() {
                    @Override
                    public void onLoaded() {
                        // Saves the account and Firebase uid before leaving, so the launcher can
                        // restore this sign-in.
                        AccountPreferences.updateAccount(app.getAccount(), user);
                        progressDialog.dismiss();
                        firebaseHelper.openDevicesActivity(true);
                    }

                    @Override
                    public void onNotFound() {
                        // The dialog is not dismissed here; the remote load and account creation
                        // continue with it still shown.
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

        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        // Both listeners sit on the same task, so only one of them runs for a completed attempt.
        firebaseHelper.getAuth().signInWithCredential(credential)
                .addOnFailureListener(failureListener)
                .addOnSuccessListener(authResultListener);
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(tag, "firebase Auth With Google:" + acct.getId());

        // The ID token is present because setupGoogleSignIn requested it with the web client id.
        // The second argument, an access token, is not used.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        firebaseHelper.getAuth().signInWithCredential(credential)
                .addOnFailureListener(failureListener)
                .addOnSuccessListener(authResultListener);
    }


    /**
     * progressDialog must exist before any sign-in callback can fire, since every result path
     * dismisses it.
     */
    private void initSignIn() {
        progressDialog = new CustomDialog.LoadingDialog(this);
        // Google and Facebook are set up independently, and both must be ready before either login
        // method is called.
        setupGoogleSignIn();
        setupFacebookSignIn();
    }

    /**
     * requestIdToken with the web client id is what makes acct.getIdToken non-null for the
     * Firebase exchange.
     */
    private void setupGoogleSignIn() {
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getResources().getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle;
        // a failed connection is only logged.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, connectionResult -> Log.w(tag, "onConnectionFailed:" + String.valueOf(connectionResult)))
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    private void setupFacebookSignIn() {
        // Configure Facebook Sign In
        callbackManager = CallbackManager.Factory.create();
        facebookLoginManager = LoginManager.getInstance();
        // callbackManager must be the same instance that onActivityResult forwards to, or these
        // callbacks never run.
        facebookLoginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                Log.d(tag, "facebook:onSuccess:" + result);
                // A Facebook success still needs the Firebase exchange, so the dialog stays open.
                firebaseAuthWithFacebook(result.getAccessToken());
            }

            @Override
            public void onCancel() {
                Log.d(tag, "facebook:onCancel");
                // Cancelling closes the dialog without any error message.
                progressDialog.dismiss();
            }

            @Override
            public void onError(FacebookException error) {
                // Unlike failureListener, this closes the dialog before the error is shown. A
                // FacebookException is not a Firebase type, so it ends in the network-error
                // message.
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
        try {
            Log.e(tag, e.getMessage(), e);
            // e is declared as Exception, so the final catch clause lets this rethrow compile and
            // cover every type.
            throw e;
        } catch (FirebaseAuthInvalidCredentialsException e1) {
            loginCallback.showError(getResources().getString(R.string.error_invalid_password));
        } catch (FirebaseAuthRecentLoginRequiredException e1) {
            loginCallback.showError(getResources().getString(R.string.error_login_fail));
        } catch (FirebaseAuthUserCollisionException e1) {
            loginCallback.showError(getResources().getString(R.string.error_signup_account_existed));
        } catch (FirebaseAuthInvalidUserException e1) {
            // A user who does not exist or is disabled gets the same login-failure text as a
            // recent-login error.
            Log.d(tag, "FirebaseAuthInvalidUserException: ");
            loginCallback.showError(getResources().getString(R.string.error_login_fail));
        } catch (Exception e1) {
            loginCallback.showError(getResources().getString(R.string.error_network));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(tag, "onActivityResult: requestCode " + requestCode + " resultCode " + resultCode);
        // Request code 0 must match the code used in loginWithGoogle.
        if (requestCode == 0) { // Google login
            // The result is read from the returned intent even when the user backed out; isSuccess
            // separates the two cases.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account);
            } else {
                // A failed Google result only logs and dismisses the dialog; no error is shown.
                Log.e(tag, "onActivityResult: " + result.getStatus().getStatusMessage());
                progressDialog.dismiss();
            }
        } else { // Facebook login
            // Every non-zero request code lands here, including any a subclass starts for itself,
            // and the callback manager decides whether it is a Facebook result.
            callbackManager.onActivityResult(requestCode, resultCode, data);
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
            // Read permissions come from AppConstants.loginScopes, and the result returns through
            // onActivityResult to callbackManager.
            facebookLoginManager.logInWithReadPermissions(this, AppConstants.loginScopes);
        }
    }

    protected void loginWithGoogle() {
        // Same offline guard as loginWithFacebook.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            loginCallback.showError(getResources().getString(R.string.error_network));
        } else {
            progressDialog.setMessage(getResources().getString(R.string.login));
            progressDialog.show();
            // googleApiClient comes from setupGoogleSignIn, so onCreate must have run.
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            // Request code 0 is matched in onActivityResult.
            startActivityForResult(signInIntent, 0);
        }
    }


    /**
     * Implemented by the subclass itself. onPasswordRequired fires for unverified password
     * accounts, and showError receives an already localized message.
     */
    public interface LoginCallback {
        void onPasswordRequired();

        void showError(String errorMsg);
    }
}
