/*
 * Describes one editable text field of a listing photo, with its choices as (key, value) pairs.
 * Since Pair is not Parcelable, writeToParcel splits the options into a key list and a value list,
 * and the Parcel constructor zips them back together by index.
 */
package com.aldevex.apis.mra.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * One editable text field of a listing photo (title or description): its label, whether it must
 * be filled in, its longest allowed text, how it is entered (0: free entry, 1: fixed selection,
 * 2: free entry with suggestions) and the (key, value) choices offered for types 1 and 2.
 */
public class PhotoField implements Parcelable {
    private final String label;
    private final boolean required;
    private final int maxLength;
    private final int type;
    /**
     * Stored as given, not copied; the parcel code walks it in order, so option order survives a
     * round trip.
     */
    private final List<Pair<String, String>> options;

    public PhotoField(String label, boolean required, int maxLength, int type, List<Pair<String, String>> options) {
        this.label = label;
        this.required = required;
        this.maxLength = maxLength;
        this.type = type;
        this.options = options;
    }

    protected PhotoField(Parcel in) {
        label = in.readString();
        // Booleans travel as ints: 1 is true, anything else false.
        required = in.readInt() == 1;
        maxLength = in.readInt();
        type = in.readInt();
        List<String> keys = in.createStringArrayList();
        List<String> values = in.createStringArrayList();
        options = new ArrayList<>();
        // Pairs are rebuilt by index, so the two lists must have the same length. Example: keys
        // [a, b] and values [Apple, Bee] give (a, Apple) and (b, Bee).
        for (int i = 0; i < keys.size(); i++) {
            options.add(new Pair<>(keys.get(i), values.get(i)));
        }
    }

    public String getLabel() {
        return label;
    }

    public boolean isRequired() {
        return required;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getType() {
        return type;
    }

    public List<Pair<String, String>> getOptions() {
        return options;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(label);
        // The write order here (label, required, max length, type, keys, values) is the read order
        // of the Parcel constructor.
        out.writeInt(required ? 1 : 0);
        out.writeInt(maxLength);
        out.writeInt(type);
        List<String> keys = new ArrayList<>();
        List<String> values = new ArrayList<>();
        for (Pair<String, String> option : options) {
            keys.add(option.first);
            values.add(option.second);
        }
        out.writeStringList(keys);
        out.writeStringList(values);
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
