/*
 * Converts the root data of ContactsForIresAgentIdQuery, whose single agent field is handled by
 * ContactsDataAdapter. fromJson matches keys with selectName and reads the agent through a
 * buffered, nullable wrapper. toJson writes the same key through the same wrapper.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.ContactsForIresAgentIdQuery
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.nullable

/**
 * Top-level Data adapter for ContactsForIresAgentIdQuery.
 */
object IresContactsDataAdapter : Adapter<ContactsForIresAgentIdQuery.Data> {
    private val RESPONSE_NAMES = listOf("agent")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ContactsForIresAgentIdQuery.Data {
        // Null until "agent" is selected. A JSON null from the server also leaves it null, through
        // nullable().
        var agent: ContactsForIresAgentIdQuery.Agent? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // This is buffered (true) because ContactsDataAdapter reads fragment fields from
                // the same object.
                0 -> agent = ContactsDataAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // A missing "agent" field yields Data with a null agent instead of an error.
        return ContactsForIresAgentIdQuery.Data(agent)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ContactsForIresAgentIdQuery.Data) {
        // This writes the same shape that fromJson reads.
        writer.name("agent")
        // A null agent is written as "agent":null, so the key is present even when there is no
        // agent.
        ContactsDataAdapter.obj(true).nullable().toJson(writer, customScalarAdapters, value.agent)
    }
}
