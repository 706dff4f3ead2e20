/*
 * Serializes the variables of RegisterNotificationTokenMutation. toJson writes a single field
 * named input. fromJson always throws, so this adapter can only write.
 */
package app.graphql.adapters

import app.graphql.input.DeviceRegistrationInputAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.obj
import com.aldevex.RegisterNotificationTokenMutation
import com.apollographql.apollo3.api.json.JsonWriter

object NotificationInputAdapter : Adapter<RegisterNotificationTokenMutation> {

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RegisterNotificationTokenMutation {
        // Any attempt to parse this type from a response fails here with IllegalStateException.
        throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RegisterNotificationTokenMutation) {
        writer.name("input")
        // obj() wraps DeviceRegistrationInputAdapter, so value.input is written as a nested JSON
        // object under the input name.
        DeviceRegistrationInputAdapter.obj().toJson(writer, customScalarAdapters, value.input)
    }
}
