/*
 * Parses an agent that carries both its own fields and a shared agent fragment by making two
 * passes over the same buffered object. The first pass collects __typename and contacts and skips
 * the fragment's keys. After the rewind, ShortAgentAdapter reads the same object for its own keys.
 * Callers therefore wrap this adapter in obj(true), as AgentAdapter does, so the reader can
 * rewind.
 */
package app.graphql.adapters

import app.agent.ShortAgentAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.aldevex.ContactsForAgentIdQuery.Agent
import com.aldevex.ContactsForAgentIdQuery.Contacts

object ContactsConnectionAdapter : Adapter<Agent> {
  private val RESPONSE_NAMES: List<String> = listOf("__typename", "contacts")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Agent {
    var typename: String? = null
    var contacts: Contacts? = null
    loop@ while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> contacts = ConnectionPageAdapter.obj().fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }
    // The fragment fields are read again from the start of the same object
    reader.rewind()
    val shortAgent = ShortAgentAdapter.fromJson(reader, customScalarAdapters)
    return Agent(
      __typename = typename!!,
      contacts = contacts!!,
      shortAgent = shortAgent
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: Agent,
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    writer.name("contacts")
    ConnectionPageAdapter.obj().toJson(writer, customScalarAdapters, value.contacts)
    // The fragment fields are written into the same object after contacts, with no name of their
    // own, so the output is one flat object.
    ShortAgentAdapter.toJson(writer, customScalarAdapters, value.shortAgent)
  }
}
