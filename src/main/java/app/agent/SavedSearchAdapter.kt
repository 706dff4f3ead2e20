/*
 * Converts one saved search of a contact detail, with its name, reference id, source type and
 * criteria description, between JSON and AgentContactDetail.SavedSearch. UserProfileAdapter wraps
 * it in obj() for each savedSearches element, so this adapter sees only the fields and never the
 * braces of the object.
 */
package app.agent

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object SavedSearchAdapter: Adapter<AgentContactDetail.SavedSearch> {
    private val FIELD_NAMES: List<String> = listOf("name", "refId", "sourceType", "criteriaDescription")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AgentContactDetail.SavedSearch {
        var name: String? = null
        var refId: String? = null
        var sourceType: String? = null
        var criteriaDescription: String? = null
        loop@ do {
            // Keys are accepted in any order and absent ones stay null; because all four values
            // are String?, a wrong index here would still compile.
            when (reader.selectName(FIELD_NAMES)) {
                0 -> name = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                1 -> refId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                2 -> sourceType = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                3 -> criteriaDescription = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        } while (true)
        return AgentContactDetail.SavedSearch(name, refId, sourceType, criteriaDescription)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AgentContactDetail.SavedSearch) {
        writer.name("name")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.name)
        writer.name("refId")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.refId)
        writer.name("sourceType")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.sourceType)
        writer.name("criteriaDescription")
        // Each key is written even when its value is null, so reading and then writing an entry
        // keeps all four keys present.
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.criteriaDescription)
    }
}
