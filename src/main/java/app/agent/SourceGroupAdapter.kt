/*
 * Converts a named group of saved listings, AgentContactDetail.SavedListing, between JSON and
 * objects. Its listings array is handed to ListingIdAdapter one element at a time, and
 * UserProfileAdapter in turn reads each savedListings entry through this adapter, giving two
 * levels of nesting.
 */
package app.agent

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.json.JsonWriter

object SourceGroupAdapter: Adapter<AgentContactDetail.SavedListing> {
    private val FIELD_NAMES: List<String> = listOf("name", "sourceType", "listings")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AgentContactDetail.SavedListing {
        var name: String? = null
        var sourceType: String? = null
        var listings: List<AgentContactDetail.Listing?>? = null
        loop@ do {
            when (reader.selectName(FIELD_NAMES)) {
                0 -> name = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                1 -> sourceType = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                // From the inside out, obj() opens and closes each listing object, nullable()
                // allows a null element, list() reads the array, and the outer nullable() allows
                // the whole field to be null; for example [null, {"uid": "a"}] becomes a null
                // followed by a Listing with uid a and mlsNumber null.
                2 -> listings = ListingIdAdapter.obj().nullable().list().nullable().fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        } while (true)
        return AgentContactDetail.SavedListing(name, sourceType, listings)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AgentContactDetail.SavedListing) {
        writer.name("name")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.name)
        writer.name("sourceType")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.sourceType)
        writer.name("listings")
        ListingIdAdapter.obj().nullable().list().nullable().toJson(writer, customScalarAdapters, value.listings)
    }
}
