/*
 * Converts a ContactListItem to and from JSON. Reading first picks up __typename, then rewinds and
 * lets ContactAdapter read the same object into agentContact. Writing emits __typename and then
 * passes the same writer to ContactAdapter.
 */
package app.graphql.adapters

import app.agent.ContactAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.ContactFromLeadQuery
import com.apollographql.apollo3.api.json.JsonWriter

object AgentSummaryAdapter: Adapter<ContactFromLeadQuery.ContactListItem> {

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ContactFromLeadQuery.ContactListItem {
        var typename: String? = null
        while (true) {
            // selectName matches the next key against RESPONSE_NAMES. Index 0 means __typename,
            // and any other result ends the loop.
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // Rewinding puts the reader back at the start of this object, so ContactAdapter starts
        // again from its first field.
        reader.rewind()
        val agentContact = ContactAdapter.fromJson(reader, customScalarAdapters)
        // typename!! throws if the loop ended before __typename was read.
        return ContactFromLeadQuery.ContactListItem(
                __typename = typename!!,
                agentContact = agentContact
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ContactFromLeadQuery.ContactListItem) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        ContactAdapter.toJson(writer, customScalarAdapters, value.agentContact)
    }

    private val RESPONSE_NAMES: List<String> = listOf("__typename")
}
