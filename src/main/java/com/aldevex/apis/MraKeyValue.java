/*
 * Base for id and name pairs that travel in parcels: writeToParcel writes the key then the value,
 * and subclasses rebuild through the Parcel constructor, which reads them in that same order.
 * getName and getValue both return the value, which setName replaces.
 */
package com.aldevex.apis;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An id (key) and display name (value) pair of the MLS API, such as a cart or a saved search.
 */
public abstract class MraKeyValue implements Parcelable {
    protected String key;
    protected String value;

    protected MraKeyValue() {
    }

    protected MraKeyValue(Parcel in) {
        key = in.readString();
        value = in.readString();
    }

    public String getId() {
        return key;
    }

    public String getName() {
        return value;
    }

    public void setName(String name) {
        value = name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(key);
        parcel.writeString(value);
    }
}
