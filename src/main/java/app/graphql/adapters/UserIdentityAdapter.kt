/*
 * Reads and writes a list entry of the saved-search query that carries one optional string field,
 * uid.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.aldevex.MatrixContactSavedSearchByIDQuery

object UserIdentityAdapter : Adapter<MatrixContactSavedSearchByIDQuery.List> {
    private val RESPONSE_NAMES = listOf("uid")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MatrixContactSavedSearchByIDQuery.List {
        var uid: String? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // NullableStringAdapter accepts JSON null, so a null or absent uid gives a null
                // field instead of an error.
                0 -> uid = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // selectName skips any key other than uid, so extra keys do not stop the object from being
        // built.
        return MatrixContactSavedSearchByIDQuery.List(
        uid = uid
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MatrixContactSavedSearchByIDQuery.List) {
        writer.name("uid")
        // uid is always written, as null when it is unset, so the output is {"uid": null} rather
        // than an empty object.
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.uid)
    }
}
