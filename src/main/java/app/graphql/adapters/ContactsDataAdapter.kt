/*
 * Converts ContactsForIresAgentIdQuery.Agent, which combines three parts: __typename, a required
 * contacts object read by PageResultAdapter, and fragment fields read by ShortAgentAdapter.
 * fromJson first collects the two named fields, then rewinds so ShortAgentAdapter scans the same
 * object. toJson writes __typename, then contacts, then the fragment fields, all into one object.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.aldevex.ContactsForIresAgentIdQuery
import app.agent.ShortAgentAdapter

object ContactsDataAdapter : Adapter<ContactsForIresAgentIdQuery.Agent> {
    private val FIELD_NAMES: kotlin.collections.List<String> = listOf(
        "__typename",
        "contacts"
    )
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ContactsForIresAgentIdQuery.Agent {
        var typename: String? = null
        var contacts: ContactsForIresAgentIdQuery.Contacts? = null
        while (true) {
            when (reader.selectName(FIELD_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                // contacts is read through obj() without nullable(), unlike the single-field data
                // adapters here, so this field is handled as a required nested object.
                1 -> contacts = PageResultAdapter.obj().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // Read the same object again for the fragment fields
        reader.rewind()
        val shortAgent =
                ShortAgentAdapter.fromJson(reader, customScalarAdapters)
        // Both !! checks make __typename and contacts mandatory; if either key is missing, the
        // call throws before any Agent is returned.
        return ContactsForIresAgentIdQuery.Agent(
                __typename = typename!!,
                contacts = contacts!!,
                shortAgent = shortAgent
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ContactsForIresAgentIdQuery.Agent) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        writer.name("contacts")
        PageResultAdapter.obj().toJson(writer, customScalarAdapters, value.contacts)
        ShortAgentAdapter.toJson(writer, customScalarAdapters, value.shortAgent)
    }
}
