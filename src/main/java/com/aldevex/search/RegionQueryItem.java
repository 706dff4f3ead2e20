/*
 * Holds one immutable key/value pair from a region response; fromJson reads it from JSON, and it
 * crosses a Parcel as two strings. Equality and hashing use both strings case-sensitively, so the
 * same pair from two responses counts once in a set.
 */
package com.aldevex.search;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One query parameter (key and value) that the server gives with a region's boundary; a search in
 * that region sends it along with the criteria.
 */
public class RegionQueryItem implements Parcelable {

    private final String key;
    private final String value;

    public RegionQueryItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    // Reads an item of a region response's "queryItems" array
    public static RegionQueryItem fromJson(JSONObject json) throws JSONException {
        // getString throws JSONException when "key" or "value" is missing, and that exception goes
        // to the caller.
        return new RegionQueryItem(json.getString("key"), json.getString("value"));
    }

    protected RegionQueryItem(Parcel in) {
        // Reads the key, then the value, the order writeToParcel writes them.
        key = in.readString();
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(key);
        out.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RegionQueryItem> CREATOR = new Creator<RegionQueryItem>() {
        @Override
        public RegionQueryItem createFromParcel(Parcel in) {
            return new RegionQueryItem(in);
        }

        @Override
        public RegionQueryItem[] newArray(int size) {
            return new RegionQueryItem[size];
        }
    };

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RegionQueryItem)) return false;
        RegionQueryItem other = (RegionQueryItem) o;
        return (key == null ? other.key == null : key.equals(other.key))
            && (value == null ? other.value == null : value.equals(other.value));
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals, with a null field counting as 0.
        return 31 * (key != null ? key.hashCode() : 0) + (value != null ? value.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Gives the unencoded query-string form "key=value"; a null side prints as "null".
        return key + "=" + value;
    }
}
