/*
 * Reads and writes one notification preference, an object with an optional enabled flag and an
 * optional notification type string.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.aldevex.GetNotificationPreferencesQuery

object NotificationSettingsAdapter : Adapter<GetNotificationPreferencesQuery.NotificationPreference> {
    /**
     * The index selectName returns follows this list, so 0 is enabled and 1 is notificationType;
     * reordering it requires changing the when branches to match.
     */
    private val RESPONSE_NAMES = listOf("enabled", "notificationType")
    const val STABLE_FLAGS = 8
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetNotificationPreferencesQuery.NotificationPreference {
        var enabled: Boolean? = null
        var notificationType: String? = null
        // Keys may come in any order, and a key that is absent or JSON null leaves its value null;
        // for example {"notificationType":"x"} yields enabled = null and notificationType = "x".
        while (true) when (reader.selectName(RESPONSE_NAMES)) {
            0 -> enabled = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
            1 -> notificationType = NullableStringAdapter.fromJson(reader, customScalarAdapters)
            else -> return GetNotificationPreferencesQuery.NotificationPreference(enabled, notificationType)
        }
    }
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetNotificationPreferencesQuery.NotificationPreference) {
        writer.name("enabled")
        NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.enabled)
        writer.name("notificationType")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.notificationType)
    }
}
