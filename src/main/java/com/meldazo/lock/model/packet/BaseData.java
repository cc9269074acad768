package com.meldazo.lock.model.packet;

import com.meldazo.lock.util.version.AppVersion;

/**
 * getLength runs inside subclass constructors right after super, so it may read only version.
 */
public abstract class BaseData {
    AppVersion version;

    /**
     * Constructor.
     *
     * @param version The Version of data.
     */
    public BaseData(AppVersion version) {
        this.version = version;
    }

    /**
     * Get the BLE data length in bytes.
     */
    abstract int getLength();
}
