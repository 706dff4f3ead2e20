/*
 * Serializes the five string fields of a MatrixContactSavedSearchByIDQuery value as name/value
 * pairs into a JSON object that the caller has already opened. It only writes and never reads.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.aldevex.MatrixContactSavedSearchByIDQuery
import com.apollographql.apollo3.api.Optional

object ContactCreateInputAdapter : Adapter<MatrixContactSavedSearchByIDQuery> {

    /**
     * Every call throws IllegalStateException, so nothing can parse this type from a response.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MatrixContactSavedSearchByIDQuery {
        throw IllegalStateException("Input type used in output position")
    }

    /**
     * All five keys are written in a fixed order with the non-null StringAdapter, so each field
     * must hold a value. Unlike an Optional field, no key is ever skipped.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MatrixContactSavedSearchByIDQuery) {
        writer.name("contactId")
        StringAdapter.toJson(writer, customScalarAdapters, value.contactId)
        writer.name("sourceType")
        StringAdapter.toJson(writer, customScalarAdapters, value.sourceType)
        writer.name("refId")
        StringAdapter.toJson(writer, customScalarAdapters, value.refId)
        writer.name("matrixUsername")
        StringAdapter.toJson(writer, customScalarAdapters, value.matrixUsername)
        writer.name("matrixPassword")
        StringAdapter.toJson(writer, customScalarAdapters, value.matrixPassword)
    }
}
