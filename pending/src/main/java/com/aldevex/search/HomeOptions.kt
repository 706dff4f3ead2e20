package com.aldevex.search

import app.brand.BrandConfig
import java.util.Calendar
import java.util.EnumMap

/**
 * Provide lists of options to be used by preferences and searches
 */

object HomeOptions {

    // Any value for any option
    enum class Any (val fullName: String, val number: Int) {

        /**
         * -1 marks the any choice, outside the range of the real option numbers.
         */
        ANY ("Any", -1);

        override fun toString(): String {
            return fullName
        }

    }

    // Type of map search
    enum class SearchType(val fullName: String, val number: Int) {

        GPS ("My Current Location (GPS)", 0),
        REGION_MAP ("Enter Address, City Name, or Zip", 1),
        LAST_MAP ("My Last Map View", 2),
        LIST ("Include All Cities", 3),
        REGION_LIST ("Enter Address, City Name, or Zip Code", 4);

        override fun toString(): String {
            return fullName
        }

        companion object {
            /**
             * Arrays are shared and mutable; callers that change an element change it for every
             * later reader.
             */
            val SEARCH_MAP_BY_REGION = arrayOf(GPS, REGION_MAP)
            val SEARCH_MAP = arrayOf(GPS, REGION_MAP, LAST_MAP)
            val SEARCH_LIST = arrayOf(LIST, REGION_LIST)
        }
    }

    // Type of search item
    enum class SearchItem (val fullName: String, val jsonName: String, val number: Int) {

        LISTING ("Listing", "LISTING", 0),
        CENTER_AT ("Center At", "CENTER_AT", 1),
        FILTER ("Addresses With", "FILTER", 2),
        BOUNDED_SEARCH ("Search", "BOUNDED_SEARCH", 3),
        CURRENT_LOCATION ("Current Location", "CURRENT_LOCATION", 4),
        SERVER_AREA ("Legal Address", "SERVER_AREA", 5);

        override fun toString(): String {
            return fullName
        }

        // Lookup the search item given a name, defaulting to CENTER_AT
        companion object {

            fun lookup(name: String?): SearchItem {
                // Matching ignores case, and both the singular and plural forms map to LISTING;
                // null or any other name, including CURRENT_LOCATION, falls through to CENTER_AT.
                when {
                    "listing".equals (name, true)
                    || "listings".equals (name, true) -> return SearchItem.LISTING
                    "filter".equals (name, true) -> return SearchItem.FILTER
                    "bounded_search".equals (name, true) -> return SearchItem.BOUNDED_SEARCH
                    "server_area".equals (name, true) -> return SearchItem.SERVER_AREA
                }

                // CENTER_AT is the default for anything not matched above.
                return SearchItem.CENTER_AT
            }

            // Convert a string to a search item
            @JvmStatic
            fun fromString(name: String?): SearchItem {
                return lookup(name)
            }
        }
    }

    // Cache of option lists by field
    private var optionCache = EnumMap<PropertyField, OptionList>(PropertyField::class.java)

    const val MAX_ITEMS = 8

    // Defines known property types
    enum class PropertyType (val displayName: String) {

        SINGLE_FAMILY("SingleFamily"),
        MULTI_FAMILY("MultiFamily"),
        RENTAL ("Rental"),
        LOT_OR_LAND ("Land"),
        FARM ("Farm"),
        COMMERCIAL ("Commercial"),
        GENERIC_CLUSTER ("GenericCluster"),
        OTHER ("Other");

        // We encode values instead of names...
        fun equalsOptionItem (item : OptionItem?) : Boolean {
            // Compares against displayName, not the enum name, because option items store the
            // display name as their value.
            return item != null && this.displayName == item.value
        }

        override fun toString() : String {
            return displayName
        }

