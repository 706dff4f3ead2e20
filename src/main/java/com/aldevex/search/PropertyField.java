/*
 * Maps each known listing field to its name string. A static map, filled from values() with
 * lower-cased names, lets fromString find a field from any capitalisation of its name. toString
 * returns the name, so a field can be dropped straight into a string.
 */
package com.aldevex.search;

import java.util.HashMap;
import java.util.Map;

/**
 * The listing fields known to the app. Each field has the name used for it in search criteria,
 * brand search field lists and sort strings; any other name is a brand-configured EXTRA_FIELD.
 */
public enum PropertyField {
    ADDRESS("address"),
    ADDRESS_HIDDEN("addressHidden"),
    CITY("city"),
    STATE("state"),
    ZIPCODE("zipCode"),
    COUNTRY("country"),
    MLS("mls"),
    MLS_ID("mlsId"),
    PROPERTY_URL("propertyUrl"),
    DETAILS_JSON_URL("detailsJsonUrl"),
    REQUEST_SHOWING_URL("requestShowingUrl"),
    EMAIL_FRIEND_URL("emailFriendUrl"),
    LISTING_AGENT_ID("listingAgentId"),
    ID18("id18"),
    PROPERTY_UID("propertyUid"),
    ALTERNATE_UID("alternateUid"),
    BROKER("broker"),
    LATITUDE("latitude"),
    LONGITUDE("longitude"),
    IMAGE_URL("imageUrl"),
    IMAGE_COUNT("imageCount"),
    IMAGE_WIDTH("imageWidth"),
    IMAGE_HEIGHT("imageHeight"),
    PROPERTY_STATUS("propertyStatus"),
    PROPERTY_TYPE("propertyType"),
    PROPERTY_TAX("propertyTax"),
    ASSOCIATION_DUES("associationDues"),
    AVAILABLE_FOR_PURCHASE("availableForPurchase"),
    FORECLOSURE_STATUS("foreclosureStatus"),
    FORECLOSED("foreclosed"),
    SQR_FOOTAGE("sqrFootage"),
    LOT_SIZE("lotSize"),
    ACRES("acres"),
    YEAR_BUILT("yearBuilt"),
    PRICE("price"),
    RENT("rent"),
    BEDROOMS("bedrooms"),
    BATHROOMS("bathrooms"),
    DATE("date"),
    LISTING_DATE("listingDate"),
    SOLD_DATE("soldDate"),
    HIDDEN_LISTING("hiddenListing"),
    FAVORITE("favorite"),
    FEATURED("featured"),
    NEW_LISTING("newListing"),
    CONTINGENCY("contingency"),
    PROMINENT_COURTESY_OF("prominentCourtesyOf"),
    OPEN_HOUSE_DATES("openHouseDates"),
    BROKER_OPEN_HOUSE_DATES("brokerOpenHouseDates"),
    OPEN_HOUSE_TYPE("openHouseType"),
    OPEN_HOUSE_BEGIN_DATE("openHouseBeginDate"),
    OPEN_HOUSE_END_DATE("openHouseEndDate"),
    EXTRA_FIELD("extraField");

    /**
     * Static initialisation runs after all enum constants exist, so values() in the block below
     * sees every field.
     */
    private static final Map<String, PropertyField> fieldsByName = new HashMap<String, PropertyField>();

    static {
        // Keys are lower-cased so that lookups ignore case; "zipCode" is stored as "zipcode".
        for (PropertyField field : values())
            fieldsByName.put(field.name.toLowerCase(), field);
    }

    private final String name;

    PropertyField(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    // Maps a field name, ignoring case, to its field; unknown names are brand extra fields
    public static PropertyField fromString(String name) {
        // Examples: "ZIPCODE" gives ZIPCODE, and "garageSpaces" or null gives EXTRA_FIELD.
        // "extraField" also gives EXTRA_FIELD, so a caller that needs the name it passed in must
        // keep that name itself.
        PropertyField field = (name != null ? fieldsByName.get(name.toLowerCase()) : null);
        return (field != null ? field : EXTRA_FIELD);
    }
}
