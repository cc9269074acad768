// Stand-in for Firebase Auth's FirebaseAuth (com.google.firebase:firebase-auth); this is a stand-in, not the library.
// Keeps the accounts of this process in memory: email/password accounts, and one account per Facebook or
// Google identity, made on its first sign-in. Mails (verification, password reset) are only logged.
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final String TAG = "FirebaseAuth";
    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> usersByEmail = new HashMap<>();
    private final Map<String, FirebaseUser> usersByProviderId = new HashMap<>();
    /**
     * Nothing is saved, so a new process starts signed out; the real FirebaseAuth restores the
     * last signed-in user.
     */
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /**
     * The returned Task is already complete, whereas the real sign-in and account calls complete
     * later, after a server request.
     */
    static <T> Task<T> done(T result, Exception error) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        if (error != null) {
            source.setException(error);
        } else {
            source.setResult(result);
        }
        return source.getTask();
    }

    static boolean matches(FirebaseUser user, AuthCredential credential) {
        if (EmailAuthProvider.PROVIDER_ID.equals(credential.provider)) {
            return user.getEmail() != null && user.getEmail().equalsIgnoreCase(credential.idOrEmail)
                    && user.password != null && user.password.equals(credential.secret);
        }
        return credential.idOrEmail != null && user == getInstance().usersByProviderId.get(credential.provider + ":" + credential.idOrEmail);
    }

    private Task<AuthResult> signedIn(FirebaseUser user) {
        currentUser = user;
        return done(() -> user, null);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // There is no address format check, so a malformed email still gets an account, where the
        // real call fails with ERROR_INVALID_EMAIL.
        if (usersByEmail.containsKey(email.toLowerCase())) {
            return done(null, new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account."));
        }
        if (password == null || password.length() < 6) {
            return done(null, new FirebaseAuthInvalidCredentialsException("ERROR_WEAK_PASSWORD", "The given password is invalid."));
        }
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email, EmailAuthProvider.PROVIDER_ID);
        user.password = password;
        usersByEmail.put(email.toLowerCase(), user);
        return signedIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = usersByEmail.get(email.toLowerCase());
        if (user == null) {
            return done(null, new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier."));
        }
        if (!matches(user, EmailAuthProvider.getCredential(email, password))) {
            return done(null, new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password."));
        }
        return signedIn(user);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (EmailAuthProvider.PROVIDER_ID.equals(credential.provider)) {
            return signInWithEmailAndPassword(credential.idOrEmail, credential.secret);
        }
        if (credential.idOrEmail == null) {
            return done(null, new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                    "The supplied auth credential is malformed or has expired."));
        }
        String key = credential.provider + ":" + credential.idOrEmail;
        FirebaseUser user = usersByProviderId.get(key);
        if (user == null) {
            if (credential.email != null && usersByEmail.containsKey(credential.email.toLowerCase())) {
                return done(null, new FirebaseAuthUserCollisionException("ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL",
                        "An account already exists with the same email address but different sign-in credentials."));
            }
            user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), credential.email, credential.provider);
            user.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(credential.displayName).build());
            user.setEmailVerified(true);
            usersByProviderId.put(key, user);
            if (credential.email != null) usersByEmail.put(credential.email.toLowerCase(), user);
        }
        return signedIn(user);
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (!usersByEmail.containsKey(email.toLowerCase())) {
            return done(null, new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier."));
        }
        Log.i(TAG, "password reset mail to " + email);
        return done(null, null);
    }

    /**
     * Only clears the current user; the real call also notifies auth-state listeners.
     */
    public void signOut() {
        currentUser = null;
    }
}
