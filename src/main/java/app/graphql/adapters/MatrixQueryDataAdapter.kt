/*
 * Converts the Data of ContactsForMatrixAgentIdQuery to and from JSON through its single "agent"
 * field. A null agent is read and written as JSON null.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.ContactsForMatrixAgentIdQuery

object MatrixQueryDataAdapter :
    com.apollographql.apollo3.api.Adapter<ContactsForMatrixAgentIdQuery.MatrixQueryData> {
  val RESPONSE_NAMES: List<String> = listOf("agent")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      ContactsForMatrixAgentIdQuery.MatrixQueryData {
    var agent: ContactsForMatrixAgentIdQuery.MatrixAgent? = null
    // Any index other than 0 ends the loop. A repeated key keeps the last value, and a missing key
    // leaves agent null.
    while(true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // obj(true) buffers the agent object. MatrixAgentAdapter needs this because it rewinds to
        // read its fragment fields a second time.
        0 -> agent =
            MatrixAgentAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return ContactsForMatrixAgentIdQuery.MatrixQueryData(
      agent = agent
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: ContactsForMatrixAgentIdQuery.MatrixQueryData
  ) {
    // Only the name and value go out here; the caller's wrapper adds the braces.
    writer.name("agent")
    MatrixAgentAdapter.obj(true).nullable().toJson(writer, customScalarAdapters, value.agent)
  }
}
