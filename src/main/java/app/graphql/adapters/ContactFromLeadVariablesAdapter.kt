/*
 * Serializes the variables of ContactFromLeadQuery into the request's JSON object. It only writes,
 * because variables are sent and never parsed.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.present
import com.aldevex.ContactFromLeadQuery
import com.apollographql.apollo3.api.json.JsonWriter

/**
 * Writes the query variables. agentId and sourceType are always sent, but refId is optional.
 */
object ContactFromLeadVariablesAdapter : Adapter<ContactFromLeadQuery> {

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ContactFromLeadQuery {
        // Any attempt to parse variables fails at once with IllegalStateException.
        throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ContactFromLeadQuery) {
        // StringAdapter writes a non-null string, so these two keys always carry a string value,
        // in this fixed order.
        writer.name("agentId")
        StringAdapter.toJson(writer, customScalarAdapters, value.agentId)
        writer.name("sourceType")
        StringAdapter.toJson(writer, customScalarAdapters, value.sourceType)
        // An absent refId is left out completely, so the server does not read it as an explicit
        // null. A Present holding null still writes the key with a null value.
        if (value.refId is Optional.Present) {
            writer.name("refId")
            // For example, refId = Optional.Present("r1") writes "refId":"r1", while
            // Optional.Absent writes nothing at all.
            NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.refId)
        }
    }
}
