/*
 * Connects ForgotPasswordActivity's mError and mEmailView fields and its send button's click to
 * views in the given layout. The constructor fills the fields and the click forwarding, and unbind
 * reverses both. unbind may run once; a second call throws.
 */
package com.meldazo.lock.view.auth.forgotpassword;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldazo.lock.R;

public class ForgotPasswordActivity_ViewBinding implements Unbinder {
  private ForgotPasswordActivity target;

  private View sendEmailView;

  public ForgotPasswordActivity_ViewBinding(final ForgotPasswordActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has the wrong type, and the
    // quoted text names the member in that error.
    target.mError = Utils.findRequiredViewAsType(source, R.id.tv_forgot_password_error, "field 'mError'", TextView.class);
    target.mEmailView = Utils.findRequiredViewAsType(source, R.id.et_forgot_password_email, "field 'mEmailView'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_forgot_password_forgot_password, "method 'sendEmail'");
    sendEmailView = view;
    // The debouncing listener filters rapid repeat clicks before forwarding to sendEmail.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.sendEmail(view);
      }
    });
  }

  @Override
  public void unbind() {
    ForgotPasswordActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // target is cleared before anything else, so a later unbind reaches the exception above.
    this.target = null;

    target.mError = null;
    target.mEmailView = null;

    // Removing the listener drops the button's reference to the anonymous listener, which holds
    // the activity.
    sendEmailView.setOnClickListener(null);
    sendEmailView = null;
  }
}
