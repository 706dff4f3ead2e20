/*
 * Reads and writes the contacts page of ContactsForMatrixAgentIdQuery. It holds a required
 * pageInfo object, decoded by MatrixPageInfoAdapter, and an optional list of optional entries,
 * decoded by NodeDataAdapter.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.ContactsForMatrixAgentIdQuery

object MatrixContactsAdapter : com.apollographql.apollo3.api.Adapter<ContactsForMatrixAgentIdQuery.MatrixContacts> {
  /**
   * pageInfo is index 0 and list is index 1 in selectName results.
   */
  val RESPONSE_NAMES: List<String> = listOf("pageInfo", "list")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      ContactsForMatrixAgentIdQuery.MatrixContacts {
    var pageInfo: ContactsForMatrixAgentIdQuery.MatrixPageInfo? = null
    var list: List<ContactsForMatrixAgentIdQuery.MatrixContactEdge?>? = null
    while(true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> pageInfo = MatrixPageInfoAdapter.obj().fromJson(reader, customScalarAdapters)
        // Each entry sits in a buffered object so NodeDataAdapter can rewind within it. "list":
        // null gives null, and [null, {...}] gives a two-element list whose first element is null.
        1 -> list = NodeDataAdapter.obj(true).nullable().list().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // If "pageInfo" is absent, pageInfo!! throws, while a missing "list" just stays null.
    return ContactsForMatrixAgentIdQuery.MatrixContacts(
      pageInfo = pageInfo!!,
      list = list
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: ContactsForMatrixAgentIdQuery.MatrixContacts
  ) {
    writer.name("pageInfo")
    MatrixPageInfoAdapter.obj().toJson(writer, customScalarAdapters,
        value.pageInfo)
    writer.name("list")
    // Writing mirrors reading, so a null list becomes JSON null and null entries stay null.
    NodeDataAdapter.obj(true).nullable().list().nullable()
        .toJson(writer, customScalarAdapters, value.list)
  }
}
