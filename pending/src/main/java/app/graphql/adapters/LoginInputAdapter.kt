package app.graphql.adapters

import app.graphql.input.ContactInputAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.Adapters
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.CreateContactForIresMutation
import t2.f_2

/**
 * Writes this mutation's variables; reading them back is not supported.
 */
object LoginInputAdapter : Adapter<CreateContactForIresMutation> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreateContactForIresMutation {
        // Always throws, because these variables are only ever serialized.
        throw IllegalStateException("Input type used in output position")
    }

    /**
     * All three variables are written every time, in this order: input, iresUsername,
     * iresPassword.
     */
    override fun toJson(writer: f_2, customScalarAdapters: CustomScalarAdapters, value: CreateContactForIresMutation) {
        writer.m0("input")
        Adapters.d(ContactInputAdapter).toJson(writer, customScalarAdapters, value.input)
        writer.m0("iresUsername")
        Adapters.a.toJson(writer, customScalarAdapters, value.iresUsername)
        writer.m0("iresPassword")
        Adapters.a.toJson(writer, customScalarAdapters, value.iresPassword)
    }
}
