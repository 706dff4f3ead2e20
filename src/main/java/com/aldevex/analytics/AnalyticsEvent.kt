/*
 * Builds analytics events that pair an event name with Segment Properties, only through companion
 * factories because the constructor is private. Each factory starts a fresh Properties and fills
 * it from one source: filter criteria, a listing, a caller's map or brand configuration. Most
 * factories then add one optional name and value pair. The order of these puts matters, since a
 * later put with the same key replaces the earlier value.
 */
package com.aldevex.analytics

import android.text.TextUtils
import app.brand.BrandConfig
import com.aldevex.FilterCriteria
import com.aldevex.search.HomeAnnotation
import com.aldevex.search.OptionItem
import com.aldevex.search.PropertyField
import com.segment.analytics.Properties

/**
 * Represents an analytics event.
 * All Analytics should be supported by this class
 */
class AnalyticsEvent  private constructor(val eventName: String, val properties: Properties?) {
    companion object {

        /**
         * Items with a null value are dropped, so the array can be shorter than the list, and an
         * empty list gives an empty array.
         */
        private fun toNameArray(optionItems : List<OptionItem>) : Array<String> {
            return optionItems.mapNotNull{ it.value }.toTypedArray()
        }

        @JvmStatic
        fun ofName(eventName: String) : AnalyticsEvent {
            // Properties stay null here rather than being an empty map.
            return AnalyticsEvent(eventName, null)
        }

        // the primary filter factory
        fun withFilters(eventName: String, filterCriteria: FilterCriteria?, optionName: String?, optionValue: String?) : AnalyticsEvent {
            val properties = Properties()
            /**
             * include models of what's preset in the criteria;
             * unbounded range ends are left out
             */
            filterCriteria?.let {

                // baths
                it.getRangeValue(PropertyField.BATHROOMS)?.let {
                    // Int.MIN_VALUE and Int.MAX_VALUE act as open ends, so a beds range of 2 to
                    // Int.MAX_VALUE yields only beds_min=2.
                    if (it.minNumber != Int.MIN_VALUE) properties.putValue("baths_min", it.minNumber)
                    if (it.maxNumber != Int.MAX_VALUE) properties.putValue("baths_max", it.maxNumber)
                }
                // beds
                it.getRangeValue(PropertyField.BEDROOMS)?.let {
                    if (it.minNumber != Int.MIN_VALUE) properties.putValue("beds_min", it.minNumber)
                    if (it.maxNumber != Int.MAX_VALUE) properties.putValue("beds_max", it.maxNumber)
                }
                // price
                it.getRangeValue(PropertyField.PRICE)?.let {
                    if (it.minNumber != Int.MIN_VALUE) properties.putValue("price_min", it.minNumber)
                    if (it.maxNumber != Int.MAX_VALUE) properties.putValue("price_max", it.maxNumber)
                }
                // Status and type are sent as arrays of option values, not as single strings.
                it.getOptionValues(PropertyField.PROPERTY_STATUS)?.let {
                    properties.putValue("status", toNameArray(it))
                }
                it.getOptionValues(PropertyField.PROPERTY_TYPE)?.let {
                    properties.putValue("property_type", toNameArray(it))
                }
            }
            // This pair is put after the criteria, so an optionName such as "price_max" replaces
            // the value taken from the criteria.
            if (optionName != null && optionValue != null) {
                // this part of filters has actually changed
                properties.putValue(optionName, optionValue)
            }
            return AnalyticsEvent(eventName, properties)
        }

        @JvmStatic
        fun withListing(eventName: String, listing : HomeAnnotation?, optionName: String?, optionValue: String?) : AnalyticsEvent {
            val properties = Properties()
            listing?.let {
                properties
                        .putValue("listing_mls_id", it.mlsId)
                        .putValue("listing_number", it.mls)
                        .putValue("listing_price", it.price)
                        .putValue("listing_status", it.propertyStatus)
                        .putValue("listing_property_type", it.propertyType)
            }
            // The pair is added only when both name and value are non-null; if either is null,
            // nothing extra is stored.
            if (optionName != null && optionValue != null) {
                properties.putValue(optionName, optionValue)
            }
            return AnalyticsEvent(eventName, properties)
        }

        @JvmStatic
        fun withListingProperties(eventName: String, listing : HomeAnnotation?, listingProperties : Map<String, Any?>) : AnalyticsEvent {
            val properties = Properties()
            // Caller entries go in first, including any null values, exactly as given.
            for ((key, value) in listingProperties) {
                properties.put(key, value)
            }
            // Listing fields are put after the caller's map, so a caller key such as
            // "listing_price" is overwritten by the listing's own value whenever a listing is
            // given.
            listing?.let {
                properties
                    .putValue("listing_mls_id", it.mlsId)
                    .putValue("listing_number", it.mls)
                    .putValue("listing_price", it.price)
                    .putValue("listing_status", it.propertyStatus)
                    .putValue("listing_property_type", it.propertyType)
            }
            return AnalyticsEvent(eventName, properties)
        }

        // convenience wrapper for setting just one property (optionName, optionValue)
        // in a flat set
        @JvmStatic
        fun withProperty(eventName: String, optionName: String, optionValue : Any) : AnalyticsEvent {
            // putValue returns the same Properties, which lets creation and the single put share
            // one expression.
            val properties = Properties().putValue(optionName, optionValue)
            return AnalyticsEvent(eventName, properties)
        }

        // convenience wrapper for setting multiple properties
        // in a flat set
        @JvmStatic
        fun withProperties(eventName: String, properties: Map<String, Any?>) : AnalyticsEvent {
            // Entries are copied into a new Properties, so later changes to the caller's map do
            // not reach the event.
            val dataSet = Properties()
            for ((key, value) in properties) {
                dataSet.put(key, value)
            }
            return AnalyticsEvent(eventName, dataSet)
        }

        fun withMlsTypeAndProperty(eventName: String,
                                   optionName: String? = null,
                                   optionValue: Boolean = false
        ) : AnalyticsEvent {
            val properties = Properties()

            val brandConfig = BrandConfig.getInstance()

            // The Paragon flag is checked first, so "paragon" wins when both settings are present.
            // If neither is set, mls_type is left out.
            if (brandConfig.getBoolean("mraParagonApiEnabled")) {
                properties.putValue("mls_type", "paragon")
            }
            else if (!TextUtils.isEmpty(brandConfig.getString("mraMatrixApiRoot"))) {
                properties.putValue("mls_type", "matrix")
            }

            // optionValue defaults to false, so passing only a name records that name as false.
            if (optionName != null) {
                properties.putValue(optionName, optionValue)
            }

            return AnalyticsEvent(eventName, properties)
        }

        @JvmStatic
        fun withMlsTypeOnly(eventName: String) : AnalyticsEvent {
            // Both options are left at their defaults here, so at most mls_type is set.
            return withMlsTypeAndProperty(eventName)
        }

    }
}