        // Lookup a property type by name
        companion object {
            /**
             * Filled once in init from every constant; display names must stay unique or a later
             * constant overwrites an earlier one.
             */
            private val nameMap : MutableMap<String, PropertyType> = HashMap()

            // Map the display names to their types
            init {
                val values = PropertyType.values()
                for (option in values) {
                    nameMap[option.displayName] = option
                }
            }

            // Lookup a name in the map
            fun lookup (name: String) : PropertyType {
                // Lookup is case sensitive and exact; any unknown name, including an empty one,
                // maps to OTHER rather than failing.
                return if (nameMap.containsKey (name))
                    nameMap[name]!!
                else
                    OTHER
            }

            // Lookup a name in the map
            @JvmStatic
            fun fromString (displayName: String) : PropertyType {
                return lookup (displayName)
            }
        }
    }

    // Defines known property statuses
    enum class PropertyStatus (val displayName: String) {
        ACTIVE ("Active"),
        FORECLOSURE ("Foreclosure"),
        SOLD ("Sold"),
        CONTINGENT ("Contingent"),
        LEASED ("Leased"),
        RENTAL ("Rental"),
        RENTED("Rented"),
        PENDING ("Pending"),
        OTHER ("Other");

        override fun toString() : String {
            return displayName
        }

        // Lookup a property status by name
        companion object {
            /**
             * Filled once in init; PropertyStatus.RENTAL and RENTED have distinct display names,
             * so both stay reachable.
             */
            private val nameMap : MutableMap<String, PropertyStatus> = HashMap()

            // Map the display names to their statuses
            init {
                val values = PropertyStatus.values()
                for (option in values) {
                    nameMap[option.displayName] = option
                }
            }

            // Lookup a name in the map
            fun lookup (name: String) : PropertyStatus {
                // Unknown or differently cased names map to OTHER.
                return if (nameMap.containsKey (name))
                    nameMap[name]!!
                else
                    OTHER
            }

            @JvmStatic
            fun fromString (displayName: String) : PropertyStatus {
                return lookup (displayName)
            }
        }
    }

    // Defines know types of open houses
    enum class OpenHouseType (val displayName: String) {

        BOTH ("Both"),
        PUBLIC ("Public"),
        BROKER ("Broker");


        override fun toString() : String {
            return displayName
        }

        // Lookup an open house type by name
        companion object {
            /**
             * Filled once in init from every open house type.
             */
            private val nameMap : MutableMap<String, OpenHouseType> = HashMap()

            // Map the display names to their types
            init {
                val values = OpenHouseType.values()
                for (option in values) {
                    nameMap[option.displayName] = option
                }
            }

            // Lookup a name in the map
            fun lookup (name: String) : OpenHouseType {
                // Unknown names fall back to BOTH, so an open house filter is never left without a
                // type.
                return if (nameMap.containsKey (name))
                    nameMap[name]!!
                else
                    OpenHouseType.BOTH
            }
        }
    }

    // Generate a list of property types by brand
    fun propertyTypeOptions() : OptionList {

        // return brand options when available
        return BrandConfig.getInstance().getOptionList ("mraPropertyTypeList") ?: anyOptions()
    }

    // Generate a list of property statuses by brand
    fun propertyStatusOptions() : OptionList {

        // See if brand config has a list
        val statusList = BrandConfig.getInstance().getOptionList ("mraFilterPropertyStatusList")

        // If not, use a default list of all statuses
        return statusList ?: run {
            val optionList = OptionList()

            // The enum name, not displayName, is used for both label and value, and the number is
            // the ordinal position, so reordering PropertyStatus changes these numbers.
            for ((index, value) in PropertyStatus.values().withIndex()) {
                optionList.addNumericItem(value.name, value.name, index)
            }

            optionList
        }
    }

