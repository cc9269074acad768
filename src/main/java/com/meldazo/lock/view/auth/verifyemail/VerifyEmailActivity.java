/*
 * Screen shown after sign-up that tells the signed-in user a verification email was sent and lets
 * them ask for it again. onCreate reads the current Firebase user once into currentUser, which
 * resend uses later, and puts the user's email in the subtitle. resend checks verification first,
 * then the network, then sends the email. On success it shows a confirmation dialog that leads to
 * LoginActivity; otherwise it writes an error into mError. Back and the toolbar both go to
 * LoginActivity.
 */
package com.meldazo.lock.view.auth.verifyemail;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldazo.lock.R;
import com.meldazo.lock.constants.PageType;
import com.meldazo.lock.util.NetworkUtils;
import com.meldazo.lock.view.auth.login.LoginActivity;
import com.meldazo.lock.view.activity.BaseActivity;
import com.meldazo.lock.view.custom.CustomDialog.LoadingDialog;
import com.meldazo.lock.view.custom.CustomDialog.SingleButtonDialog;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseUser;

public class VerifyEmailActivity extends BaseActivity {
    @BindView(R.id.tv_verify_email_error)
    public TextView mError;

    @BindView(R.id.tv_verify_email_subtitle)
    public TextView mSubtitle;

    private LoadingDialog loadingDialog;
    private FirebaseUser currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_email);
        ButterKnife.bind(this);
        // Requires a signed-in user: currentUser is used on the next line with no null check.
        currentUser = firebaseHelper.getCurrentUser();
        mSubtitle.setText(getString(R.string.verification_email, currentUser.getEmail()));

        loadingDialog = new LoadingDialog(this);
        setupNavigation();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void setupNavigation() {
        setToolbarLeftIcon(PageType.BACK);
        setToolbarLeftClickListener(view -> {
            goToLogin();
        });
    }

    private void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        finish();
    }

    @OnClick(R.id.btn_verify_email_resend)
    public void resend(View view) {
        // A user who is already verified just closes this screen; the check uses the user object
        // read in onCreate.
        if(currentUser.isEmailVerified()) {
            finish();
            return;
        }

        // Without a network nothing is sent, and the network error is shown straight away.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadingDialog.setMessage(getResources().getString(R.string.dialog_resend_email));
            loadingDialog.show();
            currentUser.sendEmailVerification().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    new SingleButtonDialog(this,
                            getResources().getString(R.string.verification_email_title),
                            getResources().getString(R.string.verification_email_send_email))
                            .setPositiveButtonRes(R.string.btn_ok, dialog -> {
                                // goToLogin finishes this activity before the dialog is dismissed.
                                goToLogin();
                                dialog.dismiss();
                            })
                            .show();

                } else {
                    Log.d(tag, "onFailure: " + task.getException());
                    // A network failure during sending gets the same message as having no network;
                    // any other failure gets the general send error.
                    if(task.getException() instanceof FirebaseNetworkException) {
                        mError.setText(this.getResources().getString(R.string.error_network));
                    } else {
                        mError.setText(this.getResources().getString(R.string.error_send_verify_email));
                    }
                }
                // Runs for both outcomes, so the loading dialog never stays up after the send
                // completes.
                loadingDialog.dismiss();
            });
        } else {
            mError.setText(this.getResources().getString(R.string.error_network));
        }
    }

    @Override
    public void onBackPressed() {
        goToLogin();
    }

}
