/*
 * Reads and writes the single sourceType field of AgentContactDetail.Source, for each element of a
 * contact detail's sources list in UserProfileAdapter.
 */
package app.agent

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object SourceTypeAdapter: Adapter<AgentContactDetail.Source> {
    private val FIELD_NAMES: List<String> = listOf("sourceType")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AgentContactDetail.Source {
        var sourceType: String? = null
        // With one known name, the loop ends at the first result other than 0; an object without
        // sourceType gives a Source whose sourceType is null.
        loop@ do {
            when (reader.selectName(FIELD_NAMES)) {
                0 -> sourceType = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        } while (true)
        return AgentContactDetail.Source(sourceType)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AgentContactDetail.Source) {
        writer.name("sourceType")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.sourceType)
    }
}
