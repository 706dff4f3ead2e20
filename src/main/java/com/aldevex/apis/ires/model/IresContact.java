/*
 * Holds one IRES contact: Gson fills the seven serialized fields from the contact call, and the
 * carts, auto emails and saved searches come in later through the setters because those lists are
 * transient. The interface getters read straight from these fields, with getObjects choosing among
 * the three lists by Type. Parceling writes the seven strings and then the three lists, and the
 * Parcel constructor must read them back in exactly that order.
 */
package com.aldevex.apis.ires.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.aldevex.apis.IMraContact;
import com.aldevex.apis.MraCartInfo;
import com.aldevex.models.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An IRES contact as its contact calls send it ({ID, FirstName, LastName, Email, CellPhone,
 * OfficePhone, HomePhone}), with the carts, auto emails and saved searches read next to it.
 */
public class IresContact extends BaseModel implements IMraContact {
    @SerializedName("ID")
    private String id;
    @SerializedName("FirstName")
    private String firstName;
    @SerializedName("LastName")
    private String lastName;
    @SerializedName("Email")
    private String email;
    @SerializedName("CellPhone")
    private String cellPhone;
    @SerializedName("OfficePhone")
    private String officePhone;
    @SerializedName("HomePhone")
    private String homePhone;

    /**
     * Transient, so Gson neither reads nor writes these lists; they start empty and the setters
     * never store null.
     */
    private transient List<MraCartInfo> carts = new ArrayList<>();
    private transient List<MraCartInfo> autoEmails = new ArrayList<>();
    private transient List<MraCartInfo> savedSearches = new ArrayList<>();

    public IresContact() {
    }

    /** Read order must match writeToParcel. */
    protected IresContact(Parcel in) {
        id = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        cellPhone = in.readString();
        officePhone = in.readString();
        homePhone = in.readString();
        // The three lists come back in the order writeToParcel wrote them: carts, auto emails,
        // saved searches; reading them in another order would silently swap them.
        carts = in.createTypedArrayList(MraCartInfo.CREATOR);
        autoEmails = in.createTypedArrayList(MraCartInfo.CREATOR);
        savedSearches = in.createTypedArrayList(MraCartInfo.CREATOR);
    }

    public static final Parcelable.Creator<IresContact> CREATOR = new Parcelable.Creator<IresContact>() {
        @Override
        public IresContact createFromParcel(Parcel parcel) {
            return new IresContact(parcel);
        }

        @Override
        public IresContact[] newArray(int size) {
            return new IresContact[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(firstName);
        parcel.writeString(lastName);
        parcel.writeString(email);
        parcel.writeString(cellPhone);
        parcel.writeString(officePhone);
        parcel.writeString(homePhone);
        parcel.writeTypedList(carts);
        parcel.writeTypedList(autoEmails);
        parcel.writeTypedList(savedSearches);
    }

    /**
     * A null list is stored as a new empty one; any other list is stored as given, so later
     * changes by the caller show up in this contact.
     */
    public void setCarts(List<MraCartInfo> carts) { this.carts = carts != null ? carts : new ArrayList<>(); }

    public void setAutoEmails(List<MraCartInfo> autoEmails) { this.autoEmails = autoEmails != null ? autoEmails : new ArrayList<>(); }

    public void setSavedSearches(List<MraCartInfo> savedSearches) { this.savedSearches = savedSearches != null ? savedSearches : new ArrayList<>(); }

    @Override
    public String getId() { return id; }

    @Override
    public String getFirstName() { return firstName; }

    @Override
    public String getLastName() { return lastName; }

    @Override
    public String getDisplayName() {
        // Example: first "Ann" and last "Lee" give "Ann Lee"; an empty first name gives just the
        // last name, which may itself be null or empty.
        if (TextUtils.isEmpty(firstName)) return lastName;
        if (TextUtils.isEmpty(lastName)) return firstName;
        return firstName + " " + lastName;
    }

    @Override
    public String getEmailAddress() { return email; }

    @Override
    public String getCellPhone() { return cellPhone; }

    @Override
    public String getOfficePhone() { return officePhone; }

    /** The home phone, else the cell phone, else the office phone. */
    @Override
    public String getPrimaryPhone() {
        // Example: home "" and cell "555" give "555"; if home and cell are both empty the office
        // phone is returned even when it is null.
        if (!TextUtils.isEmpty(homePhone)) return homePhone;
        if (!TextUtils.isEmpty(cellPhone)) return cellPhone;
        return officePhone;
    }

    @Override
    public List<MraCartInfo> getCarts() { return carts; }

    @Override
    public List<MraCartInfo> getObjects(Type type) {
        // The type must not be null, since switching on a null enum throws. Carts falls to the
        // default; the stored lists themselves are returned, so edits to the result change the
        // contact.
        switch (type) {
            case SavedSearches: return savedSearches;
            case AutoEmails: return autoEmails;
            default: return carts;
        }
    }
}
