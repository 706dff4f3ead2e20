package app.graphql.input

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.aldevex.type.AccountMergeRequestStatus

// Reads and writes the enum as its raw string value.
internal object AccountMergeRequestStatusAdapter : Adapter<AccountMergeRequestStatus> {
  /**
   * Fails on a JSON null because of the non-null assertion; unknown strings go to fromRawValue
   * rather than throwing here.
   */
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AccountMergeRequestStatus =
      AccountMergeRequestStatus.fromRawValue(reader.nextString()!!)

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: AccountMergeRequestStatus) {
    // Writes rawValue, not the Kotlin constant name, so the wire string matches the schema value.
    writer.value(value.rawValue)
  }
}
