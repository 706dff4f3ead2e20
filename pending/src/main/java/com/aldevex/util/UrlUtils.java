package com.aldevex.util;

import android.text.TextUtils;

import com.aldevex.BaseApplication;
import com.aldevex.FilterCriteria;

import app.brand.BrandConfig;
import app.listings.SessionHelper;

/**
 * Addresses of the user's saved searches on the listing server, and who may edit them: searches
 * saved to the server belong to a signed-in account, and only such an account can change them.
 */
public class UrlUtils {

    /**
     * The saved searches of the brand on the listing server; one search is this address plus
     * "/" and its id.
     */
    public static String getSavedSearchUrl() {
        return BaseApplication.getBaseMraUrl() + "/account/savedSearches/"
                + BrandConfig.getInstance().getString("mraCustomerShortCode");
    }

    /**
     * The list of the user's saved searches, or null without a signed-in account.
     */
    public static String getSavedSearchesUrl() {
        return SessionHelper.isLoggedIn() ? getSavedSearchUrl() : null;
    }

    /**
     * Whether the searches saved to the server are loaded as well as the MLS ones.
     */
    public static boolean shouldLoadRemoteSearches() {
        return SessionHelper.isLoggedIn();
    }

    public static boolean canEditSavedSearches() {
        return SessionHelper.isLoggedIn();
    }

    /**
     * True when the criteria were opened from a saved search.
     */
    public static boolean isSavedSearch(FilterCriteria criteria) {
        return criteria != null && !TextUtils.isEmpty(criteria.getSavedSearchId());
    }
}
