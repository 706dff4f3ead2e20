package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.aldevex.MatrixContactSavedSearchByIDQuery

/**
 * Serialises the saved-search query variables; these only flow outward, so fromJson always throws.
 */
object ContactCreateInputAdapter : Adapter<MatrixContactSavedSearchByIDQuery> {

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MatrixContactSavedSearchByIDQuery {
        throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MatrixContactSavedSearchByIDQuery) {
        // All five variables are plain Strings, so every key is always written, with no Optional
        // checks.
        writer.m0("contactId")
        StringAdapter.toJson(writer, customScalarAdapters, value.contactId)
        writer.m0("sourceType")
        StringAdapter.toJson(writer, customScalarAdapters, value.sourceType)
        writer.m0("refId")
        StringAdapter.toJson(writer, customScalarAdapters, value.refId)
        writer.m0("matrixUsername")
        StringAdapter.toJson(writer, customScalarAdapters, value.matrixUsername)
        writer.m0("matrixPassword")
        StringAdapter.toJson(writer, customScalarAdapters, value.matrixPassword)
    }
}
