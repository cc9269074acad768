// Stand-in for Firebase Auth's FirebaseUser (com.google.firebase:firebase-auth); this is a stand-in, not the library.
// A user kept in memory by the FirebaseAuth stand-in; results are play-services Tasks.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUser {
    private final String uid;
    private final String email;
    String password;
    private String displayName;
    private Uri photoUrl;
    private boolean emailVerified;
    private final List<String> providers = new ArrayList<>();

    FirebaseUser(String uid, String email, String provider) {
        this.uid = uid;
        this.email = email;
        providers.add(provider);
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /** Stand-in only: what following the link in the verification mail does. */
    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public List<String> getProviders() {
        return new ArrayList<>(providers);
    }

    public Task<Void> sendEmailVerification() {
        Log.i("FirebaseAuth", "verification mail to " + email);
        return FirebaseAuth.done(null, null);
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        if (request.nameSet) displayName = request.displayName;
        if (request.photoSet) photoUrl = request.photoUri;
        return FirebaseAuth.done(null, null);
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        // A credential of another account fails here as ERROR_WRONG_PASSWORD; the real call
        // reports ERROR_USER_MISMATCH.
        if (!FirebaseAuth.matches(this, credential)) {
            return FirebaseAuth.done(null, new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password."));
        }
        return FirebaseAuth.done(null, null);
    }

    public Task<Void> updatePassword(String newPassword) {
        // There is no recent-login check, while the real call can fail with
        // FirebaseAuthRecentLoginRequiredException.
        if (newPassword == null || newPassword.length() < 6) {
            return FirebaseAuth.done(null, new FirebaseAuthInvalidCredentialsException("ERROR_WEAK_PASSWORD",
                    "The given password is invalid."));
        }
        password = newPassword;
        if (!providers.contains(EmailAuthProvider.PROVIDER_ID)) providers.add(EmailAuthProvider.PROVIDER_ID);
        return FirebaseAuth.done(null, null);
    }
}
