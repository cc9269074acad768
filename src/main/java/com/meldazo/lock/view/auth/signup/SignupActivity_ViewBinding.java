package com.meldazo.lock.view.auth.signup;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import com.meldazo.lock.R;

/**
 * Connects the layout views to SignupActivity's fields and sends sign-up button clicks to signUp.
 */
public class SignupActivity_ViewBinding implements Unbinder {
  private SignupActivity target;

  private View viewSignUp;

  public SignupActivity_ViewBinding(final SignupActivity target, View source) {
    this.target = target;

    View view;
    target.mError = b_2.a(source, R.id.tv_signup_error, "field 'mError'", TextView.class);
    target.mNameView = b_2.a(source, R.id.et_signup_name, "field 'mNameView'", EditText.class);
    target.mEmailView = b_2.a(source, R.id.et_signup_email, "field 'mEmailView'", EditText.class);
    target.mPasswordView = b_2.a(source, R.id.et_signup_password, "field 'mPasswordView'", EditText.class);
    // The sign-up button is looked up once and serves both as the field and as the click target.
    view = b_2.a(source, R.id.btn_signup_signup, "field 'mSignUpButton' and method 'signUp'");
    target.mSignUpButton = b_2.b(view, R.id.btn_signup_signup, "field 'mSignUpButton'", TextView.class);
    viewSignUp = view;
    // The click listener holds the target activity and calls signUp, which clears the previous
    // error before validating.
    viewSignUp.setOnClickListener(new a_2() {
      @Override
      public void a(View v) {
        target.signUp(v);
      }
    });
    target.mConditionButton = b_2.a(source, R.id.tv_signup_cond, "field 'mConditionButton'", TextView.class);
  }
}
