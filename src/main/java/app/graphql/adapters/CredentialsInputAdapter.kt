/*
 * Serialises the variables of the contact-update mutation: the input object, then a username
 * string, then a password string. Reading is not supported, so this adapter serves only the
 * request side.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.UpdateContactForIresMutation
import app.graphql.input.ContactUpdateInputAdapter
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.obj

object CredentialsInputAdapter : Adapter<UpdateContactForIresMutation> {
    /**
     * Parsing always fails: error() throws an IllegalStateException with the given message.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
            UpdateContactForIresMutation = error("Input type used in output position")
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
            value: UpdateContactForIresMutation) {
        writer.name("input")
        ContactUpdateInputAdapter.obj().toJson(writer, customScalarAdapters, value.input)
        writer.name("iresUsername")
        // StringAdapter takes non-null values, so both credentials must be set before writing.
        StringAdapter.toJson(writer, customScalarAdapters, value.iresUsername)
        writer.name("iresPassword")
        StringAdapter.toJson(writer, customScalarAdapters, value.iresPassword)
    }
}
