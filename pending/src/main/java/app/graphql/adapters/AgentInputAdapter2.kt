package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.Adapters
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.ContactsForIresAgentIdQuery
import t2.f_2

object AgentInputAdapter2 : Adapter<ContactsForIresAgentIdQuery> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
            ContactsForIresAgentIdQuery = error("Input type used in output position")
    override fun toJson(writer: f_2, customScalarAdapters: CustomScalarAdapters,
            value: ContactsForIresAgentIdQuery) {
        writer.m0("agentId")
        // agentId is mandatory and is always written first.
        Adapters.StringAdapter.toJson(writer, customScalarAdapters, value.agentId)
        // Only Present optionals are written, so an Absent cursor omits the key and a
        // Present(null) sends null.
        if (value.cursor is Optional.Present) {
            writer.m0("cursor")
            // The cursor is passed through untyped, matching endCursor in PageInfoAdapter2.
            Adapters.optional(Adapters.NullableAnyAdapter).toJson(writer, customScalarAdapters, value.cursor)
        }
        if (value.iresUsername is Optional.Present) {
            writer.m0("iresUsername")
            Adapters.optional(Adapters.NullableStringAdapter).toJson(writer, customScalarAdapters,
                    value.iresUsername)
        }
        if (value.iresPassword is Optional.Present) {
            writer.m0("iresPassword")
            Adapters.optional(Adapters.NullableStringAdapter).toJson(writer, customScalarAdapters,
                    value.iresPassword)
        }
    }
}
