package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.Adapters
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.CreateContactForMatrixMutation
import app.graphql.input.ContactInputAdapter
import t2.f_2

/**
 * This adapter only serializes the variables of CreateContactForMatrixMutation; there is no
 * reading path.
 */
object MatrixLoginInputAdapter : Adapter<CreateContactForMatrixMutation> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreateContactForMatrixMutation {
        // Variables are never parsed from a response, so reaching this is treated as a misuse and
        // fails at once.
        throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(writer: f_2, customScalarAdapters: CustomScalarAdapters, value: CreateContactForMatrixMutation) {
        // Every variable is always written, and each is preceded by its name.
        writer.m0("input")
        Adapters.obj(ContactInputAdapter)
            .toJson(writer, customScalarAdapters, value.input)
        writer.m0("matrixUsername")
        // Both credentials go through the same Adapters.a adapter as matrixUsername.
        Adapters.a.toJson(writer, customScalarAdapters, value.matrixUsername)
        writer.m0("matrixPassword")
        Adapters.a.toJson(writer, customScalarAdapters, value.matrixPassword)
    }
}
