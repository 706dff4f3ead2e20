/*
 * Converts the root data of AppConfigQuery between JSON and Kotlin, with one nullable agent field
 * handled by AccountDataAdapter. fromJson matches keys against FIELD_NAMES and passes the "agent"
 * value to the nested adapter, and toJson writes that key back.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.AppConfigQuery
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.nullable

object AppConfigDataAdapter : Adapter<AppConfigQuery.Data> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AppConfigQuery.Data {
        // Starts null and is set only when "agent" is selected. A repeated key overwrites the
        // earlier value.
        var _agent: AppConfigQuery.Agent? = null
        while(true) {
            when (reader.selectName(FIELD_NAMES)) {
                // The nested object is read unbuffered, unlike the buffered reads elsewhere; a
                // JSON null gives a null agent.
                0 -> _agent = AccountDataAdapter.obj().nullable().fromJson(reader,
                        customScalarAdapters)
                else -> break
            }
        }
        // An absent "agent" key gives a null agent rather than an error.
        return AppConfigQuery.Data(
            agent = _agent
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
            value: AppConfigQuery.Data) {
        writer.name("agent")
        AccountDataAdapter.obj().nullable().toJson(writer, customScalarAdapters,
                value.agent)
    }

    /**
     * selectName returns the position of the matched name in this list, so the 0 branch above
     * stands for "agent".
     */
    private val FIELD_NAMES = listOf("agent")
}
