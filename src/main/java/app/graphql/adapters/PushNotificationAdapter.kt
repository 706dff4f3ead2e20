/*
 * Handles the top-level data of PushNotificationMutation. Its one field, `pushNotification`, is an
 * optional list whose entries are optional objects that DeviceInfoAdapter parses and writes.
 * Reading and writing share the same wrapper chain.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.PushNotificationMutation

/**
 * Adapter for PushNotificationMutation.Data
 *
 */
object PushNotificationAdapter : Adapter<PushNotificationMutation.Data> {
  private val RESPONSE_NAMES = listOf("pushNotification")
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): PushNotificationMutation.Data {
    var pushNotification: List<PushNotificationMutation.PushNotification?>? = null
    loop@while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // Reading the chain from the inside out: DeviceInfoAdapter handles each object, `.obj()`
        // adds the braces, `.nullable()` allows null entries, `.list()` handles the array, and the
        // last `.nullable()` lets the whole array be null. For example, both [null, {...}] and
        // null parse.
        0 -> pushNotification = DeviceInfoAdapter
            .obj()
            .nullable()
            .list()
            .nullable()
            .fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }
    return PushNotificationMutation.Data(
        pushNotification = pushNotification
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: PushNotificationMutation.Data) {
    writer.name("pushNotification")
    DeviceInfoAdapter
        .obj()
        .nullable()
        .list()
        .nullable()
        .toJson(writer, customScalarAdapters, value.pushNotification)
  }
}
