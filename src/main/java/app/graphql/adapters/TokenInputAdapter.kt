/*
 * Writes the variables of DeleteNotificationTokenMutation as one field named token. fromJson
 * always throws, so this adapter works only for writing.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.DeleteNotificationTokenMutation
import com.apollographql.apollo3.api.json.JsonWriter

object TokenInputAdapter: Adapter<DeleteNotificationTokenMutation> {

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): DeleteNotificationTokenMutation {
        throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: DeleteNotificationTokenMutation) {
        writer.name("token")
        // StringAdapter writes value.token as a plain JSON string, with no surrounding object of
        // its own.
        StringAdapter.toJson(writer, customScalarAdapters, value.token)
    }
}
