/*
 * Maps the top-level data of the contacts query, whose one field agent holds the contacts page.
 * Both directions pass agent through ContactsPageAdapter wrapped by obj(true), Apollo's buffered
 * object wrapper that reads the nested object into memory so the page adapter can rewind over it.
 * nullable() maps a JSON null to a null agent.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.ContactsForParagonAgentIdQuery

/**
 * Adapter for ContactsForParagonAgentIdQuery.ParagonQueryData
 *
 */
object ParagonQueryDataAdapter : Adapter<ContactsForParagonAgentIdQuery.ParagonQueryData> {
  /**
   * The only name is at index 0, which matches the single branch below.
   */
  private val RESPONSE_NAMES = listOf("agent")
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ContactsForParagonAgentIdQuery.ParagonQueryData {
    // Left null when the key is missing, and the data is still built without error.
    var agent: ContactsForParagonAgentIdQuery.ParagonAgent? = null
    loop@while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // obj(true) passes the reader unchanged, which the inner adapter needs if it rewinds the
        // object.
        0 -> agent = ContactsPageAdapter
            .obj(true)
            .nullable()
            .fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }
    // An absent or null agent gives a result whose agent is null.
    return ContactsForParagonAgentIdQuery.ParagonQueryData(
        agent = agent
    )
  }

  /**
   * The caller opens the data object; this only adds the agent key and its value.
   */
  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: ContactsForParagonAgentIdQuery.ParagonQueryData) {
    writer.name("agent")
    ContactsPageAdapter
        .obj(true)
        .nullable()
        .toJson(writer, customScalarAdapters, value.agent)
  }
}
