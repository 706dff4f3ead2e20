/*
 * Lists the field types and parses their text form. fromString strips underscores and spaces from
 * the input and underscores from each constant name, then compares them ignoring case.
 */
package com.aldevex.search;

/**
 * The kind of a brand search field ("fieldType" of a field in "mraSearchFieldList"), which decides
 * how its value is kept in the criteria and sent to the server.
 */
public enum SearchFieldType {
    CHECKBOX, DATE, MIN_RANGE, MAX_RANGE, MIN_MAX_RANGE, OPTION_LIST;

    /**
     * Reads a field type written either as the constant name or in camel case ("OptionList",
     * "MinMaxRange"), ignoring case; anything else gives null.
     */
    public static SearchFieldType fromString(String text) {
        if (text == null)
            return null;
        String key = text.replace("_", "").replace(" ", "");
        for (SearchFieldType type : values()) {
            // For example, "min_max range" becomes "minmaxrange", which matches MIN_MAX_RANGE as
            // "MINMAXRANGE". No two constants collapse to the same key, so declaration order never
            // decides the result.
            if (type.name().replace("_", "").equalsIgnoreCase(key))
                return type;
        }
        return null;
    }
}
