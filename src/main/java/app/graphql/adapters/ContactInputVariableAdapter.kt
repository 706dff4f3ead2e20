/*
 * Writes the variables of UpdateAccountNotificationPreferencesMutation as a single input key,
 * whose object AccountNotificationPreferenceInputAdapter produces. Reading these variables back is
 * rejected with an IllegalStateException.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.aldevex.UpdateAccountNotificationPreferencesMutation
import app.graphql.input.NotificationSettingsInputAdapter as AccountNotificationPreferenceInputAdapter

object ContactInputVariableAdapter : Adapter<UpdateAccountNotificationPreferencesMutation> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateAccountNotificationPreferencesMutation {
        throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateAccountNotificationPreferencesMutation) {
        writer.name("input")
        // obj() wraps the input adapter so its fields sit in their own JSON object under input.
        // value.input is passed without a nullable wrapper.
        AccountNotificationPreferenceInputAdapter.obj().toJson(writer, customScalarAdapters, value.input)
    }
}
