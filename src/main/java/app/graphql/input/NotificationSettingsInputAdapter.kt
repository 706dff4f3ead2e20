/*
 * Turns a notification-preference input into the fields of a JSON object for a GraphQL request,
 * and fromJson always throws. enabled is written on every call. accountId, notificationType and
 * notificationTypes are written only when Optional.Present, in that order.
 */
package app.graphql.input

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.present
import input.NotificationPreferenceInput

// Write-only adapter: optional fields are written only when present, enabled always.
internal object NotificationSettingsInputAdapter : Adapter<NotificationPreferenceInput> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      NotificationPreferenceInput = throw IllegalStateException("Input type used in output position")

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: NotificationPreferenceInput,
  ) {
    if (value.accountId is Optional.Present) {
      writer.name("accountId")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.accountId)
    }
    writer.name("enabled")
    // BooleanAdapter takes a non-null Boolean, so enabled can never be sent as null.
    BooleanAdapter.toJson(writer, customScalarAdapters, value.enabled)
    if (value.notificationType is Optional.Present) {
      writer.name("notificationType")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.notificationType)
    }
    if (value.notificationTypes is Optional.Present) {
      writer.name("notificationTypes")
      // present() unwraps the Optional, nullable() allows the whole list to be null, and list()
      // writes an array of nullable strings. Present(null) thus writes notificationTypes: null,
      // while Present(listOf("a")) writes ["a"].
      NullableStringAdapter.list().nullable().present().toJson(writer,
          customScalarAdapters, value.notificationTypes)
    }
  }
}
