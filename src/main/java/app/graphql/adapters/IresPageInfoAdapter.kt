/*
 * Converts the pagination info of ContactsForIresAgentIdQuery: a required hasNextPage flag and an
 * endCursor of any JSON type. fromJson collects both by their index in FIELD_NAMES and then builds
 * PageInfo, and toJson writes them in the same order.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.ContactsForIresAgentIdQuery
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.NullableAnyAdapter

object IresPageInfoAdapter : Adapter<ContactsForIresAgentIdQuery.PageInfo> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
            ContactsForIresAgentIdQuery.PageInfo {
        // Stays null if "hasNextPage" is absent, and the !! when PageInfo is built then throws a
        // NullPointerException.
        var _hasNextPage: Boolean? = null
        // No !! is applied to the cursor, so a missing or null endCursor gives PageInfo a null
        // endCursor without an error.
        var _endCursor: Any? = null
        while(true) {
            when (reader.selectName(FIELD_NAMES)) {
                0 -> _hasNextPage = BooleanAdapter.fromJson(reader, customScalarAdapters)
                // The cursor is read as an untyped value, so its type at runtime depends on the
                // JSON.
                1 -> _endCursor = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return ContactsForIresAgentIdQuery.PageInfo(
            hasNextPage = _hasNextPage!!,
            endCursor = _endCursor
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
            value: ContactsForIresAgentIdQuery.PageInfo) {
        writer.name("hasNextPage")
        BooleanAdapter.toJson(writer, customScalarAdapters, value.hasNextPage)
        writer.name("endCursor")
        // endCursor is written back as the same untyped value that was read.
        NullableAnyAdapter.toJson(writer, customScalarAdapters, value.endCursor)
    }

    /**
     * The position of each name is the index selectName returns: 0 for "hasNextPage" and 1 for
     * "endCursor".
     */
    private val FIELD_NAMES = listOf("hasNextPage", "endCursor")
}
