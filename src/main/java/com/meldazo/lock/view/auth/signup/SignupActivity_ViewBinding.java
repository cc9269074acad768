/*
 * Connects SignupActivity's fields to views in its layout and routes sign-up button clicks to
 * signUp. The constructor looks each id up in source and assigns the typed view to the target's
 * field. unbind reverses this by nulling every field and removing the click listener.
 */
package com.meldazo.lock.view.auth.signup;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldazo.lock.R;

public class SignupActivity_ViewBinding implements Unbinder {
  private SignupActivity target;

  private View viewSignUp;

  public SignupActivity_ViewBinding(final SignupActivity target, View source) {
    this.target = target;

    View view;
    target.mError = Utils.findRequiredViewAsType(source, R.id.tv_signup_error, "field 'mError'", TextView.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.et_signup_name, "field 'mNameView'", EditText.class);
    target.mEmailView = Utils.findRequiredViewAsType(source, R.id.et_signup_email, "field 'mEmailView'", EditText.class);
    target.mPasswordView = Utils.findRequiredViewAsType(source, R.id.et_signup_password, "field 'mPasswordView'", EditText.class);
    // The button is looked up once and kept in viewSignUp so that unbind can detach its listener;
    // it is also cast to TextView for the activity field.
    view = Utils.findRequiredView(source, R.id.btn_signup_signup, "field 'mSignUpButton' and method 'signUp'");
    target.mSignUpButton = Utils.castView(view, R.id.btn_signup_signup, "field 'mSignUpButton'", TextView.class);
    viewSignUp = view;
    // DebouncingOnClickListener ignores a click that follows another too closely, so a quick
    // double tap calls signUp once.
    viewSignUp.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.signUp(v);
      }
    });
    target.mConditionButton = Utils.findRequiredViewAsType(source, R.id.tv_signup_cond, "field 'mConditionButton'", TextView.class);
  }

  @Override
  public void unbind() {
    SignupActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mError = null;
    target.mNameView = null;
    target.mEmailView = null;
    target.mPasswordView = null;
    target.mSignUpButton = null;
    target.mConditionButton = null;

    viewSignUp.setOnClickListener(null);
    viewSignUp = null;
  }
}
