/*
 * Builds the saved-search address from BaseApplication's base listing-server URL and the brand's
 * short code. Access to it follows the sign-in state from SessionHelper: a signed-out user gets no
 * list address and no remote searches. processSavedSearches removes repeated ids from a combined
 * list of searches, in place.
 */
package com.aldevex.util;

import android.text.TextUtils;

import com.aldevex.BaseApplication;
import com.aldevex.FilterCriteria;
import com.aldevex.apis.MraApi;
import com.aldevex.models.SavedSearch;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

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
        // The short code comes from the brand configuration under "mraCustomerShortCode", so each
        // brand gets its own list. Unlike getSavedSearchesUrl, this address is built even for a
        // signed-out user.
        return BaseApplication.getBaseMraUrl() + "/account/savedSearches/"
                + BrandConfig.getInstance().getString("mraCustomerShortCode");
    }

    /**
     * The list of the user's saved searches, or null without a signed-in account.
     */
    public static String getSavedSearchesUrl() {
        // Callers must handle null, which means there is nothing on the server to load.
        return SessionHelper.isLoggedIn() ? getSavedSearchUrl() : null;
    }

    /**
     * Whether the searches saved to the server are loaded as well as the MLS ones.
     */
    public static boolean shouldLoadRemoteSearches() {
        return SessionHelper.isLoggedIn();
    }

    /**
     * Whether the user's searches are saved to the listing server, where they can be changed: always
     * without an MLS connection (a save asks a signed-out user to sign in first), else for a signed-in
     * account (an MLS's own saved searches can't be edited).
     */
    public static boolean canEditSavedSearches() {
        // With no API enabled, the answer is true whatever the sign-in state. With one enabled,
        // only a signed-in user gets true.
        return !MraApi.getShared().isAnyApiEnabled() || SessionHelper.isLoggedIn();
    }

    /**
     * True when the criteria are a search the user can still save: not read from a saved search and
     * not saved yet (a save marks them, as FilterCriteriaConverter marks criteria read from one).
     */
    public static boolean isSavedSearch(FilterCriteria criteria) {
        // Null criteria give false, and so do criteria that carry any saved-search id.
        return criteria != null && !criteria.isHomeSpotterSavedSearch() && TextUtils.isEmpty(criteria.getSavedSearchId());
    }

    /**
     * Drops the searches listed twice (the same id from the MLS and from the listing server),
     * keeping the first; searches without an id are all kept.
     */
    public static void processSavedSearches(List<SavedSearch> searches) {
        // Works in place through the iterator, so the list must allow removal. Example: ids A, B,
        // A, null, null become A, B, null, null.
        Set<String> ids = new HashSet<>();
        Iterator<SavedSearch> iterator = searches.iterator();
        while (iterator.hasNext()) {
            String id = iterator.next().getId();
            // Set.add returns false for an id already seen, which marks the later copy for
            // removal.
            if (id != null && !ids.add(id)) {
                iterator.remove();
            }
        }
    }
}
