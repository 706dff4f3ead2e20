/*
 * Converts the ConnectAppConfig part of an AppConfigQuery response, whose only field is overlays,
 * to and from JSON. Each overlay element is handled by NotificationAdapter inside a chain of
 * wrappers that deal with nested objects, nulls and the array.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.AppConfigQuery.ConnectAppConfig
import com.aldevex.AppConfigQuery.Overlay
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable

/**
 * Adapter for ConnectAppConfig, holding the "overlays" list.
 */
object OverlaysDataAdapter : Adapter<ConnectAppConfig> {
    private val RESPONSE_NAMES = listOf("overlays")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ConnectAppConfig {
        var overlays: List<Overlay?>? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // Read inside out: the outer nullable() lets the whole value be null, list() walks
                // the array, the inner nullable() allows null elements, and obj() wraps each
                // element for NotificationAdapter. For example, [null, {...}] gives a two-item
                // list whose first item is null.
                0 -> overlays = NotificationAdapter.obj().nullable().list().nullable().fromJson(reader, customScalarAdapters)

                else -> break
            }
        }
        return ConnectAppConfig(overlays)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ConnectAppConfig) {
        writer.name("overlays")
        NotificationAdapter.obj().nullable().list().nullable().toJson(writer, customScalarAdapters, value.overlays)
    }
}
