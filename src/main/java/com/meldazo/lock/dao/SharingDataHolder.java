/*
 * Keeps one SharingData in memory for the whole process: set replaces the previous value, get
 * returns null until something is set, and nothing is written to the database.
 */
package com.meldazo.lock.dao;

import com.meldazo.lock.model.social_share.SharingData;

public class SharingDataHolder {
    private static final String TAG = "SharingDataHolder";
    private SharingData sharingData;

    private static SharingDataHolder instance;

    private SharingDataHolder() {
    }

    public static SharingDataHolder getInstance() {
        if (instance == null) {
            instance = new SharingDataHolder();
        }
        return instance;
    }

    public void setSharingData(SharingData sharingData) {
        this.sharingData = sharingData;
    }

    public SharingData getSharingData() {
        return sharingData;
    }
}
