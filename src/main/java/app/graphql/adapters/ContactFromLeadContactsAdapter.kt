/*
 * Converts the contacts object of ContactFromLeadQuery, whose single "list" field holds items read
 * and written by AgentSummaryAdapter. Reading and writing wrap the item adapter in the same chain,
 * so the shape toJson produces is the shape fromJson expects.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.ContactFromLeadQuery
import com.apollographql.apollo3.api.json.JsonWriter

object ContactFromLeadContactsAdapter : Adapter<ContactFromLeadQuery.Contacts> {

    private val RESPONSE_NAMES = listOf("list")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ContactFromLeadQuery.Contacts {
        // Null until "list" is read. A missing key and a JSON null both leave it null, and
        // Contacts is built with that null unchanged.
        var list: List<ContactFromLeadQuery.ContactListItem?>? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // Both the list and each of its elements may be null. obj(true) buffers every
                // element so that the element adapter can rewind.
                0 -> list = AgentSummaryAdapter.obj(true).nullable().list().nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // For example, {"list": [null, {...}]} gives a two-entry list whose first entry is null
        // and whose second comes from AgentSummaryAdapter.
        return ContactFromLeadQuery.Contacts(
            list
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ContactFromLeadQuery.Contacts) {
        writer.name("list")
        // Null entries inside the list are written as JSON nulls, so positions are preserved.
        AgentSummaryAdapter.obj(true).nullable().list().nullable().toJson(writer, customScalarAdapters, value.list)
    }
}
