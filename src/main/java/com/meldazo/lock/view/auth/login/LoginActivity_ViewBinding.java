/*
 * Connects LoginActivity's three view fields and five clickable views (signup, forgot password,
 * Facebook, Google, sign in) to the given layout, forwarding each click to the matching activity
 * method. unbind clears the fields and removes every listener. It may run once; a second call
 * throws.
 */
package com.meldazo.lock.view.auth.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldazo.lock.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View signUpView;

  private View forgotPasswordView;

  private View facebookView;

  private View googleView;

  private View signInView;

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if its id is missing or has the wrong type; the quoted string names the
    // field or method in that error.
    target.mError = Utils.findRequiredViewAsType(source, R.id.tv_login_error, "field 'mError'", TextView.class);
    target.mEmailView = Utils.findRequiredViewAsType(source, R.id.et_login_email, "field 'mEmailView'", EditText.class);
    target.mPasswordView = Utils.findRequiredViewAsType(source, R.id.et_login_password, "field 'mPasswordView'", EditText.class);
    // The local view variable is reused for every button, so each one is also stored in its own
    // field for unbind to reach.
    view = Utils.findRequiredView(source, R.id.tv_login_signup, "method 'signUp'");
    signUpView = view;
    // The debouncing wrapper filters rapid repeat clicks before calling the activity method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.signUp(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login_forgotpassword, "method 'forgotPassword'");
    forgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.forgotPassword(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login_facebook, "method 'signInWithFacebook'");
    facebookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.signInWithFacebook(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login_google, "method 'signInWithGoogle'");
    googleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.signInWithGoogle(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login_login, "method 'signIn'");
    signInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.signIn(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing target first makes any second unbind fail at the check above.
    this.target = null;

    target.mError = null;
    target.mEmailView = null;
    target.mPasswordView = null;

    // Each listener is removed before its reference is dropped, so none of the five views keeps
    // the activity reachable through a listener.
    signUpView.setOnClickListener(null);
    signUpView = null;
    forgotPasswordView.setOnClickListener(null);
    forgotPasswordView = null;
    facebookView.setOnClickListener(null);
    facebookView = null;
    googleView.setOnClickListener(null);
    googleView = null;
    signInView.setOnClickListener(null);
    signInView = null;
  }
}
