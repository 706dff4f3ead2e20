/*
 * Reads and writes the five fields of an AgentContact inside a JSON object whose braces a caller
 * opens and closes, so it is meant to run wrapped in obj() or from a parent adapter. fromJson
 * keeps each value in a local as its key comes up and builds the contact once no known key
 * remains. toJson writes all five keys in FIELD_NAMES order. The sources array is read element by
 * element through obj(), nullable() and list() wrappers.
 */
package app.agent

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.json.JsonWriter

/**
 * Converts the summary AgentContact to and from JSON. It uses AgentContactSourceAdapter for sources,
 * not SourceTypeAdapter.
 */
object ContactAdapter: Adapter<AgentContact> {
    /**
     * Each name's position is the number matched in fromJson's when, so reordering or inserting
     * here without renumbering the branches sends values into the wrong variables.
     */
    private val FIELD_NAMES: List<String> = listOf("id", "firstName", "lastName", "hidden", "sources")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AgentContact {
        var id: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var hidden: Boolean? = null
        var sources: List<AgentContact.Source?>? = null
        // Keys may come in any order; a key that never appears leaves its field null, and a
        // repeated key keeps the last value read.
        loop@ do {
            when (reader.selectName(FIELD_NAMES)) {
                0 -> id = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                1 -> firstName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                2 -> lastName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                3 -> hidden = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
                4 -> sources = AgentContactSourceAdapter.obj().nullable().list().nullable().fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        } while (true)
        return AgentContact(id, firstName, lastName, hidden, sources)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AgentContact) {
        writer.name("id")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.id)
        writer.name("firstName")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.firstName)
        writer.name("lastName")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.lastName)
        writer.name("hidden")
        NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.hidden)
        writer.name("sources")
        // Null fields are written as explicit JSON nulls rather than left out, so every key
        // appears in the output.
        AgentContactSourceAdapter.obj().nullable().list().nullable().toJson(writer, customScalarAdapters, value.sources)
    }
}