    // Generate a list of price values
    fun priceOptions() : OptionList {

        // Generate the price list
        val priceList = OptionList()

        // Add the prices
        priceList.addNumericItem("$50,000", "50000", 50000)
        priceList.addNumericItem("$75,000", "75000", 75000)
        priceList.addNumericItem("$100,000", "100000", 100000)
        priceList.addNumericItem("$125,000", "125000", 125000)
        priceList.addNumericItem("$150,000", "150000", 150000)
        priceList.addNumericItem("$175,000", "175000", 175000)
        priceList.addNumericItem("$200,000", "200000", 200000)
        priceList.addNumericItem("$225,000", "225000", 225000)
        priceList.addNumericItem("$250,000", "250000", 250000)
        priceList.addNumericItem("$275,000", "275000", 275000)
        priceList.addNumericItem("$300,000", "300000", 300000)
        priceList.addNumericItem("$325,000", "325000", 325000)
        priceList.addNumericItem("$350,000", "350000", 350000)
        priceList.addNumericItem("$375,000", "375000", 375000)
        priceList.addNumericItem("$400,000", "400000", 400000)
        priceList.addNumericItem("$425,000", "425000", 425000)
        priceList.addNumericItem("$450,000", "450000", 450000)
        priceList.addNumericItem("$475,000", "475000", 475000)
        priceList.addNumericItem("$500,000", "500000", 500000)

        priceList.addNumericItem("$550,000", "550000", 550000)
        priceList.addNumericItem("$600,000", "600000", 600000)
        priceList.addNumericItem("$650,000", "650000", 650000)
        priceList.addNumericItem("$700,000", "700000", 700000)
        priceList.addNumericItem("$750,000", "750000", 750000)
        priceList.addNumericItem("$800,000", "800000", 800000)
        priceList.addNumericItem("$850,000", "850000", 850000)
        priceList.addNumericItem("$900,000", "900000", 900000)
        priceList.addNumericItem("$950,000", "950000", 950000)
        priceList.addNumericItem("$1,000,000", "1000000", 1000000)

        priceList.addNumericItem("$1,250,000", "1250000", 1250000)
        priceList.addNumericItem("$1,500,000", "1500000", 1500000)
        priceList.addNumericItem("$1,750,000", "1750000", 1750000)
        priceList.addNumericItem("$2,000,000", "2000000", 2000000)
        priceList.addNumericItem("$2,250,000", "2250000", 2250000)
        priceList.addNumericItem("$2,500,000", "2500000", 2500000)
        priceList.addNumericItem("$2,750,000", "2750000", 2750000)
        priceList.addNumericItem("$3,000,000", "3000000", 3000000)

        priceList.addNumericItem("$3,250,000", "3250000", 3250000)
        priceList.addNumericItem("$3,500,000", "3500000", 3500000)
        priceList.addNumericItem("$3,750,000", "3750000", 3750000)
        priceList.addNumericItem("$4,000,000", "4000000", 4000000)
        priceList.addNumericItem("$4,250,000", "4250000", 4250000)
        priceList.addNumericItem("$4,500,000", "4500000", 4500000)
        priceList.addNumericItem("$4,750,000", "4750000", 4750000)
        priceList.addNumericItem("$5,000,000", "5000000", 5000000)

        priceList.addNumericItem("$6,000,000", "6000000", 6000000)
        priceList.addNumericItem("$7,000,000", "7000000", 7000000)
        priceList.addNumericItem("$8,000,000", "8000000", 8000000)
        priceList.addNumericItem("$9,000,000", "9000000", 9000000)
        priceList.addNumericItem("$10,000,000", "10000000", 10000000)

        return priceList
    }

    // Generate a list of square foot values
    fun squareFootageOptions() : OptionList {

        // Generate the square footage list
        val sqrFtList = OptionList()

        // Add the square footages
        sqrFtList.addNumericItem("500", "500", 500)
        sqrFtList.addNumericItem("750", "750", 750)

        sqrFtList.addNumericItem("1,000", "1000", 1000)
        sqrFtList.addNumericItem("1,250", "1250", 1250)
        sqrFtList.addNumericItem("1,500", "1500", 1500)
        sqrFtList.addNumericItem("1,750", "1750", 1750)

        sqrFtList.addNumericItem("2,000", "2000", 2000)
        sqrFtList.addNumericItem("2,250", "2250", 2250)
        sqrFtList.addNumericItem("2,500", "2500", 2500)
        sqrFtList.addNumericItem("2,750", "2750", 2750)

        sqrFtList.addNumericItem("3,000", "3000", 3000)
        sqrFtList.addNumericItem("3,500", "3500", 3500)
        sqrFtList.addNumericItem("4,000", "4000", 4000)
        sqrFtList.addNumericItem("5,000", "5000", 5000)

        sqrFtList.addNumericItem("7,500", "7500", 7500)

        return sqrFtList
    }

