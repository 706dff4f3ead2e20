/*
 * Holds one Paragon contact: the id and name come in through the constructor, while email, primary
 * phone and carts are set afterwards through setters. The id is numeric and getId turns it into
 * text; only one phone is kept, so the cell and office getters return null. Parceling writes id,
 * names, email, phone and carts, and the Parcel constructor reads them back in that order.
 */
package com.aldevex.apis.paragon.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.aldevex.apis.IMraContact;
import com.aldevex.apis.MraCartInfo;
import com.aldevex.models.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A Paragon contact: id and name, the primary e-mail and phone, and the contact's carts.
 */
public class ParagonContact extends BaseModel implements IMraContact {
    /**
     * Kept as an int; getId returns its decimal text, so 42 gives "42".
     */
    private final int id;
    private final String firstName;
    private final String lastName;
    private String email;
    private String primaryPhone;
    private List<MraCartInfo> carts = new ArrayList<>();

    public ParagonContact(int id, String firstName, String lastName) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    /** Read order must match writeToParcel. */
    protected ParagonContact(Parcel in) {
        // The this(...) call reads the id and both names first, in argument order, before the body
        // reads email, phone and carts, matching writeToParcel.
        this(in.readInt(), in.readString(), in.readString());
        email = in.readString();
        primaryPhone = in.readString();
        carts = in.createTypedArrayList(MraCartInfo.CREATOR);
    }

    public static final Parcelable.Creator<ParagonContact> CREATOR = new Parcelable.Creator<ParagonContact>() {
        @Override
        public ParagonContact createFromParcel(Parcel parcel) {
            return new ParagonContact(parcel);
        }

        @Override
        public ParagonContact[] newArray(int size) {
            return new ParagonContact[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(firstName);
        parcel.writeString(lastName);
        parcel.writeString(email);
        parcel.writeString(primaryPhone);
        parcel.writeTypedList(carts);
    }

    public void setEmail(String email) { this.email = email; }

    public void setPrimaryPhone(String primaryPhone) { this.primaryPhone = primaryPhone; }

    /**
     * A null list is stored as a new empty one, so getCarts never returns null.
     */
    public void setCarts(List<MraCartInfo> carts) { this.carts = carts != null ? carts : new ArrayList<>(); }

    @Override
    public String getId() { return String.valueOf(id); }

    @Override
    public String getFirstName() { return firstName; }

    @Override
    public String getLastName() { return lastName; }

    @Override
    public String getDisplayName() {
        if (TextUtils.isEmpty(firstName)) return lastName;
        if (TextUtils.isEmpty(lastName)) return firstName;
        return firstName + " " + lastName;
    }

    @Override
    public String getEmailAddress() { return email; }

    /** Paragon sends only the primary phone. */
    @Override
    public String getCellPhone() { return null; }

    /**
     * Also null: only the primary phone is kept.
     */
    @Override
    public String getOfficePhone() { return null; }

    @Override
    public String getPrimaryPhone() { return primaryPhone; }

    @Override
    public List<MraCartInfo> getCarts() { return carts; }

    /** Paragon contacts have only carts. */
    @Override
    public List<MraCartInfo> getObjects(Type type) {
        // Carts returns the stored list itself; any other type gets a new empty list each call, so
        // adding to it never changes the contact.
        return type == Type.Carts ? carts : new ArrayList<>();
    }
}
