/*
 * Converts a contacts page-info object to and from JSON: a required flag saying whether another
 * page follows, and an end cursor of any JSON shape. fromJson matches each name against
 * RESPONSE_NAMES and builds the object once no listed name matches. toJson writes the same two
 * keys back in the same order.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.aldevex.ContactsForMatrixAgentIdQuery

/**
 * Pagination info where hasNextPage is required and endCursor can be any JSON value or null.
 */
object MatrixPageInfoAdapter : Adapter<ContactsForMatrixAgentIdQuery.MatrixPageInfo> {
    /**
     * selectName returns positions in this list, so 0 means hasNextPage and 1 means endCursor; the
     * when branches depend on this order.
     */
    private val RESPONSE_NAMES = listOf("hasNextPage", "endCursor")
    const val STABLE_FLAGS = 8
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ContactsForMatrixAgentIdQuery.MatrixPageInfo {
        var hasNextPage: Boolean? = null
        // Stays null when the key is missing or its value is JSON null.
        var endCursor: Any? = null
        // A response missing "hasNextPage" makes the !! throw when the object is built.
        while (true) when (reader.selectName(RESPONSE_NAMES)) {
            0 -> hasNextPage = BooleanAdapter.fromJson(reader, customScalarAdapters)
            // NullableAnyAdapter takes the cursor as a raw value, whatever its JSON type.
            1 -> endCursor = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
            else -> return ContactsForMatrixAgentIdQuery.MatrixPageInfo(hasNextPage!!, endCursor)
        }
    }
    /**
     * Writes both fields every time, with endCursor as null when absent.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ContactsForMatrixAgentIdQuery.MatrixPageInfo) {
        writer.name("hasNextPage")
        BooleanAdapter.toJson(writer, customScalarAdapters, value.hasNextPage)
        writer.name("endCursor")
        NullableAnyAdapter.toJson(writer, customScalarAdapters, value.endCursor)
    }
}
