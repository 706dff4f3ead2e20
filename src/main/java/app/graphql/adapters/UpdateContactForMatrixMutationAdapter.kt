/*
 * Converts the Data of UpdateContactForMatrixMutation to and from JSON. Its single "updateContact"
 * field may be null and is handed to SyncContactDataAdapter.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.UpdateContactForMatrixMutation

object UpdateContactForMatrixMutationAdapter :
    com.apollographql.apollo3.api.Adapter<UpdateContactForMatrixMutation.Data> {
  /**
   * "updateContact" maps to selectName index 0.
   */
  val RESPONSE_NAMES: List<String> = listOf("updateContact")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      UpdateContactForMatrixMutation.Data {
    var updateContact: UpdateContactForMatrixMutation.UpdateContact? = null
    // The loop stops on any index other than 0. If "updateContact" is missing or JSON null, the
    // result is Data(updateContact = null), and a duplicate key keeps the last value.
    while(true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> updateContact =
            SyncContactDataAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return UpdateContactForMatrixMutation.Data(
      updateContact = updateContact
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: UpdateContactForMatrixMutation.Data
  ) {
    writer.name("updateContact")
    // The nullable() wrapper writes JSON null when updateContact is null; the object braces come
    // from the caller.
    SyncContactDataAdapter.obj().nullable()
        .toJson(writer, customScalarAdapters, value.updateContact)
  }
}
