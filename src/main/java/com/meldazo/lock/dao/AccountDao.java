/*
 * Singleton access to Account rows through ActiveAndroid: lookup by account_id and timestamped
 * saves.
 */
package com.meldazo.lock.dao;

import com.activeandroid.query.Select;
import com.meldazo.lock.model.Account;

public class AccountDao {
    private static AccountDao instance;

    private AccountDao() {
    }

    public static AccountDao getInstance() {
        if (instance == null) instance = new AccountDao();
        return instance;
    }

    public Account findByAccountId(String accountId){
        return new Select()
                .from(Account.class)
                .where("account_id = ?", accountId)
                .executeSingle();
    }

    /**
     * modified_at is set on every save, and created_at only while getId() is null, meaning the row
     * was never inserted; returns the id that save gives back.
     */
    public Long saveAccount(Account account) {
        account.setModified_at(System.currentTimeMillis());
        if (account.getId() == null) {
            account.setCreated_at(System.currentTimeMillis());
        }
        return account.save();
    }
}
