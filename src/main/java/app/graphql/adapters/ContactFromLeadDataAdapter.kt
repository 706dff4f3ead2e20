/*
 * Converts the root data of ContactFromLeadQuery. fromJson matches keys against RESPONSE_NAMES and
 * passes the "agent" value to ContactFromLeadAgentAdapter inside an obj() wrapper, which handles
 * the surrounding braces. toJson mirrors this.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.ContactFromLeadQuery
import com.apollographql.apollo3.api.json.JsonWriter

object ContactFromLeadDataAdapter : Adapter<ContactFromLeadQuery.Data> {

    /**
     * selectName returns the position in this list, so index 0 in the when below means "agent".
     */
    private val RESPONSE_NAMES = listOf("agent")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ContactFromLeadQuery.Data {
        // Stays null when the response has no "agent" key, so Data is built with a null agent
        // rather than failing.
        var agent: ContactFromLeadQuery.Agent? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // An agent value of null in the response is accepted and gives Data with a null
                // agent.
                0 -> agent = ContactFromLeadAgentAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return ContactFromLeadQuery.Data(
            agent
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ContactFromLeadQuery.Data) {
        writer.name("agent")
        // The agent is written as a nested object, or as null when there is no agent.
        ContactFromLeadAgentAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.agent)
    }
}
