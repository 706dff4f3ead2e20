package com.aldevex.apis.mra.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One editable text field of a listing photo (title or description): its label and whether it
 * must be filled in.
 */
public class PhotoField implements Parcelable {
    private final String label;
    private final boolean required;

    public PhotoField(String label, boolean required) {
        this.label = label;
        this.required = required;
    }

    protected PhotoField(Parcel in) {
        label = in.readString();
        required = in.readInt() == 1;
    }

    public String getLabel() {
        return label;
    }

    public boolean isRequired() {
        return required;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(label);
        out.writeInt(required ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PhotoField> CREATOR = new Creator<PhotoField>() {
        @Override
        public PhotoField createFromParcel(Parcel in) {
            return new PhotoField(in);
        }

        @Override
        public PhotoField[] newArray(int size) {
            return new PhotoField[size];
        }
    };
}
