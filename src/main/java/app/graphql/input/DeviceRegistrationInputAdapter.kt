/*
 * Turns a notification-token input into the fields of a JSON object for a GraphQL request, and
 * fromJson always throws. deviceId, environment, platform, supportedNotificationTypes and token
 * are written on every call. accountId, customerId and timezone appear only when Optional.Present.
 * Fields go out in the order of the code, with timezone placed between the required ones.
 */
package app.graphql.input

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.present
import input.NotificationTokenInput

// Write-only adapter: optional fields are written only when present, required ones always.
internal object DeviceRegistrationInputAdapter : Adapter<NotificationTokenInput> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      NotificationTokenInput = throw IllegalStateException("Input type used in output position")

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: NotificationTokenInput,
  ) {
    if (value.accountId is Optional.Present) {
      writer.name("accountId")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.accountId)
    }
    if (value.customerId is Optional.Present) {
      writer.name("customerId")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.customerId)
    }
    writer.name("deviceId")
    StringAdapter.toJson(writer, customScalarAdapters, value.deviceId)
    writer.name("environment")
    StringAdapter.toJson(writer, customScalarAdapters, value.environment)
    writer.name("platform")
    StringAdapter.toJson(writer, customScalarAdapters, value.platform)
    writer.name("supportedNotificationTypes")
    // The list has no nullable() or present() step, so it is always written as an array, and only
    // its entries may be null.
    NullableStringAdapter.list().toJson(writer,
        customScalarAdapters, value.supportedNotificationTypes)
    // Checked among the required fields, so an absent timezone just leaves nothing between
    // supportedNotificationTypes and token.
    if (value.timezone is Optional.Present) {
      writer.name("timezone")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.timezone)
    }
    writer.name("token")
    StringAdapter.toJson(writer, customScalarAdapters, value.token)
  }
}
