/*
 * Turns the `createContacts` response object into CreateContactsMutation.Data and back. The nested
 * payload goes to CreateContactsPayloadAdapter, wrapped so it is framed as an object and may be
 * JSON null.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.CreateContactsMutation

/**
 * Adapter for CreateContactsMutation.Data
 *
 */
object CreateContactsAdapter : Adapter<CreateContactsMutation.Data> {
  /**
   * selectName returns positions in this list, so branch 0 below must stay paired with
   * "createContacts".
   */
  private val RESPONSE_NAMES = listOf("createContacts")
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreateContactsMutation.Data {
    var createContacts: CreateContactsMutation.CreateContacts? = null
    loop@while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // A JSON null yields null, and the field also stays null when the key never appears.
        0 -> createContacts = CreateContactsPayloadAdapter
            .obj()
            .nullable()
            .fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }
    return CreateContactsMutation.Data(
        createContacts = createContacts
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: CreateContactsMutation.Data) {
    writer.name("createContacts")
    // The name is always written first, so a null payload comes out as an explicit JSON null
    // rather than being left out.
    CreateContactsPayloadAdapter
        .obj()
        .nullable()
        .toJson(writer, customScalarAdapters, value.createContacts)
  }
}
