/*
 * Wraps the listing id of one favorite so lists of favorites can be written to a Parcel.
 */
package com.aldevex.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A listing the user marked as a favorite, as the login response lists it.
 */
public class Favorite implements Parcelable {
    /**
     * The id is text as the login response gives it; LoginMapper turns numeric ids into text.
     */
    private final String listingId;

    public Favorite(String listingId) {
        this.listingId = listingId;
    }

    protected Favorite(Parcel in) {
        this.listingId = in.readString();
    }

    public String getListingId() {
        return listingId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is the only state; a null id is written and read back as null.
        dest.writeString(this.listingId);
    }

    public static final Creator<Favorite> CREATOR = new Creator<Favorite>() {
        @Override
        public Favorite createFromParcel(Parcel source) {
            return new Favorite(source);
        }

        @Override
        public Favorite[] newArray(int size) {
            return new Favorite[size];
        }
    };
}
