/*
 * Reads and writes the agent object of ContactFromLeadQuery, whose only field is a required
 * contacts object delegated to ContactFromLeadContactsAdapter.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.obj
import com.aldevex.ContactFromLeadQuery
import com.apollographql.apollo3.api.json.JsonWriter

object ContactFromLeadAgentAdapter : Adapter<ContactFromLeadQuery.Agent> {

    private val RESPONSE_NAMES = listOf("contacts")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ContactFromLeadQuery.Agent {
        var contacts: ContactFromLeadQuery.Contacts? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // selectName returns the index in RESPONSE_NAMES. Any unknown name or the end of
                // the object ends the loop.
                0 -> contacts = ContactFromLeadContactsAdapter.obj().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // contacts is required, so if the "contacts" key never appeared, the !! throws a
        // NullPointerException instead of building an Agent.
        return ContactFromLeadQuery.Agent(
            contacts!!
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ContactFromLeadQuery.Agent) {
        // Only the key and value are written here. The braces of this agent object come from the
        // obj() wrapper that ContactFromLeadDataAdapter puts around this adapter.
        writer.name("contacts")
        // The nested object is written through obj(), which opens and closes its own JSON object.
        ContactFromLeadContactsAdapter.obj().toJson(writer, customScalarAdapters, value.contacts)
    }
}
