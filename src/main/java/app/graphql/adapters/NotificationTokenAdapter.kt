/*
 * Reads and writes the NotificationToken object of DeleteNotificationTokenMutation, whose only
 * field is a nullable token string; NotificationTokenDataAdapter calls it for the
 * notificationToken field.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.DeleteNotificationTokenMutation
import com.apollographql.apollo3.api.json.JsonWriter

object NotificationTokenAdapter : Adapter<DeleteNotificationTokenMutation.NotificationToken> {

    private val RESPONSE_NAMES = listOf("token")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): DeleteNotificationTokenMutation.NotificationToken {
        var token: String? = null
        while (true) {
            // selectName returns 0 when the next key is token; any other result ends the loop, and
            // a token that never appears stays null.
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> token = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return DeleteNotificationTokenMutation.NotificationToken(
            token
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: DeleteNotificationTokenMutation.NotificationToken) {
        writer.name("token")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.token)
    }
}
