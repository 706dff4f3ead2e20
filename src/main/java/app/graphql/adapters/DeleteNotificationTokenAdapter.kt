/*
 * Reads and writes the `deleteNotificationToken` field of DeleteNotificationTokenMutation.Data and
 * hands the nested object to NotificationTokenDataAdapter. The `.obj()` wrapper frames that
 * object, and `.nullable()` lets a JSON null pass through as null in both directions.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.DeleteNotificationTokenMutation

/**
 * Adapter for DeleteNotificationTokenMutation.Data with a nullable
 * deleteNotificationToken field
 *
 */
object DeleteNotificationTokenAdapter : Adapter<DeleteNotificationTokenMutation.Data> {
    /**
     * selectName returns positions in this list, so index 0 means deleteNotificationToken.
     */
    private val RESPONSE_NAMES = listOf("deleteNotificationToken")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): DeleteNotificationTokenMutation.Data {
        var deleteNotificationToken: DeleteNotificationTokenMutation.DeleteNotificationToken? = null
        // The loop ends as soon as selectName returns anything other than 0, and the field stays
        // null if the key was absent.
        loop@ while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> deleteNotificationToken = NotificationTokenDataAdapter
                    .obj()
                    .nullable()
                    .fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        }
        return DeleteNotificationTokenMutation.Data(
            deleteNotificationToken = deleteNotificationToken
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        `value`: DeleteNotificationTokenMutation.Data
    ) {
        // The key is written even when the token is null, which produces
        // `"deleteNotificationToken": null`.
        writer.name("deleteNotificationToken")
        NotificationTokenDataAdapter
            .obj()
            .nullable()
            .toJson(writer, customScalarAdapters, value.deleteNotificationToken)
    }
}
