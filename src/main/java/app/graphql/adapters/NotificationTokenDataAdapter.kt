/*
 * Parses and writes the DeleteNotificationToken payload, handing its single notificationToken
 * field to NotificationTokenAdapter. The field may be JSON null or absent, and both give a null
 * notificationToken.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.DeleteNotificationTokenMutation
import com.apollographql.apollo3.api.json.JsonWriter

object NotificationTokenDataAdapter : Adapter<DeleteNotificationTokenMutation.DeleteNotificationToken> {

    private val RESPONSE_NAMES = listOf("notificationToken")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): DeleteNotificationTokenMutation.DeleteNotificationToken {
        var notificationToken: DeleteNotificationTokenMutation.NotificationToken? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // obj() wraps the object adapter so it handles the surrounding braces, and
                // nullable() lets a JSON null through as Kotlin null instead of opening an object.
                0 -> notificationToken = NotificationTokenAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return DeleteNotificationTokenMutation.DeleteNotificationToken(
            notificationToken
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: DeleteNotificationTokenMutation.DeleteNotificationToken) {
        writer.name("notificationToken")
        // A null notificationToken is written as JSON null rather than having its key skipped.
        NotificationTokenAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.notificationToken)
    }
}
