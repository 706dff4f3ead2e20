/*
 * Decodes an agent of ContactsForMatrixAgentIdQuery in two passes over one JSON object. The first
 * pass reads its own fields, __typename and contacts. After a rewind, ShortAgentAdapter reads the
 * fragment fields. Writing puts both sets of fields into that same single object. The rewind needs
 * a buffered reader, which MatrixQueryDataAdapter supplies through obj(true).
 */
package app.graphql.adapters

import app.agent.ShortAgentAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.aldevex.ContactsForMatrixAgentIdQuery

object MatrixAgentAdapter : com.apollographql.apollo3.api.Adapter<ContactsForMatrixAgentIdQuery.MatrixAgent> {
  val RESPONSE_NAMES: List<String> = listOf("__typename", "contacts")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      ContactsForMatrixAgentIdQuery.MatrixAgent {
    var __typename: String? = null
    var contacts: ContactsForMatrixAgentIdQuery.MatrixContacts? = null
    // This pass reads names up to the end of the object. Without the rewind below,
    // ShortAgentAdapter would find nothing left to read.
    while(true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> contacts = MatrixContactsAdapter.obj().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // The fragment fields are read from the start of the same object
    reader.rewind()
    val shortAgent = ShortAgentAdapter.fromJson(reader, customScalarAdapters)
    // If __typename or contacts never appeared, !! throws a NullPointerException.
    return ContactsForMatrixAgentIdQuery.MatrixAgent(
      typename = __typename!!,
      contacts = contacts!!,
      shortAgent = shortAgent
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: ContactsForMatrixAgentIdQuery.MatrixAgent
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.typename)
    writer.name("contacts")
    MatrixContactsAdapter.obj().toJson(writer, customScalarAdapters,
        value.contacts)
    // The fragment fields follow contacts directly in the same object, without a name of their
    // own.
    ShortAgentAdapter.toJson(
      writer,
      customScalarAdapters,
      value.shortAgent
    )
  }
}
