/*
 * Converts the two identifiers of a listing, mlsNumber and uid, between JSON and
 * AgentContactDetail.Listing. SourceGroupAdapter uses it for each entry of a saved listing group's
 * listings array.
 */
package app.agent

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object ListingIdAdapter: Adapter<AgentContactDetail.Listing> {
    private val FIELD_NAMES: List<String> = listOf("mlsNumber", "uid")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AgentContactDetail.Listing {
        var mlsNumber: String? = null
        var uid: String? = null
        loop@ do {
            // Either key may be absent or null, giving a Listing with that id null; an empty
            // object still yields a Listing rather than a null element.
            when (reader.selectName(FIELD_NAMES)) {
                0 -> mlsNumber = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                1 -> uid = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        } while (true)
        return AgentContactDetail.Listing(mlsNumber, uid)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AgentContactDetail.Listing) {
        writer.name("mlsNumber")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.mlsNumber)
        writer.name("uid")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.uid)
    }
}
