/*
 * Serialises the variables of CreateContactsMutation as a single `input` key that holds a list of
 * contact input objects, and refuses to deserialise them.
 */
package app.graphql.adapters

import app.graphql.input.ContactInputAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.aldevex.CreateContactsMutation

/**
 * Variables adapter for CreateContactsMutation: writes the `input` list; reading is not supported.
 */
internal object InputWrapperAdapter : Adapter<CreateContactsMutation> {

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreateContactsMutation {
        // Any call throws IllegalStateException with this message, because there is no read path
        // for these variables.
        error("Input type used in output position")
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: CreateContactsMutation) {
        writer.name("input")
        // The list itself is written as non-null. Each element may be null; otherwise
        // ContactInputAdapter writes it, framed as an object.
        ContactInputAdapter
            .obj()
            .nullable()
            .list()
            .toJson(writer, customScalarAdapters, value.input)
    }
}
