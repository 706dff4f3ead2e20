/*
 * Serializes the variables of CreateContactForIresMutation in the order input, iresUsername,
 * iresPassword, into an object the caller opens and closes. Reading these variables back is
 * rejected.
 */
package app.graphql.adapters

import app.graphql.input.ContactInputAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.CreateContactForIresMutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.obj

object LoginInputAdapter : Adapter<CreateContactForIresMutation> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreateContactForIresMutation {
        // Variables are only ever written, so any attempt to parse them fails at once with
        // IllegalStateException.
        throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CreateContactForIresMutation) {
        writer.name("input")
        // obj() opens and closes a nested object around whatever ContactInputAdapter writes for
        // input.
        ContactInputAdapter.obj().toJson(writer, customScalarAdapters, value.input)
        writer.name("iresUsername")
        // Both credentials are passed as non-null values to StringAdapter, which writes them as
        // JSON strings.
        StringAdapter.toJson(writer, customScalarAdapters, value.iresUsername)
        writer.name("iresPassword")
        StringAdapter.toJson(writer, customScalarAdapters, value.iresPassword)
    }
}
