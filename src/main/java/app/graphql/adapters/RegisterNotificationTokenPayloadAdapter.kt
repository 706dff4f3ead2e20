/*
 * Maps the payload of the register-notification-token mutation, an object whose single field
 * notificationToken is itself a nested, possibly null object handled by TokenDetailsAdapter.
 * fromJson reads that field while selectName keeps matching it and then builds the payload. toJson
 * writes it back through the same obj().nullable() chain.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.RegisterNotificationTokenMutation
import com.apollographql.apollo3.api.json.JsonWriter

/**
 * Reads the payload of the register-token mutation; its only field is notificationToken, which may
 * be absent or null.
 */
object RegisterNotificationTokenPayloadAdapter: Adapter<RegisterNotificationTokenMutation.SetNotificationTokenDetails> {

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RegisterNotificationTokenMutation.SetNotificationTokenDetails {
        // If the response repeats the key, the last value read wins, since each match overwrites
        // this.
        var notificationToken: RegisterNotificationTokenMutation.NotificationToken? = null
        while (true) {
            // An unknown key, or the end of the object, ends the loop, so a field the response
            // omits stays null.
            when (reader.selectName(RESPONSE_NAMES)) {
                // obj() wraps the adapter to read a nested object; nullable() lets a JSON null
                // pass through as Kotlin null.
                0 -> notificationToken = TokenDetailsAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return RegisterNotificationTokenMutation.SetNotificationTokenDetails(
                notificationToken = notificationToken
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RegisterNotificationTokenMutation.SetNotificationTokenDetails) {
        writer.name("notificationToken")
        // Writes null when the value holds no token.
        TokenDetailsAdapter.obj().nullable()
                .toJson(writer, customScalarAdapters, value.notificationToken)
    }

    /**
     * There is only one name, so selectName can return 0 for notificationToken alone. Declaring it
     * last does not matter, because object properties are initialized before any method runs.
     */
    private val RESPONSE_NAMES: List<String> = listOf("notificationToken")
}
