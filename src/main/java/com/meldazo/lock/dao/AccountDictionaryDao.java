/*
 * Singleton access to AccountDictionary rows through ActiveAndroid, looked up by user_id and saved
 * with timestamps.
 */
package com.meldazo.lock.dao;

import com.activeandroid.query.Select;
import com.meldazo.lock.model.AccountDictionary;

public class AccountDictionaryDao {
    private static AccountDictionaryDao instance;

    private AccountDictionaryDao() {
    }

    public static AccountDictionaryDao getInstance() {
        if (instance == null) instance = new AccountDictionaryDao();
        return instance;
    }

    /**
     * executeSingle yields the first row with this user_id, or null when there is none.
     */
    public AccountDictionary findByUserId(int userId) {
        return new Select()
                .from(AccountDictionary.class)
                .where("user_id = ?", userId)
                .executeSingle();
    }

    /**
     * Stamps modified_at on each call and created_at only for a row not yet inserted (getId()
     * null).
     */
    public Long saveAccountDictionary(AccountDictionary accountDictionary) {
        accountDictionary.setModified_at(System.currentTimeMillis());
        if (accountDictionary.getId() == null) {
            accountDictionary.setCreated_at(System.currentTimeMillis());
        }
        return accountDictionary.save();
    }
}
