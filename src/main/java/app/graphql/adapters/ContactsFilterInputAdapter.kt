/*
 * Writes the variables of the Matrix contacts query as JSON. agentId is always written, while
 * cursor, matrixUsername and matrixPassword are written only when their Optional is Present.
 * Reading is refused.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present
import com.aldevex.ContactsForMatrixAgentIdQuery

object ContactsFilterInputAdapter : Adapter<ContactsForMatrixAgentIdQuery> {

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ContactsForMatrixAgentIdQuery {
        throw IllegalStateException("Input type used in output position")
    }

    /**
     * agentId is a plain String and is written on every call. The caller opens the enclosing
     * object.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ContactsForMatrixAgentIdQuery) {
        writer.name("agentId")
        StringAdapter.toJson(writer, customScalarAdapters, value.agentId)
        // Optional.Absent leaves the key out entirely, while Present(null) writes an explicit
        // null. The two produce different JSON: no cursor key versus "cursor": null.
        if (value.cursor is Optional.Present) {
            writer.name("cursor")
            // present() unwraps the Optional.Present before passing its value to
            // NullableAnyAdapter, which writes whatever JSON type the value holds.
            NullableAnyAdapter.present().toJson(writer, customScalarAdapters, value.cursor)
        }
        if (value.matrixUsername is Optional.Present) {
            writer.name("matrixUsername")
            // This uses the same Present check and unwrapping as cursor, but the value must be a
            // String or null.
            NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.matrixUsername)
        }
        if (value.matrixPassword is Optional.Present) {
            writer.name("matrixPassword")
            NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.matrixPassword)
        }
    }
}
