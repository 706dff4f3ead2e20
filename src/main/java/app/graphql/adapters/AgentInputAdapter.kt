/*
 * Serializes the variables of ContactsForAgentIdQuery and only works in the writing direction:
 * fromJson refuses to read and throws an IllegalStateException.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present
import com.aldevex.ContactsForAgentIdQuery

object AgentInputAdapter : Adapter<ContactsForAgentIdQuery> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ContactsForAgentIdQuery {
        throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ContactsForAgentIdQuery) {
        writer.name("agentId")
        StringAdapter.toJson(writer, customScalarAdapters, value.agentId)
        // cursor is an Optional. When it is Absent the key is left out entirely, while
        // Present(null) still writes cursor with a JSON null, so an omitted cursor and an explicit
        // null stay distinguishable.
        if (value.cursor is Optional.Present<*>) {
            writer.name("cursor")
            NullableAnyAdapter.present().toJson(writer, customScalarAdapters, value.cursor as Optional.Present<Any?>)
        }
    }
}
