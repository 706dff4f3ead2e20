/*
 * Lists four commute modes and maps each to a lowercase JSON name through Gson's SerializedName.
 * Adds a lookup by name, two checks that group modes, and capitalized display labels.
 */
package com.aldevex.commute.constants;

import com.google.gson.annotations.SerializedName;

public enum CommuteType {

    @com.google.gson.annotations.SerializedName("drive")
    DRIVE,
    @com.google.gson.annotations.SerializedName("transit")
    TRANSIT,
    @SerializedName("bike")
    BIKE,
    @SerializedName("walk")
    WALK;

    /**
     * Compares against the constant name ignoring case, so "drive", "DRIVE" and "Drive" all return
     * DRIVE. Unmatched text or null returns null, since equalsIgnoreCase(null) is false.
     */
    public static CommuteType fromName(String name) {
        CommuteType[] values = CommuteType.values();
        for (CommuteType commuteType : values) {
            if (commuteType.name().equalsIgnoreCase(name)) {
                return commuteType;
            }
        }

        return null;
    }

    public static boolean isInrixType(CommuteType commuteType) {
        return commuteType != null && commuteType == DRIVE;
    }

    public static boolean isGalmeViaType(CommuteType commuteType) {
        // Because && binds tighter than ||, this reads as (non-null and DRIVE) or TRANSIT or BIKE
        // or WALK. That is true for each of the four constants and false for null.
        return commuteType != null && commuteType == DRIVE
                || commuteType == TRANSIT
                || commuteType == BIKE
                || commuteType == WALK;
    }

    @Override
    public String toString() {
        // These labels differ from both the constant names and the JSON names; none of the four
        // constants reaches the default branch.
        switch(this) {
            case DRIVE:
                return "Drive";
            case TRANSIT:
                return "Transit";
            case BIKE:
                return "Bike";
            case WALK:
                return "Walk";
            default:
                return "Unknown";
        }
    }
}
