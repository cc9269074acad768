/*
 * Common activity base that, on creation, caches the application object, creates a sync helper,
 * forces portrait orientation and applies a stored language to the resources. It also offers
 * toolbar helpers that look up their views by id on first use, so they need a layout with those
 * ids already set. It adds indefinite snackbars and a language-code lookup.
 */
package com.meldazo.lock.view.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldazo.lock.MyApplication;
import com.meldazo.lock.R;
import com.meldazo.lock.constants.PageType;
import com.meldazo.lock.firebase.FirebaseSyncManager;
import com.meldazo.lock.model.Account;
import com.meldazo.lock.util.CurrentDeviceStore;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    /**
     * Runtime simple name of the concrete subclass, used as the log tag and passed to the sync
     * helper.
     */
    protected final String tag = this.getClass().getSimpleName();

    protected MyApplication app;


    protected FirebaseSyncManager firebaseHelper;


    protected TextView toolbarTitle;
    protected ImageView toolbarLeftIcon;
    /**
     * Private, unlike the other toolbar views; only setToolbarLeftClickListener binds it.
     */
    private ConstraintLayout toolbarLeftLayout;


    protected CurrentDeviceStore localeHelper;


    public void showSnackbar(int message, int action, View.OnClickListener listener) {
        showSnackbar(getString(message), action, listener);
    }

    /**
     * LENGTH_INDEFINITE keeps the snackbar shown until it is dismissed or replaced; the action
     * label is read from a string resource.
     */
    public void showSnackbar(CharSequence message, int action, View.OnClickListener listener) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(action), listener).show();
    }

    protected void setToolbarLeftClickListener(View.OnClickListener listener) {
        if (toolbarLeftLayout == null) {
            toolbarLeftLayout = (ConstraintLayout) findViewById(R.id.ctl_toolbar_left);
        }
        toolbarLeftLayout.setOnClickListener(listener);
    }

    /**
     * IMAGE only enlarges the icon and keeps whatever drawable is already set. BACK and every
     * other value, null included, use the medium size with a fixed drawable. Sizes come from
     * dimension resources in pixels.
     */
    protected void setToolbarLeftIcon(PageType pageType) {
        if (toolbarLeftIcon == null) {
            toolbarLeftIcon = (ImageView) findViewById(R.id.iv_toolbar_left);
        }
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) toolbarLeftIcon.getLayoutParams();
        if (pageType == PageType.IMAGE) {
            layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.ic_size_large);
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.ic_size_large);

        } else if (pageType == PageType.BACK) {
            layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.ic_size_medium);
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.ic_size_medium);
            setToolbarIconRes(R.drawable.ic_left);

        } else { // PageType.INFO
            layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.ic_size_medium);
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.ic_size_medium);
            setToolbarIconRes(R.drawable.ic_info);
        }
        // The changed params are set back on the view so the new size takes effect.
        toolbarLeftIcon.setLayoutParams(layoutParams);
        toolbarLeftIcon.setVisibility(View.VISIBLE);
    }

    protected void setToolbarTitle(String text) {
        if (toolbarTitle == null) {
            toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        }
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarTitle.setText(text);
    }

    protected void setToolbarTitleRes(int resId) {
        setToolbarTitle(getString(resId));
    }

    /**
     * Does nothing until toolbarLeftIcon has been bound, for example by setToolbarLeftIcon.
     */
    protected void setToolbarIconRes(int resId) {
        if (toolbarLeftIcon != null) {
            toolbarLeftIcon.setImageResource(resId);
        }
    }

    /**
     * Valid only after onCreate, which assigns app.
     */
    protected Account getAccount() {
        return app.getAccount();
    }

    /**
     * Falls back to the device default language when no code is stored; for example, nothing
     * stored on an English device gives "en".
     */
    protected String getLanguageCode() {
        String code = CurrentDeviceStore.getInstance(this).getLanguageCode();
        if (code == null) {
            code = Locale.getDefault().getLanguage();
        }
        return code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("TESTING", "CREATED: " + getClass().getSimpleName() + " -- TASK ID: " + getTaskId());

        app = (MyApplication) this.getApplication();

        // The helper is given the application, this activity and its tag, and is released straight
        // away.
        firebaseHelper = new FirebaseSyncManager(app, this, tag);
        firebaseHelper.release();

        // Lock screen orientation to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        localeHelper = CurrentDeviceStore.getInstance(this);
        String language = localeHelper.getLanguageCode();

        // The stored language is applied only when one is stored and the API level is at least 17,
        // where Configuration.setLocale exists; otherwise the system locale is left as it is.
        if (language != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Resources res = getResources();

            // Change locale settings in the app.
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.setLocale(new Locale(language));
            res.updateConfiguration(conf, dm);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.i("TESTING", "DESTROYED: " + this.getClass().getSimpleName() + " -- TASK ID: " + getTaskId());
    }

    /**
     * This two-argument variant is the persistable-state callback; it only adds a debug log before
     * the default behavior.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        Log.d(tag, "onSaveInstanceState:");
        super.onSaveInstanceState(outState, outPersistentState);
    }
}
