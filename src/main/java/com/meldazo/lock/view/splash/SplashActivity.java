/*
 * Decides the first screen at launch. An invitation link in a VIEW intent is parsed and stored
 * first. Then a stored account becomes the app's current one before the devices screen opens;
 * without one, the login screen starts instead.
 */
package com.meldazo.lock.view.splash;

import android.content.Intent;
import android.os.Bundle;

import com.meldazo.lock.dao.SharingDataHolder;
import com.meldazo.lock.model.Account;
import com.meldazo.lock.model.social_share.SharingData;
import com.meldazo.lock.util.AccountPreferences;
import com.meldazo.lock.view.activity.BaseActivity;
import com.meldazo.lock.view.auth.login.LoginActivity;

/**
 * The launcher. A lock invitation link it was opened with is kept in SharingDataHolder for
 * DevicesActivity; the signed-in account stored on this phone is restored and the device list
 * opens, else the login screen.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            // Stored before the account check, so the invitation is kept whether or not anyone is
            // signed in.
            SharingDataHolder.getInstance().setSharingData(SharingData.fromUri(getIntent().getData()));
        }

        Account account = AccountPreferences.getAccount();
        if (account != null) {
            // Set before openDevicesActivity so the next screen finds the account on app.
            app.setAccount(account);
            firebaseHelper.openDevicesActivity(false);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }
}
