/*
 * Writes the variables of the create-contact mutation, which consist of one input object
 * serialized by ContactInputAdapter.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import app.graphql.input.ContactInputAdapter
import com.aldevex.CreateContactMutation

object CreateContactInputAdapter : Adapter<CreateContactMutation> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreateContactMutation {
        // Reading is not supported; a call throws IllegalStateException.
        error("Input type used in output position")
    }
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CreateContactMutation) {
        writer.name("input")
        // obj() wraps ContactInputAdapter so the input appears as a nested JSON object under the
        // input name.
        ContactInputAdapter.obj().toJson(writer, customScalarAdapters, value.input)
    }
}
