/*
 * Parses and writes the account of the notification-preferences query, whose single field is a
 * list of preference objects handled by NotificationSettingsAdapter. The same adapter chain is
 * used on both sides, so the JSON shape read is the shape written.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.GetNotificationPreferencesQuery
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable

object NotificationPreferencesAdapter : Adapter<GetNotificationPreferencesQuery.Account> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
            GetNotificationPreferencesQuery.Account {
        var _notificationPreferences: List<GetNotificationPreferencesQuery.NotificationPreference?>? = null
        while(true) {
            when (reader.selectName(FIELD_NAMES)) {
                // The chain reads from the inside out: each element may be null and the array
                // itself may be null. So [null, {...}] yields a two-item list with a null first
                // entry, and a JSON null gives a null list.
                0 -> _notificationPreferences = NotificationSettingsAdapter.obj().nullable().list().nullable().fromJson(reader,
                        customScalarAdapters)
                else -> break
            }
        }
        return GetNotificationPreferencesQuery.Account(
            notificationPreferences = _notificationPreferences
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
            value: GetNotificationPreferencesQuery.Account) {
        writer.name("notificationPreferences")
        NotificationSettingsAdapter.obj().nullable().list().nullable().toJson(writer, customScalarAdapters, value.notificationPreferences)
    }

    private val FIELD_NAMES = listOf("notificationPreferences")
}
