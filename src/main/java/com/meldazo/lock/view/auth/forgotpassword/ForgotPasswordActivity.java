/*
 * Lets the user request a password reset email for an address they type. sendEmail checks the
 * address locally and shows an error without any network call if it fails. Otherwise it shows a
 * loading dialog and asks Firebase Auth to send the reset message. A completion listener then
 * either shows a confirmation dialog whose OK returns to login, or writes a network or generic
 * error into mError. The toolbar back icon and the back key both go to LoginActivity and finish
 * this screen. ButterKnife must bind the views in onCreate before the toolbar setup, which also
 * creates the loading dialog that sendEmail uses.
 */
package com.meldazo.lock.view.auth.forgotpassword;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldazo.lock.R;
import com.meldazo.lock.constants.PageType;
import com.meldazo.lock.util.DrawableUtils;
import com.meldazo.lock.view.activity.BaseActivity;
import com.meldazo.lock.view.auth.login.LoginActivity;
import com.meldazo.lock.view.custom.CustomDialog.LoadingDialog;
import com.meldazo.lock.view.custom.CustomDialog.SingleButtonDialog;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseNetworkException;

public class ForgotPasswordActivity extends BaseActivity {
    private static final String TAG = "ForgotPasswordActivity";

    @BindView(R.id.tv_forgot_password_error)
    TextView mError;

    @BindView(R.id.et_forgot_password_email)
    EditText mEmailView;

    private LoadingDialog progressDialog;

    /**
     * Also creates the LoadingDialog; sendEmail calls show on it, so this must run in onCreate
     * before any click can arrive.
     */
    private void setupToolbar() {
        progressDialog = new LoadingDialog(this);
        setToolbarLeftIcon(PageType.BACK);
        setToolbarLeftClickListener(view -> goToLogin());
    }

    private void setupEmailIcon() {
        DrawableUtils.setCompoundDrawables(mEmailView, R.drawable.ic_email, 0, 0, 0);
    }

    /**
     * Starts a fresh LoginActivity and finishes this one, so the forgot-password screen is not
     * left on the back stack; the transition override must follow startActivity to apply the
     * right-slide animation.
     */
    private void goToLogin() {
        startActivity(new Intent(ForgotPasswordActivity.this, LoginActivity.class));
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        this.finish();
    }

    /**
     * The back key takes the same route as the toolbar icon instead of the default finish, so the
     * login screen is recreated rather than expected underneath.
     */
    @Override
    public void onBackPressed() {
        goToLogin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // Binding must follow setContentView because the views are looked up in the inflated
        // layout; setupEmailIcon reads mEmailView, so it must come after the binding.
        ButterKnife.bind(this);

        setupToolbar();
        setupEmailIcon();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ("dev".equals("prod")) {
            mEmailView.setText("tester@mail.example");
        }
    }

    @OnClick(R.id.btn_forgot_password_forgot_password)
    public void sendEmail(View view) {
        // Validate email and reset error
        if (TextUtils.isEmpty(mEmailView.getText().toString().trim()) || !Patterns.EMAIL_ADDRESS
                .matcher(mEmailView.getText().toString().trim()).matches()) {
            // Input such as "   " (empty once trimmed) or "abc" ends here: the message is shown
            // and no dialog or request starts.
            mError.setVisibility(View.VISIBLE);
            mError.setText(getResources().getString(R.string.error_invalid_email));
            return;
        } else {
            // INVISIBLE rather than GONE keeps the error line's space, so the layout does not
            // shift between attempts.
            mError.setVisibility(View.INVISIBLE);
        }

        // Send request to reset password
        progressDialog.setMessage(getResources().getString(R.string.dialog_send_reset_password));
        progressDialog.show();
        // The request runs asynchronously; the method returns at once and the listener below runs
        // when the task completes.
        Task<Void> task = firebaseHelper.getAuth().sendPasswordResetEmail(mEmailView.getText().toString().trim());
        task.addOnCompleteListener(task1 -> {
            if (task1.isSuccessful()) {
                new SingleButtonDialog(ForgotPasswordActivity.this,
                        getResources().getString(R.string.dialog_forgot_password_title),
                        getResources().getString(R.string.dialog_forgot_password_message))
                        .setPositiveButtonRes(R.string.btn_ok, (dialog) -> {
                            // The dialog is only dismissed after navigation starts, and goToLogin
                            // also finishes this activity.
                            goToLogin();
                            dialog.dismiss();
                        })
                        .show();
            } else {
                Log.d(TAG, "onFailure: " + task1.getException());
                // A FirebaseNetworkException gets the network message; any other failure gets the
                // generic send-failed message.
                if (task1.getException() instanceof FirebaseNetworkException) {
                    mError.setVisibility(View.VISIBLE);
                    mError.setText(getResources().getString(R.string.error_network));
                } else {
                    mError.setVisibility(View.VISIBLE);
                    mError.setText(getResources().getString(R.string.error_send_email_forgot_password));
                }
            }
            // Runs for both outcomes, so the loading dialog never outlives the request; on success
            // the confirmation dialog stays up until OK is pressed.
            progressDialog.dismiss();
        });
    }
}
