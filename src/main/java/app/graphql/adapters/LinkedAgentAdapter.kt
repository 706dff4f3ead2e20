/*
 * Reads one ContactsForAgentIdQuery.ContactListItem in two passes: it first pulls __typename, then
 * rewinds so ContactAdapter can read the agentContact fragment from the same object. toJson writes
 * both parts flat into a single object.
 */
package app.graphql.adapters

import app.agent.ContactAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.ContactsForAgentIdQuery
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.StringAdapter

object LinkedAgentAdapter : Adapter<ContactsForAgentIdQuery.ContactListItem> {
    private val RESPONSE_NAMES = listOf("__typename")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ContactsForAgentIdQuery.ContactListItem {
        var typename: String? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // Other names are skipped; selectName returning -1 at the object's end breaks the
                // loop.
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // rewind only works on a buffered reader, so this adapter has to be read through obj(true)
        // or an equivalent buffered wrapper.
        reader.rewind()
        val agentContact = ContactAdapter.fromJson(reader, customScalarAdapters)
        // A missing __typename makes typename!! throw, while the agentContact content depends
        // entirely on ContactAdapter.
        return ContactsForAgentIdQuery.ContactListItem(
                __typename = typename!!,
                agentContact = agentContact)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ContactsForAgentIdQuery.ContactListItem) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        // ContactAdapter adds its fields after __typename in the same object.
        ContactAdapter.toJson(writer, customScalarAdapters, value.agentContact)
    }
}
