/*
 * Converts one list entry between JSON and a typed value made of its type name plus a contact
 * fragment held in the same JSON object. Reading scans the object for the name, rewinds, and lets
 * ContactAdapter parse the whole object again; writing emits the name and then the fragment fields
 * into one object.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import app.agent.AgentContact
import app.agent.ContactAdapter
import com.aldevex.ContactFromLeadForMatrixAgentIdQuery

object AgentTypedDataAdapter : Adapter<ContactFromLeadForMatrixAgentIdQuery.List> {
    private val RESPONSE_NAMES = listOf("__typename")
    const val STABLE_FLAGS = 8
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ContactFromLeadForMatrixAgentIdQuery.List {
        var typename: String? = null
        while (true) when (reader.selectName(RESPONSE_NAMES)) {
            0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
            else -> break
        }
        // Read the same object again for the fragment fields
        reader.rewind()
        // Needs a reader that can rewind, such as one buffered by obj(true); after the rewind
        // ContactAdapter sees every field of the object, __typename included.
        val agentContact: AgentContact = ContactAdapter.fromJson(reader, customScalarAdapters)
        // A missing __typename throws NullPointerException here.
        return ContactFromLeadForMatrixAgentIdQuery.List(typename!!, agentContact)
    }
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ContactFromLeadForMatrixAgentIdQuery.List) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        ContactAdapter.toJson(writer, customScalarAdapters, value.agentContact)
    }
}
