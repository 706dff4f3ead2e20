/*
 * Reads and writes the top-level data of the saved-search-by-ID query, which has one required
 * contactSavedSearch object parsed by SavedSearchListAdapter.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.aldevex.MatrixContactSavedSearchByIDQuery

object ContactSavedSearchDataAdapter : Adapter<MatrixContactSavedSearchByIDQuery.Data> {
    private val RESPONSE_NAMES = listOf("contactSavedSearch")
    const val STABLE_FLAGS = 8
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MatrixContactSavedSearchByIDQuery.Data {
        // If the key never appears, the !! in the return throws NullPointerException, so this
        // field is required.
        var contactSavedSearch: MatrixContactSavedSearchByIDQuery.ContactSavedSearch? = null
        while (true) when (reader.selectName(RESPONSE_NAMES)) {
            // obj() without buffering reads the object straight from the stream, and without
            // nullable() a JSON null here is not accepted.
            0 -> contactSavedSearch = SavedSearchListAdapter.obj().fromJson(reader, customScalarAdapters)
            else -> return MatrixContactSavedSearchByIDQuery.Data(contactSavedSearch!!)
        }
    }
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MatrixContactSavedSearchByIDQuery.Data) {
        writer.name("contactSavedSearch")
        SavedSearchListAdapter.obj().toJson(writer, customScalarAdapters, value.contactSavedSearch)
    }
}
