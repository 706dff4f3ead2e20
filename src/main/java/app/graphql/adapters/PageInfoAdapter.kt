/*
 * Converts the pagination info of ContactsForAgentIdQuery. It has a required hasNextPage flag and
 * an endCursor that is kept as an untyped value rather than a fixed scalar type.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.ContactsForAgentIdQuery
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.NullableAnyAdapter

object PageInfoAdapter : Adapter<ContactsForAgentIdQuery.PageInfo> {
    private val RESPONSE_NAMES = listOf("hasNextPage", "endCursor")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ContactsForAgentIdQuery.PageInfo {
        var hasNextPage: Boolean? = null
        // NullableAnyAdapter accepts any JSON value, so endCursor may become a String, number,
        // Boolean, Map, List or null, depending on what the server sends.
        var endCursor: Any? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> hasNextPage = BooleanAdapter.fromJson(reader, customScalarAdapters)
                // Names other than the two listed are skipped, and the loop ends when the object
                // does.
                1 -> endCursor = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // hasNextPage!! throws if the flag is absent. For example, {"hasNextPage": false} yields
        // PageInfo(hasNextPage = false, endCursor = null).
        return ContactsForAgentIdQuery.PageInfo(
                hasNextPage = hasNextPage!!,
                endCursor = endCursor)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ContactsForAgentIdQuery.PageInfo) {
        writer.name("hasNextPage")
        BooleanAdapter.toJson(writer, customScalarAdapters, value.hasNextPage)
        writer.name("endCursor")
        // endCursor is written back in whatever JSON shape it holds, including null.
        NullableAnyAdapter.toJson(writer, customScalarAdapters, value.endCursor)
    }
}
