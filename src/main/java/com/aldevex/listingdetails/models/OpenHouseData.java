/*
 * Stores one open house date and time as an android Pair, plus a locked flag, and flattens all
 * three into a Parcel.
 */
package com.aldevex.listingdetails.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

/**
 * One open house entry: the date text first, the time range text second, and whether it is
 * locked.
 */
public class OpenHouseData extends Pair<String, String> implements Parcelable {
    private final boolean locked;

    public OpenHouseData(String date, String time, boolean locked) {
        // Pair's equals and hashCode look only at first and second, so two entries that differ
        // only in locked compare equal.
        super(date, time);
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(first);
        dest.writeString(second);
        dest.writeByte(locked ? (byte) 1 : 0);
    }

    public static final Parcelable.Creator<OpenHouseData> CREATOR = new Parcelable.Creator<OpenHouseData>() {
        @Override
        public OpenHouseData createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the reads run date, time, locked, in the
            // order writeToParcel wrote them; locked is true only for a byte of 1.
            return new OpenHouseData(source.readString(), source.readString(), source.readByte() == 1);
        }

        @Override
        public OpenHouseData[] newArray(int size) {
            return new OpenHouseData[size];
        }
    };
}
