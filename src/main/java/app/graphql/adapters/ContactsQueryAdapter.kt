/*
 * Maps the agent object of the lead-contacts query, which holds only a contacts key. In both
 * directions it delegates that nested object to ContactListAdapter.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.aldevex.ContactFromLeadForParagonAgentIdQuery

object ContactsQueryAdapter : Adapter<ContactFromLeadForParagonAgentIdQuery.Agent> {
    private val RESPONSE_NAMES = listOf("contacts")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ContactFromLeadForParagonAgentIdQuery.Agent {
        var contacts: ContactFromLeadForParagonAgentIdQuery.Contacts? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // obj() wraps ContactListAdapter so that the nested object is begun and ended
                // around that adapter's own key loop.
                0 -> contacts = ContactListAdapter.obj().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // contacts is required: if the key is absent, the !! throws NullPointerException, unlike
        // the nullable list inside it.
        return ContactFromLeadForParagonAgentIdQuery.Agent(
        contacts = contacts!!
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ContactFromLeadForParagonAgentIdQuery.Agent) {
        writer.name("contacts")
        // This is written with the same obj() wrapper, producing {"contacts": {"list": ...}}.
        ContactListAdapter.obj().toJson(writer, customScalarAdapters, value.contacts)
    }
}
