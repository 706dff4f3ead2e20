/*
 * Holds an MLS id, a name and a description in protected fields that subclasses read directly, and
 * makes them Parcelable. writeToParcel writes the id, then the name, then the description, and the
 * Parcel constructor reads them back in that same order. Subclasses such as MLS append their own
 * fields after these three.
 */
package com.aldevex.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class that represents a basic MLS object (Id, Name, Description)
 */

public class MlsInfo implements Parcelable {
    protected int id;
    protected String name;
    protected String description;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public MlsInfo(int id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    /**
     * Leaves id at 0 and both strings null.
     */
    protected MlsInfo(){}

    public MlsInfo(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.description = in.readString();
    }

    public static final Parcelable.Creator<MlsInfo> CREATOR = new Parcelable.Creator<MlsInfo>() {
        public MlsInfo createFromParcel(Parcel in) {
            return new MlsInfo(in);
        }

        public MlsInfo[] newArray(int size) {
            return new MlsInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.id);
        out.writeString(this.name);
        out.writeString(this.description);
    }
}
