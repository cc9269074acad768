/*
 * Application subclass that, at process start, loads a native library, listens for screen on,
 * screen off and user-present broadcasts, then sets up Facebook, Firebase offline persistence,
 * account preferences, BLE scanning and Crashlytics in that order. It also keeps the current
 * Account in memory for the life of the process, set and read through a plain getter and setter.
 */
package com.meldazo.lock;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AppCompatDelegate;

import io.fabric.sdk.android.Fabric;

import com.activeandroid.app.Application;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.FacebookSdk;
import com.facebook.stetho.Stetho;
import com.meldazo.lock.ble.BleScanner;
import com.meldazo.lock.model.Account;
import com.meldazo.lock.receiver.PowerButtonBroadCastReceiver;
import com.meldazo.lock.util.AccountPreferences;
import com.google.firebase.database.FirebaseDatabase;

public class MyApplication extends Application {
    static {
        // Runs once when the class loads, before onCreate, so native methods are linked before any
        // component starts; if the library is missing, UnsatisfiedLinkError is thrown here.
        System.loadLibrary("native-lib");
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private Account account;
    public Account getAccount() {
        return account;
    }
    public void setAccount(Account account) {
        this.account = account;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        // The same singleton receiver is registered at runtime and is not unregistered in this
        // class, so it stays registered for the life of the process.
        registerReceiver(PowerButtonBroadCastReceiver.getInstance(), screenFilter);

        FacebookSdk.sdkInitialize(this);
        FacebookSdk.setApplicationId(getResources().getString(R.string.facebook_application_id));

        // Firebase requires setPersistenceEnabled before any other FirebaseDatabase use, so it
        // must stay ahead of code that touches the database.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        AccountPreferences.init(this);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Both strings are fixed literals, so equals returns false and this first branch runs,
        // passing false to BleScanner.init; Stetho is started only in the other branch.
        if(!"dev".equals("prod")) {
            BleScanner.init(this, false);
        }else {
            Stetho.initializeWithDefaults(this);
            BleScanner.init(this, true);
        }

        // disabled receives the same literal comparison, which is false, so crash reporting is
        // active when Fabric.with starts the kit.
        Crashlytics crashlyticsKit = new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder()
                        .disabled("dev".equals("prod"))
                        .build())
                .build();
        Fabric.with(this, crashlyticsKit);
    }
}
