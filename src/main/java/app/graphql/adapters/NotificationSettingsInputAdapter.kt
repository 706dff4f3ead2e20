/*
 * Converts the UpdateAccountNotificationPreference result between JSON and its class, which has
 * three nullable scalar fields: accountId, enabled and notificationType. Each field is read
 * through its nullable scalar adapter, and on output all three keys are written in a fixed order.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.aldevex.UpdateAccountNotificationPreferencesMutation

object NotificationSettingsInputAdapter : Adapter<UpdateAccountNotificationPreferencesMutation.UpdateAccountNotificationPreference> {
    private val FIELD_NAMES: kotlin.collections.List<String> = listOf("accountId","enabled","notificationType")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateAccountNotificationPreferencesMutation.UpdateAccountNotificationPreference {
        var accountId: Int? = null
        var enabled: Boolean? = null
        var notificationType: String? = null
        while (true) {
            // The returned index picks the field by its position in FIELD_NAMES, so the order of
            // that list must match these branches. A key absent from the JSON leaves its variable
            // null.
            when (reader.selectName(FIELD_NAMES)) {
                0 -> accountId = NullableIntAdapter.fromJson(reader, customScalarAdapters)
                1 -> enabled = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
                2 -> notificationType = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return UpdateAccountNotificationPreferencesMutation.UpdateAccountNotificationPreference(
            accountId = accountId,
            enabled = enabled,
            notificationType = notificationType
        )
    }

    /**
     * Null fields are not skipped. For accountId = 7, enabled = null and notificationType = null,
     * the output is accountId: 7, enabled: null, notificationType: null.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateAccountNotificationPreferencesMutation.UpdateAccountNotificationPreference) {
        writer.name("accountId")
        NullableIntAdapter.toJson(writer, customScalarAdapters, value.accountId)
        writer.name("enabled")
        NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.enabled)
        writer.name("notificationType")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.notificationType)
    }
}
