/*
 * Serializes the variables of ContactFromLeadForMatrixAgentIdQuery into the request's JSON object.
 * Two required strings are written first. Then come refId, matrixUsername and matrixPassword, each
 * guarded by an Optional.Present check so that Absent values leave no key. The adapter only
 * writes: fromJson calls error(), which throws IllegalStateException.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present
import com.aldevex.ContactFromLeadForMatrixAgentIdQuery

/**
 * Writes the query's variables. agentId and sourceType are always sent.
 */
object MatrixContactFromLeadVariablesAdapter : Adapter<ContactFromLeadForMatrixAgentIdQuery> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ContactFromLeadForMatrixAgentIdQuery {
        error("Input type used in output position")
    }
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ContactFromLeadForMatrixAgentIdQuery) {
        // Keys are written in this order every time, so the order of keys in the output is fixed.
        writer.name("agentId")
        StringAdapter.toJson(writer, customScalarAdapters, value.agentId)
        writer.name("sourceType")
        StringAdapter.toJson(writer, customScalarAdapters, value.sourceType)
        // An Optional.Absent variable is left out completely, whereas Present(null) writes an
        // explicit JSON null.
        if (value.refId is Optional.Present) {
            writer.name("refId")
            // present() unwraps the Optional before the value is written as a nullable string.
            NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.refId)
        }
        // Each Optional is checked on its own, so any mix of the three can be sent. With all three
        // Absent, only agentId and sourceType appear.
        if (value.matrixUsername is Optional.Present) {
            writer.name("matrixUsername")
            NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.matrixUsername)
        }
        if (value.matrixPassword is Optional.Present) {
            writer.name("matrixPassword")
            NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.matrixPassword)
        }
    }
}
