/*
 * Serializes the PushNotificationMutation variables by writing one pushNotification key, whose
 * object comes from the input-type adapter imported as PushNotificationInputTypeAdapter; the alias
 * keeps it apart from this object's own name.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.obj
import com.aldevex.PushNotificationMutation
import app.graphql.input.PushNotificationInputAdapter as PushNotificationInputTypeAdapter
import com.apollographql.apollo3.api.json.JsonWriter

object PushNotificationInputAdapter : Adapter<PushNotificationMutation> {
    /**
     * Variables are only ever written, so parsing throws.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): PushNotificationMutation = throw IllegalStateException("Input type used in output position")

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: PushNotificationMutation) {
        writer.name("pushNotification")
        PushNotificationInputTypeAdapter.obj().toJson(writer, customScalarAdapters, value.pushNotification)
    }
}
