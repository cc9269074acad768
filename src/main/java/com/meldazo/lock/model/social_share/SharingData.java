/*
 * Carries an invitation between screens and apps. toUri turns it into a link, fromUri reads such a
 * link back, and the Serializable form lets it ride inside an Intent. The fields are final, so a
 * parsed invitation cannot change after construction.
 */
package com.meldazo.lock.model.social_share;

import android.net.Uri;

import java.io.Serializable;

/**
 * An invitation to a lock: the lock's MAC (device_id), its build name and the six-digit key the
 * invited user opens it with. Travels as the link meldazolock://invite?device_id=..&build_name=..&key=..
 * and as the extra "SHARE_DATA".
 */
public class SharingData implements Serializable {
    private final String deviceId;
    private final String buildName;
    private final String key;

    public SharingData(String deviceId, String buildName, String key) {
        this.deviceId = deviceId;
        this.buildName = buildName;
        this.key = key;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getBuildName() {
        return buildName;
    }

    public String getKey() {
        return key;
    }

    /**
     * Uri.Builder encodes each query value, so a build name with spaces or '&' comes back intact
     * through fromUri.
     */
    public Uri toUri() {
        return new Uri.Builder().scheme("meldazolock").authority("invite")
                .appendQueryParameter("device_id", deviceId)
                .appendQueryParameter("build_name", buildName)
                .appendQueryParameter("key", key)
                .build();
    }

    /**
     * Null unless the Uri is an invitation link carrying device_id and key.
     */
    public static SharingData fromUri(Uri uri) {
        if (uri == null || !"meldazolock".equals(uri.getScheme()) || !"invite".equals(uri.getHost())) return null;
        String deviceId = uri.getQueryParameter("device_id");
        String key = uri.getQueryParameter("key");
        if (deviceId == null || key == null) return null;
        // build_name is optional in a link, and a missing one becomes the empty string rather than
        // null.
        String buildName = uri.getQueryParameter("build_name");
        return new SharingData(deviceId, buildName == null ? "" : buildName, key);
    }

    @Override
    public String toString() {
        // The key is left out of this text.
        return "SharingData{deviceId=" + deviceId + ", buildName=" + buildName + "}";
    }
}
