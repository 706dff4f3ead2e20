/*
 * Converts a FilterCriteria to and from the parameters of a listing search request, in both
 * directions. Output goes through the ParameterWriter interface in one of two forms: a Gson
 * JsonObject (toJsonParameters, which adds a nested search_item object and a search_type tag) or a
 * query string (toParameterString, which adds saved search id, result limits, geo bounds and
 * region query items). Both forms share writeCommonParams for sort order, MLS numbers, property
 * uids, search fields and location. Input goes through a ParameterReader over an org.json
 * JSONObject: criteriaFromJson resets a fresh criteria and readCriteria fills it in a fixed order.
 * The brand's mraSearchFieldList bundles drive both directions, each naming a criteria field, its
 * url parameter, its field type and widget settings.
 */
package com.aldevex.http

import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import app.brand.BrandConfig
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.aldevex.BaseApplication
import com.aldevex.FilterCriteria
import com.aldevex.R
import com.aldevex.apis.MraSearchItem
import com.aldevex.maps.GeoJsonConverter
import com.aldevex.search.CoordinateRegionMinMax
import com.aldevex.search.HomeOptions
import com.aldevex.search.OptionItem
import com.aldevex.search.OptionList
import com.aldevex.search.PropertyField
import com.aldevex.search.RangeValue
import com.aldevex.search.RegionQueryItem
import com.aldevex.search.SearchCriteriaFactory
import com.aldevex.search.SearchFieldType
import com.aldevex.search.SortField
import com.aldevex.util.parseJsonMap
import com.aldevex.util.MlsNumberUtils
import com.aldevex.util.VowRestrictionUtils
import com.aldevex.viewmodel.CheckboxListViewModel
import dev.jaldalix.ktx.addAllTo
import logging.Logger
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * Stateless converter apart from the view-model store. It implements ViewModelStoreOwner only so
 * searchCriteriaVM can be obtained without an activity or fragment.
 */
object FilterCriteriaConverter : ViewModelStoreOwner {
    private val TAG = FilterCriteriaConverter::class.java.simpleName

    /**
     * Name of the nested object that carries the search item fields in the JSON form. METADATA_KEY
     * is a member of that nested object, not of the top level.
     */
    private const val SEARCH_ITEM_KEY = "search_item"
    private const val METADATA_KEY = "metadata"

    /**
     * Owned by this process-wide object, so the view model created in searchCriteriaVM is shared
     * by every conversion for the life of the process.
     */
    override val viewModelStore = ViewModelStore()

    /**
     * Builds the JSON form. The search_type tag is chosen with this precedence: a search item wins
     * and writes SEARCH_ITEM; otherwise drawn polygons on a non-bounded search write their
     * geo_bounds and DRAW; otherwise NONE. readCriteria reads the same tag back to choose how to
     * restore location.
     */
    @JvmStatic
    fun toJsonParameters(filterCriteria:FilterCriteria, parameterObject: JsonObject): ParameterWriter {
        val writer = GsonParameterWriter(parameterObject)
        writeCommonParams(filterCriteria, writer)

        val searchItem = filterCriteria.searchItem
        if (searchItem != null) {
            writeSearchItem(searchItem, writer)
            writer.writeString("search_type", "SEARCH_ITEM")
        }
        else if (!filterCriteria.isBoundedSearch && filterCriteria.hasMapPolygonRegions()) {
            writeGeoBounds(filterCriteria, writer)
            writer.writeString("search_type", "DRAW")
        } else {
            writer.writeString("search_type", "NONE")
        }
        return writer
    }

    /**
     * Builds the query string form. It writes no search_type and no search item, since
     * StringParameterWriter ignores nested values. Instead it appends savedsearchid, the result
     * limits, the geo bounds and the region query items after the common parameters.
     */
    @JvmStatic
    fun toParameterString(filterCriteria:FilterCriteria, parameterString: StringBuilder): ParameterWriter {
        val writer = StringParameterWriter(parameterString)
        writeCommonParams(filterCriteria, writer)

        // An empty or null saved search id writes nothing.
        val savedSearchId = filterCriteria.savedSearchId
        if (savedSearchId != null && savedSearchId.length > 0)
            writer.writeString("savedsearchid", savedSearchId)

        writeResultLimits(filterCriteria, writer)

        // A bounded search writes geo_bounds only when the zoom-level flag is set; a drawn search
        // writes it whenever geoJsonData is non-empty.
        if (filterCriteria.isBoundedSearch)
            writeBoundedGeoBounds(filterCriteria, writer)
        else
            writeGeoBounds(filterCriteria, writer)
        writeQueryItems(filterCriteria, writer)
        return writer
    }

    /**
     * Writes the parameters shared by both output forms. Order: app and brand parameters, sort,
     * MLS numbers, uids, then search fields and location, each gated by the MLS number, search
     * item and agent as checked below.
     */
    private fun writeCommonParams(criteria: FilterCriteria, writer: ParameterWriter) {
        val brand = BrandConfig.getInstance()

        writer.writeString("app", "android")
        // The market number is written only when the brand enables the market qualifier.
        if (brand.getBoolean("mraUseMarketIdQualifier")) {
            writer.writeInt("market", brand.getInt("mraMarketNumber"))
        }

        val agent = criteria.agent
        if (!TextUtils.isEmpty(agent))
            writer.writeString("agent", agent)

        // A database version of zero or less is treated as unset and writes nothing.
        val databaseVersion = brand.getInt("mraDatabaseVersion")
        if (databaseVersion > 0) {
            writer.writeString("dbv", databaseVersion.toString())
        }

        writeSortBy(criteria, writer)
        writeMlsNumbers(criteria, writer)
        writePropertyUids(criteria, writer)

        // field parameters - use search fields unless we were provided with an MLS number,
        // except for server area searches or when all items are used with the search
        val mlsNumberEmpty = TextUtils.isEmpty(criteria.mlsNumber)
        // A SERVER_AREA search item stores its query in criteria.mlsNumber (see readSearchItem),
        // so this flag keeps search fields and location enabled even though mlsNumber is
        // non-empty.
        val isBounding = criteria.searchItem != null && criteria.searchItem!!.type==HomeOptions.SearchItem.SERVER_AREA
        // Example: mlsNumber "ABC123" with a LISTING search item and all_with_search false skips
        // both the search fields and the location parameters. The same mlsNumber with
        // all_with_search true still writes the search fields.
        if (mlsNumberEmpty || isBounding || criteria.getBooleanValue("all_with_search")) {
            writeSearchFields(brand.getBundleList("mraSearchFieldList"), criteria, writer)
        }
        // location parameters - don't use them if an agent ID was provided
        if ((mlsNumberEmpty || isBounding) && TextUtils.isEmpty(criteria.agent)) {
            // Typed location wins over the map. If an address or city/zip is stored,
            // writeLocationParams is tried and the zoom region is not written even in map mode.
            // writeLocationParams itself returns early in map mode, so that case writes no
            // location at all.
            if (!TextUtils.isEmpty(criteria.locationSearchAddress) || !TextUtils.isEmpty(criteria.locationSearchCityOrZipCode)) {
                writeLocationParams(criteria, writer)
            } else if (criteria.isMapSearchMode) {
                writeZoomRegion(criteria, writer)
            }
        }
    }

