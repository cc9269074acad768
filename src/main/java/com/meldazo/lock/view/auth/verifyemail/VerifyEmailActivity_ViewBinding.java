/*
 * Connects VerifyEmailActivity's error and subtitle fields to layout views and routes
 * resend-button clicks to resend through a debouncing listener. The button is not stored on the
 * activity; only viewResend keeps it, so unbind can remove the listener after nulling the two
 * fields.
 */
package com.meldazo.lock.view.auth.verifyemail;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldazo.lock.R;

public class VerifyEmailActivity_ViewBinding implements Unbinder {
  private VerifyEmailActivity target;

  private View viewResend;

  public VerifyEmailActivity_ViewBinding(final VerifyEmailActivity target, View source) {
    this.target = target;

    target.mError = Utils.findRequiredViewAsType(source, R.id.tv_verify_email_error, "field 'mError'", TextView.class);
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_verify_email_subtitle, "field 'mSubtitle'", TextView.class);
    viewResend = Utils.findRequiredView(source, R.id.btn_verify_email_resend, "method 'resend'");
    viewResend.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.resend(v);
      }
    });
  }

  @Override
  public void unbind() {
    VerifyEmailActivity target = this.target;
    // Calling unbind twice throws, because target is already null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mError = null;
    target.mSubtitle = null;

    viewResend.setOnClickListener(null);
    viewResend = null;
  }
}
