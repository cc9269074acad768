/*
 * Holds what the account list's header row binds. The photo and name can be replaced later through
 * the setters that AccountAdapter.updateAvatar and updateName call, while the ID text and the
 * avatar click listener are fixed at construction.
 */
package com.meldazo.lock.view.profile;

import android.net.Uri;
import android.view.View;

/**
 * The account list's first row: avatar, name and the ID text; a tap on the avatar changes it.
 */
public class ProfileHeader {
    /**
     * Kept mutable so the adapter can rebind position 0 with a new photo or name without
     * rebuilding the list.
     */
    private Uri photo;
    private String name;
    private final String idText;
    private final View.OnClickListener onAvatarClick;

    public ProfileHeader(Uri photo, String name, String idText, View.OnClickListener onAvatarClick) {
        this.photo = photo;
        this.name = name;
        this.idText = idText;
        this.onAvatarClick = onAvatarClick;
    }

    public Uri getPhoto() {
        return photo;
    }

    public void setPhoto(Uri photo) {
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdText() {
        return idText;
    }

    public View.OnClickListener getOnAvatarClick() {
        return onAvatarClick;
    }
}
