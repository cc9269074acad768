/*
 * Sign-up screen. It reads a name, email and password, checks them in a fixed order, and on
 * success creates a Firebase email/password account. The sign-up button (through signUp) and the
 * keyboard action on the password field both lead to attemptSignUp. That method either focuses the
 * first bad field and shows a message in the error label, or calls createAccount. After the
 * account is made, the display-name update and the verification email are started and the screen
 * moves to VerifyEmailActivity; Back and the toolbar go to LoginActivity instead. A touch listener
 * on the password field toggles its visibility through an eye icon.
 */
package com.meldazo.lock.view.auth.signup;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldazo.lock.R;
import com.meldazo.lock.constants.PageType;
import com.meldazo.lock.util.DrawableUtils;
import com.meldazo.lock.view.auth.login.LoginActivity;
import com.meldazo.lock.view.auth.verifyemail.VerifyEmailActivity;
import com.meldazo.lock.view.activity.BaseLoginActivity;
import com.meldazo.lock.view.custom.CustomDialog.LoadingDialog;
import com.meldazo.lock.view.main.web.WebViewHelp;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;

public class SignupActivity extends BaseLoginActivity implements BaseLoginActivity.LoginCallback {

    private final static String TAG = SignupActivity.class.getSimpleName();

    @BindView(R.id.tv_signup_error)
    TextView mError;

    @BindView(R.id.et_signup_name)
    EditText mNameView;

    @BindView(R.id.et_signup_email)
    EditText mEmailView;

    @BindView(R.id.et_signup_password)
    EditText mPasswordView;

    @BindView(R.id.btn_signup_signup)
    TextView mSignUpButton;

    @BindView(R.id.tv_signup_cond)
    TextView mConditionButton;

    /**
     * Shown while the account is being created and dismissed on both the success and failure
     * paths.
     */
    private LoadingDialog loadingDialog;

    /**
     * The touch listener finds the visibility state by comparing getInputType() exactly against
     * these two values, so the password field must only ever be set to one of them.
     */
    int textInputType = InputType.TYPE_CLASS_TEXT,
            passwordInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    int eyeOnIcon = R.drawable.ic_eye_on;
    int eyeOffIcon = R.drawable.ic_eye_off;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        ButterKnife.bind(this);

        // Hardware Enter reports IME_NULL. That, or an action id equal to the password view's id,
        // starts the same validation as the button but does not clear the old error first.
        mPasswordView.setOnEditorActionListener((textView, id, keyEvent) -> {
            if (id == R.id.et_signup_password || id == EditorInfo.IME_NULL) {
                attemptSignUp();
                return true;
            }
            return false;
        });
        loadingDialog = new LoadingDialog(this);
        setupToolbar();
        initEditTextDrawables();

