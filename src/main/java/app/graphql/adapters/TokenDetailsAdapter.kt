/*
 * Maps the NotificationToken object of RegisterNotificationTokenMutation to and from JSON with one
 * nullable token field. It has the same shape as NotificationTokenAdapter but targets the register
 * mutation's generated class, so the two are not interchangeable.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.RegisterNotificationTokenMutation
import com.apollographql.apollo3.api.json.JsonWriter

object TokenDetailsAdapter : Adapter<RegisterNotificationTokenMutation.NotificationToken> {

    private val RESPONSE_NAMES = listOf("token")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RegisterNotificationTokenMutation.NotificationToken {
        var token: String? = null
        while (true) {
            // Returns 0 while the next key is token; any other result stops reading and builds the
            // object from whatever was found.
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> token = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return RegisterNotificationTokenMutation.NotificationToken(
            token
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RegisterNotificationTokenMutation.NotificationToken) {
        writer.name("token")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.token)
    }
}
