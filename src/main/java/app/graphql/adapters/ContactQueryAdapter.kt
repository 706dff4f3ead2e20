/*
 * Reads and writes the top-level data of the contact detail query. Its single contact field is
 * handled by ContactEntryAdapter.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.DetailForContactIdQuery.Contact
import com.aldevex.DetailForContactIdQuery.Data

object ContactQueryAdapter : Adapter<Data> {
  private val RESPONSE_NAMES: List<String> = listOf("contact")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Data {
    var contact: Contact? = null
    loop@ while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // obj(true) buffers the contact object so its adapter can read it more than once; a JSON
        // null yields a null contact.
        0 -> contact = ContactEntryAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }
    return Data(
      contact = contact
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: Data,
  ) {
    writer.name("contact")
    ContactEntryAdapter.obj(true).nullable().toJson(writer, customScalarAdapters, value.contact)
  }
}
