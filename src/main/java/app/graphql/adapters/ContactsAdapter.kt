/*
 * Reads and writes the Contacts object of ContactFromLeadForMatrixAgentIdQuery. Its one optional
 * "list" field is an array of optional entries, and AgentTypedDataAdapter decodes each entry.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.ContactFromLeadForMatrixAgentIdQuery

object ContactsAdapter : com.apollographql.apollo3.api.Adapter<ContactFromLeadForMatrixAgentIdQuery.Contacts> {
  val RESPONSE_NAMES: List<String> = listOf("list")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      ContactFromLeadForMatrixAgentIdQuery.Contacts {
    var list: List<ContactFromLeadForMatrixAgentIdQuery.List?>? = null
    while(true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // The wrappers apply from the inside out: buffered object, nullable entry, list, nullable
        // list. "list": null gives null, and [null, {...}] gives two entries with the first one
        // null. Buffering keeps each entry in memory so its adapter can rewind within it.
        0 -> list =
            AgentTypedDataAdapter.obj(true).nullable().list().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return ContactFromLeadForMatrixAgentIdQuery.Contacts(
      list = list
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: ContactFromLeadForMatrixAgentIdQuery.Contacts
  ) {
    // This uses the same wrapper chain as reading, so a null list is written as JSON null.
    writer.name("list")
    AgentTypedDataAdapter.obj(true).nullable().list().nullable()
        .toJson(writer, customScalarAdapters, value.list)
  }
}
