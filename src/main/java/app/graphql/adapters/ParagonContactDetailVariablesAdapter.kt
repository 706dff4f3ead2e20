/*
 * Writes the contact-detail query's variables as JSON: one required string and two optional
 * strings. Only toJson works, and the object is expected to be open already, since no beginObject
 * or endObject call appears here.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.DetailForParagonContactIdQuery
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.present

object ParagonContactDetailVariablesAdapter : Adapter<DetailForParagonContactIdQuery> {
    /**
     * error() throws IllegalStateException with this message, so reading these variables from JSON
     * fails at once.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
            DetailForParagonContactIdQuery = error("Input type used in output position")
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
            value: DetailForParagonContactIdQuery) {
        // contactId is required and is always written.
        writer.name("contactId")
        StringAdapter.toJson(writer, customScalarAdapters, value.contactId)
        // Absent optionals are left out entirely, which differs from sending an explicit null; a
        // Present(null) still writes the key with null.
        if (value.paragonUsername is Optional.Present) {
            writer.name("paragonUsername")
            // present() adapts NullableStringAdapter to take the Optional.Present itself and write
            // its inner value, a string or null.
            NullableStringAdapter.present().toJson(writer, customScalarAdapters,
                    value.paragonUsername)
        }
        if (value.paragonPassword is Optional.Present) {
            writer.name("paragonPassword")
            NullableStringAdapter.present().toJson(writer, customScalarAdapters,
                    value.paragonPassword)
        }
    }
}
