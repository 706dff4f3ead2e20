package com.aldevex.util;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import app.brand.BrandConfig;
import com.aldevex.BaseApplication;
import com.aldevex.FilterCriteria;
import com.aldevex.events.VowAccountEvent;
import com.aldevex.fragments.FragmentUtils;
import com.aldevex.fragments.VowAccountFragment;
import com.aldevex.search.OptionItem;
import com.aldevex.search.OptionList;
import com.aldevex.search.PropertyField;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Static helpers that hide restricted listing statuses until the user is both logged in and
 * VoW-registered. Restrictions come from the brand config "mraVowRestrictedFieldList".
 */
public class VowRestrictionUtils {
    /**
     * Gets the list of statuses that should be available in search, based on the VoW state.
     */
    public @NonNull
    static ArrayList<OptionItem> getRestrictedStatusOptions() {
        BrandConfig brandConfig = BrandConfig.getInstance();
        ArrayList<OptionItem> results = new ArrayList<>();
        // When nothing is restricted, or the user is registered, the result is empty. It does not
        // hold the full status list, so callers must treat empty as "no restriction applies".
        if (hasVowRestrictedFields() && !isVowRegistered()) {
            // Find the list of restricted status options
            Set<String> restrictedValues = new HashSet<>();
            for (Bundle bundle : brandConfig.getBundleList("mraVowRestrictedFieldList")) {
                String fieldName = bundle.getString("fieldName");
                Object fieldValue = bundle.get("fieldValue");

                // Only entries for the property status field count. Values are stringified so that
                // non-string config values still match the option values.
                if (fieldValue != null && PropertyField.PROPERTY_STATUS.getName().equals(fieldName)) {
                    restrictedValues.add(String.valueOf(fieldValue));
                }
            }

            // Find all of the available status options, excluding the restricted value
            OptionList availableOptions = brandConfig.getOptionList("mraFilterPropertyStatusList");
            if (availableOptions != null) {
                // Every status option not named in the restricted list is kept. For example,
                // options A, B, C with B restricted give A and C.
                for (OptionItem optionItem : availableOptions.getItems(null)) {
                    if (!restrictedValues.contains(optionItem.getValue())) {
                        results.add(optionItem);
                    }
                }
            }
        }
        return results;
    }

    /**
     * Build the VoW restriction URL parameters based on the current state.  If the user has not
     * already registered, build the URL params using the vowRestrictedFieldList.
     *
     * @return URL param string where each param ends with an & if there are restrictions, or an
     * empty string if there are no restrictions
     */
    public @NonNull
    static String buildVowUrlParams() {
        StringBuilder builder = new StringBuilder();
        BrandConfig brandConfig = BrandConfig.getInstance();
        if (hasVowRestrictedFields() && !isVowRegistered()) {
            String fieldName = null;

            // Find the URL parameter name that we should use
            ArrayList<Bundle> searchFields = brandConfig.getBundleList("mraSearchFieldList");
            if (searchFields != null) {
                for (Bundle searchField : searchFields) {
                    String currentField = searchField.getString("fieldName");
                    if (PropertyField.PROPERTY_STATUS.getName().equals(currentField)) {
                        fieldName = searchField.getString("listingUrlParam");
                        break;
                    }
                }
            }

            // Build up a list of the URL params
            if (!TextUtils.isEmpty(fieldName)) {
                ArrayList<OptionItem> optionItems = getRestrictedStatusOptions();
                if (optionItems != null) {
                    for (OptionItem item : optionItems) {
                        try {
                            // Each allowed status becomes its own encoded "name=value&" pair.
                            // Allowed A and C with param "st" give "st=A&st=C&".
                            builder.append(String.format("%s=%s&", URLEncoder.encode(fieldName, "UTF-8"), URLEncoder.encode(item.getValue(), "UTF-8")));
                        } catch (UnsupportedEncodingException e) {
                            // This should never happen because we're explicitly using UTF-8 encoding
                        }
                    }
                }
            }
        }
        return builder.toString();
    }

    /**
     * Registration only counts while the user is also logged in. A stale "vowRegistration" flag
     * after logout does not lift restrictions.
     */
    public static boolean isVowRegistered() {
        SharedPreferences prefs = BaseApplication.getSharedPrefs();
        return prefs.getBoolean("loggedIn", false) && prefs.getBoolean("vowRegistration", false);
    }

    /**
     * A present but empty list still counts as having restrictions. Only an absent list turns them
     * off.
     */
    public static boolean hasVowRestrictedFields() {
        BrandConfig brandConfig = BrandConfig.getInstance();
        return brandConfig.getBundleList("mraVowRestrictedFieldList") != null;
    }

    public static void showVowAccountDialog(FragmentManager manager, FilterCriteria filterCriteria) {
        VowAccountEvent event = new VowAccountEvent(filterCriteria);
        FragmentUtils.show(manager, VowAccountFragment.newInstance(event));
    }

    public interface VowStateListener {
        public void onVowStateChanged(boolean registered, boolean restrictionsApplied);
    }
}
