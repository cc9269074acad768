package com.meldazo.lock;

import android.support.v7.app.AppCompatDelegate;

import b.a.a.a.c_2;

import com.activeandroid.app.Application;
import com.crashlytics.android.c.l;
import com.facebook.FacebookSdk;
import com.facebook.stetho.Stetho;
import com.meldazo.lock.ble.BleScanner;
import com.meldazo.lock.model.Account;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Holds the current Account for the whole process; it stays null until setAccount is called.
 */
public class MyApplication extends Application {
    static {
        // Runs once when the class loads, before onCreate; it throws UnsatisfiedLinkError if the
        // library is absent.
        System.loadLibrary("native-lib");
        AppCompatDelegate.a(true);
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

        FacebookSdk.a(this);
        FacebookSdk.a(getResources().getString(R.string.facebook_application_id));

        FirebaseDatabase.a().a(true);

        AppCompatDelegate.a(true);

        // These two literals never match, so the scanner always gets false and Stetho is never
        // started.
        if(!"dev".equals("prod")) {
            BleScanner.init(this, false);
        }else {
            Stetho.initializeWithDefaults(this);
            BleScanner.init(this, true);
        }

        com.crashlytics.android.a_2 crashlyticsKit = new com.crashlytics.android.a_2.a_3()
                .a(new l.a_2()
                        .a("dev".equals("prod"))
                        .a())
                .a();
        c_2.a(this, crashlyticsKit);
    }
}
