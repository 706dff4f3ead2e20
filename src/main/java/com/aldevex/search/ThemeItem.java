/*
 * Holds one theme's id, labels and two colours as final values that can cross a Parcel. The Parcel
 * constructor reads the fields in the exact order writeToParcel writes them, so the two must
 * change together. CREATOR is what Android uses to rebuild the object from a Parcel.
 */
package com.aldevex.search;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a brand theme list ("mraPropertyThemeList"): how listings of a status or kind
 * ("Default", "New", "Open House", a status, a rental type...) are labelled and coloured on the map
 * and in lists.
 */
public class ThemeItem implements Parcelable {

    // The colours a theme gives
    public enum ColorType {
        BACKGROUND, TEXT
    }

    private final String id;
    private final String label;
    private final String shortLabel;
    private final int backgroundColor;
    private final int textColor;

    public ThemeItem(String id, String label, String shortLabel, int backgroundColor, int textColor) {
        this.id = id;
        this.label = label;
        this.shortLabel = shortLabel;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    protected ThemeItem(Parcel in) {
        id = in.readString();
        label = in.readString();
        shortLabel = in.readString();
        backgroundColor = in.readInt();
        textColor = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(label);
        out.writeString(shortLabel);
        out.writeInt(backgroundColor);
        out.writeInt(textColor);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    public static final Creator<ThemeItem> CREATOR = new Creator<ThemeItem>() {
        @Override
        public ThemeItem createFromParcel(Parcel in) {
            return new ThemeItem(in);
        }

        @Override
        public ThemeItem[] newArray(int size) {
            return new ThemeItem[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    // The full label, or the short one where there is one
    public String getLabel(boolean fullLabel) {
        // An empty short label counts as absent. For example, getLabel(false) with shortLabel ""
        // gives label rather than a blank.
        return (fullLabel || shortLabel == null || shortLabel.length() == 0) ? label : shortLabel;
    }

    // The colour of the type, 0 when the theme gives none
    public int getColor(ColorType colorType) {
        // Any type other than TEXT, null included, gives the background colour.
        return (colorType == ColorType.TEXT ? textColor : backgroundColor);
    }
}
