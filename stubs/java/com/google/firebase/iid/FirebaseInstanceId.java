// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase:firebase-iid); this is a stand-in, not the
// library. The token is made once per install and kept in the app's SharedPreferences.
package com.google.firebase.iid;

import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public synchronized String getToken() {
        // This never returns null: a token is made and stored at once, whereas Firebase returns
        // null until a token has been fetched.
        if (token == null) {
            SharedPreferences prefs = FirebaseApp.getInstance().getApplicationContext()
                    .getSharedPreferences("com.google.android.gms.appid", 0);
            token = prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("token", token).apply();
            }
        }
        return token;
    }
}
