/*
 * Converts the response data of AgentPossibleLinksQuery between JSON and its Data class. That data
 * holds a single nullable agent field, and AccountAgentsAdapter reads and writes the body of that
 * object in both directions.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.AgentPossibleLinksQuery

object AgentDataAdapter : Adapter<AgentPossibleLinksQuery.Data> {
    private val FIELD_NAMES: kotlin.collections.List<String> = listOf("agent")
    /**
     * Reads keys until selectName returns an index other than 0. If the agent key never appears or
     * holds JSON null, Data is built with agent = null.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AgentPossibleLinksQuery.Data {
        var agent: AgentPossibleLinksQuery.Agent? = null
        while (true) {
            when (reader.selectName(FIELD_NAMES)) {
                0 -> agent = AccountAgentsAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return AgentPossibleLinksQuery.Data(
            agent = agent
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AgentPossibleLinksQuery.Data) {
        writer.name("agent")
        AccountAgentsAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.agent)
    }
}
