/*
 * Turns a push-notification input into the fields of a JSON object for a GraphQL request, and
 * fromJson always throws. None of its six fields is required. Each is written only when
 * Optional.Present, so an input with every field absent writes no fields. Strings go through
 * NullableStringAdapter, and target goes through PushNotificationTargetAdapter.
 */
package app.graphql.input

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.present
import input.PushNotificationInput

// Write-only adapter: only fields that are present get written.
internal object PushNotificationInputAdapter : Adapter<PushNotificationInput> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      PushNotificationInput = throw IllegalStateException("Input type used in output position")

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: PushNotificationInput,
  ) {
    if (value.accountId is Optional.Present) {
      writer.name("accountId")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.accountId)
    }
    // data is sent as a single nullable string, not as an object, so any structured content must
    // already be a string.
    if (value.data is Optional.Present) {
      writer.name("data")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.data)
    }
    if (value.environment is Optional.Present) {
      writer.name("environment")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.environment)
    }
    if (value.target is Optional.Present) {
      writer.name("target")
      // nullable() lets Present(null) write a JSON null. Otherwise PushNotificationTargetAdapter
      // writes the enum's rawValue as a string.
      PushNotificationTargetAdapter.nullable().present().toJson(writer,
          customScalarAdapters, value.target)
    }
    if (value.text is Optional.Present) {
      writer.name("text")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.text)
    }
    if (value.title is Optional.Present) {
      writer.name("title")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.title)
    }
  }
}
