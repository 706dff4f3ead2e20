/*
 * Reads and writes the top-level data of the contacts-for-agent query. That data holds a single
 * agent field, which ContactsConnectionAdapter parses.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.ContactsForAgentIdQuery.Agent
import com.aldevex.ContactsForAgentIdQuery.Data

object AgentAdapter : Adapter<Data> {
  private val RESPONSE_NAMES: List<String> = listOf("agent")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Data {
    var agent: Agent? = null
    loop@ while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // Buffering with obj(true) is needed because ContactsConnectionAdapter rewinds the reader
        // to parse its fragment fields a second time. A JSON null agent gives a null property.
        0 -> agent = ContactsConnectionAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }
    return Data(
      agent = agent
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: Data,
  ) {
    writer.name("agent")
    ContactsConnectionAdapter.obj(true).nullable().toJson(writer, customScalarAdapters, value.agent)
  }
}
