package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.Adapters
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.DetailForMatrixContactIdQuery
import t2.f_2

/**
 * This adapter serializes the variables of DetailForMatrixContactIdQuery, and it is write-only.
 */
object ContactCredentialsInputAdapter : Adapter<DetailForMatrixContactIdQuery> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): DetailForMatrixContactIdQuery {
        // Reading variables back from JSON is not supported, so it always throws.
        throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(writer: f_2, customScalarAdapters: CustomScalarAdapters, value: DetailForMatrixContactIdQuery) {
        // contactId is always written; the two credentials are written only when they are present.
        writer.m0("contactId")
        Adapters.a.toJson(writer, customScalarAdapters, value.contactId)
        // An absent Optional leaves out both the name and the value, so the server sees the field
        // as not given rather than as null.
        if (value.matrixUsername is Optional.Present) {
            writer.m0("matrixUsername")
            Adapters.e(Adapters.i)
                .toJson(writer, customScalarAdapters, value.matrixUsername)
        }
        if (value.matrixPassword is Optional.Present) {
            writer.m0("matrixPassword")
            Adapters.e(Adapters.i)
                .toJson(writer, customScalarAdapters, value.matrixPassword)
        }
    }
}
