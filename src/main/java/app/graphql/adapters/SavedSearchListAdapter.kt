/*
 * Reads and writes the saved-search object of the saved-search query, whose only field is an
 * optional list of optional entries parsed by UserIdentityAdapter.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.MatrixContactSavedSearchByIDQuery

object SavedSearchListAdapter : Adapter<MatrixContactSavedSearchByIDQuery.ContactSavedSearch> {
    private val RESPONSE_NAMES = listOf("list")
    const val STABLE_FLAGS = 8
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MatrixContactSavedSearchByIDQuery.ContactSavedSearch {
        var list: List<MatrixContactSavedSearchByIDQuery.List?>? = null
        while (true) when (reader.selectName(RESPONSE_NAMES)) {
            // The adapter chain applies from inside out: obj() reads one entry, nullable() admits
            // null entries, list() reads the array, and the last nullable() admits a null array;
            // so null gives list = null and [null, {...}] gives a two-item list whose first item
            // is null.
            0 -> list = UserIdentityAdapter.obj().nullable().list().nullable().fromJson(reader, customScalarAdapters)
            else -> return MatrixContactSavedSearchByIDQuery.ContactSavedSearch(list)
        }
    }
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MatrixContactSavedSearchByIDQuery.ContactSavedSearch) {
        writer.name("list")
        UserIdentityAdapter.obj().nullable().list().nullable().toJson(writer, customScalarAdapters, value.list)
    }
}
