/*
 * Reads and writes one ContactListItem of a ContactsForIresAgentIdQuery response: its __typename
 * plus the fields ContactAdapter handles, all in one JSON object. fromJson passes over that object
 * twice, so the reader must support rewind(); PageResultAdapter supplies this by wrapping this
 * adapter in obj(true).
 */
package app.graphql.adapters

import app.agent.ContactAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.ContactsForIresAgentIdQuery.ContactListItem
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.obj

object AgentInfoAdapter : Adapter<ContactListItem> {
    private val RESPONSE_NAMES = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ContactListItem {
        // Only __typename is picked out in the first pass, and the loop stops at the first
        // selectName result other than 0. A missing __typename makes typename!! below throw a
        // NullPointerException.
        var typename: String? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // the fragment fields are read from the same object
        reader.rewind()
        // This comes after reader.rewind(), so ContactAdapter sees the object's fields again.
        val agentContact = ContactAdapter.fromJson(reader, customScalarAdapters)
        return ContactListItem(
            __typename = typename!!,
            agentContact
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ContactListItem) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        // Called without obj(), so whatever ContactAdapter writes lands in the object already
        // open, right after __typename.
        ContactAdapter.toJson(writer, customScalarAdapters, value.agentContact)
    }
}
