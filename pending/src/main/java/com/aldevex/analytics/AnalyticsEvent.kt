package com.aldevex.analytics

import android.text.TextUtils
import app.brand.BrandConfig
import com.aldevex.FilterCriteria
import com.aldevex.search.HomeAnnotation
import com.aldevex.search.OptionItem
import com.aldevex.search.PropertyField
import com.segment.analytics.o_2

/**
 * Represents an analytics event.
 * All Analytics should be supported by this class
 */
class AnalyticsEvent  private constructor(val eventName: String, val properties: o_2?) {
    companion object {

        private fun toNameArray(optionItems : List<OptionItem>) : Array<String> {
            return optionItems.mapNotNull{ it.value }.toTypedArray()
        }

        @JvmStatic
        fun ofName(eventName: String) : AnalyticsEvent {
            // Properties stay null here, unlike the other factories, which always build a
            // properties object even when nothing is added.
            return AnalyticsEvent(eventName, null)
        }

        // the primary filter factory
        fun withFilters(eventName: String, filterCriteria: FilterCriteria?, optionName: String?, optionValue: String?) : AnalyticsEvent {
            val properties = o_2()
            /**
             * include models of what's preset in the criteria;
             * unbounded range ends are left out
             */
            filterCriteria?.let {

                // baths
                it.getRangeValue(PropertyField.BATHROOMS)?.let {
                    // Int.MIN_VALUE marks an open lower bound, so "baths_min" is only sent when
                    // the range has a real floor.
                    if (it.minNumber != Int.MIN_VALUE) properties.k("baths_min", it.minNumber)
                    // Int.MAX_VALUE marks an open upper bound; a range with both ends open adds no
                    // keys at all.
                    if (it.maxNumber != Int.MAX_VALUE) properties.k("baths_max", it.maxNumber)
                }
                // beds
                it.getRangeValue(PropertyField.BEDROOMS)?.let {
                    if (it.minNumber != Int.MIN_VALUE) properties.k("beds_min", it.minNumber)
                    if (it.maxNumber != Int.MAX_VALUE) properties.k("beds_max", it.maxNumber)
                }
                // price
                it.getRangeValue(PropertyField.PRICE)?.let {
                    if (it.minNumber != Int.MIN_VALUE) properties.k("price_min", it.minNumber)
                    if (it.maxNumber != Int.MAX_VALUE) properties.k("price_max", it.maxNumber)
                }
                it.getOptionValues(PropertyField.PROPERTY_STATUS)?.let {
                    // Options with a null value are dropped, so the array can be shorter than the
                    // option list or empty.
                    properties.k("status", toNameArray(it))
                }
                it.getOptionValues(PropertyField.PROPERTY_TYPE)?.let {
                    properties.k("property_type", toNameArray(it))
                }
            }
            // Added after the criteria so a changed option whose name matches a criteria key, such
            // as "price_min", overwrites that value.
            if (optionName != null && optionValue != null) {
                // this part of filters has actually changed
                properties.k(optionName, optionValue)
            }
            return AnalyticsEvent(eventName, properties)
        }

        @JvmStatic
        fun withListing(eventName: String, listing : HomeAnnotation?, optionName: String?, optionValue: String?) : AnalyticsEvent {
            val properties = o_2()
            listing?.let {
                properties
                        .k("listing_mls_id", it.mlsId)
                        .k("listing_number", it.mls)
                        .k("listing_price", it.price)
                        .k("listing_status", it.propertyStatus)
                        .k("listing_property_type", it.propertyType)
            }
            // Both parts are needed; a name without a value, or a value without a name, is
            // ignored.
            if (optionName != null && optionValue != null) {
                properties.k(optionName, optionValue)
            }
            return AnalyticsEvent(eventName, properties)
        }

        @JvmStatic
        fun withListingProperties(eventName: String, listing : HomeAnnotation?, listingProperties : Map<String, Any?>) : AnalyticsEvent {
            val properties = o_2()
            // Caller entries go in first; any "listing_*" key among them is overwritten by the
            // listing's own values below.
            for ((key, value) in listingProperties) {
                properties.put(key, value)
            }
            listing?.let {
                properties
                    .k("listing_mls_id", it.mlsId)
                    .k("listing_number", it.mls)
                    .k("listing_price", it.price)
                    .k("listing_status", it.propertyStatus)
                    .k("listing_property_type", it.propertyType)
            }
            return AnalyticsEvent(eventName, properties)
        }

        // convenience wrapper for setting just one property (optionName, optionValue)
        // in a flat set
        @JvmStatic
        fun withProperty(eventName: String, optionName: String, optionValue : Any) : AnalyticsEvent {
            val properties = o_2().k(optionName, optionValue)
            return AnalyticsEvent(eventName, properties)
        }

        // convenience wrapper for setting multiple properties
        // in a flat set
        @JvmStatic
        fun withProperties(eventName: String, properties: Map<String, Any?>) : AnalyticsEvent {
            val dataSet = o_2()
            for ((key, value) in properties) {
                dataSet.put(key, value)
            }
            return AnalyticsEvent(eventName, dataSet)
        }

        fun withMlsTypeAndProperty(eventName: String,
                                   optionName: String? = null,
                                   optionValue: Boolean = false
        ) : AnalyticsEvent {
            val properties = o_2()

            val brandConfig = BrandConfig.getInstance()

            // Paragon is checked first, so a brand with both settings reports "paragon"; with
            // neither, no "mls_type" key is set.
            if (brandConfig.getBoolean("mraParagonApiEnabled")) {
                properties.k("mls_type", "paragon")
            }
            else if (!TextUtils.isEmpty(brandConfig.getString("mraMatrixApiRoot"))) {
                properties.k("mls_type", "matrix")
            }

            // optionValue defaults to false, so passing only a name records that name as false.
            if (optionName != null) {
                properties.k(optionName, optionValue)
            }

            return AnalyticsEvent(eventName, properties)
        }

        @JvmStatic
        fun withMlsTypeOnly(eventName: String) : AnalyticsEvent {
            // Without an option name, only "mls_type" can be added, and the properties may stay
            // empty.
            return withMlsTypeAndProperty(eventName)
        }

    }
}