    /**
     * Restores a search item from the nested search_item object and copies its key parts onto the
     * criteria. A missing type leaves the criteria untouched. For LISTING, FILTER and SERVER_AREA
     * items, the MLS number or query also switches the criteria to list mode with map search off.
     */
    fun readSearchItem(filterCriteria: FilterCriteria, reader: ParameterReader) {
        val type = reader.readNestedString(SEARCH_ITEM_KEY, "type")
        // readNestedString yields null when there is no search_item object; JsonParameterReader
        // yields an empty string when only the key is absent, so both checks are needed.
        if (type==null || TextUtils.isEmpty(type))
            return //quick exit if there isnt a search item here

        // Put the search item into the criteria, as well as all the important parts.
        val searchItem = MraSearchItem(type)
        searchItem.setDisplayString(reader.readNestedString(SEARCH_ITEM_KEY, "display"))
        val metadata = reader.readNestedString(SEARCH_ITEM_KEY, METADATA_KEY)
        // The metadata is stored as a JSON string by writeSearchItem and turned back into a map
        // here.
        if (metadata!=null)
            searchItem.metadata = metadata.parseJsonMap().toMutableMap()

        // Types not listed below take the else branch and return before the item is attached to
        // the criteria.
        when(HomeOptions.SearchItem.fromString(type)) {
            HomeOptions.SearchItem.LISTING -> {
                // Older or alternate payloads may carry the listing number under "q" instead of
                // "mls".
                var mlsNumber = reader.readNestedString(SEARCH_ITEM_KEY, "mls")
                if (TextUtils.isEmpty(mlsNumber)) {
                    mlsNumber = reader.readNestedString(SEARCH_ITEM_KEY, "q")
                }

                if (!TextUtils.isEmpty(mlsNumber)) {
                    searchItem.mlsNumber = mlsNumber!!
                    filterCriteria.mlsNumber= mlsNumber
                    filterCriteria.locationSearchType = HomeOptions.SearchType.LIST
                    filterCriteria.isMapSearchMode = false

                    val mlsId = reader.readNestedString( SEARCH_ITEM_KEY, "mlsId")
                    if (mlsId!=null && mlsId.length!=0) {
                        // A non-numeric mlsId is logged and ignored, leaving both mlsId values as
                        // they were.
                        try {
                            searchItem.mlsId = Integer.parseInt(mlsId)
                            filterCriteria.mlsId = searchItem.mlsId
                        }
                        catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            HomeOptions.SearchItem.FILTER -> {
                // A FILTER item always marks the search as using all items, even when it has no
                // query.
                filterCriteria.setBooleanValue("all_with_search", true)
                val query = reader.readNestedString(SEARCH_ITEM_KEY, "q")
                if (!TextUtils.isEmpty(query)) {
                    searchItem.query = query!!
                    filterCriteria.mlsNumber = query
                    filterCriteria.locationSearchType = HomeOptions.SearchType.LIST
                    filterCriteria.isMapSearchMode = false
                }
            }
            HomeOptions.SearchItem.SERVER_AREA -> {
                val query= reader.readNestedString(SEARCH_ITEM_KEY, "q")
                if (!TextUtils.isEmpty(query)) {
                    searchItem.query = query!!
                    filterCriteria.mlsNumber = query
                    filterCriteria.locationSearchType = HomeOptions.SearchType.LIST
                    filterCriteria.isMapSearchMode = false
                }
            }
            HomeOptions.SearchItem.BOUNDED_SEARCH -> {
                // For a bounded search the url, not the query, identifies the area. The zoom-level
                // flag set below is what lets toParameterString write its geo bounds.
                searchItem.url = reader.readNestedString(SEARCH_ITEM_KEY, "url")
                val icon = reader.readNestedString( SEARCH_ITEM_KEY, "icon")
                if (!TextUtils.isEmpty(icon)) {
                    // The icon is matched case-insensitively. A value other than SCHOOL or HOOD
                    // sets neither flag.
                    if ("SCHOOL".equals(icon, true))
                        searchItem.isSchoolDistrict =true
                    else if ("HOOD".equals(icon, true))
                        searchItem.isNeighborhood =true
                }
                filterCriteria.isBoundedSearch = true
                filterCriteria.setBooleanValue("mraEnableZoomLevelEnhancements", true)
            }
            HomeOptions.SearchItem.CENTER_AT -> {
                val lat = reader.readNestedString(SEARCH_ITEM_KEY, "lt")
                val lng = reader.readNestedString( SEARCH_ITEM_KEY, "ln")
                // Both coordinates must be present. If either fails to parse, both are reset to
                // 0.0, which writeSearchItem treats as "no coordinates".
                if (lat != null && lat.length != 0 && lng != null && lng.length != 0) {
                    try {
                        searchItem.latitude = lat.toDouble()
                        searchItem.longitude = lng.toDouble()
                    }
                    catch (e: NumberFormatException) {
                        e.printStackTrace()
                        searchItem.latitude = 0.0;
                        searchItem.longitude = 0.0;
                    }
                }
            }
            else -> return
        }
        // Reached only for the handled types, so the title always comes from a fully built item.
        filterCriteria.searchItem = searchItem
        filterCriteria.searchTitle = searchItem.searchTitle
    }
    

    
    /**
     * Writes a search item into the nested search_item object; it is the inverse of
     * readSearchItem. Only one of MLS number, url or coordinates is written, in that priority.
     * Example: an item with both an MLS number and a url writes mlsId and mls but no url.
     */
    fun writeSearchItem(item:MraSearchItem?, writer:ParameterWriter) {
        if (item==null || item.type==null)
            return
        writer.writeNestedString(SEARCH_ITEM_KEY, "type", item.type.jsonName)
        if (!TextUtils.isEmpty(item.getDisplayString()))
            writer.writeNestedString(SEARCH_ITEM_KEY, "display", item.getDisplayString())
        if (!TextUtils.isEmpty(item.status))
            writer.writeNestedString(SEARCH_ITEM_KEY, "status", item.status)
        if (!TextUtils.isEmpty(item.query))
            writer.writeNestedString(SEARCH_ITEM_KEY, "q", item.query)
        if (!TextUtils.isEmpty(item.mlsNumber)) {
            // mlsId is written even when it is 0, as the string "0". readSearchItem then parses it
            // back as 0.
            writer.writeNestedString(SEARCH_ITEM_KEY, "mlsId", item.mlsId.toString())
            writer.writeNestedString(SEARCH_ITEM_KEY, "mls", item.mlsNumber)
        }
        else if (!TextUtils.isEmpty(item.url)) {
            var url = item.url
            // In a QA build the stored url holds the QA host, and it is rewritten to the
            // production host before being saved.
            if (BaseApplication.app.resources.getBoolean(R.bool.IS_QA_BUILD)) {
                // when running qa, replace server host with prod host.
                val prodUrl = BaseApplication.app.resources.getString(R.string.BASE_MRA_PROD_URL)
                val qaUrl = BaseApplication.app.resources.getString(R.string.BASE_MRA_URL)
                url = url!!.replace(qaUrl, prodUrl)
            }
            writer.writeNestedString(SEARCH_ITEM_KEY, "url", url)
        }
        else if (item.latitude != 0.0 || item.longitude != 0.0) {
            writer.writeNestedString(SEARCH_ITEM_KEY, "lt", item.latitude.toString())
            writer.writeNestedString(SEARCH_ITEM_KEY, "ln", item.longitude.toString())
        }
        // Neighborhood takes precedence if both flags are set, so a round trip keeps only the HOOD
        // icon.
        if (item.isNeighborhood)
            writer.writeNestedString(SEARCH_ITEM_KEY, "icon", "HOOD")
        else if (item.isSchoolDistrict)
            writer.writeNestedString(SEARCH_ITEM_KEY, "icon", "SCHOOL")
        if (!item.metadata.isEmpty())
            writer.writeNestedString(SEARCH_ITEM_KEY, METADATA_KEY, JSONObject(item.metadata).toString())
    }

    /**
     * Only the first sort field is encoded. Its suffix is "asc" or "desc" from the sort order.
     * Example: SQR_FOOTAGE descending gives "sqft_desc", and LISTING_DATE ascending gives
     * "date_asc". With no sort fields it writes "price_desc".
     */
    private fun writeSortBy(criteria: FilterCriteria, writer: ParameterWriter) {
        val sortBy:String
        if (criteria.sortFieldCount > 0) {
            val sortField = criteria.getSortField(0)!!
            var sortFieldName = "price_desc"
            if (sortField.fieldName.equals(PropertyField.PRICE.getName(), true))
                sortFieldName = "price_"
            else if (sortField.fieldName.equals(PropertyField.SQR_FOOTAGE.getName(),true))
                sortFieldName = "sqft_"
            else if (sortField.fieldName.equals(PropertyField.LISTING_DATE.getName(),true))
                sortFieldName = "date_"
            val sortOrder = if (sortField.sortOrder == SortField.SortOrder.ASCENDING) "asc" else "desc"
            sortBy = sortFieldName +  sortOrder
        }
        else {
            sortBy = "price_desc" //default is highest price
        }

        writer.writeString("sort_by", sortBy)
    }

    /**
     * Writes the result start index under the "st" parameter.
     */
    @JvmStatic
    fun writeStartIndex(startIndex: Int, writer: ParameterWriter) {
        writer.writeInt("st", startIndex)
    }

    /**
     * Writes the given email and password as plain parameters; null values are passed to the
     * writer as they are.
     */
    @JvmStatic
    fun writeCredentials(email: String?, password: String?, writer: ParameterWriter) {
        writer.writeString("email_address", email)
        writer.writeString("password", password)
    }

    // Select the location param based on the type.
    // Looks for the ZIP or City from the criteria, and uses that only for the location info.
    private fun writeLocationParams(criteria: FilterCriteria, writer: ParameterWriter) {
        // Don't add location filters if doing a Dynamic Map Search
        if (criteria.isMapSearchMode)
            return

        // REGION_LIST goes through the zip/city test, and LIST writes the address. Any other
        // search type writes nothing and only logs an error.
        when (criteria.locationSearchType) {
            HomeOptions.SearchType.REGION_LIST -> writeCityOrZip(criteria, writer)
            HomeOptions.SearchType.LIST -> {
                val address = criteria.locationSearchAddress
                if (!TextUtils.isEmpty(address))
                    writer.writeString("address", address)
            }
            else -> Logger.error("Location Search Param Error")
        }
    }

    /**
     * Only exactly five characters that are all digits count as a zip code. Example: "12345"
     * writes zip_code, while "1234", "123456" and "1234A" all write city. A null value writes
     * nothing and logs a warning.
     */
    private fun writeCityOrZip(criteria: FilterCriteria, writer: ParameterWriter) {
        val location = criteria.locationSearchCityOrZipCode
        if (location != null) {
            val len =  location.length
            var isNumeric = len == 5
            var index = 0
            // Quick numeric test: only a five digit value is treated as a ZIP code.
            while (isNumeric && index < len) {
                isNumeric = Character.isDigit(location[index])
                index++
            }

            if (isNumeric)
                writer.writeString("zip_code", location)
            else
                writer.writeString("city", location)
        } else {
            Logger.warn("Null value for city or Zip Code.  No argument added.")
        }
    }

    /**
     * A single MLS number takes precedence. The mlsNumbers list is written as repeated mls[]
     * entries only when no single number is set.
     */
    private fun writeMlsNumbers(criteria: FilterCriteria, writer: ParameterWriter) {
        val mlsId = criteria.mlsId
        val mls = criteria.mlsNumber!!
        if (mls != null && mls.length > 0) {
            writer.writeString("mls", mls)
        }
        else {
            for (aMls in criteria.mlsNumbers) {
                writer.writeString("mls[]", aMls)
            }
        }

        // An mlsId of 0 means none and is not written.
        if (mlsId != 0) {
            writer.writeInt("mls_id", mlsId)
        }
    }

    private fun writePropertyUids(criteria: FilterCriteria, writer: ParameterWriter) {
        val propertyUids = criteria.propertyUids
        for (uid in propertyUids)
            writer.writeString("uid[]", uid)
    }

    /**
     * mx is written only for a positive size. For mxcap, both -1 and 0 mean "no cap". Example:
     * size 50 and cap -1 writes only mx=50, and cap 200 also writes mxcap=200.
     */
    private fun writeResultLimits(criteria: FilterCriteria, writer: ParameterWriter) {
        val maxReultsCount = criteria.searchResultsSize
        if (maxReultsCount > 0)
            writer.writeInt("mx", maxReultsCount)

        val maxResultsCap = criteria.maxSearchResultsCap
        if (maxResultsCap != -1 && maxResultsCap != 0)
            writer.writeInt("mxcap", maxResultsCap)
    }

    // writes the map zoom region bounds when zoom level enhancements are enabled
    private fun writeZoomRegion(criteria: FilterCriteria, writer: ParameterWriter) {
        // The four bounds are written only when the zoom-level flag is set and a region exists.
        // readZoomRegion reads the same four names and sets the flag back.
        if (criteria.getBooleanValue("mraEnableZoomLevelEnhancements")) {
            val zoomBounds = criteria.locationSearchRegion
            if (zoomBounds != null) {
                writer.writeDouble("ltmn", zoomBounds.minLatitude)
                writer.writeDouble("lnmn", zoomBounds.minLongitude)
                writer.writeDouble("ltmx", zoomBounds.maxLatitude)
                writer.writeDouble("lnmx", zoomBounds.maxLongitude)
            }
        }
    }

    // writes the bounds of the bounded search
    private fun writeBoundedGeoBounds(criteria: FilterCriteria, writer: ParameterWriter) {
        // Same geo_bounds parameter as writeGeoBounds, but gated on the zoom-level flag, which
        // readSearchItem sets for bounded searches.
        if (criteria.getBooleanValue("mraEnableZoomLevelEnhancements")) {
            val geoJsonRegions = criteria.geoJsonData
            if (!TextUtils.isEmpty(geoJsonRegions))
                writer.writeString("geo_bounds", geoJsonRegions)
        }
    }

    // writes the map draw regions.
    private fun writeGeoBounds(criteria: FilterCriteria, writer: ParameterWriter) {
        // Empty or null geoJsonData writes nothing.
        val geoJsonRegions = criteria.geoJsonData
        if (!TextUtils.isEmpty(geoJsonRegions)) {
            writer.writeString("geo_bounds", geoJsonRegions)
        }
    }

    // Add the region query items as parameters.
    private fun writeQueryItems(criteria: FilterCriteria, writer: ParameterWriter) {
        // Each entry is cast to RegionQueryItem and written as its own key/value pair, in list
        // order.
        val size = criteria.queryItems.size
        for (i in 0..size - 1) {
            val item = criteria.queryItems[i] as RegionQueryItem
            writer.writeString(item.key, item.value)
        }
    }

    // write the search fields in the criteria
    private fun writeSearchFields(list: ArrayList<Bundle>?, criteria: FilterCriteria, writer: ParameterWriter) {
        // Walks the brand's search field bundles and writes each criteria value under the bundle's
        // listingUrlParam. Bundles without a fieldName or with an empty url parameter are skipped.
        // A null list writes nothing.
        if (list == null)
            return

        // Dates are formatted as yyyy-MM-dd using the device's default locale; readDateValue
        // parses with the same pattern.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        for (bundle in list) {
            val fieldName = bundle.getString("fieldName")
            if (fieldName == null)
                continue

            val urlParam = bundle.getString("listingUrlParam")
            if (urlParam == null || urlParam.length == 0)
                continue

            // The field type string from the bundle selects the writer; an unknown type is logged
            // and the field skipped.
            val fieldType = SearchFieldType.fromString(bundle.getString("fieldType"))
            when (fieldType) {
                SearchFieldType.CHECKBOX -> writeBooleanField(fieldName, criteria, writer, bundle)
                SearchFieldType.DATE -> {
                    val fieldValue =  criteria.getDateValue(fieldName)
                    val valueIfChecked =  bundle.getString("valueIfChecked")
                    val widgetType =  bundle.getString("widgetType")
                    val tableText = bundle.getString("tableText")

                    // The toggle state comes from the shared CheckboxListViewModel, keyed by the
                    // bundle's tableText. Without tableText it stays null, so the checkbox
                    // branches below never write.
                    var isToggledOn: Boolean? = null
                    if (tableText != null)
                        isToggledOn = searchCriteriaVM.isToggled(tableText)

                    if (fieldValue != null) {
                        // All non-digit characters are stripped from valueIfChecked before
                        // parsing, so "30 days" becomes 30. It is parsed only when a checkbox
                        // widget uses it, and a value with no digits then throws
                        // NumberFormatException.
                        val expiresInt by lazy { Integer.parseInt("[^\\d]+".toRegex().replace(valueIfChecked as CharSequence, "")) }

                        // Open house begin/end dates and the new_in_the_last_days field never
                        // write the formatted date itself; every other date field does.
                        if (PropertyField.OPEN_HOUSE_BEGIN_DATE.getName() != fieldName &&
                                PropertyField.OPEN_HOUSE_END_DATE.getName() != fieldName &&
                                urlParam != "new_in_the_last_days") {
                            writer.writeString(urlParam, dateFormat.format(fieldValue))
                        }
                        // The checkbox widget writes the day count only when toggled on. Any other
                        // widget writes valueIfChecked under the same name after the date. With
                        // the Gson writer the later value replaces the date; the string writer
                        // appends both.
                        if ("Checkbox" == widgetType) {
                            if (isToggledOn==true) {
                                writer.writeInt(urlParam, expiresInt)
                            }
                        }
                        else {
                            writer.writeString(urlParam, valueIfChecked)
                        }
                    }
                    else if ("Checkbox" == widgetType && urlParam == "new_in_the_last_days") {
                        val expiresInt = Integer.parseInt("[^\\d]+".toRegex().replace(valueIfChecked as CharSequence, ""))
                        if (isToggledOn==true) {
                            writer.writeInt(urlParam, expiresInt)
                        }
                    }
                }
                SearchFieldType.MIN_RANGE, SearchFieldType.MAX_RANGE, SearchFieldType.MIN_MAX_RANGE -> writeRangeValue(fieldName, criteria, writer, bundle)
                SearchFieldType.OPTION_LIST -> writeOptionField(fieldName, criteria, writer, bundle)
                else -> Logger.error("Brand Search Field Error")
            }
        }
    }

    /**
     * Uses the bundle's custom strings when they exist, otherwise "1"/"0". Example: valueIfChecked
     * "Y" with the field true writes "Y"; with no valueIfBlank, the field false writes "0".
     */
    private fun writeBooleanField(fieldName: String, criteria: FilterCriteria, writer: ParameterWriter, bundle: Bundle) {
        val urlParam = bundle.getString("listingUrlParam")

        val ifCheckedStr = bundle.getString("valueIfChecked")
        val ifBlankStr = bundle.getString("valueIfBlank")
        if (!TextUtils.isEmpty(ifCheckedStr) && criteria.getBooleanValue(fieldName))
            writer.writeString(urlParam, bundle.getString("valueIfChecked"))
        else if (!TextUtils.isEmpty(ifBlankStr) && !criteria.getBooleanValue(fieldName))
            writer.writeString(urlParam, bundle.getString("valueIfBlank"))
        else
            writer.writeBoolean(urlParam, criteria.getBooleanValue(fieldName))
    }

    /**
     * Writes min_ and max_ prefixed parameters from the range's text values. Example: url
     * parameter "price" with only a minimum set writes min_price and no max_price.
     */
    private fun writeRangeValue(fieldName: String, criteria: FilterCriteria, writer: ParameterWriter, bundle: Bundle) {
        val range = criteria.getRangeValue(fieldName)

        if (range != null) {
            val urlParam = bundle.getString("listingUrlParam")

            // Integer.MIN_VALUE and Integer.MAX_VALUE as doubles mark an open end of the range,
            // and that end is not written.
            if (range.minValue != Integer.MIN_VALUE.toDouble())
                writer.writeString("min_" + urlParam, range.minText)

            if (range.maxValue != Integer.MAX_VALUE.toDouble())
                writer.writeString("max_" + urlParam, range.maxText)
        }
    }

    // writes the values for an option field
    // if "any" is selected, this list is converted to all the actual values represented by "any"
    // option lists with a group-name write the parameter name along with the group name
    private fun writeOptionField(fieldName: String, criteria: FilterCriteria, writer: ParameterWriter, bundle: Bundle) {
        val field = PropertyField.fromString(fieldName)
        val urlParam = bundle.getString("listingUrlParam")
        // This formatter is used only for listing-date options, which turn a day count into a
        // calendar date.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val selectedOptions = criteria.getOptionValues(fieldName)
        if (selectedOptions != null) {
            // convert "Any" option to real values
            if (selectedOptions.isNotEmpty() && selectedOptions[0].value.equals("any", true)) {
                val anyOption = selectedOptions[0]
                var optionList: OptionList? = null
                if (bundle.containsKey("optionList"))
                    optionList = bundle.getParcelable("optionList")
                if (optionList == null)
                    optionList = HomeOptions.getOptionList(fieldName)
                if (optionList != null) {
                    val anyItems = optionList.itemsFor(anyOption)
                    selectedOptions.remove(anyOption)
                    selectedOptions.addAll(anyItems)
                }
            }

            // write each option value as a separate url parameter
            for (item in selectedOptions) {
                // Listing-date options are sent as the date that many days before now. Example:
                // item.days 7 gives today's date minus 7 × 86400000 ms as yyyy-MM-dd. The
                // new_in_the_last_days parameter sends the option value instead.
                val value: String? = if (field === PropertyField.LISTING_DATE && urlParam != "new_in_the_last_days")
                    simpleDateFormat.format(Date(System.currentTimeMillis() - item.days * 86400000L))
                else
                    item.value

                // if we have a group or ALL then put the group in the url param
                val paramName: String? = if (!TextUtils.isEmpty(item.group) || item.matchType === OptionItem.MatchType.ALL)  {
                    if (!TextUtils.isEmpty(item.group))
                        "group_" + item.group + "_" + urlParam
                    else if (item.matchType === OptionItem.MatchType.ANY)
                        "group_$urlParam"
                    else
                        urlParam
                } else
                    urlParam

                // Options with no value are skipped rather than written as empty parameters.
                if (value == null || value.length == 0)
                    continue

                // For multiple-selection fields the Gson writer collects values into a JSON array.
                // The string writer repeats the parameter name.
                val paramList = bundle.getBoolean("multipleSelections")
                if (paramList)
                    writer.writeArrayItem(paramName, value)
                else
                    writer.writeString(paramName, value)
            }
        }
    }

    /**
     * A city wins over a zip code, and either wins over an address. An address alone puts the
     * criteria in list mode with all items, and resets the status options to the restricted
     * defaults or null. It also clears the property types and attaches a FILTER search item.
     */
    private fun readLocationFields(criteria: FilterCriteria, reader: ParameterReader) {
        var cityOrZipCode = reader.readString("city")
        if (TextUtils.isEmpty(cityOrZipCode)) {
            cityOrZipCode = reader.readString("zip_code")
        }

        if (!TextUtils.isEmpty(cityOrZipCode)) {
            criteria.locationSearchCityOrZipCode = cityOrZipCode
            criteria.locationSearchType = HomeOptions.SearchType.REGION_LIST
            criteria.isMapSearchMode = false
        }
        else {
            val address = reader.readString("address")
            if (!TextUtils.isEmpty(address)) {
                criteria.locationSearchAddress = address
                criteria.locationSearchType = HomeOptions.SearchType.LIST
                criteria.isMapSearchMode = false
                // set the criteria as use all items
                criteria.setBooleanValue("all_with_search", true)

                // set the restricted search fields
                val defaultStatuses: ArrayList<OptionItem>?
                if (VowRestrictionUtils.hasVowRestrictedFields())
                    defaultStatuses = VowRestrictionUtils.getRestrictedStatusOptions()
                else
                    defaultStatuses = null

                criteria.setOptionValues(PropertyField.PROPERTY_STATUS, defaultStatuses)
                criteria.setOptionValues(PropertyField.PROPERTY_TYPE, null)
                criteria.searchItem = MraSearchItem.createFromType(HomeOptions.SearchItem.FILTER)
            }
        }
    }

    /**
     * Drawn polygons are restored both as raw GeoJSON and as parsed polygons, and the search is
     * marked as not bounded so writeGeoBounds is used on output.
     */
    private fun readGeoBounds(criteria: FilterCriteria, reader: ParameterReader) {
        val geoBounds = reader.readString("geo_bounds")
        if (!TextUtils.isEmpty(geoBounds)) {
            criteria.geoJsonData = geoBounds
            criteria.setMapPolygonRegions(GeoJsonConverter.parsePolygons(geoBounds))
            criteria.isBoundedSearch = false
        }
    }

    /**
     * Missing bounds read as 0.0. A region is kept only when both spans are non-zero. Example:
     * ltmn 40, ltmx 41, lnmn -75, lnmx -74 sets the region and turns the zoom-level flag on; equal
     * min and max latitudes ignore it.
     */
    private fun readZoomRegion(criteria: FilterCriteria, reader: ParameterReader) {
        val minLat = reader.readDouble("ltmn", 0.0)
        val minLng = reader.readDouble("lnmn", 0.0)
        val maxLat = reader.readDouble("ltmx", 0.0)
        val maxLng = reader.readDouble("lnmx", 0.0)
        if (maxLat - minLat != 0.0 && maxLng - minLng != 0.0) {
            val region = CoordinateRegionMinMax(minLat, minLng, maxLat, maxLng)
            criteria.locationSearchRegion = region
            criteria.setBooleanValue("mraEnableZoomLevelEnhancements", true)
        }
    }

    /**
     * A center of exactly 0.0, 0.0 is treated as absent and leaves the search type as it was.
     */
    private fun readMapCenter(criteria: FilterCriteria, reader: ParameterReader) {
        val lat = reader.readDouble("center_lat", 0.0)
        val lng = reader.readDouble("center_lon", 0.0)
        if (lat != 0.0 || lng != 0.0) {
            criteria.setMapCenterCoordinate(lat, lng)
            criteria.locationSearchType = HomeOptions.SearchType.REGION_MAP
        }
    }

    /**
     * Returns null when the parameter is missing or empty, when the widget type is unknown, or
     * when a date text fails to parse (that failure is only logged).
     */
    private fun readDateValue(parameterName: String, reader: ParameterReader, searchField: Bundle):Date? {
        val valueStr = reader.readString(parameterName)

        var date:Date? = null
        if (!TextUtils.isEmpty(valueStr)) {
            // use the widgetType to know how to interpret the result
            val widgetType = searchField.getString("widgetType")
            val valueIfChecked = searchField.getString("valueIfChecked")
            if ("Date".equals(widgetType, true)) { // edit text date
                try {
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    date = dateFormat.parse(valueStr)
                } catch (e: ParseException) {
                    Logger.log("Error parsing search filter date for field " + parameterName + ": " + valueStr)
                }

            }
            else if ("Checkbox".equals(widgetType, true) && !TextUtils.isEmpty(valueIfChecked)) {
                // For a checkbox the parameter's presence is all that matters. The date comes from
                // the bundle's valueIfChecked through BrandConfig.parseDate, not from the
                // parameter text.
                date = BrandConfig.parseDate(valueIfChecked)
            }
        }
        return date
    }

    /**
     * Maps min_/max_ parameter texts back to option items. A range is returned if at least one end
     * matches an item in the option list; otherwise the result is null.
     */
    private fun readRangeValue(parameterName: String, reader: ParameterReader, searchField: Bundle): RangeValue? {
        val fieldName = searchField.getString("fieldName")
        val minValue = reader.readString("min_$parameterName")
        val maxValue = reader.readString("max_$parameterName")

        if (!TextUtils.isEmpty(minValue) || !TextUtils.isEmpty(maxValue)) {
            // The bundle's own option list is preferred, and HomeOptions supplies it otherwise.
            val optionList = searchField.getParcelable<OptionList>("optionList") ?: HomeOptions.getOptionList(fieldName)
            val minOption = optionList!!.findItem(minValue)
            val maxOption = optionList.findItem(maxValue)

            if (minOption != null || maxOption != null) {
                val rangeValue = RangeValue(minOption, maxOption)
                return rangeValue
            }
        }
        return null
    }

    /**
     * Groups the field's option items by their group name, keeping option-list order within each
     * group. Example: items A and B in group "0" and C with group "" give {"0": [A, B], "": [C]}.
     */
    private fun buildOptionMap(fieldName: String?, reader: ParameterReader, searchField: Bundle): Map<String, MutableList<OptionItem>> {
        // the option list provides display names, order, and ALL or ANY match type for group criteria
        val optionMap = HashMap<String, MutableList<OptionItem>>()

        // most search fields contain simple array arguments (e.g. property_type[]=blah&property_type[]=blah).
        // However, some (option fields) have group criteria with parameters for each criteria
        // (e.g. something like group_0_property_type[]=blah, group_1_property_type[]=blah).
        val optionList = findOptionList(fieldName, reader, searchField)!!
        val len = optionList.size
        for (i in 0..len - 1) {
            val optionItem = optionList.getItem(i)
            val groupName = optionItem.group
            var groupList: MutableList<OptionItem>? = optionMap[groupName]
            if (groupList == null) {
                groupList = ArrayList<OptionItem>()
                optionMap.put(groupName, groupList)
            }
            groupList.add(optionItem)
        }
        return optionMap
    }

    /**
     * Reads the selected values of an option field, group by group, and maps them back to option
     * items. Values that match no item in their group are dropped.
     */
    private fun readOptionValues(parameterName: String, reader: ParameterReader, searchField: Bundle): ArrayList<OptionItem> {
        // the option list provides display names, order, and ALL or ANY match type for group criteria
        val fieldName = searchField.getString("fieldName")
        val optionMap = buildOptionMap(fieldName, reader, searchField)

        // iterate over all group lists of this field and concat them
        val optionGroupValues = ArrayList<OptionItem>()
        // The map is a HashMap, so the order of groups in the result is not fixed; order within a
        // group follows the parameter values.
        for (groupName in optionMap.keys) {
            // Example: group "1" of "property_type" reads group_1_property_type, and the "" group
            // reads property_type itself.
            val parameterGroupName = if ("" == groupName) parameterName else "group_" + groupName + "_" + parameterName
            val groupValues = readValues(parameterGroupName, reader)
            if (groupValues != null)
                optionGroupValues.addAll(matchOptionItems(optionMap[groupName]!!, groupValues))
        }

        return optionGroupValues
    }

    /**
     * Finds the url parameter of another search field by a case-insensitive match on its field
     * name, taking the first matching bundle. It returns null for an empty name or when nothing
     * matches.
     */
    private fun lookupListingUrlParam(fieldName: String?): String? {
        if (!TextUtils.isEmpty(fieldName)) {
            val brand = BrandConfig.getInstance()
            val searchFields = brand.getBundleList("mraSearchFieldList")
            if (searchFields != null) {
                for (bundle in searchFields) {
                    if (fieldName.equals(bundle.getString("fieldName"), true))
                        return bundle.getString("listingUrlParam")
                }
            }
        }
        return null
    }

    /**
     * Chooses the option list for a field whose choices depend on another field's selected values.
     * Conditions are tried in order, and the first one whose value appears among the other field's
     * parameters supplies its option list. With no match, or a matching condition without its own
     * list, it falls back to SearchCriteriaFactory.resolveOptionList.
     */
    private fun findOptionList(fieldName: String?, reader: ParameterReader, searchField: Bundle): OptionList? {
        // find condition list if it exists
        val matchingConditionList = searchField.getParcelableArrayList<Bundle>("conditionList")
        if (matchingConditionList != null) {
            loop@ for (conditionBundle in matchingConditionList) {
                val conditionField = lookupListingUrlParam(conditionBundle.getString("conditionField"))
                if (conditionField == null)
                    continue@loop

                // When the other field has no values they read as a single empty string, so a
                // condition value of "" matches that case.
                val conditionValues = readValues(conditionField, reader) ?: arrayListOf<String>("")

                // check for a single conditionValue match
                if (conditionBundle.containsKey("conditionValue")) {
                    if (conditionValues.contains(conditionBundle.getString("conditionValue"))) {
                        return conditionBundle.getParcelable("optionList") ?: return SearchCriteriaFactory.resolveOptionList(BrandConfig.getInstance(), fieldName, searchField)
                    }
                }
                else if (conditionBundle.containsKey("conditionValueList")) {
                    val conditionValueList = conditionBundle.getStringArrayList("conditionValueList")
                    if (conditionValueList != null) {
                        // check for a conditionValueList match
                        for (conditionValue in conditionValueList) {
                            if (conditionValues.contains(conditionValue)) {
                                return conditionBundle.getParcelable("optionList") ?: return SearchCriteriaFactory.resolveOptionList(BrandConfig.getInstance(), fieldName, searchField)
                            }
                        }
                    }
                }
            }
        }
        return SearchCriteriaFactory.resolveOptionList(BrandConfig.getInstance(), fieldName, searchField)
    }

    /**
     * Keeps the order of the value list and compares case-insensitively. Example: values ["condo",
     * "HOUSE"] against items House and Condo give [Condo, House]. A value repeated in the list
     * adds its item twice.
     */
    private fun matchOptionItems(optionList: List<OptionItem>, valueList: List<String>): ArrayList<OptionItem> {
        val optionItems = ArrayList<OptionItem>(valueList.size)
        for (value in valueList) {
            for (option in optionList) {
                if (value.equals(option.value, true))
                    optionItems.add(option)
            }
        }

        return optionItems
    }

    /**
     * Entry point for rebuilding a criteria from a saved JSON parameter object; the result is
     * always marked as a saved search from this source.
     */
    @JvmStatic
    fun criteriaFromJson(parameterObject: JSONObject): FilterCriteria {
        val filterCriteria = FilterCriteria()

        // Some local values must be reset before reading from the params.
        // Otherwise, items such as location information can carry over into new searches.
        filterCriteria.reset()

        readCriteria(filterCriteria, JsonParameterReader(parameterObject))
        filterCriteria.homeSpotterSavedSearch = true

        return filterCriteria
    }

    /**
     * Reads in a fixed order: sort, uids, then either search fields or the all-items flag, then
     * location. Location is read only when neither an MLS number nor an agent is present. A
     * non-MLS text in mlsNumber turns on all_with_search instead of reading fields.
     */
    private fun readCriteria(criteria: FilterCriteria, reader: ParameterReader) {
        readSortBy(criteria, reader)
        readPropertyUids(criteria, reader)

        // use MLS number or address when requested
        val mlsNumber = criteria.mlsNumber
        if (TextUtils.isEmpty(mlsNumber)) {
            readSearchFields(criteria, reader)
        } else if (!MlsNumberUtils.isMlsNumber(mlsNumber)) {
            // set the criteria as use all items
            criteria.setBooleanValue("all_with_search", true)
        }

        // use location fields when agent is absent
        if (TextUtils.isEmpty(mlsNumber) && TextUtils.isEmpty(criteria.agent)) {
            // The zoom region is read before the location choice, so it is kept alongside a drawn
            // area, a search item or typed location.
            readZoomRegion(criteria, reader)
            // DRAW must match exactly, while SEARCH_ITEM is compared case-insensitively. Any other
            // value, including a missing one, falls back to city, zip or address parameters.
            val searchType = reader.readString("search_type")
            if ("DRAW" == searchType) {
                readGeoBounds(criteria, reader)
            }
            else if ("SEARCH_ITEM".equals(searchType, true)) {
                readSearchItem(criteria, reader)
            }
            else {
                readLocationFields(criteria, reader)
            }
            // The map center is read last, so when it is present it sets the search type to
            // REGION_MAP over any type set above.
            readMapCenter(criteria, reader)
        }
    }

    /**
     * Inverse of writeSearchFields: each brand bundle reads its url parameter back into the
     * criteria field of the same name. Bundles without a usable url parameter are skipped, and no
     * list at all leaves the criteria unchanged.
     */
    private fun readSearchFields(criteria: FilterCriteria, reader: ParameterReader) {
        val brand = BrandConfig.getInstance()
        val searchFields = brand.getBundleList("mraSearchFieldList") ?: return

        for (bundle in searchFields) {
            val urlParam = bundle.getString("listingUrlParam") ?: continue
            val fieldName = bundle.getString("fieldName")
            val parameterName = bundle.getString("listingUrlParam")
            if (parameterName == null || parameterName.length <= 0)
                continue

            val fieldType = SearchFieldType.fromString(bundle.getString("fieldType"))
            when (fieldType) {
                // Missing or unrecognized values read as false, so every checkbox field is set,
                // even when absent.
                SearchFieldType.CHECKBOX -> criteria.setBooleanValue(fieldName, reader.readBoolean(urlParam))
                SearchFieldType.DATE -> {
                    val date = readDateValue(urlParam, reader, bundle)
                    if (date != null)
                        criteria.setDateValue(fieldName, date)
                }
                SearchFieldType.MIN_RANGE, SearchFieldType.MAX_RANGE, SearchFieldType.MIN_MAX_RANGE -> {
                    val range = readRangeValue(urlParam, reader, bundle)
                    if (range != null)
                        criteria.setRangeValue(fieldName, range)
                }
                SearchFieldType.OPTION_LIST -> {
                    // The option values are always set, even when empty, replacing whatever the
                    // criteria held.
                    val optionList = readOptionValues(urlParam, reader, bundle)
                    criteria.setOptionValues(fieldName, optionList)
                }
                else -> Logger.error("Error Reading Brand Search Fields")
            }
        }
    }

    // read the sort field params
    private fun readSortBy(criteria: FilterCriteria, reader: ParameterReader) {
        // A trailing "asc" or "desc" is stripped to find the field, and a missing suffix means
        // ascending. Example: "sqft_desc" adds SQR_FOOTAGE descending, while "price" with no
        // underscore matches no field and adds nothing.
        var sortBy = reader.readString("sort_by")
        if (sortBy != null) {
            var sortOrder = SortField.SortOrder.ASCENDING
            if (sortBy.endsWith("asc")) {
                sortBy = sortBy.substring(0, sortBy.length - 3)
            } else if (sortBy.endsWith("desc")) {
                sortOrder = SortField.SortOrder.DESCENDING
                sortBy = sortBy.substring(0, sortBy.length - 4)
            }
            when (sortBy) {
                "price_" -> criteria.addSortField(PropertyField.PRICE.getName(), sortOrder)
                "sqft_" -> criteria.addSortField(PropertyField.SQR_FOOTAGE.getName(), sortOrder)
                "date_" -> criteria.addSortField(PropertyField.LISTING_DATE.getName(), sortOrder)
            }
        }
    }

    // read the uid params
    private fun readPropertyUids(criteria: FilterCriteria, reader: ParameterReader) {
        // Any uid[] values switch the criteria to list mode with map search off and attach a
        // LISTING search item.
        val  uidList = reader.readList("uid[]")
        if (uidList != null && !uidList.isEmpty()) {
            criteria.propertyUids.addAllTo(uidList.filterIsInstance<String>())
            criteria.locationSearchType = HomeOptions.SearchType.LIST
            criteria.isMapSearchMode = false
            criteria.searchItem = MraSearchItem.createFromType(HomeOptions.SearchItem.LISTING)
        }
    }


    /**
     * Reads the values of a list parameter. If none are found, tries the altered name
     * and then a single string value.
     *
     * @param fieldName name of url paramter
     * @return the values, or null if none were found
     */
    private fun readValues(fieldName: String, reader: ParameterReader): List<String>? {
        // Tries three forms in turn. Example: for "property_type", a JSON array under
        // property_type, then under property_type[], then the single string value wrapped in a
        // one-item list.
        var values = reader.readList(fieldName)
        if (values == null) {
            values = reader.readList(fieldName + "[]")
        }
        if (values == null) {
            val value = reader.readString(fieldName)
            if (value != null) {
                values = arrayListOf(value)
            }
        }
        return values
    }

    /**
     * Source of parameter values for the read path; JsonParameterReader is the form used by
     * criteriaFromJson.
     */
    interface ParameterReader {
        fun readList(name: String?): List<String>?
        fun readDouble(name:String?, defaultValue:Double): Double
        fun readString(name:String?): String?
        fun readBoolean(name: String?): Boolean
        fun readNestedString(objectName:String?, paramName:String?): String?
    }

    /**
     * Sink for parameter values. The same write calls produce either a Gson object or a query
     * string, depending on the implementation passed in.
     */
    interface ParameterWriter {
        fun writeString(name:String?, value:String?)
        fun writeArrayItem(name:String?, value:String?)
        fun writeInt(name:String?, value:Int)
        fun writeDouble(name:String?, value:Double)
        fun writeBoolean(name:String?, value:Boolean)
        fun writeNestedString(objectName:String?, paramName:String?, value:String?)
    }

    /**
     * Reads parameters from an org.json object; missing keys give null lists, empty strings,
     * default doubles or false, never exceptions.
     */
    class JsonParameterReader(private val mParameterObject: JSONObject) : ParameterReader {
        override fun readList(name: String?): List<String>? {
            var items: ArrayList<String>? = null
            // Returns null when the key is missing or is not a JSON array. Each element is read
            // with optString, which turns non-string elements into their string form.
            val arrayObject = mParameterObject.optJSONArray(name)
            if (arrayObject != null) {
                val len = arrayObject.length()
                items = ArrayList<String>(len)
                for (i in 0..len - 1) {
                    val value = arrayObject.optString(i)
                    if (value != null)
                        items.add(value)
                }

            }

            return items
        }

        /**
         * optString returns an empty string, not null, for a missing key, which is why callers
         * test with TextUtils.isEmpty.
         */
        override fun readString(name: String?): String? {
            return mParameterObject.optString(name)
        }

        override fun readDouble(name: String?, defaultValue: Double): Double {
            return mParameterObject.optDouble(name, defaultValue)
        }

        /**
         * Accepts a JSON boolean, the strings "1" or "true", or the integer 1; any other type or a
         * missing key reads as false. This pairs with the writers' "1"/"0" booleans.
         */
        override fun readBoolean(name: String?): Boolean {
            val o = mParameterObject.opt(name)
            var b = false
            if (o is Boolean)
                b = o
            else if (o is String) {
                b = "1" == o || "true" == o
            } else if (o is Int) {
                b = o == 1
            }

            return b
        }

        override fun readNestedString(objectName: String?, paramName: String?): String? {
            try {
                // getJSONObject throws when the key is missing or not an object; that case is
                // logged and null is returned.
                val nestedObject = mParameterObject.getJSONObject(objectName)
                if (nestedObject != null)
                    return nestedObject.optString(paramName)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return null
        }
    }

    /**
     * Writes into the given Gson object in place, so the caller's object holds the parameters
     * after toJsonParameters returns.
     */
    class GsonParameterWriter(private val mParameterObject: JsonObject) : ParameterWriter {
        override fun writeNestedString(objectName: String?, paramName: String?, value: String?) {
            // The nested object is created on first use and reused, so all search item fields
            // collect into one object.
            var nestedObject = mParameterObject.getAsJsonObject(objectName)
            if (nestedObject==null) {
                nestedObject = JsonObject()
                mParameterObject.add(objectName, nestedObject)
            }

            nestedObject.addProperty(paramName, value)
        }

        /**
         * addProperty replaces any existing value under the same name, so a repeated name keeps
         * only the last value.
         */
        override fun writeString(name: String?, value: String?) {
            mParameterObject.addProperty(name, value)
        }

        /**
         * Values for the same name accumulate in one JSON array created on the first call.
         */
        override fun writeArrayItem(name: String?, value: String?) {
            var array = mParameterObject.getAsJsonArray(name)
            if (array==null)  {
                array = JsonArray()
                mParameterObject.add(name, array)
            }

            array.add(value)
        }

        /**
         * Booleans are stored as the strings "1"/"0", which readBoolean accepts back.
         */
        override fun writeBoolean(name:String?, value:Boolean) {
            mParameterObject.addProperty(name, if (value) "1" else "0")
        }

        override fun writeInt(name:String?, value:Int) {
            mParameterObject.addProperty(name, value)
        }

        override fun writeDouble(name: String?, value: Double) {
            mParameterObject.addProperty(name, value)
        }

        override fun toString(): String {
            return mParameterObject.toString()
        }
    }

    /**
     * Appends each parameter to the caller's StringBuilder through HttpUtils.appendParam.
     */
    private class StringParameterWriter(private val mParameterString:StringBuilder) : ParameterWriter {

        /**
         * Nested values have no query-string form here, so search item fields are dropped from
         * this output.
         */
        override fun writeNestedString(objectName: String?, paramName: String?, value: String?) {
            // not supported
        }

        override fun writeString(name: String?, value: String?) {
            HttpUtils.appendParam(mParameterString, name, value)
        }

        /**
         * Array items are appended as repeated parameters under the same name, with no separate
         * array form.
         */
        override fun writeArrayItem(name: String?, value: String?) {
            HttpUtils.appendParam(mParameterString, name, value)
        }

        override fun writeBoolean(name:String?, value:Boolean) {
            HttpUtils.appendParam(mParameterString, name, if (value) "1" else "0")
        }

        override fun writeInt(name:String?, value:Int) {
            HttpUtils.appendParam(mParameterString, name, value.toString())
        }

        override fun writeDouble(name: String?, value: Double) {
            HttpUtils.appendParam(mParameterString, name, value.toString())
        }

        override fun toString(): String {
            return mParameterString.toString()
        }
    }

    /**
     * Created on first access through this object's own store, with the application-wide
     * AndroidViewModel factory. writeSearchFields reads checkbox toggle states from it.
     */
    val searchCriteriaVM:CheckboxListViewModel by lazy {
        val application = BaseApplication.app
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(CheckboxListViewModel::class.java)
    }

}
