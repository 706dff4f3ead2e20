/*
 * Maps the layout-data keys of listing detail widgets to enum constants; lookups go through the
 * key field, not name().
 */
package com.aldevex.listingdetails;

/**
 * The kinds of widget a listing details page is built from, each with the key that names it in
 * the page layout data and in parcels.
 */
public enum WidgetType {
    Actions("Actions"),
    Agent("Agent"),
    ButtonAction("ButtonAction"),
    CommuteTime("CommuteTime"),
    Disclosure("Disclosure"),
    GalmeVia("GalmeVia"),
    Header("Header"),
    History("History"),
    MapDirections("MapDirections"),
    MortgageCalc("MortgageCalc"),
    OpenHouse("OpenHouse"),
    Paragraph("Paragraph"),
    Remarks("Remarks"),
    Request("Request"),
    SchoolInfo("SchoolInfo"),
    Tab("Tab");

    public final String key;

    WidgetType(String key) {
        this.key = key;
    }

    // The type with the key, ignoring case; null for an unknown or empty key
    public static WidgetType determineType(String key) {
        if (key != null) {
            // The scan ignores case, so "openhouse" and "OPENHOUSE" both give OpenHouse.
            for (WidgetType type : values()) {
                if (type.key.equalsIgnoreCase(key))
                    return type;
            }
        }
        return null;
    }
}
