/*
 * Shared view of a contact from any of the MLS systems, so screens read names, phones and the
 * contact's carts, saved searches or auto emails alike; getObjects picks one of those lists by
 * Type.
 */
package com.aldevex.apis;

import android.os.Parcelable;

import java.util.List;

/**
 * A contact of the agent's MLS account, whichever MLS system it comes from, with its carts,
 * saved searches and auto emails. Parcelable, so screens can keep it in their arguments and saved state.
 */
public interface IMraContact extends Parcelable {

    // The lists of a contact
    enum Type {
        Carts, SavedSearches, AutoEmails
    }

    String getId();

    String getFirstName();

    String getLastName();

    String getDisplayName();

    String getEmailAddress();

    String getCellPhone();

    String getOfficePhone();

    String getPrimaryPhone();

    List<MraCartInfo> getCarts();

    List<MraCartInfo> getObjects(Type type);
}
