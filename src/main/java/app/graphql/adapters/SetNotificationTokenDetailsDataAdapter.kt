/*
 * Parses and writes the Data root of RegisterNotificationTokenMutation, whose single
 * setNotificationTokenDetails field goes to RegisterNotificationTokenPayloadAdapter wrapped with
 * obj() and nullable(). The loop ends on the first selectName result other than 0, so a response
 * that omits the field still yields Data with a null value.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.RegisterNotificationTokenMutation
import com.apollographql.apollo3.api.json.JsonWriter

object SetNotificationTokenDetailsDataAdapter : Adapter<RegisterNotificationTokenMutation.Data> {

    private val RESPONSE_NAMES = listOf("setNotificationTokenDetails")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RegisterNotificationTokenMutation.Data {
        var setNotificationTokenDetails: RegisterNotificationTokenMutation.SetNotificationTokenDetails? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> setNotificationTokenDetails =
                    RegisterNotificationTokenPayloadAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return RegisterNotificationTokenMutation.Data(
            setNotificationTokenDetails
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RegisterNotificationTokenMutation.Data) {
        writer.name("setNotificationTokenDetails")
        // toJson mirrors fromJson by writing the same key with the same wrappers, so a null
        // payload becomes JSON null.
        RegisterNotificationTokenPayloadAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.setNotificationTokenDetails)
    }
}
