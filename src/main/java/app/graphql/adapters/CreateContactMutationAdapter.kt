/*
 * Reads and writes the top-level data of the create-contact mutation. Its single nullable
 * createContact field is handled by IresCreateContactPayloadAdapter.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.CreateContactForIresMutation.CreateContact
import com.aldevex.CreateContactForIresMutation.Data

object CreateContactMutationAdapter : Adapter<Data> {
  private val RESPONSE_NAMES: List<String> = listOf("createContact")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Data {
    var createContact: CreateContact? = null
    loop@ while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // Wrapped in obj() without buffering. A JSON null or a missing key leaves createContact
        // null.
        0 -> createContact = IresCreateContactPayloadAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }
    return Data(
      createContact = createContact
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: Data,
  ) {
    writer.name("createContact")
    IresCreateContactPayloadAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.createContact)
  }
}
