package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.Adapters
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.DetailForParagonContactIdQuery
import t2.f_2

object ContactInputAdapter3 : Adapter<DetailForParagonContactIdQuery> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
            DetailForParagonContactIdQuery = error("Input type used in output position")
    override fun toJson(writer: f_2, customScalarAdapters: CustomScalarAdapters,
            value: DetailForParagonContactIdQuery) {
        // contactId is required and is always written.
        writer.m0("contactId")
        Adapters.StringAdapter.toJson(writer, customScalarAdapters, value.contactId)
        // Absent optionals are left out entirely, which differs from sending an explicit null; a
        // Present(null) still writes the key with null.
        if (value.paragonUsername is Optional.Present) {
            writer.m0("paragonUsername")
            Adapters.optional(Adapters.NullableStringAdapter).toJson(writer, customScalarAdapters,
                    value.paragonUsername)
        }
        if (value.paragonPassword is Optional.Present) {
            writer.m0("paragonPassword")
            Adapters.optional(Adapters.NullableStringAdapter).toJson(writer, customScalarAdapters,
                    value.paragonPassword)
        }
    }
}
