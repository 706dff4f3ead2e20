/*
 * Converts the contacts query's page-info object, a required hasNextPage flag and an untyped
 * endCursor, to and from JSON. fromJson collects both by name until selectName reports no further
 * match, then builds the object. toJson always writes both keys, endCursor included when it is
 * null.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.ContactsForParagonAgentIdQuery
import com.apollographql.apollo3.api.json.JsonWriter

object ParagonPageInfoAdapter : Adapter<ContactsForParagonAgentIdQuery.ParagonPageInfo> {

    private val RESPONSE_NAMES = listOf("hasNextPage", "endCursor")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ContactsForParagonAgentIdQuery.ParagonPageInfo {
        // Null until the hasNextPage key is read; the !! when the result is built throws
        // NullPointerException if it never was.
        var hasNextPage: Boolean? = null
        // A missing key and a JSON null both leave this null.
        var endCursor: Any? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // An index of 0 maps to "hasNextPage" and 1 maps to "endCursor", matching the
                // order of RESPONSE_NAMES. Reordering that list would swap the fields.
                0 -> hasNextPage = BooleanAdapter.fromJson(reader, customScalarAdapters)
                1 -> endCursor = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return ContactsForParagonAgentIdQuery.ParagonPageInfo(
            hasNextPage!!,
            endCursor
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ContactsForParagonAgentIdQuery.ParagonPageInfo) {
        // Keys go out in the order of RESPONSE_NAMES.
        writer.name("hasNextPage")
        BooleanAdapter.toJson(writer, customScalarAdapters, value.hasNextPage)
        writer.name("endCursor")
        // The cursor is kept as an untyped value and written back exactly as it was read.
        NullableAnyAdapter.toJson(writer, customScalarAdapters, value.endCursor)
    }
}
