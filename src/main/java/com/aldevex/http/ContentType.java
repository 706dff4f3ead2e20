/*
 * Pairs each body encoding the HTTP code supports with the media-type string that getType returns.
 */
package com.aldevex.http;

/**
 * How a request body is encoded, with its media type.
 */
public enum ContentType {
    JSON("application/json; charset=utf-8"),
    FORM_URL_ENCODED("application/x-www-form-urlencoded");

    private final String type;

    ContentType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
