package com.meldazo.lock.view.auth.verifyemail;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import com.meldazo.lock.R;

/**
 * Binds the error and subtitle fields and sends resend button clicks to resend.
 */
public class VerifyEmailActivity_ViewBinding implements Unbinder {
  private VerifyEmailActivity target;

  private View viewResend;

  public VerifyEmailActivity_ViewBinding(final VerifyEmailActivity target, View source) {
    this.target = target;

    target.mError = b_2.a(source, R.id.tv_verify_email_error, "field 'mError'", TextView.class);
    target.mSubtitle = b_2.a(source, R.id.tv_verify_email_subtitle, "field 'mSubtitle'", TextView.class);
    // The resend button is not stored on the activity; it is only used as the click source.
    viewResend = b_2.a(source, R.id.btn_verify_email_resend, "method 'resend'");
    viewResend.setOnClickListener(new a_2() {
      @Override
      public void a(View v) {
        target.resend(v);
      }
    });
  }
}