    // Generate a list of rent values
    fun rentOptions() : OptionList {

        // Generate the rent list
        val sqrFtList = OptionList()

        // Add the rents
        sqrFtList.addNumericItem("$500", "500", 500)
        sqrFtList.addNumericItem("$600", "600", 600)
        sqrFtList.addNumericItem("$700", "700", 700)
        sqrFtList.addNumericItem("$800", "800", 800)
        sqrFtList.addNumericItem("$900", "900", 900)

        sqrFtList.addNumericItem("$1,000", "1000", 1000)
        sqrFtList.addNumericItem("$1,250", "1250", 1250)
        sqrFtList.addNumericItem("$1,500", "1500", 1500)
        sqrFtList.addNumericItem("$1,750", "1750", 1750)

        sqrFtList.addNumericItem("$2,000", "2000", 2000)
        sqrFtList.addNumericItem("$2,500", "2500", 2500)
        sqrFtList.addNumericItem("$3,000", "3000", 3000)
        sqrFtList.addNumericItem("$3,500", "3500", 3500)
        sqrFtList.addNumericItem("$4,000", "4000", 4000)
        sqrFtList.addNumericItem("$4,500", "4500", 4500)
        sqrFtList.addNumericItem("$5,000", "5000", 5000)
        sqrFtList.addNumericItem("$6,000", "6000", 6000)

        sqrFtList.addNumericItem("$7,000", "7000", 7000)
        sqrFtList.addNumericItem("$8,000", "8000", 8000)
        sqrFtList.addNumericItem("$9,000", "9000", 9000)
        sqrFtList.addNumericItem("$10,000", "10000", 10000)

        return sqrFtList
    }
    // Generate a list of years
    fun yearBuiltOptions() : OptionList {

        // Generate year built list
        val yearBuiltList = OptionList()

        // Year ranges
        yearBuiltList.addNumericItem("1900", "1900", 1900)
        yearBuiltList.addNumericItem("1910", "1910", 1910)
        yearBuiltList.addNumericItem("1920", "1920", 1920)
        yearBuiltList.addNumericItem("1930", "1930", 1930)
        yearBuiltList.addNumericItem("1940", "1940", 1940)
        yearBuiltList.addNumericItem("1950", "1950", 1950)
        yearBuiltList.addNumericItem("1960", "1960", 1960)

        yearBuiltList.addNumericItem("1970", "1970", 1970)
        yearBuiltList.addNumericItem("1980", "1980", 1980)
        yearBuiltList.addNumericItem("1990", "1990", 1990)
        yearBuiltList.addNumericItem("1995", "1995", 1995)
        yearBuiltList.addNumericItem("2000", "2000", 2000)

        // The year is read on each call, but getOptionList caches the result, so a list built
        // before a year change keeps its old last year until clearCache runs.
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)

        // One option per year up to the current year
        for (year in 2005..currentYear) {
            val yearString = year.toString()
            yearBuiltList.addNumericItem(yearString, yearString, year)
        }

