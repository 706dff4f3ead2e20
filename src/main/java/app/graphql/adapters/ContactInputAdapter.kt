/*
 * Serializes the contactId variable of the contact detail query. It only writes: fromJson always
 * throws, because this type is never read from a response.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.aldevex.DetailForContactIdQuery

object ContactInputAdapter : Adapter<DetailForContactIdQuery> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): DetailForContactIdQuery {
      throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: DetailForContactIdQuery,
  ) {
    writer.name("contactId")
    // StringAdapter is non-nullable, so contactId is always written as a plain string and never as
    // null.
    StringAdapter.toJson(writer, customScalarAdapters, value.contactId)
  }
}
