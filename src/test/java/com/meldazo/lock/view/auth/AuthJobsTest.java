/*
 * Walks the sign-in screens as a user would. Each test starts at SplashActivity, follows the
 * intent it launches to LoginActivity, and builds every later activity from the intent the
 * previous one started. Helpers type into EditTexts, click, and then idle the main looper so
 * FirebaseAuth and account callbacks finish. Results are read from error TextViews, CustomDialogs
 * and the next started intent. Each instance gets its own email, and createUser leaves that user
 * signed in, so tests that need a signed-out login screen sign out again.
 */
package com.meldazo.lock.view.auth;

import com.meldazo.lock.RemoteData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;


import com.meldazo.lock.MyApplication;
import com.meldazo.lock.R;
import com.meldazo.lock.model.Account;
import com.meldazo.lock.view.auth.forgotpassword.ForgotPasswordActivity;
import com.meldazo.lock.view.auth.login.LoginActivity;
import com.meldazo.lock.view.auth.signup.SignupActivity;
import com.meldazo.lock.view.auth.verifyemail.VerifyEmailActivity;
import com.meldazo.lock.view.custom.CustomDialog;
import com.meldazo.lock.view.main.web.WebViewHelp;
import com.meldazo.lock.view.manage.DevicesActivity;
import com.meldazo.lock.view.splash.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 2-6 of signing in, each started from the launcher as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {
    // the auth stand-in lives as long as the JVM, which runs every test of this class
    private final String email = "user" + System.nanoTime() + "@example.com";

    @Before
    public void signOut() {
        // Each test begins with no current user, whatever an earlier test left behind.
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void emailLoginCreatesTheAccountAndASecondLoginFindsIt() {
        createUser(email, true);
        LoginActivity login = startLogin();
        logIn(login, email, "secret1");
        assertStarted(login, DevicesActivity.class);
        Account account = ((MyApplication) login.getApplication()).getAccount();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The account id equals the FirebaseAuth uid, and the numeric user id is also stored
        // remotely under account/<uid>/user_id. Both are compared as long because the stored
        // Number's type is not fixed.
        assertEquals(uid, account.getAccount_id());
        assertEquals((long) account.getUser_id(), ((Number) RemoteData.value("account/" + uid + "/user_id")).longValue());

        // Signing in again with the same credentials must find the existing account, so the user
        // id stays the same.
        FirebaseAuth.getInstance().signOut();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(again, email, "secret1");
        assertStarted(again, DevicesActivity.class);
        assertEquals(account.getUser_id(), ((MyApplication) again.getApplication()).getAccount().getUser_id());
    }

    @Test
    public void loginErrorsShowTheirMessages() {
        createUser(email, true);
        FirebaseAuth.getInstance().signOut();
        LoginActivity login = startLogin();
        // Each row holds an email, a password and the expected error. All rows run on one screen,
        // so each message must replace the one before it.
        Object[][] cases = {
                {"", "secret1", R.string.error_empty_email},
                {"not-an-email", "secret1", R.string.error_invalid_email},
                {email, "", R.string.error_empty_password},
                {"nobody@example.com", "secret1", R.string.error_login_fail},
                {email, "wrong12", R.string.error_invalid_password},
        };
        for (Object[] c : cases) {
            logIn(login, (String) c[0], (String) c[1]);
            assertEquals(login.getString((Integer) c[2]), text(login, R.id.tv_login_error));
        }
        // None of these failures leaves the progress dialog open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With no active network the screen reports a network error and starts no activity.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        logIn(login, email, "secret1");
        assertEquals(login.getString(R.string.error_network), text(login, R.id.tv_login_error));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void facebookAndGoogleSignInMakeAccounts() {
        LoginActivity login = startLogin();
        // RESULT_OK with an account intent completes sign-in, and the account name comes from the
        // provider's answer.
        answer(login, R.id.btn_login_facebook, Activity.RESULT_OK, true);
        assertStarted(login, DevicesActivity.class);
        assertEquals("Facebook User", ((MyApplication) login.getApplication()).getAccount().getName());

        FirebaseAuth.getInstance().signOut();
        LoginActivity google = Robolectric.buildActivity(LoginActivity.class).setup().get();
        answer(google, R.id.btn_login_google, Activity.RESULT_OK, true);
        assertStarted(google, DevicesActivity.class);
        assertEquals("Google User", ((MyApplication) google.getApplication()).getAccount().getName());
    }

    @Test
    public void cancelledOrFailedSocialSignInClosesProgress() {
        LoginActivity login = startLogin();
        for (int button : new int[]{R.id.btn_login_facebook, R.id.btn_login_google}) {
            // Cancelling either provider closes the progress dialog and shows no error.
            answer(login, button, Activity.RESULT_CANCELED, false);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("", text(login, R.id.tv_login_error));
        }
        // An OK result without account data is shown as a network error and leaves neither an app
        // account nor a signed-in user.
        answer(login, R.id.btn_login_facebook, Activity.RESULT_OK, false);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(login.getString(R.string.error_network), text(login, R.id.tv_login_error));
        assertNull(((MyApplication) login.getApplication()).getAccount());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signUpChecksCreatesVerifiesAndLinksTerms() {
        LoginActivity login = startLogin();
        click(login, R.id.tv_login_signup);
        SignupActivity signup = open(SignupActivity.class, assertStarted(login, SignupActivity.class));
        // A three-letter name, an email without a domain and a five-character password are each
        // rejected with their own message.
        Object[][] cases = {
                {"Ann", email, "secret1", R.string.error_invalid_name},
                {"Annie", "bad@", "secret1", R.string.error_invalid_email},
                {"Annie", email, "12345", R.string.error_invalid_password},
        };
        for (Object[] c : cases) {
            signUp(signup, (String) c[0], (String) c[1], (String) c[2]);
            assertEquals(signup.getString((Integer) c[3]), text(signup, R.id.tv_signup_error));
        }
        // The terms link opens WebViewHelp, titled with the terms string.
        signup.findViewById(R.id.tv_signup_cond).performClick();
        WebViewHelp terms = open(WebViewHelp.class, assertStarted(signup, WebViewHelp.class));
        assertEquals(signup.getString(R.string.layout_web_view_term), text(terms, R.id.tv_toolbar_title));

        // A valid sign-up signs the new user in with the display name set and the email still
        // unverified, then moves on to VerifyEmailActivity.
        signUp(signup, "Annie", email, "secret1");
        assertStarted(signup, VerifyEmailActivity.class);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals("Annie", user.getDisplayName());
        assertFalse(user.isEmailVerified());

        // A second sign-up with the same email shows the account-exists error.
        SignupActivity second = Robolectric.buildActivity(SignupActivity.class).setup().get();
        signUp(second, "Annie", email, "secret1");
        assertEquals(second.getString(R.string.error_signup_account_existed), text(second, R.id.tv_signup_error));
    }

    @Test
    public void unverifiedLoginLeadsToVerifyEmailWhichResendsAndReturns() {
        createUser(email, false);
        LoginActivity login = startLogin();
        logIn(login, email, "secret1");
        // Logging in unverified shows a dialog whose positive button opens VerifyEmailActivity,
        // and its subtitle names the email.
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.dialog_verify_email_title), text(dialog, R.id.tv_dialog_title));
        dialog.getContentView().findViewById(R.id.tv_dialog_button_positive).performClick();

        VerifyEmailActivity verify = open(VerifyEmailActivity.class, assertStarted(login, VerifyEmailActivity.class));
        assertTrue(text(verify, R.id.tv_verify_email_subtitle).contains(email));
        // Resend shows a sent dialog, and its button returns to LoginActivity.
        click(verify, R.id.btn_verify_email_resend);
        CustomDialog sent = (CustomDialog) ShadowDialog.getLatestDialog();
        assertEquals(verify.getString(R.string.verification_email_send_email), text(sent, R.id.tv_dialog_message));
        sent.getContentView().findViewById(R.id.tv_dialog_button_positive).performClick();
        assertStarted(verify, LoginActivity.class);

        // Opened with no intent of its own, pressing back still leads to LoginActivity.
        VerifyEmailActivity back = Robolectric.buildActivity(VerifyEmailActivity.class).setup().get();
        back.onBackPressed();
        assertStarted(back, LoginActivity.class);
    }

    @Test
    public void forgotPasswordSendsResetMailOrShowsErrors() {
        createUser(email, true);
        LoginActivity login = startLogin();
        click(login, R.id.tv_login_forgotpassword);
        ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class, assertStarted(login, ForgotPasswordActivity.class));
        // A malformed email is caught on the screen; an unknown address is reported only after the
        // reset request fails.
        Object[][] cases = {
                {"bad", R.string.error_invalid_email},
                {"nobody@example.com", R.string.error_send_email_forgot_password},
        };
        for (Object[] c : cases) {
            type(forgot, R.id.et_forgot_password_email, (String) c[0]);
            click(forgot, R.id.btn_forgot_password_forgot_password);
            assertEquals(forgot.getString((Integer) c[1]), text(forgot, R.id.tv_forgot_password_error));
        }
        // A known email shows the sent dialog, and its button returns to LoginActivity.
        type(forgot, R.id.et_forgot_password_email, email);
        click(forgot, R.id.btn_forgot_password_forgot_password);
        CustomDialog sent = (CustomDialog) ShadowDialog.getLatestDialog();
        assertEquals(forgot.getString(R.string.dialog_forgot_password_message), text(sent, R.id.tv_dialog_message));
        sent.getContentView().findViewById(R.id.tv_dialog_button_positive).performClick();
        assertStarted(forgot, LoginActivity.class);
    }

    private static LoginActivity startLogin() {
        // Starting from SplashActivity checks that the launcher routes to LoginActivity, which is
        // then built from the exact intent splash started.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return open(LoginActivity.class, assertStarted(splash, LoginActivity.class));
    }

    private static void createUser(String email, boolean verified) {
        // The returned task is not awaited; idling lets it finish before the current user is read.
        // The password is always secret1, which the login tests reuse.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        idle();
        // Verification is set directly on the current user; unverified users take the verify-email
        // path.
        FirebaseAuth.getInstance().getCurrentUser().setEmailVerified(verified);
    }

    private static void logIn(Activity login, String email, String password) {
        type(login, R.id.et_login_email, email);
        type(login, R.id.et_login_password, password);
        click(login, R.id.btn_login_login);
    }

    private static void signUp(Activity signup, String name, String email, String password) {
        type(signup, R.id.et_signup_name, name);
        type(signup, R.id.et_signup_email, email);
        type(signup, R.id.et_signup_password, password);
        click(signup, R.id.btn_signup_signup);
    }

    /** Taps a sign-in button and answers the sign-in screen it starts (with or without an account). */
    private static void answer(Activity login, int button, int resultCode, boolean withAccount) {
        // The click must show the progress dialog and start the provider screen for a result.
        click(login, button);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // The started intent is echoed back as data to signal an account, while an empty Intent
        // carries none.
        shadowOf(login).receiveResult(started.intent, resultCode, withAccount ? started.intent : new Intent());
        idle();
    }

    /**
     * Takes the next started intent off the queue, so a second call checks the one after it.
     */
    private static Intent assertStarted(Activity from, Class<? extends Activity> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * setup() creates, starts and resumes the activity, so its views can be found and clicked.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        // Idling after every click lets posted work, such as auth callbacks and error text, run
        // before the test reads the screen.
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(CustomDialog dialog, int id) {
        // Dialog views are found in the dialog's content view, not in the activity.
        return ((TextView) dialog.getContentView().findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
