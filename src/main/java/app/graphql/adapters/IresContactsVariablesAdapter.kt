/*
 * Serializes the variables of ContactsForIresAgentIdQuery. agentId is required and always written.
 * cursor, iresUsername and iresPassword are Optional, and each is written only when Present, with
 * present() unwrapping the value for the inner adapter. Reading is not supported: fromJson calls
 * error(), which throws IllegalStateException.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.ContactsForIresAgentIdQuery
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.present

object IresContactsVariablesAdapter : Adapter<ContactsForIresAgentIdQuery> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
            ContactsForIresAgentIdQuery = error("Input type used in output position")
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
            value: ContactsForIresAgentIdQuery) {
        writer.name("agentId")
        // agentId is mandatory and is always written first.
        StringAdapter.toJson(writer, customScalarAdapters, value.agentId)
        // Only Present optionals are written, so an Absent cursor omits the key and a
        // Present(null) sends null.
        if (value.cursor is Optional.Present) {
            writer.name("cursor")
            // The cursor is passed through untyped, matching endCursor in IresPageInfoAdapter.
            NullableAnyAdapter.present().toJson(writer, customScalarAdapters, value.cursor)
        }
        // For example, iresUsername = Optional.Present("u") with iresPassword = Optional.Absent
        // writes "iresUsername":"u" and no iresPassword key.
        if (value.iresUsername is Optional.Present) {
            writer.name("iresUsername")
            NullableStringAdapter.present().toJson(writer, customScalarAdapters,
                    value.iresUsername)
        }
        // Written last, after the other optionals, so key order in the output follows the order of
        // this code.
        if (value.iresPassword is Optional.Present) {
            writer.name("iresPassword")
            NullableStringAdapter.present().toJson(writer, customScalarAdapters,
                    value.iresPassword)
        }
    }
}
