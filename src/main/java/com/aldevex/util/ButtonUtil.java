/*
 * Decides which listing buttons are offered from the brand config, and reads their on state from
 * the favorite and hidden-listing managers. isActive calls isButtonEnabled first, so a button the
 * brand doesn't offer is never active, and Share is never active.
 */
package com.aldevex.util;

import com.aldevex.search.HomeAnnotation;

import app.brand.BrandConfig;
import app.listings.FavoriteManager;
import app.listings.HiddenListingManager;

/**
 * Which listing buttons the brand offers (share, favorite, hide) and whether a listing's button is
 * on (a favorite, or hidden).
 */
public class ButtonUtil {

    public enum Type { Share, Favorite, Hide }

    /** Whether the brand offers the button for this listing. */
    public static boolean isButtonEnabled(BrandConfig config, HomeAnnotation annotation, Type type) {
        // A missing config or listing turns every button off, Share included.
        if (config == null || annotation == null) {
            return false;
        }
        switch (type) {
            case Share:
                return true;
            case Favorite:
                return config.hasValue("mraAddFavoriteUrl");
            case Hide:
                // Hide needs both the brand's hide switch and hidden-listing support.
                return config.isHideListingEnabled() && config.supportsHiddenListings();
            default:
                return false;
        }
    }

    /** Whether the button is on for the listing: the listing is a favorite, or hidden. */
    public static boolean isActive(BrandConfig config, HomeAnnotation annotation, Type type) {
        if (!isButtonEnabled(config, annotation, type)) {
            return false;
        }
        switch (type) {
            case Favorite:
                // Favorite and hidden state are both looked up by annotation.getMls().
                return FavoriteManager.getInstance().isFavorite(annotation.getMls());
            case Hide:
                return HiddenListingManager.getInstance().isHidden(annotation.getMls());
            default:
                return false;
        }
    }
}
