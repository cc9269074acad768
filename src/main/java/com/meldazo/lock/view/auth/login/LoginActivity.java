/*
 * Email and password login screen. attemptLogin reads the trimmed fields and reports an empty or
 * malformed email, or an empty password, in mError. login then checks connectivity and starts
 * Firebase sign-in, whose outcome goes to the failure and success listeners inherited from
 * BaseLoginActivity. The forgot-password and signup links start their screens and finish this one.
 * The Facebook and Google buttons call the inherited login flows. onPasswordRequired swaps the
 * loading dialog for a dialog that can open VerifyEmailActivity.
 */
package com.meldazo.lock.view.auth.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldazo.lock.R;
import com.meldazo.lock.util.DrawableUtils;
import com.meldazo.lock.util.NetworkUtils;
import com.meldazo.lock.view.activity.BaseLoginActivity;
import com.meldazo.lock.view.auth.forgotpassword.ForgotPasswordActivity;
import com.meldazo.lock.view.auth.signup.SignupActivity;
import com.meldazo.lock.view.auth.verifyemail.VerifyEmailActivity;
import com.meldazo.lock.view.custom.CustomDialog.LoadingDialog;
import com.meldazo.lock.view.custom.CustomDialog.TwoButtonDialog;

/**
 * Email and password login screen. Facebook and Google sign-in and the LoginCallback handling come
 * from BaseLoginActivity.
 */
public class LoginActivity extends BaseLoginActivity implements BaseLoginActivity.LoginCallback {

    static {
        // Below API 21, AppCompat must be told to load vector drawables from resources; a static
        // block sets this once at class load, before any layout is inflated.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }

    // UI references
    @BindView(R.id.tv_login_error)
    TextView mError;

    @BindView(R.id.et_login_email)
    EditText mEmailView;

    @BindView(R.id.et_login_password)
    EditText mPasswordView;

    /**
     * Built in setupDialogs and shown only from onPasswordRequired.
     */
    private TwoButtonDialog verifyEmailDialog;

    /**
     * Each failed check writes one message and starts nothing. Only the final branch shows the
     * progress dialog and starts the sign-in, whose result arrives through the base class's
     * failureListener and authResultListener.
     */
    private void login(String email, String password) {
        if (TextUtils.isEmpty(email)) {
            mError.setText(getString(R.string.error_empty_email));
        } else if (TextUtils.isEmpty(password)) {
            mError.setText(getString(R.string.error_empty_password));
        } else if (!NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
            mError.setText(getString(R.string.error_network));
        } else {
            progressDialog.setMessage(getResources().getString(R.string.login));
            progressDialog.show();
            firebaseHelper.getAuth().signInWithEmailAndPassword(email, password)
                    .addOnFailureListener(failureListener)
                    .addOnSuccessListener(authResultListener);
        }
    }

    private boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private boolean isNotEmpty(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * progressDialog is assigned here and used by login and onPasswordRequired, so onCreate must
     * call this before any button can be pressed.
     */
    private void setupDialogs() {
        progressDialog = new LoadingDialog(this);

        verifyEmailDialog = new TwoButtonDialog(this, R.string.dialog_verify_email_title, R.string.dialog_verify_email_message);
        // Cancel only closes the dialog; Resend opens VerifyEmailActivity and finishes the login
        // screen.
        verifyEmailDialog.setNegativeButtonRes(R.string.btn_cancel, (v) -> v.dismiss())
                .setPositiveButtonRes(R.string.btn_resend, (v) -> {
                    startActivity(new Intent(LoginActivity.this, VerifyEmailActivity.class));
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    finish();
                });
    }

    private void setupIcons() {
        DrawableUtils.setCompoundDrawables(mEmailView, R.drawable.ic_email, 0, 0, 0);
        DrawableUtils.setCompoundDrawables(mPasswordView, R.drawable.ic_lock, 0, 0, 0);

        // The social buttons are not bound fields, so they are looked up directly here.
        DrawableUtils.setCompoundDrawables(findViewById(R.id.btn_login_facebook), R.drawable.ic_facebook, 0, 0, 0);

        DrawableUtils.setCompoundDrawables(findViewById(R.id.btn_login_google), R.drawable.ic_google, 0, 0, 0);
    }

    /**
     * Empties the text but leaves mError's visibility unchanged.
     */
    private void clearError() {
        mError.setText("");
    }

    private void attemptLogin() {
        // Store values at the time of the login attempt.
        String email = mEmailView.getText().toString().trim();
        String password = mPasswordView.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            mError.setText(getString(R.string.error_empty_email));
            return;
        } else if (!isValidEmail(email)) {
            // Login is only flagged for cancel here, so the password check still runs. Example:
            // email "abc" with an empty password shows the empty-password message and returns.
            mError.setText(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            mError.setText(getString(R.string.error_empty_password));
            return;
        } else if (!isNotEmpty(password)) {
            mError.setText(getString(R.string.error_incorrect_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // focusView is non-null whenever cancel is true, because the two are always set together.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            login(email, password);
        }
    }

    private void goToForgotPassword() {
        startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        finish();
    }

    private void goToSignup() {
        startActivity(new Intent(LoginActivity.this, SignupActivity.class));
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        finish();
    }

    /**
     * Lets the callback replace whatever message the form checks left in mError.
     */
    @Override
    public void showError(String message) {
        mError.setText(message);
    }

    @OnClick(R.id.tv_login_forgotpassword)
    public void forgotPassword(View view) {
        clearError();
        goToForgotPassword();
    }

    @Override
    public void onPasswordRequired() {
        // Dismisses only when showing, then shows the verify-email dialog in its place.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        verifyEmailDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        setupDialogs();
        setupIcons();
        // An action id equal to R.id.et_login_password, or IME_NULL, submits the form. Returning
        // true consumes the action; false leaves the keyboard's default handling.
        mPasswordView.setOnEditorActionListener((textView, id, keyEvent) -> {
            if (id == R.id.et_login_password || id == EditorInfo.IME_NULL) {
                attemptLogin();
                return true;
            }
            return false;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ("dev".equals("prod")) {
            mEmailView.setText("demo@mail.example");
            mPasswordView.setText("password");
        }
    }

    @OnClick(R.id.btn_login_login)
    public void signIn(View view) {
        clearError();
        attemptLogin();
    }

    @OnClick(R.id.btn_login_facebook)
    public void signInWithFacebook(View view) {
        clearError();
        loginWithFacebook();
    }

    @OnClick(R.id.btn_login_google)
    public void signInWithGoogle(View view) {
        loginWithGoogle();
    }

    @OnClick(R.id.tv_login_signup)
    public void signUp(View view) {
        goToSignup();
    }
}