        return yearBuiltList
    }

    // Generate a list of bed room values
    fun bedroomOptions() : OptionList {

        // Generate bedroom list
        val bedroomList = OptionList()

        // Bedroom counts
        bedroomList.addNumericItem("1+", "1", 1)
        bedroomList.addNumericItem("2+", "2", 2)
        bedroomList.addNumericItem("3+", "3", 3)
        bedroomList.addNumericItem("4+", "4", 4)
        bedroomList.addNumericItem("5+", "5", 5)

        bedroomList.addNumericItem("6+", "6", 6)
        bedroomList.addNumericItem("7+", "7", 7)
        bedroomList.addNumericItem("8+", "8", 8)
        bedroomList.addNumericItem("9+", "9", 9)
        bedroomList.addNumericItem("10+", "10", 10)

        return bedroomList
    }

    // Generate a list of bath room values
    fun bathroomOptions() : OptionList {

        // Generate bathroom list
        val bathroomList = OptionList()

        // Bathroom counts
        bathroomList.addNumericItem("1+", "1", 1)
        bathroomList.addNumericItem("2+", "2", 2)
        bathroomList.addNumericItem("3+", "3", 3)
        bathroomList.addNumericItem("4+", "4", 4)
        bathroomList.addNumericItem("5+", "5", 5)

        bathroomList.addNumericItem("6+", "6", 6)
        bathroomList.addNumericItem("7+", "7", 7)

        return bathroomList
    }

    // Generate a list of any/all values
    fun anyOptions() : OptionList {

        // Generate any list
        val anyList = OptionList()

        // Adds an entry with an empty value
        anyList.addItem("Any", "")

        return anyList
    }

    // Generate a list of listing date values
    fun listingDateOptions(): OptionList {

        // Generate listing date list
        val dateList = OptionList()

        // Day ranges
        dateList.addNumericItem("All", "3660", 10 * 366)
        dateList.addNumericItem("Today", "0", 0)

        dateList.addNumericItem("Last 3 Days", "3", 3)
        dateList.addNumericItem("Last 7 Days", "7", 7)

        // Month spans round up: one month is 31 days, two are 61, three are 92, six are 183 and a
        // year is 366, so a range never falls short of the calendar period.
        dateList.addNumericItem("Last Month", "31", 31)
        dateList.addNumericItem("Last 2 Months", "61", 61)
        dateList.addNumericItem("Last 3 Months", "92", 92)
        dateList.addNumericItem("Last 6 Months", "183", 183)
        dateList.addNumericItem("Last Year", "366", 366)

        // Index 0 is the All entry added first; moving or inserting before it changes the default
        // selection.
        dateList.setSelected(0, true)

        return dateList
    }

    // Generate a list of open house types
    fun openHouseTypeOptions(): OptionList {

        // Generate open house type list
        val openHouseTypeList = OptionList()

        // Open house types
        openHouseTypeList.addTaggedItem("Public", "Public", -1, "Public")
        openHouseTypeList.addTaggedItem("Broker", "Broker", -1, "Broker")
        openHouseTypeList.addTaggedItem("Both", "Both", -1, "Both")

        return openHouseTypeList
    }

    // Reset option list cache
    @JvmStatic
    fun clearCache() {
        optionCache.clear()
    }

    // Lookup an optionList given a name
    @JvmStatic
    fun getOptionList (fieldName: String?): OptionList? {

        // Map to a field
        val field = PropertyField.fromString (fieldName)

        // Use the cache if we can
        var optionList = optionCache[field]

        // Only try to lookup when we dont have a list and our name maps to a field...
        if (optionList == null && field != null) {

            // Lookup the list
            optionList = when (field) {
                PropertyField.RENT -> rentOptions()
                PropertyField.PRICE -> priceOptions()
                PropertyField.SQR_FOOTAGE -> squareFootageOptions()
                // Brand lists for property type and status are cached too, so a change to
                // BrandConfig is not seen until clearCache is called.
                PropertyField.PROPERTY_TYPE -> propertyTypeOptions()
                PropertyField.YEAR_BUILT -> yearBuiltOptions()
                PropertyField.BATHROOMS -> bathroomOptions()
                PropertyField.BEDROOMS -> bedroomOptions()
                PropertyField.LISTING_DATE -> listingDateOptions()
                PropertyField.OPEN_HOUSE_TYPE -> openHouseTypeOptions()
                PropertyField.PROPERTY_STATUS -> propertyStatusOptions()
                else -> anyOptions()
            }

            // Every field that maps, including those falling to anyOptions, is cached, so the same
            // OptionList instance is returned on later calls and any change a caller makes to it
            // is seen by the next caller until clearCache.
            optionCache[field] = optionList
        }

        return optionList
    }
}
