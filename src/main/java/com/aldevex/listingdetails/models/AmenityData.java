/*
 * Holds a named place with coordinates and a numeric category. It is built from a JSON object plus
 * a category string that the caller supplies. The string is turned into a code once, in the
 * constructor, and the Parcel form carries that code rather than the string.
 */
package com.aldevex.listingdetails.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

import parsing.JsonFieldReader;

public class AmenityData implements Parcelable {
    String name;
    double lat, lon;
    int category;

    public AmenityData(JsonObject json, String category) {
        name = JsonFieldReader.getString(json, "name");
        lat = JsonFieldReader.getDouble(json, "lat");
        lon = JsonFieldReader.getDouble(json, "lon");
        this.category = parseCategory(category);
    }

    /**
     * Compares ignoring case, so "food" and "FOOD" both give 1. A null or unlisted string falls
     * back to 0, the same code that COFFEE gets.
     */
    public static int parseCategory(String category) {
        if ("COFFEE".equalsIgnoreCase(category)) {
            return 0;
        }
        if ("FOOD".equalsIgnoreCase(category)) {
            return 1;
        }
        if ("FUN".equalsIgnoreCase(category)) {
            return 2;
        }
        if ("SCHOOLS".equalsIgnoreCase(category)) {
            return 3;
        }
        if ("SHOPPING".equalsIgnoreCase(category)) {
            return 4;
        }
        return 0;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getName() {
        return name;
    }

    public int getCategory() {
        return category;
    }

    /**
     * Fields are written in the order name, lat, lon, category, and the Parcel constructor must
     * read them in that same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lon);
        dest.writeInt(this.category);
    }

    public int describeContents() {
        return 0;
    }

    protected AmenityData(Parcel in) {
        this.name = in.readString();
        this.lat = in.readDouble();
        this.lon = in.readDouble();
        this.category = in.readInt();
    }

    public static final Creator<AmenityData> CREATOR = new Creator<AmenityData>() {
        public AmenityData createFromParcel(Parcel source) {
            return new AmenityData(source);
        }

        public AmenityData[] newArray(int size) {
            return new AmenityData[size];
        }
    };
}
