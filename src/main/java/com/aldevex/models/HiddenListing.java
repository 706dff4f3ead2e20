/*
 * Holds one hidden listing's id, set once at construction and read back through its getter.
 */
package com.aldevex.models;

/**
 * A listing the user chose to hide from search results, as the login response lists it.
 */
public class HiddenListing {
    private final String listingId;

    public HiddenListing(String listingId) {
        this.listingId = listingId;
    }

    public String getListingId() {
        return listingId;
    }
}
