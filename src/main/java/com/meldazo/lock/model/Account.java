/*
 * Holds one account row for the ActiveAndroid table Account, which is indexed by user_id and keyed
 * by a unique, indexed account_id, and carries that row between Android components as a
 * Parcelable. The static CREATOR passes incoming Parcel data to the protected Parcel constructor.
 * That constructor reads the fields in the same order that writeToParcel writes them.
 * @IgnoreExtraProperties lets Firebase skip stored keys that match no field.
 */
package com.meldazo.lock.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.firebase.database.IgnoreExtraProperties;

@Table(name = "Account")
@IgnoreExtraProperties
public class Account extends BaseModel implements Parcelable {

    @Column(name = "name")
    private String name;

    @Column(name = "avatar")
    private String avatar;

    @Column(name = "user_id", index = true)
    private int user_id;

    @Column(name = "account_id", unique = true, index = true)
    private String account_id;

    public Account() {
    }

    public Account(String account_id, int user_id, String name, String avatar) {
        this.account_id = account_id;
        this.user_id = user_id;
        this.name = name;
        this.avatar = avatar;
    }

    /**
     * Reads account_id, user_id, name and avatar in exactly the order writeToParcel writes them,
     * so reordering either side shifts every later value. The BaseModel timestamps are not
     * parcelled, so an unparcelled Account has created_at and modified_at set to the time it was
     * unparcelled.
     */
    protected Account(Parcel in) {
        account_id = in.readString();
        user_id = in.readInt();
        name = in.readString();
        avatar = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(account_id);
        dest.writeInt(user_id);
        dest.writeString(name);
        dest.writeString(avatar);
    }

    /**
     * Android uses this to rebuild single Account objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel source) {
            return new Account(source);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    public String getAccount_id() {
        return account_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

}
