/*
 * Writes the variables of the contact-update mutation: an input object followed by username and
 * password strings, each under its own name.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import app.graphql.input.ContactUpdateInputAdapter
import com.aldevex.UpdateContactForMatrixMutation

object ContactSyncInputAdapter : Adapter<UpdateContactForMatrixMutation> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateContactForMatrixMutation {
        // This adapter only serializes; any call to fromJson throws IllegalStateException through
        // error().
        error("Input type used in output position")
    }
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateContactForMatrixMutation) {
        // This method opens no object itself, so the caller must have begun one on the writer
        // before calling it.
        writer.name("input")
        ContactUpdateInputAdapter.obj().toJson(writer, customScalarAdapters, value.input)
        writer.name("matrixUsername")
        StringAdapter.toJson(writer, customScalarAdapters, value.matrixUsername)
        writer.name("matrixPassword")
        StringAdapter.toJson(writer, customScalarAdapters, value.matrixPassword)
    }
}
