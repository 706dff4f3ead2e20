/*
 * Converts the response of ContactFromLeadForMatrixAgentIdQuery into its Data object and back. It
 * handles only the top-level "agent" field and passes the agent object to
 * MatrixContactFromLeadAgentAdapter, wrapped by obj() and nullable().
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.ContactFromLeadForMatrixAgentIdQuery

object ContactFromLeadForMatrixAgentIdQueryAdapter :
    com.apollographql.apollo3.api.Adapter<ContactFromLeadForMatrixAgentIdQuery.Data> {
  /**
   * The position in this list is the index selectName returns, so "agent" matches 0.
   */
  val RESPONSE_NAMES: List<String> = listOf("agent")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      ContactFromLeadForMatrixAgentIdQuery.Data {
    var agent: ContactFromLeadForMatrixAgentIdQuery.Agent? = null
    // Any result other than 0 ends the loop. A repeated "agent" key overwrites the earlier value,
    // and a missing key leaves agent null, so both {} and {"agent": null} give Data(agent = null).
    while(true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // A JSON null for "agent" gives a null agent, while MatrixContactFromLeadAgentAdapter still requires
        // "contacts" whenever an agent is present.
        0 -> agent =
            MatrixContactFromLeadAgentAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return ContactFromLeadForMatrixAgentIdQuery.Data(
      agent = agent
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: ContactFromLeadForMatrixAgentIdQuery.Data
  ) {
    // Only the name/value pair is written here; the object braces come from whatever wraps this
    // adapter.
    writer.name("agent")
    MatrixContactFromLeadAgentAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.agent)
  }
}
