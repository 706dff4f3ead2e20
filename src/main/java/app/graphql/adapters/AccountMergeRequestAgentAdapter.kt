/*
 * Converts a merge-request agent object between JSON and AgentPossibleLinksQuery.Agent1. Reading
 * collects __typename, rewinds, and lets the link-info fragment adapter read the same object from
 * its start. Writing emits __typename and then the fragment's fields into the same open object.
 */
package app.graphql.adapters

import app.agent.AgentLinkInfoAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.AgentPossibleLinksQuery
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.StringAdapter

/**
 * Merge-request agent, built from __typename followed by the agent link info fragment.
 */
object AccountMergeRequestAgentAdapter : Adapter<AgentPossibleLinksQuery.Agent1> {
    /**
     * Index 0 of this list is what selectName returns for __typename.
     */
    private val RESPONSE_NAMES = listOf("__typename")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AgentPossibleLinksQuery.Agent1 {
        var typename: String? = null
        // Only index 0 is handled; any other result stops reading names.
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // Returns the reader to the start of the current object, so the fragment sees the fields
        // the loop passed over.
        reader.rewind()
        // The fragment adapter reads from the same reader after the __typename loop.
        val agentLinkInfo = AgentLinkInfoAdapter.fromJson(reader, customScalarAdapters)
        return AgentPossibleLinksQuery.Agent1(
                __typename = typename!!,
                agentLinkInfo = agentLinkInfo)
    }

    /**
     * Writes __typename first, then the fragment through the same writer.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AgentPossibleLinksQuery.Agent1) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        AgentLinkInfoAdapter.toJson(writer, customScalarAdapters, value.agentLinkInfo)
    }
}
