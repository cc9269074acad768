/*
 * Keeps the signed-in account id and Firebase uid in a private SharedPreferences file, and turns
 * the id back into an Account through AccountDao. init must run before any other method, since
 * they all use the static preferences field set there and would otherwise meet a null field.
 */
package com.meldazo.lock.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldazo.lock.dao.AccountDao;
import com.meldazo.lock.model.Account;
import com.google.firebase.auth.FirebaseUser;

/**
 * Remembers which account is signed in, so the launcher can restore it.
 */
public class AccountPreferences {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    public static void updateAccount(Account account, FirebaseUser user) {
        preferences.edit()
                .putString("account_id", account.getAccount_id())
                .putString("uid", user.getUid())
                .apply();
    }

    /**
     * The signed-in account as stored on this phone, or null when nobody is signed in.
     */
    public static Account getAccount() {
        String accountId = preferences.getString("account_id", null);
        return accountId == null ? null : AccountDao.getInstance().findByAccountId(accountId);
    }

    public static void clear() {
        // Removes both keys, so getAccount returns null afterwards.
        preferences.edit().clear().apply();
    }
}
