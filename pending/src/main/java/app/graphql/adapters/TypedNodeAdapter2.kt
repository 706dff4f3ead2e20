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
object TypedNodeAdapter2 : Adapter<AgentPossibleLinksQuery.AgentPossibleLinksMergeRequestAgent> {
    private val RESPONSE_NAMES = listOf("__typename")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AgentPossibleLinksQuery.AgentPossibleLinksMergeRequestAgent {
        var typename: String? = null
        // Only index 0 is handled; any other result stops reading names.
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        reader.rewind()
        // The fragment adapter reads from the same reader after the __typename loop.
        val agentLinkInfo = AgentLinkInfoAdapter.read(reader, customScalarAdapters)
        return AgentPossibleLinksQuery.AgentPossibleLinksMergeRequestAgent(
                typename = typename!!,
                agentLinkInfo = agentLinkInfo)
    }

    /**
     * Writes __typename first, then the fragment through the same writer.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AgentPossibleLinksQuery.AgentPossibleLinksMergeRequestAgent) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.typename)
        AgentLinkInfoAdapter.write(writer, customScalarAdapters, value.agentLinkInfo)
    }
}
