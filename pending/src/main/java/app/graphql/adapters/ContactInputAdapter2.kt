package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.Adapters
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.MlsContactQuery
import t2.f_2

/**
 * Writes the contact query's variables; parsing is not supported.
 */
object ContactInputAdapter2 : Adapter<MlsContactQuery> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MlsContactQuery {
        throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(writer: f_2, customScalarAdapters: CustomScalarAdapters, value: MlsContactQuery) {
        // contactId is always written, while the two credentials are written only when present.
        writer.m0("contactId")
        Adapters.a.toJson(writer, customScalarAdapters, value.contactId)
        // An Absent value is skipped entirely, so neither its name nor a null is written.
        if (value.iresUsername is Optional.Present) {
            writer.m0("iresUsername")
            Adapters.e(Adapters.i).toJson(writer, customScalarAdapters, value.iresUsername)
        }
        if (value.iresPassword is Optional.Present) {
            writer.m0("iresPassword")
            Adapters.e(Adapters.i).toJson(writer, customScalarAdapters, value.iresPassword)
        }
    }
}
