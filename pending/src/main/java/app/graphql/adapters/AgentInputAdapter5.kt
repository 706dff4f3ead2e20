package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.present
import com.aldevex.ContactFromLeadQuery
import t2.f_2

/**
 * Writes the query variables. agentId and sourceType are always sent, but refId is optional.
 */
object AgentInputAdapter5 : Adapter<ContactFromLeadQuery> {

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ContactFromLeadQuery {
        throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(writer: f_2, customScalarAdapters: CustomScalarAdapters, value: ContactFromLeadQuery) {
        writer.m0("agentId")
        StringAdapter.toJson(writer, customScalarAdapters, value.agentId)
        writer.m0("sourceType")
        StringAdapter.toJson(writer, customScalarAdapters, value.sourceType)
        // An absent refId is left out completely, so the server does not read it as an explicit
        // null. A Present holding null still writes the key with a null value.
        if (value.refId is Optional.Present) {
            writer.m0("refId")
            NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.refId)
        }
    }
}
