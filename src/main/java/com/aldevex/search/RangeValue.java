/*
 * Pairs two optional OptionItems as the ends of a range and turns them into numbers, text and
 * labels. Each number comes from the item's intValue, or else from parsing its value, and an open
 * end reads as the int limit. Equality and the Parcel form both cover just the two items.
 */
package com.aldevex.search;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A min/max range of a range search field, each end one item of the field's option list; a
 * missing end is open (Integer.MIN_VALUE for the min, Integer.MAX_VALUE for the max).
 */
public class RangeValue implements Parcelable {

    private final OptionItem min;
    private final OptionItem max;

    public RangeValue(OptionItem min, OptionItem max) {
        this.min = min;
        this.max = max;
    }

    protected RangeValue(Parcel in) {
        // Reads min, then max, the order writeToParcel writes them; either one may come back null.
        min = in.readParcelable(OptionItem.class.getClassLoader());
        max = in.readParcelable(OptionItem.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(min, flags);
        out.writeParcelable(max, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RangeValue> CREATOR = new Creator<RangeValue>() {
        @Override
        public RangeValue createFromParcel(Parcel in) {
            return new RangeValue(in);
        }

        @Override
        public RangeValue[] newArray(int size) {
            return new RangeValue[size];
        }
    };

    public OptionItem getMin() {
        return min;
    }

    public OptionItem getMax() {
        return max;
    }

    // Neither end is set
    public boolean isEmpty() {
        return min == null && max == null;
    }

    public int getMinNumber() {
        // Example: no min gives Integer.MIN_VALUE, and a min with value "250000" and intValue -1
        // gives 250000.
        return (min != null ? number(min, Integer.MIN_VALUE) : Integer.MIN_VALUE);
    }

    public int getMaxNumber() {
        return (max != null ? number(max, Integer.MAX_VALUE) : Integer.MAX_VALUE);
    }

    /**
     * These widen the int bounds, so an open end reads as the int limit, not as infinity.
     */
    public double getMinValue() {
        return getMinNumber();
    }

    public double getMaxValue() {
        return getMaxNumber();
    }

    public String getMinText() {
        return (min != null ? min.getValue() : null);
    }

    public String getMaxText() {
        return (max != null ? max.getValue() : null);
    }

    public String getMinLabel() {
        return (min != null ? min.getLabel() : null);
    }

    // The item's number, or else its value read as a number
    private static int number(OptionItem item, int openValue) {
        // -1 means no number was set, so an item whose number really is -1 falls through to
        // parsing its value.
        if (item.getIntValue() != -1)
            return item.getIntValue();
        try {
            // Parsing as a double accepts "1.5", which truncates to 1; a value beyond int range
            // clamps to the int limit.
            return (int) Double.parseDouble(item.getValue());
        } catch (RuntimeException e) {
            // A null value (NullPointerException) or non-numeric text (NumberFormatException)
            // leaves that end open.
            return openValue;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RangeValue)) return false;
        RangeValue other = (RangeValue) o;
        // Item equality is OptionItem.equals, so ranges with the same name, value and group at
        // each end are equal whatever their selection.
        return (min == null ? other.min == null : min.equals(other.min))
            && (max == null ? other.max == null : max.equals(other.max));
    }

    @Override
    public int hashCode() {
        return 31 * (min != null ? min.hashCode() : 0) + (max != null ? max.hashCode() : 0);
    }

    @Override
    public String toString() {
        // An open end prints as "null", e.g. "null-500000".
        return getMinText() + "-" + getMaxText();
    }
}
