/*
 * Reads and writes the contact returned by the matrix contact-update mutation, which combines a
 * __typename with fields supplied by UserProfileAdapter. Parsing takes two passes over the same
 * object: first for __typename, then, after a rewind, for the fragment's own fields.
 */
package app.graphql.adapters

import app.agent.UserProfileAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.UpdateContactForMatrixMutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.StringAdapter

object TypedWrapperAdapter : Adapter<UpdateContactForMatrixMutation.Contact> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
            UpdateContactForMatrixMutation.Contact {
        var typename: String? = null
        while(true) {
            when (reader.selectName(FIELD_NAMES)) {
                // StringAdapter is non-null, so __typename has to be a JSON string; if the key
                // never appears, typename!! below throws.
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // Go back to the start of the object so the fragment adapter reads its own fields
        reader.rewind()
        val agentContactDetail = UserProfileAdapter.fromJson(reader, customScalarAdapters)
        return UpdateContactForMatrixMutation.Contact(
            __typename = typename!!,
            agentContactDetail = agentContactDetail
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
            value: UpdateContactForMatrixMutation.Contact) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        // UserProfileAdapter writes its fields into the same JSON object, right after __typename.
        UserProfileAdapter.toJson(writer, customScalarAdapters, value.agentContactDetail)
    }

    private val FIELD_NAMES = listOf("__typename")
}
