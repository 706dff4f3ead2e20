/*
 * Writes the variables of CreateContactForMatrixMutation: the input object through
 * ContactInputAdapter, then matrixUsername and matrixPassword as plain strings. Only writing is
 * supported, and fromJson throws IllegalStateException.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.CreateContactForMatrixMutation
import app.graphql.input.ContactInputAdapter
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.obj

object MatrixLoginInputAdapter : Adapter<CreateContactForMatrixMutation> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreateContactForMatrixMutation {
        throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CreateContactForMatrixMutation) {
        writer.name("input")
        // obj() opens and closes a JSON object around what ContactInputAdapter writes, so input
        // becomes a nested object.
        ContactInputAdapter.obj()
            .toJson(writer, customScalarAdapters, value.input)
        // Unlike the optional fields in ContactCredentialsInputAdapter, these two are always
        // written and cannot be null, since StringAdapter handles non-null strings.
        writer.name("matrixUsername")
        // Both credentials go through the same StringAdapter adapter as matrixUsername.
        StringAdapter.toJson(writer, customScalarAdapters, value.matrixUsername)
        writer.name("matrixPassword")
        StringAdapter.toJson(writer, customScalarAdapters, value.matrixPassword)
    }
}
