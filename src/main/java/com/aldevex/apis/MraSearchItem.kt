/*
 * Models one search entry that moves between Gson JSON, Android parcels and the UI, and is built
 * from a SearchItem type or a type name. Coordinates are stored as integers scaled by one million,
 * and the public Double properties convert on each read and write. Display text may carry <b>
 * tags, and the title, search text and no-HTML variants strip or extract them differently per
 * type. Parcel writing and reading depend on one shared field order, and equals and hashCode
 * choose the same fields per type. Unset constructor defaults chain: display takes status,
 * listingUrl takes query, and mlsNumber takes listingUrl.
 */
package com.aldevex.apis

import android.os.Parcel
import android.os.Parcelable
import androidx.core.text.HtmlCompat
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import typetoken.TypeToken
import com.aldevex.R
import com.aldevex.search.HomeOptions.SearchItem
import java.io.Serializable

typealias JsonMap = MutableMap<String, Any?>

/**
 * Generic class for a search item
 * @property type  An instance of HomeOptions.SearchItem
 * @property status The status of the results
 * @property display A display version of the search string
 * @property query The search query
 * @property mlsId The MLS id from the listing result
 * @property _latitude latitude * 1,000,000
 * @property _longitude longitude * 1,000,000
 */
data class MraSearchItem(
    @SerializedName("type")
    val type: SearchItem? = null,

    @SerializedName("status")
    var status: String? = null,

    @SerializedName("display")
    private var display: String? = status,

    @SerializedName("query")
    var query: String = "",

    @SerializedName("listingUrl")
    var listingUrl: String = query,

    @SerializedName("mlsNumber")
    var mlsNumber: String = listingUrl,

    @SerializedName("url")
    var url: String? = null,

    @SerializedName("mlsId")
    var mlsId: Int = -1,

    @SerializedName("latitude")
    private var _latitude: Int = 0,

    @SerializedName("longitude")
    private var _longitude: Int = 0,

    @SerializedName("isNeighborhood")
    var isNeighborhood: Boolean = false,

    @SerializedName("isSchoolDistrict")
    var isSchoolDistrict: Boolean = false,

    @SerializedName("isDismissItem")
    var isDismissItem: Boolean = false,

    @SerializedName("isDefault")
    var isDefault: Boolean = false,

    @SerializedName("isHiddenListings")
    var isHiddenListings: Boolean = false,

    @SerializedName("metadata")
    var metadata: JsonMap = mutableMapOf()
) : Parcelable, Serializable {

    // Setting -122.5 stores -122500000, and reading divides it back to -122.5; toInt truncates
    // toward zero, so a product just under a whole number loses one millionth of a degree.
    var latitude: Double
        get() = _latitude / 1000000.0
        set(value) {
            _latitude = (value * 1000000).toInt()
        }

    var longitude: Double
        get() = _longitude / 1000000.0
        set(value) {
            _longitude = (value * 1000000).toInt()
        }

    // The subclass fixes List<MraSearchItem> as the type argument, so parseList can pass the full
    // list type to Gson.
    private class ListTypeToken : TypeToken<List<MraSearchItem>>()

    companion object {
        /**
         * Any exception during parsing, such as malformed JSON, yields null instead of
         * propagating, so callers must handle a null list.
         */
        fun parseList(jsonString: String): List<MraSearchItem>? {
            return try {
                val listType = ListTypeToken().type
                Gson().fromJson(jsonString, listType)
            } catch (ex: Exception) {
                null
            }
        }

        /**
         * mraSearchItemFromType is a static entry point for Java callers that delegates to
         * createFromType. The new item keeps all defaults except its type, and it shows the type's
         * fullName.
         */
        @JvmStatic
        fun mraSearchItemFromType(itemType: SearchItem) = createFromType(itemType)
        fun createFromType(itemType: SearchItem): MraSearchItem {
            return MraSearchItem(type = itemType, display = itemType.fullName)
        }

        fun toJson(searchItems: List<MraSearchItem>): String {
            return Gson().toJson(searchItems)
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; adding, removing or
         * reordering a field on one side only misreads every value after it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<MraSearchItem> = object : Parcelable.Creator<MraSearchItem> {
            override fun createFromParcel(parcel: Parcel): MraSearchItem {
                // A leading 1 means an enum name follows, for example 1 then "LISTING" gives
                // SearchItem.LISTING; valueOf throws if the name matches no constant.
                val type = if (parcel.readInt() == 0) null else SearchItem.valueOf(parcel.readString()!!)
                val status = parcel.readString()
                val display = parcel.readString()
                val query = parcel.readString()
                val listingUrl = parcel.readString()
                val mlsNumber = parcel.readString()
                val url = parcel.readString()
                val mlsId = parcel.readInt()
                val lat =  parcel.readInt()
                val lng = parcel.readInt()
                val isN = parcel.readInt() != 0
                val isSd = parcel.readInt() != 0
                val isDismiss = parcel.readInt() != 0
                val isDef = parcel.readInt() != 0
                val isHiddenListings = parcel.readInt() != 0
                // The entry count comes first, followed by that many key and value pairs.
                val size = parcel.readInt()
                val metadata = mutableMapOf<String, Any?>()

                for (index in 0 until size) {
                    val key = parcel.readString()!!
                    val value = parcel.readValue(MraSearchItem::class.java.classLoader)
                    metadata[key] = value
                }

                // The arguments are positional, so they must follow the primary constructor order.
                // lat and lng are the already scaled integers and go straight into _latitude and
                // _longitude without being scaled again.
                return MraSearchItem(
                    type,
                    status,
                    display,
                    query!!,
                    listingUrl!!,
                    mlsNumber!!,
                    url,
                    mlsId,
                    lat,
                    lng,
                    isN,
                    isSd,
                    isDismiss,
                    isDef,
                    isHiddenListings,
                    metadata
                )
            }

            override fun newArray(size: Int): Array<MraSearchItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    // "Near <b>Main</b> St" becomes "Near Main St"; a null display stays null.
    private fun getUnboldedDisplayString(): String? {
        return display?.replace("</b>", "")?.replace("<b>", "")
    }

    // Returns only the text between the first <b> and </b>, or the whole display text without bold tags
    private fun searchText(onlyBoldText: Boolean = true): String? {
        // A null or empty display gives null. For "Near <b>Main</b> St", start is 5 + 3 = 8 and
        // end is 12, which gives "Main". When end is not past start, as when "</b>" is missing and
        // end is -1, the result is "".
        return display?.takeIf { it.isNotEmpty() }?.let {
            val start = it.indexOf("<b>") + "<b>".length
            if (onlyBoldText) {
                val end = it.indexOf("</b>")
                if (start < end && start >= 0 && start < it.length && end >= 0 && end <= it.length)
                    it.substring(start, end)
                else ""
            }
            else getUnboldedDisplayString()
        }
    }

    val searchText: String?
        get() = searchText(true)

    fun setDisplayString(value: String?) {
        display = value
    }

    // Default items hide their bold markup, while all other items return the raw HTML text for
    // callers that render it.
    fun getDisplayString(): String? {
        return if (isDefault) getUnboldedDisplayString() else display
    }

    // fromHtml also decodes entities, so "A &amp; B" becomes "A & B".
    fun getDisplayStringNoHtml(): String? {
        return display?.let {
            HtmlCompat.fromHtml(display!!, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
        } ?: run { null }
    }

    // FILTER turns bold markers into quotes, so "Price <b>500k</b>" reads Price "500k".
    // BOUNDED_SEARCH strips tags but decodes no entities. A null type falls to the empty string.
    val searchTitle: String?
        get() {
            return when (type) {
                SearchItem.CURRENT_LOCATION -> ""
                SearchItem.SERVER_AREA -> getDisplayStringNoHtml()
                SearchItem.LISTING -> getDisplayStringNoHtml()
                SearchItem.FILTER -> display?.replace("<b>", "\"")?.replace("</b>", "\"")
                SearchItem.BOUNDED_SEARCH -> searchText(false)
                else -> ""
            }
        }

    val drawableId: Int
        get() = when (type) {
            SearchItem.CURRENT_LOCATION -> R.drawable.ic_list_location
            SearchItem.CENTER_AT -> R.drawable.ic_list_center_at
            // The neighborhood flag wins when both it and the school-district flag are set.
            SearchItem.BOUNDED_SEARCH -> if (isNeighborhood) R.drawable.ic_list_bounded_neighborhood else if (isSchoolDistrict) R.drawable.ic_list_bounded_school_district else R.drawable.ic_list_bounded_search
            SearchItem.FILTER -> R.drawable.ic_list_filter
            SearchItem.LISTING -> if (isHiddenListings) R.drawable.ic_menu_hidden_normal else R.drawable.ic_list_listing
            SearchItem.SERVER_AREA -> R.drawable.ic_list_area_search
            else -> 0
        }

    // Maps a type name to a SearchItem and leaves every other field at its default.
    constructor(type: String) : this(SearchItem.fromString(type))

    override fun describeContents(): Int {
        return 0
    }

    // The field order here must match createFromParcel.
    override fun writeToParcel(out: Parcel, flags: Int) {
        // A presence flag comes before the enum name, so the reader knows whether a name follows.
        if (type == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeString(type!!.name)
        }

        out.writeString(status)
        out.writeString(display)
        out.writeString(query)
        out.writeString(listingUrl)
        out.writeString(mlsNumber)
        out.writeString(url)
        out.writeInt(mlsId)
        // The raw scaled integers are written, so coordinates survive a parcel round trip
        // unchanged.
        out.writeInt(_latitude)
        out.writeInt(_longitude)
        out.writeInt(if (isNeighborhood) 1 else 0)
        out.writeInt(if (isSchoolDistrict) 1 else 0)
        out.writeInt(if (isDismissItem) 1 else 0)
        out.writeInt(if (isDefault) 1 else 0)
        out.writeInt(if (isHiddenListings) 1 else 0)
        // Parcel.writeValue throws for a value of a type that Parcel cannot write, so metadata
        // values must be parcel-compatible.
        out.writeInt(metadata.size)

        metadata.onEach {
            out.writeString(it.key)
            out.writeValue(it.value)
        }
    }

    // Equality depends on type: listings match on MLS number (case-insensitive) and mlsId,
    // center-at items on coordinates, and all others on display text with HTML removed, compared
    // case-insensitively. hashCode is built from the same fields, so equal items hash alike.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MraSearchItem) return false

        // Items of different types, including a null type against a non-null one, are never equal.
        if (type != other.type) return false

        when (type) {
            SearchItem.LISTING -> {
                // "ab123" and "AB123" match when their mlsId values agree.
                if (!mlsNumber.equals(other.mlsNumber, true)) return false
                if (mlsId != other.mlsId) return false
            }
            SearchItem.CENTER_AT -> {
                // The derived doubles are equal exactly when the stored scaled integers are, which
                // keeps this consistent with hashCode.
                if (latitude != other.latitude) return false
                if (longitude != other.longitude) return false
            }
            else -> if (!getDisplayStringNoHtml().equals(other.getDisplayStringNoHtml(), true)) return false
        }

        return true
    }

    override fun hashCode(): Int {
        // Each character is folded as the case-insensitive comparison folds it.
        fun String?.folded() = this?.map { it.uppercaseChar().lowercaseChar() }
        // Each branch hashes the same fields its equals branch compares. Two items whose display
        // is null both hash listOf(null) and are also equal.
        val fields = when (type) {
            SearchItem.LISTING -> listOf(mlsNumber.folded(), mlsId)
            SearchItem.CENTER_AT -> listOf(_latitude, _longitude)
            else -> listOf(getDisplayStringNoHtml().folded())
        }
        // Equal items always share a type, so mixing in the type's hash keeps equal items hashing
        // alike.
        return 31 * (type?.hashCode() ?: 0) + fields.hashCode()
    }
}
