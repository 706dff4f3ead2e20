package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.Adapters
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.ContactsForAgentIdQuery
import t2.f_2

/**
 * Paging state for the contacts-for-agent query.
 */
object PageInfoAdapter : Adapter<ContactsForAgentIdQuery.PageInfo> {
    private val RESPONSE_NAMES = listOf("hasNextPage", "endCursor")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ContactsForAgentIdQuery.PageInfo {
        // Required: if the response omits hasNextPage, the !! in the constructor throws.
        var hasNextPage: Boolean? = null
        // Untyped and nullable; it is passed through as read.
        var endCursor: Any? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> hasNextPage = Adapters.f.fromJson(reader, customScalarAdapters)
                1 -> endCursor = Adapters.m.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return ContactsForAgentIdQuery.PageInfo(
                hasNextPage = hasNextPage!!,
                endCursor = endCursor)
    }

    override fun toJson(writer: f_2, customScalarAdapters: CustomScalarAdapters, value: ContactsForAgentIdQuery.PageInfo) {
        // Both fields are written unconditionally, even when endCursor is null.
        writer.m0("hasNextPage")
        Adapters.f.toJson(writer, customScalarAdapters, value.hasNextPage)
        writer.m0("endCursor")
        Adapters.m.toJson(writer, customScalarAdapters, value.endCursor)
    }
}