        mConditionButton.setOnClickListener(v-> openTermsPage());

    }

    @Override
    protected void onResume() {
        super.onResume();

        if("dev".equals("prod")) {
            mNameView.setText("Test User");
            mEmailView.setText("tester@mail.example");
            mPasswordView.setText("YOUR_PASSWORD");
        }
    }



    @OnClick(R.id.btn_signup_signup)
    public void signUp(View view) {
        // Clears the previous message so a passing attempt leaves the label empty; on failure
        // attemptSignUp writes a new one.
        clearError();
        attemptSignUp();
    }

    private void createAccount(String name, String email, String password) {
        loadingDialog.setMessage(getResources().getString(R.string.signup));
        loadingDialog.show();
        // On failure the error goes to handleAuthError and the dialog is hidden, leaving the user
        // on this screen to retry.
        firebaseHelper.getAuth().createUserWithEmailAndPassword(email, password)
                .addOnFailureListener(e -> {
                    handleAuthError(e);
                    loadingDialog.dismiss();
                })
                .addOnSuccessListener(authResult -> {
                    Log.d(TAG, "Succees");
                    FirebaseUser user = authResult.getUser();
                    // set display name
                    UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                            .setDisplayName(name).build();
                    // The display-name update and the verification email are not awaited: their
                    // results are only logged, and the screen leaves for VerifyEmailActivity as
                    // soon as both have been started.
                    user.updateProfile(profileUpdates).addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "User profile updated.");
                        } else {
                            Log.d(TAG, "Fail " + task.getException());
                        }
                    });

                    // send email verify
                    user.sendEmailVerification().addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "Send email verify success.");
                        } else {
                            Log.d(TAG, "Fail " + task.getException());
                        }
                    });

                    loadingDialog.dismiss();

                    startActivity(new Intent(this, VerifyEmailActivity.class));
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    // Finishing removes sign-up from the back stack, so Back from the next screen
                    // does not return here.
                    finish();

                });
    }


    private boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private boolean isValidPassword(CharSequence password) {
        // Only length is checked: "abc12" (5 characters) fails and "abc123" (6) passes.
        return !TextUtils.isEmpty(password) && password.length() >= 6;
    }

    private boolean isValidName(String name) {
        // Expects a non-null string, and the caller checks for empty first; "Ann" (3 characters)
        // fails and "Anna" (4) passes.
        return name.length() >= 4;
    }

    @Override
    public void onBackPressed() {
        // Back always leads to LoginActivity rather than to the previous screen.
        goToLogin();
    }

    private void attemptSignUp() {
        String name = mNameView.getText().toString();
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        // Checks stop at the first failing field in the order name, email, password, so only one
        // message shows at a time; a short name with a bad email reports just the name.
        boolean cancel = false;
        View focusView = null;

        // Check valid name
        if (TextUtils.isEmpty(name) || !isValidName(name)) {
            mError.setText(getString(R.string.error_invalid_name));
            focusView = mNameView;
            cancel = true;
        }
        // Check valid email
        else if (TextUtils.isEmpty(email) || !isValidEmail(email)) {
            mError.setText(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        } else if (TextUtils.isEmpty(password) || !isValidPassword(password)) {
            mError.setText(R.string.error_invalid_password);
            focusView = mPasswordView;
            cancel = true;
        }

        // focusView is set in every branch that sets cancel, so requestFocus never sees null here.
        if (cancel) {
            focusView.requestFocus();
        } else {
            createAccount(name, email, password);
        }
    }

    private void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        finish();
    }

    @Override
    public void showError(String error) {
        // LoginCallback hook: it puts the given text in the error label.
        mError.setText(error);
    }

    @Override
    public void onPasswordRequired() {

    }

    private void openTermsPage() {
        // Opens the terms page in WebViewHelp, passing its title and address through the
        // "link_title" and "link" extras.
        Intent intent = new Intent(this, WebViewHelp.class);
        intent.putExtra("link_title", getResources().getString(R.string.layout_web_view_term));
        intent.putExtra("link", "https://privacy.example/privacy_policy.html");
        startActivity(intent);
    }

    private void setupToolbar() {
        setToolbarLeftIcon(PageType.BACK);
        setToolbarLeftClickListener(view -> {
            goToLogin();
        });
    }

    private void initEditTextDrawables() {
        DrawableUtils.setCompoundDrawables(mNameView, R.drawable.ic_person, 0, 0, 0);
        DrawableUtils.setCompoundDrawables(mEmailView, R.drawable.ic_email, 0, 0, 0);
        // Index 2 of the compound drawables is the right one, and the touch listener reads it back
        // to size the eye icon's hit area.
        DrawableUtils.setCompoundDrawables(mPasswordView, R.drawable.ic_lock, 0, eyeOnIcon, 0);
        // The field starts hidden, which matches the eye-on icon set above.
        mPasswordView.setInputType(passwordInputType);
        mPasswordView.setOnTouchListener((view, motionEvent) -> {
            Log.d(TAG, "initEdittextDrawable: click");
            // Only the finger-up event is tested, so a touch on the icon toggles when it is
            // released.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                Rect bounds = mPasswordView.getCompoundDrawables()[2].getBounds(); // Drawable Right
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                // This cast requires the field's direct parent to be a ConstraintLayout.
                ConstraintLayout constraintLayout = (ConstraintLayout) mPasswordView.getParent();
                Log.d(TAG, "initEdittextDrawable: x: " + x);
                Log.d(TAG, "initEdittextDrawable: 1 " + (mPasswordView.getRight() - bounds.width() - constraintLayout.getPaddingEnd()));
                Log.d(TAG, "initEdittextDrawable: 2: " + (mPasswordView.getRight() - mPasswordView.getPaddingRight()));

                // Touch on the eye icon toggles password visibility
                if (x >= (mPasswordView.getWidth() - bounds.width() - mPasswordView.getCompoundDrawablePadding() - constraintLayout.getPaddingEnd())
                        && x <= (mPasswordView.getWidth() - mPasswordView.getPaddingRight())
                        && y >= mPasswordView.getPaddingTop()
                        && y <= mPasswordView.getHeight() - mPasswordView.getPaddingBottom()) {
                    // The test above accepts x from the width minus the icon width, the drawable
                    // padding and the parent's end padding, up to the width minus the right
                    // padding. With width 600, icon 48, padding 16, parent padding 0 and right
                    // padding 24, that range is 536 to 576. If the field shows plain text it goes
                    // back to password with the eye-on icon; otherwise it shows plain text with
                    // eye-off.
                    if (mPasswordView.getInputType() == textInputType) {
                        DrawableUtils.setCompoundDrawables(mPasswordView, R.drawable.ic_lock, 0, eyeOnIcon, 0);
                        mPasswordView.setInputType(passwordInputType);
                    } else {
                        DrawableUtils.setCompoundDrawables(mPasswordView, R.drawable.ic_lock, 0, eyeOffIcon, 0);
                        mPasswordView.setInputType(textInputType);
                    }
                    // Changing the input type can move the cursor, so it is put back at the end of
                    // the text.
                    mPasswordView.setSelection(mPasswordView.getText().length());
                    // Returning true consumes the tap on the icon; other touches return false so
                    // the EditText still handles focus and cursor placement.
                    return true;
                }
            }
            return false;
        });
    }

    private void clearError() {
        mError.setText("");
    }

}
