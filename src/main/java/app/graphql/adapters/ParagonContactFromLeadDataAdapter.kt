/*
 * Maps the top-level data of the contact-from-lead query, whose single field agent is read and
 * written through ContactsQueryAdapter wrapped for a nested, nullable object. fromJson fills agent
 * while selectName matches it and builds Data once the loop ends.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.ContactFromLeadForParagonAgentIdQuery

/**
 * Reads the top-level data of the contact-from-lead query, where agent may be null.
 */
object ParagonContactFromLeadDataAdapter : Adapter<ContactFromLeadForParagonAgentIdQuery.Data> {
    private val RESPONSE_NAMES = listOf("agent")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ContactFromLeadForParagonAgentIdQuery.Data {
        var agent: ContactFromLeadForParagonAgentIdQuery.Agent? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // A null or unknown agent yields a null agent rather than an error.
                0 -> agent = ContactsQueryAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // If the key is absent the loop ends and agent stays null.
        return ContactFromLeadForParagonAgentIdQuery.Data(
            agent = agent
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ContactFromLeadForParagonAgentIdQuery.Data) {
        writer.name("agent")
        // obj() opens and closes the nested object around ContactsQueryAdapter's fields, and
        // nullable() writes JSON null when agent is null, so the key is always present in the
        // output.
        ContactsQueryAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.agent)
    }
}
