/*
 * Holds one school's name, district, type, grade range, distance text and overall rating read from
 * JSON, and carries the same six fields through a Parcel. getSummary joins three of them into one
 * display line.
 */
package com.aldevex.listingdetails.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

import parsing.JsonFieldReader;

public class SchoolInfo implements Parcelable {
    String name, districtName, schoolType, gradeRange, distance;
    int rating;

    public SchoolInfo(JsonObject json) {
        name = JsonFieldReader.getString(json, "name");
        districtName = JsonFieldReader.getString(json, "district_name");
        schoolType = JsonFieldReader.getString(json, "school_type");
        gradeRange = JsonFieldReader.getString(json, "grade_range");
        distance = JsonFieldReader.getString(json, "distance");
        rating = JsonFieldReader.getInt(json, "overall_rating");
    }

    public String getDistrictName() {
        return districtName;
    }

    /**
     * Joins type, grades and distance with five spaces between each. For example, "Public", "K-5"
     * and "0.4 mi" give "Public     K-5     0.4 mi". A null field appears as the text "null".
     */
    public String getSummary() {
        return new StringBuilder().append(schoolType).append("     ").append(gradeRange).append("     ").append(distance).toString();
    }

    public String getName() {
        return name;
    }

    public int getRating() {
        return rating;
    }

    /**
     * Five strings are written before the int rating, and the Parcel constructor reads them back
     * in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.districtName);
        dest.writeString(this.schoolType);
        dest.writeString(this.gradeRange);
        dest.writeString(this.distance);
        dest.writeInt(this.rating);
    }

    public int describeContents() {
        return 0;
    }

    protected SchoolInfo(Parcel in) {
        this.name = in.readString();
        this.districtName = in.readString();
        this.schoolType = in.readString();
        this.gradeRange = in.readString();
        this.distance = in.readString();
        this.rating = in.readInt();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<SchoolInfo>() {
        public SchoolInfo createFromParcel(Parcel source) {
            return new SchoolInfo(source);
        }

        public SchoolInfo[] newArray(int size) {
            return new SchoolInfo[size];
        }
    };
}
