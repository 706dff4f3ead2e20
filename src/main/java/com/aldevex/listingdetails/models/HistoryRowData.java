/*
 * Holds one history row read from JSON: a dot color string, dot type, date, event and price. The
 * dot type is looked up by name whenever the row is read from JSON or from a Parcel. The color
 * string is parsed only when getColor is called.
 */
package com.aldevex.listingdetails.models;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

import parsing.JsonFieldReader;

public class HistoryRowData implements Parcelable {
    String dotColor, date, event, price;
    DotType dotType;

    public enum DotType {
        Start,
        Both,
        End,
        Single;

        /**
         * Matches constant names ignoring case, so "both" gives Both; null or an unknown name
         * gives null.
         */
        public static DotType findType(String type) {
            for (DotType next : values()) {
                if (next.name().equalsIgnoreCase(type)) {
                    return next;
                }
            }
            return null;
        }
    }

    public HistoryRowData(JsonObject json) {
        dotColor = JsonFieldReader.getString(json, "dot_color");
        dotType = DotType.findType(JsonFieldReader.getString(json, "dot_type"));
        date = JsonFieldReader.getString(json, "date");
        event = JsonFieldReader.getString(json, "event");
        price = JsonFieldReader.getString(json, "price");
    }

    public String getDate() {
        return date;
    }

    public int getColor() {
        // Parses on every call. Color.parseColor throws IllegalArgumentException for a string it
        // cannot read, such as "#12345".
        return Color.parseColor(dotColor);
    }

    public DotType getDotType() {
        return dotType;
    }

    public String getEvent() {
        return event;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dotColor);
        // A null dot type is written as the text "null", which findType maps back to null because
        // no constant has that name.
        dest.writeString(String.valueOf(dotType));
        dest.writeString(this.date);
        dest.writeString(this.event);
        dest.writeString(this.price);
    }

    protected HistoryRowData(Parcel in) {
        this.dotColor = in.readString();
        this.dotType = DotType.findType(in.readString());
        this.date = in.readString();
        this.event = in.readString();
        this.price = in.readString();
    }

    public static final Creator CREATOR = new Creator<HistoryRowData>() {
        @Override
        public HistoryRowData createFromParcel(Parcel source) {
            return new HistoryRowData(source);
        }

        @Override
        public HistoryRowData[] newArray(int size) {
            return new HistoryRowData[size];
        }
    };
}
