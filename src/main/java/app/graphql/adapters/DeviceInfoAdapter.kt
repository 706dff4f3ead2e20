/*
 * Maps one entry of the pushNotification list to PushNotificationMutation.PushNotification and
 * back. It covers five string fields (deviceId, platform, environment, status and error), and each
 * of them may be null. Reading matches keys against RESPONSE_NAMES in whatever order they arrive,
 * while writing emits all five keys in a fixed order. PushNotificationAdapter uses it as the
 * element adapter inside its list.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.aldevex.PushNotificationMutation

/**
 * Adapter for PushNotificationMutation.PushNotification; every field is nullable
 *
 */
object DeviceInfoAdapter : Adapter<PushNotificationMutation.PushNotification> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): PushNotificationMutation.PushNotification {
    var deviceId: String? = null
    var platform: String? = null
    var environment: String? = null
    var status: String? = null
    var error: String? = null
    loop@while (true) {
      // selectName returns the key's position in RESPONSE_NAMES, so branches 0 to 4 must follow
      // that list's order, and a field whose key never appears stays null.
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> deviceId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        1 -> platform = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        2 -> environment = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        3 -> status = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        4 -> error = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }
    return PushNotificationMutation.PushNotification(
        deviceId = deviceId,
        platform = platform,
        environment = environment,
        status = status,
        error = error
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: PushNotificationMutation.PushNotification) {
    // Every key is written, so null fields appear as explicit JSON nulls rather than being
    // dropped.
    writer.name("deviceId")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.deviceId)
    writer.name("platform")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.platform)
    writer.name("environment")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.environment)
    writer.name("status")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.status)
    writer.name("error")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.error)
  }

  /**
   * The list is declared after the methods, but it is initialised with the object itself, before
   * either method can run.
   */
  private val RESPONSE_NAMES = listOf("deviceId", "platform", "environment", "status", "error")
}
