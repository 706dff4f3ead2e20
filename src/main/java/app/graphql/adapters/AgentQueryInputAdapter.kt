/*
 * Writes the variables of ContactsForParagonAgentIdQuery as JSON fields: agentId is always
 * written, while cursor, paragonUsername and paragonPassword are written only when their Optional
 * is Present. Reading is not supported, so fromJson throws.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.present
import com.aldevex.ContactsForParagonAgentIdQuery
import com.apollographql.apollo3.api.json.JsonWriter

object AgentQueryInputAdapter : Adapter<ContactsForParagonAgentIdQuery> {
    /**
     * Only serialization is needed for variables, so any attempt to parse this type from a
     * response fails with IllegalStateException.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ContactsForParagonAgentIdQuery = throw IllegalStateException("Input type used in output position")

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ContactsForParagonAgentIdQuery) {
        writer.name("agentId")
        StringAdapter.toJson(writer, customScalarAdapters, value.agentId)
        // An Absent cursor writes no key at all, while Present(null) writes cursor: null, so the
        // server can tell an omitted argument from an explicit null.
        if (value.cursor is Optional.Present) {
            writer.name("cursor")
            NullableAnyAdapter.present().toJson(writer, customScalarAdapters, value.cursor)
        }
        if (value.paragonUsername is Optional.Present) {
            writer.name("paragonUsername")
            NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.paragonUsername)
        }
        if (value.paragonPassword is Optional.Present) {
            writer.name("paragonPassword")
            NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.paragonPassword)
        }
    }
}
