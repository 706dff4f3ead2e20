/*
 * Reads and writes the mutation's result data. Its single field holds a nullable list of nullable
 * preference objects, and NotificationSettingsInputAdapter converts each of those objects.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.UpdateAccountNotificationPreferencesMutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable

object NotificationPreferencesResponseAdapter : Adapter<UpdateAccountNotificationPreferencesMutation.Data> {
    /**
     * The single entry means selectName returns 0 for this field and -1 once the object is
     * exhausted.
     */
    private val RESPONSE_NAMES = listOf("updateAccountNotificationPreferences")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateAccountNotificationPreferencesMutation.Data {
        // This stays null when the field is absent from the response or is JSON null.
        var updateAccountNotificationPreferences: List<UpdateAccountNotificationPreferencesMutation.UpdateAccountNotificationPreference?>? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // The chain wraps from the inside out: object, then nullable element, then list,
                // then nullable list. So null gives null, [] gives an empty list, and [null,
                // {...}] gives a list of two with a null first entry.
                0 -> updateAccountNotificationPreferences = NotificationSettingsInputAdapter.obj().nullable().list().nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return UpdateAccountNotificationPreferencesMutation.Data(
                updateAccountNotificationPreferences = updateAccountNotificationPreferences)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateAccountNotificationPreferencesMutation.Data) {
        writer.name("updateAccountNotificationPreferences")
        // This mirrors the fromJson chain, so nulls at the list level and the element level are
        // written back unchanged.
        NotificationSettingsInputAdapter.obj().nullable().list().nullable()
                .toJson(writer, customScalarAdapters, value.updateAccountNotificationPreferences)
    }
}
