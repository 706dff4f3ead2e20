package com.aldevex.util

import android.content.Context
import com.aldevex.FilterCriteria
import com.aldevex.R
import com.aldevex.search.HomeOptions
import com.aldevex.search.PropertyField
import dev.jaldalix.ktx.truncate
import inflection.Pluralizer
import java.text.NumberFormat
import java.util.Locale

object SearchCriteriaDescriptions {
    /**
     * Build a user friendly description of this search criteria suitable for use as a saved search name.
     * A null value will be returned if no condition could be determined.
     */
    @JvmStatic
    fun describe(criteria: FilterCriteria, context: Context): String? {
        // build an easily understandable description of the search criteria being searched
        val list = mutableListOf<String>()

        // property type
        val status = describeOptions(criteria, context, PropertyField.PROPERTY_TYPE, FilterCriteria(), true)

        // location
        val location = describeLocation(criteria)
        // When both parts are known they share one format string; otherwise each part is added
        // alone, and the location gets its own format.
        if (status != null && location != null) {
            list.add(context.getString(R.string.saved_search_name_status_property_location_format, status, location))
        } else {
            status?.let { list.add(it) }
            location?.let { list.add(context.getString(R.string.saved_search_name_location_format, it)) }
        }

        // price
        describePrice(criteria, context)?.let { list.add(it) }

        // beds and baths
        describeBeds(criteria, context)?.let { list.add(it) }
        describeBaths(criteria, context)?.let { list.add(it) }

        // combine all that criteria information into the name, maxing out at 255
        return list.filter { it.isNotBlank() }.joinToString(separator = ", ").truncate(255).ifBlank { null }
    }

    /**
     * Returns the location information for this criteria if available.
     */
    private fun describeLocation(criteria: FilterCriteria): String? {
        // Without a search item there is no location to describe.
        val searchItem = criteria.searchItem ?: return null
        val type = searchItem.type
        // Only bounded searches and server areas contribute a title; every other type gives no
        // location.
        if (type == HomeOptions.SearchItem.BOUNDED_SEARCH || type == HomeOptions.SearchItem.SERVER_AREA) {
            // use the search title if it isn't blank
            return searchItem.searchTitle?.takeIf { it.isNotBlank() }
                ?: searchItem.searchTitle.takeUnless { it.isNullOrBlank() }
        }
        return null
    }

    /**
     * Return a textual description of the selected option(s) for this property field based on a comparison to the default
     * criteria. Will return null if the values for this field match the default criteria values.
     */
    private fun describeOptions(
        criteria: FilterCriteria,
        context: Context,
        propertyField: PropertyField,
        defaultCriteria: FilterCriteria,
        pluralize: Boolean
    ): String? {
        // get the default values
        val defaultValues = defaultCriteria.getOptionValues(propertyField)?.map { it.label }?.toSet()
                ?: emptySet()

        // get the current criteria's values
        val values = criteria.getOptionValues(propertyField)?.map {
            it.label
        }?.toSet()?.takeUnless { it == defaultValues } ?: return null
        // skip when the values match the default values
        // build a description if there are values
        return values.map {
            // Each non-null value is pluralized when asked, and the set then drops any duplicates
            // this produces. A result containing ".any." is discarded.
            if (pluralize && it != null) Pluralizer.pluralize(it) else it
        }.toSet().let { options ->
            val or = context.getString(R.string.saved_search_name_or)
            // Three or more options read as "A, B, or C", two as "A or B", and one as itself.
            if (options.size > 2) {
                "${options.take(options.size - 1).joinToString(", ")}, $or ${options.last()}"
            } else {
                options.joinToString(" $or ")
            }
        }.ifBlank { null }?.takeUnless { it.contains(".any.") }
    }

    /**
     * Return a textual description of the price range for this criteria.
     */
    private fun describePrice(criteria: FilterCriteria, context: Context): String? {
        // pretty up the price range
        criteria.getRangeValue(PropertyField.PRICE)?.takeUnless { it.isEmpty }?.let { priceRange ->
            // the currency format
            val currencyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault()).apply {
                // Whole currency units with grouping, so the output has no cents.
                isParseIntegerOnly = true
                isGroupingUsed = true
                maximumFractionDigits = 0
            }
            // build a string to represent this values price
            val abbreviation = context.getString(R.string.saved_search_name_price_thousand_abbreviation)
            // Integer division truncates, e.g. 249999 becomes 249 before formatting, followed by
            // the thousand abbreviation.
            val min = currencyFormat.format(priceRange.minNumber / 1000) + abbreviation
            val max = currencyFormat.format(priceRange.maxNumber / 1000) + abbreviation
            return when {
                // Int.MIN_VALUE from minNumber and Int.MAX_VALUE from maxNumber mark open ends: both set
                // gives "min-max", only maxNumber gives "max-", only minNumber gives "min+", neither gives null.
                priceRange.minNumber != Int.MIN_VALUE && priceRange.maxNumber != Int.MAX_VALUE -> "$min-$max"
                priceRange.maxNumber != Int.MAX_VALUE -> "$max-"
                priceRange.minNumber != Int.MIN_VALUE -> "$min+"
                else -> null
            }
        }
        // Also reached when there is no price range or it is empty.
        return null
    }

    /**
     * Build a textual description of the number of beds for this criteria.
     */
    private fun describeBeds(criteria: FilterCriteria, context: Context): String? {
        // Only the min label of the range goes into the text; a null gives no bed description.
        return criteria.getRangeValue(PropertyField.BEDROOMS)?.minLabel?.let {
            context.getString(R.string.saved_search_name_beds_format, it)
        }
    }

    /**
     * Build a textual description of baths range for this criteria.
     */
    private fun describeBaths(criteria: FilterCriteria, context: Context): String? {
        return criteria.getRangeValue(PropertyField.BATHROOMS)?.minLabel?.let {
            context.getString(R.string.saved_search_name_baths_format, it)
        }
    }
}
