/*
 * Reads and writes a PossibleLinkedAgent, which pairs its __typename with fragment fields handled
 * by AgentLinkInfoAdapter. fromJson collects __typename first and then hands the same object to
 * the fragment adapter, so the reader passed in must support rewind. toJson writes __typename and
 * the fragment fields into one JSON object.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.aldevex.AgentPossibleLinksQuery
import app.agent.AgentLinkInfoAdapter

object AgentFragmentAdapter : Adapter<AgentPossibleLinksQuery.PossibleLinkedAgent> {
    private val FIELD_NAMES: kotlin.collections.List<String> = listOf("__typename")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AgentPossibleLinksQuery.PossibleLinkedAgent {
        var typename: String? = null
        while (true) {
            when (reader.selectName(FIELD_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // Read the same object again for the fragment fields
        reader.rewind()
        val agentLinkInfo =
                AgentLinkInfoAdapter.fromJson(reader, customScalarAdapters)
        // typename!! throws if the object had no __typename key, so a response missing it fails
        // here instead of producing a partial value.
        return AgentPossibleLinksQuery.PossibleLinkedAgent(
                __typename = typename!!,
                agentLinkInfo = agentLinkInfo
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AgentPossibleLinksQuery.PossibleLinkedAgent) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        AgentLinkInfoAdapter.toJson(writer, customScalarAdapters, value.agentLinkInfo)
    }
}
