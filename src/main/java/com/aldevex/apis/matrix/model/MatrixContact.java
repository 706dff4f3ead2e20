/*
 * Holds one MLS contact as immutable fields, with every cart of the contact in one list whatever
 * its kind. getCarts returns that whole list, while getObjects filters it by the cart type that
 * matches the requested Type. Parceling writes the seven strings and the cart list, and the Parcel
 * constructor reads them back through the main constructor in the same order.
 */
package com.aldevex.apis.matrix.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.aldevex.apis.IMraContact;
import com.aldevex.apis.MraCartInfo;
import com.aldevex.models.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact of the agent's MLS system, with the carts (contact carts, saved searches, auto
 * emails) it owns.
 */
public class MatrixContact extends BaseModel implements IMraContact {
    private final String id;
    private final String firstName;
    private final String lastName;
    private final String emailAddress;
    private final String homePhone;
    private final String officePhone;
    private final String cellPhone;
    /**
     * Contact carts, saved searches and auto emails all live here, told apart only by each cart's
     * getCartType.
     */
    private final List<MraCartInfo> carts;

    public MatrixContact(String id, String firstName, String lastName, String emailAddress,
                         String homePhone, String officePhone, String cellPhone, List<MraCartInfo> carts) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.emailAddress = emailAddress;
        this.homePhone = homePhone;
        this.officePhone = officePhone;
        this.cellPhone = cellPhone;
        // Null becomes an empty list so getObjects can loop without a check; any other list is
        // kept as given, not copied.
        this.carts = carts != null ? carts : new ArrayList<>();
    }

    /** Read order must match writeToParcel. */
    protected MatrixContact(Parcel in) {
        // Java evaluates arguments left to right, so the seven reads fill id, first name, last
        // name, email, home, office and cell phone in the order writeToParcel wrote them, then the
        // carts.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.createTypedArrayList(MraCartInfo.CREATOR));
    }

    public static final Parcelable.Creator<MatrixContact> CREATOR = new Parcelable.Creator<MatrixContact>() {
        @Override
        public MatrixContact createFromParcel(Parcel parcel) {
            return new MatrixContact(parcel);
        }

        @Override
        public MatrixContact[] newArray(int size) {
            return new MatrixContact[size];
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
        parcel.writeString(emailAddress);
        parcel.writeString(homePhone);
        parcel.writeString(officePhone);
        parcel.writeString(cellPhone);
        parcel.writeTypedList(carts);
    }

    @Override
    public String getId() { return id; }

    @Override
    public String getFirstName() { return firstName; }

    @Override
    public String getLastName() { return lastName; }

    /** "First Last", or whichever of the two is set. */
    @Override
    public String getDisplayName() {
        if (TextUtils.isEmpty(firstName)) return lastName;
        if (TextUtils.isEmpty(lastName)) return firstName;
        return firstName + " " + lastName;
    }

    @Override
    public String getEmailAddress() { return emailAddress; }

    @Override
    public String getCellPhone() { return cellPhone; }

    @Override
    public String getOfficePhone() { return officePhone; }

    /** The home phone, else the cell phone, else the office phone. */
    @Override
    public String getPrimaryPhone() {
        if (!TextUtils.isEmpty(homePhone)) return homePhone;
        if (!TextUtils.isEmpty(cellPhone)) return cellPhone;
        return officePhone;
    }

    /**
     * All carts of every kind, unlike getObjects(Type.Carts), which returns only the contact
     * carts.
     */
    @Override
    public List<MraCartInfo> getCarts() { return carts; }

    /** The carts of the given kind: contact carts, saved searches or auto emails. */
    @Override
    public List<MraCartInfo> getObjects(Type type) {
        MraCartInfo.CartType cartType;
        switch (type) {
            case SavedSearches: cartType = MraCartInfo.CartType.SavedSearch; break;
            case AutoEmails: cartType = MraCartInfo.CartType.AutoEmail; break;
            // Type.Carts takes this default branch; a null type throws at the switch.
            default: cartType = MraCartInfo.CartType.ContactCart; break;
        }
        // A new list each call, keeping the stored order, so edits to it leave the contact alone.
        // Example: carts [A contact cart, B saved search, C contact cart] asked for Carts give [A,
        // C].
        List<MraCartInfo> result = new ArrayList<>();
        for (MraCartInfo cart : carts) {
            if (cart.getCartType() == cartType) result.add(cart);
        }
        return result;
    }
}
